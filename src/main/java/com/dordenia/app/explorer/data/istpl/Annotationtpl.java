/*
 * Template definition of one annotation of an information slice: name, type and value, all as
 * strings.
 */
package com.dordenia.app.explorer.data.istpl;

/**
 * 信息片段模板的标注定义。
 */
public class Annotationtpl {

	private String name;
	private String type;
	private String val;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}
}
