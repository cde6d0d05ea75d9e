/*
 * Plain bean for one user profile entry tied to a time period. The live, marriage and child fields
 * hold text that the class comment describes as JSON; nothing here parses or checks it.
 */
package com.dordenia.framework.service.manage.data;

/**
 * 用户在某时间阶段的概况（生活、婚姻、子女，JSON文本）。
 */
public class DordeniaUserProfile {

	private String id;
	private String tpid;
	private String live;
	private String marriage;
	private String child;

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

	public String getLive() {
		return live;
	}

	public void setLive(String live) {
		this.live = live;
	}

	public String getMarriage() {
		return marriage;
	}

	public void setMarriage(String marriage) {
		this.marriage = marriage;
	}

	public String getChild() {
		return child;
	}

	public void setChild(String child) {
		this.child = child;
	}
}
