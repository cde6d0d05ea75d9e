/*
 * JAXB binding for one appsetting element: two required attributes are bound by field and read
 * through getters. The dotted form of id is not checked here.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 应用的一个设置页：id为"应用名.页名"，path为设置页类。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "appsetting")
public class AppSetting {

	@XmlAttribute(required=true)
	protected String id;

	@XmlAttribute(required=true)
	protected String path;

	public String getId() {
		return id;
	}

	public String getPath() {
		return path;
	}
}
