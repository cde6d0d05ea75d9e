/*
 * A dialog that takes a page URL and optional proxy settings, fetches that page over HTTP, and
 * pulls a file download link from it. The constructor builds the layout, fills default field
 * values, then calls the inherited start(). Pressing the download button reads the fields and
 * calls getdownurl on the same thread. getdownurl parses the returned HTML with Jsoup and returns
 * a JSONObject of version, size, url and filename. If a url was found, the size is shown in
 * m_labTotal and an OperationThread is started with the same proxy settings to do the download.
 */
package com.dordenia.pips.client;

import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriCheckBox;
import com.dordenia.pips.tool.gui.OriConfDlg;
import com.dordenia.pips.tool.gui.OriLabel;
import com.dordenia.pips.tool.gui.OriNumberField;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriPasswordField;
import com.dordenia.pips.tool.gui.OriTextField;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JPanel;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DownloadConfDlg extends OriConfDlg {
	JPanel panel1 = new JPanel();
	OriPanel m_pnlInfo = new OriPanel("");
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	/**
	 * Stored by the constructor and applied as the window title in setCustomData.
	 */
	String m_strTitle = "";

	// Control panel
	OriButton m_btnOK = new OriButton();
	OriButton m_btnCancel = new OriButton();

	// Info panel
	OriTextField m_txtURL = new OriTextField();
	OriCheckBox m_chkProxy = new OriCheckBox("启用代理");
	OriTextField m_txtIPAddress = new OriTextField();
	OriNumberField m_txtPort = new OriNumberField(0, 6, 0.0, 999999.0);
	OriTextField m_txtUserName = new OriTextField();
	OriPasswordField m_txtPwd = new OriPasswordField();
	OriLabel m_labURL = new OriLabel();
	OriLabel m_labIPAddress = new OriLabel();
	OriLabel m_labPwd = new OriLabel();
	OriLabel m_labUserName = new OriLabel();
	OriLabel m_labPort = new OriLabel();
	/**
	 * Left blank until a download starts, then shows the size text found on the page.
	 */
	OriLabel m_labTotal = new OriLabel();

	/**
	 * jbInit must run before checkGuiData(1), because the defaults are written into fields jbInit
	 * has already set up. Any exception is logged and not rethrown, so the dialog object still
	 * exists even if setup stopped partway.
	 */
	public DownloadConfDlg(String strTitle) {
		try {
			m_strTitle = strTitle;
			jbInit();
			this.checkGuiData(1);
			start();
		} catch (Exception e) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(e));
		}
	}

	/**
	 * The info panel is a four-column grid. Labels sit in columns 0 and 2 and inputs in columns 1
	 * and 3, with the URL field spanning columns 1 to 3. The outer panel puts the info panel in
	 * column 0 across two rows and stacks the two buttons in column 1.
	 */
	void jbInit() throws Exception {
		this.panel1.setLayout(this.gridBagLayout1);
		this.m_pnlInfo.setLayout(this.gridBagLayout2);

		m_labPort.setText("端口");
		m_labIPAddress.setText("IP地址");
		m_labURL.setText("下载URL");
		m_labUserName.setText("用户");
		m_labPwd.setText("密码");

		m_btnOK.setMaximumSize(new Dimension(70, 24));
		m_btnOK.setMinimumSize(new Dimension(70, 24));
		m_btnOK.setPreferredSize(new Dimension(70, 24));
		m_btnOK.setText("下载");
		m_btnOK.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_btnOK_actionPerformed(e);
			}
		});
		m_btnCancel.setMaximumSize(new Dimension(70, 24));
		m_btnCancel.setMinimumSize(new Dimension(70, 24));
		m_btnCancel.setPreferredSize(new Dimension(70, 24));
		m_btnCancel.setText("取消");
		m_btnCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				m_btnCancel_actionPerformed(e);
			}
		});
		m_txtURL.setMinimumSize(new Dimension(124, 24));
		m_txtURL.setPreferredSize(new Dimension(124, 24));
		m_txtIPAddress.setMinimumSize(new Dimension(124, 24));
		m_txtIPAddress.setPreferredSize(new Dimension(124, 24));
		m_txtPwd.setMinimumSize(new Dimension(124, 24));
		m_txtPwd.setPreferredSize(new Dimension(124, 24));
		m_txtUserName.setMinimumSize(new Dimension(124, 24));
		m_txtUserName.setPreferredSize(new Dimension(124, 24));
		m_txtPort.setMinimumSize(new Dimension(124, 24));
		m_txtPort.setPreferredSize(new Dimension(124, 24));
		m_chkProxy.setMinimumSize(new Dimension(124, 24));
		m_chkProxy.setPreferredSize(new Dimension(124, 24));

		m_pnlInfo.setPreferredSize(new Dimension(360, 260));
		m_pnlInfo.setMinimumSize(new Dimension(360, 260));
		m_pnlInfo.setOpaque(true);

		panel1.setMinimumSize(new Dimension(580, 140));
		panel1.setPreferredSize(new Dimension(580, 140));

		this.setMinimumSize(new Dimension(580, 150));
		this.setPreferredSize(new Dimension(580, 150));
		this.add(panel1, BorderLayout.CENTER);

		m_pnlInfo.add(m_labURL, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));

		m_pnlInfo.add(m_txtURL, new GridBagConstraints(1, 0, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

		m_pnlInfo.add(m_chkProxy, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

		m_pnlInfo.add(m_labTotal, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

		m_pnlInfo.add(m_labIPAddress, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));

		m_pnlInfo.add(m_txtIPAddress, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

		m_pnlInfo.add(m_labPort, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));

		m_pnlInfo.add(m_txtPort, new GridBagConstraints(3, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

		m_pnlInfo.add(m_labUserName, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));

		m_pnlInfo.add(m_txtUserName, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

		m_pnlInfo.add(m_labPwd, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));

		m_pnlInfo.add(m_txtPwd, new GridBagConstraints(3, 3, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

		panel1.add(m_pnlInfo, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

		panel1.add(m_btnOK, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));

		panel1.add(m_btnCancel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
	}

	
	/**
	 * Type 1 fills the URL, proxy port and proxy IP fields with fixed defaults. Type 3 returns the
	 * URL field's isEmpty result when that result is non-null. Type 2, and any other value,
	 * returns null.
	 */
	public String checkGuiData(int iType) {
		if (iType == 1) {
			m_txtURL.setText("http://downloads.example/download.html");
			m_txtPort.setText("3128");
			m_txtIPAddress.setText("10.1.180.21");
			return null;
		} else if (iType == 2) {
			return null;
		} else if (iType == 3) {
			String t = m_txtURL.isEmpty();
			if (t != null) {
				return t;
			}
		}

		return null;
	}

	public void setCustomData() {
		this.setDisplayMode(2);
		this.setTitle(m_strTitle);
		this.setDlgType(3);
		this.setServiceName("");
	}

	/**
	 * The returned object is always empty and setDataToGui does nothing, so no settings pass
	 * through the base dialog's data path.
	 */
	public JSONObject getDataFromGui() {
		JSONObject objData = new JSONObject();
		return objData;
	}

	public void setDataToGui(JSONObject _obj) {
	}

	
	/**
	 * The port is parsed before the empty-URL check, so the port field is read even when the URL
	 * is blank. Page fetch and parsing run on the event thread, and only the file download runs on
	 * a separate thread.
	 */
	void m_btnOK_actionPerformed(ActionEvent e) {
		try {
			String url = m_txtURL.getText().trim();
			boolean proxy = m_chkProxy.isSelected();
			String ip = m_txtIPAddress.getText().trim();
			int port = Integer.parseInt(m_txtPort.getText().trim());
			String user = m_txtUserName.getText().trim();
			String pwd = m_txtPwd.getPasswordText().trim();
			if (url.length() == 0) {
				OriPrintf.OPTION_WARNING_MESSAGE(this, "下载地址不能为空！");
				return;
			}
			JSONObject downurls = this.getdownurl(url, proxy, ip, port, user, pwd);
			// optString gives an empty string when no link was found, for example on a failed
			// fetch. The method then returns without starting a thread.
			String downurl = downurls.optString("url");
			if (downurl.length() == 0) {
				return;
			}
			String filename = downurls.optString("filename");
			String size = downurls.optString("size");
			m_labTotal.setText(size);
			// 下载线程
			OperationThread othread = new OperationThread(this,
					downurl, proxy, ip, port, user, pwd, filename, size);
			Thread thread = new Thread(othread);
			thread.setName("OperationThread");
			thread.start();
		} catch (com.dordenia.platform.json.JSONException je) {
		}
	}

	/**
	 * Proxy credentials are set only when the proxy is enabled and both the user and the password
	 * are non-empty. They apply to any auth scope.
	 */
	JSONObject getdownurl(String url, boolean proxy, String ip, int port, String user, String pwd)
			throws com.dordenia.platform.json.JSONException {
		JSONObject ret = new JSONObject();
		java.lang.StringBuilder response = new StringBuilder();
		HttpClient client = new HttpClient();
		if (proxy) {
			client.getHostConfiguration().setProxy(ip, port);
			if ((user.length() > 0) && (pwd.length() > 0)) {
				Credentials upcreds = new UsernamePasswordCredentials(user, pwd);
				client.getState().setProxyCredentials(AuthScope.ANY, upcreds);
			}
		}
		HttpMethod method = new GetMethod(url);
		BufferedReader reader;
		String line;
		try {
			// If the status is not 200, or an IOException occurs after the warning is shown, the
			// response stays empty. The parse below then finds no element with id "context" and
			// returns an empty object.
			client.executeMethod(method);
			if (method.getStatusCode() == 200) {
				reader = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
				while ((line = reader.readLine()) != null) {
					response.append(line).append(System.getProperty("line.separator"));
				}
				reader.close();
			}
		} catch (IOException e) {
			OriPrintf.OPTION_WARNING_MESSAGE(this, "网络错误，请检查！\n" + e.getMessage());
		} finally {
			// Runs on every path, so the connection is released whether or not the body was read.
			method.releaseConnection();
		}

		Document doc = Jsoup.parse(response.toString());
		Element content = doc.getElementById("context");
		// Page without the expected section: nothing to download
		if (content == null) {
			return ret;
		}
		Elements links = content.getElementsByTag("h1");
		// Each h1 overwrites the previous one, so the last heading's text becomes the version.
		for (Element link : links) {
			ret.put("version", link.text());
		}
		links = content.getElementsByTag("p");
		for (Element link : links) {
			String linkText = link.text();
			// Only the first paragraph with this three-character prefix is used. substring(3)
			// drops exactly those characters, so the prefix followed by "12MB" gives "12MB".
			if (linkText.startsWith("大小：")) {
				ret.put("size", linkText.substring(3));
				break;
			}
		}
		links = content.getElementsByTag("a");
		for (Element link : links) {
			String linkHref = link.attr("href").trim();
			if (linkHref.endsWith(".rar") || linkHref.endsWith(".exe") || linkHref.endsWith(".zip")) {
				if (linkHref.startsWith("http://")) {
					ret.put("url", linkHref);
					ret.put("filename", linkHref.substring(linkHref.lastIndexOf("/") + 1));
					break;
				}
			}
		}
		return ret;
	}

	// 取消
	void m_btnCancel_actionPerformed(ActionEvent e) {
		// Passes the event to the base dialog's cancel handling.
		super.actionPerformed_Cancel(e);
	}
}
