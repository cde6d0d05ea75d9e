/*
 * Carries out the desktop's user actions: login, registration start-up, lock and unlock, exit,
 * opening applications or their actions, the time-period switcher and small taskbar toggles. Login
 * and unlock check the password on a named background thread. A successful login hands off to
 * initSet, which logs the session, shows the main desktop pane, refreshes the user display,
 * notifies shortcut controllers and starts the message center, log retrieval and data sync. The
 * ODeskTopModel holds the shared state, including caches of open frames by app name and resolved
 * action targets by "app_action". Lock and unlock move FrameManager's target pane between the
 * session pane and the main desktop pane.
 */
package com.dordenia.framework.desktop.action;

import chrriis.dj.nativeswing.swtimpl.NativeInterface;

import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.data.sys.PipsUser;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.OBaseDesktopAction;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.controller.ODeskTopController;
import com.dordenia.framework.desktop.model.ODeskTopModel;
import com.dordenia.framework.desktop.msgcenter.controller.NotificationController;
import com.dordenia.framework.desktop.taskbar.widget.view.OIsTimeperiodDialog;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskBarUserBack;
import com.dordenia.framework.desktop.utils.DesktopInformationLoad;
import com.dordenia.framework.desktop.utils.DesktopUtils;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.session.model.OSessionModel;
import com.dordenia.framework.sysmanager.ProductVideoConfirmPane;
import com.dordenia.framework.utils.PipsServiceProcessor;
import com.dordenia.framework.utils.SysManagerServiceProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.VersionManager;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.sysplat.common.tool.keyboard.KeyboardTool;
import com.dordenia.sysplat.common.tool.os.OsTool;
import com.dordenia.sysplat.common.tool.semantic.SemanticTool;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.lang.reflect.Method;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * 任务:-各动作的具体实现 <br>
 */
public class ODeskTopAction extends OBaseDesktopAction {

    /**
     * Static so the anonymous confirm frame in the exit action can reach it as
     * ODeskTopAction.logger.
     */
    protected static Logger logger = OriLog
        .getLogger(ODeskTopAction.class);
    /**
     * User-action logger in the "System" category; it records the login event in initSet and the
     * exit event.
     */
    private UserLogger userLogger = OriLog.getUserLogger("System");
    /**
     * Holds every desktop widget plus the frame and action caches; it can be replaced through
     * setDeskTopModel.
     */
    private ODeskTopModel deskTopModel;
    /**
     * Registered as internal-frame listener on each application frame that openApplication newly
     * launches.
     */
    private ODeskTopController desktopController;
    // 自适应运用
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    // 自定义应用管理对象
    private OAppManager appManager;
    // 转载各个应用程序
    private DesktopInformationLoad desktopInformation;
    // 通知消息中心
    private NotificationController notificationController;

    /**
     * 构造函数<br>
     * 功能说明:deskTopModel-deskTopController-OAppManager-DesktopInformationLoad
     * <br>
     * 
     * @param deskTopModel
     * @param desktopController
     */
    public ODeskTopAction(ODeskTopModel deskTopModel,
            ODeskTopController desktopController) {
        this.deskTopModel = deskTopModel;
        this.desktopController = desktopController;
        // The app manager is given this action instance; userFeedback dispatches through it.
        this.appManager = new OAppManager(this);
        // Loader used by openApplication to create frames and by openAction to resolve an action's
        // method and class.
        this.desktopInformation = new DesktopInformationLoad();
    }

    /**
     * 注册<br>
     * 功能说明: <br>
     * 调用方法:<br>
     * initSet初始化数据<br>
     */
    public void register() {
        // Registration skips authentication, so the system singleton must already hold a user:
        // initSet reads its name and id first.
        logger.info("start register");
        // Passing false makes initSet show the product-introduction dialog and pass false on to
        // DesktopUtils.update.
        this.initSet(false);
    }

