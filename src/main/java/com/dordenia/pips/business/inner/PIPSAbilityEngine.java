/*
 * Runs one low-priority background thread that waits until the shared UserWorkArea status reads 2,
 * then dispatches pending ability records for the logged-in user to service actions. On the first
 * pass after each return to status 2, it feeds each infosnippet with no status or status normal,
 * in every time period, to PIPSAbilityManager and re-checks the records' date windows. Each pass
 * then runs process, which loads the rules and the records still at status false and handles them
 * one by one. Handling a record can look up recipient mailboxes, export snippet content to a temp
 * file, call the rule's action through Service.execute, and then close the record and write share
 * or use records back to the infosnippet table. Between passes the thread sleeps on the
 * "abilityinfo" queue until an entry arrives, the date re-check flag is set or the status leaves
 * 2.
 */
package com.dordenia.pips.business.inner;

import com.dordenia.data.service.SQLService;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.pips.business.access.InfosnippetAccessor;
import com.dordenia.pips.business.system.UserWorkArea;
import com.dordenia.pips.business.timeperiods.GlobalParamManager;
import com.dordenia.pips.business.timeperiods.PIPSAbilityManager;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.ObjectUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.ZipUtils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.commons.io.FileUtils;

/**
 * A single instance runs on its own thread. Apart from the static instance and thread fields, all
 * coordination with other engines goes through UserWorkArea: the status lock, the "abilityinfo"
 * queue, the date re-check flag and the registry of running threads.
 */
public class PIPSAbilityEngine implements Runnable
{
    /**
     * Created once by getInstance and never replaced, so the worker thread is started only once
     * per class load.
     */
    private static PIPSAbilityEngine process = null;

