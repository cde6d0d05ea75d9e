/*
 * Filters path-selector entries when a new info snippet is created. A path passes when no older
 * types are set or only "is" is set. A path of at most two '-' segments passes unless it contains
 * either excluded category name, and level 4 paths pass. A deeper path with no readable format
 * also passes; the rest pass when their "dcontent" format contains at least one older type.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

import java.util.List;

public class OPathSelectorFilterNewisImpl implements OPathSelectorFilter {
	private List<String> oldertypes;

	@Override
	public Boolean filterData(Object obj) {
		if (oldertypes == null || oldertypes.isEmpty())
			return true;
		if (oldertypes.size() == 1 && oldertypes.contains("is")) {
			return true;
		}
		String path = (String) obj;

		String type[] = path.split("-");
		if (type.length <= 2) {
			// 新建知识单元时，去掉电影电视和歌曲音乐
			if (path.contains("电影电视") || path.contains("歌曲音乐")) {
				return false;
			} else {
				return true;
			}
		}
		int level = PercNodeHelper.getPathLevel(path);
		if (level == 4) {
			return true;
		}
		String newtypes = getTypes(path);
		// Unlike the add-version filter, an unknown or empty format shows the path instead of
		// hiding it.
		if (newtypes == null || newtypes.equals("")) {
			return true;
		}
		// Counts matching older types; one substring match is enough to keep the path.
		int num = 0;
		for (String oldertype : oldertypes) {
			if (newtypes != null && newtypes.contains(oldertype)) {
				num++;
			}
		}
		if (num == 0)
			return false;
		return true;
	}

	/**
	 * Returns the dformat of the first "dcontent" main structure, or null when the template, its
	 * structures or that entry is absent.
	 */
	public String getTypes(String path) {
		Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat("", path);
		if (istpl == null)
			return null;
		List<Mainstructtpl> maintpl = istpl.getMainstructtples();
		if (maintpl == null || maintpl.isEmpty())
			return null;
		String dformat = null;
		for (Mainstructtpl tpl : maintpl) {
			if (tpl.getDname().equals("dcontent")) {
				dformat = tpl.getDformat();
				break;
			}
		}
		return dformat;
	}

	public void setOldertypes(List<String> oldertypes) {
		this.oldertypes = oldertypes;
	}
}
