/*
 * Tree cell renderer that keeps the default look but swaps in the icon carried by an OriIconData
 * user object, using its expanded icon for expanded nodes.
 */
package com.dordenia.pips.tool.gui.util;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * 树节点的用户对象是 OriIconData 时，显示它的图标（展开时显示展开图标）。
 */
public class IconDefaultTreeCellRenderer extends DefaultTreeCellRenderer
{
	public IconDefaultTreeCellRenderer()
	{
		super();
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus)
	{
		// The base call sets the text, colours and default icon first, so only the icon is
		// replaced below.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		Object obj = value;
		if (value instanceof DefaultMutableTreeNode)
			obj = ((DefaultMutableTreeNode) value).getUserObject();
		if (obj instanceof OriIconData)
		{
			OriIconData data = (OriIconData) obj;
			Icon icon = expanded ? data.getExpandedIcon() : data.getIcon();
			// A null icon leaves the default icon in place.
			if (icon != null)
				setIcon(icon);
		}
		return this;
	}
}
