/*
 * Runs one low-priority background thread that, while the shared work area reports status 2, finds
 * information snippets whose relation values are still pending and turns each value into relation
 * links to other snippets. The thread waits on the "relation" queue and claims its name in the
 * work area. It then processes batches of up to 100 ids from the selected time period until a
 * fetch yields nothing or the status changes. For each snippet, the template's relation types are
 * tried in ascending grade, and matching snippets are searched in its time period and then in
 * earlier ones through the pretpid chain. The found targets are merged against the stored
 * relations and saved to the period's infosnippet table, with an update notice when relations
 * changed.
 */
package com.dordenia.pips.business.analyse;

import com.dordenia.data.service.SQLService;
import com.dordenia.pips.business.access.InfosnippetAccessor;
import com.dordenia.pips.business.system.ConfigManager;
import com.dordenia.pips.business.system.UserWorkArea;
import com.dordenia.pips.business.timeperiods.GlobalParamManager;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.json.JSONObjectComparator;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * getInstance creates the instance and its thread together; run never returns, so the started
 * thread lives as long as the process.
 */
public class PIPSRelationEngine implements Runnable {

    /**
     * Singleton instance and its worker thread, both set inside the synchronized getInstance; run
     * reads the thread name from here.
     */
    private static PIPSRelationEngine process = null;
    private static Thread thread = null;
    /**
     * Upper bound on new relations per relation type and the page size of each candidate search;
     * run replaces it with the max_relation_num system parameter, using 10 when the stored entry
     * lacks a val.
     */
    int max_relation_num = 10;

