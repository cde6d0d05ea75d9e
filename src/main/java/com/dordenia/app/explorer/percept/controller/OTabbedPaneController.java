/*
 * Manages the label tabs of a PerceptFrame's table view: it tracks which tab is selected, and it
 * creates, renames and deletes labels through dialogs. actionPerformed dispatches on command
 * strings. "ADDTAB", "updatetitle" and "remove" open dialogs, and the confirm buttons of those
 * dialogs send "ok", "renameOK" or "CONFIRM_YES" back here. Those three commands run addLabel,
 * reNameLabel or deleteLabel, which write through OISEditorProcessor on a background thread while
 * the frame's waiting panel is shown. Each of those methods ends by re-setting the model's path
 * and label. The ExplorerModel's current label is shared state: rename and delete act on whichever
 * label the model holds when they run.
 */
package com.dordenia.app.explorer.percept.controller;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Label;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.comp.ONewLabelAlertDialog;
import com.dordenia.app.explorer.percept.comp.TableShowPane;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTabbedPane;
import com.dordenia.framework.widget.basic.event.ItemSelectionEvent;
import com.dordenia.framework.widget.basic.event.ItemSelectionListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * One instance serves as the tab list's selection listener and as the action listener for the
 * dialog buttons it creates, so every command string below arrives at actionPerformed.
 */
public class OTabbedPaneController implements ItemSelectionListener , ActionListener{
	private PerceptFrame frame;
	private OTabbedPane tabbedPane;
	private TableShowPane tableShowPane;
	private ExplorerModel model;
	private ONewLabelAlertDialog newDialog;
	/**
	 * Rebuilt on every showDeleteDialog call, unlike the new and rename dialogs, which are reused.
	 */
	private OConfirmFrame deleteDialog;//固定点击确定删除标签
	private ONewLabelAlertDialog reNameDialog;//重命名的对话框
	/**
	 * Label captured when the delete confirmation opens; deleteLabel uses it only for the
	 * waiting-panel text, while the deletion itself uses the model's label.
	 */
	private String deletedLabel;
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	protected static Logger log = OriLog.getLogger(OTabbedPaneController.class);
	
	
	/**
	 * Requires frame.getDataShowPane() to return a TableShowPane; both casts fail otherwise.
	 */
	public OTabbedPaneController(PerceptFrame frame) {
		this.frame = frame;
		this.tableShowPane = (TableShowPane)frame.getDataShowPane();
		this.tabbedPane = ((TableShowPane)frame.getDataShowPane()).getTabbedpane();
		this.model = frame.getModel();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		log.info("actionPerformed start");
		// Commands that match none of the branches, such as a dialog's "cancel", do nothing here.
		String actionCommand = e.getActionCommand();
		if(actionCommand.equals("ADDTAB")) {
			log.info("actionCommand = ADDTAB");
			//点击+按钮
			showNewDialog();
		}else if(actionCommand.equals("updatetitle")) {
			log.info("actionCommand = updatetitle");
			//标签重命名
			List<IsView> dataList = tableShowPane.getSelectedTable().getModel().getDataList();
			// Rename is refused with an alert while any row of the selected table has an editor
			// entry in OISEditorCache.
			boolean flag = isHasOpenInfo(dataList);
			if(flag) {
				log.info("isHasOpenInfo = true");
				nullSelectedAlert(UIAdapterUtil.getInstance().getLocalString("Pips_Operation_Dialog_Title"), 
						UIAdapterUtil.getInstance().getLocalString("Pips_OTabbedPane_NullAlertDialog_RenameConfirm"));
			}else {
				log.info("isHasOpenInfo = false,showReNameDialog");
				showReNameDialog();
			}
		}else if(actionCommand.equals("remove")) {
			log.info("actionCommand = remove");
			//标签删除
			List<IsView> dataList = tableShowPane.getSelectedTable().getModel().getDataList();
			// Same open-editor guard as rename, so a label cannot be deleted while one of its
			// items is being edited.
			boolean flag = isHasOpenInfo(dataList);
			if(flag) {
				log.info("isHasOpenInfo = true");
				nullSelectedAlert(UIAdapterUtil.getInstance().getLocalString("Pips_Operation_Dialog_Title"), 
						UIAdapterUtil.getInstance().getLocalString("Pips_OTabbedPane_NullAlertDialog_DeleteConfirm"));
			}else {
				log.info("isHasOpenInfo = false,showDeleteDialog");
				showDeleteDialog();
			}
		}else if(actionCommand.equals("ok")) {
			log.info("actionCommand = ok,addLabel");
			addLabel();//新建标签
		}else if(actionCommand.equals("CONFIRM_YES")) {
			log.info("actionCommand = CONFIRM_YES,deleteLabel");
			deleteLabel();
		}else if(actionCommand.equals("renameOK")) {
			log.info("actionCommand = renameOK,reNameLabel");
			reNameLabel();//执行重命名标签
		}
	}
	@Override
	public void itemValueChanged(ItemSelectionEvent ise) {
		// 标签改变事件，去刷新CRUD
		log.info("label change,itemValueChanged start ");
		int index = ise.getIndex();
		// Guards stale or empty selections; with 3 tabs, index 3 or -1 is only logged and the
		// model keeps its label.
		if (index >= 0 && index < tabbedPane.getTablist().getItemSize()) {
			String label = ((OTabbedListModel.TabbedItem) tabbedPane.getTablist().getModel().getItems().get(index)).getSname();
			//刷新CRUD的传参
			log.info("label = "+label);
			// Tab selection reaches the model only through this call.
			model.setLabel(label);
		}else {
		    	log.info("index Beyond the normal range,index = "+index);
		}
	}
	
