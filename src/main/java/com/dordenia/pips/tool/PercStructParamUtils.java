/*
 * Converts perception-structure statements between text and JSON objects. analyzNodes and
 * getPercStatucParam go in opposite directions for single 'type percnode name(key:value ,...)'
 * statements, and analyzNodes reads every value as a string. analyzePercTemplate splits a template
 * script with SQLUtils.sqlReader and turns each statement into one object. It hands nodeconfig
 * lists to getNodeConfig, which converts attribute values to typed objects, and concept lists to
 * getConcept, which flattens each main concept and its sub-concepts into pairs. All parsing is
 * regex capture through PatternUtils, with no shared state.
 */
package com.dordenia.pips.tool;

import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.ObjectUtils;
import com.dordenia.platform.util.PatternUtils;
import com.dordenia.platform.util.Utils;

import java.util.List;
import java.util.Map;

public class PercStructParamUtils {

    public static JSONObject analyzNodes(String perc) throws JSONException {

        JSONObject node = new JSONObject();
        // 解析形如 select percnode 名称(属性:值 ,属性:值) 的语句，percnode 之前为类型
        if(perc == null || perc.trim().length()== 0){
            return node;
        }
        // Everything before 'percnode' is the type, and the attributes are the text inside the
        // final parentheses. For example, 'connect percnode A(height:2 ,x:y)' gives type
        // 'connect', name 'A', height '2' and x 'y'.
        String type = perc.substring(0, perc.indexOf("percnode")).trim();
        String nodename = PatternUtils.getMatchedString("(percnode\\s*)(.+)(\\s*$)", perc).trim();
        String nodevals = PatternUtils.getMatchedString("(\\s*\\()(.*)(\\s*\\)\\s*$)", nodename).trim();
        nodename = nodename.substring(0, nodename.indexOf("(")).trim();

        List<String> vals = PatternUtils.getValueList(nodevals, ',');
        node.put("name", nodename);
        node.put("type", type);
        for(String val:vals){
            // Each attribute splits at its first colon, so a value may itself contain colons. Both
            // parts are trimmed and kept as strings.
            int idx = val.indexOf(":");
            String name = val.substring(0, idx).trim();
            val = val.substring(idx + 1).trim();
            node.put(name, val);
        }

        return node;
    }

