/*
 * Builds the desktop shortcut for new information snippets: a ShortcutEle with text, tip and three
 * state images is placed in an ODesktopShortcut, and one NewIsShortCutControl is registered both
 * as the shortcut's click listener and as this pane's shortcut listener. The pane's bounds come
 * from the global block parameters for the desktop support shortcut.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.NewIsShortCutControl;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * 新建信息片：点击弹出菜单，可新建信息片或打开最近新建的信息片
 */
public class NewIsShortcut extends OAppShortCutBasePane {

	private static final long serialVersionUID = 1L;

	private ODesktopShortcut shortcut;

	public NewIsShortcut() {
		shortcut = new ODesktopShortcut();

		ShortcutEle element = new ShortcutEle();
		element.setObj("NewIs");
		element.setX(-20);
		element.setY(35);
		element.setTip(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutTip_NewIs"));
		element.setText(UIAdapterUtil.getInstance().getLocalString("Pips_NewIs_Shortcut"));
		// The three image paths differ only by suffix: NewIs.png, NewIs_hover.png and
		// NewIs_click.png in the same folder.
		String imgname = "NewIs";
		element.setNormalImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/" + imgname + ".png"));
		element.setHoverImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/" + imgname + "_hover.png"));
		element.setClickImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/" + imgname + "_click.png"));

		shortcut.getModel().setAlphSpace(0);
		shortcut.getModel().setHaveTip(true);
		shortcut.getModel().setElement(element);

		// desktopStartNotice is overridden only to touch the explorer cache singleton, so it gets
		// created once the desktop has started.
		NewIsShortCutControl control = new NewIsShortCutControl(this) {
			@Override
			public void desktopStartNotice() {
				// 菜单列出的最近新建的信息片来自资源管理器的缓存；登录后才有时间段信息库，所以在桌面启动后载入
				ExplorerCache.getInstance();
			}
		};
		// The same control instance goes on both, so clicks and desktop notices reach one object.
		shortcut.addShortListener(control);
		addShortCutListener(control);

		Rectangle rect = uIAdapterUtil.getGlobalBlockParams("DESKTOP.SUPPORTSHORTCUT");
		setCompParams(shortcut, rect);
		addComponents();
	}

	public JComponent getShortcut() {
		return shortcut;
	}
}
