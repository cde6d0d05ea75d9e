/*
 * Mutable bean pairing a life field's display name with an enabled flag, buildable empty or in one
 * step through the two-argument constructor.
 */
package com.dordenia.app.explorer.data.overtp;

/**
 * 生活领域：显示名与是否启用。
 */
public class Lifefield {

	private String showName;
	private boolean active;

	/**
	 * Leaves showName null and active false so the bean can be filled through its setters.
	 */
	public Lifefield() {
	}

	public Lifefield(String showName, boolean active) {
		this.showName = showName;
		this.active = active;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
