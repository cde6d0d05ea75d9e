/*
 * A plain row bean for the relations table, holding the related item's ids, title, format, serial
 * number, version, relation and a count. compareTo orders rows newest first by creation time, with
 * rows that lack a time placed last.
 */
package com.dordenia.app.explorer.widget.iseditor.view.model;

import com.dordenia.app.explorer.data.constant.RelationType;

import java.util.Date;

/**
 * 关联信息表格中的一行：被关联信息的概要与关系；按创建时间由新到旧排序
 */
public class RelationShowData implements Comparable<RelationShowData> {

	private String isid;
	private String tpid;
	private String localtitle;
	private Date createdTime;
	private String dformat;
	private String inhertitle;
	private Object label;
	private int serialno;
	private String version;
	private String relationShip;
	private RelationType relationType;
	private int count;

	public String getIsid() {
		return isid;
	}

	public void setIsid(String isid) {
		this.isid = isid;
	}

	public String getTpid() {
		return tpid;
	}

	public void setTpid(String tpid) {
		this.tpid = tpid;
	}

	public String getLocaltitle() {
		return localtitle;
	}

	public void setLocaltitle(String localtitle) {
		this.localtitle = localtitle;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(Date createdTime) {
		this.createdTime = createdTime;
	}

	public String getDformat() {
		return dformat;
	}

	public void setDformat(String dformat) {
		this.dformat = dformat;
	}

	public String getInhertitle() {
		return inhertitle;
	}

	public void setInhertitle(String inhertitle) {
		this.inhertitle = inhertitle;
	}

	public Object getLabel() {
		return label;
	}

	public void setLabel(Object label) {
		this.label = label;
	}

	public int getSerialno() {
		return serialno;
	}

	public void setSerialno(int serialno) {
		this.serialno = serialno;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getRelationShip() {
		return relationShip;
	}

	public void setRelationShip(String relationShip) {
		this.relationShip = relationShip;
	}

	public RelationType getRelationType() {
		return relationType;
	}

	public void setRelationType(RelationType relationType) {
		this.relationType = relationType;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int compareTo(RelationShowData o) {
		// Missing times sort last: a row with a null time compares greater than a row with a time,
		// and two nulls compare equal.
		if (createdTime == null || o.createdTime == null) {
			return createdTime == null ? (o.createdTime == null ? 0 : 1) : -1;
		}
		// The operands are reversed for descending order, so a row with a later time returns a
		// negative value and comes first.
		return o.createdTime.compareTo(createdTime);
	}
}
