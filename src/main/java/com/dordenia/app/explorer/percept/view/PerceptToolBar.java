/*
 * Builds the explorer tool bar from three transparent flow panels placed by hand in doLayout: back
 * button and path on the left, nine action buttons in the middle, view switch and search on the
 * right. The buttons list fixes both the order of the action buttons and which ones
 * addActionListener, setAllButtonEnabled and resetToolBar touch; back is not in it and is wired
 * separately. Listeners tell the actions apart by the command strings set in createButton.
 */
package com.dordenia.app.explorer.percept.view;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OToolBarButton;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 资源管理器工具条：左侧为返回按钮和当前路径，中部为信息片操作按钮，右侧为视图切换和搜索框
 */
public class PerceptToolBar extends JPanel {

	private static final long serialVersionUID = 1L;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private JPanel leftPanel;

	private JPanel contentPanel;

	private JPanel rightPanel;

	private OToolBarButton back;

	private JLabel pathLabel;

	private OToolBarButton addIsp;

	private OToolBarButton addSerialno;

	private OToolBarButton addVersion;

	private OToolBarButton copy;

	private OToolBarButton move;

	private OToolBarButton delete;

	private OToolBarButton impor;

	private OToolBarButton export;

	private OToolBarButton share;

	private ODropDownButton viewSw;

	private OSearchField searchField;

	/** 操作按钮，按显示顺序 */
	private List<JComponent> buttons = new ArrayList<JComponent>();

