/*
 * Lists an info snippet's travel records in a table whose columns come from the template's travel
 * record definitions. init builds the model from the template short names and gives every column
 * shared renderers. It sorts the records with ComparatorTableData and adds them newest first. It
 * then sets each column's minimum width from the header text or the first row's text, plus
 * padding. Auto-resize is off, so columns keep those widths and a horizontal scroll bar appears
 * when they overflow.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.istpl.Travelrecordtpl;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTablePane;
import com.dordenia.framework.widget.basic.model.OTableModel;
import com.dordenia.framework.widget.basic.plaf.OTableCellRenderer;
import com.dordenia.framework.widget.basic.plaf.OTableHeaderRenderer;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class OTraceRecordPanel extends OTablePane {

    /**
     * Maps a column index to the minimum pixel width computed in init.
     */
    private Map<Integer, Integer> mapColumnW = null;
    private List<Travelrecordtpl> travelrecordtpl = null;
    private UIAdapterUtil adapter = null;

    public OTraceRecordPanel(InfoSnippet info) {
        init(info);
    }

    private void init(InfoSnippet info) {
        adapter = UIAdapterUtil.getInstance();
        table = getTable();
        getScrollPane().setHorizontalScrollBarPolicy(
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getColumnModel().setColumnMargin(0);
        table.setRowMargin(0);
        travelrecordtpl = info.getIstemplate().getTravelrecordtples();
        // Column count and headers come from the template, while each row below supplies nine
        // values by position.
        String[] columns = new String[travelrecordtpl.size()];
        for (int i = 0; i < travelrecordtpl.size(); i++) {
            columns[i] = ((Travelrecordtpl) travelrecordtpl.get(i)).getSname();
        }
        table.setModel(new OTableModel(columns, 0));
        table.getTableHeader().setReorderingAllowed(false);

        OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
        OTableCellRenderer cellRenderer = new OTableCellRenderer();
        for (int i = 0; i < table.getTableHeader().getColumnModel()
                .getColumnCount(); i++) {
            table.getTableHeader().getColumnModel().getColumn(i)
                    .setHeaderRenderer(headerRenderer);
            table.getTableHeader().getColumnModel().getColumn(i)
                    .setCellRenderer(cellRenderer);
        }
        OTableModel model = (OTableModel) table.getModel();
        List<TravelRecord> travelrecords = info.getTravelrecords();
        // Sorts the list returned by getTravelrecords in place by ascending archived time. The
        // reversed loop then adds the latest record first, so records without an archived time end
        // up at the bottom.
        Collections.sort(travelrecords, new ComparatorTableData());
        for (int i = travelrecords.size() - 1; i >= 0; i--) {
            TravelRecord travelRecord = travelrecords.get(i);

            // Status "created" maps to the Create label and any other status name to the Receive
            // label. Null archived or delivery times stay null cells; other times are formatted
            // with OISEditorTool.format.
            model.addRow(new Object[]{
                    travelRecord.getArticlecode(),
                    travelRecord.getPersonname(),
                    travelRecord.getEmailbox(),
                    travelRecord.getArchivedchannel(),
                    travelRecord.getArchivedstatus().getName()
                            .equals("created") ? adapter
                            .getLocalString("ISEditor_TraceRecord_Label_Create")
                            : adapter
                            .getLocalString("ISEditor_TraceRecord_Label_Receive"),
                    travelRecord.isUpdatemark() ? adapter
                            .getLocalString("ISEditor_TraceRecord_Label_Updated")
                            : adapter
                            .getLocalString("ISEditor_TraceRecord_Label_NoUpdate"),
                    travelRecord.getArchivedtime() == null ? travelRecord
                            .getArchivedtime()
                            : OISEditorTool.format(travelRecord
                            .getArchivedtime()),
                    travelRecord.getDeliverytime() == null ? travelRecord
                            .getDeliverytime()
                            : OISEditorTool.format(travelRecord
                            .getDeliverytime()),
                    travelRecord.getDeliverychannel()});

        }
        // SPACING is added on both sides of every measured width.
        int space = UIAdapterUtil.getInstance().getGlobalBaseSize("SPACING");

        if (mapColumnW == null) {
            mapColumnW = new HashMap<Integer, Integer>();
        }
        // Only row 0, the newest record after the reversed insert, is measured. The width is the
        // larger of the header width and the text width, plus twice the spacing. For example,
        // header 40, text 70 and spacing 5 give 80.
        if (travelrecords != null && !travelrecords.isEmpty()) {
            for (int i = 0; i < model.getColumnCount(); i++) {
                Object text = model.getValueAt(0, i);
                int columnW = UIAdapterUtil.getInstance().getStringW(
                        ((JComponent) table.getCellRenderer(0, i)).getFont(),
                        columns[i]);
                if (text != null && !text.toString().isEmpty()) {
                    int textW = UIAdapterUtil.getInstance().getStringW(
                            ((JComponent) table.getCellRenderer(0, i))
                                    .getFont(), text.toString());
                    if (columnW > textW) {
                        textW = columnW;
                    }
                    textW += space * 2;
                    mapColumnW.put(i, textW);
                } else {
                    // 如果TableData该列没有数据
                    columnW += space * 2;
                    mapColumnW.put(i, columnW);
                }
            }
        } else { // 如果TableData为空时
            // With no rows, only the header text is measured. getCellRenderer(0, i) here returns
            // the column's renderer without reading row data.
            for (int i = 0; i < model.getColumnCount(); i++) {
                int columnW = UIAdapterUtil.getInstance().getStringW(
                        ((JComponent) table.getCellRenderer(0, i)).getFont(),
                        columns[i]);
                columnW += space * 2;
                mapColumnW.put(i, columnW);
            }
        }

        if (mapColumnW != null) {
            for (int i = 0; i < table.getTableHeader().getColumnModel()
                    .getColumnCount(); i++) {
                // With AUTO_RESIZE_OFF, a column narrower than its new minimum is widened to it by
                // Swing's TableColumn.setMinWidth.
                table.getTableHeader().getColumnModel().getColumn(i)
                        .setMinWidth(mapColumnW.get(i));
            }
        }

    }

    class ComparatorTableData implements Comparator {
        /**
         * Sorts by archived time, ascending. A record with a null time sorts before every
         * record that has a time, and equal to other records without one.
         */
        public int compare(Object argL, Object argR) {
            // The casts require every list element to be a TravelRecord.
            TravelRecord rowDataL = (TravelRecord) argL;
            TravelRecord rowDataR = (TravelRecord) argR;

            Date labeltime1 = rowDataL.getArchivedtime();
            Date labeltime2 = rowDataR.getArchivedtime();

            if (labeltime1 != null && labeltime2 != null) {
                return labeltime1.compareTo(labeltime2);
            }
            // When neither call above compared two dates, at least one time is null. Two nulls
            // compare equal, and a null time sorts before a present one.
            return labeltime1 == labeltime2 ? 0 : (labeltime1 == null ? -1 : 1);

        }
    }

}
