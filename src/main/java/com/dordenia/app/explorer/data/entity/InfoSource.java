/*
 * Describes where a record came from: source id, channel, a type code, an ability type and the raw
 * source data map. The type code is meant to be one of the three TYPE_ constants, though the
 * setter accepts any int.
 */
package com.dordenia.app.explorer.data.entity;

import java.util.Map;

public class InfoSource {
	
	public static final int TYPE_CREATE = 0;//新建的
	public static final int TYPE_IMPORT = 1;//导入的
	public static final int TYPE_SYNC = 2;//同步的

	private String srcId;//源ID
	private String srcChannel;//源渠道
	/**
	 * Defaults to TYPE_CREATE, so a record built with the no-arg constructor counts as newly
	 * created until set otherwise.
	 */
	private int srcType = TYPE_CREATE;//源属性(区分该记录的作用，是创建数据的还是导入数据的等)
	private String abilityType;//能力类型
	private Map srcData;//原始数据

	
	public InfoSource() {
		super();
	}
	
	/**
	 * Leaves abilityType and srcData null.
	 */
	public InfoSource(String srcId, String srcChannel,
			int srcType) {
		super();
		this.srcId = srcId;
		this.srcChannel = srcChannel;
		this.srcType = srcType;
	}

	public String getSrcChannel() {
		return srcChannel;
	}
	public void setSrcChannel(String srcChannel) {
		this.srcChannel = srcChannel;
	}
	public String getSrcId() {
		return srcId;
	}
	public void setSrcId(String srcId) {
		this.srcId = srcId;
	}
	public int getSrcType() {
		return srcType;
	}
	public void setSrcType(int srcType) {
		this.srcType = srcType;
	}

	public String getAbilityType() {
		return abilityType;
	}

	public void setAbilityType(String abilityType) {
		this.abilityType = abilityType;
	}

	public Map getSrcData() {
		return srcData;
	}

	public void setSrcData(Map srcData) {
		this.srcData = srcData;
	}
}
