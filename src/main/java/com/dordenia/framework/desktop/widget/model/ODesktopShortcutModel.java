/*
 * Observable state for one `ODesktopShortcut`. Setters that change the picture call
 * `fireStateChanged`, and the view listens to that to repaint and refresh its tooltip.
 */
package com.dordenia.framework.desktop.widget.model;

import com.dordenia.framework.base.model.DordeniaBasePanelModel;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;

/**
 * 桌面快捷方式的数据：元素、是否显示提示、透明留白，以及移过、按下的状态
 */
public class ODesktopShortcutModel extends DordeniaBasePanelModel {

	private ShortcutEle element;
	private boolean haveTip;
	private float alphSpace;
	private boolean hover;
	private boolean press;

	public ShortcutEle getElement() {
		return element;
	}

	public void setElement(ShortcutEle element) {
		this.element = element;
		fireStateChanged();
	}

	public boolean isHaveTip() {
		return haveTip;
	}

	/**
	 * Fires no change event, so the view applies the new tooltip setting only on the next element,
	 * hover or press change.
	 */
	public void setHaveTip(boolean haveTip) {
		this.haveTip = haveTip;
	}

	public float getAlphSpace() {
		return alphSpace;
	}

	/**
	 * Like `setHaveTip`, it changes the field without notifying listeners.
	 */
	public void setAlphSpace(float alphSpace) {
		this.alphSpace = alphSpace;
	}

	public boolean isHover() {
		return hover;
	}

	public void setHover(boolean hover) {
		this.hover = hover;
		fireStateChanged();
	}

	public boolean isPress() {
		return press;
	}

	public void setPress(boolean press) {
		this.press = press;
		fireStateChanged();
	}
}
