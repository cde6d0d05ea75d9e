/*
 * Sends mail through EMailSender to a GreenMail SMTP server on a free local port and inspects what
 * arrived. The received message is a multipart holding the HTML body part, then the inline image,
 * then the attachment. A second test shows send returns false when nothing listens on the port.
 */
package com.dordenia.platform.util.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EMailSenderTest {

	@TempDir
	Path dir;

	/**
	 * Binding port 0 lets the system pick an unused port; the socket closes before returning, so
	 * nothing listens there until a server binds it.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * 经SMTP认证发给收件人、抄送和密送各一封；正文里file:图片成为内嵌部分（排在网络图片之后也对得上），
	 * 附件带文件名，并有平台标记头
	 */
	@Test
	void sendDeliversHtmlWithInlineImageAndAttachment() throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		try {
			// Creates the account on the server whose credentials the sender then logs in with.
			mail.setUser("sender@localhost", "sender@localhost", "secret");
			File image = dir.resolve("pic.png").toFile();
			Files.write(image.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
			File attach = dir.resolve("报告.txt").toFile();
			Files.write(attach.toPath(), "附件内容".getBytes("UTF-8"));
			String html = "<p>你好</p><img src=\"http://example.com/logo.png\"><img src=\""
					+ image.toURI() + "\">";

			EMailSender sender = new EMailSender("sender@localhost", "secret", "127.0.0.1",
					String.valueOf(mail.getSmtp().getPort()), "", true);
			// The subject is passed with surrounding spaces, which the received subject no longer
			// has.
			assertTrue(sender.send("张三 <to@localhost>", "cc@localhost", "bcc@localhost", " 周报 ", html,
					Arrays.asList(attach.getPath())));

			// 收件人、抄送、密送各收到一封
			assertTrue(mail.waitForIncomingEmail(5000, 3));
			// The copy delivered to the To recipient keeps the display name and carries no BCC
			// header.
			MimeMessage msg = mail.getReceivedMessagesForDomain("to@localhost")[0];
			assertEquals("周报", msg.getSubject());
			assertEquals("张三", ((InternetAddress) msg.getRecipients(Message.RecipientType.TO)[0]).getPersonal());
			assertEquals("cc@localhost", msg.getRecipients(Message.RecipientType.CC)[0].toString());
			assertNull(msg.getRecipients(Message.RecipientType.BCC));
			assertEquals("xw385w0q9t8", msg.getHeader("dordenia_id")[0]);

			MimeMultipart related = (MimeMultipart) msg.getContent();
			assertEquals(3, related.getCount());
			// Part 0 of the related multipart is itself a multipart whose first part is the HTML
			// text.
			String body = (String) ((MimeMultipart) related.getBodyPart(0).getContent()).getBodyPart(0).getContent();
			assertTrue(body.contains("你好") && body.contains("http://example.com/logo.png"));
			Matcher cid = Pattern.compile("src=\"cid:([^\"]+)\"").matcher(body);
			assertTrue(cid.find());
			BodyPart inline = related.getBodyPart(1);
			// The file image's src was rewritten to a cid: reference matching the inline part's
			// Content-ID in angle brackets, while the web image keeps its address.
			assertEquals("<" + cid.group(1) + ">", inline.getHeader("Content-ID")[0]);
			assertEquals("pic.png", inline.getFileName());
			BodyPart att = related.getBodyPart(2);
			// The attachment name goes through decodeText, since a non-ASCII name may be
			// MIME-encoded in the header.
			assertEquals("报告.txt", MimeUtility.decodeText(att.getFileName()));
		} finally {
			mail.stop();
		}
	}

	/** 连不上服务器时返回false */
	@Test
	void sendToUnreachableServerIsFalse() throws Exception {
		EMailSender sender = new EMailSender("sender@localhost", "secret", "127.0.0.1",
				String.valueOf(freePort()), "", true);
		assertFalse(sender.send("to@localhost", "标题", "<p>正文</p>"));
	}
}
