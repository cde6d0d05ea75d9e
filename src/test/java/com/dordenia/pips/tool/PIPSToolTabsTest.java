/*
 * Walks each configuration tab of the tool through its GUI. A test writes the XML the tab loads,
 * starts the tool, adds and edits rows through the tab's dialogs, checks the warnings for empty
 * required fields and duplicate keys, saves, and starts a new tool to see that the saved file
 * reloads with the same rows. Swing is touched through SwingDriver's edt, and until polls for
 * table changes that land later on the event thread. start disposes any earlier tool, so a restart
 * in the middle of a test leaves one window open. FIELDS, BASE and column are also used by the
 * Excel test.
 */
package com.dordenia.pips.tool;

import static com.dordenia.pips.tool.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.platform.json.JSONObject;

/**
 * Each tab of the tool: its dialog adds and modifies rows (refusing empty required fields and
 * duplicate keys), and 保存 writes the file a restarted tool loads again.
 */
class PIPSToolTabsTest {

	@TempDir
	File tmp;
	/**
	 * The tool window from the last start, disposed after each test.
	 */
	PIPSTool tool;

	@BeforeAll
	static void setUp() throws Exception {
		SwingDriver.setUp();
	}

	@AfterAll
	static void tearDown() throws Exception {
		SwingDriver.tearDown();
	}

	@AfterEach
	void close() throws Exception {
		if (tool != null)
			edt(tool::dispose);
	}

	/** Starts the tool as main does, without the look-and-feel step done in setUp. */
	PIPSTool start() throws Exception {
		// A restart inside a test disposes the earlier window before opening a new one.
		if (tool != null)
			edt(tool::dispose);
		tool = edt(() -> {
			PIPSTool t = new PIPSTool();
			t.pack();
			t.setVisible(true);
			return t;
		});
		return tool;
	}

	/**
	 * Reads a row's JSON on the event thread.
	 */
	static JSONObject row(OriMgtPanel p, int i) throws Exception {
		return edt(() -> p.getTableModel().getRowValue(i));
	}

	/**
	 * Collects one key from every row on the event thread; optString gives "" for rows lacking it.
	 */
	static List<String> column(OriMgtPanel p, String key) throws Exception {
		return edt(() -> {
			List<String> l = new ArrayList<>();
			for (int i = 0; i < p.getMgtTable().getRowCount(); i++)
				l.add(p.getTableModel().getRowValue(i).optString(key));
			return l;
		});
	}

	static void select(OriMgtPanel p, int i) throws Exception {
		edt(() -> p.setSelectedRow(i));
	}

	@Test
	void systemParamTab() throws Exception {
		// Two parameters, a and b, of which only a has a description.
		write("config/pips/config.xml", "<database name=\"pips_sys\">"
				+ "<config><name>a</name><sname>甲</sname><val>1</val><desc>d</desc></config>"
				+ "<config><name>b</name><sname>乙</sname><val>2</val><desc/></config></database>");
		SystemParamPanel p = start().sys_panel;
		assertEquals(List.of("a", "b"), column(p, "name"));

		press(p, "新建(I)");
		SystemParamConfigDlg d = conf("新建-系统运行参数");
		// OK on the empty dialog is refused with a warning naming the name field, and the dialog
		// stays open so it can be filled in and confirmed again.
		ok(d);
		assertTrue(message("警告").contains("参数名称"));
		edt(() -> {
			d.m_txtName.setText("a");
			d.m_txtSName.setText("丙");
			d.m_txtVal.setText("3");
		});
		ok(d);
		// A name already in the table is refused and the table still holds two rows.
		assertTrue(message("警告").contains("a 参数已经存在"));
		assertEquals(2, column(p, "name").size());

		press(p, "新建(I)");
		SystemParamConfigDlg d2 = conf("新建-系统运行参数");
		edt(() -> {
			d2.m_txtName.setText("c");
			d2.m_txtSName.setText("丙");
			d2.m_txtVal.setText("3");
		});
		ok(d2);
		// the duplicate left row a selected, so c goes in below it
		until(() -> column(p, "name").equals(List.of("a", "c", "b")));

		// Row 1 is c; changing its value to 33 in the modify dialog updates that row in place.
		select(p, 1);
		press(p, "修改(M)");
		SystemParamConfigDlg d3 = conf("修改-系统运行参数");
		assertEquals("c", edt(() -> d3.m_txtName.getText()));
		edt(() -> d3.m_txtVal.setText("33"));
		ok(d3);
		until(() -> "33".equals(p.getTableModel().getRowValue(1).optString("val")));

		select(p, 0);
		// Copy puts a duplicate of row 0 directly below it, giving a, a, c, b; the copy is not
		// checked for duplicate names.
		press(p, "复制(C)");
		assertTrue(message("提示").contains("复制了 1 条数据"));
		assertEquals(List.of("a", "a", "c", "b"), column(p, "name"));
		select(p, 0);
		// Deleting the selected first copy leaves three rows.
		press(p, "删除(D)");
		until(() -> p.getMgtTable().getRowCount() == 3);

		// Up moves b from index 2 to 1, giving a, b, c; the selection follows it, so down moves it
		// back, giving a, c, b.
		select(p, 2);
		press(p, "上移");
		until(() -> column(p, "name").equals(List.of("a", "b", "c")));
		press(p, "下移");
		until(() -> column(p, "name").equals(List.of("a", "c", "b")));

		// Searching for 33 from row 0 selects row 1, the row whose value is 33.
		edt(() -> p.m_txtSearch.setText("33"));
		select(p, 0);
		press(p, "搜索");
		until(() -> p.getMgtTable().getSelectedRow() == 1);

		// The save message names config.xml, and the restarted tool shows the order, the changed
		// value and the description.
		press(p, "保存(S)");
		assertTrue(message("提示").contains("config.xml"));
		SystemParamPanel p2 = start().sys_panel;
		assertEquals(List.of("a", "c", "b"), column(p2, "name"));
		assertEquals("33", row(p2, 1).optString("val"));
		assertEquals("d", row(p2, 0).optString("desc"));

		// A delete that is not saved is undone by refresh, which reloads the file and brings back
		// three rows.
		select(p2, 0);
		press(p2, "删除(D)");
		until(() -> p2.getMgtTable().getRowCount() == 2);
		press(p2, "刷新(R)");
		until(() -> p2.getMgtTable().getRowCount() == 3);

		// Save-as writes the chosen name with .xml added, and the copy matches config.xml byte for
		// byte as text.
		press(p2, "另存为");
		choose("保存XML文件", new File(tmp, "copy"));
		assertTrue(message("提示").contains("copy.xml"));
		assertEquals(Files.readString(new File("config/pips/config.xml").toPath()),
				Files.readString(new File(tmp, "copy.xml").toPath()));
	}

