/*
 * A dialog frame that lets the user browse information nodes through a path bar, a tree and a
 * table, pick a node or table entries, and hand the choice to registered listeners. The
 * constructor stores the option flags and the active time-period id, then builds the components,
 * attaches controllers and assembles the panels; building the table already opens the starting
 * path. Every navigation goes through changePerPath, which resolves the path level, rebuilds the
 * table header and rows, can append to the travelList history with travelCursor, and refreshes the
 * back and forward buttons. Placement is absolute: LayoutHandler stores the available size in
 * widthWorkPane and heightWorkPane, and calParameters and calSeachBox compute every bound from
 * those two fields. OK closes the frame, notifies the listeners and records the chosen path in
 * ExplorerCache; Cancel only closes.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.widget.iseditor.controller.OPathSelectorControl;
import com.dordenia.app.explorer.widget.iseditor.controller.OTableControl;
import com.dordenia.app.explorer.widget.iseditor.controller.OTaskButtonsControl;
import com.dordenia.app.explorer.widget.iseditor.controller.OTreeSelectionControl;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsSelectFilesWindowListener;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilterWholeNewImpl;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorConstant;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsBigIconLongRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsDetailLongRenderer;
import com.dordenia.app.explorer.widget.islist.comp.plaf.IsMiddleLongRenderer;
import com.dordenia.app.explorer.widget.islist.model.IsListPaneModel;
import com.dordenia.app.explorer.widget.mainstruct.util.LayoutTplManager;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.OTreeScrollPane;
import com.dordenia.framework.widget.basic.listView.DetailTablelHeaderRenderer;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.model.Layouttemplate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The ActionListener side serves only the OK and Cancel buttons; the toolbar buttons, search field
 * and view switch report to OTaskButtonsControl instead.
 */
public class OPipsSelectFilesWindow extends ONormalFrame implements ActionListener {

    // ------------------ 设置查询条件 ------------------
    //地址输入框
    private OPathSelector pathSelector;

    //树选择框
    private OPipsTreePane treePane;

    //表格选择框
    private OIsListPane tablePane;

    // 当前所选择的路径
    private String path;

    // 根据当前路径获取的info snippet模板
    private Istemplate istpl;

    // 根据当前路径获取的info snippet模板对应的版面模板
    private Layouttemplate layouttpl;

    /**
     * Time-period id read once in the constructor; every node and template lookup in
     * changeTableHeader, changeTableData and search passes it along.
     */
    private String tpid;

    /**
     * Node the window considers current, built from the starting path and replaced by doBack,
     * doForward or setPerPath; isLeaf and the OK button state read it, but changePerPath does not
     * write it.
     */
    private PerPath perPath;

    // ------------------ 设置组件属性 ------------------

    // 是否有搜索框
    private boolean hasSeachBox;

    // 导航栏－前进按钮
    private OToolBarButton tbnForward;

    // 导航栏－后退按钮
    private OToolBarButton tbnBack;

    // 导航栏－上层按钮
    private OToolBarButton tbnHigher;

    // 视图下拉按钮
    private ODropDownButton viewSw;

    // 按钮下方的底部面板，其中含有　OK 和　Cancel　按钮
    private JPanel bottom;

    // 文件尾缀的选择按钮，即用户是否勾选需要输出的文件尾缀
    private OCheckBox checkBox;

    // 文件尾缀选择框下的内容说明
    private JLabel checkString;

    // 确定按钮
    private OButtonEx btnOK;

    // 取消按钮
    private OButtonEx btnCancel;

    //---------------------------导航相关配置参数 start---------------------------
    // 用于支持前进后退的历史位置信息列表
    private ArrayList<PerPath> travelList = new ArrayList<PerPath>();

    // 可记录的最大历史路径数目
    private int maxPathRecordCount = 10;

    // 当前路径在历史位置列表中的索引，为-1时，表示没有记录
    private int travelCursor = -1;

    //---------------------------导航相关配置参数 end---------------------------

    // 用于说明下方需要输入文件夹路径的提示语
    private JLabel label;

    // 文件夹名称的提示语
    private String text;

    // 为用户需要输入文件夹（存放选中的文件）而提供的输入区
    private OTextField fileTextField;


    /**
     * Search box, placed in the toolbar only while hasSeachBox is true; its whole text becomes the
     * single keyword returned by getQueryCondition.
     */
    private OSearchField queryField;

    // 树导航与表格放置的列表，仅仅起到分割视觉和导航的作用，无其它作用
    private JPanel line;

    /**
     * One-pixel separator placed above the bottom panel; calParameters sets its height.
     */
    private JPanel downLine;
    //-------------------参数设置作用 start --------------

    // 是否需要用户输入文件名称的标记位
    private boolean rename;

    /**
     * 树与表格选择结点时的结点类型，以便处理不同情况，确保 OK 按钮的 enable 状态是准确的。
     * 其主要应用场景是：用户可以选择文件夹、单一文件、可选择多个文件
     */
    private boolean returnIsNode;

    // 是否要对所选择的文件进行重命名，该标记位与 isReturnIsNode 匹配
    private boolean isInputFileName;

    // 输入的文件名称，即用户设定需要重命名的新文件名称
    private String pipsName;

    // 用户所选择的文件的信息
    private List<String> inforIDs;

    //  默认的文件名称，在用户需要对所选择的文件进行重命名时使用
    private String fileName;

    // 是否有文件尾缀的选择框
    private boolean isHasCheckBox;

    // 文件尾缀选择框下的内容说明
    private String checkBoxString;

    // 是否是多选
    private boolean multipleChoice;

    // OK 按钮的名称，如“另存为”，“导出”
    private String btnOkName;

    //导航工具栏面板
    private JPanel taskPane;

    //启动时的层级
    private int level;

    /**
     * View type saved by changeTableHeader before it resets the table to view 0, so search can
     * switch back to the view the user had chosen.
     */
    private int lastViewType;

    /**
     * Listeners told about the final choice by notifyListeners in the order they were added; the
     * list is an ArrayList, so a listener added twice is notified twice.
     */
    private List<OPipsSelectFilesWindowListener> windowListeners = new ArrayList<OPipsSelectFilesWindowListener>();

    /**
     * Shared UI adapter set by initParams; initComponent reads colours, strings, fonts and images
     * from it, so it must be set first.
     */
    private UIAdapterUtil adapter;

