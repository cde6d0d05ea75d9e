/*
 * Shows a single centered line of text over a translucent white background, for use as a waiting
 * notice. The default text is a please-wait message; setText and getText pass straight through to
 * the inner label.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 等待提示：半透明底上的一行文字
 */
public class OWaiting extends JPanel {

	private static final long serialVersionUID = 1L;

	private JLabel label;

	public OWaiting() {
		this("请稍候……");
	}

	public OWaiting(String text) {
		super(new BorderLayout());
		// The panel is non-opaque so Swing paints what lies behind it first; the alpha-200 white
		// fill in paintComponent then blends over that.
		setOpaque(false);
		setBackground(new Color(255, 255, 255, 200));
		label = new JLabel(text, SwingConstants.CENTER);
		label.setFont(UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT"));
		add(label, BorderLayout.CENTER);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// The fill is done by hand because a non-opaque panel's own background painting skips it.
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		super.paintComponent(g);
	}

	public void setText(String text) {
		label.setText(text);
	}

	public String getText() {
		return label.getText();
	}
}
