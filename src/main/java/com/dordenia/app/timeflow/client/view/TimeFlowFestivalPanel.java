/*
 * Shows today's festival, the next upcoming festival with a day count, and a page of up to eight
 * festival cards in a two-by-four grid. The paging buttons compute no pages themselves. They hand
 * the controller the first and last festivals on the page and the direction. The grid changes only
 * when setFestivals is called.
 */
package com.dordenia.app.timeflow.client.view;

import com.dordenia.app.timeflow.client.controller.TimeFlowController;
import com.dordenia.app.timeflow.common.TimeFlowFestivals;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 节日面板：今天的节日、最近的节日，以及每页八个节日（日期、名称、农历日期），可前后翻页
 */
public class TimeFlowFestivalPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	public static final int PAGE_SIZE = 8;

	public enum UpdateType {
		PRE_PAGE, NEXT_PAGE
	}

	private final JLabel lblToday = new JLabel(" ");
	private final JLabel lblRecent = new JLabel(" ");
	/**
	 * Two rows of PAGE_SIZE / 2 = 4 columns, so exactly one page fits.
	 */
	private final JPanel grid = new JPanel(new GridLayout(2, PAGE_SIZE / 2, 8, 8));
	private final JButton btnPre = new JButton("上一页");
	private final JButton btnNext = new JButton("下一页");
	private List<TimeFlowFestivals> festivals = new ArrayList<TimeFlowFestivals>();
	private TimeFlowController controller;

	public TimeFlowFestivalPanel(Dimension size) {
		setPreferredSize(size);
		setLayout(new BorderLayout(8, 8));
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createEmptyBorder(10, 16, 10, 16));
		JPanel top = new JPanel(new GridLayout(2, 1));
		top.setOpaque(false);
		lblToday.setFont(lblToday.getFont().deriveFont(Font.BOLD, 14f));
		top.add(lblToday);
		top.add(lblRecent);
		add(top, BorderLayout.NORTH);
		grid.setOpaque(false);
		add(grid, BorderLayout.CENTER);
		JPanel bottom = new JPanel();
		bottom.setOpaque(false);
		bottom.add(btnPre);
		bottom.add(btnNext);
		add(bottom, BorderLayout.SOUTH);
		btnPre.addActionListener(e -> page(UpdateType.PRE_PAGE));
		btnNext.addActionListener(e -> page(UpdateType.NEXT_PAGE));
		// Shows the no-festival text from the start.
		setTodayFestival(null);
	}

	private void page(UpdateType type) {
		// With no controller or no page on show, there is nothing to page from.
		if (controller == null || festivals.isEmpty()) {
			return;
		}
		controller.updateFestivalPanel(festivals.get(0), festivals.get(festivals.size() - 1), type);
	}

	public void setTimeFlowController(TimeFlowController controller) {
		this.controller = controller;
	}

	/**
	 * 显示一页节日（至多八个）；下一页从上页最后一个之后开始
	 */
	public void setFestivals(List<TimeFlowFestivals> days) {
		List<TimeFlowFestivals> shown = new ArrayList<TimeFlowFestivals>();
		// The last card of the page now on show, used to drop its repeat from the new list.
		TimeFlowFestivals last = festivals.isEmpty() ? null : festivals.get(festivals.size() - 1);
		if (days != null) {
			for (TimeFlowFestivals f : days) {
				// 下一页从上页最后一天查起，上页已显示的那个不再显示
				boolean shownBefore = last != null && f.getDate().equals(last.getDate()) && f.getName().equals(last.getName());
				if (!shownBefore && shown.size() < PAGE_SIZE) {
					shown.add(f);
				}
			}
		}
		// An empty or all-repeated list leaves the current page as it is, so paging past the last
		// festival changes nothing.
		if (shown.isEmpty()) {
			return;
		}
		festivals = shown;
		grid.removeAll();
		SimpleDateFormat f = new SimpleDateFormat("yyyy年M月d日 E", Locale.CHINA);
		for (TimeFlowFestivals fest : festivals) {
			JPanel card = new JPanel(new GridLayout(3, 1));
			card.setBackground(new Color(0xF4, 0xF8, 0xFC));
			card.setBorder(BorderFactory.createLineBorder(new Color(0xCC, 0xDD, 0xEE)));
			JLabel name = new JLabel(fest.getName(), SwingConstants.CENTER);
			name.setFont(name.getFont().deriveFont(Font.BOLD, 16f));
			// Lunar festival names are orange and the others red.
			name.setForeground(fest.isLunar() ? new Color(0xCC, 0x66, 0x00) : new Color(0xCC, 0x00, 0x00));
			card.add(name);
			card.add(new JLabel(f.format(fest.getDate()), SwingConstants.CENTER));
			card.add(new JLabel("农历" + fest.getLunarDate(), SwingConstants.CENTER));
			grid.add(card);
		}
		// GridLayout with fixed rows derives its columns from the component count. Without these
		// fillers, a page of three cards would spread over two columns; the fillers keep it at
		// four.
		for (int i = festivals.size(); i < PAGE_SIZE; i++) {
			JPanel blank = new JPanel();
			blank.setOpaque(false);
			grid.add(blank);
		}
		// The components changed after display, so revalidate lays them out again and repaint
		// redraws them.
		grid.revalidate();
		grid.repaint();
	}

	public List<TimeFlowFestivals> getFestivals() {
		return festivals;
	}

	public void setRecentFestival(TimeFlowFestivals recent) {
		if (recent == null) {
			lblRecent.setText(" ");
			return;
		}
		// Milliseconds from the start of today to the festival, plus one hour, divided by a whole
		// day. For a midnight date three days ahead this gives (259200000 + 3600000) / 86400000 =
		// 3. The extra hour stops a 23-hour day across a clock change from dropping the count by
		// one.
		long days = (recent.getDate().getTime() - com.dordenia.app.timeflow.client.comp.timeaxis.TimeAxis.startOfDay(new Date()).getTime() + 3600000L) / 86400000L;
		lblRecent.setText("最近的节日：" + recent.getName() + "（" + new SimpleDateFormat("M月d日").format(recent.getDate()) + "，还有" + days + "天）");
	}

	public void setTodayFestival(String today) {
		lblToday.setText(today == null ? "今天不是节日" : "今天是" + today);
	}

	public String getTodayText() {
		return lblToday.getText();
	}

	public String getRecentText() {
		return lblRecent.getText();
	}
}
