/*
 * Toolbar panel of three mutually exclusive toggle buttons for one week, two weeks and one month.
 * A click on any of them sends each registered listener a TimeScaleChangeEvent holding that window
 * length in minutes. The first button starts selected, but no event is sent until a button is
 * clicked or select is called.
 */
package com.dordenia.app.timeflow.client.comp.timescale;

import java.awt.FlowLayout;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeListener;

/**
 * 时间刻度：一周、两周或一个月的时间窗，选中时发出TimeScaleChangeEvent（时间窗长度，分钟）
 */
public class TimeScale extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final String[] NAMES = {"一周", "两周", "一月"};
	private static final long[] DAYS = {7, 14, 31};

	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();
	private final JToggleButton[] buttons = new JToggleButton[NAMES.length];

	public TimeScale() {
		setLayout(new FlowLayout(FlowLayout.RIGHT));
		setOpaque(false);
		add(new JLabel("时间刻度："));
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < NAMES.length; i++) {
			// Computed for each button and captured by its own listener; for index 1 this is 14 ×
			// 24 × 60 = 20160.
			final long minutes = DAYS[i] * 24 * 60;
			buttons[i] = new JToggleButton(NAMES[i], i == 0);
			buttons[i].setFocusable(false);
			buttons[i].addActionListener(e -> fire(minutes));
			group.add(buttons[i]);
			add(buttons[i]);
		}
	}

	/**
	 * doClick runs the same listener as a mouse click, so the event fires even when the button is
	 * already selected. An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
	 */
	public void select(int index) {
		buttons[index].doClick();
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	private void fire(long minutes) {
		TimeScaleChangeEvent e = new TimeScaleChangeEvent(this, minutes);
		for (ChangeListener l : listeners) {
			l.stateChanged(e);
		}
	}
}
