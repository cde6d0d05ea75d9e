/*
 * Wraps calls to OriExplorerService operations for time periods, users, structure parameters and
 * templates. Each calling method packs its arguments into a new JSONObject under fixed keys and
 * passes it to Service.execute with the operation name. It then casts whatever comes back to the
 * expected type. Any exception becomes a null or false return instead of propagating, and only
 * some of these paths log it. getActiveTimeperiod and getTimeperiodById search the list from
 * getAllTimeperiods locally, so each of their calls makes a fresh remote call. getDefaultUser and
 * getAllPIPSTemplates are fixed-argument forms of the user and template lookups.
 */
package com.dordenia.framework.utils;

import com.dordenia.app.explorer.data.overtp.PipsTemplate;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.data.sys.PipsUser;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class PipsServiceProcessor {
    /**
     * One static logger is shared by every method of the class.
     */
    protected static Logger log = OriLog.getLogger(PipsServiceProcessor.class);

    public static List<TimePeriod> getAllTimeperiods() {
        try {
            JSONObject Info = new JSONObject();
            // The request is empty, so no filter is sent. A result that is not a JSONArray throws
            // ClassCastException, and a null result throws at getList. Both are caught below and
            // turn into null.
            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.getAllTimeperiods", Info, true);
            return execute.getList();
        } catch (Exception ex) {
            log.error(ex);
            return null;
        }

    }

    public static boolean timeperiodSwitch(String name) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("name", name);
            // A null result fails when it is unboxed to boolean, and that failure is caught. So
            // false stands for a refused switch and a failed call alike.
            return (Boolean) Service.execute("OriExplorerService.timeperiodSwitch", Info, true);
        } catch (Exception ex) {
            log.error(ex);
            return false;
        }
    }

    public static TimePeriod getActiveTimeperiod() {
        List<TimePeriod> lookTimeperiods = getAllTimeperiods();
        // Null here means the remote call failed; a null at the end of the method means no period
        // is marked active.
        if (lookTimeperiods == null) {
            return null;
        }
        for (TimePeriod timeperiod : lookTimeperiods) {
            // The first active period in list order wins, even if the service reports several.
            if (timeperiod.isActive()) {
                return timeperiod;
            }
        }
        return null;
    }

    public static TimePeriod getTimeperiodById(String tpid) {
        List<TimePeriod> list = getAllTimeperiods();
        // An empty list and a null id both give null. The list is fetched before tpid is checked,
        // so a null id still costs one remote call.
        if (list == null || list.isEmpty()) {
            return null;
        } else if (tpid == null) {
            return null;
        } else {
            for (int i = 0; i < list.size(); i++) {
                // tpid sits on the left of equals, so an element whose getTpid is null is skipped
                // instead of throwing.
                if (tpid.equals(list.get(i).getTpid())) {
                    return list.get(i);
                }
            }
            return null;

        }
    }

    public static PipsUser lookUserInfos(String lname, int status) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("lname", lname);
            // status is sent as an int value next to the login name.
            Info.put("status", status);
            return (PipsUser) Service.execute("OriExplorerService.lookUserInfos", Info, true);
        } catch (Exception ex) {
            log.error(ex);
            return null;
        }
    }

    public static String updateUserInfo(PipsUser user) {
        try {
            JSONObject Info = new JSONObject();
            // The user object goes in as is under the key "PipsUser". On failure this method
            // returns null without logging.
            Info.put("PipsUser", user);
            return (String) Service.execute("OriExplorerService.updateUserInfo", Info, true);
        } catch (Exception ex) {
            return null;
        }

    }

    public static String userLogin(String lname,String pwd) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("lname", lname);
            Info.put("pwd", pwd);
            // The service's String answer is returned unchanged; null means the call threw.
            return (String) Service.execute("OriExplorerService.userLogin", Info, true);
        } catch (Exception ex) {
            log.error(ex);
            return null;
        }
    }

    public static void userLogout(String lname) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("lname", lname);
            // The service's return value is ignored, so a caller cannot tell whether the logout
            // took effect.
            Service.execute("OriExplorerService.userLogout", Info, true);
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    public static String userRegister(String lname, String uname, String pwd, String roleid, String istpl) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("lname", lname);
            Info.put("uname", uname);
            Info.put("pwd", pwd);
            Info.put("roleid", roleid);
            Info.put("istpl", istpl);
            return (String) Service.execute("OriExplorerService.userRegister", Info, true);
        } catch (Exception ex) {
            log.error(ex);
            return null;
        }
    }

    public static PipsUser getDefaultUser() {
        // An empty login name and status 0 are sent; which user comes back is decided by the
        // remote service.
        return lookUserInfos("", 0);
    }

    public static boolean updateTimeperiod(TimePeriod timeperiod) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("timeperiod", timeperiod);
            // A null or non-Boolean result is caught like any other error and gives false, with
            // nothing logged.
            return (Boolean) Service.execute("OriExplorerService.updateTimeperiod", Info, true);
        } catch (Exception ex) {
            return false;
        }
    }

    public static boolean updatePIPSStructureParam(Map<String, String> params) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("params", params);
            return (Boolean) Service.execute("OriExplorerService.updatePIPSStructureParam", Info, true);
        } catch (Exception ex) {
            return false;
        }
    }

    public static List<PipsTemplate> lookPIPSTemplates(String name) {
        try {
            JSONObject Info = new JSONObject();
            Info.put("name", name);
            JSONArray execute = (JSONArray) Service.execute("OriExplorerService.lookPIPSTemplates", Info, true);
            // This is handled like getAllTimeperiods: a non-array or null result is caught and
            // gives null, here without logging.
            return execute.getList();
        } catch (Exception ex) {
            return null;
        }
    }

    public static List<PipsTemplate> getAllPIPSTemplates() {
        // The name filter is the empty string; how the service treats it is not decided here.
        return lookPIPSTemplates("");
    }
}
