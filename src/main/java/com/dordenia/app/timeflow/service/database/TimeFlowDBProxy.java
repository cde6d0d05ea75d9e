/*
 * Persists schedule records, card relations, PIPS objects and notify records in four TFDB tables
 * via SQL strings sent to a shared SQLService. Every query passes through queryISData, which
 * unwraps the service's JSON reply and turns each row into the requested TFObject subclass through
 * its JSONObject constructor. Writes go through saveISData. The update methods first look up an
 * existing row and copy its ID onto the argument before saving. coverageTimeFlowIS and
 * deleteTimeFlowIS notify the inherited listeners after a successful change; the other write
 * methods do not.
 */
package com.dordenia.app.timeflow.service.database;

import com.dordenia.app.timeflow.common.NotifyRecord;
import com.dordenia.app.timeflow.common.PIPSObject;
import com.dordenia.app.timeflow.common.TFObject;
import com.dordenia.app.timeflow.common.TimeCardRelation;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.common.date_change_event.DataChangedSource;
import com.dordenia.data.service.SQLService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Single shared instance built eagerly in mInstance; the private constructor keeps it the only
 * one.
 */
public class TimeFlowDBProxy extends DataChangedSource {

    private static final Logger logger = OriLog.getLogger(TimeFlowDBProxy.class);
    /**
     * One shared formatter renders every date bound into the Date('...') literals used in the SQL.
     */
    private static final SimpleDateFormat ISODATEFORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final String TIMEFLOWISTABLENAME = "TFDB.TIMEFLOWIS";
    private static final String DB_COLLECTIONS_RELATION = "TFDB.TIMECARDRELATION";
    private static final String PIPSOBJTABLENAME = "TFDB.PIPSOBJ";
    private static final String NOTIFYRECORDNAME = "TFDB.NOTIFYRECORD";

    // =======================Manager Members======================================
    private static final TimeFlowDBProxy mInstance = new TimeFlowDBProxy();

    public static TimeFlowDBProxy getInstance() {
        return mInstance;
    }

    // =======================Local members========================================
    private SQLService sqlService;

    private PipsAppServiceProxy pipsAppService;

    /**
     * Filled lazily by retriveISFromResult with one JSONObject constructor per TFObject subclass.
     */
    private Map<Class<? extends TFObject>, Constructor<?>> constructorCache = new HashMap<>();

    private TimeFlowDBProxy() {
        sqlService = SQLService.getDao();

        pipsAppService = new PipsAppServiceProxy();
    }

    // ====================Data Persistence Layer=================================
    public boolean addTimeFlowIS(TimeFlowIS tfis) {
        return saveISData(TIMEFLOWISTABLENAME, tfis);
    }

    /**
     * Success means the service answered returncode 1. Errors and exceptions are logged and
     * reported as false.
     */
    public boolean removeTimeFlowISByID(String tfid) {
        if (tfid == null || tfid.length() == 0) {
            return false;
        }
        try {
            JSONObject ret = sqlService.execute("delete from " + TIMEFLOWISTABLENAME + " where id = '" + escapeLiteral(tfid) + "'");
            if (ret.getInt("returncode") == 1) {
                return true;
            } else {
                logger.error("Error remove TimeFlowIS: " + ret.opt("returnmsg"));
                return false;
            }
        } catch (Exception e) {
            logger.error("Error remove TimeFlowIS.", e);
            return false;
        }
    }

    /**
     * Failures are only logged, and listeners are not notified.
     */
    public void removeAllTimeFlowIS() {
        try {
            JSONObject ret = sqlService.execute("delete from " + TIMEFLOWISTABLENAME);
            if (ret.getInt("returncode") != 1) {
                logger.error("Error remove all TimeFlowIS cause: " + ret.opt("returnmsg"));
            }
        } catch (Exception e) {
            logger.error("Error remove all TimeFlowIS.", e);
        }
    }

