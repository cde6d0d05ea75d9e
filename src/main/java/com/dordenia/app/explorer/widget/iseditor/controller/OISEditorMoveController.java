/*
 * Drives the move editor page. DO_MOVE checks the target path for conflicts, then either starts
 * the move thread directly or opens a conflict frame whose choice comes back to conflictResolved.
 * setModel and setPage must be called before any action arrives. Both the no-conflict path and
 * conflictResolved add an entry to the model's conflict cache before starting the move thread. A
 * cancelled or empty resolution stops the loading state that DO_MOVE started.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedListener;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorMoveModel;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorMovePanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolveFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolvePanel;
import com.dordenia.app.explorer.widget.iseditor.view.model.PipsConflictResolveModel;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

public class OISEditorMoveController implements ActionListener, ConflictResolvedListener {

    private OISEditorMovePanel page;

    private OISEditorMoveModel model;

    /**
     * Supplies localized strings for the alert and conflict frame titles and the empty-topic
     * message.
     */
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public OISEditorMoveController() {
    }

    public void setModel(OISEditorMoveModel model) {
        this.model = model;
    }

    public void setPage(OISEditorMovePanel page) {
        this.page = page;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (command.equals("DO_MOVE")) {
            // An empty topic shows an alert and returns before loading starts, so nothing needs to
            // be stopped.
            if (page.getCurTopic().isEmpty()) {
                showAlertRenameFrame(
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

            // Loading begins before the check. Every later exit leads either to
            // startMoveInfoThread or to stopLoading in conflictResolved, so each DO_MOVE that
            // reaches here ends one way or the other.
            model.startLoading();
            page.getValue_2();

            // 判断是否冲突
            Map<String, Object> mapdata = new HashMap<String, Object>();
            mapdata.put("usetype", OISEditorFactory.OISEditorType.MOVE);
            mapdata.put("percpath", model.getPath());
            mapdata.put("localtitle", page.getCurTopic());
            mapdata.put("version", InfoSnippetHelper.getVersionByInfo(model.getInfoSnippet()));
            // The file type is derived from the snippet's data format, not from a file extension.
            String fileType = OISEditorTool.getFileTypeByName(
                    InfoSnippetHelper.getDFormatByInfo(model.getInfoSnippet())
            );
            mapdata.put("filetype", fileType);
            mapdata.put("label", model.getLabel());
            // Passing the cache lets the check see topics already claimed earlier in this move.
            mapdata.put("attachCheck", model.getConflictCache());// 存储数据冲突信息

            ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
            conflict.startcheck();

            if (conflict.isConflict()) {
                showISConflictFrame(conflict);
            } else {
                // With no conflict, the current topic is cached as a RENAME entry before the move
                // thread starts.
                model.addToConflictCache(
                        ConflictResolutionEx.ResolutionType.RENAME, model.getInfoSnippet(), page.getCurTopic()
                );
                model.startMoveInfoThread();
            }
        } else if (command.equals("CANCEL")) {
            // CANCEL hands the current item to the model's cancel thread; CANCEL_ALL ends the
            // editor with event code 3.
            model.startCancelInfoThread();
        } else if (command.equals("CANCEL_ALL")) {
            page.fireISEditorChanged(new ISEditorEvent(3, null));
        }
    }

    /**
     * Builds an alert titled with the global alert string in the parent's frame class, opens it
     * and locks the parent frame.
     */
    private void showAlertRenameFrame(String msg) {
        OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
        OAlertFrame alertFrame = new OAlertFrame(
                adapter.getGlobalString("Global_Title_Alert"),
                parentFrame.getFrameClass(),
                msg);
        alertFrame.open();
        alertFrame.lockFrame(parentFrame);
    }

    /**
     * 显示数据的冲突解决界面
     *
     * @param conflict 冲突信息
     */
    @SuppressWarnings({ "rawtypes" })
    public void showISConflictFrame(ConflictResolutionEx conflict) {
        // This local model shadows the field and only feeds the panel; the move model itself is
        // untouched here.
        PipsConflictResolveModel model = new PipsConflictResolveModel(
                conflict.getMapResolutionType(),
                conflict.getMapResolutionData()
        );

        OConflictResolvePanel panel = new OConflictResolvePanel(model);
        // Registering this controller routes the user's choice to conflictResolved below.
        panel.addConflictResolvedListener(this);

        OConflictResolveFrame frame = new OConflictResolveFrame(panel);
        // The frame gets the global alert title and copies the parent's class and icon before it
        // opens and locks the parent.
        frame.setTitle(adapter.getGlobalString("Global_Title_Alert"));
        OBaseFrame parent = OISEditorTool.getParentFrame(page);
        frame.setFrameClass(parent.getFrameClass());
        frame.setFrameIcon(parent.getFrameIcon());
        frame.open();
        frame.lockFrame(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void conflictResolved(ConflictResolvedEvent event) {
        ConflictResolutionEx.ResolutionType resolutionType = event.getResolutionType();
        Object value = event.getValue();

        // 只需继续执行移动操作即可
        if (resolutionType != null && value != null) {
            Map<String, Object> mapdata = (Map<String, Object>) value;

            // RENAME takes the new local title from the map. It resets "serialno" to 0 and clears
            // "version" when the template enables them; only the first matching field is changed.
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
            } else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.COVER)) {
                // COVER deletes nothing here; it records the "coverid" value on the model through
                // addCoveredIsid, and toString fails if that key is absent.
                model.addCoveredIsid(mapdata.get("coverid").toString());
            } else if (resolutionType.equals(ConflictResolutionEx.ResolutionType.MERGE2GROUP)) {
                // MERGE2GROUP copies "serialno" from the map to every field of that name (no
                // break) and clears "version" if enabled.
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
                // VERSION copies "version" from the map and, if the template enables serial
                // numbers, resets "serialno" to 0.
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

            // Every non-null resolution is cached against the current snippet before the move
            // thread starts, including a type that no branch above matches.
            model.addToConflictCache(resolutionType, model.getInfoSnippet(), value);
            model.startMoveInfoThread();
        } else {
            model.stopLoading();
        }
    }
}
