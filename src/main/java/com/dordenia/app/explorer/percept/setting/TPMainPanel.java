/*
 * Lists every time period in a table with name, start, end and a details-button column, and opens
 * a detail page for the chosen period. init loads the periods, sorts them, adds one row per period
 * in that sorted order and selects the first active one, so a table row index is also an index
 * into timeperiods. Clicking the button column, double-clicking a row, or choosing the popup item
 * builds a TPDetailScrollPanel for the period at the recorded row. SettingUtil then shows it under
 * the name detailpanel. The panel also caches itself under tpmain and the period list under allTp
 * in SettingUtil.
 */
package com.dordenia.app.explorer.percept.setting;

import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.percept.apputil.SettingUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.OTablePane;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OTableModel;
import com.dordenia.framework.widget.basic.plaf.OTableEffectCellRenderer;
import com.dordenia.framework.widget.basic.plaf.OTableHeaderRenderer;
import com.dordenia.sysplat.common.paint.OriPainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Area;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 包含多个时间段的页面【第一级】
 * 
 * */
public class TPMainPanel extends OTablePane implements MouseListener,ActionListener{
    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
    /**
     * Preferred height set by relayout: one component height for the header plus one for each
     * period.
     */
    private int requestHeight;
    /**
     * Sorted in init; the mouse handlers and the popup action index it with table row numbers.
     */
    private List<TimePeriod> timeperiods;
    private OPopupMenu menu ;
    /**
     * Row taken from the table selection in mouseClicked; mouseReleased and actionPerformed open
     * the period at this index.
     */
    private int row;
    /**
     * Kept so that mouseClicked can check isEnable before treating a click on the button column as
     * a press.
     */
    private OPanelCellRenderer panelCellRenderer;
    private OAlertFrame alert;
    
    public TPMainPanel(){
        super();
        init();
    }
    
    private void init(){
        // Collections.sort further down reorders this same list object in place after it is
        // cached.
        timeperiods = OISEditorProcessor.getAllTimeperiods();  // 时间段列表
        SettingUtil.putObjectToCache("allTp", timeperiods);
        setOpaque(false);
        table = getTable();
        table.addMouseListener(this);
        table.getColumnModel().setColumnMargin(0);
        table.setRowMargin(0);
        // The model starts with four columns and zero rows; the fourth column holds the TimePeriod
        // object itself, whose renderer ignores the cell value.
        table.setModel(new OTableModel(new String[]{adapter.getLocalString("Setting_TPMainPanel_Time_Field_Name"),
                                                    adapter.getLocalString("Setting_TPMainPanel_Start_Time"),                  
                                                    adapter.getLocalString("Setting_TPMainPanel_End_Time"),
                                                    adapter.getLocalString("Setting_TPMainPanel_Operation")},0));
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
        OTableEffectCellRenderer cellRenderer = new OTableEffectCellRenderer();
        // Every column shares one header renderer; column 3 gets a new button renderer, kept in
        // panelCellRenderer, and the other columns share one effect renderer.
        for(int i=0;i < table.getTableHeader().getColumnModel().getColumnCount();i++){
            table.getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
            if(i == 3){
                panelCellRenderer = new OPanelCellRenderer();
                table.getTableHeader().getColumnModel().getColumn(i).setCellRenderer(panelCellRenderer);
            }else{
                table.getTableHeader().getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
            }
        }
        
        TimePeriod tp;
        OTableModel model = (OTableModel)table.getModel();
        // Sorting before rows are added keeps row i in step with timeperiods.get(i); this requires
        // TimePeriod to be Comparable.
        Collections.sort(timeperiods);
        for(int i=0;i<timeperiods.size();i++){
            tp = timeperiods.get(i);
            // A period that is still current has no end, so its end column shows the localized
            // not-over text instead of a date.
            if(tp.isCurrent()){
                model.addRow(new Object[]{tp.getName(),
                        SettingUtil.formatDate(tp.getStime()), 
                        adapter.getLocalString("Setting_TPDetailPanel_Not_Over"),
                        tp});
            }else{
                model.addRow(new Object[]{tp.getName(),
                        SettingUtil.formatDate(tp.getStime()), 
                        SettingUtil.formatDate(tp.getEtime()),
                        tp});
            }
        }

        // Only the first active period in sorted order is selected; if no period is active,
        // nothing is selected.
        for(int i=0;i<timeperiods.size();i++){
            TimePeriod timePeriod = timeperiods.get(i);
            if(timePeriod.isActive()){
                table.setRowSelectionInterval(i, i);
                break;
            }
        }
        
        relayout();
        SettingUtil.putCompToCache("tpmain", this);
        // The menu has one item whose opendetail command is handled in actionPerformed.
        menu = new OPopupMenu();
        OMenuItem item = new OMenuItem(adapter.getLocalString("Setting_TPMainPanel_Check_Detail"));
        item.setActionCommand("opendetail");
        item.addActionListener(this);
        menu.add(item);
        // init also runs from refreshList, so this resets the row recorded for the previous list
        // to 0.
        row = 0;
    }
    
    public int getDefaultHeight() {
        return requestHeight;
    }
    
