/*
 * Data holder for one global annotation value: its own id, the id of the slice it belongs to, the
 * annotation type, the assignment mode and a single string value.
 */
package com.dordenia.app.explorer.data.entity;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.constant.AssignType;

/**
 * 全局标注值（所属片段、标注类型与值）。
 */
public class GlobalAnnotation {

	private String id;
	private String isid;
	private AnnotationType name;
	private AssignType type;
	/**
	 * One string value per record, unlike Annotation, which holds a list of values.
	 */
	private String val;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsid() {
		return isid;
	}

	public void setIsid(String isid) {
		this.isid = isid;
	}

	public AnnotationType getName() {
		return name;
	}

	public void setName(AnnotationType name) {
		this.name = name;
	}

	public AssignType getType() {
		return type;
	}

	public void setType(AssignType type) {
		this.type = type;
	}

	public String getVal() {
		return val;
	}

	public void setVal(String val) {
		this.val = val;
	}
}
