/*
 * The main window shown after login: it builds a toolbar and menus, hosts a tabbed pane whose
 * first tab is the info-snippet management panel, and routes every action command to a dialog, a
 * new tab or a tab operation. Buttons, menu items and the tab popup all feed
 * CustomActionCommand(ActionEvent), which handles refresh and find itself and hands the other
 * commands to CustomActionCommand(String). Tabs opened by a command are recorded in m_appname
 * under their operation id, so repeating the command reselects the tab instead of opening a copy.
 * Closing a tab reads that id back from the tab's close icon and removes the entry. closeWindow
 * logs the user out and then notifies threads waiting on this frame's monitor.
 */
package com.dordenia.pips.client;

import com.dordenia.pips.client.service.TestServicePanel;
import com.dordenia.pips.tool.gui.DecorateColorPanel;
import com.dordenia.pips.tool.gui.FindTreeNodeDlg;
import com.dordenia.pips.tool.gui.OriButton;
import com.dordenia.pips.tool.gui.OriFrame;
import com.dordenia.pips.tool.gui.OriMainTabbedPane;
import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.pips.tool.gui.OriPanel;
import com.dordenia.pips.tool.gui.OriTabbedPane;
import com.dordenia.pips.tool.gui.util.OriImageIcon;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.object.SystemInfo;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import org.apache.log4j.Logger;

public class OriPIPSMainFrame extends OriFrame {

	/**
	 * Screen size less 110 pixels of height, set by jbInit as both the minimum and the preferred
	 * size.
	 */
	Dimension framesize = null;
	Logger log = OriLog.getLogger(this.getClass());

	/**
	 * font is used for the top-level menu titles and font1 for the menu items.
	 */
	Font font = new Font("微软雅黑", Font.PLAIN, 16);
	Font font1 = new Font("微软雅黑", Font.PLAIN, 14);
	Color lineColor = new Color(132, 187, 233);

	/**
	 * Fills the CENTER region and holds the application tab pane.
	 */
	OriPanel m_pnlMainMgt = new DecorateColorPanel();
	OriMainTabbedPane m_tpnlApp = new OriMainTabbedPane();
	/**
	 * Logged-in user record; "lname" is sent on logout and "uname" is shown in prompts. logout
	 * sets it to null, and closeWindow then does nothing.
	 */
	JSONObject m_user = null;
	/**
	 * Maps an operation id to the tab component opened for it; addTab adds entries and
	 * closeSelectedPane removes them.
	 */
	JSONObject m_appname = new JSONObject();

	// 页签右击菜单
	javax.swing.JPopupMenu popup1 = null;
	
	// 信息片段树管理面板
	PercMainFrame m_ismgt = new PercMainFrame();

	/**
	 * jbInit must run before the tab pane is placed in m_pnlMainMgt, because it sets that panel's
	 * BorderLayout. The frame listens for mouse events on the tab pane so that mouseClicked can
	 * handle close icons and the right-click popup.
	 */
	public OriPIPSMainFrame(JSONObject user) {
		m_user = user;
		jbInit();
		start();
		m_pnlMainMgt.add(m_tpnlApp);
		m_tpnlApp.addMouseListener(this);
		m_tpnlApp.addTab("信息片段管理", m_ismgt);
		m_ismgt.setName("感知结构");
		repaint();
	}

	public void setCustomData() {
		this.setTitle("个人全息感知信息库应用");
		this.setResizable(true);
	}

	/**
	 * Places the toolbar at NORTH and the management panel at CENTER, and sizes the window from
	 * the screen.
	 */
	private void jbInit() {

		this.setLayout(new BorderLayout());
		m_pnlMainMgt.setLayout(new BorderLayout());

		// 获取缺省工具箱
		Toolkit tk = Toolkit.getDefaultToolkit();
		// 获取屏幕的尺寸
		Dimension d = tk.getScreenSize();
		// 窗口高度比屏幕略小
		d.height = d.height - 100;
		// With the previous subtraction the height becomes the screen height minus 110. For
		// example, a 1920x1080 screen gives 1920x970, and the frame cannot be shrunk below that.
		d.height = d.height - 10;
		framesize = d;
		this.setMinimumSize(d);
		this.setPreferredSize(d);

		// add the module buttons
		JToolBar toolbar = this.getOtherBar();

		this.add(toolbar, BorderLayout.NORTH);
		this.add(m_pnlMainMgt, BorderLayout.CENTER);

	}

