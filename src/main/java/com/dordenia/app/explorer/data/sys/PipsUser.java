/*
 * Mutable bean for one information-base user account, holding the login and display names,
 * password, role id, a numeric status and three timestamps. Fields are stored as given, with no
 * checks. The role is referenced by its roleid string, not by a Role object.
 */
package com.dordenia.app.explorer.data.sys;

import java.util.Date;

/**
 * 信息库用户。
 */
public class PipsUser {

	private String uid;
	private String loginname;
	private String username;
	private String password;
	private String roleid;
	/**
	 * A primitive int, so an account built without a status reads as 0.
	 */
	private int status;
	/**
	 * This Date and the two below are handed out and stored by reference, so changing a returned
	 * Date changes the account.
	 */
	private Date localtime;
	private Date regtime;
	private Date locktime;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getLocaltime() {
		return localtime;
	}

	public void setLocaltime(Date localtime) {
		this.localtime = localtime;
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
}
