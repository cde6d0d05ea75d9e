/*
 * Shows the items of the model's node at index 3 as list tables, one per tab of a tabbed pane,
 * with a hidden waiting box on a higher layer. The constructor builds the popup menu labels, the
 * listener lists and the components. loadData then rebuilds every tab from the model: the semantic
 * dimension gets one tab holding all items, and other dimensions get one tab per label holding the
 * items whose "label" field matches. Each table gets the listeners registered at the moment it is
 * created, so listeners must be added before loadData or addItem to reach those tables. Tables are
 * stored by label name in tableMap, and getSelectedTable looks them up with the model's current
 * label.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Label;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.percept.view.DataShowPanel;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsBigIconLongRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsBigIconSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsDetailLongRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsDetailSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsIconTablelCellRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsMiddleLongRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsMiddleSimpleRenderer;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelListener;
import com.dordenia.app.explorer.widget.islist.model.IsListPaneModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OTabbedList;
import com.dordenia.framework.widget.basic.OTabbedPane;
import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.listView.DetailTablelHeaderRenderer;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.framework.widget.basic.model.OTabbedPaneModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

/**
 * 列表展示DataShowPanel
 */
public class TableShowPane extends DataShowPanel {
    /**
     * 存放OTabbedList的组件
     */
    private OTabbedPane tabbedpane;
    /**
     * 加载组件
     */
    private OWaiting waiting;
    /**
     * 数据模型
     */
    private ExplorerModel model;
    /**
     * table集合
     */
    private Map<String, OIsListPane> tableMap;
    /**
     * 自定义标签上右键菜单
     */
    private List<JLabel> menus;
    /**
     * 自定义listView操作监听器
     */
    private List<IsListViewListener> isListViewListeners;
    /**
     * 自定义listPane操作监听器
     */
    private List<IsListPaneModelListener> isListPaneModelListeners;
    /**
     * 国际化，支持主题更换，工具类
     */
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    public TableShowPane(ExplorerModel model) {
        this.setOpaque(false);
        // With a null layout nothing positions the children automatically, so the overridden
        // setBounds below is what sizes the waiting box and the tabbed pane.
        this.setLayout(null);
        this.model = model;
        tableMap = new HashMap<String, OIsListPane>();
        // The menus are built before the listener lists and components; their mouse handlers only
        // dereference tabbedpane when clicked, which is after initComp has created it.
        initMenus();
        isListViewListeners = new ArrayList<IsListViewListener>();
        isListPaneModelListeners = new ArrayList<IsListPaneModelListener>();
        // initComp needs tableMap, menus and the listener lists to exist, so it runs last.
        initComp();
    }

    /**
     * 自定义右键菜单：重命名和删除
     */
    private void initMenus() {
        // Two labels act as popup menu buttons; each swaps its icon and text colour on enter,
        // press, release and exit, and a click sends a command string through fireActionListener.
        menus = new ArrayList<JLabel>();
        String iconpath = "explorer/content/setnode/";
        final JLabel rename = new JLabel(adapter.getLocalString("Pips_Menu_Rename"));
        final Image normalImg = adapter.getLocalImage(iconpath + "rename_normal.png");
        final Image hoverImg = adapter.getLocalImage(iconpath + "rename_hover.png");
        final Image clickImg = adapter.getLocalImage(iconpath + "rename_pressed.png");
        final Color normal = adapter.getLocalColor("SETNODE_POPUPMENU_TXT_NORMAL");
        final Color hover = adapter.getLocalColor("SETNODE_POPUPMENU_TXT_HOVER");
        final Color pressed = adapter.getLocalColor("SETNODE_POPUPMENU_TXT_PRESSED");
        rename.setIcon(new ImageIcon(normalImg));
        rename.setForeground(normal);
        rename.setHorizontalAlignment(JLabel.CENTER);
        rename.setVerticalAlignment(JLabel.TOP);
        rename.setOpaque(false);
        rename.setFont(adapter.getGlobalFont("SMALL_FONT"));
        rename.setIconTextGap(adapter.getGlobalBaseSize("SPACING"));
        rename.setPreferredSize(new Dimension(adapter.getLocalBaseSize("SETNODE_RENAMEBTN_WIDTH"), adapter.getLocalBaseSize("SETNODE_RENAMEBTN_HEIGHT")));
        rename.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The popup is hidden first, then "updatetitle" is sent to every listener returned
                // by the tab list UI, with this panel as the event source.
                tabbedpane.getTablist().getPopupMenu().setVisible(false);
                fireActionListener("updatetitle");
                rename.repaint();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                rename.setIcon(new ImageIcon(hoverImg));
                rename.setForeground(hover);
                rename.revalidate();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                rename.setIcon(new ImageIcon(normalImg));
                rename.setForeground(normal);
                rename.revalidate();
                rename.repaint();
            }

