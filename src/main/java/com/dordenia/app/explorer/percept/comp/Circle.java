/*
 * Lays out and paints a list of PerceptElements on an arc, and answers mouse hit tests for them.
 * setNodes and setArc both end in layoutElements, which places at most MAX_VISIBLE elements
 * starting at offset and parks the rest off-screen. paintComponent, fakeChooseEle and the
 * procMouse methods all use that same visible window. Hover and pressed flags live on the
 * elements. The procMouse methods return whether any flag changed, and transEvent forwards events
 * that hit no element.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.percept.apputil.ElementComparator;
import com.dordenia.app.explorer.percept.element.DordeniaPercNode;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.percept.model.PerceptType;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * 导航圆：把一组感知节点排在一段圆弧上。圆心在组件坐标(centerX, centerY)，
 * 圆弧从startAngle到endAngle（度，0为正右，顺时针为正）。节点多于一屏时用滚轮翻动。
 * 鼠标事件由导航控制器交给procMouseXxx处理；没有落在节点上的交给transEvent。
 */
public abstract class Circle extends JComponent {

	private static final long serialVersionUID = 1L;

	/** 一屏最多显示的节点数 */
	public static final int MAX_VISIBLE = 16;

	protected ExplorerModel model;

	/**
	 * Kept in ElementComparator order; offset indexes into this list.
	 */
	protected List<PerceptElement> elements = new ArrayList<PerceptElement>();

	protected double centerX;

	protected double centerY;

	protected double radius;

	protected double startAngle;

	protected double endAngle;

	/** 滚动后第一个显示的节点 */
	protected int offset;

	/** 动画中的不透明度 */
	private float alpha = 1f;

	/**
	 * Supplies the SMALL_FONT used for element names.
	 */
	protected UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public Circle(ExplorerModel model) {
		this.model = model;
		setOpaque(false);
	}

	/**
	 * 按节点列表重排圆上的节点，按名称排序
	 */
	public void setNodes(List<DordeniaPercNode> nodes, String selectedPath) {
		List<PerceptElement> list = new ArrayList<PerceptElement>();
		if (nodes != null) {
			for (DordeniaPercNode node : nodes) {
				PerceptElement ele = new PerceptElement(node);
				// An element is selected when its node path equals selectedPath; a null
				// selectedPath selects none.
				ele.setSelected(node.getPath() != null && node.getPath().equals(selectedPath));
				list.add(ele);
			}
		}
		// The sort is applied after wrapping, and offset returns to 0 because the old scroll
		// position refers to the old list.
		Collections.sort(list, new ElementComparator());
		elements = list;
		offset = 0;
		layoutElements();
		repaint();
	}

	public List<PerceptElement> getElements() {
		return elements;
	}

