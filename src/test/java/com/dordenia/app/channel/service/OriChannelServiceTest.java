/*
 * End-to-end tests of the channel bus service against an in-memory MongoDB server and a local
 * GreenMail SMTP/POP3 server, both started once in start() and shut down in stop(). The tests run
 * in their declared order and share state: the first test stores accountId and the mail account,
 * later tests poll and send through that account, and test 6 deletes it, so tests 7 and 8 run with
 * no account. Requests go through call(), which builds a JSON request from key/value pairs.
 * Results are unwrapped by list(), and query arguments are built by map().
 */
package com.dordenia.app.channel.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelAppInfo;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelHandleTask;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.entity.CommSessionStatis;
import com.dordenia.app.channel.data.util.ChannelListAdapter;
import com.dordenia.app.channel.data.util.ChannelMapAdapter;
import com.dordenia.app.channel.business.access.DataAccessor;
import com.dordenia.app.channel.pipe.ChnlPipePoolEx;
import com.dordenia.data.service.SQLService;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.data.ChannelAction;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelProtocol;
import com.dordenia.sysplat.common.data.ChannelType;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * The channel's bus service on an in-memory database, with GreenMail on this machine as the mail
 * server of an account at the unknown domain "localhost".
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OriChannelServiceTest {

	static final String ADDR = "me@localhost";

	static MongoServer server;
	static GreenMail mail;
	/**
	 * Id returned by addChnlAccount in test 1 and used as the account filter by later tests.
	 */
	static String accountId;

	@BeforeAll
	static void start() throws Exception {
		// The Mongo server binds to a free port, and the DAO is then pointed at that port so every
		// service query hits the in-memory backend.
		server = new MongoServer(new MemoryBackend());
		InetSocketAddress addr = server.bind();
		SQLService.getDao().execute("set host = 127.0.0.1:" + addr.getPort());
		// SMTP and POP3 get dynamic ports, so the account's protocols must read the real ports
		// back from mail.getSmtp() and mail.getPop3().
		mail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3));
		mail.start();
		mail.setUser(ADDR, ADDR, "pw");
		// The service is constructed only after the database and mail server are up, and before
		// any test calls it by name through the bus.
		new OriChannelService();
	}

	@AfterAll
	static void stop() {
		mail.stop();
		server.shutdownNow();
	}

	/**
	 * Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException on
	 * keyValues[i + 1], and a non-String key throws ClassCastException.
	 */
	static Object call(String method, Object... keyValues) throws Exception {
		JSONObject request = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			request.put((String) keyValues[i], keyValues[i + 1]);
		}
		return Service.execute("OriChannelService." + method, request, true);
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> list(Object result) {
		return ((ChannelListAdapter) result).getInnerList();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	static ChannelMapAdapter map(Object... keyValues) {
		HashMap m = new HashMap();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put(keyValues[i], keyValues[i + 1]);
		}
		return new ChannelMapAdapter(m);
	}

	/**
	 * Points one protocol at loopback with SMTP authentication off, so only the port differs
	 * between the smtp and pop3 entries.
	 */
	static ChannelProtocol protocol(String name, int port) {
		ChannelProtocol p = new ChannelProtocol();
		p.setName(name);
		p.setServer("127.0.0.1");
		p.setPort(port);
		p.setSmtpauth(false);
		p.setAuth("none");
		return p;
	}

	// Job 1: channel definitions come from channel.json; an account at an unknown domain gets its own definition.
	@Test
	@Order(1)
	void definitionsAndAccount() throws Exception {
		ChannelDef qq = (ChannelDef) call("getChannelDefineByDomain", "domain", "qq.com", "type", "email");
		assertEquals("email_qq.com", qq.getName());
		assertTrue(qq.getActions().contains(ChannelAction.SEND));
		assertNotNull(call("getChannelDefineByName", "name", "sns_weibo"));

		ChannelAccount acc = new ChannelAccount();
		acc.setAccountname(ADDR);
		acc.setUsername("我");
		acc.setPassword("pw");
		acc.setIsdefault(true);
		acc = (ChannelAccount) call("preAddChnlAccount", "CHANNELACCOUNT", acc);
		// The account comes back with no definition because none exists for localhost, so the test
		// builds one from the two GreenMail ports.
		assertNull(acc.getChnldef(), "localhost有没有现成的通道定义");
		ChannelDef def = new ChannelDef();
		def.setDomain("localhost");
		def.setType(ChannelType.EMAIL);
		List<ChannelProtocol> ps = new ArrayList<ChannelProtocol>();
		ps.add(protocol("smtp", mail.getSmtp().getPort()));
		ps.add(protocol("pop3", mail.getPop3().getPort()));
		def.setProtocols(ps);
		acc.setChnldef(def);
		accountId = (String) call("addChnlAccount", "CHANNELACCOUNT", acc);
		assertNotNull(accountId);
		// Adding the same account a second time returns null instead of a new id.
		assertNull(call("addChnlAccount", "CHANNELACCOUNT", acc), "同一账号不能重复添加");

		List<ChannelAccount> accounts = list(call("queryChnlAccount", "QUERY", map("isdefault", true)));
		assertEquals(1, accounts.size());
		// The definition name is type plus domain, the same pattern as "email_qq.com" above.
		assertEquals("email_localhost", accounts.get(0).getChnldefref());
		assertEquals(2, accounts.get(0).getChnldef().getProtocols().size());
		assertNotNull(accounts.get(0).getLastReceivedDate());
	}

	// Job 1: poll the GreenMail inbox; the sender becomes a contact; read, search, trash, restore, delete.
	@Test
	@Order(2)
	void pollAndMessages() throws Exception {
		// The Chinese display name is MIME-encoded so the From header stays ASCII; test 2 later
		// expects it decoded as the contact name.
		GreenMailUtil.sendTextEmail(ADDR, MimeUtility.encodeWord("张三") + " <zhang@example.org>", "会议通知", "明天开会", mail.getSmtp().getServerSetup());
		ChannelAccount acc = ChnlPipePoolEx.getInstance().getDefaultMailAccount();
		// The first poll stores exactly the one message just sent; the second poll finds it
		// already stored and returns 0.
		assertEquals(1, ChnlPipePoolEx.getInstance().pollAccounts(List.of(acc)));
		assertEquals(0, ChnlPipePoolEx.getInstance().pollAccount(acc), "已收过的邮件不再入库");

		List<ChannelMessage> msgs = list(call("queryMessageBySql", "MSGQUERYSQL", "subject like '%会议%'"));
		assertEquals(1, msgs.size());
		ChannelMessage m = msgs.get(0);
		assertEquals("email_localhost", m.getChannelName());
		assertTrue(((String) call("parseMessage", "MESSAGEID", m.getMessageID(), "IGNOREIMG", true)).contains("明天开会"));
		List<ChannelContact> contacts = list(call("queryChannelContact", "CHNLCONTACT", map("contactAddr", "zhang@example.org")));
		assertEquals("张三", contacts.get(0).getContactName());
		// fromAddr holds the contact's id, not the raw mail address.
		assertEquals(contacts.get(0).getContactId(), m.getFromAddr());
		assertEquals(1, call("queryMessageUnreadNum", "QUERY", map("accountID", accountId, "contactID", m.getFromAddr())));

		// Setting flags.SEEN to 1 marks the message read, which drops the unread count from 1 to
		// 0.
		call("amendMessage", "MESSAGEID", m.getMessageID(), "OPERDATA", map("flags.SEEN", 1));
		assertEquals(0, call("queryMessageUnreadNum", "QUERY", map("accountID", accountId, "contactID", m.getFromAddr())));

		// The first delete only moves the message to the trash, so the count is 0, and restore
		// brings it back to 1. The two deletes that follow empty even the unfiltered query, while
		// queryMessageBarathrum still returns a record by that id.
		call("delMessage", "MESSAGEID", m.getMessageID());
		assertEquals(0, call("queryMessageNum", "QUERY", map("accountID", accountId)), "先移到垃圾箱");
		call("restoreMessage", "MESSAGEID", m.getMessageID());
		assertEquals(1, call("queryMessageNum", "QUERY", map("accountID", accountId)));
		call("delMessage", "MESSAGEID", m.getMessageID());
		call("delMessage", "MESSAGEID", m.getMessageID());
		assertTrue(list(call("queryMessageBySql", "MSGQUERYSQL", "")).isEmpty());
		assertNotNull(call("queryMessageBarathrum", "MSGID", m.getMessageID()));
		// A permanently deleted message is not fetched again from the POP3 inbox.
		assertEquals(0, ChnlPipePoolEx.getInstance().pollAccount(acc), "彻底删除的邮件不再收回");
	}

	// Job 1: share a snippet by mail with its attachment; the sent copy is kept as a send message.
	@Test
	@Order(3)
	void sendShareWithAttachment() throws Exception {
		File att = File.createTempFile("share", ".txt");
		Files.write(att.toPath(), "附件内容".getBytes(StandardCharsets.UTF_8));
		JSONObject req = new JSONObject();
		// Recipient format is name<address> with a trailing semicolon.
		req.put("destpersonname", "李四<li@localhost>;");
		req.put("localtitle", "读书笔记");
		req.put("dcontent", "第一章");
		req.put("filename", att.getPath());
		req.put("SYNC", true);
		assertEquals(Boolean.TRUE, Service.execute("OriChannelService.sendShareISMessage", req, true));

		// The count is a total across tests: the test-2 message already makes 1, so the share is
		// read at index 1 once the SYNC send has returned.
		assertTrue(mail.waitForIncomingEmail(5000, 1));
		MimeMessage got = mail.getReceivedMessagesForDomain("localhost")[1];
		assertEquals("读书笔记", got.getSubject());
		MimeMultipart mp = (MimeMultipart) got.getContent();
		// Two parts: the text body and the attached temp file, which keeps its own file name.
		assertEquals(2, mp.getCount());
		assertEquals(att.getName(), mp.getBodyPart(1).getFileName());

		List<ChannelMessage> sent = list(call("queryMessageBySql", "MSGQUERYSQL", "type = 'send'"));
		assertEquals(1, sent.size());
		// The stored sent copy is flagged SEEN = 1, so it never counts as unread.
		assertEquals(1, (int) sent.get(0).getFlags().get("SEEN"));
		att.delete();
	}

	// Job 1: sendISMessage builds the subject from label, title, serial and version and sends in the background.
	@Test
	@Order(4)
	void sendISMessage() throws Exception {
		JSONObject data = new JSONObject();
		data.put("destpersonname", "li@localhost");
		data.put("dcontent", "a < b");
		data.put("label", "周报");
		data.put("localtitle", "第3周");
		data.put("serialno", "2");
		data.put("version", "1");
		data.put("inhertitle", "生活内容-工作主业-工作总结汇报");
		JSONObject req = new JSONObject();
		req.put("otype", "insert");
		req.put("appid", "is-1");
		req.put("data", data);
		assertEquals("is-1", Service.execute("OriChannelService.sendISMessage", req, true));
		// Three messages in total are expected: the test-2 mail, the share from test 3, and this
		// one, which arrives in the background.
		assertTrue(mail.waitForIncomingEmail(5000, 3));
		MimeMessage got = mail.getReceivedMessagesForDomain("localhost")[2];
		// The expected subject drops the first segment of inhertitle, then appends label, title,
		// serial number and "V" plus version, joined by underscores.
		assertEquals("工作主业-工作总结汇报-周报_第3周_2_V1", got.getSubject());
		String html = (String) ((MimeMultipart) got.getContent()).getBodyPart(0).getContent();
		// Body text is HTML-escaped, so "<" arrives as "&lt;".
		assertTrue(html.contains("a &lt; b"));
	}

	// Job 1: contacts, pipe tasks, app info, statistics and binaries.
	@Test
	@Order(5)
	void contactsTasksInfoStatisBinaries() throws Exception {
		ChannelContact c = new ChannelContact();
		c.setContactType("Email");
		c.setContactAddr("wang@example.org");
		c.setContactName("王五");
		c.setContactId(c.generateContactId(c.getContactAnchor()));
		String cid = (String) call("addChannelContact", "CHNLCONTACT", c);
		assertNotNull(cid);
		assertNull(call("addChannelContact", "CHNLCONTACT", c));
		// The id returned by the add is set on the object so the amend targets the stored row.
		c.setId(cid);
		c.setContactName("王五一");
		call("amendChannelContact", "CHNLCONTACT", c);
		assertEquals("王五一", ((ChannelContact) list(call("queryChnlContactBySql", "CONTACTQUERYSQL", "contactAddr = 'wang@example.org'")).get(0)).getContactName());
		call("delChannelContact", "CHNLCONTACT", cid);
		assertTrue(list(call("queryChannelContact", "CHNLCONTACT", map("contactAddr", "wang@example.org"))).isEmpty());

		String taskNo = (String) call("addBatchChannelPoolTask", "ACCOUNTIDS", new ChannelListAdapter(List.of(accountId)));
		// The task number carries the "AP_" prefix for an account-poll task. It reports as running
		// until updateChnlTaskHandeled marks it handled.
		assertTrue(taskNo.startsWith("AP_"));
		assertEquals(Boolean.TRUE, call("checkChnlTaskRunning", "TASKTYPE", ChannelHandleTask.TaskType.AccountPoll));
		call("updateChnlTaskHandeled", "CHANNELTASK", taskNo);
		assertEquals(Boolean.FALSE, call("checkChnlTaskRunning", "TASKTYPE", ChannelHandleTask.TaskType.AccountPoll));

		ChannelAppInfo info = new ChannelAppInfo();
		info.setInfoName("ChannelAppInit");
		info.setInfoStatus(ChannelAppInfo.InfoStatus.COMPLETEED);
		assertNotNull(call("addChnlAppInfo", "CHNLAPPINFO", info));
		// A second app info with the same content is rejected with null.
		assertNull(call("addChnlAppInfo", "CHNLAPPINFO", info));

		CommSessionStatis css = new CommSessionStatis();
		css.setContactId("c1");
		css.plusStatis("STATIS_TYPE_RECEIVE", 1);
		// The statistics row is saved directly through DataAccessor, and only the amend and the
		// query go through the bus.
		String cssid = DataAccessor.getInstance().saveUpdateEntity(css);
		// The dotted key changes only the STATIS_TYPE_RECEIVE entry, from 1 to 5.
		call("amendCommSessionStatis", "CSSID", cssid, "OPERDATA", map("statisInfo.STATIS_TYPE_RECEIVE", 5));
		List<CommSessionStatis> rows = list(call("queryCommSession", "QUERY", map("contactId", "c1"), "INFO", map()));
		assertEquals(5, (int) rows.get(0).getStatisInfo().get("STATIS_TYPE_RECEIVE"));

		File f = File.createTempFile("bin", ".txt");
		Files.write(f.toPath(), "二进制".getBytes(StandardCharsets.UTF_8));
		// The file is stored in the named database and an id comes back; that id, not the path, is
		// used to write the bytes back out to target.
		String fileId = (String) call("setBinaryDataToDB", "FILENAME", f.getPath(), "DBNAME", "dordenia_tempdb");
		File target = new File(f.getPath() + ".out");
		call("getBinaryDataFromDB", "FILENAME", fileId, "DBNAME", "dordenia_tempdb", "TARGETNAME", target.getPath());
		assertEquals("二进制", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
		f.delete();
		target.delete();
	}

	// Job 1: deleting the last account removes its messages and the app's init record.
	@Test
	@Order(6)
	void deleteAccount() throws Exception {
		ChannelAccount acc = ChnlPipePoolEx.getInstance().getDefaultMailAccount();
		// Deleting the last account also removes its messages and the ChannelAppInit record added
		// in test 5.
		assertEquals(Boolean.TRUE, call("delChnlAccount", "CHANNELACCOUNT", acc));
		assertTrue(list(call("queryChnlAccount", "QUERY", map())).isEmpty());
		assertTrue(list(call("queryMessageBySql", "MSGQUERYSQL", "accountId = '" + accountId + "'")).isEmpty());
		assertTrue(list(call("queryChnlAppInfo", "CHNLAPPINFO", map("infoName", "ChannelAppInit"))).isEmpty());
		// With no account left, sendMial returns false.
		assertFalse(ChnlPipePoolEx.getInstance().sendMial(new ChannelMessage(), true, null), "没有账号时不能发送");
	}

	// Job 1: an address with an apostrophe is looked up like any other.
	@Test
	@Order(7)
	void contactWithApostropheIsFound() throws Exception {
		ChannelContact c = new ChannelContact();
		c.setContactType("Email");
		// The apostrophe in the address must not stop the map-based lookup from matching exactly
		// one contact.
		c.setContactAddr("o'neil@example.org");
		c.setContactName("奥尼尔");
		c.setContactId(c.generateContactId(c.getContactAnchor()));
		assertNotNull(call("addChannelContact", "CHNLCONTACT", c));
		List<ChannelContact> found = list(call("queryChannelContact", "CHNLCONTACT", map("contactAddr", "o'neil@example.org")));
		assertEquals(1, found.size());
		assertEquals("奥尼尔", found.get(0).getContactName());
	}

	// Job 1: amending a map field by its own name replaces the whole map.
	@Test
	@Order(8)
	void amendReplacesWholeMapField() throws Exception {
		CommSessionStatis css = new CommSessionStatis();
		css.setContactId("c2");
		css.plusStatis("STATIS_TYPE_RECEIVE", 1);
		String cssid = DataAccessor.getInstance().saveUpdateEntity(css);
		HashMap<String, Integer> statis = new HashMap<String, Integer>();
		statis.put("STATIS_TYPE_RECEIVE", 7);
		// Using the field's own name instead of a dotted key replaces the whole statistics map, so
		// the value becomes 7 rather than being merged with 1.
		call("amendCommSessionStatis", "CSSID", cssid, "OPERDATA", map("statisInfo", statis));
		List<CommSessionStatis> rows = list(call("queryCommSession", "QUERY", map("contactId", "c2"), "INFO", map()));
		assertEquals(7, (int) rows.get(0).getStatisInfo().get("STATIS_TYPE_RECEIVE"));
	}
}
