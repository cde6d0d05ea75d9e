/*
 * Renders every header cell with one reused opaque label. Each render call sets the text, colors
 * and padding, and records whether the column is the first one. paintComponent then draws a short
 * left-edge separator on each later column when paintSingleLine is on. The setters take effect on
 * the next render.
 */
package com.dordenia.framework.widget.basic.listView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 详细信息视图的表头：底色、文字色，各列之间的分隔线
 */
public class DetailTablelHeaderRenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	private Color bgColor = new Color(85, 85, 85);
	private Color firstLineColor = Color.GRAY;
	private Color textColor = Color.WHITE;
	private boolean paintSingleLine;
	private int space = 12;
	private int textSpace = 16;
	private boolean first;

	public DetailTablelHeaderRenderer() {
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		setText(value == null ? "" : value.toString());
		setFont(table.getFont());
		setBackground(bgColor);
		setForeground(textColor);
		// The first column gets textSpace (16 by default) as its left padding, and all other
		// columns get space (12).
		setBorder(BorderFactory.createEmptyBorder(0, column == 0 ? textSpace : space, 0, space));
		// This has to be set on every call, because the same label paints every header cell.
		first = column == 0;
		return this;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (paintSingleLine && !first) {
			g.setColor(firstLineColor);
			// The line spans the middle half of the height: a 32 px header draws it from y=8 to
			// y=24.
			g.drawLine(0, getHeight() / 4, 0, getHeight() * 3 / 4);
		}
	}

	public void setBgColor(Color bgColor) {
		this.bgColor = bgColor;
	}

	public void setFirstLineColor(Color firstLineColor) {
		this.firstLineColor = firstLineColor;
	}

	public void setTextColor(Color textColor) {
		this.textColor = textColor;
	}

	public void setPaintSingleLine(boolean paintSingleLine) {
		this.paintSingleLine = paintSingleLine;
	}

	public void setSpace(int space) {
		this.space = space;
	}

	public void setTextSpace(int textSpace) {
		this.textSpace = textSpace;
	}
}
