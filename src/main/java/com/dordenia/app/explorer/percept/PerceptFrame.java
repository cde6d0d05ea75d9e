/*
 * Builds the explorer window on a JLayeredPane whose layout is computed by hand. One ExplorerModel
 * is shared by the navigation pane and the snippet list, and five controllers wired in
 * initControllers drive those parts and the toolbar. A static field keeps the last constructed
 * window, which PerceptAction reads through getCurrent. switchPath always acts on the Swing event
 * thread; while ExplorerUIModel reports running, it parks the newest path and polls every 50 ms
 * before sending it through ExternalController. Closing unregisters that controller, stops the
 * polling and clears the running flag and the static field.
 */
package com.dordenia.app.explorer.percept;

import com.dordenia.app.explorer.percept.comp.AnimationPane;
import com.dordenia.app.explorer.percept.comp.TableShowPane;
import com.dordenia.app.explorer.percept.controller.ExternalController;
import com.dordenia.app.explorer.percept.controller.NavegateController;
import com.dordenia.app.explorer.percept.controller.OTabbedPaneController;
import com.dordenia.app.explorer.percept.controller.PerceptBusinessController;
import com.dordenia.app.explorer.percept.controller.PerceptFrameUIController;
import com.dordenia.app.explorer.percept.event.ExplorerModelEvent;
import com.dordenia.app.explorer.percept.event.ExplorerModelListener;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.percept.model.ExplorerUIModel;
import com.dordenia.app.explorer.percept.model.PerceptType;
import com.dordenia.app.explorer.percept.view.DataShowPanel;
import com.dordenia.app.explorer.percept.view.NavigationPanel;
import com.dordenia.app.explorer.percept.view.PerceptToolBar;
import com.dordenia.app.explorer.percept.view.WaitingPane;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * 资源管理器（信息库）窗口：上方工具条，下方感知结构的导航区，第三级时右侧为信息片列表。
 * 窗口建立模型、各部分与四个控制器并把它们连起来；数据事件经ExternalController回到窗口。
 */
public class PerceptFrame extends OAppFrame {

	private static final long serialVersionUID = 1L;

	protected static Logger log = OriLog.getLogger(PerceptFrame.class);

	/**
	 * Passed both as this window's frame class and to alerts raised by PerceptAction, so those
	 * alerts use the same frame class.
	 */
	public static final String FRAME_CLASS = "OriExplorerFrame";

	/** 打开的资源管理器窗口（同时只有一个） */
	private static PerceptFrame current;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * The same instance is given to both panes, so a path change in the model reaches navigation
	 * and the list together.
	 */
	private ExplorerModel model;

	private AnimationPane navigationPane;

	private TableShowPane dataShowPane;

	/** 放信息片列表的面板：列表把自己的选项卡排在(x, y)处，所以列表本身放在(0, 0) */
	private javax.swing.JPanel dataHolder;

	private PerceptToolBar percToolBar;

	private WaitingPane waiting;

	private JLayeredPane layers;

	private PerceptFrameUIController uiController;

	private NavegateController navegateController;

	private OTabbedPaneController tabbedPaneController;

	private ExternalController externalController;

	private PerceptBusinessController businessController;

	/** 等待当前切换结束后再去的路径 */
	private String pendingPath;

	/**
	 * Created on first need and reused; restart() rather than a new timer prevents two pollers
	 * firing the same path.
	 */
	private Timer pendingTimer;

	public PerceptFrame() {
		this(null);
	}

