/*
 * Declares three password-strength levels from weakest to strongest, so compareTo ranks them in
 * that order.
 */
package com.dordenia.framework.widget.basic.data;

/**
 * 密码强度
 */
public enum PasswordLevelEnum {
	WEAK, NORMAL, STRONG
}
