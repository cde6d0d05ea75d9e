/*
 * A Swing desktop frame for browsing databases through SQLService and running SQL text against it.
 * A tree on the left is rebuilt from the service's "get dbstatus" reply: database nodes hold
 * DBStatus, collection nodes hold CollStatus, and selecting a node shows its JSON status and sets
 * defaultdb. SQL typed or loaded into the input area is split into statements. Each select
 * statement opens its own SelectPanel tab; the rest are sent together in one execute call, whose
 * result goes to the first output tab before the tree is refreshed. Buttons, popup menu items, the
 * host combo box and key shortcuts all route through actionPerformed or keyReleased to the same
 * few methods. main either runs a SQL file and exits, or shows the frame.
 */
package com.dordenia.client.tool;

import com.dordenia.data.fulltext.FullTextThread;
import com.dordenia.data.service.SQLService;
import com.dordenia.data.util.SQLUtils;
import com.dordenia.platform.bus.ServiceCallBack;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.PatternUtils;
import com.dordenia.platform.util.SysConfig;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.file.FileExchange;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

public class DBTool extends JFrame implements ActionListener ,KeyListener{
	Logger log = OriLog.getLogger(getClass());
	
	/**
	 * Shared by the tree, status area, input area, output area and tab headers.
	 */
	Font font = new Font("微软雅黑",Font.PLAIN,14);
	/**
	 * Colour of every matte border drawn around the panes and split panes.
	 */
	Color lineColor = new Color(132,187,233);
	
	JPanel mainpane = new JPanel(new GridBagLayout());
	JPanel dbpane = new JPanel(new GridBagLayout());
	JPanel sqlpane = new JPanel(new GridBagLayout());
	JPanel toolpane = new JPanel(new GridBagLayout());
	JPanel inputpane = new JPanel(new GridBagLayout());
	JPanel outputpane = new JPanel(new GridBagLayout());
	
	JSplitPane sqlSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	JSplitPane mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

	JButton openButton = new JButton("打开(O)");
	JButton saveButton = new JButton("保存(S)");
	/**
	 * Editable list of hosts; its "connect" action reads the typed text and switches the service
	 * to that host.
	 */
	JComboBox connbox = new JComboBox();
	
	
	JPanel dbArea = new JPanel(new GridBagLayout());
	
	JScrollPane scrolltree = null;
	JScrollPane scrollstatus = null;
	JScrollPane scrollinput = null;
	JScrollPane scrolloutput = null;
	JTree 		dbTree = null;
	DefaultTreeModel treeModel = null;
	/**
	 * Added to dbTree as a mouse listener in init, so clicks and popup triggers on tree rows reach
	 * this frame.
	 */
	TreeListener treeListener = new TreeListener(this);
	JTextArea	statusArea = new JTextArea();
	JTextArea inputArea = new JTextArea();

	JButton sqlButton = new JButton("执行(Enter)");
	JButton helpButton = new JButton("语法(F1)");
	
	/**
	 * Tab 0 is always the output scroll pane added in init: executeSQL selects it before each
	 * statement, and the F4 shortcut never removes index 0.
	 */
	CloseTabbedPane outputTabbed = new CloseTabbedPane();
	
	JTextArea outputArea = new JTextArea();

	/**
	 * Loaded from dbhelp.txt on the first help request, then reused for every later one.
	 */
	String helpStr = null;
	
	String connectinfo = "";
	
	/**
	 * Used as a set of hosts already in connbox (values are always "1"), so a host typed twice is
	 * not listed twice.
	 */
	HashMap<String, String> connectinfos = new HashMap<String, String>();
	
	/**
	 * Selection bounds saved at the start of executeSQL and restored at its end, so the same
	 * statements stay selected after the run.
	 */
	int selectstart = 0;
	int selectend = 0;
	/**
	 * Database of the last selected tree node; read by the dropdb command and by getDefaultDB.
	 * Selecting the root leaves it unchanged.
	 */
	String defaultdb = "tempdb";
	
	String[] buttons1 = {"登录","取消"};
	String[] commands1 = {"login","cancel"};
	String[] buttons2 = {"注册","取消"};
	String[] commands2 = {"adduser","cancel"};
	String[] buttons3 = {"修改","取消"};
	String[] commands3 = {"upduser","cancel"};

	/**
	 * Points to whichever of popup1, popup2 or popup3 setPopupMenu last chose; those three are
	 * built lazily once and then reused.
	 */
	JPopupMenu popup = null;
	JPopupMenu popup1 = null;
	JPopupMenu popup2 = null;
	JPopupMenu popup3 = null;
	
