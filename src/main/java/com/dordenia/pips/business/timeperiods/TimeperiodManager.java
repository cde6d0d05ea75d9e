/*
 * Manages the time periods stored in the pipsdb_overtp.timeperiod table and the user work area:
 * lookup, update, and closing the current period so that a new one replaces it. Every public
 * method reports its outcome in a JSONObject carrying returncode, which is 1 on success and -3 for
 * validation errors or caught exceptions. Cached periods are read through UserWorkArea, and rows
 * are persisted through the SQLService DAO it returns. closeTimeperiod drives the main sequence:
 * it validates the request, saves the closed period, updates the user, then calls
 * createCurrentTimeperiod. That method in turn saves the new period, refreshes the cache through
 * lookTimeperiodsByUserId, and builds the per-period indexes.
 */
package com.dordenia.pips.business.timeperiods;

import com.dordenia.data.service.SQLService;
import com.dordenia.pips.business.access.PIPSStrucAccessor;
import com.dordenia.pips.business.manager.PIPSTemplateConfig;
import com.dordenia.pips.business.system.UserManager;
import com.dordenia.pips.business.system.UserWorkArea;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.json.ObjectId;
import com.dordenia.platform.util.DateUtils;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;

public class TimeperiodManager
{

	/**
	 * Shared instance, created lazily by getInstance and kept for the life of the class.
	 */
	private static TimeperiodManager inst = null;

	/**
	 * 获取实例
	 */
	public static synchronized TimeperiodManager getInstance()
	{
		// The method is synchronized, so concurrent first calls still create only one instance.
		if (inst == null)
		{
			inst = new TimeperiodManager();
		}
		return inst;
	}

	/**
	 * 查询时间阶段信息
	 * 
	 * @param timeperiod
	 * @return
	 * @throws Exception
	 */
	public JSONObject lookTimeperiods(JSONObject timeperiod) throws Exception
	{
		OriLog.getLogger(getClass()).debug("lookTimeperiods==========>");
		String name = timeperiod.optString("name");

		JSONObject result = new JSONObject();
		result.put("returncode", 1);
		// A non-empty name returns a one-element result array and omits total and size. An empty
		// name lists every cached period instead.
		if (name.length() > 0)
		{
			JSONObject tp = UserWorkArea.getUserWorkArea().getTimeperiod(name, null);
			if (tp == null)
			{
				result.put("returncode", -3);
				result.put("returnmsg",  name + " 时间阶段不存在！");
				return result;
			}

			JSONArray tps = new JSONArray();
			tps.put(tp);
			result.put("result", tps);
		}
		else
		{
			JSONArray tps = UserWorkArea.getUserWorkArea().getAllTimeperiod();
			// When there are no periods, total and size are 0 and the result key is left out
			// entirely.
			if (tps == null)
			{
				result.put("total", 0);
				result.put("size", 0);
			}
			else
			{
				result.put("total", tps.length());
				result.put("size", tps.length());
				result.put("result", tps);
			}
		}

		return result;
	}

	/**
	 * 根据用户ID查询时间阶段信息
	 * 
	 * @param uid
	 * @return
	 * @throws Exception
	 */
	public JSONArray lookTimeperiodsByUserId(String uid) throws Exception
	{
		OriLog.getLogger(getClass()).debug("lookTimeperiodsByUserId==========>");
		JSONObject result = new JSONObject();
		result.put("returncode", 1);

		//SQL语句
		String sql = SQLService.bind("select * from pipsdb_overtp.timeperiod where uid=?", uid);

		//查询用户ID对应的所有数据
		SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
		JSONObject ret = sqlservice.execute(sql);
		// The execute response nests its rows: take the first entry of the outer result array,
		// then read that entry's own result array.
		ret = ret.getJSONArray("result").getJSONObject(0);
		JSONArray results = ret.optJSONArray("result");

		//为没有tpid属性的数据补充tpid，并将id改为pipsdb_tp_前缀形式
		JSONArray upddatas = new JSONArray();
		for (int i = 0; (results != null) && (i < results.length()); i++)
		{
			JSONObject obj = results.optJSONObject(i);
			// Example: a row with id "42" and no tpid becomes id "pipsdb_tp_42" with tpid "42". A
			// second object {id:"42"} is queued next to it, so both go to save together. The
			// changes are made to the objects inside results, so the caller receives the rewritten
			// rows.
			if (!obj.has("tpid"))
			{
				String tpid = obj.optString("id");
				String id = String.format("pipsdb_tp_%s", tpid);
				obj.put("id", id);
				obj.put("tpid", tpid);
				upddatas.put(obj);

				JSONObject obj1 = new JSONObject();
				obj1.put("id", tpid);
				upddatas.put(obj1);
			}
		}
		if (upddatas.length() > 0)
		{
			sqlservice.save("pipsdb_overtp.timeperiod", upddatas);
		}

		return results;
	}

