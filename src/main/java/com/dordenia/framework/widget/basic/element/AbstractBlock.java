/*
 * Provides the state of a list block for subclasses that paint it: whether it shows a checkbox (on
 * by default), its own block height, whether its width follows the list, and whether it is
 * selected. Changing the checkbox or selected flag repaints the block; the height and
 * width-following settings do not.
 */
package com.dordenia.framework.widget.basic.element;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * 列表中的一块(如模板图标块)：高度、宽度是否随列表、是否带复选框、是否选中；子类画出内容
 */
public abstract class AbstractBlock extends JComponent {

	private static final long serialVersionUID = 1L;

	private boolean hascheckbox = true;
	private int height;
	private boolean widthadapting;
	private boolean selected;

	public boolean isHascheckbox() {
		return hascheckbox;
	}

	public void setHascheckbox(boolean hascheckbox) {
		this.hascheckbox = hascheckbox;
		repaint();
	}

	/**
	 * 块的高度(列表按它排块)
	 */
	public int getBlockHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
		// The height is kept in its own field and copied into the preferred size, with the current
		// preferred width left as it is. getBlockHeight reads that field, not the component's
		// laid-out height.
		setPreferredSize(new Dimension(getPreferredSize().width, height));
	}

	public boolean isWidthadapting() {
		return widthadapting;
	}

	/**
	 * 为true时块宽随列表宽
	 */
	public void setWidthadapting(boolean widthadapting) {
		this.widthadapting = widthadapting;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		repaint();
	}
}
