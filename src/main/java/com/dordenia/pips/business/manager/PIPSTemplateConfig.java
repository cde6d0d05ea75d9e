/*
 * Loads a named template's semantic rules, relation rules, IS templates, perc templates and
 * structure parameters into the database of the selected time period, and can also copy those
 * kinds of rows from an earlier time period. loadPIPSTemplate sorts the template's vals by type.
 * compare keeps only new or changed rows. Structure text is merged with the stored text, through
 * analyzePercTemplate, mergeArray and a define-percnode serializer, or through mergeNodes for node
 * select, connect and access statements. Pending renames run first: updatePIPSStructureParams
 * rewrites stored parameter text, then processPercNodeNames renames stored percnode rows and
 * remaps islist references. Table saves run kind by kind and stop at the first returncode other
 * than 1.
 */
package com.dordenia.pips.business.manager;

import com.dordenia.data.service.SQLService;
import com.dordenia.data.util.SQLUtils;
import com.dordenia.pips.business.access.PIPSStrucAccessor;
import com.dordenia.pips.business.system.UserWorkArea;
import com.dordenia.pips.business.timeperiods.PIPSTemplateManager;
import com.dordenia.pips.business.timeperiods.TimeperiodManager;
import com.dordenia.pips.util.PercStrucParamUtils;
import com.dordenia.pips.util.PipsConstants;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.FileUtils;
import com.dordenia.platform.util.ObjectUtils;
import com.dordenia.platform.util.PatternUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps no state of its own besides the shared instance; the time period, the DAO and the buffers
 * all come from UserWorkArea.
 */
public class PIPSTemplateConfig {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PIPSTemplateConfig inst = null;
    
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized PIPSTemplateConfig getInstance(){
        if(inst == null){
            inst = new PIPSTemplateConfig();
        }
        return inst;
    }
    
