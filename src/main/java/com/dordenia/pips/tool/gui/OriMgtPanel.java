/*
 * Shows a list of JSON records in a Swing table with a toolbar, and moves those records between
 * the table and files. start builds the panel in a fixed order: subclass hooks fill in columns and
 * flags, jbInit lays out the toolbar and scroll pane, the table model is created once, and
 * refurbishView loads rows from the file given to setInfo. Buttons and key releases both come back
 * to this panel as listener, which dispatches them by command string to row moves, search, copy,
 * delete, save, save-as and spreadsheet import or export. Saving writes every row back as XML
 * under a root element named after dbname. The record count field is updated after each change to
 * the row set.
 */
package com.dordenia.pips.tool.gui;

import com.dordenia.pips.tool.gui.model.OriTableModel;
import com.dordenia.pips.tool.gui.util.OriExtFileFilter;
import com.dordenia.pips.tool.gui.util.OriPrintf;
import com.dordenia.pips.tool.gui.util.OriTitleBorder;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.DateUtils;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.FormatXml;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileFilter;

import org.dom4j.Element;

/**
 * Acts as the listener for its own buttons, table mouse events and table key events. Subclasses
 * customise it through hooks that are empty or minimal here, such as setGUIInit, setCustomData,
 * changeDataForGui, openAddWindow, openModifyWindow, CustomActionCommand and the before/after
 * removal pair. Hooks that affect the toolbar must take effect before jbInit, and start calls them
 * in that order.
 */
public class OriMgtPanel  extends JPanel  implements ActionListener,MouseListener,KeyListener {
	/**
	 * Applied to both the table cells and the table header in jbInit; changing it after start does
	 * not reach the table.
	 */
	public Font font = new java.awt.Font("微软雅黑", 0,14);
    protected Object m_oComponentLabel = "OriMgtPanel";
    /**
     * Created once by setTableModel inside start and shared by every row operation below; most of
     * them dereference it, so they must not be called before start.
     */
    OriTableModel		m_oTableModel = null;

    /**
     * Header labels; setTableModel builds no model when this is null, and openPropertyWindow
     * prints one line per label.
     */
    String[] m_TableColumn = null;
    /**
     * Record keys, one per header label, used to read values out of each row's JSON object; the
     * model is only attached to the table when this is set.
     */
    String[] m_TableColumn_DB = null;
    String[] m_TableTypes = null;				//类型
    int[] m_TableWidths = null;				//宽度
    /**
     * Read by getOtherToolBar to decide whether to add the refresh, save and edit buttons, then
     * overwritten by jbInit with whether a toolbar was added; keyReleased ignores all keys while
     * it is false.
     */
    boolean hasToolBar = true;
    /**
     * When true, getOtherToolBar adds the import and export buttons; set it with setImport before
     * start.
     */
    boolean hasImport = true;
    OriScrollPane m_scrpMgt = new OriScrollPane();
    OriTable m_tabMgt = new OriTable();
    BorderLayout borderLayout1 = new BorderLayout();
    /**
     * Passed to setAutoResizeMode; 0 is JTable.AUTO_RESIZE_OFF, so columns keep their widths and
     * the table scrolls sideways instead.
     */
    int mode = 0;
    /**
     * Gates file I/O as a whole: when false, refurbishView, saveDatas and saveASDatas return at
     * once and the refresh, save and save-as buttons are never created.
     */
    boolean isRefresh = true;
    /**
     * File read by refurbishView and overwritten by saveDatas; stays empty until setInfo is
     * called.
     */
    String filename = "";
    /**
     * Used as the value of the root XML element built on save.
     */
    String dbname = "pips_sys";
    /**
     * Element name given to each row when rows are written as XML.
     */
    String collname = "";
    /**
     * Shows the current row count; placed first in the toolbar and updated through
     * setRecordNumber.
     */
    OriNumberField m_txtRecordnum = new OriNumberField(0, 4, 0,9999,false);
    public OriTextField m_txtSearch = new OriTextField();
    public static final String INSERT_COMMAND = "insert_command";
    public static final String UPDATE_COMMAND = "update_command";
    public static final String DELETE_COMMAND = "delete_command";
    public static final String SAVE_COMMAND = "save_command";
    public static final String SAVEAS_COMMAND = "saveas_command";
    public static final String REFRESH_COMMAND = "refresh_command";
    public static final String COPY_COMMAND = "copy_command";
    /**
     * Commands whose toolbar buttons were created; keyReleased fires a shortcut only when its
     * command is in this list. getOtherToolBar adds to it each time it runs, so entries can
     * repeat, which contains does not mind.
     */
    ArrayList m_funclists = new ArrayList();

    public OriMgtPanel()
    {
        super();
    }

    public OriMgtPanel(String _pnlTitle)
    {
        super();
        // jbInit sets the border to null, so this titled border only lasts until start is called.
        setBorder(new OriTitleBorder(_pnlTitle));
    }

    /**
     * Only stores the values; nothing is read until refurbishView or a save runs, so call it
     * before start for the first load to use the file.
     */
    public void setInfo(String filename,String dbname,String collname)
    {
        this.filename = filename;
        this.dbname = dbname;
        this.collname = collname;
    }

    public void setRefresh(boolean isrefresh)
    {
        isRefresh = isrefresh;
    }

