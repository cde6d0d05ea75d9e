/*
 * Wraps a BSON ObjectId generated when the instance is created and exposes it as 24 lowercase hex
 * characters.
 */
package com.dordenia.platform.json;

/**
 * 新生成的唯一标识（12字节：时间、机器、进程、计数），写成24位十六进制字符串。
 */
public class ObjectId {

	private final org.bson.types.ObjectId id = new org.bson.types.ObjectId();

	/** 24位小写十六进制形式 */
	public String toStringMongod() {
		return id.toHexString();
	}

	@Override
	public String toString() {
		return toStringMongod();
	}
}
