/*
 * Drives a multi-step import in an editor: it builds InfoSnippet objects either from a supplied
 * list of snippets or from files named in the params map, then saves them on background threads.
 * init filters the files by template-supported extension and prepares the first item, and each
 * doNextOrSave call either prepares one more item or starts saving once none are left. Package
 * files ("is") are parsed by the resolver on a thread; other files are wrapped as unstructured
 * data, with txt and html converted to htmlx temp files. The worker threads and the UI share the
 * fields infoSnippet, stop, block, ignore and start, and report progress through
 * fireIsEditorModelChanged.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.data.istpl.Propertytpl;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeListener;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.OIsFilePackageResolver;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.html.util.HtmlFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fields such as infoSnippet, isTempLate, switchPath, listIsid, returncode, returnmsg and log come
 * from OISEditorPanelModel; infoSnippet is reassigned by both the UI-driven steps and the worker
 * threads to the snippet being prepared or saved.
 */
public class OISEditorImportModel extends OISEditorPanelModel {
	
	/**
	 * init turns this off if the template's main structs have no "serialno" field, or if fewer
	 * than two files survive extension filtering.
	 */
	private boolean													sequence;							// 是否顺序导入，即导入的信息块之间的主信息体要有序号关联
	private String													percpath;							// 模板对应的模板所属模板包ID
	private String													localtitle;							// 本地显示标题
	private String													curpath;							// 当前导入的信息块的文件路径
	/**
	 * Used as a queue: each prepared file is removed with remove(0), so its size decides whether
	 * doNextOrSave prepares another file or starts saving.
	 */
	private List<String>											pathlist;	   						// 要导入的文件列表
	/**
	 * Snippets prepared so far, in order; SaveImportThread and ContinueSaveImportThread save them
	 * in this order.
	 */
	private List<InfoSnippet>										isList;	   							// 要导入的信息块列表，解析后的infosnippet加入的这个List
	private List<InfoSnippet>										isListParam;						// 传进的infosnippet列表 
	private List<ISEditorModelChangeListener>						listenerList		= new ArrayList<ISEditorModelChangeListener>();		// 导入信息编辑器数据模型变化监听器列表
	/**
	 * handConflict looks entries up by the snippet object and casts the second array element to a
	 * Map, so values stored here must be Maps for every resolution type.
	 */
	private Map<Object, Object>										resolutionMap		= new HashMap<Object, Object>();					// Key:InfoSnippet Value:Object[]   Object[]{ResolutionType,rescolutionObject}
	private final String					   						ISFILEFORMAT	    = "is";												// 信息包文件扩展名
	private OIsFilePackageResolver									resolver			= new OIsFilePackageResolver();						// 信息包文件解析器
	private SaveImportThread										saveThread;											// 保存导入线程
	private ResolveIsFileThread										resolveThread;										// 解析信息包线程
	private SequenceSaveImportThread								sequenceSaveThread;									// 序列保存导入线程
	private ContinueSaveImportThread								continueSaveThread;									// 连续保存导入线程
	/**
	 * The COVER list holds cover ids; every other resolution type is recorded as a map in the
	 * RENAME list (see addToConflictCache).
	 */
	private Map<ConflictResolutionEx.ResolutionType, List<Object>>	conflictCache;
	private boolean 												isOpenExplorer;										// 是否是打开资源管理器
	private boolean 												showOpenExplorer;									// 是否显示打开资源管理器
	private String													process;												// 处理状态,
	private String													label;												// 信息的标签
	private UIAdapterUtil 											adapter;												// 本地化工具类
	/**
	 * True while a save thread is running; each save thread sets it on entry and clears it on exit
	 * or cancel.
	 */
	private boolean													start;
	/**
	 * Written by the UI side through the stop methods and polled by the worker loops, hence
	 * volatile.
	 */
	private volatile boolean										stop;
	private boolean 												infoImport;
	private boolean													showContinueButton;
	/**
	 * Position in isListParam of the snippet currently shown when importing supplied snippets.
	 */
	private int														infoIndex;
	private Map<String,Object>  params;
	private ConflictResolutionEx					 			conflict;
	/**
	 * Set by a worker that needs the user to resolve a conflict; the worker sleeps until another
	 * thread calls setBlock(false). ignore, set the same way, makes the worker skip the current
	 * item.
	 */
	private boolean block = false;
	private boolean ignore = false;
	
