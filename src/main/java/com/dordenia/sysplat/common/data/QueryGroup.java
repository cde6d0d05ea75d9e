package com.dordenia.sysplat.common.data;

/**
 * 消息查询的条件组。
 */
public class QueryGroup {
}
