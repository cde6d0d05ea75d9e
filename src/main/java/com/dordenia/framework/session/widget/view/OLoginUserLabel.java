/*
 * Paints a user name as one line of text. When the locked flag is set, a second line with a lock
 * notice is painted below it. Each line can have its own font, and the gap between them is
 * configurable. Setters store the values and repaint, and paintComponent reads them.
 */
package com.dordenia.framework.session.widget.view;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * 登录画面上的用户名：第一行用户名，锁定时第二行以小字显示"已锁定"
 */
public class OLoginUserLabel extends JComponent {

	private static final long serialVersionUID = 1L;

	private String user = "";

	private boolean locked;

	private Font userFont;

	private Font infoFont;

	private int space;

	public OLoginUserLabel() {
		setOpaque(false);
	}

	public void setUser(String user) {
		// Null becomes the empty string so paintComponent can draw it without a check.
		this.user = user == null ? "" : user;
		repaint();
	}

	public String getUser() {
		return user;
	}

	/**
	 * locked is stored before setUser so the repaint that setUser requests covers both changes.
	 */
	public void setUserInfo(String lname, boolean locked) {
		this.locked = locked;
		setUser(lname);
	}

	public boolean isLocked() {
		return locked;
	}

	/**
	 * @param userFont 用户名的字体
	 * @param infoFont 锁定提示的字体
	 * @param space 两行之间的距离
	 */
	public void setFontEx(Font userFont, Font infoFont, int space) {
		this.userFont = userFont;
		this.infoFont = infoFont;
		this.space = space;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Painting uses a copy of the Graphics so the hint, color and font changes don't leak into
		// later painting; the copy is disposed at the end.
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setColor(getForeground());
		// A font left null by setFontEx falls back to the component's own font.
		g2d.setFont(userFont != null ? userFont : getFont());
		FontMetrics fm = g2d.getFontMetrics();
		g2d.drawString(user, 0, fm.getAscent());
		if (locked) {
			// The second line starts one full line height of the first font plus space below the
			// top. For example, a height of 20 and a space of 4 put it at 24, with its baseline at
			// 24 plus the second font's ascent.
			int y = fm.getHeight() + space;
			g2d.setFont(infoFont != null ? infoFont : getFont());
			fm = g2d.getFontMetrics();
			g2d.drawString("已锁定", 0, y + fm.getAscent());
		}
		g2d.dispose();
	}
}