    /**
     * 登录<br>
     * 功能说明: <br>
     * 调用方法:<br>
     * initSet init config</br>
     */
    public void login() {
        // The remote login calls run off the caller's thread; if the model has no user, the thread
        // ends without doing anything.
        logger.info("start login Thread");
        Thread thread = new Thread() {
            public void run() {
                if (ODeskTopAction.this.deskTopModel.getUser() != null) {
                    logger.info(ODeskTopAction.this.deskTopModel.getUser()
                        .getUname()
                            + " begin login");
                    // Copies the password typed in the session panel into the user object, so both
                    // logins and initSet use the same value.
                    ODeskTopAction.this.deskTopModel
                        .getUser()
                        .setPwd(
                            ODeskTopAction.this.deskTopModel
                                .getSessionDesktopPane().getSessionPanel()
                                .getPassword());
                    // A null or empty uid means the first service rejected the credentials, which
                    // leads to the password-error branch below.
                    String uid = SysManagerServiceProcessor.getInstance()
                        .userLogin(
                            ODeskTopAction.this.deskTopModel.getUser()
                                .getLname(),
                            ODeskTopAction.this.deskTopModel.getUser().getPwd());

                    logger.info("login Dordenia System，uid：" + uid);

                    if (uid != null && !uid.isEmpty()) {
                        DordeniaSystem.getInstance().setUser(
                            ODeskTopAction.this.deskTopModel.getUser());
                        // Looks up the second service's account by the same login name, with
                        // argument 1 as given, and logs in with the same password; the returned
                        // puid is only logged, never checked.
                        PipsUser pipsuser = PipsServiceProcessor
                            .lookUserInfos(
                                ODeskTopAction.this.deskTopModel.getUser()
                                    .getLname(), 1);
                        String puid = PipsServiceProcessor.userLogin(pipsuser
                            .getLoginname(),
                            ODeskTopAction.this.deskTopModel.getUser().getPwd());

                        logger.info("login Pips System，puid：" + puid);
                        DordeniaSystem.getInstance().setPipsUser(pipsuser);

                        // If the user's stored active period id differs from the server's active
                        // one, the server is switched by that period's name. Example: stored "T2"
                        // and server active "T1" loads T2, switches to its name and stores T2.
                        // Otherwise the current period is stored unchanged.
                        String tpid = ODeskTopAction.this.deskTopModel.getUser()
                            .getActivetp();
                        TimePeriod curtp = PipsServiceProcessor
                            .getActiveTimeperiod();
                        if (!tpid.equals(curtp.getTpid())) {
                            TimePeriod tp = PipsServiceProcessor
                                .getTimeperiodById(tpid);
                            PipsServiceProcessor.timeperiodSwitch(tp.getName());
                            DordeniaSystem.getInstance().setTimePeriod(tp);
                        }
                        else {
                            DordeniaSystem.getInstance().setTimePeriod(curtp);
                        }

                        // Desktop setup runs before the login state is cleared, still on this
                        // background thread.
                        ODeskTopAction.this.initSet(true);
                        ODeskTopAction.this.deskTopModel.getSessionDesktopPane()
                            .getSessionPanel().setLoginState(false);
                    }
                    else {
                        // On failure the session pane stays visible and shows the password-error
                        // code with its message.
                        ODeskTopAction.this.deskTopModel.getSessionDesktopPane()
                            .getSessionPanel()
                            .setError(OSessionModel.LOGIN_PASSWORDERROR_CODE,
                                "输入密码不正确。");
                    }
                }
            }
        };
        // The thread is named so it can be told apart in thread dumps and logs.
        thread.setName("LoginThread");
        thread.start();
    }

    /**
     * 显示隐藏菜单对象<br>
     * 功能说明: <br>
     * 调用方法<br>
     */
    public void showMenu() {
        // Toggles visibility: each call flips the shortcut menu between shown and hidden.
        this.deskTopModel.getShortCutMenu().setVisible(
            !this.deskTopModel.getShortCutMenu().isVisible());
    }

    /**
     * 返回桌面<br>
     * 功能说明: <br>
     * 调用方法<br>
     */
    public void backDesktop() {
        // Reveals the desktop by iconifying every internal frame that FrameManager tracks.
        FrameManager.getInstance().iconAllFrames();
    }

    /**
     * 虚拟键盘打开<br>
     * 功能说明: <br>
     * 调用方法<br>
     */
    public void showKeyboard() {
        KeyboardTool.startVirtualKeyboard();
    }

    /**
     * 用户反馈<br>
     * 功能说明: <br>
     * 调用方法<br>激活AppManager
     */
    public void userFeedback() {
        // Routes feedback through the app manager as action "userFeedback" of app "OriChannel",
        // with an empty parameter array.
        this.appManager.execAction("OriChannel", "userFeedback", new Object[] {
            },
            false);
    }

