/*
 * Runs one low-priority background thread that repeatedly checks the selected time period's data
 * for consistency once the work area reports PIPS status 2. It checks the islist entries embedded
 * in each percnode record against the islist table. It also checks each islist row against its
 * infosnippet and passes each infosnippet with a normal or missing status to a repair call. All
 * three stages run while holding the work area's percnode lock, and each stage stops as soon as
 * the status leaves 2. Between passes the thread waits on the shared "islist" queue, so a notify
 * on that queue ends a wait early. After the wait it logs memory use and sends the "semantic" and
 * "abilityinfo" notifications.
 */
package com.dordenia.pips.business.security;

import com.dordenia.data.service.SQLService;
import com.dordenia.pips.business.access.InfosnippetAccessor;
import com.dordenia.pips.business.access.PIPSStrucAccessor;
import com.dordenia.pips.business.system.ConfigManager;
import com.dordenia.pips.business.system.UserWorkArea;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.JSONUtils;
import com.dordenia.platform.util.file.FileExchange;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Queue;

public class PipsConsistencyEngine implements Runnable {

    // ----------------------------------------------------------------
    private static PipsConsistencyEngine process = null;
    /**
     * Both static fields are set together, once, by getInstance; run uses the thread's name to
     * register with the work area, so run is meant to execute only on the thread created there.
     */
    private static Thread thread = null;
    /**
     * Minutes to wait between passes; starts at 60 * 24 = 1440 (one day) and is replaced by the
     * configured value after every pass.
     */
    int max_waittime = 60 * 24;
    /**
     * Rows requested per page when paging through the islist and infosnippet tables.
     */
    int max_perpagenum = 100;

