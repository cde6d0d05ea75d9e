package com.dordenia.sysplat.common.tablelayout.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * 表格模板的单元格，各项为属性：name、sname（显示名）、event、image（以“;”分隔的图片）、
 * dataDict、otherfield。
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Td {

	@XmlAttribute
	private String name;

	@XmlAttribute
	private String sname;

	@XmlAttribute
	private String event;

	@XmlAttribute
	private String image;

	@XmlAttribute
	private String dataDict;

	@XmlAttribute
	private String otherfield;

	public String getName() {
		return name;
	}

	public String getSname() {
		return sname;
	}

	public String getEvent() {
		return event;
	}

	public String getImage() {
		return image;
	}

	public String getDataDict() {
		return dataDict;
	}

	public String getOtherfield() {
		return otherfield;
	}
}
