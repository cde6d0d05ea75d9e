/*
 * Static helpers for the info-snippet editor, with no instance state. The Swing helpers climb
 * component parents to reach the enclosing editor, frame or desktop, and open alert frames and
 * child frames locked to a parent. The data helpers move data in both directions between an
 * InfoSnippet and the flat maps the editor panels use: createMainStructMap, getFieldData and
 * handleValue build the panel values, and tranferISData writes edited content and annotations
 * back. Other helpers copy structures, local titles and unstructured data between snippets of
 * different templates, and export a snippet as its stored document or as UTF-8 text.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.Concept;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Nodeconfig;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Annotationtpl;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.widget.anno.AnnoPair;
import com.dordenia.app.explorer.widget.basic.model.AnnoTag;
import com.dordenia.app.explorer.widget.iseditor.OISEditor;
import com.dordenia.app.explorer.widget.mainstruct.MainContentPanel;
import com.dordenia.app.explorer.widget.mainstruct.comp.CommonEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.DateTimeEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.IOptionalEditor;
import com.dordenia.app.explorer.widget.mainstruct.comp.TextFieldEditor;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.ZipUtils;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tablelayout.model.Td;
import com.dordenia.sysplat.common.tool.date.OriDate;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;
import com.dordenia.sysplat.common.tool.io.ODataFormatTool;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;

/**
 * Every member is static, and the only shared state is the logger and the four constants below.
 */
public class OISEditorTool {

    /**
     * Shared by all helpers; the file and stream helpers log their I/O failures here instead of
     * throwing them.
     */
    protected static Logger log = OriLog.getLogger(OISEditorTool.class);
    /**
     * Extension used by createExportFileName for a complete snippet export; the dot is added
     * there, unlike TEXT_FORMAT.
     */
    private static final String ISFILEFORMAT = "is";
    /**
     * Holds its leading dot, so callers append it straight to a file stem, e.g. "out/x" +
     * TEXT_FORMAT gives "out/x.txt".
     */
    private static final String TEXT_FORMAT = ".txt";
    /**
     * Only FILE_IMAGE_SMALL changes the icon path in createFileTypeSnapshot(type, fileType); this
     * value, like any other non-small value, yields the plain icon file.
     */
    public static String FILE_IMAGE_BIG = "big";
    public static String FILE_IMAGE_SMALL = "small";

    /**
     * 获取此组件的父ISEditor
     *
     * @param comp
     * @return
     */
    public static OISEditor getParentISEditor(JComponent comp) {
        // Climbs one parent per pass and returns the first ancestor that is an OISEditor; the
        // starting component itself is never tested. The component must be nested inside an
        // OISEditor, and every ancestor up to it must be a JComponent, because each parent is cast
        // before it is tested.
        boolean flag = true;
        while (flag) {
            comp = (JComponent) comp.getParent();
            if (comp instanceof OISEditor) {
                flag = false;
                return (OISEditor) comp;
            }
        }
        return null;
    }

    /**
     * Whatever FrameUtil finds is cast to ONormalFrame, so the component must sit inside an
     * ONormalFrame; the alert helpers below depend on this.
     */
    public static ONormalFrame getParentFrame(JComponent comp) {
        return (ONormalFrame) FrameUtil.getParentFrame(comp);
    }

    /**
     * 获取JDesktopPane对象
     *
     * @param component
     * @return
     */
    public static JDesktopPane getDesktopPane(JComponent component) {
        // The climb starts from the enclosing frame, not the component, and returns the first
        // JDesktopPane above it. As in getParentISEditor, every ancestor on the way must be a
        // JComponent.
        JComponent comp = getParentFrame(component);

        boolean flag = true;
        while (flag) {
            comp = (JComponent) comp.getParent();
            if (comp instanceof JDesktopPane) {
                flag = false;
                return (JDesktopPane) comp;
            }
        }
        return null;
    }

    public static String format(Date date) {
        // A new formatter is made on each call, so no formatter state is shared between threads.
        // The pattern puts two spaces between the day and the hour.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        String ret = sdf.format(date);
        return ret;
    }

    /**
     * 根据文件名称获取文件的类型
     *
     * @param name
     * @return
     */
    public static String getFileTypeByName(String name) {
        //返回文件的格式
        if (name == null || name.isEmpty()) {
            // Null and empty names fall back to the default format instead of reaching the lookup.
            return FileTypeUtil.DEFAULT_DFORMAT;
        }
        // Lowercasing first means the literal "none" check below and the tool lookup both see
        // lowercase text, so "NONE" is handled like "none".
        name = name.toLowerCase();
        //写死判断
        if (name.equals("none")) {
            return FileTypeUtil.DEFAULT_DFORMAT;
        }
        //根据后缀名获取文件类型
        List<String> tools = FileTypeUtil.getInstance().getTools(name);
        if (tools == null || tools.isEmpty()) {
            return FileTypeUtil.DEFAULT_DFORMAT;
        }
        // When the lookup returns several tools for a name, only the first one is used.
        return tools.get(0);
    }

    /**
     * 根据文件名称获得图片快照
     *
     * @param name
     * @return
     */
    public static BufferedImage createFileTypeSnapshotByName(String name) {
        //返回文件的格式
        String fileType = getFileTypeByName(name);
        // Keeps a null type out of the icon lookup in createFileTypeSnapshot.
        if (fileType == null) {
            return null;
        }
        return createFileTypeSnapshot(fileType);
    }

    public static BufferedImage createFileTypeSnapshot(String fileType) {
        BufferedImage snapshot = null;
        // The format name is first mapped to an icon name, and the resource path is built from
        // that name; e.g. an icon name "doc" loads "/explorer/content/snapshot/doc.png".
        String type = FileTypeUtil.getInstance().getFileIconMap().get(fileType);
        snapshot = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage("/explorer/content/snapshot/" +
                type + ".png");
        return snapshot;
    }

    /**
     * Size-aware variant. When type equals FILE_IMAGE_SMALL, "_small" is appended to the icon
     * name, so icon "doc" gives "doc_small.png". A null fileType falls back to the default format
     * before the icon lookup, but type itself must not be null because equals is called on it.
     */
    public static BufferedImage createFileTypeSnapshot(String type, String fileType) {
        StringBuilder parentpath = new StringBuilder("/explorer/content/snapshot/");
        String append = "";
        String path = "";

        if (type.equals(FILE_IMAGE_SMALL)) {
            append = "_small";
        }

        if (fileType == null) {
            fileType = FileTypeUtil.DEFAULT_DFORMAT;
        }
        BufferedImage snapshot = null;
        String icon = FileTypeUtil.getInstance().getFileIconMap().get(fileType);
        path = parentpath.append(icon).append(append).append(".png").toString();
        snapshot = (BufferedImage) UIAdapterUtil.getInstance().getLocalImage(path);
        return snapshot;
    }

    /**
     * Membership is a substring test on the comma-joined list, not a comparison with each entry.
     * "word" returns true and "txt" returns false, but any fragment of the list text, such as
     * "ppt" inside "pptx", also returns true.
     */
    public static boolean checkCanAutoScan(String format) {
        if (format == null || format.isEmpty()) {
            return false;
        }
        String strPort = "pdf,word,docx,doc,excel,xlsx,xlsx,ppt,pptx,htmlx,html";
        if (strPort.contains(format)) {
            return true;
        }
        return false;
    }

    /**
     * 通过文件类型创建一个新的文件
     *
     * @param filetype
     * @return
     */
    public static String createNewDocument(String filetype) {
        // Copies a blank template document into a new temp file and returns that file's path.
        // mkdir creates only the last folder, so TEMP_DIR must already exist.
        String filePath = "";
        File folder = new File(Utils.TEMP_DIR + "tmpdata" + File.separator);
        if (!folder.exists()) {
            folder.mkdir();
        }
        // Only "word", "excel" and "ppt" get an extension; any other filetype leaves it empty, so
        // both the source and the new file have no extension.
        String extension = "";
        if (filetype.equals("word")) {
            extension = ".docx";
        } else if (filetype.equals("excel")) {
            extension = ".xlsx";
        } else if (filetype.equals("ppt")) {
            extension = ".pptx";
        }

        // The source is a blank document under the working directory's config folder, e.g. "word"
        // reads config/office.docx. The target is named by the current time in milliseconds plus
        // the same extension.
        String srcFile = System.getProperty("user.dir") + File.separator + "config" + File.separator + "office" + extension;
        filePath = Utils.TEMP_DIR + "tmpdata" + File.separator + String.valueOf(System.currentTimeMillis()) + extension;
        try {
            // A failed copy is only logged and the path is still returned, so callers such as
            // createUnstruData may receive a path whose file was never written.
            try {
                OFileTool.copyFile(new File(srcFile), new File(filePath));
            } catch (IOException ex) {
                log.error(OriLog.logStack(ex));
            }
            return filePath;
        } catch (Throwable e) {
            return filePath;
        }
    }

