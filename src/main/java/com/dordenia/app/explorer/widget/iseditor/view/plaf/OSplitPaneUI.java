/*
 * A split-pane UI whose divider folds or unfolds the right area. It creates an `OSplitPaneDriver`
 * seeded with the current fold state. The driver calls back into `fireHorizontalFolded`, which
 * records the new state and notifies the registered `HorizontalFolderListener`s.
 */
package com.dordenia.app.explorer.widget.iseditor.view.plaf;

import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderEvent;
import com.dordenia.app.explorer.widget.iseditor.event.HorizontalFolderListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * 左右分栏：分隔条（OSplitPaneDriver）单击时收起或展开右侧区域
 */
public class OSplitPaneUI extends BasicSplitPaneUI {

	/**
	 * Holds the last known state. A divider created later starts from it instead of from the
	 * constructor's value.
	 */
	private boolean right;
	private List<HorizontalFolderListener> listeners = new ArrayList<HorizontalFolderListener>();

	/**
	 * @param right 右侧区域初始是否展开
	 */
	public OSplitPaneUI(boolean right) {
		this.right = right;
	}

	@Override
	public BasicSplitPaneDivider createDefaultDivider() {
		return new OSplitPaneDriver(this, right);
	}

	public void addHorizontalFolderListener(HorizontalFolderListener listener) {
		listeners.add(listener);
	}

	public void removeHorizontalFolderListener(HorizontalFolderListener listener) {
		listeners.remove(listener);
	}

	/**
	 * This method is package-private, so only the divider in this package triggers it. The
	 * listener list is copied before dispatch, so a listener may add or remove listeners while
	 * being notified without breaking the loop.
	 */
	void fireHorizontalFolded(boolean right) {
		this.right = right;
		HorizontalFolderEvent e = new HorizontalFolderEvent(splitPane, right);
		for (HorizontalFolderListener listener : new ArrayList<HorizontalFolderListener>(listeners)) {
			listener.hironzontalFolded(e);
		}
	}
}
