/*
 * Immutable event naming a selected province and city.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventObject;

/**
 * 选定城市的事件：省份与城市
 */
public class CitySelectedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String provience;

	private final String city;

	public CitySelectedEvent(String provience, String city) {
		// EventObject throws on a null source, so a null province becomes the empty string here
		// while getProvience still returns null.
		super(provience == null ? "" : provience);
		this.provience = provience;
		this.city = city;
	}

	public String getProvience() {
		return provience;
	}

	public String getCity() {
		return city;
	}
}
