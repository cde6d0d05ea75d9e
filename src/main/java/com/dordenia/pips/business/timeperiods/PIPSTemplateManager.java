/*
 * Manages stored PIPS templates in the table pipsdb_overtp.pipstemplate: it looks them up by name,
 * imports one from a file and exports the current time period's structure settings as an XML
 * template. Import calls the lookup to find an existing row with the same name, compares the two
 * and saves only the difference with a fresh ctime. Export takes the selected time period and
 * login user from the work area. It collects that period's structure parameters, templates and
 * rules through PIPSStructManager and writes them as one pipstemplate named lname_tpid.
 */
package com.dordenia.pips.business.timeperiods;

import com.dordenia.data.service.SQLService;
import com.dordenia.pips.business.manager.PIPSStructManager;
import com.dordenia.pips.business.system.UserWorkArea;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.object.GroupObject;
import com.dordenia.platform.object.RuleObject;
import com.dordenia.platform.object.SystemInfo;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.FormatXml;
import com.dordenia.platform.util.JSONUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;

import org.dom4j.Element;

/**
 * 管理数据库模板信息
 */
public class PIPSTemplateManager {

    private static PIPSTemplateManager inst = null;

    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls share one
     * object.
     */
    public synchronized static PIPSTemplateManager getInstance() {
        if (inst == null)
            inst = new PIPSTemplateManager();
        return inst;
    }

