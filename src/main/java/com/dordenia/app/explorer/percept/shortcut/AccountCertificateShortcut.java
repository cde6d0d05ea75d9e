/*
 * Builds the desktop shortcut for the account-information category. The constructor fills a
 * ShortcutEle with a tag, offsets, a localized tooltip, a label and three state images. It
 * installs that element in a new ODesktopShortcut model with tips enabled and attaches an
 * ExplorerShortCutSupportController bound to the same widget. Finally it passes the widget and the
 * rectangle for DESKTOP.SUPPORTSHORTCUT to setCompParams, then calls addComponents.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerShortCutSupportController;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Rectangle;

/**
 * 账户资料
 */
public class AccountCertificateShortcut extends OAppShortCutBasePane {

    public AccountCertificateShortcut() {
        ODesktopShortcut percNodeShortcut = new ODesktopShortcut();

        ShortcutEle element = new ShortcutEle();
        // The tag is the prefix 信息类别- joined to the same text that is set as the label below.
        element.setObj("信息类别-账户资料");
        element.setX(-20);
        element.setY(35);
        element.setTip(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutTip_AccountCertificate"));
        element.setText("账户资料");
        // Shared stem of the three image paths, for example
        // explorer/shortcut/PercNodeShortcut/AccountCertificate_hover.png.
        String imgname = "AccountCertificate";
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
