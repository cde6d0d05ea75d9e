/*
 * Annotation tag value object holding a category, a value and a creation type, plus autoScan and
 * marked flags, with static helpers that map category names between English and Chinese through
 * AnnotationType.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.app.explorer.data.constant.AnnotationType;

/**
 * 标注标签：类别（中文名）、值和创建方式（user/system）
 */
public class AnnoTag {

	private String category;
	private String val;
	private String createtype;
	private boolean autoScan;
	private boolean marked;

	public AnnoTag(String category, String val, String createtype) {
		this.category = category;
		this.val = val;
		this.createtype = createtype;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getVal() {
		return val;
	}

	public String getCreatetype() {
		return createtype;
	}

	public boolean isAutoScan() {
		return autoScan;
	}

	public void setAutoScan(boolean autoScan) {
		this.autoScan = autoScan;
	}

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	/**
	 * 类别英文名转中文名（未知类别原样返回）
	 */
	public static String enTocn(String en) {
		for (AnnotationType type : AnnotationType.values()) {
			// The English lookup ignores case, so "person" and "PERSON" match the same type; a
			// null argument matches nothing and comes back as null.
			if (type.getName().equalsIgnoreCase(en)) {
				return type.getCnName();
			}
		}
		return en;
	}

	/**
	 * 类别中文名转英文名（未知类别原样返回）
	 */
	public static String chToen(String cn) {
		for (AnnotationType type : AnnotationType.values()) {
			// The Chinese lookup is exact and case-sensitive.
			if (type.getCnName().equals(cn)) {
				return type.getName();
			}
		}
		return cn;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AnnoTag)) {
			return false;
		}
		AnnoTag o = (AnnoTag) obj;
		// Equality uses only category and value, so tags that differ only in createtype, autoScan
		// or marked count as duplicates in sets and lists.
		return eq(category, o.category) && eq(val, o.val);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: a null part counts as 0, and the category hash is weighted by
		// 31.
		return (category == null ? 0 : category.hashCode()) * 31 + (val == null ? 0 : val.hashCode());
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
