/*
 * Base panel for data-entry dialogs: subclasses override hooks to fill, check and read the form,
 * and showView wraps the panel in a new JDialog. start runs setGUIInit and then setCustomData. On
 * OK, actionPerformed_Ok checks the form, reads it with getDataFromGui and optionally runs a named
 * Service with that data; on success it records the data and closes the window. The dialog type
 * chooses the title prefix and whether controls are made read-only. m_oOwnerWindow is shared by
 * showView, changeTitle and closeWindow.
 */
package com.dordenia.pips.tool.gui;

import com.dordenia.pips.tool.gui.util.AWTUtilities;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

// **********************************************************************
/**
 * 对话框面板的基类,设置显示总控类
 */
public class OriConfDlg extends JPanel implements ActionListener
{
	Font font = new java.awt.Font("微软雅黑", 0, 14);

	String m_strServiceName = null; // 服务名称
	boolean m_bOk = false; // 是否确认ok

	protected Window m_oOwnerWindow = null; // 对应该类的顶级窗口
	/**
	 * Passed to checkGuiData when OK is pressed; 3 is the OK-pressed type in checkGuiData's
	 * contract.
	 */
	int END_CHECK = 3; // 默认结束时，界面检查

	/**
	 * 运行类型
	 * 
	 */
	// 模式对话框
	public static final int MODAL_DIALOG = 2;
	// 非模式对话框
	public static final int MODELESS_DIALOG = 3;

	/**
	 * 对话框类型
	 * 
	 */
	// 添加
	public static final int DLGTYPE_ADD = 0;
	// 修改
	public static final int DLGTYPE_MODIFY = 1;
	// 属性(只读)
	public static final int DLGTYPE_PROPERTY = 2;
	// 设置
	public static final int DLGTYPE_SET = 3;

	// 服务执行结果数据
	Object m_oResult = null;

	/**
	 * Set only after a successful OK, to the object getDataFromGui returned.
	 */
	Object m_guiData = null;
	int m_iDlgType = DLGTYPE_ADD; // 默认为添加

	String m_title = "Untitled"; // 窗口标题
	int m_iDisplayType = MODAL_DIALOG; // 默认显示方式为模式对话框

	boolean m_bResizable = true; // 是否可缩放窗口

	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JScrollPane m_scrpDescr = new JScrollPane();
	JPanel panel1 = new JPanel();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	OriButton m_OKButton = new OriButton();
	JTextArea m_txtInfo = new JTextArea();

	// **********************************************************************
	public OriConfDlg()
	{
		this(false);
	} // End: OriConfDlg()

	public OriConfDlg(boolean bflag)
	{
		// Overrides the field default of true, so a dialog is not resizable unless
		// setResizable(true) is called before showView.
		setResizable(false);

		// Only true builds the built-in detail layout; a failure there is logged and the panel
		// stays partly built.
		if (bflag)
		{
			try
			{
				jbInit();
			}
			catch (Exception e)
			{
				OriLog.getLogger(this.getClass()).error(OriLog.logStack(e));
			}
		}
	}

	// **********************************************************************
	/**
	 * 启动界面
	 * 
	 */
	public void start()
	{
		init();
	} // End: start()

	// **********************************************************************
	/**
	 * 窗口初始化( 初始化计算环境, 绘制GUI)
	 */
	void init()
	{
		// The subclass hooks run in this order: controls first, then their data.
		setGUIInit();
		setCustomData();
	} // End: init()

	// **********************************************************************
	public void setGUIInit()
	{
	} // End: setGUIInit()

	// **********************************************************************
	public void setCustomData()
	{
	} // End: setCustomData()

	// **********************************************************************
	public void actionPerformed_Cancel(ActionEvent e)
	{
		closeWindow();
	} // End: actionPerformed_Cancel()

	// **********************************************************************
	public void actionPerformed_Ok(ActionEvent e)
	{
		actionPerformed_Ok(e, true);
	} // end: actionPerformed_Ok()

	// **********************************************************************
	public void setServiceName(String strServiceName)
	{
		m_strServiceName = strServiceName;
	} // end: setServiceName()

	// **********************************************************************
	public Object getGuiData()
	{
		return m_guiData;
	} // End: getGuiData()

	// **********************************************************************
	public String getServiceName()
	{
		return m_strServiceName;
	} // end: getServiceName()

