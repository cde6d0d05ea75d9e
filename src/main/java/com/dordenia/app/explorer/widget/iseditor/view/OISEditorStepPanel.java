/*
 * Lays out the common frame of step panels: a title and a right-aligned button bar on top, a
 * center area that holds a form editor and an annotation pane for one info snippet, and a cancel
 * button on a layer above a waiting overlay. Subclasses add toolbar buttons with addButton, build
 * the editor for a snippet with showSnippet and read it back with getValue. showWaiting and
 * closeWaiting switch the buttons off and on around long work. showSnippet tears down the previous
 * editor through closeContent first, and calParameters must run once the work panel size is known,
 * since root, overlay and cancel button get absolute bounds.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorParamEngine;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.IUnstruEditor;
import com.dordenia.sysplat.common.tablelayout.model.Td;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * 逐条处理信息的视图（导入、移动、只读）的共用部分：上方为标题与按钮条，
 * 下方为当前信息的字段编辑区与标注区；处理中时以等待层盖住，只留“取消”按钮
 */
public abstract class OISEditorStepPanel extends OISEditorPanel {

	private static final long serialVersionUID = 1L;

	protected JPanel root;
	protected JPanel toolBar;
	protected JLabel labelTitle;
	protected JPanel center;
	protected MainContentPanel compositeEditor;
	protected AnnoViewProxy annoViewProxy;
	/**
	 * The snippet last passed to showSnippet; getCurTopic reads its template to find the title
	 * field.
	 */
	protected InfoSnippet curInfo;

	/**
	 * Keyed by action command in insertion order, and showWaiting and closeWaiting toggle exactly
	 * the buttons in this map. A second button with the same command replaces the entry, so the
	 * earlier button stays in the toolbar but is no longer toggled.
	 */
	private Map<String, JButton> buttons = new LinkedHashMap<String, JButton>();
	/**
	 * Lives on the drag layer above root so it stays clickable over the waiting overlay; its
	 * command and listener are set anew by each showWaiting call.
	 */
	private JButton btnCancelWaiting;

	public OISEditorStepPanel(OISEditorPanelModel model) {
		super(model);
		root = new JPanel(new BorderLayout());
		root.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
		JPanel top = new JPanel(new BorderLayout());
		top.setOpaque(false);
		labelTitle = new JLabel();
		labelTitle.setFont(adapter.getGlobalFont("BODY_FONT"));
		toolBar = new JPanel(new FlowLayout(FlowLayout.RIGHT, model.getSpace(), 0));
		toolBar.setOpaque(false);
		top.add(labelTitle, BorderLayout.WEST);
		top.add(toolBar, BorderLayout.EAST);
		// Left padding is twice the spacing and the other sides once, so spacing 5 gives 5, 10, 5,
		// 5 for top, left, bottom and right.
		top.setBorder(javax.swing.BorderFactory.createEmptyBorder(model.getSpace(), 2 * model.getSpace(), model.getSpace(), model.getSpace()));
		root.add(top, BorderLayout.NORTH);
		center = new JPanel(new BorderLayout());
		center.setOpaque(false);
		root.add(center, BorderLayout.CENTER);
		btnCancelWaiting = new JButton(adapter.getGlobalString("Global_Button_Cancel"));
		btnCancelWaiting.setVisible(false);
		// The drag layer paints above the default layer, so the cancel button shows over root and
		// over the overlay; the overlay stays hidden until showWaiting.
		layeredPane.add(root, JLayeredPane.DEFAULT_LAYER);
		layeredPane.add(btnCancelWaiting, JLayeredPane.DRAG_LAYER);
		waitingPanel.setVisible(false);
	}

	@Override
	public void calParameters() {
		// A layered pane does no layout of its own, so every child needs explicit bounds here;
		// root and the overlay both fill the whole work panel.
		int w = parentModel.getWidthWorkPanel();
		int h = parentModel.getHeightWorkPanel();
		root.setBounds(0, 0, w, h);
		waitingPanel.setBounds(0, 0, w, h);
		java.awt.Dimension size = btnCancelWaiting.getPreferredSize();
		// Centers the button horizontally and puts it two component heights below the vertical
		// middle. For an 800 by 600 panel, an 80-pixel-wide button and component height 24, it
		// lands at x 360, y 348.
		btnCancelWaiting.setBounds((w - size.width) / 2, h / 2 + 2 * parentModel.getHeightComp(), size.width, size.height);
		root.revalidate();
	}

	/**
	 * 在按钮条上加一个按钮
	 */
	protected JButton addButton(String text, String command, ActionListener listener) {
		JButton btn = new JButton(text);
		btn.setActionCommand(command);
		btn.addActionListener(listener);
		toolBar.add(btn);
		buttons.put(command, btn);
		return btn;
	}

	public JButton getButton(String command) {
		return buttons.get(command);
	}

	public Map<String, JButton> getButtons() {
		return buttons;
	}

