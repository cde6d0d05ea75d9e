/*
 * Checks the Excel export and import of the tool's table panels by driving the Swing GUI through
 * SwingDriver. Each test writes a config file the tool loads, opens the tool, exports all rows of
 * one panel, clears the table, imports the written .xls and compares the rows before and after as
 * text. text normalizes both sides so keys are sorted and empty strings, empty lists and the
 * filename key are left out. The tool opened by a test is disposed after it, while SwingDriver is
 * set up and torn down once for the class.
 */
package com.dordenia.pips.tool;

import static com.dordenia.pips.tool.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dordenia.pips.tool.gui.OriMgtPanel;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

/**
 * 导出 writes the rows to an .xls file, nested lists on sheets of their own, and 导入 of that file
 * gives the same rows back (as text).
 */
class PIPSToolExcelTest {

	@TempDir
	File tmp;
	/**
	 * The tool opened by the current test, kept so close can dispose it.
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

	PIPSTool start() throws Exception {
		// The tool is built, packed and shown on the event thread and returned from there.
		tool = edt(() -> {
			PIPSTool t = new PIPSTool();
			t.pack();
			t.setVisible(true);
			return t;
		});
		return tool;
	}

	/**
	 * The rows as text, as an import gives them back: a cell left empty reads as a missing key, and
	 * an empty list is written as an empty cell.
	 */
	static String text(Object v) {
		// Arrays print as their items each followed by ";", e.g. [1;2;].
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			StringBuilder b = new StringBuilder("[");
			for (int i = 0; i < a.length(); i++)
				b.append(text(a.opt(i))).append(";");
			return b.append("]").toString();
		}
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			StringBuilder b = new StringBuilder("{");
			// where a row was loaded from is not part of the row
			o.getMap().keySet().stream().sorted().filter(k -> !"".equals(o.opt(k)) && !k.equals("filename")
					&& !(o.opt(k) instanceof JSONArray && ((JSONArray) o.opt(k)).length() == 0))
					.forEach(k -> b.append(k).append("=").append(text(o.opt(k))).append(","));
			return b.append("}").toString();
		}
		return String.valueOf(v);
	}

	/** Exports the panel's rows (all of them selected) to file and imports that file back. */
	static String[] roundTrip(OriMgtPanel p, File file) throws Exception {
		// All rows are selected first because export writes the selected rows.
		edt(() -> p.getMgtTable().selectAll());
		String before = edt(() -> text(p.getTableModel().getAllValues()));
		press(p, "导出");
		// The chooser is given the path without an extension; the tool writes it with .xls added,
		// which is why the import picks file plus ".xls".
		choose("选择EXCEL文件", file);
		assertTrue(message("提示").contains(file.getName()));
		// The table is emptied so the rows seen afterwards can only come from the import; until
		// waits for them to appear.
		edt(() -> p.setDataToTable(null));
		press(p, "导入");
		choose("选择EXCEL文件", new File(file.getPath() + ".xls"));
		until(() -> p.getMgtTable().getRowCount() > 0);
		String after = edt(() -> text(p.getTableModel().getAllValues()));
		return new String[] {before, after};
	}

	@Test
	void coreFieldsRoundTrip() throws Exception {
		// Uses the same three core fields as the tabs test.
		write("config/pips/pipsfield.xml", PIPSToolTabsTest.FIELDS);
		String[] r = roundTrip(start().field_panel, new File(tmp, "fields"));
		assertEquals(r[0], r[1]);
	}

	@Test
	void dataDictRoundTripWithNestedSheets() throws Exception {
		// 北京 carries a child array of its own, so the export needs a nested sheet.
		write("config/pips/datadict.xml", "<database name=\"pips_sys\">"
				+ "<datadict><name>地区</name><desc>行政区</desc><vals type=\"array\">"
				+ "<item type=\"object\"><code>11</code><val>北京</val><child type=\"array\">"
				+ "<item type=\"object\"><code>1101</code><val>东城</val></item>"
				+ "<item type=\"object\"><code>1102</code><val>西城</val></item></child></item>"
				+ "<item type=\"object\"><code>12</code><val>天津</val></item></vals></datadict>"
				+ "<datadict><name>性别</name><desc>人</desc><vals type=\"array\">"
				+ "<item type=\"object\"><code>1</code><val>男</val></item></vals></datadict></database>");
		String[] r = roundTrip(start().dict_panel, new File(tmp, "dict"));
		assertEquals(r[0], r[1]);
	}

	@Test
	void isTemplateDefineRoundTripWithNestedSheets() throws Exception {
		// Gives the 关键词 annotation a value and a type and adds an empty sharerecord array to the
		// base template.
		write("config/pips/istemplatebase.xml", PIPSToolTabsTest.BASE.replace("<item type=\"object\"><name>关键词</name><val/><type/></item>",
				"<item type=\"object\"><name>关键词</name><val>k</val><type>t</type></item>").replace("</ISTemplateBase>",
				"<sharerecord type=\"array\"/></ISTemplateBase>"));
		String[] r = roundTrip(start().isdefine_panel, new File(tmp, "base"));
		assertEquals(r[0], r[1]);
	}

	@Test
	void roleRoundTripKeepsAuthorityCodes() throws Exception {
		write("config/pips/role.xml", "<database name=\"pips_sys\"><role><name>访客</name><code>guest</code>"
				+ "<auths>view,edit</auths><auths_name>查看,编辑</auths_name></role></database>");
		String[] r = roundTrip(start().role_panel, new File(tmp, "roles"));
		assertEquals(r[0], r[1]);
	}

	@Test
	void isTemplateCustomRoundTripWithNestedSheets() throws Exception {
		// Removes every existing is_ format so the panel loads just the one written below.
		for (java.nio.file.Path f : files("config/istemplate"))
			if (f.getFileName().toString().startsWith("is_"))
				java.nio.file.Files.delete(f);
		write("config/istemplate/is_note.xml", "<database name=\"pips_overtp\"><istemplate><basename>base</basename>"
				+ "<name>note</name><ver>1.0</ver><property type=\"array\"><item type=\"object\"><domain>内容要素域</domain>"
				+ "<name>title</name><valid type=\"boolean\">true</valid><islist type=\"boolean\">false</islist><sname>标题</sname>"
				+ "<dname>title</dname><valmethod>每次更新</valmethod><valrule>mainstruct(body)</valrule><dtype>string</dtype></item>"
				+ "</property><mainstruct type=\"array\"><item type=\"object\"><name/><sname>正文</sname><dname>body</dname>"
				+ "<annotype>地点</annotype><dtype>string</dtype><dstyle>default.txt</dstyle><dsize>0</dsize></item></mainstruct>"
				+ "<annotation type=\"array\"><item type=\"object\"><name>地点</name></item></annotation>"
				+ "<relation type=\"array\"><item type=\"object\"><type>同一地点</type><valid type=\"boolean\">true</valid>"
				+ "<grade>1</grade></item></relation></istemplate></database>");
		String[] r = roundTrip(start().iscustom_panel, new File(tmp, "formats"));
		assertEquals(r[0], r[1]);
	}

	@Test
	void perceptionStructureRoundTripInTemplateEditor() throws Exception {
		write("config/pips/pipstemplate_t1.xml", "<database name=\"pips_overtp\"><pipstemplate><name>t1</name><ver>1.0</ver>"
				+ "<vals type=\"array\">"
				+ "<item type=\"object\"><name>感知结构总根</name><desc>感知结构业务</desc><type>perctemplate</type>"
				+ "<priority type=\"int\">0</priority><val>define percnode root \nnodeconfig(生活(covertype:完全 property:主 height:3),"
				+ "工作(covertype:部分 property:辅 height:3))</val></item>"
				+ "<item type=\"object\"><name>感知根-生活</name><type>perctemplate</type><priority type=\"int\">1</priority>"
				+ "<val>define percnode 生活 \nnodeconfig(家庭(height:2 connect:false access:false))</val></item>"
				+ "<item type=\"object\"><name>感知结构一级顶点-生活</name><type>perctemplate</type><priority type=\"int\">4</priority>"
				+ "<val>define percnode 生活-家庭 \nconcept(领域主题(家庭-父母,家庭-子女))</val></item>"
				+ "</vals><select>select percnode 生活(家庭:true)</select><connect/><access/></pipstemplate></database>");
		// Opens the modify dialog of t1, whose structure table holds one row per stored vertex
		// entry, three here.
		PipsTemplatePanel p = start().model_panel;
		select(p, column(p, "name").indexOf("t1"));
		press(p, "修改(M)");
		PipsTemplateConfigDlg d = conf("修改-信息库模板");
		assertEquals(3, (int) edt(() -> d.m_structpnl.getMgtTable().getRowCount()));
		// The comparison strips ",type=perctemplate" from the before text because type is not a
		// table column and so does not survive the round trip.
		String[] r = roundTrip(d.m_structpnl, new File(tmp, "struct"));
		// type is not a column: saving the template puts it back on every group
		assertEquals(r[0].replace(",type=perctemplate", ""), r[1]);
		// the first-level choices are rebuilt from the imported rows
		assertEquals("家庭", edt(() -> d.m_listSelect.getJSONObjectAt(0).optString("name")));
		// Cancelling leaves the template file as written.
		press(d, "取消");
	}

	/**
	 * Reads a column on the event thread, with "" for rows lacking the key.
	 */
	static java.util.List<String> column(OriMgtPanel p, String key) throws Exception {
		return PIPSToolTabsTest.column(p, key);
	}

	/**
	 * Sets the selection on the event thread.
	 */
	static void select(OriMgtPanel p, int i) throws Exception {
		edt(() -> p.setSelectedRow(i));
	}
}
