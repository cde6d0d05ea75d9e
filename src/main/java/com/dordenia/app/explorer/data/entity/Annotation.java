/*
 * Annotation of an information slice: its annotation type, how it was assigned, and a list of
 * values. Cloning gives the copy its own values list so list edits on one object don't reach the
 * other.
 */
package com.dordenia.app.explorer.data.entity;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.constant.AssignType;
import java.util.ArrayList;
import java.util.List;

/**
 * 信息片段的标注：标注类型、指派方式与标注值。
 */
public class Annotation implements Cloneable {

	private String id;
	private AnnotationType name;
	private AssignType type;
	/**
	 * Raw list, while getValues returns it as List<String>, so it holds whatever setValues was
	 * handed; a null set here stays null through clone.
	 */
	private List values = new ArrayList();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public List<String> getValues() {
		return values;
	}

	public void setValues(List values) {
		this.values = values;
	}

	public Object clone() throws CloneNotSupportedException {
		Annotation anno = (Annotation)super.clone();
		if (values != null) {
			// A new ArrayList means adding or removing values on the copy leaves the original's
			// list unchanged, though the elements themselves are shared.
			anno.setValues(new ArrayList(values));
		}
		return anno;
	}
}
