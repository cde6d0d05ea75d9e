package com.dordenia.framework.widget.basic;

import com.dordenia.framework.io.phone.PhoneFile;
import com.dordenia.framework.io.phone.PhoneFileSystemView;
import com.dordenia.framework.widget.basic.controller.OFileTreeManager;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.element.FileNode;
import com.dordenia.framework.widget.basic.event.FileTreePaneEvent;
import com.dordenia.framework.widget.basic.event.FileTreePaneListener;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * 本机文件夹树(首层为文件系统的根)：子文件夹在展开时由OFileTreeManager加载；选中文件夹时通知FileTreePaneListener
 */
public class OLocalFileTreePane extends JPanel implements TreeSelectionListener {

	private static final long serialVersionUID = 1L;

	private OFileTree fileTree;
	private OTreeScrollPane scrollPane;
	private List<FileTreePaneListener> listeners = new ArrayList<FileTreePaneListener>();

	public OLocalFileTreePane() {
		super(new BorderLayout());
		FileNode rootNode = new FileNode("", null, null, true, "", true, DataSource.System);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootNode);
		fileTree = new OFileTree(root);
		OFileTreeManager manager = new OFileTreeManager(fileTree, FileSystemView.getFileSystemView(), new PhoneFileSystemView());
		fileTree.addTreeWillExpandListener(manager);
		fileTree.addMouseMotionListener(manager);
		fileTree.addMouseListener(manager);
		try {
			manager.treeWillExpand(new javax.swing.event.TreeExpansionEvent(fileTree, new TreePath(root)));
		} catch (javax.swing.tree.ExpandVetoException ex) {
		}
		for (int i = 0; i < root.getChildCount(); i++) {
			// 各根下先放一个空子节点，使其显示可展开
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt(i);
			child.add(new DefaultMutableTreeNode(new FileNode("", null, null, false, "", false, DataSource.System)));
		}
		fileTree.expandPath(new TreePath(root));
		fileTree.addTreeSelectionListener(this);
		scrollPane = new OTreeScrollPane(fileTree);
		add(scrollPane, BorderLayout.CENTER);
		fileTree.addTreeExpansionListener(new javax.swing.event.TreeExpansionListener() {
			public void treeExpanded(javax.swing.event.TreeExpansionEvent event) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
				removePlaceholders(node);
			}

			public void treeCollapsed(javax.swing.event.TreeExpansionEvent event) {
			}
		});
	}

	/**
	 * 去掉占位的空子节点，并给新加载的文件夹子节点放上占位节点
	 */
	private void removePlaceholders(DefaultMutableTreeNode node) {
		for (int i = node.getChildCount() - 1; i >= 0; i--) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			FileNode fn = (FileNode) child.getUserObject();
			if (fn.getPath() == null || fn.getPath().isEmpty()) {
				node.remove(i);
			} else if (fn.isIsFolder() && !fn.isIsInit() && child.getChildCount() == 0) {
				child.add(new DefaultMutableTreeNode(new FileNode("", null, null, false, "", false, DataSource.System)));
			}
		}
		((javax.swing.tree.DefaultTreeModel) fileTree.getModel()).nodeStructureChanged(node);
	}

	public void valueChanged(TreeSelectionEvent e) {
		TreePath path = e.getNewLeadSelectionPath();
		if (path == null) {
			return;
		}
		FileNode node = (FileNode) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		if (node.getPath() == null || node.getPath().isEmpty()) {
			return;
		}
		FileItem item = new FileItem();
		item.setPath(node.getPath());
		item.setSource(node.getSource());
		item.setFile(node.getFile());
		if (DataSource.Phone.equals(node.getSource())) {
			PhoneFile pf = new PhoneFile();
			pf.setId(node.getId());
			pf.setUniqueId(node.getUniqueId());
			pf.setName(node.getName());
			pf.setPath(node.getPath());
			pf.setFolder(true);
			item.setPhoneFile(pf);
			item.setName(node.getName());
		}
		FileTreePaneEvent event = new FileTreePaneEvent(this, item);
		for (FileTreePaneListener l : new ArrayList<FileTreePaneListener>(listeners)) {
			l.treeChange(event);
		}
	}

	public void addFileTreePaneListener(FileTreePaneListener l) {
		listeners.add(l);
	}

	public void removeFileTreePaneListener(FileTreePaneListener l) {
		listeners.remove(l);
	}

	public OFileTree getFileTree() {
		return fileTree;
	}

	public OTreeScrollPane getScrollPane() {
		return scrollPane;
	}
}
