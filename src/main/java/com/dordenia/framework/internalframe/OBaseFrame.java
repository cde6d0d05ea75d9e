/*
 * Base internal frame for the desktop. It opens a frame on the manager's desktop pane, brings a
 * frame forward, closes a frame together with its dependents, and supports two locking modes. open
 * refuses to duplicate an app frame already registered, takes the preferred size if no size is
 * set, centres the frame in the palette layer and registers it with FrameManager. close first runs
 * an executer hook that can take over the close. It then closes owned frames, releases any frame
 * this one locked and any desktop lock, removes itself from the desktop and the registry, and runs
 * doAfterClose. Owner/owned links and lock links are updated on both frames involved.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * 内部窗口基类。open在FrameManager当前的桌面层上居中打开；同一窗口类（frameClass相同、
 * 类相同）已打开时，把已打开的窗口放到最前。
 */
public class OBaseFrame extends JInternalFrame {

	private static final long serialVersionUID = 1L;

	/**
	 * The logger is named after the runtime class, so log lines from subclasses carry the subclass
	 * name.
	 */
	protected Logger log = OriLog.getLogger(getClass());

	protected UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private String frameClass;

	/**
	 * Read by FrameManager when the frame is registered; changing it after open does not add or
	 * remove an icon.
	 */
	private boolean frameIconShowed = true;

	private OBaseFrame frameOwner;

	private final List<OBaseFrame> ownedFrames = new ArrayList<OBaseFrame>();

	/**
	 * 以lockFrame锁住本窗口的窗口
	 */
	private OBaseFrame antiSelectFrame;

	/**
	 * 本窗口锁住的窗口
	 */
	private OBaseFrame lockedFrame;

	private JPanel systemLockPane;

	private OBaseFrameExecuter frameExecuter;

	private JDesktopPane desktop;

	private boolean opened;

	public OBaseFrame() {
		this("", null);
	}

	public OBaseFrame(String title, String frameClass) {
		// Arguments: not resizable, closable, not maximizable, iconifiable; subclasses change
		// these afterwards.
		super(title, false, true, false, true);
		this.frameClass = frameClass;
		// DO_NOTHING_ON_CLOSE keeps Swing from hiding the frame by itself; the title bar close
		// reaches close through doDefaultCloseAction instead.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	public String getFrameClass() {
		return frameClass;
	}

	public void setFrameClass(String frameClass) {
		this.frameClass = frameClass;
	}

	public boolean isFrameIconShowed() {
		return frameIconShowed;
	}

	public void setFrameIconShowed(boolean frameIconShowed) {
		this.frameIconShowed = frameIconShowed;
	}

	public OBaseFrame getFrameOwner() {
		return frameOwner;
	}

	/**
	 * 设置所属窗口，所属窗口关闭时本窗口一同关闭
	 */
	public void setFrameOwner(OBaseFrame owner) {
		// Detaches from any previous owner first, so a frame is listed under at most one owner;
		// passing null only detaches.
		if (frameOwner != null) {
			frameOwner.ownedFrames.remove(this);
		}
		frameOwner = owner;
		if (owner != null) {
			owner.ownedFrames.add(this);
		}
	}

	public OBaseFrame getAntiSelectFrame() {
		return antiSelectFrame;
	}

	public OBaseFrameExecuter getFrameExecuter() {
		return frameExecuter;
	}

	public void setFrameExecuter(OBaseFrameExecuter frameExecuter) {
		this.frameExecuter = frameExecuter;
		// Links the executer back so its getFrame returns this frame.
		if (frameExecuter != null) {
			frameExecuter.setFrame(this);
		}
	}

	public boolean isOpened() {
		return opened;
	}

	/**
	 * 在当前桌面层上居中打开
	 */
	public void open() {
		// Opening a frame that is already open just brings it forward.
		if (opened) {
			active();
			return;
		}
		// An open app frame of the same frameClass and class wins; this new instance is left
		// unopened and is never added to the desktop.
		OBaseFrame same = FrameManager.getInstance().findSameFrame(this);
		if (same != null) {
			same.active();
			return;
		}
		desktop = FrameManager.getInstance().getDesktopPane();
		// Without a desktop pane the call is logged and the frame stays closed, so setDesktopPane
		// must be called before any open.
		if (desktop == null) {
			log.error("no desktop pane to open frame " + getTitle());
			return;
		}
		if (getWidth() == 0 || getHeight() == 0) {
			Dimension size = getPreferredSize();
			setSize(size);
		}
		// Centres the frame on the desktop, clamped to the top-left; a 400x300 frame on a 1000x700
		// desktop lands at (300, 200), and a frame wider than the desktop gets x 0.
		int x = Math.max(0, (desktop.getWidth() - getWidth()) / 2);
		int y = Math.max(0, (desktop.getHeight() - getHeight()) / 2);
		setLocation(x, y);
		desktop.add(this, JLayeredPane.PALETTE_LAYER);
		// opened is set before registering and activating, because active does nothing on an
		// unopened frame.
		opened = true;
		FrameManager.getInstance().addFrame(this);
		setVisible(true);
		active();
	}

	/**
	 * 以指定效果打开（效果不另作动画）
	 */
	public void open(int effect) {
		// The effect value is ignored.
		open();
	}

