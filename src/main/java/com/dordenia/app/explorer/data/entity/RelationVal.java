/*
 * Relation value of an information slice, where val holds either a related slice as a HashMap with
 * an "id" entry or text. Cloning copies a map value so the two objects don't share it; any other
 * val is shared as is.
 */
package com.dordenia.app.explorer.data.entity;

import com.dordenia.app.explorer.data.constant.RelationType;
import java.util.HashMap;

/**
 * 信息片段的关联值：val为关联片段（含"id"的HashMap）或文本。
 */
public class RelationVal implements Cloneable {

	private String id;
	private RelationType type;
	private Object val;
	/**
	 * Plain int with no meaning defined here; it reads as 0 until set.
	 */
	private int vtype;
	private String inhertitle;
	private boolean isauto;
	private boolean status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public RelationType getType() {
		return type;
	}

	public void setType(RelationType type) {
		this.type = type;
	}

	public Object getVal() {
		return val;
	}

	public void setVal(Object val) {
		this.val = val;
	}

	public int getVtype() {
		return vtype;
	}

	public void setVtype(int vtype) {
		this.vtype = vtype;
	}

	public String getInhertitle() {
		return inhertitle;
	}

	public void setInhertitle(String inhertitle) {
		this.inhertitle = inhertitle;
	}

	public boolean isIsauto() {
		return isauto;
	}

	public void setIsauto(boolean isauto) {
		this.isauto = isauto;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public Object clone() throws CloneNotSupportedException {
		RelationVal relationval = (RelationVal)super.clone();
		if (val instanceof HashMap) {
			// Only the top level of the map is copied; objects stored inside it stay shared with
			// the original.
			relationval.setVal(((HashMap)val).clone());
		}
		return relationval;
	}
}
