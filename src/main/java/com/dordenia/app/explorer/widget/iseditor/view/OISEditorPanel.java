/*
 * Base class for the editor's mode views. It positions children absolutely inside a layered pane
 * and keeps a semi-transparent waiting layer on the modal layer. It also holds the
 * ISEditorListeners that views notify. On each resize it sizes the layered pane and the waiting
 * layer to the view, records that size in the model as the work panel size, and calls relayout.
 * Subclasses extend relayout through calParameters and override doBeforeClosed to clean up before
 * they emit close event 3.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeListener;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

/**
 * 编辑器各模式视图的基类：分层面板（视图内容在其中自行定位），加载时的等待提示，
 * 以及编辑器事件的监听者
 */
public abstract class OISEditorPanel extends JPanel implements ISEditorModelChangeListener {

	private static final long serialVersionUID = 1L;

	protected OISEditorPanelModel parentModel;
	protected UIAdapterUtil adapter;
	protected Logger log;
	protected WaitingPanel waitingPanel;
	protected JLayeredPane layeredPane;

	private List<ISEditorListener> editorListeners = new ArrayList<ISEditorListener>();

	public OISEditorPanel(OISEditorPanelModel model) {
		this.parentModel = model;
		adapter = UIAdapterUtil.getInstance();
		log = OriLog.getLogger(getClass());
		// With a null layout, children are placed by setBounds, done here in resizeWorkPanel.
		setLayout(null);
		setOpaque(false);
		layeredPane = new JLayeredPane();
		layeredPane.setLayout(null);
		add(layeredPane);
		waitingPanel = new WaitingPanel();
		// The modal layer sits above the palette layer, so when visible the waiting layer covers
		// both the content and any error label.
		layeredPane.add(waitingPanel, JLayeredPane.MODAL_LAYER);
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				resizeWorkPanel();
			}
		});
	}

	/**
	 * 视图尺寸变化时更新模型中的工作区尺寸并重新布局
	 */
	private void resizeWorkPanel() {
		int w = getWidth();
		int h = getHeight();
		// Zero or negative sizes, as seen before the first layout, are skipped so the model never
		// stores them.
		if (w <= 0 || h <= 0) {
			return;
		}
		layeredPane.setBounds(0, 0, w, h);
		if (parentModel != null) {
			parentModel.setWidthWorkPanel(w);
			parentModel.setHeightWorkPanel(h);
		}
		waitingPanel.setBounds(0, 0, w, h);
		relayout();
	}

	public void initComponents() {
	}

	public void calParameters() {
	}

	public void addComponents() {
	}

	public void relayout() {
		// calParameters runs before revalidate so subclasses can compute positions first.
		calParameters();
		revalidate();
	}

	/**
	 * 关闭前的处理（如提示保存）；完成后视图发出关闭事件(3)
	 */
	public void doBeforeClosed() {
		fireISEditorChanged(new ISEditorEvent(3, null));
	}

	/**
	 * 以错误信息替换视图内容
	 */
	public void showErrorLabel(String msg) {
		// The waiting layer is hidden first, because it would otherwise paint over the label.
		waitingPanel.setVisible(false);
		JLabel label = new JLabel(msg == null ? adapter.getLocalString("ISEditor_Tip_Error") : msg, SwingConstants.CENTER);
		label.setForeground(Color.RED.darker());
		// Uses the larger of the current size and the model's work size, so the label fills the
		// area even before the first resize gives this panel a size.
		label.setBounds(0, 0, Math.max(getWidth(), parentModel.getWidthWorkPanel()), Math.max(getHeight(), parentModel.getHeightWorkPanel()));
		layeredPane.add(label, JLayeredPane.PALETTE_LAYER);
		layeredPane.repaint();
	}

	public WaitingPanel getWaitingPanel() {
		return waitingPanel;
	}

	public void addISEditorListener(ISEditorListener listener) {
		// Null and duplicate listeners are ignored, so each listener is notified once per event.
		if (listener != null && !editorListeners.contains(listener)) {
			editorListeners.add(listener);
		}
	}

	public void removeISEditorListener(ISEditorListener listener) {
		editorListeners.remove(listener);
	}

	public List<ISEditorListener> getEditorListeners() {
		return editorListeners;
	}

	public void fireISEditorChanged(ISEditorEvent e) {
		// Iterates over a copy, so a listener may add or remove listeners during the call without
		// a ConcurrentModificationException.
		for (ISEditorListener listener : new ArrayList<ISEditorListener>(editorListeners)) {
			listener.fireISEditorChanged(e);
		}
	}

	/**
	 * 半透明的等待提示层
	 */
	public static class WaitingPanel extends JComponent {

		private static final long serialVersionUID = 1L;

		private WaitingModel model = new WaitingModel();

		public WaitingModel getModel() {
			return model;
		}

		@Override
		protected void paintComponent(Graphics g) {
			// An alpha of 200 out of 255 lets the content show faintly through the layer.
			g.setColor(new Color(255, 255, 255, 200));
			g.fillRect(0, 0, getWidth(), getHeight());
			String tips = model.getTips();
			if (tips != null) {
				g.setColor(Color.DARK_GRAY);
				int w = g.getFontMetrics().stringWidth(tips);
				// The tip is centred horizontally. Its baseline sits at half height, so the text
				// is drawn just above the centre.
				g.drawString(tips, (getWidth() - w) / 2, getHeight() / 2);
			}
		}
	}

	public static class WaitingModel {

		private String tips;

		public String getTips() {
			return tips;
		}

		public void setTips(String tips) {
			this.tips = tips;
		}
	}
}
