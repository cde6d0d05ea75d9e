/*
 * Holds the state of a whole-snippet editor and runs its load, save and save-as work on background
 * threads, reporting each stage to listeners through model-change events. The constructor takes
 * the snippet, path and file type from the init map. startInitFirstThread then resolves the
 * snippet, label, switch path and source, and fires code 5. startSaveInfoThread and
 * startSaveAsInfoThread write a snippet through OISEditorProcessor and reload it by the returned
 * isid; on success they switch the editor type to OPEN, and a failed create or reload goes through
 * fireSaveFailed instead. For WHOLE_CREATE with an attached snippet, the save also links the new
 * snippet and the attached one to each other.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.RelationVal;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.AttachInfoParser;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OISEditorWholeModel extends OISEditorPanelModel {
    /**
     * Left area width, set to the work panel width minus LayoutUtil.getConnectWidth() by both
     * calculParams and setFrameState.
     */
    private int widthLeft;
    private boolean needClose;
    /**
     * Snippet written by SaveAsInfoThread; it has to be set through setInfoSaveAs before
     * startSaveAsInfoThread runs.
     */
    private InfoSnippet infoSaveAs;
    /**
     * When true, the next WHOLE_CREATE save sets the source ability type to "0" and clears this
     * flag, so it covers one save only; otherwise the type is "1".
     */
    private boolean abilitySend = false;
    private boolean right;
    private boolean dirty;
    /**
     * Read from the "attachInfo" init entry; together with hasAttach it decides whether a save
     * writes the two-way relation.
     */
    private InfoSnippet attachInfo;
    private boolean hasAttach; //带出类型
    private boolean send = false;  //送出类型
    private String label;  //名称变化，更新
    private boolean saveAndShowAttach;
    /**
     * Relation key from the init map; AttachInfoParser turns it into the relationship on the new
     * snippet's link, while the attached snippet's link stores it unchanged.
     */
    private String relation;

    /**
     * The constructor calls containsKey on this map directly, so it must not be null there, even
     * though init still checks it.
     */
    private Map<String, Object> initdata;

    /**
     * Work panel height minus function panel height, set by calculParams.
     */
    private int heightCompEditor;
    private int widthToolbarBtn;


    private InitFirstThread threadInitFirst;

    private UIAdapterUtil adapter;

    private String pathAttach;


    /**
     * A snippet under "infosnippet" takes precedence, and its percpath becomes the path;
     * "percpath" from the map is used only when there is no snippet. The file type defaults to
     * "html" when the map has none.
     */
    public OISEditorWholeModel(OISEditorFactory.OISEditorType editorType, Map<String, Object> initdata) {
        this.editorType = editorType;
        this.initdata = initdata;
        if (this.initdata.containsKey("infosnippet")) {
            // The entry must be an InfoSnippet, or the cast fails.
            infoSnippet = (InfoSnippet) this.initdata.get("infosnippet");
        }
        if (infoSnippet == null) {
            Object objPercPath = this.initdata.get("percpath");
            if (objPercPath != null) {
                path = objPercPath.toString();
            }
        } else {
            path = infoSnippet.getPercpath();
        }
        Object objFileType = this.initdata.get("filetype");
        if (objFileType != null) {
            fileType = objFileType.toString();
        } else {
            fileType = "html";
        }
        adapter = UIAdapterUtil.getInstance();
        widthToolbarBtn = adapter.getGlobalBaseSize("BUTTON_OTHER_MIN_WIDTH");
        needClose = false;
        saveAndShowAttach = false;
        right = true;
        dirty = false;
        log.info("WholeCreateInfo init,percpath:" + path);
    }

    public void calculParams() {
        // The panel sizes must be set before this call. For example, a 1000x800 work panel, a
        // 60-high function panel and a connect width of 10 give widthLeft 990 and heightCompEditor
        // 740.
        widthLeft = widthWorkPanel - LayoutUtil.getConnectWidth();
        heightCompEditor = heightWorkPanel - heightFuncPanel;
    }

    /**
     * 初始化
     */
    private void init() {
        // A null or blank path yields returncode -1 with the PathNull message, and no label or
        // frame title is set.
        if ((path != null) && !path.trim().isEmpty()) {
            // The snippet is loaded from the path only when the constructor received none.
            if (infoSnippet == null) {
                infoSnippet = OISEditorProcessor.initInfoSnippet(path);
            }
            // InitFirstThread still fires event 5 after this early return, so listeners must read
            // returncode to tell failure from success.
            if (infoSnippet == null) {
                returncode = -1;
                returnmsg = adapter.getLocalString("ISEditor_WholeModel_Tip_InitFailed");
                return;
            }
            isTempLate = infoSnippet.getIstemplate();
            //获取非结构化数据对象
            if (infoSnippet.getUnstruData() != null) {
                unstructData = infoSnippet.getUnstruData();
            } else if ((initdata != null) && initdata.containsKey("unstrucdata")) {
                unstructData = initdata.get("unstrucdata");
            }
            if (initdata != null) {
                Object attachObj = initdata.get("hasAttach");
                if (attachObj != null) {
                    // The entry must be a Boolean, or the cast fails.
                    hasAttach = (Boolean) attachObj;
                } else {
                    hasAttach = false;
                }
                Object attachInfoObj = initdata.get("attachInfo");
                if (attachInfoObj != null) {
                    attachInfo = (InfoSnippet) attachInfoObj;
                }
                Object relationObj = initdata.get("relation");
                if (relationObj != null) {
                    relation = (String) relationObj;
                }
                // A "label" init entry overrides the snippet's own label.
                Object labelObj = initdata.get("label");
                if (labelObj != null) {
                    label = labelObj.toString();
                } else {
                    label = infoSnippet.getLabel();
                }
                Object switchObj = initdata.get("switchpath");
                if (switchObj != null) {
                    switchPath = switchObj.toString();
                } else {
                    //作为路径切换下的整体创建标识
                    switchPath = path + "-" + label;
                }
                // Either the given InfoSource or a new empty one is attached, so the snippet has a
                // source after init whenever the map is present.
                Object objSource = initdata.get("source");
                if (objSource != null) {
                    infoSnippet.setSource((InfoSource) objSource);
                } else {
                    InfoSource source = new InfoSource();
                    infoSnippet.setSource(source);
                }
            } else {
                // Without an init map no source is set here; the save threads create one if it is
                // still null.
                label = infoSnippet.getLabel();
                switchPath = path + "-" + label;
            }
            // The localized title pattern receives the label as its single argument.
            setFrameTitle(String.format(adapter.getLocalString("ISEditor_WholeModel_Title"), label));
            returncode = 1;
        } else {
            returncode = -1;
            returnmsg = adapter.getLocalString("ISEditor_WholeModel_Tip_PathNull");
        }
    }

    public void startInitFirstThread() {
        // init runs off the calling thread, and its results reach listeners only through event 5.
        threadInitFirst = new InitFirstThread();
        threadInitFirst.setName("WholeCreateISInitThread");
        threadInitFirst.start();
    }

    class InitFirstThread extends Thread {
        public void run() {
            // Event 5 follows init whether it succeeded or not.
            init();
            //发布事件通知
            fireISEditorModelChanged(new ISEditorModelChangeEvent(5, OISEditorWholeModel.this));
        }
    }

    public void startSaveInfoThread() {
        SaveInfoThread createInfo = new SaveInfoThread();
        createInfo.setName("Create InfoSnippet");
        createInfo.start();

    }

    /**
     * Fires -1 before saving and 1 after, or 0 when the create or the reload fails. Only
     * WHOLE_CREATE creates a new snippet; for other editor types the current isid is only
     * reloaded.
     */
    class SaveInfoThread extends Thread {
        public void run() {
            log.info("Start WholeCreateInfo Save");
            //发布事件通知
            fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, OISEditorWholeModel.this));
            if (editorType.equals(OISEditorFactory.OISEditorType.WHOLE_CREATE)) {
                // The snippet's unstructured data becomes the model's, and its file path is queued
                // in listTempFiles.
                setUnstructData(infoSnippet.getUnstruData());
                if (infoSnippet.getUnstruData() != null) {
                    listTempFiles.add(infoSnippet.getUnstruData().getPath());
                }
                MainStruct mainStruct = infoSnippet.getMainstruct();
                // The main struct is marked with processmark before the create call.
                mainStruct.put("processmark", true);
                if (abilitySend) {
                    if (infoSnippet.getSource() == null) {
                        InfoSource source = new InfoSource();
                        source.setAbilityType("0");
                        infoSnippet.setSource(source);
                    } else {
                        infoSnippet.getSource().setAbilityType("0");
                    }
                    abilitySend = false;
                } else {
                    if (infoSnippet.getSource() == null) {
                        InfoSource source = new InfoSource();
                        source.setAbilityType("1");
                        infoSnippet.setSource(source);
                    } else {
                        infoSnippet.getSource().setAbilityType("1");
                    }
                }
                // The current label is written back so a renamed label is stored with the snippet.
                infoSnippet.setLabel(label);
                isid = OISEditorProcessor.createInfoSnippet(infoSnippet);
            }
            log.info("Completed WholeCreateInfo,isid:" + isid);
            // A null or empty isid skips the reload and counts as a failed save, the same as a
            // reload that returns null.
            InfoSnippet saved = isid == null || isid.isEmpty() ? null : OISEditorProcessor.getInfoSnippet(isid, "", false);
            if (saved == null) {
                fireSaveFailed();
                return;
            }
            // From here on the model holds the reloaded copy rather than the object that was
            // edited.
            infoSnippet = saved;
            // Linking happens only for WHOLE_CREATE with hasAttach and attachInfo set; editorType
            // is still unchanged at this point.
            if (hasAttach && attachInfo != null
                    && editorType.equals(OISEditorFactory.OISEditorType.WHOLE_CREATE)) {
                List<RelationVal> relationvals = new ArrayList<>();
                // Existing relations are copied into a new list, and the new link is appended.
                relationvals.addAll(infoSnippet.getRelationvals());
                //创建子信息关联信息
                RelationVal relationval = new RelationVal();
                relationval.setType(RelationType.PRIMARY_SLAVERY);
                relationval.setVtype(1);
                relationval.setInhertitle(attachInfo.getPercpath());
                // The parsed relationship is used first; when it is null or empty, the third
                // dash-separated part of the attached path is used instead.
                String relationShip = AttachInfoParser.getInstance().getRelationShip(relation);
                if (relationShip == null || relationShip.isEmpty()) {
                    relationShip = getRelation(attachInfo.getPercpath());
                }
                // The link points at the attached snippet with vtype 1; the attached snippet's
                // property map must hold "timeperiod", or toString fails.
                relationval.setVal(createRelation(
                        attachInfo.getId(),
                        attachInfo.getProperty().get("timeperiod").toString(),
                        relationShip,
                        1,
                        InfoSnippetHelper.getLocalTitleByInfo(attachInfo),
                        InfoSnippetHelper.getVersionByInfo(attachInfo),
                        InfoSnippetHelper.getSerialnoByInfo(attachInfo)));
                relationval.setIsauto(false);
                relationval.setStatus(false);
                relationvals.add(relationval);
                infoSnippet.setRelationvals(relationvals);
                // The new snippet is updated before the reverse link is written to the attached
                // one.
                OISEditorProcessor.updateInfoSnippet(infoSnippet);
                //反向更新attachInfo的relationvals
                List<RelationVal> relationvalsMain = new ArrayList<>();
                relationvalsMain.addAll(attachInfo.getRelationvals());
                RelationVal relationvalMain = new RelationVal();
                relationvalMain.setType(RelationType.PRIMARY_SLAVERY);
                relationvalMain.setVtype(1);
                relationvalMain.setInhertitle(infoSnippet.getPercpath());
                // The reverse link points at the new isid with vtype 0 and the raw relation key.
                relationvalMain.setVal(createRelation(
                        isid,
                        infoSnippet.getProperty().get("timeperiod").toString(),
                        relation,
                        0,
                        InfoSnippetHelper.getLocalTitleByInfo(infoSnippet),
                        InfoSnippetHelper.getVersionByInfo(infoSnippet),
                        InfoSnippetHelper.getSerialnoByInfo(infoSnippet)));
                relationvalMain.setIsauto(false);
                relationvalMain.setStatus(false);
                relationvalsMain.add(relationvalMain);
                attachInfo.setRelationvals(relationvalsMain);
                OISEditorProcessor.updateInfoSnippet(attachInfo);
            }
            // After a successful save the editor becomes OPEN, so later saves only reload the
            // isid.
            editorType = OISEditorFactory.OISEditorType.OPEN;
            //发布事件通知
            fireISEditorModelChanged(new ISEditorModelChangeEvent(1, OISEditorWholeModel.this));
        }
    }

    /**
     * 保存或另存失败：记下原因并发出事件0，编辑器留在本视图
     */
    private void fireSaveFailed() {
        log.error("WholeCreateInfo save failed,isid:" + isid);
        returncode = -1;
        returnmsg = adapter.getLocalString("ISEditor_BatchModel_Tip_SaveError");
        // needClose is reset so the caller keeps the editor open after event 0.
        setNeedClose(false);
        fireISEditorModelChanged(new ISEditorModelChangeEvent(0, OISEditorWholeModel.this));
    }

    private String getRelation(String path) {
        // For example, "a-b-c" gives "c", while "a-b", "a-b-c-d", null and "" give "".
        if (path == null || path.isEmpty()) return "";
        String[] split = path.split("-");
        if (split.length != 3) return "";
        return split[2];
    }

    private Object createRelation(
            String id,
            String tpid,
            String relationship,
            Integer vtype,
            String localtitle,
            String version,
            Integer serialno) {
        // Builds the relation value map: version is left out when it is null or empty, and
        // serialno when it is null. For example, version "" and serialno 2 give a map without
        // "version" but with "serialno" 2.
        Object ret = new HashMap<>();
        ((HashMap) ret).put("id", id);
        ((HashMap) ret).put("timeperiod", tpid);
        ((HashMap) ret).put("relationship", relationship);
        ((HashMap) ret).put("vtype", vtype);
        ((HashMap) ret).put("localtitle", localtitle);
        if (version != null && !version.isEmpty()) {
            ((HashMap) ret).put("version", version);
        }
        if (serialno != null) {
            ((HashMap) ret).put("serialno", serialno);
        }
        return ret;
    }

    public void startSaveAsInfoThread() {
        // infoSaveAs must be set first; the thread reads it without a null check.
        SaveAsInfoThread createInfo = new SaveAsInfoThread();
        createInfo.setName("Create InfoSnippet");
        createInfo.start();
    }

    /**
     * Always creates a new snippet from infoSaveAs, which must be set before the thread starts,
     * with ability type "1". Fires -2 before and 2 after, and the model then tracks the new
     * snippet; when the create or the reload fails it fires 0 instead.
     */
    class SaveAsInfoThread extends Thread {
        public void run() {
            fireISEditorModelChanged(new ISEditorModelChangeEvent(-2, OISEditorWholeModel.this));
            // The save-as snippet's unstructured data replaces the model's, and its file path is
            // queued in listTempFiles.
            setUnstructData(infoSaveAs.getUnstruData());
            if (infoSaveAs.getUnstruData() != null) {
                listTempFiles.add(infoSaveAs.getUnstruData().getPath());
            }
            MainStruct mainStruct = infoSaveAs.getMainstruct();
            mainStruct.put("processmark", true);
            if (infoSaveAs.getSource() == null) {
                InfoSource source = new InfoSource();
                source.setAbilityType("1");
                infoSaveAs.setSource(source);
            } else {
                infoSaveAs.getSource().setAbilityType("1");
            }
            isid = OISEditorProcessor.createInfoSnippet(infoSaveAs);
            InfoSnippet saved = isid == null || isid.isEmpty() ? null : OISEditorProcessor.getInfoSnippet(isid, "", false);
            if (saved == null) {
                fireSaveFailed();
                return;
            }
            // The model now tracks the new snippet, not the one it was opened with.
            infoSnippet = saved;
            editorType = OISEditorFactory.OISEditorType.OPEN;
            fireISEditorModelChanged(new ISEditorModelChangeEvent(2, OISEditorWholeModel.this));
        }
    }

    @Override
    public void setUnstructFilePath(String unstructFilePath) {
        this.unstructFilePath = unstructFilePath;
    }

    @Override
    public void setEditorType(OISEditorFactory.OISEditorType editorType) {
        super.setEditorType(editorType);
    }

    @Override
    public FrameState getFrameState() {
        return frameState;
    }

    @Override
    public void setFrameState(FrameState frameState) {
        this.frameState = frameState;
        // widthLeft is recomputed from the current work panel width, but heightCompEditor is left
        // as it was.
        setWidthLeft(widthWorkPanel - LayoutUtil.getConnectWidth());
    }

    public int getHeightCompEditor() {
        return heightCompEditor;
    }

    public void setHeightCompEditor(int heightCompEditor) {
        this.heightCompEditor = heightCompEditor;
    }

    public int getWidthLeft() {
        return widthLeft;
    }

    public void setWidthLeft(int widthLeft) {
        this.widthLeft = widthLeft;
    }

    public int getWidthToolbarBtn() {
        return widthToolbarBtn;
    }

    public void setWidthToolbarBtn(int widthToolbarBtn) {
        this.widthToolbarBtn = widthToolbarBtn;
    }

    public boolean isNeedClose() {
        return needClose;
    }

    public void setNeedClose(boolean needClose) {
        this.needClose = needClose;
    }


    public InfoSnippet getInfoSaveAs() {
        return infoSaveAs;
    }

    public void setInfoSaveAs(InfoSnippet infoSaveAs) {
        this.infoSaveAs = infoSaveAs;
    }

    public boolean isAbilitySend() {
        return abilitySend;
    }

    public void setAbilitySend(boolean abilitySend) {
        this.abilitySend = abilitySend;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public InfoSnippet getAttachInfo() {
        return attachInfo;
    }

    public boolean hasAttach() {
        return hasAttach;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSaveAndShowAttach() {
        return saveAndShowAttach;
    }

    public void setSaveAndShowAttach(boolean saveAndShowAttach) {
        this.saveAndShowAttach = saveAndShowAttach;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getPathAttach() {
        return pathAttach;
    }

    public void setPathAttach(String pathAttach) {
        this.pathAttach = pathAttach;
    }
}
