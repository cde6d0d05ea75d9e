/*
 * Calls the information-base service over the bus to update a user. The user is wrapped in a JSON
 * object under the key PipsUser.
 */
package com.dordenia.app.setting.util;

import com.dordenia.app.explorer.data.sys.PipsUser;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import org.apache.log4j.Logger;

/**
 * 设置应用经总线调用信息库服务
 */
public class SettingProcessor {

	protected static Logger log = OriLog.getLogger(SettingProcessor.class);

	/**
	 * 更新信息库用户（如密码）
	 *
	 * @return 用户id，失败时为null
	 */
	public static String updateUserInfo(PipsUser user) {
		try {
			JSONObject info = new JSONObject();
			info.put("PipsUser", user);
			// A result that is not a String throws ClassCastException, which is caught here, so
			// the method returns null as it does for any other failure.
			return (String) Service.execute("OriExplorerService.updateUserInfo", info, true);
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			return null;
		}
	}
}
