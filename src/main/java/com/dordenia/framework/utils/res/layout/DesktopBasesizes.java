/*
 * Wrapper that binds each basesize child of the desktop layout into one list in document order.
 * The getter creates an empty list when none was read and keeps it for later calls.
 */
package com.dordenia.framework.utils.res.layout;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 桌面尺寸。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "basesizes", propOrder = { "basesize" })
public class DesktopBasesizes {

	protected List<DesktopBasesize> basesize;

	public List<DesktopBasesize> getBasesize() {
		if (basesize == null) {
			basesize = new ArrayList<DesktopBasesize>();
		}
		return basesize;
	}
}
