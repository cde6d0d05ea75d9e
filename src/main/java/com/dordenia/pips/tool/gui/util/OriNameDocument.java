package com.dordenia.pips.tool.gui.util;

import java.nio.charset.StandardCharsets;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/*用来限制部件名字的长度和可用字符*/
public class OriNameDocument extends PlainDocument{
	/**
	 * Length budget counted in bytes: the counter starts at 1 and each ASCII character adds 1, so
	 * m_iSize=4 admits "abcd" (count ends at 5).
	 */
	int m_iSize;
	int count;
	String keep;
	int AddLen=0;
	boolean processed=false;
	public OriNameDocument(int iSize){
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
			// A multibyte lead byte consumes its whole UTF-8 sequence from check and costs 2 in
			// count. It is dropped when count is m_iSize, e.g. m_iSize=4 after "abc".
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
					// Allows only letters, digits and @ _ - : . (ASCII 64, 95, 45, 58, 46); an
					// underscore at offset 0 is dropped.
					if (((c==64)||(c==95)||(c==45)||(c==58)||(c==46)||(c>=48&&c<=57)||(c>=97&&c<=122)||(c>=65&&c<=90))&&!((offset==0)&&(c==95))){
						str=new String(check,i,1);					
						super.insertString(offset, str, attributeSet);
						count+=str.length();
						offset+=str.length();
					}
				}
			}
		}		
	}
	public void remove(int offset, int length) throws BadLocationException{
		keep=getText(offset,length);
		// An insert of an empty string leaves processed true, so the next remove call returns
		// without removing anything.
		if(processed){
			processed=false;
			return;
		}
		AddLen=(int)keep.chars().filter(ch->ch>127&&!Character.isSurrogate((char)ch)).count();
		super.remove(offset,length);
		// Subtracts what insertString added for the removed text: 1 per ASCII character and 2 per
		// multibyte character, so AddLen is the count of multibyte characters.
		count-=length+AddLen;
		// 名字不能以下划线开头
		if(offset==0&&getLength()>0){
			keep=getText(offset,1);
			// Removes again from offset 0 while the new first character is an underscore.
			if(keep.equals("_")) remove(offset,1);
		}
	}
	/**
	 * Only resets the counter to its empty baseline of 1; the text is untouched.
	 */
	public void clear(){
		count=1;
	}    
}
