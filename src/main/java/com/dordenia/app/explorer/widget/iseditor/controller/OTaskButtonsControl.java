/*
 * Dispatches toolbar actions for the library file-selection window: the view switch button is
 * recognised by its source, and the other buttons by their action command. A click on the search
 * field runs the same search as the search button.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.ImExProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseEvent;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 信息库选择窗口工具条的控制：后退、前进、上一级、查找，以及视图切换按钮
 * （点按钮依次换视图 大图标→列表→详细信息；点箭头弹出视图菜单）
 */
public class OTaskButtonsControl implements ActionListener, SearchFieldMouseListener {

	private final OPipsSelectFilesWindow window;

	public OTaskButtonsControl(OPipsSelectFilesWindow window) {
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (e.getSource() == window.getViewSw()) {
			ODropDownButton btn = window.getViewSw();
			// The arrow part of the drop-down button opens the view menu just below the button
			// instead of cycling.
			if ("arrow".equals(command)) {
				window.getTablePane().getViewTypePopupMenu().show(btn, 0, btn.getHeight());
			} else {
				int type = window.getTablePane().getCurrentViewType();
				// Cycles 12 to 11 to 0 to 12; any other current value jumps to 12, so 11 gives 0.
				window.getTablePane().changeView(type == 12 ? 11 : type == 11 ? 0 : 12);
			}
		} else if ("back".equals(command)) {
			window.doBack();
		} else if ("forward".equals(command)) {
			window.doForward();
		} else if ("higher".equals(command)) {
			PerPath cur = window.getPerPath();
			// A path without a dash has no parent level here, so nothing changes.
			if (cur == null || cur.getPath() == null || !cur.getPath().contains("-")) {
				return;
			}
			PerPath parent = ImExProcessor.getInstance().getParentPath(cur);
			// The parent is pushed into the window's path state, path text, selector and tree, and
			// then the OK button state is checked again.
			window.setPerPath(parent);
			window.setPath(parent.getPath());
			window.changePerPath(parent);
			window.changeSelector(parent.getPath());
			window.setTreePath(parent.getPath());
			window.btnOKIsEnable();
		} else if ("search".equals(command)) {
			window.search(window.getQueryCondition());
		}
	}

	@Override
	public void mouseClickSearch(SearchFieldMouseEvent e) {
		window.search(window.getQueryCondition());
	}
}
