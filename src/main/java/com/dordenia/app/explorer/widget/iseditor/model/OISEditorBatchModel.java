/*
 * Backs an editor that opens one or more snippets at once and keeps one of them current. The
 * constructor only parses the open request into listIsid, mapTpids and a few flags.
 * startInitFirstThread then runs init on a background thread, which fills mapInfoData and copies
 * the chosen entry into the parent's fields (isid, infoSnippet, path, switchPath, frameTitle).
 * Body loading, save, save-as and paging all build on that state, and listeners learn of progress
 * through numbered ISEditorModelChangeEvent codes: -5 init done, 4 body loaded, -1/0/1/9 save
 * steps, 2 save-as done and 8 current snippet switched. The background threads and callers read
 * and write the same fields, so init must have finished before any other start method is called.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.RelationVal;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Works directly on protected state inherited from OISEditorPanelModel (listIsid, mapTpids, isid,
 * infoSnippet, path, switchPath, frameTitle, listTempFiles, returncode, returnmsg) rather than
 * keeping copies of it.
 */
public class OISEditorBatchModel extends OISEditorPanelModel {
    /**
     * Joins the four parts of a group key in groupIsView, so a view with timeperiod T1, inhertitle
     * A/B, label x and no localtitle gets the key "T1.A/B.x.".
     */
    private static final String SEPARATOR = ".";
    private int widthLeft;
    private int heightCompEditor;
    private int widthToolbarBtn;
    /**
     * Both flags start as true in the constructor and change only through their setters.
     */
    private boolean right;
    private boolean down;
    /**
     * Set by init to true when more than one entry is left in listIsid after failed loads are
     * removed.
     */
    private boolean needShowGroup;
    /**
     * Set by init when no current snippet could be chosen; callers check it after event -5.
     */
    private boolean needClose;
    /**
     * Keyed by isid and filled in listIsid order because it is a LinkedHashMap; it is created only
     * when listIsid is non-empty, so it stays null if the request held no ids.
     */
    private Map<String, InfoData> mapInfoData;
    /**
     * The entry that setIsid and init copy into the parent's fields; getIsView and groupIsView
     * read it.
     */
    private InfoData curInfoData;
    /**
     * Both thread lists are created near the end of init and kept only so that stop() can reach
     * every thread that was started.
     */
    private List<SaveInfoThread> listThreadSaveInfo;
    private List<LoadUnstrucDataThread> listThreadLoadUnstrucData;
    private InitFirstThread threadInitFirst;
    private SaveAsInfoThread threadSaveasInfo;
    /**
     * Must hold the snippet to copy before startSaveAsInfoThread; after a successful save-as it is
     * replaced by the reloaded copy.
     */
    private InfoSnippet infoSaveAs; // 存储另存数据
    private boolean update;
    private boolean batch;
    private String showIsid;
    private boolean hasAttach;
    /**
     * Ids queued by addToRelationUpdate; SaveInfoThread reads this list but does not clear it.
     */
    private List<String> listNeedUpdateIds;
    /**
     * Reset to false after each successful save.
     */
    private boolean send = false;
    /**
     * When true, the next save marks the snippet's source with ability type "0" and clears this
     * flag, so only that one save gets "0".
     */
    private boolean abilitySend = false;
    private UIAdapterUtil adapter;
    private int groupListH; // 机制右侧工具条分组列表高度
    /**
     * Released by SaveInfoThread right after the update call, and by startSaveInfoThread if the
     * thread cannot be started.
     */
    private boolean savelock = false; // 保存透传锁

    /**
     * mapIsViewGroup holds the groups built by groupIsView, and listEntry holds the same entries
     * in order so that paging can step through them by index.
     */
    private Map<String, List<IsView>> mapIsViewGroup;
    private List<Map.Entry<String, List<IsView>>> listEntry;
    /**
     * Either supplied as "IsViews" in the open request, which makes init skip the query, or filled
     * by initIsView.
     */
    private List<IsView> listIsView;
    /**
     * isids and isidsNext are only stored and returned here.
     */
    private List<String> isids;

    private List<String> isidsNext;

