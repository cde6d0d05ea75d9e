/*
 * Shows several info snippets as pages of one Swing editor, each page keyed by its isid. Each page
 * has a function toolbar on top and a split pane below. The split pane holds the main content
 * editor on the left, with an optional group list under it, and the annotation, relation and
 * search panes on the right. The constructor only starts a background load of the first snippet.
 * When the model then fires change type -5, init, calParameters and addComponents build the first
 * page on the event thread, and createNewPage adds later pages only when they are first needed.
 * Every per-page component sits in a map keyed by isid, and three CardLayouts show the card named
 * by the current isid in the content, function and right areas. Widgets report to the controller,
 * which calls back into the public methods here.
 */
package com.dordenia.app.explorer.widget.iseditor.view;

import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.RelationVal;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.basic.OAnnotationPane;
import com.dordenia.app.explorer.widget.basic.OISGroupList;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.controller.OISEditorBatchController;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.model.InfoData;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorBatchModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorPanelModel;
import com.dordenia.app.explorer.widget.iseditor.util.AttachInfoParser;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorParamEngine;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.AddAttachInfoButton;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OISConnectPaneGroup;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OISSearchPanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPercPathSwitchButton;
import com.dordenia.app.explorer.widget.iseditor.view.model.OPercPathSwitchButtonModel;
import com.dordenia.app.explorer.widget.iseditor.view.model.RelationShowData;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OSplitPaneDriver;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OSplitPaneUI;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.IUnstruEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeExcelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficePptEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeWordEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.VerticalFolder;
import com.dordenia.app.explorer.widget.mainstruct.util.LayoutTplManager;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OBackPanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ODropDownButton;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OTabbedPane;
import com.dordenia.framework.widget.basic.OToolBar;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.element.ISViewItem;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OTabbedListModel;
import com.dordenia.framework.widget.basic.model.OTableModel;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.model.Layouttemplate;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tablelayout.model.Tr;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.miginfocom.swing.MigLayout;

/**
 * 支持多页签编辑的核心面板类
 */
@SuppressWarnings({"serial", "unchecked"})
public class OISEditorBatchPanel extends OISEditorPanel implements ComponentListener, ExplorerListener {

    // 面板数据模型
    private OISEditorBatchModel model;
    // 面板控制器
    private OISEditorBatchController controller;
    // 检索区、性能区、内容区、分组列表区
    private JSplitPane splitPane;
    // These panels are created in init, so they stay null until change type -5 has been handled;
    // calParameters checks panelFunction before touching any of them for this reason.
    private JPanel panelFunction;
    private JPanel panelLeft;
    private JPanel panelMainContent;
    private JPanel panelRight;
    private JPanel panelSearchAndAnno;
    // 性能区布局 检索区布局
    private CardLayout cardLayoutSearchAndAnno;
    // Each card under cardlayoutFunction is one page's function toolbar panel, added under that
    // page's isid, so showing an isid swaps the whole toolbar.
    private CardLayout cardlayoutFunction;
    // 分组列表
    private OISGroupList groupListPane;
    // 内容区多页签布局
    private CardLayout cardLayout;
    // 组列表节点图标
    private Image image;
    // 组列表展开高度
    private int groupListHeight;
    // 各区域组件map(主编辑区 性能区 性能区工具条 反溯关联区 检索区 非结构化数据编辑器...)
    private Map<String, MainContentPanel> mapMainContentPanel;
    // Like mapMainContentPanel, these maps are keyed by isid and are filled together for a page;
    // clearDirty, isDirty and getValue read all three for the same isid and expect every entry to
    // be present.
    private Map<String, AnnoViewProxy> mapAnnoViewProxy;
    private Map<String, OISConnectPaneGroup> mapConnectPanel;
    private Map<String, OISSearchPanel> mapSearchPanel;
    // Reverse lookup from an unstructured editor component to the isid of the page that owns it,
    // filled only when the page's content panel actually contains such an editor.
    private Map<JComponent, String> mapUnstrucEditor;
    // The inner map is keyed by the td names of the batchtoolbar template (for example "save",
    // "saveas", "share"); setBtnEnabled and updateViewState look buttons up by those names.
    private Map<String, Map<String, JComponent>> mapToolbarButton;
    // One path switch button per page, stored by createFunctionPanel; createSwitchButton,
    // updateSwitchButton and setDefaultSwitchPath read it back and need it to exist for the isid.
    private Map<String, OPercPathSwitchButton> mapSwitcher;
    // Created only when a page's toolbar has an attach button and its percpath yields relations,
    // so getPopupMenuAttach returns null until then.
    private Map<String, OPopupMenu> mapAttachPopupMenu;
    // 是否初始化
    private boolean init = false;
    // 组列表折叠条
    private VerticalFolder verticalFolder;
    // 翻页图标
    private Image imageLast;
    private Image imageLastPress;
    private Image imageNext;
    private Image imageNextPress;
    private JLabel labelLast;
    private JLabel labelNext;
    // Recomputed on every calParameters call so the paging arrows stay vertically centred on the
    // split area and pinned to the left and right edges.
    private Rectangle rectLast;
    private Rectangle rectNext;
    // 等待非结构化编辑器加载的计时器，关闭或切换视图时停止
    private final List<Timer> listLoadTimer = new ArrayList<>();

    /**
     * Instantiates a new OISEditorBatchPanel.
     *
     * @param model the model
     */
    public OISEditorBatchPanel(OISEditorPanelModel model) {
        // The superclass constructor runs first and supplies waitingPanel, adapter, layeredPane
        // and log, which this class uses throughout.
        super(model);
        // The caller must pass an OISEditorBatchModel; any other OISEditorPanelModel fails this
        // cast at construction.
        this.model = (OISEditorBatchModel) model;
        // The panel subscribes before the background load starts below, so the type -5 event that
        // triggers the first build reaches fireISEditorModelChanged.
        this.model.addISEditorModelChangeListener(this);
        this.controller = new OISEditorBatchController();
        this.controller.setModel(this.model);
        this.controller.setPanel(this); // Panel持有Controller,同时Controller依赖Panel
        // Until the first snippet is ready, only the waiting panel is visible, showing this
        // localized tip.
        this.waitingPanel.getModel().setTips(adapter.getLocalString("ISEditor_BatchPanel_Tip_Wait"));
        this.waitingPanel.repaint();

        // 后台线程中初始化首个信息的数据
        this.model.startInitFirstThread();
    }

    /**
     * 初始化多页签编辑面板
     */
    private void init() {
        // init map and variables
        this.mapMainContentPanel = new HashMap<>();
        // All per-page maps are created here rather than at declaration, so before init they are
        // null; getCompositeEditor and doClose check for that.
        this.mapAnnoViewProxy = new HashMap<>();
        this.mapConnectPanel = new HashMap<>();
        this.mapSearchPanel = new HashMap<>();
        this.mapUnstrucEditor = new HashMap<>();
        this.mapToolbarButton = new HashMap<>();
        this.mapSwitcher = new HashMap<>();
        // Without a group list the stored height is zero, so resetISGroupList would expand it to
        // nothing.
        if (this.model.isNeedShowGroup()) {
            this.groupListHeight = adapter.getLocalBaseSize("ISEDITOR_COMP_ISGROUP_HEIGHT");
        } else {
            this.groupListHeight = 0;
        }

        this.panelLeft = new JPanel();
        this.panelLeft.setLayout(new BorderLayout());

        this.panelRight = new JPanel(new BorderLayout());

        // The left and right backgrounds come from different colour sets, giving the content side
        // and the side panel distinct fills.
        this.panelLeft.setBackground(this.adapter.getGlobalColor("SOFT_BLUE"));
        this.panelRight.setBackground(this.adapter.getLocalColor("BACKGROUND_CYAN"));

        this.panelMainContent = new JPanel();
        this.panelMainContent.setOpaque(false); // 默认透明
        this.cardLayout = new CardLayout(); // 多页签的主内容区布局
        this.panelMainContent.setLayout(this.cardLayout);

        // Continuous layout is requested here and again below, so both sides repaint while the
        // divider is dragged.
        this.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, this.panelLeft, this.panelRight);
        this.splitPane.addComponentListener(this);
        // The custom UI is told which side is open (isRight) and reports folder clicks on the
        // divider to the controller.
        OSplitPaneUI oSplitPaneUI = new OSplitPaneUI(this.model.isRight());
        oSplitPaneUI.addHorizontalFolderListener(controller); // 左右分隔条上的折叠条和拖拽条
        this.splitPane.setUI(oSplitPaneUI);
        this.splitPane.setContinuousLayout(true);
        this.splitPane.setBorder(null);
        this.splitPane.setOpaque(false);
        // The 10-pixel divider leaves room for the folder and drag areas drawn by OSplitPaneUI.
        this.splitPane.setDividerSize(10);
        this.splitPane.setOneTouchExpandable(false);

        // 检索区
        this.panelSearchAndAnno = new JPanel();
        // Each page's tabbed pane becomes one card in panelSearchAndAnno, so switching pages swaps
        // the whole right-hand side.
        this.panelSearchAndAnno.setBackground(this.adapter.getLocalColor("BACKGROUND_CYAN"));
        this.cardLayoutSearchAndAnno = new CardLayout();
        this.panelSearchAndAnno.setLayout(this.cardLayoutSearchAndAnno);

        // 按钮(查看属性 使用情况 信息脉络)
        OButtonEx btnProperty = createButton(adapter.getLocalString("Pips_Menu_Prop"), "PROP");
        // The action commands PROP, USAGE and TRACE are what the controller receives when these
        // buttons are clicked.
        OButtonEx btnUsage = createButton(adapter.getLocalString("Pips_Menu_Usage"), "USAGE");
        OButtonEx btnTrace = createButton(adapter.getLocalString("Pips_Menu_Trace"), "TRACE");

        // 性能区
        JPanel panelMoreInfo = new JPanel();
        // This strip of three buttons is created once and shared by all pages; it is not part of
        // the per-page cards.
        panelMoreInfo.setBackground(this.adapter.getLocalColor("BACKGROUND_CYAN"));
        FlowLayout flowLayout = new FlowLayout();
        flowLayout.setHgap(this.model.getSpace());
        panelMoreInfo.setLayout(flowLayout);
        // Shares the connect width among three buttons after six spacing units; for example a
        // width of 300 and a space of 5 give (300 - 30) / 3 = 90 pixels per button.
        int btnW = (LayoutUtil.getConnectWidth() - this.model.getSpace() * 6) / 3;
        // 设置三个按钮的宽度自适应
        btnProperty.setPreferredSize(new Dimension(btnW, btnProperty.getDefaultSize().height));
        // All three buttons take their height from btnProperty, which keeps the row uniform.
        btnUsage.setPreferredSize(new Dimension(btnW, btnProperty.getDefaultSize().height));
        btnTrace.setPreferredSize(new Dimension(btnW, btnProperty.getDefaultSize().height));

        panelMoreInfo.add(btnProperty);
        panelMoreInfo.add(btnUsage);
        panelMoreInfo.add(btnTrace);
        // Fixes the strip's height at one button height plus a space above and below, so
        // BorderLayout.NORTH keeps it at that size.
        panelMoreInfo.setPreferredSize(new Dimension(LayoutUtil.getConnectWidth(), btnProperty.getDefaultSize().height + this.model.getSpace() * 2));

        this.panelRight.add(panelMoreInfo, BorderLayout.NORTH);

        // OTabbedPane为标签导航组
        OTabbedPane tabbedPane = createSearchAndAnnoPane();

        // Two grow rows split 30 % / 70 %, giving annotations the upper part and the relation
        // table the lower part of the first tab.
        JPanel panelAnnoAndConnect = new JPanel(new MigLayout("inset " + this.model.getSpace(), "[grow]", "[grow,30%][grow,70%]"));
        panelAnnoAndConnect.setBackground(this.adapter.getLocalColor("BACKGROUND_CYAN"));

        // 反溯关联区 里面有两个组件一个AN批注 一个connect反溯关联菜单及表格
        AnnoViewProxy annoViewProxy = createAnnoViewProxy(this.model.getInfoSnippet());
        // The annotation proxy must be in the map before createMainContentPanel runs further down,
        // because that method reads mapAnnoViewProxy for the same id to wire the annotation pane
        // and its controller.
        this.mapAnnoViewProxy.put(this.model.getIsid(), annoViewProxy);
        // Built inline the same way createConnectPane builds it; the add button is enabled from
        // the annotation permission here, while updateViewState later sets it from the
        // user-relation permission.
        OISConnectPaneGroup connectPane = new OISConnectPaneGroup(this.model.getInfoSnippet().getRelationvals(), this.model.getInfoSnippet().getRelations(), this);
        boolean enableUser = InfoSnippetHelper.isEnableAnnotation(this.model.getInfoSnippet().getIstemplate());
        connectPane.getBtnAdd().setEnabled(enableUser);
        connectPane.getBtnAdd().addActionListener(controller);
        this.mapConnectPanel.put(this.model.getIsid(), connectPane);

        panelAnnoAndConnect.add(annoViewProxy.getAnnoPane(), "growx,growy,wrap");
        panelAnnoAndConnect.add(connectPane, "growx,growy");

