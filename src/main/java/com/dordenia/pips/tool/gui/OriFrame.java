/*
 * Provides a Swing panel base class that can open itself in its own JFrame, turn menu, toolbar and
 * popup actions into one overridable callback, and search a tree of named nodes. Subclasses call
 * start(), which runs init(): it enables popups, registers the panel as its own popup listener and
 * mouse listener, then runs the setGUIInit and setCustomData hooks. showView builds the frame,
 * adds the menu bar from getMenuBar and wires its items through setupActionListeners, so that
 * every action reaches CustomActionCommand. closeWindow reverses the wiring and clears
 * m_oOwnerWindow, the state shared by the title, decoration and close methods.
 */
package com.dordenia.pips.tool.gui;

import com.dordenia.pips.tool.gui.util.AWTUtilities;
import com.dordenia.pips.tool.gui.util.OriIconData;
import com.dordenia.pips.tool.gui.util.OriNodeWrapper;
import com.dordenia.pips.tool.gui.util.OriPopupMenuEvent;
import com.dordenia.pips.tool.gui.util.OriPopupMenuListener;
import com.dordenia.platform.json.JSONObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
*<b>[OriFrame.java]</b><br>
*可在独立窗口中显示的面板基类;<br>
*/
public class OriFrame extends JPanel
	implements ActionListener, MouseListener, OriPopupMenuListener
{
	/**是否弹出菜单*/
	protected boolean m_bEnablePopupMenu = false;

	/**弹出菜单事件监听*/
	protected OriPopupMenuListener m_oPopupMenuListener = null;

	/**
	 * Menu bar cached by getMenuBar; it stays null, and createMenuBar is called again on every
	 * request, while createMenuBar returns null.
	 */
	JMenuBar Menu = null;
	/**
	 * Set only by showView and cleared by closeWindow; changeTitle and SetUndecorated push their
	 * values to the frame only while this is non-null.
	 */
	protected Window m_oOwnerWindow = null;
	public JPopupMenu popup = null;
	String m_title = "Untitled";
	boolean m_bResizable = true;

	/**
	 * Set together with datatree by setHasTree; hasTree also reports true when getLeftComponent
	 * yields a JTree, even with this flag false.
	 */
	private boolean m_hasTree = false;
	JTree datatree = null;
	boolean m_bUndecorated = false;

	/**
	 * 组件创建时,用于区分不同组件的标识
	 */
	protected Object m_oComponentLabel = "OriFrame";

	/**
	 * 构造方法
	 */
	public OriFrame()
	{
		// Exceptions from the layout setup are discarded, and init is not run here, so the popup
		// and mouse wiring only exists after start().
		try
		{
			jbInit();
		} catch (Exception ex)
		{
		}
	}

	/**
	*[start]<br>
	*子类中建议重载该方法;<br>
	*必须调用该方法,否则容易出错;<br>
	*/
	public void start()
	{
		// Subclasses that override start must still reach init, or right-click popups never fire
		// because the mouse listener is never added.
		init();

	}

	private void jbInit() throws Exception
	{
		setLayout(new BorderLayout());
	}

	/**
	*[init]<br>
	*初始化函数;<br>
	*/
	void init()
	{
		// Order matters: the listener is registered before the GUI hook runs, and setCustomData
		// runs last so it can rely on the GUI set up in setGUIInit.
		setPopupMenuEnabled(true);
		addPopupMenuListener(this);

		setGUIInit();

		setCustomData();
	}

	/**
	 * 用于区分UI组件的标识
	 * */
	public void setComponentLabel(Object _label)
	{
		m_oComponentLabel = _label;
	}

	/**
	 * 获取组件的标识
	 * */
	public Object getComponentLabel()
	{
		return m_oComponentLabel;
	}

	/**
		*[setGUIInit]<br>
		*业务界面UI初始化函数;子类中覆盖;<br>
		*初始化特别界面相关定制参数;<br>
		*不需要有业务数据的初始化;<br>
		*/
	public void setGUIInit()
	{
		//overload
	}

	public void setCustomData()
	{
		//overload
	}

	/**
	 * Hook that findTreeNode calls with 1 right after it selects a matching node.
	 */
	public void setNodeSelected(int iClickCount)
	{

	}

	/**
	*[getMenuBar]<br>
	*获取菜单<br>
	*/
	public JMenuBar getMenuBar()
	{

		if( Menu == null )
		{
			Menu = createMenuBar();
		}

		return Menu;
	}

	/**
		*[createMenuBar]<br>
		*创建菜单<br>
		*/
	public JMenuBar createMenuBar()
	{
		return null;
	}

	/**
	 * Walks popups, menus, toolbars and menu bars recursively and adds this panel as
	 * ActionListener to every menu item, toolbar JButton and toolbar JComboBox found; a bare
	 * JMenuItem passed in gets the listener directly.
	 */
	protected void setupActionListeners(Object _obj)
	{
		//overload
		if( _obj instanceof JPopupMenu )
		{
			JPopupMenu popup = (JPopupMenu) _obj;
			Component oItem = null;
			for( int i = 0; popup != null && i < popup.getComponentCount(); i++ )
			{
				oItem = popup.getComponent(i);
				if( oItem instanceof JMenu )
				{
					setupActionListeners((JMenu) oItem);
				}
				else
					if( oItem instanceof JMenuItem )
					{
						JMenuItem jM = ((JMenuItem) oItem);
						jM.addActionListener(this);
					}
			}
		}

		if( _obj instanceof JMenu )
		{
			JMenu _menu = (JMenu) _obj;
			JPopupMenu oPopupMenu = _menu.getPopupMenu();
			Component oItem = null;
			JMenuItem theItem = null;
			JRadioButtonMenuItem theRadioButtonMenuItem = null;
			JCheckBoxMenuItem theCheckBoxMenuItem = null;
			int iComponentCount = oPopupMenu.getComponentCount();
			for( int i = 0; i < iComponentCount; i++ )
			{
				oItem = oPopupMenu.getComponent(i);
				if( oItem instanceof JMenu )
				{
					setupActionListeners((JMenu) oItem);
				}
				else
				{
					// Radio and check-box items are JMenuItems too, so they are excluded here to
					// keep them from getting this listener twice along with the two branches
					// below.
					if( oItem instanceof JMenuItem
							&& !(oItem instanceof JRadioButtonMenuItem)
							&& !(oItem instanceof JCheckBoxMenuItem) )
					{
						theItem = (JMenuItem) oItem;
						theItem.addActionListener(this);
					}
					if( oItem instanceof JRadioButtonMenuItem )
					{
						theRadioButtonMenuItem = (JRadioButtonMenuItem) oItem;
						theRadioButtonMenuItem.addActionListener(this);
					}
					if( oItem instanceof JCheckBoxMenuItem )
					{
						theCheckBoxMenuItem = (JCheckBoxMenuItem) oItem;
						theCheckBoxMenuItem.addActionListener(this);
					}
				}
			}
			// JMenu extends JMenuItem, so returning here stops the final JMenuItem check from also
			// adding the listener to the menu header itself.
			return;
		}
		else
			if( _obj instanceof JToolBar )
			{
				JToolBar toolBar = (JToolBar) _obj;
				int iComponentCount = toolBar.getComponentCount();
				Component element = null;
				for( int i = 0; i < iComponentCount; i++ )
				{
					element = toolBar.getComponent(i);
					if( element instanceof JButton )
					{
						((JButton) element).addActionListener(this);
					}
					if( element instanceof JComboBox )
					{
						((JComboBox) element).addActionListener(this);
					}
				}
			}
			else
				if( _obj instanceof JMenuBar )
				{
					JMenuBar MenuBar = (JMenuBar) _obj;
					int iComponentCount = MenuBar.getComponentCount();
					Component oItem = null;
					for( int i = 0; i < iComponentCount; i++ )
					{
						oItem = MenuBar.getComponent(i);
						// Every child of the menu bar is cast to JMenu, so a menu bar must hold
						// only JMenu components.
						setupActionListeners((JMenu) oItem);
					}
				}

		if( _obj instanceof JMenuItem )
		{
			((JMenuItem) _obj).addActionListener(this);
		}
	}

	/**
	 * Mirrors setupActionListeners and removes this panel as ActionListener from the same kinds of
	 * components; closeWindow uses it to unwire the menu bar.
	 */
	protected void stopActionListeners(Object _obj)
	{
		// overload
		if( _obj instanceof JPopupMenu )
		{
			JPopupMenu popup = (JPopupMenu) _obj;
			Component oItem = null;
			for( int i = 0; popup != null && i < popup.getComponentCount(); i++ )
			{
				oItem = popup.getComponent(i);
				if( oItem instanceof JMenu )
				{
					stopActionListeners((JMenu) oItem);
				}
				else
					if( oItem instanceof JMenuItem )
					{
						((JMenuItem) oItem).removeActionListener(this);
					}
			}
		}

		if( _obj instanceof JMenu )
		{
			JMenu _menu = (JMenu) _obj;
			JPopupMenu oPopupMenu = _menu.getPopupMenu();
			Component oItem = null;
			JMenuItem theItem = null;
			JRadioButtonMenuItem theRadioButtonMenuItem = null;
			JCheckBoxMenuItem theCheckBoxMenuItem = null;
			int iComponentCount = oPopupMenu.getComponentCount();
			for( int i = 0; i < iComponentCount; i++ )
			{
				oItem = oPopupMenu.getComponent(i);
				if( oItem instanceof JMenu )
				{
					stopActionListeners((JMenu) oItem);
				}
				else
				{
					if( oItem instanceof JMenuItem )
					{
						theItem = (JMenuItem) oItem;
						theItem.removeActionListener(this);
					}
					if( oItem instanceof JRadioButtonMenuItem )
					{
						theRadioButtonMenuItem = (JRadioButtonMenuItem) oItem;
						theRadioButtonMenuItem.removeActionListener(this);
					}
					if( oItem instanceof JCheckBoxMenuItem )
					{
						theCheckBoxMenuItem = (JCheckBoxMenuItem) oItem;
						theCheckBoxMenuItem.removeActionListener(this);
					}
				}
			}
			return;
		}
		else
			if( _obj instanceof JToolBar )
			{
				JToolBar toolBar = (JToolBar) _obj;
				int iComponentCount = toolBar.getComponentCount();
				Component element = null;
				for( int i = 0; i < iComponentCount; i++ )
				{
					element = toolBar.getComponent(i);
					if( element instanceof JButton )
					{
						((JButton) element).removeActionListener(this);
					}
					if( element instanceof JComboBox )
					{
						((JComboBox) element).removeActionListener(this);
					}
				}
			}
			else
				if( _obj instanceof JMenuBar )
				{
					JMenuBar MenuBar = (JMenuBar) _obj;
					int iComponentCount = MenuBar.getComponentCount();
					Component oItem = null;
					for( int i = 0; i < iComponentCount; i++ )
					{
						oItem = MenuBar.getComponent(i);
						stopActionListeners((JMenu) oItem);
					}
				}

		if( _obj instanceof JMenuItem )
		{
			((JMenuItem) _obj).removeActionListener(this);
		}
	}

	/**
		*[setHasTree]<br>
		*设置是否为TREE类型<br>
		*/
	public void setHasTree(boolean hastree, JTree _datatree)
	{
		m_hasTree = hastree;
		datatree = _datatree;
	}

	/**
		*[hasTree]<br>
		*是否为TREE类型<br>
		*/
	public boolean hasTree()
	{
		//直接赋值的
		if( m_hasTree )
		{
			return true;
		}
		//从左侧组件判断的
		Object o = getLeftComponent();
		if( o != null && o instanceof JTree )
		{
			return true;
		}
		return false;
	}

	public JTree getTree()
	{
		return datatree;
	}

	/**
	 * <p>
	 * 返回左侧组件
	 * </p>
	 * 
	 * @return 组件对象
	 */
	public Component getLeftComponent()
	{
		return datatree;
	}

	/**
	 * <p>
	 * 返回右侧组件
	 * </p>
	 * 
	 * @return 组件对象
	 */
	public Component getRightComponent()
	{
		return null;
	}

	/**
		*[findTreeNode]<br>
		*树节点查找<br>
		*/
	public int findTreeNode(String nodename, int iType) //iType=1从当前选中节点往下,其他从根节点开始
	{
		// Matching is a case-insensitive substring test, e.g. "AB" matches a node shown as "xabc";
		// nodename must not be null.
		String nodename1 = nodename.toLowerCase();

		//overload
		Object o = getLeftComponent();
		if( o != null && o instanceof JTree )
		{
			JTree datatree1 = (JTree) o;
			DefaultTreeModel treeModel = (DefaultTreeModel) datatree1.getModel();
			//获取root
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) (treeModel
					.getRoot());
			// With iType 1 the search starts from the selected node instead of the root; without a
			// selection it returns 1 at once.
			if( iType == 1 )
			{
				// iType 1 needs a selected path; with no selection this path is null and the
				// search reports not found.
				TreePath selPath = datatree1.getSelectionPath();
				if( selPath == null )
				{
					return 1;
				}
				node = (DefaultMutableTreeNode) selPath
						.getLastPathComponent();
			}
			int findResult = 1;
			// Every node's user object must be an OriIconData; nodes whose wrapped object is not
			// an OriNodeWrapper are skipped, not matched.
			Object object = ((OriIconData) node.getUserObject())
					.getObject();
			if( object instanceof OriNodeWrapper )
			{
				String name = ((OriNodeWrapper) ((OriIconData) node
						.getUserObject()).getObject()).toString().toLowerCase();
				if( name != null && name.indexOf(nodename1) >= 0 )
				{
					if( iType == 1 )
					{
						// In mode 1 a match on the starting node is recorded as -1 and the search
						// moves past it; -1 is returned only if no later node matches.
						findResult = -1;
					}
					else
					{
						datatree1.setSelectionPath(new TreePath(node.getPath()));
						datatree1.scrollPathToVisible(new TreePath(node
								.getPath()));
						datatree1.expandPath(new TreePath(node.getPath()));

						findResult = 0;
						setNodeSelected(1);
						return findResult;
					}

				}
			}
			//获取下面的节点
			DefaultMutableTreeNode nextnode = node.getNextNode();

			while( nextnode != null )
			{
				object = ((OriIconData) nextnode.getUserObject())
						.getObject();
				if( object instanceof OriNodeWrapper )
				{
					String name = ((OriNodeWrapper) ((OriIconData) nextnode
							.getUserObject()).getObject()).toString()
							.toLowerCase();
					if( name != null && name.indexOf(nodename1) >= 0 )
					{
						datatree1.setSelectionPath(new TreePath(nextnode
								.getPath()));
						datatree1.scrollPathToVisible(new TreePath(nextnode
								.getPath()));
						datatree1.expandPath(new TreePath(nextnode.getPath()));

						findResult = 0;
						setNodeSelected(1);
						break;
					}
				}
				nextnode = nextnode.getNextNode();
			}

			// 0 means a node was selected, scrolled into view and expanded; 1 means no match or no
			// JTree on the left; -1 is the mode-1 case above.
			return findResult;
		}
		return 1;
	}

	/**
	 * 设置弹出菜单控制
	 * @param _enable 为true表示可以弹出菜单
	 */
	public void setPopupMenuEnabled(boolean _enable)
	{
		m_bEnablePopupMenu = _enable;
	}

	/**
	*[setPopupMenu]<br>
	*设置弹出菜单<br>
	*/
	public void setPopupMenu(JSONObject obj, MouseEvent e)
	{
		//overload
		popup = null;
	}

	/**
	 * Asks the registered listener for a menu with the source, this panel's label and the click
	 * point; a null listener or a null menu shows nothing, which is the case with the default
	 * setupPopupMenu.
	 */
	protected void showPopupMenuAt(Object obj, int x, int y)
	{
		//展示弹出菜单
		if( m_oPopupMenuListener == null )
		{
			return;
		}
		OriPopupMenuEvent oEvent = new OriPopupMenuEvent(obj,
				m_oComponentLabel, new Point(x, y));
		JPopupMenu oPopupMenu = m_oPopupMenuListener.setupPopupMenu(oEvent);
		if( oPopupMenu == null )
		{
			return;
		}
		Component oItem = null;
		int iComponentCount = oPopupMenu.getComponentCount();
		for( int i = 0; i < iComponentCount; i++ )
		{
			oItem = oPopupMenu.getComponent(i);
			// Each top-level entry is wired one by one, so a returned JMenu is handled recursively
			// and a plain item is handled directly.
			setupActionListeners(oItem);
		}
		// The event source must be a Component, since the menu is positioned relative to it.
		oPopupMenu.show((Component) obj, x, y);
	}

	/**
	*[changeTitle]<br>
	*改变标题<br>
	*/
	public void changeTitle(String _title)
	{
		// Unlike setTitle, this also updates the title of a JFrame that is already open.
		m_title = _title;
		if( m_oOwnerWindow != null )
		{
			if( m_oOwnerWindow instanceof JFrame )
			{
				((JFrame) m_oOwnerWindow).setTitle(_title);
			}
			m_oOwnerWindow.repaint();
		}
	}

	public String getTitle()
	{
		return m_title;
	}

	/**
	 * Only stores the title; it reaches a frame only when showView next reads it.
	 */
	public void setTitle(String strTitle)
	{
		m_title = strTitle;
	}

	public boolean isResizable()
	{
		return m_bResizable;
	}

	public void setResizable(boolean bFalg)
	{
		m_bResizable = bFalg;
	}

	/**
	*[closeWindow]<br>
	*关闭窗口<br>
	*/
	public void closeWindow()
	{
		// Hides and disposes the owner window, then unwires the menu bar so that its items stop
		// calling this panel.
		if( m_oOwnerWindow != null )
		{
			m_oOwnerWindow.removeAll();
			m_oOwnerWindow.setVisible(false);
			JMenuBar menu = getMenuBar();
			if( menu != null )
			{
				stopActionListeners(menu);
			}
			m_oOwnerWindow.dispose();
			// Once this reset has run, later calls do nothing, so receiving both the closing and
			// closed notifications is harmless.
			m_oOwnerWindow = null;
		}
	}

	public boolean IsUndecorated()
	{
		return m_bUndecorated;
	}

	public void SetUndecorated(boolean _bUndecorated)
	{
		m_bUndecorated = _bUndecorated;

		// Swing accepts setUndecorated only while the frame is not displayable, so this is meant
		// for a frame that has not been shown yet.
		if( m_oOwnerWindow != null )
		{
			if( m_oOwnerWindow instanceof JFrame )
			{
				((JFrame) m_oOwnerWindow).setUndecorated(m_bUndecorated);
			}
		}
	}

	public Dimension getFrameSize()
	{
		return null;
	}

	public void showView()
	{
		// Each call creates a new frame and replaces the stored owner; the panel is moved into it
		// as the center component.
		JFrame frame = new JFrame();
		m_oOwnerWindow = frame;

		String strTitle = getTitle();
		frame.setTitle(strTitle);

		frame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				closeWindow();
			}

			@Override
			public void windowClosed(WindowEvent e)
			{
				closeWindow();
			}
		});
		frame.getRootPane().getContentPane().setLayout(new BorderLayout());
		frame.getRootPane().getContentPane().add((JPanel) this, "Center");

		JMenuBar menu = getMenuBar();
		if( menu != null )
		{
			frame.setJMenuBar(menu);
			// The menu bar is wired only when present; closeWindow later removes the same
			// listeners.
			setupActionListeners(menu);
		}
		frame.setResizable(isResizable());

		frame.setUndecorated(IsUndecorated());

		frame.pack();
		// Centering uses the packed size; a size from getFrameSize is applied afterwards, so an
		// override larger than the packed size leaves the frame off center.
		AWTUtilities.centreOnWindow((Window) frame.getParent(), frame);

		Dimension dSize = getFrameSize();
		if( dSize != null )
		{
			frame.setSize(dSize);
		}

		// The default close action is disabled so that closing always goes through the window
		// listener and closeWindow.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Every action from wired menu items, toolbar buttons and combo boxes ends up in
		// CustomActionCommand.
		CustomActionCommand(e);
	}

	void setDoubleClick()
	{
		//overload 以便子类重载
	}

	public void setLeftClick()
	{
	}

	/**
	*[CustomActionCommand]<br>
	*自定义事件回调<br>
	*/
	public void CustomActionCommand(ActionEvent _event)
	{
	}

	public void mouseClicked(MouseEvent _event)
	{
		// The modifiers must equal the left-button mask exactly, so a click with Shift or Ctrl
		// held calls neither hook.
		if( _event.getModifiers() == InputEvent.BUTTON1_MASK )
		{
			if( _event.getClickCount() == 2 )
			{
				setDoubleClick();
			}
			else
				if( _event.getClickCount() == 1 )
				{
					setLeftClick();
				}
		}
	}

	public JPopupMenu setupPopupMenu(OriPopupMenuEvent _event)
	{
		return null;
	}

	public void addPopupMenuListener(OriPopupMenuListener _listener)
	{
		// Also adds this panel as a mouse listener, which is what lets mouseReleased open popups.
		m_oPopupMenuListener = _listener;
		addMouseListener(this);
	}

	public void removePopupMenuListener()
	{
		m_oPopupMenuListener = null;
		removeMouseListener(this);
	}

	//MouseEvent
	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent _event)
	{
		// Exact match on the right-button mask: a right-click with any modifier key held opens no
		// popup.
		if( _event.getModifiers() == InputEvent.BUTTON3_MASK )
		{
			//右键弹框事件
			Object obj = _event.getSource();
			showPopupMenuAt(obj, _event.getX(), _event.getY());
		}
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}
}
