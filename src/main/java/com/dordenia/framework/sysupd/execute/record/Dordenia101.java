package com.dordenia.framework.sysupd.execute.record;

import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * 升级执行项1.0.1（见/DordeniaUpdExecute.xml）：把已有邮件账号的存放路径改为一般备忘杂记。
 * 由UpdExecute在登录时创建，构造即执行；失败时抛出异常，该项下次登录再执行。
 */
public class Dordenia101 {

	protected static Logger log = OriLog.getLogger(Dordenia101.class);

	public Dordenia101() throws Exception {
		Object ret = Service.execute("DordeniaSysManageService.updateChannelOldData", new JSONObject(), true);
		log.info("update channel old data : " + ret);
	}
}
