/*
 * Handles the "new view" desktop shortcut. A click either brings an open path-selection window
 * forward or builds a popup menu above the shortcut. The menu holds a create item and one item per
 * group of recently created views read from ExplorerCache. actionPerformed dispatches on the
 * action command. "NewIs" opens an OPipsSelectFilesWindow whose completion picks a format and
 * calls newISViewer. "OpenIs" decodes the ids stored in the item name and calls showISViewer. Both
 * end by starting OriExplorer and passing it a message map through its perceptAction. The fields
 * menu, fileWin and fileType are shared between these steps.
 */
package com.dordenia.app.explorer.percept.shortcut.controller;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.percept.shortcut.NewIsShortcut;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterNewisImpl;
import com.dordenia.app.explorer.widget.iseditor.filter.OPipsTreeFilterNewisImpl;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.controller.OAppShortCutBasePaneController;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutEvent;
import com.dordenia.framework.desktop.widget.event.ODesktopShortcutListener;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * 新建脚注视图入口的控制器类
 */

public class NewIsShortCutControl extends OAppShortCutBasePaneController implements ODesktopShortcutListener {

    /**
     * Shortcut component taken from NewIsShortcut; used for the wait cursor and as the anchor when
     * positioning the popup.
     */
    private JComponent comp;
    /**
     * Replaced with a new menu on every click by createPopupMenu.
     */
    private OPopupMenu menu;
    private String path;  //新建路径
    /**
     * Preferred format: it is the first type tried against a path's dformat and the first entry in
     * the tree and path filters.
     */
    private String fileType = "html";  //新建脚注视图格式
    /**
     * Last path-selection window; while it exists and is not closed, clicking the shortcut
     * reactivates it instead of showing the menu.
     */
    private OPipsSelectFilesWindow fileWin;
    private UIAdapterUtil uIAdapterUtil;
    protected static Logger log = OriLog.getLogger(NewIsShortCutControl.class);

    public NewIsShortCutControl(NewIsShortcut com) {
        this.comp = com.getShortcut();
        uIAdapterUtil = UIAdapterUtil.getInstance();
    }

    @Override
    public void clickODesktopShortcut(ODesktopShortcutEvent event) {
        log.info(" Explorershortcut(NewIs) is clicked");
        // Queued with invokeLater so the menu is built and shown on the Swing event dispatch
        // thread.
        Runnable runnable = new Runnable() {
            public void run() {
                boolean enabled = false;
                // activeAllFrame returns true when it has brought the open path window forward,
                // and in that case no menu is shown.
                enabled = !activeAllFrame();
                if (enabled) {
                    comp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    createPopupMenu();

                    int x = 0;
                    int y = 0;
                    // x moves the menu left by a quarter of its extra width and y lifts it by its
                    // full height so it opens above the shortcut; e.g. menu 200 and shortcut 80
                    // give x = -(120)/4 = -30.
                    x = -(menu.getPreferredSize().width - comp.getWidth()) / 4;
                    y = (int) -menu.getPreferredSize().getHeight();
                    // Background offset is the shortcut centre measured from the menu's left edge,
                    // less twice the model spacing; with the numbers above and spacing 5: 30 + 40
                    // - 10 = 60.
                    menu.getModel().setBgImgX(((menu.getPreferredSize().width - comp.getWidth()) / 4 + comp.getWidth() / 2) - (menu.getModel().getSpace() * 2));
                    menu.show(SwingUtilities.getWindowAncestor(comp),
                            comp.getLocationOnScreen().x + x, comp.getLocationOnScreen().y + y);
                    // A null cursor makes the component fall back to its parent's cursor.
                    comp.setCursor(null);
                }
            }
        };
        SwingUtilities.invokeLater(runnable);
    }

    /**
     * Only the path-selection window is checked.
     */
    private boolean activeAllFrame() {
        boolean rtn = activeFrame(fileWin);

        return rtn;
    }

