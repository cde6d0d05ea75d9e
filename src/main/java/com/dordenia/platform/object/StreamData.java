/*
 * Holds binary content either as a byte array read up front or as a reference to a file read when
 * needed, together with a file name; the constructors set only one of data and file. Each call to
 * getInputStream gives a fresh stream, and close drops both, after which the size is 0 and
 * getInputStream throws.
 */
package com.dordenia.platform.object;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 一份二进制内容及其文件名。由流构造时内容读入内存（流随即关闭），由文件构造时按需读文件。
 */
public class StreamData {

	private byte[] data;
	private File file;
	private String filename;

	/** 读入流的全部内容并关闭流 */
	public StreamData(InputStream in, String filename) throws IOException {
		try {
			this.data = in.readAllBytes();
		} finally {
			in.close();
		}
		this.filename = filename;
	}

	/** 内容即文件file（不复制） */
	StreamData(File file, String filename) {
		this.file = file;
		this.filename = filename;
	}

	/** 文件名（可含路径） */
	public String getFileName() {
		return filename;
	}

	/** 内容的字节数 */
	public long getFileSize() {
		if (data != null) {
			return data.length;
		}
		return file == null ? 0 : file.length();
	}

	/** 内容的一个新输入流 */
	public InputStream getInputStream() throws IOException {
		if (data != null) {
			return new ByteArrayInputStream(data);
		}
		if (file == null) {
			throw new IOException("内容已释放：" + filename);
		}
		return new FileInputStream(file);
	}

	/** 把内容写入文件path（覆盖），需要时先建上级目录 */
	public void writeToFile(String path) throws IOException {
		File out = new File(path).getAbsoluteFile();
		// Writing a file onto itself is skipped because opening the output would truncate the
		// source before it is read.
		if (file != null && file.getAbsoluteFile().equals(out)) {
			return;
		}
		if (out.getParentFile() != null) {
			// The mkdirs result is not checked; FileOutputStream then reports a missing directory.
			out.getParentFile().mkdirs();
		}
		try (InputStream in = getInputStream(); OutputStream os = new FileOutputStream(out)) {
			in.transferTo(os);
		}
	}

	/** 释放内容 */
	public void close() {
		data = null;
		file = null;
	}
}
