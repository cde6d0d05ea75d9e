/*
 * Runs one-off repairs of stored records, chosen by a release version string passed to
 * handleWrongData, which calls at most one handler because each check is an exact match against a
 * distinct string. The handlers find entries by catalog path (inhertitle) or category through
 * ExplorerPipsManager's lookISLists, getPercNode and getInfoSnippet. They write changes back
 * either through updateInfoSnippet or straight through SQLService.save into tables named after the
 * active time period id, such as "<id>.islist", "<id>.infosnippet", "<id>.percnode" and
 * "<id>.userecord". getInstance must run first, because it also creates the shared DbAccess used
 * by the stock-account repair.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Label;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Nodeconfig;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.db.DbAccess;
import com.dordenia.data.service.SQLService;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class WrongDataHandler {
    /**
     * Lazily created by getInstance; the constructor is private, so every instance comes from
     * there.
     */
    private static WrongDataHandler instance = null;
    /**
     * Assigned together with instance in getInstance, so any code running on an instance sees it
     * set; in this class it is read only when the stock-account path is renamed in
     * handleWorngData20160510.
     */
    private static DbAccess db = null;
    protected static Logger log = OriLog.getLogger(WrongDataHandler.class);
    private WrongDataHandler(){
    }

    /**
     * The first call creates both the instance and the DbAccess, and later calls return the same
     * object.
     */
    public static WrongDataHandler getInstance() {
        if( instance == null ) {
            instance = new WrongDataHandler();
            db = new DbAccess();
        }
        return instance;
    }


    /**
     * A null or empty version returns at once, and an unknown version matches no branch and does
     * nothing. Exceptions thrown by the handlers that declare them are logged here and swallowed,
     * so the caller never sees a failure.
     */
    public void handleWrongData(String versionNo){
        if( versionNo==null || versionNo.isEmpty() ){ return;}
        try{
            //1.1.083_Release_20160510版本后的修改
            if(versionNo.equals("1.1.083_Release_20160510")){
                handleWorngData20160510();
            }

            //1.2.084_Release_20160729版本后的修改
            if(versionNo.equals("1.2.084_Release_20160729")){
                handleWorngData20160729();
            }
            
            //1.3.085_Release_20160914版本后的修改
            if(versionNo.equals("1.3.085_Release_20160914")){
                handleWorngData20160914();
            }

            //1.3.085_Release_20160927_patch版本后的修改
            if(versionNo.equals("1.3.085_Release_20160927_patch")){
                handleWorngData20160927Patch();
            }

            //1.4.086_Release_20161202_patch版本后的修改
            if(versionNo.equals("1.4.086_Release_20161202_patch")){
                handleWorngData20161202Patch();
            }
           
            //1.5.087_Release_20161230版本后的修改
            if(versionNo.equals("1.5.087_Release_20161230")){
                handleWorngData20161230();
            }

            //1.6.088_Release_20170306版本后的修改
            if(versionNo.equals("1.6.088_Release_20170306")){
            	handleWorngData20170306();
            }

        }catch (Exception ex){
            // Any exception ends this run; steps of the chosen handler after the failing one are
            // skipped.
            log.error(OriLog.logStack(ex));
        }

    }
    
    /**
     * 
     * <p>Description:1.6.088_Release_20170306版本前脏数据处理</p>         
     */
    private void handleWorngData20170306(){
    	// Every snippet returned by the listing is scanned. Each local use or share record without
    	// a dataid gets a new global id. That id is then written either onto the matching row of
    	// the global use-record table or onto a new global row built from the local record, so
    	// both sides carry the same id. The changed local records are saved back as a partial
    	// infosnippet update.
    	try{
    		log.info("开始1.6.088_Release_20170306版本旧数据处理...");
    		SQLService service = SQLService.getDao();
    		TimePeriod activeTimeperiod = ExplorerTpManager.getInstance().getActiveTimeperiod();
            // Table names below are the time period id plus a suffix; an id "tp1" gives
            // "tp1.infosnippet" and "tp1.userecord".
            String dbname = activeTimeperiod.getId();
    		
    		List<IsView> allISLists = ExplorerPipsManager.getInstance().lookISLists("", "", 0, 0);
    		String isid = "";
    		JSONObject infoSnippet = null;
    		JSONArray userecords = null;
    		JSONArray sharerecords = null;
    		JSONArray globalUserecords = null;
    		JSONArray updInfo = null;
    		JSONObject updInfoJson = null;
    		JSONArray updGlobalUserecord = null;
    		for(int i=0;i<allISLists.size();i++){
    			isid = allISLists.get(i).getId();
    			// The JSON form is used here instead of ExplorerPipsManager's entity, and a null
    			// result, which getInfoSnippet returns on any error, skips the snippet.
    			infoSnippet = getInfoSnippet(isid, "", false);
    			if(infoSnippet!=null){
    				updInfo = new JSONArray();//存储本地信息列表更新的记录
    				updInfoJson = new JSONObject();//存储信息详情更新的记录
    				updGlobalUserecord = new JSONArray();//存储全局使用记录更新的记录
    				// The global rows for this snippet are fetched once and searched by both the
    				// use loop and the share loop; a null result means every record without a
    				// dataid gets a new global row.
    				globalUserecords = lookUserecords("*", "isid='"+isid+"'", "");
    				userecords = infoSnippet.optJSONArray("userecord");
    				JSONArray addUserecords = new JSONArray();//存储数据ID为空的使用记录
    				if( userecords!= null && userecords.length() > 0 ){
    					for(int j=0;j<userecords.length();j++){
    						JSONObject userecord = userecords.optJSONObject(j);
    						// Records that already have a dataid are left alone and never enter
    						// the save payloads.
    						if( userecord.optString("dataid").isEmpty() ) {
    							String destpersonname = userecord.optString("destpersonname");
    							// The label time is kept as a Date because the match below
    							// compares getTime() values, so two records match only when their
    							// times agree to the millisecond.
    							Date labeltime = (Date)userecord.opt("labeltime");
    							
    							// One id is written to both the local record and its global
    							// counterpart, which is what links the two afterwards.
    							String globalDataID = DordeniaUtil.createGlobalID();
    							userecord.put("dataid", globalDataID);
    							addUserecords.put(userecord);
    							
    							//查询全局使用记录是否存在对应的一条数据，如果不存在则向全局使用记录同步添加一条数据，并且将其数据ID更新为和情报中心中的使用记录一致
    							//如果存在，则将其数据ID更新为和情报中心中的使用记录一致
    							boolean existInGlobal = false;
    							JSONObject globalUserecord = null;
    							String destpersonname1 = "";
        						Date labeltime1 = null;
        						String type1 = "";//use使用记录  share共享记录
    							if( globalUserecords!= null && globalUserecords.length() > 0 ){
    								for(int k=0;k<globalUserecords.length();k++){
    									globalUserecord = globalUserecords.optJSONObject(k);
    									destpersonname1 = globalUserecord.optString("destpersonname");
    									labeltime1 = (Date)globalUserecord.opt("labeltime");
    									type1 = globalUserecord.optString("type");
    									// A global row matches when destpersonname is equal, its
    									// type is "use" and the label times are equal in
    									// milliseconds; only the first match is updated, because
    									// of the break.
    									if( destpersonname1.equals(destpersonname) && type1.equals("use") && labeltime1.getTime()==labeltime.getTime() ){
    										existInGlobal = true;
    										globalUserecord.put("dataid", globalDataID);
    										updGlobalUserecord.put(globalUserecord);
    										break;
    									}
    								}
    							}
    							
    							if( !existInGlobal ){
    								// The local record's "data" element form is copied, its own id
    								// is removed, and isid and type "use" are set, so the row is
    								// tied to this snippet and not to the local record's id.
    								JSONObject obj = new JSONObject(userecord.toElement("data"));
    								obj.remove("id");
    								obj.put("isid", isid);
    								obj.put("type", "use");
    								updGlobalUserecord.put(obj);
    								log.info("向全局使用记录同步一条本地使用记录，isid："+isid);
    							}
    						}
    					}
    					
    					if( addUserecords.length() > 0 ){
    						updInfoJson.put("userecord", addUserecords);
    					}
    				}
    				
    				// This loop mirrors the use-record loop but compares the "personname" field
    				// and requires type "share".
    				sharerecords = infoSnippet.optJSONArray("sharerecord");
    				JSONArray addSharerecords = new JSONArray();//存储数据ID为空的共享记录
    				if( sharerecords != null && sharerecords.length()>0 ){
    					for(int j=0;j<sharerecords.length();j++){
    						JSONObject sharerecord = sharerecords.optJSONObject(j);
    						// As with use records, only share records with an empty dataid are
    						// given an id and synced.
    						if( sharerecord.optString("dataid").isEmpty() ){
    							String destpersonname = sharerecord.optString("personname");
    							Date labeltime = (Date)sharerecord.opt("labeltime");
    							
    							String globalDataID = DordeniaUtil.createGlobalID();
    							sharerecord.put("dataid", globalDataID);
    							addSharerecords.put(sharerecord);
    							
    							//查询全局使用记录是否存在对应的一条数据，如果不存在则向全局使用记录同步添加一条数据，并且将其数据ID更新为和情报中心中的共享记录一致
    							//如果存在，则将其数据ID更新为和情报中心中的共享记录一致
    							boolean existInGlobal = false;
    							JSONObject globalUserecord = null;
    							String destpersonname1 = "";
        						Date labeltime1 = null;
        						String type1 = "";//use使用记录  share共享记录
    							if( globalUserecords!= null && globalUserecords.length() > 0 ){
    								for(int k=0;k<globalUserecords.length();k++){
    									globalUserecord = globalUserecords.optJSONObject(k);
    									destpersonname1 = globalUserecord.optString("personname");
    									labeltime1 = (Date)globalUserecord.opt("labeltime");
    									type1 = globalUserecord.optString("type");
    									// Same rule as the use match: equal personname, type
    									// "share" and equal label time in milliseconds.
    									if( destpersonname1.equals(destpersonname) && type1.equals("share") && labeltime1.getTime()==labeltime.getTime() ){
    										existInGlobal = true;
    										globalUserecord.put("dataid", globalDataID);
    										updGlobalUserecord.put(globalUserecord);
    										break;
    									}
    								}
    							}
    							
    							if( !existInGlobal ){
    								// Built the same way as the new use row, but with type
    								// "share".
    								JSONObject obj = new JSONObject(sharerecord.toElement("data"));
    								obj.remove("id");
    								obj.put("isid", isid);
    								obj.put("type", "share");
    								updGlobalUserecord.put(obj);
    								log.info("向全局使用记录同步一条库外共享记录，isid："+isid);
    							}
    						}
    					}
    					
    					if( addSharerecords.length() > 0 ){
    						updInfoJson.put("sharerecord", addSharerecords);
    					}
    				}
    				
    				// isNull is true for an absent key, so an update entry is added only if at
    				// least one use or share record received an id; it carries the snippet id and
    				// only the changed records.
    				if( !updInfoJson.isNull("userecord") || !updInfoJson.isNull("sharerecord")){
    					updInfoJson.put("id", isid);
    					updInfo.put(updInfoJson);
    				}
    				// The infosnippet save receives only the partial entry built above, not the
    				// whole snippet.
    				if( updInfo.length() > 0 ){
    					service.save(dbname+".infosnippet",updInfo);
    				}
    				// Global rows are added only inside the empty-dataid branches, which also fill
    				// updInfo, so this save happens only together with the infosnippet save above.
    				if( updGlobalUserecord.length() > 0 ){
    					service.save(dbname+".userecord",updGlobalUserecord);
    				}
    				
    				if( updInfo.length()>0 ){
    					// Only snippets whose category contains the to-do or anniversary wording
    					// get sync entries, and only after both saves, so addSyscUpdrecord reads
    					// the new dataids.
    					String infocat = infoSnippet.optJSONObject("property").optString("infocat");
    					if( infocat.contains("待办事宜") || infocat.contains("纪念日") ){
    						//需要同步更新更新日志表中
    						addSyscUpdrecord(isid);
    					}
    				}
    			}
    		}
    		log.info("完成1.6.088_Release_20170306版本旧数据处理。");
    	}catch(Exception e){
    		log.error(OriLog.logStack(e));
    	}
    }
    
    /**
     * Re-reads every global use-record row of the snippet. For each row that has a dataid, it
     * records a data-sync update under a fixed module id, with datatype "6" for type "use" and "7"
     * for type "share".
     */
    private void addSyscUpdrecord(String isid){
    	String moduleId = "a3447940-3682-1350-c354-47e751052";
    	JSONArray lookUserecords = lookUserecords("*", "isid='"+isid+"'", "");
		if( lookUserecords != null && lookUserecords.length() > 0 ){
			for(int j=0;j<lookUserecords.length();j++){
				JSONObject globaluserecord = lookUserecords.optJSONObject(j);
				// A row without dataid cannot be referenced in the sync log, so it is logged and
				// skipped.
				if( globaluserecord.isNull("dataid") ){
					log.error("userecord 表中isid='"+isid+"'的使用记录缺少dataid字段，添加同步更新记录失败！");
					continue;
				}
				String dataid = globaluserecord.optString("dataid");
				String type = globaluserecord.optString("type");
				String datatype = "";
				if( type.equals("use") ){//use使用记录  share共享记录
					datatype = "6";
				}else if( type.equals("share") ){
					datatype = "7";
				}
				
				// Types other than "use" or "share" leave datatype empty; the row is logged and no
				// update is recorded.
				if( datatype.isEmpty() ){
					log.error("userecord 表中isid='"+isid+"'的使用记录type字段为空，添加同步更新记录失败！");
				}else{
					DataSyncService.getInstance().recordUpdate(moduleId, 1, dataid, datatype);
				}
			}
		}
    }
    
    /**
     * 获取使用记录
     * 
     * 
     * @param fieldLists
     * @param condition
     * @param tpid
     * @return JSONArray userecords
     */
    public JSONArray lookUserecords(String fieldLists,
            String condition, String tpid) {
        // Sends a request with fieldlists, tpid and, only if non-empty, condition to the bus
        // service "PipsAccessService.lookUserecords". The result is cast to a JSONArray. Any
        // exception, including a failed cast, is logged and null is returned, so callers must
        // check for null.
        try {
            JSONObject requestdata = new JSONObject();
            requestdata.put("fieldlists",fieldLists);
            if (condition != null && !condition.isEmpty()) {
                requestdata.put("condition",condition);
            }
            requestdata.put("tpid",tpid);

            JSONArray array = (JSONArray) Service.execute(
                    "PipsAccessService.lookUserecords",requestdata,true);
            return array;
        } catch (Exception ex) {
            log.error(ex);
        }
        return null;
    }

    /**
     * 获取情报详情
     * 
     * @param isid
     * @param tpid
     * @param loadunstru
     * @return JSONObject infoSnippet
     */
    public JSONObject getInfoSnippet(String isid, String tpid,
            boolean loadunstru) {
        // Sends tpid, id and fetchfile to the bus service "PipsAccessService.getInfoSnippet" and
        // casts the answer to a JSONObject. Errors are logged and yield null; loadunstru is passed
        // through as fetchfile.
        try {
            JSONObject requestdata = new JSONObject();
            requestdata.put("tpid",tpid);
            requestdata.put("id", isid);
            requestdata.put("fetchfile",loadunstru);

            JSONObject ret = (JSONObject) Service.execute(
                    "PipsAccessService.getInfoSnippet",requestdata,true);
            return ret;
        } catch (Exception ex) {
            log.error(ex);
        }
        return null;

    }
    
    private void addDataidToUserecord(){
    	
    }


    /**
     * <p>Description:1.5.087_Release_20161230版本处理，
        各备忘杂记目录下的信息，将应用事件/过程修改为内容域中的事件名称和过程名称         
     */
    private void handleWorngData20161230(){
    	// Works through eleven memo catalog paths. For every snippet listed under each path, a
    	// non-null applyevent is moved into eventname and a non-null applyproc into procname, both
    	// in the main structure. The old keys are then set to JSONObject.NULL in both the main
    	// structure and the property object.
    	String[] changePaths = {"生活内容-一般信息-一般备忘杂记","生活内容-工作主业-工作备忘杂记",
    			                "生活内容-兼职工作-兼职备忘杂记","生活内容-党团协会-社团备忘杂记",
    			                "生活内容-亲属往来-亲属备忘杂记","生活内容-家居生活-家居备忘杂记",
    			                "生活内容-孩子养育-育子备忘杂记","生活内容-外出旅游-外出备忘杂记",
    			                "生活内容-朋友社交-社交备忘杂记","生活内容-校园生活-校园备忘杂记",
    			                "生活内容-个人空间-个人备忘杂记"};
    	Percnode percNodeTemp = null;
    	List<IsView> listTemp = null;
    	InfoSnippet infoSnippet = null;
		MainStruct mainstruct = null;
		Object objApplyevent = null;
		Object objApplyproc = null;
    	for(int i=0;i<changePaths.length;i++){
    		percNodeTemp = ExplorerPipsManager.getInstance().getPercNode("", changePaths[i], true, 0, 0);
    		// Paths that do not resolve to a node, or that list no entries, are skipped without
    		// logging.
    		if( percNodeTemp == null ){ continue;}
    		listTemp = percNodeTemp.getIsList();
    		if(listTemp==null || listTemp.isEmpty()){continue;}
    		for(int j=0;j<listTemp.size();j++){
    			infoSnippet = ExplorerPipsManager.getInstance().getInfoSnippet(listTemp.get(j).getId(), "", false);
    			if( infoSnippet != null ){
    				mainstruct = infoSnippet.getMainstruct();
    				objApplyevent = mainstruct.get("applyevent");
    				if( objApplyevent != null ){
    					mainstruct.put("eventname", objApplyevent.toString());
    					// The key is kept with JSONObject.NULL instead of being removed, the same
    					// way delOrgnameField and delNoteField clear their fields.
    					mainstruct.put("applyevent", JSONObject.NULL);
    					infoSnippet.getProperty().put("applyevent", JSONObject.NULL);
    				}
    				objApplyproc = mainstruct.get("applyproc");
    				if( objApplyproc != null ){
    					mainstruct.put("procname", objApplyproc.toString());
    					mainstruct.put("applyproc", JSONObject.NULL);
    					infoSnippet.getProperty().put("applyproc", JSONObject.NULL);
    				}
    				
    				// Saved for every fetched snippet, whether or not either field was moved.
    				ExplorerPipsManager.getInstance().updateInfoSnippet(infoSnippet);
    			}
    		}
    		log.info("脏数据处理，"+changePaths[i]+"：应用事件/过程修改为内容域中的事件名称和过程名称");
    	}
    	
    }

    /**
     * <p>Description:1.4.086_Release_20161202_patch版本处理，
        重新更新各资质证件目录下的信息，以提取个体属性及语义类别         
     */
    private void handleWorngData20161202Patch(){
    	// For each of the four certificate catalog paths, every listed snippet is fetched and
    	// passed unchanged through updateInfoSnippet; the re-save itself is the whole repair.
    	String[] changePaths = {"生活内容-工作主业-工作资质证件信息","生活内容-兼职工作-兼职资质证件信息",
    			                "生活内容-党团协会-社团资质证件信息","生活内容-个人空间-个人资质证件"};
    	Percnode percNodeTemp = null;
    	List<IsView> listTemp = null;
    	for(int i=0;i<changePaths.length;i++){
    		percNodeTemp = ExplorerPipsManager.getInstance().getPercNode("", changePaths[i], true, 0, 0);
    		if( percNodeTemp == null ){ continue;}
    		listTemp = percNodeTemp.getIsList();
    		if(listTemp==null || listTemp.isEmpty()){continue;}
    		for(int j=0;j<listTemp.size();j++){
    			ExplorerPipsManager.getInstance().updateInfoSnippet(ExplorerPipsManager.getInstance().getInfoSnippet(listTemp.get(j).getId(), "", false));
    			log.info("脏数据处理，更新资质证件类信息以提取个体属性及语义类别");
    		}
    	}
    }
    
    /**
     * <p>Description:1.3.085_Release_20160927_patch版本处理，
     	生活内容-财产管理-保险记录：beforetimelen字段修改为aftertimelen         
     */
    private void handleWorngData20160927Patch(){
    	// Selects snippets by exact inhertitle match and, for each, copies beforetimelen into
    	// aftertimelen before clearing beforetimelen; reversing these two puts would lose the
    	// value.
    	String inhertitle = "生活内容-财产管理-保险记录";
    	String sql = "inhertitle='" + inhertitle +"'";
    	List<IsView> lookISLists = ExplorerPipsManager.getInstance().lookISLists(sql, "", 0, 0);
    	if( lookISLists == null || lookISLists.isEmpty() ){ return;}
    	for(int i=0;i<lookISLists.size();i++){
    		IsView isview = lookISLists.get(i);
			InfoSnippet infoSnippet = ExplorerPipsManager.getInstance().getInfoSnippet(isview.getId(), "", false);
			infoSnippet.getMainstruct().put("aftertimelen", infoSnippet.getMainstruct().get("beforetimelen"));
			// Plain Java null is written here, unlike the JSONObject.NULL used by the other
			// clearing steps.
			infoSnippet.getMainstruct().put("beforetimelen", null); 
			ExplorerPipsManager.getInstance().updateInfoSnippet(infoSnippet);
			log.info("脏数据处理，生活内容-财产管理-保险记录的beforetimelen改为aftertimelen，isid:"+infoSnippet.getId());
		}
		
    }
    
    /**
     * <p>Description:1.3.085_Release_20160914版本处理，
		各备忘杂记目录下的信息增加序号字段，
		备忘杂记模板支持对序号的支持。     
     */
    private void handleWorngData20160914(){
    	// Adds a default serial number to entries under eleven memo paths.
    	log.info("1.3.085_Release_20160914脏数据处理，备忘杂记模板支持对序号的支持。");
    	
    	String[] changePaths = {"生活内容-工作主业-工作备忘杂记","生活内容-兼职工作-兼职备忘杂记",
								"生活内容-党团协会-社团备忘杂记","生活内容-个人空间-个人备忘杂记",
								"生活内容-一般信息-一般备忘杂记","生活内容-亲属往来-亲属备忘杂记",
								"生活内容-朋友社交-社交备忘杂记","生活内容-校园生活-校园备忘杂记",
								"生活内容-外出旅游-外出备忘杂记","生活内容-孩子养育-育子备忘杂记",
								"生活内容-家居生活-家居备忘杂记"};
    	for(int i=0;i<changePaths.length;i++){
    		try{
    			// Each path has its own try, so a failure in one path is logged and the remaining
    			// paths still run.
    			addSerialnoField(changePaths[i]);
    		}catch(Exception ex){
    			log.error(OriLog.logStack(ex));
    		}
    	}
    	
    	log.info("1.3.085_Release_20160914脏数据处理完成。");
	}

    /**
     * <p>Description:1.1.083_Release_20160510版本处理：
     生活内容-财产管理-股东账户 目录下的数据修改为生活内容-财产管理-股票账户，信息类别和标签同步修改为股票账户；
     孩子成长足迹记录的信息类别修改为大事记；
     删除大事记中的组织字段，资质证件信息增加数据大小和格式，增加序号字段，
     重新更新随笔感想和大事记类信息，删除注释字段。         
     */
    private void handleWorngData20160510() throws Exception{
        //生活内容-财产管理-股东账户 该目录下的数据对应目录修改为生活内容-财产管理-股票账户，标签不在股票账户的标签中时改为股票账户
        String inhertitle = "生活内容-财产管理-股票账户";
        String wronginhertitle = "生活内容-财产管理-股东账户";
        String sql = "";
        List<IsView> lookISLists = null;
        List<IsView> list = null;
        Percnode percNode = null;
        // Every direct save in this method targets a table named after the active time period id.
        TimePeriod activeTimeperiod = ExplorerTpManager.getInstance().getActiveTimeperiod();
        String dbname = activeTimeperiod.getId();
        LDataConverter lconverter=new LDataConverter();
        String tbname = dbname+".percnode";
        String tbnameInfo = dbname+".infosnippet";
        SQLService service = SQLService.getDao();
        boolean update = false;
        // Only the stock-account step sits inside this try; a failure there is logged and the
        // later steps still run. Exceptions from the later steps reach handleWrongData and end the
        // run.
        try{
            //修改知觉结构中的信息类别和标签
            percNode = ExplorerPipsManager.getInstance().getPercNode("", inhertitle, true, 0, 0);
            list = percNode.getIsList();
            // The node's label names form the allowed set; an entry keeps its label only if it
            // appears in this set.
            List<Label> labelList = percNode.getLabelList();
            List<String> listLabel = new ArrayList<String>();
            //修改顶点更新时间表
            boolean updateNodeUpdatedTimePath = db.updateNodeUpdatedTimePath("生活内容-财产管理-股东账户", "生活内容-财产管理-股票账户");
            log.info("修改顶点更新时间表的Path:生活内容-财产管理-股东账户->生活内容-财产管理-股票账户："+updateNodeUpdatedTimePath);
            for(int i=0;i<labelList.size(); i++){
                listLabel.add(labelList.get(i).getName());
                log.info("当前股票账户的3级路径有："+labelList.get(i).getName());
            }
            if(list != null && !list.isEmpty()) {
                for(int i=0; i< list.size(); i++) {
                    Object objinfocat = list.get(i).get("infocat");
                    // Example: an entry with the old category and label "X" not among the node's
                    // labels becomes the new category with label "股票账户"; an entry whose label is
                    // listed keeps it.
                    if( objinfocat.toString().equals("信息类别-账户资料-股东账户")){
                        update = true;
                        list.get(i).put("infocat", "信息类别-账户资料-股票账户");
                        if(!listLabel.contains(list.get(i).get("label").toString())) list.get(i).put("label", "股票账户");
                    }
                }
            }
            // The node is saved only when at least one embedded entry changed.
            if(update) {
                percNode.setIsList(list);
                JSONObject execute = service.save(tbname, lconverter.EntityToJson(percNode));
                log.info("脏数据处理，感知结构内“股东账户”修改为“股票账户”:"+ execute );
            }

            //修改全局信息表和信息详情

            sql="inhertitle='" + inhertitle +"'";
            String sqlWrong ="inhertitle='" + wronginhertitle +"'";
            lookISLists = ExplorerPipsManager.getInstance().lookISLists(sql, "", 0,0);
            List<IsView> lookISListsWrong = ExplorerPipsManager.getInstance().lookISLists(sqlWrong, "", 0,0);
            // Entries under both the new and the old path are handled in one pass.
            lookISLists.addAll(lookISListsWrong);
            if( !lookISLists.isEmpty() ){
                tbname = dbname+".islist";
                for(int i=0;i<lookISLists.size();i++){
                    IsView isview = lookISLists.get(i);
                    // Entries already in the new category are skipped, so running this again
                    // changes nothing for them.
                    if( !isview.get("infocat").toString().equals("信息类别-账户资料-股票账户")){
                        InfoSnippet infoSnippet = ExplorerPipsManager.getInstance().getInfoSnippet(isview.getId(), "", false);
                        infoSnippet.getProperty().put("infocat", "信息类别-账户资料-股票账户");
                        //需要更新infomainstruct
                        infoSnippet.getMainstruct().put("infocat", "信息类别-账户资料-股票账户");
                        // A null label is left as it is; only a non-null label outside the allowed
                        // set is replaced.
                        if(infoSnippet.getLabel() != null && !listLabel.contains(infoSnippet.getLabel())) {
                            infoSnippet.setLabel("股票账户");
                        }
                        // The snippet and its list row are saved directly. The snippet is then
                        // re-read and passed to updateInfoSnippet, so that call works on the
                        // stored values, not the in-memory copy.
                        JSONObject saveinfoSnippet = service.save(tbnameInfo, lconverter.EntityToJson(infoSnippet));
                        log.info("脏数据处理，信息详情“股东账户”修改为“股票账户”"+saveinfoSnippet);
                        isview.put("infocat", "信息类别-账户资料-股票账户");
                        if(!listLabel.contains(isview.get("label").toString())) isview.put("label", "股票账户");
                        JSONObject save = service.save(tbname, lconverter.EntityToJson(isview));
                        log.info("脏数据处理，全局信息列表“股东账户”修改为“股票账户”："+save);
                        infoSnippet = ExplorerPipsManager.getInstance().getInfoSnippet(isview.getId(), "", false);
                        ExplorerPipsManager.getInstance().updateInfoSnippet(infoSnippet);
                    }
                }
            }

        }catch(Exception ex){
            log.error(OriLog.logStack(ex));
        }

        //孩子成长足迹记录的信息类别由过程记录改为大事记，同步修改全局信息表、信息详情和知觉结构
        inhertitle = "生活内容-孩子养育-孩子成长足迹记录";
        //定义信息列表检查
        sql="inhertitle='" + inhertitle +"'";
        // The child growth-record section changes the category from process record to milestone in
        // the list table, the snippet details and the node's embedded list.
        lookISLists = ExplorerPipsManager.getInstance().lookISLists(sql, "", 0,0);
        if( !lookISLists.isEmpty() ){
            tbname = dbname+".islist";
            for(int i=0;i<lookISLists.size();i++){
                IsView isview = lookISLists.get(i);
                Object objInfocat = isview.get("infocat");
                // Only entries still in the old category are rewritten; the list row is saved
                // before the snippet.
                if( objInfocat.toString().equals("信息类别-过程记录-孩子成长足迹记录")){
                    isview.put("infocat", "信息类别-大事记-孩子成长足迹记录");
                    JSONObject save = service.save(tbname, lconverter.EntityToJson(isview));
                    log.info("脏数据处理，全局信息表将信息类别路径修改为信息类别-大事记-孩子成长足迹记录，result:"+save);
                    InfoSnippet infoSnippet = ExplorerPipsManager.getInstance().getInfoSnippet(isview.getId(), "", false);
                    infoSnippet.getMainstruct().put("infocat", "信息类别-大事记-孩子成长足迹记录");
                    infoSnippet.getProperty().put("infocat", "信息类别-大事记-孩子成长足迹记录");
                    JSONObject saveinfoSnippet = service.save(tbnameInfo, lconverter.EntityToJson(infoSnippet));
                    log.info("脏数据处理，信息详情将信息类别路径修改为信息类别-大事记-孩子成长足迹记录，result:"+saveinfoSnippet);
                }
            }

            //检查知觉结构
            tbname = dbname+".percnode";
            // The node repair sits inside the non-empty check, so it is skipped when the listing
            // finds no entries.
            percNode = ExplorerPipsManager.getInstance().getPercNode("", inhertitle, true, 0, 0);
            update = false;
            list = percNode.getIsList();
            if(list != null && !list.isEmpty()) {
                for(int i=0; i< list.size(); i++) {
                    IsView isview = list.get(i);
                    Object objInfocat = isview.get("infocat");
                    if( objInfocat.toString().equals("信息类别-过程记录-孩子成长足迹记录")){
                        list.get(i).put("infocat", "信息类别-大事记-孩子成长足迹记录");
                        update = true;
                    }
                }
            }
            // As in the stock-account step, the node is saved only if an embedded entry changed.
            if(update) {
                percNode.setIsList(list);
                service.save(tbname, lconverter.EntityToJson(percNode));
            }
        }

        //删除各大事记目录下信息中的组织字段
        String[] changePaths = {"生活内容-个人空间-个人大事记","生活内容-孩子养育-育子大事记","生活内容-朋友社交-社交大事记","生活内容-亲属往来-亲属大事记","生活内容-家居生活-家居大事记"};
        for(int i=0;i<changePaths.length;i++){
            // Clears orgname in five milestone catalog paths.
            delOrgnameField(changePaths[i], lconverter, dbname, service);
        }
        //资质证件信息增加数据大小和数据格式字段
        changePaths = new String[]{"生活内容-工作主业-工作资质证件信息","生活内容-兼职工作-兼职资质证件信息","生活内容-党团协会-社团资质证件信息",
                "生活内容-个人空间-个人资质证件"};
        for(int i=0;i<changePaths.length;i++){
            // Certificate entries get a size of 0 and the format "html".
            handleZiZhiZhengJian(changePaths[i], lconverter, dbname, service);
        }
		
		
        //新增序号字段
        changePaths = new String[]{"生活内容-工作主业-工作资质证件信息","生活内容-兼职工作-兼职资质证件信息","生活内容-党团协会-社团资质证件信息",
                "生活内容-个人空间-个人资质证件","生活内容-财产管理-收藏记录","生活内容-运动健康医疗-医药用品信息","生活内容-一般信息-一般物品信息","生活内容-财产管理-重要物品记录",
                "生活内容-亲属往来-亲属往来邮件","生活内容-朋友社交-社交邮件","生活内容-党团协会-社团邮件","生活内容-兼职工作-兼职邮件","生活内容-工作主业-工作邮件",
                "生活内容-个人空间-个人邮件"};
        for(int i=0;i<changePaths.length;i++){
            // Adds serialno to entries under fourteen paths; unlike the per-version serial repair,
            // an exception here is not caught per path.
            addSerialnoField(changePaths[i]);
        }


        //重新更新随笔感想类信息
        inhertitle = "信息类别-随笔感想";
        // Each call re-saves every snippet under the child nodes listed in that root's configs.
        reUpdateInfoSnippet(inhertitle);

        //重新更新大事记类信息
        inhertitle = "信息类别-大事记";
        reUpdateInfoSnippet(inhertitle);
        //删除注释字段
        changePaths = new String[]{"生活内容-运动健康医疗-医药用品信息","生活内容-财产管理-重要物品记录","生活内容-财产管理-收藏记录"};
        for(int i=0;i<changePaths.length;i++){
            delNoteField(changePaths[i]);
        }
    }

    /**
     * Every snippet under the path gets dsize 0 (as a long) in its main structure and dformat
     * "html" in its property, and is saved directly. The list row gets the same two fields. All
     * entries embedded in the path's node are then set the same way, and the node is saved once.
     * Values are overwritten whether or not they were present.
     */
    private void handleZiZhiZhengJian(String inhertitle, LDataConverter lconverter, String dbname, SQLService service) throws Exception{
        String sql = "inhertitle='" + inhertitle +"'";
        List<IsView> lookISLists = ExplorerPipsManager.getInstance().lookISLists(sql, "", 0,0);
        if( lookISLists == null || lookISLists.isEmpty() ){ return; }
        String tbname = dbname+".islist";
        String tbnameInfo = dbname+".infosnippet";
        IsView isview;
        InfoSnippet infoSnippet;
        JSONObject save;
        JSONObject saveinfoSnippet;
        for(int i=0;i<lookISLists.size();i++){
            isview = lookISLists.get(i);
            infoSnippet = ExplorerPipsManager.getInstance().getInfoSnippet(isview.getId(), "", false);
            infoSnippet.getMainstruct().put("dsize", Long.parseLong("0") );
            infoSnippet.getProperty().put("dformat", "html");
            saveinfoSnippet = service.save(tbnameInfo, lconverter.EntityToJson(infoSnippet));
            // The logged value is the save result, not the snippet id.
            log.info("脏数据处理，资质证件信息增加非结构数据格式和大小，isid:"+saveinfoSnippet);

            isview.put("dsize", Long.parseLong("0") );
            isview.put("dformat", "html");
            save = service.save(tbname, lconverter.EntityToJson(isview));
            log.info("脏数据处理，资质证件信息增加非结构数据格式和大小，isid:"+save);
        }
        String tbname2 = dbname+".percnode";
        Percnode percNode = ExplorerPipsManager.getInstance().getPercNode("", inhertitle, true, 0, 0);
        List<IsView> list = percNode.getIsList();
        if(list != null && !list.isEmpty()) {
            for(int i=0;i<list.size();i++){
                IsView isview1 = list.get(i);
                isview1.put("dsize", Long.parseLong("0"));
                isview1.put("dformat", "html");
            }
            percNode.setIsList(list);
            service.save(tbname2, lconverter.EntityToJson(percNode));
        }
    }

    /**
     * The root node's configs give the names of its child nodes; each name is resolved to its own
     * node, and every snippet listed there is re-saved through updateInfoSnippet. Example: a root
     * with three configs leads to three child nodes being visited.
     */
    private void reUpdateInfoSnippet(String infocatFirst) {
        Percnode percNode = ExplorerPipsManager.getInstance().getPercNode("", infocatFirst, true, 0, 0);
        List<Nodeconfig> configs = percNode.getConfigs();
        String[] changePaths = new String[configs.size()];
        Percnode percNodeTemp = null;
        List<IsView> listTemp = null;
        for(int i=0;i<configs.size();i++){
            changePaths[i] = configs.get(i).getName();
            percNodeTemp = ExplorerPipsManager.getInstance().getPercNode("", changePaths[i], true, 0, 0);
            if( percNodeTemp == null ){ continue;}
            listTemp = percNodeTemp.getIsList();
            if(listTemp==null || listTemp.isEmpty()){continue;}
            for(int j=0;j<listTemp.size();j++){
                ExplorerPipsManager.getInstance().updateInfoSnippet(ExplorerPipsManager.getInstance().getInfoSnippet(listTemp.get(j).getId(), "", false));
                log.info("脏数据处理，更新信息以提取个体属性");
            }
        }
    }

    /**
     * <p>Description:删除信息详情中的组织字段</p>
     */
    private void delOrgnameField(String inhertitle, LDataConverter lconverter, String dbname, SQLService service)throws Exception{
        // For every snippet under the path that has an orgname, the field is first saved as an
        // empty string. The snippet is then re-read and saved again with JSONObject.NULL, so each
        // affected snippet is updated twice.
        String sql = "inhertitle='" + inhertitle +"'";
        List<IsView> lookISLists = ExplorerPipsManager.getInstance().lookISLists(sql, "", 0,0);
        if( lookISLists == null || lookISLists.isEmpty() ){ return; }
        IsView isview;
        InfoSnippet infoSnippet;
        for(int i=0;i<lookISLists.size();i++){
            isview = lookISLists.get(i);
            infoSnippet = ExplorerPipsManager.getInstance().getInfoSnippet(isview.getId(), "", false);
            Object objOrgname = infoSnippet.getMainstruct().get("orgname");
            if( objOrgname != null ) {
                infoSnippet.getMainstruct().put("orgname", "");
                ExplorerPipsManager.getInstance().updateInfoSnippet(infoSnippet);
                infoSnippet = ExplorerPipsManager.getInstance().getInfoSnippet(isview.getId(), "", false);
                infoSnippet.getMainstruct().put("orgname", JSONObject.NULL);
                ExplorerPipsManager.getInstance().updateInfoSnippet(infoSnippet);
                log.info("脏数据处理，信息详情删除个人类大事记中的“所属组织”字段，isid:" + infoSnippet.getId());
            }
        }
    }

    /**
     * For every snippet under the path whose main structure has a note, note is set to
     * JSONObject.NULL and saved through updateInfoSnippet; snippets without a note are not fetched
     * again or saved.
     */
    private void delNoteField(String inhertitle) {
        String sql = "inhertitle='" + inhertitle +"'";
        List<IsView> lookISLists = ExplorerPipsManager.getInstance().lookISLists(sql, "", 0,0);
        if( lookISLists == null || lookISLists.isEmpty() ){ return; }
        IsView isview;
        InfoSnippet infoSnippet;
        for(int i=0;i<lookISLists.size();i++){
            isview = lookISLists.get(i);
            infoSnippet = ExplorerPipsManager.getInstance().getInfoSnippet(isview.getId(), "", false);
            Object objOrgname = infoSnippet.getMainstruct().get("note");
            if( objOrgname != null ) {
                infoSnippet.getMainstruct().put("note", JSONObject.NULL);
                ExplorerPipsManager.getInstance().updateInfoSnippet(infoSnippet);
                log.info("脏数据处理，信息详情删除“注释”字段，isid:" + infoSnippet.getId());
            }
        }
    }

    /**
     * <p>Description:新增序号字段</p>         
     */
    private void addSerialnoField(String inhertitle) throws Exception{
        // Only list entries without a serialno value are touched, and the check reads the list
        // row, not the snippet. For those entries, the snippet gets Integer 0 as serialno in both
        // the main structure and the property object.
        String sql = "inhertitle='" + inhertitle +"'";
        List<IsView> lookISLists = ExplorerPipsManager.getInstance().lookISLists(sql, "", 0,0);
        if( lookISLists == null || lookISLists.isEmpty() ){ return; }
        IsView isview;
        InfoSnippet infoSnippet;
        for(int i=0;i<lookISLists.size();i++){
            isview = lookISLists.get(i);
            Object objSerialno = isview.get("serialno");
            if(objSerialno == null){
                infoSnippet = ExplorerPipsManager.getInstance().getInfoSnippet(isview.getId(), "", false);
                infoSnippet.getMainstruct().put("serialno", Integer.parseInt("0"));
                infoSnippet.getProperty().put("serialno", Integer.parseInt("0"));
                ExplorerPipsManager.getInstance().updateInfoSnippet(infoSnippet);
                log.info("脏数据处理，信息详情增加默认序号0，isid:" + infoSnippet.getId());
            }
        }
    }

    /**
     * <p>Description:1.2.084_Release_20160729版本处理，
          修正孩子成长足迹记录的信息类别，并处理知觉结构表中该目录的记录			
     */
    private void handleWorngData20160729() throws Exception{
        // Repeats the category change on the list table for the child growth-record path. It then
        // queries the node table directly and saves an object holding only the id for each
        // returned row.
        String wronginhertitle = "生活内容-孩子养育-孩子成长足迹记录";
        String sql = "";
        TimePeriod activeTimeperiod = ExplorerTpManager.getInstance().getActiveTimeperiod();
        String dbname = activeTimeperiod.getId();
        String tbname = dbname+".percnode";
        SQLService service = SQLService.getDao();
        LDataConverter lconverter=new LDataConverter();
        sql="inhertitle='" + wronginhertitle +"'";
        List<IsView> lookISLists = ExplorerPipsManager.getInstance().lookISLists(sql, "", 0,0);
        if( !lookISLists.isEmpty() ){
            // tbname points at the list table here and is switched back to the node table below;
            // each save uses the value current at that point.
            tbname = dbname+".islist";
            for(int i=0;i<lookISLists.size();i++){
                IsView isview = lookISLists.get(i);
                Object objInfocat = isview.get("infocat");
                if( objInfocat.toString().equals("信息类别-过程记录-孩子成长足迹记录")){
                    isview.put("infocat", "信息类别-大事记-孩子成长足迹记录");
                    JSONObject save = service.save(tbname, lconverter.EntityToJson(isview));
                    log.info("脏数据处理，全局信息表将信息类别路径修改为信息类别-大事记-孩子成长足迹记录，result:"+save);
                }
            }
        }

        tbname = dbname+".percnode";
        sql = " select * from "+tbname+" where inhertitle='"+wronginhertitle+"'";
        try {
            // The raw query answer must carry returncode 1; anything else, or null, ends the
            // method without logging.
            JSONObject execute = service.execute(sql);
            if (execute == null) return;
            if (!execute.has("returncode") || execute.optInt("returncode") != 1)
                return;
            // Rows are read from the first element of the outer "result" array, under its own
            // "result" array.
            JSONArray dataArray = execute.optJSONArray("result").optJSONObject(0).optJSONArray("result");
            if(dataArray.length()>0){
                JSONArray upds = new JSONArray();

                if(dataArray != null && dataArray.length() > 0) {
                    for( int i = 0; i < dataArray.length(); i++) {
                        JSONObject data = dataArray.getJSONObject(i);
                        String id = data.optString("id");
                        // Rows without an id are skipped because the payload consists of the id
                        // alone.
                        if(id == null || id.isEmpty()) {
                            continue;
                        }
                        JSONObject del = new JSONObject();
                        del.put("id", id);
                        upds.put(del);
                    }
                }
                if(upds.length()>0){
                    for(int i=0;i<upds.length();i++){
                        // Each id-only object is saved in its own call, and the success message is
                        // logged once per row.
                        service.save(tbname, upds.optJSONObject(i));
                        log.info("handle wrong data success for "+ wronginhertitle);
                    }
                }

            }

        } catch (Exception ex) {
            log.error(OriLog.logStack(ex));
        }
    }

}
