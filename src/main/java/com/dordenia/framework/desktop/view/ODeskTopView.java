/*
 * Builds and shows the desktop window. The constructor applies an HTTP proxy from a system
 * parameter; startup sets the Metal look and feel and runs startDordenia, which calls init to
 * create the model, controller, action and panes. It then sizes the panes, makes the user head
 * icon, loads and centres the shortcuts, creates the taskbar, stacks everything on the layered
 * pane, wires the action map and shows the frame. The model, the three shortcut lists with their
 * summed widths and the head, user-name and other-row rectangles are shared between these steps,
 * so their order matters.
 */
package com.dordenia.framework.desktop.view;

import com.dordenia.framework.desktop.action.ODeskTopAction;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.base.view.OBaseDesktopApplication;
import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.desktop.base.view.OBaseDesktopLayeredPane;
import com.dordenia.framework.desktop.base.view.OBaseDesktopPane;
import com.dordenia.framework.desktop.controller.ODeskTopController;
import com.dordenia.framework.desktop.guide.DesktopGuidePage;
import com.dordenia.framework.desktop.model.ODeskTopModel;
import com.dordenia.framework.desktop.taskbar.view.OTaskbar;
import com.dordenia.framework.desktop.utils.DesktopInformationLoad;
import com.dordenia.framework.desktop.widget.view.OAppAreaPanel;
import com.dordenia.framework.desktop.widget.view.OShortcutMenuGlassPane;
import com.dordenia.framework.desktop.widget.view.OTimer;
import com.dordenia.framework.init.view.OInitDesktopPane;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.service.manage.data.SystemParam;
import com.dordenia.framework.service.manage.utils.SysParamServiceProcessor;
import com.dordenia.framework.session.view.OSessionDesktopPane;
import com.dordenia.framework.setting.settingmanager.OSettingManager;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.SysManagerServiceProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.utils.res.layout.App;
import com.dordenia.framework.utils.res.layout.Desktopicon;
import com.dordenia.framework.utils.res.layout.PanelIndex;
import com.dordenia.framework.utils.res.layout.Shortcut;
import com.dordenia.framework.utils.res.layout.Shortcuts;
import com.dordenia.framework.version.VersionManager;
import com.dordenia.framework.widget.basic.OImgPanel;
import com.dordenia.framework.widget.basic.OLabel;
import com.dordenia.framework.widget.basic.OUserHeadIcon;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JLayeredPane;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * 桌面展现
 */
public class ODeskTopView extends OBaseDesktopApplication{
	protected static Logger logger = OriLog.getLogger(ODeskTopView.class); 
	private OImgPanel bkgPanel;
	private ODeskTopController desktopController;
	private UIAdapterUtil adapter;
	private ODeskTopModel deskTopModel;
	private OBaseDesktopLayeredPane layeredPane;
	private int taskBarHeight; // 底部留下任务条高度

	/**
	 * Shortcuts sorted by the type in their registry entry; filled in loadAppInformation and
	 * placed row by row in setAppAreaPanel.
	 */
	private List <OAppShortCutBasePane> supportShortCutList   = new ArrayList<OAppShortCutBasePane>();
	private List <OAppShortCutBasePane> coreShortCutList   = new ArrayList<OAppShortCutBasePane>();
	private List <OAppShortCutBasePane> otherShortCutList   = new ArrayList<OAppShortCutBasePane>();
	/**
	 * Total row width per type: the shortcut widths plus one type spacing between each pair, used
	 * to centre each row.
	 */
	private int supportShortCutSumWidth=0;
	private int otherShortCutSumWidth=0;
	private int coreShortCutSumWidth=0;
	
	/**
	 * Set in createUserHeadIcon and read when area 0 is laid out, so that method has to run before
	 * loadAppInformation.
	 */
	private Rectangle rectUsername;
	private Rectangle rectHead;
	/**
	 * Only its y is used: the top of the other-shortcut row, which is also the base for the core
	 * row's y.
	 */
	private Rectangle rectOther;
	
	private DesktopInformationLoad desktopInformation;
	
	private OSettingManager settingManager;
	
	private ODeskTopAction oDeskTopAction;
	
