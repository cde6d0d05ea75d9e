/*
 * JAXB binding for one attribute, returned as the raw colon-separated string; splitting it into
 * single types is left to the caller.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 工具支持的文件类型，以冒号分隔，如 "DOC:DOCX"。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "supporttypes")
public class SupportTypes {

	@XmlAttribute(required=true)
	protected String type;

	public String getType() {
		return type;
	}
}
