/*
 * Lists the three perception types, each with a display name and a short English key.
 */
package com.dordenia.app.explorer.percept.model;

/**
 * 感知类型
 */
public enum PerceptType {

	/**语义概念*/
	SEMANTIC_CONCEPT("语义概念","semantic"),
	/**信息类别*/
	INFORMATION_CATEGORY("信息类别","infocat"),
	/**生活内容*/
	LIFE_CONTENT("生活内容","basic");
	private PerceptType(String name,String eName) {
		this.name = name;
		this.eName=eName;
	}

	private String name, eName;
	
	public String geteName() {
		return eName;
	}

	public String getName() {
		return name;
	}

	/**
	 * Matches on the display name, not the English key; returns null when nothing matches.
	 */
	public static PerceptType getPerceptType(String name) {
		PerceptType[] pts = PerceptType.values();
		for (PerceptType pt : pts) {
			if (pt.getName().equals(name)) {
				return pt;
			}
		}
		return null;
	}
}
