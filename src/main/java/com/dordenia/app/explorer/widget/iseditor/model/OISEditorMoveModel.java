/*
 * Moves a batch of info snippets to a target path, one snippet at a time. The constructor builds
 * an ordered id list from the "isid" init data, loads the first source snippet and prepares its
 * moved copy. It reports the outcome through the return code: -1 when no ids are given, -2 when
 * loading fails, -3 for the same path and label, and 1 when the copy is ready. Each confirm
 * (startMoveInfoThread) or skip (startCancelInfoThread) advances indexIsid and prepares the next
 * snippet through moveNextInfo. Confirmed copies wait in listInfos until the last id, when the
 * move thread deletes each source and creates its copy, firing model change events along the way.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory.OISEditorType;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx.ResolutionType;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资料移动 数据模型
 */
public class OISEditorMoveModel extends OISEditorPanelModel {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private String label;
	
	/**
	 * Original snippet per id as loaded before the move; the commit loop passes it to
	 * handleUnstrucData together with the moved copy.
	 */
	private Map<String, InfoSnippet> mapSrcInfos;

	/**
	 * True only while the commit loop in MoveInfoThread runs.
	 */
	private boolean start;
	
	/**
	 * Volatile because stopMoveInfoThread sets it from another thread; the commit loop checks it
	 * before each snippet, so the one being written still finishes.
	 */
	private volatile boolean stop;
	
	/**
	 * Position in listIsid of the snippet currently prepared; starts at 0 and both thread classes
	 * increment it.
	 */
	private int indexIsid;
	
	/**
	 * Maps a moving id to an existing snippet id that will be overwritten; filled by
	 * addCoveredIsid, read in the commit loop, and created only when the constructor ends with
	 * return code 1.
	 */
	private Map<String,String> mapCoveredIsids;
	
	/**
	 * COVER entries hold cover ids; every other resolution type is stored under RENAME as a map of
	 * title data.
	 */
	private Map<ResolutionType,List<Object>> conflictCache;
	
	/**
	 * Moved copies confirmed so far, in confirmation order; none is written until the last id has
	 * been handled.
	 */
	private List<InfoSnippet> listInfos;

	public OISEditorMoveModel(OISEditorType editorType,
			Map<String, Object> initdata, String path, String isid,
			String name, int widthWorkPanel, int heightWorkPanel) {
		this.editorType = editorType;

		// "tpid" is optional; when it is absent, mapTpids keeps its previous value, which the
		// lookups by id below rely on.
		Object objtpid = (Object) initdata.get("tpid");

		if (objtpid != null)
			mapTpids = (HashMap<String, String>) objtpid;

		this.path = path;
		this.topic = name;
		this.widthWorkPanel = widthWorkPanel;
		this.heightWorkPanel = heightWorkPanel;
		
		this.start = false;
		this.stop = false;
		
		Object objisid = (Object) initdata.get("isid");

		if (objisid == null) {
			setReturncode(-1);
			setReturnmsg(adapter.getLocalString("ISEditor_MoveModel_Tip_NoMoveInfo"));
			setFrameTitle(adapter.getLocalString("ISEditor_Error_Title"));
		} else {
			Object objLabel = (Object) initdata.get("label");
			if (objLabel != null)
				this.label = objLabel.toString();
			
			// Each list entry may hold several comma-separated ids, and duplicates are dropped,
			// e.g. ["a,b", "b"] gives [a, b]; only the whole entry is trimmed, so "a, b" gives "a"
			// and " b".
			if (objisid instanceof ArrayList) {
				List<String> paramIsid = (ArrayList<String>) objisid;
				if (!paramIsid.isEmpty()) {
					for (int i = 0; i < paramIsid.size(); i++) {
						String param = paramIsid.get(i);
						String[] splitParam = param.trim().split(",");
						if (splitParam == null || splitParam.length < 1)
							continue;
						if (splitParam.length > 1) {
							int lenth = splitParam.length;
							for (int j = 0; j < lenth; j++) {
								if (!this.listIsid.contains(splitParam[j]))
									this.listIsid.add(splitParam[j]);
							}
						} else if (!this.listIsid.contains(splitParam[0]))
							this.listIsid.add(splitParam[0]);
					}
				} else {
					setReturncode(-1);
					setReturnmsg(adapter.getLocalString("ISEditor_MoveModel_Tip_NoMoveInfo"));
					setFrameTitle(adapter.getLocalString("ISEditor_Error_Title"));
					// nothing to move
					return;
				}
			} else if (objisid instanceof String) {
				// For a String value, the ids come from the isid argument rather than the map
				// entry; parentheses are stripped and every part is appended as it is, e.g.
				// "(a,b)" gives [a, b].
				isid = isid.replaceAll("\\(", "");
				isid = isid.replaceAll("\\)", "");
				String[] isids = isid.split(",");
				for (int i = 0; i < isids.length; i++) {
					if (this.listIsid.contains(isid)) 
						continue;
				} 
				this.listIsid.addAll(Arrays.asList(isids));
			}
			
			log.info("MoveInfo init,isid:"+this.listIsid.toString());

			// Only the first id is prepared here; later ids go through moveNextInfo.
			indexIsid = 0;
			this.isid = this.listIsid.get(indexIsid);
			
			InfoSnippet infoOld = OISEditorProcessor.getInfoSnippet(this.isid,
					mapTpids.get(this.isid), false);
			if (infoOld == null) {
				setReturncode(-2);
				setReturnmsg(adapter.getLocalString("ISEditor_MoveModel_Tip_MoveLoadInfoErr"));
				setFrameTitle(adapter.getLocalString("ISEditor_Error_Title"));
			} else {
				String oldpath = infoOld.getPercpath();
				// The same path is rejected only when both labels are non-empty and equal; if
				// either label is missing, a move to the old path still proceeds.
				boolean labelExist=false;
				if (infoOld.getLabel()!=null
						&&!infoOld.getLabel().isEmpty()
						&&label!=null&&!label.isEmpty())
					labelExist = infoOld.getLabel().equals(label);
				if (oldpath.equals(path)&&labelExist) {
					setReturncode(-3);
					setReturnmsg(adapter.getLocalString("ISEditor_MoveModel_Tip_MoveSamePath"));
					setFrameTitle(adapter.getLocalString("ISEditor_Error_Title"));
				} else {
					setReturncode(1);
					setReturnmsg(adapter.getLocalString("ISEditor_MoveModel_Tip_LoadInfo"));
					mapCoveredIsids = new HashMap<String, String>();
					mapSrcInfos = new HashMap<String, InfoSnippet>();
					mapSrcInfos.put(this.isid, infoOld);
					setFrameTitle(String.format(adapter.getLocalString("ISEditor_MoveModel_Title_MoveTo"), OISEditorTool
							.getNodeNameByPath(path)));

					// The prepared copy is held in infoSnippet, and MoveInfoThread queues it as
					// the item for this id.
					infoSnippet = OISEditorProcessor.moveInfoSnippet(this.isid,
							path);
					infoSnippet.setLabel(label);
					isTempLate = infoSnippet.getIstemplate();
				}
			}
		}

	}
	
