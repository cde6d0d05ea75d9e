/*
 * Keeps a JSONArray of row objects in step with the Swing table rows, so the table row at index i
 * shows the JSONObject at index i of m_vDataContainerData. setValue, appendValue, insertValue,
 * addRow and insertRow first store objects in the container, then turn each one into a row of
 * strings through insertValueToTable. removeRowAndData and updateRow change both sides together.
 * The selection indexes are only stored values: the caller must set them before
 * getCurrentSelectedRowValue or getCurrentSelectedRowsValue can return data. Column types and
 * widths are kept here for the table view to read back.
 */
package com.dordenia.pips.tool.gui.model;

import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.DateUtils;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

//表格模型类
public class OriTableModel extends DefaultTableModel {
	/**
	 * -1 means no row; getRowValue returns null for it.
	 */
	protected int m_iSelectedRowIndex = -1; //选中的表格行
	/**
	 * null means no selection, and getRowsValue then returns null.
	 */
	protected int[] m_iSelectedRowIndexes = null; //选中的多个表格行
	protected String[] m_strInvisibleColumnIndexes = new String[0]; //保存不可见列的列位置
	/**
	 * Element i backs table row i; null until the first data arrives.
	 */
	protected JSONArray m_vDataContainerData = null; //存放数据的容器
	/**
	 * Field names in column order; when null, each object's own key order decides the columns.
	 */
	protected String[] m_strColumnNames = null; //与表格列一一对应的字段对象
	
	public OriTableModel() {
		super();
	}

	public OriTableModel(Object[] _columnNames, int _numRows) {
		super(_columnNames, _numRows);
	}

	public OriTableModel(Vector _data, Vector _columnNames) {
		super(_data, _columnNames);
	}

	//返回当前被选中行的数据
	public JSONObject getCurrentSelectedRowValue() {
		return getRowValue(m_iSelectedRowIndex); //返回表格中选择行的值
	}

	//返回当前被选中多个行的数据,返回对象是一个数组对象。
	public JSONArray getCurrentSelectedRowsValue() {
		return getRowsValue(m_iSelectedRowIndexes); //返回表格中选择多个行的值
	}

	//设置当前激活行索引
	public void setSelectedRowIndex(int _index) {
		m_iSelectedRowIndex = _index;
	}

	//设置当前激活的多行索引
	public void setSelectedRowIndexes(int[] _indexes) {
		m_iSelectedRowIndexes = _indexes;
	}

	//返回当前激活的行索引
	public int getSelectedRowIndex() {
		return m_iSelectedRowIndex;
	}

	//返回多行被激活的索引数据
	public int[] getSelectedRowIndexes() {
		return m_iSelectedRowIndexes;
	}

	//设置不可见的列索引
	public void setInvisibleColumnIndexes(String[] _indexs) {
		m_strInvisibleColumnIndexes = _indexs;
	}

	//获取所有不可见列索引
	public String[] getInvisibleColumnIndexes() {
		return m_strInvisibleColumnIndexes;
	}

	//清除所有选择行和多行的选择
	public void clearAllSelection() {
		m_iSelectedRowIndex = -1;
		m_iSelectedRowIndexes = null;
	}

	//删除所有行的数据
	public void removeAllRows() {
		setValue(null); //设内容为空
	}

	//从外界获得 JSONArray对象,然后将 JSONArray 对象的数据填充到表中。
	public void setValue(JSONArray _vObjData) {
		int iCount = 0;

		// Rows are removed from last to first, so each index stays valid while the ones after it
		// are gone.
		if ((m_vDataContainerData != null) && (m_vDataContainerData.length() > 0)) { //清空原来已有的数据
			iCount = m_vDataContainerData.length();
			for (int i = iCount - 1; i >= 0; i--) {
				removeRowAndData(i);
			}
			m_vDataContainerData = null;
		}

		if (_vObjData == null) { //如果传递过来的数据对象为空，请求完成。
			return;
		}
		
		int iObjCount = _vObjData.length();

		// Null entries and elements that are not JSON objects are skipped, so an input of [obj,
		// "x", obj] yields two rows.
		m_vDataContainerData = new JSONArray(); //新建缓存容器对象

		for (int i = 0; i < iObjCount; i++) { //设置新的数据到此表。
			JSONObject objData = _vObjData.optJSONObject(i);
			if (objData != null) {
				m_vDataContainerData.put(objData);
			}
		}
		_vObjData = null;

		if (m_vDataContainerData != null) {
			iCount = m_vDataContainerData.length();
			JSONObject obj;
			for (int i = 0; i < iCount; i++) {
				obj = m_vDataContainerData.optJSONObject(i); //得到数据
				//添加到表格里去
				addValueToTable(obj);
			}			
		}
	}

