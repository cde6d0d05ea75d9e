/*
 * Builds the general settings page, which edits the time format, the date style, the province and
 * city, and the user experience program flag. initComponents loads the saved date and time
 * settings into a GeneralPageModel. It makes a GeneralPageController the listener of the combo
 * boxes, save buttons, checkboxes and link, and subscribes the page to model changes. Input goes
 * to the controller, which updates the model. The model then notifies stateChanged, which sets the
 * save buttons and reloads cities after a province change. reLayout places every component by
 * hand.
 */
package com.dordenia.app.setting.view.page;

import com.dordenia.app.setting.controller.GeneralPageController;
import com.dordenia.app.setting.event.CustomChangeEvent;
import com.dordenia.app.setting.model.GeneralPageModel;
import com.dordenia.app.setting.model.sersist.SettingSerializer;
import com.dordenia.app.setting.util.SettingConstants;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.OComboBox;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OTitleLine;
import com.dordenia.framework.widget.basic.event.SwitchButtonEvent;
import com.dordenia.framework.widget.basic.model.OAreaCascadePaneModel;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 常规设置页：时间制式与日期格式、所在省市、用户体验改进计划
 */
public class GeneralSettingPage extends BaseSettingPage implements ChangeListener {

	private static final long serialVersionUID = 1L;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private GeneralPageModel model;
	private GeneralPageController controller;
	private OAreaCascadePaneModel areaModel;

	private OTitleLine titleTime;
	private OCheckBox checkBoxHour24;
	private JLabel labelDateStyle;
	private OComboBox comboBoxDateStyle;
	private OButtonEx buttonSaveDate;

	private OTitleLine titleLocation;
	private JLabel labelProvince;
	private OComboBox comboBoxProvince;
	private JLabel labelCity;
	private OComboBox comboBoxCity;
	private OButtonEx buttonSaveLocation;

	private OTitleLine titleUserExpe;
	private OCheckBox checkBoxUserExpeProgram;
	private OHref hrefUserExpeProgram;

	/**
	 * Sizes come from the global base sizes in calParameters, which runs before the first
	 * reLayout.
	 */
	private int compHeight;
	private int space;
	private int btnWidth;
	private int btnHeight;

	public GeneralSettingPage() {
		super(SettingConstants.GENERAL_PAGE_ID);
		initComponents();
		calParameters();
		addComponents();
	}

