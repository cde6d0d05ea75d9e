/*
 * A panel UI that paints a coloured title bar with a localised title and a light grey outline. It
 * also registers its own UI class name and the path selector's with UIManager.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.widget.iseditor.view.comp.OISConnectPaneGroup;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.PanelUI;

/**
 * 关联信息组的外观：标题栏（"关联信息"）与边框
 */
public class OISConnectPaneGroupUI extends PanelUI {

	public static final String UI_CLASS_ID = "OISConnectPaneGroupUI";

	/**
	 * 向UIManager登记本组件与路径选择器的外观类
	 */
	public static void register() {
		// UIManager maps a component's UI class ID to these names and builds the delegate through
		// the static createUI.
		UIManager.put(UI_CLASS_ID, OISConnectPaneGroupUI.class.getName());
		UIManager.put(OPathSelectorUI.UI_CLASS_ID, OPathSelectorUI.class.getName());
	}

	public static ComponentUI createUI(JComponent c) {
		return new OISConnectPaneGroupUI();
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		if (!(c instanceof OISConnectPaneGroup)) {
			return;
		}
		OISConnectPaneGroup group = (OISConnectPaneGroup) c;
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		int th = group.getModel().getTopicHeight();
		Color bg = adapter.getLocalColor("TITLE_CYAN");
		// Falls back to a fixed light blue when no local colour is defined.
		g.setColor(bg == null ? new Color(0xD5, 0xE2, 0xF3) : bg);
		g.fillRect(0, 0, c.getWidth(), th);
		g.setColor(Color.DARK_GRAY);
		String title = adapter.getLocalString("ISEditor_Title_Connect");
		if (title != null) {
			// The baseline is offset by half the ascent from the bar's middle: with a bar height
			// of 24 and an ascent of 12, it is 12+6-1=17.
			g.drawString(title, group.getModel().getSpace() * 2, th / 2 + g.getFontMetrics().getAscent() / 2 - 1);
		}
		g.setColor(Color.LIGHT_GRAY);
		// One pixel less in each size keeps the right and bottom edges inside the component.
		g.drawRect(0, 0, c.getWidth() - 1, c.getHeight() - 1);
	}
}
