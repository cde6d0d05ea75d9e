/*
 * Fetches the install package named on the download page that UpdCheck loaded. needDownloadVersion
 * or needDownloadPatch must be called first; they record the type, file name and target file. They
 * return false when the page has no file name or the file already exists. downloadVersion and
 * downloadPatch then stream the file on a background thread. The outcome is announced through
 * downloadSupport, whose listeners, such as UpdInstall, act on it.
 */
package com.dordenia.framework.sysupd;

import com.dordenia.framework.common.vesion.DordeniaVesionUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.sysupd.event.SysUpdChangeEvent;
import com.dordenia.framework.sysupd.event.SysUpdChangeSupport;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * 下载安装包：下载地址是系统参数file-downloadurl加下载页面上的文件名，安装包存入运行目录下的install文件夹。
 * 安装包已在本机时不再下载（发出download_ready），下载完成发出download_success，失败发出download_error并提示。
 */
public class UpdDownload {

	private static Logger logger = OriLog.getLogger(UpdDownload.class);

	public static final String DOWNLOAD_DIR = "install";

	public static final String TYPE_VERSION = "version";

	public static final String TYPE_PATCH = "patch";

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private UpdCheck checker;

	private OBaseFrame parentFrame;

	private SysUpdChangeSupport downloadSupport = new SysUpdChangeSupport();

	/**
	 * 1 after a successful check; -1 after a missing file name or a failed download.
	 */
	private int returnCode = 1;

	private String returnMsg;

	private String filename;

	private File file;

	private String type;

	public UpdDownload(UpdCheck checker) {
		this.checker = checker;
	}

	public void setParentFrame(OBaseFrame parentFrame) {
		this.parentFrame = parentFrame;
	}

	public SysUpdChangeSupport getDownloadSupport() {
		return downloadSupport;
	}

	public boolean needDownloadVersion() {
		return needDownload(TYPE_VERSION);
	}

	public boolean needDownloadPatch() {
		return needDownload(TYPE_PATCH);
	}

	/**
	 * 页面上没有安装包时返回码为-1
	 */
	private boolean needDownload(String type) {
		// Both check methods share this code and differ only in the type recorded here, which
		// UpdInstall later writes to its config.
		this.type = type;
		filename = checker.getPageData().optString("filename");
		if (filename.isEmpty()) {
			returnCode = -1;
			returnMsg = adapter.getGlobalString("Launch_SysUpd_Tip_ServerMaintenance");
			return false;
		}
		returnCode = 1;
		// Only the last path segment of the page's file name is used, so the file always lands
		// directly in the install folder under the working directory.
		file = new File(DOWNLOAD_DIR, new File(filename).getName());
		if (file.isFile()) {
			// The ready event fires on the caller's thread, so its listeners run before this
			// method returns false.
			downloadSupport.fireSysUpdChanged(new SysUpdChangeEvent(this, "download_ready"));
			return false;
		}
		return true;
	}

	/**
	 * Version and patch downloads run the same code; the difference is only the type set by the
	 * earlier check call.
	 */
	public void downloadVersion() {
		download();
	}

	public void downloadPatch() {
		download();
	}

	private void download() {
		new Thread("SysUpdDownloadThread") {
			@Override
			public void run() {
				// The file URL from UpdCheck is used as a prefix, and the page's file name is
				// appended to it unchanged.
				String url = checker.getFileUrl() + filename;
				File part = new File(file.getPath() + ".part");
				try {
					InputStream in = DordeniaVesionUtil.getInstance().getDordeniaVesion(url, checker.isProxy(),
							checker.getProxyHost(), checker.getProxyPort(), "", "");
					if (in == null) {
						throw new IOException("download failed: " + url);
					}
					// 先写入.part文件，下载完整后才改为安装包的名称
					FileUtils.copyInputStreamToFile(in, part);
					Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					logger.info("downloaded " + url + " to " + file.getAbsolutePath());
					// Listeners receive this event on the download thread, not on the Swing event
					// thread.
					downloadSupport.fireSysUpdChanged(new SysUpdChangeEvent(UpdDownload.this, "download_success"));
				} catch (IOException ex) {
					logger.error(OriLog.logStack(ex));
					part.delete();
					returnCode = -1;
					returnMsg = adapter.getGlobalString("Launch_SysUpd_Tip_DownloadFailed");
					showError();
					downloadSupport.fireSysUpdChanged(new SysUpdChangeEvent(UpdDownload.this, "download_error"));
				}
			}
		}.start();
	}

	private void showError() {
		// The alert is built on the Swing event thread because this method is called from the
		// download thread. It reads returnMsg when it runs.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"),
						parentFrame == null ? null : parentFrame.getFrameClass(), returnMsg, OConfirmFrame.ConfirmType.WARN);
				alert.open();
				alert.lockFrame(parentFrame);
			}
		});
	}

	public int getReturnCode() {
		return returnCode;
	}

	public String getReturnMsg() {
		return returnMsg;
	}

	File getFile() {
		return file;
	}

	String getType() {
		return type;
	}

	String getVersionName() {
		return checker.getPageData().optString("version");
	}
}
