/*
 * Text document that accepts only text parseable as a long, up to iSize characters tracked by its
 * own count. A refused insert beeps and makes the next remove call do nothing.
 */
package com.dordenia.pips.tool.gui.util;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.PlainDocument;

public class OriIntDocument extends PlainDocument {

int m_iSize;
int count;
boolean processed = false;

public OriIntDocument(int iSize) {
	m_iSize = iSize;
	count = 0;
	putProperty("lineLimit", new Integer(iSize));
}

public void insertString (int offset, String s, AttributeSet att) {
	if (s == null)
		return;

	processed = false;
	try{
		// Parsing normalizes the input: "007" becomes "7". A minus sign is accepted and counts as
		// a character.
		long value =Long.parseLong(s);
		s = ""+ value;
	}catch (Exception ex) {
		if (s.length() > 0)
			Toolkit.getDefaultToolkit().beep();
		processed = true;
		try{super.insertString(offset, "", att);}catch (Exception ex1) {}
		return;
	}
	byte[] check = s.getBytes();
	
	try {
		for (int i=0; i<check.length; i++) {
			byte c = check[i];
			String str =new String(check,i,1);
			// Characters past the limit are dropped: with size 4 and 2 already entered, inserting
			// "12345" adds only "12".
			if(count >=m_iSize)
				break;
				super.insertString(offset, str, att);
				offset ++;
				count++;
		}
	} catch (Exception ex2) {}

}

public void remove(int offset, int length) {
        if (processed) {
                processed = false;
                return;
        }

        try {
                super.remove(offset, length);
                count-=length;
        } catch (Exception ex2) {}
}

public void clear(){
	count =1;
}

  
}