	/**
	 * 显示等待层；cancelCommand 非空时显示发出该命令的“取消”按钮
	 */
	public void showWaiting(String tips, String cancelCommand, ActionListener listener) {
		waitingPanel.getModel().setTips(tips);
		// Listeners from an earlier call are dropped first, so a click never triggers an old
		// handler.
		for (ActionListener l : btnCancelWaiting.getActionListeners()) {
			btnCancelWaiting.removeActionListener(l);
		}
		// The cancel button shows only when both a command and a listener are given; otherwise it
		// is hidden.
		if (cancelCommand != null && listener != null) {
			btnCancelWaiting.setActionCommand(cancelCommand);
			btnCancelWaiting.addActionListener(listener);
			btnCancelWaiting.setVisible(true);
		} else {
			btnCancelWaiting.setVisible(false);
		}
		for (JButton btn : buttons.values()) {
			btn.setEnabled(false);
		}
		waitingPanel.setVisible(true);
		waitingPanel.repaint();
	}

	public void closeWaiting() {
		waitingPanel.setVisible(false);
		btnCancelWaiting.setVisible(false);
		// Enables every toolbar button, including any that a subclass had disabled before
		// showWaiting.
		for (JButton btn : buttons.values()) {
			btn.setEnabled(true);
		}
	}

	public JButton getBtnCancelWaiting() {
		return btnCancelWaiting;
	}

	/**
	 * 以信息片建立字段编辑区与标注区
	 *
	 * @param info           要显示的信息片
	 * @param editable       可否编辑
	 * @param editorType     场景（编辑器模式名）
	 * @param unstrudataListeners 非结构化编辑器的监听者（eventType、listener）
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void showSnippet(InfoSnippet info, boolean editable, String editorType,
			List<Map<String, Object>> unstrudataListeners) {
		// Releases the previous editor and its unstructured-data component before a new one is
		// built.
		closeContent();
		curInfo = info;
		// Unstructured data is loaded only when the template allows it and the snippet carries
		// data with a path.
		boolean needUnstruc = InfoSnippetHelper.isEnableUnstrucData(info.getIstemplate()) && info.getUnstruData() != null
				&& info.getUnstruData().getPath() != null;
		// Annotations can be added only when the view is editable and the template also enables
		// them.
		boolean enableAnnotation = editable && InfoSnippetHelper.isEnableAnnotation(info.getIstemplate());
		annoViewProxy = new AnnoViewProxy(info, this, enableAnnotation);
		annoViewProxy.getAnnoPane().setEnableAutoScan(false);
		// 已存的标注放入标注区（保存时标注取自标注区），载入不算修改
		for (List<AnnoTag> tags : OISEditorTool.createAnnoMap(info).values()) {
			annoViewProxy.getAnnoPane().addTags(tags);
		}
		annoViewProxy.getAnnoPane().clearDirty();
		// The casts below expect this map to hold sub-maps under pips, layout, component, scenario
		// and listener.
		Map<String, Object> params = OISEditorParamEngine.createMainStructParams();
		Map pipsParams = (Map) params.get("pips");
		pipsParams.put("istemplate", info.getIstemplate());
		pipsParams.put("infosnippet", info);
		Map layoutParams = (Map) params.get("layout");
		layoutParams.put("name", info.getIstemplate().getName());
		layoutParams.put("showVersion", false);
		layoutParams.put("needUnstruc", needUnstruc);
		layoutParams.put("topicKey", InfoSnippetHelper.getLocalTitleKey(info.getIstemplate()));
		Map compParams = (Map) params.get("component");
		compParams.put("editorState", EditorPane.EditorState.LOADING);
		compParams.put("annoPane", annoViewProxy.getAnnoPane());
		compParams.put("isAddAnnotation", enableAnnotation);
		// A format is passed only when unstructured data is loaded, otherwise null.
		compParams.put("format", needUnstruc ? info.getUnstruData().getFormat() : null);
		Map scenarioParams = (Map) params.get("scenario");
		scenarioParams.put("editorType", editorType);
		scenarioParams.put("zipSaveas", false);
		Map listenerParams = (Map) params.get("listener");
		// A null listener list is replaced by an empty one.
		listenerParams.put("unstrudata", unstrudataListeners == null ? new ArrayList<Map<String, Object>>() : unstrudataListeners);

		compositeEditor = new MainContentPanel(params);
		HashMap<String, JComponent> compMap = compositeEditor.getParser().getCompMap();
		HashMap<String, Td> tdMap = compositeEditor.getConverter().getTdMap();
		// The new editor is filled from the snippet through its own parser's component map and its
		// converter's cell map.
		compositeEditor.setResult(OISEditorTool.createMainStructMap(info, compMap, tdMap));
		// In read-only mode every form component and all its children are disabled, except
		// unstructured-data editors, which keep their state.
		if (!editable) {
			for (JComponent comp : compMap.values()) {
				if (!(comp instanceof IUnstruEditor)) {
					setEnabledDeep(comp, false);
				}
			}
		}
		annoViewProxy.getAnnoPane().setEditableAll(enableAnnotation);

		center.removeAll();
		JScrollPane scroll = new JScrollPane(compositeEditor);
		scroll.setBorder(null);
		scroll.getViewport().setOpaque(false);
		scroll.setOpaque(false);
		center.add(scroll, BorderLayout.CENTER);
		JComponent annoPane = annoViewProxy.getAnnoPane();
		// The annotation pane gets a fixed width from the layout utility and the work panel's
		// height.
		annoPane.setPreferredSize(new java.awt.Dimension(com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil.getConnectWidth(),
				parentModel.getHeightWorkPanel()));
		center.add(annoPane, BorderLayout.EAST);
		center.revalidate();
		center.repaint();

		// 非结构化数据：以文件路径加载
		if (needUnstruc) {
			final JComponent unstru = compMap.get(MainContentPanel.UNSTRUDATA);
			final String path = info.getUnstruData().getPath();
			if (unstru instanceof CommonEditor) {
				((CommonEditor) unstru).setValue(path);
				// completeLoad is deferred to a later turn of the event thread, after the current
				// one has finished adding and revalidating the view.
				if (unstru instanceof IUnstruEditor) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							((IUnstruEditor) unstru).completeLoad();
						}
					});
				}
			}
		}
	}

	/**
	 * Sets the state on a component and recursively on every descendant, because disabling a Swing
	 * container alone leaves its children usable.
	 */
	private static void setEnabledDeep(java.awt.Component comp, boolean enabled) {
		comp.setEnabled(enabled);
		if (comp instanceof java.awt.Container) {
			for (java.awt.Component child : ((java.awt.Container) comp).getComponents()) {
				setEnabledDeep(child, enabled);
			}
		}
	}

