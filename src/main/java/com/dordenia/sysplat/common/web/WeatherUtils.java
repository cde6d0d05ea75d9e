/*
 * Fetches weather for a province and city and returns only the first entry, provided the network
 * is reachable and that entry has the expected key.
 */
package com.dordenia.sysplat.common.web;

import com.dordenia.sysplat.common.web.core.ConnectionChecker;
import com.dordenia.sysplat.common.web.core.WeatherForcast;

import java.util.List;
import java.util.Map;

public class WeatherUtils {

	/**
	 * Returns the first weather entry, or null when offline or when it has no temperature.
	 */
	public static Map<String, String> getWeatherInfo(String province, String city, Integer type) {
		if(!ConnectionChecker.isInternetReachable())
			return null;
		
		WeatherForcast wf = new WeatherForcast("");
		// type is unboxed here, so a null type throws rather than returning null.
		List<Map<String, String>> result = wf.fetchWeather(province, city, type.intValue());
		if(result == null || result.isEmpty())
			return null;
		else{
			Map<String, String> retMap = result.get(0);
			if(retMap.containsKey("\u6c14\u6e29"))
				return retMap;
			else
				return null;
		}
	}

}
