/*
 * Holds the channel UI's description font, looked up once from the global font settings when the
 * class loads.
 */
package com.dordenia.app.channel.util;

import java.awt.Font;

import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * 沟通界面的字体。
 */
public class ChannelResUtil {

	public static final Font DESCRIPTION_FONT = UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT");

}
