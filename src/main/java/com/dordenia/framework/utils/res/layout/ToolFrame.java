/*
 * JAXB binding for one toolframe element: its single path attribute is bound by field and returned
 * unchanged, with no setter.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 工具窗口，path 为类的全名。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "toolframe")
public class ToolFrame {

	@XmlAttribute(required=true)
	protected String path;

	public String getPath() {
		return path;
	}
}
