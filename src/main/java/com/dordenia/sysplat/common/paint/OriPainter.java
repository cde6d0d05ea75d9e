package com.dordenia.sysplat.common.paint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;

/**
 * 常用的Java2D绘制方法：文字、区域填充、渐变、边框和按比例缩放的图片。
 */
public class OriPainter {

	/**
	 * 以当前颜色和字体抗锯齿地画文字，y为基线。
	 */
	public static void drawString(Graphics2D g, String text, int x, int y) {
		if (text == null) {
			return;
		}
		Object old = g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.drawString(text, x, y);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, old);
	}

	/**
	 * 在区域内画文字：从区域左边开始，垂直居中。
	 */
	public static void drawString(Graphics g, Font font, Area area, String text, Color color) {
		if (text == null) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g.create();
		try {
			g2d.setFont(font);
			g2d.setColor(color);
			FontMetrics fm = g2d.getFontMetrics(font);
			Rectangle r = area.getBounds();
			int y = r.y + (r.height - fm.getHeight()) / 2 + fm.getAscent();
			drawString(g2d, text, r.x, y);
		} finally {
			g2d.dispose();
		}
	}

	/**
	 * 用单一颜色填充区域。
	 */
	public static void fillAreaWithSingleColor(Graphics g, Area area, Color color) {
		Graphics2D g2d = (Graphics2D) g.create();
		try {
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setColor(color);
			g2d.fill(area);
		} finally {
			g2d.dispose();
		}
	}

	/**
	 * 用从begin到end的渐变色填充区域，vertical为true时自上而下，否则自左而右。
	 */
	public static void gradientFillArea(Graphics g, Area area, Color begin, Color end, boolean vertical) {
		Rectangle r = area.getBounds();
		GradientPaint paint;
		if (vertical) {
			paint = new GradientPaint(r.x, r.y, begin, r.x, r.y + r.height, end);
		} else {
			paint = new GradientPaint(r.x, r.y, begin, r.x + r.width, r.y, end);
		}
		Graphics2D g2d = (Graphics2D) g.create();
		try {
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setPaint(paint);
			g2d.fill(area);
		} finally {
			g2d.dispose();
		}
	}

	/**
	 * 把图片按比例缩放到能放进区域的最大尺寸，居中画出。
	 */
	public static void drawFitImageEx(Graphics g, BufferedImage image, Area area) {
		if (image == null) {
			return;
		}
		Rectangle r = area.getBounds();
		if (r.width <= 0 || r.height <= 0) {
			return;
		}
		double scale = Math.min((double) r.width / image.getWidth(), (double) r.height / image.getHeight());
		int w = (int) Math.round(image.getWidth() * scale);
		int h = (int) Math.round(image.getHeight() * scale);
		Graphics2D g2d = (Graphics2D) g.create();
		try {
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2d.drawImage(image, r.x + (r.width - w) / 2, r.y + (r.height - h) / 2, w, h, null);
		} finally {
			g2d.dispose();
		}
	}

	/**
	 * 用单一颜色和给定线宽画区域的边框。
	 */
	public static void drawAreaBorderWithSingleColor(Graphics g, Area area, Color color, int width) {
		Graphics2D g2d = (Graphics2D) g.create();
		try {
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setColor(color);
			g2d.setStroke(new BasicStroke(width));
			g2d.draw(area);
		} finally {
			g2d.dispose();
		}
	}
}
