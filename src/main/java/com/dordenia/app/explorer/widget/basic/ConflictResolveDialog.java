/*
 * A Swing panel that asks how to settle a clash when a contact being added already exists:
 * overwrite the existing entry, merge the form's data into it, or save it under a new name. The
 * constructor stores the form values, the existing snippet, the channel contact and two enclosing
 * frames, builds a localized title, then lays out radio buttons, a rename field and OK/Cancel
 * buttons. One actionPerformed handles every control: the radio buttons toggle the rename field,
 * and OK applies the chosen option through OISEditorProcessor. On success OK fires the
 * AddContactDialog callback and then closes both frames, unless a rename check fails first.
 * showDialog is the entry point and hosts the panel in an AddContactConflictFrame, either nested
 * in the parent dialog or as a standalone frame that locks the system.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.iseditor.frame.AddContactConflictFrame;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.sysplat.common.paint.OPaintTool;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

/**
 * 联系人冲突处理面板: 覆盖, 合并或重命名
 */
public class ConflictResolveDialog  extends BasePanel implements ActionListener {
    /**
     * Outer dialog (the pdialog argument); closed together with palertdialog after OK or after a
     * confirmed cancel.
     */
    private OBaseFrame ppalertdialog;
    /**
     * Frame hosting this panel; also the owner of the alert and confirm frames opened from here.
     */
    private OBaseFrame palertdialog;
    private JLabel lbTitle;        //标题
    /**
     * Full untruncated title, kept so setBounds can cut it again to fit on every resize.
     */
    private String strTitle;        //标题

    private ORadioButton btnCover;
    private ORadioButton btnMerge;
    private ORadioButton btnRename;
    private ButtonGroup btnGroup;

    private OTextField textfieldRename;
    private JLabel lbRename;
    private int heightComp;
    private int space;
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Raw form values; form_type is also the topic passed to the processor for adding contacts and
     * for checking whether a name exists.
     */
    private String form_type;
    private String form_name;
    private String form_mail;
    private String form_phone;
    private String form_comment;
    /**
     * Existing conflicting entry: deleted on overwrite and updated in place on merge.
     */
    private InfoSnippet contactSnip;

    private OButtonEx saveBtn;
    private OButtonEx cancelBtn;

    private ChannelContact chnlContact;

    /**
     * True shows alerts nested in palertdialog through OISEditorTool; false opens them as
     * standalone frames that lock the system.
     */
    private boolean showInApp;

    /**
     * 构造函数
     */
    public ConflictResolveDialog(InfoSnippet snip, String inhertitle, String contactName, String mail, String phone, String comment, ChannelContact channelContact, OBaseFrame pdialog, OBaseFrame dialog,boolean showInApp) {
        this.contactSnip = snip;
        this.form_type = inhertitle;
        this.form_name = contactName;
        this.form_mail = mail;
        this.form_phone = phone;
        this.form_comment = comment;
        this.ppalertdialog = pdialog;
        this.chnlContact = channelContact;
        this.palertdialog = dialog;
        this.showInApp = showInApp;

        // Only the local parameters are rewritten for display; the fields above keep the raw
        // values. For example "Team-Pips" becomes “Pips”.
        if(inhertitle==null||inhertitle.trim().isEmpty()){
            inhertitle = adapter.getGlobalString("Global_Topic_Pips");
        }else{
            inhertitle = StringUtils.substringAfterLast(inhertitle,"-");
            inhertitle = "“"+inhertitle+"”";
        }

        if(contactName==null||contactName.trim().isEmpty()){
            contactName = adapter.getLocalString("ISEditor_ConflictResolveDialog_Tip_Name");
        }else{
            contactName =  String.format("“%s”",contactName);
        }

        // The localized template takes two arguments in order: the quoted topic, then the quoted
        // contact name.
        this.strTitle =  String.format(adapter.getLocalString("ISEditor_ConflictResolveDialog_Tip_Conflict"),inhertitle,contactName);
        // Must run after strTitle is set, because initComponents copies it into lbTitle.
        init();
    }

    private void init() {

        initComponents();

        addComponents();
    }

