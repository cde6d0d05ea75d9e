/*
 * Shows a path as a row of text segments, each followed by an arrow, and opens popups that list
 * either the children of a chosen segment or recently used paths. Construction calls setPath,
 * loadNodes, setShowPah and initShowPath in that order. These fill the shared model's node map and
 * segment texts, then compute the arrow and hotspot rectangles; changeSelector runs the same chain
 * for a new path. Mouse events go through getLevel to find the hotspot slot, then swap arrow
 * icons. A click on slot 1 to 3 runs loadSelectData and the filters and shows pop, while slot 4
 * loads and shows the history pane. addHistoryRecord persists recent paths per app name, and
 * notifyListeners hands the model path to every registered listener.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.Label;
import com.dordenia.app.explorer.data.entity.Nodeconfig;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.controller.OPathSelectorCollectPaneManager;
import com.dordenia.app.explorer.widget.iseditor.controller.OPathSelectorPaneManager;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorListener;
import com.dordenia.app.explorer.widget.iseditor.filter.OPathSelectorFilter;
import com.dordenia.app.explorer.widget.iseditor.model.OPathSelectorCollectPaneModel;
import com.dordenia.app.explorer.widget.iseditor.model.OPathSelectorModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.OPathHistoryUtil;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OPathSelectorUI;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OScrollBar;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * 这个控件是一个路径选择器
 * 有一个主控制面板,和下拉按钮面板,还有一个集合面板.
 * 集合面板是一些历史面板
 * 路径选择器的面板只能往一级一级的路径获取到数据,
 * 而集合面板可以直接跳到最高一级路径,而路径面板是什么样就是什么样的
 * 
 */


public class OPathSelector extends JPanel implements MouseListener , MouseMotionListener {

	/**
	 * Returned by getUIClassID so the look-and-feel can map this component to its delegate class.
	 */
	private static final String uiClassID = "OPathSelectorUI";

	/**
	 * Shared state for drawing and hit-testing: level, path, node map, segment texts, arrows keyed
	 * 1 to 4, arrow areas and hotspots. Nearly every method reads or rewrites it.
	 */
	private OPathSelectorModel model;
	
	//重写的储存组件的类
	private OPathPopupMenu pop;

	/**
	 * Popup holding the history pane; it stays null unless hasHistory was true at construction.
	 */
	private OPathPopupMenu collectionPop;
	
	/**
	 * Vertical scroll bar installed on jsPane so the child list scrolls when it holds more than
	 * ten rows.
	 */
	private OScrollBar scrollBar;
	
	/**
	 * Wraps selectorPane inside pop; updateJsPane resizes it after each reload of the child list.
	 */
	private JScrollPane jsPane;
	
	//储存筛选后的路径的面板
	private  OPathSelectorPane selectorPane;
	//历史路径信息存储面板
	private OPathSelectorCollectPane collectPane;	
	//判断是否有历史路径选项
	private boolean hasHistory;

	//该路径选取器所属节点名称,记录历史信息时要
	private String app;
	
	/**
	 * Supplies global colours, text widths and base sizes for layout.
	 */
	private UIAdapterUtil adapter=UIAdapterUtil.getInstance();
	
	/**
	 * Notified in insertion order by notifyListeners.
	 */
	private List<OPathSelectorListener> listeners = new ArrayList<OPathSelectorListener>();
	
	/**
	 * Every filter must accept a name for it to appear in the child list; see isFilter.
	 */
	private List<OPathSelectorFilter> filters = new ArrayList<OPathSelectorFilter>();

	/**
	 * The configured level sets the first slot that reacts to clicks, and hasHistory decides
	 * whether slot 4 opens the history popup.
	 */
	public OPathSelector(String path, int level, boolean hasHistory) {
		// All building happens in init, so the model exists before any setter or mouse handler
		// runs.
		init(path, level, hasHistory);
	}

