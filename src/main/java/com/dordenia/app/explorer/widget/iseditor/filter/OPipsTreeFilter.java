/*
 * Contract for deciding, node by node, whether the library tree shows it.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

/**
 * 信息库树的过滤器：参数为节点（PerPath），返回false的节点不显示
 */
public interface OPipsTreeFilter {

	public Boolean filterData(Object obj);
}
