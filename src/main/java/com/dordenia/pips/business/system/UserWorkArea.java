/*
 * Holds one process-wide session: the shared SQLService, the logged-in user and data key, the
 * selected time period and its database name, a named data cache, wake-up queues for engine
 * threads, and the PIPS status with a registry of worker threads. createUserArea opens a session
 * and clearUserWorkArea closes it. timeperiodSwitch empties every cache entry except "timeperiod"
 * and wakes queue waiters. getPercNode and getIsTemplate read the cache first and fall back to
 * accessor queries. insertThread admits threads only in status 2, and removeThread and
 * setPIPSStatus wake waiters on their locks.
 */
package com.dordenia.pips.business.system;

import com.dordenia.data.service.SQLService;
import com.dordenia.pips.business.access.PIPSStrucAccessor;
import com.dordenia.pips.business.manager.PIPSStructManager;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户信息区
 */
public class UserWorkArea {
    /**
     * Single instance created on the first getUserWorkArea call.
     */
    private static UserWorkArea inst = null;

    /**
     * Obtained once when the instance is built and reused across logins. Only its data key changes
     * per session.
     */
    private SQLService sqlservice = SQLService.getDao();
    private JSONObject userinfo = null;
    /**
     * Selected time period: its "id" becomes dbname, and its "tpid" decides whether the "percnode"
     * cache applies.
     */
    private JSONObject selecttp = null;
    private String dbname = null;
    /**
     * Set by createUserArea and cleared on logout. updateUserInfo refuses password changes while
     * it is null.
     */
    private String datakey = null;
    /**
     * Named cache of loaded data. The keys "timeperiod", "percnode" and "istemplate" are read in
     * this class.
     */
    private ConcurrentHashMap<String, Object> buffers = new ConcurrentHashMap<String, Object>();
    /**
     * Queues used as wake-up signals for engine threads rather than as data carriers.
     * notifyEngineProcess leaves at most one entry in each.
     */
    private ConcurrentHashMap<String, Queue<String>> queues = new ConcurrentHashMap<String, Queue<String>>();

    public Object percnodelock = new Object();

    /**
     * notifyAll is called on this object on every status change.
     */
    public Object pipsstatuslock = new Object();
    /**
     * Maps a thread name to "working" or "finished". No code here removes entries, so its size
     * counts every thread name ever registered.
     */
    ConcurrentHashMap<String, String> pips_threads = new ConcurrentHashMap<String, String>();
    /**
     * Starts at 4. It is set to 1 on login, 2 after registration and 4 on logout, and only 2 lets
     * insertThread admit threads.
     */
    int pips_status = 4;


    private boolean abilitytype = false;
    public void setAbilityNotifyType(boolean type ){
        abilitytype = type;}


    public boolean getAbilityNotifyType(){
        return abilitytype;}

    /**
     * 获取用户会话工作区
     *
     * @return
     */
    public static synchronized UserWorkArea getUserWorkArea() {
        if (inst == null) {
            inst = new UserWorkArea();
        }
        return inst;
    }

    /**
     * 获取SQLService接口
     *
     * @return
     */
    public synchronized SQLService getDao() {
        return sqlservice;
    }

    /**
     * 创建使用者工作区(用户登录)
     *
     * @param userinfo
     * @param datakey
     */
    public synchronized void createUserArea(JSONObject userinfo, String datakey) {

        //初始状态复位
        setPIPSStatus(1);

        OriLog.getLogger(getClass()).debug("createUserArea==========>");
        // The key goes both into the SQLService and into this field, which getDataKey returns.
        sqlservice.setDataKey(datakey);
        this.datakey = datakey;

        this.userinfo = userinfo;
        // Entries are dropped without emptying the stored collections, unlike setBuffers and
        // clearUserWorkArea.
        if (buffers != null) {
            buffers.clear();
        }
    }

    /**
     * 获取dataKey
     *
     * @return
     */
    public String getDataKey() {
        return datakey;
    }

