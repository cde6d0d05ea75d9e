/*
 * JAXB binding for one basesize element of the desktop layout. value is an int field, so it stays
 * 0 when the attribute is absent and cannot hold fractional sizes.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 一个桌面尺寸，id如DESKTOP_CORE_SPACING，value为像素数。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "basesize")
public class DesktopBasesize {

	@XmlAttribute(required=true)
	protected String id;

	@XmlAttribute(required=true)
	protected int value;

	public String getId() {
		return id;
	}

	public int getValue() {
		return value;
	}
}
