/*
 * Static front for the channel UI: each method builds a JSONObject request, calls the matching
 * OriChannelService method through call, and adapts the result. List results go through unwrap, so
 * callers get the inner list, or a new empty one when the service returns anything other than a
 * ChannelListAdapter. Most methods catch and log exceptions and return an empty or zero value,
 * while the two SQL-text queries let exceptions reach the caller. Default account lookup goes to
 * the pipe pool, and to-do creation goes to ChannelTodoController.
 */
package com.dordenia.app.channel.processor;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.util.ChannelListAdapter;
import com.dordenia.app.channel.data.util.ChannelMapAdapter;
import com.dordenia.app.channel.pipe.ChnlPipePoolEx;
import com.dordenia.app.channel.pipe.service.ChannelTodoController;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

/**
 * 沟通界面调用沟通服务的入口。
 */
public class ChannelProcessor {

	private static final Logger logger = OriLog.getLogger(ChannelProcessor.class);

	private static Object call(String method, JSONObject request) throws Exception {
		return Service.execute("OriChannelService." + method, request, true);
	}

	@SuppressWarnings("rawtypes")
	private static List unwrap(Object ret) {
		// Any other result, including null, becomes a new empty list.
		return ret instanceof ChannelListAdapter ? ((ChannelListAdapter) ret).getInnerList() : new ArrayList();
	}

	/** 默认的有效邮件账号，没有时为null */
	public static ChannelAccount getMailDefaultChnlAccount() {
		return ChnlPipePoolEx.getInstance().getDefaultMailAccount();
	}

	/** 有效账号（未删除、状态有效） */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List<ChannelAccount> queryAccounts() {
		try {
			// Only the status filter is sent, set to the ACTIVE status name.
			HashMap filter = new HashMap();
			filter.put("status", ChannelAccount.ChnlAccountStatus.ACTIVE.getName());
			JSONObject req = new JSONObject();
			// Maps are wrapped in ChannelMapAdapter before going into the request, here and in the
			// other map-based calls.
			req.put("QUERY", new ChannelMapAdapter(filter));
			return unwrap(call("queryChnlAccount", req));
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return new ArrayList<ChannelAccount>();
		}
	}

	/** 账号在收件箱中的消息数（query中accountID） */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Integer queryMessageNum(HashMap<String, Object> query) {
		try {
			JSONObject req = new JSONObject();
			req.put("QUERY", new ChannelMapAdapter((HashMap) query));
			// The result is cast straight to Integer; any failure, including a failed cast, is
			// logged and gives 0.
			return (Integer) call("queryMessageNum", req);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			return 0;
		}
	}

	/** 按条件文字（MSGQUERYSQL）查询消息 */
	@SuppressWarnings("unchecked")
	public static List<ChannelMessage> queryMessageBySql(JSONObject query) throws Exception {
		return unwrap(call("queryMessageBySql", query));
	}

	/** 按条件文字（CONTACTQUERYSQL）查询联系人 */
	@SuppressWarnings("unchecked")
	public static List<ChannelContact> queryChnlContactBySql(JSONObject query) throws Exception {
		return unwrap(call("queryChnlContactBySql", query));
	}

	/** 消息的显示HTML */
	public static String parseMessage(String messageID) {
		try {
			JSONObject req = new JSONObject();
			req.put("MESSAGEID", messageID);
			// IGNOREIMG is FALSE, so images are not asked to be left out of the rendered HTML.
			req.put("IGNOREIMG", Boolean.FALSE);
			return (String) call("parseMessage", req);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			// A failure yields an empty string, so the reader shows a blank page instead of the
			// caller getting an exception.
			return "";
		}
	}

	/** 改消息的一个标志位（如SEEN、TRASHED） */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void amendMessageFlag(String messageID, String flag, int value) {
		try {
			HashMap kvs = new HashMap();
			// The flag name becomes a dotted key; flag "SEEN" with value 1 sends {"flags.SEEN": 1}
			// as OPERDATA.
			kvs.put("flags." + flag, value);
			JSONObject req = new JSONObject();
			req.put("MESSAGEID", messageID);
			req.put("OPERDATA", new ChannelMapAdapter(kvs));
			call("amendMessage", req);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/** 删除消息：先移到垃圾箱，垃圾箱中的彻底删除 */
	public static void delMessage(String messageID) {
		try {
			JSONObject req = new JSONObject();
			req.put("MESSAGEID", messageID);
			call("delMessage", req);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/** 批量删除：filters中flags.TRASHED为0的移到垃圾箱，为1的彻底删除 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void delBatchMgs(HashMap<String, Object> filters) {
		try {
			JSONObject req = new JSONObject();
			req.put("filters", new ChannelMapAdapter((HashMap) filters));
			call("delBatchMgs", req);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/** 把账号的收件全部标为已读 */
	public static void markAllRead(String accountID) {
		try {
			JSONObject req = new JSONObject();
			req.put("accountID", accountID);
			// The read value is sent as the string "1".
			req.put("read", "1");
			call("updateMessageReadFlags", req);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
	}

	/** 把消息转为待办事宜 */
	public static void toFireMessageToDo(String title, Date start, Date end, int alarmMin) {
		// The new snippet id returned by the controller is dropped.
		ChannelTodoController.getInstance().toFireMessageToDo(title, start, end, alarmMin);
	}
}
