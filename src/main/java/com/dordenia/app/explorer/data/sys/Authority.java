/*
 * Mutable bean describing one authority: its id, name, code and a content string, all stored
 * without checks.
 */
package com.dordenia.app.explorer.data.sys;

/**
 * 权限。
 */
public class Authority {

	private String id;
	private String name;
	private String code;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