    /**
     * Width of the work area, written only by LayoutHandler.layoutContainer; it is 0 until the
     * first layout pass, and calParameters and calSeachBox size everything from it.
     */
    private int widthWorkPane;

    /**
     * Height of the work area, written alongside widthWorkPane; calParameters derives the tree
     * height from it.
     */
    private int heightWorkPane;

    /**
     * Inner panel holding toolbar, tree, table and bottom panel in a BorderLayout; LayoutHandler
     * stretches it over its wrapper.
     */
    private JPanel workPane;

    /**
     * The flags and tpid are stored before init runs because initComponent reads the OK caption,
     * the prompt text, the checkbox text and returnIsNode, initTable reads multipleChoice, and the
     * first navigation inside initTable needs tpid. setHigherEnable comes after init because
     * tbnHigher only exists once initComponent has run.
     */
    public OPipsSelectFilesWindow(String title, String path, int level, String text, boolean isInputFileName, String fileName, String btnOkName, boolean returnIsNode, boolean isHasCheckBox, String checkBoxString, boolean isHasSearchBox, boolean multipleChoice) {
        super(title, "OISEditor", false, null);
        // Provisional size; initParams replaces it with the adapter's window size.
        setSize(1100, 850);
        setIconifiable(false);
        setMaximizable(false);
        setFrameIcon(OISEditorConstant.ICON_OISEDITOR);
        this.multipleChoice = multipleChoice;
        this.returnIsNode = returnIsNode;
        this.hasSeachBox = isHasSearchBox;
        this.isInputFileName = isInputFileName;
        this.isHasCheckBox = isHasCheckBox;
        this.fileName = fileName;
        this.checkBoxString = checkBoxString;
        this.btnOkName = btnOkName;
        this.text = text;
        // Starts with an empty list; notifyListeners passes this list, or whatever setInforIDs
        // stored, when returnIsNode is false.
        this.inforIDs = new ArrayList<String>();
        // Must be set before init, because initTable navigates to the starting path and that
        // lookup uses tpid.
        tpid = OISEditorProcessor.getActiveTimeperiod().getTpid();
        init(path, level);
        setHigherEnable(path);
    }

    /**
     * Convenience form: default prompt text and OK caption, empty file name, no rename, no
     * checkbox, no search box, single selection, and returnIsNode false, so OK depends on pipsName
     * being set.
     */
    public OPipsSelectFilesWindow(String title, String path, int level) {
        this(title, path, level, null, false, "", null, false, false, null, false, false);
    }

    /**
     * 初始化组件和模型数据
     */
    private void init(String path, int level) {
        // The order matters: initParams provides the adapter, initComponent creates the components
        // (and the table, which also loads the first path), initControlers attaches listeners to
        // them, and addComponent places them. Because the first load happens before the
        // controllers are attached, they do not see it.
        initParams();
        initComponent(path, level, this.fileName);
        initControlers();
        addComponent();
    }

    /**
     * 初始化调用的外部的参数
     */
    private void initParams() {
        // Everything later in initComponent, calParameters and the header renderers depends on
        // this instance.
        adapter = UIAdapterUtil.getInstance();
        this.setSize(adapter.getGlobalBaseSize("OLOCAL_WINDOW_WIDTH"), adapter.getGlobalBaseSize("OLOCAL_WINDOW_HEIGHT"));
    }

