package com.dordenia.sysplat.common.tool.fileType;

import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * 文件类型表：每种打开工具（如word、pdf、image）对应的扩展名、图标，以及不能新建的扩展名。
 * 表读自config/filetype.xml：
 * &lt;filetypes&gt;&lt;tool name="word" icon="word"&gt;&lt;type&gt;doc&lt;/type&gt;
 * &lt;type new="false"&gt;pdf&lt;/type&gt;…&lt;/tool&gt;…&lt;/filetypes&gt;
 */
public class FileTypeUtil {

	private static Logger log = OriLog.getLogger(FileTypeUtil.class);

	/** 缺省的文件类型（工具） */
	public static final String DEFAULT_DFORMAT = "html";

	/** 类型表文件，相对config目录 */
	private static final String CONFIG_FILE = "filetype.xml";

	private static FileTypeUtil instance;

	/** 工具 → 扩展名（小写） */
	private Map<String, List<String>> toolTypes = new LinkedHashMap<String, List<String>>();

	/** 工具 → 图标名 */
	private Map<String, String> fileIconMap = new HashMap<String, String>();

	/** 不能新建的扩展名 */
	private List<String> unableNewTypes = new ArrayList<String>();

	public static synchronized FileTypeUtil getInstance() {
		if (instance == null) {
			instance = new FileTypeUtil();
			instance.load(FileUtils.getConfigData(CONFIG_FILE));
		}
		return instance;
	}

	private void load(String xml) {
		Element root = Utils.getRoot(xml);
		if (root == null) {
			log.error("文件类型表config/" + CONFIG_FILE + "不存在或无法解析");
			return;
		}
		for (Object o : root.elements("tool")) {
			Element tool = (Element) o;
			String name = tool.attributeValue("name");
			List<String> types = new ArrayList<String>();
			for (Object t : tool.elements("type")) {
				Element type = (Element) t;
				String ext = type.getTextTrim().toLowerCase();
				types.add(ext);
				if ("false".equalsIgnoreCase(type.attributeValue("new")) && !unableNewTypes.contains(ext)) {
					unableNewTypes.add(ext);
				}
			}
			toolTypes.put(name, types);
			fileIconMap.put(name, tool.attributeValue("icon", name));
		}
	}

	/**
	 * 工具对应的扩展名，未知的工具得空列表
	 */
	public List<String> getDataTypes(String tool) {
		List<String> types = toolTypes.get(tool);
		return types == null ? new ArrayList<String>() : new ArrayList<String>(types);
	}

	/**
	 * 能打开该扩展名（不分大小写）的工具，按表中的顺序；没有时得空列表
	 */
	public List<String> getTools(String ext) {
		List<String> tools = new ArrayList<String>();
		if (ext == null) {
			return tools;
		}
		for (Map.Entry<String, List<String>> en : toolTypes.entrySet()) {
			if (en.getValue().contains(ext.toLowerCase())) {
				tools.add(en.getKey());
			}
		}
		return tools;
	}

	/**
	 * 工具 → 图标名
	 */
	public Map<String, String> getFileIconMap() {
		return fileIconMap;
	}

	/**
	 * 不能新建的扩展名
	 */
	public List<String> getUnableNewTypes() {
		return unableNewTypes;
	}
}
