/*
 * Button that shows a one-month calendar in a popup under itself and returns the picked day to its
 * owning DCDateTimePicker. A press reads the owner's date, or today when it has none, and moves
 * m_month to the first of that month. It builds the popup on first use and refills the day grid;
 * the < and > buttons shift m_month and refill the same grid. A day button copies m_month with
 * that day set, passes it to the owner's setDate, which keeps or clears the time part, and hides
 * the popup.
 */
package com.dordenia.pips.tool.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * 日期选择按钮：按下后在按钮下方弹出月历，点某一天即把日期交给所属的 DCDateTimePicker。
 */
public class DCDatePicker extends JButton
{
	/**
	 * Ordered from Sunday so that index DAY_OF_WEEK - 1 lines up with the grid columns.
	 */
	static final String[] WEEKS = {"日", "一", "二", "三", "四", "五", "六"};
	Font font = new Font("微软雅黑", Font.PLAIN, 12);
	DCDateTimePicker m_owner;
	JPopupMenu m_popup = null;
	JLabel m_labMonth = new JLabel("", SwingConstants.CENTER);
	JPanel m_pnlDays = new JPanel(new GridLayout(7, 7));
	/**
	 * Held at day 1 of the shown month once the popup has opened, which fillDays relies on to find
	 * the first weekday.
	 */
	Calendar m_month = Calendar.getInstance();

	public DCDatePicker(DCDateTimePicker owner)
	{
		super("...");
		m_owner = owner;
		setFont(font);
		setMargin(new Insets(0, 2, 0, 2));
		addActionListener(new JDatePicker_this_actionAdapter(this));
	}

	void this_actionPerformed(ActionEvent e)
	{
		if (!m_owner.isEnabled())
			return;
		Date d = m_owner.getDate();
		m_month.setTime(d == null ? new Date() : d);
		// Day 1 makes DAY_OF_WEEK give the month's leading blank count. It also stops later month
		// shifts from clamping a day such as the 31st.
		m_month.set(Calendar.DAY_OF_MONTH, 1);
		if (m_popup == null)
			m_popup = createPopup();
		fillDays();
		m_popup.show(this, 0, getHeight());
	}

	JPopupMenu createPopup()
	{
		JPopupMenu popup = new JPopupMenu();
		JPanel pnl = new JPanel(new BorderLayout());
		JPanel head = new JPanel(new BorderLayout());
		JButton prev = new JButton("<");
		JButton next = new JButton(">");
		prev.setMargin(new Insets(0, 4, 0, 4));
		next.setMargin(new Insets(0, 4, 0, 4));
		prev.addActionListener(ev -> shiftMonth(-1));
		next.addActionListener(ev -> shiftMonth(1));
		m_labMonth.setFont(font);
		head.add(prev, BorderLayout.WEST);
		head.add(m_labMonth, BorderLayout.CENTER);
		head.add(next, BorderLayout.EAST);
		pnl.add(head, BorderLayout.NORTH);
		pnl.add(m_pnlDays, BorderLayout.CENTER);
		pnl.setPreferredSize(new Dimension(240, 190));
		popup.add(pnl);
		return popup;
	}

	void shiftMonth(int n)
	{
		m_month.add(Calendar.MONTH, n);
		fillDays();
	}

	void fillDays()
	{
		m_labMonth.setText(m_month.get(Calendar.YEAR) + "年" + (m_month.get(Calendar.MONTH) + 1) + "月");
		m_pnlDays.removeAll();
		for (String w : WEEKS)
		{
			JLabel lab = new JLabel(w, SwingConstants.CENTER);
			lab.setFont(font);
			m_pnlDays.add(lab);
		}
		// A month whose first day is a Wednesday gives DAY_OF_WEEK 4, so first is 3: cells 0 to 2
		// stay blank and cell 3 shows day 1.
		int first = m_month.get(Calendar.DAY_OF_WEEK) - 1;
		int days = m_month.getActualMaximum(Calendar.DAY_OF_MONTH);
		// 42 cells are six week rows, which with the weekday header fill the 7 by 7 grid and hold
		// any month.
		for (int i = 0; i < 42; i++)
		{
			int day = i - first + 1;
			if (day < 1 || day > days)
			{
				m_pnlDays.add(new JLabel(""));
				continue;
			}
			JButton btn = new JButton(String.valueOf(day));
			btn.setFont(font);
			btn.setMargin(new Insets(0, 0, 0, 0));
			btn.setBackground(Color.WHITE);
			btn.addActionListener(ev -> pickDay(day));
			m_pnlDays.add(btn);
		}
		m_pnlDays.revalidate();
		m_pnlDays.repaint();
	}

	void pickDay(int day)
	{
		// Copied so that m_month stays on day 1 for later month shifts.
		Calendar c = (Calendar) m_month.clone();
		c.set(Calendar.DAY_OF_MONTH, day);
		m_owner.setDate(c.getTime());
		if (m_popup != null)
			m_popup.setVisible(false);
	}
}
