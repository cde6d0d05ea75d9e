/*
 * Relation between information slices: type, grade, count, the list of related slice ids and
 * descriptive fields such as title, serial number, version and template id. Cloning gives the copy
 * its own id list; every other field is a primitive, string or enum and is safe to share.
 */
package com.dordenia.app.explorer.data.entity;

import com.dordenia.app.explorer.data.constant.RelationType;
import java.util.ArrayList;
import java.util.List;

/**
 * 信息片段之间的关联。
 */
public class Relation implements Cloneable {

	private String id;
	private RelationType type;
	private int grade;
	/**
	 * Plain int, so an unset count reads as 0.
	 */
	private int count;
	/**
	 * Raw list of related slice ids; it starts empty rather than null, but setIsids may replace it
	 * with null.
	 */
	private List isids = new ArrayList();
	private String localtitle;
	private int serialno;
	private String version;
	private String tpid;
	private String vals;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public RelationType getType() {
		return type;
	}

	public void setType(RelationType type) {
		this.type = type;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List getIsids() {
		return isids;
	}

	public void setIsids(List isids) {
		this.isids = isids;
	}

	public String getLocaltitle() {
		return localtitle;
	}

	public void setLocaltitle(String localtitle) {
		this.localtitle = localtitle;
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

	public String getTpid() {
		return tpid;
	}

	public void setTpid(String tpid) {
		this.tpid = tpid;
	}

	public String getVals() {
		return vals;
	}

	public void setVals(String vals) {
		this.vals = vals;
	}

	public Object clone() throws CloneNotSupportedException {
		Relation relation = (Relation)super.clone();
		if (isids != null) {
			// The id list is copied so ids added to or removed from the clone don't change the
			// original; a null list stays null on the copy.
			relation.setIsids(new ArrayList(isids));
		}
		return relation;
	}
}
