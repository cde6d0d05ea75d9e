/*
 * Converts between a one-line node definition of the form "type percnode name(key:value,...)" and
 * a JSONObject holding name, type and the key/value pairs. analyzNodes parses such a line into an
 * object, and getPercStructParam writes an object back into a line.
 */
package com.dordenia.pips.util;

import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.PatternUtils;

import java.util.List;
import java.util.Map;

public class PercStrucParamUtils {
    /**
     *  格式 percclazz percnode 节点名(属性1:xx,属性2:xxx...)
     */
    public static JSONObject analyzNodes(String perc) throws JSONException {
        JSONObject node=new JSONObject();
        // Everything before the first "percnode" becomes the type. A line without "percnode" makes
        // indexOf return -1, and substring then throws.
        String type=perc.substring(0,perc.indexOf("percnode")).trim();
        String nodename= PatternUtils.getMatchedString("(percnode\\s*)(.+)(\\s*$)",perc).trim();

        String nodevals=PatternUtils.getMatchedString("(\\s*\\()(.*)(\\s*\\)\\s*$)",nodename).trim();

        // If the matched text holds no "(", indexOf returns -1 and substring throws.
        nodename=nodename.substring(0,nodename.indexOf("(")).trim();

        List<String > vals=PatternUtils.getValueList(nodevals,',');

        node.put("name",nodename);
        node.put("type",type);
        for(String val:vals){
            // An entry without ":" gives idx -1, so substring(0,-1) throws. Entries with an empty
            // value are skipped below.
            int idx=val.indexOf(":");
            String name=val.substring(0,idx).trim();
            val=val.substring(idx+1).trim();
            if(val.length()==0){ continue;};
            node.put(name,val);
        }
        return node;
    }

    /**
     * 生成格式化的定义行
     */
    public static String getPercStructParam(JSONObject node) throws JSONException {
        StringBuilder ret=new StringBuilder();
        String name=node.getString("name");
        String type=node.getString("type");
        // Removes name and type from the caller's own object, so the node no longer holds them
        // after this call.
        node.remove("name");
        node.remove("type");
        // Types are matched ignoring case, and any type other than connect or access is written as
        // select.
        if(type.equalsIgnoreCase(PipsConstants.CONNECT)) {
            ret.append(PipsConstants.CONNECT+" ");
        }else if(type.equalsIgnoreCase(PipsConstants.ACCESS)){
            ret.append(PipsConstants.ACCESS);
        }else{
            ret.append(PipsConstants.SELECT);
        }
        ret.append(" percnode ").append(name).append("(");
        for(Map.Entry<String,Object> map:node.getMap().entrySet()){
            ret.append(map.getKey()).append(":").append(map.getValue()).append(" ,");
        }
        // Example: name A, type access and {x:1} build "access percnode A(x:1 ," and dropping the
        // comma gives "access percnode A(x:1 )". An empty map ends in "(" and gives "A()".
        if(ret.charAt(ret.length()-1)==','){
            ret.deleteCharAt(ret.length()-1);
        }
        ret.append(")");
        return ret.toString();
    }


}
