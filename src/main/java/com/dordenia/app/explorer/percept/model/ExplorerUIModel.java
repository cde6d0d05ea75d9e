/*
 * Keeps per-window view state for the explorer plus one static flag shared by all instances. The
 * background only moves to a new dimension when the root of the given path is a known PerceptType;
 * otherwise the previous value, initially the life content dimension, is kept.
 */
package com.dordenia.app.explorer.percept.model;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;

/**
 * 资源管理器的界面状态：当前维度的背景、列表视图类型、是否直接跳转、是否正在刷新。
 * running为所有窗口共用的标志：一次路径切换（含动画）进行中时为true，动画结束后清除。
 */
public class ExplorerUIModel {

	/** 路径切换进行中 */
	public static boolean running = false;

	/** 列表视图类型：0列表，11小图标，12大图标 */
	private int curView = 12;

	/** 由外部（编辑器、快捷方式）直接跳到某路径，而非在圆上逐级点击 */
	private boolean direct;

	/** 正在按数据事件刷新 */
	private boolean update;

	/** 当前背景所属的维度：生活内容、信息类别或语义概念 */
	private String background = PerceptType.LIFE_CONTENT.getName();

	/**
	 * Static, so it reports the single flag shared by every ExplorerUIModel and window; the field
	 * is also public and can be written directly.
	 */
	public static boolean isRunning() {
		return running;
	}

	/**
	 * 按路径的根维度换背景；根以外的路径（如"root"）保持原背景
	 */
	public void changeBackground(String path) {
		String root = PercNodeHelper.getRootName(path);
		// A root that is not a known type, such as for the root path, leaves the background
		// unchanged.
		if (PerceptType.getPerceptType(root) != null) {
			background = root;
		}
	}

	public String getBackground() {
		return background;
	}

	public int getCurView() {
		return curView;
	}

	public void setCurView(int curView) {
		this.curView = curView;
	}

	public boolean isDirect() {
		return direct;
	}

	public void setDirect(boolean direct) {
		this.direct = direct;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}
}
