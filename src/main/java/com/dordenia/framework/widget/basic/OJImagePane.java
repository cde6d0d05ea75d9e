/*
 * Panel that paints its image over the normal background, stretched to fill when mode equals
 * SCALED and at natural size from the top-left for any other mode, null included.
 */
package com.dordenia.framework.widget.basic;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * 图片背景面板："Scaled"时图片拉伸铺满面板，否则按原大小画在左上角
 */
public class OJImagePane extends JPanel {

	private static final long serialVersionUID = 1L;

	public static final String SCALED = "Scaled";

	private Image image;

	private String mode;

	public OJImagePane(Image image, String mode) {
		this.image = image;
		this.mode = mode;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image == null) {
			return;
		}
		if (SCALED.equals(mode)) {
			g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
		} else {
			g.drawImage(image, 0, 0, this);
		}
	}
}
