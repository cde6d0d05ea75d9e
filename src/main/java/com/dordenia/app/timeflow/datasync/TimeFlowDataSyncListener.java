/*
 * Moves TimeFlow timecards and their use and share records between the desktop information-snippet
 * store and a mobile data synchronizer. On the outbound path, getBusinessDatas turns requested ids
 * into JSON bodies. On the inbound path, handleBusinessData applies incoming records: addIS and
 * updateIS create or edit snippets, deletions go through OISEditorProcessor, and addShareRecord
 * attaches use or share entries. handleBusinessData then reports which records were saved.
 * notifyStateChanged drives a progress window on the Swing thread. setmMainView and
 * setDataSynchronizer must be called before sync events arrive, because the progress handling
 * reads both fields.
 */
package com.dordenia.app.timeflow.datasync;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.timeflow.client.view.TimeFlowView;
import com.dordenia.app.timeflow.common.TimeFlowIS;
import com.dordenia.app.timeflow.service.core.TimeFlowBusiness;
import com.dordenia.app.timeflow.service.database.TimeFlowDBProxy;
import com.dordenia.data.service.SQLService;
import com.dordenia.framework.datasync.data.UpdateRecord;
import com.dordenia.framework.datasync.event.DataSyncEvent;
import com.dordenia.framework.datasync.event.DataSyncListener;
import com.dordenia.framework.datasync.synchronizer.MobileDataSynchronizer;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class TimeFlowDataSyncListener implements DataSyncListener{

	/**
	 * 日志
	 */
	protected Logger log = OriLog.getLogger(TimeFlowDataSyncListener.class);
	
	private QRCodeFrame qrCodeFrame;
	private TimeFlowView mMainView;
	
	/**数据同步进度界面*/
	private DataSyncProgressFrame dataSyncProFrame;
	/**
	 * Passed to every progress frame created at sync start. It must be set before the first start
	 * event, or the frame receives null.
	 */
	private MobileDataSynchronizer dataSynchronizer;
	
	private TimeFlowBusiness mTimeFlowBusiness = new TimeFlowBusiness();
	/**
	 * Shared proxy, used here only to find every timecard that points at a given information
	 * snippet.
	 */
	TimeFlowDBProxy mTimeFlowDB = TimeFlowDBProxy.getInstance();
	
	/**
	 * Read once when the listener is constructed, so a later change of the system user is not
	 * reflected in user or concact.
	 */
	DordeniaUser user = DordeniaSystem.getInstance().getUser();
	String concact = user.getUname();

	/**
	 * Runs on the Swing event thread through invokeLater, so the frame fields are touched only
	 * there. mMainView must already be set, because it is dereferenced for every event.
	 */
	public void notifyStateChanged(DataSyncEvent event) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				// 数据同步进度界面
				mMainView.isQCFrameOpen();
				// Each start event builds a fresh frame bound to the current synchronizer and
				// replaces the reference to any earlier frame.
				if (event.getEventType() == 0) {// 同步开始时
					dataSyncProFrame = new DataSyncProgressFrame(dataSynchronizer);
					dataSyncProFrame.lockFrame(mMainView);
				}
				// Events that arrive before any start event are dropped, because no frame exists
				// yet.
				if (dataSyncProFrame != null) dataSyncProFrame.dataSyncProgress(event);
			}
		});
	}

	public void setQrCodeFrame(QRCodeFrame qrCodeFrame) {
		this.qrCodeFrame = qrCodeFrame;
	}
	public void setmMainView(TimeFlowView mMainView) {
		this.mMainView = mMainView;
	}
	
	
	/**
	 * Builds one wrapper per resolvable request entry, holding datatype and databody. Ids that are
	 * not found, or that throw while being read, are logged or skipped, so the returned array can
	 * be shorter than the input. The business helper is recreated on every call.
	 */
	public JSONArray getBusinessDatas(JSONArray jsona) {
		mTimeFlowBusiness = new TimeFlowBusiness();
		
		JSONArray array = new JSONArray();
		JSONObject jsobj = null;
		
		JSONObject returnJSObj = null;
		String dataId = null;
		String dataType = null;
		for (int j = 0; j < jsona.length(); j++) {
			jsobj = jsona.optJSONObject(j);
			dataType = jsobj.optString("datatype");
			dataId = jsobj.optString("dataid");
			// Datatype "1" is a timecard id. Any other datatype is treated as the id of a use or
			// share record.
			if (dataType.equals("1")) {
				try {
					returnJSObj = new JSONObject();
					returnJSObj.put("datatype", "1");
					TimeFlowIS tis = mTimeFlowBusiness.getTimeFlowByID(dataId);
					InfoSnippet is = null;
					if (tis != null) {
						is = getISById(tis.getISID());
					}
					// If either the card or its snippet is missing, nothing is added for this id.
					if (tis != null && is != null) {
						MainStruct mainstruct = is.getMainstruct();
						jsobj = new JSONObject();
						// Card TYPE 1 uses the anniversary layout. Other types use the to-do
						// layout, whose keys differ: title instead of localtitle, and creatby
						// instead of affipersonal.
						if (tis.getTYPE() == 1) {
							jsobj.put("id", dataId);
							// Sends only the third dash-separated segment of the category path.
							// For example, "生活内容-个人空间-个人纪念日" yields "个人纪念日", which pathChange maps
							// back on import.
							jsobj.put("type", mainstruct.get("infocat").toString().split("-")[2]);
							jsobj.put("localtitle", tis.getTITLE());
							Date commemortime = (Date) mainstruct.get("commemortime");
							if (commemortime != null) {
								jsobj.put("commemortime", commemortime.getTime());
							}
							jsobj.put("affipersonal", (Object) mainstruct.get("affipersonal"));
							jsobj.put("destpersonname", (Object) mainstruct.get("destpersonname"));
							jsobj.put("eventname", (Object) mainstruct.get("eventname"));
							jsobj.put("procname", (Object) mainstruct.get("procname"));
							Date createdtime = (Date) mainstruct.get("createdtime");
							if (createdtime != null) {
								jsobj.put("createdtime", createdtime.getTime());
							}
							jsobj.put("infocategory", tis.getTYPE());
						} else {//事宜
							jsobj.put("id", dataId);
							// Times are sent as epoch milliseconds. If either time is null, the
							// exception is logged and this entry is left out.
							jsobj.put("start", tis.getSTARTTIME().getTime());
							jsobj.put("end", tis.getENDTIME().getTime());
							jsobj.put("title", tis.getTITLE());
							jsobj.put("infocategory", tis.getTYPE());
							jsobj.put("type", mainstruct.get("infocat").toString().split("-")[2]);
							jsobj.put("creatby", (Object) mainstruct.get("affipersonal"));
							jsobj.put("destpersonname", (Object) mainstruct.get("destpersonname"));
							jsobj.put("connectby", (Object) mainstruct.get("labelpersonname"));
							jsobj.put("connectphone", (Object) mainstruct.get("phoneno"));
							jsobj.put("remindtime", (Object) mainstruct.get("beforetimelen"));
							jsobj.put("location", tis.getLabeladdress());
							jsobj.put("comment", (Object) mainstruct.get("note"));
							jsobj.put("isPastAnchor", tis.isPastAnchor());
						}
						returnJSObj.put("databody", jsobj);
						array.put(returnJSObj);
					}
				} catch (Exception ex) {
					log.error(OriLog.logStack(ex));
				}
			} else {
				try {
					returnJSObj = new JSONObject();
					JSONObject requestdata = new JSONObject();
					requestdata.put("condition", SQLService.bind("dataid=?", dataId));
					// Asks the service bus for use records whose dataid matches. Only the first
					// returned row is used.
					JSONArray recordArray = (JSONArray) Service.execute("PipsAccessService.lookUserecords", requestdata, true);
					if (recordArray.length() > 0) {
						JSONObject resultdata = recordArray.optJSONObject(0);
						
						String timecardId = "";
						List<TimeFlowIS> tfis_list = mTimeFlowDB.getTimeFlowISByISID(resultdata.optString("isid"));
						
						// Picks the card to report. A lone card is used directly. Among several
						// cards, the last one flagged as main wins, and if none is flagged,
						// timecardId stays "". If no card references the snippet at all, the
						// record is not sent.
						if (tfis_list != null && !tfis_list.isEmpty()) {
							if(tfis_list.size() == 1){
								timecardId = tfis_list.get(0).getID();
							}else{
								for(int i = 0 ; i<tfis_list.size() ; i++){
									if (tfis_list.get(i).isMainCard()) {
										timecardId = tfis_list.get(i).getID();
									}
								}
							}
							jsobj = new JSONObject();
							String type = resultdata.optString("type");
							// Use records are sent as datatype "6" and everything else as "7". The
							// key mappings differ: a use record's destpersonname goes out as
							// personname, and its usechannel goes out as sharechannel.
							if (type.equals("use")) {
								returnJSObj.put("datatype", "6");
								jsobj.put("dataid", dataId);
								jsobj.put("type", type);
								jsobj.put("timecardId", timecardId);
								jsobj.put("isid", resultdata.optString("isid"));
								jsobj.put("personname", resultdata.optString("destpersonname"));
								Date labeltime = (Date) resultdata.opt("labeltime");
								if (labeltime != null) {
									jsobj.put("labeltime", labeltime.getTime());
								}
								jsobj.put("sharechannel", resultdata.optString("usechannel"));
								jsobj.put("useformat", resultdata.optString("useformat"));
								jsobj.put("applyevent", resultdata.optString("applyevent"));
								jsobj.put("applyproc", resultdata.optString("applyproc"));
								jsobj.put("destorganization", resultdata.optString("destorganization"));
								String syscall = resultdata.optString("syscall");
								// An empty syscall on a use record is sent as "system". The share
								// branch below sends syscall as a boolean instead.
								if("".equals(syscall)){
									syscall = "system";
								}
								jsobj.put("syscall", syscall);
								jsobj.put("processmark", resultdata.optBoolean("processmark"));
								returnJSObj.put("databody", jsobj);
							} else {
								returnJSObj.put("datatype", "7");
								jsobj.put("dataid", dataId);
								jsobj.put("type", type);
								jsobj.put("timecardId", timecardId);
								jsobj.put("isid", resultdata.optString("isid"));
								jsobj.put("personname", resultdata.optString("personname"));
								Date labeltime = (Date) resultdata.opt("labeltime");
								if (labeltime != null) {
									jsobj.put("labeltime", labeltime.getTime());
								}
								jsobj.put("sharechannel", resultdata.optString("sharechannel"));
								jsobj.put("syscall", resultdata.optBoolean("syscall"));
								jsobj.put("shareformat", resultdata.optString("shareformat"));
								jsobj.put("applyevent", resultdata.optString("applyevent"));
								jsobj.put("applyproc", resultdata.optString("applyproc"));
								jsobj.put("destorganization", resultdata.optString("destorganization"));
								returnJSObj.put("databody", jsobj);
							}
							array.put(returnJSObj);
						}
						
					}
				} catch (Exception ex) {
					log.error(OriLog.logStack(ex));
				}
			}
		}
		return array;
	}

	public void setDataSynchronizer(MobileDataSynchronizer dataSynchronizer) {
		this.dataSynchronizer = dataSynchronizer;
	}
	
	/**
	 * Applies each UpdateRecord, taking the body from the matching jsona entry. It returns
	 * save_results, the records that were applied, and save_ignore, the number of deletions that
	 * had no local card. A failure on one record is logged and does not stop the loop.
	 */
	public JSONObject handleBusinessData(JSONArray jsona, List<UpdateRecord> list) {
		/**业务数据入库，入库结果，交还数据同步端*/
		JSONObject jsobj = new JSONObject();
		List<UpdateRecord> resultList = new ArrayList<UpdateRecord>();
		int ignoreSum = 0;
		try{
			JSONObject obj = null;
			UpdateRecord record = null;
			String dataId = null;
			String dataType = null;
			for (int i = 0; i < list.size(); i++) {
				record = list.get(i);
				dataId = record.getDataId();
				dataType = record.getDataType();
				// Records with an empty datatype are skipped without being counted anywhere.
				if(dataType.equals("")){
					continue;
				}
				if (dataType.equals("1")) {
					if (record.getRecordType() == 3) {// 删除
						try {
							TimeFlowIS is = mTimeFlowBusiness.getTimeFlowByID(dataId);
							InfoSnippet infoS = null;
							if(is != null){
								infoS = getISById(is.getISID());
								// When the card exists but its snippet does not, the deletion is
								// only logged and the record is not returned.
								if (infoS != null) {
									boolean ret = OISEditorProcessor.deleteInfoSnippet(infoS.getId(), true);
									if (ret) {
										resultList.add(record);
									}
								} else {
									log.error("getISById(dataId) return null");
								}
							}else{
								// A deletion of an unknown card counts as done: it is added to
								// save_results and also counted in save_ignore.
								ignoreSum = ignoreSum + 1;
								resultList.add(record);//如果本地没有数据时也要返回
							}
						} catch (Exception e) {
							log.error(OriLog.logStack(e));
						}
					} else if (record.getRecordType() == 1) {// 新增
						try{
						// Finds the first jsona entry with the same datatype whose databody "id"
						// equals the record's id. The loop stops there whether or not the save
						// succeeded, so later duplicates are ignored. Because addIS falls back to
						// updating an existing card, a repeated add acts as an edit.
						for (int j = 0; j < jsona.length(); j++) {
							JSONObject jstemp = jsona.getJSONObject(j);
							String datatypeTemp = jstemp.optString("datatype");
							obj = jstemp.optJSONObject("databody");
							if (datatypeTemp.equals(dataType) && dataId.equals(obj.optString("id"))) {
								boolean ret = addIS(obj);
								if (ret) {
									resultList.add(record);
								}
								break;
							}
						}
						}catch(Exception e){
							log.error(OriLog.logStack(e));
						}
					} else if (record.getRecordType() == 2) {// 修改
						try{
						for (int j = 0; j < jsona.length(); j++) {
							JSONObject jstemp = jsona.getJSONObject(j);
							String datatypeTemp = jstemp.optString("datatype");
							obj = jstemp.optJSONObject("databody");
							if (datatypeTemp.equals(dataType) && dataId.equals(obj.optString("id"))) {
								boolean ret = updateIS(obj);
								if (ret) {
									resultList.add(record);
								}
								break;
							}
						}
						}catch(Exception e){
							log.error(OriLog.logStack(e));
						}
					}
				} else {
					// For non-timecard datatypes only additions are handled. Other record types
					// are neither returned nor counted.
					if (record.getRecordType() == 1) {
						try{
						for (int j = 0; j < jsona.length(); j++) {
							JSONObject jstemp = jsona.getJSONObject(j);
							String datatypeTemp = jstemp.optString("datatype");
							obj = jstemp.optJSONObject("databody");
							// Use and share bodies carry their id under "dataid", not "id".
							if (datatypeTemp.equals(dataType) && dataId.equals(obj.optString("dataid"))){//新增
								String infoId = null;
								JSONObject requestdata = new JSONObject();
								// The owning snippet is reached through the body's timecardId. If
								// that card is unknown locally, the record is not returned, so it
								// can be sent again later.
								TimeFlowIS tis = mTimeFlowBusiness.getTimeFlowByID(obj.optString("timecardId"));
								if(tis != null){
									infoId = tis.getISID();
									boolean ret = addShareRecord(infoId, obj);
									if(ret){
										resultList.add(record);
									}
								}
								break;
							}
						}
						}catch(Exception e){
							log.error(OriLog.logStack(e));
						}
					}
				}
			}
			// Keys are written only after the loop finishes, so an exception escaping it leaves
			// both keys absent from the returned object.
			jsobj.put("save_results", resultList);
			jsobj.put("save_ignore", ignoreSum);
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return jsobj;
	}
	
	/**
	 * 
	 * @param dataId 信息片id
	 * @param obj 使用/分享记录数据
	 * @return 是否操作成功
	 */
	private boolean addShareRecord(String dataId,JSONObject obj){
		// A "use" body becomes a UseRecord and any other type becomes a ShareRecord, appended to
		// the snippet's matching list. The whole snippet is then saved, and a non-empty returned
		// id counts as success. false is returned when the snippet is missing or anything throws.
		boolean ret = false;
		try{
			InfoSnippet info = getISById(dataId);
			if(info != null){
				if("use".equals(obj.optString("type"))){
					// 使用记录：使用格式在useformat下，对象名在personname下
					UseRecord record = new UseRecord();
					record.setDataid(obj.optString("dataid"));
					record.setDestpersonname(obj.optString("personname"));
					record.setLabeltime(OriDate.getDate(obj.optLong("labeltime")));
					record.setUseFormat(obj.optInt("useformat"));
					record.setApplyevent(obj.optString("applyevent"));
					record.setApplyproc(obj.optString("applyproc"));
					record.setDestorganization(obj.optString("destorganization"));
					info.getUserecords().add(record);
				}else{
					List<ShareRecord> recordList = info.getSharerecords();
					ShareRecord record = new ShareRecord();
					record.setDataid(obj.optString("dataid"));
					record.setPersonname(obj.optString("personname"));
					record.setLabeltime(OriDate.getDate(obj.optLong("labeltime")));
					record.setSharechannel(obj.optString("sharechannel"));
					record.setShareFormat(obj.optInt("shareformat"));
					record.setApplyevent(obj.optString("applyevent"));
					record.setApplyproc(obj.optString("applyproc"));
					record.setDestorganization(obj.optString("destorganization"));
					recordList.add(record);
				}
				String ret2 = OISEditorProcessor.updateInfoSnippet(info);
				if(ret2 != null && !ret2.isEmpty()){
					log.info("添加使用记录成功,ret2:"+ret2);
					ret = true;
				}
			}
		}catch(Exception e){
			log.error(OriLog.logStack(e));
		}
		return ret;
	}

	/**
	 * Queries snippets by exact id and returns the first match, or null when the lookup gives null
	 * or an empty list.
	 */
	public InfoSnippet getISById(String srcId) {
		String condition = String.format("id='%s'", srcId);
		List<InfoSnippet> lookInfosnippets = OISEditorProcessor.lookInfosnippets("", condition, "");
		if (lookInfosnippets == null || lookInfosnippets.isEmpty()) {
			return null;
		} else {
			return lookInfosnippets.get(0);
		}
	}

	/**
	 * Creates a new snippet from a timecard body. If a card with that id already exists, it
	 * delegates to updateIS instead, so the same body can be applied repeatedly. It returns true
	 * only when the store hands back a non-empty snippet id.
	 */
	public boolean addIS(JSONObject obj) {
		boolean ret = false;
		TimeFlowIS tis = null;
		try {
			tis = mTimeFlowBusiness.getTimeFlowByID(obj.optString("id"));
			if (tis == null) {
				// 获得该信息片的模板类名的带维度路径
				String path = obj.optString("type");
				// For example, type "亲属纪念日" with infocategory 1 becomes "生活内容-亲属往来-亲属纪念日", the
				// full path used to pick the template.
				path = pathChange(path, obj.optInt("infocategory"));
				// 根据带维度路径初始化信息片
				InfoSnippet infoSnippet = OISEditorProcessor.initInfoSnippet(path);
				// 获得与该信息片模板类名相联系的标签列表
				String label = (String) OISEditorProcessor.getExistLabels(path, "").get(0);
				infoSnippet.setLabel(label);
				// 获得该信息片模板类的主结构数据封装对象mainstruct
				MainStruct mainstruct = infoSnippet.getMainstruct();
				if (obj.optInt("infocategory") == 1) {// 纪念日
					mainstruct.put("localtitle", obj.optString("localtitle"));
					mainstruct.put("destpersonname", obj.optString("destpersonname"));
					mainstruct.put("procname", obj.optString("procname"));
					mainstruct.put("affipersonal", obj.optString("affipersonal"));
					mainstruct.put("processmark", true);
					mainstruct.put("commemortime", OriDate.getDate(obj.optLong("commemortime")));
					mainstruct.put("createdtime", OriDate.getDate(obj.optLong("createdtime")));
					mainstruct.put("eventname", obj.optString("eventname"));
				} else {// 代办事宜
					mainstruct.put("localtitle", obj.optString("title"));
					// Prefers "createby" and falls back to "creatby", the key that
					// getBusinessDatas writes.
					mainstruct.put("affipersonal", obj.optString("createby", obj.optString("creatby")));
					mainstruct.put("destpersonname", obj.optString("destpersonname"));
					mainstruct.put("procstarttime", OriDate.getDate(obj.optLong("start")));
					mainstruct.put("procendtime", OriDate.getDate(obj.optLong("end")));
					mainstruct.put("labelpersonname", obj.optString("connectby"));
					mainstruct.put("phoneno", obj.optString("connectphone"));
					mainstruct.put("beforetimelen", obj.optInt("remindtime"));
					mainstruct.put("labeladdress", obj.optString("location"));
					mainstruct.put("note", obj.optString("comment"));
					mainstruct.put("processmark", true);
				}
				InfoSource source = new InfoSource();
				source.setSrcId(obj.optString("id"));
				source.setSrcChannel("OriTimeFlow");
				source.setSrcType(2);
				// The source records the card id, the channel and the past-anchor flag, which is
				// stored as a string.
				Map srcData = new HashMap();
				srcData.put("isPastAnchor", obj.optString("isPastAnchor"));
				source.setSrcData(srcData);
				infoSnippet.setSource(source);
				String isid = OISEditorProcessor.createInfoSnippet(infoSnippet);
				if (isid == null || isid.isEmpty()) {
					log.info("入库失败,isid:" + isid);
				} else {
					log.info("入库成功,isid:" + isid);
					ret = true;
				}
			} else {
				ret = updateIS(obj);
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
		return ret;
	}
	
	/**
	 * Rewrites the main-structure fields of the snippet behind an existing card from the body,
	 * then saves it. When no card with that id exists, it delegates to addIS, and together the two
	 * methods act as an upsert. It returns true when the store hands back a non-empty id.
	 */
	public boolean updateIS(JSONObject obj) {
		boolean ret = false;
		try {
			TimeFlowIS tis = mTimeFlowBusiness.getTimeFlowByID(obj.optString("id"));
			if (tis != null) {
				InfoSnippet infoSnippet = null;
				infoSnippet = getISById(tis.getISID());
				MainStruct mainstruct = infoSnippet.getMainstruct();
				if (obj.optInt("infocategory") == 1) {// 纪念日
					mainstruct.put("localtitle", obj.optString("localtitle"));
					mainstruct.put("destpersonname", obj.optString("destpersonname"));
					mainstruct.put("procname", obj.optString("procname"));
					mainstruct.put("affipersonal", obj.optString("affipersonal"));
					mainstruct.put("processmark", true);
					mainstruct.put("commemortime", OriDate.getDate(obj.optLong("commemortime")));
					mainstruct.put("createdtime", OriDate.getDate(obj.optLong("createdtime")));
					mainstruct.put("eventname", obj.optString("eventname"));
				} else {// 代办事宜
					mainstruct.put("localtitle", obj.optString("title"));
					mainstruct.put("affipersonal", obj.optString("createby", obj.optString("creatby")));
					mainstruct.put("destpersonname", obj.optString("destpersonname"));
					mainstruct.put("procstarttime", OriDate.getDate(obj.optLong("start")));
					// Adds between 100 and 999 ms to the incoming end time: the cast yields 0 to
					// 899, plus 100. For example, end 1000 gives a value from 1100 to 1999. The
					// loop repeats while the result equals the stored end time.
					Long l = ((Date) mainstruct.get("procendtime")).getTime();
					Date d;
					do{
						d = OriDate.getDate(obj.optLong("end") + (int) (Math.random() * 900) + 100);// 随机加100-999毫秒
					}while(d.getTime() == l);// 确保新的结束时间与原结束时间不同
					mainstruct.put("procendtime", d);
					mainstruct.put("labelpersonname", obj.optString("connectby"));
					mainstruct.put("phoneno", obj.optString("connectphone"));
					mainstruct.put("beforetimelen", obj.optInt("remindtime"));
					mainstruct.put("labeladdress", obj.optString("location"));
					mainstruct.put("note", obj.optString("comment"));
					mainstruct.put("processmark", true);
				}
				// An existing source object is reused, but its id, channel and type are
				// overwritten, and its srcData is replaced with a new map.
				InfoSource source = infoSnippet.getSource();
				if(source == null){
					source = new InfoSource();
				}
				source.setSrcId(obj.optString("id"));
				source.setSrcChannel("OriTimeFlow");
				source.setSrcType(2);
				Map srcData = new HashMap();
				srcData.put("isPastAnchor", obj.optString("isPastAnchor"));
				source.setSrcData(srcData);
				infoSnippet.setSource(source);
				String isid = OISEditorProcessor.updateInfoSnippet(infoSnippet);
				
				if (isid == null || isid.isEmpty()) {
					ret = false;
				} else {
					log.info("更新成功,isid:" + isid);
					ret = true;
				}
			} else {
				ret = addIS(obj);//会另做新增
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
		return ret;
	}
	
	/**
	 * TimeFlow上对应的维度路径转成orisnippet对应的维度路径
	 * @param path TimeFlow上的维度名
	 * @param infocategory 1为纪念日，其他为待办事宜
	 * @return 对应的完整维度路径，无匹配时为空字符串
	 */
	private String pathChange(String path,int infocategory){
		String path_ = "";
		// The lookup table is chosen by infocategory, so a name only resolves in its own table.
		// For example, "个人纪念日" with infocategory 2 yields "".
		if(infocategory == 1){
			if (path.equals("个人纪念日")) {
				path_ = "生活内容-个人空间-个人纪念日";
			} else if (path.equals("亲属纪念日")) {
				path_ = "生活内容-亲属往来-亲属纪念日";
			} else if (path.equals("外出纪念日")) {
				path_ = "生活内容-外出旅游-外出纪念日";
			} else if (path.equals("校园纪念日")) {
				path_ = "生活内容-校园生活-校园纪念日";
			} else if (path.equals("社团纪念日")) {
				path_ = "生活内容-党团协会-社团纪念日";
			} else if (path.equals("社交纪念日")) {
				path_ = "生活内容-朋友社交-社交纪念日";
			} else if (path.equals("工作纪念日")) {
				path_ = "生活内容-工作主业-工作纪念日";
			} else if (path.equals("兼职纪念日")) {
				path_ = "生活内容-兼职工作-兼职纪念日";
			} else if (path.equals("育子纪念日")) {
				path_ = "生活内容-孩子养育-育子纪念日";
			} else if (path.equals("家居纪念日")) {
				path_ = "生活内容-家居生活-家居纪念日";
			} 
		}else{
			if (path.equals("个人待办事宜")) {
				path_ = "生活内容-个人空间-个人待办事宜";
			} else if (path.equals("亲属待办事宜")) {
				path_ = "生活内容-亲属往来-亲属待办事宜";
			} else if (path.equals("外出待办事宜")) {
				path_ = "生活内容-外出旅游-外出待办事宜";
			} else if (path.equals("校园待办事宜")) {
				path_ = "生活内容-校园生活-校园待办事宜";
			} else if (path.equals("社团待办事宜")) {
				path_ = "生活内容-党团协会-社团待办事宜";
			} else if (path.equals("外出准备事项")) {
				path_ = "生活内容-外出旅游-外出准备事项";
			} else if (path.equals("一般待办事宜")) {
				path_ = "生活内容-一般信息-一般待办事宜";
			} else if (path.equals("朋友待办事宜")) {
				path_ = "生活内容-朋友社交-朋友待办事宜";
			} else if (path.equals("工作待办事宜")) {
				path_ = "生活内容-工作主业-工作待办事宜";
			} else if (path.equals("兼职待办事宜")) {
				path_ = "生活内容-兼职工作-兼职待办事宜";
			} else if (path.equals("家长承诺")) {
				path_ = "生活内容-孩子养育-家长承诺";
			} else if (path.equals("家居待办事宜")) {
				path_ = "生活内容-家居生活-家居待办事宜";
			}
		}
		return path_;
	}
}