	/** 添加标签 */
	private void addLabel() {
		log.info("addLabel start");
		// The waiting panel is shown on the calling thread before the worker starts, and the
		// worker hides it when it finishes.
		frame.getWaiting().getModel().setTips(adapter.getLocalString("Pips_OTabbedPane_OWaiting_NewLabel"));
		frame.getWaiting().setVisible(true);
		Thread thread = new Thread() {
			public void run() {
				// The dialog text is read on the worker thread and trimmed; checkString already
				// required a non-empty name of allowed characters.
				String labeName = newDialog.getText().trim();
				// 增加标签到数据中心
				log.info("saveUserLabel,labeName = " + labeName + ",tpid = "
						+ model.getTpid() + "path = "
						+ model.getCurPath());
				// An empty id is passed here, where reNameLabel passes the id of an existing label
				// to the same method.
				OISEditorProcessor.saveUserLabel(
						"", labeName, model.getTpid(),
						model.getCurPath());
				
				// The path is re-assigned to itself after the save; deleteLabel and reNameLabel
				// repeat this step after their writes.
				model.setPath(model.getPath());
				tableShowPane.addItem(labeName, labeName);
				
				// 设置模型里面的label
				labeName = tabbedPane.getTablist().getModel().getSelectedItem()
						.getSname();
				
				model.setLabel(labeName);

				frame.getWaiting().setVisible(false);
				log.info("addLabel end");
			}
		};
		thread.setName("addLabel");
		thread.start();
	}

