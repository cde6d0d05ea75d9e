package com.dordenia.sysplat.common.data;

/**
 * 渠道支持的内容类型，取值与channel.json中contentType数组的文字一致。
 */
public enum ChannelContentType {

	TEXT("text"), HTML("html"), IMAGE("image"), ATTACHMENT("attachment");

	ChannelContentType(String type) {
		this.type = type;
	}

	private String type;

	public String getType() {
		return type;
	}

	/**
	 * 按文字取枚举，没有对应的值（含null）时返回null。
	 */
	public static ChannelContentType getEnumByValue(String value) {
		for (ChannelContentType t : ChannelContentType.values()) {
			if (t.getType().equals(value)) {
				return t;
			}
		}
		return null;
	}

}
