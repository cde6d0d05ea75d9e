/*
 * JAXB binding for one shortcut area: integer x and y attributes give its position, and each
 * desktopicon child becomes a list entry in document order. Absent coordinates stay 0, and an
 * absent icon list reads as empty.
 */
package com.dordenia.framework.utils.res.layout;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 一个快捷方式区域：其位置与区域上的桌面图标。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "panelindex", propOrder = { "desktopicon" })
public class PanelIndex {

	protected List<Desktopicon> desktopicon;

	@XmlAttribute(required=true)
	protected int x;

	@XmlAttribute(required=true)
	protected int y;

	public List<Desktopicon> getDesktopicon() {
		if (desktopicon == null) {
			desktopicon = new ArrayList<Desktopicon>();
		}
		return desktopicon;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
