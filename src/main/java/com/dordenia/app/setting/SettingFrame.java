/*
 * Builds and runs the settings window. The constructor puts the frame in SettingCache under
 * "settingframe", logs the open action and calls init. init links one SettingModel to a
 * SettingController and a SettingDetailView: menu clicks go to the controller, and model changes
 * reach the view as a change listener. doBeforeClosed releases the view, clears both SettingCache
 * stores and logs the close. selectLeftMenuItem switches the page using an id passed in a map.
 */
package com.dordenia.app.setting;

import com.dordenia.app.setting.controller.SettingController;
import com.dordenia.app.setting.model.SettingModel;
import com.dordenia.app.setting.model.SettingObject;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.app.setting.view.SettingDetailView;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OMenuModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;

import java.awt.Image;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class SettingFrame extends OAppFrame {

    
    private SettingModel model;
    private SettingController controller;
    private SettingDetailView detailView;

    private OBaseFrameExecuter executer;

    // records open/close actions of this app
    UserLogger userLogger = OriLog.getUserLogger("OriSetting");

    public SettingFrame() {
        super("", "OriSetting", true, false);
        // The frame is cached before init runs, so it is already registered while its menu, model
        // and view are being built.
        SettingCache.putCompToCache("settingframe", this);
        userLogger.record(UserLogger.UserAction.openApp);
        init();
    }

    private void init() {
        UIAdapterUtil adapter = UIAdapterUtil.getInstance();
        setFrameIcon(new ImageIcon(adapter.getLocalImage("/setting/content/setting.png")));
        setTitle(adapter.getGlobalString("Global_Topic_Setting"));

        // close disables this hook and closes the frame, and the close runs doBeforeClosed first.
        executer = new OBaseFrameExecuter() {

            @Override
            public void doBeforeClose() {
                setDoBeforeCloseEnabled(false);
                close();
            }

            @Override
            public void doAfterClose() {
            }
        };
        setFrameExecuter(executer);

        model = new SettingModel();
        controller = new SettingController(model);
        createLeftMenu();
        // The listener is added only after createLeftMenu, so it attaches to the menu that
        // createLeftMenu just built through createMenu.
        getMenu().addMenuItemListener(controller);

        detailView = new SettingDetailView();
        detailView.setModel(model);
        // As a change listener, the detail view receives the same model's updates that the
        // controller makes from menu clicks.
        model.addChangeListener(detailView);
        // The general settings page is selected by its menu id before the work pane is set, so the
        // window first opens on that page.
        getMenu().setSelectMenuItem("OriSetting.GeneralSettingPage");
        setWorkPane(detailView);

        setVisible(true);
    }

    /**
     * Builds the left menu from the model's setting list.
     */
    private void createLeftMenu() {
        // The four arrays run in parallel, one slot per setting, so slot i holds the image, text,
        // id and circle flag of the i-th SettingObject; an empty list gives zero-length arrays and
        // a menu with no items.
        int total = model.getSettingList().size();

        Image[] menuItemImage = new Image[total];
        String[] menuItemText = new String[total];
        String[] menuItemId = new String[total];
        Boolean[] drawCircle = new Boolean[total];

        for (int i = 0; i < total; i++) {
            String imagePath = ((SettingObject) model.getSettingList().get(i)).getImagePath();
            menuItemImage[i] = model.getImage(imagePath);
            menuItemText[i] = ((SettingObject) model.getSettingList().get(i)).getName();
            menuItemId[i] = ((SettingObject) model.getSettingList().get(i)).getId();
            drawCircle[i] = false;
        }
        // The same all-false drawCircle array is passed for two parameters, so both flags are
        // false for every item.
        super.createMenu(menuItemImage, menuItemText, drawCircle, drawCircle, total, menuItemId);

        getMenu().setMenuAlign(OMenuModel.MenuAlign.TOP);
    }

    /**
     * Releases the detail view and the caches before the frame closes.
     */
    public void doBeforeClosed() {
        // The detail view is released first, then both caches are cleared; the close is logged
        // last.
        detailView.doBeforeClosed();
        SettingCache.clearCompCache();
        SettingCache.clearObjCache();
        userLogger.record(UserLogger.UserAction.closeApp);
    }
    
    /**
     * Selects the left menu item whose id is stored under "itemid" in the given map.
     * @param obj a HashMap holding the item id
     */
    public void selectLeftMenuItem(Object obj) {
        // Null, any object that is not a HashMap, or a map with no "itemid" entry leaves the
        // selection unchanged; for example, {"itemid": "OriSetting.GeneralSettingPage"} selects
        // the general page.
        if (obj == null) {
            return;
        }
        if (obj instanceof HashMap) {
            Map data = (HashMap) obj;
            Object itemidObj = data.get("itemid");
            if (itemidObj != null) {
                getMenu().setSelectMenuItem(itemidObj);
            }
        }
    }
}