    /**
     * tplname must name a stored template. isOverType reaches compare only for perctemplate and
     * percstrucparam, where true leaves stored-only nodes out of the merged text. A missing or
     * non-current time period, an empty name, a template without vals or an unopened database each
     * give returncode -3 with a message. An empty name lookup returns the lookup's own JSON
     * unchanged. On success the result carries the template id under result.
     */
    public JSONObject loadPIPSTemplate(String tplname,boolean isOverType) throws Exception{
        OriLog.getLogger(this.getClass()).debug("loadPIPSTemplte==========>");
        JSONObject result = new JSONObject();
        result.put("returncode",1);
        JSONObject selecttp = UserWorkArea.getUserWorkArea().getSelectTimeperiod();
        // Templates may only be loaded into the time period whose current flag is set; any other
        // period is refused before the template is even looked up.
        if(selecttp == null){
            result.put("returncode",-3);
            result.put("returnmsg","无法获取当前选择的时间阶段信息！");
            return result;
        }else if(!selecttp.getBoolean("current")){
            result.put("returncode",-3);
            result.put("returnmsg",selecttp.getString("name")+" 时间阶段不是"+"当前阶段"+"！");
            return result;
        }
        if((tplname == null) || (tplname.length() == 0)){
            result.put("returncode",-3);
            result.put("returnmsg","信息库模板名称不能为空！");
            return result;
        }
        JSONObject cond = new JSONObject();
        cond.put("name",tplname);
        JSONObject ret = PIPSTemplateManager.getInstance().lookPIPSTemplates(cond);
        if(ret.optInt("size")==0){
            return ret;
        }
        // Only the first row found for the name is used.
        JSONObject tpldata = ret.getJSONArray("result").getJSONObject(0);
        // The length checks below treat an empty field as absent, so select, connect, access and
        // cmd are each optional.
        String select = tpldata.optString("select"),connect = tpldata.optString("connect"),access = tpldata.optString("access"),cmd= tpldata.optString("cmd"),id= tpldata.optString("id");
        JSONArray tplvals = tpldata.optJSONArray("vals");
        if((tplvals == null) || (tplvals.length() == 0)){
            result.put("returncode",-3);
            result.put("returnmsg","信息库模板解析失败！");
            return result;
        }
        
        // Every val is sorted by its type into one row list. A perctemplate entry also yields a
        // structure-parameter row of type 1 and status 0, which is compared separately against the
        // stored parameters.
        JSONArray perctemplate = new JSONArray(),relationrule=new JSONArray(),semanticrule=new JSONArray(),istemplate=new JSONArray(),percstrucparam=new JSONArray();
        for(int i=0;i<tplvals.length();i++){
            JSONObject obj = tplvals.getJSONObject(i);
            String type = obj.optString("type");
            // Entries without a type are ignored.
            if(type.length() == 0){
                continue;
            }
            // The template's own type and id are dropped; compare later supplies the id of a
            // matching stored row.
            obj.remove("type");//清除对象
            obj.remove("id");//清除对象
            if(type.equalsIgnoreCase("perctemplate")){
                perctemplate.put(obj);
                JSONObject obj1 = new JSONObject(obj.toElement("obj"));
                obj1.put("type",1);obj1.put("status",0); percstrucparam.put(obj1);
            }else if(type.equalsIgnoreCase("semanticrule")){
                semanticrule.put(obj);
            }else if(type.equalsIgnoreCase("relationrule")){
                relationrule.put(obj);
            }else if(type.equalsIgnoreCase("istemplate")){
                istemplate.put(obj);
                String istpl  = obj.optString("val");
                // For an .xml value the trimmed file content is added under data. A failed read is
                // only logged, and the entry is still saved without data.
                if(istpl.toLowerCase().endsWith(".xml")){
                    try{
                        String data = FileUtils.getConfigData(istpl);
                        if((data != null) && (data.length()>0)){
                            obj.put("data", data.trim());
                        }
                    }catch(Exception e){
                        OriLog.getLogger(this.getClass()).error(OriLog.logStack(e));
                    }
                }
            }
        }
        // Node select, connect and access statements become parameters named nodeselect,
        // nodeconnect and nodeaccess with priority 9. compare merges these through mergeNodes
        // instead of mergePercTemplate.
        if(select.length() > 0){
            JSONObject obj1 = new JSONObject();obj1.put("name","nodeselect");obj1.put("type",2);obj1.put("val",select);obj1.put("status",0);obj1.put("priority",9);
            percstrucparam.put(obj1);
        }
        if(connect.length() > 0){
            JSONObject obj1 = new JSONObject();obj1.put("name","nodeconnect");obj1.put("type",2);obj1.put("val",connect);obj1.put("status",0);obj1.put("priority",9);
            percstrucparam.put(obj1);
        }
        if(access.length()>0){
            JSONObject obj1 = new JSONObject();obj1.put("name","nodeaccess");obj1.put("type",2);obj1.put("val",access);obj1.put("status",0);obj1.put("priority",9);
            percstrucparam.put(obj1);
        }
        // The stored rows of each kind, looked up with an empty condition, form the baseline
        // compare works against.
        JSONObject cond1 = new JSONObject();
        JSONArray oldsemanticrule = PIPSStructManager.getInstance().lookSemanticRules(cond1).optJSONArray("result");
        JSONArray oldrelationrule = PIPSStructManager.getInstance().lookRelationRules(cond1).optJSONArray("result");
        JSONArray oldistemplate = PIPSStructManager.getInstance().lookISTemplates(cond1).optJSONArray("result");
        JSONArray oldperctemplate = PIPSStructManager.getInstance().lookPIPSStrucTemplates(cond1).optJSONArray("result");
        JSONArray oldpercstrucparam = PIPSStructManager.getInstance().lookPIPSStructureParams(cond1).optJSONArray("result");
        
        // updname holds pending renames, one old:new pair per line; they are applied only while
        // isupdate is set.
        String updname = tpldata.optString("updname");
        boolean isupdate = tpldata.optBoolean("isupdate");
        String tpid = selecttp.getString("tpid");
        SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
        String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
        if(dbname == null){
            result.put("returncode",-3);
            result.put("returnmsg","没有打开时间阶段信息库！");
            return result;
        }
        
        // Renames run before compare and change oldpercstrucparam in place, so the template is
        // merged into the renamed text. The stored template's isupdate flag is then cleared, so a
        // later load skips the renames.
        if(isupdate && (updname.length()>0) && (oldpercstrucparam != null)){
            updatePIPSStructureParams(updname,oldpercstrucparam,tpid);
            // Single quotes in the id are doubled so the value stays one SQL string literal.
            sqlservice.execute("update pipsdb_overtp.pipstemplate set isupdate = false where id = '"+id.replace("'", "''")+"'");
        }
        // Each list shrinks to rows that are new or differ from the stored value; only the two
        // structure lists have their text merged, using isOverType.
        semanticrule = compare(semanticrule,oldsemanticrule,false,false);
        relationrule = compare(relationrule,oldrelationrule,false,false);
        istemplate = compare(istemplate,oldistemplate,false,false);
        perctemplate = compare(perctemplate,oldperctemplate,true,isOverType);
        percstrucparam = compare(percstrucparam,oldpercstrucparam,true,isOverType);
        // The save order is semanticrule, relationrule, perctemplate, istemplate. The first result
        // whose returncode is not 1 is returned at once, and nothing after it runs.
        if(semanticrule.length()>0){
            result = sqlservice.save(dbname+"."+"semanticrule",semanticrule);
            if(result.optInt("returncode") != 1 ){
                return result;
            }
        }
        if(relationrule.length()>0){
            result = sqlservice.save(dbname+"."+"relationrule",relationrule);
            if(result.optInt("returncode") != 1 ){
                return result;
            }
        }
        
        if(perctemplate.length()>0){
            result = sqlservice.save(dbname+"."+"perctemplate",perctemplate);
            if(result.optInt("returncode") != 1 ){
                return result;
            }
        }
        if(istemplate.length()>0){
            result = sqlservice.save(dbname+"."+"istemplate",istemplate);
            if(result.optInt("returncode") != 1 ){
                return result;
            }
            // After a successful istemplate save, the work-area buffer is reloaded from the stored
            // rows so it matches them.
            JSONArray istemplates = PIPSStructManager.getInstance().lookISTemplates(new JSONObject()).optJSONArray("result");
            UserWorkArea.getUserWorkArea().setBuffers("istemplate", istemplates);
        }
        // The time period keeps one pipstpls entry per template name. It records the id, the last
        // load time and, when present, cmd; a name not seen before gets a new entry.
        JSONArray pipstpls = selecttp.optJSONArray("pipstpls");
        if(pipstpls == null){
            pipstpls = new JSONArray();
        }
        JSONObject newobj = pipstpls.getJSONObjectByKey("name",tplname);
        if(newobj == null){
            newobj = new JSONObject();
            newobj.put("id", tpldata.getString("id"));
            pipstpls.put(newobj);
        }
        newobj.put("name", tplname);
        newobj.put("ltime", new Date());
        if(cmd.length() > 0){
            newobj.put("cmd", cmd);
        }
        selecttp.put("pipstpls", pipstpls);
        // The updated time period is stored before cmd runs and before the structure parameters
        // are written.
        TimeperiodManager.getInstance().updateTimeperiod(selecttp);
        if(cmd.length()>0){
            // cmd comes from the template and is executed as given through the DAO.
            sqlservice.execute(cmd);
        }
        // Merged structure parameters go through the manager rather than a direct table save, and
        // this is the last write of the load.
        if(percstrucparam.length()>0){
            PIPSStructManager.getInstance().updatePIPSStructureParam(percstrucparam);
        }
        // result is the JSON of the last save, or the initial returncode 1 if nothing was saved,
        // with the template id added.
        result.put("result",id);
        return result;
    }
    
