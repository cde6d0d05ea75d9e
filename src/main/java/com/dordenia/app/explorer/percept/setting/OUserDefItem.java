/*
 * Builds one settings row for a Lifefield of the current time period: its name, an enable checkbox
 * and, when the previous period has a field of the same name, a follow checkbox. Ticking either
 * box writes straight into the Lifefield objects through setActive and enables the dialog's OK
 * button. The row reads two SettingUtil cache entries, isFirstTP and preTpLifefield. It also
 * queries stored info snippets before a field may be switched off.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.data.overtp.PipsTemplate;
import com.dordenia.app.explorer.data.overtp.PipsTpl;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.percept.apputil.SettingUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.data.service.SQLService;
import com.dordenia.framework.internalframe.OAppFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OCheckBox;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class OUserDefItem extends JPanel implements ActionListener {
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	
	Lifefield usrdef;
	Lifefield preusrdef;
	
	String name;
	
	OCheckBox active;
	OCheckBox linkpre;
	OCheckBox locked;

	boolean isView;
	// 当前字段是否可以编辑
	boolean enable;

	// 字面量服务类客户端
	private UIAdapterUtil uIAdapterUtil;
	private int widthTable;
	private TPTemplateNodePanel dialog;
	private boolean isFirst;
	private TimePeriod timePeriod;

	public OUserDefItem(Lifefield usrdef, Lifefield preusrdef, boolean enable, int width, TimePeriod timePeriod) {
		this.name = usrdef.getShowName();
		this.usrdef = usrdef;
		this.preusrdef = preusrdef;
		this.enable = enable;
		this.uIAdapterUtil = UIAdapterUtil.getInstance();
		this.isView = usrdef.isActive();
		this.widthTable = width;
		this.timePeriod = timePeriod;
		initComp();
	}

	private void initComp() {
		// With a null layout, every child needs explicit bounds.
		this.setLayout(null);

		int space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		// The row is split into three equal columns after eight spacings. For example, width 400
		// and spacing 5 give (400 - 40) / 3 = 120, so the label sits at x 10, the enable box at
		// 130 and the follow box at 250.
		int width = (widthTable - 8 * space) / 3;

		int left = 2 * space;
		int height = uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
		Font descFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");

		JLabel lbl = new JLabel(name);
		lbl.setFont(descFont);
		lbl.setBounds(left, 0, width, height);
		this.add(lbl);

		int y = uIAdapterUtil.getGlobalBaseSize("CHECKBOXX");

		left += width;
		active = new OCheckBox(adapter.getLocalString("Setting_OUserDefItem_Enable"));
		active.setFont(descFont);
		active.setActionCommand("enabled");
		active.setEnabled(enable);
		active.setSelected(usrdef.isActive());
		// An active, editable field that is active in one of this period's templates is locked on,
		// because nodeIsSysDefault marks it as one that cannot be unchecked.
		if (enable && usrdef.isActive()) {
			active.setEnabled(!nodeIsSysDefault(usrdef.getShowName()));
		}
		active.addActionListener(this);
		active.setBounds(left, y, width, height);

		this.add(active);

		left += width;
		
		// 当前这个时间段的预设模板的开启状态
		isFirst = (Boolean) SettingUtil.getObjectFromCache("isFirstTP");
		if (preusrdef != null) {
			// 如果和上一个时间段连接的话，就弹出这个勾
			linkpre = new OCheckBox(adapter.getLocalString("Setting_OUserDefItem_Follow"));
			linkpre.setFont(descFont);
			linkpre.setActionCommand("link");
			// 上一个时间段的预设模版是否勾选，如果没有的话是不能选择的
			linkpre.setEnabled(active.isSelected() && enable && isPreActive(usrdef.getShowName()));
			linkpre.addActionListener(this);
			linkpre.setBounds(left, y, width, height);
			this.add(linkpre);
			linkpre.setSelected(preusrdef.isActive());
			// In the first period, follow is forced off and disabled, though preusrdef keeps its
			// own active value.
			if (isFirst) {
				linkpre.setSelected(false);
				linkpre.setEnabled(false);
			}
		}
		
		left += width;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		String cmd = e.getActionCommand();
		if (obj instanceof OCheckBox) {
			OCheckBox box = (OCheckBox) obj;
			if (cmd.equals("enabled")) {
				// Switching a field off is refused while any non-deleted info snippet sits under
				// it. The box is ticked again, and the method returns before usrdef or the OK
				// button changes.
				if (!box.isSelected()) {
					if (checkNodeHasInfo(usrdef.getShowName())) {
						box.setSelected(true);
						showAlertDialog(adapter.getLocalString("Setting_OUserDefItem_Delete_All_Info_Before_Stop_Field"));
						return;
					}
					// Turning the field off also breaks the link: preusrdef goes inactive and
					// follow is disabled. In the first period the follow box is left as it is,
					// since initComp already cleared it.
					if (linkpre != null) {
						if (!isFirst) {
							linkpre.setSelected(false);
						}
						linkpre.setEnabled(false);
						preusrdef.setActive(false);
					}
				}
				else {
					if (linkpre != null) {
						// Turning the field back on only re-enables follow and never re-ticks it;
						// preusrdef stays inactive until follow is ticked.
						if (!isFirst && isPreActive(usrdef.getShowName())) {
							linkpre.setEnabled(true);
						}
					}
				}
				usrdef.setActive(box.isSelected());
			}
			else if (cmd.equals("link")) {
				preusrdef.setActive(box.isSelected());
			}
			else if (cmd.equals("lock")) {
			}
			// Each accepted toggle enables OK. With no dialog set, the change is still written to
			// the Lifefields.
			if (dialog != null) {
				dialog.getBtnOk().setEnabled(true);
			}
		}
	}

	public Lifefield getUserDef() {
		return usrdef;
	}

	public Lifefield getPreUserDef() {
		return preusrdef;
	}

	public void setDialog(TPTemplateNodePanel dialog) {
		this.dialog = dialog;
	}

	/**
	 * 上一个时间段的预设模板是否开启预设字段
	 * 
	 * @param name 字面量名称
	 * @return boolean true-开启，false-关闭
	 */
	private boolean isPreActive(String name) {
		// Returns true when the cache has no preTpLifefield entry or no field with this name, so
		// follow is not blocked; the first field with the name decides.
		Object preLifefield = SettingUtil.getObjectFromCache("preTpLifefield");
		if (null != preLifefield) {
			List<Lifefield> fields = (List<Lifefield>) preLifefield;
			for (Lifefield field : fields) {
				if (field.getShowName().equals(name)) {
					return field.isActive();
				}
			}
		}
		return true;
	}

	/**
	 * 查询当前节点下是否有信息
	 * 
	 * @param path
	 * @return boolean
	 */
	private boolean checkNodeHasInfo(String path) {
		boolean ret = false;
		// Substring match on "生活内容-" plus the name, so any inhertitle containing that text counts.
		// Deleted items are excluded. The name is bound as a value; the dialect's like has no
		// escape, so a "%" or "_" in it still matches any text.
		String condition = SQLService.bind("inhertitle like ? and status!='deleted'", "%生活内容-" + path + "%");
		List<IsView> isViews = OISEditorProcessor.lookISLists(condition, null, 0, 0);
		// Any non-empty result counts as info; a null result counts as none.
		if (isViews != null && isViews.size() > 0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 判断当前节点是否时系统缺省的，系统缺省的字面量不能取消选择
	 * 
	 * @param nodename
	 * @return boolean
	 */
	private boolean nodeIsSysDefault(String nodename) {
		// Returns false with no time period (as from OUserDefView's shorter constructor), with no
		// template list, or when SettingUtil resolves none of the names. Otherwise it returns true
		// on the first active Lifefield with this show name in any resolved template.
		boolean ret = false;
		if (timePeriod == null) {
			return ret;
		}
		
		List<PipsTpl> pipsTpls = timePeriod.getPipsTpls();
		if (pipsTpls == null || pipsTpls.isEmpty()) {
			return ret;
		}
		
		List<PipsTemplate> selectedTemplates = new ArrayList<PipsTemplate>();
		for (int i = 0; i < pipsTpls.size(); i++) {
			PipsTpl pipsTpl = pipsTpls.get(i);
			PipsTemplate template = SettingUtil.getTemplateByName(pipsTpl.getName());
			if (null != template) {
				selectedTemplates.add(template);
			}
		}
		
		if (selectedTemplates.isEmpty()) {
			return ret;
		}
		
		for (int i = 0; i < selectedTemplates.size(); i++) {
			PipsTemplate template = selectedTemplates.get(i);
			List<Lifefield> lifefields = template.getSelectEntity().getLifefields();
			if (lifefields == null || lifefields.isEmpty()) {
				continue;
			}
			for (int j = 0; j < lifefields.size(); j++) {
				Lifefield lifefield = lifefields.get(j);
				if (lifefield.getShowName().equals(nodename) && lifefield.isActive()) {
					ret = true;
					return ret;
				}
			}
		}
		return ret;
	}
	
	private void showAlertDialog(String msg) {
		OAppFrame settingFrame = SettingUtil.getSettingFrame(this);
		// The alert opens over the settings frame that contains this row and is then locked to it.
		OAlertFrame alert = new OAlertFrame(adapter.getGlobalString("Global_Title_Alert"), settingFrame.getFrameClass(), msg);
		alert.open();
		alert.lockFrame(settingFrame);
	}

}