	//从外界获得 JSONArray对象,然后将 JSONArray 对象的数据追加到表中。
	public void appendValue(JSONArray _vObjData) {
		// Unlike setValue, null input leaves the current rows in place.
		if (_vObjData == null) { //如果传递过来的对象为空，请求完成。
			return;
		}
		int iObjCount = _vObjData.length();
		JSONObject objData;
		int iSize = 0;

		if (m_vDataContainerData == null) { //当前缓存对象为空，还没有，重新实例化缓存对象
			m_vDataContainerData = new JSONArray();
		} else {
			// iSize marks the first new element, so only appended objects are rendered; with 3
			// existing rows and 2 new objects, indexes 3 and 4 are added.
			iSize = m_vDataContainerData.length();
		}

		for (int i = 0; i < iObjCount; i++) { //重新设置内容数据
			objData = _vObjData.optJSONObject(i); //得到数据
			if (objData != null) {
				m_vDataContainerData.put(objData);
			}
		}
		_vObjData = null;

		int iCount = m_vDataContainerData.length();
		JSONObject obj;
		for (int i = iSize; i < iCount; i++) {
			obj = m_vDataContainerData.optJSONObject(i); //得到数据
			addValueToTable(obj);
		}
	}

	//从外界获得 JSONArray对象,然后将 JSONArray 对象的数据插入到表中
	public void insertValue(JSONArray _vObjData, int idx) {
		if (_vObjData == null) { //如果传递过来的对象为空，请求完成。
			return;
		}
		int iObjCount = _vObjData.length();
		JSONObject objData;

		if (m_vDataContainerData == null) { //当前缓存对象为空，还没有，重新实例化缓存对象
			m_vDataContainerData = new JSONArray();
		}
		for (int i = 0; i < iObjCount; i++) { //重新设置内容数据
			objData = _vObjData.optJSONObject(i); //得到数据
			if (objData != null) {
				// idx advances only for accepted objects, so a block keeps its order: inserting
				// [a, b] at 2 puts a at 2 and b at 3, in both the container and the table.
				m_vDataContainerData.getList().add(idx, objData);
				insertValueToTable(idx++, objData);
			}
		}
		_vObjData = null;
	}

	//添加到表格里去
	void addValueToTable(JSONObject _obj) {
		insertValueToTable(-1, _obj);
	}

	//插入数据
	void insertValueToTable(int index, JSONObject _obj) {
		// With field names set there is one cell per name, and a missing field gives ""; without
		// them there is one cell per key in names() order. Columns {"id","name"} and object
		// {"name":"a"} give the row ["", "a"]. Dates are formatted as yyyy-MM-dd HH:mm:ss.S, and
		// other values by toString.
		String[] strColumns = getDBColumnsName();
		int iCount = _obj.length();
		if (strColumns != null) {
			iCount = strColumns.length;
		}
		Vector vValues = new Vector(iCount); //创建一个长度等于列数的空对象
		Object oValue;
		String strValue;
		JSONArray keys = _obj.names();
		for (int i = 0; i < iCount; i++) {
			oValue = null;
			if (strColumns != null && i < strColumns.length) {
				oValue = _obj.opt(strColumns[i]);
			}else{
				oValue = _obj.opt(keys.optString(i));
			}
			if (oValue != null) {
				strValue = oValue.toString();
				if (oValue instanceof Date) {
					strValue = DateUtils.formatDate((Date) oValue, "yyyy-MM-dd HH:mm:ss.S");
				}
				vValues.addElement(strValue); //加入数据列表
			} else {
				vValues.addElement("");
			}
		}
		// addValueToTable passes -1, which appends at the end.
		if (index < 0) { //-1代表新添加的
			addRow(vValues);
		} else {
			insertRow(index, vValues);
		}
	}

