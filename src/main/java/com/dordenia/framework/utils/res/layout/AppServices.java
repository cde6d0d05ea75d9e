package com.dordenia.framework.utils.res.layout;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With field access, JAXB binds the fields directly, so the getter and setter below play no part
 * in reading or writing XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "appservices", propOrder = { "appservice" })
public class AppServices {
	
	@XmlElement(required=true)
    protected List<AppService> appservice;
    
	@XmlAttribute(required=true)
    protected String lib;

	/**
	 * Gets the appService. This accessor method returns a reference to the live
	 * list, not a snapshot. Therefore any modification you make to the returned
	 * list will be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the appService property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getAppService().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link AppService }
	 * 
	 * @return returns the appService
	 */
	public List<AppService> getAppService() {
		// Created on first access, so callers never get null even when no appservice element was
		// read.
		if (appservice == null) {
			appservice = new ArrayList<AppService>();
		}
		return this.appservice;
	}

	/**
	 * 
	 * @return returns the lib
	 */
	public String getLib() {
		return lib;
	}

	/**
	 * @param value allowed object is {@link String } the lib to set
	 */
	public void setLib(String value) {
		this.lib = value;
	}
}
