/*
 * Builds business entities from JSON through a single shared instance: JsonToEntity picks a
 * builder by the requested class, and toWebBrowserSetting copies the id, homepageType and
 * homepageUrl keys into a new WebBrowserSetting.
 */
package com.dordenia.app.webbrowser.data.converter;

import com.dordenia.app.webbrowser.data.WebBrowserSetting;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * 接受传入的json，(可能是response，或者需要转换的数据),把它转换成对业务有用的数据结构
 */
public class JDataConverter {
    
     protected static Logger log = OriLog.getLogger(JDataConverter.class);
    private static JDataConverter inse;

    private JDataConverter() {
        
    }

    public static JDataConverter getInstance() {
        if (inse == null) {
            inse = new JDataConverter();
        }
        return inse;
    }
    
    /**
     * A null json, or any class other than WebBrowserSetting, yields null, so callers must check
     * the result.
     */
    public Object JsonToEntity(JSONObject json,Class cls){
        if(json==null){
            return null;
        }
        if(cls.equals(WebBrowserSetting.class)){
            return toWebBrowserSetting(json);
        }
        return null;
    }

    private WebBrowserSetting toWebBrowserSetting(JSONObject json) {
        WebBrowserSetting ret = new WebBrowserSetting();
        ret.setId(json.optString("id"));
        // When isNull reports the key as null, the field keeps its null default rather than taking
        // a value from optString; id gets no such check.
        if(!json.isNull("homepageType")){
            ret.setHomepageType(json.optString("homepageType"));
        }
        if(!json.isNull("homepageUrl")){
            ret.setHomepageUrl(json.optString("homepageUrl"));
        }
        return ret;
    }
    
    
}
