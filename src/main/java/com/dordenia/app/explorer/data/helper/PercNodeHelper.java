/*
 * Static helpers for "-"-separated tree paths whose depth is capped: paths starting with the
 * prefix tested by isSementicDimension have at most 3 levels, and all others at most 4. Text
 * beyond the cap stays inside the last segment. getPathLevel drives getSimpleName, getParentName,
 * isLeaf and splitToList, which strip or keep leading segments according to that level. getLabel
 * and getTruePath treat the last part of semantic paths separately.
 */
package com.dordenia.app.explorer.data.helper;

import java.util.ArrayList;
import java.util.List;

public class PercNodeHelper {

    /**
     * Separator between path segments.
     */
    public final static String SUBCHAR="-";

    /**
     * 获取简单名称
     * @param fullName
     * @return
     */
    public static String getSimpleName(String fullName)
    {
        if(fullName==null) return null;
        // Drops level-1 leading segments, e.g. "A-B-C" (level 3) gives "C". "A-B-C-D-E" is capped
        // at level 4 and gives "D-E".
        int level = PercNodeHelper.getPathLevel(fullName);
        for(int i=0;i<level-1;i++)
        {
            fullName = fullName.substring(fullName.indexOf(SUBCHAR)+1,fullName.length());
        }
        return fullName;
    }

    /**
     * 获取路径层级
     * @param path
     *
     */
    public static int getPathLevel(String path)
    {
        // A null path counts as level 1.
        if(path==null) return 1;
        if(isSementicDimension(path))
        {
            // For semantic paths, one segment is level 1. After dropping the first segment, any
            // further "-" means level 3, so "P-A" is 2 and "P-A-B-C" is still 3.
            if(path.split(SUBCHAR).length>=2)
            {
                path = path.substring(path.indexOf(SUBCHAR)+1,path.length());
                if(path.indexOf(SUBCHAR)!=-1)
                    return 3;
                else
                    return 2;
            }
            else
                return 1;
        }
        else
        {
            // Other paths count split segments up to 4. With exactly three, a trailing "-"
            // (dropped by split) reappears after two segments are removed and makes the level 4,
            // so "A-B-C-" gives 4 while "A-B-C" gives 3.
            if(path.split(SUBCHAR).length==3)
            {
                for(int i=1;i<3;i++)
                {
                    path = path.substring(path.indexOf(SUBCHAR)+1,path.length());
                }
                if(path.contains(SUBCHAR))
                    return 4;
                else
                    return 3;
            }
            else if(path.split(SUBCHAR).length>3)
                return 4;
            else
            {
                return path.split(SUBCHAR).length;
            }
        }
    }
    /**
     * 是否是生活内容维度
     * @param path
     *
     */
    public static boolean isLifeDimension(String path)
    {
        if(path==null) return false;
        return path.startsWith("生活内容");
    }

    /*是否是信息类别维度*/
    public static boolean isInfoCatDimension(String path)
    {
        if(path==null) return false;
        return  path.startsWith("信息类别");
    }

    public static boolean isSementicDimension(String path)
    {
        if(path==null) return false;
        return path.startsWith("语义概念");
    }

    /**
     * 获取根节点名称
     * @param fullName
     * @return
     */
    public static String getRootName(String fullName)
    {
        if(fullName==null) return null;
        // A path with no "-", or one starting with "-", is returned whole.
        int index = fullName.indexOf(SUBCHAR);
        if(index<=0)
        {
            return fullName;
        }
        return fullName.substring(0,index);
    }

    /**
     * 获取父节点名称
     * @param fullName
     * @return
     */
    public static String getParentName(String fullName)
    {
        if(fullName==null) return null;
        // Level 1 gives "root". Otherwise the first level-1 segments are rejoined, e.g. "A-B-C"
        // gives "A-B" and "A-B-C-D-E" gives "A-B-C".
        int level = PercNodeHelper.getPathLevel(fullName);
        if(level==1)
            return "root";
        else if(level==2)
            return fullName.substring(0,fullName.indexOf(SUBCHAR));
        else if(level>=3)
        {
            StringBuilder builder = new StringBuilder();
            for(int i=1;i<level;i++)
            {
                builder.append(fullName.substring(0,fullName.indexOf(SUBCHAR)));
                if(i!=level-1)builder.append(SUBCHAR);
                fullName = fullName.substring(fullName.indexOf(SUBCHAR)+1,fullName.length());
            }
            return builder.toString();
        }
        return null;
    }

    public static boolean isLeaf(String path)
    {
        if(path==null||path.isEmpty())
            return false;
        // A path is a leaf when it reaches the cap for its kind: level 3 for semantic paths, level
        // 4 otherwise.
        int level = PercNodeHelper.getPathLevel(path);
        if(isSementicDimension(path)&&level==3)
            return true;
        else if(!isSementicDimension(path)&&level==4)
            return true;
        else
            return false;
    }

    /**
     * 进行分割
     * @param path
     * @return
     */
    public static List<String> splitToList(String path)
    {
        // Peels the last name off as many times as the level, prepending each. "A-B-C" yields "C",
        // then "B", then "A", giving [A, B, C]. The final parent "root" is never added.
        List<String> list = new ArrayList<>();
        int level = PercNodeHelper.getPathLevel(path);
        for(int i=0;i<level;i++)
        {
            String name = getSimpleName(path);
            path = getParentName(path);
            list.add(0,name);
        }
        return list;
    }

    /**
     * 获取真实的树上的显示值
     * @param path
     * @return
     */
    public static String getLabel(String path)
    {
        // For semantic paths, drops the first two segments and keeps the first half of what
        // remains by length. For example, "P-A-B-B" leaves "B-B", whose length 3 halves to 1,
        // giving "B". Other paths use getSimpleName.
        if(PercNodeHelper.isSementicDimension(path))
        {
            for(int i=0;i<2;i++)
            {
                path = path.substring(path.indexOf(SUBCHAR)+1,path.length());
            }
            String label = path.substring(0,path.length()/2);
            return label;
        }
        else
        {
            return getSimpleName(path);
        }
    }

    public static String getTruePath(String path)
    {
        if(PercNodeHelper.isSementicDimension(path))
        {
            String label = getLabel(path);
            // The cut is at the last "-" followed by the label, so that "-" and the label are
            // removed: "语义概念-A-B-B" gives "语义概念-A-B". Without such a "-" the path is kept.
            int cut = path.lastIndexOf(SUBCHAR+label);
            String truePath = cut<0 ? path : path.substring(0,cut);
            return truePath;
        }
        // Non-semantic paths map to their parent name.
        return getParentName(path);
    }
}