	// **********************************************************************
	public boolean actionPerformed_Ok(ActionEvent e, boolean bCloseWindow)
	{
		// 如果是关闭按钮事件也支持，直接返回
		Object obj = e.getSource();
		if (obj instanceof OriButton)
		{
			// A click on a button labelled 关闭 is treated as cancel, which also covers a 确认 button
			// that property mode has relabelled.
			JButton btn = (JButton) e.getSource();

			if (btn.getText().equals("关闭"))
			{
				actionPerformed_Cancel(e); // 调用取消接口
				return true;
			}

			btn = null;
		}

		// Validation and then data retrieval each abort with false and leave the window open; a
		// check message is shown to the user as a warning.
		String strCheck = checkGuiData(END_CHECK);
		if (strCheck != null)
		{
			OriPrintf.OPTION_WARNING_MESSAGE(this, strCheck);
			return false;
		}

		Object vData = getDataFromGui(); // 取界面数据
		if (vData == null)
		{
			return false;
		}

		String strServiceName = getServiceName(); // 获得服务名称
		// With no service name the data is accepted as is. Otherwise any exception from the
		// service shows its message and keeps the dialog open, and m_oResult keeps its previous
		// value.
		if (strServiceName != null && strServiceName.length() > 0)
		{
			try
			{
				m_oResult = Service.execute(strServiceName, vData);
				OriPrintf.OPTION_SUCCEED(this, null);
			}
			catch (Exception ex)
			{
				OriPrintf.OPTION_WARNING_MESSAGE(this, ex.getMessage());

				return false;
			}
		} // end: if(strServiceName != null...

		// Success is recorded before closing, so isOpertionOk and getGuiData report it as soon as
		// a modal showView returns.
		m_bOk = true;

		m_guiData = vData;
		if (bCloseWindow) closeWindow();

		return true;
	} // End: actionPerformed_Ok()

	// **********************************************************************
	/**
	 * 获得服务执行结果( 仅当服务存在时有效 )
	 * 
	 * @return 服务执行结果
	 */
	public Object getResultData()
	{
		return m_oResult;
	} // end: getResultData()

	// **********************************************************************
	public Object getCustomData()
	{
		return null;
	} // End: getCustomData()

	// **********************************************************************
	public Object getDataFromGui()
	{
		return null;
	} // end: getDataFromGui()

	// **********************************************************************
	/**
	 * 设置控件值
	 */
	public void setDataToGui(JSONObject obj)
	{

	} // end: setDataToGui()

	// **********************************************************************
	/**
	 * 检查Gui数据是否合法
	 * 
	 * @param iType(1:开始检查;2:结束检查;3:ok按下)
	 * @return null为正确,others为错误信息
	 */
	public String checkGuiData(int iType)
	{
		// Every type returns null here, so the base class accepts all input; a subclass returns a
		// message to block the action.
		if (iType == 1)
		{
		} // 开始检查
		else if (iType == 2)
		{
		} // 结束检查
		else if (iType == 3)
		{
		} // OK按下
		else
		{
		}

		return null;
	} // end: checkGuiData()

	// **********************************************************************
	/**
	 * 改变窗口的Title
	 * 
	 * @param _title
	 *            String 标题
	 */
	public void changeTitle(String _title)
	{
		// Unlike setTitle, this also updates a dialog already on screen, and it does not add the
		// 新建 or 修改 prefix that showView applies.
		m_title = _title;

		if (m_oOwnerWindow != null)
		{
			if (m_oOwnerWindow instanceof Dialog)
			{
				((Dialog) m_oOwnerWindow).setTitle(_title);
			}

			m_oOwnerWindow.repaint();
		}
	} // end: changeTitle()

	// **********************************************************************
	public String getTitle()
	{
		return m_title;
	} // end: getTitle()

	// **********************************************************************
	public void setTitle(String strTitle)
	{
		// Only stored; it takes effect when showView builds the dialog.
		m_title = strTitle;
	} // End: setTitle()

	// **********************************************************************
	public void closeWindow()
	{
		// Clearing m_oOwnerWindow makes later calls do nothing, so the windowClosing and
		// windowClosed handlers can both call this.
		if (m_oOwnerWindow != null)
		{
			m_oOwnerWindow.removeAll();
			m_oOwnerWindow.setVisible(false);
			m_oOwnerWindow.dispose();

			m_oOwnerWindow = null;
		}
	} // End: closeWindow()

