/*
 * Keeps the values entered across the initialization screens in one static map shared by the whole
 * process and keyed by fixed strings. Typed getters cast each stored value to the type expected
 * for its key. Producers fill the map through putDataToCache using the same keys. A key never put
 * reads as null, and a value of another type stored under a key makes its getter throw
 * ClassCastException. clearCache empties the map for every caller at once.
 */
package com.dordenia.framework.init.widget.model;

import com.dordenia.app.explorer.data.overtp.PipsTemplate;
import com.dordenia.framework.init.widget.view.LifeDomainItem;
import com.dordenia.framework.widget.basic.OUserHeadIcon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitUICache {

    /**
     * A plain HashMap with no synchronization, so a write on one thread and a read on another
     * depend on ordering arranged outside this class.
     */
    private static Map<String, Object> uiParamsCache = new HashMap<String, Object>();

    public static void putDataToCache(String cacheKey, Object cacheValue) {
        uiParamsCache.put(cacheKey, cacheValue);
    }

    public static void clearCache() {
        uiParamsCache.clear();
    }

    public static String getUserName() {
        return (String) uiParamsCache.get("BASE_USERNAME");
    }

    public static String getHint() {
        return (String) uiParamsCache.get("BASE_HINT");
    }

    public static Boolean getUserExpeProgram() {
        return (Boolean) uiParamsCache.get("BASE_USEREXPEPROGRAM");
    }

    public static String getHintAnswer() {
        return (String) uiParamsCache.get("BASE_HINTANSWER");
    }

    public static String getPassword() {
        return (String) uiParamsCache.get("BASE_PASSWORD");
    }

    public static String getEmail() {
        return (String) uiParamsCache.get("INFO_EMAIL");
    }

    public static String getBirthday() {
        return (String) uiParamsCache.get("INFO_BIRTHDAY");
    }

    public static String getGender() {
        return (String) uiParamsCache.get("INFO_GENDER");
    }

    public static String getLocation() {
        return (String) uiParamsCache.get("INFO_LOCATION");
    }

    public static String getLifeState() {
        return (String) uiParamsCache.get("INFO_LIFESTATE");
    }

    public static String getMaritalState() {
        return (String) uiParamsCache.get("INFO_MARITALSTATE");
    }

    public static String getChildState() {
        return (String) uiParamsCache.get("INFO_CHILDSTATE");
    }

    public static OUserHeadIcon getHeadPanel() {
        return (OUserHeadIcon) uiParamsCache.get("INFO_HEADICON");
    }

    /**
     * The cast only checks that the value is a List, so an element of the wrong type fails later,
     * where the item is used.
     */
    @SuppressWarnings("unchecked")
    public static List<LifeDomainItem> getLifeDomainItems() {
        return (List<LifeDomainItem>) uiParamsCache
                .get("PIPS_LIFEDOMAIN");
    }

    public static PipsTemplate getPipsTemplate() {
        return (PipsTemplate) uiParamsCache
                .get("PIPS_TEMPLATE_SELECT");
    }

}
