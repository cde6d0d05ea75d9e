/*
 * Describes one time period of a user: its ids, name, start and end dates, current and active
 * flags, a UserProfile and the PipsTpl list loaded into it. All members are plain accessors except
 * compareTo, which orders periods by stime. Sorting a list of periods therefore puts undated
 * periods first and then dated ones from earliest to latest.
 */
package com.dordenia.app.explorer.data.overtp;

import java.util.Date;
import java.util.List;

/**
 * 时间段；id同时是该时间段的数据库名。按开始时间排序。
 */
public class TimePeriod implements Comparable<TimePeriod> {

	private String id;
	private String tpid;
	private String pretpid;
	private String uid;
	private String name;
	private Date stime;
	private Date etime;
	private boolean current;
	private boolean active;
	private UserProfile profile;
	private List<PipsTpl> pipsTpls;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTpid() {
		return tpid;
	}

	public void setTpid(String tpid) {
		this.tpid = tpid;
	}

	public String getPretpid() {
		return pretpid;
	}

	public void setPretpid(String pretpid) {
		this.pretpid = pretpid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getStime() {
		return stime;
	}

	public void setStime(Date stime) {
		this.stime = stime;
	}

	public Date getEtime() {
		return etime;
	}

	public void setEtime(Date etime) {
		this.etime = etime;
	}

	public boolean isCurrent() {
		return current;
	}

	public void setCurrent(boolean current) {
		this.current = current;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public UserProfile getProfile() {
		return profile;
	}

	public void setProfile(UserProfile profile) {
		this.profile = profile;
	}

	/**
	 * Returns the stored list itself, so adding to it changes this period's templates; it is null
	 * until setPipsTpls runs.
	 */
	public List<PipsTpl> getPipsTpls() {
		return pipsTpls;
	}

	public void setPipsTpls(List<PipsTpl> pipsTpls) {
		this.pipsTpls = pipsTpls;
	}

	/**
	 * Undated periods sort first: this null with other dated gives -1, this dated with other null
	 * gives 1, and both null gives 0. Otherwise Date.compareTo decides, so a period starting
	 * earlier returns a negative value. Two periods with the same start compare as 0 even if their
	 * other fields differ.
	 */
	public int compareTo(TimePeriod other) {
		if (stime == null || other.stime == null) {
			return stime == null ? (other.stime == null ? 0 : -1) : 1;
		}
		return stime.compareTo(other.stime);
	}
}
