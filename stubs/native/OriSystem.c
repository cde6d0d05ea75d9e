/*
 * Stand-in for OriSystem.dll, the Windows native library behind
 * com.dordenia.framework.common.nativekit.ONativeFunctions (input methods, on-screen keyboard,
 * Office and ActiveX checks through the registry, COM running documents, the friso word
 * segmenter, shell thumbnails, OS version).
 *
 * It answers as a machine without those Windows features: no input methods, no Office, no running
 * documents, no thumbnails; the keyboard and friso calls succeed and do nothing (there is no
 * dictionary, so no word exists); words are split on spaces and punctuation; the OS version comes
 * from uname().
 *
 * Only a test's own call changes the Office answers: while the Java system property
 * orisystem.runningDocs is set (unset by default, so the program always sees a machine without
 * Office), Word, Excel, PowerPoint and the Office ActiveX control count as installed and
 * GetRunningDocs returns the property's value (document paths separated by ",").
 *
 * Built by stubs/native/build.sh into lib/public/ (libOriSystem.so on Linux).
 */
#include <jni.h>
#include <string.h>
#include <stdlib.h>
#include <sys/utsname.h>

#define JNI_FN(name) JNICALL Java_com_dordenia_framework_common_nativekit_ONativeFunctions_##name

/* ---------------------------------------------------------------- input methods, keyboard */

JNIEXPORT jboolean JNI_FN(activeInputLanguage)(JNIEnv *env, jobject self, jstring lang)
{
	return JNI_FALSE;
}

JNIEXPORT jobjectArray JNI_FN(loadInputLanguage)(JNIEnv *env, jobject self)
{
	jclass cls = (*env)->FindClass(env, "java/lang/String");
	return (*env)->NewObjectArray(env, 0, cls, NULL);
}

