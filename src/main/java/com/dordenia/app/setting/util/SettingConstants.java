/*
 * Holds the string keys the setting views share: the ids of the setting pages, the save button's
 * action command and a frame class name.
 */
package com.dordenia.app.setting.util;

/**
 * Interface fields are implicitly public static final, so each value here is a constant even where
 * final is not written.
 */
public interface SettingConstants {
	// the tree items id
    public static String GENERAL_PAGE_ID = "OriSetting.GeneralSettingPage";
    /**
     * Same value as AccountSettingPage.ID, which that page passes to its base class.
     */
    public static String ACCOUNT_PAGE_ID = "OriSetting.AccountSettingPage";
    public static String CHANNEL_PAGE_ID = "OriChannel.ChannelSettingPage";
    public static String BROWSER_PAGE_ID = "OriWebBrowser.BrowserSettingPage";
    public static String PIPSSETTING_PAGE_ID = "OriExplorer.PipsSettingPage";
    public static String ABOUT_PAGE_ID = "OriSetting.AboutPage";
    public static String VESION_PAGE_ID = "OriSetting.VesionUpdatePage";
    public static String PIPSOPERATION_PAGE_ID = "OriSetting.PipsOperationSettingPage";
    // button of the setting page
    public static String PAGE_BUTTON_SAVE = "save";
    public static final String FRAMECLASS_SETTING = "OriSetting";
}
