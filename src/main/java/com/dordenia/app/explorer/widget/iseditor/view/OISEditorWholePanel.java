/*
 * Builds and drives the whole-view editor for one info snippet: a function bar with a path
 * switcher and a toolbar configured by the layout template, above a split pane with the composite
 * editor on the left and annotation, relation and search tabs on the right. The constructor
 * registers for model change events and starts the model's first init thread; no UI is built until
 * change type 5 arrives. That event runs init, initComponents, calParameters and addComponents in
 * that order on the EDT, then starts unstructured-data loading where the template allows it.
 * Toolbar buttons stay disabled until loading ends. Save and save-as completion tear the view down
 * and hand an OPEN-type batch model to listeners, while doBeforeClosed and doClose handle closing.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.RelationVal;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.controller.OISEditorWholeController;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorBatchModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorWholeModel;
import com.dordenia.app.explorer.widget.iseditor.util.AttachInfoParser;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorParamEngine;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.AddAttachInfoButton;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OISConnectPaneGroup;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OISSearchPanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPercPathSwitchButton;
import com.dordenia.app.explorer.widget.iseditor.view.model.OPercPathSwitchButtonModel;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OSplitPaneDriver;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OSplitPaneUI;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.IUnstruEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.app.explorer.widget.mainstruct.util.LayoutTplManager;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.widget.basic.OBackPanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OTabbedPane;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.model.Layouttemplate;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tablelayout.model.Tr;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * ISEditor主界面，包括：功能区、左侧编辑区、右侧连接区
 */
public class OISEditorWholePanel extends OISEditorPanel implements ComponentListener {

	/**
	 * The same object as parentModel, cast to the whole-view model type; this panel listens to its
	 * change events and reads sizes, paths and template data from it.
	 */
	private OISEditorWholeModel model;
	private OISEditorWholeController controller;

	/**
	 * Left side of the split pane; it holds only the composite editor, added in addComponents.
	 */
	private JPanel panelLeft;
	/**
	 * Right side of the split pane: the disabled property, usage and trace buttons on top, and the
	 * annotation/relation and search tabs below.
	 */
	private JPanel panelRight;
	/**
	 * Its divider position is recomputed by switchSplitSize on every recalculation and resize.
	 */
	private JSplitPane splitPane;

	private OBackPanel panelBack;
	private OToolBar toolBarFunction;
	/**
	 * Shows the two paths, life and information, each built as path plus "-" plus label; path
	 * switches go to the controller.
	 */
	private OPercPathSwitchButton switcher;

	private MainContentPanel compositeEditor;// 除标注外的其它组件
	/**
	 * Its annotation pane and controller are shared with the composite editor through the params
	 * built in initMainStructPanel.
	 */
	private AnnoViewProxy annoViewProxy;// 标注组件
	private OISConnectPaneGroup connectPane;
	private OISSearchPanel searchPanel;

	private OPopupMenu popupMenuMore;// 更多弹出菜单
	/**
	 * Stays null unless the toolbar has an attach entry and the attach parser returns a non-empty
	 * relation list.
	 */
	private OPopupMenu popupMenuAttach;// 附加信息菜单

	/**
	 * Set by loadUnstruData or closeUnstructEditorInEDT only when the "unstrudata" component
	 * implements IUnstruEditor.
	 */
	private IUnstruEditor unstruEditor;

	/**
	 * Rebuilt on each getValue call; holds "annotation" and, when present, "content" before
	 * conversion to the info snippet.
	 */
	private Map<String, Map<String, Object>> data;
	/**
	 * Toolbar buttons keyed by the template cell name; cells named "more" are skipped when
	 * filling, so lookups for "more" find nothing.
	 */
	private Map<String, JComponent> btns;
	/**
	 * The title text field, set only inside the runnable queued by selectTopicComp; when it is
	 * still null the load thread calls selectTopicComp instead of just refocusing.
	 */
	private TextFieldEditor text;

	/**
	 * Becomes true only at the end of successful change-type-5 handling; until then doBeforeClosed
	 * closes without checking for unsaved changes.
	 */
	private boolean init = false;

	/**
	 * Shows the init tip on the waiting panel and starts the model's first thread; the components
	 * are built later, in fireISEditorModelChanged, not here.
	 */
	public OISEditorWholePanel(OISEditorPanelModel model) {
		super(model);
		this.model = (OISEditorWholeModel) parentModel;
		this.model.addISEditorModelChangeListener(this);
		controller = new OISEditorWholeController();
		controller.setPage(this);
		controller.setModel(this.model);
		waitingPanel.getModel().setTips(adapter.getLocalString("ISEditor_WholePanel_Tip_Init"));
		waitingPanel.repaint();
		this.model.startInitFirstThread();
	}

	/**
	 * Must run before initComponents, which fills the button map created here.
	 */
	public void init() {
		btns = new HashMap<String, JComponent>();
	}

