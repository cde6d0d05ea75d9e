/*
 * JAXB binding for one shortcut element: path and type attributes are bound by field and returned
 * unchanged. type is a plain string, so values other than the three listed are not rejected here.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 一个快捷方式：path为快捷方式面板类，type为core、support或other。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "shortcut")
public class Shortcut {

	@XmlAttribute(required=true)
	protected String path;

	@XmlAttribute(required=true)
	protected String type;

	public String getPath() {
		return path;
	}

	public String getType() {
		return type;
	}
}
