/*
 * Text field with a fixed 14-point plain font that drops a zero fraction from text when its
 * document is an OriFloatDocument, and ties itself to a caption label for required input. setLabel
 * records the label and, for a required field, its caption. setEnabled and setEditable then
 * recolour that label, and isEmpty uses the caption to build a prompt. isWindowAvailable walks the
 * parent chain to the enclosing Window and caches it in m_oWindow.
 */
package com.dordenia.pips.tool.gui;

import com.dordenia.pips.tool.gui.util.OriFloatDocument;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.Document;

public class OriTextField extends JTextField implements FocusListener {
	protected String m_strHelpInfo = null;
	protected Window m_oWindow = null;

	public OriTextField() {
		init();
	}

	public OriTextField(int columns) {
		super(columns);
		init();
	}

	protected void init() {
		setFont(new Font("微软雅黑", Font.PLAIN, 14));
	}

	public void setUpdateSynchronous(boolean _flag) {
		m_bUpdateSynchronous = _flag;
	}

	public boolean isUpdateSynchronous() {
		return m_bUpdateSynchronous;
	}

	/**
	 * Only String values are applied; null and any other type leave the current text unchanged.
	 */
	public void updateFromProperty(Object inValue) {
		if (inValue == null) {
			return;
		}
		if (inValue instanceof String) {
			setText((String) inValue);
		}
	}

	public Object getValue() {
		return getText();
	}

	public void setReadOnly(boolean inReadOnly) {
		;
	}

	public void focusLost(FocusEvent inEvent) {
		if ((m_strHelpInfo != null) && (isWindowAvailable())) {
			;
		}
	}

	public void focusGained(FocusEvent inEvent) {
		if ((m_strHelpInfo != null) && (isWindowAvailable())) {
			;
		}
	}

	public void setHelpInfo(String _info) {
		if (m_strHelpInfo != null) {
			addFocusListener(this);
		} else {
			removeFocusListener(this);
		}
		m_strHelpInfo = _info;
	}

	public void setHelpInfo(String _info, Icon _icon) {
		;
	}

	/**
	 * Climbs getParent() until a Window is reached, and returns null when the top of the hierarchy
	 * is not a Window.
	 */
	protected Window setupWindow() {
		Container oParent = getParent();
		do {
			if ((oParent instanceof Window)) {
				break;
			}
			Container oTemp = oParent.getParent();
			if (oTemp == null) {
				return null;
			}
			oParent = oTemp;
		} while (true);
		return (Window) oParent;
	}

	protected boolean isWindowAvailable() {
		if (m_oWindow == null) {
			m_oWindow = setupWindow();
			if (m_oWindow == null) {
				return false;
			}
			return true;
		}
		return true;
	}

	private boolean m_bUpdateSynchronous = true;

	/**
	 * With an OriFloatDocument, a fraction that parses as zero is dropped before the text is
	 * stored: "12.00" becomes "12" and "12.50" is kept. For "12." parseLong fails on the empty
	 * string, which is logged and leaves the text as given.
	 */
	public void setText(String t) {
		Document doc = getDocument();
		if ((doc instanceof OriFloatDocument)) {
			int i = t.indexOf(".");
			if (i >= 0) {
				try {
					long k = Long.parseLong(t.substring(i + 1));
					if (k == 0L) {
						t = t.substring(0, i);
					}
				} catch (Exception e) {
					OriLog.getLogger(getClass()).error(
							OriLog.logStack(e));
				}
			}
		}
		super.setText(t);
	}

	private String m_labinfo = null;

	/**
	 * m_labinfo is reset first, so it holds the caption only for a required field; for an optional
	 * field, setEnabled, setEditable and isEmpty then ignore the label.
	 */
	public void setLabel(boolean isMust, JLabel lab) {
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

	/**
	 * For a required field, enabling colours the label red and disabling turns it black.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (m_labinfo != null)
			setLabel(enabled);
	}

	public void setEditable(boolean b) {
		super.setEditable(b);
		if (m_labinfo != null)
			setLabel(b);
	}

	/**
	 * Returns null when the field is optional or its trimmed text is non-blank; otherwise it takes
	 * focus and returns a prompt quoting the stored caption.
	 */
	public String isEmpty() {
		if (m_labinfo == null) {
			return null;
		}
		String t = getText().trim();
		if (t.length() == 0) {
			grabFocus();
			return "\"" + m_labinfo + " \"不能为空！请输入！";
		}
		return null;
	}
}
