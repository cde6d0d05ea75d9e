/*
 * Adds nothing to Circle; AnimationPane fills it with the current node's children.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.percept.model.ExplorerModel;

/**
 * 右半圆：当前节点的子节点，点击进入
 */
public class SecondCircle extends Circle {

	private static final long serialVersionUID = 1L;

	public SecondCircle(ExplorerModel model) {
		super(model);
	}
}