	/**
	 * Each params key is optional and keeps its default when absent, but a present value must have
	 * the expected type: the casts throw ClassCastException otherwise, and params itself must not
	 * be null.
	 */
	public OISEditorImportModel(OISEditorFactory.OISEditorType editorType, Map<String,Object> params, int widthWorkPanel, int heightWorkPanel) {
    	adapter = UIAdapterUtil.getInstance();
		this.editorType = editorType;
		this.params = params;
		
	    Object objPercpath = params.get("percpath");
		if(objPercpath != null) {
			this.percpath = (String)objPercpath;
		}
	    Object filepath = params.get("filepath");
		pathlist = new ArrayList<String>();
		if(filepath != null) {
			// Copied into a fresh list so that the filtering and remove(0) calls later on do not
			// change the caller's list.
			List listFilepath = (List)filepath;
			pathlist.addAll(listFilepath);		
		}
	    Object objLocaltitle = params.get("localtitle");
		if(objLocaltitle != null) {
			this.localtitle = (String)objLocaltitle;
		}
	    Object objSqeImport = params.get("sequenceimport");
		if(objSqeImport != null) {
			this.sequence = (Boolean)objSqeImport;
		}
		
		Object objInfoImport = params.get("infosnippet_import");
		if(objInfoImport != null){
			this.infoImport = (Boolean)objInfoImport;		
		}else{
			this.infoImport = false;
		}
		
		Object objShowContinueBtn = params.get("param_showcontinuebutton");
		if(objShowContinueBtn != null){
			this.showContinueButton = (Boolean)objShowContinueBtn;
		}else{
			this.showContinueButton = false;
		}
		
		Object objInfos = params.get("infosnippets");
		if(objInfos != null){
			// The supplied list is kept by reference, not copied, and must be an ArrayList for
			// this cast to pass.
			this.isListParam = (ArrayList)objInfos;
		}else{
			this.isListParam = new ArrayList<InfoSnippet>();			
		}
		
		Object objOpenExplorer = params.get("openExplorerApp");
		if(objOpenExplorer != null){
			this.showOpenExplorer = (Boolean)objOpenExplorer;
		}else{
			this.showOpenExplorer = false;
		}
		
		Object objLabel = params.get("label");
		if(objLabel != null){
			this.label = objLabel.toString();
		}
		
		Object objSwitchpath = params.get("switchpath");
		if(objSwitchpath != null){
			this.switchPath = objSwitchpath.toString();
		}
		
		this.widthWorkPanel = widthWorkPanel;
		this.heightWorkPanel = heightWorkPanel;
		isList = new ArrayList<InfoSnippet>();
		conflictCache = new HashMap<ConflictResolutionEx.ResolutionType, List<Object>>();
		this.isOpenExplorer = false;
		this.process = "";
		// Starts as success; init switches it to -1 with a message when the import cannot proceed.
		this.returncode = 1;
		this.returnmsg = "";
		
		// Must run last, because init reads infoImport, percpath, sequence and pathlist set above.
		this.init();
	}
	
	private void init(){
		// Returns before any thread object is created, so saveThread stays null and
		// stopSaveImportThread becomes a no-op.
		if(!DordeniaSystem.getInstance().getTimePeriod().isCurrent()){
			setReturncode(-1);
			setReturnmsg(adapter.getLocalString("ISEditor_ImportModel_Tip_CanNotImport"));
			setFrameTitle(adapter.getLocalString("ISEditor_Error_Title"));
			return;
		}
		
		
		// Snippet mode: the first supplied snippet is shown at once, and its own percpath and
		// label override any given in params.
		if(infoImport){
			if(isListParam.isEmpty()){
				setReturncode(-1);
				setReturnmsg(adapter.getLocalString("ISEditor_ImportModel_Tip_NoImportFile"));
				setFrameTitle(adapter.getLocalString("ISEditor_Error_Title"));
				return;
			}
			
			infoIndex = 0;
			infoSnippet = isListParam.get(infoIndex);
			isList.add(infoSnippet);
			
			percpath = infoSnippet.getPercpath();
			label =  infoSnippet.getLabel();
			
			// Only the save thread is prepared in this mode; resolveThread and sequenceSaveThread
			// stay null.
			saveThread = new SaveImportThread();
			start = false;
			stop = false;
			
			setFrameTitle(adapter.getLocalString("ISEditor_ImportModel_Title_Import"));
			return;
		}
		
		// File mode: the template for percpath decides which main-struct fields exist and which
		// file extensions are accepted.
		isTempLate = OISEditorProcessor.getInfoSnippetFormat("", percpath);
		// 序列导入模式时，检测提交的导入文件中主信息体中是否定义了序号，如果没有，则不作为序列导入
		List<Mainstructtpl> mtpls = isTempLate.getMainstructtples();
		if(sequence) {
			// When the loop ends without break, i equals the size: with fields [title, dcontent],
			// i reaches 2 and sequence import is switched off.
			int i = 0;
			for (i = 0; i < mtpls.size(); i++) {
				if(mtpls.get(i).getDname().equals("serialno")) {
					break;
				}
			}
			if(i == mtpls.size()) {// 没有定义序号
				sequence = false;
			}
		}
		// 非信息格式的导入文件，要做类型判断
		String suptype = "";
		// suptype stays empty if the template has no "dcontent" field, and then only package files
		// pass the filter below.
		for (int i = 0; i < mtpls.size(); i++) {
			if(mtpls.get(i).getDname().equals("dcontent")) {
				suptype = mtpls.get(i).getDformat();
				break;
			}
		}
		// A substring test: with a dformat of, say, "doc;txt", extension "txt" passes and "xls" is
		// removed; i-- makes the loop revisit the element shifted into slot i.
		for (int i = 0; i < pathlist.size(); i++) {
			String exttype = OFileTool.getExtensionName(pathlist.get(i)).toLowerCase();
			if(!exttype.equals(ISFILEFORMAT) && !suptype.contains(exttype)) {
				pathlist.remove(i);
				i--;
			}
		}
		
		if(pathlist.size() > 0) {
			// With one file left, e.g. [a.is], sequence is false and the file goes through the
			// normal step-by-step path.
			sequence = sequence && pathlist.size() > 1;
			curpath = pathlist.get(0);
			String exttype = OFileTool.getExtensionName(curpath).toLowerCase();
			// A package file is only parsed by ResolveIsFileThread when doNextOrSave runs; a plain
			// file is prepared now and removed from pathlist.
			if(exttype.equals(ISFILEFORMAT)) {
				// 信息包文件在下一步时再解析
				infoSnippet = null;
			} else {
				createIsByNormalFile(exttype);
			}
		} else {
			// Unlike the time-period check, this error does not return, so the threads below are
			// still created.
			setReturncode(-1);
			setReturnmsg(adapter.getLocalString("ISEditor_ImportModel_Tip_NoImportFile"));
			setFrameTitle(adapter.getLocalString("ISEditor_Error_Title"));
		}
		
		saveThread = new SaveImportThread();
		resolveThread = new ResolveIsFileThread();
		sequenceSaveThread = new SequenceSaveImportThread();

		start = false;
		stop = false;
		
		setFrameTitle(adapter.getLocalString("ISEditor_ImportModel_Title_Import"));
	}
	
