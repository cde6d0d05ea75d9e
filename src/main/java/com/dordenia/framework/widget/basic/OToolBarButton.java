/*
 * Styles a flat toolbar button: no fill, border or focus painting, hand cursor, and description
 * font. It sends every mouse click to an overridable mouseClicked hook, and it can take an enabled
 * image plus one image shared by the disabled and pressed states.
 */
package com.dordenia.framework.widget.basic;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * 工具条按钮：无边框，图标在上(或只有图标)，可用与不可用各一图
 */
public class OToolBarButton extends JButton {

	private static final long serialVersionUID = 1L;

	public OToolBarButton() {
		super();
		setContentAreaFilled(false);
		setBorderPainted(false);
		setFocusPainted(false);
		setOpaque(false);
		// 调用者按“文字宽＋两个间距＋图标宽”定宽，边距只留这么多，文字用说明字体
		setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 3, 0, 3));
		setIconTextGap(4);
		setFont(com.dordenia.framework.utils.UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// This raw mouse listener, not an ActionListener, is what forwards clicks to the hook,
		// which is why disabled buttons receive them too.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				OToolBarButton.this.mouseClicked(e);
			}
		});
	}

	/**
	 * 鼠标点击本按钮（不可用时也会收到）；子类覆盖以处理点击
	 */
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * 回到常态（去掉悬停、按下的样子）
	 */
	public void restoreState() {
		// Clearing the rollover, armed and pressed flags returns the button to its plain look, for
		// example after a popup opened by a click has taken the mouse away.
		getModel().setRollover(false);
		getModel().setArmed(false);
		getModel().setPressed(false);
		repaint();
	}

	/**
	 * @param images [0]可用时的图，[1]不可用(或按下)时的图
	 */
	public void setButtonIcons(Image[] images) {
		// A null or empty array changes nothing. A null entry, or a missing second entry, leaves
		// the matching icons as they were.
		if (images == null || images.length == 0) {
			return;
		}
		if (images[0] != null) {
			setIcon(new ImageIcon(images[0]));
		}
		if (images.length > 1 && images[1] != null) {
			// The same second image serves as both the disabled and the pressed icon.
			setDisabledIcon(new ImageIcon(images[1]));
			setPressedIcon(new ImageIcon(images[1]));
		}
	}

	/**
	 * 文字颜色
	 */
	public void setTextColor(Color color) {
		setForeground(color);
	}
}
