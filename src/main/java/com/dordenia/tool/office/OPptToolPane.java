/*
 * Shows a PowerPoint file in an OOfficeExplorer, mapping loadDocument's result to the content of
 * this pane. openTool rejects an empty path or a dropped explorer, then loads on the event thread.
 * Code 1 shows the explorer, 6 shows a continue prompt, and other codes show the helper's message
 * for that code. Continuing forces the load and clears the PowerPoint flag so the prompt is not
 * repeated.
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
 * Tool pane that shows a PowerPoint document in an embedded Office explorer.
 */
public class OPptToolPane extends OBaseToolPane {
    private OOfficeExplorer editor;
    /**
     * Holds loadDocument's code so the no-argument showErrorMsgPane can look up the matching
     * message.
     */
    private int loadResult = 0;


    public OPptToolPane() {
        super();
        editor = new OOfficeExplorer();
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
        // The queued task runs after openTool returns; until then the pane keeps what the
        // constructor showed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                loadResult = editor.loadDocument(filePath);
                if (loadResult == 1) {
                    showToolPane(editor);
                } else if (loadResult == 6) {
                    showErrorMsgPane();
                } else {
                    showErrorMsgPane(DsoDocObjHelper.getInstance().getMessage(loadResult, "PowerPoint"));
                    logger.error("OfficeExcelEditor Load Failed:" + DsoDocObjHelper.getInstance().getMessage(loadResult, "PowerPoint"));

                }
            }
        });
    }

    /**
     * show a warning pane on a running instance conflict, letting the user continue.
     */
    public void showErrorMsgPane() {

        // Reached from openTool only when loadResult is 6, so the message is the one for that
        // code.
        final OfficeTipPane pane = new OfficeTipPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")), DsoDocObjHelper.getInstance().getMessage(loadResult, "PowerPoint"), adapter.getGlobalString("Init_Welcome_Button_Continue"));
        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // load bypasses loadDocument's checks and list, and the tool pane then replaces
                // the prompt.
                editor.load(filePath);
                removeAll();
                showToolPane(editor);
                // Clearing it makes later PowerPoint loadDocument calls skip the conflict prompt.
                if (ToolManager.getToolManager().isPptFlag()) {
                    ToolManager.getToolManager().setPptFlag(false);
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
