/*
 * Fills a two-column key/value table with an info snippet's properties, as label and formatted
 * value. The constructor stores the snippet before calling init, which reads it. init sets up the
 * table and its renderers, then walks the template's property definitions in list order, looks up
 * each one in the snippet's Property, and formats the value by its runtime type into one or more
 * rows. handleLabel appends the snippet label for two named fields. OProCellRenderer draws the key
 * column.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.istpl.Propertytpl;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTablePane;
import com.dordenia.framework.widget.basic.model.OTableModel;
import com.dordenia.framework.widget.basic.plaf.OTableCellRenderer;
import com.dordenia.framework.widget.basic.plaf.OTableHeaderRenderer;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class OPropertyPanel extends OTablePane {

    private InfoSnippet infoSnippet = null;
    private UIAdapterUtil adapter = null;

    /**
     * The snippet must carry a template and a Property, because init dereferences both while
     * building rows.
     */
    public OPropertyPanel(InfoSnippet infoSnippet) {
        this.infoSnippet = infoSnippet;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        adapter = UIAdapterUtil.getInstance();
        table = getTable();
        table.getColumnModel().setColumnMargin(0);
        table.setRowMargin(0);
        // A preferred height of zero collapses the header row, while the column model and header
        // renderers stay in place.
        table.getTableHeader().setPreferredSize(new Dimension(
                table.getTableHeader().getWidth(), 0));
        // The model starts with zero rows, and the loop further down appends every row.
        table.setModel(new OTableModel(
                new String[]{adapter.getLocalString("ISEditor_Property_Key"),
                        adapter.getLocalString("ISEditor_Property_Value")},
                0));
        table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
        OTableCellRenderer cellRenderer = new OTableCellRenderer();
        // Column 0, the key column, gets its own OProCellRenderer. Every other column shares the
        // single cellRenderer instance.
        for (int i = 0; i < table.getTableHeader().getColumnModel()
                .getColumnCount(); i++) {
            table.getTableHeader().getColumnModel().getColumn(i)
                    .setHeaderRenderer(headerRenderer);
            if (i == 0) {
                table.getTableHeader().getColumnModel().getColumn(i)
                        .setCellRenderer(new OProCellRenderer());
            } else {
                table.getTableHeader().getColumnModel().getColumn(i)
                        .setCellRenderer(cellRenderer);
            }

        }

        // The key column never shrinks below 150 pixels, which matches the 150 subtracted from the
        // value column's width.
        table.getColumnModel().getColumn(0).setPreferredWidth(150);
        table.getColumnModel().getColumn(0).setMinWidth(150);

        // The value width is the medium dialog width minus the 150-pixel key column minus 10. For
        // example, a width of 600 gives 440, used as both the preferred and the maximum width.
        table.getColumnModel()
                .getColumn(1)
                .setPreferredWidth(
                        LayoutUtil.getMediumDialogWidth() - 150 - 10);
        table.getColumnModel()
                .getColumn(1)
                .setMaxWidth(LayoutUtil.getMediumDialogWidth() - 150 - 10);
        table.getTableHeader().setReorderingAllowed(false);
        OTableModel model = (OTableModel) table.getModel();
        List<Propertytpl> propertytpl = infoSnippet.getIstemplate()
                .getPropertytples();
        Property property = infoSnippet.getProperty();
        Object propertyVal = null;
        String field = "";
        // Row order follows the template list. Fields named timeperiod and access produce no row.
        // A missing value still produces a row with an empty value cell.
        for (Propertytpl fieldDef : propertytpl) {
            if (!fieldDef.getDname().equals("timeperiod")
                    && !fieldDef.getDname().equals("access")) {
                field = fieldDef.getDname();
                propertyVal = property.get(field);
                if (propertyVal == null) {
                    // Every key label is the field's short name followed by a full-width colon.
                    model.addRow(new Object[]{fieldDef.getSname() + "：", ""});
                    continue;
                }
                if (propertyVal instanceof Date) {
                    // commemortime is shown as a date only, in yyyy-MM-dd form. Every other Date
                    // goes through OISEditorTool.format.
                    if (fieldDef.getDname().equals("commemortime")) {
                        DateFormat format = null;
                        format = new SimpleDateFormat("yyyy-MM-dd");
                        String time = format.format((Date) propertyVal);
                        model.addRow(new Object[]{fieldDef.getSname() + "：",
                                time});
                    } else {
                        model.addRow(new Object[]{fieldDef.getSname() + "：",
                                OISEditorTool.format(((Date) propertyVal))});
                    }
                } else if (propertyVal instanceof Long) {
                    // Long values are rendered through OFileTool.longToFileSize rather than as
                    // plain numbers.
                    model.addRow(new Object[]{
                            fieldDef.getSname() + "：",
                            OFileTool
                                    .longToFileSize(((Long) propertyVal)
                                            .longValue())});
                } else if (propertyVal instanceof Integer) {
                    model.addRow(new Object[]{fieldDef.getSname() + "：",
                            String.valueOf((Integer) propertyVal)});
                } else if (propertyVal instanceof Boolean) {
                    // Booleans become localized true or false strings instead of true/false.
                    model.addRow(new Object[]{fieldDef.getSname() + "：", ((Boolean) propertyVal)
                            .booleanValue() ? adapter
                            .getLocalString("ISEditor_Button_True")
                            : adapter
                            .getLocalString("ISEditor_Button_False")});
                } else if (propertyVal instanceof JSONArray) {
                    // A semantic array adds one row per non-empty element. Only the element at
                    // index 0 gets the key label; the rows after it have an empty key cell.
                    if (field.equals("semantic")) {
                        JSONArray jsonsem = (JSONArray) propertyVal;
                        ArrayList<String> list = jsonsem.getList();
                        for (int i = 0; i < list.size(); i++) {
                            String str = list.get(i);
                            if (str == null || str.isEmpty()) {
                                continue;
                            }
                            // Worked example: "a-b-c" gives semantic "b-c", whose tail after '-'
                            // is "c", so the result is "a-b-c-c". With no '-', indexOf returns -1
                            // and +1 gives 0, so "x" becomes "x-x".
                            String semantic = str.substring(str.indexOf("-") + 1, str.length());
                            str = str + "-" + semantic.substring(semantic.indexOf("-") + 1, semantic.length());
                            if (i > 0) {
                                model.addRow(new Object[]{"", str});
                            } else {
                                model.addRow(new Object[]{fieldDef.getSname() + "：", str});
                            }
                        }

                    } else {
                        // Other arrays are joined with commas and no spaces. An empty array yields
                        // an empty value cell.
                        StringBuilder ret = new StringBuilder();
                        JSONArray jsonsem = (JSONArray) propertyVal;
                        ArrayList<String> list = jsonsem.getList();
                        for (int i = 0; i < list.size(); i++) {
                            String str = list.get(i);
                            ret.append(str);
                            if (i < (list.size() - 1)) {
                                ret.append(",");
                            }
                        }
                        model.addRow(new Object[]{fieldDef.getSname() + "：", ret.toString()});
                    }
                } else {
                    // Any type not matched above is cast to String, so any other non-String value
                    // throws ClassCastException here.
                    String pro = (String) propertyVal;
                    // Worked example: "'a','','b'" loses ",''" to become "'a','b'", then loses the
                    // quotes to become "a,b", and the ASCII comma turns into a full-width comma,
                    // giving "a，b".
                    pro = pro.replaceAll("'',|''|,''", "");
                    pro = pro.replaceAll("'", "");
                    pro = pro.replaceAll(",", "，");
                    model.addRow(new Object[]{fieldDef.getSname() + "：", handleLabel(field, pro)});
                }

            }

        }

    }

    /**
     * A null value gives "". For inhertitle and infocat, "-" plus the snippet label is appended;
     * string concatenation turns value into a String first. Other fields pass through unchanged.
     */
    private String handleLabel(String fieldname, Object value) {
        if (value == null) {
            return "";
        }

        if ("inhertitle".equals(fieldname)) {
            value += "-" + infoSnippet.getLabel();
        } else if ("infocat".equals(fieldname)) {
            value += "-" + infoSnippet.getLabel();
        }

        return value.toString();
    }

    /**
     * A single JLabel instance is reused for every key cell. Font and alignment are set once in
     * the constructor, and each call only resets the text and background.
     */
    class OProCellRenderer extends JLabel implements TableCellRenderer {
        private UIAdapterUtil uIAdapterUtil = null;

        public OProCellRenderer() {
            this.uIAdapterUtil = UIAdapterUtil.getInstance();
            setOpaque(true);
            setFont(uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT"));
            setHorizontalAlignment(JLabel.RIGHT);
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus, int row,
                                                       int column) {
            // Key cells always hold Strings built in init, so the cast holds for this column.
            setText((String) value);
            Color bgColor = null;
            // Even rows are white and odd rows soft blue. Selection and focus do not change how a
            // key cell looks.
            if (row % 2 == 0) {
                bgColor = uIAdapterUtil.getGlobalColor("WHITE");
            } else {
                bgColor = uIAdapterUtil.getGlobalColor("SOFT_BLUE");
            }
            setBackground(bgColor);
            return this;
        }
    }

}
