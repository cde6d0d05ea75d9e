/*
 * Builds the model and view for the modes the factory does not handle itself, passing the initial
 * data map and the work-area size to each model. Modes without a case here return null, which the
 * factory treats as a failed creation. Keys each model reads from the map stay inside that model;
 * this class only pulls out the few values that the move and copy constructors take directly.
 */
package com.dordenia.app.explorer.widget.iseditor;

import com.dordenia.app.explorer.widget.iseditor.model.OISEditorCopyModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorExportModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorFreeModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorImportModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorMoveModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorReadOnlyModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorShareModel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorCopyPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorExportPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorFreePanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorImportPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorMovePanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorReadOnlyPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorSharePanel;

import java.util.HashMap;
import java.util.Map;

/**
 * 新建、打开以外各模式的视图。
 * 移动、复制的初始数据：isid（列表或逗号分隔）、tpid（isid→时段）、percpath（目标路径）、label；
 * 导入：percpath、filepath（文件列表）等；只读：filetype、filepath、containerTitle；
 * 导出：isid、tpid、filepath（目录）、personName、completeexport；分享：isid、tpid、ExpByOri；
 * 自由：percpath、label、filetype、unstrucdata、framestate
 */
class OISEditorModeViews {

	static OISEditorPanel createView(OISEditorFactory.OISEditorType type, Map<String, Object> initdata, int w, int h) {
		// Null data becomes a fresh empty map; otherwise the caller's own map is passed on and may
		// be changed here.
		Map<String, Object> data = initdata == null ? new HashMap<String, Object>() : initdata;
		switch (type) {
		case READONLY:
			return new OISEditorReadOnlyPanel(new OISEditorReadOnlyModel(type, data, w, h));
		case IMPORT:
		case IMPORT_SEQUENCE:
			// Sequence import forces sequenceimport to true unless the caller already set the key,
			// so an explicit false is kept.
			if (type == OISEditorFactory.OISEditorType.IMPORT_SEQUENCE && !data.containsKey("sequenceimport")) {
				data.put("sequenceimport", Boolean.TRUE);
			}
			return new OISEditorImportPanel(new OISEditorImportModel(type, data, w, h));
		case MOVE: {
			Object isid = data.get("isid");
			String path = string(data.get("percpath"));
			// Only a String isid reaches the move model as its id; a list gives null there, while
			// the map still carries the list.
			return new OISEditorMovePanel(new OISEditorMoveModel(type, data, path, isid instanceof String ? (String) isid : null,
					string(data.get("name")), w, h));
		}
		case COPY: {
			Object isid = data.get("isid");
			// Any isid is turned into text, so a List arrives in its toString form, for example
			// "[a, b]".
			return new OISEditorCopyPanel(new OISEditorCopyModel(type, data, isid == null ? null : isid.toString(),
					string(data.get("percpath")), w, h));
		}
		case EXPORT:
			return new OISEditorExportPanel(new OISEditorExportModel(type, data, w, h));
		case SHARE:
			return new OISEditorSharePanel(new OISEditorShareModel(type, data, w, h));
		case FREE:
			return new OISEditorFreePanel(new OISEditorFreeModel(type, data, w, h));
		default:
			// WHOLE_CREATE and OPEN reach this branch, because the factory builds those two
			// itself.
			return null;
		}
	}

	private static String string(Object o) {
		return o == null ? null : o.toString();
	}
}
