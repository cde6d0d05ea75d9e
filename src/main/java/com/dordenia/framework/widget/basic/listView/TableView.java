/*
 * Shows one entry per row in a JTable whose columns are described by maps. "sname" gives the
 * header text, and "name" is the key passed to ValueGetter for every column except the first,
 * which shows the entry's business data directly. setDatas copies the list and refreshes the
 * table. Selection converts view rows to model rows before indexing the data. Renderers for the
 * first column and the header are set after construction.
 */
package com.dordenia.framework.widget.basic.listView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * 详细信息视图：每条数据一行，各列的值由ValueGetter按列名取得；第一列用给定的渲染器
 */
public class TableView implements IListView {

	/**
	 * 按列名(如localtitle)取一条数据的列值
	 */
	public interface ValueGetter {
		/**
		 * Called for column 1 onward with that column's "name" value.
		 */
		public Object getValue(BasicViewData data, String column);
	}

	private List<BasicViewData> datas = new ArrayList<BasicViewData>();
	private List<Map<String, String>> columns;
	private ValueGetter getter;
	private JTable table;
	private JScrollPane scrollPane;
	private ViewTableModel tableModel = new ViewTableModel();

	public TableView(List<Map<String, String>> columns, ValueGetter getter) {
		this.columns = columns;
		this.getter = getter;
		table = new JTable(tableModel);
		table.setShowGrid(false);
		table.setFillsViewportHeight(true);
		table.setRowHeight(50);
		// This keeps view column 0 the same as model column 0, which is the column
		// setFirstColumnRenderer addresses.
		table.getTableHeader().setReorderingAllowed(false);
		scrollPane = new JScrollPane(table);
		scrollPane.setBorder(null);
	}

	public JTable getTable() {
		return table;
	}

	public JComponent getComponent() {
		return scrollPane;
	}

	public void setFirstColumnRenderer(TableCellRenderer renderer) {
		// Does nothing when the table has no columns or the renderer is null.
		if (renderer != null && table.getColumnCount() > 0) {
			table.getColumnModel().getColumn(0).setCellRenderer(renderer);
		}
	}

	public void setHeaderRenderer(TableCellRenderer renderer) {
		if (renderer != null) {
			table.getTableHeader().setDefaultRenderer(renderer);
		}
	}

	public void setDatas(List<BasicViewData> datas) {
		this.datas = new ArrayList<BasicViewData>(datas);
		tableModel.fireTableDataChanged();
	}

	public List<BasicViewData> getSelectedDatas() {
		List<BasicViewData> list = new ArrayList<BasicViewData>();
		for (int row : table.getSelectedRows()) {
			// View rows are converted to model rows; without a sorter this is the identity.
			list.add(datas.get(table.convertRowIndexToModel(row)));
		}
		return list;
	}

	public BasicViewData getDataAt(int row) {
		// Takes a model row index and returns null when it is out of range.
		return row < 0 || row >= datas.size() ? null : datas.get(row);
	}

	public void setMultiChoose(boolean multiChoose) {
		table.setSelectionMode(multiChoose ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}

	private class ViewTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return datas.size();
		}

		public int getColumnCount() {
			return columns.size();
		}

		@Override
		public String getColumnName(int column) {
			return columns.get(column).get("sname");
		}

		public Object getValueAt(int row, int column) {
			BasicViewData data = datas.get(row);
			// Column 0 returns the raw payload for the first-column renderer; the other columns
			// delegate to the getter.
			return column == 0 ? data.getBusinessData() : getter.getValue(data, columns.get(column).get("name"));
		}
	}
}
