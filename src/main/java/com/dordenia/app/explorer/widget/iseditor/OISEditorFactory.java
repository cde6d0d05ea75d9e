/*
 * Builds an editor for one mode: the model is sized from the localized width and height and
 * wrapped in a view, and the view is placed in an OISEditor frame with this factory registered as
 * its listener. After that, the factory reacts to the view's events. It records opened ids in
 * OISEditorCache against the frame, swaps in a new view when the view hands over a different
 * model, retitles the frame, and closes it. The editor, view and type fields describe the current
 * frame and view, so they change when views are switched.
 */
package com.dordenia.app.explorer.widget.iseditor;

import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorBatchModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorWholeModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorBatchPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorWholePanel;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OISConnectPaneGroupUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 按模式建立编辑器：模型、视图（视图自带控制器）和承载它的窗口，并处理视图发出的编辑器事件
 */
public class OISEditorFactory implements ISEditorListener {

	private static Logger log = OriLog.getLogger(OISEditorFactory.class);

	static {
		// 关联信息组、路径选择器的外观类
		OISConnectPaneGroupUI.register();
	}

	/**
	 * 编辑器模式：新建、打开（批量）、复制、移动、导入、顺序导入、导出、分享、只读、自由（先选路径再编辑）
	 */
	public enum OISEditorType {
		WHOLE_CREATE, OPEN, COPY, MOVE, IMPORT, IMPORT_SEQUENCE, EXPORT, SHARE, READONLY, FREE
	}

	private OISEditor editor;
	private OISEditorPanel view;
	private OISEditorType type;
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * 建立编辑器窗口；失败时返回null
	 */
	public OISEditor createOISEditor(OISEditorType type, Map<String, Object> initdata) {
		// The type is recorded even when creation fails below.
		this.type = type;
		try {
			int w = adapter.getLocalBaseSize("ISEDITOR_WIDTH");
			int h = adapter.getLocalBaseSize("ISEDITOR_HEIGHT");
			view = createView(type, initdata, w, h);
			// Null comes back for modes that no branch builds; the caller then gets null and no
			// frame is made.
			if (view == null) {
				return null;
			}
			// Registered before the frame is built, so events the view fires from then on reach
			// this factory.
			view.addISEditorListener(this);
			editor = new OISEditor(titleOf(type, initdata), view);
			editor.setSize(w, h);
			return editor;
		} catch (Exception ex) {
			log.error("create iseditor " + type + " failed", ex);
			return null;
		}
	}

	/**
	 * 各模式的模型与视图
	 */
	protected OISEditorPanel createView(OISEditorType type, Map<String, Object> initdata, int w, int h) {
		OISEditorPanelModel model;
		switch (type) {
		case WHOLE_CREATE:
			model = new OISEditorWholeModel(type, initdata);
			model.setWidthWorkPanel(w);
			model.setHeightWorkPanel(h);
			return new OISEditorWholePanel(model);
		case OPEN:
			model = new OISEditorBatchModel(type, initdata);
			model.setWidthWorkPanel(w);
			model.setHeightWorkPanel(h);
			return new OISEditorBatchPanel(model);
		default:
			// Every other mode goes to OISEditorModeViews, which returns null for modes it does
			// not build.
			return OISEditorModeViews.createView(type, initdata, w, h);
		}
	}

	private String titleOf(OISEditorType type, Map<String, Object> initdata) {
		// containerTitle wins; otherwise a per-mode key such as ISEditor_Title_OPEN is used, then
		// the generic title.
		Object title = initdata == null ? null : initdata.get("containerTitle");
		if (title != null) {
			return title.toString();
		}
		String text = adapter.getLocalString("ISEditor_Title_" + type.name());
		return text == null ? adapter.getLocalString("ISEditor_Title") : text;
	}

	public OISEditorPanel getOISEditorView() {
		return view;
	}

	public OISEditor getOISEditor() {
		return editor;
	}

	public OISEditorType getType() {
		return type;
	}

	/**
	 * 视图发出的编辑器事件：-1 登记已打开的信息，2/6 换用新模型的视图，3 关闭，4 改标题；
	 * 其余（0、1、5、7）由外部监听者处理
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void fireISEditorChanged(ISEditorEvent e) {
		Object data = e.getData();
		switch (e.getType()) {
		case -1:
			if (data instanceof String) {
				// Each id maps to this frame; a later put for the same id replaces the frame
				// stored before.
				OISEditorCache.iseditorCache.put((String) data, editor);
			} else if (data instanceof List) {
				for (Object id : (List<Object>) data) {
					if (id != null) {
						OISEditorCache.iseditorCache.put(id.toString(), editor);
					}
				}
			}
			break;
		case 2:
		case 6:
			switchView(data);
			break;
		case 3:
			// Cache entries are removed before the frame closes; closeEditor bypasses the view's
			// own close handling.
			removeFromCache();
			if (editor != null) {
				editor.closeEditor();
			}
			break;
		case 4:
			if (editor != null) {
				if (data instanceof OISEditorPanelModel) {
					// A model supplies its frame title, any other non-null value supplies its
					// text, and null keeps the current title.
					editor.setTitle(((OISEditorPanelModel) data).getFrameTitle());
				} else if (data != null) {
					editor.setTitle(data.toString());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 以新模型建立视图并替换窗口中的视图；原视图的外部监听者转给新视图
	 */
	private void switchView(Object data) {
		if (editor == null || !(data instanceof OISEditorPanelModel)) {
			return;
		}
		OISEditorPanelModel model = (OISEditorPanelModel) data;
		OISEditorPanel old = view;
		// A width of 0 means the model was never sized, so the current view's size is reused, or
		// the frame's size when there is no view.
		if (model.getWidthWorkPanel() == 0) {
			model.setWidthWorkPanel(old == null ? editor.getWidth() : old.getWidth());
			model.setHeightWorkPanel(old == null ? editor.getHeight() : old.getHeight());
		}
		OISEditorPanel newView;
		if (model instanceof OISEditorBatchModel) {
			newView = new OISEditorBatchPanel(model);
			type = OISEditorType.OPEN;
		} else if (model instanceof OISEditorWholeModel) {
			newView = new OISEditorWholePanel(model);
			type = OISEditorType.WHOLE_CREATE;
		} else {
			// Models of any other kind leave the frame, view, type and cache untouched.
			return;
		}
		if (old != null) {
			// Listeners move over from the old view, so this factory, registered on it, and any
			// external listeners keep hearing the new view.
			for (ISEditorListener listener : old.getEditorListeners()) {
				newView.addISEditorListener(listener);
			}
		} else {
			newView.addISEditorListener(this);
		}
		// Ids registered by the old view stop pointing at this frame.
		removeFromCache();
		view = newView;
		editor.setView(newView);
		editor.revalidate();
		editor.repaint();
	}

	private void removeFromCache() {
		// Removes entries by reference to this frame, so entries belonging to other editors stay.
		OISEditorCache.iseditorCache.values().removeIf(v -> v == editor);
	}
}
