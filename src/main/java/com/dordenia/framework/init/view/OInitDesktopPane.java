/*
 * Shows the first-run screens as three full-size panes on one layer, where visibility alone
 * decides which pane shows: the guide page first, then the register-or-recover pane, then the
 * wizard container. The guide page's change event moves from the first to the second, and the
 * register button's "regist" command moves from the second to the third. The inner layout gives
 * all three panes the parent's bounds on each layout pass.
 */
package com.dordenia.framework.init.view;

import com.dordenia.framework.base.view.DordeniaBaseDesktopPane;
import com.dordenia.framework.desktop.guide.InitGuidePage;
import com.dordenia.framework.desktop.guide.event.GuidePageChangeEvent;
import com.dordenia.framework.desktop.guide.event.GuidePageChangeListener;
import com.dordenia.framework.desktop.guide.view.BaseGuidePage;
import com.dordenia.framework.init.widget.view.OInitRegOrRecoverPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLayeredPane;

/**
 * 功能描述:用户初始化向导界面
 * 
 */
public class OInitDesktopPane extends DordeniaBaseDesktopPane implements
        GuidePageChangeListener, ActionListener {

	/**
	 * 导航面板
	 */
	private BaseGuidePage guidePage;

	/**
	 * 注册或恢复面板
	 */
	private OInitRegOrRecoverPane initRegOrRecoverPane;

	/**
	 * 用户注册容器
	 */
	private OInitContainerPane initContainerPane;

	/**
	 * 构造函数
	 */
	public OInitDesktopPane() {
		// Non-opaque, so areas this pane does not paint show whatever lies behind it.
		setOpaque(false);
		setLayout(new InitDesktopPaneLayout());

		guidePage = new InitGuidePage();
		// guidePageChanged is called back through this registration.
		guidePage.addGuidePageChangeListener(this);
		// JLayeredPane reads an Integer constraint as the layer number, so boxing the value is
		// needed here.
		add(guidePage, new Integer(JLayeredPane.FRAME_CONTENT_LAYER.intValue()));

		initRegOrRecoverPane = new OInitRegOrRecoverPane();
		// This command string is the one actionPerformed matches, so the two must stay equal.
		initRegOrRecoverPane.getBtnReg().setActionCommand("regist");
		initRegOrRecoverPane.getBtnReg().addActionListener(this);
		initRegOrRecoverPane.setVisible(false);
		add(initRegOrRecoverPane, new Integer(JLayeredPane.FRAME_CONTENT_LAYER
				.intValue()));

		initContainerPane = new OInitContainerPane();
		add(initContainerPane, new Integer(JLayeredPane.FRAME_CONTENT_LAYER
				.intValue()));
		// Only the guide page starts out visible.
		initContainerPane.setVisible(false);
		// 不作为焦点循环的根容器
		setFocusCycleRoot(false);
	}

	/**
	 * 获得初始化注册面板
	 */
	public OInitContainerPane getInitPane() {
		return initContainerPane;
	}

	/**
	 * 获取初始化引导导航面板
	 */
	public BaseGuidePage getGuidePane() {
		return guidePage;
	}

	/**
	 * 响应从导航面板跳到注册或恢复面板
	 */
	public void guidePageChanged(GuidePageChangeEvent e) {
		// Any event type that ends in "completed" moves on; other types are ignored.
		if (e.getType().endsWith("completed")) {
			guidePage.setVisible(false);
			initRegOrRecoverPane.setVisible(true);
			initRegOrRecoverPane.requestFocusDefault();
			repaint();
		}
	}

	/**
	 * 响应从恢复面板跳到注册面板
	 */
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		// Only the register button uses this listener, and its command is always set, so the
		// command is never null here; other commands are ignored.
		if (actionCommand.equals("regist")) {
			initRegOrRecoverPane.setVisible(false);
			initContainerPane.setVisible(true);
			initContainerPane.requestFocusDefault();
			repaint();
		}
	}

	/**
	 * 初始化导航类布局参数
	 */
	private class InitDesktopPaneLayout implements LayoutManager {

		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			// Zero preferred and minimum sizes mean the pane does not size itself and depends on
			// the bounds its parent gives it.
			return new Dimension(0, 0);
		}

		public Dimension minimumLayoutSize(Container parent) {
			return new Dimension(0, 0);
		}

		public void layoutContainer(Container parent) {
			// All three panes cover the full parent area, and the hidden ones are simply not
			// drawn.
			guidePage.setBounds(0, 0, parent.getWidth(), parent.getHeight());
			initRegOrRecoverPane.setBounds(0, 0, parent.getWidth(), parent
					.getHeight());
			initContainerPane.setBounds(0, 0, parent.getWidth(), parent
					.getHeight());
		}

	}

}
