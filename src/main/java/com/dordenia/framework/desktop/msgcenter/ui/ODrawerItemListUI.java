/*
 * Paints an ODrawerItemList entirely from its model's precomputed rows, in model order. Each row
 * gets a highlight fill when hovered, a bottom separator, the first text line (bold when unread),
 * and the second line in grey. Only the hovered row gets a delete cross, drawn red when the
 * pointer is on it. update calls paint directly and skips the default background fill.
 */
package com.dordenia.framework.desktop.msgcenter.ui;

import com.dordenia.framework.desktop.msgcenter.ODrawerItemList;
import com.dordenia.framework.desktop.msgcenter.model.ODrawerItemListModel;
import com.dordenia.framework.desktop.msgcenter.model.OItem;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPanelUI;

/**
 * 消息条目列表的外观：每条两行（标题、内容），未读的标题加粗，移过的条目加底色，右端画删除叉
 */
public class ODrawerItemListUI extends BasicPanelUI {

	public static ComponentUI createUI(JComponent c) {
		return new ODrawerItemListUI();
	}

	@Override
	public void update(Graphics g, JComponent c) {
		paint(g, c);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		ODrawerItemList list = (ODrawerItemList) c;
		ODrawerItemListModel model = list.getModel();
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// Shifting by the scroll position keeps the row rectangles in content coordinates; with a
		// scroll of 40, the row at y 40 is drawn at the top.
		g2d.translate(0, -model.getScrollPos());
		Font body = adapter.getGlobalFont("BODY_FONT");
		Font bold = adapter.getGlobalFont("BODY_BOLD_FONT");
		// When the global fonts are missing, falls back to the component's font and derives the
		// bold font from it.
		if (body == null) {
			body = c.getFont();
		}
		if (bold == null) {
			bold = body.deriveFont(Font.BOLD);
		}
		int space = model.getSpace();
		for (Map.Entry<OItem, Rectangle> en : model.getItemPosList().entrySet()) {
			OItem item = en.getKey();
			Rectangle r = en.getValue();
			if (item == model.getHoverItem()) {
				g2d.setColor(new Color(220, 235, 250));
				g2d.fillRect(r.x, r.y, r.width, r.height);
			}
			g2d.setColor(new Color(225, 225, 225));
			g2d.drawLine(r.x, r.y + r.height - 1, r.x + r.width, r.y + r.height - 1);
			List<String> texts = item.getItemTexts();
			g2d.setColor(Color.DARK_GRAY);
			g2d.setFont(item.isIsRead() ? body : bold);
			FontMetrics fm = g2d.getFontMetrics();
			// The first baseline is one spacing unit below the row top plus the ascent. The second
			// line sits one font height lower, using the title font's metrics.
			int y = r.y + space + fm.getAscent();
			if (texts.size() > 0 && texts.get(0) != null) {
				g2d.drawString(texts.get(0), r.x + 2 * space, y);
			}
			g2d.setFont(body);
			g2d.setColor(Color.GRAY);
			y += fm.getHeight();
			if (texts.size() > 1 && texts.get(1) != null) {
				g2d.drawString(texts.get(1), r.x + 2 * space, y);
			}
			Rectangle del = model.getDeleteList().get(item);
			if (del != null && item == model.getHoverItem()) {
				g2d.setColor(model.isHoverOnDel() ? Color.RED : Color.GRAY);
				g2d.drawLine(del.x, del.y, del.x + del.width, del.y + del.height);
				g2d.drawLine(del.x + del.width, del.y, del.x, del.y + del.height);
			}
		}
		g2d.dispose();
	}
}
