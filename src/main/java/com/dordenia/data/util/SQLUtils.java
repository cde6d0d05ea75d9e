/*
 * Hands script splitting to com.dordenia.pips.tool.SQLUtils and splits "db.table" names at the
 * first dot, giving an empty string for null.
 */
package com.dordenia.data.util;

import java.util.List;

/**
 * 数据层的SQL文本工具：拆分脚本由com.dordenia.pips.tool.SQLUtils完成，这里再加上"库.表"名的拆分。
 */
public class SQLUtils {

	/** 将SQL脚本按行尾分号拆分为单条语句，跳过注释行 */
	@SuppressWarnings("unchecked")
	public static List<String> sqlReader(String sql) {
		return com.dordenia.pips.tool.SQLUtils.sqlReader(sql);
	}

	/** "库.表"中第一个点之前的库名（去掉空白）；没有点时为整个文本 */
	public static String getDBName(String name) {
		if (name == null) {
			return "";
		}
		// Only the first dot counts: " sales.orders " gives database "sales" and table "orders",
		// while "a.b.c" gives table "b.c".
		int idx = name.indexOf('.');
		return (idx < 0 ? name : name.substring(0, idx)).trim();
	}

	/** "库.表"中第一个点之后的表名（去掉空白）；没有点时为空串 */
	public static String getTableName(String name) {
		if (name == null) {
			return "";
		}
		int idx = name.indexOf('.');
		return idx < 0 ? "" : name.substring(idx + 1).trim();
	}
}
