/*
 * Builds an .xls workbook with jxl from JSON arrays. writeDatas places an array on a sheet named
 * after the display header of its field and writes an optional display-title row, a field-name
 * row, then one row per object. A nested array is written recursively onto its own sheet, or
 * appended to an existing one, and the parent cell gets a hyperlink whose text "sheet( name ,
 * headerrow , beginrow , endrow , begincol , endcol )" is the form ExcelReader parses back.
 * m_headers, m_fields and m_types are keyed by field name and filled by callers before writing.
 * flush calls the workbook's write, and close closes it, discarding any error.
 */
package com.dordenia.pips.tool.gui;

import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.DateFormat;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableHyperlink;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

// Excel文件的生成帮助类
public class ExcelWriter {
	public WritableWorkbook wwb;
	/**
	 * Display titles per field name, aligned by index with the m_fields array under the same key.
	 */
	public HashMap<String, String[]> m_headers = new HashMap<String, String[]>();
	public HashMap<String, String[]> m_fields = new HashMap<String, String[]>();	
	/**
	 * A type of "int" makes writeDatas emit a Number cell for that column instead of text.
	 */
	public HashMap<String, String[]> m_types = new HashMap<String, String[]>();
	/**
	 * Sheet index used for the next nested sheet; writeDatas raises it each time it creates a
	 * sheet.
	 */
	int m_position = 1;
	
	WritableFont font1 = new WritableFont(WritableFont.ARIAL, 12, WritableFont.BOLD,false,UnderlineStyle.NO_UNDERLINE,Colour.BLACK);//标题
	WritableFont font2 = new WritableFont(WritableFont.ARIAL, 12, WritableFont.NO_BOLD,false,UnderlineStyle.NO_UNDERLINE,Colour.BLACK);//正文
	WritableFont font4 = new WritableFont(WritableFont.ARIAL, 12, WritableFont.NO_BOLD,false,UnderlineStyle.SINGLE,Colour.BLUE);//超链接
	//设置样式
    WritableCellFormat wcfF1 = new WritableCellFormat(font1);    
    WritableCellFormat wcfF2 = new WritableCellFormat(font2);
    /**
     * Shares the bold font of the title format but gets a lighter background and a thin border in
     * init, for the field-name row.
     */
    WritableCellFormat wcfF3 = new WritableCellFormat(font1);
    WritableCellFormat wcfF4 = new WritableCellFormat(font4);
    
    //构造
	public ExcelWriter(String filename) throws Exception {
		init(filename);
	}
	
	//执行初始化动作
	public void init(String filename) throws Exception 
	{
	      File file = new File(filename);
	      // Only the workbook is created here; the shared cell formats are then configured once
	      // and reused for every cell that writeDatas writes.
	      wwb = Workbook.createWorkbook(file);
	      //设置标题格式
		   wcfF1.setWrap(true);
		   wcfF1.setAlignment(Alignment.CENTRE);
		   wcfF1.setBorder(Border.ALL, BorderLineStyle.MEDIUM);
		   wcfF1.setBackground(Colour.GRAY_50);
		   wcfF1.setVerticalAlignment(VerticalAlignment.TOP);
		   //设置正文格式
		   wcfF2.setWrap(true);
		   wcfF2.setAlignment(Alignment.CENTRE);
		   wcfF2.setBorder(Border.ALL, BorderLineStyle.THIN);
		   wcfF2.setVerticalAlignment(VerticalAlignment.TOP);
		   //设置字段表头样式格式
		   wcfF3.setWrap(true);
		   wcfF3.setBackground(Colour.GRAY_25);
		   wcfF3.setAlignment(Alignment.CENTRE);
		   wcfF3.setBorder(Border.ALL, BorderLineStyle.THIN);
		   wcfF3.setVerticalAlignment(VerticalAlignment.TOP);
		   //设置超链接格式
		   wcfF4.setWrap(true);
		   wcfF4.setAlignment(Alignment.CENTRE);
		   wcfF4.setBorder(Border.ALL, BorderLineStyle.THIN);
		   wcfF4.setVerticalAlignment(VerticalAlignment.TOP);
	}
	
