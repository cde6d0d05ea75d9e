/*
 * Runs one low-priority background thread that, while the system status is 2, fills in automatic
 * relation values for infosnippet records of the current time period. Each pass reads the relation
 * rules, then repeatedly fetches up to 100 islist ids flagged isrelation=true. For each id it
 * evaluates every rule against the snippet's JSON, merges the results with the snippet's stored
 * relationval entries, saves them and clears the flag. Along the way it collects ids of other
 * snippets holding the same type and value with status true, and after each batch sets their
 * relationval status to false. The thread registers itself with UserWorkArea around each pass and
 * waits on the shared relationval queue before the next one.
 */
package com.dordenia.pips.business.analyse;

import com.dordenia.data.service.SQLService;
import com.dordenia.pips.business.access.InfosnippetAccessor;
import com.dordenia.pips.business.manager.PIPSStructManager;
import com.dordenia.pips.business.system.UserWorkArea;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.PatternUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class PIPSRelationValueEngine implements Runnable {

    private static PIPSRelationValueEngine process = null;
    /**
     * run reads this thread's name to register with UserWorkArea; it is assigned before start, so
     * run never sees it unset.
     */
    private static Thread thread = null;

    /**
     * Synchronized so that concurrent first calls create and start exactly one thread; later calls
     * only return the existing instance.
     */
    public static synchronized PIPSRelationValueEngine getInstance() {
        if (process == null) {
            process = new PIPSRelationValueEngine();
            thread = new Thread(process);
            thread.setName("RelationValueThread");
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
        return process;
    }

    @Override
    public void run() {
        //并且为工作状态时才做修改
        Queue<String> queue = UserWorkArea.getUserWorkArea().getQueue("relationval");
        // The outer loop keeps the worker alive: an exception from a pass is logged and the inner
        // loop starts again.
        while (true) {
            try {
                while (true) {
                    // Only status 2 lets a pass run; otherwise it waits up to one second on
                    // pipsstatuslock, so a notify on that lock wakes it early, and then it
                    // rechecks.
                    if (UserWorkArea.getUserWorkArea().getPIPSStatus() != 2) {
                        synchronized (UserWorkArea.getUserWorkArea().pipsstatuslock) {
                            UserWorkArea.getUserWorkArea().pipsstatuslock.wait(1000L);
                        }
                        continue;
                    }

                    //登录用户信息
                    JSONObject userinfo = UserWorkArea.getUserWorkArea().getLoginUserInfo();
                    // The login name is passed down so that getValue can drop field values equal
                    // to the current user.
                    String username = userinfo.optString("uname");

                    long btime = System.currentTimeMillis();
                    //加入线程
                    if (UserWorkArea.getUserWorkArea().insertThread(thread.getName())) {
                        process(username);
                        UserWorkArea.getUserWorkArea().removeThread(thread.getName());
                        UserWorkArea.getUserWorkArea().notifyEngineProcess("relation");
                    }

                    long ptime = System.currentTimeMillis() - btime;
                    OriLog.getLogger(getClass()).error("==========>process time = " + ptime + " ms!");


                    // The next pass starts only after waitEngineProcess returns for the
                    // relationval queue.
                    UserWorkArea.getUserWorkArea().waitEngineProcess(queue);

                }
            } catch (Exception ex) {
                OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            }
        }
    }

    private void process(String username) {
        try {
            //读取关联值规则
            JSONObject cond = new JSONObject();

            // An empty condition requests all rules; with no rules the whole response is logged
            // and the pass ends.
            JSONObject ret = PIPSStructManager.getInstance().lookRelationRules(cond);
            JSONArray rules = ret.optJSONArray("result");
            if (rules == null || rules.length() == 0) {
                OriLog.getLogger(getClass()).error(ret);
                return;
            }


            //获得当前表信息
            JSONObject selecttp = UserWorkArea.getUserWorkArea().getSelectTimeperiod();
            // Only the time period marked current is processed; a missing selection or an unknown
            // database name ends the pass quietly.
            if (selecttp == null || !selecttp.optBoolean("current")) {
                return;
            }
            String tpid = selecttp.getString("tpid");
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            if (dbname == null) {
                return;
            }

            // Each iteration handles one batch. The loop stops when the status leaves 2 or no
            // flagged rows remain, and it reaches the second case because processSingleInfoSnippet
            // clears the islist flag of each id it handles.
            while (UserWorkArea.getUserWorkArea().getPIPSStatus() == 2) {
                // The returned data is discarded; the batch itself comes from getDatasFromDB.
                UserWorkArea.getUserWorkArea().getDatasFromQueue("relationval");

                //!!!!!!!!!!!!!只有列为true的状态会被处理掉
                ArrayList<String> isids = getDatasFromDB();
                if (isids.isEmpty()) {
                    return;
                }
                ArrayList relationids = new ArrayList();
                // The status is rechecked for each item, so a change away from 2 stops the batch
                // midway; ids not yet handled keep their flag for a later pass.
                for (int i = 0; UserWorkArea.getUserWorkArea().getPIPSStatus() == 2 && i < isids.size(); i++) {
                    processSingleInfoSnippet(rules, isids.get(i), relationids, tpid, username);
                }
                //设置关联信息状态
                if (!relationids.isEmpty()) {
                    // relationids holds the other snippets found to share a type and value; their
                    // relationval status is set to false in one statement after the batch.
                    String ids = Utils.changeListToString(relationids);
                    updateISRelationValStatus(dbname, ids, false);
                }
            }
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * Returns at most 100 ids per call. On any failure it returns the ids read so far, often none,
     * which ends the caller's loop.
     */
    private ArrayList getDatasFromDB() {
        //从数据库中获得固定大小的待处理关联条目
        ArrayList ids = new ArrayList();
        try {
            //获得islist中isrelation为true的条目
            JSONObject cond = new JSONObject();
            cond.put("nPerPage", 100);
            cond.put("fieldlists", "id");
            cond.put("condition", "isrelation=true");
            JSONObject info = InfosnippetAccessor.getInstance().lookISLists(cond);
            JSONArray infos = info.optJSONArray("result");

            if (infos != null) {
                for (int i = 0; i < infos.length(); i++) {
                    ids.add(infos.getJSONObject(i).optString("id"));
                }
            } else {
                OriLog.getLogger(getClass()).error("not find relation = true data!!");
            }
        } catch (Exception ex) {
        }

        return ids;
    }

    /**
     * ids is placed verbatim inside IN (...), so it must already be in SQL list form; any failure
     * is swallowed and leaves the rows unchanged.
     */
    private void updateISRelationValStatus(String dbname, String ids, boolean val) {
        try {
            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();

            String sql = "update " + dbname + "." + "infosnippet"
                    + " set " + "relationval" + "->" + "status"
                    + " = " + val + " where id in (" + ids + ")";
            sqlservice.execute(sql);

        } catch (Exception ex) {

        }

    }

    //根据规则自动生成关联值，然后在islist中修改相应的状态,username 作为terminal过滤
    private void processSingleInfoSnippet(JSONArray rules, String id, ArrayList relationids, String tpid, String username) throws Exception {
        // The database is resolved again from tpid; a null name returns without clearing the
        // islist flag.
        String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
        if (dbname == null) {
            return;
        }

        JSONObject cond = new JSONObject();
        cond.put("condition", "id ='" + id + "'");

        JSONObject ret = InfosnippetAccessor.getInstance().lookInfosnippets(cond);
        JSONArray isdatas = ret.optJSONArray("result");
        // A snippet that no longer exists still has its flag cleared, so the batch query does not
        // return it again.
        if (isdatas == null || isdatas.length() == 0) {
            //修改islist中状态：完成修改
            updateListStatus(id, tpid);

            OriLog.getLogger(getClass()).error("==============>cannot find infosnippet<" + id + "> information.\n");
            return;
        }
        JSONObject isdata = isdatas.getJSONObject(0);
        JSONObject property = isdata.optJSONObject("property");
        // Missing property fields read as empty strings; serialno and version decide whether
        // inhertitle is copied onto the new entries below.
        String serialno = property.optString("serialno");
        String version = property.optString("version");
        String inhertitle = property.optString("inhertitle");

        JSONArray oldrelationvals = isdata.optJSONArray("relationval");
        if (oldrelationvals == null) {
            oldrelationvals = new JSONArray();
        }

        JSONArray relationvals = new JSONArray();
        // Builds one fresh entry per non-empty value of each rule. Rules with an empty val are
        // skipped, and vtype defaults to 1. Example: a rule yielding A-x and A-y adds two entries
        // typed with the rule's name, both with status false and isauto true.
        for (int i = 0; i < rules.length(); i++) {
            JSONObject ruleobj = rules.optJSONObject(i);
            String ruleval = ruleobj.optString("val");

            if (ruleval.length() == 0) {
                continue;
            }

            String name = ruleobj.optString("name");
            int vtype = ruleobj.optInt("vtype", 1);
            ArrayList<String> rulevals = getRuleValues(ruleval, isdata, username);
            for (int j = 0; rulevals != null && j < rulevals.size(); j++) {
                String val = rulevals.get(j);
                if (val.length() == 0) {
                    continue;
                }
                JSONObject obj = new JSONObject();

                obj.put("type", name);
                obj.put("vtype", vtype);
                obj.put("status", false);
                obj.put("val", val);
                obj.put("isauto", true);

                //有编号或版本时才记录继承标题
                if (serialno.length() > 0 || version.length() > 0) {
                    obj.put("inhertitle", inhertitle);
                }

                relationvals.put(obj);
            }

        }

        // After this call, matched old entries are gone from oldrelationvals and their ids sit on
        // the new entries, so the loops below see only the unmatched old ones.
        mergeRelationVals(relationvals, oldrelationvals);

        // Every entry built above has status false, so each new type and value is looked up among
        // other snippets.
        for (int i = 0; i < relationvals.length(); i++) {
            JSONObject obj = relationvals.optJSONObject(i);
            if (!obj.optBoolean("status")) {
                String type = obj.optString("type");
                String val = obj.optString("val");
                getOtherInfosnippets(type, val, id, relationids);
            }
        }

        // Leftover auto entries also trigger a lookup and are added back as objects carrying only
        // their id; leftover user entries are written back whole.
        for (int i = 0; i < oldrelationvals.length(); i++) {
            JSONObject oldobj = oldrelationvals.optJSONObject(i);
            boolean isauto = oldobj.optBoolean("isauto");
            if (isauto) {
                String type = oldobj.optString("type");
                String val = oldobj.optString("val");
                getOtherInfosnippets(type, val, id, relationids);
                JSONObject idobj = new JSONObject();
                idobj.put("id", oldobj.optString("id"));
                relationvals.put(idobj);
            } else {
                //用户设的关联值带id写回，保存按id合并，不被自动关联值冲掉
                relationvals.put(oldobj);
            }
        }

        // Saves the id together with the combined relationval array into the period's infosnippet
        // table; nothing is saved when both the new and the old lists are empty.
        if (relationvals.length() > 0) {
            JSONObject obj = new JSONObject();
            obj.put("id", id);
            obj.put("relationval", relationvals);

            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();

            sqlservice.save(dbname + "." + "infosnippet", obj);

        }

        //修改islist中状态：完成修改
        updateListStatus(id, tpid);
    }

    /**
     * Queries snippets whose relationval has status true with the same val and type, bound as
     * parameters, and whose own status is null or normal. Their ids, except the current snippet's,
     * are added once each to relationids; a failing query adds nothing.
     */
    private void getOtherInfosnippets(String type, String val, String id, ArrayList relationids) {
        try {
            JSONObject cond = new JSONObject();
            cond.put("fieldlists", "id");
            cond.put("condition", "relationval" + "." + "status" + "=true and "
                    + SQLService.bind("relationval.val=? and relationval.type=?", val, type) + " and ( status = null or status = '" + "normal" + "')");

            JSONObject otheris = InfosnippetAccessor.getInstance().lookInfosnippets(cond);
            JSONArray otherisdatas = otheris.optJSONArray("result");

            if (otherisdatas == null || otherisdatas.length() == 0) {
                return;
            }
            for (int j = 0; j < otherisdatas.length(); j++) {
                JSONObject otherisdata = otherisdatas.getJSONObject(j);
                String isid = otherisdata.optString("id");
                if (!isid.equals(id) && !relationids.contains(isid)) {
                    relationids.add(isid);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Pairs each new value with the last old entry of the same type and val. When inhertitle also
     * matches (a missing one reads as empty), the old entry is removed from oldvals and its id
     * moves to the new one. For example, new {A,x} and old {A,x,id 7} leave oldvals without that
     * entry and give the new entry id 7. When inhertitle differs, the old entry stays in oldvals.
     * Scanning old entries from the end keeps the indexes valid after a removal.
     */
    private void mergeRelationVals(JSONArray newvals, JSONArray oldvals) throws JSONException {
        for (int i = newvals.length() - 1; i >= 0; i--) {
            JSONObject valobj = newvals.optJSONObject(i);
            String type = valobj.optString("type");
            String val = valobj.optString("val");
            String inhertitle = valobj.optString("inhertitle");

            for (int j = oldvals.length() - 1; j >= 0; j--) {
                JSONObject oldobj = oldvals.optJSONObject(j);
                String oldtype = oldobj.optString("type");
                String oldval = oldobj.optString("val");
                String oldinhertitle = oldobj.optString("inhertitle");

                if (oldtype.equals(type) && oldval.equals(val)) {
                    if (inhertitle.equals(oldinhertitle)) {
                        oldvals.getList().remove(j);
                        valobj.put("id", oldobj.optString("id"));
                    } else {
                        try {
                            oldobj.put("inhertitle", oldinhertitle);
                        } catch (JSONException ex) {
                        }
                    }

                    break;
                }

            }
        }

    }

    /**
     * Example: in dept(code,name) where kind='x', the text before '(' names the snippet key, the
     * text inside the parentheses lists the fields, and the where clause filters array elements.
     */
    private ArrayList<String> getRuleValues(String rule, JSONObject is, String username) {
        // 规则格式：类型(字段1,字段2) [where 列='值']
        String wherecol = "";
        String whereval = "";

        if (PatternUtils.isContains(rule, "\\s+where\\s+")) {
            wherecol = PatternUtils.getMatchedString("(\\s+where\\s+)(.+)($)", rule);

            // The clause splits at its first '='; the value loses its surrounding quotes and
            // spaces. Without '=', or with '=' first, whereval stays empty and no filtering
            // happens.
            int idx = wherecol.indexOf("=");
            if (idx > 0) {
                whereval = wherecol.substring(idx + 1);
                whereval = PatternUtils.trim(whereval, "'");
                whereval = whereval.trim();
                wherecol = wherecol.substring(0, idx);
                wherecol = wherecol.trim();
            }

            rule = rule.substring(0, rule.indexOf(" where "));
            rule = rule.trim();
        }

        // If '(' is missing or comes first, type stays empty and the whole rule is used as the
        // field list.
        int idx = rule.indexOf("(");
        String type = "";
        if (idx > 0) {
            type = rule.substring(0, rule.indexOf("("));
            type = type.trim();
            rule = PatternUtils.getMatchedString("(\\s*\\()(.*)(\\s*\\)\\s*$)", rule);
            rule = rule.trim();
        }

        Object obj = is.opt(type);
        ArrayList<String> list = new ArrayList();
        // An object value is read directly and the where filter does not apply to it. For an
        // array, each object element is filtered by a case-insensitive match on wherecol, and the
        // results of all matching elements are appended. Any other type yields an empty list.
        if (obj instanceof JSONObject) {
            return getValue((JSONObject) obj, rule, username);
        } else if (obj instanceof JSONArray) {
            JSONArray objs = (JSONArray) obj;
            for (int i = 0; i < objs.length(); i++) {
                JSONObject subobj = objs.optJSONObject(i);
                if (subobj != null) {
                    if (wherecol.length() > 0 && whereval.length() > 0) {
                        String subval = subobj.optString(wherecol);
                        if (!subval.equalsIgnoreCase(whereval)) {
                            continue;
                        }
                    }
                    list.addAll(getValue(subobj, rule, username));
                }
            }
            return list;
        }

        return list;
    }

    /**
     * Writes isrelation false for the id into the period's islist table, which keeps the batch
     * query from returning it again; errors are swallowed.
     */
    private void updateListStatus(String id, String tpid) {
        try {
            //如果该条数据存在则修改相应状态
            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);

            JSONObject obj = new JSONObject();
            obj.put("id", id);
            obj.put("isrelation", false);

            sqlservice.save(dbname + "." + "islist", obj);
        } catch (Exception ex) {
        }
    }

    /**
     * Builds one key from the listed fields of obj by joining their values with '-'. Multi-valued
     * fields can expand the key into several results.
     */
    private ArrayList getValue(JSONObject obj, String rule, String username) {
        List<String> fields = Utils.changeStringToList(rule);
        ArrayList<String> list = new ArrayList();
        Object fieldval;
        StringBuilder bufs = new StringBuilder();
        for (int i = 0; i < fields.size(); i++) {
            fieldval = obj.opt(fields.get(i));
            // A single missing field makes the whole rule produce nothing.
            if (fieldval == null) {
                return list;
            }

            if (fieldval instanceof String) {
                //过滤申请人为自己
                if (username.equalsIgnoreCase(fieldval.toString())) {
                    continue;
                }

                if (((String) fieldval).length() > 0) {
                    bufs.append(fieldval);
                }
            } else if (fieldval instanceof JSONArray) {
                //过滤申请人为自己
                ((JSONArray) fieldval).getList().remove(username);
                String vals = Utils.changeListToString(((JSONArray) fieldval).getList(), "", ",");
                if (vals.length() > 0) {
                    bufs.append(vals);
                }
            }
            // Separators go after every field except the last, so a trailing '-' means the last
            // field added nothing.
            if (i < fields.size() - 1) {
                bufs.append("-");
            }

        }
        String datastr = bufs.toString();

        // With several fields, the joined text is split into items. The first item keeps its text,
        // and each further item gets the first item's text up to its last '-' as a prefix, with
        // duplicates dropped. Example: items A-x and y give preval A- and results A-x and A-y.
        if (fields.size() > 1) {
            if (datastr.endsWith("-")) {
                return list;
            }
            List<String> datas = Utils.changeStringToList(datastr);
            String first = datas.get(0);
            String preval = "";
            int idx = first.lastIndexOf("-");
            if (idx > 0) {
                preval = first.substring(0, idx + 1);
            }

            list.add(first);
            for (int i = 1; i < datas.size(); i++) {
                String v = preval + datas.get(i);
                if (!list.contains(v)) {
                    list.add(v);
                }
            }
        } else {
            // A single field yields one item, which may be empty; the caller skips empty values.
            list.add(datastr);
        }


        return list;
    }
}
