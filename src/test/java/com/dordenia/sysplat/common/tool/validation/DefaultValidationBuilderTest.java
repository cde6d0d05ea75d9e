/*
 * Checks DefaultValidationBuilder with the email and password rules: a field and its getter are
 * registered with a rule and a reporter, validate(key) checks one field, validate() checks all,
 * and getInvlidateNum counts the failures of the last run.
 */
package com.dordenia.sysplat.common.tool.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dordenia.sysplat.common.tool.validation.core.IsDordeniaPsw;
import com.dordenia.sysplat.common.tool.validation.core.IsEmail;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class DefaultValidationBuilderTest {

	private final List<String> reports = new ArrayList<String>();
	/**
	 * JUnit makes a new instance for each test, so each test starts with an empty reports list.
	 */
	private final Reporter reporter = (c, msg) -> reports.add(msg);

	/** 注册向导的邮箱：按键校验时通过得空串；全部校验时数出未通过的个数 */
	@Test
	void emailValidatedByKeyAndAll() {
		JTextField email = new JTextField();
		DefaultValidationBuilder builder = new DefaultValidationBuilder();
		builder.that(Cardinality.cardi(email, "getText"), IsEmail.isEmail(), reporter);
		String key = builder.getKey(email, "getText");

		// Blank text, no dot in the domain, a double dot, a space, an empty local part and a
		// domain starting with a hyphen all fail.
		String[] bad = { "", "  ", "a@b", "a..b@x.com", "a b@x.com", "@x.com", "a@-x.com" };
		for (String text : bad) {
			email.setText(text);
			builder.validate(key);
			assertEquals(1, builder.getInvlidateNum(), text);
		}
		email.setText("zhang.san+1@mail.example.cn");
		builder.validate();
		assertEquals(0, builder.getInvlidateNum());
		assertEquals("", reports.get(reports.size() - 1));
		// The reporter is called once per validation, passed or failed, and a pass reports the
		// empty string.
		assertEquals(bad.length + 1, reports.size());
	}

	/** 修改密码：6到16位的字母、数字和英文符号 */
	@Test
	void passwordRule() {
		JPasswordField pwd = new JPasswordField();
		DefaultValidationBuilder builder = new DefaultValidationBuilder();
		builder.that(Cardinality.cardi(pwd, "getPassword"), IsDordeniaPsw.isDordeniaPsw(), reporter);
		String key = builder.getKey(pwd, "getPassword");

		// Five characters is too short and seventeen too long, and a space or non-ASCII letters
		// fail; six and sixteen characters pass.
		String[] bad = { "", "abc12", "abcdefgh123456789", "abc 1234", "密码abc123" };
		for (String text : bad) {
			pwd.setText(text);
			builder.validate(key);
			assertEquals(1, builder.getInvlidateNum(), text);
		}
		for (String text : new String[] { "abc123", "Ab_1!xyz", "1234567890abcdef" }) {
			pwd.setText(text);
			builder.validate(key);
			assertEquals(0, builder.getInvlidateNum(), text);
		}
	}
}
