/*
 * Eagerly created singleton that holds no state; getDao returns whatever SQLService.getDao() gives
 * on each call.
 */
package com.dordenia.app.channel.business.storage;

import com.dordenia.data.service.SQLService;

/**
 * 沟通模块的数据存储入口：即数据服务SQLService。
 */
public class DatastoreUtil {

	private static final DatastoreUtil inst = new DatastoreUtil();

	public static DatastoreUtil getDatastore() {
		return inst;
	}

	public SQLService getDao() {
		return SQLService.getDao();
	}
}
