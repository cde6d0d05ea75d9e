/*
 * Handles tree selection changes in the file-selection window. A path at level 4 or deeper, as
 * measured by PercNodeHelper.getPathLevel, moves the selector and the table listing. It also sets
 * the window's stored path and per-path, clears the chosen name and asks the window to set the OK
 * button. A shallower path only clears the file text field in file mode, or disables OK in
 * return-node mode.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsTreePaneEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsTreePaneListener;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathSelector;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.islist.OIsListPane;

public class OTreeSelectionControl implements OPipsTreePaneListener {
	private OPathSelector selector;

	private OIsListPane tablePane;

	private OPipsSelectFilesWindow window;

	public OTreeSelectionControl(OPipsSelectFilesWindow window) {
		this.window = window;
		selector = window.getPathSelector();
		tablePane = window.getTablePane();
	}

	@Override
	public void treeChange(OPipsTreePaneEvent e) {
		int level = PercNodeHelper.getPathLevel(e.getPerPath().getPath());
		if (level >= 4) {
			changeSelector(e.getPerPath().getPath());
			changeTablePane(e.getPerPath());
			window.setPath(e.getPerPath().getPath());
			window.setPerPath(e.getPerPath());
			// Path fields are set before btnOKIsEnable is called, so the window already points at
			// the new node when the button state is set.
			window.setPipsName(null);
			window.btnOKIsEnable();
			if (!window.isReturnIsNode()) {
				window.getFileTextField().setText("");
				window.getFileTextField().repaint();
			}
		} else {
			if (!window.isReturnIsNode()) {
				window.getFileTextField().setText("");
				window.getFileTextField().repaint();
			} else {
				window.getBtnOK().setEnabled(false);
			}
		}
	}

	/**
	 * 改变路径选择器触发
	 * 
	 * @param path
	 */
	public void changeSelector(String path) {

		window.changeSelector(path);

	}

	/**
	 * Switches the window's listing to the given per-path, then repaints the table pane so it
	 * shows the new entries.
	 */
	public void changeTablePane(PerPath perPath) {
		window.changePerPath(perPath);
		tablePane.repaint();
	}

	public OPathSelector getSelector() {
		return selector;
	}

	public void setSelector(OPathSelector selector) {
		this.selector = selector;
	}

}