    /**
     * With insert true the record is saved as new. Otherwise the row with its ID is deleted and
     * the record is saved again. Either way, the start time is first nudged forward until no
     * stored record shares it exactly. If the delete succeeds but the save fails, false is
     * returned with the old row already gone. A failed delete skips the save.
     */
    public boolean coverageTimeFlowIS(boolean insert, TimeFlowIS tfis) {
        if (tfis == null) {
            return false;
        }
        if (insert) {
            //check whether it exist yet
            Date temp = tfis.getSTARTTIME();
            // Each check reloads the whole table. If one step and two steps past the requested
            // start are both taken, the record lands on the third step.
            while (checkRepeat(temp)) {
                temp = OriDate.dateAdd(temp, 13, 1);
            }
            tfis.setSTARTTIME(temp);

            if (addTimeFlowIS(tfis)) {
                notifyListeners(null);
                return true;
            }
        } else {
            // The delete runs before the repeat check, so the record's own old row cannot collide
            // with its unchanged start time.
            if (removeTimeFlowISByID(tfis.getID())) {
                //search again    
                Date temp = tfis.getSTARTTIME();
                while (checkRepeat(temp)) {
                    temp = OriDate.dateAdd(temp, 13, 1);
                }
                tfis.setSTARTTIME(temp);
                if (addTimeFlowIS(tfis)) {
                    notifyListeners(null);
                    return true;
                }
            }
        }
        return false;

    }

    public boolean addTimeCardRelationObject(TimeCardRelation tcRelation) {
        return saveISData(DB_COLLECTIONS_RELATION, tcRelation);
    }

