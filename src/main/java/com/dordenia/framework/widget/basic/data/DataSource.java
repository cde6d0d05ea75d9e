/*
 * Tells apart items from the local file system (System) and items from a phone (Phone).
 */
package com.dordenia.framework.widget.basic.data;

/**
 * 文件的来源：本机文件系统或手机
 */
public enum DataSource {
	System, Phone
}