    public void initComponents() {

        // Zero insets, so all spacing comes from the per-component gaps set in addComponents.
        setLayout(new MigLayout("fillx, insets 0 0 0 0"));
        setOpaque(false);
        heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");
        space = adapter.getGlobalBaseSize("SPACING");

        lbTitle = new JLabel(strTitle);
        lbTitle.setFont(adapter.getGlobalFont("BODY_FONT"));

        btnCover = new ORadioButton(adapter.getLocalString("ISEditor_ConflictResolveDialog_Checkbox_Cover"));
        btnMerge = new ORadioButton(adapter.getLocalString("ISEditor_ConflictResolveDialog_Checkbox_Merge"));
        btnRename = new ORadioButton(adapter.getLocalString("ISEditor_ConflictResolveDialog_Checkbox_Update"));

        // The group keeps the three options mutually exclusive. The order of adding does not
        // change the on-screen order, which addComponents decides.
        btnGroup = new ButtonGroup();
        btnGroup.add(btnCover);
        btnGroup.add(btnRename);
        btnGroup.add(btnMerge);
        textfieldRename =new OTextField();
        // Prefills the conflicting name plus an underscore, so "Alice" becomes "Alice_" and the
        // user only has to type a suffix.
        textfieldRename.setText(this.form_name+"_");
        textfieldRename.setVisible(false);
        // Enter in the field also reaches actionPerformed, but its source matches no branch there,
        // so nothing happens.
        textfieldRename.addActionListener(this);
        lbRename = new JLabel(adapter.getLocalString("ISEditor_ConflictResolveDialog_Tip_Rename"));
        lbRename.setFont(adapter.getGlobalFont("BODY_FONT"));
        lbRename.setForeground(adapter.getGlobalColor("DEEP_BLUE"));

        btnCover.addActionListener(this);
        btnRename.addActionListener(this);
        btnMerge.addActionListener(this);
    }

    /**
     * One-pixel rule across the full width, separating the options from the buttons; its color is
     * looked up on every paint.
     */
    private JComponent createLine() {
        return new JComponent() {
            private static final long serialVersionUID = 1297045166818250624L;

            @Override
            protected void paintComponent(Graphics g) {
                g.setColor(adapter.getGlobalColor("BLACK_PER"));
                g.drawLine(0, 0, getWidth(), 0);
            }
        };
    }

    private JPanel createButtonPanel() {

        // A right inset of seven spacing units pulls the buttons in from the panel's right edge.
        JPanel panel = new JPanel(new MigLayout(String.format("insets 0 0 0 %d", space*7)));
        panel.setOpaque(false);

        saveBtn = new OButtonEx();
        saveBtn.setText(adapter.getGlobalString("Global_Button_Ok"));
        saveBtn.setPreferredSize(saveBtn.getDefaultSize());
        // Action commands are set, but actionPerformed dispatches on the source object, not on the
        // command string.
        saveBtn.setActionCommand("save");
        saveBtn.addActionListener(this);
        panel.add(saveBtn);

        cancelBtn = new OButtonEx();
        cancelBtn.setText(adapter.getGlobalString("Global_Button_Cancel"));
        // Uses saveBtn's default size so both buttons come out the same width.
        cancelBtn.setPreferredSize(saveBtn.getDefaultSize());
        cancelBtn.setActionCommand("cancel");
        cancelBtn.addActionListener(this);
        panel.add(cancelBtn);
        return panel;
    }


    public void calParameters() {

    }

