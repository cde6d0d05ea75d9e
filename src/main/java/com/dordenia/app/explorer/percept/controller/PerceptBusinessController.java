/*
 * Handles toolbar commands and list clicks for the explorer window. actionPerformed maps each
 * command string to a handler. Most handlers read the current table's selection through
 * getSelected, flatten comma-joined ids, and pass a map built by editorData to
 * PerceptAction.openEditor, sometimes after a path or local-file picker. Deletion instead calls
 * OISEditorProcessor.deleteInfoSnippet on a background thread behind the frame's waiting
 * indicator. changeMenuAndToolBar enables buttons from the selection count, the current time
 * period and the model's serialno and version flags.
 */
package com.dordenia.app.explorer.percept.controller;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.PerceptAction;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.apputil.ExplorerUtil;
import com.dordenia.app.explorer.percept.comp.TableShowPane;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.percept.model.PerceptType;
import com.dordenia.app.explorer.percept.view.PerceptToolBar;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.filter.OPipsTreeFilterCopyImpl;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 资源管理器的业务操作：工具条按钮、列表的单击与双击。
 * 新建、打开及复制、移动、导入、导出、分享都交给信息编辑器，删除经信息库服务完成，
 * 数据变化再由服务的事件回到窗口（ExternalController）。
 */
public class PerceptBusinessController implements ActionListener, IsListViewListener {

	protected static Logger log = OriLog.getLogger(PerceptBusinessController.class);

	private PerceptFrame frame;

	private ExplorerModel model;

	private PerceptToolBar toolBar;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public PerceptBusinessController(PerceptFrame frame) {
		this.frame = frame;
		this.model = frame.getModel();
		this.toolBar = frame.getPercToolBar();
	}

	/**
	 * 按选中的信息片设置工具条：有选中时才可复制、移动、删除、导出、分享，
	 * 只选中一条时才可记流水号或版本；非当前时间段只可导出和分享
	 */
	public void changeMenuAndToolBar(List<IsView> selected) {
		int count = selected == null ? 0 : selected.size();
		// In the semantic dimension every button is disabled and the returned state ignores the
		// selection.
		if (PercNodeHelper.isSementicDimension(model.getPath())) {
			toolBar.setAllButtonEnabled(false);
			return;
		}
		// Outside the current time period, only export and share can be enabled, and only with a
		// selection.
		boolean current = ExplorerUtil.isCurrentTimePeriod();
		toolBar.getAddIsp().setEnabled(current);
		toolBar.getImpor().setEnabled(current);
		toolBar.getCopy().setEnabled(current && count > 0);
		toolBar.getMove().setEnabled(current && count > 0);
		toolBar.getDelete().setEnabled(current && count > 0);
		toolBar.getExport().setEnabled(count > 0);
		toolBar.getShare().setEnabled(count > 0);
		// For example, one selected row in the current period enables Add Serialno only if
		// model.isCanSerialno() is also true.
		toolBar.getAddSerialno().setEnabled(current && count == 1 && model.isCanSerialno());
		toolBar.getAddVersion().setEnabled(current && count == 1 && model.isCanVersion());
	}

	private TableShowPane getShowPane() {
		return (TableShowPane) frame.getDataShowPane();
	}

	/**
	 * Returns an empty list when no table is selected, so callers can iterate without a null
	 * check.
	 */
	List<IsView> getSelected() {
		OIsListPane table = getShowPane().getSelectedTable();
		if (table == null) {
			return new ArrayList<IsView>();
		}
		return table.getSelectedIsViews();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		log.info("toolbar action " + cmd);
		if ("new".equals(cmd)) {
			newInfoSnippet();
		} else if ("delete".equals(cmd)) {
			confirmDelete();
		} else if ("viewswitch".equals(cmd) || "arrow".equals(cmd)) {
			switchView();
		} else if ("copy".equals(cmd)) {
			choosePath(OISEditorFactory.OISEditorType.COPY);
		} else if ("move".equals(cmd)) {
			choosePath(OISEditorFactory.OISEditorType.MOVE);
		} else if ("import".equals(cmd)) {
			chooseLocal(OISEditorFactory.OISEditorType.IMPORT);
		} else if ("export".equals(cmd)) {
			chooseLocal(OISEditorFactory.OISEditorType.EXPORT);
		} else if ("share".equals(cmd)) {
			openEditor(OISEditorFactory.OISEditorType.SHARE);
		} else if ("addserialno".equals(cmd)) {
			addSerialno();
		} else if ("addversion".equals(cmd)) {
			addVersion();
		} else if ("search".equals(cmd)) {
			search(toolBar.getSearchField().getText().trim());
		}
	}

