/*
 * Forwards calls to OriChannelService methods by prefixing the method name, replacing
 * ChannelListAdapter results with their inner list. Other results and any exception pass through
 * unchanged, and the second overload first builds a one-key request.
 */
package com.dordenia.app.channel.pipe.storage;

import com.dordenia.app.channel.data.util.ChannelListAdapter;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;

/**
 * 管道调用沟通服务（OriChannelService）的入口。列表结果去掉ChannelListAdapter包装，直接返回List。
 */
public class CallServiceUtil {

	private static CallServiceUtil inst = null;

	public static synchronized CallServiceUtil getInstance() {
		if (inst == null) {
			inst = new CallServiceUtil();
		}
		return inst;
	}

	/**
	 * 调用OriChannelService的方法；返回码不为1时抛出异常
	 */
	public Object callService(String method, JSONObject request) throws Exception {
		// For example, method "queryMessageBySql" calls "OriChannelService.queryMessageBySql".
		Object ret = Service.execute("OriChannelService." + method, request, true);
		if (ret instanceof ChannelListAdapter) {
			return ((ChannelListAdapter) ret).getInnerList();
		}
		return ret;
	}

	/**
	 * 以一个参数调用OriChannelService的方法
	 */
	public Object callService(String method, String key, Object value) throws Exception {
		JSONObject request = new JSONObject();
		request.put(key, value);
		return callService(method, request);
	}
}
