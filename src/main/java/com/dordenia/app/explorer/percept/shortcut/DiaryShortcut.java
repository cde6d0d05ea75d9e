/*
 * Builds the desktop shortcut for the diary and journal category. The constructor configures a
 * ShortcutEle with a tag, offsets, a localized tooltip, a label and three state images. It sets
 * the element on a new ODesktopShortcut model with tips enabled and adds an
 * ExplorerShortCutSupportController that holds that same widget. It then calls setCompParams with
 * the widget and the DESKTOP.SUPPORTSHORTCUT rectangle, and addComponents last.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerShortCutSupportController;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Rectangle;

/**
 * 日记日志
 */
public class DiaryShortcut extends OAppShortCutBasePane {

    public DiaryShortcut() {
        ODesktopShortcut percNodeShortcut = new ODesktopShortcut();

        ShortcutEle element = new ShortcutEle();
        // The tag is 信息类别- followed by the label text set below.
        element.setObj("信息类别-日记日志");
        element.setX(-20);
        element.setY(35);
        element.setTip(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutTip_Diary"));
        element.setText("日记日志");
        // Stem for three images, for example explorer/shortcut/PercNodeShortcut/Diary_hover.png.
        String imgname = "Diary";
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