    /**
     * Returns true and activates the frame only if it exists and is not closed; a null frame gives
     * false.
     */
    private boolean activeFrame(OBaseFrame frame) {
        if (frame != null && !frame.isClosed()) {
            frame.active();
            return true;
        }
        return false;
    }

    /**
     * 自定义菜单
     */
    private void createPopupMenu() {
        String iconpath = "explorer/shortcut/menu/";
        log.info("createPopupMenu");
        int width = uIAdapterUtil.getLocalBaseSize("MENU_NEWIS_WIDTH");
        int height =  uIAdapterUtil.getLocalBaseSize("MENU_NEWIS_HEIGHT");
        menu = new OPopupMenu();
        // Bounds start at the origin; menu.getWidth() later used for truncating titles comes from
        // this width.
        menu.setBounds(new Rectangle(width, height));
        Image ima = uIAdapterUtil.getLocalImage(iconpath + "popbg.png");
        // The cast needs getLocalImage to return a BufferedImage, otherwise a ClassCastException
        // is thrown.
        menu.getModel().setBgImg((BufferedImage) ima);

        /**新建IS视图按钮*/
        OMenuItem newis = new OMenuItem(uIAdapterUtil.getLocalString("Pips_NewIs_NewIs"));
        Image normalImg = uIAdapterUtil.getLocalImage(iconpath + "newis_blue.png");
        Image hoverImg = uIAdapterUtil.getLocalImage(iconpath + "newis_white.png");
        newis.getCmodel().setGlobalFont(uIAdapterUtil.getGlobalFont("SMALL_TITLE_FONT"));
        newis.setIcon(new ImageIcon(normalImg));
        newis.getCmodel().setHoverIcon(new ImageIcon(hoverImg));
        newis.getCmodel().setTxtNormalColor(uIAdapterUtil.getLocalColor("DESKTOP_IMPORT_MENUITEM"));
        newis.getCmodel().setIconTxtSpace(uIAdapterUtil.getGlobalBaseSize("SPACING")*2);
        // Matched by the "NewIs" branch of actionPerformed.
        newis.setActionCommand("NewIs");
        newis.addActionListener(this);

        // Header row for the recent list; it has a null layout, so its children are placed with
        // setBounds.
        JPanel lastUse = new JPanel();
        lastUse.setVisible(true);
        lastUse.setOpaque(false);
        lastUse.setLayout(null);
        lastUse.setPreferredSize(new Dimension(width, 30));

        JLabel lastUseicon = new JLabel(new ImageIcon(uIAdapterUtil.getLocalImage(iconpath + "lastnew.png")));
        lastUseicon.setVisible(true);
        lastUseicon.setBounds(uIAdapterUtil.getGlobalBaseSize("SPACING"), uIAdapterUtil.getGlobalBaseSize("SPACING"), lastUseicon.getIcon().getIconWidth(), lastUseicon.getIcon().getIconHeight());
        lastUse.add(lastUseicon);

        JLabel openis = new JLabel(uIAdapterUtil.getLocalString("Pips_NewIs_LastCreateIS"));
        openis.setVisible(true);
        openis.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
        openis.setForeground(uIAdapterUtil.getGlobalColor("BLACK_PER5"));
        // The label starts after the icon plus three spacings and is nudged vertically; e.g.
        // SPACING 6 and a 16px icon give x = 34 and y = 6/3 - 1 = 1.
        openis.setBounds(lastUseicon.getIcon().getIconWidth() + uIAdapterUtil.getGlobalBaseSize("SPACING")*3,
                (int) Math.floor(uIAdapterUtil.getGlobalBaseSize("SPACING")/3-1), 150, 30);
        lastUse.add(openis);


        // One-pixel-high separator between the create item and the recent list.
        JPanel line = new JPanel();
        line.setPreferredSize(new Dimension(width, 1));
        line.setBackground(uIAdapterUtil.getGlobalColor("BACKGROUND_DISABLED_LIGHT_GRAY"));

        menu.add(newis);
        menu.add(line);
        menu.add(lastUse);
        log.info("get lastnewiscache");
        //获取存储的缓存
        Map<Integer, ArrayList<IsView>> lastnewiscache = ExplorerCache.getLastnewis();
        if (lastnewiscache != null && !lastnewiscache.isEmpty()) {
            log.info("lastnewiscache is not empty,init MenuItems");
            // Keys are read as 0 to size-1, so each of those keys must map to a non-empty list.
            for (int i = 0; i < lastnewiscache.size(); i++) {
                ArrayList<IsView> isViews = lastnewiscache.get(i);
                // A group's menu text is the "localtitle" of its first view.
                String showtext = (String) isViews.get(0).getViewfields().get("localtitle");
                String ids = "";
                String tpids = "";
                // ids and timeperiods are appended in the same order, so position n in one list
                // pairs with position n in the other; e.g. views a and b with periods p1 and p2
                // give "a,b," and "p1,p2,".
                Iterator<IsView> it = isViews.iterator();
                while (it.hasNext()) {
                    IsView isView = it.next();
                    ids += isView.getId() + ",";
                    tpids += isView.get("timeperiod") + ",";
                }
                //去除末尾逗号
                ids = ids.substring(0, ids.lastIndexOf(","));
                tpids = tpids.substring(0, tpids.lastIndexOf(","));

                OMenuItem openItem = new OMenuItem("");
                String dformat = (String) isViews.get(0).getViewfields().get("dformat");
                // The format name selects the icon file, iconpath + toolName + ".png".
                String toolName = OISEditorTool.getFileTypeByName(dformat);
                Image fileicon = uIAdapterUtil.getLocalImage(iconpath + toolName + ".png");
                openItem.setIcon(new ImageIcon(fileicon));
                openItem.getCmodel().setGlobalFont(uIAdapterUtil.getGlobalFont("SMALL_FONT"));
                openItem.getCmodel().setIconTxtSpace(uIAdapterUtil.getGlobalBaseSize("SPACING")*2);

                //单行文字截取处理
                FontMetrics fmt = openItem.getFontMetrics(openItem.getFont());
                String temp = "";
                // Titles wider than the menu are shortened by fetchString to fit the menu width.
                if (fmt.stringWidth(showtext) > menu.getWidth()) {
                    temp = fetchString(showtext, menu.getWidth(), fmt);
                    openItem.setText(temp);
                } else {
                    openItem.setText(showtext);
                }

                // Encoded as "ids:tpids" and split on the first ':' in the "OpenIs" branch, so ids
                // must not contain ':'.
                openItem.setName(ids + ":" + tpids);  //isview的id和tpid
                openItem.setActionCommand("OpenIs");  //打开脚注视图
                openItem.addActionListener(this);
                menu.add(openItem);
            }
        } else {
            log.info("lastnewiscache is empty");
            // Placeholder row shown when there are no cached recent views.
            JLabel empty = new JLabel(" " + uIAdapterUtil.getLocalString("Pips_NewIs_Empty"));
            empty.setFont(uIAdapterUtil.getGlobalFont("SMALL_FONT"));
            empty.setForeground(uIAdapterUtil.getGlobalColor("BLACK_PER5"));
            empty.setPreferredSize(new Dimension(150, 30));
            menu.add(empty);
        }
    }

