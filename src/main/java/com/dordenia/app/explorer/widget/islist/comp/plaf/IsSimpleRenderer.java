/*
 * Shared base for the snippet cell renderers. Each cell is repainted from scratch with a
 * background for its selection state and row parity. An `IsView` value then gets its format icon,
 * its title as tooltip, and either plain title text or an HTML title-plus-update-time label.
 * Subclasses only choose the long-text and small-icon flags and the text placement.
 */
package com.dordenia.app.explorer.widget.islist.comp.plaf;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 信息片段格子的共同部分：按格式取图标，选中/移过的底色，隔行的淡色；
 * 长式（long）在标题下另起一行显示更新时间
 */
public abstract class IsSimpleRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private Color selectBackground = new Color(200, 225, 245);

	private Color hoverBackground = new Color(200, 225, 245);

	/**
	 * Both tint strengths start at 0, so rows are untinted until a caller sets a positive value.
	 */
	private float doubleRowAlph = 0f;

	private float singleRowAlph = 0f;

	private final boolean longText;

	private final boolean smallIcon;

	protected IsSimpleRenderer(boolean longText, boolean smallIcon) {
		this.longText = longText;
		this.smallIcon = smallIcon;
		setFont(UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT"));
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// Passing "" and false keeps the superclass from applying its own selection and focus
		// colours, because this method sets the background itself. Icon and tooltip are reset
		// because one renderer instance paints every cell.
		super.getTableCellRendererComponent(table, "", false, false, row, column);
		setIcon(null);
		setToolTipText(null);
		// Selection colour is used only for non-null values, so empty cells in a selected region
		// keep the row stripe.
		if (isSelected && value != null) {
			setBackground(selectBackground);
		} else {
			// Row 0 counts as even and uses `doubleRowAlph`. A table without a background colour
			// is treated as white.
			float alph = row % 2 == 0 ? doubleRowAlph : singleRowAlph;
			Color base = table.getBackground() == null ? Color.WHITE : table.getBackground();
			setBackground(blend(base, new Color(0x3c, 0x8d, 0xde), alph));
		}
		if (value instanceof IsView) {
			IsView view = (IsView) value;
			Image img = icon(view.get("dformat"), smallIcon);
			if (img != null) {
				setIcon(new ImageIcon(img));
			}
			String title = view.get("localtitle") == null ? "" : view.get("localtitle").toString();
			setToolTipText(title);
			// Long form escapes & and < so a title cannot break the HTML. For example, "A<B"
			// becomes "A&lt;B". The update time goes on a second, gray line.
			setText(longText ? "<html>" + escape(title) + "<br><font color=gray>" + escape(text(view.get("updatedtime")))
					+ "</font></html>" : title);
		} else {
			// Values that are not snippets, such as other table columns, show their `toString`
			// text.
			setText(value == null ? "" : value.toString());
		}
		return this;
	}

	/**
	 * 格式对应的图标（/explorer/content/snapshot/下）
	 */
	public static Image icon(Object dformat, boolean small) {
		// A missing format uses the default format. An unknown format falls back to the default
		// format's icon, and null is returned only if neither has an entry. For an icon name
		// "doc", small gives "/explorer/content/snapshot/doc_small.png".
		String format = dformat == null ? FileTypeUtil.DEFAULT_DFORMAT : dformat.toString();
		String icon = FileTypeUtil.getInstance().getFileIconMap().get(format);
		if (icon == null) {
			icon = FileTypeUtil.getInstance().getFileIconMap().get(FileTypeUtil.DEFAULT_DFORMAT);
		}
		if (icon == null) {
			return null;
		}
		return UIAdapterUtil.getInstance().getLocalImage("/explorer/content/snapshot/" + icon + (small ? "_small" : "") + ".png");
	}

	private static String text(Object o) {
		return o == null ? "" : o instanceof Date ? OriDate.formatDate((Date) o, "yyyy-MM-dd HH:mm:ss") : o.toString();
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;");
	}

	private static Color blend(Color a, Color b, float alph) {
		// This is a linear mix of a towards b, with the factor clamped to at most 1. Mixing white
		// with (60,141,222) at 0.5 gives (157,198,238), since each channel is truncated to an int.
		if (alph <= 0f) {
			return a;
		}
		float f = Math.min(1f, alph);
		return new Color((int) (a.getRed() * (1 - f) + b.getRed() * f), (int) (a.getGreen() * (1 - f) + b.getGreen() * f),
				(int) (a.getBlue() * (1 - f) + b.getBlue() * f));
	}

	public Color getSelectBackground() {
		return selectBackground;
	}

	public void setSelectBackground(Color selectBackground) {
		// Null is ignored, so the field always holds a usable colour.
		if (selectBackground != null) {
			this.selectBackground = selectBackground;
		}
	}

	public Color getHoverBackground() {
		return hoverBackground;
	}

	public void setHoverBackground(Color hoverBackground) {
		if (hoverBackground != null) {
			this.hoverBackground = hoverBackground;
		}
	}

	/**
	 * 偶数行（自0起）加的淡蓝程度，0为不加
	 */
	public void setDoubleRowAlph(float doubleRowAlph) {
		this.doubleRowAlph = doubleRowAlph;
	}

	/**
	 * 奇数行加的淡蓝程度，0为不加
	 */
	public void setSingleRowAlph(float singleRowAlph) {
		this.singleRowAlph = singleRowAlph;
	}
}
