/*
 * Process-wide registry, created on first use, that maps a name to the last component registered
 * under it; every access to the map is synchronized on the single instance.
 */
package com.dordenia.framework.widget.util;

import java.awt.Component;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

/**
 * 按名称记下最近的一个容器(如提醒窗口)，下一个同名容器可放到它所在的位置
 */
public class ContainerManager {

	private static ContainerManager instance;

	private Map<String, Component> containers = new HashMap<String, Component>();

	public static synchronized ContainerManager getInstance() {
		if (instance == null) {
			instance = new ContainerManager();
		}
		return instance;
	}

	public synchronized void addContainer(String key, Component container) {
		// A later add under the same key replaces the earlier component, which stays referenced
		// here until then.
		containers.put(key, container);
	}

	public synchronized Component getContainer(String key) {
		return containers.get(key);
	}

	/**
	 * 该名称下最近容器的当前位置；没有时为null
	 */
	public synchronized Point getContainerLocation(String key) {
		Component c = containers.get(key);
		// Component.getLocation is relative to the parent, which for a top-level window means
		// screen coordinates.
		return c == null ? null : c.getLocation();
	}
}
