/*
 * Keeps the pipsdb_sys.role table in step with the pips/role.xml config file and answers role
 * queries filtered by name or code. initSystemRole fetches every stored role through
 * lookSystemRoles, matches file entries to rows by name, and batches new or changed entries into
 * one save. Both methods go through the DAO of the current UserWorkArea.
 */
package com.dordenia.pips.business.system;

import com.dordenia.data.service.SQLService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.object.GroupObject;
import com.dordenia.platform.object.RuleObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.JSONUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

/**
 * 类RoleManager定义角色对象的管理。
 */
public class RoleManager {
    // Singleton对象。
    private static RoleManager inst = null;

    /**
     * Lazily builds the single shared instance; synchronized so concurrent first calls cannot
     * create two.
     */
    public synchronized static RoleManager getInstance() {
        if (inst == null)
            inst = new RoleManager();
        return inst;
    }

    /**
     * 获取当前系统角色列表。
     * 
     * @throws Exception
     */
    public JSONObject lookSystemRoles(JSONObject role) throws Exception {
        OriLog.getLogger(getClass()).debug("lookSystemRoles==========>");
        JSONObject result = new JSONObject();
        result.put("returncode", 1);

        try {
            String name = role.optString("name");
            String code = role.optString("code");

            // When both filters are empty, no where clause is added and all roles are read, which
            // initSystemRole relies on.
            String sql = "select * from pipsdb_sys.role";
            GroupObject cond = new GroupObject();
            if (name.length() > 0)
                cond.addRule(new RuleObject("name", name));
            if (code.length() > 0)
                cond.addRule(new RuleObject("code", code));
            String conds = cond.toSQLCondition();
            if (conds.length() > 0)
                sql = sql + " where " + conds;

            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            JSONObject ret = sqlservice.execute(sql);
            if (ret.optInt("returncode") != 1)
                return ret;
            // Returns the first element of the service's result array; initSystemRole reads the
            // role rows from its "result" array.
            return ret.getJSONArray("result").getJSONObject(0);
        } catch (Exception ex) {
            // The earlier returncode of 1 is overwritten, so this object is only returned as a -3
            // error with the exception message.
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }

    /**
     * 初始化系统角色。
     */
    public void initSystemRole() {
        OriLog.getLogger(getClass()).debug("initSystemRole==========>");

        try {
            String data = FileUtils.getConfigData("pips/role.xml");
            if (data == null)
                return;
            JSONArray datas = Utils.getJSONArrayFromElements(data);
            if (datas == null) {
                OriLog.getLogger(getClass()).error("解析 pips/role.xml 数据失败！");
                return;
            }

            JSONObject dbdata = lookSystemRoles(new JSONObject());
            // Null when the lookup returned an error object; every file entry then counts as new.
            JSONArray olddatas = dbdata.optJSONArray("result");
            JSONArray diffdatas = new JSONArray();
            for (int i = 0; i < datas.length(); i++) {
                JSONObject newobj = datas.getJSONObject(i);
                String name = newobj.getString("name");
                JSONObject oldobj = (olddatas == null ? null : olddatas.getJSONObjectByKey("name", name));
                if (oldobj == null)
                    diffdatas.put(newobj);
                else {
                    String id = oldobj.getString("id");
                    // The stored id is copied onto the file entry before comparing, so both sides
                    // carry the same id.
                    newobj.put("id", id);
                    JSONObject diff = JSONUtils.compareJSONObject(newobj, oldobj);
                    if (diff.length() > 0) {
                        // The diff is tagged with the stored id so the save updates that role. For
                        // example, a file of four roles with two unchanged yields at most two
                        // items to save.
                        diff.put("id", id);
                        diffdatas.put(diff);
                    }
                }
            }
            if (diffdatas.length() > 0) {
                UserWorkArea.getUserWorkArea().getDao().save("pipsdb_sys.role", diffdatas);
            }
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }
}
