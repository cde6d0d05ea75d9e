/*
 * Builds the desktop shortcut for the collected-materials category. The constructor fills a
 * ShortcutEle with a tag, offsets, a localized tip, a label and normal, hover and click images. It
 * installs the element in a fresh ODesktopShortcut model with tips enabled and attaches a
 * controller that receives the same widget. The widget and the rectangle read for
 * DESKTOP.SUPPORTSHORTCUT then go to setCompParams, followed by addComponents.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerShortCutSupportController;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Rectangle;

/**
 * 资料收藏
 */
public class DataCollectionShortcut extends OAppShortCutBasePane {

    public DataCollectionShortcut() {
        ODesktopShortcut percNodeShortcut = new ODesktopShortcut();

        ShortcutEle element = new ShortcutEle();
        element.setObj("信息类别-资料收藏");
        element.setX(-20);
        element.setY(35);
        // This tooltip key ends in DataCollectionShortcut, while the image stem below is
        // DataCollection, so the two names cannot be derived from each other.
        element.setTip(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutTip_DataCollectionShortcut"));
        element.setText("资料收藏");
        // Stem for the paths, for example DataCollection.png and DataCollection_hover.png.
        String imgname = "DataCollection";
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
