/*
 * Renders each message row as "MM-dd HH:mm", two spaces and the subject, bold only for received
 * messages not yet read, for example "03-05 14:30  Report". A missing date or subject shows as
 * empty text.
 */
package com.dordenia.app.channel.view.channel;

import java.awt.Component;
import java.awt.Font;
import java.text.SimpleDateFormat;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import com.dordenia.app.channel.data.entity.ChannelMessage;

/**
 * 消息列表的一行：日期和主题，未读的加粗。
 */
public class ChannelMessageRenderer extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	private final SimpleDateFormat fmt = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// The superclass call resets the colors and font from the list, so deriving bold or plain
		// below starts from the list font each time and does not accumulate.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// Values of any other type keep the superclass's text.
		if (value instanceof ChannelMessage) {
			ChannelMessage m = (ChannelMessage) value;
			String date = m.getReceivedDate() == null ? "" : fmt.format(m.getReceivedDate());
			setText(date + "  " + (m.getSubject() == null ? "" : m.getSubject()));
			setFont(getFont().deriveFont(m.isReceived() && !m.hasRead() ? Font.BOLD : Font.PLAIN));
		}
		return this;
	}
}
