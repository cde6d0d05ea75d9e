/*
 * Runs one data migration from its constructor. It calls the timeflow service's old-data handler
 * with a fixed version key and logs whatever result comes back. Any exception from the call
 * propagates out of the constructor.
 */
package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * 升级执行项1.4.086（见/DordeniaUpdExecute.xml）：时间流旧数据处理，为已有的待办时间卡补记同步记录。
 * 由UpdExecute在登录时创建，构造即执行；失败时抛出异常，该项不记为已执行。
 */
public class Dordenia14086 {

	protected static Logger log = OriLog.getLogger(Dordenia14086.class);

	public Dordenia14086() throws Exception {
		Object ret = Service.execute("TimeflowMoniterService.handleOldData",
				new JSONObject().put("DORDENIA_VESION_NO", "1.4.086_Release_20161118"), true);
		log.info("handle timeflow old data : " + ret);
	}
}
