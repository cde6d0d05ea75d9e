/*
 * Holds the current time window as a start instant and a length in minutes, shows it as a
 * date-range label beside five navigation buttons, and notifies change listeners whenever the
 * window moves or its length changes. The window end, and the surrounding period of one window
 * before and one after, are computed from these two values on demand. A one-minute Swing timer,
 * idle until startAutoFlowing, sends a light event only while the current time is inside the
 * window. The static startOfDay and addDays helpers use the default calendar and are also used by
 * the time area.
 */
package com.dordenia.app.timeflow.client.comp.timeaxis;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 时间轴：显示当前时间窗，可按天、按周前后移动或回到今天，移动后发出TimeAxisChangeEvent；
 * 自动流动时每分钟发出一次TimeAxisLightChangeEvent，让视图跟上当前时间
 */
public class TimeAxis extends JPanel {

	private static final long serialVersionUID = 1L;

	public static final long MINUTES_OF_DAY = 24 * 60;

	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

	//时间窗长度（分钟）
	private long timeScale = 7 * MINUTES_OF_DAY;
	private Date windowStart;
	private final JLabel lblWindow = new JLabel();
	private Timer flowTimer;

	public TimeAxis() {
		setLayout(new BorderLayout());
		setOpaque(false);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.setOpaque(false);
		buttons.add(button("上一周", "PRE_WEEK"));
		buttons.add(button("前一天", "PRE_DAY"));
		buttons.add(button("今天", "TODAY"));
		buttons.add(button("后一天", "NEXT_DAY"));
		buttons.add(button("下一周", "NEXT_WEEK"));
		add(buttons, BorderLayout.WEST);
		lblWindow.setFont(lblWindow.getFont().deriveFont(Font.BOLD));
		lblWindow.setForeground(new Color(0x33, 0x66, 0x99));
		add(lblWindow, BorderLayout.CENTER);
		windowStart = startOfDay(new Date());
		updateLabel();
		// Created but not started; it fires every 60,000 ms only after startAutoFlowing.
		flowTimer = new Timer(60 * 1000, e -> fireLightChange());
	}

	private JButton button(String text, String cmd) {
		JButton b = new JButton(text);
		b.setActionCommand(cmd);
		b.setFocusable(false);
		b.addActionListener(e -> move(e.getActionCommand()));
		return b;
	}

	/**
	 * 按命令移动时间窗：PRE_DAY、NEXT_DAY、PRE_WEEK、NEXT_WEEK、TODAY
	 */
	public void move(String cmd) {
		if ("TODAY".equals(cmd)) {
			windowStart = startOfDay(new Date());
		} else {
			// Commands other than TODAY are read by their text: ending in WEEK moves 7 days,
			// anything else moves 1, and a PRE prefix moves back. An unknown command such as "X"
			// moves forward one day, and a null command throws.
			int days = cmd.endsWith("WEEK") ? 7 : 1;
			windowStart = addDays(windowStart, cmd.startsWith("PRE") ? -days : days);
		}
		updateLabel();
		fireChange();
	}

	public void setTimeScale(long minutes) {
		// Zero or negative lengths are ignored and no event is sent.
		if (minutes > 0) {
			timeScale = minutes;
			updateLabel();
			fireChange();
		}
	}

	public long getTimeScale() {
		return timeScale;
	}

	public Date getWindowStart() {
		return windowStart;
	}

	public Date getWindowEnd() {
		// The end is exclusive: a 10080-minute window starting at midnight ends at midnight seven
		// days later.
		return new Date(windowStart.getTime() + timeScale * 60000L);
	}

	/** 整段时间：时间窗前后各一个时间窗 */
	public Date getPeriodStart() {
		// The period spans three windows, one before the window start and two after; for a 7-day
		// window that is 7 days back to 14 days ahead.
		return new Date(windowStart.getTime() - timeScale * 60000L);
	}

	public Date getPeriodEnd() {
		return new Date(windowStart.getTime() + 2 * timeScale * 60000L);
	}

	private void updateLabel() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy年M月d日");
		// One millisecond is taken off the exclusive end so the label names the last day inside
		// the window: day 1 to day 7 for a week.
		lblWindow.setText("  " + f.format(windowStart) + " 至 " + f.format(new Date(getWindowEnd().getTime() - 1)));
	}

	public String getWindowText() {
		return lblWindow.getText().trim();
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

	public void fireChange() {
		// Events from here always have light set to false.
		TimeAxisChangeEvent e = new TimeAxisChangeEvent(this, getPeriodStart(), getPeriodEnd(), getWindowStart(),
				getWindowEnd(), timeScale, false);
		for (ChangeListener l : listeners) {
			l.stateChanged(e);
		}
	}

	private void fireLightChange() {
		Date now = new Date();
		// Sends nothing while now is before the window or at or after its end, so a window moved
		// away from today gets no ticks.
		if (now.before(windowStart) || !now.before(getWindowEnd())) {
			return;
		}
		ChangeEvent e = new TimeAxisLightChangeEvent(this, getPeriodStart(), getPeriodEnd(), getWindowStart(),
				getWindowEnd(), timeScale);
		for (ChangeListener l : listeners) {
			l.stateChanged(e);
		}
	}

	public void startAutoFlowing() {
		flowTimer.start();
	}

	public void stopAutoFlowing() {
		flowTimer.stop();
	}

	public boolean isAutoFlowing() {
		return flowTimer.isRunning();
	}

	public static Date startOfDay(Date d) {
		// Uses the default time zone and zeroes every field below the day.
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	public static Date addDays(Date d, int days) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// Calendar day arithmetic keeps the clock time across daylight-saving changes, unlike
		// adding 86,400,000 milliseconds.
		c.add(Calendar.DATE, days);
		return c.getTime();
	}
}
