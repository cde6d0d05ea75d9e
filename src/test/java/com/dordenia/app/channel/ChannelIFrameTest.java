/*
 * Drives the channel app end to end through its Swing UI. start() brings up an in-memory database,
 * a GreenMail SMTP/POP3 server with two users, the three services, a registered user with a time
 * period, one waiting mail, and a desktop window. The ordered tests share the static frame, model
 * and period, and each relies on what earlier ones left: the account and mails from order 1, the
 * contacts and the open write tab from order 6. Swing work runs on the event thread through onEdt,
 * and results that arrive later are awaited with waitFor.
 */
package com.dordenia.app.channel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.type;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.dordenia.app.channel.cache.ChannelNativeCache;
import com.dordenia.app.channel.constant.ChannelClientConstants;
import com.dordenia.app.channel.controller.ChannelAccountChangeCtlr;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.processor.ChannelProcessor;
import com.dordenia.app.channel.service.OriChannelService;
import com.dordenia.app.channel.view.channel.ChannelDesktopPane;
import com.dordenia.app.channel.view.create.ChannelCreateMsgPane;
import com.dordenia.app.channel.view.create.ComplexMailMsgPanel;
import com.dordenia.app.channel.view.element.MailToDoDialog;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.data.sys.PipsUser;
import com.dordenia.app.explorer.service.OriExplorerService;
import com.dordenia.app.explorer.widget.basic.AddContactDialog;
import com.dordenia.app.explorer.widget.basic.ConflictResolveDialog;
import com.dordenia.app.explorer.widget.basic.OSearchDropdown;
import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolvePanel;
import com.dordenia.app.setting.SettingFrame;
import com.dordenia.app.setting.util.SysManagerServiceProcessor;
import com.dordenia.framework.desktop.action.ODeskTopAction;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.desktop.base.view.OBaseDesktopPane;
import com.dordenia.framework.desktop.model.ODeskTopModel;
import com.dordenia.framework.desktop.utils.DesktopInformationLoad;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.framework.service.manage.service.DordeniaSysManageService;
import com.dordenia.framework.setting.settingmanager.OSettingManager;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OSearchField;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.OToolBarButton;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.pips.service.PipsTestBase;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.SysConfig;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelProtocol;
import com.dordenia.sysplat.common.data.ChannelType;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import de.bwaldvogel.mongo.MongoServer;

