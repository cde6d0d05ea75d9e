/*
 * Reacts to clicks in the file-selection window's list pane and to changes of its view type. A
 * click reads the selected IsView rows, and the first row's "dformat" plus the window's
 * return-node mode decide whether the OK button is enabled. On event ID 0 the selection's IDs go
 * into the window's ID list and the titles are joined into the name field for the file text field.
 * On event ID 3 with a per-node format, a child path is built and pushed into the window's path,
 * selector and per-path state. Pane changes with event ID 3 swap the view-switch button icon.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelEvent;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelListener;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.FileType;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;

import java.awt.Image;
import java.util.List;

public class OTableControl implements IsListViewListener, IsListPaneModelListener {

	private OIsListPane tablePane;

	private OPipsSelectFilesWindow window;

	/**
	 * Comma-joined titles from the last updateSelectedInfoSinippetIDs call; it stays null until
	 * that method first runs.
	 */
	private String name;

	public OTableControl(OPipsSelectFilesWindow window) {
		this.window = window;
		tablePane = window.getTablePane();
	}

	/**
	 * Replaces the window's ID list with the table's selected IDs and joins each row's
	 * "localtitle" with " , ". For titles A, B and C, name becomes "A , B , C"; an empty selection
	 * leaves the list empty and name as an empty string.
	 */
	public void updateSelectedInfoSinippetIDs(OIsListPane table) {
		List<IsView> lists = table.getSelectedIsViews();
		window.getInforIDs().clear();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < lists.size(); i++) {
			window.getInforIDs().add(lists.get(i).getId());
			builder.append(lists.get(i).get("localtitle"));
			if (i < lists.size() - 1) {
				builder.append(" , ");
			}
		}
		this.name = builder.toString();
	}

	@Override
	public void isListViewClicked(IsListViewEvent event) {
		List<IsView> items = tablePane.getSelectedIsViews();
		if (items == null || items.isEmpty()) {
			return;
		}
		window.getPath();
		// Only the first selected row's format decides the button state and the navigation for the
		// whole selection.
		String type = (String) items.get(0).get("dformat");

		FileType fileType = new FileType(type);
		if (event.getEventID() == 0) {
			if (!window.isReturnIsNode()) {
				if (fileType == null || fileType.getFileType() == null
						|| !fileType.isPerNode()) {
					window.getBtnOK().setEnabled(true);
					updateSelectedInfoSinippetIDs(tablePane);
				} else {
					window.getBtnOK().setEnabled(false);
				}
			} else {
				if (window.isLeaf()) {
					window.getBtnOK().setEnabled(true);
					updateSelectedInfoSinippetIDs(tablePane);
				} else {
					window.getBtnOK().setEnabled(false);
				}
			}
			// In file mode name is written even when OK was disabled above, so the field then
			// shows titles from the previous update.
			if (!window.isReturnIsNode())
				window.getFileTextField().setText(name);

		} else if (event.getEventID() == 3) {
			if (window.isReturnIsNode()) {
				window.getBtnOK().setEnabled(true);
			} else {
				if (items.size() > 0) {
					window.getBtnOK().setEnabled(true);
				} else {
					window.getBtnOK().setEnabled(false);
				}
			}
			window.setPipsName(null);
			if (fileType != null && fileType.getFileType() != null
					&& fileType.isPerNode()) {
				StringBuilder builder = new StringBuilder();
				String p = items.get(0).getId();
				// Keeps the part of the row ID after its last '-' and appends it to the window
				// path. For ID "a-b-7" and path "x-y" the new path is "x-y-7"; an ID without '-'
				// is kept whole, since lastIndexOf gives -1.
				p = p.substring(p.lastIndexOf("-") + 1, p.length());
				builder.append(window.getPath());
				builder.append("-");
				builder.append(p);

				// The same built path goes to the listing, the selector and both stored path
				// fields, so all of them point at the opened node.
				window.changePerPath(new PerPath(builder.toString(), ""));
				window.changeSelector(builder.toString());
				window.setPath(builder.toString());
				window.setPerPath(new PerPath(builder.toString(), ""));

				if (window.isLeaf()) {
					if (window.isReturnIsNode()) {
						window.getBtnOK().setEnabled(true);
					}
				}
			}
		}

	}

	@Override
	public void isListPaneChanged(IsListPaneModelEvent event) {
		// View types 0, 12 and 11 pick the list, big and small icon; any other type leaves the
		// button as it is.
		if (event.getEventID() == 3) {
			int type = tablePane.getCurrentViewType();
			Image icon = null;
			if (type == 0) {
				icon = UIAdapterUtil.getInstance().getGlobalImage(
						"/basic/widget/listicon.png");
			} else if (type == 12) {
				icon = UIAdapterUtil.getInstance().getGlobalImage(
						"/basic/widget/bigicon.png");
			} else if (type == 11) {
				icon = UIAdapterUtil.getInstance().getGlobalImage(
						"/basic/widget/smallicon.png");
			}
			if (icon != null) {
				window.getViewSw().setButtonIcon(icon);
				window.getViewSw().repaint();
			}
		}
	}
}
