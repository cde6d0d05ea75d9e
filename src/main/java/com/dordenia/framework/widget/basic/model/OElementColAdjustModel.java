/*
 * Declares expanding and collapsing a given BlockElement.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.widget.basic.element.BlockElement;

public interface OElementColAdjustModel {

	public void expand(BlockElement element);
	public void collapse(BlockElement element);
}
