/*
 * Builds, sends and receives mail with JavaMail using the protocol settings found in an account's
 * channel definition. Each operation looks up its protocol by name and creates a fresh session.
 * The session's property keys match the protocol name later passed to getTransport or getStore,
 * and the connection is closed in finally. Outgoing ChannelMessages become multipart/mixed MIME
 * messages with an HTML body and attachments. Incoming mails are walked part by part into a
 * ChannelMessage, with addresses written as "name<address>" text that extractAddress and
 * extractPrefix can split again.
 */
package com.dordenia.app.channel.pipe.mail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelProtocol;

/**
 * 邮件通道：按账号所属通道定义中的协议（smtp、pop3、imap）发送和收取邮件。
 * 协议的auth为ssl时用SSL连接，为tls时用STARTTLS，其他为明文；smtpauth为真时发信需要登录。
 */
public class EMailPipe {

	public static final String PROTOCOL_SMTP = "smtp";
	public static final String PROTOCOL_POP3 = "pop3";
	public static final String PROTOCOL_IMAP = "imap";

	private static final int TIMEOUT = 30000;

	/** 取通道定义中名为name的协议（不分大小写），没有时返回null */
	public static ChannelProtocol getProtocol(ChannelAccount account, String name) {
		ChannelDef def = account.getChnldef();
		if (def == null || def.getProtocols() == null) {
			return null;
		}
		for (ChannelProtocol p : def.getProtocols()) {
			if (p.getName() != null && p.getName().equalsIgnoreCase(name)) {
				return p;
			}
		}
		return null;
	}

	private static Session createSession(String protocol, ChannelProtocol p) {
		Properties props = new Properties();
		boolean ssl = "ssl".equalsIgnoreCase(p.getAuth());
		// An ssl auth switches to the secure protocol variant and keys every property under it,
		// e.g. imap with ssl sets mail.imaps.host. protoName repeats this rule so the store or
		// transport reads these same keys.
		String proto = ssl ? protocol + "s" : protocol;
		props.put("mail." + proto + ".host", p.getServer());
		if (p.getPort() != null) {
			props.put("mail." + proto + ".port", String.valueOf(p.getPort()));
		}
		// Both the connect timeout and the read timeout are 30 seconds, so a dead server fails a
		// poll or send instead of hanging the worker thread.
		props.put("mail." + proto + ".connectiontimeout", String.valueOf(TIMEOUT));
		props.put("mail." + proto + ".timeout", String.valueOf(TIMEOUT));
		if ("tls".equalsIgnoreCase(p.getAuth()) || "starttls".equalsIgnoreCase(p.getAuth())) {
			props.put("mail." + proto + ".starttls.enable", "true");
		}
		if (PROTOCOL_SMTP.equals(protocol)) {
			// Set only for smtp; a null smtpauth is written as false.
			props.put("mail." + proto + ".auth", String.valueOf(Boolean.TRUE.equals(p.getSmtpauth())));
		}
		return Session.getInstance(props);
	}

	private static String protoName(String protocol, ChannelProtocol p) {
		return "ssl".equalsIgnoreCase(p.getAuth()) ? protocol + "s" : protocol;
	}

	/**
	 * 由消息生成待发的邮件；附件内容此时即读入，之后删除附件文件不影响发送。
	 */
	public static MimeMessage buildMessage(ChannelAccount account, ChannelMessage msg) throws Exception {
		ChannelProtocol smtp = getProtocol(account, PROTOCOL_SMTP);
		if (smtp == null) {
			throw new IllegalStateException("账号" + account.getAccountname() + "没有发信(smtp)设置");
		}
		MimeMessage mm = new MimeMessage(createSession(PROTOCOL_SMTP, smtp));
		// The sender is always the account's own address with its display name, not the message's
		// fromAddr.
		mm.setFrom(new InternetAddress(account.getAccountname(), account.getDisplyname(), "UTF-8"));
		mm.setRecipients(Message.RecipientType.TO, toAddresses(msg.getToAddr()));
		if (msg.getCC() != null && !msg.getCC().isEmpty()) {
			mm.setRecipients(Message.RecipientType.CC, toAddresses(msg.getCC()));
		}
		mm.setSubject(msg.getSubject() == null ? "" : msg.getSubject(), "UTF-8");
		mm.setSentDate(new Date());
		String body = msg.getBody() == null ? "" : msg.getBody();
		MimeBodyPart text = new MimeBodyPart();
		text.setContent(body, "text/html; charset=UTF-8");
		MimeMultipart mp = new MimeMultipart("mixed");
		mp.addBodyPart(text);
		if (msg.getAttachments() != null) {
			for (Attachment att : msg.getAttachments()) {
				// Attachment bytes start from fileId. A non-empty filePath replaces them with the
				// file's contents and supplies a default name, and an attachment with neither is
				// skipped.
				byte[] data = att.getFileId();
				String name = att.getFileName();
				if (att.getFilePath() != null && !att.getFilePath().isEmpty()) {
					File f = new File(att.getFilePath());
					data = Files.readAllBytes(f.toPath());
					if (name == null) {
						name = f.getName();
					}
				}
				if (data == null) {
					continue;
				}
				String ctype = att.getContentType() == null ? "application/octet-stream" : att.getContentType();
				MimeBodyPart part = new MimeBodyPart();
				part.setDataHandler(new DataHandler(new ByteArrayDataSource(data, ctype)));
				part.setFileName(MimeUtility.encodeText(name == null ? "attachment" : name, "UTF-8", "B"));
				mp.addBodyPart(part);
			}
		}
		mm.setContent(mp);
		// saveChanges writes the headers, including a Message-ID, which doSend copies into the
		// stored message.
		mm.saveChanges();
		return mm;
	}

