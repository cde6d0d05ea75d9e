/*
 * Fetches a forecast by building a GET URL from the configured WeatherUrl, reading the XML reply
 * with dom4j, and turning each child of the root into a name-to-text map. A missing URL setting, a
 * non-200 status, or any I/O or parse error gives null. A reply whose root has no children gives
 * an empty list.
 */
package com.dordenia.sysplat.common.web.core;

import com.dordenia.platform.util.SysConfig;
import com.dordenia.platform.util.log.OriLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 从天气服务取天气预报。服务地址是config/sysconfig.properties的WeatherUrl。请求为GET 地址?province=省&amp;city=市&amp;type=类型[&amp;key=密钥]，
 * 应答为XML：根元素下每个元素是一条天气，其子元素名和文字即一项，如&lt;气温&gt;20℃&lt;/气温&gt;。
 */
public class WeatherForcast {

	private static Logger log = OriLog.getLogger(WeatherForcast.class);

	/** 服务地址的设置项 */
	public static final String URL_KEY = "WeatherUrl";

	/** 连接和读取的超时（毫秒） */
	private static final int TIMEOUT = 7000;

	/** 服务的密钥，空串表示不用 */
	private String key;

	public WeatherForcast(String key) {
		this.key = key;
	}

	/**
	 * 取一个城市的天气，每条天气是一个“项→值”的表；没有设置服务地址或取不到时返回null
	 */
	public List<Map<String, String>> fetchWeather(String province, String city, int type) {
		String address = SysConfig.getParamter(URL_KEY);
		if (address == null || address.isEmpty()) {
			log.error("没有设置天气服务地址" + URL_KEY);
			return null;
		}
		HttpURLConnection conn = null;
		try {
			StringBuilder url = new StringBuilder(address);
			url.append(address.contains("?") ? "&" : "?");
			// Values are percent-encoded as UTF-8, so 北京 is sent as %E5%8C%97%E4%BA%AC.
			url.append("province=").append(URLEncoder.encode(province, "UTF-8"));
			url.append("&city=").append(URLEncoder.encode(city, "UTF-8"));
			url.append("&type=").append(type);
			if (key != null && !key.isEmpty()) {
				url.append("&key=").append(URLEncoder.encode(key, "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Only status 200 is parsed; any other status is logged with the full request URL and
			// gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				log.error("天气服务应答" + conn.getResponseCode() + "：" + url);
				return null;
			}
			Document doc;
			// try-with-resources closes the stream once the Document is built; the parsed tree
			// stays in memory for the loop below.
			try (InputStream in = conn.getInputStream()) {
				doc = new SAXReader().read(in);
			}
			List<Map<String, String>> result = new ArrayList<Map<String, String>>();
			// Each direct child of the root becomes one list entry, in document order. Deeper
			// levels are read only one step down.
			for (Object o : doc.getRootElement().elements()) {
				Map<String, String> item = new LinkedHashMap<String, String>();
				for (Object f : ((Element) o).elements()) {
					Element field = (Element) f;
					// LinkedHashMap keeps the fields in XML order; if a field name repeats inside
					// one item, the last value wins. Text is trimmed, so whitespace-only text
					// becomes an empty string.
					item.put(field.getName(), field.getTextTrim());
				}
				result.add(item);
			}
			return result;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
