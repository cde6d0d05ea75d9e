/*
 * Tree model whose in-place edits write the new text into the "name" field of the edited node's
 * JSON data.
 */
package com.dordenia.pips.tool.gui.model;

import com.dordenia.pips.tool.gui.util.OriIconData;
import com.dordenia.pips.tool.gui.util.OriNodeWrapper;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

//树模型类

public class OriTreeModel extends DefaultTreeModel {
	public OriTreeModel(TreeNode newRoot) {
		super(newRoot);
	}

	//改变节点的值 (edit)
	public void valueForPathChanged(TreePath path, Object newValue) {
		JSONObject obj = null;
		// The node's user object must be an OriIconData, and newValue a String. The name is
		// changed only when the wrapped object is an OriNodeWrapper, but nodeChanged runs in every
		// case so the view repaints.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

		Object object = ((OriIconData) node.getUserObject()).getObject();
		if (object instanceof OriNodeWrapper) {
			obj = ((OriNodeWrapper) ((OriIconData) node.getUserObject()).getObject()).getJSONObject();
		}
		if (obj != null) {
			try {
				obj.put("name", (String) newValue);
			} catch (JSONException ex) {
				OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
			}
		}
		nodeChanged(node);
	}
}
