/*
 * Builds the desktop shortcut for the study-notes category. The constructor configures a
 * ShortcutEle with a tag, offsets, a localized tooltip, a label and normal, hover and click
 * images. It installs the element in a new ODesktopShortcut model with tips enabled and adds a
 * controller that receives the same widget. It then hands the widget and the rectangle for
 * DESKTOP.SUPPORTSHORTCUT to setCompParams and calls addComponents last.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerShortCutSupportController;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Rectangle;

/**
 * 学习笔记
 */
public class StudyNotesShortcut extends OAppShortCutBasePane {

    public StudyNotesShortcut() {
        ODesktopShortcut percNodeShortcut = new ODesktopShortcut();

        ShortcutEle element = new ShortcutEle();
        // The suffix after 信息类别- repeats the label text set below.
        element.setObj("信息类别-学习笔记");
        element.setX(-20);
        element.setY(35);
        element.setTip(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutTip_StudyNotes"));
        element.setText("学习笔记");
        // Stem for three images, for example
        // explorer/shortcut/PercNodeShortcut/StudyNotes_hover.png.
        String imgname = "StudyNotes";
        element.setNormalImage(uIAdapterUtil.getLocalImage(
                "explorer/shortcut/PercNodeShortcut/" + imgname + ".png"));
        element.setHoverImage(uIAdapterUtil.getLocalImage(
                "explorer/shortcut/PercNodeShortcut/" + imgname + "_hover.png"));
        element.setClickImage(uIAdapterUtil.getLocalImage(
                "explorer/shortcut/PercNodeShortcut/" + imgname + "_click.png"));

        percNodeShortcut.getModel().setAlphSpace(0);
        percNodeShortcut.getModel().setHaveTip(true);
        percNodeShortcut.getModel().setElement(element);
        percNodeShortcut.addShortListener(new ExplorerShortCutSupportController(percNodeShortcut));
        Rectangle rectTimeflowApp = uIAdapterUtil.getGlobalBlockParams("DESKTOP.SUPPORTSHORTCUT");

        setCompParams(percNodeShortcut, rectTimeflowApp);

        addComponents();
    }

}
