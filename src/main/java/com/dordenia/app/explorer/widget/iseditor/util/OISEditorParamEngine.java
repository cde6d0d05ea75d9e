/*
 * Builds the parameter map for the quick-fill panel, with five named sections that each start as
 * an empty HashMap.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 信息快填面板（MainContentPanel）的参数：pips（模板与信息）、layout、component、scenario、listener
 */
public class OISEditorParamEngine {

	public static Map<String, Object> createMainStructParams() {
		// Every call creates new maps, so callers can fill one result without changing another.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pips", new HashMap<String, Object>());
		params.put("layout", new HashMap<String, Object>());
		params.put("component", new HashMap<String, Object>());
		params.put("scenario", new HashMap<String, Object>());
		params.put("listener", new HashMap<String, Object>());
		return params;
	}
}
