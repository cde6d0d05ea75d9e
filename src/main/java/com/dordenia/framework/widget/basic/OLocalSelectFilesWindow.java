package com.dordenia.framework.widget.basic;

import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.controller.LocalFileController;
import com.dordenia.framework.widget.basic.controller.LocalWindowButtonControl;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.data.FileItemManager;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowCancelListener;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowEvent;
import com.dordenia.framework.widget.basic.event.OLocalSelectFilesWindowListener;
import com.dordenia.framework.widget.basic.fileList.OFileListPane;
import com.dordenia.framework.widget.basic.fileList.model.FileListPaneModel;
import com.dordenia.framework.widget.basic.fileList.plaf.FileBigIconSimpleRenderer;
import com.dordenia.framework.widget.basic.fileList.plaf.FileDetailSimpleRenderer;
import com.dordenia.framework.widget.basic.fileList.plaf.FileMiddleSimpleRenderer;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.listView.DetailTablelHeaderRenderer;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.listView.TableView;
import com.dordenia.framework.widget.basic.model.LocalWindowDataLoader;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.plaf.OComboBoxUI;
import com.dordenia.framework.widget.basic.plaf.OSearchFieldByLocalFileUI;
import com.dordenia.framework.widget.basic.plaf.OSearchFieldUI;
import com.dordenia.framework.widget.util.ImExportTool;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.TableColumn;

/**
 * Itself listens only to the OK and Cancel buttons; toolbar buttons, search field, tree and list
 * are handled by the two controllers created in initControllers, which are given this frame in
 * their constructors.
 */
public class OLocalSelectFilesWindow extends ONormalFrame implements ActionListener {

    //顶部工具条构件
    private OToolBar addressBar;//顶部工具条
    private OToolBarButton tbnForward;//前进按钮
    private OToolBarButton tbnBack;//后退按钮
    private OToolBarButton tbnHigher;//回到上一级
    private OToolBarButton tbnHome;//桌面
    private ODropDownButton viewButton;//视图切换按钮
    /**
     * Holds the current path at index 0 and up to maxPathRecordCount recent paths, newest first;
     * handleHistoryRecords keeps its items in step with historyMap.
     */
    private OComboBox pathCombox;//路径框
    private OProgressBar progressBar;//进度条
    /**
     * Cap shared by the combo and historyMap; with 10, opening a new path when 10 are already
     * listed trims the entry pushed to index 10, the oldest.
     */
    private int maxPathRecordCount = 10;//最大记录maxPathRecordCount个历史路径。

    //中部组件
    private OFileListPane tablePane;//内容显示窗口
    private OLocalFileTreePane fileTreePane;//树窗口
    /**
     * Navigation trail for back and forward: each record is a map with the keys path and fileitem,
     * appended by addTravelRecord and read by doBack, doForward and doHigher.
     */
    private ArrayList<Map<String, Object>> travelList = new ArrayList<>();
    /**
     * Scratch record reused by addTravelRecord, doBack and doForward; it only ever holds the last
     * record built or read.
     */
    private Map<String, Object> record;
    /**
     * Maps each path string in the combo to its FileItem so that picking a path in the combo can
     * reload it; insertion order makes the first key the earliest-added path still kept.
     */
    private LinkedHashMap<String, FileItem> historyMap = new LinkedHashMap<>();//存放历史路径
    /**
     * Index into travelList of the folder being shown; it stays -1 until the first navigation
     * records an entry.
     */
    private int travelCursor = -1;//导航轨迹游标，也是后退、导航游标。

    //底部组件
    private JLabel label;//名称
    private String text;
    private OTextField fileTextField;//文件名字
    private OSearchField queryField;//搜索框
    private JPanel bottom;
    private OCheckBox checkBox;//复选框
    private JLabel checkString;//复选框文字
    private String checkBoxString;
    private OButtonEx btnOK;//确定按钮
    private String btnOkName;
    private OButtonEx btnCancel;//取消按钮.

    //其他变量
    private String type;//对应的文件类型
    /**
     * Set to add or remove just before handleHistoryRecords edits the combo. The combo's item
     * listener, on its next SELECTED event, resets it to select and skips loading, so edits made
     * by this class and the setSelectedItem in changeFilePath do not start a second load.
     */
    private PathChangeType changeType = PathChangeType.select;//转接路径更改类型，防止相应多次combox选择事件。
    /**
     * Cleared on every path change and sent with the COMPLETE event only when returnIsFile is
     * true.
     */
    private List<FileItem> selectedFiles = new ArrayList<>();//已选中文件列表
    private boolean returnIsFile;//true表示返回文件，false表示返回文件夹。
    private boolean isHasSearchBox;//true表示有搜索框和进度条两个组件。
    private boolean isHasCheckBox;//true表示有checkBox
    private boolean isInputFileName;//true有文件名字输入框，在选择保存路径的时候用到。
    private String fileName;//文件名
    private boolean multipleChoice;
    /**
     * Captured by cleanTableData just before the list pane is closed and the model is reset to
     * view type 0, so callers can find out which view was showing.
     */
    private int lastViewType;//上一个界面是哪个view样式
    private JPanel line;//分割线panel
    private JPanel downLine;
    /**
     * Created in initTable. changeFilePath uses it to load folder pages synchronously, and it
     * reports search batches, the search end and progress through property change events; its stop
     * flag decides whether late search batches still reach the list.
     */
    private LocalWindowDataLoader dataLoader;

    /**
     * Receive COMPLETE events from notifyListeners.
     */
    private List<OLocalSelectFilesWindowListener> windowListeners = new ArrayList<>();
    /**
     * Receive CANCEL events from notifyListeners; actionPerformed only ever sends COMPLETE, so
     * these run only when another caller passes CANCEL.
     */
    private List<OLocalSelectFilesWindowCancelListener> windowCancelListeners;

    private UIAdapterUtil adapter;
    private OWaiting waiting;
    /**
     * Last width and height given to the custom layout by layoutContainer; both stay 0 until the
     * first layout pass, so any bounds computed before then start from zero.
     */
    private int widthWorkPane;
    private int heightWorkPane;
    /**
     * Holds the BorderLayout body; it is the only child of the transparent container managed by
     * LayoutHandler, which stretches it to the full size.
     */
    private JPanel workPane;

    /**
     * The calling order matters. init sets adapter and the adapter-based size; initComponents
     * needs adapter and creates tablePane, the loader and the bottom strip; addComponents
     * assembles them; initControllers attaches listeners; naviToDefaultPath then loads the first
     * folder, so the frame opens with content.
     */
    public OLocalSelectFilesWindow(String title, String text, boolean isInputFileName, String fileName, String type, String btnOkName, boolean returnIsFile,
            boolean isHasCheckBox, String checkBoxString, boolean isHasSearchBox, boolean multipleChoice) {
        super(title, "OLocalSelectFilesWindow", false, null);//父类构造函数
        //设置初始化窗口大小
        setSize(1000, 690);
        setIconifiable(false);//设置窗口最小化按钮不可点击
        setMaximizable(false);//设置窗口最大化按钮不可点击
        this.multipleChoice = multipleChoice;
        this.returnIsFile = returnIsFile;
        this.isHasSearchBox = isHasSearchBox;
        this.isInputFileName = isInputFileName;
        this.isHasCheckBox = isHasCheckBox;
        this.text = text;
        this.btnOkName = btnOkName;
        this.fileName = fileName;
        this.checkBoxString = checkBoxString;
        this.type = type;

        this.windowCancelListeners = new ArrayList<>();
        init();
        initComponents();
        addComponents();
        initControllers();
        naviToDefaultPath();
    }

