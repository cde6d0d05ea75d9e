/*
 * A taskbar button with a fixed one-character label. On a click other than a right click, it
 * builds a popup of the input languages reported by ONativeFunctions and marks the current one.
 * Choosing an entry activates that language through the same ONativeFunctions instance. Any error
 * from the native calls is logged, and an empty menu gets a disabled placeholder item. The popup
 * opens above the button.
 */
package com.dordenia.framework.desktop.taskbar.widget.view;

import com.dordenia.framework.common.nativekit.ONativeFunctions;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;

/**
 * 任务栏上的输入法切换按钮：点击列出系统的输入语言，选中的被激活
 */
public class OInputMethodSwitcher extends OTaskbarButton {

	private static final long serialVersionUID = 1L;

	protected static Logger log = OriLog.getLogger(OInputMethodSwitcher.class);

	public OInputMethodSwitcher() {
		setText("中");
		getModel().setTxtFont(UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT"));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// isMetaDown is true for the right mouse button, so right clicks do nothing.
				if (e.isMetaDown()) {
					return;
				}
				showInputLanguages();
			}
		});
	}

	private void showInputLanguages() {
		JPopupMenu menu = new JPopupMenu();
		try {
			final ONativeFunctions nativefuncs = new ONativeFunctions();
			String[] languages = nativefuncs.loadInputLanguage();
			String current = nativefuncs.getCurrentInputLanguage();
			if (languages != null) {
				for (final String language : languages) {
					JMenuItem item = new JMenuItem(language.equals(current) ? "√ " + language : language);
					item.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							nativefuncs.activeInputLanguage(language);
						}
					});
					menu.add(item);
				}
			}
		} catch (Throwable ex) {
			log.error(OriLog.logStack(ex));
		}
		if (menu.getComponentCount() == 0) {
			JMenuItem none = new JMenuItem("没有可切换的输入法");
			none.setEnabled(false);
			menu.add(none);
		}
		// Using the negative preferred height as y puts the menu's bottom edge at the button's top
		// edge.
		menu.show(this, 0, -menu.getPreferredSize().height);
	}
}
