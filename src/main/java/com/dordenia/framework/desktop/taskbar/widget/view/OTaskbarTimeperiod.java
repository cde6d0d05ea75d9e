/*
 * A taskbar clock that shows hour:minute above the date, both centred. setTime reformats both
 * strings and repaints and updates the tooltip only when either string changes, so calling it on
 * every tick redraws at most once a minute. A click other than a right click asks the parent to
 * show the time period dialog, but only when the parent is an OTaskbar.
 */
package com.dordenia.framework.desktop.taskbar.widget.view;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;

/**
 * 任务栏上的时钟：上行时间（时:分），下行日期
 */
public class OTaskbarTimeperiod extends JComponent {

	private static final long serialVersionUID = 1L;

	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private String timeText = "";

	private String dateText = "";

	private Font font;

	public OTaskbarTimeperiod() {
		font = UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT");
		setOpaque(false);
		// Formatting the current time at construction gives the first paint some text to draw.
		setTime(new Date());
		// 点时钟打开时间阶段对话框（任务栏上的时间阶段按钮是隐藏的）
		addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent e) {
				if (!e.isMetaDown() && getParent() instanceof com.dordenia.framework.desktop.taskbar.view.OTaskbar) {
					((com.dordenia.framework.desktop.taskbar.view.OTaskbar) getParent()).actionShowTimeperiod(e);
				}
			}
		});
	}

	public void setTime(Date now) {
		String time = timeFormat.format(now);
		String date = dateFormat.format(now);
		if (!time.equals(timeText) || !date.equals(dateText)) {
			timeText = time;
			dateText = date;
			// The weekday name in the tooltip follows the default locale.
			setToolTipText(new SimpleDateFormat("yyyy年M月d日 EEEE").format(now));
			repaint();
		}
	}

	public String getTimeText() {
		return timeText;
	}

	public String getDateText() {
		return dateText;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		if (font != null) {
			g2d.setFont(font);
		}
		g2d.setColor(getForeground());
		FontMetrics fm = g2d.getFontMetrics();
		// 日期放不下时缩小字号
		while (fm.stringWidth(dateText) > getWidth() && g2d.getFont().getSize() > 8) {
			// Shrinks the font one point at a time and stops at size 8 even if the date still does
			// not fit; the smaller font is then used for both lines.
			g2d.setFont(g2d.getFont().deriveFont(g2d.getFont().getSize2D() - 1));
			fm = g2d.getFontMetrics();
		}
		int lineH = fm.getHeight();
		// The two lines are centred as a block: with height 40 and line height 16, top is 4, so
		// the baselines sit at 4 + ascent and 20 + ascent.
		int top = (getHeight() - 2 * lineH) / 2;
		g2d.drawString(timeText, (getWidth() - fm.stringWidth(timeText)) / 2, top + fm.getAscent());
		g2d.drawString(dateText, (getWidth() - fm.stringWidth(dateText)) / 2, top + lineH + fm.getAscent());
		g2d.dispose();
	}
}
