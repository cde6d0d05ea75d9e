/*
 * Works out which ways of resolving a title clash can be offered for a snippet under a given
 * OISEditorType, and what data each offered way needs. A constructor fills the fields, and init()
 * turns on the five main resolution types with empty data. startcheck() then either scans an
 * export directory on disk or queries stored snippets under the same parent path. In the second
 * case it runs checkByIsList, checkByUsetype, checkByIsTemplate and calculateResolutionData in
 * that order, and each step narrows the flags the next one reads. Callers read isConflict(),
 * getMapResolutionType() and getMapResolutionData() once startcheck() has finished; startcheck()
 * ends by emptying the working lists.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory.OISEditorType;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

public class ConflictResolutionEx {
	/**
	 * Keys read from the map given to the map constructor; VERSION, LOCALTITLE and FILETYPE also
	 * serve as field keys on stored views and on pending rename entries.
	 */
	public static final String USETYPE = "usetype";
	public static final String LOCALTITLE = "localtitle";
	public static final String PERCPATH = "percpath";
	public static final String VERSION = "version";
	public static final String FILETYPE = "filetype";
	public static final String ATTACHCHECK = "attachCheck";
	public static final String LABEL = "label";
	public static final String IGNORE = "ignore";
	
	private String path;

	private String title;

	private Integer serialno;

	private String version;

	private String filetype;

	private boolean isConflict;

	/**
	 * Whether each resolution type is offered; init() turns on the five main types and later steps
	 * mostly switch them off.
	 */
	private Map<ResolutionType, Boolean> mapResolutionType;
	
	/**
	 * Data a caller needs to apply each type: a rename descriptor map, a copy title, the covered
	 * id or file path, or a serialno or version map; it holds empty strings until computed.
	 */
	private Map<ResolutionType, Object> mapResolutionData;
	
	/**
	 * Lists the caller supplies about other items in the same batch: COVER holds snippet ids
	 * already being covered, and RENAME holds maps with localtitle, version, serialno and filetype
	 * of pending items.
	 */
	private Map<ResolutionType, List<Object>> mapAttachCheck;
	
	/**
	 * Stored, non-deleted snippets with the same parent path, title and label; startcheck() fills
	 * it and clear() empties it.
	 */
	private List<IsView> listConflictViews;
	
	private List<String> listTitles;
	
	private boolean enableVersion;
	
	private boolean enableSerialno;
	
	private String label;
	
	private boolean ignore;

	private OISEditorType usetype;
	
	/**
	 * Every non-deleted snippet under the parent path, used so that proposed copy and rename
	 * titles avoid existing ones.
	 */
	private List<IsView> listViewsByPath;
	
	public enum ResolutionType {
		COPY(1), RENAME(2), COVER(3), MERGE2GROUP(4), VERSION(5),IGNORE(6);
		private int code;

		ResolutionType(int type) {
			this.code = type;
		}

		public int getCode() {
			return code;
		}
	}
	
	/**
	 * Builds a checker with an empty attach map, so no other batch items are taken into account.
	 */
	public ConflictResolutionEx(OISEditorType usetype, String path, String title, String version, String isid) {
		this.usetype = usetype;
		this.path = path;
		this.title = title;
		this.version = version;
		if(mapAttachCheck != null)
			mapAttachCheck = mapAttachCheck;
		else 
			mapAttachCheck = new HashMap<>();
		init();
	}

	@SuppressWarnings({ "unchecked"})
	public ConflictResolutionEx(Map<String, Object> data) {
		this.usetype = (OISEditorType) data.get(USETYPE);
		this.path = (String) data.get(PERCPATH);
		this.title = (String) data.get(LOCALTITLE);
		Object objVersion = data.get(VERSION);
		if (objVersion != null && !objVersion.toString().trim().isEmpty()) {
			this.version = objVersion.toString();
		}
		Object objFiletype = data.get(FILETYPE);
		if (objFiletype != null) {
			this.filetype = (String) objFiletype;
		}
		Object objAttach = data.get(ATTACHCHECK);
		mapAttachCheck = new HashMap<>();
		if (objAttach != null) {
			Map<ResolutionType, List<Object>> attachData = (Map<ResolutionType, List<Object>>) objAttach;
			mapAttachCheck.putAll(attachData);
		} else {
			mapAttachCheck = new HashMap<>();
		}
		Object objLabel = data.get(LABEL);
		if (objLabel != null)
			label = objLabel.toString();
		Object objIgnore = data.get(IGNORE);
		if(objIgnore!=null)
			ignore = (boolean) objIgnore;
		else
			ignore = false;
		init();
	}

	/**
	 * Resets flags and data. IGNORE gets no entry here and is added only by checkByUsetype, so it
	 * has no entry after an export check.
	 */
	private void init() {
		mapResolutionType = new HashMap<>();
		mapResolutionType.put(ResolutionType.COPY, true);
		mapResolutionType.put(ResolutionType.RENAME, true);
		mapResolutionType.put(ResolutionType.COVER, true);
		mapResolutionType.put(ResolutionType.MERGE2GROUP, true);
		mapResolutionType.put(ResolutionType.VERSION, true);
		mapResolutionData = new HashMap<>();
		mapResolutionData.put(ResolutionType.COPY, "");
		mapResolutionData.put(ResolutionType.RENAME, "");
		mapResolutionData.put(ResolutionType.COVER, "");
		mapResolutionData.put(ResolutionType.MERGE2GROUP, "");
		mapResolutionData.put(ResolutionType.VERSION, "");
		listTitles = new ArrayList<>();
		this.isConflict = false;
		this.enableVersion = false;
		this.enableSerialno = false;
	}
	
	@SuppressWarnings("unchecked")
	public void startcheck(){
		// EXPORT compares against files on disk instead of stored snippets.
		if(usetype.equals(OISEditorType.EXPORT)){
			handleExport();
		}else{
			listConflictViews = new ArrayList<>();
			// Without a template for the path there is nothing to compare against, so the method
			// returns with isConflict false and without calling clear().
			Istemplate istpl = OISEditorProcessor.getInfoSnippetFormat("", path);
			if (istpl == null) 
				return;
			// Matches non-deleted snippets with the same parent path and title, and the same label
			// when one is set; values go through quoteLiteral because they sit inside
			// single-quoted literals.
			String sql = "inhertitle='" + quoteLiteral(path) + "' and localtitle='" + quoteLiteral(title)+"'";
			if(label != null && !label.isEmpty())
				sql += " and label='"+quoteLiteral(label)+"'";
			// These template switches feed checkByIsTemplate and the rename data.
			enableSerialno = InfoSnippetHelper.isEnableSerialno(istpl);
			enableVersion = InfoSnippetHelper.isEnableVersion(istpl);
			sql +=" and status!='deleted'";
			listConflictViews = OISEditorProcessor.lookISLists(sql, null, 0, 0);
			boolean cacheConflict = false;
			// A pending rename in the same batch that already takes this exact title counts as a
			// clash even when nothing is stored yet.
			List<Object> renames = mapAttachCheck.get(ResolutionType.RENAME);
			if(renames != null && !renames.isEmpty()){
				String wholeTitle = title;
				for(int i=0; i<renames.size(); i++){
					String cacheTitle = "";
					HashMap<String, Object> rename = (HashMap<String, Object>) renames.get(i);
					cacheTitle += rename.get("localtitle");
					if(wholeTitle.equals(cacheTitle)){
						cacheConflict = true;
						break;
					}
				}
			}
			if(listConflictViews.isEmpty() && !cacheConflict)
				return;
			// Order matters: checkByIsList may remove the single view, checkByUsetype and
			// checkByIsTemplate switch types off, and calculateResolutionData builds data only for
			// types still on.
			isConflict = true;
			checkByIsList();
			checkByUsetype();
			checkByIsTemplate();
			calculateResolutionData();
		}
		// Results stay in the flag and data maps; only the working lists and this instance's
		// attach map are emptied.
		clear();
	}
	
	public void clear() {
		if(listConflictViews != null)
			listConflictViews.clear();
		if(listViewsByPath != null)
			listViewsByPath.clear();
		if(mapAttachCheck != null)
			mapAttachCheck.clear();
	}
	
	private void checkByIsList() {
		// COVER is possible only when exactly one stored snippet clashes; the list can be empty
		// when only a pending rename caused the clash.
		if (listConflictViews.isEmpty() || listConflictViews.size()!=1){
			mapResolutionType.put(ResolutionType.COVER, false);
		}else{
			String isid = listConflictViews.get(0).getId();
			List<Object> listCover = mapAttachCheck.get(ResolutionType.COVER);			
			if(listCover != null && !listCover.isEmpty()){
				// If another batch item already covers that snippet, COVER is dropped and the view
				// is removed, so later steps no longer see it.
				if(listCover.contains(isid)){
					mapResolutionType.put(ResolutionType.COVER, false);
					listConflictViews.remove(0);
				}else{
					mapResolutionType.put(ResolutionType.COVER, true);
				}
			}
		}		
	}

	private void checkByUsetype() {
		// IGNORE stays off for every type except IMPORT with the ignore flag set; types not listed
		// keep their flags.
		mapResolutionType.put(ResolutionType.IGNORE, false);
		if (usetype.equals(OISEditorType.WHOLE_CREATE)) {
			mapResolutionType.put(ResolutionType.COPY, false);
			mapResolutionType.put(ResolutionType.COVER, false);
		} else if (usetype.equals(OISEditorType.OPEN)) {
			mapResolutionType.put(ResolutionType.COVER, false);
		} else if (usetype.equals(OISEditorType.IMPORT)) {
			mapResolutionType.put(ResolutionType.COPY, false);
			if(ignore)
				mapResolutionType.put(ResolutionType.IGNORE, true);
		} else if (usetype.equals(OISEditorType.IMPORT_SEQUENCE)) {
			mapResolutionType.put(ResolutionType.COPY, false);
			mapResolutionType.put(ResolutionType.COVER, false);
			mapResolutionType.put(ResolutionType.VERSION, false);
		} else if (usetype.equals(OISEditorType.MOVE)) {
			mapResolutionType.put(ResolutionType.COPY, false);
		} else if (usetype.equals(OISEditorType.COPY)) {
			mapResolutionType.put(ResolutionType.COVER, false);
		}
	}

	private void checkByIsTemplate() {
		// VERSION survives only if the template enables versions, and MERGE2GROUP only if it
		// enables serial numbers.
		if (mapResolutionType.get(ResolutionType.VERSION)){
			mapResolutionType.put(ResolutionType.VERSION, enableVersion);
		}
		if (mapResolutionType.get(ResolutionType.MERGE2GROUP)) {
			mapResolutionType.put(ResolutionType.MERGE2GROUP, enableSerialno);
		}
		// A stored snippet that already has a version can't join a serial group, and one with a
		// nonzero serialno can't be versioned, so at most one of the two stays open for it.
		if (listConflictViews.size() > 0) {
			IsView view = listConflictViews.get(0);
			Object verobj = view.get(VERSION);
			if (verobj != null && !verobj.toString().trim().isEmpty()) {
				mapResolutionType.put(ResolutionType.MERGE2GROUP, false);
			}
			Object serobj = view.get("serialno");
			if (serobj != null && Integer.parseInt(serobj.toString()) != 0) {
				mapResolutionType.put(ResolutionType.VERSION, false);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void calculateResolutionData() {
		// Collects all titles in the parent path, filtered by label like the clash query, for copy
		// and rename naming.
		String sql = "inhertitle='" + quoteLiteral(this.path) +"' and status!='deleted'";
		if(label != null && !label.isEmpty())
			sql+=" and label='"+quoteLiteral(label)+"'";
		listViewsByPath = OISEditorProcessor.lookISLists(sql, null, 0, 0);
		
		if(mapResolutionType.get(ResolutionType.RENAME)){
			mapResolutionData.put(ResolutionType.RENAME, getRenameData());
		}		
		if(mapResolutionType.get(ResolutionType.COPY)){
			mapResolutionData.put(ResolutionType.COPY, getCopyTitle());
		}
		if(mapResolutionType.get(ResolutionType.COVER)){
			// When COVER is still on, checkByIsList has left exactly one view; if that snippet is
			// open in the editor cache, it can't be covered.
			JComponent compFromCache = OISEditorCache.iseditorCache.get(getCoveredIsid());
			if(compFromCache != null){
				mapResolutionType.put(ResolutionType.COVER, false);
			}else{
				mapResolutionData.put(ResolutionType.COVER, getCoveredIsid());
			}
		}
		if(mapResolutionType.get(ResolutionType.IGNORE)){
			mapResolutionData.put(ResolutionType.IGNORE, null);
		}
		// Pending renames with the same title apply the same version and serialno exclusion as
		// stored snippets.
		List<Object> listRename = mapAttachCheck.get(ResolutionType.RENAME);			
		if(listRename != null && !listRename.isEmpty()){
			for(int i=0; i<listRename.size(); i++){
				HashMap<String, Object> rename = (HashMap<String, Object>) listRename.get(i);
				String localtitle = (String) rename.get(LOCALTITLE);
				if(localtitle.equals(title)){
					Object verobj = rename.get(VERSION);
					if (verobj != null && !verobj.toString().trim().isEmpty()) {
						mapResolutionType.put(ResolutionType.MERGE2GROUP, false);
					}
					Object serobj = rename.get("serialno");
					if (serobj != null && Integer.parseInt(serobj.toString()) != 0) {
						mapResolutionType.put(ResolutionType.VERSION, false);
					}
				}
			}
		}
		if(mapResolutionType.get(ResolutionType.MERGE2GROUP)){
			// If any clashing snippet is open in the editor cache, merging into a group is turned
			// off.
			if(enableSerialno && !listConflictViews.isEmpty()){
				for(int i=0; i<listConflictViews.size(); i++){
					IsView view = listConflictViews.get(i);
					String id = (String) view.get("id");
					JComponent compFromCache = OISEditorCache.iseditorCache.get(id);
					if(compFromCache != null){
						mapResolutionType.put(ResolutionType.MERGE2GROUP, false);
						break;
					}
				}
			}
			mapResolutionData.put(ResolutionType.MERGE2GROUP, getSerialno());
		}
		if(mapResolutionType.get(ResolutionType.VERSION)){
			// Versioning is refused if any clashing snippet is open, or if filetype is set and a
			// clashing snippet's dformat maps to a different file type.
			if(enableVersion && !listConflictViews.isEmpty()){
				for(int i=0; i<listConflictViews.size(); i++){
					IsView view = listConflictViews.get(i);
					String id = (String) view.get("id");
					JComponent compFromCache = OISEditorCache.iseditorCache.get(id);
					if(compFromCache != null){
						mapResolutionType.put(ResolutionType.VERSION, false);
						break;
					}
				}
				if(filetype != null){
					for(int i=0; i<listConflictViews.size(); i++){
						IsView view = listConflictViews.get(i);
						Object objdformat = view.get("dformat");
						if(objdformat != null){
							String dformat = objdformat.toString();
							String fileTypeByName = OISEditorTool.getFileTypeByName(dformat);
							if(!fileTypeByName.equals(filetype)){
								mapResolutionType.put(ResolutionType.VERSION, false);
								break;
							}
						}
					}
				}
			}
			// A pending rename with the same title but another filetype also rules out versioning.
			List<Object> attach = mapAttachCheck.get(ResolutionType.RENAME);			
			if(attach != null && !attach.isEmpty()){
				for(int i=0; i<attach.size(); i++){
					Map<String, Object> data = (Map<String, Object>) attach.get(i);
					String localtitle = (String) data.get(LOCALTITLE);
					if(localtitle.equals(title)){
						Object objFiletype = data.get(FILETYPE);
						if(objFiletype != null){
							String cacheFiletype = (String) objFiletype;
							if(!cacheFiletype.equals(filetype)){
								mapResolutionType.put(ResolutionType.VERSION, false);
								break;
							}
						}
					}
				}
			}
			mapResolutionData.put(ResolutionType.VERSION, getVersion());
		}
	}

	/**
	 * Finds the lowest copy number whose localized copy name is not an existing title in the path.
	 * On a match the number goes up and the scan restarts at the first view, because i = -1 is
	 * followed by i++. For example, if the names for 1 and 2 both exist, the scan restarts twice
	 * and returns the name for 3.
	 */
	private String getCopyTitle() {
		Integer copynum = 1;
		String vtitle = "";
		String copytitle = "";
		for (int i = 0; i < listViewsByPath.size(); i++) {
			IsView view = listViewsByPath.get(i);
			copytitle = String.format(
					UIAdapterUtil.getInstance().getLocalString("ISEditor_ConflictResolution_CopyName"),
					title, copynum);
			vtitle = (String) view.getViewfields().get(LOCALTITLE);
			if (vtitle.equals(copytitle)) {
				copynum++;
				i = -1;
			}
		}
		copytitle = String.format(
				UIAdapterUtil.getInstance().getLocalString("ISEditor_ConflictResolution_CopyName"),
				title, copynum);
		return copytitle;
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, Object> getRenameData() {
		HashMap<String, Object> ret = new HashMap<>();
		List<Object> filterList = new ArrayList<>();
		HashMap<String, Object> conflict = new HashMap<>();
		conflict.put(LOCALTITLE, title);
		if (enableSerialno)
			conflict.put("serialno", serialno);
		if (enableVersion)
			conflict.put(VERSION, version);
		ret.put("conflict", conflict);
		for (int i=0; i<listViewsByPath.size(); i++) {
			HashMap<String, Object> filterdata = new HashMap<>();
			String localtitle = (String) listViewsByPath.get(i).getViewfields().get(LOCALTITLE);
			filterdata.put(LOCALTITLE, localtitle);
			if (enableSerialno)
				filterdata.put("serialno", listViewsByPath.get(i).getViewfields().get("serialno"));
			if (enableVersion) {
				Object objVersion = listViewsByPath.get(i).getViewfields().get(VERSION);
				// A view without a version falls back to its localtitle in the version slot.
				if (objVersion != null && !objVersion.toString().isEmpty()) {
					filterdata.put(VERSION, objVersion.toString());
				} else
					filterdata.put(VERSION, localtitle);
			}
			filterList.add(filterdata);
		}
		List<Object> listRename = mapAttachCheck.get(ResolutionType.RENAME);			
		if(listRename != null && !listRename.isEmpty()){
			for(int i=0; i<listRename.size(); i++){
				HashMap<String, Object> rename = (HashMap<String, Object>) listRename.get(i);
				filterList.add(rename);
			}
		}
		ret.put("filter", filterList);
		return ret;
	}

	private String getCoveredIsid() {
		return listConflictViews.get(0).getId();
	}

	/**
	 * Doubles each single quote so the value stays inside a single-quoted SQL literal, e.g. it's
	 * becomes it''s; null is returned as it is.
	 */
	private static String quoteLiteral(String value) {
		if (value == null)
			return null;
		return value.replace("'", "''");
	}

	private Object getVersion() {
		if(listConflictViews==null)
			return null;
		Map<String, Object> ret = new HashMap<>();
		return ret;
	}

	@SuppressWarnings("unchecked")
	private Object getSerialno() {
		Map<String, Object> ret = new HashMap<>();
		List<Integer> serList = new ArrayList<>();
		int objser = 1;
		for (int i=0; i<listConflictViews.size(); i++) {
			Integer ser = (Integer)listConflictViews.get(i).get("serialno");
			if(ser==null)
				continue;
			if(!serList.contains(ser))
				serList.add(ser);
		}
		List<Object> listRename = mapAttachCheck.get(ResolutionType.RENAME);			
		if(listRename != null && !listRename.isEmpty()){
			for(int i=0; i<listRename.size(); i++){
				HashMap<String, Object> rename = (HashMap<String, Object>) listRename.get(i);
				String locattitle = rename.get(LOCALTITLE).toString();
				if(locattitle.equals(title)){
					Integer ser = (Integer) rename.get("serialno");
					if(ser==null)
						continue;
					if(!serList.contains(ser))
						serList.add(ser);
				}
			}
		}
		Collections.sort(serList);
		for(int i=0; i<serList.size();i++){
			if(serList.get(i) > objser)
				objser = serList.get(i);
		}
		objser += 1;
		if(objser ==1)
			objser = 2;
		ret.put("serialno", objser);
		return ret;
	}

	public boolean isConflict() {
		return isConflict;
	}

	public Map<ResolutionType, Object> getMapResolutionData() {
		return mapResolutionData;
	}

	public Map<ResolutionType, Boolean> getMapResolutionType() {
		return mapResolutionType;
	}

	/**
	 * Treats path as a directory and title as a file name, and switches off versioning and
	 * grouping for files; a missing directory means no clash.
	 */
	private void handleExport() {
		mapResolutionType.put(ResolutionType.VERSION, false);
		mapResolutionType.put(ResolutionType.MERGE2GROUP, false);
		File file =new File(path);
		if(!file.exists()){
			return;
		}
		File[] subFiles = file.listFiles();
		String conflictFilePath = "";
		// Only regular files count. A name equal to title, ignoring case, marks the clash, and its
		// absolute path becomes the COVER target.
		for(int i=0;i<subFiles.length;i++){
			if(subFiles[i].isFile()){
				listTitles.add(subFiles[i].getName());
				if(subFiles[i].getName().equalsIgnoreCase(title)){
					conflictFilePath = subFiles[i].getAbsolutePath();
					isConflict = true;
				}
			}	
		}
		if(!isConflict)
			return;
		
		
		// Rename data has the same conflict and filter shape as getRenameData, with plain file
		// names as the filter.
		HashMap<String, Object> ret = new HashMap<String, Object>();
		ret.put("conflict", title);
		ret.put("filter", listTitles);
		mapResolutionData.put(ResolutionType.RENAME, ret);
		
		
		// Copy naming compares names without extensions and restarts the scan each time the
		// numbered candidate already exists, as getCopyTitle does; the result has no extension.
		int num = 1;
		String name = OFileTool.getFileNameNoEx(title);
		String temp = String.format(
				UIAdapterUtil.getInstance().getLocalString("ISEditor_ConflictResolution_CopyName"),
				name, num);
		for(int i=0;i<listTitles.size();i++){
			String existname = OFileTool.getFileNameNoEx(listTitles.get(i));
			if(existname.equals(temp)){
				num++;
				temp = String.format(
						UIAdapterUtil.getInstance().getLocalString("ISEditor_ConflictResolution_CopyName"),
						name, num);
				i = -1;
			}
		}
		mapResolutionData.put(ResolutionType.COPY, temp);
		mapResolutionData.put(ResolutionType.COVER, conflictFilePath);
	}
}
