package com.dordenia.platform.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 目录的压缩与解压（zip）。
 */
public class ZipUtils {

	/** 把目录srcDir中的全部内容压成zipFile，条目路径相对srcDir */
	public static void zipFiles(String srcDir, String zipFile) throws IOException {
		File src = new File(srcDir);
		if (!src.isDirectory()) {
			throw new IOException("不是目录：" + srcDir);
		}
		File target = new File(zipFile).getAbsoluteFile();
		if (target.getParentFile() != null) {
			target.getParentFile().mkdirs();
		}
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(target))) {
			addDir(zos, src, "", target);
		}
	}

	private static void addDir(ZipOutputStream zos, File dir, String prefix, File target) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.getAbsoluteFile().equals(target)) {
				continue;
			}
			String name = prefix + f.getName();
			if (f.isDirectory()) {
				zos.putNextEntry(new ZipEntry(name + "/"));
				zos.closeEntry();
				addDir(zos, f, name + "/", target);
			} else {
				zos.putNextEntry(new ZipEntry(name));
				try (InputStream in = new FileInputStream(f)) {
					in.transferTo(zos);
				}
				zos.closeEntry();
			}
		}
	}

	/** 把zipFile解压到目录destDir（没有时新建）；条目路径出了destDir时抛出异常 */
	public static void unZipFiles(String destDir, String zipFile) throws IOException {
		File dest = new File(destDir).getCanonicalFile();
		dest.mkdirs();
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(dest, entry.getName()).getCanonicalFile();
				if (!out.toPath().startsWith(dest.toPath())) {
					throw new IOException("压缩包条目超出目标目录：" + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					out.getParentFile().mkdirs();
					try (OutputStream os = new FileOutputStream(out)) {
						zis.transferTo(os);
					}
				}
				zis.closeEntry();
			}
		}
	}
}
