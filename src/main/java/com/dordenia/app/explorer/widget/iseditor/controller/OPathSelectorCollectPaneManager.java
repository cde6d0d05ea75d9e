/*
 * Handles mouse events on the path selector's history pane. Moving over the pane highlights the
 * entry under the pointer, and leaving it clears that highlight and the selector's arrows. A click
 * applies the chosen history path to the selector, hides the history popup and notifies the
 * selector's listeners.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.widget.iseditor.view.comp.OInnerObject;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathSelector;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathSelectorCollectPane;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 路径选择器 - 历史面板事件管理类。
 */
public class OPathSelectorCollectPaneManager extends MouseAdapter {

    private OPathSelector selector;

    /** 路径选择器历史面板  */
    private OPathSelectorCollectPane collectPane;

    /**
     * 路径选择器历史面板事件管理器 - 构造方法。
     * 
     * @param selector 路径选择器组件
     * @param collectPane 路径选择器历史面板
     */
    public OPathSelectorCollectPaneManager(OPathSelector selector, OPathSelectorCollectPane collectPane) {
        this.selector = selector;
        this.collectPane = collectPane;
    }
    
    /**
     * 鼠标在历史路径项上单击。
     * 更新选择器选中路径，隐藏历史面板
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        // getObj maps the pointer to a history entry; a click on empty space gives null and does
        // nothing.
        OInnerObject obj = collectPane.getObj(e);
        if (obj != null) {
            updateSelectedObjects(obj);
            selector.getCollectionPop().setVisible(false);
            selector.repaint();
            selector.notifyListeners();
        }
    }

    /**
     * 鼠标离开历史面板。
     *更新视图
     */
    @Override
    public void mouseExited(MouseEvent e) {
        selector.updateClickArrow(-1);
        selector.updateMoveArrow(-1);
        selector.repaint();

        // Passing null clears the hover highlight, just as -1 resets the selector's arrows above.
        collectPane.updateObjects(null);
        collectPane.repaint();
    }

    /**
     * 鼠标划过历史路径项。
     * <pre>
     * - 划过区域颜色加深
     * </pre>
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        OInnerObject obj = collectPane.getObj(e);
        if (obj != null) {
            collectPane.updateObjects(obj);
            collectPane.repaint();
        }
    }
    
    /**
     * 根据选中的历史路径项更新选择器路径。
     * 
     * @param obj 选中的路径项对象
     */
    private void updateSelectedObjects(OInnerObject obj) {
        // The entry's position in the collections list picks its path from the history list, so
        // the two lists must stay parallel and the entry must be in collections.
        int i = collectPane.getModel().getCollections().indexOf(obj);
        String path = (String) collectPane.getModel().getHistoryPathes().get(i);
        selector.setPath(path);
        selector.loadNodes(path);
        selector.setShowPah();
        selector.repaint();
    }
}
