/*
 * Decides whether an update is available. Callers run checkInternet and then checkServer, which
 * fetches both URLs from the service bus, loads the download page, and stores the page data and
 * its parsed version. needInstallVersion and needInstallPatch then compare that version with the
 * local one. A failing step returns false and leaves a localized reason in returnMsg. Page data,
 * the file URL and proxy settings are kept for UpdDownload in the same package.
 */
package com.dordenia.framework.sysupd;

import com.dordenia.framework.common.vesion.DordeniaVesionUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.VersionManager;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * 升级检查：先检查联网，再读取升级服务地址（系统参数downloadurl）上的下载页面，
 * 把页面上的版本名（如Dordenia-v1.0.2）与本机版本（./config/Dordenia.txt）比较。
 * 版本名多出的第四段是补丁号：Dordenia-v1.0.1.2是1.0.1的2号补丁，与config/Patch.txt的补丁号比较。
 * 代理用系统代理（系统参数SYS_PROXY，启动时设为http.proxyHost/http.proxyPort）。
 */
public class UpdCheck {

	private static Logger logger = OriLog.getLogger(UpdCheck.class);

	/**
	 * Number of leading parts that form the release version; a fourth part, if present, is the
	 * patch number.
	 */
	private static final int VERSION_PARTS = 3;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private String returnMsg;

	private String fileUrl;

	private JSONObject pageData;

	private int[] serverVersion;

	/**
	 * Proxy settings are read from the JVM system properties once, when the object is created.
	 */
	private String proxyHost = System.getProperty("http.proxyHost", "");

	private int proxyPort;

	public UpdCheck() {
		try {
			// An unparsable port disables the proxy by clearing the host, so isProxy then returns
			// false.
			proxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "0").trim());
		} catch (NumberFormatException ex) {
			proxyHost = "";
		}
	}

	public boolean checkInternet() {
		if (!DordeniaVesionUtil.getInstance().checkNetworkConnection()) {
			returnMsg = adapter.getGlobalString("Launch_SysUpd_Tip_NetworkBroken");
			return false;
		}
		return true;
	}

	/**
	 * 读取下载页面：页面须有版本名和安装包链接（见DordeniaVesionUtil.getDownloadPageData）
	 */
	public boolean checkServer() {
		String pageUrl = null;
		try {
			// Both URLs are fetched inside one try. If the first call throws, pageUrl stays null
			// and the check below fails.
			pageUrl = (String) Service.execute("DordeniaSysManageService.getDownLoadUrl", new JSONObject(), true);
			fileUrl = (String) Service.execute("DordeniaSysManageService.getFileDownLoadUrl", new JSONObject(), true);
		} catch (Exception ex) {
			logger.error(OriLog.logStack(ex));
		}
		if (pageUrl == null || pageUrl.isEmpty() || fileUrl == null || fileUrl.isEmpty()) {
			returnMsg = adapter.getGlobalString("Launch_SysUpd_Tip_ServerUrlMissing");
			return false;
		}
		try {
			pageData = DordeniaVesionUtil.getInstance().getDownloadPageData(pageUrl, isProxy(), proxyHost, proxyPort, "", "");
		} catch (Exception ex) {
			// 读取下载页面时的意外异常（如页面地址无效）
			logger.error(OriLog.logStack(ex));
			returnMsg = adapter.getGlobalString("Launch_SysUpd_Tip_ServerMaintenance");
			return false;
		}
		// returncode -1 is reported with the broken-network message. Any value other than 1 is
		// reported as the code followed by the page's own message.
		int code = pageData.optInt("returncode");
		if (code == -1) {
			returnMsg = adapter.getGlobalString("Launch_SysUpd_Tip_NetworkBroken");
			return false;
		}
		if (code != 1) {
			returnMsg = code + " " + pageData.optString("returnmsg");
			return false;
		}
		// A version name with no digits gives an empty array, which is treated as a page without
		// downloadable content.
		serverVersion = numbers(pageData.optString("version"));
		// 页面上没有下载内容
		if (serverVersion.length == 0) {
			returnMsg = adapter.getGlobalString("Launch_SysUpd_Tip_ServerMaintenance");
			return false;
		}
		return true;
	}

	public boolean needInstallVersion() {
		// True only when the server's first three parts are greater than the local ones.
		return serverVersion != null && compareVersion() > 0;
	}

	public boolean needInstallPatch() {
		if (serverVersion == null || serverVersion.length <= VERSION_PARTS || compareVersion() != 0) {
			return false;
		}
		int[] patch = numbers(VersionManager.getInstance().getPatch());
		return serverVersion[VERSION_PARTS] > (patch.length == 0 ? 0 : patch[0]);
	}

	/**
	 * 下载页面上的版本与本机版本的前三段逐段比较，缺的段按0计
	 */
	private int compareVersion() {
		// Missing parts count as 0, so 1.0 and 1.0.0 compare equal. The first differing part
		// decides: 1.2.0 against 1.10.0 gives 2 < 10, so the result is negative.
		int[] local = numbers(DordeniaVesionUtil.getInstance().getCurVersionName());
		for (int i = 0; i < VERSION_PARTS; i++) {
			int server = i < serverVersion.length ? serverVersion[i] : 0;
			int own = i < local.length ? local[i] : 0;
			if (server != own) {
				return Integer.compare(server, own);
			}
		}
		return 0;
	}

	/**
	 * 名称中第一组以点分隔的数字，如Dordenia-v1.0.2得{1,0,2}
	 */
	private static int[] numbers(String name) {
		// Takes only the first run of dot-separated digits, so v1.0.2-beta3 gives {1,0,2}. A null
		// name is treated as empty.
		Matcher m = Pattern.compile("\\d+(\\.\\d+)*").matcher(name == null ? "" : name);
		if (!m.find()) {
			return new int[0];
		}
		String[] parts = m.group().split("\\.");
		int[] ret = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			ret[i] = Integer.parseInt(parts[i]);
		}
		return ret;
	}

	public String getReturnMsg() {
		return returnMsg;
	}

	JSONObject getPageData() {
		return pageData;
	}

	String getFileUrl() {
		return fileUrl;
	}

	boolean isProxy() {
		return !proxyHost.isEmpty();
	}

	String getProxyHost() {
		return proxyHost;
	}

	int getProxyPort() {
		return proxyPort;
	}
}
