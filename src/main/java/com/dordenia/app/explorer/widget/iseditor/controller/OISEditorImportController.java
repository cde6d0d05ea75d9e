/*
 * Drives the import editor page by reacting to its button commands. It checks whether the snippet
 * being imported clashes with existing data, then either saves and advances through the model or
 * opens a conflict-resolution frame. setModel and setPage must both be called before any action
 * arrives, because every handler reads the page's topic or edited snippet and calls into the
 * model. When the user picks a resolution in the frame opened by showISConflictFrame,
 * conflictResolved records it and resumes the flow with doNextOrSave. The listener built in
 * showISConflictFrame4ContinueSave instead rewrites the model's snippet fields and sets the
 * model's block and ignore flags. CONTINUE queues the remaining parameter snippets and starts a
 * continuing save thread.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedListener;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorImportModel;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorImportPanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolveFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolvePanel;
import com.dordenia.app.explorer.widget.iseditor.view.model.PipsConflictResolveModel;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OISEditorImportController implements ActionListener, ConflictResolvedListener {

    private OISEditorImportPanel page;

    private OISEditorImportModel model;

    /**
     * Supplies localized strings by key for alerts, confirm texts and return messages.
     */
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public OISEditorImportController() {
    }

    public void setModel(OISEditorImportModel model) {
        this.model = model;
    }

    public void setPage(OISEditorImportPanel page) {
        this.page = page;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // The action command string picks the branch; a command that matches none of them is
        // ignored.
        if (command.equals("NEXTORSAVE_IMPORT")) {
            // An empty topic blocks the save. The alert names the title field by the display name
            // taken from the snippet's template, and the handler returns without touching the
            // model.
            if (page.getCurTopic().isEmpty()) {
                OISEditorTool.showAlertFrame(
                        page,
                        String.format(
                                adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Null"),
                                InfoSnippetHelper.getFieldShowName(
                                        InfoSnippetHelper.getLocalTitleKey(
                                                model.getInfoSnippet().getIstemplate()
                                        ),
                                        model.getInfoSnippet()
                                )
                        )
                );

                return;
            }

            // 判断是否冲突
            Map<String, Object> mapdata = new HashMap<String, Object>();
            mapdata.put("usetype", OISEditorFactory.OISEditorType.IMPORT);
            mapdata.put("percpath", model.getPercpath());
            mapdata.put("localtitle", page.getCurTopic());
            mapdata.put("version", InfoSnippetHelper.getVersionByInfo(model.getInfoSnippet()));
            // For templates with unstructured data, the file type comes from a file extension. For
            // a packed "is" file, the extension of the embedded unstructured data path is used
            // instead; for example, "a.is" holding "doc.pdf" looks up the type for "pdf".
            if (InfoSnippetHelper.isEnableUnstrucData(model.getInfoSnippet().getIstemplate())) {
                String extensionName = OFileTool.getExtensionName(model.getCurpath());
                String fileType = null;
                // Lower-casing lets "IS" and "Is" take the packed-file branch too.
                if (extensionName.toLowerCase().equals("is")) {// 处理打包文件
                    String filepath = model.getInfoSnippet().getUnstruData().getPath();
                    extensionName = OFileTool.getExtensionName(filepath);
                    fileType = OISEditorTool.getFileTypeByName(extensionName);
                } else {
                    fileType = OISEditorTool.getFileTypeByName(extensionName);
                }

                mapdata.put("filetype", fileType);
            }
            mapdata.put("label", model.getLabel());
            // Outside sequence mode, "ignore" is set when more than one item is being imported.
            // For info imports that means two or more parameter snippets. Otherwise it is the path
            // count plus the snippet count; for example, 1 path and 1 snippet gives 2, which sets
            // it, while 1 and 0 does not.
            if (!model.isSequence()) {
                if (model.isInfoImport()) {
                    if (model.getIsListParam().size() > 1) {
                        mapdata.put("ignore", true);
                    }
                } else {
                    if ((model.getPathlist().size() + model.getIsList().size()) > 1) {
                        mapdata.put("ignore", true);
                    }
                }
            }
            // The cache passed here is the same one the save branch and conflictResolved add to,
            // so the check also sees topics already taken in this batch.
            mapdata.put("attachCheck", model.getConflictCache());// 存储数据冲突信息

            ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
            conflict.startcheck();

            // In sequence mode a conflict does not stop the flow: the edited snippet is stored and
            // saving continues, though nothing is added to the cache. Otherwise the conflict frame
            // opens, and the flow resumes only in conflictResolved.
            if (conflict.isConflict()) {
                if (model.isSequence()) {
                    InfoSnippet is = page.getValue_2();
                    model.setInfoSnippet(is);
                    model.doNextOrSave();
                } else {
                    page.getValue_2();
                    showISConflictFrame(conflict);
                }
            } else {
                // 保存编辑内容
                InfoSnippet is = page.getValue_2();
                model.setInfoSnippet(is);
                model.doNextOrSave();
                // Recording the saved topic as a RENAME entry puts it in the cache that later
                // checks receive through "attachCheck".
                model.addToConflictCache(
                        ConflictResolutionEx.ResolutionType.RENAME, model.getInfoSnippet(), page.getCurTopic()
                );
            }
        } else if (command.equals("CANCEL_IMPORT")) {
            if (model.isInfoImport()) {
                // For info imports, cancelling at the last parameter snippet (index >= size - 1)
                // ends the import with event code 3. For example, with 3 snippets, index 2 ends
                // it, while index 1 drops the current snippet from the save list and advances.
                if ((model.getIsListParam().size() - 1) <= model.getInfoIndex()) {
                    page.fireISEditorChanged(new ISEditorEvent(3, null));
                } else {
                    List<InfoSnippet> list = model.getIsList();
                    // The guard skips the removal for a null or empty save list, and doNextOrSave
                    // still runs.
                    if (list != null && list.size() > 0) {
                        list.remove(model.getInfoSnippet());
                    }
                    model.doNextOrSave();
                }
            } else {
                // In sequence mode, or when no paths remain, cancelling ends the import; otherwise
                // the current snippet is dropped and the model moves on.
                if (model.isSequence() || model.getPathlist().isEmpty()) {
                    page.fireISEditorChanged(new ISEditorEvent(3, null));
                } else {
                    List<InfoSnippet> list = model.getIsList();
                    if (list != null && list.size() > 0) {
                        list.remove(model.getInfoSnippet());
                    }
                    model.doNextOrSave();
                }
            }
        } else if (command.equals("CANCEL_RESOLVE")) {
            // The resolve thread is stopped first. Then the current path is taken off the pending
            // list, so doNextOrSave continues with the other paths.
            model.stopResolveIsFileThread();
            List<String> pathlist = model.getPathlist();
            if (pathlist.contains(model.getCurpath())) {
                pathlist.remove(model.getCurpath());
            }
            model.doNextOrSave();
        } else if (command.equals("CANCEL_SAVE")) {
            // The save thread to stop depends on the import kind, matching the thread that was
            // started for it.
            if (model.isInfoImport()) {
                model.stopContinueSaveImportThread();
            } else {
                model.stopSaveImportThread();
            }
        } else if (command.equals("CANCEL_SEQUENCESAVE")) {
            model.stopSequenceSaveImportThread();
        } else if (command.equals("CANCEL_ALL_IMPORT")) {
            // Ends the whole import with the same event code 3 that the last-item cancel uses.
            page.fireISEditorChanged(new ISEditorEvent(3, null));
        } else if (command.equals("CONTINUE")) {
            // 存在多个资料检查是否存在不存在本主题为空的资料
            boolean existNullTitle = false;
            int infoIndex = model.getInfoIndex();
            infoIndex++;

            InfoSnippet info = null;
            String localTitleByInfo = "";
            // Scans from the current index to the end of the parameter list for a snippet with a
            // null or empty local title; the first hit stops the scan. For example, with 4
            // snippets, index 1 and an empty title at 2, the scan stops at 2 and the warning is
            // shown.
            for (int i = model.getInfoIndex(); i < model.getIsListParam().size(); i++) {
                info = (InfoSnippet) model.getIsListParam().get(i);
                localTitleByInfo = InfoSnippetHelper.getLocalTitleByInfo(info);
                if (localTitleByInfo == null || localTitleByInfo.isEmpty()) {
                    existNullTitle = true;
                    break;
                }
            }

            if (existNullTitle) {
                // With a snippet lacking a title, the user must confirm before saving goes on; the
                // handler returns and continueSave runs only from the Yes button.
                final OConfirmFrame confirm = new OConfirmFrame(
                        adapter.getGlobalString("Global_Title_Alert"),
                        OISEditorTool.getParentFrame(page).getFrameClass(),
                        adapter.getLocalString("ISEditor_ImportController_Tip_LocaltitleIsNull"),
                        OConfirmFrame.ConfirmType.WARN,
                        new boolean[] { true, false, true }
                );

                // Closing is relabelled Cancel and gets no extra listener, so it saves nothing.
                confirm.getBtnClose().setText(adapter.getGlobalString("Global_Button_Cancel"));
                // The frame's own listener is removed from Yes so that Yes closes the frame and
                // runs continueSave instead of its default action.
                confirm.getBtnYes().removeActionListener(confirm);
                confirm.getBtnYes().addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        confirm.close();
                        continueSave();
                    }
                });

                ONormalFrame parentFrame = OISEditorTool.getParentFrame(page);
                // The parent frame is locked only when one is found; the confirm opens either way.
                if (parentFrame != null) {
                    confirm.lockFrame(parentFrame);
                }
                confirm.open();

                return;
            }

            continueSave();
        }
    }

    /**
     * Stores the edited snippet, moves the info index on by one and appends every parameter
     * snippet from the new index to the save list, then starts the continuing save thread. For
     * example, with 5 parameter snippets and index 1, the index becomes 2 and snippets 2, 3 and 4
     * are queued.
     */
    private void continueSave() {
        // 保存编辑内容
        InfoSnippet is = page.getValue_2();
        model.setInfoSnippet(is);

        int infoIndex = model.getInfoIndex();
        infoIndex++;
        model.setInfoIndex(infoIndex);
        for (int i = model.getInfoIndex(); i < model.getIsListParam().size(); i++) {
            model.getIsList().add(model.getIsListParam().get(i));
        }
        model.startContinueSaveImportThread();
    }

    /**
     * 显示数据的冲突解决界面
     *
     * @param conflict 冲突信息
     */
    @SuppressWarnings({ "rawtypes" })
    public void showISConflictFrame(ConflictResolutionEx conflict) {
        // This local model shadows the field and only feeds the panel; the controller's import
        // model is not changed here.
        PipsConflictResolveModel model = new PipsConflictResolveModel(
                conflict.getMapResolutionType(),
                conflict.getMapResolutionData()
        );

        OConflictResolvePanel panel = new OConflictResolvePanel(model);
        // Registering this controller routes the user's choice to conflictResolved below.
        panel.addConflictResolvedListener(this);

        OConflictResolveFrame frame = new OConflictResolveFrame(panel);
        OBaseFrame parent = OISEditorTool.getParentFrame(page);
        // The frame copies the parent's class and icon, is opened, and then locks the parent
        // frame.
        frame.setFrameClass(parent.getFrameClass());
        frame.setFrameIcon(parent.getFrameIcon());
        frame.open();
        frame.lockFrame(parent);
    }

    /**
     * 显示数据的冲突解决界面
     *
     * @param conflict 冲突信息
     */
    @SuppressWarnings("rawtypes")
    public void showISConflictFrame4ContinueSave(ConflictResolutionEx conflict) {
        PipsConflictResolveModel modelC = new PipsConflictResolveModel(
                conflict.getMapResolutionType(),
                conflict.getMapResolutionData()
        );

        OConflictResolvePanel panel = new OConflictResolvePanel(modelC);
        // Unlike showISConflictFrame, an anonymous listener handles the choice. It edits the
        // model's current snippet in place and sets the model's block and ignore flags instead of
        // calling doNextOrSave.
        panel.addConflictResolvedListener(
                new ConflictResolvedListener() {
                    @Override
                    @SuppressWarnings({ "unchecked" })
                    public void conflictResolved(ConflictResolvedEvent event) {
                        ConflictResolutionEx.ResolutionType resolutionType = event.getResolutionType();
                        Object value = event.getValue();

                        // 取消保存
                        if (resolutionType == null) {
                            model.setReturnmsg(
                                    adapter.getLocalString("ISEditor_OISEditorCopyController_Tip_GancelCopy")
                            );
                            model.fireISEditorModelChanged(
                                    new ISEditorModelChangeEvent(-1, OISEditorImportController.this)
                            );
                            model.setBlock(false);
                            model.setIgnore(true);

                            return;
                        }
                        if (resolutionType.equals(ConflictResolutionEx.ResolutionType.IGNORE)) {
                            model.setReturnmsg(
                                    adapter.getLocalString("ISEditor_OISEditorCopyController_Tip_GancelCopy")
                            );
                            model.fireISEditorModelChanged(
                                    new ISEditorModelChangeEvent(-1, OISEditorImportController.this)
                            );
                            model.setBlock(false);
                            model.setIgnore(true);

                            return;
                        }

                        // The other resolution types need a Map value; another value type makes
                        // this cast throw ClassCastException.
                        Map<String, Object> mapdata = (Map<String, Object>) value;
                        // RENAME and COPY take the new local title from the map. They reset
                        // "serialno" to 0 and clear "version" when the template enables those
                        // fields; only the first matching field name is changed.
                        if (resolutionType.equals(ConflictResolutionEx.ResolutionType.RENAME)
                                || resolutionType.equals(ConflictResolutionEx.ResolutionType.COPY)) {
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
                        } else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.COVER)) {
                            // COVER deletes the existing snippet whose id the map holds under
                            // "coverid" before the save goes on.
                            String delisid = (String) mapdata.get("coverid");
                            OISEditorProcessor.deleteInfoSnippet(delisid, true);
                        } else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
                            // MERGE2GROUP copies "serialno" from the map without a break, so every
                            // field named "serialno" gets it, and clears "version" if enabled.
                            MainStruct maincontent = model.getInfoSnippet().getMainstruct();
                            for (String fieldName : maincontent.getFieldNames()) {
                                if (fieldName.equals("serialno")) {
                                    maincontent.put(fieldName, mapdata.get("serialno"));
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
                        } else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.VERSION)) {
                            // VERSION copies "version" from the map and, if the template enables
                            // serial numbers, resets "serialno" to 0.
                            MainStruct maincontent = model.getInfoSnippet().getMainstruct();
                            for (String fieldName : maincontent.getFieldNames()) {
                                if (fieldName.equals("version")) {
                                    maincontent.put(fieldName, mapdata.get("version"));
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
                        }

                        // After any resolution other than cancel or IGNORE, the model is unblocked
                        // with ignore cleared. This also applies to a type that none of the
                        // branches above match.
                        model.setBlock(false);
                        model.setIgnore(false);
                    }
                }
        );

        OConflictResolveFrame frame = new OConflictResolveFrame(panel);
        OBaseFrame parent = OISEditorTool.getParentFrame(page);
        frame.setFrameClass(parent.getFrameClass());
        frame.setFrameIcon(parent.getFrameIcon());
        frame.open();
        frame.lockFrame(parent);
    }

    @SuppressWarnings({ "unchecked" })
    @Override
    public void conflictResolved(ConflictResolvedEvent event) {
        // 解冲成功后继续下一个导入
        if (event.getResolutionType() != null) {
            // IGNORE drops the last snippet of the save list and advances. The list must hold at
            // least one entry, since size - 1 is used as the index.
            if (event.getResolutionType().equals(ConflictResolutionEx.ResolutionType.IGNORE)) {
                int size = model.getIsList().size();
                model.getIsList().remove(size - 1);
                model.doNextOrSave();
                return;
            }

            ConflictResolutionEx.ResolutionType resolutionType = event.getResolutionType();
            Object value = event.getValue();
            // 只需继续执行操作即可
            model.addResolution(model.getInfoSnippet(), resolutionType, value);
            model.addToConflictCache(resolutionType, model.getInfoSnippet(), value);

            // 保存编辑内容
            InfoSnippet is = page.getValue_2();
            model.setInfoSnippet(is);
            model.doNextOrSave();
        }
    }
}
