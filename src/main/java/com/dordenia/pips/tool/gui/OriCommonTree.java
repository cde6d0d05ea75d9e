/*
 * Sets up a JTree with single-node selection, a visible root, root handles, a fixed font and a
 * gradient-drawing XPCustomTreeUI. It adds a repaint that first drops cached node sizes. Both
 * constructors run the same init, and an opaque component label can be stored for locating the
 * tree.
 */
package com.dordenia.pips.tool.gui;

import com.dordenia.pips.tool.gui.xplookandfeel.XPCustomTreeUI;

import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.AbstractLayoutCache;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

//**********************************************************************
/**
 * 业务树控件
 */
public class OriCommonTree extends JTree
{
    protected Object   m_oComponentLabel = "KnCommonTree"; // 子类使用时，应设置控件标识，以便定位到本控件

    //------------------------------------------------------------------
    public OriCommonTree()
    {
        init();
    }// End: OriCommonTree()


    //------------------------------------------------------------------
    public OriCommonTree(TreeModel newModel)
    {
        super(newModel);

        init();
    }// End: OriCommonTree()

    //------------------------------------------------------------------
    private void init()
    {
    	 setRootVisible(true);
         setShowsRootHandles(true);
         setFont(new java.awt.Font("微软雅黑",
             0, 14));

        // The cast requires the installed UI to be an XPCustomTreeUI; any other UI makes init
        // throw ClassCastException.
        XPCustomTreeUI treeUI = (XPCustomTreeUI)getUI();
   	 treeUI.setGradient(true);
        this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    }// End: init()

     //------------------------------------------------------------------
    /**
     * 重绘控制命令：
     * 不仅重绘GUI，还要重绘数据，例如大小，否则不能正确显示滚动条，导致点击节点展开后的数据无法被用户看到
     *
     */
    public void repaintSpec()
    {
        try{
	   	 XPCustomTreeUI treeUI = (XPCustomTreeUI)getUI();
		// Invalidating the layout cache makes node sizes be measured again, so the preferred size
		// and scroll bars follow newly expanded nodes; any exception here is swallowed and only
		// the plain repaint runs.
		AbstractLayoutCache treeState = treeUI.getTreeState();

		if(treeState!=null)
			treeState.invalidateSizes();
       	 }
       	 catch(Exception e)
       	 {}

        super.repaint();
    }

    public void setComponentLabel(Object _label)
    {
        m_oComponentLabel = _label;
    }// end: setComponentLabel()

    public Object getComponentLabel()
    {
        return m_oComponentLabel;
    }// end: getComponentLabel()

    //----------------------------------------------------
    /**
     * 此控件是否为只读(每具体业务实现修改)
     *
     * @param _readOnly boolean 是否为只读
     */
    public void setReadOnly(boolean _readOnly)
    {

    }// end: setReadOnly()

}// End: class OriCommonTree
