/*
 * Filters tree nodes by content type: filterData passes every object unless the type list set
 * through setOldertypes holds something other than a lone "is". For a PerPath at level 3 it then
 * asks getTypes for that path's format string and rejects the node only when no configured type
 * appears in it.
 */
package com.dordenia.app.explorer.widget.iseditor.filter;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;

import java.util.ArrayList;
import java.util.List;

public class OPipsTreeFilterNewisImpl implements OPipsTreeFilter {
	
	private List<String> oldertypes = new ArrayList<String>();
	
	public Boolean filterData(Object object) {
		
		if(oldertypes == null || oldertypes.isEmpty()) {
			return true;
		}
		
		// A list holding only "is" is treated like an empty or null list, so every object passes.
		if(oldertypes.size() == 1 && oldertypes.contains("is")){
			return true;
		}
		
		if(object instanceof PerPath) {
			PerPath perPath = (PerPath) object;
			String objpath = perPath.getPath();
			
			// Only level-3 paths are tested; other levels and objects that are not PerPath always
			// pass.
			if(PercNodeHelper.getPathLevel(objpath) == 3) {
				
				String newtypes = getTypes(objpath);
				if(newtypes == null || newtypes.equals("")) {
					return true;
				}
				
				// Matching is by substring: with types ["doc","xls"] and a format of "docx", "doc"
				// matches, num becomes 1 and the node passes.
				int num = 0;
				
				for(String oldertype : oldertypes){
					
					if(newtypes != null && newtypes.contains(oldertype)) {
						num ++;
					}
				}
				
				if(num == 0){
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * Returns the dformat of the first main-struct template named "dcontent", or null when there
	 * is no template, no main structs or no such entry.
	 */
	public String getTypes(String path){
		
		Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat("", path);
		if(istpl == null) {
			return null;
		}
		
		List<Mainstructtpl> maintpl = istpl.getMainstructtples();
		if(maintpl == null || maintpl.isEmpty()) {
			return null;
		}
		
		String dformat = null;
		for(Mainstructtpl tpl : maintpl){
			if(tpl.getDname().equals("dcontent")) {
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
