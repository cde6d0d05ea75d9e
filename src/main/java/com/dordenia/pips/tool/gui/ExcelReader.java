/*
 * Reads a rectangular range of a jxl workbook sheet into a JSON array, with one JSON object per
 * row keyed by the texts of a header row. A cell whose whole text is sheet(name, headerrow,
 * beginrow[, endrow[, begincol[, endcol]]]) is replaced by the array read recursively from that
 * range. That is the link text ExcelWriter.writeDatas produces. If the file fails to open, the
 * error is only logged and book stays null. close releases the workbook, and finalize calls it as
 * well.
 */
package com.dordenia.pips.tool.gui;

import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.PatternUtils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.ArrayList;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

// Excel读取类
public class ExcelReader {
	
	/**
	 * Stays null when opening failed, in which case getData fails at book.getSheet with a
	 * NullPointerException.
	 */
	Workbook book = null;
	
	//初始化读取类
	public ExcelReader(String filename)
	{
		try {
			book = Workbook.getWorkbook(new File(filename));
		} catch (Exception ex) {
			OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
		}
	}

	//读取表格范围1
	public JSONArray getData(int endrow, int endcolumn) {
		// Shorthand for sheet index 0, header row 0 and data from row 1; both end bounds are
		// exclusive.
		return getData(0, 0, 1, endrow, 0, endcolumn);
	}
	
	//读取表格范围2
	public JSONArray getData(int headrow, Object sheetlabel, int beginrow,
			int endrow, int begincolumn, int endcolumn) {

		JSONArray datas = new JSONArray();// 返回的数据集合

		// 获取指定的工作表
		Sheet sheet = null;
		// An Integer picks the sheet by index; anything else is looked up by its text, which is
		// what the recursive call passes.
		if (sheetlabel instanceof Integer) {
			sheet = book.getSheet((int) sheetlabel);
		} else {
			sheet = book.getSheet(sheetlabel.toString());
		}
		if (sheet == null) {
			return datas;
		}

		// 读取表头行
		ArrayList<String> head = new ArrayList<String>();
		// Ends beyond the sheet are clamped here, so a nested link without explicit ends can pass
		// Integer.MAX_VALUE safely.
		if (endrow > sheet.getRows()) {
			endrow = sheet.getRows();
		}
		if (endcolumn > sheet.getColumns()) {
			endcolumn = sheet.getColumns();
		}
		Cell cell = null;
		String result = "";
		// The header list holds endcolumn - begincolumn keys, indexed by col in the row loop
		// below.
		for (int i = begincolumn; i < endcolumn; i++) {
			cell = sheet.getCell(i, headrow);
			result = cell.getContents();
			head.add(result);
		}
		for (int i = beginrow; i < endrow; i++)// 行
		{
			JSONObject data = new JSONObject();
			int col = 0;

			for (int j = begincolumn; j < endcolumn; j++) {
				try {
					// 获取特定的单元格
					cell = sheet.getCell(j, i);
					result = cell.getContents();
					if (PatternUtils.isContains(result, "^(sheet\\(.+\\)$)")) {
						JSONArray subdatas = null;
						// The inner text is split on ASCII comma, '|' or full-width comma. Fewer
						// than three parts or a non-numeric part throws out of getData, since only
						// JSONException is caught.
						String[] sheetdatas = PatternUtils
								.getMatchedString("(sheet\\()(.+)(\\)$)", result)
								.trim().split("[,|，]");
						
						int subheaderrow = Integer.parseInt(sheetdatas[1].trim());//表头行编号 subheaderrow
						int subbeginrow = Integer.parseInt(sheetdatas[2].trim());
						int subendrow = sheetdatas.length >= 4 ? Integer
								.parseInt(sheetdatas[3].trim()) : Integer.MAX_VALUE - 1;
						int subbegincol = sheetdatas.length >= 5 ? Integer
								.parseInt(sheetdatas[4].trim()) : 0;
						int subendcol = sheetdatas.length >= 6 ? Integer
								.parseInt(sheetdatas[5].trim()) : Integer.MAX_VALUE - 1;
						// Link ends are inclusive, hence the +1. "sheet( roles , 1 , 2 , 5 , 1 , 3
						// )" reads getData(1, "roles", 2, 6, 1, 4), which is rows 2..5 and columns
						// 1..3 with keys from row 1.
						subdatas = getData(subheaderrow, sheetdatas[0].trim(), subbeginrow, subendrow + 1,
								subbegincol, subendcol + 1);        
						data.put(head.get(col), subdatas);
					} else {
						data.put(head.get(col), result);
					}
					col++;
				} catch (JSONException ex) {
					OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
				}
			}
			datas.put(data);
		}
		return datas;
	}
	
	// 关闭
	public void close() {
		// The null check lets close run twice, once directly and again from finalize.
		if (book != null) {
			book.close();
			book = null;
		}
	}
	
	//析构
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		close();
	}
}
