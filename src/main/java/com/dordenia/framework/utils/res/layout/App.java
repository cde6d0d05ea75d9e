/*
 * JAXB binding for one registered application: the name attribute, then the client and service
 * child elements in that order.
 */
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
@XmlType(name = "app", propOrder = { "appclient", "appservices" })
public class App {

	protected AppClient appclient;

	// appservices is required in the binding while appclient is not, so getAppClient can return
	// null for an app that has only services.
	@XmlElement(required=true)
	protected AppServices appservices;

	@XmlAttribute(required=true)
	protected String name;

	/**
	 * 桌面一侧：窗口、动作与快捷方式；只有服务的应用没有它
	 */
	public AppClient getAppClient() {
		return appclient;
	}

	public AppServices getAppServices() {
		return appservices;
	}

	public String getName() {
		return name;
	}
}
