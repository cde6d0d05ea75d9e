/*
 * Serves UI resources (fonts, colors, size factors, strings, rectangles, images) and measures text
 * and button sizes for screens. A single instance copies each app's resources from ResLoader into
 * the shared resParams map, at most once per app name. Keys take the form appName + "_" + id.
 * Local getters find the app name from the call stack, while global getters always use
 * "framework". getButtonW and getButtonH read framework keys without loading them first. A global
 * getter, or loadDefaultResource called from framework code, must run before them, or the missing
 * Float makes intValue throw NullPointerException.
 */
package com.dordenia.framework.utils;

import com.dordenia.framework.utils.res.ResLoader;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class UIAdapterUtil {

    /**
     * The only instance, created on first use inside the class-locked getInstance.
     */
    private static UIAdapterUtil adapter;
    private ResLoader resLoader;
    /**
     * A one-pixel image that exists only to supply a Graphics for font metrics, so measuring text
     * needs no visible component.
     */
    private BufferedImage bi;
    // 资源类型的标识
    private static final String FRAME_WORK_NAME = "framework";
    // 分辨率
    public int screenWidth;
    public int screenHeight;
    // 任务栏高度
    public int taskBarHeight;
    /**
     * Holds every app's resources in one map. The app prefix on each key keeps equal ids from
     * different apps apart, and a later putAll with an identical key replaces the earlier value.
     */
    public Map<String, Object> resParams = new HashMap<String, Object>();
    /**
     * Names of apps already merged into resParams. The empty string can appear here when
     * getAppName finds no caller.
     */
    private List<String> loadedAppList = new ArrayList<String>();
    protected static Logger log = OriLog.getLogger(UIAdapterUtil.class);

    /**
     * 确认单例化
     *
     * @return
     */
    public synchronized static UIAdapterUtil getInstance() {
        if (adapter == null) {
            adapter = new UIAdapterUtil();
        }

        return adapter;
    }

    /**
     * 取得资源装载器与屏幕信息
     */
    private UIAdapterUtil() {
        bi = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        resLoader = ResLoader.getInstance();
        // 获得当前分辨率
        screenWidth = resLoader.screenWidth;
        screenHeight = resLoader.screenHeight;
        // 任务栏高度
        taskBarHeight = resLoader.taskBarHeight;
    }

    public void loadDefaultResource() {
        try {
            // The app name is taken from the frame that called this method, so calling it from
            // framework code loads the "framework" resources.
            String appName = getAppName();
            loadResource(appName);
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    /**
     * 计算给定字体的Metrics
     *
     * @param font
     * @return
     */
    private FontMetrics createFontMetrics(Font font) {
        // Each call takes a fresh Graphics from the one-pixel image and disposes of it once the
        // metrics are obtained.
        Graphics g = bi.getGraphics();
        FontMetrics fm = g.getFontMetrics(font);
        g.dispose();
        return fm;
    }

    private void loadResource(String appName) {
        // The name is recorded even when loadResObject failed part-way, because that method
        // catches its own errors. A failed app is therefore not retried.
        if (!loadedAppList.contains(appName)) {
            loadResObject(appName);
            loadedAppList.add(appName);
        }
    }

    private void loadResObject(String appName) {
        // makeRectangleRes runs after the other merges and passes resParams to getParams, so the
        // values merged just before are visible to it. An exception stops the remaining steps but
        // leaves earlier merges in place.
        try {
            // Font类型取得
            resParams.putAll(resLoader.getFont(appName));
            // 颜色取得
            resParams.putAll(resLoader.getColor(appName));
            // 结构倍率取得
            resParams.putAll(resLoader.getBasesize(appName));
            // 字符串类型取得
            resParams.putAll(resLoader.getString(appName));
            // 矩形数据取得
            resParams.putAll(makeRectangleRes(false, appName));
            // The look-and-feel is loaded only when all five merges finished without an exception.
            resLoader.loadOplaf(appName);
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    /**
     * Walks the current stack, skips frames up to and including the UIAdapterUtil frames, and
     * takes the app name from the first caller frame. Each frame's text is split on dots. For
     * example, "com.dordenia.app.explorer.Page.init(Page.java:10)" gives [com, dordenia, app, explorer,
     * Page, ...], so the app name is "explorer". If part 2 is "framework", the name is
     * "framework". Part 4 must hold the class name, so this works only while this class and its
     * callers sit exactly four segments deep. Frames with fewer than five parts are ignored.
     */
    private String getAppName() {
        String appName = "";
        String pageName = "";
        String checkClassName = "";
        String checkClassNameBefor = "";
        String[] appNameList = null;

        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            appNameList = stack[i].toString().split("\\.");
            if (appNameList.length >= 5) {
                checkClassName = appNameList[4];

                // 如果当前遍历到的对像不是自身的Class则取出包名
                if (!checkClassName.contains("UIAdapterUtil")) {
                    // Only a frame that follows a UIAdapterUtil frame qualifies.
                    // checkClassNameBefor is never cleared, so this picks the first
                    // non-UIAdapterUtil frame after the first UIAdapterUtil frame.
                    if (checkClassNameBefor.contains("UIAdapterUtil")) {
                        if (FRAME_WORK_NAME.equals(appNameList[2])) {
                            appName = FRAME_WORK_NAME;
                        } else {
                            appName = appNameList[3];
                        }
                        pageName = appNameList[0];
                        break;
                    }
                } else {
                    checkClassNameBefor = checkClassName;
                }
            }
        }

        // pageName stays "" when no frame qualified. Anything but "com" yields "", which
        // loadResource then treats as an app name of its own, so keys look like "_" + id.
        if (!pageName.equals("com")) {
            return "";
        }
        return appName;
    }

    /**
     * 将相对位置数据转换为方格
     *
     * @param withTaskBar　是否包含任务栏
     * @param appName　应用名
     * @return　位置方格列表
     */
    private Map<String, Object> makeRectangleRes(boolean withTaskBar, String appName) {
        Map<String, Object> map = new HashMap<String, Object>();
        // 取得位置数据
        Map<String, int[]> dataMap = resLoader.getParams(withTaskBar, appName, resParams);
        // Only rectangles without the task bar are built here, because the only call passes false.
        Iterator dataIt = dataMap.entrySet().iterator();
        while (dataIt.hasNext()) {
            Map.Entry entry = (Map.Entry) dataIt.next();
            // Each int[] is read as x, y, width, height and needs at least four elements. For
            // example, {10, 20, 300, 200} becomes a Rectangle at (10, 20) that is 300 wide and 200
            // tall. A shorter array throws, and loadResObject catches it.
            int[] data = (int[]) entry.getValue();
            // 生成新方格
            Rectangle ret = new Rectangle(data[0], data[1], data[2], data[3]);
            // 保存新方格
            map.put(entry.getKey().toString(), ret);
        }
        return map;
    }

    /**
     * 通过装载的数据计算确认按钮的长度
     *
     * @param level
     * @param font
     * @param text
     * @return　按钮的长度
     */
    public int getButtonW(String level, Font font, String text) {

        int ret = 0;
        int padSpace = 0;
        int btnWidth = 0;
        String resSpaceId;
        String resMinWidthId;
        int textSpace = 0;

        // 获得系数
        if (level.equals("FUNCTION")) {
            // A level other than FUNCTION or PAGE falls back to the OTHER keys, and a null level
            // throws NullPointerException.
            resSpaceId = "BUTTON_FUNCTION_SPACING";
            resMinWidthId = "BUTTON_FUNCTION_MIN_WIDTH";
        } else if (level.equals("PAGE")) {
            resSpaceId = "BUTTON_PAGE_SPACING";
            resMinWidthId = "BUTTON_PAGE_MIN_WIDTH";
        } else {
            resSpaceId = "BUTTON_OTHER_SPACING";
            resMinWidthId = "BUTTON_OTHER_MIN_WIDTH";
        }

        // 取得结构信息
        padSpace = ((Float) resParams.get(FRAME_WORK_NAME + "_" + resSpaceId)).intValue();
        // Size factors are stored as Float and truncated by intValue, so 8.7 becomes 8.
        btnWidth = ((Float) resParams.get(FRAME_WORK_NAME + "_" + resMinWidthId)).intValue();
        // 计算文本长度
        FontMetrics fmt = createFontMetrics(font);
        textSpace = fmt.stringWidth(text);
        // 显放内存
        fmt = null;

        // 计算按钮整体长度
        ret = textSpace + padSpace * 2;
        // The width is text width plus padding on both sides, floored at the minimum. Text of 50
        // px with spacing 8 gives 66: with minimum 60 it returns 66, with minimum 80 it returns
        // 80.
        return (ret > btnWidth ? ret : btnWidth);
    }

    public int getButtonH(String level) {

        int btnHeight = 0;
        String resMinHeightId = "";

        // 获得系数
        if (level.equals("FUNCTION")) {
            resMinHeightId = "BUTTON_FUNCTION_MIN_HEIGHT";
        } else if (level.equals("PAGE")) {
            resMinHeightId = "BUTTON_PAGE_MIN_HEIGHT";
        } else {
            resMinHeightId = "BUTTON_OTHER_MIN_HEIGHT";
        }

        // 取得结构信息
        btnHeight = ((Float) resParams.get(FRAME_WORK_NAME + "_" + resMinHeightId)).intValue();

        return btnHeight;
    }

    /**
     * 计算文字字符串的高
     *
     * @param font
     * @return　文字字符串的高
     */
    public int getStringH(Font font) {
        // A null font gives 0 without touching the metrics image.
        if (font == null) {
            return 0;
        }
        FontMetrics fmt = createFontMetrics(font);
        int ret = fmt.getHeight();
        // 显放内存
        fmt = null;
        return ret;
    }

    /**
     * 计算文字字符串的长
     *
     * @param font
     * @param text
     * @return　文字字符串的长
     */
    public int getStringW(Font font, String text) {
        // A null font or null text gives 0, so callers cannot tell a failure from an empty width.
        if (font == null || text == null) {
            return 0;
        }
        FontMetrics fmt = createFontMetrics(font);
        int ret = fmt.stringWidth(text);
        // 显放内存
        fmt = null;
        return ret;
    }

    /**
     *
     * 取得指定ID的图片
     *
     * @param id
     * @return
     */
    public Image getLocalImage(String id) {
        Image res;
        try {
            String appName = getAppName();
            loadResource(appName);
            // 确认图片资源是否存在，存在则直接返回
            Object resObj = resParams.get(appName + "_" + id);
            if (resObj == null) {
                res = resLoader.getImage(id, appName);
                if (res == null) {
                    throw new Exception("------------>load LocalImage " + id + " null");
                }
                resParams.put(appName + "_" + id, res);
            } else {
                res = (Image) resObj;
            }
        } catch (Exception ex) {
            log.error("------------>load LocalImage " + id + " failed", ex);
            res = null;
        }

        return res;
    }

    /**
     *
     * 取得指定ID的全局图片
     *
     * @param id
     * @return
     */
    public Image getGlobalImage(String id) {
        Image res = null;

        try {
            String appName = FRAME_WORK_NAME;
            loadResource(appName);

            // 确认图片资源是否存在，存在则直接返回
            Object resObj = resParams.get(appName + "_" + id);
            if (resObj == null) {
                res = resLoader.getImage(id, appName);
                if (res == null) {
                    throw new Exception("------------>load GlobalImage " + id + " null");
                }
                resParams.put(appName + "_" + id, res);
            } else {
                res = (Image) resObj;
            }


        } catch (Exception ex) {
            log.error("------------>load GlobalImage " + id + " failed", ex);
            res = null;
        }
        return res;
    }

    /**
     *
     * 取得指定图片的文件路径
     *
     * @param id
     * @return
     */
    public String getLocalImagePath(String id) {
        try {
            String appName = getAppName();
            loadResource(appName);
            // Paths are not cached, so every call asks ResLoader afresh.
            return resLoader.getImagePath(id, appName);


        } catch (Exception ex) {
            log.error("------------>load LocalImagePath " + id + " failed", ex);
            return null;
        }
    }

    /**
     *
     * 取得指定全局图片的文件路径
     *
     * @param id
     * @return
     */
    public String getGlobalImagePath(String id) {
        try {
            loadResource(FRAME_WORK_NAME);
            return resLoader.getImagePath(id, FRAME_WORK_NAME);

        } catch (Exception ex) {
            log.error("------------>load GlobalImagePath " + id + " failed", ex);
            return null;
        }
    }

    /**
     *
     * 取得本地化字符串
     *
     * @param id
     * @return
     */
    public String getLocalString(String id) {
        String res;
        try {
            String appName = getAppName();
            loadResource(appName);
            // A missing id is logged and gives null. A value of another type under the same key
            // fails the String cast and also gives null.
            Object resObj = resParams.get(appName + "_" + id);
            if (resObj == null) {
                throw new Exception("------------>load LocalString " + id + " null");
            }
            res = (String) resObj;

        } catch (Exception ex) {
            log.error(null, ex);
            res = null;
        }
        return res;
    }

    /**
     * 取得全局的本地化字符串
     *
     * @param id
     * @return
     */
    public String getGlobalString(String id) {
        String res;
        try {
            loadResource(FRAME_WORK_NAME);
            Object resObj = resParams.get(FRAME_WORK_NAME + "_" + id);
            if (resObj == null) {
                throw new Exception("------------>load GlobalString " + id + " null");
            }
            res = (String) resObj;

        } catch (Exception ex) {
            log.error(null, ex);
            res = null;
        }
        return res;
    }

    /**
     *
     * 取得本地化框格子
     *
     * @param id
     * @return
     */
    public Rectangle getLocalBlockParams(String id) {
        Rectangle res;
        try {
            String appName = getAppName();
            loadResource(appName);
            // A stored value that is not a Rectangle fails the cast and gives null, like a missing
            // id.
            Object resObj = resParams.get(appName + "_" + id);
            if (resObj == null) {
                throw new Exception("------------>load GlobalString " + id + " null");
            }
            res = (Rectangle) resObj;

        } catch (Exception ex) {
            log.error(null, ex);
            res = null;
        }
        return res;
    }

    /**
     *
     * 取得全局框格子
     *
     * @param id
     * @return
     */
    public Rectangle getGlobalBlockParams(String id) {
        Rectangle res;
        try {
            loadResource(FRAME_WORK_NAME);
            Object resObj = resParams.get(FRAME_WORK_NAME + "_" + id);
            if (resObj == null) {
                throw new Exception("------------>load GlobalBlock " + id + " null");
            }
            res = (Rectangle) resObj;

        } catch (Exception ex) {
            log.error(null, ex);
            res = null;
        }
        return res;
    }

    /**
     *
     * 计算基本数据的尺寸
     *
     * @param id
     * @return
     */
    public int getLocalBaseSize(String id) {
        int res;
        try {
            String appName = getAppName();
            loadResource(appName);
            Object resObj = resParams.get(appName + "_" + id);
            if (resObj == null) {
                throw new Exception("------------>load LocalBaseSize " + id + " null");
            }
            // A missing id gives 0, the same result as a stored 0, so callers cannot tell the two
            // apart.
            res = ((Float) resObj).intValue();

        } catch (Exception ex) {
            log.error(null, ex);
            res = 0;
        }
        return res;
    }

    /**
     *
     * 计算基本数据的尺寸
     *
     * @param id
     * @return
     */
    public int getGlobalBaseSize(String id) {
        int res;
        try {
            loadResource(FRAME_WORK_NAME);
            Object resObj = resParams.get(FRAME_WORK_NAME + "_" + id);
            if (resObj == null) {
                throw new Exception("------------>load GlobalBaseSize " + id + " null");
            }
            // Framework size factors are truncated toward zero, like the local ones.
            res = ((Float) resObj).intValue();

        } catch (Exception ex) {
            log.error(null, ex);
            res = 0;
        }
        return res;
    }

    public boolean isGlobalResource(String id) {
        // Without a try block, a failure in loadResource propagates here. Any value under the
        // framework key counts, whatever its type.
        loadResource(FRAME_WORK_NAME);
        Object resObj = resParams.get(FRAME_WORK_NAME + "_" + id);
        if (resObj == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     *
     * 取得指定ID的字体
     *
     * @param id
     * @return
     */
    public Font getLocalFont(String id) {
        Font res;
        try {
            String appName = getAppName();
            loadResource(appName);
            // A value of another type under this key throws ClassCastException, which is logged
            // and turned into null.
            Object resObj = resParams.get(appName + "_" + id);
            if (resObj == null) {
                throw new Exception("------------>load LocalFont " + id + " null");
            }
            res = (Font) resObj;

        } catch (Exception ex) {
            log.error(null, ex);
            res = null;
        }
        return res;
    }

    /**
     *
     * 取得指定ID的全局字体
     *
     * @param id
     * @return
     */
    public Font getGlobalFont(String id) {
        Font res;
        try {
            loadResource(FRAME_WORK_NAME);
            Object resObj = resParams.get(FRAME_WORK_NAME + "_" + id);
            if (resObj == null) {
                throw new Exception("------------>load GlobalFont " + id + " null");
            }
            res = (Font) resObj;

        } catch (Exception ex) {
            log.error(null, ex);
            res = null;
        }
        return res;
    }

    /**
     *
     * 取得指定ID的色调
     *
     * @param id
     * @return
     */
    public Color getLocalColor(String id) {
        Color res;
        try {

            String appName = getAppName();
            loadResource(appName);
            // As with fonts, a key that holds a non-Color value gives null, not an exception.
            Object resObj = resParams.get(appName + "_" + id);
            if (resObj == null) {
                throw new Exception("------------>load LocalColor " + id + " null");
            }
            res = (Color) resObj;

        } catch (Exception ex) {
            log.error(null, ex);
            res = null;
        }
        return res;
    }

    /**
     *
     * 取得指定ID的全局色调
     *
     * @param id
     * @return
     */
    public Color getGlobalColor(String id) {
        Color res;
        try {
            loadResource(FRAME_WORK_NAME);
            // Global colors come only from the "framework" entries, whichever app calls.
            Object resObj = resParams.get(FRAME_WORK_NAME + "_" + id);
            if (resObj == null) {
                throw new Exception("------------>load GlobalColor " + id + " null");
            }
            res = (Color) resObj;

        } catch (Exception ex) {
            log.error(null, ex);
            res = null;
        }
        return res;
    }
}
