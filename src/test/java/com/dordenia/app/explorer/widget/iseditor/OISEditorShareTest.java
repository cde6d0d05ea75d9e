/*
 * Checks sharing an information snippet by mail through the channel service, with GreenMail as the
 * mail server, and checks that an original-format share writes its attachment. Setup runs once: it
 * starts the shared editor test base, starts a GreenMail SMTP/POP3 server on free ports with one
 * user, and creates the channel service before any of its operations are called through
 * Service.execute. The mail test runs in a fixed order. A first send with no default account must
 * leave the editor open, then addDefaultAccount registers a default email account aimed at the
 * GreenMail ports, and a second send must close the editor and deliver one message. The attachment
 * test builds the share model directly, without opening a view.
 */
package com.dordenia.app.explorer.widget.iseditor;

import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.ACCOUNT;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.PATH;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.closed;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.newSnippet;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.onEdt;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.open;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.period;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.type;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.service.OriChannelService;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory.OISEditorType;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorShareModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorSharePanel;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelProtocol;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.tool.html.util.HtmlFileUtils;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 工作4：分享信息，经沟通服务以默认邮箱发出（GreenMail 作邮件服务器）
 */
class OISEditorShareTest {

	/**
	 * Serves as the GreenMail user's address and login and as the channel account name, so the
	 * account added later logs in as the user the server knows.
	 */
	static final String ADDR = "me@localhost";
	/**
	 * Started once in start and stopped once in stop, so both tests share one server and one
	 * mailbox store.
	 */
	static GreenMail mail;

