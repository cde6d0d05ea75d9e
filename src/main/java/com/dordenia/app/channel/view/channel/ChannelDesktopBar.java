/*
 * Builds the top toolbar of the channel (mail) window. The left strip holds an account drop-down
 * and a message-type drop-down. The right strip holds poll, new-message, mark-read, delete and
 * delete-all buttons, a search box and a settings button. Clicks go either to controller objects
 * (account, type, mark, batch delete) or back into actionPerformed here, which opens a compose tab
 * or the settings app. A search click builds a SQL condition string from the account and message
 * type held in ChannelNativeCache, runs it on a SwingWorker while a glass pane covers the window,
 * and hands the results to the desktop's search pane; initChangeEvent must be called separately
 * after construction to wire account and type changes.
 */
package com.dordenia.app.channel.view.channel;

import com.dordenia.app.channel.ChannelIFrame;
import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.constant.ChannelClientConstants;
import com.dordenia.app.channel.controller.ChannelAccountChangeCtlr;
import com.dordenia.app.channel.controller.ChannelBatchDelController;
import com.dordenia.app.channel.controller.ChannelMarkChangeCtlr;
import com.dordenia.app.channel.controller.ChannelTypeChangeCtlr;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.event.HomePageChangeEvent;
import com.dordenia.app.channel.event.HomePageChangeListener;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelResUtil;
import com.dordenia.app.channel.view.channel.ChannelMessageSearchPane.SearchType;
import com.dordenia.app.channel.view.create.ComplexMailMsgPanel;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OJImagePane;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseEvent;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseListener;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

public class ChannelDesktopBar extends JPanel implements HomePageChangeListener, ActionListener, SearchFieldMouseListener, ChannelClientConstants {

    /**
     * Frame the bar belongs to; the poll button and the search result handling cast it to
     * ChannelIFrame, so callers must pass that subtype or those clicks throw ClassCastException.
     */
    private OAppFrame innerFrame = null;
    private JPanel leftBar = null;
    private JPanel rightBar = null;
    private JPanel contentArea = null;
    private JPanel searchArea = null;
    private ODropDownButton btnSwitch;
    private ODropDownButton btnType;
    private ChannelAccountChangeCtlr accountChange;
    private ChannelTypeChangeCtlr typeChange;
    private OToolBarButton pollBtn;
    private OToolBarButton newMailBtn;
    private OToolBarButton markReadType;
    private ChannelMarkChangeCtlr markChange;
    private OToolBarButton delBtn;
    private OToolBarButton delAllBtn;
    /**
     * (批量删除)
     */
    private ChannelBatchDelController batchDel;
    
    private OToolBarButton settingBtn;

    private OSearchField searchField;
    private OChnlSearchAutoComp searchAutoComp;
    private UIAdapterUtil adapterUtil;

    /**
     * Buttons made through createCtrlButton, keyed by their action command; pageChange restores
     * each one and setBtnHasEnabled looks them up here. It is created on the first
     * createCtrlButton call, which the constructor makes, so it is non-null once construction
     * ends.
     */
    private Map<String, OToolBarButton> btnGroup;

    /**
     * Base spacing unit from the UI adapter; insets, gaps and the settings button size are all
     * multiples of it.
     */
    private int space;

    public ChannelDesktopBar(OAppFrame innerFrame) {
        super();
        this.setOpaque(false);

        this.innerFrame = innerFrame;
        // Preferred size spans the full screen width and the screen height minus the taskbar
        // height.
        int appWidth = UIAdapterUtil.getInstance().screenWidth;
        int appHeight = UIAdapterUtil.getInstance().screenHeight - UIAdapterUtil.getInstance().getGlobalBaseSize("TASKBAR_HEIGHT");
        this.setPreferredSize(new Dimension(appWidth, appHeight));

        adapterUtil = UIAdapterUtil.getInstance();
        space = adapterUtil.getGlobalBaseSize("SPACING");

        // createFuncArea reads adapterUtil and space, so both are assigned before it runs.
        createFuncArea();
    }

    /**
     * (生成功能区域)<br/>
     */

