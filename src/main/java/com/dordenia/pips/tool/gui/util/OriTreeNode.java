/*
 * DefaultMutableTreeNode subclass whose only member is a constructor taking the user object.
 */
package com.dordenia.pips.tool.gui.util;

import javax.swing.tree.DefaultMutableTreeNode;

public class OriTreeNode extends DefaultMutableTreeNode
{
	public OriTreeNode(Object _userData)
	{
		super(_userData);
	}
	

}
