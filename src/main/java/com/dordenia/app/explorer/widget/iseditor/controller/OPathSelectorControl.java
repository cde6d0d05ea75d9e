/*
 * Reacts to a path chosen in the path selector by pointing the file selection window at it. The
 * path becomes both values of a new PerPath, the directory and selection panes are refreshed, the
 * pending file name is cleared, and the OK button's state is recomputed.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorListener;
import com.dordenia.app.explorer.widget.iseditor.model.PerPath;
import com.dordenia.app.explorer.widget.iseditor.view.comp.OPipsSelectFilesWindow;

/**
 * 路径选择器-父面板事件管理类。
 */
public class OPathSelectorControl implements OPathSelectorListener {

    private OPipsSelectFilesWindow window;
    
    public OPathSelectorControl(OPipsSelectFilesWindow window) {
        this.window = window;
    }

    @Override
    public void pathSelected(OPathSelectorEvent e) {
        String path = e.getPath();
        PerPath perPath = new PerPath(path,path);
        window.changePerPath(perPath);//刷新路径目录
        window.setPath(path);//刷新选择目录面板
        window.setPerPath(perPath);
        window.setPipsName(null);//清空提交文件名
        window.btnOKIsEnable();
    }
}