	/**
	 * Three core fields, title, starttime and person, each with a domain, a data type and an int
	 * size.
	 */
	static final String FIELDS = "<database name=\"pips_overtp\">"
			+ "<pipsfield><name>title</name><dname>title</dname><sname>标题</sname><domain>内容要素域</domain>"
			+ "<type>mainstruct</type><dtype>string</dtype><level>1</level><dsize type=\"int\">256</dsize></pipsfield>"
			+ "<pipsfield><name>starttime</name><dname>starttime</dname><sname>开始时间</sname><domain>创建域</domain>"
			+ "<type>mainstruct</type><dtype>datetime</dtype><level>1</level><dsize type=\"int\">0</dsize></pipsfield>"
			+ "<pipsfield><name>person</name><dname>person</dname><sname>人物</sname><domain>归属域</domain>"
			+ "<type>property</type><dtype>string</dtype><level>2</level><dsize type=\"int\">64</dsize></pipsfield>"
			+ "</database>";

	@Test
	void authorityAndRoleTabs() throws Exception {
		// One authority, view, and one role, guest, holding it.
		write("config/pips/authority.xml", "<database name=\"pips_sys\">"
				+ "<authority><name>查看</name><code>view</code><content>查看数据</content></authority></database>");
		write("config/pips/role.xml", "<database name=\"pips_sys\">"
				+ "<role><name>访客</name><code>guest</code><auths>view</auths><auths_name>查看</auths_name></role></database>");
		SystemAuthPanel a = start().auth_panel;
		press(a, "新建(I)");
		SystemAuthConfigDlg d = conf("新建-系统权限");
		// A name without a code is refused with a warning about the authority code.
		edt(() -> d.m_txtName.setText("编辑"));
		ok(d);
		assertTrue(message("警告").contains("权限编号"));
		edt(() -> d.m_txtCode.setText("edit"));
		ok(d);
		until(() -> column(a, "code").equals(List.of("view", "edit")));
		// Saved so that the role dialog below offers the new authority.
		press(a, "保存(S)");
		message("提示");

		// the role dialog offers the authorities as saved
		SystemRolePanel r = tool.role_panel;
		// A row is selected before adding, so the new role goes in below it at index 1.
		select(r, 0);
		press(r, "新建(I)");
		SystemRoleConfigDlg rd = conf("新建-系统角色");
		edt(() -> {
			rd.m_txtName.setText("访客");
			rd.m_txtCode.setText("r2");
			// Authorities are checked by their code value.
			rd.m_listAuths.setCheck("code", "edit", true);
		});
		ok(rd);
		// A role name already used is refused even with a different code.
		assertTrue(message("警告").contains("访客 系统角色已经存在"));
		press(r, "新建(I)");
		SystemRoleConfigDlg rd2 = conf("新建-系统角色");
		edt(() -> {
			rd2.m_txtName.setText("编辑员");
			rd2.m_txtCode.setText("r2");
			rd2.m_listAuths.setCheck("code", "edit", true);
		});
		ok(rd2);
		until(() -> r.getMgtTable().getRowCount() == 2);
		// auths holds the checked codes.
		assertEquals("edit", row(r, 1).optString("auths"));

		select(r, 1);
		press(r, "修改(M)");
		SystemRoleConfigDlg rd3 = conf("修改-系统角色");
		// In the modify dialog edit is checked at index 1; checking view at index 0 as well gives
		// "view,edit", in list order.
		assertTrue(edt(() -> rd3.m_listAuths.getCheck(1)));
		edt(() -> rd3.m_listAuths.setCheck(0, true));
		ok(rd3);
		until(() -> "view,edit".equals(r.getTableModel().getRowValue(1).optString("auths")));
		press(r, "保存(S)");
		message("提示");

		SystemRolePanel r2 = start().role_panel;
		assertEquals(List.of("访客", "编辑员"), column(r2, "name"));
		// auths_name holds the authority names matching the codes, in the same order.
		assertEquals("查看,编辑", row(r2, 1).optString("auths_name"));
		assertEquals(List.of("查看", "编辑"), column(tool.auth_panel, "name"));
	}

