/*
 * Paints a three-segment strength bar labelled weak, medium and strong, lighting each segment
 * whose index is at most the level's ordinal, with theme colours falling back to orange and light
 * gray.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.data.PasswordLevelEnum;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * 密码强度条：分弱、中、强三段，按强度点亮前几段
 */
public class OPasswordLevelPane extends JComponent {

	private static final long serialVersionUID = 1L;

	private static final String[] TEXTS = { "弱", "中", "强" };

	private PasswordLevelEnum passwordLevel = PasswordLevelEnum.WEAK;

	public OPasswordLevelPane() {
		setOpaque(false);
		setFont(UIAdapterUtil.getInstance().getGlobalFont("MIN_FONT"));
	}

	public PasswordLevelEnum getPasswordLevel() {
		return passwordLevel;
	}

	public void setPasswordLevel(PasswordLevelEnum passwordLevel) {
		// A null level is stored as WEAK so painting never reads the ordinal of null.
		this.passwordLevel = passwordLevel == null ? PasswordLevelEnum.WEAK : passwordLevel;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		Color on = adapter.getGlobalColor("DEEP_ORANGE");
		Color off = adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY");
		int gap = 2;
		// Two 2-pixel gaps are subtracted before dividing by three; width 124 gives segments 40
		// wide at x 0, 42 and 84.
		int segW = (getWidth() - gap * 2) / 3;
		for (int i = 0; i < 3; i++) {
			int x = i * (segW + gap);
			g.setColor(i <= passwordLevel.ordinal() ? (on == null ? Color.ORANGE : on) : (off == null ? Color.LIGHT_GRAY : off));
			g.fillRect(x, 0, segW, getHeight());
			g.setColor(Color.WHITE);
			int textW = g.getFontMetrics().stringWidth(TEXTS[i]);
			g.drawString(TEXTS[i], x + (segW - textW) / 2, (getHeight() + g.getFontMetrics().getAscent()) / 2 - 1);
		}
	}
}
