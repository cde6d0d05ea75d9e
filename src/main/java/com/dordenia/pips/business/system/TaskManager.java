/*
 * Reads and writes rows of pipsdb_sys.task through the current UserWorkArea's DAO. lookSystemTasks
 * filters by id and status. updateSystemTask saves one task object.
 */
package com.dordenia.pips.business.system;

import com.dordenia.data.service.SQLService;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.object.GroupObject;
import com.dordenia.platform.object.RuleObject;
import com.dordenia.platform.util.log.OriLog;

/**
 * 类TaskManager定义任务对象的管理。
 */
public class TaskManager {
    // Singleton对象。
    private static TaskManager inst = null;

    /**
     * Lazily builds the single shared instance; synchronized so concurrent first calls create only
     * one.
     */
    public synchronized static TaskManager getInstance() {
        if (inst == null)
            inst = new TaskManager();
        return inst;
    }

    /**
     * 获取当前系统任务列表。
     * 
     * @throws Exception
     */
    public JSONObject lookSystemTasks(JSONObject task) throws Exception {
        OriLog.getLogger(getClass()).debug("lookSystemTasks==========>");
        JSONObject result = new JSONObject();
        result.put("returncode", 1);

        try {
            // -1 means no status filter and an empty id means no id filter; with neither set,
            // every task is returned.
            int status = task.optInt("status", -1);
            String id = task.optString("id");

            String sql = "select * from pipsdb_sys.task";
            GroupObject cond = new GroupObject();
            if (id.length() > 0)
                cond.addRule(new RuleObject("id", id));
            if (status != -1)
                cond.addRule(new RuleObject("status", Integer.valueOf(status)));
            String conds = cond.toSQLCondition();
            if (conds.length() > 0)
                sql = sql + " where " + conds;

            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            JSONObject ret = sqlservice.execute(sql);
            if (ret.optInt("returncode") != 1)
                return ret;
            // Returns the first element of the service's result array, whose "result" key holds
            // the rows.
            return ret.getJSONArray("result").getJSONObject(0);
        } catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }

    /**
     * 新增或者更新系统任务。
     * 
     * @throws Exception
     */
    public JSONObject updateSystemTask(JSONObject task) throws Exception {
        OriLog.getLogger(getClass()).debug("updateSystemTask==========>");

        SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
        // Saves a single object rather than a list, and returns the service's response unchanged.
        JSONObject ret = sqlservice.save("pipsdb_sys.task", task);
        return ret;
    }
}
