/*
 * Swing document that caps text length in units: each single-byte UTF-8 character costs 1 and each
 * multibyte character 2, and characters that would pass the cap are dropped silently. count holds
 * used units plus 1, a baseline set on first insert or by clear().
 */
package com.dordenia.pips.tool.gui.util;

import java.nio.charset.StandardCharsets;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/*用来限制字符串长度的*/
public class OriStrDocument extends PlainDocument{
	int m_iSize;
	int count;
	String keep;
	int AddLen=0;
	boolean processed=false;
	public OriStrDocument(int iSize){
		this.m_iSize=iSize;
		count=0;
	}
	public void insertString(int offset, String s, AttributeSet attributeSet) throws BadLocationException{ 
		AddLen=0;
		if(s==null) return;
		byte[] check=s.getBytes(StandardCharsets.UTF_8);
		String str=new String();	
		processed=true;
		for (int i=0;i<check.length;i++){	
			byte c=check[i];
			if(count==0)  count++;
			processed=false;
			if(count<=m_iSize){
				if(c<0){	//c<0为多字节字符（如汉字）的首字节
					int n=(c&0xE0)==0xC0?2:((c&0xF0)==0xE0?3:4);
					if (count>(m_iSize-1)){  //汉字不可以放在最后面
						i+=n-1;
					 }
					else{
						str=new String(check,i,n,StandardCharsets.UTF_8);
						count+=2;
						super.insertString(offset, str, attributeSet);
						offset+=str.length();
						i+=n-1;
					}
				}
				else{		
					str=new String(check,i,1);	
					super.insertString(offset, str, attributeSet);
					count+=str.length();
					offset+=str.length();
				}
			}
		}		
	}
	public void remove(int offset, int length) throws BadLocationException{
		keep=getText(offset,length);
		if(processed){
			processed=false;
			return;
		}
		// Length already subtracts 1 per char; AddLen adds the second unit for each multibyte
		// char. A supplementary character was charged 2 and spans two surrogates, so surrogates
		// are left out.
		AddLen=(int)keep.chars().filter(ch->ch>127&&!Character.isSurrogate((char)ch)).count();
		super.remove(offset,length);
		count-=length+AddLen;
	}
	public void clear(){
		count=1;
	}    
}