	/**
	 * 更新时间阶段信息
	 * 
	 * @param timeperiod
	 * @return
	 * @throws Exception
	 */
	public JSONObject updateTimeperiod(JSONObject timeperiod) throws Exception
	{
		OriLog.getLogger(getClass()).debug("updateTimeperiod==========>");
		JSONObject result = new JSONObject();
		result.put("returncode", 1);

		try
		{
			String name = timeperiod.optString("name");
			String tpid = timeperiod.optString("tpid");
			// At least one of tpid or name must be given. getTimeperiod receives both as they are,
			// so a blank one is passed through.
			if ((tpid.length() == 0) && (name.length() == 0))
			{
				result.put("returncode", -3);
				result.put("returnmsg",  " 时间阶段标识和名称不能同时为空！");
				return result;
			}

			JSONObject tp = UserWorkArea.getUserWorkArea().getTimeperiod(name, tpid);
			if (tp == null)
			{
				result.put("returncode", -3);
				result.put("returnmsg",  name + " 时间阶段不存在！");
				return result;
			}

			tp.append(timeperiod);

			SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
			// On success the caller gets the save response itself, not the local result object.
			JSONObject ret = sqlservice.save("pipsdb_overtp.timeperiod", tp);
			return ret;
		}
		catch (Exception ex)
		{
			result.put("returncode", -3);
			result.put("returnmsg", ex.getMessage());
			return result;
		}
	}

	/**
	 * 关闭PIPS时间阶段，包括动作：1、保存输入的时间阶段信息 2、创建新PIPS时间阶段
	 * 
	 * @param timeperiod
	 * @return
	 * @throws Exception
	 */
	public JSONObject closeTimeperiod(JSONObject timeperiod) throws Exception
	{
		// Status 3 is set before waiting on running work. Every failure path below sets 4, and the
		// path after the save sets 2, so the status never stays at 3.
		UserWorkArea.getUserWorkArea().setPIPSStatus(3);
		UserWorkArea.getUserWorkArea().waitThreadFinish("closeTimeperiod==========>" +timeperiod.toString());
		OriLog.getLogger(getClass()).debug("closeTimeperiod==========>");
		JSONObject result = new JSONObject();
		result.put("returncode", 1);

		String name = timeperiod.optString("name");
		String tpid = timeperiod.optString("tpid");
		if (tpid.length() == 0)
		{
			result.put("returncode", -3);
			result.put("returnmsg", " 时间阶段标识不能为空！");
			UserWorkArea.getUserWorkArea().setPIPSStatus(4);
			OriLog.getLogger(getClass()).error(result.toString(4));
			return result;
		}
		if (name.length() == 0)
		{
			result.put("returncode", -3);
			result.put("returnmsg", " 时间阶段名称不能为空！");
			UserWorkArea.getUserWorkArea().setPIPSStatus(4);
			OriLog.getLogger(getClass()).error(result.toString(4));
			return result;
		}

		try
		{
			//获取时间阶段信息
			JSONObject tp = UserWorkArea.getUserWorkArea().getTimeperiod("", tpid);

			if (tp == null)
			{
				result.put("returncode", -3);
				result.put("returnmsg", tpid + " 时间阶段不存在！");
				UserWorkArea.getUserWorkArea().setPIPSStatus(4);
				OriLog.getLogger(getClass()).error(result.toString(4));
				return result;
			}

			// Only the period flagged current may be closed.
			if (!tp.optBoolean("current"))
			{
				result.put("returncode", -3);
				result.put("returnmsg", tpid + " 时间阶段不是" + "当前阶段" + "！");
				UserWorkArea.getUserWorkArea().setPIPSStatus(4);
				OriLog.getLogger(getClass()).error(result.toString(4));
				return result;
			}

			//保存原PIPS模板
			JSONArray pipstpls = tp.optJSONArray("pipstpls");

			//附加输入的时间阶段信息
			tp.append(timeperiod);
			
            //恢复原PIPS模板
            tp.put("pipstpls", pipstpls);

			//获取用户ID
			String uid = tp.getString("uid");
			
			//获取人物信息
            JSONArray percs = getPercNodeNames(tpid);
            
			//更新用户信息
			JSONObject userinfo1 = new JSONObject();
			userinfo1.put("id", uid);
            // getPercNodeNames returns an array of id/name pairs for nodes with a non-empty access
            // value.
            if (percs != null)
            {
                userinfo1.put("percs", percs);
            }
			userinfo1.put("tpid", tpid);
			userinfo1.put("pipstpls", pipstpls);
			UserManager.getInstance().updateUserInfo(userinfo1);

			//设置时间阶段为非当前阶段，非可用状态
			tp.put("etime", DateUtils.getShiftDate(new Date(), 5, -1));
			tp.put("current", false);
			tp.put("active", false);

			SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
			JSONObject ret = sqlservice.save("pipsdb_overtp.timeperiod", tp);

			//创建当前时间阶段
			if (ret.optInt("returncode") == 1)
			{
				//创建时间阶段
				JSONObject ret2 = createCurrentTimeperiod(tpid, uid,  "",pipstpls,percs);
				if (ret2.optInt("returncode") != 1)
				{
					UserWorkArea.getUserWorkArea().setPIPSStatus(4);
					return ret2;
				}
			}

			UserWorkArea.getUserWorkArea().setPIPSStatus(2);
			return ret;
		}
		catch (Exception ex)
		{
			result.put("returncode", -3);
			result.put("returnmsg", ex.getMessage());
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
			UserWorkArea.getUserWorkArea().setPIPSStatus(4);
			return result;
		}
	}

