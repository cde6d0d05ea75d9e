/*
 * JAXB binding for one action element, with its three required attributes bound by field and read
 * through getters. It has no setters, so instances are only filled by unmarshalling.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 应用动作：id为动作名，path为动作类，method为其以Object[]为参数的方法。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "appaction")
public class AppAction {

	@XmlAttribute(required=true)
	protected String id;

	@XmlAttribute(required=true)
	protected String path;

	@XmlAttribute(required=true)
	protected String method;

	public String getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public String getMethod() {
		return method;
	}
}
