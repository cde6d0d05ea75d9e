/*
 * Maps user accounts, application settings and customer users between entity objects and JSON
 * documents stored through a shared SQLService, addressed as "db.collection". Saves call
 * sqlservice.save and read the id from result[0]; queries build a select string and unpack rows
 * from result[0].result. Passwords are stored encrypted with the account's uname as key, and the
 * two password methods decrypt them again. Every method catches exceptions and logs them, falling
 * back to null, an empty list, an empty string, an empty object or a preset boolean.
 */
package com.dordenia.framework.service.manage.db;

import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.sys.PipsUser;
import com.dordenia.data.service.SQLService;
import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.framework.service.manage.data.DordeniaUserProfile;
import com.dordenia.framework.service.manage.data.SystemParam;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.SecurityUtils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class DbAccess
{
	protected static Logger log                        = OriLog.getLogger(DbAccess.class);

	/**
	 * One static service shared by every instance; every method here goes through it.
	 */
	protected static SQLService sqlservice = SQLService.getDao();

	public DbAccess()
	{
	}

	/**
	 * Returns the id from the first result entry when returncode is 1; otherwise, or on any
	 * exception, null.
	 */
	public String addOrUpdateUser(DordeniaUser user){
		String uid = null;

		try{
			JSONObject obj = new JSONObject();
			obj.put("id", user.getId());
			obj.put("uname", user.getUname());
			obj.put("lname", user.getLname());
			// The uname is the encryption key, so checkPwd and getRealPwd can decrypt only with
			// the same uname that was set at save time.
			String pwdkey = user.getUname();
			obj.put("pwd", SecurityUtils.encrypt(user.getPwd(), pwdkey));
			obj.put("status", user.getStatus());
			obj.put("roleid", user.getRoleid());
			obj.put("regtime", user.getRegtime());
			obj.put("locktime", user.getLocktime());
			obj.put("localtime", user.getLocaltime());
			obj.put("hint", user.getHint());
			obj.put("hintanswer", user.getHintanswer());
			obj.put("activetp", user.getActivetp());
			obj.put("userhead", user.getUserhead());
			obj.put("province", user.getProvince());
			obj.put("city", user.getCity());
			//扩展是否参与用户体验计划
			obj.put("joinUserExpeProgram", user.getJoinUserExpeProgram());

			// Profiles are embedded as an array inside the user document; queryUsers rebuilds them
			// from this "profiles" field.
			JSONArray proobjs = new JSONArray();
			for(int i=0;i<user.getProfiles().size();i++){
				DordeniaUserProfile profile = user.getProfiles().get(i);
				JSONObject proobj = new JSONObject();
				proobj.put("id", profile.getId());
				proobj.put("tpid", profile.getTpid());
				proobj.put("live", profile.getLive());
				proobj.put("marriage", profile.getMarriage());
				proobj.put("child", profile.getChild());
				proobjs.put(proobj);
			}
			obj.put("profiles", proobjs);

			log.debug("===========>\n"+obj.toString());
			String db = "dordenia_sys";
			String col = "userinfo";
			JSONObject ret = sqlservice.save(db+"."+col, obj);

			if(ret.getInt("returncode") == 1){
				JSONObject ret1 = ret.getJSONArray("result").getJSONObject(0);
				uid = ret1.getString("id");
			}
		}catch(Exception ex){
			log.error(ex);
		}
		return uid;
	}
	/**
	 * condition is raw SQL text placed after "where"; null or empty selects all users. Example:
	 * "uname='a'" gives "select * from dordenia_sys.userinfo where uname='a'".
	 */
	public List<DordeniaUser> queryUsers(String condition){
		List<DordeniaUser> list = new ArrayList<DordeniaUser>();
		try{
			String db = "dordenia_sys";
			String col = "userinfo";

			if(condition!=null && condition.length()>0)
				condition = " where "+condition;
			else condition="";

			JSONObject ret = sqlservice.execute("select * from "+db+"."+col+condition);
			if(ret.getInt("returncode") == 1){
				// Rows sit under result[0].result of the response; every query method here reads
				// the same nesting.
				JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
				if(null!=dataArray && dataArray.length()>0){
					for(int i=0;i<dataArray.length();i++){
						JSONObject data = dataArray.getJSONObject(i);
						DordeniaUser user = new DordeniaUser();
						user.setId(data.getString("id"));
						user.setUname(data.getString("uname"));
						user.setLname(data.getString("lname"));
						user.setStatus(data.getString("status"));
						user.setRoleid(data.getString("roleid"));
						// Date and byte[] fields are cast from the raw values the service returns;
						// a failing cast aborts the loop, and the users already added are still
						// returned.
						user.setRegtime((Date)data.opt("regtime"));
						if(!data.isNull("locktime")){
							user.setLocktime((Date)data.opt("locktime"));
						}
						if(!data.isNull("localtime")){
							user.setLocaltime((Date)data.opt("localtime"));
						}
						if(!data.isNull("joinUserExpeProgram")){
							user.setJoinUserExpeProgram(data.optBoolean("joinUserExpeProgram"));
						}
						user.setActivetp(data.optString("activetp"));
						user.setProvince(data.optString("province"));
						user.setCity(data.optString("city"));
						user.setHint(data.optString("hint"));
						user.setHintanswer(data.optString("hintanswer"));
						user.setUserhead((byte[])data.opt("userhead"));


						// A missing or empty profiles array leaves the user's profile list as the
						// constructor set it.
						JSONArray proobjs = data.optJSONArray("profiles");
						if(proobjs!=null && proobjs.length()>0){
							for(int j=0;j<proobjs.length();j++){
								JSONObject proobj = proobjs.getJSONObject(j);
								DordeniaUserProfile profile = new DordeniaUserProfile();
								profile.setId(proobj.optString("id"));
								profile.setTpid(proobj.optString("tpid"));
								profile.setLive(proobj.optString("live"));
								profile.setMarriage(proobj.optString("marriage"));
								profile.setChild(proobj.optString("child"));
								user.getProfiles().add(profile);
							}
						}

						list.add(user);
					}
				}
			}
		}catch(Exception ex){
			log.error(ex);
		}
		return list;
	}

	/**
	 * 验证用户密码
	 * @param uid
	 * @param uname
	 * @param checkpwd
	 * @return
	 */
	public boolean checkPwd(String uid,String uname,String checkpwd){
		boolean suc = false;
		try{
			String db = "dordenia_sys";
			String col = "userinfo";
			String condition = " where id='"+uid+"'";
			JSONObject ret = sqlservice.execute("select * from "+db+"."+col+condition);
			if(ret.getInt("returncode") == 1){
				JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
				if(null!=dataArray && dataArray.length()>0){

					JSONObject data = dataArray.getJSONObject(0);
					byte[] pwd = (byte[])data.get("pwd");
					String pwdkey = uname;
					String pwdkey1 = SecurityUtils.decrypt(pwd,pwdkey).toString();
					if(!pwdkey1.equals(checkpwd)){
						log.info("pasword is error!");
						suc = false;
					}else {
						suc = true;
					}
				}
			}
		}catch(Exception ex){
			suc = false;
			log.error(ex);
		}
		return suc;
	}
	/**
	 * Unlike checkPwd, takes the key from the stored uname, so only uid is needed; returns an
	 * empty string when no row matches or on error.
	 */
	public String getRealPwd(String uid){
		try{
			String db = "dordenia_sys";
			String col = "userinfo";
			String condition = " where id='"+uid+"'";
			JSONObject ret = sqlservice.execute("select * from "+db+"."+col+condition);
			if(ret.getInt("returncode") == 1){
				JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
				if(null!=dataArray && dataArray.length()>0){

					JSONObject data = dataArray.getJSONObject(0);
					byte[] pwd = (byte[])data.get("pwd");
					// 密码以uname为密钥加密
					String pwdkey = data.getString("uname");
					String pwdkey1 = SecurityUtils.decrypt(pwd,pwdkey).toString();
					return pwdkey1;
				}
			}
		}catch(Exception ex){
			log.error(ex);
		}
		return "";
	}
	// 应用配置数据库操作
	public String addOrUpdateSysParam(SystemParam param){
		String pid = null;
		try{
			JSONObject obj = new JSONObject();
			obj.put("id", param.getId());
			obj.put("pname", param.getPname());
			obj.put("pcname", param.getPcname());
			obj.put("pvalue", param.getPvalue());
			obj.put("premark", param.getPremark());
			obj.put("pstatus", param.getPstatus());
			obj.put("pcdate", param.getPcdate());
			obj.put("pcby", param.getPcby());

			String db = "dordenia_sys";
			String col = "sysinfo";
			JSONObject ret = sqlservice.save(db+"."+col, obj);
			if(ret.getInt("returncode") == 1){
				JSONObject ret1 = ret.getJSONArray("result").getJSONObject(0);
				pid = ret1.getString("id");
			}
		}catch(Exception ex){
			log.error(ex);
		}
		return pid;
	}
	public List<SystemParam> querySysParams(String condition){
		List<SystemParam> list = new ArrayList<SystemParam>();
		try{
			String db = "dordenia_sys";
			String col = "sysinfo";

			if(condition!=null && condition.length()>0)
				condition = " where "+condition;
			else condition="";

			JSONObject ret = sqlservice.execute("select * from "+db+"."+col+condition);
			if(ret.getInt("returncode") == 1){
				JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
				if(null!=dataArray && dataArray.length()>0){
					for(int i=0;i<dataArray.length();i++){
						JSONObject data = dataArray.getJSONObject(i);
						SystemParam param = new SystemParam();
						param.setId(data.getString("id"));
						param.setPname(data.getString("pname"));
						param.setPcname(data.getString("pcname"));
						param.setPvalue(data.getString("pvalue"));
						param.setPremark(data.getString("premark"));
						param.setPstatus(data.getString("pstatus"));
						// pcdate is the only field checked for null before use.
						if(!data.isNull("pcdate")){
							param.setPcdate((Date)data.opt("pcdate"));
						}
						param.setPcby(data.getString("pcby"));

						list.add(param);
					}
				}
			}
		}catch(Exception ex){
			log.error(ex);
		}
		return list;
	}
	/**
	 * Returns false only when the service answers with a returncode other than 1. A null or blank
	 * condition produces a delete with no where clause, which clears every row of sysinfo.
	 */
	public boolean delSysParam(String sqlcondition){
		boolean ret = true;
		try{
			String db = "dordenia_sys";
			String col = "sysinfo";
			if(sqlcondition!=null && !sqlcondition.trim().isEmpty()){
				sqlcondition = " where "+sqlcondition;
			}else{
				sqlcondition = "";
			}
			JSONObject retObj = sqlservice.execute("delete from "+db+"."+col+sqlcondition);
			if(retObj.getInt("returncode") != 1){
				ret = false;
			}
		}catch(Exception ex){
			log.error(ex);
		}
		return ret;
	}

	/**
	 * 更新渠道账户中邮件附件和内容的保存路径
	 * @return
	 */
	public boolean updateChannelOldData(){
		try{
			String db = "dordenia_sys";
			String col = "ChannelAccount";
			JSONObject retObj = sqlservice.execute("select * from "+db+"."+col);
			if(retObj.getInt("returncode") != 1){
				return false;
			}
			JSONArray dataArray = retObj.getJSONArray("result").getJSONObject(0).getJSONArray("result");
			if(dataArray.length()==0){
				return false;
			}
			if(null!=dataArray && dataArray.length()>0){
				for(int i=0;i<dataArray.length();i++){
					JSONObject data = dataArray.getJSONObject(i);
					JSONObject policy = data.getJSONObject("policy");
					policy.put("Save-Mail-Attach--Path","生活内容-一般信息-一般备忘杂记-一般备忘杂记");
					policy.put("Save-Mail-Content-Path","生活内容-一般信息-一般备忘杂记-一般备忘杂记");
					// Rows are saved one at a time; each save's result is ignored and the loop
					// carries on to the next row.
					sqlservice.save(db+"."+col, data);
				}
			}
		}catch(Exception ex){
			log.error(ex);
		}
		return true;
	}
	/**
	 * 获取Config配置
	 * @param name
	 * @return
	 */
	public JSONObject getConfigByName(String name){
		JSONObject configObj = new JSONObject();
		try{
			String db = "pipsdb_sys";
			String col = "config";
			String condition = " where name='"+name+"'";
			JSONObject ret = sqlservice.execute("select * from "+db+"."+col+condition);
			if(ret.getInt("returncode") == 1){
				JSONArray dataArray = ret.getJSONArray("result").getJSONObject(0).getJSONArray("result");
				if(null!=dataArray && dataArray.length()>0){
					configObj = dataArray.getJSONObject(0);
				}
			}
		}catch(Exception ex){
			log.error(ex);
		}
		return configObj;
	}

	// 客户配置数据库操作
	public String addOrUpdatePipsUser(PipsUser user){
		String uid = null;
		try{
			LDataConverter lConverter = new LDataConverter();
			JSONObject obj = lConverter.EntityToJson(user);

			log.debug("===========>\n"+obj.toString());
			String db = "pipsdb_sys";
			String col = "userinfo";
			JSONObject ret = sqlservice.save(db+"."+col, obj);
			if(ret.getInt("returncode") == 1){
				JSONObject ret1 = ret.getJSONArray("result").getJSONObject(0);
				uid = ret1.getString("id");
			}
		}catch(Exception ex){
			log.error(ex);
		}
		return uid;
	}
}
