/*
 * Holds the state of an info-snippet editor panel: the current snippet, its template, ids, file
 * type, layout sizes, a result code and message, and a list of temporary files, most of them
 * exposed through getters and setters. Registered listeners receive ISEditorModelChangeEvent
 * objects through fireISEditorModelChanged. Before startInitUnstrucData is called, infoSnippet,
 * isTempLate and fileType must be set. It either fires event code 4 at once, or starts a worker
 * thread that writes the snippet's stored document bytes to a new local file, attaches that file
 * to the snippet and the model, records its path in listTempFiles, and then fires code 4.
 * deleteTempFile later removes the recorded paths.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeListener;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class OISEditorPanelModel {

    /**
     * The logger is named after the runtime class, so a subclass such as the read-only model logs
     * under its own name.
     */
    Logger log = OriLog.getLogger(this.getClass());

    /**
     * Window size state; the constructor starts it as RESET, and subclasses may recompute layout
     * values when it is set.
     */
    public enum FrameState {
        MAX, RESET
    }

    Map<String, InfoSnippet> mapInfoSnippet ;
    InfoSnippet infoSnippet;
    Istemplate isTempLate;
    String isid;// 当前的 isid

    String tpid;// snippet所属的tpid（时段id）
    List<String> listIsid;
    List<InfoSnippet> listInfoSnippet;
    Map<String,String> mapTpids;
    
    String topic;
    OISEditorFactory.OISEditorType editorType;// ISEditor的类型
    String path;
    String switchPath;
    String fileType;// IS文档类型，如：word

    /**
     * The worker thread fills this with the UnstruData it builds; it is typed as Object, so
     * callers must cast it.
     */
    Object unstructData;// 非结构化数据
    String unstructFilePath;// 非结构化文件路径，读取本地文件时用到
    int returncode;// 返回码,1:成功.-1：失败
    String returnmsg;

    String frameTitle;

    /**
     * The work panel size is not set here and must be supplied by a subclass or caller. The four
     * sizes below it are read from the adapter's global base sizes at construction.
     */
    int widthWorkPanel;
    int heightWorkPanel;
    int space;
    int heightComp;
    int heightFuncPanel;
    int widthFunButton;

    /**
     * Paths this model created on disk. The worker thread appends to it and deleteTempFile walks
     * it, so an entry should only be a file or directory the model may remove.
     */
    List<String> listTempFiles;

    /**
     * Defaults to true in the constructor.
     */
    boolean editable;// 是否能编辑

    FrameState frameState;

    /**
     * Listeners in registration order. add does no duplicate check, so a listener registered twice
     * is notified twice per event.
     */
    List<ISEditorModelChangeListener> editorModelChangeListeners;

    private UIAdapterUtil adapter;

    /**
     * Creates every collection empty, so the getters do not return null unless a setter replaces
     * one. Reads spacing, component height, top work pane height and minimum function button width
     * from the UI adapter.
     */
    public OISEditorPanelModel() {

        super();
        adapter = UIAdapterUtil.getInstance();
        editorModelChangeListeners = new ArrayList<ISEditorModelChangeListener>();
        space = adapter.getGlobalBaseSize("SPACING");
        heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");
        heightFuncPanel = adapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT");
        widthFunButton = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
        frameState = FrameState.RESET;
        listIsid = new ArrayList<String>();
        listInfoSnippet = new ArrayList<InfoSnippet>();
        mapInfoSnippet = new HashMap<String, InfoSnippet>();
        mapTpids = new HashMap<String, String>();
        listTempFiles = new ArrayList<String>();
        editable = true;
    }

    public void addISEditorModelChangeListener(ISEditorModelChangeListener listener) {

        editorModelChangeListeners.add(listener);
    }

    public void removeISEditorModelChangeListener(ISEditorModelChangeListener listener) {

        // List.remove drops only the first equal entry, so a listener added twice remains
        // registered once.
        editorModelChangeListeners.remove(listener);
    }

    public void removeAllISEditorModelChangeListener() {

        editorModelChangeListeners.clear();
    }

    /**
     * Notifies on the calling thread, from the last registered listener to the first. Walking
     * backwards by index means a listener that removes itself during its callback does not make
     * the loop skip the next one.
     */
    public void fireISEditorModelChanged(ISEditorModelChangeEvent e) {

        for (int i = editorModelChangeListeners.size() - 1; i >= 0; i--) {
            editorModelChangeListeners.get(i).fireISEditorModelChanged(e);
        }
    }

    /**
     * Requires infoSnippet to be set. If the template has unstructured data disabled, code 4 is
     * fired synchronously on the caller's thread; otherwise it arrives later on the worker thread,
     * so listeners must not assume which thread delivers it.
     */
    public void startInitUnstrucData() {

        // 1.非结构化模板是否启用;如果未启用，则直接fire加载完成事件并返回
        if (!InfoSnippetHelper.isEnableUnstrucData(infoSnippet.getIstemplate())) {
            fireISEditorModelChanged(new ISEditorModelChangeEvent(4, this));
            return;
        }

        // 2.启动线程初始化非结构化数据
        InitUnstrucDataThread initUnstrucData = new InitUnstrucDataThread();
        initUnstrucData.setName("InitUnstrucDataWholeCreateThread");
        initUnstrucData.start();
    }

    /**
     * Worker that turns the snippet's stored document content into a local file. It reads
     * infoSnippet, isTempLate and fileType from the enclosing model, and it fires code 4 whether
     * or not a file was produced.
     */
    class InitUnstrucDataThread extends Thread {

        @Override
        public void run() {

            log.info("Start InitUnstrucDataWholeCreateThread");

            // 1.读取快照中的非结构化数据内容
            Object dcontent = infoSnippet.getMainstruct().get("dcontent");

            // A substring test against the literal list: "excel" passes and "pdf" does not. When
            // the test fails or the content is null, nothing is attached and only the event fires.
            if (dcontent != null && "word,excel,ppt".contains(fileType.toString())) {

                // 1-1.创建对象
                String dstyle = InfoSnippetHelper.getUnstrucTplDstyle(isTempLate);
                // The type derived from the template's dstyle; it is compared with fileType below
                // to decide whether the stored bytes match the document type being opened.
                String fileTypeByName = OISEditorTool.getFileTypeByName(dstyle);
                UnstruData unstrudata = new UnstruData();
                // The stored content must be a byte array; this cast relies on that.
                byte[] data = (byte[]) dcontent;

                // 1-2.写入到文件
                if (data.length <= 1 || !fileType.equals(fileTypeByName)) {

                    // (1)fileType!=fileTypeByName或data长度不大于1时；创建一个空的文档，并写入非结构化数据路径字段
                    log.info("Create a empty Document,filetype:" + fileType.toString());
                    unstrudata.setPath(OISEditorTool.createNewDocument(fileType.toString()));

                } else {

                    // (2)filetypeByName和fileType相同，并且dcontent长度大于1；将信息写入到文件中
                    FileOutputStream writer = null;

                    try {

                        // (3)写入到文件
                        String newfilepath = OISEditorTool.createNewDocument(fileType.toString());
                        writer = new FileOutputStream(newfilepath);
                        writer.write(data);
                        writer.flush();
                        // Runs only after write and flush succeed. On an exception the path is not
                        // set in this block, the failure is only logged, and the steps after the
                        // branch still run.
                        unstrudata.setPath(newfilepath);

                    } catch (Exception ex) {

                        OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));

                    } finally {

                        // (4)关闭文件句柄
                        try {

                            if (writer != null) {
                                writer.close();
                            }

                        } catch (IOException ex) {

                            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
                        }
                    }
                }

                // Reached from both branches. The result is attached to the snippet, mirrored into
                // unstructData, and its path recorded so that deleteTempFile can remove it later.
                infoSnippet.setUnstruData(unstrudata);
                setUnstructData(unstrudata);
                listTempFiles.add(unstrudata.getPath());
            }

            log.info("Completed InitUnstrucDataWholeCreateThread,fire page paint");

            fireISEditorModelChanged(new ISEditorModelChangeEvent(4,OISEditorPanelModel.this));
        }
    }

    public FrameState getFrameState() {

        return frameState;
    }

    public void setFrameState(FrameState frameState) {

        this.frameState = frameState;
    }

    public int getHeightWorkPanel() {

        return heightWorkPanel;
    }

    public void setHeightWorkPanel(int heightWorkPanel) {

        this.heightWorkPanel = heightWorkPanel;
    }

    public int getReturncode() {

        return returncode;
    }

    public void setReturncode(int returncode) {

        this.returncode = returncode;
    }

    public String getReturnmsg() {

        return returnmsg;
    }

    public void setReturnmsg(String returnmsg) {

        this.returnmsg = returnmsg;
    }

    public InfoSnippet getInfoSnippet() {

        return infoSnippet;
    }

    public void setInfoSnippet(InfoSnippet infoSnippet) {

        this.infoSnippet = infoSnippet;
    }

    public Map<String, InfoSnippet> getMapInfoSnippet() {

        return mapInfoSnippet;
    }

    public void setMapInfoSnippet(Map<String, InfoSnippet> mapInfoSnippet) {

        this.mapInfoSnippet = mapInfoSnippet;
    }

    public List<String> getListIsid() {

        return listIsid;
    }

    public void setListIsid(List<String> listIsid) {

        this.listIsid = listIsid;
    }

    public Map<String, String> getMapTpids() {

        return mapTpids;
    }

    public void setMapTpids(Map<String, String> mapTpids) {

        this.mapTpids = mapTpids;
    }

    public Istemplate getIsTempLate() {

        return isTempLate;
    }

    public void setIsTempLate(Istemplate isTempLate) {

        this.isTempLate = isTempLate;
    }

    public int getWidthWorkPanel() {

        return widthWorkPanel;
    }

    public void setWidthWorkPanel(int widthWorkPanel) {

        this.widthWorkPanel = widthWorkPanel;
    }

    public String getIsid() {

        return isid;
    }

    public void setIsid(String isid) {

        this.isid = isid;
    }

    public String getTpid() {

        return tpid;
    }

    public void setTpid(String tpid) {

        this.tpid = tpid;
    }

    public String getTopic() {

        return topic;
    }

    public void setTopic(String topic) {

        this.topic = topic;
    }

    public String getFrameTitle() {

        return frameTitle;
    }

    public void setFrameTitle(String frameTitle) {

        this.frameTitle = frameTitle;
    }

    public OISEditorFactory.OISEditorType getEditorType() {

        return editorType;
    }

    public void setEditorType(OISEditorFactory.OISEditorType editorType) {

        this.editorType = editorType;
    }

    public String getFileType() {

        return fileType;
    }

    public void setFileType(String fileType) {

        this.fileType = fileType;
    }

    public String getPath() {

        return path;
    }

    public void setPath(String path) {

        this.path = path;
    }

    public Object getUnstructData() {

        return unstructData;
    }

    public void setUnstructData(Object unstructData) {

        this.unstructData = unstructData;
    }

    public String getUnstructFilePath() {

        return unstructFilePath;
    }

    public void setUnstructFilePath(String unstructFilePath) {

        this.unstructFilePath = unstructFilePath;
    }

    public int getHeightComp() {

        return heightComp;
    }

    public void setHeightComp(int heightComp) {

        this.heightComp = heightComp;
    }

    public int getHeightFuncPanel() {

        return heightFuncPanel;
    }

    public void setHeightFuncPanel(int heightFuncPanel) {

        this.heightFuncPanel = heightFuncPanel;
    }

    public int getSpace() {

        return space;
    }

    public void setSpace(int space) {

        this.space = space;
    }

    public int getWidthFunButton() {

        return widthFunButton;
    }

    public void setWidthFunButton(int widthFunButton) {

        this.widthFunButton = widthFunButton;
    }

    public List<String> getListTempFiles() {

        return listTempFiles;
    }

    public void setListTempFiles(List<String> listTempFiles) {

        this.listTempFiles = listTempFiles;
    }

    public String getSwitchPath() {

        return switchPath;
    }

    public void setSwitchPath(String switchPath) {

        this.switchPath = switchPath;
    }

    public boolean isEditable() {

        return editable;
    }

    public void setEditable(boolean editable) {

        this.editable = editable;
    }

    /**
     * Best-effort cleanup. Null or empty paths and paths that no longer exist are skipped,
     * directories go through deleteDirectory and files through deleteFile, and each outcome is
     * only logged. The list is left unchanged, so a second call simply skips the files already
     * gone.
     */
    public void deleteTempFile() {

        if (listTempFiles == null || listTempFiles.isEmpty()) {
            return;
        }

        for (int i = 0; i < listTempFiles.size(); i++) {

            String tempfilepath = listTempFiles.get(i);

            if (tempfilepath == null || tempfilepath.isEmpty()) {
                continue;
            }

            File tempfile = new File(tempfilepath);

            if (tempfile == null || !tempfile.exists()) {
                continue;
            }

            boolean delete = false;

            if (tempfile.isDirectory()) {
                delete = OFileTool.deleteDirectory(tempfilepath);
            } else {
                delete = OFileTool.deleteFile(tempfilepath);
            }

            // 输出到日志系统
            log.info("Before Close OISEditor Delete temp file:" + tempfilepath + ",isDeleted:" + String.valueOf(delete));
        }
    }
}