	/**
	 * Swing puts FRAME_CONTENT_LAYER at -30000 and DEFAULT_LAYER at 0, so from the bottom up the
	 * stack is background (-40000), desktop, taskbar (0), menu (50), guide (75), session (100) and
	 * the login pane (150); higher layers paint over lower ones.
	 */
	private static final Integer BACKGROUND_LAYER = JLayeredPane.FRAME_CONTENT_LAYER.intValue() - 10000;  // 背景层
	private static final Integer DESKTOP_LAYER = JLayeredPane.FRAME_CONTENT_LAYER;                          // 桌面和快捷按钮层
	private static final Integer TASKBAR_LAYER = JLayeredPane.DEFAULT_LAYER;                                // 任务条层
	private static final Integer MENU_LAYER = JLayeredPane.DEFAULT_LAYER.intValue()+50;               // 快捷菜单层
	private static final Integer GUIDE_LAYER = JLayeredPane.DEFAULT_LAYER.intValue()+75;        //新手指引层
	private static final Integer SESSION_LAYER = JLayeredPane.DEFAULT_LAYER.intValue()+100;        //一次性透明登录画面层
	public static final Integer INIT_LAYER = JLayeredPane.DEFAULT_LAYER.intValue()+150;        //最顶层,初始化(登录)节面
	/**
	 * Runs before startup, so the proxy properties are set before the desktop is loaded.
	 */
	public ODeskTopView() {
		//设置系统代理
		initSystemProxy();
	}

	private void init() {

		adapter = UIAdapterUtil.getInstance();
		
		deskTopModel=new ODeskTopModel();
		// The controller and the action share the same model; the action object is later handed to
		// every pane in setActionMap.
		desktopController=new ODeskTopController(deskTopModel,this);
		oDeskTopAction=new ODeskTopAction(deskTopModel,desktopController);
		
		deskTopModel.setDesktopFrame(new OBaseDesktopFrame());
		
		layeredPane=new OBaseDesktopLayeredPane(); 
		deskTopModel.setSessionDesktopPane(new OSessionDesktopPane());
		bkgPanel = new OImgPanel((BufferedImage) adapter.getGlobalImage("/basic/background/background.png"), Color.WHITE);
		
		deskTopModel.setUser(SysManagerServiceProcessor.getInstance().getDefaultUser());
		// No default user means a login is needed: only then is the init pane created, and later
		// steps test it for null to choose between the login and the session flow.
		if(deskTopModel.getUser()==null){
			deskTopModel.setInitDesktopPane(new OInitDesktopPane());
		}
		
		deskTopModel.setDesktopPane(new OBaseDesktopPane());
		deskTopModel.setShortCutMenu(new OShortcutMenuGlassPane());
		taskBarHeight = adapter.getGlobalBaseSize("TASKBAR_HEIGHT");
		desktopInformation = new DesktopInformationLoad();
		settingManager= new OSettingManager(desktopInformation.getDordeniaClients());
		deskTopModel.setGuidePage(new DesktopGuidePage());
		// The controller is told whenever the guide page changes.
		deskTopModel.getGuidePage().addGuidePageChangeListener(this.desktopController);
	}

	private void startDordenia() {
		
		init();
		deskTopModel.getDesktopFrame().setLayeredPane(layeredPane);

		// The desktop pane stops taskBarHeight above the bottom, leaving the strip that
		// createTaskBar fills; a 1080-high frame with a 40 taskbar gives a pane 1040 high and a
		// taskbar at y 1040. The session, guide and login panes cover the whole frame.
		deskTopModel.getDesktopPane().setBounds(0, 0, deskTopModel.getDesktopFrame().getWidth(), deskTopModel.getDesktopFrame().getHeight() - taskBarHeight);
		deskTopModel.getDesktopFrame().setDesktopPane(deskTopModel.getDesktopPane());
		deskTopModel.getSessionDesktopPane().setBounds(0, 0, deskTopModel.getDesktopFrame().getWidth(), deskTopModel.getDesktopFrame().getHeight());
		deskTopModel.getGuidePage().setBounds(0, 0, deskTopModel.getDesktopFrame().getWidth(), deskTopModel.getDesktopFrame().getHeight());
		bkgPanel.setBorder(null);
		// The background follows the screen size rather than the frame size.
		bkgPanel.setBounds(0, 0, adapter.screenWidth, adapter.screenHeight);
		//user为null时需要登录
		if(deskTopModel.getInitDesktopPane()!=null){
			deskTopModel.getInitDesktopPane().setBounds(0, 0, deskTopModel.getDesktopFrame().getWidth(), deskTopModel.getDesktopFrame().getHeight());
			// With a login pending, the session pane is hidden and FrameManager targets the login
			// pane; otherwise the session panel gets the default user and the session pane becomes
			// FrameManager's pane.
			deskTopModel.getSessionDesktopPane().setVisible(false);
			FrameManager.getInstance().setDesktopPane(deskTopModel.getInitDesktopPane());
		}else{
			deskTopModel.getSessionDesktopPane().getSessionPanel().setUser(deskTopModel.getUser());
			FrameManager.getInstance().setDesktopPane(deskTopModel.getSessionDesktopPane());
		}
		// Order matters: the head icon and its rectangles must exist before loadAppInformation
		// lays out area 0, the area panel list must exist before setLayeredPane reads it, and the
		// taskbar must exist before it is layered and given the action map.
		createUserHeadIcon();
		loadAppInformation();
		createTaskBar();
		setLayeredPane();
		setActionMap();
		deskTopModel.getDesktopFrame().setVisible(true);

	}
	
	
	private void createTaskBar() {
	
		deskTopModel.setTaskBar(new OTaskbar());
		// Fills the bottom strip left free below the desktop pane.
		deskTopModel.getTaskBar().setBounds(0, deskTopModel.getDesktopFrame().getHeight() - taskBarHeight, deskTopModel.getDesktopFrame().getWidth(), taskBarHeight);

		OTimer timer = new OTimer();
		// Timer ticks go to the taskbar controller, and the timer starts right away.
		timer.addTimerChangerListener(deskTopModel.getTaskBar().getController());
		timer.start();
	}
	
	
	