	@Override
	public void initComponents() {
		panelLeft = new JPanel();
		panelLeft.setLayout(new BorderLayout());
		panelRight = new JPanel(new BorderLayout());

		panelLeft.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
		panelRight.setBackground(adapter.getLocalColor("BACKGROUND_CYAN"));

		JPanel panelMoreInfo = new JPanel();
		panelMoreInfo.setBackground(adapter.getLocalColor("BACKGROUND_CYAN"));
		FlowLayout flowLayout = new FlowLayout();
		flowLayout.setHgap(model.getSpace());
		panelMoreInfo.setLayout(flowLayout);
		// These three buttons are created disabled and are not put in the button map, so
		// setBtnEnabled and setViewEditable never touch them.
		OButtonEx btnProperty = createButton(adapter.getLocalString("Pips_Menu_Prop"), "PROP");// 属性
		OButtonEx btnUsage = createButton(adapter.getLocalString("Pips_Menu_Usage"), "USAGE");// 用法
		OButtonEx btnTrace = createButton(adapter.getLocalString("Pips_Menu_Trace"), "TRACE");// 追踪

		// Splits the connect width into three equal buttons after reserving six spacing units,
		// e.g. width 300 and space 5 give (300 - 30) / 3 = 90.
		int btnW = (LayoutUtil.getConnectWidth() - model.getSpace() * 6) / 3;
		btnProperty.setPreferredSize(new Dimension(btnW, btnProperty.getDefaultSize().height));
		btnUsage.setPreferredSize(new Dimension(btnW, btnProperty.getDefaultSize().height));
		btnTrace.setPreferredSize(new Dimension(btnW, btnProperty.getDefaultSize().height));

		btnProperty.setEnabled(false);
		btnTrace.setEnabled(false);
		btnUsage.setEnabled(false);

		panelMoreInfo.add(btnProperty);
		panelMoreInfo.add(btnUsage);
		panelMoreInfo.add(btnTrace);
		// The panel height is the button height plus one space above and one below.
		panelMoreInfo.setPreferredSize(new Dimension(LayoutUtil.getConnectWidth(),
				btnProperty.getDefaultSize().height + model.getSpace() * 2));
		panelRight.add(panelMoreInfo, BorderLayout.NORTH);

		// 添加关联信息、标注信息、搜索面板前
		OTabbedPane tabbedPane = createSearchAndAnnoPane();
		// 创建标注和关联信息模块
		JPanel panelAnnoAndConnect = new JPanel(new MigLayout("inset " + model.getSpace(), "[grow]", "[grow,30%][grow,70%]"));
		panelAnnoAndConnect.setBackground(adapter.getLocalColor("BACKGROUND_CYAN"));

		annoViewProxy = new AnnoViewProxy(model.getInfoSnippet(), this, true);
		connectPane = new OISConnectPaneGroup(model.getInfoSnippet().getRelationvals(),
				model.getInfoSnippet().getRelations(), this);
		// The add-relation button is enabled only when the template allows annotation;
		// setInitState later disables it anyway.
		boolean enableUser = InfoSnippetHelper.isEnableAnnotation(model.getInfoSnippet().getIstemplate());
		connectPane.getBtnAdd().setEnabled(enableUser);
		connectPane.getBtnAdd().addActionListener(controller);

		panelAnnoAndConnect.add(annoViewProxy.getAnnoPane(), "growx,growy,wrap");
		panelAnnoAndConnect.add(connectPane, "growx,growy");

		searchPanel = new OISSearchPanel();

		// 注意顺序
		tabbedPane.addItem("annoAndconnect", adapter.getLocalString("ISEditor_Title_AnnoAndConnect"), panelAnnoAndConnect);// 关联和标注
		tabbedPane.addItem("search", adapter.getLocalString("ISEditor_Button_Search"), searchPanel);// 搜索
		// Index 0 is the annotation-and-relation tab because it was added first, so it opens
		// selected.
		tabbedPane.selectItem(0);

		panelRight.add(tabbedPane, BorderLayout.CENTER);

		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, panelLeft, panelRight);
		splitPane.addComponentListener(this);
		// The custom UI is told which side the panel sits on and reports horizontal folding to the
		// controller.
		OSplitPaneUI oSplitPaneUI = new OSplitPaneUI(model.isRight());
		oSplitPaneUI.addHorizontalFolderListener(controller);
		splitPane.setUI(oSplitPaneUI);
		// 可调节组件大小
		splitPane.setContinuousLayout(true);
		splitPane.setBorder(null);
		splitPane.setOpaque(false);
		splitPane.setDividerSize(10);
		splitPane.setOneTouchExpandable(false);

		/********************************* 功能区 ********************************/
		// 左侧：路径切换 右侧：功能按钮区
		panelBack = new OBackPanel(new MigLayout("inset 0", "[grow,55%]0[grow,45%]", "[grow]"));

		switcher = new OPercPathSwitchButton();
		switcher.getButtonModel().setTitle(model.getFrameTitle());
		switcher.getButtonModel().setDefault(model.getSwitchPath());

		// With path "A" and label "B" the life path becomes "A-B"; the information path uses the
		// infocat path of the snippet the same way.
		switcher.setPath(OPercPathSwitchButtonModel.LIFE, model.getPath() + "-" + model.getLabel());
		switcher.setPath(OPercPathSwitchButtonModel.INFORMATION,
				InfoSnippetHelper.getPathInfocat(model.getInfoSnippet()) + "-" + model.getLabel());
		switcher.getButtonModel().addPathSwitchListener(controller);

