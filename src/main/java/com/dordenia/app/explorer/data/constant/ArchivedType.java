/*
 * Archive status of a travel record, each constant carrying a Chinese display label; lookup
 * accepts either form and falls back to UNARCHIVED.
 */
package com.dordenia.app.explorer.data.constant;

/**
 * 流转记录的归档状态。
 */
public enum ArchivedType {
	UNARCHIVED("未归档"),
	ARCHIVED("已归档");

	private String name;

	ArchivedType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * 按中文名或常量名取状态，无匹配时为未归档。
	 */
	public static ArchivedType getType(String name) {
		for (ArchivedType type : values()) {
			// A match is an exact label match or a case-insensitive constant name match, so
			// "archived" gives ARCHIVED; null or unknown input falls through to UNARCHIVED.
			if (type.name.equals(name) || type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return UNARCHIVED;
	}
}