    public void start()
    {
        // The two hooks run before jbInit so a subclass can set columns, types, widths and the
        // hasImport, hasToolBar and isRefresh flags that the toolbar and model read. The model is
        // only built when none exists yet. Any exception stops the remaining steps and is only
        // logged.
        try {
            setGUIInit();
            setCustomData();
            this.jbInit();
            if (m_oTableModel==null)
            {
                setTableModel();
                setTableColor();
            }
            // Resets the count first; refurbishView sets it again when rows are loaded.
            setRecordNumber("0");
            refurbishView();
        } catch (Exception e) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(e));
        }
    }

    public void setRecordNumber(String num)
    {
        m_txtRecordnum.setText(num);
    }

    /**
     * Hook called once, right after the model is first created; empty here.
     */
    public void setTableColor()
    {

    }

//初始化GUI
    private void jbInit() throws Exception
    {
        this.setLayout(borderLayout1);
        m_tabMgt.setFont(font);
        m_tabMgt.getTableHeader().setFont(font);
        m_tabMgt.addKeyListener(this);
        m_scrpMgt.getViewport().add(m_tabMgt, null);
        // getOtherToolBar reads hasToolBar before it is reset below, so the value given to
        // setToolBar decides which buttons appear; afterwards the flag only records whether a bar
        // was added.
        JToolBar bar = getOtherToolBar();
        hasToolBar = false;
        if (bar != null)
        {
            add(bar, BorderLayout.NORTH);
            hasToolBar = true;
        }
        add(m_scrpMgt, BorderLayout.CENTER);
        setBorder(null);
    }
    //容器中鼠标事件响应
    @Override
    public void mouseClicked(MouseEvent _event)
    {
        // Runs on every click, single or double, before the double-click check.
        setLeftClick();
        // getModifiers must equal BUTTON1_MASK exactly, so a double click with Shift or Ctrl held
        // does not open the property window.
        if((_event.getModifiers()==InputEvent.BUTTON1_MASK) && (_event.getClickCount() == 2))
        {
            Object objEvent = _event.getSource();
            // Clicks on the scroll pane itself, or with nothing selected, are ignored, so the
            // property window always has a row to show.
            if( (objEvent.equals(m_scrpMgt)== false) &&(m_tabMgt.getSelectedRowCount() > 0) )
                setDoubleClick();
        }
    }

    @Override
    public void mouseEntered(MouseEvent _event)
    {
    }

    @Override
    public void mouseExited(MouseEvent _event)
    {

    }

    @Override
    public void mousePressed(MouseEvent _event)
    {
        repaint();
    }

    @Override
    public void mouseReleased(MouseEvent _event)
    {
        setLeftClick();
    }

    /**
     * Allows a command to be reached by keyboard; the string must match one of the *_COMMAND
     * constants for keyReleased to use it.
     */
    public void AddKeyFunction(String funcname)
    {
        m_funclists.add(funcname);
    }

    /**
     * Replaces all rows with the file's contents. A null read or an array that cannot be built
     * leaves the table as it was; only the second case is logged. A JSONException ends the reload
     * with nothing logged.
     */
    public void refurbishView()
    {
        if (isRefresh==false)
            return;
        try{
            String data = FileUtils.getDataFromFile(filename);
            if (data==null)
                return;
            JSONArray datas = Utils.getJSONArrayFromElements(data);
            if (datas==null)
            {
                OriLog.getLogger(getClass()).error("解析 "+filename+" 数据失败！");
                return;
            }
            setDataToTable(datas);
        }
        catch(JSONException e)
        {
        }
    }

    //按钮事件响应
    public void actionPerformed(ActionEvent _event)
    {
        Object oTarget = _event.getSource();
        // Table events are dropped here; only JButton sources carry a command, so any other source
        // does nothing.
        if (oTarget instanceof OriTable)
            return;
        if (oTarget instanceof JButton)
        {
            String cmd = ((JButton)oTarget).getActionCommand();
            // The built-in commands are matched exactly and the toolbar's own lowercase ones
            // ignoring case; anything left over goes to CustomActionCommand, so subclasses can add
            // buttons without overriding this method.
            if (cmd.equals(this.DELETE_COMMAND))
                removeSelectedRow();
            else if (cmd.equals(INSERT_COMMAND))
                openAddWindow();
            else if (cmd.equals(UPDATE_COMMAND))
                openModifyWindow();
            else if (cmd.equals(REFRESH_COMMAND))
                refurbishView();
            else if (cmd.equals(SAVE_COMMAND))
                saveDatas();
            else if (cmd.equals(this.COPY_COMMAND))
                replication();
            else if (cmd.equals(this.SAVEAS_COMMAND))
                saveASDatas();
            else if (cmd.equalsIgnoreCase("importdata"))
                importDatasFromExcel();
            else if (cmd.equalsIgnoreCase("exportdata"))
                exportDatasToExcel();
            else if (cmd.equalsIgnoreCase("searchdata"))
                searchDataFromRow();
            else if (cmd.equalsIgnoreCase("updata"))
                upSelectedRow();
            else if (cmd.equalsIgnoreCase("downdata"))
                downSelectedRow();

            else if (CustomActionCommand(cmd))
            {
                ;
            }
        }
    }

    public void upSelectedRow()
    {
        // Moves the selected row one place up by removing it and inserting the same JSON object at
        // idx-1; row 3 becomes row 2 and the selection follows it. The first row, or no selection
        // (idx below 0), is left alone.
        int idx = m_oTableModel.getSelectedRowIndex();
        if (idx<=0) return;
        JSONObject obj = m_oTableModel.getRowValue(idx);
        m_oTableModel.removeRowAndData(idx);
        m_oTableModel.insertRow(idx-1, obj);
        // Both the model's own selection index and the table selection are moved, so later calls
        // read the new position.
        m_oTableModel.setSelectedRowIndex(idx-1);
        setSelectedRow(idx-1);
    }

    public void downSelectedRow()
    {
        // Mirror of upSelectedRow: the last row (idx equal to count-1) and no selection are left
        // alone. With 5 rows and row 2 selected, the row moves to index 3.
        int idx = m_oTableModel.getSelectedRowIndex();
        int icount = m_oTableModel.getRowCount();
        if (idx<0 || idx==(icount-1)) return;
        JSONObject obj = m_oTableModel.getRowValue(idx);
        m_oTableModel.removeRowAndData(idx);
        m_oTableModel.insertRow(idx+1, obj);
        m_oTableModel.setSelectedRowIndex(idx+1);
        setSelectedRow(idx+1);
    }

    public boolean CustomActionCommand(String cmd)
    {
        // Returns true when the command was handled. The base version only knows REFRUSH_WINDOW,
        // matched ignoring case; overrides should call super to keep it.
        if (cmd.equalsIgnoreCase("REFRUSH_WINDOW"))
        {
            refurbishView();
            return true;
        }
        return false;
    }

    public JToolBar getOtherToolBar()
    {
        // Builds the bar left to right: row count, search button and field, move up and down, then
        // import and export when hasImport is set. When hasToolBar is false it stops there.
        // Otherwise the refresh, save and save-as group is added only when isRefresh is true,
        // followed by new, modify, delete and copy. Each of these later buttons also registers its
        // command for the matching keyboard shortcut.
        JToolBar otherbar = new JToolBar();
        FlowLayout fLy = new FlowLayout();
        fLy.setVgap(4);
        fLy.setHgap(2);
        fLy.setAlignment(FlowLayout.LEFT);
        otherbar.setLayout(fLy);
        otherbar.add(m_txtRecordnum);
        m_txtRecordnum.setMinimumSize(new Dimension(60, 24));
        m_txtRecordnum.setPreferredSize(new Dimension(60, 24));
        m_txtSearch.setMinimumSize(new Dimension(120, 24));
        m_txtSearch.setPreferredSize(new Dimension(120, 24));
        OriButton searchbtn  = new OriButton("搜索");
        searchbtn.setActionCommand("searchdata");
        searchbtn.addActionListener(this);
        otherbar.add(searchbtn);
        otherbar.add(m_txtSearch);
        searchbtn  = new OriButton("上移");
        searchbtn.setActionCommand("updata");
        searchbtn.addActionListener(this);
        otherbar.add(searchbtn);

        searchbtn  = new OriButton("下移");
        searchbtn.setActionCommand("downdata");
        searchbtn.addActionListener(this);
        otherbar.add(searchbtn);
        otherbar.addSeparator();
        if (hasImport)
        {
            OriButton importbtn  = new OriButton("导入");
            importbtn.setActionCommand("importdata");
            importbtn.addActionListener(this);
            otherbar.add(importbtn);
            OriButton exportbtn  = new OriButton("导出");
            exportbtn.setActionCommand("exportdata");
            exportbtn.addActionListener(this);
            otherbar.add(exportbtn);
            otherbar.addSeparator();
        }
        // Returning here registers no shortcut commands, so keyReleased finds none of them in
        // m_funclists.
        if (hasToolBar == false)
            return otherbar;
        OriButton m_btnRefresh ;
        OriButton m_btnSave ;
        OriButton m_btnSaveas;
        if (isRefresh)
        {
            m_btnRefresh = new OriButton("刷新(R)");
            m_btnRefresh.addActionListener(this);
            m_btnRefresh.setActionCommand(REFRESH_COMMAND);
            otherbar.add(m_btnRefresh);
            AddKeyFunction(REFRESH_COMMAND);

            m_btnSave = new OriButton("保存(S)");
            m_btnSave.addActionListener(this);
            m_btnSave.setActionCommand(SAVE_COMMAND);
            otherbar.add(m_btnSave);
            AddKeyFunction(SAVE_COMMAND);

            m_btnSaveas = new OriButton("另存为");
            m_btnSaveas.addActionListener(this);
            m_btnSaveas.setActionCommand(SAVEAS_COMMAND);
            AddKeyFunction(SAVEAS_COMMAND);
            otherbar.add(m_btnSaveas);

            otherbar.addSeparator();
        }
        OriButton m_btnInsert = new OriButton("新建(I)");
        m_btnInsert.addActionListener(this);
        m_btnInsert.setActionCommand(INSERT_COMMAND);
        otherbar.add(m_btnInsert);
        AddKeyFunction(INSERT_COMMAND);

        OriButton m_btnUpdate = new OriButton("修改(M)");
        m_btnUpdate.addActionListener(this);
        m_btnUpdate.setActionCommand(UPDATE_COMMAND);
        otherbar.add(m_btnUpdate);
        AddKeyFunction(UPDATE_COMMAND);

        OriButton m_btnDelete = new OriButton("删除(D)");
        m_btnDelete.addActionListener(this);
        m_btnDelete.setActionCommand(DELETE_COMMAND);
        otherbar.add(m_btnDelete);
        AddKeyFunction(DELETE_COMMAND);

        OriButton m_btnCopy = new OriButton("复制(C)");
        m_btnCopy.addActionListener(this);
        m_btnCopy.setActionCommand(COPY_COMMAND);
        otherbar.add(m_btnCopy);
        AddKeyFunction(COPY_COMMAND);

        return otherbar;
    }

    public void searchDataFromRow()
    {
        // Finds the next row whose cell text contains the search text, case-sensitively, starting
        // just below the current selection and wrapping to the top. The selected row itself is
        // never matched. With 10 rows and row 4 selected, rows 5 to 9 are tried, then 0 to 3. With
        // nothing selected (icurrent is -1) the scan starts at row 0 and the wrap loop is empty.
        String val = m_txtSearch.getText().trim(); 
        if (val.length()==0)
            return;

        int icurrent = this.m_tabMgt.getSelectedRow();
        int beginrow = icurrent+1;
        int endrow = this.m_tabMgt.getRowCount();
        int endcol = this.m_tabMgt.getColumnCount();
        for (int i=beginrow;i<endrow;i++)
        {
            for (int j=0;j<endcol;j++)
            {
                // Cells are compared through toString, so each cell scanned must hold a non-null
                // value.
                String val1 = m_tabMgt.getValueAt(i, j).toString();
                if (val1.indexOf(val)>=0)
                {
                    this.setSelectedRow(i);
                    return;
                }
            }
        }
        for (int i=0;i<icurrent;i++)
        {
            for (int j=0;j<endcol;j++)
            {
                String val1 = m_tabMgt.getValueAt(i, j).toString();
                if (val1.indexOf(val)>=0)
                {
                    this.setSelectedRow(i);
                    return;
                }
            }
        }
    }

    public void clearTableData()
    {
        // Works on the table's current model rather than the field, and points the field at it; if
        // the table holds a model of another class nothing is cleared.
        if (m_tabMgt.getModel() instanceof OriTableModel == false)
            return ;

        m_oTableModel = (OriTableModel)m_tabMgt.getModel();
        if( m_oTableModel != null )
        {
            m_oTableModel.removeAllRows();
            setRecordNumber(""+m_tabMgt.getRowCount());
            m_tabMgt.updateUI();
        }
        repaint();
    }

    public OriTableModel getTableModel()
    {
        return m_oTableModel;
    }

    public void addTableRow(JSONObject obj)
    {
        // The count is read from the table after the change, so it matches what is shown; the same
        // holds for the two methods below.
        m_oTableModel.addRow(obj);
        setRecordNumber(""+m_tabMgt.getRowCount());
    }

    public void removeTableRow(int idx)
    {
        m_oTableModel.removeRowAndData(idx);;
        setRecordNumber(""+m_tabMgt.getRowCount());
    }

    public void addTableRow(Object[] vTableRow)
    {
        m_oTableModel.addRow(vTableRow);
        setRecordNumber(""+m_tabMgt.getRowCount());
    }

    public int getIndex(String strColumn,String sValue)
    {
        // Returns the index of the first row whose value under strColumn equals sValue, or -1 when
        // none does or the table is empty. The value is cast to String, so the column must hold
        // strings or be absent in the rows checked; rows without the key are skipped. With
        // duplicates the lowest index wins.
        int iCount = m_oTableModel.getRowCount();
        if (iCount < 1)
        {
            return -1;
        }

        int i =0;
        for (i=0;i<iCount;i++)
        {
            JSONObject obj = m_oTableModel.getRowValue(i);
            if( obj != null )
            {
                String strValue = (String)obj.opt(strColumn);				//返回object中指定字段
                if( (strValue != null) && (strValue.equals(sValue)) )		//如果表格该行数据装换成string
                    break;
            }
        }
        // i stays below iCount only when the loop ended on break, that is, on a match.
        if (i < iCount)
        {
            return i;
        }
        else
        {
            return -1;
        }
    }

    public void updateSelectedTableRow(JSONArray vTableRow)//更新数据记录
    {
        // Selected rows are paired in order with the array's entries: the first selected row gets
        // entry 0, and so on. Extra selected rows stay unchanged, extra entries are ignored, and
        // null or non-object entries skip their row. The array first goes through
        // changeDataForGui, and a null result cancels the update.
        vTableRow = changeDataForGui(vTableRow);
        if (vTableRow == null)
            return;

        int[] iSelecteds = getMgtTable().getSelectedRows();
        if (iSelecteds == null)
            return;

        int iSelectedCount = iSelecteds.length;
        int i=0;
        for( i=0;i<iSelectedCount;i++)
        {
            if (i >= vTableRow.length())
                break;
            JSONObject obj = vTableRow.optJSONObject(i);
            if (obj==null) continue;
            m_oTableModel.updateRow(iSelecteds[i], obj);
            obj = null;
        }
        vTableRow = null;
        repaint();
    }

    public void setSelectedRow(int iSelect)//选中表格某行
    {
        // Selects one row and scrolls toward it; a negative index or an empty table does nothing.
        if(iSelect >= 0 && m_tabMgt.getRowCount() > 0)							//如果数据浏览table中选中了有效行
        {
            m_tabMgt.setRowSelectionInterval(iSelect, iSelect);					//设置m_tabMgt选中iselect行

            Rectangle r = this.m_scrpMgt.getViewport().getViewRect();
            Dimension d = this.m_scrpMgt.getViewport().getViewSize();
            // heigh is the scrollable distance plus 24. Scrolling only happens when that exceeds
            // the visible height, and the offset is then proportional to the row's position. For a
            // view 1000 high shown in 200, heigh is 824, so with 50 rows row 25 scrolls to
            // 824*25/50 = 412.
            double heigh = d.getHeight()-r.getHeight()+24;
            if (heigh>r.getHeight())
            {
                int row = this.m_tabMgt.getRowCount();
                double y  = (double)(heigh*iSelect)/row;
                // The pattern turns the double into a whole-number string that parseInt can read;
                // DecimalFormat rounds half to even, so 412.5 becomes 412.
                java.text.DecimalFormat   format   =   new   java.text.DecimalFormat("0");
                Point p = new Point(0,Integer.parseInt(format.format(y)));
                this.m_scrpMgt.getViewport().setViewPosition(p);
            }
            repaint();
        }
    }

    public void setSelectedRow(int[] iSelect)//选中表格某行
    {
        // The first index below the row count replaces the selection and later ones are added to
        // it; indices at or past the row count are skipped. The scroll target is that first
        // accepted index in array order, because minIndex is only set on the first accepted entry.
        if(iSelect==null || iSelect.length==0 || this.m_tabMgt.getRowCount()==0)
            return;
        boolean isSet = false;
        int minIndex = -1;
        for (int i=0;i<iSelect.length;i++)
        {
            if (iSelect[i]<this.m_tabMgt.getRowCount())
            {
                if (isSet == false)
                {
                    if (minIndex == -1 || minIndex>iSelect[i])
                        minIndex = iSelect[i];
                    isSet = true;
                    m_tabMgt.setRowSelectionInterval(iSelect[i], iSelect[i]);
                }
                else
                    this.m_tabMgt.addRowSelectionInterval(iSelect[i], iSelect[i]);
            }
        }
        if (isSet)
        {
            Rectangle r = this.m_scrpMgt.getViewport().getViewRect();
            if (r.getHeight()>0)
            {
                int rowh = m_tabMgt.getRowHeight();
                // Scrolls only when the target row's top lies above the visible area, or its top
                // plus 5 pixels falls below it. With rows 20 high, index 10 has its top at 200; if
                // the view shows 0 to 150, 205 is past 150, so the view moves to 200.
                if (minIndex*rowh<r.getY() || (minIndex*rowh+5)>(r.getY()+r.getHeight()))
                {
                    Point p = new Point(0,minIndex*rowh);
                    this.m_scrpMgt.getViewport().setViewPosition(p);
                }
            }
            repaint();
        }
    }

    public void setSelectedRow(String strColumn,String sValue)//查找并选中表格某行
    {
        // Same search as getIndex, string cast included, then selects the first match; no match
        // leaves the selection as it was.
        int iCount = m_oTableModel.getRowCount();
        if (iCount < 1)
        {
            return;
        }

        int i =0;
        for (i=0;i<iCount;i++)
        {
            JSONObject obj = m_oTableModel.getRowValue(i);
            if( obj != null )
            {
                String strValue = (String)obj.opt(strColumn);				//返回object中指定字段
                if( (strValue != null) && (strValue.equals(sValue)) )		//如果表格该行数据装换成string
                    break;
            }
        }
        if (i < iCount)
        {
            setSelectedRow(i);
        }
        repaint();
    }

    public void setSelectedRow(String sValue)//选中表格某行
    {
        // Matches on the id key.
        setSelectedRow("id",sValue);
    }

    public OriTable getMgtTable()
    {
        return m_tabMgt;
    }

    public Object getSeletedRowValueAtId()
    {
        int iSelect = getMgtTable().getSelectedRow();
        Object obj = getTableModel().getRowValueAtId(iSelect);
        return obj;
    }

    public Object[] getSeletedRowsValueAtId()
    {
        // Returns one id per selected row, in the order getSelectedRows gives.
        int[] iSelect = getMgtTable().getSelectedRows();
        if(iSelect == null)
            return null;
        Object obj[] = new Object[iSelect.length];
        for(int i=0;i<iSelect.length;i++)
        {
            obj[i] = getTableModel().getRowValueAtId(iSelect[i]);
        }
        return obj;
    }



    //获取用户选择的数据
    public JSONArray getSeletedDatasFromGui()
    {
        // Collects the JSON object of every selected row in ascending row order; an empty
        // selection gives an empty array, not null.
        int[] iSelectedTableIndex = m_tabMgt.getSelectedRows();
        int iCount = iSelectedTableIndex.length;
        JSONArray oData1 = new JSONArray();
        int[] indexs =  m_tabMgt.getSelectedRows();
        for(int i=0;i<iCount;i++)
        {
            JSONObject objSelectedData = (JSONObject)m_oTableModel.getRowValue(indexs[i]);
            oData1.put(objSelectedData);
        }
        return oData1;
    }

    public JSONObject getSeletedDataFromGui()
    {
        // Only the first selected row is returned; null when nothing is selected.
        int iSelect = m_tabMgt.getSelectedRow();
        if (iSelect==-1)
            return null;
        return (JSONObject)getTableModel().getRowValue(iSelect);
    }

    public void upDataTable()
    {
        m_tabMgt.repaint();
    }

    void setTableModel()
    {
        // The mouse and value listeners are added before any check, so they are in place whichever
        // branch follows.
        m_tabMgt.setAutoResizeMode( mode );
        m_tabMgt.addMouseListener(this);
        m_tabMgt.addValueChanged(this);
        m_tabMgt.setBorder(null);
        String[] columnData2 = getTableColumn();
        String[] columnDB = getTableColumn_DB();
        if(columnData2  != null)
        {
            // Copies of the label, key and type arrays are handed over, so later changes to the
            // panel's arrays do not reach the model; widths are passed as they are.
            m_oTableModel = new OriTableModel((Object[])columnData2.clone(),0);
            if (columnDB != null)
            {
                m_oTableModel.setDBColumnsName((String[])columnDB.clone());
            }
            if ( getTableType()!= null)
            {
                m_oTableModel.setColumnTypes((String[])getTableType().clone());
            }
            if ( getTableWidth()!= null)
            {
                m_oTableModel.setColumnWidths(getTableWidth());
            }
            // The model is already stored in the field here; without record keys the method
            // returns before setModel, so the table keeps its previous model. Without header
            // labels no model is built and m_oTableModel stays null.
            if(m_TableColumn_DB==null)
            {
                OriLog.getLogger(getClass()).debug("键值不能为空");
                return ;
            }
            m_tabMgt.setModel(m_oTableModel);
            m_tabMgt.initTableColumns();

        }
        else
        {
            OriLog.getLogger(getClass()).debug("表头不能为空");
        }
    }

    //数据显示到GUI
    public void setDataToTable(JSONArray vRecord)
    {
        // A null array clears the table and sets the count to 0. Otherwise the data goes through
        // changeDataForGui first, and a null result leaves the table untouched. The count comes
        // from the array length before the model receives the rows.
        if ( vRecord == null )
        {
            if (this.getTableModel()!=null)
            {
                getTableModel().removeAllRows();
                setRecordNumber("0");
                m_tabMgt.updateUI();
            }
            return;
        }

        JSONArray vData = changeDataForGui(vRecord);
        if( vData == null)
        {
            return;
        }

        setRecordNumber(""+vData.length());
        getTableModel().setValue(vData);						//填充数据
        m_tabMgt.updateUI();

        vData = null;
    }

    public void insertDataToTable(JSONArray vRecord,int idx)//插入数据
    {
        // Rows are inserted at idx in model order after changeDataForGui; null input or a null
        // conversion does nothing.
        if( vRecord == null )
            return;

        JSONArray vData = changeDataForGui(vRecord);

        if( vData == null)
            return;

        getTableModel().insertValue(vData,idx);
        setRecordNumber(""+m_tabMgt.getRowCount());
        m_tabMgt.updateUI();
        vData = null;
    }

    public void appendDataToTable(JSONArray vRecord)//添加数据
    {
        // Same as insertDataToTable, but the rows go after the last one.
        if( vRecord == null )
            return;

        JSONArray vData = changeDataForGui(vRecord);

        if( vData == null)
            return;

        getTableModel().appendValue(vData);
        setRecordNumber(""+m_tabMgt.getRowCount());
        m_tabMgt.updateUI();
        vData = null;
    }

    public JSONArray changeDataForGui(JSONArray vRecord)
    {
        // Lets a subclass reshape records before they reach the table; the base returns the same
        // array. Returning null cancels the set, insert, append or update that called it.
        return vRecord;
    }

    public void openAddWindow()
    {
    }

    public void openModifyWindow()
    {
    }

    public void openPropertyWindow()
    {
        // Shows each field of the first selected row as a label and value line in a dialog. Labels
        // come from the header names; values come from the record key at the same index, or, when
        // no key list exists or it is shorter, from the record's own key at that index in names()
        // order. Dates are shown with milliseconds, null values as empty text.
        JSONObject objItem = getSeletedDataFromGui();
        if (objItem == null)
            return;
        String[] strDBTables = null;
        if (getTableColumn_DB() != null)
        {
            strDBTables = (String[])getTableColumn_DB().clone();
        }
        String[] strTables = (String[])getTableColumn().clone();
        int iTable = strTables.length;
        int iMaxLength = 0;
        for (int i=0;strTables != null && i<strTables.length;i++)
        {
            if (strTables[i].getBytes().length > iMaxLength)
                iMaxLength = strTables[i].getBytes().length;
        }
        for (int i=0;strTables != null && i<strTables.length;i++)
        {
            String sPer = "";
            // Labels are right-aligned by byte length in the platform charset: the gap gets len/2
            // wide spaces plus one normal space when len is odd. With the longest label at 8 bytes
            // and this one at 4, len is 6, giving three wide spaces.
            int len  = iMaxLength-strTables[i].getBytes().length  +2;
            for (int k=0;k<len/2;k++)
                sPer += "　";
            if (len%2==1)
                sPer += " ";
            sPer += strTables[i];
            strTables[i] = sPer;
        }
        StringBuilder strInfo = new StringBuilder();
        JSONArray keys = objItem.names();
        for(int j=0;j<iTable;j++)
        {
            Object objTemp = null;
            if (strDBTables!= null && j< strDBTables.length)
            {
                objTemp = objItem.opt(strDBTables[j]);
            }
            else
            {
                objTemp = objItem.opt(keys.optString(j));
            }
            String strTemp = "";
            if (objTemp !=null)
            {
                if (objTemp instanceof Date)
                {
                    strTemp = DateUtils.formatDate((Date)objTemp, "yyyy-MM-dd HH:mm:ss.S");
                }
                else
                {
                    strTemp = objTemp.toString();
                }
            }
            strInfo.append(strTables[j]);
            strInfo.append("  :  ");
            strInfo.append(strTemp);
            strInfo.append("\n");
        }
        OriConfDlg dlg = new OriConfDlg(true);
        dlg.setDefailInfo(strInfo.toString());
        dlg.showView();
    }

    public void setDoubleClick()
    {
        // Double-clicking a selected row lands here; override to change what opens.
        this.openPropertyWindow();
    }

    public void setLeftClick()
    {}

    public void setTableColumn(String[] TableColumn)
    {
        m_TableColumn = TableColumn;
    }

    public String[] getTableColumn()
    {
        return m_TableColumn;
    }

    public String[] getTableType()
    {
        return m_TableTypes;
    }

    public int[] getTableWidth()
    {
        return m_TableWidths;
    }

    public void setTableColumn_DB(String[] TableColumn)
    {
        m_TableColumn_DB = TableColumn;
    }

    public String[] getTableColumn_DB()
    {
        return m_TableColumn_DB;
    }

    public void removeSelectedRow()
    {
        // Walks the selection from the last index to the first, so removing a row does not shift
        // the indices still to be removed; with rows 2 and 5 selected, 5 goes first, then 2.
        // beforeRemoveSelectedRow can keep single rows, and afterRemoveSelectedRow sees each
        // removed object.
        int[] iSelectedTableIndex = m_tabMgt.getSelectedRows();	//选中行行号
        int iCount = iSelectedTableIndex.length;					//选中行数
        for(int i=(iCount-1);i>=0;i--)
        {
            int iIndex = iSelectedTableIndex[i];					//该行索引
            JSONObject obj = (JSONObject) m_oTableModel.getRowValue(iIndex);
            if (beforeRemoveSelectedRow(obj)==false)
                continue;
            m_oTableModel.removeRowAndData(iIndex);
            afterRemoveSelectedRow(obj);
        }
        setRecordNumber(""+m_tabMgt.getRowCount());
    }

    public boolean beforeRemoveSelectedRow(JSONObject obj)
    {
        // Return false to keep this row; the base allows every removal.
        return true;
    }

    public void afterRemoveSelectedRow(JSONObject obj)
    {

    }

    public void setGUIInit()
    {

    }

    public OriTable getCurrTable()
    {
        return m_tabMgt;
    }

    public void setCustomData()
    {

    }

    public void setImport(boolean hasImport)
    {
        this.hasImport = hasImport;
    }

    public void setToolBar(boolean hasToolBar)
    {
        this.hasToolBar = hasToolBar;
    }

    public void clear()
    {
        // Detaches the scroll pane and drops the column labels and keys; m_scrpMgt is null
        // afterwards, so methods that scroll or rebuild the view must not run after this.
        if( m_scrpMgt != null)
        {
            m_scrpMgt.removeMouseListener(this);
            m_scrpMgt.getViewport().removeAll();
            m_scrpMgt = null;
        }
        m_TableColumn = null;
        m_TableColumn_DB = null;
    }

    public void saveDatas()
    {
        // Writes all model rows to filename, replacing its contents: a root element carrying the
        // database name holds one element per row, named by collname. A row that fails to convert
        // is logged and left out, so the file can hold fewer rows than the table. Does nothing
        // when isRefresh is false.
        if (isRefresh==false)
            return;
        JSONArray datas = getTableModel().getAllValues();
        Element root = Utils.createElement("database", dbname);
        for(int i=0;datas!=null && i<datas.length();i++)
        {
            try
            {
                root.add(datas.getJSONObject(i).toElement(collname));
            }
            catch(JSONException ex)
            {
                OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            }
        }
        String xml = new FormatXml().print(root.asXML());
        FileUtils.setDataToFile(filename, xml);
        OriPrintf.OPTION_SUCCEED(this, "成功保存数据到 \n"+filename+" 文件！");
    }

    //设置类型
    public void setTableColumnTypes(String[] types)
    {
        m_TableTypes = types;
    }
    //设置宽度
    public void setTableColumnWidths(int[] types)
    {
        m_TableWidths = types;
    }
    //获取类型
    public String[] getTableColumnTypes()
    {
        return m_TableTypes;
    }

    public void setTableProperty()
    {

    }

    @Override
    public void keyTyped(KeyEvent e)
    {

    }

    @Override
    public void keyPressed(KeyEvent e)
    {

    }

    @Override
    public void keyReleased(KeyEvent e)
    {
        // Shortcuts act on key release and only while a toolbar was added. Insert and Delete work
        // whatever modifiers are held; the letter shortcuts need Ctrl alone, because the modifiers
        // must equal CTRL_MASK exactly. Each one also needs its command in m_funclists, which
        // holds only commands whose buttons getOtherToolBar created.
        if ( hasToolBar == false)
            return;
        // Keys are told apart by their display text, so the comparisons below depend on the names
        // KeyEvent.getKeyText returns.
        String input = KeyEvent.getKeyText(e.getKeyCode());
        if (input.equals("Insert")  && this.m_funclists.contains(INSERT_COMMAND))
            openAddWindow();
        else if (input.equals("Delete")  && this.m_funclists.contains(DELETE_COMMAND))
            removeSelectedRow();
        else if (e.getModifiers()==KeyEvent.CTRL_MASK)
        {
            if (input.equals("S") && this.m_funclists.contains(SAVE_COMMAND))
            {
                saveDatas();
            }
            else if (input.equals("I") && this.m_funclists.contains(INSERT_COMMAND))
                openAddWindow();
            else if (input.equals("U") && this.m_funclists.contains(UPDATE_COMMAND))
                openModifyWindow();
            else if (input.equals("D") && this.m_funclists.contains(DELETE_COMMAND))
                removeSelectedRow();
            else if (input.equals("R") && this.m_funclists.contains(REFRESH_COMMAND))
                refurbishView();
            else if (input.equals("C") && this.m_funclists.contains(COPY_COMMAND))
                replication();
        }
    }

    public void replication()
    {
        // Copies the selected rows, inserts the copies in one block and selects the first copy,
        // then reports how many were made.
        JSONArray datas = getSeletedDatasFromGui();
        if (datas==null || datas.length()==0)
            return ;

        JSONArray newdatas = new JSONArray();
        for(int i=0;datas!=null && i<datas.length();i++)
        {
            JSONObject data = datas.optJSONObject(i);
            if (data!=null)
            {
                try
                {
                    // Each row is rebuilt through an element named "data". Rows that fail to
                    // convert are skipped without notice. A copy does not keep the file its
                    // source row was loaded from, so saving it does not overwrite that file.
                    JSONObject copy = new JSONObject(data.toElement("data"));
                    copy.remove("filename");
                    newdatas.put(copy);
                }
                catch(JSONException ex){}
            }
        }
        // -1 means the model has no selection, so the copies go after the last row.
        int idx = getTableModel().getSelectedRowIndex();
        if (idx==-1)
            idx = getTableModel().getRowCount();
        insertDataToTable(newdatas, idx);
        setSelectedRow(idx);
        OriPrintf.OPTION_SUCCEED(this,"复制了 "+newdatas.length()+" 条数据！");
    }
    
    public String getSaveFile(FileFilter filter)
    {
        // Opens a save dialog in config/pips under the user directory and returns the chosen
        // absolute path, or null when the dialog is cancelled. Folders can be chosen as well as
        // files, and no extension is added here.
        JFileChooser chooser = new JFileChooser(Utils.USER_DIR+Utils.FILE_SEPARATOR+"config"+Utils.FILE_SEPARATOR+"pips");//获取用户当前路径
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chooser.setDialogTitle("保存XML文件");
        if (filter!=null)
            chooser.addChoosableFileFilter(filter);
        if (chooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION)
        {
            File file = chooser.getSelectedFile();
            return file.getAbsolutePath();
        }
        return null;
    }

    public void saveASDatas()
    {
        // Writes the same XML as saveDatas to a file the user picks, without changing filename, so
        // later plain saves still go to the original file. Names without .xml get it appended,
        // checked ignoring case: "rules" becomes "rules.xml" while "A.XML" is kept. Any failure is
        // logged.
        if (isRefresh==false)
            return;
        FileFilter imgType = new OriExtFileFilter("XML files", new String[]{".xml"});
        String filename1 = getSaveFile(imgType);
        if (filename1!=null)
        {
            try
            {
                if (filename1.toLowerCase().endsWith(".xml")==false)
                    filename1 += ".xml";
                JSONArray datas = getTableModel().getAllValues();
                Element root = Utils.createElement("database", dbname);
                for(int i=0;datas!=null && i<datas.length();i++)
                {
                    try
                    {
                        root.add(datas.getJSONObject(i).toElement(collname));
                    }
                    catch(JSONException ex)
                    {
                        OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
                    }
                }
                String xml = new FormatXml().print(root.asXML());
                FileUtils.setDataToFile(filename1, xml);
                OriPrintf.OPTION_SUCCEED(this, "数据成功另存为 \n"+filename1+" 文件！");
            }
            catch(Exception e2)
            {
                OriLog.getLogger(getClass()).error(OriLog.logStack(e2));
            }
        }
    }
    
    public void importDatasFromExcel()
    {      
        // Replaces all table rows with the rows read from a chosen spreadsheet through
        // setDataToTable; what the numeric arguments to getData select is decided by ExcelReader.
        FileFilter filter = new OriExtFileFilter("Excel files", new String[]{".xls","*.xlsx"});
        JFileChooser chooser = new JFileChooser(Utils.USER_DIR+Utils.FILE_SEPARATOR+"config"+Utils.FILE_SEPARATOR+"pips");//获取用户当前路径
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chooser.setDialogTitle("选择EXCEL文件");
        if (filter!=null)
            chooser.addChoosableFileFilter(filter);
        if (chooser.showDialog(null,"导入") == JFileChooser.APPROVE_OPTION)
        {
            File file = chooser.getSelectedFile();
            String filename1 = file.getAbsolutePath();
            if (filename1 != null && filename1.length()>0)
            {
                ExcelReader read = new ExcelReader(filename1);
                JSONArray datas = read.getData(1, 0, 2,5000,0,200);
                setDataToTable(datas);
                read.close();
                read = null;
            }
        }
    }
    
    public void exportDatasToExcel()
    {
        // Writes every model row to a chosen file, appending .xls when missing. Headers, record
        // keys and types are registered under the panel's component name, and writeDatas uses that
        // same name. Errors are logged, and the success message is then not shown.
        FileFilter filter = new OriExtFileFilter("Excel files", new String[]{".xls","*.xlsx"});
        JFileChooser chooser = new JFileChooser(Utils.USER_DIR+Utils.FILE_SEPARATOR+"config"+Utils.FILE_SEPARATOR+"pips");//获取用户当前路径
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chooser.setDialogTitle("选择EXCEL文件");
        if (filter!=null)
            chooser.addChoosableFileFilter(filter);
        if (chooser.showDialog(null,"导出") == JFileChooser.APPROVE_OPTION)
        {
            File file = chooser.getSelectedFile();
            String filename1 = file.getAbsolutePath();
            if (filename1 != null && filename1.length()>0)
            {
                try
                {
                    if (filename1.toLowerCase().endsWith(".xls")==false)
                        filename1 += ".xls";
                    ExcelWriter writer = new ExcelWriter(filename1);
                    writer.m_headers.put(getName(), getTableColumn());
                    writer.m_fields.put(getName(), getTableColumn_DB());
                    writer.m_types.put(getName(), this.getTableColumnTypes());
                    writer.writeDatas(getTableModel().getAllValues(), getName(), 0, null);
                    writer.flush();
                    writer.close();
                    writer = null;
                    OriPrintf.OPTION_SUCCEED(this, "数据导出到 \n"+filename1+" 文件！");
                }
                catch(Exception ex)
                {
                    OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
                }
            }
        }
    }

}