	//dbname是字段名，返回对应的表头名称
	private String getHeaderByDBName(String dbname) {
		// Falls back to the field name itself when no m_fields array contains it. Example:
		// m_fields "role"={"name","auths"} and m_headers "role"={"角色名称","权限集"} turn "AUTHS" into
		// "权限集". Any key in m_fields needs an m_headers array at least as long.
		String header = dbname;
		for (Map.Entry<String, String[]> entry : m_fields.entrySet()) {

			String key1 = entry.getKey();
			String[] vals = entry.getValue();
			
			int i = -1;
			for (i = 0; i < vals.length; i++) {
				if (vals[i].equalsIgnoreCase(dbname)) {
					break;
				}
			}

			// i is below the length only if the loop stopped on a case-insensitive match.
			// Iteration order over the HashMap decides which entry wins when a name appears under
			// several keys.
			if (i < vals.length) {
				// 得到了表名
				header = m_headers.get(key1)[i];
				break;
			}
		}
		return header;
	}
	
	//创建sheet
	public WritableSheet createSheet(String sheetName, int position)
	{
	      WritableSheet ws = wwb.createSheet(sheetName, position);
	      return ws;
	}

	//把json数据写入sheet表，并返回表数据信息 
	public JSONObject writeDatas(JSONArray datas, String fieldname, int position, JSONObject father) throws Exception 
	{
		JSONObject ret = new JSONObject();

		// An empty array writes nothing and returns an empty object, so optString on it yields "".
		if (datas == null || datas.length() == 0) {
			return ret;
		}
		
		//得到表名，查找对应的列表，sheet表格
		String newname = getHeaderByDBName(fieldname);
		// The sheet is named by display title, so the same nested field from many parent rows
		// collects on one sheet.
		WritableSheet sheet = wwb.getSheet(newname);

		//A.表单
		//得到父节点名称
		String fathername = father == null ? "" : father.optString("name");

		int beginrow = 0;
		//表单不存在则创建表单，已存在则追加到末尾
		if (sheet == null) {
			sheet = wwb.createSheet(newname, position);
			m_position++;
		} else {
			// On an existing sheet, writing continues below its last row, and the header rows are
			// not written again.
			beginrow = sheet.getRows();
		}

		//B.字段表头
		int begincol = 0;
		// Child sheets get an extra column 0 holding the parent's name. A father whose name is
		// empty gets none.
		if (fathername.length() > 0) {begincol = 1;}
		
		//写入字段
		boolean bWriteheader = true;
		if(beginrow > 0){bWriteheader = false;}
		
		//返回头信息所在行
		int headerrow = 0;
		
		String[] headers = m_headers.get(fieldname);
		if(headers != null){
			// headerrow tells the reader where the field-name row sits. With display titles it is
			// row 1, below them; without them the field names are in row 0.
			headerrow ++;
		}
		if (bWriteheader && headers != null) 
		{
			Label labelCF;
			if (begincol > 0) 
			{	
				labelCF = new Label(0, beginrow, "父名称", wcfF1);
				sheet.addCell(labelCF);
			}
			for (int i = 0; i < headers.length; i++) 
			{	
				labelCF = new Label(i + begincol, beginrow, headers[i], wcfF1);    
				sheet.addCell(labelCF);    
			}
			beginrow++;
		}
		
		String[] fields = m_fields.get(fieldname);
		//获取对应m_types的字段类型
		String[] fieldtypes = m_types.get(fieldname);
		
		if (fields == null) 
		{
			// Without configured fields, columns come from the first object's keys only. Integer
			// values mark a column "int", and anything else "char".
			JSONObject data = datas.getJSONObject(0);
        	fields = new String[data.length()];
        	fieldtypes = new String[data.length()];
        	int n = 0;
        	for (Map.Entry<String, Object> entry : data.getMap().entrySet()) 
        	{
        		fields[n] = entry.getKey();
        		//在此根据Value进行类型判断
        		if(entry.getValue() instanceof Integer){
        			fieldtypes[n] = "int";
        		}else{
        			fieldtypes[n] = "char";
        		}
        		n++;	
        	}
        }
		
		if (bWriteheader && fields != null) 
		{
			Label labelCF;
			if (begincol > 0) 
			{	
				// Labelling the parent column "name" makes ExcelReader give it that key if it
				// reads from column 0.
				labelCF = new Label(0, beginrow, "name", wcfF3);
				sheet.addCell(labelCF);
			}
			for (int i = 0; fields != null && i < fields.length; i++) 
			{
				labelCF = new Label(i + begincol, beginrow, fields[i], wcfF3);
				sheet.addCell(labelCF);
			}

			beginrow++;
		}

		//C.填充数据
		int endrow = beginrow;
		int endcol = 0;
		for (int i = 0; datas != null && i < datas.length(); i++) {
			Label labelCF;
			JSONObject data = datas.getJSONObject(i);
			
			// One row per object, plus any rows a nested array appends to this same sheet below
			// it.
			int incrrow = 1;
			
			//写入数据
			if (begincol > 0) 
			{	
				labelCF = new Label(0, endrow, fathername, wcfF2);
				sheet.addCell(labelCF);
			}
			for (int j = 0; fields != null && j < fields.length; j++) 
			{
				Object obj = data.opt(fields[j]);
				endcol = j + begincol;

				// An empty nested array has no sheet to point at, so it is written as an empty cell.
				if (obj == null || (obj instanceof JSONArray && ((JSONArray) obj).length() == 0)) {
					labelCF = new Label(endcol, endrow, "", wcfF2);
					sheet.addCell(labelCF);
				} else if (obj instanceof JSONArray) 
				{
					// The current object is passed as father so the child rows carry its name.
					// m_position places any new sheet after those created so far.
					JSONObject retval = writeDatas((JSONArray) obj, fields[j], m_position, data);
					String shn = retval.optString("name");
					int beginrow1 = retval.optInt("beginrow");
					int begincol1 = retval.optInt("begincol");
					int endrow1 = retval.optInt("endrow");
					int endcol1 = retval.optInt("endcol");
					String val = "sheet( " + shn + " , " + retval.optString("headerrow") + " , " 
							+ beginrow1 + " , " + endrow1 + " , " + begincol1 + " , " + endcol1 + " )";

					// A child written to this same sheet starts at getRows(), right below the
					// current row. Rows 5..6 there make incrrow 1+2=3, so the next object skips
					// them.
					if (shn.equals(newname)) {
						incrrow += endrow1 - beginrow1 + 1;
					}

					// The link jumps to the child range on its sheet. The cast below expects
					// addHyperlink to have put a Label holding val in this cell, which then gets
					// the link format.
					WritableHyperlink link = new WritableHyperlink(endcol, endrow, endcol, endrow, val, wwb.getSheet(shn), begincol1,
							beginrow1, endcol1, endrow1);
					sheet.addHyperlink(link);
					
					((Label)sheet.getCell(endcol,endrow)).setCellFormat(wcfF4);
				}
				//数字类型写入Number单元格
				else if(fieldtypes != null && j < fieldtypes.length 
						&& fieldtypes[j].equals("int")){
					// A value in an "int" column that does not parse as an integer throws
					// NumberFormatException out of writeDatas.
					jxl.write.Number labelN = new jxl.write.Number(endcol, endrow, Integer.parseInt(obj.toString()));
					labelN.setCellFormat(wcfF2); 
					sheet.addCell(labelN); 
					
				} else 
				{
					labelCF = new Label(endcol, endrow, obj.toString(), wcfF2);
					sheet.addCell(labelCF);
				}
			}
			
			endrow += incrrow;
		}

		// The reported range is inclusive: endrow - 1 is the last written row. Rows start after
		// the header rows, and columns start after any parent column, so a reader following the
		// link skips both.
		ret.put("name", newname);
		ret.put("headerrow", headerrow);
		ret.put("beginrow", beginrow);
		ret.put("begincol", begincol);
		ret.put("endrow", endrow - 1);
		ret.put("endcol", endcol);

		return ret;
	}

