/*
 * Keeps static registries shared by the editors: the public map of opened editors, a component
 * cache with null guards, and an object cache for shared values such as the new-item counter,
 * reached only through synchronized methods.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;

/**
 * 已打开的编辑器（按信息id或文件路径）与编辑器共用的计数等对象
 */
public class OISEditorCache {

	/**
	 * 已打开的信息：isid -> 编辑器窗口
	 */
	public static Map<String, JComponent> iseditorCache = new ConcurrentHashMap<String, JComponent>();

	private static Map<String, JComponent> compCache = new ConcurrentHashMap<String, JComponent>();

	/**
	 * A plain HashMap, so all access goes through the synchronized accessors below. The static
	 * block seeds it before any of them can run.
	 */
	private static Map<String, Object> objectCache = new HashMap<String, Object>();

	static {
		// 新建信息的默认标题序号
		objectCache.put("newISCount", Integer.valueOf(1));
	}

	public static JComponent getCompFromCache(String key) {
		// A null key returns null here instead of reaching ConcurrentHashMap, which rejects null
		// keys.
		return key == null ? null : compCache.get(key);
	}

	public static void putCompToCache(String key, JComponent comp) {
		// A null key or component is ignored without error, since ConcurrentHashMap does not
		// accept nulls.
		if (key != null && comp != null) {
			compCache.put(key, comp);
		}
	}

	public static void removeCompFromCache(String key) {
		if (key != null) {
			compCache.remove(key);
		}
	}

	public static synchronized Object getObjectFromCache(String key) {
		return objectCache.get(key);
	}

	public static synchronized void putObjectToCache(String key, Object obj) {
		objectCache.put(key, obj);
	}
}
