/*
 * Takes calendar (TYPE 1), to-do (TYPE 2) and reminder (TYPE 3) objects from insertCalendar
 * requests and stores each one as it arrives. From it the code derives time-flow cards, one
 * card-relation row per ISID and notify records. insertCalendar parses the request into a
 * PIPSObject and saves it through savePIPSObject. It then branches on TYPE and on OTYPE (insert,
 * update or delete), and an insert becomes an update when cards for the ISID already exist. Card
 * writes go through saveTimeFlowISObject, which also reports changed to-do main cards to the data
 * sync service. handleOldData runs a one-off migration chosen by a version string. All reads and
 * writes share the TimeFlowDBProxy singleton, and the static syncService is set only when an
 * instance is constructed.
 */
package com.dordenia.app.timeflow.service.database;

import com.dordenia.app.timeflow.common.NotifyRecord;
import com.dordenia.app.timeflow.common.PIPSObject;
import com.dordenia.app.timeflow.common.TimeCardRelation;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.service.util.TimeFlowBusUtil;
import com.dordenia.app.timeflow.service.util.TimeFlowODUtil;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.platform.bus.ServiceListenerBase;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OriTimeflowMoniterService extends ServiceListenerBase
{
    /**
     * Singleton proxy shared with the rest of the program; every read and write in this class goes
     * through it.
     */
    TimeFlowDBProxy mTimeFlowDB = TimeFlowDBProxy.getInstance();
    /**
     * Module key passed unchanged to every recordUpdate call and to the migration helpers in
     * handleOldData.
     */
    private static String moduleId = "a3447940-3682-1350-c354-47e751052";
    /**
     * Static, yet assigned in the constructor, so it stays null until an instance exists and each
     * new instance replaces it.
     */
    private static DataSyncService syncService;
    public OriTimeflowMoniterService()
    {
        // Registers this listener under a service name and a display name with the base class.
        super("TimeflowMoniterService", "时间流服务管理");
        syncService = DataSyncService.getInstance();
    }

    /**
     * 处理pips消息
     *
     * @param data
     */
    @Override
    public void onRecvPIPSMessage(Object data)
    {
        // Data of any other class leaves tfis null, and that null is still passed to the proxy;
        // the proxy decides what happens with it.
        TimeFlowIS tfis = null;
        if (data instanceof TimeFlowIS)
        {
            tfis = (TimeFlowIS) data;
        }

        // Uses the same false flag that saveTimeFlowISObject uses for updates, so a pushed
        // TimeFlowIS is written as an update of an existing card.
        mTimeFlowDB.coverageTimeFlowIS(false, tfis);
    }

    /**
     * 添加或更新PIPS对象
     * @param pobj
     * @return
     */
    private boolean savePIPSObject(PIPSObject pobj)
    {
        // The operation word is matched case-insensitively, and an unknown word returns false
        // without touching the database. A null OTYPE throws here, and insertCalendar's catch
        // turns that into returncode -3.
        String opt = pobj.getOTYPE();
        if (opt.equalsIgnoreCase("insert"))
        {//数据库添加数据
            return mTimeFlowDB.addPIPSObject(pobj);
        }
        else if (opt.equalsIgnoreCase("update"))
        {//更新数据
            return mTimeFlowDB.updatePIPSObject(pobj);
        }
        else if (opt.equalsIgnoreCase("delete"))
        {//删除数据
            // Delete needs only the object's ID; the other fields of pobj are ignored.
            return mTimeFlowDB.removePIPSObject(pobj.getID());
        }
        return false;
    }

    /**
     * 增量更新插表
     *
     * @return
     */
    private boolean saveTimeFlowISObject(String opt, TimeFlowIS tfisobj)
    {
        // Writes a card and returns the proxy's success flag. A sync record (code 1 insert, 2
        // update, 3 delete) is added only when three things hold: the infocat counts as to-do, the
        // write succeeded, and the card is either a TYPE 1 main card or any TYPE 3 card.
        boolean isTodo = TimeFlowBusUtil.isTodo(tfisobj.getInfocat());
        boolean flag = false;

        if (opt.equalsIgnoreCase("insert"))
        { //数据库添加数据
            // The true flag marks an insert, and the false flag below marks an update, of the same
            // coverage call.
            flag = mTimeFlowDB.coverageTimeFlowIS(true, tfisobj);

            if (isTodo && flag)
            {
                if ((tfisobj.getTYPE() == 1 && tfisobj.isMainCard())
                        || tfisobj.getTYPE() == 3)
                {
                    // The ID reported is that of the last card the proxy returns for this ISID,
                    // not tfisobj's own ID.
                    List<TimeFlowIS> lists = mTimeFlowDB.getTimeFlowISByISID(tfisobj.getISID());

                    syncService.recordUpdate(moduleId,1,lists.get(lists.size()-1).getID(),"1");
                }
            }
        }
        else if (opt.equalsIgnoreCase("update"))
        {
            flag = mTimeFlowDB.coverageTimeFlowIS(false, tfisobj);

            if (isTodo && flag)
            {
                if ((tfisobj.getTYPE() == 1 && tfisobj.isMainCard())
                        || tfisobj.getTYPE() == 3)
                {
                    syncService.recordUpdate(moduleId, 2, tfisobj.getID(), "1");
                }
            }
        }
        else if (opt.equalsIgnoreCase("delete"))
        {
            // Delete goes by card ID only, so cards read back from the database can be passed in
            // directly.
            flag = mTimeFlowDB.deleteTimeFlowIS(tfisobj.getID());

            if (isTodo && flag)
            {
                if ((tfisobj.getTYPE() == 1 && tfisobj.isMainCard())
                        || tfisobj.getTYPE() == 3)
                {
                    syncService.recordUpdate(moduleId,3,tfisobj.getID(),"1");
                }
            }
        }
        return flag;
    }

    /**
     * 保存提醒记录
     *
     * @param opt
     * @param notifyRecord
     * @return
     */
    private boolean saveNotifyRecord(String opt, NotifyRecord notifyRecord)
    {
        // Same insert/update/delete dispatch as savePIPSObject, case-insensitive, returning false
        // for any other word.
        if (opt.equalsIgnoreCase("insert"))
        { //数据库添加数据
            return mTimeFlowDB.addNotifyRecord(notifyRecord);
        }
        else if (opt.equalsIgnoreCase("update"))
        {
            return mTimeFlowDB.updateNotifyRecord(notifyRecord);
        }
        else if (opt.equalsIgnoreCase("delete"))
        {
            return mTimeFlowDB.removeNotifyRecordByID(notifyRecord.getID());
        }
        return false;
    }

    /**
     * 构造提醒记录查询条件，单引号转义后拼接
     *
     * @param pipsId
     * @return
     */
    private static String pipsIdWhere(String pipsId)
    {
        // Each single quote is doubled before the ID is quoted into the where clause: a'b gives
        // pipsid='a''b'. A null ID yields pipsid='null'.
        String id = pipsId == null ? null : pipsId.replace("'", "''");
        return "pipsid='" + id + "'";
    }

    /**
     * 构造时间流对象
     *
     * @param pobj
     * @return
     */
    private TimeFlowIS createTimeFlowIS(PIPSObject pobj)
    {
        // Starts from the object's template ID, ISID, type and times, then overlays title,
        // category, address and source fields when the data block is present.
        TimeFlowIS tfis = new TimeFlowIS(pobj.getTPID(), pobj.getISID(), pobj.getTYPE(), pobj.getSTARTTIME(), pobj.getENDTIME());

        PIPSObject.PIPSObjData data = pobj.getPIPSObjData();
        if (data != null)
        {
            tfis.setInhertitle(data.getInhertitle());// 继承标题
            tfis.setInfocat(data.getInfocat());// infocat
            tfis.setTITLE(data.getLocaltitle());// 标题
            tfis.setLabeladdress(data.getLabeladdress());//地址标签
            if (data.getSource() != null)
            {
                // Only for source type 2 is the card ID replaced by the source ID; for other types
                // it keeps the ID the constructor gave it.
                if (data.getSource().getSrcType() == 2)
                {
	                tfis.setID(data.getSource().getSrcId());// ID
	                // 替换主键ID
                }
                tfis.setSrcType(data.getSource().getSrcType());// 源类型
                tfis.setSrcChannel(data.getSource().getSrcChannel());// 源子类型
                if (data.getSource().getSrcData() != null)
                {
                    Map srcData = data.getSource().getSrcData();
                    // Needs an isPastAnchor entry in srcData whenever srcData is set, because
                    // toString on a missing entry throws. parseBoolean gives true only for the
                    // text true in any letter case.
                    tfis.setPastAnchor(Boolean.parseBoolean(srcData.get("isPastAnchor").toString()));//是否过去点数据标识
                }
            }
            
            // Needs an infocat of at least three dash-separated parts. For a-b-c, the third part c
            // is checked for the anniversary word.
            String infocatTodo=data.getInfocat().split("-")[2];
            if(infocatTodo.contains("纪念日"))
            {
            	// Anniversary cards start out as non-main here; the insert paths of insertCalendar
            	// set the main flag back to true afterwards.
            	tfis.setMainCard(false);	//纪念日主卡片标识为false
            }
        }
        return tfis;
    }

    /**
     * 构建记录表数据对象
     *
     * @param tfis
     * @return
     */
    private TimeCardRelation createTimeCardRelation(TimeFlowIS tfis)
    {
        // Must run after the card is stored, because the main card ID is found by rereading all
        // cards of the ISID; when several are marked main, the last one in the list wins.
        TimeCardRelation tcRelation = new TimeCardRelation(tfis.getISID());
        List<TimeFlowIS> tfisList = mTimeFlowDB.getTimeFlowISByISID(tfis.getISID());
        if (tfisList != null && tfisList.size() > 0)
        {
            for (int i = 0; i < tfisList.size(); i++)
            {
                TimeFlowIS tfis_temp = tfisList.get(i);
                if (tfis_temp.isMainCard())
                {
                    tcRelation.setTimecardid(tfis_temp.getID());
                }
            }
        }
        // A fresh relation counts one card; the anniversary paths use the count as the ID suffix
        // for the next year's card.
        tcRelation.setCount(1);

        // Date.getYear is years since 1900, and every year comparison in this class uses that same
        // offset value.
        tcRelation.setRecentYear(tfis.getSTARTTIME().getYear());

        return tcRelation;
    }

    /**
     * Refreshes the first relation row of the ISID. It rescans the main card ID, sets recentYear
     * from tfis, and raises the count by one only when countFlag is true, meaning a new year card
     * was added.
     */
    private boolean updateTimeCardRelation(TimeFlowIS tfis, boolean countFlag)
    {
        boolean res = false;
        List<TimeCardRelation> tcRelations = mTimeFlowDB.getTimeCardRelationByISID(tfis.getISID());
        TimeCardRelation tcRelation = null;

        if (tcRelations != null)
        {
            // Only the first row is used; one relation row per ISID is expected.
            tcRelation = tcRelations.get(0);
            List<TimeFlowIS> tfisList = mTimeFlowDB.getTimeFlowISByISID(tfis.getISID());
            if (tfisList != null && tfisList.size() > 0)
            {
                for (int i = 0; i < tfisList.size(); i++)
                {
                    TimeFlowIS tfis_temp = tfisList.get(i);
                    if (tfis_temp.isMainCard())
                    {
                        tcRelation.setTimecardid(tfis_temp.getID());
                    }
                }
            }
            tcRelation.setRecentYear(tfis.getSTARTTIME().getYear());
            if(countFlag)
            {
	            int count = tcRelation.getCount();
	            count++;
	            tcRelation.setCount(count);
            }
        }
        // When the proxy returned null, tcRelation stays null and that null is what gets passed to
        // the update.
        res = mTimeFlowDB.updateTimeCardRelationObject(tcRelation);
        return res;
    }

    /**
     * 新构建的对象插入数据库
     */
    private boolean saveTimeCardRelationObject(TimeCardRelation tcRelation)
    {
        // Plain insert of a relation built by createTimeCardRelation; the result is the proxy's
        // success flag.
        boolean flag = false;
        flag = mTimeFlowDB.addTimeCardRelationObject(tcRelation);
        return flag;
    }

    /**
     * 更新该ISID下所有记录的标题、年月日信息
     *
     * @param lists
     * @param pobj
     */
    private List<TimeFlowIS> updateAllTimeCard(List<TimeFlowIS> lists, PIPSObject pobj)
    {
        // Rewrites each stored card in place to the object's month, day, titles, category and
        // address, and keeps each card's own year. The returned list holds the same objects as the
        // input list.
        List<TimeFlowIS> newLists = new ArrayList<TimeFlowIS>();
        PIPSObject.PIPSObjData data = pobj.getPIPSObjData();
        for (int i = 0; i < lists.size(); i++)
        {
            TimeFlowIS tfis = lists.get(i);
            // The day goes to 1 before the month changes so that a long month cannot roll over.
            // For Jan 31 moved to Apr 15, setting the month first would give April 31, which
            // becomes May 1 and then May 15; going through Apr 1 gives Apr 15.
            tfis.getSTARTTIME().setDate(1);
            tfis.getSTARTTIME().setMonth(pobj.getSTARTTIME().getMonth());
            tfis.getSTARTTIME().setDate(pobj.getSTARTTIME().getDate());  //更新时间记录

            // pobj must carry a data block here, or these reads throw.
            tfis.setInhertitle(data.getInhertitle());// 继承标题
            tfis.setInfocat(data.getInfocat());// infocat
            tfis.setTITLE(data.getLocaltitle());// 标题
            tfis.setLabeladdress(data.getLabeladdress());//地址标签
            newLists.add(tfis);
        }
        return newLists;
    }

    /**
     * To-do objects yield up to two records, one before start and one after end; reminders yield
     * at most the before record; any other TYPE yields an empty list. A null or zero length
     * produces no record for that side.
     */
    private List<NotifyRecord> createNotifyRecords(PIPSObject pobj)
    {
        List<NotifyRecord> list = new ArrayList<NotifyRecord>();
        if (pobj.getTYPE() == 2)//待办
        {
            PIPSObject.PIPSObjData data = pobj.getPIPSObjData();
            if (data.getBeforetimelen() != null && data.getBeforetimelen().intValue() != 0)
            {
                NotifyRecord notifyRecord = createNotifyRecord(pobj, true);
                list.add(notifyRecord);
            }
            if (data.getAftertimelen() != null && data.getAftertimelen().intValue() != 0)
            {
                NotifyRecord notifyRecord = createNotifyRecord(pobj, false);
                list.add(notifyRecord);
            }

        }
        else if (pobj.getTYPE() == 3)//提醒
        {
            PIPSObject.PIPSObjData data = pobj.getPIPSObjData();
            if (data.getBeforetimelen() != null && data.getBeforetimelen().intValue() != 0)
            {
                NotifyRecord notifyRecord = createNotifyRecord(pobj, true);
                list.add(notifyRecord);
            }
        }
        return list;
    }

    /**
     * Builds one record that points at the PIPS object and ISID, starts not notified, and is type
     * 0 for the before side or 1 for the after side. Those two types are how insertCalendar
     * matches new records to stored ones.
     */
    private NotifyRecord createNotifyRecord(PIPSObject pobj, boolean isBefore)
    {
        NotifyRecord notifyRecord = new NotifyRecord();
        if (isBefore)
        {
            // Before side: stime is start minus the length in minutes, so start 10:00 with length
            // 30 gives stime 9:30 and etime 10:00.
            int timelen = pobj.getPIPSObjData().getBeforetimelen();
            notifyRecord.setPipsID(pobj.getID());
            notifyRecord.setEtime(pobj.getSTARTTIME());
            Date stime = pobj.getSTARTTIME();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(stime);
            calendar.add(Calendar.MINUTE, timelen * -1);
            notifyRecord.setStime(calendar.getTime());
            notifyRecord.setISID(pobj.getISID());
            notifyRecord.setNotified(false);
            notifyRecord.setType(0);//todo 是否根据实际情况来设置
        }
        else
        {
            // After side: stime is end minus the length in minutes, so end 18:00 with length 15
            // gives stime 17:45 and etime 18:00.
            int timelen = pobj.getPIPSObjData().getAftertimelen();
            notifyRecord.setPipsID(pobj.getID());
            notifyRecord.setEtime(pobj.getENDTIME());
            Date stime = pobj.getENDTIME();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(stime);
            calendar.add(Calendar.MINUTE, timelen * -1);
            notifyRecord.setStime(calendar.getTime());
            notifyRecord.setISID(pobj.getISID());
            notifyRecord.setNotified(false);
            notifyRecord.setType(1);
        }

        return notifyRecord;
    }

    
    String[] events1 = {"insertCalendar"};

    /**
     * Handles one request and reports in RetPackage: returncode 1 with the object ID when the last
     * write of the chosen branch succeeded, otherwise -3 with a message. ret is overwritten by
     * each write, so earlier failures in the same branch do not show. It returns without touching
     * RetPackage when the request or its data block is missing or empty, or when the category is
     * excluded.
     */
    public void insertCalendar(JSONObject RetPackage, JSONObject Info) throws JSONException
    {
        try
        {
            String errorMsg = "insert calendar is error!";
            JSONObject icobj = (JSONObject) Info.get("request");
            if (icobj == null)
            {
                return;
            }
            JSONObject innerData = icobj.optJSONObject("data");
            if (innerData == null || innerData.length() == 0)
            {
                return;
            }
            String infocat = innerData.optString("infocat");
            // Requests whose infocat contains any of these five category words are dropped before
            // anything is stored.
            if (infocat.contains("物品资料")
                    || infocat.contains("法律文件")
                    || infocat.contains("过程记录")
                    || infocat.contains("实践调研反馈")
                    || infocat.contains("规章决议"))
            {                    
                return;
            }
            // The object is parsed from the whole request, not only from its data block.
            PIPSObject pobj = new PIPSObject(icobj);
            if (pobj != null)
            {
                // The raw object is stored first, with its original OTYPE. If that fails, nothing
                // else is written and the reply is -3.
                boolean ret = savePIPSObject(pobj);
                if (!ret)
                {
                    errorMsg = "savePIPSObject failed";
                    OriLog.getLogger(this.getClass()).error(errorMsg);
                }
                else
                {
                    // Objects of a TYPE other than 1, 2 or 3 keep ret from savePIPSObject, so a
                    // successful save alone gives returncode 1.
                    if (pobj.getTYPE() == 1)//日历
                    {
                        
                        //针对冲突进行处理
                        List<TimeFlowIS> list = mTimeFlowDB.getTimeFlowISByISID(pobj.getISID());
                        // An insert for an ISID that already has cards is handled as an update, so
                        // a repeated insert does not duplicate cards. The change is made on pobj,
                        // so every later getOTYPE in this request sees update.
                        if(list!=null && !list.isEmpty() && pobj.getOTYPE().equals("insert"))
                        {
                            pobj.setOTYPE("update");
                        }

                        // Delete removes every card of the ISID one by one; ret reflects only the
                        // last removal.
                        if(pobj.getOTYPE().equals("delete"))
                        {
                            if (list != null && !list.isEmpty())
                            {
                                for (int i = 0; i < list.size(); i++)
                                {
                                    ret = saveTimeFlowISObject(pobj.getOTYPE(), list.get(i));
                                }
                            }
                        }
                        else if (pobj.getOTYPE().equals("insert"))
                        {
                            TimeFlowIS timeFlowIS = createTimeFlowIS(pobj);
                            // When checkCanPush is false, the first card is placed one year
                            // earlier than the object's start.
                            if(!TimeFlowBusUtil.checkCanPush(pobj)){
                                int year = timeFlowIS.getSTARTTIME().getYear()-1;
                                timeFlowIS.getSTARTTIME().setYear(year);
                            }

                            // Set after createTimeFlowIS, so even an anniversary's first card is
                            // the main card.
                            timeFlowIS.setMainCard(true);

                            ret = saveTimeFlowISObject("insert", timeFlowIS);

                            // Built after the card insert so that the rescan in
                            // createTimeCardRelation finds this card as the main card; the count
                            // starts at 1.
                            TimeCardRelation tfRelation = createTimeCardRelation(timeFlowIS);
                            saveTimeCardRelationObject(tfRelation);
                        }
                        else if(list != null && !list.isEmpty())//更新
                        {
                            // Update of an ISID that has cards, where checkCanPush is true.
                            if(TimeFlowBusUtil.checkCanPush(pobj))
                            {
                                TimeFlowIS tfIsData = createTimeFlowIS(pobj);
                                // Same three-part infocat requirement as in createTimeFlowIS.
                                String infocatTodo=tfIsData.getInfocat().split("-")[2];//infocat
                                if(infocatTodo.contains("纪念日"))//是纪念日
                                {
                                    //查询数据库最大 smallid,最大起始年
                                    JSONObject jsobj = getTimeCardSum(tfIsData.getISID());
                                    // getTimeCardSum returns an empty object when no relation row
                                    // exists, and getInt then throws; the catch below reports that
                                    // as -3.
                                    int maxYear=jsobj.getInt("recentYear");
                                    // The count is padded to six digits to form the next card ID:
                                    // mainId M with count 3 gives M000003. Counts above 999999
                                    // simply get more digits.
                                    DecimalFormat df = new DecimalFormat("000000");
                                    int count = jsobj.getInt("count");
                                    String count_curr = df.format(count);
                                    String mainId = jsobj.getString("mainId");
                                    //替换该纪念日其他年份的记录信息（标题、infocat）
                                    List<TimeFlowIS> newlists = updateAllTimeCard(list,pobj);
                                    for (int i = 0; i < newlists.size(); i++)
                                    {
                                        ret = saveTimeFlowISObject("update", newlists.get(i));
                                    }
                                    // A new anniversary card is added only when the object's year
                                    // is past the recorded recentYear. The count then goes up, so
                                    // with count 3 the card is M000003 and the next one will use
                                    // 000004.
                                    if(tfIsData.getSTARTTIME().getYear()>maxYear)
                                    {
                                        tfIsData.setID(mainId+count_curr);
                                        ret = saveTimeFlowISObject("insert", tfIsData);

                                        updateTimeCardRelation(tfIsData, true);
                                    }
                                }
                                else//不是纪念日
                                {
                                    //查询该ISID下是否有起始年更大的
                                    //获取最大起始年份
                                    //替换所有的替换
                                    List<TimeFlowIS> newlists = updateAllTimeCard(list, pobj);
                                    // Non-anniversary: every stored card is updated first, then
                                    // sorted so the latest start comes last.
                                    for (int i = 0; i < newlists.size(); i++) {
                                        ret = saveTimeFlowISObject("update", newlists.get(i));
                                    }
                                    // Sorting by start time ascending puts the latest rewritten
                                    // card at the end of the list.
                                    Collections.sort(newlists, new StarttimeComparator());
                                    // A new card is inserted, with the ID createTimeFlowIS gave
                                    // it, only when its year is later than the latest stored
                                    // card's year.
                                    int currMaxYear = newlists.get(newlists.size() - 1).getSTARTTIME().getYear();
                                    if (tfIsData.getSTARTTIME().getYear() > currMaxYear) {
                                        ret = saveTimeFlowISObject("insert", tfIsData);
                                    }
                                }

                            }
                            //从过去 -- 未来 用户改时间
                            else
                            {
                                // checkCanPush is false: the stored cards still take the new date
                                // and titles, then a card for the current year is added if one is
                                // missing.
                                List<TimeFlowIS> newlists = updateAllTimeCard(list, pobj);
                                for (int i = 0; i < newlists.size(); i++)
                                {
                                    ret = saveTimeFlowISObject("update", newlists.get(i));
                                }
                                //如果没有今年的数据
                                List<TimeFlowIS> lists = mTimeFlowDB.getTimeFlowISByISID(pobj.getISID());
                                // The cards are read again after the updates, and the check looks
                                // for any card dated in the current year.
                                boolean hasFlag = false;
                                for (int i = 0; i< lists.size(); i++)
                                {
                                    if (lists.get(i).getSTARTTIME().getYear() == new Date().getYear())
                                    {
                                        hasFlag = true;
                                    }
                                }
                                if (!hasFlag)
                                {
                                    // Only an object whose start year is after the current year
                                    // gets a card here, and that card is moved back into the
                                    // current year. With current year Y and a start in Y+1, the
                                    // card lands in Y on the object's month and day.
                                    int year = new Date().getYear();
                                    TimeFlowIS tfIsData = createTimeFlowIS(pobj);
                                    if (tfIsData.getSTARTTIME().getYear() > year)
                                    {
                                        String infocatTodo=tfIsData.getInfocat().split("-")[2];//infocat
                                        if(infocatTodo.contains("纪念日"))//是纪念日
                                        {
                                            //查询数据库最大 smallid,最大起始年
                                            JSONObject jsobj = getTimeCardSum(pobj.getISID());
                                            DecimalFormat df = new DecimalFormat("000000");
                                            int count = jsobj.getInt("count");
                                            String count_curr = df.format(count);
                                            String mainId = jsobj.getString("mainId");

                                            // Same six-digit suffix as above. The year is set
                                            // before updateTimeCardRelation, so recentYear becomes
                                            // the current year and the count goes up by one.
                                            tfIsData.setID(mainId+count_curr);
                                            tfIsData.getSTARTTIME().setYear(year);
                                            ret = saveTimeFlowISObject("insert", tfIsData);
                                            updateTimeCardRelation(tfIsData, true);
                                        }
                                        else//不是纪念日
                                        {
                                            tfIsData.getSTARTTIME().setYear(year);
                                            ret = saveTimeFlowISObject("insert", tfIsData);
                                        }
                                    }
                                }
                            }
                        }
                        else
                        { //insert
                            // Reached when the OTYPE is neither exactly insert nor exactly delete
                            // and no card exists, for example an update for an ISID that has no
                            // card yet. It is stored like an insert.
                            TimeFlowIS timeFlowIS = createTimeFlowIS(pobj);
                            if(!TimeFlowBusUtil.checkCanPush(pobj)){
                                int year = timeFlowIS.getSTARTTIME().getYear()-1;
                                timeFlowIS.getSTARTTIME().setYear(year);
                            }

                            timeFlowIS.setMainCard(true);

                            ret = saveTimeFlowISObject("insert", timeFlowIS);

                            // The relation is created if missing, or refreshed without raising its
                            // count, because this card is the main card rather than an added year.
                            List<TimeCardRelation> tcRelations = mTimeFlowDB.getTimeCardRelationByISID(timeFlowIS.getISID());
                            if (tcRelations != null && !tcRelations.isEmpty())
                            {
                                // countFlag false: refreshing the main card must not advance the
                                // year-suffix count.
                                updateTimeCardRelation(timeFlowIS, false);
                            }
                            else
                            {
                                saveTimeCardRelationObject(createTimeCardRelation(timeFlowIS));
                            }
                        }
                    }
                    else if (pobj.getTYPE() == 2)//待办数据处理  生效时间和失效时间都存在，保存两条数据  只有生效时间或只有失效时间，则保存一条数据
                    {
                        // Captured once so that every notified check in this request compares
                        // against the same moment.
                        Date curtime = new Date();

                        List<TimeFlowIS> list = mTimeFlowDB.getTimeFlowISByISID(pobj.getISID());
                        // Same insert-to-update conversion as for calendars.
                        if(list!=null && !list.isEmpty() && pobj.getOTYPE().equals("insert"))
                        {
                            pobj.setOTYPE("update");
                        }
                        Date effectTime = pobj.getSTARTTIME();
                        Date expireTime = pobj.getENDTIME();
                        if (pobj.getOTYPE().equals("insert"))
                        {
                            if (effectTime != null)
                            {
                                // A to-do becomes up to two point cards: an effect card whose end
                                // equals its start, and an expire card whose start equals its end.
                                TimeFlowIS effectTf = createTimeFlowIS(pobj);
                                effectTf.setENDTIME(effectTf.getSTARTTIME());//结束时间和开始事件保存一致
                                ret = saveTimeFlowISObject(pobj.getOTYPE(), effectTf);
                            }
                            // The expire card is stored only when checkCanPush allows it; the
                            // effect card has no such check.
                            if (expireTime != null && TimeFlowBusUtil.checkCanPush(pobj))
                            {
                                {
                                    TimeFlowIS expireTf = createTimeFlowIS(pobj);
                                    expireTf.setSTARTTIME(expireTf.getENDTIME());//开始时间和结束事件保存一致
                                    ret = saveTimeFlowISObject(pobj.getOTYPE(), expireTf);
                                }
                            }
                            //提醒记录插入
                            List<NotifyRecord> records = createNotifyRecords(pobj);
                            // Saved with the OTYPE, which on this path is always insert.
                            for (int i = 0; i < records.size(); i++)
                            {
                                ret = saveNotifyRecord(pobj.getOTYPE(), records.get(i));
                            }
                        }
                        else if(pobj.getOTYPE().equals("update"))
                        {
                            if (list != null && !list.isEmpty())
                            {
                                // With one stored card, that card's ID and past-anchor flag go to
                                // whichever point the new object still has; the effect point has
                                // priority.
                                if (list.size() == 1)
                                {
                                    if (effectTime != null && expireTime != null)
                                    {
                                        TimeFlowIS effectTf = createTimeFlowIS(pobj);
                                        effectTf.setID(list.get(0).getID());
                                        effectTf.setPastAnchor(list.get(0).isPastAnchor());
                                        effectTf.setSTARTTIME(effectTime);
                                        effectTf.setENDTIME(effectTime);
                                        ret = saveTimeFlowISObject(pobj.getOTYPE(), effectTf);
                                        //新加一条失效时间
                                        if(TimeFlowBusUtil.checkCanPush(pobj)){
                                            TimeFlowIS expireTf = createTimeFlowIS(pobj);
                                            expireTf.setSTARTTIME(expireTime);
                                            expireTf.setENDTIME(expireTime);
                                            ret = saveTimeFlowISObject("insert", expireTf);
                                        }
                                    }
                                    else if (effectTime != null && expireTime == null)
                                    {
                                        TimeFlowIS effectTf = createTimeFlowIS(pobj);
                                        effectTf.setID(list.get(0).getID());
                                        effectTf.setPastAnchor(list.get(0).isPastAnchor());
                                        effectTf.setENDTIME(effectTf.getSTARTTIME());//结束时间和开始事件保存一致
                                        ret = saveTimeFlowISObject(pobj.getOTYPE(), effectTf);
                                    }
                                    else if (effectTime == null && expireTime != null)
                                    {
                                        if (TimeFlowBusUtil.checkCanPush(pobj)) {
                                            TimeFlowIS expireTf = createTimeFlowIS(pobj);
                                            expireTf.setID(list.get(0).getID());
                                            expireTf.setPastAnchor(list.get(0).isPastAnchor());
                                            expireTf.setSTARTTIME(expireTf.getENDTIME());//开始时间和结束事件保存一致
                                            ret = saveTimeFlowISObject(pobj.getOTYPE(), expireTf);
                                        }
                                        else
                                        {
                                            // Only an expire time that cannot be pushed: the
                                            // stored card is deleted and no card remains.
                                            for (int i = 0; i < list.size(); i++)
                                            {
                                                ret = saveTimeFlowISObject("delete", list.get(i));
                                            }
                                        }
                                    }
                                }
                                else if (list.size() == 2)
                                {
                                    if (effectTime != null && expireTime != null)
                                    {
                                        TimeFlowIS effectTf = createTimeFlowIS(pobj);
                                        effectTf.setID(list.get(0).getID());
                                        effectTf.setPastAnchor(list.get(0).isPastAnchor());
                                        effectTf.setENDTIME(effectTf.getSTARTTIME());//结束时间和开始事件保存一致
                                        ret = saveTimeFlowISObject(pobj.getOTYPE(), effectTf);

                                        if(TimeFlowBusUtil.checkCanPush(pobj)){
                                            TimeFlowIS expireTf = createTimeFlowIS(pobj);
                                            expireTf.setSTARTTIME(expireTf.getENDTIME());//开始时间和结束事件保存一致
                                            expireTf.setID(list.get(1).getID());
                                            expireTf.setPastAnchor(list.get(1).isPastAnchor());
                                            ret = saveTimeFlowISObject(pobj.getOTYPE(), expireTf);
                                        }
                                        else
                                        {
                                            // The expire point cannot be pushed, so its stored
                                            // card is removed.
                                            ret = saveTimeFlowISObject("delete", list.get(1));
                                        }
                                    }
                                    else if (effectTime != null && expireTime == null)
                                    {
                                        TimeFlowIS effectTf = createTimeFlowIS(pobj);
                                        effectTf.setID(list.get(0).getID());
                                        effectTf.setPastAnchor(list.get(0).isPastAnchor());
                                        effectTf.setENDTIME(effectTf.getSTARTTIME());//结束时间和开始事件保存一致
                                        ret = saveTimeFlowISObject(pobj.getOTYPE(), effectTf);

                                        // The object lost its expire time, so the second stored
                                        // card is removed.
                                        ret = saveTimeFlowISObject("delete", list.get(1));
                                    }
                                    else if (effectTime == null && expireTime != null)
                                    {
                                        // The object lost its effect time, so the first stored
                                        // card is removed and the second one carries the expire
                                        // point if allowed.
                                        ret = saveTimeFlowISObject("delete", list.get(0));
                                        if(TimeFlowBusUtil.checkCanPush(pobj)){
                                            TimeFlowIS expireTf = createTimeFlowIS(pobj);
                                            expireTf.setID(list.get(1).getID());
                                            expireTf.setPastAnchor(list.get(1).isPastAnchor());
                                            expireTf.setSTARTTIME(expireTf.getENDTIME());//开始时间和结束事件保存一致
                                            ret = saveTimeFlowISObject(pobj.getOTYPE(), expireTf);
                                        }
                                        else
                                        {
                                            ret = saveTimeFlowISObject("delete", list.get(1));
                                        }
                                    }
                                }
                            }
                            else
                            { //列表数据为空，作insert处理
                                // No stored cards: handled exactly like the insert path, but with
                                // the literal insert because pobj says update.
                                if (effectTime != null) {
                                    TimeFlowIS effectTf = createTimeFlowIS(pobj);
                                    effectTf.setENDTIME(effectTf.getSTARTTIME());//结束时间和开始事件保存一致
                                    ret = saveTimeFlowISObject("insert", effectTf);
                                }
                                if (expireTime != null && TimeFlowBusUtil.checkCanPush(pobj)) {
                                    TimeFlowIS expireTf = createTimeFlowIS(pobj);
                                    expireTf.setSTARTTIME(expireTf.getENDTIME());//开始时间和结束事件保存一致
                                    ret = saveTimeFlowISObject("insert", expireTf);
                                }
                            }
                            //对提醒记录的增、删、改
                            List<NotifyRecord> recordList = createNotifyRecords(pobj);
                            // An empty result means the object no longer has any reminder setting,
                            // and every stored record for it is deleted below.
                            if(recordList!=null && !recordList.isEmpty())//更新和插入数据
                            {
                                if(recordList.size()==1)
                                {
                                    // Stored records are found by PIPS object ID through the
                                    // escaped where clause.
                                    List<NotifyRecord> existList = mTimeFlowDB.queryNotifyRecords(pipsIdWhere(pobj.getID()));
                                    if(existList!=null && !existList.isEmpty())
                                    {
                                        // With one reminder setting and two stored records, the
                                        // stored record of the other type is deleted and dropped from the
                                        // list. The record of the same type then supplies the ID
                                        // below.
                                        if(existList.size()==2)//多余的记录删掉
                                        {
                                            for(int i=0;i<existList.size();i++)
                                            {
                                                if(existList.get(i).getType()!=recordList.get(0).getType())
                                                {
                                                    // remove returns the dropped element, which is then
                                                    // deleted; after this, index 0 holds the remaining
                                                    // stored record. If no stored record differs in
                                                    // type, nothing is removed and the first one is
                                                    // reused.
                                                    saveNotifyRecord("delete", existList.remove(i));
                                                    break;
                                                }
                                            }
                                        }
                                        NotifyRecord existRecord = existList.get(0);
                                        NotifyRecord record = recordList.get(0);
                                        record.setID(existRecord.getID());
                                        // The notified flag is kept only when the stored record
                                        // was already notified and the new stime is not in the
                                        // future. With stime 9:30 and now 10:00 it stays notified;
                                        // with stime 11:00 it is reset so the reminder fires
                                        // again.
                                        if(existRecord.isNotified())
                                        {
                                            if(!curtime.before(record.getStime()))//判断是否需要推送
                                            {
                                                record.setNotified(true);
                                            }
                                        }
                                        // OTYPE is update on this path, so the record overwrites
                                        // the stored one under its ID.
                                        ret = saveNotifyRecord(pobj.getOTYPE(), record);
                                    }
                                    else
                                    {
                                        ret = saveNotifyRecord("insert", recordList.get(0));
                                    }
                                }
                                else if(recordList.size()==2)
                                {
                                    List<NotifyRecord> existList = mTimeFlowDB.queryNotifyRecords(pipsIdWhere(pobj.getID()));

                                    if (existList!=null && !existList.isEmpty())
                                    {
                                        // With two new records and one stored, the new record of
                                        // the other type is inserted and dropped from recordList,
                                        // leaving one record to pair with the stored one.
                                        if(existList.size()==1)
                                        {
                                            for(int i=0;i<recordList.size();i++)
                                            {
                                                if(existList.get(0).getType()!=recordList.get(i).getType())
                                                {
                                                    ret = saveNotifyRecord("insert", recordList.get(i));
                                                    recordList.remove(i);
                                                    break;
                                                }
                                            }
                                        }
                                        for (int j = 0; j < recordList.size(); j++)
                                        {
                                            NotifyRecord record = recordList.get(j);//提醒记录
                                            // Falls back to the first stored record; a stored
                                            // record of the same type replaces it, and the last
                                            // match wins.
                                            NotifyRecord existRecord = existList.get(0);//已有的提醒
                                            for (int k = 0; k < existList.size(); k++)
                                            {
                                                if (existList.get(k).getType() == record.getType())
                                                {
                                                    existRecord = existList.get(k);
                                                }
                                            }
                                            record.setID(existRecord.getID());
                                            if(existRecord.isNotified())
                                            {
                                                if(!curtime.before(record.getStime()))//判断是否需要推送
                                                {
                                                    record.setNotified(true);
                                                }
                                            }
                                            ret = saveNotifyRecord(pobj.getOTYPE(), record);
                                        }
                                    }else{
                                        // Nothing stored yet, so both new records are inserted.
                                        for (int i = 0; i < recordList.size(); i++)
                                        {
                                            ret = saveNotifyRecord("insert", recordList.get(i));
                                        }
                                    }
                                }
                            }
                            else
                            {
                                List<NotifyRecord> delList = mTimeFlowDB.queryNotifyRecords(pipsIdWhere(pobj.getID()));
                                if(delList!=null && !delList.isEmpty())
                                {
                                    for(int i=0;i<delList.size();i++)
                                    {
                                        ret = saveNotifyRecord("delete", delList.get(i));
                                    }
                                }
                            }
                        }
                        else if(pobj.getOTYPE().equals("delete") && list!=null)
                        {
                            // Removes every card of the ISID and every notify record of the
                            // object; nothing happens when the card lookup returns null.
                            for (int i = 0; i < list.size(); i++)
                            {
                                ret = saveTimeFlowISObject(pobj.getOTYPE(), list.get(i));
                            }

                            //删除所有的提醒记录
                            List<NotifyRecord> existList = mTimeFlowDB.queryNotifyRecords(pipsIdWhere(pobj.getID()));
                            if(existList!=null)
                            {
                                for (int i = 0; i < existList.size(); i++)
                                {
                                    ret = saveNotifyRecord(pobj.getOTYPE(), existList.get(i));
                                }
                            }
                        }
                    }
                    else if (pobj.getTYPE() == 3)
                    {
                        // Reminder: one card per ISID plus at most one before record.
                        Date curtime = new Date();

                        //insert update delete
                        TimeFlowIS timeFlowIS = createTimeFlowIS(pobj);//时间流
                        // For update and delete the card takes the ID of the first stored card of
                        // the ISID; an insert keeps the ID from createTimeFlowIS.
                        if(!pobj.getOTYPE().equals("insert"))
                        {
                            List<TimeFlowIS> list = mTimeFlowDB.getTimeFlowISByISID(pobj.getISID());
                            timeFlowIS.setID(list.get(0).getID());
                        }
                        // The original OTYPE is used, because insert is never converted to update
                        // for reminders.
                        ret = saveTimeFlowISObject(pobj.getOTYPE(), timeFlowIS);
                        //推送
                        List<NotifyRecord> records = createNotifyRecords(pobj);
                        // An insert and an update are handled alike here: reuse the stored
                        // record's ID if one exists, otherwise insert.
                        if(!records.isEmpty())//有提醒设置时init和update操作相同，保存提醒记录
                        {
                            NotifyRecord record = records.get(0);
                            List<NotifyRecord> list = mTimeFlowDB.queryNotifyRecords(pipsIdWhere(pobj.getID()));
                            if(list!=null && !list.isEmpty())
                            {
                                NotifyRecord existRecord = list.get(0);
                                record.setID(existRecord.getID());
                                //判断是否需要推送
                                if(existRecord.isNotified())
                                {
                                    if(!curtime.before(record.getStime()))
                                    {
                                        record.setNotified(true);
                                    }
                                }
                                // With OTYPE delete, this removes the stored record by the reused
                                // ID.
                                ret = saveNotifyRecord(pobj.getOTYPE(), record);
                            }
                            else if(!pobj.getOTYPE().equals("delete"))
                            {
                                // A delete with no stored record writes nothing, and ret keeps the
                                // card delete's result.
                                ret = saveNotifyRecord("insert",record);
                            }
                        }
                        else//保存时无提醒设置需要删除原来的提醒记录
                        {
                            // The object no longer has a reminder, so only the first stored record
                            // is removed.
                            List<NotifyRecord> list = mTimeFlowDB.queryNotifyRecords(pipsIdWhere(pobj.getID()));
                            if(list!=null && !list.isEmpty())
                            {
                                NotifyRecord existRecord = list.get(0);
                                ret = saveNotifyRecord("delete",existRecord);
                            }
                        }
                    }
                    // On failure the reply falls through to -3 with the default message.
                    if (ret)
                    {
                        RetPackage.put("result", pobj.getID());
                        RetPackage.put("returncode", 1);
                        return;
                    }
                }
            }
            else
            {
                errorMsg = "insertCalendar parser JSONObject error!";
            }
            RetPackage.put("returncode", -3);
            RetPackage.put("returnmsg", errorMsg);
        }
        catch (Exception e)
        {
            try
            {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            }
            catch (JSONException ex)
            {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * Copies the main card ID, count and recentYear of the first relation row into a JSON object;
     * the object is empty when the ISID has no relation row.
     */
    private JSONObject getTimeCardSum(String isid)
    {
        JSONObject returnobj = new JSONObject();
        List<TimeCardRelation> relations = mTimeFlowDB.getTimeCardRelationByISID(isid);
        if (relations != null && relations.size() > 0)
        {
            TimeCardRelation rel = relations.get(0);
            try
            {
                returnobj.put("mainId",rel.getTimecardid());
                returnobj.put("count",rel.getCount());
                returnobj.put("recentYear",rel.getRecentYear());
            }
            catch (JSONException ex)
            {
                // A put failure is logged, and whatever keys were already set are still returned.
                Logger.getLogger(OriTimeflowMoniterService.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return returnobj;
    }

    /**
     * Raw comparator ordering cards by start time ascending; it throws ClassCastException for
     * elements that are not TimeFlowIS.
     */
    class StarttimeComparator implements Comparator    {
        public int compare(Object object1, Object object2)    {// 实现接口中的方法
            TimeFlowIS p1 = (TimeFlowIS) object1; // 强制转换
            TimeFlowIS p2 = (TimeFlowIS) object2;
            return p1.getSTARTTIME().compareTo(p2.getSTARTTIME());
        }
    }

    //处理原有数据
    public void handleOldData(JSONObject RetPackage, JSONObject Info)
    {
        try
        {
            String errorMsg = "handleOldData is error!";
            JSONObject requestdata = (JSONObject) Info.get("request");
            if (requestdata == null)
            {
                return;
            }
            String versionNO = requestdata.optString("DORDENIA_VESION_NO");
            if (!versionNO.equals(""))
            {
                if(versionNO.equals("1.4.086_Release_20161118"))
                {
                    // Each migration receives the shared proxy, the sync service and the module
                    // key, so the helpers write to the same store and sync module as
                    // insertCalendar.
                    TimeFlowODUtil.addUpdateRecords(mTimeFlowDB,syncService,moduleId);                    
                }
                else if(versionNO.equals("1.6.088_Release_20170306"))
                {
                    TimeFlowODUtil.handleMemoryTimeCard(mTimeFlowDB,syncService,moduleId);
                }
                RetPackage.put("result", versionNO);//给客户端返回的数据
                RetPackage.put("returncode", 1);
                return;
            }
            else
            {
                errorMsg = "versionNO is null!";

            }
            RetPackage.put("returncode", -3);
            RetPackage.put("returnmsg", errorMsg);
        }
        catch (Exception e)
        {
            try
            {
                RetPackage.put("returncode", -3);
                RetPackage.put("returnmsg", OriLog.logStack(e));
            }
            catch (JSONException ex)
            {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }
    }
}
