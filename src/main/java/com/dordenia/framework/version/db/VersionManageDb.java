/*
 * Reads and writes rows of the installed-version table through one SQLService shared by all
 * instances. getVersion runs a select with an optional where clause and maps each row to a
 * VersionInfo with a name and an install time. addVersion saves a row stamped with the current
 * time and returns the id the service reports. Both catch every Throwable and log it, so a failure
 * comes back as an empty list or a null id.
 */
package com.dordenia.framework.version.db;

import com.dordenia.data.service.SQLService;
import com.dordenia.framework.version.constants.VersionConstants;
import com.dordenia.framework.version.data.VersionInfo;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class VersionManageDb {

	protected static Logger log = OriLog.getLogger(VersionManageDb.class);
	protected static SQLService sqlservice = SQLService.getDao();

	public List<VersionInfo> getVersion(String condition){
		List<VersionInfo> versionInfoList=new ArrayList<VersionInfo>();
		try {
	        // The condition is raw SQL placed after " where ", so the caller must escape any
	        // values in it.
	        if (condition != null && condition.length() > 0) {
	            condition = " where " + condition;
	        } else {
	            condition = "";
	        }
			String db=VersionConstants.DB;
			String col=VersionConstants.DB_COL_VERINSTALL;
			JSONObject ret=sqlservice.execute("select * from "+db+"."+col+condition);
			// Only returncode 1 is read as success; any other code leaves the list empty.
			if(ret.getInt("returncode")==1){
				// Rows sit two levels deep: the first element of the outer "result" array holds an
				// inner "result" array of row objects.
				JSONArray dataArray=ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
				if(dataArray!=null && dataArray.length()>0){
					for(int i=0;i<dataArray.length();i++){
						JSONObject obj=dataArray.getJSONObject(i);
						VersionInfo version=new VersionInfo();
						version.setName(obj.optString("name"));
						// If installtime is not a Date, the cast throws and is caught, and the
						// rows already added are still returned.
						version.setInstallTime((Date)obj.opt("installtime"));
						versionInfoList.add(version);
					}
				}
			}
		} catch (Throwable ex) {
			log.error(OriLog.logStack(ex));
		} 
		return versionInfoList;
	}

	public String addVersion(String version){
		String vid = null;
		try {
			JSONObject obj=new JSONObject();
			obj.put("name", version);
			obj.put("installtime", new Date());
			String db=VersionConstants.DB;
			String col=VersionConstants.DB_COL_VERINSTALL;
			JSONObject ret=sqlservice.save(db+"."+col, obj);
			if(ret.getInt("returncode")==1){
				JSONObject ret1=ret.getJSONArray("result").getJSONObject(0);
				// The generated id is read from the first element of the result array; it stays
				// null unless returncode is 1.
				vid = ret1.getString("id");
			}
		} catch (Throwable ex) {
			log.error(ex);
		}
        return vid;
	}
}
