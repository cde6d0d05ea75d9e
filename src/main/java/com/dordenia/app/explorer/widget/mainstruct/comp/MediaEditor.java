/*
 * Edits and plays an audio or video file through the embedded JWMediaPlayer component. The path
 * given to setValue or LoadFile is kept in filePath and later loaded into the player on the Swing
 * event thread. getValue reports it back as an UnstruData with format, path and size. In the INIT
 * or END state the player is added to the pane at once, while LOADING shows a waiting pane until
 * completeLoad adds the player and moves to END.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import chrriis.dj.nativeswing.NSOption;
import chrriis.dj.nativeswing.swtimpl.components.win32.JWMediaPlayer;

import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.app.explorer.widget.mainstruct.util.FileValidator;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MediaEditor extends EditorPane implements CommonEditor,IUnstruEditor{
	
	private JWMediaPlayer editor;
	private String filePath;
	private EditorState editorState;
	
	private List<UnstruEditorListener> listeners;
	
	public MediaEditor(EditorState state){
		this.editorState = state;
		editor = new JWMediaPlayer(new NSOption[]{JWMediaPlayer.constrainVisibility()});
		if(state.equals(EditorState.INIT)||state.equals(EditorState.END)){
			this.addUnstrcEditor(editor);
		}else if(state.equals(EditorState.LOADING)){
			this.showWaitingPane();
		}
		listeners = new ArrayList<>();
	}
	
	/**
	 * Null or empty data keeps the previous path, which is then loaded again. A path loads only
	 * when a dot comes after its first character and the player still exists: "a.mp4" loads, but
	 * ".mp4" does not.
	 */
	public void setValue(final Object data) {
    	if(data!=null&&data.toString().length()!=0){
    		this.filePath = data.toString();
    	}
    	if(filePath!=null&&filePath.indexOf(".")>0&&editor!=null){
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    editor.load(filePath);
                }
            });
            
    	}
    }
    /**
     * When no path has been set, an empty UnstruData is returned.
     */
    public Object getValue() {
    	UnstruData unstruData = new UnstruData();
		if(filePath!=null&&!filePath.isEmpty()){
			String exname = OFileTool.getExtensionName(filePath).toLowerCase();
			unstruData.setFormat(exname);
			unstruData.setPath(filePath);
			unstruData.setSize(OFileTool.getFileSize(filePath));
		}
        return unstruData;
    }
    @Override
    public FileNameExtensionFilter getFileNameExtensionFilter() {
        return new FileNameExtensionFilter(UIAdapterUtil.getInstance().getLocalString("ISEditor_MediaEditor_FileNameExtensionFilter_Desc"), "mp3", 
        		"wma","wmv","avi","mpg","mp4");
    }
    @Override
    public void LoadFile(String path) {
       if( FileValidator.isValidateVideo(path)){
        	setValue(path);
        }else{
        	FileValidator.showErrorDialog(this);
        }
        
    }
    /**
     * Stops playback and drops the player. setValue and completeLoad check editor for null, so
     * later calls skip the player.
     */
    public void closeEditor() {
    	editor.getWMPControls().stop();
		editor = null;
    }
	public void completeLoad() {
		if(editor!=null){
			this.addUnstrcEditor(editor);
		}
		this.editorState = EditorState.END;
	}
	public EditorState getEditorState() {
		return editorState;
	}
	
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
		// Listeners are told loading completed in the order they were registered.
		for(int i=0;i<listeners.size();i++){
			listeners.get(i).loadUnstruDataCompleted(e);
		}
	}
	
}
