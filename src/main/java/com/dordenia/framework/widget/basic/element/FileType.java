/*
 * Wraps a list item's type string and tests it, ignoring case, against the PER_NODE marker.
 */
package com.dordenia.framework.widget.basic.element;

/**
 * 列表项的类型(dformat)。类型为PER_NODE的项代表一个感知节点，选中后进入该节点而不是作为结果返回
 */
public class FileType {

	public static final String PER_NODE = "pernode";

	private String fileType;

	public FileType(String type) {
		// Null, empty or whitespace-only input is stored as null, which makes isPerNode false;
		// other input is trimmed, so " PerNode " becomes "PerNode" and matches.
		this.fileType = type == null || type.trim().isEmpty() ? null : type.trim();
	}

	public String getFileType() {
		return fileType;
	}

	public boolean isPerNode() {
		return PER_NODE.equalsIgnoreCase(fileType);
	}
}
