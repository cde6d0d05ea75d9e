/*
 * Shared names and codes for data synchronization: device kinds, event, record, sync-state, role
 * and period codes, save-result keys, and the database and collection names that DataSyncDb joins
 * into its queries and saves.
 */
package com.dordenia.framework.datasync.constants;

public class DataSyncConstants {

    public static final String DEVICE_MOBILE = "mobile";

    public static final String DEVICE_CLOUD = "cloud";

    public static final int PORT = 2206;

    /**
     * Event codes run 0 to 3 and overlap with the values of the other code groups below, so a code
     * only has meaning together with its group.
     */
    public static final int EVENT_START = 0;

    public static final int EVENT_PROCESSING = 1;

    public static final int EVENT_COMPLETE = 2;

    public static final int EVENT_ABORT = 3;

    public static final int RECORD_TYPE_ADD = 1;

    public static final int RECORD_TYPE_UPD = 2;

    public static final int RECORD_TYPE_DEL = 3;

    public static final String SERVER_NAME = "DataSyncServer";

    /**
     * 同步用数据库
     */
    public static final String DB = "dordenia_sys";

    /**
     * UpdateCounter数据集
     */
    public static final String DB_COL_UPDCOUNT = "datasync_updcount";

    /**
     * SyncCounter数据集
     */
    public static final String DB_COL_SYNCCOUNT = "datasync_synccount";

    /**
     * UpdateRecord数据集
     */
    public static final String DB_COL_UPDRECORD = "datasync_updrecord";

    /**
     * SyncRecord数据集
     */
    public static final String DB_COL_SYNCRECORD = "datasync_syncrecord";

    /**
     * Collection of userid and syncid pairs, read by DataSyncDb.getSyncId and written by
     * DataSyncDb.addSyncInfo.
     */
    public static final String DB_COL_SYNCINFO = "datasync_syncinfo";

    public static final int SYNC_STATE_SUCCUSS = 1;

    public static final int SYNC_STATE_FAIL = 2;

    /**
     * Role codes start at 0, which is the no-role value.
     */
    public static final int AGENT_ROLE_NONE = 0;

    public static final int AGENT_ROLE_CLIENT = 1;

    public static final int AGENT_ROLE_SERVER = 2;

    public static final int PERIOD_CONNECT = 1;

    public static final int PERIOD_CHECK = 2;

    public static final int PERIOD_TRANSFER = 3;

    public static final int PERIOD_SAVE = 4;

    public static final int PERIOD_COMPLETE = 5;

    public static final String SAVE_SUCCESS_OUT = "success_out";

    public static final String SAVE_FAIL_OUT = "fail_out";

    public static final String SAVE_SUCCESS_IN = "success_in";

    public static final String SAVE_FAIL_IN = "fail_in";

    public static final String BUSINESSDATA_SAVE_RESULTS = "save_results";

    public static final String BUSINESSDATA_SAVE_IGNORE = "save_ignore";
}
