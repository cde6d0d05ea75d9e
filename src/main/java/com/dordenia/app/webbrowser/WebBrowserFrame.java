/*
 * Builds a browser window with a top bar holding an address field and Go, Home and Favorite
 * buttons, above a JEditorPane in a scroll pane. Enter in the address field and the Go button both
 * send "go" to actionPerformed, which calls visitPage; activated links also go through visitPage.
 * Each change of the pane's "page" property reaches propertyChange, which stores a HistoryRecord
 * through a WebBrowserService bus call, and the Favorite button stores a FavoriteRecord the same
 * way. The homepage setting is read from the service again on every visitHomePage call.
 */
package com.dordenia.app.webbrowser;

import com.dordenia.app.webbrowser.data.FavoriteRecord;
import com.dordenia.app.webbrowser.data.HistoryRecord;
import com.dordenia.app.webbrowser.data.WebBrowserSetting;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.platform.util.log.UserLogger;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;

import org.apache.log4j.Logger;

/**
 * 浏览器应用窗口：地址栏、转到、主页、收藏，下面显示网页。每访问一页记一条历史。
 */
public class WebBrowserFrame extends OAppFrame implements ActionListener, HyperlinkListener, PropertyChangeListener {

	private static final long serialVersionUID = 1L;

	private static Logger log = OriLog.getLogger(WebBrowserFrame.class);

	/**
	 * Frame class key that WebBrowserAction uses to find open browser frames; the user logger is
	 * also keyed by it.
	 */
	public static final String FRAMECLASS = "OriWebBrowser";

	/** 主页类型：指定网址；其余（含空）为空白页 */
	public static final String HOMEPAGE_URL = "url";

	/**
	 * Records the app's open and close actions.
	 */
	UserLogger userLogger = OriLog.getUserLogger(FRAMECLASS);

	private OTextField address;
	private JEditorPane browser;

	/**
	 * @param data 桌面传来的参数；data[0] 为 false 时不打开主页（随后由 visitPage 打开指定网页）
	 */
	public WebBrowserFrame(Object[] data) {
		super("", FRAMECLASS, false, false);
		UIAdapterUtil adapter = UIAdapterUtil.getInstance();
		setTitle(adapter.getLocalString("WebBrowser_Title"));
		Image icon = adapter.getLocalImage("/webbrowser/app/webbrowser.png");
		if (icon != null) {
			setFrameIcon(new ImageIcon(icon));
		}
		userLogger.record(UserLogger.UserAction.openApp);

		int space = adapter.getGlobalBaseSize("SPACING");
		JPanel bar = new JPanel(new BorderLayout(space, 0));
		bar.setOpaque(false);
		bar.setBorder(BorderFactory.createEmptyBorder(space, space, space, space));
		address = new OTextField();
		address.setFont(adapter.getGlobalFont("BODY_FONT"));
		// Gives the address field the same command as the Go button, so Enter navigates.
		address.setActionCommand("go");
		address.addActionListener(this);
		bar.add(address, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new java.awt.GridLayout(1, 3, space, 0));
		buttons.setOpaque(false);
		buttons.add(createButton(adapter.getLocalString("WebBrowser_Button_Go"), "go"));
		buttons.add(createButton(adapter.getLocalString("WebBrowser_Button_Home"), "home"));
		buttons.add(createButton(adapter.getLocalString("WebBrowser_Button_Favorite"), "favorite"));
		bar.add(buttons, BorderLayout.EAST);

		browser = new JEditorPane();
		browser.setEditable(false);
		browser.addHyperlinkListener(this);
		// Listens only to "page" property changes, which drive history recording.
		browser.addPropertyChangeListener("page", this);

		JPanel work = new JPanel(new BorderLayout());
		work.setOpaque(false);
		work.add(bar, BorderLayout.NORTH);
		work.add(new JScrollPane(browser), BorderLayout.CENTER);
		setWorkPane(work);

		// The homepage opens unless the first element is exactly Boolean.FALSE; a null or empty
		// array, or any other value, opens it.
		if (data == null || data.length == 0 || !Boolean.FALSE.equals(data[0])) {
			visitHomePage();
		}
	}

