/*
 * Handles the read-only editor panel's events. An "openfile" change opens the file in a read-only
 * editor, or reactivates the editor already open for it. A fold event records the folded side in
 * the model, and the PROP, USAGE and TRACE commands show a detail frame on the matching tab.
 * Editors and detail frames are kept in OISEditorCache, keyed by file path or by "<isid> more", so
 * a repeated request reuses the open window.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.CustomChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.CustomChangeListener;
import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderEvent;
import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderListener;
import com.dordenia.app.explorer.widget.iseditor.frame.OISEditorMoreFrame;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorReadOnlyModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISTabMoreModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorReadOnlyPanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OISTabMorePanel;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.widget.util.FileHelper;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * OISEditor 只读控制器类。
 */
public class OISEditorReadOnlyController
         implements ActionListener, CustomChangeListener, HorizontalFolderListener {

    private Logger log = OriLog.getLogger(OISEditorReadOnlyController.class);
    
    private OISEditorReadOnlyPanel page;
    
    private OISEditorReadOnlyModel model;

    /**
     * Holds the detail frame most recently built by showMoreTabFrame; each new frame overwrites
     * it, while existing frames are found through the cache, not through this field.
     */
    private ONormalFrame moreFrame;

    public OISEditorReadOnlyModel getModel() {
        return model;
    }

    public void setModel(OISEditorReadOnlyModel model) {
        this.model = model;
    }

    public OISEditorReadOnlyPanel getPage() {
        return page;
    }

    public void setPage(OISEditorReadOnlyPanel page) {
        this.page = page;
    }

    @Override
    public void customStateChanged(CustomChangeEvent event) {
    	String changeType = event.getChangeType();
        // Events with a null or empty type are ignored, and any type other than "openfile" falls
        // through with no effect.
        if(changeType==null || changeType.isEmpty()) return;
        
        Map<String, Object> data = event.getData();
        
        if (changeType.equals("openfile")) {
            String filepath = data.get("filepath").toString();
            String ext = OFileTool.getExtensionName(filepath);
            // The extension is mapped to a file type; a null result means the format cannot be
            // shown, so the user gets an alert and nothing is opened or cached.
            String filetype = FileHelper.getFileTypeByName(ext);
            if(null==filetype){
                OISEditorTool.showAlertFrame(page,"暂不支持该格式文件的打开！");
                return;
            }
            File fileOpen = new File(filepath);
            //先从缓存中获取，如果有就激活，没有在创建
            JComponent compFromCache = OISEditorCache.getCompFromCache(filepath);
            // The file path is the cache key, so opening the same path again reactivates the
            // cached editor instead of building a second one.
            if(null==compFromCache){
                Map<String,Object> initdata = new HashMap<>();
                initdata.put("filetype",filetype);
                initdata.put("filepath",filepath);
                // The window title is the bare file name plus the read-only marker, e.g. a path
                // ending in a.txt gives "a.txt (只读)".
                initdata.put("containerTitle",fileOpen.getName()+" (只读)");
                OISEditorFactory editorFactory = new OISEditorFactory();
                OISEditor editor = editorFactory.createOISEditor(OISEditorFactory.OISEditorType.READONLY,initdata);
                if(editor!=null){
                    OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
                    // The parent's anti-select frame is closed before the editor shows, and the
                    // cached branch below does the same before reactivating.
                    OBaseFrame lockFrame = parentFrame.getAntiSelectFrame();
                    if(null!=lockFrame){
                        lockFrame.close();
                    }
                    editor.open(2);
                    // Caching happens only once a non-null editor has been created and opened; if
                    // the factory returns null, nothing is cached and the next request tries
                    // again.
                    OISEditorCache.putCompToCache(filepath,editor);
                }
            } else {
                OBaseFrame parentFrame = OISEditorTool.getParentFrame(page);
                OBaseFrame lockFrame = parentFrame.getAntiSelectFrame();
                if(null!=lockFrame){
                    lockFrame.close();
                }
                OISEditor editor = (OISEditor)compFromCache;
                editor.active();
            }
        }
    }

    @Override
    public void hironzontalFolded(HorizontalFolderEvent e) {
        model.setRight(e.isRight());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Each of the three commands shows a wait cursor on the source component while the frame
        // is built; setCursor(null) then lets the component inherit its parent's cursor again.
        String command = e.getActionCommand();
        
        JComponent comp = null;
        if(e.getSource() instanceof JComponent){
            comp = (JComponent) e.getSource();
        }
        
        if (command.equals("PROP")) {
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
        }
    }
    
    /**
     * 显示更多面板。
     * 
     * @param code 定位到具体 tab 的编码
     */
    public void showMoreTabFrame(OISTabMoreModel.MoreTabCode code) {
        // The key joins the model's isid with " more", e.g. isid 42 gives "42 more", so each
        // record has its own detail frame.
        String frameId = String.format("%s more", model.getIsid());
        JComponent compFromCache = OISEditorCache.getCompFromCache(frameId);
        if(null != compFromCache) {
            try {
                ONormalFrame cacheFrame = (ONormalFrame) compFromCache;
                // Only the first OISTabMorePanel in the cached frame's work pane is switched to
                // the requested tab.
                for(Component comp:cacheFrame.getWorkpane().getComponents()){
                    if(comp instanceof OISTabMorePanel){
                        OISTabMorePanel workpane = (OISTabMorePanel) comp;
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
        
        moreFrame = new OISEditorMoreFrame() {
            @Override
            public void doDefaultCloseAction() {
                super.doDefaultCloseAction();
                // Closing the frame drops its cache entry, so the next request for this isid
                // builds a fresh frame.
                OISEditorCache.removeCompFromCache(frameId);
            }
        };

        OISTabMorePanel morePanel = new OISTabMorePanel(code, model.getInfoSnippet(), page);
        moreFrame.setWorkPane(morePanel);
        morePanel.chengeParentFrameTitle(code);
        ONormalFrame parentFrame = OISEditorTool.getParentFrame(page);
        moreFrame.setFrameOwner(parentFrame);
        // The frame is cached before it opens, so a repeated command while it is open finds and
        // reuses it.
        OISEditorCache.putCompToCache(frameId,moreFrame);
        moreFrame.open();
    }
}