	/**
	 * 关闭当前信息的编辑区
	 */
	protected void closeContent() {
		// Nothing to release before the first snippet or after an earlier close.
		if (compositeEditor == null) {
			return;
		}
		// The unstructured editor is closed before the whole editor is destroyed; the field is
		// then nulled, so repeated calls return early.
		JComponent unstru = compositeEditor.getParser().getCompMap().get(MainContentPanel.UNSTRUDATA);
		if (unstru instanceof IUnstruEditor) {
			((IUnstruEditor) unstru).closeEditor();
		}
		compositeEditor.destory();
		compositeEditor = null;
		center.removeAll();
	}

	public MainContentPanel getCompositeEditor() {
		return compositeEditor;
	}

	/**
	 * 当前标题（标题字段的值）；没有编辑区时为空串
	 */
	public String getCurTopic() {
		// Returns an empty string, never null, also when no snippet is set or the title field
		// holds no value.
		if (compositeEditor == null || curInfo == null) {
			return "";
		}
		// Finds the title field by the template's local title key, the same key that showSnippet
		// passed as topicKey.
		String topicKey = InfoSnippetHelper.getLocalTitleKey(curInfo.getIstemplate());
		String topic = OISEditorTool.getCompValueByDName(compositeEditor, topicKey);
		return topic == null ? "" : topic;
	}

	/**
	 * 把编辑区的值写回信息片
	 */
	@SuppressWarnings("unchecked")
	protected InfoSnippet getValue(InfoSnippet info) {
		if (compositeEditor == null || info == null) {
			return info;
		}
		Map<String, Map<String, Object>> data = new HashMap<String, Map<String, Object>>();
		Map<String, Object> result = compositeEditor.getResult();
		// A cell that names another field holds a map value. Each such map is merged flat into the
		// result, and its keys overwrite equal keys already there.
		for (Entry<String, Td> td : compositeEditor.getConverter().getTdMap().entrySet()) {
			String otherfield = td.getValue().getOtherfield();
			if (otherfield == null || otherfield.isEmpty()) {
				continue;
			}
			CommonEditor editor = OISEditorTool.getCompByFieldname(compositeEditor, td.getKey());
			if (editor != null && editor.getValue() instanceof Map) {
				result.putAll((Map<String, Object>) editor.getValue());
			}
		}
		// Annotations are taken from the annotation pane, which is why showSnippet loads the
		// stored tags into it.
		data.put("annotation", OISEditorTool.transAnnoList(annoViewProxy.getAnnoPane().getTags()));
		if (result != null) {
			data.put("content", result);
		}
		// The unstructured data is kept aside because the transfer may return a snippet without
		// it; in that case it is put back.
		UnstruData unstru = info.getUnstruData();
		info = OISEditorTool.tranferISData(info, info.getIstemplate(), data);
		if (info.getUnstruData() == null && unstru != null) {
			info.setUnstruData(unstru);
		}
		return info;
	}

	/**
	 * 编辑区的值写回当前信息片并返回它
	 */
	public InfoSnippet getValue_2() {
		// Reads into the parent model's snippet, not into curInfo.
		return getValue(parentModel.getInfoSnippet());
	}
}
