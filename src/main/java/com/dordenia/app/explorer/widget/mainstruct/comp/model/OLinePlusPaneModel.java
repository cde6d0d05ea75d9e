/*
 * Supplies the multi-line pane's row height, spacing, add and remove icons and caption, each
 * fetched from UIAdapterUtil on every call.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;

/**
 * 多行输入面板的布局参数与图标
 */
public class OLinePlusPaneModel {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	/**
	 * Starts at 0; only setIndex changes it.
	 */
	private int index;

	public int getHeightLine() {
		return adapter.getGlobalBaseSize("COMP_HEIGHT");
	}

	public int getSpace() {
		return adapter.getGlobalBaseSize("SPACING");
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Image getIamgeAdd() {
		return adapter.getLocalImage("/isEditor/content/add.png");
	}

	public Image getIamgeMove() {
		return adapter.getLocalImage("/isEditor/content/remove.png");
	}

	public String getCaption() {
		return adapter.getLocalString("ISEditor_LinePlus_Caption");
	}
}
