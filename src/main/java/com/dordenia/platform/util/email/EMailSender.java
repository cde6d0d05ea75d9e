/*
 * Builds and sends one MIME email over SMTP. The constructor stores the account and the connection
 * properties. Each public send overload delegates to the six-argument form, which first runs
 * createMessage to fill the mimeMsg, mp and messageid fields step by step, then runs the private
 * send to open a transport and deliver. Every private step returns null on success or an error
 * string, and the first error stops the chain and is logged. Because that message state lives in
 * instance fields rebuilt on each call, concurrent sends on one instance overwrite each other's
 * message.
 */
package com.dordenia.platform.util.email;

import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;
import com.sun.net.ssl.internal.ssl.Provider;

import java.io.File;
import java.net.URI;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class EMailSender {

	Logger log = OriLog.getLogger(this.getClass());

	/**
	 * Socket factory class named in the properties when auth is "ssl", so the connection is
	 * encrypted from the first byte instead of being upgraded later.
	 */
	final String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";

	/**
	 * Recreated by initMessage on every send, so no headers or recipients carry over between
	 * calls.
	 */
	private MimeMessage mimeMsg; // MIME邮件对象

	/**
	 * Root multipart/related container: setBody adds the HTML part and inline images, addFileAtts
	 * appends attachments, and saveContent installs it as the message content.
	 */
	private MimeMultipart mp; // 容纳所有要添加的附件项

	private EMailAuthentication mailAccount; // 邮件帐户

	private Properties props = null; // 系统属性

	/**
	 * Local part of the generated Message-ID, used to make inline image Content-IDs unique per
	 * message; for example "<123.456@host>" gives "123.456".
	 */
	private String messageid = ""; // 邮件的ID

	/**
	 * 创建邮件客户端
	 * 
	 * @param user
	 *            发件人
	 * @param pwd
	 *            发件人密码
	 * @param server
	 *            SMTP地址
	 * @param port
	 *            SMTP端口
	 * @param auth
	 *            为ssl时使用加密通道
	 * @param isSMTPAuth
	 *            是否SMTP认证
	 */
	public EMailSender(String user, String pwd, String server, String port,
			String auth, boolean isSMTPAuth) {
		// Both the account and the properties must be set before send; the private send connects
		// using exactly these two.
		setMailAuthentication(user, pwd);
		setProperties(server, port, auth, isSMTPAuth);
	}

	/**
	 * 设置认证账户
	 * 
	 * @param user
	 * @param pwd
	 */
	public void setMailAuthentication(String user, String pwd) {
		this.mailAccount = new EMailAuthentication(user, pwd);
	}

	/**
	 * 设置发件人配置
	 * 
	 * @param server
	 * @param port
	 * @param auth
	 * @param isSMTPAuth
	 */
	public void setProperties(String server, String port, String auth,
			boolean isSMTPAuth) {
		// A fresh Properties object on every call, so switching from "ssl" to "tls" leaves no
		// stale socket factory keys behind.
		this.props = new Properties();
		if (isSMTPAuth) {
			this.props.put("mail.smtp.auth", "true");
		} else {
			this.props.put("mail.smtp.auth", "false");
		}
		this.props.put("mail.smtp.host", server);
		this.props.put("mail.Transport.protocol", "smtp");
		this.props.put("mail.smtp.port", port);
		// The auth value is matched case-insensitively. "ssl" means implicit SSL on the same port,
		// with fallback off so a failed handshake does not drop to a plain socket. "tls" means
		// STARTTLS. Any other value, including null, leaves the connection plain.
		if ("ssl".equalsIgnoreCase(auth)) {
			Security.addProvider(new Provider());
			this.props.put("mail.smtp.socketFactory.class", SSL_FACTORY);
			this.props.put("mail.smtp.socketFactory.port", port);
			this.props.put("mail.smtp.socketFactory.fallback", "false");
		}
		else if ("tls".equalsIgnoreCase(auth)) {
			this.props.put("mail.smtp.starttls.enable", "true");
		}
	}

	/**
	 * 发送邮件主要入口方法
	 * 
	 * @param receivers
	 *            收件人
	 * @param title
	 *            邮件主题
	 * @param content
	 *            邮件内容
	 * @return 发送成功为true,失败为false
	 */
	public boolean send(String receivers, String title, String content) {
		// Shorthand overloads pass null for the optional parts, and each null step is skipped
		// later.
		return send(receivers, null, null, title, content, null);
	}

	/**
	 * 发送邮件主要入口方法
	 * 
	 * @param receivers
	 *            收件人
	 * @param copyTo
	 *            抄收人（可以为空）
	 * @param title
	 *            邮件主题
	 * @param content
	 *            邮件内容
	 * @return 发送成功为true,失败为false
	 */
	public boolean send(String receivers, String copyTo, String title,
			String content) {
		return send(receivers, copyTo, null, title, content, null);
	}

	/**
	 * 发送邮件主要入口方法
	 * 
	 * @param receivers
	 *            收件人
	 * @param copyTo
	 *            抄收人（可以为空）
	 * @param bccTo
	 *            密件抄收（可以为空）
	 * @param title
	 *            邮件主题
	 * @param content
	 *            邮件内容
	 * @return 发送成功为true,失败为false
	 */
	public boolean send(String receivers, String copyTo, String bccTo,
			String title, String content) {
		return send(receivers, copyTo, bccTo, title, content, null);
	}

	/**
	 * 发送邮件主要入口方法
	 * 
	 * @param receivers
	 *            收件人
	 * @param copyTo
	 *            抄收人（可以为空）
	 * @param bccTo
	 *            密件抄收（可以为空）
	 * @param title
	 *            邮件主题
	 * @param content
	 *            邮件内容
	 * @param attachs
	 *            邮件附件（可为空）
	 * @return 发送成功为true,失败为false
	 */
	public boolean send(String receivers, String copyTo, String bccTo,
			String title, String content, List<String> attachs) {
		// The sender address is the account's login name, so they must be the same mailbox.
		String errorMsg = createMessage(receivers, copyTo, bccTo, title,
				content, attachs, mailAccount.getUsername());
		if (errorMsg == null) {
			errorMsg = send();
		}
		if (errorMsg != null) {
			log.error(errorMsg);
		}
		// True only when both building and sending produced no error.
		return errorMsg == null;
	}

	/**
	 * 初始化邮件
	 */
	private String initMessage() {
		// The message is built without a session; the real session is created from props only in
		// send().
		this.mimeMsg = new MimeMessage((Session) null);
		this.mp = new MimeMultipart("related"); // 相关于附件内容的设置
		try {
			// saveChanges generates the Message-ID header so it can be read here; substring(1,
			// indexOf('@')) drops the leading '<' and the domain.
			mimeMsg.saveChanges();
			this.messageid = mimeMsg.getMessageID().substring(1,
					mimeMsg.getMessageID().indexOf("@"));
			// The subtype parameter makes the Content-Type declare that the root part of the
			// related container is multipart/alternative.
			this.mp.setSubType("related;type=\"multipart/alternative\"");
			this.mimeMsg.addHeader("X-Mailer", "Acme Mail Sender 1.0");
		} catch (MessagingException ex) {
			log.error(OriLog.logStack(ex));
			return "initMessage:" + ex.getMessage();
		}
		return null;
	}

	/**
	 * 设置邮件主题
	 * 
	 * @param mailSubject
	 */
	private String setSubject(String mailSubject) {
		try {
			mimeMsg.setSubject(mailSubject);
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
			return "Subject:" + e.getMessage();
		}
		return null;
	}

	/**
	 * 转换文件路径
	 * 
	 * @param content
	 * @return
	 */
	private String changeDir(List fileList, String content) {
		// Each img whose src starts with "file:" is recorded in fileList and repointed to a cid
		// reference built from its list index. For example, the second such image becomes
		// cid:Part1.<messageid>. When the HTML has img elements, Jsoup re-serializes the whole
		// document even if none matched.
		Document doc = Jsoup.parse(content);
		Elements media = doc.select("img");
		if (media != null && !media.isEmpty()) {

			for (int i = 0; i < media.size(); i++) {
				Element a = media.get(i);
				String filename = a.attr("src");
				if (filename.startsWith("file:")) {
					fileList.add(filename);
					// 标记后加入处理
					a.removeAttr("src");
					a.attr("src", "cid:Part" + (fileList.size() - 1) + "." + messageid);

				}
			}
			return doc.html();
		}
		return content;
	}

	/**
	 * 设置邮件内容
	 * 
	 * @param mailBody
	 */
	private String setBody(String mailBody) {
		try {
			List<String> fileList = new ArrayList<String>();
			String body = changeDir(fileList, mailBody);
			// Nesting is related → body part holding an alternative multipart → HTML part; the
			// images are added to the related container after it, so the HTML stays the root part.
			MimeMultipart mp1 = new MimeMultipart("alternative");
			MimeBodyPart part2 = new MimeBodyPart();
			part2.setContent(body, "text/html;charset=gb2312");
			part2.setHeader("Content-Transfer-Encoding", "base64");
			part2.setDisposition(Part.INLINE);
			mp1.addBodyPart(part2);
			MimeBodyPart text = new MimeBodyPart();
			text.setContent(mp1);
			mp.addBodyPart(text);

			// Loop index i equals the position in fileList, so Content-ID <Parti.messageid>
			// matches the cid:Parti.messageid written by changeDir.
			if (fileList.size() > 0) {
				for (int i = 0; i < fileList.size(); i++) {
					MimeBodyPart part3 = new MimeBodyPart();
					// Each entry is a file: URL, so it is parsed as a URI; a malformed one throws
					// and is returned as a Body error.
					File file = new File(new URI(fileList.get(i).toString()));
					DataSource source = new FileDataSource(file);
					part3.setDataHandler(new DataHandler(source));
					// Base64 UTF-8 encoded-word so non-ASCII file names survive in the header.
					part3.setFileName(MimeUtility.encodeText(source.getName(),
							"UTF-8", "B"));

					part3.setContentID("<Part" + i + "." + messageid + ">");
					part3.setDisposition(Part.ATTACHMENT);
					mp.addBodyPart(part3);
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(OriLog.logStack(e));
			return "Body:" + e.getMessage();
		}

	}

	/**
	 * 从邮件地址中分离出名称,（简单）
	 * 
	 * @param addr
	 * @return
	 */
	private String getContactName(String addr) {
		if (addr != null && !addr.trim().isEmpty()) {
			int index = -1;
			if ((index = addr.indexOf('<')) != -1) {
				return addr.substring(0, index).trim();
			}
		} else {
			return "";
		}
		return "";
	}

	/**
	 * 从邮件地址中分离出邮件地址，<var>包含有名称的邮件地址</var>
	 * 
	 * @param email
	 * @return
	 */
	private String extractAddress(String email) {
		String ret = email;
		if (email != null && !"".equals(email.trim())) {
			Pattern pattern = Pattern.compile("([^<]*)<([^>]*)>");
			Matcher matcher = pattern.matcher(email);
			if (matcher.find()) {
				ret = matcher.group(2);
			}
			ret = StringEscapeUtils.escapeXml(ret);
		}
		return ret;
	}

	/**
	 * 转码 <var>包含有名称的邮件地址</var>
	 * 
	 * @param text
	 * @return
	 */
	private InternetAddress encodeText(String text) {
		// Rebuilds the address as "name <addr>", encoding the name with MimeUtility so non-ASCII
		// names become RFC 2047 words. With no name the result is " <addr>". A parse failure is
		// only logged and null is returned.
		String prefix = getContactName(text);
		String suffix = extractAddress(text);
		InternetAddress ret = null;
		try {
			if (!"".equals(prefix)) {
				prefix = MimeUtility.encodeText(prefix);
			}
			ret = new InternetAddress(prefix + " <" + suffix + ">");
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
		}
		return ret;
	}

	/**
	 * 设置发件人
	 * 
	 * @param from
	 */
	private String setFrom(String from) {
		try {
			mimeMsg.setFrom(encodeText(from));
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
			return "From:" + e.getMessage();
		}
		return null;
	}

	/**
	 * 设置接收者
	 * 
	 * @param to
	 */
	private String setTo(String to) {
		if (to == null) {
			return null;
		}
		List<String> receiverAddress = Utils.changeStringToList(to);
		
		try {
			if (receiverAddress.size() > 0) {
				InternetAddress[] address = new InternetAddress[receiverAddress
						.size()];
				for (int i = 0; i < receiverAddress.size(); i++) {
					address[i] = encodeText(receiverAddress.get(i));
				}
				// addRecipients appends to the TO list rather than replacing it; this is safe
				// because initMessage created a new message.
				mimeMsg.addRecipients(Message.RecipientType.TO, address);
			}
		} catch (Exception e) {
			log.error(OriLog.logStack(e));
			return "To:" + e.getMessage();
		}
		return null;
	}

	/**
	 * 设置抄送人
	 * 
	 * @param copyto
	 */
	private String setCopyTo(String copyto) {
		if (copyto == null) {
			return null;
		}
		List<String> copyAddress = Utils.changeStringToList(copyto);
		try {
			if (copyAddress.size() > 0) {
				List<InternetAddress> address = new ArrayList<InternetAddress>();
				for (int i = 0; i < copyAddress.size(); i++) {
					String addr = copyAddress.get(i);
					// Empty entries are skipped, so only non-empty addresses reach the CC list.
					if (!addr.isEmpty()) {
						address.add(encodeText(addr));
					}
				}
				mimeMsg.addRecipients(Message.RecipientType.CC,
						address.toArray(new InternetAddress[address.size()]));
			}
		} catch (Exception exp) {
			log.error("setCopyTo error!" + exp.getMessage());
			return "CC:" + exp.getMessage();
		}
		return null;
	}

	/**
	 * 设置密件发送人
	 * 
	 * @param bcc
	 */
	private String setBccTo(String bcc) {
		if (bcc == null) {
			return null;
		}
		List<String> bccAddress = Utils.changeStringToList(bcc);
		try {
			if (bccAddress.size() > 0) {
				List<InternetAddress> address = new ArrayList<InternetAddress>();
				for (int i = 0; i < bccAddress.size(); i++) {
					String addr = bccAddress.get(i);
					if (!addr.isEmpty()) {
						address.add(encodeText(addr));
					}
				}
				mimeMsg.addRecipients(Message.RecipientType.BCC,
						address.toArray(new InternetAddress[address.size()]));
			}
		} catch (Exception exp) {
			log.error(" setBccTo error!" + exp.getMessage());
			return "BCC:" + exp.getMessage();
		}
		return null;
	}

	/**
	 * 保存邮件内容
	 * 
	 * @return
	 */
	private String saveContent() {
		try {
			// The sent date records build time, not the moment of transmission.
			mimeMsg.setSentDate(new Date());
			mimeMsg.setContent(this.mp);
			// saveChanges recomputes headers such as Content-Type from the finished multipart.
			mimeMsg.saveChanges();
		} catch (MessagingException exp) {
			log.error("saveContent error!" + exp.getMessage());
		}
		return null;
	}

	/**
	 * 创建邮件
	 * 
	 * @param receivers
	 *            收件人
	 * @param copyTo
	 *            抄收人
	 * @param bccTo
	 *            密件抄收人
	 * @param title
	 *            邮件标题
	 * @param content
	 *            邮件内容
	 * @param attachs
	 *            邮件附件
	 * @param from
	 *            发件人
	 * @return 成功返回空，错误时为错误信息
	 */
	private String createMessage(String receivers, String copyTo,
			String bccTo, String title, String content, List<String> attachs,
			String from) {
		// Order matters: initMessage must run first because every later step uses mimeMsg or mp,
		// and setBody runs before addFileAtts so the HTML part is first in the related container.
		// Title and content must not be null, because trim is called on them directly.
		String errorMsg = initMessage();
		if (errorMsg == null) {
			errorMsg = setFrom(from);
		}
		if (errorMsg == null) {
			errorMsg = setSubject(title.trim());
		}
		if (errorMsg == null) {
			errorMsg = setBody(content.trim());
		}
		if (errorMsg == null) {
			errorMsg = setTo(receivers);
		}
		if (errorMsg == null) {
			errorMsg = setCopyTo(copyTo);
		}
		if (errorMsg == null) {
			errorMsg = setBccTo(bccTo);
		}
		if (errorMsg == null) {
			errorMsg = addFileAtts(attachs);
		}
		if (errorMsg == null) {
			errorMsg = saveContent();
		}
		return errorMsg;
	}

	/**
	 * 发送邮件方法
	 */
	private String send() {
		Transport transport = null;
		try {
			log.debug("账户信息=" + mailAccount.getUsername());
			if (props == null) {
				return "send error : not set channel define!";
			}
			try {
				// 获取发件人会话
				Session session = Session.getInstance(props, mailAccount);
				// 设置发件方式
				transport = session.getTransport("smtp");
				// 建立与邮件服务器的连接
				transport.connect();
			} catch (Exception exp) {
				log.error("send error!" + exp.getMessage());
				return "连接服务器时错误！";
			}
			log.debug("正在发送邮件....");
			//标记为由平台发出
			mimeMsg.setHeader("dordenia_id","xw385w0q9t8");
			// 发送邮件
			transport.sendMessage(mimeMsg, mimeMsg.getAllRecipients());
			// 关闭发件人连接
			transport.close();
			log.debug("发送邮件成功!");
		} catch (Exception exp) {
			log.error("send error!" + exp.getMessage());
			log.debug("发送邮件失败!");
			return "send error :" + exp.getMessage();
		} finally {
			// Closes only if the transport is still connected, which covers an exception between
			// connect and close; after a normal close isConnected is false, so it is not closed
			// twice.
			if (transport != null && transport.isConnected()) {
				try {
					transport.close();
				} catch (MessagingException e) {
					log.error("close error!" + e.getMessage());
				}
			}
		}
		return null;
	}

	/**
	 * 添加附件
	 * 
	 * @param atts
	 * @return
	 */
	private String addFileAtts(List<String> atts) {
		try {
			// A null or empty list adds nothing and counts as success.
			if (atts == null || atts.isEmpty()) {
				return null;
			}
			for (String att : atts) {
				MimeBodyPart bp = new MimeBodyPart();
				DataSource source = null;
				// "file:" entries are parsed as URIs and anything else as a plain path, e.g.
				// "file:/tmp/a.pdf" and "/tmp/a.pdf" name the same file. Unlike inline images,
				// these parts get no Content-ID.
				if (att.startsWith("file:")) {
					source = new FileDataSource(new File(new URI(att)));
				} else {
					source = new FileDataSource(new File(att));
				}
				bp.setDataHandler(new DataHandler(source));
				bp.setFileName(MimeUtility.encodeText(source.getName(),
						"UTF-8", "B"));
				mp.addBodyPart(bp);
			}
		} catch (Exception exp) {
			log.error("addFileAtts error!" + exp.getMessage());
			return "Attach: " + exp.getMessage();
		}
		return null;
	}

	/**
	 * Only sets HTTP proxy system properties and sends no mail.
	 */
	public static void main(String[] argc) {
		System.getProperties().put("http.proxyHost", "172.16.1.138");
		System.getProperties().put("http.proxyPort", "3128");

	}
}
