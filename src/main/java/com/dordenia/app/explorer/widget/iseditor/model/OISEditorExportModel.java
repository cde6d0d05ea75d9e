/*
 * Exports information items one by one into a local directory, either as packages or in their
 * original format. The constructor normalizes the id input, reads the target directory and
 * options, and sets returncode and returnmsg to tell whether the export can start.
 * startExportThread runs exportAll on its own thread. For each item it loads the item, builds a
 * file name and checks for a name conflict. When there is a conflict, the export thread waits
 * until another thread calls resolveConflict or stopExport. The block, ignore and stop flags are
 * shared between these threads, and per-item outcomes go into itemStates and model events.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.constant.ArchivedType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.OIsFilePackageResolver;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.types.ObjectId;

/**
 * 导出模型：把信息逐条导出到本地目录，信息包格式（.is）或原格式；
 * 目录中已有同名文件时等待使用人选择（改名、副本、覆盖、忽略）。
 * 事件：-1 开始导出一条，0 出现冲突，2 一条导出完毕，1 全部结束
 */
public class OISEditorExportModel extends OISEditorPanelModel {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private String dirpath;
	private String personName;
	private boolean completeExport;
	private List<String> exportedFiles = new ArrayList<String>();
	private Map<String, String> itemStates = new HashMap<String, String>();
	private ConflictResolutionEx conflict;
	private String curFileName;
	/**
	 * These flags are volatile so that the waiting export thread sees changes made by
	 * resolveConflict and stopExport on another thread.
	 */
	private volatile boolean block;
	private volatile boolean ignore;
	private volatile boolean stop;
	/**
	 * True only while exportAll is running.
	 */
	private boolean start;