        // The search panel is registered in mapSearchPanel so that doClose, changeView and
        // removePage can detach it from explorer events.
        OISSearchPanel searchPanel = new OISSearchPanel();

        tabbedPane.addItem("annoAndconnect", adapter.getLocalString("ISEditor_Title_AnnoAndConnect"), panelAnnoAndConnect);
        tabbedPane.addItem("search", adapter.getLocalString("ISEditor_Button_Search"), searchPanel);
        // The annotation-and-relation tab is selected first; the search tab is the second item.
        tabbedPane.selectItem(0);

        this.mapSearchPanel.put(this.model.getIsid(), searchPanel);
        // The card name is the isid, which is what cardLayoutSearchAndAnno.show receives when
        // pages switch.
        this.panelSearchAndAnno.add(tabbedPane, this.model.getIsid());
        this.panelRight.add(this.panelSearchAndAnno, BorderLayout.CENTER);

        // 功能区
        this.panelFunction = new JPanel();
        // The function area shows one card per page; createFunctionPanel also registers that
        // page's switcher and toolbar buttons.
        this.panelFunction.setOpaque(false); // 默认透明
        this.cardlayoutFunction = new CardLayout();

        OBackPanel panelBack = createFunctionPanel();

        this.panelFunction.setLayout(this.cardlayoutFunction);
        // The first page's card uses the same isid name as its content and right-hand cards,
        // keeping the three CardLayouts in step.
        this.panelFunction.add(panelBack, this.model.getIsid());

        // The group list, its default icon and its folder bar exist only when the model asks for
        // groups; every later use checks groupListPane for null.
        if (this.model.isNeedShowGroup()) {
            this.groupListPane = new OISGroupList();
            this.groupListPane.setBackground(this.adapter.getGlobalColor("SOFT_BLUE"));
            this.groupListPane.addISGroupSelectionListener(this.controller);

            // This image must be loaded before createGroupList, because createISViewItem falls
            // back to it when no file-type snapshot exists.
            this.image = UIAdapterUtil.getInstance().getLocalImage("/explorer/content/snapshot/notepad_small.png");
            createGroupList();

            // 分组列表折叠条
            this.verticalFolder = new VerticalFolder();
            // The folder bar sits above the group list inside panelBottom (see addComponents) and
            // lets the user collapse or expand it through the controller.
            this.verticalFolder.setOpaque(true);
            this.verticalFolder.setBackground(this.adapter.getGlobalColor("SOFT_BLUE"));

            // 分组列表的折叠条图标为展开状态 点击后进行折叠
            this.verticalFolder.getModel().setIsUp(false);
            // The initial state is "expanded", matching createGroupList, which collapses or resets
            // the list from model.isDown().
            this.verticalFolder.addVerticalFolderListener(controller);
        }

        // 内容区主面板
        String tempIsid = this.model.getIsid();
        // The current isid must already have an InfoData entry; the -5 handler checks that the map
        // is non-empty before calling init.
        InfoSnippet tempInfo = this.model.getMapInfoData().get(tempIsid).getInfo();
        MainContentPanel mainContentPanel = createMainContentPanel(tempInfo);
        this.mapMainContentPanel.put(tempIsid, mainContentPanel);
        this.panelMainContent.add(mainContentPanel, tempIsid);

        // 前后翻页按钮
        imageLast = adapter.getLocalImage("/explorer/content/trimark/last.png");
        // Normal and pressed images are swapped on the paging labels by the mouse handlers below
        // to give hover and press feedback.
        imageLastPress = adapter.getLocalImage("/explorer/content/trimark/last_press.png");
        imageNext = adapter.getLocalImage("/explorer/content/trimark/next.png");
        imageNextPress = adapter.getLocalImage("/explorer/content/trimark/next_press.png");

        labelLast = new JLabel(); // 向左
        labelLast.setIcon(new ImageIcon(imageLast));
        labelNext = new JLabel(new ImageIcon(imageNext));

