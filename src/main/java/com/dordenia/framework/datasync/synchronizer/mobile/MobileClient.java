/*
 * Wraps one phone socket as a line-based JSON channel. readMessage blocks up to READ_TIMEOUT per
 * line, and sendMessage writes one line and flushes it. The no-argument constructor makes an
 * unconnected client, whose reads and sends throw IOException.
 */
package com.dordenia.framework.datasync.synchronizer.mobile;

import com.dordenia.platform.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * 已连到本机同步服务的一部手机。收发的每条消息是一行UTF-8的JSON对象（协议见MobileAgent）。
 */
public class MobileClient {

	/** 手机两条消息之间最长的等待（毫秒），超时则读消息抛出IOException */
	private static final int READ_TIMEOUT = 30000;

	private Socket socket;
	private BufferedReader reader;
	private Writer writer;

	public MobileClient() {
	}

	public MobileClient(Socket socket) throws IOException {
		this.socket = socket;
		// Set before any read, so a silent phone makes readLine throw instead of hanging the
		// connection thread.
		socket.setSoTimeout(READ_TIMEOUT);
		this.reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		this.writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
	}

	/**
	 * 读一条消息；连接已断或手机READ_TIMEOUT内无消息时抛出IOException
	 */
	public JSONObject readMessage() throws Exception {
		if (reader == null) {
			throw new IOException("手机未连接");
		}
		String line = reader.readLine();
		// readLine returns null at end of stream, that is, once the phone has closed its side.
		if (line == null) {
			throw new IOException("手机已断开连接");
		}
		return new JSONObject(line);
	}

	/**
	 * Synchronized so that sends from different threads never interleave within a line.
	 */
	public synchronized void sendMessage(JSONObject msg) throws IOException {
		if (writer == null) {
			throw new IOException("手机未连接");
		}
		writer.write(msg.toString());
		writer.write("\n");
		writer.flush();
	}

	public boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	public String getAddress() {
		return socket == null ? "" : socket.getInetAddress().getHostAddress();
	}

	public void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException ex) {
		}
	}
}
