/*
 * Static helpers that show modal JOptionPane dialogs with Chinese default texts. Every message
 * passes through processMsg for line wrapping; the question helpers return true only when Yes is
 * chosen, and the others go through OPTION_CONFIRMMESG, which picks the title from the message
 * type.
 */
package com.dordenia.pips.tool.gui.util;

import java.awt.Component;

import javax.swing.JOptionPane;

public class OriPrintf {

    /**
     * 执行成功消息
     */
    public static void OPTION_SUCCEED(Component obj, String mesg) {
        // A null message falls back to a default success text.
        if(mesg == null) {
            mesg = "操作成功！";
        }
        OPTION_CONFIRMMESG(obj, mesg, JOptionPane.INFORMATION_MESSAGE);

    }

    /**
     * 警告消息
     */
    public static void OPTION_WARNING_MESSAGE(Component obj, String smsg) {
        OPTION_CONFIRMMESG(obj, smsg, JOptionPane.WARNING_MESSAGE);

    }

    /**
     * 警告消息
     */
    public static void OPTION_WARNING_MESSAGE(String smsg) {
        OPTION_CONFIRMMESG(null, smsg, JOptionPane.WARNING_MESSAGE);

    }

    /**
     * 删除
     */
    public static boolean OPTION_DELETE(Component obj) {
        return OPTION_QUESTION(obj, "确认要删除选中的记录吗？");
    }

    /**
     * 选记录再删除
     */
    public static void OPTION_DELETE_CANTNULL(Component obj) {
        String smsg = "请选择一条记录再进行此操作。";

        OPTION_WARNING_MESSAGE(obj, smsg);

    }

    /**
     * 询问操作
     */
    public static boolean OPTION_QUESTION(Component obj, String mesg) {
        if(mesg == null) {
            mesg = "此操作需警慎！是否确认此操作？";
        }
        // Closing the dialog returns CLOSED_OPTION, so it counts as No.
        if(JOptionPane.showConfirmDialog(obj, processMsg(mesg), "提示", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 询问操作
     */
    public static boolean OPTION_QUESTION(String mesg) {
        if(mesg == null) {
            mesg = "此操作需警慎！是否确认此操作？";
        }
        if(JOptionPane.showConfirmDialog(null, processMsg(mesg), "提示", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * 按消息类型显示消息
     */
    public static int OPTION_CONFIRMMESG(Component obj, String mesg, int mesgType) {
        String title;
        // Titles follow the message type; an unknown type gets an empty title. DEFAULT_OPTION
        // shows a single OK button, and the returned option, such as OK_OPTION or CLOSED_OPTION,
        // is passed to the caller.
        switch(mesgType) {
            case JOptionPane.PLAIN_MESSAGE:
                title = "提示";
                break;
            case JOptionPane.INFORMATION_MESSAGE:
                title = "提示";
                break;
            case JOptionPane.QUESTION_MESSAGE:
                title = "问题";
                break;
            case JOptionPane.ERROR_MESSAGE:
                title = "错误";
                break;
            case JOptionPane.WARNING_MESSAGE:
                title = "警告";
                break;
            default:
                title = "";
        }
        return JOptionPane.showConfirmDialog(obj, processMsg(mesg), title, JOptionPane.DEFAULT_OPTION, mesgType);
    }

    /**
     * Inserts a line break before each 65th character of a line; j restarts at each '\n', which
     * then counts as the line's first character, so lines after an explicit break hold 63. A
     * 130-character message without breaks comes out as lines of 64, 64 and 2.
     */
    static String processMsg(String msg) {
        String msg1 = "";
        int j = 0;
        for(int i = 0; i < msg.length(); i++) {
            if(msg.substring(i, i + 1).equals("\n")) {
                j = 0;
            }
            if(++j > 64) { //每64个字符长写换行
                msg1 = msg1 + "\n";
                j = 0;
            }
            msg1 = msg1 + msg.substring(i, i + 1);
        }
        return msg1;

    }

}
