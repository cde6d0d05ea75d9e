/*
 * Controls the free-edit view. Path selections are split into a path and a label and stored in the
 * model. The load result of the unstructured data sets whether the model and page are editable.
 * "GLOBAL_SAVE" shows a waiting pane, reads the page value and then switches to a whole-create
 * view built from the model. setModel and setPage must both be called before any event arrives,
 * since every handler uses both fields.
 */
package com.dordenia.app.explorer.widget.iseditor.controller;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorEvent;
import com.dordenia.app.explorer.widget.iseditor.event.OPathSelectorListener;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorFreeModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISEditorWholeModel;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorFreePanel;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorEvent;
import com.dordenia.app.explorer.widget.mainstruct.event.UnstruEditorListener;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * OISEditor-自由编辑视图的控制器
 */
public class OISEditorFreeController implements OPathSelectorListener, ActionListener, UnstruEditorListener
{

    private OISEditorFreePanel page;

    private OISEditorFreeModel model;

    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();
        if (command.equals("GLOBAL_SAVE"))
        {
            // The return message is set before the switch so the new view can show it.
            model.setReturnmsg(UIAdapterUtil.getInstance().getLocalString("ISEditor_FreeModel_Tip_Save"));
            page.showWaitingPane();
            // The page value is read before changeView closes the editor.
            page.getValue_2();
            changeView();

        }
    }

    // 关闭当前视图，并切换到节点视图
    public void changeView()
    {
        // The model is flagged as changing view before the editor is closed.
        model.setViewChange(true);
        page.closeEditorInEDT();
        // The new model is built and the events are fired later on the event thread, after the
        // editor close has been requested.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                Map<String, Object> initdata = new HashMap<String, Object>();
                initdata.put("percpath", model.getPath());
                initdata.put("label", model.getLabel());
                initdata.put("unstrucdata", model.getUnstructData());
                initdata.put("framestate", model.getFrameState());
                initdata.put("filetype", model.getFileType());
                // The key joins path and label with a dash. Path "/a/b" with label "x" gives
                // "/a/b-x", the same form as the event fired below.
                initdata.put("switchpath",model.getPath()+"-"+model.getLabel());
                OISEditorWholeModel wholeModel = new OISEditorWholeModel(OISEditorFactory.OISEditorType.WHOLE_CREATE, initdata);
                wholeModel.setFrameState(model.getFrameState());
                wholeModel.setUnstructData(model.getUnstructData());
                wholeModel.setDirty(model.isDirty());
                page.closeWaitingPane();
                // 通知关闭之前该路径的视图，再切换为新的模型
                page.fireISEditorChanged(new ISEditorEvent(5,wholeModel.getPath()+"-"+model.getLabel()));
                page.fireISEditorChanged(new ISEditorEvent(2, wholeModel));
            }
        });
    }

    public void setModel(OISEditorFreeModel model)
    {
        this.model = model;
    }

    public void setPage(OISEditorFreePanel page)
    {
        this.page = page;
    }

    public void pathSelected(OPathSelectorEvent e)
    {
        String wholePath = page.getSelectedPath();
        // PercNodeHelper splits the full selected path into the true path and its label, which are
        // stored separately in the model.
        String selectedPath = PercNodeHelper.getTruePath(wholePath);
        String label = PercNodeHelper.getLabel(wholePath);
        model.setLabel(label);
        model.setPath(selectedPath);
    }

    // 根据非结构化数据的加载状态设置该视图的编辑状态
    public void loadUnstruDataCompleted(UnstruEditorEvent uee)
    {
        // A load state of 0 means success; any other value turns editing off in both the model and
        // the page.
        if (0 == uee.getLoadState())
        {
            // 加载成功则可编辑
            model.setEditable(true);
            page.setViewEditable(true);
        } else
        {
            // 当非结构化数据读取异常则不能进行编辑
            model.setEditable(false);
            page.setViewEditable(false);
        }
    }

}