	/**
	 * 放到最前并选中，最小化时先还原
	 */
	public void active() {
		if (!opened) {
			return;
		}
		try {
			if (isIcon()) {
				setIcon(false);
			}
			setVisible(true);
			toFront();
			setSelected(true);
		} catch (PropertyVetoException ex) {
			log.error(OriLog.logStack(ex));
		}
		// If another frame has locked this one, that locking frame is activated after this one, so
		// it ends up in front.
		if (antiSelectFrame != null) {
			antiSelectFrame.active();
		}
	}

	/**
	 * 标题栏的关闭按钮是否可用
	 */
	public void setCloseEnabled(boolean enabled) {
		setClosable(enabled);
	}

	/**
	 * 关闭前的处理，子类覆盖
	 */
	public void doBeforeClosed() {
	}

	@Override
	public void doDefaultCloseAction() {
		close();
	}

	/**
	 * 关闭窗口：启用的doBeforeClose先处理；关闭后解除锁定，关闭所属窗口，调用doAfterClose
	 */
	public void close() {
		// While the executer's hook is enabled, close does nothing else; the hook has to disable
		// itself and call close again to really close.
		if (frameExecuter != null && frameExecuter.isDoBeforeCloseEnabled()) {
			frameExecuter.doBeforeClose();
			return;
		}
		// Closing an already closed frame returns here, after the executer check.
		if (!opened) {
			return;
		}
		doBeforeClosed();
		// Cleared before the owned frames close, so a chain of closes that reaches this frame
		// again stops at the check above.
		opened = false;
		// Iterates a copy because each owned frame's close removes itself from this list.
		for (OBaseFrame owned : new ArrayList<OBaseFrame>(ownedFrames)) {
			owned.close();
		}
		if (frameOwner != null) {
			frameOwner.ownedFrames.remove(this);
		}
		unlockFrame();
		// Releases a desktop lock held by this frame; does nothing when none is held.
		lockSystem(false);
		setVisible(false);
		if (getParent() != null) {
			getParent().remove(this);
		}
		dispose();
		if (desktop != null) {
			desktop.repaint();
		}
		// Unregistered after disposal; doAfterClose runs last, once the frame is already gone from
		// both the desktop and the registry.
		FrameManager.getInstance().removeFrame(this);
		if (frameExecuter != null) {
			frameExecuter.doAfterClose();
		}
	}

	/**
	 * 锁住另一窗口，直到本窗口关闭
	 */
	public void lockFrame(OBaseFrame frame) {
		if (frame == null || frame == this) {
			return;
		}
		// The locked frame's glass pane is made visible so it takes the mouse presses over that
		// frame's content, and a press there activates this frame instead.
		lockedFrame = frame;
		frame.antiSelectFrame = this;
		JComponent glass = (JComponent) frame.getGlassPane();
		glass.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// 点被锁住的窗口时把锁住它的窗口放回最前
				active();
			}
		});
		glass.setVisible(true);
	}

	private void unlockFrame() {
		if (lockedFrame != null) {
			// Clears both ends of the lock link and hides the glass pane, then brings the released
			// frame forward if it is still open.
			lockedFrame.antiSelectFrame = null;
			lockedFrame.getGlassPane().setVisible(false);
			OBaseFrame f = lockedFrame;
			lockedFrame = null;
			if (f.opened) {
				f.active();
			}
		}
	}

	/**
	 * 锁定整个桌面层：本窗口放到模态层，其下盖一层挡住鼠标的半透明面板
	 */
	public void lockSystem(boolean lock) {
		if (lock) {
			// A second lock call is ignored, and so is a lock call before the frame has been
			// opened on a desktop.
			if (systemLockPane != null || desktop == null) {
				return;
			}
			systemLockPane = new JPanel() {
				private static final long serialVersionUID = 1L;

				@Override
				protected void paintComponent(java.awt.Graphics g) {
					g.setColor(getBackground());
					g.fillRect(0, 0, getWidth(), getHeight());
				}
			};
			systemLockPane.setOpaque(false);
			// Black at alpha 60 of 255 darkens the desktop; setOpaque(false) with the custom
			// paintComponent lets that translucency show over the frames below.
			systemLockPane.setBackground(new Color(0, 0, 0, 60));
			systemLockPane.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					active();
				}
			});
			// An empty motion listener still makes the pane receive motion events, so frames
			// beneath it get no hover or drag.
			systemLockPane.addMouseMotionListener(new MouseAdapter() {
			});
			systemLockPane.setBounds(0, 0, desktop.getWidth(), desktop.getHeight());
			// The shield sits one layer below MODAL_LAYER and this frame moves into MODAL_LAYER,
			// so only this frame stays above the shield and clickable.
			desktop.add(systemLockPane, Integer.valueOf(JLayeredPane.MODAL_LAYER.intValue() - 1));
			desktop.setLayer(this, JLayeredPane.MODAL_LAYER.intValue());
			desktop.moveToFront(this);
			desktop.repaint();
		} else if (systemLockPane != null) {
			// Unlocking removes only the shield; this frame stays in MODAL_LAYER.
			JDesktopPane d = desktop;
			if (systemLockPane.getParent() != null) {
				systemLockPane.getParent().remove(systemLockPane);
			}
			systemLockPane = null;
			if (d != null) {
				d.repaint();
			}
		}
	}

	public boolean isSystemLocked() {
		return systemLockPane != null;
	}
}
