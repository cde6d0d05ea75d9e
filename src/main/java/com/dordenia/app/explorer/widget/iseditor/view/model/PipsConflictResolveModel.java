/*
 * Reads the RENAME data's conflict entry, which gives the current title and version, and its
 * filter list of existing items, then checks proposed titles and versions against that list.
 */
package com.dordenia.app.explorer.widget.iseditor.view.model;

import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx.ResolutionType;

import java.util.List;
import java.util.Map;

/**
 * 信息库中的冲突：RENAME 的数据为 {conflict:{localtitle,serialno,version}, filter:[同一路径下已有的信息]}，
 * 新标题（含编号、版本）与filter中任一条相同即为冲突
 */
public class PipsConflictResolveModel extends BasicConflictResolveModel {

	private Map<String, Object> conflict;
	private List<Map<String, Object>> filter;

	@SuppressWarnings("unchecked")
	public PipsConflictResolveModel(Map<ResolutionType, Boolean> mapResolutionType, Map<ResolutionType, Object> mapResolutionData) {
		super(mapResolutionType, mapResolutionData);
		// Data of any other shape leaves conflict and filter null, so both checks answer false.
		Object rename = this.mapResolutionData.get(ResolutionType.RENAME);
		if (rename instanceof Map) {
			Map<String, Object> data = (Map<String, Object>) rename;
			if (data.get("conflict") instanceof Map) {
				conflict = (Map<String, Object>) data.get("conflict");
				Object title = conflict.get("localtitle");
				simpleTitle = title == null ? "" : title.toString();
				Object ver = conflict.get("version");
				version = ver == null ? "" : ver.toString();
			}
			if (data.get("filter") instanceof List) {
				filter = (List<Map<String, Object>>) data.get("filter");
			}
		}
	}

	@Override
	public boolean checkTitleConflict(String title) {
		if (filter == null || title == null) {
			return false;
		}
		for (Map<String, Object> item : filter) {
			if (!title.equals(item.get("localtitle"))) {
				continue;
			}
			// The serial number and version must also match whenever the conflict entry has them.
			// Example: for a conflict with serialno 3 and version "1.0", an item with the same
			// title, serialno 3 and version "2.0" is not a conflict.
			if (conflict != null && conflict.containsKey("serialno") && !same(conflict.get("serialno"), item.get("serialno"))) {
				continue;
			}
			if (conflict != null && conflict.containsKey("version") && !same(conflict.get("version"), item.get("version"))) {
				continue;
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean checkVersionConflict(String newVersion) {
		if (filter == null || newVersion == null) {
			return false;
		}
		for (Map<String, Object> item : filter) {
			// Only items with the current title count, and their version is compared as text.
			if (simpleTitle.equals(item.get("localtitle")) && newVersion.equals(String.valueOf(item.get("version")))) {
				return true;
			}
		}
		return false;
	}

	private static boolean same(Object a, Object b) {
		// Compares by toString, so the number 3 and the string "3" are equal; two nulls are also
		// equal.
		return a == null ? b == null : b != null && a.toString().equals(b.toString());
	}
}
