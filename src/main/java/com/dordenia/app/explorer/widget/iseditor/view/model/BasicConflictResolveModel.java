/*
 * Holds the choices for a conflict dialog: which resolution types apply, the data for each type,
 * the chosen type, a tip text, and the title and version used for rename checks. Both check
 * methods answer false here; PipsConflictResolveModel overrides them with checks against its own
 * data.
 */
package com.dordenia.app.explorer.widget.iseditor.view.model;

import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx.ResolutionType;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 冲突处理对话框的数据：可用的处理方式、每种方式的数据和用户的选择
 */
public class BasicConflictResolveModel {

	protected Map<ResolutionType, Boolean> mapResolutionType;
	protected Map<ResolutionType, Object> mapResolutionData;
	protected ResolutionType selectedType;
	protected String conflictTip;
	/**
	 * Empty by default; PipsConflictResolveModel fills it, and the version below, from its rename
	 * data.
	 */
	protected String simpleTitle = "";
	protected String version = "";

	public BasicConflictResolveModel() {
		this(new HashMap<ResolutionType, Boolean>(), new HashMap<ResolutionType, Object>());
	}

	public BasicConflictResolveModel(Map<ResolutionType, Boolean> mapResolutionType, Map<ResolutionType, Object> mapResolutionData) {
		// Null maps are replaced with empty ones, so the getters never return null.
		this.mapResolutionType = mapResolutionType == null ? new HashMap<ResolutionType, Boolean>() : mapResolutionType;
		this.mapResolutionData = mapResolutionData == null ? new HashMap<ResolutionType, Object>() : mapResolutionData;
		// The tip comes from a localised string looked up by key.
		conflictTip = UIAdapterUtil.getInstance().getLocalString("ISEditor_OConflictResolvePanel_Tip");
	}

	public String getConflictTip() {
		return conflictTip;
	}

	public void setConflictTip(String conflictTip) {
		this.conflictTip = conflictTip;
	}

	public String getSimpleTitle() {
		return simpleTitle;
	}

	public String getVersion() {
		return version;
	}

	public ResolutionType getSelectedType() {
		return selectedType;
	}

	public void setSelectedType(ResolutionType selectedType) {
		this.selectedType = selectedType;
	}

	public Map<ResolutionType, Boolean> getMapResolutionType() {
		return mapResolutionType;
	}

	public Map<ResolutionType, Object> getMapResolutionData() {
		return mapResolutionData;
	}

	/**
	 * 新标题是否与已有信息冲突
	 */
	public boolean checkTitleConflict(String title) {
		return false;
	}

	/**
	 * 新版本号是否已存在
	 */
	public boolean checkVersionConflict(String version) {
		return false;
	}
}