	@Test
	void dataDictTabWithNestedValues() throws Exception {
		write("config/pips/datadict.xml", "<database name=\"pips_sys\"><datadict><name>性别</name><desc>人的性别</desc>"
				+ "<vals type=\"array\"><item type=\"object\"><code>1</code><val>男</val></item>"
				+ "<item type=\"object\"><code>2</code><val>女</val></item></vals></datadict></database>");
		DataDictPanel p = start().dict_panel;
		// Nested vals load as an array of objects.
		assertEquals("女", row(p, 0).optJSONArray("vals").optJSONObject(1).optString("val"));

		press(p, "新建(I)");
		DataDictConfigDlg d = conf("新建-数据字典");
		edt(() -> {
			d.m_txtName.setText("地区");
			d.m_txtDesc.setText("行政区");
		});
		// the value dialog stays open for the next entry, refuses a used code and an empty one, and
		// stays open for correction until cancelled
		press(d.m_valsPanel, "新建(I)");
		// The value dialog's title carries the parent chain joined by "->", empty here because the
		// dictionary value has no parent.
		DataDictChildConfigDlg c = conf("新建-数据字典值->->");
		// The window is kept so the test can see it still showing after refusals and wait for it
		// to close.
		java.awt.Window cw = edt(() -> javax.swing.SwingUtilities.getWindowAncestor(c));
		edt(() -> {
			c.m_txtCode.setText("11");
			c.m_txtVal.setText("北京");
		});
		ok(c);
		// After an accepted value the dialog clears its fields and stays open for the next one.
		until(() -> d.m_valsPanel.getMgtTable().getRowCount() == 1 && c.m_txtCode.getText().isEmpty());
		edt(() -> {
			c.m_txtCode.setText("11");
			c.m_txtVal.setText("京");
		});
		ok(c);
		assertTrue(message("警告").contains("11 字典编码已经存在"));
		// A second OK gives the warning for the value code field, and the window stays showing
		// after both refusals.
		ok(c);
		assertTrue(message("警告").contains("值编号"));
		assertTrue(edt(cw::isShowing));
		press(c, "取消");
		waitClosed(cw);
		assertEquals(1, edt(() -> d.m_valsPanel.getMgtTable().getRowCount()));

		// a value of a value
		select(d.m_valsPanel, 0);
		press(d.m_valsPanel, "修改(M)");
		// The title now ends with the parent code 11, and the child dialog opened from it ends
		// with "11->".
		DataDictChildConfigDlg m = conf("修改-数据字典值->->11");
		press(m.m_childPanel, "新建(I)");
		DataDictChildConfigDlg mc = conf("新建-数据字典值->->11->");
		edt(() -> {
			mc.m_txtCode.setText("1101");
			mc.m_txtVal.setText("东城");
		});
		ok(mc);
		until(() -> m.m_childPanel.getMgtTable().getRowCount() == 1);
		// Cancelling the child dialog and confirming its parent stores the child array in value
		// row 0.
		press(mc, "取消");
		ok(m);
		until(() -> d.m_valsPanel.getTableModel().getRowValue(0).optJSONArray("child") != null);
		// Confirming the dictionary dialog adds 地区 as the second row.
		ok(d);
		until(() -> p.getMgtTable().getRowCount() == 2);

		press(p, "保存(S)");
		message("提示");
		DataDictPanel p2 = start().dict_panel;
		assertEquals(List.of("性别", "地区"), column(p2, "name"));
		JSONObject v = row(p2, 1).optJSONArray("vals").optJSONObject(0);
		assertEquals("北京", v.optString("val"));
		// The child value under 北京 is still there after saving and reloading.
		assertEquals("东城", v.optJSONArray("child").optJSONObject(0).optString("val"));
	}

