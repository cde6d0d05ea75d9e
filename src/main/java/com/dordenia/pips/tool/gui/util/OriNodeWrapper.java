/*
 * Wraps a JSONObject so that toString yields its "name" entry, or "untitled" when opt gives null;
 * setJSONObject replaces the held object, and clear drops the reference.
 */
package com.dordenia.pips.tool.gui.util;

import com.dordenia.platform.json.JSONObject;

public class OriNodeWrapper {

    JSONObject obj;

    void clear() {
        obj = null;
    }

    protected void finalize() throws Throwable {
        clear();
        super.finalize();
    }

    public OriNodeWrapper(JSONObject obj_) {
        obj = obj_;
    }

    public JSONObject getJSONObject() {
        return obj;
    }

    public void setJSONObject(JSONObject obj_) {
        clear();
        obj = obj_;
    }

    public String toString() {
        String strName = (String) obj.opt("name");
        if (strName == null) strName = "untitled";
        return strName;
    }
}
