/*
 * Builds a tabbed pane from a tab strip (OTabbedList) in the north and a CardLayout content panel
 * in the center. Each tab's key is used both as the key of the contents map and as the card name
 * in the content panel, so showing a card needs nothing more than the selected item's name. The
 * pane listens to the strip's selection changes and switches cards in response. The model is a
 * subclass whose vertical-alignment setter also sets the strip's bottom-alignment flag, keeping
 * the two in step.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.model.OTabbedListModel.TabbedItem;
import com.dordenia.framework.widget.basic.model.OTabbedPaneModel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * 选项卡面板：上方标签条（OTabbedList），下方按选中项显示对应的内容组件
 */
public class OTabbedPane extends JPanel implements ItemSelectionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * After the stored value changes, the strip is told to align to the bottom only for BOTTOM and
	 * is repainted. The value is read back through getVerticalAlign so the strip follows whatever
	 * the base setter actually kept.
	 */
	private final OTabbedPaneModel model = new OTabbedPaneModel() {
		@Override
		public void setVerticalAlign(VerticalAlign verticalAlign) {
			super.setVerticalAlign(verticalAlign);
			tablist.setAlignBottom(getVerticalAlign() == VerticalAlign.BOTTOM);
			tablist.repaint();
		}
	};

	private final OTabbedList tablist = new OTabbedList();

	private final CardLayout cards = new CardLayout();

	private final JPanel contentPanel = new JPanel(cards);

	/** 选项卡的键 → 内容组件 */
	private final Map<String, Component> contents = new HashMap<String, Component>();

	public OTabbedPane() {
		super(new BorderLayout());
		contentPanel.setOpaque(false);
		add(tablist, BorderLayout.NORTH);
		add(contentPanel, BorderLayout.CENTER);
		// Without this listener, clicking a tab would change the strip's selection but never the
		// visible card.
		tablist.addItemSelectionListener(this);
	}

	public OTabbedPaneModel getModel() {
		return model;
	}

	public OTabbedList getTablist() {
		return tablist;
	}

	public JPanel getContentPanel() {
		return contentPanel;
	}

	/**
	 * 加一个选项卡；键已存在时换掉它的内容和显示名。第一个选项卡自动选中
	 *
	 * @param name  键
	 * @param sname 显示名
	 * @param comp  内容
	 */
	public void addItem(String name, String sname, Component comp) {
		// A key that already exists takes the replace path. The old component is removed from the
		// content panel first so it does not stay in the container next to its replacement under
		// the same card name.
		int index = tablist.getItemIndexByName(name);
		if (index >= 0) {
			contentPanel.remove(contents.get(name));
			tablist.getModel().getItems().get(index).setSname(sname);
		} else {
			tablist.addItem(name, sname);
		}
		contents.put(name, comp);
		contentPanel.add(comp, name);
		// The first tab added becomes selected. Otherwise showSelected shows the selected tab's
		// card again, so a replacement component for that tab ends up as the visible card.
		if (tablist.getSelectedIndex() < 0) {
			tablist.setSelectedIndex(0);
		} else {
			showSelected();
		}
		revalidate();
		repaint();
	}

	/**
	 * 去掉显示名为sname的选项卡及其内容
	 */
	public void removeItem(String sname) {
		// Removal looks the tab up by display name and then reads the item's key, because the
		// contents map and the card names use the key.
		int index = tablist.getItemIndexBySname(sname);
		if (index < 0) {
			return;
		}
		String name = tablist.getModel().getItems().get(index).getName();
		Component comp = contents.remove(name);
		// A tab added straight to the strip through getTablist has no entry in contents, so there
		// can be no component to remove.
		if (comp != null) {
			contentPanel.remove(comp);
		}
		tablist.removeItem(index);
		revalidate();
		repaint();
	}

	public void clear() {
		// The strip, the map and the content panel are all emptied together so none of them keeps
		// a key the others no longer have.
		tablist.removeAllItems();
		contents.clear();
		contentPanel.removeAll();
		revalidate();
		repaint();
	}

	public void selectItem(int index) {
		tablist.setSelectedIndex(index);
	}

	public void selectItemBySname(String sname) {
		tablist.setSelectedIndex(tablist.getItemIndexBySname(sname));
	}

	public int getItemCount() {
		return tablist.getItemSize();
	}

	/**
	 * Shows a card only when the selected tab has content registered under its key; with no
	 * selection, or a tab without content, the current card stays.
	 */
	private void showSelected() {
		TabbedItem item = tablist.getSelectedItem();
		if (item != null && contents.containsKey(item.getName())) {
			cards.show(contentPanel, item.getName());
		}
	}

	@Override
	public void itemValueChanged(ItemSelectionEvent e) {
		showSelected();
	}
}
