/*
 * Mutable bean for one role: its id, name, code and the authorities it grants.
 */
package com.dordenia.app.explorer.data.sys;

/**
 * 角色。
 */
public class Role {

	private String roleid;
	private String name;
	private String code;
	/**
	 * The role's authorities are held in one String rather than a collection, so any splitting
	 * into single authorities is done by callers.
	 */
	private String auths;

	public String getRoleid() {
		return roleid;
	}

	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAuths() {
		return auths;
	}

	public void setAuths(String auths) {
		this.auths = auths;
	}
}
