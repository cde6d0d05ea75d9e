/*
 * Shows an archive file in a decompression viewer and lets the user save one selected entry out of
 * it. The constructor either mounts the viewer at once (INIT or END state) or shows a waiting pane
 * (LOADING). setValue records the path and opens the archive later on the Swing event thread, then
 * mounts the viewer or an error pane and notifies UnstruEditorListeners with code 0 or 1. A
 * save-as press extracts the first selected entry through the viewer, and decompressOver passes
 * the extracted file's absolute path to CustomChangeListeners. getValue describes the archive by
 * its extension, path and size.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.iseditor.event.CustomChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.event.CustomChangeListener;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.framework.tool.toolmanager.ToolManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.tool.zip.comp.ODecompressEditor;
import com.dordenia.tool.zip.event.ODeCompressListener;
import com.dordenia.tool.zip.event.ODecompressEvent;
import com.dordenia.tool.zip.util.ZipHelper;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Compressed file editor with a save-as function for the selected entry
 */

public class CompressionEditor extends EditorPane implements CommonEditor,IUnstruEditor,ODeCompressListener, ActionListener{
	/**
	 * Compress the file viewer
	 */
	private ODecompressEditor editor;
	/**
	 * Editor status
	 */
	private EditorState editorState;
	/**
	 * Full file path
	 */
	private String filePath;
	/**
	 * Save as button
	 */
	private OToolBarButton btnSaveas;
	/**
	 * Listeners notified when loading finishes
	 */
	private List<UnstruEditorListener> listeners;
	/**
	 * Operation, saveas
	 */
	private String command;
	
	/**
	 * Constructor
	 */
	public CompressionEditor(EditorState state) {
		editorState = state;
		listeners =  new ArrayList<UnstruEditorListener>();
		editor = new ODecompressEditor();
		editor.addODeCompressListener(this);
		// States other than INIT, END and LOADING leave the pane empty here; in the LOADING case,
		// setValue mounts the viewer once the file opens.
		if(state.equals(EditorState.INIT)||state.equals(EditorState.END)){
			addUnstrcEditor(editor);
		}else if(state.equals(EditorState.LOADING)){
			showWaitingPane();
		}

	}

