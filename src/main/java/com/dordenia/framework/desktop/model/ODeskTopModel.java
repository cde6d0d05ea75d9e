/*
 * Holds the desktop's shared state: the frame and its layered panes (base, session, init,
 * shortcut-menu glass pane, guide page, taskbar), the current user with its head icon and name
 * label, and four collections. The single references are plain get/set pairs with no checks, so
 * each stays null until its setter is called. The collections are created along with the model and
 * handed out live by their getters, so callers add and remove entries in place. Only the
 * shortcut-area list can be replaced, through setPanelAppPane.
 */
package com.dordenia.framework.desktop.model;

import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.desktop.base.view.OBaseDesktopPane;
import com.dordenia.framework.desktop.guide.DesktopGuidePage;
import com.dordenia.framework.desktop.taskbar.view.OTaskbar;
import com.dordenia.framework.desktop.widget.view.OShortcutMenuGlassPane;
import com.dordenia.framework.init.view.OInitDesktopPane;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.framework.session.view.OSessionDesktopPane;
import com.dordenia.framework.widget.basic.OLabel;
import com.dordenia.framework.widget.basic.OUserHeadIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 桌面的数据：各层面板、当前用户、打开的应用窗口和应用动作
 */
public class ODeskTopModel {

	private OBaseDesktopFrame desktopFrame;
	private OBaseDesktopPane desktopPane;
	private OSessionDesktopPane sessionDesktopPane;
	private OInitDesktopPane initDesktopPane;
	private OShortcutMenuGlassPane shortCutMenu;
	private DesktopGuidePage guidePage;
	private OTaskbar taskBar;
	/**
	 * head and lblUserName are kept separately from the user, and setUser does not update either
	 * of them.
	 */
	private DordeniaUser user;
	private OUserHeadIcon head;
	private OLabel lblUserName;

	// 桌面上的快捷方式区域面板
	private List<Object> panelAppPane = new ArrayList<Object>();
	// 各快捷方式的控制器，桌面启动后逐个通知
	private List<OAppShortCutBasePaneController> shortCutControllerList = new ArrayList<OAppShortCutBasePaneController>();
	// 已打开的应用窗口，以应用名为键
	private Map<String, OAppFrame> internalFrames = new HashMap<String, OAppFrame>();
	// 已加载的应用动作，以"应用名_动作名"为键，值为[方法名, 动作类]
	private Map<String, List<Object>> appAcionList = new HashMap<String, List<Object>>();

	public OBaseDesktopFrame getDesktopFrame() {
		return desktopFrame;
	}

	public void setDesktopFrame(OBaseDesktopFrame desktopFrame) {
		this.desktopFrame = desktopFrame;
	}

	public OBaseDesktopPane getDesktopPane() {
		return desktopPane;
	}

	public void setDesktopPane(OBaseDesktopPane desktopPane) {
		this.desktopPane = desktopPane;
	}

	public OSessionDesktopPane getSessionDesktopPane() {
		return sessionDesktopPane;
	}

	public void setSessionDesktopPane(OSessionDesktopPane sessionDesktopPane) {
		this.sessionDesktopPane = sessionDesktopPane;
	}

	public OInitDesktopPane getInitDesktopPane() {
		return initDesktopPane;
	}

	public void setInitDesktopPane(OInitDesktopPane initDesktopPane) {
		this.initDesktopPane = initDesktopPane;
	}

	public OShortcutMenuGlassPane getShortCutMenu() {
		return shortCutMenu;
	}

	public void setShortCutMenu(OShortcutMenuGlassPane shortCutMenu) {
		this.shortCutMenu = shortCutMenu;
	}

	public DesktopGuidePage getGuidePage() {
		return guidePage;
	}

	public void setGuidePage(DesktopGuidePage guidePage) {
		this.guidePage = guidePage;
	}

	public OTaskbar getTaskBar() {
		return taskBar;
	}

	public void setTaskBar(OTaskbar taskBar) {
		this.taskBar = taskBar;
	}

	public DordeniaUser getUser() {
		return user;
	}

	public void setUser(DordeniaUser user) {
		this.user = user;
	}

	public OUserHeadIcon getHead() {
		return head;
	}

	public void setHead(OUserHeadIcon head) {
		this.head = head;
	}

	public OLabel getLblUserName() {
		return lblUserName;
	}

	public void setLblUserName(OLabel lblUserName) {
		this.lblUserName = lblUserName;
	}

	/**
	 * 按区域数重建快捷方式区域列表
	 */
	public void setPanelAppPane(int n) {
		// Drops the current list and all its entries and starts an empty one; n is only the
		// initial capacity, so the new list has size 0, not n. A caller still holding the list
		// returned earlier by getPanelAppPane keeps the old object, which no longer belongs to
		// this model.
		panelAppPane = new ArrayList<Object>(n);
	}

	/**
	 * Returns the live list, so adding to it changes the model directly.
	 */
	public List<Object> getPanelAppPane() {
		return panelAppPane;
	}

	public List<OAppShortCutBasePaneController> getShortCutControllerList() {
		return shortCutControllerList;
	}

	/**
	 * A put for a name that is already present replaces the earlier frame, since a HashMap keeps
	 * one value per key.
	 */
	public Map<String, OAppFrame> getInternalFrames() {
		return internalFrames;
	}

	/**
	 * Values are untyped List<Object>, so each reader casts the method name and the action class
	 * itself.
	 */
	public Map<String, List<Object>> getAppAcionList() {
		return appAcionList;
	}
}
