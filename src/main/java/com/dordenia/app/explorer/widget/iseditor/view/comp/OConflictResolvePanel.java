/*
 * A dialog panel that lets the user choose how to resolve a conflict (ignore, copy, cover, merge
 * into group, new version or rename) and reports the choice to registered listeners. The
 * constructor builds the components and lays out only the options the model's type map marks as
 * true, and each radio click stores the type in the model and rebuilds the layout. The caller must
 * then pass a frame to setFrame, which disables that frame's closing and installs this panel's
 * executer. The "yes" and "no" commands run doOK or doCancel, and the frame's own close hook also
 * sends a cancel. Each of these fires one ConflictResolvedEvent and then closes the frame; a null
 * mode with null data means cancelled.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedListener;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx.ResolutionType;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.model.BasicConflictResolveModel;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

/**
 * 冲突解决插件
 * */
public class OConflictResolvePanel extends BasePanel implements ActionListener {
	private ONormalFrame frame;
	private BasicConflictResolveModel model;
	private JLabel tip;
	private ORadioButton btnIgnore;
	private ORadioButton btnCover;
	private ORadioButton btnCopy;
	private ORadioButton btnRename;
	private ButtonGroup btnGroup;
	private OTextField textfieldRename;
	private ORadioButton btnMergeGroup;
	private ORadioButton btnVersion;
	private OTextField textfieldVersion;
	/**
	 * Created during construction by initFrameExecuter, so it already exists when setFrame
	 * installs it on the frame.
	 */
	private OBaseFrameExecuter frameExecuter;
	/**
	 * Listeners are called in the order they were added; duplicates are kept and each copy is
	 * called.
	 */
	private List<ConflictResolvedListener> listeners;
	private int heightComp;
	private UIAdapterUtil adapter;
	public OConflictResolvePanel(BasicConflictResolveModel model) {
		this.model = model;
		this.listeners = new ArrayList<>();
		init();
		
	}
	/**
	 * When the type map allows rename, the model's selected type is set here as well as the
	 * button, so a confirm with no click still resolves as RENAME.
	 */
	private void init() {
		this.initComponents();
		this.addComponents();
		//默认选择重命名操作
		if(Boolean.TRUE.equals(model.getMapResolutionType().get(ResolutionType.RENAME))) {
			btnRename.setSelected(true);
			textfieldRename.setVisible(true);
			model.setSelectedType(ResolutionType.RENAME);
		}
	}
	/**
	 * All six radio buttons share one ButtonGroup, so at most one is selected at a time. Both text
	 * fields start hidden and are only shown by init or actionPerformed. The panel itself is the
	 * listener for every button and field.
	 */
	public void initComponents() {
		this.setLayout(new MigLayout("inset 0", "[]", "[]"));
		this.setOpaque(false);
		adapter = UIAdapterUtil.getInstance();
		heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");
		tip = new JLabel(model.getConflictTip());
		tip.setFont(adapter.getGlobalFont("BODY_FONT"));
		btnIgnore = new ORadioButton(adapter.getLocalString("ISEditor_OConflictResolvePanel_Ignore"));
		btnCover = new ORadioButton(adapter.getLocalString("ISEditor_OConflictResolvePanel_Cover"));
		btnCopy = new ORadioButton(adapter.getLocalString("ISEditor_OConflictResolvePanel_Copy"));
		btnRename = new ORadioButton(adapter.getLocalString("ISEditor_OConflictResolvePanel_Rename"));
		btnMergeGroup = new ORadioButton(adapter.getLocalString("ISEditor_OConflictResolvePanel_MergeGroup"));
		btnVersion = new ORadioButton(adapter.getLocalString("ISEditor_OConflictResolvePanel_MergeVersion"));
		btnGroup = new ButtonGroup();
		btnGroup.add(btnIgnore);
		btnGroup.add(btnCover);
		btnGroup.add(btnCopy);
		btnGroup.add(btnRename);
		btnGroup.add(btnMergeGroup);
		btnGroup.add(btnVersion);
		textfieldRename = new OTextField();
		textfieldRename.setCaption(adapter.getLocalString("ISEditor_OConflictResolvePanel_Caption_Rename"));
		textfieldRename.setText(model.getSimpleTitle());
		textfieldRename.setVisible(false);
		textfieldRename.addActionListener(this);
		textfieldVersion = new OTextField();
		textfieldVersion.setCaption(adapter.getLocalString("ISEditor_OConflictResolvePanel_Caption_Version"));
		textfieldVersion.setText(model.getVersion());
		textfieldVersion.setVisible(false);
		textfieldVersion.addActionListener(this);
		btnIgnore.addActionListener(this);
		btnCover.addActionListener(this);
		btnCopy.addActionListener(this);
		btnRename.addActionListener(this);
		btnMergeGroup.addActionListener(this);
		btnVersion.addActionListener(this);
		this.initFrameExecuter();
	}
	private void initFrameExecuter() {
		// Runs when the frame is closed by its own close control rather than by doOK or doCancel,
		// and treats that close as a cancel.
		this.frameExecuter = new OBaseFrameExecuter() {
			
			@Override
			public void doBeforeClose() {
				// setFrame disabled closing, so closing is re-enabled and this hook switched off
				// before frame.close() runs again.
				frameExecuter.setDoBeforeCloseEnabled(false);
                this.getFrame().setCloseEnabled(true);
                fireConflictResolved(new ConflictResolvedEvent(null,null));
                frame.close();
			}
			
			@Override
			public void doAfterClose() {
			}
		};
	}
	