    // ----------------------------------------------------------------
    // PipsConsistencyEngine
    // ----------------------------------------------------------------
    public static synchronized PipsConsistencyEngine getInstance() {
        // The null check sits inside a synchronized method, so concurrent first callers get one
        // engine and one started thread; later calls only return the existing engine.
        if (process == null) {
            process = new PipsConsistencyEngine();
            thread = new Thread(process);
            thread.setName("ConsistencyEngineThread");
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
        return process;
    }

    // ----------------------------------------------------------------
    // override Runnable
    // ----------------------------------------------------------------
    public void run() {
        // The queue is fetched once and used here only as a monitor for timed waits; its contents
        // are not read in this loop.
        Queue<String> queue = UserWorkArea.getUserWorkArea().getQueue("islist");
        while (true) {
            try {
                // Each wait gives up after 1 s, so the status is read again even when no notify
                // arrives on pipsstatuslock.
                while (UserWorkArea.getUserWorkArea().getPIPSStatus() != 2) {
                    synchronized (UserWorkArea.getUserWorkArea().pipsstatuslock) {
                        UserWorkArea.getUserWorkArea().pipsstatuslock.wait(1000);
                    }
                }

                // Gives a pause of up to 60 s after the status becomes 2, cut short by a notify on
                // the queue.
                synchronized (queue) {
                    queue.wait(1000 * 60);
                }

                long btime = System.currentTimeMillis();
                // If the work area refuses to register this thread name, the pass is skipped and
                // continue restarts the cycle at the status check and the 60 s pause, without the
                // long wait.
                if (!UserWorkArea.getUserWorkArea().insertThread(thread.getName())) {
                    continue;
                }
                process();
                // process catches its own exceptions, so the thread is removed from the work area
                // even when a stage fails.
                UserWorkArea.getUserWorkArea().removeThread(thread.getName());
                long ptime = System.currentTimeMillis() - btime;
                // The wait time is read again after every pass, so a changed setting takes effect
                // on the next wait.
                getWaitTime();
                OriLog.getLogger(getClass()).error(thread.getName() + " ===========> process time = " + ptime + " ms, waiting " + max_waittime + " minutes ......");

                UserWorkArea.getUserWorkArea().notifyEngineProcess("semantic");

                // The timeout in ms is 1000 * minutes * 60; a configured value of 60 gives
                // 3,600,000 ms, one hour.
                synchronized (queue) {
                    queue.wait(1000 * max_waittime * 60);
                }

                checkSystem();
                // The ability notify type is set to true before the "abilityinfo" notification is
                // sent.
                UserWorkArea.getUserWorkArea().setAbilityNotifyType(true);
                UserWorkArea.getUserWorkArea().notifyEngineProcess("abilityinfo");
            } catch (Exception ex) {
                // An exception anywhere in the cycle is logged and the loop resumes at the status
                // check, so the exception does not end the thread.
                OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            }
        }
    }

    // ----------------------------------------------------------------
    // checkSystem
    // ----------------------------------------------------------------
    private void checkSystem() {
        // Used memory is total minus free, converted by integer division to whole MB; for example,
        // 1,610,612,736 bytes logs as 1536 MB. A garbage collection request sits between the two
        // readings.
        Runtime r = Runtime.getRuntime();
        long totalmem = r.totalMemory();
        long usemem = totalmem - r.freeMemory();
        OriLog.getLogger(getClass()).error("System memory(before gc) : usemem = " + (usemem / 1024 / 1024) + " MB , totalmem = " + (totalmem / 1024 / 1024) + " MB.");
        r.gc();
        totalmem = r.totalMemory();
        usemem = totalmem - r.freeMemory();
        OriLog.getLogger(getClass()).error("System memory(after gc) : usemem = " + (usemem / 1024 / 1024) + " MB , totalmem = " + (totalmem / 1024 / 1024) + " MB.");
        OriLog.getLogger(getClass()).error("File exchange cache size = " + FileExchange.getInstance().getContext().size());
    }

    // ----------------------------------------------------------------
    // getWaitTime
    // ----------------------------------------------------------------
    private void getWaitTime() {
        // Looks up the system parameter named max_waittime and takes the first row's val, or 60 if
        // that row has no val. If no rows come back or the lookup throws, the previous value
        // stays.
        try {
            JSONObject cond = new JSONObject();
            cond.put("name", "max_waittime");
            JSONObject param = ConfigManager.getInstance().lookSystemParamters(cond);
            JSONArray params = param.optJSONArray("result");
            if (params != null && params.length() > 0) {
                max_waittime = params.optJSONObject(0).optInt("val", 60);
            }
        } catch (Exception ex) {}
    }

    // ----------------------------------------------------------------
    // process
    // ----------------------------------------------------------------
    private void process() {
        // A pass works only when a selected time period exists, is flagged current and has a
        // database name. Otherwise it returns without touching anything.
        try {
            JSONObject selecttp = UserWorkArea.getUserWorkArea().getSelectTimeperiod();
            if (selecttp == null || !selecttp.optBoolean("current")) {
                return;
            }
            String tpid = selecttp.getString("tpid");
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            if (dbname == null) {
                return ;
            }

            // The whole pass holds percnodelock, so other code synchronizing on that lock waits
            // until all stages finish.
            synchronized (UserWorkArea.getUserWorkArea().percnodelock) {
                // database.percnode
                JSONObject conds = new JSONObject();
                conds.put("tpid", tpid);
                JSONObject ret = PIPSStrucAccessor.getInstance().lookPercnodes(conds);
                JSONArray percnodes = ret.optJSONArray("result");

                // Collects whether any stage changed something; the node loop re-reads the status
                // before each node, so a status change ends the stage partway through the list.
                boolean isupd = false;

                // database.percnode{}.islist..
                for (int i = 0; UserWorkArea.getUserWorkArea().getPIPSStatus() == 2 && percnodes != null && i < percnodes.length(); i++) {
                    JSONObject node = percnodes.getJSONObject(i);
                    String id = node.optString("id");
                    boolean isupd1 = processPercNodeISList(tpid, id, node.optJSONArray("islist"));
                    if (isupd1) {
                        isupd = true;
                    }
                }

                // database.islist..
                if (UserWorkArea.getUserWorkArea().getPIPSStatus() == 2) {
                    boolean isupd1 = processGlobalISLists(tpid);
                    if (isupd1) {
                        isupd = true;
                    }
                }

                // database.infosnippet..
                if (UserWorkArea.getUserWorkArea().getPIPSStatus() == 2) {
                    boolean isupd1 = processInfosnippets(tpid);
                    if (isupd1) {
                        isupd = true;
                    }
                }

                // The period's percnode cache is rebuilt only when some stage reported a change
                // and the status is still 2.
                if (isupd && UserWorkArea.getUserWorkArea().getPIPSStatus() == 2) {
                    PIPSStrucAccessor.getInstance().cachePercNodes(tpid);
                }
            }
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    // ----------------------------------------------------------------
    // processPercNodeISList : database.percnode{}.islist
    // ----------------------------------------------------------------
    private boolean processPercNodeISList(String tpid, String nodeid, JSONArray islists) {
        // Returns true only when a stored islist row was pushed into the node and the accessor
        // reported a change, or when duplicate entries were found. A node without an islist array
        // has nothing to check.
        if (islists == null) {
            return false;
        }
        boolean isupd = false;
        try {
            ArrayList ids = new ArrayList();
            ArrayList delids = new ArrayList();

            // Only the first occurrence of each id is checked against the table. For ids a, b, a,
            // a, both a and b are looked up once, and delids collects a, a.
            for (int i = 0; i < islists.length(); i++) {
                JSONObject is = islists.optJSONObject(i);
                String isid = is.optString("id");
                if (ids.contains(isid)) {
                    delids.add(isid);
                } else {
                    ids.add(isid);
                    // findByID
                    JSONObject cond = new JSONObject();
                    cond.put("tpid", tpid);
                    // Looks up the stored islist row with a condition built from the entry's id.
                    cond.put("condition", "id='" + isid + "'");
                    JSONObject ret = InfosnippetAccessor.getInstance().lookISLists(cond);
                    JSONArray oldiss = ret.optJSONArray("result");
                    // No stored row: the entry is marked deleted and handed to
                    // updatePercNodeISLists, but that call's result does not count as an update
                    // here.
                    if (oldiss == null || oldiss.length() == 0) {
                        // updatePerNode-tpid-"deleted"-isid : delete the is in the node.
                        is.put("status", "deleted");
                        PIPSStrucAccessor.getInstance().updatePercNodeISLists(tpid, is, false);
                    } else {
                        // syncronize
                        JSONObject oldobj = oldiss.optJSONObject(0);
                        JSONObject diff = JSONUtils.compareJSONObject(is, oldobj);
                        // Differences only in semantic, issemantic or isrelation are dropped, so
                        // they alone do not cause an update. Any other difference pushes the
                        // stored row into the node.
                        diff.remove("semantic");
                        diff.remove("issemantic");
                        diff.remove("isrelation");
                        if (diff.length() > 0) {
                            boolean isupd1 = PIPSStrucAccessor.getInstance().updatePercNodeISLists(tpid, oldobj, false);
                            if (isupd1) {
                                isupd = true;
                            }
                        }
                    }
                }
            }

            // Duplicates are saved as a percnode record holding the node id and an islist of just
            // the repeated ids, one entry per extra occurrence. This always reports an update.
            if (!delids.isEmpty()) {
                JSONObject obj = new JSONObject();
                obj.put("id", nodeid);
                JSONArray iss = new JSONArray();
                obj.put("islist", iss);
                for (int i = 0; i < delids.size(); i++) {
                    JSONObject is = new JSONObject();
                    is.put("id", delids.get(i));
                    iss.put(is);
                }
                SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
                String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
                sqlservice.save(dbname + "." + "percnode", obj);
                isupd = true;
            }
        } catch (Exception ex) {}
        // An exception ends the node early without logging; the returned flag covers only the
        // updates made before it.
        return isupd;
    }

    // ----------------------------------------------------------------
    // processGlobalISLists : database.islist.*
    // ----------------------------------------------------------------
    private boolean processGlobalISLists(String tpid) throws Exception {
        // Pages through every islist row of the period, checks each one, and returns whether any
        // check reported an update.
        JSONObject cond = new JSONObject();
        int page = 1;
        cond.put("tpid", tpid);
        cond.put("pageNumber", page);
        cond.put("nPerPage", max_perpagenum);
        JSONObject ret = InfosnippetAccessor.getInstance().lookISLists(cond);
        int total = ret.optInt("total");
        int size = ret.optInt("size");
        JSONArray oldiss = ret.optJSONArray("result");

        boolean isupd = false;
        // count holds the rows received so far. With total 250 and 100 per page, count goes to
        // 100, then 200, then 250, and the loop breaks after the third page. A page of size 0 also
        // ends the loop.
        for (int count = size; size > 0 && count <= total && UserWorkArea.getUserWorkArea().getPIPSStatus() == 2;) {
            for (int i = 0; UserWorkArea.getUserWorkArea().getPIPSStatus() == 2 && i < oldiss.length(); i++) {
                boolean isupd1 = processSingleGlobalISList(tpid, oldiss.getJSONObject(i));
                if (isupd1) {
                    isupd = true;
                }
            }

            if (count == total || UserWorkArea.getUserWorkArea().getPIPSStatus() != 2) {
                break;
            }

            page++;
            cond.put("pageNumber", page);
            ret = InfosnippetAccessor.getInstance().lookISLists(cond);
            // A page request that does not return returncode 1 stops the paging and keeps the flag
            // gathered so far.
            if (ret.optInt("returncode") != 1) {
                break;
            }
            size = ret.optInt("size");
            oldiss = ret.optJSONArray("result");
            count += size;
        }
        return isupd;
    }

    /**
     * Checks one islist row against the infosnippet with the same id and returns the result of
     * updatePercNodeISLists, or false when no update call is made.
     */
    private boolean processSingleGlobalISList(String tpid, JSONObject islist) throws Exception {
        String nodename = islist.optString("inhertitle");
        String isid = islist.optString("id");
        // findByID(islist id)
        JSONObject cond = new JSONObject();
        cond.put("tpid", tpid);
        cond.put("id", isid);
        JSONObject ret = InfosnippetAccessor.getInstance().getInfoSnippet(cond);
        JSONObject oldiss = ret.optJSONObject("result");
        boolean isupd = false;
        // No infosnippet for this id: an islist record containing only the id is saved, and the
        // row is marked deleted for the percnode update.
        if (oldiss == null) {
            // no infosnippet for this islist: save the islist record with only its id
            JSONObject is = new JSONObject();
            is.put("id", isid);
            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            sqlservice.save(dbname + "." + "islist", is);

            // cleanPerNodeISLists
            islist.put("status", "deleted");
            isupd = true;
        }
        // A non-empty inhertitle also triggers the percnode update, even when the infosnippet
        // exists.
        if (nodename.length() > 0) {
            isupd = true;
        }
        // The final flag is the accessor's answer, so an attempted update can still return false.
        if (isupd) {
            isupd = PIPSStrucAccessor.getInstance().updatePercNodeISLists(tpid, islist, false);
        }
        return isupd;
    }

    // ----------------------------------------------------------------
    // processInfosnippets : database.infosnippet
    // ----------------------------------------------------------------
    private boolean processInfosnippets(String tpid) throws Exception {
        // Uses the same paging and stop rules as processGlobalISLists, over infosnippets instead
        // of islist rows. Each row goes to repairISList, and its isupd flag counts as an update.
        JSONObject cond = new JSONObject();
        int page = 1;
        cond.put("tpid", tpid);
        cond.put("pageNumber", page);
        cond.put("nPerPage", max_perpagenum);
        cond.put("condition", " status = null or status = 'normal'");
        JSONObject ret = InfosnippetAccessor.getInstance().lookInfosnippets(cond);
        int total = ret.optInt("total");
        int size = ret.optInt("size");
        JSONArray oldiss = ret.optJSONArray("result");

        boolean isupd = false;
        for (int count = size; size > 0 && count <= total && UserWorkArea.getUserWorkArea().getPIPSStatus() == 2;) {
            for (int i = 0; UserWorkArea.getUserWorkArea().getPIPSStatus() == 2 && i < oldiss.length(); i++) {
                JSONObject obj = InfosnippetAccessor.getInstance().repairISList(oldiss.getJSONObject(i));
                if (obj.optBoolean("isupd")) {
                    isupd = true;
                }
            }

            if (count == total || UserWorkArea.getUserWorkArea().getPIPSStatus() != 2) {
                break;
            }

            page++;
            cond.put("pageNumber", page);
            ret = InfosnippetAccessor.getInstance().lookInfosnippets(cond);
            if (ret.optInt("returncode") != 1) {
                break;
            }
            size = ret.optInt("size");
            oldiss = ret.optJSONArray("result");
            count += size;
        }
        return isupd;
    }

}