    /**
     * 初始化窗口控件
     */
    private void initComponent(String path, int level, String fileName) {

        // The starting path and level are kept in fields because naviToDefaultPath,
        // setHigherEnable and the OK button check read them later.
        this.path = path;
        this.level = level;
        // perPath must be built here, before the OK button check below calls isLeaf.
        perPath = createPerPath(path);
        treePane = new OPipsTreePane(perPath);
        //治理树背景颜色
        treePane.setBackground(adapter.getGlobalColor("WHITE"));

        taskPane = new JPanel();
        taskPane.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
        tbnBack = new OToolBarButton();
        tbnBack.setToolTipText(adapter.getGlobalString("Global_Button_Back"));
        tbnBack.setActionCommand("back");
        // Each toolbar button receives a pair of images, the enabled one first and the disabled
        // one second.
        tbnBack.setButtonIcons(new Image[]{(BufferedImage) adapter.getLocalImage("/isEditor/prev_enabled.png"), (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/isEditor/prev_disabled.png")});

        tbnForward = new OToolBarButton();
        tbnForward.setToolTipText(adapter.getLocalString("ISEditor_Tip_Advance"));
        tbnForward.setActionCommand("forward");
        tbnForward.setButtonIcons(new Image[]{(BufferedImage) adapter.getLocalImage("/isEditor/next_enabled.png"), (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/isEditor/next_disabled.png")});

        tbnHigher = new OToolBarButton();
        tbnHigher.setToolTipText(adapter.getLocalString("ISEditor_Button_UpperLevel"));
        tbnHigher.setActionCommand("higher");
        tbnHigher.setButtonIcons(new Image[]{(BufferedImage) adapter.getLocalImage("/isEditor/backparent_enabled.png"), (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/isEditor/backparent_disabled.png")});

        // The path bar gets the same starting path and level as the tree.
        pathSelector = new OPathSelector(path, level, true);

        queryField = new OSearchField();
        queryField.setIsSearchAndSet(false);
        queryField.setIsSmall(true);
        queryField.setActionCommand("search");
        // The field has the action command "search"; its events reach OTaskButtonsControl through
        // initControlers.
        queryField.setCaption(adapter.getLocalString("ISEditor_PipsSelectWindow_Caption_Search"));

        viewSw = new ODropDownButton(null, null, ODropDownButton.ColorType.BLUE);
        viewSw.setButtonIcon(UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/listicon.png"));
        Image[] images = {UIAdapterUtil.getInstance().getLocalImage("explorer/toolbar/down.png"), UIAdapterUtil.getInstance().getLocalImage("explorer/toolbar/down.png")};
        viewSw.setDropdownIcons(images);
        // The dropdown has the "VIEW_SWITCH" command and is wired to OTaskButtonsControl; its
        // width is derived from getMinWidth in calParameters.
        viewSw.setActionCommand("VIEW_SWITCH");

        line = new JPanel();
        line.setBackground(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));

        downLine = new JPanel();
        downLine.setBackground(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));

        bottom = new JPanel();
        bottom.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
        // Null layout: the label, text field, checkbox and buttons are positioned only by
        // calParameters.
        bottom.setLayout(null);

        checkBox = new OCheckBox();
        checkString = new JLabel();
        checkString.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        checkString.setText(this.checkBoxString);

        label = new JLabel();
        // A null or empty prompt falls back to a localized default, and calParameters measures
        // this final text to place the file name field.
        if (this.text == null || this.text.length() == 0) {
            this.text = adapter.getLocalString("ISEditor_OISEditorBatchController_Tip_Filename");
        }
        this.getLabel().setText(this.text);
        this.getLabel().setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));

        fileTextField = new OTextField();
        fileTextField.setText(fileName);
        // Read-only, so the field only displays fileName; setFileName is how the value changes.
        fileTextField.setReadOnly(true);

        // A null caption falls back to the global OK string; the field is overwritten so
        // getBtnOkName returns the caption in use.
        if (btnOkName == null) {
            btnOkName = adapter.getGlobalString("Global_Button_Ok");
        }
        btnOK = new OButtonEx(btnOkName, OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
        // OK starts enabled only in node mode when the starting path is a leaf; in entry mode it
        // waits for btnOKIsEnable to see a pipsName.
        if (returnIsNode && this.isLeaf()) {
            btnOK.setEnabled(true);
        } else {
            btnOK.setEnabled(false);
        }
        btnOK.setActionCommand("go");
        btnCancel = new OButtonEx(adapter.getGlobalString("Global_Button_Cancel"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
        btnCancel.setActionCommand("give up");

        //初始化表格
        initTable();
    }

    /**
     * Builds the component tree; sizes come later from calParameters via LayoutHandler.
     */
    private void addComponent() {

        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setAlignment(FlowLayout.LEFT);
        // The toolbar uses absolute placement, so the order of the add calls does not decide
        // positions; calParameters does.
        taskPane.setLayout(null);
        taskPane.add(tbnBack);
        taskPane.add(tbnForward);
        taskPane.add(tbnHigher);
        taskPane.add(pathSelector);
        // The search field is added before viewSw so that setHasSeachBox, which re-adds viewSw
        // after it, keeps the same child order.
        if (hasSeachBox) {
            taskPane.add(queryField);
        }
        taskPane.add(viewSw);

        JPanel north = new JPanel();
        north.setLayout(new BorderLayout());
        north.add(taskPane, BorderLayout.CENTER);
        north.add(line, BorderLayout.SOUTH);

        bottom.add(getLabel());
        bottom.add(fileTextField);
        bottom.add(checkBox);
        bottom.add(checkString);
        // The checkbox and its caption are always added and only hidden, so setIsHasCheckBox can
        // show them later without re-adding.
        if (!isHasCheckBox) {
            checkBox.setVisible(false);
            checkString.setVisible(false);
        }

        bottom.add(btnOK);
        bottom.add(btnCancel);

        JPanel south = new JPanel();
        south.setLayout(new BorderLayout());
        south.add(downLine, BorderLayout.NORTH);
        south.add(bottom, BorderLayout.CENTER);

        JPanel left = new JPanel();
        left.setLayout(new BorderLayout());
        // A one-pixel right border over the grey background draws the divider between tree and
        // table.
        left.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
        left.setBackground(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
        left.add(treePane, BorderLayout.CENTER);

        workPane = new JPanel();
        workPane.setBackground(adapter.getGlobalColor("WHITE"));

        BorderLayout layout = new BorderLayout();
        layout.setHgap(0);
        layout.setVgap(0);
        workPane.setLayout(layout);
        workPane.add(left, BorderLayout.WEST);
        workPane.add(tablePane, BorderLayout.CENTER);
        workPane.add(north, BorderLayout.NORTH);
        workPane.add(south, BorderLayout.SOUTH);

        JPanel realWorkPane = new JPanel();
        realWorkPane.setOpaque(false);
        // LayoutHandler ignores normal layout rules and sizes workPane to the full wrapper, then
        // recomputes every bound.
        realWorkPane.setLayout(new LayoutHandler());
        realWorkPane.add(workPane);
        this.setWorkPane(realWorkPane);

    }

    /**
     * 初始化表格
     */
    public void initTable() {
        // A fresh model with the same view type, group type, sort type and renderer keys that
        // changeTableHeader restores on each navigation.
        IsListPaneModel panemodel = new IsListPaneModel();
        panemodel.setCurrentViewType(0);
        panemodel.setViewGroupType(100);
        panemodel.setSortType(301);
        IsDetailLongRenderer detailCellRender = new IsDetailLongRenderer();
        panemodel.getCellRendererMap().put(0, detailCellRender);
        ((Map) panemodel.getCellRendererMap()).put(12, new IsBigIconLongRenderer());
        ((Map) panemodel.getCellRendererMap()).put(11, new IsMiddleLongRenderer());
        panemodel.getCellRendererMap().put(10, new IsDetailLongRenderer());

        // Each column is a map with the field name under "name" and the localized header under
        // "sname"; list order gives column order: title, update time, size, format.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> colMap = new HashMap<String, String>();
        colMap.put("name", "localtitle");
        colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Title"));
        list.add(colMap);

        colMap = new HashMap<String, String>();
        colMap.put("name", "updatedtime");
        colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Updatetime"));
        list.add(colMap);

        colMap = new HashMap<String, String>();
        colMap.put("name", "dsize");
        colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Size"));
        list.add(colMap);

        colMap = new HashMap<String, String>();
        colMap.put("name", "dformat");
        colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Type"));
        list.add(colMap);

        panemodel.setColumnList(list); // 设置要显示的列

        // The pane gets the multiple choice flag now, and changeTableHeader applies it again after
        // every rebuild.
        tablePane = new OIsListPane(panemodel);
        tablePane.setVisible(true);
        tablePane.setOpaque(false);
        tablePane.setShowFunctionIcon(false);
        tablePane.setMultiChoose(multipleChoice);
        // Loads the first path into the table and records it as the first history entry.
        naviToDefaultPath();
    }

    /**
     * Lays out the toolbar, bottom panel and tree from the size stored by LayoutHandler. With
     * TOOLBAR_HEIGHT 30 and SPACING 4, the square button height is 30 - 8 + 1 = 23, the three
     * toolbar buttons sit at x 4, 38 and 72, and the path bar starts at 3 * 30 + 4 * 4 = 106.
     */
    public void calParameters() {

        int width = widthWorkPane;
        int height = heightWorkPane;
        int space = adapter.getGlobalBaseSize("SPACING");
        int aHeight = adapter.getGlobalBaseSize("TOOLBAR_HEIGHT");
        int x_margin = adapter.getGlobalBaseSize("X_MARGIN");
        int y_margin = adapter.getGlobalBaseSize("Y_MARGIN");
        int comp_margin = adapter.getGlobalBaseSize("COMPONENT_MARGIN");
        int strH = adapter.getStringH(adapter.getGlobalFont("DESCRIPTION_FONT"));
        int strW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), this.text);

        // Height shared by the path bar and the search field, leaving about one spacing above and
        // below inside the toolbar.
        int btnWidth = aHeight - 2 * space + 1;
        int btnHeight = btnWidth;
        taskPane.setBounds(0, 0, width, aHeight);
        taskPane.setSize(width, aHeight);
        taskPane.setPreferredSize(new Dimension(width, aHeight));

        // Button bar
        tbnBack.setBounds(space, 1, aHeight, aHeight - 2);
        tbnForward.setBounds(aHeight + 2 * space, 1, aHeight, aHeight - 2);
        tbnHigher.setBounds(aHeight * 2 + 3 * space, 1, aHeight, aHeight - 2);

        //Search Field
        queryField.setSize(new Dimension(adapter.getGlobalBaseSize("SEARCH_COMP") - 20, btnHeight));
        queryField.setPreferredSize(new Dimension(adapter.getGlobalBaseSize("SEARCH_COMP") - 20, btnHeight));
        // The right edge of the search field lands at width - viewSwitchWidth - space, so it ends
        // one spacing before the view switch. This setBounds is the last size call, so its width
        // of SEARCH_COMP - 80 is the one that takes effect.
        queryField.setBounds(width - viewSw.getMinWidth() / 4 * 2 - adapter.getGlobalBaseSize("SEARCH_COMP") + 80 - space, (aHeight - btnHeight) / 2, adapter.getGlobalBaseSize("SEARCH_COMP") - 80, btnHeight);
        if (hasSeachBox) {
            // The width leaves one spacing between the path bar and the search field: the bar ends
            // at width - 2 * space - viewSwitchWidth - SEARCH_COMP + 80, one spacing before the
            // field's start.
            int selectorW = width - aHeight * 3 - 6 * space - viewSw.getMinWidth() / 4 * 2 - adapter.getGlobalBaseSize("SEARCH_COMP") + 80;
            pathSelector.setPreferredSize(new Dimension(selectorW, btnHeight));
            pathSelector.setSize(selectorW, btnHeight);
            pathSelector.setBounds(aHeight * 3 + 4 * space, (aHeight - btnHeight) / 2, selectorW, btnHeight);
        } else {
            // Without a search box the path bar stretches until one spacing before the view
            // switch.
            int selectorW = width - aHeight * 3 - 5 * space - viewSw.getMinWidth() / 4 * 2;
            pathSelector.setPreferredSize(new Dimension(selectorW, btnHeight));
            pathSelector.setSize(selectorW, btnHeight);
            pathSelector.setBounds(aHeight * 3 + 4 * space, (aHeight - btnHeight) / 2, selectorW, btnHeight);
        }
        //view switch
        viewSw.setPreferredSize(new Dimension(viewSw.getMinWidth() / 4 * 2, aHeight - 2));
        viewSw.setBounds(width - viewSw.getMinWidth() / 4 * 2, 1, viewSw.getMinWidth() / 4 * 2, aHeight - 2);
        // 线条
        line.setPreferredSize(new Dimension(width, 1));

        downLine.setPreferredSize(new Dimension(width, 1));
        // 底部面板
        int fileTextFiled_x = strW + x_margin + comp_margin;
        int fileTextFiled_height = adapter.getGlobalBaseSize("COMP_HEIGHT");
        int btnW = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
        int btnH = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");

        // Buttons sit on a second row under the text field, and the bottom height adds a third y
        // margin below them.
        int btn_y = y_margin * 2 + fileTextFiled_height;
        // OK and Cancel are right-aligned, with a component margin between them and the outer
        // margin to the right of Cancel.
        int btn_x = width - 2 * btnW - comp_margin - x_margin;
        int bottom_height = 3 * y_margin + btnH + fileTextFiled_height;

        bottom.setSize(new Dimension(width, bottom_height));
        bottom.setPreferredSize(new Dimension(width, bottom_height));
        fileTextField.setBounds(fileTextFiled_x, y_margin, width - fileTextFiled_x - x_margin, fileTextFiled_height);
        // The prompt label is vertically centred on the text field.
        getLabel().setBounds(x_margin, fileTextField.getY() + (fileTextFiled_height - strH) / 2, strW, strH);

        btnOK.setBounds(btn_x, btn_y, btnW, btnH);
        btnCancel.setBounds(width - btnW - x_margin, btn_y, btnW, btnH);

        // The checkbox shares the button row and lines up 4 pixels left of the text field; its
        // caption follows after a component margin.
        checkBox.setBounds(fileTextFiled_x - 4, btn_y + (btnH - strH) / 2, strH + 4, strH);
        int checStrW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), this.checkBoxString);
        checkString.setBounds(fileTextFiled_x + checkBox.getWidth() + comp_margin, btn_y + (btnH - strH) / 2,
                checStrW, strH);

        // Tree Pane, table Pane
        int treePane_width = adapter.getGlobalBaseSize("TREEPANE_WIDTH");
        int table_width = width - treePane_width;
        // The tree height is what remains after the toolbar and bottom panel, for example 800 - 80
        // - 30 = 690.
        int h = height - bottom_height - aHeight;
        treePane.setSize(treePane_width, h);
        treePane.setPreferredSize(new Dimension(treePane_width, h));
        OTreeScrollPane scrollPane = treePane.getScrollPane();
        scrollPane.setSize(treePane_width, h);
        scrollPane.setPreferredSize(new Dimension(treePane_width, h));
        scrollPane.setBorder(null);
    }

    /**
     * Each controller gets this window so it can call back into navigation methods such as
     * changePerPath, doBack, search and btnOKIsEnable.
     */
    public void initControlers() {
        // 树页签的Controler
        OTreeSelectionControl treeControl = new OTreeSelectionControl(this);
        treePane.addListeners(treeControl);

        // 输入路径的Controler
        OPathSelectorControl selectorControl = new OPathSelectorControl(this);
        // Path bar events go to OPathSelectorControl.
        pathSelector.addListeners(selectorControl);

        // 表格页签的Controler
        OTableControl tableControl = new OTableControl(this);
        tablePane.addIsListViewListener(tableControl);
        // One OTableControl handles both view events and model events of the table.
        tablePane.addIsListPaneModelListener(tableControl);

        // 按钮的Controler
        OTaskButtonsControl buttonControl = new OTaskButtonsControl(this);
        queryField.addOTextFieldListener(buttonControl);
        tbnHigher.addActionListener(buttonControl);
        tbnBack.addActionListener(buttonControl);
        tbnForward.addActionListener(buttonControl);
        // OK and Cancel are handled by actionPerformed here.
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        viewSw.addAcionListener(buttonControl);
    }

    /**
     * Pairs the path with the short name PercNodeHelper derives from it.
     */
    public PerPath createPerPath(String path) {
        PerPath pth = null;
        pth = new PerPath(path, PercNodeHelper.getSimpleName(path));
        return pth;
    }

    /**
     * The one-argument form always appends a history entry; doBack and doForward use the
     * two-argument form with false.
     */
    public void changePerPath(PerPath path) {
        changePerPath(path, true);
    }

    /**
     * For paths of level 3 or more, the path is translated by OISEditorTool before loading. At
     * level 4 the label is taken from the translated path and the parent path is loaded instead,
     * so the table shows the parent's entries filtered to that label. With newOpen true the
     * original perPath is appended to history; the path and perPath fields are left as they are.
     */
    public void changePerPath(PerPath perPath, boolean newOpen) {
        String path = perPath.getPath();
        int pathLevel = PercNodeHelper.getPathLevel(path);
        String label = null;
        if (pathLevel >= 3) {
            path = OISEditorTool.translate(path);
            if (pathLevel == 4) {
                label = PercNodeHelper.getLabel(path);
                path = PercNodeHelper.getParentName(path);
            }
        }
        changeTableHeader(path);
        changeTableData(path, label);
        if (newOpen) {
            // addTravelRecord appends at the end of the list and moves the cursor there.
            addTravelRecord(perPath);
        }
        // Runs after the history update so the buttons reflect the new cursor.
        setStates();
    }

    /**
     * At level 2 the up button is always disabled. Otherwise it is enabled only when the path
     * contains a "-" separator: "A-B" enables it, while "A" or null disables it.
     */
    public void setHigherEnable(String path) {
        if (level == 2) {
            tbnHigher.setEnabled(false);
        } else {
            if (path == null || !path.contains("-")) {
                tbnHigher.setEnabled(false);
            } else {
                tbnHigher.setEnabled(true);
            }
        }
    }

    /**
     * Rebuilds the table's header and renderers for a path. The view type is saved first because
     * the reset below returns it to view 0. Semantic-dimension paths get the fixed four columns;
     * other paths get a layout template looked up by the name of the path's info snippet format,
     * and istpl and layouttpl are overwritten with that lookup.
     */
    public void changeTableHeader(String path) {
        lastViewType = tablePane.getCurrentViewType();
        // The pane is closed while the model is changed and reopened at the end.
        tablePane.closeListPane();
        tablePane.setOpaque(false);
        IsListPaneModel panemodel = tablePane.getModel();

        // The header renderer and the cell renderers are new objects on each call, so settings
        // made on the old ones are not carried over.
        DetailTablelHeaderRenderer headerRender = new DetailTablelHeaderRenderer();
        headerRender.setBgColor(adapter.getGlobalColor("IMEXPORT_TABLE_TITLE_BACKGROUND"));
        headerRender.setPaintSingleLine(true);
        headerRender.setFirstLineColor(new Color(85, 85, 85));
        headerRender.setSpace(adapter.getGlobalBaseSize("SPACING") * 3 / 2);
        headerRender.setTextSpace(adapter.getGlobalBaseSize("SPACING") * 2);
        headerRender.setTextColor(adapter.getGlobalColor("WHITE"));
        panemodel.setTableHeaderCellRenderer(headerRender);

        IsDetailLongRenderer detailCellRender = new IsDetailLongRenderer();
        detailCellRender.setSelectBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
        detailCellRender.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
        panemodel.getCellRendererMap().put(0, detailCellRender);

        IsBigIconLongRenderer bigIconLongRenderer = new IsBigIconLongRenderer();
        bigIconLongRenderer.setSelectBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
        bigIconLongRenderer.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
        ((Map) panemodel.getCellRendererMap()).put(12, bigIconLongRenderer);

        IsMiddleLongRenderer middleLongRenderer = new IsMiddleLongRenderer();
        middleLongRenderer.setSelectBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
        middleLongRenderer.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
        ((Map) panemodel.getCellRendererMap()).put(11, middleLongRenderer);


        panemodel.getCellRendererMap().put(10, new IsDetailLongRenderer());
        //如果是语义纬度
        if (PercNodeHelper.isSementicDimension(path)) {

            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            Map<String, String> colMap = new HashMap<String, String>();
            colMap.put("name", "localtitle");
            colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Title"));
            list.add(colMap);
            colMap = new HashMap<String, String>();
            colMap.put("name", "updatedtime");
            colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Updatetime"));
            list.add(colMap);

            colMap = new HashMap<String, String>();
            colMap.put("name", "dsize");
            colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Size"));
            list.add(colMap);

            colMap = new HashMap<String, String>();
            colMap.put("name", "dformat");
            colMap.put("sname", adapter.getLocalString("ISEditor_ResetTableUtil_Column_Type"));

            list.add(colMap);

            panemodel.setColumnList(list); // 设置要显示的列
        } else {
            istpl = OISEditorProcessor.getInfoSnippetFormat(tpid, path);
            layouttpl = LayoutTplManager.getInstance().getLayouttemplate(istpl.getName());
            panemodel.setLayouttemplate(layouttpl);
        }

        // These three values match initTable, so each navigation starts in the same view, grouping
        // and sort order.
        panemodel.setCurrentViewType(0);
        panemodel.setViewGroupType(100);
        panemodel.setSortType(301);

        tablePane.openListPane();
        // Applied after reopening so a rebuilt pane keeps the selection mode.
        tablePane.setMultiChoose(multipleChoice);
        tablePane.setShowFunctionIcon(false);
        tablePane.revalidate();
    }

    /**
     * Fetches the entries of the node at path and shows them. A non-null label keeps only entries
     * whose "label" value equals it; a null label shows all of them.
     */
    public void changeTableData(String path, String label) {
        List<IsView> isViews = OISEditorProcessor.getPercNode(tpid, path, true, 0, 0).getIsList();
        List<IsView> views = new ArrayList<IsView>();
        if (label != null) {
            for (IsView is : isViews) {
                String isLabel = is.get("label").toString();
                if (isLabel != null && isLabel.equals(label)) {
                    views.add(is);
                }
            }
        } else {
            views.addAll(isViews);
        }
        // The filtered list is handed to the pane, which renders it with the header set by
        // changeTableHeader.
        tablePane.addIsList(views);

        tablePane.setVisible(true);
    }

    /**
     * 转换输入框内容
     *
     * @param perPath
     */
    public void changeSelector(String perPath) {
        // The translation follows the path bar's first shown path, so the bar displays the path in
        // the same form the bar itself uses.
        perPath = translate(perPath);
        pathSelector.changeSelector(perPath);
        pathSelector.repaint();
    }

    /**
     * Rewrites a path when the path bar's first shown path starts with 信息类别; at other levels, or
     * with another key, the path comes back unchanged. At level 3 the node's percclazz replaces
     * everything before the last segment: a path ending in C whose node has percclazz K becomes
     * K-C. At level 4 the parent node supplies the percclazz and the result is
     * percclazz-parentSimpleName-label.
     */
    public String translate(String perPath) {
        // Index 0 of getShowPathes must exist; the call fails if the model shows no path.
        String key = (String) pathSelector.getModel().getShowPathes().get(0);
        int pathLevel = PercNodeHelper.getPathLevel(perPath);
        String newpath = perPath;
        if (pathLevel == 3 && key.startsWith("信息类别")) {
            Percnode node = OISEditorProcessor.getPercNode("", perPath, false, 0, 0);
            newpath = node.getPercclazz() + "-" + perPath.substring(perPath.lastIndexOf("-") + 1, perPath.length());
        } else if (pathLevel == 4 && key.startsWith("信息类别")) {
            String parent = PercNodeHelper.getParentName(perPath);
            String label = PercNodeHelper.getLabel(perPath);
            String parentName = PercNodeHelper.getSimpleName(parent);
            Percnode node = OISEditorProcessor.getPercNode("", parent, false, 0, 0);
            newpath = node.getPercclazz() + "-" + parentName + "-" + label;
        }
        return newpath;
    }


    /**
     * The cursor always moves to the last entry, whatever its previous position.
     */
    public void addTravelRecord(PerPath path) {
        travelList.add(path);
        travelCursor = travelList.size() - 1;
    }

    /**
     * Each listener added here receives the event built in notifyListeners.
     */
    public void addListeners(OPipsSelectFilesWindowListener listener) {
        windowListeners.add(listener);
    }

    /**
     * 用于判断当前选中的节点perPath是否为叶子
     *
     * @return true，为叶子节点；false，为树枝节点
     */
    public boolean isLeaf() {
        // Reads the perPath field, not the path field.
        return PercNodeHelper.isLeaf(perPath.getPath());
    }

    /**
     * 设置导航按钮的状态
     */
    public void setStates() {
        // With zero or one history entries, both buttons are disabled. Otherwise back is disabled
        // at index 0 and forward at the last index; with 3 entries and cursor 1, both are enabled.
        if (travelList.size() <= 1) {
            tbnBack.setEnabled(false);
            tbnForward.setEnabled(false);
        } else {
            tbnBack.setEnabled(!(travelCursor == 0));
            tbnForward.setEnabled(!(travelCursor == travelList.size() - 1));
        }

    }


    /**
     * Without a starting path it opens the fixed path 生活内容 with an empty name; with one, it opens
     * that path. Either way this becomes the first history entry.
     */
    private void naviToDefaultPath() {
        if (path == null) {
            this.changePerPath(new PerPath("生活内容", ""));
        } else if (path != null || path.contains("-")) {
            PerPath perPath = new PerPath(path, "");
            this.changePerPath(perPath);
        }
    }

    /**
     * Requires travelCursor above 0, which setStates guarantees by disabling the back button at
     * index 0. The cursor moves first, so setStates inside changePerPath already sees the new
     * position; the entry is reloaded without being recorded again, and then perPath, path, the
     * path bar and the OK button are brought in line with it.
     */
    public void doBack() {
        changePerPath(travelList.get(--travelCursor), false);
        perPath = travelList.get(travelCursor);
        path = perPath.getPath();
        changeSelector(path);
        btnOKIsEnable();
    }

    /**
     * Mirror of doBack. It requires travelCursor below the last index, which setStates guarantees
     * by disabling the forward button there.
     */
    public void doForward() {
        changePerPath(travelList.get(++travelCursor), false);
        perPath = travelList.get(travelCursor);
        path = perPath.getPath();
        changeSelector(path);
        btnOKIsEnable();
    }

    public OPathSelector getPathSelector() {
        return pathSelector;
    }

    public void setPathSelector(OPathSelector pathSelector) {
        this.pathSelector = pathSelector;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isHasSeachBox() {
        return hasSeachBox;
    }

    /**
     * Updates the flag and the toolbar children. The view switch is removed and re-added after the
     * search field so it stays last, and calSeachBox then resizes the path bar for the new width.
     */
    public void setHasSeachBox(boolean hasSeachBox) {
        this.hasSeachBox = hasSeachBox;
        if (hasSeachBox) {
            taskPane.remove(viewSw);
            taskPane.add(queryField);
            taskPane.add(viewSw);
        } else {
            taskPane.remove(queryField);
        }
        calSeachBox();
    }

    /**
     * Repeats the path bar sizing from calParameters using the stored width, so the bar's width
     * matches whether or not the search box is present; the final setBounds sets the effective
     * height.
     */
    private void calSeachBox() {
        int space = adapter.getGlobalBaseSize("SPACING");
        int aHeight = adapter.getGlobalBaseSize("TOOLBAR_HEIGHT");
        int btnHeight = aHeight - 2 * space + 1;
        if (hasSeachBox) {
            int selectorW = widthWorkPane - aHeight * 3 - 6 * space - viewSw.getMinWidth() / 4 * 2 - adapter.getGlobalBaseSize("SEARCH_COMP") + 80;
            pathSelector.setPreferredSize(new Dimension(selectorW, aHeight - 2));
            pathSelector.setSize(selectorW, aHeight - 2);
            pathSelector.setBounds(aHeight * 3 + 4 * space, (aHeight - btnHeight) / 2, selectorW, btnHeight);
        } else {
            int selectorW = widthWorkPane - aHeight * 3 - 5 * space - viewSw.getMinWidth() / 4 * 2;
            pathSelector.setPreferredSize(new Dimension(selectorW, aHeight - 2));
            pathSelector.setSize(selectorW, aHeight - 2);
            pathSelector.setBounds(aHeight * 3 + 4 * space, (aHeight - btnHeight) / 2, selectorW, btnHeight);
        }
    }

    public OToolBarButton getTbnForward() {
        return tbnForward;
    }

    public void setTbnForward(OToolBarButton tbnForward) {
        this.tbnForward = tbnForward;
    }

    public OToolBarButton getTbnBack() {
        return tbnBack;
    }

    public void setTbnBack(OToolBarButton tbnBack) {
        this.tbnBack = tbnBack;
    }

    public OToolBarButton getTbnHigher() {
        return tbnHigher;
    }

    public void setTbnHigher(OToolBarButton tbnHigher) {
        this.tbnHigher = tbnHigher;
    }

    public ArrayList<PerPath> getTravelList() {
        return travelList;
    }

    public void setTravelList(ArrayList<PerPath> travelList) {
        this.travelList = travelList;
    }

    public int getMaxPathRecordCount() {
        return maxPathRecordCount;
    }

    public void setMaxPathRecordCount(int maxPathRecordCount) {
        this.maxPathRecordCount = maxPathRecordCount;
    }

    public int getTravelCursor() {
        return travelCursor;
    }

    public void setTravelCursor(int travelCursor) {
        this.travelCursor = travelCursor;
    }

    public String getBtnOkName() {
        return btnOkName;
    }

    public void setBtnOkName(String btnOkName) {
        // The button caption is updated as well as the field.
        this.btnOkName = btnOkName;
        btnOK.setText(btnOkName);
    }

    public boolean isRename() {
        return rename;
    }

    public void setIsRename(boolean rename) {
        this.rename = rename;
    }

    public OPipsTreePane getTreePane() {
        return treePane;
    }

    public void setTreePane(OPipsTreePane treePane) {
        this.treePane = treePane;
    }

    public PerPath getPerPath() {
        return perPath;
    }

    public void setPerPath(PerPath perPath) {
        this.perPath = perPath;
    }

    public JPanel getBottom() {
        return bottom;
    }

    public void setBottom(JPanel bottom) {
        this.bottom = bottom;
    }

    public OCheckBox getCheckBox() {
        return checkBox;
    }

    public void setCheckBox(OCheckBox checkBox) {
        this.checkBox = checkBox;
    }

    public JLabel getCheckString() {
        return checkString;
    }

    public void setCheckString(JLabel checkString) {
        this.checkString = checkString;
    }

    public OButtonEx getBtnOK() {
        return btnOK;
    }

    public void setBtnOK(OButtonEx btnOK) {
        this.btnOK = btnOK;
    }

    public OButtonEx getBtnCancel() {
        return btnCancel;
    }

    public void setBtnCancel(OButtonEx btnCancel) {
        this.btnCancel = btnCancel;
    }

    public boolean isIsInputFileName() {
        return isInputFileName;
    }

    public void setIsInputFileName(boolean isInputFileName) {
        this.isInputFileName = isInputFileName;
    }

    public String getPipsName() {
        return pipsName;
    }

    public void setPipsName(String pipsName) {
        this.pipsName = pipsName;
    }

    public boolean isReturnIsNode() {
        return returnIsNode;
    }

    public void setReturnIsNode(boolean returnIsNode) {
        this.returnIsNode = returnIsNode;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * A non-null name switches to rename mode and node mode; a null name changes only the field
     * and the text box. The OK button state is not recomputed here; btnOKIsEnable does that.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        fileTextField.setText(fileName);
        if (fileName != null) {
            setIsInputFileName(true);
            setReturnIsNode(true);
        }
    }

    public boolean isMultipleChoice() {
        return multipleChoice;
    }

    public OTextField getFileTextField() {
        return fileTextField;
    }

    public void setFileTextField(OTextField fileTextField) {
        this.fileTextField = fileTextField;
    }

    public List<String> getInforIDs() {
        return inforIDs;
    }

    public void setInforIDs(List<String> inforIDs) {
        this.inforIDs = inforIDs;
    }

    public boolean isIsHasCheckBox() {
        return isHasCheckBox;
    }

    /**
     * The components stay in the bottom panel; only their visibility follows the flag.
     */
    public void setIsHasCheckBox(boolean isHasCheckBox) {
        this.isHasCheckBox = isHasCheckBox;
        if (isHasCheckBox) {
            checkBox.setVisible(true);
            checkString.setVisible(true);
        } else {
            checkBox.setVisible(false);
            checkString.setVisible(false);
        }
    }

    public String getCheckBoxString() {
        return checkBoxString;
    }

    /**
     * The caption label is resized to the new text's width and the font's height, but it keeps its
     * position until the next calParameters.
     */
    public void setCheckBoxString(String checkBoxString) {
        this.checkBoxString = checkBoxString;
        checkString.setText(checkBoxString);
        checkString.setSize(adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), checkBoxString),
                adapter.getStringH(adapter.getGlobalFont("DESCRIPTION_FONT")));
    }

    /**
     * 通知监听者，用户已各种选择，gogo!
     */
    public void notifyListeners() {
        // The event carries the path field and the checkbox state. In entry mode (returnIsNode
        // false) it also carries inforIDs and the table rows selected at this moment; in node mode
        // neither is set.
        OPipsSelectFilesWindowEvent event = new OPipsSelectFilesWindowEvent(this, path, checkBox.isSelected());
        if (!isReturnIsNode()) {
            event.setInforIDs(getInforIDs());
            List<IsView> items = tablePane.getSelectedIsViews();
            event.setInfors(items);
        }
        for (OPipsSelectFilesWindowListener listener : windowListeners) {
            listener.actionCompleted(event);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast holds because this listener is registered only on btnOK and btnCancel.
        OButtonEx btn = (OButtonEx) e.getSource();
        if (btn.getActionCommand().equals("go")) {
            try {
                // OK closes the frame first, then notifies the listeners, then records the path.
                // One try block covers all three, so an exception is logged and skips the
                // remaining steps; if a listener throws, for example, the path is not cached.
                close();
                notifyListeners();
                //缓存本次选中的地址
                updatePathUsageRecord();
            } catch (Exception ex) {
                OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            }
        } else if (btn.getActionCommand().equals("give up")) {
            try {
                // Cancel only closes; listeners are not notified and nothing is cached.
                close();
            } catch (Exception ex) {
                OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * Caches the chosen path for later use by ExplorerCache. When the path bar's key contains 信息类别
     * and the path contains 生活内容, the path is first rewritten by translate, so the cache gets the
     * form shown in the path bar.
     */
    public void updatePathUsageRecord() {
        String key = (String) pathSelector.getModel().getShowPathes().get(0);
        this.perPath.getPath();
        String cachePath = this.path;
        if (key.contains("信息类别") && path.contains("生活内容")) {
            cachePath = translate(path);
        }
        ExplorerCache.getInstance().updateByOKclick(cachePath);
    }

    /**
     * In node mode OK requires a leaf at perPath; in entry mode it requires a non-null pipsName.
     * For example, a branch node in node mode disables OK even if pipsName is set.
     */
    public void btnOKIsEnable() {
        if (isReturnIsNode()) {
            if (isLeaf()) {
                btnOK.setEnabled(true);
            } else {
                btnOK.setEnabled(false);
            }
        } else {
            if (pipsName != null) {
                btnOK.setEnabled(true);
            } else {
                btnOK.setEnabled(false);
            }
        }
        btnOK.repaint();
    }

    /**
     * Moves only the tree; the table, history and path field are unchanged.
     */
    public void setTreePath(String path) {
        PerPath perPath = this.createPerPath(path);
        treePane.setPath(perPath);
    }

    public OIsListPane getTablePane() {
        return tablePane;
    }

    public void setTablePane(OIsListPane tablePane) {
        this.tablePane = tablePane;
    }

    public void setMultipleChoice(boolean multipleChoice) {
        // Also pushed to the table now, and changeTableHeader reapplies it on each rebuild.
        this.multipleChoice = multipleChoice;
        this.tablePane.setMultiChoose(multipleChoice);
    }

    /**
     * 获取查询条件
     *
     * @return 用户在查询框中输入的全部内容，作为唯一的查询条件
     */
    public List<String> getQueryCondition() {
        // The whole text becomes one keyword, even when empty; search skips null and empty
        // entries.
        String text = queryField.getText();
        List<String> keywords = new ArrayList<String>();
        keywords.add(text);
        return keywords;
    }

    public int getLevel() {
        return level;
    }

    /**
     * 设置需要选择的文件类型
     *
     * @param filterTypes
     */
    public void setFileTypes(List<String> filterTypes) {
        // Each call builds a new filter with the given types and adds it to the path bar.
        OPathSelectorFilterWholeNewImpl filter = new OPathSelectorFilterWholeNewImpl();
        filter.setOldertypes(filterTypes);
        pathSelector.addFilter(filter);
    }

    public OPipsTree getPipsTree() {
        return treePane.getPipsTree();
    }

    public ODropDownButton getViewSw() {
        return viewSw;
    }

    public void setViewSw(ODropDownButton viewSw) {
        this.viewSw = viewSw;
    }

    /**
     * Filters the current node's entries by title. A null or empty key list leaves the table
     * untouched. The path is resolved like changePerPath (translated at level 3 or more for
     * info-category dimensions, parent plus label at level 4), the header is rebuilt, and the
     * user's last view type is restored. Results are not added to history.
     */
    public void search(List<String> keys) {
        if (keys == null || keys.isEmpty()) {
            return;
        }
        int pathLevel = PercNodeHelper.getPathLevel(path);

        String curpath = path;
        String label = null;
        if (pathLevel >= 3 && PercNodeHelper.isInfoCatDimension(path)) {

            curpath = OISEditorTool.translate(path);

        }
        if (pathLevel == 4) {
            label = PercNodeHelper.getLabel(path);
            curpath = PercNodeHelper.getParentName(curpath);
        }
        changeTableHeader(curpath);
        tablePane.changeView(lastViewType);
        List<IsView> isViews = OISEditorProcessor.getPercNode(tpid, curpath, true, 0, 0).getIsList();
        List<IsView> newViews = new ArrayList<IsView>();
        for (int i = 0; i < isViews.size(); i++) {
            IsView isv = isViews.get(i);
            String localtitle = isv.get("localtitle").toString();
            String isLabel = isv.get("label").toString();
            for (String str : keys) {
                if (str != null && !str.isEmpty()) {
                    // An entry matches if its title contains any trimmed non-empty key and, at
                    // level 4, its label equals the path's label. The break adds each entry at
                    // most once, so with keys "ab" and " c ", the title "xcz" is kept once through
                    // "c".
                    if (localtitle.contains(str.trim()) && (label == null || isLabel.equals(label))) {
                        newViews.add(isv);
                        break;
                    }
                }
            }
        }
        tablePane.addIsList(newViews);

        tablePane.setVisible(true);
    }

    public JLabel getLabel() {
        return label;
    }

    /**
     * Custom layout for the wrapper panel: it gives workPane the whole parent area and recomputes
     * every absolute bound from that size. Adding and removing components is ignored because it
     * positions the workPane field directly.
     */
    public class LayoutHandler implements LayoutManager {

        @Override
        public void addLayoutComponent(String name, Component comp) {

        }

        @Override
        public void removeLayoutComponent(Component comp) {

        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // Preferred size equals the fixed minimum of 1000 by 700.
            return minimumLayoutSize(parent);
        }

        @Override
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(1000, 700);
        }

        @Override
        public void layoutContainer(Container parent) {
            // The size must be stored before calParameters and calSeachBox, which read only these
            // fields.
            widthWorkPane = parent.getWidth();
            heightWorkPane = parent.getHeight();
            workPane.setBounds(0, 0, widthWorkPane, heightWorkPane);
            calParameters();
            // Runs after calParameters and re-sizes the path bar from the same stored width.
            calSeachBox();
            // LayoutManager has no such methods, so these calls revalidate and repaint the
            // enclosing window.
            revalidate();
            repaint();

        }

    }
}
