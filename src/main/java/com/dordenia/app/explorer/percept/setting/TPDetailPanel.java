/*
 * Shows and edits the details of one time period: its name and dates, the user's life, marriage
 * and child states kept in the profile for that period, and the templates applied to it.
 * Construction registers the panel in SettingUtil's cache and then builds the widgets and loads
 * the saved states (initComponents, which ends in setValue). It then places everything by absolute
 * coordinates (calParameters) and adds the widgets to the panel. Combo changes, the template
 * details toggle and template refreshes go back through relayout, which reruns calParameters and
 * resets the preferred size from requestHeight. Saving writes the three combos and the three sub
 * panels' values as JSON strings onto the matching DordeniaUserProfile and pushes the whole user
 * through SysManagerServiceProcessor.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.data.overtp.PipsTemplate;
import com.dordenia.app.explorer.data.overtp.PipsTpl;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.percept.apputil.SettingUtil;
import com.dordenia.app.explorer.percept.setting.model.TPDetailPanelModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.framework.service.manage.data.DordeniaUserProfile;
import com.dordenia.framework.utils.SysManagerServiceProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OComboBoxNoBorder;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.event.InputClearEvent;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.JSONUtils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;

import org.apache.log4j.Logger;

/**
 * Listens to its own buttons and combos; with a null layout every child's bounds come from
 * calParameters, and requestHeight is the height reported by getDefaultHeight and used as the
 * preferred height in relayout.
 */
public class TPDetailPanel extends BasePanel implements ActionListener, ItemListener
{	
	//UI转换器
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	//当前面板状态数据
	private TPDetailPanelModel model;
	
     //阶段名称
     private JLabel labelTPName;
     //阶段名
     private JLabel labelTP;
     //起始时间
     private JLabel labelStartTime;
     //起始时间时间值
     private JLabel labelStart;
     //结束时间
     private JLabel labelEndTime;
     //结束时间时间值
     private JLabel labelEnd;
     
     //个人状态标签
     private JLabel labelTitlePerson;
     
	//生活状态
	private JLabel labelLifeState;
	/**
	 * Its items are localized study, work and other labels; the selected text itself is what gets
	 * saved and what setLiveState and itemStateChanged compare against, so stored values match
	 * only under the same localized strings.
	 */
	private OComboBoxNoBorder comboLife;
	
	private JLabel labelMarryState;
	private OComboBoxNoBorder comboMarry;
	
	private JLabel labelChildState;
	private OComboBoxNoBorder comboChildLife;
	

	//学习状态标签
	private JLabel labelTitleLife;
	//时间阶段－生活面板，包含学习、工作、其它
	private JPanel panelLife;
	/**
	 * Switches panelLife between the cards named "work", "study" and "other"; the names passed to
	 * show must match those given when the cards are added.
	 */
	private CardLayout cardLayout;
	private TPDetailWorkPanel panelWork;
	private TPDetailStudyPanel panelStudy;
	private TPDetailOtherPanel panelOther;
	
    //调控模板标签
    private JLabel labelTitleTemplate;
    
    //当前调控模板
    private JLabel labelTemplate;
    
    //模板名
    private JLabel labelTempName;
    //启用日期
    private JLabel labelTempTime;
    private JLabel labelTempTimeData;
    //显示模板的按钮
    private OHref btnShowIcon;
    //更换模板的按钮
    private OHref btnChangeTemp;
    
    //基本状态调控模板面板
    private TPTemplatePanel panelTempIcon;
    
    //保存按钮
    private OButtonEx btnOk;
    
    //退出按钮
    private OButtonEx btnCancel;
    
	//请求高度，默认的请求高度等于当前内容占有的高度
	private int requestHeight;
	
	//边框横向上的
	private JPanel panelFr;
	//显示当前基本状态模板组成部分与下部分的线
	private JPanel panelTu;
	private JPanel panelTr;
	
	//调控模板选择面板
	private TPTemplateChoosePanel panelTempChoose;
	
	//日志输出对象
	protected static Logger log = OriLog.getLogger(TPDetailPanel.class);
	
	/**
	 * Registers itself under "detailpanel" before any widget exists, then creates the model,
	 * builds and loads the widgets, lays them out and adds them; the panel is ready only after all
	 * four steps.
	 */
	public TPDetailPanel(TimePeriod timeperiod)
	{
		SettingUtil.putCompToCache("detailpanel", this);
		
		//初始化数据Model
		this.model = new TPDetailPanelModel(timeperiod);

		//初始化组件
		this.initComponents();
		
		this.calParameters();
		
		this.addComponents();
	}
	