    /**
     * Synchronized so that concurrent first callers cannot create two instances or start two
     * worker threads. The first call builds the instance and starts it at minimum priority under
     * the name "AbilityThread"; every later call just returns it.
     */
    public static synchronized PIPSAbilityEngine getInstance()
    {
        if (process == null)
        {
            process = new PIPSAbilityEngine();
            // The static thread field is set before start because run reads thread.getName() to
            // register itself with UserWorkArea.
            thread = new Thread(process);
            thread.setName("AbilityThread");
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
        return process;
    }

    /**
     * Worker thread started by getInstance; run uses its name as the key for insertThread and
     * removeThread.
     */
    private static Thread thread = null;

    /**
     * Never returns. Each pass waits for status 2, runs the snippet scan if it is due, processes
     * pending ability records and then sleeps until woken. Any exception in a pass is logged and
     * the loop starts over.
     */
    public void run()
    {
        // In this method the queue serves as the monitor and the wake-up signal; any entries left
        // after a pass are cleared below.
        Queue<String> queue = UserWorkArea.getUserWorkArea().getQueue("abilityinfo");
        // False forces the full infosnippet scan. It is reset whenever the loop below has to wait
        // for the status, so the scan runs again after the status leaves 2 and comes back.
        boolean hasChecked = false;
        while (true)
        {
            try
            {
                // Polls every second on pipsstatuslock; a notify on that lock ends the wait early,
                // and the status is read again before going on.
                while (UserWorkArea.getUserWorkArea().getPIPSStatus() != 2)
                {
                    //等待引擎启动；
                    synchronized (UserWorkArea.getUserWorkArea().pipsstatuslock)
                    {
                        UserWorkArea.getUserWorkArea().pipsstatuslock.wait(1000);
                        hasChecked = false;
                    }
                }

                JSONObject userinfo = UserWorkArea.getUserWorkArea().getLoginUserInfo();
                // The login user is read on every pass, so records are looked up for whoever is
                // logged in when the pass starts.
                String uid = userinfo.optString("id");
                if (!hasChecked)
                {
                    // Runs at most once for each stretch of status 2. It can return early if the
                    // status drops mid-scan; hasChecked is still set, because the next wait for
                    // the status resets it.
                    checkInfosnippetinfos(uid);
                    hasChecked = true;
                }
                // The timing starts after the scan, so it measures only the guarded process call;
                // the scan is timed on its own.
                long btime = System.currentTimeMillis();

                // process runs only when insertThread accepts this thread's name. process logs its
                // own exceptions, so removeThread is reached after each normal pass.
                if (UserWorkArea.getUserWorkArea().insertThread(thread.getName()))
                {

                    process(uid);
                    UserWorkArea.getUserWorkArea().removeThread(thread.getName());
                }
                long ptime = System.currentTimeMillis() - btime;
                OriLog.getLogger(getClass()).error("==========>process time = " + ptime + " ms!");

                // Waits while the queue is empty, no date re-check is flagged and the status stays
                // 2; the timed wait re-checks these every second. A notify leaves an entry in the
                // queue, so one sent during a pass is not lost; the entry is taken here.
                synchronized (queue)
                {
                    //没信息，等待
                    while (queue.isEmpty() && !UserWorkArea.getUserWorkArea().getAbilityNotifyType()
                            && (UserWorkArea.getUserWorkArea().getPIPSStatus() == 2))
                    {
                        queue.wait(1000);
                    }
                    // Entries are only wake-up signals here. Clearing them all means that several
                    // notifications arriving during one pass lead to a single further pass, not
                    // one pass each.
                    queue.clear();
                }
                //检查pips能力信息，是否满足答复条件；
                if (UserWorkArea.getUserWorkArea().getAbilityNotifyType())
                {
                    // Date windows are re-evaluated only when another component sets the flag, and
                    // the flag is cleared after the check. Records reset to status false are
                    // picked up by process on the next pass.
                    checkAbilityinfos(uid);
                    UserWorkArea.getUserWorkArea().setAbilityNotifyType(false);
                }

            }
            catch (Exception ex)
            {
                OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * 检查信息单元信息是否存在未处理的能力信息；
     */
    private void checkInfosnippetinfos(String uid)
    {
        // For every time period, each snippet matching the status condition below is passed to
        // processAbilityInfo, 100 per page. The whole scan ends early if the status leaves 2, and
        // the method then returns without the checkAbilityinfos call at its end.
        OriLog.getLogger(getClass()).error("=============>checkInfosnippetinfos ......");
        long btime = System.currentTimeMillis();
        JSONArray timeperiods = UserWorkArea.getUserWorkArea().getAllTimeperiod();
        // A null period list just skips the loop and goes straight to the date check.
        for (int i = 0; (timeperiods != null) && (i < timeperiods.length()); i++)
        {
            JSONObject tp = timeperiods.optJSONObject(i);
            String tpid = tp.optString("tpid");
            try
            {

                JSONObject cond = new JSONObject();
                // Paging starts at page 1 with 100 rows per page. The page number is advanced and
                // written back into the same cond object before each further query, so the other
                // filters stay in place.
                int page = 1;
                cond.put("pageNumber", page);
                cond.put("nPerPage", 100);
                cond.put("tpid", tpid);
                cond.put("condition", " status = null or status = 'normal'");
                JSONObject ret = InfosnippetAccessor.getInstance().lookInfosnippets(cond);

                int total = ret.optInt("total");
                int size = ret.optInt("size");
                JSONArray oldiss = ret.optJSONArray("result");

                // count holds the rows fetched so far, and the loop runs while the last page was
                // non-empty and count stays at or below total. With total 250, page 1 gives count
                // 100 and page 2 gives 200. Page 3 brings 50 for a count of 250; it is processed
                // and then ends the loop through the count == total break. A zero-size page also
                // ends the loop.
                for (int count = size; (size > 0) && (count <= total); )
                {
                    for (int j = 0; j < oldiss.length(); j++)
                    {
                        JSONObject is = oldiss.optJSONObject(j);
                        PIPSAbilityManager.getInstance().processAbilityInfo(is,tpid);
                        // Checked after every snippet, so a status change stops the scan at once
                        // rather than after the whole period.
                        if (UserWorkArea.getUserWorkArea().getPIPSStatus() != 2)
                        {
                            return;
                        }
                    }
                    // Breaking here avoids asking for a page past the end once every row has been
                    // seen.
                    if (count == total)
                    {
                        break;
                    }

                    page++;
                    cond.put("pageNumber", page);

                    ret = InfosnippetAccessor.getInstance().lookInfosnippets(cond);
                    size = ret.optInt("size");
                    oldiss = ret.optJSONArray("result");
                    count += size;
                }
            }
            catch (Exception ex)
            {
                // Failures are caught per period, so a bad period is logged and the scan continues
                // with the next one.
                OriLog.getLogger(getClass()).error("==========>" + OriLog.logStack(ex));
            }
        }
        //检查pips能力信息，是否满足答复条件；
        checkAbilityinfos(uid);
        long ptime = System.currentTimeMillis() - btime;
        OriLog.getLogger(getClass()).error("==========>checkInfosnippetinfos time = " + ptime + " ms!");
    }

    //检查能力信息
    private void checkAbilityinfos(String uid)
    {
        // Walks every ability record of uid in pages of 100 and resets status to false on those
        // whose date window is open, so process will handle them again. Records with otype delete
        // or a timelen of 0 are skipped. Changes are saved page by page, and an exception stops
        // the remaining pages.
        try
        {
            JSONObject cond = new JSONObject();
            int page = 1;
            cond.put("uid", uid);
            cond.put("pageNumber", page);
            cond.put("nPerPage", 100);
            JSONObject  ret=PIPSAbilityManager.getInstance().lookPIPSAbilityInfos(cond);

            int total = ret.optInt("total");
            int size = ret.optInt("size");
            JSONArray oldiss = ret.optJSONArray("result");
            List ids = new ArrayList();
            // Same paging scheme as in checkInfosnippetinfos: count tracks the rows fetched, and
            // the loop stops at total or on an empty page.
            for (int count = size; (size > 0) && (count <= total); )
            {
                JSONArray newinfos = new JSONArray();
                for (int j = 0; j < oldiss.length(); j++)
                {
                    JSONObject info = oldiss.optJSONObject(j);
                    String id = info.optString("id");
                    String otype = info.optString("otype");
                    if (otype.equalsIgnoreCase("delete"))
                    {
                        continue;
                    }
                    // type 1 is compared against stime; every other type is compared against
                    // etime.
                    int type = info.optInt("type");
                    int timelen = info.optInt("timelen");
                    if (timelen == 0)
                    {
                        continue;
                    }

                    // stime and etime must be held as Date objects for this cast. ptime is cloned
                    // so the stored value stays unchanged for the comparisons below.
                    Date ptime = (Date) ((type == 1) ? info.opt("stime") : info.opt("etime"));
                    Date stime1 = (Date) ptime.clone();
                    Date td = new Date();
                    // The cloned date is moved into the current year and, if that moment has
                    // already passed, one year further, which gives its next occurrence. A stored
                    // stime whose day has already passed this year becomes that day next year; one
                    // still ahead stays in this year.
                    stime1.setYear(td.getYear());
                    if (stime1.before(td))
                    {
                        Calendar startDT = Calendar.getInstance();
                        startDT.setTime(stime1);
                        startDT.add(Calendar.YEAR, 1);
                        stime1 = startDT.getTime();
                    }
                    JSONObject newinfo = new JSONObject();
                    // A type 1 record whose next occurrence differs from the stored stime gets the
                    // new stime, an empty appid and status false, so it is sent again for the new
                    // occurrence. A type 1 record already on its next occurrence falls through to
                    // the window check below.
                    if ((type == 1) && (!ptime.equals(stime1)))
                    {
                        newinfo.put("id", id);
                        newinfo.put("stime", stime1);
                        newinfo.put("appid", "");
                        newinfo.put("status", false);
                        newinfo.put("uid",uid);
                        newinfos.put(newinfo);
                        ids.add(id);
                    }
                    else
                    {
                        // The window runs from timelen days before the stored date up to the date
                        // itself, using ptime rather than the rolled date. Take timelen 7 with the
                        // date five days ahead: the window opened two days ago and now is before
                        // the date, so status is reset. With the date ten days ahead, the window
                        // opens in three days and nothing changes.
                        Calendar startDT = Calendar.getInstance();
                        startDT.setTime(ptime);
                        startDT.add(Calendar.DATE, timelen * -1);
                        Date st = startDT.getTime();
                        if ((td.after(st)) && (!td.after(ptime)))
                        {
                            newinfo.put("id", id);
                            newinfo.put("status", false);
                            newinfo.put("uid",uid);
                            newinfos.put(newinfo);
                            ids.add(id);
                        }
                    }
                }
                // Only a page with changes triggers a save, and all of that page's changes go in
                // one call.
                if (newinfos.length() > 0)
                {
                    PIPSAbilityManager.getInstance().saveAlibityInfoParam(newinfos);
                }
                if (count == total)
                {
                    break;
                }

                page++;
                cond.put("pageNumber", page);

                ret=PIPSAbilityManager.getInstance().lookPIPSAbilityInfos(cond);
                size = ret.optInt("size");
                oldiss = ret.optJSONArray("result");
                count += size;
            }


        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Collects the ids of uid's records still at status "false". It makes a single request with
     * 100 per page and no page number, so one pass handles only what that call returns. Records
     * whose handling sets status true drop out of later requests, which lets the rest come through
     * on later passes.
     */
    private ArrayList getDatasFromDB(String uid) throws Exception
    {
        ArrayList ids = new ArrayList();
        JSONObject cond = new JSONObject();
        cond.put("uid", uid);
        cond.put("status", "false");
        cond.put("nPerPage", 100);
        JSONObject info = PIPSAbilityManager.getInstance().lookPIPSAbilityInfos(cond);
        JSONArray infos = info.optJSONArray("result");
        // A missing result array gives an empty list, and process then returns.
        for (int i = 0; (infos != null) && (i < infos.length()); i++)
        {
            ids.add(infos.optJSONObject(i).optString("id"));
        }
        return ids;
    }

    /**
     * Loads every ability rule, then handles each pending record of uid in turn through
     * processSingleAbilityInfo, stopping early if the status leaves 2. A missing or empty rule
     * list is logged with the whole response and ends the pass, since no record could be matched
     * to an action.
     */
    private void process(String uid) {
        try {
            JSONObject ret = PIPSAbilityManager.getInstance().lookPIPSAbilityRules(new JSONObject());
            JSONArray rules = ret.optJSONArray("result");
            if (rules != null) {
                if (rules.length() == 0) {
                    OriLog.getLogger(getClass()).error(ret);
                    return;
                }
            } else {
                OriLog.getLogger(getClass()).error(ret);
                return;
            }
            //首先获取队列中待处理的数据，然后从数据库中获取未处理的数据;
            UserWorkArea.getUserWorkArea().getDatasFromQueue("abilityinfo");
            ArrayList<String> isids = getDatasFromDB(uid);
            if (isids.isEmpty()) {
                return;
            }
            //记录已更新使用记录的信息单元id；
            ArrayList<String> userecords = new ArrayList();
            for (String id : isids) {
                processSingleAbilityInfo(rules, id, userecords, uid);
                if (UserWorkArea.getUserWorkArea().getPIPSStatus() != 2) {
                    break;
                }
            }

            // saveUserecords fills this list with snippet ids, and only its emptiness is used: one
            // notify covers every record of the pass.
            if (!userecords.isEmpty()) {
                //通知globalinfoparamEngine处理信息；
                UserWorkArea.getUserWorkArea().notifyEngineProcess("globalinfoparam");
            }
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }

    int max_relation_num=10;
    /**
     * Handles one ability record: re-reads it, matches its rule by name, prepares its data
     * (recipient mailboxes, snippet content, temp file), calls the rule's action, then marks the
     * record status true and writes share or use records to the snippet. Most early returns before
     * the action call leave status false, so the record is tried again on a later pass. The
     * missing-rule and skipped-send cases mark it true instead.
     */
    private void processSingleAbilityInfo(JSONArray rules, String id, ArrayList userecord,String uid) throws Exception {
        JSONObject cond = new JSONObject();
        cond.put("id",id);

        // The record is read again by id because the date check or an earlier call may have
        // changed it after getDatasFromDB listed it; only the first match is used.
        JSONObject ret = PIPSAbilityManager.getInstance().lookPIPSAbilityInfos(cond);
        
        JSONArray infodatas = ret.optJSONArray("result");
        if (infodatas == null || infodatas.length() == 0) {
            OriLog.getLogger(getClass()).error("==============>cannot find ability <" + id + "> information.\n");
            return;
        }
        
        JSONObject infodata = infodatas.getJSONObject(0);
        
        //信息数据已经处理，直接返回；
        boolean status = infodata.optBoolean("status");
        if (status) {
            return;
        }

        String name = infodata.optString("name");
        String otype = infodata.optString("otype");
        String tpid = infodata.optString("tpid");
        
        // Without a database name for the record's time period nothing can be written back, so the
        // record is left untouched for a later pass.
        String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
        if (dbname == null) {
            return;
        }

        SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
       
        String isid = infodata.optString("isid");
        
        //根据名称找到对应的能力的规则；
        JSONObject rule = rules.getJSONObjectByKey("name", name);
        // A record whose rule cannot be found is closed with status true and the error text, so it
        // is not picked up again.
        if(rule==null)
        {
            OriLog.getLogger(getClass()).error("==============>cannot find ability rule <" + name + "> information.\n");
            JSONObject obj=new JSONObject();
            obj.put("id",id);
            obj.put("status",true);
            obj.put("error","==============>cannot find ability rule <" + name + "> information.\n");
            ret=PIPSAbilityManager.getInstance().saveAlibityInfoParam(obj);
            return;
        }
        String appid = infodata.optString("appid");
        String action = rule.optString("action");
        JSONObject data = infodata.optJSONObject("data");
        
        JSONArray isupddatas = new JSONArray();

        String filename = null;
        JSONObject emailboxJson = null;
        
        // Read before the otype branch because the skip test after it needs this value for delete
        // records too.
        String destpersonname = data.optString("destpersonname");
        boolean sendMail = false;
       
        // Delete records skip all data preparation and go straight to the action with their stored
        // data.
        if (!otype.equalsIgnoreCase("delete")) {
            String applyevent = data.optString("applyevent");
            String applyproc = data.optString("applyproc");
            String destorganization = data.optString("destorganization");

            String inhertitle = data.optString("inhertitle");
            String label = data.optString("label");
            String localtitle = data.optString("localtitle");
            String serialno = data.optString("serialno");
            String version = data.optString("version");
            String dformat = data.optString("dformat");

            // Mail is wanted only when data.source.abilityType is exactly the string "0"; a
            // missing or null source or abilityType leaves sendMail false.
            if (!data.isNull("source")) {
                JSONObject source = data.optJSONObject("source");
                if (source != null) {
                    if (!source.isNull("abilityType")) {
                        String abilitytype = source.optString("abilityType");
                        if (abilitytype.equals("0")) {
                            sendMail = true;
                        }
                    }
                }
            }

            if ((destpersonname.length() > 0) && (sendMail)) {
                //获取收件箱信息；
                emailboxJson = getEmailBox(isupddatas, destpersonname, applyevent, applyproc, destorganization);
                // Any failure to find a mailbox returns without touching the record, which leaves
                // status false for a retry.
                if (emailboxJson == null) {
                    OriLog.getLogger(getClass()).error("==============>cannot get emailbox <" + destpersonname + "> information.\n");
                    return;
                } else if (emailboxJson.isNull("emailbox")) {
                    OriLog.getLogger(getClass()).error("==============>cannot get emailbox <" + destpersonname + "> information.\n");
                    return;                 
                }

                String emailbox = emailboxJson.optString("emailbox");
                if (emailbox.length() == 0) {
                    OriLog.getLogger(getClass()).error("==============>cannot get emailbox <" + destpersonname + "> information.\n");
                    return;
                }
                // destpersonname is replaced by the joined recipient string, such as P<x>;P<y>;
                // for one person with two addresses. That value is what the later share record
                // stores as personname.
                data.put("destpersonname", emailbox);
                // notifyData carries success and failure titles and texts built from localtitle
                // and the mailbox string, with toMsgCenter set to true, for the action to use.
                JSONObject notifyData=new JSONObject();
                boolean toMsgCenter=true;
                String notifyTitleSucc="信息发送成功";
                String notifyTitleError="信息发送失败";
                String notifyContentSucc="“"+localtitle+"”已经成功发送给："+emailbox+"！";
                String notifyContentError="“"+localtitle+"”未成功发送给："+emailbox+"！";
                notifyData.put("toMsgCenter",toMsgCenter);
                notifyData.put("notifyTitleSucc",notifyTitleSucc);
                notifyData.put("notifyTitleError",notifyTitleError);
                notifyData.put("notifyContentSucc",notifyContentSucc);
                notifyData.put("notifyContentError",notifyContentError);

                data.put("notifyData",notifyData);

                cond = new JSONObject();
                cond.put("tpid", tpid);
                cond.put("id", isid);
                // The source snippet is fetched from the record's time period. Content is taken
                // only when returncode is 1; otherwise dcontent stays null and no content is
                // attached.
                JSONObject ret1 = InfosnippetAccessor.getInstance().getInfoSnippet(cond);
              
                Object dcontent = null;
                if(ret1.optInt("returncode") == 1)
                {    
                    ret1 = ret1.optJSONObject("result");    
                    JSONObject mainstruct = ret1.optJSONObject("mainstruct");
                    if (mainstruct != null) {
                        dcontent = mainstruct.opt("dcontent");
                        // Without stored content, the text is built from the template named by
                        // inhertitle. Each template field whose dname has a value in mainstruct
                        // gives a line "sname\t:\tvalue", and the lines are joined by CRLF. With
                        // no template, mainstruct's own JSON, indented by 4, is used.
                        if (dcontent == null) {
                            JSONObject tpl = UserWorkArea.getUserWorkArea().getIsTemplate(inhertitle, tpid);
                            if (tpl != null) {
                                JSONArray mainstructs = tpl.optJSONArray("mainstruct");
                                ArrayList content = new ArrayList();
                                for (int i = 0; (mainstructs != null) && (i < mainstructs.length()); i++) {
                                    JSONObject main = mainstructs.getJSONObject(i);
                                    String sname = main.optString("sname");
                                    String dname = main.optString("dname");
                                    Object dval = mainstruct.opt(dname);
                                    if (dval != null) {
                                        content.add(sname + "\t:\t" + ObjectUtils.ConvertObject(dval, "string"));
                                    }
                                }
                                dcontent = Utils.changeListToString(content, "", "\r\n");
                            } else {
                                dcontent = mainstruct.toString(4);
                            }
                        }
                    }
                }
                
                if (dcontent != null) {
                    // A byte[] that Utils.isObjectId accepts refers to stored unstructured data
                    // and is exported to a temp file. Any other byte[] is converted to a string,
                    // and a non-byte value is stored through toString.
                    if ((dcontent instanceof byte[])) {
                        if (Utils.isObjectId((byte[]) dcontent)) {
                            
                            // The file name joins the part of inhertitle after its first dash, the
                            // label if any, localtitle, serialno unless it is empty or "0", and
                            // version with a V prefix. With inhertitle A-Doc, label L, localtitle
                            // T, serialno 3, version 2 and dformat pdf, the name is
                            // Doc-L_T_3_V2.pdf in TEMP_DIR. Without a dash the whole inhertitle is
                            // kept.
                            String inherTemp = inhertitle.substring(inhertitle.indexOf("-") + 1, inhertitle.length());
                            if (!label.isEmpty())
                                inherTemp = inherTemp +"-"+ label;
                            filename = Utils.TEMP_DIR + inherTemp + "_" + localtitle + ((serialno.length() == 0 || serialno.equals("0")) ? "" : "_" + serialno) + ((version.length() == 0) ? "" : "_V" + version) + "." + dformat;
                            
                            cond = new JSONObject();
                            cond.put("tpid", tpid);
                            cond.put("dcontent", dcontent);
                            cond.put("filename", filename);
                            ret1 = InfosnippetAccessor.getInstance().getUnstructData(cond);                          
                            // The file name is passed on only when the export reports returncode
                            // 1. Otherwise the response is logged and the record is left at status
                            // false.
                            if(ret1.optInt("returncode")== 1)
                            {
                                //解压zip，htmlx后缀的压缩文件
                                if (dformat.equals("htmlx")) {
                                    File fileZip = new File(filename);
                                    if (fileZip.exists()) {
                                        try {
                                            String unpackSrc = Utils.TEMP_DIR + fileZip.getName().substring(0, fileZip.getName().indexOf("."));
                                            ZipUtils.unZipFiles(unpackSrc + "/", filename);
                                            fileZip.delete();
                                            File[] listFiles = new File(unpackSrc).listFiles();
                                            for (File file : listFiles) {
                                                String subFilename = file.getName();
                                                if (subFilename.substring(subFilename.indexOf(".") + 1, subFilename.length()).equals("html")) {
                                                    filename = filename.substring(0, filename.length() - 1);
                                                    file.renameTo(new File(filename));
                                                    break;
                                                }
                                            }
                                            FileUtils.deleteDirectory(new File(unpackSrc));
                                        } catch (Exception ex) {
                                            OriLog.getLogger(getClass()).error(ex);
                                        }
                                    }
                                }
                                data.put("filename", filename);
                            }
                            else
                            {
                                OriLog.getLogger(getClass()).error(ret1.toString(4));
                                return;
                            }
                        } else {
                            data.put("dcontent", Utils.binaryToString((byte[]) dcontent));
                        }
                    } else {
                        data.put("dcontent", dcontent.toString());
                    }
                }
            }

            //清除_ 开头的字段；
            List<String> delKeys = new ArrayList();
            for (Map.Entry<String, Object> entry : data.getMap().entrySet()) {
                String key = entry.getKey();
                if(key.startsWith("_"))
                {
                    delKeys.add(key);
                    if(data.has(key.substring(1)))
                    {
                        data.put(key.substring(1), JSONObject.NULL);
                    }
                }
            }
            for(int i=0; i < delKeys.size(); i++)
            {
                data.remove(delKeys.get(i));
            }
        }
            
        // For the send-message action nothing is sent for deletes, for records without a recipient
        // or when mail is not wanted. The record is closed with status true and a note instead.
        if (action.equals("OriChannelService.sendISMessage") && (otype.equalsIgnoreCase("delete") || destpersonname.length() <= 0 || !sendMail)) {
            JSONObject obj=new JSONObject();
            obj.put("id",id);
            obj.put("status",true);
            obj.put("error","not need OriChannelService.sendISMessage!");
            ret=PIPSAbilityManager.getInstance().saveAlibityInfoParam(obj);
            return;
        }

        // The request is built from the record's data element with SYNC set to true, and the
        // rule's action is called by name through Service.execute.
        JSONObject requestdata = new JSONObject(infodata.toElement("data"));
        try {
            requestdata.put("SYNC",true);
            // A String response is taken as the new appid, and a JSONObject response gives its id.
            // Any other response leaves appid at the value stored on the record.
            Object responsedata = Service.execute(action, requestdata);
            if (responsedata instanceof String) {
                appid = (String) responsedata;
            }
            else if (responsedata instanceof JSONObject) {
                appid = ((JSONObject) responsedata).optString("id");
            }
            // The exported temp file is removed once the action returns, whatever the appid turns
            // out to be.
            if (filename != null) {
                File tf = new File(filename);
                if (tf.exists()) {
                    tf.delete();
                }
            }
            
            // A non-empty appid counts as success.
            if ((appid != null) && (appid.length() > 0))
            {

                // sendMail and destpersonname are read again from data, where destpersonname now
                // holds the mailbox string set above.
                if (!otype.equalsIgnoreCase("delete")) {
                    sendMail = false;
                    if (!data.isNull("source")) {
                        JSONObject source = data.optJSONObject("source");
                        if (source != null) {
                            if (!source.isNull("abilityType")) {
                                String abilitytype = source.optString("abilityType");
                                if (abilitytype.equals("0")) {
                                    sendMail = true;
                                }
                            }
                        }
                    }
                    destpersonname = data.optString("destpersonname");
                    if ((destpersonname.length() > 0) && (sendMail)) {

                        String applyevent = data.optString("applyevent");
                        String applyproc = data.optString("applyproc");
                        String destorganization = data.optString("destorganization");

                        //加入使用记录；
                        JSONArray userecords = new JSONArray();

                        // One share record, with a fresh global id and the current time, is added
                        // for the recipients.
                        JSONObject use = new JSONObject();
                        userecords.put(use);
                        use.put("syscall", true);
                        use.put("dataid", DordeniaUtil.createGlobalID());
                        use.put("labeltime", new Date());
                        use.put("personname", destpersonname);
                        use.put("applyevent", applyevent);
                        use.put("applyproc", applyproc);
                        use.put("destorganization", destorganization);
                        use.put("sharechannel", "邮件");
                        use.put("shareformat", 1);

                        JSONObject is = new JSONObject();
                        is.put("id", isid);
                        // source is non-null here because sendMail can only be true when a source
                        // is present. Setting abilityType to "1" means a later pass over this
                        // snippet no longer counts it as wanting mail.
                        JSONObject source = data.optJSONObject("source");
                        source.put("abilityType", "1");
                        is.put("source", source);
                        is.put("tpid", tpid);
                        is.put("sharerecord", userecords);
                        isupddatas.put(is);
                    }
                    // The record is closed with status true, the appid and a cleared error before
                    // the snippet updates are written.
                    JSONObject obj=new JSONObject();
					obj.put("id",id);
					obj.put("status",true);
					obj.put("uid",uid);
					obj.put("appid",appid);
					obj.put("error",JSONObject.NULL);
					ret=PIPSAbilityManager.getInstance().saveAlibityInfoParam(obj);
                    
                    // isupddatas holds the use records from getEmailBox and the share record
                    // above. They are saved to the period's infosnippet table and then passed to
                    // saveUserecords.
                    if (isupddatas.length() > 0) {
                        sqlservice.save(dbname + "." + "infosnippet", isupddatas);
                        saveUserecords(userecord,isupddatas, isid);
                    }
                }
                else
                {
                    // A successful delete records the id and closes the info with status true.
                    JSONObject obj=new JSONObject();
					obj.put("id",id);
					obj.put("status",true);
					ret=PIPSAbilityManager.getInstance().saveAlibityInfoParam(obj);
                }
            }
            else
            {
                // An empty appid closes the record with status true and the error "not find
                // appid!", so it is not retried. When data has a source, its abilityType is set to
                // "1" and saved on the snippet, together with any use records already gathered.
                JSONObject obj=new JSONObject();
                obj.put("id",id);
                obj.put("status",true);
                // data.data is a nested object. When it holds a source, abilityType "1" is put
                // directly on that nested object, and the object is stored on the record.
                JSONObject innerdata = data.optJSONObject("data");
                if ((innerdata != null) && (innerdata.has("source")) ) {
                    innerdata.put("abilityType", "1");
                    obj.put("data",innerdata);
                }

                JSONObject is = new JSONObject();
                is.put("id", isid);
                JSONObject source = data.optJSONObject("source");
                if (source != null) {
                    source.put("abilityType", "1");
                    is.put("source", source);
                    isupddatas.put(is);
                    if (isupddatas.length() > 0) {
                        sqlservice.save(dbname + "." + "infosnippet", isupddatas);
                        saveUserecords(userecord,isupddatas, isid);
                    }
                }
                obj.put("error","not find appid!");
                ret=PIPSAbilityManager.getInstance().saveAlibityInfoParam(obj);
            }
        }
        catch (Exception e) {
            // A failing action is handled like an empty appid, with the stack trace as the error
            // text. The record is closed with status true and is not retried.
            JSONObject obj=new JSONObject();
            obj.put("id",id);
            obj.put("status",true);
            JSONObject innerdata = data.optJSONObject("data");
            if ((innerdata != null) && (innerdata.has("source")) ) {
                innerdata.put("abilityType", "1");
                obj.put("data",innerdata);
            }

            JSONObject is = new JSONObject();
            is.put("id", isid);
            JSONObject source = data.optJSONObject("source");
            if (source != null) {
                source.put("abilityType", "1");
                is.put("source", source);
                isupddatas.put(is);
                if (isupddatas.length() > 0) {
                    sqlservice.save(dbname + "." + "infosnippet", isupddatas);
                    saveUserecords(userecord,isupddatas, isid);
                }
            }
            obj.put("error",OriLog.logStack(e));
            ret=PIPSAbilityManager.getInstance().saveAlibityInfoParam(obj);
        }
    }

    /**
     * Resolves the recipient names in name to mailboxes by querying snippets whose
     * property.protagonist matches and whose emailbox is set, and returns them under the key
     * emailbox as one joined string. A use-record update is appended to isupddatas for each
     * matched snippet. Returns null when no usable name remains, nothing matches, a match lacks
     * property, or the query throws.
     */
    private JSONObject getEmailBox(JSONArray isupddatas, String name, String applyevent, String applyproc, String destorganization) {
        JSONObject result = new JSONObject();
        try {
            JSONObject cond = new JSONObject();
            List<String> names = new ArrayList<String>();
            for (String n : Utils.changeStringToList(name)) {
                // Each name is placed between single quotes in the query condition, so names
                // containing a quote or a backslash are dropped rather than inserted.
                if (n.indexOf('\'') < 0 && n.indexOf('\\') < 0) {
                    names.add(n);
                }
            }
            if (names.isEmpty()) {
                return null;
            }
            cond.put("fieldlists",  "property.emailbox,property.protagonist");
            cond.put("condition", "property.protagonist in (" + Utils.changeListToString(names, "'", ",") + ") and " + "property" + ".emailbox!=null and ( status = null or status = '" + "normal" + "')");
            JSONObject ret = InfosnippetAccessor.getInstance().lookInfosnippets(cond);
            
            JSONArray isdatas = ret.optJSONArray("result");
            if (isdatas == null || isdatas.length() == 0) {
                return null;
            }

            StringBuilder emails = new StringBuilder();
            for (int i = 0; i < isdatas.length(); i++) {
                JSONObject isdata = isdatas.getJSONObject(i);
                //更新使用记录；
                String id = isdata.optString("id");
                JSONObject property = isdata.optJSONObject("property");
                if (property == null) {
                    return null;
                }
                String email = property.optString("emailbox");
                String uname = property.optString("protagonist");

                // Each matched snippet gets a use record with a new global id. Its destpersonname
                // is the login user's lname when available, not the recipient.
                JSONArray userecords = new JSONArray();
                JSONObject use = new JSONObject();
                userecords.put(use);
                use.put("syscall", "system");
                use.put("dataid", DordeniaUtil.createGlobalID());
                JSONObject loginUserInfo = UserWorkArea.getUserWorkArea().getLoginUserInfo();
                if (loginUserInfo != null && !loginUserInfo.isNull("lname")) {
                    use.put("destpersonname", loginUserInfo.opt("lname"));
                }
                use.put("labeltime", new Date());
                use.put("applyevent", applyevent);
                use.put("applyproc", applyproc);
                use.put("destorganization", destorganization);
                use.put("sharechannel", "邮件发送");
                use.put("useformat", 0);

                JSONObject is = new JSONObject();
                is.put("id", id);
                is.put("userecord", userecords);
                isupddatas.put(is);

                // emailbox may list several addresses separated by commas, and each non-empty one
                // becomes uname<address>; so uname P with emailbox x,,y gives P<x>;P<y>;.
                String[] emailArr = email.split(",");
                for (int j = 0; j < emailArr.length; j++) {
                    if (!emailArr[j].isEmpty()) {
                        emails.append(uname).append("<").append(emailArr[j]).append(">").append(";");
                    }

                }

            }
            result.put("emailbox", emails.toString());
            return result;
        } catch (Exception ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            return null;
        }
    }

    /**
     * For every update entry with a non-empty id, reads the snippet's property.infocat. For to-do
     * snippets, each share-record and use-record dataid is reported to DataSyncService, share
     * records with "7" and use records with "6". Every such id then gets a userecord update global
     * param and is added to userecord, which process checks for its notify. The id parameter is
     * overwritten by each entry's id, and an exception stops the remaining entries and is logged.
     */
    private void saveUserecords(ArrayList userecord,JSONArray isupddatas, String id) {
    
        try {
            for(int i=0;i < isupddatas.length();i++)
            {
                JSONObject updis = isupddatas.optJSONObject(i);
                id = updis.optString("id");
                if (!id.isEmpty())//条目存在；
                {
                    JSONObject cond1 = new JSONObject();
                    cond1.put("id", id);
                    // The snippet is looked up by id alone, without a tpid.
                    JSONObject ret = InfosnippetAccessor.getInstance().getInfoSnippet(cond1);
                    ret = ret.optJSONObject("result");
                   
                    //判断信息类型,若是待办类，则对分享记录和使用记录作同步处理
                    JSONObject property = ret.optJSONObject("property");
                    String infocat = property.optString("infocat");

                    if (isTodo(infocat)) {

                        JSONArray shareRecords = updis.optJSONArray("sharerecord");
                        if (shareRecords != null && shareRecords.length() > 0) {
                            for (int j = 0; j < shareRecords.length(); j++) {
                                DataSyncService.getInstance().recordUpdate("a3447940-3682-1350-c354-47e751052", 1, shareRecords.optJSONObject(j).optString("dataid"), "7");
                            }
                        }

                        JSONArray useRecords = updis.optJSONArray("userecord");
                        if (useRecords != null && useRecords.length() > 0) {
                            for (int j = 0; j < useRecords.length(); j++) {
                                DataSyncService.getInstance().recordUpdate("a3447940-3682-1350-c354-47e751052", 1, useRecords.optJSONObject(j).optString("dataid"), "6");
                            }
                        }
                    
                    }

                    // A userecord update param is created for each snippet id, whether or not the
                    // snippet is a to-do.
                    JSONObject info=new JSONObject();
                    info.put("val",id);
                    info.put("name","userecord");
                    info.put("type","update");
                    GlobalParamManager.getInstance().createGlobalInfoParam(info);
                    
                    userecord.add(id);
                }
            }            
        }
        catch (Exception ex)
        {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
    }
    
    /**
     * infocat is split on "-". A second part equal to "待办事宜", or a third part containing "纪念日",
     * makes it a to-do. A missing part does not make it a to-do.
     */
    private boolean isTodo(String infocat) {
        // For example, A-待办事宜 and A-B-C纪念日 are to-dos, while A alone or A-B are not.
        String[] split = infocat.split("-");
        String infocatTodo = (split.length > 1) ? split[1] : "";
        if (infocatTodo.equals("待办事宜")) {
            return true;
        }
        if ((split.length > 2) && split[2].contains("纪念日")) {
            return true;
        }
        return false;
    }

}
