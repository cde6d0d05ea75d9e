/*
 * Button in the global body font whose preferred and current size are recomputed from its text
 * whenever the text changes, so its width follows the label but never drops below a configured
 * minimum.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.JButton;

/**
 * 普通按钮：宽度随文字，至少为按钮最小宽度
 */
public class OButton extends JButton {

	private static final long serialVersionUID = 1L;

	public OButton() {
		this("");
	}

	public OButton(String text) {
		super(text);
		setFont(UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT"));
		setFocusPainted(false);
		fitSize();
	}

	@Override
	public void setText(String text) {
		super.setText(text);
		fitSize();
	}

	private void fitSize() {
		// Skips sizing while no font is set, since the text width cannot be measured.
		if (getFont() == null) {
			return;
		}
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		int min = adapter.getGlobalBaseSize("BUTTON_OTHER_MIN_WIDTH");
		int h = adapter.getGlobalBaseSize("COMP_HEIGHT");
		FontMetrics fm = getFontMetrics(getFont());
		String t = getText() == null ? "" : getText();
		// Text width plus 24 px padding, at least the minimum (60 when unset): with a minimum of
		// 80, a 50 px label gives 80 and a 90 px label gives 114; height falls back to 26.
		int w = Math.max(min > 0 ? min : 60, fm.stringWidth(t) + 24);
		Dimension d = new Dimension(w, h > 0 ? h : 26);
		setPreferredSize(d);
		setSize(d);
	}
}
