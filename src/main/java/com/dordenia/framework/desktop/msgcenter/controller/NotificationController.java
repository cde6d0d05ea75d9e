/*
 * Connects MessageCenter to the desktop by registering as a message listener and keeping the
 * taskbar notification button's counter in step with unchecked messages. Each incoming message is
 * shown as a dialog, an opened frame or a taskbar popup, chosen by its notify policy, broadcast
 * policy and type. Pressing the notification button builds or reactivates a message list frame,
 * with notified messages grouped into folders by creation day, newest first. The frame's confirm
 * button deletes every listed message and empties the frame. Construction needs the desktop frame
 * to exist already.
 */
package com.dordenia.framework.desktop.msgcenter.controller;

import com.dordenia.framework.desktop.base.view.OBaseDesktopFrame;
import com.dordenia.framework.desktop.base.view.OBaseDesktopPane;
import com.dordenia.framework.desktop.msgcenter.DefaultMsgDialog;
import com.dordenia.framework.desktop.msgcenter.MessageListFrame;
import com.dordenia.framework.desktop.msgcenter.ODrawerFolderPane;
import com.dordenia.framework.desktop.msgcenter.ODrawerItemList;
import com.dordenia.framework.desktop.taskbar.view.OTaskbar;
import com.dordenia.framework.desktop.taskbar.widget.view.ONotificationButton;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.BroadcastPolicy;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.msgcenter.core.MessageCenterEvent;
import com.dordenia.framework.msgcenter.core.MessageCenterListener;
import com.dordenia.framework.msgcenter.core.NotifyUserPolicy;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.desktop.ONotificationPopmenu;
import com.dordenia.framework.widget.desktop.model.NoticePanelViewModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * 处理消息中心. 处理消息Message Message标记是否展示
 *
 */
@SuppressWarnings("unused")
public class NotificationController implements MessageCenterListener {

