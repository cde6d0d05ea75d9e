/*
 * Holds one entry of a path picker's drop-down: its name, level, full path and rollover highlight.
 * toString returns the name, so a default list renderer shows it.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

/**
 * 路径选择器下拉面板中的一项：显示名、所在级、完整路径，以及是否处于鼠标移过的高亮
 */
public class OInnerObject {

	private String name;

	private int level;

	/**
	 * Not set by the constructor, so it stays null until setPath is called.
	 */
	private String path;

	private boolean rollover;

	public OInnerObject(String name, int level) {
		this.name = name;
		this.level = level;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public boolean isRollover() {
		return rollover;
	}

	public void setRollover(boolean rollover) {
		this.rollover = rollover;
	}

	@Override
	public String toString() {
		return name;
	}
}
