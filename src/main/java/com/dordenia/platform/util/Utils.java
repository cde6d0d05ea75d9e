package com.dordenia.platform.util;

import java.io.File;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

/**
 * 常用工具方法：字符串与列表互转、XML根节点、路径拆分、随机串、本机MAC等。
 */
public class Utils {

	/** 文件分隔符 */
	public static final String FILE_SEPARATOR = File.separator;

	/** 程序运行目录 */
	public static final String USER_DIR = System.getProperty("user.dir");

	/** 临时文件目录（运行目录下的temp），以分隔符结尾，可直接拼接文件名 */
	public static final String TEMP_DIR = USER_DIR + FILE_SEPARATOR + "temp" + FILE_SEPARATOR;

	private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private static final SecureRandom RANDOM = new SecureRandom();

	static {
		new File(TEMP_DIR).mkdirs();
	}

	/** 按逗号拆分，去掉各项首尾空白并略过空项 */
	public static List<String> changeStringToList(String str) {
		return changeStringToList(str, ",");
	}

	/** 按正则regex拆分，去掉各项首尾空白并略过空项；返回可修改的ArrayList */
	public static List<String> changeStringToList(String str, String regex) {
		List<String> list = new ArrayList<String>();
		if (str == null) {
			return list;
		}
		for (String s : str.split(regex)) {
			s = s.trim();
			if (s.length() > 0) {
				list.add(s);
			}
		}
		return list;
	}

	/** 各项加单引号（内含单引号写成两个）后以逗号连接，如 'a','b'，用于SQL的 in (…) */
	public static String changeListToString(List<?> list) {
		StringBuilder sb = new StringBuilder();
		if (list == null) {
			return "";
		}
		for (Object o : list) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append("'").append(String.valueOf(o).replace("'", "''")).append("'");
		}
		return sb.toString();
	}

	/** 各项以quote包围（项内的quote写成两个）、以sep连接 */
	public static String changeListToString(List<?> list, String quote, String sep) {
		StringBuilder sb = new StringBuilder();
		if (list == null) {
			return "";
		}
		boolean first = true;
		for (Object o : list) {
			if (!first) {
				sb.append(sep);
			}
			first = false;
			String item = String.valueOf(o);
			if (quote.length() > 0) {
				item = item.replace(quote, quote + quote);
			}
			sb.append(quote).append(item).append(quote);
		}
		return sb.toString();
	}

	/** 解析XML文本，返回根节点；无法解析时返回null */
	public static Element getRoot(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			return DocumentHelper.parseText(xml.trim()).getRootElement();
		} catch (Exception ex) {
			OriLog.getLogger(Utils.class).error(OriLog.logStack(ex));
			return null;
		}
	}

	/** 根节点下每个子节点转成一个JSONObject；无法解析时返回null */
	@SuppressWarnings("unchecked")
	public static JSONArray getJSONArrayFromElements(String xml) throws JSONException {
		Element root = getRoot(xml);
		if (root == null) {
			return null;
		}
		JSONArray arr = new JSONArray();
		for (Iterator<Element> it = root.elementIterator(); it.hasNext();) {
			arr.put(new JSONObject(it.next()));
		}
		return arr;
	}

	/** 新节点，带name属性，如 &lt;database name="pipsdb_sys"/&gt; */
	public static Element createElement(String elementName, String name) {
		Element e = DocumentHelper.createElement(elementName);
		if (name != null) {
			e.addAttribute("name", name);
		}
		return e;
	}

	/** 按分隔符sep（普通文本，不是正则）拆分路径，略过空段；返回可修改的ArrayList */
	public static List<String> splitPath(String path, String sep) {
		List<String> list = new ArrayList<String>();
		if (path == null || path.length() == 0) {
			return list;
		}
		if (sep == null || sep.length() == 0) {
			list.add(path);
			return list;
		}
		int start = 0;
		int idx;
		while ((idx = path.indexOf(sep, start)) >= 0) {
			if (idx > start) {
				list.add(path.substring(start, idx));
			}
			start = idx + sep.length();
		}
		if (start < path.length()) {
			list.add(path.substring(start));
		}
		return list;
	}

	/** 文件名的扩展名（小写，不含点），没有时为空串 */
	public static String getApplication(String filename) {
		if (filename == null) {
			return "";
		}
		String name = new File(filename).getName();
		int idx = name.lastIndexOf('.');
		if (idx < 0 || idx == name.length() - 1) {
			return "";
		}
		return name.substring(idx + 1).toLowerCase();
	}

	/** 由字母和数字组成的随机串 */
	public static String getRandomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	/** 日期时间格式 yyyy-MM-dd HH:mm:ss（每次新建，线程安全） */
	public static SimpleDateFormat getSDF() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	/** 本机第一块非回环网卡的MAC地址，形如 00-1A-2B-3C-4D-5E；取不到时为空串 */
	public static String getMac() {
		try {
			List<NetworkInterface> nis = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface ni : nis) {
				if (ni.isLoopback() || ni.isVirtual()) {
					continue;
				}
				byte[] mac = ni.getHardwareAddress();
				if (mac == null || mac.length == 0) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < mac.length; i++) {
					if (i > 0) {
						sb.append("-");
					}
					sb.append(String.format("%02X", mac[i]));
				}
				return sb.toString();
			}
		} catch (Exception ex) {
			OriLog.getLogger(Utils.class).error(OriLog.logStack(ex));
		}
		return "";
	}

	/** 字节内容按平台默认字符集转成文本（与String.getBytes()相对） */
	public static String binaryToString(byte[] data) {
		return data == null ? "" : new String(data);
	}

	/** 是否为24位十六进制的对象标识（指向已保存的二进制内容） */
	public static boolean isObjectId(byte[] data) {
		if (data == null || data.length != 24) {
			return false;
		}
		for (byte b : data) {
			boolean hex = (b >= '0' && b <= '9') || (b >= 'a' && b <= 'f') || (b >= 'A' && b <= 'F');
			if (!hex) {
				return false;
			}
		}
		return true;
	}
}
