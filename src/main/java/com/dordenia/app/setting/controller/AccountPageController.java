/*
 * Drives the account page's password-change form through three fields in order: old password, new
 * password and repeated new password. Each edit runs the page's validator for that field.
 * invalidate then receives the field's Cardinality with an error message, where an empty message
 * means valid, and updates that field's label and icon. A valid field enables the next one, and a
 * bad or cleared field resets every field after it. The save button is enabled only in checkEqual.
 * A save rechecks the old password, writes the new one to both the system manager user and the
 * explorer user, and shows a dialog that clears the form. oldPass is shared state, reloaded from
 * the system user on save and on every old-password edit.
 */
package com.dordenia.app.setting.controller;

import com.dordenia.app.explorer.data.sys.PipsUser;
import com.dordenia.app.setting.SettingFrame;
import com.dordenia.app.setting.model.AccountPageModel;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.app.setting.util.SettingProcessor;
import com.dordenia.app.setting.util.SysManagerServiceProcessor;
import com.dordenia.app.setting.view.page.AccountSettingPage;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.data.PasswordLevelEnum;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.event.InputClearListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.sysplat.common.tool.validation.Cardinality;
import com.dordenia.sysplat.common.tool.validation.Reporter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AccountPageController implements ActionListener, Reporter,InputClearListener,DocumentListener{
    private AccountPageModel model;
    private AccountSettingPage page;
    private DordeniaUser dordeniaUser;
    private PipsUser user;
    private UIAdapterUtil adapter;
    /**
     * checkOldPass compares the old-password field against this value, so it must be loaded first;
     * it starts as null.
     */
    private String oldPass;
    
    public AccountPageController(AccountPageModel model) {
        this.model = model;
        this.adapter = UIAdapterUtil.getInstance();
    }
    public void setView(AccountSettingPage page){
        this.page = page;
    }
    @Override    
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if(command.equals("save")){
            // The stored password is reloaded just before the check, so the comparison uses the
            // system user's current value.
            oldPass = DordeniaSystem.getInstance().getUser().getPwd();
            if(!checkOldPass()){                
                return;
            }
            // On a mismatch, checkEqual has already shown the error and disabled save, and focus
            // moves to the repeat field for correction.
            if(!checkEqual()){
                page.getPassFieldReNewPass().requestFocus();
                return;
            }
           String newPass = String.valueOf(page.getPassFieldNewPass().getPassword());
            // update the system manager user
           dordeniaUser = DordeniaSystem.getInstance().getUser();
           dordeniaUser.setPwd(String.valueOf(newPass));
           SysManagerServiceProcessor.getInstance().updateUserInfo(dordeniaUser);
            // update the explorer user
            user = DordeniaSystem.getInstance().getPipsUser();
            // Both user stores receive the same new value, the system manager user first and then
            // the explorer user.
            user.setPassword(String.valueOf(newPass));
            SettingProcessor.updateUserInfo(user);
            showDialog();
        }  
    }
    
    public void showDialog(){
       try {
           SettingFrame settingFrame = SettingCache.getSettingFrame();
           OAlertFrame alertdialog = new OAlertFrame(adapter.getLocalString("Setting_Account_Topic_Prompt"),
                    settingFrame.getFrameClass(), adapter.getLocalString("Setting_Account_Tip_ChangePassSuccess"),
                    OConfirmFrame.ConfirmType.OK) {
                // Pressing OK clears the old-password field and its label, clears and disables
                // both new-password fields, and disables save. It then stores the updated explorer
                // user and sets oldPass from it, so a second change in the same session is checked
                // against the new password.
                public void btnOkClick() {
                    close();
                    page.getPassOldPass().setText("");
                    page.getLabelOldPass().setIcon(null);
                    page.getLabelOldPass().setText("");
                    resetPassNew();
                    resetPassReNew();
                    page.getButtonSave().setEnabled(false);
                   DordeniaSystem.getInstance().setPipsUser(user);
                   oldPass = DordeniaSystem.getInstance().getPipsUser().getPassword();
                }
            };
            alertdialog.open();
            alertdialog.lockFrame(settingFrame);
        } catch (Exception ex) {
            // Any failure while building or opening the dialog is logged at SEVERE and not
            // rethrown, so the form keeps its filled-in state.
            Logger.getLogger(AccountPageController.class.getName()).log(Level.SEVERE, null, ex);
        } 
    }
    
    /**
     * The new-password field is disabled here and is re-enabled only by a successful checkOldPass.
     */
    private void resetPassNew(){
        page.getPassFieldNewPass().setText("");
        page.getPassFieldNewPass().setEnabled(false);
        page.getLabelNewPass().setText("");
        page.getLabelNewPass().setIcon(null);
    }
    
    /**
     * The repeat field is disabled here and is re-enabled only when invalidate receives an empty
     * message for the new-password field.
     */
    private void resetPassReNew(){
        page.getPassFieldReNewPass().setText("");
        page.getPassFieldReNewPass().setEnabled(false);
        page.getLabelReNewPass().setText("");
        page.getLabelReNewPass().setIcon(null);
    }
    
    @Override
    public void invalidate(Cardinality cardinality, String errMsg) {
        // The reported instance is matched against the three fields in turn; a report about any
        // other component is ignored.
        if (cardinality.getInstance().equals(page.getPassOldPass())) {
            checkOldPass();
        } else if (cardinality.getInstance().equals(page.getPassFieldNewPass())) {
            // Results for a disabled new-password field are ignored, so a field that was reset
            // after an old-password error shows no message of its own.
            if (!page.getPassFieldNewPass().isEnabled()) {
                return;
            }
            // An empty message counts as valid: it shows the OK icon, shows the strength meter and
            // enables the repeat field. Any other message is shown, and the repeat field and save
            // button are reset.
            if (errMsg.trim().isEmpty()) {
                page.getLabelNewPass().setText("");
                page.getLabelNewPass().setIcon(new ImageIcon(model.getImageOk()));
                page.getOplp().setVisible(true);
                page.getLabPasswordLevel().setVisible(true);
                page.getPassFieldReNewPass().setEnabled(true);
            } else {
                page.getLabelNewPass().setText(errMsg);
                page.getLabelNewPass().setIcon(new ImageIcon(model.getImageErr()));
                resetPassReNew();
                page.getButtonSave().setEnabled(false);
                page.getOplp().setVisible(false);
                page.getLabPasswordLevel().setVisible(false);
            }
        } else if(cardinality.getInstance().equals(page.getPassFieldReNewPass())){
            // Only a repeat entry that passes its own rule is compared with the new password;
            // otherwise the validator's message is shown and save stays off.
            if(errMsg.trim().isEmpty()){
                checkEqual();
            }else{
                page.getLabelReNewPass().setText(errMsg);
                page.getLabelReNewPass().setIcon(new ImageIcon(model.getImageErr()));
                page.getButtonSave().setEnabled(false);
            }
        }
    }
    
    private boolean checkOldPass(){
        boolean ret = false;
        // The comparison is exact and untrimmed, unlike checkEqual, so a trailing space in the
        // old-password field makes it fail.
        if(oldPass.equals(String.valueOf(page.getPassOldPass().getPassword()))){         
            page.getLabelOldPass().setText("");
            page.getLabelOldPass().setIcon(new ImageIcon(model.getImageOk()));
            page.getPassFieldNewPass().setEnabled(true);
            ret = true;
        }else{
            page.getLabelOldPass().setText(adapter.getLocalString("Setting_Account_Tip_OldPassErr"));
            page.getLabelOldPass().setIcon(new ImageIcon(model.getImageErr()));
            resetPassNew();
            resetPassReNew();
            page.getButtonSave().setEnabled(false);
        }
        return ret;
    }

    @Override
    public void inputCleared(InputClearEvent ice) {
        // Clearing a field marks it as required and resets every field after it in the chain, and
        // always disables save.
        if(ice.getSource().equals(page.getPassOldPass())){
            page.getLabelOldPass().setText(adapter.getLocalString("Setting_Account_Memo_OldPass"));
            page.getLabelOldPass().setIcon(new ImageIcon(model.getImageErr()));
            resetPassNew();
            resetPassReNew();
            page.getButtonSave().setEnabled(false);          
        }else if(ice.getSource().equals(page.getPassFieldNewPass())){
            page.getLabelNewPass().setText(adapter.getLocalString("Setting_Account_Memo_NewPass"));  
            page.getLabelNewPass().setIcon(new ImageIcon(model.getImageErr()));           
            page.getOplp().setVisible(false);
            page.getLabPasswordLevel().setVisible(false);
            resetPassReNew();
            page.getButtonSave().setEnabled(false);  
        }else if(ice.getSource().equals(page.getPassFieldReNewPass())){
            page.getLabelReNewPass().setText(adapter.getLocalString("Setting_Account_Memo_ReNewPass")); 
            page.getLabelReNewPass().setIcon(new ImageIcon(model.getImageErr()));            
            page.getButtonSave().setEnabled(false);
        }
    }
    /**
     * Both entries are trimmed before comparing, so "abc1 " and "abc1" count as equal and enable
     * save.
     */
    private boolean checkEqual(){
        String firstInput = String.valueOf(page.getPassFieldNewPass().getPassword());
        String secondInput = String.valueOf(page.getPassFieldReNewPass().getPassword());
        if (firstInput.trim().equals(secondInput.trim())) {
            page.getLabelReNewPass().setText("");
            page.getLabelReNewPass().setIcon(new ImageIcon(model.getImageOk()));
            page.getButtonSave().setEnabled(true);
            return true;
        } else {
            page.getLabelReNewPass().setText(adapter.getLocalString("Setting_Account_Tip_PassInConsistent"));
            page.getLabelReNewPass().setIcon(new ImageIcon(model.getImageErr()));
            page.getButtonSave().setEnabled(false);
        }
        return false;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        documentValidate(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        documentValidate(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        documentValidate(e);
    }
    
    private void documentValidate(DocumentEvent e){
         // The changed document is identified by comparing it with each field's document. An
         // old-password edit reloads oldPass first, so any later checkOldPass uses the current
         // stored password.
         if (e.getDocument().equals(page.getPassOldPass().getDocument())) {
            oldPass = DordeniaSystem.getInstance().getUser().getPwd();
            validateAllPass(1);

        } else if (e.getDocument().equals(page.getPassFieldNewPass().getDocument())) {
            validateAllPass(2);


        } else if (e.getDocument().equals(page.getPassFieldReNewPass().getDocument())) {
            validateAllPass(3);
        }
    }
    
    /**
     * Index 1, 2 and 3 select the old, new and repeat field; any other index does nothing. Each
     * case looks up the validator key for the field's getPassword value and validates it.
     */
    private void validateAllPass(int index){
        String key = "";
        switch(index){
            case 1:
                key = page.getValidatorBuilder().getKey(page.getPassOldPass(), "getPassword");
                page.getValidatorBuilder().validate(key);
                break;
            case 2:
                String newPass = String.valueOf(page.getPassFieldNewPass().getPassword());
                // When the new-password field is emptied, the strength meter and its label are
                // hidden.
                if (newPass.isEmpty() && page.getOplp().isVisible()) {
                    page.getOplp().setVisible(false);
                    page.getLabPasswordLevel().setVisible(false);
                }
                key = page.getValidatorBuilder().getKey(page.getPassFieldNewPass(), "getPassword");
                page.getValidatorBuilder().validate(key);
                // The strength level is set only while the meter is visible, after validation has
                // run for this edit.
                if (page.getOplp().isVisible()) {
                    page.getOplp().setPasswordLevel(checkPassword(newPass));
                }
                break;
            case 3:
                key = page.getValidatorBuilder().getKey(page.getPassFieldReNewPass(), "getPassword");
                page.getValidatorBuilder().validate(key);
                break;
            default:
                break;
        }
    }
    
     /**
     * Rates the password: digits only or letters only are weak/normal,
     * a mix of letters and digits is strong.
     *
     * @param passwordStr the password to rate
     * @return the password level
     */
    private PasswordLevelEnum checkPassword(String passwordStr) {
        // Only ASCII letters and digits are rated. Worked cases: "123456" is WEAK, "abcdef" is
        // NORMAL and "abc123" is STRONG. "abc_123" and the empty string match none of the patterns
        // and fall through to WEAK.
        String strWeak = "^\\d+$";
        String strNormal = "^[a-zA-Z]+$";
        String strStrong = "^(?!\\d+$)(?![a-zA-Z]+$)[a-zA-Z\\d]+";
        if (passwordStr.matches(strWeak)) {
            return  PasswordLevelEnum.WEAK;
        } else if (passwordStr.matches(strNormal)) {
            return PasswordLevelEnum.NORMAL;
        } else if (passwordStr.matches(strStrong)) {
            return PasswordLevelEnum.STRONG;
        }
         return PasswordLevelEnum.WEAK;
    }
     
    
}
