/*
 * Shows one dimension of the store as a lazily loaded tree. The hidden root holds the dimension's
 * first children, and an OPipsTreeManager, registered for will-expand and mouse-motion events,
 * loads deeper levels. setPath rebuilds the top level when the dimension changes, then walks down
 * by path prefix, expanding each ancestor, and selects the target. A click selects the node under
 * the mouse and sends its PerPath to every registered listener.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.controller.OPipsTreeManager;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsTreePaneEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPipsTreePaneListener;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.ImExProcessor;
import com.dordenia.framework.widget.basic.OTreeScrollPane;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * 信息库节点树面板：树根（不显示）为"root"，其下是所给路径所在维度的第二级节点；
 * 展开时由OPipsTreeManager载入下级。点选节点时通知OPipsTreePaneListener
 */
public class OPipsTreePane extends JPanel {

	private static final long serialVersionUID = 1L;

	private final OPipsTree pipsTree;

	private final OTreeScrollPane scrollPane;

	private final DefaultMutableTreeNode rootNode;

	private final List<OPipsTreePaneListener> listeners = new ArrayList<OPipsTreePaneListener>();

	private final ImExProcessor processor = ImExProcessor.getInstance();

	/**
	 * Root name of the last path shown; a path with a different root triggers a rebuild of the top
	 * level.
	 */
	private String dimension;

	public OPipsTreePane(PerPath perPath) {
		super(new BorderLayout());
		rootNode = new DefaultMutableTreeNode(new PerPath("root", "root"));
		// 下级在展开时才载入，所以只有标签（第四级）这类叶子路径才算叶子，其余节点都可展开
		pipsTree = new OPipsTree(new DefaultTreeModel(rootNode) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isLeaf(Object node) {
				return PercNodeHelper.isLeaf(((PerPath) ((DefaultMutableTreeNode) node).getUserObject()).getPath());
			}
		});
		OPipsTreeManager manager = new OPipsTreeManager(pipsTree, processor);
		pipsTree.addTreeWillExpandListener(manager);
		pipsTree.addMouseMotionListener(manager);
		pipsTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				TreePath path = pipsTree.getPathForLocation(e.getX(), e.getY());
				if (path != null) {
					pipsTree.setSelectionPath(path);
					fireTreeChange((PerPath) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject());
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {
				pipsTree.setMouseInPath(null);
				pipsTree.repaint();
			}
		});
		scrollPane = new OTreeScrollPane(pipsTree);
		add(scrollPane, BorderLayout.CENTER);
		// Builds the initial tree; a null or empty path leaves the root without children.
		setPath(perPath);
	}

	public OPipsTree getPipsTree() {
		return pipsTree;
	}

	public OTreeScrollPane getScrollPane() {
		return scrollPane;
	}

	/**
	 * 展开到perPath并选中它；perPath属另一维度时先换成那一维度的树
	 */
	public void setPath(PerPath perPath) {
		if (perPath == null || perPath.getPath() == null || perPath.getPath().isEmpty()) {
			return;
		}
		String path = perPath.getPath();
		String root = PercNodeHelper.getRootName(path);
		// The first call compares against a null dimension, so the top level is always built once.
		if (!root.equals(dimension)) {
			dimension = root;
			rootNode.removeAllChildren();
			PerPath rootPath = (PerPath) rootNode.getUserObject();
			for (PerPath child : processor.getChildren(new PerPath(root, root))) {
				if (pipsTree.isFilter(child)) {
					rootNode.add(new DefaultMutableTreeNode(child));
				}
			}
			// Marks the root as loaded, since its children were filled here directly.
			rootPath.setIsInit(true);
			((DefaultTreeModel) pipsTree.getModel()).nodeStructureChanged(rootNode);
		}
		DefaultMutableTreeNode node = rootNode;
		DefaultMutableTreeNode found = null;
		boolean descending = true;
		// Walks down one level per pass. For "A-B-C", child "A-B" matches the prefix "A-B-" and is
		// expanded, and its child "A-B-C" then equals the path and is found. The trailing "-"
		// stops "A-B" from matching "A-BC".
		while (descending) {
			descending = false;
			for (int i = 0; i < node.getChildCount(); i++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
				String childPath = ((PerPath) child.getUserObject()).getPath();
				if (path.equals(childPath)) {
					found = child;
					break;
				}
				if (path.startsWith(childPath + "-")) {
					expand(child);
					node = child;
					descending = true;
					break;
				}
			}
		}
		// With no exact match, the deepest ancestor reached is selected instead, unless the walk
		// never left the root.
		if (found != null) {
			TreePath tp = new TreePath(found.getPath());
			pipsTree.setSelectionPath(tp);
			pipsTree.scrollPathToVisible(tp);
		} else if (node != rootNode) {
			pipsTree.setSelectionPath(new TreePath(node.getPath()));
		}
	}

	private void expand(DefaultMutableTreeNode node) {
		TreePath tp = new TreePath(node.getPath());
		try {
			// 先让管理者载入下级，再展开
			pipsTree.fireTreeWillExpand(tp);
		} catch (ExpandVetoException e) {
			// On a veto expandPath is skipped; the caller has already stepped into this node and
			// searches whatever children it holds.
			return;
		}
		pipsTree.expandPath(tp);
	}

	public void addListeners(OPipsTreePaneListener l) {
		// Null and duplicate listeners are ignored.
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeListeners(OPipsTreePaneListener l) {
		listeners.remove(l);
	}

	private void fireTreeChange(PerPath perPath) {
		OPipsTreePaneEvent e = new OPipsTreePaneEvent(this, perPath);
		// Notifies a copy, so listeners may unregister during the callback.
		for (OPipsTreePaneListener l : new ArrayList<OPipsTreePaneListener>(listeners)) {
			l.treeChange(e);
		}
	}
}
