/*
 * Builds a large, resizable application window whose content is laid out by hand: an optional
 * toolbar band across the top, an optional menu column on the left, and the workpane filling the
 * rest. Every resize through setBounds, and every Swing layout pass through the content panel's
 * doLayout, runs layoutParts. layoutParts recomputes all three rectangles from the frame size
 * minus the insets and the title bar. Before the first open with no size set, open sizes the frame
 * to the desktop less a margin. It then defers to OBaseFrame.open for centring, reuse of an open
 * frame of the same class, and registration.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.widget.basic.OMenu;
import com.dordenia.framework.widget.basic.model.OMenuModel;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * 应用窗口：可最小化、最大化，工作区铺满窗口；打开时占桌面层的大部分。
 * 每个应用（frameClass）同时只开一个窗口。
 */
public class OAppFrame extends OBaseFrame {

	private static final long serialVersionUID = 1L;

	private JPanel contentPanel;

	private JComponent workpane;

	private boolean hasMenu;

	private OMenu menu;

	private boolean hasTopPanel;

	private JComponent toolBar;

	public OAppFrame(String title, String frameClass, boolean hasMenu, boolean hasTopPanel) {
		super(title, frameClass);
		this.hasMenu = hasMenu;
		this.hasTopPanel = hasTopPanel;
		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);
		setClosable(true);
		// A null layout with doLayout redirected to layoutParts makes Swing's revalidate passes
		// reuse the same manual layout instead of a layout manager.
		contentPanel = new JPanel(null) {
			private static final long serialVersionUID = 1L;

			@Override
			public void doLayout() {
				layoutParts();
			}
		};
		contentPanel.setBackground(adapter.getGlobalColor("WHITE"));
		setContentPane(contentPanel);
		workpane = new JPanel(null);
		workpane.setOpaque(false);
		contentPanel.add(workpane);
	}

	@Override
	public void open() {
		// Only an unopened frame with no size yet is resized, so a size the caller set explicitly
		// is kept.
		if (!isOpened() && (getWidth() == 0 || getHeight() == 0)) {
			javax.swing.JDesktopPane desktop = FrameManager.getInstance().getDesktopPane();
			if (desktop != null) {
				// Example: with SPACING 5 the margin is 20, so a 1000x700 desktop gives a 960x660
				// frame; a very small desktop still yields at least 200x150.
				int margin = 4 * adapter.getGlobalBaseSize("SPACING");
				setSize(Math.max(desktop.getWidth() - 2 * margin, 200), Math.max(desktop.getHeight() - 2 * margin, 150));
			}
		}
		super.open();
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		// Relays out on every move or resize; layoutParts returns early until the constructor has
		// created contentPanel.
		layoutParts();
	}

	private void layoutParts() {
		if (contentPanel == null) {
			return;
		}
		Insets in = getInsets();
		int w = Math.max(0, getWidth() - in.left - in.right);
		// The height available to the parts excludes the title bar height from getTopPanelHeight
		// and is clamped at zero for tiny frames.
		int h = Math.max(0, getHeight() - in.top - in.bottom - getTopPanelHeight());
		int barH = 0;
		if (toolBar != null) {
			// The toolbar takes a fixed-height band at the top; h shrinks by that band, and the
			// menu and workpane start at y barH below it.
			barH = adapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
			toolBar.setBounds(0, 0, w, barH);
			h -= barH;
		}
		int menuW = 0;
		if (menu != null) {
			// The menu column is at least 100 pixels wide even when the configured width is
			// smaller.
			menuW = Math.max(adapter.getGlobalBaseSize("TREEPANE_WIDTH"), 100);
			menu.setBounds(0, barH, menuW, h);
		}
		Dimension old = workpane.getSize();
		// Skipping unchanged bounds avoids a revalidate on every pass, since that revalidate can
		// lead back through doLayout to this method.
		if (old.width != w - menuW || old.height != h || workpane.getX() != menuW || workpane.getY() != barH) {
			workpane.setBounds(menuW, barH, Math.max(0, w - menuW), h);
			workpane.revalidate();
		}
	}

	/**
	 * 标题栏的高
	 */
	public int getTopPanelHeight() {
		// Returns 0 when the look and feel is not Basic-based or has no north pane.
		if (getUI() instanceof BasicInternalFrameUI) {
			JComponent north = ((BasicInternalFrameUI) getUI()).getNorthPane();
			if (north != null) {
				return north.getPreferredSize().height;
			}
		}
		return 0;
	}

	public void setWorkPane(JComponent pane) {
		contentPanel.remove(workpane);
		workpane = pane;
		contentPanel.add(workpane);
		// Zero bounds make the change check in layoutParts see a difference, so the new pane gets
		// placed and revalidated unless the frame itself has no area.
		workpane.setBounds(0, 0, 0, 0);
		layoutParts();
		contentPanel.revalidate();
		contentPanel.repaint();
	}

	/**
	 * 在窗口左侧建立菜单
	 */
	protected void createMenu(Image[] images, String[] texts, Boolean[] drawCircle, Boolean[] hoverCircle, int count,
			String[] ids) {
		// The old menu component is removed first so only one menu sits in the content panel.
		if (menu != null) {
			contentPanel.remove(menu);
		}
		menu = new OMenu(new OMenuModel(images, texts, drawCircle, hoverCircle, count, ids));
		contentPanel.add(menu);
		layoutParts();
	}

	/**
	 * 工作区上方的工具栏（高TOP_WORKPANE_HEIGHT）
	 */
	public void setToolBar(JComponent bar) {
		if (toolBar != null) {
			contentPanel.remove(toolBar);
		}
		toolBar = bar;
		// A null bar removes the toolbar; layoutParts then gives its band back to the menu and the
		// workpane.
		if (bar != null) {
			contentPanel.add(bar);
		}
		layoutParts();
		contentPanel.revalidate();
		contentPanel.repaint();
	}

	public OMenu getMenu() {
		return menu;
	}

	public JComponent getWorkpane() {
		return workpane;
	}

	public boolean isHasMenu() {
		return hasMenu;
	}

	public boolean isHasTopPanel() {
		return hasTopPanel;
	}
}