    /**
     * 按显示宽度截断文本，超出部分以省略号代替
     *
     * @param text      原文本
     * @param cutLength 控制长度
     */
    private String fetchString(String text, int cutLength, FontMetrics fm) {

        // Returns the text unchanged when it is null or already fits.
        if (text == null || fm.stringWidth(text) <= cutLength)
            return text;
        int len = 0;
        // Character widths are summed. At the first index i where the sum exceeds the limit,
        // characters 0 to i-2 are kept and "…" is added. E.g. 12px characters with limit 100
        // overflow at i = 8 (sum 108), which keeps 7 characters.
        for (int i = 0; i < text.length(); i++) {
            len = len + fm.charWidth(text.charAt(i));
            if (len > cutLength) {
                text = text.substring(0, i - 1) + "…";
                break;
            }
        }
        return text;
    }

    /**
     * 新建脚注视图
     *
     * @param path     脚注路径
     * @param label    脚注label
     * @param fileType 脚注视图格式
     * @param iseType  编辑器类型
     */
    public void newISViewer(String path, String label, String fileType, OISEditorFactory.OISEditorType iseType) {
        try {
            HashMap<String, Object> initdata = new HashMap<String, Object>();
            // switchpath always joins path and label with "-", even when the label is empty.
            initdata.put("filetype", fileType);
            initdata.put("percpath", path);
            initdata.put("switchpath", path + "-" + label);
            initdata.put("label", label);
            HashMap<String, Object> msg = new HashMap<String, Object>();
            // percpath adds "-label" only for a non-empty label; e.g. path "A" with label "B"
            // gives "A-B", and with label "" gives "A".
            if (label != null && !label.isEmpty()) {
                msg.put("percpath", path + "-" + label);
            } else {
                msg.put("percpath", path);
            }
            msg.put("actiontype", OISEditorFactory.OISEditorType.WHOLE_CREATE);
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("initdata", initdata);
            msg.put("data", data);
            // OriExplorer is started before the message is sent to its perceptAction; the final
            // true argument is passed through as given.
            OAppManager.getInstance().execApplication("OriExplorer", new Object[]{false});
            OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[]{msg}, true);
        } catch (Exception ex) {
            // Any failure while building or sending the message is only logged; the caller is not
            // told.
            log.error(OriLog.logStack(ex));
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The base controller handles the event first, and then the command is matched here.
        super.actionPerformed(e);
        if (e.getActionCommand().equals("NewIs")) {
            log.info("newis clicked");
            //弹出窗口选择新建脚注路径
            String treePath = "生活内容";
            // The window opens at the default perception path, while its tree is rooted at a fixed
            // node name.
            path = OISEditorProcessor.getDefaultPercPath();  //默认路径
            fileWin = new OPipsSelectFilesWindow(uIAdapterUtil.getLocalString("Pips_NewIs_SelectPath"), path, 1, "", true, "", uIAdapterUtil.getLocalString("Pips_Warn_Go"), true, false, "", false, false);

            fileWin.getFileTextField().setVisible(false);//隐藏命名框
            fileWin.getLabel().setVisible(false);//隐藏脚注名称
            fileWin.setIconifiable(true);//设置最小化按钮可用
            fileWin.setTreePath(treePath);
            fileWin.setFrameIcon(new ImageIcon(uIAdapterUtil.getLocalImage("/explorer/logo/pips.png")));
            fileWin.setFrameClass("OriExplorerFrame");

            //过滤脚注
            OPipsTreeFilterNewisImpl treefilter = new OPipsTreeFilterNewisImpl();
            // The same type list, fileType plus word, excel and ppt, is used for both the tree
            // filter and the path selector filter.
            List<String> treetype = new ArrayList<>();
            treetype.add(fileType);
            treetype.add("word");
            treetype.add("excel");
            treetype.add("ppt");
            treefilter.setOldertypes(treetype);
            fileWin.getPipsTree().addFilter(treefilter);

            //过滤路径选择器
            OPathSelectorFilterNewisImpl pathfilter = new OPathSelectorFilterNewisImpl();
            pathfilter.setOldertypes(treetype);
            fileWin.getPathSelector().addFilter(pathfilter);

            //添加监听
            fileWin.addListeners(new OPipsSelectFilesWindowListener() {
                @Override
                public void actionCompleted(OPipsSelectFilesWindowEvent opsfwe) {
                    log.info("select path complete");
                    //关闭路径选择窗口
                    fileWin.close();
                    String selectPath = opsfwe.getPath();  //完整路径
                    //分割出路径和label
                    String label = PercNodeHelper.getLabel(selectPath);
                    String path = PercNodeHelper.getParentName(selectPath);
                    //获取脚注视图类型
                    Istemplate infoSnippetFormat = OISEditorProcessor.getInfoSnippetFormat("", path);  //路径
                    String dformat = InfoSnippetHelper.getEnableUnstrucTypes(infoSnippetFormat);
                    //处理dformat
                    if (dformat != null && !dformat.equals("")) {
                        log.info("dformat=" + dformat);
                        // contains is a substring test on the whole dformat string.
                        if (dformat.contains(fileType)) {
                            newISViewer(path, label, fileType, OISEditorFactory.OISEditorType.WHOLE_CREATE);
                        } else if (dformat.contains("word")) {
                            newISViewer(path, label, "word", OISEditorFactory.OISEditorType.WHOLE_CREATE);
                        } else if (dformat.contains("excel")) {
                            newISViewer(path, label, "excel", OISEditorFactory.OISEditorType.WHOLE_CREATE);
                        } else if (dformat.contains("ppt")) {
                            newISViewer(path, label, "ppt", OISEditorFactory.OISEditorType.WHOLE_CREATE);
                        }
                    } else {  //空dformat
                        log.info("dformat is empty");
                        // When no format is configured, a null file type is passed on in initdata.
                        newISViewer(path, label, null, OISEditorFactory.OISEditorType.WHOLE_CREATE);
                    }
                }
            });
            fileWin.open();
            log.info("open select path window");

        } else if (e.getActionCommand().equals("OpenIs")) {  //打开脚注视图
            //获取点击条目的isviewid和tpid
            OMenuItem menuItem = (OMenuItem) e.getSource();
            log.info("isname is clicked,isname=" + menuItem.getText());
            String params = menuItem.getName();
            String isids = params.substring(0, params.indexOf(":"));
            String tpidString = params.substring(params.indexOf(":") + 1);

            String[] idsArray = isids.split(",");
            // The limit of -1 keeps trailing empty periods, so "11,12:p1," pairs 11 with "p1" and
            // 12 with "".
            String[] tpidArray = tpidString.split(",", -1);
            String id = "";
            String tpid = "";
            ArrayList<String> ids = new ArrayList<String>();
            HashMap<String, String> tpids = new HashMap<String, String>();
            // Pairs are built only when both counts agree; otherwise empty collections are passed
            // on.
            if (idsArray.length == tpidArray.length) {
                for (int i = 0; i < idsArray.length; i++) {
                    id = idsArray[i];
                    tpid = tpidArray[i];
                    ids.add(id);
                    tpids.put(id, tpid);
                }
            }
            showISViewer(ids, tpids);
        }
    }


