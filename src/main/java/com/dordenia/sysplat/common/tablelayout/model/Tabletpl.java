package com.dordenia.sysplat.common.tablelayout.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * 一张表格模板：&lt;tabletpl name="..."&gt;下的若干行&lt;tr&gt;。
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Tabletpl {

	@XmlAttribute
	private String name;

	@XmlElement(name = "tr")
	private List<Tr> tr;

	public String getName() {
		return name;
	}

	public List<Tr> getTr() {
		if (tr == null) {
			tr = new ArrayList<Tr>();
		}
		return tr;
	}
}
