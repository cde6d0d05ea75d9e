/*
 * A Swing panel lets the user edit a channel contact's name, add a phone number, pick a contact
 * type and write a note, then saves the contact through OISEditorProcessor into the chosen node
 * configuration. showDialog builds the panel inside an AddContactFrame and stores the caller's
 * callback both in a shared static field and on the instance. It returns the frame for the caller
 * to show. On save, the name is checked for blank input, then the path and name are checked for an
 * existing entry; a match hands every entered value to ConflictResolveDialog, and otherwise the
 * contact is added and the callback receives it on success. Cancel asks for confirmation before
 * closing the frame and clearing the shared callback.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.iseditor.frame.AddContactFrame;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.OTextArea;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

public final class AddContactDialog extends JPanel  implements ActionListener {

	/**
	 * The combo entry whose display name matches this constant is preselected when the type list
	 * is filled.
	 */
	private static final String DEFAULT_CONTACT_TYPE = "\u4e00\u822c\u8054\u7cfb\u4eba";
	
	
	private final UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
	
	private OBaseFrame parentFrame;
	/**
	 * Row height and spacing unit come from global UI sizes, and every gap and inset in the
	 * layouts below is derived from them.
	 */
	private final int componentHeight;
	private final int space;
	
	private final Font descriptionFont;

	private OTextField txtContactName;
	private OTextField txtMailAddress;
	private OTextField txtMobilePhone;
	private OComboBox cboContactType;
	private OTextArea txtComment;
	
	
	private final ChannelContact channelContact;
	/**
	 * showDialog always passes false here, while the two-argument constructor passes true; the
	 * flag picks the branch in the cancel and validation handlers.
	 */
	private boolean showInApp;

	/**
	 * Static, so ConflictResolveDialog reaches it. A save first installs its own dialog's callback,
	 * and it is cleared only after a successful save or a confirmed cancel.
	 */
	private static CallBack callBack;
	
	/** The callback given to showDialog for this dialog. */
	private CallBack ownCallBack;
	
	
	private AddContactDialog(ChannelContact channelContact,ONormalFrame dialog) {
		this(channelContact,dialog,true);
	}
	
	/**
	 * The fields must be assigned before the create calls below, since those read channelContact,
	 * space, componentHeight and descriptionFont.
	 */
	private AddContactDialog(ChannelContact channelContact,OBaseFrame dialog,boolean showInApp) {
		this.channelContact = channelContact;
		this.parentFrame = dialog;
		this.showInApp = showInApp;
	
		componentHeight = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
		space = adapterUtil.getGlobalBaseSize("SPACING");
		
		this.descriptionFont = adapterUtil.getGlobalFont("DESCRIPTION_FONT");
		
		this.setBackground(Color.WHITE);
		this.setLayout(new MigLayout("fillx, insets 0 0 0 0"));
		
		// Three rows are stacked from top to bottom: the inputs, a one-pixel rule, and the buttons
		// right-aligned after a gap of three spacing units.
		add(createInputFieldPanel(),"growx,wrap");
		add(createLine(),"growx,wrap");
		add(createButtonPanel(),String.format("gaptop %d,right",3 * space));
	}
	
	private JPanel createInputFieldPanel(){
		
		// For example, with space at 5 the insets come out as 20 top, 0 left, 15 bottom and 35
		// right.
		String layoutConstraints = String.format("insets %d 0 %d %d",4 * space, 3 * space, 7 * space);
		// Four rows are fixed at componentHeight and separated by space+2 pixels, then a 106-pixel
		// note row is top-aligned; labels sit in an 84-pixel centered column and the fields fill
		// the rest.
		String rowConstraints = String.format("[%d!]%d[%d!]%d[%d!]%d[%d!]%d[106!,top]",
				 componentHeight, space + 2,componentHeight, space + 2,componentHeight, space + 2,componentHeight, space + 2);
		
		JPanel panel = new JPanel(new MigLayout(layoutConstraints,"[84!,center][grow, fill]", rowConstraints));
		panel.setOpaque(false);
			
		String mailAddress = channelContact.getContactAddr();
		
		
		panel.add(createLabel(adapterUtil.getLocalString("ISEditor_AddContactDialog_Name")));		
		this.txtContactName = new OTextField();
		this.txtContactName.setText(channelContact.getContactName());
		panel.add(this.txtContactName,"growy, wrap");
		
		panel.add(createLabel(adapterUtil.getLocalString("ISEditor_AddContactDialog_EMail")));
		this.txtMailAddress = new OTextField();
		this.txtMailAddress.setText(mailAddress);
		// The mail address comes from the contact and is read-only; of the edited fields, only the
		// name is written back into the contact on save.
		this.txtMailAddress.setEnabled(false);
		panel.add(this.txtMailAddress,"growy, wrap");
		
		panel.add(createLabel(adapterUtil.getLocalString("ISEditor_AddContactDialog_Phone")));
		this.txtMobilePhone = new OTextField();
		panel.add(this.txtMobilePhone,"growy, wrap");
		
		panel.add(createLabel(adapterUtil.getLocalString("ISEditor_AddContactDialog_Type")));
		cboContactType = new OComboBox();
		initializeContactType(cboContactType);
		panel.add(cboContactType,"growy, wrap");
		
		panel.add(createLabel(adapterUtil.getLocalString("ISEditor_AddContactDialog_Note")));
		this.txtComment = new OTextArea();
		panel.add(this.txtComment,"growy");
		
		return panel;
	}

	
	
	/**
	 * Adds one holder per node config string, then selects the first whose display name equals
	 * DEFAULT_CONTACT_TYPE. A null list leaves the box empty, so a later save stops at the null
	 * selection check.
	 */
	private void initializeContactType(JComboBox comboBox) {
		List<String> nodeconfigList = OISEditorProcessor.getNodeconfigs();
		if (nodeconfigList != null) {
			for (String nodeconfig : nodeconfigList) {
				comboBox.addItem(new NodeconfigHolder(nodeconfig));
			}
		
			for (int i=0;i<comboBox.getItemCount();i++) {
				NodeconfigHolder holder = (NodeconfigHolder)comboBox.getItemAt(i);
				if (DEFAULT_CONTACT_TYPE.equals(holder.name)) {
					comboBox.setSelectedIndex(i);
					break;
				}
			}
		}else{
			return;
		}
	}

	private JComponent createLine() {
		JComponent line = new JComponent(){

			private static final long serialVersionUID = 1297045166818250624L;

			@Override
			protected void paintComponent(Graphics g) {
				// Only the top pixel row is painted across the full width, which gives a
				// horizontal divider.
				g.setColor(adapterUtil.getGlobalColor("BLACK_PER"));
				g.drawLine(0, 0, getWidth(), 0);
			}
		};
		return line;
	}
	private JPanel createButtonPanel(){
		JPanel panel = new JPanel(new MigLayout(String.format("insets 0 0 0 %d", 7 * space)));
		panel.setOpaque(false);

		OButtonEx saveBtn = new OButtonEx();
		saveBtn.setText(adapterUtil.getGlobalString("Global_Button_Save"));
		saveBtn.setPreferredSize(saveBtn.getDefaultSize());
		saveBtn.setActionCommand("save");
		saveBtn.addActionListener(this);
		panel.add(saveBtn);
		
		OButtonEx cancelBtn = new OButtonEx();
		cancelBtn.setText(adapterUtil.getGlobalString("Global_Button_Cancel"));
		cancelBtn.setPreferredSize(saveBtn.getDefaultSize());
		cancelBtn.setActionCommand("cancel");
		cancelBtn.addActionListener(this);
		panel.add(cancelBtn);
		
		return panel;
	}
	
	private JLabel createLabel(String text){
		JLabel label = new JLabel(text);
		label.setFont(descriptionFont);
		return label;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if ("save".equals(e.getActionCommand())) {
			// The shared static is reinstalled with this dialog's own callback before anything
			// else, so the conflict dialog or the success path below acts on this caller's
			// callback even if another dialog replaced it.
			callBack = ownCallBack;
			if (!validateData()) {
				return;
			}
			
			if (cboContactType.getSelectedItem() == null) {
				return;
			}
			// The holder's full node config string, not its display name, is used as the path for
			// both the existence check and the add.
			String path = ((NodeconfigHolder)cboContactType.getSelectedItem()).nodeconfig;
			String contactName = txtContactName.getText();
			String phone = txtMobilePhone.getText();
			
			// A non-null snippet means a contact with this name already exists under the path.
			// Resolution is then handed over with all field values, this panel and its frame, and
			// the method returns without closing anything.
			InfoSnippet snip = OISEditorProcessor.validateContactExists(path, contactName);
			if (snip != null) {
				ConflictResolveDialog.showDialog(snip, path ,contactName ,txtMailAddress.getText(),
						txtMobilePhone.getText(),txtComment.getText(), channelContact, parentFrame ,showInApp ,this);
				return;
			}
			this.channelContact.setContactName(this.txtContactName.getText());
			String comment = txtComment.getText();
			
			// If the add fails, the callback is not run and stays installed, but the frame is
			// closed either way.
			boolean ret = OISEditorProcessor.addContactToPips(channelContact,path, phone, comment);
			if(ret) {
				callBack.execute(channelContact);
				callBack = null;
			}
			parentFrame.close();
			
		} else if ("cancel".equals(e.getActionCommand())) {
			// Both branches show the same confirmation; the frame closes and the shared callback
			// is cleared only when the user presses OK.
			if (showInApp) {
				OConfirmFrame dialog = new OConfirmFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "OISEditor",
						adapterUtil.getLocalString("ISEditor_AddContactDialog_Tip_Cancel"),
						OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false }) {
					@Override
					public void btnOkClick() {
						super.btnOkClick();
						AddContactDialog.this.parentFrame.close();
						AddContactDialog.callBack = null;
					}
				};
				OISEditorTool.showDialogInDialog(parentFrame, dialog);
			}else{
				OConfirmFrame alertdialog = new OConfirmFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "OISEditor",
						adapterUtil.getLocalString("ISEditor_AddContactDialog_Tip_Cancel"),
						OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false }) {
					@Override
					public void btnOkClick() {
						super.btnOkClick();
						AddContactDialog.this.parentFrame.close();
						AddContactDialog.callBack = null;
					}
				};
				OISEditorTool.showDialogInDialog(parentFrame, alertdialog);
			}
		}
	}
	
	private boolean validateData(){
		boolean ret = true;
		
		String contactName = this.txtContactName.getText();
		// A name that is empty or only whitespace fails validation. For example, "  " trims to "",
		// so an alert is shown and false is returned, which stops the save.
		if ("".equals(contactName) || "".equals(contactName.trim())) {
			ret = false;
			if (showInApp) {
				OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "OISEditor",
						adapterUtil.getLocalString("ISEditor_AddContactDialog_Tip_Null"));
				OISEditorTool.showDialogInDialog(parentFrame, alertdialog);
			} else{
				OAlertFrame alertdialog = new OAlertFrame(adapterUtil.getGlobalString("Global_Title_Alert"), "OISEditor",
						adapterUtil.getLocalString("ISEditor_AddContactDialog_Tip_Null"));
				OISEditorTool.showDialogInDialog(parentFrame, alertdialog);
			}
		}
		return ret;
	}
	
	/**
	 * The frame is returned without being shown. The callback is stored both statically and on the
	 * instance so that each save can restore its own callback into the shared field.
	 */
	public static AddContactFrame showDialog(ChannelContact channelContact,CallBack callBack){	
		AddContactFrame alertdialog = new AddContactFrame();
		alertdialog.setTitle(UIAdapterUtil.getInstance().getLocalString("ISEditor_Add_Contact"));
		AddContactDialog addContactDialog = new AddContactDialog(channelContact,alertdialog,false);
		alertdialog.setWorkPane(addContactDialog);
		AddContactDialog.callBack = callBack;  
		addContactDialog.ownCallBack = callBack;
		return alertdialog;
	}
	
	
	
	/**
	 * Wraps a node config string for the combo box: toString supplies the display text, while
	 * nodeconfig keeps the full value used for saving. For example, "a-b-Type" is shown as "Type".
	 */
	private static class NodeconfigHolder{
		final String nodeconfig;
		final String name;
		
		public NodeconfigHolder(String nodeconfig){
			this.nodeconfig = nodeconfig;
			// display name is the part after the last '-'
			this.name = StringUtils.substringAfterLast(nodeconfig, "-");
		}
		
		public String toString(){
			return name;
		}
	}
	
	/**
	 * Receives the contact after it has been added successfully.
	 */
	public static interface CallBack{
		public void execute(ChannelContact channelContact);
	}

	/**
	 * Reads and writes the shared static callback. A value set here holds only until the next
	 * save, because every save overwrites it with that dialog's own callback.
	 */
	public static CallBack getCallBack() {
		return callBack;
	}

	public static void setCallBack(CallBack callBack) {
		AddContactDialog.callBack = callBack;
	}
}