	// 获取sheet数量
	public int getSheetCount() 
	{
		return wwb.getNumberOfSheets();
	}

	// 获取sheet
	public WritableSheet getSheet(int sheetIndex) 
	{
		WritableSheet she = wwb.getSheet(sheetIndex);
		return she;
	}

	// 添加字符单元格
	public void writeString(int shenum, int col, int row, String value) throws WriteException 
	{
		// These helpers address sheets by index and use the default cell format. writeStyleString
		// builds a new format from the given font on each call.
		WritableSheet she = wwb.getSheet(shenum);
		Label labelC = new Label(col, row, value);
		she.addCell(labelC);
	}    
	/**
	 * 自定义样式写入方法
	 * @param shenum
	 * @param col
	 * @param row
	 * @param value
	 * @param writableFont
	 * @throws WriteException
	 */
	public void writeStyleString(int shenum, int col, int row, String value, WritableFont writableFont) throws WriteException 
	{
	    WritableSheet she = wwb.getSheet(shenum);
	    WritableCellFormat wcfF = new WritableCellFormat(writableFont);
	    Label labelCF = new Label(col, row, value, wcfF);    
	    she.addCell(labelCF);    
	}
	        
	// 添加int数字单元格
	public void writeNumber(int shenum, int col, int row, int value) throws WriteException 
	{
		WritableSheet she = wwb.getSheet(shenum);
		jxl.write.Number labelN = new jxl.write.Number(col, row, value);
		she.addCell(labelN);
	}

