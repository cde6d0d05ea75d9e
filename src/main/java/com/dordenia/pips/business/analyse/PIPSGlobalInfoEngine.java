/*
 * Runs a low-priority background thread that copies pending global-info parameters into the global
 * annotation, relation and usage-record tables. The thread waits for a status of 2 and a queue
 * notification, then process() reads parameter rows in batches of 100. For each parameter it pairs
 * every listed column name with every listed snippet id and calls processSingleTable(), which
 * deletes or re-syncs that column. Each sync method compares the snippet's current values with the
 * stored rows, queues inserts for unmatched values, adds id-only entries for leftover stored rows,
 * and saves them in one call. Handled parameter rows are then deleted.
 */
package com.dordenia.pips.business.analyse;

import com.dordenia.pips.business.access.InfosnippetAccessor;
import com.dordenia.pips.business.summary.GlobalInfoAccessor;
import com.dordenia.pips.business.system.UserWorkArea;
import com.dordenia.pips.business.timeperiods.GlobalParamManager;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Queue;

public class PIPSGlobalInfoEngine implements Runnable {

    /**
     * The single engine instance, created on the first getInstance() call.
     */
    private static PIPSGlobalInfoEngine process = null;
    /**
     * Thread running the instance; its name is also the key given to insertThread and
     * removeThread.
     */
    private static Thread thread = null;

    int max_relation_num = 10;

    /**
     * Creates the engine and starts its thread only on the first call, under the class lock, so
     * concurrent callers cannot start two threads; later calls return the same instance.
     */
    public synchronized static PIPSGlobalInfoEngine getInstance() {
        if (PIPSGlobalInfoEngine.process == null) {
            PIPSGlobalInfoEngine.process = new PIPSGlobalInfoEngine();

            PIPSGlobalInfoEngine.thread = new Thread(PIPSGlobalInfoEngine.process);
            PIPSGlobalInfoEngine.thread.setName("GlobalInfoThread");
            PIPSGlobalInfoEngine.thread.setPriority(Thread.MIN_PRIORITY);
            PIPSGlobalInfoEngine.thread.start();
        }

        return PIPSGlobalInfoEngine.process;
    }

