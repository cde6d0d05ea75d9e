/*
 * Drives mail sending and polling on top of EMailPipe and hands the results to storage services
 * through CallServiceUtil. A send builds the MIME message first and then delivers it either
 * immediately or on a background thread. It records the sent copy with backOutMessage and can post
 * a result notice to the message center. A poll registers one task for a batch of accounts,
 * fetches each inbox, filters each mail and saves the rest through saveMessage, then marks the
 * task handled. A single lazily created instance owns both worker threads.
 */
package com.dordenia.app.channel.pipe;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.util.ChannelListAdapter;
import com.dordenia.app.channel.data.util.ChannelMapAdapter;
import com.dordenia.app.channel.pipe.mail.EMailPipe;
import com.dordenia.app.channel.pipe.storage.CallServiceUtil;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

/**
 * 通道管道池：发送消息、收取账号的新消息（邮件通道经javax.mail）。
 * 收到的消息经OriChannelService.saveMessage入库，发出的消息经backOutMessage留底。
 */
public class ChnlPipePoolEx {

	private static final Logger logger = OriLog.getLogger(ChnlPipePoolEx.class);

	private static ChnlPipePoolEx inst = null;

	/**
	 * Single daemon thread, so queued sends run one at a time in submission order and never keep
	 * the JVM alive on their own.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "ChannelMailSender");
		t.setDaemon(true);
		return t;
	});

	/**
	 * A separate single daemon thread for polls, so a long poll does not delay sends and two polls
	 * never overlap.
	 */
	private final ExecutorService poller = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "ChannelMailPoller");
		t.setDaemon(true);
		return t;
	});

	public static synchronized ChnlPipePoolEx getInstance() {
		if (inst == null) {
			inst = new ChnlPipePoolEx();
		}
		return inst;
	}

	/**
	 * 用默认邮件账号发送消息。sync为假时在后台发送，邮件（含附件内容）在返回前已生成。
	 * notifyData中toMsgCenter为真时，把notifyTitleSucc/notifyContentSucc或notifyTitleError/notifyContentError发到消息中心。
	 * 
	 * @return 同步时为是否发出；异步时为邮件是否已生成并交给后台
	 */
	public boolean sendMial(ChannelMessage msg, boolean sync, JSONObject notifyData) {
		ChannelAccount account = getDefaultMailAccount();
		if (account == null) {
			logger.error("没有可用的默认邮件账号，消息未发送");
			notifyResult(notifyData, false);
			return false;
		}
		return sendMail(account, msg, sync, notifyData);
	}

	/**
	 * 用指定账号发送消息
	 */
	public boolean sendMail(final ChannelAccount account, final ChannelMessage msg, boolean sync, final JSONObject notifyData) {
		final MimeMessage mm;
		try {
			// The message is built on the caller's thread in both modes. Bad addresses or
			// unreadable attachment files therefore fail here with false before anything is
			// queued.
			mm = EMailPipe.buildMessage(account, msg);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			notifyResult(notifyData, false);
			return false;
		}
		if (sync) {
			return doSend(account, msg, mm, notifyData);
		}
		// The async path returns true once the send is queued. The send result is dropped, so a
		// later failure shows only in the log and in the optional notice.
		sender.submit(() -> doSend(account, msg, mm, notifyData));
		return true;
	}

	private boolean doSend(ChannelAccount account, ChannelMessage msg, MimeMessage mm, JSONObject notifyData) {
		try {
			EMailPipe.send(account, mm);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
			notifyResult(notifyData, false);
			return false;
		}
		try {
			// Mutates the caller's message after a successful send. It fills in the Message-ID
			// header that was assigned when buildMessage saved changes, unless an id was already
			// set.
			if (msg.getMessageID() == null) {
				msg.setMessageID(mm.getMessageID());
			}
			msg.setSentDate(new Date());
			msg.setReceivedDate(msg.getSentDate());
			msg.setClazz("Email");
			msg.setChannelName(account.getChnldefref());
			msg.setContentType("text/html");
			JSONObject req = new JSONObject();
			req.put("MESSAGE", msg);
			req.put("ACTION", "CHANNEL_SEND");
			req.put("CHANNELACCOUNT", account);
			// A failure to record the sent copy is only logged; the mail has already gone out, so
			// the method still reports success.
			CallServiceUtil.getInstance().callService("backOutMessage", req);
		} catch (Exception ex) {
			logger.error("已发送的消息留底失败：" + OriLog.logStack(ex));
		}
		notifyResult(notifyData, true);
		return true;
	}

	private void notifyResult(JSONObject notifyData, boolean ok) {
		if (notifyData == null || !notifyData.optBoolean("toMsgCenter")) {
			return;
		}
		Message m = new Message();
		m.setSource("OriChannel");
		m.setType(0);
		m.setTitle(notifyData.optString(ok ? "notifyTitleSucc" : "notifyTitleError"));
		m.setContent(notifyData.optString(ok ? "notifyContentSucc" : "notifyContentError"));
		m.setCreatetime(new Date());
		m.setNotifytime(new Date());
		MessageCenter.getInstance().sendMessage(m);
	}

	/**
	 * 默认的有效邮件账号；没有默认时取第一个有效邮件账号
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ChannelAccount getDefaultMailAccount() {
		try {
			HashMap filter = new HashMap();
			filter.put("status", ChannelAccount.ChnlAccountStatus.ACTIVE.getName());
			List<ChannelAccount> accounts = (List<ChannelAccount>) CallServiceUtil.getInstance().callService("queryChnlAccount",
					"QUERY", new ChannelMapAdapter(filter));
			ChannelAccount first = null;
			// Only email accounts count. The first one flagged as default wins at once; otherwise
			// the first email account in query order is returned, or null when there is none.
			for (ChannelAccount acc : accounts) {
				if (!ChannelType.EMAIL.equals(acc.getChannelType())) {
					continue;
				}
				if (Boolean.TRUE.equals(acc.getIsdefault())) {
					return acc;
				}
				if (first == null) {
					first = acc;
				}
			}
			return first;
		} catch (Exception ex) {
			// Any failure in the query or the scan is logged and reported as no account, which
			// sendMial turns into a false result.
			logger.error(OriLog.logStack(ex));
			return null;
		}
	}

	/**
	 * 收取一个账号的新消息并入库：跳过早于账号最近收取时间的、本地已彻底删除的消息；入库时按messageID去重。
	 * 
	 * @return 新入库的消息数
	 */
	public int pollAccount(final ChannelAccount account) throws Exception {
		final Date since = account.getLastReceivedDate();
		final int[] saved = { 0 };
		EMailPipe.receive(account, (cm, total, current) -> {
			// Mail sent before the account's last received date is skipped; mail without a sent
			// date is always kept.
			if (since != null && cm.getSentDate() != null && cm.getSentDate().before(since)) {
				return true;
			}
			if (CallServiceUtil.getInstance().callService("queryMessageBarathrum", "MSGID", cm.getMessageID()) != null) {
				return true;
			}
			JSONObject req = new JSONObject();
			req.put("MESSAGE", cm);
			req.put("needNotifyPoll", Boolean.TRUE);
			req.put("totalNum", total);
			req.put("currentNum", current);
			req.put("accountName", account.getAccountname());
			Object id = CallServiceUtil.getInstance().callService("saveMessage", req);
			if (id != null) {
				saved[0]++;
			}
			return true;
		});
		return saved[0];
	}

	/**
	 * 作为一个收取任务收取几个账号：登记任务，逐个收取，完成后标记任务已处理。
	 * 
	 * @return 新入库的消息数
	 */
	public int pollAccounts(List<ChannelAccount> accounts) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (ChannelAccount acc : accounts) {
			ids.add(acc.getId());
		}
		// An exception here propagates before any account is polled, and no task is marked
		// handled.
		String taskNo = (String) CallServiceUtil.getInstance().callService("addBatchChannelPoolTask", "ACCOUNTIDS",
				new ChannelListAdapter(ids));
		int n = 0;
		try {
			for (ChannelAccount acc : accounts) {
				try {
					n += pollAccount(acc);
				} catch (Exception ex) {
					logger.error("收取" + acc.getAccountname() + "失败：" + OriLog.logStack(ex));
				}
			}
		} finally {
			if (taskNo != null) {
				CallServiceUtil.getInstance().callService("updateChnlTaskHandeled", "CHANNELTASK", taskNo);
			}
		}
		return n;
	}

	/**
	 * 在后台收取几个账号
	 */
	public void pollAccountsAsync(final List<ChannelAccount> accounts) {
		poller.submit(() -> {
			try {
				pollAccounts(accounts);
			} catch (Exception ex) {
				logger.error(OriLog.logStack(ex));
			}
		});
	}
}
