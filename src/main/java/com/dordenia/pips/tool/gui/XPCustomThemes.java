/*
 * Shared colour, inset and size constants, plus two static helpers that restyle an OriSplitPane
 * divider and an OriTable selection. The split-pane helper reaches the divider through the
 * installed UI, so it works only when that UI is an XPSplitPaneUI whose divider is an
 * XPSplitPaneDivider; otherwise the casts throw ClassCastException.
 */
package com.dordenia.pips.tool.gui;

import com.dordenia.pips.tool.gui.xplookandfeel.XPSplitPaneDivider;
import com.dordenia.pips.tool.gui.xplookandfeel.XPSplitPaneUI;

import java.awt.Color;
import java.awt.Insets;

public final class XPCustomThemes {
	public static final int MainTabbedpaneIncreaseHeight = 2;
	public static final Color MainTabbedpaneTabNoselectedBackgroundColor = new Color(
			136, 159, 200);
	public static final Color MainTabbedpaneTabSelectedBackgroundColor = new Color(
			205, 232, 255);
	public static final int MainTabbedpaneWidth = 100;
	public static final Color lightBlueColor = new Color(168, 208, 240);
	public static final Color SubTabbedpaneContainerBackColor = new Color(168,
			208, 240);
	public static final Color SPLITDIVER_HASRIGHTTAB_COLOR = new Color(168,
			208, 240);
	public static final Color SPLITDIVER_NORIGHTTAB_COLOR = new Color(74, 134,
			204);
	public static final Color SPLITDIVER_LEFTPANEL_COLOR = new Color(74, 134,
			204);
	public static final Color TABLESELECT_BACKCOLOR = new Color(70, 130, 200);
	public static final Color TABLESELECT_FORNTCOLOR = new Color(255, 255, 255);
	public static final Color PARTPANEL_BACKCOLOR = new Color(168, 208, 240);
	public static final Insets PARTPANEL_INSETS = new Insets(12, 12, 6, 6);
	public static final int SPLITPANEL_HASRIGHTTAB = 0;
	public static final int SPLITPANEL_NORIGHTTAB = 1;

	/**
	 * type selects the branch. SPLITPANEL_HASRIGHTTAB sets a 12-pixel borderless divider with
	 * continuous layout. SPLITPANEL_NORIGHTTAB does the same with the same colour and also turns
	 * off the divider's left and top border lines. Any other value changes nothing.
	 */
	public static void changerSplitPanleUI(OriSplitPane split, int type) {
		if (type == SPLITPANEL_HASRIGHTTAB) {
			split.setContinuousLayout(true);
			XPSplitPaneUI splitPaneUi = (XPSplitPaneUI) split.getUI();
			XPSplitPaneDivider divider = (XPSplitPaneDivider) splitPaneUi
					.getDivider();
			divider.setControlColor(SPLITDIVER_HASRIGHTTAB_COLOR);
			divider.setDividerSize(12);
			divider.setBorder(null);
			split.setBorder(null);
		}
		if (type == SPLITPANEL_NORIGHTTAB) {
			split.setContinuousLayout(true);
			XPSplitPaneUI splitPaneUi = (XPSplitPaneUI) split.getUI();
			XPSplitPaneDivider divider = (XPSplitPaneDivider) splitPaneUi
					.getDivider();
			divider.setControlColor(SPLITDIVER_HASRIGHTTAB_COLOR);
			divider.setBorder(null);
			divider.setDividerSize(12);
			divider.setDrawLeftBorder(false);
			divider.setDrawTopBorder(false);
			split.setBorder(null);
		}
	}

	/**
	 * Removes the row margin and border, keeps cells white, and shows selected rows as white text
	 * on blue.
	 */
	public static void changeTable(OriTable table) {
		table.setBackground(Color.white);
		table.setBorder(null);
		table.setRowMargin(0);
		table.setSelectionBackground(TABLESELECT_BACKCOLOR);
		table.setSelectionForeground(TABLESELECT_FORNTCOLOR);
	}
}
