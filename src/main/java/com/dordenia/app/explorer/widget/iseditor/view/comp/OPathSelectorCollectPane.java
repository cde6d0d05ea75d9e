/*
 * Lists an application's history paths, keeping only those in the current path's dimension, at or
 * above a minimum level, and accepted by the caller's filters, and paints them as fixed-height
 * rows. loadHistoryNodes fills the model's raw path list and display list in parallel. getObj maps
 * a mouse y to a row, updateObjects marks the hovered item, and paintComponent highlights it.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilter;
import com.dordenia.app.explorer.widget.iseditor.model.OPathSelectorCollectPaneModel;
import com.dordenia.app.explorer.widget.iseditor.util.OPathHistoryUtil;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * 路径选择器的历史面板：列出用过的路径（以“\”分隔显示），鼠标移过的一项高亮
 */
public class OPathSelectorCollectPane extends JPanel {

	private static final long serialVersionUID = 1L;

	private final OPathSelectorCollectPaneModel model = new OPathSelectorCollectPaneModel();

	/**
	 * Hovered item. Paint highlights it as well as any item whose own rollover flag is set.
	 */
	private OInnerObject rollover;

	public OPathSelectorCollectPane() {
		super(null);
		setOpaque(true);
		setBackground(Color.WHITE);
	}

	public OPathSelectorCollectPaneModel getModel() {
		return model;
	}

	/**
	 * 读出应用app的历史路径，只留下与当前路径同一维度、级数不低于level且通过全部过滤的
	 */
	public void loadHistoryNodes(String app, String path, int level, List<OPathSelectorFilter> filters) {
		// History is stored under the application name with "_pathSelector" appended.
		List<String> records = OPathHistoryUtil.readRecordsToFile(app + "_pathSelector");
		String root = path == null ? null : PercNodeHelper.getRootName(path);
		List<String> pathes = new ArrayList<String>();
		List<OInnerObject> objs = new ArrayList<OInnerObject>();
		for (String record : records) {
			if (record == null || record.isEmpty()) {
				continue;
			}
			// With a null path no dimension check is made, so records from every dimension are
			// kept.
			if (root != null && !root.equals(PercNodeHelper.getRootName(record))) {
				continue;
			}
			if (PercNodeHelper.getPathLevel(record) < level) {
				continue;
			}
			boolean pass = true;
			if (filters != null) {
				for (OPathSelectorFilter f : filters) {
					if (!f.filterData(record)) {
						pass = false;
						break;
					}
				}
			}
			if (pass) {
				pathes.add(record);
				// The display name swaps "-" for "\", so "A-B-C" shows as "A\B\C"; the raw record
				// stays in the path list at the same index.
				objs.add(new OInnerObject(record.replace("-", "\\"), 0));
			}
		}
		model.setHistoryPathes(pathes);
		model.setCollections(objs);
		// The old items were replaced, so any stored hover is dropped.
		rollover = null;
	}

	/**
	 * @return 鼠标所在的项；不在任何项上时为null
	 */
	public OInnerObject getObj(MouseEvent e) {
		int i = e.getY() / model.getItemHeight();
		// Integer division truncates toward zero, so y from -1 down to -(itemHeight-1) would give
		// row 0; the explicit y check rejects these values.
		if (e.getY() < 0 || i >= model.getCollections().size()) {
			return null;
		}
		return model.getCollections().get(i);
	}

	/**
	 * 只让obj高亮；obj为null时都不高亮
	 */
	public void updateObjects(OInnerObject obj) {
		rollover = obj;
		for (OInnerObject o : model.getCollections()) {
			o.setRollover(o == obj);
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Font font = UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT");
		if (font != null) {
			g.setFont(font);
		}
		FontMetrics fm = g.getFontMetrics();
		int h = model.getItemHeight();
		List<OInnerObject> list = model.getCollections();
		for (int i = 0; i < list.size(); i++) {
			OInnerObject o = list.get(i);
			if (o == rollover || o.isRollover()) {
				g.setColor(new Color(0xd8, 0xea, 0xf8));
				g.fillRect(0, i * h, getWidth(), h);
			}
			g.setColor(Color.BLACK);
			// The baseline centres text in its row: with h=24, font height 16 and ascent 12, row 1
			// draws at 24+4+12=40.
			g.drawString(o.getName() == null ? "" : o.getName(), 8, i * h + (h - fm.getHeight()) / 2 + fm.getAscent());
		}
	}
}
