/*
 * How an annotation was assigned, with a lowercase code for each constant; lookup maps only
 * "system" to SYSTEM and anything else, null included, to USER.
 */
package com.dordenia.app.explorer.data.constant;

/**
 * 标注的指派方式：系统生成或用户设定。
 */
public enum AssignType {
	SYSTEM("system"),
	USER("user");

	private String type;

	AssignType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/**
	 * "system"（不分大小写）为SYSTEM，其余均为USER。
	 */
	public static AssignType getType(String type) {
		if (type != null && type.equalsIgnoreCase(SYSTEM.type)) {
			return SYSTEM;
		}
		return USER;
	}
}
