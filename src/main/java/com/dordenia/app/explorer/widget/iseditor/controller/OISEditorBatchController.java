/*
 * Coordinates the batch info editor page with its model. It receives button commands and callbacks
 * from the view, tree, dialogs and conflict panels, checks the edited record, and starts the
 * model's save or save-as threads. The page (OISEditorBatchPanel) supplies field values, dirty
 * state and dialogs. The model (OISEditorBatchModel) holds the current isid, the InfoData map and
 * the savelock, update, send and needClose flags that the save paths set and release. setModel and
 * setPanel must run before events arrive, because nearly every handler uses both. A three-minute
 * autosave timer starts once unstructured data has loaded, and conflicting saves go through
 * ConflictResolutionEx before any save thread runs.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.RelationVal;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Propertytpl;
import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedListener;
import com.dordenia.app.explorer.widget.iseditor.event.CustomChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.CustomChangeListener;
import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderEvent;
import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderListener;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorListener;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.filter.IsListPaneLinkFilter;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterWholeNewImpl;
import com.dordenia.app.explorer.widget.iseditor.filter.OPipsTreeFilterImportImpl;
import com.dordenia.app.explorer.widget.iseditor.frame.ChooseExportFormatFrame;
import com.dordenia.app.explorer.widget.iseditor.frame.OISEditorMoreFrame;
import com.dordenia.app.explorer.widget.iseditor.model.InfoData;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorBatchModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISTabMoreModel;
import com.dordenia.app.explorer.widget.iseditor.util.AttachInfoParser;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.OIsFilePackageResolver;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorBatchPanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.ExportPersonNameFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolveFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolvePanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OISTabMorePanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.iseditor.view.model.PipsConflictResolveModel;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.VerticalFolderListener;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.controller.OLocalFileTreeFilter;
import com.dordenia.framework.widget.basic.controller.OLocalFileTreeFilterImpl;
import com.dordenia.framework.widget.basic.element.ISViewItem;
import com.dordenia.framework.widget.basic.event.ISGroupSelectionEvent;
import com.dordenia.framework.widget.basic.event.ISGroupSelectionListener;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.event.OPathSwitchButtonMouseEvent;
import com.dordenia.framework.widget.basic.event.OPathSwitchButtonMouseListener;
import com.dordenia.framework.widget.basic.event.OPercPathSwitchEvent;
import com.dordenia.framework.widget.basic.event.OPercPathSwitchListener;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OFileListPhoneFilter;
import com.dordenia.framework.widget.util.FileHelper;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.html.util.HtmlFileUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Implements many listener interfaces so that one instance can be registered on buttons, the group
 * list, path switchers, folders, the unstructured editor, conflict panels and both file choosers.
 * Each callback below maps one of these sources onto model changes or new windows.
 */
