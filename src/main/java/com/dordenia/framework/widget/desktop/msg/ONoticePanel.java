/*
 * Builds a fixed-size notice card with an icon, a title, a time, a close button and a two-line
 * message, and fills it from a view model. Children are placed with absolute bounds on an inner
 * white panel and start with default texts and icons from the global resource loader. setViewModel
 * stores the model and calls updateStatus, which defers the refresh to the event thread and leaves
 * the defaults untouched when the model is null or reports itself empty. Long message text is cut
 * to two lines ending in an ellipsis. Every child forwards mouse clicks here: the close button
 * hides the parent container, and any other click refreshes.
 */
package com.dordenia.framework.widget.desktop.msg;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPanel;
import com.dordenia.framework.widget.desktop.model.NoticePanelViewModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * 消息推送类
 */
public class ONoticePanel extends OPanel implements MouseListener {

    private NoticePanelViewModel viewModel;

    private OPanel infoPl;// 消息面板
    private JLabel iconLb;// 消息来源图标
    private JLabel titleLb;// 消息标题

    private JLabel dateLb;// 消息日期

    private JTextArea contentLb;// 消息内容
    private JButton closeBt;// 关闭按钮

    public static int N_WIDTH = 330;// 面板宽度
    public static int N_HEIGTH = 95;// 面板高度
    /**
     * 资源装载类
     */
    private UIAdapterUtil resLoader;

    /**
     * These are component names, not shown text; mouseClicked compares the clicked component's
     * name with INFO_CLOSE_BT to tell the close button apart from the other children.
     */
    private String N_ICON = "N_ICON";
    private String N_TITLE = "N_TITLE";
    private String INFO_CLOSE_BT = "INFO_CLOSE_BT";// 关闭按钮

    private ImageIcon EMPTY_ICON;

    public static final int NAV_SEQUENCE = 0;
    public static final int NAV_CATEGORY = 1;

    /**
     * 构造函数
     */
    public ONoticePanel() {
        initComponents();
        initData();
    }

    public void setViewModel(NoticePanelViewModel m) {
        this.viewModel = m;
        updateStatus();
    }

