/*
 * Text document that limits input to a decimal number with at most iSize-iScale integer digits and
 * iScale decimals. insertString normalizes the text through Long parsing, inserts it one character
 * at a time while checking counters, then trims any excess digits. textLength is the document's
 * own count of characters, so every content change must go through insertString or remove to keep
 * it true. A refused insert sets processed, and with composed text this makes the next remove do
 * nothing.
 */
package com.dordenia.pips.tool.gui.util;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.PlainDocument;
import javax.swing.text.StyleConstants;

public class OriFloatDocument extends PlainDocument {
	int m_iSize; 
	int m_iScale;
	int m_iInt;
	int textLength;
	int scaleoffset;

	boolean processed = false;
	boolean hasScale = false;
	boolean composedInsert = false;

	public OriFloatDocument(int iSize, int iScale) {
		// m_iSize and m_iScale are one larger because they count the point: (10, 2) gives m_iSize
		// 11, m_iInt 8 and m_iScale 3.
		m_iSize =  iSize+1;
		m_iInt = iSize - iScale;
		m_iScale = iScale+1;
		textLength = 0;
		putProperty("lineLimit", new Integer(iSize));
	}

	public void insertString (int offset, String s, AttributeSet att) {
		if (s == null)
			return;
		int count = 0; //整数位数
		int scalecount = 0; //小数位数
		processed = false;
		composedInsert = att != null && att.isDefined(StyleConstants.ComposedTextAttribute);
		if(s.length() == 0){
			return;
		}
		s =s.replaceAll("\ufffd\ufffd", "\u002E");
		s =s.replaceAll("\ufffd\ufffd", "\u002E");
		if(".".equals(s)){
			
		}else{
			try{
				// Integer and fraction parts are parsed as long, which drops the integer part's
				// leading zeros but rebuilds the fraction's zeros: "007.05" becomes "7.05", ".5"
				// becomes "0.5" and "3." becomes "3.0". Text that will not parse is refused with a
				// beep.
				int i = s.indexOf(".");
				if(i>=0){
					String s1 = s.substring(0, i);
					String s2 = s.substring(i+1);
					int j = s.length() - i -1;
					if(s1.length()>0){
						s =""+ Long.parseLong(s1);
					}
					else{
						s ="0";
					}
					s = s+".";
					if(s2.length()>0){
						s1 =""+ Long.parseLong(s2);
						for(int k=0;k<j-s1.length();k++)
							s = s+"0";
						int m = j-s1.length();
						for(int k=m;k<j;k++)
							s = s+s1.substring(k-m, k-m+1);
					}
					else
						s = s+"0";
				}else{
					String s1 = s;
					s =""+ Long.parseLong(s1);
				}
				
			}catch (Exception ex) {
				if (s.length() > 0)
					Toolkit.getDefaultToolkit().beep();
				processed = true;
				try{super.insertString(offset, "", att);}catch (Exception ex1) {}
				return;
			}
		}
		
		byte[] check = s.getBytes();
		if(check.length <m_iSize&&!".".equals(s)){
			try{
				Float.parseFloat(s);
			}catch (Exception ex) {
				if (s.length() > 0)
					Toolkit.getDefaultToolkit().beep();
				processed = true;
				try{super.insertString(offset, "", att);}catch (Exception ex1) {}
				return;
			}
		}else {
			if(".".equals(s)){
				if(hasScale||count-offset>=m_iScale)
					return;
			}
		}
		try{
			
			// textLength tracks the document length, count is the digits before the point, and
			// scalecount is the point plus the decimals.
			String keep = getText(0,textLength);
			scaleoffset = keep.indexOf(".");
			if(scaleoffset>=0){
				hasScale = true;
				count = scaleoffset;
				scalecount = keep.length()- scaleoffset;
			}else{
				hasScale = false;
				scalecount =0;
				count = keep.length();
			}
			if(hasScale&& ".".equals(s))
				return;
			boolean isBehead = true;
			if(offset>scaleoffset&&scaleoffset>=0)
				isBehead = false;
			
			// A single digit is refused when the integer part is full, the document is full, or
			// the decimals are full; scalecount includes the point itself.
			if (check.length==1){
					if(".".equals(s)){
						hasScale = true;
						scalecount = textLength - offset+1;
						count = offset;
					}else if((isBehead&&count>=m_iInt)||textLength>=m_iSize||
							 (!isBehead&&scalecount>=m_iScale)){
						return;
					}
					super.insertString(offset, s, att);
					textLength++;
			}else{
				// Bytes above 100 and a second point stop the loop, other non-digits are skipped,
				// and digits stop once a limit is reached.
				for (int i=0; i<check.length; i++) {
					byte c = check[i];
					String str =new String(check,i,1);
					if(check[i]>=0){
						if (c > 100)
							break;
						else if(hasScale&& c==46){
							break;
						}else if(c ==46){
							hasScale = true;
							scalecount = textLength - offset;
							isBehead = false;
							count = offset;
						}else if (c<48 || c>57)
							continue;
						else{
							if((isBehead&&count>=m_iInt)||textLength>=m_iSize||
									 (!isBehead&&scalecount>=m_iScale)){
									break;
							}
						}
						super.insertString(offset, str, att);
						textLength++;
						if(!isBehead)
							scalecount++;
						else {
							count++;
							scaleoffset++;
						}
						offset ++;
					}
				}
			}
			// Trims excess digits from the end of the integer part, or from the decimals past
			// m_iScale.
			while(!hasScale&& count>m_iInt){
				remove(count-1,1);
				count--;
			}
			while(hasScale&& scalecount>m_iScale){
				remove(count+m_iScale,1);
				scalecount--;
			}

		}catch (Exception ex2) {
		}
	}

	/**
	 * Zero-length removes are ignored. When the point is removed, text longer than m_iInt is cut:
	 * with 8 integer digits, deleting the point of "12345678.9" gives "123456789", and the
	 * character at index 8 is then removed.
	 */
	public void remove(int offset, int length) {
	        if (length==0)
	                return;

	        // Consumes the remove that follows a refused composed-text insert.
	        if (processed && composedInsert) {
	                processed = false;
	                return;
	        }
	        try {
	                super.remove(offset, length);
	                textLength-=length;
	                String keep = getText(0,textLength);
	                scaleoffset = keep.indexOf(".");
	    			if(scaleoffset>=0){
	    				hasScale = true;
	    			}else{
	    				hasScale = false;
	    				if(textLength>m_iInt)
	    					remove(m_iInt,1);
	    			}
	        } catch (Exception ex2) {}
	}
	
	/**
	 * Only resets the counter; the text itself stays, so remove the content as well.
	 */
	public void clear(){
		textLength = 0 ;
	}
}
