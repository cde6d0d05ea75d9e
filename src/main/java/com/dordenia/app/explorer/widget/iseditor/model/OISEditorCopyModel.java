/*
 * Copies one or more info snippets into a target path on a background thread and reports progress
 * through model-change events. The constructor turns the "isid" init value into a deduplicated
 * listIsid and also reads the time-period map and the label; an empty list sets return code -1 and
 * an error message. CopyInfoThread fetches, copies and conflict-checks each id, and when there is
 * a conflict it waits until another caller clears block, after optionally setting ignore to skip
 * that item. stopCopyThread sets stop, which the loop checks.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class OISEditorCopyModel extends OISEditorPanelModel {
	
	private InfoSnippet curInfoSnippet;
	
	private Logger log = OriLog.getLogger(OISEditorCopyModel.class);
	
	/**
	 * Set by the copy thread when a conflict is found; the thread polls every second until it is
	 * set false from outside through setBlock.
	 */
	private boolean block;
	
	/**
	 * When true at the end of a conflict wait, the current copy is skipped and the flag is reset
	 * for the next id.
	 */
	private boolean ignore;
	
	private ConflictResolutionEx conflict;
	
	private CopyInfoThread threadCopyInfo;
	
	private String label;
	
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	private boolean start;
	
	/**
	 * Volatile so the copy thread sees a cancel set from another thread; it is read at the top of
	 * each loop pass and after each conflict wait.
	 */
	private volatile boolean stop;
	
	public OISEditorCopyModel(OISEditorFactory.OISEditorType editorType, Map<String, Object> initdata, String ids, String path, int widthWorkPanel, int heightWorkPanel){
		this.editorType = editorType;
		this.isid = ids;
		this.path = path;
		this.widthWorkPanel = widthWorkPanel;
		this.heightWorkPanel = heightWorkPanel;
		
		this.returncode = 1;
		this.returnmsg = "";
		this.block = false;
		this.ignore = false;
		this.start = false;
		this.stop = false;
		
		// Maps each isid to its time period; the copy thread looks up each id in it.
		Object objtpid = initdata.get("tpid");
		if(objtpid != null){
			this.mapTpids = (HashMap<String, String>) objtpid;
		}
		
		Object objLabel = initdata.get("label");
		if(objLabel != null) {
			this.label = objLabel.toString();
		}
		
		Object objisid = initdata.get("isid");
		if(objisid != null){
			// List form: ["a,b","b,c"] gives [a, b, c]; each element is trimmed as a whole before
			// splitting, so "a, b" yields "a" and " b".
			if(objisid instanceof ArrayList){
				List<String> paramIsid = (ArrayList<String>) objisid;
				if(!paramIsid.isEmpty()){
					this.listIsid.clear();
					for (int i = 0; i < paramIsid.size(); i++) {
						String param = paramIsid.get(i);
						String[] splitParam = param.trim().split(",");
						if(splitParam != null && splitParam.length >= 1){
							if(splitParam.length > 1){
								int lenth = splitParam.length;;
								for(int j = 0; j < lenth; j++){
									if(this.listIsid.contains(splitParam[j]) == false) {
										this.listIsid.add(splitParam[j]);
									}
								}
							}else{
								if(this.listIsid.contains(splitParam[0]) == false) {
									this.listIsid.add(splitParam[0]);
								}
							}
						}
					}
				}
				
			}else if(objisid instanceof String){
				// 多个isid，拆分成一个个的isid
				String[] isids = objisid.toString().split(",");
				// String form: "a,a,b" gives [a, b]; no trimming is done here.
				this.listIsid.clear();
				for (int i = 0; i < isids.length; i++) {
					if(this.listIsid.contains(isids[i]) == false) {
						this.listIsid.add(isids[i]);
					}
				}
			}
		}
		
		log.info("CopyInfo init,isid:" + this.listIsid.toString());
		
		// With no ids the model carries code -1 and an error message; otherwise the title is the
		// global alert title.
		if(this.listIsid.size() <= 0){
			this.setFrameTitle(adapter.getLocalString("ISEditor_Error_Title"));
			this.setReturncode(-1);
			this.setReturnmsg(adapter.getLocalString("ISEditor_BatchModel_NoCopyInfo"));
		}else{
			this.setFrameTitle(adapter.getGlobalString("Global_Title_Alert"));
		}
	}
	
	/**
	 * Each call starts a new thread; the thread sets start true when it begins and false when it
	 * finishes or is cancelled.
	 */
	public void startCopyInfoThread(){
		threadCopyInfo = new CopyInfoThread();
		threadCopyInfo.setName("CopyInfoThread");
		threadCopyInfo.start();
	}
	
	public ConflictResolutionEx getConflict() {
		return conflict;
	}
	public void setConflict(ConflictResolutionEx conflict) {
		this.conflict = conflict;
	}
	
	class CopyInfoThread extends Thread{
		public void run(){
			log.info("Start CopyInfoThread");
			setStart(true);
			for (int i = 0; i < listIsid.size() && !stop; i++) {
				String curIsid = listIsid.get(i);
				infoSnippet = OISEditorProcessor.getInfoSnippet(
						curIsid, mapTpids.get(curIsid), false);
				setReturnmsg(String
						.format(adapter.getLocalString("ISEditor_BatchModel_Tip_Copying"),
								InfoSnippetHelper.getLocalTitleByInfo(infoSnippet)));
				// Event codes used in this class: -1 progress message, 0 conflict waiting for the
				// user, 1 finished or cancelled, -2 cancel requested.
				fireISEditorModelChanged(new ISEditorModelChangeEvent(
						-1, OISEditorCopyModel.this));
				
				// The copy is made against the target path and given the model's label before the
				// conflict check.
				curInfoSnippet = OISEditorProcessor.copyInfoSnippet(infoSnippet, path);
				curInfoSnippet.setLabel(label);
				
				Map<String, Object> mapdata = new HashMap<String, Object>();
				mapdata.put("usetype", OISEditorFactory.OISEditorType.COPY);
				mapdata.put("percpath", path);
				mapdata.put("localtitle", InfoSnippetHelper.getLocalTitleByInfo(curInfoSnippet));
				mapdata.put("version", InfoSnippetHelper.getVersionByInfo(curInfoSnippet));
				String dformat = InfoSnippetHelper.getDFormatByInfo(curInfoSnippet);
				String fileType = OISEditorTool.getFileTypeByName(dformat);
				mapdata.put("filetype", fileType);
				mapdata.put("label", label);
				
				// The checker receives the copy's title, version, target path, label and a file
				// type derived from its dformat.
				conflict = new ConflictResolutionEx(mapdata);
				conflict.startcheck();
				
				if(conflict.isConflict()){
					block = true;
					fireISEditorModelChanged(new ISEditorModelChangeEvent(
							0, OISEditorCopyModel.this));
				}
				
				// wait until the conflict has been resolved by the user
				while (block) {
					try {
						// An interrupt is only logged, so the wait ends only when block is
						// cleared.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						log.error(OriLog.logStack(e));
					}
				}
				
				// After any wait, ignore skips this id and stop ends the run with event 1; in both
				// cases nothing is saved. The stop check is reached only when ignore is false.
				if (ignore) {
					ignore = false;
				}else{
					if (stop) {
						log.info("Cancel CopyInfo Success");
						fireISEditorModelChanged(new ISEditorModelChangeEvent(
								1, OISEditorCopyModel.this));
						setStart(false);
						return;
					}
					
					MainStruct mainStruct = curInfoSnippet.getMainstruct();
					// Before saving, the copy is marked with processmark true and its source
					// ability type is set to "1", creating a source if there is none.
					mainStruct.put("processmark", true);
					
					if (curInfoSnippet.getSource() == null) {
						InfoSource source = new InfoSource();
						source.setAbilityType("1");
						curInfoSnippet.setSource(source);
					} else {
						curInfoSnippet.getSource().setAbilityType("1");
					}
					
					String copyId = OISEditorProcessor.createInfoSnippet(curInfoSnippet);
					
					// A null or empty id only suppresses the completion log; the loop still moves
					// on to the next id.
					if (copyId != null && !copyId.isEmpty()) {
						log.info("Completed CopyInfo");
					}
				}
				
			}
			
			// Reached after the last id, or when stop ends the loop at its top.
			fireISEditorModelChanged(new ISEditorModelChangeEvent(
					1, OISEditorCopyModel.this));
			setStart(false);
		}
	}
	
	public void stopCopyThread() {
		try {
			log.info("Cancel CopyInfo");
			// Only sets the flag, so a thread waiting on block keeps waiting until block is
			// cleared. Errors while updating the message or firing the event are logged, not
			// rethrown.
			stop = true;
			setReturnmsg(adapter.getLocalString("ISEditor_Tip_CancleWaiting"));
			fireISEditorModelChanged(new ISEditorModelChangeEvent(
					-2, OISEditorCopyModel.this));
		} catch (Exception e) {
			OriLog.getLogger(OISEditorCopyModel.class).error("catch excepion when stop copy Info.");
			OriLog.getLogger(OISEditorCopyModel.class).error(OriLog.logStack(e));
		}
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

	public InfoSnippet getCurInfoSnippet() {
		return curInfoSnippet;
	}

	public void setCurInfoSnippet(InfoSnippet curInfoSnippet) {
		this.curInfoSnippet = curInfoSnippet;
	}
	
}
