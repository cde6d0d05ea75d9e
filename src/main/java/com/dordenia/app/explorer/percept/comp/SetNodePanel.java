/*
 * Builds a white panel of toggle items for one time period's node lifefields and turns the user's
 * choices back into configuration strings. Construction reads the period's structure params to
 * find the stored select, connect and access lifefield lists and copies the select list into
 * userTempConfig. It then builds items from the PIPS templates tied to the period and splits them
 * into two groups: items whose stored flag is active go under the default title, and the rest go
 * under the other title. Each item's selectChanged callback copies item flags into userTempConfig
 * and compares them with the stored select list to set selectStateChanged. getConfigMap writes the
 * working list into the structure params and returns their values under fixed keys. The inner
 * layout manager wraps each group into rows of equal-width items and records the resulting height,
 * so the preferred size follows the content.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.data.overtp.PercnodeConfig;
import com.dordenia.app.explorer.data.overtp.PercstrucParam;
import com.dordenia.app.explorer.data.overtp.PipsTemplate;
import com.dordenia.app.explorer.data.overtp.PipsTpl;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.init.widget.view.LifeDomainItem;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.framework.utils.PipsServiceProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

public class SetNodePanel extends OPanel implements
		PropertyChangeListener{

	private TimePeriod timePeriod;
	/**
	 * Structure params for the period; init reads their config types and getConfigMap writes the
	 * user's choices back into them.
	 */
	private List<PercstrucParam> structureParams;
	/**
	 * Stored select lifefields; initData matches items against it by show name, and
	 * selectStateChange compares the working copy with it by index.
	 */
	private List<Lifefield> selectConfig;
	private List<Lifefield> connectConfig;
	private List<Lifefield> accessConfig;
	/**
	 * Working copy of the select list, built from new Lifefield objects, so toggling items changes
	 * it without touching selectConfig.
	 */
	private List<Lifefield> userTempConfig;
	private boolean selectStateChanged;
	/**
	 * Items whose stored select flag is active, shown under the default title; after sortItems the
	 * items with a false enable flag come first.
	 */
	private List<LifeDomainItem> selectItems;
	/**
	 * Items with no active stored flag, shown under the other title.
	 */
	private List<LifeDomainItem> unSelectItems;

	private ONormalFrame frame;

	private JLabel defaultTitle;
	private JLabel otherTitle;

	/**
	 * Both sizes stay zero until the layout first runs; while either is zero the preferred size is
	 * 500 by 500.
	 */
	private int panelWidth;
	private int panelHeight;
	private UIAdapterUtil uIAdapterUtil;
	
	public SetNodePanel(TimePeriod timePeriod) {
		this.timePeriod = timePeriod;
		this.init();
	}

	private void init() {

		uIAdapterUtil = UIAdapterUtil.getInstance();
		this.structureParams = OISEditorProcessor.lookPIPSStructureParam(this.timePeriod.getTpid());
		this.selectConfig = new ArrayList<Lifefield>();
		this.connectConfig = new ArrayList<Lifefield>();
		this.accessConfig = new ArrayList<Lifefield>();
		this.userTempConfig = new ArrayList<Lifefield>();
		this.selectItems = new ArrayList<LifeDomainItem>();
		this.unSelectItems = new ArrayList<LifeDomainItem>();

		for (PercstrucParam param : this.structureParams){

			PercnodeConfig valEntity = param.getValEntity();

			// Each type keeps the lifefields of the last param with that config type. Other types
			// are ignored, and a type never seen leaves its list empty.
			if (valEntity.getConfigType().equals("select")) {
				this.selectConfig = valEntity.getLifefields();
			} else if (valEntity.getConfigType().equals("connect")) {
				this.connectConfig = valEntity.getLifefields();
			} else if (valEntity.getConfigType().equals("access")) {
				this.accessConfig = valEntity.getLifefields();
			}
		}
		// Copying only show name and flag, in the same order and count, lets selectStateChange
		// compare the two lists position by position.
		for (Lifefield lifefield : this.selectConfig) {

			Lifefield user = new Lifefield(lifefield.getShowName(),
					lifefield.isActive());
			this.userTempConfig.add(user);
		}

		this.initLifeDomains();
		this.addPropertyChangeListener(this);
	}

	private void initLifeDomains() {
		// Emptying both lists first means a rebuild does not keep stale items.
		if (this.selectItems != null && this.unSelectItems != null) {
			this.selectItems.clear();
			this.unSelectItems.clear();
		}
		List<PipsTpl> selecTpls = OISEditorProcessor.getTimeperiodById(timePeriod.getTpid()).getPipsTpls();
		// Holds the period's template names joined as name plus comma. A template from the full
		// catalogue is kept when its name appears anywhere inside this string.
		String ptNames = "";
		if(selecTpls != null){
			for(PipsTpl pipsTpl : selecTpls){
				ptNames += pipsTpl.getName() + ",";
			}
		}
		List<PipsTemplate> pipstpls = PipsServiceProcessor.getAllPIPSTemplates();
		List<PipsTemplate> selectTemplates = new ArrayList<PipsTemplate>();
		// Items, titles and the custom layout are created only when the catalogue has templates;
		// otherwise the panel stays empty and both title labels stay null.
		if(pipstpls !=null && !pipstpls.isEmpty()){
			
			for(PipsTemplate pipsTemplate : pipstpls){
				if(ptNames.contains(pipsTemplate.getName())){
					selectTemplates.add(pipsTemplate);
				}
			}
			int num = selectTemplates.size();
			// With exactly one matched template, its select lifefields are used as they are.
			if(num == 1){
				PercnodeConfig selectPc=selectTemplates.get(0).getSelectEntity();
				List<Lifefield> lifeFileds=selectPc.getLifefields();
				initData(lifeFileds);
			}else{
				//获取共有的lifefield
				List<Lifefield> nowlifeFileds =new ArrayList<Lifefield>();
				// The first template with a non-empty list becomes the base. For each later
				// template, a base field with the same show name is switched active when that
				// template's field is active, so flags are ORed and fields missing from the base
				// are dropped. Example: if A gives x off and y on, and B gives x on and z on, the
				// result is x on and y on. With no matched template the list stays empty and no
				// items are made.
				for(PipsTemplate pipsTemplate : selectTemplates){
					PercnodeConfig selectPc=pipsTemplate.getSelectEntity();
					List<Lifefield> lifeFileds=selectPc.getLifefields();
					if(nowlifeFileds != null && !nowlifeFileds.isEmpty()){
						for(Lifefield temp:lifeFileds){
							for(Lifefield now : nowlifeFileds){
								if(temp.getShowName().equals(now.getShowName())){
									if(temp.isActive()){
										now.setActive(true);
									}
									break;
								}
							}
						}
					}else{
						nowlifeFileds = lifeFileds;
					}
				}
				initData(nowlifeFileds);
			}
			// Only the default group is reordered.
			sortItems();

			this.defaultTitle = new JLabel(uIAdapterUtil.getLocalString("Pips_SetNode_DefaultTitle"));
			this.defaultTitle.setForeground(Color.black);
			this.defaultTitle.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));

			this.otherTitle = new JLabel(uIAdapterUtil.getLocalString("Pips_SetNode_OtherTitle"));
			this.otherTitle.setForeground(Color.black);
			this.otherTitle.setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
			// Children are added as title, default items, title, other items, but the layout
			// positions them from the item lists rather than from child order.
			this.add(this.defaultTitle);

			for (LifeDomainItem item : this.selectItems) {
				// The preferred size comes from the item's own size; the layout later widens every
				// item to the widest one.
				item.setPreferredSize(new Dimension(item.getItemWidth(),item.getItemHeight()));
				this.add(item);
			}
			this.add(this.otherTitle);
			for (LifeDomainItem item : this.unSelectItems) {

				item.setPreferredSize(new Dimension(item.getItemWidth(),item.getItemHeight()));
				this.add(item);
			}
			this.setBackground(Color.WHITE);
			this.setLayout(new SetNodePanelLayout());
		}
	}

	/**
	 * Reorders selectItems so items with a false enable flag precede enabled ones, each part
	 * keeping its relative order; for example E1, D1, E2, D2 becomes D1, D2, E1, E2.
	 */
	private void sortItems() {

		List<LifeDomainItem> enable = new ArrayList<LifeDomainItem>();
		List<LifeDomainItem> unenable = new ArrayList<LifeDomainItem>();
		for(LifeDomainItem lifeDomainItem : selectItems){
			if(lifeDomainItem.isEnable()){
				enable.add(lifeDomainItem);
			}else{
				unenable.add(lifeDomainItem);
			}
		}
		selectItems.clear();
		selectItems.addAll(unenable);
		selectItems.addAll(enable);
	}

	/**
	 * Each lifefield is matched to the stored select list by show name, and the stored flag
	 * decides both the group and the initial selection. The enable flag is false only when the
	 * template field and the stored field are both active. Template on and stored on gives a
	 * selected default item with enable false. Template off and stored on gives a selected,
	 * enabled default item. Stored off gives an unselected, enabled other item. No stored match
	 * leaves all three false, so the item goes to the other group with enable false.
	 */
	private void initData(List<Lifefield> lifeFileds){
		LifeDomainItem item = null;
		// Icons are looked up as setNode/ plus the show name passed through
		// DordeniaUtil.translateBase64 plus .png, with a _click suffix for the clicked variant.
		String iconPath = "setNode/%s.png";
		boolean active = false;
		boolean select = false;
		boolean enable = false;
		for (Lifefield lf : lifeFileds) {
			active = false;
			select = false;
			enable = false;
			for (Lifefield lifefield : this.selectConfig) {
				if (lf.getShowName().equals(lifefield.getShowName())) {
					active = lifefield.isActive();
					select = lifefield.isActive();
					enable =  !lf.isActive()|| !lifefield.isActive();
					break;
				}
			}
			if (active) {
				item = new LifeDomainItem(
						lf,
						lf.getShowName(),
						String.format(iconPath,
								DordeniaUtil.translateBase64(lf.getShowName()) + "_click"),
						String.format(iconPath, DordeniaUtil.translateBase64(lf.getShowName())),
						select, enable, enable) {
					// Every toggle re-runs the change check, keeping selectStateChanged current.
					@Override
					public void selectChanged() {
						SetNodePanel.this.selectStateChange();
					}

				};

				// The item's usrdef starts with the stored flag; updateUserTempConfig later reads
				// it back.
				item.getUsrdef().setActive(active);
				this.selectItems.add(item);
			} else {
				item = new LifeDomainItem(
						lf,
						lf.getShowName(),
						String.format(iconPath,
								DordeniaUtil.translateBase64(lf.getShowName()) + "_click"),
						String.format(iconPath, DordeniaUtil.translateBase64(lf.getShowName())),
						select, enable, enable) {
					@Override
					public void selectChanged() {
						SetNodePanel.this.selectStateChange();
					}
				};

				item.getUsrdef().setActive(active);
				this.unSelectItems.add(item);
			}
		}
	}

	/**
	 * Collects the usrdef of every item in both groups and copies its active flag onto the working
	 * entry with the same show name. Items with no working entry are skipped. With duplicate
	 * names, the later item in default-then-other order wins.
	 */
	public void updateUserTempConfig() {

		List<LifeDomainItem> allDomainItems = new ArrayList<LifeDomainItem>();
		allDomainItems.addAll(this.selectItems);
		allDomainItems.addAll(this.unSelectItems);

		List<Lifefield> temp = new ArrayList<Lifefield>();
		for (LifeDomainItem item : allDomainItems) {
			temp.add(item.getUsrdef());
		}

		for (Lifefield tempLifefield : temp) {
			for (Lifefield userconfig : this.userTempConfig) {
				if (tempLifefield.getShowName().equals(userconfig.getShowName())) {
					userconfig.setActive(tempLifefield.isActive());
				}
			}
		}
	}

	/**
	 * Returns true as soon as any position in the working list differs from the stored select list
	 * in show name or flag, and false if all positions match or the stored list is empty. Once
	 * getConfigMap has handled a select entry, both fields refer to the same list, so later calls
	 * return false.
	 */
	public boolean selectStateChange() {

		boolean flag = false;
		this.updateUserTempConfig();
		if (this.userTempConfig != null && this.selectConfig != null) {

			for (int i = 0; i < this.selectConfig.size(); i++) {

				if (this.userTempConfig.get(i).getShowName()
						.equals(this.selectConfig.get(i).getShowName())
						&& this.userTempConfig.get(i).isActive() == this.selectConfig
						.get(i).isActive()) {
					flag = false;
				} else {
					flag = true;
					break;
				}
			}
		} 



		this.setSelectStateChanged(flag);
		return flag;
	}

	/**
	 * Syncs the working list, then writes it into each structure param's entity and stores
	 * param.getVal() under nodeselect, nodeconnect or nodeaccess according to config type; a
	 * repeated type overwrites its key. The select and connect fields are repointed to the working
	 * list, while the access branch writes whatever getSelectConfig returns at that moment.
	 */
	public Map<String, String> getConfigMap() {

		this.updateUserTempConfig();
		Map<String, String> value = new HashMap<String, String>();
		for (PercstrucParam param : this.structureParams) {
			PercnodeConfig valEntity = param.getValEntity();

			if (valEntity.getConfigType().equals("select")) {
				this.selectConfig = this.userTempConfig;
				valEntity.setLifefields(this.getSelectConfig());
				param.setValEntity(valEntity);
				value.put("nodeselect", param.getVal());
			} else if (valEntity.getConfigType().equals("connect")) {
				this.connectConfig = this.userTempConfig;
				valEntity.setLifefields(this.connectConfig);
				param.setValEntity(valEntity);
				value.put("nodeconnect", param.getVal());
			} else if (valEntity.getConfigType().equals("access")) {
				this.accessConfig = this.userTempConfig;
				valEntity.setLifefields(this.getSelectConfig());
				param.setValEntity(valEntity);
				value.put("nodeaccess", param.getVal());
			}

		}
		return value;
	}

	public List<Lifefield> getUserTempConfig() {
		return this.userTempConfig;
	}

	public List<Lifefield> getSelectConfig() {
		return this.selectConfig;
	}

	public int getPanelWidth() {
		return this.panelWidth;
	}

	public void setPanelWidth(int panelWidth) {
		this.panelWidth = panelWidth;
	}

	public int getPanelHeight() {
		return this.panelHeight;
	}

	public void setPanelHeight(int panelHeight) {
		this.panelHeight = panelHeight;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

	}

	public boolean isSelectStateChanged() {
		return this.selectStateChanged;
	}

	public void setSelectStateChanged(boolean selectStateChanged) {
		boolean oldValue = this.selectStateChanged;
		this.selectStateChanged = selectStateChanged;
		this.propertyChange(new PropertyChangeEvent(this,
				"selectStateChanged", oldValue, this.selectStateChanged));
	}

	/**
	 * Places the two groups below their titles using the item lists and the panel's stored sizes;
	 * it ignores add and remove notifications.
	 */
	public class SetNodePanelLayout implements LayoutManager {

		@Override
		public void addLayoutComponent(String name, Component comp) {
		}

		@Override
		public void removeLayoutComponent(Component comp) {
		}

		/**
		 * Falls back to 500 by 500 until layoutContainer has stored both a width and a height.
		 */
		@Override
		public Dimension preferredLayoutSize(Container parent) {
			Dimension dim = new Dimension(500, 500);
			if (SetNodePanel.this.panelWidth != 0
					&& SetNodePanel.this.panelHeight != 0) {
				dim = new Dimension(SetNodePanel.this.panelWidth,
						SetNodePanel.this.panelHeight);
			}
			return dim;
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			return this.preferredLayoutSize(parent);
		}

		@Override
		public void layoutContainer(Container parent) {

			int width = parent.getWidth();
			// Recording the width here, and the height at the end, feeds preferredLayoutSize, and
			// revalidate requests another pass with that size.
			SetNodePanel.this.panelWidth = width;

			LifeDomainItem lifeDomainItem = null;
			int height = 0;

			int defaultAeraWidth = width;
			int defaultAeraHeight = 0;

			int otherAeraWidth = width;
			int otherAeraHeight = 0;
			// All margins are multiples of this unit. Titles are 2*space tall, so default items
			// start 3*space from the top.
			int space = 3
					* SetNodePanel.this.uIAdapterUtil
							.getGlobalBaseSize("SPACING");

			SetNodePanel.this.defaultTitle.setSize(width, 2 * space);
			SetNodePanel.this.defaultTitle.setLocation(2 * space,space);

			//为所有的items设置宽度最大值
			int maxItemWidth = 0;
			//遍历找出最大宽度
			for(LifeDomainItem item : SetNodePanel.this.selectItems){

				if(item.getItemWidth() > maxItemWidth){
					maxItemWidth = item.getItemWidth();
				}
			}
			for(LifeDomainItem item : SetNodePanel.this.unSelectItems){

				if(item.getItemWidth() > maxItemWidth){
					maxItemWidth = item.getItemWidth();
				}
			}
			//重新设置宽度
			for(LifeDomainItem item : SetNodePanel.this.selectItems){

				// Every item gets the widest item's width, so columns line up and item 0's width
				// can stand for all of them when counting columns.
				item.setItemWidth(maxItemWidth);
			}
			for(LifeDomainItem item : SetNodePanel.this.unSelectItems){

				item.setItemWidth(maxItemWidth);
			}

			if (SetNodePanel.this.selectItems.size() > 0) {

				int num = SetNodePanel.this.selectItems.size();
				// Wrapping starts only when a single row of all items would exceed the width minus
				// a space margin on each side.
				if (num* SetNodePanel.this.selectItems.get(0).getItemWidth() > width - 2* space) {

					// Worked example: width 400, space 10, item width 90, 10 items. Room is 380,
					// so a row holds 380/90 = 4 items and n = ceil(10/4) = 3. indexs[0] = 3,
					// indexs[1] = 7, and indexs[2] = 11 is clamped to 9. The rows hold items 0-3,
					// 4-7 and 8-9.
					int n = (int) Math.ceil((double) num
							/ (Math.max(width - 2* space, maxItemWidth)
							/ SetNodePanel.this.selectItems.get(0).getItemWidth()));
					// indexs[i] holds the index of the last item in row i. Taking the max with
					// maxItemWidth keeps the per-row count at least one when the panel is narrower
					// than an item, so the division never yields zero.
					int[] indexs = new int[n];
					for (int i = 0; i < indexs.length; i++) {
						if (i == 0) {
							indexs[i] = (int) Math
									.floor(Math.max(width - 2* space, maxItemWidth)
											/ SetNodePanel.this.selectItems
											.get(0).getItemWidth()) - 1;
						} else {
							indexs[i] = indexs[i - 1] + indexs[0] + 1;
						}

						// On the last row the end index is clamped to the last item. If it still
						// falls short, n grows and the final item is placed alone on an extra row
						// below.
						if (i == indexs.length - 1) {
							if (indexs[i] >= num - 1) {
								indexs[i] = num - 1;
								break;
							}
							n = n + 1;
						}
					}

					for (int i = 0; i < indexs.length; i++) {
						int index = indexs[i];
						for (int j = 0; j < SetNodePanel.this.selectItems.size(); j++) {
							lifeDomainItem = SetNodePanel.this.selectItems.get(j);
							if (i == 0) {
								if (j < 0 || j > index) {
									continue;
								} else {
									lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
									lifeDomainItem.setLocation(space+ lifeDomainItem.getItemWidth()* j,
													space+2* space+ lifeDomainItem.getItemHeight() * i);
								}
							} else {
								if (j <= indexs[i - 1] || j > index) {
									continue;
								} else {
									lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
									// The column is j minus the items in earlier rows. In the
									// worked example, item 5 is in row 1 at column 5 - 4 = 1, so x
									// = 10 + 90 = 100, and with item height 40, y = 30 + 40 = 70.
									lifeDomainItem.setLocation(space+ lifeDomainItem.getItemWidth()* (j - (indexs[0] + 1)* i),
													space+2* space+ lifeDomainItem.getItemHeight() * i);
								}
							}
						}
					}
					if (indexs.length<n) {
						lifeDomainItem = SetNodePanel.this.selectItems.get(SetNodePanel.this.selectItems.size() - 1);
						lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
						lifeDomainItem.setLocation(space,
								space+2* space+ (n-1) * lifeDomainItem.getItemHeight());
					}

					// The default area is as tall as its rows; the other group is placed below it.
					defaultAeraHeight = n
							* SetNodePanel.this.selectItems.get(0)
							.getItemHeight();
				} else {
					// Everything fits on one row, at x = space + width * i and y = 3*space.
					for (int i = 0; i < SetNodePanel.this.selectItems.size(); i++) {
						lifeDomainItem = SetNodePanel.this.selectItems.get(i);
						lifeDomainItem.setSize(lifeDomainItem.getItemWidth(),
								lifeDomainItem.getItemHeight());
						lifeDomainItem.setLocation(space			
								+ (lifeDomainItem.getItemWidth() * i),
								space+2* space);				
					}

					defaultAeraHeight = SetNodePanel.this.selectItems.get(0)
							.getItemHeight();
				}

			}

			SetNodePanel.this.otherTitle.setSize(width, 2* space);
			// The other title sits 2*space below the default area. Being 2*space tall, it ends
			// exactly where the other items start: 6*space plus the default area height.
			SetNodePanel.this.otherTitle.setLocation(2* space,
					SetNodePanel.this.defaultTitle.getHeight()
					+ defaultAeraHeight+2* space);
			if (SetNodePanel.this.unSelectItems.size() > 0) {
				int num = SetNodePanel.this.unSelectItems.size();
				// Uses the same wrapping as the default group, shifted down by the default area
				// and the other title.
				if (num* SetNodePanel.this.unSelectItems.get(0).getItemWidth() > width - 2* space) {
					int n = (int) Math.ceil((double) num
							/ (Math.max(width - 2* space, maxItemWidth)
							/ SetNodePanel.this.unSelectItems.get(0).getItemWidth()));
					int[] indexs = new int[n];
					for (int i = 0; i < indexs.length; i++) {
						if (i == 0) {
							indexs[i] = (int) Math
									.floor(Math.max(width - 2* space, maxItemWidth)
											/ SetNodePanel.this.unSelectItems
											.get(0).getItemWidth()) - 1;
						} else {
							indexs[i] = indexs[i - 1] + indexs[0] + 1;
						}

						if (i == indexs.length - 1) {
							if (indexs[i] >= num - 1) {
								indexs[i] = num - 1;
								break;
							}
							n = n + 1;
						}
					}
					for (int i = 0; i < indexs.length; i++) {
						int index = indexs[i];
						for (int j = 0; j < SetNodePanel.this.unSelectItems.size(); j++) {
							lifeDomainItem = SetNodePanel.this.unSelectItems
									.get(j);
							if (i == 0) {
								if (j < 0 || j > index) {
									continue;
								} else {
									lifeDomainItem
											.setSize(lifeDomainItem
													.getItemWidth(),
													lifeDomainItem
													.getItemHeight());
									lifeDomainItem
									.setLocation(space
											+ lifeDomainItem
											.getItemWidth()
											* j,
											2* space+SetNodePanel.this.defaultTitle
											.getHeight()
											+ defaultAeraHeight+2* space
											+ lifeDomainItem
											.getItemHeight()
											* i);
								}
							} else {
								if (j <= indexs[i - 1] || j > index) {
									continue;
								} else {
									lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());										
									lifeDomainItem.setLocation(space+ lifeDomainItem.getItemWidth() * (j - (indexs[0] + 1)* i),
													2* space+SetNodePanel.this.defaultTitle.getHeight()
																+defaultAeraHeight+2* space+ lifeDomainItem.getItemHeight() * i);
								}
							}
						}
					}

					if (indexs.length<n) {
						lifeDomainItem = SetNodePanel.this.unSelectItems.get(SetNodePanel.this.unSelectItems.size() - 1);
						lifeDomainItem.setSize(lifeDomainItem.getItemWidth(), lifeDomainItem.getItemHeight());
						lifeDomainItem.setLocation(space,
								2* space+SetNodePanel.this.defaultTitle.getHeight()
								+defaultAeraHeight+2* space+ (n-1) * lifeDomainItem.getItemHeight());
					}
					otherAeraHeight = n
							* SetNodePanel.this.unSelectItems.get(0)
							.getItemHeight();
				} else {
					for (int i = 0; i < SetNodePanel.this.unSelectItems.size(); i++) {
						lifeDomainItem = SetNodePanel.this.unSelectItems.get(i);
						lifeDomainItem.setSize(lifeDomainItem.getItemWidth(),
								lifeDomainItem.getItemHeight());
						lifeDomainItem.setLocation(space
								+ (lifeDomainItem.getItemWidth() * i),
								2* space+SetNodePanel.this.defaultTitle.getHeight()
								+ defaultAeraHeight+2* space);
					}

					otherAeraHeight = SetNodePanel.this.unSelectItems.get(0).getItemHeight();

				}

			}

			// With other items, the total height is 7*space plus both area heights; for example,
			// space 10 with areas 80 and 40 gives 190. Without other items, the other title is
			// hidden and the height is 5*space plus the default area.
			if (otherAeraHeight > 0&& SetNodePanel.this.unSelectItems.size() > 0) {
				SetNodePanel.this.otherTitle.setVisible(true);
				height = SetNodePanel.this.defaultTitle.getHeight()
						+ defaultAeraHeight+2* space+SetNodePanel.this.otherTitle.getHeight()
						+ otherAeraHeight+ space;
			} else {
				SetNodePanel.this.otherTitle.setVisible(false);
				height = SetNodePanel.this.defaultTitle.getHeight()
						+ defaultAeraHeight+2* space
						+ otherAeraHeight + space;
			}
			SetNodePanel.this.setPanelHeight(height);
			SetNodePanel.this.revalidate();

		}
	}
}
