/*
 * Builds a fixed-size taskbar strip whose child buttons are placed by hand with absolute bounds,
 * and exposes them through getters. The constructor creates the model and controller, registers
 * the controller for mouse events, and then runs addMainMenu. addMainMenu lays out one group from
 * the screen's right edge leftwards and another from x 0 rightwards, and records the divider
 * position that OTaskbarUI paints. Button clicks go to action methods that look up a named Action
 * in the component's ActionMap and invoke it. Each key must already be registered when a click
 * arrives, because the lookup result is used without a check.
 */
package com.dordenia.framework.desktop.taskbar.view;

import com.dordenia.framework.desktop.taskbar.controller.OTaskbarController;
import com.dordenia.framework.desktop.taskbar.model.OTaskbarModel;
import com.dordenia.framework.desktop.taskbar.plaf.OTaskbarUI;
import com.dordenia.framework.desktop.taskbar.widget.view.OInputMethodSwitcher;
import com.dordenia.framework.desktop.taskbar.widget.view.ONotificationButton;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskBarUserBack;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarButton;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarTimeperiod;
import com.dordenia.framework.internalframe.FrameIconPane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OComponent;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

public class OTaskbar extends OComponent
{

	/**
	 * Returned by getUIClassID, which Swing's UIManager uses to look up the delegate class.
	 */
	private static final String uiClassID = "OTaskbarUI";

	private FrameIconPane taskBarActivePane = null;
	
	private ONotificationButton taskbarNotificationBtn;

	private OInputMethodSwitcher taskButtonInputMethod;

	private OTaskbarButton backDesktopBtn;

	private OTaskbarButton menuDesktopBtn;

	private OTaskbarButton taskButtonMinDordenia;

	private OTaskbarButton taskbarTimeperiod;
	
	private OTaskBarUserBack taskbarUserFeedback;

	private OTaskbarButton taskbarKeyboard;

	private static final long serialVersionUID = -6497888280847098839L;

	private OTaskbarModel model;

	private OTaskbarController dordeniaTaskbarController;

	private UIAdapterUtil adapterUtil;

	/**
	 * Gap in pixels between the right-hand components; set in addMainMenu.
	 */
	private int space;

	private int taskBarHeight;

	/**
	 * X position of the divider, between the feedback icon and the period button; read by
	 * OTaskbarUI when painting.
	 */
	private int seperator;

	public OTaskbar()
	{
		this.initComp();
	}

	/**
	 * The model is created before the controller because the controller is built from it, and
	 * before addMainMenu because that method stores the time display in the model. The null layout
	 * is needed so the setBounds calls in addMainMenu are kept.
	 */
	private void initComp()
	{
		this.adapterUtil = UIAdapterUtil.getInstance();
		this.model = new OTaskbarModel(this);
		this.dordeniaTaskbarController = new OTaskbarController(this.model);
		this.addMouseMotionListener(dordeniaTaskbarController);
		this.addMouseListener(dordeniaTaskbarController);
		this.setModel(this.model);
		this.setLayout(null);
		this.setOpaque(false);
		this.addMainMenu();
	
		this.setResizable(false);
	}