	private void setLayeredPane() {
		
		layeredPane.add(bkgPanel, BACKGROUND_LAYER);
		layeredPane.add(deskTopModel.getDesktopPane(), DESKTOP_LAYER);

		for (int i = 0; i < deskTopModel.getPanelAppPane().size(); i++) {
			OAppAreaPanel oAppAreaPanel = (OAppAreaPanel) deskTopModel.getPanelAppPane().get(i);
			// Area panel i goes on layer -i inside the desktop pane, so earlier panels sit above
			// later ones; the single panel made in loadAppInformation lands on layer 0.
			deskTopModel.getDesktopPane().add(oAppAreaPanel, new Integer(-i) );
		}
		layeredPane.add(deskTopModel.getTaskBar(), TASKBAR_LAYER);
		layeredPane.add(deskTopModel.getShortCutMenu(), MENU_LAYER);
		layeredPane.add(deskTopModel.getGuidePage(), GUIDE_LAYER);
		
		//指南当前始终不显示
		boolean showGuide = false; 
		String curVersion=VersionManager.getInstance().getVersion();
			if(deskTopModel.getInitDesktopPane()==null&&!VersionManager.getInstance().checkVersionInstalled(curVersion)) {}
		// The guide page is layered but stays hidden because showGuide is false.
		deskTopModel.getGuidePage().setVisible(showGuide);
		layeredPane.add(deskTopModel.getSessionDesktopPane(), SESSION_LAYER);
		if(deskTopModel.getInitDesktopPane()!=null){
			// The login pane sits on the top layer, above the session pane, and exists only when
			// no default user was found.
			layeredPane.add(deskTopModel.getInitDesktopPane(), INIT_LAYER);
		}
	}
	