    /**
     * @param editorType 打开类型,不可为空.
     */
    public OISEditorBatchModel(OISEditorFactory.OISEditorType editorType, Map<String, Object> initdata) {
        // Reads each option from initdata by key; a missing key leaves the inherited default,
        // except hasAttach, which falls back to false.
        super();
        adapter = UIAdapterUtil.getInstance();
        this.editorType = editorType;
        // tpid
        Object objtpid = initdata.get("tpid");
        // The tpid value is cast to HashMap, so it maps isid to tpid and must be a HashMap or the
        // cast fails.
        if (objtpid != null)
            mapTpids = (HashMap<String, String>) objtpid;

        // isid
        Object objisid = initdata.get("isid");
        if (objisid != null) {
            // List form: each element is trimmed and split on commas, and ids already in listIsid
            // are skipped; for example ["a,b", "b"] gives [a, b], and " a, b " gives "a" and " b"
            // because the parts themselves are not trimmed.
            if (objisid instanceof ArrayList) {
                List<String> paramIsid = (ArrayList<String>) objisid;
                if (!paramIsid.isEmpty()) {
                    for (int i = 0; i < paramIsid.size(); i++) {
                        String param = paramIsid.get(i);
                        String[] splitParam = param.trim().split(",");
                        // split always returns at least one element, so an empty element yields ""
                        // and that "" is added to listIsid; init later skips empty ids.
                        if (splitParam != null && splitParam.length >= 1) {
                            if (splitParam.length > 1) {
                                int lenth = splitParam.length;
                                for (int j = 0; j < lenth; j++) {
                                    if (!listIsid.contains(splitParam[j])) {
                                        listIsid.add(splitParam[j]);
                                    }
                                }
                            } else {
                                if (!listIsid.contains(splitParam[0])) {
                                    listIsid.add(splitParam[0]);
                                }
                            }
                        }
                    }
                }
            } else if (objisid instanceof String) {
                // String form: parts that are blank after trimming are dropped, but the kept parts
                // are not trimmed, and unlike the list form repeated ids are not filtered out.
                String[] isids = objisid.toString().split(",");
                for (int i = 0; i < isids.length; i++) {
                    if (isids[i] != null && !isids[i].trim().isEmpty()) {
                        listIsid.add(isids[i]);
                    }
                }
            }
        }
        log.info("OpenInfo,isid:" + listIsid.toString());
        // switchPath
        Object objSwitchPath = initdata.get("switchpath");
        if (objSwitchPath != null)
            switchPath = objSwitchPath.toString();
        // showisid
        Object objShowisid = initdata.get("showisid");
        if (objShowisid != null)
            showIsid = objShowisid.toString();
        // hasattach
        Object objHasAttach = initdata.get("hasAttach");
        if (objHasAttach != null)
            hasAttach = (Boolean) objHasAttach;
        else
            hasAttach = false;
        // 页面翻取标志之前标签标题的列表
        Object objIsView = initdata.get("IsViews");
        // When given, this list makes init skip the page-turning query.
        if (objIsView != null)
            listIsView = (List<IsView>) objIsView;

        // 编辑器最大化或最小化
        right = true;
        // 是否向下展开
        down = true;
        // 标签按钮最小宽度
        widthToolbarBtn = UIAdapterUtil.getInstance().getGlobalBaseSize("BUTTON_OTHER_MIN_WIDTH");
        // 机制右侧工具条分组列表高度
        groupListH = adapter.getLocalBaseSize("ISEDITOR_COMP_ISGROUP_HEIGHT");
    }

    /**
     * Derives layout sizes from the inherited panel sizes, so those sizes must be set first; for
     * example a work panel width of 1000 and a connect width of 10 give widthLeft 990.
     */
    public void calculParams() {
        widthLeft = widthWorkPanel - LayoutUtil.getConnectWidth();
        heightCompEditor = heightWorkPanel - heightFuncPanel;
    }

    /**
     * Runs on InitFirstThread; returncode is -1 with a localized "no info" message when nothing
     * can be shown, and 1 otherwise.
     */
    private void init() {
        if (listIsid.size() < 1) {
            returncode = -1;
            returnmsg = adapter.getLocalString("ISEditor_BatchModel_Tip_NoInfo");
        } else {

            mapInfoData = new LinkedHashMap<String, InfoData>();
            returncode = 1;
            returnmsg = "";
            List<String> listErr = new ArrayList<String>();
            // Each id is loaded with its tpid from mapTpids, which is null when the request gave
            // none; ids that fail to load are collected in listErr and removed only after the
            // loop, so listIsid is not changed while it is being iterated.
            for (int i = 0; i < listIsid.size(); i++) {
                String tempIsid = listIsid.get(i);
                // Empty ids are skipped here but not added to listErr, so they stay in listIsid
                // and still count toward its size and its last entry.
                if (tempIsid.isEmpty())
                    continue;
                InfoData infoData = new InfoData();
                String tempTpid = mapTpids.get(tempIsid);
                InfoSnippet tempInfoSnippet = OISEditorProcessor.getInfoSnippet(tempIsid, tempTpid, false);
                if (tempInfoSnippet == null) {
                    log.info("OpenInfo failed,isid:" + tempIsid);
                    listErr.add(tempIsid);
                } else {
                    log.info("OpenInfo success,isid:" + tempIsid);
                    infoData.setIsid(tempIsid);
                    infoData.setTpid(tempTpid);
                    infoData.setInfo(tempInfoSnippet);
                    // Without a switch path from the request, each snippet gets percpath + "-" +
                    // label, for example "A/B" and "x" give "A/B-x"; with one, every snippet
                    // shares it.
                    if (switchPath == null || switchPath.isEmpty()) {
                        infoData.setSwitchPath(tempInfoSnippet.getPercpath() + "-" + tempInfoSnippet.getLabel());
                    } else {
                        infoData.setSwitchPath(switchPath);
                    }
                    // Stays NULL until startLoadUnstrucData runs for this snippet.
                    infoData.setStateUnstrucData(InfoData.UnstrucDataState.NULL);
                    mapInfoData.put(tempIsid, infoData);
                }
            }
            listIsid.removeAll(listErr);
            if (listIsid.size() < 1) {
                returncode = -1;
                returnmsg = adapter.getLocalString("ISEditor_BatchModel_Tip_NoInfo");
            } else {
                // showIsid wins only if it was loaded; otherwise the last id in listIsid becomes
                // current, so for [a, b, c] with no showIsid the current one is c.
                if (showIsid != null && !showIsid.isEmpty() && listIsid.contains(showIsid)) {
                    isid = showIsid;
                } else {
                    // 显示最后打开的一条infoSnippet
                    isid = listIsid.get(listIsid.size() - 1);
                }
                curInfoData = mapInfoData.get(isid);
            }

            // curInfoData is still null when listIsid was empty from the start or its chosen entry
            // has no map entry; returning here skips creating the thread lists below.
            if (curInfoData == null) {
                needClose = true;
                return;
            } else {
                needClose = false;
                // Copies the chosen entry into the parent's fields that the editor views read.
                path = curInfoData.getInfo().getPercpath();
                tpid = curInfoData.getTpid();
                infoSnippet = curInfoData.getInfo();
                switchPath = curInfoData.getSwitchPath();
                frameTitle = curInfoData.getFrameTitle();

                // 页面翻取标志之前标签标题的列表
                if (listIsView == null)
                    initIsView();
            }
        }

        // Reached only when a current snippet exists; startLoadUnstrucData and startSaveInfoThread
        // add to these lists, so they depend on init having got this far.
        listThreadSaveInfo = new ArrayList<SaveInfoThread>();
        listThreadLoadUnstrucData = new ArrayList<LoadUnstrucDataThread>();

        // 编辑状态初始化
        // (判断信息片是否可编辑,true:可编辑,false:不可编辑)
        // 查看当前的无限体时间段是否跟infosnippet当前时间段一致
        editable = DordeniaSystem.getInstance().getTimePeriod().isCurrent();
        editable = true;

        update = true;
        batch = false;
        // One remaining id hides the group list; two or more show it.
        if (listIsid.size() > 1) {
            needShowGroup = true;
        } else {
            needShowGroup = false;
        }
    }

