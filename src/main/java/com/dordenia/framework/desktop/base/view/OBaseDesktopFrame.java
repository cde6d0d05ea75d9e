/*
 * Main desktop window: borderless, not resizable, and sized to cover a screen. Construction runs
 * init, which records the first instance in the static frame field and asks the service bus for a
 * product name to use as title and name. When that call fails or returns null, a built-in name is
 * used instead. init then removes decorations, sizes the window to the screen, sets a default icon
 * and makes the window visible. setFullScreen can be called again to switch between the graphics
 * device's bounds and the toolkit's screen size, and it fires a FullScreen property change with
 * the old and new bounds.
 */
package com.dordenia.framework.desktop.base.view;

import com.dordenia.framework.base.view.DordeniaBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JRootPane;

public class OBaseDesktopFrame extends DordeniaBaseFrame {

    private static final long serialVersionUID = 3317562795215417661L;
    /**
     * Holds the first frame constructed; later instances leave it unchanged.
     */
    public static OBaseDesktopFrame frame = null;
    public Rectangle bounds;
    private String appIconPath;
    private UIAdapterUtil uIAdapterUtil;
    private OBaseDesktopPane desktopPane;
    private String productName;

    public OBaseDesktopFrame() {
        init();
    }

    private void init() {
        uIAdapterUtil = UIAdapterUtil.getInstance();
        if (frame == null) {
            frame = this;
        }
        try {
            JSONObject requestdata = new JSONObject();
            // If the call throws, the exception is logged at SEVERE and productName stays null, so
            // the fallback below applies.
            productName = (String) Service.execute("DordeniaSysManageService.getProductName", requestdata, true);
        } catch (Exception ex) {
            Logger.getLogger(OBaseDesktopFrame.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (productName == null) {
            productName = "慧影";
        }
        this.setTitle(productName);
        this.setName(productName);
        this.setDefaultCloseOperation(EXIT_ON_CLOSE);
        //设置无边框
        this.setUndecorated(true);
        this.getRootPane().setBorder(null);
        this.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
        // Passing true selects the graphics device's bounds rather than the toolkit's screen size.
        this.setFullScreen(true);
        this.setResizable(false);
        setAppIcon("/basic/logo/defaultAppIcon.png");
        this.setVisible(true);
    }

    public void setFullScreen(boolean isUsableDevice) {
        Rectangle oldBound = this.getBounds();
        if (isUsableDevice) {
            bounds = getUsableDeviceBounds(this);
            this.setBounds(bounds);
            this.getContentPane().setPreferredSize(new Dimension(bounds.width, bounds.height));
            // This last setBounds pins the frame to 0,0 with the device's size. For example,
            // device bounds of (1920,0,1280,1024) give a 1280x1024 frame at 0,0.
            this.setBounds(0, 0, bounds.width, bounds.height);
        } else {
            Toolkit tk = Toolkit.getDefaultToolkit();
            bounds = new Rectangle(new Point(0, 0), tk.getScreenSize());
            this.setBounds(bounds);
            this.getContentPane().setPreferredSize(new Dimension(bounds.width, bounds.height));
            this.setBounds(0, 0, bounds.width, bounds.height);
        }
        firePropertyChange("FullScreen", oldBound, bounds);
    }

    /**
     * Uses the owner's graphics configuration when the window has an owner, otherwise the default
     * configuration of the default screen device.
     */
    private static Rectangle getUsableDeviceBounds(Window window) {
        Window owner = window.getOwner();
        GraphicsConfiguration gc = null;
        if (owner == null) {
            gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        } else {
            gc = owner.getGraphicsConfiguration();
        }
        Rectangle bounds = gc.getBounds();
        return bounds;

    }

    public String getAppIcon() {
        return appIconPath;
    }

    public void setAppIcon(String path) {
        appIconPath = path;
        // The image comes from the shared UIAdapterUtil, so init must obtain that instance before
        // calling this method.
        this.setIconImage(uIAdapterUtil.getGlobalImage(path));
    }

    public OBaseDesktopPane getDesktopPane() {
        return desktopPane;
    }

    public void setDesktopPane(OBaseDesktopPane desktopPane) {
        this.desktopPane = desktopPane;
    }
}
