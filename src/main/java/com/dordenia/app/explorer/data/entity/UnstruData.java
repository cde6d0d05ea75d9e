/*
 * Unstructured file data of an information slice: format, local path and size in a long. Every
 * field is a string or primitive, so the plain clone gives an independent copy.
 */
package com.dordenia.app.explorer.data.entity;

/**
 * 信息片段的非结构化数据（文件）：格式、本地路径与大小。
 */
public class UnstruData implements Cloneable {

	private String format;
	private String path;
	private long size;

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