    /**
     * Synchronized so that concurrent first calls cannot create two engines and two threads; the
     * thread is started before the instance is returned, so callers never start it themselves.
     */
    public static synchronized PIPSRelationEngine getInstance() {
        if (process == null) {
            process = new PIPSRelationEngine();
            thread = new Thread(process);
            thread.setName("RelationThread");
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
        return process;
    }

    public void run() {
        {
            // Loads the limit once at thread start and never reads it again; a failed lookup is
            // logged and an empty result is ignored, both leaving the default of 10.
            try {
                JSONObject cond = new JSONObject();
                cond.put("name", "max_relation_num");
                JSONObject param = ConfigManager.getInstance().lookSystemParamters(cond);
                JSONArray params = param.optJSONArray("result");
                if (params != null && params.length() > 0) {
                    max_relation_num = params.optJSONObject(0).optInt("val", 10);
                }
            } catch (Exception ex) {
                Logger.getLogger(PIPSRelationEngine.class.getName()).log(Level.SEVERE, null, ex);
            }
            // The "relation" queue is fetched once and passed to waitEngineProcess on every round.
            Queue<String> queue = UserWorkArea.getUserWorkArea().getQueue("relation");
            while (true) {
                try {
                    // Polls once a second until the work area reports status 2, which gates all
                    // processing here; wait(1000) also returns early if pipsstatuslock is
                    // notified.
                    while (UserWorkArea.getUserWorkArea().getPIPSStatus() != 2) {
                        synchronized (UserWorkArea.getUserWorkArea().pipsstatuslock) {
                            UserWorkArea.getUserWorkArea().pipsstatuslock.wait(1000);
                        }
                    }
                    // Waits through waitEngineProcess before each batch; the status is checked
                    // again afterwards because it may have changed during the wait.
                    UserWorkArea.getUserWorkArea().waitEngineProcess(queue);
                    if (UserWorkArea.getUserWorkArea().getPIPSStatus() == 2) {
                        long btime = System.currentTimeMillis();
                        // insertThread must succeed before processing, and the same name is
                        // removed afterwards; if it returns false the round is skipped and only
                        // the timing line is logged.
                        if (UserWorkArea.getUserWorkArea().insertThread(thread.getName())) {
                            process();
                            UserWorkArea.getUserWorkArea().removeThread(thread.getName());

                            // After a batch the "globalinfoparam" engine is notified, matching the
                            // relation update notices created with createGlobalInfoParam in
                            // processSingleInfoSnippet.
                            UserWorkArea.getUserWorkArea().notifyEngineProcess("globalinfoparam");
                        }
                        long ptime = System.currentTimeMillis() - btime;
                        // Elapsed time of the round in milliseconds, logged at error level even on
                        // success, and also when insertThread refused the round.
                        OriLog.getLogger(getClass()).error("==========>process time = " + ptime + " ms!");
                    }
                } catch (Exception ex) {
                    // Any exception is logged and the endless loop continues with the next round.
                    OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
                }
            }
        }
    }

    /**
     * Works only when the selected time period is flagged current; other periods are left
     * untouched. Each pass reads the relation queue, fetches up to 100 pending ids, loads their
     * snippets with lookISLists and handles them one by one. The loop ends when a fetch finds no
     * pending ids or no snippets, or when the status leaves 2.
     */
    private void process() {
        try {
            JSONObject selecttp = UserWorkArea.getUserWorkArea().getSelectTimeperiod();
            if (selecttp != null && selecttp.optBoolean("current")) {//当前时间段
                String tpid = selecttp.getString("tpid");
                String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
                if (dbname == null) {
                    return;
                }
                while (UserWorkArea.getUserWorkArea().getPIPSStatus() == 2) {//信息处理状态
                    UserWorkArea.getUserWorkArea().getDatasFromQueue("relation");//读取信息队列
                    ArrayList<String> isids = this.getDatasFromDB();//获取待处理数据
                    if (isids.isEmpty()) {
                        return;
                    }
                    JSONObject cond = new JSONObject();
                    cond.put("condition", "id in (" + Utils.changeListToString(isids) + ")");
                    JSONObject ret = InfosnippetAccessor.getInstance().lookISLists(cond);//获取信息片段
                    JSONArray gislists = ret.optJSONArray("result");
                    if (gislists == null || gislists.length() == 0) {
                        return;
                    }
                    // The status is rechecked before every snippet, so a status change stops the
                    // batch midway; unhandled snippets are not saved and remain pending.
                    for (int i = 0; UserWorkArea.getUserWorkArea().getPIPSStatus() == 2 && i < gislists.length(); i++) {
                        JSONObject is = gislists.getJSONObject(i);
                        processSingleInfoSnippet(is, tpid);
                    }
                }
            }
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * Returns ids of at most 100 snippets whose relationval status is false and whose own status
     * is null or normal. Exceptions are swallowed, so a failed query looks like an empty list and
     * makes process return.
     */
    private ArrayList getDatasFromDB() {
        ArrayList ids = new ArrayList();
        try {
            JSONObject cond = new JSONObject();
            cond.put("nPerPage", 100);
            cond.put("fieldlists", "id");
            cond.put("condition", "relationval.status=false  and ( status = null or status = 'normal')");
            JSONObject info = InfosnippetAccessor.getInstance().lookInfosnippets(cond);
            JSONArray infos = info.optJSONArray("result");
            if (infos != null) {
                for (int i = 0; i < infos.length(); i++) {
                    ids.add(infos.getJSONObject(i).optString("id"));
                }
            } else {
                OriLog.getLogger(getClass()).error("==========>not find relation value !");
            }
        } catch (Exception ex) {
        }
        return ids;
    }

    /**
     * Recomputes the relations of one snippet and saves them together with status updates for its
     * relation values. Deleted snippets, and snippets whose template has no relation types, are
     * only marked processed. The database name comes from the selected period tpid, while template
     * lookup and candidate search use the snippet's own timeperiod field.
     */
    private void processSingleInfoSnippet(JSONObject is, String tpid) throws Exception {
        String id = is.getString("id");
        String isstatus = is.optString("status");

        String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
        if (dbname == null) {
            return;
        }

        SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
        if (isstatus.equalsIgnoreCase("deleted")) {//已经删除该信息片段
            // For a deleted snippet no relations are searched; relationval status is set to true
            // directly, so getDatasFromDB no longer selects it.
            String sql = "update " + dbname + ".infosnippet set relationval->status = true where id ='" + id + "'";
            sqlservice.execute(sql);
            return;
        }

        String inhertitle = is.optString("inhertitle");
        String localtitle = is.optString("localtitle");
        JSONObject tpl = UserWorkArea.getUserWorkArea().getIsTemplate(inhertitle, is.optString("timeperiod"));//获取模板
        // A missing template is only logged; below it is treated the same as a template with no
        // relation types.
        if (tpl == null) {
            OriLog.getLogger(getClass()).error("获取感知结构顶点<" + inhertitle + ">的信息片段模板失败！");
        }
        JSONArray relationtype = (tpl == null) ? null : tpl.optJSONArray("relation");
        if (relationtype == null || relationtype.length() == 0) {
            sqlservice.execute(SQLService.bind("update " + dbname + ".infosnippet set relationval->status = true where id = ?", id));
            return;
        }
        Collections.sort(relationtype.getList(), new JSONObjectComparator("grade"));//按照优先级排序，由小到大排列
        JSONObject cond = new JSONObject();
        cond.put("fieldlists", "relation,relationval");
        cond.put("condition", "id ='" + id + "'");
        // Reloads relation and relationval from the database by id; the record passed in is used
        // only for id, status, titles and timeperiod.
        JSONObject ret = InfosnippetAccessor.getInstance().lookInfosnippets(cond);//获取当前信息片段
        JSONArray isdatas = ret.optJSONArray("result");
        if (isdatas == null || isdatas.length() == 0) {
            OriLog.getLogger(getClass()).error("==============>cannot find infosnippet<" + id + "> information.\n");
            return;
        }
        JSONObject isdata = isdatas.getJSONObject(0);
        JSONArray relations = isdata.optJSONArray("relation");//当前信息片段的关系
        if (relations == null) {
            relations = new JSONArray();
        }
        JSONArray relationvals = isdata.optJSONArray("relationval");//当前信息片段的关系值
        // Without relationval the method returns without saving anything.
        if (relationvals == null) {
            return;
        }
        JSONArray newrelationvals = new JSONArray();
        JSONArray newrelations = new JSONArray();

        // Keyed by target id across all relation types; because types run in ascending grade, a
        // target first found under a lower grade keeps that grade and type, and later finds only
        // append their annotation value to the same annovals array.
        HashMap<String, JSONArray> destids = new HashMap<String, JSONArray>();//目标信息片段id列表
        for (int i = 0; i < relationtype.getList().size(); i++) {//按照优先级由小到大的顺序搜索
            JSONObject model = (JSONObject) relationtype.getList().get(i);
            String type = model.optString("type");
            int grade = model.optInt("grade");
            boolean valid = model.optBoolean("valid");
            int count = 0;//关系个数
            // Only relation values of this type are considered; count limits new relations per
            // type and is shared by all of this type's values.
            JSONArray vals = relationvals.getJSONArrayByKey("type", type);
            for (int j = 0; vals != null && j < vals.length(); j++) {
                JSONObject valobj = vals.optJSONObject(j);
                String inhertitle0 = valobj.optString("inhertitle");
                boolean status = valobj.optBoolean("status", true);
                Object val1 = valobj.opt("val");
                // A value with no val yields an entry carrying only its id and is not searched.
                if (val1 == null) {
                    JSONObject obj = new JSONObject();
                    obj.put("id", valobj.optString("id"));
                    newrelationvals.put(obj);
                    continue;
                }
                // Pending values are marked processed here even when the search below is skipped,
                // so reaching the limit or an invalid type still clears them.
                if (status == false) {
                    JSONObject obj = new JSONObject();
                    obj.put("id", valobj.optString("id"));
                    obj.put("status", true);
                    newrelationvals.put(obj);
                }
                if (count >= max_relation_num || !valid) {
                    continue;
                }
                JSONArray otherisdatas = new JSONArray();
                // An object val names its target directly; its tpid is copied to timeperiod so the
                // loop below reads the period the same way as for searched candidates.
                if (val1 instanceof JSONObject) {
                    String tid = ((JSONObject) val1).optString("tpid");
                    if (tid.length() > 0) {
                        ((JSONObject) val1).put("timeperiod", tid);
                    }
                    otherisdatas.put(val1);
                } else {
                    // A string val is matched against other snippets with the same val and type,
                    // starting in the snippet's own period and walking back through pretpid.
                    String val = (String) val1;
                    String tpid1 = is.optString("timeperiod");
                    JSONObject selecttp = UserWorkArea.getUserWorkArea().getTimeperiod("", tpid1);
                    cond = new JSONObject();
                    // Excludes the snippet itself and any snippet whose status is neither null nor
                    // normal.
                    cond.put("condition", SQLService.bind("relationval.val=? and relationval.type=?", val, type) +
                            " and id !='" + id + "'" +
                            " and ( status = null or status = 'normal')");
                    cond.put("fieldlists", "id,property,relationval");
                    // The page size equals the limit, so each period is read max_relation_num
                    // snippets at a time.
                    cond.put("nPerPage", max_relation_num);
                    while (true) {
                        // page is reset to 1 on each pass, so every period is read from its first
                        // page.
                        int page = 1;
                        cond.put("tpid", tpid1);
                        cond.put("pageNumber", page);
                        JSONObject otheris = InfosnippetAccessor.getInstance().lookInfosnippets(cond);
                        int total = otheris.optInt("total");
                        int size = otheris.optInt("size");
                        int othercount = size;
                        HashMap<String, List> groupids = new HashMap<String, List>();
                        HashMap<String, List> grouptpids = new HashMap<String, List>();
                        // Pages until the accumulated size reaches total; a first page of size 0
                        // skips the period. Example: total 25 with page size 10 gives sizes 10, 10
                        // and 5, so othercount reaches 25 after the third page and the loop
                        // breaks.
                        while (size > 0 && othercount <= total) {
                            JSONArray otherisdatas1 = otheris.optJSONArray("result");
                            for (int k = 0; otherisdatas1 != null && k < otherisdatas1.length(); k++) {
                                JSONObject data = otherisdatas1.optJSONObject(k);
                                JSONArray relvals = data.optJSONArray("relationval");
                                // The candidate's group title comes from the first entry of its
                                // relationval.
                                String inhertitle1 = relvals.optJSONObject(0).optString("inhertitle");
                                JSONObject property = data.optJSONObject("property");
                                String localtitle1 = property.optString("localtitle");
                                // Skips candidates that share both the value's inhertitle and the
                                // source snippet's localtitle; an empty inhertitle on the value
                                // turns this filter off.
                                if (inhertitle0.length() > 0 && inhertitle0.equals(inhertitle1) && localtitle.equals(localtitle1)) {
                                    continue;
                                }
                                // Titled candidates are grouped by "inhertitle:localtitle"; only
                                // the first of each group becomes a target, while every member's
                                // id and period are collected for isids and tpids. Example: three
                                // hits keyed "A:x" give one target whose isids holds all three
                                // ids.
                                if (inhertitle1.length() > 0) {
                                    List groupislist = groupids.get(inhertitle1 + ":" + localtitle1);
                                    List grouptpislist = grouptpids.get(inhertitle1 + ":" + localtitle1);
                                    if (grouptpislist == null) {
                                        grouptpislist = new ArrayList();
                                        grouptpids.put(inhertitle1 + ":" + localtitle1, grouptpislist);
                                    }
                                    if (groupislist == null) {
                                        groupislist = new ArrayList();
                                        groupids.put(inhertitle1 + ":" + localtitle1, groupislist);
                                        if (property != null) {
                                            data.put("localtitle", localtitle1);
                                            if (property.has("serialno")) {
                                                data.put("serialno", property.opt("serialno"));
                                            }
                                            if (property.has("version")) {
                                                data.put("version", property.opt("version"));
                                            }
                                        }
                                        data.put("timeperiod", tpid1);
                                        // Only grade 4 types carry the matched val as an
                                        // annotation value; other grades pass an empty one, which
                                        // adds nothing to annovals later.
                                        if (grade == 4) {
                                            data.put("val", val);
                                        } else {
                                            data.put("val", "");
                                        }
                                        otherisdatas.put(data);
                                    }
                                    groupislist.add(data.optString("id"));
                                    grouptpislist.add(tpid1);
                                } else {
                                    if (property != null) {
                                        data.put("localtitle", localtitle1);
                                        if (property.has("serialno")) {
                                            data.put("serialno", property.opt("serialno"));
                                        }
                                        if (property.has("version")) {
                                            data.put("version", property.opt("version"));
                                        }
                                    }
                                    data.put("timeperiod", tpid1);
                                    if (grade == 4) {
                                        data.put("val", val);
                                    } else {
                                        data.put("val", "");
                                    }
                                    otherisdatas.put(data);
                                }
                            }
                            if (othercount == total) {
                                break;
                            }
                            page++;
                            cond.put("pageNumber", page);
                            otheris = InfosnippetAccessor.getInstance().lookInfosnippets(cond);
                            // A failing page ends paging for this period; rows already gathered
                            // are kept.
                            if (otheris.optInt("returncode") != 1) {
                                break;
                            }
                            size = otheris.optInt("size");
                            othercount += size;
                        }
                        // Attaches each group's full id and period lists to the target built from
                        // its first id. groupids is created per period, so groups are not merged
                        // across periods.
                        for (Map.Entry<String, List> entry : groupids.entrySet()) {
                            List<String> ids1 = entry.getValue();
                            String id1 = ids1.get(0);
                            JSONObject obj = otherisdatas.getJSONObjectByKey("id", id1);
                            obj.put("isids", ids1);
                            obj.put("tpids", grouptpids.get(entry.getKey()));
                        }
                        tpid1 = selecttp.optString("pretpid");//查找下一个
                        // Walks back period by period until at least max_relation_num targets are
                        // gathered or no earlier period exists; the gathered total can exceed the
                        // limit, which the loop below caps.
                        if (otherisdatas.length() >= max_relation_num || tpid1.length() == 0) {
                            break;
                        }
                        selecttp = UserWorkArea.getUserWorkArea().getTimeperiod("", tpid1);
                    }
                }
                // Turns candidates into relation entries in order, at most max_relation_num new
                // targets per type; a repeat of a known target only adds its annotation value.
                for (int k = 0; otherisdatas != null && k < otherisdatas.length(); k++) {
                    JSONObject other = otherisdatas.getJSONObject(k);
                    String timeperiod = other.optString("timeperiod");
                    Object localtitle1 = other.opt("localtitle");
                    Object serialno = other.opt("serialno");
                    Object version = other.opt("version");
                    String annoval = other.optString("val");//算法模型的等级4用
                    String destisid = other.optString("id");

                    // The annovals array here is the same object stored in the earlier relation
                    // entry, so appending to it updates that entry.
                    if (destids.containsKey(destisid)) {//已经存在
                        if (annoval.length() > 0) {
                            JSONArray annovals = destids.get(destisid);
                            annovals.put(annoval);
                        }
                    } else {
                        JSONArray annovals = new JSONArray();
                        if (annoval.length() > 0) {
                            annovals.put(annoval);
                        }
                        destids.put(destisid, annovals);
                        JSONObject obj = new JSONObject();
                        obj.put("grade", grade);
                        obj.put("id", destisid);
                        obj.put("tpid", timeperiod);
                        obj.put("annovals", annovals);
                        Object isids = other.opt("isids");
                        if (isids != null) {
                            obj.put("isids", isids);
                            obj.put("tpids", other.opt("tpids"));
                        }
                        obj.put("type", type);
                        if (localtitle1 != null) {
                            obj.put("localtitle", localtitle1);
                        }
                        if (serialno != null) {
                            obj.put("serialno", serialno);
                        }
                        if (version != null) {
                            obj.put("version", version);
                        }
                        newrelations.put(obj);
                        count++;
                        if (count >= max_relation_num) {
                            break;
                        }
                    }
                }
            }
        }

        for (int i = 0; i < relationvals.length(); i++) {//模板未列其类型的待处理关系值（如客户端存回的未知关联）也记为已处理，否则下一轮以空表覆盖全部关系值
            JSONObject valobj = relationvals.optJSONObject(i);
            if (!valobj.optBoolean("status", true) && relationtype.getJSONObjectByKey("type", valobj.optString("type")) == null) {
                newrelationvals.put(new JSONObject().put("id", valobj.optString("id")).put("status", true));
            }
        }
        // After merging, newrelations holds only targets that are new or whose annotation values
        // changed, and relations holds stored entries that matched no found target.
        mergeRelation(newrelations, relations);
        // Each unmatched stored relation is appended as an entry carrying only its id, so the
        // saved relation list names it alongside the new ones.
        for (int i = 0; i < relations.length(); i++) {
            JSONObject relation1 = relations.optJSONObject(i);
            String id1 = relation1.optString("id");
            JSONObject obj = new JSONObject();
            obj.put("id", id1);
            newrelations.put(obj);
        }
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("relationval", newrelationvals);
        // The relation field and the update notice are written only when there is something in
        // newrelations; relationval updates are saved in every case.
        if (newrelations.length() > 0) {
            obj.put("relation", newrelations);//更新
            JSONObject info = new JSONObject();
            info.put("val", id);
            info.put("name", "relation");
            info.put("type", "update");
            GlobalParamManager.getInstance().createGlobalInfoParam(info);
        }
        // Writes id, relationval and, when present, relation to the time period's infosnippet
        // table.
        sqlservice.save(dbname + ".infosnippet", obj);
    }

    /**
     * Compares freshly built relations with stored ones in place. Both lists are walked backward
     * so that removals do not shift indexes still to be visited. A new entry matches a stored one
     * when id, type, localtitle, serialno, version, isids, tpids and tpid are all equal as
     * strings; the stored entry is then dropped, and the new one too if its vals string is equal.
     */
    private void mergeRelation(JSONArray newvals, JSONArray oldvals) {
        for (int i = newvals.length() - 1; i >= 0; i--) {
            JSONObject valobj = newvals.optJSONObject(i);
            String id = valobj.optString("id");
            String type = valobj.optString("type");
            String localtitle = valobj.optString("localtitle");
            String serialno = valobj.optString("serialno");
            String version = valobj.optString("version");
            String isids = valobj.optString("isids");
            String tpids = valobj.optString("tpids");
            String tpid = valobj.optString("tpid");
            // annovals is flattened into vals, joined through changeListToString, and count, the
            // form in which stored relations keep it. Example: two annotation values give count 2,
            // while none gives vals "" and count 0.
            ArrayList annovals = valobj.optJSONArray("annovals") != null ? valobj.optJSONArray("annovals").getList() : new ArrayList();//算法模型
            String annoval = "";//算法模型
            int annonum = 0;
            try {
                if (annovals != null) {
                    if (!annovals.isEmpty()) {
                        annoval = Utils.changeListToString(annovals, "", ",");
                        annonum = annovals.size();
                    }
                    valobj.remove("annovals");
                }
                valobj.put("vals", annoval);
                valobj.put("count", annonum);
            } catch (JSONException ex) {
            }

            boolean isFind = false;
            for (int j = oldvals.length() - 1; j >= 0; j--) {
                JSONObject valobj1 = oldvals.optJSONObject(j);
                String id1 = valobj1.optString("id");
                String type1 = valobj1.optString("type");
                String localtitle1 = valobj1.optString("localtitle");
                String serialno1 = valobj1.optString("serialno");
                String version1 = valobj1.optString("version");
                String isids1 = valobj1.optString("isids");
                String tpids1 = valobj1.optString("tpids");
                String tpid1 = valobj1.optString("tpid");
                String annoval1 = valobj1.optString("vals");
                // Example: a new entry for target B whose vals equals that of the stored entry for
                // B removes both, leaving B unchanged; if only vals differs, the stored entry is
                // removed and the new one is kept for saving.
                if (id1.equals(id)
                        && type1.equals(type)
                        && localtitle1.equals(localtitle)
                        && serialno1.equals(serialno)
                        && version1.equals(version)
                        && isids1.equals(isids)
                        && tpids1.equals(tpids)
                        && tpid1.equals(tpid)) {
                    // The break means only the first match found from the end is removed.
                    oldvals.getList().remove(j);
                    if (annoval1.equals(annoval)) {
                        isFind = true;
                    }
                    break;
                }
            }
            if (isFind) {
                newvals.getList().remove(i);
            }
        }
    }
}