	private void setActionMap(){
		if(deskTopModel.getInitDesktopPane()!=null)	
			deskTopModel.getInitDesktopPane().getInitPane().setActionMap(oDeskTopAction);
		deskTopModel.getSessionDesktopPane().getSessionPanel().setActionMap(oDeskTopAction);
		deskTopModel.getDesktopPane().setActionMap(oDeskTopAction);
		deskTopModel.getTaskBar().setActionMap(oDeskTopAction);
		deskTopModel.getShortCutMenu().setActionMap(oDeskTopAction);
	}

	
	/**
	 *  加载桌面应用快捷方式并布局
	 */
	private void loadAppInformation() {
		
		// beforLibPath remembers the last library added, so consecutive icons of the same app do
		// not add it again.
		List <PanelIndex>dordeniaClients = desktopInformation.getDesktopPanelIndexs().getPanelIndexs();
		String beforLibPath = "";
		
		try {
			rectOther = new Rectangle();
			// Example: screen height 1080, taskbar 40, DESKTOP_OTHER_HEIGHT 100 and SPACING 4 give
			// 1080-40-100-32 = 908 as the other row's y.
			rectOther.y = adapter.screenHeight - taskBarHeight 
				 - desktopInformation.getDesktopBasesize("DESKTOP_OTHER_HEIGHT")
				 - 8*desktopInformation.getDesktopBasesize("SPACING");
			
			deskTopModel.setPanelAppPane(1); 
			// One area panel, at index 0, holds every shortcut.
			deskTopModel.getPanelAppPane().add(new OAppAreaPanel(this));
			for (int i = 0; i < dordeniaClients.size(); i++) {
				PanelIndex panelIndex=dordeniaClients.get(i);

				((OAppAreaPanel) deskTopModel.getPanelAppPane().get(0)).setBounds(panelIndex.getX(),panelIndex.getY(), deskTopModel.getDesktopFrame().getWidth(), deskTopModel.getDesktopFrame().getHeight() - taskBarHeight);
				for (int j = 0; j < panelIndex.getDesktopicon().size(); j++) {
					Desktopicon desktopicon = (Desktopicon) panelIndex.getDesktopicon().get(j);
					App registryApp = desktopInformation.getRegistryApp(desktopicon.getAppname());
					String appName = registryApp.getName(); // 显示应用软件名
					// A library is added only when it differs from the previous icon's, so a
					// repeat is skipped only when it comes right after; libraries A, B, A add A
					// twice. The URL points into the lib folder under the working directory.
					if(!beforLibPath.equals(registryApp.getAppClient().getLib())) {
						URL url = new URL("file:"+System.getProperty("user.dir")+"\\lib\\"+registryApp.getAppClient().getLib());
						DordeniaUtil.addURL(url);
					}
					beforLibPath = registryApp.getAppClient().getLib();
					Shortcuts shortcuts = registryApp.getAppClient().getShortcuts();
					for (int h = 0; h < shortcuts.getShortcut().size(); h++) {
						Shortcut shortcut = (Shortcut) shortcuts.getShortcut().get(h);
						String[] shortcutName=shortcut.getPath().split("\\.");
						// A shortcut belongs to this icon when the last dot-separated part of its
						// class path equals the icon name, so path a.b.Main matches icon Main;
						// types other than core, support and other are ignored.
						if(shortcutName[shortcutName.length-1].equals(desktopicon.getName())) {
							// 创建快捷方式资对象
							 if("core".equals(shortcut.getType())){
								 
								 Class cls=null;
								 // A class that fails to load is logged and only that shortcut is
								 // skipped; a failure in newInstance or the cast ends the whole
								 // loop through the outer catch.
								 try {
									 cls = Class.forName(shortcut.getPath());
								 } catch (Exception ex) {
									 logger.error(OriLog.logStack(ex));
									 continue;
								 }
								 OAppShortCutBasePane oAppShortCut = (OAppShortCutBasePane)cls.newInstance();
								 oAppShortCut.setAppName(appName);					
								 Rectangle rectCore = new Rectangle();
								 // Core y centres the shortcut in the space above the other row,
								 // then shifts it down by 23 spacings: with rectOther.y 908,
								 // height 200 and SPACING 4, (908-200)/2 + 92 = 446. The reference
								 // x is replaced later when the row is centred.
								 rectCore.y=(rectOther.y - oAppShortCut.getComHeight()) / 2 
								 	+ desktopInformation.getDesktopBasesize("SPACING")*23;
								 oAppShortCut.setBounds(new Rectangle( desktopicon.getReferencepoint().getX().intValue(), rectCore.y, 
										  oAppShortCut.getComWidth(), oAppShortCut.getComHeight()));
								
								 // 计算核心面板位置(居中显示)
								 if (coreShortCutSumWidth == 0) 
									 coreShortCutSumWidth = oAppShortCut.getComWidth();
								 else
									 coreShortCutSumWidth = coreShortCutSumWidth + oAppShortCut.getComWidth()
									 + desktopInformation.getDesktopBasesize("DESKTOP_CORE_SPACING");
					
								 // Spacing is added only between shortcuts: widths 120, 120 and
								 // 120 with spacing 20 sum to 400.
								 coreShortCutList.add(oAppShortCut);
								 
								 if(oAppShortCut.getShortCutListener() != null) {
									 // A shortcut that provides a listener has it added to the
									 // model's controller list.
									 deskTopModel.getShortCutControllerList().add(oAppShortCut.getShortCutListener());
								 }
								
							} else if("support".equals(shortcut.getType())){
								Class cls=null;
								try {
									cls = Class.forName(shortcut.getPath());
								} catch (Exception ex) {
									 logger.error(OriLog.logStack(ex));
									 continue;
								 }
								OAppShortCutBasePane oAppShortCut = (OAppShortCutBasePane)cls.newInstance();
								oAppShortCut.setAppName(appName);
								// Support shortcuts keep the y of their reference point from the
								// layout; only their x is recentred later.
								oAppShortCut.setBounds( new Rectangle( desktopicon.getReferencepoint().getX().intValue(),desktopicon.getReferencepoint().getY().intValue(),
										oAppShortCut.getComWidth(), oAppShortCut.getComHeight()));
								
								// 计算支撑面板位置(居中显示)
								 if (supportShortCutSumWidth == 0)
									 supportShortCutSumWidth = oAppShortCut.getComWidth();
								 else
									 supportShortCutSumWidth = supportShortCutSumWidth + oAppShortCut.getComWidth()
									 + desktopInformation.getDesktopBasesize("DESKTOP_SUPPORT_SPACING");
									
								 supportShortCutList.add(oAppShortCut);
								
								 
								 if(oAppShortCut.getShortCutListener() != null) { 
									 deskTopModel.getShortCutControllerList().add(oAppShortCut.getShortCutListener());
								 }
								
							} else if("other".equals(shortcut.getType())){
								Class cls=null;
								try {
									cls = Class.forName(shortcut.getPath());
								} catch (Exception ex) {
									 logger.error(OriLog.logStack(ex));
									 continue;
								 }

								OAppShortCutBasePane oAppShortCut = (OAppShortCutBasePane)cls.newInstance();
								oAppShortCut.setAppName(appName);
								// All other-type shortcuts share rectOther.y as their top.
								oAppShortCut.setBounds( new Rectangle( desktopicon.getReferencepoint().getX().intValue(), rectOther.y, 
										oAppShortCut.getComWidth(), oAppShortCut.getComHeight()));
							
								// 计算其他面板位置(居中显示)
								if (otherShortCutSumWidth == 0)
									otherShortCutSumWidth = oAppShortCut.getComWidth();
								else
									otherShortCutSumWidth = otherShortCutSumWidth + oAppShortCut.getComWidth()
									 + desktopInformation.getDesktopBasesize("DESKTOP_OTHER_SPACING");
	
								otherShortCutList.add(oAppShortCut);
							
								 if(oAppShortCut.getShortCutListener() != null) {
									  deskTopModel.getShortCutControllerList().add(oAppShortCut.getShortCutListener());
								 }
							}
						}
					}
				}
			}

		}catch (Exception ex) {
			// Shortcuts collected before a failure are still laid out below.
			logger.error(OriLog.logStack(ex));
		}
		try {
			OAppAreaPanel oAppAreaPanel = (OAppAreaPanel) deskTopModel.getPanelAppPane().get(0);
			
			// Indexes 0, 1 and 2 lay out the support row with the head and user name, then the
			// other row, then the core row.
			for(int i = 0; i < 3; i++) {
				setAppAreaPanel(oAppAreaPanel, i);
			}
			// Components are added only after every setCompParams call has registered a component
			// with its bounds.
			oAppAreaPanel.addComponents();

		}catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}
	
