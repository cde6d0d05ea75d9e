/*
 * Checks passphrase encryption to Base64: the right passphrase restores the text, while a wrong
 * one, or input that is no cipher, gives the input back unchanged.
 */
package com.dordenia.platform.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class SecurityUtilsTest {

	/** 登录时以口令解出数据密钥；口令不对时原样返回密文（UserConnect据此判定密码错误） */
	@Test
	void decryptBase64RoundTripAndWrongKey() {
		String cipher = SecurityUtils.encryptBase64("数据密钥123", "口令");
		assertNotEquals("数据密钥123", cipher);
		assertEquals("数据密钥123", SecurityUtils.decryptBase64(cipher, "口令"));
		assertEquals(cipher, SecurityUtils.decryptBase64(cipher, "别的口令"));
		assertEquals("不是密文", SecurityUtils.decryptBase64("不是密文", "口令"));
	}
}
