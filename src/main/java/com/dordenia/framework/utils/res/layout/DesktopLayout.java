/*
 * JAXB root for the desktop layout document, with an optional base-size group and a required
 * panel-index group in that order. Both getters create and store an empty object when the element
 * is missing. Callers can therefore walk into base sizes and panel areas without null checks, and
 * each call returns the same object.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 桌面布局（/DesktopLayout.xml）：桌面尺寸与各区域上的快捷方式。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "desktoplayout", propOrder = { "basesizes", "panelindexs" })
@XmlRootElement(name = "desktoplayout")
public class DesktopLayout {

	protected DesktopBasesizes basesizes;

	@XmlElement(required=true)
	protected DesktopPanelIndexs panelindexs;

	public DesktopBasesizes getBasesizes() {
		if (basesizes == null) {
			basesizes = new DesktopBasesizes();
		}
		return basesizes;
	}

	public DesktopPanelIndexs getPanelIndexs() {
		if (panelindexs == null) {
			panelindexs = new DesktopPanelIndexs();
		}
		return panelindexs;
	}
}
