/*
 * Client-side helpers for the information-snippet editor that forward each request to a named bus
 * service, chiefly OriExplorerService and OriChannelService, through Service.execute. Most methods
 * pack their arguments into a JSONObject, cast the reply to the expected type and turn any
 * exception into null or false, so callers must treat those values as failure. The move, copy,
 * save-as, upgrade and serial-number operations chain these calls: they take a blank snippet for
 * the target path, then copy main data, titles, annotations and records into it from a source
 * snippet through OISEditorTool. Conditions built here pass each caller-supplied quoted value
 * through escapeLiteral, and retainAll merges per-keyword search results.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.util.ChannelListAdapter;
import com.dordenia.app.channel.data.util.ChannelMapAdapter;
import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.GlobalAnnotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Label;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Nodeconfig;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.ThumbImage;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.istpl.Islisttpl;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Propertytpl;
import com.dordenia.app.explorer.data.overtp.PercstrucParam;
import com.dordenia.app.explorer.data.overtp.PipsTemplate;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.TaskData;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.data.service.SQLService;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.widget.basic.element.ListViewPage;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class OISEditorProcessor {
	
	/**
	 * Shared logger for the account, contact and label helpers; createInfoSnippet and
	 * updateInfoSnippet fetch a logger inline instead.
	 */
	private static final Logger logger = OriLog.getLogger(OISEditorProcessor.class.getName());

	/**
	 * Fetches the catalog node named by path within time period tpid. hasISList asks the service
	 * to include the node's snippet list, paged by pageNumber and nPerPage, and the callers in
	 * this class pass 0 and 0 for paging. Any failure, including a reply of another type, returns
	 * null.
	 */
	public static Percnode getPercNode(String tpid, String path,
			boolean hasISList, int pageNumber, int nPerPage) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("tpid", tpid);
			Info.put("percname", path);
			Info.put("hasISList", hasISList);
			Info.put("pageNumber", pageNumber);
			Info.put("nPerPage", nPerPage);
			Percnode ret = (Percnode) Service.execute(
					"OriExplorerService.getPercNode", Info, true);
			return ret;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Asks the service for the default catalog path; no arguments are sent, and null means the
	 * call failed.
	 */
	public static String getDefaultPercPath() {
		try {
			JSONObject Info = new JSONObject();
			String ret = (String) Service.execute(
					"OriExplorerService.getDefaultPercPath", Info, true);
			return ret;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Loads the template that defines the fields and list columns of the catalog at percpath. The
	 * reply is checked for null before the cast, and a failed cast also ends in null.
	 */
	public static Istemplate getInfoSnippetFormat(String tpid, String percpath) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("tpid", tpid);
			Info.put("name", percpath);
			Object ret = Service.execute(
					"OriExplorerService.getInfoSnippetFormat", Info, true);
			if (ret == null) return null;
			return (Istemplate) ret;
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * Maps a list-column display name to its stored name by scanning the catalog template's list
	 * templates. The first match wins, and null means no column has that display name. The
	 * template must load, since its result is used without a null check.
	 */
	public static String getIsListtplName(String tpid, String path, String dname){
		
		Istemplate istpl = getInfoSnippetFormat(tpid, path);
		List<Islisttpl> listtpls = istpl.getIslisttples();
		for (Islisttpl tpl : listtpls) {
			if (tpl.getDname().equals(dname)) {
				return tpl.getSname();
			}
		}
		return null;
	}

	/**
	 * Loads one snippet by id; loadUnstruc chooses whether its unstructured body comes with it.
	 * The move and serial-number methods pass an empty tpid and false.
	 */
	public static InfoSnippet getInfoSnippet(String id, String tpid,
			boolean loadUnstruc) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("isid", id);
			Info.put("tpid", tpid);
			Info.put("loadunstruc", loadUnstruc);
			InfoSnippet ret = (InfoSnippet) Service.execute(
					"OriExplorerService.getInfoSnippet", Info, true);
			return ret;
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * Sends raw file bytes and a file name to the service under time period tpid. The reply is
	 * unboxed, so a null reply, like any exception, yields false.
	 */
	public static boolean loadUnstruData(byte[] dcontent, String filename,
			String tpid) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("dcontent", dcontent);
			Info.put("filename", filename);
			Info.put("tpid", tpid);
			boolean ret = (Boolean) Service.execute(
					"OriExplorerService.loadUnstruData", Info, true);
			return ret;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Gets a blank snippet, with its template attached, for the catalog at path. The move, copy,
	 * save-as, upgrade and serial-number methods take their new snippet from here, or from the
	 * package resolver for .is files.
	 */
	public static InfoSnippet initInfoSnippet(String path) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("percname", path);
			InfoSnippet ret = (InfoSnippet) Service.execute(
					"OriExplorerService.initInfoSnippet", Info, true);
			return ret;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 创建根据用户自定义的格式化信息，创建一个信息片
	 */
	public static String createInfoSnippet(InfoSnippet info) {
		// Returns the id the service assigns. On failure the message is logged and null is
		// returned, and the upgrade and serial-number methods pass that value on to their own
		// callers unchanged.
		try {
			JSONObject Info = new JSONObject();
			Info.put("infosnippet", info);
			String ret = (String) Service.execute(
					"OriExplorerService.createInfoSnippet", Info, true);
			return ret;
		} catch (Exception ex) {
			OriLog.getLogger(OISEditorProcessor.class).error(ex.getMessage());
			return null;
		}
	}

	/**
	 * 更新信息片
	 */
	public static String updateInfoSnippet(InfoSnippet info) {
		// Returns the service's string reply, or null after logging. The serial-number methods
		// call this to write back a serial number of 0 and do not look at the reply.
		try {
			JSONObject Info = new JSONObject();
			Info.put("infosnippet", info);
			String ret = (String) Service.execute(
					"OriExplorerService.updateInfoSnippet", Info, true); // 修改
			return ret;
		} catch (Exception ex) {
			OriLog.getLogger(OISEditorProcessor.class).error(ex.getMessage());
			return null;
		}
	}

	/**
	 * 根据信息片ID，删除一条信息片记录
	 *
	 */
	public static boolean deleteInfoSnippet(String isid, boolean isTrueDel) {
		// isTrueDel goes to the service unchanged, while the overload taking an InfoSnippet always
		// sends true. A null reply or any error gives false.
		try {
			
			JSONObject Info = new JSONObject();
			Info.put("isid", isid);
			Info.put("isTrueDel", isTrueDel);
			boolean ret = (Boolean) Service.execute(
					"OriExplorerService.deleteInfoSnippet", Info,true);
			return ret;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Builds a copy of the stored snippet isid under path but does not save it. The source is read
	 * with an empty tpid and without its unstructured body. Unlike copyInfoSnippet, no body is
	 * transferred.
	 */
	public static InfoSnippet moveInfoSnippet(String isid, String path) {
		InfoSnippet oldInfo = getInfoSnippet(isid, "", false);
		InfoSnippet newInfo = initInfoSnippet(path);
		// Only the move sets the path on the new snippet itself; the copy variants rely on what
		// initInfoSnippet returns.
		newInfo.setPercpath(path);
		// 迁移主数据
		OISEditorTool.transferMainstruct(oldInfo.getMainstruct(),
				newInfo.getMainstruct(), newInfo.getIstemplate()
						.getMainstructtples());
		
		// Runs after the main data copy, so any title field it sets is not overwritten by that
		// copy.
		OISEditorTool.handleLocalTitle(oldInfo, newInfo);
		// 使用记录、共享记录、流转记录：清空id后迁移
		if(oldInfo.getUserecords()!=null && !oldInfo.getUserecords().isEmpty()){
			// The ids are cleared on the old snippet's own record objects, which are then handed
			// to the new snippet; the share and travel records below follow the same pattern.
			for(int i=0; i<oldInfo.getUserecords().size(); i++)
				((UseRecord) oldInfo.getUserecords().get(i)).setId(null);
			newInfo.setUserecords(oldInfo.getUserecords());
		}
		
		if(oldInfo.getSharerecords()!=null && !oldInfo.getSharerecords().isEmpty()){
			for(int i=0; i<oldInfo.getSharerecords().size(); i++)
				((ShareRecord) oldInfo.getSharerecords().get(i)).setId(null);
			newInfo.setSharerecords(oldInfo.getSharerecords());
		}
		
		List<TravelRecord> travelrecordsOld = oldInfo.getTravelrecords();
		if(travelrecordsOld!=null && !travelrecordsOld.isEmpty()){
			for(int j=0; j<travelrecordsOld.size(); j++)
				travelrecordsOld.get(j).setId(null);
			newInfo.setTravelrecords(travelrecordsOld);
		}
		// 迁移用户批注
		List<Annotation> annotations = oldInfo.getAnnotations();
		// Each annotation that transferUserAnnotation returns is added with putAnnotation. The
		// loop needs that method to return a non-null collection.
		for (Annotation anno : OISEditorTool
				.transferUserAnnotation(annotations)) {
			newInfo.putAnnotation(anno);
		}
		return newInfo;
	}

	/**
	 * Builds a copy of an in-memory snippet under path without saving it. Main data, title,
	 * annotations and the use, share and travel records are transferred as in moveInfoSnippet, and
	 * the unstructured body is then copied with handleUnstrucData.
	 */
	public static InfoSnippet copyInfoSnippet(InfoSnippet oldInfo, String path) {
		InfoSnippet newInfo = initInfoSnippet(path);
		// 迁移主数据
		OISEditorTool.transferMainstruct(oldInfo.getMainstruct(),
				newInfo.getMainstruct(), newInfo.getIstemplate()
						.getMainstructtples());
		OISEditorTool.handleLocalTitle(oldInfo, newInfo);
		// 迁移用户批注
		List<Annotation> annotations = oldInfo.getAnnotations();
		for (Annotation anno : OISEditorTool
				.transferUserAnnotation(annotations)) {
			newInfo.putAnnotation(anno);
		}
		// 使用记录、共享记录、流转记录：清空id后迁移
		if(oldInfo.getUserecords()!=null && !oldInfo.getUserecords().isEmpty()){
			for(int i=0; i<oldInfo.getUserecords().size(); i++){
				((UseRecord) oldInfo.getUserecords().get(i)).setId(null);

			}
				newInfo.setUserecords(oldInfo.getUserecords());
		}
		if(oldInfo.getSharerecords()!=null && !oldInfo.getSharerecords().isEmpty()){
			for(int i=0; i<oldInfo.getSharerecords().size(); i++){
				((ShareRecord) oldInfo.getSharerecords().get(i)).setId(null);
					}
				newInfo.setSharerecords(oldInfo.getSharerecords());
		}

		List<TravelRecord> travelrecordsOld = oldInfo.getTravelrecords();
		if(travelrecordsOld!=null && !travelrecordsOld.isEmpty()){
			for(int j=0; j<travelrecordsOld.size(); j++)
				travelrecordsOld.get(j).setId(null);
			newInfo.setTravelrecords(travelrecordsOld);
		}
		// 处理非结构化数据
		OISEditorTool.handleUnstrucData(oldInfo, newInfo);
		return newInfo;
	}

	/**
	 * Like copyInfoSnippet, except that only travel records are carried over; use and share
	 * records are not transferred to the new snippet.
	 */
	public static InfoSnippet saveasInfoSnippet(InfoSnippet oldInfo, String path) {
		InfoSnippet newInfo = initInfoSnippet(path);
		// 迁移主数据
		OISEditorTool.transferMainstruct(oldInfo.getMainstruct(),
				newInfo.getMainstruct(), newInfo.getIstemplate()
						.getMainstructtples());
		OISEditorTool.handleLocalTitle(oldInfo, newInfo);
		// 迁移用户批注
		List<Annotation> annotations = oldInfo.getAnnotations();
		for (Annotation anno : OISEditorTool
				.transferUserAnnotation(annotations)) {
			newInfo.putAnnotation(anno);
			
		}
		
		List<TravelRecord> travelrecordsOld = oldInfo.getTravelrecords();
		if(travelrecordsOld!=null && !travelrecordsOld.isEmpty()){
			for(int j=0; j<travelrecordsOld.size(); j++)
				travelrecordsOld.get(j).setId(null);
			newInfo.setTravelrecords(travelrecordsOld);
		}
		OISEditorTool.handleUnstrucData(oldInfo, newInfo);
		return newInfo;
	}

	/**
	 * 升级版本号
	 *
	 * @param info
	 *            :老的信息片
	 * @return :新生成的信息片ID
	 */
	public static String upgradeInfoSnippet(InfoSnippet info) {
		// The new snippet gets its main data and user annotations from info and a copy of its
		// body, as copyInfoSnippet does. It is created as a separate snippet, and info itself is
		// not changed here.
		InfoSnippet newInfo = initInfoSnippet(info.getPercpath());
		// Main data is copied into the fields defined by the new snippet's own template, which
		// initInfoSnippet supplies for the same catalog path.
		OISEditorTool.transferMainstruct(info.getMainstruct(),
				newInfo.getMainstruct(), newInfo.getIstemplate()
						.getMainstructtples());
		// 迁移用户批注
		List<Annotation> annotations = info.getAnnotations();
		for (Annotation anno : OISEditorTool
				.transferUserAnnotation(annotations)) {
			newInfo.putAnnotation(anno);
		}
		// The new version is one above the highest existing one. If the matching snippets hold "",
		// "2.0" and "3.5", the maximum is 3.5 and the new version is "4.5". With no others, the
		// maximum is 1.0 and the result is "2.0". info must carry a version field, since a null
		// maximum cannot be parsed.
		String maxVersion = getMaxVersionByInfo(info);
		Double ver = Double.valueOf(maxVersion);
		Double d = ver;
		ver = ver + 1.0;
		MainStruct mainstruct = newInfo.getMainstruct();
		mainstruct.put("version", String.valueOf(ver)); // 版本号自动累加
		OISEditorTool.handleUnstrucData(info, newInfo);
		String isid = createInfoSnippet(newInfo);
		return isid;
	}
	
	/**
	 * 该接口专门供列表界面进行“新增序号”操作使用
	 * @param isid：要创建序号对象的源始信息片id
	 * @param filetype: 需要创建非结构化数据对象的类型（相当于避免程序调用getFileTypeByName方法）
	 * 					(该参数只在打开一个“新建序号”的图片时才根据用户选择传入，否则传入空串)
	 * @param filepath：若需要为某文件建立序号，用户类型该文件的全路径，否则传入空
	 * @return 序号分号新生成的信息片id
	 * 注意：程序中涉及到IS文件压缩包的地方，都要删除所有临时文件夹。
	 */
	public static String createSerialnoInfo(String isid, String filetype, String filepath) {
		
		//信息目录是否启用序号管理
		InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(isid, "", false);
		// The source is read without its body. Serial numbers are handled only when its template
		// enables them; otherwise null is returned and nothing is created.
		Istemplate istpl = infoSnippet.getIstemplate();
		if(!InfoSnippetHelper.isEnableSerialno(istpl)){
			return null;
		}
		
		// newInfo stays null until a branch below builds it. resolver is non-null only on the .is
		// path, which is how the end of the method knows to delete the extracted temp folders.
		InfoSnippet newInfo = null;
		OIsFilePackageResolver resolver = null; 
		//新建对象的时候：用默认非结构化数据对象或文档对象
		if(InfoSnippetHelper.isEnableUnstrucData(infoSnippet.getIstemplate())){
			UnstruData unstrcData = new UnstruData();
			if(filepath!=null && !filepath.trim().isEmpty()){		//图片、其他文件也要创建非结构化数据对象——与文档对象不同
				
				// The lower-cased extension decides the branch: a file such as "A.JPG" gives "jpg"
				// and becomes the format of an unstructured object that points at the file, while
				// "is" packages are unpacked into a ready snippet.
				String format = OFileTool.getExtensionName(filepath).toLowerCase();
				if(format.equals("is")){
					resolver = new OIsFilePackageResolver();
					newInfo = resolver.resolveToInfoSnippet(infoSnippet.getPercpath(), filepath);
				}
				else {
					newInfo = initInfoSnippet(infoSnippet.getPercpath());
					//非结构化数据对象的类型
					filetype = OISEditorTool.getFileTypeByName(format).toString();
					if (filetype == null) {
						filetype = FileTypeUtil.DEFAULT_DFORMAT;
					}
					unstrcData.setFormat(format);
					File file = new File(filepath);
					// Size, path and the body are set only when the file exists; a missing file
					// leaves newInfo without unstructured data.
					if(file.exists()){
						// 获取归档时间
						Istemplate istpl1=infoSnippet.getIstemplate();
						if (istpl1!=null) {
							List<Propertytpl> proList = istpl1.getPropertytples();
							for (int i = 0; i < proList.size(); i++) {
								if (proList.get(i).getDname().equals("archivedtime")) {
									infoSnippet.getMainstruct().put("createdtime", OriDate.getDate(file.lastModified()));
									break;
								}
							}
						}
						unstrcData.setSize(OFileTool.getFileSize(filepath));
						unstrcData.setPath(filepath);
						newInfo.setUnstruData(unstrcData);
					}
				}
			}else if(filetype!=null && !filetype.trim().isEmpty()){	
				//包括“文档对象”和“非结构化数据对象”，用默认非结构化数据对象创建。
				if(newInfo == null)
					newInfo = initInfoSnippet(infoSnippet.getPercpath());
				// A body is filled in only when the new snippet has none. The default format is
				// swapped for "htmlx" before the default content is created.
				if(newInfo.getUnstruData() == null){
					if(filetype.equals(FileTypeUtil.DEFAULT_DFORMAT))
						filetype = "htmlx";
					unstrcData = OISEditorTool.createDefaultUnstruData(newInfo, filetype);//根据filetype创建默认内容的非结构化数据对象
					newInfo.setUnstruData(unstrcData);
				}
			}
		}
		// Reached with newInfo still null when the template disables unstructured data, or when
		// neither a file path nor a file type was given.
		if(newInfo == null)
			newInfo = initInfoSnippet(infoSnippet.getPercpath());
		//1. 迁移主结构数据
		OISEditorTool.transferMainstruct(infoSnippet.getMainstruct(),
				newInfo.getMainstruct(), newInfo.getIstemplate().getMainstructtples());
		//2. 设置标题，并重新计算序号
		String titleKey = InfoSnippetHelper.getLocalTitleKey(infoSnippet.getIstemplate());
		// The current type of the title field in the new snippet decides the stored form. A Date
		// field gets the source title parsed with the pattern "yyyy-MM-dd  HH:mm:ss" (two spaces);
		// any other field gets the title text.
		Object objtitle = newInfo.getMainstruct().get(titleKey);
		String localtitle = InfoSnippetHelper.getLocalTitleByInfo(infoSnippet);
		//处理标题
		if(objtitle !=null && objtitle instanceof Date){
			Date date = OriDate.getDate(localtitle, "yyyy-MM-dd  HH:mm:ss");
			newInfo.getMainstruct().put(titleKey, date);
		}else
			newInfo.getMainstruct().put(titleKey, localtitle);;
			
		// Serial numbers have a floor of 1, and the next one is the maximum plus one. Existing
		// serials 0 and 3 give 4, and no matching snippets give 2.
		int sernum = 1;
		
		//****获取逻辑信息目录下所有信息片，判断标题字段
		String sql = "inhertitle='" + escapeLiteral(infoSnippet.getPercpath()) + "' and localtitle='" + escapeLiteral(localtitle) + "' and status!='deleted'";
		// Matching snippets share the source's catalog path and title and are not deleted. A
		// non-empty source label narrows the match and is also copied to the new snippet.
		String label = infoSnippet.getLabel();
		if(label!=null && !label.isEmpty()){
			sql += " and label='" + escapeLiteral(label) + "'";
			newInfo.setLabel(label);
		}
		// Uses an empty tpid and 0, 0 paging, like the other internal lookups. A failed lookup
		// returns null, and the loop below then throws.
		List<IsView> lookISLists = lookISLists(sql, "", 0, 0);
		for(int i = 0; i < lookISLists.size(); i++){
			IsView view = lookISLists.get(i);
			Object titleObj = view.get("localtitle");
			String title = titleObj instanceof Date ? OISEditorTool.format((Date) titleObj) : (String) titleObj;
			// Titles are compared again after the query, with Date titles formatted by
			// OISEditorTool.format first so that they compare as text.
			if(title.equals(localtitle)){
				Object serobj = view.get("serialno");
				// A matching row without a serial number does not count toward the maximum.
				// Instead, the source snippet is given serial 0 and saved, a service write that
				// happens before the new snippet exists.
				if(serobj==null){
					infoSnippet.getMainstruct().put("serialno", Integer.parseInt("0"));
					updateInfoSnippet(infoSnippet);
				}else if(serobj instanceof Integer){
					int ser = ((Integer) serobj).intValue();
					if(ser > sernum)
						sernum = ser;
				}else if(serobj instanceof String){
					// Text serials are parsed as integers, so a non-numeric value throws and
					// aborts the method.
					int ser = Integer.parseInt(serobj.toString());
					if(ser > sernum)
						sernum = ser;
				}
			}			
		}
		
		//3. 版本号：只能被初始化为空
		sernum++;
		newInfo.getMainstruct().put("serialno", sernum);
		// The version is reset to an empty string only when the template enables versions.
		// getMaxVersionByInfo later counts that empty version as 1.0.
		if(InfoSnippetHelper.isEnableVersion(newInfo.getIstemplate()))
			newInfo.getMainstruct().put("version", "");
		OriLog.getLogger(OISEditorProcessor.class).info("列表界面开始调用createInfoSnippet服务进行“新建序号”操作，版本：" + newInfo.getMainstruct().get("version")
				+ "，序号：" + newInfo.getMainstruct().get("serialno"));
		//创建
		String newisid = createInfoSnippet(newInfo);
		
		//删除IS文件解析的临时文件夹
		if(resolver!=null)
			resolver.deleteTempFiles();
		//返回
		return newisid;
	}
	
	/**
	 * 加载序号文件
	 * @param isid
	 * @param loadedIsid
	 * @return
	 */
	public static String loadSerialnoInfo(String isid, String loadedIsid){
		
		// Three snippets take part. The source supplies catalog path, title, label and the serial
		// sequence; the loaded snippet supplies main data and body; the new one from
		// initInfoSnippet receives both and is created.
		InfoSnippet infoSrc = getInfoSnippet(isid, "", false);
		InfoSnippet infoNew = initInfoSnippet(infoSrc.getPercpath());
		InfoSnippet infoLoaded = getInfoSnippet(loadedIsid, "", false);
		//****1. 拷贝主结构数据
		OISEditorTool.transferMainstruct(infoLoaded.getMainstruct(),
				infoNew.getMainstruct(), infoNew.getIstemplate().getMainstructtples());
		
		//****2. 放置序号
		String titleKey = InfoSnippetHelper.getLocalTitleKey(infoSrc.getIstemplate());
		Object objtitle = infoNew.getMainstruct().get(titleKey);
		String localtitle = InfoSnippetHelper.getLocalTitleByInfo(infoSrc);
		//处理标题
		if(objtitle !=null && objtitle instanceof Date){
			Date date = OriDate.getDate(localtitle, "yyyy-MM-dd  HH:mm:ss");
			infoNew.getMainstruct().put(titleKey, date);
		}else
			infoNew.getMainstruct().put(titleKey, localtitle);;
			
		// Title and serial numbering follow the same steps as createSerialnoInfo, so a source
		// whose matches hold serials 1 and 2 yields serial 3 here.
		int sernum = 1;
		
		//****获取逻辑信息目录下所有信息片，判断标题字段
		String sql = "inhertitle='" + escapeLiteral(infoSrc.getPercpath()) + "' and localtitle='" + escapeLiteral(localtitle) + "' and status!='deleted'";
		String label = infoSrc.getLabel();
		if(label!=null && !label.isEmpty()){
			sql += " and label='" + escapeLiteral(label) + "'";
			infoNew.setLabel(label);
		}
		List<IsView> lookISLists = lookISLists(sql, "", 0, 0);
		for(int i = 0; i < lookISLists.size(); i++){
			IsView view = lookISLists.get(i);
			Object titleObj = view.get("localtitle");
			String title = titleObj instanceof Date ? OISEditorTool.format((Date) titleObj) : (String) titleObj;
			if(title.equals(localtitle)){
				Object serobj = view.get("serialno");
				if(serobj==null){
					infoSrc.getMainstruct().put("serialno", Integer.parseInt("0"));
					updateInfoSnippet(infoSrc);
				}else if(serobj instanceof Integer){
					int ser = ((Integer) serobj).intValue();
					if(ser > sernum)
						sernum = ser;
				}else if(serobj instanceof String){
					int ser = Integer.parseInt(serobj.toString());
					if(ser > sernum)
						sernum = ser;
				}
			}			
		}
		
		sernum++;
		infoNew.getMainstruct().put("serialno", sernum);
		//3. 版本号：只能被初始化为空
		if(InfoSnippetHelper.isEnableVersion(infoNew.getIstemplate())){
			infoNew.getMainstruct().put("version", "");
		}
		
		//****3. 处理非结构化数据
		List<String> handleUnstrucData = OISEditorTool.handleUnstrucData(infoLoaded, infoNew);
		OISEditorTool.deleteTempFiles(handleUnstrucData);
		String newisid = OISEditorProcessor.createInfoSnippet(infoNew);
		return newisid;
	}

	/**
	 * Runs a condition query for snippet list rows. The condition is sent as text, so the
	 * string-building callers here escape every quoted value first. A non-array reply or any error
	 * returns null.
	 */
	@SuppressWarnings("unchecked")
	public static List<IsView> lookISLists(String sqlfilter, String tpid,
			Integer page, Integer perPage) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("condition", sqlfilter);
			Info.put("tpid", tpid);
			Info.put("pageNumber", page);
			Info.put("nPerPage", perPage);
			JSONArray execute = (JSONArray) Service.execute(
					"OriExplorerService.lookISLists", Info, true);
			return (List) execute.getList();
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 描述：通过ID来查找信息片列表。
	 */
	public static List<IsView> getListViewsByIds(String ids, String tpid) {
		// ids：逗号分隔的id（可带末尾逗号），逐个作为字符串放入in列表
		List<String> in = new ArrayList<String>();
		for (String id : ids.split(",")) {
			if (!id.trim().isEmpty()) {
				in.add(id.trim());
			}
		}
		// The id list is bound through SQLService.bind rather than concatenated, so ids need no
		// quoting here. For example, "a,,b," yields the two ids a and b.
		return lookISLists(SQLService.bind("id in (?) and status!='deleted'", in), tpid, 0, 0);
	}
	
	/**
	 * Returns the snippet list of the catalog node at path, queried with an empty tpid, or null
	 * when the node cannot be loaded.
	 */
	public static List<IsView> getListViewsByPath(String path) {
		Percnode percNode = getPercNode("", path, true, 0, 0);
		if (percNode == null)
			return null;
		return percNode.getIsList();
	}
	
	/**
	 * Returns null when the snippet has no version field. Otherwise returns the highest numeric
	 * version of the matching snippets, never below 1.0, as text such as "3.0". An empty version
	 * (a snippet that has no other versions) counts as 1.0; any other must parse as a double.
	 */
	public static String getMaxVersionByInfo(InfoSnippet info){
		// The version field only has to exist; its own value is ignored, and the maximum comes
		// from the matching snippets. info must also have a catalog path and a title, or
		// getSameVersionInfo returns null.
		Object objversion=info.getMainstruct().get("version");
		if(objversion==null){
			return null;
		}
		
		List<IsView> sameVersionInfo =OISEditorProcessor.getSameVersionInfo(info);
		
		double maxver=1.0;
		for (int i = 0; i < sameVersionInfo.size(); i++) {
			IsView view = sameVersionInfo.get(i);
			
			// Each row's version is cast to String, so rows must store it as text. Over the floor
			// of 1.0, "2.0" and "3.5" give 3.5, while a row with "0.5" leaves 1.0.
			String version = (String) view.get("version");
			if(version!=null && !version.isEmpty()){
				Double temp=Double.valueOf(version);
				if(temp>maxver){
					maxver=temp;
				}
			}
		}
		return String.valueOf(maxver);
	}
	
	/**
	 * Reports whether a snippet under path already has title userTopic, among rows that are
	 * unlabelled or carry label. Date titles are formatted before comparing. Preconditions: path
	 * must resolve to a node, and label must be non-null whenever a row carries a label.
	 */
	public static boolean checkInfosnippetExist(String userTopic,String path,String label){
		boolean ret = false;
		List<IsView> listISView = OISEditorProcessor.getListViewsByPath(path);
		for(IsView view : listISView){
			Object labelObj = view.get("label");
			if(labelObj==null || label.equals(labelObj.toString())){	//根据主题、标签
				Object localObj = view.get("localtitle");
				String topic = "";
				if(localObj instanceof String)
					topic = (String)localObj;
				else if(localObj instanceof Date)
					topic = OISEditorTool.format((Date) localObj);
				if(topic.equals(userTopic)){
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Finds non-deleted snippets with the same title and catalog path, and the same serial number
	 * when info has one; it returns null when the path or title is missing. Title "A", path "P"
	 * and serial 2 give localtitle='A' and inhertitle='P' and serialno=2 and version!=null and
	 * status!='deleted'.
	 */
	public static List<IsView> getSameVersionInfo(InfoSnippet info){
		String path=info.getPercpath();
		if(path == null || path.isEmpty())
			return null;
		String title=InfoSnippetHelper.getLocalTitleByInfo(info);
		if(title == null || title.isEmpty())
			return null;
		Integer serialno = InfoSnippetHelper.getSerialnoByInfo(info);
		StringBuilder condition = new StringBuilder();
		condition.append("localtitle='");
		condition.append(escapeLiteral(title));
		condition.append("'");
		condition.append(" and inhertitle='");
		condition.append(escapeLiteral(path));
		condition.append("'");
		if(serialno!=null){
			condition.append(" and serialno=");
			condition.append(serialno);
		}
		condition.append(" and version!=null"); //查询条件加上 version{not equals null}
		condition.append(" and status!='deleted'");
		// The snippet's timeperiod property is used as the query's tpid.
		List<IsView> queryInfoSnppet = OISEditorProcessor.lookISLists(condition.toString(), (String)info.getProperty().get("timeperiod"), 0, 0);
		return queryInfoSnppet;
	}
	
	/**
	 * 共享信息片
	 * @param requestData
	 * @return
	 */
	public static boolean shareInfoSnippet(JSONObject requestData){
		// Forwards the request object unchanged to the channel service. This uses the two-argument
		// execute form, without the trailing flag that the other calls pass.
		try {
			boolean ret = (Boolean) Service.execute(
					"OriChannelService.sendShareISMessage", requestData);
			return ret;
		} catch (Exception ex) {
			return false;
		}
	}

    /**
     * True when the channel service lists at least one active default account whose channel type
     * is EMAIL. A null reply, a reply of another type or a logged error gives false.
     */
    @SuppressWarnings("unchecked")
	public static boolean hasDefaultEMailAccount(){    	
    	try {
    		
    		HashMap<String, Object> filter = new HashMap<String, Object>();
    		filter.put("status", ChannelAccount.ChnlAccountStatus.ACTIVE.getName());
    		//查找系统默认的邮箱
    		filter.put("isdefault", true);
    		ChannelMapAdapter channelMapAdapter = new ChannelMapAdapter(filter);
    		
        	JSONObject Info=new JSONObject();
        	Info.put("QUERY",channelMapAdapter);
        	Object execute = Service.execute("OriChannelService.queryChnlAccount", Info,true);
            
            if ( execute == null) {
            	return false;
            }
            
            if(!(execute instanceof ChannelListAdapter)){
            	return false;
            }
     
            List<ChannelAccount> accounts = (List<ChannelAccount>)((ChannelListAdapter)execute).getInnerList();
            
            ChannelAccount ac = null;
            if(accounts != null && !accounts.isEmpty()){
            	for(ChannelAccount account : accounts){
            		if( account.getChannelType().equals(ChannelType.EMAIL) ){
            			ac = account;
            			break;
            		}
            	}
            }
            
            if(ac != null){
            	return true;
            }else{
            	return false;
            }
            
		}catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
    	
    	return false;
    }
     

	/**
	 * 对应服务器端的方法：lookInfosnippets
	 * 
	 * @param fieldlists
	 * @param condition
	 *            条件格式如：mainstruct.infocat like '%人物-小朋友%'
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<InfoSnippet> lookInfosnippets(String fieldlists, String condition, String tpid) {

		// fieldlists names the properties to return, for example
		// "property.protagonist,property.emailbox". The reply must be a JSONArray; otherwise null
		// comes back.
		try {
			JSONObject Info = new JSONObject();
			Info.put("tpid", tpid);
			Info.put("fieldlists", fieldlists);
			Info.put("condition", condition);
			JSONArray execute =(JSONArray) Service.execute(
					"OriExplorerService.lookInfosnippets", Info,true);
			return (List<InfoSnippet>) execute.getList();
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * 查询出所有符合要求的邮件对象
	 * @param key
	 * @return
	 */
	public static List<InfoSnippet> lookEmailInfos(String key){
		
		// Matches key as part of either the protagonist or the emailbox property, limited to
		// non-deleted snippets whose infocat contains the contact-book category.
		String fieldLists = "property.protagonist,property.emailbox,property.updatedtime";
		
		String condition = "(property.protagonist like '%" + escapeLiteral(key) + "%' or " + "property.emailbox like '%" + escapeLiteral(key) + "%') " + "and status!='deleted' and mainstruct.infocat like '%信息类别-通讯录%'";
		
		List<InfoSnippet> list = OISEditorProcessor.lookInfosnippets(fieldLists, condition,"");
		return list;
	}
	
	/**
	 * Registers the listener by sending the object itself; removeExplorerListener sends it under
	 * the same key to unregister it. A null reply or any error gives false.
	 */
	public static boolean addExplorerListener(ExplorerListener listener) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("ExplorerListener", listener);
			boolean ret = (Boolean) Service.execute(
					"OriExplorerService.addExplorerListener", Info,true);
			return ret;
		} catch (Exception ex) {
			return false;
		}
	}

	public static boolean removeExplorerListener(ExplorerListener listener) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("ExplorerListener", listener);
			boolean ret = (Boolean) Service.execute(
					"OriExplorerService.removeExplorerListener", Info,true);
			return ret;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * 查看系统配置信息
	 */
	public static Datadict lookDatadicts(String name) {
		// Looks up one system dictionary entry by name, or null on any failure.
		try {
			JSONObject Info = new JSONObject();
			Info.put("name", name);
			Datadict ret = (Datadict) Service.execute(
					"OriExplorerService.lookDatadicts", Info,true);
			return ret;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 获取PIPS所有时间相
	 */
	@SuppressWarnings("unchecked")
	public static List<TimePeriod> getAllTimeperiods() {
		// Loads every time period; null means the call failed, not that there are none.
		try {
			JSONObject Info = new JSONObject();
			JSONArray execute = (JSONArray) Service.execute(
					"OriExplorerService.getAllTimeperiods", Info,true);
			return (List<TimePeriod>) execute.getList();
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 获取当前激活的时间相
	 *
	 */
	@SuppressWarnings("static-access")
	public static TimePeriod getActiveTimeperiod() {
		// Returns the first time period flagged active, in list order, or null when the list
		// cannot be loaded or none is active.
		List<TimePeriod> lookTimeperiods = OISEditorProcessor
				.getAllTimeperiods();
		if (lookTimeperiods == null)
			return null;
		for (TimePeriod timeperiod : lookTimeperiods) {
			if (timeperiod.isActive())
				return timeperiod;
		}
		return null;
	}

	/**
	 * 根据时相Id得到对应时相
	 *
	 * @param tpid
	 * @return 系统中存在的时相，其他情况null
	 */
	public static TimePeriod getTimeperiodById(String tpid) {
		List<TimePeriod> list = OISEditorProcessor.getAllTimeperiods();
		// A null tpid, a failed load or an empty list all give null; otherwise the first period
		// with an equal id is returned.
		if (list == null || list.isEmpty() || tpid == null)
			return null;
		for (int i = 0; i < list.size(); i++) {
			if (tpid.equals(list.get(i).getTpid()))
				return list.get(i);
		}
		return null;
	}

	/**
	 * 查询指定信息片ID的缩略图
	 *
	 * @param isids
	 *            信息片ID
	 * @return 缩略图
	 */
	@SuppressWarnings("unchecked")
	public static List<ThumbImage> queryThumbImages(String isids) {
		try {
			// The ids string is sent as given under the single key isid.
			JSONObject Info = new JSONObject();
			Info.put("isid", isids);
			JSONArray execute = (JSONArray) Service.execute(
					"OriExplorerService.queryThumbImage", Info,true);
			return (List<ThumbImage>) execute.getList();
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 通用批注检索与批注浏览
	 *
	 * @param val
	 * @param condition
	 *            条件：status like 'id' and id like 'id',可以根据全局批注的状态去检索
	 * @param tpid
	 * @param pageNum  批注的页面号
	 * @param nPerPage 每页批注个数
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<GlobalAnnotation> lookGlobalAnnotations(String val,
			String condition, String tpid,int pageNum,int nPerPage) {
		// val, condition and paging go to the service unchanged. The condition is not built here,
		// so callers must quote and escape their own values.
		try {
			JSONObject Info = new JSONObject();
			Info.put("val", val);
			Info.put("condition", condition);
			Info.put("tpid", tpid);
			Info.put("pageNumber",pageNum);
			Info.put("nPerPage",nPerPage);
			JSONArray execute = (JSONArray) Service.execute(
					"OriExplorerService.lookGlobalAnnotations", Info,true);
			return (List<GlobalAnnotation>) execute.getList();
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 信息片的检索服务
	 */
	@SuppressWarnings("unchecked")
	public static List<IsView> searchInfoSnippets(String keyword, String type,
			String annopattern, String usepattern, int npage, int nperpage, String tpid) {
		// Searches for one keyword per call; searchInfoByKeywords calls this once per keyword and
		// merges the results. In that method, type "annotation" is paired with an annotation type
		// name in annopattern.
		try {
			JSONObject Info = new JSONObject();
			Info.put("keyword", keyword);
			Info.put("type", type);
			Info.put("annopattern", annopattern);
			Info.put("usepattern", usepattern);
			Info.put("pageNumber", npage);
			Info.put("nPerPage", nperpage);
			Info.put("tpid", tpid);
			JSONArray execute = (JSONArray) Service.execute(
					"OriExplorerService.searchInfoSnippets", Info,true);
			return (List<IsView>) execute.getList();
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * 设置或更新用户标签
	 *
	 * @param id
	 *            信息片id，构件id等
	 * @param name
	 *            标签名
	 * @param tpid
	 *            时间相id
	 * @param tname
	 *            时间相名
	 */
	@SuppressWarnings("unchecked")
	public static void saveUserLabel(String id, String name, String tpid,
			String tname) {
		// Any error is ignored, and the reply is only printed to standard output, so the caller
		// gets no signal of success or failure.
		try {
			JSONObject Info = new JSONObject();
			Info.put("id", id);
			Info.put("name", name);
			Info.put("tpid", tpid);
			Info.put("tname", tname);
			JSONArray execute = (JSONArray) Service.execute(
					"OriExplorerService.saveUserLabel", Info,true);
			System.out.println(execute);
		} catch (Exception ex) {
		}
	}

	/**
	 * 删除标签
	 *
	 * @param name
	 *            标签名
	 * @param tpid
	 *            时间相id
	 * @param tname
	 *            时间相名
	 */
	@SuppressWarnings("unchecked")
	public static void deleteUserLabel(String name, String tpid, String tname) {
		// Removes label name within time period tpid. Errors are ignored and nothing is returned.
		try {
			JSONObject Info = new JSONObject();
			Info.put("name", name);
			Info.put("tpid", tpid);
			Info.put("tname", tname);
			JSONArray execute = (JSONArray) Service.execute(
					"OriExplorerService.deleteUserLabel", Info,true);
		} catch (Exception ex) {
		}
	}

	/**
	 * 根据用户选择的信息目录，获取那些已经创建了标签的对象
	 */
	public static List<String> getExistLabels(String percpath, String tpid) {
		// Returns the label names of the catalog node at percpath, in node order. A blank path, a
		// missing node or no labels all give null rather than an empty list.
		if (percpath == null || percpath.trim().isEmpty())
			return null;

		Percnode node = OISEditorProcessor
				.getPercNode(tpid,percpath, false, 0, 0);

		if (node == null)
			return null;

		List<Label> labelList = node.getLabelList();
		if (labelList == null || labelList.isEmpty())
			return null;

		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < labelList.size(); i++)
			ret.add(labelList.get(i).getName());
		return ret;
	}

	public static boolean deleteInfoSnippet(InfoSnippet infoSnippet) {
		 // Always requests a true delete of the snippet's id. Errors, including a null snippet,
		 // are logged and give false.
		 boolean ret = false;

	        try{
	        	JSONObject Info = new JSONObject();
	        	Info.put("isid", infoSnippet.getId());
	        	Info.put("isTrueDel", true);
	        	ret= (Boolean) Service.execute("OriExplorerService.deleteInfoSnippet", Info,true);
	        }
	        catch(Exception ex){
	        	logger.error(OriLog.logStack(ex));
	        }

	        return ret;
	}

	 /**
     * 根据 PIPS 联系人 ID 查询关联的通道联系人
     * @param cid
     * @return
     */
    @SuppressWarnings("unchecked")
	public static List<ChannelContact> queryChannelContactByCid(String cid){
    	// Asks the channel service only for contacts linked to PIPS contact cid. Only a
    	// ChannelListAdapter reply is unwrapped; any other reply, null or error gives null.
    	try{
	    	JSONObject Info=new JSONObject();
	    	
	    	HashMap<String, Object> filter = new HashMap<String, Object>();
			filter.put("pipsContactid", cid);
			//只查询 PIPS 关联过的 通道联系人
			filter.put("hasLinkPipsContact", true);
			ChannelMapAdapter channelMapAdapter = new ChannelMapAdapter(filter);
			Info.put("CHNLCONTACT",channelMapAdapter);
	    	Object contacts = Service.execute("OriChannelService.queryChannelContact", Info,true);
	    	if ( contacts == null) {
            	return null;
            }
	    	
	    	if(contacts instanceof ChannelListAdapter){
	    		return (List<ChannelContact>)((ChannelListAdapter) contacts).getInnerList();
	    	}
	    	
    	}catch(Exception ex){
    		logger.error(OriLog.logStack(ex));
    	}
    	
    	return null;
    }

    /**
	 * 修改 通道联系人
	 * 
	 * @param contact
	 * @return 服务返回的结果
	 */
	public static String amendChannelContact(ChannelContact contact) {
		try {
			JSONObject Info = new JSONObject();
			Info.put("CHNLCONTACT", contact);
			// A non-String reply makes the cast throw, which is logged and turns into null.
			Object result = Service.execute("OriChannelService.amendChannelContact", Info, true);
			return result != null ? (String) result : null;
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return null;
	}
    
    
    /**
	 * 根据 联系人 添加 联系人信息PIPS
	 * 
	 * @param contact
	 * @param path
	 * @param phone
	 * @param comment
	 * @return
	 */
	public static boolean addContactToPips(ChannelContact contact, String path, String phone, String comment) {
		// Exceptions from the helper, such as a null contact, are logged here and leave the result
		// false.
		boolean ret = false;
		// The result is true only when a non-empty id comes back.
		try {
			// 添加联系人
			String isid = addContactToPipsReal(contact, path, phone, comment);
			if (isid != null && !isid.isEmpty()) {
				if (contact.getId() != null) {
				}
				ret = true;
			} else {
				ret = false;
			}
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}

		return ret;
	}
	
	/**
	 * 添加一条 联系人信息的数据
	 * 
	 * @param contact
	 * @return
	 */
	private static String addContactToPipsReal(ChannelContact contact, String path, String phone, String comment) {

		// Returns null when either the init or the create call fails. The contact's address is
		// stored as the emailbox text, the comma-separated list the contact template keeps.
		String isid = null;
		InfoSnippet info = null;

		try {
			JSONObject Info = new JSONObject();
			Info.put("percname", path);
			info = (InfoSnippet) Service.execute("OriExplorerService.initInfoSnippet", Info, true);

		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		
		if(info!=null){
			// Each field's MainStruct entry is looked up by name with
			// InfoSnippetHelper.getMainStruct and written with that same name as key. Phone and
			// comment are stored as given.
			MainStruct protagonist = InfoSnippetHelper.getMainStruct("protagonist", info.getMainstruct());
			protagonist.put("protagonist",contact.getContactName());
			
			MainStruct emailbox = InfoSnippetHelper.getMainStruct("emailbox", info.getMainstruct());
			emailbox.put( "emailbox", contact.getContactAddr() ); //邮箱地址
			
			MainStruct mobilephoneno = InfoSnippetHelper.getMainStruct("mobilephoneno", info.getMainstruct());
			mobilephoneno.put("mobilephoneno", phone);
			
			MainStruct note = InfoSnippetHelper.getMainStruct("note", info.getMainstruct());
			note.put("note", comment);
			
			try{
				JSONObject Info = new JSONObject();
				Info.put("infosnippet", info);
				isid = (String) Service.execute("OriExplorerService.createInfoSnippet", Info,true);
				
				
			}
			catch(Exception ex){
				logger.error(OriLog.logStack(ex));
			}
		}
		return isid;
	}
	
	/**
	 * 更新信息片
	 * @param contact
	 * @param infoSnippet
	 * @return
	 */
    public static boolean updateInfoSnippet(ChannelContact contact, InfoSnippet infoSnippet){
    	// True when the service returns a non-empty string. contact must be non-null because its
    	// id is read, although the result does not depend on it.
    	boolean ret = false;
		try {
			JSONObject Info = new JSONObject();
			Info.put("infosnippet", infoSnippet);
			String isid = (String) Service.execute("OriExplorerService.updateInfoSnippet", Info, true);

			if (isid != null && !isid.isEmpty()) {
				if (contact.getId() != null) {
				}
				ret = true;
			} else {
				ret = false;
			}

		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
    }
	
	/**
	 * 验证该 路径下 是否存在指定名称的 联系人
	 * 
	 * @param path
	 * @param contactName
	 * @return
	 */
	public static InfoSnippet validateContactExists(String path, String contactName) {
		// Returns the first non-deleted snippet whose protagonist equals contactName under path.
		// It returns null when none match or the query fails. The field list actually sent is
		// empty.
		InfoSnippet ret = null;
		try {
			String fieldLists = "property.protagonist ,property.inhertitle ";
			String condition = "property.protagonist = '" + escapeLiteral(contactName) + "' and " + "property.inhertitle = '" + escapeLiteral(path) + "' and status!='deleted'";
			
			JSONObject Info = new JSONObject();
			Info.put("fieldlists", "");
			Info.put("condition", condition);
			Info.put("tpid", "");
			
			JSONArray infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);
			if (null != infoList && 0 != infoList.length()) {
				ret = (InfoSnippet) infoList.getList().get(0);
			}

		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		return ret;
	}

    /**
     * 获取系统所有 配置对象
     * @return
     */
    public static List<String> getNodeconfigs(){
      // Returns the contact types from getContactType, or null, with the error logged, when that
      // lookup throws.
      List<String> retList = null;

      try {
    	  retList = getContactType();
      }
      catch(Exception ex){
    	  logger.error(OriLog.logStack(ex));
      }

      return retList;
    }
    
    /***
     * 获取联系人类型
     * @return
     * @throws Exception
     */
   private static List<String> getContactType() throws Exception{
		// Reads the contact-book node in the system's current time period, without its snippet
		// list, and returns its config names in order. Names containing either of the two excluded
		// category words are skipped.
		Percnode percnode = null;
		try{
			JSONObject Info=new JSONObject();
			Info.put("tpid", DordeniaSystem.getInstance().getTimePeriod().getTpid());
			Info.put("percname", "信息类别-通讯录");
			Info.put("hasISList", false);
			Info.put("pageNumber", 0);
			Info.put("nPerPage", 0);
			percnode = (Percnode) Service.execute("OriExplorerService.getPercNode", Info, true);
		}catch(Exception ex){
			logger.error(OriLog.logStack(ex));
		}
		
		// A failed lookup leaves percnode null; the dereference here then throws to
		// getNodeconfigs.
		List<Nodeconfig> configs = percnode.getConfigs();
		List<String> typeList = new ArrayList<String>();
		for (int i = 0; i < configs.size(); i++) {
			String path = configs.get(i).getName();
			//排除 小朋友信息 和 物品维护联系 下面的联系人类型
			if(path.contains("小朋友信息") || path.contains("物品维护联系")){
				continue;
			}
			typeList.add(path);
		}
		
		return typeList;
		
	}
    
    public static List<IsView> searchInfoByKeywords(List<String> keywords,
																		String type, String tpid, ListViewPage page) {
			// Without a page, each search asks for page 1 with up to 10000 rows.
			int npage = 1,nPerpgae = 10000;
    	if(page!=null){
			npage = page.getPageNo();
			nPerpgae = page.getPageSize();
    	}
    	
		List<IsView> resultList = null;
		List<IsView> list = null;
		if (keywords != null && !keywords.isEmpty()) {
			// A type containing a comma goes straight to the search as given. A single type is
			// treated as an annotation type and searched through type "annotation", using the name
			// getCnName returns.
			if(type.contains(",")){
				for(int i=0; i<keywords.size(); i++){

					if(i==0){
						resultList = OISEditorProcessor.searchInfoSnippets(keywords.get(i).trim(), type, "", "", npage, nPerpgae, tpid);
					} else{
						list = OISEditorProcessor.searchInfoSnippets(keywords.get(i).trim(), type, "", "",npage, nPerpgae, tpid);
						// Each later keyword's results are merged into the running result through
						// retainAll. Null keywords or an empty list return null.
						resultList = retainAll(resultList, list);
					}
				}
			} else {
				String annotype = AnnotationType.getType(type).getCnName();
				for(int i=0; i<keywords.size(); i++){
					
					if(i==0){
						resultList = OISEditorProcessor.searchInfoSnippets(keywords.get(i).trim(), "annotation", annotype, "", npage, nPerpgae, tpid);
					}else {
						list = OISEditorProcessor.searchInfoSnippets(keywords.get(i).trim(), "annotation", annotype, "", npage, nPerpgae, tpid);
						resultList = retainAll(resultList, list);
					}
				}
			}
		}
		return resultList;
	}

	/**
	 * Doubles each single quote so the value stays inside its quoted literal: it's becomes it''s.
	 * Null stays null, and concatenating it writes the text null into the condition.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Keeps every item of second, plus each item of first whose id matches no item of second. For
	 * first [1,2] and second [2,3], the result is [1,2,3], with id 2 taken from second. first is
	 * modified in place, and every row must have an id.
	 */
	private static List<IsView> retainAll(List<IsView> first,
			List<IsView> second) {

		List<IsView> resultList = new ArrayList<IsView>();
		List<IsView> sameItems = new ArrayList<IsView>();

		for (IsView va : first) {
			String vaid = va.get("id").toString();
			for (IsView vb : second) {
				String vbid = vb.get("id").toString();
				if (vaid.equals(vbid)) {
					sameItems.add(va);
				}
			}
		}

		first.removeAll(sameItems);

		resultList.addAll(first);
		resultList.addAll(second);

		return resultList;
	}
	
	/**
	 * 根据用户姓名获取邮箱地址
	 * @param name
	 * @return
	 */
	public static List<String> getContactByName(String name){
		// Collects every comma-separated entry from the emailbox property of contact-book snippets
		// whose localtitle equals name. A value with two entries yields two strings, kept as
		// written without trimming. Any error ends the scan and returns what was gathered so far.
		List<String> emails = new ArrayList<String>();
        try {
        	String fieldLists = "property.inhertitle ,property.emailbox, property.localtitle";
        	String condition =  " property.localtitle = '" + escapeLiteral(name) + "' and mainstruct.infocat like '%信息类别-通讯录%' and status!='deleted'";
        	
        	JSONObject Info=new JSONObject();
        	Info.put("fieldlists", fieldLists);
        	Info.put("condition", condition);
        	Info.put("tpid", "");
        	JSONArray infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info,true);
        	for(int i=0; i<infoList.length(); i++){
        		InfoSnippet infoSnippet = (InfoSnippet) infoList.getList().get(i);
        		String contactName = (String) infoSnippet.getProperty().get("localtitle");
        		String emailbox = "";
        		// The name is checked again on each result, and rows without an emailbox are
        		// skipped.
        		if (name.equals(contactName) && infoSnippet.getProperty().get("emailbox")!=null) {
        			emailbox = (String) infoSnippet.getProperty().get("emailbox");
        			String[] email = emailbox.split(",");
					for (int j = 0; j < email.length; j++) {
						String string = email[j];
						emails.add(string);
					}
				}
        	}
        } catch (Exception ex) {
        }
		return emails;
	}

	@SuppressWarnings("unchecked")
	public static boolean updatePIPSStructureParam(Map<String, String> params){
		try{
			JSONObject Info = new JSONObject();
			//params 格式为 <param0,value0>
			Info.put("params", params);
			boolean result = (Boolean) Service.execute("OriExplorerService.updatePIPSStructureParam", Info,true);
			return result;
		}catch(Exception ex){
			return false;
		}
	}
	
	@SuppressWarnings("unchecked")
	public static List<PercstrucParam> lookPIPSStructureParam(String tpid){
		// Returns the structure parameters of time period tpid, or null on any failure.
		try{
			JSONObject Info=new JSONObject();
			Info.put("tpid", tpid);
			JSONArray params =(JSONArray) Service.execute("OriExplorerService.lookPIPSStructureParam", Info,true);
			return (List<PercstrucParam>)params.getList();
		}catch(Exception ex){
			return null;
		}
	}
	
	/**
	 * 查询所有 PIPS 模板
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<PipsTemplate> lookPIPSTemplates(String name){
		// Returns the templates matching name, or null when the reply is not an array or the call
		// fails.
		try{
			JSONObject Info=new JSONObject();
			Info.put("name", name);
			JSONArray templates =(JSONArray) Service.execute("OriExplorerService.lookPIPSTemplates", Info,true);
			return (List<PipsTemplate>)templates.getList();
		}catch(Exception ex){
			return null;
		}
	}
	/**
	 * 加载 PIPS 模板
	 * @param name 模板名称
	 * @return
	 */
	public static boolean loadPIPSTemplate(String name){
		// The Boolean reply is unboxed, so a null reply, like an error, gives false.
		try{
			JSONObject Info=new JSONObject();
			Info.put("name", name);
			return (Boolean) Service.execute("OriExplorerService.loadPIPSTemplate", Info,true);
		}catch(Exception ex){
			return false;
		}
	}
	
	/**
	 * 根据输入的时相IDs，把相应的时相打包成一个.PIPS文件
	 * @param tpids: 需要导出的时相IDs
	 * @param filename：若为空，服务端将实时创建IS包名；否则就采用已有的IS包（用于批量导出）
	 * @return 返回目标.PIPS文件的全路径
	 */
	public static String pipsBackup(String tpids, String filename){
		// Returns the path the service reports, or null on any failure.
		try{
			JSONObject Info=new JSONObject();
			Info.put("tpids", tpids);
			Info.put("filename", filename);
			return (String) Service.execute("OriExplorerService.pipsBackup", Info,true);
		}catch(Exception ex){
			return null;
		}		
	}
	
	/**
	 * 根据.PIPS文件恢复时相
	 * @param filename
	 * @return
	 */
	public static String pipsRecover(String filename){
		// Returns the service's string reply for the given backup file, or null on any failure.
		try{
			JSONObject Info=new JSONObject();
			Info.put("filename", filename);
			return (String) Service.execute("OriExplorerService.pipsRecover", Info,true);
		}catch(Exception ex){
			return null;
		}		
	}
	
	/**
	 * 导出的根据该服务判断是否全部导出或恢复成功
	 * @param taskid
	 * @return
	 */
	public static TaskData getSystemTasks(String taskid){
		// Fetches the task record by id; null means the lookup itself failed.
		try{
			JSONObject Info=new JSONObject();
			Info.put("taskid", taskid);
			return (TaskData) Service.execute("OriExplorerService.getSystemTasks", Info,true);
		}catch(Exception ex){
			return null;
		}
	}
	
	
	
	/**
	 * 用户登录
	 * @param lname: 
	 * @param pwd
	 * @return
	 */
	public static String userLogin(String lname, String pwd){
		// Sends the login name and password to the service and returns its string reply, or null
		// on any error.
		try{
			JSONObject Info=new JSONObject();
			Info.put("lname", lname);
			Info.put("pwd", pwd);
			return (String) Service.execute("OriExplorerService.userLogin", Info,true);
		}catch(Exception ex){
			return null;
		}		
	}
    
	/**
	 * 创建一条路径使用记录
	 */
	public static String createPathUsageRecord(PathUsageRecord record){
		// Returns the service's string reply for the new record, or null on failure.
		try{
			JSONObject Info=new JSONObject();
			Info.put("record", record);
			return (String) Service.execute("OriExplorerService.createPathUsageRecord", Info,true);
		}catch(Exception ex){
			return null;
		}		
	}
	
	/**
	 * Sends the whole record for update and returns the service's string reply, or null on
	 * failure.
	 */
	public static String updatePathUsageRecord(PathUsageRecord record){
		try{
			JSONObject Info=new JSONObject();
			Info.put("record", record);
			return (String) Service.execute("OriExplorerService.updatePathUsageRecord", Info,true);
		}catch(Exception ex){
			return null;
		}		
	}
	
	/**
	 * 删除符合条件的路径使用记录
	 * @param condition
	 * @return
	 */
	public static boolean deletePathUsageRecord(String condition){
		// condition goes to the service as text; a null reply or any error gives false.
		try{
			JSONObject Info=new JSONObject();
			Info.put("condition", condition);
			return (Boolean) Service.execute("OriExplorerService.deletePathUsageRecord", Info,true);
		}catch(Exception ex){
			return false;
		}		
	}
	
	/**
	 * 查询路径使用记录
	 */
	public static List<PathUsageRecord> queryPathUsageRecord(String condition){
		// Returns the records matching condition, or null when the reply is not an array or the
		// call fails.
		try{
			JSONObject Info=new JSONObject();
			Info.put("condition", condition);
			JSONArray recordList = (JSONArray) Service.execute("OriExplorerService.queryPathUsageRecord", Info,true);
			return (List<PathUsageRecord>)recordList.getList();
		}catch(Exception ex){
			return null;
		}		
	}
}