public class OISEditorBatchController implements ActionListener, ISGroupSelectionListener, OPathSwitchButtonMouseListener,
        HorizontalFolderListener, OPercPathSwitchListener, UnstruEditorListener, ConflictResolvedListener, OPipsSelectFilesWindowListener,
        OLocalSelectFilesWindowListener, VerticalFolderListener,CustomChangeListener {

    private Logger log = OriLog.getLogger(OISEditorBatchController.class);

    /**
     * View that supplies the current topic, version, dirty flags, field components and the waiting
     * overlay. It is injected through setPanel and used by nearly every handler, so it must be set
     * before any event.
     */
    private OISEditorBatchPanel page;
    /**
     * Shared editor state: the current isid, the isid-to-InfoData map, tpids, and the savelock,
     * update, send and needClose flags. It is injected through setModel before use.
     */
    private OISEditorBatchModel model;
    private ONormalFrame moreFrame; // 底部栏的更多按钮功能，如显示版本列表等
    private String temppath; // 保存到新位置时原路径转换后的新路径
    /**
     * Set true by the SHARE branch when the page is dirty, just before the save is replayed;
     * within this class it is only read through its getter.
     */
    private boolean saveAndShare; // 是否保存并共享
    /**
     * Set true by the EXPORT branch when the page is dirty, just before the save is replayed;
     * within this class it is only read through its getter.
     */
    private boolean saveAndExport; // 是否保存并导出
    private UIAdapterUtil adapter;

    /**
     * Extra group buttons of the close prompt. They stay null until showAskSave creates them for a
     * group, and that prompt's layoutComponents override then reads them.
     */
    private OButtonEx btnOkAll = null;
    private OButtonEx btnNoAll = null;

    /**
     * Created once by startTimer, whose null check keeps a second call from scheduling a second
     * task. cancelSaveTimers stops the timer without clearing this field.
     */
    private Timer saveTimer;      //自动保存定时器

    /**
     * True when the current save came from the autosave timer (saveInfoSimple) and reset to false
     * by a user-triggered saveChangedInfo; exposed through isSaveAuto.
     */
    private boolean saveAuto;               //是否自动保存

    /**
     * Read by the close prompt's No handler: when true, discarding switches the page to
     * model.getIsidsNext() instead of closing it.
     */
    private boolean changeView;             //是否切换视图

    /**
     * Kept in a field so that the Yes and No listeners created in showChooseFormatFrame can close
     * this same frame.
     */
    private ChooseExportFormatFrame chooseFormatframe;
    /**
     * Directory chooser created by exportIs. It is kept so that the format dialog's back button
     * can reopen it and lock it again on the same parent frame.
     */
    private OLocalSelectFilesWindow pathChooser;

    /**
     * Only fetches the UIAdapterUtil singleton for localized strings and sizes. Model and page are
     * injected later, so the controller cannot handle events until setModel and setPanel have run.
     */
    public OISEditorBatchController() {
        adapter = UIAdapterUtil.getInstance();
        saveAndShare = false;
        saveAndExport = false;
        saveAuto = false;
        changeView = false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Dispatches on the action command string, testing the fixed names in order with equals. A
        // command that matches none of them is finally tried as an attachment relation name.
        String command = e.getActionCommand();
        // comp is the event source when that source is a JComponent, and null otherwise. The
        // branches that show a wait cursor and then reset it use comp.
        JComponent comp = null;
        if (e.getSource() instanceof JComponent) {
            comp = (JComponent) e.getSource();
        }

        // Assigned inside the last else-if condition, so it is non-null only when AttachInfoParser
        // resolves the command to a destination path.
        String destpath = null; // 附件或连接建立时的目标路径

        if (command.equals("NEW_SAVE")) {
            try {
                log.info("Click Save in OISEditor DetailPage");
                // Plain save: send and abilitySend are cleared and update is set before the
                // waiting overlay opens, then saveChangedInfo(false, false) runs. Any exception
                // thrown on the way is logged and not rethrown.
                model.setSend(false);
                model.setUpdate(true);
                model.setAbilitySend(false);
                page.openWaitingPanel();
                saveChangedInfo(false, false);
            } catch (Exception ex) {
                log.error(OriLog.logStack(ex));
            }
        } else if (command.equals("SAVE_SEND")) {
            // Save-and-send clears send first. It then stops with an alert if there is no default
            // mail account, no recipient field in the template, or no filled recipient. send and
            // abilitySend are switched on only after all of these checks pass, so failing any of
            // them neither saves nor sends.
            model.setSend(false);
            if (!OISEditorProcessor.hasDefaultEMailAccount()) {
                log.info("Click SaveAndSend but have not set ChannelAccount in OISEditor DetailPage");
                OISEditorTool.showAlertFrame(page, adapter.getLocalString("ISEditor_SendMsg_Tip_NoDefaultMail"));
                return;
            }
            log.info("Click SaveAndSend in OISEditor DetailPage");

            model.setUpdate(true);

            // A template without a recipient field yields null here, and the send stops with the
            // NoDestname alert.
            String destPersonnameKey = InfoSnippetHelper.getDestPersonnameKey(model.getInfoSnippet().getIstemplate());
            if (destPersonnameKey == null) {        //未匹配到字段
                OISEditorTool.showAlertFrame(page, adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_NoDestname"));
                return;
            }

            // When no MainStruct holds the key, a fresh MainStruct mapping the key to an empty
            // string is used. get below is then a String, so the on-screen value of that field is
            // what gets checked.
            MainStruct mainStruct = InfoSnippetHelper.getMainStruct(destPersonnameKey, model.getInfoSnippet().getMainstruct());
            if (mainStruct == null) {
                mainStruct = new MainStruct();
                mainStruct.put(destPersonnameKey, "");
            }
            // get is null when the MainStruct maps the key to null; the send then stops with the
            // same NoDestname alert.
            Object get = mainStruct.get(destPersonnameKey);

            if (get == null) {      //未匹配到字段
                OISEditorTool.showAlertFrame(page, adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_NoDestname"));
                return;
            }

            // Single-valued recipient field: the value comes from the live editor component, not
            // from the stored record, so unsaved typing counts.
            if (get instanceof String) {
                Object value = OISEditorTool.getCompByFieldname(page.getCompositeEditor(), destPersonnameKey).getValue();

                if (value == null || value.toString().isEmpty()) {
                    OISEditorTool.showAlertFrame(page, String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null"),
                            InfoSnippetHelper.getFieldShowName(destPersonnameKey, model.getInfoSnippet())));
                    return;
                }
            } else if (get instanceof MainStruct) {
                // Composite recipient field: each sub-key becomes a dotted field name, and the
                // editor component of that name supplies the value. For example, recipient key
                // dest with sub-key mail gives dest.mail.
                MainStruct destMainStruct = (MainStruct) get;
                List<Map<String, Object>> values = null;
                for (Map.Entry<Object, Object> entry : destMainStruct.entrySet()) {
                    String key = entry.getKey().toString();

                    if (values == null) {
                        values = new ArrayList<Map<String, Object>>();
                    }

                    StringBuilder strkey = new StringBuilder();
                    strkey.append(destPersonnameKey);
                    strkey.append(".");
                    strkey.append(key);
                    key = strkey.toString();

                    Object value = OISEditorTool.getCompByFieldname(page.getCompositeEditor(), key).getValue();
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put(key, value);

                    values.add(data);
                }

                // values is only created when the MainStruct has entries. An empty composite
                // therefore skips this check, and the send goes ahead.
                if (values != null && !values.isEmpty()) {
                    // flag starts true and stays true only while every collected value is null or
                    // empty. One filled sub-field makes it false and lets the send continue, for
                    // example dest.mail filled while dest.phone is empty.
                    boolean flag = true;
                    List<String> keys = new ArrayList<>();
                    for (Map<String, Object> data : values) {
                        Set<Map.Entry<String, Object>> entrySet = data.entrySet();
                        for (Map.Entry<String, Object> entry : entrySet) {
                            keys.add(entry.getKey());
                            Object value = entry.getValue();
                            boolean isNull = false;
                            if (value == null || value.toString().isEmpty()) {
                                isNull = true;
                            }
                            flag = flag && isNull;
                        }

                    }
                    if (flag) {
                        // All sub-fields are empty, so their display names are joined into the
                        // format argument of the Null tip. Between each pair come ”, the localized
                        // Or text and “. For example, names A and B give A” + Or text + “B.
                        StringBuilder text = new StringBuilder();
                        for (int i = 0; i < keys.size(); i++) {
                            text.append(InfoSnippetHelper.getFieldShowName(keys.get(i), model.getInfoSnippet()));
                            if (i != (keys.size() - 1)) {
                                text.append("”");
                                text.append(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Or"));
                                text.append("“");
                            }
                        }
                        OISEditorTool.showAlertFrame(page, String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null"), text));
                        return;
                    }
                }
            }

            // Reached only after validation passes. saveChangedInfo(false, true) then skips
            // setProcessmark, because the send flag is already decided here.
            model.setSend(true);
            model.setAbilitySend(true);
            saveChangedInfo(false, true);
        } else if (command.equals("SAVE_AS")) {
            // SAVE_AS, EXPORT, SHARE and the tab commands wrap their work in a wait cursor on the
            // source component and reset it to null afterwards. The reset only happens if the call
            // returns normally.
            log.info("Click SaveAs in OISEditor DetailPage");
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            saveAsInfo();
            comp.setCursor(null);
        } else if (command.equals("EXPORT")) {
            log.info("Click Export in OISEditor DetailPage");
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // A dirty page is saved first, with saveAndExport set, by replaying NEW_SAVE. A clean
            // page goes straight to the export path chooser.
            if (page.isDirty()) {
                setSaveAndExport(true);
                saveInfoTruely();
            } else {
                exportIs();
            }
            comp.setCursor(null);
        } else if (command.equals("SHARE")) {
            log.info("Click Share in OISEditor DetailPage");
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // The mail account check comes before the dirty test, so a dirty page without an
            // account is neither saved nor shared.
            if (!OISEditorProcessor.hasDefaultEMailAccount()) {
                log.info("Click Share and have not set ChannelAccount in OISEditor DetailPage");
                OISEditorTool.showAlertFrame(page, adapter.getLocalString("ISEditor_SendMsg_Tip_NoDefaultMail"));
                comp.setCursor(null);
                return;
            }
            if (page.isDirty()) {
                setSaveAndShare(true);
                saveInfoTruely();
            } else {
                shareInfoSnippet();
            }
            comp.setCursor(null);
        } else if (command.equals("MORE")) {
            // “更多”按钮在此不做处理
        } else if (command.equals("ATTACH")) {
            // Without a popup menu, the attachment goes straight to the destination derived from
            // the current record's percpath. The relation is taken from the third dash-separated
            // part of that path.
            if (page.getPopupMenuAttach() == null) {
                String percpath = model.getCurInfoData().getInfo().getPercpath();
                addAttachInfo(
                        AttachInfoParser.getInstance().getDestPercpath(percpath, ""),
                        AttachInfoParser.getInstance().getRelationShip(getRelation(percpath)));
                return;
            }

            // 点击下拉按钮本身时按第一个关系添加附件，否则弹出附件菜单
            if (e.getSource() instanceof ODropDownButton) {
                // Requires the parser to return at least one relation whenever a popup menu
                // exists. The destination here is derived from model.getPath(), not from the
                // record's percpath as in the branch above.
                List<String> relations = AttachInfoParser.getInstance().getRelations(model.getCurInfoData().getInfo().getPercpath());
                String percpath = AttachInfoParser.getInstance().getDestPercpath(model.getPath(), relations.get(0));
                addAttachInfo(percpath, relations.get(0));

            } else {
                page.getPopupMenuAttach().show((JComponent) e.getSource(), 0, adapter.getGlobalBaseSize("COMP_HEIGHT"));
            }
        } else if (command.equals("arrow")) {
            // The arrow part of the drop-down only opens the menu, placed below the button at the
            // configured COMP_HEIGHT.
            if (page.getPopupMenuAttach() != null) {
                page.getPopupMenuAttach().show((JComponent) e.getSource(), 0, adapter.getGlobalBaseSize("COMP_HEIGHT"));
            }
        } else if (command.equals("PROP")) {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            showMoreTabFrame(OISTabMoreModel.MoreTabCode.PROP);
            comp.setCursor(null);
        } else if (command.equals("USAGE")) {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            showMoreTabFrame(OISTabMoreModel.MoreTabCode.USAGE);
            comp.setCursor(null);
        } else if (command.equals("TRACE")) {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            showMoreTabFrame(OISTabMoreModel.MoreTabCode.TRACE);
            comp.setCursor(null);
        } else if (command.equals("SHOW_VERSION")) {
            showMoreTabFrame(OISTabMoreModel.MoreTabCode.VERSION);
        } else if (command.equals("ISADD")) {
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            addISConnect();
            comp.setCursor(null);
        } else if (command.equals("version")) {
            showMoreTabFrame(OISTabMoreModel.MoreTabCode.VERSION);
        } else if ((destpath = AttachInfoParser.getInstance().getDestPercpath(model.getPath(), command)) != null) {
            // Catch-all: when the parser maps the command, read as a relation name, to a
            // destination path, an attachment is created under that relation. Otherwise the event
            // is ignored.
            addAttachInfo(destpath, command);
        }
    }

    /**
     * 按点击保存按钮的流程保存
     */
    private void saveInfoTruely() {
        // Reuses the whole NEW_SAVE branch, including its flag resets and waiting overlay, with
        // the page as the event source; that branch never reads comp.
        actionPerformed(new ActionEvent(page, 0, "NEW_SAVE"));
    }

    /**
     * 自动保存倒计时
     */
    public void startTimer() {

        // Returns early if a timer already exists, so only the first call that reaches the end
        // schedules autosave.
        if (saveTimer != null) {
            return;
        }
        // Autosave needs a dformat property on the record; without one, no timer is created.
        Object objDformat = model.getInfoSnippet().getProperty().get("dformat");
        if (objDformat == null) {
            return;
        }
        String dformat = objDformat.toString();
        // The timer is created only when the unable-new type list is non-empty and does not
        // contain the record's dformat. A null or empty list also disables autosave.
        List<String> unableNewTypes = FileTypeUtil.getInstance().getUnableNewTypes();
        if (unableNewTypes == null || unableNewTypes.isEmpty()) {
            return;
        } else if (unableNewTypes.contains(dformat)) {
            return;
        }
        // java.util.Timer runs its task on its own thread. The task below therefore hands the save
        // to the Swing event thread with invokeLater before it touches the page or the model.
        saveTimer = new Timer("AtuoSaveInfoTimer");
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        log.info("AutoSaveTimer running in OISEditor DetailPage,isid:" + model.getIsid());
                        saveInfoSimple(model.getIsid());
                    }
                });
            }
        };
        // First run after 180000 ms, then every 180000 ms (three minutes). The isid is read each
        // time the task runs, so it follows whichever record is current at that moment.
        log.info("Set AutoSaveTimer in OISEditor DetailPage");
        //三分钟保存一次
        saveTimer.schedule(task, 180000L, 180000L);

    }

    /**
     * 关闭自动保存
     */
    public void cancelSaveTimers() {
        // Cancelling leaves saveTimer non-null, so a later startTimer call on this controller
        // returns without scheduling again.
        if (saveTimer != null) {
            saveTimer.cancel();
            log.info("Stop AutoSaveTimer  in OISEditor DetailPage");
        }
    }

    /**
     * 自动保存信息
     *
     * @param isid 信息ID
     */
    private void saveInfoSimple(String isid) {
        // Autosave gives up silently at every check instead of alerting: when another save holds
        // the lock, when there is no record, when the dformat is excluded, when the tab cannot be
        // saved, when nothing changed, or when the topic is empty.
        if (model.isSavelock()) {
            return;
        }
        if (model.getInfoSnippet() == null) {
            return;
        }
        // Repeats startTimer's dformat and type-list checks against the record that is current at
        // this tick.
        Object objDformat = model.getInfoSnippet().getProperty().get("dformat");
        if (objDformat == null) {
            return;
        }
        String dformat = objDformat.toString();
        List<String> unableNewTypes = FileTypeUtil.getInstance().getUnableNewTypes();
        if (unableNewTypes == null || unableNewTypes.isEmpty()) {
            return;
        } else if (unableNewTypes.contains(dformat)) {
            return;
        }
        /*不让保存的状态*/
        if (!model.getMapInfoData().get(isid).isCanSave()) {
            return;
        }
        /*界面不是脏数据不保存*/
        if (!page.isDirty(isid)) {
            return;
        }

        if (page.getCurTopic().isEmpty()) {
            return;
        }
        /*如果标题改变了就检查是否有相同的名字存在（同一组）*/
        if (checkSameInfoExist()) {
            // A renamed topic that already exists runs the same ConflictResolutionEx check as a
            // manual save. Autosave just returns on a conflict and does not show the conflict
            // dialog.
            Map<String, Object> mapdata = new HashMap();
            mapdata.put("usetype", OISEditorFactory.OISEditorType.OPEN);
            mapdata.put("percpath", model.getPath());
            mapdata.put("localtitle", page.getCurTopic());

            mapdata.put("version", InfoSnippetHelper.getVersionByInfo(model.getInfoSnippet()));

            String fileType = OISEditorTool.getFileTypeByName(InfoSnippetHelper.getDFormatByInfo(model.getInfoSnippet()));
            mapdata.put("filetype", fileType);
            mapdata.put("label", model.getInfoSnippet().getLabel());
            ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
            conflict.startcheck();
            if (conflict.isConflict()) {
                return;

            }
        } else {
            // Versions and serial numbers are both enabled. A main version (serialno 0) must not
            // reuse the version string of another record with the same percpath, topic and label
            // that is not deleted.
            if (InfoSnippetHelper.isEnableVersion(model.getCurInfoData().getInfo().getIstemplate()) && InfoSnippetHelper.isEnableSerialno(model.getCurInfoData().getInfo().getIstemplate())) {
                Integer serialnoByInfo = InfoSnippetHelper.getSerialnoByInfo(model.getCurInfoData().getInfo());
                // 如果是主版本，判断是否有已使用的该树节点下的相同版本数据。
                if (serialnoByInfo == 0) {
                    String curversion = page.getCurVersion();
                    // Each value passes through escapeSqlValue before it is placed between single
                    // quotes, so a topic such as it's becomes it''s in the filter.
                    String sql = String.format("inhertitle='%s' and localtitle='%s' and status!='deleted' and label='%s'", escapeSqlValue(model.getCurInfoData().getInfo().getPercpath()), escapeSqlValue(page.getCurTopic()), escapeSqlValue(model.getCurInfoData().getInfo().getLabel()));
                    List<IsView> lookISLists = OISEditorProcessor.lookISLists(sql, "", 0, 0);
                    // More than one match means another record shares this title. An empty current
                    // version then stops the autosave, and so does another id with the same
                    // version, for example both at 2.0.
                    if (lookISLists != null && lookISLists.size() > 1) {
                        if (curversion == null || curversion.trim().isEmpty()) {
                            return;
                        }
                        for (int i = 0; i < lookISLists.size(); i++) {
                            IsView view = lookISLists.get(i);
                            String otherId = (String) view.get("id");
                            if (!otherId.equals(model.getIsid())) {
                                Object objver = view.get("version");
                                if (objver != null && !objver.toString().isEmpty()) {
                                    if (curversion.equals(objver.toString())) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        /*启动自动保存线程*/
        model.setSavelock(true);
        // The lock is taken only after every check has passed. saveAuto marks this save as an
        // autosave, and both send flags are cleared for it.
        setSaveAuto(true);
        model.setSend(false);
        model.setAbilitySend(false);

        log.info("自动保存开始获取界面数据");
        // Unlike saveChangedInfo, this replaces the model's snippet with the values the page reads
        // for this isid's tab, then starts the model's save thread.
        model.setInfoSnippet(page.getValue(model.getMapInfoData().get(isid).getInfo()));
        log.info("获取界面数据完成，开始自动保存信息的线程");
        model.startSaveInfoThread();
    }

    /**
     * 查询条件中的单引号转义
     *
     * @param value 原值
     * @return 转义后的值
     */
    private static String escapeSqlValue(String value) {
        // Doubles single quotes for the quoted filter strings built above, so a'b becomes a''b;
        // null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 根据收件人字段是否已填写设置发送标记
     *
     * @param destPersonnameKey 收件人字段key
     * @param get               字段值
     */
    private void setProcessmark(String destPersonnameKey, Object get) {
        // send ends up as the opposite of whether a recipient is filled: a filled String field
        // gives send false, an empty one gives send true.
        if (get instanceof String) {
            Object value = OISEditorTool.getCompByFieldname(page.getCompositeEditor(), destPersonnameKey).getValue();

            if (value != null && !value.toString().isEmpty()) {

                model.setSend(false);
            } else {
                model.setSend(true);
            }
        } else if (get instanceof MainStruct) {
            // For a composite field, send becomes true only when every dotted sub-field is empty,
            // for example dest.mail and dest.phone both empty. A MainStruct without entries leaves
            // send unchanged.
            MainStruct destMainStruct = (MainStruct) get;
            List<Map<String, Object>> values = null;
            for (Map.Entry<Object, Object> entry : destMainStruct.entrySet()) {
                String key = entry.getKey().toString();

                if (values == null) {
                    values = new ArrayList<Map<String, Object>>();
                }

                StringBuilder strkey = new StringBuilder();
                strkey.append(destPersonnameKey);
                strkey.append(".");
                strkey.append(key);
                key = strkey.toString();

                Object value = OISEditorTool.getCompByFieldname(page.getCompositeEditor(), key).getValue();
                Map<String, Object> data = new HashMap<String, Object>();
                data.put(key, value);

                values.add(data);
            }

            if (values != null && !values.isEmpty()) {
                boolean flag = true;
                List<String> keys = new ArrayList<>();
                for (Map<String, Object> data : values) {
                    Set<Map.Entry<String, Object>> entrySet = data.entrySet();
                    for (Map.Entry<String, Object> entry : entrySet) {
                        keys.add(entry.getKey());
                        Object value = entry.getValue();
                        boolean isNull = false;
                        if (value == null || value.toString().isEmpty()) {
                            isNull = true;
                        }
                        flag = flag && isNull;
                    }

                }
                if (flag) {
                    model.setSend(true);
                } else {
                    model.setSend(false);
                }
            }
        }
    }

    /**
     * Asks the OriExplorer application to run its perceptAction with an attach_wholecreate
     * message. The current record goes into initdata as attachInfo, together with the target
     * percpath, the relation, hasAttach and the default dformat.
     */
    private void addAttachInfo(String destpath, String relation) {
        HashMap<String, Object> msg = new HashMap<String, Object>();
        msg.put("percpath", destpath);
        msg.put("actiontype", "attach_wholecreate");

        HashMap<String, Object> data = new HashMap<String, Object>();
        HashMap<String, Object> initdata = new HashMap<String, Object>();
        initdata.put("attachInfo", model.getCurInfoData().getInfo());
        initdata.put("hasAttach", true);
        initdata.put("percpath", destpath);
        initdata.put("relation", relation);
        initdata.put("filetype", FileTypeUtil.DEFAULT_DFORMAT);
        data.put("initdata", initdata);

        msg.put("data", data);

        log.info("AddPrimaryAttachInfo in OISEditor DetailPage to " + destpath);

        OAppManager.getInstance().execApplication("OriExplorer", new Object[]{false});
        OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[]{msg}, true);
    }

    /**
     * 获取路径中的关系部分（第三段）
     *
     * @param path 路径
     * @return 关系名称
     */
    private String getRelation(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }

        // Splits on dashes and accepts exactly three parts: a-b-rel gives rel, while a-b or
        // a-b-c-d give an empty string, as do null and empty input.
        String[] split = path.split("-");
        if (split.length != 3) {
            return "";
        }

        return split[2];
    }

    /**
     * 关闭前显示对话框
     */
    public void showAskSave() {

        // Builds the close prompt, whose message names the current tab's frame title. Its Yes, No
        // and layout hooks are overridden inline so they can reach the controller's model and
        // page.
        OConfirmFrame alertFrame = new OConfirmFrame(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_CloseAlert"),
                "OISEditor", String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_CloseSaveAlert"), model.getCurInfoData().getFrameTitle())) {
            @Override
            public void btnNoClick() {
                super.btnNoClick();
                // Discarding clears the current tab's dirty flag, then asks again while
                // handleDirtyData still reports dirty tabs, so each dirty tab gets its own prompt.
                // Once none remain, the page switches view or closes, depending on changeView.
                model.getCurInfoData().setDirty(false);
                if (!page.handleDirtyData().isEmpty()) {
                    showAskSave();
                } else {
                    if(isChangeView()){
                        page.changeView(model.getIsidsNext());
                    }else{
                        page.doClose();
                    }

                }
            }

            @Override
            public void btnOkClick() {
                super.btnOkClick();
                // Saving from the prompt clears update and send, sets needClose, and then saves
                // with close set to true.
                model.setUpdate(false);
                model.setNeedClose(true);
                model.setSend(false);
                saveChangedInfo(true, false);
            }

            /**
             * 将“全部保存”和“全部不保存”按钮依次排在“是”按钮左侧
             */
            @Override
            protected void layoutComponents() {
                // Places the group buttons to the left of Yes, each one button width plus two
                // spacings further left. For example, Yes at x 300 with width 80 and spacing 6
                // puts No-all at 208 and Ok-all at 116.
                super.layoutComponents();
                if (model.isNeedShowGroup() && btnNoAll != null) {
                    Rectangle okBounds = getBtnYes().getBounds();
                    int space = adapter.getGlobalBaseSize("SPACING");
                    btnNoAll.setBounds(okBounds.x - okBounds.width - space * 2, okBounds.y, okBounds.width, okBounds.height);
                    btnOkAll.setBounds(btnNoAll.getBounds().x - okBounds.width - space * 2, okBounds.y, okBounds.width, okBounds.height);
                }

            }
        };
        // Group buttons are added only when the model needs group handling; they are kept in
        // fields so the layout override above can find them.
        if (model.isNeedShowGroup()) {
            JPanel funcpane = alertFrame.getFuncpane();
            btnOkAll = new OButtonEx(adapter.getLocalString("ISEditor_OISEditorBatchController_Button_AllOk"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
            btnNoAll = new OButtonEx(adapter.getLocalString("ISEditor_OISEditorBatchController_Button_AllNo"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
            btnOkAll.setActionCommand("okAll");
            btnNoAll.setActionCommand("noAll");
            btnOkAll.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Save-all closes the prompt and sets batch mode. It then saves with close set
                    // to true only if some tab is still dirty; when none is, nothing more happens.
                    alertFrame.close();
                    model.setBatch(true);
                    model.setUpdate(false);
                    if (!page.handleDirtyData().isEmpty()) {
                        model.getCurInfoData().setDirty(false);
                        model.setUpdate(false);
                        model.setNeedClose(true);
                        model.setSend(false);
                        saveChangedInfo(true, false);
                    }
                }
            });
            btnNoAll.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Discard-all closes the page directly, without saving and without clearing
                    // dirty flags.
                    alertFrame.close();
                    page.doClose();
                }
            });
            funcpane.add(btnOkAll);
            funcpane.add(btnNoAll);
        }
        alertFrame.getBtnYes().setText(adapter.getLocalString("ISEditor_Button_True"));
        alertFrame.getBtnNo().setText(adapter.getLocalString("ISEditor_Button_False"));
        alertFrame.getBtnClose().setText(adapter.getLocalString("Pips_Warn_Cancel"));
        // The waiting overlay is removed before the prompt opens, and the prompt then locks the
        // editor's parent frame while it is shown.
        page.closeWaitingPanel();
        OBaseFrame editor = OISEditorTool.getParentFrame(page);
        alertFrame.open();
        alertFrame.lockFrame(editor);

    }

    /**
     * 保存
     *
     * @param close 是否关闭（界面）
     * @param send 是否发送
     */
    public void saveChangedInfo(boolean close, boolean send) {
        // Manual save entry point. While the savelock is held the call does nothing, so a second
        // click is ignored. Each early return below, other than a conflict, releases the lock and
        // clears needClose.
        if (model.isSavelock()) {
            return;
        }
        saveAuto = false;
        model.setSavelock(true);

        // An empty topic aborts the save: the overlay closes, focus moves to the topic field of
        // the current isid, and an alert names that field by its display name.
        if (page.getCurTopic().isEmpty()) {
            // 非法topic，清空焦点恢复默认输入，关闭遮罩，清除回写信息，清除关闭和脏标识
            page.closeWaitingPanel();
            page.selectTopicComp(model.getIsid());
            page.showAlertFrame(String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null"),
                    InfoSnippetHelper.getFieldShowName(InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate()),
                            model.getInfoSnippet())));
            model.setSavelock(false);
            model.setNeedClose(false);
            return;
        }

        // For a plain save (send false), setProcessmark recomputes model.send from whether a
        // recipient is filled. A save-and-send keeps the send flag set by the SAVE_SEND branch.
        if (!send) {
            String destPersonnameKey = InfoSnippetHelper.getDestPersonnameKey(model.getInfoSnippet().getIstemplate());
            if (destPersonnameKey != null && !destPersonnameKey.isEmpty()) {
                MainStruct mainStruct = InfoSnippetHelper.getMainStruct(destPersonnameKey, model.getInfoSnippet().getMainstruct());
                if (mainStruct == null) {
                    mainStruct = new MainStruct();
                    mainStruct.put(destPersonnameKey, "");
                }
                Object get = mainStruct.get(destPersonnameKey);
                if (get != null) {
                    setProcessmark(destPersonnameKey, get);
                }
            }
        }

        /*如果对应视图（名称）已存在*/
        if (checkSameInfoExist()) {
            // A changed topic that clashes with an existing record goes to the conflict dialog.
            // The savelock stays held; that dialog's handler releases it if the user cancels.
            Map<String, Object> mapdata = new HashMap();
            mapdata.put("usetype", OISEditorFactory.OISEditorType.OPEN);
            mapdata.put("percpath", model.getPath());
            mapdata.put("localtitle", page.getCurTopic());

            mapdata.put("version", InfoSnippetHelper.getVersionByInfo(model.getInfoSnippet()));

            String fileType = OISEditorTool.getFileTypeByName(InfoSnippetHelper.getDFormatByInfo(model.getInfoSnippet()));
            mapdata.put("filetype", fileType);
            mapdata.put("label", model.getInfoSnippet().getLabel());
            ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
            conflict.startcheck();
            if (conflict.isConflict()) {
                page.closeWaitingPanel();

                // update and needClose are set according to close, so that the save completed from
                // the dialog follows the close or stay-open choice of this call.
                if (close) {
                    model.setUpdate(false);
                    model.setNeedClose(true);
                } else {
                    model.setUpdate(true);
                }
                showISConflictFrameSave(conflict);
                return;
            }
        } else {
            // Same main-version rule as autosave, but failures alert the user: VersionNull for an
            // empty version, VersionExist with the clashing version.
            if (InfoSnippetHelper.isEnableVersion(model.getCurInfoData().getInfo().getIstemplate()) && InfoSnippetHelper.isEnableSerialno(model.getCurInfoData().getInfo().getIstemplate())) {
                Integer serialnoByInfo = InfoSnippetHelper.getSerialnoByInfo(model.getCurInfoData().getInfo());
                // 如果是主版本，判断是否有已使用的该树节点下的相同版本数据。
                if (serialnoByInfo == 0) {
                    String curversion = page.getCurVersion();
                    String sql = String.format("inhertitle='%s' and localtitle='%s' and status!='deleted' and label='%s'", escapeSqlValue(model.getCurInfoData().getInfo().getPercpath()), escapeSqlValue(page.getCurTopic()), escapeSqlValue(model.getCurInfoData().getInfo().getLabel()));
                    List<IsView> lookISLists = OISEditorProcessor.lookISLists(sql, "", 0, 0);
                    if (lookISLists != null && lookISLists.size() > 1) {
                        if (curversion == null || curversion.trim().isEmpty()) {
                            page.closeWaitingPanel();
                            OISEditorTool.showAlertFrame(page, adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_VersionNull"));
                            model.setSavelock(false);
                            model.setNeedClose(false);
                            return;
                        }
                        // Compares each other record's version string with the page's. Another id
                        // at 1.2 against a current 1.2 blocks the save; the row carrying the
                        // current isid is skipped.
                        for (int i = 0; i < lookISLists.size(); i++) {
                            IsView view = lookISLists.get(i);
                            String otherId = (String) view.get("id");
                            if (!otherId.equals(model.getIsid())) {
                                Object objver = view.get("version");
                                if (objver != null && !objver.toString().isEmpty()) {
                                    if (curversion.equals(objver.toString())) {
                                        page.closeWaitingPanel();
                                        OISEditorTool.showAlertFrame(page, String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_VersionExist"), curversion));
                                        model.setSavelock(false);
                                        model.setNeedClose(false);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // On close, the tab is marked clean and update is cleared before the page data is
        // gathered.
        if (close) {
            model.getCurInfoData().setDirty(false);
            model.setUpdate(false);
        }
        model.setReturnmsg(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_GetViewData"));
        page.openWaitingPanel();
        log.info("点击保存按钮后开始获取界面数据");
        // Reads the page values for the model's current snippet before the model's save thread
        // starts.
        page.getValue(model.getInfoSnippet());
        log.info("点击保存按钮获取界面数据完成，开始保存线程");
        model.startSaveInfoThread();
    }

    /**
     * 标题改变时检查同一位置是否已存在同名信息
     *
     * @return 是否有相同的信息
     */
    public boolean checkSameInfoExist() {
        boolean ret = false;
        // An unchanged topic never counts as a clash, so only a rename leads to the store lookup
        // by title, percpath and label.
        if (page.getCurTopic().equals(InfoSnippetHelper.getLocalTitleByInfo(model.getInfoSnippet()))) {
            return false;
        }
        ret = OISEditorProcessor.checkInfosnippetExist(page.getCurTopic(), model.getInfoSnippet().getPercpath(), model.getInfoSnippet().getLabel());
        return ret;
    }

    /**
     * 显示“添加连接”树形tree列表
     */
    private void addISConnect() {

        String defaultPercPath = OISEditorProcessor.getDefaultPercPath();

        // Multi-select record chooser starting at the default percpath. Its result arrives in
        // actionCompleted(OPipsSelectFilesWindowEvent), because this controller is registered as
        // its listener.
        OPipsSelectFilesWindow isChoose = new OPipsSelectFilesWindow(adapter.getLocalString("Pips_Memo_AddContent"), defaultPercPath,
                1, adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Filename"), true, "",
                adapter.getGlobalString("Global_Button_Ok"), false, false, "", true, true);

        IsListPaneLinkFilter filter = new IsListPaneLinkFilter();
        // The ids already linked on the connect pane, plus this record's own id, are handed to
        // IsListPaneLinkFilter on the chooser's table.
        List<String> filterIds = page.getConnectPane().getFilterIds();
        filterIds.add(model.getIsid());
        filter.setIds(filterIds);
        isChoose.setMultipleChoice(true);
        isChoose.setTreePath("生活内容");

        isChoose.getTablePane().getModel().addFilter(filter);
        isChoose.addListeners(this);
        isChoose.open();

        // The chooser locks the page's parent frame while it is open.
        ONormalFrame parentFrame = OISEditorTool.getParentFrame(page);
        isChoose.lockFrame(parentFrame);

    }

    @Override
    public void iSGroupSelected(ISGroupSelectionEvent selectEvent) {
        ISViewItem item = selectEvent.getItem();

        // Empty selections and reselection of the current record are ignored; otherwise only the
        // model's isid changes.
        if (item == null || item.getObject() == null) {
            return;
        }

        String id = ((InfoSnippet) item.getObject()).getId();

        if (id == null || id.equals(model.getIsid())) {
            return;
        }

        model.setIsid(id);

    }

    @Override
    public void actionCompleted(OPipsSelectFilesWindowEvent e) {
        // The event carries IsView rows; each row is checked against the current record and the
        // existing links before it is added.
        @SuppressWarnings("unchecked")
        List<IsView> islist = (List<IsView>) e.getInfors();

        if (islist == null || islist.isEmpty()) {
            return;
        }

        // Walks from the last selected row to the first, skipping a row whose id equals the
        // current isid.
        for (int i = islist.size() - 1; i >= 0; i--) {
            String id = islist.get(i).getId();
            String tpid = (String) islist.get(i).get("timeperiod");
            if (id.equals(model.getIsid())) {
                // 选中本身，不添加
                continue;
            }

            // A row is also skipped when any RelationVal on the connect pane holds a Relation with
            // the same id, so an existing link is not added a second time.
            List<RelationVal> relationvals = page.getConnectPane().getRelationVals();
            if (!relationvals.isEmpty()) {
                boolean flag = false;
                for (int j = relationvals.size() - 1; j >= 0; j--) {
                    RelationVal relval = relationvals.get(j);
                    if (relval.getVal() instanceof Relation) {
                        Relation rel = (Relation) relval.getVal();
                        String destisid = rel.getId();
                        if (destisid != null && !destisid.isEmpty()) {
                            if (destisid.equals(id)) {
                                flag = true;
                                break;
                            }
                        }
                    }
                }
                if (flag) {
                    continue;
                }
            }

            // The row's timeperiod value is passed along with its id.
            page.getConnectPane().addIsConnect(id, tpid);
            log.info("Completed AddUserAttach in OISEditor DetailPage");

        }

    }

    @Override
    public void hironzontalFolded(HorizontalFolderEvent e) {
        model.setRight(e.isRight());
    }

    @Override
    public void mouseClick(OPathSwitchButtonMouseEvent e) {
        // Any click on the path switch button refreshes it for the current isid.
        page.updateSwitchButton(model.getIsid(), true);
    }

    @Override
    public void pathSwitch(OPercPathSwitchEvent e) {
        // Null or empty paths are ignored. Otherwise the path is stored on both the current
        // InfoData and the model before listeners are told through an ISEditorEvent.
        if (e.getPath() == null || e.getPath().isEmpty()) {
            return;
        }
        model.getMapInfoData().get(model.getIsid()).setSwitchPath(e.getPath());
        model.setSwitchPath(e.getPath());
        page.fireISEditorChanged(new ISEditorEvent(1, e.getPath()));
    }

    @Override
    public void loadUnstruDataCompleted(UnstruEditorEvent uee) {
        // 根据建立的UnstruEditor和ID的映射确定是哪个页签加载结束(Map<UnstruEditor, String>
        // mapUnstrucEditor)
        String isid = (String) page.getMapUnstrucEditor().get((JComponent) uee.getSource());
        // Events from an editor that is not registered in the page's map give null and are
        // ignored.
        if (isid == null) {
            return;
        }
        // 0代表加载成功
        if (0 == uee.getLoadState()) {
            model.getMapInfoData().get(isid).setCanSave(true);
            page.setViewEditable(isid, true);
            startTimer();// 界面加载完成后启动自动保存
        } else {
            log.error("UnstruEditor LoadUnstruData Failed");
            model.getMapInfoData().get(isid).setCanSave(false);
            page.setViewEditable(isid, false);
        }
    }

    /**
     * 导出与显示
     *
     * @param path         文件路径
     * @param exportIs     是否为Cydow格式导出
     * @param personName   导出人名
     */
    private void showExportDialog(String path, boolean exportIs, String personName) {
        // Opens an EXPORT editor for the current record only. It passes the record's tpid, the
        // chosen path, the export person's name and the completeexport flag.
        OISEditorFactory fac = new OISEditorFactory();
        HashMap<String, Object> initdata = new HashMap<>();
        List<String> isid = new ArrayList<>();
        isid.add(model.getIsid());
        initdata.put("isid", isid);
        Map<String, String> tpid = new HashMap<>();
        tpid.put(model.getIsid(), model.getMapTpids().get(model.getIsid()));
        initdata.put("tpid", tpid);
        initdata.put("filepath", path);
        initdata.put("personName", personName);
        initdata.put("completeexport", exportIs);
        ONormalFrame isEditor = fac.createOISEditor(OISEditorFactory.OISEditorType.EXPORT, initdata);
        // Forwards the first page listener that is not an OISEditorFactory to the new editor view,
        // so export events reach the same receiver. If there is no such listener, none is added.
        List<ISEditorListener> editorListeners = page.getEditorListeners();

        ISEditorListener editorListener = null;
        for (ISEditorListener listener : editorListeners) {
            if (!(listener instanceof OISEditorFactory)) {
                editorListener = listener;
                break;
            }
        }
        if (editorListener != null) {
            fac.getOISEditorView().addISEditorListener(editorListener);
        }

        ONormalFrame parentFrame = OISEditorTool.getParentISEditor(page);
        isEditor.open();
        isEditor.lockFrame(parentFrame);
    }

    /**
     * 信息快速分享
     */
    public void shareInfoSnippet() {
        // Opens a SHARE editor for the current record and its tpid. ExpByOri follows whether the
        // template enables unstructured data.
        OISEditorFactory factory = new OISEditorFactory();
        Map<String, Object> initdata = new HashMap<String, Object>();
        List<String> isids = new ArrayList<String>();
        isids.add(model.getIsid());
        Map<String, Object> mapTpid = new HashMap<>();
        mapTpid.put(model.getIsid(), model.getMapTpids().get(model.getIsid()));
        initdata.put("isid", isids);
        initdata.put("tpid", mapTpid);
        initdata.put("ExpByOri", InfoSnippetHelper.isEnableUnstrucData(model.getCurInfoData().getInfo().getIstemplate()));

        OISEditor isEditor = factory.createOISEditor(OISEditorFactory.OISEditorType.SHARE, initdata);
        OISEditor parentISEditor = OISEditorTool.getParentISEditor(page);
        isEditor.open();
        isEditor.lockFrame(parentISEditor);
    }

    /**
     * 显示“属性”、“使用信息”、“操作日志”、“版本”页签
     *
     * @param code 要显示的页签
     */
    public void showMoreTabFrame(OISTabMoreModel.MoreTabCode code) {
        // One more-frame per record, cached under the isid followed by " more", for example abc123
        // more. An existing frame is reused: its OISTabMorePanel switches to the requested tab and
        // the frame comes to the front.
        String frameId = String.format("%s more", model.getIsid());
        JComponent compFromCache = OISEditorCache.getCompFromCache(frameId);
        if (compFromCache != null) {
            try {
                // The cast holds because putCompToCache below stores an ONormalFrame under this
                // same key.
                ONormalFrame cacheFrame = (ONormalFrame) compFromCache;
                Component[] components = cacheFrame.getWorkpane().getComponents();
                for (int i = 0; i < components.length; i++) {
                    if (components[i] instanceof OISTabMorePanel) {
                        OISTabMorePanel workpane = (OISTabMorePanel) components[i];
                        workpane.showItemByCode(code);
                        break;
                    }
                }
                cacheFrame.toFront();
                cacheFrame.setSelected(true);
                return;
            } catch (PropertyVetoException ex) {
                log.error(OriLog.logStack(ex));
            }
        }
        // Closing the frame removes its cache entry, so the next call builds a fresh one.
        moreFrame = new OISEditorMoreFrame() {
            @Override
            public void doDefaultCloseAction() {
                super.doDefaultCloseAction();
                OISEditorCache.removeCompFromCache(frameId);
            }
        };
        // The panel is given a freshly loaded snippet for this isid and tpid, not the editor's
        // unsaved values.
        InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(model.getIsid(), model.getMapTpids().get(model.getIsid()), false);
        OISTabMorePanel morePanel = new OISTabMorePanel(code, infoSnippet, page);
        moreFrame.setWorkPane(morePanel);
        morePanel.chengeParentFrameTitle(code);

        ONormalFrame parentFrame = OISEditorTool.getParentFrame(page);
        moreFrame.setFrameOwner(parentFrame);
        OISEditorCache.putCompToCache(frameId, moreFrame);
        moreFrame.open();

    }

    /**
     * 导出到新位置
     */
    public void exportIs() {
        // First export step: a directory chooser (returnIsFile false, no checkboxes), prefilled
        // with the record's title and with its OK button labelled Next. Its result comes back
        // through actionCompleted(OLocalSelectFilesWindowEvent).
        pathChooser = new OLocalSelectFilesWindow(adapter.getLocalString("ISEditor_OISEditorBatchController_Title_ChoosePath"));
        pathChooser.setIsHasCheckBox(false);
        pathChooser.addWindowListener(this);
        pathChooser.setReturnIsFile(false);
        pathChooser.setFileName(InfoSnippetHelper.getLocalTitleByInfo(model.getInfoSnippet()));
        OFileListPhoneFilter fileListPhoneFilter = new OFileListPhoneFilter();
        pathChooser.getTablePane().getModel().addFilter(fileListPhoneFilter);
        OLocalFileTreeFilter treefilter = new OLocalFileTreeFilterImpl();
        pathChooser.getFileTree().addLocalFileTreeFilter(treefilter);

        OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
        pathChooser.getBtnOK().setText(adapter.getLocalString("Pips_Operation_Next"));
        pathChooser.setFrameIcon(parentFrame.getFrameIcon());
        pathChooser.setFrameClass(parentFrame.getFrameClass());

        pathChooser.open();
        pathChooser.lockFrame(parentFrame);
    }

    @Override
    public void actionCompleted(OLocalSelectFilesWindowEvent e) {
        // Second export step: the chosen path is handed to the format dialog.
        showChooseFormatFrame(e.getPath());
    }

    /**
     * 显示导出格式选择
     *
     * @param path      文件路径
     */
    private void showChooseFormatFrame(String path) {
        String filetype = "";
        // Reloads the record by isid with an empty tpid to find its dformat; a record without one
        // defaults to txt.
        InfoSnippet infoSnippet = OISEditorProcessor.getInfoSnippet(model.getIsid(), "", false);

        Object objDformat = infoSnippet.getProperty().get("dformat");
        if (objDformat == null) {
            filetype = "txt";
        } else {
            filetype = objDformat.toString();
        }
        chooseFormatframe = new ChooseExportFormatFrame(adapter.getLocalString("ISEditor_Tip_ChooseExportFormat"),
                adapter.getLocalString("ISEditor_RadioButton_ChooseExportFormat"), filetype);
        chooseFormatframe.setTitle(adapter.getLocalString("ISEditor_FrameTitle_ChooseExportFormat"));

        // Yes acts as Back: it closes this dialog and reopens the kept path chooser on the same
        // parent frame.
        chooseFormatframe.getBtnYes().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // 返回路径选择窗口
                chooseFormatframe.close();
                if (pathChooser != null) {
                    pathChooser.open();

                    OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
                    pathChooser.lockFrame(parentFrame);
                }
            }
        });

        chooseFormatframe.getBtnNo().setText(adapter.getLocalString("Pips_Operation_Next"));
        chooseFormatframe.getBtnNo().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // No acts as Next: the format choice is read before the dialog closes. A name
                // dialog then collects the export person's name, and its return value calls
                // showExportDialog with the path and the format.
                boolean dordeniaFormat = chooseFormatframe.isDordeniaFormat();
                chooseFormatframe.close();
                // 显示导出人名窗口
                ExportPersonNameFrame frame = new ExportPersonNameFrame() {
                    @Override
                    public void getReturnValue(String value) {
                        showExportDialog(path, dordeniaFormat, value);
                    }

                };
                log.info("open ExportPersonNameFrame");
                OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
                OISEditorTool.showDialogInDialog(parentFrame, frame);
            }
        });
        log.info("open chooseFormatframe");
        OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
        OISEditorTool.showDialogInDialog(parentFrame, chooseFormatframe);
    }

    private void saveAsInfo() {

        // Like saveChangedInfo, requires a topic, and alerts with the title field's display name
        // if it is empty.
        if (page.getCurTopic().isEmpty()) {
            page.showAlertFrame(String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null"),
                    InfoSnippetHelper.getFieldShowName(InfoSnippetHelper.getLocalTitleKey(model.getInfoSnippet().getIstemplate()),
                            model.getInfoSnippet())));
            return;
        }

        // The chooser starts at the record's percpath joined to its label with a dash, and is
        // prefilled with the current topic.
        OPipsSelectFilesWindow infoChoose = new OPipsSelectFilesWindow(adapter.getLocalString("ISEditor_OISEditorBatchController_Function_Saveas"),
                model.getInfoSnippet().getPercpath() + "-" + model.getInfoSnippet().getLabel(),
                1, adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Filename"), true, "",
                adapter.getGlobalString("Global_Button_Save"), true, false, null, false, false);
        infoChoose.setFileName(page.getCurTopic());
        infoChoose.setTreePath("生活内容");

        // 添加监听
        infoChoose.addListeners(new OPipsSelectFilesWindowListener() {
            @Override
            public void actionCompleted(OPipsSelectFilesWindowEvent e) {
                String wholePath = e.getPath();
                final String label = PercNodeHelper.getLabel(wholePath);
                // The label and the real path are split from the chosen whole path. The translated
                // path is kept in temppath for this save-as.
                temppath = OISEditorTool.translate(PercNodeHelper.getTruePath(wholePath));
                InfoSnippet cloneInfo = null;
                try {
                    // The model's snippet is replaced by a fresh load and then cloned, so the page
                    // values are applied to the copy. A clone failure is logged and leaves
                    // cloneInfo null.
                    model.setInfoSnippet(OISEditorProcessor.getInfoSnippet(model.getIsid(), "", false));

                    cloneInfo = (InfoSnippet) model.getInfoSnippet().clone();
                } catch (CloneNotSupportedException ex) {
                    log.error(OriLog.logStack(ex));
                }

                // saveasInfoSnippet builds the new record for temppath. The chosen node's label is
                // set on it, and it is stored as the model's save-as target.
                InfoSnippet infoNew = OISEditorProcessor.saveasInfoSnippet(page.getValue(cloneInfo), temppath);
                infoNew.setLabel(label);

                model.setInfoSaveAs(infoNew);

                String title = InfoSnippetHelper.getLocalTitleByInfo(infoNew);
                Map<String, Object> mapdata = new HashMap();
                mapdata.put("usetype", OISEditorFactory.OISEditorType.COPY);
                mapdata.put("percpath", temppath);
                mapdata.put("localtitle", title);

                mapdata.put("version", InfoSnippetHelper.getVersionByInfo(infoNew));

                // The conflict check runs in COPY mode with the new title, version and label; the
                // file type still comes from the loaded record.
                String fileType = OISEditorTool.getFileTypeByName(InfoSnippetHelper.getDFormatByInfo(model.getInfoSnippet()));
                mapdata.put("filetype", fileType);
                mapdata.put("label", label);
                ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
                conflict.startcheck();

                // A clash opens the conflict dialog, whose result returns to this controller's
                // conflictResolved. Otherwise the save-as thread starts with a progress message
                // naming the topic.
                if (conflict.isConflict()) {
                    showISConflictFrame(conflict);
                } else {
                    model.setReturnmsg(
                            String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Saveasing"), page.getCurTopic()));
                    page.openWaitingPanel();
                    model.startSaveAsInfoThread();
                }
            }
        });

        OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
        infoChoose.open();
        infoChoose.lockFrame(parentFrame);
    }

    /**
     * 将文件另存为信息
     *
     * @param filepath 文件路径
     */
    private void saveAsInfoFromFile(final String filepath) {
        // Imports a local file as a new record, titled with the file name minus its extension, so
        // notes.txt gives notes.
        File temp = new File(filepath);
        final String localtitle = OFileTool.getFileNameNoEx(temp.getName());
        String defaultpath = OISEditorProcessor.getDefaultPercPath();
        OPipsSelectFilesWindow infoChoose = new OPipsSelectFilesWindow(adapter.getLocalString("ISEditor_OISEditorBatchController_Function_Saveas"),
                defaultpath, 1, adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Filename"), true, "",
                adapter.getGlobalString("Global_Button_Save"), true, false, null, false, false);
        infoChoose.setFileName(localtitle);
        infoChoose.setTreePath("生活内容");
        OPipsTreeFilterImportImpl treefilter = new OPipsTreeFilterImportImpl();
        List<String> treetype = new ArrayList<>();
        // The tree and path-selector filters allow only the first tool registered for the file's
        // extension; with no tool, the type list stays empty.
        List<String> tools = FileTypeUtil.getInstance().getTools(OFileTool.getExtensionName(temp.getName()));
        if (tools.size() > 0) {
            treetype.add(tools.get(0));
        }

        treefilter.setOldertypes(treetype);
        infoChoose.getPipsTree().addFilter(treefilter);

        OPathSelectorFilterWholeNewImpl filter = new OPathSelectorFilterWholeNewImpl();
        filter.setOldertypes(treetype);
        infoChoose.getPathSelector().addFilter(filter);

        infoChoose.addListeners(new OPipsSelectFilesWindowListener() {
            @Override
            public void actionCompleted(OPipsSelectFilesWindowEvent e) {
                String wholePath = e.getPath();
                final String label = PercNodeHelper.getLabel(wholePath);
                temppath = OISEditorTool.translate(PercNodeHelper.getTruePath(wholePath));
                InfoSnippet oldInfo = null;
                try {
                    // Current page values are gathered on a clone of the model's snippet, so they
                    // can be carried over to the new record.
                    oldInfo = (InfoSnippet) model.getInfoSnippet().clone();
                    oldInfo = page.getValue(oldInfo);
                } catch (CloneNotSupportedException ex) {
                    log.error(OriLog.logStack(ex));
                }
                // The new record is built from the file, and the old record's mainstruct is
                // transferred using the new template's mainstruct templates. The title field is
                // then overwritten with the file name when that field holds a plain String.
                InfoSnippet newInfo = createIsByNormalFile(filepath, temppath);
                OISEditorTool.transferMainstruct(oldInfo.getMainstruct(), newInfo.getMainstruct(), newInfo.getIstemplate().getMainstructtples());
                String titleKey = InfoSnippetHelper.getLocalTitleKey(newInfo.getIstemplate());
                Object val = newInfo.getMainstruct().get(titleKey);
                if (val instanceof String) {
                    String fileName = localtitle;
                    newInfo.getMainstruct().put(titleKey, fileName);
                }
                // User annotations of the old record are copied through transferUserAnnotation
                // before the label is set.
                List<Annotation> annotations = oldInfo.getAnnotations();
                for (Annotation anno : OISEditorTool.transferUserAnnotation(annotations)) {
                    newInfo.putAnnotation(anno);
                }
                newInfo.setLabel(label);

                model.setInfoSaveAs(newInfo);

                Map<String, Object> mapdata = new HashMap();
                mapdata.put("usetype", OISEditorFactory.OISEditorType.COPY);
                mapdata.put("percpath", temppath);
                mapdata.put("localtitle", localtitle);

                mapdata.put("version", InfoSnippetHelper.getVersionByInfo(newInfo));

                String fileType = OISEditorTool.getFileTypeByName(InfoSnippetHelper.getDFormatByInfo(model.getInfoSnippet()));
                mapdata.put("filetype", fileType);
                mapdata.put("label", label);
                ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
                conflict.startcheck();
                if (conflict.isConflict()) {
                    showISConflictFrame(conflict);
                } else {
                    model.setReturnmsg(
                            String.format(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Saveasing"), localtitle));
                    page.openWaitingPanel();
                    model.startSaveAsInfoThread();
                }
            }
        });
        OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
        // Any anti-select frame on the parent is closed before the chooser opens and locks the
        // parent.
        OBaseFrame lockFrame = parentFrame.getAntiSelectFrame();
        if (lockFrame != null) {
            lockFrame.close();
        }
        infoChoose.open();
        infoChoose.lockFrame(parentFrame);
    }

    /**
     * 根据普通文件创建信息
     *
     * @param filepath 文件路径
     * @param percpath 目标路径
     * @return 新建的信息
     */
    private InfoSnippet createIsByNormalFile(String filepath, String percpath) {
        // Chooses the source by extension: an is package is resolved by OIsFilePackageResolver
        // into a full snippet, and any other extension starts an empty snippet for the target
        // percpath.
        File file = new File(filepath);
        String exttype = OFileTool.getExtensionName(file.getName());
        InfoSnippet infoSnippet = null;

        if (exttype.toLowerCase().equals("is")) {
            OIsFilePackageResolver resolver = new OIsFilePackageResolver();
            infoSnippet = resolver.resolveToInfoSnippet(percpath, filepath);
        } else {
            infoSnippet = OISEditorProcessor.initInfoSnippet(percpath);
        }

        Istemplate istpl = infoSnippet.getIstemplate();
        if (istpl != null) {
            List<Propertytpl> proList = istpl.getPropertytples();

            // If the template lists a property named archivedtime, createdtime in the mainstruct
            // is set from the file's last-modified time.
            for (int i = 0; i < proList.size(); i++) {
                if (proList.get(i).getDname().equals("archivedtime")) {
                    infoSnippet.getMainstruct().put("createdtime", OriDate.getDate(file.lastModified()));
                    break;
                }
            }
        }
        // is packages keep whatever unstructured data the resolver produced; every other file gets
        // a new UnstruData.
        if (exttype.toLowerCase().equals("is")) {
        } else {
            UnstruData unstrcData = new UnstruData();
            // Text and HTML files are converted into an htmlx temp file. The test uses endsWith on
            // the lower-cased extension, so xhtml matches too. A conversion failure is logged and
            // leaves the UnstruData without a path.
            if (exttype.toLowerCase().endsWith("txt") || exttype.toLowerCase().endsWith("html")) {
                // 文本和网页文件转换为htmlx格式
                HtmlFileUtils htmlUtil = new HtmlFileUtils(null);
                try {
                    String htmlxFilePath = htmlUtil.createHtmlxFile(OFileTool.getPlainTxtContent(filepath));
                    unstrcData.setFormat("htmlx");
                    unstrcData.setSize(OFileTool.getFileSize(htmlxFilePath));
                    unstrcData.setPath(htmlxFilePath);
                    // The htmlx temp file is recorded in the model's temp file list.
                    model.getListTempFiles().add(htmlxFilePath);
                } catch (Exception ex) {
                    log.error(OriLog.logStack(ex));
                }
            } else {
                // Other files are referenced in place, with their extension in its original case
                // as the format (Report.PDF gives PDF) and their current size.
                unstrcData.setFormat(exttype);
                unstrcData.setSize(OFileTool.getFileSize(filepath));
                unstrcData.setPath(filepath);
            }

            infoSnippet.setUnstruData(unstrcData);
        }
        return infoSnippet;
    }

    public void showISConflictFrame(ConflictResolutionEx conflict) {

        // Save-as conflict dialog; the panel reports to this controller's conflictResolved. Inside
        // this method the local named model hides the model field.
        PipsConflictResolveModel model = new PipsConflictResolveModel(conflict.getMapResolutionType(), conflict.getMapResolutionData());
        OConflictResolvePanel panel = new OConflictResolvePanel(model);
        panel.addConflictResolvedListener(this);
        OConflictResolveFrame frame = new OConflictResolveFrame(panel);
        frame.open();
        ONormalFrame parent = OISEditorTool.getParentFrame(page);
        frame.lockFrame(parent);
    }

    public void showISConflictFrameSave(ConflictResolutionEx conflict) {

        // Conflict dialog for a normal save. Its inline listener finishes the pending save, so
        // this is where the savelock taken by saveChangedInfo is released when the user cancels.
        PipsConflictResolveModel conflictmodel = new PipsConflictResolveModel(conflict.getMapResolutionType(), conflict.getMapResolutionData());

        OConflictResolvePanel panel = new OConflictResolvePanel(conflictmodel);
        panel.addConflictResolvedListener(new ConflictResolvedListener() {

            @Override
            public void conflictResolved(ConflictResolvedEvent event) {
                ConflictResolutionEx.ResolutionType resolutionType = event.getResolutionType();
                Object value = event.getValue();
                // A null type or value means the user cancelled: needClose and the savelock are
                // cleared, and nothing is saved.
                if (resolutionType == null || value == null) {
                    model.setNeedClose(false);
                    model.setSavelock(false);
                    return;
                }
                // On a resolution, the tab is marked clean and the page values are read back into
                // the model's snippet before the chosen strategy edits it.
                model.getCurInfoData().setDirty(false);
                model.setInfoSnippet(page.getValue(model.getInfoSnippet()));
                Map<String, Object> mapdata = (Map<String, Object>) value;

                // RENAME and COPY both take the new title from mapdata, reset serialno to 0 and
                // clear version, each only when that feature is enabled in the template.
                if (resolutionType.equals(ConflictResolutionEx.ResolutionType.RENAME)) {
                    OISEditorTool.setTopicValue(model.getInfoSnippet(), mapdata.get("localtitle"));
                    if (InfoSnippetHelper.isEnableSerialno(model.getInfoSnippet().getIstemplate())) {
                        MainStruct mainstruct = model.getInfoSnippet().getMainstruct();
                        for (String fieldName : mainstruct.getFieldNames()) {
                            if (fieldName.equals("serialno")) {
                                mainstruct.put(fieldName, Integer.parseInt("0"));
                                break;
                            }
                        }
                    }
                    if (InfoSnippetHelper.isEnableVersion(model.getInfoSnippet().getIstemplate())) {
                        MainStruct mainstruct = model.getInfoSnippet().getMainstruct();
                        for (String fieldName : mainstruct.getFieldNames()) {
                            if (fieldName.equals("version")) {
                                mainstruct.put(fieldName, "");
                                break;
                            }
                        }
                    }
                } else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.COPY)) {
                    OISEditorTool.setTopicValue(model.getInfoSnippet(), mapdata.get("localtitle"));
                    if (InfoSnippetHelper.isEnableSerialno(model.getInfoSnippet().getIstemplate())) {
                        MainStruct mainstruct = model.getInfoSnippet().getMainstruct();
                        for (String fieldName : mainstruct.getFieldNames()) {
                            if (fieldName.equals("serialno")) {
                                mainstruct.put(fieldName, Integer.parseInt("0"));
                                break;
                            }
                        }
                    }
                    if (InfoSnippetHelper.isEnableVersion(model.getInfoSnippet().getIstemplate())) {
                        MainStruct mainstruct = model.getInfoSnippet().getMainstruct();
                        for (String fieldName : mainstruct.getFieldNames()) {
                            if (fieldName.equals("version")) {
                                mainstruct.put(fieldName, "");
                                break;
                            }
                        }
                    }
                } else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
                    // MERGE2GROUP takes the serialno given by the dialog and clears version if
                    // versioning is on. If mapdata names another isid, that record's serialno is
                    // set to 1 and it is updated at once.
                    MainStruct maincontent = model.getInfoSnippet().getMainstruct();
                    for (String fieldName : maincontent.getFieldNames()) {
                        if (fieldName.equals("serialno")) {
                            maincontent.put(fieldName, mapdata.get("serialno"));
                            break;
                        }
                    }
                    if (InfoSnippetHelper.isEnableVersion(model.getInfoSnippet().getIstemplate())) {
                        MainStruct mainstruct = model.getInfoSnippet().getMainstruct();
                        for (String fieldName : mainstruct.getFieldNames()) {
                            if (fieldName.equals("version")) {
                                mainstruct.put(fieldName, "");
                                break;
                            }
                        }
                    }
                    OriLog.getLogger(OISEditorBatchController.class).error("详情界面保存发生冲突，选择“合并到组”后，信息id：" + model.getInfoSnippet().getId()
                            + "版本：" + model.getInfoSnippet().getMainstruct().get("version")
                            + "，序号：" + model.getInfoSnippet().getMainstruct().get("serialno"));
                    if (mapdata.get("isid") != null) {
                        String updateisid = mapdata.get("isid").toString();
                        InfoSnippet updateinfo = OISEditorProcessor.getInfoSnippet(updateisid, "", false);
                        MainStruct mainstruct = updateinfo.getMainstruct();
                        for (String fieldName : mainstruct.getFieldNames()) {
                            if (fieldName.equals("serialno")) {
                                mainstruct.put(fieldName, Integer.parseInt("1"));
                                break;
                            }
                        }
                        OISEditorProcessor.updateInfoSnippet(updateinfo);
                    }
                } else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.VERSION)) {
                    // VERSION takes the dialog's version and resets serialno to 0. The record
                    // named by the isid in mapdata gets its own local title as its version and is
                    // updated.
                    MainStruct maincontent = model.getInfoSnippet().getMainstruct();
                    for (String fieldName : maincontent.getFieldNames()) {
                        if (fieldName.equals("version")) {
                            maincontent.put(fieldName, mapdata.get("version"));
                            break;
                        }
                    }
                    if (InfoSnippetHelper.isEnableSerialno(model.getInfoSnippet().getIstemplate())) {
                        MainStruct mainstruct = model.getInfoSnippet().getMainstruct();
                        for (String fieldName : mainstruct.getFieldNames()) {
                            if (fieldName.equals("serialno")) {
                                mainstruct.put(fieldName, Integer.parseInt("0"));
                                break;
                            }
                        }
                    }
                    OriLog.getLogger(OISEditorBatchController.class).error("详情界面保存发生冲突，选择“生成新版本”后，版本：" + model.getInfoSnippet().getMainstruct().get("version") + "，序号：" + model.getInfoSnippet().getMainstruct().get("serialno"));
                    if (mapdata.get("isid") != null) {
                        String updateisid = mapdata.get("isid").toString();
                        InfoSnippet updateinfo = OISEditorProcessor.getInfoSnippet(updateisid, "", false);
                        MainStruct mainstruct = updateinfo.getMainstruct();
                        for (String fieldName : mainstruct.getFieldNames()) {
                            if (fieldName.equals("version")) {
                                mainstruct.put(fieldName, InfoSnippetHelper.getLocalTitleByInfo(updateinfo));
                                break;
                            }
                        }
                        OISEditorProcessor.updateInfoSnippet(updateinfo);
                    }
                }
                // Every path that is not a cancel ends by starting the save thread with the edited
                // snippet, including resolution types not handled above.
                model.startSaveInfoThread();
            }
        });
        OConflictResolveFrame frame = new OConflictResolveFrame(panel);
        frame.setTitle(adapter.getGlobalString("Global_Title_Alert"));
        frame.open();
        OBaseFrame parent = OISEditorTool.getParentFrame(page);
        frame.lockFrame(parent);
    }

    /**
     * 此处是另存为 时的冲突检测
     *
     * @param e 冲突处理结果事件
     */
    @Override
    public void conflictResolved(ConflictResolvedEvent e) {
        // Save-as resolution. It edits model.getInfoSaveAs() with the same rules as the save
        // dialog but updates no other record. A cancel simply returns, since the save-as paths
        // take no savelock.
        ConflictResolutionEx.ResolutionType resolutionType = e.getResolutionType();
        Object value = e.getValue();
        if (resolutionType == null || value == null) {
            return;
        }

        Map<String, Object> mapdata = (Map<String, Object>) value;
        if (resolutionType.equals(ConflictResolutionEx.ResolutionType.RENAME)) {
            OISEditorTool.setTopicValue(model.getInfoSaveAs(), mapdata.get("localtitle"));
            if (InfoSnippetHelper.isEnableSerialno(model.getInfoSaveAs().getIstemplate())) {
                MainStruct mainstruct = model.getInfoSaveAs().getMainstruct();
                for (String fieldName : mainstruct.getFieldNames()) {
                    if (fieldName.equals("serialno")) {
                        mainstruct.put(fieldName, Integer.parseInt("0"));
                        break;
                    }
                }
            }
            if (InfoSnippetHelper.isEnableVersion(model.getInfoSaveAs().getIstemplate())) {
                MainStruct mainstruct = model.getInfoSaveAs().getMainstruct();
                for (String fieldName : mainstruct.getFieldNames()) {
                    if (fieldName.equals("version")) {
                        mainstruct.put(fieldName, "");
                        break;
                    }
                }
            }
        } else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.COPY)) {
            OISEditorTool.setTopicValue(model.getInfoSaveAs(), mapdata.get("localtitle"));
            if (InfoSnippetHelper.isEnableSerialno(model.getInfoSaveAs().getIstemplate())) {
                MainStruct mainstruct = model.getInfoSaveAs().getMainstruct();
                for (String fieldName : mainstruct.getFieldNames()) {
                    if (fieldName.equals("serialno")) {
                        mainstruct.put(fieldName, Integer.parseInt("0"));
                        break;
                    }
                }
            }
            if (InfoSnippetHelper.isEnableVersion(model.getInfoSaveAs().getIstemplate())) {
                MainStruct mainstruct = model.getInfoSaveAs().getMainstruct();
                for (String fieldName : mainstruct.getFieldNames()) {
                    if (fieldName.equals("version")) {
                        mainstruct.put(fieldName, "");
                        break;
                    }
                }
            }
        } else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
            // MERGE2GROUP copies the dialog's serialno and clears version when versioning is
            // enabled.
            MainStruct maincontent = model.getInfoSaveAs().getMainstruct();
            for (String fieldName : maincontent.getFieldNames()) {
                if (fieldName.equals("serialno")) {
                    maincontent.put(fieldName, mapdata.get("serialno"));
                    break;
                }
            }
            if (InfoSnippetHelper.isEnableVersion(model.getInfoSaveAs().getIstemplate())) {
                MainStruct mainstruct = model.getInfoSaveAs().getMainstruct();
                for (String fieldName : mainstruct.getFieldNames()) {
                    if (fieldName.equals("version")) {
                        mainstruct.put(fieldName, "");
                        break;
                    }
                }
            }
        } else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.VERSION)) {
            // VERSION copies the dialog's version and resets serialno to 0 when serial numbers are
            // enabled.
            MainStruct maincontent = model.getInfoSaveAs().getMainstruct();
            for (String fieldName : maincontent.getFieldNames()) {
                if (fieldName.equals("version")) {
                    maincontent.put(fieldName, mapdata.get("version"));
                    break;
                }
            }
            if (InfoSnippetHelper.isEnableSerialno(model.getInfoSaveAs().getIstemplate())) {
                MainStruct mainstruct = model.getInfoSaveAs().getMainstruct();
                for (String fieldName : mainstruct.getFieldNames()) {
                    if (fieldName.equals("serialno")) {
                        mainstruct.put(fieldName, Integer.parseInt("0"));
                        break;
                    }
                }
            }
        }

        // The waiting overlay opens and the save-as thread starts for any resolution type,
        // including types not handled above.
        page.openWaitingPanel();
        model.startSaveAsInfoThread();
    }

    @Override
    public void verticalFolded(VerticalFolderEvent e) {
        // up true sets down false and minimizes the group list; up false restores the list.
        boolean up = e.isUp();
        model.setDown(!up);
        if (!model.isDown()) {
            page.minISGroupList();
        } else {
            page.resetISGroupList();
        }
    }

    @Override
    public void customStateChanged(CustomChangeEvent event) {
        // Only the openfile and saveas change types are acted on, and both require the event data
        // to contain filepath.
        String changeType = event.getChangeType();
        if (changeType == null || changeType.isEmpty()) {
            return;
        }
        Map<String, Object> data = event.getData();
        if (changeType.equals("openfile")) {
            String filepath = data.get("filepath").toString();
            String extensionName = OFileTool.getExtensionName(filepath);
            // openfile needs a file type known for the extension; an unknown extension shows an
            // alert and opens nothing.
            String fileType = FileHelper.getFileTypeByName(extensionName);
            if (fileType == null) {
                log.error("Unsupport File Type,File ExtensionName:" + extensionName);
                OISEditorTool.showAlertFrame(page, "暂不支持该格式文件的打开！");
                return;
            }
            File fileOpen = new File(filepath);
            // Read-only editors are cached by file path, so opening the same file again activates
            // the existing editor instead of creating a new one.
            JComponent compFromCache = OISEditorCache.getCompFromCache(filepath);
            if (compFromCache == null) {
                Map<String, Object> initdata = new HashMap<String, Object>();
                initdata.put("filetype", fileType);
                initdata.put("filepath", filepath);
                initdata.put("containerTitle", fileOpen.getName() + " (只读)");
                OISEditorFactory editorFactory = new OISEditorFactory();
                OISEditor editor = editorFactory.createOISEditor(OISEditorFactory.OISEditorType.READONLY, initdata);
                if (editor != null) {
                    OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
                    // Any anti-select frame on the parent is closed before the read-only editor
                    // opens. The editor is cached only when the factory returns one.
                    OBaseFrame lockFrame = parentFrame.getAntiSelectFrame();
                    if (lockFrame != null) {
                        lockFrame.close();
                    }
                    editor.open(2);
                    OISEditorCache.putCompToCache(filepath, editor);
                }
            } else {
                OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
                OBaseFrame lockFrame = parentFrame.getAntiSelectFrame();
                if (lockFrame != null) {
                    lockFrame.close();
                }
                OISEditor editor = (OISEditor) compFromCache;
                editor.active();
            }
        }else if(changeType.equals("saveas")){
            String filepath = data.get("filepath").toString();
            String extensionName = OFileTool.getExtensionName(filepath);
            // saveas upper-cases the extension before looking it up in ToolManager's supported
            // types, so doc is checked as DOC. The file is then imported through
            // saveAsInfoFromFile.
            if (!ToolManager.getToolManager().getSupportTypes().contains(extensionName.toUpperCase())) {
                log.error("Unsupport File Type,File ExtensionName:" + extensionName);
                OISEditorTool.showAlertFrame(page, "暂不支持该格式文件的打开！");
                return;
            }
            saveAsInfoFromFile(filepath);
        }
    }

    // Getters & Setters

    public void setModel(OISEditorBatchModel model) {
        this.model = model;
    }

    public void setPanel(OISEditorBatchPanel panel) {
        this.page = panel;
    }

    public boolean isSaveAndShare() {
        return saveAndShare;
    }

    public void setSaveAndShare(boolean saveAndShare) {
        this.saveAndShare = saveAndShare;
    }

    public boolean isSaveAndExport() {
        return saveAndExport;
    }

    public void setSaveAndExport(boolean saveAndExport) {
        this.saveAndExport = saveAndExport;
    }

    public boolean isSaveAuto() {
        return saveAuto;
    }

    public void setSaveAuto(boolean saveAuto) {
        this.saveAuto = saveAuto;
    }

    public boolean isChangeView() {
        return changeView;
    }

    public void setChangeView(boolean changeView) {
        this.changeView = changeView;
    }

}
