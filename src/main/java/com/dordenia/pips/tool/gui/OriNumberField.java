/*
 * Right-aligned text field for numbers, limited by an OriNumberDocument to a given count of
 * decimals and a maximum length, and optionally to a range. A DecimalFormat built from the decimal
 * count formats the fallback value, which focusLost writes back whenever the text does not parse
 * or falls outside [m_minRange, m_maxRange]. setText trims trailing decimal zeros and accepts only
 * in-range numbers, and each accepted value becomes the new fallback. When the action listener is
 * added, pressing Enter moves focus on; a linked label marks the field as mandatory.
 */
package com.dordenia.pips.tool.gui;

import com.dordenia.pips.tool.gui.util.OriNumberDocument;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.Document;

public class OriNumberField extends JTextField implements ActionListener, FocusListener {

	/**
	 * Pattern for whole numbers; constructors with decLen above 0 replace it, so decLen 2 gives
	 * "0.00".
	 */
	DecimalFormat format = new DecimalFormat("0");
	double m_minRange = -Double.MAX_VALUE;
	double m_maxRange = Double.MAX_VALUE;

	double m_defaultValue = 0.0;

	public OriNumberField() {
		this(true);
	}

	public OriNumberField(boolean addAction) {
		this(0, 16, addAction);
	}

	public OriNumberField(int decLen) {
		this(decLen, true);
	}

	public OriNumberField(int decLen, boolean addAction) {
		this(decLen, 16, addAction);
	}

	public OriNumberField(int decLen, int maxLen) {
		this(decLen, maxLen, false);
	}

	private String m_labinfo = null;

	private String dtype ="";

	public void setDType(String dtype) {
		this.dtype = dtype;
	}

	public String getDType() {
		return dtype;
	}

	public void setLabel(boolean isMust, javax.swing.JLabel lab) {
		m_labinfo = null;
		if (lab != null) {
			if (isMust) {
				m_labinfo = lab.getText();
				lab.setForeground(Color.RED);
			} else {
				lab.setForeground(Color.BLACK);
			}
		}
		this.m_lab = lab;
	}

	private JLabel m_lab = null;

	protected void finalize() throws Throwable {
		m_lab = null;
		super.finalize();
	}

	public void setLabel(boolean isMust) {
		if (m_lab != null) {
			if (isMust) {
				m_labinfo = m_lab.getText();
				m_lab.setForeground(Color.RED);
			} else {
				m_lab.setForeground(Color.BLACK);
			}
		}
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		// Only a mandatory field is recoloured; an optional one stays optional.
		if (m_labinfo != null)
			setLabel(b);
	}

	public void setEditable(boolean b) {
		super.setEditable(b);
		if (m_labinfo != null)
			setLabel(b);
	}

	public String isEmpty() {
		if (m_labinfo == null)
			return null;
		String t = super.getText().trim();
		if (t.length() == 0) {
			grabFocus();
			return "\"" + m_labinfo + " \"不能为空！请输入！";
		}
		return null;
	}

	public OriNumberField(int decLen, int maxLen, boolean addAction) {
		if (decLen > 0) {
			String s = "0";
			s += ".";
			for (int i = 0; i < decLen; i++) {
				s += "0";
			}
			format = new DecimalFormat(s);
		}
		setPreferredSize(new Dimension(150, 24));
		setDocument(new OriNumberDocument(decLen, maxLen));
		super.setHorizontalAlignment(JTextField.RIGHT);
		if (addAction) {
			addActionListener(this);
		}
		addFocusListener(this);
	}

	public OriNumberField(int decLen, int maxLen, double minRange, double maxRange) {
		this(decLen, maxLen, minRange, maxRange, false);
	}

	public OriNumberField(int decLen, int maxLen, double minRange, double maxRange, boolean addAction) {
		if (decLen > 0) {
			String s = "0";
			s += ".";
			for (int i = 0; i < decLen; i++) {
				s += "0";
			}
			format = new DecimalFormat(s);
		}
		this.m_minRange = minRange;
		this.m_maxRange = maxRange;

		setDefault(0.0);

		setPreferredSize(new Dimension(150, 24));
		setDocument(new OriNumberDocument(decLen, maxLen, minRange, maxRange));
		super.setHorizontalAlignment(JTextField.RIGHT);
		if (addAction) {
			addActionListener(this);
		}
		addFocusListener(this);
	}

	public void setDefault(double defaultV) {
		// A default below the minimum, or a minimum above the maximum, falls back to the minimum.
		if (defaultV < m_minRange || m_minRange > m_maxRange) {
			m_defaultValue = m_minRange;
		} else {
			m_defaultValue = defaultV;
		}
	}

	public void actionPerformed(ActionEvent e) {
		transferFocus();
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
		// Text that fails to parse or lies out of range is replaced by the formatted default; with
		// decLen 2 and default 0, "0.00" is passed to setText, which stores "0".
		try {

			String val = super.getText();
			double d = Double.parseDouble(val);
			if (d < m_minRange || d > m_maxRange) {
				throw new Exception();
			}
		} catch (Exception exp) {
			setText(format.format(m_defaultValue));
		}
	}

	public String getText() {
		// Unparseable text or a value below the minimum reads as "0"; a value above the maximum is
		// returned as typed.
		String val = super.getText();
		try {
			double d = Double.parseDouble(val);
			if (d < m_minRange) {
				throw new Exception();
			}
		} catch (Exception exp) {
			val = "0";
		}
		return val;
	}

	public void setText(String t) {
		Document doc = getDocument();
		// Trims trailing zeros after the point: "12.500" becomes "12.5", and "12.000" (fraction 0)
		// becomes "12"; a fraction that does not parse as an integer leaves t unchanged.
		if (doc instanceof OriNumberDocument) {
			int i = t.indexOf(".");
			if (i >= 0) {
				try {
					String per = t.substring(i + 1);
					int k = Integer.parseInt(per);
					t = t.substring(0, i);
					if (k > 0) {
						while (per.endsWith("0")) {
							per = per.substring(0, per.length() - 1);
						}
						t += "." + per;
					}
				} catch (Exception exp) {
				}
			}
		}

		try {
			// Unparseable or out-of-range text is rejected without changing the field; an accepted
			// value also becomes the default that focusLost restores.
			double d = Double.parseDouble(t);
			if (d < m_minRange || d > m_maxRange) {
				throw new Exception();
			}
			m_defaultValue = d;
		} catch (Exception exp) {
			exp.printStackTrace();
			return;
		}
		super.setText(t);
	}
}
