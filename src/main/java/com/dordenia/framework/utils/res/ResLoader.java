/*
 * Loads per-application resources from the classpath and returns most of them as maps keyed
 * "app_ID": fonts, colors, base sizes, strings and block rectangles; it also registers
 * look-and-feel classes and loads images. One lazily created instance measures the screen once and
 * picks a size level from its width. That level is stored in level, and every level-dependent
 * lookup reads it. A file missing at that level is looked up again at the normal level. A block
 * may name a base size, so getParams needs a map that already holds the Float values from
 * getBasesize. XML files are parsed with dom4j, and only the root's child elements are read.
 */
package com.dordenia.framework.utils.res;

import com.dordenia.framework.utils.constants.DordeniaConstants;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 资源装载器：按应用名读取 res/&lt;app&gt;/ 下的字体、颜色、尺寸、方格、字符串、观感与图片。
 * 返回的表以 "&lt;app&gt;_&lt;ID&gt;" 为键。尺寸级别（large/normal/small）按屏幕宽度选择，
 * 该级别下没有的文件取 normal 级别的。
 */
public class ResLoader {

	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static ResLoader loader;
	private static Logger log = OriLog.getLogger(ResLoader.class);

	/**
	 * 字体文件名中的语言部分
	 */
	private static final String FONT_SUFFIX = "_zh-cn";

	/**
	 * Screen size in pixels, read once in the constructor; it is 1280 by 800 when there is no
	 * display.
	 */
	public int screenWidth;
	public int screenHeight;
	/**
	 * The framework TASKBAR_HEIGHT_ID base size at the chosen level, truncated to int; it is 0
	 * when the file or entry is absent or cannot be read.
	 */
	public int taskBarHeight;

	/**
	 * Size level chosen from screenWidth; levelResource swaps it for the normal level by string
	 * equality.
	 */
	private String level;

	/**
	 * Synchronized so that concurrent first calls build only one instance, whose constructor reads
	 * the screen and the layout file.
	 */
	public synchronized static ResLoader getInstance() {
		if (loader == null) {
			loader = new ResLoader();
		}
		return loader;
	}

	private ResLoader() {
		Dimension size;
		if (GraphicsEnvironment.isHeadless()) {
			size = new Dimension(1280, 800);
		} else {
			size = Toolkit.getDefaultToolkit().getScreenSize();
		}
		screenWidth = size.width;
		screenHeight = size.height;
		// Widths of 1600 and up are large, 1280 to 1599 normal, and below 1280 small; for example,
		// 1366 gives normal and 1024 gives small.
		if (screenWidth >= 1600) {
			level = DordeniaConstants.LEVEL_LARGE;
		} else if (screenWidth >= 1280) {
			level = DordeniaConstants.LEVEL_NORMAL;
		} else {
			level = DordeniaConstants.LEVEL_SMALL;
		}
		// This runs after level is set, because getBasesize reads the level-specific layout file.
		Object h = getBasesize("framework").get("framework_" + DordeniaConstants.TASKBAR_HEIGHT_ID);
		taskBarHeight = h == null ? 0 : ((Float) h).intValue();
	}

	/**
	 * 当前尺寸级别的资源，没有时取 normal 级别的
	 */
	private URL levelResource(String pattern, Object... args) {
		// Formats the pattern with args. If no resource is found and the level is not already
		// normal, every argument equal to the level string is replaced by the normal level and the
		// lookup is repeated. For example, at small, (app, small, _zh-cn) becomes (app, normal,
		// _zh-cn). The args are cloned first, so the caller's array is left unchanged.
		URL url = ResLoader.class.getResource(String.format(pattern, args));
		if (url == null && !DordeniaConstants.LEVEL_NORMAL.equals(level)) {
			Object[] normalArgs = args.clone();
			for (int i = 0; i < normalArgs.length; i++) {
				if (level.equals(normalArgs[i])) {
					normalArgs[i] = DordeniaConstants.LEVEL_NORMAL;
				}
			}
			url = ResLoader.class.getResource(String.format(pattern, normalArgs));
		}
		return url;
	}

	@SuppressWarnings("unchecked")
	private List<Element> readElements(URL url) throws Exception {
		// A null URL means the file is absent and gives null, which callers treat as having no
		// entries; the stream is closed even when parsing fails.
		if (url == null) {
			return null;
		}
		InputStream in = url.openStream();
		try {
			Document doc = new SAXReader().read(in);
			return doc.getRootElement().elements();
		} finally {
			in.close();
		}
	}