	SQLService sqlservice = SQLService.getDao();
	
	/**
	 * Registered on sqlservice at the end of init. A JSONObject event is shown as a progress line,
	 * e.g. returncode 7 and returnmsg "copy" give "007%:copy"; any other event is ignored, and the
	 * callback always returns true.
	 */
	ServiceCallBack callback = new ServiceCallBack() {
		
		@Override
		public boolean callback(Object EventInfo) {
			if(EventInfo instanceof JSONObject){
				int percent = ((JSONObject)EventInfo).optInt("returncode");
				String message = ((JSONObject)EventInfo).optString("returnmsg");
				appendOutput(String.format("%03d%%:%s", percent,message));
			}
			return true;
		}
	};

	/**
	 * The UI is built first. The host comes from the argument, else from the SysConfig "Host"
	 * parameter, else an empty string, and is then seeded into both connbox and connectinfos.
	 */
	public DBTool(String host){
		try {
			init();
			if(host == null){
				connectinfo = SysConfig.getParamter("Host");
				if(connectinfo == null) {
					connectinfo = "";
				}
			}else{
				connectinfo = host;
			}
			connectinfos.put(connectinfo, "1");
			connbox.addItem(connectinfo);
			connbox.setMaximumRowCount(5);
			
		} catch (JSONException e1) {
		}
	}
	/**
	 * Rebuilds the whole text with a newline before the new line, so the output begins with a
	 * blank line. It then moves the viewport to lineCount * 30 pixels (e.g. 12 lines give y = 360)
	 * to bring the newest lines into view. It needs scrolloutput, which init creates.
	 */
	private void appendOutput(String str){
		StringBuilder outputbuf = new StringBuilder(outputArea.getText());
		outputbuf.append("\n"+str);
		outputArea.setText(outputbuf.toString());
		int height = 30;
		Point p = new Point();
		p.setLocation(0, outputArea.getLineCount() * height);
		scrolloutput.getViewport().setViewPosition(p);
		scrolloutput.repaint();
	}
	/**
	 * Builds the layout in a fixed order: the tree model must exist before the JTree is
	 * constructed, and each pane is filled before it is placed into its split pane.
	 */
	private void init() throws JSONException{
		sqlSplit.setBackground(Color.white);
		
		toolpane.setOpaque(false);
		toolpane.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, lineColor));
		
		// 设置打开
		openButton.addActionListener(this);
		openButton.setActionCommand("open");

		// 设置保存
		saveButton.addActionListener(this);
		saveButton.setActionCommand("save");

		// 设置执行SQL
		sqlButton.addActionListener(this);
		sqlButton.setActionCommand("sql");

		// 设置帮助
		helpButton.addActionListener(this);
		helpButton.setActionCommand("help");
		
		connbox.setEditable(true);
		connbox.setActionCommand("connect");
		connbox.addActionListener(this);
		
		try {
			// On its first call initDBTree creates treeModel, which the JTree below is built on; a
			// failure here is only logged.
			initDBTree();
		} catch (JSONException e) {
			log.error("database status could not be read", e);
		}
		
		dbTree = new JTree(treeModel);
		dbTree.setRootVisible(true);
		dbTree.setShowsRootHandles(true);
		//设置接点类型   可选 Horizontal  和Angled.
		dbTree.putClientProperty("JTree.lineStyle", "Angled");
		dbTree.addMouseListener(treeListener);
		dbTree.setFont(font);

		// Runs after the JTree exists because it walks the tree's rows.
		this.expendAll();
		
		scrolltree = new JScrollPane(dbTree);
		scrolltree.setPreferredSize(new Dimension(160, 80));
		scrolltree.setVerticalScrollBar(new JScrollBar(JScrollBar.VERTICAL));
		scrolltree.setHorizontalScrollBar(new JScrollBar(JScrollBar.HORIZONTAL));
			
		dbArea.add(scrolltree, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5),
				0, 0));
		
		
		dbpane.setOpaque(false);
		dbpane.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, lineColor));
		// dbpane stacks the host box (row 1), the tree (row 2) and the status area (row 3); tree
		// and status share the vertical space equally, each with weight 1.0.
		dbpane.add(connbox, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5),
			0, 0));
		dbpane.add(dbArea, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2),
			0, 0));

		
		scrollstatus = new JScrollPane(statusArea);
		scrollstatus.setVerticalScrollBar(new JScrollBar(JScrollBar.VERTICAL));
		scrollstatus.setHorizontalScrollBar(new JScrollBar(JScrollBar.HORIZONTAL));
		statusArea.setFont(font);
	
		dbpane.add(scrollstatus, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2),
			0, 0));
		
		toolpane.add(openButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 2),
			0, 0));

		toolpane.add(saveButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 2),
				0, 0));

		// Zero-size labels with weightx 1.0 at columns 2 and 8 take up the spare width, keeping
		// open/save at the left and the execute button between them and help; GridBagLayout gives
		// the empty columns 3 to 6 no width.
		toolpane.add(new JLabel(""), new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
				0, 0));

		toolpane.add(sqlButton, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 2),
			0, 0));

		toolpane.add(new JLabel(""), new GridBagConstraints(8, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
			0, 0));
		
		toolpane.add(helpButton, new GridBagConstraints(9, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5),
			0, 0));
		
		inputArea.setFont(font);
		scrollinput = new JScrollPane(inputArea);
		scrollinput.setVerticalScrollBar(new JScrollBar(JScrollBar.VERTICAL));
		scrollinput.setHorizontalScrollBar(new JScrollBar(JScrollBar.HORIZONTAL));
		
		inputpane.add(scrollinput, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
			0, 0));
		
		outputpane.add(outputTabbed, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5),
			0, 0));

		
		scrolloutput = new JScrollPane(outputArea);
		outputArea.setFont(font);
		scrolloutput.setVerticalScrollBar(new JScrollBar(JScrollBar.VERTICAL));
		scrolloutput.setHorizontalScrollBar(new JScrollBar(JScrollBar.HORIZONTAL));
		// This output area becomes tab 0, the tab every other part of the frame treats as fixed.
		outputTabbed.addTab("输出", null, scrolloutput);
		outputTabbed.setFont(font);
		
		sqlSplit.setOpaque(false);
		sqlSplit.setBorder(BorderFactory.createMatteBorder(0, 2, 2, 2, lineColor));
		sqlSplit.setTopComponent(inputpane);
		sqlSplit.setBottomComponent(outputTabbed);
		sqlSplit.setDividerLocation(300);

		sqlpane.add(toolpane, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
			0, 0));

		sqlpane.add(sqlSplit, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
			0, 0));

		mainSplit.setOpaque(false);
		mainSplit.setBorder(BorderFactory.createMatteBorder(0, 2, 2, 2, lineColor));
		mainSplit.setTopComponent(dbpane);
		mainSplit.setBottomComponent(sqlpane);
		mainSplit.setDividerLocation(300);
		
		
		
		mainpane.add(mainSplit, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
			0, 0));
		
		setContentPane(mainpane);
		setTitle("MongoDB SQL工具"); // 设置标题
		// The preferred size is the screen less 40 pixels wide and 100 high, e.g. 1920x1080 gives
		// 1880x980; pack in main sizes the frame from it.
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		d.height -=100;
		d.width -=40;
		mainpane.setPreferredSize(d);

		setDefaultCloseOperation(EXIT_ON_CLOSE);
		// The same key listener is also added to each SelectPanel tab and to the help text area,
		// so the shortcuts in keyReleased work from each of them.
		inputArea.addKeyListener(this);
		outputArea.addKeyListener(this);
		sqlservice.setCallBack(callback);
	}
	
	/**
	 * Walks rows until getPathForRow returns null past the last row. Expanding a row inserts its
	 * children right below it, and the same loop then visits those rows, so nested levels are
	 * expanded too.
	 */
	private void expendAll(){  
        int currentRow = 0;  
        while(dbTree.getPathForRow(currentRow)!=null){  
            if(dbTree.isCollapsed(currentRow)){  
                dbTree.expandRow(currentRow);  
            }  
            currentRow++;  
        }  
    }  
	/**
	 * Reconciles the tree with the service reply instead of rebuilding it. The reply's result[0]
	 * maps each database name to an object with "status" and "collection". Existing nodes are
	 * updated in place, new databases are appended, and databases missing from the reply are
	 * removed. If the fetch fails, datas stays null and every child of the root is cleared.
	 */
	private void initDBTree() throws JSONException{
		JSONObject datas = null;
		try{
			datas = execute("get dbstatus");
		}catch(Exception ex){
		}
		

		DefaultMutableTreeNode root = null;
		if(treeModel == null){
			root = new DefaultMutableTreeNode("MONGO DB",true);
			treeModel = new DefaultTreeModel(root);
		}else{
			root = (DefaultMutableTreeNode)treeModel.getRoot();
		}
		
		if(datas != null){
			JSONObject dbs = datas.getJSONArray("result").getJSONObject(0);
			for(Map.Entry<String, Object> db:dbs.getMap().entrySet()){
				try {
					String name = db.getKey();
					JSONObject objs = (JSONObject)db.getValue();
					
					JSONObject status = objs.getJSONObject("status");
					
					DBStatus ds = new DBStatus(name,status);
					
					// Matched by toString, which for DBStatus is the database name.
					DefaultMutableTreeNode node = getDBNode(root, name);
					if(node == null){
						node = new DefaultMutableTreeNode(ds,true);
						
						int iChildCount = root.getChildCount();
						treeModel.insertNodeInto(node, root, iChildCount);
					}else{
						node.setUserObject(ds);
						treeModel.nodeChanged(node);
					}

					// Each database's collections are reconciled the same way beneath its node.
					initCollectionTree(node,objs.optJSONObject("collection"));
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			int iChildCount = root.getChildCount();
			// Removes from the last index downwards so that a removal does not shift children not
			// yet checked.
			for (int i = iChildCount - 1; i >= 0; i--) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
				String name = node.getUserObject().toString();
				if(!dbs.has(name)){
					treeModel.removeNodeFromParent(node);
				}
			}
		}else{
			root.removeAllChildren();
			treeModel.nodeStructureChanged(root);
		}
		this.treeModel.nodeChanged(root);
	}
	/**
	 * Linear search of the root's children by displayed name; returns null when none matches.
	 */
	private DefaultMutableTreeNode getDBNode(DefaultMutableTreeNode root,String dbname){
		int iChildCount = root.getChildCount();
		for(int i = 0;i < iChildCount;i++){
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)root.getChildAt(i);
			String name = node.getUserObject().toString();
			if(name.equals(dbname)){
				return node;
			}
		}
		return null;
	}

	/**
	 * Casts each child's user object to CollStatus, so every child of a database node must hold
	 * one.
	 */
	private DefaultMutableTreeNode getCollectionNode(DefaultMutableTreeNode dbnode,String collname){
		int iChildCount = dbnode.getChildCount();
		for(int i = 0;i < iChildCount;i++){
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)dbnode.getChildAt(i);
			String name = ((CollStatus)node.getUserObject()).getName();
			if(name.equals(collname)){
				return node;
			}
		}
		return null;
	}
	
	
	/**
	 * Same reconcile as initDBTree, for one database's collections. The child count is taken
	 * before any insertion, so the removal loop checks only nodes that existed before; new nodes
	 * are appended after those indices and are never at risk of removal.
	 */
	private void initCollectionTree(DefaultMutableTreeNode dbnode,JSONObject datas) {
    	DefaultMutableTreeNode root = dbnode;

		if(datas != null){
			HashMap<String, Object> colls = datas.getMap();
			int iChildCount = root.getChildCount();
			
			for(Map.Entry<String, Object> coll:colls.entrySet()){
				String name = coll.getKey();
				JSONObject objs = (JSONObject)coll.getValue();
				CollStatus ds = new CollStatus(name,objs);
				
				DefaultMutableTreeNode node = getCollectionNode(root, name);
				if(node == null){
					// Created with allowsChildren false: collections are always leaves.
					node = new DefaultMutableTreeNode(ds,false);
					
					int iChildCount1 = root.getChildCount();
					treeModel.insertNodeInto(node, root, iChildCount1);
				}else{
					node.setUserObject(ds);
					treeModel.nodeChanged(node);
				}
			}
			for (int i = iChildCount - 1; i >= 0; i--) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) root.getChildAt(i);
				String name = ((CollStatus)node.getUserObject()).getName();
				if(!colls.containsKey(name)){
					treeModel.removeNodeFromParent(node);
				}
			}
		}else{
			root.removeAllChildren();
			treeModel.nodeStructureChanged(root);
		}
        
	}

	/**
	 * User object of a database node. toString gives the name, which is both the tree label and
	 * the lookup key in getDBNode; getStatus pretty-prints the status JSON with an indent of 2.
	 */
	private static class DBStatus{
		String name = null;
		JSONObject val = null;
		public DBStatus(String name,JSONObject val){
			this.name = name;
			this.val = val;
		}
		
		@Override
		public String toString(){
			return name;
		}
		
		public String getStatus() throws JSONException{
			return val.toString(2);
		}
	}

	/**
	 * User object of a collection node, holding the collection's JSON. The tree label is name and
	 * count, e.g. "users(42)", or "users()" when the JSON has no count.
	 */
	private static class CollStatus{
		String name = null;
		JSONObject val = null;
		public CollStatus(String name,JSONObject val){
			this.name = name;
			this.val = val;
		}
		
		public String getStatus() throws JSONException{
			return val.toString(2);
		}
		
		public String getName(){
			return name;
		}
		/**
		 * Returns the part of "ns" before the first dot, e.g. "shop.users" gives "shop"; the popup
		 * commands use it to build db.collection names.
		 */
		public String getDBName(){
			String ns = "";
			try {
				ns = val.getString("ns");
			} catch (JSONException e) {
			}
			int idx = ns .indexOf(".");
			return ns.substring(0, idx);
		}
		@Override
		public String toString(){
			String count = "";
			try {
				count = val.getString("count");
			} catch (JSONException e) {
			}
			return name +"("+count+")";
		}
	}
	

	/**
	 * Both press and release call maybeShowPopup because Swing reports the popup trigger on press
	 * on some platforms and on release on others.
	 */
	private static class TreeListener extends MouseAdapter implements TreeSelectionListener{
		DBTool frame = null;

		public TreeListener(DBTool _frame){
			frame = _frame;
		}
		public void mouseClicked(MouseEvent e){
			// Clicks outside any row are ignored.
			TreePath selPath = frame.dbTree.getPathForLocation(e.getX(),e.getY());
			if(selPath == null){
				return ;
			}
			frame.setNodeSelected();
		 }
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			if(frame == null){
				return ;
			}
			TreePath selPath = frame.dbTree.getPathForLocation(e.getX(),e.getY());
			if(selPath == null){
				return ;
			}

			int selRow = frame.dbTree.getRowForLocation(e.getX(),e.getY());
			
			if (selPath != null) {
				
				// The node under the pointer is selected first, so the popup commands, which read
				// the selection path, act on that node.
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)selPath.getLastPathComponent();//选中节点

				frame.dbTree.setSelectionPath(new TreePath(node.getPath()));
				frame.setNodeSelected();
				
				Object object = node.getUserObject();
				// The menu is chosen from the user object's type before isPopupTrigger is checked,
				// so a plain press also updates popup.
				frame.setPopupMenu(object);
				
				if (e.isPopupTrigger() && selRow != -1 && frame.popup != null) {
					frame.popup.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}
		public void valueChanged(TreeSelectionEvent e) {
			if(frame != null){
				frame.setNodeSelected();
			}
		}
	}
	/**
	 * The root holds a String and gets the refresh menu; a DBStatus node gets drop-database;
	 * anything else is treated as a collection and gets fetch, delete-rows and drop-collection.
	 * Every item's listener is this frame, so each choice arrives in actionPerformed.
	 */
	void setPopupMenu(Object obj){
		popup = null;
		if(obj instanceof java.lang.String){
			if(popup1 == null){
				popup1 = new JPopupMenu();
				JMenuItem item = new JMenuItem("刷新");
				item.setActionCommand("refrush");
				item.addActionListener(this);
				popup1.add(item);			
			}
			popup = popup1;
		}else if(obj instanceof DBStatus){
			if(popup2 == null){
				popup2 = new JPopupMenu();
				JMenuItem item = new JMenuItem("删除");
				item.setActionCommand("dropdb");
				item.addActionListener(this);
				popup2.add(item);			
				
			}
			popup = popup2;
		}else{
			if(popup3 == null){
				popup3 = new JPopupMenu();
				JMenuItem item = new JMenuItem("获取数据");
				item.setActionCommand("getdata");
				item.addActionListener(this);
				popup3.add(item);			
				item = new JMenuItem("删除数据");
				item.setActionCommand("deletedata");
				item.addActionListener(this);
				popup3.add(item);			
				item = new JMenuItem("删除表");
				item.setActionCommand("droptable");
				item.addActionListener(this);
				popup3.add(item);			
			}
			popup = popup3;
		}
	}
	/**
	 * Shows the selected node's pretty-printed status and sets defaultdb, either to the database
	 * name or to the collection's ns prefix. With no selection, or on the root, the status area is
	 * cleared.
	 */
	void setNodeSelected(){
		TreePath treePath = this.dbTree.getSelectionPath();
		if(treePath == null){
			statusArea.setText("");
			return;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)treePath.getLastPathComponent();//选中节点
		Object object = node.getUserObject();
		if(object instanceof DBStatus){
			try {
				statusArea.setText(((DBStatus)object).getStatus());
				defaultdb = ((DBStatus)object).toString();
			} catch (JSONException e) {
			}
		}else if(object instanceof CollStatus){
			try {
				statusArea.setText(((CollStatus)object).getStatus());
				defaultdb = ((CollStatus)object).getDBName();
			} catch (JSONException e) {
			}
		}else{
			statusArea.setText("");
		}
	}
	
	/**
	 * With a non-null argument it runs that text directly and only logs the result, or appends the
	 * error message. With null it runs the input area: the selected text if any, otherwise all of
	 * it.
	 */
	public void executeSQL(String sqlcmd){
		if(sqlcmd != null){
			try {
				JSONObject result = execute(sqlcmd);
				log.debug("result : "+result.toString()+"\n");
				return;
			} catch (Exception e1) {
				appendOutput(e1.getMessage());
				return;
			}
		}
		boolean isTree = false;
		String sql = null;
		String selectedsql = inputArea.getSelectedText();
		selectstart = inputArea.getSelectionStart();
		selectend = inputArea.getSelectionEnd();
		// E.g. selecting one line of a multi-statement script runs only that line.
		sql = selectedsql==null?inputArea.getText().trim():selectedsql.trim();
		if(sql.length() == 0){
			JOptionPane.showMessageDialog(this, "请输入需要执行的SQL语句！");
			return;
		}
		
		// SQLUtils.sqlReader splits the text into the statements handled one by one below.
		List<String> sqls = SQLUtils.sqlReader(sql);

		StringBuilder execsqls = new StringBuilder();
		
		for(String newsql:sqls){
			try {
				// Newlines are turned into spaces so that the select pattern can match a statement
				// written over several lines.
				String execsql = newsql.toString().replace("\n", " ").trim();
				String title = "";
				Component comp = null;
				outputTabbed.setSelectedIndex(0);
				// Statements matching "select ... from" get their own tab: the SelectPanel gets
				// the statement and this frame, and the tab's tooltip shows the full statement.
				if(PatternUtils.isContains(execsql,"\\s*(select)\\s+(.+)(from)\\s+")){
					title = "查询结果";
					comp = new SelectPanel(execsql,this);
					comp.addKeyListener(this);
					this.outputTabbed.addTab(title, comp);
					this.outputTabbed.setSelectedComponent(comp);
					this.outputTabbed.setToolTipTextAt(this.outputTabbed.getSelectedIndex(), execsql);
				}else{
					// Every other statement is queued with ";\n" so the whole batch goes to the
					// service in one call.
					execsqls.append(execsql).append(";\n");
				}
			}catch(Exception ex){
				appendOutput(ex.getMessage());
			}
		}
		// Only a successful batch refreshes the tree; a run made up only of selects leaves the
		// tree as it is.
		if(execsqls.length() > 0){
			try {
				JSONObject ret = execute(execsqls.toString());
				appendOutput(ret.toString());
				outputTabbed.setSelectedIndex(0);
				isTree = true;
			} catch (Exception e) {
				appendOutput(e.getMessage());
			}
		}
		if(isTree){
			try {
				initDBTree();
			} catch (JSONException e) {
			}
		}
		// Restores the selection saved above.
		this.inputArea.setSelectionStart(selectstart);
		this.inputArea.setSelectionEnd(selectend);
		appendOutput("File Exchange Cache Size : " + FileExchange.getInstance().getContext().size());
	}

	/**
	 * Replaces the input area with the whole chosen file, decoded with the platform default
	 * charset; the .sql filter is added next to the chooser's default all-files filter.
	 */
	private void open(){
		JFileChooser chooser = new JFileChooser(Utils.USER_DIR);
		String description = null;
		String extensions[] = null;

		description = "SQL files";
		extensions = new String[1];
		extensions[0] = ".sql";
		
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		FileFilter imgType = new ExtFileFilter(description, extensions);

		chooser.addChoosableFileFilter(imgType);
		chooser.setDialogTitle("打开SQL文件");
		if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();

			try {
				FileInputStream fis = new FileInputStream(file);
				int fl = fis.available();
				byte[] sqls = new byte[fl];
				fis.read(sqls);
				this.inputArea.setText(new String(sqls));
				fis.close();
			}catch(Exception e2){
				e2.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the chosen absolute path, or null when the dialog is cancelled.
	 */
	private String getSaveFile(FileFilter filter){
		JFileChooser chooser = new JFileChooser(Utils.USER_DIR);

		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setDialogTitle("保存SQL文件");
		
		if(filter != null)
			chooser.addChoosableFileFilter(filter);
		
		if (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			return file.getAbsolutePath();
		}
		return null;
	}
	
	/**
	 * Does nothing when the input is blank. Otherwise it writes the trimmed input with the
	 * platform default charset, overwriting any existing file. A name ending in ".sql" in any case
	 * is kept ("a.SQL" stays), and any other name gets ".sql" appended ("a" becomes "a.sql").
	 */
	private void save(){
		String sql = inputArea.getText().trim();
		if(sql.length() == 0){
			return ;
		}
		String description = "SQL files";
		String extensions[] = new String[1];
		extensions[0] = ".sql";
		FileFilter imgType = new ExtFileFilter(description, extensions);

		String filename = getSaveFile(imgType);
		if(filename != null){
			try{
				if(!filename.toLowerCase().endsWith(".sql")){
					filename = filename + ".sql";
				}
				FileOutputStream fos = new FileOutputStream(filename);
				fos.write(sql.getBytes());
				fos.flush();
				fos.close();
				JOptionPane.showMessageDialog(this, "保存SQL语句到文件：\n"+filename);
			}catch(Exception e2){
				e2.printStackTrace();
			}
		}
	}
	
	/**
	 * Single dispatch point for buttons, the host box and the popup items, keyed by action
	 * command; unknown commands are printed to stdout.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		
		if("sql".equals(command)){
			executeSQL(null);
		}else if ("help".equals(command)) { // 如果为help命令，显示帮助！！
			this.getHelp();
		} else if("open".equals(command)){
			open();
		}else if("save".equals(command)){
			save();
		}else if("connect".equals(command)){
			// Reads the editor's text, not the selected item, so a newly typed host is used.
			String connectinfo1 = connbox.getEditor().getItem().toString();

			// A host entered for the first time is added to the list. Every chosen host is sent to
			// the service and the tree is rebuilt from it.
			if(!connectinfos.containsKey(connectinfo1)){
				connbox.addItem(connectinfo1);
				connectinfos.put(connectinfo1, "1");
			}
			try{
				connectinfo = connectinfo1;
				// The host is set on the service before the tree is rebuilt, so the tree shows the
				// new host's databases; any failure is swallowed.
				sqlservice.execute("set host = "+connectinfo);
				initDBTree();
			}catch(Exception ex){
				
			}
		}else if("dropdb".equals(command)){
			// Names defaultdb, which holds the database of the node last selected, e.g. by the
			// right-click that opened this menu.
			int confirm = JOptionPane.showConfirmDialog(this, "你确认删除数据库："+defaultdb+" ?",UIManager.getString("OptionPane.titleText"),JOptionPane.YES_NO_OPTION);
			if(confirm == JOptionPane.YES_OPTION){
				action("drop database "+defaultdb);
			}
		}else if("droptable".equals(command)){
			
			// These commands rely on maybeShowPopup having selected the collection node that was
			// right-clicked.
			TreePath treePath = this.dbTree.getSelectionPath();

			DefaultMutableTreeNode node = (DefaultMutableTreeNode)treePath.getLastPathComponent();//选中节点
			CollStatus object = (CollStatus)node.getUserObject();
			int confirm = JOptionPane.showConfirmDialog(this, "你确认删除表："+object.getDBName()+"."+object.getName()+" ?",UIManager.getString("OptionPane.titleText"),JOptionPane.YES_NO_OPTION);
			if(confirm == JOptionPane.YES_OPTION){
				action("drop table "+object.getDBName()+"."+object.getName());
			}
		}else if("getdata".equals(command)){
			
			TreePath treePath = this.dbTree.getSelectionPath();

			DefaultMutableTreeNode node = (DefaultMutableTreeNode)treePath.getLastPathComponent();//选中节点
			CollStatus object = (CollStatus)node.getUserObject();
			action("select * from "+object.getDBName()+"."+object.getName());
		}else if("deletedata".equals(command)){
			
			TreePath treePath = this.dbTree.getSelectionPath();

			DefaultMutableTreeNode node = (DefaultMutableTreeNode)treePath.getLastPathComponent();//选中节点
			CollStatus object = (CollStatus)node.getUserObject();
			action("delete from "+object.getDBName()+"."+object.getName());
		}else if("refrush".equals(command)){
			try {
				initDBTree();
				
			} catch (JSONException e1) {
			}
		
		}else{
			System.out.println("command ======>"+command);
		}
		
	}
	/**
	 * Appends the statement on a new line, followed by " ;", and selects only that statement, so
	 * executeSQL(null) runs just it while it stays visible in the editor. E.g. existing text "abc"
	 * becomes "abc\n" (length 4), so the selection runs from 4 to the end of the appended "delete
	 * from shop.users ;\n".
	 */
	private void action(String sql){
		StringBuilder buf = new StringBuilder();
		buf.append(this.inputArea.getText()).append("\n");
		int start = buf.length();
		buf.append(sql).append(" ;\n");
		inputArea.setText(buf.toString());
		this.inputArea.setSelectionStart(start);
		this.inputArea.setSelectionEnd(buf.length());
		executeSQL(null);
	}
	@Override
	public void keyTyped(KeyEvent e) {
	}
	@Override
	public void keyPressed(KeyEvent e) {
	}
	/**
	 * F1 shows help, F5 refreshes the current SelectPanel, and F4 closes the current tab except
	 * tab 0. The Ctrl shortcuts (Enter, O, S, N, M) fire only when Ctrl is the sole modifier,
	 * because the modifiers are compared with ==.
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		String input = KeyEvent.getKeyText(e.getKeyCode());
		if(input.equals("F1")){
			this.getHelp();
		}else if(input.equals("F5")){
			Component sel = this.outputTabbed.getSelectedComponent();
			if(sel instanceof SelectPanel){
				((SelectPanel)sel).refresh();
			}
		}else if(input.equals("F4")){
			int idx = this.outputTabbed.getSelectedIndex();
			if(idx > 0){
				// The shared key listener is detached before the tab is dropped.
				this.outputTabbed.getSelectedComponent().removeKeyListener(this);
				this.outputTabbed.removeTabAt(idx);
			}
		} else if(e.getModifiers() == InputEvent.CTRL_MASK){
			if(input.equals("Enter")){
				executeSQL(null);
			}else if(input.equals("O")){
				this.open();
			}else if(input.equals("S")){
				this.save();
			}else if(input.equals("N")){
				Component sel = this.outputTabbed.getSelectedComponent();
				if(sel instanceof SelectPanel){
					((SelectPanel)sel).getNext();
				}
			}else if(input.equals("M")){
				Component sel = this.outputTabbed.getSelectedComponent();
				if(sel instanceof SelectPanel){
					((SelectPanel)sel).save();
				}
			}
		}
	}
	
	/**
	 * Looks a tab up by its title and returns the tab's component, or null when no tab has that
	 * title.
	 */
	private Component findOutputComponent(String name) {
		int idx = outputTabbed.indexOfTab(name);
		if (idx == -1) {
			return null;
		} else {
			Component c = outputTabbed.getComponentAt(idx);
			return c;
		}
	}

	/**
	 * The help tab is titled with the help button's text and reused once made. Its tab component
	 * is a JScrollPane, so the text area is taken from the viewport's view. To select the tab,
	 * comp.getParent().getParent() walks from text area to viewport to scroll pane.
	 */
	private void getHelp(){

		Component comp = findOutputComponent(helpButton.getText());
		if (comp == null) {
			comp = new JTextArea();
			((JTextArea) comp).setEditable(false);
			((JTextArea) comp).addKeyListener(this);
			outputTabbed.addTab(helpButton.getText(), new JScrollPane(comp));
		} else {
			comp = ((JScrollPane) comp).getViewport().getView();
		}
		if(helpStr == null){
			helpStr = FileUtils.getConfigData("dbhelp.txt");
		}

		((JTextArea) comp).setText(helpStr);
		outputTabbed.setSelectedComponent(comp.getParent().getParent());
	}
	
	/**
	 * Runs without paging by passing null page values.
	 */
	public JSONObject execute(String sql) throws Exception{
		return this.execute(sql, null,null);
	}
	
	public String getDefaultDB(){
		return this.defaultdb;
	}
	
	public JSONObject execute(String sql,Integer nPage,Integer nPerPage) throws Exception{
		return sqlservice.execute(sql, nPage, nPerPage);
	}

	public static void main(String[] args) {
		System.out.println("Usage: dbtool {-h <hostname>{:<port>}} {-f <sqlfilename>}");
		String host = null;
		String sqlfile = null;

		for(int i=0; i<args.length; i++){
			if(args[i].equalsIgnoreCase("-h")){
				i++;
				if (i<args.length){
					host = args[i];
				}
			}
			if(args[i].equalsIgnoreCase("-f")){
				i++;
				if (i<args.length){
					sqlfile = args[i];
				}
			}
		}
		// The host is set before either mode runs; any failure is ignored.
		if(host != null) try { SQLService.getDao().execute("set host = "+host); } catch (Exception e) { }
		String sqls = null;
		if(sqlfile != null){
			sqls = FileUtils.getDataFromFile(sqlfile);
		}

		// A file with non-blank content is run as one batch, its result or stack trace is printed,
		// and the process exits with 0; otherwise the GUI is shown.
		if(sqls != null && sqls.trim().length() > 0){
			try { System.out.println(SQLService.getDao().execute(sqls)); } catch (Exception e) { System.out.println(OriLog.logStack(e)); }
			System.exit(0);
		}else{
			DBTool tool = new DBTool(host);
			FullTextThread.getInstance();
			tool.setLocation(10, 10);
			// pack sizes the frame from the preferred size set in init.
			tool.pack();
			tool.setVisible(true);
		}

	}

}
