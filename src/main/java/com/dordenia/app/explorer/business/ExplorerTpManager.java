/*
 * Reads, edits, archives and switches time periods through the platform service bus.
 * lookTimeperiods turns the JSON array reply into TimePeriod entities. The lookup helpers build on
 * getAllTimeperiods, which refetches the full list on every call and scans it. Update and archive
 * send the whole entity as converted by LDataConverter and return true unless an exception occurs.
 * A successful switch also broadcasts an event through ExplorerListenerManager, and log output
 * goes under the ExplorerPipsManager logger name.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 信息浏览器时间片管理
 *
 */
public class ExplorerTpManager
{
    /** data converter */
    private static JDataConverter jConverter = new JDataConverter();

    /** log converter */
    private static LDataConverter lConverter = new LDataConverter();
    
    /** log */
    protected static Logger log = OriLog.getLogger(ExplorerPipsManager.class);
    
    /** instance */
    private static ExplorerTpManager inst = null;

    /**
     * 获取单例
     */
    public static synchronized ExplorerTpManager getInstance()
    {
        if (inst == null)
        {
            inst = new ExplorerTpManager();
        }
        return inst;
    }
    
    /**
     * 查询时间片
     * 
     * @param name 名称
     */
    public List<TimePeriod> lookTimeperiods(String name)
    {
        // An error part way through conversion returns the periods already added, and a null reply
        // gives an empty list.
        List<TimePeriod> ret = new ArrayList<TimePeriod>();
        
        try
        {
	        //请求参数
	        JSONObject requestdata = new JSONObject();
	        requestdata.put("name", name);
	        
	        JSONArray array = (JSONArray) Service.execute("PIPTPService.lookTimeperiods", requestdata,
                true);
	        
	        for (int i = 0; i < array.length(); i++)
	        {
	            ret.add((TimePeriod) jConverter.JsonToEntity(array.getJSONObject(i), TimePeriod.class));
	        }
        }
        catch (Exception ex)
        {
        	log.error(ex);
        }

        return ret;
    }
    
    /**
     * 获取所有时间片列表
     * */
    public List<TimePeriod> getAllTimeperiods(){
    	// Passes an empty name to lookTimeperiods, so each call to the helpers below is a fresh
    	// service request.
    	return lookTimeperiods("");
    }
    
    /**
     * 根据时间片id获取时间片
     * */
    public TimePeriod getTimeperiodById(String tpid){
    	List<TimePeriod> list = this.getAllTimeperiods();
    	// A null tpid returns null; otherwise the first period whose tpid equals it is returned.
    	if(list==null||list.isEmpty()||tpid==null) return null;
    	for (int i = 0; i < list.size(); i++) {
			if(tpid.equals(list.get(i).getTpid())){
				return list.get(i);
			}
		}
        return null;
    }
    
    
    /**
     * 获取激活的时间片
     * */
    public TimePeriod getActiveTimeperiod(){
    	List<TimePeriod> lookTimeperiods = this.getAllTimeperiods();
    	if(lookTimeperiods==null) return null;
    	for (TimePeriod timeperiod :lookTimeperiods){
    		// The first active period in reply order wins; the method returns null if none is
    		// active.
    		if(timeperiod.isActive()) return timeperiod;
    	}
        return null;
    }
    
    /**
     * 修改时间片
     * 
     * @param timeperiod 时间片信息
     */
    public boolean updateTimeperiod(TimePeriod timeperiod)
    {
    	try
        {
	        //请求参数
	        JSONObject requestdata = lConverter.EntityToJson(timeperiod);
	        // The service reply is ignored; only an exception makes this return false.
	        Service.execute("PIPTPService.updateTimeperiod", requestdata, true);
	        
	        return true;
        }
        catch (Exception ex)
        {
        	 log.error(ex);
             return false;
        }
    }
    
    /**
     * 归档时间片
     * 
     * @param timeperiod 时间片信息
     */
    public boolean closeTimeperiod(TimePeriod timeperiod)
    {
    	try
        {
	        //请求参数
	        JSONObject requestdata = lConverter.EntityToJson(timeperiod);
	        Service.execute("PIPTPService.closeTimeperiod", requestdata, true);
	        
	        return true;
        }
        catch (Exception ex)
        {
        	 log.error(ex);
             return false;
        }
    }
    
    /**
     * 切换时间片
     * 
     * @param name 新时间片名称
     */
    public boolean timeperiodSwitch(String name)
    {
    	 try
         {
    		 //请求参数
             JSONObject requestdata = new JSONObject();
             requestdata.put("name", name);
         
	         Service.execute("PIPTPService.timeperiodSwitch", requestdata, true);
	         
	         // Reached only after the service call returns normally, so a failed switch fires no
	         // event.
	         HashMap<String, Object> params = new HashMap<String, Object>();
	         params.put("name", name);
	         
	         // 激励时间片切换成功事件
	         ExplorerListenerManager.getInstance().execute(
	             new ExplorerEvent(10, params));
	         
	         // Listener errors are caught inside execute, so they do not change this result.
	         return true;
         }
         catch (Exception ex)
         {
        	 log.error(ex);
             return false;
         }
    }
}
