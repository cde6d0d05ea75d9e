/*
 * Wrapper that binds each panelindex child into one list in document order. getPanelIndexs creates
 * an empty list when none was read and keeps it, so it never returns null.
 */
package com.dordenia.framework.utils.res.layout;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * 桌面的快捷方式区域。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "panelindexs", propOrder = { "panelindex" })
public class DesktopPanelIndexs {

	protected List<PanelIndex> panelindex;

	public List<PanelIndex> getPanelIndexs() {
		if (panelindex == null) {
			panelindex = new ArrayList<PanelIndex>();
		}
		return panelindex;
	}
}