    /**
     * 模式转换<br>
     * 功能说明: <br>
     * 调用方法<br>
     */
    public void showTimeperiod() {
        // A client property on the desktop pane guards against opening the dialog twice; when the
        // property is missing it starts as false.
        if (this.deskTopModel.getDesktopPane().getClientProperty(
            "isTimeperiodOpen") == null) {
            this.deskTopModel.getDesktopPane().putClientProperty(
                "isTimeperiodOpen", false);
        }
        boolean isTimeperiodOpen = (Boolean) this.deskTopModel
            .getDesktopPane().getClientProperty(
                "isTimeperiodOpen");
        // On the first request a new dialog is built and opened; while one is open, the existing
        // frame is brought forward instead.
        if (!isTimeperiodOpen) {
            OIsTimeperiodDialog tpDialog = new OIsTimeperiodDialog() {
                public void actionClick(String text) {
                    // The chosen text is shortened for the taskbar label; a null or empty result
                    // is reported as failure, yet the label is still set to that result.
                    String tpName = DesktopUtils.cutTimePeriodName(text,
                        ODeskTopAction.this.deskTopModel.getTaskBar()
                            .getTaskbarTimeperiod());
                    String msg = "";
                    if (tpName == null || tpName.isEmpty()) {
                        msg = "“" + text + "”" + "激活失败。";
                    }
                    else {
                        msg = "“" + text + "”" + "激活成功。";
                    }

                    ODeskTopAction.this.deskTopModel.getTaskBar()
                        .getTaskbarTimeperiod().setText(tpName);

                    // Shows the outcome in a single-OK alert and locks the system while it is
                    // open.
                    OAlertFrame alertFrame = new OAlertFrame("提示",
                        "aaa", msg,
                        OConfirmFrame.ConfirmType.OK);
                    alertFrame.open();
                    alertFrame.lockSystem(true);

                }

                // Resetting the flag on close lets the next request open a fresh dialog.
                public void close() {
                    super.close();

                    ODeskTopAction.this.deskTopModel.getDesktopPane()
                        .putClientProperty("isTimeperiodOpen", false);
                }
            };
            tpDialog.open();
            // The dialog's frame class is stored so the else branch can find the open dialog
            // through FrameManager.
            this.deskTopModel.getDesktopPane().putClientProperty(
                "TimeperiodFrameClass", tpDialog.getFrameClass());
            this.deskTopModel.getDesktopPane().putClientProperty(
                "isTimeperiodOpen", true);

        }
        else {
            // Looks up frames by the stored class; if none is found nothing happens, otherwise the
            // first match is activated.
            String frameClass = (String) this.deskTopModel.getDesktopPane()
                .getClientProperty(
                    "TimeperiodFrameClass");
            java.util.List<OBaseFrame> list = FrameManager.getInstance()
                .queryFrameByClass(
                    frameClass);
            if (list != null && !list.isEmpty()) {
                list.get(0).active();
            }
        }
    }

    /**
     * 最小化宇宙<br>
     * 功能说明: <br>
     * 调用方法<br>
     */
    public void minDordenia() {
        // Minimizes the whole desktop window through the AWT iconified state.
        this.deskTopModel.getDesktopFrame().setExtendedState(Frame.ICONIFIED);
    }

    /**
     * 锁定<br>
     * 功能说明: --> setDesktopPane<br>
     * 调用方法<br>
     */
    public void lock() {
        // Locking sends frames to the session pane, shows it in lock mode for the current user and
        // hides the menu. It then logs the user out, so unlocking must authenticate again.
        FrameManager.getInstance().setDesktopPane(
            this.deskTopModel.getSessionDesktopPane());
        this.deskTopModel.getSessionDesktopPane().setVisible(true);
        this.deskTopModel.getSessionDesktopPane().getSessionPanel()
            .setLock();
        this.deskTopModel.getSessionDesktopPane().getSessionPanel()
            .setUser(this.deskTopModel.getUser());
        this.deskTopModel.getShortCutMenu().setVisible(false);

        SysManagerServiceProcessor.getInstance().userLogout(
            this.deskTopModel.getUser().getLname());
    }

