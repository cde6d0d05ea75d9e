/*
 * Static helpers that read settings from an Istemplate and values from an InfoSnippet's MainStruct
 * and Property maps. Template checks scan the template's main-structure, property, annotation,
 * relation and list template lists for an entry with a given dname, while snippet readers fetch
 * fields by fixed keys. Dotted keys such as "a.b.c" are walked one segment per nesting level, both
 * through nested MainStruct values and through Mainstructtpl children. Format strings are
 * comma-separated entries shaped like "x:a/b", parsed by calcuBestFormat and isFormatMatch. No
 * state is shared, so each method works only on its arguments.
 */
package com.dordenia.app.explorer.data.helper;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.istpl.Annotationtpl;
import com.dordenia.app.explorer.data.istpl.Islisttpl;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.data.istpl.Propertytpl;
import com.dordenia.app.explorer.data.istpl.Relationtpl;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.util.log.OriLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class InfoSnippetHelper {
    protected static Logger log = OriLog.getLogger(InfoSnippetHelper.class);

    /**
     * Finds a property template whose dname is "localtitle" and returns the word inside the first
     * parenthesised group of its value rule, e.g. valrule "x(title)y" gives "title". If a matching
     * rule has no "(word)" group, the scan goes on to later properties. Returns null for a null
     * template or when no match yields a group.
     */
    public static String getLocalTitleKey(Istemplate istemplate)
    {
        if(istemplate==null) return null;
        List<Propertytpl> propertytples =  istemplate.getPropertytples();
        for(Propertytpl protpl:propertytples)
        {
            String dname = protpl.getDname();
            if(dname.equals("localtitle"))
            {
                String valrule = protpl.getValrule();
                Pattern pattern = Pattern.compile("\\(\\w+\\)");
                Matcher matcher = pattern.matcher(valrule);
                if(matcher.find())
                {
                    String localtitle = matcher.group();
                    // Strips the parentheses that group() keeps.
                    return localtitle.substring(1,localtitle.length()-1);
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getLocalTitleKey, but for the "destpersonname" property.
     */
    public static String getDestPersonnameKey(Istemplate istemplate)
    {
        if(istemplate==null) return null;
        List<Propertytpl> propertytples =  istemplate.getPropertytples();
        for(Propertytpl protpl:propertytples)
        {
            String dname = protpl.getDname();
            if(dname.equals("destpersonname"))
            {
                String valrule = protpl.getValrule();
                Pattern pattern = Pattern.compile("\\(\\w+\\)");
                Matcher matcher = pattern.matcher(valrule);
                if(matcher.find())
                {
                    String localtitle = matcher.group();
                    return localtitle.substring(1,localtitle.length()-1);
                }
            }
        }
        return null;
    }

    /**
     * True when any main-structure template entry is named "version". isEnableSerialno and
     * isEnableUnstrucData do the same for "serialno" and "dcontent". The template must not be
     * null.
     */
    public static boolean isEnableVersion(Istemplate istemplate)
    {
        List<Mainstructtpl> mainstructtples = istemplate.getMainstructtples();
        for(Mainstructtpl mainstruc:mainstructtples)
        {
            if(mainstruc.getDname().equals("version"))
                return true;
        }
        return false;
    }

    public static boolean isEnableSerialno(Istemplate istemplate)
    {
        List<Mainstructtpl> mainstructtples = istemplate.getMainstructtples();
        for(Mainstructtpl mainstruc:mainstructtples)
        {
            if(mainstruc.getDname().equals("serialno"))
                return true;
        }
        return false;
    }

    public static boolean isEnableUnstrucData(Istemplate istemplate)
    {
        List<Mainstructtpl> mainstructtples = istemplate.getMainstructtples();
        for(Mainstructtpl mainstruc:mainstructtples)
        {
            if(mainstruc.getDname().equals("dcontent"))
                return true;
        }
        return false;
    }

    /**
     * A null annotation list and an empty one both count as disabled.
     */
    public static boolean isEnableAnnotation(Istemplate istemplate)
    {
        List<Annotationtpl> annotationtples = istemplate.getAnnotationtples();
        if(annotationtples==null||annotationtples.isEmpty())
            return false;
        else
            return true;
    }

    /**
     * Only the first relation template whose type equals the literal decides the result, through
     * its isValid flag. With no such relation the result is false.
     */
    public static boolean isEnableUserRelation(Istemplate istemplate)
    {
        boolean enableUser = false;
        List<Relationtpl> relationtples = istemplate.getRelationtples();
        for(int i=0;i<relationtples.size();i++)
        {
            Relationtpl rel = relationtples.get(i);
            if(rel.getType().equals("用户自设"))
            {
                enableUser = rel.isValid();break;
            }
        }
        return enableUser;
    }

    /**
     * Returns the dformat string of the "dcontent" entry, which getBestFormat passes to
     * calcuBestFormat. Null when the template is null or has no such entry.
     */
    public static String getEnableUnstrucTypes(Istemplate istpl)
    {
        if(istpl==null) return null;
        List<Mainstructtpl> mainstructtples = istpl.getMainstructtples();
        for(Mainstructtpl mainstruct:mainstructtples)
        {
            if(mainstruct.getDname().equals("dcontent"))
            {
                return mainstruct.getDformat();
            }
        }
        return null;
    }

    public static String getPathInhertitle(InfoSnippet info)
    {
        Property property = info.getProperty();
        return  (String)property.get("inhertitle");
    }

    public static String getPathInfocat(InfoSnippet info)
    {
        Property property = info.getProperty();
        String infocat = (String)property.get("infocat");
        String inhertitle = (String)property.get("inhertitle");
        return infocat;
    }

    /**
     * Drops the last "-" segment of the infocat property, e.g. "A-B-C" gives "A-B". The value must
     * contain at least one "-".
     */
    public static String getParentPathInfocat(InfoSnippet info)
    {
        Property property = info.getProperty();
        String infocat = (String)property.get("infocat");
        infocat = infocat.substring(0,infocat.lastIndexOf("-"));
        return infocat;
    }

    /**
     * Joins the items of the "semantic" JSON array with commas, e.g. ["a","b"] gives "a,b". A
     * missing property gives an empty string.
     */
    public static String getPathSemantic(InfoSnippet info)
    {
        Property property = info.getProperty();
        Object semobj = property.get("semantic");
        if(semobj==null) return "";
        StringBuilder ret = new StringBuilder();
        JSONArray jsonsem = (JSONArray) semobj;
        ArrayList<String> list = (ArrayList<String>) jsonsem.getList();
        for(int i=0;i<list.size();i++)
        {
            String item = list.get(i);
            ret.append(item);
            if(i<list.size()-1)
                ret.append(",");
        }
        return ret.toString();
    }

    /**
     * Reads the main-structure field named by getLocalTitleKey. Strings are returned as they are,
     * and dates are formatted with the pattern below. A missing snippet, struct, template or
     * field, or any other value type, gives "".
     */
    public static String getLocalTitleByInfo(InfoSnippet info)
    {
        String ret ="";
        if(info==null) return "";
        MainStruct mainStruct = info.getMainstruct();
        if(mainStruct==null) return "";
        if(info.getIstemplate()==null) return "";
        String localtitleKey = InfoSnippetHelper.getLocalTitleKey(info.getIstemplate());
        for(String fieldName:mainStruct.getFieldNames())
        {
            if(fieldName.equals(localtitleKey))
            {
                Object value = mainStruct.get(fieldName);
                if(value instanceof String)
                    ret = (String)value;
                else if(value instanceof Date)
                {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.US);
                    ret = format.format((Date)value);
                }
            }
        }
        return ret;
    }

    /**
     * A "dformat" field holding a non-string value, null included, yields "html". Without the
     * field the result is "".
     */
    public static String getDFormatByInfo(InfoSnippet info){
        String ret = "";
        MainStruct maincontent = info.getMainstruct();
        for(String fieldName:maincontent.getFieldNames())
        {
            if(fieldName.equals("dformat"))
            {
                Object value = maincontent.get(fieldName);
                if(value instanceof String)
                    ret = (String)value;
                else
                    ret = "html";
            }
        }
        return ret;
    }

    /**
     * The serialno field must hold an Integer or null, since the value is cast. Without the field
     * the result is null.
     */
    public static Integer getSerialnoByInfo(InfoSnippet info)
    {
        Integer ret = null;
        MainStruct mainStruct = info.getMainstruct();
        for(String fieldName:mainStruct.getFieldNames())
        {
            if(fieldName.equals("serialno"))
            {
                Integer value = (Integer)mainStruct.get(fieldName);
                return value;
            }
        }
        return ret;
    }

    public static String getVersionByInfo(InfoSnippet info)
    {
        Object version = info.getMainstruct().get("version");
        if(version==null) return null;
        return version.toString();
    }

    public static String getTimeperiodId(InfoSnippet is)
    {
        if(is==null||is.getProperty()==null||is.getProperty().get("timeperiod")==null) return null;
        return (String)is.getProperty().get("timeperiod");
    }

    /**
     * Unlike getDFormatByInfo, a missing or null dformat gives null rather than a fallback. A
     * present value must be a String.
     */
    public static String getUnstrucFormat(InfoSnippet info)
    {
        Object dformat = info.getMainstruct().get("dformat");
        if(dformat==null)  return null;
        String format  = (String)dformat;
        return format;
    }

    /**
     * Returns the part of the "dcontent" entry's dstyle after its first ".", e.g. "a.b" gives "b".
     * With no ".", indexOf gives -1, so the cut starts at 0 and the whole string is returned. A
     * null or empty dstyle lets the scan go on to later entries, and "" is the final fallback.
     */
    public static String getUnstrucTplDstyle(Istemplate istemplate)
    {
        List<Mainstructtpl> mainstructtples = istemplate.getMainstructtples();
        for(Mainstructtpl maintpl:mainstructtples)
        {
            if(maintpl.getDname().equals("dcontent"))
            {
                String dstyle = maintpl.getDstyle();
                if(dstyle!=null&&!dstyle.isEmpty())
                    return dstyle.substring(dstyle.indexOf(".")+1,dstyle.length());
            }
        }
        return "";
    }

    /**
     * Display name (sname) of the first list template whose dname matches. Null when nothing
     * matches or the template is null.
     */
    public static String getIsListtplName(Istemplate istpl,String dname)
    {
        if(istpl==null) return null;
        List<Islisttpl> listtpls = istpl.getIslisttples();
        for(Islisttpl tpl:listtpls)
        {
            if(tpl.getDname().equals(dname))
            {
                return tpl.getSname();
            }
        }
        return null;
    }

    /**
     * Walks a dotted key through nested structures. For "a.b.c", the value of "a" must be a
     * MainStruct, then its "b" must be one too, and the value under "c" is returned. Any
     * intermediate value that is not a MainStruct, null included, ends with null.
     */
    public static Object getFieldData(String key, InfoSnippet is)
    {
        String[] subkeys = key.split("\\.");
        Object val = null;
        MainStruct tempStruct = is.getMainstruct();
        for(int i=0;i<subkeys.length;i++)
        {
            val = tempStruct.get(subkeys[i]);
            if(i==subkeys.length-1) break;
            if(!(val instanceof MainStruct))
            {
                return null;
            }
            tempStruct = (MainStruct)val;
        }
        return val;
    }

    /**
     * Returns the structure that holds the key's last segment, not the value itself. For "a.b" it
     * returns the MainStruct stored under "a", if that contains "b". A missing segment or an
     * intermediate non-MainStruct value gives null.
     */
    public static MainStruct getMainStruct(String key,MainStruct mainStruct)
    {
        MainStruct tempStruct = mainStruct;
        String[] subkeys = key.split("\\.");
        for(int i=0;i<subkeys.length;i++)
        {
            boolean contains = tempStruct.containsKey(subkeys[i]);
            if(!contains)
                return null;
            if(i==subkeys.length-1)
                return tempStruct;
            Object struct = tempStruct.get(subkeys[i]);
            if(struct==null||!(struct instanceof MainStruct))
            {
                return null;
            }
            tempStruct = (MainStruct)struct;
        }
        return null;
    }

    /**
     * Like getMainStruct, but builds the path instead of failing, and returns the structure that
     * holds the last segment.
     */
    public static MainStruct createMainStruct(String key,MainStruct mainStruct)
    {
        MainStruct tempStruct = mainStruct;
        String[] subkeys = key.split("\\.");
        for(int i=0;i<subkeys.length;i++)
        {
            boolean contains = tempStruct.containsKey(subkeys[i]);
            if(!contains)
            {
                // add the missing key, then handle the same sub key again
                tempStruct.put(subkeys[i],null);
                // The retry relies on containsKey finding a key once it has been put with a null
                // value.
                i--;continue;
            }
            if(i==subkeys.length-1)
                return tempStruct;
            Object struct = tempStruct.get(subkeys[i]);
            // An intermediate null or non-MainStruct value is replaced by a new empty MainStruct,
            // so any earlier value under that key is lost. Example: on an empty root, "a.b" puts
            // "a" as null, replaces it with a new MainStruct and descends. It then puts "b" as
            // null inside it and returns that inner structure.
            if(struct==null||!(struct instanceof MainStruct))
            {
                tempStruct.put(subkeys[i],new MainStruct());
                tempStruct = (MainStruct)tempStruct.get(subkeys[i]);continue;
            }
            tempStruct = (MainStruct)struct;
        }
        return null;
    }

    /**
     * Matches the key's first segment among the list's dnames, then recurses into that entry's
     * children with the rest of the key, e.g. "a.b" looks up "b" among the children of "a". Null
     * for empty input or when a segment matches nothing.
     */
    public static Mainstructtpl getMainStructTpl(String key,List<Mainstructtpl> list)
    {
        if(key==null||key.isEmpty()||list==null||list.isEmpty()) return null;
        String[] subkeys = key.split("\\.");
        for(int i=0;i<list.size();i++)
        {
            if(list.get(i).getDname().equals(subkeys[0]))
            {
                if(subkeys.length==1)
                {
                    return list.get(i);
                }
                else
                {
                    key = key.substring(key.indexOf(".")+1,key.length());
                    return getMainStructTpl(key,list.get(i).getChildren());
                }
            }
        }
        return null;
    }

    /**
     * Iterative form of the same walk, returning the sname of the last segment's template, or ""
     * when it is not found. After each matched segment, the search moves on to that entry's
     * children.
     */
    public static String getFieldShowName(String key,List<Mainstructtpl> structTpls)
    {
        if(key==null||key.isEmpty()||structTpls==null||structTpls.isEmpty()) return "";
        String[] subkeys = key.split("\\.");
        for(int i=0;i<subkeys.length;i++)
        {
            for(int j=0;j<structTpls.size();j++)
            {
                if(!structTpls.get(j).getDname().equals(subkeys[i])) continue;
                if(i==subkeys.length-1)
                {
                    return structTpls.get(j).getSname();
                }
                else
                {
                    structTpls = structTpls.get(j).getChildren();
                    break;
                }
            }
        }
        return "";
    }

    /**
     * Uses the main-structure templates of the snippet's own template. Only a null snippet is
     * caught here.
     */
    public static String getFieldShowName(String key,InfoSnippet info)
    {
        if(info==null)
            return "";
        return InfoSnippetHelper.getFieldShowName(key,info.getIstemplate().getMainstructtples());
    }

    /**
     * Returns the value under the last segment of a dotted key, e.g. "a.b" gives the "b" value
     * inside the MainStruct under "a". Null when an intermediate value is not a MainStruct.
     */
    public static Object getValueFromMainStruct(String key,MainStruct mainStruct)
    {
        MainStruct tempStruct = mainStruct;
        String[] subkeys = key.split("\\.");
        for(int i=0;i<subkeys.length;i++)
        {
            Object struct = tempStruct.get(subkeys[i]);
            if(i==subkeys.length-1)
                return tempStruct.get(subkeys[i]);
            if(!(struct instanceof MainStruct))
                return null;
            tempStruct = (MainStruct)struct;
        }
        return null;
    }

    /**
     * Null when there is no template or no "dcontent" entry. Otherwise returns the first extension
     * from that entry's dformat.
     */
    public static String getBestFormat(Istemplate istpl)
    {
        if(istpl==null|| !isEnableUnstrucData(istpl)) return null;
        String format = calcuBestFormat(getEnableUnstrucTypes(istpl));
        return format;
    }

    /**
     * Takes the first comma-separated entry and returns the text after its ":" up to the first
     * "/", e.g. "x:pdf/docx,y:png" gives "pdf". Without ":" the cut starts at index 0, so
     * "pdf/docx" also gives "pdf". dformat must not be null.
     */
    public static String calcuBestFormat(String dformat)
    {
        String[] formats = dformat.split(",");
        String format = formats[0];
        if(format.contains("/"))
            format = format.substring(format.indexOf(":")+1,format.indexOf("/"));
        else
            format = format.substring(format.indexOf(":")+1,format.length());
        return format;
    }

    /**
     * Case-insensitive check whether extname is among the "/"-separated extensions after the ":"
     * of any comma-separated entry, e.g. "X:PDF/docx" matches " pdf ". Only the two whole strings
     * are trimmed, not each entry.
     */
    public static boolean isFormatMatch(String dformat,String extname)
    {
        dformat = dformat.trim().toLowerCase();
        extname = extname.trim().toLowerCase();
        String[] formats = dformat.split(",");
        for(int i=0;i<formats.length;i++)
        {
            String format=formats[i];
            format = format.substring(format.indexOf(":")+1,format.length());
            String[] subFormats = format.split("/");
            for(int j=0;j<subFormats.length;j++)
            {
                if(subFormats[j].equals(extname))
                    return true;
            }
        }
        return false;
    }

    /**
     * True only when a "version" field holds a non-empty value. The value is cast to String, while
     * isShowSerialno accepts any type through toString.
     */
    public static boolean isShowVersion(InfoSnippet info)
    {
        MainStruct mainstruct = info.getMainstruct();
        String[]  fieldNames = mainstruct.getFieldNames();
        for(String fieldName:fieldNames)
        {
            if(fieldName.equals("version"))
            {
                Object verobj = mainstruct.get(fieldName);
                if(verobj!=null&&!((String)verobj).isEmpty())
                {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isShowSerialno(InfoSnippet info)
    {
        MainStruct mainstruct = info.getMainstruct();
        String[] fieldNames = mainstruct.getFieldNames();
        for(String fieldName:fieldNames)
        {
            if(fieldName.equals("serialno"))
            {
                Object verobj = mainstruct.get(fieldName);
                if(verobj!=null&&!verobj.toString().isEmpty())
                {
                    return true;
                }
            }
        }
        return false;
    }
}
