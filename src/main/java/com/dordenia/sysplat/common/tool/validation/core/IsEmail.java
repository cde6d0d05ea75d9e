/*
 * Trims the value and checks the whole text against one regular expression, returning an error
 * text or an empty string.
 */
package com.dordenia.sysplat.common.tool.validation.core;

import com.dordenia.sysplat.common.tool.validation.Validator;

import java.util.regex.Pattern;

/**
 * 邮箱地址的校验规则，如name@example.com。
 */
public class IsEmail implements Validator {

	private static final Pattern EMAIL = Pattern.compile(
			"[A-Za-z0-9_%+-]+(\\.[A-Za-z0-9_%+-]+)*@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}");

	public static IsEmail isEmail() {
		return new IsEmail();
	}

	@Override
	public String validate(Object value) {
		String text = value == null ? "" : value.toString().trim();
		if (text.isEmpty()) {
			return "邮箱不能为空";
		}
		if (!EMAIL.matcher(text).matches()) {
			return "邮箱格式不正确";
		}
		return "";
	}
}