	/**
	 * Any exception from the logout service call is swallowed, so m_user is still cleared when the
	 * call fails.
	 */
	private void logout() {
		try {
			JSONObject user = new JSONObject();
			user.put("lname", m_user.optString("lname"));
			Service.execute("PIPSSysService.userLogout", user);
		} catch (Exception ex) {
		}
		m_user = null;
	}

	/**
	 * Returns at once when no user is logged in, so a second close after logout is a no-op. The
	 * user must confirm before the logout happens. The notify runs under the frame's own lock, as
	 * Object.notify requires, and wakes one thread waiting on this frame.
	 */
	public void closeWindow() {
		if (m_user == null) {
			return;
		} else {
			if (!OriPrintf
					.OPTION_QUESTION(this, "确定<" + m_user.optString("uname")
							+ ">用户登出？")) {
				return;
			}
			logout();
			super.closeWindow();
			synchronized (this) {
				this.notify();
			}
		}
	}

	/***
	 * 菜单工具栏 用户管理 > update_user_pwd 修改用户信息 system_task 查看系统任务
	 * system_config 系统参数管理 test_service 查看测试情况 user_logout 用户登出
	 * 时间阶段管理 > update_timeperiod 设置时间阶段参数 close_current_timeperiod
	 * 结束当前时间阶段 update_percstruct 设置信息库结构 set_pipstemplate 配置信息库模板
	 * 信息库管理 > pips_backup 库备份与恢复 pips_search 信息库搜索 pips_recover 库回收站
	 * pips_recent 解密已删除的文件 dordenia_download 产品下载
	 */
	public JMenuBar createMenuBar() {

		// Each item's action command must match a string tested in CustomActionCommand(String);
		// the match ignores case. Every item is followed by a separator, so each menu also ends
		// with one.
		JMenuBar menu = new JMenuBar();

		// 用户管理
		JMenu usermenu = new JMenu();
		usermenu.setFont(font);
		usermenu.setText("用户管理");
		menu.add(usermenu);

		JMenuItem item = new JMenuItem();
		item.setFont(font1);
		item.setText("修改用户信息");
		item.setActionCommand("update_user_pwd");
		usermenu.add(item);
		usermenu.addSeparator();

		item = new JMenuItem();
		item.setFont(font1);
		item.setText("查看系统任务");
		item.setActionCommand("system_task");
		usermenu.add(item);
		usermenu.addSeparator();

		item = new JMenuItem();
		item.setFont(font1);
		item.setText("系统参数管理");
		item.setActionCommand("system_config");
		usermenu.add(item);
		usermenu.addSeparator();

		item = new JMenuItem();
		item.setFont(font1);
		item.setText("查看测试情况");
		item.setActionCommand("test_service");
		usermenu.add(item);
		usermenu.addSeparator();

		item = new JMenuItem();
		item.setFont(font1);
		item.setText("用户登出");
		item.setActionCommand("user_logout");
		usermenu.add(item);
		usermenu.addSeparator();

		// 时间阶段管理
		JMenu tpmenu = new JMenu();
		tpmenu.setFont(font);
		tpmenu.setText("时间阶段管理");
		menu.add(tpmenu);

		item = new JMenuItem();
		item.setFont(font1);
		item.setText("设置时间阶段参数");
		item.setActionCommand("update_timeperiod");
		tpmenu.add(item);
		tpmenu.addSeparator();

		item = new JMenuItem();
		item.setFont(font1);
		item.setText("结束当前时间阶段");
		item.setActionCommand("close_current_timeperiod");
		tpmenu.add(item);
		tpmenu.addSeparator();

		item = new JMenuItem();
		item.setFont(font1);
		item.setText("设置信息库结构");
		item.setActionCommand("update_percstruct");
		tpmenu.add(item);
		tpmenu.addSeparator();

		item = new JMenuItem();
		item.setFont(font1);
		item.setText("配置信息库模板");
		item.setActionCommand("set_pipstemplate");
		tpmenu.add(item);
		tpmenu.addSeparator();

		// 信息库管理
		JMenu pipsmenu = new JMenu();
		pipsmenu.setFont(font);
		pipsmenu.setText("信息库管理");
		menu.add(pipsmenu);

		item = new JMenuItem();
		item.setFont(font1);
		item.setText("信息库备份/恢复");
		item.setActionCommand("pips_backup");
		pipsmenu.add(item);
		pipsmenu.addSeparator();

		item = new JMenuItem();
		item.setFont(font1);
		item.setText("信息库搜索");
		item.setActionCommand("pips_search");
		pipsmenu.add(item);
		pipsmenu.addSeparator();

		item = new JMenuItem();
		item.setFont(font1);
		item.setText("信息库回收站");
		item.setActionCommand("pips_recover");
		pipsmenu.add(item);
		pipsmenu.addSeparator();

		item = new JMenuItem();
		item.setFont(font1);
		item.setText("解密已删除文件内容");
		item.setActionCommand("pips_recent");
		pipsmenu.add(item);
		pipsmenu.addSeparator();

		item = new JMenuItem();
		item.setFont(font1);
		item.setText("Cydow产品下载");
		item.setActionCommand("dordenia_download");
		pipsmenu.add(item);
		pipsmenu.addSeparator();

		return menu;
	}

