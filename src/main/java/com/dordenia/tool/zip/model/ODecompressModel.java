/*
 * Holds what the zip viewer keeps in step with its table: the open file's path (null when none),
 * the entry names in zip order, and the selected entry names.
 */
package com.dordenia.tool.zip.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 压缩文件查看器的数据：所开文件、条目与选中的条目
 */
public class ODecompressModel {

	private String filePath;
	private List<String> entries = new ArrayList<String>();
	private List<String> selectpath = new ArrayList<String>();

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public List<String> getEntries() {
		return entries;
	}

	public List<String> getSelectpath() {
		return selectpath;
	}

	public void setSelectpath(List<String> selectpath) {
		// null becomes an empty list, so getSelectpath never returns null; any other list is
		// stored as given, not copied.
		this.selectpath = selectpath == null ? new ArrayList<String>() : selectpath;
	}
}
