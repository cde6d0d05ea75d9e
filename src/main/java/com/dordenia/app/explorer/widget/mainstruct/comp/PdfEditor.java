/*
 * Shows PDF files in a PdfPane inside an editor pane and reports the chosen file as UnstruData.
 * setValue loads on the Swing event thread, shows either the pane or the inherited error pane, and
 * then notifies listeners through fireUnstruEditorStateChanged. The editor never reports itself
 * dirty and does not save, so getValue only describes the file at filePath.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.util.FileValidator;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

public class PdfEditor extends EditorPane implements CommonEditor,
        IUnstruEditor {

    private static Logger logger = Logger.getLogger(ImageEditor.class);

    private PdfPane editor;
    private String filePath;

    private EditorState editorState;

    private List<UnstruEditorListener> listeners;

    public PdfEditor(EditorState state) {
        editorState = state;
        editor = new PdfPane();

        // INIT and END show the pane at once, while LOADING shows the waiting pane until a load
        // succeeds.
        if (state.equals(EditorState.INIT) || state.equals(EditorState.END)) {
            this.addUnstrcEditor(editor);
        } else if (state.equals(EditorState.LOADING)) {
            showWaitingPane();
        }

        // The list is created after the state branch, so that branch must not fire events.
        listeners = new ArrayList<UnstruEditorListener>();
    }

    @Override
    public void setValue(Object data) {
        // Null or empty data leaves filePath unchanged, and the load below still runs with the
        // earlier path, which is null if no file was ever set.
        if (data != null && data.toString().length() != 0) {
            filePath = data.toString();
        }

        // Deferred to the Swing event thread, so the result reaches callers only through the fired
        // event.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                boolean loadPdf = editor.loadPdf(filePath);
                // Both outcomes fire event code 0, so listeners cannot tell success from failure
                // by the code alone.
                if (loadPdf) {
                    addUnstrcEditor(editor);
                    fireUnstruEditorStateChanged(new UnstruEditorEvent(
                            PdfEditor.this, 0));
                } else {
                    showErrorMsgPane(adapter
                            .getLocalString("ISEditor_Error_PdfFile"));
                    logger.error("PdfEditor LoadUnstruData Failed:not a PDF file or file is corrupt！");
                    fireUnstruEditorStateChanged(new UnstruEditorEvent(
                            PdfEditor.this, 0));
                }
            }
        });

    }

    /**
     * An unset or empty filePath yields an UnstruData with no fields set; otherwise the format is
     * the lowercased extension, so "Doc.PDF" gives "pdf".
     */
    @Override
    public Object getValue() {
        UnstruData unstruData = new UnstruData();
        if (filePath != null && !filePath.isEmpty()) {
            String exname = OFileTool.getExtensionName(filePath).toLowerCase();
            unstruData.setFormat(exname);
            unstruData.setPath(filePath);
            unstruData.setSize(OFileTool.getFileSize(filePath));
        }
        return unstruData;
    }

    @Override
    public FileNameExtensionFilter getFileNameExtensionFilter() {
        return new FileNameExtensionFilter(UIAdapterUtil.getInstance()
                .getLocalString("ISEditor_PdfEditor_FileNameExtensionFilter_Desc"),
                "pdf");
    }

    @Override
    public void LoadFile(String path) {
        if (FileValidator.isValidatePdf(path)) {
            setValue(path);
        } else {
            FileValidator.showErrorDialog(this);
        }
    }

    /**
     * Nulls the pane, so no other method here may be called afterwards.
     */
    @Override
    public void closeEditor() {
        editor.close();
        editor = null;
    }

    @Override
    public void completeLoad() {
        editorState = EditorState.END;
    }

    @Override
    public EditorState getEditorState() {
        return editorState;
    }

    @Override
    public void setEditorState(EditorState editorState) {
        this.editorState = editorState;
    }

    @Override
    public void reLayout() {
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // Adds the listener only if it is an UnstruEditorListener not yet in the list and
        // ReflectUtil.containsMethod accepts eventType.
        if (listener != null && listener instanceof UnstruEditorListener
                && !listeners.contains((UnstruEditorListener) listener)
                && ReflectUtil.containsMethod(UnstruEditorListener.class,
                eventType)) {
            addUnstruEditorListener((UnstruEditorListener) listener);
        }
    }

    @Override
    public void clearDirty() {
    }

    @Override
    public int getDelayTime() {
        return 0;
    }

    @Override
    public void addUnstruEditorListener(UnstruEditorListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeUnstruEditorListener(UnstruEditorListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void fireUnstruEditorStateChanged(UnstruEditorEvent e) {
        // Delivers the event to each listener in registration order.
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).loadUnstruDataCompleted(e);
        }
    }

}