	public PerceptToolBar() {
		setOpaque(false);
		setLayout(null);
		leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, adapter.getGlobalBaseSize("SPACING"), 4));
		leftPanel.setOpaque(false);
		contentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, adapter.getGlobalBaseSize("SPACING"), 4));
		contentPanel.setOpaque(false);
		rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, adapter.getGlobalBaseSize("SPACING"), 4));
		rightPanel.setOpaque(false);

		back = createButton("Pips_ToolBar_Back", "back");
		pathLabel = new JLabel();
		pathLabel.setFont(adapter.getGlobalFont("BODY_FONT"));
		pathLabel.setForeground(Color.WHITE);
		leftPanel.add(back);
		leftPanel.add(pathLabel);

		addIsp = createButton("Pips_ToolBar_New", "new");
		addSerialno = createButton("Pips_ToolBar_AddSerialno", "addserialno");
		addVersion = createButton("Pips_ToolBar_AddVersion", "addversion");
		copy = createButton("Pips_ToolBar_Copy", "copy");
		move = createButton("Pips_ToolBar_Move", "move");
		delete = createButton("Pips_ToolBar_Delete", "delete");
		impor = createButton("Pips_ToolBar_Import", "import");
		export = createButton("Pips_ToolBar_Export", "export");
		share = createButton("Pips_ToolBar_Share", "share");
		buttons.add(addIsp);
		buttons.add(addSerialno);
		buttons.add(addVersion);
		buttons.add(copy);
		buttons.add(move);
		buttons.add(delete);
		buttons.add(impor);
		buttons.add(export);
		buttons.add(share);
		// Called after the list is filled, so the middle panel starts with all nine buttons in
		// list order.
		resetToolBar();

		viewSw = new ODropDownButton(null,
				adapter.getGlobalImage("/basic/widget/bigicon.png"), ODropDownButton.ColorType.WHITE);
		viewSw.setActionCommand("viewswitch");
		searchField = new OSearchField();
		searchField.setCaption(adapter.getLocalString("Pips_ToolBar_Search"));
		searchField.setActionCommand("search");
		searchField.setColumns(12);
		rightPanel.add(viewSw);
		rightPanel.add(searchField);

		add(leftPanel);
		add(contentPanel);
		add(rightPanel);
	}

	/**
	 * Gives each button localized text, the description font, white text and a fixed action
	 * command that the shared listener uses to tell buttons apart.
	 */
	private OToolBarButton createButton(String textId, String command) {
		OToolBarButton button = new OToolBarButton();
		button.setText(adapter.getLocalString(textId));
		button.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		button.setForeground(Color.WHITE);
		button.setActionCommand(command);
		return button;
	}

	@Override
	public void doLayout() {
		int w = getWidth();
		int h = getHeight();
		// Left width is its preferred width kept between a fifth and a third of the bar; with
		// w=900 and preferred 120 this is max(120,180)=180, then min(180,300)=180.
		int leftW = Math.min(Math.max(leftPanel.getPreferredSize().width, w / 5), w / 3);
		// Right width is its preferred width capped at a third; the middle gets the rest, never
		// negative, so with w=900, left 180 and right 260 it is 460 wide.
		int rightW = Math.min(rightPanel.getPreferredSize().width, w / 3);
		leftPanel.setBounds(0, 0, leftW, h);
		contentPanel.setBounds(leftW, 0, Math.max(0, w - leftW - rightW), h);
		rightPanel.setBounds(w - rightW, 0, rightW, h);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Fills the whole bar with translucent black (alpha 60) without calling super, so on this
		// non-opaque panel the parent shows through darkened.
		g.setColor(new Color(0, 0, 0, 60));
		g.fillRect(0, 0, getWidth(), getHeight());
	}

	/**
	 * 操作按钮、视图切换和搜索（回车或点搜索图标）交给同一个监听者；返回按钮由导航控制器经getBack()监听
	 */
	public void addActionListener(ActionListener l) {
		for (JComponent button : buttons) {
			((OToolBarButton) button).addActionListener(l);
		}
		viewSw.addAcionListener(l);
		// The search field takes its own listener type, so a method reference adapts l and search
		// events arrive at the same actionPerformed.
		searchField.addOTextFieldListener(l::actionPerformed);
	}

	/**
	 * 显示当前路径
	 */
	public void setPath(String path) {
		// Null and the root path both show an empty label; otherwise the path's segments are
		// joined with " > ", so two segments A and B show as "A > B".
		if (path == null || "root".equals(path)) {
			pathLabel.setText("");
		} else {
			pathLabel.setText(String.join(" > ", PercNodeHelper.splitToList(path)));
		}
		// Back is enabled only for paths deeper than level 1 and never for the root path.
		back.setEnabled(PercNodeHelper.getPathLevel(path) > 1 && !"root".equals(path));
		leftPanel.revalidate();
	}

	public void setAllButtonEnabled(boolean enabled) {
		for (JComponent button : buttons) {
			// Only the action buttons change; back, view switch and search field keep their state.
			button.setEnabled(enabled);
		}
	}

	/** 去掉所有操作按钮 */
	public void clearToolBar() {
		// Removed buttons keep their listeners and enabled state, so resetToolBar can put them
		// back unchanged.
		contentPanel.removeAll();
		contentPanel.revalidate();
		contentPanel.repaint();
	}

	/** 按顺序放回所有操作按钮 */
	public void resetToolBar() {
		// Starting from an empty panel makes the result always the list order, whatever
		// clearToolBar or code using getContentPanel left in it.
		contentPanel.removeAll();
		for (JComponent button : buttons) {
			contentPanel.add(button);
		}
		contentPanel.revalidate();
		contentPanel.repaint();
	}

	/** 只显示左侧（返回与路径） */
	public void leftBarVisible() {
		// Only visibility changes; the hidden panels keep the bounds doLayout gave them, so their
		// areas stay reserved but empty.
		leftPanel.setVisible(true);
		contentPanel.setVisible(false);
		rightPanel.setVisible(false);
	}

	/** 显示全部区域 */
	public void allAreaVisible() {
		leftPanel.setVisible(true);
		contentPanel.setVisible(true);
		rightPanel.setVisible(true);
	}

	public JPanel getContentPanel() {
		return contentPanel;
	}

	public OToolBarButton getBack() {
		return back;
	}

	public OToolBarButton getAddIsp() {
		return addIsp;
	}

	public OToolBarButton getAddSerialno() {
		return addSerialno;
	}

	public OToolBarButton getAddVersion() {
		return addVersion;
	}

	public OToolBarButton getCopy() {
		return copy;
	}

	public OToolBarButton getMove() {
		return move;
	}

	public OToolBarButton getDelete() {
		return delete;
	}

	public OToolBarButton getImpor() {
		return impor;
	}

	public OToolBarButton getExport() {
		return export;
	}

	public OToolBarButton getShare() {
		return share;
	}

	public ODropDownButton getViewSw() {
		return viewSw;
	}

	public OSearchField getSearchField() {
		return searchField;
	}
}