	// **********************************************************************
	public void setDlgType(int _type)
	{
		m_iDlgType = _type;
	} // end: setDlgType()

	// **********************************************************************
	public int getDisplayMode()
	{
		return m_iDisplayType;
	} // end: getDisplayMode()

	// **********************************************************************
	public void setDisplayMode(int iDisplayType)
	{
		m_iDisplayType = iDisplayType;
	} // end: setDisplayMode()

	// **********************************************************************
	public int getDlgType()
	{
		return m_iDlgType;
	} // end: getDlgType()

	// **********************************************************************
	public boolean isResizable()
	{
		return m_bResizable;
	} // end: isResizable()

	// **********************************************************************
	public void setResizable(boolean bFalg)
	{
		m_bResizable = bFalg;
	} // end: setResizable()

	// **********************************************************************
	/**
	 * 显示界面
	 */
	public void showView()
	{
		JDialog dialog;

		// A fresh dialog is created on each call and becomes the owner window used by closeWindow
		// and changeTitle.
		dialog = new JDialog();

		m_oOwnerWindow = dialog;

		String strTitle = getTitle();
		int iWindowType = getDlgType();

		if (strTitle != null)
		{
			// Only the add and modify types get a prefix; for example, title 用户 with
			// DLGTYPE_MODIFY becomes 修改-用户, while the property and set types keep the plain title.
			if (iWindowType == DLGTYPE_ADD)
			{
				strTitle = "新建-" + strTitle;
			}
			else if (iWindowType == DLGTYPE_MODIFY)
			{
				strTitle = "修改-" + strTitle;
			}

			dialog.setTitle(strTitle);
		}

		if (getDisplayMode() == MODAL_DIALOG) // 模式对话框
		{
			dialog.setModal(true); // 模式对话框
		}
		else
		{
			dialog.setModal(false);
		}

		// Runs before the panel is placed in the dialog and passes false, so controls become
		// read-only or disabled.
		if (getDlgType() == DLGTYPE_PROPERTY) // 将控件都设置为只读
		{
			setGuiStatu_Property(this, false); // 属性
		}

		dialog.addWindowListener(new WindowAdapter()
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

		dialog.setResizable(isResizable());

		dialog.getRootPane().getContentPane().setLayout(new BorderLayout());
		dialog.getRootPane().getContentPane()
				.add(this, BorderLayout.CENTER);

		dialog.pack();

		AWTUtilities.centreOnScreen(dialog);
		// The title-bar close therefore does nothing by itself; the windowClosing handler calls
		// closeWindow instead.
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// For a modal dialog this call blocks until the dialog is hidden, so results can be read
		// right after showView returns.
		dialog.setVisible(true);
	} // end: showView()

	// **********************************************************************
	// Component initialization.
	private void jbInit() throws Exception
	{
		setLayout(new BorderLayout());

		setDisplayMode(MODAL_DIALOG);
		// The detail view is a modal property dialog titled 详细信息 whose single button, 关闭, cancels.
		setDlgType(OriConfDlg.DLGTYPE_PROPERTY);

		setTitle("详细信息");

		this.setFont(font);

		m_scrpDescr.setPreferredSize(new Dimension(420, 400));
		m_scrpDescr.setMinimumSize(new Dimension(420, 400));
		panel1.setLayout(gridBagLayout1);
		panel1.setMinimumSize(new Dimension(600, 490));
		panel1.setPreferredSize(new Dimension(600, 490));
		this.setMinimumSize(new Dimension(600, 500));
		this.setPreferredSize(new Dimension(600, 500));
		// Replaces the BorderLayout set above; the add calls below pass GridBagConstraints, which
		// need this GridBag layout.
		this.setLayout(gridBagLayout2);

		m_OKButton.setMaximumSize(new Dimension(70, 24));
		m_OKButton.setMinimumSize(new Dimension(70, 24));
		m_OKButton.setPreferredSize(new Dimension(70, 24));
		m_OKButton.setMargin(new Insets(2, 14, 2, 14));
		m_OKButton.setText("关闭");
		m_OKButton.setFont(font);

		m_txtInfo.setToolTipText("");
		m_txtInfo.setLineWrap(true);
		m_txtInfo.setText("");
		m_txtInfo.setFont(font);

		this.add(panel1, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 40, 0));
		panel1.add(m_scrpDescr, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(10, 10, 10, 10), 0, 0));
		m_scrpDescr.getViewport().add(m_txtInfo, null);

