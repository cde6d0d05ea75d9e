/*
 * Travel record of an information slice, holding delivery details (person, mailbox, article code,
 * channel, time) and archive details (channel, status, time), plus an update mark. Clone is a
 * field-by-field copy.
 */
package com.dordenia.app.explorer.data.entity;

import com.dordenia.app.explorer.data.constant.ArchivedType;
import java.util.Date;

/**
 * 信息片段的流转（投递与归档）记录。
 */
public class TravelRecord implements Cloneable {

	private String id;
	private String personname;
	private String emailbox;
	private String articlecode;
	private String deliverychannel;
	private Date deliverytime;
	private String archivedchannel;
	/**
	 * Null until set; it is not UNARCHIVED by default, even though ArchivedType.getType falls back
	 * to that.
	 */
	private ArchivedType archivedstatus;
	private Date archivedtime;
	/**
	 * Starts false.
	 */
	private boolean updatemark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPersonname() {
		return personname;
	}

	public void setPersonname(String personname) {
		this.personname = personname;
	}

	public String getEmailbox() {
		return emailbox;
	}

	public void setEmailbox(String emailbox) {
		this.emailbox = emailbox;
	}

	public String getArticlecode() {
		return articlecode;
	}

	public void setArticlecode(String articlecode) {
		this.articlecode = articlecode;
	}

	public String getDeliverychannel() {
		return deliverychannel;
	}

	public void setDeliverychannel(String deliverychannel) {
		this.deliverychannel = deliverychannel;
	}

	public Date getDeliverytime() {
		return deliverytime;
	}

	public void setDeliverytime(Date deliverytime) {
		this.deliverytime = deliverytime;
	}

	public String getArchivedchannel() {
		return archivedchannel;
	}

	public void setArchivedchannel(String archivedchannel) {
		this.archivedchannel = archivedchannel;
	}

	public ArchivedType getArchivedstatus() {
		return archivedstatus;
	}

	public void setArchivedstatus(ArchivedType archivedstatus) {
		this.archivedstatus = archivedstatus;
	}

	public Date getArchivedtime() {
		return archivedtime;
	}

	public void setArchivedtime(Date archivedtime) {
		this.archivedtime = archivedtime;
	}

	public boolean isUpdatemark() {
		return updatemark;
	}

	public void setUpdatemark(boolean updatemark) {
		this.updatemark = updatemark;
	}

	/**
	 * Both Date fields end up shared between the clone and the original, so mutating one date
	 * affects both.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