	/**
	 * Only OriButton and JMenuItem sources supply an operation id; any other source leaves it
	 * empty, and that empty id goes to the string dispatch.
	 */
	public void CustomActionCommand(ActionEvent _event) {
		Object oTarget = _event.getSource();
		String sOpertionId = "";

		if (oTarget instanceof OriButton) {
			OriButton obj = (OriButton) oTarget;
			sOpertionId = obj.getActionCommand();
		}
		if (oTarget instanceof JMenuItem) {
			JMenuItem obj = (JMenuItem) oTarget;
			sOpertionId = obj.getActionCommand();
		}

		log.debug("OriPIPSMainFrame command = " + sOpertionId);

		// Find opens a tree-node search dialog only when the selected tab is an OriFrame that has
		// a tree; every other case returns without action.
		if (sOpertionId.equalsIgnoreCase("OPEN_FIND_WINDOW")) {
			Component pnl = (Component) m_tpnlApp.getSelectedComponent();
			if (pnl == null) {
				return;
			} else if (pnl instanceof OriFrame) {
				if (((OriFrame) pnl).hasTree()) {
					FindTreeNodeDlg dlg = new FindTreeNodeDlg((OriFrame) pnl);
					dlg.showView();
					return;
				} else {
					return;
				}
			} else {
				return;
			}
		} else if (sOpertionId.equalsIgnoreCase("REFRUSH_WINDOW")) {
			// Refresh forwards to the selected tab: an OriMgtPanel gets the command string and an
			// OriFrame gets the whole event. A component that is both receives both calls.
			Component pnl = (Component) m_tpnlApp.getSelectedComponent();
			if (pnl != null) {
				if (pnl instanceof OriMgtPanel) {
					((OriMgtPanel) pnl).CustomActionCommand(_event
							.getActionCommand());
				}
				if (pnl instanceof OriFrame) {
					((OriFrame) pnl).CustomActionCommand(_event);
				}

				int idx = m_tpnlApp.getSelectedIndex();
				if (idx < 0) {
					return;
				}
				log.debug("Current Operation View is "
						+ m_tpnlApp.getTitleAt(idx));
			}
			return;
		} else {
			// The string overload returns true for every input, so both panels are repainted after
			// each command.
			if (this.CustomActionCommand(sOpertionId)) {
				m_pnlMainMgt.repaint();
				this.repaint();
			}
			return;
		}
	}

