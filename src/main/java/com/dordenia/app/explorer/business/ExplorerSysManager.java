/*
 * Wraps user account calls and data dictionary lookups on the platform service bus. Login,
 * registration and user update send their fields as JSON and return the string the service replies
 * with, or null when the call fails; logout always returns 0. The lookup methods read the first
 * entry of a JSON array reply and convert it with JDataConverter, while updateUserInfo builds its
 * request from a PipsUser through LDataConverter. Every method logs and swallows exceptions, so
 * failures surface only as null or, for logout, not at all.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.PipsUser;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * 信息浏览器系统管理
 */
public class ExplorerSysManager
{
    /** data converter */
    private static JDataConverter jConverter = new JDataConverter();

    /** log converter */
    private static LDataConverter lConverter = new LDataConverter();
    
    /** log */
    protected static Logger log = OriLog.getLogger(ExplorerSysManager.class);
    
    /** instance */
    private static ExplorerSysManager inst = null;

    /**
     * 获取单例
     */
    public static synchronized ExplorerSysManager getInstance()
    {
        if (inst == null)
        {
            inst = new ExplorerSysManager();
        }
        return inst;
    }
    
    /**
     * 用户登录
     * 
     * @param lname 用户名
     * @param pwd   密码
     */
    public String userLogin(String lname, String pwd)
    {
        // Stays null if the call throws or the reply is not a String.
        String uid = null;
        
        try
        {
	        //请求参数
	        JSONObject requestdata = new JSONObject();
	        requestdata.put("lname", lname);
	        // The password is sent as given, inside the same request object as the login name.
	        requestdata.put("pwd", pwd);
	        
	        uid = (String) Service.execute("PIPSSysService.userLogin", requestdata,
                                                                         true);
        }
        catch (Exception ex)
        {
        	log.error(ex);
        }

        return uid;
    }

    /**
     * 用户退出
     * 
     * @param lname 用户名
     */
    public int userLogout(String lname)
    {
        try
        {
	        //请求参数
	        JSONObject requestdata = new JSONObject();
	        requestdata.put("lname", lname);

	        // The reply is cast to String, so a non-String reply throws and is logged, yet the
	        // method still returns 0.
	        String ret = (String) Service.execute("PIPSSysService.userLogout",
                    requestdata,
                    true);
        }
        catch (Exception ex)
        {
        	log.error(ex);
        }

        // Returned on every path, so the result cannot signal success or failure.
        return 0;
    }

    /**
     * 用户注册
     * 
     * @param lname  用户名
     * @param uname  显示名
     * @param pwd    密码
     * @param roleid 角色id
     * @param istpl  模板标识
     */
    public String userRegister(String lname,String uname, String pwd, String roleid, String istpl)
    {
        String uid = null;
        
        try
        {
	        //请求参数
	        JSONObject requestdata = new JSONObject();
	        requestdata.put("lname", lname);
	        requestdata.put("uname", uname);
	        requestdata.put("pwd", pwd);
	        requestdata.put("roleid", roleid);
	        requestdata.put("istpl", istpl);
	        
	        // The new user's id is whatever string the service returns, or null when the call
	        // throws.
	        uid = (String) Service.execute("PIPSSysService.userRegister", requestdata,
                    true);
        }
        catch (Exception ex)
        {
        	log.error(ex);
        }

        return uid;
    }
    
    /**
     * 修改用户信息
     * 
     * @param user 用户信息
     */
    public String updateUserInfo(PipsUser user)
    {
        String uid = null;
        
        try
        {
	        //请求参数
	        JSONObject requestdata = lConverter.EntityToJson(user);
	        
	        // The request is the whole PipsUser as converted by LDataConverter, not a hand-built
	        // list of fields.
	        uid = (String) Service.execute("PIPSSysService.updateUserInfo", requestdata,
                    true);
        }
        catch (Exception ex)
        {
        	log.error(ex);
        }

        return uid;
    }
    
    /**
     * 查询用户信息
     * 
     * @param lname  用户名
     * @param status 状态
     */
    public PipsUser lookUserInfos(String lname, int status)
    {
    	 try
    	 {
    		//请求参数
	        JSONObject requestdata = new JSONObject();
	        requestdata.put("lname", lname);
	        requestdata.put("status", status);
	        
	        JSONArray result = (JSONArray) Service.execute("PIPSSysService.lookUserInfos",
                    requestdata,
                    true);

	        // Only the first user in the reply is converted; a null reply fails here, and the
	        // method returns null.
	        JSONObject response = result.optJSONObject(0);
	        PipsUser user = (PipsUser) jConverter.JsonToEntity(response, PipsUser.class);
	
	        return user;
    	 }
    	 catch (Exception ex)
         {
    		 log.error(ex);
             return null;
         }

    }
    
    /**
     * 查询数据字典
     * 
     * @param name  名称
     */
    public Datadict lookDatadicts(String name)
    {
    	 try
    	 {
    		//请求参数
	        JSONObject requestdata = new JSONObject();
	        requestdata.put("name", name);
	        
	        JSONArray result = (JSONArray) Service.execute("PIPSSysService.lookDatadicts",
                    requestdata,
                    true);

	        // Same pattern as lookUserInfos: only the first entry is used, and a null reply or any
	        // error gives null.
	        JSONObject response = result.optJSONObject(0);
	        Datadict dict = (Datadict) jConverter.JsonToEntity(response, Datadict.class);
	
	        return dict;
    	 }
    	 catch (Exception ex)
         {
    		 log.error(ex);
             return null;
         }

    }
}
