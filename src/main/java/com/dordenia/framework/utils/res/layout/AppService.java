/*
 * JAXB binding for one appservice element: its single path attribute is bound by field and
 * returned unchanged, with no setter.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 应用服务，path 为服务类的全名。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "appservice")
public class AppService {

	@XmlAttribute(required=true)
	protected String path;

	public String getPath() {
		return path;
	}
}
