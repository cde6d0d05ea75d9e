/*
 * Builds the page for choosing a time period's life fields: a title, a three-column header, a
 * scrollable OUserDefView of rows, and Save/Back buttons, all placed with absolute bounds in a
 * null layout. initComponents loads the period's structure params, splits their lifefields by
 * config type into select, connect and access lists, caches the previous period's select fields,
 * and sizes the view from the select list. Save first checks SettingUtil.checkCanEndTimePeriod.
 * doSetnode then runs getConfigMap and the update on a SwingWorker and fires "refresh" at the
 * listener given to addActionListener. Back only returns to the "detailpanel" page.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.data.overtp.PercnodeConfig;
import com.dordenia.app.explorer.data.overtp.PercstrucParam;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.percept.apputil.SettingUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OScrollBar;
import com.dordenia.framework.widget.basic.OWaitingGlassPane;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

public class TPTemplateNodePanel extends BasePanel implements
		ActionListener {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private OUserDefView oUserDefView;

	private String templeteName;

	private TimePeriod timePeriod;
	
	private static UIAdapterUtil uIAdapterUtil;

	int space;

	private int heightComp;

	private FontMetrics fontMetrics;

	private int tablePaneWidth;

	private OButtonEx btnOk;
	
	private OButtonEx btnCancel;

	/**
	 * Structure params of this period as loaded in initComponents; getConfigMap edits their
	 * entities in place and reads their values back for the save.
	 */
	private List<PercstrucParam> structureParams;

	/**
	 * Lifefields per config type; each starts as an empty list and is replaced by the matching
	 * param's list, so a later param of the same type wins.
	 */
	private List<Lifefield> selectConfig;

	private List<Lifefield> connectConfig;
	
	private List<Lifefield> accessConfig;
	
	private OWaitingGlassPane waittingPane;
	
	/**
	 * Single receiver of the "refresh" event sent after a successful save; addActionListener
	 * replaces it rather than adding a second one.
	 */
	private ActionListener listener;

	public TPTemplateNodePanel(TimePeriod timePeriod) {
		this.timePeriod = timePeriod;
		// initComponents must run first because it creates btnOk. OK is shown only for an active,
		// current period, and it starts disabled in every case; getBtnOk gives outside code access
		// to it.
		initComponents();
		if(timePeriod.isActive() && timePeriod.isCurrent()){
			btnOk.setVisible(true);
		}else{
			btnOk.setVisible(false);
		}
		btnOk.setEnabled(false);
	}

	@Override
	public void initComponents() {
		uIAdapterUtil = UIAdapterUtil.getInstance();
		int space = uIAdapterUtil
				.getGlobalBaseSize("SPACING");
		uIAdapterUtil
		.getGlobalBaseSize("NODESPACING");
		heightComp = uIAdapterUtil
				.getGlobalBaseSize("COMP_HEIGHT");
		fontMetrics = getFontMetrics(uIAdapterUtil
				.getGlobalFont("BODY_FONT"));
		tablePaneWidth = uIAdapterUtil.getLocalBaseSize("TP_PAGE_WIDTH");
		setOpaque(false);
		setLayout(null);
		// Add UserlifeTableHeader
		int left = space * 2;
		// Three equal columns share the page width minus eight spacings. With width 900 and
		// spacing 5 each is (900 - 40) / 3 = 286, labels start at x 10, 296 and 582, and
		// separators fall at 291 and 577, one spacing left of the next column.
		int widthOfHeader = (tablePaneWidth - space * 8) / 3;
		// startY is the running top edge; each block placed below adds its height to it.
		int startX = 0, startY = 0;
		JLabel labelTitle = new JLabel(
				adapter.getLocalString("Setting_TPDetailPanel_Set_Life_Field"));
		labelTitle.setFont(UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT"));
		labelTitle.setHorizontalAlignment(SwingConstants.LEFT);
		labelTitle.setForeground(UIAdapterUtil.getInstance().getGlobalColor(
				"DEEP_BLUE"));
		labelTitle.setBounds(startX, startY, tablePaneWidth, heightComp);
		startY += heightComp;
		add(labelTitle);
		OTableHeaderEx panelHeader = new OTableHeaderEx();
		panelHeader.setLayout(null);
		panelHeader.setBackground(uIAdapterUtil
				.getGlobalColor("BRIGHT_BLUE"));
		JLabel labelName = new JLabel(adapter
				.getLocalString("Setting_TPTemplateNodePanel_Node_Name"));
		labelName.setFont(uIAdapterUtil.getGlobalFont(
				"DESCRIPTION_FONT"));
		labelName
				.setForeground(uIAdapterUtil.getGlobalColor("BLACK"));
		labelName.setBounds(left, 0, widthOfHeader, heightComp);
		left = left + widthOfHeader;
		panelHeader.addSep(left - space);
		JLabel labelStart = new JLabel(adapter
				.getLocalString("Setting_OUserDefItem_Enable"));
		labelStart.setFont(uIAdapterUtil.getGlobalFont(
				"DESCRIPTION_FONT"));
		labelStart.setForeground(uIAdapterUtil
				.getGlobalColor("BLACK"));
		labelStart.setBounds(left, 0, widthOfHeader, heightComp);
		left = left + widthOfHeader;
		panelHeader.addSep(left - space);
		JLabel labelPreName = new JLabel(adapter.getLocalString("Setting_TPTemplateNodePanel_Continue_Current_Use")){
			public JToolTip createToolTip(){
				return LocalResCache.getInstance().getTip();
			}
			public Point getToolTipLocation(MouseEvent e){
				Point mpt =  e.getPoint();
				return new Point(mpt.x, mpt.y + 22);
			}
		};
		labelPreName.setIcon(new ImageIcon(adapter.getGlobalImage("/basic/widget/input_tip.png")));
		labelPreName.setToolTipText(adapter.getLocalString("Setting_TPTemplateNodePanel_Current_Stage_Link_Previous_Stage"));
		labelPreName.setFont(uIAdapterUtil.getGlobalFont(
				"DESCRIPTION_FONT"));
		labelPreName
				.setForeground(uIAdapterUtil.getGlobalColor("BLACK"));
		labelPreName.setBounds(left, 0, widthOfHeader, heightComp);
		left = left + widthOfHeader;
		JLabel labelEnable = new JLabel(adapter
				.getLocalString("Setting_TPTemplateNodePanel_Access_Restrictions"));
		labelEnable.setFont(uIAdapterUtil.getGlobalFont(
				"DESCRIPTION_FONT"));
		labelEnable
				.setForeground(uIAdapterUtil.getGlobalColor("BLACK"));
		labelEnable.setBounds(left, 0, widthOfHeader, heightComp);
		panelHeader.add(labelName);
		panelHeader.add(labelStart);
		panelHeader.add(labelPreName);
		panelHeader.setBounds(startX, startY, tablePaneWidth, heightComp);
		startY += heightComp;
		add(panelHeader);

		structureParams = OISEditorProcessor
				.lookPIPSStructureParam(timePeriod.getTpid());
		selectConfig = new ArrayList<Lifefield>();
		connectConfig = new ArrayList<Lifefield>();
		accessConfig = new ArrayList<Lifefield>();
		// A param whose type is none of the three is ignored; a type with no param keeps its empty
		// list.
		for (PercstrucParam param : structureParams) {
			PercnodeConfig valEntity = param.getValEntity();
			if (valEntity.getConfigType().equals("select")) {
				selectConfig = valEntity.getLifefields();

			} else if (valEntity.getConfigType().equals("connect")) {
				connectConfig = valEntity.getLifefields();

			} else if(valEntity.getConfigType().equals("access")){
				accessConfig = valEntity.getLifefields();
			}
		}
		// caches the previous time period's lifefields
		getPreTimePeriod(timePeriod);
		// The view gets the same active-and-current test that decides whether OK is shown.
		boolean flag = timePeriod.isActive() && timePeriod.isCurrent();
		oUserDefView = new OUserDefView(selectConfig, connectConfig, flag, tablePaneWidth,this,timePeriod);
		int oUserDefViewHeight = 0;
		// One comp height per select row, or a single row when there are none: 5 rows at height 30
		// give 150.
		if(selectConfig!=null&&selectConfig.size()>0){
			oUserDefViewHeight = selectConfig.size()*heightComp;
		}else{
			oUserDefViewHeight = heightComp;
		}
		oUserDefView.setPreferredSize(new Dimension(tablePaneWidth,oUserDefViewHeight));
		
		btnOk = new OButtonEx(adapter.getLocalString("Setting_TPTemplateNodePanel_Save_Return"),
				OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnCancel = new OButtonEx(adapter.getGlobalString("Global_Button_Back"),
				OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		// pageheight must already be cached as an Integer, or unboxing fails. The scroll area gets
		// the page height less one comp height, the button and fourteen spacings, but no more than
		// the view needs: 600 - 30 - 28 - 70 = 472 is cut to 150 for five rows.
		int pageHeight = (Integer)SettingUtil.getObjectFromCache("pageheight");
		int scrollY = pageHeight - heightComp -btnOk.getDefaultSize().height-space*14;
		if(oUserDefViewHeight < scrollY){
			scrollY = oUserDefViewHeight;
		}
		JScrollPane scrool = new JScrollPane(oUserDefView);
		scrool.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		OScrollBar osb = new OScrollBar(SwingConstants.VERTICAL,Color.black,UIAdapterUtil.getInstance().getGlobalBaseSize("SCROLLBARWIDTH"));
		scrool.setVerticalScrollBar(osb);
		scrool.setBorder(null);
		scrool.getViewport().setOpaque(false);
		scrool.setBounds(startX,startY,tablePaneWidth,scrollY);		
		// The line and buttons go below the scroll area's final height, so a shorter list pulls
		// them up.
		startY += scrool.getBounds().height;		
		SettingUtil.addLine(this, startX, startY);
		startY += space*4;
		
		// Buttons are right-aligned with Back at the edge and Save two spacings to its left; both
		// use Save's default width and Back's default height.
		btnOk.setBounds(tablePaneWidth-btnOk.getDefaultSize().width*2-space*2, startY, btnOk.getDefaultSize().width, btnCancel.getDefaultSize().height);
		btnCancel.setBounds(tablePaneWidth-btnOk.getDefaultSize().width, startY, btnOk.getDefaultSize().width, btnCancel.getDefaultSize().height);
		btnOk.setActionCommand("nodesetok");
		btnCancel.setActionCommand("cancel");
		btnOk.addActionListener(this);
		// The TP detail panel also receives the same "nodesetok" command, besides this panel's own
		// handling.
		btnOk.addActionListener(SettingUtil.getTPDetailPanel());	
		btnCancel.addActionListener(this);
		add(btnOk);
		add(btnCancel);
		add(scrool);	

	}

	@Override
	public void calParameters() {

	}

	@Override
	public void addComponents() {

	}

	public void addActionListener(ActionListener listener){
		this.listener = listener;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if(command.equals("nodesetok")){
			// When the period cannot be ended now, a warning locked to the setting frame is shown
			// and nothing is saved.
			if(!SettingUtil.checkCanEndTimePeriod()){
				OAppFrame settingFrame = SettingUtil.getSettingFrame(this);
				OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"),
						settingFrame.getFrameClass(),adapter.getLocalString("Setting_TPTemplateNodePanel_Stop_Task_Before_Modifiy_Field"),
						OConfirmFrame.ConfirmType.WARN);
				alert.open();
				alert.lockFrame(settingFrame);
			}else{
				doSetnode();
			}
		}else if(command.equals("cancel")){
			// Back does not call getConfigMap, so the view's edits are not copied into
			// structureParams.
			SettingUtil.showTP("detailpanel");
		}
	}
	
	/**
	 * OK is disabled first so the same edit cannot be submitted twice while the worker runs. The
	 * update and the "refresh" event run on the worker thread, not the event thread. done() runs
	 * on the event thread even if the update threw. It always hides the waiting pane, returns to
	 * the detail panel only when the update succeeded, and otherwise shows the error and
	 * re-enables OK.
	 */
	private void doSetnode() {
		//update structure_param
		btnOk.setEnabled(false);
		// A new glass pane is made on each save and kept in a field so done() can hide it.
		waittingPane = new OWaitingGlassPane(SettingUtil.getSettingFrame(this));
		waittingPane.setText(adapter.getLocalString("Setting_TPTemplateChoosePanel_Ongoing_Update_data"));
		waittingPane.setVisible(true);
		SwingWorker worker = new SwingWorker(){
			protected Object doInBackground() throws Exception {
				// A failed save comes back as false and is raised here so that done() shows it.
				if(!OISEditorProcessor.updatePIPSStructureParam(getConfigMap())){
					throw new Exception("生活领域设置保存失败");
				}
				// Reached only after the update reported success; the event's source is the OK
				// button.
				if(listener!=null){
					listener.actionPerformed(new ActionEvent(btnOk, 0, "refresh"));
				}
				return true;
			};
			protected void done(){
				try {
					get();
				} catch (Exception e) {
					// get() wraps a doInBackground failure in an ExecutionException; the cause is
					// unwrapped so the alert shows the original message, or its toString() when it
					// has none.
					Throwable cause = e.getCause() != null ? e.getCause() : e;
					waittingPane.setVisible(false);
					btnOk.setEnabled(true);
					OAppFrame settingFrame = SettingUtil.getSettingFrame(TPTemplateNodePanel.this);
					OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"),
							settingFrame.getFrameClass(), cause.getMessage() != null ? cause.getMessage() : cause.toString(),
							OConfirmFrame.ConfirmType.WARN);
					alert.open();
					alert.lockFrame(settingFrame);
					return;
				}
				// Switch to the detail page first, then drop the waiting pane; OK stays disabled
				// on this path.
				SettingUtil.showTP("detailpanel");
				waittingPane.setVisible(false);
			};
		};
		worker.execute();
	}
	public OButtonEx getBtnOk() {
		return btnOk;
	}
	/**
	 * Finds the period named by pretpid, from the cached "allTp" list or else a fresh fetch, and
	 * stores the lifefields of its first "select" config under "preTpLifefield". Returns null
	 * without touching the cache when there is no pretpid, no list, only one period, or no id
	 * match; if that period has no "select" config, the old cache entry stays.
	 */
	private TimePeriod getPreTimePeriod(TimePeriod timeperiod) {
		if(timeperiod==null||timeperiod.getPretpid()==null||timeperiod.getPretpid().trim().isEmpty()){
			return null;
		}
		String pretpid = timeperiod.getPretpid();
		List<TimePeriod> tps = null;
		Object allTp = SettingUtil.getObjectFromCache("allTp");
		if(allTp!=null){
			tps = (List<TimePeriod>) allTp;
		}else{
			 tps = OISEditorProcessor.getAllTimeperiods();
		}
		if(tps==null) return null;
		TimePeriod preTp = null;
		if(tps.size()>1){
			for(int i= 0;i<tps.size();i++){
				TimePeriod tp = tps.get(i);
				if(tp.getTpid().equals(pretpid)){
					preTp = tp;
					break;
				}
			}
			if(preTp==null) return null;
			List<PercstrucParam> preStructureParam = OISEditorProcessor.lookPIPSStructureParam(preTp.getTpid());
			for (PercstrucParam param : preStructureParam) {
	
				PercnodeConfig valEntity = param.getValEntity();
				
				if (valEntity.getConfigType().equals("select")) {
					List<Lifefield> select = valEntity.getLifefields();
					SettingUtil.putObjectToCache("preTpLifefield",select);
					break;
				} 
			}
			return preTp;
			
		}
		return null;
	}
	
	/**
	 * Copies the view's current rows into the matching params and returns each param's value keyed
	 * "nodeselect", "nodeconnect" or "nodeaccess". It changes structureParams and the config
	 * fields in place, and a later param of the same type overwrites the earlier key.
	 */
	public Map<String,String> getConfigMap(){
		Map<String,String> value = new HashMap<String, String>();
		for (PercstrucParam param : structureParams) {
	
			PercnodeConfig valEntity = param.getValEntity();
			
			if (valEntity.getConfigType().equals("select")) {
				selectConfig = oUserDefView.getUserDefs();
				valEntity.setLifefields(selectConfig);
				param.setValEntity(valEntity);
				value.put("nodeselect", param.getVal());
			} else if (valEntity.getConfigType().equals("connect")) {
				// isFirstTP must be cached as a Boolean. For the first period the connect list
				// takes the view's user rows, otherwise the list from getPreUserDefs.
				boolean isFirst = (Boolean) SettingUtil.getObjectFromCache("isFirstTP");
				if(isFirst){
					connectConfig = oUserDefView.getUserDefs();
				}else{
					connectConfig = oUserDefView.getPreUserDefs();
				}
				valEntity.setLifefields(connectConfig);
				param.setValEntity(valEntity);
				value.put("nodeconnect", param.getVal());
			}else if(valEntity.getConfigType().equals("access")){
				accessConfig = oUserDefView.getUserDefs();
				valEntity.setLifefields(selectConfig);
				param.setValEntity(valEntity);
				value.put("nodeaccess", param.getVal());
			}
		}
		return value;
	}
	
}