	//如果外界要取得所有行的数据,则主元类提供 getAllValues()方法,该方法返回一个 JSONArray对象.
	public JSONArray getAllValues() {
		// Returns the container itself, so changes made through it alter the model's data but not
		// the strings already shown in the table.
		return m_vDataContainerData;
	}

	//返回当前行对应的ID的数据
	public Object getRowValueAtId(int _rowIndex) {
		// Gives the "id" field of the row's object, or null for no data or an index outside
		// 0..length-1.
		if ((m_vDataContainerData != null) && (_rowIndex < m_vDataContainerData.length()) && (_rowIndex > -1)) {
			JSONObject obj = m_vDataContainerData.optJSONObject(_rowIndex);
			if (obj != null) {
				return obj.opt("id");
			}
		}
		return null;
	}

	//返回当前行对应列的数据
	public Object getRowValueAt(int _rowIndex, String _sDbTableName) {
		if ((m_vDataContainerData != null) && (_rowIndex < m_vDataContainerData.length()) && (_rowIndex > -1)) {
			JSONObject obj = (JSONObject) m_vDataContainerData.optJSONObject(_rowIndex); //得到数据
			Object objValue = obj.opt(_sDbTableName); //取得对应字段的值
			return objValue;
		}
		return null;
	}

	//返回当前行的数据组
	public JSONObject getRowValue(int _rowIndex) {
		if (m_vDataContainerData == null) {
			return null;
		}
		if ((_rowIndex < m_vDataContainerData.length()) && (_rowIndex > -1)) {
			JSONObject obj = (JSONObject) m_vDataContainerData.optJSONObject(_rowIndex); //得到数据
			return obj;
		}
		return null;
	}

