/*
 * Reads and updates the perception-structure parameters, and reads the semantic-rule,
 * relation-rule, instance-template and perception-template tables of a time period's database.
 * Every read maps the tpid to a database name through UserWorkArea, builds a select statement,
 * runs it through the shared SQLService and unwraps the service's nested result arrays.
 * updatePIPSStructureParam works only on the selected time period when it is the current one. It
 * reuses lookPIPSStructureParams to match incoming names to existing row ids, sets each row's type
 * and status, and saves the rows. It then resets the compile status, compiles the database, and on
 * success recaches the perception nodes and clears the period's cached "percs". Errors come back
 * as returncode -3 with a message rather than as exceptions.
 */
package com.dordenia.pips.business.manager;

import com.dordenia.data.service.SQLService;
import com.dordenia.pips.business.access.PIPSStrucAccessor;
import com.dordenia.pips.business.compile.PIPSCompileEngine;
import com.dordenia.pips.business.system.UserWorkArea;
import com.dordenia.pips.business.timeperiods.TimeperiodManager;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.PatternUtils;
import com.dordenia.platform.util.log.OriLog;

/**
 *<br>此类包含感知结构树，感知语义规则，信息关联单元，信息实例单元等接口
 *
 */
public class PIPSStructManager {
    /**
     * Lazily created single instance, guarded by the synchronized getInstance.
     */
    private static PIPSStructManager inst = null;

    public static synchronized PIPSStructManager getInstance() {
        if (null == inst) {
            inst = new PIPSStructManager();
        }
        return inst;
    }

    /**
     * 获取感知结构树 param
     */
    public JSONObject lookPIPSStructureParams(JSONObject pipsparam) throws Exception {
        OriLog.getLogger(this.getClass()).debug("lookPIPSStructureParams==========>");
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            String tpid = pipsparam.optString("tpid");
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            if (dbname == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "没有打开时间阶段信息库！");
                return result;
            }

            String name = pipsparam.optString("name");
            String sql = "select * from " + dbname + "." + "percstrucparam";
            if (name.length() > 0) {
                // The comma test uses indexOf > 0, so a name that starts with a comma falls
                // through to the single-name equality branch. For example, "a, 'b'" becomes name
                // in ('a','b').
                if (name.indexOf(",") > 0) {
                    sql += " where name in (" + quoteNameList(name) + ")";
                } else {
                    // Doubling single quotes keeps the name inside its SQL string literal.
                    sql += " where name ='" + name.replace("'", "''") + "'";
                }
            }
            sql += " order by type,priority ";

            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            JSONObject ret = sqlservice.execute(sql);