    /**
     * 解锁<br>
     * 功能说明: <br>
     * 调用方法<br>
     */
    public void unLock() {
        // Unlock re-authenticates only against the first service and does not rerun initSet; the
        // desktop state from before the lock is kept.
        logger.info("start unlock Thread");
        Thread thread = new Thread() {
            public void run() {
                if (ODeskTopAction.this.deskTopModel.getUser() != null) {
                    logger.info(ODeskTopAction.this.deskTopModel.getUser()
                        .getUname()
                            + " begin unlock");
                    ODeskTopAction.this.deskTopModel
                        .getUser()
                        .setPwd(
                            ODeskTopAction.this.deskTopModel
                                .getSessionDesktopPane().getSessionPanel()
                                .getPassword());
                    String uid = SysManagerServiceProcessor.getInstance()
                        .userLogin(
                            ODeskTopAction.this.deskTopModel.getUser()
                                .getLname(),
                            ODeskTopAction.this.deskTopModel.getUser().getPwd());

                    logger.info("login Dordenia System to unlock，uid：" + uid);
                    if (uid != null && !uid.isEmpty()) {
                        // Success routes frames back to the main desktop pane before the session
                        // pane is hidden.
                        FrameManager.getInstance().setDesktopPane(
                            ODeskTopAction.this.deskTopModel.getDesktopPane());
                        ODeskTopAction.this.deskTopModel
                            .getSessionDesktopPane().setVisible(false);
                        ODeskTopAction.this.deskTopModel.getSessionDesktopPane()
                            .getSessionPanel().setLoginState(false);
                    }
                    else {
                        ODeskTopAction.this.deskTopModel.getSessionDesktopPane()
                            .getSessionPanel()
                            .setError(OSessionModel.LOGIN_PASSWORDERROR_CODE,
                                "输入密码不正确。");
                    }
                }
            }
        };
        thread.setName("UnlockThread");
        thread.start();
    }

    /**
     * 退出<br>
     * 功能说明: <br>
     * 调用方法<br>
     */
    public void exitDordenia() {
        // The menu is hidden first so it does not stay over the confirmation dialog.
        this.deskTopModel.getShortCutMenu().setVisible(false);
        OConfirmFrame confirmFrame = new OConfirmFrame(adapter
            .getGlobalString("Login_Warn_Topic_ExitTopic"),
            "exitDordenia", adapter
                .getGlobalString("Login_Warn_Memo_ExitContext"),
            OConfirmFrame.ConfirmType.CONFIRM, new boolean[] {
            true, true, false }) {
            // The OK handler records the exit before shutting down the native interface and the
            // semantic tool, then ends the process with status 0; nothing after exit runs.
            public void btnOkClick() {
                ODeskTopAction.logger.info("exit Dordenia");

                ODeskTopAction.this.userLogger.record(UserLogger.UserAction.exitDordenia, "");

                NativeInterface.close();
                SemanticTool.getInstance().FinalizeFriso();
                DordeniaSystem.getInstance().exit(0);
            }
        };
        // The confirmation locks the system until the user answers.
        confirmFrame.open();
        confirmFrame.lockSystem(true);

    }

    /**
     * 设置<br>
     * 功能说明: <br>
     * 调用方法<br>
     */
    public void setting() {
        // Currently the only effect is hiding the shortcut menu.
        this.deskTopModel.getShortCutMenu().setVisible(false);
    }

    /**
     * 打开App<br>
     * 功能说明: 通过反射调用应用的action方法<br>
     * 调用方法<br>
     */
    public void openAction(String appName, String actionId,
            Object[] dataParams, boolean openFlag) {
        try {
            // If the app's frame is cached it is activated when openFlag is set; otherwise the app
            // is launched when openFlag is set. With openFlag false nothing is opened, but the
            // action still runs.
            if (!this.deskTopModel.getInternalFrames().isEmpty()
                    && this.deskTopModel.getInternalFrames().get(appName) != null) {
                if (openFlag) {
                    OAppFrame app = (OAppFrame) this.deskTopModel
                        .getInternalFrames().get(appName);
                    app.active();
                }
            }
            else {
                if (openFlag) {
                    this.openApplication(appName, null);
                }
            }

            // Resolved targets are cached under appName + "_" + actionId, e.g.
            // "OriWebBrowser_visitPage". A cached entry is reused whatever dataParams are, since
            // the parameters are passed fresh at invocation.
            List<Object> resultList;
            if (!this.deskTopModel.getAppAcionList().isEmpty()
                    && this.deskTopModel.getAppAcionList().get(
                        appName + "_" + actionId) != null) {
                resultList = (List) this.deskTopModel.getAppAcionList().get(
                    appName + "_" + actionId);
            }
            else {
                resultList = this.desktopInformation.launchAppAction(appName,
                    actionId, dataParams);
                this.deskTopModel.getAppAcionList().put(
                    appName + "_" + actionId, resultList);
            }

            // The resolved list holds the method name at index 0 and the class at index 1. The
            // method must be public and take a single Object[].
            Class actionCls = (Class) resultList.get(1);
            String method = (String) resultList.get(0);
            java.lang.reflect.Method actionMethod = actionCls.getMethod(method,
                Object[].class);

            // Each call builds a new instance through the no-argument constructor. dataParams is
            // wrapped so the whole array arrives as the single Object[] argument instead of being
            // spread as separate arguments.
            actionMethod.invoke(actionCls.newInstance(),
                new Object[] { dataParams });
        }
        catch (Exception ex) {
            // Any failure during launching, reflection or inside the invoked action is logged and
            // swallowed; the caller gets no signal.
            logger.error(OriLog.logStack(ex));
        }
    }

