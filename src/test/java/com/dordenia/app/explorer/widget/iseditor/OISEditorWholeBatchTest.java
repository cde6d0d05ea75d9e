/*
 * Drives the information editor through OISEditorFactory on the database started by the shared
 * test base. It covers creating and saving snippets, reopening and editing them, title conflicts,
 * per-field editors, and the list, search, relation and tag panes. Most tests follow one pattern:
 * open with a data map keyed by percpath or by isid and tpid, then poll with waitFor until the
 * view and its NEW_SAVE button are ready. They then change components and click on the EDT, and
 * poll until the factory's view becomes an OISEditorBatchPanel, which marks a saved snippet
 * reopened. Stored snippets are looked up with find, and components with the recursive helpers
 * child, content and choice. Every test that opens an editor closes it on the EDT at the end.
 */
package com.dordenia.app.explorer.widget.iseditor;

import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.ACCOUNT;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.button;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.find;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.newSnippet;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.onEdt;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.open;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.period;
import static com.dordenia.app.explorer.widget.iseditor.ISEditorTestBase.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.RelationVal;
import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.basic.OAnnotationPane;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory.OISEditorType;
import com.dordenia.app.explorer.widget.iseditor.util.ConflictResolutionEx;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorBatchPanel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorWholePanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OConflictResolvePanel;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OIsConnectPane;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.widget.mainstruct.comp.AreaCascadeEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.BirthdayEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboBoxEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OIngredientsPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.OLinePlusPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.PasswordFieldEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.Prescription;
import com.dordenia.framework.internalframe.FrameManager;
import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JComponent;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * 工作1、2：新建信息填字段保存；打开信息修改保存。经 OISEditorFactory，在内存数据库上
 */
class OISEditorWholeBatchTest {

	@BeforeAll
	static void start() throws Exception {
		ISEditorTestBase.start();
	}

	/**
	 * The title key comes from the ACCOUNT template's format, so this lookup fits only content
	 * built for ACCOUNT. Every caller here uses that path.
	 */
	private static CommonEditor titleEditor(MainContentPanel content) {
		String key = InfoSnippetHelper.getLocalTitleKey(OISEditorProcessor.getInfoSnippetFormat("", ACCOUNT));
		return OISEditorTool.getCompByFieldname(content, key);
	}