    private void createFuncArea() {

        // Two columns: the left one is fixed ("!") at the contact list width plus one pixel so the
        // toolbar lines up with the list below, and the right one takes the rest of the width.
        this.setLayout(new MigLayout("insets 0", "[" + (adapterUtil.getLocalBaseSize("CHANNEL_WORKPANE_CONTACTLIST_WIDTH") + 1) + "!]0[grow]", "[grow]"));
        leftBar = new OJImagePane(adapterUtil.getLocalImage("channel/toolbar/leftbg.png"), "Scaled");
        rightBar = new JPanel();
        leftBar.setOpaque(false);
        rightBar.setOpaque(false);
        this.add(leftBar, "cell 0 0 , growx , h " + adapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT") + "!");
        this.add(rightBar, "cell 1 0 , growx , growy");

        // Vertical inset that centres a toolbar button inside the top pane height; for example a
        // pane height of 40 and a button height of 30 give (40 - 30) / 2 + 1 = 6 pixels above and
        // below.
        int vMargin = (adapterUtil.getGlobalBaseSize("TOP_WORKPANE_HEIGHT") - adapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT")) / 2 + 1;
        // Columns of 63%, 7% and 30%: the account button goes in the first, the type button in the
        // third, and the middle one is left empty as a gap.
        leftBar.setLayout(new MigLayout("insets " + vMargin + " 0 " + vMargin + " 0", "[63%,grow]0[7%,grow]0[30%,grow]", "[grow]"));
        ChannelAccount account = ChannelProcessor.getMailDefaultChnlAccount();
        String btnText = "";
        // b)获取默认账户名称
        if (account != null) {
            btnText = account.getAccountname();
            HashMap<String, Object> query = new HashMap<String, Object>();
            query.put("accountID", account.getId());
            Integer msgNum = ChannelProcessor.queryMessageNum(query);
            // The count is appended in full-width parentheses only when it is positive, so a name
            // "Work" with 3 becomes "Work（3）". A null or zero count leaves the plain name, and a
            // null default account leaves the label empty.
            if (msgNum != null && msgNum > 0) {
                btnText = btnText.concat("（" + msgNum + "）");
            }
        }

        // c)添加帐号切换控件
        btnSwitch = new ODropDownButton(btnText, null, ODropDownButton.ColorType.BLUE);
        btnSwitch.setForeground(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        btnSwitch.setToolTipText(btnText);
        accountChange = new ChannelAccountChangeCtlr(btnSwitch);
        // Selections on this drop-down are handled by the account controller, which is also the
        // source that initChangeEvent subscribes listeners to.
        btnSwitch.addAcionListener(accountChange);
        leftBar.add(btnSwitch, "cell 0 0 ,grow, gapleft 2");

        // d)添加类型切换控件
        btnType = new ODropDownButton(CHNL_MAIL_TYPE_DEFAULT, adapterUtil.getLocalImage("/channel/toolbar/mail_enabled.png"), ODropDownButton.ColorType.BLUE);
        btnType.setForeground(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        // The type button starts on CHNL_MAIL_TYPE_DEFAULT for both label and tooltip, matching
        // the default branch of the query builders below.
        btnType.setToolTipText(CHNL_MAIL_TYPE_DEFAULT);

        typeChange = new ChannelTypeChangeCtlr(btnType);
        btnType.addAcionListener(typeChange);

        leftBar.add(btnType, "cell 2 0 ,grow, gapright 5");
        // Right strip columns: 70% for the action buttons, 20% for the search box, 10% for the
        // settings button.
        rightBar.setLayout(new MigLayout("insets 0", "[70% , grow]0[20% , grow]0[10%,grow]", "[grow]"));
        contentArea = new JPanel();
        contentArea.setOpaque(false);
        searchArea = new JPanel();
        searchArea.setOpaque(false);
        int comH = adapterUtil.getGlobalBaseSize("COMP_HEIGHT");
        rightBar.add(contentArea, "cell 0 0 , growx , h " + adapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT") + "!");
        rightBar.add(searchArea, "cell 1 0 , growx , h " + comH + "!");
        
        // 设置按钮
        {
        	settingBtn = new OToolBarButton();
        	settingBtn.setActionCommand("channel_setting");
            // The same image is used for both states, so the settings button looks the same
            // whatever its state.
            Image[] images = new Image[]{adapterUtil.getLocalImage("/channel/content/mail/setting.png"), adapterUtil.getLocalImage("/channel/content/mail/setting.png")};
    		settingBtn.setButtonIcons(images);
    		settingBtn.setToolTipText(adapterUtil.getLocalString("Channel_SetBtn_Words"));
    		settingBtn.setPreferredSize(new Dimension(adapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT"),adapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT")));
    		settingBtn.addActionListener(this);
    		// The "!" width and height constraints fix the button at 7 × space square, for example
    		// 35 pixels when space is 5, overriding the preferred size set above.
    		rightBar.add(settingBtn, "cell 2 0 ,w " + (7 * space) + "!,h " + (7 * space) + "!,gapright 5");
        }

        contentArea.setLayout(new MigLayout("insets 0 " + space * 3 + " 0 0"));
        searchArea.setLayout(new MigLayout("insets 0 0 0 " + space * 4));

        pollBtn = new OToolBarButton() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // In Swing isMetaDown is true for right-button clicks, so right-clicks are
                // ignored; a left click polls the current account through the owning frame.
                if (e.isMetaDown()) {
                    return;
                }
                super.mouseClicked(e);
                ((ChannelIFrame) innerFrame).curAcPollMsg();
            }
        };
        // The three state images are the same picture, so the poll button never changes
        // appearance.
        Image[] images = new Image[3];
        images[0] = adapterUtil.getLocalImage("/channel/toolbar/poll.png");
        images[1] = adapterUtil.getLocalImage("/channel/toolbar/poll.png");
        images[2] = adapterUtil.getLocalImage("/channel/toolbar/poll.png");
        pollBtn.setButtonIcons(images);
        pollBtn.setText(adapterUtil.getLocalString("Channel_Poll"));
        pollBtn.setFont(ChannelResUtil.DESCRIPTION_FONT);
        pollBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));

        newMailBtn = createCtrlButton(adapterUtil.getLocalString("Channel_NewMsg"), new ImageIcon(adapterUtil.getLocalImage("/channel/toolbar/newmsg.png")), "FUNC_NEW_MSG");
        // mark as read
        markReadType = new OToolBarButton() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.isMetaDown()) {
                    return;
                }
                super.mouseClicked(e);
                // The mark controller is called directly instead of being registered as a
                // listener, and only while the button is enabled. markChange is assigned only
                // after this object is built, which works because the field is read at click time.
                if (markReadType.isEnabled()) {
                    markChange.actionPerformed(new ActionEvent(this, 0, ""));
                }
            }
        };
        images = new Image[3];
        images[0] = adapterUtil.getLocalImage("/channel/toolbar/mark.png");
        images[1] = adapterUtil.getLocalImage("/channel/toolbar/mark_dis.png");
        images[2] = adapterUtil.getLocalImage("/channel/toolbar/mark.png");
        markReadType.setButtonIcons(images);
        markReadType.setText(adapterUtil.getLocalString("Channel_Msg_OPER_MARK"));
        markReadType.setFont(ChannelResUtil.DESCRIPTION_FONT);
        markReadType.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        markChange = new ChannelMarkChangeCtlr(markReadType);

        delBtn = new OToolBarButton() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // This override only filters out right-clicks; the actual delete work arrives
                // through the action listener added below.
                if (e.isMetaDown()) {
                    return;
                }
                super.mouseClicked(e);
            }
        };
        images = new Image[3];
        images[0] = adapterUtil.getLocalImage("/channel/toolbar/delete_enable.png");
        images[1] = adapterUtil.getLocalImage("/channel/toolbar/delete_disable.png");
        images[2] = adapterUtil.getLocalImage("/channel/toolbar/delete_enable.png");
        delBtn.setButtonIcons(images);
        // The action command is what lets the shared batch-delete controller tell a single delete
        // from delete-all.
        delBtn.setActionCommand("FUNC_DEL");
        delBtn.setText(adapterUtil.getLocalString("Channel_Msg_OPER_DELETE"));
        delBtn.setFont(ChannelResUtil.DESCRIPTION_FONT);
        delBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        delAllBtn = new OToolBarButton() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.isMetaDown()) {
                    return;
                }
                super.mouseClicked(e);
            }
        };
        // Delete-all reuses the delete button's image array, so both buttons look alike in every
        // state.
        delAllBtn.setButtonIcons(images);
        delAllBtn.setActionCommand("FUNC_DEL_ALL");
        delAllBtn.setText(adapterUtil.getLocalString("Channel_Msg_OPER_DELETE_ALL"));
        delAllBtn.setFont(ChannelResUtil.DESCRIPTION_FONT);
        delAllBtn.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        // 创建控制器 
        batchDel = new ChannelBatchDelController();
        // One controller serves both delete buttons; it tells them apart by FUNC_DEL and
        // FUNC_DEL_ALL.
        delBtn.addActionListener(batchDel);
        delAllBtn.addActionListener(batchDel);

        // Buttons sit in one row of cells 0 to 4, each after the first separated by a gap of 3 ×
        // space.
        contentArea.add(pollBtn, "cell 0 0 ,gapleft 3");
        contentArea.add(newMailBtn, "cell 1 0 , gapleft " + space * 3 + " ");
        contentArea.add(markReadType, "cell 2 0 , gapleft " + space * 3 + " ");
        contentArea.add(delBtn, "cell 3 0 , gapleft " + space * 3 + " ");
        contentArea.add(delAllBtn, "cell 4 0 , gapleft " + space * 3 + " ");

        searchField = new OSearchField();
        searchField.setCaption(adapterUtil.getLocalString("Channel_SearchMsg"));
        searchField.setIsSearchAndSet(false);
        searchField.setIsSmall(true);
        searchField.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        // The auto-complete wraps the field and provides the popup from which a search type is
        // picked.
        searchAutoComp = new OChnlSearchAutoComp();
        searchAutoComp.setTextField(searchField);
        // Width is ten times the frame's top panel height. A height of comH - space plus a top gap
        // of space / 2 centres the box in the comH-high cell, for example comH 30 and space 6 give
        // 24 pixels high with 3 above and 3 below.
        searchArea.add(searchAutoComp, "cell 0 0 ,w " + (innerFrame.getTopPanelHeight() * 10) + "!,h " + (comH - space) + "!,gaptop " + (space / 2));
        // Search clicks on the field come back to mouseClickSearch.
        searchField.addOTextFieldListener(this);
    }

    /**
     * (注册监听器)<br/>
     */

    public void initChangeEvent() {
        // Account changes notify both the contact list pane and the type controller, and type
        // changes notify the contact list pane. The pane is read from ChannelNativeCache here
        // once, so this must run after the pane has been cached.
        accountChange.addChnlAccChangeListener(ChannelNativeCache.getChannelContactListPane());
        accountChange.addChnlAccChangeListener(typeChange);
        typeChange.addChnlTypeChangeListener(ChannelNativeCache.getChannelContactListPane());

    }

    @Override
    public void pageChange(HomePageChangeEvent evnt) {
        // 更新 删除等按钮
        for (OToolBarButton btn : btnGroup.values()) {
            // Only buttons made through createCtrlButton are in the group; the constructor adds
            // the new-message button.
            btn.restoreState();
        }

        // Mark, delete and delete-all are enabled only when the current folder list has at least
        // one item; a null or empty list disables all three.
        if (ChannelNativeCache.getChannelContactListPane().getFolderItems() != null && ChannelNativeCache.getChannelContactListPane().getFolderItems().size() > 0) {
            markReadType.setEnabled(true);
            delBtn.setEnabled(true);
            delAllBtn.setEnabled(true);
        } else {
            markReadType.setEnabled(false);
            delBtn.setEnabled(false);
            delAllBtn.setEnabled(false);
        }
    }

    public JPanel getContentPanel() {
        return this.contentArea;
    }

    /**
     * (创建邮件区域的按钮)<br/>
     */

    public OToolBarButton createCtrlButton(String text, ImageIcon icon, String actionCommand) {
        // Lazily creates the shared map so that later calls from outside the constructor add to
        // the same group.
        if (btnGroup == null) {
            btnGroup = new HashMap<String, OToolBarButton>();
        }
        OToolBarButton button = new OToolBarButton();
        button.setText(text);
        button.setTextColor(adapterUtil.getGlobalColor("SYSTEM_BLUE"));
        button.setActionCommand(actionCommand);
        button.addActionListener(this);

        Image[] images = new Image[3];
        images[0] = icon.getImage();
        images[1] = icon.getImage();
        images[2] = icon.getImage();
        button.setButtonIcons(images);
        button.setFont(adapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        int height = adapterUtil.getGlobalBaseSize("TITLE_TOOLBARBUT_HEIGHT");
        // Width fits text, icon and padding; for example text 40 pixels wide, space 5 and a
        // 16-pixel icon give 40 + 10 + 16 = 66.
        int width = adapterUtil.getStringW(adapterUtil.getGlobalFont("DESCRIPTION_FONT"), text) + space * 2 + icon.getIconWidth();
        button.setPreferredSize(new Dimension(width, height));
        // Registering under the action command replaces any earlier button made with the same
        // command.
        btnGroup.put(actionCommand, button);
        return button;
    }

    public void setBtnHasEnabled(String btnActionCommand, boolean isEnabled) {
        // A command with no registered button is silently ignored.
        OToolBarButton btn = btnGroup.get(btnActionCommand);
        if (btn != null) {
            btn.setEnabled(isEnabled);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Any other command is ignored here; the delete buttons report to the batch-delete
        // controller instead.
        if (e.getActionCommand() != null && e.getActionCommand().equals("FUNC_NEW_MSG")) {
            ChannelNativeCache.getCreateMsgGlassPane().addTab(new ComplexMailMsgPanel());
        } else if ("channel_setting".equals(e.getActionCommand())) {
            this.openSettingApp();
        }
    }
    
    private void openSettingApp() {
        Map<String, Object> msg = new HashMap<String, Object>();
        // Asks the settings application to select the channel settings item in its left menu. The
        // map is passed as the only element of the argument array.
        msg.put("itemid", "OriChannel.ChannelSettingPage");
        OAppManager.getInstance().execAction("OriSetting", "selectLeftMenuItem", new Object[]{ msg }, true);
    }

    @Override
    public void mouseClickSearch(SearchFieldMouseEvent me) {
        // The key is trimmed, and an empty key ends the search before anything is shown.
        final String key = searchField.getText().trim();
        if (key == null || "".equals(key.trim())) {
            return;
        }

        SearchType type = searchAutoComp.getSelectedSearchType();
        // The type chosen in the popup counts only while the popup is open; otherwise the search
        // defaults to the title field.
        if (!searchAutoComp.getInnerPopuMenu().isVisible()) {
            type = SearchType.STYPE_TITLE;
        }

        final SearchType sear_type = type;

        // The popup is closed before the search starts so it does not stay over the results.
        if (searchAutoComp.getInnerPopuMenu().isVisible()) {
            searchAutoComp.getInnerPopuMenu().setVisible(false);
        }

        // Rejects a key that is only one of the listed special characters.
        if (!checkSpecialChars(key)) {
            return;
        }
        String tempQuerySql = "";
        // Receiver and sender searches first look up matching contacts, so a message also matches
        // when the field equals one of their ids.
        if (sear_type.equals(SearchType.STYPE_RECEIVER) || sear_type.equals(SearchType.STYPE_SENDER)) {
            List<String> queryMsgKeys = queryLikeContacts(key);
            tempQuerySql = createQuerySqlByContact(sear_type, key, queryMsgKeys);
        } else {
            tempQuerySql = createQuerySql(sear_type, key);
        }

        final String querySql = tempQuerySql;
        final JComponent glasspanel = ChannelNativeCache.getChannelIFrame().getChannelGlassPanel();

        // The glass pane blocks the window during the query. done hides it before calling get(),
        // so it is cleared even when get() throws.
        glasspanel.setVisible(true);

        SwingWorker worker = new SwingWorker() {

            @Override
            protected Object doInBackground() throws Exception {
                try {
                    JSONObject query = new JSONObject();
                    query.put("MSGQUERYSQL", querySql);
                    List<ChannelMessage> filterMsgs = ChannelProcessor.queryMessageBySql(query);
                    return filterMsgs;
                } catch (Exception ex) {
                    // Errors are logged and null is returned, so done treats a failed query the
                    // same as an empty result.
                    OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
                }
                return null;
            }

            @Override
            protected void done() {
                try {
                    glasspanel.setVisible(false);
                    // done runs on the event dispatch thread after the background work has
                    // finished, so get() returns without waiting.
                    List<ChannelMessage> filterMsgs = (List<ChannelMessage>) get();
                    ChannelDesktopPane desktop = ((ChannelIFrame) innerFrame).getDesktop();
                    ChannelMessageSearchPane filterPane = desktop.getSearchFilter();
                    // Key, type and SQL are stored on the filter pane even when nothing matched,
                    // so the pane always reflects the latest search.
                    filterPane.setSearchKey(key);
                    filterPane.setSearchType(sear_type);
                    filterPane.setQuerySql(querySql);
                    // With no rows the desktop is only revalidated and repainted; otherwise
                    // initCaches loads the rows into the filter pane.
                    if (filterMsgs == null || filterMsgs.isEmpty()) {
                        desktop.validate();
                        desktop.repaint();
                    } else {
                        desktop.initCaches(filterPane, filterMsgs);
                        filterMsgs = null;
                    }

                } catch (InterruptedException ex) {
                    Logger.getLogger(ChannelDesktopBar.class.getName()).log(Level.SEVERE, null, ex);
                } catch (ExecutionException ex) {
                    Logger.getLogger(ChannelDesktopBar.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        };
        worker.execute();
    }

    /**
     *
     * createQuerySql:(创建SQL语句)
     * @param type
     * @param searchKey
     * @return String
     */
    private String createQuerySql(SearchType type, String searchKey) {

        // Default and any unknown type select mail that is neither draft nor trashed. Draft
        // selects drafts that are not trashed, and trash selects trashed mail whether or not it is
        // a draft.
        String flagsSql = "";
        String accountID = ChannelNativeCache.getCurChannelAccount() == null ? "" : ChannelNativeCache.getCurChannelAccount().getId();
        String channelType = ChannelNativeCache.getCurChannelType();
        if (CHNL_MAIL_TYPE_DEFAULT.equals(channelType)) {
            flagsSql = " flags.DRAFT=0 and flags.TRASHED=0 ";
        } else if (CHNL_MAIL_TYPE_DRAFT.equals(channelType)) {
            flagsSql = " flags.DRAFT=1 and flags.TRASHED=0 ";
        } else if (CHNL_MAIL_TYPE_TRASHED.equals(channelType)) {
            flagsSql = " flags.TRASHED=1 ";
        } else {
            flagsSql = " flags.DRAFT=0 and flags.TRASHED=0 ";
        }

        StringBuilder sbu = new StringBuilder();
        sbu.append(flagsSql);
        // The account filter is added only when a current account exists and its id is not blank;
        // otherwise every account is searched.
        if (!accountID.trim().isEmpty()) {
            sbu.append(" and accountId='");
            sbu.append(escapeLiteral(accountID));
            sbu.append("' ");
        }
        sbu.append(" and ");
        sbu.append(type.getDbName());
        sbu.append(" like '%");
        // Single quotes are doubled for the SQL literal. For the draft type, account "A1", field F
        // and key o'k the result is " flags.DRAFT=1 and flags.TRASHED=0  and accountId='A1'  and F
        // like '%o''k%' order by receivedDate desc".
        sbu.append(searchKey.replace("'", "''"));
        sbu.append("%' ");
        sbu.append("order by receivedDate desc");

        return sbu.toString();
    }

    /**
     *
     * checkSpecialChars:(检查特殊字符)
     * @param key
     * @return boolean
     */

    public boolean checkSpecialChars(String key) {
        boolean ret = true;
        // Only a key that equals one listed character is rejected, so "*" fails while "a*" passes.
        // Either check can clear the flag, and neither one sets it back.
        if (key.equals("\"") || key.equals("\\") || key.equals("/")
                || key.equals("\b") || key.equals("\f") || key.equals("\n")
                || key.equals("\r") || key.equals("\t")) {
            ret = false;
        }

        if (key.equals("?") || key.equals("^") || key.equals("$") || key.equals("*")) {
            ret = false;
        }
        return ret;
    }

    /**
     *
     * clearSearchFieldValue:(清空搜索值)
     */

    public void clearSearchFieldValue() {
        searchField.setText("");
    }


    public List<String> queryLikeContacts(String key) {
        // Finds contacts whose address or name starts with the key (prefix match, unlike the
        // contains match on message fields) and returns their ids. A failed query is logged and
        // yields an empty list.
        List<String> retDatas = new ArrayList<String>();
        Map<String, String> tempData = new HashMap<String, String>();
        StringBuilder sb = new StringBuilder();
        sb.append(" contactAddr like '");
        sb.append(key.replace("'", "''"));
        sb.append("%'");
        sb.append(" or ");
        sb.append(" contactName like '");
        sb.append(key.replace("'", "''"));
        sb.append("%'");
        List<ChannelContact> contacts = null;
        try {
            JSONObject query = new JSONObject();
            query.put("CONTACTQUERYSQL", sb.toString());
            contacts = ChannelProcessor.queryChnlContactBySql(query);
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
        if (contacts != null && !contacts.isEmpty()) {
            for (ChannelContact contact : contacts) {
                // Contacts are keyed by address, so contacts sharing an address keep only the last
                // id read. The returned ids follow HashMap iteration order, not query order.
                tempData.put(contact.getContactAddr(), contact.getContactId());
            }
        }

        for (Map.Entry<String, String> me : tempData.entrySet()) {
            retDatas.add(me.getValue());
        }
        return retDatas;
    }


    private String createQuerySqlByContact(SearchType type, String key, List<String> queryKeys) {
        String flagsSql = "";
        // Uses the same type-to-flags mapping and account filter as createQuerySql; only the field
        // condition differs.
        String accountID = ChannelNativeCache.getCurChannelAccount() == null ? "" : ChannelNativeCache.getCurChannelAccount().getId();
        String channelType = ChannelNativeCache.getCurChannelType();
        if (CHNL_MAIL_TYPE_DEFAULT.equals(channelType)) {
            flagsSql = " flags.DRAFT=0 and flags.TRASHED=0 ";
        } else if (CHNL_MAIL_TYPE_DRAFT.equals(channelType)) {
            flagsSql = " flags.DRAFT=1 and flags.TRASHED=0 ";
        } else if (CHNL_MAIL_TYPE_TRASHED.equals(channelType)) {
            flagsSql = " flags.TRASHED=1 ";
        } else {
            flagsSql = " flags.DRAFT=0 and flags.TRASHED=0 ";
        }

        StringBuilder sbu = new StringBuilder();
        sbu.append(flagsSql);
        if (!accountID.trim().isEmpty()) {
            sbu.append(" and accountId='");
            sbu.append(escapeLiteral(accountID));
            sbu.append("' ");
        }

        // The condition matches the key anywhere in the field, or the field exactly equal to any
        // found contact id.
        sbu.append(createCondition(type.getDbName(), key, queryKeys));

        sbu.append(" order by receivedDate desc");

        return sbu.toString();
    }


    private String createCondition(String field, String key, List<String> queryKeys) {
        // For field F, key "ann" and ids [c1, c2] the result is " and ( F like '%ann%'   or  F =
        // 'c1'  or  F = 'c2' ) ". A null or empty id list leaves only the like clause.
        String retStr = " and ( " + field + " like '%" + key.replace("'", "''") + "%'  ";
        if (queryKeys != null && !queryKeys.isEmpty()) {
            for (String str : queryKeys) {
                retStr += " or  " + field + " = '" + escapeLiteral(str) + "' ";
            }
        }
        retStr += ") ";
        return retStr;
    }

    private static String escapeLiteral(String value) {
        // Doubles each single quote for a SQL string literal; a null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    public ChannelAccountChangeCtlr getChnlAccChangeCtlr() {
        return accountChange;
    }

    public void updateAccounts() {
        // Refreshes the account figures through the account controller.
        accountChange.updateNums();
    }
}
