/*
 * Builds the about page from a title line, a logo, the product version and an HTML description,
 * and places them by hand with absolute coordinates. The constructor runs the BaseSettingPage
 * steps in order: create the components, read the spacing and add them, then lay them out. Later
 * size changes lay the page out again through doLayout.
 */
package com.dordenia.app.setting.view.page;

import com.dordenia.app.setting.model.VesionUpdatePageModel;
import com.dordenia.app.setting.util.SettingConstants;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTitleLine;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * 关于页：标志、产品名与版本、说明
 */
public class AboutPage extends BaseSettingPage {

	private static final long serialVersionUID = 1L;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private OTitleLine title;
	private JLabel logo;
	private JLabel version;
	private JLabel description;

	private int space;

	public AboutPage() {
		super(SettingConstants.ABOUT_PAGE_ID);
		initComponents();
		calParameters();
		addComponents();
	}

	@Override
	public void initComponents() {
		title = new OTitleLine();
		title.setNameText(adapter.getLocalString("Setting_SettingModel_About"));
		title.setLineColor(adapter.getGlobalColor("DEEP_BLUE"));
		title.setTextColor(adapter.getGlobalColor("DEEP_BLUE"));
		Image img = adapter.getGlobalImage("/basic/logo/logo.png");
		// A missing image leaves the label without an icon instead of failing.
		logo = new JLabel(img == null ? null : new ImageIcon(img));
		version = new JLabel("Dordenia " + new VesionUpdatePageModel().getVersion());
		version.setFont(adapter.getGlobalFont("BODY_FONT"));
		// Wrapping the text in html lets the label break it across lines inside its fixed box.
		description = new JLabel("<html>" + adapter.getLocalString("Setting_AboutPage_Description") + "</html>");
		description.setFont(adapter.getGlobalFont("DESCRIPTION_FONT"));
		description.setVerticalAlignment(JLabel.TOP);
	}

	@Override
	public void calParameters() {
		space = adapter.getGlobalBaseSize("SPACING");
		setLayout(null);
		for (JComponent comp : new JComponent[] { title, logo, version, description }) {
			add(comp);
		}
	}

	@Override
	protected void reLayout() {
		int width = getWidth();
		// Before the page has a width there is nothing to place; doLayout calls this again once
		// the page is sized.
		if (width <= 0) {
			return;
		}
		int offsetx = space * 6;
		int offsety = space * 4;
		int titleH = adapter.getStringH(title.getNameTextFont()) * 2;
		title.setBounds(offsetx, offsety, width - offsetx * 2, titleH);
		offsety += titleH + space;
		offsetx += space * 4;
		java.awt.Dimension logoSize = logo.getPreferredSize();
		logo.setBounds(offsetx, offsety, logoSize.width, logoSize.height);
		int lineH = adapter.getStringH(version.getFont()) + space;
		// The version label's bottom lines up with the logo's bottom: with offsety 100, a 64-high
		// logo and a line height of 20, its y is 144.
		version.setBounds(offsetx + logoSize.width + space * 4, offsety + logoSize.height - lineH, width - offsetx - logoSize.width - space * 8, lineH);
		offsety += logoSize.height + space * 4;
		// The description gets four line heights of vertical room.
		description.setBounds(offsetx, offsety, width - offsetx - space * 6, lineH * 4);
	}
}
