/*
 * Receives the already-scaled image that the user picked as their head image.
 */
package com.dordenia.framework.widget.basic.data;

import java.awt.image.BufferedImage;

/**
 * 头像选定后的处理
 */
public interface HeadImageChangeHandler {

	void procSelectedImage(BufferedImage bi);
}