    /**
     * Runs init off the calling thread; event -5 fires when it ends, whether or not a snippet was
     * opened, so listeners must check needClose and returncode.
     */
    public void startInitFirstThread() {
        threadInitFirst = new InitFirstThread();
        threadInitFirst.setName("OpenInfoSnippetInitThread");
        threadInitFirst.start();
    }

    class InitFirstThread extends Thread {
        public void run() {
            init();
            // 加载数据完成,触发加载完成消息
            fireISEditorModelChanged(new ISEditorModelChangeEvent(-5,
                    OISEditorBatchModel.this));
        }
    }

    /**
     * The info must be a snippet loaded by init, because its id is looked up in mapInfoData; each
     * path here ends by firing event 4, except the threaded one, which fires it from
     * LoadUnstrucDataThread.
     */
    public void startLoadUnstrucData(InfoSnippet info) {
        // 进入加载正文信息
        Object dcontent = info.getMainstruct().get("dcontent");
        // Templates that don't use a body skip all checks and go straight to the else branch at
        // the end.
        if (InfoSnippetHelper.isEnableUnstrucData(info.getIstemplate())) {
            if (dcontent == null) {
                // 正文字段为null
                log.error("LoadUnstrucData:dcontent is null,isid:" + info.getId());
                loadDefaultData(info);
                return;
            }

            if (dcontent instanceof String && dcontent.toString().isEmpty()) {
                // 正文字段为空
                log.error("LoadUnstrucData:dcontent is empty string,isid:" + info.getId());
                loadDefaultData(info);
                return;
            }

            // A body of zero or one byte is treated like a missing body, and a default document is
            // made instead.
            if (dcontent instanceof byte[] && ((byte[]) dcontent).length <= 1) {
                // byte[]长度不大于1
                log.error("LoadUnstrucData:dcontent is byte[] and lenth<=1,isid:" + info.getId());
                loadDefaultData(info);
                return;
            }

            // 正文加载过
            if (info.getUnstruData() != null && info.getUnstruData().getPath() != null
                    && !info.getUnstruData().getPath().isEmpty()) {
                // A non-empty body path means the body was already written to a file, so it is
                // marked LOADED without writing again.
                mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADED);
                // 加载结束
                fireISEditorModelChanged(new ISEditorModelChangeEvent(4,
                        info.getId()));
                return;
            }

            byte[] unstrucByte = (byte[]) dcontent;
            if (unstrucByte.length > 1) {
                LoadUnstrucDataThread threadLoadUnstruc = new LoadUnstrucDataThread();
                threadLoadUnstruc.setName("LoadUnstrucDataThread");

                threadLoadUnstruc.setInfo(info);
                // Kept in the list before start so that stop() can find it.
                listThreadLoadUnstrucData.add(threadLoadUnstruc);

                threadLoadUnstruc.start();
            }
        } else {
            // 对于不能使用正文的类型模版,直接触发加载完成消息
            mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADED);
            // 加载结束
            fireISEditorModelChanged(new ISEditorModelChangeEvent(4,
                    info.getId()));
        }
    }

    /**
     * Makes a new empty document only when dformat maps to word, ppt or excel; for other types no
     * body is attached, but the snippet is still marked LOADED and event 4 fires.
     */
    private void loadDefaultData(InfoSnippet info) {
        // 根据扩展名创建文档
        Object objformat = info.getMainstruct().get("dformat");
        String fileTypeByName = null;
        if (objformat != null) {
            fileTypeByName = OISEditorTool.getFileTypeByName(objformat.toString());
        } else {
            fileTypeByName = OISEditorTool.getFileTypeByName(null);
        }
        if (fileTypeByName.equals("word") || fileTypeByName.equals("ppt") || fileTypeByName.equals("excel")) {
            UnstruData unstrudata = new UnstruData();
            unstrudata.setPath(OISEditorTool.createNewDocument(fileTypeByName.toString()));
            mapInfoData.get(info.getId()).getInfo().setUnstruData(unstrudata);
        }
        mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADED);
        // 加载结束
        fireISEditorModelChanged(new ISEditorModelChangeEvent(4,
                info.getId()));
    }

    /**
     * setInfo must be called before start, because run reads info at once.
     */
    class LoadUnstrucDataThread extends Thread {
        private InfoSnippet info;

        @Override
        public void run() {
            log.info("Start LoadUnstrucData,isid:" + info.getId());
            // LOADING shows that a write is in progress until the LOADED state below is set.
            mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADING);
            byte[] dcondent = (byte[]) info.getMainstruct().get("dcontent");
            String extension = (String) info.getMainstruct().get("dformat");

            // The file name is the current time in milliseconds and a random UUID plus the dformat
            // extension, under tmpdata, for example TEMP_DIR + "tmpdata/<ms>_<uuid>.doc".
            String filepath = Utils.TEMP_DIR + "tmpdata/" + String.valueOf(System.currentTimeMillis()) + "_"
                    + UUID.randomUUID().toString() + "." + extension;
            // 加载正文
            boolean loadUnstruData = OISEditorProcessor.loadUnstruData(dcondent, filepath, mapTpids.get(info.getId()));
            log.info("LoadUnstrucData isSuccessed:" + loadUnstruData + "," + isid + ":" + info.getId());
            // Only files that were written are recorded in the inherited listTempFiles.
            if (loadUnstruData) {
                listTempFiles.add(filepath);
            }
            // The UnstruData is attached and LOADED plus event 4 follow even when the write
            // failed, so listeners cannot tell failure from success by the event alone.
            UnstruData data = new UnstruData();
            data.setFormat(extension);
            data.setPath(filepath);
            data.setSize(OFileTool.getFileSize(filepath));
            info.setUnstruData(data);
            mapInfoData.get(info.getId()).setStateUnstrucData(InfoData.UnstrucDataState.LOADED);
            // 加载结束
            fireISEditorModelChanged(new ISEditorModelChangeEvent(4,
                    info.getId()));
        }

        public InfoSnippet getInfo() {
            return info;
        }

        public void setInfo(InfoSnippet info) {
            this.info = info;
        }

    }

    /**
     * The thread is added to listThreadSaveInfo before it starts so that stop() can reach it.
     */
    public void startSaveInfoThread() {
        try {
            log.info("create new Thread:SaveOrUpdateInfoSnippetThread");
            SaveInfoThread threadSaveInfo = new SaveInfoThread();
            listThreadSaveInfo.add(threadSaveInfo);
            threadSaveInfo.setName("SaveOrUpdateInfoSnippetThread");
            threadSaveInfo.start();
        } catch (Throwable ex) {
            // If creating or starting the thread throws, savelock is released so that a later save
            // can run, and heap figures are logged in megabytes: with m = 1048576, 536870912 used
            // bytes log as 512.
            setSavelock(false);
            MemoryMXBean mem = ManagementFactory.getMemoryMXBean();
            MemoryUsage heap = mem.getHeapMemoryUsage();
            int m = 1024 * 1024;
            log.info("Heap committed:" + heap.getCommitted() / m + " init:" + heap.getInit() / m + " max:"
                    + heap.getMax() / m + " used:" + heap.getUsed() / m);
            log.error(OriLog.logStack(ex));
        }

    }

    /**
     * Runs one save of the current snippet. It fires -1 with a "saving" message, removes any
     * back-relation held by snippets queued through addToRelationUpdate, and marks the snippet for
     * format processing before updating it. It then fires 0 on failure, also when the saved
     * snippet cannot be reloaded, or 1 on success, and always fires 9 last. savelock is released
     * after the update call returns, whatever its result.
     */
    class SaveInfoThread extends Thread {
        @SuppressWarnings("unchecked")
        public void run() {
            // 触发状态改变
            setReturnmsg(String.format(adapter.getLocalString("ISEditor_BatchModel_Tip_Saving"),
                    InfoSnippetHelper.getLocalTitleByInfo(infoSnippet)));
            fireISEditorModelChanged(new ISEditorModelChangeEvent(-1,
                    OISEditorBatchModel.this));

            log.info(
                    "start updateInfoSnippet,isid：" + infoSnippet.getId() + "，ISVersion:"
                            + infoSnippet.getMainstruct().get("version") + ",ISSerialno:"
                            + infoSnippet.getMainstruct().get("serialno"));

            // Each queued id is loaded and searched for a PRIMARY_SLAVERY relation whose value map
            // has "id" equal to the current snippet's id; the first match is removed and that
            // snippet is updated.
            if (listNeedUpdateIds != null && !listNeedUpdateIds.isEmpty()) {
                // 拖拽新建关系时，在源机制删除关系
                for (int i = 0; i < listNeedUpdateIds.size(); i++) {
                    InfoSnippet updateInfoSnippet = OISEditorProcessor.getInfoSnippet(listNeedUpdateIds.get(i), "",
                            false);
                    if (updateInfoSnippet != null) {
                        List<RelationVal> relationvals = new ArrayList<RelationVal>();
                        // The relations are copied into a new list, which is edited and then set
                        // back on the snippet with setRelationvals.
                        relationvals.addAll(updateInfoSnippet.getRelationvals());
                        RelationVal need = null;
                        for (int j = 0; j < relationvals.size(); j++) {
                            need = null;
                            RelationType type = relationvals.get(j).getType();
                            Object val = relationvals.get(j).getVal();
                            if (type.equals(RelationType.PRIMARY_SLAVERY) && val instanceof HashMap) {
                                Object id = ((HashMap<String, Object>) val).get("id");
                                if (id.equals(infoSnippet.getId())) {
                                    need = relationvals.get(j);
                                    break;
                                }
                            }
                        }
                        if (need != null) {
                            relationvals.remove(need);
                            updateInfoSnippet.setRelationvals(relationvals);
                            OISEditorProcessor.updateInfoSnippet(updateInfoSnippet);
                            // This break leaves the outer loop, so at most one queued snippet is
                            // updated per save, and any later ids in the queue are not checked.
                            break;
                        }

                    }
                }
            }

            // 设置格式处理标记
            MainStruct mainStruct = infoSnippet.getMainstruct();
            // Marks the snippet for format processing on the server side of the update.
            mainStruct.put("processmark", true);
            // Ability type "0" is used for exactly one save after setAbilitySend(true); every
            // other save writes "1", and a source is created first if the snippet has none.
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

            String id = OISEditorProcessor.updateInfoSnippet(infoSnippet);
            setSavelock(false);
            // A null or blank id skips the reload, and either case leads to the failure branch
            // with returncode -1.
            InfoSnippet saved = id == null || id.trim().isEmpty() ? null
                    : OISEditorProcessor.getInfoSnippet(id, mapTpids.get(id), false);
            if (saved == null) {
                log.error("UpdateInfoSnippet failed,isid" + infoSnippet.getId());
                setReturncode(-1);
                setReturnmsg(adapter.getLocalString("ISEditor_BatchModel_Tip_SaveError"));
                // 触发状态改变
                fireISEditorModelChanged(new ISEditorModelChangeEvent(0,
                        OISEditorBatchModel.this));
            } else {
                log.info("UpdateInfoSnippet success,isid:" + id);
                setReturncode(1);
                // The reloaded snippet becomes current; its map entry is looked up by the id the
                // update returned.
                isid = id;
                infoSnippet = saved;

                // 获取原有infodata
                InfoData oldInfo = mapInfoData.get(isid);
                // 设置新数据
                infoSnippet.setUnstruData(oldInfo.getInfo().getUnstruData());
                oldInfo.setInfo(infoSnippet);

                frameTitle = oldInfo.getFrameTitle();
                // 触发保存成功
                fireISEditorModelChanged(new ISEditorModelChangeEvent(1,
                        OISEditorBatchModel.this));
                send = false;
            }
            fireISEditorModelChanged(new ISEditorModelChangeEvent(9,
                    OISEditorBatchModel.this));
        }
    }

    /**
     * Only the latest save-as thread is kept, and no lock is taken here, unlike a normal save.
     */
    public void startSaveAsInfoThread() {
        threadSaveasInfo = new SaveAsInfoThread();
        threadSaveasInfo.setName("SaveAsInfoSnippetThread");
        threadSaveasInfo.start();
    }

    /**
     * The save-as snippet must be set with setInfoSaveAs before start. It always gets ability type
     * "1". A null or empty id from createInfoSnippet, or a failed reload, fires 0; otherwise the
     * reloaded snippet replaces infoSaveAs before event 2 fires.
     */
    class SaveAsInfoThread extends Thread {
        public void run() {
            log.info("Start saveAsInfoSnippet");
            // 触发状态改变
            setReturnmsg(String.format(
                    adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Saveasing"),
                    InfoSnippetHelper.getLocalTitleByInfo(infoSaveAs)));
            fireISEditorModelChanged(new ISEditorModelChangeEvent(-1,
                    OISEditorBatchModel.this));

            // 设置格式处理标记
            MainStruct mainStruct = infoSaveAs.getMainstruct();
            // Save-as sets the same processing mark as a normal save but ignores abilitySend.
            mainStruct.put("processmark", true);
            if (infoSaveAs.getSource() == null) {
                InfoSource source = new InfoSource();
                source.setAbilityType("1");
                infoSaveAs.setSource(source);
            } else {
                infoSaveAs.getSource().setAbilityType("1");
            }

            // 调用新增信息片
            String saveAsId = OISEditorProcessor.createInfoSnippet(infoSaveAs);
            InfoSnippet saved = null;
            if (saveAsId != null && !saveAsId.trim().isEmpty()) {
                log.info("SaveAsInfoSnippet success,isid:" + saveAsId);
                // 为另存model的Info设置id,其他字段已经设置
                infoSaveAs.setId(saveAsId);
                saved = OISEditorProcessor.getInfoSnippet(saveAsId, "", false);
            }
            if (saved == null) {
                log.error("SaveAsInfoSnippet failed,isid:" + saveAsId);
                setReturncode(-1);
                setReturnmsg(adapter.getLocalString("ISEditor_BatchModel_Tip_SaveError"));
                // 触发状态改变
                fireISEditorModelChanged(new ISEditorModelChangeEvent(0,
                        OISEditorBatchModel.this));
                return;
            }
            // The reloaded copy replaces infoSaveAs; the current snippet, isid and mapInfoData are
            // not changed by a save-as.
            infoSaveAs = saved;

            // 触发保存成功
            fireISEditorModelChanged(new ISEditorModelChangeEvent(2,
                    OISEditorBatchModel.this));
            log.info("Completed saveAsInfoSnippet");
        }

    }

    /**
     * Recomputes widthLeft the same way calculParams does but leaves heightCompEditor as it was.
     */
    public void setFrameState(FrameState frameState) {
        this.frameState = frameState;
        setWidthLeft(widthWorkPanel - LayoutUtil.getConnectWidth());
    }

    // /////////////获取页面翻取标志之前标签标题的列表
    /**
     * 初始化激活模型的isView
     */
    private void initIsView() {
        // Replaces listIsView on every call, including a list given in the open request.
        listIsView = getIsView();

        // If the query returns nothing, this returns early and listEntry keeps its previous
        // contents.
        mapIsViewGroup = groupIsView(listIsView);
        if (mapIsViewGroup == null)
            return;

        // listEntry is refilled in the map's key order, so the index of a group matches its
        // first-seen position.
        Iterator<Map.Entry<String, List<IsView>>> iterator = mapIsViewGroup.entrySet().iterator();
        if (listEntry == null)
            listEntry = new ArrayList<Map.Entry<String, List<IsView>>>();
        else
            listEntry.clear();
        while (iterator.hasNext()) {
            Map.Entry<String, List<IsView>> next = iterator.next();
            listEntry.add(next);
        }
    }

    // 转义查询条件中的单引号
    private static String escapeSql(String value) {
        // Doubles single quotes so that a value fits inside a quoted literal, for example O'Neil
        // becomes O''Neil; null stays null and is then concatenated as the text "null".
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 根据infoSnippet，获取其IsView
     */
    private List<IsView> getIsView() {
        // Builds a where clause from the current entry's switch path and runs it; every branch
        // filters out deleted rows and orders by updatedtime, newest first.
        InfoSnippet info = getCurInfoData().getInfo();
        if (info == null)
            return null;
        String explorerPath = getCurInfoData().getSwitchPath();
        String trueExplorerPath = "";
        String selectsql = "";
        // An empty switch path matches on the snippet's own percpath and label.
        if (explorerPath == null || explorerPath.isEmpty()) {
            selectsql = " inhertitle = '" + escapeSql(info.getPercpath()) + "' and label = '" + escapeSql(info.getLabel())
                    + "' and status!='deleted' order by updatedtime desc";
        } else {
            // The path and label used in the filter are both taken from the switch path, not from
            // the snippet.
            trueExplorerPath = PercNodeHelper.getTruePath(explorerPath);
            String label = PercNodeHelper.getLabel(explorerPath);

            // The three fixed prefixes choose the column to match: inhertitle, infocat or
            // semantic; the semantic branch matches the path only, with no label, and any other
            // prefix falls back to the snippet's own percpath and label.
            if (explorerPath.startsWith("生活内容")) {
                selectsql = " inhertitle = '" + escapeSql(trueExplorerPath) + "' and label = '" + escapeSql(label)
                        + "' and status!='deleted' order by updatedtime desc";
            } else if (explorerPath.startsWith("信息类别")) {
                selectsql = " infocat = '" + escapeSql(trueExplorerPath) + "' and label = '" + escapeSql(label)
                        + "' and status!='deleted' order by updatedtime desc";
            } else if (explorerPath.startsWith("语义概念")) {
                selectsql = " semantic = '" + escapeSql(trueExplorerPath) + "' and status!='deleted' order by updatedtime desc";
            } else {// 默认为生活内容
                selectsql = " inhertitle = '" + escapeSql(info.getPercpath()) + "' and label = '" + escapeSql(info.getLabel())
                        + "' and status!='deleted' order by updatedtime desc";
            }
        }
        log.info("Info Page Turning Query");
        // 根据查询条件，加载veiw
        List<IsView> lookISLists = OISEditorProcessor.lookISLists(selectsql, "", 0, 0);
        return lookISLists;
    }

    /**
     * 将isview分组
     */
    private Map<String, List<IsView>> groupIsView(List<IsView> views) {
        // Returns null for a null or empty list or when there is no current snippet; timeperiod,
        // inhertitle and label must be present on every view, since toString is called on them.
        if (views == null || views.isEmpty())
            return null;
        InfoSnippet info = getCurInfoData().getInfo();
        if (info == null)
            return null;
        // Both comparators treat a null view or a null field as equal, and Collections.sort is
        // stable, so such views keep their insertion order.
        Comparator cVersion = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                }
                IsView view1 = (IsView) o1;
                IsView view2 = (IsView) o2;
                Object objCreate1 = view1.get("archivedtime");
                Object objCreate2 = view2.get("archivedtime");
                if (objCreate1 == null || objCreate2 == null)
                    return 0;
                Date date1 = (Date) objCreate1;
                Date date2 = (Date) objCreate2;
                return date1.compareTo(date2);
            }
        };
        Comparator cSerialno = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                if (o1 == null || o2 == null) {
                    return 0;
                }
                IsView view1 = (IsView) o1;
                IsView view2 = (IsView) o2;

                Object objCreate1 = view1.get("serialno");
                Object objCreate2 = view2.get("serialno");
                if (objCreate1 == null || objCreate2 == null)
                    return 0;

                // Serial numbers are compared as integers, so "10" sorts after "9".
                Integer ser1 = Integer.valueOf(objCreate1.toString());
                Integer ser2 = Integer.valueOf(objCreate2.toString());
                return ser1.compareTo(ser2);
            }
        };

        // 根据时间段、内部路径、标签、当前影像标题对信息分组
        Map<String, List<IsView>> mapGroupData = new LinkedHashMap<String, List<IsView>>();
        // One builder is reused and cleared for each view.
        StringBuilder infokey = new StringBuilder();
        String timeperiod = "";
        String inhertitle = "";
        String label = "";
        String localtitle = "";
        for (int i = 0; i < views.size(); i++) {
            IsView isView = views.get(i);
            timeperiod = isView.get("timeperiod").toString();
            inhertitle = isView.get("inhertitle").toString();
            label = isView.get("label").toString();
            localtitle = "";
            if (isView.get("localtitle") != null) {
                localtitle = isView.get("localtitle").toString();
            }
            infokey.delete(0, infokey.length());
            infokey.append(timeperiod).append(SEPARATOR).append(inhertitle).append(SEPARATOR).append(label)
                    .append(SEPARATOR).append(localtitle);
            // After each add the whole group is re-sorted, by archivedtime if the newly added view
            // has a version and by serialno if not, so the last view added decides the order of
            // the group.
            if (mapGroupData.containsKey(infokey.toString())) {
                // 分组已存在，加入后排序
                Object objVer = isView.get("version");
                if (objVer == null || objVer.toString().isEmpty()) { // 无版本号
                    mapGroupData.get(infokey.toString()).add(isView);
                    Collections.sort(mapGroupData.get(infokey.toString()), cSerialno);
                } else { // 有版本号
                    mapGroupData.get(infokey.toString()).add(isView);
                    Collections.sort(mapGroupData.get(infokey.toString()), cVersion);
                }
            } else {
                // 分组不存在，新增分组
                List<IsView> isViews = new ArrayList<IsView>();
                isViews.add(isView);
                // Groups appear in the order of their first member, which follows the query's
                // updatedtime order.
                mapGroupData.put(infokey.toString(), isViews);
            }
        }

        return mapGroupData;
    }

    /**
     * 获取上一页的isid
     */
    public List<String> getLastIsid() {
        // 获取激活模型的mapGroupData
        initIsView();
        // Paging needs at least two groups, otherwise the result is null.
        if (listEntry != null && listEntry.size() > 1) {
            // If the current id is in no group, index stays 0 and paging starts from the first
            // group.
            int index = 0;
            // 获取当前模型在list中的索引
            for (int i = 0; i < listEntry.size(); i++) {
                Map.Entry<String, List<IsView>> entry = listEntry.get(i);
                List<IsView> value = entry.getValue();
                if (isidExist(getIsid(), value)) {
                    index = i;
                    break;
                }
            }

            return getLastView(index);
        }
        return null;
    }

    /**
     * 获取上一页的view
     */
    private List<String> getLastView(int index) {
        // Steps back one group and wraps to the end from 0; for example, with three groups and the
        // current one at 0, it tries 2 and then 1.
        List<String> ret = null;
        if (--index < 0) {
            index = listEntry.size() - 1;
        }
        ret = getIsidFromIsView(listEntry.get(index).getValue());
        // Reaching the group that holds the current id means every other group was skipped, so the
        // result is null.
        if (ret.contains(getIsid())) {
            return null;
        }
        // A group counts as open when any of its ids is already open in an editor; such groups are
        // skipped by recursing from their index.
        if (isOpen(ret)) {
            return getLastView(index);
        } else {
            return ret;
        }

    }

    /**
     * 判断isid是否存在与view中
     */
    private boolean isidExist(String isid, List<IsView> listview) {
        // Compares with view.getId().equals, so every view must have a non-null id.
        for (int i = 0; i < listview.size(); i++) {
            IsView view = listview.get(i);
            if (view.getId().equals(isid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取所有isview的isid
     */
    private List<String> getIsidFromIsView(List<IsView> listview) {
        // Keeps the group's sorted order.
        List<String> ret = new ArrayList<String>();
        for (int i = 0; i < listview.size(); i++) {
            ret.add(listview.get(i).getId());
        }
        return ret;
    }

    /**
     * 获取下一页的isid
     */
    public List<String> getNextIsid() {
        // 获取激活模型的mapGroupData
        initIsView();
        // Same rebuild and index search as getLastIsid, but stepping forward.
        if (listEntry != null && listEntry.size() > 1) {
            int index = 0;
            // 获取当前模型在list中的索引
            for (int i = 0; i < listEntry.size(); i++) {
                Map.Entry<String, List<IsView>> entry = listEntry.get(i);
                List<IsView> value = entry.getValue();
                if (isidExist(getIsid(), value)) {
                    index = i;
                    break;
                }
            }

            return getNextView(index);
        }
        return null;
    }

    /**
     * 获取下一页的view
     */
    private List<String> getNextView(int index) {
        List<String> ret = null;
        // Steps forward one group and wraps to 0 after the last; for example, with three groups
        // and index 2, the next one tried is 0.
        index++;
        if (index > listEntry.size() - 1) {
            index = 0;
        }
        ret = getIsidFromIsView(listEntry.get(index).getValue());
        if (ret.contains(getIsid())) {
            return null;
        }
        if (isOpen(ret)) {
            ret = getNextView(index);
        }
        return ret;
    }

    /**
     * 判断下一页/上一页是否打开
     */
    private boolean isOpen(List<String> listisid) {
        boolean ret = false;
        for (int i = 0; i < listisid.size(); i++) {
            // An id counts as open when it is a key in the shared editor cache.
            if (OISEditorCache.iseditorCache.containsKey(listisid.get(i))) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    // 以下为getter与setter
    public List<String> getIsidsNext() {
        return isidsNext;
    }

    /**
     * 设置前往下一页的isids
     */
    public void setIsidsNext(List<String> isidsNext) {
        this.isidsNext = isidsNext;
    }

    public int getWidthToolbarBtn() {
        return widthToolbarBtn;
    }

    public void setWidthToolbarBtn(int widthToolbarBtn) {
        this.widthToolbarBtn = widthToolbarBtn;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean isNeedShowGroup() {
        return needShowGroup;
    }

    public void setNeedShowGroup(boolean needShowGroup) {
        this.needShowGroup = needShowGroup;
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

    public boolean isNeedClose() {
        return needClose;
    }

    public void setNeedClose(boolean needClose) {
        this.needClose = needClose;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public boolean isBatch() {
        return batch;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }

    public InfoData getCurInfoData() {
        return curInfoData;
    }

    public Map<String, InfoData> getMapInfoData() {
        return mapInfoData;
    }

    public InfoSnippet getInfoSaveAs() {
        return infoSaveAs;
    }

    public void setInfoSaveAs(InfoSnippet infoSaveAs) {
        this.infoSaveAs = infoSaveAs;
    }

    public boolean hasAttach() {
        return hasAttach;
    }

    public boolean isAbilitySend() {
        return abilitySend;
    }

    public void setAbilitySend(boolean abilitySend) {
        this.abilitySend = abilitySend;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public int getGroupListH() {
        return groupListH;
    }

    public void setGroupListH(int groupListH) {
        this.groupListH = groupListH;
    }

    public boolean isSavelock() {
        return savelock;
    }

    public void setSavelock(boolean savelock) {
        this.savelock = savelock;
    }

    /**
     * Ignores null or empty ids, creates the list on first use and keeps each id only once.
     */
    public void addToRelationUpdate(String isid) {
        if (isid == null || isid.isEmpty())
            return;
        if (listNeedUpdateIds == null)
            listNeedUpdateIds = new ArrayList<String>();
        if (!listNeedUpdateIds.contains(isid))
            listNeedUpdateIds.add(isid);
    }

    public void setIsid(String isid) {
        // The parent setter stores the id first, and the lookup below uses the stored this.isid,
        // which must be a key in mapInfoData.
        super.setIsid(isid);
        curInfoData = mapInfoData.get(this.isid);
        infoSnippet = curInfoData.getInfo();

        path = infoSnippet.getPercpath();
        switchPath = curInfoData.getSwitchPath();
        frameTitle = curInfoData.getFrameTitle();

        // Event 8 tells listeners that the current snippet has changed.
        fireISEditorModelChanged(new ISEditorModelChangeEvent(8, this));
    }

    public List<String> getIsids() {
        return isids;
    }

    public void setIsids(List<String> isids) {
        this.isids = isids;
    }

    /**
     * Stops every save and body-load thread that is still alive; the save-as thread is stopped and
     * cleared whether or not it is still running, and the two thread lists are not emptied.
     */
    public void stop() {
        if (listThreadSaveInfo != null && !listThreadSaveInfo.isEmpty()) {
            SaveInfoThread saveThread = null;
            for (int i = 0; i < listThreadSaveInfo.size(); i++) {
                saveThread = listThreadSaveInfo.get(i);
                if (saveThread != null && saveThread.isAlive())
                    saveThread.stop();
            }
        }

        if (listThreadLoadUnstrucData != null && !listThreadLoadUnstrucData.isEmpty()) {
            for (int i = 0; i < listThreadLoadUnstrucData.size(); i++) {
                LoadUnstrucDataThread loadUnstrucThread = listThreadLoadUnstrucData.get(i);
                if (loadUnstrucThread != null && loadUnstrucThread.isAlive())
                    loadUnstrucThread.stop();
            }
        }

        if (threadSaveasInfo != null) {
            threadSaveasInfo.stop();
            threadSaveasInfo = null;
        }
    }
}
