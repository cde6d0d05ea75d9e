/*
 * Checks a login password and returns an error text, or an empty string when it passes. The checks
 * run in a fixed order: empty, then length, then characters, so only the first failure is
 * reported.
 */
package com.dordenia.sysplat.common.tool.validation.core;

import com.dordenia.sysplat.common.tool.validation.Validator;

/**
 * 系统登录密码的校验规则：6到16位，由字母、数字和英文符号组成，不含空格和其他字符。
 */
public class IsDordeniaPsw implements Validator {

	public static final int MIN_LENGTH = 6;
	public static final int MAX_LENGTH = 16;

	public static IsDordeniaPsw isDordeniaPsw() {
		return new IsDordeniaPsw();
	}

	@Override
	public String validate(Object value) {
		// A null value is treated as an empty string, so it gets the empty-password message and
		// does not throw.
		String text = value == null ? "" : value.toString();
		if (text.isEmpty()) {
			return "密码不能为空";
		}
		// Length counts UTF-16 chars, and both ends are inclusive: 6 and 16 chars pass, while 5 or
		// 17 fail.
		if (text.length() < MIN_LENGTH || text.length() > MAX_LENGTH) {
			return "密码须为" + MIN_LENGTH + "到" + MAX_LENGTH + "位";
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Only printable ASCII from 0x21 ('!') to 0x7E ('~') passes; a space, a control char
			// or any non-ASCII char such as a Chinese letter fails.
			if (c <= 0x20 || c >= 0x7F) {
				return "密码只能由字母、数字和英文符号组成，不能含空格";
			}
		}
		return "";
	}
}
