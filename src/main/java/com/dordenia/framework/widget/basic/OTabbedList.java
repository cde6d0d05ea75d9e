/*
 * A tab strip whose geometry and painting come from OTabbedListUI, while OTabbedListModel holds
 * the items and the selected index. Mouse handling keeps hover and pressed indices for the UI to
 * paint, and a click is resolved in a fixed order: the add button, then the settings button, then
 * the tab under the pointer. Selecting a tab updates the model and notifies ItemSelectionListener
 * instances; add-button listeners are kept in the UI object and receive an ActionEvent with the
 * command ADDTAB.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.framework.widget.basic.model.OTabbedListModel.TabbedItem;
import com.dordenia.framework.widget.basic.plaf.OTabbedListUI;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * 选项卡标签条：点选项卡选中它并通知ItemSelectionListener；点加号通知加号监听者（命令"ADDTAB"）；
 * 在选中项上点设置按钮或右键时弹出菜单
 */
public class OTabbedList extends JComponent {

	private static final long serialVersionUID = 1L;

	private final OTabbedListModel model = new OTabbedListModel();

	private final List<ItemSelectionListener> selectionListeners = new ArrayList<ItemSelectionListener>();

	private JPopupMenu popupMenu;

	private boolean showPopupMenu = false;

	private boolean alignBottom = false;

	private int hoverIndex = -1;

	private int pressedIndex = -1;

