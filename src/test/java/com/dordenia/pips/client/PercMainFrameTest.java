/*
 * Drives the client's snippet-management page end to end through the Swing components. openNode
 * logs in a fresh main frame, waits until selectNode can pick a leaf of the perception tree, and
 * waits until the snippet view has loaded that node. Actions that open a dialog run on a thread
 * from async and are joined for at most 15 seconds. Dialogs are filled and confirmed on another
 * thread or on the event thread. Results are then checked by polling with waitUntil against the
 * node's snippet table, the recycle-bin panel, the search frame or the node's label array.
 */
package com.dordenia.pips.client;

import static com.dordenia.pips.service.PipsTestBase.req;
import static com.dordenia.pips.client.ClientTestBase.async;
import static com.dordenia.pips.client.ClientTestBase.edt;
import static com.dordenia.pips.client.ClientTestBase.onEdt;
import static com.dordenia.pips.client.ClientTestBase.waitFor;
import static com.dordenia.pips.client.ClientTestBase.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.dordenia.pips.client.infosnippet.ISAnnotationConfDlg;
import com.dordenia.pips.tool.gui.OriCheckBox;
import com.dordenia.pips.tool.gui.OriPasswordField;
import com.dordenia.pips.tool.gui.OriTextField;
import com.dordenia.pips.tool.gui.util.OriIconData;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

/** 信息片段管理页：感知结构树、顶点的片段列表、新建/修改/删除片段、用户标签、回收站 */
class PercMainFrameTest {

	/**
	 * Both fields are set again before every test by openNode; perc is the main frame's m_ismgt
	 * page, and every helper reads its tree and snippet view.
	 */
	OriPIPSMainFrame main;
	PercMainFrame perc;

	@BeforeEach
	void openNode() throws Exception {
		main = ClientTestBase.mainFrame("王五", "wangwu", "pw3");
		perc = main.m_ismgt;
		// The tree may still be loading, so selection is retried until a qualifying leaf exists;
		// null means take the first one found.
		assertTrue(waitUntil(() -> selectNode(null)));
		// The snippet view loads the selected node asynchronously, and every test that reads
		// m_percnode relies on this wait.
		assertTrue(waitUntil(() -> perc.isView.m_percnode != null));
	}