	/**
	 * 搜索信息片：重新列出节点的信息片，当前标签的列表只留标题含关键字的（关键字为空时全部列出）
	 */
	private void search(String keyword) {
		// The node is reloaded first, so a new search starts from the full list rather than the
		// previous result.
		getShowPane().loadData(model.getPath());
		OIsListPane table = getShowPane().getSelectedTable();
		if (table == null || keyword.isEmpty()) {
			return;
		}
		// A copy of the data list is walked, so rows removed by deleteIsView can't disturb the
		// loop. The match is a case-sensitive substring test: keyword "plan" keeps "Q3 plan" and
		// removes "Budget".
		for (IsView isv : new ArrayList<IsView>(table.getModel().getDataList())) {
			Object title = isv.get("localtitle");
			// Date titles are formatted before matching; any other value, including null, is
			// matched through String.valueOf.
			String text = title instanceof Date ? OISEditorTool.format((Date) title) : String.valueOf(title);
			if (!text.contains(keyword)) {
				table.deleteIsView(isv.getId());
			}
		}
	}

	/**
	 * 记流水号：为选中的信息片在其序号组里新建下一个序号的信息片，再打开它
	 */
	private void addSerialno() {
		List<IsView> selected = getSelected();
		// Nothing happens unless exactly one row is selected, which matches the toolbar rule.
		if (selected.size() != 1) {
			return;
		}
		// 新的序号信息片的正文取与原信息片相同的格式
		Object dformat = selected.get(0).get("dformat");
		// Only the first id of a merged, comma-joined view is used. A missing dformat is passed as
		// an empty string.
		openNew(OISEditorProcessor.createSerialnoInfo(selected.get(0).getId().split(",")[0], dformat == null ? "" : dformat.toString(), ""));
	}

	/**
	 * 记版本：为选中的信息片新建下一个版本（主数据、用户批注与正文取自它），再如记流水号一样打开它
	 */
	private void addVersion() {
		List<IsView> selected = getSelected();
		if (selected.size() == 1) {
			// Like addSerialno, this works on the first id of the single selected view.
			openNew(OISEditorProcessor.upgradeInfoSnippet(OISEditorProcessor.getInfoSnippet(selected.get(0).getId().split(",")[0], "", false)));
		}
	}

	/**
	 * 打开记流水号或记版本新建的信息片
	 */
	private void openNew(String isid) {
		// A null id means nothing was created, so no editor opens.
		if (isid == null) {
			return;
		}
		HashMap<String, String> tpids = new HashMap<String, String>();
		// The new snippet is filed under the model's current time period.
		tpids.put(isid, model.getTpid());
		PerceptAction.openEditor(OISEditorFactory.OISEditorType.OPEN,
				editorData(new ArrayList<String>(java.util.Arrays.asList(isid)), tpids, model.getCurPath(), model.getLabel()), frame);
	}

	/**
	 * 在当前路径与标签下新建信息片：文件类型取模板允许新建的第一种，没有时为html
	 */
	public void newInfoSnippet() {
		String fileType = "html";
		List<String> types = ExplorerUtil.getNewActionTypes(InfoSnippetHelper.getEnableUnstrucTypes(model.getIstpl()));
		// A null or empty type list keeps "html" as the file type.
		if (types != null && !types.isEmpty()) {
			fileType = types.get(0);
		}
		HashMap<String, Object> initdata = new HashMap<String, Object>();
		String label = model.getLabel();
		initdata.put("filetype", fileType);
		initdata.put("percpath", model.getCurPath());
		// Unlike percpath, which uses getCurPath(), switchpath is built from getPath() plus "-"
		// plus the label.
		initdata.put("switchpath", model.getPath() + "-" + label);
		initdata.put("label", label);
		PerceptAction.openEditor(OISEditorFactory.OISEditorType.WHOLE_CREATE, initdata, frame);
	}

