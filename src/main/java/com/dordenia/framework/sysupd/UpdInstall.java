/*
 * Listens to UpdDownload's events. Once a package is downloaded or already present, it writes the
 * install properties file and announces install_ready to its own listeners. It registers itself in
 * the constructor, so it has to exist before the download check runs to see those events.
 */
package com.dordenia.framework.sysupd;

import com.dordenia.framework.sysupd.event.SysUpdChangeEvent;
import com.dordenia.framework.sysupd.event.SysUpdChangeListener;
import com.dordenia.framework.sysupd.event.SysUpdChangeSupport;
import com.dordenia.platform.util.log.OriLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 安装准备：安装包下载完成或已在本机时写下install_config.txt（srcpath安装包、type为version或patch、
 * version下载页面上的版本名），发出install_ready。系统随后以退出码2206退出，由启动程序按它安装。
 */
public class UpdInstall implements SysUpdChangeListener {

	private static Logger logger = OriLog.getLogger(UpdInstall.class);

	public static final String CONFIG_INSTALL = "install_config.txt";

	private UpdDownload loader;

	private SysUpdChangeSupport support = new SysUpdChangeSupport();

	public UpdInstall(UpdDownload loader) {
		this.loader = loader;
		loader.getDownloadSupport().addSysUpdChangeListener(this);
	}

	public SysUpdChangeSupport getSupport() {
		return support;
	}

	@Override
	public void sysUpdChanged(SysUpdChangeEvent e) {
		// Error events and any other type are ignored.
		if (!e.getChangeType().equals("download_success") && !e.getChangeType().equals("download_ready")) {
			return;
		}
		Properties property = new Properties();
		// An absolute path stays valid whichever directory the reader of the file runs in.
		property.setProperty("srcpath", loader.getFile().getAbsolutePath());
		property.setProperty("type", loader.getType());
		property.setProperty("version", loader.getVersionName());
		// The file is written in UTF-8 to the working directory. If writing fails, the error is
		// logged and install_ready is not sent.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(CONFIG_INSTALL), "utf-8")) {
			property.store(out, null);
		} catch (IOException ex) {
			logger.error(OriLog.logStack(ex));
			return;
		}
		support.fireSysUpdChanged(new SysUpdChangeEvent(this, "install_ready"));
	}
}
