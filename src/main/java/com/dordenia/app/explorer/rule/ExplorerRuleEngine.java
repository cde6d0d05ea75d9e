/*
 * Applies validation and normalisation rules to info snippets when they are initialised, created,
 * read, updated and deleted, and around saving. The check methods return 1 on a pass, or set
 * returnCode to -3 and store a message in returnMsg, which callers read through the getters. The
 * handle methods change the snippet in place. After a save or delete they also rewrite a sibling
 * snippet and persist it through ExplorerPipsManager. Conflicts are found by building a where
 * clause on inhertitle, localtitle, label and non-deleted status and passing it to lookISLists.
 */
package com.dordenia.app.explorer.rule;

import com.dordenia.app.explorer.business.ExplorerPipsManager;
import com.dordenia.app.explorer.business.ExplorerTpManager;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Label;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExplorerRuleEngine {

	/**
	 * Every failing check sets this to -3, and passing checks return a literal 1 without resetting
	 * it, so a -3 left by an earlier failure survives later passes on the same instance.
	 */
	private int returnCode=1;

	/**
	 * Holds the message of the most recent failure and is never cleared, so read it only after a
	 * check has returned -3.
	 */
	private String returnMsg="";

	public ExplorerRuleEngine(){
		returnCode=1;
		returnMsg="";
	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getReturnMsg() {
		return returnMsg;
	}


	/**
	 * Passes only when the active time period exists and isCurrent, and percname sits at path
	 * level 3 inside the life dimension; otherwise it returns -3 with a message.
	 */
	public int checkInitInfoSnippet(String percname){
		TimePeriod atp = ExplorerTpManager.getInstance().getActiveTimeperiod();
		if(atp==null||(!atp.isCurrent())){
			returnCode= -3;
			returnMsg="初始化信息片段只能在处于激活状态的当前时间阶段下进行！";
			return returnCode;
		}
		if(percname==null||PercNodeHelper.getPathLevel(percname)!=3||!PercNodeHelper.isLifeDimension(percname)){
			returnCode= -3;
			returnMsg="初始化信息片段只能在主感知结构的二级顶点下进行！";
			return returnCode;
		}
		return 1;

	}

	/**
	 * Only height-1 nodes whose name starts with the prefix get an automatic label; every other
	 * node is left unchanged, and a null node is ignored.
	 */
	public void handlePercnode(Percnode node){
		if(node==null){return;}
		if(node.getHeight()==1){
			//自动初始化语义概念
			if(node.getName().startsWith("语义概念")){
				String name=node.getName();
				// Each substring drops text up to and including the next dash, so a name like
				// prefix-A-B becomes A-B and then B; when no dash is left, indexOf gives -1 and
				// the substring starts at 0, keeping the whole name.
				name=name.substring(name.indexOf("-")+1, name.length());
				name=name.substring(name.indexOf("-")+1, name.length());
				Label label=new Label();
				// The label always gets id "1" and is appended to the existing list, so handling
				// the same node twice adds two labels.
				label.setId("1");
				label.setName(name);
				node.getLabelList().add(label);
			}
		}
	}

	/**
	 * Fills a new snippet from its perception path: template, inhertitle, infocat, label and
	 * percpath, then defaults its time fields. The inhertitle stored here is what
	 * handleGetInfoSnippet later reads back as the path.
	 */
	public void handleInitInfoSnippet(String percname,InfoSnippet info){
		Istemplate istpl= ExplorerPipsManager.getInstance().getInfoSnippetFormat("",percname);
		info.setIstemplate(istpl);

		Percnode node=ExplorerPipsManager.getInstance().getPercNode("", percname, false, 0, 0);

		Property property=new Property();
		property.put("inhertitle", percname);
		// For a path such as 生活内容-财产管理-银行账户 this gives the last segment, 银行账户; with no dash
		// lastIndexOf is -1, so the whole string is kept.
		String lastName=percname.substring(percname.lastIndexOf("-")+1,percname.length());
		property.put("infocat", node.getPercclazz()+"-"+lastName);
		info.setProperty(property);

		MainStruct struct=info.getMainstruct();
		// The same infocat value is written both to the property and to the main struct, so both
		// stay in step.
		struct.put("infocat", node.getPercclazz()+"-"+lastName);

		// The label defaults to the last path segment, but the node's first label wins when one
		// exists, such as the one added by handlePercnode.
		String label=lastName;
		List<Label> labelList=node.getLabelList();
		if(labelList!=null&&!labelList.isEmpty()){
			label=labelList.get(0).getName();
		}
		info.setLabel(label);
		info.setPercpath(percname);

		Date pstime=(Date)InfoSnippetHelper.getFieldData("procstarttime", info);
		Date petime=(Date)InfoSnippetHelper.getFieldData("procendtime", info);
		if(pstime!=null&&petime!=null){
			// When the end is less than 1 unit of code 12 after the start, including an end equal
			// to the start, the end is reset to the start plus 60 of those units.
			if(OriDate.dateDiff(pstime, petime, 12)<1){
				petime=OriDate.dateAdd(pstime, 12, 60);
				// The new end is written into whichever struct getMainStruct returns for
				// procendtime, so the field stays where the template placed it.
				MainStruct etimeStruct = InfoSnippetHelper.getMainStruct("procendtime", info.getMainstruct());
				etimeStruct.put("procendtime", petime);
			}
		}

		// When a birthday struct exists, the top-level birthday entry is replaced by null.
		MainStruct birthStruct = InfoSnippetHelper.getMainStruct("birthday", info.getMainstruct());
		if(birthStruct!=null){
			info.getMainstruct().put("birthday", null);
		}


		Date estime=(Date)InfoSnippetHelper.getFieldData("effecttime", info);
		Date eetime=(Date)InfoSnippetHelper.getFieldData("expiretime", info);

		if(estime!=null&&eetime!=null){
			// An expiry less than 24 units of code 10 after the effect time is replaced by the
			// effect time plus 24*365 = 8760 such units.
			if(OriDate.dateDiff(estime, eetime, 10)<24){
				eetime=OriDate.dateAdd(estime, 10, 24*365);
				// The expiry is put into the struct found for effecttime, not the one for
				// expiretime.
				MainStruct effecttimeStruct = InfoSnippetHelper.getMainStruct("effecttime", info.getMainstruct());
				effecttimeStruct.put("expiretime", eetime);
			}
		}else{
			// With only an expiry present, that expiry is pushed 8760 units of code 10 later; with
			// neither date present, nothing changes.
			if(estime==null&&eetime!=null){
				eetime=OriDate.dateAdd(eetime, 10, 24*365);
				MainStruct expiretimeStruct = InfoSnippetHelper.getMainStruct("expiretime", info.getMainstruct());
				expiretimeStruct.put("expiretime", eetime);
			}
		}

		// Starts the snippet unmarked; handleVorSBeforeCreateInfoSnippet and
		// handleVorSBeforeUpdateInfoSnippet may later set processmark to true.
		info.getMainstruct().put("processmark", false);

		List<String> accountPaths=new ArrayList<String>();
		accountPaths.add("生活内容-财产管理-股票账户");
		accountPaths.add("生活内容-财产管理-其他账户");
		accountPaths.add("生活内容-财产管理-银行账户");
		accountPaths.add("生活内容-财产管理-消费卡");
		accountPaths.add("生活内容-财产管理-保险记录");
		accountPaths.add("生活内容-工作主业-工作资质证件信息");
		accountPaths.add("生活内容-个人空间-个人资质证件");
		accountPaths.add("生活内容-兼职工作-兼职资质证件信息");
		accountPaths.add("生活内容-党团协会-社团资质证件信息");
		// The path must match one of these full paths exactly, and for those paths the time fields
		// set above are cleared at the top level.
		if(accountPaths.contains(percname)){
			MainStruct effecttimeStruct = InfoSnippetHelper.getMainStruct("effecttime", info.getMainstruct());
			if(effecttimeStruct!=null){
				info.getMainstruct().put("effecttime", null);
				}
			MainStruct expiretimeStruct = InfoSnippetHelper.getMainStruct("expiretime", info.getMainstruct());
			if(expiretimeStruct!=null){
				info.getMainstruct().put("expiretime", null);
				}
			}

	}

	/**
	 * Validates a snippet before creation in a fixed order: active current period, path level and
	 * dimension, process times, effect times, then uniqueness against stored snippets. The first
	 * failure returns -3.
	 */
	public int checkCreateInfoSnippet(InfoSnippet is){

		TimePeriod atp = ExplorerTpManager.getInstance().getActiveTimeperiod();
		if(atp==null||!atp.isCurrent()){
			returnCode= -3;
			returnMsg="创建信息片段只能在处于激活状态的当前时间阶段下进行！";
			return returnCode;
		}

		String percname = is.getPercpath();
		if(percname==null||PercNodeHelper.getPathLevel(percname)!=3||!PercNodeHelper.isLifeDimension(percname)){
			returnCode= -3;
			returnMsg="创建信息片段只能在主感知结构的二级顶点下进行！";
			return returnCode;
		}

		   // The time comparison is skipped when either field is missing or formats as an empty
		   // date, so a partly filled pair passes.
		   Object startDate = InfoSnippetHelper.getFieldData("procstarttime", is);
		   Object endDate = InfoSnippetHelper.getFieldData("procendtime", is);
		   if(startDate!=null&&endDate!=null){
		    Date pstime=(Date)InfoSnippetHelper.getFieldData("procstarttime", is);
			Date petime=(Date)InfoSnippetHelper.getFieldData("procendtime", is);
			if (pstime != null && !this.dateIsEmpty(pstime) && petime != null && !this.dateIsEmpty(petime)) {
				// A difference below 1 unit of code 12 fails, so equal start and end times are
				// rejected as well as reversed ones.
				if(OriDate.dateDiff(pstime, petime, 12)<1){
			      returnCode= -3;
				  returnMsg="开始时间不能大于结束时间！";
			      return returnCode;
			      }
		       }
			}

		Object effectDate = InfoSnippetHelper.getFieldData("effecttime", is);
		Object expireDate = InfoSnippetHelper.getFieldData("expiretime", is);

		if (effectDate != null && expireDate != null) {
			Date estime = (Date) InfoSnippetHelper.getFieldData("effecttime", is);
			Date eetime = (Date) InfoSnippetHelper.getFieldData("expiretime", is);
			if (estime != null && !this.dateIsEmpty(estime) && eetime != null && !this.dateIsEmpty(eetime)) {
				// An expiry less than 24 units of code 10 after the effect time is rejected; this
				// is the same threshold handleInitInfoSnippet repairs instead of rejecting.
				if (OriDate.dateDiff(estime, eetime, 10) < 24) {
					returnCode = -3;
					returnMsg = "生效时间不能大于失效时间！";
					return returnCode;
				}
			}
		}

		boolean isSingle=false;
		// Any exception from the uniqueness lookup, such as an empty local title or a missing
		// template, is only logged and leaves isSingle false, so the caller sees the duplicate
		// message.
		try {
		    isSingle=this.isInfoSnippetSingle(null, is, 0);
		} catch (Exception e) {
		    OriLog.getLogger(this.getClass()).error(e);
		}
		if(!isSingle){
			returnCode= -3;
			returnMsg="信息片段不能重复创建！";
			return returnCode;
		}

		return 1;
	}

	/**
	 * Returns true when no other non-deleted snippet shares the path, local title and label, and
	 * the serial number and version when the template enables them. Flag 1 excludes the snippet's
	 * own id, so an update does not conflict with itself.
	 */
	private boolean isInfoSnippetSingle(String tpid,InfoSnippet is,int flag) throws Exception{
		List<IsView> listConflictViews=new ArrayList<IsView>();
		String percpath = is.getPercpath();
		String title = InfoSnippetHelper.getLocalTitleByInfo(is);
		if(title==null||title.isEmpty()){
			throw new Exception("本地标题不能为空！");
		}
		Integer serialno = 0;
		String version = "";
		String label = is.getLabel();

		Istemplate istpl= ExplorerPipsManager.getInstance().getInfoSnippetFormat(tpid,percpath);
		if(istpl==null){
			throw new Exception("信息片段数据模板不能为空！");
		}
        // For example, path a-b-c and title t start the clause as inhertitle='a-b-c' and
        // localtitle='t'; the optional filters below are appended with and.
        String sql = "inhertitle='" + escapeSql(percpath) + "' and localtitle='" + escapeSql(title) + "'";
        //判断是否适用于序列号
        if (InfoSnippetHelper.isEnableSerialno(istpl)) {
            serialno = InfoSnippetHelper.getSerialnoByInfo(is);
            if (serialno != null) {
                // The serial number is an Integer and is concatenated without quotes, unlike the
                // text fields.
                sql += " and serialno=" + serialno;
            }
        }
        //判断是否适用于版本
        if (InfoSnippetHelper.isEnableVersion(istpl)) {
            version = InfoSnippetHelper.getVersionByInfo(is);
            if (version != null) {
                sql += " and version='" + escapeSql(version) + "'";
            }
        }
        if (label != null && !label.isEmpty()) {
            sql += " and label='" + escapeSql(label) + "'";
        }
        sql+=" and status!='deleted'";
        if(flag==1){
            sql+=" and id!='" + escapeSql(is.getId()) + "'";
        }

        // The default value 0 assigned above is never added to the clause; only values returned by
        // the helpers are.
        listConflictViews = ExplorerPipsManager.getInstance().lookISLists(sql, tpid, 0,0);
        boolean ret=listConflictViews.isEmpty();
        listConflictViews.clear();
        return ret;
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted literal, for example a'b
	 * becomes a''b. Null is returned as null, and concatenation then writes the text null.
	 */
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}


	/**
	 * Prepares a loaded snippet for display. It restores percpath and the template from the stored
	 * inhertitle, defaults an empty local title, repairs the time pairs the same way as init, and
	 * recomputes infocat.
	 */
	public void handleGetInfoSnippet(String tpid,InfoSnippet info){

		String percpath = (String) info.getProperty().get("inhertitle");
		info.setPercpath(percpath);
		info.setIstemplate(ExplorerPipsManager.getInstance().getInfoSnippetFormat(tpid,percpath));

		String localtitle=InfoSnippetHelper.getLocalTitleByInfo(info);
		if(localtitle==null||localtitle.isEmpty()){
			String ltKey=InfoSnippetHelper.getLocalTitleKey(info.getIstemplate());
			MainStruct ltStruct = InfoSnippetHelper.getMainStruct(ltKey, info.getMainstruct());
			if(ltStruct==null){
				// When the template's local-title key has no struct yet, one is created first so
				// the put below has a target.
				ltStruct = InfoSnippetHelper.createMainStruct(ltKey, info.getMainstruct());
			}
			// An empty title becomes 未命名-1; the suffix is always 1, so several untitled snippets
			// receive the same default.
			ltStruct.put(ltKey, "未命名-"+1);
		}

		   Object startDate = InfoSnippetHelper.getFieldData("procstarttime", info);
		   Object endDate = InfoSnippetHelper.getFieldData("procendtime", info);
		   if(startDate!=null&&endDate!=null){
		    Date pstime=(Date)InfoSnippetHelper.getFieldData("procstarttime", info);
			Date petime=(Date)InfoSnippetHelper.getFieldData("procendtime", info);
			// Unlike init, dates that format as empty are left alone here rather than adjusted.
			if (pstime != null && !this.dateIsEmpty(pstime) && petime != null && !this.dateIsEmpty(petime)) {
				if(OriDate.dateDiff(pstime, petime, 12)<1){
					petime=OriDate.dateAdd(pstime, 12, 60);
			MainStruct etimeStruct = InfoSnippetHelper.getMainStruct("procendtime", info.getMainstruct());
			etimeStruct.put("procendtime", petime);
			      }
		       }
		   }

		   Object effectDate = InfoSnippetHelper.getFieldData("effecttime", info);
		   Object expireDate = InfoSnippetHelper.getFieldData("expiretime", info);
		   if(effectDate!=null&&expireDate!=null){
			    Date estime=(Date)InfoSnippetHelper.getFieldData("effecttime", info);
				Date eetime=(Date)InfoSnippetHelper.getFieldData("expiretime", info);
				if (estime != null && !this.dateIsEmpty(estime) && eetime != null && !this.dateIsEmpty(eetime)) {
					if(OriDate.dateDiff(estime, eetime, 10)<24){
						eetime=OriDate.dateAdd(estime, 10, 24*365);
			MainStruct etimeStruct = InfoSnippetHelper.getMainStruct("effecttime", info.getMainstruct());
			etimeStruct.put("expiretime", eetime);
			      }
		       }
		   }

	   Percnode node=ExplorerPipsManager.getInstance().getPercNode(tpid, percpath, false, 0, 0);
	   MainStruct struct=info.getMainstruct();
	   // This substring keeps the dash, so the result has the same clazz-last form that
	   // handleInitInfoSnippet builds with an explicit dash.
	   struct.put("infocat", node.getPercclazz()+percpath.substring(percpath.lastIndexOf("-"),percpath.length()));

	   Property property=info.getProperty();
	   // Copies the recomputed value so the property and the main struct agree.
	   property.put("infocat", struct.get("infocat"));
	   info.getMainstruct().put("processmark", false);
	}

	/**
	 * Treats a formatted date as empty when its text begins with 00, as it does for a year such as
	 * 0001.
	 */
	public boolean dateIsEmpty(String dateString) {
		if (dateString.startsWith("00") || dateString.startsWith("000")) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Null counts as empty; any other date is formatted with the full date-time pattern and then
	 * tested by the string overload.
	 */
	public boolean dateIsEmpty(Date date) {
		if (date == null) {
			return true;
		} else {
			return this.dateIsEmpty(OriDate.formatDate(date, "yyyy-MM-dd HH:mm:ss"));
		}
	}

	/**
	 * Validates an update: active current period, non-empty id, the same two time-order rules as
	 * creation, then uniqueness with flag 1, so that only other snippets count as conflicts.
	 */
	public int checkUpdateInfoSnippet(InfoSnippet is) {

		TimePeriod atp = ExplorerTpManager.getInstance().getActiveTimeperiod();
		if (atp == null || (!atp.isCurrent())) {
			returnCode = -3;
			returnMsg = "更新信息片段只能在处于激活状态的当前时间阶段下进行！";
			return returnCode;
		}

		if (is.getId() == null || is.getId().isEmpty()) {
			returnCode = -3;
			returnMsg = "信息片段的标识[id]不能为空！";
			return returnCode;
		}

		Object startDate = InfoSnippetHelper.getFieldData("procstarttime", is);
		Object endDate = InfoSnippetHelper.getFieldData("procendtime", is);
		if(startDate!=null&&endDate!=null){
		  Date pstime=(Date)InfoSnippetHelper.getFieldData("procstarttime", is);
			Date petime=(Date)InfoSnippetHelper.getFieldData("procendtime", is);
			if (pstime != null && !this.dateIsEmpty(pstime) && petime != null && !this.dateIsEmpty(petime)) {
				if(OriDate.dateDiff(pstime, petime, 12)<1){
			      returnCode= -3;
				  returnMsg="开始时间不能大于结束时间！";
			      return returnCode;
			      }
		       }
			}

		Object effectDate = InfoSnippetHelper.getFieldData("effecttime", is);
		Object expireDate = InfoSnippetHelper.getFieldData("expiretime", is);
		if(effectDate!=null&&expireDate!=null){
		 Date estime=(Date)InfoSnippetHelper.getFieldData("effecttime", is);
			Date eetime=(Date)InfoSnippetHelper.getFieldData("expiretime", is);
			if (estime != null && !this.dateIsEmpty(estime) && eetime != null && !this.dateIsEmpty(eetime)) {
				if (OriDate.dateDiff(estime, eetime, 10) < 24) {
					returnCode = -3;
					returnMsg = "生效时间不能大于失效时间！";
					return returnCode;
				}
			}
		}

		boolean isSingle=false;
		try {
		    isSingle=this.isInfoSnippetSingle(null, is, 1);
		} catch (Exception e) {
		    OriLog.getLogger(this.getClass()).error(e);
		}
		// On failure this reports the same message as creation does.
		if(!isSingle){
			returnCode= -3;
			returnMsg="信息片段不能重复创建！";
			return returnCode;
		}

		return 1;
	}


	/**
	 * Checks that a snippet can be deleted. A true delete requires the full snippet to load;
	 * otherwise the id must match a non-deleted view, so a snippet already marked deleted fails
	 * here.
	 */
	public int checkDeleteInfoSnippet(String isid,boolean isTrueDel) {

		TimePeriod atp = ExplorerTpManager.getInstance().getActiveTimeperiod();
		if (atp == null || (!atp.isCurrent())) {
			returnCode = -3;
			returnMsg = "删除信息片段只能在处于激活状态的当前时间阶段下进行！";
			return returnCode;
		}

		if (isid == null || isid.isEmpty()) {
			returnCode = -3;
			returnMsg = "信息片段的标识[id]不能为空！";
			return returnCode;
		}

		if (isTrueDel) {
			InfoSnippet is=ExplorerPipsManager.getInstance().getInfoSnippet(isid, "", false);
			if(is==null){
				returnCode = -3;
				returnMsg = "该信息片段不存在！";
				return returnCode;
			}
		} else {
			String sql = "id='" + escapeSql(isid)+"'"+" and status!='deleted'";
			List<IsView> list = ExplorerPipsManager.getInstance().lookISLists(sql, "", 1,1);
			if (list == null || list.isEmpty()) {
				returnCode = -3;
				returnMsg = "该信息片段不存在！";
				return returnCode;
			}
		}

		return 1;
	}


	/**
	 * Runs before creation. When no non-deleted snippet yet shares the path, title and label, it
	 * clears version and serialno, because a lone snippet needs neither. It then sets processmark
	 * when no destination person name is available.
	 */
	public void handleVorSBeforeCreateInfoSnippet(InfoSnippet is){
		boolean empty=false;
		String percpath = is.getPercpath();
		String title = InfoSnippetHelper.getLocalTitleByInfo(is);
		String label = is.getLabel();
		String sql = "inhertitle='"+escapeSql(percpath)+"' and localtitle='"+escapeSql(title)+"'"+" and status!='deleted'";
		if(label!=null&&!label.isEmpty()){
			sql+=" and label='"+escapeSql(label)+"'";
		}
		List<IsView> views=ExplorerPipsManager.getInstance().lookISLists(sql, "", 0,0);
		if(views==null||views.isEmpty()){
			empty=true;
		}
		if(empty){
			boolean isVersion=InfoSnippetHelper.isEnableVersion(is.getIstemplate());
			if(isVersion){
				String version=InfoSnippetHelper.getVersionByInfo(is);
				if(version!=null&&!version.isEmpty()){
					MainStruct mainstruct=is.getMainstruct();
					// Only top-level keys already present are reset; values that sit in nested
					// structs are left unchanged.
					if(mainstruct.containsKey("version")){
						mainstruct.put("version", "");
					}
				}
			}
			boolean isSerialno=InfoSnippetHelper.isEnableSerialno(is.getIstemplate());
			if(isSerialno){
				Integer serialno=InfoSnippetHelper.getSerialnoByInfo(is);
				if(serialno!=null&&serialno!=0){
					MainStruct mainstruct=is.getMainstruct();
					if(mainstruct.containsKey("serialno")){
						mainstruct.put("serialno", 0);
					}
				}
			}
		}

		// processmark becomes true when the template has no destination-name key, when the value
		// is an empty string, or when it is a struct whose fields are all null or empty. A null
		// value or a value of any other type leaves the mark unchanged.
		String destKey = InfoSnippetHelper.getDestPersonnameKey(is.getIstemplate());
		if(destKey!=null&&!destKey.isEmpty()){
	     Object obj = is.getMainstruct().get(destKey);
		if(obj!=null){
			if(obj instanceof MainStruct){
				MainStruct destStrut=(MainStruct)obj;
				String[] fields=destStrut.getFieldNames();
				boolean isNull=true;
				for (int i = 0; i < fields.length; i++) {
					// Each field of the struct is cast to String, so a single non-empty field is
					// enough to keep the mark false.
					String destName = (String) destStrut.get(fields[i]);
					if (destName != null && !destName.isEmpty()) {
						isNull = false;
						}
					 }
				if(isNull){
					is.getMainstruct().put("processmark", true);
				    }
				}else{
					if(obj instanceof String){
						String destName = (String) obj;
						if (destName == null||destName.isEmpty()) {
							is.getMainstruct().put("processmark", true);
					    	}
						}
					}
			 }
		}else{
			is.getMainstruct().put("processmark", true);
		}

	}

	/**
	 * Works like the pre-create handler, but a single match that is the snippet itself also counts
	 * as having no sibling, so version and serialno are cleared.
	 */
	public void handleVorSBeforeUpdateInfoSnippet(InfoSnippet is){
		int size=0;
		String percpath = is.getPercpath();
		String title = InfoSnippetHelper.getLocalTitleByInfo(is);
		String sql = "inhertitle='"+escapeSql(percpath)+"' and localtitle='"+escapeSql(title)+"'"+" and status!='deleted'";
		String label = is.getLabel();
		if(label!=null&&!label.isEmpty()){
			sql+=" and label='"+escapeSql(label)+"'";
		}
		List<IsView> views=ExplorerPipsManager.getInstance().lookISLists(sql, "", 0,0);
		if(views!=null&&!views.isEmpty()){
			size=views.size();
		}
		// Two or more matches, or one match with another id, means a sibling exists, and the
		// version and serial number are kept.
		if(size==0||(size==1&&views.get(0).getId().equals(is.getId()))){
			boolean isVersion=InfoSnippetHelper.isEnableVersion(is.getIstemplate());
			if(isVersion){
				String version=InfoSnippetHelper.getVersionByInfo(is);
				if(version!=null&&!version.isEmpty()){
					MainStruct mainstruct=is.getMainstruct();
					if(mainstruct.containsKey("version")){
						mainstruct.put("version", "");
					}
				}
			}
			boolean isSerialno=InfoSnippetHelper.isEnableSerialno(is.getIstemplate());
			if(isSerialno){
				Integer serialno=InfoSnippetHelper.getSerialnoByInfo(is);
				if(serialno!=null&&serialno!=0){
					MainStruct mainstruct=is.getMainstruct();
					if(mainstruct.containsKey("serialno")){
						mainstruct.put("serialno", 0);
					}
				}
			}
		}

		String destKey = InfoSnippetHelper.getDestPersonnameKey(is.getIstemplate());
		if(destKey!=null&&!destKey.isEmpty()){
	     Object obj = is.getMainstruct().get(destKey);
		if(obj!=null){
			if(obj instanceof MainStruct){
				MainStruct destStrut=(MainStruct)obj;
				String[] fields=destStrut.getFieldNames();
				boolean isNull=true;
				for (int i = 0; i < fields.length; i++) {
					String destName = (String) destStrut.get(fields[i]);
					if (destName != null && !destName.isEmpty()) {
						isNull = false;
						}
					 }
				if(isNull){
					is.getMainstruct().put("processmark", true);
				    }
				}else{
					if(obj instanceof String){
						String destName = (String) obj;
						if (destName == null||destName.isEmpty()) {
							is.getMainstruct().put("processmark", true);
					    	}
						}
					}
			 }
		}else{
			is.getMainstruct().put("processmark", true);
		}
	}

	/**
	 * Runs after a save. When exactly two non-deleted snippets share path, title and label, it
	 * gives the older one a version or serial number to match the new one, and persists that older
	 * snippet.
	 */
	public void handleVorSAfterSaveInfoSnippet(String newIsid,InfoSnippet newIs){
		int size=0;
		String percpath = newIs.getPercpath();
		String title = InfoSnippetHelper.getLocalTitleByInfo(newIs);
		String sql = "inhertitle='"+escapeSql(percpath)+"' and localtitle='"+escapeSql(title)+"'"+" and status!='deleted'";
		String label = newIs.getLabel();
		if(label!=null&&!label.isEmpty()){
			sql+=" and label='"+escapeSql(label)+"'";
		}
		List<IsView> views=ExplorerPipsManager.getInstance().lookISLists(sql, "", 0,0);
		if(views!=null&&!views.isEmpty()){
			size=views.size();
		}
		// With one match, or three or more, nothing is changed.
		if(size==2){
			// The older snippet is whichever of the two ids differs from newIsid.
			String otherIsid=(views.get(0).getId().equals(newIsid))?views.get(1).getId():views.get(0).getId();
			InfoSnippet oldInfo=ExplorerPipsManager.getInstance().getInfoSnippet(otherIsid, "", false);

			boolean isVersion=InfoSnippetHelper.isEnableVersion(newIs.getIstemplate());
			if(isVersion){
				String version=InfoSnippetHelper.getVersionByInfo(newIs);
				if(version!=null&&!version.isEmpty()){
					String ollVersion=InfoSnippetHelper.getVersionByInfo(oldInfo);
					if(ollVersion==null||ollVersion.isEmpty()){
						MainStruct mainstruct=oldInfo.getMainstruct();
						// The older snippet becomes the first version, and its serialno is zeroed.
						mainstruct.put("version", "1.0");
						Integer serialno=InfoSnippetHelper.getSerialnoByInfo(oldInfo);
						if(serialno!=null&&serialno>0){
							mainstruct.put("serialno", 0);
						}
						ExplorerPipsManager.getInstance().updateInfoSnippet(oldInfo);
					}
				}
			}
			// Both blocks can run in turn on the same oldInfo: after the first sets version 1.0
			// and serialno 0, this one sees serialno 0, sets it to 1 and clears the version, then
			// saves again.
			boolean isSerialno=InfoSnippetHelper.isEnableSerialno(newIs.getIstemplate());
			if(isSerialno){
				Integer serialno=InfoSnippetHelper.getSerialnoByInfo(newIs);
				if(serialno!=null&&serialno!=0){
					Integer ollSerialno=InfoSnippetHelper.getSerialnoByInfo(oldInfo);
					if(ollSerialno==null||ollSerialno==0){
						MainStruct mainstruct=oldInfo.getMainstruct();
						mainstruct.put("serialno", 1);
						String version=InfoSnippetHelper.getVersionByInfo(oldInfo);
						if(version!=null&&!version.isEmpty()){
							mainstruct.put("version", "");
						}
						ExplorerPipsManager.getInstance().updateInfoSnippet(oldInfo);
					}
				}
			}
		}

	}

	/**
	 * Runs after a delete. When exactly one matching snippet remains, it loses its version and
	 * serial number, since it no longer has a sibling.
	 */
	public void handleVorSAfterDeleteInfoSnippet(InfoSnippet delIs){
		int size=0;
		String percpath = delIs.getPercpath();
		String title = InfoSnippetHelper.getLocalTitleByInfo(delIs);
		String sql ="inhertitle='"+escapeSql(percpath)+"' and localtitle='"+escapeSql(title)+"'"+" and status!='deleted'";
		String label = delIs.getLabel();
		if(label!=null&&!label.isEmpty()){
			sql+=" and label='"+escapeSql(label)+"'";
		}
		List<IsView> views=ExplorerPipsManager.getInstance().lookISLists(sql, "", 0,0);
		if(views!=null&&!views.isEmpty()){
			size=views.size();
		}

		if(size==1){
			String singleIsid =null;
			singleIsid=views.get(0).getId();

			InfoSnippet singleInfo=ExplorerPipsManager.getInstance().getInfoSnippet(singleIsid, "", false);
			boolean isVersion=InfoSnippetHelper.isEnableVersion(singleInfo.getIstemplate());
			if(isVersion){
				String version=InfoSnippetHelper.getVersionByInfo(singleInfo);
				if(version!=null&&!version.isEmpty()){
					MainStruct mainstruct=singleInfo.getMainstruct();
					mainstruct.put("version", "");
					// The version change is saved here, and the serial number change below is
					// saved by a second, separate update call.
					ExplorerPipsManager.getInstance().updateInfoSnippet(singleInfo);
				}
			}
			boolean isSerialno=InfoSnippetHelper.isEnableSerialno(singleInfo.getIstemplate());
			if(isSerialno){
				Integer serialno=InfoSnippetHelper.getSerialnoByInfo(singleInfo);
				if(serialno!=null&&serialno!=0){
					MainStruct mainstruct=singleInfo.getMainstruct();
					mainstruct.put("serialno", 0);
					ExplorerPipsManager.getInstance().updateInfoSnippet(singleInfo);
				}
			}
		}

	}



}
