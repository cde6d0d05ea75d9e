/*
 * Split pane UI whose only change is the divider it creates; XPLookAndFeel maps SplitPaneUI to it.
 */
package com.dordenia.pips.tool.gui.xplookandfeel;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

/**
 * 分隔面板界面，分隔条为可设颜色和边框的 XPSplitPaneDivider。
 */
public class XPSplitPaneUI extends BasicSplitPaneUI
{
	public static ComponentUI createUI(JComponent c)
	{
		return new XPSplitPaneUI();
	}

	@Override
	public BasicSplitPaneDivider createDefaultDivider()
	{
		// The base UI calls this when it installs the divider.
		return new XPSplitPaneDivider(this);
	}
}