	/**
	 * Called when the prepared snippet is accepted; the queueing and, after the last id, the
	 * deletes and creates run on a new thread.
	 */
	public void startMoveInfoThread(){
		MoveInfoThread moveInfo = new MoveInfoThread();
		moveInfo.setName("MoveInfoSnippetThread");
		moveInfo.start();
	}
	
	/**
	 * Only raises the flag and fires code 0; snippets already recreated by the commit loop stay
	 * moved.
	 */
	public void stopMoveInfoThread(){
		stop = true;
		setReturnmsg("正在取消，请稍等... ...");
		fireISEditorModelChanged(new ISEditorModelChangeEvent(
				0, this));
	}

	class MoveInfoThread extends Thread {
		@Override
		public void run() {
			log.info("Start MoveInfoSnippetThread");
			
			if(listInfos==null)
				listInfos = new ArrayList<InfoSnippet>();
			
			// The copy carries the source id, which the commit loop uses to find its source, its
			// covered target and the original to delete.
			infoSnippet.setId(isid);
			listInfos.add(infoSnippet);
			
			// With three ids, the constructor prepares index 0, the first two confirmations
			// advance to 1 and 2 and prepare those, and the third reaches 3 and starts the commit.
			indexIsid++;
			if(indexIsid>=listIsid.size()){
				start = true;
				setReturnmsg(adapter.getLocalString("ISEditor_MoveModel_Tip_MovingWait"));
				fireISEditorModelChanged(new ISEditorModelChangeEvent(
						-1, OISEditorMoveModel.this));
				
				for(int i=0; i<listInfos.size()&&!stop; i++){
					InfoSnippet info = listInfos.get(i);
					
					String key = info.getId();
					// A covered target is deleted before the copy is created, so the copy can take
					// its place.
					if(mapCoveredIsids.containsKey(key))
						OISEditorProcessor.deleteInfoSnippet(mapCoveredIsids.get(key), true);
					
					info.setLabel(label);
					List<String> handleUnstrucData = OISEditorTool.handleUnstrucData(mapSrcInfos.get(key), info);
					// Temporary file paths from the unstructured data handling are collected for
					// later use by the panel model.
					listTempFiles.addAll(handleUnstrucData);
					
					// The copy keeps the source id, so the original is removed under that id
					// before the copy is created.
					OISEditorProcessor.deleteInfoSnippet(key, true);
					MainStruct mainStruct = info.getMainstruct();
					mainStruct.put("processmark", true);
					
					// A missing source object is created so the ability type can be set in both
					// branches.
					if (info.getSource() == null) {
						InfoSource source = new InfoSource();
						source.setAbilityType("1");
						info.setSource(source);
					} else
						info.getSource().setAbilityType("1");
					OISEditorProcessor.createInfoSnippet(info);
				}
				
				fireISEditorModelChanged(new ISEditorModelChangeEvent(
						1, OISEditorMoveModel.this));
				// start is cleared only after the completion event has fired.
				start=false;
				log.info("Completed MoveInfoSnippet");
			}else{
				setReturnmsg(adapter.getLocalString("ISEditor_MoveModel_Tip_MovingNext"));
				
				fireISEditorModelChanged(new ISEditorModelChangeEvent(
						-1, OISEditorMoveModel.this));
				moveNextInfo();
			}
		}
	}
	
