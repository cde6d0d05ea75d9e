/*
 * Lets code refer to a time-area node by its string id alone.
 */
package com.dordenia.app.timeflow.client.comp.interfaces;

/**
 * 时间区域上的一个节点（一条信息），id为其信息片段id
 */
public interface OTimeAreaINode {

	public String getId();
}