	public void calParameters() {
		// Gives the tip the top quarter of the panel, indented by two spacing units, then cuts the
		// text to fit. For example, a 400x200 panel gets a tip 400 wide and 50 high.
		tip.setBounds(2*adapter.getGlobalBaseSize("SPACING"), 0, this.getWidth(), this.getHeight()/4);
		FontMetrics fm = tip.getFontMetrics(tip.getFont());
		tip.setText(OPaintTool.cutShowText(model.getConflictTip(), tip.getWidth(), tip.getHeight(), fm));
	}
	@Override
	public void setBounds(int x, int y, int width, int height) {
		// Recomputes the tip after every resize, so its cut text always matches the current size.
		super.setBounds(x, y, width, height);
		this.calParameters();
	}
	
	public void addComponents() {
		// Rows are added in a fixed order (ignore, copy, cover, merge group, version, rename)
		// whatever order the map iterates in. An option whose value is false or absent gets no
		// row.
		this.add(tip, "growx,wrap,gapleft 10,gapright 10,gaptop 10,h "+heightComp);
		boolean ignore = false;
		boolean copy = false;
		boolean cover = false;
		boolean rename = false;
		boolean group = false;
		boolean versoin = false;
		Map<ResolutionType, Boolean> mapResolutionType = model.getMapResolutionType();
		Set<Entry<ResolutionType, Boolean>> entrySet = mapResolutionType.entrySet();
		for (Entry<ResolutionType, Boolean> entry : entrySet) {
			ResolutionType key = entry.getKey();
			Boolean value = entry.getValue();
			if(key.equals(ResolutionType.COPY)&&value) {
				copy = true;
			}else if(key.equals(ResolutionType.COVER)&&value) {
				cover = true;
			}else if(key.equals(ResolutionType.MERGE2GROUP)&&value) {
				group = true;
			}else if(key.equals(ResolutionType.VERSION)&&value) {
				versoin = true;
			}else if(key.equals(ResolutionType.RENAME)&&value) {
				rename = true;
			}else if(key.equals(ResolutionType.IGNORE)&&value) {
				ignore = true;
			}
		}
		if(ignore) {
			this.add(btnIgnore, "growx,wrap,gapleft 10,gaptop 5,gapright 10,h "+heightComp);
		}
		if(copy) {
			this.add(btnCopy, "growx,wrap,gapleft 10,gapright 10,h "+heightComp);
		}
		if(cover) {
			this.add(btnCover, "growx,wrap,gapleft 10,gaptop 5,gapright 10,h "+heightComp);
		}
		
		if(group) {
			this.add(btnMergeGroup, "growx,gapleft 10,gaptop 5,gapright 10,wrap,h "+heightComp);
		}
		if(versoin) {
			this.add(btnVersion, "growx,wrap,gapleft 10,gaptop 5,gapright 10,h "+heightComp);
			// The version field is only added while visible, so it first appears after the version
			// button has been clicked and addComponents is run again.
			if(textfieldVersion.isVisible()) {
				this.add(textfieldVersion, "growx,wrap,gapleft 10,gaptop 5,gapright 10,h "+heightComp);
			}
		}
		if(rename) {
			this.add(btnRename, "growx,wrap,gapleft 10,gaptop 5,h "+heightComp);
			// The rename field is always added with its button, and only its visibility changes.
			this.add(textfieldRename, "growx,wrap,gapleft 10,gapright 10,h "+heightComp);
		}
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// "yes" and "no" are matched by command string before the source checks, so they are
		// handled whatever component sends them.
		String command = e.getActionCommand();
		if(command.equals("yes")) {
			doOK();
			return;
		}
		if(command.equals("no")) {
			doCancel();
			return;
		}
		// Each choice records its type in the model and shows only the text field that belongs to
		// it, either rename or version.
		if(e.getSource().equals(btnCover)) {
			model.setSelectedType(ResolutionType.COVER);
			textfieldRename.setVisible(false);
			textfieldVersion.setVisible(false);
		}else if(e.getSource().equals(btnIgnore)) {
			model.setSelectedType(ResolutionType.IGNORE);
			textfieldRename.setVisible(false);
			textfieldVersion.setVisible(false);
		}else if(e.getSource().equals(btnCopy)) {
			model.setSelectedType(ResolutionType.COPY);
			textfieldRename.setVisible(false);
			textfieldVersion.setVisible(false);
		}else if(e.getSource().equals(btnMergeGroup)) {
			model.setSelectedType(ResolutionType.MERGE2GROUP);
			textfieldRename.setVisible(false);
			textfieldVersion.setVisible(false);
		}else if(e.getSource().equals(btnVersion)) {
			model.setSelectedType(ResolutionType.VERSION);
			textfieldVersion.setVisible(true);
			textfieldRename.setVisible(false);
		}else if(e.getSource().equals(btnRename)){
			model.setSelectedType(ResolutionType.RENAME);
			textfieldRename.setVisible(true);
			textfieldVersion.setVisible(false);
		}
		// Rebuilding from scratch is needed because addComponents decides from the version field's
		// visibility whether to add it.
		this.removeAll();
		this.addComponents();
		this.revalidate();
	}
	
