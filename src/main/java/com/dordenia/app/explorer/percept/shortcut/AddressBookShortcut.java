/*
 * Builds the desktop shortcut for the address-book category. The constructor configures one
 * ShortcutEle with a tag, offsets, a localized tooltip, a label and normal, hover and click
 * images. It sets that element on a new ODesktopShortcut model with tips enabled and registers a
 * controller holding the same widget. It then hands the widget and the DESKTOP.SUPPORTSHORTCUT
 * rectangle to setCompParams before addComponents.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerShortCutSupportController;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Rectangle;

/**
 * 通讯录
 */
public class AddressBookShortcut extends OAppShortCutBasePane {

    public AddressBookShortcut() {
        ODesktopShortcut percNodeShortcut = new ODesktopShortcut();

        ShortcutEle element = new ShortcutEle();
        element.setObj("信息类别-通讯录");
        element.setX(-20);
        element.setY(35);
        // Only the tooltip is looked up by key; the label below is a fixed literal.
        element.setTip(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutTip_AddressBook"));
        element.setText("通讯录");
        // Stem for the three paths, for example AddressBook.png, AddressBook_hover.png and
        // AddressBook_click.png.
        String imgname = "AddressBook";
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
