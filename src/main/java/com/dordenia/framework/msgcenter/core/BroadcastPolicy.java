/*
 * Holds how a message is broadcast: type 0 for immediate, another type together with a delay or a
 * cycle string. The defaults are immediate, zero delay and an empty cycle; nothing in this class
 * interprets them.
 */
package com.dordenia.framework.msgcenter.core;

/**
 * 消息广播策略：type 0 立即广播，其他为延时(delay)或周期(cycle)广播
 */
public class BroadcastPolicy {
	private int type = 0;

	private int delay = 0;

	private String cycle = "";

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public String getCycle() {
		return cycle;
	}

	public void setCycle(String cycle) {
		this.cycle = cycle;
	}
}
