package com.dordenia.app.channel.pipe.util;

import java.io.File;

import com.dordenia.platform.util.Utils;

/**
 * 通道管道的公共设置。
 */
public class Utilies {

	/** 管道的临时目录（头像、附件等） */
	public static final String TEMP_DIR = Utils.TEMP_DIR + "channel" + File.separator;

}
