/*
 * Keeps ability records in pipsdb_overtp.abilityinfo in step with one item's property data, driven
 * by the rules in pipsdb_overtp.abilityrule. initPIPSAbilityRule copies rule changes from the
 * pips/abilityrule.xml config into that table. processAbilityInfo loads the rules once into a
 * static cache, compares each rule's fields with the stored record for the same tpid and isid, and
 * queues insert, update or delete records. All queued records are saved in one call, and the
 * engine is then notified. Both lookups return the first element of the service's result array,
 * whose own result array the callers read.
 */
package com.dordenia.pips.business.timeperiods;

import com.dordenia.data.service.SQLService;
import com.dordenia.pips.business.system.UserWorkArea;
import com.dordenia.pips.util.PipsConstants;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.object.GroupObject;
import com.dordenia.platform.object.RuleObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.JSONUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class PIPSAbilityManager {
	private static PIPSAbilityManager inst = null;
	public static synchronized PIPSAbilityManager getInstance() {
		if (inst == null) {
			inst = new PIPSAbilityManager();
		}
		return inst;
	}
	
	// 英雄能力信息规则
	private static JSONArray rules = null;
	
	/**
	 * Reads without paging, so an empty rule object returns every rule; both callers pass one to
	 * load the full set.
	 */
	public JSONObject lookPIPSAbilityRules(JSONObject rule) throws Exception {
		OriLog.getLogger(this.getClass()).debug("lookPIPSAbilityRules==========>");
		JSONObject result = new JSONObject();
		result.put("returncode", 1);

		try {
			String name = rule.optString("name");
			
			//构建SQL
			String sql = "select * from pipsdb_overtp.abilityrule";
			GroupObject cond = new GroupObject();
			if (name.length() > 0) {
				cond.addRule(new RuleObject("name", name));
			}
			
			String conds = cond.toSQLCondition();
			if (conds.length() > 0) {
				sql += " where "+conds;
			}
			
			SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
			JSONObject ret = sqlservice.execute(sql);
			if (ret.optInt("returncode") != 1) return ret;
			
			ret = ret.getJSONArray("result").getJSONObject(0);
			return ret;

		} catch (Exception ex) {
			result.put("returncode", -3);
			result.put("returnmsg", ex.getMessage());
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			return result;
		}
	}
	
	/**
	 * Each non-empty field among id, uid, tpid, isid and status becomes a rule, with status typed
	 * as boolean; pageNumber defaults to 1 and nPerPage to 0.
	 */
	public JSONObject lookPIPSAbilityInfos(JSONObject info) throws Exception {
		OriLog.getLogger(this.getClass()).debug("lookPIPSAbilityInfos==========>");
		JSONObject result = new JSONObject();
		result.put("returncode", 1);

		try {
			String id = info.optString("id");
			String uid = info.optString("uid");
			String tpid = info.optString("tpid");
			String isid = info.optString("isid");
			String status = info.optString("status");

			int npage = info.optInt("pageNumber", 1);
			int nperpage = info.optInt("nPerPage", 0);
			
			//构建SQL
			String sql = "select * from pipsdb_overtp.abilityinfo";
			GroupObject cond = new GroupObject();
			if (id.length() > 0) {
				cond.addRule(new RuleObject("id", id));
			}
			if (uid.length() > 0) {
				cond.addRule(new RuleObject("uid", uid));
			}
			if (tpid.length() > 0) {
				cond.addRule(new RuleObject("tpid", tpid));
			}
			if (isid.length() > 0) {
				cond.addRule(new RuleObject("isid", isid));
			}
			if (status.length() > 0) {
				cond.addRule(new RuleObject("status", status, "boolean"));
			}
			
			String conds = cond.toSQLCondition();
			if (conds.length() > 0) {
				sql += " where "+conds;
			}
			
			SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
			JSONObject ret = sqlservice.execute(sql, npage, nperpage);
			if (ret.optInt("returncode") != 1) return ret;
			
			ret = ret.getJSONArray("result").getJSONObject(0);
			return ret;

		} catch (Exception ex) {
			result.put("returncode", -3);
			result.put("returnmsg", ex.getMessage());
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
			return result;
		}
	}
	
	/**
	 * Exceptions propagate from here, so in processAbilityInfo a failed save is logged by the
	 * outer catch and the engine is not notified.
	 */
	public JSONObject saveAlibityInfoParam(Object datas) throws Exception{
		OriLog.getLogger(this.getClass()).debug("saveAlibityInfoParam==========>");
		SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
		JSONObject ret = sqlservice.save("pipsdb_overtp.abilityinfo", datas);
		
		return ret;
	}
	
	public void initPIPSAbilityRule() {
		OriLog.getLogger(this.getClass()).debug("initPIPSAbilityRule==========>");
		try {
			String data = FileUtils.getConfigData("pips/abilityrule.xml");
			// A missing config ends the sync silently, while content that cannot be parsed is
			// logged as an error.
			if (data == null) return;
			
			// 取规则配置数据
			JSONArray datas = Utils.getJSONArrayFromElements(data);
			if (datas == null) {
				OriLog.getLogger(this.getClass()).error("解析 pips/abilityrule.xml 数据失败！");
				return;
			}
			
			// Rows are matched to config entries by name, so renaming a rule in the config looks
			// like one row removed and another added.
			JSONObject dbdata = this.lookPIPSAbilityRules(new JSONObject());
			JSONArray olddatas = dbdata.optJSONArray("result");
			
			JSONArray diffdatas = new JSONArray();
			// Rows absent from the config are queued carrying only their id.
			for (int i=0; olddatas!=null && i<olddatas.length(); i++) {
				JSONObject oldobj = olddatas.getJSONObject(i);
				String name = oldobj.getString("name");
				JSONObject newobj = datas.getJSONObjectByKey("name", name);
				
				// 判断该step是否已删除,若删除了,则更新其状态
				if (newobj == null) {
					JSONObject o = new JSONObject();
					o.put("id", oldobj.optString("id"));
					diffdatas.put(o);
					continue;
				}
			}
			
			for (int i=0; i<datas.length(); i++) {
				JSONObject newobj = datas.getJSONObject(i);
				String name = newobj.getString("name");
				// When the lookup gives no result array, every config entry is queued whole.
				JSONObject oldobj = olddatas == null ? null : olddatas.getJSONObjectByKey("name", name);
				// 若该step不存在数据库中,则添加进去
				if (oldobj == null) {
					diffdatas.put(newobj);
					continue;
				}
				
				String id = oldobj.getString("id");
				
				// The id is copied in before comparing so it does not show up as a difference, and
				// is then put on the diff so the save has the row's id.
				newobj.put("id", id);
				JSONObject diff = JSONUtils.compareJSONObject(newobj, oldobj);
				if (diff.length() > 0) {
					diff.put("id", id);
					diffdatas.put(diff);
				}
			}
			
			// All additions, removals and changes go out in a single save; nothing is written when
			// the config and the table already agree.
			if (diffdatas.length() > 0) {
				SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
				sqlservice.save("pipsdb_overtp.abilityrule", diffdatas);
			}
		} catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * Only values whose string form is non-empty are copied, so empty strings count as absent.
	 */
	private JSONObject fetchPropertys(JSONObject property, String names) {
		JSONObject obj = new JSONObject();
		List<String> pnames = Utils.changeStringToList(names);
		for (String name : pnames) {
			Object val = property.opt(name);
			if (val != null && val.toString().length() > 0) {
				try {
					obj.put(name, val);
				} catch (JSONException e) {
				}
			}
		}
		
		return obj;
	}
	
	/**
	 * Returns false when any listed category, wrapped in PipsConstants.PERCSEP on both sides,
	 * occurs in infocat at an index above 0; an empty category list always returns true.
	 */
	private boolean isAbilityInfo(String infocat, String infocats) {
		if (infocats.length() == 0) return true;
		List<String> infocats1 = Utils.changeStringToList(infocats);
		for (String infocat1 : infocats1) {
			//如果找到了,则表示要跳过
			if (infocat.indexOf(PipsConstants.PERCSEP + 
					infocat1 + PipsConstants.PERCSEP)>0) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 处理英雄能力信息
	 */
	public void processAbilityInfo(JSONObject is, String tpid) {
		try {
			// The item supplies id, property, mainstruct, status, label and source; uid is the
			// logged-in user and is written on every queued record.
			String isid = is.optString("id");
			JSONObject property = is.optJSONObject("property");
			JSONObject mainstruct = is.optJSONObject("mainstruct");
			
			JSONObject userinfo = UserWorkArea.getUserWorkArea().getLoginUserInfo();
			String uid = userinfo.optString("id");
			
			boolean processmark = true;
			if (mainstruct != null) {
				processmark = mainstruct.optBoolean("processmark", true);
			}
			
			//如果processmark为false,则不处理
			if (processmark == false) return;
			
			String status = is.optString("status");
			//如果是"已删除"的信息,直接跳过
			if (status.equals("deleted")) return;
			
			//取英雄能即力相关信息
			String infocat = property == null ? "" : property.optString("infocat");
			
			//查询原有英雄信息能力信息
			JSONObject cond = new JSONObject();
			cond.put("tpid", tpid);
			cond.put("isid", isid);
			JSONObject ret = this.lookPIPSAbilityInfos(cond);
			JSONArray oldinfos = ret.optJSONArray("result");
			
			//读取所有系统配置的能力信息
			if (rules == null) {
				// A lookup with no result array leaves the cache null, so the next call loads the
				// rules again; once set, the cache is kept.
				ret = this.lookPIPSAbilityRules(new JSONObject());
				rules = ret.optJSONArray("result");
			}
			
			String name;
			String dname; //取"是否删除"信息所取字段,以#间隔
			String tname; //取每层都要汇总的数据的字段名,以#间隔,注,他们全是当成比较大的情况(如采访计划中目的组织机构)
			String data; //取最底层的数据,以#间隔
			String infocats; //跳过的英雄能力信息类别
			int type;
			JSONObject oldinfo;
			JSONArray newinfos = new JSONArray();

			for (int i=0; rules!=null && i<rules.length(); i++) {
				JSONObject rule = rules.optJSONObject(i);
				name = rule.optString("name");
				infocats = rule.optString("infocat");
				
				//判断该英雄能力信息是否要跳过,若要跳过相当于本信息已"删除"
				if (isAbilityInfo(infocat, infocats) == false) {
					//如果原有能力信息存在,则修改其状态
					oldinfo = oldinfos == null ? null : 
						oldinfos.getJSONObjectByKey("name", name);
					
					// Nothing is queued when no record exists or it is already marked delete, so
					// repeated runs do not resend the delete.
					if (oldinfo == null || oldinfo.optString("otype").equals("delete")) continue;

					JSONObject newinfo = new JSONObject();
					newinfo.put("name", name);
					newinfo.put("tpid", tpid);
					newinfo.put("isid", isid);
					newinfo.put("uid", uid);
					newinfo.put("id", oldinfo.optString("id"));
					newinfo.put("otype", "delete");
					newinfo.put("status", false);
					newinfos.put(newinfo);
					continue;
				}
				
				type = rule.optInt("type");
				// The per-rule try means one failing rule, such as a type 2 or 3 rule whose dname
				// lists fewer than two fields, is logged and skipped while the other rules are
				// still processed.
				try {
					oldinfo = oldinfos == null ? null :
						oldinfos.getJSONObjectByKey("name", name);
					JSONObject olddata = oldinfo == null ? null : 
						oldinfo.getJSONObject("data");

					dname = rule.optString("dname");
					int timelen = rule.optInt("timelen"); //暂存时间
					List<String> dnames = Utils.changeStringToList(dname);
					JSONObject newinfo = new JSONObject();
					JSONObject newdata = new JSONObject();
					newinfo.put("name", name);
					newinfo.put("tpid", tpid);
					newinfo.put("isid", isid);
					newinfo.put("uid", uid);
					newinfo.put("timelen", timelen);
					//otype需要在最后设置
					
					if (oldinfo != null) newinfo.put("id", oldinfo.optString("id"));
					
					// type=0为数据结构类型的能力信息,特殊处理,判断source的类型
					if(type == 0){
						if(is.isNull("source")){
							// 若已有该能力信息则删除
							if (oldinfo != null && !oldinfo.optString("otype").equals("delete")) {
								newinfo.put("otype", "delete");
								newinfo.put("status", true);
								newinfos.put(newinfo);
							}
							
							// 再判断下一个,数据结构为空,暂存状态
							continue;
						}else{
							JSONObject sourceJson = is.optJSONObject("source");
							
							if(sourceJson == JSONObject.NULL){
								// 若已有该能力信息则删除
								if (oldinfo != null && !oldinfo.optString("otype").equals("delete")) {
									newinfo.put("otype", "delete");
									newinfo.put("status", true);
									newinfos.put(newinfo);
								}
							
								// 再判断下一个,数据结构为空,暂存状态
								continue;
							}else{
								String abilityType = sourceJson.optString("abilityType");
								if(abilityType == null || abilityType.equals("0")){
									
								}else{
									// 已有该能力信息则删除
									if (oldinfo != null && !oldinfo.optString("otype").equals("delete")) {
										newinfo.put("otype", "delete");
										newinfo.put("status", true);
										newinfos.put(newinfo);
									}
									
									// 再判断下一个
									continue;
								}
							}
						}
					}
					
					//如果property已经是null,则表明该能力信息已失效
					if (property == null) {
						if (oldinfo != null && !oldinfo.optString("otype").equals("delete")) {
							newinfo.put("otype", "delete");
							newinfo.put("status", false);
							newinfos.put(newinfo);
						}
						continue;
					}

					// The dname fields decide whether the record is live: if none of them has a
					// non-empty value, an existing record is deleted with status false, as when
					// property is missing.
					newdata.append(this.fetchPropertys(property, dname));
					
					//若该有效状态为false,则修改之
					if (newdata.length() == 0) {
						if (oldinfo != null && !oldinfo.optString("otype").equals("delete")) {
							newinfo.put("otype", "delete");
							newinfo.put("status", false);
							newinfos.put(newinfo);
						}
						continue;
					}
					
					// The tname fields from property, the data fields from mainstruct and the
					// fixed fields below all go into newdata, which the comparison further down
					// works on.
					tname = rule.optString("tname");
					newdata.append(this.fetchPropertys(property, tname));
					
					data = rule.optString("data");
					if (mainstruct != null && data.length() > 0) {
						newdata.append(this.fetchPropertys(mainstruct, data));
					}
					
					//取label\source\applyevent\applyproc\destorganization
					newdata.put("label", is.optString("label"));
					newdata.put("source", is.optJSONObject("source"));
					newdata.put("applyevent", property.optString("applyevent"));
					newdata.put("applyproc", property.optString("applyproc"));
					newdata.put("destorganization", property.optString("destorganization"));

					
					newinfo.put("data", newdata);
					newinfo.put("type", type);
					// Type 1 treats the first dname field as a yearly date: month, day and time
					// are moved into the current year, and into the next year if that moment has
					// passed, so a stored 10 March seen on 1 June becomes 10 March of next year; a
					// JSONObject.NULL value skips the rule.
					switch(type){
					case 1:
						if (newdata.opt(dnames.get(0)) == JSONObject.NULL) continue;						
						Date d = (Date)newdata.opt(dnames.get(0));
						Date d1 = new Date();
						Date td = new Date();
						//使用当前日期的年份进行设置
						d1.setYear(td.getYear());
						d1.setMonth(d.getMonth());
						d1.setDate(d.getDate());
						d1.setHours(d.getHours());
						d1.setMinutes(d.getMinutes());
						d1.setSeconds(d.getSeconds());
						
						if(d1.before(td)){
							Calendar startDT = Calendar.getInstance();
							startDT.setTime(d1);
							startDT.add(Calendar.YEAR, 1);
							d1 = startDT.getTime();
						}
						
						newinfo.put("stime", d1);
						break;
					// Types 2 and 3 copy the first two dname fields into stime and etime, storing
					// JSONObject.NULL when a field was not fetched.
					case 2:
						if (newdata.opt(dnames.get(0)) == null) {
							newinfo.put("stime", JSONObject.NULL);
						} else {
							newinfo.put("stime", newdata.opt(dnames.get(0)));
						}
						//暂作为比较大的情况处理
						if (newdata.opt(dnames.get(1)) == null) {
							newinfo.put("etime", JSONObject.NULL);
						} else {
							newinfo.put("etime", newdata.opt(dnames.get(1)));
						}
						break;
					case 3:
						if (newdata.opt(dnames.get(0)) == null) {
							newinfo.put("stime", JSONObject.NULL);
						} else {
							newinfo.put("stime", newdata.opt(dnames.get(0)));
						}
						//暂作为比较大的情况处理
						if (newdata.opt(dnames.get(1)) == null) {
							newinfo.put("etime", JSONObject.NULL);
						} else {
							newinfo.put("etime", newdata.opt(dnames.get(1)));
						}
						break;
					}
					
					//在到期前timelen天内,状态改为"暂存"
					if (timelen > 0) {
						// timelen counts days before the due time, stime for type 1 and etime
						// otherwise; e.g. timelen 7 with etime on the 30th sets status false from
						// the 23rd, for type 2 only until the 30th itself, for other types also
						// after it.
						Date ptime = null;
						if (type == 1) {
							if (newinfo.opt("stime") != null && newinfo.opt("stime") != JSONObject.NULL)
								ptime = (Date)newinfo.opt("stime");
						} else {
							if (newinfo.opt("etime") != null && newinfo.opt("etime") != JSONObject.NULL)
								ptime = (Date)newinfo.opt("etime");
						}
						if (ptime != null) {
							Calendar startDT = Calendar.getInstance();
				        	startDT.setTime(ptime);
				        	startDT.add(Calendar.DAY_OF_MONTH, timelen * -1);
				        	Date st = startDT.getTime();
				        	Date td2 = new Date();
				        	if (td2.after(st)) {
				        		if (type == 2) {
				        			if (!td2.after(ptime)) {
				        				newinfo.put("status", false);
				        			}
				        		} else {
				        			newinfo.put("status", false);
				        		}
				        	}
						}
					}
					
					//更新状态,若原有能力信息存在,则修改其状态
					if (oldinfo != null && oldinfo.optString("appid").length() > 0) {
						// The record is sent as an update only when the stored one has a non-empty
						// appid; a stored record without appid is sent as an insert again, keeping
						// its id.
						newinfo.put("otype", "update");
					} else {
						newinfo.put("otype", "insert");
					}

					//将原数据与新数据进行比较,移除相同的属性
					if (olddata != null && type != 0) {
						//若原数据存在,则判断数据是否相当
						for (Map.Entry<String, Object> entry : olddata.getMap().entrySet()) {
							// For types other than 0 with stored data, newdata shrinks to the
							// changes: equal values are dropped (dates by milliseconds, others by
							// string form), a stored key now missing is added as _key with an
							// empty string, and a stored _key is resent as JSONObject.NULL if the
							// plain key is back, otherwise as an empty string.
							String key = entry.getKey();
							//以约定,开头为_的意味着原来有数据,而现在要删除
							if (key.startsWith("_")) {
								if( newdata.has(key.substring(1))){
									newdata.put(key, JSONObject.NULL);
								} else {
									newdata.put(key, "");
								}                                                
								continue;
							}
							Object oldobj = entry.getValue();
							Object newobj = newdata.opt(key);
							//以约定,以_开头的键为以前有相关数据,现在要删除
							if (newobj == null) {
								newdata.put("_"+key, "");
								continue;
							}
							if (oldobj instanceof Date) {
								//对于时间如有相同,则删除相关数据
								Date oldDate = (Date)oldobj;
								Date newDate = (Date)newobj;
								if (oldDate.getTime() == newDate.getTime()) {
									newdata.remove(key);
								}
								continue;
							}
							if (oldobj.toString().equals(newobj.toString())) {
								//如若相同,则移除
								newdata.remove(key);
							}
						}
						// A record is queued when something changed, with status forced false, or
						// when the timelen check already set status; with neither, nothing is
						// saved for this rule.
						if (newdata.length() > 0) {
							//如有修改, 则状态改为"暂存"
							newinfo.put("status", false);
							newinfos.put(newinfo);
						} else if (newinfo.has("status")) {
							//如果状态改了,则也要处理
							newinfos.put(newinfo);
						}
						//无修改,故不处理
					} else {
						//无原数据或为数据结构类型, 状态改为"暂存"
						newinfo.put("status", false);
						// Type 0 records and records with no stored data are queued with status
						// false on every run.
						newinfos.put(newinfo);
					}
				} catch (Exception ex) {
					OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
				}
			}
			
			//若存在英雄能力信息,则保存
			if (newinfos.length() <= 0) return;
			// The engine is notified only after a save call that did not throw, and never when no
			// record was queued.
			ret = saveAlibityInfoParam(newinfos);	
			
			UserWorkArea.getUserWorkArea().notifyEngineProcess("abilityinfo");
			
		} catch (Exception ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
	}
	
}