	/**
	 * path : 选择框里要显示的路径
	 * level: 该选择框显示的几级路径
	 * hasHistory : 是否有历史节点图标
	 * 
	 */

	private void init(String path, int level, boolean hasHistory) {

		// Stored before the branch below and read later by the arrow and click handlers to decide
		// whether slot 4 is live.
		this.hasHistory = hasHistory;

		// A fresh model is created here, so the node map and path below are filled into it and not
		// into one set later with setModel.
		model = new OPathSelectorModel();
		model.setLevel(level);//设置该选择框有多少级

		// The fixed width of 800 is only a preference; the height follows the model so the
		// hotspots computed later span the whole bar.
		setPreferredSize(new Dimension(800, model.getHeight()));
		pop=new OPathPopupMenu();
		
		selectorPane=new OPathSelectorPane();

		// Must run before loadNodes and initShowPath, because initShowPath reads the path back
		// from the model and would fail on a null path.
		setPath(path);// 传入要路径
		// 创建选择框内容
		loadNodes(path);

		PercNodeHelper.getPathLevel(path);//检查用户定义的节点路径中有多少级

		// 在选择框中箭头的存储结构，通过level来设置每一级箭头的设置
		model.initArrows(4);
		// setShowPah builds segment texts from the node map; initShowPath then replaces them with
		// the split path string and also derives app, so the second call's texts are what gets
		// drawn.
		setShowPah();
		initShowPath();
		
		// 设置JScrollPane
		jsPane = new JScrollPane(selectorPane);
		// An opaque scroll pane keeps the white background set below behind the child list.
		jsPane.setOpaque(true);
		jsPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));//无边框

		scrollBar=new OScrollBar(JScrollBar.VERTICAL);
		
		jsPane.setVerticalScrollBar(scrollBar);
		
		//设定滚动条的状态
		jsPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		jsPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        
		jsPane.setBackground(adapter.getGlobalColor("WHITE"));

		// jsPane is the only content of pop, so pop's size follows what updateJsPane sets on it.
		getPop().add(jsPane);

		//设置点下后面板
		pop.setOpaque(true);
		
		//空白边框,防止面板过大充斥整个窗口
		Border border=BorderFactory.createEmptyBorder(1,0,1,0);
        pop.setBorder(border);
		
		Color bgColor=adapter.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY");
        // The gray background shows through the one-pixel border gaps as a thin frame around the
        // popup.
        pop.setBackground(bgColor);
		
		//添加监听器
		addMouseListener(this);
		// This panel listens to itself for hover and click on the arrows, while the manager below
		// handles the rows inside the popup.
		addMouseMotionListener(this);
		
        //路径选取器的所属面板事件处理

		OPathSelectorPaneManager manager=new OPathSelectorPaneManager(this,selectorPane);
		// The manager gets both this selector and the pane, so row picks inside the popup can act
		// back on this selector.
		selectorPane.addMouseListener(manager);
		selectorPane.addMouseMotionListener(manager);
		

		// The history popup and pane are created only when hasHistory is set. Otherwise they stay null,
		// and loadHistoryNodes, showCollectPane and setCollectPaneSize must not be called.
		if (hasHistory) {

			collectionPop = new OPathPopupMenu();

			collectPane = new OPathSelectorCollectPane();
			
			// The history list scrolls vertically only; the horizontal bar is replaced but set
			// never to appear.
			JScrollPane collectJsPane=new JScrollPane(collectPane);
			collectJsPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));//无边框
			collectJsPane.setOpaque(false);
			OScrollBar collectBar=new OScrollBar(JScrollBar.HORIZONTAL);
			collectJsPane.setHorizontalScrollBar(collectBar);
			collectJsPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		    collectJsPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			collectionPop.add(collectJsPane);


			
			
			//添加鼠标监听器
			OPathSelectorCollectPaneManager collectManager=new OPathSelectorCollectPaneManager(this,collectPane);
			collectPane.addMouseListener(collectManager);
			collectPane.addMouseMotionListener(collectManager);
		}

		setBackground(model.getBackgroundcolor());
		// Not opaque, so the background set just above is left for the UI delegate to paint as it
		// chooses.
		setOpaque(false);
	}
	
	/**
	 * Reads the current path, level and filters from this selector so the history pane can build
	 * its rows; collectPane must exist, which means hasHistory was true.
	 */
	public void loadHistoryNodes(String app)
	{
		collectPane.loadHistoryNodes(app,model.getPath(),model.getLevel(),filters);
	}

	public void setUI(OPathSelectorUI ui) {

		super.setUI(ui);
	}
	
	public OPathSelectorUI getUI()
	{
		// The cast assumes the installed delegate is an OPathSelectorUI, as setUI requires.
		return (OPathSelectorUI)ui;
	}


	public String getUIClassID() {
		return uiClassID;
	}

	public OPathSelectorModel getModel() {
		return model;
	}

	public void setModel(OPathSelectorModel model) {
		this.model = model;
	}

	public JPopupMenu getCollectionPop() {
		return collectionPop;
	}

	public void setCollectionPop(OPathPopupMenu collectionPop) {
		this.collectionPop = collectionPop;
	}



	public OPathSelectorCollectPane getCollectPane() {
		return collectPane;
	}

	public void setCollectPane(OPathSelectorCollectPane collectPane) {
		this.collectPane = collectPane;
	}

	public java.util.List<OPathSelectorListener> getListeners() {
		return listeners;
	}

	public void setListeners(List<OPathSelectorListener> listeners) {
		this.listeners = listeners;
	}
	
	public void mousePressed(MouseEvent e)
	{
	}
	
	public void mouseReleased(MouseEvent e)
	{
	}
	
	public void mouseEntered(MouseEvent e)
	{
	}
	
	/**
	 * Leaving the panel clears both rollover and clicked state on all four arrows, then repaints.
	 */
	public void mouseExited(MouseEvent e)
	{
		unArrows();
		repaint();
	}
	
	public void mouseDragged(MouseEvent e)
	{
	}
	
	/**
	 * Hover styling applies only to slots at or beyond the configured level; any other position,
	 * including 0 for no hotspot, clears the hover through updateMoveArrow(-1).
	 */
	public void mouseMoved(MouseEvent e)
	{
		int level = getLevel(e);//这里得到了当前鼠标位置处于哪个等级的热点内部;
		if(level>=model.getLevel())//如果当前热点大于用户规定的有效等级
		{
			//检测该鼠标是否在其他热点内
			updateMoveArrow(level);
		}
		else{
			updateMoveArrow(-1);
		}
		repaint();
	}
	
	/**
	 * Walks slots 1 to 4. The slot equal to level gets the hover icon and every other slot gets
	 * its resting icon, but an arrow marked clicked is never touched. A level that matches no
	 * slot, such as -1, resets all unclicked arrows.
	 */
	public void updateMoveArrow(int level)
	{
		int size=4;
		for(int i=1;i<size+1;i++)
		{
			Arrow arrow=(Arrow)model.getArrows().get(i);
			if(i==level)
			{
			   if(!arrow.isClick())
				{
			      arrow.setRollover(true);
			   	  // The history icon applies only when hasHistory is set. Without it, slot 4 keeps its
			   	  // icon and gets only the rollover state.
			   	  if(i==size&&hasHistory)
			   	  {
			   		  arrow.setIcon(model.getMouseOnHistoryArrow());
			   	  }
			   	  else{
			        if(i<size)
						 arrow.setIcon(model.getMouseInArrowIcon());
				     }
				}
			}
			else{
				if(!arrow.isClick())
				{
					arrow.setRollover(false);
					if(i==size&&hasHistory)
					{
						arrow.setIcon(model.getHistoryArrow());
					}
					else{
				    if(i<size)	{
					  arrow.setIcon(model.getDefaultArrowIcon());}
					}
				}
			}
			// Writes the same object back under its key; the map keeps the reference either way.
			model.getArrows().put(i, arrow);
		}
	}
	
	/**
	 * Toggles the clicked state of the matching slot and clears all others; slot 4 uses the
	 * history icons. With -1, as mouseClicked passes, no slot matches, so every arrow ends
	 * unclicked with its resting icon.
	 */
	public void updateClickArrow(int level)
	{
		int size=4;
		for(int i=1;i<size+1;i++)
		{
			Arrow arrow=(Arrow)model.getArrows().get(i);
			if(i==level)
			{
			   if(arrow.isClick())
			   {
				   
				   arrow.setClick(false);
				   if(i==size)
				   {
					   arrow.setIcon(model.getHistoryArrow());
				   }
				   else{
					   arrow.setIcon(model.getDefaultArrowIcon());
				   }

			   }
			   else{
				 arrow.setClick(true);
				 if(i==size)
				 {
					 arrow.setIcon(model.getClickHistoryArrow());
				 }
				 else{
					 arrow.setIcon(model.getMouseClickArrowIcon());
				 }
			   }
			}
			else{
				arrow.setClick(false);
				if(i==size)
				{
                      arrow.setIcon(model.getHistoryArrow());
				}
				else{
				 arrow.setIcon(model.getDefaultArrowIcon());
				}
			}
			model.getArrows().put(i, arrow);
		}
	}
	
	/**
	 * Unlike updateClickArrow(-1), this leaves the rollover flag as it is and only clears click
	 * state and icons.
	 */
	public void unArrows()
	{
		int size=4;
		for(int i=1;i<size+1;i++)
		{
			Arrow arrow=(Arrow)model.getArrows().get(i);
			if(i==size)
			{
			    arrow.setClick(false);
			    arrow.setIcon(model.getHistoryArrow());
			}
			else{
			   arrow.setClick(false);
			   arrow.setIcon(model.getDefaultArrowIcon());
			}
			model.getArrows().put(i, arrow);
		}
	}

	
	//处理箭头那个区域鼠标点击的事件
	public void mouseClicked(MouseEvent e)
	{
		// getLevel returns 0 when the pointer is outside every hotspot, so the first test below
		// rejects clicks on empty space.
		int level=getLevel(e);
		if(level!=0&&level>=model.getLevel())
		{
		   //更新箭头图标状态和样式
		   updateClickArrow(-1);
		   repaint();

		   // Slot 4 opens the history pane, which exists only when hasHistory is set. Slots 1 to 3 open
		   // the child list of the node at that level.
		   if(level!=4){
		   
		   //更新选择面板中的路径
		   loadSelectData(level);
		   // The pane must know its new size from the fresh rows before updateJsPane copies that
		   // size onto the scroll pane and showPop opens it.
		   selectorPane.updateSize();
		   updateJsPane();
		   showPop(level);//显示当前等级的面板

		   
		   }
		   else{
			   if(hasHistory){
				   loadHistoryNodes(app);
				   showCollectPane();
				   collectPane.repaint();
			   }
		   }
		  

		}
	}
	
	/**
	 * Duplicates are not checked, so a listener added twice is called twice.
	 */
	public void addListeners(OPathSelectorListener listener)
	{
		listeners.add(listener);
	}
	
	public void removeListeners(OPathSelectorListener listener)
	{
		listeners.remove(listener);
	}
	

	/**
	 * Scans hotspot keys from 1 up to the number of hotspots and returns the first one whose
	 * rectangle contains the point, or 0. As a side effect it sets the hand cursor over clickable
	 * slots and the default cursor when no hotspot is hit.
	 */
	private int getLevel(MouseEvent e) {
		Point p = SwingUtilities.convertPoint(null, e.getPoint(), null);
		for (int i = 1; i < model.getHotspots().keySet().size() + 1; i++) {
			Rectangle rect = (Rectangle) model.getHotspots().get(i);
			if (rect != null && rect.contains(p)) {
				// Slot 4 is the history arrow and is clickable only when hasHistory is set. Slots below
				// 4 are clickable from the configured level upward.
				if(i==4&&hasHistory)
				{
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}
				else if(i<4&&i>model.getLevel()-1)
				{
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				}
				return i;
			}
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		return 0;
	}

	/**
	 * Anchors the popup just right of the clicked arrow and a few pixels above the bottom edge.
	 * Example: arrow area x 120, width 10, arrow margin 4 and pane margin_x 8 give x = 120 + 10 +
	 * 4 - 8 = 126.
	 */
	public void showPop(int level) {
		selectorPane.repaint();
		Arrow key = (Arrow) model.getArrows().get(level);
		int margin = model.getArrowMargin();

		int x = (int) ( ((Rectangle) model.getArrowAreas().get(key)).x + ((Rectangle) model.getArrowAreas().get(key)).getWidth() + margin );

		x=x-selectorPane.getModel().getMargin_x();

		int y = getHeight() - 5;
		
		pop.show(this, x, y);
        
		pop.setVisible(true);
	}

	/**
	 * Sizes the history pane to the panel width and one item height per entry, e.g. 3 entries of
	 * 24 give 72, and shows it under the panel. Nothing opens when the list is empty or null.
	 */
	public void showCollectPane() {
		
		List<OInnerObject> list = collectPane.getModel().getCollections();

		if (list != null && !list.isEmpty()) {
			Dimension dimension = new Dimension(getWidth(), list.size()
					* collectPane.getModel().getItemHeight());
			collectPane.setSize(dimension);
			collectPane.setPreferredSize(dimension);
			collectionPop.show(this, 0, getHeight());// 所有面板都是从最下面显示
		}
	}
	
	public JPopupMenu getPop()
	{
		return pop;
	}
	
	/**
	 * Like showCollectPane's sizing but adds the two shadow values, e.g. 3 items of 24 plus 2 and
	 * 3 give 77; it does not show the popup.
	 */
	public void setCollectPaneSize()
	{
		if(collectPane.getModel().getCollections()!=null&&!collectPane.getModel().getCollections().isEmpty())
		{
		   int size=collectPane.getModel().getCollections().size();
		   int itemHeight=collectPane.getModel().getItemHeight();
		   int shadowHeight=collectPane.getModel().getShadowInstance()+collectPane.getModel().getShadowSize();
		   int height=size*itemHeight+shadowHeight;
		   
		   collectPane.setSize(new Dimension(getWidth(),height));
		   collectPane.setPreferredSize(new Dimension(getWidth(),height));
		}
	}

	
	/**
	 * A null path is ignored, so the previous model path stays.
	 */
	public void setPath(String path) {
		if (path !=null) {
			model.setPath(path);
		}
	}
	
	/**
	 * 设定在显示框里要显示的信息
	 * 
	 * */
	public void setShowPah()
	{
		  // Works only when the node map has an entry at key 0, and it reads keys 0 to size-1 in
		  // order. A String entry, as stored for a fourth-level path, is shown as is; a Percnode
		  // is shown by its simple name.
		  if(model.getMapNodes().get(0)!=null)
		  {
			  List<String> showPaths = new ArrayList<String>();
		      Map<Integer,Object> map= model.getMapNodes();
		      for(int i=0; i<model.getMapNodes().size();i++)
		      {
		    	  if(map.get(i) instanceof String)
		    	  {
		    		  String name = (String)map.get(i);
		    		  showPaths.add(name);
		    	  }
		    	  else
		    	  {
		    		  String name = ((Percnode)map.get(i)).getName();
		    		  String newStr = PercNodeHelper.getSimpleName(name);
		              showPaths.add(newStr);
		    	  }
		    	 
		      }
		      model.setShowPathes(showPaths);
		   }
		  reLoadArrowAreas();
	}
	
	/**
	 * 设定在显示框里要显示的信息
	 * 主要是在创建控件的时候调用的,跟setShowPath有些类似
	 * 
	 * */
	
	public void initShowPath()
	{
		// The model path must be non-null here, since contains is called on it below.
		String path = model.getPath();
		List<String> showPaths = PercNodeHelper.splitToList(path);
		model.setShowPathes(showPaths);
		
		if(path.contains("-"))
		{
			// app is the text before the first "-", e.g. "abc-def-g" gives "abc"; a path without
			// "-" leaves app unchanged.
			app = path.substring(0,path.indexOf("-"));
		}
		
		reLoadArrowAreas();

	}
	
	/**
	 * Lays segments left to right and records one arrow rectangle and one hotspot per segment,
	 * with keys starting at 1. Arrows 1 to n must exist for n segments, so no more segments than
	 * arrows are allowed. Old hotspots are cleared but arrow areas are only overwritten.
	 */
	public void reLoadArrowAreas()
	{
		//得到最初的x坐标
		int x = model.getMargin_x();
		int arrowMargin = model.getArrowMargin();
		model.getHotspots().clear();

			int size = model.getShowPathes().size();

			for (int i = 0; i < size; i++) {

				String showPath =(String) model.getShowPathes().get(i);
				// 计算这个arrow 的y轴
				int y = (model.getHeight() - ((Arrow) model.getArrows().get(i + 1))
						.getIcon().getHeight(this)) / 2;
				
				// 计算文本的长度
				int w = adapter.getStringW(model.getFont(), showPath);
				
				
				// Example with margin_x 10, arrow margin 4, first text 40 wide: x = 10 + 40 + 4 =
				// 54. A second text 30 wide after an arrow 8 wide gives x = 54 + 8 + 8 + 30 = 100.
				if (i == 0) {
					x = x + w + arrowMargin ;
				} else {
					x = x + 2 * arrowMargin
							+ ((Arrow) model.getArrows().get(i)).getIcon()
									.getWidth(this) + w;
				}

				int arrowWidth = ((Arrow) model.getArrows().get(i + 1)).getIcon()
						.getWidth(this);
				int arrowHeight = ((Arrow) model.getArrows().get(i + 1)).getIcon()
						.getHeight(this);

				Rectangle rect = new Rectangle(x, y, arrowWidth, arrowHeight);
				model.getArrowAreas().put(model.getArrows().get(i + 1), rect);

				// 存储每个等级的热点范围,覆盖文本和箭头
				Rectangle hotrect = new Rectangle(x - w, 0, arrowWidth + w,
						model.getHeight());
				// Hotspot 1 in that example starts at 54 - 40 = 14 and is 48 wide, so clicking the
				// text also counts as clicking its arrow.
				model.getHotspots().put(i + 1, hotrect);
			}
		}
		


	/**
	 * 载入要显示面板里要显示的数据;
	 * 
	 * */
	public void loadSelectData(int level) {
		// 容器用于存储当前阶段的节点名和标签
		Map<Integer, Object> nodes = model.getMapNodes();

		// Slot n lists the children of the node at map key n-1, which must be a Percnode.
		int i = level - 1;
	    Percnode node=(Percnode) nodes.get(i);
		// 得到当前节点的子节点
		List<Nodeconfig> children = node.getConfigs();
		// 封装为对象
		List<OInnerObject> objs = new ArrayList<OInnerObject>();
		
		int count=1;
	    for (Nodeconfig child : children) {

				String childName = child.getName();

				// Only names that every filter accepts are wrapped; count advances only for
				// accepted items, so the first accepted one, not the first child, is highlighted.
				if(isFilter(childName)){

				// 得到简单名
				OInnerObject obj = new OInnerObject(PercNodeHelper
						.getSimpleName(childName), i + 1);
				obj.setPath(childName);
				objs.add(obj);
				
				
				//对第一项设置它的高亮
				if (count==1) {
					obj.setRollover(true);
				}
				count++;
			}
		}
	    
			// At map key 2, a node with no child configs lists its labels instead, each with a
			// path of the node name, "-" and the label name.
			if (children.isEmpty() && i == 2) {
					List<Label> labels = node.getLabelList();

					for (Label label : labels) {

						String childName = node.getName() + "-" + label.getName();
						
						if(isFilter(childName)){
						OInnerObject obj = new OInnerObject(label.getName(), i + 1);
						obj.setPath(childName);
						objs.add(obj);
						if (count==1) {
							obj.setRollover(true);
						}
						count++;
						}
					}

					// With neither children nor labels, one item is built from the node's own
					// simple name, so the popup still shows a single row if the filters accept it.
					if (labels.isEmpty()) {

						String childName = node.getName() + "-" + PercNodeHelper.getSimpleName(node.getName());

						if (isFilter(childName)) {
							OInnerObject obj = new OInnerObject(PercNodeHelper
									.getSimpleName(node.getName()), i + 1);
							obj.setPath(childName);
							objs.add(obj);
							obj.setRollover(true);
						}
					}
			}
		
		// Replaces the pane's rows; callers then recompute sizes before showing the popup.
		selectorPane.getModel().setNodes(objs);
	}

	/**
	 * Returns false at the first filter that rejects the name; with no filters every name passes.
	 */
	public boolean isFilter(String name){
		boolean flag = true;
		if(!filters.isEmpty()){
		for(OPathSelectorFilter filter:filters){
		  flag=filter.filterData(name);
		if(flag==false){
			return flag;
		}
		}
		}
		return flag;
	}
	
	
	//初始化时配置
	public void loadNodes(String path)
	{
		if(path!=null)
		  loadNode(path);
	}
	

	/**
	 * Recursively fills the node map from the root down, with key level-1 for this path. The
	 * recursive call on the parent runs before this level's put, so the parent call's clear cannot
	 * remove the entry. At level 4 or more the last key holds only the simple-name String.
	 */
	public void loadNode(String path) 
	{	
			if(path!=null){
		    model.getMapNodes().clear();
			String newpath=path;	
			// The level is measured on the translated path, while parent and simple names below
			// are taken from the untranslated one.
			newpath = OISEditorTool.translate(path);
			int level=PercNodeHelper.getPathLevel(newpath);
			int i = level - 1;
			if(level>=4)//如果用户定义的节点为4层
			{     
			     newpath=PercNodeHelper.getParentName(path);
			     String simpleName=PercNodeHelper.getSimpleName(path);
			     loadNode(newpath);
			     model.getMapNodes().put(i, simpleName);

			}
			else{
				Percnode node=OISEditorProcessor.getPercNode("",newpath, false,0,0);
				if(path.contains("-"))
				{
				    String parentName=PercNodeHelper.getParentName(path);
				    loadNode(parentName);
				}
				model.getMapNodes().put(i, node);
			}
		}		
	}
	
	/**
	 * 把当前路径通知给所有监听器
	 */
	public void notifyListeners()
	{
		// Listeners receive only the model path, not the shown segment texts.
		model.getShowPathes();
		
		String path=model.getPath();
		
		OPathSelectorEvent event=new OPathSelectorEvent(this,path);
		
		for(OPathSelectorListener listener:listeners)
			listener.pathSelected(event);
	}
	
	public void addHistoryRecord(String app,String historyPath)
	{
		// Stored history is keyed by app plus "_pathSelector". A repeated path is moved to the
		// end, and a new path on a full list of 10 drops index 0 first, so the list stays at ten.
		List<String> records=OPathHistoryUtil.readRecordsToFile(app+"_pathSelector");
        boolean con = false;
		if(records.contains(historyPath)){
			records.remove(historyPath);
			con = true;
		}
		else{
		    if(records.size()>=10)
		    {
			   records.remove(0);
		    }
		}
		records.add(historyPath.toString());
		OPathHistoryUtil.writeRecordsToFile(records,app+"_pathSelector");
	   
		
		//如果有标签历史的话,添加历史信息
		if(hasHistory){
	    // The in-memory history uses the same move-to-end and oldest-first trimming for both the
	    // path list and the display list. This mirroring needs collectPane, so it runs only when
	    // hasHistory is true.
	    OPathSelectorCollectPaneModel cmodel=collectPane.getModel();
		List<String> historyPathes=cmodel.getHistoryPathes();
		List<String> newPathes = new ArrayList<String>();
		newPathes.addAll(historyPathes);
		if(historyPathes.size()>=1){
		for(String pathItem:historyPathes)
		{
			if(pathItem.equals(historyPath))
				newPathes.remove(pathItem);
		}
		}
		if(newPathes.size()>=10)
			newPathes.remove(0);

		newPathes.add(historyPath);
		cmodel.setHistoryPathes(newPathes);
		// Display names swap every "-" for a backslash, and duplicates in the display list are
		// matched on that converted name.
		String showName=historyPath.replace("-","\\");
		OInnerObject obj=new OInnerObject(showName,0);
		
		List<OInnerObject> objs=cmodel.getCollections();
		List<OInnerObject> newobjs = new ArrayList<OInnerObject>();
		newobjs.addAll(objs);
		if(objs.size()>=1){
		for(OInnerObject o:objs)
		{
			if(o.getName().equals(showName))
				newobjs.remove(o);
		}
		}
		if(newobjs.size()>=10)
			newobjs.remove(0);
		newobjs.add(obj);
		cmodel.setCollections(newobjs);
		}
	}
	
	/**
	 * Besides the Swing size, the model's width and height are updated and arrow geometry is
	 * rebuilt, since arrow y and hotspot height depend on model height.
	 */
	public void setSize( int width ,int height)
	{
		super.setSize(width,height);
		model.setHeight(height);
		model.setWidth(width);
		reLoadArrowAreas();
	}
	
	/**
	 * Up to ten rows, the scroll pane takes the pane's own size with no border. Beyond ten, height
	 * is capped at ten item heights, e.g. 10 × 24 = 240, and a right border edge is added beside
	 * the scroll bar.
	 */
	public void updateJsPane()
	{
		if(selectorPane.getModel().getNodes().size()<=10)
		{
		  jsPane.setPreferredSize(new Dimension(selectorPane.getWidth(),selectorPane.getHeight()));
		  jsPane.setSize(new Dimension(selectorPane.getWidth(),selectorPane.getHeight()));
		  Border border=BorderFactory.createEmptyBorder(0,0,0,0);	
		  pop.setBorder(border);
		}
		else
		{
		  int height=adapter.getLocalBaseSize("OPATHSELECTOR_MENUITEM_HEIGHT")*10;
		  jsPane.setPreferredSize(new Dimension(selectorPane.getWidth(),height));
		
		  Border border=BorderFactory.createEmptyBorder(1,0,1,1);
		  pop.setBorder(border);
		}
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}
	
	/**
	 * Rebuilds the node map, segment texts and arrow geometry for a new path in the same order as
	 * construction, so app is re-derived too.
	 */
	public void changeSelector(String path)
	{
		this.setPath(path);
		this.loadNodes(path);
		this.setShowPah();
		this.initShowPath();
		this.repaint();
	}
	
	public void addFilter(OPathSelectorFilter filter)
	{
		filters.add(filter);
	}
	
	public void removeFilter(OPathSelectorFilter filter)
	{
		filters.remove(filter);
	}
	
	public List<OPathSelectorFilter> getFilters(){
		return filters;
	}
	
	}
