/*
 * Hosts an Excel workbook inside an OOfficeExplorer view and reports it as an UnstruData value.
 * The constructor's EditorState picks the start: INIT copies a template workbook to a temporary
 * file and loads it, LOADING shows a waiting pane, END just shows the editor. setValue, reached
 * directly or through LoadFile after a format check, loads an existing file on the Swing event
 * thread and notifies registered UnstruEditorListeners, with code 0 when the workbook is shown and
 * 1 on most load failures. getValue saves the workbook before reading its path, extension and
 * size.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.util.FileValidator;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.office.OOfficeExplorer;
import com.dordenia.tool.office.OfficeTipPane;
import com.dordenia.tool.office.util.DsoDocObjHelper;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.log4j.Logger;

public class OfficeExcelEditor extends EditorPane implements CommonEditor, IUnstruEditor {
	
	private static Logger logger = Logger.getLogger(OfficeExcelEditor.class);
	
    /**
     * OOfficeExplorer对象
     */
    private OOfficeExplorer editor;

    /**
     * 文件的本地地址
     */
    private String filePath;
    
    /**
     * 编辑器当前的装态
     */
    private EditorState editorState;
    
    /**
     * 加载结果，1表示成功
     */
    private int loadResult = 0;
    
    /**
     * Receivers of loadUnstruDataCompleted, notified by fireUnstruEditorStateChanged.
     */
    private List<UnstruEditorListener> listeners;

    public OfficeExcelEditor(EditorState state) {
        this.editorState = state;
        
        this.editor = new OOfficeExplorer();

        if (state.equals(EditorState.INIT)) {
            this.addUnstrcEditor(this.editor);
            this.loadNewDocument();
        } else if (state.equals(EditorState.LOADING)) {
            this.showWaitingPane();
        } else if (state.equals(EditorState.END)) {
            this.addUnstrcEditor(this.editor);
        }

        listeners = new ArrayList<UnstruEditorListener>();
    }

    public void setValue(Object data) {
        // Null or empty input is ignored and keeps the previous filePath.
        if (data == null || data.toString().length() == 0) {
            return;
        }

        this.filePath = data.toString();

        // Loading starts only when the path has a dot after its first character; otherwise the
        // path is stored but nothing is loaded.
        if (this.filePath.indexOf(".") > 0) {
            // The load runs later on the event thread, so loadResult and the listener events are
            // not ready when setValue returns.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    //加载本地文件
                    loadResult = editor.loadDocument(filePath);
                    if (loadResult == 1) {
                        addUnstrcEditor(editor);
                        fireUnstruEditorStateChanged(new UnstruEditorEvent(OfficeExcelEditor.this, 0));
                    } else if (loadResult == 6) {
                        showErrorMsgPane();
                    } else {
                        showErrorMsgPane(DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"));
                        logger.error("OfficeExcelEditor LoadUnstruData Failed:" + DsoDocObjHelper.getInstance().getMessage(loadResult, "Excel"));
                        fireUnstruEditorStateChanged(new UnstruEditorEvent(OfficeExcelEditor.this, 1));
                    }
                }
            });
        }
    }

    public void showErrorMsgPane() {
        OfficeTipPane pane = new OfficeTipPane(new ImageIcon(adapter.getGlobalImage("/basic/dialog/warning.png")), DsoDocObjHelper.getInstance().getMessage(loadResult,
                "Excel"), adapter.getGlobalString("Init_Welcome_Button_Continue"));
        // Clicking continue reloads the file with load rather than loadDocument, swaps the warning
        // for the editor view, fires a success event, then clears the ToolManager Excel flag if it
        // is set.
        pane.getbYes().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                //加载本地文件
                editor.load(filePath);
                
                removeAll();
                addUnstrcEditor(editor);
                fireUnstruEditorStateChanged(new UnstruEditorEvent(OfficeExcelEditor.this, 0));
                
                if (ToolManager.getToolManager().isExcelFlag()) {
                	ToolManager.getToolManager().setExcelFlag(false);
				}
            }
        });
        // Clears the inherited loading flag before replacing all content with the warning pane.
        loading = false;
        removeAll();
        add(pane, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    public Object getValue() {
        // Saving first makes the file at filePath hold the current edits, so the reported size
        // includes them.
        editor.save();

        UnstruData unstruData = new UnstruData();

        unstruData.setFormat(OFileTool.getExtensionName(this.filePath).toLowerCase());
        unstruData.setPath(this.filePath);
        unstruData.setSize(OFileTool.getFileSize(this.filePath));

        return unstruData;
    }

    private void loadNewDocument() {
        // 当前工作路径下的临时文件夹
        File folder = new File(System.getProperty("user.dir") + "/tmpdata/");

        // 新建临时文件夹
        if (!folder.exists()) {
            // mkdir creates only the last folder, inside the current working directory.
            folder.mkdir();
        }

        String srcFile = System.getProperty("user.dir") + "/config/office.xlsx";
        // Each new workbook gets its own timestamp-named copy, such as tmpdata/<millis>.xlsx under
        // the working directory.
        this.filePath = System.getProperty("user.dir") + "/tmpdata/" + String.valueOf(System.currentTimeMillis()) + ".xlsx";
        
        try {
            // A failed copy is only logged, and load is still called on the target path.
            OFileTool.copyFile(new File(srcFile), new File(this.filePath));
        } catch (IOException ex) {
        	logger.error(ex.getMessage());
        }
        
        this.editor.load(this.filePath);
    }

    @Override
    public FileNameExtensionFilter getFileNameExtensionFilter() {
        return new FileNameExtensionFilter(UIAdapterUtil.getInstance().getLocalString("ISEditor_ExcelEditor_FileNameExtensionFilter_Desc"), "xls", "xlsx");
    }

    @Override
    public void LoadFile(String path) {
        // 确认是有效的Office格式
        if (FileValidator.isValidateMsOffice(path)) {
            setValue(path);
        } else {
            FileValidator.showErrorDialog(this);
        }
    }

    public void closeEditor() {
        editor.close();
        // Cleared after closing, which is why refreshOffice checks for null before refreshing.
        editor = null;
    }

    public void completeLoad() {
        this.editorState = EditorState.END;
    }

    public EditorState getEditorState() {
        return this.editorState;
    }

    public void setEditorState(EditorState value) {
        this.editorState = value;
    }

    public void reLayout() {

    }

    public void refreshOffice() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (editor != null) {
                    editor.refresh();
                }
            }
        });
    }

    public boolean isDirty() {
        // Dirty state lives in the embedded editor, so clearDirty here has nothing to reset.
        return this.editor.isDirty();
    }

    public void addLayoutTplListener(Object listener, String eventType) {
        // Null and non-UnstruEditorListener arguments are ignored; others are added once, and only
        // when ReflectUtil.containsMethod accepts eventType for UnstruEditorListener.
        if (listener == null || !(listener instanceof UnstruEditorListener)) {
            return;
        }

        if (!this.listeners.contains((UnstruEditorListener) listener) && ReflectUtil.containsMethod(UnstruEditorListener.class, eventType)) {
            this.addUnstruEditorListener((UnstruEditorListener) listener);
        }
    }

    public void clearDirty() {

    }

    public int getDelayTime() {
        return 1500;
    }

    public void addUnstruEditorListener(UnstruEditorListener listener) {
        this.listeners.add(listener);
    }

    public void removeUnstruEditorListener(UnstruEditorListener listener) {
        this.listeners.remove(listener);
    }

    public void fireUnstruEditorStateChanged(UnstruEditorEvent e) {
        // Iterates by index in registration order, passing the same event to each listener.
        for (int i = 0; i < this.listeners.size(); i++) {
            this.listeners.get(i).loadUnstruDataCompleted(e);
        }
    }

}
