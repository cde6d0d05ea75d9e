/*
 * Lets the user swap a time period's template for another one and applies the change. At
 * construction the panel loads the template list from the shared cache, or from OISEditorProcessor
 * (then caches it), shows one block per template, and marks those the period already uses. Picking
 * a template not in use stores its name and enables OK. OK runs a background worker that merges
 * the template's active life fields into the select, connect and access structure parameters,
 * saves them and reloads the active time period. On success the registered listener gets a
 * "refresh" event and the detail panel is shown again.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.data.overtp.PercnodeConfig;
import com.dordenia.app.explorer.data.overtp.PercstrucParam;
import com.dordenia.app.explorer.data.overtp.PipsTemplate;
import com.dordenia.app.explorer.data.overtp.PipsTpl;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.percept.apputil.SettingUtil;
import com.dordenia.app.explorer.percept.setting.model.TemplateIconItem;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.BasePanel;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OHref;
import com.dordenia.framework.widget.basic.OMassListPane;
import com.dordenia.framework.widget.basic.OWaitingGlassPane;
import com.dordenia.framework.widget.basic.element.AbstractBlock;
import com.dordenia.framework.widget.basic.event.MassListEvent;
import com.dordenia.framework.widget.basic.event.MassListListener;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

/**运行时对模版进行选择的界面
 */
