/*
 * Transparent cover that paints its whole area in a translucent mask colour and swallows mouse
 * events so nothing beneath can be clicked.
 */
package com.dordenia.framework.widget.basic;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;

/**
 * 对话框下方的半透明遮罩，挡住其下组件的鼠标操作
 */
public class ODialogGlassPane extends JComponent {

	private static final long serialVersionUID = 1L;

	private Color maskColor = new Color(0, 0, 0, 80);

	public ODialogGlassPane() {
		setOpaque(false);
		// Empty listeners suffice: having any mouse listener makes events stop here instead of
		// reaching components below.
		addMouseListener(new MouseAdapter() {
		});
		addMouseMotionListener(new MouseAdapter() {
		});
	}

	public void setMaskColor(Color maskColor) {
		this.maskColor = maskColor;
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(maskColor);
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
