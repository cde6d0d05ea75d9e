/*
 * Main channel area, with contacts on the west and a split pane holding a message list (or search
 * results) beside an HTML reader. The contact pane's change handler is showFolder, so every reload
 * or contact selection refills the message list. initCaches swaps the search pane into the split
 * pane's left side, and showFolder swaps the list back. Selecting in either list calls
 * showMessage, which records the current message, renders it, and marks unread received mail as
 * seen both in the service and locally.
 */
package com.dordenia.app.channel.view.channel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;

/**
 * 沟通主区：左边联系人，中间消息列表（或搜索结果），右边阅读消息。
 */
public class ChannelDesktopPane extends JPanel {

	private static final long serialVersionUID = 1L;

	private final ChannelContactListPane contactPane = new ChannelContactListPane();
	private final ChannelMessageSearchPane searchFilter = new ChannelMessageSearchPane();
	private final DefaultListModel<ChannelMessage> msgModel = new DefaultListModel<ChannelMessage>();
	private final JList<ChannelMessage> msgList = new JList<ChannelMessage>(msgModel);
	private final JEditorPane reader = new JEditorPane("text/html", "");
	private final JSplitPane center;
	private final JScrollPane listScroll = new JScrollPane(msgList);
	/**
	 * The last message passed to showMessage, null when cleared; the to-do button acts on it.
	 */
	private ChannelMessage current;

	public ChannelDesktopPane() {
		super(new BorderLayout());
		setOpaque(false);
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		// BorderLayout's west slot uses only the preferred width, so the height of 10 has no
		// effect.
		contactPane.setPreferredSize(new java.awt.Dimension(adapter.getLocalBaseSize("CHANNEL_WORKPANE_CONTACTLIST_WIDTH"), 10));
		add(contactPane, BorderLayout.WEST);
		msgList.setCellRenderer(new ChannelMessageRenderer());
		msgList.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				showMessage(msgList.getSelectedValue());
			}
		});
		// Search results share showMessage, so reading from them behaves the same as reading from
		// the folder list.
		searchFilter.getList().addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				showMessage(searchFilter.getList().getSelectedValue());
			}
		});
		reader.setEditable(false);
		JPanel readPane = new JPanel(new BorderLayout());
		readPane.add(new JScrollPane(reader), BorderLayout.CENTER);
		JButton todoBtn = new JButton(adapter.getLocalString("Channel_Msg_ToTodo"));
		todoBtn.addActionListener(e -> {
			// With no message shown, the button does nothing.
			if (current != null) {
				ChannelNativeCache.showMailToDo(current);
			}
		});
		JPanel btns = new JPanel();
		btns.setOpaque(false);
		btns.add(todoBtn);
		readPane.add(btns, BorderLayout.SOUTH);
		center = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listScroll, readPane);
		center.setDividerLocation(adapter.getLocalBaseSize("CHANNEL_MSGLIST_WIDTH"));
		add(center, BorderLayout.CENTER);
		// Set last, because showFolder uses center, which is assigned just above.
		contactPane.setChangeHandler(this::showFolder);
	}

	public ChannelContactListPane getContactPane() {
		return contactPane;
	}

	public ChannelMessageSearchPane getSearchFilter() {
		return searchFilter;
	}

	public JList<ChannelMessage> getMsgList() {
		return msgList;
	}

	public JEditorPane getReader() {
		return reader;
	}

	/** 消息列表改为显示所选联系人在当前文件夹中的消息 */
	public void showFolder() {
		msgModel.clear();
		for (ChannelMessage m : contactPane.getShownItems()) {
			msgModel.addElement(m);
		}
		// Puts the folder list back if initCaches had replaced it with search results.
		if (center.getLeftComponent() != listScroll) {
			center.setLeftComponent(listScroll);
		}
		// Revalidate and repaint let a visible container lay out and draw its changed children.
		revalidate();
		repaint();
	}

	/** 在列表位置显示搜索结果 */
	public void initCaches(ChannelMessageSearchPane pane, List<ChannelMessage> msgs) {
		// The pane's list is filled before the pane becomes the left component.
		pane.setMessages(msgs);
		center.setLeftComponent(pane);
		revalidate();
		repaint();
	}

	/** 阅读消息：显示其HTML，未读的收件标为已读 */
	public void showMessage(ChannelMessage msg) {
		current = msg;
		if (msg == null) {
			reader.setText("");
			return;
		}
		// 邮件HTML带字符集声明，文字已是字符串，不再按声明换字符集
		reader.getDocument().putProperty("IgnoreCharsetDirective", Boolean.TRUE);
		reader.setText(ChannelProcessor.parseMessage(msg.getMessageID()));
		// Scrolls to the top instead of leaving the caret at the end of the new text.
		reader.setCaretPosition(0);
		if (msg.isReceived() && !msg.hasRead()) {
			ChannelProcessor.amendMessageFlag(msg.getMessageID(), "SEEN", ChannelMessage.INT_TRUE);
			// The local flag is updated too, so the row can be repainted in its new style without
			// reloading from the service.
			msg.getFlags().put("SEEN", ChannelMessage.INT_TRUE);
			msgList.repaint();
		}
	}

	public ChannelMessage getCurrentMessage() {
		return current;
	}
}