JNIEXPORT jstring JNI_FN(getCurrentInputLanguage)(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNI_FN(getCurrentThreadInputLanguage)(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNI_FN(startOsk)(JNIEnv *env, jobject self)
{
}

JNIEXPORT void JNI_FN(startTabtip)(JNIEnv *env, jobject self)
{
}

/* ---------------------------------------------------------------- Office, COM */

/* The value of the system property orisystem.runningDocs, or NULL while it is unset. */
static jstring running_docs(JNIEnv *env)
{
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get;
	jstring key;

	if (sys == NULL)
		return NULL;
	get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	if (get == NULL)
		return NULL;
	key = (*env)->NewStringUTF(env, "orisystem.runningDocs");
	if (key == NULL)
		return NULL;
	return (jstring) (*env)->CallStaticObjectMethod(env, sys, get, key);
}

static jboolean office_installed(JNIEnv *env)
{
	return running_docs(env) != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNI_FN(GetDocServerState)(JNIEnv *env, jobject self, jstring name)
{
	return 0;
}

JNIEXPORT jstring JNI_FN(GetRunningDocs)(JNIEnv *env, jobject self)
{
	jstring docs = running_docs(env);

	return docs != NULL ? docs : (*env)->NewStringUTF(env, "");
}

JNIEXPORT jboolean JNI_FN(checkMsWordInstalled)(JNIEnv *env, jobject self)
{
	return office_installed(env);
}

JNIEXPORT jboolean JNI_FN(checkMsPptInstalled)(JNIEnv *env, jobject self)
{
	return office_installed(env);
}

JNIEXPORT jboolean JNI_FN(checkMsExcelInstalled)(JNIEnv *env, jobject self)
{
	return office_installed(env);
}

JNIEXPORT jboolean JNI_FN(checkOfficeActiveXInstalled)(JNIEnv *env, jobject self)
{
	return office_installed(env);
}

/* ---------------------------------------------------------------- friso word segmenter */

JNIEXPORT jint JNI_FN(InitFriso)(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jint JNI_FN(FinalizeFriso)(JNIEnv *env, jobject self)
{
	return 0;
}

/* ASCII spaces and punctuation, Latin-1 punctuation, general punctuation, CJK symbols and
 * punctuation, full-width punctuation. */
static int is_delimiter(jchar c)
{
	if (c < 0x80)
		return c <= 0x20 || c == 0x7F || strchr("!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~", (int) c) != NULL;
	return (c >= 0x00A0 && c <= 0x00BF) || c == 0x00D7 || c == 0x00F7
		|| (c >= 0x2000 && c <= 0x206F)
		|| (c >= 0x3000 && c <= 0x303F)
		|| (c >= 0xFF01 && c <= 0xFF0F) || (c >= 0xFF1A && c <= 0xFF20)
		|| (c >= 0xFF3B && c <= 0xFF40) || (c >= 0xFF5B && c <= 0xFF65);
}

/* The words of sTxt separated by single spaces. */
JNIEXPORT jstring JNI_FN(GetSplittedWords)(JNIEnv *env, jobject self, jstring sTxt)
{
	jsize len, i, n = 0;
	const jchar *src;
	jchar *out;
	jstring ret;

	if (sTxt == NULL)
		return (*env)->NewStringUTF(env, "");
	len = (*env)->GetStringLength(env, sTxt);
	src = (*env)->GetStringChars(env, sTxt, NULL);
	if (src == NULL)
		return NULL;
	out = (jchar *) malloc(sizeof(jchar) * (len + 1));
	if (out == NULL) {
		(*env)->ReleaseStringChars(env, sTxt, src);
		return NULL;
	}
	for (i = 0; i < len; i++) {
		if (is_delimiter(src[i])) {
			if (n > 0 && out[n - 1] != ' ')
				out[n++] = ' ';
		} else {
			out[n++] = src[i];
		}
	}
	if (n > 0 && out[n - 1] == ' ')
		n--;
	ret = (*env)->NewString(env, out, n);
	free(out);
	(*env)->ReleaseStringChars(env, sTxt, src);
	return ret;
}

JNIEXPORT jint JNI_FN(AddUserAnno)(JNIEnv *env, jobject self, jstring txt, jint option)
{
	return 0;
}

JNIEXPORT jint JNI_FN(AddUserAnnos)(JNIEnv *env, jobject self, jstring sWords, jintArray iCnt)
{
	return 0;
}

JNIEXPORT jint JNI_FN(AddUserAnnoEx)(JNIEnv *env, jobject self, jobjectArray sWords, jintArray iWords)
{
	return 0;
}

JNIEXPORT jint JNI_FN(AddBlackList)(JNIEnv *env, jobject self, jstring sWord)
{
	return 0;
}

JNIEXPORT jint JNI_FN(ClearUserfile)(JNIEnv *env, jobject self)
{
	return 0;
}

/* No dictionary: no word exists. */
JNIEXPORT jint JNI_FN(WordExists)(JNIEnv *env, jobject self, jstring word)
{
	return 0;
}

JNIEXPORT jint JNI_FN(RegAnnoTagToWord)(JNIEnv *env, jobject self)
{
	return 0;
}

/* ---------------------------------------------------------------- shell, OS */

JNIEXPORT jboolean JNI_FN(CreateThumbnail)(JNIEnv *env, jobject self, jstring src, jstring dest, jint last)
{
	return JNI_FALSE;
}

JNIEXPORT jstring JNI_FN(GetOsVersion)(JNIEnv *env, jobject self)
{
	struct utsname u;
	char buf[sizeof(u.sysname) + sizeof(u.release) + 2];

	if (uname(&u) != 0)
		return (*env)->NewStringUTF(env, "");
	strcpy(buf, u.sysname);
	strcat(buf, " ");
	strcat(buf, u.release);
	return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNI_FN(GetOsBuildNumber)(JNIEnv *env, jobject self)
{
	struct utsname u;

	if (uname(&u) != 0)
		return (*env)->NewStringUTF(env, "");
	return (*env)->NewStringUTF(env, u.version);
}
