/*
 * Logs users in and out and sets up or tears down their UserWorkArea. userLogin first logs out any
 * user already held by the work area. It then loads the user row by login name, rejects unknown,
 * invalid or locked users and wrong passwords, and records the login time. Finally it builds the
 * work area with the row and the derived key, buffers the user's time periods and switches to the
 * current stage. userLogout sets the run status, waits for threads to finish, and clears the work
 * area.
 */
package com.dordenia.pips.business.system;

import com.dordenia.data.service.SQLService;
import com.dordenia.pips.business.timeperiods.PIPSOperation;
import com.dordenia.pips.business.timeperiods.TimeperiodManager;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.SecurityUtils;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;

/**
 * 类UserConnect定义了用户登入登出接口的管理。
 */
public class UserConnect {
    // Singleton 对象。
    private static UserConnect inst = null;

    /**
     * Lazily builds the single shared instance; synchronized so concurrent first calls create only
     * one.
     */
    public synchronized static UserConnect getInstance() {
        if (inst == null)
            inst = new UserConnect();
        return inst;
    }

    /**
     * 用户登入系统。
     * 
     * @return 结果中包含用户id
     * @throws Exception
     */
    public JSONObject userLogin(String lname, String pwd) throws Exception {
        OriLog.getLogger(getClass()).debug("userLogin==========>");

        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        // Only null is rejected here; an empty login name goes on to the query and fails as an
        // unknown user.
        if (lname == null) {
            result.put("returncode", -3);
            result.put("returnmsg", "用户登录名不能为空！");
            return result;
        }
        if (pwd == null) {
            result.put("returncode", -3);
            result.put("returnmsg", "用户登录密码不能为空！");
            return result;
        }
        JSONObject userinfo = UserWorkArea.getUserWorkArea().getLoginUserInfo();
        // Any user still held by the work area is logged out first, which waits for its threads
        // and clears the area before the new login.
        if (userinfo != null) {
            String lname1 = userinfo.getString("lname");
            userLogout(lname1);
        }

        // 获取用户基本信息，登录名中的单引号需转义。
        SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
        JSONObject ret = sqlservice.execute("select * from pipsdb_sys.userinfo where lname='" + lname.replace("'", "''") + "'");
        if (ret.optInt("returncode") != 1)
            return ret;
        ret = ret.getJSONArray("result").getJSONObject(0);
        // A missing size is read as 0, so the call reports that the user does not exist.
        int size = ret.optInt("size", 0);
        if (size == 0) {
            result.put("returncode", -6);
            result.put("returnmsg", lname + "用户不存在！");
            return result;
        }

        // 获取用户的基本信息。
        ret = ret.getJSONArray("result").getJSONObject(0);

        // A missing status defaults to 1 and passes. Status 2 returns -10 and status 3 returns
        // -11, and any other value is let through.
        int status = ret.optInt("status", 1);
        if (status == 2) {
            result.put("returncode", -10);
            result.put("returnmsg", lname + "用户状态为无效！");
            return result;
        } else if (status == 3) {
            result.put("returncode", -11);
            result.put("returnmsg", lname + "用户状态为锁定！");
            return result;
        }
        String pwd1 = ret.getString("pwd");
        // The stored value is decrypted with the entered password as key; an output identical to
        // the stored value is treated as a wrong password and returns -12.
        String datakey = SecurityUtils.decryptBase64(pwd1, pwd);
        if (datakey.equals(pwd1)) {
            result.put("returncode", -12);
            result.put("returnmsg", "用户密码错误！");
            return result;
        }

        String id = ret.getString("id");
        /* 成功登入后更新用户最后登入时间。 */
        JSONObject userinfo1 = new JSONObject();
        // The login time is written only after every check has passed.
        userinfo1.put("id", id);
        userinfo1.put("localtime", new Date());
        UserManager.getInstance().updateUserInfo(userinfo1);

        // 创建用户工作区。
        UserWorkArea.getUserWorkArea().createUserArea(ret, datakey);

        // 获取用户时段并切换到当前阶段。
        JSONArray timeperiods = TimeperiodManager.getInstance().lookTimeperiodsByUserId(id);
        // Runs after createUserArea, so the time periods are buffered in the work area just built
        // for this user before the stage switch reads them.
        UserWorkArea.getUserWorkArea().setBuffers("timeperiod", timeperiods);
        PIPSOperation.getInstance().timeperiodSwitch("当前阶段");

        result.put("result", id);
        return result;
    }

    /**
     * 用户登出系统。
     * 
     * @return 结果中包含用户id
     * @throws Exception
     */
    public JSONObject userLogout(String lname) throws Exception {
        OriLog.getLogger(getClass()).debug("userLogout==========>");
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        if (lname == null) {
            result.put("returncode", -3);
            result.put("returnmsg", "用户登录名不能为空！");
            return result;
        }

        // 设置系统运行状态。
        UserWorkArea.getUserWorkArea().setPIPSStatus(3);
        // 等待所有线程结束。
        UserWorkArea.getUserWorkArea().waitThreadFinish("userLogout==========>" + lname);

        // Runs after status 3 is set and the threads have finished. The id is taken before
        // clearUserWorkArea runs, and it is empty when no user info is held.
        JSONObject userinfo = UserWorkArea.getUserWorkArea().getLoginUserInfo();
        result.put("result", (userinfo != null ? userinfo.optString("id") : ""));

        // Clearing comes last, so the result is built before the work area is torn down.
        UserWorkArea.getUserWorkArea().clearUserWorkArea(lname);
        return result;
    }
}
