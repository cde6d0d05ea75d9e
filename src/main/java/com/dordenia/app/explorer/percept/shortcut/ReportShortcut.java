/*
 * Builds the desktop shortcut for the summaries and reports category. The constructor fills a
 * ShortcutEle with a tag, offsets, a localized tip, a label and three state images. It sets the
 * element on a new ODesktopShortcut model with tips enabled and registers an
 * ExplorerShortCutSupportController constructed with that widget. The widget and the
 * DESKTOP.SUPPORTSHORTCUT rectangle are then passed to setCompParams, followed by addComponents.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerShortCutSupportController;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Rectangle;

/**
 * 总结汇报
 */
public class ReportShortcut extends OAppShortCutBasePane {

	public ReportShortcut() {
		ODesktopShortcut percNodeShortcut = new ODesktopShortcut();

		ShortcutEle element = new ShortcutEle();
		// The tag is 信息类别- plus the label text set below.
		element.setObj("信息类别-总结汇报");
		element.setX(-20);
		element.setY(35);
		element.setTip(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutTip_Report"));
		element.setText("总结汇报");
		// Stem for the paths, for example Report.png and Report_click.png.
		String imgname = "Report";
		element.setNormalImage(uIAdapterUtil.getLocalImage(
				"explorer/shortcut/PercNodeShortcut/" + imgname + ".png"));
		element.setHoverImage(uIAdapterUtil.getLocalImage(
				"explorer/shortcut/PercNodeShortcut/" + imgname + "_hover.png"));
		element.setClickImage(uIAdapterUtil.getLocalImage(
				"explorer/shortcut/PercNodeShortcut/" + imgname + "_click.png"));

		percNodeShortcut.getModel().setAlphSpace(0);
		percNodeShortcut.getModel().setHaveTip(true);
		percNodeShortcut.getModel().setElement(element);
		percNodeShortcut
				.addShortListener(new ExplorerShortCutSupportController(
						percNodeShortcut));
		Rectangle rectTimeflowApp = uIAdapterUtil.getGlobalBlockParams(
				"DESKTOP.SUPPORTSHORTCUT");

		setCompParams(percNodeShortcut, rectTimeflowApp);

		addComponents();
	}

}