	private static InternetAddress[] toAddresses(List<String> addrs) throws Exception {
		List<InternetAddress> list = new ArrayList<InternetAddress>();
		if (addrs != null) {
			for (String a : addrs) {
				if (a == null || a.trim().isEmpty()) {
					continue;
				}
				String addr = ChannelMessage.extractAddress(a);
				String name = a.indexOf('<') > 0 ? ChannelMessage.extractPrefix(a) : null;
				list.add(new InternetAddress(addr, name, "UTF-8"));
			}
		}
		if (list.isEmpty()) {
			throw new IllegalArgumentException("没有收件人");
		}
		return list.toArray(new InternetAddress[0]);
	}

	/** 发送邮件 */
	public static void send(ChannelAccount account, MimeMessage mm) throws Exception {
		ChannelProtocol smtp = getProtocol(account, PROTOCOL_SMTP);
		Transport t = mm.getSession().getTransport(protoName(PROTOCOL_SMTP, smtp));
		try {
			if (Boolean.TRUE.equals(smtp.getSmtpauth())) {
				// With smtpauth, the account name and password log in, and a null port is passed
				// as -1, JavaMail's value for the default port. Otherwise connect() uses the host
				// from the session properties.
				t.connect(smtp.getServer(), smtp.getPort() == null ? -1 : smtp.getPort(), account.getAccountname(), account.getPassword());
			} else {
				t.connect();
			}
			t.sendMessage(mm, mm.getAllRecipients());
		} finally {
			t.close();
		}
	}

	/**
	 * 收件协议：账号策略Mail_Received_Type（POP3或IMAP）；通道定义没有该协议时用另一种
	 */
	public static String receiveProtocol(ChannelAccount account) {
		String type = account.getPolicyByKey(ChannelAccount.POLICY_RECEIVED_TYPE);
		// Any policy value other than IMAP, including none, selects pop3.
		String proto = "IMAP".equalsIgnoreCase(type) ? PROTOCOL_IMAP : PROTOCOL_POP3;
		if (getProtocol(account, proto) == null) {
			// Falls back to the other protocol when the chosen one is absent, e.g. policy IMAP
			// with only pop3 defined gives pop3. If neither exists, receive throws.
			proto = PROTOCOL_POP3.equals(proto) ? PROTOCOL_IMAP : PROTOCOL_POP3;
		}
		return proto;
	}

	/**
	 * 收件的回调：每取到一封邮件调用一次，返回false时停止
	 */
	public interface MessageHandler {
		boolean handle(ChannelMessage msg, int total, int current) throws Exception;
	}

	/**
	 * 收取收件箱中的邮件，逐封转为ChannelMessage交给handler。返回邮件总数
	 */
	public static int receive(ChannelAccount account, MessageHandler handler) throws Exception {
		String protocol = receiveProtocol(account);
		ChannelProtocol p = getProtocol(account, protocol);
		if (p == null) {
			throw new IllegalStateException("账号" + account.getAccountname() + "没有收信(pop3/imap)设置");
		}
		Session session = createSession(protocol, p);
		Store store = session.getStore(protoName(protocol, p));
		store.connect(p.getServer(), p.getPort() == null ? -1 : p.getPort(), account.getAccountname(), account.getPassword());
		try {
			Folder inbox = store.getFolder("INBOX");
			// Opened read-only and closed without expunging, so nothing is deleted on the server.
			inbox.open(Folder.READ_ONLY);
			try {
				// Every inbox message is converted on each poll, and current counts from 1.
				// Filtering out old or deleted mail is left to the handler.
				Message[] msgs = inbox.getMessages();
				for (int i = 0; i < msgs.length; i++) {
					ChannelMessage cm = toChannelMessage(account, (MimeMessage) msgs[i]);
					if (!handler.handle(cm, msgs.length, i + 1)) {
						break;
					}
				}
				return msgs.length;
			} finally {
				inbox.close(false);
			}
		} finally {
			store.close();
		}
	}

