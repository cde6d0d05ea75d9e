/*
 * Builds a two-column form of field editors for one information snippet and moves values in and
 * out of it. The `params` sub-maps drive everything: "pips" supplies the snippet template,
 * "layout" names the layout template and its visibility flags, "component" gives the editor state
 * and file format, and "listener" lists per-field listeners. The `Converter` picks the cells to
 * show, and the `Parser` then creates an editor per cell. `setResult` and `getResult` go through
 * the parser's name-to-component map, and dirty flags are cleared after each load.
 */
package com.dordenia.app.explorer.widget.mainstruct;

import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.mainstruct.comp.AreaCascadeEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.BirthdayEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ButtonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboBoxEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ComboxRemindEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.CompressionEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateTimeEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.EditorPane.EditorState;
import com.dordenia.app.explorer.widget.mainstruct.comp.HtmlEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.IUnstruEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.ImageEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.MediaEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OIngredientsPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.OLinePlusPane;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeExcelEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficePptEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.OfficeWordEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.PasswordFieldEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.PdfEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.Prescription;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.app.explorer.widget.mainstruct.util.LayoutTplManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.model.Layouttemplate;
import com.dordenia.sysplat.common.tablelayout.model.Tabletpl;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tablelayout.model.Tr;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.xml.bind.JAXBContext;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * 信息快填面板：按布局模板的"maincontent"表格（没有时按信息片模板的结构字段）逐行建立字段编辑器。
 * 单元格 name 为字段名（"a,b" 为组合字段，"x/sname" 为字段的显示名），sname 为显示名，
 * event 为编辑器种类（text、date、datetime、birthday、combo、remind、area、password、button、
 * ingredients、prescription、lineplus），dataDict 为数据字典，otherfield 非空时编辑器的值（Map）并入结果。
 * 结构字段中类型为 binary 的字段由 "unstrudata" 非结构化编辑器承担，按文件格式选择。
 */
public class MainContentPanel extends JComponent {

	private static final long serialVersionUID = 1L;

	private static Logger log = OriLog.getLogger(MainContentPanel.class);

	public static final String TABLE_NAME = "maincontent";
	public static final String UNSTRUDATA = "unstrudata";

