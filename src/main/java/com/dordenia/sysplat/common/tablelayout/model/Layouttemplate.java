package com.dordenia.sysplat.common.tablelayout.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 布局模板：&lt;layouttemplate&gt;下的若干&lt;tabletpl&gt;。
 */
@XmlRootElement(name = "layouttemplate")
@XmlAccessorType(XmlAccessType.FIELD)
public class Layouttemplate {

	@XmlElement(name = "tabletpl")
	private List<Tabletpl> tabletpl;

	public List<Tabletpl> getTabletpl() {
		if (tabletpl == null) {
			tabletpl = new ArrayList<Tabletpl>();
		}
		return tabletpl;
	}
}
