/*
 * Static helpers for the explorer: comparing the parents of two node paths, mapping category
 * constants to display names, reordering elements for a circular layout, formatting dates and
 * reading a path's template. getNewActionTypes chains the template part. getDformat supplies a
 * dformat string, getFileTypes splits it into type names, and each type is kept only if
 * getActionType finds none of its data types in the list of types that cannot be newly created.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.percept.comp.PerceptElement;
import com.dordenia.app.explorer.percept.model.PerceptType;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.sysplat.common.tool.fileType.FileTypeUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExplorerUtil {
    /**
     * whether two paths have the same parent
     */
    public static synchronized boolean isSameParent(String oneSelPathStr,
            String currentPathStr) {
        int oneSelPathLevel = PercNodeHelper.getPathLevel(oneSelPathStr);
        int currentPathLevel = PercNodeHelper.getPathLevel(currentPathStr);

        // Paths at different levels never share a parent. At level 1 both paths are top-level and
        // count as siblings without any parent lookup.
        if (oneSelPathLevel != currentPathLevel) {
            return false;
        }

        if (oneSelPathLevel == currentPathLevel) {
            if (oneSelPathLevel == 1) {
                return true;
            }

            String oneSelPathParent = PercNodeHelper
                    .getParentName(oneSelPathStr);
            String currentPathParent = PercNodeHelper
                    .getParentName(currentPathStr);

            if (oneSelPathParent.equals(currentPathParent)) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    public static String getCategary(String name) {
        // Unknown or null names yield an empty string, not null.
        if ("LIFE_CONTENT".equals(name)) {
            return PerceptType.LIFE_CONTENT.getName();
        } else if ("INFORMATION_CATEGORY".equals(name)) {
            return PerceptType.INFORMATION_CATEGORY.getName();
        } else if ("SEMANTIC_CONCEPT".equals(name)) {
            return PerceptType.SEMANTIC_CONCEPT.getName();
        }
        return "";
    }

    public static boolean isCurrentTimePeriod() {
        return true;
    }

    /**
     * Reorders the list into two alternating runs. A count of 6 gives indices 0,1,3,5,4,2, and a
     * count of 5 gives 0,2,4,3,1. An empty list fails at get(0), so callers must pass at least one
     * element.
     */
    public static List<PerceptElement> putEleOnCircleDESC(
            List<PerceptElement> eles) {
        List<PerceptElement> circle_eles = new ArrayList<PerceptElement>();
        int count = eles.size();
        if (count % 2 == 0) {
            // first point mid
            circle_eles.add(eles.get(0));
            for (int i = 1; i <= count - 1; i += 2) {
                circle_eles.add(eles.get(i));
            }
            // right
            for (int i = count - 2; i > 0; i -= 2) {
                circle_eles.add(eles.get(i));
            }
        } else if (count % 2 == 1) {
            // right
            for (int i = 0; i <= count - 1; i += 2) {
                circle_eles.add(eles.get(i));
            }
            // left
            for (int i = count - 2; i >= 1; i -= 2) {
                circle_eles.add(eles.get(i));
            }
        }
        return circle_eles;
    }

    /**
     * Works like putEleOnCircleDESC but starts from the end. A count of 6 gives 5,4,2,0,1,3, a
     * count of 5 gives 4,2,0,1,3, and a count of 2 gives 1,0. An empty list fails at get(-1).
     */
    public static List<PerceptElement> putEleOnCircleASC(
            List<PerceptElement> eles) {
        List<PerceptElement> circle_eles = new ArrayList<PerceptElement>();
        int count = eles.size();
        if (count % 2 == 0) {
            // at first point on right mid
            circle_eles.add(eles.get(count - 1));
            // right -- the last point
            for (int i = count - 2; i >= 0; i -= 2) {
                circle_eles.add(eles.get(i));
            }
            // only one element don't need do loop
            for (int i = 1; i < count - 1; i += 2) {
                circle_eles.add(eles.get(i));
            }
        } else if (count % 2 == 1) {
            // right
            for (int i = count - 1; i >= 0; i -= 2) {
                circle_eles.add(eles.get(i));
            }
            // left
            for (int i = 1; i <= count - 2; i += 2) {
                circle_eles.add(eles.get(i));
            }
        }
        return circle_eles;
    }

    public static String dateToString(Date dt, String pattern) {
        // The default pattern uses kk, an hour of day from 1 to 24, so midnight prints as 24.
        if (pattern == null)
            pattern = "yyyy/MM/dd kk:mm";
        DateFormat dtFormat = new SimpleDateFormat(pattern);
        return dtFormat.format(dt);
    }

    /**
     * get the data format of the "dcontent" item of the path's template
     */
    public static String getDformat(String oneSelPathStr) {
        int level = PercNodeHelper.getPathLevel(oneSelPathStr);
        // Third-level info-category paths are translated before the template lookup; all other
        // paths are looked up as given.
        if (level == 3 && PercNodeHelper.isInfoCatDimension(oneSelPathStr)) {
            oneSelPathStr = OISEditorTool.translate(oneSelPathStr);
        }
        // The template depends on the currently active time period, so the same path can yield
        // different formats at different times.
        String tpid = OISEditorProcessor.getActiveTimeperiod().getTpid();
        Istemplate infoSnippetFormat = OISEditorProcessor
                .getInfoSnippetFormat(tpid, oneSelPathStr);
        List<Mainstructtpl> mainstructtpls = infoSnippetFormat
                .getMainstructtples();
        String dformat = null;
        // Returns the format of the first dcontent entry, or null when the template has none.
        for (Mainstructtpl mainstructtpl : mainstructtpls) {
            if (mainstructtpl.getDname().equals("dcontent")) {
                dformat = mainstructtpl.getDformat();
                break;
            }
        }
        return dformat;
    }

    public static String[] getFileTypes(String dformat) {
        // Null or empty input returns null rather than an empty array, and getNewActionTypes
        // checks for that.
        if (dformat == null || dformat.equals("")) {
            return null;
        }

        // Each comma-separated entry keeps the text before its first colon, so "a:x,b:y" gives [a,
        // b]. An entry without a colon makes substring throw, because indexOf returns -1.
        String[] strs = dformat.split(",");
        String[] fileTypes = new String[strs.length];
        for (int i = 0; i < strs.length; i++) {
            fileTypes[i] = strs[i].substring(0, strs[i].indexOf(":"));
        }
        return fileTypes;
    }

    public static boolean getActionType(String type) {
        List<String> unableNewTypes = FileTypeUtil.getInstance()
                .getUnableNewTypes();
        List<String> dataTypes = FileTypeUtil.getInstance().getDataTypes(type);
        // A single blocked data type is enough to refuse the whole type.
        for (String dataType : dataTypes) {
            if (unableNewTypes.contains(dataType)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null or empty dformat yields an empty list.
     */
    public static List<String> getNewActionTypes(String dformat) {
        String[] types = getFileTypes(dformat);
        List<String> list = new ArrayList<String>();

        if (types != null) {
            for (int i = 0; i < types.length; i++) {
                if (getActionType(types[i])) {
                    list.add(types[i]);
                }
            }
        }
        return list;
    }
}