		// 功能按钮区
		toolBarFunction = new OToolBar();
		// The toolbar is taken from the layout template matching the template name, from its table
		// named "createtoolbar".
		Layouttemplate layouttemplate = LayoutTplManager.getInstance().getLayouttemplate(model.getIsTempLate().getName());
		List<Tabletpl> tabletpls = layouttemplate.getTabletpl();
		Tabletpl tabletpl = null;
		boolean hasAttach = false;
		// 寻找功能按钮区
		for (int i = 0; i < tabletpls.size(); i++) {
			String name = tabletpls.get(i).getName();
			if ("createtoolbar".equals(name)) {
				tabletpl = tabletpls.get(i);
				break;
			}
		}
		// 功能按钮区设置
		List<Td> tds = ((Tr) tabletpl.getTr().get(0)).getTd();
		for (int i = 0; i < tds.size(); i++) {
			Td td = tds.get(i);
			String name = td.getName();
			if (name.equals("more")) {
				continue;
			}
			// 记录是否有附加信息
			if (name.startsWith("attach")) {
				hasAttach = true;
			}
			// The image attribute holds two names separated by ";": the first is the normal icon
			// and the second the other state; attach buttons use neither.
			String[] images = td.getImage().split(";");
			JComponent btn = null;
			if (name.equals("attach_dropdown")) {
				btn = createAddAtachInfoButton(true, td.getSname(), td.getEvent());
			} else if (name.equals("attach")) {
				btn = createAddAtachInfoButton(false, td.getSname(), td.getEvent());
			} else if (name.equals("saveandsend")) {
				btn = createToolBarButton(adapter.getLocalString("ISEditor_Send"), td.getEvent(),
						new Image[] { adapter.getLocalImage(images[0]), adapter.getLocalImage(images[1]) });
			} else {
				btn = createToolBarButton(td.getSname(), td.getEvent(),
						new Image[] { adapter.getLocalImage(images[0]), adapter.getLocalImage(images[1]) });
			}
			// A repeated cell name replaces the earlier map entry, though both components stay on
			// the toolbar.
			btns.put(name, btn);
			toolBarFunction.add(btn);
		}
		// 创建附加信息菜单
		if (hasAttach) {
			// 查询文件配置文件信息
			List<String> relations = AttachInfoParser.getInstance().getRelations(
					model.getInfoSnippet().getPercpath());
			StringBuilder showText = new StringBuilder();
			if (relations != null && !relations.isEmpty()) {
				popupMenuAttach = new OPopupMenu();
				for (int i = 0; i < relations.size(); i++) {
					// Null or empty relation names produce no menu item.
					if (relations.get(i) == null || relations.get(i).isEmpty()) {
						continue;
					}
					// 小朋友附加信息添加时需要进行判断
					if (relations.get(i).equals("小朋友")) {
						// This relation gets a menu item only when a perception node exists for
						// the current time period's tpid at the fixed path; otherwise it is
						// skipped.
						Percnode node = OISEditorProcessor.getPercNode(DordeniaSystem.getInstance().getTimePeriod()
								.getTpid(), "生活内容-孩子养育-小朋友信息", false, 0, 0);
						if (node == null) {
							continue;
						}
					}
					// One builder is reused, so it is cleared before each item's text is built.
					showText.delete(0, showText.length());
					// These three relations get the localized "add" prefix in their text, but the
					// action command stays the bare relation name that the controller receives.
					if (relations.get(i).equals("待办事宜") || relations.get(i).equals("备忘杂记")
							|| relations.get(i).equals("通知通告")) {
						showText.append(adapter.getLocalString("ISEditor_Button_Add"));
					}
					showText.append(relations.get(i));
					OMenuItem itemProp = createMenuItem(showText.toString(), relations.get(i));
					popupMenuAttach.add(itemProp);
				}
			}
		}

