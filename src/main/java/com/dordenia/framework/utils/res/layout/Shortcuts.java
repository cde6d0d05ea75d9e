/*
 * Wrapper that binds each shortcut child into one list in document order. An absent list is
 * created empty on first access and kept, so the getter returns the same list every time.
 */
package com.dordenia.framework.utils.res.layout;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 应用的桌面快捷方式。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "shortcuts", propOrder = { "shortcut" })
public class Shortcuts {

	protected List<Shortcut> shortcut;

	public List<Shortcut> getShortcut() {
		if (shortcut == null) {
			shortcut = new ArrayList<Shortcut>();
		}
		return this.shortcut;
	}
}
