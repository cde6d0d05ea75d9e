/*
 * Holds the explorer's state for one perception-tree path and notifies registered listeners when
 * it changes. changePath is the entry point. It cuts deep paths back to their parent and calls
 * setPath, which loads the chain of tree nodes into nodes along with the info-snippet template,
 * layout template and version and serial-number flags. changePath then derives label and fires a
 * "path" event. addIsView, updateIsView and deleteIsView edit isViews, refetch the node chain
 * through updateNodes and fire their own events. changePath, setPath, setSelectedIds and the three
 * IsView methods are synchronized, so listeners they notify run on the caller's thread while the
 * model's lock is held.
 */
package com.dordenia.app.explorer.percept.model;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Label;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.percept.animation.Animation;
import com.dordenia.app.explorer.percept.event.ExplorerModelEvent;
import com.dordenia.app.explorer.percept.event.ExplorerModelListener;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.mainstruct.util.LayoutTplManager;
import com.dordenia.sysplat.common.tablelayout.model.Layouttemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExplorerModel {
	/** 界面模型 */
	private ExplorerUIModel uimodel = new ExplorerUIModel();

	/** 当前的时间段ID */
	private String tpid = OISEditorProcessor.getActiveTimeperiod().getTpid();

	/** 当前界面的感知树模型节点路径，可能是感知节点，也可能是信息片节点 */
	private String path;
	
	/** 当前的标签*/
	private String label;

	/** 信息片类别名称列表 */
	private List<String> defaultLabels;

	/** 当前的感知树模型路径 */
	private String curPath;

	/** 当前路径相关上三级次树模型节点，包括当前信息片节点 */
	private HashMap<Integer, Percnode> nodes;

	/** 当前路径对应的信息片模板 */
	private Istemplate istpl;

	/** 当前路径对应的信息片布局模板 */
	private Layouttemplate layouttpl;

	/** 在布局交互视图中使用，是否能记流水号 */
	private boolean canSerialno;

	/** 在布局交互视图中使用，是否能记版本 */
	private boolean canVersion;

	/** 当前路径相关的信息片 */
	private List<IsView> isViews = new ArrayList<IsView>();

	/** 选中的信息片 */
	private List<IsView> selectedIsViews = new ArrayList<IsView>();

	/**
	 * 感知模型监听器<br>
	 * 界面的各个部分侦听新号，以便内部进行处理
	 */
	private List<ExplorerModelListener> explorerModelListeners;

	/** 动画素材 */
	private List<Animation> animains;
	
	/** 当前路径下后台取值线程 */
	private List<Thread> threads;

	/** 信息填写临时文件 */
	private List<File> tempFiles;

	/** 信息填写临时文件路径 */
	private String tempPath;

	/**
	 * 构造函数
	 */
	public ExplorerModel() {
		// Keyed by tree level, with 1 as the topmost ancestor; setPath fills the keys from 1 up to
		// the loaded path's level.
		nodes = new HashMap<Integer, Percnode>();
		animains = new ArrayList<Animation>();
		threads = new ArrayList<Thread>();
		tempFiles = new ArrayList<File>();

		canSerialno = false;
		canVersion = false;
		defaultLabels = new ArrayList<String>();
		explorerModelListeners = new ArrayList<ExplorerModelListener>();
		// This is the starting path until the first changePath or setPath; until then curPath,
		// istpl and layouttpl stay null and nodes stays empty.
		path = "root";
	}

	/**
	 * changePath 侧面树以及界面部分数据的初始化 入口，各项数据的赋值
	 * 
	 * @param newpath:新路径 void
	 */
	public synchronized void changePath(String newpath) {
		// A path of level 4 or more is replaced by its parent before loading, so a level-4 path
		// loads its level-3 node; newpath itself is still used below to pick the label.
		int level = PercNodeHelper.getPathLevel(newpath);
		String path = newpath;
		if (level >= 4) {
			path = PercNodeHelper.getParentName(newpath);
		}

		String oldPath = this.path;
		// setPath must run before the label branch, because that branch reads nodes.get(3), which
		// setPath has just refetched for the new path.
		setPath(path);
		if (level == 3 && !PercNodeHelper.isSementicDimension(newpath)) { // 信息类别下第一个为缺省label
			// If the category has no labels, the previous label is kept.
			if (!nodes.get(3).getLabelList().isEmpty()) {
				label = ((Label) nodes.get(3).getLabelList().get(0)).getName();
			}
		}
		else if (level == 3 && PercNodeHelper.isSementicDimension(newpath)) {
			label = PercNodeHelper.getSimpleName(newpath);
		}
		else if (level == 4) {
			// For a level-4 path the label is parsed from the full newpath; at levels other than 3
			// and 4 the label is left unchanged.
			label = PercNodeHelper.getLabel(newpath);
		}

		// Fired even when the path did not change; the old and new values are the cut-back paths,
		// not newpath.
		fireExplorerModelChanged(this, "path", oldPath, path);
	}

	/**
	 * setPath 感知模型常用数据的初始化
	 * 
	 * @param path void
	 */
	public synchronized void setPath(String path) {

		// 取得路径
		this.path = path;

		int level = PercNodeHelper.getPathLevel(path);

		// 经过解析判断当前路径为那种类型的感知类型节点
		if (PercNodeHelper.isInfoCatDimension(path) && level == 3) {
			// Only a level-3 information-category path is translated. curPath is used for the
			// current node and template lookups, while the parent walk below starts from the
			// untranslated path.
			curPath = OISEditorTool.translate(path);
		}
		else {
			curPath = path;
		}

		// ====== 树模型相关信息片的处理 =========================

		// 获取当前信息片这个节点的树模型的数据
		String tpath = path;
		Percnode node = OISEditorProcessor.getPercNode(tpid, curPath, true, 0, 0);
		nodes.put(level, node);

		if (level >= 2) {
			// 逐级向上取各层节点的树模型数据 并且把数据放在Map里面
			for (int index = level - 1; index >= 1; index--) {
				// For example, at level 3 the loop stores the parent at key 2 and then the
				// grandparent at key 1.
				tpath = PercNodeHelper.getParentName(tpath);
				node = OISEditorProcessor.getPercNode(tpid, tpath, true, 0, 0);
				nodes.put(index, node);
			}
		}

		// Only a level-3 path outside the semantic dimension gets an info-snippet template; the
		// layout template is looked up by that template's name.
		if (level == 3 && !PercNodeHelper.isSementicDimension(path)) {

			// 信息片模板 通过Path和时间段ID
			istpl = OISEditorProcessor.getInfoSnippetFormat(tpid, curPath);
			// 信息片布局模板
			layouttpl = LayoutTplManager.getInstance().getLayouttemplate(getIstpl().getName());
			// 是否记版本
			canVersion = InfoSnippetHelper.isEnableVersion(istpl);
			// 是否记流水号
			canSerialno = InfoSnippetHelper.isEnableSerialno(istpl);

			// 信息片类别下的标签
			defaultLabels.clear();
			if (!nodes.get(3).getLabelList().isEmpty()) {
				List<Label> labels = nodes.get(3).getLabelList();
				for (Label label : labels) {
					// Only labels whose isType() is true become default labels.
					if (label.isType()) {
						defaultLabels.add(label.getName());
					}
				}
			}

		}
		else {

			// 语义概念或者信息类别的根节点的话，中部区域和下面的区域就不显示，但调整下面信息标题面板的位置
			istpl = null;
			// Resetting these means getIstpl, getLayouttpl and the two flags report nothing for a
			// path that has no template.
			layouttpl = null;
			canVersion = false;
			canSerialno = false;
			defaultLabels.clear();

		}

		// 信息片模板的路径是三级的话
		if (level == 3) {
			// isViews takes the list the level-3 node returns, and that list is what the IsView
			// add, update and delete methods edit.
			isViews = nodes.get(level).getIsList();
		}
		else {
			isViews.clear();
		}
		// The selection is reset on every path load, and no selection event is fired for it.
		selectedIsViews.clear();
		uimodel.changeBackground(path);

	}

	/**
	 * Refetches the node chain from the stored path and curPath, using the same walk as setPath,
	 * without touching templates, labels or isViews.
	 */
	private void updateNodes() {
		int level = PercNodeHelper.getPathLevel(path);
		// 获取当前信息片这个节点的树模型的数据
		Percnode node = OISEditorProcessor.getPercNode(tpid, curPath, true, 0, 0);
		nodes.put(level, node);
		String tpath = path;
		if (level >= 2) {
			// 逐级向上取各层节点的树模型数据 并且把数据放在Map里面
			for (int index = level - 1; index >= 1; index--) {
				tpath = PercNodeHelper.getParentName(tpath);
				node = OISEditorProcessor.getPercNode(tpid, tpath, true, 0, 0);
				nodes.put(index, node);
			}
		}
	}

	// ####################################################################
	// explorerModelListener
	// ####################################################################

	/**
	 * 获取感知模型监听器
	 * 
	 * @return 监听器列表
	 */
	public List<ExplorerModelListener> getExplorerModelListeners() {
		// Returns the live list, so callers can add or remove listeners through it.
		return explorerModelListeners;
	}

	/**
	 * 增加感知模型监听器 void
	 * 
	 * @param listener
	 */
	public void addExplorerModelListener(ExplorerModelListener listener) {
		if (explorerModelListeners == null) {
			explorerModelListeners = new ArrayList<ExplorerModelListener>();
		}
		this.explorerModelListeners.add(listener);
	}

	/**
	 * 移除感知模型监听器 void
	 * 
	 * @param listener
	 */
	public void removeExplorerModelListener(ExplorerModelListener listener) {
		if (explorerModelListeners != null && !explorerModelListeners.isEmpty()) {
			explorerModelListeners.remove(listener);
		}
	}

	/**
	 * 数据变化广播 void
	 */
	private void fireExplorerModelChanged(Object sourse, String fieldName, Object oldValue, Object curValue) {
		// Listeners are called in list order on the caller's thread; if one throws, the rest are
		// not called.
		ExplorerModelEvent e = new ExplorerModelEvent(sourse, fieldName, oldValue, curValue);
		if (explorerModelListeners != null) {
			for (ExplorerModelListener listener : explorerModelListeners) {
				listener.explorerModelChange(e);
			}
		}
	}

	// ####################################################################
	// property set & get
	// ####################################################################

	public ExplorerUIModel getUimodel() {
		return uimodel;
	}

	public void setUimodel(ExplorerUIModel uimodel) {
		this.uimodel = uimodel;
	}

	public String getPath() {
		return path;
	}

	public HashMap<Integer, Percnode> getNodes() {
		return nodes;
	}

	public Istemplate getIstpl() {
		return istpl;
	}

	public Layouttemplate getLayouttpl() {
		return layouttpl;
	}

	public String getCurPath() {
		return curPath;
	}

	public List<Animation> getAnimains() {
		return animains;
	}

	public List<Thread> getThreads() {
		return threads;
	}

	public String getTpid() {
		return tpid;
	}

	public void setTpid(String tpid) {
		this.tpid = tpid;
	}

	public boolean isCanSerialno() {
		return canSerialno;
	}

	public boolean isCanVersion() {
		return canVersion;
	}

	public int getCurView() {
		return uimodel.getCurView();
	}

	public void setCurView(int curView) {
		// Fires only when the view actually changes; the old and new values are boxed ints.
		int oldView = uimodel.getCurView();
		if (oldView != curView) {
			uimodel.setCurView(curView);
			fireExplorerModelChanged(this, "curView", oldView, curView);
		}
	}

	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		// Unlike setCurView, this fires even when the label is unchanged.
		String oldLabel = this.label;
		this.label = label;
		fireExplorerModelChanged(this,"label",oldLabel, label);
	}

	public List<String> getDefaultLabels() {
		return defaultLabels;
	}

	public List<IsView> getSelectedIds() {
		return selectedIsViews;
	}

	public synchronized void setSelectedIds(List<IsView> selectedIds) {
		// The given list is stored as is, not copied, and the event's old value is always null.
		this.selectedIsViews = selectedIds;
		fireExplorerModelChanged(this, "selectedIsViews", null, selectedIds);
	}

	public synchronized void addIsView(IsView is) {

		String inhertitle = is.get("inhertitle").toString();
		// An IsView whose inhertitle differs from curPath is not added here, but the node chain is
		// still refetched and the event still fires.
		if(this.curPath.equals(inhertitle)){	// 增加信息片，会影响所有组面板
			this.isViews.add(is);
		}
		updateNodes();

		fireExplorerModelChanged(this, "addIsView", null, is);
	}

	public synchronized void updateIsView(IsView is) {
		IsView oldIsv = null;
		// Entries are matched by id, and the replacement goes to the end of the list rather than
		// the old position. If no id matches, nothing is added and the event's old value is null.
		for(IsView isv :isViews){
			if(isv.getId().equals(is.getId())){
				oldIsv = isv;
				break;
			}
		}
		if(null!=oldIsv){
			isViews.remove(oldIsv);
			isViews.add(is);
		}
		updateNodes();
		fireExplorerModelChanged(this, "updateIsView", oldIsv, is);
	}

	public synchronized void deleteIsView(String id) {
		IsView deleteIsv = null;
		for(IsView isv :isViews){
			if(isv.getId().equals(id)){
				deleteIsv = isv;
				break;
			}
		}
		if(null!=deleteIsv){
			isViews.remove(deleteIsv);
		}
		updateNodes();
		// The event's old value is the removed IsView, or null if no id matched; its new value is
		// the id string.
		fireExplorerModelChanged(this, "deleteIsView", deleteIsv, id);
	}

	public List<File> getTempFiles() {
		return tempFiles;
	}

	public void setTempFiles(List<File> tempFiles) {
		this.tempFiles = tempFiles;
	}

	public String getTempPath() {
		return tempPath;
	}

	public void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}

}
