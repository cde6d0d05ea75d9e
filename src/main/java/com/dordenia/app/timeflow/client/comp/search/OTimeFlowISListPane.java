/*
 * Shows time cards in a four-column, single-selection table and turns mouse clicks on it into
 * IsListViewEvents for registered view listeners. The table model reads straight from the items
 * field. setItems replaces that list and tells the table its data changed. Selection lookups map
 * view rows back to that same list.
 */
package com.dordenia.app.timeflow.client.comp.search;

import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelListener;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * 搜索结果列表：标题、类别、开始和结束时间；双击一行发出LEFT_DBLCLICK_CELL
 */
public class OTimeFlowISListPane extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = {"标题", "类别", "开始时间", "结束时间"};

	private final List<IsListViewListener> viewListeners = new CopyOnWriteArrayList<IsListViewListener>();
	private final List<IsListPaneModelListener> modelListeners = new CopyOnWriteArrayList<IsListPaneModelListener>();

	/**
	 * Never null; setItems replaces it with a copy or an empty list.
	 */
	private List<TimeFlowIS> items = new ArrayList<TimeFlowIS>();
	private final JTable table;
	private final AbstractTableModel tableModel;

	public OTimeFlowISListPane() {
		setLayout(new BorderLayout());
		tableModel = new AbstractTableModel() {
			private static final long serialVersionUID = 1L;

			public int getRowCount() {
				return items.size();
			}

			public int getColumnCount() {
				return COLUMNS.length;
			}

			@Override
			public String getColumnName(int c) {
				return COLUMNS[c];
			}

			public Object getValueAt(int r, int c) {
				TimeFlowIS is = items.get(r);
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				switch (c) {
				case 0:
					// Falls back to the inherited title only when TITLE is null; an empty TITLE is
					// shown as it is.
					return is.getTITLE() != null ? is.getTITLE() : is.getInhertitle();
				case 1:
					// Keeps the text after the last hyphen, so "A-B-C" gives "C". With no hyphen,
					// lastIndexOf returns -1 and the whole string is kept.
					return is.getInfocat() == null ? "" : is.getInfocat().substring(is.getInfocat().lastIndexOf('-') + 1);
				case 2:
					return is.getSTARTTIME() == null ? "" : f.format(is.getSTARTTIME());
				default:
					return is.getENDTIME() == null ? "" : f.format(is.getENDTIME());
				}
			}
		};
		table = new JTable(tableModel);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				int id;
				// A click below the last row gives row -1 and is reported as a blank click,
				// whatever the button.
				if (row < 0) {
					id = IsListViewEvent.LEFT_CLICK_BLANK;
				} else if (e.getButton() != MouseEvent.BUTTON1) {
					id = IsListViewEvent.RIGHT_CLICK_CELL;
				} else {
					// A click count of 2 is a double click; a third rapid click has count 3 and is
					// reported as a single click.
					id = e.getClickCount() == 2 ? IsListViewEvent.LEFT_DBLCLICK_CELL : IsListViewEvent.LEFT_CLICK_CELL;
				}
				fireView(id);
			}
		});
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	public void setItems(List<TimeFlowIS> list) {
		// Copies the list, so later changes to the caller's list do not reach the table until
		// setItems is called again; null becomes an empty list.
		items = list == null ? new ArrayList<TimeFlowIS>() : new ArrayList<TimeFlowIS>(list);
		tableModel.fireTableDataChanged();
	}

	public List<TimeFlowIS> getItems() {
		return items;
	}

	public JTable getTable() {
		return table;
	}

	public List<TimeFlowIS> getSelectedIsViews() {
		List<TimeFlowIS> list = new ArrayList<TimeFlowIS>();
		for (int r : table.getSelectedRows()) {
			// Converts view rows to model rows, so the correct card is returned if the table is
			// sorted.
			list.add(items.get(table.convertRowIndexToModel(r)));
		}
		return list;
	}

	/** 只有列表一种视图 */
	public int getCurrentViewType() {
		return 0;
	}

	public void addIsListViewListener(IsListViewListener l) {
		viewListeners.add(l);
	}

	public void addIsListPaneModelListener(IsListPaneModelListener l) {
		modelListeners.add(l);
	}

	/**
	 * Listeners run on the calling thread, in the order they were added.
	 */
	void fireView(int id) {
		IsListViewEvent e = new IsListViewEvent(this, id);
		for (IsListViewListener l : viewListeners) {
			l.isListViewClicked(e);
		}
	}
}
