/*
 * JAXB binding for an x,y point read from BigInteger attributes, so values beyond int range are
 * kept exactly as read; either coordinate is null when its attribute is absent.
 */
package com.dordenia.framework.utils.res.layout;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * 图标的参考点。
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "referencepoint")
public class Referencepoint {

	@XmlAttribute(required=true)
	protected BigInteger x;

	@XmlAttribute(required=true)
	protected BigInteger y;

	public BigInteger getX() {
		return x;
	}

	public BigInteger getY() {
		return y;
	}
}