	/** 选中第一个可建片段的叶顶点（主感知结构下，带 access）；name 不为空时选中该名的顶点 */
	private boolean selectNode(String name) {
		// A depth-first enumeration yields children before their parents, so leaves come before
		// the branches that hold them, and the first match wins.
		Enumeration<?> e = ((DefaultMutableTreeNode) perc.treeModel.getRoot()).depthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			JSONObject obj = ((PercNodeWrapper) ((OriIconData) node.getUserObject()).getObject()).getJSONObject();
			// A missing height counts as 3 and fails the test, so only nodes reporting height 0 or
			// 1 qualify; a node without an access key is skipped even when its name matches.
			if (obj.has("access") && obj.optInt("height", 3) <= 1 && (name == null || name.equals(obj.optString("name")))) {
				perc.percTree.setSelectionPath(new TreePath(node.getPath()));
				return true;
			}
		}
		return false;
	}

	/** 片段列表里该标题的行（在事件线程里调用） */
	private int rowOf0(String localtitle) {
		JSONArray rows = perc.isView.getTableModel().getAllValues();
		// A null model value means no rows yet and gives -1, which callers treat as not listed.
		for (int i = 0; rows != null && i < rows.length(); i++) {
			if (localtitle.equals(rows.optJSONObject(i).optString("localtitle"))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Waits for the snippet dialog that another thread opened, then sets every OriTextField in its
	 * main component map to the title and presses OK.
	 */
	private InfosnippetConfDlg fillTitle(String title) throws Exception {
		InfosnippetConfDlg dlg = waitFor(InfosnippetConfDlg.class);
		assertNotNull(dlg);
		// Filling and confirming run on their own thread and fillTitle does not wait for them;
		// callers wait by joining the thread that opened the dialog.
		async(() -> {
			// 模板的文本字段都填上标题（标题字段随模板而不同）
			for (Object comp : dlg.m_maincomps.values()) {
				// Only text fields are set, so a template's password field stays empty here; the
				// account test fills that one itself.
				if (comp instanceof OriTextField) {
					((OriTextField) comp).setText(title);
				}
			}
			dlg.m_btnOK.doClick();
		});
		return dlg;
	}

	/** 新建一个片段；等新建的线程走完（它关了对话框后还会重载列表） */
	private void add(String title) throws Exception {
		Thread t = async(() -> perc.isView.openAddWindow());
		fillTitle(title);
		// join does not fail when the 15 seconds run out, so the poll that follows is what asserts
		// that the new row appeared.
		t.join(15000);
		assertTrue(waitUntil(() -> rowOf0(title) >= 0));
	}

	@Test
	void snippetIsCreatedUnderTheNodeAndListed() throws Exception {
		// add already asserts that the title is listed under the selected node, so no further
		// check is needed.
		add("买牛奶");
	}

	@Test
	void snippetIsEditedThroughItsDialog() throws Exception {
		add("写周报");
		// The row is looked up and selected on the event thread before the modify window reads the
		// selection.
		edt(() -> perc.isView.setSelectedRow(rowOf0("写周报")));
		Thread t = async(() -> perc.isView.openModifyWindow());
		fillTitle("写月报");
		t.join(15000);
		// Both conditions are polled together, so a rename is told apart from a second snippet:
		// the old title must be gone and the new one present.
		assertTrue(waitUntil(() -> rowOf0("写月报") >= 0 && rowOf0("写周报") < 0));
	}

	@Test
	void deletedSnippetGoesToRecycleBinAndIsRestored() throws Exception {
		add("买酸奶");
		async(() -> {
			perc.isView.setSelectedRow(rowOf0("买酸奶"));
			perc.isView.removeSelectedRow();
		});
		assertTrue(waitUntil(() -> rowOf0("买酸奶") < 0));

		// pips_recover opens the recycle bin; the predicate picks the InfosnippetMgtPanel whose
		// m_isReclaim flag is set, not the node's own list.
		edt(() -> main.CustomActionCommand("pips_recover"));
		InfosnippetMgtPanel bin = waitFor(InfosnippetMgtPanel.class, p -> p.m_isReclaim);
		assertTrue(waitUntil(() -> bin.getTableModel().getAllValues().getJSONObjectByKey("localtitle", "买酸奶") != null));
		async(() -> {
			bin.setSelectedRow("localtitle", "买酸奶");
			bin.CustomActionCommand("recoverdata");
		});
		// After the restore the bin may hold no rows and its model then returns null, which also
		// counts as success.
		assertTrue(waitUntil(() -> {
			JSONArray rows = bin.getTableModel().getAllValues();
			return rows == null || rows.getJSONObjectByKey("localtitle", "买酸奶") == null;
		}));
		// setNodeSelected(1) makes the page load the list again, and the poll then waits for the
		// restored title to reappear there.
		edt(() -> perc.setNodeSelected(1));
		assertTrue(waitUntil(() -> rowOf0("买酸奶") >= 0));
	}

	@Test
	void userLabelsAreAddedRenamedAndDeleted() throws Exception {
		async(() -> perc.isView.CustomActionCommand(InfosnippetMgtPanel.USERLABEL_COMMAND));
		PIPSUserLabelConfDlg dlg = waitFor(PIPSUserLabelConfDlg.class);
		// The message count is taken first, so the last assert proves that adding, renaming and
		// deleting a label raised no message.
		int before = ClientTestBase.MESSAGES.size();
		edt(() -> {
			dlg.m_txtName.setText("重要");
			dlg.m_btnInsert.doClick();
		});
		// The label array is read right after the event-thread block with no polling, so each
		// button must update m_percnode before its click returns.
		assertEquals("重要", perc.isView.m_percnode.getJSONArray("label").getJSONObjectByKey("name", "重要").getString("name"));
		edt(() -> {
			// Selects the last entry, relying on the label just inserted being appended at the end
			// of the list.
			dlg.m_userlabels.setSelectedIndex(dlg.m_userlabels.getModelSize() - 1);
			dlg.m_txtName.setText("很重要");
			dlg.m_btnUpdate.doClick();
		});
		assertNotNull(perc.isView.m_percnode.getJSONArray("label").getJSONObjectByKey("name", "很重要"));
		edt(() -> {
			dlg.m_userlabels.setSelectedIndex(dlg.m_userlabels.getModelSize() - 1);
			dlg.m_btnDelete.doClick();
		});
		assertNull(perc.isView.m_percnode.getJSONArray("label").getJSONObjectByKey("name", "很重要"));
		assertEquals(before, ClientTestBase.MESSAGES.size());
		edt(() -> dlg.m_btnCancel.doClick());
	}

	@Test
	void searchFindsSnippetsByKeywordPageByPage() throws Exception {
		// Two of the three titles contain the keyword, so the first search expects a total of 2.
		for (String t : new String[] { "周会纪要一", "周会纪要二", "月度总结" }) {
			add(t);
		}
		edt(() -> main.CustomActionCommand("pips_search"));
		InfosnippetSearchFrame search = waitFor(InfosnippetSearchFrame.class);
		edt(() -> {
			search.m_txtKeyword.setText("周会");
			// The four extra search scopes are cleared, so these searches match on titles only.
			search.m_chkContent.setSelected(false);
			search.m_chkAnnotation.setSelected(false);
			search.m_chkRelation.setSelected(false);
			search.m_chkUserecord.setSelected(false);
		});
		// The button is clicked on every poll because new snippets may not be searchable at once;
		// polling stops when the total reads 2.
		assertTrue(waitUntil(() -> {
			search.m_btnSearch.doClick();
			return "2".equals(search.m_txtTotal.getText());
		}));
		JSONArray page1 = onEdt(() -> search.isView.getTableModel().getAllValues());
		assertEquals(2, page1.length());
		assertTrue(page1.getJSONObject(0).getString("localtitle").startsWith("周会纪要"));
		assertTrue(page1.getJSONObject(1).getString("localtitle").startsWith("周会纪要"));
		// 第2页（每页10条）已没有结果
		edt(() -> {
			// With 10 results per page and 2 hits, page 2 has nothing.
			search.m_txtPage.setText("2");
			search.m_btnSearch.doClick();
		});
		JSONArray page2 = onEdt(() -> search.isView.getTableModel().getAllValues());
		assertTrue(page2 == null || page2.length() == 0);
		// 再有10条时，第2页是其余的2条
		for (int i = 0; i < 10; i++) {
			// Ten more matching snippets are created through the service, not the UI, giving 12
			// hits, so page 2 holds hits 11 and 12.
			Service.execute("PIPSAccessService.createInfoSnippet",
					req("name", perc.isView.m_percnode.getString("name"), "mainstruct", req("localtitle", "周会纪要" + i)));
		}
		// The page field still reads 2 from the step above, so this search returns the second
		// page.
		edt(() -> search.m_btnSearch.doClick());
		assertEquals("12", onEdt(() -> search.m_txtTotal.getText()));
		assertEquals(2, (int) onEdt(() -> search.isView.getTableModel().getAllValues().length()));
		// 连同内容标注（主题类别即标题）一起搜，标题与标注都找到的信息片只算一次
		edt(() -> {
			// The expected totals match the title-only run, so adding annotations must not add
			// rows.
			search.m_chkAnnotation.setSelected(true);
			search.m_btnSearch.doClick();
		});
		assertEquals("12", onEdt(() -> search.m_txtTotal.getText()));
		assertEquals(2, (int) onEdt(() -> search.isView.getTableModel().getAllValues().length()));
	}

	@Test
	void topicAnnotationIsEditedWithTheTopicsOfItsDomain() throws Exception {
		String name = perc.isView.m_percnode.getString("name");
		// The domain node's name is the current name up to its last hyphen; for example, A-B-C
		// gives A-B.
		JSONObject domain = (JSONObject) Service.execute("PIPSAccessService.getPercnode", req("name", name.substring(0, name.lastIndexOf('-'))));
		// The expected topic is the sub value of the domain's concept entry whose main is the
		// domain-topic key.
		String topic = domain.getJSONArray("concept").getJSONObjectByKey("main", "领域主题").getString("sub");
		async(() -> perc.isView.openAddWindow());
		InfosnippetConfDlg dlg = waitFor(InfosnippetConfDlg.class);
		edt(() -> dlg.m_annotationpnl.setSelectedRow("name", "主题类别"));
		async(() -> dlg.m_annotationpnl.openModifyWindow());
		ISAnnotationConfDlg anno = waitFor(ISAnnotationConfDlg.class);
		assertNotNull(anno);
		// Passes only if some check box in the editor is labelled with that domain topic.
		assertNotNull(waitFor(OriCheckBox.class, c -> topic.equals(c.getText())));
		edt(() -> {
			// Both dialogs are closed without saving, so this test creates no snippet.
			anno.closeWindow();
			dlg.m_btnCancel.doClick();
		});
	}

	@Test
	void snippetFoundBySearchIsEditedThroughItsDialog() throws Exception {
		add("季度计划草稿");
		edt(() -> main.CustomActionCommand("pips_search"));
		InfosnippetSearchFrame search = waitFor(InfosnippetSearchFrame.class);
		edt(() -> {
			search.m_txtKeyword.setText("季度计划");
			// The page is reset to 1, so the hit shows even if the field held another page.
			search.m_txtPage.setText("1");
		});
		assertTrue(waitUntil(() -> {
			search.m_btnSearch.doClick();
			// The button is clicked on every poll until the new snippet turns up among the
			// results.
			JSONArray rows = search.isView.getTableModel().getAllValues();
			return rows != null && rows.getJSONObjectByKey("localtitle", "季度计划草稿") != null;
		}));
		edt(() -> search.isView.setSelectedRow("localtitle", "季度计划草稿"));
		Thread t = async(() -> search.isView.openModifyWindow());
		fillTitle("季度计划定稿");
		t.join(15000);
		// The rename is checked in the node's own list after reloading it, which proves an edit
		// made from the search results reaches the snippet itself.
		edt(() -> perc.setNodeSelected(1));
		assertTrue(waitUntil(() -> rowOf0("季度计划定稿") >= 0 && rowOf0("季度计划草稿") < 0));
	}

	@Test
	void accountPasswordIsShownAndKeptWhenTheAccountIsEdited() throws Exception {
		// Selects the account node by name; polling also covers a tree that does not yet contain
		// it.
		assertTrue(waitUntil(() -> selectNode("生活内容-财产管理-IT网络账号")));
		// Waits until the view has really switched to this node, so openAddWindow uses the account
		// template and not the previous node.
		assertTrue(waitUntil(() -> "生活内容-财产管理-IT网络账号".equals(perc.isView.m_percnode.optString("name"))));
		Thread t = async(() -> perc.isView.openAddWindow());
		InfosnippetConfDlg dlg = waitFor(InfosnippetConfDlg.class);
		// This template has a localtitle text field and a pwd password field, so both are filled
		// directly instead of through fillTitle.
		async(() -> {
			((OriTextField) dlg.m_maincomps.get("localtitle")).setText("网银账号");
			((OriPasswordField) dlg.m_maincomps.get("pwd")).setText("mima9");
			dlg.m_btnOK.doClick();
		});
		t.join(15000);
		assertTrue(waitUntil(() -> rowOf0("网银账号") >= 0));
		// 修改两次：每次打开都显示存下的密码，确认后仍是它
		for (int i = 0; i < 2; i++) {
			// The row is looked up again in each round, since the list may be reloaded after a
			// save.
			edt(() -> perc.isView.setSelectedRow(rowOf0("网银账号")));
			t = async(() -> perc.isView.openModifyWindow());
			InfosnippetConfDlg mod = waitFor(InfosnippetConfDlg.class);
			// The second round proves that the value stored by the first unchanged save still
			// opens as the same password.
			assertEquals("mima9", onEdt(() -> ((OriPasswordField) mod.m_maincomps.get("pwd")).getPasswordText()));
			async(() -> mod.m_btnOK.doClick());
			t.join(15000);
		}
	}
}
