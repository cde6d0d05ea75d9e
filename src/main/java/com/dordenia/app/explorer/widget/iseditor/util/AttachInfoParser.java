/*
 * Reads the attachment relation configuration from config/attachinfo.xml once, in a lazily created
 * singleton, and keeps the root's path elements. Lookups match a path against each element's
 * percpath prefix (or "*") and gather the matching relation elements in document order. If the
 * file is missing or cannot be read, the list stays empty, so every lookup returns an empty list,
 * null or "".
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 附加信息（线索）配置：config/attachinfo.xml。
 * &lt;path percpath="路径前缀或*"&gt;&lt;relation name="关系名" dest="目标路径" ship="关系" default="true"/&gt;&lt;/path&gt;
 */
public class AttachInfoParser {

	private static Logger log = OriLog.getLogger(AttachInfoParser.class);

	/**
	 * The relative path resolves against the process's current working directory.
	 */
	public static final String CONFIG_FILE = "config" + File.separator + "attachinfo.xml";

	private static AttachInfoParser instance;

	private List<Element> paths = new ArrayList<Element>();

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized AttachInfoParser getInstance() {
		if (instance == null) {
			instance = new AttachInfoParser();
		}
		return instance;
	}

	@SuppressWarnings("unchecked")
	private AttachInfoParser() {
		File file = new File(CONFIG_FILE);
		if (!file.isFile()) {
			log.warn("attach info config not found: " + file.getAbsolutePath());
			return;
		}
		try {
			Document doc = new SAXReader().read(file);
			// Only the direct "path" children of the root element are kept.
			paths = doc.getRootElement().elements("path");
		} catch (Exception ex) {
			log.error("read " + CONFIG_FILE + " failed", ex);
		}
	}

	@SuppressWarnings("unchecked")
	private List<Element> relationsOf(String percpath) {
		List<Element> ret = new ArrayList<Element>();
		if (percpath == null) {
			return ret;
		}
		for (Element path : paths) {
			// A missing percpath attribute becomes "", which every path starts with, so that
			// element matches everything, just like "*".
			String prefix = path.attributeValue("percpath", "");
			// Several path elements can match, and their relations are concatenated. For example,
			// both "*" and "/a" match "/a/b", and the "*" relations come first if they appear
			// first in the file.
			if ("*".equals(prefix) || percpath.startsWith(prefix)) {
				ret.addAll(path.elements("relation"));
			}
		}
		return ret;
	}

	/**
	 * 路径可附加的关系名（按配置顺序）
	 */
	public List<String> getRelations(String percpath) {
		List<String> ret = new ArrayList<String>();
		for (Element rel : relationsOf(percpath)) {
			String name = rel.attributeValue("name");
			// Repeated names keep their first position, and relations without a name are skipped.
			if (name != null && !ret.contains(name)) {
				ret.add(name);
			}
		}
		return ret;
	}

	/**
	 * 关系的目标路径；relation为空串时取默认关系（无默认时取第一个）；不是该路径的关系时返回null
	 */
	public String getDestPercpath(String percpath, String relation) {
		List<Element> rels = relationsOf(percpath);
		// A null relation gives null. An empty one gives the dest of the first relation marked
		// exactly default="true", or else of the first matching relation. Otherwise the dest of
		// the first relation with that name is returned.
		if (relation == null) {
			return null;
		}
		if (relation.isEmpty()) {
			for (Element rel : rels) {
				if ("true".equals(rel.attributeValue("default"))) {
					return rel.attributeValue("dest");
				}
			}
			return rels.isEmpty() ? null : rels.get(0).attributeValue("dest");
		}
		for (Element rel : rels) {
			if (relation.equals(rel.attributeValue("name"))) {
				return rel.attributeValue("dest");
			}
		}
		return null;
	}

	/**
	 * 关系名对应的关联关系文字（没有配置时为空串）
	 */
	public String getRelationShip(String relation) {
		// Searches every path element whatever its prefix, and the first relation with the name in
		// document order wins. A relation without "ship" gives "".
		if (relation == null) {
			return "";
		}
		for (Element path : paths) {
			for (Object obj : path.elements("relation")) {
				Element rel = (Element) obj;
				if (relation.equals(rel.attributeValue("name"))) {
					return rel.attributeValue("ship", "");
				}
			}
		}
		return "";
	}
}
