/*
 * Builds a window with a time-period combo box and a node tree on the left and an
 * InfosnippetMgtPanel on the right, all fed by JSON from service calls. The tree is built from the
 * root's "config" array: each entry's "id" is fetched again through PercNodeModel and recursed
 * into, and later refreshes reconcile the existing tree rather than rebuilding it. Selecting a
 * tree node loads that node's lists into the panel only when its "height" is at most 1. Choosing
 * another period calls a switch service and refreshes the tree, and the isRefurbishView flag makes
 * refurbishView return early while the combo is being refilled or a refresh is already running.
 */
package com.dordenia.pips.client;

import com.dordenia.pips.tool.gui.OriComboBox;
import com.dordenia.pips.tool.gui.OriCommonTree;
import com.dordenia.pips.tool.gui.OriFrame;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriScrollPane;
import com.dordenia.pips.tool.gui.OriSplitPane;
import com.dordenia.pips.tool.gui.XPCustomThemes;
import com.dordenia.pips.tool.gui.util.IconDefaultTreeCellRenderer;
import com.dordenia.pips.tool.gui.util.OriIconData;
import com.dordenia.pips.tool.gui.util.OriPartLayout;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class PercMainFrame extends OriFrame {
	String m_sTitle = "信息片段管理";
	/**
	 * Every getPercNode call on this model is a service request, so tree building costs one call
	 * per node.
	 */
	PercNodeModel percNodeModel = new PercNodeModel();

	OriComboBox m_combTimeperiod = new OriComboBox();

	OriCommonTree percTree = null;
	DefaultTreeModel treeModel = null;

	InfosnippetMgtPanel isView = null;
	/**
	 * Selected period object; its "current" boolean is passed to the panel, and
	 * CustomActionCommand compares it by reference.
	 */
	JSONObject m_selecttp = null;
	JSONObject m_selectednode = null;
	/**
	 * JSON of the root node, replaced each time initTreeModel refetches it.
	 */
	JSONObject m_rootnode = null;

	OriSplitPane mainSplit;
	int frameWidth = 800;
	int frameHeight = 600;

	public PercMainFrame() {
		super();
		// The combo must be filled and a period selected before m_selecttp reads it, and the tree
		// is built only after that.
		initTimeperiod("");
		m_selecttp = (JSONObject) m_combTimeperiod.getSelectedJSONObject();
		initTreeModel();

		// get max screen resolution
		Toolkit tk = Toolkit.getDefaultToolkit();
		Dimension d = tk.getScreenSize();
		// Window is the screen size minus 10 pixels each way, e.g. 1920x1080 gives 1910x1070.
		frameHeight = d.height - 10;
		frameWidth = d.width - 10;

		isView = new InfosnippetMgtPanel(false);
		isView.setPercMainFrame(this);

		isView.setBorder(javax.swing.BorderFactory.createLoweredBevelBorder());

		// / construct the tree left
		percTree = new OriCommonTree(treeModel);
		// Fires for every selection change, including programmatic setSelectionPath calls in this
		// class.
		percTree.getSelectionModel().addTreeSelectionListener(
				new TreeSelectionListener() {
					public void valueChanged(TreeSelectionEvent treeSelectionEvent) {
						setNodeSelected(1);
					}
				});

		// A click that also changes the selection runs setNodeSelected twice, once through the
		// selection listener and once through mouseClicked.
		percTree.addMouseListener(new TreeListener());

		percTree.setCellRenderer(new IconDefaultTreeCellRenderer());

		// / end construct

		mainSplit = new OriSplitPane(JSplitPane.HORIZONTAL_SPLIT);

		OriPanel pnl = new OriPanel();
		pnl.setLayout(new BorderLayout());

		m_combTimeperiod.setPreferredSize(new Dimension(120, 30));
		m_combTimeperiod.setMinimumSize(new Dimension(120, 30));
		pnl.add(m_combTimeperiod, BorderLayout.NORTH);
		pnl.add(new com.dordenia.pips.tool.gui.OriScrollPane(percTree), BorderLayout.CENTER);

		mainSplit.setLeftComponent(pnl);

		OriPanel pnl3 = new OriPanel();
		pnl3.setBackground( 	com.dordenia.pips.tool.gui.XPCustomThemes.PARTPANEL_BACKCOLOR);
		pnl3.setLayout( new com.dordenia.pips.tool.gui.util.OriPartLayout(new Insets(2, 3, 0, 1)));
	      pnl3.add(isView);
	      mainSplit.setRightComponent(pnl3);
		mainSplit.setDividerLocation(300);
		mainSplit.setDividerSize(12);
		mainSplit.setOneTouchExpandable(true);

		XPCustomThemes.changerSplitPanleUI(mainSplit, JSplitPane.HORIZONTAL_SPLIT);

		// listen for time period selection
		m_combTimeperiod.addActionListener(this);
		// Matched by CustomActionCommand to start a period switch.
		m_combTimeperiod.setActionCommand("selecttimeperiod");

		// size the window to the screen
		setMinimumSize(new Dimension(frameWidth, frameHeight));
		setPreferredSize(new Dimension(frameWidth, frameHeight));

		add(mainSplit);

		// tree default selected root
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel
				.getRoot();
		// Setting the path fires the selection listener, so the panel is loaded for the root here.
		percTree.setSelectionPath(new TreePath(root.getPath()));
		m_selectednode = m_rootnode;
		// Row 0 is the root, so this shows its first level of children.
		percTree.expandRow(0);
	}

	public Component getLeftComponent() {
		return percTree;
	}
	
	public void setWindowTitle(String sTitle) {
		m_sTitle = sTitle;
	}

	public void setCustomData() {
		this.setTitle(m_sTitle);
		this.setResizable(true);
	}

	/**
	 * After this, percNodeModel and treeModel are null, so the frame can no longer rebuild its
	 * tree.
	 */
	public void clear() {
		removeAll();

		if (mainSplit != null)
			mainSplit.removeAll();

		if (treeModel != null) {
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel
					.getRoot();			
			root.removeAllChildren();
		}
		
		treeModel = null;

		if (percTree != null)
			percTree.removeAll();

		if (popup != null)
			popup.removeAll();

		mainSplit = null;
		percTree = null;
		popup = null;
		percNodeModel = null;
		isView = null;
	}

	protected void finalize() throws Throwable {
		clear();

		super.finalize();
	}

	public PercNodeModel getNodeModel() {
		return percNodeModel;
	}

	/**
	 * The first call builds a new model; later calls keep the same root tree node, give it fresh
	 * root JSON and reconcile its children. Any exception is printed and leaves the tree as it
	 * was.
	 */
	public void initTreeModel() {
		try {
			if (treeModel == null) {
				m_rootnode = percNodeModel.getPercNode();
				PercNodeWrapper wrapper = new PercNodeWrapper(m_rootnode);

				ImageIcon icon = new ImageIcon(getClass().getResource(
						"/resources/root.gif"));

				OriIconData iconData = new OriIconData(icon, wrapper);
				DefaultMutableTreeNode root = new DefaultMutableTreeNode(
						iconData, true);
				treeModel = new DefaultTreeModel(root);
				addTreeNodes(root, m_rootnode.optJSONArray("config"));
			} else {
				DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel
						.getRoot();
				m_rootnode = percNodeModel.getPercNode();
				((PercNodeWrapper) ((OriIconData) root.getUserObject())
						.getObject()).setJSONObject(m_rootnode);
				updateTreeNodes(root, m_rootnode.optJSONArray("config"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each config entry is fetched again by id. PercNodeModel returns an empty object rather than
	 * null on failure, so such an entry still gets a tree node.
	 */
	public void addTreeNodes(DefaultMutableTreeNode treeNode, JSONArray nodes) {
		OriIconData iconData = null;
		PercNodeWrapper wrapper = null;
		DefaultMutableTreeNode node = null;
		for (int j = 0; nodes != null && j < nodes.length(); j++) {
			JSONObject obj = nodes.optJSONObject(j);
			JSONObject nodeobj = (JSONObject) percNodeModel.getPercNode(obj
					.optString("id"));
			if (nodeobj != null) {
				ImageIcon icon = getImageIcon(nodeobj);
				wrapper = new PercNodeWrapper(nodeobj);
				iconData = new OriIconData(icon, wrapper);
				node = new DefaultMutableTreeNode(iconData, true);
				treeNode.add(node);
				// Children are added directly without model events, which is enough because this
				// only runs while a new model is being built.
				addTreeNodes(node, (nodeobj.optJSONArray("config")));
			}
		}
	}

	/**
	 * Removes every child whose id no longer appears in this node's stored "config", recursing
	 * into non-leaf children first with their stored JSON; updateTreeNodes prunes each child again
	 * after storing its fresh JSON.
	 */
	public void deleteTreeNode(DefaultMutableTreeNode node) {
		// delete child nodes
		int iChildCount = node.getChildCount();
		JSONObject nodeobj = ((PercNodeWrapper) ((OriIconData) node
				.getUserObject()).getObject()).getJSONObject();

		JSONArray configs = nodeobj.optJSONArray("config");
		// Walking from the last child down keeps unvisited indexes valid when a child is removed,
		// e.g. children A, B, C with config listing only A remove C at 2, then B at 1.
		for (int i = (iChildCount - 1); i >= 0; i--) { // delete invalid nodes
			DefaultMutableTreeNode node1 = (DefaultMutableTreeNode) node
					.getChildAt(i);
			if (!node1.isLeaf()) {
				deleteTreeNode(node1);
			}
			JSONObject nodeObj = ((PercNodeWrapper) ((OriIconData) node1
					.getUserObject()).getObject()).getJSONObject();
			String sId = nodeObj.optString("id");
			// A node with no "config" array loses all its children.
			if (configs == null || configs.getJSONObjectByKey("id", sId) == null) {
				node1.removeAllChildren();
				// Going through the model fires events so the visible tree updates.
				treeModel.removeNodeFromParent(node1);
			}
		}
	}

	/**
	 * Prunes stale children, then for each config id either appends a new node or refreshes the
	 * existing one's icon and JSON, then recurses. Existing children are not reordered, e.g.
	 * existing A, C with config A, B, C becomes A, C, B.
	 */
	public void updateTreeNodes(DefaultMutableTreeNode node, JSONArray nodes) {
		deleteTreeNode(node);
		for (int j = 0; nodes != null && j < nodes.length(); j++) {
			JSONObject obj = nodes.optJSONObject(j);
			String subid = obj.optString("id");
			DefaultMutableTreeNode subnode = getReqTreeNode(node, subid);
			// One service call per config entry on every refresh.
			JSONObject nodeobj = (JSONObject) percNodeModel.getPercNode(subid);
			if (nodeobj != null) {
				if (subnode == null) {
					// add
					ImageIcon icon = getImageIcon(nodeobj);
					PercNodeWrapper wrapper = new PercNodeWrapper(nodeobj);
					OriIconData iconData = new OriIconData(icon, wrapper);
					subnode = new DefaultMutableTreeNode(iconData, true);
					int iChildCount = node.getChildCount();
					treeModel.insertNodeInto(subnode, node, iChildCount);
				} else {
					// update
					ImageIcon icon = getImageIcon(nodeobj);
					OriIconData data = (OriIconData) subnode.getUserObject();
					data.setIcon(icon);
					((PercNodeWrapper) data.getObject())
							.setJSONObject(nodeobj);
					treeModel.nodeChanged(subnode);
				}

				updateTreeNodes(subnode, (nodeobj.optJSONArray("config")));
			}
		}

		treeModel.nodeChanged(node);
		if (percTree != null)
			percTree.repaintSpec();
	}
	
	ImageIcon getImageIcon(JSONObject obj){
		return null;
	}

	/**
	 * Linear scan of direct children only; returns the first child whose "id" equals the given id,
	 * or null. The id must not be null.
	 */
	public DefaultMutableTreeNode getReqTreeNode(DefaultMutableTreeNode node,
			String id) {
		int iChildCount = node.getChildCount();
		for (int i = 0; i < iChildCount; i++) {
			DefaultMutableTreeNode node1 = (DefaultMutableTreeNode) node
					.getChildAt(i);
			JSONObject nodeObj = ((PercNodeWrapper) ((OriIconData) node1
					.getUserObject()).getObject()).getJSONObject();
			if (id.equals(nodeObj.optString("id"))) {
				return node1;
			}
		}
		return null;
	}

	class TreeListener extends MouseAdapter {
		public void mouseExited(MouseEvent e) {
		}

		/**
		 * Clicks outside any row are ignored; otherwise the current tree selection, not the click
		 * position, decides what is loaded.
		 */
		public void mouseClicked(MouseEvent e) {
			TreePath selPath = percTree.getPathForLocation(e.getX(), e.getY());
			if (selPath == null) {
				return;
			}
			setNodeSelected(e.getClickCount());
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mousePressed(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
		}

		private void maybeShowPopup(MouseEvent e) {
		}
	}

	public void setSelectedNode(JSONObject obj) {
		m_selectednode = obj;
	}
	
	/**
	 * The panel is always cleared first, and only nodes with height at most 1 get their lists
	 * loaded.
	 */
	public void setNodeSelected(int iClickCount) {
		percTree.repaintSpec();
		repaint();

		TreePath treePath = percTree.getSelectionPath();
		if (treePath == null) {
			return;
		}

		// / get the content from tree node
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath
				.getLastPathComponent();
		Object object = ((OriIconData) node.getUserObject()).getObject();
		JSONObject obj = ((PercNodeWrapper) object).getJSONObject();

		m_selectednode = obj;

		try {
			isView.setPercNode(null, m_selecttp.getBoolean("current"));
			
			// for select the parent node, do not set the content in table
			// construct the table content
			int height = m_selectednode.optInt("height", 3);
			isView.setDataToTable(null);
			if (height > 1) {
				return;
			}

			isView.setPercNode(m_selectednode, m_selecttp.getBoolean("current"));


			// Passing true sets "hasISList" in the request so the reply carries the "islists"
			// groups.
			JSONObject result = percNodeModel.getPercNode(
					m_selectednode.optString("id"), "", true);
			if (result == null) {
				return;
			}

			JSONArray islists = result.optJSONArray("islists");
			int total = 0;
			// Each group is shown as a title row "name(total)" followed by its rows, and the
			// running total is updated after each group, e.g. totals 5 and 3 show "A(5)", then
			// "B(3)", with record counts 5 and then 8.
			for (int i = 0; islists != null && i < islists.length(); i++) {
				JSONObject lists = islists.optJSONObject(i);
				String tpname = lists.optString("name");
				JSONArray tplists = lists.optJSONArray("islist");
				int total1 = lists.optInt("total");
				total += total1;

				JSONObject tp = new JSONObject();
				tp.put("localtitle", tpname + "(" + total1 + ")");

				if (tplists == null)
					tplists = new JSONArray();
				// The title row is inserted at index 0 of the group's own list from the reply.
				tplists.getList().add(0, tp);
				isView.appendDataToTable(tplists);

				isView.setRecordNumber("" + total);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Guard set while the combo is refilled or a refresh runs, so that refurbishView does not
	 * start again.
	 */
	boolean isRefurbishView = false;

	public void CustomActionCommand(final ActionEvent event) {
		String sOpertionId = event.getActionCommand();

		if (sOpertionId.equalsIgnoreCase("REFRUSH_WINDOW")) {
			// Reloads the periods while keeping the selected id, falling back to the period
			// flagged current if that id is gone.
			initTimeperiod((String) m_combTimeperiod.getSelectedItem("id"));
			refurbishView();
		}

		if (sOpertionId.equalsIgnoreCase("selecttimeperiod")) {
			try {
				JSONObject selecttp = (JSONObject) m_combTimeperiod
						.getSelectedJSONObject();
				// Only a selection that is a different object triggers the switch. A failed switch
				// keeps the old period and shows the error.
				if ((selecttp != null)
						&& (m_selecttp == null || selecttp != m_selecttp)) {
					// Because the test is by reference and initTimeperiod creates new objects,
					// selecting the same period again after a reload still passes it and calls the
					// switch.
					Service.execute("PIPTPService.timeperiodSwitch",
							selecttp);
					m_selecttp = selecttp;
					refurbishView();
				}
			} catch (Exception ex) {
				OriPrintf.OPTION_WARNING_MESSAGE(this, ex.getMessage());
			}
			return;
		}
	}

	/**
	 * Fills the combo from "PIPTPService.lookTimeperiods" and selects the entry whose id equals
	 * tpid, or else the one flagged current. If several entries match, the last one wins, and if
	 * none match, the selection is left to the combo. Exceptions are swallowed, and the finally
	 * block always clears the guard.
	 */
	public void initTimeperiod(String tpid) {
		try {
			isRefurbishView = true;
			JSONObject request = new JSONObject();
			JSONArray result = (JSONArray) Service.execute("PIPTPService.lookTimeperiods",
					request);
			m_combTimeperiod.removeAllItems();
			int select = -1;
			int current = -1;
			for (int i = 0; result != null && i < result.length(); i++) {
				m_combTimeperiod.addItem(result.optJSONObject(i), "name");
				boolean iscurrent = result.optJSONObject(i).optBoolean(
						"current");
				String tpid1 = result.optJSONObject(i).optString("id");
				if (tpid != null && tpid1.equals(tpid)) {
					select = i;
				}
				if (iscurrent) {
					current = i;
				}
			}
			if (select >= 0) {
				m_combTimeperiod.setSelectedIndex(select);
			} else if (current >= 0) {
				m_combTimeperiod.setSelectedIndex(current);
			}
		} catch (Exception ex) {
		} finally {
			isRefurbishView = false;
		}
	}

	/**
	 * Reconciles the tree, reselects the root and reloads the panel, returning at once if the
	 * guard is set.
	 */
	public void refurbishView() {
		try {
			if (isRefurbishView) {
				return;
			}
			isRefurbishView = true;
			initTreeModel();
			// tree default selected root
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) treeModel
					.getRoot();
			percTree.setSelectionPath(new TreePath(root.getPath()));
			m_selectednode = m_rootnode;
			percTree.expandRow(0);
			// Needed even after setSelectionPath, because reselecting an already selected root
			// fires no selection event.
			setNodeSelected(1);
			isRefurbishView = false;
		} catch (Exception e) {
		}
	}
}
