/*
 * Fills a file tree lazily and tracks the node under the mouse. When a node is first about to
 * expand, treeWillExpand builds its folder children from the local FileSystemView or from the
 * phone file view, depending on the node's source. It keeps those the tree's filter accepts, adds
 * them and marks the node initialised, so later expansions reuse them. mouseMoved records the
 * hovered path on the tree and repaints only rows whose highlight changes.
 */
package com.dordenia.framework.widget.basic.controller;

import com.dordenia.framework.io.phone.PhoneFile;
import com.dordenia.framework.io.phone.PhoneFileSystemView;
import com.dordenia.framework.widget.basic.OFileTree;
import com.dordenia.framework.widget.basic.data.DataSource;
import com.dordenia.framework.widget.basic.data.FileItemUtil;
import com.dordenia.framework.widget.basic.element.FileNode;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

public class OFileTreeManager extends MouseAdapter implements
		TreeWillExpandListener {

	private OFileTree tree;
	private FileSystemView fileSystemView;
	private PhoneFileSystemView phoneFileSystemView;

	public OFileTreeManager(OFileTree tree, FileSystemView fileSystemView,
			PhoneFileSystemView phoneFileSystemView) {
		this.tree = tree;
		this.phoneFileSystemView = phoneFileSystemView;
		this.fileSystemView = fileSystemView;
	}

	@Override
	public void treeWillExpand(TreeExpansionEvent event)
			throws ExpandVetoException {

		DefaultMutableTreeNode lastTreeNode = (DefaultMutableTreeNode) (event
				.getPath().getLastPathComponent());

		FileNode fileNode = (FileNode) lastTreeNode.getUserObject();
		// Children load once per node; the flag is set only after they are added.
		if (!fileNode.isIsInit()) {
			List<FileNode> fileNodes = new ArrayList<FileNode>();
			File[] files = null;
			if (fileNode.getSource().equals(DataSource.System)) {
				if (fileNode.isIsDummyRoot()) {
					// The dummy root lists the file system roots as System nodes.
					files = fileSystemView.getRoots();
					for (int i = 0; i < files.length; i++) {
						FileNode childFileNode = new FileNode(
								fileSystemView.getSystemDisplayName(files[i]),
								fileSystemView.getSystemIcon(files[i]),
								files[i], false, files[i].getPath(),
								!files[i].isFile(), DataSource.System);
						fileNodes.add(childFileNode);

					}
				} else {
					// getFiles is called with file hiding off, so hidden entries are included;
					// only entries that are not plain files become nodes.
					files = fileSystemView.getFiles(((FileNode) lastTreeNode
							.getUserObject()).getFile(), false);
					for (int i = 0; i < files.length; i++) {
						if (!files[i].isFile()) {
							// Directly under the first root, entries whose path contains "::{" and
							// whose display name contains either listed character are skipped.
							if (fileNode.getFile().equals(
									fileSystemView.getRoots()[0])) {
								if (files[i].getPath().contains("::{")) {
									if (fileSystemView.getSystemDisplayName(
											files[i]).contains("库")
											|| fileSystemView
													.getSystemDisplayName(
															files[i]).contains(
															"网")) {
										continue;
									}
								}
							}
							FileNode childFileNode = new FileNode(
									fileSystemView.getSystemDisplayName(files[i]),
									fileSystemView.getSystemIcon(files[i]),
									files[i], false, files[i].getPath(),
									!files[i].isFile(), DataSource.System);
							fileNodes.add(childFileNode);
						}
					}
					// Under that fixed path, and only when isCheck is true, phone devices from
					// findDataByPath("") follow the local folders; a lookup failure is logged and
					// the local folders are still added.
					if (fileNode.getFile().equals(
							new File("::{20D04FE0-3AEA-1069-A2D8-08002B30309D}"))) {
						if (tree.isCheck()) {
							try {
								Collection<PhoneFile> devices = phoneFileSystemView.findDataByPath("");
								for (PhoneFile de : devices) {
									String name = de.getName();
									String path = de.getPath();
									FileNode node = new FileNode(name,FileItemUtil.getFileSmallIcon(null),null,false,path,true,DataSource.Phone);
									fileNodes.add(node);
								}
								
							} catch (Exception ex) {
								OriLog.getLogger(FileItemUtil.class).error(
										"获取手机数据失败！" + ex);
							}
						}
					}
				}
			} else if (fileNode.getSource().equals(DataSource.Phone)) {
				Collection<PhoneFile> phoneFiles = null;
				try {
					// A failed phone lookup is logged and leaves no children. The node is still
					// marked initialised below, so a later expand does not query again.
					phoneFiles = phoneFileSystemView.findDataByPath(fileNode.getPath());
				} catch (Exception ex) {
					OriLog.getLogger(FileItemUtil.class).error(
							"获取手机数据失败！" + ex);
				}
				if(phoneFiles != null) {
					for (PhoneFile file : phoneFiles) {
						// Only phone folders become tree nodes.
						if(file.isFolder()) {
							FileNode node = new FileNode();
							node.setId(file.getId());
							node.setUniqueId(file.getUniqueId());
							node.setName(file.getName());
							node.setIsDummyRoot(false);
							node.setPath(file.getPath());
							node.setIsFolder(file.isFolder());
							node.setSource(DataSource.Phone);
							node.setFile(null);
							node.setIcon(FileItemUtil.getFileSmallIcon(null));
							fileNodes.add(node);
						}
					}
				}
			}

			for (int i = 0; i < fileNodes.size(); i++) {
				// Nodes that isfilter rejects are dropped, after every source has been gathered.
				if (tree.isfilter(fileNodes.get(i))) {
					DefaultMutableTreeNode childTreeNode = new DefaultMutableTreeNode(
							fileNodes.get(i));
					lastTreeNode.add(childTreeNode);
				}
			}
			DefaultTreeModel treeModel1 = (DefaultTreeModel) tree.getModel();
			// nodeStructureChanged tells the model's listeners that this node's children were
			// replaced, so this expansion shows them.
			treeModel1.nodeStructureChanged(lastTreeNode);
			fileNode.setIsInit(true);
		}
	}

	@Override
	public void treeWillCollapse(TreeExpansionEvent event)
			throws ExpandVetoException {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		TreePath path = tree.getPathForLocation(e.getX(), e.getY());

		if (path != null) {
			if (tree.getMouseInPath() != null) { // mouse was inside previously
				Rectangle oldRect = tree.getPathBounds(tree.getMouseInPath());
				tree.setMouseInPath(path);
				// The union repaints the old and new hovered rows in one call, so the old
				// highlight clears as the new one is drawn.
				tree.repaint(tree.getPathBounds(path).union(oldRect));
			} else {
				tree.setMouseInPath(path);
				Rectangle bounds = tree.getPathBounds(tree.getMouseInPath());
				tree.repaint(bounds);
			}
		} else if (tree.getMouseInPath() != null) { // The mouse has just left a node
			// When the mouse leaves every row, the hovered path is cleared and only the row that
			// was highlighted is repainted.
			Rectangle oldRect = tree.getPathBounds(tree.getMouseInPath());
			tree.setMouseInPath(null);
			tree.repaint(oldRect);

		}
	}

}
