/*
 * Holds the weather widget's state (model, status message, current weather entry and list-style
 * alpha) and leaves drawing to OWeatherUI, installed by updateUI. Each setter triggers a repaint
 * so the UI picks up the new value.
 */
package com.dordenia.framework.widget.desktop;

import com.dordenia.framework.widget.basic.data.WeatherInfo;
import com.dordenia.framework.widget.desktop.model.OWeatherModel;
import com.dordenia.framework.widget.desktop.plaf.OWeatherUI;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

/**
 * 天气组件：由OWeatherUI按模型样式画出；画时记下可点的区域
 */
public class OWeather extends JPanel {

	private static final long serialVersionUID = 1L;

	private OWeatherModel model = new OWeatherModel();
	private String statusMessage;
	private WeatherInfo curWeatherInfo;
	private float composite = 1f;
	private Map<String, Rectangle> functionArea = new HashMap<String, Rectangle>();
	private Map<WeatherInfo, Rectangle> weatherInfoArea = new HashMap<WeatherInfo, Rectangle>();

	public OWeather() {
		setOpaque(false);
	}

	@Override
	public void updateUI() {
		// JPanel's constructor calls this before the fields above are initialized, so at that
		// moment the model and both area maps are still null.
		setUI(OWeatherUI.createUI(this));
	}

	public OWeatherModel getModel() {
		return model;
	}

	/**
	 * Replaces the model object as a whole; the area maps are kept as they are.
	 */
	public void setModel(OWeatherModel model) {
		this.model = model;
		repaint();
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
		repaint();
	}

	public WeatherInfo getCurWeatherInfo() {
		return curWeatherInfo;
	}

	public void setCurWeatherInfo(WeatherInfo curWeatherInfo) {
		this.curWeatherInfo = curWeatherInfo;
		repaint();
	}

	/**
	 * 列表样式的透明度(0到1)
	 */
	public float getComposite() {
		return composite;
	}

	/**
	 * 1 is fully opaque and is the default.
	 */
	public void setComposite(float composite) {
		this.composite = composite;
		repaint();
	}

	/**
	 * Both getters return the live maps, so code that writes entries and code that reads them
	 * share the same contents.
	 */
	public Map<String, Rectangle> getFunctionArea() {
		return functionArea;
	}

	public Map<WeatherInfo, Rectangle> getWeatherInfoArea() {
		return weatherInfoArea;
	}
}
