/*
 * Plain mutable bean for one relation of an information-snippet template: a type string, a valid
 * flag and an integer grade.
 */
package com.dordenia.app.explorer.data.istpl;

/**
 * 信息片段模板的关联定义。
 */
public class Relationtpl {

	private String type;
	private boolean valid;
	/**
	 * A primitive int, so an unset grade reads as 0 and cannot be told apart from an explicit 0.
	 */
	private int grade;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}
}
