package com.dordenia.sysplat.common.data;

/**
 * 消息查询结果集的附加信息。
 */
public class RecordSetAddition {
}
