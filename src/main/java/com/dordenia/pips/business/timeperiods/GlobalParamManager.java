/*
 * Reads, saves and deletes rows of pipsdb_overtp.globalinfoparam through the SQLService taken from
 * the current UserWorkArea, behind one lazily created shared instance. Lookups add an optional
 * name rule through GroupObject, saves pass the caller's data straight through, and deletes turn a
 * comma-separated id list into one OR-joined statement; failures are logged, and only the lookup
 * reports them, as returncode -3.
 */
package com.dordenia.pips.business.timeperiods;

import com.dordenia.data.service.SQLService;
import com.dordenia.pips.business.system.UserWorkArea;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.object.GroupObject;
import com.dordenia.platform.object.RuleObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;

public class GlobalParamManager {
	
	private static GlobalParamManager inst = null;
	
	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized GlobalParamManager getInstance() {
		if (inst == null) {
			inst = new GlobalParamManager();
		}
		return inst;
	}
	
	public JSONObject lookGlobalParams(JSONObject param) throws Exception {
		OriLog.getLogger(this.getClass()).debug("lookGlobalParams==========>");
		JSONObject result = new JSONObject();
		
		result.put("returncode", 1);
		try {
			// pageNumber defaults to 1 and nPerPage to 0, and both go unchanged to the paged
			// execute.
			int npage = param.optInt("pageNumber", 1);
			int nperpage = param.optInt("nPerPage", 0);
			
			String name = param.optString("name");
			
			//构建SQL
			String sql = "select * from pipsdb_overtp.globalinfoparam";
			GroupObject cond = new GroupObject();
			if (name.length() > 0) {
				cond.addRule(new RuleObject("name", name));
			}
			
			String conds = cond.toSQLCondition();
			if (conds.length() > 0) {
				sql += " where "+conds;
			}
			
			SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
			JSONObject ret = sqlservice.execute(sql, npage, nperpage);
			if (ret.optInt("returncode") != 1) return ret;
			
			// On success the caller gets the first element of the service's result array rather
			// than the envelope; a returncode other than 1 returns the envelope as it came.
			ret = ret.getJSONArray("result").getJSONObject(0);
			return ret;
			
		} catch (Exception ex) {
			// Any exception becomes returncode -3 carrying the exception message.
			result.put("returncode", -3);
			result.put("returnmsg", ex.getMessage());
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			return result;
		}
	}
	
	public void createGlobalInfoParam(Object datas) {
		OriLog.getLogger(this.getClass()).debug("createGlobalInfoParam==========>");
		try {
			SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
			// Errors are only logged, so the caller gets no sign that the save failed.
			JSONObject ret = sqlservice.save("pipsdb_overtp.globalinfoparam", datas);
			if (ret.optInt("returncode") == 1) {
				JSONArray rets = ret.getJSONArray("result");
				ArrayList ids = new ArrayList();
				for (int i=0; rets!=null && i <rets.length(); i++) {
					ids.add(rets.getJSONObject(i).getString("id"));
				}
			}
		} catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}
	
	public void deleteGlobalInfoParam(String id) {
		OriLog.getLogger(this.getClass()).debug("deleteGlobalInfoParam==========>");
		try {
			SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
			StringBuilder conds = new StringBuilder();
			// Example: "'a', b,," yields the ids a and b, with quotes stripped and empty pieces
			// skipped, and each id's condition is wrapped in parentheses and joined with or.
			for (String one : id.split(",")) {
				String v = one.trim();
				if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) {
					v = v.substring(1, v.length() - 1);
				}
				if (v.length() == 0) continue;
				GroupObject cond = new GroupObject();
				cond.addRule(new RuleObject("id", v));
				String c = cond.toSQLCondition();
				if (c.length() == 0) continue;
				if (conds.length() > 0) conds.append(" or ");
				conds.append("(").append(c).append(")");
			}
			// Without this guard a list with no usable ids would produce a delete with an empty
			// where clause.
			if (conds.length() == 0) return;
			sqlservice.execute("delete from pipsdb_overtp.globalinfoparam where " + conds.toString());
		} catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}
	
}