	public void addMainMenu()
	{

		// space between components
		space = adapterUtil.getGlobalBaseSize("SPACING");
		taskBarHeight = adapterUtil.getGlobalBaseSize("TASKBAR_HEIGHT");

		backDesktopBtn = new OTaskbarButton();
		backDesktopBtn.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tooltip_Desktop"));
		// get icon of button
		Image[] icons = new Image[3];
		icons[0] = adapterUtil.getGlobalImage("/desktop/taskbar/home.png");
		icons[1] = adapterUtil.getGlobalImage("/desktop/taskbar/home_hover.png");
		icons[2] = adapterUtil.getGlobalImage("/desktop/taskbar/home_press.png");
		// Width and height are read from the same key, so the small icons are square.
		int iconH = adapterUtil.getGlobalBaseSize("TASKBARICON_HEIGHT");
		int iconW = adapterUtil.getGlobalBaseSize("TASKBARICON_HEIGHT");

		// set icon
		getBackDesktopBtn().setIcon(icons[0]);
		// The group holds all three images; index 0 is also the current icon set just above.
		getBackDesktopBtn().setIconGroup(icons);
		getBackDesktopBtn().addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				// AWT also reports the right mouse button with the meta modifier, so right-clicks
				// and meta-clicks are ignored here and in the other click handlers.
				if(e.isMetaDown()){return;}
				actionBackDesktop(e);

			}
		});

		taskbarNotificationBtn = new ONotificationButton();
		taskbarNotificationBtn.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_Notification"));
		menuDesktopBtn = new OTaskbarButton();
		menuDesktopBtn.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_ShortcutMenu"));
		// images of all button
		icons = new Image[3];
		icons[0] = adapterUtil.getGlobalImage("/desktop/taskbar/startmenu.png");
		icons[1] = adapterUtil.getGlobalImage("/desktop/taskbar/startmenu_hover.png");
		icons[2] = adapterUtil.getGlobalImage("/desktop/taskbar/startmenu_press.png");

		// The image must be a BufferedImage at runtime, or this cast throws. Its width also sizes
		// the back-desktop button and the active-frame pane further down.
		int startmenuW = ((BufferedImage) icons[0]).getWidth();
		menuDesktopBtn.setIcon(icons[0]);
		menuDesktopBtn.setIconGroup(icons);
		menuDesktopBtn.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if(e.isMetaDown()){return;}
				actionMenu(e);

			}
		});
		
		taskButtonInputMethod = new OInputMethodSwitcher();
		taskButtonInputMethod.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_InputMethod"));

		taskButtonMinDordenia = new OTaskbarButton();
		taskButtonMinDordenia.setToolTipText("最小化系统");
		icons = new Image[3];
		icons[0] = adapterUtil.getGlobalImage("/desktop/taskbar/mincydow.png");
		icons[1] = adapterUtil.getGlobalImage("/desktop/taskbar/mincydow_hover.png");
		icons[2] = adapterUtil.getGlobalImage("/desktop/taskbar/mincydow_press.png");
		int minDordeniaWidth = ((BufferedImage) icons[0]).getWidth();
		taskButtonMinDordenia.setIcon(icons[0]);
		// set button image group
		taskButtonMinDordenia.setIconGroup(icons);
		taskButtonMinDordenia.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if(e.isMetaDown()){return;}
				
				actionMinDordenia(e);
			}
		});

		taskbarKeyboard = new OTaskbarButton();
		taskbarKeyboard.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_Keyboard"));
		icons = new Image[3];
		icons[0] = adapterUtil.getGlobalImage("/desktop/taskbar/keyboard.png");
		taskbarKeyboard.setIcon(icons[0]);
		taskbarKeyboard.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.isMetaDown()) {
					return;
				}
				actionShowKeyboard(e);
			}

		});

		// This time display lives in the model and is placed and added through
		// model.getTaskbarTime(). It is a different component from the taskbarTimeperiod button
		// below.
		model.setTaskbarTime(new OTaskbarTimeperiod());

		taskbarTimeperiod = new OTaskbarButton(); 
		taskbarTimeperiod.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				if(e.isMetaDown()){return;}

				actionShowTimeperiod(e);
			}
		});
		
		taskbarTimeperiod.setText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_CurTimeperiod"));
		taskbarTimeperiod.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_Timeperiod"));
		// Measured after setText above, so the width fits the label text. It sizes the period
		// button when the layout is computed.
		int taskbarTimeperiodWidth = getTaskbarTimeperiod().getCompWidth();
		adapterUtil.getStringH(taskbarTimeperiod.getFont());

		// 任务栏当前应用

		setTaskBarActivePane(new FrameIconPane());

		setTaskbarUserFeedback(new OTaskBarUserBack());
		getTaskbarUserFeedback().setToolTipText(adapterUtil.getGlobalString("Widget_Tip_Feedback"));
		Image[] blinkIcons = new Image[3];
		blinkIcons[0] = adapterUtil.getGlobalImage("/desktop/taskbar/userfeed-orange.png");
		blinkIcons[1] = adapterUtil.getGlobalImage("/desktop/taskbar/userfeed-orange.png");
		blinkIcons[2] = adapterUtil.getGlobalImage("/desktop/taskbar/userfeed-lightgreen.png");

		// Both this array and blinkIcons have three entries. The icon at index 2 is also set as
		// the resting icon.
		int[] blinkDuration = new int[] { 2, 3, 5 };
		getTaskbarUserFeedback().getModel().setBlinkDuration(blinkDuration);

		getTaskbarUserFeedback().setIcon(blinkIcons[2]);
		getTaskbarUserFeedback().setBlinkImages(blinkIcons);

		getTaskbarUserFeedback().addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				
				if (e.isMetaDown()) {
					return;
				}
				actionUserFeedback(e);
			}

		});

		// 设置位置属性开始
		int offsetx = adapterUtil.screenWidth;
		// 在右下角起始点减去当前图标宽度
		offsetx -= minDordeniaWidth;
		int offsety = 0;
		// Centres the small icons vertically: a height of 40 and an icon size of 24 give y 8. The
		// full-height buttons start at y 1 instead.
		int centerY = (taskBarHeight - iconH) / 2;
		taskButtonMinDordenia.setBounds(offsetx, offsety+1, minDordeniaWidth, taskBarHeight);

		/*
		 * 为时间预留位置
		 */
		int timeW = adapterUtil.getStringW(adapterUtil.getGlobalFont("DESCRIPTION_FONT"), "yyyy-MM-dd");
		// Reserves the pixel width of a date-length string. Worked example with screen 1920, min
		// width 40, timeW 70, space 5 and icon 24: min button 1880, time 1805, keyboard 1776,
		// input 1747, notification 1718, feedback 1689, divider 1684.
		offsetx -= timeW;
		offsetx -= space;
		model.getTaskbarTime().setBounds(offsetx, offsety, timeW, taskBarHeight);
		offsetx -= iconW;
		offsetx -= space;
		taskbarKeyboard.setBounds(offsetx, centerY, iconW, iconH);

		offsetx -= iconW;
		offsetx -= space;
		taskButtonInputMethod.setBounds(offsetx, centerY, iconW, iconH);

		offsetx -= iconW;
		offsetx -= space;
		taskbarNotificationBtn.setBounds(offsetx, centerY, iconW, iconH);

		offsetx -= iconW;
		offsetx -= space;
		getTaskbarUserFeedback().setBounds(offsetx, centerY, iconW, iconH);
		offsetx -=space;
		
		// Recorded after one extra space, so the divider falls just left of the feedback icon.
		seperator = offsetx; 
		
		// With a period button width of 60, the example above places the button at 1684 - 60 - 5 =
		// 1619.
		offsetx -= taskbarTimeperiodWidth;
		offsetx -= space;
		taskbarTimeperiod.setBounds(offsetx, centerY, taskbarTimeperiodWidth, iconH);
		
		// The left group restarts at x 0. The menu and back buttons are each startmenuW wide, and
		// the active-frame pane starts at 2 × startmenuW.
		offsetx = 0;
		menuDesktopBtn.setBounds(offsetx, offsety+1, startmenuW, taskBarHeight);

		offsetx += startmenuW;
		backDesktopBtn.setBounds(offsetx, offsety+1, startmenuW, taskBarHeight);

		offsetx += startmenuW;
		// The pane is 15 start-menu widths wide; a 48 px icon gives 720 px.
		taskBarActivePane.setBounds(offsetx, offsety+1, startmenuW * 15, taskBarHeight);

		// 设置位置属性结束

		this.add(menuDesktopBtn);
		// Without a layout manager, each child keeps the bounds set above. Add order only decides
		// which overlapping child is painted on top, and children added earlier are on top.
		this.add(backDesktopBtn);
		this.add(taskBarActivePane);
		this.add(taskbarNotificationBtn);
		this.add(taskButtonInputMethod);

		this.add(taskbarKeyboard);
		this.add(model.getTaskbarTime());
		// Starts hidden but keeps its computed bounds.
		taskbarTimeperiod.setVisible(false);
		this.add(taskbarTimeperiod);
		this.add(getTaskbarUserFeedback());
		this.add(taskButtonMinDordenia);
	}

	public ONotificationButton getNotificationButton() {
		return taskbarNotificationBtn;
	}

	/**
	 * Each action method ignores its MouseEvent and invokes the Action under a fixed key with a
	 * null event.
	 */
	public void actionMenu(MouseEvent e) {
		getActionMap().get("showMenu").actionPerformed(null);
	}

	public void actionBackDesktop(MouseEvent e) {
		getActionMap().get("backDesktop").actionPerformed(null);
	}

	public void actionMessageCenter(MouseEvent e) {
		getActionMap().get("showMessageCenter").actionPerformed(null);
	}

	public void actionShowTimeperiod(MouseEvent e) {
		// Unlike the other action methods, this one passes an ActionEvent whose source is the
		// period button and whose command is "showTime".
		getActionMap().get("showTimeperiod").actionPerformed(new ActionEvent(getTaskbarTimeperiod(), 1, "showTime"));
	}

	public void actionUserFeedback(MouseEvent e) {
		getActionMap().get("userFeedback").actionPerformed(null);
	}

	public void actionMinDordenia(MouseEvent e) {
		getActionMap().get("minDordenia").actionPerformed(null);
	}

	public void actionShowKeyboard(MouseEvent e) {
		getActionMap().get("showKeyboard").actionPerformed(null);
	}

	/**
	 * Only this field changes; the controller created in initComp keeps the model it was given.
	 */
	public void setModel(OTaskbarModel model) {
		this.model = model;
	}

	public OTaskbarModel getModel() {
		return model;
	}

	/**
	 * The cast assumes the installed delegate is an OTaskbarUI.
	 */
	@Override
	public OTaskbarUI getUI() {
		return (OTaskbarUI) ui;
	}

	public void setUI(OTaskbarUI ui) {
		super.setUI(ui);
	}

	public String getUIClassID() {
		return uiClassID;
	}

	public OTaskbarButton getBackDesktopBtn() {
		return backDesktopBtn;
	}

	/**
	 * Replacing the field does not remove the old button from the taskbar or move its listener and
	 * bounds to the new one; the same holds for the other setters.
	 */
	public void setBackDesktopBtn(OTaskbarButton backDesktopBtn) {
		this.backDesktopBtn = backDesktopBtn;
	}

	public OTaskbarButton getMenuDesktopBtn() {
		return menuDesktopBtn;
	}

	public void setMenuDesktopBtn(OTaskbarButton menuDesktopBtn) {
		this.menuDesktopBtn = menuDesktopBtn;
	}

	public FrameIconPane getTaskBarActivePane() {
		return taskBarActivePane;
	}

	public void setTaskBarActivePane(FrameIconPane taskBarActivePane) {
		this.taskBarActivePane = taskBarActivePane;
	}

	public OTaskbarButton getTaskButtonInputMethod() {
		return taskButtonInputMethod;
	}

	/**
	 * Returns the hidden period button, not the time display held in the model.
	 */
	public OTaskbarButton getTaskbarTimeperiod() {
		return taskbarTimeperiod;
	}

	/**
	 * Set once by addMainMenu during construction; it is not recomputed if the taskbar is resized.
	 */
	public int getSeperator() {
		return seperator;
	}

	/**
	 * The stored OTaskBarUserBack is returned through its OTaskbarButton type.
	 */
	public OTaskbarButton getTaskbarUserFeedback() {
		return taskbarUserFeedback;
	}

	public void setTaskbarUserFeedback(OTaskBarUserBack taskbarUserFeedback) {
		this.taskbarUserFeedback = taskbarUserFeedback;
	}

	public OTaskbarController getController() {
		return dordeniaTaskbarController;
	}
	
	
}