	/**
	 * One call per user step. With three supplied snippets, init shows index 0, the first two
	 * calls load 1 and 2, and the third makes infoIndex 3, which is past the end, so saving
	 * starts.
	 */
	public void doNextOrSave() {
		if(infoImport){
			infoIndex++;
			if(isListParam.size() > infoIndex){
				infoSnippet = isListParam.get(infoIndex);
				isList.add(infoSnippet);
				percpath = infoSnippet.getPercpath();
				label =  infoSnippet.getLabel();
				fireIsEditorModelChanged(new ISEditorModelChangeEvent(-5, this));
			}else{
				startSaveImportThread();
			}
			
		}else{
			// Sequence mode prepares nothing here; all remaining files are handled inside
			// SequenceSaveImportThread.
			if(sequence){
				startSequenceSaveImportThread();
			}else if(pathlist.size() > 0) {
				curpath = pathlist.get(0);
				String exttype = OFileTool.getExtensionName(curpath).toLowerCase();
				if(exttype.equals(ISFILEFORMAT)) {
					startResolveIsFileThread();
				} else {
					createIsByNormalFile(exttype);
					fireIsEditorModelChanged(new ISEditorModelChangeEvent(-5, this));
				}
			} else if(isList.size() > 0) {
				startSaveImportThread();
			}
			
		}

	}
	
	/**
	 * Expects curpath to equal pathlist.get(0), because the last step removes index 0 as the file
	 * just handled.
	 */
	private void createIsByNormalFile(String exttype) {
		infoSnippet = OISEditorProcessor.initInfoSnippet(percpath);
		// initBusinessData works on the infoSnippet field, so the field must be assigned before
		// this call.
		initBusinessData(infoSnippet, false);
		
		String titleKey = InfoSnippetHelper.getLocalTitleKey(infoSnippet.getIstemplate());
		File file = new File(curpath);
		// A localtitle param wins; otherwise the file name without extension is used (e.g.
		// "/tmp/report.pdf" gives "report"), but only when the template already holds a String
		// under the title key.
		if(localtitle != null && !localtitle.isEmpty() ) {
			infoSnippet.getMainstruct().put(titleKey, localtitle);
		} else {
			Object val = infoSnippet.getMainstruct().get(titleKey);
			if(val instanceof String) {
				String fileName = OFileTool.getFileNameNoEx(file.getName());
				infoSnippet.getMainstruct().put(titleKey, fileName);
			}
		}
		// The same InfoSource object from params is attached to every snippet built this way.
		Object objSource = params.get("source");
		if(objSource != null){
			infoSnippet.setSource((InfoSource)objSource);			
		}else{
			InfoSource source = new InfoSource();
			infoSnippet.setSource(source);
		}
		// The file's last-modified time becomes "createdtime" only when the template defines a
		// property named "archivedtime".
		Istemplate istpl = this.infoSnippet.getIstemplate();
		if(istpl != null){
			List<Propertytpl> proList = istpl.getPropertytples();
			for (int i = 0; i < proList.size(); i++) {
				if(proList.get(i).getDname().equals("archivedtime")){
					infoSnippet.getMainstruct().put("createdtime", OriDate.getDate(file.lastModified()));
					break;
				}
			}
		}
		
		// txt和html文件需要转换成htmlx格式文件提交
		UnstruData unstrcData = new UnstruData();
		// endsWith also matches longer extensions such as "xhtml". If conversion throws, the error
		// is logged and the snippet keeps an UnstruData with no format or path set.
		if(exttype.toLowerCase().endsWith("txt") || exttype.toLowerCase().endsWith("html")) {
            HtmlFileUtils htmlUtil = new HtmlFileUtils(null);
            
            try {
            	String htmlxFilePath = htmlUtil.createHtmlxFile(OFileTool.getPlainTxtContent(curpath));
            	unstrcData.setFormat("htmlx");
                unstrcData.setSize(OFileTool.getFileSize(htmlxFilePath));
                unstrcData.setPath(htmlxFilePath);            	
            	// Registered so deleteTempFile removes the generated htmlx file after saving.
            	getListTempFiles().add(htmlxFilePath);
			} catch (Exception ex) {
				OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
			}
			
		}else{
			unstrcData.setFormat(exttype);
			unstrcData.setSize(OFileTool.getFileSize(curpath));
			unstrcData.setPath(curpath);			
		}
		infoSnippet.setUnstruData(unstrcData);
		isList.add(infoSnippet);			
		pathlist.remove(0);
	}
	
