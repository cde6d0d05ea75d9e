/*
 * Holds shared constants: a database name and collection names, priority and status codes,
 * data-sync type codes, command identifiers and integer type codes.
 */
package com.dordenia.app.timeflow.common.constants;

/**
 * 该类中定义TimeFlow中使用的常量
 * 
 */
public class TimeFlowConstants {
	
	/**
	 * Database name; the four constants after it are collection names.
	 */
	public static final String DBNAME="TFDB";
	public static final String DB_COLLECTIONS_TIEMFLOWIS="TIMEFLOWIS";
	public static final String DB_COLLECTIONS_PIPSOBJ="PIPSOBJ";
	public static final String DB_COLLECTIONS_NOTIFYRECORD="NOTIFYRECORD";
	public static final String DB_COLLECTIONS_RELATION="TIMECARDRELATION";
	/**
	 * Priorities are string codes where a smaller digit means a higher priority, from "0" for high
	 * to "2" for low.
	 */
	public static final String PRIORITY_HIGH="0";
	public static final String PRIORITY_MIDDLE="1";
	public static final String PRIORITY_LOW="2";
	/**
	 * Status codes are strings, so they must be compared with equals rather than numerically.
	 */
	public static final String STATUS_FINISHED="1";
	public static final String STATUS_UNFINISHED="0";
	//timecard自身同步数据类型
	public static final String DATASYNC_TIMECARD="1";
	//timecard对应的struser同步数据类型
	public static final String DATASYNC_USERECORD="6";
	//timecard信息分享给他人
	public static final String DATASYNC_SHARERECORD="7";
	/**
	 * Command values are all distinct but do not always match the constant name, e.g.
	 * TF_CMD_FESTIVALS holds SHOW_FESTIVALS.
	 */
	public final static String TF_CMD_CHANGE_CALENDAR_VIEW = "CHANGE_CALENDAR_VIEW";
	public final static String TF_CMD_CHANGE_PERCEPT_VIEW = "CHANGE_PERCEPT_VIEW";
	public final static String TF_CMD_NEW_TODO = "NEW_TODO";
	public final static String TF_CMD_NEW_NOTICE = "NEW_NOTICE";
	public final static String TF_CMD_NEW_MEMORIAL = "NEW_MEMORIAL";
	public final static String TF_CMD_FESTIVALS = "SHOW_FESTIVALS";
	public final static String TF_CMD_DATASYNC = "SHOW_DATASYNC";
	public final static String TF_CMD_REPORT = "NEW_REPORT";
	public final static String TF_CMD_DELETE_CALENDAR_CONFIRM="DELETE_CONFIRM";
	public final static String TF_CMD_DELETE_CALENDAR="DELETE";
	public final static String TF_CMD_CHANGE_STATE ="CHANGE_STATE";
	public final static String TF_CMD_EDIT_CALENDAR = "EDIT_CALENDAR";
	public final static String TF_CMD_SEARCH = "SEARCH";
	public final static String TF_CMD_SAVE_QUICK_CALENDAR = "SAVE_QUICK_CALENDAR";
	/**
	 * Type codes are ints from 0 to 3, with 0 for other.
	 */
	public final static int TFIS_TYPE_OTHER = 0;
	public final static int TFIS_TYPE_COMMEMORATE = 1;
	public final static int TFIS_TYPE_VALID = 2;
	public final static int TFIS_TYPE_PROCESSES =3;
}