/**
 * The channel app as the desktop opens it (OAppManager and the registry), on an in-memory database
 * with GreenMail on this machine as the mail server of the account; runs under Xvfb.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ChannelIFrameTest {

	/**
	 * Both addresses are GreenMail users with password pw. ADDR is the account's address and
	 * receives the mail sent in start().
	 */
	static final String ADDR = "me@localhost";
	static final String FRIEND = "friend@localhost";

	static MongoServer server;
	static GreenMail mail;
	static JFrame window;
	static ODeskTopModel model;
	static TimePeriod period;
	/**
	 * Set only by order 1; the later tests read it, so they depend on order 1 having run first.
	 */
	static ChannelIFrame frame;

	@BeforeAll
	static void start() throws Exception {
		server = PipsTestBase.startDatabase();
		// dynamicPort picks free ports; account() reads the real ports back through getSmtp() and
		// getPop3().
		mail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3));
		mail.start();
		// The login equals the address and the password is pw, matching what account() stores.
		mail.setUser(ADDR, ADDR, "pw");
		mail.setUser(FRIEND, FRIEND, "pw");
		new OriExplorerService();
		new DordeniaSysManageService();
		new OriChannelService();

		DordeniaUser user = new DordeniaUser();
		user.setLname("zhang");
		user.setUname("张三");
		user.setPwd("mima11");
		user.setProvince("北京");
		user.setCity("北京");
		// The id returned by the registration is set before the user becomes the system user.
		user.setId(SysManagerServiceProcessor.getInstance().userRegister(user));
		DordeniaSystem.getInstance().setUser(user);
		// Registers the same login and password on the explorer side, then looks that user up with
		// status 0 and stores it as the PIPS user.
		explorer("userRegister", "lname", "zhang", "uname", "张三", "pwd", "mima11", "roleid", "", "istpl", "dordenia");
		DordeniaSystem.getInstance().setPipsUser((PipsUser) explorer("lookUserInfos", "lname", "zhang", "status", 0));
		// The first time period is the one whose tpid is used by every later lookISLists query.
		period = (TimePeriod) ((JSONArray) explorer("getAllTimeperiods")).getList().get(0);
		DordeniaSystem.getInstance().setTimePeriod(period);
		// Arguments are to, from, subject and text. The mail from FRIEND waits in ADDR's POP3 box
		// for order 1's poll, and its subject 周五开会 later becomes the to-do title.
		GreenMailUtil.sendTextEmail(ADDR, FRIEND, "周五开会", "下午三点在三楼会议室", mail.getSmtp().getServerSetup());

		new OSettingManager(new DesktopInformationLoad().getDordeniaClients());
		// The window and desktop are built on the event thread. FrameManager and the desktop model
		// get the same desktop pane, which the tests search for dialogs and frames.
		onEdt(() -> {
			window = new JFrame();
			OBaseDesktopPane desktop = new OBaseDesktopPane();
			window.setContentPane(desktop);
			window.setSize(1280, 900);
			window.setVisible(true);
			FrameManager.getInstance().setDesktopPane(desktop);
			model = new ODeskTopModel();
			model.setDesktopPane(desktop);
			new ODeskTopAction(model, null);
		});
	}

	@AfterAll
	static void stop() throws Exception {
		// Disposes the window on the event thread before the mail and database servers stop.
		onEdt(() -> window.dispose());
		mail.stop();
		server.shutdownNow();
		// Removes this settings file so the next run does not start from it.
		new java.io.File("data/setting/general.properties").delete();
	}

	static ChannelProtocol protocol(String name, int port) {
		ChannelProtocol p = new ChannelProtocol();
		p.setName(name);
		p.setServer("127.0.0.1");
		p.setPort(port);
		p.setSmtpauth(false);
		p.setAuth("none");
		return p;
	}

	/**
	 * Builds a fresh default e-mail account for ADDR on every call. This lets order 4 add it again
	 * after deleting it and order 5 change a copy for FRIEND.
	 */
	static ChannelAccount account() {
		ChannelAccount acc = new ChannelAccount();
		acc.setAccountname(ADDR);
		acc.setUsername("我");
		acc.setPassword("pw");
		acc.setIsdefault(true);
		ChannelDef def = new ChannelDef();
		def.setDomain("localhost");
		def.setType(ChannelType.EMAIL);
		List<ChannelProtocol> ps = new ArrayList<ChannelProtocol>();
		ps.add(protocol("smtp", mail.getSmtp().getPort()));
		ps.add(protocol("pop3", mail.getPop3().getPort()));
		def.setProtocols(ps);
		acc.setChnldef(def);
		return acc;
	}

	/**
	 * Arguments come in key/value pairs. explorer("lookUserInfos", "lname", "zhang", "status", 0)
	 * sends {lname: zhang, status: 0} to OriExplorerService.lookUserInfos. An odd number of
	 * arguments throws ArrayIndexOutOfBoundsException.
	 */
	static Object explorer(String method, Object... keyValues) throws Exception {
		JSONObject request = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			request.put((String) keyValues[i], keyValues[i + 1]);
		}
		return Service.execute("OriExplorerService." + method, request, true);
	}

	static void onEdt(Runnable r) throws Exception {
		// invokeAndWait returns only after r has run. An exception or failed assertion inside r
		// comes back wrapped in InvocationTargetException, so it still fails the test.
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Polls every 100 ms for up to 20 s, evaluating the condition on the event thread. A condition
	 * that throws, for example because a component is not built yet, counts as not yet true.
	 */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			AtomicReference<Boolean> ok = new AtomicReference<Boolean>(false);
			onEdt(() -> {
				try {
					ok.set(condition.call());
				} catch (Exception ex) {
					ok.set(false);
				}
			});
			if (ok.get()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && (text == null || (c instanceof AbstractButton
					&& (text.equals(((AbstractButton) c).getText()) || text.equals(((AbstractButton) c).getActionCommand()))))) {
				return (T) c;
			}
			if (c instanceof Container) {
				T t = find((Container) c, type, text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the reader's whole text; BadLocationException becomes an AssertionError so the test
	 * fails.
	 */
	static String readerText(ChannelDesktopPane desktop) {
		javax.swing.text.Document doc = desktop.getReader().getDocument();
		try {
			return doc.getText(0, doc.getLength());
		} catch (javax.swing.text.BadLocationException ex) {
			throw new AssertionError(ex);
		}
	}

	/**
	 * Selects every message whose isReceived() differs from sent. Each setSelectedIndex replaces
	 * the selection, so the last match stays selected: in [received, sent], sent = true ends on
	 * index 1.
	 */
	static void selectSent(ChannelDesktopPane desktop, boolean sent) {
		for (int i = 0; i < desktop.getMsgList().getModel().getSize(); i++) {
			if (desktop.getMsgList().getModel().getElementAt(i).isReceived() != sent) {
				desktop.getMsgList().setSelectedIndex(i);
			}
		}
	}

	static void click(OToolBarButton b) {
		// Calls the button's mouseClicked directly with one left click at (5,5), without going
		// through the event queue.
		b.mouseClicked(new MouseEvent(b, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
	}

	// Job 2: open OriChannel; poll the account; the sender becomes a contact; read, search, write and send; turn the mail into a to-do.
	@Test
	@Order(1)
	void channelBarPollReadSearchSendAndToDo() throws Exception {
		// Opens the app by its registered name, as the desktop does.
		onEdt(() -> OAppManager.getInstance().execApplication("OriChannel", null));
		frame = (ChannelIFrame) model.getInternalFrames().get("OriChannel");
		assertNotNull(frame);
		assertTrue(frame.isShowing());
		final ChannelDesktopPane desktop = frame.getDesktop();

		// the first account is added while the channel is open: the bar takes it up with the poll
		Service.execute("OriChannelService.addChnlAccount", new JSONObject().put("CHANNELACCOUNT", account()), true);
		// The poll result arrives later, so the list size is awaited rather than checked at once.
		onEdt(() -> click(find(frame.getDesktopBar(), OToolBarButton.class, "收邮件")));
		waitFor("polled mail", () -> desktop.getMsgList().getModel().getSize() == 1);
		assertEquals(ADDR, ChannelNativeCache.getCurChannelAccount().getAccountname());
		onEdt(() -> {
			JList<?> contacts = find(desktop.getContactPane(), JList.class, null);
			// Two contacts are expected after the poll, the second holding FRIEND, the mail's
			// sender.
			assertEquals(2, contacts.getModel().getSize());
			assertTrue(contacts.getModel().getElementAt(1).toString().contains(FRIEND));
			// The account drop-down shows the address followed by (1) in full-width brackets.
			assertTrue(find(frame.getDesktopBar(), com.dordenia.framework.widget.basic.ODropDownButton.class, null).getText().equals(ADDR + "（1）"));

			desktop.getMsgList().setSelectedIndex(0);
			assertTrue(readerText(desktop).contains("下午三点在三楼会议室"));
		});
		// Showing the message in the reader marks it as read in storage, so the query for
		// flags.SEEN=1 finds exactly one message.
		JSONObject seen = new JSONObject().put("MSGQUERYSQL", "flags.SEEN=1");
		assertEquals(1, ChannelProcessor.queryMessageBySql(seen).size());

		// search by sender: the second row of the search list, matched through the contact
		onEdt(() -> {
			OSearchField field = find(frame.getDesktopBar(), OSearchField.class, null);
			field.setText("friend");
			// The Down key is pressed before the action event, which then runs the search.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
			field.postActionEvent();
		});
		waitFor("search result", () -> desktop.getSearchFilter().getList().getModel().getSize() == 1);
		assertTrue(desktop.getSearchFilter().getQuerySql().contains("fromAddr"));

		// 议程 is two CJK characters of three UTF-8 bytes each, which is the 6 bytes checked at the
		// attachment line below.
		java.io.File note = java.io.File.createTempFile("note", ".txt");
		java.nio.file.Files.write(note.toPath(), "议程".getBytes("UTF-8"));
		onEdt(() -> {
			find(frame.getDesktopBar(), OToolBarButton.class, "FUNC_NEW_MSG").doClick();
			ComplexMailMsgPanel write = find(ChannelNativeCache.getCreateMsgGlassPane(), ComplexMailMsgPanel.class, null);
			write.addAttachment(note);
			write.getToField().addBlock("friend@mail.test");
			write.getSubjectField().setText("回复：周五开会");
			write.getBodyArea().setText("好的");
			// The state label is checked inside the same event-thread call, right after send.
			find(write, JButton.class, "send").doClick();
			assertEquals("邮件已发送", write.getStateLabel().getText());
		});
		// Waits for 2 messages in all: the one from start() and this reply.
		assertTrue(mail.waitForIncomingEmail(5000, 2));
		MimeMessage[] got = mail.getReceivedMessagesForDomain("friend@mail.test");
		// The newest message for that address is the reply just sent.
		assertEquals("回复：周五开会", got[got.length - 1].getSubject());

		// The list grows to 2: the received mail and the sent one.
		waitFor("the sent mail in the list", () -> desktop.getMsgList().getModel().getSize() == 2);
		onEdt(() -> {
			// The sent mail's reader text must contain the body and the attachment line with its
			// size; then the received mail is selected again for the to-do.
			selectSent(desktop, true);
			assertTrue(readerText(desktop).contains("好的"));
			assertTrue(readerText(desktop).contains(note.getName() + " (6 字节)"));
			selectSent(desktop, false);
			find(desktop, JButton.class, "转为待办").doClick();
		});
		// Runs in a second onEdt call, so events queued by the click, including showing the
		// dialog, run before the confirm button is searched for.
		onEdt(() -> find(find(FrameManager.getInstance().getDesktopPane(), MailToDoDialog.class, null), OButtonEx.class, "confirm").doClick());
		// Counts active to-dos in the period titled with the mail's subject.
		List<IsView> todos = OISEditorProcessor.lookISLists("inhertitle='生活内容-一般信息-一般待办事宜' and localtitle='周五开会' and status!='deleted'",
				period.getTpid(), 0, 0);
		assertEquals(1, todos.size());
		InfoSnippet todo = OISEditorProcessor.getInfoSnippet(todos.get(0).getId(), period.getTpid(), false);
		assertNotNull(InfoSnippetHelper.getFieldData("procstarttime", todo));
		assertTrue(find(FrameManager.getInstance().getDesktopPane(), MailToDoDialog.class, null) == null);

		// again: a to-do with that title exists, so the conflict frame asks for a new title
		onEdt(() -> find(desktop, JButton.class, "转为待办").doClick());
		// Converting the same mail again opens the dialog, and confirming it brings up the
		// conflict panel handled in the next call.
		onEdt(() -> find(find(FrameManager.getInstance().getDesktopPane(), MailToDoDialog.class, null), OButtonEx.class, "confirm").doClick());
		onEdt(() -> {
			OConflictResolvePanel conflict = find(FrameManager.getInstance().getDesktopPane(), OConflictResolvePanel.class, null);
			find(conflict, OTextField.class, null).setText("周五开会二");
			conflict.getFrame().getBtnYes().doClick();
		});
		// The renamed to-do exists as its own item under the new title.
		assertEquals(1, OISEditorProcessor.lookISLists("inhertitle='生活内容-一般信息-一般待办事宜' and localtitle='周五开会二' and status!='deleted'",
				period.getTpid(), 0, 0).size());
		assertTrue(find(FrameManager.getInstance().getDesktopPane(), MailToDoDialog.class, null) == null);

		// the desktop's feedback button: a new mail to write, titled as feedback, to the FeedbackMail setting as a block
		SysConfig.setParamter("FeedbackMail", "fb@mail.test");
		onEdt(() -> OAppManager.getInstance().execAction("OriChannel", "userFeedback", new Object[] {}, false));
		// The feedback action leaves its new write tab selected in the glass pane.
		ComplexMailMsgPanel feedback = (ComplexMailMsgPanel) ChannelNativeCache.getCreateMsgGlassPane().getSelectedComponent();
		assertEquals("用户反馈", feedback.getSubjectField().getText());
		assertEquals(Arrays.asList("fb@mail.test"), feedback.getToField().getAddresses());
	}

	// Job 3: the channel's settings button opens OriSetting at the channel page.
	@Test
	@Order(2)
	void settingsButtonOpensTheChannelSettingPage() throws Exception {
		// The settings button opens OriSetting in the same desktop model.
		onEdt(() -> find(frame.getDesktopBar(), OToolBarButton.class, "channel_setting").doClick());
		SettingFrame setting = (SettingFrame) model.getInternalFrames().get("OriSetting");
		assertNotNull(setting);
		// The selected menu id has the form app.page.
		assertEquals("OriChannel.ChannelSettingPage", setting.getMenu().getModel().getSelectedId());
		assertEquals("ChannelSettingPage", setting.getWorkpane().getComponent(0).getClass().getSimpleName());

		// on the page: a domain without a channel definition is refused with a message, a defined one is added
		Container page = (Container) setting.getWorkpane().getComponent(0);
		JList<?> list = find(page, JList.class, null);
		onEdt(() -> {
			// Only direct children of the page are collected, in component order; index 1 takes
			// the address and index 2 the password.
			List<JTextField> fields = new ArrayList<JTextField>();
			for (Component c : page.getComponents()) {
				if (c instanceof JTextField) {
					fields.add((JTextField) c);
				}
			}
			fields.get(1).setText("me@nodomain.test");
			fields.get(2).setText("pw");
			// Because the domain has no channel definition, the alert names it and the list keeps
			// the single account.
			find(page, JButton.class, "add").doClick();
			OAlertFrame alert = find(FrameManager.getInstance().getDesktopPane(), OAlertFrame.class, null);
			assertTrue(find(alert, JEditorPane.class, null).getText().contains("nodomain.test"));
			alert.getBtnYes().doClick();
			assertEquals(1, list.getModel().getSize());
			fields.get(1).setText(FRIEND);
			fields.get(2).setText("pw");
			// FRIEND's domain is localhost, the same as the stored account's, so this add succeeds
			// and the list grows to 2.
			find(page, JButton.class, "add").doClick();
			assertEquals(2, list.getModel().getSize());
			assertTrue(list.getModel().getElementAt(1).toString().contains(FRIEND));
			// the bar's account deleted here: the open channel takes the default again
			frame.getDesktopBar().getChnlAccChangeCtlr().selectAccount(ChannelProcessor.queryAccounts().get(1));
			list.setSelectedIndex(1);
			find(page, JButton.class, "delete").doClick();
			assertEquals(1, list.getModel().getSize());
			assertEquals(ADDR, ChannelNativeCache.getCurChannelAccount().getAccountname());
		});
	}

	// Delete: the sent mail goes to the trash. Delete all: the inbox goes to the trash; in the trash it is deleted for good.
	@Test
	@Order(3)
	void deleteAllMovesTheInboxToTheTrashThenDeletesForGood() throws Exception {
		final ChannelDesktopPane desktop = frame.getDesktop();
		// A one-element array lets the lambda pass the inbox count out, since captured locals must
		// be effectively final.
		final int[] inbox = new int[1];
		onEdt(() -> {
			// before counts the received and sent mails that order 1 left in the list.
			int before = desktop.getMsgList().getModel().getSize();
			selectSent(desktop, true);
			find(frame.getDesktopBar(), OToolBarButton.class, "FUNC_DEL").doClick();
			assertEquals(before - 1, desktop.getMsgList().getModel().getSize());
			OToolBarButton delAll = find(frame.getDesktopBar(), OToolBarButton.class, "FUNC_DEL_ALL");
			inbox[0] = desktop.getMsgList().getModel().getSize();
			delAll.doClick();
			// Delete all empties the current list by moving its mails to the trash.
			assertEquals(0, desktop.getMsgList().getModel().getSize());
			desktop.getContactPane().typeChanged(ChannelClientConstants.CHNL_MAIL_TYPE_TRASHED);
			// The trash holds the moved inbox mails plus the sent mail deleted above: with one
			// inbox mail that is 1 + 1 = 2.
			assertEquals(inbox[0] + 1, desktop.getMsgList().getModel().getSize());
			delAll.doClick();
			assertEquals(0, desktop.getMsgList().getModel().getSize());
		});
		// Makes sure delete all actually had inbox mail to move.
		assertTrue(inbox[0] > 0);
		// After delete all in the trash, no message flagged as trashed is left in storage.
		assertEquals(0, ChannelProcessor.queryMessageBySql(new JSONObject().put("MSGQUERYSQL", "flags.TRASHED=1")).size());
	}

	static List<?> accountSnippets() throws Exception {
		// Active snippets under 生活内容-财产管理-IT网络账号 whose main login equals ADDR.
		return ((JSONArray) explorer("lookInfosnippets", "fieldlists", "", "tpid", "", "condition",
				"property.inhertitle = '生活内容-财产管理-IT网络账号' and mainstruct.lname = '" + ADDR + "' and status!='deleted' ")).getList();
	}

	// Job 1: the account is kept as a snippet in the explorer's 账户资料; an update reaches it, deleting and adding again reuses it.
	@Test
	@Order(4)
	void accountSnippetFollowsTheAccount() throws Exception {
		// Exactly one snippet exists for the account, titled with its user name 我.
		assertEquals(1, accountSnippets().size());
		InfoSnippet is = (InfoSnippet) accountSnippets().get(0);
		assertEquals("我", InfoSnippetHelper.getFieldData("localtitle", is));
		ChannelAccount acc = ChannelProcessor.getMailDefaultChnlAccount();
		// The account's cid holds the snippet id, which links the two.
		assertEquals(is.getId(), acc.getCid());

		acc.setPassword("pw2");
		Service.execute("OriChannelService.updateChannelAccount", new JSONObject().put("CHANNELACCOUNT", acc), true);
		// Changing the account's password updates the snippet's pwd field.
		assertEquals("pw2", InfoSnippetHelper.getFieldData("pwd", (InfoSnippet) accountSnippets().get(0)));

		Service.execute("OriChannelService.delChnlAccount", new JSONObject().put("CHANNELACCOUNT", acc), true);
		Service.execute("OriChannelService.addChnlAccount", new JSONObject().put("CHANNELACCOUNT", account()), true);
		// After deleting and adding again there is still one snippet, now with the fresh
		// account()'s password pw.
		assertEquals(1, accountSnippets().size());
		assertEquals("pw", InfoSnippetHelper.getFieldData("pwd", (InfoSnippet) accountSnippets().get(0)));
	}

	// 写邮件 sends from the account picked on the bar, not the default one; each write tab closes with its ×.
	@Test
	@Order(5)
	void writeSendsFromTheBarsAccountAndItsTabCloses() throws Exception {
		// A second, non-default account for FRIEND on the same servers and password.
		ChannelAccount friend = account();
		friend.setAccountname(FRIEND);
		friend.setIsdefault(false);
		Service.execute("OriChannelService.addChnlAccount", new JSONObject().put("CHANNELACCOUNT", friend), true);
		onEdt(() -> {
			ChannelAccountChangeCtlr accounts = frame.getDesktopBar().getChnlAccChangeCtlr();
			// Opens the account popup; the item whose text starts with FRIEND is clicked to pick
			// that account on the bar.
			accounts.actionPerformed(null);
			for (Component item : accounts.getPopup().getComponents()) {
				if (((JMenuItem) item).getText().startsWith(FRIEND)) {
					((JMenuItem) item).doClick();
				}
			}
			find(frame.getDesktopBar(), OToolBarButton.class, "FUNC_NEW_MSG").doClick();
			// The new write tab is the one selected in the glass pane.
			ComplexMailMsgPanel write = (ComplexMailMsgPanel) ChannelNativeCache.getCreateMsgGlassPane().getSelectedComponent();
			write.getToField().addBlock("me@mail.test");
			write.getSubjectField().setText("来自朋友");
			find(write, JButton.class, "send").doClick();
		});
		MimeMessage[] got = mail.getReceivedMessagesForDomain("me@mail.test");
		assertEquals("来自朋友", got[got.length - 1].getSubject());
		// The sender address proves the mail went out from the bar's account, not the default
		// ADDR.
		assertEquals(FRIEND, ((InternetAddress) got[got.length - 1].getFrom()[0]).getAddress());

		onEdt(() -> {
			ChannelCreateMsgPane tabs = ChannelNativeCache.getCreateMsgGlassPane();
			// Three tabs are open: order 1's reply and feedback tabs, and this one.
			assertEquals(3, tabs.getTabCount());
			// Always closes tab 0 until none are left. If a tab had no × button, find would return
			// null and the click would fail the test.
			while (tabs.getTabCount() > 0) {
				find((Container) tabs.getTabComponentAt(0), JButton.class, "×").doClick();
			}
			assertFalse(tabs.isVisible());
		});
	}

	static void addContact(String name, String addr) {
		ChannelContact c = new ChannelContact();
		c.setContactName(name);
		c.setContactAddr(addr);
		// Each contact goes into the 一般通讯录 category of the explorer, and the call must report
		// success.
		assertTrue(OISEditorProcessor.addContactToPips(c, "生活内容-一般信息-一般通讯录", "", ""));
	}

	// 写邮件: recipients typed as blocks: a contact's name, a suggestion picked with ↓ and Enter, a new address; a mistyped name is refused.
	@Test
	@Order(6)
	void writeToAContactByNameASuggestionAndANewAddress() throws Exception {
		addContact("李四", "li@mail.test");
		addContact("王五", "wang@mail.test");
		// Counted first, so the send below must add exactly three messages.
		int before = mail.getReceivedMessages().length;
		onEdt(() -> {
			find(frame.getDesktopBar(), OToolBarButton.class, "FUNC_NEW_MSG").doClick();
			ComplexMailMsgPanel write = (ComplexMailMsgPanel) ChannelNativeCache.getCreateMsgGlassPane().getSelectedComponent();
			OSearchDropdown box = write.getToField();
			write.getSubjectField().setText("三人");
			// A space closes each block: 李四 resolves to a stored contact, while 赵 is neither a
			// contact nor an address, so sending is refused.
			type(box, "李四 赵 ");
			find(write, JButton.class, "send").doClick();
			assertEquals("邮件发送失败，请检查账号设置", write.getStateLabel().getText());
			// The backspace removes the 赵 block; wang then opens the suggestion menu.
			type(box, "\bwang");
			assertTrue(box.getListMenu().isShowing());
			// Down then Enter takes the suggestion for 王五 and closes the menu.
			type(box, "↓\n");
			assertFalse(box.getListMenu().isShowing());
			type(box, "new@mail.test ");
			// Addresses come out in block order, while a contact's block still shows its name.
			assertEquals(Arrays.asList("li@mail.test", "wang@mail.test", "new@mail.test"), box.getAddresses());
			assertEquals("李四", box.getModel().getBlock(0).getText());
			find(write, JButton.class, "send").doClick();
			assertEquals("邮件已发送", write.getStateLabel().getText());
		});
		// Sending gives one delivered message per recipient, so three more in all.
		assertEquals(before + 3, mail.getReceivedMessages().length);
	}

	// "+" on a new address adds it to 通讯录 as 赵六 and marks its block; "+" with 赵六 again covers, merges or renames.
	@Test
	@Order(7)
	void plusAddsTheAddressAndAConflictCoversMergesOrRenames() throws Exception {
		// Round 0 adds zhao0 as 赵六 with no conflict; rounds 1 to 3 reuse the name, so a conflict
		// dialog offers cover, merge or rename. Cover replaces zhao0 with zhao1, merge adds zhao2,
		// and rename stores zhao3 as 赵六_, which gives the two lists asserted at the end.
		String[] choices = { null, "覆盖原联系人", "合并联系方式", "重命名" };
		for (int i = 0; i < choices.length; i++) {
			final String choice = choices[i];
			final String addr = "zhao" + i + "@mail.test";
			onEdt(() -> {
				OSearchDropdown box = ((ComplexMailMsgPanel) ChannelNativeCache.getCreateMsgGlassPane().getSelectedComponent()).getToField();
				type(box, addr + " ");
				// The block just typed is the last one in the box.
				OInnerBlock b = box.getModel().getBlock(box.getModel().blockSize() - 1);
				// The press lands 4 pixels inside the block's right edge, in view coordinates
				// (block position minus the scroll offset), which opens the add-contact dialog.
				int x = box.getModel().getPositions().get(b) + b.getBlockWidth() - 4 - box.getModel().getMviewX();
				box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, 5, 1, false, MouseEvent.BUTTON1));
				AddContactDialog add = find(FrameManager.getInstance().getDesktopPane(), AddContactDialog.class, null);
				find(add, OTextField.class, null).setText("赵六");
				find(add, OButtonEx.class, "save").doClick();
				if (choice != null) {
					ConflictResolveDialog conflict = find(FrameManager.getInstance().getDesktopPane(), ConflictResolveDialog.class, null);
					find(conflict, ORadioButton.class, choice).doClick();
					find(conflict, OButtonEx.class, "save").doClick();
				}
				// Whatever the choice, the block ends up marked as a stored contact.
				assertTrue(b.isISContact());
			});
		}
		assertEquals(Arrays.asList("zhao1@mail.test", "zhao2@mail.test"), OISEditorProcessor.getContactByName("赵六"));
		assertEquals(Arrays.asList("zhao3@mail.test"), OISEditorProcessor.getContactByName("赵六_"));
	}

	// Two "+" dialogs open at once: each save runs its own dialog's callback.
	@Test
	@Order(8)
	void twoOpenAddDialogsEachSaveTheirOwnContact() throws Exception {
		onEdt(() -> {
			OSearchDropdown box = ((ComplexMailMsgPanel) ChannelNativeCache.getCreateMsgGlassPane().getSelectedComponent()).getToField();
			// The tab selected here is the write tab left open by order 6.
			type(box, "qian@mail.test sun@mail.test ");
			List<OInnerBlock> blocks = new ArrayList<OInnerBlock>();
			List<AddContactDialog> dialogs = new ArrayList<AddContactDialog>();
			// i = 2 then 1 takes the second-last and then the last block. After each press, any
			// dialog not seen before is appended, so dialogs.get(k) belongs to blocks.get(k).
			for (int i = 2; i > 0; i--) {
				OInnerBlock b = box.getModel().getBlock(box.getModel().blockSize() - i);
				int x = box.getModel().getPositions().get(b) + b.getBlockWidth() - 4 - box.getModel().getMviewX();
				box.dispatchEvent(new MouseEvent(box, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, 5, 1, false, MouseEvent.BUTTON1));
				blocks.add(b);
				for (JInternalFrame f : FrameManager.getInstance().getDesktopPane().getAllFrames()) {
					AddContactDialog add = find(f, AddContactDialog.class, null);
					if (add != null && !dialogs.contains(add)) {
						dialogs.add(add);
					}
				}
			}
			find(dialogs.get(0), OTextField.class, null).setText("钱七");
			find(dialogs.get(0), OButtonEx.class, "save").doClick();
			find(dialogs.get(1), OTextField.class, null).setText("孙八");
			find(dialogs.get(1), OButtonEx.class, "save").doClick();
			// Each block shows the name saved in its own dialog, not the other one's.
			assertEquals("钱七", blocks.get(0).getText());
			assertEquals("孙八", blocks.get(1).getText());
		});
	}
}
