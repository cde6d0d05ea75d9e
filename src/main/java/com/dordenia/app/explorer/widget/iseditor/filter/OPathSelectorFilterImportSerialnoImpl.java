/*
 * Filters path-selector entries for an import with serial numbers. Level 4 paths pass, and so do
 * paths at any level other than 2 or 3. A level 3 path goes through showThird, which needs the
 * template to allow serial numbers and its content format to contain every older type. A level 2
 * path passes if any child named in the node's configs passes showThird. getTypes sets the
 * enableSerialno field as a side effect, so showThird calls it before reading the flag.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.entity.Nodeconfig;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

import java.util.List;

public class OPathSelectorFilterImportSerialnoImpl implements OPathSelectorFilter {
	private List<String> oldertypes;
	/**
	 * Holds the result for the template most recently read by getTypes; showThird reads it right
	 * after that call.
	 */
	private boolean enableSerialno;

	@Override
	public Boolean filterData(Object obj) {
		if (oldertypes == null || oldertypes.isEmpty())
			return true;
		String path = (String) obj;
		int level = PercNodeHelper.getPathLevel(path);
		if (level == 4) {
			return true;
		} else {
			if(level ==3){
				return showThird(path);
			}else if(level == 2){
				return showSecond(path);
			}
			return true;
		}
	}

	public boolean showThird(String path){
		String newtypes = getTypes(path);
		if (newtypes == null)
			return false;
		if (!enableSerialno) {
			return false;
		}
		// Any non-null format from getTypes ends with ",is", so a lone "is" type would also pass
		// the loop below; this check returns early.
		if (oldertypes.size() == 1 && oldertypes.contains("is")) {
			return true;
		}
		// Every older type must occur in the format; a single miss hides the path.
		for (String oldertype : oldertypes) {
			if (newtypes != null && !newtypes.contains(oldertype)) {
				return false;
			}
		}
		return true;
	}
	
	public boolean showSecond(String path){
		// Looks the node up in the active time period, then tries each configured child until one
		// passes showThird; a node with no configs gives false.
		Percnode node = OISEditorProcessor.getPercNode(
				OISEditorProcessor.getActiveTimeperiod().getTpid(), path,
				false, 0, 0);
		List<Nodeconfig> nodeConfigs = node.getConfigs();
		String thirdPath = "";
		boolean show = false;
		for(Nodeconfig ncf : nodeConfigs){
			String name = ncf.getName();
			String newName = name;
			if (PercNodeHelper.isInfoCatDimension(path)) {
				// For a two-segment info-category path, the child name's segments from the third
				// on are re-joined with '-' and appended to this path. For path "p-q" and name
				// "a-b-c-d" the child path is "p-q-c-d"; in every other case the config name is
				// used as it is.
				if (path.split("-").length == 2) {
					String[] strs = name.split("-");
					String lastname = null;
					for (int i = 2; i < strs.length; i++) {
						if (i > 2) {
							lastname += "-" + strs[i];
						} else {
							lastname = strs[i];
						}
					}
					newName = path + "-" + lastname;
				}
			}
			thirdPath = newName;
			if(showThird(thirdPath)){
				show = true;
				break;
			}
		}
		return show;
	}
	
	public String getTypes(String path) {
		Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat("", path);
		if (istpl == null)
			return null;
		// The flag is recorded before the structure checks, so it is updated even when null is
		// returned below.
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
		dformat +=",is";
		return dformat;
	}

	public void setOldertypes(List<String> oldertypes) {
		this.oldertypes = oldertypes;
	}
}