    /**
     * Matches src rows to des rows by name and returns those needing a save. A name absent from
     * des is new; an equal val is dropped. Otherwise the row takes the des id, and with isParam
     * its val becomes the merged text, dropped if that equals the stored val. Example: src
     * [{a,1},{b,2}] against des [{id 7,a,1},{id 8,b,3}] returns only b, carrying id 8 and, without
     * isParam, val 2.
     */
    private JSONArray compare(JSONArray src,JSONArray des,boolean isParam,boolean isOverType) throws JSONException{
        JSONArray diff = new JSONArray();
        if((des == null) || (des.length() == 0)){
            return src;
        }
        // A null src gives an empty diff here, while the early exit above would return it as null.
        for(int i=0;(src!=null && (i<src.length()));i++){
            JSONObject obj = src.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if(obj == null){
                continue;//出错
            }
            String name = obj.optString("name");
            String val = obj.optString("val");
            
            JSONObject obj1 = des.getJSONObjectByKey("name",name);
            if(obj1 == null){
                diff.put(obj);
                continue;
            }
            String val1 = obj1.optString("val");
            if(val.equals(val1)){
                continue;//一致
            }
            // The src row itself is modified, so the caller's list also gains the stored id.
            obj.put("id", obj1.getString("id"));
            if(isParam){
                String val2 = val;
                // Node select, connect and access statements use node merging; every other
                // parameter is treated as define-percnode text.
                if(name.equalsIgnoreCase("nodeselect") || name.equalsIgnoreCase("nodeaccess") || name.equalsIgnoreCase("nodeconnect")){//特殊处理
                    val2 = mergeNodes(val1,val).trim();
                    obj.put("val", val2);
                }else{
                    val2 = mergePercTemplate(val1,val,isOverType).trim();
                    obj.put("val", val2);
                }
                
                // If the merge only re-adds what is already stored, the stored value stands and no
                // row is saved.
                if(val1.equals(val2)){
                    continue;//结果一致
                }
            }
            diff.put(obj);
        }
        return diff;
    }
    
    /**
     * Both texts are parsed into node lists, stored content is folded into the new list by
     * mergeArray, and the new list is written back as define percnode statements. Clauses follow
     * the fixed order nodeconfig, concept, istemplate, notnull, label, and statements are joined
     * by a semicolon and newline. On a JSONException, for example a node without a name, the new
     * text is returned unmerged.
     */
    private String mergePercTemplate(String oldval,String newval,boolean isOverType){
        try{
            JSONArray oldnodes = analyzePercTemplate(oldval);
            JSONArray newnodes = analyzePercTemplate(newval);
            mergeArray(oldnodes,newnodes,isOverType);
            StringBuilder ret = new StringBuilder();
            for(int i=0;i<newnodes.length();i++){
                JSONObject node = newnodes.getJSONObject(i);
                String nodename = node.getString("name");
                ret.append("define percnode ").append(nodename);
                // Each config is written as name(key:value key:value ) with a space after every
                // pair; configs are separated by a comma and newline.
                JSONArray nodeconfs = node.optJSONArray("nodeconfig");
                if(nodeconfs != null){
                    ret.append(" nodeconfig(");
                    for(int j=0;j<nodeconfs.length();j++){
                        JSONObject conf = nodeconfs.getJSONObject(j);
                        String name = conf.getString("name");
                        ret.append(name).append("(");
                        // Removing name leaves only the settings for the loop below; this changes
                        // the parsed node, which is not used after serialization.
                        conf.remove("name");
                        for(Map.Entry<String,Object> map:conf.getMap().entrySet()){
                            ret.append(map.getKey()).append(":").append(map.getValue()).append(" ");
                        }
                        ret.append(")");
                        if(j<nodeconfs.length()-1){
                            ret.append(",\n");
                        }
                    }
                    ret.append(")\n");
                }
                // Concepts are written as main(sub,sub), separated by commas.
                JSONArray concepts = node.optJSONArray("concept");
                if(concepts != null){
                    ret.append(" concept(");
                    for(int j=0;j<concepts.length();j++){
                        JSONObject concept = concepts.getJSONObject(j);
                        String main = concept.getString("name");
                        ret.append(main).append("(");
                        JSONArray subs = concept.getJSONArray("sub");
                        for(int k=0;(subs!=null && k<subs.length());k++){
                            ret.append(subs.getJSONObject(k).getString("name"));
                            if(k<subs.length()-1){
                                ret.append(",");
                            }
                        }
                        ret.append(")");
                        if(j<concepts.length()-1){
                            ret.append(",");
                        }
                    }
                    ret.append(")\n");
                }
                // istemplate, notnull and label follow in this order; analyzePercTemplate reads a
                // label only at the very end of an istemplate statement.
                String istemplate = node.optString("istemplate");
                if(istemplate.length()>0){
                    ret.append(" istemplate(").append(istemplate).append(") ");
                }
                boolean notnull = node.optBoolean("notnull");
                if(notnull){
                    ret.append(" notnull ");
                }
                String label = node.optString("label");
                if(label.length()>0){
                    ret.append(" label(").append(label).append(")");
                }
                // No separator follows the last node.
                if(i<newnodes.length()-1){
                    ret.append(";\n");
                }
            }
            return ret.toString();
        }catch(JSONException ex){
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            return newval;
        }
    }
    
    /**
     * Parses node select, connect or access text with PercStrucParamUtils, appends the stored
     * nodes to the new ones and writes the result back with getPercStructParam. The new
     * statement's name is read before the append and put back after it, so the result keeps that
     * name. On a JSONException the new text is returned.
     */
    private String mergeNodes(String oldval,String newval){
        try{
            JSONObject oldnodes = PercStrucParamUtils.analyzNodes(oldval);
            JSONObject newnodes = PercStrucParamUtils.analyzNodes(newval);
            String name = newnodes.optString("name");
            newnodes.append(oldnodes);
            newnodes.put("name",name);
            return PercStrucParamUtils.getPercStructParam(newnodes);
        }catch(JSONException ex){
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            return newval;
        }
    }
    
