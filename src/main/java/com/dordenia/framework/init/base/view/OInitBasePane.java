/*
 * Serves as the base page of the set-up wizard and as a blank default for the wizard pages: its
 * title, tip, init and focus hooks do nothing or return an empty string. The constructor routes
 * this panel's mouse, motion and key events to one shared controller and adds a keyboard button
 * that starts the virtual keyboard. initKeyboard places that button from the panel's current size,
 * so it must run after setBounds. Navigation requests go through fireNavigationChanged to at most
 * one listener, which the wizard container sets to itself.
 */
package com.dordenia.framework.init.base.view;

import com.dordenia.framework.base.view.DordeniaBasePanel;
import com.dordenia.framework.desktop.taskbar.widget.view.OTaskbarButton;
import com.dordenia.framework.init.base.controller.OInitBasePaneController;
import com.dordenia.framework.init.event.NavigationChangeEvent;
import com.dordenia.framework.init.event.NavigationChangeListener;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.tool.keyboard.KeyboardTool;

import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * 初始化向导基础功能控制类
 *
 */
public class OInitBasePane extends DordeniaBasePanel {

    /**
     * 页面动作响应控制事务
     */
    protected OInitBasePaneController controller = new OInitBasePaneController();
    /**
     * 导航请求监听器
     */
    private NavigationChangeListener listener;
    
    /**
     * 初始化向导的虚拟键盘按钮
     */
    protected OTaskbarButton taskbarKeyboard;
    
    public OInitBasePane() {
        /**
         * 添加操作监听器
         */
        addMouseListener(controller);
        // The controller is registered as mouse, motion and key listener, so it must implement all
        // three listener interfaces.
        addMouseMotionListener(controller);
        addKeyListener(controller);
        
        /**
         * 获取UI适配工具类的实例
         */
        uIAdapterUtil = UIAdapterUtil.getInstance();

        /**
         * 设置键盘按钮的图标及其他参数
         */
        taskbarKeyboard = new OTaskbarButton();
        // The icon is loaded once here, and initKeyboard later reads its size back from the
        // button.
        Image icon = uIAdapterUtil.getGlobalImage("/desktop/taskbar/keyboard.png");
        taskbarKeyboard.setIcon(icon);
        taskbarKeyboard.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                // AWT sets the meta modifier for right-button clicks, so only the other mouse
                // buttons open the keyboard.
                if (e.isMetaDown()) {
                    return;
                }
                showKeyboard();
            }
        });
        add(taskbarKeyboard);
    }
    
    /**
     * 设置键盘按钮的图标及其他参数
     */
    public void initKeyboard(){
        Image icon = taskbarKeyboard.getIcon();
        int imageW = icon.getWidth(null);
        int imageH = icon.getHeight(null);
        // The button sits two icon sizes in from the bottom-right corner and is 6 px wider and 4
        // px taller than the icon; for example, a 32x24 icon on an 800x600 pane gives bounds (736,
        // 552, 38, 28). With zero width or height the coordinates would be negative.
        taskbarKeyboard.setBounds(getWidth() - 2 * imageW,getHeight() - 2 * imageH, imageW + 6, imageH + 4);

    }
    
    /**
     * 启用虚拟键盘
     */
    public void showKeyboard(){
        KeyboardTool.startVirtualKeyboard();
    }
    
    /**
     * 将焦点放到默认的组件上
     */
    public void requestFocusDefault() {
    }    

    /**
     * 获取导航栏上显示的标题
     */
    public String getNaviTitle() {
        // The container collects this value from each page to build the navigation bar titles.
        return "";
    }

    /**
     * 获取导航提示文字
     */
    public String getNaviTip() {
        // The container shows this value as the subtitle whenever the page becomes current.
        return "";
    }

    /**
     * 模块执行的初始化程序
     */
    public void doInit() {
    }

    /**
     * 获得导航变换的监听器
     */
    public NavigationChangeListener getNavigationChangeListener() {
        return this.listener;
    }

    /**
     * 设置导航变换时响应的监听器
     */
    public void setNavigationChangeListener(NavigationChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 触发导航变换事件
     */
    protected void fireNavigationChanged(NavigationChangeEvent e) {
        // With no listener set, the event is dropped without any error.
        if (listener != null) {
            listener.navigationChanged(e);
        }
    }

}