	@Test
	void abilityRuleTab() throws Exception {
		write("config/pips/pipsfield.xml", FIELDS);
		// One existing rule, so the new one becomes row 1.
		write("config/pips/abilityrule.xml", "<database name=\"pips_overtp\"><abilityrule><name>提醒</name><type>2</type>"
				+ "<fname>starttime</fname><dname>starttime</dname><dtype>datetime</dtype><tname>title</tname>"
				+ "<looptype>0</looptype><timelen>0</timelen></abilityrule></database>");
		AbilityRulePanel p = start().abilityrule_panel;
		press(p, "新建(I)");
		AbilityRuleConfigDlg d = conf("新建-信息库使能字段的使能规则");
		ok(d);
		assertTrue(message("警告").contains("使能规则名"));
		edt(() -> {
			d.m_txtName.setText("纪念日");
			// Two fields are checked; fname joins their names and dtype joins their types from
			// FIELDS, so starttime and person give "datetime,string".
			d.m_chkFName.setCheck("name", "starttime", true);
			d.m_chkFName.setCheck("name", "person", true);
			d.m_chkTName.setCheck("dname", "title", true);
			// The combos are set by their val entries.
			d.m_combType.setSelectedItem("val", "1");
			d.m_combLoopType.setSelectedItem("val", "1");
			d.m_txtAppname.setText("OriTimeFlow");
		});
		ok(d);
		until(() -> p.getMgtTable().getRowCount() == 2);
		JSONObject r = row(p, 1);
		assertEquals("starttime,person", r.optString("fname"));
		assertEquals("datetime,string", r.optString("dtype"));
		assertEquals("title", r.optString("tname"));

		select(p, 1);
		press(p, "修改(M)");
		AbilityRuleConfigDlg m = conf("修改-信息库使能字段的使能规则");
		// The loop type chosen earlier is shown again when the rule is reopened.
		assertEquals("1", edt(() -> String.valueOf(m.m_combLoopType.getSelectedItem("val"))));
		// Unchecking person leaves fname as starttime alone.
		edt(() -> m.m_chkFName.setCheck("name", "person", false));
		ok(m);
		until(() -> "starttime".equals(p.getTableModel().getRowValue(1).optString("fname")));
		press(p, "保存(S)");
		message("提示");
		AbilityRulePanel p2 = start().abilityrule_panel;
		assertEquals(List.of("提醒", "纪念日"), column(p2, "name"));
		// The type and the application name persist through the save.
		assertEquals("1", row(p2, 1).optString("type"));
		assertEquals("OriTimeFlow", row(p2, 1).optString("appname"));
	}

	@Test
	void pipsFieldTabWithParentFields() throws Exception {
		write("config/pips/pipsfield.xml", FIELDS);
		PipsFieldPanel p = start().field_panel;
		// Selecting person, the last row, makes the new field go in after it at index 3.
		select(p, 2);
		press(p, "新建(I)");
		PipsFieldConfigDlg d = conf("新建-信息库核心字段");
		edt(() -> {
			d.m_txtName.setText("addr");
			d.m_txtDName.setText("addr");
		});
		ok(d);
		// The display name is required.
		assertTrue(message("警告").contains("显示名称"));
		edt(() -> {
			d.m_txtSName.setText("地址");
			d.m_combDomain.setSelectedItem("归属域");
			d.m_txtSize.setText("128");
		});
		ok(d);
		until(() -> column(p, "name").equals(List.of("title", "starttime", "person", "addr")));
		// The size typed as text is stored as the int 128.
		assertEquals(128, row(p, 3).optInt("dsize"));
		press(p, "保存(S)");
		message("提示");

		// a child field names its parent, as read from the saved file
		press(p, "新建(I)");
		PipsFieldConfigDlg c = conf("新建-信息库核心字段");
		edt(() -> {
			c.m_txtName.setText("city");
			c.m_txtDName.setText("city");
			c.m_txtSName.setText("城市");
			// Choosing addr as parent stores the name as "addr/city" with pfield addr.
			c.m_combPField.setSelectedItem("name", "addr");
		});
		ok(c);
		until(() -> p.getMgtTable().getRowCount() == 5);
		assertEquals("addr/city", row(p, 4).optString("name"));
		assertEquals("addr", row(p, 4).optString("pfield"));
		press(p, "保存(S)");
		message("提示");

		// modifying the child: it is not its own parent choice, and "no parent" stays offered
		select(p, 4);
		press(p, "修改(M)");
		PipsFieldConfigDlg m = conf("修改-信息库核心字段");
		assertEquals("city", edt(() -> m.m_txtName.getText()));
		assertEquals("addr", edt(() -> m.m_combPField.getSelectedJSONObject().optString("name")));
		// The parent combo leaves out the row being edited and offers an empty entry at index 0
		// for no parent.
		assertEquals(-1, (int) edt(() -> m.m_combPField.getObjIndex("name", "addr/city")));
		assertEquals(0, (int) edt(() -> m.m_combPField.getObjIndex("name", "")));
		edt(() -> m.m_combPField.setSelectedItem("name", ""));
		ok(m);
		// Clearing the parent turns the stored name back to plain city.
		until(() -> "city".equals(p.getTableModel().getRowValue(4).optString("name")));
		press(p, "保存(S)");
		message("提示");
		PipsFieldPanel p2 = start().field_panel;
		assertEquals(List.of("title", "starttime", "person", "addr", "city"), column(p2, "name"));
		// title's size of 256 is unchanged after the saves.
		assertEquals(256, row(p2, 0).optInt("dsize"));
	}

