/*
 * Carries one day's weather for display: an icon image, a message, and four index texts that are
 * shown only when showIndex is true. It is a plain holder with getters and setters and no checks
 * or defaults, so all fields start null or false.
 */
package com.dordenia.framework.widget.basic.data;

import java.awt.image.BufferedImage;

/**
 * 一天的天气：现象图标、显示的文字，及穿衣、洗车、紫外线、PM2.5指数(showIndex为真时显示)
 */
public class WeatherInfo {

	private BufferedImage phenomenaIcon;
	private String showMessage;
	private boolean showIndex;
	/**
	 * The indexes are stored as display strings and are never parsed here.
	 */
	private String cladIndex;
	private String carWashIndex;
	private String ultravioletIndex;
	private String pmIndex;

	public BufferedImage getPhenomenaIcon() {
		return phenomenaIcon;
	}

	public void setPhenomenaIcon(BufferedImage phenomenaIcon) {
		this.phenomenaIcon = phenomenaIcon;
	}

	public String getShowMessage() {
		return showMessage;
	}

	public void setShowMessage(String showMessage) {
		this.showMessage = showMessage;
	}

	public boolean isShowIndex() {
		return showIndex;
	}

	public void setShowIndex(boolean showIndex) {
		this.showIndex = showIndex;
	}

	public String getCladIndex() {
		return cladIndex;
	}

	public void setCladIndex(String cladIndex) {
		this.cladIndex = cladIndex;
	}

	public String getCarWashIndex() {
		return carWashIndex;
	}

	public void setCarWashIndex(String carWashIndex) {
		this.carWashIndex = carWashIndex;
	}

	public String getUltravioletIndex() {
		return ultravioletIndex;
	}

	public void setUltravioletIndex(String ultravioletIndex) {
		this.ultravioletIndex = ultravioletIndex;
	}

	public String getPmIndex() {
		return pmIndex;
	}

	public void setPmIndex(String pmIndex) {
		this.pmIndex = pmIndex;
	}
}
