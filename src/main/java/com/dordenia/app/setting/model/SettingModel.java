/*
 * Builds the list of entries shown in the settings menu and tracks which entry is selected. Each
 * entry is a SettingObject made from an id, two localized strings fetched through UIAdapterUtil,
 * and an icon resource path. Changing the selection or replacing the whole list notifies every
 * registered ChangeListener through fireStateChanged. Recording the previous selection does not
 * notify anyone. Icons are loaded by passing an entry's path to getImage.
 */
package com.dordenia.app.setting.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class SettingModel {

    private List<SettingObject> settingList;//模块列表
    private String curSettingId;//当前选中模块id
    /**
     * Set only through its setter, which fires no event; this class never copies curSettingId into
     * it.
     */
    private String preSettingId;//历史选择id
    private UIAdapterUtil adapter;//本地化文字与图片

    /**
     * Created once at construction and never cleared in this class, so every notification passes
     * this same event instance.
     */
    protected transient ChangeEvent changeEvent = new ChangeEvent(this);
    protected EventListenerList listenerList = new EventListenerList();

    public SettingModel() {
        adapter = UIAdapterUtil.getInstance();
        this.settingList = new ArrayList<>();
        // Ten candidate entries are built, and the skip test below refers to their array indices,
        // so reordering them changes which entries are hidden.
        int total = 10;
        SettingObject[] settingObjects = new SettingObject[total];
        settingObjects[0] = new SettingObject("OriSetting.GeneralSettingPage", adapter.getLocalString("Setting_SettingModel_General"), adapter.getLocalString("Setting_SettingModel_Set_Time_And_Location"), "/setting/menu/general.png");
        settingObjects[1] = new SettingObject("OriSetting.AccountSettingPage", adapter.getLocalString("Setting_SettingModel_Account_And_Security"), adapter.getLocalString("Setting_SettingModel_Set_Pips_Node"), "/setting/menu/account.png");
        settingObjects[2] = new SettingObject("OriExplorer.PipsSettingPage", adapter.getLocalString("Setting_SettingModel_PipsSetting"), adapter.getLocalString("Setting_SettingModel_Set_Pips_Node"), "/setting/menu/pips.png");
        settingObjects[3] = new SettingObject("OriChannel.ChannelSettingPage", adapter.getLocalString("Setting_SettingModel_MailBox"), adapter.getLocalString("Setting_SettingModel_Set_Communication_Accounts"), "/setting/menu/channel.png");
        settingObjects[4] = new SettingObject("OriWebBrowser.BrowserSettingPage", adapter.getLocalString("Setting_SettingModel_Browser_Settings"), adapter.getLocalString("Setting_SettingModel_Browser_Settings"), "/setting/menu/webbrowser.png");
        settingObjects[5] = new SettingObject("OriSetting.PipsOperationSettingPage", adapter.getLocalString("Setting_SettingModel_PipsOperation"), adapter.getLocalString("Setting_SettingModel_PipsOperation"), "/setting/menu/backup.png");
        settingObjects[6] = new SettingObject("EDITTOOLS", adapter.getLocalString("Setting_SettingModel_Editing_Tools"), adapter.getLocalString("Setting_SettingModel_Account_Management"), "/setting/menu/edittool.png");//账号管理
        settingObjects[7] = new SettingObject("OriSetting.VesionUpdatePage", adapter.getLocalString("Setting_SettingModel_Version_Update"), adapter.getLocalString("Setting_SettingModel_Version_Update"), "/setting/menu/systemupdate.png");//版本升级
        settingObjects[8] = new SettingObject("SHORTCUTS", adapter.getLocalString("Setting_SettingModel_Shortcut"), adapter.getLocalString("Setting_SettingModel_Shortcut"), "/setting/menu/shortcut.png");
        settingObjects[9] = new SettingObject("OriSetting.AboutPage", adapter.getLocalString("Setting_SettingModel_About"), adapter.getLocalString("Setting_SettingModel_About"), "/setting/menu/about.png");
        // 快捷键与编辑工具不显示
        for (int i = 0; i < total; i++) {
            // Indices 6 (EDITTOOLS) and 8 (SHORTCUTS) are skipped. That leaves eight entries in
            // array order, running from OriSetting.GeneralSettingPage to OriSetting.AboutPage.
            if (i == 8 || i == 6) continue;
            settingList.add(settingObjects[i]);
        }
    }

    public String getCurSettingId() {
        return curSettingId;
    }

    /**
     * Fires on every call, even when the id is unchanged or null.
     */
    public void setCurSettingId(String curSettingId) {
        this.curSettingId = curSettingId;
        fireStateChanged();
    }

    public String getPreSettingId() {
        return preSettingId;
    }

    public void setPreSettingId(String preSettingId) {
        this.preSettingId = preSettingId;
    }

    /**
     * Returns the live list, so callers that add or remove entries through it bypass the change
     * event.
     */
    public List<SettingObject> getSettingList() {
        return settingList;
    }

    /**
     * Stores the given list reference as is and notifies listeners of the replacement.
     */
    public void setSettingList(List<SettingObject> settingList) {
        this.settingList = settingList;
        fireStateChanged();
    }


    /**
     * Delegates to UIAdapterUtil with a resource path taken from an entry, such as
     * /setting/menu/about.png.
     */
    public Image getImage(String imgPath) {
        return adapter.getLocalImage(imgPath);
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    /**
     * Adds a ChangeListener to this model.
     */
    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    /**
     * Returns an array of all the <code>ChangeListener</code>s added
     * to this model with addChangeListener().
     *
     * @return all of the <code>ChangeListener</code>s added or an empty
     * array if no listeners have been added
     */
    public ChangeListener[] getChangeListeners() {
        return (ChangeListener[]) listenerList.getListeners(
                ChangeListener.class);
    }

    /************************* change listener **********************************/
    protected void fireStateChanged() {
        // Walks the class/listener pairs from the end, two slots per step, so the most recently
        // added listener is notified first.
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                // Lazily create the event:
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }
}
