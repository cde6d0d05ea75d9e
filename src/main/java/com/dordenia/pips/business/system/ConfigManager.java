/*
 * Seeds the pipsdb_sys.config table from pips/config.xml and lets callers read or overwrite stored
 * parameters. initSystemRunParam reads the stored rows through lookSystemParamters, matches file
 * entries to them by name, and batches new or changed entries into a single save.
 * updateSystemParamter writes a caller-supplied list straight to the table with no comparison.
 */
package com.dordenia.pips.business.system;

import com.dordenia.data.service.SQLService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.JSONUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

/**
 * 类ConfigManager定义系统参数对象的管理。
 */
public class ConfigManager {
    // Singleton对象。
    private static ConfigManager inst = null;

    /**
     * Lazily builds the single shared instance; synchronized so concurrent first calls share one
     * object.
     */
    public synchronized static ConfigManager getInstance() {
        if (inst == null)
            inst = new ConfigManager();
        return inst;
    }

    /**
     * 初始化系统默认配置参数。
     */
    public void initSystemRunParam() {
        OriLog.getLogger(getClass()).debug("initSystemRunParam==========>");

        try {
            String data = FileUtils.getConfigData("pips/config.xml");
            if (data == null)
                return;

            JSONArray datas = Utils.getJSONArrayFromElements(data);
            if (datas == null) {
                OriLog.getLogger(getClass()).error("解析 pips/config.xml 数据失败！");
                return;
            }

            // Called with an empty filter so the query has no where clause and returns every
            // stored parameter to compare against.
            JSONObject dbdata = lookSystemParamters(new JSONObject());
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
                        // Entries matched by name get the stored id on their diff so the save
                        // targets that row; unmatched entries carry no id.
                        diff.put("id", id);
                        diffdatas.put(diff);
                    }
                }
            }
            // When every file entry matches its stored row, nothing is written and the table is
            // left untouched.
            if (diffdatas.length() > 0) {
                UserWorkArea.getUserWorkArea().getDao().save("pipsdb_sys.config", diffdatas);
            }
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * 获取系统配置参数。
     * 
     * @throws Exception
     */
    public JSONObject lookSystemParamters(JSONObject config) throws Exception {
        OriLog.getLogger(getClass()).debug("lookSystemParamters==========>");
        JSONObject result = new JSONObject();
        result.put("returncode", 1);

        try {
            String name = config.optString("name");
            String sql = "select * from pipsdb_sys.config";
            // 转义单引号，防止SQL注入。
            if (name.length() > 0)
                sql += " where name ='" + name.replace("'", "''") + "'";

            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            JSONObject ret = sqlservice.execute(sql);
            if (ret.optInt("returncode") != 1)
                return ret;
            // Returns the first element of the service's result array, the object whose "result"
            // array initSystemRunParam reads.
            return ret.getJSONArray("result").getJSONObject(0);
        } catch (Exception ex) {
            // Overwrites the earlier returncode of 1, so this object is only returned as a -3
            // error with the exception message.
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }

    /**
     * 更新系统配置参数。
     * 
     * @throws Exception
     */
    public JSONObject updateSystemParamter(JSONArray configlist) throws Exception {
        OriLog.getLogger(getClass()).debug("updateSystemParamter==========>");

        SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
        // The list is passed to save as given, with no diff and no id lookup, so each entry must
        // already hold the fields the table needs.
        JSONObject ret = sqlservice.save("pipsdb_sys.config", configlist);
        return ret;
    }

}
