/*
 * Shows a title and a single-selection list that mirror an OISGroupListModel. Every model change
 * rebuilds the list from the model in sync, and highlighting follows each item's own selected
 * flag. Releasing the mouse on an unselected item selects it in the model and then tells
 * ISGroupSelectionListeners; a disabled panel ignores this.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.explorer.widget.basic.model.OISGroupListModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.ISViewItem;
import com.dordenia.framework.widget.basic.event.ISGroupSelectionEvent;
import com.dordenia.framework.widget.basic.event.ISGroupSelectionListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 信息片段组列表：上方为组标题，下方列出组内各片段（图标与标题）；
 * 点选一项时选中它并通知ISGroupSelectionListener
 */
public class OISGroupList extends JPanel {

	private static final long serialVersionUID = 1L;

	private final OISGroupListModel model = new OISGroupListModel();

	/**
	 * Kept free of null and duplicates by addISGroupSelectionListener.
	 */
	private final List<ISGroupSelectionListener> listeners = new ArrayList<ISGroupSelectionListener>();

	private final JLabel titleLabel = new JLabel();

	private final DefaultListModel<ISViewItem> listModel = new DefaultListModel<ISViewItem>();

	private final JList<ISViewItem> list = new JList<ISViewItem>(listModel);

	public OISGroupList() {
		super(new BorderLayout());
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		titleLabel.setFont(adapter.getGlobalFont("BODY_FONT_BOLD"));
		titleLabel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		add(titleLabel, BorderLayout.NORTH);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setFont(adapter.getGlobalFont("BODY_FONT"));
		list.setCellRenderer(new ItemRenderer());
		JScrollPane scroll = new JScrollPane(list);
		scroll.setBorder(BorderFactory.createEmptyBorder());
		add(scroll, BorderLayout.CENTER);
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				// This is the panel's enabled state, which setEnabled keeps in step with the
				// list's.
				if (!isEnabled()) {
					return;
				}
				int i = list.locationToIndex(e.getPoint());
				// locationToIndex returns the nearest cell even below the last row, so the point
				// is checked against that cell's bounds; an empty list gives -1.
				if (i < 0 || !list.getCellBounds(i, i).contains(e.getPoint())) {
					return;
				}
				ISViewItem item = listModel.get(i);
				// Releasing on the item already selected fires nothing.
				if (item.getSelected()) {
					return;
				}
				// The model is updated before listeners are told, so they see the new selection.
				model.selectItem(item);
				fireSelected(item);
			}
		});
		model.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				sync();
			}
		});
	}

	public OISGroupListModel getModel() {
		return model;
	}

	public void setItems(List<ISViewItem> items) {
		model.setItems(items);
	}

	private void sync() {
		titleLabel.setText(model.getTitle());
		// Rebuilt from scratch on each change; if several items are flagged selected, the last one
		// gets the list selection.
		listModel.clear();
		int selected = -1;
		for (int i = 0; i < model.getItems().size(); i++) {
			listModel.addElement(model.getItems().get(i));
			if (model.getItems().get(i).getSelected()) {
				selected = i;
			}
		}
		if (selected >= 0) {
			list.setSelectedIndex(selected);
		} else {
			list.clearSelection();
		}
		repaint();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		list.setEnabled(enabled);
	}

	public void addISGroupSelectionListener(ISGroupSelectionListener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeISGroupSelectionListener(ISGroupSelectionListener l) {
		listeners.remove(l);
	}

	private void fireSelected(ISViewItem item) {
		ISGroupSelectionEvent e = new ISGroupSelectionEvent(this, item);
		// A copy is iterated so a listener may add or remove listeners during the callback.
		for (ISGroupSelectionListener l : new ArrayList<ISGroupSelectionListener>(listeners)) {
			l.iSGroupSelected(e);
		}
	}

	private static class ItemRenderer extends JLabel implements ListCellRenderer<ISViewItem> {

		private static final long serialVersionUID = 1L;

		ItemRenderer() {
			setOpaque(true);
			setBorder(BorderFactory.createEmptyBorder(3, 8, 3, 8));
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends ISViewItem> l, ISViewItem value, int index,
				boolean isSelected, boolean cellHasFocus) {
			setFont(l.getFont());
			setText(value.getTitle());
			// A new ImageIcon is built from the item's image each time the cell is rendered.
			setIcon(value.getIcon() == null ? null : new ImageIcon(value.getIcon()));
			// The background follows the item's selected flag, not the list's isSelected, so the
			// highlight matches the model.
			setBackground(value.getSelected() ? new Color(0xd8, 0xea, 0xf8) : l.getBackground());
			setForeground(l.getForeground());
			return this;
		}
	}
}
