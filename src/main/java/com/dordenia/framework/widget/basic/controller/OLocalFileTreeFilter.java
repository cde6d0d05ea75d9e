/*
 * Defines a callback that decides, node by node, which nodes a file tree shows.
 */
package com.dordenia.framework.widget.basic.controller;

import com.dordenia.framework.widget.basic.element.FileNode;

/**
 * 文件树的过滤条件：返回true的节点才显示
 */
public interface OLocalFileTreeFilter {

	public boolean filter(FileNode node);
}