	/**
	 * The close commands are tested first. setAppVisible comes next, so a command whose tab is
	 * already open only reselects that tab. Unknown ids fall through and still return true.
	 */
	public boolean CustomActionCommand(String sOpertionId) {

		if (sOpertionId.equalsIgnoreCase("USER_LOGOUT")) {
			closeWindow();
			return true;
		} else if (sOpertionId.equalsIgnoreCase("CLOSE_TABPANE")) {
			closeSelectedPane(m_tpnlApp.getSelectedIndex());
			return true;
		} else if (sOpertionId.equalsIgnoreCase("CLOSE_ALL_TABPANE")) {
			closeAllPane();
			return true;
		} else if (sOpertionId.equalsIgnoreCase("CLOSE_OTHER_TABPANE")) {
			closeOtherPane();
			return true;
		} else if (this.setAppVisible(sOpertionId)) {
			return true;
		} else if (sOpertionId.equalsIgnoreCase("update_user_pwd")) {
			// 修改用户
			UserConfDlg dlg = new UserConfDlg("修改用户信息");
			// The dialog is filled from the current user, and when it is confirmed its result is
			// appended onto the in-memory m_user.
			dlg.setDataToGui(m_user);
			dlg.showView();
			if (dlg.isOpertionOk()) {
				m_user.append(dlg.getDataFromGui());
			}
			return true;
		} else if (sOpertionId.equalsIgnoreCase("system_task")) {
			SystemTaskPanel pnl = new SystemTaskPanel();
			this.addTab("查看系统任务", pnl, sOpertionId);
			return true;
		} else if (sOpertionId.equalsIgnoreCase("test_service")) {
			TestServicePanel pnl = new TestServicePanel();
			this.addTab("查看测试情况", pnl, sOpertionId);
			return true;
		} else if (sOpertionId.equalsIgnoreCase("update_timeperiod")) {
			// 调整时间阶段信息
			JSONObject tp = (JSONObject) m_ismgt.m_combTimeperiod
					.getSelectedJSONObject();
			// The same dialog as close_current_timeperiod, opened with the flag false. After OK
			// the selected time period is reloaded by its id and the view is refreshed.
			TimeperiodConfDlg dlg = new TimeperiodConfDlg("设置时间阶段信息", tp,
					false);
			dlg.showView();
			if (dlg.isOpertionOk()) {
				m_ismgt.initTimeperiod(tp.optString("id"));
				m_ismgt.refurbishView();
			}
			return true;
		} else if (sOpertionId.equalsIgnoreCase("system_config")) {
			SystemParamPanel pnl = new SystemParamPanel();
			this.addTab("系统参数管理", pnl, sOpertionId);
			return true;
		} else if (sOpertionId.equalsIgnoreCase("close_current_timeperiod")) {
			// 结束当前时间阶段
			JSONObject tp = (JSONObject) m_ismgt.m_combTimeperiod
					.getSelectedJSONObject();
			// Opened with the flag true for ending the period; confirmation reloads the period by
			// its id as in update_timeperiod.
			TimeperiodConfDlg dlg = new TimeperiodConfDlg("结束当前时间阶段", tp,
					true);
			dlg.showView();
			if (dlg.isOpertionOk()) {
				m_ismgt.initTimeperiod(tp.optString("id"));
				m_ismgt.refurbishView();
			}
			return true;
		} else if (sOpertionId.equalsIgnoreCase("update_percstruct")) {
			// 设置信息库结构
			JSONObject tp = (JSONObject) m_ismgt.m_combTimeperiod
					.getSelectedJSONObject();
			PercStructConfDlg dlg = new PercStructConfDlg("设置信息库结构", tp);
			dlg.showView();
			if (dlg.isOpertionOk()) {
				m_ismgt.refurbishView();
			}
			return true;
		} else if (sOpertionId.equalsIgnoreCase("set_pipstemplate")) {
			// 配置信息库模板
			JSONObject tp = (JSONObject) m_ismgt.m_combTimeperiod
					.getSelectedJSONObject();
			PIPSTemplateConfDlg dlg = new PIPSTemplateConfDlg("配置信息库模板",
					tp);
			dlg.showView();
			if (dlg.isOpertionOk()) {
				// Changing the template rebuilds the tree model rather than only refreshing the
				// view, and the backup/restore branch below does the same.
				m_ismgt.initTreeModel();
			}
			return true;
		} else if (sOpertionId.equalsIgnoreCase("pips_backup")) {
			PIPSOperationConfDlg dlg = new PIPSOperationConfDlg("信息库备份与恢复",
					m_user.optString("uname"));
			dlg.showView();
			if (dlg.isOpertionOk()) {
				m_ismgt.initTreeModel();
			}
			return true;
		} else if (sOpertionId.equalsIgnoreCase("pips_search")) {
			InfosnippetSearchFrame search = new InfosnippetSearchFrame();
			this.addTab("信息片段搜索", search, sOpertionId);
			return true;
		} else if (sOpertionId.equalsIgnoreCase("pips_recover")) {
			InfosnippetMgtPanel search = new InfosnippetMgtPanel(true, true);
			this.addTab("信息库回收站", search, sOpertionId);
			return true;
		} else if (sOpertionId.equalsIgnoreCase("pips_recent")) {
			pipsrecent();
			return true;
		} else if (sOpertionId.equalsIgnoreCase("dordenia_download")) {
			DownloadConfDlg dlg = new DownloadConfDlg("Cydow产品下载");
			dlg.showView();
			return true;
		}
		return true;
	}