	/**
	 * Callers must advance indexIsid first; this loads the source for that index, records it in
	 * mapSrcInfos, replaces infoSnippet with its moved copy and fires code 5. The label is applied
	 * later, in the commit loop.
	 */
	public void moveNextInfo(){
		this.isid = listIsid.get(indexIsid);

		InfoSnippet oldInfo = OISEditorProcessor.getInfoSnippet(this.isid,
				mapTpids.get(this.isid), false);
		mapSrcInfos.put(this.isid, oldInfo);
		
		infoSnippet = OISEditorProcessor.moveInfoSnippet(this.isid,
				this.path);
		
		isTempLate = infoSnippet.getIstemplate();
		
		fireISEditorModelChanged(new ISEditorModelChangeEvent(
				5, this));
	}
	
	public void startCancelInfoThread(){
		CancelMoveInfoThread cancel = new CancelMoveInfoThread();
		cancel.setName("Cancel Move InfoSnippet");
		cancel.start();
	}
	
	/**
	 * Skips the current id: it advances indexIsid without queueing infoSnippet, so the skipped
	 * snippet is never written; after the last id it fires code 3 and does not run the commit
	 * loop.
	 */
	class CancelMoveInfoThread extends Thread {
		@Override
		public void run() {
			indexIsid++;
			if(indexIsid>=listIsid.size()){
				fireISEditorModelChanged(new ISEditorModelChangeEvent(
						3,
						OISEditorMoveModel.this));
			}else{
				setReturnmsg(adapter.getLocalString("ISEditor_MoveModel_Tip_MovingNext"));
				
				fireISEditorModelChanged(new ISEditorModelChangeEvent(
						-1, OISEditorMoveModel.this));
				
				moveNextInfo();
			}
		}
	}

	public void startLoading() {
		fireISEditorModelChanged(new ISEditorModelChangeEvent(
				-1, this));
	}

	public void stopLoading() {
		fireISEditorModelChanged(new ISEditorModelChangeEvent(
				2, this));
	}

	/**
	 * value is a Map or a String; COVER, MERGE2GROUP and VERSION read keys from the Map, while
	 * RENAME and COPY take "localtitle" from the Map or else use the String itself.
	 */
	public void addToConflictCache(ResolutionType type,InfoSnippet info,Object value){
		if(conflictCache==null)
			conflictCache = new HashMap<ResolutionType, List<Object>>();
		
		Map<String, Object> mapdata=null;
		String title="";
		
		if(value instanceof Map)
			mapdata = (Map<String, Object>)value;
		else if(value instanceof String)
			title = value.toString();
		
		if(type.equals(ResolutionType.COVER)){
			List<Object> covers = conflictCache.get(ResolutionType.COVER);
			if(covers==null){
				covers = new ArrayList<Object>();
				conflictCache.put(ResolutionType.COVER, covers);
			}
			if(!covers.contains(mapdata.get("coverid")))
				covers.add(mapdata.get("coverid"));
		}else{
			List<Object> renames = conflictCache.get(ResolutionType.RENAME);
			if(renames==null){
				renames = new ArrayList<Object>();
				conflictCache.put(ResolutionType.RENAME, renames);
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The file type is added only when the snippet's template allows unstructured data.
			if(InfoSnippetHelper.isEnableUnstrucData(info.getIstemplate())){
				String curFileType = OISEditorTool.getFileTypeByName(InfoSnippetHelper.getDFormatByInfo(info));
				map.put("filetype", curFileType);
			}
			if(type.equals(ResolutionType.RENAME)||type.equals(ResolutionType.COPY)){
				if(mapdata!=null)
					map.put("localtitle",mapdata.get("localtitle"));
				else
					map.put("localtitle",title);
			}else if(type.equals(ResolutionType.MERGE2GROUP)){
				map.put("localtitle",InfoSnippetHelper.getLocalTitleByInfo(info));
				map.put("serialno", mapdata.get("serialno"));
			}else if(type.equals(ResolutionType.VERSION)){
				map.put("localtitle",InfoSnippetHelper.getLocalTitleByInfo(info));
				map.put("version", mapdata.get("version"));
			}
			
			// Maps compare by content, so two resolutions with the same title and file type are
			// stored once.
			if(!renames.contains(map))
				renames.add(map);
		}
	}

	public Map<ResolutionType, List<Object>> getConflictCache() {
		return conflictCache;
	}

	/**
	 * Keyed by the id currently prepared, so this must be called before the move thread advances
	 * indexIsid.
	 */
	public void addCoveredIsid(String delIsid){
		mapCoveredIsids.put(isid, delIsid);
	}
	
	public int getIndexIsid() {
		return indexIsid;
	}

	public void setIndexIsid(int indexIsid) {
		this.indexIsid = indexIsid;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isStart() {
		return start;
	}

	public void setStart(boolean start) {
		this.start = start;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

}
