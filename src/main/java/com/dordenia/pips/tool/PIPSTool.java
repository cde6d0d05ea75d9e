/*
 * Builds the main editing window: one tabbed pane holding nine management panels, sized to the
 * screen with a margin and launched from main under a custom look and feel. The panels are created
 * as field initializers, so they exist before init adds them as tabs. Of these, only the field
 * panel has start called here.
 */
package com.dordenia.pips.tool;

import com.dordenia.pips.tool.gui.OriMainTabbedPane;
import com.dordenia.pips.tool.gui.OriTabbedPane;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

public class PIPSTool extends JFrame implements ActionListener {

	Logger log = OriLog.getLogger(getClass());
	Font font = new Font("微软雅黑", Font.PLAIN, 16);
	Font font1 = new Font("微软雅黑", Font.PLAIN, 15);
	Font font2 = new Font("微软雅黑", Font.PLAIN, 14);
	Color lineColor = new Color(132, 187, 233);
	OriTabbedPane mainpane = new OriMainTabbedPane();
	OriTabbedPane fieldTabbed = new OriMainTabbedPane();
	OriTabbedPane abilityTabbed = new OriMainTabbedPane();
	OriTabbedPane percstructTabbed = new OriMainTabbedPane();
	OriTabbedPane semanticTabbed = new OriMainTabbedPane();
	OriTabbedPane relationTabbed = new OriMainTabbedPane();
	OriTabbedPane istemplateTabbed = new OriMainTabbedPane();
	SystemParamPanel sys_panel = new SystemParamPanel();
	SystemRolePanel role_panel = new SystemRolePanel();
	SystemAuthPanel auth_panel = new SystemAuthPanel();
	DataDictPanel dict_panel = new DataDictPanel();
	PipsFieldPanel field_panel = new PipsFieldPanel();
	AbilityRulePanel abilityrule_panel = new AbilityRulePanel();
	PipsTemplatePanel model_panel = new PipsTemplatePanel();
	ISTemplateDefinePanel isdefine_panel = new ISTemplateDefinePanel();
	ISTemplateCustomPanel iscustom_panel = new ISTemplateCustomPanel();

	public PIPSTool() {
		init();
	}

	/**
	 * Tabs appear in the order of the addTab calls, and their titles are given as Unicode escapes.
	 */
	private void init() {
		field_panel.start();
		mainpane.setFont(font);
		mainpane.addTab("\u4fe1\u606f\u5e93\u6838\u5fc3\u5b57\u6bb5", field_panel);
		mainpane.addTab("\u4fe1\u606f\u7247\u6bb5\u5fae\u89c2\u7ed3\u6784", isdefine_panel);
		mainpane.addTab("\u4fe1\u606f\u7247\u6bb5\u683c\u5f0f", iscustom_panel);
		mainpane.addTab("\u4fe1\u606f\u5e93\u6a21\u677f", model_panel);
		mainpane.addTab("\u6570\u636e\u5b57\u5178", dict_panel);
		mainpane.addTab("\u7cfb\u7edf\u8fd0\u884c\u53c2\u6570", sys_panel);
		mainpane.addTab("\u7cfb\u7edf\u6743\u9650", auth_panel);
		mainpane.addTab("\u7cfb\u7edf\u89d2\u8272", role_panel);
		mainpane.addTab("\u4fe1\u606f\u5e93\u4f7f\u80fd\u89c4\u5219", abilityrule_panel);
		setContentPane(mainpane);
		setTitle("\u4fe1\u606f\u5e93\u6570\u636e\u7f16\u8f91\u5de5\u5177");
		// On a 1920x1080 screen the pane asks for 1880x980, leaving 40 pixels of width and 100 of
		// height free.
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		d.height -= 100;
		d.width -= 40;
		mainpane.setPreferredSize(d);
		// Closing this frame ends the whole JVM, not just the window.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	public void actionPerformed(ActionEvent e) {
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("sun.java2d.ddscale", "true");
		// The look and feel is installed before the frame is built so every component picks it up.
		// If the class cannot be loaded, setLookAndFeel throws, and main passes the exception out.
		UIManager.setLookAndFeel("com.dordenia.pips.tool.gui.xplookandfeel.XPLookAndFeel");
		PIPSTool tool = new PIPSTool();
		tool.setLocation(10, 10);
		// pack sizes the frame from the pane's preferred size set in init, so it must run after
		// construction and before setVisible.
		tool.pack();
		tool.setVisible(true);
	}

}