	public void doOK() {
		// Builds the event payload from the selected type and the model's per-type data. On a
		// validation failure it shows an alert and returns without firing or closing, so the user
		// can correct the input.
		ResolutionType mode = model.getSelectedType();
		Object data = model.getMapResolutionData().get(mode);
		Map<String,Object> mapdata = null;
		if(ResolutionType.RENAME.equals(mode)) {
			String newtitle = textfieldRename.getText().trim();
			if(newtitle==null||newtitle.isEmpty()) {
				OISEditorTool.showAlertFrame(this, adapter.getLocalString("ISEditor_ConflictResolveDialog_Tip_RenameNull"));
				return;
			}
			// Rejects a title the model reports as already taken, so a RENAME event always carries
			// a non-empty, non-conflicting title.
			if(model.checkTitleConflict(newtitle)) {
				OISEditorTool.showAlertFrame(this, adapter.getLocalString("ISEditor_ConflictResolveDialog_Tip_RenameExist"));
				return;
			}
			mapdata = new HashMap<>();
			mapdata.put("localtitle", newtitle);
			this.fireConflictResolved(new ConflictResolvedEvent(mode,mapdata));
			
		}else if(ResolutionType.COPY.equals(mode)) {
			mapdata = new HashMap<>();
			if(data!=null) {
				// For example, COPY data "Report (1)" becomes {localtitle: "Report (1)"}. With no
				// data, COPY still fires, with an empty map.
				mapdata.put("localtitle", data.toString());
			}
			this.fireConflictResolved(new ConflictResolvedEvent(mode,mapdata));
		}else if(ResolutionType.VERSION.equals(mode)) {
			String newversion = textfieldVersion.getText().trim();
			if(newversion==null||newversion.isEmpty()) {
				OISEditorTool.showAlertFrame(this, adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_VersionNull"));
				return;
			}
			if(model.checkVersionConflict(newversion)) {
				OISEditorTool.showAlertFrame(this, adapter.getLocalString("ISEditor_CreateVersion_ErrTip_Exist"));
				return;
			}
			mapdata = new HashMap<>();
			mapdata.put("version", newversion);
			this.fireConflictResolved(new ConflictResolvedEvent(mode,mapdata));
		}else if(ResolutionType.MERGE2GROUP.equals(mode)) {
			mapdata = new HashMap<>();
			if(data!=null) {
				@SuppressWarnings("unchecked")
				Map<String,Object> param = (Map<String, Object>) data;
				mapdata.put("serialno",param.get("serialno"));
			}
			this.fireConflictResolved(new ConflictResolvedEvent(mode,mapdata));
		}else if(ResolutionType.COVER.equals(mode)) {
			mapdata = new HashMap<>();
			if(data!=null) {
				mapdata.put("coverid", data.toString());
			}
			this.fireConflictResolved(new ConflictResolvedEvent(mode,mapdata));
		}else if(ResolutionType.IGNORE.equals(mode)) {
			this.fireConflictResolved(new ConflictResolvedEvent(mode,data));
		}else {
			this.fireConflictResolved(new ConflictResolvedEvent(mode,data));
		}
		// Reached after any branch that fired, and closes the frame the same way doCancel does.
		this.frameExecuter.setDoBeforeCloseEnabled(false);
        this.getFrame().setCloseEnabled(true);
        frame.close();
	}
	
	public void doCancel() {
		this.frameExecuter.setDoBeforeCloseEnabled(false);
        this.getFrame().setCloseEnabled(true);
		// A cancel event has both mode and data null.
		fireConflictResolved(new ConflictResolvedEvent(null,null));
		frame.close();
	}
	
	public void addConflictResolvedListener(ConflictResolvedListener listener) {
		listeners.add(listener);
	}
	
	public void removeConflictResolvedListener (ConflictResolvedListener listener) {
		listeners.remove(listener);
		
	}
	
	public void fireConflictResolved(ConflictResolvedEvent event) {
		for (ConflictResolvedListener l : listeners) {
			l.conflictResolved(event);
		}
	}
	
	public OBaseFrameExecuter getFrameExecuter() {
		return frameExecuter;
	}
	public ONormalFrame getFrame() {
        return frame;
    }

    /**
     * Must be called before doOK, doCancel or the close hook run, since they all use this frame.
     */
    public void setFrame(ONormalFrame frame) {
        this.frame = frame;
        this.frame.setCloseEnabled(false);
        this.frame.setFrameExecuter(this.frameExecuter);
    }
    public BasicConflictResolveModel getModel() {
		return model;
	}
}
