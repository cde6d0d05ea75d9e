/*
 * Drives the main window's menu commands as one test user, who is logged in before each test and
 * registered on demand. Results are checked in the UI and, where they are stored, through
 * Service.execute calls. Commands that open modal dialogs are posted with async and the dialog is
 * found with waitFor. Plain actions run with edt, and results that arrive later are polled with
 * waitUntil. All tests share one client session and database, so periods and templates changed by
 * one test are seen by the next.
 */
package com.dordenia.pips.client;

import static com.dordenia.pips.service.PipsTestBase.req;
import static com.dordenia.pips.client.ClientTestBase.async;
import static com.dordenia.pips.client.ClientTestBase.edt;
import static com.dordenia.pips.client.ClientTestBase.onEdt;
import static com.dordenia.pips.client.ClientTestBase.waitFor;
import static com.dordenia.pips.client.ClientTestBase.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dordenia.pips.business.system.UserWorkArea;
import com.dordenia.pips.client.service.TestServicePanel;
import com.dordenia.pips.tool.gui.util.OriIconData;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.SecurityUtils;
import com.dordenia.platform.util.Utils;

/** 主窗口菜单：用户、系统参数、测试视图、时间阶段、备份恢复 */
class OriPIPSMainFrameMenuTest {

	/**
	 * Refreshed before each test by openMainFrame.
	 */
	OriPIPSMainFrame main;

	@BeforeEach
	void openMainFrame() throws Exception {
		main = ClientTestBase.mainFrame("李四", "lisi", "pw2");
		assertNotNull(main);
	}

	@Test
	void editUserChangesRealNameThroughService() throws Exception {
		async(() -> main.CustomActionCommand("update_user_pwd"));
		UserConfDlg dlg = waitFor(UserConfDlg.class);
		assertEquals("lisi", onEdt(() -> dlg.m_txtLName.getText()));
		async(() -> {
			dlg.m_txtName.setText("李四新");
			dlg.m_txtPwd.setText("pw2");
			dlg.m_btnOK.doClick();
		});
		// The main window's user record is updated after the dialog closes, so it is polled for.
		assertTrue(waitUntil(() -> "李四新".equals(main.m_user.optString("uname"))));
		// The stored record must match what the window shows.
		JSONArray users = (JSONArray) Service.execute("PIPSSysService.lookUserInfos", req("lname", "lisi"));
		assertEquals("李四新", users.getJSONObject(0).getString("uname"));
	}

	@Test
	void systemParameterIsEditedThroughItsDialog() throws Exception {
		edt(() -> main.CustomActionCommand("system_config"));
		SystemParamPanel pnl = waitFor(SystemParamPanel.class);
		// The parameter table fills after the panel shows, so rows are polled for.
		assertTrue(waitUntil(() -> pnl.getMgtTable().getRowCount() > 0));
		// Selects the row whose name column is max_relation_num before opening the edit dialog for
		// it.
		edt(() -> pnl.setSelectedRow("name", "max_relation_num"));
		async(() -> pnl.openModifyWindow());
		SystemParamConfigDlg dlg = waitFor(SystemParamConfigDlg.class);
		async(() -> {
			dlg.m_txtVal.setText("12");
			dlg.m_btnOK.doClick();
		});
		// The dialog hides after OK; the stored value is read only after that.
		assertTrue(waitUntil(() -> !dlg.isShowing()));
		JSONArray params = (JSONArray) Service.execute("PIPSSysService.lookSystemParamters", req("name", "max_relation_num"));
		assertEquals("12", params.getJSONObject(0).getString("val"));
	}

	@Test
	void testViewShowsWhatTheTestServicesStored() throws Exception {
		// Stores a message through ChannelService so the test view has a row. The view shows the
		// local title followed by the serial number in parentheses.
		Service.execute("ChannelService.sendISMessage", req("isid", "is1", "data", req("localtitle", "测试消息", "serialno", "2")));
		edt(() -> main.CustomActionCommand("test_service"));
		TestServicePanel pnl = waitFor(TestServicePanel.class);
		assertTrue(waitUntil(() -> pnl.getTableModel().getAllValues().getJSONObjectByKey("localtitle", "测试消息(2)") != null));
	}

