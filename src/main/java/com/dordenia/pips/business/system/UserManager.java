/*
 * Registers, updates and looks up user rows in the pipsdb_sys.userinfo table. Each call returns a
 * JSON result whose "returncode" is 1 on success and -3 on a validation or lookup failure.
 * userRegister and updateUserInfo both use lookUserInfos to find existing rows by login name, and
 * all three reach the database through the SQLService held by the UserWorkArea singleton.
 * Registration encrypts the password with a newly generated key, saves the row, opens the work
 * area with that key, creates a current time period and finally sets the PIPS status to 2. Updates
 * encrypt a new password with the data key of the session that is logged in.
 */
package com.dordenia.pips.business.system;

import com.dordenia.data.service.SQLService;
import com.dordenia.pips.business.timeperiods.TimeperiodManager;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.object.GroupObject;
import com.dordenia.platform.object.RuleObject;
import com.dordenia.platform.util.SecurityUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;

public class UserManager {
    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static UserManager inst = null;

    public static synchronized UserManager getInstance() {
        if (inst == null) {
            inst = new UserManager();
        }
        return inst;
    }

    /**
     * Returns returncode 1 with the new row id in "result". Empty name, empty password and an
     * already active name each give -3 with a message. A failed save is returned unchanged.
     */
    public JSONObject userRegister(JSONObject userinfo) throws Exception {
        OriLog.getLogger(getClass()).debug("userRegister==========>");

        JSONObject result = new JSONObject();
        result.put("returncode", 1);

        String lname = userinfo.optString("lname");
        if (lname.length() == 0) {
            result.put("returncode", -3);
            result.put("returnmsg", "用户登录名不能为空！");
            return result;
        }

        String pwd = userinfo.optString("pwd");
        if (pwd.length() == 0) {
            result.put("returncode", -3);
            result.put("returnmsg", "用户密码不能为空！");
            return result;
        }

        SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();

        JSONObject cond = new JSONObject();
        cond.put("status", 1);
        cond.put("lname", lname);

        // Only rows with status 1 count as taken. A result without "size", such as an error object
        // from lookUserInfos, is read as zero, so it does not block registration.
        JSONObject ret = lookUserInfos(cond);
        int size = ret.optInt("size", 0);
        if (size > 0) {
            result.put("returncode", -3);
            result.put("returnmsg", lname + " 用户已存在！");
            return result;
        }

        // This random 32-character key encrypts the password and also becomes the session data key
        // through createUserArea. It is not written into the userinfo row.
        String datakey = Utils.getRandomString(32);
        String newpwd = SecurityUtils.encryptBase64(datakey, pwd);
        userinfo.put("pwd", newpwd);
        userinfo.put("regtime", new Date());
        userinfo.put("localtime", new Date());
        userinfo.put("status", 1);

        // When no template name is given, "dordenia" is stored on the row, and the same name is
        // passed on when the time period is created.
        String tplname = userinfo.optString("istpl");
        if (tplname.length() == 0) {
            tplname = "dordenia";
            userinfo.put("istpl", tplname);
        }
        ret = sqlservice.save("pipsdb_sys.userinfo", userinfo);
        if (ret.optInt("returncode") != 1) {
            return ret;
        }

        // The generated id is read from the first element of the save result's "result" array.
        ret = ret.getJSONArray("result").getJSONObject(0);
        String uid = ret.getString("id");
        result.put("result", uid);

        // Opening the work area sets the SQLService data key and resets the PIPS status to 1. This
        // happens before the time period is created, and status 2, which lets engine threads
        // register, is only set at the very end.
        UserWorkArea.getUserWorkArea().createUserArea(userinfo, datakey);

        // create the current time period for the new user
        TimeperiodManager.getInstance().createCurrentTimeperiod(null, uid, tplname, null, null);

        UserWorkArea.getUserWorkArea().setPIPSStatus(2);

        return result;
    }

    /**
     * The target row is found by "id", or, when id is empty, by the first row whose login name
     * matches, whatever its status. A non-empty password is encrypted before saving, and after a
     * successful save the fields are passed to append on the cached login user object.
     */
    public JSONObject updateUserInfo(JSONObject userinfo) throws Exception {
        OriLog.getLogger(getClass()).debug("updateUserInfo==========>");

        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        String lname = userinfo.optString("lname");

        String id = userinfo.optString("id");
        SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
        if (id.length() == 0 && lname.length() > 0) {
            JSONObject cond = new JSONObject();
            cond.put("lname", lname);

            JSONObject ret = lookUserInfos(cond);
            int size = ret.optInt("size", 0);
            if (size == 0) {
                result.put("returncode", -3);
                result.put("returnmsg", lname + " 用户不存在！");
                return result;
            }
            id = ret.getJSONArray("result").getJSONObject(0).getString("id");
        }
        if (id.length() == 0) {
            result.put("returncode", -3);
            result.put("returnmsg", "用户标识不能为空！");
            return result;
        }

        userinfo.put("id", id);
        String pwd = userinfo.optString("pwd");
        if (pwd.length() > 0) {
            // The data key exists only while a session is open, so without a login a password
            // change is refused before anything is saved.
            String datakey = UserWorkArea.getUserWorkArea().getDataKey();
            if (datakey == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "用户未登录，无法修改密码！");
                return result;
            }
            String newpwd = SecurityUtils.encryptBase64(datakey, pwd);
            userinfo.put("pwd", newpwd);
        }
        JSONObject ret = sqlservice.save("pipsdb_sys.userinfo", userinfo);
        if (ret.optInt("returncode") != 1) {
            return ret;
        }
        JSONObject userinfo1 = UserWorkArea.getUserWorkArea().getLoginUserInfo();
        if (userinfo1 != null) {
            userinfo1.append(userinfo);
        }
        result.put("result", id);

        return result;
    }

    /**
     * Returns the first element of the query's "result" array, which callers read for "size" and
     * "result". Any exception is caught and turned into returncode -3 with the exception message.
     */
    public JSONObject lookUserInfos(JSONObject userinfo) throws Exception {
        OriLog.getLogger(getClass()).debug("lookUserInfos==========>");

        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            String lname = userinfo.optString("lname");
            // A status of 0 or a missing status adds no status filter, so rows of every status
            // match.
            int status = userinfo.optInt("status", 0);

            String sql = "select * from pipsdb_sys.userinfo";
            GroupObject cond = new GroupObject();
            if (lname.length() > 0) {
                cond.addRule(new RuleObject("lname", lname));

            }
            if (status > 0) {
                cond.addRule(new RuleObject("status", Integer.valueOf(status)));
            }
            String conds = cond.toSQLCondition();
            // With neither filter the condition is empty and the query selects every user row.
            if (conds.length() > 0) {
                sql += " where " + conds;
            }
            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            JSONObject ret = sqlservice.execute(sql);
            if (ret.optInt("returncode") != 1) {
                return ret;
            }
            return ret.getJSONArray("result").getJSONObject(0);

        } catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            return result;
        }
    }
}
