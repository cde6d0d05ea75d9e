package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 一个应用及其服务。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "app", propOrder = { "appservices" })
public class App {

	@XmlElement(required=true)
	protected AppServices appservices;

	@XmlAttribute(required=true)
	protected String name;

	public AppServices getAppServices() {
		return appservices;
	}

	public String getName() {
		return name;
	}
}
