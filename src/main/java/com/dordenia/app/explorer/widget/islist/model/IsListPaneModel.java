/*
 * Holds what a snippet list shows: the filtered snippet list, the columns, per-view renderers,
 * view type, sort and group settings, selection mode and a message text. Data mutators and some
 * setters fire `IsListPaneModelEvent`s synchronously on the caller's thread. Others, such as
 * columns, renderers, sort type and the data list setter, change state silently and take effect
 * the next time the pane refreshes or is reopened. The model also stores the pane's click
 * listeners so they outlive rebuilt views.
 */
package com.dordenia.app.explorer.widget.islist.model;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelEvent;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelListener;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.sysplat.common.tablelayout.model.Layouttemplate;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tablelayout.model.Tr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.table.TableCellRenderer;

/**
 * 信息片段列表的数据：片段（经过滤）、列、各视图的渲染器、视图类型（0详细 11中图标 12大图标）、
 * 分组与排序方式、是否多选；变化以IsListPaneModelEvent通知
 */
public class IsListPaneModel {

	/** 按更新时间倒序 */
	public static final int SORT_UPDATED_DESC = 301;

	/** 布局模板中给出列表列的表名 */
	public static final String LIST_TABLE = "islist";

	/**
	 * Copy-on-write lists mean `fire` and the pane iterate a snapshot. A listener added or removed
	 * during dispatch does not affect the round in progress.
	 */
	private final List<IsListPaneModelListener> listeners = new CopyOnWriteArrayList<IsListPaneModelListener>();

	private final List<IsListViewListener> listViewListenerList = new CopyOnWriteArrayList<IsListViewListener>();

	/**
	 * `getDataList` returns this list itself, so changes made through it fire no event.
	 */
	private List<IsView> dataList = new ArrayList<IsView>();

	private final Map<Integer, TableCellRenderer> cellRendererMap = new HashMap<Integer, TableCellRenderer>();

	private TableCellRenderer tableHeaderCellRenderer;

	private List<Map<String, String>> columnList;

	private final List<IsListTableFilter> filters = new ArrayList<IsListTableFilter>();

	private int currentViewType = 0;

	/**
	 * Stored and returned only; changing it fires no event.
	 */
	private int viewGroupType = 100;

	/**
	 * The default 301 makes the pane sort newest first. `setSortType` fires nothing, so a new
	 * value applies at the next refresh.
	 */
	private int sortType = SORT_UPDATED_DESC;

	private Layouttemplate layouttemplate;

	private boolean multiChoose = true;

	private String showMsg;

	public void addIsListPaneModelListener(IsListPaneModelListener l) {
		// Null and duplicate listeners are skipped, so each listener is notified once per event.
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeIsListPaneModelListener(IsListPaneModelListener l) {
		listeners.remove(l);
	}

	public void addIsListViewListener(IsListViewListener l) {
		if (l != null && !listViewListenerList.contains(l)) {
			listViewListenerList.add(l);
		}
	}

	public List<IsListViewListener> getListViewListenerList() {
		return listViewListenerList;
	}

	protected void fire(int eventID, Object data) {
		IsListPaneModelEvent e = new IsListPaneModelEvent(this, eventID, data);
		for (IsListPaneModelListener l : listeners) {
			l.isListPaneChanged(e);
		}
	}

	/**
	 * 片段是否通过全部过滤
	 */
	public boolean isFilter(IsView isView) {
		// With no filters every snippet passes. Otherwise the first filter returning false rejects
		// it.
		for (IsListTableFilter f : filters) {
			if (!f.filterData(isView)) {
				return false;
			}
		}
		return true;
	}

	public void addIsList(List<IsView> list) {
		List<IsView> added = new ArrayList<IsView>();
		if (list != null) {
			for (IsView v : list) {
				// Null entries and rejected snippets are dropped. A null list still fires event 0,
				// with an empty list.
				if (v != null && isFilter(v)) {
					added.add(v);
				}
			}
		}
		dataList.addAll(added);
		fire(0, added);
	}

	public void addIsView(IsView isView) {
		// A rejected or null snippet is ignored, with no event.
		if (isView == null || !isFilter(isView)) {
			return;
		}
		dataList.add(isView);
		List<IsView> added = new ArrayList<IsView>();
		added.add(isView);
		fire(0, added);
	}

	/**
	 * 以同id的新视图替换旧的；没有同id的不动
	 */
	public void updateIsView(IsView isView) {
		for (int i = 0; i < dataList.size(); i++) {
			// Only the first entry with a matching non-null id is replaced, without re-running the
			// filters. The argument must be non-null because its id is read.
			if (dataList.get(i).getId() != null && dataList.get(i).getId().equals(isView.getId())) {
				dataList.set(i, isView);
				fire(1, isView);
				return;
			}
		}
	}

	public void deleteIsView(String id) {
		for (int i = 0; i < dataList.size(); i++) {
			// Entries with a null id never match, so a null argument deletes nothing. Only the
			// first match is removed.
			if (dataList.get(i).getId() != null && dataList.get(i).getId().equals(id)) {
				IsView removed = dataList.remove(i);
				fire(2, removed);
				return;
			}
		}
	}

	public List<IsView> getDataList() {
		return dataList;
	}

	public void setDataList(List<IsView> dataList) {
		// Null becomes a new empty list. No event is fired, so callers refresh the view
		// themselves.
		this.dataList = dataList == null ? new ArrayList<IsView>() : dataList;
	}

	public Map<Integer, TableCellRenderer> getCellRendererMap() {
		return cellRendererMap;
	}

	public TableCellRenderer getTableHeaderCellRenderer() {
		return tableHeaderCellRenderer;
	}

	public void setTableHeaderCellRenderer(TableCellRenderer tableHeaderCellRenderer) {
		this.tableHeaderCellRenderer = tableHeaderCellRenderer;
	}

	/**
	 * 列：各项{name: 字段名, sname: 列标题}；未设定时为标题、更新时间、大小、格式四列
	 */
	public List<Map<String, String>> getColumnList() {
		// An unset or empty column list yields a new default list on each call; it is not stored.
		if (columnList == null || columnList.isEmpty()) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			list.add(column("localtitle", "标题"));
			list.add(column("updatedtime", "更新时间"));
			list.add(column("dsize", "大小"));
			list.add(column("dformat", "格式"));
			return list;
		}
		return columnList;
	}

