/*
 * Data holder for a semantic concept of a perception node: an id plus main and sub strings.
 */
package com.dordenia.app.explorer.data.entity;

/**
 * 感知节点的语义概念。
 */
public class Concept {

	private String id;
	private String main;
	private String sub;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMain() {
		return main;
	}

	public void setMain(String main) {
		this.main = main;
	}

	public String getSub() {
		return sub;
	}

	public void setSub(String sub) {
		this.sub = sub;
	}
}
