/*
 * Paints the model's template icons in a grid of getColCount columns, each with its show name
 * centered below it, on top of the normal panel painting.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.percept.setting.model.TPTemplatePanelModel;
import com.dordenia.app.explorer.percept.setting.model.TemplateIconItem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

public class TPTemplatePanelUI extends BasicPanelUI {
	private TPTemplatePanel panel;

	private TPTemplatePanelModel model;

	public static ComponentUI createUI(JComponent comp) {
		return new TPTemplatePanelUI(comp);
	}

	public TPTemplatePanelUI(JComponent comp) {
		panel = (TPTemplatePanel) comp;
	}

	public void update(Graphics g, JComponent c) {
		super.update(g, c);

		if (panel != null) {
			// The model is read from the panel again on each paint, so its current state is drawn.
			model = panel.getModel();
		}
		Graphics2D g2d = (Graphics2D) g;
		int offsetx = model.getSpace() * 2;
		int offsety = model.getSpace() * 4;
		int textH = UIAdapterUtil.getInstance().getStringH(model.getTextFont());
		List<TemplateIconItem> items = model.getItems();
		for (int i = 0; i < items.size(); i++) {
			TemplateIconItem item = items.get(i);
			Image icon = item.getIcon();
			String text = item.getShowName();
			int iconWidth = icon.getWidth(null);
			int iconHeight = icon.getHeight(null);
			// The width left after the icons and spacings is spread over colCount - 1 gaps: width
			// 400, three 64-wide icons and spacing 5 give (400 - 192 - 10) / 2 = 99.
			int iconSpace = (model.getRequestWidth() - model.getColCount()
					* iconWidth - model.getSpace() * (model.getColCount() - 1))
					/ (model.getColCount() - 1);
			g2d.drawImage(icon, offsetx, offsety, panel);
			offsety = offsety + iconHeight;
			offsety += model.getSpace();
			FontMetrics fontMetrics = g2d.getFontMetrics(model.getTextFont());
			offsety += fontMetrics.getAscent();
			// Centers the text under the icon; text wider than the icon gives a negative offset
			// and extends left of it.
			int x = (iconWidth - fontMetrics.stringWidth(text)) / 2;
			g2d.setFont(model.getTextFont());
			OriPainter.drawString(g2d, text, offsetx + x, offsety);
			// Next column; wraps to the next line after the last column
			offsetx += iconWidth;
			offsetx += iconSpace;
			// These undo the icon height, spacing and ascent added above, so offsety returns to
			// the row's top for the next column.
			offsety -= iconHeight;
			offsety -= model.getSpace();
			offsety -= g.getFontMetrics(model.getTextFont()).getAscent();
			if ((i + 1) % model.getColCount() == 0) {
				offsetx = model.getSpace() * 2;
				// A new row starts one icon height, one text height and three spacings lower.
				offsety += iconHeight;
				offsety += textH;
				offsety += model.getSpace() * 3;
			}
		}

	}

}
