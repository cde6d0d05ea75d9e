/*
 * Shows the setting page selected in a SettingModel by swapping it into the centre of a white
 * BorderLayout panel whenever a change event arrives. A page is taken from SettingCache when one
 * is stored under the current id, otherwise built by OSettingManager. It is then stored back in
 * the cache, so a later selection of the same id reuses the same component. setModel must be
 * called before the first event, since stateChanged reads the current id from the model.
 */
package com.dordenia.app.setting.view;

import com.dordenia.app.setting.model.SettingModel;
import com.dordenia.app.setting.util.SettingCache;
import com.dordenia.framework.setting.base.view.OSettingBasePane;
import com.dordenia.framework.setting.settingmanager.OSettingManager;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SettingDetailView extends JPanel implements ChangeListener {
    /*
     * data model has been stored.
     */
    private SettingModel model;
    /**
     * the setting page currently shown
     */
    private OSettingBasePane curpage;

    /**
     * Id of the page held in curpage, refreshed from the model on every change event.
     */
    private String curSettingId;

    private UIAdapterUtil adapter;
    @SuppressWarnings("unused")
	private JScrollPane scrollPane;

    public SettingDetailView() {
        super();
        init();
    }

    private void init() {
        setLayout(new BorderLayout());
        setOpaque(true);
        setBackground(Color.WHITE);

        adapter = UIAdapterUtil.getInstance();
    }

    public void setModel(SettingModel model) {
        this.model = model;
    }

    /**
     * The old page is removed before the lookup, so if neither the cache nor the manager yields a
     * page, the panel stays empty while curpage still points at the removed page.
     */
    public void stateChanged(ChangeEvent e) {
        if (null != curpage) {
            // remove the previous component
            remove(curpage);
            validate();
            repaint();
        }

        curSettingId = model.getCurSettingId();
        JComponent compFromCache = SettingCache.getCompFromCache(curSettingId);
        if (null != compFromCache) {
            curpage = (OSettingBasePane) compFromCache;
        } else {
            // here will re-construct the UI
            curpage = OSettingManager.getInstance().getAppSetting(curSettingId);
        }
        if (curpage != null) {
            // A page that came from the cache is simply stored again under the same id.
            SettingCache.putCompToCache(curSettingId, curpage);
            updateCurpage();
        }
    }

    private void updateCurpage() {
        add(curpage, BorderLayout.CENTER);
        validate();
        repaint();
    }

    /**
     * do work of the current page before the view is closed
     */
    public void doBeforeClosed() {
        // Needs a page to have been shown first, because curpage stays null until stateChanged
        // finds one.
        curpage.doBeforeClosed();
    }
}
