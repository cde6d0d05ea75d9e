/*
 * Starts backup and restore jobs and reads back task details through the platform service bus.
 * pipsBackup and pipsRecover send the same request shape, an empty "tpids" and a "filename", and
 * return the task id the service gives, or an empty string on failure. getSystemTasks looks up a
 * task by id and converts the first entry of the reply into a TaskData. Errors are logged and
 * never thrown, and log output goes under the ExplorerSysManager logger name.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.sys.TaskData;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * 信息浏览器维护层模块服务
 */
public class ExplorerMaintainManager
{
    /** data converter */
    private static JDataConverter jConverter = new JDataConverter();

    /** log converter */
    private static LDataConverter lConverter = new LDataConverter();
    
    /** log */
    protected static Logger log = OriLog.getLogger(ExplorerSysManager.class);
    
    /** instance */
    private static ExplorerMaintainManager inst = null;

    /**
     * 获取单例
     */
    public static synchronized ExplorerMaintainManager getInstance()
    {
        if (inst == null)
        {
            inst = new ExplorerMaintainManager();
        }
        return inst;
    }
    
    /**
     * 备份
     * 
     * @param filename 文件名称
     */
    public String pipsBackup(String filename)
    {
        // The empty default means a failed call returns "" rather than null.
        String taskid = "";
        
        try
        {
	        //请求参数
	        JSONObject obj = new JSONObject();
	        obj.put("tpids", "");
	        obj.put("filename", filename);
	        
	        // A non-String reply fails the cast and is handled like any other error, giving the
	        // empty default.
	        taskid = (String) Service.execute("PIPTPService.pipsBackup", obj);
        }
        catch (Exception ex)
        {
        	log.error(ex);
        }

        return taskid;
    }
    
    /**
     * 还原
     * 
     * @param path 文件路径
     */
    public String pipsRecover(String path)
    {
    	 String taskid = "";
         
         try
         {
 	        //请求参数
 	        JSONObject obj = new JSONObject();
 	        obj.put("tpids", "");
 	        // The restore path travels under the "filename" key, matching the backup request.
 	        obj.put("filename", path);
 	        
 	        taskid = (String) Service.execute("PIPTPService.pipsRecover", obj);
         }
         catch (Exception ex)
         {
         	log.error(ex);
         }

         return taskid;
    }
    
    /**
     * 根据任务标识，获取任务详细信息
     * @param taskid 任务标识
     */
    public TaskData getSystemTasks(String taskid)
    {
        try
        {
            JSONObject cond = new JSONObject();
            cond.put("id", taskid);
            
            //获取后台任务状态
            JSONArray taskdata = (JSONArray) Service.execute("PIPSSysService.lookSystemTasks", cond);
            
            // A missing or empty reply gives null, the same result as an error, so callers cannot
            // tell the two apart.
            if(taskdata==null||taskdata.length()<=0)
            return null;

            // Only the first task in the reply is used; any others are ignored.
            JSONObject task = taskdata.optJSONObject(0);
            return (TaskData) jConverter.JsonToEntity(task, TaskData.class);
        }
        catch (Exception ex)
        {
            log.error(ex);
            return null;
        }
    }

}
