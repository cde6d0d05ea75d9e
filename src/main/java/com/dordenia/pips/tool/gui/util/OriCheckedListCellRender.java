/*
 * List cell renderer that draws every item with one reused check box. The box's text is the
 * value's toString, and its tick comes from a flag field in the item's JSON data.
 */
package com.dordenia.pips.tool.gui.util;

import com.dordenia.pips.tool.gui.OriCheckedList;
import com.dordenia.pips.tool.gui.model.OriJSONObjectModel;
import com.dordenia.platform.json.JSONObject;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

//checkList单元显示类
public class OriCheckedListCellRender extends JCheckBox implements ListCellRenderer {
	protected Color m_oTextSelectionColor = UIManager.getColor("List.selectionForeground");
	protected Color m_oTextNonSelectionColor = UIManager.getColor("List.textForeground");
	protected Color m_oBkSelectionColor = UIManager.getColor("List.selectionBackground");
	protected Color m_oBkNonSelectionColor = UIManager.getColor("List.textBackground");

	public OriCheckedListCellRender() {
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean hasFocus) {

		// The flag field's name comes from OriCheckedList.getCheckName, otherwise
		// "CheckListSelected".
		String checkname = "CheckListSelected";
		if (list instanceof OriCheckedList) {
			checkname = ((OriCheckedList) list).getCheckName();
		}
		String oText = value.toString();
		setText(oText);
		// For values that are not an OriItem holding an OriJSONObjectModel, the box keeps the tick
		// of the previously rendered cell, because the same component is reused.
		if (value instanceof OriItem) {
			OriItem oNode = (OriItem) value;
			Object obj = oNode.getUserData();
			if (obj instanceof OriJSONObjectModel) {
				JSONObject data = ((OriJSONObjectModel) obj).getJSONObject();
				// Ticked only when the field holds the string "1"; a number 1 or "true" leaves it
				// unticked.
				if ("1".equals(data.opt(checkname))) {
					setSelected(true);
				} else {
					setSelected(false);
				}
			}
		}

		setForeground(selected ? m_oTextSelectionColor : m_oTextNonSelectionColor);
		setBackground(selected ? m_oBkSelectionColor : m_oBkNonSelectionColor);
		return this;
	}

}
