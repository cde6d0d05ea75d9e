/*
 * Holds the channel window icon, loaded once through UIAdapterUtil when the class is first
 * initialised.
 */
package com.dordenia.app.channel.constant;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * 沟通窗口的图标。
 */
public class GUIConstants {

	public static final Icon FRAMEICON_CHANNEL = new ImageIcon(UIAdapterUtil.getInstance().getLocalImage("/channel/app/channel.png"));

}
