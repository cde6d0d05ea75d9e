/*
 * Shows search results under a title line built from the search key, the search type's label and
 * the result count. Callers set the key and type first, since setMessages reads them when building
 * the title. The query text is only stored for callers to read back. The list uses the same
 * renderer as the folder list, and ChannelDesktopPane watches its selection.
 */
package com.dordenia.app.channel.view.channel;

import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.dordenia.app.channel.data.entity.ChannelMessage;

import net.miginfocom.swing.MigLayout;

/**
 * 搜索结果：按主题、发件人或收件人搜到的消息。
 */
public class ChannelMessageSearchPane extends JPanel {

	private static final long serialVersionUID = 1L;

	/** 搜索类型及其对应的消息字段 */
	public enum SearchType {
		/**
		 * Each type pairs a message field name with a localization key for its label.
		 */
		STYPE_TITLE("subject", "Channel_Search_Title"), STYPE_SENDER("fromAddr", "Channel_Search_Sender"), STYPE_RECEIVER("toAddr", "Channel_Search_Receiver");

		private final String dbName;

		private final String labelKey;

		SearchType(String dbName, String labelKey) {
			this.dbName = dbName;
			this.labelKey = labelKey;
		}

		/** 界面上的名称 */
		public String getLabel() {
			// The label is looked up on every call, not cached.
			return com.dordenia.framework.utils.UIAdapterUtil.getInstance().getLocalString(labelKey);
		}

		public String getDbName() {
			return dbName;
		}
	}

	private String searchKey;
	private SearchType searchType;
	private String querySql;
	private final JLabel titleLabel = new JLabel();
	private final DefaultListModel<ChannelMessage> model = new DefaultListModel<ChannelMessage>();
	private final JList<ChannelMessage> list = new JList<ChannelMessage>(model);

	public ChannelMessageSearchPane() {
		setOpaque(false);
		setLayout(new MigLayout("insets 5", "[grow,fill]", "[][grow,fill]"));
		add(titleLabel, "wrap");
		list.setCellRenderer(new ChannelMessageRenderer());
		add(new JScrollPane(list));
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public void setSearchType(SearchType searchType) {
		this.searchType = searchType;
	}

	public void setQuerySql(String querySql) {
		this.querySql = querySql;
	}

	public String getQuerySql() {
		return querySql;
	}

	public JList<ChannelMessage> getList() {
		return list;
	}

	/** 显示搜到的消息 */
	public void setMessages(List<ChannelMessage> msgs) {
		model.clear();
		for (ChannelMessage m : msgs) {
			model.addElement(m);
		}
		// Key "abc", the title type and 3 results give 搜索“abc”（<title label>）：3封. A null key shows
		// empty quotes, and a null type drops the parenthesis.
		titleLabel.setText("搜索“" + (searchKey == null ? "" : searchKey) + "”" + (searchType == null ? "" : "（" + searchType.getLabel() + "）")
				+ "：" + msgs.size() + "封");
	}
}
