/*
 * Walks the dash-separated path tree: getParentPath strips the last segment, getChildren lists a
 * node's child paths, and getInfoViews returns the ISs stored at a path. The last two fetch the
 * node through OISEditorProcessor.getPercNode.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Label;
import com.dordenia.app.explorer.data.entity.Nodeconfig;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;

import java.util.ArrayList;
import java.util.List;

public class ImExProcessor {
	
	private static ImExProcessor processor;
	/**
	 * Creates one shared instance on first request; synchronized, so concurrent first calls build
	 * only one.
	 */
	public static synchronized ImExProcessor getInstance() {
		if(processor==null) {
			processor=new ImExProcessor();
		}
		return processor;
	}
	public PerPath getParentPath(PerPath curPath) {
		String path=curPath.getPath();
		// Drops the text after the last dash, so a-b-c gives a-b; a path without a dash makes
		// substring throw.
		String parentPath=path.substring(0,path.lastIndexOf("-"));
		PerPath pathNode=new PerPath(parentPath,parentPath);
		return pathNode;
	}
	public List<PerPath> getChildren(PerPath perPath){
		List<PerPath> nret=new ArrayList<PerPath>();
		String path=perPath.getPath();
		String newPath=path;
		int level=PercNodeHelper.getPathLevel(path);
		// Paths of level 3 or deeper in the info-category dimension are translated before the
		// lookup.
		if(level>=3&&PercNodeHelper.isInfoCatDimension(path)) {
			newPath=OISEditorTool.translate(path);
		}
		Percnode node=OISEditorProcessor.getPercNode("",newPath,false,0,0);
		List<Nodeconfig> children=node.getConfigs();
		for(int i=0;i<children.size();i++) {
			String child=children.get(i).getName();
			String childName=PercNodeHelper.getSimpleName(child);
			PerPath rnode=new PerPath(child,childName);
			nret.add(rnode);
		}
		// A node without child configs lists its labels instead, each as the node name, a dash and
		// the label name.
		if(children.isEmpty()) {
			// 没有子节点时，以标签作为子路径
			List<Label> labels=node.getLabelList();
			for(int i=0;i<labels.size();i++) {
				String name=labels.get(i).getName();
				String nodepath=node.getName()+"-"+name;
				PerPath rnode=new PerPath(nodepath,name);
				nret.add(rnode);
			}
		}
		return nret;
	}
	
	public List<IsView> getInfoViews(PerPath path){
		Percnode node=OISEditorProcessor.getPercNode("",path.getPath(),true,0,0);
		List<IsView> list=node.getIsList();
		return list;
	}
	
}