	@Test
	void isTemplateDefineTab() throws Exception {
		write("config/pips/pipsfield.xml", FIELDS);
		ISTemplateDefinePanel p = start().isdefine_panel;
		// The row count before adding; the new template is expected at index n.
		int n = p.getMgtTable().getRowCount();
		press(p, "新建(I)");
		ISTemplateDefineConfigDlg d = conf("新建-信息片段微观结构");
		ok(d);
		assertTrue(message("警告").contains("模板名称"));
		edt(() -> {
			d.m_txtName.setText("base2");
			d.m_txtVer.setText("2.0");
			// 个体属性: the fields that have a domain, each with its value source
			d.m_propertypnl.getTableModel().setValueAt("感知结构", 0, 3);
			d.m_txtAnnoName.setText("地点");
			// Each add button appends the entry typed just before it to its list.
			d.m_btnAdd.doClick();
			d.m_txtRelaType.setText("同一地点");
			d.m_btnAdd1.doClick();
			d.m_combUseField.setSelectedItem("name", "title");
			d.m_txtUserecordShow.setText("标题");
			d.m_btnAdd2.doClick();
			d.m_combShareField.setSelectedItem("name", "person");
			d.m_btnAdd3.doClick();
			d.m_combTravelField.setSelectedItem("name", "starttime");
			d.m_txtTravelDInit.setText("now");
			d.m_btnAdd4.doClick();
		});
		ok(d);
		until(() -> p.getMgtTable().getRowCount() == n + 1);
		select(p, n);
		press(p, "保存(S)");
		message("提示");

		ISTemplateDefinePanel p2 = start().isdefine_panel;
		JSONObject r = row(p2, n);
		assertEquals("base2", r.optString("name"));
		// The property list holds three entries, as many as the fields in FIELDS.
		assertEquals(3, r.optJSONArray("property").length());
		assertEquals("感知结构", r.optJSONArray("property").optJSONObject(0).optString("valtype"));
		assertEquals("地点", r.optJSONArray("annotation").optJSONObject(0).optString("name"));
		assertEquals("同一地点", r.optJSONArray("relation").optJSONObject(0).optString("type"));
		// The userecord list holds 系统调用 ahead of the added title.
		assertEquals(List.of("系统调用", "title"), names(r.optJSONArray("userecord")));
		assertEquals(List.of("person"), names(r.optJSONArray("sharerecord")));
		assertEquals("now", r.optJSONArray("travelrecord").optJSONObject(0).optString("dinit"));

		select(p2, n);
		press(p2, "修改(M)");
		ISTemplateDefineConfigDlg m = conf("修改-信息片段微观结构");
		assertEquals("感知结构", edt(() -> m.m_propertypnl.getTableModel().getValueAt(0, 3)));
		// Reopening shows the same value source and the two userecord entries.
		assertEquals(2, (int) edt(() -> m.m_userecordlist.getListModel().getSize()));
		press(m, "取消");
	}