		panel1.add(m_OKButton, new GridBagConstraints(1, 0, 1, 1, 0, 0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 0, 10, 10), 0, 0));
		m_OKButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				actionPerformed_Cancel(e);
			}
		});
	}

	// **********************************************************************
	/**
	 * 控制界面组件状态(迭代算法)
	 * 
	 * @param obj
	 *            Container 容器
	 */
	public void setGuiStatu_Property(Container obj, boolean bflay)
	{
		// Walks the direct children. When bflay is false in property mode, 取消 and 关闭 buttons are
		// hidden and 确认 is relabelled 关闭. Other buttons are disabled and text components made
		// non-editable.
		int iComponent = obj.getComponentCount();
		for (int i = 0; i < iComponent; i++)
		{
			Component comp = obj.getComponent(i);

			if ((comp instanceof JTextComponent)
					|| (comp instanceof AbstractButton))
			{
				if (comp instanceof JButton)
				{
					JButton btn = (JButton) comp;
					String stxt = btn.getText();
					if ((stxt.equals("取消") || stxt.equals("关闭"))
							&& getDlgType() == DLGTYPE_PROPERTY)
					{
						if (!bflay) comp.setVisible(bflay);
					}
					else
					{
						if (stxt.equals("确认") && getDlgType() == DLGTYPE_PROPERTY)
						{
							btn.setText("关闭");
						}
						else
						{
							comp.setEnabled(bflay);
						}
					}
				} // end: if(comp instanceof JButton)
				else if (comp instanceof JTextComponent)
				{
					((JTextComponent) comp).setEditable(bflay);
				}
				else
				{
					comp.setEnabled(bflay);
				}
			} // end: if((comp instanceof JTextComponent)...
			else
			{
				// An OriPanel gets setMust and then still falls through to the type checks below.
				if (comp instanceof OriPanel) ((OriPanel) comp).setMust(bflay);

				// Combo boxes, trees and lists are only enabled or disabled, without visiting
				// their children; other Swing components are recursed into as containers.
				if (comp instanceof JComboBox)
				{
					((JComboBox) comp).setEnabled(bflay);
				}
				else if (comp instanceof JTree)
				{
					((JTree) comp).setEnabled(bflay);
				}
				else if (comp instanceof JList)
				{
					((JList) comp).setEnabled(bflay);
				}
				else if (comp instanceof JComponent)
				{
					Container sub = (Container) comp;
					setGuiStatu_Property(sub, bflay);
				}
			} // end if(comp instanceof JComponent)
		} // end: for(int i=0; i<iComponent; i++)

		// Runs at the end of each recursive call, so the hook fires once for every container
		// visited, not once per dialog.
		setGuiStatus_Property(); // 子类可重载
	} // end: setGuiStatu_Property()

	// **********************************************************************
	/**
	 * 当GUI为属性模式时，设置自己的GUI状态(需子类Override)
	 */
	public void setGuiStatus_Property()
	{

	} // end: setGuiStatus_Property()

	// **********************************************************************
	// 依附面板区域显示的缺省信息
	public void setDefailInfo(String s)
	{
		// Writes the text area that jbInit adds to the panel, so it only shows when the panel was
		// built with bflag true.
		m_txtInfo.setText(s);
		repaint();

	} // end: setDefailInfo()

	// **********************************************************************
	/**
	 * 返回处理结果(处理服务等)
	 * 
	 * @return boolean 是否正确
	 */
	public boolean isOpertionOk()
	{
		// True only after actionPerformed_Ok has passed the check, read the data and, if named,
		// run the service without error.
		return m_bOk;
	} // End: isOpertionOk()

	// **********************************************************************
	/**
	 * 动作处理
	 * 
	 * @param _event
	 *            事件
	 */
	public void CustomActionCommand(ActionEvent _event)
	{

	} // End: CustomActionCommand()

	// **********************************************************************
	/**
	 * 事件处理
	 * 
	 * @param e
	 *            事件 落实ActionListener
	 */
	public void actionPerformed(ActionEvent e)
	{
		// 由子事件处理类处理
		CustomActionCommand(e);
	} // End: actionPerformed()

} // End: class OriConfDlg
