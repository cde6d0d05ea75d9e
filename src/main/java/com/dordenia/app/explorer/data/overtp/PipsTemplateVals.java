/*
 * Mutable bean for one parameter value of an information-base template, holding six String
 * properties; priority and val are text as well, so this bean does no parsing or range checking.
 */
package com.dordenia.app.explorer.data.overtp;

/**
 * 信息库模板的参数值。
 */
public class PipsTemplateVals {

	private String id;
	private String name;
	private String desc;
	private String type;
	private String priority;
	private String val;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}
}