	/**
	 * Collects the name of each object; a null array gives an empty list.
	 */
	static List<String> names(com.dordenia.platform.json.JSONArray a) {
		List<String> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.optJSONObject(i).optString("name"));
		return l;
	}

	/**
	 * A base microstructure with two properties, two annotations, one relation and one userecord.
	 */
	static final String BASE = "<database name=\"pips_sys\"><ISTemplateBase><name>base</name><ver>1.0</ver>"
			+ "<property type=\"array\">"
			+ "<item type=\"object\"><domain>内容要素域</domain><name>title</name><sname>标题</sname><valtype>信息片段</valtype>"
			+ "<dname>title</dname><dtype>string</dtype></item>"
			+ "<item type=\"object\"><domain>创建域</domain><name>starttime</name><sname>开始时间</sname><valtype>系统</valtype>"
			+ "<dname>starttime</dname><dtype>datetime</dtype></item></property>"
			+ "<annotation type=\"array\"><item type=\"object\"><name>关键词</name><val/><type/></item>"
			+ "<item type=\"object\"><name>地点</name><val/><type/></item></annotation>"
			+ "<relation type=\"array\"><item type=\"object\"><type>同一地点</type><valid type=\"boolean\">true</valid>"
			+ "<grade>1</grade></item></relation>"
			+ "<userecord type=\"array\"><item type=\"object\"><name>系统调用</name><sname>系统调用</sname>"
			+ "<dname>syscall</dname><dtype>string</dtype></item></userecord></ISTemplateBase></database>";

	/**
	 * Position of the first row whose key has this value, or -1 when none has.
	 */
	static int index(OriMgtPanel p, String key, String val) throws Exception {
		return column(p, key).indexOf(val);
	}

	// a main-structure field saved without a data name does not nest the top level under itself
	@Test
	void isTemplateCustomFieldWithoutDataNameIsKept() throws Exception {
		write("config/pips/pipsfield.xml", FIELDS);
		write("config/pips/istemplatebase.xml", BASE);
		write("config/istemplate/is_nodname.xml", "<database name=\"pips_overtp\"><istemplate><basename>base</basename>"
				+ "<name>nodname</name><ver>1.0</ver><mainstruct type=\"array\"><item type=\"object\">"
				+ "<sname>正文</sname><dtype>string</dtype></item></mainstruct></istemplate></database>");
		ISTemplateCustomPanel p = start().iscustom_panel;
		select(p, index(p, "name", "nodname"));
		press(p, "修改(M)");
		// The dialog is taken as a JDialog first so the test can wait for it to close after OK.
		JDialog dlg = dialog("修改-信息片段格式");
		ok(conf("修改-信息片段格式"));
		waitClosed(dlg);
		// The nameless main-structure field keeps its display name after the dialog is confirmed.
		assertEquals("正文", row(p, index(p, "name", "nodname")).optJSONArray("mainstruct").optJSONObject(0).optString("sname"));
	}

	@Test
	void isTemplateCustomTabWithNestedEditors() throws Exception {
		write("config/pips/pipsfield.xml", FIELDS);
		write("config/pips/istemplatebase.xml", BASE);
		ISTemplateCustomPanel p = start().iscustom_panel;
		int n = p.getMgtTable().getRowCount();
		press(p, "新建(I)");
		ISTemplateCustomConfigDlg d = conf("新建-信息片段格式");
		ok(d);
		assertTrue(message("警告").contains("格式名称"));
		edt(() -> {
			d.m_txtName.setText("note");
			d.m_txtVer.setText("1.0");
			// Checks 地点 at index 1 of the annotations and 同一地点 at index 0 of the relations.
			d.m_annotationlist.setCheck(1, true);
			d.m_relationlist.setCheck(0, true);
		});

		// 主体结构: a row of its own with a style file, and one picked from the core fields
		press(d.m_mainstructpnl, "新建(I)");
		ISMainStructConfigDlg ms = conf("新建-信息片段格式-主体结构");
		edt(() -> {
			ms.m_txtSName.setText("正文");
			ms.m_txtDName.setText("body");
			ms.m_combAnnotype.setSelectedItem("name", "地点");
		});
		press(ms, "选择");
		// The chosen style file is shown by its file name alone.
		choose("选择样式文件", new File("config/istemplate/default.txt"));
		assertEquals("default.txt", edt(() -> ms.m_txtDStyle.getText()));
		ok(ms);
		until(() -> d.m_mainstructpnl.getMgtTable().getRowCount() == 1);
		// Batch selection adds core field row 0, title, after body.
		press(d.m_mainstructpnl, "批量选择");
		SelectPIPSFieldConfigDlg sel = conf("选择主体结构字段");
		edt(() -> sel.m_mainpnl.setSelectedRow(0));
		ok(sel);
		until(() -> column(d.m_mainstructpnl, "dname").equals(List.of("body", "title")));

		// 个体属性: a rule taken from a main-structure field
		doubleClick(d.m_propertypnl, 0);
		ISPropertyCustomConfigDlg pd = conf("修改-信息片段格式-个体属性");
		edt(() -> pd.m_checkValid.setSelected(true));
		press(pd, "选择赋值的主体结构字段");
		SelectMainStructConfigDlg sm = conf("选择赋值的主体结构字段");
		edt(() -> sm.m_mainpnl.setSelectedRow(0));
		ok(sm);
		// Picking main-structure row 0, body, writes the rule mainstruct(body).
		until(() -> "mainstruct(body)".equals(pd.m_txtValrule.getText()));
		ok(pd);
		until(() -> d.m_propertypnl.getTableModel().getRowValue(0).optBoolean("valid"));
		ok(d);
		until(() -> p.getMgtTable().getRowCount() == n + 1);

		select(p, index(p, "name", "note"));
		// Saving the selected format writes is_note.xml, named after the format.
		press(p, "保存(S)");
		assertTrue(message("提示").contains("is_note.xml"));
		ISTemplateCustomPanel p2 = start().iscustom_panel;
		JSONObject r = row(p2, index(p2, "name", "note"));
		assertEquals("base", r.optString("basename"));
		assertEquals("mainstruct(body)", r.optJSONArray("property").optJSONObject(0).optString("valrule"));
		// The property list holds the one property edited above.
		assertEquals(1, r.optJSONArray("property").length());
		JSONObject body = r.optJSONArray("mainstruct").optJSONObject(0);
		assertEquals("default.txt", body.optString("dstyle"));
		assertEquals("地点", body.optString("annotype"));
		assertEquals("地点", r.optJSONArray("annotation").optJSONObject(0).optString("name"));
		assertEquals("同一地点", r.optJSONArray("relation").optJSONObject(0).optString("type"));

		// a renamed format stays in its file
		select(p2, index(p2, "name", "note"));
		// Renaming to memo saves into is_note.xml, so the reloaded panel has n plus one rows and
		// no note.
		press(p2, "修改(M)");
		ISTemplateCustomConfigDlg m = conf("修改-信息片段格式");
		edt(() -> m.m_txtName.setText("memo"));
		ok(m);
		until(() -> index(p2, "name", "memo") >= 0);
		press(p2, "保存(S)");
		assertTrue(message("提示").contains("is_note.xml"));
		ISTemplateCustomPanel p3 = start().iscustom_panel;
		assertEquals(n + 1, p3.getMgtTable().getRowCount());
		assertEquals(-1, index(p3, "name", "note"));

		// a copy is saved to a file of its own
		select(p3, index(p3, "name", "memo"));
		// Copy selects the new row, and once renamed to memo2 it is saved to is_memo2.xml while
		// is_note.xml keeps memo.
		press(p3, "复制(C)");
		message("提示");
		int copy = edt(() -> p3.getMgtTable().getSelectedRow());
		press(p3, "修改(M)");
		ISTemplateCustomConfigDlg cm = conf("修改-信息片段格式");
		edt(() -> cm.m_txtName.setText("memo2"));
		ok(cm);
		until(() -> index(p3, "name", "memo2") == copy);
		select(p3, copy);
		press(p3, "保存(S)");
		assertTrue(message("提示").contains("is_memo2.xml"));
		assertTrue(read("config/istemplate/is_note.xml").contains("<name>memo</name>"));

		select(p3, copy);
		// Save-as writes the selected format to other.xml in the temp directory.
		press(p3, "另存为");
		choose("保存XML文件", new File(tmp, "other"));
		message("提示");
		assertTrue(read(new File(tmp, "other.xml").getPath()).contains("<name>memo2</name>"));
	}

	/**
	 * Adds vertices through the add dialog of a structure row, which stays open until cancelled;
	 * the vertex named main is the main perception, where the dialog offers the choice.
	 */
	static void addVertices(PercStructConfigDlg dlg, String title, String main, String... names) throws Exception {
		// The vertex dialog stays open between entries; each OK waits for the table to grow by one
		// row before the next name, and the property box is checked only for the vertex named
		// main.
		press(dlg.m_percnodepnl, "新建(I)");
		PercStructParamNodeConfigDlg nd = conf(title);
		for (String name : names) {
			int before = edt(() -> dlg.m_percnodepnl.getMgtTable().getRowCount());
			edt(() -> {
				nd.m_txtName.setText(name);
				nd.m_chkProperty.setSelected(name.equals(main));
			});
			ok(nd);
			until(() -> dlg.m_percnodepnl.getMgtTable().getRowCount() == before + 1);
		}
		press(nd, "取消");
	}

	@Test
	void pipsTemplateTabWithNestedEditors() throws Exception {
		write("config/pips/pipsfield.xml", FIELDS);
		PipsTemplatePanel p = start().model_panel;
		// The row count before adding; the new template adds one row.
		int n = p.getMgtTable().getRowCount();
		press(p, "新建(I)");
		PipsTemplateConfigDlg d = conf("新建-信息库模板");
		ok(d);
		assertTrue(message("警告").contains("模板名称"));
		edt(() -> {
			d.m_txtName.setText("t1");
			d.m_txtVer.setText("1.0");
			d.m_txtDesc.setText("测试模板");
		});

		// 感知结构模板: root -> 生活, 工作; 生活 -> 家庭 (a default choice); 生活-家庭 gets a concept
		doubleClick(d.m_structpnl, 0);
		PercStructConfigDlg root = conf("修改-感知结构模板");
		// Adds 生活, as the main perception, and 工作 under root.
		addVertices(root, "新建-感知结构参数顶点->root", "生活", "生活", "工作");
		ok(root);
		until(() -> column(d.m_structpnl, "name").equals(List.of("root", "生活", "工作")));
		doubleClick(d.m_structpnl, 1);
		PercStructConfigDlg life = conf("修改-感知结构模板");
		// The vertex under 生活 shows up as the row 生活-家庭.
		addVertices(life, "新建-感知结构参数顶点->生活", null, "家庭");
		ok(life);
		until(() -> index(d.m_structpnl, "name", "生活-家庭") > 0);
		// Checking 家庭 in the first-level choices puts 家庭:true in the saved select statement.
		edt(() -> d.m_listSelect.setCheck("name", "家庭", true));
		doubleClick(d.m_structpnl, index(d.m_structpnl, "name", "生活-家庭"));
		PercStructConfigDlg home = conf("修改-感知结构模板");
		press(home.m_conceptpnl, "新建(I)");
		PercConceptConfigDlg cd = conf("新建-细分概念");
		// The concept typed as 父母 is saved as 家庭-父母, prefixed with the vertex name.
		edt(() -> cd.m_txtSub.setText("父母"));
		ok(cd);
		until(() -> home.m_conceptpnl.getMgtTable().getRowCount() == 1);
		press(cd, "取消");
		ok(home);

		// 语义规则, 关联规则 and 信息片段模板
		press(d.m_semanticpnl, "新建(I)");
		SemanticRuleValueConfigDlg sd = conf("新建-语义规则");
		edt(() -> {
			sd.m_txtName.setText("人物");
			sd.m_checkVal.setCheck("name", "person", true);
		});
		ok(sd);
		until(() -> index(d.m_semanticpnl, "name", "人物") >= 0);
		press(d.m_relationpnl, "新建(I)");
		RuleValueConfigDlg rd = conf("新建-关联规则");
		edt(() -> {
			rd.m_txtName.setText("同人");
			rd.m_txtVal.setText("person");
		});
		ok(rd);
		until(() -> d.m_relationpnl.getMgtTable().getRowCount() == 1);
		press(d.m_istemplatepnl, "新建(I)");
		ISTemplateConfigDlg id = conf("新建-信息片段模板");
		press(id, "选择信息片段格式文件");
		// The format name general is read from the chosen format file.
		choose("选择信息片段格式文件", new File("config/istemplate/is_general.xml"));
		until(() -> "general".equals(id.m_txtName.getText()));
		ok(id);
		until(() -> d.m_istemplatepnl.getMgtTable().getRowCount() == 1);
		ok(d);
		until(() -> p.getMgtTable().getRowCount() == n + 1);

		select(p, index(p, "name", "t1"));
		press(p, "保存(S)");
		assertTrue(message("提示").contains("pipstemplate_t1.xml"));

		PipsTemplatePanel p2 = start().model_panel;
		JSONObject t = row(p2, index(p2, "name", "t1"));
		assertTrue(t.optString("select").contains("家庭:true"), t.optString("select"));
		// The saved vals list four structure entries, for root, 生活, 工作 and 生活-家庭, then one
		// semantic rule, one relation rule and one snippet template.
		assertEquals(List.of("perctemplate", "perctemplate", "perctemplate", "perctemplate", "semanticrule", "relationrule", "istemplate"),
				column(t.optJSONArray("vals"), "type"));
		select(p2, index(p2, "name", "t1"));
		press(p2, "修改(M)");
		PipsTemplateConfigDlg m = conf("修改-信息库模板");
		assertEquals(List.of("root", "生活", "工作", "生活-家庭"), column(m.m_structpnl, "name"));
		JSONObject homeRow = row(m.m_structpnl, 3);
		assertEquals("家庭-父母", homeRow.optJSONArray("concept").optJSONObject(0).optString("sub"));
		assertTrue(edt(() -> m.m_listSelect.getCheck(0)));
		assertEquals("person", row(m.m_semanticpnl, index(m.m_semanticpnl, "name", "人物")).optString("val"));
		// The format file is stored by a path relative to the config directory.
		assertEquals("./istemplate/is_general.xml", row(m.m_istemplatepnl, 0).optString("val"));
		press(m, "取消");
	}

	@Test
	void pipsTemplateKeepsPriorityOfEachVertex() throws Exception {
		// one stored entry holds two first-level vertices: 甲 is auxiliary (11), 乙 the main one (1)
		write("config/pips/pipsfield.xml", FIELDS);
		write("config/pips/pipstemplate_t2.xml", "<database name=\"pips_overtp\"><pipstemplate><name>t2</name><ver>1.0</ver>"
				+ "<vals type=\"array\"><item type=\"object\"><name>根</name><type>perctemplate</type><priority type=\"int\">0</priority>"
				+ "<val>define percnode root \nnodeconfig(甲(covertype:完全 property:辅 height:3),乙(covertype:完全 property:主 height:3))</val></item>"
				+ "<item type=\"object\"><name>一级</name><type>perctemplate</type><priority type=\"int\">1</priority>"
				+ "<val>define percnode 甲 \nnodeconfig(子(height:2));\ndefine percnode 乙 \nnodeconfig(丑(height:2))</val></item>"
				+ "</vals></pipstemplate></database>");
		PipsTemplatePanel p = start().model_panel;
		select(p, index(p, "name", "t2"));
		press(p, "修改(M)");
		PipsTemplateConfigDlg m = conf("修改-信息库模板");
		assertEquals(List.of("root", "甲", "乙"), column(m.m_structpnl, "name"));
		// 甲 comes after root at 11 and 乙 at 1, taken from each vertex's own property rather than
		// from the shared entry.
		assertEquals(List.of("0", "11", "1"), column(m.m_structpnl, "priority"));
		press(m, "取消");
	}

	/**
	 * Collects one key from each object in the array; a null array gives an empty list.
	 */
	static List<String> column(com.dordenia.platform.json.JSONArray a, String key) {
		List<String> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.optJSONObject(i).optString(key));
		return l;
	}
}
