/*
 * Lets other code call the system-parameter handlers of DordeniaSysManageService as plain Java
 * methods, directly in-process. Each method wraps its argument in the {"request": {...}} envelope
 * the handler expects, runs the handler on a fresh RetPackage and unpacks the result field.
 */
package com.dordenia.framework.service.manage.utils;

import com.dordenia.framework.service.manage.data.SystemParam;
import com.dordenia.framework.service.manage.service.DordeniaSysManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SysParamServiceProcessor {

    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static SysParamServiceProcessor instance;
    /**
     * Each processor holds its own handler object; because the handlers keep no state, it behaves
     * like any other instance.
     */
    private DordeniaSysManageService service = new DordeniaSysManageService();

    private SysParamServiceProcessor() {
    }

    public static SysParamServiceProcessor getInstance() {
        if (instance == null) {
            instance = new SysParamServiceProcessor();
        }
        return instance;
    }

    public String addSysParam(SystemParam param) {
        try {
            JSONObject requestdata = new JSONObject();
            // The SystemParam goes into the request as an object, which is what lets the handler
            // cast it back.
            requestdata.put("sysParam", param);

            JSONObject RetPackage = new JSONObject();
            JSONObject Info = new JSONObject();
            Info.put("request", requestdata);
            service.addSysParam(RetPackage, Info);

            // returncode is not checked here. When the handler fails, this line still returns
            // whatever optString gives for result, so null comes back only when this method itself
            // throws.
            String pid = RetPackage.optString("result");
            return pid;
        } catch (Exception ex) {
            Logger.getLogger(SysParamServiceProcessor.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    public String updateSysParam(SystemParam param) {
        try {
            JSONObject requestdata = new JSONObject();
            requestdata.put("sysParam", param);

            JSONObject RetPackage = new JSONObject();
            JSONObject Info = new JSONObject();
            Info.put("request", requestdata);
            service.updateSysParam(RetPackage, Info);

            String pid = RetPackage.optString("result");
            return pid;
        } catch (Exception ex) {
            Logger.getLogger(SysParamServiceProcessor.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    public List<SystemParam> lookSysParams(String condition) {
        List<SystemParam> params = new ArrayList<>();
        try {
            JSONObject requestdata = new JSONObject();
            requestdata.put("condition", condition);

            JSONObject RetPackage = new JSONObject();
            JSONObject Info = new JSONObject();
            Info.put("request", requestdata);
            service.lookSysParams(RetPackage, Info);

            // Only returncode 1 counts as success. Any other code, or an exception, leaves the
            // list empty, so callers get an empty list rather than null and cannot tell "no
            // matches" from a failure.
            int returncode = RetPackage.getInt("returncode");
            if (returncode == 1) {
                JSONArray array = RetPackage.optJSONArray("result");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // A non-SystemParam element throws into the catch. Because params lives
                        // outside the try, the returned list keeps the elements added before it,
                        // for example 2 of 5.
                        SystemParam param = (SystemParam) array.get(i);
                        params.add(param);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(SysParamServiceProcessor.class.getName()).log(Level.SEVERE, null, ex);
        }
        return params;
    }
}
