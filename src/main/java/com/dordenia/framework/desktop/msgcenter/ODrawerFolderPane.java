/*
 * Stacks message groups vertically in a null layout; each group is a caption followed by its item
 * list. The groups are kept in the parallel lists tabs and itemLists, whose indexes must stay
 * aligned. Clicking a caption toggles its list's visibility. relayout then sets the bounds and a
 * preferred height equal to the captions plus the visible lists, and notifies this pane's own
 * change listeners. As a listener to the item lists, a folder update drops every group that has
 * become empty. Each read event lowers unreadNum by one, never below zero, and pushes the new
 * count to the notification button when one is set.
 */
package com.dordenia.framework.desktop.msgcenter;

import com.dordenia.framework.desktop.msgcenter.event.FolderUpdateEvent;
import com.dordenia.framework.desktop.msgcenter.event.FolderUpdateListener;
import com.dordenia.framework.desktop.msgcenter.event.ReadEvent;
import com.dordenia.framework.desktop.msgcenter.event.ReadListener;
import com.dordenia.framework.desktop.taskbar.widget.view.ONotificationButton;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.NormalSelectEvent;
import com.dordenia.framework.widget.basic.event.NormalSelectListener;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * 消息分组面板（抽屉）：分组标题与其条目列表自上而下排列，点标题收起或展开该组；
 * 记下列出的消息编号与未读数，未读数变化时同步任务栏通知按钮
 */
public class ODrawerFolderPane extends JPanel implements ChangeListener, NormalSelectListener, FolderUpdateListener, ReadListener {

	private static final long serialVersionUID = 1L;

	private List<ODrawerCaption> tabs = new ArrayList<ODrawerCaption>();

	private List<ODrawerItemList> itemLists = new ArrayList<ODrawerItemList>();

	private List<String> lists = new ArrayList<String>();

	private int unreadNum;

	private boolean animated;

	private ONotificationButton btn;

	private EventListenerList changeListeners = new EventListenerList();

	private int captionHeight;

	public ODrawerFolderPane() {
		setLayout(null);
		setOpaque(false);
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		// Caption height is one body-font line plus three spacing units.
		captionHeight = adapter.getStringH(adapter.getGlobalFont("BODY_FONT")) + 3 * adapter.getGlobalBaseSize("SPACING");
	}

	/**
	 * 加入一个分组
	 */
	public void addFolder(String caption, ODrawerItemList itemList) {
		final ODrawerCaption cap = new ODrawerCaption(caption);
		// The listener captures the caption and its list directly, so a click never needs to look
		// up the group by index.
		itemList.setCaption(cap);
		final ODrawerItemList list = itemList;
		cap.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				cap.getModel().setExpanded(!cap.getModel().isExpanded());
				// Visibility follows the caption's new state, and relayout skips hidden lists,
				// closing the gap they leave.
				list.setVisible(cap.getModel().isExpanded());
				relayout();
			}
		});
		tabs.add(cap);
		itemLists.add(itemList);
		add(cap);
		add(itemList);
		relayout();
	}

	/**
	 * 按宽度自上而下排各组，并把总高作为首选大小
	 */
	private void relayout() {
		// Before the pane has a size, width falls back to the first list's model width, or to 0
		// when there are no groups. Example: with captionHeight 30, a first list 120 high and a
		// hidden second list, the preferred height is 30 + 120 + 30 = 180.
		int w = getWidth() > 0 ? getWidth() : (itemLists.isEmpty() ? 0 : itemLists.get(0).getCompWidth());
		int y = 0;
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setBounds(0, y, w, captionHeight);
			y += captionHeight;
			ODrawerItemList list = itemLists.get(i);
			if (list.isVisible()) {
				int h = list.getComHeight();
				list.setBounds(0, y, w, h);
				y += h;
			}
		}
		setPreferredSize(new Dimension(w, y));
		revalidate();
		repaint();
		fireStateChanged();
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		// The width is compared before super.setBounds changes it. Only a width change resizes the
		// captions and lists, so a plain move does no extra work.
		boolean widthChanged = width != getWidth();
		super.setBounds(x, y, width, height);
		if (widthChanged) {
			for (int i = 0; i < tabs.size(); i++) {
				tabs.get(i).setSize(width, captionHeight);
				itemLists.get(i).setSize(width, itemLists.get(i).getComHeight());
			}
		}
	}

	@Override
	public void doLayout() {
		// Repeats relayout's placement at the current width, but sets no preferred size and fires
		// no events, so a Swing layout pass does not notify change listeners.
		int y = 0;
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setBounds(0, y, getWidth(), captionHeight);
			y += captionHeight;
			ODrawerItemList list = itemLists.get(i);
			if (list.isVisible()) {
				list.setBounds(0, y, getWidth(), list.getComHeight());
				y += list.getComHeight();
			}
		}
	}

	public List<ODrawerCaption> getTabs() {
		return tabs;
	}

	/**
	 * 列出的消息编号（清空时按此删除）
	 */
	public List<String> getLists() {
		return lists;
	}

	public int getUnreadNum() {
		return unreadNum;
	}

	public void setUnreadNum(int unreadNum) {
		this.unreadNum = unreadNum;
	}

	public boolean isAnimated() {
		return animated;
	}

	public void setAnimated(boolean animated) {
		this.animated = animated;
	}

	public void setBtn(ONotificationButton btn) {
		this.btn = btn;
	}

	public void addChangeListener(ChangeListener l) {
		changeListeners.add(ChangeListener.class, l);
	}

	public void removeChangeListener(ChangeListener l) {
		changeListeners.remove(ChangeListener.class, l);
	}

	private void fireStateChanged() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : changeListeners.getListeners(ChangeListener.class)) {
			l.stateChanged(e);
		}
	}

	/**
	 * 条目列表变化时重排
	 */
	public void stateChanged(ChangeEvent e) {
		relayout();
	}

	public void itemSelect(NormalSelectEvent e) {
		repaint();
	}

	/**
	 * 删除了条目：空了的分组连同标题一起去掉
	 */
	public void folderUpdate(FolderUpdateEvent e) {
		// Walks backwards so that removing index i does not shift the indexes still to be checked.
		// The Swing children and both parallel lists are all removed at the same index.
		for (int i = itemLists.size() - 1; i >= 0; i--) {
			if (itemLists.get(i).getModel().getItemCount() == 0) {
				remove(tabs.get(i));
				remove(itemLists.get(i));
				tabs.remove(i);
				itemLists.remove(i);
			}
		}
		relayout();
	}

	/**
	 * 一条未读消息已读：未读数减一，任务栏通知按钮随之更新
	 */
	public void ReadChanged(ReadEvent e) {
		// Keeps the count at zero or above even if more read events arrive than unread messages
		// were counted.
		if (unreadNum > 0) {
			unreadNum--;
		}
		if (btn != null) {
			btn.actionNotification(unreadNum, ONotificationButton.NOTIFICATION_DATA_UPDATE);
		}
	}
}
