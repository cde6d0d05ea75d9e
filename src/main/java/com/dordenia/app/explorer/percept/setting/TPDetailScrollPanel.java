/*
 * Wraps a TPDetailPanel for the given time period in a scroll pane that fills this panel through
 * BorderLayout. Only vertical scrolling is offered, using a custom scroll bar sized from the
 * global scroll bar width.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.percept.apputil.SettingUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 *生命体属性面板滚动面板
 *
 */
public class TPDetailScrollPanel extends JPanel {

    private JScrollPane scrollPane;
    private TPDetailPanel detailPanel;

    public TPDetailScrollPanel(TimePeriod timeperiod) {
        detailPanel = new TPDetailPanel(timeperiod);
        // The preferred width is pinned to the page content width and the height to the detail
        // panel's default height, so when the panel is taller than the view it scrolls vertically,
        // while horizontal scrolling is disabled.
        detailPanel.setPreferredSize(new Dimension(SettingUtil.getPageContentWidth(), detailPanel.getDefaultHeight()));
        scrollPane = new JScrollPane(detailPanel);
        scrollPane.setHorizontalScrollBarPolicy(
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        OScrollBar osb = new OScrollBar(JScrollBar.VERTICAL, Color.black, UIAdapterUtil.getInstance().getGlobalBaseSize("SCROLLBARWIDTH"));
        scrollPane.setVerticalScrollBar(osb);
        scrollPane.setBorder(null);
        scrollPane.getViewport().setBackground(UIAdapterUtil.getInstance().getGlobalColor("WHITE"));

        this.setLayout(new BorderLayout());
        this.add(scrollPane, BorderLayout.CENTER);
    }
}