	@Override
	public void initComponents() {
		Font bodyFont = adapter.getGlobalFont("BODY_FONT");
		// The same serializer goes to the controller, so saves target the file that was just read.
		SettingSerializer serializer = new SettingSerializer();
		model = new GeneralPageModel();
		serializer.deserialize(model);
		// Clears the date and time save flag right after loading, so no pending change is reported
		// at start.
		model.setDateTimeCanSave(false);
		controller = new GeneralPageController(model, serializer);
		// Gives the controller a reference back to this page.
		controller.setView(this);
		areaModel = new OAreaCascadePaneModel();

		titleTime = createTitle(adapter.getLocalString("Setting_General_Subtopic_Time"));
		checkBoxHour24 = new OCheckBox(adapter.getLocalString("Setting_General_Label_Hour24"));
		checkBoxHour24.setFont(bodyFont);
		checkBoxHour24.setOpaque(false);
		// Ticked only when the stored format is HOUR24.
		checkBoxHour24.setSelected(model.getTimeformat() == GeneralPageModel.TimeFormat.HOUR24);
		// The checkbox uses an item listener rather than the controller's action listener. It
		// wraps the new state in a SwitchButtonEvent and passes that to the controller.
		checkBoxHour24.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				controller.switchButtonChange(new SwitchButtonEvent(checkBoxHour24, checkBoxHour24.isSelected()));
			}
		});

		labelDateStyle = createLabel(adapter.getLocalString("Setting_General_Label_DateStyle"), bodyFont);
		Date now = new Date();
		// The items are today's date in three formats. setSelectedIndex below uses the date style
		// code as the index, so codes must run 0, 1, 2 in this order.
		comboBoxDateStyle = new OComboBox(new Object[] { new SimpleDateFormat("yyyy/M/d").format(now),
				new SimpleDateFormat("yyyy年M月d日").format(now), new SimpleDateFormat("yyyy年M月d日 EEEE", Locale.CHINA).format(now) });
		comboBoxDateStyle.setFont(bodyFont);
		comboBoxDateStyle.setSelectedIndex(model.getDateStyle().getCode());
		// The controller tells components apart by action command.
		comboBoxDateStyle.setActionCommand("DATESTYLE");
		comboBoxDateStyle.addActionListener(controller);
		buttonSaveDate = createSaveButton("SAVEDATE");

		titleLocation = createTitle(adapter.getLocalString("Setting_General_Subtopic_Location"));
		labelProvince = createLabel(adapter.getLocalString("Setting_General_Label_Province"), bodyFont);
		comboBoxProvince = new OComboBox(areaModel.getProvinces().toArray());
		comboBoxProvince.setFont(bodyFont);
		// A null province in the model keeps the combo box's default selection.
		if (model.getProvince() != null) {
			comboBoxProvince.setSelectedItem(model.getProvince());
		}
		// The controller matches this command string exactly as it is written here.
		comboBoxProvince.setActionCommand("PROVIENCE");
		comboBoxProvince.addActionListener(controller);
		labelCity = createLabel(adapter.getLocalString("Setting_General_Label_City"), bodyFont);
		comboBoxCity = new OComboBox();
		comboBoxCity.setFont(bodyFont);
		// Cities are filled for the province that ends up selected. This happens before the city
		// box gets its listener, so filling it does not reach the controller.
		loadCities((String) comboBoxProvince.getSelectedItem());
		if (model.getCity() != null) {
			comboBoxCity.setSelectedItem(model.getCity());
		}
		comboBoxCity.setActionCommand("CITY");
		comboBoxCity.addActionListener(controller);
		buttonSaveLocation = createSaveButton("SAVELOCATION");

		titleUserExpe = createTitle(adapter.getLocalString("Setting_General_Subtopic_UserExpe"));
		checkBoxUserExpeProgram = new OCheckBox(adapter.getLocalString("Setting_General_Label_JoinUserExpe"));
		checkBoxUserExpeProgram.setFont(bodyFont);
		checkBoxUserExpeProgram.setOpaque(false);
		// Boolean.TRUE.equals treats a null flag as not joined.
		checkBoxUserExpeProgram.setSelected(Boolean.TRUE.equals(DordeniaSystem.getInstance().getUser().getJoinUserExpeProgram()));
		checkBoxUserExpeProgram.setActionCommand("CheckUserExpeProgram");
		checkBoxUserExpeProgram.addActionListener(controller);
		hrefUserExpeProgram = new OHref(adapter.getLocalString("Setting_General_Href_UserExpe"));
		hrefUserExpeProgram.setActionCommand("UserExpeProgram");
		hrefUserExpeProgram.addActionListener(controller);

		// stateChanged touches both save buttons and the city box, so the page subscribes only
		// after all of them exist.
		model.addChangeListener(this);
	}

	private OTitleLine createTitle(String text) {
		OTitleLine title = new OTitleLine();
		title.setNameText(text);
		title.setLineColor(adapter.getGlobalColor("DEEP_BLUE"));
		title.setTextColor(adapter.getGlobalColor("DEEP_BLUE"));
		return title;
	}

	private JLabel createLabel(String text, Font font) {
		JLabel label = new JLabel(text, SwingConstants.RIGHT);
		label.setFont(font);
		return label;
	}

	private OButtonEx createSaveButton(String command) {
		OButtonEx button = new OButtonEx(adapter.getGlobalString("Global_Button_Save"), OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		button.setActionCommand(command);
		// Save buttons start disabled; only stateChanged enables them.
		button.setEnabled(false);
		button.addActionListener(controller);
		return button;
	}

	/**
	 * 城市下拉框换成该省的城市
	 */
	private void loadCities(String province) {
		// A province without a city list leaves the box empty.
		comboBoxCity.removeAllItems();
		List<String> cities = areaModel.getCity(province);
		if (cities != null) {
			for (String city : cities) {
				comboBoxCity.addItem(city);
			}
		}
	}

	@Override
	public void calParameters() {
		compHeight = adapter.getGlobalBaseSize("COMP_HEIGHT");
		space = adapter.getGlobalBaseSize("SPACING");
		btnWidth = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_WIDTH");
		btnHeight = adapter.getGlobalBaseSize("BUTTON_FUNCTION_MIN_HEIGHT");
		setLayout(null);
		// All fourteen components are added once; reLayout gives them their positions.
		JComponent[] comps = { titleTime, checkBoxHour24, labelDateStyle, comboBoxDateStyle, buttonSaveDate, titleLocation, labelProvince,
				comboBoxProvince, labelCity, comboBoxCity, buttonSaveLocation, titleUserExpe, checkBoxUserExpeProgram, hrefUserExpeProgram };
		for (JComponent comp : comps) {
			add(comp);
		}
	}

	@Override
	protected void reLayout() {
		int width = getWidth();
		if (width <= 0) {
			return;
		}
		int offsetx = space * 6;
		int offsety = space * 4;
		int titleH = adapter.getStringH(titleTime.getNameTextFont()) * 2;
		int rowx = offsetx + space * 4;
		// The labels all share the width of the date style label's text plus one spacing, so the
		// province and city labels line up with it.
		int lblwidth = adapter.getStringW(labelDateStyle.getFont(), labelDateStyle.getText()) + space;
		// Combo width is a quarter of the page, at least 120: an 800-wide page gives 200, a
		// 400-wide page gives 120.
		int comboW = Math.max(width / 4, 120);

		titleTime.setBounds(offsetx, offsety, width - offsetx * 2, titleH);
		offsety += titleH + space;
		checkBoxHour24.setBounds(rowx, offsety, lblwidth + comboW, compHeight);
		offsety += compHeight + space;
		labelDateStyle.setBounds(rowx, offsety, lblwidth, compHeight);
		comboBoxDateStyle.setBounds(rowx + lblwidth + space, offsety, comboW, compHeight);
		// The save button sits right of the combo and is centred on the row: with compHeight 30
		// and btnHeight 24 it moves down by 3.
		buttonSaveDate.setBounds(rowx + lblwidth + comboW + space * 4, offsety + (compHeight - btnHeight) / 2, btnWidth, btnHeight);
		// Sections are separated by four spacings, rows by one.
		offsety += compHeight + space * 4;

		titleLocation.setBounds(offsetx, offsety, width - offsetx * 2, titleH);
		offsety += titleH + space;
		labelProvince.setBounds(rowx, offsety, lblwidth, compHeight);
		comboBoxProvince.setBounds(rowx + lblwidth + space, offsety, comboW, compHeight);
		offsety += compHeight + space;
		labelCity.setBounds(rowx, offsety, lblwidth, compHeight);
		comboBoxCity.setBounds(rowx + lblwidth + space, offsety, comboW, compHeight);
		buttonSaveLocation.setBounds(rowx + lblwidth + comboW + space * 4, offsety + (compHeight - btnHeight) / 2, btnWidth, btnHeight);
		offsety += compHeight + space * 4;

		titleUserExpe.setBounds(offsetx, offsety, width - offsetx * 2, titleH);
		offsety += titleH + space;
		// The checkbox width is its text width plus one component height, which leaves room for
		// the box icon.
		int checkW = adapter.getStringW(checkBoxUserExpeProgram.getFont(), checkBoxUserExpeProgram.getText()) + compHeight;
		checkBoxUserExpeProgram.setBounds(rowx, offsety, checkW, compHeight);
		hrefUserExpeProgram.setBounds(rowx + checkW + space * 2, offsety,
				adapter.getStringW(hrefUserExpeProgram.getFont(), hrefUserExpeProgram.getText()) + space, compHeight);
	}

	/**
	 * 模型变化：保存按钮随可保存状态变化，省份变了则换城市列表
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		// Only LINKUPDATE events reload the cities, while every change, typed or not, refreshes
		// both save buttons.
		if (e instanceof CustomChangeEvent && ((CustomChangeEvent) e).getType() == CustomChangeEvent.ChangeEventType.LINKUPDATE) {
			loadCities(model.getProvince());
		}
		buttonSaveDate.setEnabled(model.isDateTimeCanSave());
		buttonSaveLocation.setEnabled(model.isLocationCanSave());
	}

	public OCheckBox getCheckBoxUserExpeProgram() {
		return checkBoxUserExpeProgram;
	}

	public OComboBox getComboBoxCity() {
		return comboBoxCity;
	}
}