		// 主体结构
		this.initMainStructPanel();
	}

	/**
	 * Fills the sub-maps supplied by the param engine ("pips", "layout", "component", "scenario",
	 * "listener"), builds the composite editor from them, seeds its result from the snippet and
	 * sets a default title.
	 */
	public void initMainStructPanel() {

		boolean enableAnnotation = InfoSnippetHelper.isEnableAnnotation(model.getInfoSnippet().getIstemplate());
		// 非结构化数据
		boolean needUnstruc = InfoSnippetHelper.isEnableUnstrucData(model.getInfoSnippet().getIstemplate());

		// 可编辑
		annoViewProxy.getAnnoPane().setEditableAll(enableAnnotation);
		// 非结构化文件类型是否支持自动扫描
		if (needUnstruc) {
			// When unstructured data is used but annotation is off, the auto-scan setting is left
			// as it was.
			if (enableAnnotation) {
				// Auto-scan needs a known file type that OISEditorTool accepts; a null file type
				// disables it.
				boolean canAutoScan = model.getFileType() != null
						&& OISEditorTool.checkCanAutoScan(model.getFileType().toString());
				annoViewProxy.getAnnoPane().setEnableAutoScan(canAutoScan);
			}
		} else {
			// 不存在非结构化信息-无法扫描
			annoViewProxy.getAnnoPane().setEnableAutoScan(false);
		}

		String format = null;
		if (model.getFileType() != null) {
			format = model.getFileType().toString();
		}

		// 创建信息快填面板
		Map<String, Object> params = OISEditorParamEngine.createMainStructParams();
		Map pipsParams = (Map) params.get("pips");
		pipsParams.put("istemplate", model.getInfoSnippet().getIstemplate());
		pipsParams.put("infosnippet", model.getInfoSnippet());
		// 布局参数
		Map layoutParams = (Map) params.get("layout");
		layoutParams.put("name", model.getIsTempLate().getName());
		layoutParams.put("showVersion", false);
		layoutParams.put("needUnstruc", needUnstruc);
		layoutParams.put("topicKey", InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate()));
		// 组件参数
		Map compParams = (Map) params.get("component");
		// The editor starts in the loading state; the unstructured file is handed over later by
		// loadUnstruData.
		compParams.put("editorState", EditorPane.EditorState.LOADING);
		compParams.put("annoTypesFilter", OISEditorTool.getAnnoTypes(model.getIsTempLate()));
		compParams.put("annosExist", OISEditorTool.createAnnoPair(model.getInfoSnippet()));
		// 标注面板
		compParams.put("annoPane", annoViewProxy.getAnnoPane());
		compParams.put("isAddAnnotation", enableAnnotation);
		// 文件格式
		compParams.put("format", format);
		// 场景参数
		Map scenarioParams = (Map) params.get("scenario");
		scenarioParams.put("editorType", OISEditorFactory.OISEditorType.WHOLE_CREATE.toString());
		scenarioParams.put("zipSaveas", true);
		// 监听器 加载非结构性信息、按钮事件监听
		Map listenerParams = (Map) params.get("listener");
		// Each entry pairs an event type with a listener: the controller gets actionPerformed and
		// loadUnstruDataCompleted, and the annotation controller, when present, also gets
		// actionPerformed.
		ArrayList<Map<String, Object>> unstrudataList = new ArrayList<Map<String, Object>>();
		Map<String, Object> unstrudataListItem = new HashMap<String, Object>();
		// 设置整个panel controller
		unstrudataListItem.put("eventType", "actionPerformed");
		unstrudataListItem.put("listener", controller);
		unstrudataList.add(unstrudataListItem);

		unstrudataListItem = new HashMap<String, Object>();
		// 非结构化数据加载完毕
		unstrudataListItem.put("eventType", "loadUnstruDataCompleted");
		unstrudataListItem.put("listener", controller);
		unstrudataList.add(unstrudataListItem);

		// 接管信息快填面板的action处理
		ActionListener actionListener = annoViewProxy.getController();
		if (actionListener != null) {
			unstrudataListItem = new HashMap<String, Object>();
			unstrudataListItem.put("eventType", "actionPerformed");
			unstrudataListItem.put("listener", actionListener);
			unstrudataList.add(unstrudataListItem);
		}
		listenerParams.put("unstrudata", unstrudataList);

		compositeEditor = new MainContentPanel(params);// 除标注外的其它组件

		// 创建结构化原结果数据map
		HashMap<String, JComponent> compMap = compositeEditor.getParser().getCompMap();
		HashMap<String, Td> tdMap = compositeEditor.getConverter().getTdMap();
		compositeEditor.setResult(OISEditorTool.createMainStructMap(model.getInfoSnippet(), compMap, tdMap));

		// 获取非结构化组件，给标注面板添加事件监听
		CommonEditor unstrucEditor = OISEditorTool.getCompByFieldname(getCompositeEditor(), "unstrudata");
		annoViewProxy.getController().setCommonEditor(unstrucEditor);

		// 标题设置
		setDefaultTopic();
	}

	/**
	 * Sizes the waiting panel first and returns early while the function bar does not exist yet,
	 * so a relayout before initComponents only resizes the waiting panel.
	 */
	@Override
	public void calParameters() {
		waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());
		if (panelBack == null) {
			return;
		}
		// 计算宽度等参数
		model.calculParams();
		// 功能区
		panelBack.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightFuncPanel());
		// 分隔面板
		splitPane.setBounds(0, model.getHeightFuncPanel(), model.getWidthWorkPanel(), model.getHeightWorkPanel()
				- model.getHeightFuncPanel());
		// 设置左侧信息快填面板
		compositeEditor.setPreferredSize(new Dimension(model.getWidthLeft(), model.getHeightCompEditor()));

		// (重新)设置分隔线位置
		switchSplitSize();
	}

	@Override
	public void addComponents() {
		// Switcher on the left of the function bar, toolbar on the right with no right gap.
		panelBack.add(switcher, "left,growx,growy");
		panelBack.add(toolBarFunction, "right,gapright 0");

		// 左侧和右侧
		panelLeft.add(compositeEditor, BorderLayout.CENTER);

		// Both layers go to the same layered-pane depth, 100.
		layeredPane.add(panelBack, new Integer(100));
		layeredPane.add(splitPane, new Integer(100));

		splitPane.setVisible(true);

		// Hides the waiting panel once the real layout is in place.
		waitingPanel.setVisible(false);
		layeredPane.setVisible(true);

		layeredPane.setOpaque(false);
		setVisible(true);
		revalidate();

	}

	@Override
	public void relayout() {
		calParameters();
		revalidate();
	}

	/**
	 * 设置默认标题：无标题ISEDITOR+序号
	 */
	private void setDefaultTopic() {
		// Expects the cache to hold an Integer under "newISCount". A non-empty title in the
		// snippet leaves everything unchanged; otherwise a title text field gets the localized
		// default formatted with the count, is fully selected, and the count goes up by one, e.g.
		// 3 becomes 4.
		int count = (Integer) OISEditorCache.getObjectFromCache("newISCount");
		String topicKey = InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate());
		Object initLocalTitle = model.getInfoSnippet().getMainstruct().get(topicKey);
		// The instanceof check also rules out null; a non-String title value is treated like an
		// empty one.
		if (initLocalTitle != null && initLocalTitle instanceof String) {
			String initLocal = initLocalTitle.toString();
			if (!initLocal.isEmpty()) {
				return;
			}
		}

		CommonEditor commonEditor = OISEditorTool.getCompByFieldname(compositeEditor, topicKey);
		if (commonEditor instanceof TextFieldEditor) {
			((CommonEditor) commonEditor).setValue(String.format(
					adapter.getLocalString("ISEditor_WholePanel_DefalutTitle"), count));
			// 全选，便于输入
			TextFieldEditor textfield = (TextFieldEditor) commonEditor;
			textfield.selectAll();
			count++;
		}

		// The count is written back even when no text field was found, in which case it is
		// unchanged.
		OISEditorCache.putObjectToCache("newISCount", count);
	}

	/**
	 * Turns off only the controls that are currently enabled; called with true, it never
	 * re-enables a disabled button.
	 */
	public void setViewEditable(boolean editable) {
		for (Entry<String, JComponent> btn : btns.entrySet()) {
			// The same only-if-enabled rule covers the toolbar map, the add-relation button and
			// the auto-scan button.
			if (btn.getValue().isEnabled()) {
				btn.getValue().setEnabled(editable);
			}
		}

		if (connectPane.getBtnAdd().isEnabled()) {
			connectPane.getBtnAdd().setEnabled(editable);
		}
		if (annoViewProxy.getAnnoPane().getTagpane().getBtnAutoScan().isEnabled()) {
			annoViewProxy.getAnnoPane().getTagpane().getBtnAutoScan().setEnabled(editable);
		}

	}

	// 不可编辑（比如加载中）
	private void setBtnEnabled(boolean enable) {
		for (Entry<String, JComponent> btn : btns.entrySet()) {
			btn.getValue().setEnabled(enable);
		}
		// more始终保持不变
		setInitState();
	}

	/**
	 * 设置更多、分享、导出按钮禁用；有附加信息时另存为、发送及附加信息按钮也禁用
	 */
	private void setInitState() {
		// Share and export are disabled whenever they exist; with attach info, save-as, send and
		// both attach buttons are disabled too.
		if (btns.get("more") != null) {
			btns.get("more").setEnabled(false);
		}
		if (btns.get("share") != null) {
			btns.get("share").setEnabled(false);
		}
		if (btns.get("export") != null) {
			btns.get("export").setEnabled(false);
		}
		if (model.hasAttach()) {
			// Under attach info this lookup has no null check, so the template is expected to
			// define a "saveas" cell.
			btns.get("saveas").setEnabled(false);
			if (btns.get("saveandsend") != null) {
				btns.get("saveandsend").setEnabled(false);
			}
			if (btns.get("attach") != null) {
				btns.get("attach").setEnabled(false);
			}
			if (btns.get("attach_dropdown") != null) {
				btns.get("attach_dropdown").setEnabled(false);
			}
		}
		// 添加关联信息按钮禁用
		connectPane.getBtnAdd().setEnabled(false);
	}

	/* 创建功能区按钮 */
	private OToolBarButton createToolBarButton(String text, String actionCommand, Image[] icons) {
		OToolBarButton button = new OToolBarButton();
		button.setText(text);
		button.setActionCommand(actionCommand);
		button.setButtonIcons(icons);
		button.addActionListener(controller);
		// Width is the label width in the description font, plus two spacings, plus the first
		// icon's width, e.g. 40 + 2 * 4 + 16 = 64.
		int buttonW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), text)
				+ adapter.getGlobalBaseSize("SPACING") * 2 + icons[0].getWidth(null);
		button.setPreferredSize(new Dimension(buttonW, model.getHeightComp()));
		return button;
	}

	private OMenuItem createMenuItem(String menuText, String actionCommand) {
		OMenuItem item = new OMenuItem(menuText);
		item.setActionCommand(actionCommand);
		item.addActionListener(controller);
		// Width is thirty spacing units, e.g. space 5 gives 150, and height is the global
		// component height.
		item.setPreferredSize(new Dimension(30 * model.getSpace(), adapter.getGlobalBaseSize("COMP_HEIGHT")));
		return item;
	}

	/**
	 * 选中主题编辑框并聚焦
	 */
	public void selectTopicComp() {
		log.info("Get The Component of localtitle");
		String topicKey = InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate());
		final CommonEditor commonEditor = OISEditorTool.getCompByFieldname(compositeEditor, topicKey);
		log.info("Completed Get The Component of localtitle");
		if (commonEditor instanceof TextFieldEditor) {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					log.info("The Component of localtitle requestFocusInWindow");
					text = (TextFieldEditor) commonEditor;
					text.selectAll();
					text.requestFocusInWindow();
				}
			});

		}

	}

	private OButtonEx createButton(String text, String actionCommand) {
		OButtonEx btn = new OButtonEx(text, OButtonExModel.ButtonLevel.PAGE, OButtonExModel.ButtonUsage.DARKBACKGROUND);
		btn.setActionCommand(actionCommand);
		btn.addActionListener(controller);
		// Width comes from the adapter's page-button width for this font and text.
		int buttonW = adapter.getButtonW(OButtonExModel.ButtonLevel.PAGE.toString(), btn.getBtnFont(), text);
		btn.setPreferredSize(new Dimension(buttonW, btn.getDefaultSize().height));
		return btn;
	}

	/**
	 * The first icon is the normal one and the second the disabled one; the width is the button's
	 * own minimum width.
	 */
	private ODropDownButton createDropDownButton(String text, String actionCommand, Image[] icons) {
		ODropDownButton button = new ODropDownButton(text, icons[0], ODropDownButton.ColorType.BLUE);
		button.setButtonIconDisabled(icons[1]);
		button.setTextColor(adapter.getGlobalColor("DEEP_BLUE"));
		button.setTextColorDisabled(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
		button.setActionCommand(actionCommand);
		button.addAcionListener(controller);
		int buttonW = button.getMinWidth();
		button.setPreferredSize(new Dimension(buttonW, model.getHeightComp()));
		return button;
	}

	/**
	 * needAfter is true for the "attach_dropdown" cell and false for "attach".
	 */
	private AddAttachInfoButton createAddAtachInfoButton(boolean needAfter, String text, String actionCommand) {
		AddAttachInfoButton button = new AddAttachInfoButton(needAfter, text);
		button.setActionCommand(actionCommand);
		button.addActionListener(controller);
		// 使用最小宽度，默认样式居中
		int buttonW = button.getMinWidth();
		button.setPreferredSize(new Dimension(buttonW, model.getHeightComp()));
		return button;
	}

	/**
	 * Only styles the tab strip; the caller adds the tabs, and their order decides which index is
	 * which.
	 */
	private OTabbedPane createSearchAndAnnoPane() {

		OTabbedPane tabbedPane = new OTabbedPane();
		// 顶上的样式 为浅蓝
		tabbedPane.getTablist().getModel().setBackGroundColor(adapter.getLocalColor("TITLE_CYAN"));
		// 顶上按钮背景样式
		tabbedPane.getTablist().getModel().setItemNoSelectedBackColor(adapter.getLocalColor("TITLE_CYAN"));
		// 鼠标移过背景样式
		tabbedPane.getTablist().getModel()
				.setItemHoverBackColor(adapter.getLocalColor("BACKGROUND_INPUT_CYAN"));
		// 按下背景样式
		tabbedPane.getTablist().getModel().setItemPressedBackColor(adapter.getLocalColor("BORDER_INPUT_CYAN"));

		tabbedPane.getTablist().getModel().setItemSelectedBackColor(adapter.getLocalColor("BACKGROUND_CYAN"));
		// 文字选中或未选中样式
		tabbedPane.getTablist().getModel().setItemSelectedTxtColor(adapter.getGlobalColor("WHITE"));
		tabbedPane.getTablist().getModel().setTxtColor(adapter.getGlobalColor("BLACK"));
		// 边框和未选中的边框
		tabbedPane.getTablist().getModel().setBorderColor(adapter.getLocalColor("TITLE_CYAN"));
		tabbedPane.getTablist().getModel().setNoSelectBorderColor(adapter.getLocalColor("TITLE_CYAN"));
		// 字体
		tabbedPane.getTablist().getModel().setTxtFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		// 按钮圆角
		tabbedPane.getTablist().getModel().setRoundSize(0);
		tabbedPane.getTablist().getModel().setHeaderSpace(2);
		// 左边按钮的距离
		tabbedPane.getTablist().getModel().setLeftSpace(2);
		// 按钮间距
		tabbedPane.getTablist().getModel().setItemSpace(0);
		// 不要“+”添加按钮
		tabbedPane.getTablist().getModel().setHasAddBtn(false);
		// 按钮填满宽度
		tabbedPane.getTablist().getModel()
				.setItemType(OTabbedListModel.TabbedItemType.AUTOMATIC_STRETCH);

		return tabbedPane;
	}

	public MainContentPanel getCompositeEditor() {
		return compositeEditor;
	}

	public void setCompositeEditor(MainContentPanel compositeEditor) {
		this.compositeEditor = compositeEditor;
	}

	public JSplitPane getSplitPane() {
		return splitPane;
	}

	/**
	 * Hides the split pane and shows the waiting panel; the function bar stays visible.
	 */
	public void openWaitingPanel() {
		splitPane.setVisible(false);
		waitingPanel.setVisible(true);
	}

	public void closeWaitingPanel() {
		splitPane.setVisible(true);
		waitingPanel.setVisible(false);
	}

	public OPopupMenu getPopupMenuMore() {
		return popupMenuMore;
	}

	public OPopupMenu getPopupMenuAttach() {
		return popupMenuAttach;
	}

	public OISConnectPaneGroup getConnectPane() {
		return connectPane;
	}
	
	/**
	 * 获取当前标题
	 */
	public String getCurTopic(){
		String topicKey = InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate());
		return OISEditorTool.getCompValueByDName(compositeEditor, topicKey);
	}

	/**
	 * 启动加载非结构性信息数据
	 */
	private void startLoadUnstruDataThread() {
		// Loads on the EDT, then waits off the EDT the editor's own delay, or 1000 ms when no
		// IUnstruEditor was found, then on the EDT focuses the title, calls completeLoad and
		// enables the buttons.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				loadUnstruData();
				// A final copy lets the background thread and later runnables use the editor found
				// by this load, even if the field is reassigned.
				final IUnstruEditor editor = unstruEditor;
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							if (editor != null) {
								log.info("Load UnstrucEditor,ThreadSleep (ms):" + editor.getDelayTime());
								// The sleep runs off the EDT, so the UI keeps painting while the
								// editor finishes its own delay.
								Thread.sleep(editor.getDelayTime());
							} else {
								Thread.sleep(1000);
							}
							SwingUtilities.invokeLater(new Runnable() {

								@Override
								public void run() {
									// 聚焦到标题
									if (text == null) {
										selectTopicComp();
									} else {
										log.info("The Component of localtitle requestFocusInWindow");
										text.requestFocusInWindow();
									}
									if (editor != null) {
										editor.completeLoad();// 加载完毕后回调
									}
									setBtnEnabled(true);
									log.info("Completed Load UnstruEditor");
								}
							});
						} catch (InterruptedException ex) {
							// An interruption logs the stack trace and skips the EDT step, so the
							// buttons are not enabled by this thread.
							OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
						}
					}
				}).start();
			}
		});
	}

	/**
	 * 加载非结构化信息数据
	 */
	private void loadUnstruData() {
		String unstrucFilePath = null;
		// The model's UnstruData path wins; only when none exists is the model's file path used,
		// and a null path sets no value.
		UnstruData unstrucData = (UnstruData) model.getUnstructData();
		if (unstrucData == null) {
			unstrucFilePath = model.getUnstructFilePath();
		} else {
			unstrucFilePath = unstrucData.getPath();
		}
		// 设置数据加载(此处只有非结构化信息)
		JComponent unstrucEditor = getCompositeEditor().getParser().getCompMap().get("unstrudata");
		// A template without an "unstrudata" component has nothing to load, so the buttons are
		// enabled here and no load callback is made later.
		if (unstrucEditor == null) {
			setBtnEnabled(true);// 无此组件的模板 一开始就解禁
			return;
		}
		log.info("Start Load UnstruEditor");
		// The field is set only for an IUnstruEditor component and otherwise keeps its earlier
		// value.
		if (unstrucEditor instanceof IUnstruEditor) {
			unstruEditor = (IUnstruEditor) unstrucEditor;
		}
		if (unstrucFilePath != null) {
			((CommonEditor) unstruEditor).setValue(unstrucFilePath);
		}

	}

	/**
	 * 关闭非结构化信息编辑器
	 */
	public void closeUnstructEditorInEDT() {
		// The component is looked up again on the EDT when the runnable runs, so a template
		// without "unstrudata" does nothing.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JComponent comp = compositeEditor.getParser().getCompMap().get("unstrudata");
				if (comp == null) {
					return;
				}
				log.info("Close UnstruEditor:" + comp.getClass());
				if (comp instanceof IUnstruEditor) {
					unstruEditor = (IUnstruEditor) comp;
				}
				if (unstruEditor != null) {
					unstruEditor.closeEditor();
					log.info("Close UnstruEditor completed:" + comp.getClass());
				}
			}
		});
	}

	/**
	 * Components whose template cell has an otherfield must return a Map, and their entries are
	 * merged into the editor's own result map, which is therefore changed in place. The snippet's
	 * relations are replaced only when the connect pane returns a non-null list.
	 */
	public InfoSnippet getValue(InfoSnippet info) {
		data = new HashMap<String, Map<String, Object>>();
		Map<String, Object> result = compositeEditor.getResult();
		HashMap<String, Td> tdMap = compositeEditor.getConverter().getTdMap();
		for (Entry<String, Td> td : tdMap.entrySet()) {
			String otherfield = td.getValue().getOtherfield();
			if (otherfield == null || otherfield.isEmpty()) {
				continue;
			}
			result.putAll((Map<String, Object>) OISEditorTool.getCompByFieldname(compositeEditor, td.getKey())
					.getValue());
		}
		// Annotation tags from the annotation pane are converted to a list and stored beside the
		// content.
		data.put("annotation", OISEditorTool.transAnnoList(annoViewProxy.getAnnoPane().getTags()));
		if (result != null) {
			data.put("content", result);
		}
		info = OISEditorTool.tranferISData(info, model.getIsTempLate(), data);
		List<RelationVal> relationvals = connectPane.getRelationVals();
		if (relationvals != null) {
			info.setRelationvals(relationvals);
		}
		return info;
	}

	@Override
	public void doBeforeClosed() {
		// 视图尚未初始化完毕时直接关闭
		if(!init){
			doClose();
			return;
		}
		boolean dirty = compositeEditor.isDirty() || connectPane.isDirty() || annoViewProxy.getAnnoPane().isDirty();
		// 有修改且可编辑才提示是否保存
		if (!dirty && !model.isDirty() || !model.isEditable()) {
			// 直接调用close
			doClose();
		} else {
			// 提醒保存 doClose不会被直接调用
			controller.showAskSave();
		}
	}
	
	/**
	 * 关闭视图
	 */
	public void doClose() {
		// A view that was never built, for example after an error return code, just fires the
		// close event.
		if(compositeEditor == null){
			fireISEditorChanged(new ISEditorEvent(3, null));
			return;
        }
		// The unstructured editor is closed first on the EDT, and the temp-file delete is queued
		// after it, so the EDT runs them in that order.
		closeUnstructEditorInEDT();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				model.deleteTempFile();
			}
		});

		compositeEditor.destory();
		OISEditorProcessor.removeExplorerListener(searchPanel);
		// 触发事件
		fireISEditorChanged(new ISEditorEvent(3, null));
	}

	/**
	 * Each branch queues its UI work on the EDT; change types not listed fall through with no
	 * effect.
	 */
	@Override
	public void fireISEditorModelChanged(ISEditorModelChangeEvent modelChangeEvent) {
		// 5控件创建完毕、4非结构化数据初始化完毕、-1保存中、-2另存为中、1保存完毕、2另存为完毕、0保存失败
		int changeType = modelChangeEvent.getChangeType();
		if (changeType == 5) {// 控件创建完毕
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// 有错误信息时，不允许进一步操作
					if (model.getReturncode() != 1) {
						showErrorLabel(model.getReturnmsg());
						return;
					}
					// 初始化
					init();
					// 初始化组件
					initComponents();
					calParameters();
					addComponents();
					// 按钮不可编辑
					setBtnEnabled(false);
					// Only the whole-create editor type loads unstructured data; for other types
					// the buttons stay disabled apart from what setInitState leaves.
					if (model.getEditorType().equals(OISEditorFactory.OISEditorType.WHOLE_CREATE)) {
						if (InfoSnippetHelper.isEnableUnstrucData(model.getIsTempLate())) {
							// With no data yet the model prepares it first, and change type 4 then
							// starts the load thread; otherwise loading starts at once.
							if (model.getUnstructData() == null) {
								model.startInitUnstrucData();
							} else {
								startLoadUnstruDataThread();
							}
						} else {
							setBtnEnabled(true);
						}
					}
					// 设置更多，分享，导出等按钮禁用
					setInitState();
					// 初始标志
					init = true;
					waitingPanel.setVisible(false);
					// Fires event 4 with the frame title after the view is ready.
					fireISEditorChanged(new ISEditorEvent(4, model.getFrameTitle()));
				}
			});

		}
		if (changeType == 4) {// 非结构化数据初始化完毕，开始加载
			startLoadUnstruDataThread();
		} else if (changeType == -1) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// The tip is formatted with the current title, then the split pane is swapped
					// for the waiting panel.
					waitingPanel.getModel().setTips(String.format(adapter.getLocalString("ISEditor_BatchModel_Tip_Saving"), getCurTopic()));
					openWaitingPanel();
				}
			});

		} else if (changeType == -2) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					waitingPanel.getModel().setTips(String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Saveasing"), getCurTopic()));
					openWaitingPanel();
				}
			});
		} else if (changeType == 0) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// 保存失败：留在本视图并提示
					closeWaitingPanel();
					OISEditorTool.showAlertFrame(OISEditorWholePanel.this, model.getReturnmsg());
				}
			});
		} else if (changeType == 1) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// 控件状态恢复
					setInitState();
					closeWaitingPanel();
					if (model.isNeedClose()) {
						doClose();
					} else {
						// 保存后展示附加信息
						if (model.isSaveAndShowAttach()) {
							controller.addAttachInfo(model.getPathAttach(), model.getRelation());
						}
						// 之后以打开方式重新打开
						Map<String, Object> initdata = new HashMap<String, Object>();
						initdata.put("switchpath", model.getSwitchPath());
						initdata.put("isid", model.getIsid());
						Map<String, String> tpids = new HashMap<String, String>();
						tpids.put(model.getIsid(), DordeniaSystem.getInstance().getTimePeriod().getTpid());

						initdata.put("tpid", tpids);

						initdata.put("hasAttach", model.hasAttach());// 是否附加信息

						OISEditorBatchModel openModel = new OISEditorBatchModel(OISEditorFactory.OISEditorType.OPEN,
								initdata);

						// Frame state, unstructured data, temp files and side are carried into the
						// OPEN model so the reopened view matches this one.
						openModel.setFrameState(model.getFrameState());// 保留窗口状态
						openModel.setUnstructData(model.getUnstructData());
						openModel.setListTempFiles(model.getListTempFiles());
						openModel.setRight(model.isRight());
						closeUnstructEditorInEDT();
						// Here the temp file is deleted directly, while the unstructured editor
						// close is still queued on the EDT.
						model.deleteTempFile();
						compositeEditor.destory();
						// 取消窗体监听
						OISEditorProcessor.removeExplorerListener(searchPanel);
						// 解绑IS
						fireISEditorChanged(new ISEditorEvent(-1, model.getIsid()));
						// 发送打开方式
						fireISEditorChanged(new ISEditorEvent(2, openModel));

					}
					fireISEditorChanged(new ISEditorEvent(7, model.getIsid()));
				}
			});

		} else if (changeType == 2) {
			// 另存为保存完毕
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// 控件状态恢复
					setInitState();
					closeWaitingPanel();
					
					closeUnstructEditorInEDT();
					compositeEditor.destory();
					// 取消窗体监听
					OISEditorProcessor.removeExplorerListener(searchPanel);
					Map<String, Object> initdata = new HashMap<String, Object>();
					initdata.put("switchpath", model.getSwitchPath());

					List<String> isids = new ArrayList<String>();
					isids.add(model.getIsid());

					initdata.put("isid", isids);

					Map<String, String> tpids = new HashMap<String, String>();
					tpids.put(model.getIsid(), DordeniaSystem.getInstance().getTimePeriod().getTpid());
					initdata.put("tpid", tpids);
					OISEditorBatchModel openModel = new OISEditorBatchModel(OISEditorFactory.OISEditorType.OPEN,
							initdata);

					openModel.setFrameState(model.getFrameState());// 保留窗口状态
					openModel.setUnstructData(model.getUnstructData());
					openModel.setListTempFiles(model.getListTempFiles());
					openModel.setRight(model.isRight());

					// 解绑IS
					fireISEditorChanged(new ISEditorEvent(-1, model.getIsid()));
					// 发送打开方式
					fireISEditorChanged(new ISEditorEvent(2, openModel));

				}
			});

		}

	}

	/**
	 * Runs on every split-pane resize, so the divider is re-placed and listeners added since the
	 * last resize are stripped again.
	 */
	@Override
	public void componentResized(ComponentEvent e) {
		if (e.getSource() instanceof JSplitPane) {

			switchSplitSize();
			// 去除非自定义的鼠标事件
			removeSplitMouseMotionListeners();
		}
	}

	/**
	 * 切换 sp的大小和位置
	 */
	private void switchSplitSize() {
		Component[] components = splitPane.getComponents();
		if (components != null && components.length > 0) {
			for (int i = 0; i < components.length; i++) {
				Component com1 = components[i];
				if (com1 instanceof OSplitPaneDriver) {
					OSplitPaneDriver divier = (OSplitPaneDriver) com1;
					divier.setSplitPaneRight(model.getWidthWorkPanel());
					divier.setSplitPaneLocation(model.getWidthLeft());
					if (model.isRight()) {
						splitPane.setDividerLocation(model.getWidthLeft());
					} else {
						splitPane.setDividerLocation(model.getWidthWorkPanel());
					}
				}
			}
		}
	}

	/**
	 * On each custom divider child, removes every mouse and mouse-motion listener except those
	 * that are the divider type itself; the AWT getters return arrays, so removing during the loop
	 * is allowed.
	 */
	private void removeSplitMouseMotionListeners() {
		Component[] components = splitPane.getComponents();
		if (components != null && components.length > 0) {
			for (int i = 0; i < components.length; i++) {
				Component com1 = components[i];
				if (com1 instanceof OSplitPaneDriver) {
					// 注意：只留下自定义的鼠标事件
					MouseMotionListener[] mouseMotionListeners = com1.getMouseMotionListeners();
					MouseListener[] mouseListeners = com1.getMouseListeners();
					if (mouseMotionListeners != null && mouseMotionListeners.length > 0) {
						for (int j = 0; j < mouseMotionListeners.length; j++) {
							MouseMotionListener mouseMotionListener = mouseMotionListeners[j];
							if (mouseMotionListener instanceof OSplitPaneDriver) {
								continue;
							}
							com1.removeMouseMotionListener(mouseMotionListener);

						}
					}
					if (mouseListeners != null && mouseListeners.length > 0) {
						for (int j = 0; j < mouseListeners.length; j++) {
							MouseListener mouseListener = mouseListeners[j];
							if (mouseListener instanceof OSplitPaneDriver) {
								continue;
							}
							com1.removeMouseListener(mouseListener);

						}
					}

				}
			}
		}
	}

	/**
	 * The remaining ComponentListener callbacks are required by the interface and do nothing here.
	 */
	@Override
	public void componentMoved(ComponentEvent e) {

	}

	@Override
	public void componentShown(ComponentEvent e) {

	}

	@Override
	public void componentHidden(ComponentEvent e) {

	}

}
