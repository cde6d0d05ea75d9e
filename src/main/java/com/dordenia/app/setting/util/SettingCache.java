/*
 * Static maps shared across the settings app. One holds built pages by page id, plus the settings
 * window under a fixed key; the other holds general objects. Every method that touches them is
 * synchronized on the class, so the class lock guards both maps.
 */
package com.dordenia.app.setting.util;

import com.dordenia.app.setting.SettingFrame;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * 设置应用的缓存：已建好的设置页（按设置页id）与设置窗口（键"settingframe"），以及页间共用的对象
 */
public class SettingCache {

	private static final String SETTING_FRAME = "settingframe";

	private static Map<String, JComponent> compCache = new HashMap<String, JComponent>();

	private static Map<String, Object> objCache = new HashMap<String, Object>();

	/**
	 * Putting an id a second time replaces the earlier component. clearCompCache also drops the
	 * settings window entry.
	 */
	public static synchronized void putCompToCache(String id, JComponent comp) {
		compCache.put(id, comp);
	}

	/**
	 * @return id对应的组件，没有时为null
	 */
	public static synchronized JComponent getCompFromCache(String id) {
		if (id == null) {
			return null;
		}
		return compCache.get(id);
	}

	public static synchronized void clearCompCache() {
		compCache.clear();
	}

	public static synchronized void clearObjCache() {
		objCache.clear();
	}

	/**
	 * @return 打开着的设置窗口，没有时为null
	 */
	public static SettingFrame getSettingFrame() {
		// The cast fails if anything other than a SettingFrame was stored under this key.
		return (SettingFrame) getCompFromCache(SETTING_FRAME);
	}
}
