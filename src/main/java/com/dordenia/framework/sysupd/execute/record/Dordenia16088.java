/*
 * Runs one data migration from its constructor. It calls the same timeflow old-data handler as the
 * other task, passing its own fixed version key, and logs the result. Any exception from the call
 * propagates out of the constructor.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * 升级执行项1.6.088（见/DordeniaUpdExecute.xml）：时间流旧数据处理，重建纪念日的主卡片、卡片关系与逐年卡片编号。
 * 由UpdExecute在登录时创建，构造即执行；失败时抛出异常，该项不记为已执行。
 */
public class Dordenia16088 {

	protected static Logger log = OriLog.getLogger(Dordenia16088.class);

	public Dordenia16088() throws Exception {
		Object ret = Service.execute("TimeflowMoniterService.handleOldData",
				new JSONObject().put("DORDENIA_VESION_NO", "1.6.088_Release_20170306"), true);
		log.info("handle timeflow old data : " + ret);
	}
}
