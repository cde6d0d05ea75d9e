/*
 * JCheckBox subclass that adds user data, help text, a Boolean value interface and a link to a
 * label that turns red when the box is required. setLabel stores the label and, for a required
 * box, its text. setEnabled then recolours that label whenever the enabled state changes. clear
 * detaches listeners from both the box and its button model and drops the label link.
 */
package com.dordenia.pips.tool.gui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.event.ChangeListener;

public class OriCheckBox extends JCheckBox implements MouseListener {
	protected String m_strHelpInfo = null; // 帮助信息
	protected Window m_oWindow = null; // 窗口
	protected Object m_oUserData = null; // 自定义数据
	protected String m_strLeftClickControlID = null; // 按下左键时的处理函数ID

	protected boolean m_bUpdateSynchronous = true; // 刷新同步

	

	/**
	 * Removes every action, change and item listener from both the box and its model, last to
	 * first, then the children, user data and label link. m_labinfo is kept, so a later setEnabled
	 * still calls setLabel, which does nothing once the label is gone.
	 */
	public void clear() {
		m_oUserData = null;
		ButtonModel model = this.getModel();
		ActionListener[] l = getActionListeners();
		if (l != null) {
			for (int i = l.length - 1; i >= 0; i--) {
				this.removeActionListener(l[i]);
				model.removeActionListener(l[i]);
			}
		}
		ChangeListener[] l2 = getChangeListeners();
		if (l2 != null) {
			for (int i = l2.length - 1; i >= 0; i--) {
				this.removeChangeListener(l2[i]);
				model.removeChangeListener(l2[i]);
			}
		}
		ItemListener[] l3 = getItemListeners();
		if (l3 != null) {
			for (int i = l3.length - 1; i >= 0; i--) {
				this.removeItemListener(l3[i]);
				model.removeItemListener(l3[i]);
			}
		}
		this.removeAll();
		m_lab = null;
	}

	@Override
	protected void finalize() throws Throwable {
		this.clear();
		super.finalize();
	}

	public OriCheckBox() {
		this.init();
	}

	public OriCheckBox(String _text, boolean _selected) {
		super(_text, _selected);

		this.init();
	}

	public OriCheckBox(String _text, Icon _icon) {
		super(_text, _icon);

		this.init();
	}

	public OriCheckBox(String _text, Icon _icon, boolean _selected) {
		super(_text, _icon, _selected);

		this.init();
	}

	public OriCheckBox(String _text) {
		super(_text);

		this.init();
	}

	protected void init() {
		this.addMouseListener(this);
		this.setFont(new Font("微软雅黑",Font.PLAIN ,14));
	}

	public void setUpdateSynchronous(boolean _flag) {
		m_bUpdateSynchronous = _flag;
	}

	public boolean isUpdateSynchronous() {
		return m_bUpdateSynchronous;
	}

	/**
	 * Null and non-Boolean values are ignored and leave the selection unchanged.
	 */
	public void updateFromProperty(Object _value) {
		if (_value == null)
			return;

		if (_value instanceof Boolean)
			setSelected(((Boolean) _value).booleanValue());
	}

	/**
	 * Returns a Boolean that matches the selection, the counterpart of updateFromProperty.
	 */
	public Object getValue() {
		return isSelected() ? Boolean.valueOf(true) : Boolean.valueOf(false);
	}

	public void setReadOnly(boolean _readOnly) {
	}

	public void setLeftClickControlID(String _id) {
		m_strLeftClickControlID = _id;
	}

	public void setUserData(Object _userData) {
		m_oUserData = _userData;
	}

	public Object getUserData() {
		return m_oUserData;
	}

	public void setHelpInfo(String _info) {
		m_strHelpInfo = _info;
	}

	/**
	 * Climbs the parent chain to the first Window and returns null when the chain ends before one
	 * is found.
	 */
	protected Window setupWindow() {
		Container oParent = getParent();

		while (!(oParent instanceof Window)) {
			Container oTemp = oParent.getParent();
			if (oTemp == null)
				return null;

			oParent = oTemp;
		}

		return (Window) oParent;
	}

	/**
	 * A found window is cached in m_oWindow. A null result is not stored, so the next call looks
	 * again, for example after the box has been added to a window.
	 */
	protected boolean isWindowAvailable() {
		if (m_oWindow == null) {
			m_oWindow = setupWindow();
			if (m_oWindow == null)
				return false;
			else
				return true;
		} else
			return true;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
		if (m_strHelpInfo != null && isWindowAvailable()) {
		}
	}

	public void mouseExited(MouseEvent e) {
		if (m_strHelpInfo != null && isWindowAvailable()) {
		}
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * 拿到label提醒是否为空
	 * */
	private String m_labinfo = null;

	public void setLabel(boolean isMust, JLabel lab) {
		// m_labinfo is reset first, so only a required label leaves it set; with a non-required
		// label, setEnabled skips recolouring.
		m_labinfo = null;
		if (lab != null) {
			if (isMust) {

				m_labinfo = lab.getText();
				lab.setForeground(Color.RED);

			} else {
				lab.setForeground(Color.BLACK);
			}
		}
		m_lab = lab;

	}

	private JLabel m_lab = null;

	/**
	 * Marking the label required also records its text, while passing false keeps m_labinfo. For
	 * example, after setLabel(true, lab), setEnabled(false) turns the label black and
	 * setEnabled(true) turns it red again.
	 */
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
	 * 设置当前控件是否可用
	 */
	public void setEnabled(boolean enabled) {
		// For a required box, enabling turns the label red and disabling turns it black.
		super.setEnabled(enabled);
		if (m_labinfo != null)
			setLabel(enabled);
	}

}
