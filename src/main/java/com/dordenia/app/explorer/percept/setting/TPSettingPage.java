package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.percept.apputil.SettingUtil;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTitleLine;

import java.awt.CardLayout;

import javax.swing.JPanel;

/**
 * 时间段设置页：标题下是一叠卡片，第一张为时间段列表（TPMainPanel，卡片名"mainpanel"），
 * 其余（详情、模板选择、生活领域设置）由各面板经SettingUtil加入并切换。
 * 页面把卡片的布局、卡片面板和可用高度放入SettingUtil的缓存（"cardlayout"、"mainpanel"、"pageheight"）。
 */
public class TPSettingPage extends OSettingBasePane {

	private static final long serialVersionUID = 1L;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private OTitleLine title;

	private JPanel cards;

	private CardLayout cardLayout;

	private JPanel mainCard;

	private TPMainPanel mainPanel;

	public TPSettingPage() {
		setOpaque(false);
		setLayout(null);
		title = new OTitleLine();
		title.setNameText(adapter.getLocalString("Setting_TPSettingPage_Title"));
		title.setLineColor(adapter.getGlobalColor("DEEP_BLUE"));
		title.setTextColor(adapter.getGlobalColor("DEEP_BLUE"));

		cardLayout = new CardLayout();
		cards = new JPanel(cardLayout);
		cards.setOpaque(false);
		SettingUtil.putObjectToCache("cardlayout", cardLayout);
		SettingUtil.putCompToCache("mainpanel", cards);
		SettingUtil.putObjectToCache("pageheight", adapter.getLocalBaseSize("TP_PAGE_HEIGHT"));

		mainPanel = new TPMainPanel();
		mainCard = new JPanel(null) {
			private static final long serialVersionUID = 1L;

			@Override
			public void doLayout() {
				mainPanel.setBounds(0, 0, Math.min(getWidth(), SettingUtil.getPageContentWidth()),
						Math.min(getHeight(), mainPanel.getDefaultHeight() + adapter.getGlobalBaseSize("COMP_HEIGHT")));
			}
		};
		mainCard.setOpaque(false);
		mainCard.add(mainPanel);
		cards.add(mainCard, "mainpanel");

		add(title);
		add(cards);
	}

	@Override
	public void doLayout() {
		int space = adapter.getGlobalBaseSize("SPACING");
		int titleH = adapter.getGlobalBaseSize("COMP_HEIGHT") + 2 * space;
		int w = getWidth();
		title.setBounds(4 * space, 2 * space, Math.max(0, w - 8 * space), titleH);
		int cardsH = Math.max(0, getHeight() - titleH - 4 * space);
		cards.setBounds(4 * space, 3 * space + titleH, Math.max(0, w - 8 * space), cardsH);
		if (cardsH > 0) {
			SettingUtil.putObjectToCache("pageheight", cardsH);
		}
	}

	/**
	 * 回到时间段列表并重新读取时间段
	 */
	public void showMain() {
		mainPanel.refreshList();
		SettingUtil.showTP("mainpanel");
	}

	public TPMainPanel getMainPanel() {
		return mainPanel;
	}
}
