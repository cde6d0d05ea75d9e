/*
 * Scales an image to fit inside a width×height box while keeping its aspect ratio, and centers it
 * on a transparent ARGB canvas that is exactly that size, so every caller gets a result of the
 * same dimensions.
 */
package com.dordenia.framework.widget.basic.fileList.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * 文件列表用的图像工具
 */
public class FileListPaneUtil {

	/**
	 * 等比缩放到不超过width×height，居中放在透明的width×height图中
	 */
	public static BufferedImage imageScale(BufferedImage image, int width, int height) {
		// Both canvas sides are at least 1, because BufferedImage rejects zero or negative sizes.
		BufferedImage out = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		// The smaller of the two ratios keeps both sides inside the box. For example, a 200×100
		// image into 50×50 gives a scale of 0.25, so it is drawn at 50×25 with y offset (50-25)/2
		// = 12.
		double scale = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
		int w = Math.max(1, (int) (image.getWidth() * scale));
		int h = Math.max(1, (int) (image.getHeight() * scale));
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, (width - w) / 2, (height - h) / 2, w, h, null);
		g.dispose();
		return out;
	}
}
