/*
 * Tree with a hidden root over a DefaultTreeModel whose rows show a FileNode's name and icon. The
 * row at mouseInPath gets a full-width band, and a list of filters is combined by isfilter.
 * Nothing in this class sets mouseInPath or calls isfilter; callers do both.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.controller.OLocalFileTreeFilter;
import com.dordenia.framework.widget.basic.element.FileNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * 文件树：节点为FileNode，显示其图标与名称；鼠标所在行加底色；过滤条件决定哪些节点显示
 */
public class OFileTree extends JTree {

	private static final long serialVersionUID = 1L;

	private TreePath mouseInPath;

	private boolean check = true;

	private List<OLocalFileTreeFilter> filters = new ArrayList<OLocalFileTreeFilter>();

	public OFileTree(DefaultMutableTreeNode root) {
		super(new DefaultTreeModel(root));
		setRootVisible(false);
		// Handles on top-level rows keep the children of the hidden root expandable.
		setShowsRootHandles(true);
		setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTreeCellRendererComponent(javax.swing.JTree tree, Object value, boolean sel,
					boolean expanded, boolean leaf, int row, boolean hasFocus) {
				// Passes leaf as false, so every row gets the non-leaf icon unless its FileNode
				// supplies one.
				super.getTreeCellRendererComponent(tree, value, sel, expanded, false, row, hasFocus);
				// Assumes every value is a DefaultMutableTreeNode.
				Object user = ((DefaultMutableTreeNode) value).getUserObject();
				if (user instanceof FileNode) {
					FileNode node = (FileNode) user;
					setText(node.getName());
					if (node.getIcon() != null) {
						setIcon(node.getIcon());
					}
				}
				return this;
			}
		});
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Drawn before super so the rows paint over it; the band spans the full width, not just
		// the node's bounds.
		if (mouseInPath != null) {
			Rectangle r = getPathBounds(mouseInPath);
			if (r != null) {
				g.setColor(new Color(225, 238, 250));
				g.fillRect(0, r.y, getWidth(), r.height);
			}
		}
		super.paintComponent(g);
	}

	public TreePath getMouseInPath() {
		return mouseInPath;
	}

	public void setMouseInPath(TreePath mouseInPath) {
		// Does not repaint; the caller must repaint to move the band.
		this.mouseInPath = mouseInPath;
	}

	/**
	 * 是否在“计算机”下查找连接的手机
	 */
	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public void addLocalFileTreeFilter(OLocalFileTreeFilter filter) {
		filters.add(filter);
	}

	public void removeLocalFileTreeFilter(OLocalFileTreeFilter filter) {
		filters.remove(filter);
	}

	/**
	 * 节点通过全部过滤条件时为true
	 */
	public boolean isfilter(FileNode node) {
		// Stops at the first rejecting filter; with no filters every node passes.
		for (OLocalFileTreeFilter f : filters) {
			if (!f.filter(node)) {
				return false;
			}
		}
		return true;
	}
}