    /**
     * 显示警告信息（仅提示框，不包含是否调用）
     *
     * @param page
     * @param msg
     */
    public static void showAlertFrame(JComponent page, String msg) {
        // The alert takes its frame class and icon from the enclosing ONormalFrame. It is opened
        // first and then locks that frame while it is shown.
        ONormalFrame parentFrame = getParentFrame(page);
        OAlertFrame alertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                parentFrame.getFrameClass(), msg);
        alertFrame.setFrameIcon(parentFrame.getFrameIcon());
        alertFrame.open();
        alertFrame.lockFrame(parentFrame);
    }

    /**
     * 显示警告信息（包含是否调用）
     *
     * @param page
     * @param msg
     * @param confirmType
     */
    public static void showAlertFrame(JComponent page, String msg, OConfirmFrame.ConfirmType confirmType) {
        // Same as the plain alert, except that confirmType is passed to OAlertFrame to choose
        // which buttons it offers.
        ONormalFrame parentFrame = getParentFrame(page);
        OAlertFrame alertFrame = new OAlertFrame(UIAdapterUtil.getInstance().getGlobalString("Global_Title_Alert"),
                parentFrame.getFrameClass(), msg, confirmType);
        alertFrame.setFrameIcon(parentFrame.getFrameIcon());
        alertFrame.open();
        alertFrame.lockFrame(parentFrame);
    }

    /**
     * 添加一个普通窗口
     *
     * @param innerFrame
     * @param locking
     * @param parentFrame
     */
    public static void addInnerFrame(OBaseFrame innerFrame, boolean locking, OBaseFrame parentFrame) {
        //打开窗口
        innerFrame.open();
        //锁定窗口
        if (locking) {
            // Only a locked child adopts the parent's frame class and icon, and here they are
            // applied after open; showDialogInDialog sets them before opening.
            innerFrame.setFrameClass(parentFrame.getFrameClass());
            innerFrame.setFrameIcon(parentFrame.getFrameIcon());
            innerFrame.lockFrame(parentFrame);
        }
    }

    /**
     * 创建编辑器保存数据field结构
     *
     * @param info
     * @param compMap
     * @param tdMap
     * @return
     */
    public static Map<String, Object> createMainStructMap(InfoSnippet info, HashMap<String, JComponent> compMap,
            HashMap<String, Td> tdMap) {
        // For each component key this builds the value that the editor panel shows. Keys
        // containing "," are combined fields mapped to a per-subkey map. Keys containing "/sname"
        // become label text. "unstrudata" is skipped. Every other key must have a Td in tdMap,
        // because its data dictionary is read without a null check.
        Map<String, Object> ret = new HashMap<>();
        Istemplate istpl = info.getIstemplate();
        MainStruct mainStruct = info.getMainstruct();
        String percpath = info.getPercpath();
        // The keys are copied to an array, so the loop does not iterate the map's live key set.
        String[] compKeys = compMap.keySet().toArray(new String[0]);
        //获取时间维度id
        String tpid = InfoSnippetHelper.getTimeperiodId(info);
        for (int i = 0; i < compKeys.length; i++) {
            String key = compKeys[i];
            //如果是非结构化数据，不处理
            if (key.equals("unstrudata")) {
                continue;
            }
            //组合字段
            if (key.contains(",")) {
                //创建value对象
                HashMap combinVals = new HashMap<>();
                //获取子组件名称数组
                String[] subkeys = key.split(",");
                //获取td对象
                Td td = tdMap.get(key);
                //创建字典map对象
                HashMap<String, String> dictMap = new HashMap<>();
                // A combined field's dictionary text is read as "subkey:dictKey" pairs separated
                // by ";", split at the first colon. e.g. "a.b:gender;c:level" gives a.b→gender and
                // c→level. Entries without a colon are ignored.
                if (td.getDataDict() != null && !td.getDataDict().isEmpty()) {
                    String[] dictArray = td.getDataDict().split(";");
                    for (int j = 0; j < dictArray.length; j++) {
                        String dict = dictArray[j];
                        if (dict.contains(":")) {
                            dictMap.put(dict.substring(0, dict.indexOf(":")), dict.substring(dict.indexOf(":") + 1, dict.length()));
                        }
                    }
                }

                for (int j = 0; j < subkeys.length; j++) {
                    //如果是sname显示名的字段，跳过，因为手动添加
                    if (subkeys[j].contains("/sname")) {
                        continue;
                    }
                    //获取键值
                    Object subVal = getFieldData(compMap.get(key), subkeys[j], tpid, percpath, mainStruct, istpl, dictMap.get(subkeys[j]));
                    combinVals.put(subkeys[j], subVal);
                }

                ret.put(key, combinVals);
            } else { //非组合字段
                if (key.contains("/sname")) {
                    // Label keys store the field's show name plus a full-width colon, e.g.
                    // "title/sname" gives the show name of "title" followed by "：". getFieldData
                    // strips the same colon when it compares show names.
                    ret.put(key, InfoSnippetHelper.getFieldShowName(key.replace("/sname", ""), istpl.getMainstructtples()) + "：");
                } else {
                    //获取td对象
                    Td td = tdMap.get(key);
                    // A simple field passes its Td's whole dictionary string as the dictionary
                    // key, with no "subkey:" splitting.
                    ret.put(key, getFieldData(compMap.get(key), key, tpid, percpath, mainStruct, istpl, td.getDataDict()));
                }

            }
        }
        return ret;
    }

    /**
     * 获取字段数据
     *
     * @param comp
     * @param key
     * @param tpid
     * @param percpath
     * @param mainStruct
     * @param istpl
     * @param dictKey
     * @return
     */
    private static Object getFieldData(JComponent comp, String key, String tpid, String percpath,
            MainStruct mainStruct, Istemplate istpl, String dictKey) {
        // Reads the field's current value from the snippet and passes it to handleValue, which may
        // wrap it with option lists.
        List<Mainstructtpl> structTpls = istpl.getMainstructtples();
        //按'.'分隔的路径逐级获取值

        String[] subkeys = key.split("\\.");
        Object inputVal = null;
        MainStruct tempStruct = mainStruct;
        for (int i = 0; i < subkeys.length; i++) {
            inputVal = tempStruct.get(subkeys[i]);
            if (i == subkeys.length - 1) {
                break;
            }
            if (!(inputVal instanceof MainStruct)) {
                return null;
            }
            tempStruct = (MainStruct) inputVal;
        }
        //获取name名称
        String dname = key;
        //获取显示名称
        String sname = InfoSnippetHelper.getFieldShowName(key, structTpls);
        //去除后缀冒号
        sname = sname.replace("：", "");

        //处理value值
        return handleValue(comp, dictKey, tpid, percpath, dname, sname, inputVal);
    }

    /**
     * 根据字段类型转换数据类型
     *
     * @param type
     * @param data
     * @return
     */
    private static Object changeFieldDataType(String type, Object data) {
        // Converts a value whose runtime type does not match the template type. A null type, empty
        // type or null data gives null.
        if (type == null || type.isEmpty() || data == null) {
            return null;
        }
        // For "string", any object becomes its String.valueOf text.
        if (type.equals("string")) {
            return String.valueOf(data);
        } else if (type.equals("long")) {
            // For "long", the text is tried as a long and then as an int. Text that passes neither
            // check returns Integer 0, not a Long.
            if (ODataFormatTool.isLong(data.toString())) {
                return Long.parseLong(data.toString());
            } else if (ODataFormatTool.isInteger(data.toString())) {
                return Integer.parseInt(data.toString());
            }
            return 0;
        } else if (type.equals("int")) {
            // For "int", an Integer is preferred and a Long is returned for text that only isLong
            // accepts; anything else gives Integer 0.
            if (ODataFormatTool.isInteger(data.toString())) {
                return Integer.parseInt(data.toString());
            } else if (ODataFormatTool.isLong(data.toString())) {
                return Long.valueOf(data.toString());
            }
            return 0;
        } else if (type.equals("float")) {
            // For "float", float text and int text become Float, and long text becomes a Float via
            // floatValue. Anything else returns the boxed double 0.0, which
            // isDataAndTypeConsistent also accepts for float.
            if (ODataFormatTool.isFloat(data.toString())) {
                return Float.parseFloat(data.toString());
            } else if (ODataFormatTool.isInteger(data.toString())) {
                return Float.parseFloat(data.toString());
            } else if (ODataFormatTool.isLong(data.toString())) {
                return Long.valueOf(data.toString()).floatValue();
            }
            return 0.0;
        }
        // Other types, such as datetime, boolean or binary, give null, so tranferISData stores
        // null for a value of those types whose runtime type did not match.
        return null;
    }

    /**
     * 处理地址对应的field数据
     *
     * @param comp
     * @param dictKey
     * @param tpid
     * @param percpath
     * @param dname
     * @param sname
     * @param inputVal
     * @return
     */
    private static Object handleValue(JComponent comp, String dictKey, String tpid, String percpath,
            String dname, String sname, Object inputVal) {
        //处理主题信息
        if (dname.equals("topic") && sname.equals("主题类别")
                && comp instanceof IOptionalEditor) {
            //取信息点的上级路径
            String upperpath = percpath.substring(0, percpath.lastIndexOf("-"));
            //处理主题
            Percnode node = OISEditorProcessor.getPercNode(tpid, upperpath, false, 0, 0);
            // Topic case, used only when the field name is "topic", its show name is "主题类别" and
            // the component offers options. The options come from the concepts of the node one
            // level above percpath, e.g. "a-b-c" gives "a-b". percpath must contain "-".
            List<Concept> concepts = node.getConcepts();
            ArrayList<String> optVals = new ArrayList<>();
            // An empty first option lets the user choose no topic.
            optVals.add("");
            // Only concepts whose main value is "领域主题" contribute. Their sub values are
            // deduplicated and kept in the order first seen.
            for (int i = 0; i < concepts.size(); i++) {
                if (concepts.get(i).getMain().equals("领域主题")
                        && !optVals.contains(concepts.get(i).getSub())) {
                    optVals.add(concepts.get(i).getSub());
                }
            }
            // Instead of the raw value, the editor receives a map holding the current value under
            // "input" and the choices under "option".
            HashMap<String, Object> values = new HashMap<>();
            values.put("input", inputVal);
            values.put("option", optVals);
            return values;

        } else if (dictKey != null && !dictKey.isEmpty()) {
            // A dictionary key only matters for components that offer options; any other component
            // gets the raw value.
            if (!(comp instanceof IOptionalEditor)) {
                return inputVal;
            }
            //====获取其选项信息=====
            Datadict dict = OISEditorProcessor.lookDatadicts(dictKey);
            // An unknown dictionary key also falls back to the raw value.
            if (dict == null) {
                return inputVal;
            }
            List<DatadictItem> items = dict.getDictItems();
            // 对数据字典进行排序
            Comparator comparator = new Comparator() {
                // Codes are compared as numbers, so "10" sorts after "9", which text comparison
                // would not do. Null items compare as equal. Every code must be numeric text,
                // because Double.parseDouble runs on each one.
                public int compare(Object o1, Object o2) {
                    if (o1 == null || o2 == null) {
                        return 0;
                    }
                    DatadictItem item1 = (DatadictItem) o1;
                    DatadictItem item2 = (DatadictItem) o2;
                    Double code1 = Double.parseDouble(item1.getCode());
                    Double code2 = Double.parseDouble(item2.getCode());
                    return code1.compareTo(code2);
                }
            };
            // Sorts the item list returned by getDictItems in place, before building the option
            // lists.
            Collections.sort(items, comparator);
            // 将数据字典转换为<编码-值>对的形式
            ArrayList<String> optVals = new ArrayList<>();
            ArrayList<String> optCodes = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                //排除弃用的属性
                if (items.get(i).getValue().equals("abandon")) {
                    continue;
                }
                // A repeated value keeps the code of its last item in sort order and moves to the
                // end. e.g. codes 1:A, 2:B, 3:A give values [B, A] with codes [2, 3]: A is removed
                // from position 0 when code 3 arrives, then re-added with its new code.
                if (!optVals.contains(items.get(i).getValue())) {
                    optVals.add(items.get(i).getValue());
                    optCodes.add(items.get(i).getCode());
                } else {
                    int index = optVals.indexOf(items.get(i).getValue());
                    optVals.remove(index);
                    optCodes.remove(index);
                    optVals.add(items.get(i).getValue());
                    optCodes.add(items.get(i).getCode());
                }
            }
            // The "option" and "optioncode" lists stay parallel, so index i of one names the code
            // of index i of the other.
            HashMap<String, Object> values = new HashMap<>();
            values.put("input", inputVal);
            values.put("option", optVals);
            values.put("optioncode", optCodes);
            return values;
        }
        // All other fields pass their value through unchanged.
        return inputVal;
    }

    /**
     * 根据annotation数据创建相应的map结构
     *
     * @param info
     * @return
     */
    public static Map<String, List<AnnoTag>> createAnnoMap(InfoSnippet info) {
        // Groups annotation values by category name for the tag panels. Each value becomes one
        // AnnoTag carrying the lowercased assign type. Annotations with no type or a nameless
        // AnnotationType are skipped; anno.getName() itself must not be null.
        Map<String, List<AnnoTag>> ret = new HashMap<>();
        List<Annotation> annotations = info.getAnnotations();
        for (Annotation anno : annotations) {
            //中文名称
            AnnotationType annotype = anno.getName();
            if (anno.getType() == null) {
                continue;
            }
            //创建类型
            String ceratetype = anno.getType().getType();
            //名称
            if (annotype.getName() == null) {
                continue;
            }
            //中文名称
            String cnType = AnnoTag.enTocn(annotype.getName().toLowerCase());

            List<AnnoTag> tags = null;
            //如果已经存在，则添加
            if (ret.containsKey(cnType)) {
                tags = ret.get(cnType);
            } else { //创建新的对象
                tags = new ArrayList<>();
            }
            for (String val : anno.getValues()) {
                AnnoTag tag = new AnnoTag(cnType, val, ceratetype.toLowerCase());
                tags.add(tag);
            }
            // An annotation without values under a new category creates no empty entry; an
            // existing category is simply put back unchanged.
            if (tags.isEmpty()) {
                continue;
            }
            ret.put(cnType, tags);
        }
        return ret;
    }

    /**
     * 根据annotation数据创建相应的注释对列表
     *
     * @param info
     * @return
     */
    public static List<AnnoPair> createAnnoPair(InfoSnippet info) {
        // Produces one pair per value instead of grouping them. Annotations are skipped under the
        // same conditions as in createAnnoMap.
        List<AnnoPair> ret = new ArrayList<>();
        List<Annotation> annotations = info.getAnnotations();
        for (Annotation anno : annotations) {
            //中文名称
            AnnotationType annotype = anno.getName();
            //创建类型
            if (anno.getType() == null) {
                continue;
            }
            //名称
            if (annotype.getName() == null) {
                continue;
            }
            for (String val : anno.getValues()) {
                AnnoPair pair = new AnnoPair(val, annotype);
                ret.add(pair);
            }
        }
        return ret;
    }

    /**
     * 创建注释标签
     *
     * @param type
     * @param strVal
     * @param createtype
     * @return
     */
    private static List<AnnoTag> createAnnoTag(String type, String strVal, String createtype) {
        // Splits a comma-joined string into user tags, each marked as not auto-scanned. e.g. "a,b"
        // gives two tags, and an empty string gives one tag with an empty value because split
        // returns one empty element.
        List<AnnoTag> annoVal = new ArrayList<>();
        String[] val = strVal.split(",");
        for (int i = 0; i < val.length; i++) {
            AnnoTag annoTag = new AnnoTag(type, val[i], createtype);
            annoTag.setAutoScan(false);
            annoVal.add(annoTag);
        }
        return annoVal;
    }

    /**
     * 根据信息片模板获取其主题注释类型
     *
     * @param istemplate
     * @return
     */
    public static List<AnnotationType> getAnnoTypes(Istemplate istemplate) {
        // Every template annotation name except "主题类别" is mapped to its AnnotationType via
        // getTypeByHanZi.
        List<AnnotationType> types = new ArrayList<>();
        List<Annotationtpl> annotationtpl = istemplate.getAnnotationtples();
        for (int i = 0; i < annotationtpl.size(); i++) {
            Annotationtpl annoTpl = annotationtpl.get(i);
            String cat = annoTpl.getName();
            if (cat.equals("主题类别")) {
                continue;
            }
            types.add(AnnotationType.getTypeByHanZi(cat));
        }
        return types;
    }

    /**
     * 根据信息片模板获取其主题注释类型
     *
     * @param istemplate
     * @return
     */
    public static List<String> getAnnoTypesString(Istemplate istemplate) {
        // Same filter as getAnnoTypes but returns the raw names, so the two lists line up index by
        // index for the same template.
        List<String> types = new ArrayList<>();
        List<Annotationtpl> annotationtpl = istemplate.getAnnotationtples();
        for (int i = 0; i < annotationtpl.size(); i++) {
            Annotationtpl annoTpl = annotationtpl.get(i);
            String cat = annoTpl.getName();
            if (cat.equals("主题类别")) {
                continue;
            }
            types.add(cat);
        }
        return types;
    }

    public static InfoSnippet tranferISData(InfoSnippet info, Istemplate template, Map<String, Map<String, Object>> data) {
        //====获取editorInfo信息=========
        Map<String, Object> editorInfo = data.get("content");
        Map<String, Object> markInfo = data.get("annotation");
        if (editorInfo != null) {
            MainStruct mainStruct = info.getMainstruct();
            //获取所有field键
            String[] compKeys = editorInfo.keySet().toArray(new String[0]);
            //处理其他字段信息
            for (int i = 0; i < compKeys.length; i++) {
                //字段键
                String compKey = compKeys[i];
                //如果是主题label字段，不用处理
                if (compKey.contains("/sname")) {
                    continue;
                }
                //如果是非结构化数据，不处理
                if (compKey.equals("unstrudata")) {
                    continue;
                }
                //分隔符也不处理
                if (compKey.equals("separator")) {
                    continue;
                }
                //处理组合字段
                if (compKey.contains(",")) {
                    // A combined value must be the per-subkey map built by createMainStructMap; a
                    // subkey missing from it stores null.
                    HashMap combinVals = (HashMap) editorInfo.get(compKey);
                    //获取子组件名称数组
                    String[] subkeys = compKey.split(",");
                    for (int j = 0; j < subkeys.length; j++) {
                        Object val = combinVals.get(subkeys[j]);
                        // Every subkey must have a template entry, since its dtype is read without
                        // a null check. A value whose runtime type already matches is stored as
                        // is; others are converted, e.g. text "12" for an int field becomes
                        // Integer 12.
                        Mainstructtpl structtpl = InfoSnippetHelper.getMainStructTpl(subkeys[j], template.getMainstructtples());
                        if (!isDataAndTypeConsistent(val, structtpl.getDtype())) {
                            val = changeFieldDataType(structtpl.getDtype(), val);
                        }
                        String destField = subkeys[j];
                        //如果含有'.'分隔符
                        if (destField.contains(".")) {
                            destField = destField.substring(destField.lastIndexOf(".") + 1, destField.length());
                        }
                        MainStruct subStruct = InfoSnippetHelper.getMainStruct(subkeys[j], mainStruct);
                        if (subStruct != null) {
                            subStruct.put(destField, val);
                        } else { //创建对象
                            subStruct = InfoSnippetHelper.createMainStruct(subkeys[j], mainStruct);
                            subStruct.put(destField, val);
                        }
                    }
                } else { //非组合字段
                    //==========处理非数组字段
                    Object val = editorInfo.get(compKey);
                    // Simple fields follow the same type check, conversion and dotted-path rules
                    // as each subkey of a combined field.
                    Mainstructtpl structtpl = InfoSnippetHelper.getMainStructTpl(compKey, template.getMainstructtples());
                    if (!isDataAndTypeConsistent(val, structtpl.getDtype())) {
                        val = changeFieldDataType(structtpl.getDtype(), val);
                    }
                    String destField = compKey;
                    //如果含有'.'分隔符
                    if (destField.contains(".")) {
                        destField = destField.substring(destField.lastIndexOf(".") + 1, destField.length());
                    }

                    MainStruct subStruct = InfoSnippetHelper.getMainStruct(compKey, mainStruct);
                    if (subStruct != null) {
                        subStruct.put(destField, val);
                    } else { //创建对象
                        subStruct = InfoSnippetHelper.createMainStruct(compKey, mainStruct);
                        subStruct.put(destField, val);
                    }
                }
            }
        }
        if (markInfo != null) {
            //处理注释字段信息
            List<Annotation> annos = new ArrayList<>();
            //处理注释数据
            Set<Map.Entry<String, Object>> entrySet = markInfo.entrySet();
            // Keys have the "category/assigntype" form built by transAnnoList and must contain
            // "/", because keys[1] is read. The category is turned into its English form before
            // the AnnotationType lookup.
            for (Map.Entry<String, Object> marks : entrySet) {
                Annotation anno = new Annotation();
                String key = marks.getKey();
                String[] keys = key.split("/");
                String name = keys[0];
                String type = keys[1];
                List<String> listVal = (List<String>) marks.getValue();
                anno.setName(AnnotationType.getType(AnnoTag.chToen(name)));
                anno.setType(AssignType.getType(type));
                anno.setValues(listVal);
                annos.add(anno);
            }
            // The rebuilt list is handed to putAnnotations, so the snippet's annotations come from
            // the editor's annotation map.
            info.putAnnotations(annos);
        }
        //====获取从Field获取其value数据========
        //非结构化数据
        Object compUnstruData = editorInfo != null ? editorInfo.get("unstrudata") : null;
        //设置非结构化数据，如果非结构化数据编辑器有值，直接获取
        if (InfoSnippetHelper.isEnableUnstrucData(info.getIstemplate())) {
            if (compUnstruData != null) {
                UnstruData unstrcData = (UnstruData) compUnstruData;
                // An editor object without a format gets the template's best format and zero size,
                // and the editor object is attached to info in either case.
                if (unstrcData.getFormat() == null || unstrcData.getFormat().isEmpty()) {
                    unstrcData.setFormat(InfoSnippetHelper.getBestFormat(template));
                    unstrcData.setSize(0L);
                    info.setUnstruData(unstrcData);
                } else {
                    info.setUnstruData(unstrcData);
                }
            } else { //默认创建一个非结构化对象
                // With no editor value, a new html object of size 0 and no path is attached.
                UnstruData unstrcData = new UnstruData();
                unstrcData.setFormat("html");
                unstrcData.setSize(0L);
                info.setUnstruData(unstrcData);
            }
        }
        return info;
    }

    /**
     * 根据字段名称获取组件对象
     *
     * @param contPanel
     * @param fieldname
     * @return
     */
    public static CommonEditor getCompByFieldname(MainContentPanel contPanel, String fieldname) {
        // Picks the first component whose key contains fieldname as a substring, excluding label
        // keys, in the map's iteration order. A fieldname that occurs inside several keys may
        // match any of them.
        JComponent comp = null;
        Set<Map.Entry<String, JComponent>> entrySet = contPanel.getParser().getCompMap().entrySet();
        for (Map.Entry<String, JComponent> entry : entrySet) {
            String key = entry.getKey();
            if (key.contains(fieldname) && !key.contains("/sname")) {
                comp = entry.getValue();
                break;
            }
        }
        // A matching component that is not a CommonEditor is treated the same as no match.
        CommonEditor commonEditor = null;
        if (comp == null) {
            return commonEditor;
        }
        if (comp instanceof CommonEditor) {
            commonEditor = (CommonEditor) comp;
        }
        return commonEditor;
    }

    /**
     * Returns null when no editor is found or its value is null. Text editors give trimmed text
     * and date editors give their date string. Other editors are read by value type, and types not
     * handled below give "".
     */
    public static String getCompValueByDName(MainContentPanel contPanel, String fieldname) {
        String ret = "";
        CommonEditor commonEditor = getCompByFieldname(contPanel, fieldname);
        if (commonEditor == null) {
            return null;
        }
        if (commonEditor instanceof TextFieldEditor) {
            TextFieldEditor text = (TextFieldEditor) commonEditor;
            ret = text.getText().trim();
            return ret;
        } else if (commonEditor instanceof DateTimeEditor) {
            DateTimeEditor text = (DateTimeEditor) commonEditor;
            ret = text.getDate();
            return ret;
        }
        //获取当前组件值
        Object value = commonEditor.getValue();
        if (value == null) {
            return null;
        }
        // Date values use the two-space pattern of format.
        if (value instanceof Date) {
            return OISEditorTool.format((Date) value);
        }
        if (value instanceof String) {
            return (String) value;
        }
        // Combined editors return a map keyed by subfield name, so the entry for fieldname is
        // used. A Date is formatted and anything else uses toString; a map without that key gives
        // "".
        if (value instanceof HashMap) {
            HashMap dataComp = (HashMap) value;
            //获取局部title的key
            if (dataComp.containsKey(fieldname)) {
                Object localtitleValue = dataComp.get(fieldname);
                if (localtitleValue instanceof Date) {
                    return OISEditorTool.format((Date) localtitleValue);
                }
                ret = dataComp.get(fieldname).toString();
                return ret;
            }
        }
        return ret;
    }

    /**
     * 注释转换成map结构
     *
     * @param data
     * @return
     */
    public static Map<String, Object> transAnnoList(List<AnnoTag> data) {
        // Groups tag values under "category/assigntype", e.g. category C with type "user" goes
        // under "C/user"; tranferISData splits these keys again. Tags whose category is the NONE
        // name or the localized unknown label are dropped.
        Map<String, Object> ret = new HashMap<>();
        for (AnnoTag tag : data) {
            String name = tag.getCategory();
            if (name.equals(AnnotationType.NONE.getCnName())
                    || name.equals(UIAdapterUtil.getInstance().getLocalString("Pips_AnnoType_Unknown2"))) {
                continue;
            }
            String type = tag.getCreatetype();
            String key = name + "/" + type;
            // Every list stored here is an ArrayList created below, so the cast when adding to an
            // existing key holds.
            if (ret.containsKey(key)) {
                ((ArrayList) ret.get(key)).add(tag.getVal());
            } else {
                List<String> vals = new ArrayList<>();
                vals.add(tag.getVal());
                ret.put(key, vals);
            }
        }
        return ret;
    }

    /**
     * 转换注释为注释标签
     *
     * @param annoMap
     * @param info
     * @param istemplate
     * @return
     */
    public static List<AnnoTag> transAnnoMap(Map<String, ?> annoMap, InfoSnippet info, Istemplate istemplate) {
        // For each map entry, finds the template annotations whose name equals the key in its
        // stored form or its chToen form. The entry's value is split on commas into user tags.
        // Entries matching no template name are dropped, and tags carry the template's name as
        // category.
        List<AnnoTag> annoList = new ArrayList<>();
        //添加剩余注释
        //获取注释类型
        List<Annotationtpl> annotationtpl = istemplate.getAnnotationtples();
        for (Map.Entry<String, ?> e : annoMap.entrySet()) {
            for (Annotationtpl def : annotationtpl) {
                if (e.getKey().equals(def.getName())
                        || e.getKey().equals(AnnoTag.chToen(def.getName()))) {
                    // The value's toString is what gets split, so the value should be a
                    // comma-joined string.
                    annoList.addAll(createAnnoTag(def.getName(), e.getValue().toString(),
                            "user"));
                }
            }
        }
        return annoList;
    }

    /**
     * 数据传送
     *
     * @param srcStruct 源结构
     * @param destStruct 目的结构
     * @param structTplList 数据模板列表
     */
    public static MainStruct transferMainstruct(MainStruct srcStruct, MainStruct destStruct,
            List<Mainstructtpl> structTplList) {
        // Copies the fields described by the template list from src into dest, recursing into
        // lists and objects, and returns dest. A null structure or an empty template list returns
        // null, and in recursive calls that null becomes the stored value.
        if (srcStruct == null || destStruct == null || structTplList == null || structTplList.isEmpty()) {
            return null;
        }
        Mainstructtpl structTpl = null;
        String key = "";
        ArrayList srcList = null;
        ArrayList destList = null;
        MainStruct subSrcStruct = null;
        MainStruct subDestStruct = null;
        for (int i = 0; i < structTplList.size(); i++) {
            structTpl = structTplList.get(i);
            // These five fields are never copied, whatever their template says.
            if (structTpl.getDname().equals("infocat")
                    || structTpl.getDname().equals("dcontent")
                    || structTpl.getDname().equals("topic")
                    || structTpl.getDname().equals("createdtime")
                    || structTpl.getDname().equals("labeltime")) {
                continue;
            }
            // A template entry without dtype is logged and skipped.
            if (structTpl.getDtype() == null || structTpl.getDtype().isEmpty()) {
                log.error(structTpl.getDname() + " 字段类型为空！");
                continue;
            }
            if (structTpl.getDtype().equals("list")) {
                key = structTpl.getDname();
                // A field is copied only when the source value's runtime type matches the dtype;
                // otherwise dest keeps its current value.
                if (srcStruct.containsKey(key)
                        && isDataAndTypeConsistent(srcStruct.get(key), structTpl.getDtype())) {
                    //获取源结构数据
                    srcList = (ArrayList) srcStruct.get(key);
                    //目的结构数据
                    destList = (ArrayList) destStruct.get(key);
                    // An empty source list leaves the destination list untouched.
                    if (srcList.isEmpty()) {
                        continue;
                    }
                    //如果数组装的是MainStruct对象
                    if (srcList.get(0) instanceof MainStruct) {
                        destList.clear();
                        for (int j = 0; j < srcList.size(); j++) {
                            subSrcStruct = (MainStruct) srcList.get(j);
                            subDestStruct = new MainStruct();
                            destList.add(transferMainstruct(subSrcStruct, subDestStruct, structTpl.getChildren()));
                        }
                        destStruct.put(key, destList);
                    } else { //不是对象
                        //直接将arraylist
                        destStruct.put(key, srcList);
                    }
                }
            } else if (structTpl.getDtype().equals("object")) {
                key = structTpl.getDname();
                if (srcStruct.containsKey(key)
                        && isDataAndTypeConsistent(srcStruct.get(key), structTpl.getDtype())) {
                    //获取源结构数据
                    subSrcStruct = (MainStruct) srcStruct.get(key);
                    //目的结构数据
                    subDestStruct = (MainStruct) destStruct.get(key);
                    // Recurses into the existing dest sub-structure; if dest has none, the
                    // recursive call returns null and null is stored.
                    destStruct.put(key, transferMainstruct(subSrcStruct, subDestStruct, structTpl.getChildren()));
                }
            } else {
                //键
                key = structTpl.getDname();
                if (srcStruct.containsKey(key)
                        && isDataAndTypeConsistent(srcStruct.get(key), structTpl.getDtype())) {
                    //赋值
                    destStruct.put(key, srcStruct.get(key));
                }
            }
        }
        return destStruct;
    }

    /**
     * 处理本地标题(传入是信息片)
     *
     * @param srcInfo 源信息片
     * @param destInfo 目标信息片
     */
    public static void handleLocalTitle(InfoSnippet srcInfo, InfoSnippet destInfo) {
        //获取本地标题
        String srcField = InfoSnippetHelper.getLocalTitleKey(srcInfo.getIstemplate());
        String destField = InfoSnippetHelper.getLocalTitleKey(destInfo.getIstemplate());
        //获取mainstruct
        MainStruct srcStruct = InfoSnippetHelper.getMainStruct(srcField, srcInfo.getMainstruct());
        MainStruct destStruct = InfoSnippetHelper.getMainStruct(destField, destInfo.getMainstruct());
        // Both containing structures and both keys must be found, or nothing changes.
        if (srcStruct == null || srcField == null || destStruct == null || destField == null) {
            return;
        }
        //如果此字段类型为文本类型
        if (srcStruct.get(srcField) instanceof String) {
            if (destStruct.get(destField) instanceof String) {
                destStruct.put(destField, srcStruct.get(srcField));
            } else if (destStruct.get(destField) instanceof java.util.Date) {
                //验证是否为时间字段
                if (OriDate.isValidDate(((String) srcStruct.get(srcField)), "yyyy/MM/dd HH:mm:ss")) {
                    destStruct.put(destField, OriDate.getDate(((String) srcStruct.get(srcField)), "yyyy/MM/dd HH:mm:ss"));
                }
            } else {
                log.error("不支持类型为：[" + destStruct.get(destField).getClass().toString() + "]的本地标题");
            }
        } //如果是时间类型
        else if (srcStruct.get(srcField) instanceof java.util.Date) {
            if (destStruct.get(destField) instanceof java.util.Date) {
                destStruct.put(destField, srcStruct.get(srcField));
            } else if (destStruct.get(destField) instanceof String) {
                destStruct.put(destField, OriDate.formatDate((java.util.Date) srcStruct.get(srcField), "yyyy/MM/dd HH:mm:ss"));
            } else {
                log.error("不支持类型为：[" + destStruct.get(destField).getClass().toString() + "]的本地标题");
            }

        } else {
            log.error("不支持类型为：[" + srcStruct.get(srcField).getClass().toString() + "]的本地标题");
        }
        //验证是否是字符串类型
        if (!(destStruct.get(destField) instanceof String)) {
            return;
        }
        String localTitle = destStruct.get(destField).toString();
        destStruct.put(destField, localTitle);
    }

    /**
     * 处理本地标题(传入是Property,历史信息片)
     *
     * @param property 源属性域
     * @param destInfo 目标信息片
     */
    public static void handleLocalTitle(Property property, InfoSnippet destInfo) {
        //获取本地标题
        String destField = InfoSnippetHelper.getLocalTitleKey(destInfo.getIstemplate());
        //获取mainstruct
        MainStruct destStruct = InfoSnippetHelper.getMainStruct(destField, destInfo.getMainstruct());
        // Takes the title text from the property's "localtitle" entry; a missing property or entry
        // changes nothing.
        if (property == null || property.get("localtitle") == null || destStruct == null || destField == null) {
            return;
        }
        //默认时间格式
        String format = "yyyy/MM/dd HH:mm:ss";
        String localtitle = property.get("localtitle").toString();
        // Text that is not a date in the pattern is stored only into a String field; a Date field
        // stays unchanged without a log line, and other field types are logged.
        if (!OriDate.isValidDate(localtitle, format)) {
            if (destStruct.get(destField) instanceof String) {
                destStruct.put(destField, localtitle);
            } else if (!(destStruct.get(destField) instanceof java.util.Date)) {
                log.error("不支持类型为：[" + destStruct.get(destField).getClass().toString() + "]的本地标题");
            }
        } else {
            // Date text becomes a parsed Date for a Date field and stays text for a String field.
            if (destStruct.get(destField) instanceof java.util.Date) {
                destStruct.put(destField, OriDate.getDate(localtitle, format));
            } else if (destStruct.get(destField) instanceof String) {
                destStruct.put(destField, localtitle);
            } else {
                log.error("不支持类型为：[" + destStruct.get(destField).getClass().toString() + "]的本地标题");
            }
        }
        if (!(destStruct.get(destField) instanceof String)) {
            return;
        }
        String destLocalTitle = destStruct.get(destField).toString();
        destStruct.put(destField, destLocalTitle);
    }

    /**
     * 处理本地标题(传入是标题字符串)
     *
     * @param localtitle 本地标题
     * @param destInfo 目标信息片
     */
    public static void handleLocalTitle(String localtitle, InfoSnippet destInfo) {
        //获取本地标题
        String destField = InfoSnippetHelper.getLocalTitleKey(destInfo.getIstemplate());
        //获取mainstruct
        MainStruct destStruct = InfoSnippetHelper.getMainStruct(destField, destInfo.getMainstruct());
        // Same rules as the Property variant for a plain string. An empty title is ignored, and
        // there is no final toString re-store.
        if (localtitle == null || localtitle.isEmpty() || destStruct == null || destField == null) {
            return;
        }
        //默认时间格式
        String format = "yyyy/MM/dd HH:mm:ss";
        if (!OriDate.isValidDate(localtitle, format)) {
            if (destStruct.get(destField) instanceof String) {
                destStruct.put(destField, localtitle);
            } else if (!(destStruct.get(destField) instanceof java.util.Date)) {
                log.error("不支持类型为：[" + destStruct.get(destField).getClass().toString() + "]的本地标题");
            }
        } else {
            if (destStruct.get(destField) instanceof java.util.Date) {
                destStruct.put(destField, OriDate.getDate(localtitle, format));
            } else if (destStruct.get(destField) instanceof String) {
                destStruct.put(destField, localtitle);
            } else {
                log.error("不支持类型为：[" + destStruct.get(destField).getClass().toString() + "]的本地标题");
            }
        }
    }

    /**
     * 处理非结构化数据，当向其他信息片类型复制时 (此方法创建的非结构化数据的临时文件必须在来源文件拷贝之后删除，而且其来源文件可能为空)
     *
     * @param srcInfo 源信息片
     * @param destInfo 目的条目的信息片
     * @return
     */
    public static List<String> handleUnstrucData(InfoSnippet srcInfo, InfoSnippet destInfo) {
        // Decides the destination's unstructured data when a snippet is copied to another type.
        // The returned list holds the path of whatever object dest ends with. That path may be a
        // temp file made here or the source object's own path, and it is meant for deleteTempFiles
        // once the copy is done.
        List<String> listTemp = new ArrayList<>();

        //向非结构化模式类型拷贝
        boolean enableUnstrucData = InfoSnippetHelper.isEnableUnstrucData(destInfo.getIstemplate());
        if (enableUnstrucData) { //如果目的信息片类型支持非结构化数据
            //源非结构数据类型是否支持
            if (InfoSnippetHelper.isEnableUnstrucData(srcInfo.getIstemplate())) {
                String srcExtName = "";
                //获取源文件非结构化数据
                UnstruData unstruData = srcInfo.getUnstruData();
                // Without an in-memory object, the source format comes from the property's
                // "dformat" entry.
                if (unstruData == null) {
                    //默认取自dformat值
                    srcExtName = srcInfo.getProperty().get("dformat").toString();

                } else {
                    srcExtName = unstruData.getFormat();
                }

                Istemplate istpl = destInfo.getIstemplate();
                //可以接受的文件格式
                String dformat = InfoSnippetHelper.getEnableUnstrucTypes(istpl);
                // Data is carried over only when the destination's accepted formats match the
                // source format; otherwise dest gets a default object.
                if (InfoSnippetHelper.isFormatMatch(dformat, srcExtName)) {//文件有固定格式
                    // With no object, the stored bytes are exported to a temp file named by
                    // milliseconds and the main structure's dformat, e.g. "<millis>.docx". Arrays
                    // of 0 or 1 byte count as empty.
                    if (unstruData == null) { //没有非结构化对象

                        //首先获取此信息片是否有非结构化数据信息，
                        Object dcontent = srcInfo.getMainstruct().get("dcontent");
                        //如果字段信息存在的话，则将数据拷贝下来
                        if (dcontent != null && ((byte[]) dcontent).length > 1) {
                            //*如果非结构化数据存在
                            byte[] dcondent = (byte[]) srcInfo.getMainstruct().get("dcontent");
                            String extension = (String) srcInfo.getMainstruct().get("dformat");
                            //创建非结构化对象
                            String filepath = Utils.TEMP_DIR + "tmpdata" + File.separator + String.valueOf(System.currentTimeMillis()) + "." + extension;
                            //将信息片中的数据导出至临时文件中
                            boolean loadUnstruData = OISEditorProcessor.loadUnstruData(dcondent, filepath, InfoSnippetHelper.getTimeperiodId(srcInfo));
                            unstruData = new UnstruData();
                            //设置属性
                            if (loadUnstruData) {
                                unstruData.setFormat(extension);
                                unstruData.setPath(filepath);
                                unstruData.setSize(OFileTool.getFileSize(filepath));
                                //设置目标信息片中文件对象
                                destInfo.setUnstruData(unstruData);
                            } else {
                                //创建一个空的非结构化数据对象
                                destInfo.setUnstruData(createDefaultUnstruData(destInfo));
                            }
                        } else {
                            //创建一个空的非结构化数据对象
                            destInfo.setUnstruData(createDefaultUnstruData(destInfo));
                        }
                    } else {
                        //直接设置非结构化数据
                        destInfo.setUnstruData(unstruData);
                    }
                } else { //非结构化数据源数据并不支持目的类型，创建一个空的非结构化数据对象
                    destInfo.setUnstruData(createDefaultUnstruData(destInfo));
                }
            } else { //源数据没有非结构化数据，创建一个空的非结构化数据对象
                destInfo.setUnstruData(createDefaultUnstruData(destInfo));
            }
        }
        //文件路径是否为空
        if (destInfo.getUnstruData() != null && destInfo.getUnstruData().getPath() != null) {
            listTemp.add(destInfo.getUnstruData().getPath());
        }
        return listTemp;
    }

    /**
     * 创建一个非结构化数据对象
     *
     * @param info
     * @return
     */
    public static UnstruData createDefaultUnstruData(InfoSnippet info) {
        // Reads the "dcontent" template: dformat is its format text before the first ':', and
        // extname is the best format computed from the full text, e.g. "word:docx" gives "word".
        // That text must contain ':' or substring fails. Without a dcontent template all three
        // values stay empty.
        if (info == null) {
            return null;
        }
        //获取info模板
        Istemplate istpl = info.getIstemplate();
        //获取主结构
        List<Mainstructtpl> mtpls = istpl.getMainstructtples();
        String dformat = "";
        String extname = "";
        String dstyle = "";
        for (int i = 0; i < mtpls.size(); i++) {
            if (mtpls.get(i).getDname().equals("dcontent")) {
                dformat = mtpls.get(i).getDformat();
                dformat = dformat.substring(0, dformat.indexOf(":"));
                extname = InfoSnippetHelper.calcuBestFormat(mtpls.get(i).getDformat());
                dstyle = mtpls.get(i).getDstyle();
                break;
            }
        }
        return createUnstruData(info, dformat, dstyle, extname);
    }

    /**
     * 创建一个非结构化数据对象
     *
     * @param info
     * @param dformat
     * @return
     */
    public static UnstruData createDefaultUnstruData(InfoSnippet info, String dformat) {
        // Variant where the caller's dformat serves as both the format name and the extension.
        if (info == null) {
            return null;
        }
        //获取info模板
        Istemplate istpl = info.getIstemplate();
        //获取主结构
        List<Mainstructtpl> mtpls = istpl.getMainstructtples();
        String dstyle = "";
        for (int i = 0; i < mtpls.size(); i++) {
            if (mtpls.get(i).getDname().equals("dcontent")) {
                dstyle = mtpls.get(i).getDstyle();
                break;
            }
        }
        return createUnstruData(info, dformat, dstyle, dformat);
    }

    /**
     * 根据参数创建非结构化数据对象
     *
     * @param info
     * @param dformat 来源于templatejson的dformat中对于Office文档的定义
     * @param dstyle
     * @param extname
     * @return
     */
    public static UnstruData createUnstruData(InfoSnippet info, String dformat, String dstyle, String extname) {
        //创建一个高兼容的非结构化数据对象
        UnstruData unstrcData = new UnstruData();
        // A non-empty dstyle means the stored dcontent bytes are written into a new document made
        // by createNewDocument(dformat), so dcontent must be a byte array. Errors are logged and
        // leave the object without a format or path.
        if (!dstyle.isEmpty()) { //需要将dcontent写回数据
            //将dcontent写回文件
            byte[] dcondent = (byte[]) info.getMainstruct().get("dcontent");
            //打开文件流
            FileOutputStream writer = null;
            try {
                String newfilepath = createNewDocument(dformat);
                try {
                    writer = new FileOutputStream(newfilepath);
                    writer.write(dcondent);
                    writer.flush();
                    //为非结构化数据赋值：新文档没有扩展名（非Office格式）时取extname
                    String ext = OFileTool.getExtensionName(newfilepath);
                    unstrcData.setFormat(ext.isEmpty() ? extname : ext);
                    unstrcData.setSize(OFileTool.getFileSize(newfilepath));
                    unstrcData.setPath(newfilepath);
                } catch (Exception ex) {
                    log.error(ex.getMessage());
                } finally {
                    try {
                        if (writer != null) {
                            writer.close();
                        }
                    } catch (IOException ex) {
                        log.error(ex.getMessage());
                    }
                }
            } catch (Exception ex) {
                log.error(ex.getMessage());
            }
        } else { //不存在dcontent，直接赋值
            // Without dstyle, office formats get a blank copy of the config template with its real
            // extension and size.
            if (dformat.equals("word")
                    || dformat.equals("excel")
                    || dformat.equals("ppt")) { //如果是这几种格式
                String filepath = createNewDocument(dformat);
                //为非结构化数据赋值
                unstrcData.setFormat(OFileTool.getExtensionName(filepath));
                unstrcData.setSize(OFileTool.getFileSize(filepath));
                unstrcData.setPath(filepath);
            } else {
                //如果所创建类型是html，则格式应该为htmlx
                if (extname.equals("html")) {
                    extname = "htmlx";
                }
                // Other formats get no file: format extname with "html" changed to "htmlx", size 0
                // and no path.
                unstrcData.setFormat(extname);
                unstrcData.setSize(0L);
            }
        }
        return unstrcData;
    }

    /**
     * 删除临时文件
     *
     * @param tempFilePathList
     * @return
     */
    public static boolean deleteTempFiles(List<String> tempFilePathList) {
        // A null list counts as success. Each path is still tried after a failure, and the result
        // is false if any deletion failed.
        boolean delete = true;
        if (tempFilePathList == null) {
            return delete;
        }
        for (int i = 0; i < tempFilePathList.size(); i++) {
            boolean deleteDirectory = OFileTool.deleteDirectory(tempFilePathList.get(i));
            if (!deleteDirectory) {
                delete = false;
            }
        }
        return delete;
    }

    /**
     * 获取用户类型的注释
     *
     * @param oldanno
     * @return
     */
    public static List<Annotation> transferUserAnnotation(List<Annotation> oldanno) {
        // Keeps only annotations assigned by the user. Every annotation must have a type, because
        // equals is called on it.
        List<Annotation> ret = new ArrayList<>();
        for (Annotation anno : oldanno) {
            if (anno.getType().equals(AssignType.USER)) {
                ret.add(anno);
            }
        }
        return ret;
    }

    /**
     * 判断数据类型和声明的类型是否匹配
     *
     * @param data 数据
     * @param type 声明的类型
     * @return 如果匹配返回true否则返回false
     */
    private static boolean isDataAndTypeConsistent(Object data, String type) {
        // type must not be null. "password" is checked like "string", float accepts Float or
        // Double, and list requires an ArrayList in particular. Unknown types give false, so
        // tranferISData then calls changeFieldDataType for them.
        if (type.equals("string") || type.equals("password")) {
            return (data instanceof String);
        } else if (type.equals("long")) {
            return (data instanceof Long);
        } else if (type.equals("int")) {
            return (data instanceof Integer);
        } else if (type.equals("float")) {
            return (data instanceof Float || data instanceof Double);
        } else if (type.equals("binary")) {
            return (data instanceof byte[]);
        } else if (type.equals("datetime")) {
            return (data instanceof java.util.Date);
        } else if (type.equals("boolean")) {
            return (data instanceof Boolean);
        } else if (type.equals("list")) {
            return (data instanceof ArrayList);
        } else if (type.equals("object")) {
            return (data instanceof MainStruct);
        }
        return false;
    }

    /**
     * 获取路径对应的名称值
     *
     * @param path
     * @return
     */
    public static String getNodeNameByPath(String path) {
        // Returns the third "-" segment, e.g. "a-b-c-d" gives "c". The path needs at least three
        // segments, because split never returns null.
        String[] names = path.split("-");
        if (names == null) {
            return null;
        }
        return names[2];
    }

    /**
     * 按照原始格式导出
     *
     * @param is
     * @param filepath
     */
    public static void exportIsByOriginalFormat(InfoSnippet is, String filepath) {

        // With unstructured data, the stored bytes are written to filepath. An ".htmlx" target is
        // instead unpacked and its text saved as a .txt beside filepath. Without unstructured
        // data, the fields are dumped as text into the .txt name.
        if (InfoSnippetHelper.isEnableUnstrucData(is.getIstemplate())) {
            Object dcontent = is.getMainstruct().get("dcontent");
            if (dcontent != null) {
                byte[] unstrucByte = (byte[]) dcontent;
                if (unstrucByte.length > 1) {
                    if (filepath.endsWith(".htmlx")) {
                        File htmlfile = null;
                        // The archive first goes to a temp file named by milliseconds.
                        String tempDepresspath = Utils.TEMP_DIR + String.valueOf(System.currentTimeMillis()) + ".htmlx";
                        OISEditorProcessor.loadUnstruData(unstrucByte, tempDepresspath, InfoSnippetHelper.getTimeperiodId(is));
                        // 将文件进行解压
                        // 解压为htmlx目录
                        File fileZip = new File(tempDepresspath);
                        if (fileZip.exists()) {
                            try {
                                // Unpacks into TEMP_DIR plus the archive name up to its first dot,
                                // e.g. "123.htmlx" gives TEMP_DIR/123, and the archive is then
                                // deleted.
                                String unpackSrc = Utils.TEMP_DIR + fileZip.getName().substring(0, fileZip.getName().indexOf("."));
                                ZipUtils.unZipFiles(unpackSrc + "/", tempDepresspath);
                                fileZip.delete();
                                // 遍历获取文件路径
                                File[] listFiles = new File(unpackSrc).listFiles();
                                // The first file whose name after its first dot is exactly "html"
                                // is taken. "index.html" matches, while "a.b.html" gives "b.html"
                                // and does not.
                                for (File file : listFiles) {
                                    String filename = file.getName();
                                    if (filename.substring(filename.indexOf(".") + 1, filename.length()).equals("html")) {
                                        htmlfile = file;
                                        break;
                                    }
                                }

                                // 解压html文件中的文字部分为txt文档
                                String txtFilepath = filepath.substring(0, filepath.lastIndexOf(".")) + TEXT_FORMAT;
                                parseHtmlToTxt(htmlfile.getAbsolutePath(), txtFilepath);
                                OFileTool.deleteDirectory(unpackSrc);
                            } catch (Exception ex) {
                                log.error(OriLog.logStack(ex));
                            }
                        }
                    } else {
                        OISEditorProcessor.loadUnstruData(unstrucByte, filepath, InfoSnippetHelper.getTimeperiodId(is));
                    }
                } else { //长度不大于1
                    // For empty content and an ".htmlx" target, an empty .txt is created if it
                    // does not exist; other targets get nothing written.
                    if (filepath.endsWith(".htmlx")) {
                        filepath = filepath.substring(0, filepath.lastIndexOf(".")) + TEXT_FORMAT;
                        File file = new File(filepath);
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            } catch (IOException ex) {
                                log.error(OriLog.logStack(ex));
                            }
                        }
                    }
                }
            } else {//非结构化数据为空
                // With no stored bytes at all, an ".htmlx" target is handled the same way as
                // near-empty content.
                if (filepath.endsWith(".htmlx")) {
                    filepath = filepath.substring(0, filepath.lastIndexOf(".")) + TEXT_FORMAT;
                    File file = new File(filepath);
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException ex) {
                            log.error(OriLog.logStack(ex));
                        }
                    }
                }
            }
        } else {
            // filepath must contain a '.', because its stem is taken with lastIndexOf.
            StringBuilder sb = new StringBuilder();
            List<Mainstructtpl> mainstructtples = is.getIstemplate().getMainstructtples();
            getMainstruct(mainstructtples, is.getMainstruct(), sb);
            OISEditorTool.writeText(sb.toString(), filepath.substring(0, filepath.lastIndexOf(".")) + TEXT_FORMAT);
        }
    }

    /**
     * 将主结构的字段逐行写成"显示名:值"文本
     *
     * @param mainstructtples
     * @param mainstruct
     * @param sb
     */
    private static void getMainstruct(List<Mainstructtpl> mainstructtples, MainStruct mainstruct, StringBuilder sb) {
        // Writes one "showname:value" line per leaf template, each ended by "\r\n". Templates with
        // children produce no line of their own and recurse into the nested structure, which must
        // exist. Null or empty values give "showname:".
        Mainstructtpl tpl = null;
        Object val = null;
        MainStruct subMainstruct = null;
        for (int i = 0; i < mainstructtples.size(); i++) {
            tpl = mainstructtples.get(i);
            // Photo fields are left out of the text export.
            if (tpl.getDname().equals("personphoto")) {
                continue;
            }
            if (tpl.getChildren() != null && tpl.getChildren().size() > 0) {
                subMainstruct = (MainStruct) mainstruct.get(tpl.getDname());
                getMainstruct(tpl.getChildren(), subMainstruct, sb);
            } else {
                sb.append(tpl.getSname());
                sb.append(":");
                val = mainstruct.get(tpl.getDname());
                if (val == null || val.toString().isEmpty()) {
                    sb.append("");
                } else {
                    if (val instanceof Date) {
                        // Birthday dates keep only "yyyy-MM-dd"; other dates use format with its
                        // time part.
                        if (tpl.getDname().equals("birthday")) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            String format = sdf.format(val);
                            sb.append(format);
                        } else {
                            String format = OISEditorTool.format((Date) val);
                            sb.append(format);
                        }
                    } else {
                        sb.append(val);
                    }
                }
                sb.append("\r\n");
            }
        }
    }

    /**
     * 获取html文件中的文字部分，并封装到文本文件
     *
     * @param htmlFilepath
     * @param txtFilepath
     */
    public static boolean parseHtmlToTxt(String htmlFilepath, String txtFilepath) {
        // readText joins the lines without separators. Entities are decoded before tags are
        // stripped, so encoded text such as "&lt;b&gt;" first becomes "<b>" and is then removed
        // too.
        boolean ret = false;
        File htmlfile = new File(htmlFilepath);
        if (!htmlfile.exists()) {
            return ret;
        }
        //获取html信息片
        String htmlText = readText(htmlfile);
        //解码Html
        String orgText = StringEscapeUtils.unescapeHtml(htmlText);
        //去除空格和html标签
        orgText = orgText.replaceAll("<([^>]*)>", "").trim();
        OISEditorTool.writeText(orgText, txtFilepath);
        return ret;
    }

    /**
     * 将文本写入文件中
     *
     * @param text
     * @param filepath
     */
    public static boolean writeText(String text, String filepath) {
        // Writes the text as UTF-8 and replaces any existing file. Returns true only when the
        // write, flush and close all succeeded; the underlying writer is closed again in finally.
        boolean ret = false;
        OutputStreamWriter out = null;
        try {
            File txtFile = new File(filepath);
            out = new OutputStreamWriter(new FileOutputStream(txtFile), "UTF-8");
            BufferedWriter buffer = new BufferedWriter(out);
            buffer.write(text);
            buffer.flush();
            buffer.close();

            ret = true;
        } catch (Exception ex) {
            log.error("write text to file error", ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    log.error("close write text stream failed", ex);
                }
            }
        }
        return ret;
    }

    /**
     * 读取文本文件内容
     *
     * @param file
     * @return
     */
    public static String readText(File file) {
        // Reads the file as UTF-8 and drops line terminators, e.g. "a\nb" becomes "ab". On an
        // error it logs and returns the text read so far.
        StringBuilder ret = new StringBuilder();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                ret.append(line);
            }
            reader.close();
        } catch (Exception ex) {
            log.error("read text from file error", ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    log.error("close read text stream failed", ex);
                }
            }
        }
        return ret.toString();
    }

    /**
     * 创建导出文件的文件名
     *
     * @param is
     * @param isComplete
     * @return
     */
    public static String createExportFileName(InfoSnippet is, boolean isComplete) {
        // A complete export adds ".is". Otherwise unstructured templates add "." plus the main
        // structure's dformat and other templates add ".txt". Characters not allowed by Windows
        // are filtered from the final name.
        String retFileName = "";
        //信息片文件形式
        if (isComplete) {
            retFileName = createIsFileName(is) + "." + ISFILEFORMAT;
        } else { //普通文件形式(查找最接近的格式
//            成熟格式
            if (InfoSnippetHelper.isEnableUnstrucData(is.getIstemplate())) {
                retFileName = createIsFileName(is) + "." + is.getMainstruct().get("dformat");
            } else {
//                非成熟格式
                retFileName = createIsFileName(is) + TEXT_FORMAT;
            }
        }
        retFileName = OFileTool.filterIllegalCharForWindows(retFileName);
        return retFileName;

    }

    /**
     * 根据信息片获取其文件的名称
     *
     * @param is
     * @return
     */
    public static String createIsFileName(InfoSnippet is) {
        // Builds "inhertitle[-label]_localtitle[_serial][_Vversion]" and then drops everything up
        // to and including the first "-". e.g. A, L, T, serial 2, version 1 gives "A-L_T_2_V1" and
        // then "L_T_2_V1". A string without "-" is kept whole, because indexOf gives -1.
        StringBuilder ret = new StringBuilder();
        Property property = is.getProperty();
        ret.append((String) property.get("inhertitle"));

        if (is.getLabel() != null) {
            ret.append("-");
            ret.append(is.getLabel());
        }
        ret.append("_");
        ret.append((String) property.get("localtitle"));
        Object serobj = property.get("serialno");
        //如果不等于零才拼接进name中
        if (serobj != null && !(serobj.toString()).equals("0")) {
            ret.append("_");
            ret.append(property.get("serialno").toString());
        }
        Object verobj = property.get("version");
        //如果版本号不为空才拼接进name中
        if (verobj != null && !(verobj.toString()).isEmpty()) {
            ret.append("_V");
            ret.append(property.get("version").toString());
        }
        String name = ret.toString().substring(ret.toString().indexOf("-") + 1);
        return name;
    }

    public static void setTopicValue(InfoSnippet info, Object value) {
        // Writes value under the template's local-title key, and only when getFieldNames already
        // lists that field; otherwise nothing changes.
        MainStruct maincontent = info.getMainstruct();
        String topicKey = InfoSnippetHelper.getLocalTitleKey(info.getIstemplate());
        for (String fieldName : maincontent.getFieldNames()) {
            if (fieldName.equals(topicKey)) {
                maincontent.put(fieldName, value);
                break;
            }
        }
    }

    /**
     * translate the node name(view) to node path(domain object)
     *
     * @param path the path maybe contains the values that is from view ,we
     * should translate it
     * @return the correct path
     */
    public static String translate(String path) {
        // Level 4 paths translate their parent recursively and append their label. Level 3 paths
        // in the info-category dimension are replaced by the full name of the parent node's config
        // whose simple name matches, or null if none matches. All other paths are returned
        // unchanged.
        int level = PercNodeHelper.getPathLevel(path);
        boolean flag = PercNodeHelper.isInfoCatDimension(path);
        if (level >= 3) {
            if (level == 4) {
                String parent = PercNodeHelper.getParentName(path);
                //the node name may the value that is from view
                String label = PercNodeHelper.getSimpleName(path);
                StringBuilder builder = new StringBuilder(translate(parent));
                builder.append("-").append(label);
                return builder.toString();
            } else {
                if (flag) {
                    String parent = PercNodeHelper.getParentName(path);
                    String key = PercNodeHelper.getSimpleName(path);
                    Percnode node = OISEditorProcessor.getPercNode("", parent, false, 0, 0);
                    String newPath = null;
                    for (Nodeconfig config : node.getConfigs()) {
                        if (PercNodeHelper.getSimpleName(config.getName()).equals(key)) {
                            newPath = config.getName();
                            break;
                        }
                    }
                    return newPath;
                }
            }
        }
        return path;
    }

    /**
     * translate percnode path according to the percpath the return value will
     * be like this: 公共节点-父节点-子节点(当前节点)
     *
     * @param perPath 信息点路径
     * @return
     */
    public static String translatePath(String perPath) {
        // Only life-dimension paths change. Level 3 becomes the node's percclazz plus the last
        // segment. Level 4 becomes the parent node's percclazz, the parent's simple name and the
        // label. Other paths are returned as given.
        int level = PercNodeHelper.getPathLevel(perPath);
        boolean flag = PercNodeHelper.isLifeDimension(perPath);
        String newpath = perPath;
        if (flag) {
            if (level == 3) {
                Percnode node = OISEditorProcessor.getPercNode("", perPath, false, 0, 0);
                newpath = node.getPercclazz() + "-"
                        + perPath.substring(perPath.lastIndexOf("-") + 1, perPath.length());
            } else if (level == 4) {
                String parent = PercNodeHelper.getParentName(perPath);
                String label = PercNodeHelper.getLabel(perPath);
                String parentName = PercNodeHelper.getSimpleName(parent);
                Percnode node = OISEditorProcessor.getPercNode("", parent, false, 0, 0);
                newpath = node.getPercclazz() + "-" + parentName + "-" + label;
            }
        }
        return newpath;
    }

    /**
     * The child takes the parent's frame class and icon before opening, then locks the parent
     * while it is shown.
     */
    public static void showDialogInDialog(OBaseFrame palertdialog, OBaseFrame alertdialog) {
        alertdialog.setFrameClass(palertdialog.getFrameClass());
        alertdialog.setFrameIcon(palertdialog.getFrameIcon());
        alertdialog.open();
        alertdialog.lockFrame(palertdialog);
    }

    /**
     * Exact match against six bracket tokens, so "{a}" returns false; key must not be null.
     */
    public static boolean checkSpecialChars(String key) {
        boolean ret = false;
        if (key.equals("{") || key.equals("[") || key.equals("]") || key.equals("}")
                || key.equals("{}") || key.equals("[]")) {
            ret = true;
        }
        return ret;
    }
}
