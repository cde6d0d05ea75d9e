/*
 * Finds the OBaseFrame that holds a component. It returns the component itself if it is an
 * OBaseFrame, otherwise the nearest enclosing one found by SwingUtilities.getAncestorOfClass, and
 * null for a null input or when none encloses it.
 */
package com.dordenia.framework.internalframe.util;

import com.dordenia.framework.internalframe.OBaseFrame;

import java.awt.Component;

import javax.swing.SwingUtilities;

/**
 * 内部窗口工具
 */
public class FrameUtil {

	/**
	 * 组件所在的内部窗口，没有时为null
	 */
	public static OBaseFrame getParentFrame(Component comp) {
		if (comp == null) {
			return null;
		}
		if (comp instanceof OBaseFrame) {
			return (OBaseFrame) comp;
		}
		return (OBaseFrame) SwingUtilities.getAncestorOfClass(OBaseFrame.class, comp);
	}
}
