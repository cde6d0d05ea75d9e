package com.dordenia.platform.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import com.dordenia.platform.util.log.OriLog;

/**
 * 以口令加解密：密钥由口令经PBKDF2(HmacSHA256)导出，内容用AES/GCM加密。
 * 密文格式：盐(16字节) + 初始向量(12字节) + 密文与校验码。口令不对时校验失败，解不出内容。
 */
public class SecurityUtils {

	private static final int SALT_LEN = 16;
	private static final int IV_LEN = 12;
	private static final int TAG_BITS = 128;
	private static final int ITERATIONS = 10000;
	private static final int KEY_BITS = 128;

	private static final SecureRandom RANDOM = new SecureRandom();

	private static SecretKeySpec deriveKey(String key, byte[] salt) throws GeneralSecurityException {
		char[] pwd = (key == null ? "" : key).toCharArray();
		PBEKeySpec spec = new PBEKeySpec(pwd, salt, ITERATIONS, KEY_BITS);
		byte[] raw = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
		spec.clearPassword();
		return new SecretKeySpec(raw, "AES");
	}

	private static byte[] encryptBytes(byte[] plain, String key) throws GeneralSecurityException {
		byte[] salt = new byte[SALT_LEN];
		byte[] iv = new byte[IV_LEN];
		RANDOM.nextBytes(salt);
		RANDOM.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, deriveKey(key, salt), new GCMParameterSpec(TAG_BITS, iv));
		byte[] ct = cipher.doFinal(plain);
		byte[] out = new byte[SALT_LEN + IV_LEN + ct.length];
		System.arraycopy(salt, 0, out, 0, SALT_LEN);
		System.arraycopy(iv, 0, out, SALT_LEN, IV_LEN);
		System.arraycopy(ct, 0, out, SALT_LEN + IV_LEN, ct.length);
		return out;
	}

	private static byte[] decryptBytes(byte[] data, String key) throws GeneralSecurityException {
		if (data == null || data.length < SALT_LEN + IV_LEN + TAG_BITS / 8) {
			throw new GeneralSecurityException("密文长度不对");
		}
		byte[] salt = Arrays.copyOfRange(data, 0, SALT_LEN);
		byte[] iv = Arrays.copyOfRange(data, SALT_LEN, SALT_LEN + IV_LEN);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, deriveKey(key, salt), new GCMParameterSpec(TAG_BITS, iv));
		return cipher.doFinal(data, SALT_LEN + IV_LEN, data.length - SALT_LEN - IV_LEN);
	}

	/** 加密文本（UTF-8），返回密文字节 */
	public static byte[] encrypt(String plain, String key) {
		try {
			return encryptBytes((plain == null ? "" : plain).getBytes(StandardCharsets.UTF_8), key);
		} catch (GeneralSecurityException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** 解密encrypt的结果，返回原文本；口令不对或数据不是密文时抛出异常 */
	public static Object decrypt(byte[] data, String key) throws GeneralSecurityException {
		return new String(decryptBytes(data, key), StandardCharsets.UTF_8);
	}

	/** 加密文本，返回Base64形式的密文 */
	public static String encryptBase64(String plain, String key) {
		return Base64.getEncoder().encodeToString(encrypt(plain, key));
	}

	/** 解密encryptBase64的结果；口令不对或数据不是密文时原样返回输入 */
	public static String decryptBase64(String cipherText, String key) {
		if (cipherText == null) {
			return null;
		}
		try {
			return new String(decryptBytes(Base64.getDecoder().decode(cipherText.trim()), key), StandardCharsets.UTF_8);
		} catch (Exception ex) {
			return cipherText;
		}
	}

	/**
	 * 把流中的密文解密写入文件tempfile，返回该文件的输入流；口令不对或读写失败时返回null。输入流读完即关闭。
	 */
	public static InputStream decryptBinary(InputStream in, String key, String tempfile) {
		File file = new File(tempfile);
		try {
			byte[] plain;
			try {
				plain = decryptBytes(in.readAllBytes(), key);
			} finally {
				in.close();
			}
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			Files.write(file.toPath(), plain);
			return new FileInputStream(file);
		} catch (Exception ex) {
			OriLog.getLogger(SecurityUtils.class).error(OriLog.logStack(ex));
			return null;
		}
	}
}
