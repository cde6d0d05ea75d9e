/*
 * Sharing record of an information slice: who shared it, through which channel and format, for
 * which event, procedure and destination organization, and when. Clone is a field-by-field copy.
 */
package com.dordenia.app.explorer.data.entity;

import java.util.Date;

/**
 * 信息片段的分享记录。
 */
public class ShareRecord implements Cloneable {

	private String id;
	private String dataid;
	private String personname;
	private String sharechannel;
	/**
	 * An Integer, so an unset format is null rather than 0, and unboxing it unchecked would throw.
	 */
	private Integer shareFormat;
	private String applyevent;
	private String applyproc;
	private String destorganization;
	/**
	 * The Date object is shared by a clone and its original, so changing it through one shows
	 * through the other.
	 */
	private Date labeltime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDataid() {
		return dataid;
	}

	public void setDataid(String dataid) {
		this.dataid = dataid;
	}

	public String getPersonname() {
		return personname;
	}

	public void setPersonname(String personname) {
		this.personname = personname;
	}

	public String getSharechannel() {
		return sharechannel;
	}

	public void setSharechannel(String sharechannel) {
		this.sharechannel = sharechannel;
	}

	public Integer getShareFormat() {
		return shareFormat;
	}

	public void setShareFormat(Integer shareFormat) {
		this.shareFormat = shareFormat;
	}

	public String getApplyevent() {
		return applyevent;
	}

	public void setApplyevent(String applyevent) {
		this.applyevent = applyevent;
	}

	public String getApplyproc() {
		return applyproc;
	}

	public void setApplyproc(String applyproc) {
		this.applyproc = applyproc;
	}

	public String getDestorganization() {
		return destorganization;
	}

	public void setDestorganization(String destorganization) {
		this.destorganization = destorganization;
	}

	public Date getLabeltime() {
		return labeltime;
	}

	public void setLabeltime(Date labeltime) {
		this.labeltime = labeltime;
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
