/*
 * Plain bean for one system user record, with that user's profile entries attached. It has no
 * logic: every field is only set and read through its accessor. The profile list starts empty
 * rather than null. Per the class comment, a null joinUserExpeProgram means the user has not been
 * asked yet.
 */
package com.dordenia.framework.service.manage.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 系统用户（dordenia_sys.userinfo）。joinUserExpeProgram为null表示尚未询问。
 */
public class DordeniaUser {

	private String id;
	private String uname;
	private String lname;
	private String pwd;
	private String status;
	private String roleid;
	private Date regtime;
	private Date locktime;
	private Date localtime;
	private String hint;
	private String hintanswer;
	private String activetp;
	/**
	 * The array is held by reference: the getter and setter pass the same array, so changes a
	 * caller makes to it show through here.
	 */
	private byte[] userhead;
	private String province;
	private String city;
	/**
	 * Boxed, so null can mean not yet asked, separate from true and false.
	 */
	private Boolean joinUserExpeProgram;
	/**
	 * Initialised to an empty list; setProfiles can still replace it with null.
	 */
	private List<DordeniaUserProfile> profiles = new ArrayList<DordeniaUserProfile>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public Date getRegtime() {
		return regtime;
	}

	public void setRegtime(Date regtime) {
		this.regtime = regtime;
	}

	public Date getLocktime() {
		return locktime;
	}

	public void setLocktime(Date locktime) {
		this.locktime = locktime;
	}

	public Date getLocaltime() {
		return localtime;
	}

	public void setLocaltime(Date localtime) {
		this.localtime = localtime;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getHintanswer() {
		return hintanswer;
	}

	public void setHintanswer(String hintanswer) {
		this.hintanswer = hintanswer;
	}

	public String getActivetp() {
		return activetp;
	}

	public void setActivetp(String activetp) {
		this.activetp = activetp;
	}

	public byte[] getUserhead() {
		return userhead;
	}

	public void setUserhead(byte[] userhead) {
		this.userhead = userhead;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public Boolean getJoinUserExpeProgram() {
		return joinUserExpeProgram;
	}

	public void setJoinUserExpeProgram(Boolean joinUserExpeProgram) {
		this.joinUserExpeProgram = joinUserExpeProgram;
	}

	public List<DordeniaUserProfile> getProfiles() {
		return profiles;
	}

	public void setProfiles(List<DordeniaUserProfile> profiles) {
		this.profiles = profiles;
	}
}
