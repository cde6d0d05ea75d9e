package com.dordenia.sysplat.common.data;

/**
 * 渠道支持的操作，取值与channel.json中actions数组的文字一致。
 */
public enum ChannelAction {

	SEND("send"), RECEIVE("receive"), REPLY("reply"), FORWARD("forward");

	ChannelAction(String action) {
		this.action = action;
	}

	private String action;

	public String getAction() {
		return action;
	}

	/**
	 * 按文字取枚举，没有对应的值（含null）时返回null。
	 */
	public static ChannelAction getEnumByValue(String value) {
		for (ChannelAction a : ChannelAction.values()) {
			if (a.getAction().equals(value)) {
				return a;
			}
		}
		return null;
	}

}
