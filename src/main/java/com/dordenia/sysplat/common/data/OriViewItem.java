package com.dordenia.sysplat.common.data;

/**
 * 消息查询（物化视图）结果中的一项。
 */
public class OriViewItem {
}