    public void addComponents() {
        // Each row grows to the full width, wraps, and is heightComp tall; the rename field and
        // hint are indented by 36 so they sit under the rename option.
        add(lbTitle, "growx,wrap,gapleft 10,gapright 10,gaptop 10,h " + heightComp);
        add(btnCover, "growx,wrap,gapleft 10,gaptop 5,gapright 10,h " + heightComp);
        add(btnMerge, "growx,wrap,gapleft 10,gaptop 5,gapright 10,h " + heightComp);
        add(btnRename, "growx,wrap,gapleft 10,gaptop 5,gapright 10,h " + heightComp);
        add(textfieldRename,"growx,wrap,gapleft 36,gapright 100,h " + heightComp);
        add(lbRename,"growx,wrap,gapleft 36,gapright 10,h " + heightComp);
        add(createLine(), "growx, wrap,gapleft 5,gaptop 16,gapright 5");
        add(createButtonPanel(), String.format("gaptop %d, right", space*3));
        // Rename is the default choice. Selecting it from code fires no ActionEvent, so the rename
        // widgets are shown explicitly here.
        btnRename.setSelected(true);
        textfieldRename.setVisible(true);
        lbRename.setVisible(true);

        // A one-shot 200 ms delay defers the focus request until the hosting frame is likely on
        // screen. A component that is not yet showing cannot take focus.
        Timer timer = new Timer(200, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if(textfieldRename.isVisible()){
                    textfieldRename.requestFocusInWindow();
                }
            }
        });

        timer.setRepeats(false);
        timer.start();
    }

    /**
     * Shows or hides the rename field and its hint as a pair.
     */
    private void setRenameCpmsVisible(boolean aFlag){
        textfieldRename.setVisible(aFlag);
        lbRename.setVisible(aFlag);
    }


    public void actionPerformed(ActionEvent e) {
        // Dispatches by source identity, so each control needs its own branch.
        if (e.getSource().equals(btnCover)) {
            setRenameCpmsVisible(false);
        } else if (e.getSource().equals(btnMerge)) {
            setRenameCpmsVisible(false);
        } else if (e.getSource().equals(btnRename)) {
            setRenameCpmsVisible(true);
            textfieldRename.requestFocusInWindow();
        }else if (e.getSource().equals(saveBtn)) {
            // Overwrite deletes the existing snippet first. Only if the delete succeeds is the
            // contact re-added under form_name with the form's type, phone and comment. The
            // callback runs and is cleared only when the add succeeds.
            if(btnCover.isSelected()){
                boolean delret = OISEditorProcessor.deleteInfoSnippet(this.contactSnip);
                if(delret){
                    chnlContact.setContactName(form_name);
                    boolean ret = OISEditorProcessor.addContactToPips(chnlContact,form_type,  form_phone,  form_comment);
                    if (ret) {
                        AddContactDialog.getCallBack().execute(chnlContact);
                        AddContactDialog.setCallBack(null);
                    }
                }

            }else if (btnMerge.isSelected()){
                //邮箱不存在时追加到个人邮箱

                // Merge appends the form address to the contact's comma-separated addresses unless
                // it is there: "b@x" with form "c@x" gives "b@x,c@x". Matching is exact, so spaces
                // after commas stop a match.
                String personMails =(String)contactSnip.getMainstruct().get("emailbox");
                List<String> mails = new ArrayList();
                if(personMails!=null&&!personMails.trim().isEmpty()){
                    mails.addAll( Arrays.asList(personMails.split(",")));
                }
                if(!mails.contains(form_mail)){

                    if(personMails!=null&&!personMails.trim().isEmpty()){
                        personMails=personMails+","+form_mail;
                    }else{
                        personMails=form_mail;
                    }
                    contactSnip.getMainstruct().put("emailbox",personMails);
                }
                //手机号不存在时追加
                String mobilephoneno = (String)contactSnip.getMainstruct().get("mobilephoneno");
                // The same exact-match append as for mails: "138,139" with form phone "139" stays
                // unchanged, while form phone "137" gives "138,139,137".
                List<String> phones = mobilephoneno != null ? Arrays.asList(mobilephoneno.split(",")) : new ArrayList<String>();
                if(!phones.contains(form_phone)){
                    if(mobilephoneno!=null&&!mobilephoneno.trim().isEmpty()){
                        mobilephoneno=mobilephoneno+","+form_phone;
                    }else{
                        mobilephoneno=form_phone;
                    }
                    contactSnip.getMainstruct().put("mobilephoneno",mobilephoneno);
                }
                // The note is replaced by the form comment, not appended.
                contactSnip.getMainstruct().put("note",form_comment);
                chnlContact.setContactName(form_name);
                // Writes the changed mainstruct and the renamed channel contact back in one update
                // call.
                boolean ret = OISEditorProcessor.updateInfoSnippet(chnlContact,contactSnip);
                if (ret) {
                    AddContactDialog.getCallBack().execute(chnlContact);
                    AddContactDialog.setCallBack(null);
                }

            }else if (btnRename.isSelected()){

                // Trimmed, so a field holding only spaces is rejected as empty.
                String newname = textfieldRename.getText().trim();
                if(newname==null||newname.trim().isEmpty()){
                    if(showInApp){
                        OAlertFrame alertdialog = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), palertdialog.getFrameClass(), adapter.getLocalString("ISEditor_ConflictResolveDialog_Tip_RenameNull"));
                        // Nested alert inside the hosting frame; the method returns so the user
                        // can correct the name.
                        OISEditorTool.showDialogInDialog(palertdialog,alertdialog);
                    }else{
                        OAlertFrame alertdialog = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"),palertdialog.getFrameClass(), adapter.getLocalString("ISEditor_ConflictResolveDialog_Tip_RenameNull"));
                        alertdialog.open();
                        alertdialog.lockSystem(true);
                    }
                    return;
                }
                String conflictTopic = newname;
                // A non-null result means the name is already taken under form_type. The user
                // stays on the panel to pick another name.
                if(OISEditorProcessor.validateContactExists(form_type,conflictTopic)!=null){

                    if(showInApp){
                        OAlertFrame alertdialog = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), palertdialog.getFrameClass(), adapter.getLocalString("ISEditor_ConflictResolveDialog_Tip_RenameExist"));
                        OISEditorTool.showDialogInDialog(palertdialog,alertdialog);
                    }else{
                        OAlertFrame alertdialog = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"),"OISEditor", adapter.getLocalString("ISEditor_ConflictResolveDialog_Tip_RenameExist"));
                        alertdialog.open();
                        alertdialog.lockSystem(true);
                    }
                    return;
                }

                // Adds a separate contact under the new name and leaves the existing entry
                // untouched.
                chnlContact.setContactName(conflictTopic);
                boolean ret = OISEditorProcessor.addContactToPips(chnlContact,form_type,  form_phone,  form_comment);
                if (ret) {
                    AddContactDialog.getCallBack().execute(chnlContact);
                    AddContactDialog.setCallBack(null);
                }


            }


            // Reached after every OK path that did not return early, whether or not the processor
            // call succeeded. The inner frame is closed before the outer one.
            palertdialog.close();
            ppalertdialog.close();
        } else if (e.getSource().equals(cancelBtn)) {
            // Cancel does not close anything at once. The confirm frame closes both frames only
            // when its OK is pressed.
            if(showInApp){
                OConfirmFrame alertdialog = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"), palertdialog.getFrameClass(),
                        adapter.getLocalString("ISEditor_AddContactDialog_Tip_Cancel") ,OConfirmFrame.ConfirmType.CONFIRM,
                        new boolean[]{true, true, false}){
                    @Override
                    public void btnOkClick() {
                        super.btnOkClick();
                        palertdialog.close();
                        ppalertdialog.close();
                    }
                };
                // In-app mode nests the confirmation inside the hosting frame instead of opening
                // it standalone.
                OISEditorTool.showDialogInDialog(palertdialog,alertdialog);
            }else{
                OConfirmFrame alertdialog = new OConfirmFrame(adapter.getGlobalString("Global_Title_Alert"),palertdialog.getFrameClass(),
                        adapter.getLocalString("ISEditor_AddContactDialog_Tip_Cancel") ,OConfirmFrame.ConfirmType.CONFIRM,
                        new boolean[]{true, true, false}){
                    @Override
                    public void btnOkClick() {
                        super.btnOkClick();
                        palertdialog.close();
                        ppalertdialog.close();
                    }
                };
                alertdialog.open();
                alertdialog.lockSystem(true);
            }
        }

    }

    /**
     * pdialog becomes the outer frame, and a new AddContactConflictFrame becomes palertdialog. The
     * panel is built before being set as the frame's work pane, so the frame exists when the panel
     * references it.
     */
    public static void showDialog(InfoSnippet snip,String type,String name,String mail,String phone,String comment, ChannelContact channelContact, OBaseFrame pdialog,boolean showInApp,Component parent){
        if(showInApp){
            AddContactConflictFrame baseDialog = new AddContactConflictFrame();
            ConflictResolveDialog conflictDialog = new ConflictResolveDialog(snip,type,name,mail,phone,comment,channelContact,pdialog,baseDialog,showInApp);
            baseDialog.setWorkPane(conflictDialog);
            OISEditorTool.showDialogInDialog(pdialog, baseDialog);
        }else{
            final AddContactConflictFrame baseDialog = new AddContactConflictFrame();
            ConflictResolveDialog conflictDialog = new ConflictResolveDialog(snip,type,name,mail,phone,comment,channelContact,pdialog,baseDialog,showInApp);

            baseDialog.setWorkPane(conflictDialog);
            // Standalone mode opens the frame and locks the system until it closes.
            baseDialog.open();
            baseDialog.lockSystem(true);
        }

    }


    @Override
    public void setBounds(int x, int y, int width, int height){
        super.setBounds(x, y, width, height);

        lbTitle.setBounds(2*space, 0, getWidth(), getHeight() / 4);
        FontMetrics fm = lbTitle.getFontMetrics(lbTitle.getFont());
        lbTitle.setText(OPaintTool.cutShowText(strTitle, lbTitle.getWidth(), lbTitle.getHeight(), fm));
    }
}