	/**
	 * 复制、移动先在路径选择窗口选目标（只列与选中信息片同一信息类别的节点），再以目标路径与标签打开编辑器
	 */
	private void choosePath(final OISEditorFactory.OISEditorType type) {
		StringBuilder clazz = new StringBuilder();
		for (IsView isv : getSelected()) {
			Object inhertitle = isv.get("inhertitle");
			// Views without inhertitle, or whose node lookup returns null, add no class.
			Percnode node = inhertitle == null ? null : OISEditorProcessor.getPercNode("", inhertitle.toString(), false, 0, 0);
			if (node != null) {
				// The classes are joined with a trailing comma: two views of classes A and B give
				// "A,B,". Duplicates are kept.
				clazz.append(node.getPercclazz()).append(',');
			}
		}
		// If no selected view yielded a class, no picker opens.
		if (clazz.length() == 0) {
			return;
		}
		final OPipsSelectFilesWindow win = new OPipsSelectFilesWindow(adapter.getLocalString("Pips_Toolbar_" + type.name() + "_SelectPath"),
				model.getCurPath(), 1, "", true, "", adapter.getLocalString("Pips_Warn_Go"), true, false, "", false, false);
		win.getFileTextField().setVisible(false);
		win.getLabel().setVisible(false);
		win.setTreePath(PerceptType.LIFE_CONTENT.getName());
		win.setFrameClass("OriExplorerFrame");
		win.getPipsTree().addFilter(new OPipsTreeFilterCopyImpl(clazz.toString()));
		win.addListeners(new OPipsSelectFilesWindowListener() {
			@Override
			public void actionCompleted(OPipsSelectFilesWindowEvent e) {
				win.close();
				// The picked path is split by PercNodeHelper into its parent name and its label;
				// these replace the current path and label.
				openEditor(type, PercNodeHelper.getParentName(e.getPath()), PercNodeHelper.getLabel(e.getPath()), null);
			}
		});
		win.open();
	}

	/**
	 * 导入先在本机文件窗口选文件（可多选），导出先选存放的文件夹，再打开编辑器
	 */
	private void chooseLocal(final OISEditorFactory.OISEditorType type) {
		final boolean importing = type == OISEditorFactory.OISEditorType.IMPORT;
		// Export needs a selection; import works without one.
		if (!importing && getSelected().isEmpty()) {
			return;
		}
		final OLocalSelectFilesWindow win = new OLocalSelectFilesWindow(adapter.getLocalString("Pips_Toolbar_" + type.name() + "_SelectPath"));
		win.setIsHasCheckBox(false);
		// Import returns files, allowing several; export returns one folder.
		win.setReturnIsFile(importing);
		win.setMultipleChoice(importing);
		win.setFrameClass("OriExplorerFrame");
		win.addWindowListener(new OLocalSelectFilesWindowListener() {
			@Override
			public void actionCompleted(OLocalSelectFilesWindowEvent e) {
				HashMap<String, Object> extra = new HashMap<String, Object>();
				if (importing) {
					List<String> files = new ArrayList<String>();
					for (FileItem item : e.getFiles()) {
						files.add(item.getPath());
					}
					// For import, "filepath" holds a list of paths; for export it holds a single
					// path.
					extra.put("filepath", files);
				} else {
					extra.put("filepath", e.getPath());
				}
				openEditor(type, model.getCurPath(), model.getLabel(), extra);
			}
		});
		win.open();
	}

	/**
	 * 以选中的信息片打开某一模式的编辑器
	 */
	private void openEditor(OISEditorFactory.OISEditorType type) {
		openEditor(type, model.getCurPath(), model.getLabel(), null);
	}