    // 查找结构模板
    public JSONObject lookPIPSTemplates(JSONObject template) throws Exception {
        OriLog.getLogger(getClass()).debug("lookPIPSTemplates==========>" + template);

        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            // An empty name adds no rule, so the query has no where clause and returns every
            // stored template.
            String name = template.optString("name");
            String sql = "select * from pipsdb_overtp.pipstemplate";
            GroupObject cond = new GroupObject();
            if (name.length() > 0)
                cond.addRule(new RuleObject("name", name));

            String conds = cond.toSQLCondition();
            if (conds.length() > 0) {
                sql = sql + " where " + conds;
            }
            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            JSONObject ret = sqlservice.execute(sql);
            // A failed query response is returned as it is.
            if (ret.optInt("returncode") != 1)
                return ret;
            // The caller receives the first element of the execute result. Callers in this code
            // read "size" and a "result" row array from it.
            return ret.getJSONArray("result").getJSONObject(0);
        } catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }

    // 导入信息库模板
    public JSONObject savePIPSTemplate(String filename) throws Exception {
        OriLog.getLogger(getClass()).debug("savePIPSTemplate==========>");

        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            // A file that yields no data fails at once with -3 and the file name in the message.
            String data = FileUtils.getDataFromFile(filename);
            if (data == null) {
                result.put("returncode", -3);
                result.put("returnmsg", filename + " 信息库模板文件获取失败！");
                return result;
            }
            JSONArray datas = Utils.getJSONArrayFromElements(data);
            if (datas == null || datas.length() == 0) {
                result.put("returncode", -3);
                result.put("returnmsg", filename + "解析失败！");
                return result;
            }
            // Only the first parsed element is imported; it must carry a non-empty name and a
            // non-empty vals array.
            JSONObject tpdata = datas.getJSONObject(0);
            String name = tpdata.optString("name");
            JSONArray vals = tpdata.optJSONArray("vals");
            if (name.length() == 0 || vals == null || vals.length() == 0) {
                result.put("returncode", -3);
                result.put("returnmsg", filename + " 数据错误！");
                return result;
            }
            JSONObject cond = new JSONObject();
            cond.put("name", name);
            // An existing template with the same name means the import becomes an update of that
            // row.
            JSONObject dbdata = lookPIPSTemplates(cond);
            JSONObject olddata = null;
            String id = null;
            JSONObject diff = null;

            if (dbdata.optInt("size") > 0) {
                olddata = dbdata.getJSONArray("result").getJSONObject(0);
                id = olddata.getString("id");
                // The stored id is copied into the imported data so the comparison and save refer
                // to the same row.
                tpdata.put("id", id);

                // The stored ctime is dropped before comparing; a new ctime is set anyway whenever
                // something is saved.
                olddata.remove("ctime");

                diff = JSONUtils.compareJSONObject(tpdata, olddata, "name");
            } else
                diff = tpdata;

            // An empty diff means nothing changed: no save happens, and the existing id is
            // returned as result.
            if (diff.length() > 0) {
                // The id is put back into the diff so the save targets the existing row.
                if (id != null)
                    diff.put("id", id);

                // isupdate is true only when the data being saved carries an updname field.
                if (diff.has("updname"))
                    diff.put("isupdate", true);
                else
                    diff.put("isupdate", false);
                diff.put("ctime", new Date());
                SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
                // The caller gets the save service's response, not result.
                JSONObject ret = sqlservice.save("pipsdb_overtp.pipstemplate", diff);
                return ret;
            } else {
                if (id != null)
                    result.put("result", id);
            }
        } catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }

    // 导出信息库模板
    public JSONObject exportPIPSTemplate(String filename) throws Exception {
        OriLog.getLogger(getClass()).debug("exportPIPSTemplate==========>");

        JSONObject result = new JSONObject();
        result.put("returncode", 1);

        // Export needs a selected time period; without one it fails with -3. Unlike the other
        // methods here, there is no try block, so errors from lookups or file writing reach the
        // caller as exceptions.
        JSONObject selecttp = UserWorkArea.getUserWorkArea().getSelectTimeperiod();
        if (selecttp == null) {
            result.put("returncode", -3);
            result.put("returnmsg", "无法获取当前选择的时间阶段信息！");
            return result;
        }

        // 获取时间阶段ID和lname
        JSONObject userinfo = UserWorkArea.getUserWorkArea().getLoginUserInfo();
        String tpid = selecttp.getString("tpid");
        String tpname = selecttp.getString("name");
        String lname = userinfo.getString("lname");

        // 信息库模板文件
        if (filename == null || filename.length() == 0) {
            // Default path is the DordeniaTmpDir parameter plus lname_tpid.xml, so lname "ab" and
            // tpid "7" give ab_7.xml.
            filename = SystemInfo.getInstance().getSystemParamter("DordeniaTmpDir") + Utils.FILE_SEPARATOR + lname + "_" + tpid + ".xml";
        }

        // 结构模板配置数据
        JSONObject cond = new JSONObject();
        // The one tpid condition feeds all five lookups, so every exported row belongs to the
        // selected period.
        cond.put("tpid", tpid);
        JSONObject percparams = PIPSStructManager.getInstance().lookPIPSStructureParams(cond);
        JSONObject istemplates = PIPSStructManager.getInstance().lookISTemplates(cond);
        JSONObject perctemplates = PIPSStructManager.getInstance().lookPIPSStrucTemplates(cond);
        JSONObject relations = PIPSStructManager.getInstance().lookRelationRules(cond);
        JSONObject semantics = PIPSStructManager.getInstance().lookSemanticRules(cond);

        // A lookup that yields no "result" array contributes nothing; each loop below checks for
        // null.
        JSONArray percparam = percparams.optJSONArray("result");
        JSONArray istemplate = istemplates.optJSONArray("result");
        JSONArray perctemplate = perctemplates.optJSONArray("result");
        JSONArray relation = relations.optJSONArray("result");
        JSONArray semantic = semantics.optJSONArray("result");
        String select = null;
        String connect = null;
        String access = null;
        // Three parameter rows, matched by name (nodeselect, nodeconnect and nodeaccess), supply
        // the values written as the template's select, connect and access fields.
        if (percparam != null) {
            JSONObject nodeselect = percparam.getJSONObjectByKey("name", "nodeselect");
            JSONObject nodeconnect = percparam.getJSONObjectByKey("name", "nodeconnect");
            JSONObject nodeaccess = percparam.getJSONObjectByKey("name", "nodeaccess");
            if (nodeselect != null)
                select = nodeselect.getString("val");
            if (nodeconnect != null)
                connect = nodeconnect.getString("val");
            if (nodeaccess != null)
                access = nodeaccess.getString("val");
        }

        JSONObject pipsobj = new JSONObject();
        // The template name uses the same lname_tpid pattern as the default file name.
        pipsobj.put("name", lname + "_" + tpid);// 使用用户名和时间阶段ID
        JSONArray vals = new JSONArray();
        pipsobj.put("vals", vals);

        // Rows are appended in the order perctemplate, relationrule, semanticrule, istemplate.
        // Each row is tagged with its kind in "type" and has its id removed.
        for (int i = 0; perctemplate != null && i < perctemplate.length(); i++) {
            JSONObject obj = perctemplate.getJSONObject(i);
            obj.put("type", "perctemplate");
            obj.remove("id");
            vals.put(obj);
        }
        for (int i = 0; relation != null && i < relation.length(); i++) {
            JSONObject obj = relation.getJSONObject(i);
            obj.put("type", "relationrule");
            obj.remove("id");
            vals.put(obj);
        }
        for (int i = 0; semantic != null && i < semantic.length(); i++) {
            JSONObject obj = semantic.getJSONObject(i);
            obj.put("type", "semanticrule");
            obj.remove("id");
            vals.put(obj);
        }
        for (int i = 0; istemplate != null && i < istemplate.length(); i++) {
            JSONObject obj = istemplate.getJSONObject(i);
            obj.put("type", "istemplate");
            obj.remove("id");
            vals.put(obj);
        }
        if (select != null)
            pipsobj.put("select", select);
        if (connect != null)
            pipsobj.put("connect", connect);
        if (access != null)
            pipsobj.put("access", access);

        // The template object becomes a pipstemplate element under a root element built from the
        // names database and pipsdb_sys.
        Element root = Utils.createElement("database", "pipsdb_sys");
        root.add(pipsobj.toElement("pipstemplate"));

        // The XML is formatted and then written, replacing the file's contents with this one
        // template.
        FileUtils.setDataToFile(filename, (new FormatXml()).print(root.asXML()));

        // On success the message names the user, the period name and the written path.
        result.put("result", lname + " 用户的<" + tpname + ">的信息库模板成功写入:\n" + filename);

        return result;
    }

}
