/*
 * A table that mirrors its selection into its model, when that model is an OriTableModel, as one
 * saved row index or an array of indexes. Selection events, mouse releases and clearSelection
 * write these values, and tableChanged clears the selection after each model change while updates
 * are enabled. Models arrive through updateFromProperty, which hides the model's invisible columns
 * and then sets column widths and an optional shared renderer. Editing is limited to a configured
 * list of cells, the table can scroll down after inserts, and each finished selection change is
 * reported to a single ActionListener.
 */
package com.dordenia.pips.tool.gui;

import com.dordenia.pips.tool.gui.model.OriTableModel;
import com.dordenia.pips.tool.gui.util.OriPopupMenuListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class OriTable extends JTable implements MouseListener
{
	protected Object m_oComponentLabel = "OriTable";
	protected boolean m_bEnablePopupMenu = false;
	protected OriPopupMenuListener m_oPopupMenuListener = null;
	protected boolean m_bAutoScrollable = false;
	/**
	 * initTableColumns applies this renderer to every column, so it must be set before the model
	 * arrives to take effect.
	 */
	protected TableCellRenderer m_oTableCellRenderer = null;
	protected boolean m_bUpdateEnabled = true;
	protected boolean m_bMultiSelection = false;
	/**
	 * Each entry is a {row, column} pair read by isCellEditable, where -1 in either place means
	 * any row or any column.
	 */
	protected int m_iEditableCellIndexes[][] = null;
	public OriTable()
	{
		initTable();
	}
	public OriTable(Object _label)
	{
		m_oComponentLabel = _label;
		initTable();
	}
	/**
	 * Starts with an empty DefaultTableModel, single-row selection, no column selection or header
	 * reordering, no cell spacing and 22-pixel rows.
	 */
	protected void initTable()
	{
		JTableHeader oHeader = this.getTableHeader();
		oHeader.setReorderingAllowed(false);
		setModel(new DefaultTableModel());
		setIntercellSpacing(new Dimension(0, 0));
		setRowHeight(22);
		setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setColumnSelectionAllowed(false);
		addMouseListener(this);
		XPCustomThemes.changeTable(this);
	}
	public void setComponentLabel(Object _label)
	{
		m_oComponentLabel = _label;
	}
	public Object getComponentLabel()
	{
		return m_oComponentLabel;
	}
	public void setPopupMenuEnabled(boolean _enable)
	{
		m_bEnablePopupMenu = _enable;
	}
	public void addPopupMenuListener(OriPopupMenuListener _listener)
	{
		m_oPopupMenuListener = _listener;
	}
	public void removePopupMenuListener()
	{
		m_oPopupMenuListener = null;
	}
	public void setDefaultTableCellRenderer(TableCellRenderer _renderer)
	{
		m_oTableCellRenderer = _renderer;
	}
	public void setMultiSelection(boolean _flag)
	{
		m_bMultiSelection = _flag;
		if (m_bMultiSelection)
		{
			setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}
		else
		{
			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
	}
	/**
	 * Widths go to view columns in order; extra entries past the column count are ignored, and a
	 * shorter array leaves the later columns unchanged, so {80, 40} on a five-column table sets
	 * only the first two.
	 */
	public void setWidth(int[] _columnWidth)
	{
		if (_columnWidth == null)
			return;
		for (int i = 0;i < _columnWidth.length && i < getColumnCount();i++)
		{
			getColumnModel().getColumn(i).setPreferredWidth(_columnWidth[i]);
		}
		repaint();
	}
	public void updateFromProperty(Object _value)
	{
		if (_value == null)
		{
			return;
		}
		// The order matters: setModel rebuilds the columns, hideColumns then removes the invisible
		// ones from the view, and initTableColumns sizes only what is left.
		if (_value instanceof OriTableModel)
		{
			OriTableModel oModel = (OriTableModel)_value;
            setModel(oModel);
			hideColumns(oModel);
			initTableColumns();
		}
	}
	
	/**
	 * Each column is looked up by its name, so if two columns share a name, both lookups return
	 * the first match; widths come from getColumnWidth.
	 */
	public void initTableColumns()
	{
		int iColumnCount = getColumnCount();
		for (int i=0 ; i<iColumnCount ; i++)
		{	
			String strColumnNames = getColumnName(i);
			TableColumn oColumn = getColumn(strColumnNames);
			if(m_oTableCellRenderer != null)
			{
				oColumn.setCellRenderer(m_oTableCellRenderer);
			}
			int iWidth = getColumnWidth(i);
			oColumn.setPreferredWidth(iWidth);	

		}
	}
	/**
	 * An OriTableModel gives the width for index idx; any other model gives a fixed 120 pixels.
	 */
	int getColumnWidth(int idx) 
	{
		int width = 120;
		TableModel model=getModel();
		if (model instanceof OriTableModel) 
		{
			return ((OriTableModel) model).getColumnWidth(idx);
		}
		return width;
	}
	
	/**
	 * Takes the larger of the rendered header width and the widest rendered cell; a 60-pixel
	 * header over cells of 45 and 90 gives 90.
	 */
	protected int getPreferredWidthForColumn(TableColumn column_)
	{
	    int iHeaderWidth = columnHeaderWidth(column_);
	    int iColumnWidth = widestCellInColumn(column_);
	    return (iHeaderWidth > iColumnWidth ? iHeaderWidth : iColumnWidth);
	}

	/**
	 * The column needs its own header renderer, because getHeaderRenderer returns null when the
	 * table header's default renderer is in use.
	 */
	protected int columnHeaderWidth(TableColumn column_)
	{
		TableCellRenderer oRenderer= column_.getHeaderRenderer();
	    Object oValue = column_.getHeaderValue();
	    Component oComp = oRenderer.getTableCellRendererComponent(this, oValue, false, false, 0, 0);
	    return oComp.getPreferredSize().width;
	}
	
	/**
	 * Renders each row's value with the column's own renderer, which must be set, and keeps the
	 * largest preferred width; a table with no rows gives 0.
	 */
	protected int widestCellInColumn(TableColumn column_)
	{
	    int iIndex = column_.getModelIndex();
	    int iWidth = 0;
	    int iMaxWidth = 0;
	    
	    for(int i=0 ; i<getRowCount() ; i++)
		{
			TableCellRenderer oRenderer = column_.getCellRenderer();
			Component oComp = oRenderer.getTableCellRendererComponent(this, getValueAt(i,iIndex), false, false, i, iIndex);
			iWidth = oComp.getPreferredSize().width;
			iMaxWidth = (iWidth > iMaxWidth) ? iWidth : iMaxWidth;
		}
	    return iMaxWidth;
	}

	/**
	 * The strings are used as column identifiers (by default the column names), and getColumn
	 * throws IllegalArgumentException for one it cannot find; an empty array returns at once.
	 */
	protected void hideColumns(OriTableModel _model)
	{
		String[] indexes = _model.getInvisibleColumnIndexes();
		int iLength = indexes.length;
		if (iLength == 0)
			return;
		TableColumn oColumn;
		for (int i = 0;i < iLength;i++)
		{
            oColumn = getColumn(indexes[i]);
			removeColumn(oColumn);
		}
	}
	public Object getValue()
	{
		return getModel();
	}
	/**
	 * Read-only disables the whole table.
	 */
	public void setReadOnly(boolean _readOnly)
	{
		setEnabled(!_readOnly);
	}
	/**
	 * Writes only when the model is an OriTableModel; -1 means no row is selected.
	 */
	protected void saveSelectedRowIndex(int _index)
	{
		TableModel oModel = getModel();
		if(oModel != null)
		{
			if(oModel instanceof OriTableModel)
			{
				((OriTableModel)oModel).setSelectedRowIndex(_index);
			}
		}
	}
	protected void saveSelectedRowIndexes(int[] _indexes)
	{
		TableModel oModel = getModel();
		if(oModel != null)
		{
			if(oModel instanceof OriTableModel)
			{
				((OriTableModel)oModel).setSelectedRowIndexes(_indexes);
			}
		}
	}
	/**
	 * Because clearSelection is overridden, every clear, including the one in tableChanged, also
	 * resets the model's saved index to -1 and its saved indexes to null.
	 */
	public void clearSelection()
	{
		super.clearSelection();
		saveSelectedRowIndex(-1);
		saveSelectedRowIndexes(null);
	}
	/**
	 * A press over an unselected row with neither Shift nor Ctrl held selects that row before
	 * normal handling, so a right-click also moves the selection there; presses on selected rows,
	 * on empty space or with those keys held go straight to JTable.
	 */
	protected void processMouseEvent(MouseEvent _event)
	{
		if (_event.getID() == MouseEvent.MOUSE_PRESSED)
		{
			int iIndex = rowAtPoint(_event.getPoint());
			
				if (iIndex != -1 && !isRowSelected(iIndex))
				{
					if (!_event.isShiftDown() && !_event.isControlDown())
					{
						setRowSelectionInterval(iIndex, iIndex);
						super.processMouseEvent(_event);
					}
					else
					{
						super.processMouseEvent(_event);
					}
				}
				else
				{
					super.processMouseEvent(_event);
				}
			
			
		}
		else
		{
			super.processMouseEvent(_event);
		}

		
	}
	public void mouseClicked(MouseEvent _event)
	{
	}
	public void mouseEntered(MouseEvent _event)
	{
	}
	public void mouseExited(MouseEvent _event)
	{
	}
	public void mousePressed(MouseEvent _event)
	{
	}
	/**
	 * One selected row is saved as a single index. Otherwise the row array is saved only when the
	 * modifiers are exactly BUTTON1_MASK, so a release with Shift or Ctrl held saves nothing here,
	 * and a plain left release with no rows selected saves an empty array.
	 */
	public void mouseReleased(MouseEvent _event)
	{
		int iCount = getSelectedRowCount();
		if (iCount == 1)
		{
			int iIndex = getSelectedRow();
			saveSelectedRowIndex(iIndex);
		}
		else
		{
			if (_event.getModifiers() == MouseEvent.BUTTON1_MASK)
			{
				int[] iIndexes = getSelectedRows();
				saveSelectedRowIndexes(iIndexes);
			}
		}
        
	}
	public void setAutoScrollable(boolean flag_)
	{
		m_bAutoScrollable = flag_;
	}
	public boolean isAutoScrollable()
	{
		return m_bAutoScrollable;
	}
	/**
	 * While updates are disabled, the event is not passed to JTable at all.
	 */
	public void tableChanged(TableModelEvent e)
	{
		if (m_bUpdateEnabled)
		{
			super.tableChanged(e);
			int iIndex = getSelectedRow();
			if (iIndex != -1)
			{
				// Any model change clears an existing selection, and that also resets the indexes
				// saved in the model.
				clearSelection();
			}
			if (m_bAutoScrollable)
			{
				int iType = e.getType();
				// scroll down after rows are inserted
				if (iType == TableModelEvent.INSERT)
				{
					// The grandparent is the scroll pane when the table is its viewport's view;
					// with auto-scroll on, the table must have a parent whenever rows are
					// inserted.
					Component oOwner = getParent().getParent();
					if (oOwner instanceof JScrollPane)
					{
						JScrollPane oScrollPane = (JScrollPane)oOwner;
						JScrollBar oScrollBar = oScrollPane.getVerticalScrollBar();
						if (oScrollBar.isShowing())
						{
							// Scrolls down by one block increment plus 10 pixels, so a value of
							// 200 with a block increment of 150 becomes 360; setValue keeps the
							// result inside the scroll bar's range.
							int iValue = oScrollBar.getValue() + oScrollBar.getBlockIncrement(1) + 10;
							oScrollBar.setValue(iValue);
						}
					}
				}
			}
		}
	}
	/**
	 * Checks each {row, column} entry. A matching row with column -1 or the same column allows
	 * editing, and so does a matching column with row -1. With {{2,-1},{-1,3}}, every cell in row
	 * 2 and in column 3 is editable; with no list set, no cell is.
	 */
	public boolean isCellEditable(int row_, int column_)
	{
		if(m_iEditableCellIndexes != null)
		{
			int iRow;
			int iColumn;
			
			for(int i=0 ; i<m_iEditableCellIndexes.length ; i++)
			{
				iRow = m_iEditableCellIndexes[i][0];
				iColumn = m_iEditableCellIndexes[i][1];
				if(row_ == iRow)
				{
					if(iColumn == -1 || column_ == iColumn)
					{
						return true;
					}
				}
				else if(column_ == iColumn)
				{
					if(iRow == -1)
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	public void setEditableCellIndexes(int[][] indexes_)
	{
		m_iEditableCellIndexes = indexes_;
	}

	/**
	 * Turning updates back on only revalidates the layout.
	 */
	public void setUpdateEnabled(boolean _enable)
	{
		m_bUpdateEnabled = _enable;
		if (m_bUpdateEnabled)
		{
			revalidate();
		}
	}
	public boolean getUpdateEnabled()
	{
		return m_bUpdateEnabled;
	}
    /**
     * Removes the child components and the selection listener; the popup listener and the model
     * are kept.
     */
    public void clear(){
        removeAll();
        m_ActionListener=null;
    }
    
	/**
	 * The listener is notified once per finished selection change, not while the selection is
	 * still adjusting. A single selected row, however it was selected, is also saved in the model.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		super.valueChanged(e);
		if (!e.getValueIsAdjusting()) {
			if (getSelectedRowCount() <= 1) saveSelectedRowIndex(getSelectedRow());
			valueChangedProcess();
		}
	}
    /**
     * Holds one listener only; addValueChanged replaces any previous one instead of adding to it.
     */
    ActionListener m_ActionListener=null;
	public void addValueChanged(ActionListener e) {
		m_ActionListener=e;
	}
	public void removeValueChanged() {
		m_ActionListener=null;
	}
	/**
	 * Each notification is an ActionEvent from this table with id ACTION_FIRST and the command
	 * "SELECTED".
	 */
	void valueChangedProcess(){
		if(m_ActionListener!=null){
			ActionEvent e=new ActionEvent(this,ActionEvent.ACTION_FIRST,"SELECTED");
			m_ActionListener.actionPerformed(e);
		}
	}
}
