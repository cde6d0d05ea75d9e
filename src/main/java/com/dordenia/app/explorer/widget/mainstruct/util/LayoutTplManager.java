/*
 * Loads layout templates by name from XML with JAXB, inside a lazily created singleton, and caches
 * each result by name. A null or empty name means the default template, and a name with no file
 * falls back to the default file. Both methods are synchronized, so the cache is filled under the
 * instance lock.
 */
package com.dordenia.app.explorer.widget.mainstruct.util;

import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.model.Layouttemplate;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;

/**
 * 信息片布局模板：config/layouttemplate/&lt;模板名&gt;.xml，没有时用 default.xml；读取后缓存
 */
public class LayoutTplManager {

	private static Logger log = OriLog.getLogger(LayoutTplManager.class);

	public static final String LAYOUT_DIR = "config" + File.separator + "layouttemplate";
	public static final String DEFAULT_NAME = "default";

	private static LayoutTplManager instance;

	private Map<String, Layouttemplate> cache = new HashMap<String, Layouttemplate>();

	public static synchronized LayoutTplManager getInstance() {
		if (instance == null) {
			instance = new LayoutTplManager();
		}
		return instance;
	}

	public synchronized Layouttemplate getLayouttemplate(String name) {
		String key = name == null || name.isEmpty() ? DEFAULT_NAME : name;
		Layouttemplate tpl = cache.get(key);
		if (tpl != null) {
			return tpl;
		}
		// The folder is relative to the working directory. When the fallback applies, the default
		// template is cached under the requested name, so later calls for that name skip the file
		// check.
		File file = new File(LAYOUT_DIR, key + ".xml");
		if (!file.isFile()) {
			file = new File(LAYOUT_DIR, DEFAULT_NAME + ".xml");
		}
		try {
			Unmarshaller um = JAXBContext.newInstance(Layouttemplate.class).createUnmarshaller();
			tpl = (Layouttemplate) um.unmarshal(file);
		} catch (Exception ex) {
			log.error("load layout template " + key + " failed", ex);
			return null;
		}
		cache.put(key, tpl);
		return tpl;
	}
}
