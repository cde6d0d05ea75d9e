/*
 * Walks up from an event's source component, revalidating each Swing ancestor up to and including
 * the first MainContentPanel, then repaints the source. Sources that are not components are
 * ignored.
 */
package com.dordenia.app.explorer.widget.mainstruct.util;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;

/**
 * 字段编辑器高度变化（属性名"&lt;组件名&gt;_height"，新值为增量）时，重新布局其所在的信息快填面板
 */
public class TableLayoutManager {

	public static void firePropertyChangeEvent(PropertyChangeEvent evt) {
		Object src = evt.getSource();
		if (!(src instanceof Component)) {
			return;
		}
		Container parent = ((Component) src).getParent();
		while (parent != null) {
			if (parent instanceof JComponent) {
				((JComponent) parent).revalidate();
			}
			// The panel itself is revalidated before the loop stops; with no MainContentPanel
			// ancestor, every ancestor up to the root is revalidated.
			if (parent instanceof com.dordenia.app.explorer.widget.mainstruct.MainContentPanel) {
				break;
			}
			parent = parent.getParent();
		}
		((Component) src).repaint();
	}
}
