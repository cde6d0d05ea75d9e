/*
 * Builds the full-screen login and lock screen: the constructor creates an OSessionModel and an
 * OSessionController, registers the controller as mouse, motion, key and model-change listener,
 * then runs initComponents, calParameters and addComponents in that order. initComponents reads
 * sizes, strings, fonts and icons and creates the widgets, several of which are held by the model
 * so the controller can reach them. calParameters turns those sizes into rectangles relative to
 * the bottom panel, and addComponents places them there. login, unlock, exitDordenia and
 * showKeyboard fire actions from the panel's ActionMap, while setLoginState, setError and
 * loginSuccess switch the status label between busy, error and success.
 */
package com.dordenia.framework.session.view;

import com.dordenia.framework.base.view.DordeniaBasePanel;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarButton;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.framework.session.controller.OSessionController;
import com.dordenia.framework.session.model.OSessionModel;
import com.dordenia.framework.session.widget.view.OLoginUserLabel;
import com.dordenia.framework.session.widget.view.ResetPwdPanel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ODialogGlassPane;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OPasswordField;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.OUserHeadIcon;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.sysplat.common.paint.OriPainter;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * 登录/锁定界面。
 * 主要包括如下元素：
 * logo图片；
 * 登录用户头像和名称；
 * 登录按钮、退出按钮和密码输入框；
 * 忘记密码链接；
 * 显示键盘的按钮。
 */
@SuppressWarnings("serial")
public class OSessionPanel extends DordeniaBasePanel {

	/**
	 * 头像
	 */
	private OUserHeadIcon headPanel;
	/**
	 * 密码状态提示文字
	 */
	private JLabel labelPassowrd;
	/**
	 * 要登录的用户名
	 */
	private OLoginUserLabel labelUserName;
	/**
	 * 取消按钮
	 */
	private OButtonEx btnCancel;

	/**
	 * Shared with the controller, which gets this panel and the model in its constructor and is
	 * also the action listener of the buttons, link and input fields.
	 */
	private OSessionController controller;
	private OSessionModel model;

	/**
	 * 区域
	 */
	private Area panelArea;

	private OSessionModel.SessionState curstate;

	/**
	 * Sizes read from the global base sizes in initComponents; btnWidth is later replaced in
	 * calParameters by the login button's default width.
	 */
	private int headWidth;
	private int headHeight;
	private int space;
	private int compHeight;
	private int btnWidth;
	private int btnHeight;
	private int dateTimeHeigth;

	/**
	 * 位置和大小
	 */
	private Rectangle pLeftBottomRect;
	/**
	 * 底部组件的面板
	 */
	private JPanel pLeftBottom;

	private String exit;
	private String inputPasswordLogin;// 输入管理密码框 字符
	private String inputPasswordUnlock;// 输入解锁密码框 字符
	private String lock;
	private String passwordError;
	private Icon errIcon;
	private OHref hrefForgetPwd;// 忘记密码？
	private OTextField textFieldKey;// 激活码

	private JLabel labelErrKey;
	private ODialogGlassPane glass;
	private OTaskbarButton taskbarKeyboard;// 显示键盘的按钮
	private BufferedImage image;
	private UIAdapterUtil uIAdapterUtil;
	private Icon okIcon;// 对号图片
	private ImageIcon loadingIcon;// 等待加载的显示图片
	private OBaseFrameExecuter frameExecuter;

	public OSessionPanel() {
		initTestPanel();
	}

	/**
	 * 界面初始化
	 */
	private void initTestPanel() {
		// The model is created before the controller because the controller's constructor takes
		// it.
		uIAdapterUtil = UIAdapterUtil.getInstance();
		model = new OSessionModel();
		controller = new OSessionController(this, model);

		// Absolute positioning: every child gets explicit bounds in addComponents or
		// initComponents.
		setLayout(null);
		// 添加鼠标监听器、键盘监听器、状态监听器
		addMouseListener(controller);
		addMouseMotionListener(controller);
		addKeyListener(controller);
		model.addChangeListener(controller);
		// 取出登录界面中的logo图片
		image = (BufferedImage) (UIAdapterUtil.getInstance().getGlobalImage("/basic/logo/launch_special.png"));

		// Order matters: calParameters and addComponents read the sizes, pLeftBottomRect and
		// widgets that initComponents sets up.
		initComponents();
		calParameters();
		addComponents();
	}

