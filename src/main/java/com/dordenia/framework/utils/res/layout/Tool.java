/*
 * JAXB binding for one tool element: id and name attributes plus a required toolclient child, all
 * bound by field. getToolClient returns the bound value as is, so it is null when the child
 * element is absent.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 一个工具。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tool", propOrder = { "toolclient" })
public class Tool {

	@XmlElement(required=true)
	protected ToolClient toolclient;

	@XmlAttribute(required=true)
	protected String id;

	@XmlAttribute(required=true)
	protected String name;

	public ToolClient getToolClient() {
		return toolclient;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
