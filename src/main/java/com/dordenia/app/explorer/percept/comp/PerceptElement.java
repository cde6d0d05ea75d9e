/*
 * Holds one node's position, size and hover, pressed and selected flags. Circle places it with
 * setLocation, hit-tests it with contains and draws it with paint. Its centre and radius are in
 * the owning Circle's coordinates.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.percept.element.DordeniaPercNode;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

/**
 * 导航圆上的一个节点：以圆心和半径定位，画成带名称和信息片数的小圆
 */
public class PerceptElement {

	private DordeniaPercNode node;

	private double cx;

	private double cy;

	private double radius;

	private boolean selected;

	private boolean hover;

	private boolean pressed;

	public PerceptElement(DordeniaPercNode node) {
		this.node = node;
	}

	public DordeniaPercNode getNode() {
		return node;
	}

	public void setLocation(double cx, double cy, double radius) {
		this.cx = cx;
		this.cy = cy;
		this.radius = radius;
	}

	public boolean contains(double x, double y) {
		double dx = x - cx;
		double dy = y - cy;
		// A point on the boundary counts as inside.
		return dx * dx + dy * dy <= radius * radius;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isHover() {
		return hover;
	}

	public void setHover(boolean hover) {
		this.hover = hover;
	}

	public boolean isPressed() {
		return pressed;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	/**
	 * @param color 所在维度的主色
	 * @param font 名称的字体
	 */
	public void paint(Graphics2D g2, Color color, Font font) {
		Ellipse2D shape = new Ellipse2D.Double(cx - radius, cy - radius, radius * 2, radius * 2);
		Color fill = color;
		// Pressed takes precedence and darkens the fill, while hover or selected brightens it;
		// only selected also turns the outline yellow.
		if (pressed) {
			fill = color.darker();
		} else if (hover || selected) {
			fill = color.brighter();
		}
		g2.setColor(fill);
		g2.fill(shape);
		g2.setColor(selected ? Color.YELLOW : Color.WHITE);
		g2.draw(shape);

		g2.setFont(font);
		FontMetrics fm = g2.getFontMetrics();
		String name = node.getName() == null ? "" : node.getName();
		g2.setColor(Color.WHITE);
		// 名称放不进圆时写在圆的右侧
		if (fm.stringWidth(name) > radius * 2 - 4) {
			g2.drawString(name, (float) (cx + radius + 4), (float) (cy + fm.getAscent() / 2.0 - 2));
		} else {
			g2.drawString(name, (float) (cx - fm.stringWidth(name) / 2.0), (float) (cy + fm.getAscent() / 2.0 - 2));
		}
		// A positive count is drawn one text line below the name; zero or less is not drawn.
		if (node.getIscount() > 0) {
			String count = String.valueOf(node.getIscount());
			g2.drawString(count, (float) (cx - fm.stringWidth(count) / 2.0),
					(float) (cy + fm.getAscent() / 2.0 + fm.getHeight() - 2));
		}
	}
}
