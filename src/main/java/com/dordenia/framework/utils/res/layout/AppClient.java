/*
 * JAXB binding for the desktop side of an application: frame, actions, settings pages and
 * shortcuts come from child elements in propOrder sequence, and lib comes from an attribute. The
 * list and shortcut getters create empty values on demand and keep them, so those getters never
 * return null. getAppFrame returns the bound value and can return null.
 */
package com.dordenia.framework.utils.res.layout;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 应用的桌面一侧：应用窗口类、应用动作、设置页和桌面快捷方式。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "appclient", propOrder = { "appframe", "appaction", "appsetting", "shortcuts" })
public class AppClient {

	protected AppFrame appframe;

	protected List<AppAction> appaction;

	protected List<AppSetting> appsetting;

	protected Shortcuts shortcuts;

	@XmlAttribute(required=true)
	protected String lib;

	public AppFrame getAppFrame() {
		return appframe;
	}

	// The list is created once and returned live, so callers may add to it and see the same list
	// on later calls.
	public List<AppAction> getAppAction() {
		if (appaction == null) {
			appaction = new ArrayList<AppAction>();
		}
		return appaction;
	}

	public List<AppSetting> getAppSetting() {
		if (appsetting == null) {
			appsetting = new ArrayList<AppSetting>();
		}
		return appsetting;
	}

	/**
	 * 没有shortcuts元素时给出空的快捷方式列表
	 */
	public Shortcuts getShortcuts() {
		if (shortcuts == null) {
			shortcuts = new Shortcuts();
		}
		return shortcuts;
	}

	public String getLib() {
		return lib;
	}
}