    /**
     * 打开App<br>
     * 功能说明: introspect<br>
     * 调用方法<br>
     */
    public void openApplication(String appName, Object[] data) {

        // An already-open frame for the app is reused and brought forward rather than launched
        // again.
        OBaseFrame app = null;
        if (!this.deskTopModel.getInternalFrames().isEmpty()
                && this.deskTopModel.getInternalFrames().get(appName) != null) {
            app = (OBaseFrame) this.deskTopModel.getInternalFrames().get(
                appName);
            app.active();
        }
        else {
            // If the launch returns null, the method returns at once and skips the repaint.
            app = this.desktopInformation.launchApplication(appName, data);
            if (app == null) {
                return;
            }
            // The frame is cached before it opens so later calls find it. The launcher must return
            // an OAppFrame for this cast to hold.
            this.deskTopModel.getInternalFrames().put(appName,
                (OAppFrame) app);
            // The desktop controller listens for events on each newly launched frame.
            app.addInternalFrameListener(this.desktopController);
            app.open();
        }

        // Validation and repaint run on both the reuse path and the launch path.
        this.deskTopModel.getDesktopPane().validate();
        this.deskTopModel.getDesktopPane().repaint();
    }

    /**
     * 初始化设置<br>
     * 功能说明: <br>
     * 调用方法<br>
     * 
     * @param isLogin
     */
    private void initSet(boolean isLogin) {
        // Records the login as comma-separated key:value pairs: user name, id, version, patch, OS
        // version and OS bits.
        this.userLogger.record(
            UserLogger.UserAction.loginDordenia,
            "user_name:" + DordeniaSystem.getInstance().getUser().getUname()
                    + "," + "user_id:" + DordeniaSystem.getInstance().getUser().getId()
                    + "," + "cy_version:" + VersionManager.getInstance().getVersion()
                    + "," + "cy_patch:" + VersionManager.getInstance().getPatch()
                    + "," + "os_version:" + OsTool.getOsVersion() + "," +
                    "os_bits:" + OsTool.getOsBits());
        DesktopUtils.update(isLogin);
        DesktopUtils.startAbilityEngine();

        // Frames are routed to the main desktop pane; the init pane, if present, and the session
        // pane are hidden.
        FrameManager.getInstance().setDesktopPane(
            this.deskTopModel.getDesktopPane());
        if (this.deskTopModel.getInitDesktopPane() != null) {
            this.deskTopModel.getInitDesktopPane().setVisible(false);
        }
        this.deskTopModel.getSessionDesktopPane().setVisible(false);

        //更新验证版本信息
        String curVersion = VersionManager.getInstance().getVersion();
        // Adds the running version to the installed list only when it is not already recorded.
        if (!VersionManager.getInstance().checkVersionInstalled(curVersion))
        {
            VersionManager.getInstance().addVersion(curVersion);
        }

        // The model, desktop pane and session panel all take the user object held by the system
        // singleton.
        this.deskTopModel.setUser(DordeniaSystem.getInstance().getUser());
        this.deskTopModel.getDesktopPane().setUser(this.deskTopModel.getUser());
        // Must follow the line that sets the model's user, because updateUserInfo reads the head
        // image and login name from it.
        this.updateUserInfo();
        System.setProperty("userpassword", this.deskTopModel.getUser().getPwd());
        this.deskTopModel.getSessionDesktopPane().getSessionPanel()
            .setUser(this.deskTopModel.getUser());

        // The taskbar shows the system's current period name, shortened to fit the label.
        String tpName = DordeniaSystem.getInstance().getTimePeriod().getName();
        tpName = DesktopUtils.cutTimePeriodName(tpName,
            this.deskTopModel.getTaskBar().getTaskbarTimeperiod());
        this.deskTopModel.getTaskBar().getTaskbarTimeperiod().setText(tpName);
        // The controller is created only once, so a repeated initSet does not build a second one.
        if (this.notificationController == null) {
            this.notificationController = new NotificationController(this.deskTopModel.getTaskBar());
        }

        // Tells each shortcut controller that the desktop has started.
        this.sendDesktopStart();

        // Initializes the semantic tool, which the exit action finalizes.
        SemanticTool.getInstance().InitFriso();

        // 用户建议任务栏呼吸效果
        this.deskTopModel.getTaskBar().getTaskbarUserFeedback().startBlink();
        // 菜单栏更新
        FrameManager.getInstance().setFrameIconPane(
            this.deskTopModel.getTaskBar().getTaskBarActivePane());

        // If the feedback widget has a popup menu, a queued task waits 300 ms, then shows it
        // offset (-40, -80) from the widget.
        if (((OTaskBarUserBack) this.deskTopModel.getTaskBar()
            .getTaskbarUserFeedback()).getPopMenu() != null)
        {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(300);
                        ((OTaskBarUserBack) ODeskTopAction.this.deskTopModel
                                .getTaskBar().getTaskbarUserFeedback())
                                .getPopMenu().show(
                                        ODeskTopAction.this.deskTopModel
                                                .getTaskBar()
                                                .getTaskbarUserFeedback(), -40, -80);
                    }
                    catch (InterruptedException ix) {
                        logger.error(OriLog.logStack(ix));
                    }
                }
            });
        }

        //显示用户体验改进程序加入的提示
        Boolean joinUserExpeProgram = DordeniaSystem.getInstance().getUser().getJoinUserExpeProgram();
        // A null flag means the user has never chosen. It is stored as false and saved to the
        // server, then an information dialog offers to view the plan or refuse.
        if (joinUserExpeProgram == null){
            DordeniaSystem.getInstance().getUser().setJoinUserExpeProgram(false);				
            SysManagerServiceProcessor.getInstance().updateUserInfo(DordeniaSystem.getInstance().getUser());//初始化加入用户体验改进程序默认值为不加入
            final OConfirmFrame frame =new OConfirmFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),"",UIAdapterUtil.getInstance().getGlobalString("Desktop_Tip_JoinUserPlan"),
                    OConfirmFrame.ConfirmType.INFORMATION,new boolean[] {true,false,true});
            frame.getBtnYes().setText(UIAdapterUtil.getInstance().getGlobalString("Desktop_Button_LookUserPlan"));
            frame.getBtnClose().setText(UIAdapterUtil.getInstance().getGlobalString("Init_Regist_Button_RefuseUserExpeProgram"));
            // The frame's own default listener is removed from the yes button, so only the handler
            // below runs: it closes the frame and opens the settings app.
            frame.getBtnYes().removeActionListener(frame);
            frame.getBtnYes().addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    frame.close();
                    OAppManager.getInstance().execApplication("OriSetting", null);
                }
            });
            frame.open();
        }

        // Only the registration path shows the product dialog. It has a fixed size from the
        // adapter and no icon, minimize or maximize controls.
        if (!isLogin) {
            final ONormalFrame frame = new ONormalFrame(
                UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                null, false, null);
            frame.setSize(
                UIAdapterUtil.getInstance().getGlobalBaseSize(
                    "DIALOG_PRODUCT_WIDTH"),
                UIAdapterUtil.getInstance().getGlobalBaseSize(
                    "DIALOG_PRODUCT_HEIGHT"));
            frame.setFrameIconShowed(false);
            frame.setIconifiable(false);
            frame.setMaximizable(false);
            ProductVideoConfirmPane pane = new ProductVideoConfirmPane();
            pane.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    String actionCommand = e.getActionCommand();
                    // "yes" closes the dialog, opens the web browser app with false, then runs its
                    // visitPage action on a product page. "no" just closes it, and any other
                    // command is ignored.
                    if (actionCommand.equals("yes")) {
                        frame.close();
                        OAppManager.getInstance().execApplication(
                            "OriWebBrowser", new Object[] { false });
                        OAppManager.getInstance().execAction(
                            "OriWebBrowser", "visitPage",
                            new Object[] { "http://www.vendor.example/product/product4.html" },
                            true);
                    }
                    else
                        if (actionCommand.equals("no")) {
                            frame.close();
                        }
                }
            });
            frame.setWorkPane(pane);
            frame.open();
        }
        // The message center starts only after the desktop and dialogs are set up.
        MessageCenter.getInstance().startMessageCenter();
        logger.info("start MessageCenter");
        // 开启日志回捞线程
        String lverType = VersionManager.getInstance().getVersionType();
        // Log retrieval is skipped when the version type is null or "Dev". Otherwise a separate
        // thread waits 10 seconds, then retrieves logs by version type, user name and id, and logs
        // any error.
        if (lverType != null && !lverType.equals("Dev"))
        {
            Thread retrieve = new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(10000);
                        OriLog.retrieveLogs(VersionManager.getInstance().getVersionType(),
                                DordeniaSystem.getInstance().getUser().getUname(), DordeniaSystem
                                        .getInstance().getUser().getId());
                    }
                    catch (Exception ex) {
                        logger.error(OriLog.logStack(ex));
                    }
                }
            });
            retrieve.setName("RetrieveLogThread");
            retrieve.start();
        }

        // 开启数据同步服务
        DataSyncService.getInstance();
        // The getInstance call just above is made only to create the data-sync singleton; its
        // return value is discarded.
        logger.info("create DataSyncService");
    }

    /**
     * Walks the shortcut controllers in list order, casts each to the base pane controller and
     * calls desktopStartNotice on it.
     */
    private void sendDesktopStart() {
        for (int i = 0; i < this.deskTopModel.getShortCutControllerList()
            .size(); i++) {
            OAppShortCutBasePaneController shortCutController = (OAppShortCutBasePaneController) this.deskTopModel
                .getShortCutControllerList().get(i);
            shortCutController.desktopStartNotice();
        }
        logger.info("send Desktop loaded to apps");
    }

    private void updateUserInfo() {

        // The head image is decoded only when the byte array is non-empty; otherwise the previous
        // image is kept, but it is still repainted.
        BufferedImage headImg = null;
        if (this.deskTopModel.getUser().getUserhead() != null
                && this.deskTopModel.getUser().getUserhead().length > 0) {
            headImg = OFileTool
                .bytesToImage(this.deskTopModel.getUser().getUserhead());
            this.deskTopModel.getHead().setImage(headImg);
        }
        this.deskTopModel.getHead().repaint();
        // The name label is centered under the head: x = head x + head width / 2 − text width / 2,
        // using integer division. Example: x 100, width 80, text 40 gives 100 + 40 − 20 = 120. Its
        // y is the configured DESKTOP.USERHEAD y plus the head height.
        if (this.deskTopModel.getUser().getLname() != null
                && this.deskTopModel.getUser().getLname().length() > 0) {
            String userName = this.deskTopModel.getUser().getLname();
            this.deskTopModel.getLblUserName().setText(
                this.deskTopModel.getUser().getLname());

            // The text width and height come from the BODY_FONT metrics of the desktop pane, so
            // the label is sized to fit the name exactly.
            Font font = adapter.getGlobalFont("BODY_FONT");
            FontMetrics fontMetrics = this.deskTopModel.getDesktopPane()
                .getFontMetrics(
                    font);
            int lblUserNameWidth = fontMetrics.stringWidth(userName);
            int lblUserNameHeight = fontMetrics.getHeight();
            this.deskTopModel.getLblUserName().setBounds(
                this.deskTopModel.getHead().getBounds().x
                        + this.deskTopModel.getHead().getWidth()
                        / 2 - lblUserNameWidth
                        / 2,
                adapter
                    .getGlobalBlockParams("DESKTOP.USERHEAD").y
                        + this.deskTopModel.getHead().getHeight(),
                lblUserNameWidth, lblUserNameHeight);
        }
    }

    /**
     * Replaces only the model reference; the app manager and loader built in the constructor are
     * kept.
     */
    public void setDeskTopModel(ODeskTopModel deskTopModel) {
        this.deskTopModel = deskTopModel;
    }

    /**
     * Only frames opened after this call get the new controller as listener.
     */
    public void setDesktopController(ODeskTopController desktopController) {
        this.desktopController = desktopController;
    }

}
