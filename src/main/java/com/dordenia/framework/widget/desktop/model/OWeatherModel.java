/*
 * Mutable settings and data for the weather widget, defaulting to type 1, an empty city name, a
 * black background, white text and no fonts. The weather list is shared by reference in both
 * directions.
 */
package com.dordenia.framework.widget.desktop.model;

import com.dordenia.framework.widget.basic.data.WeatherInfo;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

/**
 * 天气组件的数据：样式(1单行 2列表 3仅图标)、城市、字体、颜色与各天的天气
 */
public class OWeatherModel {

	/**
	 * Style code as listed in the class comment; the setter stores any int without a range check.
	 */
	private int type = 1;
	private String city = "";
	private Font cityFont;
	private Font contentFont;
	private Color backColor = Color.BLACK;
	private Color foreColor = Color.WHITE;
	/**
	 * Starts empty rather than null; the getter returns this list itself and the setter stores the
	 * given list without copying, so outside changes show directly.
	 */
	private List<WeatherInfo> weatherCache = new ArrayList<WeatherInfo>();

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public Font getCityFont() {
		return cityFont;
	}

	public void setCityFont(Font cityFont) {
		this.cityFont = cityFont;
	}

	public Font getContentFont() {
		return contentFont;
	}

	public void setContentFont(Font contentFont) {
		this.contentFont = contentFont;
	}

	public Color getBackColor() {
		return backColor;
	}

	public void setBackColor(Color backColor) {
		this.backColor = backColor;
	}

	public Color getForeColor() {
		return foreColor;
	}

	public void setForeColor(Color foreColor) {
		this.foreColor = foreColor;
	}

	public List<WeatherInfo> getWeatherCache() {
		return weatherCache;
	}

	public void setWeatherCache(List<WeatherInfo> weatherCache) {
		this.weatherCache = weatherCache;
	}
}
