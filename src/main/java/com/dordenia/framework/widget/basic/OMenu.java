/*
 * Builds a vertical menu from an OMenuModel: one label per model entry, created once in the
 * constructor, so label position i matches model index i. A click on a label selects that entry's
 * id through setSelectMenuItem, which updates the model, recolours the labels and notifies
 * listeners. doLayout stacks the labels according to the model's alignment, and paintComponent
 * draws an orange dot for entries the model flags.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.OMenuItemEvent;
import com.dordenia.framework.widget.basic.event.OMenuItemListener;
import com.dordenia.framework.widget.basic.model.OMenuModel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * 应用窗口左侧的竖排菜单，点击一项即选中并通知监听者
 */
public class OMenu extends JComponent {

	private static final long serialVersionUID = 1L;

	private final OMenuModel model;

	private final List<JLabel> items = new ArrayList<JLabel>();

	private final List<OMenuItemListener> listeners = new ArrayList<OMenuItemListener>();

	private final UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public OMenu(OMenuModel model) {
		this.model = model;
		setOpaque(true);
		setBackground(adapter.getGlobalColor("SOFT_BLUE1"));
		setLayout(null);
		for (int i = 0; i < model.getCount(); i++) {
			// The captured index is turned into an id at click time and routed through
			// setSelectMenuItem, so mouse and programmatic selection share one path.
			final int index = i;
			Image img = model.getImage(i);
			JLabel item = new JLabel(model.getText(i), img == null ? null : new ImageIcon(img), JLabel.LEFT);
			item.setFont(adapter.getGlobalFont("SUBJECT_FONT"));
			item.setOpaque(true);
			item.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 2 * space(), 0, space()));
			item.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					setSelectMenuItem(OMenu.this.model.getId(index));
				}
			});
			items.add(item);
			add(item);
		}
		paintItems();
	}

	private int space() {
		// Clamped to at least 1 so paddings and offsets derived from it never collapse to zero.
		return Math.max(adapter.getGlobalBaseSize("SPACING"), 1);
	}

	public OMenuModel getModel() {
		return model;
	}

	public void addMenuItemListener(OMenuItemListener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeMenuItemListener(OMenuItemListener l) {
		listeners.remove(l);
	}

	public void setMenuAlign(OMenuModel.MenuAlign align) {
		model.setMenuAlign(align);
		// revalidate re-runs doLayout, which reads the new alignment from the model.
		revalidate();
		repaint();
	}

	/**
	 * 选中编号为id的项并通知监听者；没有该项时不变
	 */
	public void setSelectMenuItem(Object id) {
		int index = model.indexOf(id);
		if (index < 0) {
			return;
		}
		// Stores the model's own id at that index; listeners are notified even when that entry was
		// already selected.
		model.setSelectedId(model.getId(index));
		paintItems();
		OMenuItemEvent e = new OMenuItemEvent(this, model.getId(index), model.getText(index));
		for (OMenuItemListener l : new ArrayList<OMenuItemListener>(listeners)) {
			l.menuItemSelected(e);
		}
	}

	private void paintItems() {
		for (int i = 0; i < items.size(); i++) {
			// The selected label takes the dark colours; every other label resets to the menu
			// background.
			boolean selected = model.getId(i).equals(model.getSelectedId());
			JLabel item = items.get(i);
			item.setBackground(selected ? adapter.getGlobalColor("DEEP_BLUE") : getBackground());
			item.setForeground(selected ? Color.WHITE : adapter.getGlobalColor("TEXT_DEEP_GRAY"));
		}
		repaint();
	}

	@Override
	public void doLayout() {
		// Rows are at least 24 pixels high. Centred example: height 400 and five rows of 30 make
		// 150, so rows start at (400 - 150) / 2 = 125; BOTTOM ends the last row 2 * space above
		// the bottom edge.
		int itemH = Math.max(adapter.getGlobalBaseSize("TOOLBAR_HEIGHT"), 24);
		int total = itemH * items.size();
		int y;
		switch (model.getMenuAlign()) {
		case TOP:
			y = space() * 2;
			break;
		case BOTTOM:
			y = getHeight() - total - space() * 2;
			break;
		default:
			y = (getHeight() - total) / 2;
		}
		for (JLabel item : items) {
			item.setBounds(0, y, getWidth(), itemH);
			y += itemH;
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		for (int i = 0; i < items.size(); i++) {
			if (model.isDrawCircle(i)) {
				JLabel item = items.get(i);
				g.setColor(adapter.getGlobalColor("DEEP_ORANGE"));
				// A 6-pixel dot placed 3 * space from the right edge and centred vertically on its
				// row, hence the -3.
				g.fillOval(getWidth() - 3 * space(), item.getY() + item.getHeight() / 2 - 3, 6, 6);
			}
		}
	}
}
