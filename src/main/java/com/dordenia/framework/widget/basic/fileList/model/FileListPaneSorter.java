/*
 * Orders file rows without moving them: sort builds a permutation of row indexes, and
 * getViewToModel maps each display position back to an original index. Callers set the rows and
 * the column list first, then call sort, then read the result; the data array itself is never
 * reordered.
 */
package com.dordenia.framework.widget.basic.fileList.model;

import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.listView.BasicViewData;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 文件列表的排序：按列(显示名sname)升序(300)或降序(301)，文件夹总在文件之前
 */
public class FileListPaneSorter {

	public static final int SORT_ASC = 300;

	public static final int SORT_DESC = 301;

	/**
	 * 排序后第i个位置对应的原数据下标
	 */
	public static class Row {
		private final int modelIndex;

		Row(int modelIndex) {
			this.modelIndex = modelIndex;
		}

		public int getModelIndex() {
			return modelIndex;
		}
	}

	/**
	 * Both arrays default to empty, so calling sort before setViewDatas yields an empty result
	 * instead of failing.
	 */
	private BasicViewData[] viewDatas = new BasicViewData[0];
	private List<Map<String, String>> columnList;
	private Row[] viewToModel = new Row[0];

	public void setViewDatas(BasicViewData[] viewDatas) {
		this.viewDatas = viewDatas;
	}

	public void setColumnList(List<Map<String, String>> columnList) {
		this.columnList = columnList;
	}

	public Row[] getViewToModel() {
		return viewToModel;
	}

	public void sort(String sortKey, final int sortType) {
		// The key may be either a column's display name or its internal name; both resolve to the
		// internal name that compareBy switches on.
		final String column = columnName(sortKey);
		Integer[] idx = new Integer[viewDatas.length];
		for (int i = 0; i < idx.length; i++) {
			idx[i] = i;
		}
		// Arrays.sort on objects is stable, so rows that compare equal keep their input order.
		Arrays.sort(idx, new Comparator<Integer>() {
			public int compare(Integer a, Integer b) {
				Object da = viewDatas[a].getBusinessData();
				Object db = viewDatas[b].getBusinessData();
				if (da instanceof FileItem && db instanceof FileItem) {
					FileItem fa = (FileItem) da;
					FileItem fb = (FileItem) db;
					// Folders precede files whatever the direction; the sign flip below applies
					// only within each group. For example, with SORT_DESC, [file a, folder b, file
					// c] sorts to [folder b, file c, file a].
					if (fa.isIsFile() != fb.isIsFile()) {
						return fa.isIsFile() ? 1 : -1;
					}
					int c = compareBy(column, fa, fb);
					return sortType == SORT_DESC ? -c : c;
				}
				// Rows whose business data is not a FileItem are treated as equal to anything.
				return 0;
			}
		});
		viewToModel = new Row[idx.length];
		for (int i = 0; i < idx.length; i++) {
			viewToModel[i] = new Row(idx[i]);
		}
	}

	private String columnName(String sortKey) {
		if (columnList != null && sortKey != null) {
			for (Map<String, String> col : columnList) {
				if (sortKey.equals(col.get("sname")) || sortKey.equals(col.get("name"))) {
					return col.get("name");
				}
			}
		}
		// A null or unmatched key, or a null column list, falls back to localtitle, which
		// compareBy, like any other unlisted column, orders by name.
		return "localtitle";
	}

	private static int compareBy(String column, FileItem a, FileItem b) {
		if ("updatedtime".equals(column)) {
			Date da = a.getModifyTime();
			Date db = b.getModifyTime();
			// A null time counts as 0, so undated files sort first in ascending order.
			return Long.compare(da == null ? 0 : da.getTime(), db == null ? 0 : db.getTime());
		} else if ("dsize".equals(column)) {
			return Long.compare(a.getSize(), b.getSize());
		} else if ("dformat".equals(column)) {
			// Format comparison ignores case, so "PDF" and "pdf" tie and keep their input order.
			return a.getFormat().compareToIgnoreCase(b.getFormat());
		}
		return a.getName().compareToIgnoreCase(b.getName());
	}
}