	/**
	 * Lets the user pick a file, then asks the service to decrypt it into the working directory.
	 */
	private void pipsrecent() {
		// The chooser starts in the "recent" folder under the DordeniaTmpDir system parameter.
		JFileChooser chooser = new JFileChooser(SystemInfo.getInstance()
				.getSystemParamter("DordeniaTmpDir")
				+ Utils.FILE_SEPARATOR + "recent");

		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setDialogTitle("请选择需要解密的已删除文件");
		// The success message appears only when the service call returns without throwing; an
		// exception is logged with its stack trace and nothing is shown.
		if (chooser.showDialog(null, "解密") == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			String filename1 = file.getAbsolutePath();
			if (filename1 != null && filename1.length() > 0) {
				try {
					// The output keeps only the chosen file's name. For example, a chosen
					// ".../recent/a.doc" is written to USER_DIR + separator + "a.doc", replacing
					// any file of that name.
					String tempfile = Utils.USER_DIR + Utils.FILE_SEPARATOR
							+ file.getName();
					JSONObject obj = new JSONObject();
					obj.put("fname", filename1);
					obj.put("tempfile", tempfile);
					Service.execute("PIPTPService.decryptFile", obj);
					OriPrintf.OPTION_SUCCEED(this, "已删除文件解密到 \n" + tempfile
							+ " 文件！");
				} catch (Exception ex) {
					OriLog.getLogger(this.getClass()).error(
							OriLog.logStack(ex));
				}
			}
		}
	}

	/**
	 * The close icon carries the operation id so closeSelectedPane can later remove the m_appname
	 * entry. The tab is added before the map entry is stored, and a JSONException from storing it
	 * is ignored.
	 */
	public void addTab(String name, Component pnl, String sOpertionId) {
		try {
			OriImageIcon icon = new OriImageIcon(this.getClass().getResource(
					"/resources/stdclose.gif"), sOpertionId);
			m_tpnlApp.addTab(name, icon, pnl);
			m_appname.put(sOpertionId, pnl);
			m_tpnlApp.setSelectedComponent(pnl);
		} catch (JSONException ex) {
		}
	}

	/**
	 * Returns true only when a tab for this operation id is open, and selects that tab.
	 */
	boolean setAppVisible(String sOpertionId) {
		Object obj = m_appname.opt(sOpertionId);
		if (obj == null) {
			return false;
		} else {
			m_tpnlApp.setSelectedComponent((Component) obj);
			return true;
		}
	}

