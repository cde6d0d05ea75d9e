/*
 * Side panel that follows account and folder-type changes. Each change reloads the folder's
 * messages from the channel service, collects every sender and recipient address, looks those
 * addresses up as contacts and rebuilds the list with an "all" row first. Selecting a row, or
 * finishing a reload, runs the change handler, which reads getShownItems to get either the whole
 * folder or only the messages exchanged with the chosen contact. The list model and contactIds are
 * kept index-aligned, so row i maps to contactIds.get(i).
 */
package com.dordenia.app.channel.view.channel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.apache.log4j.Logger;

import com.dordenia.app.channel.business.core.ChnlMessageManager;
import com.dordenia.app.channel.constant.ChannelClientConstants;
import com.dordenia.app.channel.controller.ChnlAccChangeListener;
import com.dordenia.app.channel.controller.ChnlTypeChangeListener;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.data.service.SQLService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import net.miginfocom.swing.MigLayout;

/**
 * 联系人列：当前账号、当前文件夹中消息的往来联系人；选中联系人时消息列表只列与其往来的消息。
 */
public class ChannelContactListPane extends JPanel implements ChnlAccChangeListener, ChnlTypeChangeListener, ChannelClientConstants {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = OriLog.getLogger(ChannelContactListPane.class);

	private ChannelAccount account;
	/**
	 * Starts on the default mail type until typeChanged is called.
	 */
	private String channelType = CHNL_MAIL_TYPE_DEFAULT;
	private List<ChannelMessage> folderItems = new ArrayList<ChannelMessage>();
	/**
	 * Keyed by contact id in the order the contact query returns them, which becomes the order of
	 * the rows after "all".
	 */
	private final Map<String, ChannelContact> contacts = new LinkedHashMap<String, ChannelContact>();
	private final DefaultListModel<String> model = new DefaultListModel<String>();
	private final JList<String> list = new JList<String>(model);
	/**
	 * Parallel to the list model; index 0 holds "" for the "all" row.
	 */
	private final List<String> contactIds = new ArrayList<String>();
	/**
	 * Called after each reload and on each settled selection change; while null, no one is
	 * notified.
	 */
	private Runnable changeHandler;

	public ChannelContactListPane() {
		setOpaque(false);
		setLayout(new MigLayout("insets 5", "[grow,fill]", "[][grow,fill]"));
		add(new JLabel(UIAdapterUtil.getInstance().getLocalString("Channel_Contacts")), "wrap");
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(e -> {
			// Adjusting events fired during a drag are skipped, so the handler runs once per
			// settled selection.
			if (!e.getValueIsAdjusting() && changeHandler != null) {
				changeHandler.run();
			}
		});
		add(new JScrollPane(list));
	}

	/** 内容或所选联系人变化时调用 */
	public void setChangeHandler(Runnable changeHandler) {
		this.changeHandler = changeHandler;
	}

	@Override
	public void accountChanged(ChannelAccount account) {
		this.account = account;
		reload();
	}

	@Override
	public void typeChanged(String channelType) {
		this.channelType = channelType;
		reload();
	}

	public ChannelAccount getAccount() {
		return account;
	}

	public String getChannelType() {
		return channelType;
	}

	/** 当前文件夹的全部消息 */
	public List<ChannelMessage> getFolderItems() {
		return folderItems;
	}

	/** 所选联系人的消息；没有选或选“全部”时为全部消息 */
	public List<ChannelMessage> getShownItems() {
		int idx = list.getSelectedIndex();
		// Both -1 (nothing selected) and 0 (the "all" row) return the folder list itself, not a
		// copy.
		if (idx <= 0) {
			return folderItems;
		}
		String cid = contactIds.get(idx);
		List<ChannelMessage> ret = new ArrayList<ChannelMessage>();
		for (ChannelMessage m : folderItems) {
			if (cid.equals(m.getFromAddr()) || (m.getToAddr() != null && m.getToAddr().contains(cid))) {
				ret.add(m);
			}
		}
		return ret;
	}

	/** 文件夹对应的条件 */
	public String folderCondition() {
		// Drafts use flagsCondition(1, 0), trash uses flagsCondition(null, 1), and every other
		// type uses flagsCondition(null, null).
		String flags = CHNL_MAIL_TYPE_DRAFT.equals(channelType) ? ChnlMessageManager.flagsCondition(1, 0)
				: ChnlMessageManager.flagsCondition(null, CHNL_MAIL_TYPE_TRASHED.equals(channelType) ? 1 : null);
		if (account != null) {
			// With an account set, the folder is narrowed to that account's id through
			// SQLService.bind.
			flags += SQLService.bind(" and accountId=? ", account.getId());
		}
		// The ordering goes last so it follows every condition, newest received first.
		return flags + " order by receivedDate desc";
	}

	/** 重新读取当前文件夹的消息和联系人 */
	public void reload() {
		try {
			JSONObject q = new JSONObject();
			q.put("MSGQUERYSQL", folderCondition());
			folderItems = ChannelProcessor.queryMessageBySql(q);
			contacts.clear();
			List<String> ids = new ArrayList<String>();
			for (ChannelMessage m : folderItems) {
				// ids keeps each address once, in first-seen order, covering senders and
				// recipients alike.
				if (m.getFromAddr() != null && !ids.contains(m.getFromAddr())) {
					ids.add(m.getFromAddr());
				}
				if (m.getToAddr() != null) {
					for (String t : m.getToAddr()) {
						if (!ids.contains(t)) {
							ids.add(t);
						}
					}
				}
			}
			// With no messages there are no addresses, and the contact query is skipped.
			if (!ids.isEmpty()) {
				JSONObject cq = new JSONObject();
				cq.put("CONTACTQUERYSQL", SQLService.bind("contactId in (?)", ids));
				// Addresses that match no contact id get no row.
				for (ChannelContact c : ChannelProcessor.queryChnlContactBySql(cq)) {
					contacts.put(c.getContactId(), c);
				}
			}
		} catch (Exception ex) {
			// On failure the folder is treated as empty, and the list is still rebuilt below.
			logger.error(OriLog.logStack(ex));
			folderItems = new ArrayList<ChannelMessage>();
		}
		model.clear();
		contactIds.clear();
		// Row 0 is always the localized "all contacts" entry, matched by "" in contactIds.
		model.addElement(UIAdapterUtil.getInstance().getLocalString("Channel_All_Contacts"));
		contactIds.add("");
		for (ChannelContact c : contacts.values()) {
			model.addElement(c.getContactName() + " <" + c.getContactAddr() + ">");
			contactIds.add(c.getContactId());
		}
		// The handler is notified even if the selection did not change, so the message list
		// follows the new folder contents.
		if (changeHandler != null) {
			changeHandler.run();
		}
	}
}
