/*
 * File chooser filter that normalizes its extensions once in the constructor. It then accepts
 * directories and any file whose lower-cased name ends with one of them.
 */
package com.dordenia.pips.tool.gui.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * 按扩展名过滤的文件选择过滤器。扩展名可写作 ".xml" 或 "*.xlsx"，比较时不分大小写；目录总是接受。
 */
public class OriExtFileFilter extends FileFilter
{
	String m_description;
	String[] m_extensions;

	public OriExtFileFilter(String description, String[] extensions)
	{
		m_description = description;
		m_extensions = new String[extensions == null ? 0 : extensions.length];
		for (int i = 0; i < m_extensions.length; i++)
		{
			String ext = extensions[i] == null ? "" : extensions[i].trim();
			// Only the asterisk is stripped: "*.xlsx" becomes ".xlsx", while "xml" without a dot
			// would match any name ending in those letters.
			if (ext.startsWith("*"))
				ext = ext.substring(1);
			m_extensions[i] = ext.toLowerCase();
		}
	}

	@Override
	public boolean accept(File f)
	{
		if (f == null)
			return false;
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase();
		for (String ext : m_extensions)
		{
			// Blank entries are skipped because endsWith("") is true for every name.
			if (ext.length() > 0 && name.endsWith(ext))
				return true;
		}
		return false;
	}

	@Override
	public String getDescription()
	{
		return m_description;
	}
}
