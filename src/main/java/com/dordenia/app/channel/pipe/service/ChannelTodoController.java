package com.dordenia.app.channel.pipe.service;

import java.util.Date;

import org.apache.log4j.Logger;

import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

/**
 * 把消息转为待办事宜（生活内容-一般信息-一般待办事宜下的信息片段）。
 * 收到的邮件主题以“待办”开头（可带【】或[]）时自动转为待办：从现在起1小时后开始，持续1小时，不提醒。
 */
public class ChannelTodoController {

	public static final String TODO_PATH = "生活内容-一般信息-一般待办事宜";

	private static final Logger logger = OriLog.getLogger(ChannelTodoController.class);

	/**
	 * One hour in milliseconds, 3,600,000.
	 */
	private static final long HOUR = 3600 * 1000L;

	private static ChannelTodoController inst = null;

	public static synchronized ChannelTodoController getInstance() {
		if (inst == null) {
			inst = new ChannelTodoController();
		}
		return inst;
	}

	/**
	 * 收到的消息是待办时转为待办事宜
	 * 
	 * @return 新建的待办信息片段id；不是待办或未能建立时为null
	 */
	public String parseTodoMsg(ChannelMessage msg) {
		if (msg == null || !msg.isReceived() || msg.getSubject() == null) {
			return null;
		}
		String subject = msg.getSubject().trim();
		String title = null;
		// Longer markers are tried before the bare "待办", because "待办：交报告" also starts with "待办"
		// and would otherwise leave "：交报告" as the title.
		for (String prefix : new String[] { "【待办】", "[待办]", "待办：", "待办:", "待办" }) {
			if (subject.startsWith(prefix)) {
				title = subject.substring(prefix.length()).trim();
				break;
			}
		}
		// A subject that is only the marker, such as "【待办】", trims to an empty title and creates
		// nothing.
		if (title == null || title.isEmpty()) {
			return null;
		}
		Date start = new Date(System.currentTimeMillis() + HOUR);
		return toFireMessageToDo(title, start, new Date(start.getTime() + HOUR), 0);
	}

	/**
	 * 建立待办事宜
	 * 
	 * @param alarmMin 开始前多少分钟提醒，0为不提醒
	 * @return 新建的信息片段id，失败时为null
	 */
	public String toFireMessageToDo(String title, Date start, Date end, int alarmMin) {
		try {
			JSONObject init = new JSONObject();
			init.put("percname", TODO_PATH);
			// The init call picks the snippet's location from percname, and a null snippet ends
			// the method with null.
			InfoSnippet info = (InfoSnippet) Service.execute("OriExplorerService.initInfoSnippet", init, true);
			if (info == null) {
				return null;
			}
			MainStruct ms = info.getMainstruct();
			ms.put("localtitle", title);
			ms.put("procstarttime", start);
			ms.put("procendtime", end);
			// With alarmMin at 0 or below, beforetimelen is left unset, which is how parseTodoMsg
			// gets no reminder.
			if (alarmMin > 0) {
				ms.put("beforetimelen", alarmMin);
			}
			// The title goes into both the main structure and the property map.
			info.getProperty().put("localtitle", title);
			JSONObject create = new JSONObject();
			create.put("infosnippet", info);
			return (String) Service.execute("OriExplorerService.createInfoSnippet", create, true);
		} catch (Exception ex) {
			logger.error("建立待办事宜失败：" + OriLog.logStack(ex));
			return null;
		}
	}
}
