package com.dordenia.sysplat.common.tool.image;

import com.dordenia.platform.util.log.OriLog;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * 图片文件的辅助方法。
 */
public class OImageTool {

	private static Logger log = OriLog.getLogger(OImageTool.class);

	/** EXIF中方向的标签 */
	private static final int TAG_ORIENTATION = 0x0112;

	/**
	 * 读JPEG文件EXIF中的方向，返回要把图片摆正须顺时针转的角度（0、90、180、270）。
	 * 不是JPEG、没有EXIF或没有方向时为0。
	 */
	public static int getOrientationDegree(File file) {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			switch (readOrientation(in)) {
			case 3:
				return 180;
			case 6:
				return 90;
			case 8:
				return 270;
			default:
				return 0;
			}
		} catch (EOFException ex) {
			return 0;
		} catch (IOException ex) {
			log.error(OriLog.logStack(ex));
			return 0;
		}
	}

	/** 在JPEG的APP1（Exif）段的第一个IFD中找方向，找不到时为1（正常） */
	private static int readOrientation(DataInputStream in) throws IOException {
		if (in.readUnsignedShort() != 0xFFD8) {
			return 1;
		}
		while (true) {
			int marker = in.readUnsignedShort();
			if ((marker & 0xFF00) != 0xFF00 || marker == 0xFFD9 || marker == 0xFFDA) {
				return 1;
			}
			int length = in.readUnsignedShort() - 2;
			byte[] seg = new byte[length];
			in.readFully(seg);
			if (marker == 0xFFE1 && length > 14 && new String(seg, 0, 6, "ISO-8859-1").equals("Exif\0\0")) {
				return orientationInTiff(seg, 6);
			}
		}
	}

	private static int orientationInTiff(byte[] b, int tiff) {
		boolean little = b[tiff] == 'I';
		int ifd = tiff + (int) read(b, tiff + 4, 4, little);
		if (ifd + 2 > b.length) {
			return 1;
		}
		int count = (int) read(b, ifd, 2, little);
		for (int i = 0; i < count; i++) {
			int entry = ifd + 2 + i * 12;
			if (entry + 12 > b.length) {
				break;
			}
			if (read(b, entry, 2, little) == TAG_ORIENTATION) {
				return (int) read(b, entry + 8, 2, little);
			}
		}
		return 1;
	}

	private static long read(byte[] b, int off, int len, boolean little) {
		long v = 0;
		for (int i = 0; i < len; i++) {
			int idx = little ? off + len - 1 - i : off + i;
			v = (v << 8) | (b[idx] & 0xFF);
		}
		return v;
	}
}
