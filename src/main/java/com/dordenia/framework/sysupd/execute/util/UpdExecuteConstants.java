/*
 * Names the record types and where update data lives: the updexecute collection in dordenia_sys,
 * and an XML record list at the classpath root.
 */
package com.dordenia.framework.sysupd.execute.util;

public class UpdExecuteConstants {
  public static final String TYPE_VERSION = "version";
  public static final String TYPE_PATCH = "patch";
  public static final String TYPE_START = "start";
  
  public static final String DATABASE = "dordenia_sys";
  public static final String DB_COLLECTION = "updexecute";
  public static final String RECORDFILE = "/DordeniaUpdExecute.xml";
}
