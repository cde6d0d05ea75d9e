/*
 * Holds the editor's state for one info snippet: dirty and save flags, ids, the loading state of
 * unstructured data and the frame title. setInfo is the only setter with side effects. It
 * recomputes whether the snippet belongs to the system's current time period and rebuilds
 * frameTitle, so a title set earlier through setFrameTitle is overwritten.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.framework.service.manage.data.DordeniaSystem;

public class InfoData {
	
	private boolean dirty;
	private boolean isCurActiveAndCurInfo;//当前显示版本是否为当前时段下的信息
	private InfoSnippet info;
	private String isid;
	private UnstrucDataState stateUnstrucData;
	private String switchPath;
	private String tpid;
	private String frameTitle;
	/**
	 * Defaults: not yet initialised, and saving allowed until setCanSave(false) is called.
	 */
	private boolean init = false;
	private boolean canSave = true;
	
	public enum UnstrucDataState{
		NULL,LOADING,LOADED, INITING,INITED
	}
	
	public boolean isDirty() {
		return dirty;
	}
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	public InfoSnippet getInfo() {
		return info;
	}
	public void setInfo(InfoSnippet info) {
		this.info = info;
		// Starts true and is cleared only when the snippet's "timeperiod" property differs from
		// the system's current tpid; that property must be present, since equals is called on it.
		this.isCurActiveAndCurInfo = true;
		String infoTpid = (String) this.info.getProperty().get("timeperiod");
		if(!infoTpid.equals(DordeniaSystem.getInstance().getTimePeriod().getTpid())) {
			isCurActiveAndCurInfo = false;
		}
		frameTitle = InfoSnippetHelper.getLocalTitleByInfo(info);
		Integer serialnoByInfo = InfoSnippetHelper.getSerialnoByInfo(info);
		// Example: title "Report", serial 2 and version "3" give "Report_2_V3"; a serial of 0 or
		// null, or an empty or null version, leaves that suffix off.
		if(serialnoByInfo != null && serialnoByInfo.intValue() != 0){
			frameTitle += "_" + serialnoByInfo;
		}
		String versionByInfo = InfoSnippetHelper.getVersionByInfo(info);
		if(versionByInfo != null && !versionByInfo.isEmpty()){
			frameTitle += "_V" + versionByInfo;
		}
		
	}
	
	public boolean isCurActiveAndCurInfo() {
		return isCurActiveAndCurInfo;
	}
	
	/**
	 * Overrides the value setInfo computed, until setInfo runs again.
	 */
	public void setCurActiveAndCurInfo(boolean isCurActiveAndCurInfo) {
		this.isCurActiveAndCurInfo = isCurActiveAndCurInfo;
	}
	
	public String getIsid() {
		return isid;
	}
	public void setIsid(String isid) {
		this.isid = isid;
	}
	public UnstrucDataState getStateUnstrucData() {
		return stateUnstrucData;
	}
	public void setStateUnstrucData(UnstrucDataState stateUnstrucData) {
		this.stateUnstrucData = stateUnstrucData;
	}
	public String getSwitchPath() {
		return switchPath;
	}
	public void setSwitchPath(String switchPath) {
		this.switchPath = switchPath;
	}
	public String getTpid() {
		return tpid;
	}
	public void setTpid(String tpid) {
		this.tpid = tpid;
	}
	public String getFrameTitle() {
		return frameTitle;
	}
	public void setFrameTitle(String frameTitle) {
		this.frameTitle = frameTitle;
	}
	public boolean isInit() {
		return init;
	}
	public void setInit(boolean init) {
		this.init = init;
	}
	public boolean isCanSave() {
		return canSave;
	}
	public void setCanSave(boolean canSave) {
		this.canSave = canSave;
	}
}