    /**
     * Reruns the whole of init: it reloads the periods from OISEditorProcessor, replaces the table
     * model and renderers, and caches the panel again.
     */
    public void refreshList(){
        init();
    }
    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x,y,width,height);
        relayout();
    }
    
    public void relayout() {
        int heightComp = UIAdapterUtil.getInstance().getGlobalBaseSize("COMP_HEIGHT");
        // With 3 periods and a COMP_HEIGHT of 30, this requests (3+1)*30 = 120 pixels.
        requestHeight = (timeperiods.size()+1)*heightComp;
    }

    public void mouseClicked(MouseEvent e) {
        // The column and row come from the table's current selection, not from the click point.
        int col = table.getSelectedColumn();
        row = table.getSelectedRow();
        // Swing reports a right-button click as meta down, so such a click returns here before
        // opening anything.
        if(e.isMetaDown()){
            return;
        }
        if(col == 3 && row >= 0 && panelCellRenderer.isEnable()){
            // isFirstTP is cached as true only when the chosen row is the last one in sorted
            // order.
            if(row == timeperiods.size()-1){
                SettingUtil.putObjectToCache("isFirstTP", true);
            }else{
                SettingUtil.putObjectToCache("isFirstTP", false);
            }
          int index = row;
          if(index < timeperiods.size() && index >= 0){
              SettingUtil.addPageToTPPanel(new TPDetailScrollPanel(timeperiods.get(row)), "detailpanel");
              SettingUtil.showTP("detailpanel");
          }
        }
    }

    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {
        // Swing delivers mouseReleased before mouseClicked, so on a double click, row still holds
        // the selection recorded by the first click's mouseClicked. Unlike a single click, a
        // double click in any column opens the detail page.
        if(e.getClickCount() == 2){
            if(row == timeperiods.size()-1){
                SettingUtil.putObjectToCache("isFirstTP", true);
            }else{
                SettingUtil.putObjectToCache("isFirstTP", false);
            }
          int index = row;
          if(index < timeperiods.size() && index >= 0){
              SettingUtil.addPageToTPPanel(new TPDetailScrollPanel(timeperiods.get(row)), "detailpanel");
              SettingUtil.showTP("detailpanel");
          }
        }
    }
    
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // Opens the period at the row last recorded by mouseClicked, or at row 0 before any click.
        if(command.equals("opendetail")){
            SettingUtil.addPageToTPPanel(new TPDetailScrollPanel(timeperiods.get(row)), "detailpanel");
            SettingUtil.showTP("detailpanel");
        }
    }
    
    /**
     * One shared panel paints every cell of the button column; Swing only stamps it per row, so
     * the button draws but never receives clicks itself, and mouseClicked checks the column
     * instead.
     */
    class OPanelCellRenderer extends JPanel implements TableCellRenderer{
        private UIAdapterUtil uIAdapterUtil = UIAdapterUtil.getInstance();
        private String text;
        private Color bgColor;
        private boolean selected;
        private boolean enable;
        private OButtonEx btn;
        public OPanelCellRenderer(){
            super();
            init();
        }
        
        private void init(){
            setLayout(null);
            setOpaque(false);
            btn = new OButtonEx(adapter.getLocalString("Setting_TPMainPanel_Check_Detail"),
                    OButtonExModel.ButtonLevel.OTHER,OButtonExModel.ButtonUsage.DARKBACKGROUND);
            
            // Centres the button in a quarter of the page content width, one of four equal
            // columns, and within one component height: with a content width of 800 and a button
            // 100 wide, x = (200-100)/2 = 50.
            int x = (SettingUtil.getPageContentWidth()/4-btn.getDefaultSize().width)/2;
            int y = (uIAdapterUtil.getGlobalBaseSize("COMP_HEIGHT")-btn.getDefaultSize().height)/2;
            btn.setBounds(x,y,btn.getDefaultSize().width, btn.getDefaultSize().height);
            add(btn);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            // Selected or focused cells use DEEP_BLUE; other cells alternate, with WHITE on even
            // rows and SOFT_BLUE on odd rows. The cell value is ignored, and enable becomes true
            // on every render.
            if(isSelected||hasFocus){
                bgColor = uIAdapterUtil.getGlobalColor("DEEP_BLUE");
            }else{
                bgColor = row%2==0?uIAdapterUtil.getGlobalColor("WHITE"):
                    uIAdapterUtil.getGlobalColor("SOFT_BLUE"); 
            }
            selected = isSelected;
            enable = true;
            return this;
            
        }
        @Override
        public void paintComponent(Graphics g) {
            // The whole cell is filled here because the panel is not opaque and
            // super.paintComponent is not called; Swing then paints the button over it as a child.
            int width = getWidth();
            int height = getHeight();
            Rectangle rect = new Rectangle(0,0,getWidth(),getHeight());
            Area area = new Area(rect);
            OriPainter.fillAreaWithSingleColor(g, area, bgColor);
            rect = null;
            area = null;
            
            if(text == null){
                return;
            }
            // Text is inset by SPACING and drawn in white on selected rows and in black otherwise.
            rect = new Rectangle(uIAdapterUtil.getGlobalBaseSize("SPACING"), 0, width, height);
            area = new Area(rect);
            g.setColor(uIAdapterUtil.getGlobalColor("BLACK"));
            if(selected){
                OriPainter.drawString(g, getFont(), area, text, uIAdapterUtil.getGlobalColor("WHITE"));
            }else{
                OriPainter.drawString(g, getFont(), area, text, uIAdapterUtil.getGlobalColor("BLACK"));
            }
            rect = null;
            area = null;
        }
        public boolean isEnable(){
            return enable;
        }
    }
}
