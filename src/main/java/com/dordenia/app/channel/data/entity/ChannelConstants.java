/*
 * String keys naming the statistics categories; each value equals its constant's name, so callers
 * compare them with equals.
 */
package com.dordenia.app.channel.data.entity;

/**
 * 沟通模块的公共常量（会话统计的类型名）。
 */
public interface ChannelConstants {

	String STATIS_TYPE_DEFAULT = "STATIS_TYPE_DEFAULT";
	String STATIS_TYPE_RECEIVE = "STATIS_TYPE_RECEIVE";
	String STATIS_TYPE_RUNREAD = "STATIS_TYPE_RUNREAD";
	String STATIS_TYPE_SEND = "STATIS_TYPE_SEND";
	String STATIS_TYPE_DRAFT = "STATIS_TYPE_DRAFT";
	String STATIS_TYPE_TRASHED = "STATIS_TYPE_TRASHED";

}
