/*
 * Shared constants for the Dordenia framework: user status labels, resource size levels, button
 * kinds, local and server locations for version files, resource path patterns with %s slots, and
 * paired exit status codes and exit lock file names. The local file locations are built from the
 * user.dir system property once, when the class is first loaded, so they follow the working
 * directory at that moment.
 */
package com.dordenia.framework.utils.constants;

public class DordeniaConstants {
	public static final String USER_NORMAL="正常";
	public static final String USER_INVALID="无效";
	public static final String USER_LOCK="锁定";
	
	//Resource sizes
	public static final String LEVEL_LARGE="large";
	/**
	 * The size levels are the same words used as folder names in the RES_IMAGEPATH patterns below.
	 */
	public static final String LEVEL_NORMAL="normal";
	public static final String LEVEL_SMALL="small";
	
	public static final String SYS_PROXY="SYS_PROXY";
	public static final  String TASKBAR_HEIGHT_ID="TASKBAR_HEIGHT";
	
    public static final String LOCAL_LIB_FILE_URL = "file:"
            + System.getProperty("user.dir") + "\\lib\\";
    
    public static final String LOCAL_VER_FILE_URL = "file:///"
            + System.getProperty("user.dir") + "/config/version.xml";
    
    public static final String LOCAL_VER_FILE_PATH = System
    		.getProperty("user.dir") + "/config/version.xml";
	
    public static final String SERVER_VER_FILE_NAME = "/AutoUpdate/ver/version.xml";
    public static final String SERVER_URL = "http://localhost";
    
	/**
	 * Each pattern has one %s slot to fill before use, then names a folder for one size level.
	 */
	public static final String RES_IMAGEPATH_BIG="res/%s/image/large/";
	public static final String RES_IMAGEPATH_NORMAL="res/%s/image/normal/";
	public static final String RES_IMAGEPATH_SMALL="res/%s/image/small/";
	
	public static final String RES_SETTINGPATH = "/res/%s/layout/%s/layout.xml";
	/**
	 * This pattern has three %s slots, so it needs three values in order.
	 */
	public static final String RES_FONTPATH = "/res/%s/font/%s/font%s.xml";
	public static final String RES_COLORPATH = "/res/%s/color/color.xml";	
	public static final String RES_PLAFPATH="/res/%s/plaf/DordeniaLookAndFeel.xml";
	
	/**
	 * Not final, unlike most constants here, so code can reassign it at run time and every later
	 * reader sees the new path.
	 */
	public static String RES_PROPERTIESPATH="/res/%s/language/string_zh-cn.properties";
	
	public static String RES_APPPATH ="/Registry.xml";

	public static final String BUTTON_FUNCTION = "FUNCTION";
	public static final String BUTTON_PAGE = "PAGE";
	public static final String BUTTON_OTHER = "OTHER";
	
	public static final String GLOBAL_TOPIC_PIPS="Global_Topic_Pips";
	
	//退出状态返回
	/**
	 * 正常退出
	 */
	public static final int EXIT_STATUS_NORMAL=0;
	/**
	 * 安装更新程序
	 */
	public static final int EXIT_STATUS_INSTALLUPDATE=2206;
	/**
	 * 备份程程序
	 */
	public static final int EXIT_STATUS_BACKUP=2207;
	/**
	 * 恢复程程序
	 */
	public static final int EXIT_STATUS_RESTORE=2208;
	
	//退出状态锁文件
	/**
	 * 正常退出
	 */
	public static final String EXIT_LOCK_NORMAL="exit_normal.lock";
	/**
	 * 安装更新程序
	 */
	public static final String EXIT_LOCK_INSTALLUPDATE="exit_installupdate.lock";
	/**
	 * 备份程程序
	 */
	public static final String EXIT_LOCK_BACKUP="exit_backup.lock";
	/**
	 * 恢复程程序
	 */
	public static final String EXIT_LOCK_RESTORE="exit_restore.lock";
}
