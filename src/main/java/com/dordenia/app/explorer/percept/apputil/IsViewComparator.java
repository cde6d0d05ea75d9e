/*
 * Orders IsView rows by one entry of their view fields. Rows missing the entry come first, and the
 * rest are compared numerically when possible.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.app.explorer.data.entity.IsView;

import java.util.Comparator;

/**
 * 按信息片视图的某一字段（如serialno）升序排列：没有该字段的在前，
 * 两边都是数字时按数值比较，否则按文字比较
 */
public class IsViewComparator implements Comparator<IsView> {

	private String field;

	public IsViewComparator(String field) {
		this.field = field;
	}

	@Override
	public int compare(IsView o1, IsView o2) {
		Object v1 = o1.getViewfields().get(field);
		Object v2 = o2.getViewfields().get(field);
		if (v1 == null || v2 == null) {
			return v1 == null ? (v2 == null ? 0 : -1) : 1;
		}
		String s1 = v1.toString();
		String s2 = v2.toString();
		// Both values must parse as doubles, so "9" sorts before "10". If either fails to parse,
		// both are compared as strings, where "10" sorts before "9".
		try {
			return Double.compare(Double.parseDouble(s1), Double.parseDouble(s2));
		} catch (NumberFormatException ex) {
			return s1.compareTo(s2);
		}
	}
}