public class TPTemplateChoosePanel extends BasePanel implements
		ActionListener, MassListListener {

	private OMassListPane listPane;
	private OButtonEx btnOk, btnCancel;
	private int tablePaneWidth;
	private int space;
	/**
	 * Height of one template block; every block gets the same value, and it stays 0 when there are
	 * no templates.
	 */
	private int blockHeight;
	private int heightComp;

	private UIAdapterUtil adapter;

	private List<PipsTemplate> templates;

	private TimePeriod timeperiod;
	/**
	 * Names of the templates the period uses at construction time; this list is not refreshed
	 * after a later change.
	 */
	private List<String> curTemplateName;
	/**
	 * Name of the template to apply; set to an empty string when the picked template is already in
	 * use.
	 */
	private String selectName;

	/**
	 * Only one listener is kept; a later call to addActionListener replaces the earlier one.
	 */
	private ActionListener listener;
	
	private OWaitingGlassPane waittingPane;
	
	public TPTemplateChoosePanel(TimePeriod timeperiod) {
		this.timeperiod = timeperiod;
		initComponents();
	}

	public void initComponents() {
		// The template list is shared through the settings cache, so only the first panel built
		// fetches it from the processor.
		Object allTemplates = SettingUtil.getObjectFromCache("allTemplates");
		if (allTemplates != null) {
			templates = (List<PipsTemplate>) allTemplates;
		} else {
			templates = OISEditorProcessor.lookPIPSTemplates("");
			SettingUtil.putObjectToCache("allTemplates", templates);
		}

		setLayout(null);
		setOpaque(false);

		adapter = UIAdapterUtil.getInstance();

		tablePaneWidth = adapter.getLocalBaseSize("TP_PAGE_WIDTH");
		space = adapter.getGlobalBaseSize("SPACING");
		heightComp = adapter.getGlobalBaseSize("COMP_HEIGHT");

		btnOk = new OButtonEx(adapter.getGlobalString("Global_Button_Ok"),
				OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);
		btnCancel = new OButtonEx(adapter
				.getGlobalString("Global_Button_Cancel"),
				OButtonExModel.ButtonLevel.FUNCTION,
				OButtonExModel.ButtonUsage.LIGHTBACKGROUND);

		// The list may use the page height minus the title, the button row and four spacings, e.g.
		// 600 - 30 - 28 - 4*5 = 522.
		int pageHeight = (Integer) SettingUtil.getObjectFromCache("pageheight");
		int listHeight = pageHeight - heightComp
				- btnOk.getDefaultSize().height - space * 4;

		JLabel labelTitle = new JLabel(adapter
				.getLocalString("Setting_TPTemplateChoosePanel_Update_Template"));
		labelTitle.setFont(UIAdapterUtil.getInstance()
				.getGlobalFont("BODY_FONT"));
		labelTitle.setHorizontalAlignment(SwingConstants.LEFT);
		labelTitle.setForeground(UIAdapterUtil.getInstance().getGlobalColor(
				"DEEP_BLUE"));
		int x = 0, y = 0;
		labelTitle.setBounds(x, y, tablePaneWidth, heightComp);

		y += heightComp;
		listPane = new OMassListPane();
		listPane.setShowBorder(false);
		listPane.addMassListListener(this);

		List<AbstractBlock> blocks = new ArrayList<AbstractBlock>();

		for (PipsTemplate temp : templates) {
			TemplateIconItem item = new TemplateIconItem();
			item.setShowName(temp.getDesc());
			item.setName(temp.getName());

			Image image = adapter
					.getLocalImage("/explorer/content/setting/default.png");
			item.setIcon(image);
			item.setListLife(temp.getSelectEntity().getLifefields());
			OTemplateBlock block = new OTemplateBlock(item);
			block.setHascheckbox(false);
			// The block height is the icon height plus one line of description text plus five
			// spacings.
			blockHeight = image.getHeight(null)
					+ adapter.getStringH(adapter
							.getGlobalFont("DESCRIPTION_FONT")) + space * 5;
			block.setHeight(blockHeight);
			block.setWidthadapting(true);
			blocks.add(block);
		}

		listPane.setBlocks(blocks);
		// Shrinks the list to fit a short template list, e.g. 3 blocks of 80 with spacing 5 give
		// 240 + 20 = 260 instead of 522; with no templates it becomes 4*space.
		if (blockHeight * blocks.size() < listHeight) {
			listHeight = blockHeight * blocks.size() + 4 * space;
		}
		listPane.setBounds(x, y, tablePaneWidth, listHeight);

		curTemplateName = new ArrayList<String>();
		List<PipsTpl> pipsTpls = timeperiod.getPipsTpls();
		for (int i = 0; i < pipsTpls.size(); i++) {
			PipsTpl pipstpl = pipsTpls.get(i);
			curTemplateName.add(pipstpl.getName());
		}

		// Must follow setBlocks, because it walks the blocks of listPane and marks those named in
		// the period's templates.
		setSelectItem();

		y += listHeight;
		SettingUtil.addLine(this, 0, y);
		y += space * 4;
		// Both buttons use OK's default width w and are right-aligned: with width 400, w 80 and
		// spacing 5, OK starts at 230 and Cancel at 320, leaving 2*space between them.
		btnOk.setBounds(tablePaneWidth - btnOk.getDefaultSize().width * 2
				- space * 2, y, btnOk.getDefaultSize().width,
				btnCancel.getDefaultSize().height);
		btnCancel.setBounds(tablePaneWidth - btnOk.getDefaultSize().width, y,
				btnOk.getDefaultSize().width, btnCancel.getDefaultSize().height);

		OHref hrefLoad = new OHref(adapter
				.getLocalString("Setting_TPTemplateChoosePanel_Load_More_Template"));
		int hrefW = adapter.getStringW(
				adapter.getGlobalFont("DESCRIPTION_FONT"), hrefLoad.getText());
		hrefLoad.setBounds(x, y, hrefW, heightComp);
		hrefLoad.setEnabled(false);
		add(hrefLoad);

		btnOk.setActionCommand("chooseok");
		btnCancel.setActionCommand("cancel");
		btnOk.addActionListener(this);
		// The detail panel also receives the "chooseok" event, alongside this panel's own handler.
		btnOk.addActionListener(SettingUtil.getTPDetailPanel());
		btnCancel.addActionListener(this);

		add(labelTitle);
		add(btnOk);
		add(btnCancel);
		add(listPane);

		// OK stays disabled until onMassListEvent sees a template that is not already in use.
		btnOk.setEnabled(false);// 未选择的情况下 无法执行后续动作
	}

	@Override
	public void calParameters() {
	}

	@Override
	public void addComponents() {
	}

	public void addActionListener(ActionListener listener) {
		this.listener = listener;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// "chooseok" starts the update; "cancel" returns to the detail panel without changing
		// anything.
		if (command.equals("chooseok")) {
			doSetnode();
		}else if(command.equals("cancel")){
			SettingUtil.showTP("detailpanel");
		}
	}

	private void doSetnode() {
		// Disabled so the update cannot be started twice while the worker runs; done() re-enables
		// it only on failure.
		btnOk.setEnabled(false);
    	waittingPane=new OWaitingGlassPane(SettingUtil.getSettingFrame(this));
		waittingPane.setText(adapter.getLocalString("Setting_TPTemplateChoosePanel_Ongoing_Update_data"));
		waittingPane.setVisible(true);
		
		SwingWorker worker = new SwingWorker() {

			@Override
			protected Object doInBackground() throws Exception {
				// 第一步从oberon获取模版信息
				OISEditorProcessor.loadPIPSTemplate(selectName);
				// 第二步从缓存获取模版信息
				PipsTemplate template = SettingUtil.getTemplateByName(selectName);
				// 第三步从oberon拿参数列表
				String tpid = DordeniaSystem.getInstance().getTimePeriod()
						.getTpid();
				// The parameters are fetched for the system's current time period, not for the
				// timeperiod passed to this panel.
				List<PercstrucParam> structureParams = OISEditorProcessor
						.lookPIPSStructureParam(tpid);
				// 取出select connect access
				PercnodeConfig selectEntity = null, connectEntity = null, accessEntity = null;
				// If several parameters share a type, the last one wins; a type that never appears
				// leaves its entity null.
				for (int i = 0; i < structureParams.size(); i++) {
					PercnodeConfig valEntity = structureParams.get(i)
							.getValEntity();
					if (valEntity.getConfigType().equals("select")) {
						selectEntity = valEntity;
					}
					if (valEntity.getConfigType().equals("connect")) {
						connectEntity = valEntity;
					}
					if (valEntity.getConfigType().equals("access")) {
						accessEntity = valEntity;
					}
				}

				// Each call changes the fetched entity in place, so the same objects are written
				// back in the next loop.
				updateStructureParam(selectEntity, template.getSelectEntity());
				updateStructureParam(connectEntity, template.getConnectEntity());
				updateStructureParam(accessEntity, template.getAccessEntity());

				// 第四步 更新oberon参数
				Map<String, String> value = new HashMap<String, String>();
				// Each select, connect or access parameter gets its merged entity before its value
				// is read into the map under nodeselect, nodeconnect or nodeaccess; other types
				// are not sent.
				for (PercstrucParam param : structureParams) {
					PercnodeConfig valEntity = param.getValEntity();
					if (valEntity.getConfigType().equals("select")) {
						param.setValEntity(selectEntity);
						value.put("nodeselect", param.getVal());
					} else if (valEntity.getConfigType().equals("connect")) {
						param.setValEntity(connectEntity);
						value.put("nodeconnect", param.getVal());
					} else if (valEntity.getConfigType().equals("access")) {
						param.setValEntity(accessEntity);
						value.put("nodeaccess", param.getVal());
					}
				}
				// A failed save comes back as false and is raised here so that done() shows it.
				if (!OISEditorProcessor.updatePIPSStructureParam(value)) {
					throw new Exception("更换信息库模板失败");
				}

				// Reloaded after the save so the system's time period carries the new template.
				TimePeriod activeTimeperiod = OISEditorProcessor.getActiveTimeperiod();
				DordeniaSystem.getInstance().setTimePeriod(activeTimeperiod);
				return true;
			}

			@Override
			protected void done() {
				// done() runs on the event thread after doInBackground ends, whether or not it
				// threw. On failure the error is shown and the panel stays open; otherwise the
				// refresh and the switch back to the detail panel happen.
				try {
					get();
				} catch (Exception e) {
					// get() wraps an exception thrown in doInBackground in an ExecutionException,
					// so the cause carries the message to show.
					Throwable cause = (e instanceof ExecutionException) ? e.getCause() : e;
					waittingPane.setVisible(false);
					btnOk.setEnabled(true);
					OAppFrame settingFrame = SettingUtil.getSettingFrame(TPTemplateChoosePanel.this);
					OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"),
							settingFrame.getFrameClass(), cause.getMessage() != null ? cause.getMessage() : String.valueOf(cause),
							OConfirmFrame.ConfirmType.WARN);
					alert.open();
					alert.lockFrame(settingFrame);
					return;
				}
				// The refresh event is sent only after a successful save, with OK as its source.
				if(listener != null) {
					listener.actionPerformed(new ActionEvent(btnOk, 0, "refresh"));
				}
				SettingUtil.showTP("detailpanel");
				waittingPane.setVisible(false);
			}
		};
		worker.execute();
	}
	
	/**
	 * Turns on every life field that is active in the template and matches, by show name, a field
	 * of the current entity, e.g. template fields A on and B off with current A off and B on leave
	 * A on and B on. Fields are only ever switched on, never off, and only the first field with a
	 * matching name is changed.
	 */
	private void updateStructureParam(PercnodeConfig selectEntity,PercnodeConfig tempSelectEntity){
		List<Lifefield> lifefieldsSelect=selectEntity.getLifefields();
		List<Lifefield> lifefieldsTemplate=tempSelectEntity.getLifefields();
		boolean active=false;
		String showName="";
		for (int i = 0; i < lifefieldsTemplate.size(); i++) {
			active = lifefieldsTemplate.get(i).isActive();
			if(active){//只有被选中了才要判断
				showName=lifefieldsTemplate.get(i).getShowName();
				for (int j = 0; j < lifefieldsSelect.size(); j++) {
					String showNameSelect=lifefieldsSelect.get(j).getShowName();
					if(showNameSelect.equals(showName)){
						active=lifefieldsSelect.get(j).isActive();
						//被选中在更新  否则就是相同的数据 不更改
						if(!active){
							lifefieldsSelect.get(j).setActive(true);
						}
						break;
					}
				}
			}
		}
	}
	
	@Override
	public void onMassListEvent(MassListEvent mle) {
		// Only item selection is handled; other list events are ignored.
		if (mle.getType().equals(MassListEvent.EventType.ITEMSELECTED)) {
			OTemplateBlock block = (OTemplateBlock) mle.getBlock();
			// Resets every block to its in-use state before marking the clicked one, so at most
			// one extra block stays selected.
			setSelectItem();
			block.setSelected(true);
			if (curTemplateName.contains(block.getItem().getName())) {
				selectName = "";
				btnOk.setEnabled(false);
			} else {
				selectName = block.getItem().getName();
				btnOk.setEnabled(true);
			}
		}
	}

	private void setSelectItem() {
		for (AbstractBlock block : listPane.getBlocks()) {
			OTemplateBlock tmpBlock = (OTemplateBlock) block;
			block.setSelected(isSelected(tmpBlock.getItem().getName()));
		}
	}

	/**
	 * Linear search of the period's templates by name; returns false when none matches.
	 */
	private boolean isSelected(String name) {
		boolean ret = false;

		List<PipsTpl> pipsTpls = timeperiod.getPipsTpls();
		for (int i = 0; i < pipsTpls.size(); i++) {
			PipsTpl pipstpl = pipsTpls.get(i);
			if (pipstpl.getName().equals(name)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
}
