/*
 * Holds a frame's close hooks. While the enabled flag is true, OBaseFrame.close calls
 * doBeforeClose instead of closing, and doAfterClose runs at the end of a real close. setFrame is
 * package-private and is set by OBaseFrame.setFrameExecuter.
 */
package com.dordenia.framework.internalframe;

/**
 * 窗口关闭前后的处理。doBeforeClose启用时，窗口的close只调用doBeforeClose，
 * 由它决定是否关闭（先setDoBeforeCloseEnabled(false)再getFrame().close()）
 */
public abstract class OBaseFrameExecuter {

	private OBaseFrame frame;

	/**
	 * Starts enabled, so every close is routed to doBeforeClose until this is turned off.
	 */
	private boolean doBeforeCloseEnabled = true;

	public abstract void doBeforeClose();

	public abstract void doAfterClose();

	public OBaseFrame getFrame() {
		return frame;
	}

	void setFrame(OBaseFrame frame) {
		this.frame = frame;
	}

	public boolean isDoBeforeCloseEnabled() {
		return doBeforeCloseEnabled;
	}

	public void setDoBeforeCloseEnabled(boolean doBeforeCloseEnabled) {
		this.doBeforeCloseEnabled = doBeforeCloseEnabled;
	}
}
