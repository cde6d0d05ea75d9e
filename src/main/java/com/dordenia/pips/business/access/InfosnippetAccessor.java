/*
 * Reads and writes info-snippet records, their list rows ("islist") and the labels of perception
 * nodes, all stored in the database that the user work area names for a time-period id. Every
 * public method returns a JSONObject whose "returncode" is 1 on success, or -3 with a "returnmsg"
 * on a failed check or a caught exception. Create, update, delete and restore each write the
 * infosnippet and islist tables together. They then refresh the perception-node caches through
 * PIPSStrucAccessor, post change notices through GlobalParamManager and wake the work-area
 * engines. Private helpers turn template rule strings such as system(...), percnode(...) or
 * mainstruct(...), with an optional where clause, into initial field values and annotation lists.
 * The user-label methods rewrite both a node's label array and the matching structure-parameter
 * text.
 */
package com.dordenia.pips.business.access;

import com.dordenia.data.service.SQLService;
import com.dordenia.data.util.SQLUtils;
import com.dordenia.pips.business.analyse.PIPSGlobalInfoEngine;
import com.dordenia.pips.business.manager.PIPSStructManager;
import com.dordenia.pips.business.summary.GlobalInfoAccessor;
import com.dordenia.pips.business.system.UserWorkArea;
import com.dordenia.pips.business.timeperiods.GlobalParamManager;
import com.dordenia.pips.business.timeperiods.PIPSAbilityManager;
import com.dordenia.pips.util.PipsConstants;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.object.BinaryObject;
import com.dordenia.platform.util.DateUtils;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.JSONUtils;
import com.dordenia.platform.util.ObjectUtils;
import com.dordenia.platform.util.PatternUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.os.OsTool;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InfosnippetAccessor
{

    /**
     * Lazily created single instance. The class keeps no other state, so every call works from the
     * shared UserWorkArea and the services it hands out.
     */
    private static InfosnippetAccessor inst = null;

    /**
     * Synchronized so that two first callers racing here still end up sharing one instance.
     */
    public static synchronized InfosnippetAccessor getInstance() {
        if (inst == null)
            inst = new InfosnippetAccessor();
        return inst;
    }

    /**
     * 批量获取信息片段列表数据
     */
    public JSONObject lookISLists(JSONObject cond)
            throws Exception {
        // The result starts with returncode 1 but is returned only on the failure paths. On
        // success the method returns the service's own inner result object instead.
        JSONObject result = new JSONObject();//查询成功为 1
        result.put("returncode", 1);
        try {
            // The condition is a raw SQL fragment placed after "where". Callers in this class pass
            // forms like "id ='...'".
            String condition = cond.optString("condition");//查询条件
            String fieldlists = cond.optString("fieldlists");//查询字段
            String tpid = cond.optString("tpid");//时间阶段
            // The page number defaults to 1 and the page size to 0. Both go to SQLService.execute
            // unchanged, which decides how they are applied.
            int npage = cond.optInt("pageNumber", 1);//查询页
            int nperpage = cond.optInt("nPerPage", 0);//每页条数

            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            //获取时间阶段信息库名
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            // A null name means the time period's database is not open for this user, so no query
            // is attempted.
            if (dbname == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "没有打开时间阶段信息库！");
                return result;
            }
            //拼接出sql查询条件
            String sql = "select " + (fieldlists.length() == 0 ? "*" : fieldlists) + " from " +dbname + "." +  "islist" + " where ";
            if (condition.length() > 0)
                sql += condition;
            else
                sql += " status != 'deleted'";
            //根据拼出的sql执行查询，然后返回结果
            JSONObject ret = sqlservice.execute(sql, npage, nperpage);
            // Any service failure is passed back to the caller exactly as it came.
            if (ret.optInt("returncode") != 1)
                return ret;
            // The service wraps its answer in result[0]. That inner object, which holds its own
            // "result" array, is what callers read with optJSONArray("result").
            return ret.getJSONArray("result").getJSONObject(0);
        }
        catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }

    /**
     * 根据条件批量查询信息片段
     */
    public JSONObject lookInfosnippets(JSONObject cond)
            throws Exception {
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            String condition = cond.optString("condition");
            String fieldlists = cond.optString("fieldlists");
            String tpid = cond.optString("tpid");
            int npage = cond.optInt("pageNumber", 1);
            int nperpage = cond.optInt("nPerPage", 0);

            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            if (dbname == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "没有打开时间阶段信息库！");
                return result;
            }
            // Unlike lookISLists, no status filter is added when the condition is empty, so
            // deleted snippets are included.
            String sql = "select " + (fieldlists.length() == 0 ? "*" : fieldlists) + " from " + dbname + "." + "infosnippet";
            if (condition.length() > 0)
                sql = sql + " where " + condition;
            JSONObject ret = sqlservice.execute(sql, npage, nperpage);
            if (ret.optInt("returncode") != 1)
                return ret;
            return ret.getJSONArray("result").getJSONObject(0);
        }
        catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }

    /**
     * 获取信息片段模板
     */
    public JSONObject getInfoSnippetFormat(JSONObject cond)
            throws Exception {
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            // The name of the perception-structure node whose snippet template is wanted.
            String name = cond.optString("name");// 结构顶点名
            String tpid = cond.optString("tpid");//时间阶段
            if (name.length() == 0) {
                result.put("returncode", -3);
                result.put("returnmsg", "感知结构顶点名称不能为空！");
                return result;
            }
            //以下两步：获取时间阶段信息库名称——————通过时间阶段工作区，获取时间阶段名
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            if (dbname == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "没有打开时间阶段信息库！");
                return result;
            }
            //以下两步：获取感知结构顶点信息片段模板——————通过用户工作区按感知结构顶点名获取。
            JSONObject tpl = UserWorkArea.getUserWorkArea().getIsTemplate(name, tpid);
            if (tpl == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "获取感知结构顶点的信息片段模板失败！");
                return result;
            }
            result.put("result", tpl);
        }
        catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }

    /**
     * 获取信息片段
     */
    public JSONObject getInfoSnippet(JSONObject cond) throws Exception {
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            String id = cond.optString("id");
            String tpid = cond.optString("tpid");//时间阶段
            // When true, the query is run with the service's fetchfile setting switched on so that
            // stored file content comes back with the row.
            boolean fetchfile = cond.optBoolean("fetchfile");
            //信息片段标识判空
            if (id.length() == 0) {
                result.put("returncode", -3);
                result.put("returnmsg", "信息片段标识不能为空！");
                return result;
            }

            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            //通过用户工作区，获取时间阶段信息库的库名
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            if (dbname == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "没有打开时间阶段信息库！");
                return result;
            }

            // The snippet is looked up by id alone; at most the first matching row is used below.
            String sql = "select * from " + dbname + "." + "infosnippet" + " where " + "id" + "='" + id + "'";
            //如果需要获取文件，需要执行set命令
            if (fetchfile)
                sqlservice.execute("set fetchfile = true");
            JSONObject ret = sqlservice.execute(sql);

            if ( fetchfile )
                sqlservice.execute("set fetchfile = false");

            if (ret.optInt("returncode") != 1)
                return ret;

            // The inner result's own "result" array holds the rows. If it is empty, the returned
            // object has no "result" key, which callers treat as "not found".
            ret = ret.getJSONArray("result").getJSONObject(0);
            JSONArray rets = ret.optJSONArray("result");
            if ((rets != null) && (rets.length() > 0)) {
                JSONObject is = rets.getJSONObject(0);
                int usetotal1 = is.optInt("usetotal");
                int sharetotal1 = is.optInt("sharetotal");

                JSONArray userecord = is.optJSONArray("userecord");
                JSONArray sharerecord = is.optJSONArray("sharerecord");
                // The counters are recomputed from the actual lengths of the use and share record
                // arrays. A missing array counts as 0.
                int usetotal = userecord == null ? 0 : userecord.length();
                int sharetotal = sharerecord == null ? 0 : sharerecord.length();
                // Stored counters that disagree are corrected in the returned object and written
                // back as a partial record holding only the id and the two counts. For example, 3
                // userecord entries against a stored usetotal of 2 saves usetotal 3.
                if ((sharetotal1 != sharetotal) || (usetotal1 != usetotal)) {
                    is.put("usetotal", usetotal);
                    is.put("sharetotal", sharetotal);
                    JSONObject totalis = new JSONObject();
                    totalis.put("id", id);
                    totalis.put("usetotal", usetotal);
                    totalis.put("sharetotal", sharetotal);
                    sqlservice.save(dbname + "." + "infosnippet", totalis);
                }
                result.put("result", is);
            }
        }
        catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }

    /**
     * 获取非结构化数据内容
     */
    //字段 dcontent 为文件名（String 或 byte[]），通过它提取文件内容
    public JSONObject getUnstructData(JSONObject cond)
            throws Exception {
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            // dcontent is either the stored file's id, as a string or as bytes, or the raw content
            // bytes themselves.
            Object dcontent = cond.opt("dcontent");
            String tpid = cond.optString("tpid");
            String filename = cond.optString("filename");
            if (dcontent == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "信息片段非结构化数据内容不能为空！");
                return result;
            }
            // The id as text. It is empty when dcontent is neither a String nor a byte array.
            String fname = (dcontent instanceof String) ? (String)dcontent : dcontent instanceof byte[] ? new String((byte[])dcontent) : "";
            // Bytes that are not a stored file's id are the content itself, kept in the record
            // as the template's default (initInfoSnippet); they are handed out as they are.
            if (dcontent instanceof byte[] && !Utils.isObjectId((byte[]) dcontent)) {
                // With a target filename the bytes are written there and the filename is returned.
                // Without one they go to the binary cache and the cache key, read as a string, is
                // returned.
                if (filename.length() > 0)
                    org.apache.commons.io.FileUtils.writeByteArrayToFile(new java.io.File(filename), (byte[]) dcontent);
                result.put("result", filename.length() > 0 ? filename : new String(BinaryObject.saveBinaryDataToCache((byte[]) dcontent, "")));
                return result;
            }

            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            if (dbname == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "没有打开时间阶段信息库！");
                return result;
            }
            //拼接sql语句
            String sql = "getbinary " + fname + " from " + dbname + " to ";
            if (filename.length() > 0)
                sql = sql + filename;
            else
                sql = sql + "cache";
            //执行sql并返回结果
            JSONObject ret = sqlservice.execute(sql);
            if (ret.optInt("returncode") != 1)
                return ret;
            // The stored id is returned in both the file and the cache case, so the caller finds
            // the content under that id or at the path it supplied.
            result.put("result", fname);
        }
        catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }

    /**
     * 初始化信息片段数据
     */
    public JSONObject initInfoSnippet(JSONObject cond)
            throws Exception
    {
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            // The same cond ("name", "tpid") selects the template, so the name checks and the
            // open-database check of getInfoSnippetFormat apply here too.
            JSONObject ret = getInfoSnippetFormat(cond);//先调用getInfoSnippetFormat方法获取信息片段模板
            if (ret.optInt("returncode") != 1) {
                return ret;
            }
            JSONObject data = new JSONObject();
            JSONObject model = ret.optJSONObject("result");
            // Default content is built recursively from the template's mainstruct fields by
            // createObjectData.
            data.put("mainstruct", createObjectData(model.optJSONArray("mainstruct")));//级联添加信息片段内容
            // Each template annotation gets an empty "val" and is followed by a copy typed "user".
            // So n template entries become 2n entries, each system-style entry paired with a user
            // one of the same name.
            JSONArray annotations = model.optJSONArray("annotation");//获取标注模板，为每个标注添加用户自定义项
            if (annotations != null) {
                JSONArray annos = new JSONArray();
                for (int i = 0; i < annotations.length(); i++) {
                    JSONObject anno = annotations.getJSONObject(i);
                    anno.put("val", new JSONArray());
                    annos.put(anno);
                    // The copy is made after "val" has been set, so the user entry also starts
                    // with an empty value list.
                    JSONObject useranno = new JSONObject(anno.toElement("anno"));
                    useranno.put("type", "user");
                    annos.put(useranno);
                }
                data.put("annotation", annos);
            }
            result.put("result", data);
        }
        catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }

    /**
     * 创建信息片段
     */
    @SuppressWarnings("rawtypes")
    public JSONObject createInfoSnippet(JSONObject is)
            throws Exception
    {
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            // Getting the template first validates the node name and the open database before
            // anything is written.
            JSONObject ret = getInfoSnippetFormat(is);
            if (ret.optInt("returncode") != 1) {
                return ret;
            }
            String tpid = is.optString("tpid");
            String label = is.optString("label");

            JSONObject selecttp = UserWorkArea.getUserWorkArea().getSelectTimeperiod();
            // An empty tpid falls back to the selected period. It is written back into the input
            // so that later lookups with the same object use it.
            if (tpid.length() == 0) {
                tpid = selecttp.optString("tpid");
                is.put("tpid", tpid);
            }
            //获取时间阶段名
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            //根据传入的顶点名获取感知结构顶点信息
            JSONObject percnode = UserWorkArea.getUserWorkArea().getPercNode("name", is.optString("name"), tpid);

            if (percnode == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "获取感知结构顶点信息失败！(" + is.toString() + ")");
                return result;
            }

            // A new snippet starts with zero use and share counts. The counts are corrected later
            // by getInfoSnippet whenever they drift from the record arrays.
            JSONObject data = new JSONObject();
            data.put("usetotal", 0);
            data.put("sharetotal", 0);
            JSONObject model = ret.optJSONObject("result");

            JSONObject mainstruct = is.optJSONObject("mainstruct");

            if (mainstruct == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "信息片段主体结构数据不能为空！");
                return result;
            }
            JSONArray annotation = is.optJSONArray("annotation");

            // One new travel-record entry, filled from the template's travelrecord rules, is
            // appended to whatever the caller sent. Its archivedstatus is "retrieved" when earlier
            // entries exist and "created" otherwise.
            JSONArray travelrecord = is.optJSONArray("travelrecord");
            if (travelrecord == null) {
                travelrecord = new JSONArray();
            }
            JSONObject obj = createTravalRecord(model.optJSONArray("travelrecord"));
            if (travelrecord.length() > 0)
                obj.put("archivedstatus", "retrieved");
            else {
                obj.put("archivedstatus", "created");
            }
            travelrecord.put(obj);

            data.put("mainstruct", mainstruct);
            data.put("travelrecord", travelrecord);

            JSONArray userrecord = is.optJSONArray("userecord");
            data.put("userecord", userrecord);
            JSONArray sharerecord = is.optJSONArray("sharerecord");
            data.put("sharerecord", sharerecord);

            JSONObject islist = new JSONObject();
            // Passing a null id makes createPropertyData keep every rule that yields a value,
            // whatever its valmethod. Fields flagged "islist" in the template are also copied into
            // the islist row being built.
            JSONObject property = createPropertyData(null, model.optJSONArray("property"), islist, percnode, mainstruct, null);

            property.put("semantic", new JSONArray());
            islist.put("semantic", new JSONArray());
            data.put("property", property);

            // With no stored annotations (null), the result is the caller's annotations merged by
            // name, plus system entries built from the template fields that carry an annotype.
            JSONArray annotations = createAnnotationDatas(model.optJSONArray("mainstruct"), model.optJSONArray("annotation"), mainstruct, annotation, null);

            if ((annotations != null) && (annotations.length() > 0)) {
                data.put("annotation", annotations);
            }
            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();

            data.put("status", "normal");
            data.put("label", label);
            JSONObject jsonSource = is.optJSONObject("source");
            if (jsonSource != null) {
                data.put("source", jsonSource);
            }

            // The record is saved without an id, so the id is taken from the save result that
            // follows.
            ret = sqlservice.save(dbname + "." + "infosnippet", data);
            if (ret.optInt("returncode") != 1) {
                return ret;
            }
            String id = ret.getJSONArray("result").getJSONObject(0).optString("id");
            result.put("result", id);

            // The id is added so that the ability processing below can identify the stored record.
            data.put("id", id);

            islist.put("status", "normal");
            // The semantic and relation flags on the list row follow whether the selected period
            // is the current one.
            islist.put("issemantic", selecttp.getBoolean("current"));
            islist.put("isrelation", selecttp.getBoolean("current"));

            islist.put("id", id);
            islist.put("label", label);
            if (percnode.has("access"))
                islist.put("access", percnode.optBoolean("access"));

            // The list row is saved including its empty "semantic" array. That key is removed
            // afterwards so it is not passed on to the perception-node list update.
            sqlservice.save(dbname + "." + "islist", islist);

            islist.remove("semantic");

            PIPSStrucAccessor.getInstance().updatePercNodeISLists(tpid, islist, false);
            // The perception-node cache is rebuilt only after the node's snippet list has been
            // updated, so the cache includes the new row.
            PIPSStrucAccessor.getInstance().cachePercNodes(tpid);

            // Global-info notices, ability processing and engine wake-ups happen only for the
            // current period. A snippet added to a past period is stored but triggers nothing.
            if (selecttp.getBoolean("current"))
            {
                if ((annotations != null) && (annotations.length() > 0)) {
                    JSONObject info = new JSONObject();
                    info.put("name", "annotation");
                    info.put("val", id);
                    info.put("type", "insert");
                    GlobalParamManager.getInstance().createGlobalInfoParam(info);
                }
                PIPSAbilityManager.getInstance().processAbilityInfo(data, tpid);

                if (selecttp.getBoolean("current")) {
                    UserWorkArea.getUserWorkArea().notifyEngineProcess("semantic");
                    UserWorkArea.getUserWorkArea().notifyEngineProcess("relationval");
                }
            }
        }
        catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }

    /**
     * 根据id更新相关数据
     */
    @SuppressWarnings("rawtypes")
    public JSONObject updateInfoSnippet(JSONObject is)
            throws Exception
    {
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            String id = is.optString("id");
            if (id.length() == 0) {
                result.put("returncode", -3);
                result.put("returnmsg", "信息片段标识不能为空！");
                return result;
            }
            //获取时间阶段ID
            String tpid = is.optString("tpid");
            // 获取选中的时间阶段
            JSONObject selecttp = UserWorkArea.getUserWorkArea().getSelectTimeperiod();
            // The tpid fallback is local; the input object keeps whatever tpid it was given.
            if (tpid.length() == 0) {
                tpid = selecttp.optString("tpid");
            }
            //判断选中的时间阶段是否为当前时间阶段，若不是则返回不能修改
            if (!selecttp.getBoolean("current")) {
                result.put("returncode", -3);
                result.put("returnmsg", "非当前时间阶段信息片段，不能修改！");
                return result;
            }

            JSONObject condis = new JSONObject();
            condis.put("id", id);
            condis.put("tpid", tpid);
            // The stored snippet serves both as the baseline for the comparison and as the source
            // of the node name and the old content.
            JSONObject ret = getInfoSnippet(condis);
            //调用getInfoSnippet方法，根据时间阶段id和信息片段id查询 该片段信息
            JSONObject oldis = ret.optJSONObject("result");
            if (oldis == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "获取信息片段失败！");
                return result;
            }

            //与原信息片段对比，得出有变化的数据
            JSONObject newis = JSONUtils.compareJSONObject(is, oldis);

            // 没有变化的数据时，只更新状态并通知引擎
            if (newis.length() == 0) {
                JSONObject islist = new JSONObject();
                islist.put("id", id);
                islist.put("issemantic", true);
                islist.put("isrelation", true);

                updateInfosnippetStatus(tpid, id, oldis, islist);
                UserWorkArea.getUserWorkArea().notifyEngineProcess("semantic");
                UserWorkArea.getUserWorkArea().notifyEngineProcess("relationval");
                result.put("result", id);
                return result;
            }

            // The id turns the save below into an update of only the changed fields.
            newis.put("id", id);
            String label = null;

            if (newis.has("label")) {
                label = newis.optString("label");
            }
            JSONObject oldproperty = oldis.getJSONObject("property");
            JSONObject oldmainstruct = oldis.getJSONObject("mainstruct");

            // The node is taken from the stored property's inhertitle, not from the caller's
            // input, so a snippet stays bound to its original node.
            String name = oldproperty.optString("inhertitle");
            JSONObject cond = new JSONObject();
            cond.put("name", name);

            JSONObject percnode = UserWorkArea.getUserWorkArea().getPercNode("name", name, tpid);
            if (percnode == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "获取感知结构顶点信息失败！(" + name + ")");
                return result;
            }

            ret = getInfoSnippetFormat(cond);
            JSONObject model = ret.optJSONObject("result");

            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();

            JSONObject mainstruct = newis.optJSONObject("mainstruct");

            JSONObject islist = new JSONObject();
            JSONObject newproperty = new JSONObject();
            // Annotations are rebuilt from the old content unless new content replaces it below.
            JSONObject mainstruct1 = oldmainstruct;

            // Properties and annotations are recomputed only when the content or the annotations
            // changed. Other changes, such as a label, skip this block.
            if ((newis.has("annotation")) || (mainstruct != null)) {
                // With a non-null id, only rules whose valmethod is "每次更新" are re-evaluated. The
                // new content is merged into the old content before the rules read it.
                newproperty = createPropertyData(id, model.optJSONArray("property"), islist, percnode, mainstruct, 
                        oldmainstruct);

                // A content change marks the latest stored travel-record entry with updatemark
                // true, appended to any travel records the caller sent.
                if (mainstruct != null) {
                    JSONArray travelrecord = oldis.optJSONArray("travelrecord");
                    if ((travelrecord != null) && (travelrecord.length() > 0)) {
                        String trid = travelrecord.getJSONObject(travelrecord.length() - 1).getString("id");
                        JSONObject obj = new JSONObject();
                        obj.put("id", trid);
                        obj.put("updatemark", true);
                        travelrecord = newis.optJSONArray("travelrecord");
                        if (travelrecord == null) {
                            travelrecord = new JSONArray();
                        }
                        travelrecord.put(obj);
                        newis.put("travelrecord", travelrecord);
                    }
                }

                JSONArray annotation = is.optJSONArray("annotation");
                JSONArray oldannos = oldis.optJSONArray("annotation");
                mainstruct1 = oldis.optJSONObject("mainstruct");
                if (mainstruct != null) {
                    JSONUtils.mergeJSONObject(mainstruct, mainstruct1);
                }

                // The caller's annotations, the stored ones and system values from the merged
                // content are combined by createAnnotationDatas.
                JSONArray annotations = createAnnotationDatas(model.optJSONArray("mainstruct"), model.optJSONArray("annotation"), mainstruct1, annotation, oldannos);

                if ((annotations != null) && (annotations.length() > 0)) {
                    newis.put("annotation", annotations);
                    islist.put("isrelation", true);
                }
            }

            // Any refreshed property also flags the list row for both semantic and relation
            // reprocessing.
            if (newproperty.length() > 0) {
                newis.put("property", newproperty);
                islist.put("issemantic", true);
                islist.put("isrelation", true);
            }

            if (label != null) {
                islist.put("label", label);
            }

            ret = sqlservice.save(dbname + "." + "infosnippet", newis);
            if (ret.optInt("returncode") != 1) {
                return ret;
            }

            // More than one key means the row holds something besides the id that
            // createPropertyData sets, such as a list field, a flag or a label. Only then is the
            // row saved and the perception node updated.
            if (islist.length() > 1) {
                islist.put("issemantic", true);
                islist.put("id", id);
                sqlservice.save(dbname + "." + "islist", islist);

                cond = new JSONObject();
                cond.put("condition", "id ='" + id + "'");
                cond.put("tpid", tpid);

                // The full list row is read back so the perception-node update receives every
                // column, not just the changed ones.
                ret = lookISLists(cond);
                JSONArray rets = ret.optJSONArray("result");
                if ((rets != null) && (rets.length() > 0)) {
                    islist = rets.optJSONObject(0);
                }

                PIPSStrucAccessor.getInstance().updatePercNodeISLists(tpid, islist, false);
                PIPSStrucAccessor.getInstance().cachePercNodes(tpid);
            }

            // The kinds of change are joined into one notice. For example, new annotations plus a
            // changed sharerecord gives name "annotation,userecord".
            ArrayList infos = new ArrayList();
            if ((newis.has("annotation")) || (mainstruct != null)) {
                infos.add("annotation");
            }
            if (newis.has("relation")) {
                infos.add("relation");
            }
            if ((newis.has("userecord")) || (newis.has("sharerecord"))) {
                infos.add("userecord");
            }

            if (!infos.isEmpty()) {
                JSONObject info = new JSONObject();
                info.put("val", id);
                info.put("name", Utils.changeListToString(infos, "", ","));
                info.put("type", "update");
                GlobalParamManager.getInstance().createGlobalInfoParam(info);
            }

            boolean send = false;
            // A source whose abilityType is "0" forces ability processing even when no property
            // changed.
            if (!is.isNull("source")) {
                JSONObject source = is.optJSONObject("source");
                if ((!source.isNull("abilityType")) && (source.optString("abilityType").equals("0")))
                {
                    send = true;
                }
            }
            if ((newproperty.length() > 0) || (send)) {
                // The snippet is reloaded by the caller's id and tpid, so ability processing sees
                // the saved record rather than the partial input.
                ret = getInfoSnippet(is);
                is = ret.optJSONObject("result");

                PIPSAbilityManager.getInstance().processAbilityInfo(is, tpid);
            }
            UserWorkArea.getUserWorkArea().notifyEngineProcess("semantic");
            UserWorkArea.getUserWorkArea().notifyEngineProcess("relationval");

            result.put("result", id);
        }
        catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }

    /**
     * 删除信息片段
     */
    @SuppressWarnings("rawtypes")
    public JSONObject deleteInfoSnippet(JSONObject is)
            throws Exception
    {
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            // A snippet in normal status is soft-deleted (marked deleted, relations unwound). One
            // that is already deleted is removed for good from all three tables.
            String id = is.optString("id");
            if (id.length() == 0) {
                result.put("returncode", -3);
                result.put("returnmsg", "信息片段标识不能为空！");
                return result;
            }
            String tpid = is.optString("tpid");
            JSONObject selecttp = UserWorkArea.getUserWorkArea().getSelectTimeperiod();
            if (tpid.length() == 0) {
                tpid = selecttp.optString("tpid");
                is.put("tpid", tpid); //每个时间阶段的数据库中，都有一个islist,一个infosnippet
            }
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();

            JSONObject cond = new JSONObject();
            cond.put("condition", "id ='" + id + "'");
            cond.put("tpid", tpid);

            // The explicit id condition bypasses lookISLists' deleted filter, so rows already
            // marked deleted are found and take the permanent-removal branch.
            JSONObject ret = lookISLists(cond);
            JSONArray rets = ret.optJSONArray("result");
            if ((rets == null) || (rets.length() == 0)) {
                result.put("returncode", -3);
                result.put("returnmsg", "获取信息片段列表信息失败！");
                return result;
            }
            JSONObject islist = rets.optJSONObject(0);
            String status = islist.optString("status");

            if (status.equalsIgnoreCase("normal"))
            {
                // Soft deletion is limited to the current period. Permanent removal has no such
                // check.
                if (!selecttp.getBoolean("current")) {
                    result.put("returncode", -3);
                    result.put("returnmsg", "非当前时间阶段信息片段，不能删除！");
                    return result;
                }
                islist.put("status", "deleted");

                JSONObject relation = new JSONObject();
                // This finds every relation in which the snippet is either the source (isids) or
                // the destination (destisid).
                relation.put("condition", "destisid='" + id + "' or isids='" + id + "'");//SQL语句，现在的信息片段要么作为source的，要么作为destination的
                relation = GlobalInfoAccessor.getInstance().lookRelations(relation);//查找关系网中 跟自己（id）有关系的所有片段
                JSONArray relations = relation.optJSONArray("result");

                // Collects the snippet and each distinct related id. These later become the list
                // of snippets whose relations need reprocessing.
                ArrayList ids = new ArrayList();
                ids.add(id);

                // Per-snippet partial updates, saved together. The first entry marks this snippet
                // deleted and gathers, in relaobjs1, the sources of its relations.
                JSONArray isupddatas = new JSONArray();
                JSONArray relaobjs1 = new JSONArray();
                JSONObject obj = new JSONObject();
                obj.put("id", id);
                obj.put("status", "deleted");
                obj.put("relation", relaobjs1);
                isupddatas.put(obj);
                for (int i = 0; (relations != null) && (i < relations.length()); i++) {
                    String srcisid = relations.getJSONObject(i).optString("isid");
                    String destisid = relations.getJSONObject(i).optString("destisid");

                    if (!ids.contains(srcisid)) {
                        ids.add(srcisid);
                    }
                    if (!ids.contains(destisid)) {
                        ids.add(destisid);
                    }
                    JSONObject rela = new JSONObject();
                    rela.put("id", srcisid);
                    relaobjs1.put(rela);

                    // Each source snippet gets a single entry, whose relation array collects every
                    // destination it points to. For example, relations A→X and A→Y give one entry
                    // for A with [{id:X},{id:Y}]. When the source is the deleted snippet itself,
                    // the first entry is reused.
                    obj = isupddatas.getJSONObjectByKey("id", srcisid);
                    JSONArray relaobjs = null;
                    if (obj == null) {
                        obj = new JSONObject();
                        obj.put("id", srcisid);
                        relaobjs = new JSONArray();
                        obj.put("relation", relaobjs);
                        isupddatas.put(obj);
                    } else {
                        relaobjs = obj.getJSONArray("relation");
                    }
                    rela = new JSONObject();
                    rela.put("id", destisid);
                    relaobjs.put(rela);
                }

                // The list row is saved before the snippet updates. A failure in either returns at
                // once, before any notice or cache refresh.
                ret = sqlservice.save(dbname + "." + "islist", islist);
                if (ret.optInt("returncode") != 1) {
                    return ret;
                }

                ret = sqlservice.save(dbname + "." + "infosnippet", isupddatas);
                if (ret.optInt("returncode") != 1) {
                    return ret;
                }
                JSONObject is1 = new JSONObject();
                is1.put("id", id);
                // Only the id is passed, so ability processing works from the id alone for the
                // removed snippet.
                PIPSAbilityManager.getInstance().processAbilityInfo(is1, tpid);

                // The true flag, used only here, tells the node update that the row is leaving the
                // node's snippet list.
                PIPSStrucAccessor.getInstance().updatePercNodeISLists(tpid, islist, true);
                PIPSStrucAccessor.getInstance().cachePercNodes(tpid);

                JSONObject info = new JSONObject();
                // The deleted id is taken out, so the "relation" update notice covers only the
                // other snippets. A separate "delete" notice then covers this id for relation,
                // annotation and userecord data.
                ids.remove(id);
                String ids1 = Utils.changeListToString(ids);
                info.put("name", "relation");
                info.put("val", ids1);
                info.put("type", "update");
                GlobalParamManager.getInstance().createGlobalInfoParam(info);

                info = new JSONObject();
                info.put("name", "relation,annotation,userecord");
                info.put("val", id);
                info.put("type", "delete");
                GlobalParamManager.getInstance().createGlobalInfoParam(info);

                // Clears the relationval status of the remaining related snippets so that the
                // relation engine recomputes them.
                updateISRelationValStatus(dbname, ids1, false);

                UserWorkArea.getUserWorkArea().notifyEngineProcess("relation");
            }
            else {
                // Three deletes run as one statement batch, separated by ";\n". The abilityinfo
                // rows live in pipsdb_overtp and are keyed by both tpid and snippet id. The
                // batch's result is not checked.
                String sql = "delete from " + dbname + "." + "islist" + " where " + "id" + "='" + id + "';\n";

                sql = sql + "delete from " + dbname + "." + "infosnippet" + " where " + "id" + "='" + id + "';\n";

                sql = sql + "delete from pipsdb_overtp.abilityinfo where tpid='" + tpid + "' and " + "isid" + "='" + id + "'";

                sqlservice.execute(sql);
            }

            result.put("result", id);
        }
        catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }

    /**
     * 恢复已删除信息片段
     */
    @SuppressWarnings("rawtypes")
    public JSONObject restoreInfoSnippet(JSONObject is)
            throws Exception
    {
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            String id = is.optString("id");
            if (id.length() == 0) {
                result.put("returncode", -3);
                result.put("returnmsg", "信息片段标识不能为空！");
                return result;
            }
            String tpid = is.optString("tpid");
            JSONObject selecttp = UserWorkArea.getUserWorkArea().getSelectTimeperiod();
            if (tpid.length() == 0)
                tpid = selecttp.optString("tpid");
            // As with update and delete, restoring is limited to the current period.
            if (!selecttp.getBoolean("current")) {
                result.put("returncode", -3);
                result.put("returnmsg", "非当前时间阶段信息片段，不能还原！");
                return result;
            }

            JSONObject condis = new JSONObject();
            condis.put("id", id);
            condis.put("tpid", tpid);
            JSONObject ret = getInfoSnippet(condis);
            JSONObject oldis = ret.optJSONObject("result");

            if (oldis == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "获取信息片段失败！");
                return result;
            }
            // The list row gets its label back from the snippet record, since the list row's own
            // label may have changed while deleted.
            String label = oldis.optString("label");
            JSONObject cond = new JSONObject();
            cond.put("condition", "id ='" + id + "'");
            cond.put("tpid", tpid);

            ret = lookISLists(cond);
            JSONArray rets = ret.optJSONArray("result");
            if ((rets == null) || (rets.length() == 0)) {
                result.put("returncode", -3);
                result.put("returnmsg", "获取信息片段列表信息失败！");
                return result;
            }
            JSONObject islist = rets.optJSONObject(0);
            // The list row goes back to normal with an empty semantic list, and both processing
            // flags are set so that the engines rebuild its data.
            islist.put("status", "normal");
            islist.put("semantic", new JSONArray());
            islist.put("issemantic", true);
            islist.put("isrelation", true);
            islist.put("label", label);
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();

            JSONArray isupddatas = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("id", id);
            obj.put("status", "normal");
            isupddatas.put(obj);

            // The snippet status save comes first, but only the list-row save's returncode is
            // checked.
            ret = sqlservice.save(dbname + "." + "infosnippet", isupddatas);
            ret = sqlservice.save(dbname + "." + "islist", islist);

            if (ret.optInt("returncode") != 1)
                return ret;
            // Saves the list row once more and resets each relationval status on the snippet.
            // Ability processing and the node-list update then follow.
            updateInfosnippetStatus(tpid, id, oldis, islist);
            PIPSAbilityManager.getInstance().processAbilityInfo(oldis, tpid);
            PIPSStrucAccessor.getInstance().updatePercNodeISLists(tpid, islist, false);

            PIPSStrucAccessor.getInstance().cachePercNodes(tpid);

            UserWorkArea.getUserWorkArea().notifyEngineProcess("semantic");
            UserWorkArea.getUserWorkArea().notifyEngineProcess("relationval");

            result.put("result", id);
        }
        catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }

    @SuppressWarnings(value={"rawtypes"})
    private void updateInfosnippetStatus(String tpid, String id, JSONObject isdata, JSONObject islist)
            throws Exception
    {
        String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
        SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();

        sqlservice.save(dbname + "." + "islist", islist);
        JSONArray relationval = isdata.optJSONArray("relationval");

        JSONObject newis = new JSONObject();
        newis.put("id", id);

        JSONArray newrelationval = new JSONArray();
        for (int i = 0; (relationval != null) && (i < relationval.length()); i++) {
            JSONObject val = new JSONObject();
            val.put("id", relationval.optJSONObject(i).optString("id"));
            val.put("status", false);
            newrelationval.put(val);
        }
        if (newrelationval.length() > 0) {
            newis.put("relationval", newrelationval);
        }
        if (newis.length() > 1)
            sqlservice.save(dbname + "." + "infosnippet", newis);
    }

    /**
     * 用于信息列表数据修复
     */
    public JSONObject repairISList(JSONObject is)
            throws Exception
    {
        JSONObject result = new JSONObject();

        result.put("returncode", 1);
        try {
            // The tpid always comes from the selected period; any tpid in the input is not used.
            String tpid = UserWorkArea.getUserWorkArea().getSelectTimeperiodTPId();
            String id = is.optString("id");
            JSONObject cond = new JSONObject();
            cond.put("tpid", tpid);
            cond.put("condition", "id='" + id + "'");
            JSONObject ret = getInstance().lookISLists(cond);
            JSONArray oldiss = ret.optJSONArray("result");
            // An empty object stands in when no row exists. The null test below is therefore
            // always true, and the comparison then treats every field as differing.
            JSONObject oldislist = new JSONObject();
            if ((oldiss != null) && (oldiss.length() > 0)) {
                oldislist = oldiss.getJSONObject(0);
            }

            if (oldislist != null) {
                String status = oldislist.optString("status");

                // Rows marked deleted are left alone, and the lookup result is returned as it is.
                if (status.equals("deleted")) {
                    return ret;
                }
            }

            // The input must carry a "property" object. Without one, the next call throws and the
            // catch reports -3.
            JSONObject property = is.optJSONObject("property");
            String nodename = property.optString("inhertitle");
            JSONObject is1 = new JSONObject();
            is1.put("name", nodename);
            is1.put("tpid", tpid);

            ret = getInfoSnippetFormat(is1);
            if (ret.optInt("returncode") != 1) {
                return ret;
            }
            JSONObject model = ret.optJSONObject("result");
            // The template's islist array names the property fields mirrored in the list row. Each
            // is copied from the input's property.
            JSONArray listmodel = model.optJSONArray("islist");
            JSONObject islist = new JSONObject();
            for (int i = 0; (listmodel != null) && (i < listmodel.length()); i++) {
                String dname = listmodel.getJSONObject(i).optString("dname");
                islist.put(dname, property.opt(dname));
            }
            // A differing row is logged, with the id and the difference indented by 4, and
            // rewritten. The status is forced to normal while the stored semantic and relation
            // flags are kept. "isupd" tells the caller a repair happened.
            JSONObject diffobj = JSONUtils.compareJSONObject(islist, oldislist);
            if (diffobj.length() > 0) {
                OriLog.getLogger(getClass()).error("===>" + id + ":" + diffobj.toString(4));
                SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
                String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);

                islist.put("status", "normal");
                islist.put("issemantic", oldislist.optBoolean("issemantic"));
                islist.put("isrelation", oldislist.optBoolean("isrelation"));
                islist.put("id", id);
                ret = sqlservice.save(dbname + "." + "islist", islist);
                if (ret.optInt("returncode") != 1) {
                    return ret;
                }
                PIPSStrucAccessor.getInstance().updatePercNodeISLists(tpid, islist, false);
                result.put("isupd", true);
            }
            // Annotations, relations and use records are reprocessed for every non-deleted
            // snippet, whether or not the list row needed repair.
            PIPSGlobalInfoEngine.getInstance().processAnnotations(is, id);

            PIPSGlobalInfoEngine.getInstance().processRelations(is, id);

            PIPSGlobalInfoEngine.getInstance().processUserecords(is, id);
        }
        catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }

    @SuppressWarnings("rawtypes")
    private JSONObject createTravalRecord(JSONArray fields) {
        JSONObject data = new JSONObject();
        for (int i = 0; (fields != null) && (i < fields.length()); i++)
        {
            JSONObject field = fields.optJSONObject(i);
            try
            {
                String dname = field.optString("dname");
                String dtype = field.optString("dtype");

                String dinit = field.optString("dinit");
                if (dinit.length() > 0) {
                    Object obj = getInitData(dname, dtype, dinit, null, null);
                    if (obj != null) {
                        data.put(dname, obj);
                    }
                }
            }
            catch (JSONException ex)
            {
                OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            }
        }
        return data;
    }

    @SuppressWarnings("rawtypes")
    private JSONObject createPropertyData(String id, JSONArray fields, JSONObject islist, JSONObject percnode, JSONObject mainstruct, JSONObject oldmainstruct)
            throws Exception
    {
        // On creation the rules read the new content. On update the new content is merged into the
        // old through JSONUtils.mergeJSONObject, and the rules read the merged old object.
        if (oldmainstruct == null) {
            oldmainstruct = mainstruct;
        }
        else if (mainstruct != null) {
            JSONUtils.mergeJSONObject(mainstruct, oldmainstruct);
        }

        JSONObject data = new JSONObject();

        for (int i = 0; (fields != null) && (i < fields.length()); i++) {
            JSONObject field = fields.optJSONObject(i);
            try
            {
                String dname = field.optString("dname");
                String dtype = field.optString("dtype");
                String valrule = field.optString("valrule");
                String valmethod = field.optString("valmethod");
                boolean isliststatus = field.optBoolean("islist");
                Object obj = getInitData(dname, dtype, valrule, percnode, oldmainstruct);
                if ((obj != null) && ((id == null) || (valmethod.equalsIgnoreCase("每次更新")))) {
                    data.put(dname, obj);
                    if (isliststatus) {
                        islist.put(dname, obj);
                    }
                }
                if (id != null) {
                    islist.put("id", id);
                }
            } catch (JSONException ex) {
                OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            }
        }
        return data;
    }

    @SuppressWarnings("rawtypes")
    private JSONArray createAnnotationDatas(JSONArray mainstrucfields, JSONArray annomodel, JSONObject mainstruct, JSONArray userdefines, JSONArray olddefines)
    {
        if (annomodel == null)
            return null;
        if (userdefines == null) {
            userdefines = new JSONArray();
        }
        //按类型分出系统标注和用户标注
        JSONArray sysdatas = userdefines.getJSONArrayByKey("type", "system");
        JSONArray userdatas = userdefines.getJSONArrayByKey("type", "user");
        // First pass: user entries that share a name are folded into the earliest one. Their
        // values are merged, skipping empty strings and duplicates. For example,
        // [{name:"t",val:["a"]},{name:"t",val:["a","b"]}] leaves the first with ["a","b"].
        for (int i = 0; (userdefines != null) && (i < userdefines.length()); i++) {
            JSONObject user = userdefines.optJSONObject(i);
            String type = user.optString("type");
            if (type.equalsIgnoreCase("system"))
                continue;
            String annotype = user.optString("name");
            JSONArray vals = user.optJSONArray("val");
            try {
                if (vals == null) {
                    vals = new JSONArray();
                }
                // The inner loop walks backward from the end, so removing entry j does not shift
                // any index it has yet to visit.
                for (int j = userdefines.length() - 1; j > i; j--) {
                    JSONObject user1 = userdefines.optJSONObject(j);

                    String type1 = user1.optString("type");
                    if (type1.equalsIgnoreCase("system"))
                        continue;
                    String annotype1 = user1.optString("name");
                    if (annotype1.equals(annotype)) {
                        JSONArray vals1 = user1.optJSONArray("val");
                        if (vals1 != null) {
                            for (String v : (List<String>) vals1.getList()) {
                                if ((v.length() <= 0) || (vals.getList().contains(v)))
                                    continue;
                                vals.put(v);
                            }

                            // A folded duplicate that already has a stored id is cut down to just
                            // that id. One without an id is dropped from the array.
                            String subid = user1.optString("id");
                            if (subid.length() > 0) {
                                user1.getMap().clear();
                                user1.put("id", subid);
                            }
                            else {
                                userdefines.getList().remove(j);
                            }
                            
                        }
                    }
                }
                user.put("val", vals);
            } catch (JSONException ex) {
            }
        }
        // Second pass: stored entries are carried forward. A system one missing from the input
        // comes back with an empty value list, and one present is appended as an id-only entry. A
        // stored user entry whose name is missing from the input also comes back with an empty
        // value list.
        for (int i = 0; (olddefines != null) && (i < olddefines.length()); i++) {
            JSONObject def = olddefines.optJSONObject(i);
            String type = def.optString("type");
            String annotype = def.optString("name");
            try
            {
                if (type.equalsIgnoreCase("system")) {
                    if (sysdatas.getJSONObjectByKey("name", annotype) == null) {
                        def.put("val", new JSONArray());
                        sysdatas.put(def);
                        userdefines.put(def);
                    }
                    else {
                        String id = def.optString("id");
                        def.getMap().clear();
                        def.put("id", id);
                        userdefines.put(def);
                    }
                }
                else if (userdatas.getJSONObjectByKey("name", annotype) == null) {
                    def.put("val", new JSONArray());
                    userdatas.put(def);
                    userdefines.put(def);
                }
            }
            catch (JSONException ex)
            {
            }
        }
        //根据主体结构字段生成系统标注数据
        for (int i = 0; (mainstrucfields != null) && (i < mainstrucfields.length()); i++) {
            JSONObject field = mainstrucfields.optJSONObject(i);
            String dname = field.optString("dname");

            String dtype = field.optString("dtype");
            String val = mainstruct.optString(dname);
            if (dtype.equalsIgnoreCase("object")) {
                val = ((JSONObject)mainstruct.opt(dname)).values(",");
            }
            String annotype = field.optString("annotype");
            if ((val.length() == 0) || (annotype.length() == 0))
                continue;
            JSONObject model = annomodel.getJSONObjectByKey("name", annotype);
            if (model == null) {
                continue;
            }
            JSONObject sys = sysdatas.getJSONObjectByKey("name", annotype);
            try {
                if (sys == null) {
                    sys = new JSONObject();
                    sys.put("name", annotype);
                    sys.put("type", "system");
                    sysdatas.put(sys);
                    userdefines.put(sys);
                } else {
                    // The new content's value is placed before the values already held. For
                    // example, "x,y" with stored ["z"] becomes "x,y,z", which is then turned back
                    // into a list.
                    JSONArray vals = (JSONArray)sys.opt("val");
                    val = val + "," + Utils.changeListToString(vals.getList(), "", ",");
                }
                ArrayList vals = (ArrayList)Utils.changeStringToList(val);
                sys.put("val", new JSONArray(vals));
            }
            catch (JSONException ex) {
            }
        }
        return userdefines;
    }

    private Object getInitData(String dname, String dtype, String dinit, JSONObject percnode, JSONObject mainstruct)
    {
        Object obj = null;
        String wherecol = "";
        String whereval = "";
        if (PatternUtils.isContains(dinit, "\\s+where\\s+")) {
            // The text after "where" is split at the first "=". The right side is trimmed of
            // spaces and single quotes, and the left side becomes the column name.
            wherecol = PatternUtils.getMatchedString("(\\s+where\\s+)(.+)($)", dinit);

            int idx = wherecol.indexOf("=");
            if (idx > 0) {
                whereval = PatternUtils.trim(wherecol.substring(idx + 1), "'").trim();

                wherecol = wherecol.substring(0, idx).trim();
            }
            dinit = dinit.substring(0, dinit.indexOf(" where ")).trim();
        }
        // A "(" at position 0, or none at all, leaves the type empty, so the whole rule is treated
        // as a literal.
        int idx = dinit.indexOf("(");
        String type = "";
        if (idx > 0) {
            type = dinit.substring(0, dinit.indexOf("(")).trim();
            dinit = PatternUtils.getMatchedString("(\\s*\\()(.*)(\\s*\\)\\s*$)", dinit).trim();
        }

        if (type.equalsIgnoreCase("system"))
            obj = getSystemData(dinit, dtype);
        else if (type.equalsIgnoreCase("percnode")) {
            obj = percnode == null ? null : percnode.opt(dinit);
        }
        else if (type.equalsIgnoreCase("mainstruct")) {
            // With a where clause, the value is produced only when the content's value in the
            // where column, as a string, equals whereval. Otherwise the rule yields null.
            if ((wherecol.length() > 0) && (whereval.length() > 0)) {
                Object conval = mainstruct == null ? null : getMainStructData(mainstruct, wherecol, dtype);
                if ((conval != null) && (whereval.equals(conval.toString()))) {
                    obj = getMainStructData(mainstruct, dinit, dtype);
                }
            }
            else obj = mainstruct == null ? null : getMainStructData(mainstruct, dinit, dtype);
        }
        else {
            obj = ObjectUtils.ConvertString(dname, dinit, dtype);
        }
        return obj;
    }

    /**
     * Reads one or more comma-separated field paths from the content. A dotted path recurses one
     * level per dot; for example, "author.name" reads obj.author, then its name. A missing
     * intermediate object skips that path, while a missing leaf value makes the whole result null.
     * It returns null when nothing was read, the single value when one path was read, and the
     * values joined into one string otherwise.
     */
    private Object getMainStructData(JSONObject obj, String field, String dtype) {
        if (obj == null)
            return null;
        ArrayList ret = new ArrayList();
        
        List<String> fields = Utils.changeStringToList(field);
        for (int i = 0; i < fields.size(); i++) {
            String field1 = fields.get(i);
            int idx = field1.indexOf(".");
            Object ret1 = null;
            if (idx > 0) {
                String subfield = field1.substring(idx + 1);
                field1 = field1.substring(0, idx);
                JSONObject obj1 = obj.optJSONObject(field1);
                if (obj1 == null)
                    continue;
                ret1 = getMainStructData(obj1, subfield, dtype);
            }
            else {
                ret1 = obj.opt(field1);
            }
            if (ret1 == null)
                return null;
            // Object values become their values joined by commas. Only one stray comma is trimmed,
            // either a leading one or, failing that, a trailing one.
            if (dtype.equalsIgnoreCase("object")) {
                String valStr = ((JSONObject)ret1).values(",");
                if (valStr.startsWith(","))
                    valStr = valStr.substring(1);
                else if (valStr.endsWith(","))
                    valStr = valStr.substring(0, valStr.length() - 1);
                ret.add(valStr);
            }
            else {
                ret.add(ObjectUtils.ConvertObject(ret1, dtype));
            }
        }
        if (ret.isEmpty())
            return null;
        if (ret.size() == 1)
            return ret.get(0);
        return Utils.changeListToString(ret);
    }

    private Object getSystemData(String dinit, String dtype)
    {
        int idx = dinit.indexOf(",");
        Object obj = null;
        String type = "";
        if (idx > 0) {
            type = dinit.substring(idx + 1).trim();
            dinit = dinit.substring(0, idx).trim();
        }
        if (dinit.equalsIgnoreCase("currenttime")) {
            if ((dtype.equalsIgnoreCase("string")) && (type.length() > 0)) {
                obj = DateUtils.formatDate(new Date(), type.replace("'", ""));
            }
            else {
                obj = new Date();
            }
        }
        else if (dinit.equalsIgnoreCase("username")) {
            obj = UserWorkArea.getUserWorkArea().getLoginUserInfo().optString("uname");
        }
        else if (dinit.equalsIgnoreCase("getdeviceinfo")) {
            obj = Utils.getMac();
        }
        else if (dinit.equalsIgnoreCase("getdevicetype")) {
            obj = OsTool.getOsVersion();
        }
        else if (dinit.equalsIgnoreCase("useremail")) {
            obj = UserWorkArea.getUserWorkArea().getLoginUserEMailInfo();
        }
        return obj;
    }

    @SuppressWarnings("rawtypes")
    private JSONObject createObjectData(JSONArray fields) {
        JSONObject data = new JSONObject();
        String dformat = "";
        try {
            for (int i = 0; (fields != null) && (i < fields.length()); i++) {
                JSONObject field = fields.optJSONObject(i);
                String dname = field.optString("dname");
                String dtype = field.optString("dtype");
                Object child = field.opt(dname);
                String dinit = field.optString("dinit");
                if ((child != null) && ((child instanceof JSONArray))) {
                    JSONObject childfield = createObjectData((JSONArray)child);
                    if (dtype.equalsIgnoreCase("list")) {
                        JSONArray objs = new JSONArray();
                        objs.put(childfield);
                        data.put(dname, objs);
                    }
                    else {
                        data.put(dname, childfield);
                    }
                }
                else {
                    String dstyle = field.optString("dstyle");
                    if (dstyle.length() > 0) {
                        // Only the last field with a non-empty dstyle decides "dformat", which is
                        // stored once on this level of the content.
                        dformat = Utils.getApplication(dstyle);
                    }
                    Object fobj = initFieldData(dtype, dstyle, dinit);

                    if (fobj != null)
                        data.put(dname, fobj);
                }
            }
            if (dformat.length() > 0)
                data.put("dformat", dformat);
        }
        catch (JSONException ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
        return data;
    }

    private Object initFieldData(String dtype, String dstyle, String dinit)
    {
        Object obj = "";
        if (dinit.length() > 0) {
            int idx = dinit.indexOf("(");
            String type = "";
            if (idx > 0) {
                type = dinit.substring(0, dinit.indexOf("(")).trim();
                dinit = PatternUtils.getMatchedString("(\\s*\\()(.*)(\\s*\\)\\s*$)", dinit).trim();
            }
            if (type.equalsIgnoreCase("system")) {
                obj = getSystemData(dinit, dtype);
                return obj;
            }
        }
        if (dtype.equalsIgnoreCase("int")) {
            obj = Integer.valueOf(0);
        }
        else if (dtype.equalsIgnoreCase("float")) {
            obj = Double.valueOf(0.0D);
        }
        else if (dtype.equalsIgnoreCase("long")) {
            obj = Long.valueOf(0L);
        }
        else if (dtype.equalsIgnoreCase("boolean")) {
            obj = Boolean.valueOf(false);
        }
        else if (dtype.equalsIgnoreCase("datetime")) {
            obj = new Date();
        } else {
            // A binary field defaults to a one-byte array. With a dstyle it is instead loaded from
            // the config file istemplate/<dstyle>. Such raw bytes are not a stored id, so
            // getUnstructData hands them out directly.
            if (dtype.equalsIgnoreCase("binary")) {
                obj = new byte[1];
                if (dstyle.length() > 0) {
                    InputStream is = FileUtils.getConfig("istemplate" + Utils.FILE_SEPARATOR + dstyle);
                    if (is != null) {
                        try {
                            obj = new byte[is.available()];
                            is.read((byte[])obj);
                            is.close();
                        } catch (IOException ex) {
                            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
                        }
                    }
                }
            }
        }
        return obj;
    }

    private void updateISRelationValStatus(String dbname, String ids, boolean val)
    {
        try {
            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            String sql = "update " + dbname + "." + "infosnippet" + " set " + "relationval" + "->" + "status" + " = " + val + " where id in (" + ids + ")";

            sqlservice.execute(sql);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * 保存用户自定义标签
     */
    @SuppressWarnings("rawtypes")
    public JSONObject saveUserLabel(JSONObject data)
            throws Exception
    {
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            String id = data.optString("id");
            String name = data.optString("name");
            // A label needs both its own name and the node name (tname) it belongs to.
            if (name.length() == 0) {
                result.put("returncode", -3);
                result.put("returnmsg", "用户自定义标签名称不能为空！");
                return result;
            }
            String tname = data.optString("tname");
            if (tname.length() == 0) {
                result.put("returncode", -3);
                result.put("returnmsg", "主感知结构二级顶点名称不能为空！");
                return result;
            }
            String tpid = data.optString("tpid");
            JSONObject selecttp = UserWorkArea.getUserWorkArea().getSelectTimeperiod();

            if (tpid.length() == 0) {
                tpid = selecttp.optString("tpid");
            }
            if (!selecttp.getBoolean("current")) {
                result.put("returncode", -3);
                result.put("returnmsg", "非当前时间阶段，不能保存！");
                return result;
            }
            JSONObject cond = new JSONObject();
            cond.put("name", tname);
            cond.put("tpid", tpid);
            // hasISList asks for the node together with its "islists" entries, which the
            // relabelling and checkUserLabel read.
            cond.put("hasISList", true);

            JSONObject ret = PIPSStrucAccessor.getInstance().getPercnode(cond);
            JSONObject node = ret.optJSONObject("result");
            if (node == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "获取主感知结构二级顶点失败！");
                return result;
            }

            JSONArray labels = node.optJSONArray("label");

            JSONArray newlabels = new JSONArray();

            // tname1 is the node name after its second separator. For example, with separator S,
            // "aSbSc" gives "c". With fewer than two separators, indexOf returns -1 and the whole
            // name is kept.
            int idx = tname.indexOf(PipsConstants.PERCSEP);
            idx = tname.indexOf(PipsConstants.PERCSEP, idx + 1);

            String tname1 = tname.substring(idx + 1);

            JSONObject oldlabel = null;
            String nodeid = node.getString("id");

            JSONObject newnode = new JSONObject();
            newnode.put("id", nodeid);
            //原标签名
            String oldname = null;
            JSONArray islists = node.optJSONArray("islists");
            JSONObject islist = islists == null ? null : islists.optJSONObject(0);

            // An existing label with the same name is refused, even when it is the one being
            // renamed. The label whose id matches the input is held back as oldlabel, and every
            // other label is kept.
            if ((labels != null) && (labels.length() != 0)) {
                for (int i = 0; i < labels.length(); i++) {
                    JSONObject obj = labels.getJSONObject(i);
                    String id1 = obj.optString("id");
                    String name1 = obj.optString("name");
                    if (name1.equals(name)) {
                        result.put("returncode", -3);
                        result.put("returnmsg", "用户自定义标签名称已经存在！");
                        return result;
                    }
                    if ((id.length() > 0) && (id.equals(id1)))
                    {
                        oldlabel = obj;
                        oldname = name1;
                    } else {
                        newlabels.put(obj);
                    }
                }
            }
            else {
                // A node with no labels first gets a default label with id "0", named tname1.
                // Every snippet in the first islists entry that has an empty label is assigned
                // that name.
                JSONObject def = new JSONObject();
                def.put("id", "0");
                def.put("name", tname1);
                def.put("type", true);
                newlabels.put(def);
                if (islist != null) {
                    JSONArray islists1 = islist.optJSONArray("islist");
                    if ((islists1 != null) && (islists1.length() > 0)) {
                        JSONArray newlists = new JSONArray();
                        for (int i = islists1.length() - 1; i >= 0; i--) {
                            JSONObject isobj = islists1.optJSONObject(i);
                            String isid = isobj.optString("id");
                            String label = isobj.optString("label");
                            if (label.equals("")) {
                                JSONObject is = new JSONObject();
                                is.put("id", isid);
                                is.put("label", tname1);
                                newlists.put(is);
                            }
                        }
                        if (newlists.length() > 0)
                        {
                            newnode.put("islist", newlists);
                        }
                    }
                }
            }

            newnode.put("label", newlabels);
            // A new label takes the caller's id when one was given, or a fresh sequence id.
            if (oldlabel == null) {
                JSONObject def = new JSONObject();
                if (id.length() == 0) {
                    id = getNewUserLabelID(tpid);
                }
                def.put("id", id);
                def.put("name", name);
                def.put("type", true);
                newlabels.put(def);
            }
            else {
                // If snippets beyond the first islists entry still use the old name, the old label
                // stays and the renamed one becomes a new label with a fresh id. Otherwise the id
                // is reused. Snippets in the first entry that carry the old name are relabelled
                // either way.
                if (checkUserLabel(node, oldname, 1)) {
                    newlabels.put(oldlabel);
                    id = getNewUserLabelID(tpid);
                }
                JSONObject def = new JSONObject();
                def.put("id", id);
                def.put("name", name);
                def.put("type", true);
                newlabels.put(def);
                if (islist != null) {
                    JSONArray islists1 = islist.optJSONArray("islist");
                    if ((islists1 != null) && (islists1.length() > 0)) {
                        JSONArray newlists = new JSONArray();
                        for (int i = islists1.length() - 1; i >= 0; i--) {
                            JSONObject isobj = islists1.optJSONObject(i);
                            String isid = isobj.optString("id");
                            String label = isobj.optString("label");
                            if (label.equals(oldname)) {
                                JSONObject is = new JSONObject();
                                is.put("id", isid);
                                is.put("label", name);
                                newlists.put(is);
                            }
                        }
                        if (newlists.length() > 0)
                            newnode.put("islist", newlists);
                    }
                }
            }
            // Label names are joined for the structure parameter, with ":true" added when "type"
            // is true. For example, labels "Work" (type true) and "Misc" (no type) give
            // "Work:true,Misc".
            List<String> labelnames = new ArrayList<>();
            for (int i = 0; i < newlabels.length(); i++) {
                JSONObject lobj = newlabels.optJSONObject(i);
                if (lobj.optBoolean("type"))
                    labelnames.add(lobj.optString("name") + ":true");
                else {
                    labelnames.add(lobj.optString("name"));
                }
            }
            String newlabelnames = Utils.changeListToString(labelnames, "", ",");
            JSONObject newparam = processPercStructParam(tname, newlabelnames);
            // The parameter is rewritten before anything is saved, so a node with no matching
            // parameter fails without any change being stored.
            if (newparam == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "获取主感知结构二级顶点参数失败！");
                return result;
            }
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();

            sqlservice.save(dbname + "." + "percstrucparam", newparam);
            sqlservice.save(dbname + "." + "percnode", newnode);

            // A rename updates the label column on both the list rows and the snippets of this
            // node that carried the old name. The values are filled in through SQLService.bind.
            if ((labels != null) && (labels.length() != 0)) {
                if (oldlabel != null) {
                    String sql = SQLService.bind("update " + dbname + "." + "islist" + " set label = ? where " + "inhertitle" + " = ? and label=?;\n", name, tname, oldname);

                    sql = sql + SQLService.bind("update " + dbname + "." + "infosnippet" + " set label = ? where " + "property" + "." + "inhertitle" + " = ? and label=?;", name, tname, oldname);

                    sqlservice.execute(sql.toString());
                }
            }
            else {
                // For a node that had no labels, rows without a label get the default label name
                // tname1.
                String sql = SQLService.bind("update " + dbname + "." + "islist" + " set label = ? where " + "inhertitle" + " = ? and label=null ;\n", tname1, tname);

                sql = sql + SQLService.bind("update " + dbname + "." + "infosnippet" + " set label = ? where " + "property" + "." + "inhertitle" + " = ? and label=null ;", tname1, tname);

                sqlservice.execute(sql.toString());
            }

            result.put("result", id);
            PIPSStrucAccessor.getInstance().cachePercNodes(tpid);
        }
        catch (Exception ex)
        {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }

    /**
     * 删除用户自定义标签
     */
    @SuppressWarnings("rawtypes")
    public JSONObject deleteUserLabel(JSONObject data)
            throws Exception
    {
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            String name = data.optString("name");
            if (name.length() == 0) {
                result.put("returncode", -3);
                result.put("returnmsg", "用户自定义标签名称不能为空！");
                return result;
            }
            String tname = data.optString("tname");
            if (tname.length() == 0) {
                result.put("returncode", -3);
                result.put("returnmsg", "主感知结构二级顶点名称不能为空！");
                return result;
            }
            String tpid = data.optString("tpid");
            JSONObject selecttp = UserWorkArea.getUserWorkArea().getSelectTimeperiod();

            if (tpid.length() == 0) {
                tpid = selecttp.optString("tpid");
            }
            if (!selecttp.getBoolean("current")) {
                result.put("returncode", -3);
                result.put("returnmsg", "非当前时间阶段，不能操作！");
                return result;
            }
            JSONObject cond = new JSONObject();
            cond.put("name", tname);
            cond.put("tpid", tpid);
            cond.put("hasISList", true);

            JSONObject ret = PIPSStrucAccessor.getInstance().getPercnode(cond);
            JSONObject node = ret.optJSONObject("result");
            if (node == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "获取主感知结构二级顶点失败！");
                return result;
            }
            // Starting at index 0 checks every islists entry, so a label in use by any snippet
            // cannot be removed.
            if (checkUserLabel(node, name, 0)) {
                result.put("returncode", -3);
                result.put("returnmsg", "该用户标签下存在信息，不能删除！");
                return result;
            }
            JSONArray labels = node.optJSONArray("label");
            // A missing label array or label only sets a message; returncode stays 1.
            if (labels == null) {
                result.put("returnmsg", "没有找到用户标签数据！");
                return result;
            }

            JSONObject oldlabel = labels.getJSONObjectByKey("name", name);
            if (oldlabel == null) {
                result.put("returnmsg", "没有找到用户标签数据！");
                return result;
            }

            String nodeid = node.getString("id");
            JSONObject newnode = new JSONObject();
            newnode.put("id", nodeid);
            String labelid = oldlabel.optString("id");
            // The removed label is cut down to its id and keeps its place in the array. Entries
            // without a name are skipped below, so it also drops out of the parameter text.
            oldlabel.getMap().clear();
            oldlabel.put("id", labelid);
            newnode.put("label", labels);

            List<String> labelnames = new ArrayList<>();
            for (int i = 0; i < labels.length(); i++) {
                JSONObject lobj = labels.optJSONObject(i);
                if (lobj.has("name")) {
                    if (lobj.optBoolean("type"))
                        labelnames.add(lobj.optString("name") + ":true");
                    else
                        labelnames.add(lobj.optString("name"));
                }
            }
            String newlabelnames = Utils.changeListToString(labelnames, "", ",");

            JSONObject newparam = processPercStructParam(tname, newlabelnames);
            if (newparam == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "获取主感知结构二级顶点参数失败！");
                return result;
            }

            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();

            sqlservice.save(dbname + "." + "percstrucparam", newparam);

            sqlservice.save(dbname + "." + "percnode", newnode);
            result.put("result", labelid);
            PIPSStrucAccessor.getInstance().cachePercNodes(tpid);
        }
        catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }

   
    /**
     * 检查用户标签下是否存在信息片段
     */
    @SuppressWarnings("rawtypes")
    private boolean checkUserLabel(JSONObject node, String name, int num) {
        // Scans the node's islists entries from index num onward and reports true at the first
        // snippet whose label equals name. saveUserLabel passes 1 to skip the first entry, while
        // deleteUserLabel passes 0.
        JSONArray islists = node.optJSONArray("islists");
        for (int j = num; (islists != null) && (j < islists.length()); j++) {
            JSONObject islist = islists.optJSONObject(j);
            JSONArray islists1 = islist == null ? null : islist.optJSONArray("islist");
            if ((islist != null) && (islists1 != null))
                for (int i = 0; i < islists1.length(); i++) {
                    String label = islists1.optJSONObject(i).optString("label");
                    if (name.equals(label)) {
                        return true;
                    }
                }
        }
        return false;
    }

    @SuppressWarnings("rawtypes")
    private String getNewUserLabelID(String tpid)
            throws Exception
    {
        String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
        SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
        JSONObject ret = sqlservice.execute("getsequenceid " + dbname + "." + "percnode" + "." + "label");

        return ret.getJSONArray("result").getJSONObject(0).getString("returnmsg");
    }

    @SuppressWarnings("rawtypes")
    private JSONObject processPercStructParam(String tname, String newlabelnames)
            throws Exception
    {
        JSONArray percstrucparams = PIPSStructManager.getInstance().lookPIPSStructureParams(new JSONObject()).optJSONArray("result");
        JSONObject percstucparam = null;
        for (int i = 0; (percstrucparams != null) && (i < percstrucparams.length()); i++) {
            JSONObject param = percstrucparams.optJSONObject(i);
            String val = param.optString("val");
            if (val.indexOf(tname) > 0) {
                percstucparam = param;
                break;
            }
        }
        JSONObject newparam = null;
        if (percstucparam != null) {
            newparam = new JSONObject();
            newparam.put("id", percstucparam.optString("id"));
            String val = percstucparam.optString("val");
            List<String> vals = SQLUtils.sqlReader(val);
            StringBuilder newvals = new StringBuilder();
            for (String val1 : vals) {
                String newval = val1;
                if (val1.indexOf(tname) > 0) {
                    int idx1 = val1.indexOf(" label");
                    if (idx1 > 0)
                        newval = val1.substring(0, idx1);
                    if (newlabelnames.length() > 0)
                        newval = newval + " label(" + newlabelnames + ")";
                }
                newvals.append(newval).append(";\n");
            }
            newparam.put("val", newvals.toString());
        }
        return newparam;
    }

    /**
     * 批量查询用户感知记录
     */
    public JSONObject lookUserecords(JSONObject cond)
            throws Exception
    {
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            String condition = cond.optString("condition");
            String fieldlists = cond.optString("fieldlists");
            String tpid = cond.optString("tpid");
            int npage = cond.optInt("pageNumber", 1);
            int nperpage = cond.optInt("nPerPage", 0);

            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            if (dbname == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "没有打开时间阶段信息库！");
                return result;
            }
            // Same paging and pass-through as lookInfosnippets, applied to the userecord table. An
            // empty condition applies no filter.
            String sql = "select " + (fieldlists.length() == 0 ? "*" : fieldlists) + " from " + dbname + "." + "userecord";

            if (condition.length() > 0)
                sql = sql + " where " + condition;
            JSONObject ret = sqlservice.execute(sql, npage, nperpage);
            if (ret.optInt("returncode") != 1)
                return ret;
            return ret.getJSONArray("result").getJSONObject(0);
        }
        catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }
}