	/**
	 * May be null; `sub` then returns empty maps, so setup still runs with defaults.
	 */
	private Map<String, Object> params;
	private Parser parser = new Parser();
	private Converter converter = new Converter();
	/**
	 * Last loaded or collected values. `getResult` copies "/sname" display names from here because
	 * labels are not read back.
	 */
	private Map<String, Object> result = new HashMap<String, Object>();
	private Istemplate istemplate;
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	public MainContentPanel(Map<String, Object> params) {
		this.params = params;
		Map<String, Object> pips = sub("pips");
		Map<String, Object> layout = sub("layout");
		istemplate = (Istemplate) pips.get("istemplate");
		int space = adapter.getGlobalBaseSize("SPACING");
		// Each label and editor pair fills one row: labels are right-aligned, and the editor
		// column grows. With a spacing of 5 the constraints read "insets 5,wrap 2,gap 5" and
		// "[right]5[grow,fill]".
		setLayout(new MigLayout("insets " + space + ",wrap 2,gap " + space, "[right]" + space + "[grow,fill]", ""));
		setOpaque(false);
		// The converter runs first because `parse` consumes its cells and `getResult` later reads
		// its `tdMap`.
		List<Td> tds = converter.convert((String) layout.get("name"), istemplate, Boolean.TRUE.equals(layout.get("needUnstruc")),
				Boolean.TRUE.equals(layout.get("showVersion")), Boolean.TRUE.equals(layout.get("showSerialno")));
		parser.parse(tds);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> sub(String key) {
		Object val = params == null ? null : params.get(key);
		// A missing key or a non-Map value yields an empty map, so callers can `get` from it
		// without null checks.
		return val instanceof Map ? (Map<String, Object>) val : new HashMap<String, Object>();
	}

	public Parser getParser() {
		return parser;
	}

	public Converter getConverter() {
		return converter;
	}

	/**
	 * 把结果中的值填入各编辑器（"/sname" 为显示名），然后清除修改标记
	 */
	public void setResult(Map<String, Object> result) {
		this.result = result == null ? new HashMap<String, Object>() : result;
		// Keys without a component are ignored. Labels take the value's text, and unstructured
		// editors are skipped here. A failing `setValue` is logged and the loop moves on to the
		// next key.
		for (Map.Entry<String, Object> entry : this.result.entrySet()) {
			JComponent comp = parser.getCompMap().get(entry.getKey());
			if (comp instanceof JLabel) {
				((JLabel) comp).setText(entry.getValue() == null ? "" : entry.getValue().toString());
			} else if (comp instanceof CommonEditor && !(comp instanceof IUnstruEditor)) {
				try {
					((CommonEditor) comp).setValue(entry.getValue());
				} catch (Exception ex) {
					log.error("set value of " + entry.getKey() + " failed", ex);
				}
			}
		}
		// Clearing after loading means the values just loaded do not count as user edits.
		clearDirty();
	}

	/**
	 * 各编辑器的当前值；只含信息片模板中存在的字段、显示名与非结构化数据
	 */
	public Map<String, Object> getResult() {
		Map<String, Object> ret = new HashMap<String, Object>();
		for (Map.Entry<String, JComponent> entry : parser.getCompMap().entrySet()) {
			String key = entry.getKey();
			JComponent comp = entry.getValue();
			// Display-name entries are copied from the previous result rather than read from their
			// labels.
			if (key.contains("/sname")) {
				ret.put(key, result.get(key));
				continue;
			}
			// Keys that are not in the template are left out. With no template, only "unstrudata"
			// and display names survive.
			if (!UNSTRUDATA.equals(key) && !isTemplateField(key)) {
				continue;
			}
			if (comp instanceof CommonEditor) {
				Object value = ((CommonEditor) comp).getValue();
				Td td = converter.getTdMap().get(key);
				// With `otherfield` set and a `Map` value, the map's entries become top-level
				// keys. For example, a field "area" returning {province: P, city: C} adds
				// "province" and "city" instead of "area".
				if (td != null && td.getOtherfield() != null && !"".equals(td.getOtherfield()) && value instanceof Map) {
					for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
						ret.put(String.valueOf(e.getKey()), e.getValue());
					}
				} else {
					ret.put(key, value);
				}
			}
		}
		// The collected map becomes the stored result, so the next call copies display names from
		// it.
		result = ret;
		return ret;
	}

	private boolean isTemplateField(String key) {
		if (istemplate == null) {
			return false;
		}
		// A composite key such as "a,b" counts only if every part is a structure field of the
		// template.
		for (String sub : key.split(",")) {
			if (com.dordenia.app.explorer.data.helper.InfoSnippetHelper.getMainStructTpl(sub, istemplate.getMainstructtples()) == null) {
				return false;
			}
		}
		return true;
	}

	public boolean isDirty() {
		for (JComponent comp : parser.getCompMap().values()) {
			// Only editors carry dirty state; labels are skipped.
			if (comp instanceof CommonEditor && ((CommonEditor) comp).isDirty()) {
				return true;
			}
		}
		return false;
	}

	public void clearDirty() {
		for (JComponent comp : parser.getCompMap().values()) {
			if (comp instanceof CommonEditor) {
				((CommonEditor) comp).clearDirty();
			}
		}
	}

	/**
	 * 释放编辑器（非结构化编辑器由视图在事件线程中关闭）
	 */
	public void destory() {
		// Removes all child components and starts a new empty result map.
		removeAll();
		result = new HashMap<String, Object>();
	}

	/**
	 * 由布局模板得到要显示的单元格
	 */
	public class Converter {

		/**
		 * Insertion order follows the layout. If two cells share a name, both are shown but the
		 * map keeps the later one.
		 */
		private HashMap<String, Td> tdMap = new LinkedHashMap<String, Td>();

		public HashMap<String, Td> getTdMap() {
			return tdMap;
		}

