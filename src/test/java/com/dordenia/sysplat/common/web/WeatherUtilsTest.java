/*
 * Runs WeatherUtils against a local HTTP server whose URLs are set through SysConfig.
 * getWeatherInfo gives the first weather entry of the XML reply as a map from element name to
 * text, or null when the connection check fails or that entry lacks a temperature.
 */
package com.dordenia.sysplat.common.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dordenia.platform.util.SysConfig;
import com.dordenia.sysplat.common.web.core.ConnectionChecker;
import com.dordenia.sysplat.common.web.core.WeatherForcast;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WeatherUtilsTest {

	private HttpServer server;
	private String base;

	/** 本机的天气服务：/weather回答所问城市的天气，/notemp的第一条没有气温，/check供联网检查 */
	@BeforeEach
	void startServer() throws Exception {
		// Port 0 picks a free port for each test, and the base URL uses the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/check", ex -> {
			// Status 204 with length -1 sends no body, which is all the connection check needs.
			ex.sendResponseHeaders(204, -1);
			ex.close();
		});
		// The reply echoes the city parameter as the city and the type parameter as the
		// temperature, so a test sees what was asked for.
		server.createContext("/weather", ex -> reply(ex, "<weathers><weather><城市>"
				+ param(ex.getRequestURI().getRawQuery(), "city") + "</城市><气温>"
				+ param(ex.getRequestURI().getRawQuery(), "type") + "℃</气温></weather></weathers>"));
		server.createContext("/notemp", ex -> reply(ex,
				"<weathers><weather><城市>北京</城市></weather><weather><气温>20℃</气温></weather></weathers>"));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	@Test
	void getWeatherInfoFetchesFromTheSetServer() {
		// SysConfig settings outlive a test, so each test sets both URLs before calling.
		SysConfig.setParamter(ConnectionChecker.URL_KEY, base + "/check");
		SysConfig.setParamter(WeatherForcast.URL_KEY, base + "/weather");
		Map<String, String> info = WeatherUtils.getWeatherInfo("北京", "北京", 1);
		assertEquals("北京", info.get("城市"));
		// The third argument travels as the type parameter, so 1 comes back as 1℃.
		assertEquals("1℃", info.get("气温"));
	}

	/** 联网检查失败，或第一条没有气温时都得null */
	@Test
	void getWeatherInfoIsNullOfflineOrWithoutTemperature() throws Exception {
		SysConfig.setParamter(WeatherForcast.URL_KEY, base + "/notemp");
		SysConfig.setParamter(ConnectionChecker.URL_KEY, base + "/check");
		assertNull(WeatherUtils.getWeatherInfo("北京", "北京", 0));
		SysConfig.setParamter(WeatherForcast.URL_KEY, base + "/weather");
		int closedPort;
		// A socket bound and closed again leaves a port where nothing listens, so the connection
		// check fails.
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		SysConfig.setParamter(ConnectionChecker.URL_KEY, "http://127.0.0.1:" + closedPort + "/check");
		assertNull(WeatherUtils.getWeatherInfo("北京", "北京", 0));
	}

	private static void reply(com.sun.net.httpserver.HttpExchange ex, String xml) throws java.io.IOException {
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * Finds the first name=value pair in a raw query and URL-decodes its value as UTF-8, or gives
	 * an empty string when the name is absent.
	 */
	private static String param(String query, String name) {
		for (String kv : query.split("&")) {
			if (kv.startsWith(name + "=")) {
				return URLDecoder.decode(kv.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}
}
