/*
 * Tree cell renderer that draws each node with one reused check box, ticked from
 * OriTreeCheckNode.isChecked. Colours come from the UIManager "Tree" keys, except for a fixed
 * light-blue selection background.
 */
package com.dordenia.pips.tool.gui.util;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

public class OriCheckedTreeCellRender extends JCheckBox implements TreeCellRenderer {
	  protected Color m_oTextSelectionColor;
	  protected Color m_oTextNonSelectionColor;
	  protected Color m_oBkSelectionColor;
	  protected Color m_oBkNonSelectionColor;
	  
	  public OriCheckedTreeCellRender() {
	    m_oTextSelectionColor = UIManager.getColor
	      ("Tree.selectionForeground");
	    m_oTextNonSelectionColor = UIManager.getColor
	      ("Tree.textForeground");
	    m_oBkSelectionColor = new Color(200, 200, 245);
	    m_oBkNonSelectionColor = UIManager.getColor
	      ("Tree.textBackground");
	  }
	  
	  public Component getTreeCellRendererComponent(JTree tree, 
		  Object value, boolean selected, boolean expanded, 
		  boolean leaf, int row, boolean hasFocus) {
	    // Other node types keep the text and tick of the last rendered node, because the single
	    // check box is reused for every row.
	    if (value instanceof OriTreeCheckNode) {
	    	OriTreeCheckNode oNode = (OriTreeCheckNode)value;
		    String oText = oNode.getUserObject().toString();
		    setText(oText);
		    setSelected(oNode.isChecked());
	    }
	    setForeground(selected ? m_oTextSelectionColor : m_oTextNonSelectionColor);
	    setBackground(selected ? m_oBkSelectionColor : m_oBkNonSelectionColor);
	    return this;
	  }
}