    /**
     * Recursively merges a stored array into a new one by name, changing newnodes in place. For
     * each new entry with a stored entry of the same name, every array-valued field is merged the
     * same way, while other fields keep the new value. Unless isOverType is set, stored entries
     * without a namesake are then appended. Example: stored [A,B] and new [A,C] give [A,C,B], or
     * [A,C] with isOverType. A stored A.nodeconfig [x,y] merged with [x] gives [x,y], or stays [x]
     * with isOverType.
     */
    private void mergeArray(JSONArray oldnodes,JSONArray newnodes,boolean isOverType) throws JSONException{
        if(oldnodes == null){
            return;
        }
        for(int i=0;i<newnodes.length();i++){
            JSONObject node = newnodes.getJSONObject(i);
            String nodename = node.getString("name");
            JSONObject oldnode = oldnodes.getJSONObjectByKey("name",nodename);
            if(oldnode == null){//不存在
                continue;
            }
            for(Map.Entry<String,Object> entry:node.getMap().entrySet()){
                String key = entry.getKey();
                Object newobj = entry.getValue();
                if(key.equals("name")){//结点名称
                    continue;
                }
                // Only arrays such as nodeconfig, concept and sub recurse; scalar fields like
                // istemplate, label or notnull keep the new value.
                if(!(newobj instanceof JSONArray)){//不是数组
                    continue;
                }
                mergeArray(oldnode.optJSONArray(key),(JSONArray)newobj,isOverType);
            }
        }
        // With isOverType the new list stands as the only source: stored-only entries are dropped
        // at every level.
        if(isOverType){
            return;
        }
        for(int i=0;i<oldnodes.length();i++){
            JSONObject node = oldnodes.getJSONObject(i);
            String nodename = node.getString("name");
            JSONObject newnode = newnodes.getJSONObjectByKey("name",nodename);
            // The stored object itself is appended, after all new entries, in stored order.
            if(newnode == null){//不存在,结点新增
                newnodes.put(node);
                continue;
            }
        }  
    }
    
    /**
     * Splits the text into statements with SQLUtils.sqlReader and turns each into a node object.
     * The first keyword found decides the branch: nodeconfig (with an optional concept),
     * istemplate (with an optional label), or notnull. The branches exclude each other, so a
     * statement with nodeconfig is never checked for istemplate, notnull or label.
     */
    private JSONArray analyzePercTemplate(String val) throws JSONException{
        JSONArray nodes = new JSONArray();
        String nodename,istemplate,label,nodeconfs,concept;
        
        List<String> vals = SQLUtils.sqlReader(val);
        Iterator iter = vals.iterator();
        while(iter.hasNext()){
            String perc= (String)iter.next();
            nodename=null;
            JSONObject node = new JSONObject();
            // The name lies between percnode and nodeconfig. The nodeconfig body runs up to ")
            // concept" when a concept follows, and otherwise up to the final parenthesis.
            if(PatternUtils.isContains(perc, "\\s+(nodeconfig)")){
                nodename = PatternUtils.getMatchedString("(percnode\\s*)(.+)(\\s+nodeconfig)",perc).trim();
                nodeconfs = null;
                if(PatternUtils.isContains(perc, "\\s+(concept)")){
                    nodeconfs = PatternUtils.getMatchedString("(nodeconfig\\s*\\()(.*)(\\s*\\)\\s+concept)",perc).trim();
                    concept = PatternUtils.getMatchedString("(concept\\s*\\()(.*)(\\s*\\)\\s*$)",perc).trim();
                    node.put("concept", getConcept(concept));
                    
                }else{
                    nodeconfs = PatternUtils.getMatchedString("(nodeconfig\\s*\\()(.*)(\\s*\\)\\s*$)",perc).trim();
                }
                if(nodeconfs != null){
                    node.put("nodeconfig", getNodeConfig(nodeconfs));
                }
            }else if(PatternUtils.isContains(perc, "\\s+(istemplate)")){
                // label(...) must be the last clause. It is cut off first, so that the
                // end-anchored istemplate pattern finds istemplate(...) at the end of the
                // statement.
                label="";
                if(PatternUtils.isContains(perc, "\\s+(label)")){
                    label = PatternUtils.getMatchedString("(label\\s*\\()(.*)(\\s*\\)\\s*$)",perc).trim();
                    perc = PatternUtils.getMatchedString("(^)(.*)(\\s+label)",perc).trim();
                }
                nodename = PatternUtils.getMatchedString("(percnode\\s*)(.+)(\\s+istemplate)",perc).trim();
                istemplate = PatternUtils.getMatchedString("(istemplate\\s*\\()(.*)(\\s*\\)\\s*$)",perc).trim();
                node.put("istemplate", istemplate);
                node.put("label", label);
            }else if(PatternUtils.isContains(perc, "\\s+(notnull)")){
                nodename = PatternUtils.getMatchedString("(percnode\\s*)(.+)(\\s*notnull)",perc).trim();
                node.put("notnull",true);
            }else{
                // A statement with no recognized clause contributes only its name, the text after
                // percnode.
                nodename = PatternUtils.getMatchedString("(percnode\\s*)(.+)(\\s*$)",perc).trim();
            }
            if(nodename != null){
                node.put("name",nodename);
            }
            nodes.put(node);
        }
        return nodes;
    }
    
    /**
     * Turns cfg(size:1 mode:'x'),plain into a list of two entries: cfg with size converted by its
     * detected type and mode x, and plain with only a name. Pairs inside the parentheses are split
     * on whitespace and each must contain a colon, or substring throws
     * StringIndexOutOfBoundsException, which the JSONException handlers do not catch.
     */
    private JSONArray getNodeConfig(String str) throws JSONException{
        JSONArray configlist = new JSONArray();
        List<String> strlist = PatternUtils.getValueList(str,',');
        Iterator iter = strlist.iterator();
        while(iter.hasNext()){
            String config = (String)iter.next();
            JSONObject conf = new JSONObject();
            int idx = config.indexOf("(");
            String name = "";
            // An entry with no parenthesis, or one at index 0, is kept as a bare name.
            if(idx > 0){
                name = (config.substring(0,config.indexOf("(")).trim());
                config = PatternUtils.getMatchedString("(\\s*\\()(.*)(\\s*\\)\\s*$)",config);
                conf.put("name", name);
                List<String> vals = Utils.changeStringToList(config,"\\s+");
                Iterator iter1 = vals.iterator();
                while(iter1.hasNext()){
                    String val = (String)iter1.next();
                    int idx1 = val.indexOf(":");
                    String p=val.substring(0,idx1).trim();
                    String v=val.substring(idx1+1).trim();
                    // The type is detected from the value text, and surrounding single quotes are
                    // trimmed before conversion, so 'x' is stored as x.
                    String type=PatternUtils.getCommonType(v);
                    conf.put(p,ObjectUtils.ConvertString(p,PatternUtils.trim(v,"'"),type));
                }
            }else{
                conf.put("name",config);
            }
            configlist.put(conf);
        }
        return configlist;
    }
    
