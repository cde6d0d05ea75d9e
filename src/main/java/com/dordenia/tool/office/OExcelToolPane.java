/*
 * Opens an Excel file in an OOfficeExplorer inside this pane and turns the explorer's result code
 * into what is shown. openTool checks the path, then calls loadDocument on the Swing event thread.
 * Code 1 shows the explorer, code 6 shows a warning with a continue button, and any other code
 * shows the helper's message for that code. closeTool closes and drops the explorer, after which
 * openTool only reports an init failure.
 */
package com.dordenia.tool.office;

import com.dordenia.framework.tool.toolmanager.OBaseToolPane;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.tool.office.util.DsoDocObjHelper;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Tool pane that shows an Excel document in an embedded Office explorer.
 */
public class OExcelToolPane extends OBaseToolPane {
    private OOfficeExplorer editor = new OOfficeExplorer();
    /**
     * Last code from loadDocument; showErrorMsgPane() builds its message from it, so it is set
     * before that pane is built.
     */
    private int loadResult;


    public OExcelToolPane() {
        super();
        setLayout(new BorderLayout());
        showWaitingPane();
    }

    /**
     * open the tool.
     */
    public void openTool(final String path) {


        if (path == null || path.equals("")) {
            logger.error(adapter.getLocalString("FilePath_NULL"));
            return;
        }
        if (editor == null) {
            logger.error(adapter.getLocalString("Tool_Init_Fail"));
            showErrorMsgPane(adapter.getLocalString("Tool_Init_Fail"));
            return;
        }
        filePath = path;
        // Loading is queued on the event thread, so openTool returns before the result is known
        // and the constructor's pane stays until the task runs.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                loadResult = editor.loadDocument(filePath);
                if (loadResult == 1) {
                    showToolPane(editor);
                } else if (loadResult == 6) {
                    showErrorMsgPane();
                } else {
                    showErrorMsgPane(DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"));
                    logger.error("OfficeExcelEditor Load Failed:" + DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"));
                }
            }
        });
    }

    /**
     * show a warning pane on a running instance conflict, letting the user continue.
     */
    public void showErrorMsgPane() {

        final OfficeTipPane pane = new OfficeTipPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")), DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"), adapter.getGlobalString("Init_Welcome_Button_Continue"));
        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Calls load directly, skipping loadDocument's checks, so the file opens despite
                // the conflict.
                editor.load(filePath);
                removeAll();
                showToolPane(editor);
                // With the flag cleared, later Excel loads see firstNotify as false and are not
                // stopped with code 6 again.
                if (ToolManager.getToolManager().isExcelFlag()) {
                    ToolManager.getToolManager().setExcelFlag(false);
                }
            }
        });
        removeAll();
        add(pane, BorderLayout.CENTER);
        revalidate();
        repaint();

    }

    /**
     * close the editor.
     */
    public void closeTool() {
        editor.close();
        editor = null;
    }
}
