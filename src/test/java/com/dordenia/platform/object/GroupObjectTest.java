/*
 * Checks how GroupObject renders nested rules and groups into SQL condition text.
 */
package com.dordenia.platform.object;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GroupObjectTest {

	/** 检索条件：名称相等且关键字组（+包含、-不包含）；空的子组略过；类型决定是否加引号 */
	@Test
	void buildsConditionText() {
		GroupObject keys = new GroupObject();
		keys.setJoin("or");
		keys.addRule(new RuleObject("val", "张'三", "contains", "string"));
		keys.addRule(new RuleObject("val", "李四", "not", "string"));
		GroupObject cond = new GroupObject();
		cond.addRule(new RuleObject("name", "人物"));
		cond.addGroup(keys);
		cond.addGroup(new GroupObject());
		cond.addRule(new RuleObject("status", Integer.valueOf(2)));
		cond.addRule(new RuleObject("done", "true", "boolean"));
		// Parts print in the order added, joined by and unless setJoin says otherwise; the inner
		// or group sits in parentheses and a single quote inside a value is doubled.
		assertEquals("name = '人物' and (val like '%张''三%' or val not like '%李四%') and status = 2 and done = true",
				cond.toSQLCondition());
		assertEquals("", new GroupObject().toSQLCondition());
	}
}
