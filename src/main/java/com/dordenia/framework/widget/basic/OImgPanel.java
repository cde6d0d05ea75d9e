/*
 * Opaque panel with no layout manager that fills its background colour, then stretches the image
 * over the whole panel, ignoring its aspect ratio.
 */
package com.dordenia.framework.widget.basic;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * 图片面板：先填背景色，再把图片铺满面板
 */
public class OImgPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private BufferedImage image;

	public OImgPanel(BufferedImage image, Color background) {
		this.image = image;
		setBackground(background);
		setOpaque(true);
		setLayout(null);
	}

	public BufferedImage getImage() {
		return image;
	}

	public void setImage(BufferedImage image) {
		this.image = image;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Filled first so transparent parts of the image show the background.
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		if (image != null) {
			g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
		}
	}
}
