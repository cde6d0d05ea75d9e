/*
 * Six change kinds for contact session statistics, covering receipt, sending, drafts and trashing.
 */
package com.dordenia.app.channel.data.entity;

/**
 * 联系人会话统计的变更类型。
 */
public enum CttSttOperType {

	TO_RECEIVE, TO_SEND, TO_DRAFT, DRAFT_TO_NORMAL, DRAFT_TO_TRASHED, NORMAL_TO_TRASHED

}