    /**
     * Merges the MainStruct found under "mainstrucdata" in params into infoSnippet's main struct,
     * limited to the fields in the snippet template; with no such entry the snippet is left
     * unchanged.
     */
    private void initBusinessData(InfoSnippet info,boolean isISImp){
    	if(info == null){
    		return;
    	}
		// 从参数获取的主信息体
		if(params != null){
			Object mainstructObj = params.get("mainstrucdata");
			if(mainstructObj != null && (mainstructObj != null) && (mainstructObj instanceof MainStruct)){
				MainStruct mainstruct = (MainStruct)mainstructObj;
				if(mainstruct==null){
					return;
				}
				/** 信息包Clactype接口返回未归档出处理责任人，则直接传递给逻辑层  **/
				if(isISImp){
					if(infoSnippet.getMainstruct().get("affipersonal") != null && mainstruct.get("affipersonal") != null){
						String person = infoSnippet.getMainstruct().get("affipersonal").toString();
						String personNew = mainstruct.get("affipersonal").toString();
						String lname = DordeniaSystem.getInstance().getUser().getLname();
						// A null login name returns before the merge, so nothing from params is
						// copied into the snippet.
						if(lname==null){
							return;
						}
						if(person.equals(lname) && !(personNew.equals(person) || personNew.equals( lname ) )){
						}else{
							// This writes into the MainStruct held in params, so the change
							// carries over to every later snippet that merges it.
							mainstruct.put("affipersonal", person);
						}
					}
				}
				// 将传入的主信息体按主信息体模板中对应字段合并到信息块的主信息体
				OISEditorTool.transferMainstruct(mainstruct, infoSnippet.getMainstruct(), infoSnippet.getIstemplate().getMainstructtples());				
			}
		}
    }
	
	public	ConflictResolutionEx 	getConflict(){
		return conflict;
	}
	
	public boolean isShowContinueButton() {
		return showContinueButton;
	}

	public void setShowContinueButton(boolean showContinueButton) {
		this.showContinueButton = showContinueButton;
	}
	
	public int getInfoIndex() {
		return infoIndex;
	}

	public void setInfoIndex(int infoIndex) {
		this.infoIndex = infoIndex;
	}
	
	public boolean isInfoImport() {
		return infoImport;
	}

	public void setInfoImport(boolean infoImport) {
		this.infoImport = infoImport;
	}
	
	public List<InfoSnippet> getIsListParam() {
		return isListParam;
	}
	public void setIsListParam(List<InfoSnippet> isListParam) {
		this.isListParam = isListParam;
	}
	
	public boolean isSequence() {
		return sequence;
	}

	public void setSequence(boolean sequence) {
		this.sequence = sequence;
	}
	
	public String getPercpath() {
		return percpath;
	}

	public void setPercpath(String percpath) {
		this.percpath = percpath;
	}

	public String getCurpath() {
		return curpath;
	}
	
	public void setCurpath(String curpath) {
		this.curpath = curpath;
	}
	
	public List<String> getPathlist() {
		return pathlist;
	}

	public void setPathlist(List<String> pathlist) {
		this.pathlist = pathlist;
	}
	
	public List<InfoSnippet> getIsList() {
		return isList;
	}

	public void setIsList(List<InfoSnippet> isList) {
		this.isList = isList;
	}
	
	public boolean isOpenExplorer() {
		return isOpenExplorer;
	}
	public void setOpenExplorer(boolean isOpenExplorer) {
		this.isOpenExplorer = isOpenExplorer;
	}
	
	public boolean isShowOpenExplorer() {
		return showOpenExplorer;
	}
	public void setShowOpenExplorer(boolean showOpenExplorer) {
		this.showOpenExplorer = showOpenExplorer;
	}
	
	public String getProcess() {
		return process;
	}
	public void setProcess(String process) {
		this.process = process;
	}
	
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setStart(boolean start){
		this.start = start;
	}
	
	public boolean isStart(){
		return start;
	}
	
	public boolean isStop(){
		return stop;
	}
	
	public boolean isBlock() {
		return block;
	}
	public void setBlock(boolean block) {
		this.block = block;
	}
	public boolean isIgnore() {
		return ignore;
	}
	public void setIgnore(boolean ignore) {
		this.ignore = ignore;
	}
	
	public void addIsEditorChangeListener(ISEditorModelChangeListener listener) {
		listenerList.add(listener);
	}
	
	public void removeIsEditorChangeListener(ISEditorModelChangeListener listener) {
		listenerList.remove(listener);
	}
	
	/**
	 * Returns the live list, so callers can add or remove listeners directly.
	 */
	public List<ISEditorModelChangeListener> getIsEditorChangeListenerList() {
		return listenerList;
	}
	
	/**
	 * Called from worker threads as well as the UI side, so listeners run on whichever thread
	 * fires the event.
	 */
	private void fireIsEditorModelChanged(ISEditorModelChangeEvent event) {
		for (int i = 0; i < listenerList.size(); i++) {
			listenerList.get(i).fireISEditorModelChanged(event);		
		}
	}

	/**
	 * A later call for the same snippet replaces the earlier resolution; value should be a Map
	 * because handConflict reads it as one.
	 */
	public void addResolution(InfoSnippet is, ConflictResolutionEx.ResolutionType type, Object value) {
		Object[] resolution = {type, value};
		resolutionMap.put(is, resolution);
	}
	
	public void startSaveImportThread() {
		// A Thread can be started only once, so a new instance is made on every call, replacing
		// the one made in init.
		saveThread = new SaveImportThread();
		saveThread.setName("Save Import InfoSnippet");
		saveThread.start();
	}
	
