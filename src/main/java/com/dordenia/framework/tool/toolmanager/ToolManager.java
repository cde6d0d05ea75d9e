/*
 * Eagerly created singleton holding registered ToolInfo entries in insertion order, a
 * supported-type list and three prompt flags. openTool maps a file path to the first tool whose
 * extension list matches. It returns a newly built pane that has already been asked to open the
 * file.
 */
package com.dordenia.framework.tool.toolmanager;

import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 工具管理：注册的工具（按工具名）、工具支持的文件类型（大写扩展名），以及 Word/Excel/PPT 首次打开的提示标志。
 */
public class ToolManager {

	private static ToolManager toolManager = new ToolManager();

	private Map<String, ToolInfo> toolInfos = new LinkedHashMap<String, ToolInfo>();

	private List<String> supportTypes = new ArrayList<String>();

	// 为 true 时打开对应 Office 文档前还要提示一次；用户确认后置为 false
	private boolean wordFlag = true;

	private boolean excelFlag = true;

	private boolean pptFlag = true;

	private ToolManager() {
	}

	public static ToolManager getToolManager() {
		return toolManager;
	}

	public void addToolInfo(String name, ToolInfo info) {
		// Registering under an existing name replaces the earlier tool but keeps its original
		// position in the iteration order.
		toolInfos.put(name, info);
	}

	public ToolInfo getToolInfo(String name) {
		return toolInfos.get(name);
	}

	/**
	 * @return 支持的文件类型（实时列表）
	 */
	public List<String> getSupportTypes() {
		return supportTypes;
	}

	/**
	 * The given list is kept by reference, not copied.
	 */
	public void setSupportTypes(List<String> supportTypes) {
		this.supportTypes = supportTypes;
	}

	public boolean isWordFlag() {
		return wordFlag;
	}

	public void setWordFlag(boolean wordFlag) {
		this.wordFlag = wordFlag;
	}

	public boolean isExcelFlag() {
		return excelFlag;
	}

	public void setExcelFlag(boolean excelFlag) {
		this.excelFlag = excelFlag;
	}

	public boolean isPptFlag() {
		return pptFlag;
	}

	public void setPptFlag(boolean pptFlag) {
		this.pptFlag = pptFlag;
	}

	/**
	 * 用注册的工具打开文件：按扩展名找到工具，建出它的面板并打开文件
	 *
	 * @return 打开该文件的面板；没有支持该类型的工具或面板建不出时为 null
	 */
	public OBaseToolPane openTool(String path) {
		if (path == null) {
			return null;
		}
		// The extension is the trimmed text after the last dot. A path without a dot gives the
		// whole path, such as README, which matches only an extension entry written the same way.
		String ext = path.substring(path.lastIndexOf('.') + 1).trim();
		// Tools are tried in registration order, and the first match wins even when a later tool
		// lists the same extension.
		for (ToolInfo info : toolInfos.values()) {
			if (info.getExtensions() == null) {
				continue;
			}
			for (String type : info.getExtensions()) {
				if (type.trim().equalsIgnoreCase(ext)) {
					try {
						// A failure to build the pane or inside its openTool is logged and returns
						// null without trying any other tool.
						OBaseToolPane pane = (OBaseToolPane) Class.forName(info.getPaneClassPath()).getConstructor().newInstance();
						pane.openTool(path);
						return pane;
					} catch (Exception ex) {
						OriLog.getLogger(ToolManager.class).error(OriLog.logStack(ex));
						return null;
					}
				}
			}
		}
		return null;
	}
}
