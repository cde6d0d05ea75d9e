/*
 * Listener told through a CitySelectedEvent once a province and city are chosen.
 */
package com.dordenia.framework.widget.basic.event;

import java.util.EventListener;

/**
 * 城市选定的监听
 */
public interface CitySelectedListener extends EventListener {

	void citySelected(CitySelectedEvent e);
}