    /**
     * Defaults: file name label text with a trailing full-width colon, no file name input, no
     * default name or type, an OK caption, file mode, no check box, the default check box text, no
     * search box and single selection.
     */
    public OLocalSelectFilesWindow(String title) {
        this(title, UIAdapterUtil.getInstance().getGlobalString("Widget_File_FileName") + "：", false, null, null, UIAdapterUtil.getInstance().getGlobalString("Global_Button_Ok"), true, false, null, false, false);
    }

    /**
     * Must run before initComponents, which reads colors, images, fonts and strings through
     * adapter; the size set here replaces the fixed 1000 by 690 set in the constructor.
     */
    private void init() {
        adapter = UIAdapterUtil.getInstance();
        setSize(adapter.getGlobalBaseSize("OLOCAL_WINDOW_WIDTH"), adapter.getGlobalBaseSize("OLOCAL_WINDOW_HEIGHT"));
    }

    private void initComponents() {
        this.fileTreePane = new OLocalFileTreePane();
        fileTreePane.setBackground(adapter.getGlobalColor("WHITE"));
        this.checkBox = new OCheckBox();
        if (!isInputFileName) {//没有文件名输入功能时，复选框不可用。
            checkBox.setEnabled(false);
        }
        addressBar = new OToolBar();
        addressBar.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
        btnOK = new OButtonEx(btnOkName, OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
        btnCancel = new OButtonEx(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Cancel"), OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.DARKBACKGROUND);
        tbnBack = new OToolBarButton();
        tbnBack.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Global_Button_Back"));
        tbnBack.setButtonIcons(new Image[]{adapter.getGlobalImage("/basic/toolbar/prev_enabled.png"), adapter.getGlobalImage("/basic/toolbar/prev_disabled.png")});

        // go and give up are the commands actionPerformed compares against; OK starts disabled and
        // is later switched by btnOKIsEnable and setReturnIsFile.
        btnOK.setActionCommand("go");
        btnOK.setEnabled(false);

        btnCancel.setActionCommand("give up");
        this.tbnForward = new OToolBarButton();
        tbnForward.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tooltip_GoForward"));
        tbnForward.setButtonIcons(new Image[]{adapter.getGlobalImage("/basic/toolbar/next_enabled.png"), adapter.getGlobalImage("/basic/toolbar/next_disabled.png")});
        this.tbnHigher = new OToolBarButton();
        tbnHigher.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tooltip_ThePrevious"));
        tbnHigher.setButtonIcons(new Image[]{adapter.getGlobalImage("/basic/toolbar/backparent_enabled.png"), adapter.getGlobalImage("/basic/toolbar/backparent_disabled.png")});
        this.viewButton = new ODropDownButton(null, null, ODropDownButton.ColorType.BLUE);
        viewButton.setButtonIcon(UIAdapterUtil.getInstance().getGlobalImage("/basic/widget/listicon.png"));
        Image[] images = {UIAdapterUtil.getInstance().getGlobalImage("basic/toolbar/down.png"), UIAdapterUtil.getInstance().getGlobalImage("basic/toolbar/down.png")};
        viewButton.setDropdownIcons(images);
        viewButton.setActionCommand("VIEW_SWITCH");
        this.pathCombox = new OComboBox();

        pathCombox.setOpaque(false);
        // DESELECTED events are ignored because a selection change also fires SELECTED for the new
        // item. A SELECTED event while changeType is add or remove comes from this class editing
        // the combo, so it only resets the flag. Any other SELECTED event is a user's pick and is
        // reloaded with the FileItem stored in historyMap; changeFilePath reads that item's source
        // first, so it must be non-null.
        pathCombox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    return;
                }

                if (changeType != PathChangeType.select) {
                    changeType = PathChangeType.select;
                } else {
                    changeFilePath(e.getItem().toString(), historyMap.get(e.getItem().toString()));
                }
            }
        });

        progressBar = new OProgressBar();
        progressBar.getUIModel().setForegroundColor(adapter.getGlobalColor("LOCALFILE_PROGRASSBAR_COLOR"));
        progressBar.setProgress(0);
        progressBar.setOpaque(false);
        this.tbnHome = new OToolBarButton();
        tbnHome.setToolTipText(UIAdapterUtil.getInstance().getGlobalString("Widget_Tooltip_Desktop"));
        //只有一个图，则disabled和enabled图片设置为一样的。
        tbnHome.setButtonIcons(new Image[]{adapter.getGlobalImage("/basic/toolbar/desktop_enabled.png"), adapter.getGlobalImage("/basic/toolbar/desktop_enabled.png")});

        line = new JPanel();
        line.setBackground(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
        downLine = new JPanel();
        downLine.setBackground(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));
        initTable();
        label = new JLabel();
        label.setText(text);
        label.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        fileTextField = new OTextField();
        if (isInputFileName) {//有输入文件名功能时，显示默认文件名。
            fileTextField.setText(fileName);
        }
        // The field only displays the name; it stays read-only whether or not isInputFileName is
        // set.
        fileTextField.setReadOnly(true);
        fileTextField.getModel().setClrButtonSize(0);//消除清除按钮
        this.queryField = new OSearchField();//搜索框
        queryField.getModel().setBaseSearchIconSmall((BufferedImage) adapter.getGlobalImage("/basic/widget/search_white.png"));
        // Swaps in the local-file search UI; the cast requires createUI to return an
        // OSearchFieldUI.
        queryField.setUI((OSearchFieldUI) OSearchFieldByLocalFileUI.createUI(queryField));
        queryField.setIsSearchAndSet(false);
        queryField.setIsSmall(true);
        queryField.getModel().setTipFont(UIAdapterUtil.getInstance().getGlobalFont("SMALL_TIP_FONT"));
        queryField.setActionCommand("search");
        queryField.setCaption(UIAdapterUtil.getInstance().getGlobalString("Widget_File_QueryByTitle"));
        // Runs last because it adds label, fileTextField, checkBox and both buttons, all created
        // above, to the bottom panel.
        initBottomPane();
    }

    //表格面板初始化
    public void initTable() {
        //文件数据加载器初始化
        dataLoader = new LocalWindowDataLoader();
        // Handles three loader properties. searchData appends the newest batch. searchEnd, once
        // the loader reports the search has ended, restores the list's cursor and re-enables the
        // tables and the view button. searchPercent copies the loader's percentage to the progress
        // bar and repaints it.
        dataLoader.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                //当查询到文件列表后
                if (evt.getPropertyName().equals("searchData")) {
                    // The stop flag is set by changeFilePath and close, so after a navigation or
                    // close any batches still arriving are dropped instead of mixing into the new
                    // folder's list.
                    if (dataLoader.isStopSearch()) {//如果已停止查询,不再将查询到的文件数据显示在界面上

                    } else {
                        //如果还有下一个文件，则将下一个文件加入到文件列表中。  
                        if (getDataLoader().getSearchData() != null && !getDataLoader().getSearchData().isEmpty()) {
                            // Batches are appended to whatever the list already shows; empty or
                            // null batches are skipped.
                            tablePane.addFileList(getDataLoader().getSearchData());
                        }
                    }
                } else if (evt.getPropertyName().equals("searchEnd")) {
                    if (dataLoader.isSearchEnd()) {
                        tablePane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        //搜查数据完毕后，设定table为可用
                        for (int i = 0; i < getTablePane().getViewList().size(); i++) {
                            IListView view = getTablePane().getViewList().get(i);
                            if (view instanceof TableView) {
                                TableView tableView = (TableView) view;
                                tableView.getTable().setEnabled(true);
                            } else if (view instanceof IconView) {
                                IconView iconView = (IconView) view;
                                iconView.getTable().setEnabled(true);
                            }
                        }
                        //设定视图切换按钮可用
                        viewButton.setEnabled(true);
                        // A stopped search leaves the list as the new folder load made it, so the
                        // no-file message appears only when a search ran to its end and the list
                        // is still empty.
                        if (!dataLoader.isStopSearch()) {
                            if (tablePane.getModel().getDataList().isEmpty()) {
                                tablePane.getModel().setShowMsg(adapter.getGlobalString("Widget_File_QueryNoFile"));
                                tablePane.revalidate();
                                tablePane.repaint();
                            }
                        }
                    }
                } else if (evt.getPropertyName().equals("searchPercent")) {
                    progressBar.setProgress(dataLoader.getSearchPercent());
                    progressBar.revalidate();
                    progressBar.repaint();
                }
            }

        });
        // Copies the constructor's type into the loader; setType keeps the two in step afterwards.
        dataLoader.setType(type);
        //画面用表格初始化
        FileListPaneModel model = new FileListPaneModel();
        DetailTablelHeaderRenderer headerRender = new DetailTablelHeaderRenderer();
        headerRender.setBgColor(adapter.getGlobalColor("IMEXPORT_TABLE_TITLE_BACKGROUND"));
        headerRender.setPaintSingleLine(true);
        headerRender.setFirstLineColor(new Color(85, 85, 85));
        // With SPACING 4 the header gap is 4*3/2 = 6 and the text gap 8; integer division drops
        // halves, so SPACING 5 gives 7 and 10.
        headerRender.setSpace(adapter.getGlobalBaseSize("SPACING") * 3 / 2);
        headerRender.setTextSpace(adapter.getGlobalBaseSize("SPACING") * 2);
        headerRender.setTextColor(adapter.getGlobalColor("WHITE"));
        model.setTableHeaderCellRenderer(headerRender);

        //详细视图渲染器
        FileDetailSimpleRenderer detailCellRender = new FileDetailSimpleRenderer();
        detailCellRender.setSelectBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
        model.getCellRendererMap().put(0, detailCellRender);

        //设置图标渲染器
        FileBigIconSimpleRenderer fileBigIconSimpleRenderer = new FileBigIconSimpleRenderer();
        fileBigIconSimpleRenderer.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
        model.getCellRendererMap().put(12, fileBigIconSimpleRenderer);

        //设置列表渲染器
        FileMiddleSimpleRenderer fileMiddleSimpleRenderer = new FileMiddleSimpleRenderer();
        fileMiddleSimpleRenderer.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
        model.getCellRendererMap().put(11, fileMiddleSimpleRenderer);

        // tablePane must exist before setMultipleChoice, which forwards the flag to it.
        tablePane = new OFileListPane(model);
        tablePane.setShowFunctionIcon(false);
        setMultipleChoice(multipleChoice);
    }

    /**
     * Places every toolbar, bottom and pane component by absolute bounds derived from
     * widthWorkPane and heightWorkPane. LayoutHandler.layoutContainer calls it on every layout
     * pass, so bottom, the panes and all toolbar parts must already exist.
     */
    public void calParameters() {
        //需要计算的变量，即内部变量。
        int width = widthWorkPane;
        int height = heightWorkPane;
        int space = adapter.getGlobalBaseSize("SPACING");
        int margin = adapter.getGlobalBaseSize("TASKBAR_MARGIN");
        int aHeight = adapter.getGlobalBaseSize("TOOLBAR_HEIGHT");
        int x_margin = adapter.getGlobalBaseSize("X_MARGIN");
        int y_margin = adapter.getGlobalBaseSize("Y_MARGIN");
        int comp_margin = adapter.getGlobalBaseSize("COMPONENT_MARGIN");
        int strH = adapter.getStringH(adapter.getGlobalFont("DESCRIPTION_FONT"));        //返回给定字体的字符串高度
        int strW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), text);//计算窗口底部组件宽度
        addressBar.setBounds(0, 0, width, aHeight);//设置toolbar大小
        addressBar.setSize(new Dimension(width, aHeight));
        addressBar.setPreferredSize(new Dimension(width, aHeight));
        // With TOOLBAR_HEIGHT 40 and SPACING 5, btnWidth = 40 - 10 + 1 = 31, so home, back,
        // forward and up sit at margin, margin+36, margin+72 and margin+108, and the combo starts
        // at margin+144.
        int btnWidth = aHeight - 2 * space + 1;//工具条上面按钮和combox的宽度、高度
        int btnHeight = btnWidth;
        tbnHome.setBounds(margin, 1, btnWidth, aHeight - 2);
        // Action commands for the four toolbar buttons are set here, so they exist only once the
        // first layout pass has run.
        tbnHome.setActionCommand("home");
        tbnBack.setBounds(margin + btnWidth + space, 1, btnWidth, aHeight - 2);
        tbnBack.setActionCommand("back");
        tbnForward.setBounds(margin + (btnWidth + space) * 2, 1, btnWidth, aHeight - 2);
        tbnForward.setActionCommand("forward");
        tbnHigher.setBounds(margin + (btnWidth + space) * 3, 1, btnWidth, aHeight - 2);
        tbnHigher.setActionCommand("higher");

        // The view button is getMinWidth()/4*2 wide; a min width of 90 gives 22*2 = 44, not 45,
        // because of integer division. With a search box the combo also gives up SEARCH_COMP and
        // one more space, and the progress bar takes the same spot as the combo but is btnWidth
        // narrower.
        if (isHasSearchBox) {
            progressBar.setBounds(margin + (btnWidth + space) * 4, (aHeight - btnHeight) / 2, width - viewButton.getMinWidth() / 4 * 2 - 2 * space - adapter.getGlobalBaseSize("SEARCH_COMP") - margin - (btnWidth + space) * 4 - btnWidth, btnHeight);
            pathCombox.setBounds(margin + (btnWidth + space) * 4, (aHeight - btnHeight) / 2, width - viewButton.getMinWidth() / 4 * 2 - 2 * space - adapter.getGlobalBaseSize("SEARCH_COMP") - margin - (btnWidth + space) * 4, btnHeight);
        } else {//没有搜索框，则地址栏combox比较长，否则比较短。
            pathCombox.setBounds(margin + (btnWidth + space) * 4, (aHeight - btnHeight) / 2, width - viewButton.getMinWidth() / 4 * 2 - space - margin - (btnWidth + space) * 4, btnHeight);
        }

        queryField.setSize(adapter.getGlobalBaseSize("SEARCH_COMP"), btnHeight);
        queryField.setPreferredSize(new Dimension(adapter.getGlobalBaseSize("SEARCH_COMP"), btnHeight));
        // The search field fills the gap between the combo's right end and the view button: x =
        // width - view button width - space - SEARCH_COMP.
        queryField.setBounds(width - viewButton.getMinWidth() / 4 * 2 - space - adapter.getGlobalBaseSize("SEARCH_COMP"), (aHeight - btnHeight) / 2, adapter.getGlobalBaseSize("SEARCH_COMP"), btnHeight);
        viewButton.setPreferredSize(new Dimension(viewButton.getMinWidth() / 4 * 2, aHeight - 2));
        viewButton.setBounds(width - viewButton.getMinWidth() / 4 * 2, 1, viewButton.getMinWidth() / 4 * 2, aHeight - 2);//地址栏的视图按钮
        //分割线变化
        line.setPreferredSize(new Dimension(width, 1));
        downLine.setPreferredSize(new Dimension(width, 1));

        // The file name field starts right after the label text's measured width, so a longer
        // label pushes the field and the check box to the right.
        int fileTextFiled_x = strW + x_margin + comp_margin;
        int fileTextFiled_height = adapter.getGlobalBaseSize("COMP_HEIGHT");
        // A hidden file name field collapses its row: height 0 moves the buttons up and shrinks
        // the bottom strip.
        if (!fileTextField.isVisible()) {
            fileTextFiled_height = 0;
        }
        int btnW = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
        int btnH = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
        // With Y_MARGIN 10, COMP_HEIGHT 30 and a button height of 30, the buttons sit at y 50 and
        // the strip is 3*10+30+30 = 90 high; with the field hidden they sit at y 20 and the strip
        // is 60 high.
        int btn_y = 2 * y_margin + fileTextFiled_height;
        // OK and Cancel are right-aligned: Cancel ends X_MARGIN from the right edge, and OK sits
        // one button width plus COMPONENT_MARGIN to its left.
        int btn_x = width - 2 * btnW - comp_margin - x_margin;
        int bottom_height = 3 * y_margin + btnH + fileTextFiled_height;
        bottom.setSize(new Dimension(width, bottom_height));
        bottom.setPreferredSize(new Dimension(width, bottom_height));
        if (fileTextField.isVisible()) {
            fileTextField.setBounds(fileTextFiled_x, y_margin, width - fileTextFiled_x - x_margin, fileTextFiled_height);
            label.setBounds(x_margin, fileTextField.getY() + (fileTextFiled_height - strH) / 2, strW, strH);
        }
        btnOK.setBounds(btn_x, btn_y, btnW, btnH);
        btnCancel.setBounds(width - btnW - x_margin, btn_y, btnW, btnH);
        // The check box and its text share the button row, vertically centred on it by (btnH -
        // strH)/2, and start from the file name field's left edge.
        checkBox.setBounds(fileTextFiled_x - 4, btn_y + (btnH - strH) / 2, strH + 4, strH);
        int checStrW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), getCheckBoxString());
        checkString.setBounds(fileTextFiled_x + checkBox.getWidth() + comp_margin, btn_y + (btnH - strH) / 2, checStrW, strH);
        int treePane_width = adapter.getGlobalBaseSize("TREEPANE_WIDTH");//树面板的宽度
        int table_width = width - treePane_width;
        // Tree and list share the height left after the toolbar and the bottom strip; the tree
        // keeps TREEPANE_WIDTH and the list gets the rest of the width.
        int h = height - bottom_height - aHeight;
        fileTreePane.setSize(treePane_width, h);
        fileTreePane.setPreferredSize(new Dimension(treePane_width, h));
        OTreeScrollPane scrollPane = fileTreePane.getScrollPane();
        scrollPane.setSize(treePane_width, h);
        scrollPane.setPreferredSize(new Dimension(treePane_width, h));
        scrollPane.setBorder(null);
        getTablePane().setSize(table_width, h);
        getTablePane().setPreferredSize(new Dimension(table_width, h));
        // Only TableView tables get column widths, with 260 preferred for the first column and 50
        // for each other one; IconView tables keep theirs.
        for (int i = 0; i < getTablePane().getViewList().size(); i++) {
            IListView view = getTablePane().getViewList().get(i);
            if (view instanceof TableView) {
                TableView tableView = (TableView) view;
                tableView.getTable().setLayout(null);
                int colCount = tableView.getTable().getColumnCount();
                for (int j = 0; j < colCount; j++) {
                    TableColumn col = tableView.getTable().getColumnModel().getColumn(j);
                    if (j == 0) {
                        col.setPreferredWidth(260);
                    } else {
                        col.setPreferredWidth(50);
                    }
                }
            }
        }
    }

    //添加大组件
    private void addComponents() {
        FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
        // The toolbar uses absolute positions set by calParameters and calSearchBox; the add order
        // also fixes child order, with viewButton added last.
        addressBar.setLayout(null);
        addressBar.add(tbnHome);//主页按钮
        addressBar.add(tbnBack);//后退按钮
        addressBar.add(tbnForward);//前进按钮
        addressBar.add(tbnHigher);//回到上一级文件夹按钮
        addressBar.add(pathCombox);//历史路径combo
        // The search field and progress bar are added only when a search box is wanted;
        // setIsHasSearchBox adds or removes them later.
        if (isHasSearchBox) {//有or无搜索框
            addressBar.add(queryField);
            addressBar.add(progressBar);
        }
        addressBar.add(viewButton);//视图切换按钮（图标视图、详细视图）
        JPanel north = new JPanel();
        north.setLayout(new BorderLayout());
        north.add(addressBar, BorderLayout.CENTER);
        north.add(line, BorderLayout.SOUTH);
        JPanel south = new JPanel();
        south.setLayout(new BorderLayout());
        south.add(downLine, BorderLayout.NORTH);
        south.add(bottom, BorderLayout.CENTER);
        JPanel left = new JPanel();
        left.setLayout(new BorderLayout());
        //生成树面板右侧的分割线。
        left.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));
        left.setBackground(adapter.getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY"));

        left.add(fileTreePane, BorderLayout.CENTER);
        workPane = new JPanel();
        workPane.setBackground(adapter.getGlobalColor("WHITE"));
        BorderLayout borderLayout = new BorderLayout();
        borderLayout.setHgap(0);
        borderLayout.setVgap(0);
        workPane.setLayout(borderLayout);
        workPane.add(north, BorderLayout.NORTH);
        workPane.add(left, BorderLayout.WEST);
        workPane.add(south, BorderLayout.SOUTH);
        workPane.add(getTablePane(), BorderLayout.CENTER);

        // workPane is wrapped so LayoutHandler can record the available size before recomputing
        // every bound; the wrapper, not workPane, is handed to the frame through setWorkPane.
        JPanel realWorkPane = new JPanel();
        realWorkPane.setOpaque(false);
        realWorkPane.setLayout(new LayoutHandler());
        realWorkPane.add(workPane);
        setWorkPane(realWorkPane);
    }

    /**
     * Uses a null layout, so every child's position comes from calParameters, and it must run
     * after label, fileTextField, checkBox and both buttons are created. A null checkBoxString
     * falls back to the adapter's Widget_File_CheckBox text, and the check box and its text are
     * shown only when isHasCheckBox is set.
     */
    public void initBottomPane() {
        bottom = new JPanel();
        bottom.setBackground(adapter.getGlobalColor("SOFT_BLUE"));
        bottom.setLayout(null);
        bottom.add(label);
        bottom.add(fileTextField);
        bottom.add(checkBox);
        checkString = new JLabel();
        checkString.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
        if (checkBoxString == null) {
            checkBoxString = UIAdapterUtil.getInstance().getGlobalString("Widget_File_CheckBox");
        }
        checkString.setText(checkBoxString);
        bottom.add(checkString);
        if (isHasCheckBox) {
            checkBox.setVisible(true);
            checkString.setVisible(true);
        } else {
            checkBox.setVisible(false);
            checkString.setVisible(false);
        }
        bottom.add(btnOK);
        bottom.add(btnCancel);
    }

    /**
     * One LocalFileController listens to the list pane's view and model and to the tree. One
     * LocalWindowButtonControl listens to back, forward, home, up, the search field and the view
     * button. OK and Cancel go to this frame's actionPerformed.
     */
    private void initControllers() {
        //界面中数据内容区域控制器初始化
        LocalFileController control = new LocalFileController(this);
        tablePane.addIsListViewListener(control);
        tablePane.addFileListPaneModelListener(control);
        fileTreePane.addFileTreePaneListener(control);
        //按钮控制器初始化
        LocalWindowButtonControl buttonControl = new LocalWindowButtonControl(this);
        tbnBack.addActionListener(buttonControl);
        tbnForward.addActionListener(buttonControl);
        tbnHome.addActionListener(buttonControl);
        tbnHigher.addActionListener(buttonControl);
        queryField.addOTextFieldListener(buttonControl);
        btnOK.addActionListener(this);
        btnCancel.addActionListener(this);
        viewButton.addAcionListener(buttonControl);
    }

    /**
     * 改变文件或文件夹路径。
     *
     * @param path 路径
     * @param item 对应的文件项
     */
    public void changeFilePath(String path, FileItem item) {
        // Treats the move as a new visit, so the path is also appended to the travel trail.
        changeFilePath(path, item, true);
    }

    /**
     * 改变文件路径。
     *
     * @param path 对应“\”组成的文件路径。
     * @param item 对应的文件项
     * @param newOpen 设置是否为一次新的浏览，false表示不做navi用途。eg状态有“前进”，“后退”。没有增加历史记录。
     * 其他为true的情况下，在历史记录中增加一条路径记录，同名的会被去掉。
     */
    public void changeFilePath(String path, FileItem item, boolean newOpen) {
        DataSource dataSource = item.getSource();
        selectedFiles.clear();
        if (dataLoader.isStopSearch() == false) {
            dataLoader.setStopSearch(true);
        }
        //需要进一步完善多种视图的支用效果。
        for (int i = 0; i < getTablePane().getViewList().size(); i++) {
            IListView view = getTablePane().getViewList().get(i);
            if (view instanceof TableView) {
                TableView tableView = (TableView) view;
                // Every detail table's row height is reset to 50 pixels before each load.
                tableView.getTable().setRowHeight(50);
            }
        }
        pathCombox.setUI((OComboBoxUI) OComboBoxUI.createUI(pathCombox));
        pathCombox.setOpaque(false);

        tablePane.getWaiting().setVisible(true);

        // Paths containing :: are shown as the literal 计算机 followed by whatever comes after the
        // last }, so "a::{b}\c" becomes 计算机\c; with no } at all, lastIndexOf gives -1 and the
        // whole path is appended. The rewritten path is what gets stored in the combo and the
        // trail and checked by isRoot and btnOKIsEnable.
        if (path.contains("::")) {
            path = "计算机" + path.substring(path.lastIndexOf("}") + 1, path.length());
        }
        Map dataMap = new HashMap();
        dataMap.put("path", path);
        dataMap.put("datasource", dataSource);
        dataMap.put("fileitem", item);
        // On a load failure the wait overlay is hidden, an alert is shown and OK is disabled; the
        // method then returns with the list, combo, history and trail unchanged.
        try {
            dataLoader.loadPage(dataMap, null);
        } catch (Exception e) {
            tablePane.getWaiting().setVisible(false);
            this.getPhoneFileFailed();
            btnOK.setEnabled(false);
            btnOK.repaint();
            log.info("加载该路径文件失败！" + "path = " + path);
            log.error(OriLog.logStack(e));
            return;
        }
        // false sets the renderers up for plain browsing rather than for showing search keywords.
        cleanTableData(false);
        tablePane.addFileList(dataLoader.getData());
        tablePane.getWaiting().setVisible(false);
        if (newOpen) {//一次新的浏览，有导航记录。
            addTravelRecord(path, item);
        }

        // handleHistoryRecords leaves changeType at add, so the next SELECTED event, normally the
        // one from setSelectedItem below, only resets the flag instead of reloading.
        handleHistoryRecords(path, item);
        pathCombox.setSelectedItem(path);
        setStates();
        btnOKIsEnable(path);
    }

    /**
     * Opens an alert with the adapter's Widget_FileList_FileAlert text and locks it to this frame;
     * changeFilePath calls it whenever a folder load throws.
     */
    public void getPhoneFileFailed() {
        OAlertFrame alertFrame = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), this.getFrameClass(), adapter.getGlobalString("Widget_FileList_FileAlert"));
        alertFrame.open();
        alertFrame.lockFrame(this);
    }

    //换目录时清除相关数据
    public void cleanTableData(boolean searchState) {
        // The current view type is stored before the pane closes, because the model is reset to
        // view type 0 further down.
        lastViewType = tablePane.getCurrentViewType();//上一个界面是哪个view样式
        tablePane.closeListPane();
        FileListPaneModel model = tablePane.getModel();
        model.setShowMsg("");
        //设置文件名称渲染器
        FileDetailSimpleRenderer detailCellRender = new FileDetailSimpleRenderer();
        detailCellRender.setSelectBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
        detailCellRender.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
        // Each of the three renderers gets the same search flag and the keywords from
        // getQueryCondition, so all views show the same search state.
        detailCellRender.setSearchState(searchState);
        detailCellRender.setKeys(getQueryCondition());
        detailCellRender.setShowMsg("");
        model.getCellRendererMap().put(0, detailCellRender);
        //设置图标的渲染器
        FileBigIconSimpleRenderer fileBigIconSimpleRenderer = new FileBigIconSimpleRenderer();
        fileBigIconSimpleRenderer.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
        fileBigIconSimpleRenderer.setSelectBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
        fileBigIconSimpleRenderer.setSearchState(searchState);
        fileBigIconSimpleRenderer.setKeys(getQueryCondition());
        fileBigIconSimpleRenderer.setShowMsg("");
        model.getCellRendererMap().put(12, fileBigIconSimpleRenderer);
        //文件列表的渲染器
        FileMiddleSimpleRenderer fileMiddleSimpleRenderer = new FileMiddleSimpleRenderer();
        fileMiddleSimpleRenderer.setHoverBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
        fileMiddleSimpleRenderer.setSelectBackground(adapter.getGlobalColor("BACKGROUND_BLUE"));
        fileMiddleSimpleRenderer.setSearchState(searchState);
        fileMiddleSimpleRenderer.setKeys(getQueryCondition());
        fileMiddleSimpleRenderer.setShowMsg("");
        model.getCellRendererMap().put(11, fileMiddleSimpleRenderer);
        model.setCurrentViewType(0);
        model.setViewGroupType(100);
        model.setSortType(301);
        // The pane is reopened only after the model has been reset, and multi-choice and the
        // function icon flag are applied again afterwards.
        tablePane.openListPane();
        tablePane.setMultiChoose(multipleChoice);
        tablePane.setShowFunctionIcon(false);
    }

    public LocalWindowDataLoader getDataLoader() {
        return dataLoader;
    }


    /**
     * 添加导航记录。
     *
     * @param path
     * @param item
     */
    public void addTravelRecord(String path, FileItem item) {
        record = new HashMap();
        record.put("path", path);
        record.put("fileitem", item);
        travelList.add(record);
        travelCursor = travelList.size() - 1;
    }

    /**
     * 1，如果新路径已经存在，先从路径combox和历史记录中去掉。
     * 2，将新路径插入到combox最前面，并加入历史记录。
     * 3，历史记录超过maxPathRecordCount个时，去掉多余的记录。
     *
     * @param newPath
     * @param item
     */
    public void handleHistoryRecords(String newPath, FileItem item) {
        int count = pathCombox.getItemCount();
        boolean isIn = false;
        int cursor = -1;
        for (int i = 0; i < count; i++) {
            String path = pathCombox.getItemAt(i).toString();
            if (newPath.equals(path)) {
                isIn = true;
                cursor = i;
                break;
            }
        }
        // changeType is set before each combo edit so that, if the edit fires a SELECTED event,
        // the item listener skips reloading.
        if (isIn) {
            changeType = PathChangeType.remove;
            pathCombox.removeItemAt(cursor);
            historyMap.remove(newPath);
        }

        changeType = PathChangeType.add;
        pathCombox.insertItemAt(newPath, 0);
        historyMap.put(newPath, item);
        // The keys are copied after the put, so keys[0] is the earliest-added path still in
        // historyMap.
        Set set = historyMap.keySet();
        Object[] keys = set.toArray();
        String key = "";
        if (pathCombox.getItemCount() > maxPathRecordCount) {
            // The counter goes down and back up on each pass, so it stays at maxPathRecordCount,
            // and the loop keeps removing the item at that index until the combo holds
            // maxPathRecordCount items. Each pass removes keys[0] from historyMap; adding one path
            // to a full combo of 10 removes the single item at index 10.
            for (int i = maxPathRecordCount; i < pathCombox.getItemCount(); i--, i++) {
                pathCombox.removeItemAt(i);
                key = (String) keys[0];
                historyMap.remove(key);
            }
        }
    }

    /**
     * 判断目前文件/文件夹的上级目录是否为当前工作目录。*
     */
    public boolean checkSystemRoot(String path) {
        File file = FileSystemView.getFileSystemView().createFileObject(path);
        File pFile = file.getParentFile();
        if (pFile == null) {
            return false;
        } else if (pFile.getAbsoluteFile().getAbsolutePath().equals(System.getProperty("user.dir"))) {
            return true;
        }
        return false;
    }

    /**
     * Reads the selected combo item, so something must be selected; it matches either the system
     * display name of the computer node or the literal that changeFilePath substitutes.
     */
    public boolean isRoot() {
        String path = pathCombox.getSelectedItem().toString();
        if (path.equals(getComputerName()) || path.equals("计算机")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the display name of the first entry listed under the first file system root; it
     * needs that root to list at least one entry.
     */
    public String getComputerName() {
        FileSystemView fileSystemView = FileSystemView.getFileSystemView();
        return fileSystemView.getSystemDisplayName(fileSystemView.getRoots()[0].listFiles()[0]);
    }

    /**
     * 状态处理。*
     */
    public void setStates() {
        if (travelList.size() <= 1) {
            tbnBack.setEnabled(false);
            tbnForward.setEnabled(false);
        } else {
            tbnBack.setEnabled(travelCursor != 0);
            tbnForward.setEnabled(travelCursor != travelList.size() - 1);
        }
        tbnHigher.setEnabled(!pathCombox.getSelectedItem().toString().equals(getComputerName()));
    }

    /**
     * 点击后退按钮，返回。*
     */
    public void doBack() {
        record = travelList.get(--travelCursor);
        changeFilePath((String) record.get("path"), (FileItem) record.get("fileitem"), false);
    }

    /**
     * 点击前进按钮，前进。*
     */
    public void doForward() {
        record = travelList.get(++travelCursor);
        changeFilePath((String) record.get("path"), (FileItem) record.get("fileitem"), false);
    }

    /**
     * 点击向上按钮，前往上一级。*
     */
    public void doHigher() {
        try {
            String curPath = pathCombox.getSelectedItem().toString();
            if (historyMap.get(curPath).getSource().equals(DataSource.System)) {
                FileItem item = null;
                Iterator<Map<String, Object>> it = travelList.iterator();
                while (it.hasNext()) {
                    Map<String, Object> map = it.next();
                    if (map.get("path").toString().equals(curPath)) {
                        item = (FileItem) map.get("fileitem");
                    }
                }
                FileItemManager manager = new FileItemManager();
                FileItem parent = manager.getParent(item);
                changeFilePath(parent.getPath(), parent);
            } else {
                FileItem item = null;
                Iterator<Map<String, Object>> it = travelList.iterator();
                while (it.hasNext()) {
                    Map<String, Object> map = it.next();
                    if (map.get("path").toString().equals(curPath)) {
                        item = (FileItem) map.get("fileitem");
                    }
                }
                FileItemManager manager = new FileItemManager();
                FileItem parent = manager.getParent(item);
                changeFilePath(parent.getPath(), parent);
            }
        } catch (Exception e) {
            log.error(OriLog.logStack(e));
        }
    }

    public OComboBox getPathCombox() {
        return pathCombox;
    }

    public void setPathCombox(OComboBox pathCombox) {
        this.pathCombox = pathCombox;
    }

    /**
     * Writes only the combo's path strings, newest first, under the key local through
     * ImExportTool; the FileItems in historyMap are not saved.
     */
    public void saveHistoryRecords() {
        List<String> record = new ArrayList<>();
        for (int i = 0; i < pathCombox.getItemCount(); i++) {
            record.add(pathCombox.getItemAt(i).toString());
        }
        ImExportTool.writeRecordsToFile(record, "local");
    }

    private void loadHistoryRecords() {
        List<String> record = ImExportTool.readRecordsToFile("local");
        changeType = PathChangeType.add;
        for (int i = 0; i < record.size(); i++) {
            pathCombox.addItem(record.get(i));
        }
    }

    /**
     * 导航到默认的位置.
     */
    public void naviToDefaultPath() {
        FileItem item = null;
        if (pathCombox.getItemCount() == 0) {
            item = new FileItem();
            item.setPath(FileSystemView.getFileSystemView().getRoots()[0].getAbsolutePath());
            item.setSource(DataSource.System);
            changeFilePath(FileSystemView.getFileSystemView().getRoots()[0].getAbsolutePath(), item);
        } else if (pathCombox.getItemCount() >= 1) {
            item = historyMap.get(pathCombox.getItemAt(0).toString());
            changeFilePath(pathCombox.getItemAt(0).toString(), item);
        }
    }

    public OLocalFileTreePane getFileTreePane() {
        return fileTreePane;
    }

    public void setFileTreePane(OLocalFileTreePane fileTreePane) {
        this.fileTreePane = fileTreePane;
    }

    public OCheckBox getCheckBox() {//返回复选框
        return checkBox;
    }

    public void setCheckBox(OCheckBox checkBox) {
        this.checkBox = checkBox;
    }

    public OButtonEx getBtnOK() {//OK按钮
        return btnOK;
    }

    public void setBtnOK(OButtonEx btnOK) {
        this.btnOK = btnOK;
    }

    public boolean isReturnIsFile() {
        return returnIsFile;
    }

    /**
     * 是否有文件名输入。
     *
     * @return
     */
    public boolean isIsInputFileName() {
        return isInputFileName;
    }

    /**
     * 设置是否有文件名输入，同时设置返回类型为其相反值。
     *
     * @param isInputFileName
     */
    public void setIsInputFileName(boolean isInputFileName) {
        // Chains into setReturnIsFile(!isInputFileName): asking for a save name puts the window in
        // folder mode, which enables OK and removes the search box. The check box's enabled state,
        // fixed in initComponents, is not changed.
        this.isInputFileName = isInputFileName;
        setReturnIsFile(!isInputFileName);
    }

    /**
     * 设置返回类型。true返回为文件，否则返回文件夹。
     *
     * @param returnIsFile
     */
    public void setReturnIsFile(boolean returnIsFile) {
        // Enables OK at once in folder mode and disables it in file mode, then adds or removes the
        // search box to match, so only file mode has a search box.
        this.returnIsFile = returnIsFile;
        btnOK.setEnabled(!returnIsFile);
        setIsHasSearchBox(returnIsFile);
    }

    public OTextField getFileTextField() {
        return fileTextField;
    }

    public void setFileTextField(OTextField fileTextField) {
        this.fileTextField = fileTextField;
    }

    public boolean isMultipleChoice() {
        return multipleChoice;
    }

    /**
     * Needs tablePane to exist already; cleanTableData applies the flag again after each reopen of
     * the list.
     */
    public void setMultipleChoice(boolean multipleChoice) {
        this.multipleChoice = multipleChoice;
        tablePane.setMultiChoose(multipleChoice);
    }

    public List<OLocalSelectFilesWindowListener> getWindowListeners() {
        return windowListeners;
    }

    /**
     * Never returns null: a null list passed to setSelectedFiles is replaced by a new empty one on
     * the next call.
     */
    public List<FileItem> getSelectedFiles() {
        if (selectedFiles == null) {
            selectedFiles = new ArrayList<>();
        }
        return selectedFiles;
    }

    public void setSelectedFiles(List<FileItem> selectedFiles) {
        this.selectedFiles = selectedFiles;
    }

    public boolean isIsHasSearchBox() {
        return isHasSearchBox;
    }

    /**
     * viewButton is removed and re-added after the search widgets so it stays the last toolbar
     * child; calSearchBox then resizes the combo for the new mode from the last laid-out width.
     */
    public void setIsHasSearchBox(boolean isHasSearchBox) {
        this.isHasSearchBox = isHasSearchBox;
        if (isHasSearchBox) {
            addressBar.remove(viewButton);
            addressBar.add(queryField);
            addressBar.add(progressBar);
            addressBar.add(viewButton);
        } else {
            addressBar.remove(queryField);
            addressBar.remove(progressBar);
        }
        calSearchBox();
    }

    /**
     * Repeats only the combo part of calParameters, so a mode switch after layout resizes the
     * combo without a full pass. With widthWorkPane 1000, margin 8, TOOLBAR_HEIGHT 40, SPACING 5
     * and a 44-pixel view button, the combo is 1000 - 44 - 5 - 8 - 144 = 799 wide without a search
     * box.
     */
    private void calSearchBox() {
        int aHeight = adapter.getGlobalBaseSize("TOOLBAR_HEIGHT");
        int space = adapter.getGlobalBaseSize("SPACING");//组件间空间
        int btnWidth = aHeight - 2 * space + 1;//工具条上面按钮和combox的宽度、高度
        int margin = adapter.getGlobalBaseSize("TASKBAR_MARGIN");
        if (isHasSearchBox) {
            pathCombox.setBounds(margin + (btnWidth + space) * 4, (aHeight - btnWidth) / 2, widthWorkPane - viewButton.getMinWidth() / 4 * 2 - 2 * space - adapter.getGlobalBaseSize("SEARCH_COMP") - margin - (btnWidth + space) * 4, btnWidth);
        } else {//没有搜索框，则地址栏combox比较长，否则比较短。
            pathCombox.setBounds(margin + (btnWidth + space) * 4, (aHeight - btnWidth) / 2, widthWorkPane - viewButton.getMinWidth() / 4 * 2 - space - margin - (btnWidth + space) * 4, btnWidth);
        }
    }

    public boolean isIsHasCheckBox() {
        return isHasCheckBox;
    }

    /**
     * Only switches the visibility of the box and its text; their positions come from
     * calParameters.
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

    public void setWindowListeners(List<OLocalSelectFilesWindowListener> windowListeners) {
        this.windowListeners = windowListeners;
    }

    public void addWindowListener(OLocalSelectFilesWindowListener listener) {
        windowListeners.add(listener);
    }

    public void addWindowCancelListener(OLocalSelectFilesWindowCancelListener listener) {
        windowCancelListeners.add(listener);
    }

    public void removeWindowCancelListener(OLocalSelectFilesWindowCancelListener listener) {
        windowCancelListeners.remove(listener);
    }

    public void notifyListeners(int eventType) {
        // The path is the selected combo item, so something must be selected, or the chosen file's
        // own folder (a search hit may lie below the combo's folder). Files are attached only when
        // returning files. Event types other than COMPLETE and CANCEL reach no listener.
        String firstpath = getPathCombox().getSelectedItem().toString();
        if (returnIsFile && !getSelectedFiles().isEmpty() && getSelectedFiles().get(0).getFile() != null) {
            firstpath = getSelectedFiles().get(0).getFile().getParent();
        }
        // The event carries the check box state whether or not the box is shown.
        OLocalSelectFilesWindowEvent event = new OLocalSelectFilesWindowEvent(this, eventType, firstpath, checkBox.isSelected());
        // Files go into the event only in file mode; in folder mode the event carries just the
        // path.
        if (returnIsFile) {
            event.setFiles(selectedFiles);
        }

        if (eventType == OLocalSelectFilesWindowEvent.COMPLETE) {
            for (OLocalSelectFilesWindowListener listener : windowListeners) {
                listener.actionCompleted(event);
            }
        } else if (eventType == OLocalSelectFilesWindowEvent.CANCEL) {
            for (OLocalSelectFilesWindowCancelListener listener : windowCancelListeners) {
                listener.actionCancel(event);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        OButtonEx btn = (OButtonEx) e.getSource();
        if (btn.getActionCommand().equals("go")) {
            try {
                close();
                notifyListeners(OLocalSelectFilesWindowEvent.COMPLETE);
            } catch (Exception ex) {
                Logger.getLogger(OLocalSelectFilesWindow.class.getName()).log(Level.SEVERE, null, ex);
            }

        } else if (btn.getActionCommand().equals("give up")) {
            try {
                close();
            } catch (Exception ex) {
                Logger.getLogger(OLocalSelectFilesWindow.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    @Override
    public void close() {
        super.close();
        dataLoader.setStopSearch(true);
    }

    @Override
    public void doDefaultCloseAction() {
        super.doDefaultCloseAction();
    }

    /**
     * 判断确定是否可用。
     * @param path 
     */
    public void btnOKIsEnable(String path) {
        if (path.equals("计算机")) {
            btnOK.setEnabled(false);
            btnOK.repaint();
            return;
        }
        if (!isReturnIsFile()) {
            btnOK.setEnabled(true);
        } else {
            btnOK.setEnabled(false);
        }
        btnOK.repaint();
    }

    /**
     * 路径切换类型。
     */
    private enum PathChangeType {

        add,//addItem方式
        remove,//removeItem方式
        select//选择时候发启的事件。
    }

    public String getText() {
        return text;
    }

    /**
     * calParameters and setCheckBoxString measure this text to place the file name field; the
     * label's shown text is not changed here.
     */
    public void setText(String text) {
        this.text = text;
    }

    public String getBtnOkName() {
        return btnOkName;
    }

    public void setBtnOkName(String btnOkName) {
        this.btnOkName = btnOkName;
    }

    public String getType() {
        return type;
    }

    /**
     * Keeps the loader's type in step with this field; the folder that is already shown is not
     * reloaded.
     */
    public void setType(String type) {
        this.type = type;
        dataLoader.setType(type);
    }

    public OFileListPane getTablePane() {
        return tablePane;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Puts the name in the field and, when it is non-null, switches to save-name mode through
     * setIsInputFileName(true), which in turn selects folder mode, enables OK and removes the
     * search box.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        fileTextField.setText(fileName);
        if (fileName != null) {
            setIsInputFileName(true);
        }
    }

    public String getCheckBoxString() {
        return checkBoxString;
    }

    /**
     * Repeats calParameters' placement for the check box text alone, using the new text's width so
     * it is placed correctly before the next layout pass, then repaints the bottom strip.
     */
    public void setCheckBoxString(String checkBoxString) {
        this.checkBoxString = checkBoxString;
        checkString.setText(checkBoxString);
        int comp_margin = adapter.getGlobalBaseSize("COMPONENT_MARGIN");
        int strH = adapter.getStringH(adapter.getGlobalFont("DESCRIPTION_FONT"));        //返回给定字体的字符串高度
        int x_margin = adapter.getGlobalBaseSize("X_MARGIN");
        int strW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), text);//计算窗口底部组件宽度
        int checStrW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), checkBoxString);
        int fileTextFiled_x = strW + x_margin + comp_margin;
        int fileTextFiled_height = adapter.getGlobalBaseSize("COMP_HEIGHT");
        int btnH = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
        int y_margin = adapter.getGlobalBaseSize("Y_MARGIN");
        int btn_y = 2 * y_margin + fileTextFiled_height;
        checkString.setBounds(fileTextFiled_x + checkBox.getWidth() + comp_margin, btn_y + (btnH - strH) / 2, checStrW, strH);
        bottom.repaint();
    }

    /**
     * Splits the search text on single spaces and drops empty pieces, so "a  b " yields [a, b] and
     * an empty field yields an empty list.
     */
    public List<String> getQueryCondition() {
        String text = queryField.getText();
        List<String> keywords = new ArrayList<>();
        String keys[] = text.split(" ");
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            if (key.isEmpty() == false) {
                keywords.add(key);
            }
        }
        return keywords;
    }

    public OFileTree getFileTree() {
        return fileTreePane.getFileTree();
    }

    public ODropDownButton getViewButton() {
        return viewButton;
    }

    public int getLastViewType() {
        return lastViewType;
    }

    public void setLastViewType(int viewType) {
        this.lastViewType = viewType;
    }

    public JPanel getBottom() {
        return bottom;
    }

    public OSearchField getQueryField() {
        return queryField;
    }

    public JLabel getLabel() {
        return label;
    }

    /**
     * Places the single workPane child at the parent's full size and starts the absolute layout of
     * everything else.
     */
    public class LayoutHandler implements LayoutManager {

        public LayoutHandler() {
        }

        public void addLayoutComponent(String name, Component comp) {
            // do nothing
        }

        public void removeLayoutComponent(Component comp) {
            // do nothing
        }

        public Dimension preferredLayoutSize(Container parent) {
            return minimumLayoutSize(parent);
        }

        /**
         * Reports a fixed 1000 by 700 as both the minimum and the preferred size, whatever the
         * children need.
         */
        public Dimension minimumLayoutSize(Container parent) {
            return new Dimension(1000, 700);
        }

        /**
         * Stores the size before calParameters and calSearchBox read it; both run on every layout
         * pass, so any resize repositions every absolutely placed part.
         */
        public void layoutContainer(Container parent) {
            widthWorkPane = parent.getWidth();
            heightWorkPane = parent.getHeight();
            workPane.setBounds(0, 0, widthWorkPane, heightWorkPane);
            calParameters();
            calSearchBox();
            revalidate();
            repaint();
        }
    }
}
