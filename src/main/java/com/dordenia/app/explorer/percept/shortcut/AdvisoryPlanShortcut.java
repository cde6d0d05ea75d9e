/*
 * Builds the desktop shortcut for the consulting and planning advice category. The constructor
 * fills a ShortcutEle with a tag, the -20/35 offsets, a localized tip, a label and three state
 * images. It places the element in a new ODesktopShortcut model with tips enabled and adds an
 * ExplorerShortCutSupportController tied to that widget. It then passes the widget and the
 * DESKTOP.SUPPORTSHORTCUT rectangle to setCompParams and finishes with addComponents.
 */
package com.dordenia.app.explorer.percept.shortcut;

import com.dordenia.app.explorer.percept.shortcut.controller.ExplorerShortCutSupportController;
import com.dordenia.framework.desktop.base.view.OAppShortCutBasePane;
import com.dordenia.framework.desktop.widget.element.ShortcutEle;
import com.dordenia.framework.desktop.widget.view.ODesktopShortcut;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Rectangle;

/**
 * 咨询策划建议
 */
public class AdvisoryPlanShortcut extends OAppShortCutBasePane {

    public AdvisoryPlanShortcut() {
        ODesktopShortcut percNodeShortcut = new ODesktopShortcut();

        ShortcutEle element = new ShortcutEle();
        // The suffix after 信息类别- matches the label text set below.
        element.setObj("信息类别-咨询策划建议");
        element.setX(-20);
        element.setY(35);
        element.setTip(UIAdapterUtil.getInstance().getLocalString("Desktop_ShortcutTip_AdvisoryPlan"));
        element.setText("咨询策划建议");
        // Stem for all three images, for example
        // explorer/shortcut/PercNodeShortcut/AdvisoryPlan_click.png.
        String imgname = "AdvisoryPlan";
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
