/*
 * Keeps the single registry of open internal frames, together with the desktop pane and taskbar
 * icon pane those frames use. OBaseFrame.open reads the desktop pane from here and asks
 * findSameFrame whether an app frame is already open; if not, it calls addFrame. OBaseFrame.close
 * calls removeFrame. The frames list is the shared state: it holds each frame once, in opening
 * order. The icon pane mirrors the listed frames whose isFrameIconShowed is true, and an icon pane
 * set late is filled with the frames already open.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.base.view.DordeniaBaseDesktopPane;
import com.dordenia.platform.util.log.OriLog;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDesktopPane;

import org.apache.log4j.Logger;

/**
 * 内部窗口管理：记录打开的窗口，指定窗口打开在哪个桌面层，并同步任务栏上的窗口图标
 */
public class FrameManager {

	private static FrameManager instance;
	private static Logger log = OriLog.getLogger(FrameManager.class);

	private final List<OBaseFrame> frames = new ArrayList<OBaseFrame>();

	private JDesktopPane desktopPane;

	private FrameIconPane frameIconPane;

	/**
	 * Lazily creates the one instance; synchronized so two threads making the first call at once
	 * cannot build two managers.
	 */
	public synchronized static FrameManager getInstance() {
		if (instance == null) {
			instance = new FrameManager();
		}
		return instance;
	}

	private FrameManager() {
	}

	/**
	 * 之后打开的窗口都放在这个桌面层上
	 */
	public void setDesktopPane(DordeniaBaseDesktopPane desktopPane) {
		this.desktopPane = desktopPane;
	}

	public JDesktopPane getDesktopPane() {
		return desktopPane;
	}

	public void setFrameIconPane(FrameIconPane frameIconPane) {
		this.frameIconPane = frameIconPane;
		// Frames opened before any icon pane existed get their icons here; passing null only
		// clears the reference.
		if (frameIconPane != null) {
			for (OBaseFrame frame : frames) {
				if (frame.isFrameIconShowed()) {
					frameIconPane.addFrame(frame);
				}
			}
		}
	}

	public FrameIconPane getFrameIconPane() {
		return frameIconPane;
	}

	void addFrame(OBaseFrame frame) {
		// A frame already listed is ignored, so it never gets a second entry or a second taskbar
		// icon.
		if (!frames.contains(frame)) {
			frames.add(frame);
			if (frameIconPane != null && frame.isFrameIconShowed()) {
				frameIconPane.addFrame(frame);
			}
		}
	}

	/**
	 * Called from OBaseFrame.close; the icon pane is asked to remove the frame even if
	 * isFrameIconShowed was false.
	 */
	void removeFrame(OBaseFrame frame) {
		frames.remove(frame);
		if (frameIconPane != null) {
			frameIconPane.removeFrame(frame);
		}
	}

	/**
	 * 已打开的、窗口类与类都相同的另一个应用窗口（每个应用只开一个窗口）
	 */
	OBaseFrame findSameFrame(OBaseFrame frame) {
		String frameClass = frame.getFrameClass();
		// Only OAppFrame instances with a non-empty frameClass are kept unique; every other frame
		// gets null here and opens as a new window.
		if (!(frame instanceof OAppFrame) || frameClass == null || frameClass.isEmpty()) {
			return null;
		}
		for (OBaseFrame f : frames) {
			// A match needs the same frameClass and the exact same runtime class, and excludes the
			// frame itself; two different OAppFrame subclasses sharing frameClass do not match.
			if (f != frame && frameClass.equals(f.getFrameClass()) && f.getClass() == frame.getClass()) {
				return f;
			}
		}
		return null;
	}

	/**
	 * 打开的全部窗口
	 */
	public List<OBaseFrame> getAllFrames() {
		// Returns a copy, so callers can close frames while iterating without close's removeFrame
		// changing the list under them.
		return new ArrayList<OBaseFrame>(frames);
	}

	/**
	 * 按窗口类查找打开的窗口
	 */
	public List<OBaseFrame> queryFrameByClass(String frameClass) {
		List<OBaseFrame> list = new ArrayList<OBaseFrame>();
		for (OBaseFrame f : frames) {
			// A null frameClass matches nothing and yields an empty list.
			if (frameClass != null && frameClass.equals(f.getFrameClass())) {
				list.add(f);
			}
		}
		return list;
	}

	/**
	 * 最小化全部窗口（回到桌面）
	 */
	public void iconAllFrames() {
		for (OBaseFrame f : frames) {
			try {
				// A vetoed iconify is logged and the loop goes on to the remaining frames.
				f.setIcon(true);
			} catch (PropertyVetoException ex) {
				log.error(OriLog.logStack(ex));
			}
		}
	}
}
