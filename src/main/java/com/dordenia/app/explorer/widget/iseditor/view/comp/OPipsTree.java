/*
 * A JTree with a hidden root, no cell icons and a transparent cell background. isFilter checks a
 * PerPath against the tree's list of filters. Callers store the hovered row's path through
 * setMouseInPath, and paint draws it as a light stripe beneath the nodes.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.widget.iseditor.filter.OPipsTreeFilter;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * 信息库节点树：节点数据为PerPath，可加过滤器决定哪些下级节点显示；鼠标所在的一行加浅色底
 */
public class OPipsTree extends JTree {

	private static final long serialVersionUID = 1L;

	private final List<OPipsTreeFilter> filters = new ArrayList<OPipsTreeFilter>();

	private TreePath mouseInPath;

	public OPipsTree(DefaultTreeModel model) {
		super(model);
		setRootVisible(false);
		setShowsRootHandles(true);
		setOpaque(false);
		setFont(UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT"));
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTreeCellRendererComponent(javax.swing.JTree tree, Object value, boolean sel,
					boolean expanded, boolean leaf, int row, boolean hasFocus) {
				// Focus is passed as false, so the renderer never draws a focus border.
				super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, false);
				setIcon(null);
				return this;
			}
		};
		// Kept transparent so the hover stripe painted behind the cells stays visible.
		renderer.setBackgroundNonSelectionColor(new Color(0, 0, 0, 0));
		setCellRenderer(renderer);
	}

	public void addFilter(OPipsTreeFilter filter) {
		if (filter != null) {
			filters.add(filter);
		}
	}

	public void removeFilter(OPipsTreeFilter filter) {
		filters.remove(filter);
	}

	public List<OPipsTreeFilter> getFilters() {
		return filters;
	}

	/**
	 * 节点是否通过全部过滤（没有过滤器时都通过）
	 */
	public boolean isFilter(PerPath perPath) {
		for (OPipsTreeFilter filter : filters) {
			Boolean pass = filter.filterData(perPath);
			// A null result from a filter counts as a rejection; every filter must pass.
			if (pass == null || !pass) {
				return false;
			}
		}
		return true;
	}

	public TreePath getMouseInPath() {
		return mouseInPath;
	}

	public void setMouseInPath(TreePath mouseInPath) {
		this.mouseInPath = mouseInPath;
	}

	@Override
	protected void paintComponent(Graphics g) {
		// The stripe is filled before super paints, so node text lands on top of it; the tree is
		// non-opaque, so super leaves the stripe in place.
		if (mouseInPath != null) {
			Rectangle r = getPathBounds(mouseInPath);
			if (r != null) {
				g.setColor(new Color(0xe3, 0xed, 0xf9));
				g.fillRect(0, r.y, getWidth(), r.height);
			}
		}
		super.paintComponent(g);
	}
}
