/*
 * Records sync updates for an edited info snippet when its new category is a to-do or anniversary
 * one. recordUpdateInfoSnippet checks the new snippet's category through isTodo and, only on a
 * match, hands the old snippet to recordUpdateUserecord. That method reports each use and share
 * record that has no id but does have a data id to DataSyncService. Any exception along the way is
 * logged and swallowed, so callers never see a failure, and the lazily created singleton keeps no
 * per-call state.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.platform.util.log.OriLog;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 数据同步管理
 *
 */
public class ExplorerDataSyncManager {
	protected static Logger log = OriLog.getLogger(ExplorerDataSyncManager.class);
	private static ExplorerDataSyncManager ince;
	/**
	 * Module id passed as the first argument to every recordUpdate call in this class.
	 */
	private static String moduleId="a3447940-3682-1350-c354-47e751052";
	/**
	 * 构造函数，私有
	 */
	private ExplorerDataSyncManager(){
	}
	
	/**
	 * 获取数据同步管理单例
	 */
	public static synchronized ExplorerDataSyncManager getInstance(){
		if(ince==null){
			ince = new ExplorerDataSyncManager();
		}
		return ince;
	}
	/**
	 * 修改信息片段同步记录
	 * @param updinfo
	 * @param newinfo
	 */
	public void recordUpdateInfoSnippet(InfoSnippet updinfo,InfoSnippet newinfo){
		// If either snippet is missing, nothing is recorded and nothing is logged.
		if(updinfo==null||newinfo==null){
			return;
		}
		try {
			boolean sync = false;
			
			// Needs a non-null "infocat" property with at least two "-" separated parts. Otherwise
			// the exception is caught, logged, and nothing is recorded.
			boolean todo = this.isTodo(newinfo.getProperty().get("infocat").toString());//修改后的分类是否待办
			
			//修改标识
			if(todo) sync = true;//待办事宜
			
			if(!sync) return;	
			//修改使用记录**
			this.recordUpdateUserecord(updinfo);
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}	
	}
	
	
	//判断是否是待办事宜
	private boolean isTodo(String infocat){
		// Example: "a-待办事宜" gives split[1] "待办事宜" and returns true; "a-b-生日纪念日" fails the first
		// test, but its third part contains "纪念日", so it also returns true; "a-b" returns false.
		String[] split = infocat.split("-");
		String infocatTodo = split[1];
		if(infocatTodo.equals("待办事宜")) return true;
		//判断是否是纪念日
		if(split.length>2&&split[2].contains("纪念日")) return true;
	
		return false;
	}
	
	//修改使用记录
	private void recordUpdateUserecord(InfoSnippet updinfo){
		List<UseRecord> userecordsOld =	updinfo.getUserecords();
		List<ShareRecord> sharerecordsOld=updinfo.getSharerecords();
		
		//记录id为空
		if(userecordsOld!=null &&userecordsOld.size()>0){
			for (int i = 0; i < userecordsOld.size(); i++) {
				// A use record is reported only when it has no id yet and carries a non-empty data
				// id; records that already have an id are skipped, and the data id is sent with
				// type "6".
				if((userecordsOld.get(i).getId()==null||userecordsOld.get(i).getId().isEmpty())&&
						(userecordsOld.get(i).getDataid()!=null&&!userecordsOld.get(i).getDataid().isEmpty())){//且信息片段id存在
					DataSyncService.getInstance().recordUpdate(moduleId, 1, userecordsOld.get(i).getDataid(), "6");
				}
			}
		}
		
		if(sharerecordsOld!=null &&sharerecordsOld.size()>0){
			for (int i = 0; i < sharerecordsOld.size(); i++) {
				// Share records follow the same rule but are sent with type "7".
				if((sharerecordsOld.get(i).getId()==null||sharerecordsOld.get(i).getId().isEmpty()) &&
						(sharerecordsOld.get(i).getDataid()!=null&&!sharerecordsOld.get(i).getDataid().isEmpty())){//且信息片段id存在
					DataSyncService.getInstance().recordUpdate(moduleId, 1, sharerecordsOld.get(i).getDataid(), "7");
				}
			}
		}
	}
	
	//判断该使用记录是否已经存在
	private boolean existUserecord(UseRecord record,List<UseRecord> userecordsOld){
		// Matches by id only; entries with a null or empty id never match, and a null or empty
		// list returns false without reading the record.
		boolean exist = false;
		if(userecordsOld==null||userecordsOld.isEmpty()) return false;
		String id = "";
		for (int i = 0; i < userecordsOld.size(); i++) {
			id = userecordsOld.get(i).getId();
			if(id!=null&&!id.isEmpty()&&id.equals(record.getId())){
				exist = true;
				break;
			}
		}
		return exist;
	}
	
	//判断该分享记录是否已经存在
	private boolean existSharerecord(ShareRecord record,List<ShareRecord> recordsOld){
		boolean exist = false;
		if(recordsOld==null||recordsOld.isEmpty()) return false;
		String id = "";
		for (int i = 0; i < recordsOld.size(); i++) {
			id = recordsOld.get(i).getId();
			if(id!=null&&!id.isEmpty()&&id.equals(record.getId())){
				exist = true;
				break;
			}
		}
		return exist;
	}
	

}