	public void initComponents()
	{
		// With a null layout nothing is placed unless calParameters sets its bounds, so each new
		// widget needs a setBounds call there as well as an add in addComponents.
		this.setLayout(null);
		this.setOpaque(false);

		String date = SettingUtil.formatDate(new Date());
		//阶段名
		labelTPName = SettingUtil.createLabelDesc(adapter.getLocalString("Setting_TPDetailPanel_Time_Stage_Name"));
		labelTP = SettingUtil.createLabelLeftAlign(model.getTimeperiod().getName());
		//起始时间
		labelStartTime = SettingUtil.createLabelDesc(adapter.getLocalString("Setting_Timeperiod_Label_StartTime"));
		
		date = SettingUtil.formatDate(model.getTimeperiod().getStime());
		labelStart = SettingUtil.createLabelLeftAlign(date);
		
		//结束时间
		labelEndTime = SettingUtil.createLabelLeftAlign(adapter.getLocalString("Setting_Timeperiod_Label_EndTime"));
		
		// A period with no end time is still running and shows the localized "not over" text
		// instead of a date.
		if( model.getTimeperiod().getEtime() == null )
		{
			date = adapter.getLocalString("Setting_TPDetailPanel_Not_Over");
		}
		else
		{
			date = SettingUtil.formatDate(model.getTimeperiod().getEtime());
		}
		labelEnd = SettingUtil.createLabelLeftAlign(date);
		
		
		//个人状态标签
		labelTitlePerson = this.createTitleLabel(adapter.getLocalString("Setting_TPDetailPanel_Personal_Status"));
			
		//生活状态
		labelLifeState = SettingUtil.createLabelDesc(adapter.getLocalString("Setting_TPDetailPanel_Life_Status"));
		comboLife = new OComboBoxNoBorder();
		comboLife.setHasBorder(true);
		comboLife.addItem(adapter.getLocalString("Setting_TPDetailPanel_Study"));
		comboLife.addItem(adapter.getLocalString("Setting_TPDetailPanel_Work"));
		comboLife.addItem(adapter.getLocalString("Setting_TPDetailPanel_Other"));
		comboLife.addItemListener(this);
		
		labelMarryState = SettingUtil.createLabelDesc(adapter.getLocalString("Setting_TPDetailPanel_Marital_Status"));
		comboMarry = new OComboBoxNoBorder();
		comboMarry.addItem(adapter.getLocalString("Setting_TPDetailPanel_Unmarried"));
		comboMarry.addItem(adapter.getLocalString("Setting_TPDetailPanel_Married"));
		comboMarry.addItem(adapter.getLocalString("Setting_TPDetailPanel_Divorced"));
		comboMarry.setHasBorder(true);
		
		labelChildState = SettingUtil.createLabelDesc(adapter.getLocalString("Setting_TPDetailPanel_Children_Status"));
		comboChildLife = new OComboBoxNoBorder();
		comboChildLife.setHasBorder(true);
		comboChildLife.addItem(adapter.getLocalString("Setting_TPDetailPanel_No_Child"));
		comboChildLife.addItem(adapter.getLocalString("Setting_TPDetailPanel_Child"));
		
		//学习状态标签
		labelTitleLife = this.createTitleLabel(adapter.getLocalString("Setting_TPDetailPanel_Study_Status"));//学习状态
		
		panelLife = new JPanel();
		panelLife.setOpaque(false);
		//布局设置
		cardLayout = new CardLayout();
		panelLife.setLayout(cardLayout);
		
		//生活状态对应面板
		panelWork = new TPDetailWorkPanel();
		panelStudy = new TPDetailStudyPanel();
		panelOther = new TPDetailOtherPanel();
		
		// These card names are the ones setLiveState and itemStateChanged show.
		panelLife.add(panelWork, "work");
		panelLife.add(panelStudy, "study");
		panelLife.add(panelOther, "other");

        //调控模板
		labelTitleTemplate = this.createTitleLabel(adapter.getLocalString("Setting_TPDetailPanel_Database_Template"));//数据库模板
		
		//模板名
		labelTempName = SettingUtil.createLabelDesc(adapter.getLocalString("Setting_TPDetailPanel_Template_Name"));
		// The display name joins the descriptions of the period's templates; the tooltip repeats
		// it because the label can be narrower than the text.
		List<PipsTpl> pipsTpls = model.getTimeperiod().getPipsTpls();
		labelTemplate = SettingUtil.createLabelLeftAlign(this.getTemplateShowName(pipsTpls));
		labelTemplate.setToolTipText(labelTemplate.getText());
		
		labelTempTime = SettingUtil.createLabelDesc(adapter.getLocalString("Setting_TPDetailPanel_Enable_Time"));
		//显示最近一次启用时间
		Date ltime = pipsTpls.get( pipsTpls.size() - 1 ).getLtime();
		// The last entry of the period's template list supplies the enable date shown, so the list
		// must hold at least one entry or get(size - 1) throws.
		labelTempTimeData = SettingUtil.createLabelLeftAlign( SettingUtil.formatDate(ltime) );
		
		//显示模板
		btnShowIcon = new OHref(adapter.getLocalString("Setting_TPDetailPanel_Template_Details"));
		//切换模板
		btnChangeTemp = new OHref(adapter.getLocalString("Setting_TPDetailPanel_Replace_Template"));
		btnChangeTemp.setToolTipText(adapter.getLocalString("Setting_TPDetailPanel_Jump_To_Template_Selection"));
		// The action commands route clicks to the matching branch of actionPerformed.
		btnShowIcon.setActionCommand("show");
		btnChangeTemp.setActionCommand("change");
		btnShowIcon.addActionListener(this);
		btnChangeTemp.addActionListener(this);
		
		//显示调控基本状态模板
		panelTempIcon = new TPTemplatePanel(model.getTimeperiod());
		
		//保存按钮
		btnOk = new OButtonEx(adapter.getLocalString("Setting_TPDetailPanel_Save_Changes"), OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		//退出按钮
		btnCancel = new OButtonEx(adapter.getGlobalString("Global_Button_Back"), OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnOk.setActionCommand("ok");
		btnCancel.setActionCommand("cancel");
		btnOk.addActionListener(this);
		btnCancel.addActionListener(this);
		
		// Three one-pixel separator lines; their positions and height are set in calParameters.
		panelFr = createLinePanel();
		panelTu = createLinePanel();
		panelTr = createLinePanel();
		
		this.addListeners();
		// setValue runs last so that selecting combo items, which fires itemStateChanged and
		// relayout, finds every component already built.
		this.setValue();
	}
	
	private void addListeners()
	{
		//状态改变侦听
		comboLife.addItemListener(this);
		comboChildLife.addItemListener(this);
		comboMarry.addItemListener(this);
	}
	
	/**
	 * Loads the profile's stored JSON for this period into the combos and the three life sub
	 * panels, falling back to work, unmarried and no child when a key is absent. Each profile
	 * field is turned into a map by JSONUtils.jsonArray2Map, and the keys "live", "marry" and
	 * "child" are looked up in that map.
	 */
	private void setValue()
	{
		DordeniaUserProfile profile = getCurUserProfile();
		//生活状态
		String live = profile.getLive();
		Map<String, Object> mapLive = JSONUtils.jsonArray2Map(live);
		Object objlive = mapLive.get("live");
		if( objlive == null)//默认的是工作状态
			this.setLiveState( adapter.getLocalString("Setting_TPDetailPanel_Work") );
		else
			this.setLiveState( (String)objlive );
		
		// All three sub panels get the same map, read from the array that saveAllData writes as
		// the state object followed by the study, work and other values.
		panelStudy.setValue(mapLive);
		panelWork.setValue(mapLive);
		panelOther.setValue(mapLive);
	    
		//婚姻状态
		String marry = profile.getMarriage();
		Map<String, Object> mapMarry = JSONUtils.jsonArray2Map(marry);
		Object objmarry = mapMarry.get("marry");
		if(objmarry == null)
			this.setMarryState(adapter.getLocalString("Setting_TPDetailPanel_Unmarried"));
		else
			this.setMarryState( (String)objmarry );
		
		//孩子状态
		String child = profile.getChild();
		Map<String, Object> mapChild = JSONUtils.jsonArray2Map(child);
		Object objChild = mapChild.get("child");
		if(objChild == null)
			this.setChildState(adapter.getLocalString("Setting_TPDetailPanel_No_Child"));
		else
			this.setChildState( (String)objChild );

		this.setEditable( model.isIsEditable() );
		// Selecting items above fires itemStateChanged, which enables saving; disabling here
		// leaves a freshly loaded panel with nothing to save.
		this.setSaveBtnEnable(false);
	}
	
	//获取当前用户的Profile
	private DordeniaUserProfile getCurUserProfile()
	{
		// Finds the profile whose tpid equals the current period's, scanning the whole list so the
		// last match wins; when none exists, a new profile with that tpid is appended to the
		// logged-in user's list, which is what saveAllData later sends.
		DordeniaUser user = DordeniaSystem.getInstance().getUser();
		List<DordeniaUserProfile> profiles = user.getProfiles();
		// A user without a profile list is given an empty one, so the new profile below can be
		// appended to it.
		if( profiles == null )
		{
		    profiles = new ArrayList<DordeniaUserProfile>();
		    user.setProfiles(profiles);
		}
		
		DordeniaUserProfile profile = null;
		String curtpid = model.getTimeperiod().getTpid();
		for( DordeniaUserProfile pro : profiles )
		{
			String tpid = pro.getTpid();
			if( tpid != null && tpid.equals(curtpid) )
			{
				profile = pro;
			}
		}
		
		if( profile == null )
		{
			profile = new DordeniaUserProfile();
			profile.setTpid(curtpid);
			profiles.add(profile);
		}
		
		return profile;
	}
	
	/**
	 * Selects the combo item and shows the matching card, storing that card's default height so
	 * calParameters sizes panelLife for it; text matching none of the three labels leaves the card
	 * and the height unchanged.
	 */
	private void setLiveState(String livestate)
	{
		this.comboLife.setSelectedItem(livestate);
		
		if(livestate.equals(adapter.getLocalString("Setting_TPDetailPanel_Study")))
		{
		    cardLayout.show( this.panelLife, "study" );
		    model.setHeightLife( panelStudy.getDefaultHeight() );
		}
		else if(livestate.equals(adapter.getLocalString("Setting_TPDetailPanel_Work")))
		{
			cardLayout.show( this.panelLife, "work" );
			model.setHeightLife( panelWork.getDefaultHeight() );
		}
		else if(livestate.equals(adapter.getLocalString("Setting_TPDetailPanel_Other")))
		{
			 cardLayout.show(panelLife, "other");
			 model.setHeightLife( panelOther.getDefaultHeight() );
		}
	}
	
	private void setMarryState(String marrystate)
	{
		this.comboMarry.setSelectedItem(marrystate);
	}
	
	private void setChildState(String childstate)
	{
		this.comboChildLife.setSelectedItem(childstate);
	}
	
	/**
	 * Places every child top to bottom with absolute bounds, advancing offsety by one row height
	 * plus spacing per row and by four spacings on each side of a separator; the final offsety
	 * becomes requestHeight.
	 */
	public void calParameters()
	{
		int startx = model.getSpace();
		int offsetx = startx;
		int offsety = 0;
		
		//阶段
		int lableTW = adapter.getStringW(labelTPName.getFont(), labelTPName.getText());
		//起始时间
		int lableFW = adapter.getStringW(labelStartTime.getFont(), labelStartTime.getText());
		
		// textW is the width for value fields: available width minus the start-time label and four
		// spacings, then 60 percent of that. With requestWidth 800, label width 60 and space 5, it
		// is (800 - 60 - 20) * 6 / 10 = 432. The request width is used while the model has no
		// positive width.
		int textW = 500;
		if(model.getWidth() > 0)
		{
			textW = model.getWidth() - lableFW - model.getSpace() * 4;
		}
		else
		{
			textW = model.getRequestWidth() - lableFW - model.getSpace() * 4;
		}
		textW = textW * 6 / 10;

		//组件高度
		int compH = model.getCompH();
		//阶段
		labelTPName.setBounds( offsetx, offsety, lableTW, compH);
		// Values start two spacings after their label, and each row resets offsetx to the left
		// margin.
		offsetx += lableTW;
		offsetx += model.getSpace() * 2;
		labelTP.setBounds( offsetx, offsety, textW, compH);
		
		offsetx = startx;
		offsety += compH;
		offsety += model.getSpace();
		//起始时间
		labelStartTime.setBounds( offsetx, offsety, lableFW, compH);
		offsetx += lableFW;
		offsetx += model.getSpace() * 2;
		// Date labels are sized by measuring today's date in the same format, which gives a width
		// fit for any date in it; section titles reuse this width.
		int timeW = adapter.getStringW(labelStartTime.getFont(), SettingUtil.formatDate(new Date()));
		labelStart.setBounds( offsetx, offsety, timeW, compH);
		offsetx += timeW;
		offsetx += model.getSpace() * 2;
		
		//结束时间
		labelEndTime.setBounds( offsetx, offsety, lableFW, compH);
		offsetx += lableFW;
		offsetx += model.getSpace() * 2;
		labelEnd.setBounds( offsetx, offsety, timeW, compH);
		offsetx = startx;
		offsety += compH;
		offsety += model.getSpace() * 4;
		
		// Separators span the page content width and are one pixel high.
		panelFr.setBounds(offsetx, offsety, SettingUtil.getPageContentWidth(), 1);
	    offsety += model.getSpace() * 4;
		//个人状态标签
		labelTitlePerson.setBounds( offsetx, offsety, timeW, compH);
		offsety += compH;
		offsety += model.getSpace();
		
			
		//生活状态
		labelLifeState.setBounds( offsetx, offsety, lableFW, compH);
		offsetx += lableFW;
		offsetx += model.getSpace() * 2;
		comboLife.setBounds(offsetx, offsety, textW, compH);
		
		offsetx = startx;
		offsety += compH;
		offsety += model.getSpace();
		labelMarryState.setBounds(offsetx, offsety, lableFW, compH);
		offsetx += lableFW;
		offsetx += model.getSpace() * 2;
		comboMarry.setBounds(offsetx, offsety, textW, compH);
		
		offsetx = startx;
		offsety += compH;
		offsety += model.getSpace();
		labelChildState.setBounds(offsetx, offsety, lableFW, compH);
		offsetx += lableFW;
		offsetx += model.getSpace() * 2;
		comboChildLife.setBounds(offsetx, offsety,textW, compH);
			
		//在这个位置设置面板
		offsetx = startx;
		offsety += compH;
		offsety += model.getSpace();
		labelTitleLife.setBounds(offsetx, offsety, timeW, compH);
		offsety += compH;
		offsety += model.getSpace();
		
		// panelLife takes the height of whichever card is showing, held in the model by
		// setLiveState or itemStateChanged.
		panelLife.setBounds(offsetx, offsety, model.getWidth(), model.getHeightLife() );
		offsety += model.getHeightLife();
		offsety += model.getSpace() * 4;
	
		panelTu.setBounds(offsetx, offsety, SettingUtil.getPageContentWidth(), 1);
	    offsety += model.getSpace() * 4;
        //数据库模板
		labelTitleTemplate.setBounds(offsetx, offsety, timeW, compH);
		offsety += compH;
		offsety += model.getSpace();
		//当前模板三个子组件
		//模板名
		labelTempName.setBounds(offsetx, offsety, lableFW, compH);
		offsetx += lableFW;
		offsetx += model.getSpace() * 2;
		labelTemplate.setBounds(offsetx, offsety,textW * 2, compH);
		
		offsetx = startx;
		offsety += compH;
		offsety += model.getSpace();
		//启用时间
		labelTempTime.setBounds(offsetx, offsety, lableFW, compH);
		offsetx += lableFW;
		offsetx += model.getSpace() * 2;
		labelTempTimeData.setBounds(offsetx, offsety, timeW, compH);

		//设置显示调控模板按钮和更换模板按钮的长度
		int buttonW = UIAdapterUtil.getInstance().getStringW(model.getDescFont(), btnShowIcon.getText());
		int btnChangeW = UIAdapterUtil.getInstance().getStringW(model.getDescFont(), btnChangeTemp.getText());
		// When not editable the change link gets zero width, so the details link moves flush to
		// the right edge: with requestWidth 800, buttonW 70 and space 5, it starts at 800 - 0 - 70
		// - 10 = 720.
		if( !model.isIsEditable() )
			btnChangeW  = 0;
		btnChangeTemp.setBounds( model.getRequestWidth() - btnChangeW, offsety, btnChangeW, compH );
		btnShowIcon.setBounds(model.getRequestWidth() - btnChangeW -buttonW - model.getSpace() * 2, offsety, buttonW, compH);

		offsetx = startx;
		offsety += compH;
		offsety += model.getSpace();
		//当前模板图标化显示
		panelTempIcon.setBounds(offsetx, offsety, panelTempIcon.getDefaultWidth(), model.getHeightTemplate());
		offsety += model.getHeightTemplate();
		offsety += model.getSpace() * 4;
		
		panelTr.setBounds(offsetx, offsety, SettingUtil.getPageContentWidth(), 1);
	    offsety += model.getSpace() * 4;
	    
	    //保存按钮和推出按钮
		offsetx = model.getWidth() - btnOk.getDefaultSize().width;
		btnCancel.setBounds( offsetx, offsety, btnOk.getDefaultSize().width, btnOk.getDefaultSize().height );
		offsetx -= btnOk.getDefaultSize().width;
		offsetx -= model.getSpace() * 2;
		btnOk.setBounds(offsetx, offsety, btnOk.getDefaultSize().width, btnOk.getDefaultSize().height);
		offsety += btnOk.getDefaultSize().height;
		offsety += model.getSpace() * 2;
		
		//计算出请求高度
		requestHeight = offsety;
	}
	
	/**
	 * Adds each child whose bounds calParameters has set; separators and the two buttons come
	 * last.
	 */
	public void addComponents()
	{
		this.add( labelTPName );
		this.add( labelTP );
		this.add( labelStartTime );
		this.add( labelStart );
		this.add( labelEndTime );
		this.add( labelEnd );
		
		this.add( labelTitlePerson );
		this.add( labelLifeState );
		this.add( comboLife );
		this.add( labelMarryState );
		this.add( comboMarry );
		this.add( labelChildState );
		this.add( comboChildLife );
		
		this.add( labelTitleLife );
		this.add( panelLife );
		
		this.add( labelTitleTemplate );
		
		this.add( labelTempName );
		this.add( labelTemplate );
		
		this.add( labelTempTime );
		this.add( labelTempTimeData );
		
		this.add( btnShowIcon );
		this.add( btnChangeTemp );
		
		this.add( panelTempIcon );
		
		this.add( panelFr );
		this.add( panelTu );
		this.add( panelTr );
		
		this.add( this.btnOk );
		this.add( this.btnCancel );
	}
	
	/**是否可编辑的设置
	 * @param editable
	 */
	public void setEditable(boolean editable)
	{
		// Read-only mode disables the three combos and the sub panels and hides the change and
		// save buttons while Back stays visible; the icon panel's button text switches between
		// "set" and "look" to match the mode.
		this.comboLife.setEnabled(editable);
		this.comboMarry.setEnabled(editable);
		this.comboChildLife.setEnabled(editable);
		
		this.btnChangeTemp.setVisible(editable);
		this.btnOk.setVisible(editable);
		
		panelStudy.setEditable(editable);
		panelWork.setEditable(editable);
		panelOther.setEditable(editable);
		
		if( editable )
			panelTempIcon.getSetBtn().setText(adapter.getLocalString("Setting_TPDetailPanel_Set_Life_Field"));
		else
			panelTempIcon.getSetBtn().setText(adapter.getLocalString("Setting_TPDetailPanel_Look_Life_field"));
	}
	
	/** 创建标签
	 * @param text
	 * @return
	 */
	public JLabel createTitleLabel(String text)
	{
		// Section titles use the global body font and the model's title color, left aligned.
		JLabel label = new JLabel();
		label.setText(text);
		label.setFont(UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT"));
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setForeground(model.getTitleColor());
		return label;
	}
	
	//按钮
	public void actionPerformed(ActionEvent e)
	{
		// Commands come from the four buttons set up in initComponents plus "refresh"; any other
		// command does nothing.
		String command = e.getActionCommand();
		
		if(command.equals("ok"))
		{
			//保存数据
			btnOk.setEnabled(false);
			// Save stays disabled after this until an item or text change enables it again.
			this.saveAllData();
		}
		else if(command.equals("cancel"))
		{
			// Back refreshes the main period list cached under "tpmain" before showing
			// "mainpanel"; the cast expects that cache entry to be a TPMainPanel.
			TPMainPanel oriTPPanel = (TPMainPanel)SettingUtil.getCompFromCache("tpmain");
			oriTPPanel.refreshList();
		    SettingUtil.showTP("mainpanel");
		}
		else if(command.equals("show"))
		{
			// Height 0 means the template view is closed, so this branch opens it and the other
			// closes it, flipping the link text each time.
			if(model.getHeightTemplate() == 0)
			{
				btnShowIcon.setText( adapter.getLocalString("Setting_TPDetailPanel_Hide_Template_Details") );
				model.setHeightTemplate( panelTempIcon.getDefaultHeight() );
				//重新对布局设置，并重新设置优选大小
				relayout();
			}
			else
			{
				btnShowIcon.setText( adapter.getLocalString("Setting_TPDetailPanel_Template_Details") );
				model.setHeightTemplate(0);
				//重新对布局设置，并重新设置优选大小
				relayout();
			}
		}
		else if(command.equals("change"))
		{
			//添加一个面板
		    panelTempChoose = new TPTemplateChoosePanel(model.getTimeperiod());
		    // This panel becomes the choose panel's listener, so commands it fires come back to
		    // this method; "refresh", which no control here sets, is handled below.
		    panelTempChoose.addActionListener(this);
		    SettingUtil.addPageToTPPanel(panelTempChoose, "tempchoosepanel");
		    SettingUtil.showTP("tempchoosepanel");
		}
		else if(command.equals("refresh"))
		{
			//增加显示策略模板的大小
			btnShowIcon.setText( adapter.getLocalString("Setting_TPDetailPanel_Hide_Template_Details") );
			// Refresh forces the template view open, reloads the structure parameters for this
			// period's tpid, swaps the model's period for the editor's active one and rebuilds the
			// name and date labels; its template list must be non-empty, as in initComponents.
			model.setHeightTemplate( panelTempIcon.getDefaultHeight() );
			
			//更新模板显示面板中的数据并刷新该显示面板
			panelTempIcon.getModel().setStructParams( OISEditorProcessor.lookPIPSStructureParam( model.getTimeperiod().getTpid() ) );
			model.setHeightTemplate( panelTempIcon.getDefaultHeight() );
			
			TimePeriod currentTimeperiod = OISEditorProcessor.getActiveTimeperiod();
			//更新阶段对象
			model.setTimeperiod( currentTimeperiod );
			
			//刷新阶段模板面板中的数据
			List<PipsTpl> pipsTpls = model.getTimeperiod().getPipsTpls();
			labelTemplate.setText( this.getTemplateShowName(pipsTpls) );
			labelTemplate.setToolTipText(labelTemplate.getText());
			Date ltime = pipsTpls.get( pipsTpls.size() - 1 ).getLtime();
			labelTempTimeData.setText(SettingUtil.formatDate(ltime));
			
			//重新设置结构面板的阶段对象
			panelTempIcon.getModel().setTimeperiod(currentTimeperiod);

			//重新布局设置优选大小
			relayout();
		}
	}

	/**获取模板的显示名称，多个模板之间以"+"连接
	 * @param pipsTpls
	 * @return
	 */
	private String getTemplateShowName(List<PipsTpl> pipsTpls)
	{
		// Resolves each period template by name against the full template list and appends the
		// matching description, with a "+" after each match that is not the last entry. For [A, B,
		// C] where B has no match, the result is "descA+descC".
		StringBuilder ret = new StringBuilder();
		List<PipsTemplate> templates = null;
		//首先从缓存中查找一次
		Object allTemplates = SettingUtil.getObjectFromCache("allTemplates");
		// The full list is fetched with an empty filter the first time and cached under
		// "allTemplates" so later calls reuse it.
		if(allTemplates != null)
			templates = (List<PipsTemplate>)allTemplates;
		else
		{
			templates = OISEditorProcessor.lookPIPSTemplates("");
			//放到缓存中
			SettingUtil.putObjectToCache("allTemplates", templates);
		}
		
		// A null list yields the localized empty-template text instead of a name.
		if(templates == null)//可能有其它异常，如服务器无响应
		{
			return adapter.getLocalString("Setting_TPDetailPanel_Empty_Template");
		}
		
		boolean flag = false;
		for(int i = 0; i < pipsTpls.size(); i ++)
		{
			PipsTpl pipsTpl = pipsTpls.get(i);
			flag = false;
			for(int j = 0; j < templates.size(); j ++)
			{
				PipsTemplate template = templates.get(j);
				if( template.getName().equals(pipsTpl.getName()) )
				{
					ret.append( template.getDesc() );
					flag = true;
					break;
				}
			}
			
			if( flag )
			{
				if( i < pipsTpls.size() - 1 )
				{
					ret.append("+");
				}
			}
		}
		return ret.toString();
	}
	
	/**保存所有数据来自保存按钮
	 * 分别保存状态和数据 
	 */
	private void saveAllData()
	{
		//生活状态
		try {
			// Each state is written as a JSON array string: live holds the selected state object
			// followed by the study, work and other panel values in that order, while marriage and
			// child each hold one object. These strings replace the profile fields that setValue
			// reads.
			JSONArray live = new JSONArray();
			String lifeState = (String)this.comboLife.getSelectedItem();
			JSONObject jsonlife = new JSONObject();
			jsonlife.put( "live", lifeState );
			JSONObject valueStudy = panelStudy.getValue();
			JSONObject valueWork = panelWork.getValue();
			JSONObject valueOther = panelOther.getValue();
			live.put( jsonlife );
			live.put(valueStudy);
			live.put(valueWork);
			live.put(valueOther);

			//婚姻状态
			JSONArray marriage = new JSONArray();
			String marryState = (String)this.comboMarry.getSelectedItem();
			JSONObject jsonmarry = new JSONObject();
			jsonmarry.put( "marry", marryState );
			marriage.put( jsonmarry );

			//孩子数据
			JSONArray child = new JSONArray();
			String childState = (String)comboChildLife.getSelectedItem();
			JSONObject jsonchild = new JSONObject();
			jsonchild.put( "child", childState );
			child.put( jsonchild );

			//更新个人数据
			DordeniaUserProfile profile = getCurUserProfile();
			profile.setLive( live.toString() );
			profile.setMarriage( marriage.toString() );
			profile.setChild( child.toString() );
			
			//更新用户对象并执行更新
			DordeniaUser user = DordeniaSystem.getInstance().getUser();
			// The password is read before the update and put back on the user fetched afterwards,
			// which then becomes the session user in DordeniaSystem.
			String pwd = user.getPwd();
			SysManagerServiceProcessor.getInstance().updateUserInfo(user);
			
			//重新查找当前用户对象
			user = SysManagerServiceProcessor.getInstance().getDefaultUser();
			user.setPwd(pwd);//恢复原密码
			DordeniaSystem.getInstance().setUser(user);
			
		} catch (JSONException ex) {
			// Only JSON building errors are caught and logged; they arise before the profile
			// setters run, so the profile is left unchanged.
			log.error(OriLog.logStack(ex));
		}
	}
	
	/**
	 * Serves all three combos: only a SELECTED item matching a life label switches the card, title
	 * and height and relays out, while every event, including deselection and marriage or child
	 * changes, enables the save button of the panel SettingUtil returns.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		if( e.getStateChange() == ItemEvent.SELECTED )
		{
			String item = (String)e.getItem();
			if(item.equals(adapter.getLocalString("Setting_TPDetailPanel_Study")))
			{
				cardLayout.show(this.panelLife, "study");
				model.setHeightLife(panelStudy.getDefaultHeight());
				labelTitleLife.setText(adapter.getLocalString("Setting_TPDetailPanel_Study_Status"));
				//重新对布局设置，并重新设置优选大小
				relayout();
			}
			else if(item.equals(adapter.getLocalString("Setting_TPDetailPanel_Work")))
			{
				cardLayout.show(this.panelLife, "work");
				model.setHeightLife( panelWork.getDefaultHeight() );
				labelTitleLife.setText(adapter.getLocalString("Setting_TPDetailPanel_Work_Status"));
				//重新对布局设置，并重新设置优选大小
				relayout();
			}
			else if(item.equals(adapter.getLocalString("Setting_TPDetailPanel_Other")))
			{
				cardLayout.show(this.panelLife, "other");
				model.setHeightLife( panelOther.getDefaultHeight() );
				labelTitleLife.setText( adapter.getLocalString("Setting_TPDetailOtherPanel_Other_States") );
				//重新对布局设置，并重新设置优选大小
				relayout();
			}
		}

		SettingUtil.getTPDetailPanel().setSaveBtnEnable(true);
	}
	
	/**
	 * 重新布局
	 */
	private void relayout()
	{
		//重新布局
		this.calParameters();
		
		//重新设置组件优选大小
		this.setPreferredSize( new Dimension( SettingUtil.getPageContentWidth(), requestHeight ) );
		// setEditable is applied again so that button visibility and texts follow the mode after
		// each relayout.
		this.setEditable( model.isIsEditable() );
		
		//重绘
		this.repaint();
	}
	
	/**
	 * @param enable
	 * 设置保存按钮的有效性
	 */
	public void setSaveBtnEnable(boolean enable)
	{
		this.btnOk.setEnabled(enable);
	}
	
    @Override
    public boolean isFocusTraversable()
	{
		// Lets the panel take keyboard focus.
		return true;
	}
    
    private JPanel createLinePanel()
    {
    	// Separator color comes from the global disabled-border gray.
    	JPanel panel = new JPanel();
    	panel.setBackground( UIAdapterUtil.getInstance().
				getGlobalColor("TEXTBORDER_DISABLED_LIGHT_GRAY") );
    	return panel;
    }
    
    public int getDefaultHeight()
    {
    	// Height from the last calParameters run.
    	return requestHeight;
    }
    
    //输入内容改变时允许保存
    public void insertUpdate(DocumentEvent e)
    {
    	// These four change callbacks only enable save, so any edit or clear reported to this
    	// panel marks it as having unsaved changes.
    	setSaveBtnEnable(true);
    }
    
    public void removeUpdate(DocumentEvent e)
    {
    	setSaveBtnEnable(true);
    }
    
    public void changedUpdate(DocumentEvent e)
    {
    	setSaveBtnEnable(true);
    }
    
    public void inputCleared(InputClearEvent ice)
    {
    	setSaveBtnEnable(true);
    }
}