	/**
	 * All buttons share this frame as listener, and actionPerformed tells them apart by command.
	 */
	private OButtonEx createButton(String text, String command) {
		OButtonEx button = new OButtonEx(text, OButtonExModel.ButtonLevel.FUNCTION, OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		button.setActionCommand(command);
		button.addActionListener(this);
		return button;
	}

	/**
	 * 打开设置中的主页；主页为空白页时清空
	 */
	public void visitHomePage() {
		try {
			// A null result or a failed call falls through to the blank page below.
			WebBrowserSetting setting = (WebBrowserSetting) Service.execute("WebBrowserService.getWebBrowserSetting",
					new JSONObject().put("condition", ""), true);
			// Only type "url" with a non-empty address navigates; every other setting gives a
			// blank page.
			if (setting != null && HOMEPAGE_URL.equals(setting.getHomepageType()) && setting.getHomepageUrl() != null
					&& !setting.getHomepageUrl().isEmpty()) {
				visitPage(setting.getHomepageUrl());
				return;
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		address.setText("");
		// Blank page: a fresh empty document from the current editor kit replaces the shown one.
		browser.setDocument(browser.getEditorKit().createDefaultDocument());
	}

	/**
	 * 打开网页；没有协议的地址按 http 打开
	 */
	public void visitPage(String url) {
		// A null or blank address is ignored and leaves the current page as it is.
		if (url == null || url.trim().isEmpty()) {
			return;
		}
		url = url.trim();
		if (!url.contains("://")) {
			url = "http://" + url;
		}
		address.setText(url);
		try {
			// 已显示网页时JEditorPane在后台连接，连不上也不报错；先同步打开连接，读入仍在后台
			((AbstractDocument) browser.getDocument()).setAsynchronousLoadPriority(-1);
			browser.setPage(url);
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			// On failure the pane switches to HTML and shows the localized failure template,
			// filled with the address.
			browser.setContentType("text/html");
			browser.setDocument(browser.getEditorKit().createDefaultDocument());
			browser.setText("<html><body>" + String.format(UIAdapterUtil.getInstance().getLocalString("WebBrowser_Tip_OpenFail"), url)
					+ "</body></html>");
		}
	}

	private String pageTitle() {
		// Uses the document's title property and falls back to the address text when it is missing
		// or empty.
		Object title = browser.getDocument().getProperty("title");
		return title == null || title.toString().isEmpty() ? address.getText() : title.toString();
	}

	/**
	 * 网页载入完成：记一条历史
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// With no page URL there is nothing to record.
		if (browser.getPage() == null) {
			return;
		}
		HistoryRecord history = new HistoryRecord();
		history.setTitle(pageTitle());
		history.setUrl(browser.getPage().toString());
		history.setAccessTime(new Date());
		try {
			Service.execute("WebBrowserService.addOrUpdategetHistoryRecord", new JSONObject().put("history", history), true);
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Only clicks (ACTIVATED) navigate; hover enter and exit events are ignored.
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			// When the link cannot be turned into a URL, getURL is null and the raw href
			// description is used instead.
			visitPage(e.getURL() != null ? e.getURL().toString() : e.getDescription());
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if ("go".equals(command)) {
			visitPage(address.getText());
		} else if ("home".equals(command)) {
			visitHomePage();
		} else if ("favorite".equals(command)) {
			// With no page loaded, the Favorite button does nothing.
			if (browser.getPage() == null) {
				return;
			}
			FavoriteRecord favorite = new FavoriteRecord();
			favorite.setTitle(pageTitle());
			favorite.setUrl(browser.getPage().toString());
			favorite.setCreatedTime(new Date());
			try {
				Service.execute("WebBrowserService.addOrUpdateFavoriteRecord", new JSONObject().put("favorite", favorite), true);
			} catch (Exception ex) {
				log.error(OriLog.logStack(ex));
			}
		}
	}

	@Override
	public void doBeforeClosed() {
		// The superclass close handling runs first, then the close action is logged.
		super.doBeforeClosed();
		userLogger.record(UserLogger.UserAction.closeApp);
	}
}
