/*
 * Keeps the file-picker window in step with the user's choices. Tree clicks and list clicks arrive
 * through the listener methods. They read the selection from the window's list pane, then update
 * the OK button, the file-name field, the multi-select checkbox and the window's selected-file
 * list. setFrame also swaps the cached pane. updateName must run before the name field is written,
 * because it leaves its result in a field.
 */
package com.dordenia.framework.widget.basic.controller;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.event.FileTreePaneEvent;
import com.dordenia.framework.widget.basic.event.FileTreePaneListener;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.fileList.OFileListPane;
import com.dordenia.framework.widget.basic.fileList.event.FileListPaneModelEvent;
import com.dordenia.framework.widget.basic.fileList.event.FileListPaneModelListener;

import java.awt.Image;
import java.util.List;

public class LocalFileController implements IsListViewListener,
		FileTreePaneListener, FileListPaneModelListener {

	private OLocalSelectFilesWindow frame;
	private OFileListPane table;
	/**
	 * Comma-joined selection names built by updateName and read by isListViewClicked.
	 */
	private String name;

	public LocalFileController(OLocalSelectFilesWindow frame) {
		this.frame = frame;
		table = frame.getTablePane();
	}

	public OLocalSelectFilesWindow getFrame() {
		return frame;
	}

	public void setFrame(OLocalSelectFilesWindow frame) {
		this.frame = frame;
		this.table = frame.getTablePane();
	}

	/**
	 * 更新选中的文件
	 */
	public void updateSelectedFiles() {
		List<FileItem> files = table.getSelectedFiles();
		// The window's list is rebuilt from scratch, and a null entry stops the copy, so only the
		// items before it are kept.
		frame.getSelectedFiles().clear();
		for (FileItem file : files) {
			if (file == null) {
				return;
			}
			frame.getSelectedFiles().add(file);
		}
	}

	public void updateName() {
		String filetitle = null;
		List<FileItem> files = table.getSelectedFiles();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < files.size(); i++) {
			FileItem file = files.get(i);
			if (file == null) {
				return;
			}
			filetitle = file.getName();
			// Only items of the kind the window returns are named: files when isReturnIsFile is
			// true, folders otherwise.
			if (frame.isReturnIsFile()) {
				if (files.get(i).isIsFile()) {
					builder.append(filetitle);
					if (i < files.size() - 1) {
						builder.append(" , ");
					}
				}
			} else {
				if (!files.get(i).isIsFile()) {
					builder.append(filetitle);
					if (i < files.size() - 1) {
						builder.append(" , ");
					}
				}
			}
		}
		name = builder.toString();
	}

	/**
	 * 更新按钮状态
	 */
	public void updateBtnOKEnable() {
		List<FileItem> files = table.getSelectedFiles();
		// In file mode the button ends enabled only if every item up to the first null is a file;
		// the first folder disables it and ends the loop. In folder mode only the first item
		// counts, and the button follows isRoot. An empty selection leaves the button as it was.
		for (int i = 0; i < files.size(); i++) {
			FileItem file = files.get(i);
			if (file == null) {
				return;
			}
			if (frame.isReturnIsFile()) {
				if (!file.isIsFile()) {
					frame.getBtnOK().setEnabled(false);
					break;
				} else {
					frame.getBtnOK().setEnabled(true);
				}
			} else {
				if (frame.isRoot()) {
					frame.getBtnOK().setEnabled(false);
				} else {
					frame.getBtnOK().setEnabled(true);
				}
				break;
			}
		}
	}

	// ==============树事件处理=========================
	@Override
	public void treeChange(FileTreePaneEvent e) {
		FileItem item = e.getItem();
		frame.changeFilePath(item.getPath(), item);
		// Unless the window is in typed-name mode, moving to a tree node clears the name field.
		if (!frame.isIsInputFileName()) {
			frame.getFileTextField().setText(null);
		}
	}

	// =========表格视图事件处理======================
	/**
	 * 选中视图发生变化
	 */
	@Override
	public void isListViewClicked(IsListViewEvent event) {
		List<FileItem> files = table.getSelectedFiles();
		// An empty or missing selection updates nothing, so the previous button and field state
		// remain.
		if (files == null || files.isEmpty()) {
			return;
		}
		updateBtnOKEnable();
		updateName();
		updateSelectedFiles();
		if (!frame.isIsInputFileName()) {
			frame.getFileTextField().setText(name);
			frame.getFileTextField().repaint();
			// The checkbox is usable only with more than one item; a single selection also
			// unchecks it.
			if (files.size() > 1) {
				frame.getCheckBox().setEnabled(true);
			} else {
				frame.getCheckBox().setSelected(false);
				frame.getCheckBox().setEnabled(false);
			}
		}
		if (event.getEventID() == 3) {
			if (files.size() == 1) {
				if (!files.get(0).isIsFile()) {
					FileItem file = files.get(0);
					String path = file.getPath();
					// An entry whose path equals the computer name becomes a drive path from the
					// text between its parentheses, e.g. "Disk (D:)" gives "D:\".
					if (path.equals(frame.getComputerName())) {
						String driverName = file.getName();
						if (driverName.contains("(") && driverName.contains(")")) {
							path = driverName.substring(
									driverName.indexOf("(") + 1,
									driverName.indexOf(")")) + "\\";
						}
					}
					frame.changeFilePath(path, file);
				}
			}
		}

	}

	@Override
	public void fileListPaneChanged(FileListPaneModelEvent event) {
		Image icon = null;
		// Event ID 3 makes the view button show the image paired with the pane's current view
		// type; other types leave the icon unchanged.
		if (event.getEventID() == 3) {
			int type = table.getCurrentViewType();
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
				frame.getViewButton().setButtonIcon(icon);
				frame.getViewButton().setButtonIconDisabled(icon);
				frame.getViewButton().repaint();
			}
		}
	}

}
