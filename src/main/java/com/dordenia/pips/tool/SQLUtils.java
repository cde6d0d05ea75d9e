/*
 * Splits a SQL script into statements line by line: each line is trimmed, comment lines and
 * block-comment spans are skipped, and the kept lines are joined with single spaces until one ends
 * in a semicolon or the input ends.
 */
package com.dordenia.pips.tool;

import java.util.ArrayList;
import java.util.List;

public class SQLUtils {
	// 将SQL脚本按分号拆分为单条语句，跳过注释行
	public static List sqlReader(String sql){
    	List sqllist = new ArrayList();
    	if(sql==null)
    		return sqllist;
        String[] sqls = sql.split("\n");
        boolean isNote = false;
        StringBuilder newsql = new StringBuilder();
        for(int i=0;i<sqls.length;i++) {
        	String sql1 = sqls[i].trim();
        	if(isNote && sql1.endsWith("*/")) {
        		isNote = false;
        		continue;
        	}
        	if(sql1.startsWith("/*")) {
        		isNote=!sql1.endsWith("*/");
        		continue;
        	}
        	if(isNote || sql.length()==0 || sql1.startsWith("--") || sql1.startsWith("//")) {
        		continue;
        	}
        	newsql.append(sql1).append(" ");
        	// Only a line that ends in a semicolon closes a statement, so "a; b;" on one line
        	// gives the single item "a; b". The last line flushes whatever is pending even without
        	// a semicolon.
        	if(newsql.toString().endsWith("; ") || i==(sqls.length-1)) {
        		String temp = newsql.toString().trim();
        		if(temp.endsWith(";")) {
        			temp = temp.substring(0, temp.length()-1);
        		}
        		if(temp.length()>0)
        			sqllist.add(temp);
        		newsql = new StringBuilder();
        	}
        	
        }
        return sqllist;
    }
}
