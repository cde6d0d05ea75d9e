/*
 * Holds the ball's current facet, its icon flag, and the direction and end facets of the last
 * switch. Only setCutCategory and setIcon notify change listeners.
 */
package com.dordenia.app.explorer.widget.ball.model;

import com.dordenia.framework.widget.basic.model.OBaseModel;

/**
 * 感知球的数据：当前切面（感知类型的常量名）、是否缩成图标，以及切换动画的方向与两端的切面。
 * OUT为从球壳上点出新的切面，IN为从外面（导航）换入新的切面；两种情况动画之后显示的都是新切面。
 */
public class PerceptBallModel extends OBaseModel {

	public enum ElementState {
		IN, OUT
	}

	/**
	 * Starts on LIFE_CONTENT with direction IN.
	 */
	private String cutCategory = "LIFE_CONTENT";

	private boolean icon;

	private ElementState state = ElementState.IN;

	private String outCategory;

	private String inCategory;

	public String getCutCategory() {
		return cutCategory;
	}

	public void setCutCategory(String cutCategory) {
		// Notifies even when the value is unchanged; callers set state and the in and out facets
		// first, since those setters notify no one.
		this.cutCategory = cutCategory;
		fireStateChanged();
	}

	/**
	 * 球是否缩成图标（不在第一级页面时）：此时点球回到本维度的第一级，球壳不可点
	 */
	public boolean getIcon() {
		return icon;
	}

	public void setIcon(boolean icon) {
		// Notifies only on a real change.
		if (this.icon != icon) {
			this.icon = icon;
			fireStateChanged();
		}
	}

	public ElementState getState() {
		return state;
	}

	public void setState(ElementState state) {
		this.state = state;
	}

	public String getOutCategory() {
		return outCategory;
	}

	public void setOutCategory(String outCategory) {
		this.outCategory = outCategory;
	}

	public String getInCategory() {
		return inCategory;
	}

	public void setInCategory(String inCategory) {
		this.inCategory = inCategory;
	}
}
