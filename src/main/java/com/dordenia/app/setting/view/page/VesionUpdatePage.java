/*
 * Shows the product logo and version in a settings page, with one link that checks for updates and
 * one that opens the update history. Layout is absolute: components are added to a null layout and
 * positioned in reLayout from the page width and the adapter's spacing and font metrics. Clicking
 * the check link opens a waiting dialog and starts CheckSysUpdateThread. That thread checks
 * internet and server, offers a full version before a patch, and closes the waiting dialog on
 * every path before showing an alert or a confirm. Confirms lead to a download or to a system exit
 * for installation, and a download-success event leads to a final confirm.
 */
package com.dordenia.app.setting.view.page;

import com.dordenia.app.setting.SettingFrame;
import com.dordenia.app.setting.model.VesionUpdatePageModel;
import com.dordenia.app.setting.util.LayoutUtil;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.app.setting.view.comp.DordeniaUpdateExplainPanel;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.sysupd.UpdCheck;
import com.dordenia.framework.sysupd.UpdDownload;
import com.dordenia.framework.sysupd.UpdInstall;
import com.dordenia.framework.sysupd.event.SysUpdChangeEvent;
import com.dordenia.framework.sysupd.event.SysUpdChangeListener;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class VesionUpdatePage extends BaseSettingPage implements ActionListener
{
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	public static final String ID = "OriSetting.VesionUpdatePage";

	private VesionUpdatePageModel model;
	
	private OTitleLine title;
	
	private JLabel logo;
	private JLabel version;
	
	private OHref hrefUpdate;
	private OHref hrefUpdateHistory;
	
	private int compHeight;
	private int space;
	/**
	 * Taken from the logo image itself; used both as the logo bounds and to push the version label
	 * to the right of the logo.
	 */
	private int logoHeight;
	private int logoWidth;
	
	/**
	 * Null until the check link is first clicked; replaced by a new frame on each click.
	 */
	private ONormalFrame waitingFrame;

	/**
	 * Holds only the most recent check thread; each click creates and starts a new one.
	 */
	private CheckSysUpdateThread checkSysUpd;
	public VesionUpdatePage()
	{
		super(ID);
		
		this.init();
	}
	
	private void init()
	{
		// Components must exist before calParameters, which adds them to this panel.
		this.initComponents();
		this.calParameters();
		this.addComponents();
	}

	@Override
	public void initComponents()
	{	
		Font bodyFont = adapter.getGlobalFont("BODY_FONT");
		Font descriptionFont = adapter.getGlobalFont("DESCRIPTION_FONT");
		this.compHeight = adapter.getStringH(bodyFont);
		// Base spacing unit; every margin and gap in reLayout is a multiple of it.
		this.space = adapter.getGlobalBaseSize("SPACING");
		
		this.model = new VesionUpdatePageModel();
		
		this.title = new OTitleLine();
		this.title.setPreferredSize(new Dimension(200, 200));
		this.title.setNameText(adapter.getLocalString("Setting_SettingModel_Version_Update"));
		this.title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
		this.title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
		
		// Cast to BufferedImage so the natural width and height can be read; the label is later
		// sized to exactly these.
		BufferedImage logoimg = (BufferedImage)adapter.getGlobalImage("/basic/logo/logo.png");
		this.logo = new JLabel(new ImageIcon(logoimg));
		this.logoHeight = logoimg.getHeight();
		this.logoWidth = logoimg.getWidth();

		this.version = new JLabel("", JLabel.LEFT);
		this.version.setFont(bodyFont);
		this.version.setOpaque(false);
		// The version text is wrapped in HTML, and reLayout measures this whole string for the
		// label width.
		this.version.setText("<html><left>" + "Dordenia " +this.model.getVersion() +"</left></html>");
		
		this.hrefUpdate = new OHref(adapter.getLocalString("Setting_VesionUpdatePage_Check_New_Version"));
		// The action commands set here are the strings matched in actionPerformed.
		this.hrefUpdate.setActionCommand("checkVersion");
		this.hrefUpdate.addActionListener(this);
		
		this.hrefUpdateHistory = new OHref(adapter.getLocalString("Setting_AboutPage_History_Update_Description"));
		this.hrefUpdateHistory.setActionCommand("showVersionContennt");
		this.hrefUpdateHistory.addActionListener(this);
	}

	@Override
	public void calParameters()
	{
		// With a null layout, children get positions only from setBounds in reLayout.
		this.setLayout(null);
		
		this.add(this.title);
		this.add(this.logo);
		this.add(this.version);
		this.add(this.hrefUpdate);
		this.add(this.hrefUpdateHistory);

	}

	@Override
	protected void reLayout()
	{
		// Example: with a spacing of 5, the title starts at x 30, y 20, and later content is
		// indented to x 50.
		int offsetx = this.space * 6;
		int offsety = this.space * 4;
		
		int width = this.getWidth();
		
		// Before the page has a size there is nothing to fit, so the children keep their previous
		// bounds.
		if (width <= 0)
		{
			return;
		}
		
		int titleLineH = adapter.getStringH(this.title.getNameTextFont());
		// The title spans the width minus equal margins on both sides, and is two text lines tall.
		this.title.setBounds(offsetx, offsety, width - offsetx * 2, titleLineH * 2);
		
		offsety += titleLineH * 2;
		offsety += this.space;
		
		// Content under the title is indented by four more spacings than the title.
		offsetx += this.space * 4;
		
		Double logoSize = Double.valueOf(width * 0.4 + 100);
		this.logo.setBounds(offsetx, offsety, this.logoWidth, this.logoHeight);
		
		offsety += logoHeight;
		
		int height = adapter.getStringH(this.version.getFont()) + this.space;
		int strWidth = adapter.getStringW(this.version.getFont(), this.version.getText()) + this.space;
		// Places the label four spacings right of the logo, with its bottom on the logo's bottom
		// edge: e.g. logo top 60 and height 64 give offsety 124, and a label height of 20 gives y
		// 104.
		this.version.setBounds(offsetx + this.logoWidth + (this.space * 4), offsety - height, strWidth, height);
		
		// The links start four spacings below the logo.
		offsety += this.space * 4;
		
		int hrefW = adapter.getStringW(this.hrefUpdate.getFont(), this.hrefUpdate.getText());
		// Link width is exactly the text width; the height reuses the version label height.
		this.hrefUpdate.setBounds(offsetx, offsety, hrefW, height);
		
		offsety += height;
		offsety += this.space;
		
		hrefW = adapter.getStringW(this.hrefUpdateHistory.getFont(), this.hrefUpdateHistory.getText());
		this.hrefUpdateHistory.setBounds(offsetx, offsety, hrefW, height);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Dispatches on the command strings set in initComponents.
		if (e.getActionCommand().equals("checkVersion") )
		{
			// The waiting dialog is shown before the thread starts, so the thread's
			// closeWaitingDialog calls always find a frame.
			this.showWaitingDialog();
			
			// The check runs on its own thread so this handler returns at once; an earlier thread
			// is not stopped.
			this.checkSysUpd = new CheckSysUpdateThread();
			this.checkSysUpd.setName("CheckSysUpdateThread");
			this.checkSysUpd.start();
		}
		else if (e.getActionCommand().equals("showVersionContennt") )
		{
			this.showDordeniaUpdateExplainDialog();
		}
		
	}
	
	private void showDordeniaUpdateExplainDialog()
	{
		// Built with its own title and icon rather than through addToSettingFrame, then locked to
		// the settings frame after opening.
		ONormalFrame frame = new ONormalFrame(adapter.getLocalString("Setting_AboutPage_History_Update_Description"),
				"OriSetting", false, null);
		frame.setSize(800, 600);
		frame.setIconifiable(false);
		frame.setMaximizable(false);
		
		frame.setFrameIcon(SettingCache.getSettingFrame().getFrameIcon());
		frame.setTitle(adapter.getLocalString("Setting_AboutPage_History_Update_Description"));
		DordeniaUpdateExplainPanel panel = new DordeniaUpdateExplainPanel();
		frame.setWorkPane(panel);
		frame.open();
		
		frame.lockFrame(SettingCache.getSettingFrame());
	}
	private void showWaitingDialog()
	{
		// Button flags {true, false, false}; only the Yes button is used, relabelled Cancel below.
		this.waitingFrame = new ONormalFrame(adapter.getGlobalString("Global_Title_Alert"), 
				"OriSetting", true,
				new boolean[]{true, false, false});
		waitingFrame.setSize(700, 300);
		waitingFrame.setIconifiable(false);
		waitingFrame.setMaximizable(false);
		
		waitingFrame.getBtnYes().setText(adapter.getGlobalString("Global_Button_Cancel"));
		// Cancel only closes this dialog; it does not stop the check thread.
		waitingFrame.getBtnYes().addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent e)
			{
				waitingFrame.close();
			}
			
		});
		
		OWaiting waiting = new OWaiting(adapter.getLocalString("Setting_VesionUpdatePage_Checking_And_Wait"));
		waitingFrame.setWorkPane(waiting);
		this.addToSettingFrame(waitingFrame);
	}
	
	private void closeWaitingDialog()
	{
		// Guards the case where no check has been started yet.
		if (this.waitingFrame != null)
		{
			this.waitingFrame.close();
		}
	}
	/**
	 * 将弹窗的窗台类型、Icon修改为和系统设置的相同
	 * 且将弹窗局部锁定
	 * @param alert
	 */
	private void addToSettingFrame(OBaseFrame alert)
	{
		// Frame class and icon are copied before open, and lockFrame is called only after open;
		// all confirms on this page go through here, but LayoutUtil alerts and the history dialog
		// do not.
		SettingFrame settingFrame = SettingCache.getSettingFrame();
		alert.setFrameIconShowed(false);
		alert.setFrameClass(settingFrame.getFrameClass());
		alert.setFrameIcon(settingFrame.getFrameIcon());
		alert.open();
		alert.lockFrame(settingFrame);
	}
	
	/**
	 * Runs the update check, and also receives change events from the downloader and installer it
	 * creates.
	 */
	class CheckSysUpdateThread extends Thread implements SysUpdChangeListener
	{
		private UpdCheck checker;
		/**
		 * Created only after both the internet and server checks pass.
		 */
		private UpdDownload loader;
		private UpdInstall installer;
		
		@Override
		public void run()
		{
			// A fresh checker per run, so results from a previous click are never reused.
			this.checker = new UpdCheck();
			//失败与成功都会关闭waiting框，失败后进行alert提示
			if (!this.checker.checkInternet())
			{
				VesionUpdatePage.this.closeWaitingDialog();
				
				LayoutUtil.alert(
						VesionUpdatePage.this.adapter.getGlobalString("Global_Title_Alert"), 
						this.checker.getReturnMsg(),null);
				return;
			}
			// The server is checked only after the internet check succeeds; each failure shows the
			// checker's own message.
			if (!this.checker.checkServer())
			{
				VesionUpdatePage.this.closeWaitingDialog();
				
				LayoutUtil.alert(
						VesionUpdatePage.this.adapter.getGlobalString("Global_Title_Alert"), 
						this.checker.getReturnMsg(),null);
				return;
			}
			
			this.loader = new UpdDownload(this.checker);
			this.loader.setParentFrame(SettingCache.getSettingFrame());
			// Registers this thread so that the downloader's download_success event reaches
			// sysUpdChanged.
			this.loader.getDownloadSupport().addSysUpdChangeListener(this);
			
			this.installer = new UpdInstall(this.loader);
			// Installer events arrive at the same sysUpdChanged, which reacts only to
			// download_success.
			this.installer.getSupport().addSysUpdChangeListener(this);
			
			//如果需要安装新版本，则默认先提示新版本
			if (this.checker.needInstallVersion())
			{
				// When no download is needed, a loader return code of -1 shows the loader's
				// message; any other code goes straight to the install confirm.
				if (this.loader.needDownloadVersion())
				{
					VesionUpdatePage.this.closeWaitingDialog();
					
					this.askDownloadVersion(VesionUpdatePage.this.adapter.getGlobalString("Launch_Check_New_Version_And_Install_Or_Not"));
				}
				else
				{
					if (this.loader.getReturnCode() == -1)
					{
						VesionUpdatePage.this.closeWaitingDialog();
						
						LayoutUtil.alert(
								VesionUpdatePage.this.adapter.getGlobalString("Global_Title_Alert"), 
								this.loader.getReturnMsg(),null);
						return;
					}
					else
					{
						VesionUpdatePage.this.closeWaitingDialog();
						
						this.askInstall(VesionUpdatePage.this.adapter.getGlobalString("Launch_Check_New_Version_And_Install_Or_Not"));
					}
				}
			}
			else
			{
				// Patches are considered only when no full version is needed.
				this.checkPatch();
			}
		}

		@Override
		public void sysUpdChanged(SysUpdChangeEvent e)
		{
			// download_error and download_stop are accepted but do nothing.
			String changeType = e.getChangeType();
			if (changeType.equals("download_success"))
			{
				this.completeDownload(VesionUpdatePage.this.adapter.getLocalString("Setting_VesionUpdatePage_Install_And_Unsave_Is_Confirm"));

			}
			else if (changeType.equals("download_error"))
			{
			}
			else if (changeType.equals("download_stop"))
			{
			}
		}

		/**
		 * Mirrors the version branch with patch keys; when no patch is needed either, an OK alert
		 * reports the current version.
		 */
		private void checkPatch()
		{
			if (this.checker.needInstallPatch() )
			{
				if (this.loader.needDownloadPatch())
				{
					VesionUpdatePage.this.closeWaitingDialog();
					
					this.askDownloadPatch(VesionUpdatePage.this.adapter.getGlobalString("Launch_SysUpd_Tip_DownloadAndInstallPatch_Setting"));
				}
				else
				{
					if (this.loader.getReturnCode() == -1)
					{
						VesionUpdatePage.this.closeWaitingDialog();
						
						LayoutUtil.alert(
								VesionUpdatePage.this.adapter.getGlobalString("Global_Title_Alert"), 
								this.loader.getReturnMsg(),null);
						return;
					}
					else
					{
						VesionUpdatePage.this.closeWaitingDialog();
						
						this.askInstall(VesionUpdatePage.this.adapter.getGlobalString("Launch_SysUpd_Tip_AskInstallPatch"));
					}
				}
			}
			else
			{
				VesionUpdatePage.this.closeWaitingDialog();
				
				LayoutUtil.alert(
						VesionUpdatePage.this.adapter.getGlobalString("Global_Title_Alert"), 
						VesionUpdatePage.this.adapter.getLocalString("Setting_VesionUpdatePage_Current_Is_New_Version"), OConfirmFrame.ConfirmType.OK);
			}
		}
		
		private void askDownloadVersion(String msg)
		{
			// Created with an empty message; the formatted text is set later through setAlertMsg.
			OConfirmFrame confirm = new OConfirmFrame(
					VesionUpdatePage.this.adapter.getGlobalString("Global_Title_Alert"),
					"",
					"",
					OConfirmFrame.ConfirmType.CONFIRM,
					new boolean[]
					{ true, true, false });
			
			OBaseFrameExecuter confirmExecuter = new OBaseFrameExecuter()
			{
				@Override
				public void doBeforeClose()
				{
					// Disables this hook before closing the frame; doAfterClose then reads which
					// button was pressed.
					setDoBeforeCloseEnabled(false); getFrame().close();
				}

				@Override
				public void doAfterClose()
				{
					OConfirmFrame frame = (OConfirmFrame) this.getFrame();

					if (frame.isOkClicked())
					{
						// Starts the version download; its success is reported later through
						// sysUpdChanged.
						CheckSysUpdateThread.this.loader.downloadVersion();
					}
				}
			};
			confirm.setFrameExecuter(confirmExecuter);
			confirm.setCloseEnabled(true);
			confirm.getBtnYes().setText(VesionUpdatePage.this.adapter.getGlobalString("Launch_Yes_Load_And_Install"));
			confirm.getBtnNo().setText(VesionUpdatePage.this.adapter.getGlobalString("Launch_No_Continual_Use"));
			confirm.setSize(VesionUpdatePage.this.adapter.getGlobalBaseSize("SYSUPD_DIALOG_DOWNLOADTIP_WIDTH"), 
					VesionUpdatePage.this.adapter.getGlobalBaseSize("SYSUPD_DIALOG_DOWNLOADTIP_HEIGHT"));
			confirm.setSupportHTML(true);
			int size = VesionUpdatePage.this.adapter.getGlobalFont("MIN_FONT").getSize();
			// Passes the MIN_FONT size three times, so the localized text can use it in up to
			// three placeholders; with size 12, each one becomes 12.
			msg = String.format(msg, size, size, size);
			confirm.setAlertMsg(msg);
			
			VesionUpdatePage.this.addToSettingFrame(confirm);
		}
		
		private void askDownloadPatch(String msg)
		{
			// The raw message goes into the constructor and is replaced below by the formatted
			// one.
			OConfirmFrame confirm = new OConfirmFrame(
					VesionUpdatePage.this.adapter.getGlobalString("Global_Title_Alert"),
					"",
					msg,
					OConfirmFrame.ConfirmType.CONFIRM,
					new boolean[]
					{ true, true, false });
			
			OBaseFrameExecuter confirmExecuter = new OBaseFrameExecuter()
			{
				@Override
				public void doBeforeClose()
				{
					setDoBeforeCloseEnabled(false); getFrame().close();
				}

				@Override
				public void doAfterClose()
				{
					OConfirmFrame frame = (OConfirmFrame) this.getFrame();

					if (frame.isOkClicked())
					{
						// Starts the patch download; its success is reported through sysUpdChanged
						// like a version download.
						CheckSysUpdateThread.this.loader.downloadPatch();
					}
				}
			};
			confirm.setFrameExecuter(confirmExecuter);
			confirm.setCloseEnabled(true);
			confirm.getBtnYes().setText(VesionUpdatePage.this.adapter.getGlobalString("Launch_Yes_Load_And_Install"));
			confirm.getBtnNo().setText(VesionUpdatePage.this.adapter.getGlobalString("Launch_No_Continual_Use"));
			confirm.setSize(VesionUpdatePage.this.adapter.getGlobalBaseSize("SYSUPD_DIALOG_DOWNLOADTIP_WIDTH"), 
					VesionUpdatePage.this.adapter.getGlobalBaseSize("SYSUPD_DIALOG_DOWNLOADTIP_HEIGHT"));
			confirm.setSupportHTML(true);
			int size = VesionUpdatePage.this.adapter.getGlobalFont("MIN_FONT").getSize();
			msg = String.format(msg, size, size, size);
			confirm.setAlertMsg(msg);
			
			VesionUpdatePage.this.addToSettingFrame(confirm);
		}
		
		private void askInstall(String msg)
		{
			// Unlike the download confirms, this keeps the raw message and the default size, with
			// no formatting.
			OConfirmFrame confirm = new OConfirmFrame(
					VesionUpdatePage.this.adapter.getGlobalString("Global_Title_Alert"),
					"",
					msg,
					OConfirmFrame.ConfirmType.CONFIRM,
					new boolean[]
					{ true, true, false });
			
			OBaseFrameExecuter confirmExecuter = new OBaseFrameExecuter()
			{
				@Override
				public void doBeforeClose()
				{
					setDoBeforeCloseEnabled(false); getFrame().close();
				}

				@Override
				public void doAfterClose()
				{
					OConfirmFrame frame = (OConfirmFrame) this.getFrame();

					if (frame.isOkClicked())
					{
						// OK ends the running system with this exit code; No just leaves the
						// confirm closed.
						DordeniaSystem.getInstance().exit(2206);
					}
				}
			};
			confirm.setFrameExecuter(confirmExecuter);
			confirm.setCloseEnabled(true);
			confirm.getBtnYes().setText(VesionUpdatePage.this.adapter.getGlobalString("Launch_Yes_Install"));
			confirm.getBtnNo().setText(VesionUpdatePage.this.adapter.getGlobalString("Launch_No_Continual_Use"));
			
			VesionUpdatePage.this.addToSettingFrame(confirm);
		}
		
		private void completeDownload(String msg)
		{
			// Subclasses the confirm so OK closes it and exits the system, while No only closes
			// it.
			OConfirmFrame alert = new OConfirmFrame(VesionUpdatePage.this.adapter.getGlobalString("Global_Title_Alert"), "OriSetting", 
					msg, 
					OConfirmFrame.ConfirmType.CONFIRM,
					new boolean[]
						{ true, true, false })
			{

				@Override
				public void btnOkClick()
				{
					this.close();
					
					DordeniaSystem.getInstance().exit(2206);
				}

				public void btnNoClick()
				{
					this.close();
				}
				
			};
			// Closes the waiting dialog here too, since this confirm is reached from a download
			// event, not from run.
			VesionUpdatePage.this.closeWaitingDialog();
			
			alert.getBtnYes().setText(VesionUpdatePage.this.adapter.getGlobalString("Global_Button_Ok"));
			alert.getBtnNo().setText(VesionUpdatePage.this.adapter.getGlobalString("Global_Button_Cancel"));
			
			VesionUpdatePage.this.addToSettingFrame(alert);
		}
	}
}
