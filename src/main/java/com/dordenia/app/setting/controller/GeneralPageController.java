/*
 * Handles the general settings page. The switch chooses 24-hour or 12-hour time. Action commands
 * from the page's controls set the date style, province and city on the GeneralPageModel, run the
 * two save actions, and handle joining or leaving the user experience program. Date and time
 * values are written through the SettingSerializer given to the constructor, while the location is
 * saved by the model's own saveUpdate. setView must be called before the commands that read the
 * page, "CheckUserExpeProgram" and "SAVELOCATION".
 */
package com.dordenia.app.setting.controller;

import com.dordenia.app.setting.model.GeneralPageModel;
import com.dordenia.app.setting.model.sersist.SettingSerializer;
import com.dordenia.app.setting.util.LayoutUtil;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.app.setting.util.SysManagerServiceProcessor;
import com.dordenia.app.setting.view.page.GeneralSettingPage;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.framework.sysmanager.UserExpeProgramPane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.event.SwitchButtonEvent;
import com.dordenia.framework.widget.basic.event.SwitchButtonListener;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Controller of the general settings page.
 *
 */
public class GeneralPageController implements SwitchButtonListener, ActionListener {

    private SettingSerializer serializer;
    private GeneralPageModel model;
    private GeneralSettingPage page;

    public GeneralPageController(GeneralPageModel model, SettingSerializer serializer) {
        this.model = model;
        this.serializer = serializer;
    }

    public void setView(GeneralSettingPage page) {
        this.page = page;

    }

    @Override
    public void switchButtonChange(SwitchButtonEvent e) {
        // A true flag selects 24-hour time and a false flag selects 12-hour time.
        if (e.isFlag()) {
            model.setTimeformat(GeneralPageModel.TimeFormat.HOUR24);
        } else {
            model.setTimeformat(GeneralPageModel.TimeFormat.HOUR12);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        if (command.equals("UserExpeProgram")) {
            UserExpeProgramPane.showDialog(SettingCache.getSettingFrame());
        } else if (command.equals("CheckUserExpeProgram")) {
            // An unchecked box opens a confirmation asking the user to stay in the program; a
            // checked box records the user as joined at once.
            if (!page.getCheckBoxUserExpeProgram().isSelected()) {
                OConfirmFrame frame = new OConfirmFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                        SettingCache.getSettingFrame().getFrameClass(),
                        UIAdapterUtil.getInstance().getGlobalString("Init_Regist_Tip_AgreeUserExpeProgram"),
                        OConfirmFrame.ConfirmType.INFORMATION, new boolean[]{true, false, true}) {
                    // When the dialog closes without OK having been clicked, the user is saved as
                    // having left the program. OK checks the box again instead and changes nothing
                    // on the user.
                    @Override
                    public void close() {
                        super.close();
                        if (!isOkClicked()) {
                            DordeniaUser user = DordeniaSystem.getInstance().getUser();
                            user.setJoinUserExpeProgram(false);
                            SysManagerServiceProcessor.getInstance().updateUserInfo(user);
                        }
                    }

                    @Override
                    public void btnOkClick() {
                        super.btnOkClick();
                        page.getCheckBoxUserExpeProgram().setSelected(true);
                    }
                };
                // The confirm and close buttons are relabeled as agree and refuse for this prompt.
                frame.getBtnYes().setText(UIAdapterUtil.getInstance().getGlobalString("Init_Regist_Button_AgreeUserExpeProgram"));
                frame.getBtnClose().setText(UIAdapterUtil.getInstance().getGlobalString("Init_Regist_Button_RefuseUserExpeProgram"));
                frame.open();
                frame.lockFrame(SettingCache.getSettingFrame());
            } else {
                // Re-joining shows a notice, then saves the user with the program flag set to
                // true.
                LayoutUtil.alert("", UIAdapterUtil.getInstance().getGlobalString("Init_Regist_Tip_ReAgreeUserExpeProgram"), OConfirmFrame.ConfirmType.INFORMATION);
                DordeniaUser user = DordeniaSystem.getInstance().getUser();
                user.setJoinUserExpeProgram(true);
                SysManagerServiceProcessor.getInstance().updateUserInfo(user);
            }
        } else if (command.equals("DATESTYLE")) {
            OComboBox comboBox = (OComboBox) e.getSource();
            int index = comboBox.getSelectedIndex();
            // Combo index 0, 1 and 2 map to SHORT, LONG and LONGWEEK. Any other index, such as -1
            // for no selection, leaves the date style unchanged.
            if (index == 0) {
                model.setDateStyle(GeneralPageModel.DateStyle.SHORT);
            } else if (index == 1) {
                model.setDateStyle(GeneralPageModel.DateStyle.LONG);
            } else if (index == 2) {
                model.setDateStyle(GeneralPageModel.DateStyle.LONGWEEK);
            }
        } else if (command.equals("PROVIENCE")) {
            OComboBox comboBox = (OComboBox) e.getSource();

            // Index -1 means nothing is selected and is skipped. A province equal to the model's
            // current one is not set again, so reselecting it leaves the model untouched.
            if (comboBox.getSelectedIndex() >= 0) {
                String province = (String) comboBox.getSelectedItem();
                if (!province.equals(model.getProvince())) {
                    model.setProvince(province);
                }
            }
        } else if (command.equals("CITY")) {
            // Choosing a city only marks the location as savable; the city itself is read from the
            // page when "SAVELOCATION" runs.
            OComboBox comboBox = (OComboBox) e.getSource();
            if (comboBox.getSelectedIndex() >= 0) {
                model.setLocationCanSave(true);
            }
        } else if (command.equals("SAVEDATE")) {
            // The date-time flag is cleared only when serialize returns true, so a failed write
            // leaves the date still marked as savable.
            if (serializer.serialize(model)) {
                model.setDateTimeCanSave(false);
            }
        } else if (command.equals("SAVELOCATION")) {
            // The location save always clears the flag after saveUpdate, with no success check.
            String city = (String) page.getComboBoxCity().getSelectedItem();
            model.setCity(city);
            model.saveUpdate();
            model.setLocationCanSave(false);
        }
    }

    private void fireDestopChange() {
    }
}
