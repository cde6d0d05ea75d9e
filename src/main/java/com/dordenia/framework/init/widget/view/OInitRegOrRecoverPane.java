/*
 * Shows the first step of system initialization: a choice between registering and restoring from a
 * backup, as titles, a divider line and two label-button pairs placed by the inner CustomerLayout.
 * Only the recover button gets a listener here, and getBtnReg exposes the register button. A
 * recover click opens a single-file chooser filtered by the backup extension and keeps both
 * buttons disabled while the chooser is open. A picked file is stored in filepath and a
 * confirmation dialog opens. Confirming closes the dialog and hands filepath to
 * BackupAndRestoreService to start the restore.
 */
package com.dordenia.framework.init.widget.view;

import com.dordenia.framework.init.base.view.OInitBasePane;
import com.dordenia.framework.sysmanage.service.BackupAndRestoreService;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OLocalSelectFilesWindow;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OFileListTableFileFilter;
import com.dordenia.platform.util.Utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * <p>系统初始化  / 注册或恢复  面板类</p>
 */
public class OInitRegOrRecoverPane extends OInitBasePane implements ActionListener
{
    /**
     * Passed as the format of the chooser's file filter.
     */
    public static final String BACKUP_EXTENTION_NAME = ".cybak";

    private JLabel lblMainTitle;
    private JLabel lblSubTitle;
    private JPanel panelLine;
    private JLabel lblReg;
    private JLabel lblRecover;
    private OButtonEx btnReg;
    private OButtonEx btnRecover;
    /**
     * Written by the chooser listener and read by startRecover; it stays null until a file has
     * been picked.
     */
    private String filepath;

    /**
     * 创建一个 OInitRegOrRecoverPane 面板对象。
     */
    public OInitRegOrRecoverPane()
    {
        this.uIAdapterUtil = UIAdapterUtil.getInstance();
        // Bounds are computed by CustomerLayout on each layout pass rather than here.
        this.setLayout(new CustomerLayout());
        this.setBackground(uIAdapterUtil.getGlobalColor("DEEP_BLUE"));
        lblMainTitle = new JLabel(uIAdapterUtil.getGlobalString("Init_RegOrRecover_Label_Guide"));
        lblMainTitle.setFont(uIAdapterUtil.getGlobalFont("TITLE_FONT"));
        lblMainTitle.setForeground(uIAdapterUtil.getGlobalColor("WHITE"));
        lblMainTitle.setHorizontalAlignment(SwingConstants.LEFT);

        lblSubTitle = new JLabel(uIAdapterUtil.getGlobalString("Init_RegOrRecover_Label_Subtitle"));
        lblSubTitle.setFont(uIAdapterUtil.getGlobalFont("SUBJECT_FONT"));
        lblSubTitle.setForeground(uIAdapterUtil.getGlobalColor("WHITE"));
        lblSubTitle.setHorizontalAlignment(SwingConstants.LEFT);
        
        panelLine = new JPanel();
        panelLine.setBackground(UIAdapterUtil.getInstance().getGlobalColor("WHITE"));

        lblReg = new JLabel(uIAdapterUtil.getGlobalString("Init_RegOrRecover_Label_Regist"));
        lblReg.setFont(uIAdapterUtil.getGlobalFont("BODY_FONT"));
        lblReg.setForeground(uIAdapterUtil.getGlobalColor("WHITE"));
        lblReg.setHorizontalAlignment(SwingConstants.LEFT);
        btnReg = new OButtonEx(uIAdapterUtil.getGlobalString("Init_RegOrRecover_Button_Regist"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);

        lblRecover = new JLabel(uIAdapterUtil.getGlobalString("Init_RegOrRecover_Label_Recover"));
        lblRecover.setFont(uIAdapterUtil.getGlobalFont("BODY_FONT"));
        lblRecover.setForeground(uIAdapterUtil.getGlobalColor("WHITE"));
        lblRecover.setHorizontalAlignment(SwingConstants.LEFT);

        btnRecover = new OButtonEx(uIAdapterUtil.getGlobalString("Init_RegOrRecover_Button_Recover"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
        // actionPerformed dispatches on this command string.
        btnRecover.setActionCommand("recover");
        btnRecover.addActionListener(this);
        this.add(lblMainTitle);
        this.add(lblSubTitle);
        this.add(panelLine);
        this.add(lblReg);
        this.add(lblRecover);
        this.add(btnReg);
        this.add(btnRecover);
    }

    public void startRecover()
    {
        // Called from the confirmation's OK handler, after the chooser listener has set filepath.
        BackupAndRestoreService.getInstance().setRestoreFile(filepath);
        BackupAndRestoreService.getInstance().startRestore();
    }


    /**
     * <P>获取注册按钮<P>
     * @return
     */
    public OButtonEx getBtnReg()
    {
        return btnReg;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        JComponent comp = (JComponent) e.getSource();
        String actionCommand = e.getActionCommand();
        if (actionCommand.equals("recover"))
        {
            // The default cursor returns as soon as chooseRecoverFile returns.
            comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));// 设置等待光标
            chooseRecoverFile();
            comp.setCursor(null);// 取消等待光标
        }
    }

    private void setViewEnable(boolean enable)
    {
        btnReg.setEnabled(enable);
        btnRecover.setEnabled(enable);
    }

    /**
     * 选择恢复用文件
     */
    private void chooseRecoverFile()
    {
        // close is overridden so that the buttons disabled just before open are enabled again
        // whenever close runs.
        OLocalSelectFilesWindow chooseFrame = new OLocalSelectFilesWindow(uIAdapterUtil.getLocalString("Init_RegOrRecover_Choose_Recover_File"))
        {
            @Override
            public void close()
            {
                super.close();
                setViewEnable(true);
            }
        };
        chooseFrame.setReturnIsFile(true);
        chooseFrame.setMultipleChoice(false);
        OFileListTableFileFilter filter = new OFileListTableFileFilter();
        filter.setDformat(BACKUP_EXTENTION_NAME);
        chooseFrame.getTablePane().getModel().addFilter(filter);
        chooseFrame.naviToDefaultPath();
        chooseFrame.addWindowListener(new OLocalSelectFilesWindowListener()
        {

            @Override
            public void actionCompleted(OLocalSelectFilesWindowEvent e)
            {
                String path = e.getPath();
                List<FileItem> files = e.getFiles();

                // Joins the folder and the first file name. With no file, nothing is restored.
                if (files != null && !files.isEmpty()) {
					filepath = path + Utils.FILE_SEPARATOR + files.get(0).getName();
					recoverConfirm();
				}
            }
        });
        // Both buttons stay disabled while the chooser is open, so neither a second chooser nor
        // registration can start from this pane meanwhile.
        setViewEnable(false);
        chooseFrame.open();
    }

    private void recoverConfirm()
    {
        OConfirmFrame confirm = new OConfirmFrame(uIAdapterUtil.getGlobalString("Global_Title_Alert"), "",
                uIAdapterUtil.getLocalString("Init_RegOrRecover_StartRecover_Confirm"),
                OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true, true, false })
        {
            @Override
            public void btnOkClick()
            {
                // The dialog closes first, then the restore starts with the stored filepath.
                close();
                startRecover();
            }
        };
        confirm.getBtnYes().setText(uIAdapterUtil.getLocalString("Init_RegOrRecover_Button_ConfirmRecover"));
        confirm.open();
        confirm.lockSystem(true); // 锁屏
    }


