/*
 * Wrapper that binds every syssercives group into one list in document order; each group is a lib
 * with its services. When nothing was read, an empty list is created and kept, so callers get an
 * empty list rather than null.
 */
package com.dordenia.framework.utils.res.layout;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 系统服务组。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dordeniasercives", propOrder = { "syssercives" })
public class DordeniaSercives {

	@XmlElement(required=true)
	protected List<SysSercives> syssercives;

	/**
	 * @return the live list of syssercives, created on first access
	 */
	public List<SysSercives> getSysSercives() {
		if (syssercives == null) {
			syssercives = new ArrayList<SysSercives>();
		}
		return this.syssercives;
	}
}