	@BeforeAll
	static void start() throws Exception {
		ISEditorTestBase.start();
		// Dynamic ports avoid clashes with fixed test ports, so the real ports must be read back
		// from getSmtp and getPop3 when the account is built.
		mail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3));
		mail.start();
		mail.setUser(ADDR, ADDR, "pw");
		// Only constructed; the reference is not kept.
		new OriChannelService();
	}

	@AfterAll
	static void stop() {
		mail.stop();
	}

	/**
	 * Registers the account in two steps. preAddChnlAccount returns an account object, that object
	 * gets a channel definition with an SMTP and a POP3 protocol, and addChnlAccount stores it.
	 * The default flag is what the first phase of the mail test lacks.
	 */
	private static void addDefaultAccount() throws Exception {
		ChannelAccount acc = new ChannelAccount();
		acc.setAccountname(ADDR);
		acc.setUsername("我");
		acc.setPassword("pw");
		acc.setIsdefault(true);
		// The returned object replaces acc, so the definition set below is attached to what
		// preAddChnlAccount gave back, not to the local draft.
		acc = (ChannelAccount) Service.execute("OriChannelService.preAddChnlAccount", new JSONObject().put("CHANNELACCOUNT", acc), true);
		ChannelDef def = new ChannelDef();
		def.setDomain("localhost");
		def.setType(ChannelType.EMAIL);
		List<ChannelProtocol> ps = new ArrayList<ChannelProtocol>();
		// Reads the running server's ports, so this only works after start has run.
		ps.add(protocol("smtp", mail.getSmtp().getPort()));
		ps.add(protocol("pop3", mail.getPop3().getPort()));
		def.setProtocols(ps);
		acc.setChnldef(def);
		Service.execute("OriChannelService.addChnlAccount", new JSONObject().put("CHANNELACCOUNT", acc), true);
	}

	/**
	 * Builds a loopback protocol entry with SMTP auth off and auth "none", which matches a
	 * GreenMail server that needs no login.
	 */
	private static ChannelProtocol protocol(String name, int port) {
		ChannelProtocol p = new ChannelProtocol();
		p.setName(name);
		p.setServer("127.0.0.1");
		p.setPort(port);
		p.setSmtpauth(false);
		p.setAuth("none");
		return p;
	}

	/**
	 * Opens the share editor for one snippet. isid is a one-element list, tpid maps that id to the
	 * shared period's tpid, and ExpByOri is false, unlike the attachment test, which sets it true.
	 */
	private static OISEditorFactory openShare(String isid) throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		List<String> ids = new ArrayList<String>();
		ids.add(isid);
		data.put("isid", ids);
		Map<String, String> tpid = new HashMap<String, String>();
		tpid.put(isid, period.getTpid());
		data.put("tpid", tpid);
		data.put("ExpByOri", false);
		return open(OISEditorType.SHARE, data);
	}

	@Test
	void shareByMailNeedsDefaultAccount() throws Exception {
		String isid = newSnippet(ACCOUNT, "分享的账户");
		OISEditorFactory refused = openShare(isid);
		OISEditorSharePanel view = (OISEditorSharePanel) refused.getOISEditorView();
		onEdt(() -> {
			// The receiver is added directly as a block, so this send fails only for lack of a
			// default account.
			view.getTextReceiver().addBlock("li@mail.test");
			view.getButton("SEND").doClick();
		});
		// The waiting panel hides once the send attempt ends. Only then is it meaningful to check
		// that the editor stayed open.
		assertTrue(waitFor(() -> !view.getWaitingPanel().isVisible(), 10000));
		assertTrue(!closed(refused), "没有默认邮箱时不发送");
		// Closes the refused editor before the account exists, so the second open starts fresh.
		onEdt(() -> refused.getOISEditor().closeEditor());

		addDefaultAccount();
		ChannelContact li = new ChannelContact();
		li.setContactName("李四");
		li.setContactAddr("li@mail.test");
		// Puts the receiver into the contact book, so typing the contact's name below can be
		// resolved to the address checked at the end.
		OISEditorProcessor.addContactToPips(li, "生活内容-一般信息-一般通讯录", "", "");
		OISEditorFactory f = openShare(isid);
		OISEditorSharePanel share = (OISEditorSharePanel) f.getOISEditorView();
		onEdt(() -> {
			// The name plus a trailing space is typed, not the address. The recipient assertion
			// then shows the name was turned into the stored address.
			type(share.getTextReceiver(), "李四 ");
			share.getTextContent().setText("请看这条信息");
			share.getButton("SEND").doClick();
		});
		assertTrue(waitFor(() -> closed(f), 10000), "发出后关闭");
		// Waits up to ten seconds for exactly one incoming message.
		assertTrue(mail.waitForIncomingEmail(10000, 1));
		MimeMessage got = mail.getReceivedMessagesForDomain("li@mail.test")[0];
		// The mail subject is the snippet's title.
		assertEquals("分享的账户", got.getSubject());
		assertEquals("li@mail.test", got.getAllRecipients()[0].toString());
	}

	// 按原格式分享一条备忘（正文为 htmlx，导出成同名 .txt）：要发出的附件已写出
	@Test
	void shareNoteByOriginalFormatHasAttachment() throws Exception {
		InfoSnippet is = OISEditorProcessor.initInfoSnippet(PATH);
		is.getMainstruct().put(InfoSnippetHelper.getLocalTitleKey(is.getIstemplate()), "分享的备忘");
		UnstruData body = new UnstruData();
		body.setFormat("htmlx");
		body.setPath(new HtmlFileUtils(null).createHtmlxFile("备忘的正文"));
		is.setUnstruData(body);
		String isid = OISEditorProcessor.createInfoSnippet(is);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("isid", isid);
		// Map.of is immutable, so it is copied into a HashMap of the same type that openShare
		// builds. Note that isid here is a plain String, not a list.
		data.put("tpid", new HashMap<String, String>(Map.of(isid, period.getTpid())));
		data.put("ExpByOri", true);
		// The model is built without a view, and createAttachment is called directly.
		OISEditorShareModel model = new OISEditorShareModel(OISEditorType.SHARE, data, 800, 600);
		String attach = model.createAttachment();
		// On failure, the message shows the path the model meant to use.
		assertTrue(attach != null && new File(attach).isFile(), "附件未写出：" + model.getAttachPath());
		// The body text written into the htmlx file must reappear in the exported attachment.
		assertTrue(new String(Files.readAllBytes(new File(attach).toPath()), "UTF-8").contains("备忘的正文"));
	}
}