		List<Td> convert(String name, Istemplate istpl, boolean needUnstruc, boolean showVersion, boolean showSerialno) {
			List<Td> tds = new ArrayList<Td>();
			Layouttemplate layout = LayoutTplManager.getInstance().getLayouttemplate(name);
			Tabletpl table = null;
			if (layout != null) {
				for (Tabletpl tpl : layout.getTabletpl()) {
					// The first table named "maincontent" wins; without a layout or such a table,
					// the default is built from the snippet template.
					if (TABLE_NAME.equals(tpl.getName())) {
						table = tpl;
						break;
					}
				}
			}
			if (table == null) {
				table = defaultTable(istpl, needUnstruc);
			}
			for (Tr tr : table.getTr()) {
				for (Td td : tr.getTd()) {
					// Nameless cells are dropped. The unstructured, version and serial-number
					// cells appear only when their flags are set.
					if (td.getName() == null) {
						continue;
					}
					if (UNSTRUDATA.equals(td.getName()) && !needUnstruc) {
						continue;
					}
					if ("version".equals(td.getName()) && !showVersion) {
						continue;
					}
					if ("serialno".equals(td.getName()) && !showSerialno) {
						continue;
					}
					tds.add(td);
					tdMap.put(td.getName(), td);
				}
			}
			return tds;
		}

		/**
		 * 布局模板没有"maincontent"时：版本、编号，再按结构字段逐行，binary字段为非结构化编辑器
		 */
		private Tabletpl defaultTable(Istemplate istpl, boolean needUnstruc) {
			// The fallback table is written as XML and read back with JAXB, so it has the same
			// shape as a loaded template. Rows are version (button), serialno (text), then one per
			// structure field. Binary fields become "unstrudata" with no event; datetime, password
			// and list map to the datetime, password and lineplus editors; everything else gets a
			// text editor.
			StringBuilder xml = new StringBuilder("<tabletpl name=\"" + TABLE_NAME + "\">");
			xml.append("<tr><td name=\"version\" event=\"button\"/></tr>");
			xml.append("<tr><td name=\"serialno\" event=\"text\"/></tr>");
			if (istpl != null) {
				for (Mainstructtpl tpl : istpl.getMainstructtples()) {
					String kind = "binary".equals(tpl.getDtype()) ? null : "datetime".equals(tpl.getDtype()) ? "datetime"
							: "password".equals(tpl.getDtype()) ? "password" : "list".equals(tpl.getDtype()) ? "lineplus" : "text";
					String field = kind == null ? UNSTRUDATA : tpl.getDname();
					// Field names are XML-escaped so unusual characters cannot break the generated
					// markup.
					xml.append("<tr><td name=\"").append(StringEscapeUtils.escapeXml(field)).append("\"");
					if (kind != null) {
						xml.append(" event=\"").append(kind).append("\"");
					}
					xml.append("/></tr>");
				}
			}
			xml.append("</tabletpl>");
			try {
				return (Tabletpl) JAXBContext.newInstance(Tabletpl.class).createUnmarshaller()
						.unmarshal(new javax.xml.transform.stream.StreamSource(new StringReader(xml.toString())), Tabletpl.class)
						.getValue();
			} catch (Exception ex) {
				log.error("build default layout failed", ex);
				// On a parse failure the error is logged and an empty table is returned in place
				// of the form layout.
				return new Tabletpl();
			}
		}
	}

	/**
	 * 按单元格建立编辑器并登记监听器
	 */
	public class Parser {

		/**
		 * Maps field name to component in the order added; the panel's value methods all go
		 * through it.
		 */
		private HashMap<String, JComponent> compMap = new LinkedHashMap<String, JComponent>();

		public HashMap<String, JComponent> getCompMap() {
			return compMap;
		}

