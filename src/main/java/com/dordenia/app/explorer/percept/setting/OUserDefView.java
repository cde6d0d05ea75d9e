/*
 * Stacks one OUserDefItem per current-period Lifefield, pairing each with the previous-period
 * field of the same show name, and reads the edited fields back in row order. Rows alternate white
 * and soft blue and are each COMP_HEIGHT tall. The shorter constructor passes no dialog or time
 * period to the rows.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.data.overtp.Lifefield;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

public class OUserDefView extends JPanel {

	List<OUserDefItem> items;

	// 当前时间段的预设字面量
	private List<Lifefield> pipsUserDefs;
	// 上一个时间段的预设字面量
	private List<Lifefield> pipsPerUserDefs;

	private UIAdapterUtil uIAdapterUtil;
	private int width;
	private TPTemplateNodePanel dialog;

	public OUserDefView(List<Lifefield> pipsUserDefs, List<Lifefield> pipsPerUserDefs, boolean enable, int width, TPTemplateNodePanel dialog,
			TimePeriod timePeriod) {

		this.pipsUserDefs = pipsUserDefs;
		this.pipsPerUserDefs = pipsPerUserDefs;
		this.uIAdapterUtil = UIAdapterUtil.getInstance();
		this.items = new ArrayList<OUserDefItem>();

		this.width = width;
		this.dialog = dialog;
		initUserDefs(enable, timePeriod);
	}

	public OUserDefView(List<Lifefield> pipsUserDefs, List<Lifefield> pipsPerUserDefs, boolean enable, int width) {

		this.pipsUserDefs = pipsUserDefs;
		this.pipsPerUserDefs = pipsPerUserDefs;
		this.uIAdapterUtil = UIAdapterUtil.getInstance();
		this.items = new ArrayList<OUserDefItem>();

		this.width = width;
		initUserDefs(enable, null);
	}

	private void initUserDefs(boolean enable, TimePeriod timePeriod) {

		this.setLayout(null);
		this.setOpaque(false);

		int top = 0;
		boolean flag = true;
		Map<String, Lifefield> index = new HashMap<String, Lifefield>();

		// If the previous list has duplicate show names, the last one wins. A field with no match
		// gets a null preusrdef and so no follow box.
		index = buildPreIndex(pipsPerUserDefs, index);
		for (Lifefield usrdef : pipsUserDefs) {
			Lifefield preusrdef = null;
			if (index.containsKey(usrdef.getShowName())) {
				preusrdef = index.get(usrdef.getShowName());
			}

			OUserDefItem item = new OUserDefItem(usrdef, preusrdef, enable, width, timePeriod);
			item.setDialog(dialog);
			if (flag) {
				item.setBackground(uIAdapterUtil.getGlobalColor("WHITE"));
			}
			else {
				item.setBackground(uIAdapterUtil.getGlobalColor("SOFT_BLUE"));
			}

			flag = !flag;
			// Rows stack down from y 0; for example, with COMP_HEIGHT 24 the third row starts at
			// 48.
			item.setBounds(0, top, width, uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT"));
			top += uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT");
			items.add(item);

			this.add(item);
		}
	}

	private Map<String, Lifefield> buildPreIndex(List<Lifefield> usrdefs, Map<String, Lifefield> index) {
		for (Lifefield usrdef : usrdefs) {
			index.put(usrdef.getShowName(), usrdef);
		}
		return index;
	}

	public List<Lifefield> getUserDefs() {
		List<Lifefield> ret = new ArrayList<Lifefield>();
		for (OUserDefItem item : items) {
			ret.add(item.getUserDef());
		}
		return ret;
	}

	/**
	 * Returned in the same order as getUserDefs; an entry is null where a field had no
	 * previous-period match.
	 */
	public List<Lifefield> getPreUserDefs() {
		List<Lifefield> ret = new ArrayList<Lifefield>();
		for (OUserDefItem item : items) {
			ret.add(item.getPreUserDef());
		}
		return ret;
	}

	/**
	 * Rows keep the dialog they received when they were built; this only replaces the view's own
	 * reference.
	 */
	public void setDialog(TPTemplateNodePanel dialog) {
		this.dialog = dialog;
	}

}
