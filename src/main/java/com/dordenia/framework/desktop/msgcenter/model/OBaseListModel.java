/*
 * Adds selection listeners to the inherited listenerList, next to any change listeners it holds,
 * and supplies fireItemSelected for subclasses. The probe enum names the three mouse cases that
 * ODrawerItemListModel switches on.
 */
package com.dordenia.framework.desktop.msgcenter.model;

import com.dordenia.framework.base.model.DordeniaBasePanelModel;
import com.dordenia.framework.widget.basic.event.NormalSelectEvent;
import com.dordenia.framework.widget.basic.event.NormalSelectListener;

/**
 * 列表模型的基类：鼠标探测的类型与条目选中的通知
 */
public class OBaseListModel extends DordeniaBasePanelModel {

	/**
	 * 鼠标探测：按下、移过、清除（移出列表）
	 */
	public enum MouseProbeType {
		PRESSED, HOVER, CLEAR
	}

	public void addSelectionListener(NormalSelectListener l) {
		listenerList.add(NormalSelectListener.class, l);
	}

	public void removeSelectionListener(NormalSelectListener l) {
		listenerList.remove(NormalSelectListener.class, l);
	}

	protected void fireItemSelected(Object item) {
		// Each selection event carries the item as its source and false as its second argument.
		NormalSelectEvent e = new NormalSelectEvent(item, false);
		for (NormalSelectListener l : listenerList.getListeners(NormalSelectListener.class)) {
			l.itemSelect(e);
		}
	}
}