	private URL layoutUrl(String app) {
		return levelResource(DordeniaConstants.RES_SETTINGPATH, app, level);
	}

	/**
	 * 字体：&lt;font id= name= style=plain|bold|italic size=/&gt;
	 */
	public Map<String, Object> getFont(String app) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// The font path is formatted with the app, the level and the language suffix, with the
		// usual fallback to the normal level.
		List<Element> list = readElements(levelResource(DordeniaConstants.RES_FONTPATH, app, level, FONT_SUFFIX));
		if (list != null) {
			for (Element e : list) {
				int style = Font.PLAIN;
				// Style words may be combined, so "bold italic" gives BOLD|ITALIC. A missing name
				// falls back to Dialog, but size must be present and an integer, otherwise the
				// method throws.
				String s = e.attributeValue("style", "plain");
				if (s.contains("bold")) {
					style |= Font.BOLD;
				}
				if (s.contains("italic")) {
					style |= Font.ITALIC;
				}
				Font font = new Font(e.attributeValue("name", Font.DIALOG), style,
						Integer.parseInt(e.attributeValue("size").trim()));
				map.put(app + "_" + e.attributeValue("id"), font);
			}
		}
		return map;
	}

	/**
	 * 颜色：&lt;color id= value="#RRGGBB" 或 "r,g,b[,a]"/&gt;
	 */
	public Map<String, Object> getColor(String app) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		// Colors do not depend on the level, so only one path is tried.
		List<Element> list = readElements(ResLoader.class.getResource(String.format(DordeniaConstants.RES_COLORPATH, app)));
		if (list != null) {
			for (Element e : list) {
				map.put(app + "_" + e.attributeValue("id"), parseColor(e.attributeValue("value")));
			}
		}
		return map;
	}

	static Color parseColor(String value) {
		value = value.trim();
		// A hex value of up to six digits is read as 0xRRGGBB with full alpha. A longer one is
		// #AARRGGBB, so #80FF0000 is red at alpha 128. Any other value is split on commas: "0,
		// 128, 255" gets alpha 255 and "0,0,0,64" gets alpha 64.
		if (value.startsWith("#")) {
			long v = Long.parseLong(value.substring(1), 16);
			if (value.length() > 7) {
				// #AARRGGBB
				return new Color((int) ((v >> 16) & 0xff), (int) ((v >> 8) & 0xff), (int) (v & 0xff), (int) ((v >> 24) & 0xff));
			}
			return new Color((int) v);
		}
		String[] parts = value.split(",");
		int r = Integer.parseInt(parts[0].trim());
		int g = Integer.parseInt(parts[1].trim());
		int b = Integer.parseInt(parts[2].trim());
		int a = parts.length > 3 ? Integer.parseInt(parts[3].trim()) : 255;
		return new Color(r, g, b, a);
	}

	/**
	 * 基本尺寸：layout.xml 中的 &lt;basesize id= value=/&gt;，值为 Float
	 */
	public Map<String, Object> getBasesize(String app) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			List<Element> list = readElements(layoutUrl(app));
			if (list != null) {
				for (Element e : list) {
					// Block elements share this file and are skipped. On a parse or number error
					// the error is logged and the entries read so far are returned.
					if ("basesize".equals(e.getName())) {
						map.put(app + "_" + e.attributeValue("id"), Float.valueOf(e.attributeValue("value").trim()));
					}
				}
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return map;
	}

	/**
	 * 字符串：language/string_zh-cn.properties（UTF-8）
	 */
	public Map<String, Object> getString(String app) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		URL url = ResLoader.class.getResource(String.format(DordeniaConstants.RES_PROPERTIESPATH, app));
		if (url != null) {
			Properties props = new Properties();
			Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8);
			try {
				props.load(reader);
			} finally {
				reader.close();
			}
			for (String key : props.stringPropertyNames()) {
				map.put(app + "_" + key, props.getProperty(key));
			}
		}
		return map;
	}

	/**
	 * 方格：layout.xml 中的 &lt;block id= x= y= width= height=/&gt;。
	 * 值可写像素数、百分数（相对屏幕宽或可用高）、负数（从右边或下边算起）或基本尺寸名（取 res 中的值）；
	 * x、y 写 center 时居中。withTaskBar 为 false 时可用高扣除任务栏高度。
	 */
	public Map<String, int[]> getParams(boolean withTaskBar, String app, Map<String, Object> res) {
		Map<String, int[]> map = new HashMap<String, int[]>();
		try {
			List<Element> list = readElements(layoutUrl(app));
			if (list == null) {
				return map;
			}
			int areaW = screenWidth;
			// When withTaskBar is false, the task bar height is subtracted, so vertical
			// percentages and bottom offsets are measured against the shorter area.
			int areaH = withTaskBar ? screenHeight : screenHeight - taskBarHeight;
			for (Element e : list) {
				if (!"block".equals(e.getName())) {
					continue;
				}
				// Width and height are computed first because position needs them for centering
				// and for negative offsets.
				int w = measure(e.attributeValue("width"), areaW, app, res);
				int h = measure(e.attributeValue("height"), areaH, app, res);
				int x = position(e.attributeValue("x"), areaW, w, app, res);
				int y = position(e.attributeValue("y"), areaH, h, app, res);
				// The result is stored as {x, y, width, height}. A block missing any of these
				// attributes throws; the exception is caught below, so earlier blocks stay in the
				// map and later ones are left out.
				map.put(app + "_" + e.attributeValue("id"), new int[] { x, y, w, h });
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return map;
	}

	private int position(String value, int area, int size, String app, Map<String, Object> res) {
		if ("center".equals(value.trim())) {
			// For example, an area of 1280 and a size of 400 give 440.
			return (area - size) / 2;
		}
		int v = measure(value, area, app, res);
		// A negative value measures from the far edge to the block's far side: area 1280, value
		// -20 and size 400 give 1280 - 20 - 400 = 860.
		return v < 0 ? area + v - size : v;
	}

	private int measure(String value, int area, String app, Map<String, Object> res) {
		value = value.trim();
		// For example, 25% of 1280 is 320.
		if (value.endsWith("%")) {
			return Math.round(area * Float.parseFloat(value.substring(0, value.length() - 1)) / 100f);
		}
		// A value starting with a letter names a base size, looked up first under the app and then
		// under framework. If neither key exists, the cast result is null and intValue throws,
		// which stops getParams.
		if (Character.isLetter(value.charAt(0))) {
			Object v = res.get(app + "_" + value);
			if (v == null) {
				v = res.get("framework_" + value);
			}
			return ((Float) v).intValue();
		}
		// Plain numbers may be fractional and are rounded: 12.5 gives 13, and -7.6 gives -8.
		return Math.round(Float.parseFloat(value));
	}

	/**
	 * 观感：&lt;ui id="组件的UIClassID" class="UI类"/&gt;，登记到 UIManager
	 */
	public void loadOplaf(String app) throws Exception {
		List<Element> list = readElements(ResLoader.class.getResource(String.format(DordeniaConstants.RES_PLAFPATH, app)));
		if (list != null) {
			for (Element e : list) {
				// Maps a UIClassID to a UI delegate class name in the UIManager defaults, so
				// components created afterwards use that class.
				UIManager.put(e.attributeValue("id"), e.attributeValue("class"));
			}
		}
	}

	/**
	 * 图片的类路径
	 */
	public String getImagePath(String id, String app) {
		// The leading slash is dropped so the name can be appended to the level folder. If nothing
		// exists there, the normal-level path is returned without checking that it exists.
		String name = id.startsWith("/") ? id.substring(1) : id;
		String pattern;
		if (DordeniaConstants.LEVEL_LARGE.equals(level)) {
			pattern = DordeniaConstants.RES_IMAGEPATH_BIG;
		} else if (DordeniaConstants.LEVEL_SMALL.equals(level)) {
			pattern = DordeniaConstants.RES_IMAGEPATH_SMALL;
		} else {
			pattern = DordeniaConstants.RES_IMAGEPATH_NORMAL;
		}
		String path = "/" + String.format(pattern, app) + name;
		if (ResLoader.class.getResource(path) == null) {
			path = "/" + String.format(DordeniaConstants.RES_IMAGEPATH_NORMAL, app) + name;
		}
		return path;
	}

	/**
	 * 图片（BufferedImage），找不到时为 null
	 */
	public Image getImage(String id, String app) throws Exception {
		// The returned path may not exist even at the normal level, so the URL is checked here;
		// ImageIO.read itself returns null when no reader handles the format.
		URL url = ResLoader.class.getResource(getImagePath(id, app));
		if (url == null) {
			return null;
		}
		return ImageIO.read(url);
	}
}