            // The service wraps each statement's rows as result[0].result, and only that inner row
            // array is returned.
            result.put("result", ret.getJSONArray("result").getJSONObject(0).getJSONArray("result"));
        } catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }

    /**
     * Turns a comma-separated list into SQL string literals. Each item is trimmed, and one pair of
     * matching outer single or double quotes is removed, with doubled quotes inside collapsed.
     * Backslashes are then doubled and single quotes are doubled again. For example, 'o''k'
     * becomes o'k and is written back as 'o''k', and x\y becomes 'x\\y'.
     */
    private static String quoteNameList(String names) {
        StringBuilder sb = new StringBuilder();
        for (String item : names.split(",")) {
            String v = item.trim();
            if (v.length() >= 2 && ((v.startsWith("'") && v.endsWith("'"))
                    || (v.startsWith("\"") && v.endsWith("\"")))) {
                char q = v.charAt(0);
                v = v.substring(1, v.length() - 1).replace("" + q + q, "" + q);
            }
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append("'").append(v.replace("\\", "\\\\").replace("'", "''")).append("'");
        }
        return sb.toString();
    }

    /**
     *　保存或修改感知结构树 param
     */
    public JSONObject updatePIPSStructureParam(Object pipsparam) throws Exception {
        JSONObject result = new JSONObject();
        OriLog.getLogger(this.getClass()).error("updatePIPSStructureParam==========>");
        result.put("returncode", 1);

        //判断是否是当前阶段，只有当前阶段才可以编译
        JSONObject selecttp = UserWorkArea.getUserWorkArea().getSelectTimeperiod();
        // Updates are refused unless a time period is selected and it is marked current, because
        // only the current period can be compiled.
        if (selecttp == null) {
            result.put("returncode", -3);
            result.put("returnmsg", "没有打开时间阶段信息库！");
            OriLog.getLogger(this.getClass()).error("修改信息库参数失败：" + result.toString(4));
            return result;
        }
        if (!selecttp.getBoolean("current")) {
            result.put("returncode", -3);
            result.put("returnmsg", selecttp.getString("name") + " 时间阶段不是" + "当前阶段" + "！");
            OriLog.getLogger(this.getClass()).error("修改信息库参数失败：" + result.toString(4));
            return result;
        }

        JSONArray pipsparams = null;

        // A single object is wrapped so that the loop below handles one row and many rows the same
        // way.
        if (pipsparam instanceof JSONObject) { //一个单元为JSONObject，多个单元为JSONArray
            pipsparams = new JSONArray();
            pipsparams.put(pipsparam);
        } else if (pipsparam instanceof JSONArray) {
            pipsparams = (JSONArray) pipsparam;
        } else {
            result.put("returncode", -3);
            result.put("returnmsg", "感知结构树参数数据错误！");
            OriLog.getLogger(this.getClass()).error("修改信息库参数失败：" + result.toString(4));
            return result;
        }

        //处理二次修改记录的情况
        JSONObject olddatas = lookPIPSStructureParams(new JSONObject());

        //取得原先的记录列表，如果有的话
        JSONArray olddatalists = olddatas.optJSONArray("result");

        //遍历所有的数据信息
        for (int i = 0; i < pipsparams.length(); i++) {
            JSONObject pips = (JSONObject) pipsparams.getJSONObject(i);

            String name = pips.optString("name");
            // An empty name rejects the whole call before anything is saved, even if earlier rows
            // in the batch were valid.
            if (name.length() == 0) {
                result.put("returncode", -3);
                result.put("returnmsg", "感知结构树参数名称不能为空！");
                OriLog.getLogger(this.getClass()).error("修改信息库参数失败：" + result.toString(4));
                return result;
            }

            //判断id是否存在，如果存在该id，则进行修改操作，否则进行插入操作.
            //先查找name是否存在,若存在，则取得id，否则无id
            JSONObject old = olddatalists != null ? olddatalists.getJSONObjectByKey("name", name) : null;
            String id = old != null ? old.getString("id") : null;
            if (id != null) {
                pips.put("id", id); //存在id值，表示原先已有记录，则更新
            }

            String val = pips.getString("val");
            // The type is 3 for pretimeperiod, 1 when val contains "define percnode" followed by
            // whitespace, and 2 otherwise. For example, "define percnode A ..." gives type 1.
            if (name.equalsIgnoreCase("pretimeperiod")) {
                pips.put("status", 1);
                pips.put("type", 3);
            } else if (PatternUtils.isContains(val, "\\s*(define)\\s+(percnode)\\s+")) { //判断语句中是否包含 define percnode
                pips.put("type", 1); //单元定义语句
            } else {
                pips.put("type", 2);
            }

            // This runs after the type branch, so every row is saved with status 0.
            pips.put("status", 0);
        }

        String tpid = selecttp.getString("tpid");
        SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();

        //保存感知结构参数
        String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
        if (dbname == null) {
            result.put("returncode", -3);
            result.put("returnmsg", "感知结构参数保存失败-数据库名称为空！");
            OriLog.getLogger(this.getClass()).error("修改信息库参数失败：" + result.toString(4));
            return result;
        }

        // The save is given the caller's pipsparam, the same object or objects whose id, type and
        // status were set in the loop above.
        JSONObject ret = sqlservice.save(dbname + "." + "percstrucparam", pipsparam);
        // On a failed save, the service's own response is returned unchanged, and no compile is
        // attempted.
        if (ret.optInt("returncode") != 1) {
            OriLog.getLogger(this.getClass()).error("修改信息库参数失败：" + ret.toString(4));
            return ret;
        }

        //设置编译状态为未编译
        sqlservice.execute("update " + dbname + "." + "percstrucparam" + " set status = 0 where " + "priority" + "!=5");
        //实时编译
        boolean success = PIPSCompileEngine.getInstance().compile(dbname);
        if (success) {
            //重新缓存感知参数
            PIPSStrucAccessor.getInstance().cachePercNodes(tpid);

            //删除旧的缓存
            if (selecttp.has("percs")) {
                JSONObject tp = new JSONObject();
                tp.put("tpid", tpid);
                tp.put("percs", (Object) JSONObject.NULL);
                TimeperiodManager.getInstance().updateTimeperiod(tp);
                selecttp.remove("percs");
            }

            result.put("result", ret.opt("result"));
        } else {
            result.put("returncode", -3);
            result.put("returnmsg", "信息库编译失败！");
            OriLog.getLogger(this.getClass()).error("修改信息库参数失败：" + ret.toString(4));
        }

        return result;
    }

    /**
     * 获取感知语义规则
     */
    public JSONObject lookSemanticRules(JSONObject rule) throws Exception {
        OriLog.getLogger(this.getClass()).debug("lookSemanticRules==========>");
        JSONObject result = new JSONObject();
        result.put("returncode", 1);

        try {
            String name = rule.optString("name");
            String tpid = rule.optString("tpid");
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            if (dbname == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "没有打开时间阶段信息库！");
                return result;
            }
            String sql = "select * from " + dbname + "." + "semanticrule";
            if (name.length() > 0) {
                // Single quotes in the name are doubled so the name stays inside its SQL string
                // literal.
                sql += " where name ='" + name.replace("'", "''") + "'";
            }

            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            JSONObject ret = sqlservice.execute(sql);
            if (ret.optInt("returncode") != 1) {
                return ret;
            }

            // Unlike lookPIPSStructureParams, this returns the first statement object from the
            // service as is, not a new result object, so its shape is what the service gives for
            // one statement.
            return ret.getJSONArray("result").getJSONObject(0);
        } catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }

    //获取信息关联单元
    public JSONObject lookRelationRules(JSONObject rule) throws Exception {
        OriLog.getLogger(this.getClass()).debug("lookRelationRules==========>");
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            String name = rule.optString("name");
            String tpid = rule.optString("tpid");
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            if (dbname == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "没有打开时间阶段信息库！");
                return result;
            }

            String sql = "select * from " + dbname + "." + "relationrule";
            if (name.length() > 0) {
                sql += " where name ='" + name.replace("'", "''") + "'";
            }

            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            JSONObject ret = sqlservice.execute(sql);
            if (ret.optInt("returncode") != 1) {
                return ret;
            }

            // Same unwrapping as lookSemanticRules: the first statement object from the service is
            // returned directly.
            return ret.getJSONArray("result").getJSONObject(0);
        } catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }

    /**
     * 获取信息实例单元
     */
    public JSONObject lookISTemplates(JSONObject istpl) throws Exception {
        OriLog.getLogger(this.getClass()).debug("lookISTemplates==========>");
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            String name = istpl.optString("name");
            String tpid = istpl.optString("tpid");
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            if (dbname == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "没有打开时间阶段信息库！");
                return result;
            }

            String sql = "select * from " + dbname + "." + "istemplate";
            if (name.length() > 0) {
                sql += " where name ='" + name.replace("'", "''") + "'";
            }

            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            JSONObject ret = sqlservice.execute(sql);
            if (ret.optInt("returncode") != 1) {
                return ret;
            }

            // The first statement object from the service is returned directly, as in the other
            // rule lookups.
            return ret.getJSONArray("result").getJSONObject(0);
        } catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }


    /**
     * 获取感知结构模版
     */
    public JSONObject lookPIPSStrucTemplates(JSONObject tpidobj) throws Exception {
        OriLog.getLogger(this.getClass()).debug("lookPIPSStrucTemplates==========>");
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            String tpid = tpidobj.optString("tpid");
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            if (dbname == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "没有打开时间阶段信息库！");
                return result;
            }

            // All perception templates are returned ordered by priority; this method has no name
            // filter.
            String sql = "select * from " + dbname + "." + "perctemplate" + " order by priority ";
            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            JSONObject ret = sqlservice.execute(sql);
            if (ret.optInt("returncode") != 1) {
                return ret;
            }

            return ret.getJSONArray("result").getJSONObject(0);
        } catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }
}
