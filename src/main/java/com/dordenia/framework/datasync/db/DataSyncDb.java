/*
 * Reads and writes the data-sync bookkeeping kept in the dordenia_sys database through one shared
 * SQLService: update counters, sync counters, update records, sync records and user sync info.
 * Query methods build a select statement with an optional where clause, take the rows from the
 * first entry of the response's result array, and map them to data objects or return them as raw
 * JSON. Save methods pack an object's fields into a JSONObject, call save and return the id from
 * the first result entry. Every method logs and swallows exceptions, so callers get a possibly
 * partial list, an empty array or a null id.
 */
package com.dordenia.framework.datasync.db;

import com.dordenia.data.service.SQLService;
import com.dordenia.framework.datasync.constants.DataSyncConstants;
import com.dordenia.framework.datasync.data.SyncCounter;
import com.dordenia.framework.datasync.data.SyncInfo;
import com.dordenia.framework.datasync.data.SyncRecord;
import com.dordenia.framework.datasync.data.UpdateCounter;
import com.dordenia.framework.datasync.data.UpdateRecord;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class DataSyncDb {

    protected static Logger log = OriLog.getLogger(DataSyncDb.class);
    /**
     * One SQLService shared by all instances and all methods; the class keeps no other state.
     */
    protected static SQLService sqlservice = SQLService.getDao();

    /**
     * 获得对应moduleId的更新计数器
     *
     * @param condition 查询条件表达式
     * @return
     */
    public List<UpdateCounter> getUpdateCount(String condition) {
        // Created up front so every path, including an exception, returns a list rather than null.
        List<UpdateCounter> updateCountList = new ArrayList<>();
        try {
            String db = DataSyncConstants.DB;
            String col = DataSyncConstants.DB_COL_UPDCOUNT;

            // A non-empty condition becomes the body of a where clause, e.g. moduleid='m1' gives
            // select * from dordenia_sys.datasync_updcount where moduleid='m1'; null or empty
            // selects every row.
            if (condition != null && condition.length() > 0) {
                condition = " where " + condition;
            } else {
                condition = "";
            }
            JSONObject ret = sqlservice.execute("select * from " + db + "." + col + condition);
            // Only returncode 1 is read as success; any other code leaves the list empty.
            if (ret.getInt("returncode") == 1) {
                // Rows sit in result[0].result of the response; a missing key throws and lands in
                // the catch below.
                JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject obj = dataArray.getJSONObject(i);
                        UpdateCounter count = new UpdateCounter();
                        count.setId(obj.optString("id"));
                        count.setModuleId(obj.optString("moduleid"));
                        // An updatetime value that is not a Date throws ClassCastException, which
                        // stops the loop and returns only the counters mapped before that row.
                        count.setUpdateTime((Date) obj.opt("updatetime"));
                        count.setUpdateCount(obj.optInt("updatecount"));
                        updateCountList.add(count);
                    }
                }
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        // Returned even after an exception, so it may be empty or hold only the rows mapped so
        // far.
        return updateCountList;
    }

    /**
     * 添加或更新UpdateCounter
     *
     * @param counter 要添加或更新的UpdateCounter
     * @return 对应记录的id，失败则返回null
     */
    public String addOrModifyUpdateCount(UpdateCounter counter) {
        String rid = null;
        try {
            JSONObject obj = new JSONObject();
            // The counter's id travels with the row to SQLService.save; the result is the id read
            // back from the first result entry, or null when returncode is not 1 or the call
            // throws.
            obj.put("id", counter.getId());
            obj.put("moduleid", counter.getModuleId());
            obj.put("updatetime", counter.getUpdateTime());
            obj.put("updatecount", counter.getUpdateCount());

            String db = DataSyncConstants.DB;
            String col = DataSyncConstants.DB_COL_UPDCOUNT;
            JSONObject ret = sqlservice.save(db + "." + col, obj);
            if (ret.getInt("returncode") == 1) {
                JSONObject ret1 = ret.getJSONArray("result").getJSONObject(0);
                rid = ret1.getString("id");
            }
        } catch (Exception ex) {
            log.error(ex);
        }

        return rid;
    }

    /**
     * 获得同步计数器
     *
     * @param condition 查询条件表达式
     * @return
     */
    public List<SyncCounter> getSyncCount(String condition) {
        List<SyncCounter> syncCountList = new ArrayList<>();
        try {
            String db = DataSyncConstants.DB;
            String col = DataSyncConstants.DB_COL_SYNCCOUNT;

            // Same where-clause rule as getUpdateCount; an empty condition reads every sync
            // counter.
            if (condition != null && condition.length() > 0) {
                condition = " where " + condition;
            } else {
                condition = "";
            }
            // The statement has no ordering, so counters come back in whatever order the database
            // returns them.
            JSONObject ret = sqlservice.execute("select * from " + db + "." + col + condition);
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject obj = dataArray.getJSONObject(i);
                        SyncCounter count = new SyncCounter();
                        count.setId(obj.optString("id"));
                        count.setModuleId(obj.optString("moduleid"));
                        // Same row mapping as getUpdateCount plus syncid and synccount; a non-Date
                        // updatetime ends the loop with the rows mapped so far.
                        count.setSyncId(obj.optString("syncid"));
                        count.setUpdateTime((Date) obj.opt("updatetime"));
                        count.setSyncCount(obj.optInt("synccount"));
                        syncCountList.add(count);
                    }
                }
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return syncCountList;
    }

    /**
     * 添加或更新SyncCounter
     *
     * @param counter 要添加或更新的SyncCounter
     * @return 对应记录的id，失败则返回null
     */
    public String addOrModifySyncCount(SyncCounter counter) {
        String cid = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", counter.getId());
            obj.put("moduleid", counter.getModuleId());
            // Same save pattern as addOrModifyUpdateCount with the extra syncid column.
            obj.put("syncid", counter.getSyncId());
            obj.put("updatetime", counter.getUpdateTime());
            obj.put("synccount", counter.getSyncCount());

            String db = DataSyncConstants.DB;
            String col = DataSyncConstants.DB_COL_SYNCCOUNT;
            JSONObject ret = sqlservice.save(db + "." + col, obj);
            if (ret.getInt("returncode") == 1) {
                JSONObject ret1 = ret.getJSONArray("result").getJSONObject(0);
                cid = ret1.getString("id");
            }
        } catch (Exception ex) {
            log.error(ex);
        }

        return cid;
    }

    /**
     * 添加或者更新更新记录
     *
     * @param record
     * @return 对应记录的id，失败则返回null
     */
    public String addOrModifyUpdateRecord(UpdateRecord record) {
        String rid = null;
        try {
            JSONObject obj = new JSONObject();
            // Seven fields are written, including updatecount; the returned id is null when
            // returncode is not 1 or the save throws.
            obj.put("id", record.getId());
            obj.put("moduleid", record.getModuleId());
            obj.put("recordtime", record.getRecordTime());
            obj.put("recordtype", record.getRecordType());
            obj.put("dataid", record.getDataId());
            obj.put("datatype", record.getDataType());
            obj.put("updatecount", record.getUpdateCount());

            String db = DataSyncConstants.DB;
            // Update records go to datasync_updrecord, a separate collection from the counters in
            // datasync_updcount.
            String col = DataSyncConstants.DB_COL_UPDRECORD;
            JSONObject ret = sqlservice.save(db + "." + col, obj);
            if (ret.getInt("returncode") == 1) {
                JSONObject ret1 = ret.getJSONArray("result").getJSONObject(0);
                rid = ret1.getString("id");
            }
        } catch (Exception ex) {
            log.error(ex);
        }

        return rid;
    }

    /**
     * 添加或者更新同步记录
     *
     * @param record
     * @return 对应记录的id，失败则返回null
     */
    public String addOrModifySyncRecord(SyncRecord record) {
        String rid = null;
        try {
            JSONObject obj = new JSONObject();
            // Nine fields are written: the update record's fields except updatecount, plus syncid,
            // synctime and syncstate.
            obj.put("id", record.getId());
            obj.put("moduleid", record.getModuleId());
            obj.put("syncid", record.getSyncId());
            obj.put("synctime", record.getSyncTime());
            obj.put("syncstate", record.getSyncState());
            obj.put("dataid", record.getDataId());
            obj.put("datatype", record.getDataType());
            obj.put("recordtype", record.getRecordType());
            obj.put("recordtime", record.getRecordTime());

            String db = DataSyncConstants.DB;
            String col = DataSyncConstants.DB_COL_SYNCRECORD;
            JSONObject ret = sqlservice.save(db + "." + col, obj);
            if (ret.getInt("returncode") == 1) {
                JSONObject ret1 = ret.getJSONArray("result").getJSONObject(0);
                rid = ret1.getString("id");
            }
        } catch (Exception ex) {
            log.error(ex);
        }
        return rid;
    }

    /**
     * 获得对应的UpdateRecord
     *
     * @param condition 查询条件
     * @return
     */
    public List<UpdateRecord> getUpdateRecord(String condition) {
        List<UpdateRecord> recordList = new ArrayList<>();
        try {
            String db = DataSyncConstants.DB;
            String col = DataSyncConstants.DB_COL_UPDRECORD;
            // Condition handling matches the other queries; an empty condition returns every
            // update record.
            if (condition != null && condition.length() > 0) {
                condition = " where " + condition;
            } else {
                condition = "";
            }
            JSONObject ret = sqlservice.execute("select * from " + db + "." + col + condition);
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject obj = dataArray.getJSONObject(i);
                        UpdateRecord record = new UpdateRecord();
                        record.setId(obj.optString("id"));
                        record.setModuleId(obj.optString("moduleid"));
                        // Columns are read under the same names addOrModifyUpdateRecord writes, so
                        // a saved record reads back with the same fields.
                        record.setRecordType(obj.optInt("recordtype"));
                        record.setRecordTime((Date) obj.opt("recordtime"));
                        record.setDataId(obj.optString("dataid"));
                        record.setDataType(obj.optString("datatype"));
                        record.setUpdateCount(obj.optInt("updatecount"));
                        recordList.add(record);
                    }
                }
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return recordList;
    }

    /**
     * 获得对应的SyncRecord
     *
     * @param condition 查询条件
     * @return
     */
    public List<SyncRecord> getSyncRecord(String condition) {
        List<SyncRecord> recordList = new ArrayList<>();
        try {
            String db = DataSyncConstants.DB;
            String col = DataSyncConstants.DB_COL_SYNCRECORD;

            if (condition != null && condition.length() > 0) {
                condition = " where " + condition;
            } else {
                condition = "";
            }
            // Same statement shape as the other queries; the condition text is used verbatim as
            // the where body.
            JSONObject ret = sqlservice.execute("select * from " + db + "." + col + condition);
            if (ret.getInt("returncode") == 1) {
                JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject obj = dataArray.getJSONObject(i);
                        SyncRecord record = new SyncRecord();
                        record.setId(obj.optString("id"));
                        record.setModuleId(obj.optString("moduleid"));
                        record.setRecordType(obj.optInt("recordtype"));
                        // Both recordtime and synctime are cast to Date; either cast failing ends
                        // the loop and returns the records mapped before that row.
                        record.setRecordTime((Date) obj.opt("recordtime"));
                        record.setDataId(obj.optString("dataid"));
                        record.setDataType(obj.optString("datatype"));
                        record.setSyncId(obj.optString("syncid"));
                        record.setSyncTime((Date) obj.opt("synctime"));
                        record.setSyncState(obj.optInt("syncstate"));
                        recordList.add(record);
                    }
                }
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return recordList;
    }

    /**
     * 获得对应的UpdateRecord
     *
     * @param condition 查询条件表达式
     * @return
     */
    public JSONArray getUpdateRecordWithJson(String fields, String condition) {
        JSONArray array = new JSONArray();
        try {
            String db = DataSyncConstants.DB;
            String col = DataSyncConstants.DB_COL_UPDRECORD;

            if (condition != null && condition.length() > 0) {
                condition = " where " + condition;
            } else {
                condition = "";
            }
            // fields goes into the select list as given, e.g. fields id,dataid with condition
            // recordtype=3 gives select id,dataid from dordenia_sys.datasync_updrecord where
            // recordtype=3.
            JSONObject ret = sqlservice.execute("select " + fields + " from " + db + "." + col + condition);
            if (ret.getInt("returncode") == 1) {
                // The raw row array is returned without mapping; a returncode other than 1 or an
                // exception leaves the empty array created above.
                array = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
            }

        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return array;
    }

    public String getSyncId(String userid) {
        // A null or empty userid returns null without querying.
        if (userid == null || userid.isEmpty()) {
            return null;
        }
        String syncId = null;
        try {
            String db = DataSyncConstants.DB;
            String col = DataSyncConstants.DB_COL_SYNCINFO;
            StringBuilder builder = new StringBuilder();
            // 单引号转义，防止userid破坏查询语句
            builder.append("select * from ").append(db).append(".").append(col).append(" where userid='").append(userid.replace("'", "''")).append("'");
            JSONObject ret = sqlservice.execute(builder.toString());
            if (ret.getInt("returncode") == 1) {
                // The response has the same result[0].result layout as the other queries.
                JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
                if (dataArray != null && dataArray.length() > 0) {
                    // Only the first matching row is used; with no matching row, or a returncode
                    // other than 1, the result stays null.
                    JSONObject obj = dataArray.getJSONObject(0);
                    syncId = obj.optString("syncid");
                }
            }
        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return syncId;
    }

    public String addSyncInfo(SyncInfo syncInfo) {
        String rid = null;
        try {
            JSONObject obj = new JSONObject();
            // Only syncid and userid are written and no id is passed; the id read back from the
            // first result entry is returned, or null on failure.
            obj.put("syncid", syncInfo.getSyncid());
            obj.put("userid", syncInfo.getUserid());

            String db = DataSyncConstants.DB;
            String col = DataSyncConstants.DB_COL_SYNCINFO;
            JSONObject ret = sqlservice.save(db + "." + col, obj);
            if (ret.getInt("returncode") == 1) {
                JSONObject ret1 = ret.getJSONArray("result").getJSONObject(0);
                rid = ret1.getString("id");
            }
        } catch (Exception ex) {
            log.error(ex);
        }
        return rid;
    }

    /**
     * 获得对应的SyncRecord
     *
     * @param condition 查询条件表达式
     * @return
     */
    public JSONArray getSyncRecordWithJson(String fields, String condition) {
        JSONArray array = new JSONArray();
        try {
            String db = DataSyncConstants.DB;
            String col = DataSyncConstants.DB_COL_SYNCRECORD;

            if (condition != null && condition.length() > 0) {
                condition = " where " + condition;
            } else {
                condition = "";
            }
            // Same as getUpdateRecordWithJson but over the sync record collection: fields and
            // condition go into the statement as given, and failure yields an empty array.
            JSONObject ret = sqlservice.execute("select " + fields + " from " + db + "." + col + condition);
            if (ret.getInt("returncode") == 1) {
                array = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
            }

        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
        return array;
    }
}
