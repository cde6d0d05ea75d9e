/*
 * Paints one TemplateIconItem as a selectable block: a rounded fill and outline when selected,
 * then the icon centered horizontally two spacings from the top, then the show name centered below
 * it.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.percept.setting.model.TemplateIconItem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.element.AbstractBlock;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

/**
 * 模板列表中的一块：居中画模板图标，其下为模板的显示名；选中时底色加深
 */
public class OTemplateBlock extends AbstractBlock {

	private static final long serialVersionUID = 1L;

	private TemplateIconItem item;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public OTemplateBlock(TemplateIconItem item) {
		this.item = item;
		setOpaque(false);
		// The tooltip is only set when a show name exists; a null name leaves the tooltip unset.
		if (item.getShowName() != null) {
			setToolTipText(item.getShowName());
		}
	}

	public TemplateIconItem getItem() {
		return item;
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Draws on a copy of the Graphics, so the rendering hint, font and color changes do not
		// leak to other painting; the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		int space = adapter.getGlobalBaseSize("SPACING");
		if (isSelected()) {
			g2.setColor(adapter.getGlobalColor("SOFT_BLUE5"));
			g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 2 * space, 2 * space);
			g2.setColor(adapter.getGlobalColor("BRIGHT_BLUE"));
			g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 2 * space, 2 * space);
		}
		int y = 2 * space;
		Image icon = item.getIcon();
		if (icon != null) {
			g2.drawImage(icon, (getWidth() - icon.getWidth(null)) / 2, y, null);
			y += icon.getHeight(null);
		}
		String text = item.getShowName() == null ? "" : item.getShowName();
		g2.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		FontMetrics fm = g2.getFontMetrics();
		g2.setColor(isEnabled() ? Color.BLACK : Color.GRAY);
		// The baseline is two spacings, plus the icon height when there is an icon, plus one
		// spacing and the font ascent; with spacing 4, icon height 48 and ascent 12 that gives
		// 8+48+4+12=72.
		g2.drawString(text, (getWidth() - fm.stringWidth(text)) / 2, y + space + fm.getAscent());
		g2.dispose();
	}
}
