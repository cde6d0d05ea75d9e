/*
 * Settings page where the user chooses a blank homepage or a given URL and saves the choice
 * through WebBrowserService; WebBrowserFrame reads this setting through the same service. The
 * constructor builds the widgets, adds them to a null layout and then loads the stored setting,
 * and doLayout positions everything by hand from the adapter's base sizes. Both radio buttons and
 * the Save button share actionPerformed, which keeps the URL field's enabled state in step with
 * the selection and saves only on the "save" command.
 */
package com.dordenia.app.webbrowser.view;

import com.dordenia.app.webbrowser.WebBrowserFrame;
import com.dordenia.app.webbrowser.data.WebBrowserSetting;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.ORadioButton;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * 浏览器设置页（显示在设置应用中）：主页为空白页或指定网址
 */
public class BrowserSettingPage extends OSettingBasePane implements ActionListener {

	private static final long serialVersionUID = 1L;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * Never null once loadSetting has run; the same object is reused on save, so its id is kept.
	 */
	private WebBrowserSetting setting;

	private OTitleLine title;
	private ORadioButton radioBlank;
	private ORadioButton radioUrl;
	private OTextField textUrl;
	private OButtonEx buttonSave;
	private JLabel labelMsg;

	public BrowserSettingPage() {
		Font bodyFont = adapter.getGlobalFont("BODY_FONT");
		title = new OTitleLine();
		title.setNameText(adapter.getLocalString("WebBrowser_Setting_Subtopic_Homepage"));
		title.setLineColor(adapter.getGlobalColor("DEEP_BLUE"));
		title.setTextColor(adapter.getGlobalColor("DEEP_BLUE"));
		radioBlank = new ORadioButton(adapter.getLocalString("WebBrowser_Setting_Radio_Blank"));
		radioUrl = new ORadioButton(adapter.getLocalString("WebBrowser_Setting_Radio_Url"));
		// The group makes the two radio buttons mutually exclusive.
		ButtonGroup group = new ButtonGroup();
		for (ORadioButton radio : new ORadioButton[] { radioBlank, radioUrl }) {
			radio.setFont(bodyFont);
			radio.setOpaque(false);
			radio.addActionListener(this);
			group.add(radio);
		}
		textUrl = new OTextField();
		textUrl.setFont(bodyFont);
		buttonSave = new OButtonEx(adapter.getGlobalString("Global_Button_Save"), OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		buttonSave.setActionCommand("save");
		buttonSave.addActionListener(this);
		labelMsg = new JLabel();
		labelMsg.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		labelMsg.setForeground(adapter.getGlobalColor("DEEP_ORANGE"));

		// A null layout means nothing is placed except by doLayout.
		setLayout(null);
		for (JComponent comp : new JComponent[] { title, radioBlank, radioUrl, textUrl, buttonSave, labelMsg }) {
			add(comp);
		}
		// Runs after the widgets exist, because it sets their state.
		loadSetting();
	}

	private void loadSetting() {
		try {
			setting = (WebBrowserSetting) Service.execute("WebBrowserService.getWebBrowserSetting", new JSONObject().put("condition", ""), true);
		} catch (Exception ex) {
			OriLog.getLogger(BrowserSettingPage.class).error(OriLog.logStack(ex));
		}
		// When the call fails or returns nothing, a new default setting stands in and the page
		// shows the blank option.
		if (setting == null) {
			setting = new WebBrowserSetting();
		}
		// Only type "url" selects the URL option; any other value, null included, selects blank.
		boolean url = WebBrowserFrame.HOMEPAGE_URL.equals(setting.getHomepageType());
		radioUrl.setSelected(url);
		radioBlank.setSelected(!url);
		textUrl.setText(setting.getHomepageUrl() == null ? "" : setting.getHomepageUrl());
		textUrl.setEnabled(url);
	}

	@Override
	public void doLayout() {
		int width = getWidth();
		// Skipped until the page has a width.
		if (width <= 0) {
			return;
		}
		int space = adapter.getGlobalBaseSize("SPACING");
		int compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
		// Left margin is 6 spacings and top margin 4; the radios are indented 4 more spacings
		// below.
		int offsetx = space * 6;
		int offsety = space * 4;
		// The title line is twice the height of its font.
		int titleH = adapter.getStringH(title.getNameTextFont()) * 2;
		title.setBounds(offsetx, offsety, width - offsetx * 2, titleH);
		offsety += titleH + space;
		offsetx += space * 4;
		// Both radios get the width of the URL label's text plus one component height.
		int radioW = adapter.getStringW(radioUrl.getFont(), radioUrl.getText()) + compHeight;
		radioBlank.setBounds(offsetx, offsety, radioW, compHeight);
		offsety += compHeight + space;
		radioUrl.setBounds(offsetx, offsety, radioW, compHeight);
		// The field is half the page width but at least 200 px; a 600 px page gives 300, a 300 px
		// page gives 200.
		textUrl.setBounds(offsetx + radioW + space, offsety, Math.max(width / 2, 200), compHeight);
		offsety += compHeight + space * 4;
		int btnW = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
		int btnH = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
		buttonSave.setBounds(offsetx, offsety, btnW, btnH);
		labelMsg.setBounds(offsetx + btnW + space * 2, offsety, width - offsetx - btnW - space * 8, btnH);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Runs for every action, radio clicks included, so the URL field is enabled only in URL
		// mode.
		textUrl.setEnabled(radioUrl.isSelected());
		labelMsg.setText("");
		if (!"save".equals(e.getActionCommand())) {
			return;
		}
		String url = textUrl.getText().trim();
		// URL mode with an empty address shows a tip and saves nothing.
		if (radioUrl.isSelected() && url.isEmpty()) {
			labelMsg.setText(adapter.getLocalString("WebBrowser_Setting_Tip_UrlEmpty"));
			return;
		}
		// Any type other than "url" is stored as "blank"; the address is saved in both modes, so
		// it comes back when the page is reloaded.
		setting.setHomepageType(radioUrl.isSelected() ? WebBrowserFrame.HOMEPAGE_URL : "blank");
		setting.setHomepageUrl(url);
		try {
			// Keeps the id the service returns, so later saves update the same record.
			setting.setId((String) Service.execute("WebBrowserService.addOrUpdateWebBrowserSetting", new JSONObject().put("setting", setting), true));
			labelMsg.setText(adapter.getLocalString("WebBrowser_Setting_Tip_Saved"));
		} catch (Exception ex) {
			// On failure the exception message is shown in the message label.
			labelMsg.setText(ex.getMessage());
		}
	}
}
