/*
 * Turns entities back into JSONObject using the same three keys JDataConverter reads; EntityToJson
 * checks the runtime type and transWebBrowserSetting builds the object.
 */
package com.dordenia.app.webbrowser.data.converter;

import com.dordenia.app.webbrowser.data.WebBrowserSetting;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.logging.Level;

import org.apache.log4j.Logger;

public class LDataConverter {

    protected static Logger log = OriLog.getLogger(LDataConverter.class);
    private static LDataConverter inse;

    private LDataConverter() {
        
    }

    /**
     * Creates the shared instance on first call; the private constructor makes this the only way
     * to get one.
     */
    public static LDataConverter getInstance() {
        if (inse == null) {
            inse = new LDataConverter();
        }
        return inse;
    }
    
    /**
     * A null entity, or one that is not a WebBrowserSetting, yields null rather than an exception.
     */
    public JSONObject EntityToJson(Object entity){
        if(entity==null){
            return null;
        }
        if(entity instanceof WebBrowserSetting){
            return transWebBrowserSetting(entity);
        }
        return null;
    }

    private JSONObject transWebBrowserSetting(Object entity) {
        try {
            WebBrowserSetting setting = (WebBrowserSetting)entity;
            JSONObject ret = new JSONObject();
            ret.put("id", setting.getId());
            ret.put("homepageType", setting.getHomepageType());
            ret.put("homepageUrl", setting.getHomepageUrl());
            return ret;
        } catch (JSONException ex) {
            java.util.logging.Logger.getLogger(LDataConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
}
