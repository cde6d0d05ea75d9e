/*
 * Plain holder for one ingredient row; count is free text, not a number, and both fields start
 * null.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp.model;

/**
 * 配料的一行：名称与用量
 */
public class IngredientData {

	private String name;
	private String count;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
