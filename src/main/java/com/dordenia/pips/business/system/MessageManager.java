/*
 * Reads and writes rows of pipsdb_sys.message. lookSystemMessages builds a query with optional
 * status, type, creator and receiver filters joined by a GroupObject. updateSystemMessage hands a
 * list of messages to the DAO's save. Both use the DAO of the current UserWorkArea.
 */
package com.dordenia.pips.business.system;

import com.dordenia.data.service.SQLService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.object.GroupObject;
import com.dordenia.platform.object.RuleObject;
import com.dordenia.platform.util.log.OriLog;

/**
 * 类MessageManager定义消息对象的管理。
 */
public class MessageManager {
    // Singleton对象。
    private static MessageManager inst = null;

    /**
     * Lazily builds the single shared instance; synchronized so concurrent first calls create only
     * one.
     */
    public synchronized static MessageManager getInstance() {
        if (inst == null)
            inst = new MessageManager();
        return inst;
    }

    /**
     * 获取当前系统消息列表。
     * 
     * @throws Exception
     */
    public JSONObject lookSystemMessages(JSONObject message) throws Exception {
        OriLog.getLogger(getClass()).debug("lookSystemMessages==========>");
        JSONObject result = new JSONObject();
        result.put("returncode", 1);

        try {
            // -1 is the default meaning no filter, so a stored status or type of -1 cannot be
            // selected through this method.
            int status = message.optInt("status", -1);
            int type = message.optInt("type", -1);
            String creator = message.optString("creator");
            String receiver = message.optString("receiver");

            String sql = "select * from pipsdb_sys.message";
            GroupObject cond = new GroupObject();
            // Each filter adds a rule only when set; with none set, the query reads every message.
            if (status != -1)
                cond.addRule(new RuleObject("status", Integer.valueOf(status)));
            if (type != -1)
                cond.addRule(new RuleObject("type", Integer.valueOf(type)));
            if (creator.length() > 0)
                cond.addRule(new RuleObject("creator", creator));
            if (receiver.length() > 0)
                cond.addRule(new RuleObject("receiver", receiver));
            String conds = cond.toSQLCondition();
            if (conds.length() > 0)
                sql = sql + " where " + conds;

            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            JSONObject ret = sqlservice.execute(sql);
            if (ret.optInt("returncode") != 1)
                return ret;
            // Returns the first element of the service's result array, with the matching rows
            // under its own "result" key.
            return ret.getJSONArray("result").getJSONObject(0);
        } catch (Exception ex) {
            // Replaces the returncode of 1 set earlier, so this object only ever comes back as a
            // -3 error with the exception message.
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }

    /**
     * 新增或者更新系统消息。
     * 
     * @throws Exception
     */
    public JSONObject updateSystemMessage(JSONArray messagelist) throws Exception {
        OriLog.getLogger(getClass()).debug("updateSystemMessage==========>");

        SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
        // Returns the service's save response unchanged to the caller.
        JSONObject ret = sqlservice.save("pipsdb_sys.message", messagelist);
        return ret;
    }
}
