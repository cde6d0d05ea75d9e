/*
 * Renders one time card as a small bordered panel: a grey line with start time and category sits
 * above the title. User actions are passed to a NodeActionListener. A double left click or the
 * popup's open item calls openNode, and the popup's mark item calls changeMarkedState; the panel
 * itself changes nothing. Past-point cards get a warm background, a star before the title, and the
 * menu item for removing the mark.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.interfaces.OTimeAreaINode;
import com.dordenia.app.timeflow.common.TimeFlowIS;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * 时间区域上的一张时间卡片：时间、类别和标题；双击打开信息，右键菜单可打开或标记为过去点
 */
public class TimeFlowISNode extends JPanel implements OTimeAreaINode {

	private static final long serialVersionUID = 1L;

	/** 卡片上的操作 */
	public interface NodeActionListener {
		public void openNode(TimeFlowISNode node);

		public void changeMarkedState(TimeFlowISNode node);
	}

	private final TimeFlowIS timeFlowIS;
	private final JLabel lblTitle;

	public TimeFlowISNode(TimeFlowIS tfis, boolean past, final NodeActionListener action) {
		this.timeFlowIS = tfis;
		setLayout(new BorderLayout());
		setBackground(tfis.isPastAnchor() ? new Color(0xFF, 0xF2, 0xD9) : new Color(0xE8, 0xF1, 0xFB));
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(0x99, 0xB4, 0xD1)),
				BorderFactory.createEmptyBorder(2, 4, 2, 4)));
		// Cards placed from before the window show the date as well as the time, because they sit
		// in the first day's column.
		String time = tfis.getSTARTTIME() == null ? "" : new SimpleDateFormat(past ? "M/d HH:mm" : "HH:mm").format(tfis.getSTARTTIME());
		JLabel lblTime = new JLabel(time + "  " + getCategory());
		lblTime.setFont(lblTime.getFont().deriveFont(Font.PLAIN, 11f));
		lblTime.setForeground(Color.GRAY);
		lblTitle = new JLabel((tfis.isPastAnchor() ? "★" : "") + getTitle());
		add(lblTime, BorderLayout.NORTH);
		add(lblTitle, BorderLayout.CENTER);
		setToolTipText(getTitle());

		final JPopupMenu menu = new JPopupMenu();
		JMenuItem open = new JMenuItem("打开详情");
		open.addActionListener(e -> action.openNode(this));
		// The label is chosen once at construction, so it reflects only the mark state at that
		// moment.
		JMenuItem mark = new JMenuItem(tfis.isPastAnchor() ? "取消过去点标记" : "标记为过去点");
		mark.addActionListener(e -> action.changeMarkedState(this));
		menu.add(open);
		menu.add(mark);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
					action.openNode(TimeFlowISNode.this);
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// Checked on both press and release because platforms differ in which one triggers
				// the popup.
				if (e.isPopupTrigger()) {
					menu.show(TimeFlowISNode.this, e.getX(), e.getY());
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					menu.show(TimeFlowISNode.this, e.getX(), e.getY());
				}
			}
		});
	}

	/** 标题：自定义标题，没有时用继承标题 */
	public String getTitle() {
		String t = timeFlowIS.getTITLE();
		// An empty title also falls back to the inherited title, unlike the search list; null
		// becomes an empty string.
		if (t == null || t.isEmpty()) {
			t = timeFlowIS.getInhertitle();
		}
		return t == null ? "" : t;
	}

	/** 类别：信息类别的最后一级，如“工作待办事宜” */
	public String getCategory() {
		String cat = timeFlowIS.getInfocat();
		if (cat == null) {
			return "";
		}
		// Keeps the text after the last hyphen; without a hyphen, lastIndexOf is -1 and the whole
		// string is returned.
		return cat.substring(cat.lastIndexOf('-') + 1);
	}

	/**
	 * 信息片段id
	 */
	@Override
	public String getId() {
		return timeFlowIS.getISID();
	}

	public TimeFlowIS getTimeFlowIS() {
		return timeFlowIS;
	}
}