    /**
     * Matches by ISID and saves under the first matching row's ID. With no match, or a failed
     * query, nothing is saved and true is still returned.
     */
    public boolean updateTimeCardRelationObject(TimeCardRelation tcRelation) {
        if (tcRelation == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder("select * from ").append(DB_COLLECTIONS_RELATION).append(" where ").append("isid = '").append(escapeLiteral(tcRelation.getISID())).append("'");
        List<TimeCardRelation> lst = queryISData(sb.toString(), TimeCardRelation.class);
        if (lst != null && lst.size() > 0) {
            //she yi ge json jinqu
            tcRelation.setID(lst.get(0).getID());
            return saveISData(DB_COLLECTIONS_RELATION, tcRelation);
        }
        return true;
    }

    //check repeat
    public boolean checkRepeat(Date startTime) {

        List<TimeFlowIS> tfList = getAllTimeFlowIS();

        if (tfList != null) {
            for (TimeFlowIS tfIS : tfList) {
                // Assumes every stored record has a start time.
                int result = tfIS.getSTARTTIME().compareTo(startTime);
                if (result == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An empty ID reaches removeTimeFlowISByID, which also returns false. Listeners hear only of
     * actual deletions.
     */
    public boolean deleteTimeFlowIS(String tfid) {
        if (tfid == null) {
            return false;
        }
        if (removeTimeFlowISByID(tfid)) {
            notifyListeners(null);
            return true;
        } else {
            return false;
        }

    }

    /**
     * Same lookup-then-save pattern as updateTimeCardRelationObject, keyed on ISID in the schedule
     * table.
     */
    public boolean updateMarkedState(TimeFlowIS tfis) {
        if (tfis == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder("select * from ").append(TIMEFLOWISTABLENAME).append(" where ").append("isid = '").append(escapeLiteral(tfis.getISID())).append("'");
        List<TimeFlowIS> lst = queryISData(sb.toString(), TimeFlowIS.class);
        if (lst != null && lst.size() > 0) {
            //she yi ge json jinqu
            tfis.setID(lst.get(0).getID());
            return saveISData(TIMEFLOWISTABLENAME, tfis);
        }
        return true;
    }

    /**
     * Returns null rather than an empty list when the table is empty or the query fails.
     */
    public List<TimeFlowIS> getAllTimeFlowIS() {
        return queryISData("select * from " + TIMEFLOWISTABLENAME, TimeFlowIS.class);
    }

    /**
     * With dates, a record matches if its start lies in [start, end], its end lies in [start,
     * end], or it spans the whole range. With either date null, there is no filter and no ordering.
     * An empty label adds no title filter.
     */
    public List<TimeFlowIS> getTimeFlowISByDate(Date start, Date end, String label) {
        StringBuilder sb = new StringBuilder("select * from ").append(TIMEFLOWISTABLENAME);
        if (start != null && end != null) {
            StringBuilder wherestmt = new StringBuilder();
            String startDate = ISODATEFORMAT.format(start);
            String endDate = ISODATEFORMAT.format(end);
            
            // The three alternatives sit inside one outer pair of parentheses, so the label
            // condition added below applies to the whole date match.
            wherestmt.append("((")
                    .append("starttime >= Date('").append(startDate).append("')")
                    .append(" and ")
                    .append("starttime <= Date('").append(endDate).append("')")
                    .append(")");
            wherestmt.append(" or ");
            wherestmt.append("(")
                    .append("endtime >= Date('").append(startDate).append("')")
                    .append(" and ")
                    .append("endtime <= Date('").append(endDate).append("')")
                    .append(")");
            wherestmt.append(" or ");
            wherestmt.append("(")
                    .append("starttime <= Date('").append(startDate).append("')")
                    .append(" and ")
                    .append("endtime >= Date('").append(endDate).append("')")
                    .append("))");
            
            // The title filter is added only inside the date branch, so it is ignored when either
            // date is null.
            if(!"".equals(label)){
                if(wherestmt.length()>0){
                    wherestmt.append(" and ");
                }
                wherestmt.append("inhertitle like '%").append(escapeLiteral(label)).append("%'");
            }
            // The ordering is appended after the where condition, so only the date-filtered query
            // is sorted.
            wherestmt.append(" order by starttime");
            sb.append(" where ").append(wherestmt);
        }
        
        
        return queryISData(sb.toString(), TimeFlowIS.class);
    }

    /**
     * Without a bound this returns null instead of querying. A record qualifies if it starts or
     * ends at or after start, with no upper limit, or if it is a past anchor starting by end.
     */
    public List<TimeFlowIS> getVisibleTimeFlowIS(Date start, Date end) {
        if (start == null || end == null) {
            logger.warn("Must specify starttime and endtime.");
            return null;
        }
        String startDate = ISODATEFORMAT.format(start);
        String endDate = ISODATEFORMAT.format(end);
        StringBuilder sb = new StringBuilder("select * from ").append(TIMEFLOWISTABLENAME)
                .append(" where ")
                .append("starttime >= Date('").append(startDate).append("')")
                .append(" or ")
                .append("endtime >= Date('").append(startDate).append("')")
                .append(" or ")
                .append("isPastAnchor = true and starttime <= Date('").append(endDate).append("')");
        logger.info("getVisible:" + sb);
        return queryISData(sb.toString(), TimeFlowIS.class);
    }

    public List<TimeFlowIS> getVisibleTimeFlowISByCond(String cond) {
        // This value is used only if parsing succeeds, and then it is replaced by the parsed date.
        Date condDate = new Date();
        if (cond == null) {
            logger.warn("Must specify cond.");
            return null;
        }
        boolean convertSuccess = true;
        try {
            // Parsing reads an eight-digit prefix. DateFormat.parse(String) does not require the
            // whole text to be consumed, so trailing characters after a valid prefix still count
            // as a date.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            condDate = format.parse(cond);
        } catch (ParseException e) {
            convertSuccess = false;
        }

        StringBuilder sb;
        if (convertSuccess) {
            // A parsed day carries time 00:00:00, so the bound includes every record starting on
            // that day or later.
            String startDate = ISODATEFORMAT.format(condDate);
            sb = new StringBuilder("select * from ").append(TIMEFLOWISTABLENAME)
                    .append(" where ")
                    .append("starttime >= Date('").append(startDate).append("')");
        } else {
            // Any text that fails to parse becomes a substring search on title.
            sb = new StringBuilder("select * from ").append(TIMEFLOWISTABLENAME)
                    .append(" where ")
                    .append("title like '%").append(escapeLiteral(cond)).append("%'");
        }
        logger.info("byCond:" + sb);
        return queryISData(sb.toString(), TimeFlowIS.class);
    }

    public List<TimeFlowIS> getTimeFlowISByTPID(String tpid) {
        return getTimeFlowISByKeySet("tpid", tpid);
    }

    public List<TimeFlowIS> getTimeFlowISByISID(String isid) {
        return getTimeFlowISByKeySet("isid", isid);
    }

    public List<TimeFlowIS> getTimeFlowISByID(String id) {
        return getTimeFlowISByKeySet("id", id);
    }

    /**
     * The key is concatenated unescaped and is only ever one of the fixed column names passed by
     * the three wrappers above. Only the value is escaped.
     */
    private List<TimeFlowIS> getTimeFlowISByKeySet(String key, String value) {
        if (key == null || value == null) {
            logger.warn("Must specify key and value.");
            return null;
        }
        StringBuilder sb = new StringBuilder("select * from ").append(TIMEFLOWISTABLENAME)
                .append(" where ")
                .append(key).append(" = '").append(escapeLiteral(value)).append("'");
        return queryISData(sb.toString(), TimeFlowIS.class);
    }

    /**
     * Returns null for a null ISID, or when nothing matches.
     */
    public List<TimeCardRelation> getTimeCardRelationByISID(String isid) {
        if (isid == null) {
            logger.warn("Must specify key and value.");
            return null;
        }
        StringBuilder sb = new StringBuilder("select * from ").append(DB_COLLECTIONS_RELATION)
                .append(" where isid = '")
                .append(escapeLiteral(isid)).append("'");
        return queryISData(sb.toString(), TimeCardRelation.class);
    }

    public boolean addPIPSObject(PIPSObject pobj) {
        return saveISData(PIPSOBJTABLENAME, pobj);
    }

    /**
     * With no row for the ISID, the object is not saved and true is returned.
     */
    public boolean updatePIPSObject(PIPSObject pobj) {
        if (pobj == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder("select * from ").append(PIPSOBJTABLENAME).append(" where ").append("isid = '").append(escapeLiteral(pobj.getISID())).append("'");
        List<PIPSObject> lst = queryISData(sb.toString(), PIPSObject.class);
        if (lst != null && lst.size() > 0) {
            //she yi ge json jinqu
            pobj.setID(lst.get(0).getID());
            return saveISData(PIPSOBJTABLENAME, pobj);
        }
        return true;
    }

    /**
     * Same pattern and result rules as removeTimeFlowISByID, on the PIPS object table.
     */
    public boolean removePIPSObject(String id) {
        if (id == null || id.length() == 0) {
            return false;
        }
        try {
            JSONObject ret = sqlService.execute("delete from " + PIPSOBJTABLENAME + " where id = '" + escapeLiteral(id) + "'");
            if (ret.getInt("returncode") == 1) {
                return true;
            } else {
                logger.error("Error remove PIPSObject: " + ret.opt("returnmsg"));
                return false;
            }
        } catch (Exception e) {
            logger.error("Error remove PIPSObject.", e);
            return false;
        }
    }

    // ====================Common functions=======================================
    private static String escapeLiteral(Object value) {
        // Doubles each single quote so the value stays inside a quoted SQL literal; O'Neil becomes
        // O''Neil. A null value becomes the text null.
        return String.valueOf(value).replace("'", "''");
    }

    private <T extends TFObject> boolean saveISData(String table, T is) {
        if (is == null) {
            return false;
        }
        try {
            Object oldID = is.getID();

            if (table.equals(TIMEFLOWISTABLENAME)) {
                if (oldID == null) {
                }
            }
            // The row content is whatever the object's toJSONObject produces. Only returncode 1
            // counts as success.
            JSONObject ret = sqlService.save(table, is.toJSONObject());
            if (ret.getInt("returncode") == 1) {
                return true;
            } else {
                logger.error("Error add " + is.getClass().getName() + " cause: " + ret.opt("returnmsg"));
                return false;
            }
        } catch (Exception e) {
            logger.error("Error add " + is.getClass().getName(), e);
            return false;
        }
    }

    /**
     * Every query path ends here. Any failure or a zero total gives null, so callers must handle
     * null rather than an empty list.
     */
    private <T extends TFObject> List<T> queryISData(String sql, Class<T> isClass) {
        // TODO - query是否会出现同步阻塞，拖累EventDispatch线程？
        try {
            JSONObject ret = sqlService.execute(sql);

            if (ret.getInt("returncode") != 1) {
                logger.error("Error query data, SQL [ " + sql + "], cause: " + ret.opt("returnmsg"));
                return null;
            }

            // The reply nests the rows: the first element of the outer result array holds a total
            // count and an inner result array of row objects.
            JSONObject result = ret.optJSONArray("result").getJSONObject(0);

            if (result.getInt("total") <= 0) {
                return null;
            }
            return retriveISFromResult(result.optJSONArray("result"), isClass);

        } catch (Exception e) {
            logger.error("Error query data, SQL [" + sql + "].", e);
            return null;
        }
    }

    /**
     * Needs a public constructor taking one JSONObject on each class queried. If any single row
     * fails to convert, the whole list is discarded and null is returned.
     */
    private <T extends TFObject> List<T> retriveISFromResult(JSONArray result, Class<T> isClass) {
        if (result == null || result.length() <= 0) {
            return null;
        }
        try {
            List<T> lst = new ArrayList<>();
            Constructor<T> constructor = (Constructor<T>) constructorCache.get(isClass);
            if (constructor == null) {
                // getConstructor finds public constructors only, and the reflective lookup happens
                // once per class thanks to the cache.
                constructor = isClass.getConstructor(JSONObject.class);
                constructorCache.put(isClass, constructor);
            }

            for (int i = 0; i < result.length(); i++) {
                lst.add(constructor.newInstance(result.getJSONObject(i)));
            }

            return lst;
        } catch (Exception e) {
            logger.error("Cannot convert QueryResult to List<" + isClass.getCanonicalName() + ">.", e);
            return null;
        }
    }

    public boolean addNotifyRecord(NotifyRecord record) {
        return saveISData(NOTIFYRECORDNAME, record);
    }

    /**
     * Looks the row up by the record's own ID, so the copied ID equals the one already set. The
     * save happens only if that row exists.
     */
    public boolean updateNotifyRecord(NotifyRecord record) {
        if (record == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder("select * from ").append(NOTIFYRECORDNAME).append(" where ").append("id = '").append(escapeLiteral(record.getID())).append("'");
        List<NotifyRecord> lst = queryISData(sb.toString(), NotifyRecord.class);
        if (lst != null && lst.size() > 0) {
            //she yi ge json jinqu
            record.setID(lst.get(0).getID());
            return saveISData(NOTIFYRECORDNAME, record);
        }
        return true;
    }

    /**
     * Returns the first matching object, or null when there is none or the query fails.
     */
    public PIPSObject getPIPSObjectByID(String pipsid) {
        StringBuilder sb = new StringBuilder("select * from ").append(PIPSOBJTABLENAME).append(" where ").append("id = '").append(escapeLiteral(pipsid)).append("'");
        List<PIPSObject> lst = queryISData(sb.toString(), PIPSObject.class);
        if (lst != null && lst.size() > 0) {
            return lst.get(0);
        }
        return null;
    }

    /**
     * Same pattern and result rules as removeTimeFlowISByID, on the notify record table.
     */
    public boolean removeNotifyRecordByID(String nrid) {
        if (nrid == null || nrid.length() == 0) {
            return false;
        }
        try {
            JSONObject ret = sqlService.execute("delete from " + NOTIFYRECORDNAME + " where id = '" + escapeLiteral(nrid) + "'");
            if (ret.getInt("returncode") == 1) {
                return true;
            } else {
                logger.error("Error remove NotifyRecord: " + ret.opt("returnmsg"));
                return false;
            }
        } catch (Exception e) {
            logger.error("Error remove NotifyRecord.", e);
            return false;
        }
    }

    /************************************
     * 查询NotifyRecord 
     * @return 返回NotifyRecord List
     ************************************/
    public List<NotifyRecord> queryNotifyRecords(String condition) {
        List<NotifyRecord> list = new ArrayList<>();
        StringBuilder sb = new StringBuilder("select * from ").append(NOTIFYRECORDNAME);
        // The condition is appended as-is, unescaped, so it must be a complete SQL condition with
        // its literals already quoted. The returned list can be null, as with every query here.
        if (condition != null && !condition.isEmpty()) {
            sb.append(" where ").append(condition);
        }
        list = queryISData(sb.toString(), NotifyRecord.class);
        return list;
    } 
}