    /**
     * Parses main(a,b,a),other(c) into [{name:main,sub:[a,b]},{name:other,sub:[c]}], each sub item
     * being an object with a name. Each item needs an opening bracket after its name, or substring
     * throws.
     */
    private JSONArray getConcept(String str) throws JSONException{
        JSONArray conceptlist = new JSONArray();
        // Parentheses become square brackets before the comma split, and the sub list is then read
        // between the brackets.
        str = str.replace("(","[");
        str = str.replace(")","]");
        
        List<String> strlist = PatternUtils.getValueList(str,',');
        Iterator iter = strlist.iterator();
        while(iter.hasNext()){
            String concept = (String)iter.next();
            String name = concept.substring(0,concept.indexOf("[")).trim();
            String vals =PatternUtils.getMatchedString("(\\s*\\[)(.*)(\\s*\\])",concept).trim();
            List<String> vallist = PatternUtils.getValueList(vals,',');
            
            JSONObject mobj = new JSONObject();
            mobj.put("name",name);
            JSONArray sub = new JSONArray();
            mobj.put("sub",sub);
            conceptlist.put(mobj);
            
            Iterator iter1 = vallist.iterator();
            while(iter1.hasNext()){
                String val = (String)iter1.next();
                // A sub name repeated within one concept is kept once.
                if(sub.getJSONObjectByKey("name",val.trim()) != null)continue;
                JSONObject obj = new JSONObject();
                obj.put("name",val.trim());
                sub.put(obj);
            }
        }
        return conceptlist;
    }
    
    /*时间阶段复制
    *返回：包含returncode、returnmsg的JSON对象
    */
    public JSONObject timeperiodReplication(String pretpid,JSONArray percs) throws Exception{
        OriLog.getLogger(this.getClass()).debug("timeperiodReplication==========>");
        JSONObject result = new JSONObject();
        result.put("returncode",1);
        // A pretpid is required, since it selects every source row copied below.
        if((pretpid == null) || (pretpid.length()==0)){
            result.put("returncode",-3);
            result.put("returnmsg","时间阶段指针不能为空！");
            OriLog.getLogger(this.getClass()).error(result.toString(4));
            return result;
        }
        // All five kinds are read from the earlier time period pretpid and saved, ids included,
        // into the database of the currently selected time period.
        JSONObject cond = new JSONObject();
        cond.put("tpid",pretpid);
        JSONArray oldsemanticrule = PIPSStructManager.getInstance().lookSemanticRules(cond).optJSONArray("result");
        JSONArray oldrelationrule = PIPSStructManager.getInstance().lookRelationRules(cond).optJSONArray("result");
        JSONArray oldistemplate = PIPSStructManager.getInstance().lookISTemplates(cond).optJSONArray("result");
        JSONArray oldperctemplate = PIPSStructManager.getInstance().lookPIPSStrucTemplates(cond).optJSONArray("result");
        
        JSONArray oldpercstrucparam = PIPSStructManager.getInstance().lookPIPSStructureParams(cond).optJSONArray("result");
        // This removes create percnode parameters and non-string values from the copied list in
        // place, and returns the select percnode statement found.
        String percsel = removeSemanticParam(oldpercstrucparam);
        JSONObject pretimeperiod = new JSONObject();
        pretimeperiod.put("id", pretpid);
        pretimeperiod.put("percsel", percsel);
        pretimeperiod.put("percs", percs);
        // A pretimeperiod parameter (type 3, status 1, priority 10) records the source period id,
        // its select statement and the caller's percs, and it is saved along with the copied
        // parameters.
        JSONObject pretp = new JSONObject();
        pretp.put("name","pretimeperiod");pretp.put("val",pretimeperiod);pretp.put("type",3);pretp.put("status",1);pretp.put("priority",10);
        oldpercstrucparam.put(pretp);
        
        SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
        JSONObject selecttp = UserWorkArea.getUserWorkArea().getSelectTimeperiod();
        String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(selecttp.optString("tpid"));
        if(dbname == null){
            result.put("returncode",-3);
            result.put("returnmsg","没有打开时间阶段信息库！");
            OriLog.getLogger(this.getClass()).error(result.toString(4));
            return result;
        }
        // Each later save runs only while every earlier one returned 1, so a failure skips all
        // remaining kinds.
        result.put("returncode",1);
        if(oldsemanticrule.length()>0){
            result = sqlservice.save(dbname+"."+"semanticrule",oldsemanticrule);
        }
        if((result.optInt("returncode") == 1) && (oldrelationrule.length()>0)){
            result = sqlservice.save(dbname+"."+"relationrule",oldrelationrule);
        }
        if((result.optInt("returncode") == 1) && (oldistemplate.length()>0)){
            result = sqlservice.save(dbname+"."+"istemplate",oldistemplate);
            // The istemplate buffer is reloaded right after that save, whatever its returncode.
            JSONArray istemplates = PIPSStructManager.getInstance().lookISTemplates(new JSONObject()).optJSONArray("result");
            UserWorkArea.getUserWorkArea().setBuffers("istemplate", istemplates);
        }
        if((result.optInt("returncode") == 1) && (oldperctemplate.length()>0)){
            result = sqlservice.save(dbname+"."+"perctemplate",oldperctemplate);
        }
        if((result.optInt("returncode") == 1) 
           && (oldpercstrucparam.length()>0)
          ){
             // As in loadPIPSTemplate, structure parameters are written through the manager rather
             // than by a table save.
             result = PIPSStructManager.getInstance().updatePIPSStructureParam(oldpercstrucparam);
        }
        if(result.optInt("returncode") != 1){
            OriLog.getLogger(this.getClass()).error(result.toString(4));
        }
        return result;
    }
    