    /**
     * 初始化组件
     */
    private void initComponents() {
        resLoader = UIAdapterUtil.getInstance();
        Image curIcon = null;
        curIcon = resLoader.getGlobalImage("/desktop/taskbar/info/empty_notification.png");
        EMPTY_ICON = new ImageIcon(curIcon);

        // With no layout manager, every child needs explicit bounds; the card is 330 by 95, and
        // the inner panel sits 2 px down with a height of 85.
        setLayout(null);
        setBackground(Color.WHITE);
        setSize(N_WIDTH, N_HEIGTH);
        setPreferredSize(new Dimension(N_WIDTH, N_HEIGTH));
        setBorder(new EmptyBorder(0, 0, 0, 0));

        infoPl = new OPanel();
        infoPl.setLayout(null);
        infoPl.setBackground(Color.WHITE);
        infoPl.setBorder(new EmptyBorder(0, 0, 0, 0));
        infoPl.setBounds(0, 2, N_WIDTH, 85);
        add(infoPl, null);

        // The helper appends .png to this base path before loading it.
        iconLb = createLabelIcon("/desktop/taskbar/info/email_notification", N_ICON);
        iconLb.setBounds(0, 15, 70, 70);
        infoPl.add(iconLb, null);

        titleLb = createLabel(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_Meeting"), 14, N_TITLE);
        titleLb.setBounds(71, 5, 200, 30);
        infoPl.add(titleLb, null);

        dateLb = createLabel("12:30",12,N_TITLE);
        dateLb.setBounds(271,5,36,30);
        infoPl.add(dateLb,null);

        closeBt = createButton("/desktop/taskbar/info/close_bt", INFO_CLOSE_BT);
        closeBt.setBounds(308, 0, 22, 14);
        infoPl.add(closeBt, null);

        contentLb = createTextArea(UIAdapterUtil.getInstance().getGlobalString("Widget_Tip_NotificationText"), 12,
                N_TITLE);
        // This fixed width of 240 is what updateStatus later passes to fetchReadStringInArea as
        // the width of one line.
        contentLb.setBounds(71, 40, 240, 36);
        infoPl.add(contentLb, null);
    }

    /**
     * 初始化数据类
     */
    public void initData() {
        // No model is set yet, so the deferred refresh does nothing and the default title, text,
        // time and icon stay visible.
        setEmpty();
    }

    /**
     * Returns text fitted to the two-line content area, or a loading string when no font metrics
     * are given. Text narrower than two line widths is returned whole with wrapping on; otherwise
     * wrapping is switched off and the text is split by hand into a first line and a second line
     * ending in an ellipsis.
     */
    private String fetchReadStringInArea(String sText, int width, FontMetrics fmt) {
        String fetchedText = "";
        if (fmt != null) {
            // count is the overflow past one line, so count < width means the text fits in two
            // lines; with width 240, a 400 px string gives count 160 and is returned as is, while
            // a 600 px string gives 360 and is truncated.
            int count = fmt.stringWidth(sText) - width;
            if (count < width) {
                contentLb.setLineWrap(true);
                return sText;
            } else {
                contentLb.setLineWrap(false);
            }
            /**
             * 剪切第一行文字，放入firstLine,剩余文字放入restText
             */

            int index = 0;
            String restText = "";
            String firstLine = "";
            boolean trimmed = false;

            char[] texts = sText.toCharArray();

            // Appends characters until the line reaches the width and records where it stopped;
            // the check runs before each append, so the last character added can push the line
            // past the width.
            for (int i = 0; i < texts.length; i++) {
                if (fmt.stringWidth(firstLine) >= width) {
                    index = i;
                    break;
                }
                firstLine = firstLine + texts[i];
            }

            // When the line overshoots, two characters are removed, and the start of the remaining
            // text is moved back by the same two characters so nothing is skipped.
            if (fmt.stringWidth(firstLine) > width) {
                // 去掉超出宽度的字符
                firstLine = firstLine.substring(0, firstLine.length() - 2);
                index--;
                trimmed = true;
            }
            restText = sText.substring(trimmed ? index - 1 : index, sText.length() - 1);

            // The second line is capped at the first line's width minus the ellipsis, so both
            // lines come out about equally wide.
            int leftWidth = fmt.stringWidth(firstLine) - fmt.stringWidth("……");
            String sTmp = "";
            int i = 0;
            char[] contents = restText.toCharArray();
            for (; i < contents.length; i++) {
                if (fmt.stringWidth(sTmp) >= leftWidth) {
                    break;
                }
                sTmp = sTmp + contents[i];
            }

            if (fmt.stringWidth(sTmp) > leftWidth) {
                sTmp = sTmp.substring(0, sTmp.length() - 2);
            }

            sTmp = sTmp.concat("……");

            // Because wrapping is off on this path, the text area shows exactly these two
            // CRLF-separated lines.
            fetchedText = firstLine + "\r\n" + sTmp;
            return fetchedText;
        } else {
            return UIAdapterUtil.getInstance().getGlobalString("Widget_Wait_Loading");
        }
    }

    /**
     * 更新状态
     */
    public void updateStatus() {
        // invokeLater runs the update on the event dispatch thread whichever thread called, and it
        // reads the content area's font and width at that time.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                FontMetrics fm = null;
                fm = contentLb.getFontMetrics(contentLb.getFont());

                if (!isEmpty()) {
                    // The model's icon path is used as is, with no .png appended, unlike the paths
                    // passed to createLabelIcon.
                    Image curIcon = resLoader.getGlobalImage(viewModel.getAppIconPath());
                    iconLb.setIcon(new ImageIcon(curIcon));
                    titleLb.setText(viewModel.getTitle());
                    contentLb.setText(fetchReadStringInArea(viewModel.getContent(), contentLb.getWidth(), fm));
                    dateLb.setText(viewModel.getDate());
                }
            }
        });
    }

    private void setEmpty() {
        updateStatus();
    }

    /**
     * Re-runs the refresh only when a model has been set; mouseClicked reaches this for clicks on
     * any child other than the close button.
     */
    private void callback() {
        if (viewModel != null) {
            updateStatus();
        }
    }

    /**
     * 创建图标标签
     */
    private JLabel createLabelIcon(String iconPath, String id) {
        JLabel lb = new JLabel();
        lb.setFont(new java.awt.Font("微软雅黑", 0, 14));
        if (iconPath != null) {
            Image curIcon = resLoader.getGlobalImage(iconPath + ".png");
            lb.setIcon(new ImageIcon(curIcon));
        }
        lb.setHorizontalAlignment(SwingConstants.CENTER);
        lb.setVerticalAlignment(SwingConstants.CENTER);
        lb.setName(id);
        lb.addMouseListener(this);
        return lb;
    }

    /**
     * 创建文本域
     */
    private JTextArea createTextArea(String text, int fontSize, String id) {
        JTextArea lb = new JTextArea();
        lb.setMinimumSize(new Dimension(100, 36));
        lb.setFont(new java.awt.Font("微软雅黑", 0, fontSize));
        if (text != null) {
            lb.setText(text);
        }
        lb.setName(id);
        lb.addMouseListener(this);
        lb.setEditable(false);
        return lb;
    }

    /**
     * 创建文本标签
     */
    private JLabel createLabel(String text, int fontSize, String id) {
        JLabel lb = new JLabel();
        lb.setFont(new java.awt.Font("微软雅黑", 0, fontSize));
        if (text != null) {
            lb.setText(text);
        }
        lb.setName(id);
        lb.addMouseListener(this);
        return lb;
    }

    /**
     * 创建按钮
     */
    private JButton createButton(String iconPath, String id) {
        // Loads normal, pressed, rollover and disabled icons from the base path with the suffixes
        // .png, _pressed.png, _over.png and _disable.png; if any load throws, the stack trace is
        // printed and the icons after it stay unset.
        JButton bt = new JButton();
        bt.addMouseListener(this);
        bt.setName(id);
        try {
            Image curIcon = resLoader.getGlobalImage(iconPath + ".png");
            bt.setIcon(new ImageIcon(curIcon));

            curIcon = resLoader.getGlobalImage(iconPath + "_pressed.png");
            bt.setPressedIcon(new ImageIcon(curIcon));

            curIcon = resLoader.getGlobalImage(iconPath + "_over.png");
            bt.setRolloverIcon(new ImageIcon(curIcon));

            curIcon = resLoader.getGlobalImage(iconPath + "_disable.png");
            bt.setDisabledIcon(new ImageIcon(curIcon));

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        // Only the icons are drawn: no border, focus ring or filled background.
        bt.setOpaque(false);
        bt.setBorder(null);
        bt.setBorderPainted(false);
        bt.setFocusPainted(false);
        bt.setContentAreaFilled(false);
        return bt;
    }

    private boolean isEmpty() {
        // Both a missing model and a model that reports empty count as empty, and either one skips
        // the refresh.
        return this.viewModel == null || this.viewModel.isEmpty();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        String name = e.getComponent().getName();
        if (INFO_CLOSE_BT.equals(name)) {
            // Hides whatever container holds this panel, which is the popup itself when used by
            // ONotificationPopmenu; the popup's timer is not stopped here.
            getParent().setVisible(false);
        } else {
            this.callback();
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

}