	/**
	 * Shows the busy state first, then calls the action bound to "login" with a null event;
	 * ActionMap.get returns null for an unbound key, so that action must be registered before this
	 * is called.
	 */
	public void login() {
		setLoginState(true);
		// 向UI发出模拟事件
		getActionMap().get("login").actionPerformed(null);
	}

	public void unlock() {
		setLoginState(true);
		// 向UI发出模拟事件
		getActionMap().get("unLock").actionPerformed(null);
	}

	public void exitDordenia() {
		getActionMap().get("exitDordenia").actionPerformed(null);
	}

	public void showKeyboard() {
		getActionMap().get("showKeyboard").actionPerformed(null);
	}

	/**
	 * 设置登录状态
	 * 
	 * @param state
	 */
	public void setLoginState(boolean state) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				// Controls are enabled exactly when not busy: state true (logging in) disables the
				// password field, buttons and link, while state false (after an error) enables
				// them again.
				boolean realstate = !state;
				if (state) {
					getLabelPassowrd().setIcon(loadingIcon);
					getLabelPassowrd().setText("登录中，请稍等...");
					getLabelPassowrd().setVisible(true);
				} else {
					getLabelPassowrd().setIcon(errIcon);
					getLabelPassowrd().setText(getModel().getErrorMessage());
					getLabelPassowrd().setVisible(true);
				}
				// 设置密码输入框的可用性
				getModel().getPassword().setEnabled(realstate);
				// 设置“登录”按钮的可用性
				getModel().getBtnOk().setEnabled(realstate);
				// 设置“退出”按钮的可用性
				btnCancel.setEnabled(realstate);
				// 设置“忘记密码？”的可用性
				hrefForgetPwd.setEnabled(realstate);
			}
		};
		// Deferred to the event thread, so it can be called from any thread; when setError runs on
		// the event thread, model.setError finishes before this runnable reads getErrorMessage, so
		// the label shows the new message.
		SwingUtilities.invokeLater(run);
	}

	/**
	 * Unlike setLoginState, updates the label directly on the calling thread.
	 */
	public void loginSuccess() {
		getLabelPassowrd().setIcon(okIcon);
		getLabelPassowrd().setText("密码验证通过。");
		// 显示密码验证通过的字符
		getLabelPassowrd().setVisible(true);
	}

	@Override
	public void paintComponent(Graphics g) {

		// Built once on first paint from the size at that moment and reused; a later resize does
		// not rebuild it.
		if (panelArea == null) {
			Rectangle r = new Rectangle(0, 0, this.getWidth(), this.getHeight());
			panelArea = new Area(r);
			r = null;
		}
		// 渐变色
		OriPainter.gradientFillArea(g, panelArea,
				uIAdapterUtil.getGlobalColor("DEEP_BLUE"),
				uIAdapterUtil.getGlobalColor("DEEP_BLUE"), true);

		// logo位于底部面板上方区域的中间，再加上配置的偏移量
		int top = (int) ((pLeftBottomRect.getY() - image.getHeight()) / 2)
				+ uIAdapterUtil.getGlobalBaseSize("LAUNCH_LOGO_TOP_ADD");
		// Centred horizontally, e.g. a 1920-wide panel and a 400-wide logo give x = (1920 - 400) /
		// 2 = 760; vertically, pLeftBottomRect.y = 600 and a 200-high logo give top = (600 - 200)
		// / 2 = 200 plus the LAUNCH_LOGO_TOP_ADD offset.
		Rectangle logoRect = new Rectangle(
				(this.getWidth() - image.getWidth()) / 2, top,
				image.getWidth(), image.getHeight());
		Area logoArea = new Area(logoRect);
		// 画logo
		OriPainter.drawFitImageEx(g, image, logoArea);

		logoRect = null;
		logoArea = null;

		// 绘制好背景后，绘制子组件
		super.paintChildren(g);
	}

	/**
	 * 获取错误图标
	 * 
	 * @return
	 */
	public Icon getErrIcon() {
		return model.getErrIcon();
	}

	/**
	 * 获取密码
	 * 
	 * @return
	 */
	public String getPassword() {
		// Converts the char[] from the password field into a String.
		return String.valueOf(model.getPassword().getPassword());
	}

	/**
	 * 设置错误
	 * 
	 * @param errno
	 * @param errorMessage
	 */
	public void setError(int errno, String errorMessage) {
		// 恢复密码框、按钮等的可用性
		setLoginState(false);
		// The field gets focus back so the user can retype at once.
		model.setError(errno, errorMessage);
		model.getPassword().requestFocus();

	}

	/**
	 * 设置登录的显示名
	 * 
	 * @param userName
	 */
	public void setLabelUserName(String userName) {
		model.getLabelUserName().setUser(userName);
	}

	/**
	 * 设置为锁定状态
	 */
	public void setLock() {
		// Clears the previous state and error number before switching to LOCKED, so the lock
		// screen starts without an old error.
		model.setCurstate(null);
		model.setErrorNo(0);
		model.setState(OSessionModel.SessionState.LOCKED);
	}

	/**
	 * 设置登录用户及其头像
	 * 
	 * @param user
	 */
	public void setUser(DordeniaUser user) {
		// user must not be null; stored head bytes become the avatar, otherwise the default head
		// image is shown.
		if (user.getUserhead() != null) {
			headPanel.setImage(OFileTool.bytesToImage(user.getUserhead()));
		} else {
			headPanel.setImage(uIAdapterUtil.getGlobalImage("/basic/head/head.png"));
		}
		model.setUser(user);
	}

	/**
	 * 初始化组件及资源
	 */
	public void initComponents() {

		// 计算参数
		headWidth = uIAdapterUtil.getGlobalBaseSize("HEADICON_WIDTH");
		headHeight = uIAdapterUtil.getGlobalBaseSize("HEADICON_HEIGHT");
		space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		compHeight = uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
		// 标准按钮大小
		btnWidth = uIAdapterUtil.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
		btnHeight = uIAdapterUtil
				.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
		dateTimeHeigth = uIAdapterUtil
				.getGlobalBaseSize("DATETIME_HEIGHT");
		// 底部面板的位置和大小
		pLeftBottomRect = uIAdapterUtil
				.getGlobalBlockParams("LOGIN.LOGIN_ALIGN");

		Font textFont = uIAdapterUtil.getGlobalFont("APPLICATIOIN_FONT");
		Font smallFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
		Color textColor = uIAdapterUtil.getGlobalColor("WHITE");

		// Must come before the login button is created, because its caption is read from
		// model.getLogin().
		model.setLogin(uIAdapterUtil.getGlobalString("Login_Button_Login")); // login
		exit = uIAdapterUtil.getGlobalString("Login_Button_Exit");
		model.setUnLock(uIAdapterUtil.getGlobalString("Login_Button_Unlock")); // unlock
		model.setInputPasswordLogin(uIAdapterUtil
				.getGlobalString("Login_Tip_InputPassword"));
		model.setInputPasswordUnlock(uIAdapterUtil
				.getGlobalString("Login_Tip_InputPasswordUnlock"));
		lock = uIAdapterUtil.getGlobalString("Login_Label_Lock");
		passwordError = uIAdapterUtil.getGlobalString("Login_Tip_PassowrdError");

		// 底部面板初始化
		pLeftBottom = new JPanel();
		pLeftBottom.setOpaque(false);
		pLeftBottom.setLayout(null);

		headPanel = new OUserHeadIcon();

		model.setLabelUserName(new OLoginUserLabel());
		model.getLabelUserName().setFont(textFont);
		model.getLabelUserName().setFontEx(textFont, smallFont, space);
		model.getLabelUserName().setForeground(textColor);
		textFont = uIAdapterUtil.getGlobalFont("BODY_FONT");
		model.setBtnOk(new OButtonEx(model.getLogin(),
				OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.DARKBACKGROUND));
		// The controller tells the sources apart by these commands: "LOGOING" for login, "CANCLE"
		// for exit and "findpwd" for the link.
		model.getBtnOk().setActionCommand("LOGOING");
		model.getBtnOk().addActionListener(controller);

		btnCancel = new OButtonEx(exit,
				OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.DARKBACKGROUND);
		btnCancel.setActionCommand("CANCLE");
		btnCancel.addActionListener(controller);

		model.setPassword(new OPasswordField());
		model.getPassword().addInputClearListener(controller);
		// Starts with the login prompt; the model also holds the unlock prompt.
		model.getPassword().setCaption(model.getInputPasswordLogin());
		model.getPassword().addKeyListener(controller);

		textFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
		// Hidden at first; setLoginState and loginSuccess replace its icon and text before showing
		// it.
		labelPassowrd = new JLabel(passwordError);
		getLabelPassowrd().setForeground(
				uIAdapterUtil.getGlobalColor("ALERT_ORANGE"));
		getLabelPassowrd().setFont(textFont);
		getLabelPassowrd().setVisible(false);
		Image errInput = uIAdapterUtil
				.getGlobalImage("/basic/widget/input_error.png");
		errIcon = new ImageIcon(errInput);
		// 设置错误图标
		model.setErrIcon(errIcon);

		// 对号图标
		okIcon = new ImageIcon(
				uIAdapterUtil.getGlobalImage("/basic/widget/input_ok.png"));

		// 登录中的等待图标
		URL resource = getClass().getResource(
				uIAdapterUtil.getGlobalImagePath("/basic/widget/checking.gif"));
		loadingIcon = new ImageIcon(resource);

		// 忘记密码链接
		hrefForgetPwd = new OHref("忘记密码？");
		hrefForgetPwd.getHrefModel().setHoverColor(
				uIAdapterUtil.getGlobalColor("ALERT_ORANGE"));
		hrefForgetPwd.getHrefModel().setNormalColor(
				uIAdapterUtil.getGlobalColor("WHITE"));
		hrefForgetPwd.setFont(textFont);
		hrefForgetPwd.setActionCommand("findpwd");
		hrefForgetPwd.addActionListener(controller);

		// 显示键盘按钮
		taskbarKeyboard = new OTaskbarButton();
		Image[] icons = new Image[3];
		icons[0] = uIAdapterUtil
				.getGlobalImage("/desktop/taskbar/keyboard.png");
		taskbarKeyboard.setIcon(icons[0]);
		taskbarKeyboard.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// isMetaDown is true for a right-button click, so only other clicks open the
				// keyboard.
				if (e.isMetaDown()) {
					return;
				}
				showKeyboard();
			}
		});

		int imageW = icons[0].getWidth(null);
		int imageH = icons[0].getHeight(null);

		// Placed in screen coordinates at the bottom right, e.g. a 1920x1080 screen, a 32x32 icon
		// and space 5 give x = 1920 - 32 - 50 = 1838, y = 1080 - 32 - 25 = 1023, size 38x36.
		taskbarKeyboard.setBounds(screenWidth - imageW - space * 10,
				screenHeight - imageH - space * 5, imageW + 6, imageH + 4);
	}

	/**
	 * 计算参数
	 */
	public void calParameters() {
		// 头像位置和大小
		Rectangle headPanelRect = new Rectangle(space, space, headWidth,
				headHeight);
		// All rectangles here are relative to the bottom panel, with the head icon in its top-left
		// corner.
		setCompParams(headPanel, headPanelRect);

		// 左下部分的文本高度
		int height = uIAdapterUtil.getStringH(model.getLabelUserName()
				.getFont());
		// 用户名位置和大小
		Rectangle labelUserNameRect = new Rectangle(space * 3 + headWidth,
				space + headHeight - compHeight - 2 * space - height,
				pLeftBottomRect.width - space * 3 + headWidth, height);
		setCompParams(model.getLabelUserName(), labelUserNameRect);

		// 忘记密码链接的宽度
		int widthHrefFindPwd = UIAdapterUtil.getInstance().getStringW(
				hrefForgetPwd.getFont(), hrefForgetPwd.getText());
		// 按钮退出的位置和大小
		btnWidth = model.getBtnOk().getDefaultSize().width;
		// The row ends at the right edge: with width 800, space 10, button 80 and link 70, exit
		// sits at x = 800 - 20 - 80 - 70 = 630, and with headHeight 100 and button height 30 its y
		// is 10 + 100 - 30 = 80.
		Rectangle btnCancelRect = new Rectangle(pLeftBottomRect.width - space
				* 2 - btnWidth - widthHrefFindPwd, space + headHeight
				- btnHeight, btnWidth, btnHeight);
		setCompParams(btnCancel, btnCancelRect);

		// 按钮登录的位置和大小
		Rectangle btnOkRect = new Rectangle(btnCancelRect.x - space - btnWidth,
				space + headHeight - btnHeight, btnWidth, btnHeight);
		setCompParams(model.getBtnOk(), btnOkRect);

		// 忘记密码链接位置和大小
		Rectangle hrefpwdRect = new Rectangle(btnCancelRect.x
				+ btnCancelRect.width + space, btnCancelRect.y,
				widthHrefFindPwd, compHeight);
		setCompParams(hrefForgetPwd, hrefpwdRect);

		// 口令输入框位置和大小
		Rectangle passwordRect = new Rectangle(space * 3 + headWidth, space
				+ headHeight - compHeight, pLeftBottomRect.width - headWidth
				- space * 6 - 2 * btnWidth - widthHrefFindPwd, compHeight);
		setCompParams(model.getPassword(), passwordRect);

		// 密码错误位置和大小
		Rectangle labelPasswordRect = new Rectangle(space * 3 + headWidth,
				space + headHeight, pLeftBottomRect.width - headWidth - space
						* 6 - 2 * btnWidth, compHeight);
		setCompParams(getLabelPassowrd(), labelPasswordRect);
	}

	/**
	 * 添加组件
	 */
	@Override
	public void addComponents() {
		// 左下部面板的大小和位置
		pLeftBottom.setBounds(pLeftBottomRect);

		// 给左下部面板添加组件
		Map<JComponent, Object> map = getCompMap();
		// Each entry pairs a component with the Rectangle used as its bounds; the cast assumes
		// every value is a Rectangle.
		Iterator<Map.Entry<JComponent, Object>> it = map.entrySet().iterator();
		Map.Entry<JComponent, Object> entry;
		JComponent comp;

		while (it.hasNext()) {
			entry = it.next();
			comp = (JComponent) entry.getKey();
			comp.setBounds((Rectangle) entry.getValue());
			pLeftBottom.add(comp);
		}

		map = null;

		clearMapComponents();
		// 将面板添加到底层面板上
		add(pLeftBottom);
		// The keyboard button goes on this panel, not the bottom panel, because its bounds are in
		// screen coordinates.
		add(taskbarKeyboard);
	}

	/**
	 * 显示重置密码对话框
	 */
	public void showFindAnswer() {
		int dialogWidth = uIAdapterUtil.getGlobalBaseSize("PWDRESET_DIALOG_WIDTH");
		int dialogHeight = uIAdapterUtil.getGlobalBaseSize("PWDRESET_DIALOG_HEIGHT");

		final ONormalFrame dialog = new ONormalFrame("重置密码",
				"showFindAnswer", false, new boolean[]{true, true, false});
		dialog.setSize(dialogWidth, dialogHeight);
		dialog.setMaximizable(false);
		dialog.setIconifiable(false);
		dialog.setFrameIconShowed(false);

		// close() goes through the shared frameExecuter field, which is set just below, before the
		// dialog is opened.
		final ResetPwdPanel resetPanel = new ResetPwdPanel(model.getUser()) {

			/**
			 * 关闭重置密码对话框
			 */
			@Override
			public void close() {
				frameExecuter.getFrame().close();
			}
		};

		frameExecuter = new OBaseFrameExecuter() {
			@Override
			public void doBeforeClose() {
				// Closing only happens when the reset panel allows it; the hook is turned off
				// first so that this close call is not routed back through the check.
				if (resetPanel.canClose()) {
					setDoBeforeCloseEnabled(false);
					getFrame().close();
				}
			}

			@Override
			public void doAfterClose() {
			}
		};

		dialog.setFrameExecuter(frameExecuter);
		dialog.setWorkPane(resetPanel);
		// Opened before the system is locked to it.
		dialog.open();
		dialog.lockSystem(true);
	}

	/**
	 * 激活产品对话框
	 */
	public void showActivateDialog() {

		int dialogWidth = uIAdapterUtil
				.getGlobalBaseSize("DIALOG_MEDIUM_WIDTH");
		int dialogHeight = uIAdapterUtil
				.getGlobalBaseSize("DIALOG_MEDIUM_HEIGHT");
		// Half the medium dialog height, e.g. 600 becomes 300.
		dialogHeight = dialogHeight / 2;
		Font bodyFont = uIAdapterUtil.getGlobalFont("BODY_FONT");

		final ONormalFrame activeDialog = new ONormalFrame("激活产品",
				"showActivateDialog", true, new boolean[]{true, true, false}) {
		};
		activeDialog.setSize(dialogWidth, dialogHeight);
		activeDialog.getBtnYes().setText("激活");

		final JPanel workPanel = new JPanel();
		workPanel.setLayout(null);
		workPanel.setOpaque(false);

		JLabel labelTip = new JLabel("抱歉，您的产品使用时间已到期，请输入激活码进行激活：");
		// Kept in the model so the controller, registered below for keys and input clearing, can
		// read the entered key.
		model.setTextFieldKey(new OTextField());
		labelErrKey = new JLabel();
		labelTip.setFont(bodyFont);
		labelErrKey.setFont(bodyFont);
		labelErrKey.setForeground(uIAdapterUtil
				.getGlobalColor("DEEP_ORANGE"));
		model.getTextFieldKey().addInputClearListener(controller);
		model.getTextFieldKey().addKeyListener(controller);

		int compH = uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
		// Stacked rows with one gap between them: with space 10 and compH 30 the tip, field and
		// error label sit at y = 20, 60 and 100.
		labelTip.setBounds(2 * space, 2 * space, activeDialog.getWorkpane()
				.getWidth()
				- 4 * space, compH);
		model.getTextFieldKey().setBounds(
				2 * space,
				3 * space + compH,
				activeDialog.getWorkpane().getWidth() - 4 * space, compH);
		labelErrKey.setBounds(2 * space, 4 * space + 2 * compH, activeDialog
				.getWorkpane().getWidth()
				- 4 * space, compH);

		workPanel.add(labelTip);
		workPanel.add(model.getTextFieldKey());
		workPanel.add(labelErrKey);

		activeDialog.setWorkPane(workPanel);
		activeDialog.open();
		activeDialog.lockSystem(true);
	}

	private void showActiveSuccessDialog() {

		OAlertFrame success = new OAlertFrame("提示", "showActiveSuccessDialog",
				"激活成功，现在您可以继续使用慧影。", OConfirmFrame.ConfirmType.OK);
		success.open();
		success.lockSystem(true);
	}

	/**
	 * labelErrKey exists only after showActivateDialog has run; until then this call throws
	 * NullPointerException.
	 */
	public void resetLabelErrKey() {
		labelErrKey.setIcon(null);
		labelErrKey.setText("");
	}

	// get方法
	public DordeniaUser getUser() {
		return model.getUser();
	}

	public JLabel getLabelPassowrd() {
		return labelPassowrd;
	}

	public OTextField getTextFieldKey() {
		return textFieldKey;
	}

	public OSessionModel getModel() {
		return model;
	}

}
