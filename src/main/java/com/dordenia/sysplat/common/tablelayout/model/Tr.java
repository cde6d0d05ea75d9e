package com.dordenia.sysplat.common.tablelayout.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * 表格模板的一行：若干单元格&lt;td&gt;。
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Tr {

	@XmlElement(name = "td")
	private List<Td> td;

	public List<Td> getTd() {
		if (td == null) {
			td = new ArrayList<Td>();
		}
		return td;
	}
}
