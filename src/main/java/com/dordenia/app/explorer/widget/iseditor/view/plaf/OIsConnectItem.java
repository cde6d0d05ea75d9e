/*
 * One renderer instance paints every relation row. getTableCellRendererComponent stores the row's
 * data, its selection state and the cell-relative box of the delete mark, and paintComponent draws
 * from that stored state. The row set through setActiveRow is highlighted and is the only row that
 * shows the delete cross.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.model.RelationShowData;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 关联信息的一行：类型图标、标题、关系与创建时间，右侧为取消关联的图标
 */
public class OIsConnectItem extends JComponent implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	private static final int DEL_SIZE = 12;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private RelationShowData data;
	private boolean select;
	/**
	 * -1 means no row is active.
	 */
	private int activeRow = -1;
	private int row;
	private int heightItem;
	private Rectangle rectDelRelation = new Rectangle();

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		// A value that is not a RelationShowData leaves data null, and such a cell paints nothing.
		this.data = value instanceof RelationShowData ? (RelationShowData) value : null;
		this.select = isSelected;
		this.row = row;
		heightItem = table.getRowHeight();
		int w = table.getColumnModel().getColumn(column).getWidth();
		// The box sits 6 pixels from the right edge, centred vertically: a 200-wide column with
		// 40-pixel rows gives (182, 14, 12, 12), in cell coordinates.
		rectDelRelation.setBounds(w - DEL_SIZE - 6, (heightItem - DEL_SIZE) / 2, DEL_SIZE, DEL_SIZE);
		return this;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (data == null) {
			return;
		}
		if (select || row == activeRow) {
			g.setColor(new Color(0xCF, 0xE0, 0xF5));
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		int x = 4;
		// The icon is looked up by the row's data format; with no icon, the text starts at x=4.
		Image icon = OISEditorTool.createFileTypeSnapshot(OISEditorTool.FILE_IMAGE_SMALL, OISEditorTool.getFileTypeByName(data.getDformat()));
		if (icon != null) {
			g.drawImage(icon, x, (getHeight() - icon.getHeight(null)) / 2, null);
			x += icon.getWidth(null) + 4;
		}
		int lh = g.getFontMetrics().getHeight();
		g.setColor(Color.BLACK);
		String title = data.getLocaltitle() == null ? "" : data.getLocaltitle();
		if (data.getVersion() != null && !data.getVersion().isEmpty()) {
			title += " (" + data.getVersion() + ")";
		}
		// The title sits just above the vertical middle, and the relation line sits one font
		// height below it.
		g.drawString(title, x, getHeight() / 2 - 2);
		g.setColor(Color.GRAY);
		StringBuilder sub = new StringBuilder();
		if (data.getRelationShip() != null) {
			sub.append(data.getRelationShip()).append("  ");
		}
		if (data.getCreatedTime() != null) {
			sub.append(OISEditorTool.format(data.getCreatedTime()));
		}
		g.drawString(sub.toString(), x, getHeight() / 2 + lh - 4);
		if (row == activeRow) {
			g.setColor(Color.GRAY);
			Rectangle r = rectDelRelation;
			// Two diagonals across the box draw the cross.
			g.drawLine(r.x, r.y, r.x + r.width, r.y + r.height);
			g.drawLine(r.x + r.width, r.y, r.x, r.y + r.height);
		}
	}

	public int getHeightItem() {
		return heightItem;
	}

	public Rectangle getRectDelRelation() {
		return rectDelRelation;
	}

	public boolean isSelect() {
		return select;
	}

	public void setActiveRow(int activeRow) {
		this.activeRow = activeRow;
	}

	public UIAdapterUtil getAdapter() {
		return adapter;
	}
}
