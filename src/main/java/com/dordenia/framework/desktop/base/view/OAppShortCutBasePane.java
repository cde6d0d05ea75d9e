/*
 * Transparent Swing panel with no layout manager that displays an application shortcut. Its
 * children are placed at the absolute rectangles stored in the inherited component map, and the
 * panel adds up a total width and height from them. It keeps its own OAppShortCutBasePaneModel for
 * the app name, and holds a controller set through addShortCutListener.
 */
package com.dordenia.framework.desktop.base.view;

import com.dordenia.framework.base.view.DordeniaBasePanel;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.base.model.OAppShortCutBasePaneModel;

import java.awt.Rectangle;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

public class OAppShortCutBasePane extends DordeniaBasePanel {
	private static final long serialVersionUID = 4784597210340494475L;
	private OAppShortCutBasePaneModel model;

	/**
	 * Both sizes start at 0 and grow only inside addComponents, so read them after that call; a
	 * second call adds the same sizes again.
	 */
	private int comWidth = 0;

	private int comHeight = 0;

	private OAppShortCutBasePaneController shortCutListener;

	public OAppShortCutBasePane() {
		super.setOpaque(false);
		// A null layout lets addComponents position children through setBounds alone.
		super.setLayout(null);
		model = new OAppShortCutBasePaneModel();
	}

	public void addShortCutListener(OAppShortCutBasePaneController controller) {
		shortCutListener = controller;
	}

	public OAppShortCutBasePaneController getShortCutListener() {
		return shortCutListener;
	}

	public void setAppName(String appName) {
		model.setAppName(appName);
	}

	public int getComHeight() {
		return comHeight;
	}

	public int getComWidth() {
		return comWidth;
	}

	/**
	 * Every map value must be a Rectangle, or the cast throws. Sizes add each child's size plus
	 * its offset from the previous child's far edge. For example, (0,0,40,20), (50,0,40,20) then
	 * (100,0,40,20) give width 40, 90 then 140, and height 20 each time.
	 */
	@Override
	public void addComponents() {

		Map<JComponent, Object> map = this.getCompMap();
		int beforWidth = 0;
		int beforHeight = 0;
		Set<JComponent> set = map.keySet();
		// The running sums depend on the map's key iteration order, because each offset is
		// measured from the previous child's far edge.
		for (JComponent jc : set) {
			Rectangle rectangle = (Rectangle) map.get(jc);
			jc.setBounds(rectangle);
			comWidth = comWidth + rectangle.width + (rectangle.x - beforWidth);
			comHeight = comHeight + rectangle.height
					+ (rectangle.y - beforHeight);
			beforWidth = rectangle.x + rectangle.width;
			beforHeight = rectangle.y + rectangle.height;
			this.add(jc);
		}

	}

}
