/*
 * Builds the desktop shortcut for the to-do list entry: a single ShortcutEle with fixed text, a
 * localized tip and three state images is set as the element of an ODesktopShortcut. Clicks on it
 * go to an ExplorerShortCutSupportController, and the shortcut is placed in the bounds read from
 * the global block "DESKTOP.SUPPORTSHORTCUT".
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerShortCutSupportController;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Rectangle;

/**
 * 描述：todolistShortcut
 */

public class TodolistShortcut extends OAppShortCutBasePane{


    public TodolistShortcut(){

        ODesktopShortcut percNodeShortcut=new ODesktopShortcut();

        ShortcutEle ele1=new ShortcutEle();
        ele1.setObj("信息类别-待办事宜");
        ele1.setX(-20);
        ele1.setY(35);
        ele1.setTip(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutTip_Todolist"));
        ele1.setText("待办事宜");
        String imgname="Todolist";
        ele1.setNormalImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+".png"));
        ele1.setHoverImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+"_hover.png"));
        ele1.setClickImage(uIAdapterUtil.getLocalImage("explorer/shortcut/PercNodeShortcut/"+imgname+"_click.png"));

        percNodeShortcut.getModel().setAlphSpace(0f);
        percNodeShortcut.getModel().setHaveTip(true);
        percNodeShortcut.getModel().setElement(ele1);
        percNodeShortcut.addShortListener(new ExplorerShortCutSupportController(percNodeShortcut));
        Rectangle rectTimeflowApp=uIAdapterUtil.getGlobalBlockParams("DESKTOP.SUPPORTSHORTCUT");

        // The component and its bounds are registered with setCompParams before addComponents
        // runs.
        this.setCompParams(percNodeShortcut,rectTimeflowApp);
        addComponents();
    }

}
