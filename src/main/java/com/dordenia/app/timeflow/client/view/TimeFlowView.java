/*
 * Builds the main TimeFlow application frame and connects it to the shared TimeFlowController, the
 * "mobile" data synchronizer and the notification engine. The constructor builds the toolbar and
 * the work pane under an animation glass pane, and hands the view and panel to the controller. It
 * then registers a data-sync listener under a fixed key, and the close hook unregisters that same
 * key. The controller receives every toolbar action and search-field event, and calls back into
 * the doXxx methods to show or update the festival list and the QR-code data-sync frame.
 * mFestivalsPanel and ipqcFrame hold the secondary windows currently shown, so later updates and
 * close calls can find them.
 */
package com.dordenia.app.timeflow.client.view;

import com.dordenia.app.timeflow.client.comp.glasspane.AnimationGlassPane;
import com.dordenia.app.timeflow.client.comp.notify.TimeFlowNotifyEngine;
import com.dordenia.app.timeflow.client.controller.TimeFlowController;
import com.dordenia.app.timeflow.common.TimeFlowFestivals;
import com.dordenia.app.timeflow.datasync.QRCodeFrame;
import com.dordenia.app.timeflow.datasync.TimeFlowDataSyncListener;
import com.dordenia.app.timeflow.service.database.MockPIPS;
import com.dordenia.framework.datasync.service.DataSyncService;
import com.dordenia.framework.datasync.synchronizer.MobileDataSynchronizer;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrameExecuter;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public final class TimeFlowView extends OAppFrame {

    private TimeFlowViewPanel mMainPanel;

    /**
     * Package-private and null whenever no festival panel is open; doHideFestivals resets it to
     * null and doUpdateFestivals checks it before updating.
     */
    TimeFlowFestivalPanel mFestivalsPanel;

    private OToolBarButton btnNewToDo;
    private OToolBarButton btnNewNotice;
    private OToolBarButton btnNewMemorial;
    private OToolBarButton btnFestivals;
    private OToolBarButton btnDataSync;
    private OToolBarButton btnNewReport;

    private JPanel leftBar = null;
    private JPanel rightBar = null;
    private OSearchField searchField;
    private JPanel searchArea = null;

    /**
     * Shared singleton controller; the view, the main panel, the glass pane, the buttons and the
     * search field all report to this one instance.
     */
    private TimeFlowController mTimeFlowController = TimeFlowController.getInstance();

    private UIAdapterUtil mUIAdapter;
    private int space;
    private OBaseFrameExecuter executer;

    private TimeFlowDataSyncListener datasyncListener;
    /**
     * Set by doshowDataSync, and null until that method first runs.
     */
    private QRCodeFrame ipqcFrame;
    /**
     * Logger
     */
    protected Logger log = OriLog.getLogger(TimeFlowView.class);

    /**
     * User log
     */
    protected static UserLogger userLogger = OriLog.getUserLogger("OriTimeFlow");

    /**
     * Field initializers run after the super call and before the constructor body, so dataSync is
     * already resolved when the constructor registers the listener.
     */
    DataSyncService syncService = DataSyncService.getInstance();
    MobileDataSynchronizer dataSync
        = (MobileDataSynchronizer) syncService.getDataSynchronizer("mobile");

    /**
     * Order matters: init must build the UI and wire the controller before the listener is given
     * this view and registered for sync callbacks.
     */
    public TimeFlowView() {
        super("", "", false, true);
        init();
        datasyncListener = new TimeFlowDataSyncListener();
        datasyncListener.setmMainView(this);
        datasyncListener.setDataSynchronizer(dataSync);
        // The same key string is passed to unRegister in doBeforeClose, so both literals must stay
        // identical.
        dataSync.register("a3447940-3682-1350-c354-47e751052", datasyncListener);
        TimeFlowNotifyEngine.getInstance().startNotifyEngine();
        userLogger.record(UserLogger.UserAction.openApp);
    }

    /**
     * Returns the same synchronizer the listener was registered with.
     */
    public MobileDataSynchronizer getDataSync(){
        return dataSync;
    }

    /**
     * Builds the UI first and passes this view to the controller only after the main panel is
     * already wired to it; the close hook is installed last.
     */
    private void init() {
        mUIAdapter = UIAdapterUtil.getInstance();
        space = mUIAdapter.getGlobalBaseSize("SPACING");
        setTitle(mUIAdapter.getGlobalString("Global_Topic_TimeFlow"));
        setFrameIcon(new ImageIcon(mUIAdapter.getLocalImage("/timeflow/app/timeflow.png")));
        setFrameClass("TimeFlowFrame");

        buildUI();

        mTimeFlowController.setTimeFlowView(this);

        this.requestFocus();

        initFrameExecuter();
    }

    /**
     * Clears the mock PIPS data and refills it with the given number of items after a delay.
     */
    private void delayInitPIPS(final int delaySecond, final int itemSize) {
        // Runs on a separate thread so the sleep does not block the caller. Data is cleared before
        // the wait, so it stays empty for the whole delay; for example, delaySecond 3 sleeps 3000
        // ms. An interrupt logs the stack and skips the refill.
        new Thread() {
            @Override
            public void run() {
                try {
                	MockPIPS.clearData();
                    Thread.sleep(delaySecond * 1000);
                    MockPIPS.initPIPS(itemSize);
                } catch (InterruptedException ex) {
                    log.error(OriLog.logStack(ex));
                }
            }
        }.start();
    }

    /**
     * The toolbar is created before the work pane. The pane takes the full screen width and the
     * screen height minus the taskbar height; for example, 1920x1080 with a 40 taskbar gives
     * 1920x1040.
     */
    private void buildUI() {
        this.createFuncBar();
        int sWidth = mUIAdapter.screenWidth;
        int sHeight = mUIAdapter.screenHeight - mUIAdapter.getGlobalBaseSize("TASKBAR_HEIGHT");

        Dimension workPaneSize = new Dimension(sWidth, sHeight);

        AnimationGlassPane animationGlassPane = new AnimationGlassPane();
        // The glass pane covers the whole work pane from the origin, so animations can be drawn
        // over any part of it.
        animationGlassPane.setBounds(0, 0, workPaneSize.width, workPaneSize.height);

        mMainPanel = new TimeFlowViewPanel(workPaneSize, this);
        mMainPanel.setAnimationGlassPane(animationGlassPane);
        // The controller is notified of glass-pane changes, and panel and controller each hold a
        // reference to the other.
        animationGlassPane.addChangeListener(mTimeFlowController);
        this.setGlassPane(animationGlassPane);
        this.setWorkPane(mMainPanel);

        mMainPanel.setTimeFlowController(mTimeFlowController);
        mTimeFlowController.setTimeFlowViewPanel(mMainPanel);

    }

    public TimeFlowViewPanel getmMainPanel() {
        return mMainPanel;
    }

    /**
     * 创建工具。
     */
    private void createFuncBar() {

        // One two-slot icon array is reused for every button; both slots hold the same image.
        Image[] images = new Image[2];


        // Init buttons in toolbar
        images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/create.png");
        images[1] = images[0];
        // images.clone() gives each button its own array, so reassigning images[0] for the next
        // button cannot alter an array handed to an earlier one.
        this.btnNewToDo = this.createToolBarBtn(images.clone(), mUIAdapter
                        .getLocalString("TimeFlow_View_Toolbar_Newtodo"), "", "NEW_TODO",
                mUIAdapter
                        .getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter
                        .getGlobalColor("SYSTEM_BLUE"));
        // Centres the button vertically in the top work-pane strip; for example, a height of 60
        // and a 30-pixel button give 15.
        int paddingTop = (mUIAdapter.getGlobalBaseSize("TOP_WORKPANE_HEIGHT") - btnNewToDo
                .getPreferredSize().height) / 2;
        btnNewToDo.setLocation(mUIAdapter.getGlobalBaseSize("SPACING"),
                paddingTop);
        btnNewToDo.setSize(btnNewToDo.getPreferredSize());

        // Init buttons in toolbar
        images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/create.png");
        images[1] = images[0];
        this.btnNewNotice = this.createToolBarBtn(images.clone(), mUIAdapter
                        .getLocalString("TimeFlow_View_Toolbar_Newnotice"), "",
                "NEW_NOTICE", mUIAdapter
                        .getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter
                        .getGlobalColor("SYSTEM_BLUE"));
        // Each button starts at the previous button's x plus its width plus SPACING, so every
        // button depends on the one placed before it.
        this.btnNewNotice.setLocation(this.btnNewToDo.getX()
                        + this.btnNewToDo.getWidth()
                        + mUIAdapter
                        .getGlobalBaseSize("SPACING"),
                paddingTop);
        this.btnNewNotice.setSize(this.btnNewNotice
                .getPreferredSize());
        
        // Init buttons in toolbar
        images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/create.png");
        images[1] = images[0];
        this.btnNewMemorial = this.createToolBarBtn(images.clone(), mUIAdapter
                        .getLocalString("TimeFlow_View_Toolbar_Newmemorial"), "",
                "NEW_MEMORIAL", mUIAdapter
                        .getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter
                        .getGlobalColor("SYSTEM_BLUE"));
        this.btnNewMemorial.setLocation(this.btnNewNotice.getX()
                        + this.btnNewNotice.getWidth()
                        + mUIAdapter
                        .getGlobalBaseSize("SPACING"),
                paddingTop);
        this.btnNewMemorial.setSize(this.btnNewMemorial
                .getPreferredSize());

     // Init buttons in toolbar
        images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/create.png");
        images[1] = images[0];
        this.btnNewReport = this.createToolBarBtn(images.clone(), mUIAdapter
                        .getLocalString("TimeFlow_View_Toolbar_Newreport"), "",
                "NEW_REPORT", mUIAdapter
                        .getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter
                        .getGlobalColor("SYSTEM_BLUE"));
        this.btnNewReport.setLocation(this.btnNewMemorial.getX()
                        + this.btnNewMemorial.getWidth()
                        + mUIAdapter
                        .getGlobalBaseSize("SPACING"),
                paddingTop);
        this.btnNewReport.setSize(this.btnNewReport
                .getPreferredSize());

     // Init buttons in toolbar
        images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/festivals.png");
        images[1] = images[0];
        this.btnFestivals = this.createToolBarBtn(images.clone(), mUIAdapter
                        .getLocalString("TimeFlow_View_Toolbar_Showfestivals"), "",
                "SHOW_FESTIVALS", mUIAdapter
                        .getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter
                        .getGlobalColor("SYSTEM_BLUE"));
        this.btnFestivals.setLocation(this.btnNewReport.getX()
                        + this.btnNewReport.getWidth()
                        + mUIAdapter
                        .getGlobalBaseSize("SPACING"),
                paddingTop);
        this.btnFestivals.setSize(this.btnFestivals.getPreferredSize());
        
        // Init buttons in toolbar
        images[0] = mUIAdapter.getLocalImage("/timeflow/toolbar/datasync.png");
        images[1] = images[0];
        this.btnDataSync = this.createToolBarBtn(images.clone(), mUIAdapter
                        .getLocalString("TimeFlow_View_Toolbar_DataSync"), "",
                "SHOW_DATASYNC", mUIAdapter
                        .getGlobalFont("DESCRIPTION_FONT"),
                mUIAdapter
                        .getGlobalColor("SYSTEM_BLUE"));
        this.btnDataSync.setLocation(
                this.btnFestivals.getX()
                        + this.btnFestivals.getWidth()
                        + mUIAdapter
                        .getGlobalBaseSize("SPACING"),
                paddingTop);
        this.btnDataSync.setSize(this.btnDataSync
                .getPreferredSize());

        // Search area
        searchArea = new JPanel();
        searchArea.setOpaque(false);
        searchArea.setLayout(new BorderLayout());
        searchField = new OSearchField();
        // The caption is a fixed literal rather than a localized string lookup.
        searchField.setCaption("\u6309\u6807\u9898\uff0c\u6216\u6309\u65e5\u671f(\u598220160805)\u641c\u7d22");
        // The field is marked as small and given a fixed 300x30 preferred size; sitting in
        // BorderLayout.EAST keeps it at the right edge of searchArea.
        searchField.setIsSearchAndSet(false);
        searchField.setPreferredSize(new Dimension(300, 30));
        searchField.setIsSmall(true);
        searchArea.add(searchField, BorderLayout.EAST);

        // Tool bar
        JPanel toolBar = new JPanel();
        toolBar.setBorder(null);
        toolBar.setOpaque(false);
        toolBar.setLayout(new BorderLayout());
        leftBar = new JPanel();
        rightBar = new JPanel();
        leftBar.setOpaque(false);
        rightBar.setOpaque(false);
        toolBar.add(leftBar, BorderLayout.WEST);
        toolBar.add(rightBar, BorderLayout.EAST);

        // FlowLayout places the buttons left to right at layout time, using their preferred sizes,
        // in the order they are added.
        leftBar.setLayout(new FlowLayout());
        leftBar.add(this.btnNewToDo);
        leftBar.add(this.btnNewNotice);
        leftBar.add(this.btnNewMemorial);
        leftBar.add(this.btnNewReport);
        leftBar.add(this.btnFestivals);
        leftBar.add(this.btnDataSync);

        rightBar.add(searchArea);

        this.btnNewToDo.setVisible(true);
        this.btnNewNotice.setVisible(true);
        this.btnNewMemorial.setVisible(true);
        this.btnFestivals.setVisible(true);
        this.btnDataSync.setVisible(true);
        this.btnNewReport.setVisible(true);
        this.searchArea.setVisible(true);

        this.setToolBar(toolBar);

        registerBtnController();
    }

    /**
     * A null text becomes an empty string; the tooltip is passed through unchanged. The action
     * command is what lets the shared controller tell the buttons apart.
     */
    private OToolBarButton createToolBarBtn(Image[] images, String text, String tipTxt,
                                            String cmd, Font font, Color textColor) {
        OToolBarButton btnToolBar;
        btnToolBar = new OToolBarButton();
        btnToolBar.setButtonIcons(images);
        btnToolBar.setText(text == null ? "" : text);
        btnToolBar.setActionCommand(cmd);
        btnToolBar.setTextColor(textColor);
        btnToolBar.setFont(font);
        btnToolBar.setToolTipText(tipTxt);
        return btnToolBar;
    }

    /**
     * A single controller instance handles all six buttons and the search field, so new buttons
     * need both an action command and a registration here.
     */
    private void registerBtnController() {
        this.btnNewToDo.addActionListener(mTimeFlowController);
        this.btnNewNotice.addActionListener(mTimeFlowController);
        this.btnNewMemorial.addActionListener(mTimeFlowController);
        this.btnFestivals.addActionListener(mTimeFlowController);
        this.btnNewReport.addActionListener(mTimeFlowController);
        this.btnDataSync.addActionListener(mTimeFlowController);
        this.searchField.addOTextFieldListener(mTimeFlowController);
    }

    
    /**
     * Hides and empties the panel, then drops the reference so doUpdateFestivals ignores later
     * updates. The glass pane is hidden even when no panel was open.
     */
    public void doHideFestivals(){
        if(mFestivalsPanel != null){
            mFestivalsPanel.setVisible(false);
            mFestivalsPanel.removeAll();
            mFestivalsPanel = null;
        }
        
        this.getGlassPane().setVisible(false);
    }
    
    /**
     * Updates only an open, visible festival panel, and silently ignores the call otherwise.
     */
    public void doUpdateFestivals(List<TimeFlowFestivals> days, TimeFlowFestivalPanel.UpdateType type){
        if(mFestivalsPanel == null || !mFestivalsPanel.isVisible()){
            return;
        }
        
    	TimeFlowFestivalPanel tp = mFestivalsPanel;
    	if (tp != null){
    		if(type == TimeFlowFestivalPanel.UpdateType.PRE_PAGE){
	    		// pre page , amount 8
	    		List<TimeFlowFestivals> newDays = new ArrayList<TimeFlowFestivals>();
	    		// For a previous-page update only the last 8 entries are kept; with 12 days,
	    		// indices 4 to 11 are shown. With 8 or fewer, the whole list is used.
	    		if(days.size() > 8){
	    			for(int i = days.size() - 8; i < days.size(); i++){
	    				newDays.add(days.get(i));
	    			}
	    			tp.setFestivals(newDays);
	    		}else{
	    			tp.setFestivals(days);
	    		}
    		}else{
    			tp.setFestivals(days);
    		}
    	}
    }

    /**
     * Each call creates a new frame and panel, both 900x400, and replaces mFestivalsPanel. The
     * today value is applied only when it is not null. The frame is opened before lockFrame is
     * called with this view.
     */
    public void doShowFestivals(List<TimeFlowFestivals> days, TimeFlowFestivals recentFestivals, String today) {
        ONormalFrame frame
                = new ONormalFrame(mUIAdapter.getLocalString("TimeFlow_View_Label_Festival"),
                "TimeFlowFrame", false, null);
        frame.setMaximizable(false);
        frame.setIconifiable(false);
        frame.setFrameIcon(new ImageIcon(mUIAdapter.getLocalImage("/timeflow/app/timeflow.png")));

        Dimension size = new Dimension(900, 400);
        frame.setSize(size);

        mFestivalsPanel = new TimeFlowFestivalPanel(size);
        mFestivalsPanel.setFestivals(days);
        mFestivalsPanel.setRecentFestival(recentFestivals);
        mFestivalsPanel.setTimeFlowController(mTimeFlowController);
        if(today != null){
            mFestivalsPanel.setTodayFestival(today);
        }
        frame.setWorkPane(mFestivalsPanel);
        
        frame.open();
        frame.lockFrame(this);
    }

    public void doshowDataSync() {
    	
    	// Each call rewires the existing listener to a newly created QR-code frame, so sync events
    	// go to the frame currently shown.
    	datasyncListener.setDataSynchronizer(dataSync);
        ipqcFrame = new QRCodeFrame();
        datasyncListener.setQrCodeFrame(ipqcFrame);
        datasyncListener.setmMainView(this);
        ipqcFrame.setTimeFlowView(this);
        ipqcFrame.showWorkpane1();

        ipqcFrame.open();
    }

    /**
     * Closes the QR-code frame only when it exists and is showing; otherwise the call does
     * nothing.
     */
    public void isQCFrameOpen(){
        if(ipqcFrame != null && ipqcFrame.isShowing()){
            ipqcFrame.close();
        }
    }

    /**
     * Builds a warning confirm frame from localized topic and memo strings, opens it, then calls
     * lockFrame with this view.
     */
    public void showNullNodeTips() {
        OConfirmFrame alert = new OConfirmFrame(mUIAdapter
                .getLocalString("TimeFlow_Warn_Topic_NullNodeWarn"), "TimeFlowFrame",
                mUIAdapter
                        .getLocalString("TimeFlow_Warn_Memo_NullNodeWarn"),
                OConfirmFrame.ConfirmType.WARN, new boolean[] {true,
                false, false}) {
        };
        alert.open();
        alert.lockFrame(this);
    }

    /**
     * Forwards to the main panel, which is non-null once the constructor has run buildUI.
     */
    public void setSleepAnimation(boolean sleep){
        mMainPanel.setSleep(sleep);
    }

    private void initFrameExecuter() {
        // The close hook stops the time axis auto-flow, unregisters the sync listener under the
        // key used in the constructor, and records the close action. It then disables itself
        // before closing the frame, so that close goes through without running this hook again.
        this.executer = new OBaseFrameExecuter() {
            @Override
            public void doBeforeClose() {
                log.info("doBeforeClose start");
                mMainPanel.getmTimeAxis().stopAutoFlowing();
                dataSync.unRegister("a3447940-3682-1350-c354-47e751052");
                userLogger.record(UserLogger.UserAction.closeApp);
                log.info("doBeforeClose end");
                // 收尾做完后真正关闭窗口
                setDoBeforeCloseEnabled(false);
                getFrame().close();
            }

            @Override
            public void doAfterClose() {

            }
        };

        this.setFrameExecuter(this.executer);
    }

    public OSearchField getSearchField(){
        return this.searchField;
    }

    /**
     * Returns the search text exactly as typed, with no trimming or parsing.
     */
    public String getQueryCondition() {
        String text = getSearchField().getText();
        return text;
    }

	/**
	 * This requires doshowDataSync to have run first.
	 */
	public void closeQrFrame() {
		// Unlike isQCFrameOpen, this closes without checking that the frame exists or is showing.
		ipqcFrame.close();
		
	}
}
