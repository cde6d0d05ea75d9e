/*
 * Swing document for numeric fields: every insert or removal is checked against the full text it
 * would produce and refused with a beep when it breaks the digit limits or exceeds maxRange.
 */
package com.dordenia.pips.tool.gui.util;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class OriNumberDocument extends PlainDocument {
    int maxLength = 16;		//最大长度
    int intLength = 16;		//整数部分最大位数
    int decLength = 0;		//小数部分最大位数
    /**
     * Double.MIN_VALUE is the smallest positive double, so by default minRange is above 0 and a
     * typed '-' is refused.
     */
    double minRange = Double.MIN_VALUE; //最小范围
    double maxRange = Double.MAX_VALUE; //最大范围

    public OriNumberDocument(int decLen, int maxLen) {
        this.maxLength = maxLen;
        this.decLength = decLen;
        // E.g. decLen 2 and maxLen 8 allow 6 integer digits.
        intLength = maxLen - decLen;
    }
    public OriNumberDocument(int decLen, int maxLen,double minRange,double maxRange) {
       this(decLen,maxLen);
       this.minRange=minRange;
       this.maxRange=maxRange;
    }

    public OriNumberDocument(int decLen) {
        this.decLength = decLen;
        intLength = maxLength - decLen;
    }
    public OriNumberDocument(){

    }

    public void insertString(int offset, String s, AttributeSet attributeSet) throws BadLocationException {
        if(s == null) {
            return;
        }
        int len = getLength();
        String str = getText(0, len);
        // snew is the text after the insert; digits before the first '.' count toward intLength,
        // less a leading '-', and those after it toward decLength, so with 6 and 2 '12.35' passes
        // and '12.356' is refused.
        String snew = str.substring(0, offset) + s + str.substring(offset, len);
        int decPos1 = snew.indexOf(".");
        int iNowLen = snew.length();
        int iNowdec = 0;
        if(decPos1 > 0) {
            iNowLen = decPos1;
            iNowdec = snew.length() - decPos1 - 1;
        }
        if(snew.startsWith("-")) {
            iNowLen = iNowLen - 1;
        }
        // Also refuses blank input, a lone F, f, D or d, and '.' when decLength is 0; while the
        // text is '0', input passes only at offset 0 or when it starts with '.'.
        if(!"".equals(s.trim())&&!s.equals("F")&&!s.equals("f")&&!s.equals("D")&&!s.equals("d")&&iNowLen<=intLength&&iNowdec<=decLength&& (!str.trim().equals("0")||(s.substring(0,1).equals("."))||offset==0) && (!(s.equals(".")&&decLength==0))) {
            if((s.equals("-") || str.equals(".")) && minRange >= 0) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            //判断数字有效性
            try {
                if(!(snew.equals("-") || snew.equals(".")) ) {
                    // A parse failure, as for '1-2', or a value above maxRange lands in the catch;
                    // a lone '-' or '.' passes as a partial entry.
                    double d = Double.parseDouble(snew);
                    if(d > maxRange) {
                        throw new Exception();
                    }
                }
                //判断是否是以小数点开头,是,则加0
                if(s.startsWith(".") && offset == 0) {
                    String s1 = "0" + s;
                    s = s1;

                }

            }
            catch(Exception e) {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
            super.insertString(offset, s, attributeSet);
        }
        else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    public void remove(int offset, int length) {
        if(length == 0) {
            return;
        }
        try {

            //判断数字有效性
            int len = getLength();
            String str = getText(0, len);
            // s is the text after the removal; if it does not parse or exceeds maxRange nothing is
            // removed, e.g. with maxRange 100, deleting '.' from '10.5'.
            String s = str.substring(0, offset);
            if(offset + length < len) {
                s += str.substring(offset + length, len);
            }
            //防止出现无效数字

            if(!s.equals("-") && !s.equals("") && !s.equals(".")) {
                double d = Double.parseDouble(s);
                if(d > maxRange) {
                    throw new Exception();
                }
            }
            if(s.equals(".")) {
                super.remove(offset - 1, length + 1);
            }
            else {
                super.remove(offset, length);
                if(s.startsWith(".")) {
                    insertString(0, "0", null);
                }
                if(s.startsWith("-.")) {
                    insertString(1, "0", null);
                }
            }
        }
        catch(Exception e) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

    }

}