    private OTaskbar taskbar;
    private OBaseDesktopPane desktopPane;
    private ONotificationButton ntBt;
    private ONotificationPopmenu popmenu;
    private NoticePanelViewModel noticePanelViewmodel;
    private Message message;
    /**
     * Message currently shown in the taskbar popup. It is set on the event thread in showMessage
     * and marked checked when the popup's note pane is pressed.
     */
    private Message popupMessage;
    MessageListFrame listFrame;
    // viewmodel的标记
    private boolean display;

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }
    // 私有常量
    private static SimpleDateFormat formatY = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat formatD = new SimpleDateFormat("MM-dd");
    private static SimpleDateFormat formatH = new SimpleDateFormat("HH:mm");

    public static final int NAV_SEQUENCE = 0;
    public static final int NAV_CATEGORY = 1;

    private String countText = "";
    private MessageCenter manager;

    /**
     * 构造方法
     *
     * @param taskbar
     * 桌面任务栏
     */
    public NotificationController(OTaskbar taskbar) {
        // Reads the desktop pane from the static desktop frame, so that frame must be created
        // before this controller.
        desktopPane = OBaseDesktopFrame.frame.getDesktopPane();
        this.taskbar = taskbar;
        noticePanelViewmodel = new NoticePanelViewModel();

        popmenu = new ONotificationPopmenu();
        popmenu.getNotePane().addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent me) {
                // Marks the message shown in the popup as
                // checked.
                popupMessage.setChecked(true);
                manager.updateMessage(popupMessage);
            }
        });

        ntBt = this.taskbar.getNotificationButton();
        ntBt.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent me) {
                showMessageList();
            }
        });

        //事件监听
        manager = MessageCenter.getInstance();
        // From here on, every message event reaches notifyMessage.
        manager.registerMessageListener(this);

        //对角标初始化
        List<Message> msglist = manager.queryMessage("notified = true and checked = false");
        // The badge starts from the number of notified but unchecked messages. That count is
        // passed with UPDATE, as when clearing to 0, while new messages pass 1 with INSERT.
        if (!msglist.isEmpty()) {
            ntBt.actionNotification(msglist.size(), ONotificationButton.NOTIFICATION_DATA_UPDATE);
        }
    }

    public String getCount() {
        return this.countText;
    }

    /**
     * Copies the popup message's title, content and formatted creation time into the view model
     * and pushes it to the note pane. The content is cast to String, so it must be text; the icon
     * path is fixed.
     */
    private void updateStatus() {
        noticePanelViewmodel.setAppIconPath("/desktop/taskbar/info/email_notification.png");
        noticePanelViewmodel.setTitle(popupMessage.getTitle());
        noticePanelViewmodel.setContent((String) popupMessage.getContent());
        noticePanelViewmodel.setDate(toDate(popupMessage.getCreatetime()));

        popmenu.getNotePane().setViewModel(noticePanelViewmodel);
    }

    private void setEmpty() {
    }

    /**
     * Formatting today's date as yyyy-MM-dd and parsing it back gives midnight today; if parsing
     * fails, the current instant is used instead. Anything before that boundary shows as
     * month-day, and anything at or after it shows as hour:minute. For example, yesterday 23:10
     * gives a MM-dd string, and today 09:05 gives "09:05".
     */
    private static String toDate(java.util.Date date) {
        java.util.Date today;
        String timestr = formatY.format(new java.util.Date());

        try {
            today = formatY.parse(timestr);
        } catch (ParseException pe) {
            today = new java.util.Date();
        }

        if (today.getTime() - date.getTime() > 0) {
            timestr = formatD.format(date);
        } else {
            timestr = formatH.format(date);
        }

        return timestr;
    }
    public static UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();
    /**
     * Icon passed to DefaultMsgDialog; it stays null unless code outside this class sets it.
     */
    public Image image = null;
    /**
     * Confirm-button listener installed by the latest showMessageList, kept so that a reused frame
     * can drop it before a new one is added.
     */
    public ActionListener preListener = null;

    @Override
    public void notifyMessage(MessageCenterEvent mce) {
        message = mce.getMessage();
        showMessage(message);
    }

    /**
     * 显示/隐藏消息提示
     *
     *
     */
    private void showMessage(Message message) {

        // Notify type 0 suppresses display. Only broadcast type 0 is acted on, and within it only
        // the three notify/message type pairs below do anything.
        final NotifyUserPolicy npolicy = message.getNotifyUserPolicy();
        int ntype = npolicy.getType();

        BroadcastPolicy bpolicy = message.getBroadcastPolicy();
        int btype = bpolicy.getType();
        
        final int type = message.getType();

        if (ntype == 0) {
            return;
        }

        switch (btype) {
            case 0:
                if (ntype == 1 && type == 0) {
                    // Dialog of size 500x150 showing the message's title, text content and checked
                    // flag.
                    DefaultMsgDialog frame = new DefaultMsgDialog(message.getTitle(), (String) message.getContent(), message.isChecked(), image, 500, 150, false);
                    frame.open(2);
                } else if (ntype == 1 && type == 4) {
                    // Content that is not an OBaseFrame is ignored; otherwise the frame is opened
                    // and the badge goes up by one.
                    if (message.getContent() instanceof OBaseFrame) {
                        OBaseFrame frame = (OBaseFrame) message.getContent();
                        frame.open(2);
                        ntBt.actionNotification(1, ONotificationButton.NOTIFICATION_DATA_INSERT);
                    }
                } else if (ntype == 2 && type == 0) {
                    // Copied into a final local so the deferred runnable shows this message, even
                    // if a later event reassigns the message field first.
                    final Message shown = message;
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            popupMessage = shown;
                            //增加件数
                            ntBt.actionNotification(1, ONotificationButton.NOTIFICATION_DATA_INSERT);
                            updateStatus();
                            // 改变弹出窗口展示的内容
                            if (popmenu.isVisible()) {
                                //如果当前弹出框是打开的
                                popmenu.delayAnimation();
                            } else {
                                popmenu.showPopmenu(ntBt, -1, -110);
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds one message to a day list as a two-line item, title then text content. Its id is
     * recorded in the pane so the confirm button can delete it, and an unchecked message raises
     * the pane's unread count.
     */
    private void createItemToList(Message msg, ODrawerFolderPane pane, ODrawerItemList itemlist) {
        String item_id = msg.getId();
        String item_title = msg.getTitle();
        String item_content = (String) msg.getContent();
        boolean item_checked = msg.isChecked();
        List<String> ItemContent = new ArrayList<String>();
        ItemContent.add(item_title);
        ItemContent.add(item_content);
        pane.getLists().add(msg.getId());
        if (item_checked == false) {
            pane.setUnreadNum(pane.getUnreadNum() + 1);
        }
        itemlist.addItem(item_id, null, ItemContent, item_checked);
    }

    private void showMessageList() {

        // A new folder pane is built on every press, so folders and unread totals reflect the
        // current store.
        final ODrawerFolderPane pane = new ODrawerFolderPane();
        boolean isActive = false;
        if (listFrame != null) {
            // A frame that FrameManager still lists is activated and kept. Otherwise a new 650x400
            // frame replaces it.
            if (FrameManager.getInstance().getAllFrames().contains(listFrame)) {

                listFrame.active();
                isActive = true;
            } else {
                listFrame = new MessageListFrame(650, 400);
            }
        } else {
            listFrame = new MessageListFrame(650, 400);
        }

        // A reused frame still carries the previous confirm listener, which deletes the old pane's
        // ids; removing it leaves exactly one listener per press.
        if (isActive) {
            listFrame.getBtnYes().removeActionListener(preListener);
        }
        // Deletes by the ids gathered into this pane, then swaps the work pane for the empty
        // panel. The button is disabled so it cannot run again on the emptied list.
        preListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                //清空时减件数
                ONotificationButton tmpBtn = taskbar.getNotificationButton();
                tmpBtn.actionNotification(0, ONotificationButton.NOTIFICATION_DATA_UPDATE);
                boolean bool = manager.deleteMessage(pane.getLists());
                if (bool == false) {
                    OriLog.getLogger(NotificationController.class).error(" delete all messages error!");
                }
                listFrame.getWorkpane().removeAll();
                listFrame.setWorkPane(listFrame.noMessagePanel());
                listFrame.getBtnYes().setEnabled(false);
                listFrame.revalidate();
                listFrame.repaint();
            }
        };
        listFrame.getBtnYes().addActionListener(preListener);
        pane.setAnimated(true);
        pane.setBtn(ntBt);

        // Only notified messages are fetched, newest first; the day grouping below relies on this
        // order.
        List<Message> msglist = manager.queryMessage("notified = true  order by createtime desc");
        //第一步：定时分界限，静态静态Calender获取当前时间，今日
        java.util.Calendar now = java.util.Calendar.getInstance();
        // now becomes midnight today and then serves as the lower boundary of the day currently
        // being filled.
        now.setTime(new Date());
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        //第二步：消息列表展示

        /*
         * 标签名称为今日
         * 
         */
        String capName = adapterUtil.getGlobalString("Desktop_MessageCenter_Today");
        ODrawerItemList itemlist = new ODrawerItemList();

        // 监听选择状态
        itemlist.getModel().addChangeListener(pane);
        itemlist.getModel().addSelectionListener(pane);

        // Example: for messages created today 10:00, today 08:00 and yesterday 15:00, the first
        // two fill the today list. The third closes that list as a folder captioned with the today
        // label and "(2)". It then starts a new list captioned with yesterday's date and, being
        // last, closes it with "(1)".
        for (int x = 0; x < msglist.size(); x++) {
            java.util.Calendar tmp = java.util.Calendar.getInstance();
            tmp.setTime(msglist.get(x).getCreatetime());
            // A message later than the boundary belongs to the list currently being filled.
            if (now.before(tmp)) {
                //放入当日联系人条目(当前时间之后的值)
                createItemToList(msglist.get(x), pane, itemlist);

                //判断是否为当日最后一个，是则添加到pane面板
                if (x == msglist.size() - 1) {
                    //如果组件中没有消息条目则不创建该分组状态 
                    int sum = itemlist.getItems().size();
                    if (sum > 0) {
                        itemlist.addContactFolderUpdateListener(pane);
                        itemlist.setSize(itemlist.getCompWidth(), itemlist.getComHeight());
                        itemlist.addReadListener(pane);
                        pane.addFolder(capName + "(" + sum + ")", itemlist);
                    }

                }
            } else {
                //执行下面操作并设置并新建一个pane面板
                //将此时的Pane面板放于中联系人组件中，重新创建新的List面板
                //Pane面板放于联系人组件中
                //如果组件中没有消息条目则不创建该分组状态
                int sum = itemlist.getItems().size();
                // Reaching an older message closes the current day; its list, if non-empty,
                // becomes a folder captioned with its item count.
                if (sum > 0) {
                    itemlist.addContactFolderUpdateListener(pane);
                    itemlist.setSize(itemlist.getCompWidth(), itemlist.getComHeight());
                    itemlist.addReadListener(pane);
                    pane.addFolder(capName + "(" + sum + ")", itemlist);
                }

                //处理当天最后一个标签过后新建List操作
                if (x != 0) {
                    // At x == 0 the first list is still empty and is reused. Otherwise a new list,
                    // with the pane re-registered as its listener, starts the new day.
                    itemlist = null;
                    itemlist = new ODrawerItemList();
                    //重新添加监听器
                    itemlist.getModel().addChangeListener(pane);
                    itemlist.getModel().addSelectionListener(pane);
                }

                // Calendar months are zero-based, so one is added. The caption is year/month/day
                // without zero padding, e.g. 2 March ends in "/3/2".
                int month = tmp.get(Calendar.MONTH) + 1;
                capName = tmp.get(Calendar.YEAR) + "/" + month + "/" + tmp.get(Calendar.DAY_OF_MONTH);


                //处理当非今日联系人信息条目,放入itemlist中
                createItemToList(msglist.get(x), pane, itemlist);

                /*
                 * 判断跳出联系人后面是否还有条目，没有直接放入pane
                 */
                //判断是否为最后一个，是则添加到pane面板
                if (x == msglist.size() - 1) {
                    int count = itemlist.getItems().size();
                    if (count > 0) {
                        itemlist.addContactFolderUpdateListener(pane);
                        itemlist.setSize(itemlist.getCompWidth(), itemlist.getComHeight());
                        itemlist.addReadListener(pane);
                        pane.addFolder(capName + "(" + count + ")", itemlist);
                    }
                }

                // The new boundary is midnight of this message's day, so later messages from the
                // same day fall into the same list.
                tmp.set(Calendar.HOUR_OF_DAY, 0);
                tmp.set(Calendar.MINUTE, 0);
                tmp.set(Calendar.SECOND, 0);
                now = tmp;
            }

        }
        // Sets the badge to the unread count found while building, replacing whatever count it
        // held.
        if(pane.getUnreadNum() != 0) {
        	ntBt.actionNotification(pane.getUnreadNum(), ONotificationButton.NOTIFICATION_DATA_UPDATE);
        }
        JScrollPane jsp = null;

        // No folders means no notified messages, so the empty panel is shown and the confirm
        // button is disabled.
        if (pane.getTabs().isEmpty()) {
            listFrame.getBtnYes().setEnabled(false);
            listFrame.setWorkPane(listFrame.noMessagePanel());
        } else {
            pane.addChangeListener(listFrame);
            listFrame.getBtnYes().setEnabled(true);
            jsp = new JScrollPane(pane);

            //此为美化滑动条以及为面板添加内置滚轮
            OScrollBar vBar = new OScrollBar(JScrollBar.VERTICAL, Color.GRAY);
            OScrollBar hBar = new OScrollBar(JScrollBar.HORIZONTAL, Color.GRAY);
            jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            jsp.setVerticalScrollBar(vBar);
            jsp.setHorizontalScrollBar(hBar);
            jsp.setBorder(null);

            //保证每次都将原有的组件清空添加新面板以保证显示的东西全是最新的
            //若没有此项则每打开一次都将出现画面多了一部分的结果
            if (listFrame.getWorkpane() != null) {
                listFrame.getWorkpane().removeAll();
            }
            listFrame.setWorkPane(jsp);
        }

        // Only a newly created frame is opened, since a reused one was already activated above;
        // updateUI refreshes the frame in both cases.
        if (isActive == false) {
            listFrame.open();
        }
        listFrame.updateUI();
    }
}
