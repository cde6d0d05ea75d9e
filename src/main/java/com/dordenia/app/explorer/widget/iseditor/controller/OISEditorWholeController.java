/*
 * Swing controller for a whole-record editor. It checks what the user typed, looks for naming
 * conflicts and starts the model's save or save-as work. actionPerformed handles button commands.
 * Save and save-and-send check the title and recipients, set the model's send flags, copy view
 * values into the model's snippet and run a ConflictResolutionEx check. On a conflict a resolution
 * window opens, and its result returns through conflictResolved, which patches the snippet and
 * starts the save thread that saveMode selects. Attach commands store an attach path and relation
 * on the model and re-enter actionPerformed as NEW_SAVE; path-switch, fold and load events only
 * pass state to the page and model.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedListener;
import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderEvent;
import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderListener;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSwitchButtonEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSwitchButtonListener;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorWholeModel;
import com.dordenia.app.explorer.widget.iseditor.util.AttachInfoParser;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx.ResolutionType;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorWholePanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolveFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolvePanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.app.explorer.widget.iseditor.view.model.PipsConflictResolveModel;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.event.OPercPathSwitchEvent;
import com.dordenia.framework.widget.basic.event.OPercPathSwitchListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.JComponent;

/**
 * One instance serves as the listener for buttons, conflict results, both kinds of path switch,
 * panel folding and unstructured-data loading. setPage and setModel must run before any event
 * arrives, because every handler uses page and model.
 */
