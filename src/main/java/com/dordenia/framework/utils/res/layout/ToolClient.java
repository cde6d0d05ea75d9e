/*
 * JAXB binding for a tool's client side: frame, pane and supported types as child elements in
 * propOrder sequence, plus img and lib attributes. All five fields are returned unchanged and no
 * empty objects are created, so an absent child element or attribute reads as null.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 工具的窗口、面板和支持的文件类型。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "toolclient", propOrder = { "toolframe", "toolpane", "supporttypes" })
public class ToolClient {

	@XmlElement(required=true)
	protected ToolFrame toolframe;

	@XmlElement(required=true)
	protected ToolPane toolpane;

	@XmlElement(required=true)
	protected SupportTypes supporttypes;

	@XmlAttribute(required=true)
	protected String img;

	@XmlAttribute(required=true)
	protected String lib;

	public ToolFrame getToolFrame() {
		return toolframe;
	}

	public ToolPane getToolPane() {
		return toolpane;
	}

	public SupportTypes getSupportTypes() {
		return supporttypes;
	}

	public String getImg() {
		return img;
	}

	public String getLib() {
		return lib;
	}
}