	private void setAppAreaPanel(OAppAreaPanel oAppAreaPanel, int areaPanelIndex) {
		if(2 == areaPanelIndex) {
		 // Each row starts at half the leftover width and steps by shortcut width plus the type's
		 // spacing: a 1920-wide panel and a sum of 400 give x 760, then 900 and 1040 for 120-wide
		 // shortcuts with spacing 20. Only x changes; y, width and height from loading are kept.
		 int corePanelX = (oAppAreaPanel.getWidth() - coreShortCutSumWidth) / 2;
			//核心快捷方式布局
			   for(int i = 0; i < coreShortCutList.size(); i++) {
					  OAppShortCutBasePane oAppShortCut=coreShortCutList.get(i);
					  oAppShortCut.setBounds(corePanelX, oAppShortCut.getY(), oAppShortCut.getWidth(), oAppShortCut.getHeight());
					  oAppAreaPanel.setCompParams(oAppShortCut, oAppShortCut.getBounds());
					  corePanelX += oAppShortCut.getComWidth() + desktopInformation.getDesktopBasesize("DESKTOP_CORE_SPACING");
			   }
		}
		else if(0 == areaPanelIndex) {
			int supportPanelX = (oAppAreaPanel.getWidth() - supportShortCutSumWidth) / 2;
			 //支撑快捷方式布局
			for(int i = 0; i < supportShortCutList.size(); i++) {
				 OAppShortCutBasePane oAppShortCut=supportShortCutList.get(i);
				 oAppShortCut.setBounds(supportPanelX, oAppShortCut.getY(), oAppShortCut.getWidth(), oAppShortCut.getHeight());
				 oAppAreaPanel.setCompParams(oAppShortCut, oAppShortCut.getBounds());
				 supportPanelX +=  oAppShortCut.getComWidth() + desktopInformation.getDesktopBasesize("DESKTOP_SUPPORT_SPACING");
			}
			//设置用户头像和用户名称 
			oAppAreaPanel.setCompParams(deskTopModel.getHead(),rectHead);
			oAppAreaPanel.setCompParams(deskTopModel.getLblUserName(),rectUsername);
			
		}
		else if(1 == areaPanelIndex) {
		   int otherPanelX = (oAppAreaPanel.getWidth() - otherShortCutSumWidth) / 2;
		   for(int i = 0; i < otherShortCutList.size(); i++){
			       OAppShortCutBasePane oAppShortCut=otherShortCutList.get(i);
				   oAppShortCut.setBounds(otherPanelX, oAppShortCut.getY(), oAppShortCut.getWidth(), oAppShortCut.getHeight());
				   oAppAreaPanel.setCompParams(oAppShortCut, oAppShortCut.getBounds());
				   otherPanelX += oAppShortCut.getComWidth() + desktopInformation.getDesktopBasesize("DESKTOP_OTHER_SPACING");
		   }
		}
	}
	
