/*
 * JButton subclass that carries user data and an operation ID and switches among four border
 * styles. Every constructor calls init, which sets the font, gives buttons outside a toolbar a
 * fixed 80 by 24 minimum and preferred size, and registers the button as its own mouse listener.
 * mouseEntered and mouseExited use that listener to raise the border only while the hover style is
 * active. setStyle undoes the current style through removeAllStyles, applies the new one and
 * records it in m_iCurrentStyle.
 */
package com.dordenia.pips.tool.gui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.event.ChangeListener;

@SuppressWarnings({"serial"})
public class OriButton extends JButton implements MouseListener {
	public static final int PLAIN_STYLE = 0; // 无边框样式
	public static final int RAISE_STYLE = 1;// 凸起样式
	public static final int HOVER_STYLE = 2; // 浮起样式
	public static final int ETCHED_STYLE = 3; // 压低样式
	protected Object m_oUserData = null; // 用户数据
	// Starts as PLAIN_STYLE even though the button keeps its look-and-feel border, so calling
	// setStyle(PLAIN_STYLE) on a new button returns at once.
	protected int m_iCurrentStyle = PLAIN_STYLE; // 当前的样式，默认为无边框
	protected String m_strID = null; // 操作ID
	protected boolean isInToolBar = false;

	public boolean isIsInToolBar() {
		return isInToolBar;
	}

	// Drops the user data and child components and removes every action, change and item listener,
	// last to first; the button's own mouse listener from init stays registered.
	public void clear() {
		m_oUserData = null;
		removeAll();
		ActionListener[] l = getActionListeners();
		if (l != null) {
			for (int i = l.length - 1; i >= 0; i--)
				this.removeActionListener(l[i]);
		}
		ChangeListener[] l2 = getChangeListeners();
		if (l2 != null) {
			for (int i = l2.length - 1; i >= 0; i--)
				this.removeChangeListener(l2[i]);
		}
		ItemListener[] l3 = getItemListeners();
		if (l3 != null) {
			for (int i = l3.length - 1; i >= 0; i--)
				this.removeItemListener(l3[i]);
		}

	}

	@Override
	protected void finalize() throws Throwable {
		this.clear();
		super.finalize();
	}

	public void setIsInToolBar(boolean aIsInToolBar) {
		isInToolBar = aIsInToolBar;
	}

	public OriButton() {
		this.init();
	}

	// The flag is set before init because init reads it: a toolbar button skips the 80 by 24
	// sizing. Changing the flag later through setIsInToolBar does not undo sizing already applied.
	public OriButton(boolean aIsInToolBar) {
		isInToolBar = aIsInToolBar;
		this.init();
	}

	public OriButton(String _title) {
		super(_title);
		this.init();
	}

	/**
	 * 用文字和图标构造一个按钮
	 * 
	 * @param _title
	 *            java.lang.String
	 * @param _icon
	 *            javax.swing.Icon
	 */
	public OriButton(String _title, Icon _icon) {
		super(_title, _icon);
		this.init();
	}

	/**
	 * 用图标构造一个按钮
	 * 
	 * @param _icon
	 *            javax.swing.Icon
	 */
	public OriButton(Icon _icon) {
		super(_icon);
		this.init();
	}

	/**
	 * 用文字和操作ID构造一个按钮
	 * 
	 * @param _title
	 *            java.lang.String
	 * @param _id
	 *            java.lang.String
	 */
	public OriButton(String _title, String _id) {
		super(_title);

		m_strID = _id;
		this.init();
	}

	/**
	 * 用文字、图标和操作ID构造一个按钮
	 * 
	 * @param _title
	 *            java.lang.String
	 * @param _icon
	 *            javax.swing.Icon
	 * @param _id
	 *            java.lang.String
	 */
	public OriButton(String _title, Icon _icon, String _id) {
		super(_title, _icon);

		m_strID = _id;
		this.init();
	}

	/**
	 * 用图标和操作ID构造一个按钮
	 * 
	 * @param _icon
	 *            javax.swing.Icon
	 * @param _id
	 *            java.lang.String
	 */
	public OriButton(Icon _icon, String _id) {
		super(_icon);

		m_strID = _id;
		this.init();
	}

	/**
	 * 设置按钮样式
	 */
	public void setStyle(int _style) {
		if (m_iCurrentStyle == _style)
			return;

		// 先删除当前的样式
		removeAllStyles();

		// 再设置指定样式
		switch (_style) {
		case HOVER_STYLE:
			setHoverStyle();
			break;

		case RAISE_STYLE:
			setRaiseStyle();
			break;

		case ETCHED_STYLE:
			setEtchedStyle();
			break;
		default:
			break;
		}

		m_iCurrentStyle = _style;
	}

	/**
	 * 删除所有的样式
	 */
	protected void removeAllStyles() {
		// Only the hover and raise styles have removal steps; leaving the etched or plain style
		// does nothing here, and the next style's setter replaces the border. For example, going
		// from RAISE_STYLE to PLAIN_STYLE leaves the etched border set by removeRaiseStyle.
		switch (m_iCurrentStyle) {
		case HOVER_STYLE:
			removeHoverStyle();
			break;

		case RAISE_STYLE:
			removeRaiseStyle();
			break;

		default:
			break;
		}
	}

	/**
	 * 设置凸起样式
	 *
	 */
	protected void setRaiseStyle() {
		setBorder(BorderFactory.createRaisedBevelBorder());
	}

	/**
	 * 删除凸起样式
	 *
	 */
	protected void removeRaiseStyle() {
		// Removing the raised style leaves an etched border, not the look-and-feel default.
		setBorder(BorderFactory.createEtchedBorder());
	}

	/**
	 * 设置浮起样式
	 */
	protected void setHoverStyle() {
		setBorder(null); // 默认样式无边框
	}

	/**
	 * 设置压低样式
	 */
	protected void setEtchedStyle() {
		setBorder(BorderFactory.createEtchedBorder());
	}

	/**
	 * 删除浮起样式
	 */
	protected void removeHoverStyle() {
	}

	public void setUserData(Object _userData) {
		m_oUserData = _userData;
	}

	public Object getUserData() {
		return m_oUserData;
	}

	protected void init() {
		if ( !isInToolBar){

			setMinimumSize(new Dimension(80, 24));
			setPreferredSize(new Dimension(80, 24));
		}
		addMouseListener(this);
        this.setFont(new Font("微软雅黑",Font.PLAIN ,12));
	}

	public void mouseClicked(MouseEvent _event) {
	}

	// In hover style the button shows a raised bevel while the pointer is over it and no border
	// after the pointer leaves.
	public void mouseEntered(MouseEvent _event) {
		if (m_iCurrentStyle == HOVER_STYLE) {
			// 设置浮起样式
			setBorder(BorderFactory.createRaisedBevelBorder());
		}
	}

	public void mouseExited(MouseEvent _event) {
		if (m_iCurrentStyle == HOVER_STYLE) {
			// 恢复默认
			setBorder(null);
		}
	}

	public void mousePressed(MouseEvent _event) {
	}

	public void mouseReleased(MouseEvent _event) {
	}

	public void setOperationID(String _id) {
		m_strID = _id;
	}

	public String getOpertionID() {
		return m_strID;
	}

}