    /**
     * Edits percparam in place, walking from the end so that a removal never shifts an index still
     * to be visited. Values containing create percnode, and values that are not strings, are
     * removed. Among the select percnode values, the one at the lowest index wins because it is
     * visited last. A null or empty list returns an empty string.
     */
    private String removeSemanticParam(JSONArray percparam) throws JSONException{
        String percsel = "";
        if((percparam == null) || (percparam.length()==0)){
            return percsel;
        }
        for(int i=percparam.length()-1;i>=0;i--){
            JSONObject param = percparam.getJSONObject(i);
            Object val = param.get("val");
            if(val instanceof String){
                if(PatternUtils.isContains((String)val,"\\s*(create)\\s+(percnode)\\s+")){
                    percparam.getList().remove(i);
                }else if(PatternUtils.isContains((String)val,"\\s*(select)\\s+(percnode)\\s+")){
                    percsel = (String)val;
                }
            }else{ //不是字符串了,删除
                percparam.getList().remove(i);
            }
        }
        return percsel;
    }
    
    /**
     * Applies one rename of PERCSEP paths to parsed nodes in place. A nodeconfig entry whose
     * percclazz equals oname takes nname; one whose path equals oname takes the last new segment
     * as its name. The path is the node name plus the config name, or the config name alone under
     * root. A node named oname is renamed, and if the second segment changed, its concept sub
     * names with the old second-segment prefix get the new one. Any exception is printed and ends
     * the pass.
     */
    private void updateTreenodes(JSONArray treenodes,String oname,String nname){
        if(oname.equals(nname)){
            return;
        }
        try {
            List<String> oldnames = Utils.splitPath(oname,PipsConstants.PERCSEP);
            List<String> newnames = Utils.splitPath(nname,PipsConstants.PERCSEP);
            for(int i=0;i<treenodes.length();i++){
                JSONObject onode = treenodes.optJSONObject(i);
                JSONArray nodeconfigs = onode.optJSONArray("nodeconfig");
                String name = onode.optString("name");
                for(int j=0;(nodeconfigs != null) && (j<nodeconfigs.length());j++){
                    JSONObject obj = nodeconfigs.optJSONObject(j);
                    String percclazz = obj.optString("percclazz");
                    if(percclazz.equals(oname)){
                        obj.put("percclazz", nname);
                    }
                    String confname = obj.optString("name");
                    String path = name.equals("root")?confname:(name+PipsConstants.PERCSEP+confname);
                    if(path.equals(oname)){
                        obj.put("name", newnames.get(newnames.size()-1));
                    }
                }
                if(oname.equals(name)){
                    onode.put("name", nname);                    
                    
                    // When oname has a second segment, nname needs one as well, or get(1) throws
                    // and the catch below ends the pass.
                    if((oldnames.size()>1) && (!oldnames.get(1).equals(newnames.get(1)))){
                        JSONArray concept = onode.optJSONArray("concept");
                        for(int j=0;(concept!=null) && (j<concept.length());j++){
                            JSONObject cept = concept.optJSONObject(j);
                            JSONArray sub = cept.optJSONArray("sub");
                            for(int k=0;(sub!=null) && (k<sub.length());k++){
                                JSONObject o = sub.optJSONObject(k);
                                String n = o.optString("name");
                                if(n.startsWith(oldnames.get(1)+PipsConstants.PERCSEP)) {
                                    o.put("name", n.replace(oldnames.get(1)+PipsConstants.PERCSEP,newnames.get(1)+PipsConstants.PERCSEP));
                                }
                            }
                        }
                    }
                    
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }        
    }
    
    /**
     * Each update entry is "old:new", split at its first colon. Renames run in list order, so a
     * later entry sees the result of earlier ones. The list is written back in the same form as
     * mergePercTemplate; on a JSONException, oldval is returned.
     */
    private String updatenodename(String oldval,List<String> updvals){
        try{
            JSONArray oldnodes = analyzePercTemplate(oldval);
            Iterator iter = updvals.iterator();
            while(iter.hasNext()){
                String upd = (String)iter.next();
                int idx = upd.indexOf(":");
                // An entry without a colon makes idx -1, and substring then throws
                // StringIndexOutOfBoundsException, which the JSONException handler does not catch.
                String oname = upd.substring(0,idx);
                String nname = upd.substring(idx+1);
                updateTreenodes(oldnodes,oname,nname);
            }
            StringBuilder ret = new StringBuilder();
            for(int i=0;i<oldnodes.length();i++){
                JSONObject node = oldnodes.getJSONObject(i);
                String nodename = node.getString("name");
                ret.append("define percnode ").append(nodename);
                JSONArray nodeconfs = node.optJSONArray("nodeconfig");
                if(nodeconfs != null){
                    ret.append(" nodeconfig(");
                    for(int j=0;j<nodeconfs.length();j++){
                        JSONObject conf = nodeconfs.getJSONObject(j);
                        String name = conf.getString("name");
                        ret.append(name).append("(");
                        conf.remove("name");
                        for(Map.Entry<String,Object> map:conf.getMap().entrySet()){
                            ret.append(map.getKey()).append(":").append(map.getValue()).append(" ");
                        }
                        ret.append(")");
                        if(j<nodeconfs.length()-1){
                            ret.append(",\n");
                        }
                    }
                    ret.append(")\n");
                }
                JSONArray concepts = node.optJSONArray("concept");
                if(concepts != null){
                    ret.append(" concept(");
                    for(int j=0;j<concepts.length();j++){
                        JSONObject concept = concepts.getJSONObject(j);
                        String main = concept.getString("name");
                        ret.append(main).append("(");
                        JSONArray subs = concept.getJSONArray("sub");
                        for(int k=0;(subs!=null && k<subs.length());k++){
                            ret.append(subs.getJSONObject(k).getString("name"));
                            if(k<subs.length()-1){
                                ret.append(",");
                            }
                        }
                        ret.append(")");
                        if(j<concepts.length()-1){
                            ret.append(",");
                        }
                    }
                    ret.append(")\n");
                }
                String istemplate = node.optString("istemplate");
                if(istemplate.length()>0){
                    ret.append(" istemplate(").append(istemplate).append(") ");
                }
                boolean notnull = node.optBoolean("notnull");
                if(notnull){
                    ret.append(" notnull ");
                }                
                String label = node.optString("label");
                if(label.length()>0){
                    ret.append(" label(").append(label).append(")");
                }
                if(i<oldnodes.length()-1){
                    ret.append(";\n");
                }
            }
            return ret.toString();
        }catch(JSONException ex){
            System.out.print(ex.getMessage());
            return oldval;
        }
    }
    
    /**
     * Applies renames to statement text by plain substring replacement, in list order. With an
     * empty nodename, as for create statements, every occurrence of oname becomes nname. Otherwise
     * only two-segment renames whose first segment equals nodename apply; every occurrence of the
     * old first segment is replaced, then every occurrence of the old second one. Example:
     * nodename N and rename N+PERCSEP+x to M+PERCSEP+y turn each N into M, then each x into y.
     */
    private String updatename(String nodename,String val,List<String> updvals){
        Iterator iter = updvals.iterator();
        while(iter.hasNext()){
            String upd = (String)iter.next();
            int idx = upd.indexOf(":");
            String oname = upd.substring(0,idx);
            String nname = upd.substring(idx+1);
            if(nodename.length() == 0){
                val = val.replace(oname,nname);
            }else{
                List<String> oldnames = Utils.splitPath(oname,PipsConstants.PERCSEP);
                List<String> newnames = Utils.splitPath(nname,PipsConstants.PERCSEP);
                if((oldnames.size()==2) && nodename.equals(oldnames.get(0))){
                    val = val.replace(oldnames.get(0), newnames.get(0));
                    val = val.replace(oldnames.get(1), newnames.get(1));
                }
            }
        }
        return val;
    }
    
    /**
     * updnames holds one "old:new" rename per line. Changed values are written back into
     * percstrucparam in place and saved as id/val rows, and the percnode rows of tpid are then
     * renamed too. Failures of a single parameter are ignored, while a failed save throws.
     */
    private void updatePIPSStructureParams(String updnames,JSONArray percstrucparam,String tpid){
        // Without any rename line nothing is changed or saved.
        List<String> updvals = Utils.changeStringToList(updnames,"\n");
        if(updvals.isEmpty()){
            return;
        }
        JSONArray percstrucparam1 = new JSONArray();
        for(int i=0;(percstrucparam != null) && (i<percstrucparam.length());i++){
            try {
                JSONObject param = percstrucparam.optJSONObject(i);
                String perc = param.optString("val").trim();
                
                String newperc = perc,nodename;
                // Statements are told apart by their leading keyword. Define statements are
                // reparsed and rewritten as node lists; select, connect, access and create
                // statements get substring renames.
                if(PatternUtils.isContains(perc,"^(define)\\s+(percnode)\\s+")){
                    newperc = updatenodename(perc,updvals).trim();
                }else if(PatternUtils.isContains(perc,"^(select)\\s+(percnode)\\s+")){
                    // The node name is the text after percnode up to the first parenthesis.
                    // Without a parenthesis, substring throws StringIndexOutOfBoundsException,
                    // which escapes the JSONException handler.
                    nodename = PatternUtils.getMatchedString("(percnode\\s*)(.+)(\\s*$)",perc).trim();
                    nodename = nodename.substring(0,nodename.indexOf("(")).trim();
                    newperc = updatename(nodename,perc,updvals).trim();
                }else if(PatternUtils.isContains(perc,"^(connect)\\s+(percnode)\\s+")){
                    nodename = PatternUtils.getMatchedString("(percnode\\s*)(.+)(\\s*$)",perc).trim();
                    nodename = nodename.substring(0,nodename.indexOf("(")).trim();
                    newperc = updatename(nodename,perc,updvals).trim();
                }else if(PatternUtils.isContains(perc,"^(access)\\s+(percnode)\\s+")){
                    nodename = PatternUtils.getMatchedString("(percnode\\s*)(.+)(\\s*$)",perc).trim();
                    nodename = nodename.substring(0,nodename.indexOf("(")).trim();
                    newperc = updatename(nodename,perc,updvals).trim();
                }else if(PatternUtils.isContains(perc,"^(create)\\s+(percnode)\\s+")){
                    newperc = updatename("",perc,updvals).trim();
                }
                // Only changed statements produce a save row, which carries the stored id and the
                // new text.
                if(!newperc.equals(perc)){//更改
                    param.put("val", newperc);
                    JSONObject param1 = new JSONObject();
                    param1.put("id", param.get("id"));
                    param1.put("val", newperc);
                    percstrucparam1.put(param1);
                }
            }catch (JSONException ex){
            }
        }
        if(percstrucparam1.length()>0){//更新参数
            try{
                SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
                String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
                JSONObject ret = sqlservice.save(dbname + "."+"percstrucparam", percstrucparam1);
                // A failed save stops before the percnode renames and reaches loadPIPSTemplate's
                // caller as a RuntimeException.
                if(ret.optInt("returncode") != 1){
                    throw new Exception(ret.optString("returnmsg"));
                }
                processPercNodeNames(updvals,tpid);
            }catch(Exception ex){
                throw new RuntimeException(ex);
            }
        }
    }
    
    /**
     * Stored-row counterpart of updateTreenodes, working on the config key and on concept sub as a
     * plain string. For a two-segment rename, a config whose percclazz matches also has the old
     * second-segment prefix of its name swapped. A node not named oname has the old second segment
     * plus separator replaced wherever it occurs after index 0. A JSONException skips only the
     * rest of that node.
     */
    private void processPercNodeName(JSONArray percnodes,String oname,String nname){        
        List<String> oldnames = Utils.splitPath(oname,PipsConstants.PERCSEP);
        List<String> newnames = Utils.splitPath(nname,PipsConstants.PERCSEP);
        for(int k=0;(percnodes!=null) && (k<percnodes.length());k++){
            try {
                JSONObject node = percnodes.optJSONObject(k);
                String name = node.optString("name");
                JSONArray confs = node.optJSONArray("config");
                for (int i = 0; (confs != null) && (i < confs.length()); i++) {
                    JSONObject conf = confs.optJSONObject(i);
                    String percclazz = conf.optString("percclazz");
                    String confname = conf.optString("name");
                    if (percclazz.equals(oname)) {
                        conf.put("percclazz", nname);
                        if ((oldnames.size() == 2) && confname.startsWith(oldnames.get(1) + PipsConstants.PERCSEP)) {
                            confname = confname.replace(oldnames.get(1) + PipsConstants.PERCSEP, newnames.get(1) + PipsConstants.PERCSEP);
                            conf.put("name", confname);
                        }
                    }
                    // The path uses the config name as possibly rewritten just above.
                    String path = name.equals("root") ? confname : (name + PipsConstants.PERCSEP + confname);
                    if (path.equals(oname)) {
                        conf.put("name", newnames.get(newnames.size() - 1));
                    }
                }
                if (oname.equals(name)) {
                    node.put("name", nname);
                    if ((oldnames.size() > 1) && (!oldnames.get(1).equals(newnames.get(1)))) {
                        JSONArray concept = node.optJSONArray("concept");
                        for (int j = 0; (concept != null) && (j < concept.length()); j++) {
                            JSONObject cept = concept.optJSONObject(j);
                            String sub = cept.optString("sub");
                            if (sub.startsWith(oldnames.get(1) + PipsConstants.PERCSEP)) {
                                cept.put("sub", sub.replace(oldnames.get(1) + PipsConstants.PERCSEP, newnames.get(1) + PipsConstants.PERCSEP));
                            }
                        }
                    }
                } else if ((oldnames.size() == 2) && (name.indexOf(oldnames.get(1) + PipsConstants.PERCSEP) > 0)) {
                    // This replaces every occurrence in the node name, not just the first.
                    name = name.replace(oldnames.get(1) + PipsConstants.PERCSEP, newnames.get(1) + PipsConstants.PERCSEP);
                    node.put("name", name);
                }
                
            }catch(JSONException ex){
                
            }
        }        
    }
    
    /**
     * Renames are applied in list order to all percnodes of tpid. islist entries whose inhertitle,
     * infocat or semantic values name an old node are then remapped. One islist and one
     * infosnippet row is built per id, with the first entry winning. Every percnode row is saved,
     * changed or not; a failing islist entry is skipped and other errors are rethrown.
     */
    private void processPercNodeNames(List<String> updvals,String tpid){
        try{
            // A later pair with the same old name overwrites the map entry, while
            // processPercNodeName still applies every pair in list order.
            HashMap<String,String> nodenamemaps = new HashMap<String,String>();
            JSONObject cond = new JSONObject();
            cond.put("tpid", tpid);
            JSONArray percnodes = PIPSStrucAccessor.getInstance().lookPercnodes(cond).optJSONArray("result");
            for (String val : updvals) {
                int idx = val.indexOf(":");
                String oname = val.substring(0, idx);
                String nname = val.substring(idx + 1);
                nodenamemaps.put(oname, nname);
                processPercNodeName(percnodes,oname,nname);
            }
            JSONArray updISList = new JSONArray();
            JSONArray updIS = new JSONArray();
            // The islist objects live inside the loaded percnode rows, so the remapping below is
            // also carried by the percnode save.
            for (int k = 0; (percnodes != null) && (k < percnodes.length()); k++) {
                JSONObject node = percnodes.optJSONObject(k);
                JSONArray islists = node.optJSONArray("islist");
                for (int i = 0; (islists != null) && (i < islists.length()); i++) {
                    JSONObject is = islists.optJSONObject(i);
                    String id = is.optString("id");
                    String inhertitle = is.optString("inhertitle");
                    String infocat = is.optString("infocat");
                    JSONArray semantic = is.optJSONArray("semantic");
                    try {
                        JSONObject islist = new JSONObject();
                        JSONObject is1 = new JSONObject();
                        JSONObject property = new JSONObject();
                        // is1 holds the same changes nested under property, and is used for the
                        // infosnippet save.
                        is1.put("property", property);

                        if (nodenamemaps.containsKey(inhertitle)) {
                            is.put("inhertitle", nodenamemaps.get(inhertitle));
                            islist.put("inhertitle", is.get("inhertitle"));
                            property.put("inhertitle", is.get("inhertitle"));
                        }
                        if (nodenamemaps.containsKey(infocat)) {
                            is.put("infocat", nodenamemaps.get(infocat));
                            islist.put("infocat", is.get("infocat"));
                            property.put("infocat", is.get("infocat"));
                        }
                        for (int j = 0; (semantic != null) && (j < semantic.length()); j++) {
                            // Semantic values are matched whole, not by prefix.
                            String val = semantic.optString(j);
                            if ((val.length() > 0) && (nodenamemaps.containsKey(val))) {
                                semantic.getList().set(j, nodenamemaps.get(val));
                            }
                        }
                        // An existing semantic array is copied into the row even when none of its
                        // values changed, so such an entry is saved anyway.
                        if (semantic != null) {
                            is.put("semantic", semantic);
                            islist.put("semantic", semantic);
                            property.put("semantic", semantic);
                        }
                        // The duplicate check spans all nodes, so an id seen in an earlier node is
                        // not saved again.
                        if ((islist.length() > 0) && (updISList.getJSONObjectByKey("id", id) == null)) {
                            is1.put("id", id);
                            islist.put("id", id);
                            updISList.put(islist);
                            updIS.put(is1);
                        }
                    } catch (JSONException ex) {
                    }
                }
            }
            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            // All percnode rows are saved first, then the islist and infosnippet rows if any were
            // built.
            sqlservice.save(dbname + "."+"percnode", percnodes);
            if(updISList.length()>0){
                sqlservice.save(dbname + "."+"islist", updISList);
                sqlservice.save(dbname + "."+"infosnippet", updIS);
            }
        }catch(Exception ex){
            throw new RuntimeException(ex);
        }
    }
    
}