    /**
     * 设置缓冲数据
     *
     * @param name
     * @param datas
     */
    public synchronized void setBuffers(String name, Object datas) {
        // A null value only removes the entry. Any previous JSONArray, List or Map under the name
        // is emptied in place before removal, so other holders of that object see it empty.
        // Exceptions are logged and swallowed.
        OriLog.getLogger(getClass()).debug((datas == null ? "clearBuffers" : "setBuffers") + "==========>" + name);
        try {
            Object cachedatas = buffers.get(name);
            if (cachedatas != null) {
                if (cachedatas instanceof JSONArray) {
                    ((JSONArray) cachedatas).getList().clear();
                } else if (cachedatas instanceof List) {
                    ((List) cachedatas).clear();
                } else if (cachedatas instanceof Map) {
                    ((Map) cachedatas).clear();
                }
                buffers.remove(name);
            }
            if (datas != null) {
                buffers.put(name, datas);
            }
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    /**
     * 获取缓冲数据
     *
     * @param name
     * @return
     */
    public Object getBuffers(String name) {
        OriLog.getLogger(getClass()).debug("getBuffers==========>" + name);
        return buffers.get(name);
    }

    /**
     * 获取当前登录用户信息
     *
     * @return
     */
    public JSONObject getLoginUserInfo() {
        return userinfo;
    }

    /**
     * 获取当前登录用户邮箱
     *
     * @return
     */
    public String getLoginUserEMailInfo() {
        // The email comes from the selected time period's "profile" object, not from the user
        // info, and is "" when either is missing.
        if (selecttp == null) {
            return "";
        }
        JSONObject profile = selecttp.optJSONObject("profile");
        if (profile == null) {
            return "";
        }
        return profile.optString("email");
    }

    /**
     * 用户退出，注销工作区
     */
    public void clearUserWorkArea(String lname) {
        OriLog.getLogger(getClass()).debug("clearUserWorkArea==========>");
        // Order: the key is dropped, caches are emptied in place, queues are cleared and
        // signalled, the session fields are nulled and the status is set to 4.
        this.datakey = null;
        //用户空间数据键值
        sqlservice.setDataKey(null);

        //清除缓冲
        for (Map.Entry<String, Object> map : buffers.entrySet()) {
            Object cachedatas = map.getValue();
            if (cachedatas instanceof JSONArray) {
                ((JSONArray) cachedatas).getList().clear();
            } else if (cachedatas instanceof List) {
                ((List) cachedatas).clear();
            } else if (cachedatas instanceof Map) {
                ((Map) cachedatas).clear();
            }
        }
        buffers.clear();

        //清除所有进程队列
        for (Map.Entry<String, Queue<String>> map : queues.entrySet()) {
            Queue queue = map.getValue();
            queue.clear();
            // notify wakes at most one waiter. Because the queue was just cleared, a
            // waitEngineProcess caller finds it empty and goes back to waiting.
            synchronized (queue) {
                queue.notify();
            }
        }

        selecttp = null;
        userinfo = null;
        dbname = null;

        setPIPSStatus(4);
    }

    /**
     * 获取数据归属时间片的数据库名
     *
     * @param tpid
     * @return
     */
    public String getTimeperiodDBName(String tpid) {
        // An empty tpid means the selected period's dbname. Otherwise the cached period's "id" is
        // returned, or null when that tpid is not cached.
        if (tpid == null || tpid.length() == 0) {
            return dbname;
        }
        JSONObject tp = getTimeperiod(null, tpid);
        if (tp != null) {
            return tp.optString("id");
        }
        return null;
    }

    /**
     * 获取时间片信息
     *
     * @param tpname
     * @return
     */
    public synchronized JSONObject getTimeperiod(String tpname, String tpid) {
        // The "timeperiod" entry is treated as a JSONArray. tpid takes priority, and tpname is
        // used only when tpid is null.
        Object timeperiods = buffers.get("timeperiod");
        if (timeperiods == null) {
            return null;
        }
        if (tpid != null) {
            return ((JSONArray) timeperiods).getJSONObjectByKey("tpid", tpid);
        } else {
            return ((JSONArray) timeperiods).getJSONObjectByKey("name", tpname);
        }
    }

    public synchronized JSONArray getAllTimeperiod() {
        Object timeperiods = buffers.get("timeperiod");
        if (timeperiods == null) {
            return null;
        }
        return (JSONArray) timeperiods;
    }

    /**
     * 获取选中的时间片信息
     *
     * @return
     */
    public synchronized JSONObject getSelectTimeperiod() {
        return selecttp;
    }

    /**
     * 获取选中的时间片标识
     *
     * @return
     */
    public synchronized String getSelectTimeperiodTPId() {
        if (selecttp != null) {
            return selecttp.optString("tpid");
        }
        return "";
    }

    /**
     * 切换时间片
     *
     * @param _selecttp
     */
    public void timeperiodSwitch(JSONObject _selecttp) throws Exception {
        OriLog.getLogger(getClass()).debug("timeperiodSwitch==========>");

        // The "timeperiod" entry is set aside before the cache is cleared and put back afterwards,
        // because clear removes every key.
        selecttp = _selecttp;
        Object tps = buffers.get("timeperiod");

        //清除所有缓冲
        for (Map.Entry<String, Object> map : buffers.entrySet()) {
            String key = map.getKey();
            if (key.equalsIgnoreCase("timeperiod")) {
                continue;
            }
            Object cachedatas = map.getValue();
            if (cachedatas instanceof JSONArray) {
                ((JSONArray) cachedatas).getList().clear();
            } else if (cachedatas instanceof List) {
                ((List) cachedatas).clear();
            } else if (cachedatas instanceof Map) {
                ((Map) cachedatas).clear();
            }
        }
        buffers.clear();

        //restore time period cache
        if (tps != null) {
            buffers.put("timeperiod", tps);
        }

        //清除所有进程队列
        for (Map.Entry<String, Queue<String>> map : queues.entrySet()) {
            Queue queue = map.getValue();
            queue.clear();
            synchronized (queue) {
                queue.notify();
            }
        }

        // If the selected period has no "id", the JSONException is swallowed and dbname keeps its
        // previous value.
        if (selecttp != null) {
            try {
                dbname = selecttp.getString("id");
            } catch (JSONException ex) {
            }
        } else {
            dbname = null;
        }
    }

    /**
     * 根据属性获取节点
     *
     * @param colname
     * @param colval
     * @return
     */
    public synchronized JSONObject getPercNode(String colname, String colval, String tpid) {
        // The "percnode" cache is used only when tpid matches the selected period. Otherwise, or
        // on a cache miss, lookPercnodes is queried with colname=colval, plus tpid when it is
        // non-empty, and the first row is returned. Query errors yield null.
        JSONObject percnode = null;
        if (selecttp != null && selecttp.optString("tpid").equals(tpid)) {
            Object percnodes = buffers.get("percnode");
            if (percnodes != null) {
                percnode = ((JSONArray) percnodes).getJSONObjectByKey(colname, colval);
            }
        }
        if (percnode == null) {
            try {
                JSONObject cond = new JSONObject();
                if (tpid.length() > 0) {
                    cond.put("tpid", tpid);
                }
                cond.put(colname, colval);
                JSONArray ret = PIPSStrucAccessor.getInstance().lookPercnodes(cond).optJSONArray("result");
                if (ret != null && ret.length() > 0) {
                    percnode = ret.optJSONObject(0);
                }
            } catch (Exception ex) {
            }
        }
        return percnode;
    }

    /**
     * 获取节点模板
     *
     * @param nodename
     * @return
     */
    public synchronized JSONObject getIsTemplate(String nodename, String tpid) {
        // Resolves the node's "istpl" name to a template row, taken from the "istemplate" cache or
        // else from lookISTemplates. A parsed "val" is returned directly. Otherwise the XML text
        // in "data" is parsed, and its "istemplate" child is stored in "val" and returned. Any
        // failure is logged and gives null.
        OriLog.getLogger(getClass()).debug("getIsTemplate==========>" + nodename);
        JSONObject percnode = getPercNode("name", nodename, tpid);
        if (percnode == null) {
            OriLog.getLogger(getClass()).error("nodename(" + nodename + ") percnode is null");
            return null;
        }
        String tplname = percnode.optString("istpl");
        if (tplname.length() == 0) {
            OriLog.getLogger(getClass()).error("nodename(" + nodename + ") istemplate is null");
            return null;
        }
        try {
            JSONArray istemplates = (JSONArray) buffers.get("istemplate");
            if (istemplates == null) {
                JSONObject cond = new JSONObject();
                cond.put("tpid", tpid);
                cond.put("name", tplname);
                istemplates = PIPSStructManager.getInstance().lookISTemplates(cond).optJSONArray("result");
            }
            if (istemplates == null) {
                OriLog.getLogger(getClass()).error("nodename(" + nodename + ") istemplate is not exist!");
                return null;
            }

            JSONObject tpl = istemplates.getJSONObjectByKey("name", tplname);
            if (tpl == null) {
                OriLog.getLogger(getClass()).error("nodename(" + nodename + ") istemplate name is null");
                return null;
            }
            Object tplval = tpl.get("val");
            if (tplval instanceof JSONObject) {
                return (JSONObject) tplval;
            }

            //判断配置文件是否变更
            String data = tpl.optString("data");
            String istpl = tplval.toString();
            String fdata = "";
            // Only for the current period is the source re-read: a value ending in ".xml" names a
            // config file, and any other value is the template text itself. Changed text is saved
            // back to the dbname.istemplate table.
            if (selecttp != null && selecttp.getBoolean("current")) {
                if (istpl.toLowerCase().endsWith(".xml")) {
                    fdata = FileUtils.getConfigData(istpl).trim();
                } else {
                    fdata = istpl;
                }
                if (!fdata.equals(data.trim())) {
                    data = fdata;
                    tpl.put("data", data);
                    sqlservice.save(dbname + "." + "istemplate", tpl);
                }

            }
            if (data.length() <= 0) {
                return null;
            }
            JSONObject istpl1 = new JSONObject();
            istpl1.fromElement(Utils.getRoot(data));
            istpl1 = istpl1.getJSONObject("istemplate");
            // The parsed form stays on tpl for later calls only when tpl came from the cache. Rows
            // fetched through lookISTemplates are not kept.
            tpl.put("val", istpl1);

            return istpl1;

        } catch (Exception e) {
            OriLog.getLogger(getClass()).error("nodename(" + nodename + ") ==> " + OriLog.logStack(e));
        }
        return null;
    }

    public void getDatasFromQueue(String qname) {

    }


    /**
     * get process queue
     *
     * @param qname
     * @return
     */
    public synchronized Queue getQueue(String qname) {
        // Creates an empty queue on first use, so an engine thread and notifyEngineProcess share
        // one queue per name.
        Queue q = queues.get(qname);
        if (q == null) {
            q = new LinkedList<String>();
            queues.put(qname, q);
        }
        return q;
    }

    /**
     * notify process for engine
     *
     * @param qname
     */
    public void notifyEngineProcess(String qname) {
        // Does nothing when no queue of that name exists yet. Repeated notifies before the engine
        // wakes collapse into the single pending entry.
        Queue<String> queue = null;
        synchronized (queues) {
            queue = queues.get(qname);
            if (queue == null) {
                return;
            }
        }
        OriLog.getLogger(getClass()).error("notifyEngine ========>" + qname);
        synchronized (queue) {
            // The entry stays until the engine takes it, so a notify sent during a pass is kept.
            if (queue.isEmpty()) {
                queue.offer(qname);
            }
            queue.notify();
        }
    }

    /**
     * Waits until notifyEngineProcess has left an entry in the queue, and takes it.
     */
    public void waitEngineProcess(Queue<String> queue) throws InterruptedException {
        // The loop rechecks emptiness after every wake-up, including wake-ups after a queue was
        // cleared. clear then takes all pending signals at once. The queue must be the one
        // getQueue returned for the notified name.
        synchronized (queue) {
            while (queue.isEmpty()) {
                queue.wait();
            }
            queue.clear();
        }
    }

    /**
     * get timeperidod name
     *
     * @param tpid
     * @return
     */
    public String getTimeperiodName(String tpid) {
        // An empty tpid gives the selected period's name. An unknown tpid, or an uncached list,
        // gives "".
        if (tpid == null || tpid.length() == 0) {
            if (selecttp != null) {
                return selecttp.optString("name");
            }
            return "";
        }
        JSONArray all = getAllTimeperiod();
        if (all == null) {
            return "";
        }
        JSONObject tp = all.getJSONObjectByKey("tpid", tpid);
        if (tp == null) {
            return "";
        }
        return tp.optString("name");
    }

    /**
     * insert thread numbers
     *
     * @param name
     * @return
     */
    public synchronized boolean insertThread(String name) {
        // Example: in status 2, with ConsistencyEngineThread marked "working", a request from
        // SemanticProcessThread returns false, and the reverse also holds. Any other name is
        // admitted in status 2, and every name is refused in any other status.
        if (pips_status == 2) {
            if (name.equalsIgnoreCase("ConsistencyEngineThread")) {
                String status = pips_threads.get("SemanticProcessThread");
                if (status != null && status.equalsIgnoreCase("working")) {
                    return false;
                }
            } else if (name.equalsIgnoreCase("SemanticProcessThread")) {
                String status = pips_threads.get("ConsistencyEngineThread");
                if (status != null && status.equalsIgnoreCase("working")) {
                    return false;
                }
            }
            OriLog.getLogger(getClass()).error(name + " process is begin ==============>");
            pips_threads.put(name, "working");
            return true;
        }
        OriLog.getLogger(getClass()).error(name + " PIPS Status==============>" + pips_status);
        return false;
    }

    /**
     * remove thread
     *
     * @param name
     */
    public void removeThread(String name) {
        OriLog.getLogger(getClass()).error(name + " process is finished! ==============>");
        // notifyAll lets a waitThreadFinish caller stop sleeping before its 200 ms timeout.
        pips_threads.put(name, "finished");
        synchronized (pips_threads) {
            pips_threads.notifyAll();
        }
    }

    /**
     * get working thread number
     *
     * @return
     */
    private int getWorkThreadNum() {
        int worknum = 0;
        for (Map.Entry<String, String> map : pips_threads.entrySet()) {
            String status = map.getValue();
            if (status.equalsIgnoreCase("working")) {
                worknum++;
            }
        }
        return worknum;
    }

    /**
     * wait for thread free
     *
     * @param name
     */
    public void waitThreadFinish(String name) {
        // Waits only while every registered thread is working. Example: {A:working, B:finished}
        // gives 1 working out of 2 entries and returns at once, while {A:working} polls every 200
        // ms until A is finished. Interrupts are ignored.
        int worknum = getWorkThreadNum();
        while (worknum > 0) {
            if (worknum != pips_threads.size()) {
                break;
            }
            //wait for threads finished
            synchronized (pips_threads) {
                try {
                    pips_threads.wait(200);
                } catch (InterruptedException ex) {
                }
            }
            worknum = getWorkThreadNum();
        }
    }

    /**
     * get pips status
     *
     * @return
     */
    public synchronized int getPIPSStatus() {
        return pips_status;
    }

    /**
     * set pips status
     *
     * @param status
     */
    public void setPIPSStatus(int status) {
        OriLog.getLogger(getClass()).error(" setPIPSStatus ==============>" + status);
        // Waiters on pipsstatuslock are woken after every change so they can re-read the status.
        pips_status = status;
        synchronized (pipsstatuslock) {
            pipsstatuslock.notifyAll();
        }
    }

}
