/*
 * Static helpers that open the snippet editor frame, either to create a snippet under a category
 * path or to open an existing one by id. They also delete snippets and list the config names under
 * three fixed category paths, which OIsTypeMenu turns into menu items. Each method catches its
 * exceptions and logs them instead of rethrowing.
 */
package com.dordenia.app.timeflow.iseditor;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Label;
import com.dordenia.app.explorer.data.entity.Nodeconfig;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JDesktopPane;

import org.apache.log4j.Logger;

public class TfExplorerProcessor {

    protected static Logger log = OriLog.getLogger(TfExplorerProcessor.class);

    /**
     * Opens the editor in whole-create mode for a new snippet under the category path percname; on
     * any exception, such as a path with no dash making substring fail, the error is logged and no
     * editor opens.
     */
    public static void newIsEditor(String percname, String fileType, final JDesktopPane desktopPane) {
        try {
            OISEditorFactory factory = new OISEditorFactory();
            HashMap<String, Object> initdata = new HashMap<String, Object>();
            initdata.put("filetype", fileType);
            initdata.put("percpath", percname);
            Percnode node = OISEditorProcessor.getPercNode("", percname, false, 0, 0);
            // infocat is the node's class followed by the last dash segment with its dash: for
            // "A-B-C", lastIndexOf gives 3, so the suffix is "-C".
            String infocat = node.getPercclazz() + percname.substring(percname.lastIndexOf("-"), percname.length());
            // Only the node's first label is used, both in switchpath and as the label entry; a node
            // without labels uses the last path segment, as the explorer does for new snippets.
            String label = node.getLabelList().isEmpty() ? percname.substring(percname.lastIndexOf("-") + 1)
                    : ((Label) node.getLabelList().get(0)).getName();
            // With class K and label L this gives "K-C-L" for the path above.
            initdata.put("switchpath", infocat + "-" + label);
            initdata.put("label", label);
            ONormalFrame editor = factory.createOISEditor(OISEditorFactory.OISEditorType.WHOLE_CREATE, initdata);
            editor.open();
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    /**
     * 打开信息片段
     */
    public static void openIsEditor(String isid, final JDesktopPane desktopPane) {
        try {
            // The editor is given a one-element id list and a map from that id to the current time
            // period's id.
            List<String> isidList = new ArrayList<>();
            isidList.add(isid);
            HashMap<String, String> tpidMap = new HashMap<String, String>();
            String tpid = DordeniaSystem.getInstance().getTimePeriod().getTpid();
            tpidMap.put(isid, tpid);
            OISEditorFactory factory = new OISEditorFactory();
            HashMap<String, Object> initdata = new HashMap<String, Object>();
            initdata.put("isid", isidList);
            initdata.put("tpid", tpidMap);
            // 转义单引号，防止拼接查询条件时被注入
            List<IsView> viewList = OISEditorProcessor.lookISLists("id='" + String.valueOf(isid).replace("'", "''") + "' and status='normal'", tpid, 0, 0);
            // With no matching snippet the alert helper is called and no editor is created.
            if (viewList == null || viewList.isEmpty()) {
                showAlertDialog(desktopPane);
                return;
            }
            // Only the first match is used; its inhertitle and label are joined with a dash to
            // form the switchpath.
            IsView view = viewList.get(0);
            initdata.put("switchpath", view.get("inhertitle") + "-" + view.get("label"));
            ONormalFrame editor = factory.createOISEditor(OISEditorFactory.OISEditorType.OPEN, initdata);
            // If the factory returns no frame, nothing opens.
            if (editor != null) {
                editor.open();
            } else {
                return;
            }
        } catch (Exception ex) {
            log.error(ex);
            return;
        }
    }

    private static void showAlertDialog(JDesktopPane desktopPane) {
    }

    /**
     * 删除...信息片段
     */
    public static boolean deleteInfoSnippet(String isid) {
        // Returns the processor's result; any exception is logged and reported as false.
        try {
            boolean ret = OISEditorProcessor.deleteInfoSnippet(isid, false);
            return ret;
        } catch (Exception ex) {
            log.error(ex);
        }
        return false;
    }

    public static List<String> getTodoList() {
        List<String> list = getPercnodeNameList("信息类别-待办事宜");
        return list;
    }

    public static List<String> getNotifyList() {
        List<String> list = getPercnodeNameList("信息类别-通知通告");
        return list;
    }

    public static List<String> getMemorialList() {
        List<String> list = getPercnodeNameList("信息类别-备忘杂记");
        // Keeps only names ending in 纪念日, in their original order.
        List<String> resultList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).endsWith("纪念日")) {
                resultList.add(list.get(i));
            }
        }
        return resultList;
    }

    /**
     * Collects the node's config names in order; if the category path yields no node, the list is
     * empty, so a menu built from it has no items.
     */
    private static List<String> getPercnodeNameList(String percname) {
        List<String> list = new ArrayList<String>();
        Percnode node = OISEditorProcessor.getPercNode("", percname, false, 0, 0);
        if (node != null) {
            List<Nodeconfig> configList = node.getConfigs();
            for (int i = 0; i < configList.size(); i++) {
                list.add(configList.get(i).getName());
            }
        }
        return list;
    }

}