    @Override
    public void run() {
        Queue<String> queue = UserWorkArea.getUserWorkArea().getQueue("globalinfoparam");

        while (true) {
            try {
                // While the status is not 2, it waits on pipsstatuslock for at most one second, so
                // a notify on that lock wakes it early and otherwise the status is polled every
                // second.
                if (UserWorkArea.getUserWorkArea().getPIPSStatus() != 2) {
                    synchronized (UserWorkArea.getUserWorkArea().pipsstatuslock) {
                        UserWorkArea.getUserWorkArea().pipsstatuslock.wait(1000);
                    }

                    continue;
                }

                // Waits until a notify has left an entry in this queue and takes it, so a notify
                // sent during a pass is not lost.
                UserWorkArea.getUserWorkArea().waitEngineProcess(queue);

                // The status may have changed while blocked on the queue, so it is checked again
                // before any work.
                if (UserWorkArea.getUserWorkArea().getPIPSStatus() != 2) {
                    continue;
                }

                long btime = System.currentTimeMillis();

                // process() runs only when insertThread accepts this thread name, and the name is
                // removed afterwards; when it is refused, the pass is skipped but the time is
                // still logged.
                if (UserWorkArea.getUserWorkArea().insertThread(PIPSGlobalInfoEngine.thread.getName())) {
                    this.process();
                    UserWorkArea.getUserWorkArea().removeThread(PIPSGlobalInfoEngine.thread.getName());
                }

                long ptime = System.currentTimeMillis() - btime;

                // Logged at error level on every pass, including passes where process() did
                // nothing.
                OriLog.getLogger(this.getClass()).error("==========>process time = " + ptime + " ms!");
            }
            catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * Works only against the currently selected time period, and only when that period is flagged
     * current and maps to a database name; otherwise it returns at once.
     */
    private void process() {
        try {
            JSONObject selecttp = UserWorkArea.getUserWorkArea().getSelectTimeperiod();

            if (selecttp == null || !selecttp.optBoolean("current")) {
                return;
            }

            String tpid = selecttp.getString("tpid");
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);

            if (dbname == null) {
                return;
            }

            // Repeats batch by batch until no parameter rows remain or the status leaves 2.
            while (UserWorkArea.getUserWorkArea().getPIPSStatus() == 2) {
                // Called on the same queue name the run loop waits on; its return value is not
                // used.
                UserWorkArea.getUserWorkArea().getDatasFromQueue("globalinfoparam");
                ArrayList isids = this.getDatasFromDB();

                // An empty list also comes back when the lookup in getDatasFromDB fails, and
                // either way the pass ends.
                if (isids.isEmpty()) {
                    return;
                }

                // The id string is placed inside an id in (...) condition, so only the rows
                // fetched in this batch are re-read and later deleted.
                String ids = Utils.changeListToString(isids);

                JSONObject cond = new JSONObject();
                cond.put("condition", "id in (" + ids + ")");

                JSONObject info = GlobalParamManager.getInstance().lookGlobalParams(cond);
                JSONArray infos = info.optJSONArray("result");
                ArrayList processtables = new ArrayList();

                for (int i = 0; infos != null && i < infos.length(); i++) {
                    JSONObject param = infos.optJSONObject(i);
                    // A parameter's name holds the column names, val holds the snippet ids and
                    // type holds the action, and each of the three applies to every pair formed
                    // below.
                    String types = param.optString("name");
                    String isid = param.optString("val");
                    String type = param.optString("type");

                    List<String> tables = Utils.changeStringToList(types);
                    List<String> isids1 = Utils.changeStringToList(isid);

                    for (int j = 0; j < tables.size(); j++) {
                        for (int k = 0; k < isids1.size(); k++) {
                            // For a param whose name lists annotation and relation and whose val
                            // lists 5 and 7 with type update, the keys are 5:annotation:update,
                            // 7:annotation:update, 5:relation:update and 7:relation:update. A
                            // later param in the same batch that repeats any of these keys is not
                            // processed again.
                            String tab = isids1.get(k) + ":" + tables.get(j) + ":" + type;

                            if (!processtables.contains(tab)) {
                                this.processSingleTable(isids1.get(k), tables.get(j), type, tpid);
                                processtables.add(tab);
                            }
                        }
                    }
                }

                // Reached only after every pair in the batch was handled; an exception before this
                // goes to the outer catch and ends the pass, leaving these rows to be read again
                // on a later pass.
                GlobalParamManager.getInstance().deleteGlobalInfoParam(ids);
            }
        }
        catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * Returns the ids of up to 100 parameter rows, using no condition; any lookup failure yields
     * an empty list.
     */
    private ArrayList getDatasFromDB() {
        ArrayList ids = new ArrayList();

        try {
            JSONObject cond = new JSONObject();
            cond.put("nPerPage", 100);

            JSONObject info = GlobalParamManager.getInstance().lookGlobalParams(cond);
            JSONArray infos = info.optJSONArray("result");

            if (infos != null) {
                for (int i = 0; i < infos.length(); i++) {
                    ids.add(infos.getJSONObject(i).optString("id"));
                }
            }
        }
        catch (Exception ex) {}

        return ids;
    }

    /**
     * The dbname check repeats the one in process() for this time period, and a null name makes
     * the call do nothing.
     */
    private void processSingleTable(String isid, String colname, String type, String tpid)
        throws Exception {
        String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);

        if (dbname == null) {
            return;
        }

        // A delete action removes the stored global rows for this column and snippet without
        // reading the snippet.
        if (type.equalsIgnoreCase("delete")) {
            GlobalInfoAccessor.getInstance().deleteGlobalInfos("", colname, isid);
        }
        else {
            JSONObject cond = new JSONObject();

            // Usage records also need sharerecord, because processUserecords syncs both arrays
            // from the same snippet row.
            if (colname.equalsIgnoreCase("userecord")) {
                cond.put("fieldlists", colname + "," + "sharerecord");
            }
            else {
                cond.put("fieldlists", colname);
            }

            cond.put("condition", " id in (" + isid + ")");

            JSONObject ret = InfosnippetAccessor.getInstance().lookInfosnippets(cond);
            JSONArray newdatas = ret.optJSONArray("result");
            JSONObject newdata = null;

            // Only the first matching snippet row is used, and newdata stays null when none is
            // found.
            if (newdatas != null && newdatas.length() != 0) {
                newdata = newdatas.optJSONObject(0);
            }

            // A column name other than annotation, relation or userecord reads the snippet but
            // changes nothing.
            if (colname.equalsIgnoreCase("annotation")) {
                this.processAnnotations(newdata, isid);
            }
            else if (colname.equalsIgnoreCase("relation")) {
                this.processRelations(newdata, isid);
            }
            else if (colname.equalsIgnoreCase("userecord")) {
                this.processUserecords(newdata, isid);
            }
        }
    }

    /**
     * Syncs one snippet's stored annotations with its current ones. For example, with stored rows
     * (tag, a, id1) and (tag, b, id2) and a current tag value list [a, c], value a matches id1, c
     * becomes a new row, and id2 is sent as an id-only entry.
     */
    public void processAnnotations(JSONObject newdata, String isid) {
        try {
            JSONObject cond = new JSONObject();
            cond.put("condition", "isid in (" + isid + ")");

            JSONObject ret = GlobalInfoAccessor.getInstance().lookAnnotations(cond);
            JSONArray olddatas = ret.optJSONArray("result");
            JSONArray newdatas = newdata.optJSONArray("annotation");
            JSONArray annos = new JSONArray();

            for (int i = 0; newdatas != null && i < newdatas.length(); i++) {
                JSONObject data = newdatas.optJSONObject(i);
                String name = data.optString("name");
                String type = data.optString("type");
                JSONArray val = data.optJSONArray("val");
                List<String> vals = (val == null) ? new ArrayList<String>() : val.<String> getList();

                for (String str : vals) {
                    // Null or empty values never match and never create rows.
                    if (str == null || str.isEmpty()) {
                        continue;
                    }

                    String id = "";

                    if (olddatas != null) {
                        // Each match is taken out of olddatas through getList().remove(j), and the
                        // scan stops at the first match.
                        for (int j = olddatas.length() - 1; j >= 0; j--) {
                            JSONObject old = olddatas.optJSONObject(j);
                            String name1 = old.optString("name");
                            String val1 = old.optString("val");

                            if (name1.equals(name) && val1.equals(str)) {
                                id = old.optString("id");
                                olddatas.<String> getList().remove(j);
                                break;
                            }
                        }
                    }

                    // No stored row matched this name and value, so a full new row is queued with
                    // the snippet id.
                    if (id.length() == 0) {
                        JSONObject obj = new JSONObject();
                        obj.put("isid", isid);
                        obj.put("name", name);
                        obj.put("type", type);
                        obj.put("val", str);
                        annos.put(obj);
                    }
                }
            }

            // Stored rows still in olddatas matched no current value and are sent with only their
            // id.
            for (int i = 0; olddatas != null && i < olddatas.length(); i++) {
                String id = olddatas.optJSONObject(i).optString("id");
                JSONObject obj = new JSONObject();
                obj.put("id", id);
                annos.put(obj);
            }

            if (annos.length() > 0) {
                GlobalInfoAccessor.getInstance().saveAnnotations("", annos);
            }
        }
        catch (Exception ex) {}

    }

    /**
     * Syncs use records from the userecord array and share records from the sharerecord array
     * against one list of stored rows, told apart by the type field.
     */
    public void processUserecords(JSONObject newdata, String isid) {
        try {
            JSONObject cond = new JSONObject();
            cond.put("condition", "isid in (" + isid + ")");

            JSONObject ret = GlobalInfoAccessor.getInstance().lookUserecords(cond);
            JSONArray olddatas = ret.optJSONArray("result");
            JSONArray userecords = newdata.optJSONArray("userecord");
            JSONArray sharerecords = newdata.optJSONArray("sharerecord");
            JSONArray records = new JSONArray();

            for (int i = 0; userecords != null && i < userecords.length(); i++) {
                JSONObject data = userecords.optJSONObject(i);
                String destpersonname = data.optString("destpersonname");
                Date labeltime = (Date)data.opt("labeltime");
                String id = "";

                if (olddatas != null) {
                    for (int j = olddatas.length() - 1; j >= 0; j--) {
                        JSONObject old = olddatas.optJSONObject(j);
                        String destpersonname1 = old.optString("destpersonname");
                        Date labeltime1 = (Date)old.opt("labeltime");
                        String type1 = old.optString("type");

                        // A stored row matches only when its type is use, the person name is equal
                        // and the label times are equal to the millisecond.
                        if (destpersonname1.equals(destpersonname) && type1.equals("use")
                            && labeltime1.getTime() == labeltime.getTime()) {
                            id = old.optString("id");
                            olddatas.<String> getList().remove(j);
                            break;
                        }
                    }
                }

                if (id.length() == 0) {
                    // The new row copies the record's fields, drops its own id and gains the
                    // snippet id and the type use.
                    JSONObject obj = new JSONObject(data.toElement("data"));
                    obj.remove("id");
                    obj.put("isid", isid);
                    obj.put("type", "use");
                    records.put(obj);
                }
            }

            for (int i = 0; sharerecords != null && i < sharerecords.length(); i++) {
                JSONObject data = sharerecords.optJSONObject(i);
                String destpersonname = data.optString("personname");
                Date labeltime = (Date)data.opt("labeltime");
                String id = "";

                if (olddatas != null) {
                    for (int j = olddatas.length() - 1; j >= 0; j--) {
                        JSONObject old = olddatas.optJSONObject(j);
                        String destpersonname1 = old.optString("personname");
                        Date labeltime1 = (Date)old.opt("labeltime");
                        String type1 = old.optString("type");

                        // Share records match on personname instead of destpersonname, and only
                        // stored rows whose type is share can match them.
                        if (destpersonname1.equals(destpersonname)
                            && type1.equals("share") && labeltime1.getTime() == labeltime.getTime()) {
                            id = old.optString("id");
                            olddatas.<String> getList().remove(j);
                            break;
                        }
                    }
                }

                if (id.length() == 0) {
                    JSONObject obj = new JSONObject(data.toElement("data"));
                    obj.remove("id");
                    obj.put("isid", isid);
                    obj.put("type", "share");
                    records.put(obj);
                }
            }

            // Leftover stored rows of either type, matched by no current use or share record, go
            // out as id-only entries in the same save call.
            for (int i = 0; olddatas != null && i < olddatas.length(); i++) {
                String id = olddatas.optJSONObject(i).optString("id");
                JSONObject obj = new JSONObject();
                obj.put("id", id);
                records.put(obj);
            }

            if (records.length() > 0) {
                GlobalInfoAccessor.getInstance().saveUserecords("", records);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Syncs one snippet's stored relations, where a current relation's id field is the target
     * snippet id and is compared with the stored destisid together with the type.
     */
    public void processRelations(JSONObject newdata, String isid) {
        try {
            JSONObject cond = new JSONObject();
            cond.put("condition", "isid in (" + isid + ")");

            JSONObject ret = GlobalInfoAccessor.getInstance().lookRelations(cond);
            JSONArray olddatas = ret.optJSONArray("result");
            JSONArray newdatas = newdata.optJSONArray("relation");
            JSONArray relations = new JSONArray();

            for (int i = 0; newdatas != null && i < newdatas.length(); i++) {
                JSONObject data = newdatas.optJSONObject(i);
                String destisid = data.optString("id");
                String type = data.optString("type");
                String id = "";

                if (olddatas != null) {
                    for (int j = olddatas.length() - 1; j >= 0; j--) {
                        JSONObject old = olddatas.optJSONObject(j);
                        String destisid1 = old.optString("destisid");
                        String type1 = old.optString("type");

                        if (destisid1.equals(destisid) && type1.equals(type)) {
                            id = old.optString("id");
                            olddatas.<String> getList().remove(j);
                            break;
                        }
                    }
                }

                if (id.length() == 0) {
                    // The copied row drops the id field and stores its value as destisid, with the
                    // source snippet id as isid.
                    JSONObject obj = new JSONObject(data.toElement("data"));
                    obj.remove("id");
                    obj.put("isid", isid);
                    obj.put("destisid", destisid);
                    relations.put(obj);
                }
            }

            // Stored relations still in olddatas matched no current relation and are sent with
            // only their id.
            for (int i = 0; olddatas != null && i < olddatas.length(); i++) {
                String id = olddatas.optJSONObject(i).optString("id");
                JSONObject obj = new JSONObject();
                obj.put("id", id);
                relations.put(obj);
            }

            if (relations.length() > 0) {
                GlobalInfoAccessor.getInstance().saveRelations("", relations);
            }
        }
        catch (Exception ex) {}
    }
}
