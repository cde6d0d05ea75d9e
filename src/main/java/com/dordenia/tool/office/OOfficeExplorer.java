/*
 * Embeds an Office document in a native explorer component and decides whether it may be loaded.
 * loadDocument normalizes the path and records it in a list shared by every instance. It then runs
 * file, install and ActiveX checks and compares the Office documents running on the machine with
 * that list to find ones opened elsewhere. It returns 1 after loading, or another code without
 * loading. close removes the path again, and refresh is ignored until load has run.
 */
package com.dordenia.tool.office;

import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.components.win32.JOfficeExplorer;

import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.sysplat.common.tool.ole.OleTool;
import com.dordenia.sysplat.common.tool.registery.RegisteryTool;
import com.dordenia.tool.office.util.DsoDocObjHelper;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class OOfficeExplorer extends JOfficeExplorer {

    /**
     * used to record the opened document path.
     */
    private static ArrayList<String> openedDocumentList = new ArrayList<String>();

    private static Logger logger = OriLog.getLogger(OOfficeExplorer.class);

    private String docpath;

    // refresh is only passed on once a document has been loaded
    private boolean canRefresh = false;

    public OOfficeExplorer() {
        super(new NSOption[]{JOfficeExplorer.constrainVisibility()});
    }

    /**
     * get path and load the document in the right tab.
     *
     * @return result code of the load
     */
    public int loadDocument(String resourcePath) {

        resourcePath = resourcePath.toLowerCase().replaceFirst("admini~1", "administrator");
        docpath = resourcePath;
        openedDocumentList.add(resourcePath);
        logger.info("load office file : " + resourcePath);
        // judge the file is valid
        if (!DsoDocObjHelper.getInstance().isValidFilePath(resourcePath)) {
            return 4;
        }
        // get file extension, such as "doc", "docx", "xls", "xlsx"
        String tmpPath = resourcePath.toLowerCase();
        String ext = OFileTool.getExtensionName(tmpPath);
        // Stays false for extensions other than the six checked below, so for those a conflict
        // never yields 6.
        boolean firstNotify = false;

        // check the matching Office application is installed
        if (tmpPath.endsWith(".docx") || tmpPath.endsWith(".doc")) {
            firstNotify = ToolManager.getToolManager().isWordFlag();
            if (!RegisteryTool.checkMsWordInstalled()) {
                return 2;
            }
        }
        if (tmpPath.endsWith(".pptx") || tmpPath.endsWith(".ppt")) {
            firstNotify = ToolManager.getToolManager().isPptFlag();
            if (!RegisteryTool.checkMsPptInstalled()) {
                return 2;
            }
        }
        if (tmpPath.endsWith(".xlsx") || tmpPath.endsWith(".xls")) {
            firstNotify = ToolManager.getToolManager().isExcelFlag();
            if (!RegisteryTool.checkMsExcelInstalled()) {
                return 2;
            }
        }
        logger.info("ms office installed");
        if (!RegisteryTool.checkOfficeActiveXInstalled()) {
            return 3;
        }
        logger.info("office activex installed");
        String docpaths = OleTool.GetRunningDocs();
        logger.info("All running documents path ：" + docpaths);
        logger.info("Dordenia running documents path : " + openedDocumentList.toString());
        // temporary directories whose documents are ignored by the conflict check
        String userdir = (System.getProperty("user.dir") + "\\temp").toLowerCase().replaceFirst("admini~1", "administrator");
        String tmpdir = (System.getProperty("java.io.tmpdir") + "tmpdata").toLowerCase().replaceFirst("admini~1", "administrator");
        String[] paths = docpaths.split(",");
        //whether Running instance conflicts
        boolean flag = false;
        out:
        for (String path : paths) {
            path = path.toLowerCase();
            if (path.trim().equals("")) {
                continue;
            }
            // Compares only the first three letters, so for "xlsx" both running .xls and .xlsx
            // files count; an extension shorter than three letters makes substring throw.
            if (OFileTool.getExtensionName(path).startsWith(ext.substring(0, 3))) {
                if (!path.startsWith(userdir.toLowerCase()) && !path.startsWith(tmpdir.toLowerCase())) {
                    // A conflict is flagged only when the running path equals none of the list
                    // entries; the list already holds resourcePath, so it is never empty here.
                    // Example: running "c:\d\b.xls" against ["c:/d/a.xls"] compares with
                    // "c:\d\a.xls", no match at i = size-1, so flag becomes true.
                    for (int i = 0; i < openedDocumentList.size(); i++) {
                        String temp = openedDocumentList.get(i).toLowerCase().replace("/", "\\");
                        if (temp.equals(path)) {
                            break;
                        }
                        if (i == openedDocumentList.size() - 1) {
                            flag = true;
                            break out;
                        }
                    }
                }
            }
        }
        logger.info("Office 是否冲突：  " + flag);
        logger.info("Office 是否第一次冲突提醒： " + firstNotify);
        // Code 6 needs both a conflict and a still-set flag for this type; the tool panes clear
        // the flag when the user continues.
        if (flag && firstNotify) {
            return 6;
        }
        load(resourcePath);
        return 1;
    }

    @Override
    public void close(){
        super.close();
        // Removes one occurrence of this instance's latest path; paths from earlier loadDocument
        // calls on the same instance remain.
        openedDocumentList.remove(docpath);
    }

    @Override
    public void refresh() {
        // Skips refreshing while no document has been loaded; load is the only place that sets the
        // flag.
        if (canRefresh) {
            super.refresh();
        }
    }

    /**
     * Loads the specified resource.
     *
     * @param resourcePath path of the document to load
     */
    @Override
    public int load(String resourcePath) {
        canRefresh = true;
        return super.load(resourcePath);
    }
}
