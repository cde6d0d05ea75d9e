/*
 * Reads and writes the browser's setting, favorites and histories tables through the shared
 * SQLService, mapping between the record classes and JSONObject rows. Writes build a JSONObject
 * keyed by column name, pass it to save under "database.table", and return the id from the reply.
 * Reads run a "select *" with a caller-supplied suffix and turn the nested row array back into
 * record objects. Every method catches its own exceptions and logs them. On a failure a write
 * returns null, a setting read returns a blank object, and a list read returns an empty or partly
 * filled list.
 */
package com.dordenia.app.webbrowser.db;

import com.dordenia.app.webbrowser.data.FavoriteRecord;
import com.dordenia.app.webbrowser.data.HistoryRecord;
import com.dordenia.app.webbrowser.data.WebBrowserSetting;
import com.dordenia.data.service.SQLService;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class DbAccess {
	/**
	 * Static fields, so every DbAccess instance shares one logger and one SQLService obtained when
	 * the class loads.
	 */
	protected static Logger log = OriLog.getLogger(DbAccess.class);
	protected static SQLService sqlservice = SQLService.getDao();
	
	
	/**
	 * Prefix for every table name, for example "dordenia_webbrowser" + "." + "setting" gives
	 * "dordenia_webbrowser.setting".
	 */
	public static final String DB_NAME = "dordenia_webbrowser"; //浏览器应用数据库
	
	
	/**
	 * Returns the id from the save reply, or null when returncode is not 1 or anything throws.
	 */
	public String addOrUpdateWebBrowserSetting(WebBrowserSetting setting)
	{
		String rid = null;
		
		try
		{
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("id", setting.getId());
			jsonobj.put("homepageType", setting.getHomepageType());
			jsonobj.put("homepageUrl", setting.getHomepageUrl());
			
			log.debug("===========>\n" + jsonobj.toString());
			
			String db = DB_NAME;
			String col = "setting";
			
			JSONObject ret = sqlservice.save(db + "." + col, jsonobj);
			if (ret.getInt("returncode") == 1) {
				// The save reply is read as {returncode, result:[{id, ...}]}, and only the first
				// element's id is used.
				JSONObject ret1 =(JSONObject)ret.getJSONArray("result").getJSONObject(0);
				rid = ret1.getString("id");
			}
		}
		catch (Exception ex)
		{
			log.error(ex);
		}
		
		return rid;
	}
	
	public String addOrUpdateFavoriteRecord(FavoriteRecord favorite)
	{
		String rid = null;
		
		try
		{
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("id", favorite.getId());
			jsonobj.put("title", favorite.getTitle());
			jsonobj.put("url", favorite.getUrl());
			// These key names ("createdtime", "desc") must match the ones queryFavoriteRecords
			// reads back, or the field comes back missing.
			jsonobj.put("createdtime", favorite.getCreatedTime());
			jsonobj.put("desc", favorite.getDesc());
			
			log.debug("===========>\n" + jsonobj.toString());
			
			String db = DB_NAME;
			String col = "favorites";
			
			JSONObject ret = sqlservice.save(db + "." + col, jsonobj);
			if (ret.getInt("returncode") == 1) {
				JSONObject ret1 =(JSONObject)ret.getJSONArray("result").getJSONObject(0);
				rid = ret1.getString("id");
			}
		}
		catch (Exception ex)
		{
			log.error(ex);
		}
		
		return rid;
	}
	
	/**
	 * Only the first returned row is mapped; any further rows that match the condition are
	 * ignored.
	 */
	public WebBrowserSetting queryWebBrowserSetting(String condition)
	{
		WebBrowserSetting favorite = new WebBrowserSetting();
		
		try
		{	
			String db = DB_NAME;
			String col = "setting";
			
			// The condition is appended straight after the table name with no separator, so it
			// must begin with a space. For example, " where id='7'" gives "select * from
			// dordenia_webbrowser.setting where id='7'", and an empty condition selects the whole
			// table.
			JSONObject ret = sqlservice.execute("select * from "+ db + "." + col +condition);
			if (ret.getInt("returncode") == 1) {
				// The query reply nests the rows one level deeper than the save reply, at
				// result[0].result.
				JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
				
				JSONObject jsonobj = dataArray.getJSONObject(0);
				favorite.setId(jsonobj.optString("id"));
				favorite.setHomepageType(jsonobj.optString("homepageType"));
				favorite.setHomepageUrl(jsonobj.optString("homepageUrl"));
			}
		}
		catch (Exception ex)
		{
			log.error(ex);
		}
		
		return favorite;
	}
	
	public List<FavoriteRecord> queryFavoriteRecords(String condition)
	{
		List<FavoriteRecord> favorites = new ArrayList<>();
		
		try
		{	
			String db = DB_NAME;
			String col = "favorites";
			
			JSONObject ret = sqlservice.execute("select * from "+ db + "." + col +condition);
			if (ret.getInt("returncode") == 1) {
				JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0)
				{
					for (int i=0; i < dataArray.length(); i++)
					{
						JSONObject jsonobj = dataArray.getJSONObject(i);
						FavoriteRecord favorite = new FavoriteRecord();
						favorite.setId(jsonobj.optString("id"));
						favorite.setTitle(jsonobj.optString("title"));
						favorite.setUrl(jsonobj.optString("url"));
						// The stored value is cast to Date, so any other type throws
						// ClassCastException. The catch below then ends the loop, and the returned
						// list holds only the rows mapped before that row.
						favorite.setCreatedTime((Date)jsonobj.get("createdtime"));
						favorite.setDesc(jsonobj.optString("desc"));
						
						favorites.add(favorite);
					}
				}
			}
		}
		catch (Exception ex)
		{
			log.error(ex);
		}
		
		return favorites;
	}
	
	/**
	 * Same flow as the favorites save, against the histories table, with "accesstime" in place of
	 * "createdtime".
	 */
	public String addOrUpdateHistory(HistoryRecord history)
	{
		String rid = null;
		
		try
		{
			JSONObject jsonobj = new JSONObject();
			jsonobj.put("id", history.getId());
			jsonobj.put("title", history.getTitle());
			jsonobj.put("url", history.getUrl());
			jsonobj.put("accesstime", history.getAccessTime());
			jsonobj.put("desc", history.getDesc());
			
			log.debug("===========>\n" + jsonobj.toString());
			
			String db = DB_NAME;
			String col = "histories";
			
			JSONObject ret = sqlservice.save(db + "." + col, jsonobj);
			if (ret.getInt("returncode") == 1) {
				JSONObject ret1 =(JSONObject)ret.getJSONArray("result").getJSONObject(0);
				rid = ret1.getString("id");
			}
		}
		catch (Exception ex)
		{
			log.error(ex);
		}
		
		return rid;
	}
	
	public List<HistoryRecord> queryHistoryRecords(String condition)
	{
		List<HistoryRecord> histories = new ArrayList<>();
		
		try
		{	
			String db = DB_NAME;
			String col = "histories";
			
			JSONObject ret = sqlservice.execute("select * from "+ db + "." + col +condition);
			if (ret.getInt("returncode") == 1) {
				JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
				if (dataArray != null && dataArray.length() > 0)
				{
					for (int i=0; i < dataArray.length(); i++)
					{
						JSONObject jsonobj = dataArray.getJSONObject(i);
						HistoryRecord favorite = new HistoryRecord();
						favorite.setId(jsonobj.optString("id"));
						favorite.setTitle(jsonobj.optString("title"));
						favorite.setUrl(jsonobj.optString("url"));
						// Same Date cast as for favorites; a row whose accesstime is not a Date
						// stops the mapping at that row.
						favorite.setAccessTime((Date)jsonobj.get("accesstime"));
						favorite.setDesc(jsonobj.optString("desc"));
						
						histories.add(favorite);
					}
				}
			}
		}
		catch (Exception ex)
		{
			log.error(ex);
		}
		
		return histories;
	}
}