	/** 把收到的邮件转为消息（收件类型，地址为“名称&lt;地址&gt;”） */
	public static ChannelMessage toChannelMessage(ChannelAccount account, MimeMessage mm) throws Exception {
		ChannelMessage cm = new ChannelMessage();
		String mid = mm.getMessageID();
		if (mid == null) {
			// Without a Message-ID header, an id is formed from the account name, the sent time in
			// milliseconds and the subject, joined by underscores. The middle part is empty when
			// the sent date is missing.
			mid = account.getAccountname() + "_" + (mm.getSentDate() == null ? "" : mm.getSentDate().getTime()) + "_"
					+ mm.getSubject();
		}
		cm.setMessageID(mid);
		cm.setAccountId(account.getId());
		cm.setChannelName(account.getChnldefref());
		cm.setType("received");
		cm.setClazz("Email");
		cm.setSentDate(mm.getSentDate());
		cm.setReceivedDate(mm.getReceivedDate() != null ? mm.getReceivedDate() : new Date());
		// getSize returns -1 when the size is unknown, so the value is clamped to 0.
		cm.setSize(Math.max(0, mm.getSize()));
		cm.setSubject(mm.getSubject() == null ? "" : mm.getSubject());
		Address[] from = mm.getFrom();
		if (from != null && from.length > 0) {
			cm.setFromAddr(addressText(from[0]));
		}
		cm.setToAddr(addressList(mm.getRecipients(Message.RecipientType.TO)));
		List<String> cc = addressList(mm.getRecipients(Message.RecipientType.CC));
		if (!cc.isEmpty()) {
			cm.setCC(cc);
		}
		String[] body = new String[2];
		List<Attachment> atts = new ArrayList<Attachment>();
		readPart(mm, body, atts);
		// The first HTML part wins over any plain text; with neither, the body is empty text
		// marked text/plain.
		if (body[1] != null) {
			cm.setBody(body[1]);
			cm.setContentType("text/html");
		} else {
			cm.setBody(body[0] == null ? "" : body[0]);
			cm.setContentType("text/plain");
		}
		if (!atts.isEmpty()) {
			cm.setAttachments(atts);
		}
		return cm;
	}

	private static String addressText(Address a) {
		if (a instanceof InternetAddress) {
			InternetAddress ia = (InternetAddress) a;
			// An address without a personal name is written as "<address>", which extractPrefix
			// later reduces to the part before the '@'.
			return ia.getPersonal() == null ? "<" + ia.getAddress() + ">" : ia.getPersonal() + "<" + ia.getAddress() + ">";
		}
		return a.toString();
	}

	private static List<String> addressList(Address[] addrs) {
		List<String> list = new ArrayList<String>();
		if (addrs != null) {
			for (Address a : addrs) {
				list.add(addressText(a));
			}
		}
		return list;
	}

	/** body[0]纯文字，body[1]HTML */
	private static void readPart(Part part, String[] body, List<Attachment> atts) throws Exception {
		String disp = part.getDisposition();
		// Multiparts are walked depth first in part order, so the first HTML part and the first
		// text part met are kept and later ones are ignored.
		if (part.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) part.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				BodyPart bp = mp.getBodyPart(i);
				readPart(bp, body, atts);
			}
		} else if (part.getFileName() != null || Part.ATTACHMENT.equalsIgnoreCase(disp)) {
			Attachment att = new Attachment();
			String name = part.getFileName() == null ? "attachment" : MimeUtility.decodeText(part.getFileName());
			att.setFileName(name);
			// Parameters after ';' are dropped, e.g. "application/pdf; name=a.pdf" is stored as
			// "application/pdf".
			att.setContentType(part.getContentType() == null ? null : part.getContentType().split(";")[0].trim());
			byte[] data = readAll(part.getInputStream());
			att.setFileId(data);
			att.setSize(data.length);
			if (part instanceof MimeBodyPart) {
				att.setContentId(((MimeBodyPart) part).getContentID());
			}
			// The type is the text after the last dot, e.g. "report.tar.gz" gives "gz", or empty
			// text when the name has no dot.
			att.setType(name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1) : "");
			atts.add(att);
		} else if (part.isMimeType("text/html")) {
			if (body[1] == null) {
				body[1] = String.valueOf(part.getContent());
			}
		} else if (part.isMimeType("text/*")) {
			if (body[0] == null) {
				body[0] = String.valueOf(part.getContent());
			}
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