	@SuppressWarnings("unchecked")
	public OISEditorExportModel(OISEditorFactory.OISEditorType editorType, Map<String, Object> initdata, int widthWorkPanel,
			int heightWorkPanel) {
		this.editorType = editorType;
		this.widthWorkPanel = widthWorkPanel;
		this.heightWorkPanel = heightWorkPanel;
		Object objIsid = initdata.get("isid");
		// For a List, each non-null element's toString is added once, in order, and duplicates are
		// skipped.
		if (objIsid instanceof List) {
			for (Object id : (List<Object>) objIsid) {
				if (id != null && !listIsid.contains(id.toString())) {
					listIsid.add(id.toString());
				}
			}
		} else if (objIsid != null) {
			// For any other value, the string is split on commas, trimmed, and empty or repeated
			// parts are dropped, so "a, b,,a" gives [a, b].
			for (String id : objIsid.toString().split(",")) {
				if (!id.trim().isEmpty() && !listIsid.contains(id.trim())) {
					listIsid.add(id.trim());
				}
			}
		}
		Object objTpid = initdata.get("tpid");
		if (objTpid instanceof Map) {
			for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) objTpid).entrySet()) {
				// Keys become strings and null values become "", so mapTpids.get never returns
				// null for a listed key.
				mapTpids.put(String.valueOf(entry.getKey()), entry.getValue() == null ? "" : entry.getValue().toString());
			}
		}
		Object objPath = initdata.get("filepath");
		dirpath = objPath == null ? null : objPath.toString();
		Object objPerson = initdata.get("personName");
		personName = objPerson == null ? "" : objPerson.toString();
		// Only Boolean.TRUE selects the package export, so the string "true" does not.
		completeExport = Boolean.TRUE.equals(initdata.get("completeexport"));
		setFrameTitle(adapter.getLocalString("ISEditor_Title_EXPORT"));
		// The empty id list is checked before the directory, so with both problems the message
		// reports no information.
		if (listIsid.isEmpty()) {
			returncode = -1;
			returnmsg = adapter.getLocalString("ISEditor_ExportModel_Tip_NoInfo");
		} else if (dirpath == null || !new File(dirpath).isDirectory()) {
			returncode = -1;
			returnmsg = adapter.getLocalString("ISEditor_ExportModel_Tip_NoDir");
		} else {
			returncode = 1;
			returnmsg = "";
		}
	}

	/**
	 * Events from the export are fired on this new thread, not on the caller's thread.
	 */
	public void startExportThread() {
		Thread t = new Thread() {
			@Override
			public void run() {
				exportAll();
			}
		};
		t.setName("ExportInfoSnippetThread");
		t.start();
	}

	private void exportAll() {
		start = true;
		// stop is checked before each item, so stopExport ends the loop at the next item.
		for (int i = 0; i < listIsid.size() && !stop; i++) {
			// The shared isid and infoSnippet fields are updated for each item so that event
			// listeners can read the current one.
			isid = listIsid.get(i);
			itemStates.put(isid, adapter.getLocalString("ISEditor_ExportModel_State_Exporting"));
			InfoSnippet info = OISEditorProcessor.getInfoSnippet(isid, mapTpids.get(isid), true);
			infoSnippet = info;
			// An item that cannot be loaded is marked failed and gets an item-done event (2), but
			// no start event.
			if (info == null) {
				itemStates.put(isid, adapter.getLocalString("ISEditor_ExportModel_State_Failed"));
				fireISEditorModelChanged(new ISEditorModelChangeEvent(2, this));
				continue;
			}
			curFileName = OISEditorTool.createExportFileName(info, completeExport);
			returnmsg = String.format(adapter.getLocalString("ISEditor_ExportModel_Tip_Exporting"), curFileName);
			fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, this));

			Map<String, Object> mapdata = new HashMap<String, Object>();
			mapdata.put("usetype", OISEditorFactory.OISEditorType.EXPORT);
			mapdata.put("percpath", dirpath);
			mapdata.put("localtitle", curFileName);
			mapdata.put("ignore", true);
			conflict = new ConflictResolutionEx(mapdata);
			conflict.startcheck();
			if (conflict.isConflict()) {
				// block is set before event 0 is fired, so a listener that resolves synchronously
				// during the event clears it and the loop below does not wait.
				block = true;
				fireISEditorModelChanged(new ISEditorModelChangeEvent(0, this));
				// Polls every 200 ms until block is cleared. An interrupt is only logged, and the
				// wait goes on.
				while (block) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException ex) {
						log.error(OriLog.logStack(ex));
					}
				}
				// ignore is reset here so that a skip does not carry over to the next item.
				if (ignore) {
					ignore = false;
					itemStates.put(isid, adapter.getLocalString("ISEditor_ExportModel_State_Skipped"));
					fireISEditorModelChanged(new ISEditorModelChangeEvent(2, this));
					continue;
				}
			}
			// Catches a stop requested while there was no conflict or after a rename or overwrite
			// choice.
			if (stop) {
				break;
			}
			// Uses curFileName, which resolveConflict may have replaced with the renamed or copy
			// name.
			String target = new File(dirpath, curFileName).getPath();
			try {
				// The export record is added to the in-memory item before packaging, so the
				// written package contains this export.
				if (completeExport) {
					addExportRecord(info);
					new OIsFilePackageResolver().packageToFile(info, target);
				} else {
					OISEditorTool.exportIsByOriginalFormat(info, target);
				}
				exportedFiles.add(target);
				itemStates.put(isid, adapter.getLocalString("ISEditor_ExportModel_State_Done"));
			} catch (Exception ex) {
				log.error(OriLog.logStack(ex));
				itemStates.put(isid, adapter.getLocalString("ISEditor_ExportModel_State_Failed"));
			}
			fireISEditorModelChanged(new ISEditorModelChangeEvent(2, this));
		}
		start = false;
		// The count is exportedFiles.size(), which includes only successful writes.
		returnmsg = String.format(adapter.getLocalString("ISEditor_ExportModel_Tip_Done"), exportedFiles.size());
		fireISEditorModelChanged(new ISEditorModelChangeEvent(1, this));
	}

	/**
	 * 信息包中记下这次导出：导出人与归档时间，打包时填上配送时间与途径
	 */
	private void addExportRecord(InfoSnippet info) {
		// Creates the travel record list if the item has none, so the new record is attached to
		// it.
		List<TravelRecord> records = info.getTravelrecords();
		if (records == null) {
			records = new ArrayList<TravelRecord>();
			info.setTravelrecords(records);
		}
		TravelRecord record = new TravelRecord();
		// Each record gets a fresh ObjectId in hex form, the export person's name, the current
		// time and archived status.
		record.setId(new ObjectId().toHexString());
		record.setPersonname(personName);
		record.setArchivedtime(new Date());
		record.setArchivedstatus(ArchivedType.ARCHIVED);
		records.add(record);
	}

	/**
	 * 冲突的选择：改名、副本（新文件名不带扩展名时补上原扩展名）、覆盖，其余为忽略
	 */
	@SuppressWarnings("unchecked")
	public void resolveConflict(ConflictResolutionEx.ResolutionType type, Object value) {
		// A null type or IGNORE makes the export thread skip the item. RENAME and COPY take the
		// new name from a Map's localtitle or from value.toString(), and add the current extension
		// if the name does not already end with it (ignoring case). For example, curFileName
		// "report.docx" with "draft" gives "draft.docx", and "Draft.DOCX" stays as it is. Any
		// other type keeps the current name. block is cleared last, so the thread resumes only
		// after the name is updated.
		if (type == null || type == ConflictResolutionEx.ResolutionType.IGNORE) {
			ignore = true;
		} else if (type == ConflictResolutionEx.ResolutionType.RENAME || type == ConflictResolutionEx.ResolutionType.COPY) {
			String name = value instanceof Map ? String.valueOf(((Map<String, Object>) value).get("localtitle")) : String.valueOf(value);
			String ext = curFileName.substring(curFileName.lastIndexOf('.'));
			curFileName = name.toLowerCase().endsWith(ext.toLowerCase()) ? name : name + ext;
		}
		// 覆盖：写到原文件名上
		block = false;
	}

	/**
	 * If the thread is waiting on a conflict, the current item is marked to be skipped and the
	 * wait is released. A write already in progress still finishes.
	 */
	public void stopExport() {
		stop = true;
		if (block) {
			ignore = true;
			block = false;
		}
	}

	public ConflictResolutionEx getConflict() {
		return conflict;
	}

	public boolean isStart() {
		return start;
	}

	public List<String> getExportedFiles() {
		return exportedFiles;
	}

	public Map<String, String> getItemStates() {
		return itemStates;
	}

	public String getDirpath() {
		return dirpath;
	}

	public String getPersonName() {
		return personName;
	}

	public boolean isCompleteExport() {
		return completeExport;
	}

	public String getCurFileName() {
		return curFileName;
	}
}
