/*
 * Settings page for choosing which node fields are shown and active, using a SetNodePanel inside a
 * vertical scroll pane above a separator line and a save button. The node panel fires
 * "selectStateChanged" property events that enable or disable the save button. Clicking save
 * recomputes whether the selection really differs, requires exactly one open frame, then runs the
 * update on a SwingWorker under a waiting glass pane. A successful update rebuilds every child
 * through refresh(). The inner layout manager places all four children with absolute bounds
 * derived from the model's spacing unit.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.percept.apputil.SettingUtil;
import com.dordenia.app.explorer.percept.comp.SetNodePanel;
import com.dordenia.app.explorer.percept.setting.model.PipsSettingPageModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.OWaitingGlassPane;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;

/**
 * 信息库节点设置页面
 */
public class PipsSettingPage extends OSettingBasePane implements ActionListener
{
    /**
     * Created with the active time period. Its anonymous subclass ties the save button's enabled
     * state to the panel's own change flag.
     */
    private SetNodePanel setNodePanel;
    private JScrollPane scrollPane;
    private OTitleLine title;
    private OButtonEx btnOk;
    private JPanel line;

    // 等待框。
    private OWaitingGlassPane waittingPane;

    /**
     * Supplies the spacing unit getSpace() that every margin in the inner layout manager is a
     * multiple of.
     */
    private PipsSettingPageModel model;

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public PipsSettingPage()
    {
        // The model is assigned before initCompnents so the layout manager installed there can
        // read the spacing.
        model = new PipsSettingPageModel();
        initCompnents();
    }

