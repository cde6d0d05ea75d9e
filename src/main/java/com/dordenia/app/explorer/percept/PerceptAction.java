/*
 * Handles explorer messages sent to perceptAction. The first argument must be a Map; it is read
 * once and processed on the Swing event thread. Processing first switches any open explorer window
 * to percpath, then opens or creates snippets through openEditor, which builds an editor from
 * OISEditorFactory and, when a window exists, sends the editor's events to that window's
 * ExternalController.
 */
package com.dordenia.app.explorer.percept;

import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.platform.util.log.OriLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * 资源管理器应用的动作（注册表中的perceptAction）。桌面以反射新建本类并调用perceptAction(Object[])，
 * 参数的第一项为消息：
 * <ul>
 * <li>percpath：资源管理器要切换到的路径（可带标签）</li>
 * <li>actiontype："open"打开信息片；"attach_wholecreate"、"wholecreate"或OISEditorType.WHOLE_CREATE新建信息片；
 * 其余（如"switch"或没有）只切换路径</li>
 * <li>data：打开时为{ids: List&lt;String&gt;, tpids: Map id→tpid}，新建时为{initdata: 编辑器的初始数据}</li>
 * </ul>
 */
public class PerceptAction {

	protected static Logger log = OriLog.getLogger(PerceptAction.class);

	/**
	 * Returns after logging when the array is null or empty or its first item is not a Map; any
	 * other items are ignored.
	 */
	@SuppressWarnings("unchecked")
	public void perceptAction(Object[] data) {
		if (data == null || data.length == 0 || !(data[0] instanceof Map)) {
			log.error("perceptAction without message");
			return;
		}
		// The map is kept as passed, not copied, so later changes by the sender before the queued
		// run executes are seen by handle.
		final Map<String, Object> msg = (Map<String, Object>) data[0];
		log.info("perceptAction " + msg);
		Runnable run = new Runnable() {
			public void run() {
				handle(msg);
			}
		};
		// Already on the event thread, the message is handled before this method returns; from
		// another thread it is only queued, so the caller returns before anything happens.
		if (SwingUtilities.isEventDispatchThread()) {
			run.run();
		} else {
			SwingUtilities.invokeLater(run);
		}
	}

	@SuppressWarnings("unchecked")
	private void handle(Map<String, Object> msg) {
		// The frame may be null when no explorer window exists; the path switch is then skipped,
		// but an editor may still open without one.
		PerceptFrame frame = findFrame();
		String percpath = (String) msg.get("percpath");
		if (frame != null && percpath != null && !percpath.isEmpty()) {
			frame.switchPath(percpath);
		}
		Object actiontype = msg.get("actiontype");
		Map<String, Object> data = (Map<String, Object>) msg.get("data");
		// With actiontype open, ids is required, and tpids is passed through even when missing.
		// For example, ids [a,b] with percpath P gives initdata {isid: [a,b], tpid: tpids,
		// switchpath: P}.
		if ("open".equals(actiontype)) {
			HashMap<String, Object> initdata = new HashMap<String, Object>();
			List<String> ids = data == null ? null : (List<String>) data.get("ids");
			// A null data map or a missing or empty id list ends here, after any path switch has
			// already run.
			if (ids == null || ids.isEmpty()) {
				log.error("perceptAction open without ids");
				return;
			}
			initdata.put("isid", ids);
			initdata.put("tpid", data.get("tpids"));
			initdata.put("switchpath", percpath);
			openEditor(OISEditorFactory.OISEditorType.OPEN, initdata, frame);
		} else if (actiontype == OISEditorFactory.OISEditorType.WHOLE_CREATE || "wholecreate".equals(actiontype)
				|| "attach_wholecreate".equals(actiontype)) {
			// The enum constant is matched by identity, the two strings by equals. A supplied
			// initdata map is used as it stands and gets no percpath; only when it is absent is a
			// new map built holding percpath, which may itself be null. Any other actiontype, such
			// as switch, stops after the path switch.
			Map<String, Object> initdata = data == null ? null : (Map<String, Object>) data.get("initdata");
			if (initdata == null) {
				initdata = new HashMap<String, Object>();
				initdata.put("percpath", percpath);
			}
			openEditor(OISEditorFactory.OISEditorType.WHOLE_CREATE, initdata, frame);
		}
	}

	/**
	 * 打开的资源管理器窗口
	 */
	private static PerceptFrame findFrame() {
		// Prefers the window set in PerceptFrame's static field, but only while it is opened.
		PerceptFrame frame = PerceptFrame.getCurrent();
		if (frame != null && frame.isOpened()) {
			return frame;
		}
		// Otherwise returns the first PerceptFrame the manager lists, without checking whether it
		// is opened.
		for (OBaseFrame f : FrameManager.getInstance().getAllFrames()) {
			if (f instanceof PerceptFrame) {
				return (PerceptFrame) f;
			}
		}
		return null;
	}

	/**
	 * 以某一模式打开信息编辑器；资源管理器窗口开着时，编辑器的切换与关闭事件交给它
	 * 
	 * @return 打开的编辑器，不能建立时为null（并提示）
	 */
	public static OISEditor openEditor(OISEditorFactory.OISEditorType type, Map<String, Object> initdata, PerceptFrame frame) {
		// A new factory is used per call because its getOISEditorView() is read after creation and
		// belongs to this editor.
		OISEditorFactory factory = new OISEditorFactory();
		OISEditor editor = factory.createOISEditor(type, initdata);
		// When the factory gives no editor, the user sees an alert in place of an exception; if a
		// window is given, the alert locks it, and the caller receives null.
		if (editor == null) {
			log.error("iseditor " + type + " cannot be created");
			UIAdapterUtil adapter = UIAdapterUtil.getInstance();
			OAlertFrame alert = new OAlertFrame(adapter.getLocalString("Pips_Operation_Dialog_Title"), PerceptFrame.FRAME_CLASS,
					adapter.getLocalString("Pips_Editor_Unavailable"));
			alert.open();
			if (frame != null) {
				alert.lockFrame(frame);
			}
			return null;
		}
		// Only with both a window and a view does the window's ExternalController receive the
		// editor's switch and close events; otherwise the editor runs without reporting back.
		if (frame != null && factory.getOISEditorView() != null) {
			factory.getOISEditorView().addISEditorListener(frame.getExternalController());
		}
		// Called after the listener is added, so the listener is already attached for anything the
		// editor fires from here on.
		editor.open();
		return editor;
	}
}
