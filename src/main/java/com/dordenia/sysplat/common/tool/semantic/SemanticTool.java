/*
 * Wraps a native word segmenter behind a lazily created, synchronized singleton and gates each
 * operation on an inited flag. InitFriso sets the flag and must run before the other methods,
 * which otherwise return -1, an empty string, false or nothing; FinalizeFriso clears it.
 * AddUserAnno turns an AnnotationType into a one-bit code before passing it to native code.
 */
package com.dordenia.sysplat.common.tool.semantic;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.framework.common.nativekit.ONativeFunctions;

/**
 * 提供对于语义分析的接口。
 */
public class SemanticTool {

	// ---------------------------------------- singleton start
	private static SemanticTool inst = null;

	public static synchronized SemanticTool getInstance() {
		if (inst == null) {
			inst = new SemanticTool();
		}
		return inst;
	}

	// ---------------------------------------- singleton end

	private ONativeFunctions semanticNative = new ONativeFunctions();
	private boolean inited = false;

	/**
	 * 初始化friso工具
	 */
	public int InitFriso() {
		// The flag is set before the native call, so it stays true even when initialisation
		// reports a failure code.
		inited = true;
		return semanticNative.InitFriso();
	}

	public int FinalizeFriso() {
		if (!inited)
			return -1;

		inited = false;
		return semanticNative.FinalizeFriso();
	}

	public String GetSplittedWords(String sentence) {
		if (!inited)
			return "";

		String ret = semanticNative.GetSplittedWords(sentence);
		return ret;
	}

	/**
	 * @return true if the native lookup reports a match
	 */
	public boolean WordExists(String word) {
		if (!inited)
			return false;

		if (word == null || word.isEmpty())
			return false;

		// Any positive native result counts as found; zero or negative means absent.
		int ret = semanticNative.WordExists(word);
		return (ret > 0);
	}

	public int AddUserAnno(String word, AnnotationType annoType) {
		if (!inited)
			return -1;

		if (word == null || word.isEmpty() || annoType == null
				|| annoType.equals(AnnotationType.NONE))
			return -1;

		// annotation type as a bit flag for the native layer
		int type = 0x00;
		// Each type maps to its own bit, for example ARTICLE gives 0x08; a type not listed here,
		// other than NONE, passes 0.
		if (annoType.equals(AnnotationType.PERSON))
			type = 0x01;
		else if (annoType.equals(AnnotationType.LOCATION))
			type = 0x02;
		else if (annoType.equals(AnnotationType.ORGANIZATION))
			type = 0x04;
		else if (annoType.equals(AnnotationType.ARTICLE))
			type = 0x08;
		else if (annoType.equals(AnnotationType.EVENT))
			type = 0x10;
		else if (annoType.equals(AnnotationType.PROCESS))
			type = 0x20;
		else if (annoType.equals(AnnotationType.RECIPE))
			type = 0x40;
		else if (annoType.equals(AnnotationType.TERMINOLOGY))
			type = 0x80;
		else if (annoType.equals(AnnotationType.PRODUCTION))
			type = 0x100;

		int ret = semanticNative.AddUserAnno(word, type);

		return ret;
	}

	/**
	 * 注册自定义词标注。
	 */
	public void RegAnnoTagToWord() {
		if (!inited)
			return;

		semanticNative.RegAnnoTagToWord();
	}
}
