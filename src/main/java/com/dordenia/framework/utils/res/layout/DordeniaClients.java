/*
 * Wrapper that binds each app child element into one list in document order. When no app was read,
 * the getter creates an empty list and stores it, and changes to that list change this object.
 */
package com.dordenia.framework.utils.res.layout;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 注册的应用。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dordeniaclients", propOrder = { "app" })
public class DordeniaClients {

	@XmlElement(required=true)
	protected List<App> app;

	/**
	 * @return the live list of app, created on first access
	 */
	public List<App> getApp() {
		if (app == null) {
			app = new ArrayList<App>();
		}
		return this.app;
	}
}