	/** 删除标签 */
	private void deleteLabel() {
		log.info("deleteLabel start");
		// 先删除标签下的所有文件
		final List<IsView> isvs = ((Percnode) model.getNodes()
				.get(3)).getIsList();// 节点下面的所有系统
		// Copied before the model's label is switched to the next tab below, so the worker deletes
		// the label that was selected when the user confirmed.
		final String label = model.getLabel();
		log.info("removeItem ,label = " + label);
		// 刷新标签页面
		tabbedPane.removeItem(label);
		tabbedPane.selectItem(0);
		// 刷新CRUD窗口的值(解决页面上的值没法刷新)
		// With the last tab removed there is no selection and the label becomes null.
		String newlabel = tabbedPane.getTablist().getModel().getSelectedItem() == null ? null
				: tabbedPane.getTablist().getModel().getSelectedItem().getSname();

		model.setLabel(newlabel);

		String tip = String.format(UIAdapterUtil.getInstance().getLocalString("Pips_OTabbedPane_OWaiting_DeleteLabel"), deletedLabel);
		log.info("newlabel = " + newlabel + ",tip = " + tip);

		frame.getWaiting().getModel().setTips(tip);
		frame.getWaiting().setVisible(true);

		Thread thread = new Thread() {
			public void run() {
				// Deletes every info snippet whose "label" attribute equals the removed label,
				// before the label itself is deleted.
				for (IsView isv : isvs) {
					String labelname = isv.get("label").toString();
					if (labelname.equals(label)) {
						log.info("deleteInfoSnippet,id = " + isv.getId());
						OISEditorProcessor.deleteInfoSnippet(isv.getId(), false);
					}
				}
				
				// 删除Label
				log.info("deleteUserLabel,label = " + label + ",tpid = "
						+ model.getTpid() + "path = "
						+ model.getCurPath());
				OISEditorProcessor.deleteUserLabel(label,
						model.getTpid(), model.getCurPath());
				
                //删除掉Label关联的数据
                String infoClassPath = OISEditorTool.translatePath(model.getPath());
                // Matches usage records under both path forms; with label "abc" and current path
                // "P", the second clause is path='P-abc'. quoteLiteral doubles any quote inside
                // the values.
                String condition = " path='"+quoteLiteral(infoClassPath + "-" +label)
                        + "' or path='"+quoteLiteral(model.getCurPath() + "-" +label)+"'";
                log.info("deletePathUsageRecord,condition = "+condition);
                boolean flag=OISEditorProcessor.deletePathUsageRecord(condition);
                // Cache entries are dropped only when the record delete reports success.
                if(flag) {
                    log.info("ExplorerCache.deletePathUsage");
                    ExplorerCache.deletePathUsage(infoClassPath + "-" +label);
                    ExplorerCache.deletePathUsage(model.getCurPath() + "-" +label);
                }
                
				model.setPath(model.getPath());
				frame.getWaiting().setVisible(false);
				log.info("deleteLabel end");
			}
		};
		thread.setName("deleteLabel");
		thread.start();
	}
	public void showNewDialog() {
		log.info("showNewDialog start");
		// The dialog is built once and reused; the listener is attached only at construction, so
		// later opens do not register this controller twice.
		if (newDialog == null) {
			newDialog = new ONewLabelAlertDialog(adapter.getLocalString("Pips_NewLabel_Title"),
					adapter.getLocalString("Pips_NewLabel_Confirm"), adapter.getLocalString("Pips_NewLabel_CheckText_SameName"), "ok", "cancel"){
				public boolean checkString(String str){
					// Names must be one or more ASCII letters, digits, underscores or CJK
					// ideographs U+4E00–U+9FA5; "Q1_data" passes, while "Q1 data" fails on the
					// space.
					if(!Pattern.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$", str)){
						this.getCheckLabel().setText(adapter.getLocalString("Pips_NewLabel_CheckText_WrongName"));
						return false;
					}
					// The duplicate check is exact and case-sensitive against the labels of node
					// 3.
					List<Label> labels = ((Percnode) model.getNodes().get(3)).getLabelList();
					for(int i=0; i<labels.size(); i++){
						Label label = labels.get(i);
						String name = label.getName();
						if(name.equals(str)){
							this.getCheckLabel().setText(adapter.getLocalString("Pips_NewLabel_CheckText_SameName"));
							return false;
						}
					}
					return true;
				}
			};
			newDialog.setFrameIcon(frame.getFrameIcon());
			newDialog.getBtnYes().addActionListener(this);
			newDialog.open();
			newDialog.lockFrame(frame);
		}else{
			newDialog.resetDialog();
			newDialog.open();
			newDialog.lockFrame(frame);
		}
		log.info("showNewDialog end");
	}