    /**
     * <p>自定义布局</p>
     */
    class CustomerLayout implements LayoutManager
    {
        /**
         * Add and remove calls are ignored: layoutContainer positions only the seven fields by
         * reference, so any other child gets no bounds.
         */
        @Override
        public void addLayoutComponent(String name, Component comp) { }

        @Override
        public void removeLayoutComponent(Component comp) { }

        @Override
        public Dimension preferredLayoutSize(Container parent)
        {
            return parent.getPreferredSize();
        }

        @Override
        public Dimension minimumLayoutSize(Container parent)
        {
            return parent.getMinimumSize();
        }

        @Override
        public void layoutContainer(Container parent)
        {
        	// Positions are recomputed from the REGIST_INFO.CENTER block on every pass, stacked
        	// top to bottom from its top-left corner at the block's full width.
        	int space = uIAdapterUtil.getGlobalBaseSize("SPACING");
            Rectangle rectBlock = uIAdapterUtil.getGlobalBlockParams("REGIST_INFO.CENTER");
            int offsetx = rectBlock.x;
            int offsety = rectBlock.y;
            int mainTitleHeight = uIAdapterUtil.getStringH(lblMainTitle.getFont());
            lblMainTitle.setBounds(offsetx, offsety, rectBlock.width, mainTitleHeight);

            int subTitleHeight = uIAdapterUtil.getStringH(lblSubTitle.getFont());
            // The gap between the titles equals the subtitle height. For example, with block y
            // 100, title height 30, subtitle 20 and space 10: the subtitle sits at y 150, the line
            // at 180 and the register label at 210.
            offsety += mainTitleHeight;
            offsety += subTitleHeight;
            lblSubTitle.setBounds(offsetx, offsety, rectBlock.width, subTitleHeight);
            offsety += subTitleHeight;
            offsety += space;
            panelLine.setBounds(offsetx, offsety, rectBlock.width, 3);
            // This gap is the title height measured from the line's top, so the line's 3-pixel
            // height is not added.
            offsety += mainTitleHeight;

            int bodyFontHeight = uIAdapterUtil.getStringH(lblReg.getFont());
            lblReg.setBounds(offsetx, offsety, rectBlock.width, bodyFontHeight);
            offsety += bodyFontHeight * 2;
            // Both buttons are indented by the width of "A：" in the body font and keep their
            // default size.
            int btnoffsetx = uIAdapterUtil.getStringW(lblReg.getFont(), "A：");
            btnReg.setBounds(offsetx + btnoffsetx, offsety, btnReg.getDefaultSize().width, btnReg.getDefaultSize().height);

            // Continuing the example with a body height of 16 and a button height of 40: the
            // register button sits at y 242, the recover label at 312 and the recover button at
            // 344.
            offsety += btnReg.getDefaultSize().height;
            offsety += mainTitleHeight;
            lblRecover.setBounds(offsetx, offsety, rectBlock.width, bodyFontHeight);
            offsety += bodyFontHeight * 2;
            btnRecover.setBounds(offsetx + btnoffsetx, offsety, btnRecover.getDefaultSize().width, btnRecover.getDefaultSize().height);
        }
    }
}
