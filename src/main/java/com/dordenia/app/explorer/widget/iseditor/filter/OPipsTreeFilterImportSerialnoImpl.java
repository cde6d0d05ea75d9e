/*
 * Tree filter for an import with serial numbers. Objects other than level 3 PerPath nodes pass,
 * and so does everything when the older types are empty. For a level 3 node, getTypes reads the
 * template's "dcontent" format with ",is" appended and also records whether the template allows
 * serial numbers. The node is hidden if that format misses any older type or if serial numbers are
 * off.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

import java.util.ArrayList;
import java.util.List;

public class OPipsTreeFilterImportSerialnoImpl implements OPipsTreeFilter {
	private List<String> oldertypes = new ArrayList<>();
	/**
	 * Written by getTypes for the node being checked, so it is only read right after that call.
	 */
	private boolean enableSerialno = false;
	
	
	@Override
	public Boolean filterData(Object obj) {
		if (oldertypes == null || oldertypes.isEmpty())
			return true;
			if (obj instanceof PerPath) {
				PerPath perPath = (PerPath) obj;
				String objpath = perPath.getPath();
				if (PercNodeHelper.getPathLevel(objpath) == 3) {
					String newtypes = getTypes(objpath);
					// Because ",is" is appended, an older type of "is" matches any non-null
					// format; with no template the first type fails.
					for (String oldertype : oldertypes) {
						if (newtypes != null && !newtypes.equals("") &&
							(newtypes == null || newtypes.contains(oldertype))) {
							continue;
						}
						return false;
					}
					// Reached only when every type matched; the serial-number flag set by the same
					// getTypes call then decides the result.
					if(!enableSerialno){
						return false;
					}
					if (oldertypes.size() == 1 && oldertypes.contains("is")) {
						return true;
					} 
				}
			}
			return true;
	}

	public String getTypes(String path) {
		// Returns null when there is no template. With a template but no structures it still sets
		// the flag before returning null; otherwise it returns the first "dcontent" format plus
		// ",is".
		Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat("", path);
		if (istpl == null)
			return null;
		//判断是否可以编号
		enableSerialno = InfoSnippetHelper.isEnableSerialno(istpl);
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
		//添加类型为关联的知识单元
		dformat += ",is";
		return dformat;
	}

	public void setOldertypes(List<String> oldertypes) {
		this.oldertypes = oldertypes;
	}
}
