/*
 * Acts on the desktop's behalf for guide events and application internal frames. A completed guide
 * hides the model's guide page. A closed frame is dropped from the model's map of open frames, so
 * reopening creates it anew; other frame events are ignored.
 */
package com.dordenia.framework.desktop.controller;

import com.dordenia.framework.desktop.guide.event.GuidePageChangeEvent;
import com.dordenia.framework.desktop.guide.event.GuidePageChangeListener;
import com.dordenia.framework.desktop.model.ODeskTopModel;
import com.dordenia.framework.desktop.view.ODeskTopView;

import java.util.Iterator;
import java.util.Map;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * 桌面控制器：新手指引翻页，以及应用窗口关闭后从已打开列表中移除
 */
public class ODeskTopController implements GuidePageChangeListener, InternalFrameListener {

	private ODeskTopModel model;

	private ODeskTopView view;

	public ODeskTopController(ODeskTopModel model, ODeskTopView view) {
		this.model = model;
		this.view = view;
	}

	/**
	 * 指引看完后隐藏指引页
	 */
	public void guidePageChanged(GuidePageChangeEvent e) {
		// endsWith matches GuidePageChangeEvent.TYPE_COMPLETED, so next-page events fall through;
		// a null guide page is skipped.
		if (e.getType().endsWith("completed") && model.getGuidePage() != null) {
			model.getGuidePage().setVisible(false);
		}
	}

	public void internalFrameOpened(InternalFrameEvent e) {
	}

	public void internalFrameClosing(InternalFrameEvent e) {
	}

	/**
	 * 关闭的应用窗口不再留在已打开列表里，再次打开时重新创建
	 */
	public void internalFrameClosed(InternalFrameEvent e) {
		JInternalFrame frame = e.getInternalFrame();
		// Removal goes through the iterator to avoid ConcurrentModificationException. Every entry
		// holding this exact frame (compared by identity) is removed.
		Iterator<Map.Entry<String, com.dordenia.framework.internalframe.OAppFrame>> it = model.getInternalFrames().entrySet().iterator();
		while (it.hasNext()) {
			if (it.next().getValue() == frame) {
				it.remove();
			}
		}
	}

	public void internalFrameIconified(InternalFrameEvent e) {
	}

	public void internalFrameDeiconified(InternalFrameEvent e) {
	}

	public void internalFrameActivated(InternalFrameEvent e) {
	}

	public void internalFrameDeactivated(InternalFrameEvent e) {
	}
}
