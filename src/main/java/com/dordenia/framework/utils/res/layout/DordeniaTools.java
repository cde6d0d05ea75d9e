/*
 * Wrapper that binds each tool child element into one list in document order. When none was read,
 * the getter creates an empty list and keeps it, so it never returns null.
 */
package com.dordenia.framework.utils.res.layout;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 注册的工具。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dordeniatools", propOrder = { "tool" })
public class DordeniaTools {

	@XmlElement(required=true)
	protected List<Tool> tool;

	/**
	 * @return the live list of tool, created on first access
	 */
	public List<Tool> getTool() {
		if (tool == null) {
			tool = new ArrayList<Tool>();
		}
		return this.tool;
	}
}
