/*
 * Process-wide thumbnail cache keyed by information-slice id; every method synchronizes on the
 * class, and entries stay until removed, since nothing caps the map's size.
 */
package com.dordenia.app.explorer.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 信息片段缩略图缓存，以片段id为键。
 */
public class ThumbImageCache {

	private static Map<String, Object> cache = new HashMap<String, Object>();

	public static synchronized Object getObjFromCache(String isid) {
		return cache.get(isid);
	}

	public static synchronized void putObjToCache(String isid, Object obj) {
		cache.put(isid, obj);
	}

	public static synchronized void removeObjFromCache(String isid) {
		cache.remove(isid);
	}
}