public class OISEditorWholeController implements ActionListener,
        ConflictResolvedListener, OPathSwitchButtonListener,
        HorizontalFolderListener, OPercPathSwitchListener, UnstruEditorListener {
    private OISEditorWholePanel page;
    private OISEditorWholeModel model;
    private UnstruData dataPack;
    private CommonEditor nonStructEditor;
    private static boolean saved = false;
    /**
     * conflictResolved reads this to choose which snippet to patch and which save thread to start,
     * so every save path sets it before a conflict window can open.
     */
    private String saveMode = "save";// 保存模式 save 或者 saveas
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public OISEditorWholeController() {
    }

    public void setPage(OISEditorWholePanel page) {
        this.page = page;
    }

    public void setModel(OISEditorWholeModel model) {
        this.model = model;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // destpath is assigned only inside the condition of the last else-if, where a command is
        // tried as a relation name.
        String command = e.getActionCommand();
        String destpath = null;
        if (command.equals("NEW_SAVE")
                || command.equals("SAVE_SEND")) {
            // The send flag is cleared first; SAVE_SEND raises it only after every recipient check
            // passes, and NEW_SAVE may raise it through setProcessmark.
            model.setSend(false);
            // Save-and-send needs a default mail account; without one it alerts and returns before
            // the model's snippet is touched.
            if (command.equals("SAVE_SEND")
                    && !OISEditorProcessor.hasDefaultEMailAccount()) {
                OISEditorTool
                        .showAlertFrame(
                                page,
                                UIAdapterUtil
                                        .getInstance()
                                        .getLocalString(
                                                "ISEditor_SendMsg_Tip_NoDefaultMail"));
                return;
            }

            // 判断必填项
            if (page.getCurTopic().isEmpty()) {
                // The alert fills the localized "empty" template with the display name of the
                // template's title field.
                OISEditorTool
                        .showAlertFrame(
                                page,
                                String.format(
                                        adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null"),
                                        InfoSnippetHelper.getFieldShowName(
                                                InfoSnippetHelper
                                                        .getLocalTitleKey(model
                                                                .getInfoSnippet()
                                                                .getIstemplate()),
                                                model.getInfoSnippet())));
                return;
            }

            if (command.equals("SAVE_SEND")) {

                // A null key means the template has no recipient field, so sending is refused
                // outright.
                String destPersonnameKey = InfoSnippetHelper
                        .getDestPersonnameKey(model.getInfoSnippet()
                                .getIstemplate());
                if (destPersonnameKey == null) {
                    OISEditorTool
                            .showAlertFrame(
                                    page,
                                    adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_NoDestname"));
                    return;
                }
                // 判断接收人不能为空
                MainStruct mainStruct = InfoSnippetHelper.getMainStruct(
                        destPersonnameKey, model.getInfoSnippet()
                                .getMainstruct());
                // The stored value's type picks the check: a String is one recipient field, a
                // MainStruct is a group of sub-fields, and any other non-null type passes
                // unchecked.
                Object get = mainStruct.get(destPersonnameKey);
                if (get == null) {
                    OISEditorTool
                            .showAlertFrame(
                                    page,
                                    adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_NoDestname"));
                    return;
                }
                if (get instanceof String) {
                    // The check reads the editor component's current value, because the view has
                    // not yet been copied into the snippet; that copy happens only after
                    // validation.
                    Object value = OISEditorTool.getCompByFieldname(
                            page.getCompositeEditor(), destPersonnameKey)
                            .getValue();
                    if (value == null || value.toString().isEmpty()) {
                        OISEditorTool
                                .showAlertFrame(
                                        page,
                                        String.format(
                                                adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null"),
                                                InfoSnippetHelper
                                                        .getFieldShowName(
                                                                destPersonnameKey,
                                                                model.getInfoSnippet())));
                        return;
                    }
                } else if (get instanceof MainStruct) {
                    // 枚举接收人，只要有任一有值，可以发送
                    MainStruct destMainStruct = (MainStruct) get;
                    // values stays null when the group has no entries, which skips the emptiness
                    // check below and lets sending go ahead.
                    List<Map<String, Object>> values = null;
                    for (Entry<Object, Object> entry : destMainStruct
                            .entrySet()) {
                        String key = entry.getKey().toString();
                        if (values == null) {
                            values = new ArrayList<Map<String, Object>>();
                        }
                        // Each sub-field's editor is found by a dotted name; for example,
                        // recipient key "dest" and sub-key "mail" give "dest.mail".
                        StringBuilder strkey = new StringBuilder();
                        strkey.append(destPersonnameKey);
                        strkey.append(".");
                        strkey.append(key);
                        key = strkey.toString();
                        Object value = OISEditorTool.getCompByFieldname(
                                page.getCompositeEditor(), key).getValue();
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put(key, value);
                        values.add(data);
                    }
                    if (values != null && !values.isEmpty()) {
                        // 都为空，才不允许发送
                        boolean flag = true;
                        List<String> keys = new ArrayList<String>();
                        for (Map<String, Object> data : values) {
                            Set<Entry<String, Object>> entrySet = data
                                    .entrySet();
                            for (Entry<String, Object> entry : entrySet) {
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
                            // The alert names every sub-field, joined by the localized "or" text;
                            // three names give "A or B or C", with no separator after the last.
                            StringBuilder text = new StringBuilder();
                            for (int i = 0; i < keys.size(); i++) {
                                text.append(InfoSnippetHelper.getFieldShowName(
                                        keys.get(i), model.getInfoSnippet()));
                                if (i != keys.size() - 1) {
                                    text.append(adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Or"));
                                }
                            }
                            OISEditorTool
                                    .showAlertFrame(
                                            page,
                                            String.format(
                                                    adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null"),
                                                    text));
                            return;
                        }
                    }
                }

                // Reached only when all recipient checks pass; both the send flag and the
                // ability-to-send flag are raised.
                model.setSend(true);
                model.setAbilitySend(true);
            }

            if (command.equals("NEW_SAVE")) {
                // 保存，处理processMark的值
                String destPersonnameKey = InfoSnippetHelper.getDestPersonnameKey(model.getInfoSnippet().getIstemplate());
                // Unlike SAVE_SEND, a missing key or stored value skips the mark calculation
                // instead of raising an alert.
                if (destPersonnameKey != null && !destPersonnameKey.isEmpty()) {
                    MainStruct mainStruct = InfoSnippetHelper.getMainStruct(destPersonnameKey, model.getInfoSnippet().getMainstruct());
                    Object get = mainStruct.get(destPersonnameKey);
                    if (get != null) {
                        setProcessmark(destPersonnameKey, get);
                    }
                }
                // A plain save turns off the ability to send, whatever setProcessmark decided
                // about the send flag.
                model.setAbilitySend(false);
            }

            // The editor's values are copied into the snippet before the conflict check, because
            // the version passed to the check is read from that snippet.
            model.setInfoSnippet(page.getValue(model.getInfoSnippet()));
            // With "save" mode, a conflict resolved later patches model.getInfoSnippet() and
            // restarts startSaveInfoThread.
            saveMode = "save";
            boolean isconflict = false;
            // 检查冲突
            Map<String, Object> mapdata = new HashMap<String, Object>();
            // The conflict check is keyed on usage type WHOLE_CREATE, the model path, the current
            // title, version, file type and label.
            mapdata.put("usetype", OISEditorFactory.OISEditorType.WHOLE_CREATE);
            mapdata.put("percpath", model.getPath());
            mapdata.put("localtitle", page.getCurTopic());
            mapdata.put("version",
                    InfoSnippetHelper.getVersionByInfo(model.getInfoSnippet()));
            mapdata.put("filetype", model.getFileType());
            mapdata.put("label", model.getLabel());
            ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
            conflict.startcheck();
            isconflict = conflict.isConflict();
            // On a conflict, focus returns to the title field and saving continues only from
            // conflictResolved, after the user chooses a resolution.
            if (isconflict) {
                page.selectTopicComp();
                showISConflictFrame(conflict, model.getPath());
            } else {
                // 设置标识，区分普通彩信-中转已发
                MainStruct mainStruct = model.getInfoSnippet().getMainstruct();
                // processmark is stored as true for SAVE_SEND and false for NEW_SAVE, just before
                // the save thread starts.
                mainStruct.put("processmark",
                        command.equals("SAVE_SEND"));
                model.startSaveInfoThread();
            }
        } else if (command.equals("SAVE_AS")) {
            // The event source is cast to JComponent, so SAVE_AS must come from a component; the
            // wait cursor is cleared once saveAsInfo returns.
            JComponent comp = (JComponent) e.getSource();
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            saveAsInfo();
            comp.setCursor(null);
        } else if (command.equals("ATTACH")) {
            // 配置线索按钮
            if (page.getPopupMenuAttach() == null) {
                // 只配置一个,使用默认的
                model.setSaveAndShowAttach(true);
                // With no popup menu there is one relation: the destination comes from the
                // snippet's path with an empty relation, and the relation from the path's third
                // dash segment through getRelation. The method then re-enters as NEW_SAVE so the
                // normal checks and save run with the attach flags set.
                String percpath = AttachInfoParser.getInstance().getDestPercpath(model.getInfoSnippet().getPercpath(), "");
                model.setPathAttach(percpath);
                model.setRelation(AttachInfoParser.getInstance().getRelationShip(
                        getRelation(model.getInfoSnippet().getPercpath())));
                actionPerformed(new ActionEvent(this, 0,
                        "NEW_SAVE"));
                return;
            } else if (e.getSource() instanceof ODropDownButton) {
                // 存在多个属性关联，但没有下箭头，取默认属性
                model.setSaveAndShowAttach(true);
                // 关联属性
                List<String> relations = AttachInfoParser.getInstance()
                        .getRelations(model.getInfoSnippet().getPercpath());
                String percpath = AttachInfoParser.getInstance()
                        .getDestPercpath(model.getPath(), relations.get(0));
                model.setPathAttach(percpath);
                model.setRelation(relations.get(0));
                actionPerformed(new ActionEvent(this, 0,
                        "NEW_SAVE"));
            } else {
                // 多个属性关联，有下拉框选择关系
                page.getPopupMenuAttach().show(
                        (JComponent) e.getSource(),
                        0,
                        adapter.getGlobalBaseSize("COMP_HEIGHT"));
            }
        } else if (command.equals("arrow")) {
            // The arrow part of the drop-down button opens the popup only when one exists.
            if (page.getPopupMenuAttach() != null) {
                page.getPopupMenuAttach().show(
                        (JComponent) e.getSource(),
                        0,
                        adapter.getGlobalBaseSize("COMP_HEIGHT"));
            }
        } else if ((destpath = AttachInfoParser.getInstance().getDestPercpath(model.getPath(), command)) != null) {// 属性关联
            model.setSaveAndShowAttach(true);
            model.setPathAttach(destpath);
            model.setRelation(command);
            actionPerformed(new ActionEvent(this, 0,
                    "NEW_SAVE"));
        }
    }

    private boolean doBeforeSave() {
        boolean ret = true;
        return ret;
    }

    /**
     * Raises the model's send flag when the recipients are empty and clears it when any recipient
     * is filled. A String field is judged by its editor value; a group is judged over all dotted
     * sub-fields. An empty group, or any other value type, leaves the flag unchanged.
     */
    private void setProcessmark(String destPersonnameKey, Object get) {
        if (get instanceof String) {
            Object value = OISEditorTool.getCompByFieldname(page.getCompositeEditor(), destPersonnameKey).getValue();
            if (value != null && !value.toString().isEmpty()) {
                model.setSend(false);
            } else {
                model.setSend(true);
            }
        } else if (get instanceof MainStruct) {
            MainStruct destMainStruct = (MainStruct) get;
            List<Map<String, Object>> values = null;
            for (Entry<Object, Object> entry : destMainStruct.entrySet()) {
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
                // 接收人全部为空时标记为 true
                boolean flag = true;
                List<String> keys = new ArrayList<String>();
                for (Map<String, Object> data : values) {
                    Set<Entry<String, Object>> entrySet = data.entrySet();
                    for (Entry<String, Object> entry : entrySet) {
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
     * Returns the third dash-separated segment only when the path has exactly three; "a-b-c" gives
     * "c", while "a-b", "a-b-c-d", null or empty give "".
     */
    private String getRelation(String path) {
        if (path == null || path.isEmpty()) {
            return "";
        }
        String[] split = path.split("-");
        if (split.length != 3) {
            return "";
        }
        return split[2];
    }

    /**
     * 创建预定义关系的信息片
     */
    public void addAttachInfo(String destpath, String relation) {
        // Builds a message with action type attach_wholecreate whose init data carries the current
        // snippet as the attach source, plus the destination path, the relation and the default
        // file type. The explorer application is started before its perceptAction runs with the
        // message.
        HashMap<String, Object> msg = new HashMap<String, Object>();
        msg.put("percpath", destpath);
        msg.put("actiontype", "attach_wholecreate");
        HashMap<String, Object> data = new HashMap<String, Object>();
        HashMap<String, Object> initdata = new HashMap<String, Object>();
        initdata.put("attachInfo", model.getInfoSnippet());
        initdata.put("hasAttach", true);
        initdata.put("percpath", destpath);
        initdata.put("relation", relation);
        initdata.put("filetype", FileTypeUtil.DEFAULT_DFORMAT);
        data.put("initdata", initdata);
        msg.put("data", data);
        // 确保资源管理器启动
        OAppManager.getInstance().execApplication(
                "OriExplorer",
                new Object[]{false});
        // 去新建信息片并做关联
        OAppManager.getInstance().execAction(
                "OriExplorer",
                "perceptAction",
                new Object[]{msg},
                true);
    }

    /**
     * 另存为
     */
    private void saveAsInfo() {
        // A missing title is reported through showAlertRenameFrame, so confirming the alert puts
        // focus back on the title field.
        if (page.getCurTopic().isEmpty()) {
            // 弹出提示框，判断必填项
            showAlertRenameFrame(String
                    .format(adapter
                                    .getLocalString("ISEditor_OISEditorBatchController_Tip_Null"),
                            InfoSnippetHelper.getFieldShowName(InfoSnippetHelper
                                    .getLocalTitleKey(model.getInfoSnippet()
                                            .getIstemplate()), model
                                    .getInfoSnippet())));
            return;
        }
        // The chooser starts at the current snippet's path joined to its label by "-", and its
        // buttons and prompt use localized save-as texts.
        OPipsSelectFilesWindow infoChoose = new OPipsSelectFilesWindow(
                adapter.getLocalString("ISEditor_OISEditorBatchController_Function_Saveas"),
                model.getInfoSnippet().getPercpath() + "-"
                        + model.getInfoSnippet().getLabel(),
                1,
                adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Filename"),
                true,
                "",
                adapter.getGlobalString("Global_Button_Save"),
                true,
                false,
                null,
                false,
                false);
        // The proposed file name is the current title, and the tree opens at a fixed node name.
        infoChoose.setFileName(page.getCurTopic());
        infoChoose.setTreePath("生活内容");
        infoChoose.addListeners(new OPipsSelectFilesWindowListener() {
            @Override
            public void actionCompleted(OPipsSelectFilesWindowEvent e) {
                // Save-as mode is set only when the chooser completes, so a conflict resolved
                // afterwards patches infoSaveAs and starts the save-as thread.
                saveMode = "saveas";
                String wholePath = e.getPath();
                // The chosen path is split into a label and a translated true path. A new snippet
                // is built at that path from the editor's current values, given the label, and
                // kept as infoSaveAs.
                String label = PercNodeHelper.getLabel(wholePath);
                String path = OISEditorTool.translate(PercNodeHelper
                        .getTruePath(wholePath));
                InfoSnippet infoNew = OISEditorProcessor.saveasInfoSnippet(
                        page.getValue(model.getInfoSnippet()),
                        path);
                infoNew.setLabel(label);
                model.setInfoSaveAs(infoNew);
                String title = InfoSnippetHelper
                        .getLocalTitleByInfo(infoNew);
                Map<String, Object> mapdata = new HashMap<String, Object>();
                // This check uses usage type COPY with the new snippet's title and version, while
                // file type still comes from the model.
                mapdata.put("usetype",
                        OISEditorFactory.OISEditorType.COPY);
                mapdata.put("percpath", path);
                mapdata.put("localtitle", title);
                mapdata.put("version",
                        InfoSnippetHelper.getVersionByInfo(infoNew));
                mapdata.put("filetype", model.getFileType());
                mapdata.put("label", label);
                ConflictResolutionEx conflict = new ConflictResolutionEx(
                        mapdata);
                conflict.startcheck();
                if (conflict.isConflict()) {
                    showISConflictFrame(conflict, path);
                } else {
                    // Without a conflict, the switch path becomes path plus "-" plus label, and
                    // the save-as thread starts.
                    model.setSwitchPath(path + "-" + label);
                    model.startSaveAsInfoThread();
                }
            }
        });
        // The parent frame is looked up before the chooser opens and is locked behind it once it
        // is open.
        OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
        infoChoose.open();
        infoChoose.lockFrame(parentFrame);
    }

    /**
     * 显示重命名提示框
     */
    private void showAlertRenameFrame(String msg) {
        OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
        OAlertFrame alertFrame = new OAlertFrame(
                adapter.getGlobalString("Global_Title_Alert"),
                parentFrame.getFrameClass(),
                msg) {
            @Override
            public void btnOkClick() {
                // The OK override lets the alert close normally, then moves focus to the title
                // field so the user can fill it in.
                super.btnOkClick();
                page.selectTopicComp();
            }
        };
        alertFrame.open();
        alertFrame.lockFrame(parentFrame);
    }

    /**
     * 问题消解窗口
     */
    public void showISConflictFrame(ConflictResolutionEx conflict, String path) {
        // This local model is the resolution window's model, built from the check's resolution
        // types and data; it hides the controller's model field inside this method.
        PipsConflictResolveModel model = new PipsConflictResolveModel(
                conflict.getMapResolutionType(),
                conflict.getMapResolutionData());
        OConflictResolvePanel panel = new OConflictResolvePanel(model);
        // The panel reports the user's choice back to this controller's conflictResolved.
        panel.addConflictResolvedListener(this);
        OConflictResolveFrame frame = new OConflictResolveFrame(panel);
        frame.setTitle(adapter.getGlobalString("Global_Title_Alert"));
        frame.open();
        OBaseFrame parent = OISEditorTool.getParentFrame(page);
        frame.lockFrame(parent);
    }

    @Override
    public void conflictResolved(ConflictResolvedEvent event) {
        // A null type or value means nothing was resolved: needClose is cleared and no save
        // starts.
        ResolutionType resolutionType = event.getResolutionType();
        Object value = event.getValue();
        if (resolutionType == null || value == null) {
            model.setNeedClose(false);
            return;
        }
        InfoSnippet info = null;
        // saveMode picks the target: the editor's own snippet after a save, or the new snippet
        // after a save-as.
        if (saveMode.equals("save")) {
            info = model.getInfoSnippet();
        } else if (saveMode.equals("saveas")) {
            info = model.getInfoSaveAs();
        }
        if (info == null) {
            model.setNeedClose(false);
            return;
        }
        // Unchecked cast: every resolution value must be a Map of field names to values.
        Map<String, Object> mapdata = (Map<String, Object>) value;
        // A field is reset only if the template enables it and the main struct lists that field
        // name; the loop stops at the first match.
        if (resolutionType.equals(ResolutionType.RENAME)) {
            // 重命名
            OISEditorTool.setTopicValue(info, mapdata.get("localtitle"));
            // 重命名需要重置“序号”
            if (InfoSnippetHelper.isEnableSerialno(info.getIstemplate())) {
                MainStruct mainstruct = info.getMainstruct();
                for (String item : mainstruct.getFieldNames()) {
                    if (item.equals("serialno")) {
                        mainstruct.put(item, Integer.parseInt("0"));
                        break;
                    }
                }
            }

            // 重命名需要重置“类型”
            if (InfoSnippetHelper.isEnableVersion(info.getIstemplate())) {
                MainStruct mainstruct = info.getMainstruct();
                for (String item : mainstruct.getFieldNames()) {
                    if (item.equals("version")) {
                        mainstruct.put(item, "");
                        break;
                    }
                }
            }
        } else if (resolutionType.equals(ResolutionType.COPY)) {
            // COPY gets the same title, serial number and version changes as RENAME.
            OISEditorTool.setTopicValue(info, mapdata.get("localtitle"));
            // 重命名需要重置“序号”
            if (InfoSnippetHelper.isEnableSerialno(info.getIstemplate())) {
                MainStruct mainstruct = info.getMainstruct();
                for (String item : mainstruct.getFieldNames()) {
                    if (item.equals("serialno")) {
                        mainstruct.put(item, Integer.parseInt("0"));
                        break;
                    }
                }
            }
            // 重命名需要重置“类型”
            if (InfoSnippetHelper.isEnableVersion(info.getIstemplate())) {
                MainStruct mainstruct = info.getMainstruct();
                for (String item : mainstruct.getFieldNames()) {
                    if (item.equals("version")) {
                        mainstruct.put(item, "");
                        break;
                    }
                }
            }
        } else if (resolutionType.equals(ResolutionType.MERGE2GROUP)) {
            // MERGE2GROUP takes the serial number from the resolution data, and the loop has no
            // break, so every matching name is set.
            MainStruct maincontent = info.getMainstruct();
            for (String item : maincontent.getFieldNames()) {
                if (item.equals("serialno")) {
                    maincontent.put(item, mapdata.get("serialno"));
                }
            }
            // When an existing snippet id is given, that snippet is loaded, its serial number is
            // set to 1 and it is updated at once, before this snippet's save thread starts.
            if (mapdata.get("isid") != null) {
                String updateisid = mapdata.get("isid").toString();
                InfoSnippet updateinfo = OISEditorProcessor.getInfoSnippet(
                        updateisid, "", false);
                MainStruct mainstruct = updateinfo.getMainstruct();
                for (String item : mainstruct.getFieldNames()) {
                    if (item.equals("serialno")) {
                        mainstruct.put(item, Integer.parseInt("1"));
                        break;
                    }
                }
                OISEditorProcessor.updateInfoSnippet(updateinfo);
            }
        } else if (resolutionType.equals(ResolutionType.VERSION)) {
            // VERSION takes the version from the resolution data; an existing snippet named by
            // isid gets its own local title as its version and is updated at once.
            MainStruct maincontent = info.getMainstruct();
            for (String item : maincontent.getFieldNames()) {
                if (item.equals("version")) {
                    maincontent.put(item, mapdata.get("version"));
                    break;
                }
            }
            if (mapdata.get("isid") != null) {
                String updateisid = mapdata.get("isid").toString();
                InfoSnippet updateinfo = OISEditorProcessor.getInfoSnippet(
                        updateisid, "", false);
                MainStruct mainstruct = updateinfo.getMainstruct();
                for (String item : mainstruct.getFieldNames()) {
                    if (item.equals("version")) {
                        mainstruct.put(item,
                                InfoSnippetHelper.getLocalTitleByInfo(updateinfo));
                        break;
                    }
                }
                OISEditorProcessor.updateInfoSnippet(updateinfo);
            }
        }
        // Every resolution type, including any not handled above, then starts the thread matching
        // saveMode; save-as also first sets the switch path to the new snippet's path and label.
        if (saveMode.equals("saveas")) {
            model.setSwitchPath(model.getInfoSaveAs().getPercpath() + "-"
                    + model.getInfoSaveAs().getLabel());
            model.startSaveAsInfoThread();
        } else if (saveMode.equals("save")) {
            model.startSaveInfoThread();
        }
    }

    public void showAskSave() {
        // A three-button close prompt. No closes the page without saving, and OK checks and saves
        // with needClose set; the third button is relabelled cancel and keeps the frame's default
        // behaviour.
        OConfirmFrame alertFrame = new OConfirmFrame(
                adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_CloseAlert"),
                "OISEditor",
                adapter.getLocalString("ISEditor_OISEditorWholeController_Tip_CloseSaveAlert"),
                OConfirmFrame.ConfirmType.CONFIRM,
                new boolean[]{true, true, true}) {
            @Override
            public void btnNoClick() {
                super.btnNoClick();
                page.doClose();
            }

            @Override
            public void btnOkClick() {
                super.btnOkClick();
                // OK is ignored while the waiting panel is visible.
                if (page.getWaitingPanel().isVisible()) {
                    return;
                }
                // 弹出提示框，判断必填项
                if (page.getCurTopic().isEmpty()) {
                    showAlertRenameFrame(String
                            .format(adapter
                                            .getLocalString("ISEditor_OISEditorBatchController_Tip_Null"),
                                    InfoSnippetHelper.getFieldShowName(InfoSnippetHelper
                                            .getLocalTitleKey(model
                                                    .getInfoSnippet()
                                                    .getIstemplate()), model
                                            .getInfoSnippet())));
                    return;
                }

                // 保存，处理processMark的值
                String destPersonnameKey = InfoSnippetHelper.getDestPersonnameKey(model.getInfoSnippet().getIstemplate());
                if (destPersonnameKey != null && !destPersonnameKey.isEmpty()) {
                    MainStruct mainStruct = InfoSnippetHelper.getMainStruct(destPersonnameKey, model.getInfoSnippet().getMainstruct());
                    Object get = mainStruct.get(destPersonnameKey);
                    if (get != null) {
                        setProcessmark(destPersonnameKey, get);
                    }
                }

                boolean isconflict = false;
                saveMode = "save";
                page.getValue(model.getInfoSnippet());
                // 检查冲突
                Map<String, Object> mapdata = new HashMap<String, Object>();
                mapdata.put("usetype", OISEditorFactory.OISEditorType.WHOLE_CREATE);
                mapdata.put("percpath", model.getPath());
                mapdata.put("localtitle", page.getCurTopic());
                mapdata.put("version", InfoSnippetHelper.getVersionByInfo(model.getInfoSnippet()));
                mapdata.put("filetype", model.getFileType());
                mapdata.put("label", model.getLabel());
                ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
                conflict.startcheck();
                isconflict = conflict.isConflict();
                if (isconflict) {
                    page.selectTopicComp();
                    // needClose is set before the conflict window opens, so the editor can close
                    // after the resolved save; a cancelled resolution clears it again in
                    // conflictResolved.
                    model.setNeedClose(true);
                    showISConflictFrame(conflict, model.getPath());
                    return;
                }
                model.setNeedClose(true);
                model.startSaveInfoThread();
            }
        };
        // The three buttons are relabelled yes, no and cancel with localized texts.
        alertFrame.getBtnYes().setText(adapter.getLocalString("ISEditor_Button_True"));
        alertFrame.getBtnNo().setText(adapter.getLocalString("ISEditor_Button_False"));
        alertFrame.getBtnClose().setText(adapter.getLocalString("Pips_Warn_Cancel"));
        OBaseFrame editor = OISEditorTool.getParentFrame(page);
        alertFrame.open();
        alertFrame.lockFrame(editor);
    }

    @Override
    public void pathSwitch(OPathSwitchButtonEvent e) {
        // A non-empty path is sent to the page's listeners as an ISEditorEvent of type 1 and
        // stored as the switch path; null or empty paths are ignored.
        if (e.getPath() != null && !e.getPath().isEmpty()) {
            page.fireISEditorChanged(new ISEditorEvent(1, e.getPath()));
            model.setSwitchPath(e.getPath());
        }
    }

    @Override
    public void hironzontalFolded(HorizontalFolderEvent e) {
        // Stores which side the panel was folded to on the model.
        model.setRight(e.isRight());
    }

    @Override
    public void pathSwitch(OPercPathSwitchEvent e) {
        if (e.getPath() != null && !e.getPath().isEmpty()) {
            // Same handling as the path-switch button event: non-empty paths are sent to listeners
            // and stored, others are ignored.
            page.fireISEditorChanged(new ISEditorEvent(1, e.getPath()));
            model.setSwitchPath(e.getPath());
        }
    }

    @Override
    public void loadUnstruDataCompleted(UnstruEditorEvent uee) {
        int loadstate = uee.getLoadState();
        // Only load state 0 makes the model and view editable; any other state locks both.
        if (0 == loadstate) {
            model.setEditable(true);
            page.setViewEditable(true);
        } else {
            model.setEditable(false);
            page.setViewEditable(false);
        }
    }
}
