/*
 * Lays out the cards of a run of whole days as columns of fixed-height boxes under a painted
 * header row, and reports which day column was clicked. setWindow fixes the first day and the day
 * count, then calls reload. reload rebuilds the header text, festival names, lunar flags and
 * per-column card lists from the controller, and adds each card as a child component. doLayout
 * then places the cards by column width, and paintComponent draws the headers and the highlights
 * for today and the selected day. After a reload, the lists headers, festivals, lunar and columns
 * have one entry per day, in day order.
 */
package com.dordenia.app.timeflow.client.comp.timeareacontentpanel;

import com.dordenia.app.timeflow.client.comp.interfaces.TAINController;
import com.dordenia.app.timeflow.client.comp.timeaxis.TimeAxis;
import com.dordenia.app.timeflow.common.TimeFlowFestivals;
import com.dordenia.app.timeflow.common.TimeFlowIS;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

/**
 * 时间区域：时间窗内每天一栏，栏头是日期和节日，栏内是当天开始的时间卡片；
 * 时间窗之前开始的过去点卡片放在第一栏；点击某一栏发出TimeAreaContentPanelChangeEvent
 */
public class TimeAreaContentPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Height of the header band in pixels; cards start GAP below it.
	 */
	private static final int HEADER_H = 44;
	private static final int NODE_H = 40;
	private static final int GAP = 4;

	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

	private TAINController controller;
	private TimeFlowISNode.NodeActionListener nodeAction;

	/**
	 * Starts as today's midnight with seven days. reload does not run until setWindow or reload is
	 * called, so the per-day lists stay empty until then.
	 */
	private Date windowStart = TimeAxis.startOfDay(new Date());
	private int days = 7;
	private Date selectedDate;
	private final List<String> headers = new ArrayList<String>();
	private final List<String> festivals = new ArrayList<String>();
	private final List<Boolean> lunar = new ArrayList<Boolean>();
	private final List<List<TimeFlowISNode>> columns = new ArrayList<List<TimeFlowISNode>>();

	public TimeAreaContentPanel() {
		setLayout(null);
		setBackground(Color.WHITE);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The column is x divided by the current column width; the max guard avoids
				// dividing by zero before the panel has a width. With width 700 and 7 days, x 250
				// gives column 2.
				int col = e.getX() / Math.max(1, columnWidth());
				if (col >= 0 && col < days) {
					fire(TimeAxis.addDays(windowStart, col));
				}
			}
		});
	}

	public void setController(TAINController controller, TimeFlowISNode.NodeActionListener nodeAction) {
		this.controller = controller;
		this.nodeAction = nodeAction;
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	private void fire(Date time) {
		TimeAreaContentPanelChangeEvent e = new TimeAreaContentPanelChangeEvent(this, time);
		for (ChangeListener l : listeners) {
			l.stateChanged(e);
		}
	}

	/**
	 * 换时间窗并重新取卡片和节日
	 */
	public void setWindow(Date start, Date end) {
		windowStart = TimeAxis.startOfDay(start);
		// The day count is the span rounded to whole days, at least 1. Rounding absorbs a
		// daylight-saving hour, so 6 days 23 hours gives 7.
		days = (int) Math.max(1, Math.round((end.getTime() - windowStart.getTime()) / 86400000.0));
		reload();
	}

	public void setSelectedDate(Date date) {
		selectedDate = date == null ? null : TimeAxis.startOfDay(date);
		repaint();
	}

	public Date getWindowStart() {
		return windowStart;
	}

	public int getDays() {
		return days;
	}

	/**
	 * 第col栏的卡片
	 */
	public List<TimeFlowISNode> getNodes(int col) {
		// Valid only for 0 to getDays minus 1 after a reload; before any reload the list is empty
		// and any index throws.
		return columns.get(col);
	}

	/**
	 * 第col栏的节日，没有时为空串
	 */
	public String getFestival(int col) {
		return festivals.get(col);
	}

	public void reload() {
		// Removes the old card components before adding new ones, so reloading does not stack
		// duplicates.
		removeAll();
		headers.clear();
		festivals.clear();
		lunar.clear();
		columns.clear();
		SimpleDateFormat f = new SimpleDateFormat("M月d日 E", Locale.CHINA);
		for (int i = 0; i < days; i++) {
			Date d = TimeAxis.addDays(windowStart, i);
			headers.add(f.format(d));
			// Without a controller, every day gets no festival and the panel gets no cards.
			TimeFlowFestivals fest = controller == null ? null : controller.doCheckOneDayIsFestivals(d);
			festivals.add(fest == null ? "" : fest.getName());
			// The lunar check runs only when a festival was found. A festival is only found when a
			// controller exists, so the call never runs without one.
			lunar.add(fest != null && controller.isLunarFestival(d));
			columns.add(new ArrayList<TimeFlowISNode>());
		}
		// The end is exclusive: the first moment after the last day.
		Date windowEnd = TimeAxis.addDays(windowStart, days);
		List<TimeFlowIS> cards = controller == null ? null : controller.doFetchToDoData(windowStart, windowEnd);
		if (cards != null) {
			// Sorts by start time so each column lists its cards earliest first; a null start
			// compares as equal.
			cards.sort((a, b) -> a.getSTARTTIME() == null || b.getSTARTTIME() == null ? 0 : a.getSTARTTIME().compareTo(b.getSTARTTIME()));
			for (TimeFlowIS card : cards) {
				Date st = card.getSTARTTIME();
				// Skips cards with no start and cards starting at or after the window end.
				if (st == null || !st.before(windowEnd)) {
					continue;
				}
				int col;
				boolean past = st.before(windowStart);
				if (past) {
					// Cards that began before the window appear only if marked as a past point,
					// and then always in the first column.
					if (!card.isPastAnchor()) {
						continue;
					}
					col = 0;
				} else {
					// Day offset from the window start. The extra hour keeps a day shortened by a
					// clock change from dropping into the previous column. A start on day 3 gives
					// (3 × 86400000 + 3600000) / 86400000, which is 3.
					col = (int) ((TimeAxis.startOfDay(st).getTime() - windowStart.getTime() + 3600000L) / 86400000L);
				}
				// Drops any index outside the day range, so the column lookup never goes out of
				// bounds.
				if (col < 0 || col >= days) {
					continue;
				}
				TimeFlowISNode node = new TimeFlowISNode(card, past, nodeAction);
				columns.get(col).add(node);
				add(node);
			}
		}
		revalidate();
		repaint();
	}

	private int columnWidth() {
		// Integer division, so leftover pixels stay at the right edge: width 705 and 7 days give
		// columns 100 wide.
		return getWidth() / Math.max(1, days);
	}

	@Override
	public void doLayout() {
		int w = columnWidth();
		for (int i = 0; i < columns.size(); i++) {
			int y = HEADER_H + GAP;
			for (TimeFlowISNode node : columns.get(i)) {
				// Each column stacks its cards top down below the header, inset by GAP on both
				// sides, with no scrolling inside a column.
				node.setBounds(i * w + GAP, y, w - 2 * GAP, NODE_H);
				y += NODE_H + GAP;
			}
		}
	}

	@Override
	public Dimension getPreferredSize() {
		int max = 0;
		for (List<TimeFlowISNode> col : columns) {
			max = Math.max(max, col.size());
		}
		// Asks for 120 pixels per day. The height fits the tallest column: 3 cards give 44 + 4 + 3
		// × 44 = 180.
		return new Dimension(days * 120, HEADER_H + GAP + max * (NODE_H + GAP));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		int w = columnWidth();
		Date today = TimeAxis.startOfDay(new Date());
		Font font = getFont();
		for (int i = 0; i < headers.size(); i++) {
			Date d = TimeAxis.addDays(windowStart, i);
			int x = i * w;
			// setSelectedDate stores the selected day at midnight, so this equality with the
			// column's start can match.
			if (d.equals(selectedDate)) {
				g.setColor(new Color(0xFF, 0xFB, 0xE6));
				g.fillRect(x, 0, w, getHeight());
			}
			// Today's header is tinted blue and other days grey; it is drawn after the selection
			// fill, so it covers the top of it.
			g.setColor(d.equals(today) ? new Color(0xD6, 0xE9, 0xFF) : new Color(0xF4, 0xF6, 0xF8));
			g.fillRect(x, 0, w, HEADER_H);
			g.setColor(new Color(0xDD, 0xDD, 0xDD));
			g.drawLine(x, 0, x, getHeight());
			g.setColor(Color.DARK_GRAY);
			g.setFont(font.deriveFont(Font.BOLD));
			g.drawString(headers.get(i), x + 6, 18);
			if (!festivals.get(i).isEmpty()) {
				// Lunar festivals are drawn in orange and other festivals in red.
				g.setColor(lunar.get(i) ? new Color(0xCC, 0x66, 0x00) : new Color(0xCC, 0x00, 0x00));
				g.setFont(font);
				g.drawString(festivals.get(i), x + 6, 36);
			}
		}
	}
}
