/*
 * Builds the children of a path tree lazily and tracks the row under the mouse. The first time a
 * node is about to expand, its children are fetched from the processor, and paths found in the
 * usage cache for its category are moved to the front. The children are then filtered and
 * attached, and the node's init flag prevents a second load. The category is the text before the
 * first dash in the path of the root's first child, and only the two categories the code names
 * have a usage cache.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.util.ExplorerCache;
import com.dordenia.app.explorer.widget.iseditor.util.ImExProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsTree;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * 创建Tree事件管理类。
 */
public class OPipsTreeManager extends MouseAdapter implements TreeWillExpandListener {

    private OPipsTree tree;//树型结构对象
    
    private ImExProcessor processor;
    
    public OPipsTreeManager(OPipsTree tree, ImExProcessor processor){
        this.tree = tree;//树型结构对象
        this.processor = processor;
    }

    public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
        DefaultMutableTreeNode lastTreeNode 
                = (DefaultMutableTreeNode)event.getPath().getLastPathComponent();//当前被选节点
        PerPath fileNode = (PerPath) lastTreeNode.getUserObject();//当前节点内的数据
        // After the first expansion the flag is set below, and later expansions reuse the attached
        // children.
        if(!fileNode.isIsInit()){
            List<PerPath> sonPaths = processor.getChildren(fileNode);//获取该节点下的所有文件、目录
            
            DefaultMutableTreeNode  parenTreeNode ;  
            String realrootPath = "";//根节点路径，生活内容 或 信息类别
            // Climbs to the ancestor whose path is "root" and reads its first child's path; a node
            // with no parent leaves the category empty, so no cache is used.
            if(lastTreeNode.getParent() != null){
                parenTreeNode= (DefaultMutableTreeNode)lastTreeNode.getParent();              
                while(!((PerPath) parenTreeNode.getUserObject()).getPath().equals("root")){//获取根节点
                    parenTreeNode= (DefaultMutableTreeNode)parenTreeNode.getParent();
                }
                DefaultMutableTreeNode realtypepath 
                        = (DefaultMutableTreeNode)parenTreeNode.getChildAt(0);//点开节点的根目录的第一个子
                realrootPath=((PerPath) realtypepath.getUserObject()).getPath();  //生活内容-中央厨房
            }
            
            String pathType = "";
            // E.g. a path "A-B" gives the category "A"; a path without a dash is used whole.
            if(realrootPath.contains("-")){
                pathType = realrootPath.substring(0, realrootPath.indexOf("-"));
            }else{
                pathType = realrootPath;
            }
            
            //获取缓存中保存的路径
    		ArrayList<PathUsageRecord> cache = null;
    		if(pathType.equals("生活内容")){
    			cache = ExplorerCache.getLifecontentRecord();
    		}else if(pathType.equals("信息类别")){
    			cache = ExplorerCache.getInfoclassRecord();
    		}
    		
    		int pathLevel = PercNodeHelper.getPathLevel(fileNode.getPath()) ;//点开节点的级别
    		List<String> cacheList = new ArrayList<String>();//与当前节点的兄弟级节点和根节点相关的缓存数据集合
	        if(cache != null && !cache.isEmpty()){
                for(Iterator<PathUsageRecord> it = cache.iterator();it.hasNext();){
                	PathUsageRecord record = it.next();
                	// At levels 2 and 3, a record counts only if its prefix at the node's level
                	// equals the node's path, translated first for the second category above level
                	// 2. A matching record adds its prefix one level deeper. At level 1, every
                	// record adds its level-2 prefix. Duplicates are skipped, so the list keeps
                	// first-seen order.
                	if(pathLevel>1 && pathLevel<4){//级别为2、3的节点点开时，获取缓存中兄弟级列表
                		if(pathType.equals("生活内容")){
                			if(subPathByLevel(record.getPath(), pathLevel).equals(fileNode.getPath()))
                			{
                				String subPath = subPathByLevel(record.getPath(), pathLevel+1);
                				if(!cacheList.contains(subPath)){
                					cacheList.add(subPath);
                				}
                			}
                		}else if(pathType.equals("信息类别")){
                			boolean flag = false;
                			if(pathLevel > 2){
                				String curPath = OISEditorTool.translatePath(fileNode.getPath());
                				flag = subPathByLevel(record.getPath(), pathLevel).equals(curPath);
                			}else{
                				flag = subPathByLevel(record.getPath(), pathLevel).equals(fileNode.getPath());
                			}
                			if(flag){
                				String subPath = subPathByLevel(record.getPath(), pathLevel+1);
                				if(!cacheList.contains(subPath)){
                					cacheList.add(subPath);
                				}
                			}
                		}
                	}else if(pathLevel==1){//级别为1的节点点开时，获取缓存中子级列表
            			String subPath = subPathByLevel(record.getPath(), pathLevel+1);
        				if(!cacheList.contains(subPath)){
        					cacheList.add(subPath);
        				}
                    }
                }
            }
	        
	        if(cacheList != null && !cacheList.isEmpty()){
	        	//按照缓存结果列表调整目录列表中的文件顺序
	        	List<PerPath> sonPathsFirst = new ArrayList<PerPath>();
	        	List<PerPath> sonPathsSecond = new ArrayList<PerPath>();
	        	String temp;
	        	// Children whose path, translated for the second category, is in cacheList go to
	        	// the first list; the rest go to the second.
	        	for(Iterator<PerPath> it = sonPaths.iterator(); it.hasNext();){
	        		PerPath perPath = it.next();
	        		if(pathType.equals("生活内容")){
	        			if(cacheList.contains(perPath.getPath())){
	        				sonPathsFirst.add(perPath);
		        		}else{
		        			sonPathsSecond.add(perPath);
		        		}
	        		}else if(pathType.equals("信息类别")){
	        			//对路径进行翻译
	        			temp = OISEditorTool.translatePath(perPath.getPath());
	        			if(cacheList.contains(temp)){
	        				sonPathsFirst.add(perPath);
	        			}else{
		        			sonPathsSecond.add(perPath);
		        		}
	        		}
	        	}
	        	
	        	if(cacheList != null && !cacheList.isEmpty()){
		        	// Walking cacheList backwards and inserting at index 0 keeps the cached
		        	// children in cacheList order; e.g. cacheList [x, y] and children [a, x, b, y]
		        	// become [x, y, a, b].
		        	for(int i=cacheList.size() - 1;i>=0; i--){
		        		String path = cacheList.get(i);
		        		for(int j=0;j<sonPathsFirst.size(); j++){
		        			PerPath perPath = sonPathsFirst.get(j);
		        			if(pathType.equals("生活内容")){
		        				if(perPath.getPath().equals(path)){
		        					sonPathsSecond.add(0, perPath);
		        				}
		        			}else if(pathType.equals("信息类别")){
		        				//对路径进行翻译
	        					temp = OISEditorTool.translatePath(perPath.getPath());
	        					if(temp.equals(path)){
		        					sonPathsSecond.add(0, perPath);
		        				}
		        			}
		        		}
		        	}
	        	}
	        	
	        	sonPaths = sonPathsSecond;
	        }
	        
            // Only children of level 4 or less that pass the tree's filter become nodes, and
            // nodeStructureChanged tells the model this node's children changed.
            for(int i=0;i<sonPaths.size();i++){
                int level = PercNodeHelper.getPathLevel(sonPaths.get(i).getPath());
                if(level<=4&&tree.isFilter(sonPaths.get(i))){
                    DefaultMutableTreeNode childTreeNode 
                            = new DefaultMutableTreeNode(sonPaths.get(i));
                    lastTreeNode.add(childTreeNode);
                }
            }   
            
            DefaultTreeModel treeModel1 = (DefaultTreeModel)tree.getModel();            
            treeModel1.nodeStructureChanged(lastTreeNode);       
        }
        // The flag is set even when no child passes the filter, so an empty node is not queried
        // again.
        fileNode.setIsInit(true);
    }
    
    /**
     * 按指定级别截取路径
     * @param path 路径
     * @param level 级别
     * @return 截取后路径，若path路径级别小于等于level，直接返回path
     */
    public String subPathByLevel(String path, int level){
    	// Keeps the first level dash-separated segments when getPathLevel reports more than level.
    	// For "a-b-c-d" at level 2, index starts at 1 and one loop pass moves it to 3, giving
    	// "a-b"; at level 1 the loop does not run, giving "a".
    	int pathLevel = PercNodeHelper.getPathLevel(path);
    	if(pathLevel > level){
    		int index = path.indexOf("-");
        	String temp="";
        	for(int i=1;i<level;i++){
        		temp = path.substring(index+1,  path.length());
        		index = index + 1 + temp.indexOf("-");
        	}
        	path = path.substring(0, index);
    	}
    	return path;
    }
    
    /**
     * Does nothing, so no collapse is ever vetoed.
     */
    @Override
	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
		
	}

	/**
	 * Repaints the union of the old and new hovered rows so the old highlight is cleared as the
	 * new one is drawn; when the pointer leaves all rows, only the old row is repainted.
	 */
	@Override
    public void mouseMoved(MouseEvent e) {
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());
        if (path != null) {
            if (tree.getMouseInPath() != null) {
                Rectangle oldRect = tree.getPathBounds(tree.getMouseInPath());
                tree.setMouseInPath(path);
                tree.repaint(tree.getPathBounds(path).union(oldRect));
            } else {
                tree.setMouseInPath(path);
                Rectangle bounds = tree.getPathBounds(tree.getMouseInPath());
                tree.repaint(bounds);//重绘制经过行
            }
        } else if (tree.getMouseInPath() != null) {
            Rectangle oldRect = tree.getPathBounds(tree.getMouseInPath());
            tree.setMouseInPath(null);
            tree.repaint(oldRect);
        }
    }
}