    /**
     * Rebuilds statement text from a node object. The name and type entries are removed from the
     * passed object itself, so the caller's node loses them. Any type other than connect or access
     * is written as select.
     */
    public static String getPercStatucParam(JSONObject node) throws JSONException{
        StringBuilder ret = new StringBuilder();

        String name = node.getString("name");
        String type = node.getString("type");
        node.remove("name");
        node.remove("type");
        if(type.equalsIgnoreCase("connect")){
            ret.append("connect ");
        }else if(type.equalsIgnoreCase("access")){
            ret.append("access");
        }else{
            ret.append("select");
        }
        ret.append(" percnode ").append(name).append("(");
        for(Map.Entry<String,Object> entry:node.getMap().entrySet()){
            ret.append(entry.getKey()).append(":").append(entry.getValue()).append(" ,");
        }
        // 去掉最后一个属性后的逗号
        if(ret.charAt(ret.length()-1) == ','){
            ret.deleteCharAt(ret.length()-1);
        }
        // Only the comma of the trailing ' ,' is dropped, so name A, type access and height 2 give
        // 'access percnode A(height:2 )'. With no other attributes the last character is '(', so
        // the result is 'access percnode A()'.
        ret.append(")");
        return ret.toString();
    }
    /**
     * 解析感知结构模板语句，按 nodeconfig、istemplate、notnull 关键字提取各顶点信息
     */
    public static JSONArray analyzePercTemplate(String val) throws JSONException{
        JSONArray nodes = new JSONArray();
        if(val == null || val.trim().length() ==0){
            return nodes;
        }
        List<String> vals = SQLUtils.sqlReader(val);
        String nodename = null;
        // Each statement is classified by the first keyword found, checked in this order:
        // nodeconfig, concept, istemplate, notnull, then a bare name. Every statement yields one object.
        for(String perc : vals){
            // nodename is reset for each statement so the previous statement's name never carries
            // forward.
            nodename = null;
            JSONObject node = new JSONObject();
            if(PatternUtils.isContains(perc, "\\s+(nodeconfig)")){
                // With both keywords, the nodeconfig list ends at ') concept' and the concept list
                // runs to the closing parenthesis at the end, so nodeconfig must come before
                // concept. For example, 'select percnode A nodeconfig(B,C) concept(...)' gives
                // name A with sub-vertices B and C.
                nodename = PatternUtils.getMatchedString("(percnode\\s*)(.+)(\\s+nodeconfig)", perc).trim();
                String nodeconfs = null;
                if(PatternUtils.isContains(perc, "\\s+(concept)")){
                    nodeconfs = PatternUtils.getMatchedString("(nodeconfig\\s*\\()(.*)(\\s*\\)\\s+concept)", perc).trim();
                    String concept = PatternUtils.getMatchedString("(concept\\s*\\()(.*)(\\s*\\)\\s*$)", perc).trim();
                    node.put("concept", getConcept(concept));
                }else{
                    nodeconfs = PatternUtils.getMatchedString("(nodeconfig\\s*\\()(.*)(\\s*\\)\\s*$)", perc).trim();
                }
                if(nodeconfs != null){
                    node.put("nodeconfig", getNodeConfig(nodeconfs));
                }
            }else if(PatternUtils.isContains(perc, "\\s+(concept)")){
                // A vertex with concepts and no sub-vertices, as written for a second-level vertex.
                nodename = PatternUtils.getMatchedString("(percnode\\s*)(.+)(\\s+concept)", perc).trim();
                String concept = PatternUtils.getMatchedString("(concept\\s*\\()(.*)(\\s*\\)\\s*$)", perc).trim();
                node.put("concept", getConcept(concept));
            }else if(PatternUtils.isContains(perc, "\\s+(istemplate)")){
                // The label clause is captured and then cut off the statement first, so the
                // istemplate value can still be matched up to the closing parenthesis at the end.
                if(PatternUtils.isContains(perc, "\\s+(label)")){
                    String label = PatternUtils.getMatchedString("(label\\s*\\()(.*)(\\s*\\)\\s*$)", perc).trim();
                    perc = PatternUtils.getMatchedString("(^)(.*)(\\s+label)", perc).trim();
                    node.put("label", label);
                }
                nodename = PatternUtils.getMatchedString("(percnode\\s*)(.+)(\\s+istemplate)", perc).trim();
                String istemplate = PatternUtils.getMatchedString("(istemplate\\s*\\()(.*)(\\s*\\)\\s*$)", perc).trim();
                node.put("istemplate", istemplate);
            }else if(PatternUtils.isContains(perc, "\\s+(notnull)")){
                // The notnull keyword carries no value and is stored as true.
                nodename = PatternUtils.getMatchedString("(percnode\\s*)(.+)(\\s*notnull)", perc).trim();
                node.put("notnull", true);
            }else {
                // A statement with none of the keywords contributes only its name: everything
                // after 'percnode'.
                nodename = PatternUtils.getMatchedString("(percnode\\s*)(.+)(\\s*$)", perc).trim();
            }

            if(nodename != null){
                node.put("name", nodename);
            }
            nodes.put(node);
        }
        return nodes;
    }
    /**
     * 解析下级顶点列表，各项形如 名称(属性:值 属性:值)，或只有名称
     */
    private static JSONArray getNodeConfig(String text) throws JSONException{
        JSONArray configlist = new JSONArray();
        if(text == null || text.trim().length() == 0){
            return configlist;
        }
        // Items are split on commas. An item with '(' after its first character is a named vertex
        // with attributes; any other item, including one starting with '(', is stored whole and
        // untrimmed as the name.
        List<String> strlist = PatternUtils.getValueList(text, ',');
        String name = "";
        for(String config : strlist){
            JSONObject conf = new JSONObject();
            int idx = config.indexOf("(");
            name = "";
            if(idx > 0){
                name = config.substring(0, config.indexOf("(")).trim();
                config = PatternUtils.getMatchedString("(\\s*\\()(.*)(\\s*\\)\\s*$)", config);
                conf.put("name", name);
                // Attributes inside the parentheses are separated by whitespace, not commas, and
                // each splits at its first colon. Empty values are skipped. The rest is typed by
                // PatternUtils.getCommonType and converted by ObjectUtils.ConvertString after
                // single quotes are trimmed, so B(height:2 property:'x') gives name B, height
                // converted per its detected type, and property x.
                List<String> vals = Utils.changeStringToList(config, "\\s+");
                for(String val: vals){
                    int valIdx = val.indexOf(":");
                    String p = val.substring(0,valIdx).trim();
                    String v = val.substring(valIdx+1).trim();
                    if(v.length() == 0){
                        continue;
                    }
                    String type = PatternUtils.getCommonType(v);
                    conf.put(p, ObjectUtils.ConvertString(p, PatternUtils.trim(v, "'"), type));
                }
            }else{
                conf.put("name", config);
            }
            configlist.put(conf);
        }
        return configlist;
    }
    /**
     * 解析细分概念列表，各项形如 主概念(细分概念,细分概念)
     */
    private static JSONArray getConcept(String text) throws JSONException{
        JSONArray conceptlist = new JSONArray();
        if(text == null || text.trim().length() == 0){
            return conceptlist;
        }
        // Parentheses become square brackets before splitting. Each group is then read as a main
        // name before '[' and a sub-concept list inside the brackets.
        text = text.replace("(", "[").replace(")", "]");

        List<String> strlist = PatternUtils.getValueList(text, ',');
        String name = "";
        String vals = "";
        for(String concept : strlist){
            name = concept.substring(0, concept.indexOf("[")).trim();
            vals = PatternUtils.getMatchedString("(\\s*\\[)(.*)(\\s*\\])", concept).trim();
            List<String> vallist = PatternUtils.getValueList(vals, ',');
            // Each sub-concept becomes its own main/sub pair, so a group M[x,y] yields {main:M,
            // sub:x} and {main:M, sub:y}.
            for(String val:vallist){
                JSONObject obj = new JSONObject();
                obj.put("main", name);
                obj.put("sub", val.trim());
                conceptlist.put(obj);
            }
        }
        return conceptlist;
    }
}