	/**
	 * Acts on the selected tab, not on the tab under the cursor. A click inside the close icon's
	 * area, as tested by IsSelected with the click coordinates, closes the tab. Otherwise a
	 * modifiers value of 4, the right-button mask, opens the popup.
	 */
	public void mouseClicked(MouseEvent e) {
		Object obj = e.getSource();
		if (obj instanceof OriTabbedPane) {
			OriTabbedPane objtab = (OriTabbedPane) obj;
			int idx = objtab.getSelectedIndex();
			if (idx < 0) {
				return;
			} else {
				OriImageIcon icon = (OriImageIcon) objtab.getIconAt(idx);
				if (icon == null) {
					return;
				}
				int x = e.getX();
				int y = e.getY();
				if (icon.IsSelected(x, y)) {
					closeSelectedPane(idx);
					return;
				} else if (e.getModifiers() == 4) {
					maybeShowPopup(e);
				}
			}
		}
	}

	/**
	 * The popup is built on the first call and reused afterwards. Its items send CLOSE_TABPANE,
	 * CLOSE_ALL_TABPANE and CLOSE_OTHER_TABPANE to this frame's listener. A missing icon resource
	 * only leaves the first item without an image.
	 */
	private void maybeShowPopup(MouseEvent e) {
		if (popup1 == null) {
			popup1 = new javax.swing.JPopupMenu();
			javax.swing.JMenuItem ItemFunc = new javax.swing.JMenuItem("关闭");
			javax.swing.ImageIcon icon = null;
			try {
				icon = new javax.swing.ImageIcon(this.getClass().getResource(
						"/resource/close.gif"));
			} catch (Exception except) {
			}
			if (icon != null)
				ItemFunc.setIcon(icon);
			ItemFunc.setActionCommand("CLOSE_TABPANE");
			ItemFunc.setName("关闭");
			ItemFunc.setToolTipText("关闭当前页面");
			ItemFunc.addActionListener(this);
			popup1.add(ItemFunc);
			popup1.addSeparator();
			ItemFunc = new javax.swing.JMenuItem("关闭全部");
			ItemFunc.setActionCommand("CLOSE_ALL_TABPANE");
			ItemFunc.setName("关闭全部");
			ItemFunc.setToolTipText("关闭全部页面");
			ItemFunc.addActionListener(this);
			popup1.add(ItemFunc);
			ItemFunc = new javax.swing.JMenuItem("关闭其他");
			ItemFunc.setActionCommand("CLOSE_OTHER_TABPANE");
			ItemFunc.setName("关闭其他");
			ItemFunc.setToolTipText("关闭其他页面");
			ItemFunc.addActionListener(this);
			popup1.add(ItemFunc);
			popup1.addSeparator();
		}
		popup1.show(e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * Negative indexes and tabs without an icon are left alone. Removing the map entry lets the
	 * same command open a fresh tab later.
	 */
	void closeSelectedPane(int idx) {
		if (idx < 0) {
			return;
		} else {
			OriImageIcon icon = (OriImageIcon) m_tpnlApp.getIconAt(idx);
			if (icon == null) {
				return;
			} else {
				m_appname.remove(icon.getOperation());
				m_tpnlApp.removeTabAt(idx);
				m_tpnlApp.repaint();
				this.repaint();
			}
		}
	}

	/**
	 * Keeps closing the selected tab while its index is above 0, so the loop ends once the
	 * selection reaches the first tab, which stays open. Which tab becomes selected after each
	 * removal is decided by the tab pane.
	 */
	void closeAllPane() {
		int idx = m_tpnlApp.getSelectedIndex();
		while (idx > 0) {
			closeSelectedPane(idx);
			idx = m_tpnlApp.getSelectedIndex();
		}
	}

	/**
	 * Walks from the last index down, so a removal never shifts the tabs still to be visited. For
	 * example, with four tabs and tab 1 selected it closes tabs 3, 2 and then 0.
	 */
	void closeOtherPane() {
		int idx = m_tpnlApp.getSelectedIndex();
		for (int i = m_tpnlApp.getTabCount() - 1; i >= 0; i--) {
			if (i != idx) {
				closeSelectedPane(i);
			}
		}
	}

	/**
	 * Builds a fixed, left-aligned toolbar with refresh and find buttons. Each button has separate
	 * normal, pressed, rollover and disabled icons, and its command is handled in
	 * CustomActionCommand(ActionEvent).
	 */
	private JToolBar getOtherBar() {
		JToolBar otherbar = new JToolBar();
		FlowLayout fLy = new FlowLayout();
		fLy.setVgap(2);
		fLy.setHgap(2);
		fLy.setAlignment(FlowLayout.LEFT);
		otherbar.setLayout(fLy);

		ImageIcon icon_u = null;// normal
		ImageIcon icon_d = null;// press
		ImageIcon icon_f = null; // float
		ImageIcon icon_x = null; // disable

		// add refresh button

		icon_u = new ImageIcon(this.getClass().getResource(
				"/resources/Refresh-u.gif"));
		icon_d = new ImageIcon(this.getClass().getResource(
				"/resources/Refresh-d.gif"));
		icon_f = new ImageIcon(this.getClass().getResource(
				"/resources/Refresh-f.gif"));
		icon_x = new ImageIcon(this.getClass().getResource(
				"/resources/Refresh-x.gif"));
		OriButton m_btnRefresh = new OriButton(icon_u);
		m_btnRefresh.setSelectedIcon(icon_d);
		m_btnRefresh.setPressedIcon(icon_d);
		m_btnRefresh.setRolloverIcon(icon_f);
		m_btnRefresh.setDisabledIcon(icon_x);
		m_btnRefresh.setFocusPainted(false);
		m_btnRefresh.setVerifyInputWhenFocusTarget(false);
		m_btnRefresh.setBorder(null);
		m_btnRefresh.setRequestFocusEnabled(false);
		m_btnRefresh.setBorderPainted(false);
		m_btnRefresh.setContentAreaFilled(false);
		m_btnRefresh.setToolTipText("刷新");

		// add find button

		icon_u = new ImageIcon(this.getClass().getResource(
				"/resources/Find-u.gif"));
		icon_d = new ImageIcon(this.getClass().getResource(
				"/resources/Find-d.gif"));
		icon_f = new ImageIcon(this.getClass().getResource(
				"/resources/Find-f.gif"));
		icon_x = new ImageIcon(this.getClass().getResource(
				"/resources/Find-x.gif"));
		OriButton m_btnFind = new OriButton(icon_u);
		m_btnFind.setSelectedIcon(icon_d);
		m_btnFind.setPressedIcon(icon_d);
		m_btnFind.setRolloverIcon(icon_f);
		m_btnFind.setDisabledIcon(icon_x);
		m_btnFind.setFocusPainted(false);
		m_btnFind.setVerifyInputWhenFocusTarget(false);
		m_btnFind.setBorder(null);
		m_btnFind.setRequestFocusEnabled(false);
		m_btnFind.setBorderPainted(false);
		m_btnFind.setContentAreaFilled(false);
		m_btnFind.setToolTipText("查找树节点");

		m_btnRefresh.setPreferredSize(new Dimension(30, 30));
		m_btnRefresh.setMinimumSize(new Dimension(30, 30));
		m_btnRefresh.setActionCommand("REFRUSH_WINDOW");
		m_btnRefresh.addActionListener(this);
		otherbar.add(m_btnRefresh);
		otherbar.addSeparator();

		m_btnFind.setPreferredSize(new Dimension(30, 30));
		m_btnFind.setMinimumSize(new Dimension(30, 30));
		m_btnFind.setActionCommand("OPEN_FIND_WINDOW");
		m_btnFind.addActionListener(this);
		otherbar.add(m_btnFind);
		otherbar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);

		otherbar.setFloatable(false);

		return otherbar;
	}
}
