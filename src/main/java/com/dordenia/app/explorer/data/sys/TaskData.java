/*
 * Mutable bean reporting the state of one system task by id, with a progress value, an integer
 * status and a result string.
 */
package com.dordenia.app.explorer.data.sys;

/**
 * 系统任务（备份、恢复）的进度；status为3表示完成。
 */
public class TaskData {

	private String id;
	/**
	 * Stored exactly as given; the bean neither clamps nor checks its range.
	 */
	private double progress;
	private int status;
	private String result;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public double getProgress() {
		return progress;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
