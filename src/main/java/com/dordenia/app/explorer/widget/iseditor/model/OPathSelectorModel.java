/*
 * Holds the state that the path selector draws from: the current path and level, its size, the
 * display names, and per-level arrows, arrow areas, hot spots and nodes. The maps are returned
 * live, so the view fills and reads them directly. Font, colors, margins and arrow images are
 * looked up from the adapter on every call and not stored.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.widget.iseditor.view.comp.Arrow;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 路径选择器的数据：当前路径与有效级数，各级显示名、节点、箭头及其区域、热点区，以及箭头图标
 */
public class OPathSelectorModel {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private int level;
	private String path;
	/**
	 * Height starts at the component height, and width stays 0 until setWidth is called.
	 */
	private int height;
	private int width;
	private List<String> showPathes = new ArrayList<String>();
	private Map<Integer, Arrow> arrows = new HashMap<Integer, Arrow>();
	private Map<Arrow, Rectangle> arrowAreas = new HashMap<Arrow, Rectangle>();
	private Map<Integer, Rectangle> hotspots = new HashMap<Integer, Rectangle>();
	private Map<Integer, Object> mapNodes = new HashMap<Integer, Object>();

	public OPathSelectorModel() {
		height = adapter.getGlobalBaseSize("COMP_HEIGHT");
	}

	/**
	 * 建立第1到n级的箭头（默认图标）
	 */
	public void initArrows(int n) {
		// The map is cleared and then filled for keys 0 through n inclusive, so n = 3 gives four
		// arrows keyed 0, 1, 2 and 3. Each arrow is new and gets a freshly loaded default icon.
		arrows.clear();
		for (int i = 0; i <= n; i++) {
			arrows.put(i, new Arrow(getDefaultArrowIcon()));
		}
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public Font getFont() {
		return adapter.getGlobalFont("BODY_FONT");
	}

	public Color getBackgroundcolor() {
		return adapter.getGlobalColor("WHITE");
	}

	public Map<Integer, Arrow> getArrows() {
		return arrows;
	}

	public Map<Arrow, Rectangle> getArrowAreas() {
		return arrowAreas;
	}

	public Map<Integer, Rectangle> getHotspots() {
		return hotspots;
	}

	public Map<Integer, Object> getMapNodes() {
		return mapNodes;
	}

	public List<String> getShowPathes() {
		return showPathes;
	}

	public void setShowPathes(List<String> showPathes) {
		this.showPathes = showPathes;
	}

	/**
	 * The horizontal margin is two spacings and the arrow margin one, so SPACING 5 gives 10 and 5.
	 */
	public int getMargin_x() {
		return adapter.getGlobalBaseSize("SPACING") * 2;
	}

	public int getArrowMargin() {
		return adapter.getGlobalBaseSize("SPACING");
	}

	/**
	 * Three arrow images (normal, hover, pressed) and three history images come from the same
	 * resource folder.
	 */
	public Image getDefaultArrowIcon() {
		return adapter.getLocalImage("/isEditor/pathselector/arrow.png");
	}

	public Image getMouseInArrowIcon() {
		return adapter.getLocalImage("/isEditor/pathselector/arrow_hover.png");
	}

	public Image getMouseClickArrowIcon() {
		return adapter.getLocalImage("/isEditor/pathselector/arrow_press.png");
	}

	public Image getHistoryArrow() {
		return adapter.getLocalImage("/isEditor/pathselector/history.png");
	}

	public Image getClickHistoryArrow() {
		return adapter.getLocalImage("/isEditor/pathselector/history_press.png");
	}

	public Image getMouseOnHistoryArrow() {
		return adapter.getLocalImage("/isEditor/pathselector/history_hover.png");
	}
}
