/*
 * Shows a period's template icons, painted by TPTemplatePanelUI, with a set-life-field link at the
 * bottom right that opens a TPTemplateNodePanel. Size comes from TPTemplatePanelModel, and each
 * model change re-places the link and repaints.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.percept.apputil.SettingUtil;
import com.dordenia.app.explorer.percept.setting.model.TPTemplatePanelModel;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OHref;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TPTemplatePanel extends BasePanel implements ActionListener,
		ChangeListener {
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	/**
	 * UIClassID for UI-Delegate setting
	 */
	private static final String uiClassID = "TPTemplatePanelUI";

	private TPTemplatePanelModel model;

	private OHref btnSetNode;

	private TPTemplateNodePanel templateNodePanel;

	public TPTemplatePanel(TimePeriod timeperiod) {
		model = new TPTemplatePanelModel(timeperiod);
		model.addChangeListener(this);
		initComponents();
	}

	@Override
	public void initComponents() {
		setLayout(null);
		setOpaque(false);
		TitledBorder border = BorderFactory.createTitledBorder(adapter
				.getLocalString("Setting_TPTemplatePanel_Template_Start_Life_Field"));
		border.setTitleFont(UIAdapterUtil.getInstance().getGlobalFont("SMALL_FONT"));
		setBorder(border);
		btnSetNode = new OHref(adapter
				.getLocalString("Setting_TPDetailPanel_Set_Life_Field"));
		// Must follow the creation of btnSetNode, whose text calParameters measures.
		calParameters();
		btnSetNode.setActionCommand("setnode");
		btnSetNode.addActionListener(this);
		add(btnSetNode);
	}

	@Override
	public void calParameters() {
		int btnW = UIAdapterUtil
				.getInstance()
				.getStringW(
						UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"),
						btnSetNode.getText());
		int btnH = UIAdapterUtil.getInstance().getGlobalBaseSize("COMP_HEIGHT");
		// The link sits two spacings in from the right and bottom edges: a 400-wide panel, 80-wide
		// text and spacing 5 give x = 400 - 80 - 10 = 310.
		btnSetNode.setBounds(getDefaultWidth() - btnW - model.getSpace() * 2,
				getDefaultHeight() - btnH - model.getSpace() * 2, btnW, btnH);
	}

	@Override
	public void addComponents() {

	}

	public void setUI(TPTemplatePanelUI ui) {
		super.setUI(ui);
	}

	public TPTemplatePanelUI getUI() {
		return (TPTemplatePanelUI) ui;
	}

	@Override
	public String getUIClassID() {
		// Swing looks up the UI delegate for this panel through this id.
		return uiClassID;
	}

	public TPTemplatePanelModel getModel() {
		return model;
	}

	@Override
	public int getDefaultHeight() {
		return model.getRequestHeight();
	}

	@Override
	public int getDefaultWidth() {
		return model.getRequestWidth();
	}

	public OHref getSetBtn() {
		return btnSetNode;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("setnode")) {
			// Each click builds a fresh node panel for the model's period and registers it under
			// "nodesetpanel", with the detail panel as its refresh listener.
			templateNodePanel = new TPTemplateNodePanel(model.getTimeperiod());
			templateNodePanel.addActionListener(SettingUtil.getTPDetailPanel());
			SettingUtil.addPageToTPPanel(templateNodePanel, "nodesetpanel");
			SettingUtil.showTP("nodesetpanel");
		}
	}
	@Override
	public void stateChanged(ChangeEvent e) {
		// A model change can alter the default size, so the link is re-placed before repainting.
		calParameters();
		this.repaint();
	}

	

}