	/**
	 * Only raises the flag: SaveImportThread checks it before each snippet, so the snippet being
	 * saved still completes before the thread exits.
	 */
	public void stopSaveImportThread() {
		try {
			if(saveThread == null) {
				return;
			}
			
			stop = true;
			
			setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
			fireIsEditorModelChanged(new ISEditorModelChangeEvent(10, this));
		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}
	
	public void startContinueSaveImportThread(){
		continueSaveThread = new ContinueSaveImportThread();
		continueSaveThread.setName("ContinueSaveImportInfoSnippet");
		continueSaveThread.start();
	}
	
	public void stopContinueSaveImportThread(){
		try {
			if(continueSaveThread == null) {
				return;
			}
			
			stop = true;
			start = false;
			// Unlike the other stop methods, this ends the worker at once with Thread.stop instead
			// of waiting for it to see the flag.
			continueSaveThread.stop();
			continueSaveThread = null;
			
			setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
			fireIsEditorModelChanged(new ISEditorModelChangeEvent(10, this));
			
		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}
	
	public void startResolveIsFileThread() {
		resolveThread = new ResolveIsFileThread();
		resolveThread.setName("Resolve InfoSnippet File");
		resolveThread.start();
	}
	
	public void stopResolveIsFileThread() {
		try {
			if(resolveThread == null) {
				return;
			}
			// Sets no flag and fires no event; the parse that was in progress is abandoned.
			resolveThread.stop();
			resolveThread = null;

		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * 如果是顺序导入的话,首先保存主的infosnippet，然后倒入其他的infosnippet
	 */
	public void startSequenceSaveImportThread() {
		// A new thread each time, for the same single-start reason as startSaveImportThread.
		sequenceSaveThread = new SequenceSaveImportThread();
		sequenceSaveThread.setName("Sequence Save Import InfoSnippet");
		sequenceSaveThread.start();
	}
	
	public void stopSequenceSaveImportThread() {
		try {
			if(sequenceSaveThread == null) {
				return;
			}
			
			stop = true;
			
			setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
			fireIsEditorModelChanged(new ISEditorModelChangeEvent(10, this));
		
		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}
	
	@SuppressWarnings("unchecked")
	public void addToConflictCache(ConflictResolutionEx.ResolutionType type, InfoSnippet info, Object value) {
		Map<String,Object> mapdata = null;
		String title = "";
		
		if(value instanceof Map){
			mapdata = (Map<String,Object>)value;
		}else if(value instanceof String){
			title = (String)value;
		}
		
		if(type.equals(ConflictResolutionEx.ResolutionType.COVER)) {
			List<Object> covers = conflictCache.get(ConflictResolutionEx.ResolutionType.COVER);
			if(covers == null) {
				covers = new ArrayList<Object>();
				conflictCache.put(ConflictResolutionEx.ResolutionType.COVER, covers);
			}
			if(!covers.contains(mapdata.get("coverid"))) {
				covers.add(mapdata.get("coverid"));
			}
		} else {
			List<Object> renames = conflictCache.get(ConflictResolutionEx.ResolutionType.RENAME);
			if(renames == null) {
				renames = new ArrayList<Object>();
				conflictCache.put(ConflictResolutionEx.ResolutionType.RENAME, renames);
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			if(info.getUnstruData() != null) {
				String filepath = info.getUnstruData().getPath();
				map.put("filetype", OISEditorTool.getFileTypeByName(OFileTool.getExtensionName(filepath)));
			}
			
			// RENAME and COPY accept either a Map with "localtitle" or a plain String title:
			// RENAME with "Report 2" stores {filetype: ..., localtitle: "Report 2"}.
			if(type.equals(ConflictResolutionEx.ResolutionType.RENAME) || type.equals(ConflictResolutionEx.ResolutionType.COPY)) {
				if(mapdata != null){
					map.put("localtitle", mapdata.get("localtitle"));
				}else{
					map.put("localtitle", title);
				}
			} else if(type.equals(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
				map.put("localtitle", InfoSnippetHelper.getLocalTitleByInfo(info));
				map.put("serialno", mapdata.get("serialno"));
			} else if(type.equals(ConflictResolutionEx.ResolutionType.VERSION)) {
				map.put("localtitle", InfoSnippetHelper.getLocalTitleByInfo(info));
				map.put("version", mapdata.get("version"));
			}
			
			if(!renames.contains(map)) {
				renames.add(map);
			}
		}		
	}
	
	public Map<ConflictResolutionEx.ResolutionType, List<Object>> getConflictCache() {
		return conflictCache;
	}
		
	/*********************************************************************************
	 * 内部类:保存导入的信息块
	 ********************************************/
	class SaveImportThread extends Thread { 
		/**
		 * Saves isList in order, checking stop before each snippet. Each snippet gets the model's
		 * label, has its stored resolution applied by handConflict, is marked with processmark and
		 * ability type "1", and its new id is appended to listIsid.
		 */
		@Override
		public void run() {
			start = true;
			
			OriLog.getLogger(getClass()).info("Start SaveImportThread...");
			for (int i = 0; i < isList.size() && !stop; i++) {
				OriLog.getLogger(getClass()).info("begin import the "+i+" info");
				infoSnippet = isList.get(i);
				infoSnippet.setLabel(label);
				fireIsEditorModelChanged(new ISEditorModelChangeEvent(-1, OISEditorImportModel.this));
				OriLog.getLogger(getClass()).info("begin handle conflict...");
				handConflict();
				OriLog.getLogger(getClass()).info("handle conflict over");
				
				OriLog.getLogger(getClass()).info("begin save info...");
				MainStruct mainStruct = infoSnippet.getMainstruct();
				mainStruct.put("processmark", true);
				if(infoSnippet.getSource()==null){
					InfoSource source = new InfoSource();
					source.setAbilityType("1");
					infoSnippet.setSource(source);
				}else{
					infoSnippet.getSource().setAbilityType("1");
				}
				String createInfoId = OISEditorProcessor.createInfoSnippet(infoSnippet);
				OriLog.getLogger(getClass()).info("save info over...");
				
				listIsid.add(createInfoId);
			}
			OriLog.getLogger(getClass()).info("begin delete temp file...");
			// Cleanup and the final event run whether the loop finished or was cancelled.
			resolver.deleteTempFiles();	// 删除解析器产生的临时文件
			deleteTempFile();
			OriLog.getLogger(getClass()).info("delete temp file over");
			
			fireIsEditorModelChanged(new ISEditorModelChangeEvent(1, OISEditorImportModel.this));
			OriLog.getLogger(getClass()).info("Completed SaveImportThread");
			start = false;
		}
	}
	
	// 线程 ： 对每一个信息包文件进行解析
	class ResolveIsFileThread extends Thread {
		/**
		 * Parses the package at curpath into a snippet, merges business data from params, appends
		 * it to isList and drops the file from the head of pathlist, notifying listeners before
		 * and after.
		 */
		@Override
		public void run() {
			fireIsEditorModelChanged(new ISEditorModelChangeEvent(7, OISEditorImportModel.this));
			infoSnippet = resolver.resolveToInfoSnippet(percpath, curpath);
			initBusinessData(infoSnippet,true);
			isList.add(infoSnippet);
			pathlist.remove(0);
			fireIsEditorModelChanged(new ISEditorModelChangeEvent(-5, this));
		}
	}
	
	// 线程：顺序导入信息包文件
	class SequenceSaveImportThread extends Thread {
		/**
		 * Expects infoSnippet to hold the first file's prepared snippet, whose path init already
		 * removed. For files a, b and c, pathlist is [b, c]: pass -1 saves a, pass 0 saves b, pass
		 * 1 saves c.
		 */
		@Override
		public void run() {
			start = true;
			
			OriLog.getLogger(getClass()).info("Start SequenceSaveImportThread...");
			// This main struct, title and annotation list come from the first file and are reused
			// for every file, so all saved snippets share them.
			MainStruct struct = infoSnippet.getMainstruct();
			String localtitle = InfoSnippetHelper.getLocalTitleByInfo(infoSnippet);
			List<Annotation>  annotations = infoSnippet.getAnnotations(); 
			for (int i = -1; i < pathlist.size() && !stop; i++) {
				OriLog.getLogger(getClass()).info("begin import the "+(i+1)+" file...");
				fireIsEditorModelChanged(new ISEditorModelChangeEvent(6, this));
				
				// For pass -1 the extension of the first file is used as is; later passes
				// lower-case it.
				String exttype = OFileTool.getExtensionName(curpath);
				if(i > -1) {
					curpath =  pathlist.get(i);
					exttype = OFileTool.getExtensionName(curpath).toLowerCase();
					if(exttype.equals(ISFILEFORMAT)) {
						infoSnippet = resolver.resolveToInfoSnippet(percpath, curpath);
						initBusinessData(infoSnippet,true);
					} else {
						infoSnippet = OISEditorProcessor.initInfoSnippet(percpath);
						initBusinessData(infoSnippet,false);
						// txt和html文件需要转换成htmlx格式文件提交
						UnstruData unstrcData = new UnstruData();
						if(exttype.toLowerCase().endsWith("txt") || exttype.toLowerCase().endsWith("html")) {
				            HtmlFileUtils htmlUtil = new HtmlFileUtils(null);
				            
				            try {
				            	String htmlxFilePath = htmlUtil.createHtmlxFile(OFileTool.getPlainTxtContent(curpath));
				                unstrcData.setFormat("htmlx");
				                unstrcData.setSize(OFileTool.getFileSize(htmlxFilePath));
				                unstrcData.setPath(htmlxFilePath);
				                getListTempFiles().add(htmlxFilePath);
							} catch (Exception ex) {
								OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
							}
							
						} else {
							unstrcData.setFormat(exttype);
							unstrcData.setSize(OFileTool.getFileSize(curpath));
							unstrcData.setPath(curpath);
						}
						infoSnippet.setUnstruData(unstrcData);
					}
					infoSnippet.setAnnotations(annotations);
				}
				
				
				OriLog.getLogger(getClass()).info("the imported file:"+curpath);
				OriLog.getLogger(getClass()).info("begin check conflict...");
				// Every file is checked against the group title, so later files are tested as
				// members of the same group.
				Map<String, Object> mapdata = new HashMap<String, Object>();
				mapdata.put("usetype", OISEditorFactory.OISEditorType.IMPORT_SEQUENCE);
				mapdata.put("percpath", percpath);
				mapdata.put("localtitle", localtitle);
				mapdata.put("version", InfoSnippetHelper.getVersionByInfo(infoSnippet));
				String fileType = OISEditorTool.getFileTypeByName(exttype);
				mapdata.put("filetype", fileType);
				mapdata.put("label", label);
				conflict = new ConflictResolutionEx(mapdata);
				conflict.startcheck();
				// A conflict blocks for the user only when MERGE2GROUP is not offered; otherwise
				// the serial number MERGE2GROUP proposes is taken without asking.
				if(conflict.isConflict()) {// 有冲突，弹出选择框
					if(!(Boolean)conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
						block = true;
						fireIsEditorModelChanged(new ISEditorModelChangeEvent(0, OISEditorImportModel.this));
					}
					else {
						Map<String,Object> resolutionData = (Map<String,Object>)(conflict.getMapResolutionData().get(ConflictResolutionEx.ResolutionType.MERGE2GROUP));
						struct.put("serialno", resolutionData.get("serialno"));
					}
				}
				else {// 不存在冲突，则取下一个序号即可,主信息体中的序号暂时取当前信息块的序号
					// Without a conflict, the shared struct takes the current snippet's serial
					// number.
					struct.put("serialno", InfoSnippetHelper.getSerialnoByInfo(infoSnippet));
				}
				// 阻塞
				while(block) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ex) {
						log.error(OriLog.logStack(ex));
					}
				}

				// The user chose to skip this file: the flag is reset and nothing is saved for it.
				if(ignore) {
					ignore = false;
					continue;
				}
				
				// Cancel is checked only after the conflict wait, so a stop during a check takes
				// effect on that file; listeners get the same code 1 as on normal completion.
				if(stop) {
					log.info("Cancel SequenceImportInfo Success");
					fireIsEditorModelChanged(new ISEditorModelChangeEvent(1, OISEditorImportModel.this));
					start = false;
					return;
				}
				
				// After a resolution picked by the user, the snippet's title (possibly renamed)
				// becomes the group title checked for the remaining files.
				if(conflict.isConflict() && !(Boolean)conflict.getMapResolutionType().get(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
					localtitle = InfoSnippetHelper.getLocalTitleByInfo(infoSnippet);
				}
				OriLog.getLogger(getClass()).info("check conflict over,begin save info...");
				if(InfoSnippetHelper.isEnableVersion(infoSnippet.getIstemplate())) {
					struct.put("version", "");
				}
				// 提交时将信息块的创建时间带入经过冲突处理的主信息体中
				if(infoSnippet.getMainstruct().containsKey("createdtime")) {
					struct.put("createdtime", infoSnippet.getMainstruct().get("createdtime"));
				}
				infoSnippet.setMainstruct(struct);
				infoSnippet.setLabel(label);
				Object objSource = params.get("source");
				if(objSource != null){
					infoSnippet.setSource((InfoSource)objSource);			
				}else{
					InfoSource source = new InfoSource();
					infoSnippet.setSource(source);
				}
				MainStruct mainStruct = infoSnippet.getMainstruct();
				mainStruct.put("processmark", true);
				if(infoSnippet.getSource()==null){
					InfoSource source = new InfoSource();
					source.setAbilityType("1");
					infoSnippet.setSource(source);
				}else{
					infoSnippet.getSource().setAbilityType("1");
				}
				String newIsid = OISEditorProcessor.createInfoSnippet(infoSnippet);
				listIsid.add(newIsid);
				
				OriLog.getLogger(getClass()).info("save info over");
				OriLog.getLogger(getClass()).info("begin delete temp file...");
				// Parser temp files are removed after each file; htmlx files collected in the temp
				// file list are deleted once after the loop.
				resolver.deleteTempFiles();	// 删除解析器产生的临时文件
				OriLog.getLogger(getClass()).info("delete temp file over...");
			}
			
			deleteTempFile();
			
			fireIsEditorModelChanged(new ISEditorModelChangeEvent(1, this));
			OriLog.getLogger(getClass()).info("Completed SequenceSaveImportThread");
			start = false;
		}
	}
	
	class ContinueSaveImportThread extends Thread {
		/**
		 * Saves isList using each snippet's own percpath and label. It checks for conflicts one
		 * snippet at a time, waits on block when one is found, then honours ignore and stop before
		 * creating the snippet.
		 */
		@Override
		public void run(){
			start = true;
			
            OriLog.getLogger(getClass()).info("Start SequenceSaveImportThread...");
            String localTitle = "";
            String createId = "";
    		String topicKey = "";
    		int count = 0;
    		Map<String,Object> mapdata = new HashMap<String,Object>();
    		for (int i = 0; i < isList.size(); i++) {
       		 	fireIsEditorModelChanged(new ISEditorModelChangeEvent(-1, this));
       		 	infoSnippet = isList.get(i);
       		 	percpath = infoSnippet.getPercpath();
       		 	label = infoSnippet.getLabel();
       		 	OriLog.getLogger(getClass()).info("begin handle conflict...");
       		 	handConflict();
       		
       		 	localTitle = InfoSnippetHelper.getLocalTitleByInfo(infoSnippet);
				// 定义默认显示标题,在这里统一定义
				if(localTitle == null || localTitle.isEmpty()) {
					// Untitled snippets are numbered from the shared cache counter "newISCount",
					// which must already be there: a count of 3 gives the default title for 3 and
					// stores 4.
					count = Integer.parseInt(OISEditorCache.getObjectFromCache("newISCount").toString());
					topicKey = InfoSnippetHelper.getLocalTitleKey(infoSnippet.getIstemplate());
					localTitle = String.format(adapter.getLocalString("ISEditor_WholePanel_DefalutTitle"), count);
	    			infoSnippet.getMainstruct().put(topicKey, localTitle);

	    			count++;
	    			OISEditorCache.putObjectToCache("newISCount", count);
				}

				mapdata.clear();
	    		mapdata.put("usetype", OISEditorFactory.OISEditorType.IMPORT);
	    		mapdata.put("percpath", percpath);
	    		mapdata.put("localtitle", localTitle);
	    		mapdata.put("version", InfoSnippetHelper.getVersionByInfo(infoSnippet));
	    		String fileType = OISEditorTool.getFileTypeByName(InfoSnippetHelper.getDFormatByInfo(infoSnippet));
				mapdata.put("filetype", fileType);
				mapdata.put("label", label);
				// The check data sets "ignore" to true only when more than one snippet is being
				// imported.
				if(isList.size() > 1){
					mapdata.put("ignore", true);
				}else{
					mapdata.put("ignore", false);
				}
				// Each check gets a fresh ConflictResolutionEx, which getConflict exposes to the
				// UI while the worker waits on block.
				conflict = null;
				conflict = new ConflictResolutionEx(mapdata);
				conflict.startcheck();
	     		//这里也需要判断一下是否存在冲突
				if(conflict.isConflict()){
					// 有冲突，弹出冲突解决界面，由使用人员选择
	   				block = true;
					fireIsEditorModelChanged(new ISEditorModelChangeEvent(0, OISEditorImportModel.this));
				}
    	
	   			while(block) {
	   				try {
	   					Thread.sleep(1000);
	   				} catch (InterruptedException ex) {
	   					log.error(OriLog.logStack(ex));
	   				}
	   			}
	    	
	   			if(ignore) {
	   				ignore = false;
	   				continue;
	   			}
	    	
	   			if(stop) {// 取消导入
	   				log.info("Cancel ContinueSaveInfo Success");
	   				fireIsEditorModelChanged(new ISEditorModelChangeEvent(1, OISEditorImportModel.this));
	   				start = false;
	   				return;
	   			}
	   			
	   			
				MainStruct mainStruct = infoSnippet.getMainstruct();
				mainStruct.put("processmark", true);
				if(infoSnippet.getSource()==null){
					InfoSource source = new InfoSource();
					source.setAbilityType("1");
					infoSnippet.setSource(source);
				}else{
					infoSnippet.getSource().setAbilityType("1");
				}
	    		createId = OISEditorProcessor.createInfoSnippet(infoSnippet);
	    		log.info("create infosnippet success.isid "+ createId);
	    		
	    		if(createId != null && createId.isEmpty()){
	    			continue;
	    		}
			}
            
    		// Runs only when the loop completes; the cancel path above returns before it.
    		deleteTempFile();
            fireIsEditorModelChanged(new ISEditorModelChangeEvent(1, this));
            OriLog.getLogger(getClass()).info("Completed SequenceSaveImportThread");
            start = false;
		}
	}
	
	/**
	 * With no stored resolution the snippet is saved unchanged. RENAME and COPY set the title and
	 * reset serial number and version; COVER deletes the existing snippet; VERSION sets the new
	 * version and resets the serial number; MERGE2GROUP sets the serial number and clears the
	 * version.
	 */
	private void handConflict() {
		if(resolutionMap.get(infoSnippet) == null){
			return;
		}
		
		Object[] resolution = (Object[])resolutionMap.get(infoSnippet);
		Map<String,Object> mapdata = (Map<String,Object>)resolution[1];
		if(resolution[0].equals(ConflictResolutionEx.ResolutionType.RENAME) || resolution[0].equals(ConflictResolutionEx.ResolutionType.COPY)) {
			MainStruct struct = infoSnippet.getMainstruct();
			String topickey = InfoSnippetHelper.getLocalTitleKey(infoSnippet.getIstemplate());
			struct.put(topickey, mapdata.get("localtitle"));
			// 其他不需要做处理,还需要指定主信息体中的序号和版本号
			if(InfoSnippetHelper.isEnableSerialno(infoSnippet.getIstemplate())) {
				// The loop only tests whether "serialno" is already a field of the struct; a
				// struct lacking the field is left without it.
				for(String fieldName : struct.getFieldNames()) {
					if(fieldName.equals("serialno")) {
						struct.put(fieldName, Integer.parseInt("0"));
						break;
					}
				}
			}
			if(InfoSnippetHelper.isEnableVersion(infoSnippet.getIstemplate())) {
				for(String fieldName : struct.getFieldNames()) {
					if(fieldName.equals("version")) {
						struct.put(fieldName, "");
						break;
					}
				}
			}
		}
		else if(resolution[0].equals(ConflictResolutionEx.ResolutionType.COVER)) {
			// 需要删除掉冲突的信息块
			String delisid = (String)mapdata.get("coverid");
			// Deletes the existing snippet with id "coverid" before the new one is created, so the
			// import replaces it.
			OISEditorProcessor.deleteInfoSnippet(delisid, true);
		}
		else if(resolution[0].equals(ConflictResolutionEx.ResolutionType.VERSION)) {
			// 新版本号
			MainStruct struct = infoSnippet.getMainstruct();
			struct.put("version", mapdata.get("version"));
			// 按版本的话，序号还是0
			if(InfoSnippetHelper.isEnableSerialno(infoSnippet.getIstemplate())) {
				for(String fieldName : struct.getFieldNames()) {
					if(fieldName.equals("serialno")) {
						struct.put(fieldName, Integer.parseInt("0"));
						break;
					}
				}
			}
		}
		else if(resolution[0].equals(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
			MainStruct struct = infoSnippet.getMainstruct();
			struct.put("serialno", mapdata.get("serialno"));
			// 还需要指定主信息体中的版本号为空
			if(InfoSnippetHelper.isEnableVersion(infoSnippet.getIstemplate())) {
				// Same presence test as above: "version" is cleared only if the struct already has
				// that field and the template enables versions.
				for(String fieldName : struct.getFieldNames()) {
					if(fieldName.equals("version")) {
						struct.put(fieldName, "");
						break;
					}
				}
			}
		}
	}
}
