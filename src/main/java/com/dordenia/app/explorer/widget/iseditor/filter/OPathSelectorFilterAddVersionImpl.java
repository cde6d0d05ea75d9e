/*
 * Decides whether a path is offered in the path selector when adding a version, by matching the
 * node's content format against the older types. A path passes outright when no types are set,
 * when only "is" is set, when it has at most two '-' segments, or when it sits at level 4.
 * Otherwise getTypes reads the "dcontent" format from the path's template, and the path passes if
 * that format contains at least one older type.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

import java.util.List;

public class OPathSelectorFilterAddVersionImpl implements OPathSelectorFilter {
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
		if (type.length <= 2)
			return true;
		int level = PercNodeHelper.getPathLevel(path);
		if (level == 4) {
			return true;
		}
		// A path with no template, no main structures or an empty format is hidden. Matching is
		// substring containment, so type "a" matches format "ab,c".
		String newtypes = getTypes(path);
		if (newtypes == null || newtypes.equals(""))
			return false;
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
	 * Returns the dformat of the first main structure named "dcontent", or null when there is no
	 * template, no structures or no such entry.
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
