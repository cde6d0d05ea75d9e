/*
 * Drives the path selector's drop-down pane with the mouse. A click hides the pop-up and rebuilds
 * the selector's per-level node map from the item's path. For items below level 3 it then opens
 * the next level's pop-up, and in every case it rebuilds the path text and notifies listeners.
 * Entering and leaving the pane set and clear the arrow highlight, and moving over it highlights
 * the item under the pointer.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.entity.Label;
import com.dordenia.app.explorer.data.entity.Nodeconfig;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.Arrow;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OInnerObject;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathSelector;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPathSelectorPane;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

/**
 * 路径选择器 - 下拉面板事件管理类。
 */
public class OPathSelectorPaneManager extends MouseAdapter {

    /** 路径选择器  */
    private OPathSelector selector;
    
    /** 下拉面板  */
    private OPathSelectorPane selectorPane;

    /**
     * 路径选择器 - 下拉面板事件管理构造类。
     * 
     * @param selector 路径选择器
     * @param selectorPane 下拉面板
     */
    public OPathSelectorPaneManager(OPathSelector selector, OPathSelectorPane selectorPane) {
        this.selector = selector;
        this.selectorPane = selectorPane;
    }

    /**
     * 鼠标在下拉面板上单击。
     * <pre>
     * - 若不是末节点：显示下级路径节点
     * - 若是末节点：选中路径
     * </pre>
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        OInnerObject obj = selectorPane.getObj(e);
        if (obj != null) {
            selector.getPop().setVisible(false);
            //更新所有MapNode的值,更新当前MapNodes
            resetNodes(obj);
            selector.setShowPah();
            selector.updateClickArrow(-1); 
            selector.repaint();
            selectorPane.repaint();
            nextLevelShow(obj.getLevel());
        }
    }

    /**
     * 鼠标进入下拉面板。
     */
    @Override
    public void mouseEntered(MouseEvent e){
        // The pane's level is read from its first node, so the pane must hold at least one node;
        // that level's arrow is marked clicked and stored back under the same key.
        OInnerObject obj = (OInnerObject) selectorPane.getModel().getNodes().get(0);
        Arrow arrow = (Arrow) selector.getModel().getArrows().get(obj.getLevel());
        arrow.setClick(true);
        arrow.setIcon(selector.getModel().getMouseClickArrowIcon());
        selector.getModel().getArrows().put(obj.getLevel(), arrow);
        selector.repaint();
    }
    
    /**
     * 鼠标离开下拉面板。
     */
    @Override
    public void mouseExited(MouseEvent e){
        selector.updateClickArrow(-1); 
        selector.updateMoveArrow(-1);
        selector.repaint();
    }

    /**
     * 鼠标在下拉面划过。
     * <pre>
     * - 划过区域颜色加深
     * </pre>
     * 
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        OInnerObject obj = selectorPane.getObj(e);
        if (obj != null) {
            selectorPane.updateObjects(obj);
            selectorPane.repaint();
        }
    }
    
    /**
     * 获取所有MapNode的值,更新当前MapNodes。
     * 
     * @param obj 当前划过路径项对象
     */
    private void resetNodes(OInnerObject obj) {
        String path = obj.getPath();
        int level = obj.getLevel();
        // An item at level 3 needs no reload: only map key 3 is replaced by its simple name.
        if(level==3){
            selector.getModel().getMapNodes().put(level, PercNodeHelper.getSimpleName(path));
        }else{
            reloadNodes(path);
        }
    }
    
    /**
     * 根据选择路径项加载对应数据。
     * 
     * @param path 路径
     */
    private void reloadNodes(String path) {
        // Descends one level per recursive call, storing each loaded node under its path level
        // minus one, so keys 0 to 2 receive Percnode objects and key 3 the leaf's simple name.
        int level = PercNodeHelper.getPathLevel(path);
        if(level>=1&&level<4){
            /*
             * 重新加载下一级Node,此处下级Node有可能停在子级别或者叶子节点
             * 如果停在叶子节点，不需要继续加载
             * 如果有子级数据，继续加载子级
             */
            path = OISEditorTool.translate(path);
            // The translated path is used for the lookup and also for getSimpleName in the
            // label-less branch below.
            Percnode node = OISEditorProcessor.getPercNode("",path, false,0,0);
            selector.getModel().getMapNodes().put(level-1, node);
            String nextpath = null;
            if(!node.getConfigs().isEmpty()){
                //判断过滤条件，无符合项时取最后一个子级
            	String name = null;
                // For configs [a, b, c] where only b passes the filter, recursion continues with
                // b; if none passes, it continues with c.
                for(int i=0;i<node.getConfigs().size();i++){
                    name = ((Nodeconfig) node.getConfigs().get(i)).getName();
                    if(selector.isFilter(name)){
                        break;
                    }
                }                
                reloadNodes(name);
            }else if(level==3){//处理叶子节点
                //加载该节点下第一个符合过滤条件的标签
                String name = null;
                if(!node.getLabelList().isEmpty()){
                    // Each candidate is the node name, a dash and the label name; the first one
                    // that passes the filter is kept, and with no match nextpath ends null and the
                    // descent stops here.
                    for(int i=0;i<node.getLabelList().size();i++){
                       name  = ((Label) node.getLabelList().get(i)).getName();
                       nextpath = node.getName()+"-"+name;
                       if(selector.isFilter(nextpath)){
                           break;
                       }else nextpath=null;
                    }
                }else{//处理级联标签没有子级别内容
                    name = PercNodeHelper.getSimpleName(path);
                    nextpath = node.getName()+"-"+name;
                }
                if(null!=nextpath) reloadNodes(nextpath);
            }
        }else if(level==4){//处理当选择的是叶子节点
            String name = PercNodeHelper.getSimpleName(path);
            selector.getModel().getMapNodes().put(level-1,name);
        }
    }
    
    /**
     * 下级路径项展现以及路径项处理。
     * 
     * @param level 路径项展现等级
     */
    private void nextLevelShow(int level){
        // Only items above level 3 open another pop-up: the next level's data is loaded, its arrow
        // marked, the pane resized and the scroll pane moved before showPop.
        if(level<3){			
            selector.loadSelectData(level+1);
            selector.updateClickArrow(level+1);
            selector.repaint();//重新绘制文本框
            selectorPane.updateSize();    //更新长度
            selector.updateJsPane();//更新JS下拉项目的位置
            selectorPane.repaint();
            selector.showPop(level+1);    //显示下拉项目
        }
        // The shown parts are joined with dashes, e.g. [A, B, C] gives "A-B-C", and listeners are
        // notified on every click, whether or not a deeper pop-up opened.
        StringBuilder builder = new StringBuilder();
        List<String> showPathes = selector.getModel().getShowPathes();
        for(int i=0; i<showPathes.size(); i++){
           builder.append(showPathes.get(i));
           if(i!=showPathes.size()-1) {
               builder.append("-");
           }
        }
        selector.setPath(builder.toString());
        selector.notifyListeners();
    }
}
