/*
 * Gives shared, stateless access to the annotation, userecord, relation and islist tables in the
 * database of a given time period. Each method resolves the database name from tpid through the
 * work area and builds SQL text or a save call against "<dbname>.<table>". It then hands that to
 * the work area's SQLService. On success the service's response is returned. A failing query's
 * response is passed back unchanged. When no database resolves, required input is missing or an
 * exception is caught, the result is returncode -3 with a returnmsg.
 */
package com.dordenia.pips.business.summary;

import com.dordenia.data.service.SQLService;
import com.dordenia.pips.business.system.UserWorkArea;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.object.GroupObject;
import com.dordenia.platform.object.RuleObject;
import com.dordenia.platform.util.log.OriLog;

public class GlobalInfoAccessor {

    // ---------------------------------------------------------------------------------------------
    // GlobalInfoAccessor
    // ---------------------------------------------------------------------------------------------
    private static GlobalInfoAccessor inst = null;

    /**
     * Lazily creates the single instance under synchronization; the class keeps no instance state,
     * so every caller shares it.
     */
    public static synchronized GlobalInfoAccessor getInstance() {
        if (inst == null) {
            inst = new GlobalInfoAccessor();
        }
        return inst;
    }

    // ---------------------------------------------------------------------------------------------
    // look
    // ---------------------------------------------------------------------------------------------
    public JSONObject lookAnnotations(JSONObject conds) throws Exception {
        // Looks up annotation rows either by exact val or by a caller-supplied SQL predicate. The
        // preset returncode 1 only matters on the error paths, because success returns the query's
        // own response.
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            String condition = conds.optString("condition");
            String val = conds.optString("val");
            String tpid = conds.optString("tpid");
            // Paging defaults to page 1; an absent nPerPage passes 0 through to execute.
            int npage = conds.optInt("pageNumber", 1);
            int nperpage = conds.optInt("nPerPage", 0);

            GroupObject cond = new GroupObject();
            cond.addRule(new RuleObject("val", val));
            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            // The database check comes before input checks, so a closed period reports that error
            // even when the input is empty.
            if (dbname == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "没有打开时间阶段信息库！");
                return result;
            }
            // At least one of val or condition is required.
            if (val.length() == 0 && condition.length() == 0) {
                result.put("returncode", -3);
                result.put("returnmsg", "内容标注值和查询条件不能同时为空！");
                return result;
            }
            String sql = "select * from " + dbname + "." + "annotation";
            // val takes precedence over condition. Single quotes in val are doubled, so O'Neil
            // becomes 'O''Neil'. condition is appended as given, so it must already be a complete
            // SQL predicate.
            if (val.length() > 0) {
                sql += " where val ='" + val.replace("'", "''") + "'";
            } else {
                sql += " where " + condition;
            }
            JSONObject ret = sqlservice.execute(sql, npage, nperpage);
            // On a non-1 returncode the service response is returned as is; otherwise the first
            // element of its result array becomes the whole response.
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

    /**
     * Counts matching values for suggestions; val is required, while name only chooses the table.
     */
    public JSONObject fetchAnnotations(JSONObject conds) throws Exception {
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            String val = conds.optString("val");
            String name = conds.optString("name");
            String tpid = conds.optString("tpid");
            int npage = conds.optInt("pageNumber", 1);
            // Unlike the other lookups, page size defaults to 10.
            int nperpage = conds.optInt("nPerPage", 10);

            GroupObject cond = new GroupObject();
            cond.addRule(new RuleObject("val", val));
            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            if (dbname == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "没有打开时间阶段信息库！");
                return result;
            }
            if (val.length() == 0) {
                result.put("returncode", -3);
                result.put("returnmsg", "内容标注值不能为空！");
                return result;
            }
            String sql = "";
            // Without name, counts islist titles containing val: val "ab" gives like '%ab%', one
            // row per localtitle with its count, highest count first. With name, it counts
            // annotation vals of that name the same way.
            if (name.length() == 0) {
                sql = "select localtitle,count(localtitle) from " + dbname + "." + "islist";
                sql += " where localtitle like '%" + val.replace("'", "''") + "%' group by localtitle order by count desc";
            } else {
                sql = "select val,count(val) from " + dbname + "." + "annotation";
                sql += " where name='" + name.replace("'", "''") + "' and val like '%" + val.replace("'", "''") + "%' group by val order by count desc";
            }
            JSONObject ret = sqlservice.execute(sql, npage, nperpage);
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

    /**
     * Returns userecord rows in pages. With an empty condition, every row is selected.
     */
    public JSONObject lookUserecords(JSONObject conds) throws Exception {
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            String condition = conds.optString("condition");
            String tpid = conds.optString("tpid");
            int npage = conds.optInt("pageNumber", 1);
            int nperpage = conds.optInt("nPerPage", 0);

            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            if (dbname == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "没有打开时间阶段信息库！");
                return result;
            }

            String sql = "select * from " + dbname + "." + "userecord";
            if (condition.length() > 0) {
                sql += " where " + condition;
            }
            JSONObject ret = sqlservice.execute(sql, npage, nperpage);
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

    /**
     * Same as lookUserecords, over the relation table.
     */
    public JSONObject lookRelations(JSONObject conds) throws Exception {
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            String condition = conds.optString("condition");
            String tpid = conds.optString("tpid");
            int npage = conds.optInt("pageNumber", 1);
            int nperpage = conds.optInt("nPerPage", 0);

            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            if (dbname == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "没有打开时间阶段信息库！");
                return result;
            }

            String sql = "select * from " + dbname + "." + "relation";
            if (condition.length() > 0) {
                sql += " where " + condition;
            }
            JSONObject ret = sqlservice.execute(sql, npage, nperpage);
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

    // ---------------------------------------------------------------------------------------------
    // save
    // ---------------------------------------------------------------------------------------------
    public JSONObject saveAnnotations(String tpid, JSONArray datas) throws Exception {
        // Saves the whole array into the annotation table in one save call and returns the
        // service's response directly.
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            if (dbname == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "没有打开时间阶段信息库！");
                return result;
            }

            return sqlservice.save(dbname + "." + "annotation", datas);
        } catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
        return result;
    }

    /**
     * Same as saveAnnotations, for the userecord table.
     */
    public JSONObject saveUserecords(String tpid, JSONArray datas) throws Exception {
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            if (dbname == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "没有打开时间阶段信息库！");
                return result;
            }

            return sqlservice.save(dbname + "." + "userecord", datas);
        } catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
        return result;
    }

    /**
     * Same as saveAnnotations, for the relation table.
     */
    public JSONObject saveRelations(String tpid, JSONArray datas) throws Exception {
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            if (dbname == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "没有打开时间阶段信息库！");
                return result;
            }

            return sqlservice.save(dbname + "." + "relation", datas);
        } catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------------
    // delete
    // ---------------------------------------------------------------------------------------------
    public JSONObject deleteGlobalInfos(String tpid, String tablename, String isid) throws Exception {
        // Deletes the rows of the named table whose isid is in the given list, returning the
        // service's response.
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            if (dbname == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "没有打开时间阶段信息库！");
                return result;
            }

            // tablename and isid are inserted as given, so isid must already be a list fit for in
            // (...); for example, "'a','b'" gives where isid in ('a','b').
            String sql = "delete from " + dbname + "." + tablename + " where isid in (" + isid + ")";
            return sqlservice.execute(sql);
        } catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
        return result;
    }

}
