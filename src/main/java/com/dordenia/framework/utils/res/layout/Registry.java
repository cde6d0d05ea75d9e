/*
 * JAXB root for the registry document: three required child groups in propOrder sequence, bound by
 * field. Unlike the list wrappers beneath them, these getters return the fields as bound, so a
 * document without one of the groups gives null for it rather than an empty object.
 */
package com.dordenia.framework.utils.res.layout;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * /Registry.xml 的根：应用、系统服务和工具。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "registry", propOrder = { "dordeniaclients", "dordeniasercives", "dordeniatools" })
@XmlRootElement(name = "registry")
public class Registry {

	@XmlElement(required=true)
	protected DordeniaClients dordeniaclients;

	@XmlElement(required=true)
	protected DordeniaSercives dordeniasercives;

	@XmlElement(required=true)
	protected DordeniaTools dordeniatools;

	public DordeniaClients getDordeniaClients() {
		return dordeniaclients;
	}

	public DordeniaSercives getDordeniaSercives() {
		return dordeniasercives;
	}

	public DordeniaTools getDordeniaTools() {
		return dordeniatools;
	}
}
