/*
 * Opens the on-screen keyboard and then the touch keyboard through one native-functions object.
 */
package com.dordenia.sysplat.common.tool.keyboard;

import com.dordenia.framework.common.nativekit.ONativeFunctions;

/**
 * 屏幕软键盘。
 */
public class KeyboardTool {

	/**
	 * 通过本地库打开屏幕软键盘和触摸键盘
	 */
	public static void startVirtualKeyboard() {
		ONativeFunctions nat = new ONativeFunctions();
		nat.startOsk();
		nat.startTabtip();
	}
}