	private static String quoteLiteral(String value) {
		// Makes a value safe inside a single-quoted SQL-style literal by doubling quotes, so "a'b"
		// becomes "a''b"; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	private void nullSelectedAlert(String title, String message){
		// A new alert is created for each call and is not kept.
		OAlertFrame alertdialog = new OAlertFrame(title, "OriExplorerFrame", message);
		log.info("open alertdialog,title = "+title+",message = "+message);
		alertdialog.open();
		alertdialog.lockFrame(frame);
	}
	
	/**
	 * Returns at the first view whose id is cached in the editor cache; an empty list yields
	 * false.
	 */
	private Boolean isHasOpenInfo(List<IsView> isViews){
		log.info("isHasOpenInfo start ,isViews = "+isViews);
		for(IsView isv : isViews){
			Object obj = OISEditorCache.iseditorCache.get(isv.getId());
			if(obj != null){
				log.info("isHasOpenInfo is true");
				return true;
			}
		}
		return false;
	}
	//显示删除弹窗
	private void showDeleteDialog() {
		log.info("showDeleteDialog start");
		deletedLabel = model.getLabel();
		String tip = String.format(UIAdapterUtil.getInstance().getLocalString("Pips_OTabbedPane_OWaiting_DeleteLabelConfirm"), deletedLabel);
		deleteDialog = new OConfirmFrame(adapter.getLocalString("Pips_DeleteLabel_Title"), "OriExplorerFrame", tip,  OConfirmFrame.ConfirmType.CONFIRM, new boolean[]{true, true, false});
		// Sets the command that routes the Yes button to deleteLabel through actionPerformed.
		deleteDialog.getBtnYes().setActionCommand("CONFIRM_YES");
		deleteDialog.getBtnYes().addActionListener(this);
		deleteDialog.open();
		deleteDialog.lockFrame(frame);
		log.info("showDeleteDialog end");
	}
	//显示重命名弹窗
	private void showReNameDialog() {
		log.info("showReNameDialog start");
		if(reNameDialog == null) {
			reNameDialog = new ONewLabelAlertDialog(adapter.getLocalString("Pips_RenameLabel_Title"),
					adapter.getLocalString("Pips_RenameLabel_Title"), adapter.getLocalString("Pips_NewLabel_CheckText_SameName"), "renameOK", "cancel"){
				public boolean checkString(String str){
					// Uses the same rules as a new label, so renaming a label to its current name
					// is rejected as a duplicate.
					if(!Pattern.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$", str)){
						this.getCheckLabel().setText(adapter.getLocalString("Pips_NewLabel_CheckText_WrongName"));
						return false;
					}
					List<Label> labels = ((Percnode) model.getNodes().get(3)).getLabelList();
					for(int i=0; i<labels.size(); i++){
						Label label = labels.get(i);
						String name = label.getName();
						if(name.equals(str)){
							this.getCheckLabel().setText(adapter.getLocalString("Pips_NewLabel_CheckText_SameName"));
							return false;
						}
					}
					return true;
				}
			};
			reNameDialog.setFrameIcon(frame.getFrameIcon());
			reNameDialog.getBtnYes().addActionListener(this);
			reNameDialog.open();
			reNameDialog.lockFrame(frame);
		}else{
			reNameDialog.resetDialog();
			reNameDialog.open();
			reNameDialog.lockFrame(frame);
		}
		log.info("showReNameDialog end");
	}
	/** 执行重命名标签（点击重命名弹窗内的确定按钮） */
	public void reNameLabel() {
		log.info("reNameLabel start");
		frame.getWaiting().getModel().setTips(adapter.getLocalString("Pips_OTabbedPane_OWaiting_RenameLabel"));
		frame.getWaiting().setVisible(true);
		Thread thread = new Thread() {
			public void run() {
				String newLabel = reNameDialog.getText().trim();
				// The label id is found by matching the model's current label name; if none
				// matches, id stays null and only the waiting panel is hidden.
				List<Label> labels = ((Percnode) model.getNodes().get(3)).getLabelList();
				log.info("newLabel = "+newLabel+", labels = "+labels);
				// 通过名称找到对应的uuid
				String id = null;
				for(int i=0; i<labels.size(); i++){
					Label label = labels.get(i);
					String name = label.getName();
					if(name.equals(model.getLabel())){
						id = label.getId();
						break;
					}
				}
				if(id != null){
					//修改缓存中的名称
					tableShowPane.getTabbedpane().getTablist().getSelectedItem().setSname(newLabel);

					//保存新名称到数据中心
					log.info("saveUserLabel,id = "+id+",newLabel = "+newLabel+",tpid = "+model.getTpid()+",path = "+model.getCurPath());
					OISEditorProcessor.saveUserLabel(id, newLabel, model.getTpid(), model.getCurPath());
				    
					//修改掉Label关联的数据
	                String infoClassPath = OISEditorTool.translatePath(model.getPath());
	                // Built from the old label, which model.getLabel() still returns until the
	                // model is updated at the end.
	                String condition = " path='"+quoteLiteral(infoClassPath + "-" +model.getLabel())
	                        + "' or path='"+quoteLiteral(model.getCurPath() + "-" +model.getLabel())+"'";
	                log.info("queryPathUsageRecord,condition = "+condition);
	                List<PathUsageRecord> records=OISEditorProcessor.queryPathUsageRecord(condition);
	                log.info("records = "+records);
	                if(records!=null && !records.isEmpty()) {
	                    for (Iterator iterator = records.iterator(); iterator.hasNext();) {
	                        PathUsageRecord pathUsageRecord = (PathUsageRecord) iterator.next();
	                        // The info-class prefix is checked before the current-path prefix, so
	                        // a record containing both is rewritten as infoClassPath plus "-" plus
	                        // the new label; for example, "P-old" becomes "P-new" under the second
	                        // branch.
	                        if(pathUsageRecord.getPath().contains(infoClassPath)) {
	                            pathUsageRecord.setPath(infoClassPath + "-" +newLabel);
	                            log.info("updatePathUsageRecord,pathUsageRecord = "+pathUsageRecord);
	                            String retid = OISEditorProcessor.updatePathUsageRecord(pathUsageRecord);
	                            log.info("retid = "+retid);
	                            // The cache is updated only when the server returns a non-empty
	                            // id.
	                            if(retid != null && !retid.equals("")) {
	                                log.info("ExplorerCache.updateByChangePath");
	                                ExplorerCache.updateByChangePath(pathUsageRecord);
	                            }
	                        }else if(pathUsageRecord.getPath().contains(model.getCurPath())) {
	                            pathUsageRecord.setPath(model.getCurPath() + "-" +newLabel);
	                            log.info("updatePathUsageRecord,pathUsageRecord = "+pathUsageRecord);
	                            String retid = OISEditorProcessor.updatePathUsageRecord(pathUsageRecord);
	                            log.info("retid = "+retid);
	                            if(retid != null && !retid.equals("")) {
	                                log.info("ExplorerCache.updateByChangePath");
	                                ExplorerCache.updateByChangePath(pathUsageRecord);
	                            }
	                        }
	                    }
	                }
	                
				    //更新可视化表格列表的key
	                model.setPath(model.getPath());//先刷新
	                // The table map is re-keyed by fetching under the old name, putting under the
	                // new one, then removing the old key. The removal comes last because
	                // validation keeps the two names different.
	                OIsListPane get = (OIsListPane) tableShowPane.getTableMap().get(model.getLabel());
	                tableShowPane.getTableMap().put(newLabel, get);
	                tableShowPane.getTableMap().remove(model.getLabel());
				    
				    //设置模型里面的label
				    newLabel = tabbedPane.getTablist().getModel().getSelectedItem().getSname();
				    model.setLabel(newLabel);
				}
				frame.getWaiting().setVisible(false);
				log.info("reNameLabel end");
			}
		};
		thread.setName("renameLabel");
		thread.start();
	}
}
