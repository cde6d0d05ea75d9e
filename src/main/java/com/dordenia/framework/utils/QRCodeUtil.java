/*
 * Encodes a string as a QR code and saves it as a JPEG file. zxing builds a square bit matrix from
 * UTF-8 text with the highest error correction level, and the matrix becomes a black-and-white
 * image. That image is copied into an RGB image and written to fileName.jpg, with the target
 * directory created first when it is missing.
 */
package com.dordenia.framework.utils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * 二维码工具（zxing）
 */
public class QRCodeUtil {

	private static final int SIZE = 300;

	/**
	 * 把content编成二维码，写成destPath目录下的fileName.jpg；needCompress为true时边距取最小
	 *
	 * @return 生成的文件
	 */
	public static File encode(String content, String destPath, String fileName, boolean needCompress) throws Exception {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// A margin of 1 module gives a tighter code inside the same pixel square; 4 modules is the
		// wider quiet zone.
		hints.put(EncodeHintType.MARGIN, needCompress ? 1 : 4);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
		BufferedImage image = MatrixToImageWriter.toBufferedImage(matrix);
		File dir = new File(destPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, fileName + ".jpg");
		// The pixels are copied into a three-channel RGB image, which is the form handed to the
		// JPEG writer.
		BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		rgb.getGraphics().drawImage(image, 0, 0, null);
		// ImageIO.write returns false instead of throwing when no writer accepts the image and
		// format, so the result is checked; otherwise the method could return a file that was
		// never written.
		if (!ImageIO.write(rgb, "jpg", file)) {
			throw new IllegalStateException("No jpg writer");
		}
		return file;
	}
}