        labelLast.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // 切换到前一页
                labelLast.setIcon(new ImageIcon(imageLastPress));
                // At the first page there is no previous group, so a null or empty list leaves the
                // view unchanged.
                List<String> lastIsid = model.getLastIsid();
                if (lastIsid == null || lastIsid.isEmpty()) {
                    return;
                }
                // Paging goes through changeToNext, which may ask to save dirty pages before
                // rebuilding the view with the new isids.
                changeToNext(lastIsid);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                labelLast.setIcon(new ImageIcon(imageLastPress));
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                labelLast.setIcon(new ImageIcon(imageLast));
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                labelLast.setIcon(new ImageIcon(imageLastPress));
                labelLast.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                labelLast.setIcon(new ImageIcon(imageLast));
                labelLast.setCursor(null);
            }
        });
        // Motion events re-apply the pressed icon and hand cursor, so the hover look returns after
        // a release while the pointer is still over the label.
        labelLast.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                labelLast.setIcon(new ImageIcon(imageLastPress));
                labelLast.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        });
        labelNext.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // 切换到后一页
                List<String> nextIsid = model.getNextIsid();
                // Same guard as the previous arrow: with nothing after the current group, the
                // click is ignored.
                if (nextIsid == null || nextIsid.isEmpty()) {
                    return;
                }
                changeToNext(nextIsid);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                labelNext.setIcon(new ImageIcon(imageNextPress));
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                labelNext.setIcon(new ImageIcon(imageNext));
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                labelNext.setIcon(new ImageIcon(imageNextPress));
                labelNext.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                labelNext.setIcon(new ImageIcon(imageNext));
                labelNext.setCursor(null);
            }
        });
        labelNext.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                labelNext.setIcon(new ImageIcon(imageNextPress));
                labelNext.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        });
    }

    /**
     * 计算等待界面、功能区面板、工作面板、左侧分组列表、切换按钮、翻页按钮等组件的长宽等附加属性
     */
    @Override
    public void calParameters() {
        // The waiting panel is sized even before init, so the loading tip fills the work area from
        // the start.
        waitingPanel.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightWorkPanel());

        // Returns until init has created the panels; calls from the superclass before the first
        // snippet loads only size the waiting panel.
        if (panelFunction == null) {
            return;
        }

        // The model must derive its widths and heights before any of the getters below are read,
        // or they return stale values.
        model.calculParams();

        panelFunction.setBounds(0, 0, model.getWidthWorkPanel(), model.getHeightFuncPanel());
        // The split pane sits directly below the function panel; for a work area of 600 high and a
        // function panel of 40, it starts at y = 40 and is 560 high.
        splitPane.setBounds(0, model.getHeightFuncPanel(), model.getWidthWorkPanel(), model.getHeightWorkPanel() - model.getHeightFuncPanel());
        if (groupListPane != null) {
            // The group list width follows the left side, and its height follows
            // model.getGroupListH, which minISGroupList and resetISGroupList set to 0 or to
            // groupListHeight.
            groupListPane.setPreferredSize(new Dimension(model.getWidthLeft(), model.getGroupListH()));
            verticalFolder.setPreferredSize(new Dimension(model.getWidthLeft(), 10));
        }

        // Centres the arrow in the split area's height: with heights 600 and 40 and a 32-pixel
        // icon, iconY = (600 - 40 - 32) / 2 = 264.
        int iconY = (model.getHeightWorkPanel() - model.getHeightFuncPanel() - imageLast.getHeight(null)) / 2;

        rectLast = new Rectangle(0, iconY, imageLast.getWidth(null), imageLast.getHeight(null));
        // The next arrow is right-aligned to the work width; its size is taken from imageLast as
        // well, so both arrows are the same size.
        rectNext = new Rectangle(model.getWidthWorkPanel() - imageLast.getWidth(null), iconY, imageLast.getWidth(null), imageLast.getHeight(null));
        labelLast.setBounds(rectLast);
        labelNext.setBounds(rectNext);

        // Reapplies the divider position after every size change so the right side stays open or
        // closed as the model says.
        switchSplitSize();
    }

    /**
     * 添加各区域面板组件
     */
    @Override
    public void addComponents() {
        // Only the first page's content card exists at this point; later pages are added to
        // panelMainContent by createNewPage.
        this.panelLeft.add(this.panelMainContent, BorderLayout.CENTER);

        // The folder bar goes NORTH and the list goes SOUTH of a small panel docked at the bottom
        // of the left side, so collapsing the list leaves only the bar.
        if (this.model.isNeedShowGroup()) {
            // 左侧分组列表面板
            JPanel panelBottom = new JPanel();
            panelBottom.setLayout(new BorderLayout());
            panelBottom.add(verticalFolder, BorderLayout.NORTH);
            panelBottom.add(groupListPane, BorderLayout.SOUTH);
            this.panelLeft.add(panelBottom, BorderLayout.SOUTH);
        }

        // Higher layers in a JLayeredPane draw above lower ones, so the arrows on layer 200 stay
        // visible over the function panel and split pane on layer 100.
        this.layeredPane.add(this.panelFunction, Integer.valueOf(100));
        this.layeredPane.add(this.splitPane, Integer.valueOf(100));
        this.layeredPane.add(labelLast, Integer.valueOf(200));
        this.layeredPane.add(labelNext, Integer.valueOf(200));

        // Shows the card for the current isid; the function and right-hand CardLayouts show their
        // first added card, which is the same page.
        this.cardLayout.show(this.panelMainContent, this.model.getIsid());

        this.splitPane.setVisible(true);
        // Swapping visibility here ends the loading phase started in the constructor.
        this.waitingPanel.setVisible(false); // 隐藏等待展示

        this.setVisible(true);
        this.revalidate();
    }

    /**
     * 重新布局整个面板
     */
    @Override
    public void relayout() {
        // Recomputes every bound from the model before asking Swing to lay out again, so a size
        // change in the model takes effect.
        calParameters();
        revalidate();
    }

    /**
     * 创建功能面板
     *
     * @return
     */
    private OBackPanel createFunctionPanel() {
        // Two columns of 50 % each: the switch button on the left and the toolbar pushed to the
        // right.
        OBackPanel backPanel = new OBackPanel(new MigLayout("inset 0", "[grow,50%]0[grow,50%]", "[grow]"));

        OPercPathSwitchButton switcher = new OPercPathSwitchButton();
        // The path switcher can be used only when the current InfoData is the active current info.
        switcher.setEnabled(this.model.getCurInfoData().isCurActiveAndCurInfo());// 设置是否可编辑

        switcher.getButtonModel().addPathSwitchListener(controller);
        switcher.addOPathSwitchButtonMouseListener(controller);

        OToolBar toolBarFunction = new OToolBar();

        // The toolbar is configured by the layout template named after the snippet's istemplate.
        Layouttemplate layouttemplate = LayoutTplManager.getInstance().getLayouttemplate(this.model.getCurInfoData().getInfo().getIstemplate().getName());
        List<Tabletpl> tabletpls = layouttemplate.getTabletpl();
        // The loop takes the first table template named batchtoolbar; the rest of the method
        // relies on one being present.
        Tabletpl tabletpl = null;// batchtoolbar 批处理工具栏的配置模板
        for (int i = 0; i < tabletpls.size(); i++) {
            String name = tabletpls.get(i).getName();
            if ("batchtoolbar".equals(name)) {
                tabletpl = tabletpls.get(i);
                break;
            }
        }

        // 遍历每个按钮的配置模板
        List<Td> tds = ((Tr) tabletpl.getTr().get(0)).getTd();
        // Only the first row of that template is read; each td in it becomes at most one button.
        Map<String, JComponent> btns = new HashMap<String, JComponent>();

        boolean hasAttach = false;
        for (int i = 0; i < tds.size(); i++) {
            Td td = tds.get(i);
            String name = td.getName();
            // The "more" entry is skipped, so this method never puts a "more" key into the button
            // map.
            if (name.equals("more")) {
                continue;
            }
            String sname = td.getSname();
            // The image field holds two ";"-separated paths, normal then pressed; non-attach
            // buttons read both parts.
            String[] images = td.getImage().split(";");

            // Any td whose name starts with "attach" makes the method build the attach popup
            // further down.
            if (name.startsWith("attach")) {
                hasAttach = true;
            }

            JComponent btn = null;
            // attach_dropdown and attach both become AddAttachInfoButton, differing only in the
            // needAfter flag; every other td becomes a plain toolbar button.
            if (name.equals("attach_dropdown")) {
                btn = createAddAtachInfoButton(true, sname, td.getEvent());
            } else if (name.equals("attach")) {
                btn = createAddAtachInfoButton(false, sname, td.getEvent());
            } else if (name.equals("saveandsend")) {
                // saveandsend takes its label from a localized string instead of the template's
                // sname.
                btn = createToolBarButton(adapter.getLocalString("ISEditor_Send"), td.getEvent(), new Image[]{adapter.getLocalImage(images[0]), adapter.getLocalImage(images[1])});
            } else {
                btn = createToolBarButton(sname, td.getEvent(), new Image[]{adapter.getLocalImage(images[0]), adapter.getLocalImage(images[1])});
            }

            // Buttons are keyed by td name; if a name repeats, the map keeps the last button while
            // both are added to the toolbar.
            btns.put(name, btn);

            toolBarFunction.add(btn);
        }

        if (hasAttach) {
            // 附加信息按钮的下拉菜单
            List<String> relations = AttachInfoParser.getInstance()
                    .getRelations(this.model.getCurInfoData().getInfo().getPercpath());

            // One builder is reused for every menu label and cleared at the top of each pass.
            StringBuilder showText = new StringBuilder();

            // Without relations no popup is built and nothing is stored for this isid.
            if (relations != null && !relations.isEmpty()) {
                if (mapAttachPopupMenu == null) {
                    mapAttachPopupMenu = new HashMap<String, OPopupMenu>();
                }

                OPopupMenu popupMenuAttach = new OPopupMenu();

                for (int i = 0; i < relations.size(); i++) {
                    // Blank relation entries are skipped and produce no menu item.
                    if (relations.get(i) == null || relations.get(i).isEmpty()) {
                        continue;
                    } else if (relations.get(i).equals("小朋友")) {
                        // 不存在对应节点时不显示该菜单项
                        String percpath = "生活内容-孩子养育-小朋友信息";
                        // One relation name is offered only when a Percnode exists at a fixed path
                        // in the current time period; if the lookup returns null, that item is
                        // left out.
                        Percnode node = OISEditorProcessor.getPercNode(DordeniaSystem.getInstance().getTimePeriod().getTpid(), percpath, false, 0, 0);
                        if (node == null) {
                            continue;
                        }
                    }

                    showText.delete(0, showText.length());
                    // Three relation names get the localized "add" prefix before the name; others
                    // show the bare name.
                    if (relations.get(i).equals("待办事宜") // 待办事宜
                            || relations.get(i).equals("备忘杂记") // 备忘杂记
                            || relations.get(i).equals("通知通告")) { // 通知通告
                        showText.append(adapter.getLocalString("ISEditor_Button_Add"));
                    }

                    showText.append(relations.get(i));

                    // The menu item's action command is the raw relation name, so the controller
                    // sees the name without the prefix.
                    OMenuItem itemProp = createMenuItem(showText.toString(), relations.get(i));
                    popupMenuAttach.add(itemProp);
                }
                // One popup per isid; getPopupMenuAttach returns the one for the page currently in
                // the model.
                mapAttachPopupMenu.put(this.model.getIsid(), popupMenuAttach);
            }
        }

        this.mapSwitcher.put(this.model.getIsid(), switcher);
        // Registering here is what lets createSwitchButton, setBtnEnabled and updateViewState find
        // this page's switcher and buttons.
        this.mapToolbarButton.put(this.model.getIsid(), btns);

        backPanel.add(switcher, "left,growx,growy");
        backPanel.add(toolBarFunction, "right,gapright 0");

        return backPanel;
    }

    /**
     * 创建内容主面板
     *
     * @param info
     * @return
     */
    private MainContentPanel createMainContentPanel(InfoSnippet info) {
        MainContentPanel mainContentPanel = null;

        // All flags are taken from the snippet's template or data; they decide what the composite
        // editor shows and allows.
        boolean enableAnnotation = InfoSnippetHelper.isEnableAnnotation(info.getIstemplate());
        String format = InfoSnippetHelper.getUnstrucFormat(info);
        boolean needUnstruc = InfoSnippetHelper.isEnableUnstrucData(info.getIstemplate());
        // When the template allows unstructured data but the snippet has no format yet, the
        // template's best format is used, so a new page still gets an editor type.
        if (needUnstruc && (format == null || format.isEmpty())) {
            format = InfoSnippetHelper.getBestFormat(info.getIstemplate());
        }
        boolean showVersion = InfoSnippetHelper.isShowVersion(info);
        boolean showSerialno = InfoSnippetHelper.isShowSerialno(info);

        // 复合编辑器初始化配置参数map
        Map<String, Object> params = OISEditorParamEngine.createMainStructParams();

        // 复合单据的物模型对象
        Map pipsParams = (Map) params.get("pips");
        pipsParams.put("istemplate", info.getIstemplate());
        pipsParams.put("infosnippet", info);

        // 复合编辑器布局
        Map layoutParams = (Map) params.get("layout");
        // The layout is looked up by template name, the same key that createFunctionPanel uses for
        // the toolbar template.
        layoutParams.put("name", info.getIstemplate().getName()); // 复合单据的物模型对象名称
        layoutParams.put("showVersion", showVersion); // 是否展示版本
        layoutParams.put("showSerialno", showSerialno); // 是否展示编号
        layoutParams.put("needUnstruc", needUnstruc); // 是否需要非结构化数据编辑器
        layoutParams.put("topicKey", InfoSnippetHelper.getLocalTitleKey(info.getIstemplate())); // 单据标题的key值

        // 复合编辑器组件
        Map compParams = (Map) params.get("component");
        // Editors start in LOADING; startInitUnstrucEditor later loads the file and calls
        // completeLoad after a delay.
        compParams.put("editorState", EditorPane.EditorState.LOADING); // 编辑器的初始显示状态
        compParams.put("annoTypesFilter", OISEditorTool.getAnnoTypes(info.getIstemplate())); // 批注类型过滤
        compParams.put("annosExist", OISEditorTool.createAnnoPair(info)); // 已存在批注
        // This read needs the annotation proxy for info.getId() to be registered already; init and
        // createNewPage both register it first.
        compParams.put("annoPane", this.mapAnnoViewProxy.get(info.getId()).getAnnoPane()); // AN批注组件面板
        compParams.put("isAddAnnotation", enableAnnotation); // 是否有新增批注的权限
        compParams.put("format", format);// 文件类型

        // 复合编辑器渲染场景
        Map scenarioParams = (Map) params.get("scenario");
        // The editor is always opened in OPEN mode here; this panel never creates snippets.
        scenarioParams.put("editorType", OISEditorFactory.OISEditorType.OPEN.toString());// 打开|新增
        scenarioParams.put("zipSaveas", true);

        // 添加各类事件监听器
        Map listenerParams = (Map) params.get("listener");
        // The controller receives actionPerformed from the version component.
        ArrayList<Map<String, Object>> unstrudataList = new ArrayList<Map<String, Object>>();
        Map<String, Object> listItem = new HashMap<>();
        listItem.put("eventType", "actionPerformed");
        listItem.put("listener", controller);
        unstrudataList.add(listItem);
        listenerParams.put("version", unstrudataList);

        // The unstructured editor reports load completion and custom state changes to the
        // controller and, when present, actions to the annotation controller.
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        listItem = new HashMap<>();
        listItem.put("eventType", "loadUnstruDataCompleted");
        listItem.put("listener", controller);
        list.add(listItem);

        listItem = new HashMap<>();
        listItem.put("eventType", "customStateChanged");
        listItem.put("listener", controller);
        list.add(listItem);

        // The annotation controller is optional; without it only the controller's two listeners
        // are registered.
        ActionListener actionListener =  mapAnnoViewProxy.get(info.getId()).getController();
        if (actionListener != null) {
            listItem = new HashMap<>();
            listItem.put("eventType", "actionPerformed");
            listItem.put("listener", actionListener);
            list.add(listItem);
        }
        listenerParams.put("unstrudata", list);

        mainContentPanel = new MainContentPanel(params);

        HashMap<String, JComponent> compMap = mainContentPanel.getParser().getCompMap();
        HashMap<String, Td> tdMap = mainContentPanel.getConverter().getTdMap();
        // Fills the composite editor from the snippet by matching its fields to the parsed
        // components and table cells; updateComposite repeats this after a save.
        mainContentPanel.setResult(OISEditorTool.createMainStructMap(info, compMap, tdMap));

        // 缓存非结构化数据编辑器
        JComponent comp = mainContentPanel.getParser().getCompMap().get("unstrudata");
        // Only components implementing IUnstruEditor are recorded and linked to the annotation
        // controller; other pages have no entry in mapUnstrucEditor.
        if (comp != null && comp instanceof IUnstruEditor) {
            this.mapUnstrucEditor.put(comp, info.getId());
            // The cast treats the editor as a CommonEditor so the annotation controller can work
            // against the same document.
            this.mapAnnoViewProxy.get(info.getId()).getController().setCommonEditor((CommonEditor) comp);
        }
        return mainContentPanel;
    }

    /**
     * 创建检索面板和批注面板
     *
     * @return
     */
    private OTabbedPane createSearchAndAnnoPane() {
        // Styles the tab strip to match the cyan side panel; the selected tab takes the background
        // colour and white text.
        OTabbedPane tabbedPane = new OTabbedPane();
        tabbedPane.getTablist().getModel().setBackGroundColor(this.adapter.getLocalColor("TITLE_CYAN"));
        tabbedPane.getTablist().getModel().setItemNoSelectedBackColor(this.adapter.getLocalColor("TITLE_CYAN"));
        tabbedPane.getTablist().getModel().setItemHoverBackColor(this.adapter.getLocalColor("BACKGROUND_INPUT_CYAN"));
        tabbedPane.getTablist().getModel().setItemPressedBackColor(this.adapter.getLocalColor("BORDER_INPUT_CYAN"));
        tabbedPane.getTablist().getModel().setItemSelectedBackColor(this.adapter.getLocalColor("BACKGROUND_CYAN"));
        tabbedPane.getTablist().getModel().setItemSelectedTxtColor(this.adapter.getGlobalColor("WHITE"));
        tabbedPane.getTablist().getModel().setTxtColor(this.adapter.getGlobalColor("BLACK"));
        tabbedPane.getTablist().getModel().setBorderColor(this.adapter.getLocalColor("TITLE_CYAN"));
        tabbedPane.getTablist().getModel().setNoSelectBorderColor(this.adapter.getLocalColor("TITLE_CYAN"));
        tabbedPane.getTablist().getModel().setTxtFont(this.adapter.getGlobalFont("DESCRIPTION_FONT"));
        tabbedPane.getTablist().getModel().setRoundSize(0);
        tabbedPane.getTablist().getModel().setHeaderSpace(2);
        tabbedPane.getTablist().getModel().setLeftSpace(2);
        tabbedPane.getTablist().getModel().setItemSpace(0);
        tabbedPane.getTablist().getModel().setHasAddBtn(false);
        // 标签宽度自适应
        tabbedPane.getTablist().getModel().setItemType(OTabbedListModel.TabbedItemType.AUTOMATIC_STRETCH);

        // The pane is returned empty; callers add the annotation-and-relation tab and the search
        // tab.
        return tabbedPane;
    }

    /**
     * 创建批注面板
     *
     * @param info
     * @return
     */
    private AnnoViewProxy createAnnoViewProxy(InfoSnippet info) {
        AnnoViewProxy annoViewProxy = new AnnoViewProxy(info, this, true);
        // 加入批注数据，并按编辑权限设置可编辑性及自动识别
        Map<String, List<AnnoTag>> annoVal = OISEditorTool.createAnnoMap(info);
        // Stored annotations come grouped by key; they are flattened into one list, skipping null
        // groups.
        List<AnnoTag> tags = new ArrayList<AnnoTag>();
        for (Entry<String, List<AnnoTag>> e : annoVal.entrySet()) {
            if (e.getValue() != null) {
                tags.addAll(e.getValue());
            }
        }
        annoViewProxy.getAnnoPane().addTags(tags);
        annoViewProxy.getAnnoPane().clearDirty(); // 载入已存的标注不算修改

        String format = InfoSnippetHelper.getUnstrucFormat(info);
        boolean enableAnnotation = InfoSnippetHelper.isEnableAnnotation(info.getIstemplate());
        // Without annotation permission every tag is read-only and auto scan is off, whatever the
        // format.
        annoViewProxy.getAnnoPane().setEditableAll(enableAnnotation);
        if (enableAnnotation) {
            // With permission, auto scan is offered only when the unstructured format supports it.
            boolean canAutoScan = OISEditorTool.checkCanAutoScan(format);
            annoViewProxy.getAnnoPane().setEnableAutoScan(canAutoScan);
        } else {
            annoViewProxy.getAnnoPane().setEnableAutoScan(false);
        }
        return annoViewProxy;
    }

    /**
     * 创建反溯关联
     *
     * @param info
     * @return
     */
    private OISConnectPaneGroup createConnectPane(InfoSnippet info) {
        // Used by createNewPage for later pages; init builds the first page's connect pane inline
        // with the same settings.
        OISConnectPaneGroup connect = new OISConnectPaneGroup(info.getRelationvals(), info.getRelations(), this);
        boolean enableUser = InfoSnippetHelper.isEnableAnnotation(info.getIstemplate());
        connect.getBtnAdd().setEnabled(enableUser);
        connect.getBtnAdd().addActionListener(controller);
        return connect;
    }

    /**
     * 创建功能区按钮
     *
     * @param text        按钮文本
     * @param actionCmd   事件指令
     * @param images      按钮icon图标(normal, press)
     * @return OToolBarButton
     */
    private OToolBarButton createToolBarButton(String text, String actionCmd, Image[] images) {
        OToolBarButton button = new OToolBarButton();
        // The action command comes from the template's event field, and the controller dispatches
        // on it.
        button.setText(text);
        button.setActionCommand(actionCmd);
        button.setButtonIcons(images);
        button.addActionListener(controller);

        // Width is text width plus one spacing unit on each side plus the icon; text of 48,
        // spacing of 4 and an icon of 16 give 48 + 8 + 16 = 72.
        int buttonW = adapter.getStringW(adapter.getGlobalFont("DESCRIPTION_FONT"), text) + adapter.getGlobalBaseSize("SPACING") * 2 + images[0].getWidth(null);
        // Every toolbar control shares the model's component height so the row lines up.
        button.setPreferredSize(new Dimension(buttonW, model.getHeightComp()));
        return button;
    }

    /**
     * 创建功能区下拉菜单按钮
     *
     * @param text        按钮文本
     * @param actionCmd   事件指令
     * @param images      按钮icon图标(normal, disabled)
     * @return ODropDownButton
     */
    private ODropDownButton createDropDownButton(String text, String actionCmd, Image[] images) {
        // The first image is the normal icon and the second is the disabled one, unlike toolbar
        // buttons, whose second image is the pressed one.
        ODropDownButton button = new ODropDownButton(text, images[0], ODropDownButton.ColorType.BLUE);
        button.setButtonIconDisabled(images[1]);
        button.setTextColor(adapter.getGlobalColor("DEEP_BLUE"));
        button.setTextColorDisabled(adapter.getGlobalColor("BACKGROUND_DISABLED_DEEP_GRAY"));
        button.setActionCommand(actionCmd);
        button.addAcionListener(controller);

        // The dropdown is sized to its own minimum width so arrow and text fit.
        int buttonW = button.getMinWidth();
        button.setPreferredSize(new Dimension(buttonW, model.getHeightComp()));

        return button;
    }

    /**
     * 创建附加信息按钮
     *
     * @param needAfter
     * @param text
     * @param actionCmd
     * @return
     */
    private AddAttachInfoButton createAddAtachInfoButton(boolean needAfter, String text, String actionCmd) {
        // needAfter is true only for the attach_dropdown td in createFunctionPanel.
        AddAttachInfoButton button = new AddAttachInfoButton(needAfter, text);
        button.setActionCommand(actionCmd);
        button.addActionListener(controller);

        // Like the dropdown, this button sizes itself from its minimum width and the shared
        // component height.
        int buttonW = button.getMinWidth();
        button.setPreferredSize(new Dimension(buttonW, model.getHeightComp()));

        return button;
    }

    /**
     * 创建功能区下拉菜单小项条目
     *
     * @param text         显示文本
     * @param actionCommand 事件指令
     * @return
     */
    private OMenuItem createMenuItem(String text, String actionCommand) {
        OMenuItem item = new OMenuItem(text);
        item.setActionCommand(actionCommand);
        item.addActionListener(controller);
        // Menu items are 30 space units wide; with a space of 5 that is 150 pixels, at the global
        // component height.
        item.setPreferredSize(new Dimension(30 * model.getSpace(), adapter.getGlobalBaseSize("COMP_HEIGHT")));
        return item;
    }

    /**
     * 创建性能区按钮
     *
     * @param text         显示文本
     * @param actionCommand 事件指令
     * @return OButtonEx
     */
    private OButtonEx createButton(String text, String actionCommand) {
        // These buttons use the page level on a dark background, matching the cyan strip they are
        // placed in.
        OButtonEx btn = new OButtonEx(text, OButtonExModel.ButtonLevel.PAGE, OButtonExModel.ButtonUsage.DARKBACKGROUND);
        btn.setActionCommand(actionCommand);
        btn.addActionListener(controller);

        // The adapter measures the label for the page level, giving a natural width; init later
        // overrides it with the shared width.
        int buttonW = adapter.getButtonW(OButtonExModel.ButtonLevel.PAGE.toString(), btn.getBtnFont(), text);
        btn.setPreferredSize(new Dimension(buttonW, btn.getDefaultSize().height));
        return btn;
    }

    /**
     * 创建分组列表节点数据
     *
     * @param info
     * @return
     */
    private ISViewItem createISViewItem(InfoSnippet info) {
        ISViewItem item = new ISViewItem();

        // The icon is chosen from the snippet's document format through a small file-type
        // snapshot.
        String format = InfoSnippetHelper.getDFormatByInfo(info);
        BufferedImage iconImage = OISEditorTool.createFileTypeSnapshot(OISEditorTool.FILE_IMAGE_SMALL, OISEditorTool.getFileTypeByName(format));

        // 无对应文件类型图标时使用默认图标
        if (iconImage == null) {
            // When there is no snapshot for the format, the notepad image loaded in init is used,
            // so every item has an icon.
            iconImage = (BufferedImage) image;
        }

        // The item wraps the snippet itself; refreshGroupList reads its id back from this object.
        item.setObject(info);// 节点包裹的值对象
        item.setTitle(getGroupViewTitle(info));// 节点标题
        item.setIcon(iconImage);

        return item;
    }

    /**
     * 获取分组节点标题
     *
     * @return
     */
    private String getGroupViewTitle(InfoSnippet info) {
        StringBuilder titleBuilder = new StringBuilder();

        // The title is built from serialno then version, each read as String or Integer; any other
        // type counts as empty.
        MainStruct mainstruct = info.getMainstruct();
        String ser = ""; // serialno
        if (mainstruct.containsKey("serialno")) {
            Object serobj = mainstruct.get("serialno");
            if (serobj != null) {
                if (serobj instanceof String) {
                    ser = (String) serobj;
                } else if (serobj instanceof Integer) {
                    ser = String.valueOf(((Integer) serobj).intValue());
                }
            }
        }

        // A serial number of "0" is treated as missing and not shown.
        if (!ser.isEmpty() && !ser.equals("0")) {
            titleBuilder.append(ser);
        }

        String ver = ""; // version
        if (mainstruct.containsKey("version")) {
            Object verobj = mainstruct.get("version");
            if (verobj != null) {
                if (verobj instanceof String) {
                    ver = (String) verobj;
                } else if (verobj instanceof Integer) {
                    ver = String.valueOf(((Integer) verobj).intValue());
                }
            }
        }

        // Version text is appended right after the serial with no separator; serialno 12 and
        // version 3 give the title "123".
        if (!ver.isEmpty()) {
            titleBuilder.append(ver);
        }

        // With neither serial nor version, the localized title of the snippet is used, so the
        // title is non-empty whenever that title is.
        if (titleBuilder.toString().isEmpty()) {
            String title = InfoSnippetHelper.getLocalTitleByInfo(info);
            titleBuilder.append(title);
        }
        return titleBuilder.toString();
    }

    // Returns the live map, so callers see later additions and the clearing done by doClose.
    public Map<JComponent, String> getMapUnstrucEditor() {
        return this.mapUnstrucEditor;
    }

    /**
     * 重置内容、批注信息和反溯关联的编辑状态
     */
    private void clearDirty(String isid) {
        // The content panel, annotation pane and connect pane must all exist for the isid; all
        // three are reset together after a save.
        MainContentPanel mainContentPanel = mapMainContentPanel.get(isid);

        OAnnotationPane annoPanel = this.mapAnnoViewProxy.get(isid).getAnnoPane();

        OISConnectPaneGroup connectPanel = this.mapConnectPanel.get(isid);

        mainContentPanel.clearDirty();
        annoPanel.clearDirty();
        connectPanel.clearDirty();
    }

    /**
     * 创建左侧组列表数据
     */
    private void createGroupList() {
        // Does nothing without a group list; the method is also safe to call from the type 3
        // handler.
        if (groupListPane == null || !this.model.isNeedShowGroup()) {
            return;
        }

        // The list title is the current snippet's localized title.
        groupListPane.getModel().setTitle(InfoSnippetHelper.getLocalTitleByInfo(this.model.getCurInfoData().getInfo()));

        List<ISViewItem> viewItems = new ArrayList<ISViewItem>();

        InfoSnippet info = null;
        ISViewItem item = null;
        // Items follow the order of model.getListIsid; each isid must have an InfoData entry,
        // though a null snippet inside it is skipped.
        for (int i = 0; i < this.model.getListIsid().size(); i++) {
            info = this.model.getMapInfoData().get(this.model.getListIsid().get(i)).getInfo();

            if (info == null) {
                continue;
            }

            item = createISViewItem(info);
            // The current page's item starts selected.
            if (this.model.getIsid().equals(info.getId())) {
                item.setSelected(true);
            }

            viewItems.add(item);
        }

        groupListPane.setItems(viewItems); // 设置节点列表数据

        // model.isDown() chooses the initial state: false collapses the list to height 0, true
        // expands it to groupListHeight.
        if (!this.model.isDown()) {
            minISGroupList();
        } else {
            resetISGroupList();
        }
    }

    /**
     * 刷新左侧组列表数据
     */
    private void refreshGroupList() {
        if (groupListPane == null || !this.model.isNeedShowGroup()) {
            return;
        }

        groupListPane.getModel().setTitle(InfoSnippetHelper.getLocalTitleByInfo(this.model.getCurInfoData().getInfo()));

        // Existing items are updated in place rather than rebuilt, so the list keeps its order.
        List<ISViewItem> items = groupListPane.getModel().getItems();
        for (int i = 0; i < items.size(); i++) {
            ISViewItem item = items.get(i);
            InfoSnippet info = (InfoSnippet) item.getObject();

            String id = info.getId();
            if (id == null || id.trim().isEmpty()) {
                continue;
            }

            // The title is recomputed from the model's cached InfoData, so a saved serial or
            // version shows immediately.
            item.setTitle(getGroupViewTitle(this.model.getMapInfoData().get(id).getInfo()));
            // Selects the current page's item if it is not selected yet, then leaves the loop.
            if (id.equals(this.model.getIsid()) && !item.getSelected()) {
                groupListPane.getModel().selectItem(item);
                break;
            }
        }
    }

    // Builds a snippet ready for saving from the page's editor result, annotation tags and
    // relation table.
    public InfoSnippet getValue(InfoSnippet info) {
        MainContentPanel mainContentPanel = this.mapMainContentPanel.get(info.getId());
        OAnnotationPane annoPanel = this.mapAnnoViewProxy.get(info.getId()).getAnnoPane();
        OISConnectPaneGroup connectPanel = this.mapConnectPanel.get(info.getId());
        Map<String, Map<String, Object>> data = new HashMap<String, Map<String, Object>>();
        Map<String, Object> result = mainContentPanel.getResult(); // 获取复合编辑器最新的值数据
        // Annotations are always sent; content is added only when the editor returns a result.
        data.put("annotation", OISEditorTool.transAnnoList(annoPanel.getTags())); // Annotation
        if (result != null) {
            data.put("content", result); // MainStruct
        }
        // info is replaced by the converted snippet, so the old relation values read below belong
        // to that object.
        info = OISEditorTool.tranferISData(info, info.getIstemplate(), data);

        // 同反溯关联表格中的数据同步
        List<RelationVal> relationvals = connectPanel.getRelationVals();

        // 若某条主从关联被删除，则记录该关联对象以便更新其关联
        boolean delete = true;
        // Walks the previous relation values to find primary-slave links removed from the table.
        List<RelationVal> oldRelationvals = info.getRelationvals();
        for (int i = 0; i < oldRelationvals.size(); i++) {
            RelationType type = oldRelationvals.get(i).getType();
            Object oldval = oldRelationvals.get(i).getVal();
            // Only primary-slave values stored as a HashMap with an "id" entry are checked; other
            // relation types are ignored.
            if (oldval instanceof HashMap && type.equals(RelationType.PRIMARY_SLAVERY)) {
                String deleteId = ((HashMap) oldval).get("id").toString();
                // 现有表格中是否仍存在之前的主从关联
                delete = true;

                for (int j = 0; j < relationvals.size(); j++) {
                    RelationType type1 = relationvals.get(j).getType();
                    Object val = relationvals.get(j).getVal();
                    if (type1.equals(RelationType.PRIMARY_SLAVERY) && val instanceof HashMap) {
                        HashMap relval = (HashMap) val;
                        Object id = relval.get("id");
                        if (id.equals(deleteId)) {
                            delete = false;
                            break;
                        }
                    }
                }

                // Example: old slaves A and B, table still holds A, so only B is queued for a
                // relation update.
                if (delete) {
                    model.addToRelationUpdate(deleteId); // add to list which need be updated relations
                }
            }
        }

        // The table's list replaces the snippet's relation values whenever it is non-null.
        if (relationvals != null) {
            info.setRelationvals(relationvals);
        }

        return info;
    }

    /**
     * 获取当前活动信息单据的主题
     *
     * @return
     */
    public String getCurTopic() {
        // The topic is read from the current page's content panel, using the field key that the
        // template marks as the title.
        String topicKey = InfoSnippetHelper.getLocalTitleKey(this.model.getInfoSnippet().getIstemplate());
        MainContentPanel mainContentPanel = this.mapMainContentPanel.get(this.model.getIsid());
        return OISEditorTool.getCompValueByDName(mainContentPanel, topicKey);
    }

    /**
     * 获取当前活动信息单据的版本
     *
     * @return
     */
    public String getCurVersion() {
        // Reads the "version" field of the current page's editor as text.
        MainContentPanel mainContentPanel = this.mapMainContentPanel.get(this.model.getIsid());
        return OISEditorTool.getCompValueByDName(mainContentPanel, "version");
    }

    /**
     * 打开等待消息提示面板
     */
    public void openWaitingPanel() {
        // The waiting panel replaces the split pane and shows the model's latest return message.
        waitingPanel.getModel().setTips(this.model.getReturnmsg());
        waitingPanel.repaint();

        splitPane.setVisible(false);
        waitingPanel.setVisible(true);
    }

    /**
     * 关闭等待消息提示面板
     */
    public void closeWaitingPanel() {
        // Reverses openWaitingPanel, updating the tip to the latest message before hiding it.
        waitingPanel.getModel().setTips(model.getReturnmsg());
        waitingPanel.repaint();

        splitPane.setVisible(true);
        waitingPanel.setVisible(false);
    }

    /**
     * 缩小左侧分组列表高度
     */
    public void minISGroupList() {
        // Both preferred and actual sizes go to zero; the model's height is also set, so the next
        // calParameters keeps the list collapsed.
        Rectangle bounds = this.groupListPane.getBounds();
        this.groupListPane.setPreferredSize(new Dimension(bounds.width, 0));
        this.groupListPane.setSize(new Dimension(bounds.width, 0));

        model.setGroupListH(0);

        splitPane.revalidate();
        splitPane.repaint();
    }

    /**
     * 扩大左侧分组列表高度
     */
    public void resetISGroupList() {
        // Restores the height chosen in init; without a group list that height is zero.
        Rectangle bounds = this.groupListPane.getBounds();
        this.groupListPane.setPreferredSize(new Dimension(bounds.width, this.groupListHeight));
        this.groupListPane.setSize(new Dimension(bounds.width, this.groupListHeight));

        model.setGroupListH(this.groupListHeight);

        splitPane.revalidate();
        splitPane.repaint();
    }

    public Map<String, MainContentPanel> getMapMainContentPanel() {
        return this.mapMainContentPanel;
    }

    /**
     * 获取反溯关联面板
     *
     * @return
     */
    public OISConnectPaneGroup getConnectPane() {
        // Returns the relation pane of the page currently in the model, or null if that page has
        // none yet.
        OISConnectPaneGroup connectPane = this.mapConnectPanel.get(this.model.getIsid());
        return connectPane;
    }

    /**
     * 获取附加信息按钮的下拉菜单
     *
     * @return
     */
    public OPopupMenu getPopupMenuAttach() {
        // Null until a toolbar with attach entries and relations has been built.
        if (mapAttachPopupMenu == null) {
            return null;
        }

        OPopupMenu popupMenuAttach = mapAttachPopupMenu.get(model.getIsid());
        return popupMenuAttach;
    }

    public MainContentPanel getCompositeEditor() {
        // Guards calls made before init, when the map does not exist yet.
        if (this.mapMainContentPanel != null) {
            return this.mapMainContentPanel.get(this.model.getIsid());
        }

        return null;
    }

    /**
     * 选中单据主题文本框
     *
     * @param isid
     */
    public void selectTopicComp(String isid) {
        // Does nothing if the page has no content panel yet.
        MainContentPanel mainContentPanel = this.mapMainContentPanel.get(isid);
        if (mainContentPanel == null) {
            return;
        }

        // The title key comes from the current snippet's template, and the field is then searched
        // in the given page's panel.
        String topicKey = InfoSnippetHelper.getLocalTitleKey(this.model.getInfoSnippet().getIstemplate());
        final CommonEditor commonEditor = OISEditorTool.getCompByFieldname(mainContentPanel, topicKey);
        if (commonEditor instanceof TextFieldEditor) {
            // Selecting and focusing are queued on the event thread so they run after the current
            // event has been handled.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    TextFieldEditor text = (TextFieldEditor) commonEditor;
                    text.selectAll();
                    text.requestFocusInWindow();
                }
            });
        }
    }

    /**
     * 切换视图
     *
     * @param isids
     */
    public void changeToNext(List<String> isids) {
        // The flag tells the type 1 save handler to call changeView when the save finishes,
        // instead of closing.
        this.controller.setChangeView(true);
        // The target isids are stored so that handler can read them back with getIsidsNext.
        this.model.setIsidsNext(isids); // 设置下一个视图的isids

        // Before init, when the model says close anyway, or when the view is read-only, there is
        // nothing to save and the view switches at once.
        if (!this.init) {
            changeView(isids);
            return;
        }

        if (this.model.isNeedClose()) {
            changeView(isids);
            return;
        }

        if (!this.model.isEditable()) {
            changeView(isids);
            return;
        }

        // 判断是否需要保存
        if (!isDirty()) {
            // isDirty refreshes every page's dirty flag before handleDirtyData looks for a dirty
            // one.
            changeView(isids);
        } else if (!handleDirtyData().isEmpty()) {
            // handleDirtyData has already made the first dirty page current, so the save prompt is
            // about that page.
            controller.showAskSave();
        }
    }

    /**
     * 改变视图
     *
     * @param isids
     */
    public void changeView(List<String> isids) {
        // Tears down the current view and asks the owner to open a new batch model for isids.
        log.info("ChangeOISEditorView To Next");

        // Background work, save timers and load timers are stopped first so no callback runs
        // against panels being destroyed.
        this.model.stop();
        this.controller.cancelSaveTimers(); // 取消保存计时器
        stopLoadTimers();

        // Every isid of the current group is removed from OISEditorCache.
        List<String> listIsid = this.model.getListIsid();
        if (listIsid != null) {
            for (int i = 0; i < listIsid.size(); i++) {
                OISEditorCache.iseditorCache.remove(listIsid.get(i));
            }
        }

        // 初始化OPEN多页签编辑模型数据
        Map<String, Object> initdata = new HashMap<>();
        // The new model keeps the current switch path and frame state and starts without attach
        // entries.
        initdata.put("switchpath", this.model.getSwitchPath());
        initdata.put("isid", isids);
        initdata.put("hasAttach", false);
        OISEditorBatchModel openModel = new OISEditorBatchModel(OISEditorFactory.OISEditorType.OPEN, initdata);
        openModel.setFrameState(this.model.getFrameState());
        // 沿用临时文件列表
        openModel.setListTempFiles(this.model.getListTempFiles());
        // The split side (isRight) carries over, so the divider keeps its position in the new
        // view.
        openModel.setRight(this.model.isRight());

        // Editors are destroyed now and closed on the event thread, before this model's temp files
        // are deleted.
        closeAllUnstructEditorInEDT();

        // 清除所有临时文件
        this.model.deleteTempFile();

        // 删除相关监听器
        OISEditorProcessor.removeExplorerListener(this);

        // Each page's search panel is detached from explorer events, as in doClose.
        if (this.mapSearchPanel != null) {
            Set<Entry<String, OISSearchPanel>> entrySet = this.mapSearchPanel.entrySet();
            for (Entry<String, OISSearchPanel> entry : entrySet) {
                String key = entry.getKey();
                OISSearchPanel value = entry.getValue();
                if (key != null && value != null) {
                    OISEditorProcessor.removeExplorerListener(value);
                }
            }
        }

        log.info("ChangeOISEditorView To Next,fire ISEditorEvent.ISEDITOR_ADDTOCACHE");
        // The log lines above name these two events: -1 asks to add the isids to the cache, and 6
        // hands the new model over for the switch.
        fireISEditorChanged(new ISEditorEvent(-1, isids));
        log.info("ChangeOISEditorView To Next,fire ISEditorEvent.ISEDITOR_SWITCHIS");
        fireISEditorChanged(new ISEditorEvent(6, openModel));
    }

    @Override
    public void doBeforeClosed() {
        // Uses the same checks as changeToNext, but ends in doClose instead of changeView.
        if (!this.init) {
            doClose();
            return;
        }

        if (this.model.isNeedClose()) {
            doClose();
            return;
        }

        if (!this.model.isEditable()) {
            doClose();
            return;
        }

        // If dirty, the first dirty initialized page becomes current before the save prompt.
        if (!isDirty()) {
            doClose();
        } else if (!handleDirtyData().isEmpty()) {
            controller.showAskSave();
        }
    }

    /**
     * 判断复合编辑器编辑状态
     *
     * @return
     */
    public boolean isDirty() {
        // Checks every page without stopping early, so each InfoData dirty flag is refreshed in
        // one pass.
        boolean allDirty = false;

        Set<Entry<String, InfoData>> entrySet = this.model.getMapInfoData().entrySet();
        Iterator<Entry<String, InfoData>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Entry<String, InfoData> next = iterator.next();
            String isid = next.getKey();
            InfoData infodata = next.getValue();
            // 非当前活动信息不参与判断
            if (!infodata.isCurActiveAndCurInfo()) {
                // Pages that are not the active current info are forced clean and never trigger a
                // prompt.
                infodata.setDirty(false);
                continue;
            }
            // 未初始化的页签跳过
            if (!infodata.isInit()) {
                // Pages never built keep their earlier flag and have no panels to check.
                continue;
            }

            // 不可保存的单据无需保存
            if (!infodata.isCanSave()) {
                // Snippets that cannot be saved are forced clean.
                infodata.setDirty(false);
                continue;
            }

            MainContentPanel mainContentPanel = this.mapMainContentPanel.get(isid);
            OAnnotationPane annoPanel = this.mapAnnoViewProxy.get(isid).getAnnoPane();
            OISConnectPaneGroup connectPanel = this.mapConnectPanel.get(isid);

            // A page is dirty when its content, annotations or relations changed; for example,
            // only an added tag still marks it dirty.
            boolean dirty = mainContentPanel.isDirty() || annoPanel.isDirty() || connectPanel.isDirty();
            infodata.setDirty(dirty);

            if (dirty) {
                allDirty = true;
            }
        }
        return allDirty;
    }

    /**
     * 判断某个页面是否是dirty
     *
     * @param isid
     * @return
     */
    public boolean isDirty(String isid) {
        // Same rules as isDirty() for one page; the isid must have an InfoData entry.
        boolean dirty = false;

        InfoData infodata = this.model.getMapInfoData().get(isid);

        // 非当前活动信息不参与判断
        if (!infodata.isCurActiveAndCurInfo()) {
            infodata.setDirty(false);
            return false;
        }

        // 未初始化的页签跳过
        if (!infodata.isInit()) {
            return false;
        }

        // 不可保存的单据无需保存
        if (!infodata.isCanSave()) {
            infodata.setDirty(false);
            return false;
        }

        MainContentPanel mainContentPanel = this.mapMainContentPanel.get(isid);
        OAnnotationPane annoPanel = this.mapAnnoViewProxy.get(isid).getAnnoPane();
        OISConnectPaneGroup connectPanel = this.mapConnectPanel.get(isid);

        boolean dirtyPage = mainContentPanel.isDirty() || annoPanel.isDirty() || connectPanel.isDirty();
        infodata.setDirty(dirtyPage);

        if (dirtyPage) {
            dirty = true;
        }

        return dirty;
    }

    /**
     * 关闭多页签编辑面板
     */
    public void doClose() {
        // Like changeView, but fires a close event and clears all page maps instead of building a
        // new model.
        log.info("Execute Close OISEditor");

        // Stopping the model and timers first keeps late callbacks from touching panels that are
        // about to be destroyed.
        this.model.stop();
        this.controller.cancelSaveTimers(); // 取消保存计时器
        stopLoadTimers();

        closeAllUnstructEditorInEDT(); // 关闭非结构化数据编辑器

        // invokeLater runs tasks in order, so temp files are deleted only after the editor-close
        // tasks queued just above.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // 清除所有临时文件
                model.deleteTempFile();
            }
        });

        OISEditorProcessor.removeExplorerListener(this); // 移除Explorer监听

        if (this.mapSearchPanel != null) { // 删除检索面板监听器
            Set<Entry<String, OISSearchPanel>> entrySet = this.mapSearchPanel.entrySet();
            for (Entry<String, OISSearchPanel> entry : entrySet) {
                String key = entry.getKey();
                OISSearchPanel value = entry.getValue();
                if (key != null && value != null) {
                    OISEditorProcessor.removeExplorerListener(value);
                }
            }
        }

        // Tells the owner to close; the maps are cleared only after this event has been fired.
        fireISEditorChanged(new ISEditorEvent(3, null));

        if (this.mapAttachPopupMenu != null) {
            this.mapAttachPopupMenu.clear();
        }

        // All page maps are created together in init, so one null check guards every clear.
        if (this.mapMainContentPanel != null) {
            this.mapAnnoViewProxy.clear();
            this.mapConnectPanel.clear();
            this.mapMainContentPanel.clear();
            this.mapSearchPanel.clear();
            this.mapSwitcher.clear();
            this.mapToolbarButton.clear();
            this.mapUnstrucEditor.clear();
        }
    }

    /**
     * 处理脏数据，存在脏数据说明需要提示保存<br>
     * ! 注意:多页签中只要有脏数据便会进行提示
     *
     * @return
     */
    public String handleDirtyData() {
        // Returns "" when nothing is dirty, or the first dirty initialized isid in the map's
        // iteration order.
        String ret = "";
        Iterator<Entry<String, InfoData>> iteratorInfo = this.model.getMapInfoData().entrySet().iterator();
        while (iteratorInfo.hasNext()) {
            Entry<String, InfoData> next = iteratorInfo.next();
            String isid = next.getKey();
            InfoData infodata = next.getValue();
            // Uses the flags set by isDirty, so isDirty must run first to refresh them.
            if (infodata.isInit() && infodata.isDirty()) {
                this.model.setIsid(isid); // 存在脏数据
                ret = isid;
                break;
            }
        }
        return ret;
    }

    @Override
    public void fireISEditorModelChanged(ISEditorModelChangeEvent modelChangeEvent) {
        // Types 4 and 9 run on the caller's thread; the others are queued on the event thread
        // because they touch Swing components.
        final int changeType = modelChangeEvent.getChangeType();

        if (changeType == 4) { // 初始化非结构化数据编辑器
            // For type 4 the event's source is the isid; a page without a content panel is
            // ignored.
            String isid = modelChangeEvent.getSource().toString();
            MainContentPanel info = this.mapMainContentPanel.get(isid);
            if (info == null) {
                return;
            }
            InfoData.UnstrucDataState state = this.model.getMapInfoData().get(isid).getStateUnstrucData();
            // The editor starts only once the page's unstructured data has reached LOADED.
            if (state.equals(InfoData.UnstrucDataState.LOADED)) {
                startInitUnstrucEditor(info, this.model.getMapInfoData().get(isid).getInfo());
            }
        } else if (changeType == -1) { // 显示等待面板
            // 自动保存时不显示等待面板
            SwingUtilities.invokeLater(new Runnable() {
                // Auto saves run silently, so the waiting panel is shown only for user-started
                // work.
                public void run() {
                    if (controller.isSaveAuto()) {
                        return;
                    }

                    openWaitingPanel();
                }
            });
        } else if (changeType == 0) { // 关闭等待面板并提示返回信息
            // Also skipped for auto saves; otherwise the waiting panel closes and the return
            // message is shown in an alert.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (controller.isSaveAuto()) {
                        return;
                    }

                    closeWaitingPanel();

                    showAlertFrame(model.getReturnmsg());
                }
            });
        } else if (changeType == -5) { // 首个信息初始化完成
            // The first snippet has loaded in the background; the view is built here, on the event
            // thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // 校验获取到的infoData是否合法
                    if (model.getListIsid().size() < 1) {
                        // An empty isid list or empty data map leaves only an error label, and no
                        // view is built.
                        log.error("OpenInfo error:ISEditor_BatchPanel_Tip_NoInfo");
                        showErrorLabel(adapter.getLocalString("ISEditor_BatchPanel_Tip_NoInfo"));
                        return;
                    }
                    if (model.getMapInfoData().size() < 1) {
                        log.error("OpenInfo error:ISEditor_BatchPanel_Tip_InitInfoErr");
                        showErrorLabel(adapter.getLocalString("ISEditor_BatchPanel_Tip_InitInfoErr"));
                        return;
                    }

                    // Order matters: init fills the maps that createSwitchButton, updateViewState
                    // and setBtnEnabled read, and calParameters needs the components before
                    // addComponents places them.
                    init(); // 初始化视图面板

                    createSwitchButton(model.getIsid()); // 设置切换按钮
                    updateViewState(model.getIsid()); // 根据权限更新界面状态
                    // Buttons stay disabled until the unstructured editor finishes loading;
                    // startInitUnstrucEditor enables them again.
                    setBtnEnabled(false, model.getIsid()); // 加载非结构化数据期间禁用功能区按钮

                    calParameters();

                    addComponents();

                    OISEditorProcessor.addExplorerListener(OISEditorBatchPanel.this);

                    // Marking the page as initialized makes isDirty include it. After the title
                    // update, loading starts; the type 4 branch above then starts the editor once
                    // the data is LOADED.
                    model.getCurInfoData().setInit(true);
                    init = true;
                    waitingPanel.setVisible(false);

                    // 更新窗口标题
                    fireISEditorChanged(new ISEditorEvent(4, model.getFrameTitle()));

                    // 初始化加载非结构化数据编辑器
                    model.startLoadUnstrucData(model.getInfoSnippet());
                }
            });
        } else if (changeType == 8) { // 切换page
            // Builds or reveals the page for the model's new isid, then fires the switch path.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    createNewPage();

                    fireISEditorChanged(new ISEditorEvent(1, model.getSwitchPath()));
                }
            });
        } else if (changeType == 1) { // 保存完成
            // A save has finished; the current page is marked clean first, even for auto saves.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    clearDirty(model.getIsid());

                    if (controller.isSaveAuto()) {
                        return;
                    }

                    // 存在脏数据时继续保存或提示保存，否则更新视图
                    if (!model.isUpdate() && !handleDirtyData().isEmpty()) {
                        // handleDirtyData has made the next dirty page current; in batch mode its
                        // flag is cleared and it is saved too, and each completion repeats this
                        // until no dirty page remains.
                        if (model.isBatch()) {
                            model.getCurInfoData().setDirty(false);
                            controller.saveChangedInfo(true, false);
                        } else {
                            controller.showAskSave();
                        }
                    } else if (model.isUpdate()) {
                        // For an update save, the switcher, annotation pane, relation pane and
                        // editor are reloaded from the saved data.
                        setDefaultSwitchPath(model.getIsid());
                        updateAnnopane(model.getIsid());
                        updateConnectpane(model.getIsid());
                        updateComposite(model.getIsid());
                        refreshGroupList();
                        // title主题
                        fireISEditorChanged(new ISEditorEvent(4, model));
                        // 关闭等待面板
                        closeWaitingPanel();

                        // A pending share or export runs after the update; its flag is cleared
                        // before the call, so it runs once.
                        if (controller.isSaveAndShare()) {
                            controller.setSaveAndShare(false);

                            controller.shareInfoSnippet(); // 分享
                        } else if (controller.isSaveAndExport()) {
                            controller.setSaveAndExport(false);
                            controller.exportIs(); // 导出
                        }
                    } else if (controller.isChangeView()) { // 判断是否切换Page
                        // The save was part of a page change, so the view now switches to the
                        // stored next isids.
                        changeView(model.getIsidsNext());
                    } else {
                        // Otherwise the save came from closing, so the panel closes.
                        doClose();
                    }

                    // After every non-auto branch the current switch path is fired to the owner.
                    fireISEditorChanged(new ISEditorEvent(1, model.getCurInfoData().getSwitchPath()));
                }
            });
        } else if (changeType == 2) { // 另存为
            // The saved-as copy is opened in the explorer, and the current isid is fired before
            // the waiting panel closes.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    showISViewer(model.getInfoSaveAs());
                    fireISEditorChanged(new ISEditorEvent(1, model.getSwitchPath()));
                    fireISEditorChanged(new ISEditorEvent(-1, model.getIsid()));

                    closeWaitingPanel();
                }
            });
        } else if (changeType == 3) { // 更新当前信息视图模型
            // The group list is rebuilt and the current page is created or refreshed from the
            // model.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    model.setIsid(model.getIsid());

                    if (groupListPane != null) {
                        createGroupList();
                    }
                    createNewPage();

                    fireISEditorChanged(new ISEditorEvent(-1, model.getIsid()));

                    closeWaitingPanel();
                }
            });
        } else if (changeType == 9) {
            int returncode = model.getReturncode();

            // A return code of 1 marks a successful save, and only then is the save time added to
            // the title.
            if (returncode == 1) { // 保存成功
                updateSaveTime();
            }
        }
    }

    // Appends the time of the save (HH:mm:ss) to the frame title; with title "Note" the result
    // looks like "Note [HH:mm:ss 已保存]".
    private void updateSaveTime() {
        String frameTitle = model.getFrameTitle();
        String date = OriDate.formatDate(new Date(), "HH:mm:ss");
        model.setFrameTitle(frameTitle + " [" + date + " 已保存]");

        fireISEditorChanged(new ISEditorEvent(4, model));
    }

    /**
     * 在资源管理器中打开信息
     *
     * @param info 物模型单据数据
     */
    public void showISViewer(InfoSnippet info) {
        // The snippet's properties must hold a "timeperiod" entry, used as the tpid for its id.
        HashMap<String, String> mapTpids = new HashMap<String, String>();
        mapTpids.put(info.getId(), info.getProperty().get("timeperiod").toString());

        List<String> listIids = new ArrayList<String>();
        listIids.add(info.getId());

        HashMap<String, Object> msg = new HashMap<String, Object>();
        // The path sent to the explorer is the percpath plus "-" and the label when a label
        // exists; "A-B" with label "L" gives "A-B-L".
        StringBuilder percpath = new StringBuilder();
        percpath.append(info.getPercpath());
        Object objLabel = info.getLabel();
        if (objLabel != null && !objLabel.toString().isEmpty()) {
            percpath.append("-");
            percpath.append(objLabel.toString());
        }
        msg.put("percpath", percpath.toString());
        msg.put("actiontype", "open");

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("ids", listIids);
        data.put("tpids", mapTpids);
        msg.put("data", data);
        // The explorer is asked to run perceptAction with an "open" message for this one snippet.
        OAppManager.getInstance().execAction("OriExplorer", "perceptAction", new Object[]{msg}, true);
    }

    public void showAlertFrame(String msg) {
        // The alert is locked to the parent frame, making it modal to that frame.
        OBaseFrame parentFrame = OISEditorTool.getParentFrame(this);
        OAlertFrame alertFrame = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), parentFrame.getFrameClass(), msg);
        alertFrame.open();
        alertFrame.lockFrame(parentFrame);
    }

    /**
     * 删除Page
     *
     * @param isid
     */
    public void removePage(String isid) {
        // Runs on the event thread; entries are removed only when the page has a content panel.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                MainContentPanel mainContentPanel = mapMainContentPanel.get(isid);
                mapAnnoViewProxy.get(isid).getAnnoPane();
                OISConnectPaneGroup connectPanel = mapConnectPanel.get(isid);
                OISSearchPanel searchPanel = mapSearchPanel.get(isid);
                if (mainContentPanel != null) {
                    mainContentPanel.destory();
                    OISEditorProcessor.removeExplorerListener(searchPanel);
                    panelMainContent.remove(mainContentPanel);
                    mapMainContentPanel.remove(isid);
                    mapAnnoViewProxy.remove(isid);
                    mapConnectPanel.remove(isid);
                    mapSearchPanel.remove(isid);
                }
            }
        });
    }

    private void createNewPage() {
        // The page for the current isid is built on first visit; on later visits only its Office
        // editor is refreshed.
        MainContentPanel mainContentPanel = this.mapMainContentPanel.get(this.model.getIsid());
        // 如果该contentPanel不存在时需要重新创建，存在时仅更新数据显示
        if (mainContentPanel == null) {
            // 创建功能区
            OBackPanel backPanel = createFunctionPanel();
            // The function card comes first because createSwitchButton below reads the switcher
            // that createFunctionPanel registers.
            this.panelFunction.add(backPanel, this.model.getIsid());

            // 创建主面板、批注及反溯关联面板、检索面板
            OTabbedPane tabbedPane = createSearchAndAnnoPane();
            // Rebuilds the right-hand card with the same layout as init: annotations 30 %,
            // relations 70 %, and a search tab.
            JPanel panelAnnoAndConnect = new JPanel(new MigLayout("inset " + this.model.getSpace(), "[grow]", "[grow,30%][grow,70%]"));
            panelAnnoAndConnect.setBackground(this.adapter.getLocalColor("BACKGROUND_CYAN"));
            // The annotation proxy is registered before createMainContentPanel, which reads it for
            // the same isid.
            AnnoViewProxy annoViewProxy = createAnnoViewProxy(this.model.getInfoSnippet());
            this.mapAnnoViewProxy.put(this.model.getIsid(), annoViewProxy);

            mainContentPanel = createMainContentPanel(this.model.getInfoSnippet());
            this.mapMainContentPanel.put(this.model.getIsid(), mainContentPanel);
            this.panelMainContent.add(mainContentPanel, this.model.getIsid());

            OISConnectPaneGroup connectPanel = createConnectPane(this.model.getInfoSnippet());
            this.mapConnectPanel.put(this.model.getIsid(), connectPanel);

            panelAnnoAndConnect.add(annoViewProxy.getAnnoPane(), "growx,growy,wrap");
            panelAnnoAndConnect.add(connectPanel, "growx,growy");

            OISSearchPanel searchPanel = new OISSearchPanel();

            tabbedPane.addItem("annoAndconnect", adapter.getLocalString("ISEditor_Title_AnnoAndConnect"),
                    panelAnnoAndConnect);
            tabbedPane.addItem("search", adapter.getLocalString("ISEditor_Button_Search"), searchPanel);
            tabbedPane.selectItem(0);

            this.mapSearchPanel.put(this.model.getIsid(), searchPanel);
            this.panelSearchAndAnno.add(tabbedPane, this.model.getIsid());

            // 设置切换按钮及功能区按钮可用性
            createSwitchButton(this.model.getIsid());
            // Buttons are set by permission and then disabled until the unstructured editor has
            // loaded.
            updateViewState(this.model.getIsid());
            setBtnEnabled(false, this.model.getIsid());

            // From now on isDirty includes this page.
            this.model.getCurInfoData().setInit(true);

            InfoData.UnstrucDataState state = this.model.getMapInfoData().get(this.model.getIsid()).getStateUnstrucData();
            // Loading starts only for pages in state NULL, so a page already loading or loaded is
            // not loaded twice.
            if (state.equals(InfoData.UnstrucDataState.NULL)) { // 新打开的Page
                this.model.startLoadUnstrucData(this.model.getMapInfoData().get(this.model.getIsid()).getInfo());
            }
        } else { // 刷新存在的Office编辑器
            // Existing pages only refresh an Office editor that has finished loading.
            this.refreshOfficeEditor();
        }

        // The frame title is updated on every page change.
        fireISEditorChanged(new ISEditorEvent(4, this.model.getFrameTitle()));

        this.refreshGroupList();

        // All three CardLayouts are switched to the same isid, so the content, right side and
        // function bar show one page.
        this.cardLayout.show(this.panelMainContent, this.model.getIsid()); // 内容区显示当前信息视图
        this.cardLayoutSearchAndAnno.show(this.panelSearchAndAnno, this.model.getIsid()); // 检索区显示当前信息视图
        this.cardlayoutFunction.show(this.panelFunction, this.model.getIsid()); // 功能区显示当前信息视图
    }

    /**
     * 设置功能区按钮可用
     *
     * @param enable 是否可用
     * @param isid   页面id
     */
    private void setBtnEnabled(boolean enable, String isid) {
        // Does nothing if the page has no toolbar yet.
        Map<String, JComponent> btns = this.mapToolbarButton.get(isid);
        if (btns == null) {
            return;
        }

        // save and saveas are expected in every batchtoolbar template; the other buttons are
        // optional.
        btns.get("save").setEnabled(enable);
        btns.get("saveas").setEnabled(enable);
        if (btns.get("more") != null) {
            btns.get("more").setEnabled(enable);
        }
        if (btns.get("saveandsend") != null) {
            btns.get("saveandsend").setEnabled(enable);
        }

        if (btns.get("attach") != null) {
            btns.get("attach").setEnabled(enable);
        }

        // 翻页按钮始终可用
        if (btns.get("before") != null) {
            // The before and next buttons and the paging arrows stay usable even while other
            // buttons are disabled, so paging still works during loading.
            btns.get("before").setEnabled(true);
        }

        if (btns.get("next") != null) {
            btns.get("next").setEnabled(true);
        }

        if (labelLast != null) {
            labelLast.setEnabled(true);
        }

        if (labelNext != null) {
            labelNext.setEnabled(true);
        }
    }

    // Refreshes the current page's Office editor in place when the page is shown again.
    private void refreshOfficeEditor() {
        MainContentPanel panel = getCompositeEditor();
        JComponent unstrucComp = null;
        if (panel != null && panel.getParser().getCompMap().get("unstrudata") != null) {
            unstrucComp = panel.getParser().getCompMap().get("unstrudata");
        }

        if (unstrucComp == null) {
            return;
        }

        // 已加载完成的Office编辑器重新刷新显示
        if (unstrucComp instanceof IUnstruEditor) {
            IUnstruEditor unstrucEditor = (IUnstruEditor) unstrucComp;
            // Only editors in state END are refreshed; editors still loading are left alone.
            if (unstrucEditor.getEditorState().equals(EditorPane.EditorState.END)) { // 结束状态
                if (unstrucComp instanceof OfficeWordEditor) {
                    ((OfficeWordEditor) unstrucComp).refreshOffice();
                } else if (unstrucComp instanceof OfficePptEditor) {
                    ((OfficePptEditor) unstrucComp).refreshOffice();
                } else if (unstrucComp instanceof OfficeExcelEditor) {
                    ((OfficeExcelEditor) unstrucComp).refreshOffice();
                }
            }
        }
    }

    /**
     * 在事件派发线程中初始化非结构化编辑器
     *
     * @param mainContentPanel 对应Page的内容面板
     * @param info             待加载的当前信息视图数据
     */
    private void startInitUnstrucEditor(MainContentPanel mainContentPanel, InfoSnippet info) {
        // The whole load runs as one task on the event thread.
        Runnable runnable = new Runnable() {
            private UnstruData unstrucData;
            private String unstrucFilePath;
            private IUnstruEditor unstruEditor;

            public void run() {
                JComponent unstrucEditor = mainContentPanel.getParser().getCompMap().get("unstrudata");
                // A page without an unstructured editor is enabled at once, and the controller's
                // timer starts without a delay.
                if (unstrucEditor == null) {
                    if (groupListPane != null) {
                        groupListPane.setEnabled(true);
                    }

                    setBtnEnabled(true, info.getId());

                    updateViewState(info.getId());

                    controller.startTimer();
                    return;
                }

                log.info("Start Load UnstrucEditor when OPEN");

                // If the snippet has unstructured data, its file path is passed to the editor to
                // load.
                this.unstrucData = info.getUnstruData();
                if (unstrucEditor instanceof IUnstruEditor) {
                    unstruEditor = (IUnstruEditor) unstrucEditor;
                }

                if (unstrucData != null) {
                    unstrucFilePath = unstrucData.getPath();
                    ((CommonEditor) unstruEditor).setValue(unstrucFilePath); // 加载非结构化数据
                }

                if (groupListPane != null) {
                    groupListPane.setEnabled(true);
                }

                // The default wait is 1000 ms; an IUnstruEditor supplies its own delay, which
                // replaces it.
                int delay = 1000;
                if (unstruEditor != null) {
                    log.info("Load UnstrucEditor,ThreadSleep (ms):" + unstruEditor.getDelayTime()); // 不同的编辑器延迟加载时间不同
                    delay = (int) unstruEditor.getDelayTime();
                }

                // A one-shot Swing timer fires on the event thread; when it fires it removes
                // itself from the list before enabling the page.
                Timer loadTimer = new Timer(delay, null);
                loadTimer.addActionListener(e -> {
                    listLoadTimer.remove(loadTimer);
                    // Enabling every button and then calling updateViewState leaves each one in
                    // the state its permissions allow.
                    setBtnEnabled(true, info.getId());

                    updateViewState(info.getId());

                    unstruEditor.completeLoad();

                    log.info("Completed Load UnstrucEditor");

                    controller.startTimer();
                });
                loadTimer.setRepeats(false);
                // Listing the timer lets stopLoadTimers cancel it when the view changes or closes
                // before it fires.
                listLoadTimer.add(loadTimer);
                loadTimer.start();
            }
        };

        SwingUtilities.invokeLater(runnable);
    }

    /**
     * 停止尚未到时的编辑器加载计时器，关闭后的视图不再启动自动保存
     */
    private void stopLoadTimers() {
        // Stopped timers never fire, so a closed view never calls completeLoad or starts the
        // controller timer.
        for (Timer timer : listLoadTimer) {
            timer.stop();
        }
        listLoadTimer.clear();
    }

    public void closeAllUnstructEditorInEDT() {
        // Nothing to close before init or after doClose has cleared the map.
        if (this.mapMainContentPanel == null || this.mapMainContentPanel.isEmpty()) {
            return;
        }

        // 逐个销毁内容面板并关闭非结构化数据编辑器
        Set<Entry<String, MainContentPanel>> entrySet = this.mapMainContentPanel.entrySet();
        for (Entry<String, MainContentPanel> entry : entrySet) {
            final MainContentPanel mainContentPanel = entry.getValue();
            // Each content panel is destroyed on the caller's thread; closing its editor is queued
            // on the event thread.
            mainContentPanel.destory();

            // One task per page checks for an IUnstruEditor and calls closeEditor on it.
            Runnable runnable = new Runnable() {
                private IUnstruEditor unstruEditor;

                public synchronized void run() {
                    JComponent comp = mainContentPanel.getParser().getCompMap().get("unstrudata");
                    if (comp == null) {
                        return;
                    }

                    log.info("Close UnstruEditor:" + comp.getClass());

                    if (comp instanceof IUnstruEditor) {
                        unstruEditor = (IUnstruEditor) comp;
                    }

                    if (unstruEditor != null) {
                        unstruEditor.closeEditor();
                        unstruEditor = null;
                        log.info("Close UnstruEditor completed:" + comp.getClass());
                    }
                }
            };

            SwingUtilities.invokeLater(runnable);
        }
    }

    public void closeUnstructEditorInEDT(String isid) {
        // 关闭指定页面的非结构化数据编辑器
        Set<Entry<String, MainContentPanel>> entrySet = this.mapMainContentPanel.entrySet();
        // Unlike closeAllUnstructEditorInEDT, this only closes the editor of the matching page and
        // does not destroy its panel.
        for (Entry<String, MainContentPanel> entry : entrySet) {
            if (entry.getKey().equals(isid)) {
                final MainContentPanel mainContentPanel = entry.getValue();

                Runnable runnable = new Runnable() {
                    private IUnstruEditor unstruEditor;

                    public synchronized void run() {
                        JComponent comp = mainContentPanel.getParser().getCompMap().get("unstrudata");
                        if (comp == null) {
                            return;
                        }

                        log.info("Close UnstruEditor:" + comp.getClass());

                        if (comp instanceof IUnstruEditor) {
                            unstruEditor = (IUnstruEditor) comp;
                        }

                        if (unstruEditor != null) {
                            unstruEditor.closeEditor();
                            unstruEditor = null;
                            log.info("Close UnstruEditor completed:" + comp.getClass());
                        }
                    }
                };

                SwingUtilities.invokeLater(runnable);
            }
        }
    }

    /**
     * 设置切换按钮的标题及各维度路径
     *
     * @param isid
     * @return
     */
    public OPercPathSwitchButton createSwitchButton(String isid) {
        // The switcher must already be registered by createFunctionPanel; the same instance is
        // updated and returned.
        OPercPathSwitchButton switcher = this.mapSwitcher.get(isid);

        InfoData infodata = this.model.getMapInfoData().get(isid);
        String pathSemantic = InfoSnippetHelper.getPathSemantic(infodata.getInfo());
        // The life and information paths end with "-" and the label; an inherit path "A-B" with
        // label "L" gives "A-B-L".
        String pathInhertitle = InfoSnippetHelper.getPathInhertitle(infodata.getInfo()) + "-" + infodata.getInfo().getLabel();
        String pathInfocat = InfoSnippetHelper.getPathInfocat(infodata.getInfo()) + "-" + infodata.getInfo().getLabel();

        switcher.getButtonModel().setTitle(infodata.getFrameTitle());

        // A semantic switch path is converted by getTruePath before it becomes the default; other
        // paths are used as they are.
        if (PercNodeHelper.isSementicDimension(infodata.getSwitchPath())) { // percpath
            switcher.getButtonModel().setDefault(PercNodeHelper.getTruePath(infodata.getSwitchPath()));
        } else {
            switcher.getButtonModel().setDefault(infodata.getSwitchPath());
        }

        switcher.setPath(OPercPathSwitchButtonModel.LIFE, pathInhertitle);
        switcher.setPath(OPercPathSwitchButtonModel.INFORMATION, pathInfocat);
        switcher.setPath(OPercPathSwitchButtonModel.SEMANTIC, pathSemantic);

        return switcher;
    }

    /**
     * 刷新切换按钮
     *
     * @param isid
     * @param reload
     */
    public void updateSwitchButton(String isid, boolean reload) {
        // With reload, the snippet is fetched again and only the semantic path comes from the
        // fresh copy; the other paths come from cached InfoData.
        OPercPathSwitchButton switcher = this.mapSwitcher.get(isid);

        InfoData infodata = this.model.getMapInfoData().get(isid);
        InfoSnippet info = null;
        String pathSemantic = "";
        if (reload) {
            info = OISEditorProcessor.getInfoSnippet(isid, this.model.getMapTpids().get(isid), false);
            pathSemantic = InfoSnippetHelper.getPathSemantic(info);
            switcher.setPath(OPercPathSwitchButtonModel.SEMANTIC, pathSemantic);
        } else {
            pathSemantic = InfoSnippetHelper.getPathSemantic(infodata.getInfo());
        }

        // The switcher's data is cleared before all three paths are set again, so the semantic
        // path set at the end is the one that remains.
        switcher.clearData();

        String pathInhertitle = InfoSnippetHelper.getPathInhertitle(infodata.getInfo()) + "-" + infodata.getInfo().getLabel();
        String pathInfocat = InfoSnippetHelper.getPathInfocat(infodata.getInfo()) + "-" + infodata.getInfo().getLabel();

        switcher.getButtonModel().setTitle(infodata.getFrameTitle());

        if (PercNodeHelper.isSementicDimension(infodata.getSwitchPath())) { // percpath
            switcher.getButtonModel().setDefault(PercNodeHelper.getTruePath(infodata.getSwitchPath()));
        } else {
            switcher.getButtonModel().setDefault(infodata.getSwitchPath());
        }

        switcher.setPath(OPercPathSwitchButtonModel.LIFE, pathInhertitle);
        switcher.setPath(OPercPathSwitchButtonModel.INFORMATION, pathInfocat);
        switcher.setPath(OPercPathSwitchButtonModel.SEMANTIC, pathSemantic);
    }

    /**
     * 显示单据的默认维度空间路径
     *
     * @param isid
     */
    public void setDefaultSwitchPath(String isid) {
        // Resets the switcher after a save and keeps the switch path only if it still matches the
        // life or information path.
        OPercPathSwitchButton switcher = this.mapSwitcher.get(isid);

        InfoData infodata = this.model.getMapInfoData().get(isid);
        switcher.clearData();

        // Only the life and information paths are checked; the semantic path is set but never
        // matched.
        List<String> paths = new ArrayList<String>();
        String pathInhertitle = InfoSnippetHelper.getPathInhertitle(infodata.getInfo()) + "-" + infodata.getInfo().getLabel();
        String pathInfocat = InfoSnippetHelper.getPathInfocat(infodata.getInfo()) + "-" + infodata.getInfo().getLabel();
        String pathSemantic = InfoSnippetHelper.getPathSemantic(infodata.getInfo());
        paths.add(pathInhertitle);
        paths.add(pathInfocat);

        switcher.getButtonModel().setTitle(infodata.getFrameTitle());
        switcher.setPath(OPercPathSwitchButtonModel.LIFE, pathInhertitle);
        switcher.setPath(OPercPathSwitchButtonModel.INFORMATION, pathInfocat);
        switcher.setPath(OPercPathSwitchButtonModel.SEMANTIC, pathSemantic);

        // A match is a substring test; switch path "A-B" matches "A-B-L", so the default is kept.
        boolean exist = false;
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            if (path == null || path.isEmpty()) {
                continue;
            } else if (path.contains(infodata.getSwitchPath())) {
                // The first match is enough to keep the current default.
                exist = true;
                break;
            }
        }

        if (exist) { // 切换到默认维度空间路径
            switcher.getButtonModel().setDefault(infodata.getSwitchPath());
        } else {
            switcher.getButtonModel().setDefault(pathInhertitle);
            // 同步更新切换路径
            infodata.setSwitchPath(pathInhertitle);
            // When there is no match, the life path becomes the default and is written to both the
            // InfoData and the model.
            this.model.setSwitchPath(pathInhertitle);
        }
    }

    /**
     * 刷新AN栏
     *
     * @param isid
     */
    private void updateAnnopane(String isid) {
        // 同步AN批注信息
        OAnnotationPane annoPanel = this.mapAnnoViewProxy.get(isid).getAnnoPane();
        // Tags are removed and re-added from the saved snippet, then clearDirty stops the reload
        // from counting as an edit.
        annoPanel.removeAllTag();

        Map<String, List<AnnoTag>> annoVal = OISEditorTool.createAnnoMap(this.model.getMapInfoData().get(isid).getInfo());
        List<AnnoTag> tags = new ArrayList<AnnoTag>();
        for (Entry<String, List<AnnoTag>> e : annoVal.entrySet()) {
            if (e.getValue() != null) {
                tags.addAll(e.getValue());
            }
        }
        annoPanel.addTags(tags);
        annoPanel.clearDirty(); // 载入已存的标注不算修改

        annoPanel.revalidate();
    }

    /**
     * 刷新反溯关联栏
     *
     * @param isid
     */
    private void updateConnectpane(String isid) {
        // 同步反溯关联
        OISConnectPaneGroup connectPanel = this.mapConnectPanel.get(isid);

        // The relation table is refilled from the cached snippet's values and relation
        // definitions.
        InfoSnippet info = this.model.getMapInfoData().get(isid).getInfo();

        connectPanel.refreshTable(info.getRelationvals(), info.getRelations());

        connectPanel.revalidate();
        connectPanel.repaint();
    }

    /**
     * 刷新复合编辑器
     *
     * @param isid
     */
    private void updateComposite(String isid) {
        // Pages without a content panel are skipped; otherwise the editor is refilled as in
        // createMainContentPanel.
        MainContentPanel maincontentPanel = this.mapMainContentPanel.get(isid);
        if (maincontentPanel == null) {
            return;
        }

        HashMap<String, JComponent> compMap = maincontentPanel.getParser().getCompMap();
        HashMap<String, Td> tdMap = maincontentPanel.getConverter().getTdMap();
        maincontentPanel.setResult(OISEditorTool.createMainStructMap(this.model.getMapInfoData().get(isid).getInfo(), compMap, tdMap));// 刷新复合编辑器的结果
    }

    public CardLayout getCardLayout() {
        return cardLayout;
    }

    public JPanel getPanelLeft() {
        return panelLeft;
    }

    public JPanel getPanelMainContent() {
        return panelMainContent;
    }

    /**
     * 多页签工作面板状态更新
     *
     * @param isid
     */
    private void updateViewState(String isid) {
        // Sets buttons, the relation pane and the annotation pane for one page from the model's
        // editable flag and the page's active state.
        InfoData curInfoData = this.model.getMapInfoData().get(isid);
        OAnnotationPane annoPanel = this.mapAnnoViewProxy.get(curInfoData.getIsid()).getAnnoPane();
        OISConnectPaneGroup connectPanel = this.mapConnectPanel.get(curInfoData.getIsid());

        Map<String, JComponent> btns = this.mapToolbarButton.get(curInfoData.getIsid());
        // Editable and active: every toolbar button is on; adding relations follows the
        // user-relation permission and annotation editing follows the annotation permission.
        if (this.model.isEditable()) {
            if (curInfoData.isCurActiveAndCurInfo()) {
                for (Entry<String, JComponent> btn : btns.entrySet()) {
                    btn.getValue().setEnabled(true);
                }

                // When annotations are not editable here, auto scan keeps its previous setting.
                connectPanel.getBtnAdd()
                        .setEnabled(InfoSnippetHelper.isEnableUserRelation(curInfoData.getInfo().getIstemplate()));
                connectPanel.setEdit(true);
                boolean annoEditable = InfoSnippetHelper.isEnableAnnotation(curInfoData.getInfo().getIstemplate());
                annoPanel.setEditableAll(annoEditable);
                if (annoEditable) {
                    boolean canAutoScan = OISEditorTool
                            .checkCanAutoScan(InfoSnippetHelper.getUnstrucFormat(curInfoData.getInfo()));
                    annoPanel.setEnableAutoScan(canAutoScan);
                }
            } else {
                // Editable but not active: saving and attaching are off, while saveas, share,
                // export and more stay on.
                btns.get("save").setEnabled(false);
                if (btns.get("saveandsend") != null) {
                    btns.get("saveandsend").setEnabled(false);
                }
                if (btns.get("attach") != null) {
                    btns.get("attach").setEnabled(false);
                }
                btns.get("saveas").setEnabled(true);
                btns.get("share").setEnabled(true);
                btns.get("export").setEnabled(true);
                if (btns.get("more") != null) {
                    btns.get("more").setEnabled(true);
                }

                connectPanel.getBtnAdd().setEnabled(false);
                connectPanel.setEdit(false);
                annoPanel.setEditableAll(false);
            }
        } else {
            // Not editable at all: saveas is also off; share, export and more remain. These
            // branches expect save, saveas, share and export in the toolbar.
            btns.get("save").setEnabled(false);
            if (btns.get("saveandsend") != null) {
                btns.get("saveandsend").setEnabled(false);
            }
            if (btns.get("attach") != null) {
                btns.get("attach").setEnabled(false);
            }
            btns.get("saveas").setEnabled(false);
            btns.get("share").setEnabled(true);
            btns.get("export").setEnabled(true);
            if (btns.get("more") != null) {
                btns.get("more").setEnabled(true);
            }
            connectPanel.getBtnAdd().setEnabled(false);
            connectPanel.setEdit(false);
            annoPanel.setEditableAll(false);
        }
    }

    /**
     * 设置功能区按钮、反溯关联区及批注自动识别按钮是否可用
     * @param isid
     * @param editable 是否可编辑标志位
     */
    public void setViewEditable(String isid, boolean editable) {
        // Only narrows: controls already disabled stay disabled even when editable is true, so a
        // false call followed by true does not re-enable them.
        OAnnotationPane annoPanel = this.mapAnnoViewProxy.get(isid).getAnnoPane();
        OISConnectPaneGroup connectPanel = this.mapConnectPanel.get(isid);

        Map<String, JComponent> btns = this.mapToolbarButton.get(isid);
        for (Entry<String, JComponent> btn : btns.entrySet()) {
            if (btn.getValue().isEnabled()) {
                btn.getValue().setEnabled(editable); // 启用才设置
            }
        }

        if (connectPanel.getBtnAdd().isEnabled()) {
            connectPanel.getBtnAdd().setEnabled(editable);
        }

        if (annoPanel.getTagpane().getBtnAutoScan().isEnabled()) {
            annoPanel.getTagpane().getBtnAutoScan().setEnabled(editable);
        }
    }

    @Override
    public void componentResized(ComponentEvent e) {
        // The listener was registered on the split pane only, so this check picks out its resizes.
        if (e.getSource() instanceof JSplitPane) {
            switchSplitSize();

            removeSplitMouseMotionListeners();
        }
    }

    // The divider component is found by type among the split pane's children.
    private void switchSplitSize() {
        Component[] components = splitPane.getComponents();
        if (components != null && components.length > 0) {
            for (int i = 0; i < components.length; i++) {
                Component com1 = components[i];
                // The driver learns the total width and the left width so its folder and drag
                // areas match the layout.
                if (com1 instanceof OSplitPaneDriver) {
                    OSplitPaneDriver divier = (OSplitPaneDriver) com1;
                    divier.setSplitPaneRight(model.getWidthWorkPanel());
                    divier.setSplitPaneLocation(model.getWidthLeft());

                    // With the right side open the divider sits at the left width; otherwise it
                    // moves to the full work width, leaving the right pane no visible width.
                    if (model.isRight()) {
                        splitPane.setDividerLocation(model.getWidthLeft());
                    } else {
                        splitPane.setDividerLocation(model.getWidthWorkPanel());
                    }
                }
            }
        }
    }

    // After each resize, every mouse and motion listener on the divider except the driver's own is
    // removed, so only the driver handles dragging and clicks.
    private void removeSplitMouseMotionListeners() {
        Component[] components = splitPane.getComponents();
        if (components != null && components.length > 0) {
            for (int i = 0; i < components.length; i++) {
                Component com1 = components[i];
                if (com1 instanceof OSplitPaneDriver) {
                    MouseMotionListener[] mouseMotionListeners = com1.getMouseMotionListeners();
                    MouseListener[] mouseListeners = com1.getMouseListeners();

                    // remove all other motion listener except
                    if (mouseMotionListeners != null && mouseMotionListeners.length > 0) {
                        // Listeners that are OSplitPaneDriver instances are kept; all others are
                        // removed.
                        for (int j = 0; j < mouseMotionListeners.length; j++) {
                            MouseMotionListener mouseMotionListener = mouseMotionListeners[j];
                            if (!(mouseMotionListener instanceof OSplitPaneDriver)) {
                                com1.removeMouseMotionListener(mouseMotionListener);
                            }
                        }
                    }

                    // remove all other listener except
                    if (mouseListeners != null && mouseListeners.length > 0) {
                        for (int j = 0; j < mouseListeners.length; j++) {
                            MouseListener mouseListener = mouseListeners[j];
                            if (!(mouseListener instanceof OSplitPaneDriver)) {
                                com1.removeMouseListener(mouseListener);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void componentMoved(ComponentEvent e) {

    }

    @Override
    public void componentShown(ComponentEvent e) {

    }

    @Override
    public void componentHidden(ComponentEvent e) {

    }

    @Override
    public void explorerStateChanged(ExplorerEvent ee) {
        // Only event type 1 changes anything; the isid parameter is cast to String.
        int eventType = ee.getEventType();
        final String changedIsid = (String) ee.getParams().get("isid");
        // 更新反溯关联
        Iterator<Entry<String, OISConnectPaneGroup>> iterator = this.mapConnectPanel.entrySet().iterator();
        // The label lets the in-place update of the changed page end the whole loop at once.
        updateConnectTable:
        while (iterator.hasNext()) {
            Entry<String, OISConnectPaneGroup> nextConnect = iterator.next();
            OISConnectPaneGroup connectPane = nextConnect.getValue();

            if (eventType == 1) {
                // 当前工作信息为变更的工作信息且带有变更后的信息
                if (nextConnect.getKey().equals(changedIsid) && ee.getParams().get("info") != null) {
                    // When the changed snippet is one of this panel's pages and its new data came
                    // with the event, the table is refilled from that data.
                    InfoSnippet info = (InfoSnippet) ee.getParams().get("info");
                    // 更新当前isid的反溯关联信息
                    connectPane.refreshTable(info.getRelationvals(), info.getRelations());

                    ((InfoData) this.model.getMapInfoData().get(changedIsid)).getInfo().setRelations(info.getRelations());
                    // The cached relation list is cleared and refilled in place, so code holding
                    // that list object sees the new values.
                    List<RelationVal> relationvals = ((InfoData) this.model.getMapInfoData().get(changedIsid)).getInfo().getRelationvals();
                    relationvals.clear();
                    relationvals.addAll(info.getRelationvals());

                    // After updating the changed page itself, the other pages' tables are not
                    // scanned for this event.
                    break updateConnectTable;
                }

                // Otherwise each table is scanned for a row whose first column refers to the
                // changed isid.
                boolean flag = false;

                OTableModel tableModel = connectPane.getTableModel();
                int rowCount = tableModel.getRowCount();
                for (int i = 0; i < rowCount; i++) {
                    RelationShowData isView = (RelationShowData) tableModel.getValueAt(i, 0);
                    if (isView == null) {
                        continue;
                    }

                    String isid = isView.getIsid();
                    if (isid.equals(changedIsid)) {
                        flag = true;
                        break;
                    }
                }

                // Only tables that contain the changed snippet are refreshed, and they reload it
                // by isid.
                if (flag) { // 关联表格中含有变更的信息时刷新
                    connectPane.refreshTable(changedIsid);
                }
            }
        }
    }
}