            @Override
            public void mousePressed(MouseEvent e) {
                rename.setIcon(new ImageIcon(clickImg));
                rename.setForeground(pressed);
                rename.repaint();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                rename.setIcon(new ImageIcon(normalImg));
                rename.setForeground(normal);
                rename.repaint();
            }
        });
        final JLabel del = new JLabel(adapter.getLocalString("Pips_Menu_delete"));
        final Image normalImgDel = adapter.getLocalImage(iconpath + "del_normal.png");
        final Image hoverImgDel = adapter.getLocalImage(iconpath + "del_hover.png");
        final Image clickImgDel = adapter.getLocalImage(iconpath + "del_pressed.png");
        del.setIcon(new ImageIcon(normalImgDel));
        del.setBackground(Color.CYAN);
        del.setHorizontalAlignment(JLabel.CENTER);
        del.setVerticalAlignment(JLabel.TOP);
        del.setFont(adapter.getGlobalFont("SMALL_FONT"));
        del.setIconTextGap(adapter.getGlobalBaseSize("SPACING"));
        // The delete label reuses the rename label's normal, hover and pressed text colours.
        del.setForeground(normal);
        del.setPreferredSize(new Dimension(adapter.getLocalBaseSize("SETNODE_DELBTN_WIDTH"), adapter.getLocalBaseSize("SETNODE_DELBTN_HEIGHT")));
        del.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                tabbedpane.getTablist().getPopupMenu().setVisible(false);
                // Same path as rename, but with the "remove" command.
                fireActionListener("remove");
                del.repaint();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                del.setIcon(new ImageIcon(hoverImgDel));
                del.setForeground(hover);
                del.repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                del.setIcon(new ImageIcon(normalImgDel));
                del.setForeground(normal);
                del.repaint();
            }

            @Override
            public void mousePressed(MouseEvent e) {
                del.setIcon(new ImageIcon(clickImgDel));
                del.setForeground(pressed);
                del.repaint();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                del.setIcon(new ImageIcon(normalImgDel));
                del.setForeground(normal);
                del.repaint();
            }
        });
        // The order added here is the order the labels are placed into the popup panel in
        // changeDataShowPane: rename first, then delete.
        menus.add(rename);
        menus.add(del);
    }

    /**
     * 初始化控件
     */
    private void initComp() {
        //初始化加载框和列表展示圈
        waiting = new OWaiting(adapter.getLocalString("Pips_OWating_text"));
        // The waiting box starts hidden; callers reach it through getWaiting to show it during
        // loading.
        waiting.setVisible(false);
        // DRAG_LAYER is a higher layer than the DEFAULT_LAYER used for the tabbed pane, so the
        // waiting box is placed above the tabs.
        this.add(waiting, JLayeredPane.DRAG_LAYER);
        initTabbedList();
    }

    /**
     * 初始化选项卡控件tabbedpane
     */
    private void initTabbedList() {
        // Only the static look of the tab list is set here; colours that depend on the dimension
        // are set again on every load by changetabbedpaneUI.
        tabbedpane = new OTabbedPane();
        tabbedpane.setOpaque(false);
        tabbedpane.getModel().setVerticalAlign(OTabbedPaneModel.VerticalAlign.BOTTOM);
        OTabbedList list = tabbedpane.getTablist();
        list.getModel().setItemType(OTabbedListModel.TabbedItemType.FIXED_WIDTH);
        list.getModel().setItemDirectionType(OTabbedListModel.ItemDirectionType.UP);
        list.getModel().setRoundSize(10);
        // This starting value is overwritten on each load: false for the semantic dimension, true
        // otherwise.
        list.getModel().setHasAddBtn(true);
        list.getModel().setItemSelectedTxtColor(adapter.getGlobalColor("WHITE"));
        list.getModel().setTxtColor(adapter.getGlobalColor("BLACK"));
        list.getModel().setBorderColor(adapter.getGlobalColor("WHITE"));
        // This unselected border colour, like the border colour above, is replaced on each load by
        // the values chosen in changetabbedpaneUI.
        list.getModel().setNoSelectBorderColor(new Color(0x33, 0x33, 0x33));
        list.getModel().setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
        list.getModel().setImageAddBtn("/basic/widget/plus_black.png");
        // Spacing is derived from the model's base space with integer math; with a space of 5 the
        // left space becomes 25 and the bottom space 2, since 5 / 2 truncates.
        list.getModel().setLeftSpace(list.getModel().getSpace() * 5);
        list.getModel().setBottomSpace(list.getModel().getSpace() / 2);
        // Multiplying before dividing keeps the precision: a width of 100 becomes 600 / 5 = 120.
        list.getModel().setItemWidth(6 * list.getModel().getItemWidth() / 5);
        list.getModel().setShowSetBtn(false);
        this.add(tabbedpane, JLayeredPane.DEFAULT_LAYER);
    }

    /**
     * 设置列表组件和选项卡组件所占的位置和大小
     *
     * @param x      起点横坐标
     * @param y      起点纵坐标
     * @param width  宽度
     * @param height 高度
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // The waiting box is a third of the size in each direction, placed relative to the panel.
        // For example, with 900x600 it is 300x200 at (300,200).
        waiting.setBounds(width / 3, height / 3, width / 3, height / 3);
        // The tabbed pane fills the whole panel, starting at its top-left corner.
        tabbedpane.setBounds(0, 0, width, height);
    }

    /**
     * 创建DetailsList
     *
     * @return OIsListPane 创建好的DetailsList
     */
    private OIsListPane createTable() {
        // The header and renderers are set up first, with the detail layout flag true, and then
        // the listeners registered so far are attached; listeners added later do not reach this
        // table.
        OIsListPane table = new OIsListPane();
        changeTableHeader(table, true);
        tableAddListener(table);
        return table;
    }

    /**
     * 加载数据
     *
     * @param obj 未使用
     */
    @Override
    public synchronized void loadData(Object obj) {
        // The argument is ignored; everything is read from the model given to the constructor.
        changeDataShowPane();
    }

    /**
     * loadData(Object obj) 的具体实现
     */
    private synchronized void changeDataShowPane() {
        // The old tabs and tables are dropped before rebuilding, so getSelectedTable and
        // getTableByLabelName return null for old labels until matching tabs are created again.
        tabbedpane.clear();
        tableMap.clear();
        changetabbedpaneUI();
        // Both the label list and the item list come from the node at index 3, which is cast to
        // Percnode.
        List<Label> labelList = ((Percnode) model.getNodes().get(3)).getLabelList();
        List<IsView> isvs = ((Percnode) model.getNodes().get(3)).getIsList();
        // The current label is captured before the rebuild so that the same tab can be selected
        // again at the end.
        String oldLabel = model.getLabel();
        // Semantic dimension: no add button and no popup menu; a single tab uses the model label
        // as both its id and its name and holds every item unfiltered.
        if (PercNodeHelper.isSementicDimension(model.getPath())) {
            tabbedpane.getTablist().getModel().setHasAddBtn(false);
            tabbedpane.getTablist().setPopupMenu(null);
            OIsListPane table = createTable();
            tableMap.put(model.getLabel(), table);
            table.addIsList(isvs);
            JPanel pane = new JPanel();
            pane.setVisible(true);
            pane.setOpaque(false);
            pane.setLayout(new BorderLayout());
            pane.add(table, BorderLayout.CENTER);
            tabbedpane.addItem(model.getLabel(), model.getLabel(), pane);
        } else {
            tabbedpane.getTablist().getModel().setHasAddBtn(true);
            // One tab per label in list order; the index i matters because only the first tab also
            // collects items without a label.
            for (int i = 0; i < labelList.size(); i++) {
                Label label = labelList.get(i);
                String lname = label.getName();
                OIsListPane table = createTable();
                tableMap.put(lname, table);
                List<IsView> isViews = new ArrayList<IsView>();
                // Example: with labels A and B and items labelled A, null and B, tab A gets the
                // first two items and tab B the third. Items whose label matches no tab name
                // appear in no tab.
                for (IsView isv : isvs) {
                    String labeName = null;
                    // A missing "label" value is treated as the empty string, which the check
                    // below routes to the first tab.
                    if (isv.get("label") == null) {
                        labeName = "";
                    } else {
                        labeName = isv.get("label").toString();
                    }
                    if (labeName.equals(lname)) {
                        isViews.add(isv);
                    }
                    // 没有标签的数据归入第一个选项卡
                    if ((labeName == null || labeName.isEmpty()) && i == 0) {
                        isViews.add(isv);
                    }
                }
                table.addIsList(isViews);
                JPanel pane = new JPanel();
                pane.setVisible(true);
                pane.setOpaque(false);
                pane.setLayout(new BorderLayout());
                // The empty bottom border keeps the table clear of the tab list's bottom space.
                pane.setBorder(BorderFactory.createEmptyBorder(0, 0, tabbedpane.getTablist().getModel().getBottomSpace(), 0));
                pane.add(table, BorderLayout.CENTER);
                // The pane uses BorderLayout, so the table follows later resizes; the bottom border
                // leaves out the tab list's bottom space. This only sets the initial size.
                table.setBounds(0, 0, tabbedpane.getContentPanel().getWidth(), tabbedpane.getContentPanel().getHeight() - tabbedpane.getTablist().getModel().getBottomSpace());
                // Tabs are added with the label id but looked up by name (getItemIndexBySname,
                // selectItemBySname), and tableMap is keyed by name as well.
                tabbedpane.addItem(label.getId(), lname, pane);
            }
            // A new popup is built on every load, but it holds the same two label instances from
            // initMenus; adding them to the new panel removes them from the previous one, as a
            // Swing component has only one parent.
            OPopupMenu menu = new OPopupMenu();
            menu.getModel().setBackgroundColor(adapter.getLocalColor("LIFE_CARD_SELECTED_COLOR"));
            JPanel panel = new JPanel();
            panel.setOpaque(false);
            panel.setPreferredSize(new Dimension(adapter.getLocalBaseSize("SETNODE_INNERPANEL_WIDTH"), adapter.getLocalBaseSize("SETNODE_INNERPANEL_HEIGHT")));
            for (int i = 0; i < menus.size(); i++) {
                panel.add(menus.get(i));
            }
            menu.add(panel);
            tabbedpane.getTablist().setPopupMenu(menu);
        }
        // Example: with tabs A and B and an old label C, the index is -1, so tab A is selected and
        // "A" is written to the model. If the old label is null, tab 0 is selected and the model
        // label is left as it is.
        OTabbedList list = tabbedpane.getTablist();
        int index = 0;
        // If the old label is no longer a tab name, a negative index falls back to the first tab,
        // and the first tab's name is written back to the model.
        if (oldLabel != null) {
            index = list.getItemIndexBySname(oldLabel);
            if (index < 0) {
                index = 0;
                // When the label list is empty, the old label is kept and written back unchanged.
                if (!labelList.isEmpty()) {
                    oldLabel = labelList.get(0).getName();
                }
            }
            model.setLabel(oldLabel);
        }
        list.setSelectedIndex(index);
    }

    /**
     * 选项卡组件自定义UI
     */
    private void changetabbedpaneUI() {
        // The checks run in the order life, info category, semantic, and the first match wins; if
        // none matches, all five colours stay null and are still written to the model.
        String path = model.getPath();
        Color selectcolor = null;
        Color hovercolor = null;
        Color defaultcolor = null;
        Color defaultBorderColor = null;
        Color selectedBorderColor = null;
        if (PercNodeHelper.isLifeDimension(path)) {
            selectcolor = adapter.getLocalColor("LIFE_CARD_SELECTED_COLOR");
            hovercolor = adapter.getLocalColor("LIFE_CARD_HOVER_COLOR");
            defaultcolor = adapter.getLocalColor("LIFE_CARD_DEFAULT_COLOR");
            defaultBorderColor = new Color(145, 222, 194);
            selectedBorderColor = adapter.getLocalColor("LIFE_CARD_SELECTED_BORDER_COLOR");
        } else if (PercNodeHelper.isInfoCatDimension(path)) {
            selectcolor = adapter.getLocalColor("INFORMATION_CARD_SELECTED_COLOR");
            hovercolor = adapter.getLocalColor("INFORMATION_CARD_HOVER_COLOR");
            defaultcolor = adapter.getLocalColor("INFORMATION_CARD_DEFAULT_COLOR");
            defaultBorderColor = new Color(122, 184, 245);
            selectedBorderColor = adapter.getLocalColor("INFORMATION_CARD_SELECTED_BORDER_COLOR");
        } else if (PercNodeHelper.isSementicDimension(path)) {
            selectcolor = adapter.getLocalColor("SEMANTIC_CARD_SELECTED_COLOR");
            hovercolor = adapter.getLocalColor("SEMANTIC_CARD_HOVER_COLOR");
            defaultcolor = adapter.getLocalColor("SEMANTIC_CARD_DEFAULT_COLOR");
            defaultBorderColor = new Color(240, 193, 154);
            selectedBorderColor = adapter.getLocalColor("SEMANTIC_CARD_SELECTED_BORDER_COLOR");
        }
        tabbedpane.getTablist().getModel().setBorderColor(selectedBorderColor);
        tabbedpane.getTablist().getModel().setNoSelectBorderColor(defaultBorderColor);
        tabbedpane.getTablist().getModel().setItemHoverBackColor(hovercolor);
        tabbedpane.getTablist().getModel().setItemNoSelectedBackColor(defaultcolor);
        tabbedpane.getTablist().getModel().setItemSelectedBackColor(selectcolor);
        // The pressed background reuses the hover colour.
        tabbedpane.getTablist().getModel().setItemPressedBackColor(hovercolor);
    }

    /**
     * 给tabbedpane添加一个item
     *
     * @param id    id
     * @param label 名字
     */
    public void addItem(String id, String label) {
        // Adds one tab at run time, taking the items from the same node at index 3 as
        // changeDataShowPane.
        OIsListPane table = createTable();
        List<IsView> isvs = ((Percnode) model.getNodes().get(3)).getIsList();
        List<IsView> isViews = new ArrayList<IsView>();
        // Unlike the per-label loop in changeDataShowPane, only items whose label equals this name
        // are included; items with no label are never added here.
        for (IsView isv : isvs) {
            String labeName = isv.get("label") == null ? "" : isv.get("label").toString();
            if (labeName.equals(label)) {
                isViews.add(isv);
            }
        }
        table.addIsList(isViews);
        // A name already present replaces its old map entry, so getTableByLabelName returns the
        // newest table for that name.
        tableMap.put(label, table);
        JPanel pane = new JPanel();
        pane.setVisible(true);
        pane.setOpaque(false);
        // BorderLayout keeps the table sized with its pane, as in the tabs built in
        // changeDataShowPane.
        pane.setLayout(new BorderLayout());
        pane.add(table, BorderLayout.CENTER);
        tabbedpane.addItem(id, label, pane);
        // Selecting by name and then writing the name to the model keeps getSelectedTable pointing
        // at the new table.
        tabbedpane.selectItemBySname(label);
        model.setLabel(label);
    }

    /**
     * 更改各种小图标和头部CellRender和一些属性（不常变）；
     *
     * @param table 老的table
     * @param flag  true:DetailLayout,false LongLayout
     */
    public void changeTableHeader(OIsListPane table, boolean flag) {
        // The pane is closed before the header, renderers and columns are changed and reopened
        // afterwards, so the new configuration applies when it opens.
        String path = model.getPath();
        table.closeListPane();
        table.setOpaque(false);
        table.setShowFunctionIcon(false);
        IsListPaneModel panemodel = table.getModel();
        DetailTablelHeaderRenderer headerRender = new DetailTablelHeaderRenderer();
        headerRender.setPaintSingleLine(true);
        headerRender.setFirstLineColor(new Color(85, 85, 85));
        // Both gaps scale with the global spacing; with a SPACING of 4 the space is 4 * 3 / 2 = 6
        // and the text space is 8.
        headerRender.setSpace(adapter.getGlobalBaseSize("SPACING") * 3 / 2);
        headerRender.setTextSpace(adapter.getGlobalBaseSize("SPACING") * 2);
        headerRender.setTextColor(Color.WHITE);
        // The header background depends on the same three dimension checks as the tab colours; if
        // none matches, the renderer keeps its own default background.
        if (PercNodeHelper.isLifeDimension(path)) {
            headerRender.setBgColor(new Color(15, 174, 132));
        } else if (PercNodeHelper.isInfoCatDimension(path)) {
            headerRender.setBgColor(new Color(15, 148, 215));
        } else if (PercNodeHelper.isSementicDimension(path)) {
            headerRender.setBgColor(new Color(213, 145, 88));
        }
        panemodel.setTableHeaderCellRenderer(headerRender);
        // The flag chooses the Simple renderer set with view group type 102 or the Long set with
        // type 100; keys 0, 10, 11 and 12 are filled in both cases.
        if (flag) {
            IsDetailSimpleRenderer detailCellRender = new IsDetailSimpleRenderer();
            // Even rows get zero alpha and odd rows 0.1, which draws the striped rows.
            detailCellRender.setDoubleRowAlph(0.0f);
            detailCellRender.setSingleRowAlph(0.1f);
            panemodel.getCellRendererMap().put(0, detailCellRender);
            panemodel.getCellRendererMap().put(12, new IsBigIconSimpleRenderer());
            panemodel.getCellRendererMap().put(11, new IsMiddleSimpleRenderer());
            panemodel.getCellRendererMap().put(10, new IsIconTablelCellRenderer());
            panemodel.setViewGroupType(102);
        } else {
            IsDetailLongRenderer detailCellRender = new IsDetailLongRenderer();
            detailCellRender.setDoubleRowAlph(0.0f);
            detailCellRender.setSingleRowAlph(0.1f);
            panemodel.getCellRendererMap().put(0, detailCellRender);
            panemodel.getCellRendererMap().put(12, new IsBigIconLongRenderer());
            panemodel.getCellRendererMap().put(11, new IsMiddleLongRenderer());
            panemodel.getCellRendererMap().put(10, new IsIconTablelCellRenderer());
            panemodel.setViewGroupType(100);
        }
        // The semantic dimension gets a fixed list of five columns, each giving a field name and a
        // localized header text; every other dimension takes its columns from the model's layout
        // template.
        if (PercNodeHelper.isSementicDimension(path)) {
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            Map<String, String> colMap = new HashMap<String, String>();
            colMap.put("name", "localtitle");
            colMap.put("sname", adapter.getLocalString("Pips_TableHeader_Localtitle"));
            list.add(colMap);
            colMap = new HashMap<String, String>();
            colMap.put("name", "createdtime");
            colMap.put("sname", adapter.getLocalString("Pips_TableHeader_createdtime"));
            list.add(colMap);
            colMap = new HashMap<String, String>();
            colMap.put("name", "updatedtime");
            colMap.put("sname", adapter.getLocalString("Pips_TableHeader_updatedtime"));
            list.add(colMap);
            colMap = new HashMap<String, String>();
            colMap.put("name", "dsize");
            colMap.put("sname", adapter.getLocalString("Pips_TableHeader_dsize"));
            list.add(colMap);
            colMap = new HashMap<String, String>();
            colMap.put("name", "dformat");
            colMap.put("sname", adapter.getLocalString("Pips_TableHeader_dformat"));
            list.add(colMap);
            panemodel.setColumnList(list);
        } else {
            panemodel.setLayouttemplate(model.getLayouttpl());
        }
        // View type 12 is the key holding the big-icon renderer, so the table opens in that view.
        panemodel.setCurrentViewType(12);
        table.openListPane();
        table.revalidate();
    }

    /**
     * 给OIsListPane添加IsListViewListener监听和IsListPaneModelListener监听;
     *
     * @param table OIsListPane
     */
    private void tableAddListener(OIsListPane table) {
        // The listeners are copied from both lists as they stand now.
        for (IsListViewListener listener : isListViewListeners) {
            table.addIsListViewListener(listener);
        }
        for (IsListPaneModelListener listener : isListPaneModelListeners) {
            table.addIsListPaneModelListener(listener);
        }
    }

    /**
     * 添加列表操作的监听器
     *
     * @param listener IsListViewListener
     */
    public void addIsListViewListener(IsListViewListener listener) {
        isListViewListeners.add(listener);
    }

    /**
     * 添加面板操作的监听器
     *
     * @param listener IsListPaneModelListener
     */
    public void addIsListPaneModelListener(IsListPaneModelListener listener) {
        isListPaneModelListeners.add(listener);
    }

    /**
     * 给OTabbedList添加字典操作的监听
     *
     * @param listener ActionListener
     */
    public void addActionListener(ActionListener listener) {
        // menus is already filled by the constructor, so initMenus only runs again if it has
        // become null.
        if (menus == null) {
            initMenus();
        }
        // The listener is handed to the tab list; fireActionListener does not keep its own list
        // and instead reads from the tab list UI's add listeners.
        tabbedpane.getTablist().addActionListener(listener);
    }

    /**
     * 执行添加的监听器  addActionListener( ActionListener listener )
     *
     * @param actionCommand 命令
     */
    public void fireActionListener(String actionCommand) {
        // A null list is skipped; otherwise every listener receives a new ActionEvent with this
        // panel as the source, id 1 and the given command.
        List<ActionListener> listeners = tabbedpane.getTablist().getUI().getAddListeners();
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).actionPerformed(new ActionEvent(this, 1, actionCommand));
            }
        }
    }

    /**
     * 返回选中的OIsListPane
     *
     * @return OIsListPane
     */
    public OIsListPane getSelectedTable() {
        // Returns null when the model's label is not a key of tableMap, for example before the
        // first loadData.
        return tableMap.get(model.getLabel());
    }

    /**
     * 通过Label名字获取OIsListPane
     *
     * @param labelName label名字
     * @return OIsListPane
     */
    public OIsListPane getTableByLabelName(String labelName) {
        // The key is the label name, not the tab id.
        return tableMap.get(labelName);
    }

    public OTabbedPane getTabbedpane() {
        return tabbedpane;
    }

    public Map<String, OIsListPane> getTableMap() {
        // The live map is returned, so callers that change it also change what getSelectedTable
        // and getTableByLabelName find.
        return tableMap;
    }

    public OWaiting getWaiting() {
        return waiting;
    }
}
