/*
 * Base cell renderer for the file views. Each call resets the label, then fills icon, text and
 * tooltip from a FileItem, or shows plain text for any other value. Subclasses set only alignment
 * in their constructors, and text can be overridden to change what a file cell says.
 */
package com.dordenia.framework.widget.basic.fileList.plaf;

import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.data.FileItemUtil;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 文件项渲染器的共同部分：选中/移过的底色、搜索时显示所在路径、空格子的提示文字
 */
public abstract class FileSimpleRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private Color selectBackground = new Color(200, 225, 245);
	private Color hoverBackground = new Color(200, 225, 245);
	private boolean searchState;
	private List<String> keys = new ArrayList<String>();
	private String showMsg = "";

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Passes empty text and false for both selected and focus, so the default renderer applies
		// no selection colours or focus border; the background is chosen on the next line.
		super.getTableCellRendererComponent(table, "", false, false, row, column);
		// Only non-null selected cells get the selection colour; a selected empty cell keeps the
		// table background.
		setBackground(isSelected && value != null ? selectBackground : table.getBackground());
		// One renderer instance is reused for every cell, so the icon is cleared first to keep a
		// file's icon from leaking into the next non-file cell.
		setIcon(null);
		if (value instanceof FileItem) {
			FileItem item = (FileItem) value;
			setIcon(FileItemUtil.getFileSmallIcon(item));
			setText(text(item));
			// The tooltip shows the full path even when the cell shows only the name.
			setToolTipText(item.getPath());
		} else {
			// A null cell shows showMsg, which is empty by default; any other object shows its
			// toString.
			setText(value == null ? showMsg : value.toString());
			setToolTipText(null);
		}
		return this;
	}

	/**
	 * 格子里的文字：名称；搜索结果另起一行显示所在路径
	 */
	protected String text(FileItem item) {
		// In search state the cell becomes HTML with the name on one line and the grey path below,
		// both escaped first.
		if (searchState) {
			return "<html>" + escape(item.getName()) + "<br><font color=gray>" + escape(item.getPath()) + "</font></html>";
		}
		return item.getName();
	}

	private static String escape(String s) {
		// Escapes & before < so the &lt; it inserts is not escaped again; for example, "a<b&c"
		// becomes "a&lt;b&amp;c". Null becomes the empty string.
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;");
	}

	public Color getSelectBackground() {
		return selectBackground;
	}

	public void setSelectBackground(Color selectBackground) {
		this.selectBackground = selectBackground;
	}

	public Color getHoverBackground() {
		return hoverBackground;
	}

	public void setHoverBackground(Color hoverBackground) {
		this.hoverBackground = hoverBackground;
	}

	public boolean isSearchState() {
		return searchState;
	}

	public void setSearchState(boolean searchState) {
		this.searchState = searchState;
	}

	public List<String> getKeys() {
		return keys;
	}

	public void setKeys(List<String> keys) {
		this.keys = keys;
	}

	public String getShowMsg() {
		return showMsg;
	}

	public void setShowMsg(String showMsg) {
		this.showMsg = showMsg;
	}
}