    /**
     * Called by the constructor and by refresh(). Each call creates a new title, node panel,
     * scroll pane, line and button, and a new layout manager. The node panel is built from
     * whatever time period is active at that moment.
     */
    private void initCompnents()
    {
        this.setVisible(true);
        this.setOpaque(false);
        this.setLayout(new PipsSettingPageLayout());

        title = new OTitleLine();
        title.setPreferredSize(new Dimension(200, 200));
        title.setNameText("信息库节点设置");
        title.setLineColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));
        title.setTextColor(UIAdapterUtil.getInstance().getGlobalColor("DEEP_BLUE"));

        setNodePanel = new SetNodePanel(OISEditorProcessor.getActiveTimeperiod())
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Other property names are ignored, so the button only follows the node panel's
                // select-state flag.
                if (evt.getPropertyName().equals("selectStateChanged"))
                {
                    if (setNodePanel.isSelectStateChanged())
                    {
                        btnOk.setEnabled(true);
                    }
                    else
                    {
                        btnOk.setEnabled(false);
                    }
                }
            }
        };
        setNodePanel.setVisible(true);
        scrollPane = new JScrollPane(setNodePanel);
        scrollPane.setVerticalScrollBar(new OScrollBar(JScrollBar.VERTICAL));
        scrollPane.setHorizontalScrollBar(null);
        scrollPane.setBorder(null);

        btnOk = new OButtonEx("保存", OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);

        line = createLinePanel();

        btnOk.setActionCommand("OK");
        btnOk.addActionListener(this);
        // Save starts disabled and is enabled only by a "selectStateChanged" event reporting a
        // change.
        btnOk.setEnabled(false);

        add(title);
        add(scrollPane);
        add(line);
        add(btnOk);
    }

    /**
     * 刷新该页面
     *
     */
    public void refresh()
    {
        // Every child is dropped before initCompnents so the fields, which the layout reads, point
        // at the fresh components.
        this.removeAll();
        initCompnents();
        this.repaint();
    }

    // 创建分隔线面板
    private JPanel createLinePanel()
    {
        JPanel panel = new JPanel();
        panel.setBackground(UIAdapterUtil.getInstance().getGlobalColor(
                "TEXTBORDER_DISABLED_LIGHT_GRAY"));
        return panel;
    }

    private void doSetnode()
    {
        // A new glass pane is created for each save. done() hides this same instance.
        waittingPane = new OWaitingGlassPane(this);
        waittingPane.setText(adapter.getLocalString("Setting_TPTemplateChoosePanel_Ongoing_Update_data"));
        waittingPane.setVisible(true);

        SwingWorker worker = new SwingWorker()
        {

            @Override
            protected Object doInBackground() throws Exception
            {
                // The config map is read on the worker thread, while the wait pane covers the
                // page. The processor reports a failed save as false, which is raised here so
                // that done() shows it.
                if (!OISEditorProcessor.updatePIPSStructureParam(setNodePanel
                        .getConfigMap()))
                {
                    throw new Exception("信息库节点设置保存失败");
                }

                return true;
            }

            @Override
            protected void done()
            {
                // done() runs even when the update throws. On success the page is rebuilt before
                // the wait pane is hidden; on failure the wait pane is hidden, the error is shown
                // and the current selection is kept.
                Throwable failure = null;
                try
                {
                    get();
                }
                catch (Exception ex)
                {
                    // get() wraps an exception thrown in doInBackground, so the cause carries the
                    // original message, for example the save-failure message.
                    failure = ex.getCause() != null ? ex.getCause() : ex;
                }
                if (failure == null)
                {
                    refresh();
                    waittingPane.setVisible(false);
                    return;
                }
                waittingPane.setVisible(false);
                // The alert is attached to the settings frame that contains this page.
                OAppFrame settingFrame = SettingUtil
                        .getSettingFrame(PipsSettingPage.this);
                OAlertFrame alert = new OAlertFrame(adapter
                        .getGlobalString("Global_Title_Alert"), settingFrame
                        .getFrameClass(), failure.getMessage() != null ? failure
                        .getMessage() : failure.toString(),
                        OConfirmFrame.ConfirmType.WARN);
                alert.open();
                alert.lockFrame(settingFrame);
            }
        };
        worker.execute();
    }

    /**
     * Returns true when the edited configuration differs from the selected one. It first refreshes
     * the user's temporary config, then compares index 0 up to selectConfig.size()-1 by show name
     * and active flag, stopping at the first difference. For example, selected [A active, B
     * inactive] against edited [A active, B active] differs at index 1 and gives true. A null list
     * or an empty selectConfig gives false.
     */
    private boolean selectStateChange()
    {
        boolean flag = false;
        setNodePanel.updateUserTempConfig();
        List<Lifefield> userTempConfig = setNodePanel.getUserTempConfig();
        List<Lifefield> selectConfig = setNodePanel.getSelectConfig();
        if (userTempConfig != null
                && selectConfig != null)
        {
            for (int i = 0; i < selectConfig.size(); i++)
            {
                if ((!userTempConfig.get(i).getShowName().equals(
                        selectConfig.get(i).getShowName()))
                        || (userTempConfig.get(i).isActive() != selectConfig
                                .get(i).isActive()))
                {// 配置项有变化
                    flag = true;
                    break;
                }
                else
                {
                    flag = false;
                }
            }
        }
        return flag;
    }

    /**
     * 是否可以进行节点设置
     */
    private boolean checkCanSetNode()
    {
        // True only when the frame manager reports exactly one open frame. A null list, or any
        // other count, gives false, and the save is refused with a warning.
        List<OBaseFrame> allFrames = FrameManager.getInstance().getAllFrames();
        boolean flag = false;
        if (allFrames != null)
        {
            if (allFrames.size() == 1)
            {
                flag = true;
            }
            else
            {
                flag = false;
            }
        }
        return flag;
    }

    // 事件处理---------------------------------------------------
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // "OK" is the save button's command. The "CANCEL" branch does nothing.
        String command = e.getActionCommand();
        if (command.equals("OK"))
        {
            boolean statechange = selectStateChange();
            if (!statechange)
            {
                return;
            }

            if (!checkCanSetNode())
            {
                OAppFrame settingFrame = SettingUtil
                        .getSettingFrame(this);
                OAlertFrame alert = new OAlertFrame(adapter
                        .getGlobalString("Global_Title_Alert"), settingFrame
                        .getFrameClass(), adapter
                        .getLocalString("Setting_TPTemplateNodePanel_Stop_Task_Before_Modifiy_Field"),
                        OConfirmFrame.ConfirmType.WARN);
                alert.open();
                alert.lockFrame(settingFrame);
                return;
            }
            doSetnode();
        }

        else if (command.equals("CANCEL"))
        {
        }
    }

    /**
     * 页面布局管理器。
     */
    public class PipsSettingPageLayout implements LayoutManager
    {
        /**
         * Adding and removing are no-ops because layoutContainer positions the page's fields
         * directly rather than tracking components.
         */
        @Override
        public void addLayoutComponent(String name, Component comp)
        {
        }

        @Override
        public void removeLayoutComponent(Component comp)
        {
        }

        @Override
        public Dimension preferredLayoutSize(Container parent)
        {
            // The preferred size is a fixed 500x500 regardless of content, and the minimum size
            // returns the same value.
            Dimension dim = new Dimension(500, 500);
            return dim;
        }

        @Override
        public Dimension minimumLayoutSize(Container parent)
        {
            return preferredLayoutSize(parent);
        }

        @Override
        public void layoutContainer(Container parent)
        {
            // Horizontal margin is 6 spacing units and top margin is 4. With a space of 5 this
            // gives offsetx 30 and offsety 20.
            int offsetx = model.getSpace() * 6;
            int offsety = model.getSpace() * 4;
            int width = PipsSettingPage.this.getWidth();
            int height = PipsSettingPage.this.getHeight();
            if (width <= 0 || height <= 0)
            {
                // Layout is skipped until the page has a real size.
                return;
            }
            int titleLineH = adapter.getStringH(title.getNameTextFont());

            // 标题
            title.setBounds(offsetx,
                    offsety,
                    width - offsetx * 2,
                    titleLineH * 2);
            // The title is given two line heights, but the cursor advances only one line height
            // plus 2 spaces. With a line height of 20 and a space of 5, offsety goes from 20 to
            // 50.
            offsety += titleLineH;
            offsety += 2 * model.getSpace();

            // 设置页面
            int pageContentWidth = SettingUtil.getPageContentWidth() + 100;

            // The remaining height is split as page height minus button height, minus the current
            // offset, minus 12 spacing units. For example, 600 - 30 - 50 - 60 = 460.
            int scrollPaneHeight = height - adapter.getButtonH("FUNCTION") - offsety - 3 * model.getSpace() * 4;
            scrollPane.setBounds(4 * model.getSpace(),
                    offsety,
                    pageContentWidth,
                    scrollPaneHeight);
            line.setPreferredSize(new Dimension(pageContentWidth, 1));
            // The separator sits 1 space below the scroll pane and is 10 spaces from the left. It
            // is 2 pixels tall even though its preferred height is 1.
            line.setBounds(model.getSpace() * 10,
                    scrollPane.getY() + scrollPane.getHeight() + model.getSpace(),
                    pageContentWidth, 2);
            int btnOKW = adapter.getButtonW("FUNCTION",
                    btnOk.getFont(),
                    btnOk.getText());
            // The button's right edge sits 2*offsetx left of the content width, and the button is
            // 4 spaces below the line. With a content width of 700, offsetx of 30 and a button
            // width of 80, x = 700 - 60 - 80 = 560.
            btnOk.setBounds(pageContentWidth - 2 * offsetx - btnOKW,
                    line.getY() + 4 * model.getSpace(),
                    btnOKW,
                    adapter.getButtonH("FUNCTION"));
            revalidate();
            repaint();
        }
    }

}
