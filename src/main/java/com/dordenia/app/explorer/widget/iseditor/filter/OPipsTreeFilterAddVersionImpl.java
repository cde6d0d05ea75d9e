/*
 * Filters tree nodes for adding a version. Only PerPath objects at level 3 are checked, and every
 * node passes when the older types are empty or are just "is". A level 3 node passes when its
 * template's "dcontent" format is non-null, non-empty and contains each older type; all other
 * objects pass.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

import java.util.ArrayList;
import java.util.List;

public class OPipsTreeFilterAddVersionImpl implements OPipsTreeFilter {
	/**
	 * Starts empty, so the filter passes everything until setOldertypes supplies types; a null
	 * list set later behaves the same way.
	 */
	private List<String> oldertypes = new ArrayList<>();

	@Override
	public Boolean filterData(Object obj) {
		if (oldertypes == null || oldertypes.isEmpty())
			return true;
		if (oldertypes.size() == 1 && oldertypes.contains("is")) {
			return true;
		} else {
			if (obj instanceof PerPath) {
				PerPath perPath = (PerPath) obj;
				String objpath = perPath.getPath();
				if (PercNodeHelper.getPathLevel(objpath) == 3) {
					String newtypes = getTypes(objpath);
					// The loop goes on only while the format holds the current type; a null or
					// empty format fails on the first type and hides the node.
					for (String oldertype : oldertypes) {
						if (newtypes != null && !newtypes.equals("")
								&& (newtypes == null
								|| newtypes.contains(oldertype))) {
							continue;
						}
						return false;
					}
				}
			}
			return true;
		}
	}

	/**
	 * Returns the dformat of the first "dcontent" main structure, or null when the template or its
	 * structures are absent.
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
