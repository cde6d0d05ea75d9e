/*
 * Paints a banner-style background: in gradient mode it fills the whole panel with a base colour,
 * then draws shadowHeight horizontal lines at the top edge, each darker than the one below.
 * Otherwise it paints like its parent. The setters only store values, which the next paint reads.
 */
package com.dordenia.pips.tool.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public class DecorateColorPanel extends OriPanel {
	private boolean isGradient = false; // 是否使用渐变色绘制，默认是false
	private Color backgroundColor = new Color(83, 105, 148);// 底色，默认是蓝色
	private int colorAdjust = 50;// 颜色微调，以形成渐变颜色效果，默认是50
	private int shadowHeight = 6;// 阴影高度，默认是6
	private int paintHeight = 40;// 绘制的区域高度，默认是40
	
	public void setGradient(boolean gradient) {
		this.isGradient = gradient;
	}
	
	public void setBackgroundColor(Color color) {
		this.backgroundColor = color;
	}
	
	public void setColorAdjust(int adjust) {
		this.colorAdjust = adjust;
	}
	
	public void setPaintHeight(int height) {
		this.paintHeight = height;
	}
	
	public void setShadowHeight(int height) {
		this.shadowHeight = height;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Dimension dim = null;
		Color c = null;
		if (isGradient) {
			// 绘制底色
			g.setColor(backgroundColor);
			dim = getSize();
			g.fillRect(0, 0, dim.width, dim.height);
			// 微调颜色，形成渐变效果
			for (int i = 1; i <= shadowHeight; i++) {
				// Each step subtracts colorAdjust/shadowHeight*i from every channel, clamped at 0.
				// With 50 and 6 on (83,105,148), i=1 gives (75,97,140) and i=6 gives (33,55,98). A
				// negative colorAdjust could push a channel past 255, which the Color constructor
				// rejects.
				c = new Color(Math.max(0, backgroundColor.getRed()
						- (int) ((double) colorAdjust / shadowHeight * i)),
						Math.max(0, backgroundColor.getGreen()
								- (int) ((double) colorAdjust / shadowHeight
										* i)), Math.max(0, backgroundColor.getBlue()
								- (int) ((double) colorAdjust / shadowHeight
										* i)));
				g.setColor(c);
				// The y position is shadowHeight - i, so i=1 lands on row 5 and i=6 on row 0,
				// putting the darkest line at the very top. A shadowHeight of 0 draws no lines.
				g.drawLine(0, shadowHeight - i, dim.width, shadowHeight - i);
			}
		} else {
			super.paintComponent(g);
		}
	}
}