	/**
	 * 设定圆弧
	 */
	public void setArc(double centerX, double centerY, double radius, double startAngle, double endAngle) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.radius = radius;
		this.startAngle = startAngle;
		this.endAngle = endAngle;
		layoutElements();
	}

	/**
	 * 把offset起的MAX_VISIBLE个节点均匀排在圆弧上，其余的不显示
	 */
	protected void layoutElements() {
		// Element radius is the smallest of 16% of the radius, 40, and half the spacing between
		// neighbours minus 2, with a floor of 12. For example, radius 216 on a 150° arc with 10
		// elements: arc length ≈ 565.5, 565.5/9/2 − 2 ≈ 29.4, so eleR ≈ 29.4.
		int count = Math.min(MAX_VISIBLE, elements.size() - offset);
		// 节点按弧上的间距取半径，相邻的不重叠
		double arc = Math.toRadians(Math.abs(endAngle - startAngle)) * radius;
		double eleR = Math.min(radius * 0.16, 40);
		if (count > 1) {
			eleR = Math.min(eleR, arc / (count - 1) / 2 - 2);
		}
		eleR = Math.max(12, eleR);
		// Every element is first parked at (-1000, -1000) with radius 0, so scrolled-out elements
		// are neither drawn on-screen nor hit by contains().
		for (int i = 0; i < elements.size(); i++) {
			elements.get(i).setLocation(-1000, -1000, 0);
		}
		for (int i = 0; i < count; i++) {
			double angle;
			// A lone element sits at the middle of the arc. Otherwise the elements are spread
			// evenly from start to end, and angle is in double arithmetic: on -75..75 with 10
			// elements the steps are 150/9 ≈ 16.7°.
			if (count == 1) {
				angle = (startAngle + endAngle) / 2;
			} else {
				angle = startAngle + (endAngle - startAngle) * i / (count - 1);
			}
			double rad = Math.toRadians(angle);
			elements.get(offset + i).setLocation(centerX + radius * Math.cos(rad), centerY + radius * Math.sin(rad), eleR);
		}
	}

	public void setAlpha(float alpha) {
		// Alpha is clamped to 0..1 because AlphaComposite rejects values outside that range.
		this.alpha = Math.max(0f, Math.min(1f, alpha));
		repaint();
	}

	/**
	 * 当前维度的主色
	 */
	protected Color dimensionColor() {
		// Same three-way choice by background name as the pane's gradient, with the green tone as
		// fallback.
		String bg = model.getUimodel().getBackground();
		if (PerceptType.INFORMATION_CATEGORY.getName().equals(bg)) {
			return new Color(15, 148, 215);
		} else if (PerceptType.SEMANTIC_CONCEPT.getName().equals(bg)) {
			return new Color(213, 145, 88);
		}
		return new Color(15, 174, 132);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Work is done on a copy of the Graphics, so the alpha composite and antialiasing don't
		// leak to other painting; the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		paintBackground(g2);
		Color color = dimensionColor();
		int count = Math.min(MAX_VISIBLE, elements.size() - offset);
		for (int i = 0; i < count; i++) {
			elements.get(offset + i).paint(g2, color, adapter.getGlobalFont("SMALL_FONT"));
		}
		g2.dispose();
	}

	/**
	 * 圆弧本身
	 */
	protected void paintBackground(Graphics2D g2) {
		g2.setColor(new Color(255, 255, 255, 90));
		// Element angles grow clockwise on screen, while drawArc angles grow counter-clockwise.
		// Starting at -endAngle with extent endAngle-startAngle covers the same sector: -75..75
		// draws from -75 through 150 degrees.
		g2.drawArc((int) (centerX - radius), (int) (centerY - radius), (int) (radius * 2), (int) (radius * 2),
				(int) -endAngle, (int) (endAngle - startAngle));
	}

	/**
	 * 鼠标所在的（可见）节点，没有时为null
	 */
	public PerceptElement fakeChooseEle(MouseEvent e) {
		// Only the visible window is searched, and the first element containing the point wins if
		// circles overlap.
		int count = Math.min(MAX_VISIBLE, elements.size() - offset);
		for (int i = 0; i < count; i++) {
			PerceptElement ele = elements.get(offset + i);
			if (ele.contains(e.getX(), e.getY())) {
				return ele;
			}
		}
		return null;
	}

	/**
	 * @return 点在节点上
	 */
	public boolean procMouseClicked(MouseEvent e) {
		return fakeChooseEle(e) != null;
	}

	/**
	 * 按下的节点显示为按下
	 * 
	 * @return 状态有变化
	 */
	public boolean procMousePressed(MouseEvent e) {
		// Exactly the hit element ends pressed and all others are cleared, including after a press
		// on empty space.
		PerceptElement hit = fakeChooseEle(e);
		boolean changed = false;
		for (PerceptElement ele : elements) {
			boolean p = ele == hit;
			if (ele.isPressed() != p) {
				ele.setPressed(p);
				changed = true;
			}
		}
		return changed;
	}

	public boolean procMouseDragged(MouseEvent e) {
		return procMouseMoved(e);
	}

	/**
	 * 鼠标下的节点显示为移过
	 * 
	 * @return 状态有变化
	 */
	public boolean procMouseMoved(MouseEvent e) {
		PerceptElement hit = fakeChooseEle(e);
		boolean changed = false;
		for (PerceptElement ele : elements) {
			boolean h = ele == hit;
			if (ele.isHover() != h) {
				ele.setHover(h);
				changed = true;
			}
			// Moving off an element also cancels its pressed state, so releasing elsewhere leaves
			// nothing pressed.
			if (!h && ele.isPressed()) {
				ele.setPressed(false);
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * 节点多于一屏时按滚轮方向翻动
	 * 
	 * @return 翻动了
	 */
	public boolean procMouseWheelMoved(MouseWheelEvent e) {
		// Each wheel event moves one element, whatever the rotation amount, clamped to
		// 0..size-MAX_VISIBLE. With 20 elements the offset stays within 0..4.
		int max = Math.max(0, elements.size() - MAX_VISIBLE);
		int newOffset = Math.max(0, Math.min(max, offset + (e.getWheelRotation() > 0 ? 1 : -1)));
		if (newOffset != offset) {
			offset = newOffset;
			layoutElements();
			return true;
		}
		return false;
	}

	/**
	 * 没有落在节点上的事件交给下层可见的导航圆（两个半圆都铺满导航区），没有时交给父组件
	 */
	public void transEvent(MouseEvent e) {
		Component parent = getParent();
		if (parent != null) {
			Component[] comps = getParent().getComponents();
			// Swing paints lower indices on top, so the components after this one are the layers
			// beneath it. The event goes to the first visible Circle among them, with coordinates
			// converted, and otherwise to the parent.
			for (int i = java.util.Arrays.asList(comps).indexOf(this) + 1; i < comps.length; i++) {
				if (comps[i] instanceof Circle && comps[i].isVisible()) {
					comps[i].dispatchEvent(SwingUtilities.convertMouseEvent(this, e, comps[i]));
					return;
				}
			}
			parent.dispatchEvent(SwingUtilities.convertMouseEvent(this, e, parent));
		}
	}
}