	private void openEditor(OISEditorFactory.OISEditorType type, String percpath, String label, Map<String, Object> extra) {
		List<IsView> selected = getSelected();
		List<String> ids = new ArrayList<String>();
		HashMap<String, String> tpids = new HashMap<String, String>();
		for (IsView isv : selected) {
			// 合并的视图（流水号、版本）以逗号连着多个id
			for (String id : isv.getId().split(",")) {
				ids.add(id);
				Object tp = isv.get("timeperiod");
				tpids.put(id, tp == null ? model.getTpid() : tp.toString());
			}
		}
		// Only IMPORT proceeds with no ids.
		if (ids.isEmpty() && type != OISEditorFactory.OISEditorType.IMPORT) {
			return;
		}
		HashMap<String, Object> initdata = editorData(ids, tpids, percpath, label);
		initdata.put("IsViews", selected);
		if (extra != null) {
			// Extra entries are added last, so they override any key already in the map.
			initdata.putAll(extra);
		}
		PerceptAction.openEditor(type, initdata, frame);
	}

	/**
	 * 编辑器的初始数据：信息片id及其时间段、所在路径与标签
	 */
	private HashMap<String, Object> editorData(List<String> ids, Map<String, String> tpids, String percpath, String label) {
		HashMap<String, Object> initdata = new HashMap<String, Object>();
		initdata.put("isid", ids);
		initdata.put("tpid", tpids);
		initdata.put("percpath", percpath);
		initdata.put("label", label);
		initdata.put("switchpath", percpath + "-" + label);
		return initdata;
	}

	private void confirmDelete() {
		final List<IsView> selected = getSelected();
		if (selected.isEmpty()) {
			return;
		}
		// The confirmation text is formatted with the number of selected views, not the number of
		// ids.
		OConfirmFrame confirm = new OConfirmFrame(adapter.getLocalString("Pips_Delete_Title"), "OriExplorerFrame",
				String.format(adapter.getLocalString("Pips_Delete_Confirm"), selected.size()), OConfirmFrame.ConfirmType.CONFIRM,
				new boolean[] { true, true, false }) {
			private static final long serialVersionUID = 1L;

			@Override
			public void btnOkClick() {
				close();
				deleteInfoSnippets(selected);
			}
		};
		confirm.open();
		// The confirm frame is locked to the explorer frame after it opens.
		confirm.lockFrame(frame);
	}

	/**
	 * 删除信息片（放入回收站）；列表由服务发出的删除事件更新
	 */
	public void deleteInfoSnippets(final List<IsView> selected) {
		// The waiting indicator is shown before the thread starts, and the finally block hides it
		// even if a delete throws.
		frame.getWaiting().getModel().setTips(adapter.getLocalString("Pips_Delete_Waiting"));
		frame.getWaiting().setVisible(true);
		Thread thread = new Thread() {
			public void run() {
				try {
					for (IsView isv : selected) {
						// Each comma-joined id is deleted separately; a failure stops the rest of
						// the batch.
						for (String id : isv.getId().split(",")) {
							OISEditorProcessor.deleteInfoSnippet(id, false);
						}
					}
				} finally {
					frame.getWaiting().setVisible(false);
				}
			}
		};
		thread.setName("deleteInfoSnippets");
		thread.start();
	}

	/**
	 * 视图依次切换：大图标、小图标、列表
	 */
	private void switchView() {
		int cur = model.getCurView();
		// The view cycles 12 → 11 → 0 → 12, and any other value jumps to 12. All tables change,
		// and the model stores the new view afterwards.
		int next = cur == 12 ? 11 : (cur == 11 ? 0 : 12);
		for (OIsListPane table : getShowPane().getTableMap().values()) {
			table.changeView(next);
		}
		model.setCurView(next);
	}

	@Override
	public void isListViewClicked(IsListViewEvent event) {
		// A double-click opens the selection in OPEN mode; after any click the toolbar is
		// refreshed unless the path is in the semantic dimension.
		if (event.getEventID() == IsListViewEvent.LEFT_DBLCLICK_CELL) {
			openEditor(OISEditorFactory.OISEditorType.OPEN);
		}
		if (!PercNodeHelper.isSementicDimension(model.getPath())) {
			changeMenuAndToolBar(getSelected());
		}
	}
}