	//刷新数据
	public void setRowValueAt(String _strValue, int _iRow, String _strDBTableName) {
		JSONObject objData;
		try {
			// The field is written into the stored object, then updateRow rebuilds the displayed
			// row from it.
			objData = getRowValue(_iRow);
			objData.put(_strDBTableName, _strValue);
			updateRow(_iRow, objData);
		} catch (JSONException ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

	//返回当前激活的多行数据,其结果也是JSONArray对象
	public JSONArray getRowsValue(int[] _indexes) {
		// Returns the stored objects themselves, not copies, in the order of _indexes.
		if (_indexes != null) {
			int iCount = _indexes.length;
			JSONArray vTemp = new JSONArray();
			int index;
			JSONObject obj;
			for (int i = 0; i < iCount; i++) {
				index = _indexes[i];
				// Indexes for which optJSONObject gives null are left out, so the result can be
				// shorter than _indexes. Without data every index is left out.
				obj = m_vDataContainerData == null ? null : m_vDataContainerData.optJSONObject(index);
				if (obj != null) {
					vTemp.put(obj);
				}
			}
			return vTemp;
		}
		return null;
	}

	//返回当前激活的多行数据的副本,其结果也是JSONArray对象
	public JSONArray getRowsValue_clone(int[] _indexes) {
		if (_indexes != null) {
			int iCount = _indexes.length;
			JSONArray vTemp = new JSONArray();
			int index;
			JSONObject obj;
			for (int i = 0; i < iCount; i++) {
				index = _indexes[i];
				obj = m_vDataContainerData == null ? null : m_vDataContainerData.optJSONObject(index);
				if (obj != null) {
					try {
						// Each row is copied through toElement("obj") and rebuilt; a row whose
						// copy throws JSONException is left out of the result.
						vTemp.put(new JSONObject(obj.toElement("obj")));
					} catch (JSONException ex) {
					}

				}
			}
			return vTemp;
		}
		return null;
	}

	//添加一行数据
	public void addRow(JSONObject _objValue) {
		if (_objValue == null) {
			return;
		}
		if (m_vDataContainerData == null) {
			m_vDataContainerData = new JSONArray(); //新建缓存容器对象
		}
		m_vDataContainerData.put(_objValue); //添加到数据容器中
		addValueToTable(_objValue);
	}

	//插入一行数据
	public void insertRow(int row, JSONObject rowData_) {
		if (rowData_ == null) {
			return;
		}
		if (m_vDataContainerData == null) {
			m_vDataContainerData = new JSONArray(); //新建缓存容器对象
		}
		m_vDataContainerData.getList().add(row, rowData_);
		insertValueToTable(row, rowData_);
	}

	//移选行对应的数据
	public void removeRowAndData(int row) {
		// With no data or no columns, nothing is removed from either side.
		if ((m_vDataContainerData == null) || (getColumnCount() == 0)) { // 此时还没有设置列表头描述对象
			return;
		}
		removeRow(row);

		JSONObject obj = (JSONObject) m_vDataContainerData.optJSONObject(row);
		if (obj != null) {
			// The container entry goes only if a JSON object sits at that index; the table row is
			// removed regardless.
			m_vDataContainerData.getList().remove(row);
		}
		obj = null;
	}

	//刷新行对应的数据
	public void updateRow(int row, JSONObject rowData) {
		// The new row is inserted after the old one, then the old one is removed, so the new row
		// ends at index row: updating row 2 inserts at 3, removes 2, and the new row shifts to 2.
		insertRow(row + 1, rowData);
		removeRowAndData(row);
	}

	//设置多字段描述对象
	public void setDBColumnsName(String[] _dbColumns) {
		m_strColumnNames = _dbColumns;
	}

	//得到多字段描述对象
	public String[] getDBColumnsName() {
		return m_strColumnNames;
	}

	//清除当前表格的全部删除
	public void clear() {
		// removeAllRows clears through setValue(null).
		if (m_vDataContainerData != null) {
			removeAllRows(); //请求removeAllRows()方法删除所以数据
			m_vDataContainerData = null;
		}
	}
	
	//用于JTable 来确定当前列的类型
	protected String[] m_strColumnTypes = null;

	//重载函数，根据列类型返回列的类
	public Class getColumnClass(int columnIndex) {
		// "int" in any case maps to Integer and "number" to Character; no types, an index past the
		// array, an empty string or any other name falls back to the DefaultTableModel class.
		if ((m_strColumnTypes == null) || (columnIndex >= m_strColumnTypes.length) || (m_strColumnTypes[columnIndex].equals(""))) {
			return super.getColumnClass(columnIndex);
		}
		//判断当前列的类型
		if (m_strColumnTypes[columnIndex].toLowerCase().equals("int")) {
			Integer iType = new Integer(1);
			return iType.getClass();
		} else if (m_strColumnTypes[columnIndex].toLowerCase().equals("number")) {
			Character s = new Character('1');
			return s.getClass();
		} else { //其它类型不处理
			return super.getColumnClass(columnIndex);
		}
	}

	//设置列类型
	public void setColumnTypes(String[] _typs) {
		m_strColumnTypes = _typs;
	}

	/**
	 * Widths by column index, used before the name-based estimate.
	 */
	int[] m_iWidths = null;

	//设置列宽度
	public void setColumnWidths(int[] _widths) {
		m_iWidths = _widths;
	}

	//返回表格下标的宽度
	public int getColumnWidth(int idx) {
		// Without a set width, it uses 7 per byte of the column name in the platform default
		// encoding, with 100 as the minimum: a 20-byte name gives 140, a 10-byte name gives 100.
		if ((m_iWidths != null) && (idx < m_iWidths.length)) {
			return m_iWidths[idx];
		}
		String ColumnName = getColumnName(idx);
		int i = 100; //默认长度
		if (ColumnName != null) {
			if (i < 7 * ColumnName.getBytes().length) {
				i = 7 * ColumnName.getBytes().length; //理论上中文字符占两个字节，字母占一个字节
			}
		}
		return i;
	}
}
