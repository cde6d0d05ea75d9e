/*
 * Builds the panel that turns a channel message into a to-do entry with a start time, an end time
 * and a reminder, and shows it inside its own internal frame. The static showDialog entry point
 * sizes the frame, builds the panel into it and displays it; the private constructor stacks a tip
 * label, the two time editors, the reminder combo box, a divider line and the OK/Cancel buttons.
 * On OK the panel validates the times, runs a conflict check for a to-do item titled with the
 * message subject, and either hands the data to ChannelProcessor and closes the frame or opens a
 * conflict-resolution frame whose rename result re-enters through conflictResolved. The hosting
 * frame is shared state: the panel reads its width for sizing, shows alerts over it and closes it.
 */
package com.dordenia.app.channel.view.element;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.constant.GUIConstants;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.util.ChannelUtil;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ConflictResolvedListener;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolveFrame;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolvePanel;
import com.dordenia.app.explorer.widget.iseditor.view.model.PipsConflictResolveModel;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public final class MailToDoDialog extends JPanel implements ActionListener, ConflictResolvedListener {

    private static final long serialVersionUID = -6773426696500565958L;

    private final UIAdapterUtil adapterUtil = UIAdapterUtil.getInstance();

    /**
     * Global spacing unit read once in the constructor; it feeds the editor widths, the reminder
     * combo's left gap and the button gap.
     */
    private final int space;

    private final ODatetimeEditor startDatetimeEditor = new ODatetimeEditor(); // 开始时间

    private final ODatetimeEditor endDatetimeEditor = new ODatetimeEditor(); // 结束时间

    /**
     * Created in createAlarmPanel; its item order is what getAlarmData's switch indexes, so both
     * must change together.
     */
    private OComboBox cmbAlarm; // 提醒时间

    private final ChannelMessage channelMessage; // 转待办的消息

    /**
     * The frame that hosts this panel; alerts are shown over it and it is closed after a save or a
     * cancel.
     */
    private ONormalFrame palertdialog;

    // 默认开始、结束时间
    private Long defaultStartTime;

    /**
     * Set together with defaultStartTime when the time panel is built; checkInputData puts these
     * values back into an editor whose input fails validation.
     */
    private Long defaultEndTime;

    // 外部调用入口
    public static void showDialog(ChannelMessage channelMessage) {
        // 决定dialog size
        int width = UIAdapterUtil.getInstance().getLocalBaseSize(
                "CHANNEL_MAILTODO_DIALOG_WIDTH");
        int height = UIAdapterUtil.getInstance().getLocalBaseSize(
                "CHANNEL_MAILTODO_DIALOG_HEIGHT");

        // 创建ONormalFrame
        ONormalFrame baseDialog = new ONormalFrame(
                UIAdapterUtil.getInstance().getLocalString(
                        "Channel_Msg_Todo_Set"), "ChannelIFrame", false, new boolean[3]);

        // The size must be set before the panel is constructed, because createTimePanel and
        // createAlarmPanel derive editor widths from the frame's width at that moment.
        baseDialog.setSize(width, height);
        baseDialog.setMaximizable(false);
        baseDialog.setIconifiable(false);
        baseDialog.setFrameIcon(GUIConstants.FRAMEICON_CHANNEL);
        // 创建MailToDoDialog，添加到ONormalFrame中
        MailToDoDialog mailToDoDialog = new MailToDoDialog(channelMessage, baseDialog);
        baseDialog.setWorkPane(mailToDoDialog);

        // The owner is the channel's internal frame held in ChannelNativeCache.
        baseDialog.setFrameOwner(ChannelNativeCache.getChannelIFrame());

        ChannelUtil.showDialogInApp(baseDialog);
    }

    // 构造
    private MailToDoDialog(ChannelMessage cm, ONormalFrame dialog) {
        this.channelMessage = cm;
        this.palertdialog = dialog;

        space = adapterUtil.getGlobalBaseSize("SPACING");
        // 1) init ui layout
        this.setBackground(Color.WHITE);
        // The five row slots and their gaps (20, 20, 48, 16) match the five add calls below in
        // order, so adding or removing a row means editing this row spec too.
        this.setLayout(new MigLayout(
                "fillx, insets 26 0 0 0",
                "[]",
                "[]20[]20[]48[]16[]"));

        // 2) add components
        this.add(createTipLabel(), "gapleft 10, wrap");
        this.add(createTimePanel(), "gapleft 10, wrap");
        this.add(createAlarmPanel(), "gapleft 10, wrap");
        // growx stretches the divider across the panel; the line component paints itself edge to
        // edge at its current width.
        this.add(createLine(), "growx, wrap");
        // The button row is right-aligned with a 22-pixel right gap and, as the last row, is added
        // without wrap.
        this.add(createButtonPanel(), "gapright 22, right");
    }

    private JLabel createTipLabel() {

        // 提示信息
        JLabel label = new JLabel(adapterUtil.getLocalString("Channel_Msg_Todo_Title"));
        label.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        return label;
    }

    private JPanel createTimePanel() {
        // start time panel
        JPanel panel = new JPanel(new MigLayout("fillx, insets 0 0 0 0"));
        panel.setOpaque(false);

        // Editor width is a quarter of the frame width plus ten spacing units; for example a
        // 600-pixel frame with space 4 gives 150 + 40 = 190.
        int width = (this.palertdialog.getWidth() / 4) + 10 * space;

        // is start time label
        JLabel startLabel;
        startLabel = new JLabel(adapterUtil.getLocalString("Channel_Msg_Todo_Start"));

        startLabel.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        panel.add(startLabel);

        // is start time editor
        panel.add(startDatetimeEditor, "w " + width + ", h "
                + adapterUtil.getGlobalBaseSize("COMP_HEIGHT"));

        // The default start is one hour (3,600,000 ms) after the moment the panel is built, so it
        // passes the not-in-the-past check unless the dialog stays open longer than that.
        defaultStartTime = System.currentTimeMillis() + 3600000L; // 1H
        startDatetimeEditor.getModel().setDate(new Date(defaultStartTime));

        // 结束时间
        JLabel endLabel = new JLabel(
                adapterUtil.getLocalString("Channel_Msg_Todo_End"));
        endLabel.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        panel.add(endLabel, "gapleft 20");

        // is end time editor
        defaultEndTime = defaultStartTime + 3600000L; // 1H

        endDatetimeEditor.getModel().setDate(new Date(defaultEndTime));

        panel.add(endDatetimeEditor, "w " + width + ", h "
                + adapterUtil.getGlobalBaseSize("COMP_HEIGHT"));

        return panel;
    }

    private JPanel createAlarmPanel() {
        // alarm panel
        JPanel panel = new JPanel(new MigLayout("fillx, insets 0 0 0 0"));
        panel.setOpaque(false);

        // Uses the same width formula as the time editors so the combo box lines up with them.
        int width = (this.palertdialog.getWidth() / 4) + 10 * space;

        // 提醒label
        JLabel alarmLabel;
        alarmLabel = new JLabel(adapterUtil.getLocalString("Channel_Msg_Todo_Alarm"));
        alarmLabel.setFont(adapterUtil.getGlobalFont("BODY_FONT"));
        panel.add(alarmLabel);

        // 提醒 combo box
        cmbAlarm = new OComboBox(new String[]{
                adapterUtil.getLocalString("Channel_Msg_Todo_Nothing"),
                "5" + adapterUtil.getGlobalString("Widget_DataTime_Minute"),
                "10" + adapterUtil.getGlobalString("Widget_DataTime_Minute"),
                "15" + adapterUtil.getGlobalString("Widget_DataTime_Minute"),
                "30" + adapterUtil.getGlobalString("Widget_DataTime_Minute"),
                "1" + adapterUtil.getGlobalString("Widget_DataTime_Hour"),
                "2" + adapterUtil.getGlobalString("Widget_DataTime_Hour"),
                "4" + adapterUtil.getGlobalString("Widget_DataTime_Hour"),
                "6" + adapterUtil.getGlobalString("Widget_DataTime_Hour"),
                "12" + adapterUtil.getGlobalString("Widget_DataTime_Hour"),
                "1" + adapterUtil.getGlobalString("Widget_DataTime_Day"),
                "2" + adapterUtil.getGlobalString("Widget_DataTime_Day"),
                "3" + adapterUtil.getGlobalString("Widget_DataTime_Day"),
                "1" + adapterUtil.getGlobalString("Widget_DataTime_Week")});

        // The left gap is seven and a half spacing units; with space 4 that is 28 + 2 = 30 pixels.
        panel.add(cmbAlarm, "gapleft " + (space * 7 + space / 2) + ",w " + width
                + ", h " + adapterUtil.getGlobalBaseSize("COMP_HEIGHT"));

        return panel;
    }

    private JComponent createLine() {
        // An anonymous component that draws only a one-pixel horizontal line along its top edge;
        // it has no other content.
        return new JComponent() {

            private static final long serialVersionUID = 1297045166818250624L;

            @Override
            protected void paintComponent(Graphics g) {
                g.setColor(adapterUtil.getGlobalColor("BLACK_PER"));
                g.drawLine(0, 0, this.getWidth(), 0);
            }
        };
    }

    private JPanel createButtonPanel() {
        // FlowLayout.LEFT with the spacing unit as the horizontal gap places OK and Cancel side by
        // side.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, space, 0));
        panel.setOpaque(false);

        // OK
        OButtonEx confirmBtn = new OButtonEx();
        confirmBtn.setText(adapterUtil.getLocalString("Channel_Save_Sure"));
        confirmBtn.setPreferredSize(confirmBtn.getDefaultSize());
        confirmBtn.setActionCommand("confirm");
        confirmBtn.addActionListener(this);
        panel.add(confirmBtn);

        // Cancel
        OButtonEx cancelBtn = new OButtonEx();
        cancelBtn.setText(adapterUtil.getGlobalString("Global_Button_Cancel"));
        // The cancel button reuses the confirm button's default size so both buttons come out the
        // same size.
        cancelBtn.setPreferredSize(confirmBtn.getDefaultSize());
        cancelBtn.setActionCommand("cancel");
        cancelBtn.addActionListener(this);
        panel.add(cancelBtn);

        return panel;
    }

    /**
     * Returns true only when the start is not earlier than now and the end is at least one minute
     * after the start. Each failure shows a warning over the host frame, restores only the
     * offending editor to its default, and returns false at once, so the end time is checked only
     * once the start is valid.
     */
    private boolean checkInputData() {
        boolean ret = true;
        Date startDate = startDatetimeEditor.getModel().getDate();
        Date endDate = endDatetimeEditor.getModel().getDate();
        // 检查开始时间是否比现在晚
        if (startDate.getTime() < System.currentTimeMillis()) {
            // 弹出warn对话框，选中的时间不能比现在早
            String TitleCg = adapterUtil.getLocalString("Channel_Alert_Tips");
            String messageCg = adapterUtil.getLocalString("Channel_Msg_Todo_Error1");

            OAlertFrame alertdialog = new OAlertFrame(TitleCg, "ChannelIFrame", messageCg, OConfirmFrame.ConfirmType.WARN);

            ChannelUtil.showDialogInDialog(this.palertdialog, alertdialog);

            this.startDatetimeEditor.getModel().setDate(new Date(defaultStartTime));
            ret = false;
            return ret;
        }
        // 判断结束时间与开始时间之差，是否小于1分钟
        if (endDate.getTime() - startDate.getTime() < 60000L) {
            // 弹出warn对话框，结束时间不能与开始时等或早于开始时间
            String TitleCg = adapterUtil.getLocalString("Channel_Alert_Tips");
            String messageCg = adapterUtil.getLocalString("Channel_Msg_Todo_Error2");

            OAlertFrame alertdialog = new OAlertFrame(TitleCg, "ChannelIFrame", messageCg, OConfirmFrame.ConfirmType.WARN);

            ChannelUtil.showDialogInDialog(this.palertdialog, alertdialog);

            this.endDatetimeEditor.getModel().setDate(new Date(defaultEndTime));
            ret = false;
            return ret;
        }
        return ret;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Buttons are told apart by the action command strings set in createButtonPanel.
        if ("confirm".equals(e.getActionCommand())) {
            if (!this.checkInputData()) {
                return;
            }

            // The conflict check runs only after validation passes; when it reports a conflict the
            // panel stays open and saving waits for conflictResolved.
            ConflictResolutionEx conflict = startConflictCheck();

            if (conflict.isConflict()) {
                showISConflictFrame(conflict);
            } else {
                // Without a conflict, the message subject becomes the to-do title and the reminder
                // is passed as minutes from getAlarmData.
                ChannelProcessor.toFireMessageToDo(channelMessage.getSubject(), startDatetimeEditor.getModel().getDate(), endDatetimeEditor.getModel().getDate(), getAlarmData());
                this.palertdialog.close();
            }

        } else if ("cancel".equals(e.getActionCommand())) {
            this.palertdialog.close();
        }
    }

    /**
     * Describes a whole-create of a to-do item under a fixed category path, titled with the
     * message subject, and runs the check immediately so the caller can read isConflict on the
     * returned object.
     */
    private ConflictResolutionEx startConflictCheck() {
        Map<String, Object> mapdata = new HashMap<String, Object>();
        mapdata.put("usetype", OISEditorFactory.OISEditorType.WHOLE_CREATE);
        String percpath = "生活内容-一般信息-一般待办事宜";
        mapdata.put("percpath", percpath);
        mapdata.put("localtitle", channelMessage.getSubject());
        mapdata.put("filetype", FileTypeUtil.DEFAULT_DFORMAT);

        List<String> existLabels = OISEditorProcessor.getExistLabels(
                percpath, "");
        String label = "一般待办事宜";
        // When getExistLabels returns null or an empty list the fixed default label is kept;
        // otherwise the first existing label is used.
        if (existLabels != null && !existLabels.isEmpty()) {
            label = existLabels.get(0);
        }
        mapdata.put("label", label);

        ConflictResolutionEx conflict = new ConflictResolutionEx(mapdata);
        conflict.startcheck();
        return conflict;
    }

    /**
     * Registering this panel as the listener is what routes the user's choice back into
     * conflictResolved; the new frame is then locked against the parent frame found from this
     * panel's component hierarchy.
     */
    public void showISConflictFrame(ConflictResolutionEx conflict) {

        PipsConflictResolveModel model = new PipsConflictResolveModel(
                conflict.getMapResolutionType(),
                conflict.getMapResolutionData());
        OConflictResolvePanel panel = new OConflictResolvePanel(model);
        panel.addConflictResolvedListener(this);
        OConflictResolveFrame frame = new OConflictResolveFrame(panel);
        frame.setTitle(adapterUtil.getGlobalString("Channel_Alert_Tips"));
        frame.setFrameClass("ChannelIFrame");
        frame.open();
        ONormalFrame parent = OISEditorTool.getParentFrame(this);
        frame.lockFrame(parent);
    }

    @Override
    public void conflictResolved(ConflictResolvedEvent event) {
        // Only the rename resolution saves from here; any other resolution type leaves this dialog
        // open and saves nothing.
        if (event.getResolutionType() == ConflictResolutionEx.ResolutionType.RENAME) {

            // Validation runs again because time passes while the conflict frame is open, and the
            // chosen start may have fallen behind the current time.
            if (!this.checkInputData()) {
                return;
            }

            // The renamed title is read from the event value, which is cast to a HashMap and
            // queried under the same "localtitle" key used when the conflict check was built.
            String newTitle = (String) ((HashMap) event.getValue()).get("localtitle");

            ChannelProcessor.toFireMessageToDo(newTitle, startDatetimeEditor.getModel().getDate(), endDatetimeEditor.getModel().getDate(), getAlarmData());
            this.palertdialog.close();
        }
    }

    /**
     * @function 获取提醒对应的分钟数
     */
    private int getAlarmData() {

        // Index 0 is the "nothing" entry and yields 0; each other index maps to the minutes of the
        // matching combo item.
        int timebeforealarm = 0;
        if (cmbAlarm.getSelectedIndex() != 0) {
            int alarmselectindex = cmbAlarm.getSelectedIndex();

            // The unit values are minutes, not milliseconds: an hour is 60, a day is 1,440 and a
            // week is 10,080.
            int misofmin = 1;
            int misofhour = 60 * misofmin;
            int misofday = 24 * misofhour;
            int misofweek = 7 * misofday;

            switch (alarmselectindex) {
                case 1:
                    timebeforealarm = 5 * misofmin;
                    break;
                case 2:
                    timebeforealarm = 10 * misofmin;
                    break;
                case 3:
                    timebeforealarm = 15 * misofmin;
                    break;
                case 4:
                    timebeforealarm = 30 * misofmin;
                    break;
                case 5:
                    timebeforealarm = misofhour;
                    break;
                case 6:
                    timebeforealarm = 2 * misofhour;
                    break;
                case 7:
                    // Index 7 is the four-hour entry, giving 4 × 60 = 240 minutes.
                    timebeforealarm = 4 * misofhour;
                    break;
                case 8:
                    timebeforealarm = 6 * misofhour;
                    break;
                case 9:
                    timebeforealarm = 12 * misofhour;
                    break;
                case 10:
                    timebeforealarm = misofday;
                    break;
                case 11:
                    timebeforealarm = 2 * misofday;
                    break;
                case 12:
                    timebeforealarm = 3 * misofday;
                    break;
                case 13:
                    // Index 13, the one-week entry, gives 7 × 24 × 60 = 10,080 minutes.
                    timebeforealarm = misofweek;
                    break;
                // An index outside 1–13 leaves the result at 0, the same as no reminder.
                default:
                    break;
            }
        } else {
            timebeforealarm = 0; // Cancel alarm request for the current item.
        }

        return timebeforealarm;
    }
}
