/*
 * Builds a SQL condition from rules and nested groups kept in insertion order, joining the
 * non-empty parts with the group's join word.
 */
package com.dordenia.platform.object;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组查询条件，以join（and或or，默认and）连接；子组加括号。如 a = 'x' and (b like '%y%' or c = 1)。
 */
public class GroupObject {

	private String join = "and";

	/** 依加入次序的RuleObject和GroupObject */
	private final List<Object> items = new ArrayList<Object>();

	public void setJoin(String join) {
		this.join = join;
	}

	public void addRule(RuleObject rule) {
		items.add(rule);
	}

	public void addGroup(GroupObject group) {
		items.add(group);
	}

	/** 条件文本；没有条件时为空串（空的子组略过） */
	public String toSQLCondition() {
		StringBuilder sb = new StringBuilder();
		for (Object item : items) {
			String cond;
			if (item instanceof GroupObject) {
				cond = ((GroupObject) item).toSQLCondition();
				// Empty subgroups are dropped so that no "()" or doubled join words appear.
				if (cond.length() == 0) {
					continue;
				}
				cond = "(" + cond + ")";
			} else {
				cond = ((RuleObject) item).toSQLCondition();
			}
			// For example two rules and an empty subgroup give "a = 1 and b = 2".
			if (sb.length() > 0) {
				sb.append(" ").append(join).append(" ");
			}
			sb.append(cond);
		}
		return sb.toString();
	}
}
