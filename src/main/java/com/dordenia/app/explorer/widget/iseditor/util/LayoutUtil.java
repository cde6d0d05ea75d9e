/*
 * Gives two layout widths as static lookups: the related-area width from the local base sizes and
 * the medium dialog width from the global ones.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * 编辑器布局尺寸
 */
public class LayoutUtil {

	/**
	 * 右侧关联区（标注、关联信息、搜索）的宽度
	 */
	public static int getConnectWidth() {
		return UIAdapterUtil.getInstance().getLocalBaseSize("ISEDITOR_CONNECT_WIDTH");
	}

	/**
	 * 中等对话框的宽度
	 */
	public static int getMediumDialogWidth() {
		return UIAdapterUtil.getInstance().getGlobalBaseSize("DIALOG_MEDIUM_WIDTH");
	}
}
