/*
 * Hosts a Word file in an OOfficeExplorer and switches the pane's content on the code loadDocument
 * returns. After the path and explorer checks, the load runs on the Swing event thread. 1 shows
 * the document, 6 shows a prompt whose continue button loads the file anyway, and anything else
 * shows the helper's message. Once closeTool has dropped the explorer, openTool only reports an
 * init failure.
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
 * Tool pane that shows a Word document in an embedded Office explorer.
 */
public class OWordToolPane extends OBaseToolPane {
    private OOfficeExplorer editor = new OOfficeExplorer();
    /**
     * Set by the queued task in openTool and read by the prompt pane to choose its text.
     */
    private int loadResult;


    public OWordToolPane() {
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
        // Deferred to the event thread; openTool returns at once and the pane is replaced only
        // when the task runs.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                loadResult = editor.loadDocument(filePath);
                if (loadResult == 1) {
                    showToolPane(editor);
                } else if (loadResult == 6) {
                    showErrorMsgPane();
                } else {
                    showErrorMsgPane(DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"));
                    logger.error("OfficeWordEditor LoadUnstruData Failed:" + DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"));
                }
            }
        });
    }

    /**
     * show a warning pane on a running instance conflict, letting the user continue.
     */
    public void showErrorMsgPane() {

        // Text comes from loadResult, which is 6 when this is called from openTool.
        final OfficeTipPane pane = new OfficeTipPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")), DsoDocObjHelper.getInstance().getMessage(loadResult, "Word"), adapter.getGlobalString("Init_Welcome_Button_Continue"));
        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Loads without loadDocument's checks, so the document opens despite the running
                // conflict.
                editor.load(filePath);
                removeAll();
                showToolPane(editor);
                // Later Word loads then get false for firstNotify and open without this prompt.
                if (ToolManager.getToolManager().isWordFlag()) {
                    ToolManager.getToolManager().setWordFlag(false);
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