	// 工作1：新建信息，填标题后保存，信息在库中；保存后以打开方式重开
	@Test
	void createSnippetInWholeEditor() throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("percpath", ACCOUNT);
		OISEditorFactory f = open(OISEditorType.WHOLE_CREATE, data);
		OISEditorWholePanel view = (OISEditorWholePanel) f.getOISEditorView();
		// The composite editor and the button are built after open returns, so both are
		// null-checked before isEnabled is read.
		assertTrue(waitFor(() -> view.getCompositeEditor() != null && button(view, "NEW_SAVE") != null
				&& button(view, "NEW_SAVE").isEnabled(), 20000), "新建视图已建好");
		onEdt(() -> {
			titleEditor(view.getCompositeEditor()).setValue("新建的账户");
			button(view, "NEW_SAVE").doClick();
		});
		// The switch from the whole view to the batch view is the only sign the test waits on that
		// the save finished.
		assertTrue(waitFor(() -> f.getOISEditorView() instanceof OISEditorBatchPanel, 20000), "保存后以打开方式重开");
		// Exactly one stored snippet has the new title, so the save did not write twice.
		assertEquals(1, find(ACCOUNT, "新建的账户").size());
		onEdt(() -> f.getOISEditor().doDefaultCloseAction());
	}

	// 重开的信息中改了下拉框（提醒、性别）的选择，页面即为已修改，关闭时不会丢掉
	@Test
	void changingAChoiceAfterReopenMarksThePageModified() throws Exception {
		// Each row holds the template path, a text field to fill so the save is accepted, and a
		// combo box key to toggle after reopening. The combo key doubles as a suffix for the
		// filled text.
		String[][] cases = { { "生活内容-一般信息-一般待办事宜", "localtitle", "beforetimelen" },
				{ "生活内容-一般信息-一般通讯录", "protagonist", "gender" } };
		for (String[] c : cases) {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("percpath", c[0]);
			OISEditorFactory f = open(OISEditorType.WHOLE_CREATE, data);
			OISEditorWholePanel view = (OISEditorWholePanel) f.getOISEditorView();
			assertTrue(waitFor(() -> view.getCompositeEditor() != null && button(view, "NEW_SAVE") != null
					&& button(view, "NEW_SAVE").isEnabled(), 20000), "新建视图已建好");
			onEdt(() -> {
				((CommonEditor) view.getCompositeEditor().getParser().getCompMap().get(c[1])).setValue("改选" + c[2]);
				button(view, "NEW_SAVE").doClick();
			});
			// content only matches a showing panel, so the wait also covers the reopened page
			// becoming visible.
			assertTrue(waitFor(() -> f.getOISEditorView() instanceof OISEditorBatchPanel && content(f.getOISEditorView()) != null, 20000), "保存后重开");
			onEdt(() -> {
				MainContentPanel content = content(f.getOISEditorView());
				JComboBox<?> choice = (JComboBox<?>) content.getParser().getCompMap().get(c[2]);
				// A freshly reopened snippet must start unmodified, or the dirty check after the
				// toggle would prove nothing.
				assertFalse(content.isDirty(), c[2]);
				// Toggles between the first two items. If index 1 is selected it picks 0;
				// otherwise, including no selection (-1), it picks 1.
				choice.setSelectedIndex(choice.getSelectedIndex() == 1 ? 0 : 1);
				assertTrue(content.isDirty(), c[2]);
				// Resets the page to unmodified before closing, so this loop pass ends without a
				// pending change.
				content.clearDirty();
				f.getOISEditor().closeEditor();
			});
		}
	}

	// 冲突消解：文档节点（模板 document）再存同标题的信息，可合并为一组或存为新版本；选新版本后另存为第二条
	@Test
	void sameTitleInDocumentOffersMergeAndVersion() throws Exception {
		String doc = "生活内容-一般信息-一般规划设计";
		// An existing snippet with the same title makes the next save under this path hit the
		// title conflict.
		String first = newSnippet(doc, "年度计划");
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("percpath", doc);
		OISEditorFactory f = open(OISEditorType.WHOLE_CREATE, data);
		OISEditorWholePanel view = (OISEditorWholePanel) f.getOISEditorView();
		assertTrue(waitFor(() -> view.getCompositeEditor() != null && button(view, "NEW_SAVE") != null
				&& button(view, "NEW_SAVE").isEnabled(), 20000), "新建视图已建好");
		onEdt(() -> {
			OISEditorTool.getCompByFieldname(view.getCompositeEditor(), "localtitle").setValue("年度计划");
			button(view, "NEW_SAVE").doClick();
		});
		// The conflict panel opens in the framework's desktop pane, not inside the editor view, so
		// it is searched from there.
		java.awt.Container desktop = FrameManager.getInstance().getDesktopPane();
		assertTrue(waitFor(() -> child(desktop, OConflictResolvePanel.class) != null, 20000), "标题冲突，弹出冲突消解窗口");
		onEdt(() -> {
			OConflictResolvePanel panel = (OConflictResolvePanel) child(desktop, OConflictResolvePanel.class);
			AbstractButton merge = choice(panel, "合并为一组（编号）");
			AbstractButton version = choice(panel, "保存为新版本");
			assertTrue(merge != null && version != null, "可合并为一组、可存为新版本");
			// After the version option is picked, every visible OTextField directly in the panel
			// gets the version text. Nested fields are not reached.
			version.doClick();
			for (java.awt.Component c : panel.getComponents()) {
				if (c instanceof OTextField && c.isVisible()) {
					((OTextField) c).setText("2.0");
				}
			}
			// Confirms through the yes button of the panel's own frame.
			panel.getFrame().getBtnYes().doClick();
		});
		assertTrue(waitFor(() -> f.getOISEditorView() instanceof OISEditorBatchPanel, 20000), "保存后以打开方式重开");
		assertEquals(2, find(doc, "年度计划").size(), "存为第二条");
		// 新的一条记为2.0版；原有一条未记版本，保存后记为第一版1.0（ExplorerRuleEngine）
		Map<String, Object> versions = new HashMap<String, Object>();
		// Tells the rows apart by id. The row whose id equals first is keyed "first", and any
		// other row is keyed "second".
		for (IsView v : find(doc, "年度计划")) {
			versions.put(v.getId().equals(first) ? "first" : "second", v.get("version"));
		}
		assertEquals("2.0", versions.get("second"));
		assertEquals("1.0", versions.get("first"));
		onEdt(() -> f.getOISEditor().closeEditor());
	}

	// 工作1：联系人、纪念日、网络账号、医药用品的字段各用其编辑器，存下的值在重开的信息中显示
	@Test
	void fieldEditorsKeepTheirValues() throws Exception {
		// GregorianCalendar months are zero-based, so 5 is the sixth month.
		Date day = new GregorianCalendar(2015, 5, 1).getTime();
		MainStruct area = new MainStruct();
		area.put("province", "浙江");
		area.put("city", "杭州");
		// Ingredients and prescription each get their own MainStruct with the same content, so the
		// two lists do not share a row object.
		MainStruct dose = new MainStruct();
		dose.put("maindosing", "板蓝根");
		dose.put("maindosage", "10克");
		MainStruct dose2 = new MainStruct();
		dose2.putAll(dose);
		// Insertion order is kept, so saveAndReopen fills the contact's fields in the order
		// written here.
		Map<String, Object> contact = new LinkedHashMap<String, Object>();
		contact.put("protagonist", "王五");
		contact.put("gender", "女");
		contact.put("birthday", day);
		contact.put("area", area);
		contact.put("emailbox", "a@x.cn,b@y.cn");
		// The trailing classes must each appear among the view's components before any value is
		// filled.
		saveAndReopen("生活内容-一般信息-一般通讯录", contact, ComboBoxEditor.class, BirthdayEditor.class, AreaCascadeEditor.class, OLinePlusPane.class);
		// 生日清空、地区未填的联系人也能保存，不记日期解析错误；重开时生日不显示日期
		StringWriter log = new StringWriter();
		// Captures what BirthdayEditor logs while the next snippet is saved. An empty capture
		// afterwards means nothing was logged.
		Logger.getLogger(BirthdayEditor.class).addAppender(new WriterAppender(new SimpleLayout(), log));
		// Map.of rejects null values, so the map is copied into a HashMap before the null birthday
		// is put.
		Map<String, Object> cleared = new HashMap<String, Object>(Map.of("protagonist", "赵六"));
		cleared.put("birthday", null);
		// No editor classes are passed, so only the values are checked. A null birthday expects
		// the text "null", since String.valueOf(null) gives "null" on both sides, and the date
		// field's text must be empty.
		saveAndReopen("生活内容-一般信息-一般通讯录", cleared);
		assertEquals("", log.toString());
		saveAndReopen("生活内容-个人空间-个人纪念日", Map.of("localtitle", "相识纪念", "commemortime", day), DateEditor.class);
		saveAndReopen("生活内容-财产管理-IT网络账号", Map.of("localtitle", "邮箱", "pwd", "mima9"), PasswordFieldEditor.class);
		// The two list fields hold one row each. The reopen check compares only the first row.
		saveAndReopen("生活内容-运动健康医疗-医药用品信息", Map.of("localtitle", "感冒药", "ingredients", new ArrayList<MainStruct>(Collections.singletonList(dose)),
				"prescription", new ArrayList<MainStruct>(Collections.singletonList(dose2))),
				OIngredientsPane.class, Prescription.class);
	}

	// 冲突消解：复制时给的副本标题不与路径下已有的任何标题相同（副本2 先于副本1 存下）
	@Test
	void copyTitleSkipsEveryExistingCopy() throws Exception {
		// The second copy is stored before the first, so a title generator that only counted up
		// from the existing count would not find a free suffix.
		newSnippet(ACCOUNT, "复制的账户");
		newSnippet(ACCOUNT, "复制的账户（副本2）");
		newSnippet(ACCOUNT, "复制的账户（副本1）");
		Map<String, Object> data = new HashMap<String, Object>();
		data.put(ConflictResolutionEx.USETYPE, OISEditorType.COPY);
		data.put(ConflictResolutionEx.PERCPATH, ACCOUNT);
		data.put(ConflictResolutionEx.LOCALTITLE, "复制的账户");
		// Builds the conflict check straight from a data map for a COPY use, without any editor.
		ConflictResolutionEx conflict = new ConflictResolutionEx(data);
		conflict.startcheck();
		// With the plain title and copies 1 and 2 taken, the first free copy number is 3.
		assertEquals("复制的账户（副本3）", conflict.getMapResolutionData().get(ConflictResolutionEx.ResolutionType.COPY));
	}

	/** 新建视图中按字段填值并保存；保存后重开的信息中各字段的值不变，且用上了给定种类的编辑器 */
	private static void saveAndReopen(String path, Map<String, Object> values, Class<?>... editors) throws Exception {
		// Expected texts are fixed before saving, as String.valueOf of each value, and later
		// compared with String.valueOf of what the reopened editor shows.
		Map<String, String> expected = new HashMap<String, String>();
		values.forEach((k, v) -> expected.put(k, String.valueOf(v)));
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("percpath", path);
		OISEditorFactory f = open(OISEditorType.WHOLE_CREATE, data);
		OISEditorWholePanel view = (OISEditorWholePanel) f.getOISEditorView();
		assertTrue(waitFor(() -> view.getCompositeEditor() != null && button(view, "NEW_SAVE") != null
				&& button(view, "NEW_SAVE").isEnabled(), 20000), "新建视图已建好");
		onEdt(() -> {
			Map<String, JComponent> comps = view.getCompositeEditor().getParser().getCompMap();
			// Checks that at least one component is an instance of each given class. The match is
			// on type only, not on a particular field.
			for (Class<?> editor : editors) {
				assertTrue(comps.values().stream().anyMatch(editor::isInstance), editor.getSimpleName());
			}
			for (Map.Entry<String, Object> e : values.entrySet()) {
				// Combo box fields take the value as the selected item; every other field must be
				// a CommonEditor and takes it through setValue.
				if (comps.get(e.getKey()) instanceof ComboBoxEditor) {
					((ComboBoxEditor) comps.get(e.getKey())).setSelectedItem(e.getValue());
				} else {
					((CommonEditor) comps.get(e.getKey())).setValue(e.getValue());
				}
			}
			button(view, "NEW_SAVE").doClick();
		});
		// Waits for both the batch view and a showing MainContentPanel inside it, since the
		// content is built after the view switch.
		assertTrue(waitFor(() -> f.getOISEditorView() instanceof OISEditorBatchPanel && content(f.getOISEditorView()) != null, 20000), "保存后重开");
		onEdt(() -> {
			Map<String, JComponent> comps = content(f.getOISEditorView()).getParser().getCompMap();
			for (Map.Entry<String, Object> e : values.entrySet()) {
				Object shown = ((CommonEditor) comps.get(e.getKey())).getValue();
				// 成分、处方的值之后还带着已存各行的id
				shown = shown instanceof List ? ((List<?>) shown).subList(0, 1).toString() : shown;
				// For a null datetime value, the inner formatted text field must show nothing
				// rather than a date.
				if (shown == null && comps.get(e.getKey()) instanceof ODatetimeEditor) {
					assertEquals("", ((JFormattedTextField) child(comps.get(e.getKey()), JFormattedTextField.class)).getText(), e.getKey());
				}
				// Strips the empty auxiliary dose entries that the reopened rows carry, so the row
				// text matches the input map's text.
				assertEquals(expected.get(e.getKey()), String.valueOf(shown).replace(", auxdosage=null", "").replace(", auxdosing=null", ""), e.getKey());
			}
			f.getOISEditor().closeEditor();
		});
	}

	/**
	 * Searches only the panel's direct children and needs an exact text match. It returns null if
	 * no button matches.
	 */
	private static AbstractButton choice(java.awt.Container panel, String text) {
		for (java.awt.Component c : panel.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				return (AbstractButton) c;
			}
		}
		return null;
	}

	// 工作1的规则：标题为空不保存
	@Test
	void emptyTitleRefused() throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("percpath", ACCOUNT);
		OISEditorFactory f = open(OISEditorType.WHOLE_CREATE, data);
		OISEditorWholePanel view = (OISEditorWholePanel) f.getOISEditorView();
		assertTrue(waitFor(() -> view.getCompositeEditor() != null && button(view, "NEW_SAVE") != null
				&& button(view, "NEW_SAVE").isEnabled(), 20000));
		onEdt(() -> {
			titleEditor(view.getCompositeEditor()).setValue("");
			button(view, "NEW_SAVE").doClick();
		});
		// The test waits for something not to happen, so it uses a fixed pause instead of polling,
		// then checks the view is still the create view.
		Thread.sleep(1500);
		assertTrue(f.getOISEditorView() instanceof OISEditorWholePanel, "未保存，仍在新建视图");
		onEdt(() -> f.getOISEditor().closeEditor());
	}

	// 工作2：打开信息，改标题后保存
	@Test
	void openEditAndSave() throws Exception {
		// The same isid and tpid shape as the share test opens one stored snippet in the batch
		// view.
		String isid = newSnippet(ACCOUNT, "要修改的账户");
		Map<String, Object> data = new HashMap<String, Object>();
		List<String> ids = new ArrayList<String>();
		ids.add(isid);
		data.put("isid", ids);
		Map<String, String> tpid = new HashMap<String, String>();
		tpid.put(isid, period.getTpid());
		data.put("tpid", tpid);
		OISEditorFactory f = open(OISEditorType.OPEN, data);
		OISEditorBatchPanel view = (OISEditorBatchPanel) f.getOISEditorView();
		assertTrue(waitFor(() -> button(view, "NEW_SAVE") != null && button(view, "NEW_SAVE").isEnabled(), 20000), "打开视图已建好");
		onEdt(() -> {
			MainContentPanel content = content(view);
			titleEditor(content).setValue("改过的账户");
			button(view, "NEW_SAVE").doClick();
		});
		// Polled because the save runs after the click returns.
		assertTrue(waitFor(() -> find(ACCOUNT, "改过的账户").size() == 1, 20000), "修改已保存");
		// The old title is gone, so the save changed the snippet in place instead of adding a
		// second one.
		assertTrue(find(ACCOUNT, "要修改的账户").isEmpty());
		onEdt(() -> f.getOISEditor().closeEditor());
	}

	// 工作2：资源管理器的信息列表可选中多条，双击时一起批量打开
	@Test
	void snippetListSelectsSeveral() throws Exception {
		newSnippet(ACCOUNT, "多选的账户一");
		newSnippet(ACCOUNT, "多选的账户二");
		List<IsView> views = new ArrayList<IsView>(find(ACCOUNT, "多选的账户一"));
		views.addAll(find(ACCOUNT, "多选的账户二"));
		onEdt(() -> {
			// Builds a bare list pane on the EDT. The pane's first view is taken to be a
			// TableView, whose table selectAll marks every row.
			OIsListPane list = new OIsListPane();
			list.addIsList(views);
			((com.dordenia.framework.widget.basic.listView.TableView) list.getViewList().get(0)).getTable().selectAll();
			assertEquals(2, list.getSelectedIsViews().size(), "两条都选中");
		});
	}

	// 工作2：信息列表按更新时间由新到旧排列，时间以年月日显示
	@Test
	void snippetListNewestFirst() throws Exception {
		List<IsView> views = new ArrayList<IsView>();
		// The older row is added first, so a newer row at the top shows the pane sorted the rows,
		// not kept their input order.
		String[][] rows = { { "旧", "2026-12-15 08:00:00" }, { "新", "2026-12-21 08:00:00" } };
		for (String[] row : rows) {
			IsView v = new IsView();
			v.setId(row[0]);
			v.put("localtitle", row[0]);
			v.put("updatedtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(row[1]));
			views.add(v);
		}
		onEdt(() -> {
			OIsListPane list = new OIsListPane();
			list.addIsList(views);
			javax.swing.JTable table = ((com.dordenia.framework.widget.basic.listView.TableView) list.getViewList().get(0)).getTable();
			// Column 0 holds the IsView itself and column 1 the update time as formatted text.
			assertEquals("新", ((IsView) table.getValueAt(0, 0)).getId(), "新的在前");
			assertEquals("2026-12-21 08:00:00", table.getValueAt(0, 1));
			// Renders row 0 with the long detail renderer and checks that the label text includes
			// the formatted update time.
			javax.swing.JLabel cell = (javax.swing.JLabel) new com.dordenia.app.explorer.widget.islist.comp.plaf.IsDetailLongRenderer()
					.getTableCellRendererComponent(table, table.getValueAt(0, 0), false, false, 0, 0);
			assertTrue(cell.getText().contains("2026-12-21 08:00:00"), "标题下的更新时间");
		});
	}

	// 工作2：编辑器右侧的搜索页按关键词列出信息
	@Test
	void searchPaneListsMatches() throws Exception {
		newSnippet(ACCOUNT, "可搜到的账户");
		onEdt(() -> {
			com.dordenia.app.explorer.widget.iseditor.view.comp.OISSearchPanel pane = new com.dordenia.app.explorer.widget.iseditor.view.comp.OISSearchPanel();
			((javax.swing.JTextField) child(pane, javax.swing.JTextField.class)).setText("可搜到");
			pane.search();
			assertEquals(1, ((javax.swing.JList<?>) child(pane, javax.swing.JList.class)).getModel().getSize(), "搜到一条");
		});
	}

	/**
	 * Depth-first, pre-order search that returns the component itself if it matches, otherwise the
	 * first matching descendant, or null.
	 */
	private static java.awt.Component child(java.awt.Component c, Class<?> type) {
		if (type.isInstance(c)) {
			return c;
		}
		if (c instanceof java.awt.Container) {
			for (java.awt.Component child : ((java.awt.Container) c).getComponents()) {
				java.awt.Component found = child(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// 附加信息：config/attachinfo.xml 的每个关系都指向可新建信息的路径
	@Test
	void attachInfoDestinationsCanBeCreated() throws Exception {
		com.dordenia.app.explorer.widget.iseditor.util.AttachInfoParser parser = com.dordenia.app.explorer.widget.iseditor.util.AttachInfoParser.getInstance();
		// The list must not be empty, or the loop below would pass without checking anything.
		List<String> relations = parser.getRelations(ACCOUNT);
		assertFalse(relations.isEmpty());
		for (String relation : relations) {
			String dest = parser.getDestPercpath(ACCOUNT, relation);
			// Each relation's destination path must yield a snippet from initInfoSnippet; null
			// fails with the relation and its destination in the message.
			assertTrue(OISEditorProcessor.initInfoSnippet(dest) != null, relation + " → " + dest);
		}
	}

	// 工作2的规则：打开信息不作修改，关闭时不问是否保存
	@Test
	void openUnchangedNotDirty() throws Exception {
		InfoSnippet is = OISEditorProcessor.initInfoSnippet(ACCOUNT);
		is.getMainstruct().put(InfoSnippetHelper.getLocalTitleKey(is.getIstemplate()), "未修改的账户");
		// A user-assigned annotation is stored too, so loading it into the opened view must also
		// leave the page unmodified.
		Annotation anno = new Annotation();
		anno.setName(AnnotationType.PERSON);
		anno.setType(AssignType.USER);
		anno.getValues().add("张三");
		is.getAnnotations().add(anno);
		String isid = OISEditorProcessor.createInfoSnippet(is);
		Map<String, Object> data = new HashMap<String, Object>();
		List<String> ids = new ArrayList<String>();
		ids.add(isid);
		data.put("isid", ids);
		Map<String, String> tpid = new HashMap<String, String>();
		tpid.put(isid, period.getTpid());
		data.put("tpid", tpid);
		OISEditorFactory f = open(OISEditorType.OPEN, data);
		OISEditorBatchPanel view = (OISEditorBatchPanel) f.getOISEditorView();
		assertTrue(waitFor(() -> button(view, "NEW_SAVE") != null && button(view, "NEW_SAVE").isEnabled(), 20000), "打开视图已建好");
		// Read on the EDT after the save button is enabled, that is, after the view finished
		// loading.
		onEdt(() -> assertFalse(view.isDirty(), "未修改不应问是否保存"));
		onEdt(() -> f.getOISEditor().closeEditor());
	}

	// 自动识别：正文的关键词在框架的确认框中列出，确定后加入标注
	@Test
	void autoScanAddsTheConfirmedTags() throws Exception {
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("percpath", ISEditorTestBase.PATH);
		OISEditorFactory f = open(OISEditorType.WHOLE_CREATE, data);
		OISEditorWholePanel view = (OISEditorWholePanel) f.getOISEditorView();
		assertTrue(waitFor(() -> view.getCompositeEditor() != null && button(view, "AUTO_FULL_CONTEXT_SCAN") != null
				&& button(view, "AUTO_FULL_CONTEXT_SCAN").isEnabled(), 20000), "新建视图已建好");
		java.io.File body = java.io.File.createTempFile("scan", ".html");
		// The body names one keyword twice and another once, and both must end up as tags.
		java.nio.file.Files.write(body.toPath(), "<html><body>预算 会议 预算</body></html>".getBytes("UTF-8"));
		onEdt(() -> {
			// The body file's path is set as the unstructured-data value before the scan reads the
			// body.
			OISEditorTool.getCompByFieldname(view.getCompositeEditor(), "unstrudata").setValue(body.getPath());
			button(view, "AUTO_FULL_CONTEXT_SCAN").doClick();
		});
		java.awt.Container desktop = FrameManager.getInstance().getDesktopPane();
		// The keyword list appears in a framework confirm frame on the desktop pane, not inside
		// the editor view.
		assertTrue(waitFor(() -> child(desktop, OConfirmFrame.class) != null, 20000), "确认框已打开");
		// Pressing yes is what adds the listed words to the annotation pane.
		onEdt(() -> ((OConfirmFrame) child(desktop, OConfirmFrame.class)).getBtnYes().doClick());
		onEdt(() -> {
			List<String> words = new ArrayList<String>();
			for (AnnoTag tag : ((OAnnotationPane) child(view, OAnnotationPane.class)).getTags()) {
				words.add(tag.getVal());
			}
			assertTrue(words.contains("预算") && words.contains("会议"), words.toString());
			f.getOISEditor().closeEditor();
		});
	}

	// 工作2：打开信息，关联信息列出已存的关联
	@Test
	void openShowsStoredRelations() throws Exception {
		String other = newSnippet(ACCOUNT, "被关联的账户");
		String isid = newSnippet(ACCOUNT, "有关联的账户");
		// 信息库的关联引擎先给新信息记下自动关联，再存用户关联（否则引擎会以旧数据覆盖）
		assertTrue(waitFor(() -> !OISEditorProcessor.getInfoSnippet(isid, "", false).getRelationvals().isEmpty(), 10000));
		InfoSnippet is = OISEditorProcessor.getInfoSnippet(isid, "", false);
		RelationVal rel = new RelationVal();
		rel.setType(RelationType.USER_DEFINED);
		rel.setVtype(1);
		// The value points at the other snippet by id, title and time period, which is what the
		// connect pane later lists.
		rel.setVal(new HashMap<String, Object>(Map.of("id", other, "localtitle", "被关联的账户", "timeperiod", period.getTpid())));
		is.getRelationvals().add(rel);
		OISEditorProcessor.updateInfoSnippet(is);
		// 关联引擎把各关联值记为已处理后再打开：引擎对本信息的写入都已落下，覆盖掉用户关联的会在此看出
		assertTrue(waitFor(() -> OISEditorProcessor.getInfoSnippet(isid, "", false).getRelationvals().stream().allMatch(RelationVal::isStatus), 20000), "关联引擎已处理各关联值");
		Map<String, Object> data = new HashMap<String, Object>();
		// List.of and Map.of are immutable, so both are copied into mutable collections before
		// they go into the open data.
		data.put("isid", new ArrayList<String>(List.of(isid)));
		data.put("tpid", new HashMap<String, String>(Map.of(isid, period.getTpid())));
		OISEditorFactory f = open(OISEditorType.OPEN, data);
		OISEditorBatchPanel view = (OISEditorBatchPanel) f.getOISEditorView();
		// Polls until the connect pane exists and its filter ids include the other snippet, since
		// relations load after the view appears.
		assertTrue(waitFor(() -> {
			OIsConnectPane pane = (OIsConnectPane) child(view, OIsConnectPane.class);
			return pane != null && pane.getFilterIds().contains(other);
		}, 20000), "关联信息列出被关联的账户");
		onEdt(() -> f.getOISEditor().closeEditor());
	}

	/**
	 * Same depth-first walk as child, but only a showing MainContentPanel matches, so hidden
	 * panels anywhere in the tree are passed over.
	 */
	private static MainContentPanel content(java.awt.Component c) {
		if (c instanceof MainContentPanel && c.isShowing()) {
			return (MainContentPanel) c;
		}
		if (c instanceof java.awt.Container) {
			for (java.awt.Component child : ((java.awt.Container) c).getComponents()) {
				MainContentPanel found = content(child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
