/*
 * Lays a flat list of entries into a grid JTable whose column count follows the viewport width
 * divided by the cell width. Each cell maps to list index row*columns+col. Resizing the scroll
 * pane calls relayout, which rebuilds the table structure only when the column count changes and
 * then applies the stored renderer again. Cell values are the entries' business data. Selection is
 * cell-based and is mapped back to entries with the same index formula.
 */
package com.dordenia.framework.widget.basic.listView;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * 图标视图：数据按行排成格子，每格宽cellWidth、高cellHeight，列数随宽度变化
 */
public class IconView implements IListView {

	private List<BasicViewData> datas = new ArrayList<BasicViewData>();
	private int cellWidth;
	/**
	 * Starts at 1 so the row-count division works before the first resize.
	 */
	private int columns = 1;
	private JTable table;
	private JScrollPane scrollPane;
	private GridModel gridModel = new GridModel();
	private boolean multiChoose = true;

	public IconView(int cellWidth, int cellHeight) {
		this.cellWidth = cellWidth;
		table = new JTable(gridModel);
		table.setTableHeader(null);
		table.setShowGrid(false);
		table.setRowHeight(cellHeight);
		table.setCellSelectionEnabled(true);
		table.setFillsViewportHeight(true);
		scrollPane = new JScrollPane(table);
		scrollPane.setBorder(null);
		scrollPane.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				relayout();
			}
		});
	}

	private void relayout() {
		// For example, a 500 px viewport with 120 px cells gives 4 columns. The result is at least
		// 1 even when the viewport is narrower than one cell or still 0 wide.
		int n = Math.max(1, scrollPane.getViewport().getWidth() / IconView.this.cellWidth);
		if (n != columns) {
			columns = n;
			// The column structure is rebuilt, and the renderer is then set again.
			gridModel.fireTableStructureChanged();
			applyRenderer();
		}
	}

	private TableCellRenderer renderer;

	public void setCellRenderer(TableCellRenderer renderer) {
		this.renderer = renderer;
		applyRenderer();
	}

	private void applyRenderer() {
		if (renderer != null) {
			table.setDefaultRenderer(Object.class, renderer);
		}
	}

	public JTable getTable() {
		return table;
	}

	public JComponent getComponent() {
		return scrollPane;
	}

	public void setDatas(List<BasicViewData> datas) {
		// The list is copied, so later changes to the caller's list do not reach the grid until
		// the next setDatas.
		this.datas = new ArrayList<BasicViewData>(datas);
		gridModel.fireTableDataChanged();
	}

	public List<BasicViewData> getSelectedDatas() {
		List<BasicViewData> list = new ArrayList<BasicViewData>();
		// Goes through every selected row crossed with every selected column and keeps only cells
		// that are really selected. With (0,0) and (1,2) selected, rows {0,1} × columns {0,2} give
		// four candidates, of which two pass. Empty padding cells are skipped, and the result is
		// in row-major order.
		for (int row : table.getSelectedRows()) {
			for (int col : table.getSelectedColumns()) {
				BasicViewData d = getDataAt(row, col);
				if (d != null && table.isCellSelected(row, col)) {
					list.add(d);
				}
			}
		}
		return list;
	}

	public BasicViewData getDataAt(int row, int col) {
		// With 4 columns, row 2 col 1 gives index 9. Indexes past the list size, such as padding
		// cells in the last row, give null.
		int i = row * columns + col;
		return i < datas.size() ? datas.get(i) : null;
	}

	public void setMultiChoose(boolean multiChoose) {
		this.multiChoose = multiChoose;
		table.setSelectionMode(multiChoose ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}

	private class GridModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			// This is ceiling division: 10 entries in 4 columns give 3 rows.
			return (datas.size() + columns - 1) / columns;
		}

		public int getColumnCount() {
			return columns;
		}

		public Object getValueAt(int row, int col) {
			BasicViewData d = getDataAt(row, col);
			return d == null ? null : d.getBusinessData();
		}
	}
}
