/*
 * Abstract white base panel for tool views. Subclasses implement openTool and closeTool and switch
 * what they display through the show methods. Each show method replaces the panel's single
 * centered child.
 */
package com.dordenia.framework.tool.toolmanager;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * 工具面板的基类：ToolManager 按注册表中的 toolpane 建出面板，再用 openTool 打开文件。
 * 面板先显示等待，打开后换成工具本身或出错提示。
 */
public abstract class OBaseToolPane extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * getClass() makes the logger carry the concrete subclass's name.
	 */
	protected Logger logger = OriLog.getLogger(getClass());

	protected UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/** 打开的文件 */
	protected String filePath;

	public OBaseToolPane() {
		super(new BorderLayout());
		setOpaque(true);
		setBackground(java.awt.Color.WHITE);
	}

	/**
	 * 用本工具打开文件
	 */
	public abstract void openTool(String path);

	/**
	 * 关闭工具，释放它占用的资源
	 */
	public abstract void closeTool();

	public String getFilePath() {
		return filePath;
	}

	public void showWaitingPane() {
		show(new OWaiting());
	}

	public void showToolPane(Component tool) {
		show(tool);
	}

	public void showErrorMsgPane(String msg) {
		// Wrapping the message in HTML lets a long message wrap inside the label; a null message
		// shows an empty label.
		JLabel label = new JLabel("<html>" + (msg == null ? "" : msg) + "</html>", SwingConstants.CENTER);
		label.setFont(adapter.getGlobalFont("BODY_FONT"));
		label.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));
		show(label);
	}

	/**
	 * removeAll before add keeps at most one child. revalidate and repaint are needed because the
	 * component tree changes after the panel may already be on screen.
	 */
	private void show(Component comp) {
		removeAll();
		add(comp, BorderLayout.CENTER);
		revalidate();
		repaint();
	}
}
