/*
 * Wraps a DordeniaSysManageService behind a lazily created singleton and turns typed arguments
 * into the JSON envelope the service takes. Each method builds a request object, nests it under
 * "request" in an info object, and passes the service an empty return package together with that
 * info. The outcome is then read back from the package's "result" entry. Any exception is logged
 * with its stack trace and reaches the caller as null, never as a thrown exception.
 */
package com.dordenia.app.setting.util;

import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.framework.service.manage.service.DordeniaSysManageService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

public class SysManagerServiceProcessor {

    /**
     * Set by the first getInstance call and reused by every later one.
     */
    private static SysManagerServiceProcessor instance;

    /**
     * Because the processor is a singleton, all user operations go through this single service
     * object.
     */
    private DordeniaSysManageService service = null;

    /**
     * Private so that instances can only be obtained through getInstance.
     */
    private SysManagerServiceProcessor() {
        this.service = new DordeniaSysManageService();
    }

    /**
     * The instance is created lazily on first use, and all callers share one DordeniaSysManageService
     * through it.
     */
    public static SysManagerServiceProcessor getInstance() {
        if (null == instance) {
            instance = new SysManagerServiceProcessor();
        }
        return instance;
    }

    /**
     * Registers the user and returns whatever string the service left under "result"; no return
     * code is checked, so only an exception gives null.
     */
    public String userRegister(DordeniaUser user) {
        try {
            JSONObject requestdata = new JSONObject();
            requestdata.put("user", user);

            // The return package starts empty, and the service call fills it; reading "result"
            // before the call would find nothing.
            JSONObject RetPackage = new JSONObject();
            JSONObject Info = new JSONObject();
            Info.put("request", requestdata);
            this.service.userRegister(RetPackage, Info);
            String uid = RetPackage.optString("result");
            return uid;
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * Returns the first user the service reports, or null when the return code is anything but 1,
     * when the list is missing or empty, or when any step throws.
     */
    public DordeniaUser getDefaultUser() {
        try {
            JSONObject requestdata = new JSONObject();
            // An empty condition is sent, so this caller does not narrow the query.
            requestdata.put("condition", "");

            JSONObject RetPackage = new JSONObject();
            JSONObject Info = new JSONObject();
            Info.put("request", requestdata);
            this.service.lookUserInfos(RetPackage, Info);

            // deal with the results
            if (RetPackage.getInt("returncode") != 1) {
                return null;
            }

            // deal with the normal results
            JSONArray array = (JSONArray) RetPackage.optJSONArray("result");
            // Only the first user is returned, and an absent or empty result array gives null. The
            // elements are cast to DordeniaUser, so a result holding anything else throws, and that
            // is caught as null.
            return (DordeniaUser) ((null != array && array.length() > 0) ? array.get(0) : null);
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * Sends the login name and password exactly as given and returns the "result" string; unlike
     * getDefaultUser, this method never checks the return code.
     */
    public String userLogin(String lname, String pwd) {
        try {
            JSONObject requestdata = new JSONObject();
            requestdata.put("lname", lname);
            requestdata.put("pwd", pwd);

            JSONObject RetPackage = new JSONObject();
            JSONObject Info = new JSONObject();
            Info.put("request", requestdata);
            this.service.userLogin(RetPackage, Info);
            String uid = RetPackage.optString("result");
            return uid;
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * Only the login name is sent; the returned string is read from "result" in the same way as
     * for login.
     */
    public String userLogout(String lname) {
        try {
            JSONObject requestdata = new JSONObject();
            requestdata.put("lname", lname);

            JSONObject RetPackage = new JSONObject();
            JSONObject Info = new JSONObject();
            Info.put("request", requestdata);
            this.service.userLogout(RetPackage, Info);
            String uid = RetPackage.optString("result");
            return uid;
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * Same envelope as userRegister, but handed to the service's update call.
     */
    public String updateUserInfo(DordeniaUser user) {
        try {
            JSONObject requestdata = new JSONObject();
            requestdata.put("user", user);

            JSONObject RetPackage = new JSONObject();
            JSONObject Info = new JSONObject();
            Info.put("request", requestdata);
            this.service.updateUserInfo(RetPackage, Info);
            String uid = RetPackage.optString("result");
            return uid;
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            return null;
        }
    }
}