		void parse(List<Td> tds) {
			Map<String, Object> compParams = sub("component");
			// Without a supplied state the editors start in `INIT`. A null format makes
			// `createUnstruEditor` choose the HTML editor.
			EditorState state = compParams.get("editorState") instanceof EditorState ? (EditorState) compParams.get("editorState")
					: EditorState.INIT;
			String format = compParams.get("format") == null ? null : compParams.get("format").toString();
			for (Td td : tds) {
				String name = td.getName();
				// Display-name cells become a plain label spanning both columns, with no editor or
				// listeners.
				if (name.contains("/sname")) {
					JLabel label = new JLabel(td.getSname() == null ? "" : td.getSname());
					compMap.put(name, label);
					add(label, "span 2");
					continue;
				}
				JComponent comp;
				if (UNSTRUDATA.equals(name)) {
					comp = createUnstruEditor(format, state);
				} else {
					comp = createEditor(td.getEvent());
				}
				comp.setName(name);
				compMap.put(name, comp);
				addListeners(name, comp);
				if (UNSTRUDATA.equals(name)) {
					// The unstructured editor spans both columns and grows to take the spare
					// space.
					add(comp, "span 2,grow,push");
				} else {
					String sname = td.getSname();
					// The label comes from the first source that gives one: the cell's `sname`,
					// the template's show name for the first part of the name, a localized
					// "ISEditor_Field_" text, then the raw name. Without a template the raw name
					// is used at once.
					if (sname == null || sname.isEmpty()) {
						sname = istemplate == null ? name : com.dordenia.app.explorer.data.helper.InfoSnippetHelper.getFieldShowName(name.split(",")[0],
								istemplate.getMainstructtples());
						if (sname.isEmpty()) {
							sname = fixedLabel(name);
						}
					}
					// A full-width colon is appended unless the label already ends with one.
					add(new JLabel(sname.endsWith("：") ? sname : sname + "："));
					// The editor height is at least the global component height and otherwise its
					// preferred height.
					add(comp, "h " + adapter.getGlobalBaseSize("COMP_HEIGHT") + ":pref");
				}
			}
		}

		private String fixedLabel(String name) {
			String label = adapter.getLocalString("ISEditor_Field_" + name);
			return label == null ? name : label;
		}

		private void addListeners(String name, JComponent comp) {
			Object list = sub("listener").get(name);
			// Fields with no listener list, and components that are not editors, get no listeners.
			if (!(list instanceof List) || !(comp instanceof CommonEditor)) {
				return;
			}
			for (Object item : (List<?>) list) {
				// Each item must be a map carrying a "listener" object and an "eventType" string;
				// other items are skipped.
				if (item instanceof Map) {
					Map<?, ?> map = (Map<?, ?>) item;
					((CommonEditor) comp).addLayoutTplListener(map.get("listener"), (String) map.get("eventType"));
				}
			}
		}
	}

	/**
	 * 字段编辑器：按单元格的 event
	 */
	static JComponent createEditor(String kind) {
		// A null or unknown kind, including "text", gets a plain text field.
		if (kind == null) {
			return new TextFieldEditor();
		}
		switch (kind) {
		case "date":
			return new DateEditor();
		case "datetime":
			return new DateTimeEditor();
		case "birthday":
			return new BirthdayEditor();
		case "combo":
			return new ComboBoxEditor();
		case "remind":
			return new ComboxRemindEditor();
		case "area":
			return new AreaCascadeEditor();
		case "password":
			return new PasswordFieldEditor();
		case "button":
			return new ButtonEditor();
		case "ingredients":
			return new OIngredientsPane();
		case "prescription":
			return new Prescription();
		case "lineplus":
			return new OLinePlusPane();
		default:
			return new TextFieldEditor();
		}
	}

	/**
	 * 非结构化编辑器：按文件格式（工具名如 word，或扩展名如 docx）
	 */
	public static JComponent createUnstruEditor(String format, EditorState state) {
		// An empty or null format means HTML. Anything that is not a tool name is mapped through
		// `OISEditorTool.getFileTypeByName`. Audio and video share the media editor; "html",
		// "email" and unmatched types get the HTML editor with the original format string.
		String tool = format == null || format.isEmpty() ? "html" : format.toLowerCase();
		if (!isToolName(tool)) {
			tool = OISEditorTool.getFileTypeByName(tool);
		}
		switch (tool) {
		case "word":
			return new OfficeWordEditor(state);
		case "excel":
			return new OfficeExcelEditor(state);
		case "ppt":
			return new OfficePptEditor(state);
		case "pdf":
			return new PdfEditor(state);
		case "image":
			return new ImageEditor(state);
		case "audio":
		case "video":
			return new MediaEditor(state);
		case "compress":
			return new CompressionEditor(state);
		default:
			return new HtmlEditor(state, format);
		}
	}

	private static boolean isToolName(String s) {
		// The ten names accepted as tool names as they are; any other string is treated as a file
		// extension.
		return java.util.Arrays.asList("word", "excel", "ppt", "pdf", "image", "audio", "video", "compress", "html", "email").contains(s);
	}
}
