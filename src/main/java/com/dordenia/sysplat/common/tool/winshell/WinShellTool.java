/*
 * Makes image thumbnails through ImageIO. isEnableThumbnail accepts an existing file whose
 * lower-cased extension has an ImageIO reader. createThumbnail repeats that check, reads the image
 * and draws it scaled into a new ARGB image. Both methods turn the path into a File through
 * toFile.
 */
package com.dordenia.sysplat.common.tool.winshell;

import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * 文件的缩略图。在Windows上由外壳生成各种文件的缩略图；这里代之以ImageIO，只为能读的图片生成。
 * 调用方可能传入以“\”分隔的路径，在本机换成本机的分隔符。
 */
public class WinShellTool {

	private static Logger log = OriLog.getLogger(WinShellTool.class);

	/** 缩略图的最大边长 */
	private static final int THUMB_SIZE = 256;

	/**
	 * 能否为该文件生成缩略图：文件存在且是ImageIO能读的图片格式
	 */
	public static boolean isEnableThumbnail(String path) {
		File file = toFile(path);
		if (file == null || !file.isFile()) {
			return false;
		}
		String ext = OFileTool.getExtensionName(file.getName()).toLowerCase();
		// A name without an extension gives an empty string and is rejected before ImageIO is
		// asked.
		return !ext.isEmpty() && ImageIO.getImageReadersBySuffix(ext).hasNext();
	}

	/**
	 * 生成缩略图：按比例缩到最长边不超过256像素；不能生成时返回null
	 */
	public static BufferedImage createThumbnail(String path) {
		if (!isEnableThumbnail(path)) {
			return null;
		}
		try {
			BufferedImage image = ImageIO.read(toFile(path));
			// ImageIO.read returns null when no registered reader can decode the content, for
			// example a file whose extension does not match its content.
			if (image == null) {
				return null;
			}
			// The scale is capped at 1.0, so small images are never enlarged: 1024x512 gives
			// 256/1024 = 0.25 and a 256x128 thumbnail, while 100x50 stays 100x50.
			double scale = Math.min(1.0, (double) THUMB_SIZE / Math.max(image.getWidth(), image.getHeight()));
			// Rounding can reach zero on thin images. For 10000x1 the scale is 0.0256, so the
			// height rounds to 0 and is lifted to 1, because BufferedImage needs sizes of at least
			// 1.
			int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
			int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
			BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = thumb.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(image, 0, 0, w, h, null);
			g.dispose();
			return thumb;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}

	private static File toFile(String path) {
		if (path == null || path.isEmpty()) {
			return null;
		}
		// Backslash-separated paths such as a\b.png are turned into the local separator. An empty
		// or null path makes both public methods report no thumbnail.
		return new File(path.replace('\\', File.separatorChar));
	}
}
