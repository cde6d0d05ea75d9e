/*
 * Handles the file-picker window's toolbar actions and starts searches. actionPerformed routes
 * toolbar buttons by action command to navigation on the window, cycles the list pane's view type,
 * or opens a drop-down menu. mouseClickSearch locks the query field and the views and clears the
 * old results. It then runs the window's data loader on a background thread registered with that
 * loader, and the thread unlocks the query field when it ends.
 */
package com.dordenia.framework.widget.basic.controller;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseEvent;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseListener;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.listView.TableView;
import com.dordenia.framework.widget.basic.plaf.OComboBoxSearchUI;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.filechooser.FileSystemView;

public class LocalWindowButtonControl implements ActionListener,
		SearchFieldMouseListener {

	private OLocalSelectFilesWindow frame;

	public LocalWindowButtonControl(OLocalSelectFilesWindow frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String desPath = "";
		if (e.getSource() instanceof OToolBarButton) {
			OToolBarButton btn = (OToolBarButton) e.getSource();
			// Toolbar buttons are told apart only by their action command; a command other than
			// the four listed does nothing.
			if (btn.getActionCommand().equals("back")) {
				frame.doBack();

			} else if (btn.getActionCommand().equals("forward")) {
				frame.doForward();
			} else if (btn.getActionCommand().equals("higher")) {
				frame.doHigher();
			} else if (btn.getActionCommand().equals("home")) {
				// Home uses the home directory reported by the platform FileSystemView, wrapped in
				// a FileItem whose source is System.
				desPath = FileSystemView.getFileSystemView().getHomeDirectory()
						.getAbsolutePath();
				FileItem item = new FileItem();
				item.setPath(desPath);
				item.setSource(DataSource.System);
				frame.changeFilePath(desPath, item);
			}
		} else if (e.getActionCommand().equals("VIEW_SWITCH")) {
			int viewType = frame.getTablePane().getCurrentViewType();
			Image icon = null;
			// The view type cycles 12, 11, 0 and back to 12, and the icon shows the type just set;
			// any other type changes neither the view nor the icon.
			if (viewType == 12) {
				frame.getTablePane().getModel().setCurrentViewType(11);
				icon = UIAdapterUtil.getInstance().getGlobalImage(
						"/basic/widget/smallicon.png");
			} else if (viewType == 11) {
				frame.getTablePane().getModel().setCurrentViewType(0);
				icon = UIAdapterUtil.getInstance().getGlobalImage(
						"/basic/widget/listicon.png");
			} else if (viewType == 0) {
				frame.getTablePane().getModel().setCurrentViewType(12);
				icon = UIAdapterUtil.getInstance().getGlobalImage(
						"/basic/widget/bigicon.png");
			}
			if (icon != null) {
				frame.getViewButton().setButtonIcon(icon);
				frame.getViewButton().setButtonIconDisabled(icon);
				frame.getViewButton().repaint();
			}
		} else if (e.getActionCommand().equals("arrow")) {
			// The source must be a drop-down button. The menu opens just under its left edge, at
			// (0, height), and the button's own action command picks the view menu or the sort
			// menu.
			JComponent com1 = (JComponent) e.getSource();
			Point p = new Point(0, com1.getHeight());
			ODropDownButton bu = (ODropDownButton) e.getSource();
			if (bu.getActionCommand().equals("VIEW_SWITCH")) {
				frame.getTablePane().getViewTypePopupMenu().show(bu, p.x, p.y);
			} else {
				frame.getTablePane().getSortPopupMenu().show(bu, p.x, p.y);
			}
		}
	}

	@Override
	public void mouseClickSearch(SearchFieldMouseEvent e) {
		final List<String> keys = frame.getQueryCondition();
		// A click with no search keys, or while the previous search thread is alive, returns at
		// once, so only one search runs at a time.
		if (keys.isEmpty()) {
			return;
		}
		if (frame.getDataLoader().getSearchThread() != null
				&& frame.getDataLoader().getSearchThread().isAlive()) {
			return;
		}
		frame.getQueryField().setEditable(false);
		frame.getQueryField().getModel().setEnable(false);
		// While searching, table views get 70-pixel rows and every table view and icon view is
		// disabled.
		for (int i = 0; i < frame.getTablePane().getViewList().size(); i++) {
			IListView view = (IListView) frame.getTablePane().getViewList().get(i);
			if (view instanceof TableView) {
				TableView tableView = (TableView) view;
				tableView.getTable().setRowHeight(70);
				tableView.getTable().setEnabled(false);
			} else if (view instanceof IconView) {
				IconView iconView = (IconView) view;
				iconView.getTable().setEnabled(false);
			}
		}
		Thread thread = new Thread() {

			@Override
			public void run() {

				try {
					// A failed load is reported to the window and logged. The cursor and the query
					// field are restored after the try whether or not it succeeded.
					frame.getDataLoader().loadPage(keys, null);
				} catch (Exception e) {
					frame.getPhoneFileFailed();
					OriLog.getLogger(LocalWindowButtonControl.class).info(
							"SearchThread Exception");
					OriLog.getLogger(LocalWindowButtonControl.class).error(
							OriLog.logStack(e));
				}
				frame.getTablePane().setCursor(Cursor.getPredefinedCursor(0));
				frame.getQueryField().setEditable(true);
				frame.getQueryField().getModel().setEnable(true);
			}
		};
		thread.setName("LocalWindow searchThread");
		frame.getViewButton().setEnabled(false);
		frame.getPathCombox().setUI(
				(OComboBoxSearchUI) OComboBoxSearchUI.createUI(frame
						.getPathCombox()));
		frame.getPathCombox().setOpaque(false);
		frame.getPathCombox().revalidate();
		frame.getPathCombox().repaint();
		frame.getSelectedFiles().clear();
		frame.getFileTextField().setText("");
		// The stop flag is reset and the thread registered before it starts, so the alive check
		// above sees it on the next click. The old results are cleared and the last view type
		// restored before loading begins.
		frame.getDataLoader().setStopSearch(false);
		frame.getDataLoader().setSearchThread(thread);
		frame.getTablePane().setCursor(Cursor.getPredefinedCursor(3));
		frame.cleanTableData(true);
		frame.getTablePane().changeView(frame.getLastViewType());
		thread.start();
	}
}