	// 添加double数字单元格
	public void writeNumber(int shenum, int col, int row, double value) throws WriteException 
	{
		WritableSheet she = wwb.getSheet(shenum);
		jxl.write.Number labelN = new jxl.write.Number(col, row, value);
		she.addCell(labelN);
	}

	// 添加格式化数字单元格
	public void writeFormatNumber(int shenum, int col, int row, double value, NumberFormat nf) throws WriteException 
	{
		WritableSheet she = wwb.getSheet(shenum);

		WritableCellFormat wcfN = new WritableCellFormat(nf);
		jxl.write.Number labelN = new jxl.write.Number(col, row, value, wcfN);

		she.addCell(labelN);
	}

	// 添加布尔类型单元格
	public void writeBoolean(int shenum, int col, int row, boolean b) throws WriteException
	{
		WritableSheet she = wwb.getSheet(shenum);
		jxl.write.Boolean labelN = new jxl.write.Boolean(col, row, b);
		she.addCell(labelN);
	}

	// 添加日期类型单元格
	public void writeDateTime(int shenum, int col, int row, Date d) throws WriteException
	{
		WritableSheet she = wwb.getSheet(shenum);
		DateTime labelDT = new DateTime(col, row, d);
		she.addCell(labelDT);
	}

	// 添加日期格式
	public void writeFormatDateTime(int shenum, int col, int row, Date d, DateFormat df) throws WriteException 
	{
		WritableSheet she = wwb.getSheet(shenum);

		WritableCellFormat wcfDF = new WritableCellFormat(df);
		DateTime labelDTF = new DateTime(col, row, d, wcfDF);
		she.addCell(labelDTF);
	}

	// 获得sheet名字
	public String getSheetName(int sheetIndex) {
		WritableSheet rs = wwb.getSheet(sheetIndex);
		String sheetName = rs.getName();
		return sheetName;
	}

	// 写数据到文件
	public void flush() throws IOException 
	{
		// Writes the whole workbook to the file given to init; this must happen before close for
		// the data to be saved.
		wwb.write();
	}

	// 关闭资源
	public void close() 
	{
		try {
			// Errors on close are swallowed, so a failed final write is not reported to the
			// caller.
			wwb.close();
		} catch (IOException | WriteException e) {
		}
	}
}
