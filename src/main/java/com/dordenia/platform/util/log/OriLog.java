package com.dordenia.platform.util.log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * 日志入口：配置log4j（控制台 + logs/dordenia.log，按大小滚动），取得日志器、用户操作日志，
 * 把异常写成文本，以及把已写完的日志文件上传到日志服务器（日志回捞）。
 */
public class OriLog {

	/** 日志目录，相对运行目录 */
	public static final String LOG_DIR = "logs";

	/** 程序日志文件名 */
	private static final String LOG_FILE = "dordenia.log";

	private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss} %-5p [%t] %c{1} - %m%n";

	private static final Map<String, UserLogger> userLoggers = new HashMap<String, UserLogger>();

	static {
		configure();
	}

	/** 根日志器还没有输出目标时，加上控制台和日志文件两个输出，级别INFO */
	private static void configure() {
		Logger root = Logger.getRootLogger();
		if (root.getAllAppenders().hasMoreElements()) {
			return;
		}
		root.setLevel(Level.INFO);
		root.addAppender(new ConsoleAppender(new PatternLayout(PATTERN), ConsoleAppender.SYSTEM_OUT));
		try {
			new File(LOG_DIR).mkdirs();
			RollingFileAppender file = new RollingFileAppender(new PatternLayout(PATTERN),
					LOG_DIR + File.separator + LOG_FILE, true);
			file.setEncoding("UTF-8");
			file.setMaxFileSize("10MB");
			file.setMaxBackupIndex(5);
			file.activateOptions();
			root.addAppender(file);
		} catch (Exception ex) {
			root.error("无法打开日志文件: " + logStack(ex));
		}
	}

	public static Logger getLogger(Class<?> clazz) {
		return Logger.getLogger(clazz);
	}

	public static Logger getLogger(String name) {
		return Logger.getLogger(name);
	}

	/** 异常的完整堆栈文本 */
	public static String logStack(Throwable ex) {
		if (ex == null) {
			return "";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/** 模块的用户操作日志器（每个模块一个） */
	public static synchronized UserLogger getUserLogger(String module) {
		UserLogger ul = userLoggers.get(module);
		if (ul == null) {
			ul = new UserLogger(module);
			userLoggers.put(module, ul);
		}
		return ul;
	}

	/**
	 * 日志回捞：非开发版、用户参加了用户体验计划、能连上网络并配置了日志服务器时，
	 * 把logs目录中已写完的日志文件（不含正在写的程序日志和当天的用户操作日志）逐个上传，上传成功的删除。
	 */
	public static void retrieveLogs(String versionType, String uname, String uid) {
		Logger logger = getLogger(OriLog.class);
		if (versionType == null || versionType.equals("Dev")) {
			return;
		}
		if (!OriLogUtils.isJoinUserExpeProgram()) {
			return;
		}
		String server = OriLogUtils.getServerUrl();
		if (server == null || server.trim().length() == 0) {
			logger.info("没有配置日志服务器，不上传日志");
			return;
		}
		if (!OriLogUtils.isInternetReachable()) {
			return;
		}
		server = server.trim();
		String url = server + (server.endsWith("/") ? "" : "/") + OriLogUtils.INTERFACE_UPLOADFILE;
		String today = "user_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".log";
		File[] files = new File(LOG_DIR).listFiles();
		if (files == null) {
			return;
		}
		HttpClient client = new HttpClient();
		for (File f : files) {
			if (!f.isFile() || f.getName().equals(LOG_FILE) || f.getName().equals(today)) {
				continue;
			}
			PostMethod post = new PostMethod(url);
			try {
				Part[] parts = { new StringPart("uname", uname == null ? "" : uname, "UTF-8"),
						new StringPart("uid", uid == null ? "" : uid, "UTF-8"),
						new StringPart("versiontype", versionType, "UTF-8"), new FilePart("file", f) };
				post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
				int status = client.executeMethod(post);
				if (status == HttpStatus.SC_OK) {
					f.delete();
				} else {
					logger.error("上传日志文件 " + f.getName() + " 失败，服务器返回 " + status);
					return;
				}
			} catch (Exception ex) {
				logger.error(logStack(ex));
				return;
			} finally {
				post.releaseConnection();
			}
		}
	}
}
