/*
 * Builds the change-password page: fields for the old, the new and the repeated new password, each
 * with a message label, a strength indicator beside the new password, and a save button. The page
 * creates its own AccountPageModel and AccountPageController. The controller listens to each
 * field's document, input-clear and action events, receives the validation results of all three
 * fields, and also handles the save button. Components are placed by hand under a null layout in
 * reLayout, sized from global base sizes and a column 40% of the page width. The new-password
 * fields and the save button start disabled and the strength widgets start hidden; the getters
 * expose them to code holding the page.
 */
package com.dordenia.app.setting.view.page;

import com.dordenia.app.setting.controller.AccountPageController;
import com.dordenia.app.setting.model.AccountPageModel;
import com.dordenia.app.setting.util.LayoutUtil;
import com.dordenia.app.setting.util.SettingConstants;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OPasswordField;
import com.dordenia.framework.widget.basic.OPasswordLevelPane;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.tool.validation.Cardinality;
import com.dordenia.sysplat.common.tool.validation.DefaultValidationBuilder;
import com.dordenia.sysplat.common.tool.validation.core.IsDordeniaPsw;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class AccountSettingPage extends BaseSettingPage {
	/**
	 * Shared adapter that supplies every font, colour, localised string and base size used below.
	 */
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    /**
     * Same value as SettingConstants.ACCOUNT_PAGE_ID.
     */
    public static final String ID = "OriSetting.AccountSettingPage";

    private AccountPageModel model;
    private AccountPageController controller;

    // title line of the page
    private OTitleLine title;

    private JLabel oldlbl;
    private JLabel newlbl;
    private JLabel reNewlbl;

    private OPasswordField passOldPass;
    private JLabel labelOldPass;

    private OPasswordField passFieldNewPass;
    private JLabel labelNewPass;
    private OPasswordLevelPane oplp;
    private JLabel labPasswordLevel;

    private OPasswordField passFieldReNewPass;
    private JLabel labelReNewPass;

    private OButtonEx buttonSave;

    // basic formats
    private int compHeight;
    /**
     * Base spacing unit; reLayout multiplies it to get margins and gaps.
     */
    private int space;
    private int btnWidth;
    private int btnHeight;

    private DefaultValidationBuilder validatorBuilder;

    public AccountSettingPage() {
        super(ID);

        init();
    }

    /**
     * The order matters: initComponents creates every widget and calParameters reads the sizes and
     * adds the widgets, so both must be done before reLayout can place anything.
     */
    private void init() {
        // init model controller
        initComponents();

        // calculate the basic parameters
        calParameters();

        addComponents();
    }

    /**
     * init all controls
     */
    @Override
    public void initComponents() {
        // Created first because each password field registers a rule on it further down.
        this.validatorBuilder = new DefaultValidationBuilder();

        // Body and description text both use the same global font key.
        Font bodyFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        Font desFont = adapter.getGlobalFont("DESCRIPTION_FONT");

        model = new AccountPageModel();
        // The controller is linked to the model and this view before any field registers it as a
        // listener.
        controller = new AccountPageController(model);
        controller.setView(this);

        title = new OTitleLine();
        title.setPreferredSize(new java.awt.Dimension(200, 200));
        title.setNameText(adapter.getLocalString("Setting_Account_Subtopic_ChangePass"));
        title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));

        oldlbl = new JLabel(adapter.getLocalString("Setting_Account_Label_OldPass"),
                SwingConstants.RIGHT);
        oldlbl.setFont(bodyFont);

        passOldPass = new OPasswordField();
        passOldPass.setCaption(adapter.getLocalString("Setting_Account_Memo_OldPass"));
        passOldPass.addInputClearListener(controller);

        // Checks the field's password with IsDordeniaPsw and reports each result to the controller.
        this.validatorBuilder.that(
                Cardinality.cardi(passOldPass, "getPassword"),
                IsDordeniaPsw.isDordeniaPsw(),
                controller);
        // With the document listener, the controller sees each edit of the old password as it is
        // typed.
        passOldPass.getDocument().addDocumentListener(controller);

        labelOldPass = new JLabel();
        labelOldPass.setAlignmentX((float) 2.0);
        labelOldPass.setFont(desFont);
        labelOldPass.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));

        newlbl = new JLabel(adapter.getLocalString("Setting_Account_Label_NewPass"),
                SwingConstants.RIGHT);
        newlbl.setFont(bodyFont);

        passFieldNewPass = new OPasswordField();
        passFieldNewPass.setCaption(adapter.getLocalString("Setting_Account_Memo_NewPass"));
        passFieldNewPass.addInputClearListener(controller);

        this.validatorBuilder.that(
                Cardinality.cardi(passFieldNewPass, "getPassword"),
                IsDordeniaPsw.isDordeniaPsw(),
                controller);
        passFieldNewPass.getDocument().addDocumentListener(controller);
        // Starts disabled along with the repeat field and the save button; nothing in this class
        // enables them again.
        passFieldNewPass.setEnabled(false);

        labelNewPass = new JLabel();
        labelNewPass.setAlignmentX((float) 0.0);
        labelNewPass.setFont(desFont);
        labelNewPass.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));

        oplp = new OPasswordLevelPane();
        // The strength pane and its label are placed by reLayout but start hidden.
        oplp.setVisible(false);

        labPasswordLevel = new JLabel(adapter
                .getLocalString("Setting_AccountSettingPage_Password_Strength"));
        labPasswordLevel.setAlignmentX((float) 0.0);
        labPasswordLevel.setFont(desFont);
        labPasswordLevel.setForeground(adapter.getGlobalColor("LIGHT_BLUE"));
        labPasswordLevel.setVisible(false);

        reNewlbl = new JLabel(adapter.getLocalString("Setting_Account_Label_ReNewPass"),
                SwingConstants.RIGHT);
        reNewlbl.setFont(bodyFont);

        passFieldReNewPass = new OPasswordField();
        passFieldReNewPass.setCaption(adapter.getLocalString("Setting_Account_Memo_ReNewPass"));
        passFieldReNewPass.addInputClearListener(controller);

        this.validatorBuilder.that(
                Cardinality.cardi(passFieldReNewPass, "getPassword"),
                IsDordeniaPsw.isDordeniaPsw(), controller);
        passFieldReNewPass.getDocument().addDocumentListener(controller);
        passFieldReNewPass.setEnabled(false);

        labelReNewPass = new JLabel();
        labelReNewPass.setFont(desFont);
        labelReNewPass.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));

        buttonSave = new OButtonEx(adapter.getGlobalString("Global_Button_Save"),
                OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
        // The save button and the old-password field send actions to the same controller, and this
        // command is what marks an event as coming from the button.
        buttonSave.setActionCommand(SettingConstants.PAGE_BUTTON_SAVE);
        buttonSave.setEnabled(false);
        buttonSave.addActionListener(controller);

        passOldPass.addActionListener(controller);
    }

    /**
     * calculate the parameters and add all components
     */
    @Override
    public void calParameters() {
        // Reads the base sizes, switches to a null layout and adds every widget; nothing gets a
        // size or position until reLayout sets bounds.
        compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
        space = adapter.getGlobalBaseSize("SPACING");
        btnWidth = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
        btnHeight = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");

        setLayout(null);

        add(title);
        add(oldlbl);
        add(passOldPass);
        add(labelOldPass);
        add(newlbl);
        add(passFieldNewPass);
        add(labelNewPass);
        add(oplp);
        add(labPasswordLevel);
        add(reNewlbl);
        add(passFieldReNewPass);
        add(labelReNewPass);
        add(buttonSave);
    }

    @Override
    protected void reLayout() {
        // Margins of six spacing units from the left and four from the top.
        int offsetx = space * 6, offsety = space * 4;

        int width = getWidth();
        // Before the page is shown its width is 0, and laying out then would give negative widths,
        // so the call returns early.
        if (width <= 0) {
            return;
        }

        // Column width, 40% of the page; fields end at offsetx + rwidth and message labels start
        // one space later. Example: width 1000 and space 5 give offsetx 50 after the indent and
        // rwidth 400, so fields end at 450 and messages start at 455 with width 400.
        Double rwidth = (width * 0.4);

        FontMetrics fontMetrics = this.getFontMetrics(oldlbl.getFont());
        // The repeat label's text sets a single width for all three labels, which share one font
        // and are right-aligned, so their field edges line up.
        int lblwidth = fontMetrics.stringWidth(reNewlbl.getText());

        // boundary of the title
        int titleLineH = adapter.getStringH(title.getNameTextFont());
        // The title spans the width less both side margins and is two text lines high.
        title.setBounds(offsetx, offsety, width - offsetx * 2, titleLineH * 2);
        offsety += titleLineH * 2;
        offsety += space;
        // Rows are indented four spacing units further than the title.
        offsetx += space * 4;

        // boundary of oldpass
        oldlbl.setBounds(offsetx, offsety, lblwidth, compHeight);
        passOldPass.setBounds(offsetx + lblwidth + space, offsety, rwidth.intValue() - lblwidth - space, compHeight);
        labelOldPass.setBounds(rwidth.intValue() + offsetx + space, offsety, rwidth.intValue(), compHeight);
        offsety += compHeight;
        offsety += space;

        // boundary of newpass
        newlbl.setBounds(offsetx, offsety, lblwidth, compHeight);
        passFieldNewPass.setBounds(offsetx + lblwidth + space, offsety, rwidth.intValue() - lblwidth - space, compHeight);
        labelNewPass.setBounds(rwidth.intValue() + offsetx + space, offsety, rwidth.intValue(), compHeight);
        int labLevelW = fontMetrics.stringWidth(labPasswordLevel.getText());
        // The strength label starts after the message start plus the width of the model's ok image
        // and one more space, which leaves room for that image.
        int iconW = model.getImageOk().getWidth(null);
        labPasswordLevel.setBounds(rwidth.intValue() + iconW + offsetx + 2 * space, offsety, labLevelW, compHeight);
        // Strength pane is 80% of the row height and centred in it; for compHeight 30 it is 24
        // high with a top offset of 3.
        int levelPaneH = compHeight * 8 / 10;
        oplp.setBounds(rwidth.intValue() + iconW + offsetx + labLevelW + 2 * space, offsety + (compHeight - levelPaneH) / 2, 180,
                levelPaneH);
        offsety += compHeight;
        offsety += space;

        // boundary of renewpass
        reNewlbl.setBounds(offsetx, offsety, lblwidth, compHeight);
        passFieldReNewPass.setBounds(offsetx + lblwidth + space, offsety, rwidth.intValue() - lblwidth - space, compHeight);
        labelReNewPass.setBounds(rwidth.intValue() + offsetx + space, offsety, rwidth.intValue(), compHeight);

        offsety += compHeight;
        // The larger gap before and after the separator line sets the save button apart from the
        // fields.
        offsety += space * 4;

        // add a line
        LayoutUtil.addLine(this, offsetx, offsety);

        // boundary of button
        offsety += space * 4;
        // The button's right edge lines up with the end of the field column: x = offsetx + rwidth
        // - btnWidth, for example 450 - btnWidth.
        buttonSave.setBounds(rwidth.intValue() + offsetx - btnWidth, offsety, btnWidth, btnHeight);
    }

    /**
     * These getters let code holding the page, such as the controller given this view, read and
     * change the widgets.
     */
    public OPasswordField getPassFieldNewPass() {
        return passFieldNewPass;
    }

    public OPasswordField getPassFieldReNewPass() {
        return passFieldReNewPass;
    }

    public OPasswordField getPassOldPass() {
        return passOldPass;
    }

    public JLabel getLabelNewPass() {
        return labelNewPass;
    }

    public JLabel getLabelOldPass() {
        return labelOldPass;
    }

    public JLabel getLabelReNewPass() {
        return labelReNewPass;
    }

    /**
     * Returns the builder that holds the three password rules registered in initComponents.
     */
    public DefaultValidationBuilder getValidatorBuilder() {
        return validatorBuilder;
    }

    public OButtonEx getButtonSave() {
        return buttonSave;
    }

   
    public JLabel getLabPasswordLevel() {
        return labPasswordLevel;
    }

    public OPasswordLevelPane getOplp() {
        return oplp;
    }
    
    
}