	/**
	 * 创建当前时间阶段，包括动作：1、设置时间阶段信息 2、保存时间阶段并创建数据库索引 3、更新系统缓存和PIPS核心信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public JSONObject createCurrentTimeperiod(String pretpid, String uid, String tplname, JSONArray pipstpls, JSONArray percs) throws Exception
	{
		OriLog.getLogger(getClass()).debug("createCurrentTimeperiod==========>");
		JSONObject result = new JSONObject();
		result.put("returncode", 1);

		try
		{
			SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();

			//データベース側でIDを取得し、既存の時間帯IDと重複しないまで繰り返す。
			JSONObject ret = null;
			String tpid = "";
			do
			{
				// The sequence id is read from the returnmsg field of the first result row.
				ret = sqlservice.execute("getsequenceid pipsdb_overtp.timeperiod");
				tpid = ret.getJSONArray("result").getJSONObject(0).getString("returnmsg");
			}
			while (UserWorkArea.getUserWorkArea().getTimeperiod("", tpid) != null);

			//创建时间阶段信息
			JSONObject tp = new JSONObject();
			// The generated ObjectId string serves as the row id and also as the schema prefix
			// used in the index statements below.
			String dbname = new ObjectId().toStringMongod();
			tp.put("id", dbname);
			tp.put("tpid", tpid);
			tp.put("name", "当前阶段");
			tp.put("uid", uid);

			if ((pretpid != null) && (pretpid.length() > 0))
			{
				tp.put("pretpid", pretpid);
			}
			tp.put("stime", new Date());
			tp.put("current", true);
			tp.put("active", true);

			//设置PIPS模板
			if (pipstpls != null)
			{
				tp.put("pipstpls", pipstpls);
			}
			if (percs != null)
			{
				tp.put("percs", percs);
			}
			// A template name is used only when no pipstpls array was passed in. It takes effect
			// only if the lookup finds at least one match, and then the first match's id is stored
			// under the given name.
			if ((pipstpls == null) && (tplname != null) && (tplname.length() > 0))
			{
				JSONObject cond = new JSONObject();
				cond.put("name", tplname);
				JSONObject ret1 = PIPSTemplateManager.getInstance().lookPIPSTemplates(cond);

				if (ret1.optInt("size") > 0)
				{
					pipstpls = new JSONArray();

					JSONObject newobj = new JSONObject();
					newobj.put("id", ret1.getJSONArray("result").getJSONObject(0).getString("id"));
					newobj.put("name", tplname);
					pipstpls.put(newobj);

					tp.put("pipstpls", pipstpls);
				}
			}

			//保存时间阶段数据库信息
			ret = sqlservice.save("pipsdb_overtp.timeperiod", tp);
			// If the save fails, the response is returned before the user record, the cache or the
			// indexes are touched.
			if (ret.optInt("returncode") != 1)
			{
				OriLog.getLogger(getClass()).error(ret.toString(4));
				return ret;
			}

			//更新当前用户信息
			JSONObject userinfo1 = new JSONObject();
			userinfo1.put("id", uid);
			// Sending JSONObject.NULL for istpl, pipstpls and percs presents these fields as null
			// in the update sent to updateUserInfo.
			userinfo1.put("istpl", JSONObject.NULL);
			userinfo1.put("pipstpls", JSONObject.NULL);
			userinfo1.put("percs", JSONObject.NULL);
			UserManager.getInstance().updateUserInfo(userinfo1);

            //获取该用户的时间阶段信息
            JSONArray timeperiods = lookTimeperiodsByUserId(uid);

            //切换时间阶段
            tp = timeperiods.getJSONObjectByKey("id", dbname);
            UserWorkArea.getUserWorkArea().timeperiodSwitch(tp);
            UserWorkArea.getUserWorkArea().setBuffers("timeperiod", timeperiods);
						
			if ((pretpid != null) && (pretpid.length() > 0))
			{		
	            //重现Perc数据库
	            PIPSTemplateConfig.getInstance().timeperiodReplication(pretpid, percs);
	            
	            //初始化
	            for (int i = 0; (pipstpls != null) && (i < pipstpls.length()); i++)
	            {
	                String cmd1 = pipstpls.getJSONObject(i).optString("cmd");
	                if (cmd1.length() > 0)
	                {	                	
	                	sqlservice.execute(cmd1);
	                }
	            }
			}
			else
			{
				//套用指定模板
				if ((tplname != null) && (tplname.length() > 0))
				{
		    		PIPSTemplateConfig.getInstance().loadPIPSTemplate(tplname, false);				
				}				
			}
				
			//创建索引
			String sql = "create index " + dbname + "_" + "infosnippet" + " on " + dbname + "." + "infosnippet" + " "
					               + "(" + "mainstruct" + "." + "dcontent" + ":fulltext);\n";
			sql += "create index " + dbname + "_" + "islist" + " on " + dbname + "." + "islist" + " "
		            + "(" + "localtitle" + ":1)";
			sqlservice.execute(sql);
			
			// The response carries the sequence-based tpid, not the ObjectId used as the row id.
			result.put("result", tpid);
			return result;
		}
		catch (Exception ex)
		{
			result.put("returncode", -3);
			result.put("returnmsg", ex.getMessage());
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
			return result;
		}

	}
	
	/**
	 * 获取人物关系构造
	 */
	private JSONArray getPercNodeNames(String tpid) throws Exception
	{
	    OriLog.getLogger(getClass()).debug("getPercNodeNames==========>");
	    JSONArray names = new JSONArray();
	    
	    //根据时间阶段ID取得人物数据
        JSONObject cond = new JSONObject();
        cond.put("tpid", tpid);
        // A missing result array from lookPercnodes yields an empty list rather than null.
        JSONArray percnodes = PIPSStrucAccessor.getInstance().lookPercnodes(cond).optJSONArray("result");
        for (int i = 0; (percnodes != null) && (i < percnodes.length()); i++)
        {
            JSONObject node = percnodes.getJSONObject(i);
            String id = node.getString("id");
            String name = node.getString("name");
            String access = node.optString("access");

            // Nodes with an empty or absent access value are skipped. Only id and name are copied
            // from the nodes that remain.
            if (access.length() > 0)
            {
                JSONObject obj = new JSONObject();
                obj.put("id", id);
                obj.put("name", name);
                names.put(obj);
            }
        }
        
        return names;
	}
}