	private static Map<String, String> column(String name, String sname) {
		Map<String, String> col = new HashMap<String, String>();
		col.put("name", name);
		col.put("sname", sname);
		return col;
	}

	public void setColumnList(List<Map<String, String>> columnList) {
		this.columnList = columnList;
	}

	public Layouttemplate getLayouttemplate() {
		return layouttemplate;
	}

	/**
	 * 设定布局模板，并取其中"islist"表各格的字段名与标题作为列（模板里没有该表时用缺省四列）
	 */
	public void setLayouttemplate(Layouttemplate layouttemplate) {
		// The columns are always replaced. If the template has no "islist" table, the list is left
		// empty and `getColumnList` falls back to the default four. The change reaches the pane
		// only when it is reopened.
		this.layouttemplate = layouttemplate;
		List<Map<String, String>> cols = new ArrayList<Map<String, String>>();
		if (layouttemplate != null && layouttemplate.getTabletpl() != null) {
			for (Tabletpl table : layouttemplate.getTabletpl()) {
				if (!LIST_TABLE.equals(table.getName()) || table.getTr() == null) {
					continue;
				}
				for (Tr tr : table.getTr()) {
					if (tr.getTd() == null) {
						continue;
					}
					for (Td td : tr.getTd()) {
						if (td.getName() != null) {
							cols.add(column(td.getName(), td.getSname() == null ? td.getName() : td.getSname()));
						}
					}
				}
			}
		}
		this.columnList = cols;
	}

	public int getCurrentViewType() {
		return currentViewType;
	}

	public void setCurrentViewType(int currentViewType) {
		// Event 3 fires only when the type actually changes.
		if (this.currentViewType != currentViewType) {
			this.currentViewType = currentViewType;
			fire(3, currentViewType);
		}
	}

	public int getViewGroupType() {
		return viewGroupType;
	}

	public void setViewGroupType(int viewGroupType) {
		this.viewGroupType = viewGroupType;
	}

	public int getSortType() {
		return sortType;
	}

	public void setSortType(int sortType) {
		this.sortType = sortType;
	}

	public boolean isMultiChoose() {
		return multiChoose;
	}

	public void setMultiChoose(boolean multiChoose) {
		// Event 6 fires even when the value is unchanged.
		this.multiChoose = multiChoose;
		fire(6, multiChoose);
	}

	public List<IsListTableFilter> getFilters() {
		return filters;
	}

	public void addFilter(IsListTableFilter filter) {
		// A new filter applies only to later additions; snippets already in the list stay.
		if (filter != null) {
			filters.add(filter);
		}
	}

	public String getShowMsg() {
		return showMsg;
	}

	public void setShowMsg(String showMsg) {
		this.showMsg = showMsg;
		fire(7, showMsg);
	}
}