	@Test
	void periodIsRenamedThenClosedAndTheOldOneCanBeSwitchedTo() throws Exception {
		async(() -> main.CustomActionCommand("update_timeperiod"));
		TimeperiodConfDlg dlg = waitFor(TimeperiodConfDlg.class);
		async(() -> {
			dlg.m_txtName.setText("工作阶段");
			dlg.m_btnOK.doClick();
		});
		// The combo shows the new name once the rename is saved.
		assertTrue(waitUntil(() -> "工作阶段".equals(main.m_ismgt.m_combTimeperiod.getSelectedItem("name"))));

		async(() -> main.CustomActionCommand("close_current_timeperiod"));
		TimeperiodConfDlg close = waitFor(TimeperiodConfDlg.class);
		async(() -> {
			close.m_txtName.setText("大学阶段");
			close.m_btnOK.doClick();
		});
		// Closing asks for a name for the closed period. Afterwards the combo holds two entries:
		// the closed period and a current one under the name checked below.
		assertTrue(waitUntil(() -> main.m_ismgt.m_combTimeperiod.getItemCount() == 2));
		JSONArray tps = (JSONArray) Service.execute("PIPTPService.lookTimeperiods", req());
		JSONObject old = tps.getJSONObjectByKey("name", "大学阶段");
		assertFalse(old.optBoolean("current"));
		// The new current period takes the name seen in the combo by the first test of the client
		// flow.
		assertTrue(tps.getJSONObjectByKey("name", "当前阶段").optBoolean("current"));

		edt(() -> main.m_ismgt.m_combTimeperiod.setSelectedItem("name", "大学阶段"));
		// Choosing a period in the combo changes the selected period id kept in the user work
		// area.
		assertTrue(waitUntil(() -> old.getString("tpid").equals(UserWorkArea.getUserWorkArea().getSelectTimeperiodTPId())));
		edt(() -> main.m_ismgt.m_combTimeperiod.setSelectedItem("name", "当前阶段"));
		assertTrue(waitUntil(() -> !old.getString("tpid").equals(UserWorkArea.getUserWorkArea().getSelectTimeperiodTPId())));
	}

