/*
 * Plain task record for channel work, either polling an account or sending a message, tracked by a
 * two-state handle status. Every accessor reads or writes its field directly except setExtensions,
 * which converts incoming values to strings so the stored map only ever holds text.
 */
package com.dordenia.app.channel.data.entity;

import java.util.Date;
import java.util.HashMap;

import com.dordenia.sysplat.common.data.ChannelType;

/**
 * 通道任务（账号收取、消息发送）。
 */
public class ChannelHandleTask {

	public enum TaskType {
		AccountPoll, MessageSend
	}

	public enum HandleStatus {
		ADD, HANDLED
	}

	private String id;
	private String taskNo;
	private TaskType taskType;
	private String messageID;
	private String accountID;
	private ChannelType type;
	private Date handleTime;
	private Date completeTime;
	/**
	 * New tasks start as ADD; nothing in this class moves them to HANDLED, so a caller sets that
	 * through setHandleStatus.
	 */
	private HandleStatus handleStatus = HandleStatus.ADD;
	private String handleResult;
	private HashMap<String, String> extensions;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTaskNo() {
		return taskNo;
	}

	public void setTaskNo(String taskNo) {
		this.taskNo = taskNo;
	}

	public TaskType getTaskType() {
		return taskType;
	}

	public void setTaskType(TaskType taskType) {
		this.taskType = taskType;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public ChannelType getType() {
		return type;
	}

	public void setType(ChannelType type) {
		this.type = type;
	}

	public Date getHandleTime() {
		return handleTime;
	}

	public void setHandleTime(Date handleTime) {
		this.handleTime = handleTime;
	}

	public Date getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(Date completeTime) {
		this.completeTime = completeTime;
	}

	public HandleStatus getHandleStatus() {
		return handleStatus;
	}

	public void setHandleStatus(HandleStatus handleStatus) {
		this.handleStatus = handleStatus;
	}

	public String getHandleResult() {
		return handleResult;
	}

	public void setHandleResult(String handleResult) {
		this.handleResult = handleResult;
	}

	/** 存储时按文字保存，取值均为文字 */
	public HashMap<String, String> getExtensions() {
		// Returns the stored map itself, so edits by the caller change this task's extensions.
		return extensions;
	}

	/** 调用方以HashMap&lt;String,Object&gt;或HashMap&lt;String,String&gt;设置；非文字的值按其文字保存 */
	public void setExtensions(HashMap<String, ?> extensions) {
		// A null argument clears the extensions rather than leaving the old map in place.
		if (extensions == null) {
			this.extensions = null;
			return;
		}
		// Values are copied into a fresh map, so later changes to the caller's map are not seen.
		// Non-null values become their toString text and null values stay null, e.g. {retry=3}
		// holding an Integer becomes {retry="3"}.
		HashMap<String, String> exts = new HashMap<String, String>();
		for (String key : extensions.keySet()) {
			Object v = extensions.get(key);
			exts.put(key, v == null ? null : v.toString());
		}
		this.extensions = exts;
	}
}
