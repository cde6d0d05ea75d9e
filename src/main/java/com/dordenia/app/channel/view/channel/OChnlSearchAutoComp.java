/*
 * Wraps an OSearchField and, while the field holds non-blank text, shows a popup below it with one
 * row per search type reading "label：text". Arrow keys and mouse hover move a single highlighted
 * index, and Escape hides the popup. A click highlights the row and fires the field's search, and
 * getSelectedSearchType reports the highlighted type. The popup is driven only by the listeners
 * that setTextField attaches.
 */
package com.dordenia.app.channel.view.channel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.dordenia.app.channel.view.channel.ChannelMessageSearchPane.SearchType;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OSearchField;

/**
 * 邮件搜索框：输入时在框下列出“按主题/发件人/收件人搜索”，上下键或鼠标选一项，回车或点选即搜索。
 */
public class OChnlSearchAutoComp extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The order here is both the row order and the index space of selected.
	 */
	private static final SearchType[] TYPES = { SearchType.STYPE_TITLE, SearchType.STYPE_SENDER, SearchType.STYPE_RECEIVER };

	private final UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * Not focusable, so the caret and typing stay in the text field while the popup is open.
	 */
	private final JPopupMenu popup = new JPopupMenu();

	private final JLabel[] rows = new JLabel[TYPES.length];

	private OSearchField textField;

	/**
	 * Index into TYPES and rows, kept within 0..2 by the wrap-around arithmetic in the key
	 * handler.
	 */
	private int selected = 0;

	public OChnlSearchAutoComp() {
		super(new BorderLayout());
		setOpaque(false);
		popup.setFocusable(false);
		popup.setLayout(new java.awt.GridLayout(TYPES.length, 1));
		for (int i = 0; i < TYPES.length; i++) {
			final int index = i;
			JLabel row = new JLabel();
			row.setOpaque(true);
			row.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
			row.setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));
			row.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			row.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					select(index);
				}

				@Override
				public void mouseClicked(MouseEvent e) {
					select(index);
					// A click before any field is set only highlights the row.
					if (textField != null) {
						textField.fireSearch();
					}
				}
			});
			rows[i] = row;
			popup.add(row);
		}
		select(0);
	}

	public void setTextField(OSearchField field) {
		// When the field is replaced, the old one is removed from the panel before the new one is
		// added.
		if (textField != null) {
			remove(textField);
		}
		textField = field;
		add(field, BorderLayout.CENTER);
		field.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				keyChanged();
			}

			public void removeUpdate(DocumentEvent e) {
				keyChanged();
			}

			public void changedUpdate(DocumentEvent e) {
				keyChanged();
			}
		});
		field.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Keys steer the popup only while it is visible; otherwise the field handles them
				// as usual.
				if (!popup.isVisible()) {
					return;
				}
				if (e.getKeyCode() == KeyEvent.VK_DOWN) {
					// Down wraps from the last row to the first: (2 + 1) % 3 = 0.
					select((selected + 1) % TYPES.length);
				} else if (e.getKeyCode() == KeyEvent.VK_UP) {
					// Adding TYPES.length keeps the value non-negative: from 0, (0 + 3 - 1) % 3 =
					// 2.
					select((selected + TYPES.length - 1) % TYPES.length);
				} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					popup.setVisible(false);
				}
			}
		});
		revalidate();
	}

	private void keyChanged() {
		String key = textField.getText().trim();
		// Blank or whitespace-only text hides the popup.
		if (key.isEmpty()) {
			popup.setVisible(false);
			return;
		}
		for (int i = 0; i < TYPES.length; i++) {
			rows[i].setText(TYPES[i].getLabel() + "：" + key);
		}
		// The popup is shown only when it is not already open and the field is on screen, since
		// show places it relative to the field's screen position; its width is at least the
		// field's width.
		if (!popup.isVisible() && textField.isShowing()) {
			popup.setPopupSize(Math.max(textField.getWidth(), popup.getPreferredSize().width), popup.getPreferredSize().height);
			popup.show(textField, 0, textField.getHeight());
		}
	}

	private void select(int index) {
		selected = index;
		for (int i = 0; i < rows.length; i++) {
			// Only the row at index is painted as highlighted.
			rows[i].setBackground(i == index ? adapter.getGlobalColor("SYSTEM_BLUE") : Color.WHITE);
			rows[i].setForeground(i == index ? Color.WHITE : Color.DARK_GRAY);
		}
	}

	/**
	 * 列表中选中的搜索方式
	 */
	public SearchType getSelectedSearchType() {
		return TYPES[selected];
	}

	public JPopupMenu getInnerPopuMenu() {
		return popup;
	}
}
