/*
 * Offers one shared instance whose methods forward user operations to a DordeniaSysManageService
 * held by that instance. Each wrapper builds request data under fixed keys and hands the service
 * an empty RetPackage to fill. It then returns the String the service left under "result". Any
 * exception is logged at SEVERE through java.util.logging and becomes null. getDefaultUser also
 * checks "returncode" before reading a "result" array.
 */
package com.dordenia.framework.utils;

import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.framework.service.manage.service.DordeniaSysManageService;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Calls DordeniaSysManageService directly, except getRealPwd, which goes through Service.execute.
 * Each direct call nests its arguments under "request" and reads the answer from RetPackage, which
 * the service fills in.
 */
public class SysManagerServiceProcessor {

    /**
     * The instance is created lazily by getInstance and then reused for the life of the class.
     */
    private static SysManagerServiceProcessor instance;
    /**
     * Every wrapper call goes through this one service object, so whatever state it keeps is
     * shared across calls.
     */
    private DordeniaSysManageService service = new DordeniaSysManageService();

    private SysManagerServiceProcessor() {
    }

    /**
     * The first call creates the instance together with its DordeniaSysManageService.
     */
    public static SysManagerServiceProcessor getInstance() {
        if (instance == null) {
            instance = new SysManagerServiceProcessor();
        }
        return instance;
    }

    public String userRegister(DordeniaUser user) {
        try {
            JSONObject requestdata = new JSONObject();
            requestdata.put("user", user);

            // RetPackage is an output parameter. The service method's own return value is not
            // used, and the answer is read back from this object.
            JSONObject RetPackage = new JSONObject();
            JSONObject Info = new JSONObject();
            Info.put("request", requestdata);
            service.userRegister(RetPackage, Info);
            // The string is returned as the new id. It is simply whatever the service stored under
            // "result".
            String uid = RetPackage.optString("result");
            return uid;
        } catch (Exception ex) {
            Logger.getLogger(SysManagerServiceProcessor.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    public DordeniaUser getDefaultUser() {
        try {
            JSONObject requestdata = new JSONObject();
            // An empty condition is sent; which users match it is left to the service.
            requestdata.put("condition", "");

            JSONObject RetPackage = new JSONObject();
            JSONObject Info = new JSONObject();
            Info.put("request", requestdata);
            service.lookUserInfos(RetPackage, Info);

            int retcode = RetPackage.getInt("returncode");
            // Any returncode other than 1 is taken as failure, and null is returned without
            // reading the result.
            if (retcode != 1) {
                return null;
            }
            JSONArray array = RetPackage.optJSONArray("result");
            // Only element 0 is returned. A null or empty array gives null. An element that is not
            // a DordeniaUser throws ClassCastException, which is logged and turned into null.
            return array != null && array.length()>0 ? (DordeniaUser) array.get(0) : null;
        } catch (Exception ex) {
            Logger.getLogger(SysManagerServiceProcessor.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    public String getRealPwd(String uid) {
        try {
            JSONObject requestdata = new JSONObject();
            requestdata.put("uid", uid);
            // This call uses the service bus instead of the held instance. requestdata is passed
            // directly, not wrapped under "request", and the result is cast straight to String.
            String ret = (String) Service.execute("DordeniaSysManageService.getRealPwd", requestdata, true);
            return ret;
        } catch (Exception ex) {
            Logger.getLogger(SysManagerServiceProcessor.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    public String userLogin(String lname, String pwd) {
        try {
            JSONObject requestdata = new JSONObject();
            requestdata.put("lname", lname);
            requestdata.put("pwd", pwd);

            JSONObject RetPackage = new JSONObject();
            JSONObject Info = new JSONObject();
            Info.put("request", requestdata);
            service.userLogin(RetPackage, Info);
            // The login answer comes back as the "result" string, returned as a uid.
            String uid = RetPackage.optString("result");
            return uid;
        } catch (Exception ex) {
            Logger.getLogger(SysManagerServiceProcessor.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    public String userLogout(String lname) {
        try {
            JSONObject requestdata = new JSONObject();
            requestdata.put("lname", lname);
            JSONObject RetPackage = new JSONObject();
            JSONObject Info = new JSONObject();
            Info.put("request", requestdata);
            service.userLogout(RetPackage, Info);
            // Logout also returns the "result" string, which makes the caller's handling the same
            // as for login.
            String uid = RetPackage.optString("result");
            return uid;
        } catch (Exception ex) {
            Logger.getLogger(SysManagerServiceProcessor.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    public String updateUserInfo(DordeniaUser user) {
        try {
            JSONObject requestdata = new JSONObject();
            requestdata.put("user", user);
            JSONObject RetPackage = new JSONObject();
            JSONObject Info = new JSONObject();
            Info.put("request", requestdata);
            service.updateUserInfo(RetPackage, Info);
            String uid = RetPackage.optString("result");
            return uid;
        } catch (Exception ex) {
            Logger.getLogger(SysManagerServiceProcessor.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * The user arrives already as a JSONObject and is nested under "user" without conversion,
     * unlike updateUserInfo, which takes a DordeniaUser.
     */
    public String updatePipsUserInfo(JSONObject user) {
        try {
            JSONObject requestdata = new JSONObject();
            requestdata.put("user", user);
            JSONObject RetPackage = new JSONObject();
            JSONObject Info = new JSONObject();
            Info.put("request", requestdata);
            service.updatePipsUserInfo(RetPackage, Info);
            // The service's "result" string is returned as the update's answer.
            String uid = RetPackage.optString("result");
            return uid;
        } catch (Exception ex) {
            Logger.getLogger(SysManagerServiceProcessor.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
}
