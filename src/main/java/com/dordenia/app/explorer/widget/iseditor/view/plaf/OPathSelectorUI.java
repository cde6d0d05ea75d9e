/*
 * Paints the path selector from its model: first the background and outline, then each level's
 * name at its hotspot and the arrow icon that follows it.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.widget.iseditor.model.OPathSelectorModel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.Arrow;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathSelector;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.PanelUI;

/**
 * 路径选择器的外观：背景、各级路径名（热点区）与其后的箭头
 */
public class OPathSelectorUI extends PanelUI {

	public static final String UI_CLASS_ID = "OPathSelectorUI";

	public static ComponentUI createUI(JComponent c) {
		return new OPathSelectorUI();
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		if (!(c instanceof OPathSelector)) {
			return;
		}
		OPathSelectorModel model = ((OPathSelector) c).getModel();
		if (model == null) {
			return;
		}
		g.setColor(model.getBackgroundcolor() == null ? Color.WHITE : model.getBackgroundcolor());
		g.fillRect(0, 0, c.getWidth(), c.getHeight());
		g.setColor(Color.LIGHT_GRAY);
		g.drawRect(0, 0, c.getWidth() - 1, c.getHeight() - 1);
		List<String> pathes = model.getShowPathes();
		if (pathes == null) {
			return;
		}
		if (model.getFont() != null) {
			g.setFont(model.getFont());
		}
		g.setColor(Color.DARK_GRAY);
		// Centres the text vertically: with a height of 24, ascent of 12 and descent of 4, the
		// baseline is 16.
		int baseline = (c.getHeight() + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2;
		for (int i = 0; i < pathes.size(); i++) {
			// Hotspots and arrows are looked up at i+1, while the shown names start at index 0, so
			// name i goes with entry i+1.
			Rectangle hot = model.getHotspots().get(i + 1);
			if (hot != null) {
				g.drawString(pathes.get(i), hot.x, baseline);
			}
			Arrow arrow = model.getArrows().get(i + 1);
			// An arrow's drawing area is looked up by the arrow object itself; a level with no
			// arrow, no area or no icon draws nothing after its name.
			Rectangle area = arrow == null ? null : model.getArrowAreas().get(arrow);
			if (area != null && arrow.getIcon() != null) {
				g.drawImage(arrow.getIcon(), area.x, area.y, null);
			}
		}
	}
}
