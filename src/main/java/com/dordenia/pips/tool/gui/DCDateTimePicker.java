/*
 * Text field plus calendar button for entering a date, with or without a time. Text is parsed by
 * trying the full date-time pattern and then the date-only pattern, both strict. setValue rewrites
 * input in the display pattern that m_bHasTime selects, while getDateTimeString reports the full
 * pattern. The calendar button writes back through setDate.
 */
package com.dordenia.pips.tool.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 日期（可带时间）输入控件：文本框加一个弹出月历的按钮。
 * 值以 "yyyy-MM-dd HH:mm:ss" 文本交换；不带时间时只显示日期，时间记为 00:00:00。
 */
public class DCDateTimePicker extends JPanel
{
	static final String DATETIME = "yyyy-MM-dd HH:mm:ss";
	static final String DATE = "yyyy-MM-dd";
	boolean m_bHasTime;
	String m_dtype = "datetime";
	JTextField m_txtDate = new JTextField();
	DCDatePicker m_btnPick;

	public DCDateTimePicker(boolean hasTime)
	{
		super(new BorderLayout());
		m_bHasTime = hasTime;
		m_txtDate.setFont(new Font("微软雅黑", Font.PLAIN, 14));
		m_btnPick = new DCDatePicker(this);
		add(m_txtDate, BorderLayout.CENTER);
		add(m_btnPick, BorderLayout.EAST);
	}

	public void setDType(String dtype)
	{
		m_dtype = dtype;
	}

	public String getDType()
	{
		return m_dtype;
	}

	/**
	 * 接受 "yyyy-MM-dd HH:mm:ss" 或 "yyyy-MM-dd"；空串清空，认不出的文本原样放入文本框。
	 */
	public void setValue(String value)
	{
		if (value == null || value.trim().length() == 0)
		{
			m_txtDate.setText("");
			return;
		}
		Date d = parse(value.trim());
		// Text that neither pattern accepts is shown as entered rather than cleared.
		m_txtDate.setText(d == null ? value.trim() : format(d));
	}

	/**
	 * 文本框中的日期，格式为 "yyyy-MM-dd HH:mm:ss"；空时为 ""，认不出的文本原样返回。
	 */
	public String getDateTimeString()
	{
		String text = m_txtDate.getText().trim();
		if (text.length() == 0)
			return "";
		Date d = parse(text);
		if (d == null)
			return text;
		// Always the full pattern, so a date-only field reports its date followed by 00:00:00.
		return new SimpleDateFormat(DATETIME).format(d);
	}

	Date getDate()
	{
		return parse(m_txtDate.getText().trim());
	}

	/**
	 * 月历选中一天：换掉日期部分，保留已有的时间部分。
	 */
	void setDate(Date day)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(day);
		Date old = getDate();
		// The time carries over only when the field shows a time and its current text parses;
		// otherwise it is zeroed.
		if (old != null && m_bHasTime)
		{
			Calendar o = Calendar.getInstance();
			o.setTime(old);
			c.set(Calendar.HOUR_OF_DAY, o.get(Calendar.HOUR_OF_DAY));
			c.set(Calendar.MINUTE, o.get(Calendar.MINUTE));
			c.set(Calendar.SECOND, o.get(Calendar.SECOND));
		}
		else
		{
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
		}
		m_txtDate.setText(format(c.getTime()));
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		m_txtDate.setEnabled(enabled);
		m_btnPick.setEnabled(enabled);
	}

	String format(Date d)
	{
		return new SimpleDateFormat(m_bHasTime ? DATETIME : DATE).format(d);
	}

	Date parse(String text)
	{
		// DATETIME goes first because parse(String) need not consume the whole text, so the
		// date-only pattern would also accept a date-time text and drop its time.
		String[] patterns = {DATETIME, DATE};
		for (String p : patterns)
		{
			try
			{
				SimpleDateFormat f = new SimpleDateFormat(p);
				// Strict mode rejects out-of-range fields such as month 13 instead of rolling them
				// into the next year.
				f.setLenient(false);
				return f.parse(text);
			}
			catch (ParseException ex)
			{
			}
		}
		return null;
	}
}
