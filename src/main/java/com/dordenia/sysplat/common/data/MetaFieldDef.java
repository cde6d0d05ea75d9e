package com.dordenia.sysplat.common.data;

/**
 * 元数据字段描述，按类别查询（OriChannelService.getMetaFieldDefs）。
 */
public class MetaFieldDef {

	/** 元数据字段的类别 */
	public enum MetaFieldCategory {
	}
}
