/*
 * Records per-module data changes for synchronization and hands out synchronizers by device type.
 * The constructor registers one MobileDataSynchronizer under the key "mobile" and creates the
 * DataSyncDb that the other methods use. recordUpdate keeps a running counter per module in the
 * update-count table and stamps each change record with that counter's next value. getSyncId
 * resolves one sync id for the current user, caches it, and creates and stores a new id when the
 * database has none.
 */
package com.dordenia.framework.datasync.service;

import com.dordenia.framework.datasync.data.SyncInfo;
import com.dordenia.framework.datasync.data.UpdateCounter;
import com.dordenia.framework.datasync.data.UpdateRecord;
import com.dordenia.framework.datasync.db.DataSyncDb;
import com.dordenia.framework.datasync.synchronizer.DataSynchronizer;
import com.dordenia.framework.datasync.synchronizer.MobileDataSynchronizer;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class DataSyncService {

    private static Logger logger = OriLog.getLogger(DataSyncService.class);

    /**
     * Keyed by synchronizer type; getDataSynchronizer returns null for any key the constructor did
     * not put in.
     */
    private HashMap<String, DataSynchronizer> syncMap;
    private static DataSyncService inst = null;
    private DataSyncDb syncDb;
    private String syncid;

    public static synchronized DataSyncService getInstance() {
        if (inst == null) {
            inst = new DataSyncService();
        }
        return inst;
    }

    /**
     * Creating the MobileDataSynchronizer here also starts its MobileServer, so each construction
     * of this service starts a server.
     */
    public DataSyncService() {
        syncMap = new HashMap<String, DataSynchronizer>();
        MobileDataSynchronizer mobileDataSync = new MobileDataSynchronizer();
        syncMap.put("mobile", mobileDataSync);

        syncDb = new DataSyncDb();
    }

    public DataSynchronizer getDataSynchronizer(String synchronizerType) {
        return syncMap.get(synchronizerType);
    }

    /**
     * Record types outside 1..3 and a null dataId are dropped without effect. Types 1 and 3 always
     * write the new record, while type 2 reuses an existing type-2 record for the same dataId.
     * Example: if the module's counter is 4, the record gets 5 and the counter row is saved as 5.
     */
    public synchronized void recordUpdate(String moduleId, int recordType, String dataId, String dataType) {

        if (recordType < 1 || recordType > 3
                || dataId == null) {
            return;
        }

        UpdateRecord record = new UpdateRecord();
        record.setModuleId(moduleId);
        record.setRecordType(recordType);
        record.setDataId(dataId);
        record.setDataType(dataType);
        record.setRecordTime(new Date());

        // Only the first matching counter row is used; with none, counting starts from 0, so the
        // module's first update gets 1.
        List<UpdateCounter> list = syncDb.getUpdateCount("moduleid='" + quoteSql(moduleId) + "'");
        int updCount = 0;
        UpdateCounter countObj = null;
        if (!list.isEmpty()) {
            countObj = list.get(0);
            updCount = countObj.getUpdateCount();
        }
        updCount++;
        record.setUpdateCount(updCount);

        if (recordType == 1
                || recordType == 3) {
            syncDb.addOrModifyUpdateRecord(record);
        } else if (recordType == 2) {
            // repeated modifications of the same data share a single record
            List<UpdateRecord> recordList = syncDb.getUpdateRecord("dataid='" + quoteSql(dataId) + "' and recordtype=" + 2);
            if (!recordList.isEmpty()) {
                UpdateRecord existed = recordList.get(0);
                existed.setRecordTime(record.getRecordTime());
                existed.setUpdateCount(updCount);
                syncDb.addOrModifyUpdateRecord(existed);
            } else {
                syncDb.addOrModifyUpdateRecord(record);
            }
        }

        // This is the module's first update, so a new counter row is built for it before being
        // saved.
        if (countObj == null) {
            countObj = new UpdateCounter();
            countObj.setModuleId(moduleId);
        }
        countObj.setUpdateTime(record.getRecordTime());
        countObj.setUpdateCount(updCount);
        syncDb.addOrModifyUpdateCount(countObj);
    }

    // escapes single quotes for use inside a quoted SQL literal
    private static String quoteSql(String value) {
        // For example, ab'c becomes ab''c; a null value is returned unchanged.
        if (value == null) {
            return null;
        }
        return value.replace("'", "''");
    }

    /**
     * The user id from DordeniaSystem and the database lookup are consulted only while no id is
     * cached; later calls return the cached value directly.
     */
    public synchronized String getSyncId() {
        if (syncid == null) {
            String userid = DordeniaSystem.getInstance().getUser().getId();
            syncid = syncDb.getSyncId(userid);
            // No stored id exists for this user, so a UUID is generated and saved together with
            // the user id, letting later lookups find it.
            if (syncid == null) {
                SyncInfo info = new SyncInfo();
                syncid = DordeniaUtil.getUUID();
                info.setSyncid(syncid);
                info.setUserid(userid);
                syncDb.addSyncInfo(info);
            }
        }
        return syncid;
    }
}