	/**
	 * @param data 桌面打开应用时传入的参数，不使用
	 */
	public PerceptFrame(Object[] data) {
		// The title is looked up through the adapter's localized strings.
		super(UIAdapterUtil.getInstance().getLocalString("Pips_Title"), FRAME_CLASS, false, false);
		Image icon = adapter.getLocalImage("/explorer/logo/pips.png");
		if (icon != null) {
			setFrameIcon(new ImageIcon(icon));
		}
		// 最近新建的信息片与路径使用记录，随信息片事件更新
		ExplorerCache.getInstance();
		// The model must exist before the panes, because each pane is built with it.
		model = new ExplorerModel();
		navigationPane = new AnimationPane(model);
		dataShowPane = new TableShowPane(model);
		percToolBar = new PerceptToolBar();
		waiting = new WaitingPane();
		// Waiting mask, list and toolbar start hidden, leaving only the navigation pane visible
		// until other code shows them.
		waiting.setVisible(false);
		dataShowPane.setVisible(false);
		percToolBar.setVisible(false);

		layers = new JLayeredPane() {
			private static final long serialVersionUID = 1L;

			// Replaces layout-manager sizing: every validation of the layered pane recomputes all
			// bounds through layoutParts, so bounds set elsewhere are overwritten on the next
			// layout.
			@Override
			public void doLayout() {
				layoutParts();
			}
		};
		// Layer order decides what covers what: navigation at the bottom, list holder and toolbar
		// above it, and the waiting mask in MODAL_LAYER over all.
		layers.add(navigationPane, JLayeredPane.DEFAULT_LAYER);
		// Null layout so the list keeps the bounds layoutParts gives it; the holder is transparent
		// so the navigation pane shows through around the list.
		dataHolder = new javax.swing.JPanel(null);
		dataHolder.setOpaque(false);
		dataHolder.add(dataShowPane);
		layers.add(dataHolder, JLayeredPane.PALETTE_LAYER);
		layers.add(percToolBar, JLayeredPane.PALETTE_LAYER);
		layers.add(waiting, JLayeredPane.MODAL_LAYER);
		setWorkPane(layers);

		// Runs after every part exists, because the controllers are built with this frame and
		// attached to its parts.
		initControllers();
		// Set last, so a window that fails during construction is never published; a second window
		// replaces the earlier reference.
		current = this;
	}

	private void initControllers() {
		// The business, UI, tabbed-pane and external controllers take this frame; the navigation
		// controller works only on the navigation pane.
		businessController = new PerceptBusinessController(this);
		uiController = new PerceptFrameUIController(this);
		navegateController = new NavegateController(navigationPane);
		tabbedPaneController = new OTabbedPaneController(this);
		externalController = new ExternalController(this);

		// The UI controller sees every model change; the extra listener only copies the path field
		// into the toolbar's path display.
		model.addExplorerModelListener(uiController);
		model.addExplorerModelListener(new ExplorerModelListener() {
			public void explorerModelChange(ExplorerModelEvent e) {
				if ("path".equals(e.getFieldName())) {
					percToolBar.setPath((String) e.getCurValue());
				}
			}
		});
		// The UI controller also follows the pane's and the ball's animation events.
		navigationPane.addAnimationListener(uiController);
		navigationPane.getBall().addPerceptBallAnimationListener(uiController);

		// The ball, the first circle and the toolbar's back button all send their actions to the
		// navigation controller.
		navigationPane.getBall().addActionListener(navegateController);
		navigationPane.getFirstCircle().addActionListener(navegateController);
		percToolBar.getBack().addActionListener(navegateController);
		// Both circles get mouse, motion and wheel events, but only the first circle also sends
		// action events.
		for (javax.swing.JComponent circle : new javax.swing.JComponent[] { navigationPane.getFirstCircle(),
				navigationPane.getSecondCircle() }) {
			circle.addMouseListener(navegateController);
			circle.addMouseMotionListener(navegateController);
			circle.addMouseWheelListener(navegateController);
		}

		// List tab actions and item selections go to the tabbed-pane controller, while list-view
		// events and toolbar actions go to the business controller.
		dataShowPane.addActionListener(tabbedPaneController);
		dataShowPane.getTabbedpane().getTablist().addItemSelectionListener(tabbedPaneController);
		dataShowPane.addIsListViewListener(businessController);
		percToolBar.addActionListener(businessController);

		// Registered statically with OISEditorProcessor; doBeforeClosed removes it, so it keeps
		// receiving events until the window closes.
		OISEditorProcessor.addExplorerListener(externalController);
	}

	/**
	 * 导航区铺满窗口，工具条叠在其上方；信息片列表在第三级导航栏的右侧、工具条之下；等待遮罩盖住全部
	 */
	private void layoutParts() {
		// Bounds come from the current layered-pane size and a localized toolbar height.
		int w = layers.getWidth();
		int h = layers.getHeight();
		int barH = adapter.getLocalBaseSize("PIPS_TOOLBAR_HEIGHT");
		percToolBar.setBounds(0, 0, w, barH);
		navigationPane.setBounds(0, 0, w, h);
		// The list begins where the third-level navigation ends; for example, if the ratio were
		// 0.4 with w 1000, h 700 and barH 40, the holder would sit at (400, 40) sized 600 by 660.
		int navW = (int) (w * AnimationPane.LEVEL3_RATIO);
		// Math.max keeps width and height non-negative when the ratio exceeds 1 or the window is
		// shorter than the toolbar.
		dataHolder.setBounds(navW, barH, Math.max(0, w - navW), Math.max(0, h - barH));
		dataShowPane.setBounds(0, 0, Math.max(0, w - navW), Math.max(0, h - barH));
		waiting.setBounds(0, 0, w, h);
	}

