/*
 * Queries and loads templates, and reads or writes structure parameters, through the platform
 * service bus, converting JSON replies to entities with JDataConverter. Each method catches and
 * logs every exception, but they differ in what a failure returns. lookPIPSTemplates gives the
 * entries converted so far, lookPIPSStructureParam gives null, and the boolean methods give false.
 * lookPIPSStructureParam keeps only parameters of type 2, and updatePIPSStructureParam turns a
 * name-to-value map into a JSON array for the service.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.overtp.PercstrucParam;
import com.dordenia.app.explorer.data.overtp.PipsTemplate;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 信息浏览器参数管理
 */
public class ExplorerParamManager
{
    /** data converter */
    private static JDataConverter jConverter = new JDataConverter();

    /** log converter */
    private static LDataConverter lConverter = new LDataConverter();
    
    /** log */
    protected static Logger log = OriLog.getLogger(ExplorerSysManager.class);
    
    /** instance */
    private static ExplorerParamManager inst = null;

    /**
     * 获取单例
     */
    public static synchronized ExplorerParamManager getInstance()
    {
        if (inst == null)
        {
            inst = new ExplorerParamManager();
        }
        return inst;
    }
    
    /**
     * 查询PIPS模板
     * 
     * @param name 名称
     */
    public List<PipsTemplate> lookPIPSTemplates(String name)
    {
        // The list is created before the call, so an error part way through the loop returns the
        // templates already added, and an error before the loop returns an empty list.
        List<PipsTemplate> ret = new ArrayList<PipsTemplate>();
        
        try
        {
	        //请求参数
	        JSONObject requestdata = new JSONObject();
	        requestdata.put("name", name);
	        
	        JSONArray array = (JSONArray) Service.execute("PIPTPService.lookPIPSTemplates", requestdata,
                true);
	        
	        for (int i = 0; i < array.length(); i++)
	        {
	            ret.add((PipsTemplate) jConverter.JsonToEntity(array.getJSONObject(i), PipsTemplate.class));
	        }
        }
        catch (Exception ex)
        {
        	log.error(ex);
        }

        return ret;
    }
    
    /**
     * 加载PIPS模板
     * 
     * @param name 名称
     */
    public boolean loadPIPSTemplate(String name)
    {
    	try
        {
	        //请求参数
	        JSONObject requestdata = new JSONObject();
	        requestdata.put("name", name);
	        
	        String ret = (String) Service.execute("PIPSManagerService.loadPIPSTemplate", requestdata,
                true);
	        
	        // Success means the service returned a non-empty string; its content is not checked
	        // further.
	        if(ret==null||ret.length()<=0)
	        	return false;
	        
	        return true;
        }
        catch (Exception ex)
        {
        	log.error(ex);
            return false;
        }
    }

    /**
     * 查询PIPS参数
     * 
     * @param tpid 时间片id
     */
    public List<PercstrucParam> lookPIPSStructureParam(String tpid)
    {
    	try
    	{
    		List<PercstrucParam> params = new ArrayList<PercstrucParam>();
    		
    		//请求参数
            JSONObject requestdata = new JSONObject();
            requestdata.put("tpid", tpid);

            JSONArray array = (JSONArray) Service.execute("PIPSManagerService.lookPIPSStructureParam", requestdata,
                    true);

            // A null reply fails at array.length(), and the method returns null rather than an
            // empty list.
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject jsonParam = array.getJSONObject(i);

                // json转实体
                PercstrucParam param = (PercstrucParam) jConverter.JsonToEntity(jsonParam,
                		PercstrucParam.class);

                params.add(param);
            }
            
            List<PercstrucParam> needparams = new ArrayList<PercstrucParam>();
            for (PercstrucParam param : params)
            {
                // Example: replies of types 1, 2 and 2 yield a list with the last two, in reply
                // order.
                if (param.getType()==2)
                {
                	needparams.add(param);
                }
            }
            
            return needparams;
    	}
    	catch (Exception ex)
        {
            log.error(ex);
            return null;
        }
    }
    
    /**
     * 修改PIPS参数
     * 
     * @param params 时间片参数
     */
    public boolean updatePIPSStructureParam(Map<String, Object> params)
    {
    	try
        {
	    	// Example: {"a": 1} becomes [{"name": "a", "val": 1}]; entry order follows the map's
	    	// own iteration order.
	    	JSONArray pipsparams = new JSONArray();
	    	
	    	for (Map.Entry<String, Object> param : params.entrySet())
	    	{
	    		JSONObject pipsparam = new JSONObject();
	    		pipsparam.put("name", param.getKey());
	    		pipsparam.put("val", param.getValue());
	    		
	    		pipsparams.put(pipsparam);
	    	}
	    	
	        // The reply is ignored, so true only means no exception was thrown; a null map fails
	        // before this call and returns false.
	        Service.execute("PIPSManagerService.updatePIPSStructureParam", pipsparams, true);
	        
	        return true;
        }
        catch (Exception ex)
        {
        	 log.error(ex);
             return false;
        }
    }
    
}