	/**
	 * Read the data, the file path
	 * @param data The data to be initialized
	 */
	@Override
	public void setValue(Object data) {
		// A null or empty value keeps the previously stored path, and that path is still opened
		// below.
		if(data != null && data.toString().length() != 0){
			filePath = data.toString();
		}   
		// Opening is deferred to the Swing event thread, so setValue returns before the viewer is
		// mounted or any listener hears the result.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				try{
					int stateCode = editor.openFile(filePath);
					// 1 means the file was opened successfully
					if(stateCode == 1){   
						addUnstrcEditor(editor); 
						// Listeners receive code 0 after a successful open, and code 1 after
						// either a failed status or an exception, each time through
						// loadUnstruDataCompleted.
						fireUnstruEditorStateChanged(new UnstruEditorEvent(CompressionEditor.this, 0));
					}else{
						showErrorMsgPane(ZipHelper.getMessage(stateCode));
						OriLog.getLogger(this.getClass()).error("CompressionEditor LoadUnstruData Failed:"+ZipHelper.getMessage(stateCode));
						fireUnstruEditorStateChanged(new UnstruEditorEvent(CompressionEditor.this, 1));
					}
				}catch(Exception ex){
					showErrorMsgPane(ex.getMessage());
					OriLog.getLogger(this.getClass()).error("CompressionEditor LoadUnstruData Failed:"+ex.getMessage());
					OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
					fireUnstruEditorStateChanged(new UnstruEditorEvent(CompressionEditor.this, 1));
				}
			}
		});
	}
	/**
	 * Add a save as button
	 */
	public void addSaveasButton(){
		btnSaveas = new OToolBarButton();
		btnSaveas.setToolTipText(UIAdapterUtil.getInstance().getLocalString("ISEditor_Button_SaveAsToInfo"));
		btnSaveas.setButtonIcons(new Image[] { adapter.getGlobalImage("/basic/toolbar/saveasinfo_enabled.png"),
				adapter.getGlobalImage("/basic/toolbar/saveasinfo_disabled.png") });
		btnSaveas.addActionListener(this);
		btnSaveas.setActionCommand("saveas");
		// The button starts disabled; updateState turns it on when the viewer reports that saving
		// as is possible.
		btnSaveas.setEnabled(false);
		editor.addToolItem(btnSaveas);
	}
	/**
	 * Get the data: format, path and size of the file
	 */
	@Override
	public Object getValue() {
		UnstruData unstruData = new UnstruData();
		// Without a path the returned UnstruData is empty; the format is the lower-cased
		// extension, so an extension ZIP is stored as zip.
		if(filePath != null && !filePath.isEmpty()){  
			String exname = OFileTool.getExtensionName(filePath).toLowerCase();
			unstruData.setFormat(exname);
			unstruData.setPath(filePath);
			unstruData.setSize(OFileTool.getFileSize(filePath));
		}
		return unstruData;
	}

	/**
	 * The editor is never dirty
	 */
	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void clearDirty() {
	}

	/**
	 * Register CustomChangeListener and UnstruEditorListener instances
	 */
	@Override
	public void addLayoutTplListener(Object listener, String eventType) {
		// Each listener is added at most once, and only when eventType names a method of the
		// matching interface; an object implementing both interfaces is checked under both
		// conditions.
		if (listener != null 
				&& listener instanceof CustomChangeListener
				&& !customSupport.hasCustomChangeListener((CustomChangeListener) listener)
				&& ReflectUtil.containsMethod(CustomChangeListener.class, eventType))
			customSupport.addCustomChangeListener((CustomChangeListener) listener);
		if (listener!=null&&listener instanceof UnstruEditorListener&&!listeners.contains((UnstruEditorListener) listener) 
				&& ReflectUtil.containsMethod(UnstruEditorListener.class, eventType)) {
			addUnstruEditorListener((UnstruEditorListener) listener);
		}
		
	}
	
	/**
	 * Close the browser
	 */
	@Override
	public void closeEditor(){
		editor.closeFile();
	}

	/**
	 * Interface to set the end of the load state
	 */
	@Override
	public void completeLoad() {
		// Only completeLoad changes the state after construction; setEditorState leaves it as it
		// is.
		editorState = EditorState.END;		
	}
 
	/**
	 * Interface to get the load status
	 */
	@Override
	public EditorState getEditorState() {
		return editorState;
	}

	/**
	 * Interface to set the load status
	 */
	@Override
	public void setEditorState(EditorState editorState) {
		
	}

	/**
	 * Re-layout interface
	 */
	@Override
	public void reLayout() {
		
	}
	
	@Override
	public int getDelayTime(){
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
		// Listeners are called in registration order on the calling thread;
		// addUnstruEditorListener itself does not reject duplicates.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).loadUnstruDataCompleted(e);
		}
	}
	
	/**
	 * Save as a file to start
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The superclass handles the action first; only the saveas command is treated here.
		super.actionPerformed(e);
		if(e.getActionCommand().equals("saveas")){
			// Currently selected entries
			List<String> selectpaths = editor.getModel().getSelectpath();
			if(selectpaths==null||selectpaths.isEmpty()) return;
			// Only the first selected entry is exported, and nothing happens without a selection.
			String selectpath = selectpaths.get(0);
			if(selectpath==null||selectpath.isEmpty()) return;
			// The entry's extension is upper-cased and compared with the types ToolManager
			// supports; an unsupported type shows an alert instead of extracting.
			String extensionName = OFileTool.getExtensionName(selectpath);
			// If not supported, do not export
			if(!ToolManager.getToolManager().getSupportTypes().contains(extensionName.toUpperCase())){
				OISEditorTool.showAlertFrame(this, adapter.getLocalString("ISEditor_CompressEditor_Tip_NoSaveas"));
				return;
			}
			// Path
			List<String> innerpaths = new ArrayList<String>();
			innerpaths.add(selectpath);
			startCompress(innerpaths, "saveas");
		}
	}
	
	/**
	 * Enable the save-as button according to the editor's save-as state
	 */
	public void updateState(ODecompressEvent ode){
		boolean saveAs = editor.isSaveAs();
		// The null check covers editors on which addSaveasButton was never called.
		if(btnSaveas!=null) btnSaveas.setEnabled(saveAs);
	}
	
	/**
	 * Start extracting the given entries
	 */
	private void startCompress(List<String> innerpaths, String command){
		// The command is stored before extraction begins; the path list names entries inside the
		// archive at filePath.
		this.command = command;
		editor.extractFile(filePath, innerpaths, null);
	}
	
	/**
	 * After extraction, pass the path of the first extracted file to the custom change listeners
	 */
	@Override
	public void decompressOver(ODecompressEvent ode) {
		// An event without extracted files is ignored; otherwise the new event reuses the
		// decompression event's command, and its data map holds the first file's absolute path
		// under filepath.
		List<File> extractFile = ode.getLists();
		if(extractFile==null||extractFile.isEmpty()) return;
		CustomChangeEvent event = new CustomChangeEvent(this, ode.getCommand());
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("filepath", extractFile.get(0).getAbsolutePath());
		event.setData(data);
		customSupport.fireCustomStateChanged(event);
	}
}