	/**
	 * 打开时先到生活内容维度
	 */
	@Override
	public void open() {
		// Read before super.open(), which makes isOpened() true, so later opens of the same window
		// skip the jump.
		boolean first = !isOpened();
		super.open();
		// Only a model still at root moves; a path already set, for example by a switch before
		// opening, is kept.
		if (first && "root".equals(model.getPath())) {
			// The static running flag is raised before changePath, so a switchPath arriving during
			// the move waits for the flag to clear.
			ExplorerUIModel.running = true;
			model.changePath(PerceptType.LIFE_CONTENT.getName());
		}
	}

	/**
	 * 切换到某一路径（第四级路径为其第三级父路径下的标签）。
	 * 正有切换在进行时，等它结束后再切换。
	 */
	public void switchPath(final String path) {
		// A null or empty path does nothing and leaves any waiting path untouched.
		if (path == null || path.isEmpty()) {
			return;
		}
		// A call from another thread re-queues itself, so pendingPath and the timer are only
		// touched on the event thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					switchPath(path);
				}
			});
			return;
		}
		// With nothing running, the switch is sent at once as an EXPLORER_SWITCH event through the
		// same controller that handles editor events.
		if (!ExplorerUIModel.isRunning()) {
			externalController.fireISEditorChanged(new ISEditorEvent(ISEditorEvent.EXPLORER_SWITCH, path));
			return;
		}
		// Otherwise the path waits; repeated calls during one run replace it, so only the last
		// request is used.
		pendingPath = path;
		// The timer is created once; its listener reads the fields each tick rather than capturing
		// this call's path.
		if (pendingTimer == null) {
			pendingTimer = new Timer(50, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Polling ends when running clears or the window has closed; the waiting path
					// is taken and cleared first, so it fires at most once.
					if (!ExplorerUIModel.isRunning() || !isOpened()) {
						pendingTimer.stop();
						String p = pendingPath;
						pendingPath = null;
						// A window closed while waiting drops the path instead of switching.
						if (isOpened() && p != null) {
							externalController.fireISEditorChanged(new ISEditorEvent(ISEditorEvent.EXPLORER_SWITCH, p));
						}
					}
				}
			});
		}
		// restart() also starts the timer the first time, and on later calls resets its 50 ms
		// delay.
		pendingTimer.restart();
	}

	@Override
	public void doBeforeClosed() {
		// Unregistering first stops editor events from reaching a closing window.
		OISEditorProcessor.removeExplorerListener(externalController);
		if (pendingTimer != null) {
			pendingTimer.stop();
		}
		// Clearing the static flag releases any poller and lets the next window's first switch go
		// out directly.
		ExplorerUIModel.running = false;
		// Cleared only if this is still the published window, so closing an older window keeps a
		// newer one reachable.
		if (current == this) {
			current = null;
		}
		// Called after this window's own cleanup.
		super.doBeforeClosed();
	}

	/**
	 * 打开的资源管理器窗口，没有时为null
	 */
	public static PerceptFrame getCurrent() {
		return current;
	}

	/**
	 * 有对话框锁住本窗口
	 */
	public boolean isFrameLocking() {
		// True while some other frame is set as this window's anti-select frame, as
		// alert.lockFrame in PerceptAction does.
		return getAntiSelectFrame() != null;
	}

	public ExplorerModel getModel() {
		return model;
	}

	public DataShowPanel getDataShowPane() {
		return dataShowPane;
	}

	/**
	 * Returns the AnimationPane under its NavigationPanel type, so callers see only that
	 * interface.
	 */
	public NavigationPanel getNavigationPane() {
		return navigationPane;
	}

	public PerceptToolBar getPercToolBar() {
		return percToolBar;
	}

	public WaitingPane getWaiting() {
		return waiting;
	}

	public PerceptBusinessController getBusinessController() {
		return businessController;
	}

	public ExternalController getExternalController() {
		return externalController;
	}

	public OTabbedPaneController getTabbedPaneController() {
		return tabbedPaneController;
	}
}
