/*
 * JAXB binding for one appframe element: its single path attribute is bound by field and returned
 * unchanged, with no setter.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 应用窗口类（OAppFrame的子类）。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "appframe")
public class AppFrame {

	@XmlAttribute(required=true)
	protected String path;

	public String getPath() {
		return path;
	}
}
