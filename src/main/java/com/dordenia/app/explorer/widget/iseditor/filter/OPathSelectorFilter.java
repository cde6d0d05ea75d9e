/*
 * Contract for deciding, path by path, whether a selector shows it.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

/**
 * 路径选择器的过滤器：参数为路径（String），返回false的路径不显示
 */
public interface OPathSelectorFilter {

	public Boolean filterData(Object obj);
}