	public OTabbedList() {
		setUI(new OTabbedListUI());
		setOpaque(false);
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// pressedIndex is -1 when the press is off every tab; release and exit clear it so
				// no tab stays drawn as pressed.
				pressedIndex = indexAt(e.getX(), e.getY());
				repaint();
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				pressedIndex = -1;
				repaint();
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				clicked(e);
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				int i = indexAt(e.getX(), e.getY());
				// Repaints only when the hovered tab changes, not on every move.
				if (i != hoverIndex) {
					hoverIndex = i;
					repaint();
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {
				hoverIndex = -1;
				pressedIndex = -1;
				repaint();
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	@Override
	public OTabbedListUI getUI() {
		// Relies on the installed delegate being an OTabbedListUI, as the constructor installs.
		return (OTabbedListUI) ui;
	}

	public void setUI(OTabbedListUI ui) {
		super.setUI(ui);
	}

	public OTabbedListModel getModel() {
		return model;
	}

	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		int n = model.getItems().size();
		// Width is the left space plus one item width and gap per tab, plus a square add button as
		// wide as the tab height; left 10, three tabs of 100 with gap 4 and height 30 give 10 +
		// 312 + 30 = 352.
		int w = model.getLeftSpace() + n * (model.getItemWidth() + model.getItemSpace())
				+ (model.isHasAddBtn() ? model.getItemHeight() : 0);
		return new Dimension(w, model.getHeaderSpace() + model.getItemHeight() + model.getBottomSpace());
	}

	private void clicked(MouseEvent e) {
		Rectangle add = getUI().getAddRect(this);
		// The add button responds only to the left mouse button; its listener list is copied so it
		// may change during dispatch, and the click goes no further.
		if (add != null && add.contains(e.getPoint()) && SwingUtilities.isLeftMouseButton(e)) {
			ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ADDTAB");
			for (ActionListener l : new ArrayList<ActionListener>(getUI().getAddListeners())) {
				l.actionPerformed(ae);
			}
			return;
		}
		Rectangle set = getUI().getSetRect(this);
		// The settings button opens the popup just below itself for any mouse button, without
		// checking showPopupMenu.
		if (set != null && set.contains(e.getPoint()) && popupMenu != null) {
			popupMenu.show(this, set.x, set.y + set.height);
			return;
		}
		int i = indexAt(e.getX(), e.getY());
		if (i < 0) {
			return;
		}
		if (SwingUtilities.isRightMouseButton(e)) {
			// A right click never changes the selection: it only opens the popup, and only on the
			// already selected tab with showPopupMenu on.
			if (i == model.getSelectedIndex() && showPopupMenu && popupMenu != null) {
				popupMenu.show(this, e.getX(), e.getY());
			}
			return;
		}
		setSelectedIndex(i);
	}

	private int indexAt(int x, int y) {
		for (int i = 0; i < model.getItems().size(); i++) {
			// Linear scan; the first tab whose rectangle contains the point wins.
			if (getUI().getItemRect(this, i).contains(x, y)) {
				return i;
			}
		}
		return -1;
	}

	public int getHoverIndex() {
		return hoverIndex;
	}

	public int getPressedIndex() {
		return pressedIndex;
	}

	public boolean isAlignBottom() {
		return alignBottom;
	}

	void setAlignBottom(boolean alignBottom) {
		this.alignBottom = alignBottom;
	}

	public int getItemSize() {
		return model.getItems().size();
	}

	public void addItem(String name, String sname) {
		model.getItems().add(new TabbedItem(name, sname));
		revalidate();
		repaint();
	}

	/**
	 * 去掉第index项；选中项在其后时随之前移，去掉的正是选中项时不再选中任何项
	 */
	public void removeItem(int index) {
		if (index < 0 || index >= model.getItems().size()) {
			return;
		}
		model.getItems().remove(index);
		int sel = model.getSelectedIndex();
		// Keeps the selection on the same tab: with tab 3 selected, removing tab 1 makes it 2. No
		// selection event is fired.
		if (sel == index) {
			model.setSelectedIndex(-1);
		} else if (sel > index) {
			model.setSelectedIndex(sel - 1);
		}
		// Cleared because the remaining tabs have shifted under the pointer.
		hoverIndex = -1;
		revalidate();
		repaint();
	}

	public void removeAllItems() {
		model.getItems().clear();
		model.setSelectedIndex(-1);
		hoverIndex = -1;
		repaint();
	}

	/**
	 * @return 显示名为sname的项的序号；没有时为-1
	 */
	public int getItemIndexBySname(String sname) {
		for (int i = 0; i < model.getItems().size(); i++) {
			// Items with a null sname are skipped, and a null argument never matches.
			if (model.getItems().get(i).getSname() != null && model.getItems().get(i).getSname().equals(sname)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return 键为name的项的序号；没有时为-1
	 */
	public int getItemIndexByName(String name) {
		for (int i = 0; i < model.getItems().size(); i++) {
			if (model.getItems().get(i).getName() != null && model.getItems().get(i).getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	public TabbedItem getSelectedItem() {
		return model.getSelectedItem();
	}

	public int getSelectedIndex() {
		return model.getSelectedIndex();
	}

	/**
	 * 选中第index项（超出范围时不动），并通知ItemSelectionListener
	 */
	public void setSelectedIndex(int index) {
		if (index < 0 || index >= model.getItems().size()) {
			return;
		}
		// Listeners are notified even when index is already the selected one.
		model.setSelectedIndex(index);
		repaint();
		ItemSelectionEvent e = new ItemSelectionEvent(this, index);
		for (ItemSelectionListener l : new ArrayList<ItemSelectionListener>(selectionListeners)) {
			l.itemValueChanged(e);
		}
	}

	public void addItemSelectionListener(ItemSelectionListener l) {
		if (l != null && !selectionListeners.contains(l)) {
			selectionListeners.add(l);
		}
	}

	public void removeItemSelectionListener(ItemSelectionListener l) {
		selectionListeners.remove(l);
	}

	/**
	 * 加号按钮的监听者（命令"ADDTAB"）
	 */
	public void addActionListener(ActionListener l) {
		if (l != null && !getUI().getAddListeners().contains(l)) {
			// Add-button listeners are stored in the UI delegate's list, not in this component.
			getUI().getAddListeners().add(l);
		}
	}

	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	public void setPopupMenu(JPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}

	public boolean isShowPopupMenu() {
		return showPopupMenu;
	}

	/**
	 * 右键选中项时是否弹出菜单
	 */
	public void setShowPopupMenu(boolean showPopupMenu) {
		this.showPopupMenu = showPopupMenu;
		repaint();
	}
}
