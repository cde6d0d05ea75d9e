/*
 * JAXB binding for one desktop icon: a required referencepoint child plus appname and name
 * attributes. The getters return the fields as bound and do not create empty objects the way the
 * list wrappers do, so a missing reference point reads as null.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 一个桌面图标：appname为注册的应用名，name为快捷方式类的简单类名。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "desktopicon", propOrder = { "referencepoint" })
public class Desktopicon {

	@XmlElement(required=true)
	protected Referencepoint referencepoint;

	@XmlAttribute(required=true)
	protected String appname;

	@XmlAttribute(required=true)
	protected String name;

	public Referencepoint getReferencepoint() {
		return referencepoint;
	}

	public String getAppname() {
		return appname;
	}

	public String getName() {
		return name;
	}
}
