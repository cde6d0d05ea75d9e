/*
 * File chooser filter that always shows directories and shows files whose lowercased name ends
 * with any given extension, also lowercased.
 */
package com.dordenia.client.tool;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * 按扩展名（如 ".sql"，不分大小写）选文件的过滤器，目录总是显示。
 */
public class ExtFileFilter extends FileFilter {

	private String description;
	private String[] extensions;

	public ExtFileFilter(String description, String[] extensions) {
		this.description = description;
		this.extensions = extensions;
	}

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName().toLowerCase();
		for (String ext : extensions) {
			// This is a plain suffix test: ".SQL" matches "a.sql", while an extension without a
			// dot would also match any name ending in those letters.
			if (name.endsWith(ext.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