	 protected void shutdown() {

	 }

	 protected void startup() {
		 try {
			 // 设置界面的观感
			 UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
		 }catch (Exception ex) {
			 // A failure is only logged, and loading goes on with the current look and feel.
			 logger.error(ex);
		 }
		 logger.info("start load desktop");
		 startDordenia();
		 logger.info("end load desktop");
	 }
	 
	 /**
	  * 初始化系统属性代理信息
	  */
	 private void initSystemProxy(){
		 // Only the first SYS_PROXY row is read; it applies when its status is "1", with its value
		 // as the host and its remark as the port, and both must be non-blank.
		 String condition=" pname='SYS_PROXY' ";
		 List<SystemParam> params = SysParamServiceProcessor.getInstance().lookSysParams(condition);
		 if(!params.isEmpty()){
			 SystemParam sysParam=params.get(0);
			 if(sysParam.getPstatus().equals("1")){
				 String addr=sysParam.getPvalue();
				 String port=sysParam.getPremark();
				 if(addr!=null&&!addr.trim().isEmpty()
						 &&port!=null&&!port.trim().isEmpty()){
					 // These are JVM-wide system properties, so they affect HTTP connections
					 // opened later through the standard URL classes.
					 Properties props = System.getProperties();
					 props.setProperty("http.proxySet", "true");
					 props.setProperty("http.proxyHost", addr);
					 props.setProperty("http.proxyPort", port);
				 }
			 }
		 }
	 }
	 
	 private void createUserHeadIcon() {
		 BufferedImage headIcon=null;
		 
		 // A stored head image is used when the user exists and has non-empty head bytes;
		 // otherwise the bundled default head image is shown.
		 if(deskTopModel.getUser()!=null){
			 if(deskTopModel.getUser().getUserhead()!=null&&deskTopModel.getUser().getUserhead().length>0){
				 headIcon = OFileTool.bytesToImage(deskTopModel.getUser().getUserhead());
			 }
		 }
	
			deskTopModel.setHead(new OUserHeadIcon(deskTopModel.getDesktopPane()));
			
			if(headIcon != null){
				deskTopModel.getHead().setImage(headIcon);
			}else{
				deskTopModel.getHead().setImage(adapter.getGlobalImage("/basic/head/head.png"));
			}
			deskTopModel.getHead().setIsNeedClick(true);

			Font font = adapter.getGlobalFont("BODY_FONT");
			deskTopModel.setLblUserName(new OLabel());
			deskTopModel.getLblUserName().setFont(font);
			rectHead = adapter.getGlobalBlockParams("DESKTOP.USERHEAD");
			int lblUserNameWidth = 0;
			int lblUserNameHeight = adapter.getStringH(adapter.getGlobalFont("BODY_FONT"));
			// The user name width is 0 here; x sits 11 spacings plus the head width left of the
			// screen's right edge, so 1920 - 44 - 64 = 1812 with SPACING 4 and a 64-wide head, and
			// y matches the head.
			rectUsername = new Rectangle( adapter.screenWidth - 11*adapter.getGlobalBaseSize("SPACING") 
					- rectHead.width - lblUserNameWidth, rectHead.y,lblUserNameWidth,lblUserNameHeight);
	 	 
	 }
	
}
