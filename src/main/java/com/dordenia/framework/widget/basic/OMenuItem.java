/*
 * A menu item whose font, text colour, icon-text gap and hover icon come from an OMenuItemModel;
 * the look is reapplied whenever the button model's state changes and again when the item is added
 * to a hierarchy. It also records the key code of the last key event that reached it and resets it
 * to 0 on mouse events, so a handler can tell keyboard activation from mouse activation.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OMenuItemModel;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 菜单项：外观取自OMenuItemModel（字体、文字颜色、悬停图标、图标与文字的间距），
 * 并记下触发它的按键（鼠标触发时为0）
 */
public class OMenuItem extends JMenuItem {

	private static final long serialVersionUID = 1L;

	private final OMenuItemModel cmodel = new OMenuItemModel();

	private int keyCode = 0;

	private Icon normalIcon;

	public OMenuItem(String text) {
		super(text);
		setFont(UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT"));
		setOpaque(true);
		setBackground(Color.WHITE);
		// Arm and rollover changes fire this listener, which drives the hover look.
		getModel().addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				applyLook();
			}
		});
	}

	@Override
	public void addNotify() {
		// Applies settings made on cmodel after construction before the item is first shown.
		super.addNotify();
		applyLook();
	}

	public OMenuItemModel getCmodel() {
		return cmodel;
	}

	/**
	 * @return 触发本项的按键码；由鼠标触发时为0
	 */
	public int getKeyCode() {
		return keyCode;
	}

	@Override
	public void processMenuKeyEvent(javax.swing.event.MenuKeyEvent e) {
		keyCode = e.getKeyCode();
		super.processMenuKeyEvent(e);
	}

	@Override
	protected void processKeyEvent(KeyEvent e) {
		keyCode = e.getKeyCode();
		super.processKeyEvent(e);
	}

	@Override
	public void processMouseEvent(MouseEvent e, MenuElement[] path, MenuSelectionManager manager) {
		keyCode = 0;
		super.processMouseEvent(e, path, manager);
	}

	@Override
	protected void processMouseEvent(MouseEvent e) {
		keyCode = 0;
		super.processMouseEvent(e);
	}

	@Override
	public void setIcon(Icon icon) {
		// Remembers the caller's icon so applyLook can restore it when hover ends; applyLook
		// itself calls super.setIcon so this field is left untouched.
		normalIcon = icon;
		super.setIcon(icon);
	}

	/**
	 * 按下/悬停状态改变时换用悬停图标与文字颜色，并取模型里的字体与间距
	 */
	private void applyLook() {
		boolean hover = getModel().isArmed() || getModel().isRollover();
		// Each property is set only when it differs, so repeated state changes do not re-fire
		// property changes; a null model value keeps the current one.
		if (cmodel.getGlobalFont() != null && !cmodel.getGlobalFont().equals(getFont())) {
			setFont(cmodel.getGlobalFont());
		}
		if (getIconTextGap() != cmodel.getIconTxtSpace()) {
			setIconTextGap(cmodel.getIconTxtSpace());
		}
		Color txt = hover ? cmodel.getTxtHoverColor() : cmodel.getTxtNormalColor();
		if (txt != null && !txt.equals(getForeground())) {
			setForeground(txt);
		}
		Icon want = hover && cmodel.getHoverIcon() != null ? cmodel.getHoverIcon() : normalIcon;
		if (want != getIcon()) {
			super.setIcon(want);
		}
	}
}