    /**
     * Finds the first cached view whose id equals the first requested id, scanning groups in key
     * order. It uses that view's "inhertitle", plus "-label" when the label is non-empty, as
     * percpath. If no view matches, the message has no percpath. It then sends an "open" action
     * carrying the id list and the id-to-period map.
     */
    public void showISViewer(List<String> id, HashMap<String, String> tpid) {
        IsView item = null;
        String infoid = id.get(0);
        HashMap<String, Object> msg = new HashMap<String, Object>();
        Map<Integer, ArrayList<IsView>> lastnewiscache = ExplorerCache.getLastnewis();
        boolean nfind = false;
        for (int i = 0; i < lastnewiscache.size(); i++) {
            // Stops scanning the remaining groups once a match has been found in an earlier group.
            if (nfind) {
                break;
            }
            ArrayList<IsView> isViews = lastnewiscache.get(i);
            Iterator<IsView> it = isViews.iterator();
            while (it.hasNext()) {
                item = it.next();
                if (item.getId().equals(infoid)) {
                    if (item.get("label") != null && !item.get("label").toString().isEmpty()) {
                        msg.put("percpath", (String) item.get("inhertitle") + "-" + item.get("label").toString());
                    } else {
                        msg.put("percpath", (String) item.get("inhertitle"));
                    }
                    nfind = true;
                    break;
                }
            }
        }
        msg.put("actiontype", "open");
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("ids", id);
        data.put("tpids", tpid);
        msg.put("data", data);
        log.info("create a iseditor ：openis,ISID=" + id);
        OAppManager.getInstance().execApplication("OriExplorer", new Object[]{false});
        OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[]{msg}, true);
        log.info("open showis iseditor");
    }
}