	@Test
	void domainSwitchedOnIsSavedAndShowsItsNodes() throws Exception {
		Thread opened = async(() -> main.CustomActionCommand("update_percstruct"));
		PercStructConfDlg dlg = waitFor(PercStructConfDlg.class);
		// The index is found by label, with -1 if the domain is not listed.
		int idx = onEdt(() -> {
			for (int i = 0; i < dlg.m_labPercName.length; i++) {
				if (dlg.m_labPercName[i].getText().equals("电影电视")) {
					return i;
				}
			}
			return -1;
		});
		assertTrue(idx >= 0);
		// The domain starts switched off, so the later check proves this test switched it on.
		assertFalse(dlg.m_chkselected[idx].isSelected());
		async(() -> {
			dlg.m_chkselected[idx].setSelected(true);
			dlg.m_btnOK.doClick();
		});
		// Waits for the whole command, including the dialog's modal loop, to return before reading
		// the stored parameter.
		opened.join(15000);
		Object tpid = onEdt(() -> main.m_ismgt.m_combTimeperiod.getSelectedItem("tpid"));
		JSONArray params = (JSONArray) Service.execute("PIPSManagerService.lookPIPSStructureParam", req("tpid", tpid, "name", "nodeselect"));
		// Spaces are removed first, so the match does not depend on spacing in the stored value.
		assertTrue(params.getJSONObject(0).getString("val").replace(" ", "").contains("电影电视:true"));
		assertTrue(waitUntil(() -> {
			Enumeration<?> e = ((DefaultMutableTreeNode) main.m_ismgt.treeModel.getRoot()).depthFirstEnumeration();
			while (e.hasMoreElements()) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
				// Each tree node's user object is an OriIconData wrapping a PercNodeWrapper, which
				// holds the node's JSON.
				JSONObject obj = ((PercNodeWrapper) ((OriIconData) node.getUserObject()).getObject()).getJSONObject();
				if (obj.optString("name").equals("生活内容-电影电视")) {
					return node.getChildCount() > 0;
				}
			}
			return false;
		}));
	}

	@Test
	void templatesAreLoadedReloadedAndExported() throws Exception {
		async(() -> main.CustomActionCommand("set_pipstemplate"));
		PIPSTemplateConfDlg dlg = waitFor(PIPSTemplateConfDlg.class);
		// The size before loading, so the next check can expect exactly one more.
		int loaded = onEdt(() -> dlg.m_selected.getModelSize());
		edt(() -> {
			dlg.m_unselect.setSelectedIndex(0);
			dlg.m_btnLoad.doClick();
		});
		// Loading moves the first unselected template to the selected list.
		assertEquals(loaded + 1, (int) onEdt(() -> dlg.m_selected.getModelSize()));
		int before = ClientTestBase.MESSAGES.size();
		async(() -> {
			dlg.m_selected.setSelectedIndex(0);
			dlg.m_btnReLoad.doClick();
		}).join(15000);
		// The reload reports through a message box that the harness answers. The message at index
		// before is the first one added after the click.
		assertEquals("再加载的信息库模板完成！", ClientTestBase.MESSAGES.get(before));

		File out = File.createTempFile("tpl", ".xml");
		// Deleting the new temp file leaves a unique path that does not exist, so length > 0 below
		// proves the export wrote it.
		out.delete();
		async(() -> dlg.m_btnExport.doClick());
		javax.swing.JFileChooser chooser = waitFor(javax.swing.JFileChooser.class);
		edt(() -> {
			chooser.setSelectedFile(out);
			chooser.approveSelection();
		});
		assertTrue(waitUntil(() -> out.length() > 0));
		edt(() -> dlg.m_btnCancel.doClick());
		out.delete();
	}

	@Test
	void exportedTemplateIsImportedAndListed() throws Exception {
		async(() -> main.CustomActionCommand("set_pipstemplate"));
		PIPSTemplateConfDlg dlg = waitFor(PIPSTemplateConfDlg.class);
		File out = File.createTempFile("tplimport", ".xml");
		// The import is expected to leave a copy under config/pips in the user dir with the same
		// file name; it is deleted in finally.
		File copy = new File(Utils.USER_DIR, "config/pips/" + out.getName());
		try {
			edt(() -> dlg.m_chktype.setSelected(false));
			async(() -> dlg.m_btnExport.doClick());
			javax.swing.JFileChooser export = waitFor(javax.swing.JFileChooser.class);
			edt(() -> {
				export.setSelectedFile(out);
				export.approveSelection();
			});
			assertTrue(waitUntil(() -> out.length() > 0));
			async(() -> dlg.m_btnImport.doClick());
			javax.swing.JFileChooser chooser = waitFor(javax.swing.JFileChooser.class);
			edt(() -> {
				chooser.setSelectedFile(out);
				chooser.approveSelection();
			});
			// The imported template is listed under the login name, an underscore and the selected
			// period's id.
			String name = "lisi_" + onEdt(() -> main.m_ismgt.m_combTimeperiod.getSelectedItem("tpid"));
			assertTrue(waitUntil(() -> dlg.m_unselect.getIndex("name", name) >= 0));
			assertTrue(copy.isFile());
		} finally {
			edt(() -> dlg.m_btnCancel.doClick());
			out.delete();
			copy.delete();
		}
	}

	@Test
	void deletedFileIsDecryptedIntoTheRunFolder() throws Exception {
		File enc = File.createTempFile("recent", ".txt");
		File plain = new File(Utils.USER_DIR, enc.getName());
		try {
			// The file is encrypted with the current user's data key before the command is asked
			// to decrypt it.
			java.nio.file.Files.write(enc.toPath(), SecurityUtils.encrypt("已删除的内容", UserWorkArea.getUserWorkArea().getDataKey()));
			async(() -> main.CustomActionCommand("pips_recent"));
			javax.swing.JFileChooser chooser = waitFor(javax.swing.JFileChooser.class);
			edt(() -> {
				chooser.setSelectedFile(enc);
				chooser.approveSelection();
			});
			// Both the plain file in the user dir and the message naming its path must appear.
			assertTrue(waitUntil(() -> plain.isFile() && ClientTestBase.MESSAGES.contains("已删除文件解密到 \n" + plain.getPath() + " 文件！")));
			assertEquals("已删除的内容", new String(java.nio.file.Files.readAllBytes(plain.toPath()), "UTF-8"));
		} finally {
			enc.delete();
			plain.delete();
		}
	}

	@Test
	void backupAndRestoreRunToTheEnd() throws Exception {
		File file = File.createTempFile("pips", ".ori");
		// The same delete step as in the template test, so file.length() > 0 below proves the
		// backup wrote it.
		file.delete();
		async(() -> main.CustomActionCommand("pips_backup"));
		PIPSOperationConfDlg dlg = waitFor(PIPSOperationConfDlg.class);
		edt(() -> {
			dlg.m_txtPath.setText(file.getAbsolutePath());
			dlg.m_btnBackup.doClick();
		});
		// The dialog runs the backup on a timer; the backup is done once the timer is cleared and
		// the button is enabled again.
		assertTrue(waitUntil(() -> dlg.timer == null && dlg.m_btnBackup.isEnabled()));
		assertTrue(file.length() > 0);
		async(() -> dlg.m_btnRecover.doClick()).join(15000);
		assertTrue(waitUntil(() -> dlg.timer == null && dlg.m_btnRecover.isEnabled()));
		// The progress bar ends at 100 after the restore.
		assertEquals(100, (int) onEdt(() -> dlg.m_processbar.getValue()));
		edt(() -> dlg.m_btnCancel.doClick());

		edt(() -> main.CustomActionCommand("system_task"));
		SystemTaskPanel tasks = waitFor(SystemTaskPanel.class);
		// The task list must show a restore entry.
		assertTrue(waitUntil(() -> tasks.getTableModel().getAllValues().getJSONObjectByKey("type_cn", "信息库恢复") != null));
		file.delete();
	}

	@Test
	void downloadFetchesThePackageTheSettingPageLinks() throws Exception {
		com.sun.net.httpserver.HttpServer http = downloadPageServer("pkg-test.zip");
		// 3000 zero bytes; the download counts as done when the local file reaches this exact
		// size.
		byte[] pkg = new byte[3000];
		http.createContext("/files/pkg-test.zip", ex -> {
			ex.sendResponseHeaders(200, pkg.length);
			ex.getResponseBody().write(pkg);
			ex.close();
		});
		http.start();
		// The download lands in install/ relative to the working directory. The folder is deleted
		// afterwards, which only works once it is empty.
		File got = new File("install", "pkg-test.zip");
		try {
			DownloadConfDlg dlg = submitDownload(http);
			assertTrue(waitUntil(() -> got.length() == pkg.length));
			edt(() -> dlg.m_btnCancel.doClick());
		} finally {
			http.stop(0);
			got.delete();
			got.getParentFile().delete();
		}
	}

	@Test
	void downloadOfAMissingPackageReportsTheFailure() throws Exception {
		// No /files context is added here, so the server answers the package URL with 404.
		com.sun.net.httpserver.HttpServer http = downloadPageServer("pkg-missing.zip");
		http.start();
		try {
			DownloadConfDlg dlg = submitDownload(http);
			// 安装包地址答404：提示下载失败，而不是下载成功
			assertTrue(waitUntil(() -> String.valueOf(ClientTestBase.lastMessage()).contains("HTTP 404")));
			// A failed download must leave no file behind.
			assertFalse(new File("install", "pkg-missing.zip").exists());
			edt(() -> dlg.m_btnCancel.doClick());
		} finally {
			http.stop(0);
			new File("install", "pkg-missing.zip").delete();
			new File("install").delete();
		}
	}

	// 下载页：答一个链接到本服务/files/pkgName的安装包的页面，服务未启动
	private static com.sun.net.httpserver.HttpServer downloadPageServer(String pkgName) throws Exception {
		// Port 0 takes a free port, and a backlog of 0 uses the system default.
		com.sun.net.httpserver.HttpServer http = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		// The page links back to this same server, so the port must be known before the page bytes
		// are built.
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		byte[] page = ("<html><body><div id=\"context\"><h1>2.0</h1><p>大小：1 KB</p><a href=\"" + base
				+ "/files/" + pkgName + "\">下载</a></div></body></html>").getBytes("UTF-8");
		http.createContext("/download.html", ex -> {
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		return http;
	}

	// 打开下载对话框，填入http的下载页地址，不用代理，确定
	private DownloadConfDlg submitDownload(com.sun.net.httpserver.HttpServer http) throws Exception {
		async(() -> main.CustomActionCommand("dordenia_download"));
		DownloadConfDlg dlg = waitFor(DownloadConfDlg.class);
		edt(() -> {
			dlg.m_txtURL.setText("http://127.0.0.1:" + http.getAddress().getPort() + "/download.html");
			// The proxy is switched off so the request reaches the local server directly.
			dlg.m_chkProxy.setSelected(false);
			dlg.m_btnOK.doClick();
		});
		return dlg;
	}
}
