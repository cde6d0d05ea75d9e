/*
 * A final tabbed pane that, after OriTabbedPane's setup, uses a 12-point font, drops its border,
 * action map and focus requests, and sets its tab colours through its UI.
 */
package com.dordenia.pips.tool.gui;

import com.dordenia.pips.tool.gui.xplookandfeel.XPTabbedPaneUI;

import java.awt.Color;
import java.awt.Font;

public final class OriSubTabbedPane extends OriTabbedPane
{

    public OriSubTabbedPane()
    {
        initThis();
    }
    private void initThis(){
        setFont(new Font("微软雅黑", Font.PLAIN, 12));
        
        setRequestFocusEnabled(false);
        requestFocus(false);
        setAlignmentY(0.5F);
        setBorder(null);
        setActionMap(null);
       
        // The installed UI must be an XPTabbedPaneUI; any other UI makes this cast throw
        // ClassCastException during construction.
        XPTabbedPaneUI ui = (XPTabbedPaneUI)getUI();
        ui.setTabNoselectedBackgroundColor(new Color(104,142,196));
        ui.setTabSelectedBorderColor(Color.WHITE);
        ui.setTabSelectedBackgroundColor(new Color(168,208,240));
        ui.setNeedTopExtra(true);
        ui.setContentBorderColor(Color.WHITE);

    }
}
