/*
 * Holds the state of the free-editing view, filled from optional initdata with defaults. Missing
 * keys leave fields unset. The file type defaults to "html", and the constructor always reports
 * success (returncode 1). Callers keep label, dirty and viewChange up to date while the user
 * edits.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.Map;

/**
 * 自由编辑模型：先写内容（按文件类型的非结构化编辑器），再选路径；
 * 保存时转为该路径下的新建视图，内容带过去
 */
public class OISEditorFreeModel extends OISEditorPanelModel {

	private String label;
	private boolean dirty;
	private boolean viewChange;

	public OISEditorFreeModel(OISEditorFactory.OISEditorType editorType, Map<String, Object> initdata, int widthWorkPanel,
			int heightWorkPanel) {
		this.editorType = editorType;
		this.widthWorkPanel = widthWorkPanel;
		this.heightWorkPanel = heightWorkPanel;
		// The default is set before initdata is read, so a missing or empty "filetype" leaves
		// "html".
		fileType = "html";
		if (initdata != null) {
			Object objPath = initdata.get("percpath");
			if (objPath != null) {
				path = objPath.toString();
			}
			Object objLabel = initdata.get("label");
			if (objLabel != null) {
				label = objLabel.toString();
			}
			Object objType = initdata.get("filetype");
			if (objType != null && !objType.toString().isEmpty()) {
				fileType = objType.toString();
			}
			Object objState = initdata.get("framestate");
			// Only an actual FrameState object is taken, and any other value is ignored.
			if (objState instanceof FrameState) {
				frameState = (FrameState) objState;
			}
			// The unstructured data is stored as given, and it is null when the key is absent.
			unstructData = initdata.get("unstrucdata");
			Object objSwitch = initdata.get("switchpath");
			if (objSwitch != null) {
				switchPath = objSwitch.toString();
			}
		}
		// No input is checked here, so even a null initdata gives returncode 1.
		returncode = 1;
		returnmsg = "";
		setFrameTitle(UIAdapterUtil.getInstance().getLocalString("ISEditor_Title_FREE"));
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isViewChange() {
		return viewChange;
	}

	public void setViewChange(boolean viewChange) {
		this.viewChange = viewChange;
	}
}
