/*
 * Builds the desktop shortcut for the planning and design category. The constructor loads the
 * normal, hover and click images into locals, then sets them on a ShortcutEle together with a tag,
 * offsets, a localized tip and a label. It installs the element in a new ODesktopShortcut model
 * with tips enabled and attaches a controller bound to that widget. The widget and the
 * DESKTOP.SUPPORTSHORTCUT rectangle then go to setCompParams before addComponents.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerShortCutSupportController;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;
import java.awt.Rectangle;

/**
 * 规划设计
 */
public class PlanAndDesignShortcut extends OAppShortCutBasePane {

	public PlanAndDesignShortcut() {
		ODesktopShortcut percNodeShortcut = new ODesktopShortcut();

		ShortcutEle element = new ShortcutEle();
		element.setObj("信息类别-规划设计");
		element.setX(-20);
		element.setY(35);
		element.setTip(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutTip_PlanAndDesign"));
		element.setText("规划设计");
		// Stem for all three images, for example
		// explorer/shortcut/PercNodeShortcut/PlanAndDesign_hover.png.
		String imgname = "PlanAndDesign";
		Image normalImage = uIAdapterUtil.getLocalImage(
				"explorer/shortcut/PercNodeShortcut/" + imgname + ".png");
		Image hoverImage = uIAdapterUtil.getLocalImage(
				"explorer/shortcut/PercNodeShortcut/" + imgname + "_hover.png");
		Image clickImage = uIAdapterUtil.getLocalImage(
				"explorer/shortcut/PercNodeShortcut/" + imgname + "_click.png");
		element.setNormalImage(normalImage);
		element.setHoverImage(hoverImage);
		element.setClickImage(clickImage);
		// Unlike its sibling shortcuts, this element also gets an explicit 115 by 115 rectangle at
		// 0,0.
		element.setRect(new Rectangle(0, 0, 115, 115));

		percNodeShortcut.getModel().setAlphSpace(0);
		percNodeShortcut.getModel().setHaveTip(true);
		percNodeShortcut.getModel().setElement(element);
		percNodeShortcut.addShortListener(new ExplorerShortCutSupportController(
				percNodeShortcut));
		Rectangle rectTimeflowApp = uIAdapterUtil.getGlobalBlockParams(
				"DESKTOP.SUPPORTSHORTCUT");

		setCompParams(percNodeShortcut, rectTimeflowApp);

		addComponents();
	}

}
