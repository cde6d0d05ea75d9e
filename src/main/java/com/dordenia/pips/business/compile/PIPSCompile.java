/*
 * Compiles a text of percnode statements into changes on a JSON array of tree nodes, keeping ids
 * stable from one time period to the next. The constructor takes the existing nodes and the
 * previous period's nodes, and initData indexes their config entries by path (nodeconfiginfo) and
 * by id (existnodes). compile splits the text into statements and passes define, select, connect,
 * access and create statements to handlers. The handlers edit treenodes in place and fill the maps
 * that later statements read. Dropped entries are mostly cut down to id-only objects, and their
 * ids are gathered in lists the getters return, until clear empties everything except the tree.
 */
package com.dordenia.pips.business.compile;

import com.dordenia.data.util.SQLUtils;
import com.dordenia.pips.util.PipsConstants;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.json.ObjectId;
import com.dordenia.platform.util.ObjectUtils;
import com.dordenia.platform.util.PatternUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance serves one period (selftpid), and the order of statements matters: define
 * statements fill nodeconfiginfo and nodetypes, and select, create and later plain defines look
 * those maps up.
 */
public class PIPSCompile {
    // 整颗树的时间节点信息
    private JSONArray treenodes = new JSONArray();
    // 当前时间节点下，所有节点信息（name 对应 info）
    private HashMap<String,JSONObject> nodeconfiginfo = new HashMap<String,JSONObject>();
    //概念所对应的属性的节点的信息
    private HashMap<String,String> conceptinfo = new HashMap<String,String>();
    // 所有类型的信息 :key 类型名称 内容为配置列表
    private HashMap<String,JSONArray> nodetypes = new HashMap<String,JSONArray>();
    // 所有概念的信息 :key 节点名称 内容为概念列表
    private HashMap<String,JSONArray> nodeconcepts = new HashMap<String,JSONArray>();
    // 前一时间节点下所有的节点名称对应的节点ID
    private HashMap<String,String> lastnodes = new HashMap<String,String>();
    // 当前时间节点前所有存在名称与ID的对应关系
    private HashMap<String,String> existnodes = new HashMap<String,String>();

    /**
     * Ids of islist entries under nodes whose access an access statement set to true; returned by
     * getAccessTrueISInfos.
     */
    private ArrayList istruenodes = new ArrayList();
    /**
     * Ids of islist entries whose access value was anything other than true (compared ignoring
     * case), such as false.
     */
    private ArrayList isfalsenodes = new ArrayList();
    /**
     * Ids of islist entries that selectPerNode passes over when gathering semantic nodes; exposed
     * through getDeletedISNodeList.
     */
    private ArrayList delisnodeids = new ArrayList();
    /**
     * Ids to delete: pre-existing tree nodes that select statements remove, plus the ids initData
     * records when it meets a second entry for an already registered path.
     */
    private ArrayList delnodeids = new ArrayList();
    /**
     * Holds node JSON objects, not id strings: tree nodes added or revisited by create statements,
     * and nodes named in islist semantic arrays during select.
     */
    private ArrayList updnodeids = new ArrayList();
    /**
     * Period id written as selftpid on the nodes that define and create statements put into the
     * tree.
     */
    private String selftpid = "";
    /**
     * Previous period id from the constructor. It stays empty when no previous period is given,
     * and connect statements that select true copy it to a node's lasttpid.
     */
    private String lasttpid = "";


    /***
     *
     * @param selftpid  当前的时间节点信息
     * @param oldpercnodes   历史所有的nodes信息
     * @param pretimeperid   该时间节点的上一个时间节点内容
     * @throws JSONException
     */
    protected PIPSCompile(String selftpid, JSONArray oldpercnodes, JSONObject pretimeperid) throws JSONException{
        // A null oldpercnodes keeps the empty initial array, so a first period starts with no
        // nodes.
        this.selftpid = selftpid;
        if(oldpercnodes !=null) treenodes = oldpercnodes;
        if(pretimeperid != null) {
            // lastnodes maps each previous-period node name to its id, so connectPerNode can link
            // a node to the node of the same full name in that period.
            lasttpid = pretimeperid.getString("id");
            JSONArray prenodes = pretimeperid.getJSONArray("percs");
            for(int i=0; prenodes != null && i < prenodes.length(); i++) {
                JSONObject node = prenodes.getJSONObject(i);
                lastnodes.put(node.getString("name"), node.getString("id"));
            }
        }
        // initData must run after treenodes is set, since it indexes the nodes passed in.
        initData();
    }

    /**
     * Indexes each config entry of the loaded tree so that later statements can find entries by
     * path and can tell which ids already exist. Root is always treated as height 4, and a
     * height-4 node registers its entries under their bare names. Other nodes above height 1
     * register entries under nodename<SEP>entry. Height-1 nodes, and nodes with no height (optInt
     * gives 0), are skipped.
     */
    private void initData(){
        if(treenodes == null) return;
        // Any exception ends the scan quietly, leaving the maps filled only up to the failing
        // entry.
        try{
            int k = 0,i=0;
            JSONObject node = null;

            for( k=0; k<treenodes.length(); k++) {
                node = treenodes.getJSONObject(k);
                String nodename = node.getString("name");
                int height = 4;
                if(!nodename.equals("root"))  height = node.optInt("height");
                if(height > 1) {
                    JSONArray confs = node.optJSONArray("config");
                    for(i=0; confs != null && i < confs.length(); i++) {
                        JSONObject conf = confs.getJSONObject(i);
                        String name = conf.getString("name");
                        if(height == 4) {
                            nodeconfiginfo.put(name, conf);

                        } else {
                            JSONObject info = nodeconfiginfo.get(nodename+ PipsConstants.PERCSEP+name);
                            if(info != null) {
                                String id1 = info.optString("id");
                                String id = conf.optString("id");
                                // A second entry for a path already registered is not indexed.
                                // When its id differs, it is cut down to an id-only object
                                // carrying the first entry's id, the registered entry is appended
                                // to the same array, the index moves one extra step, and that id
                                // goes to delnodeids.
                                if(!id1.equals(id)) {
                                    conf.getMap().clear();
                                    conf.put("id", id1);
                                    confs.put(info);
                                    i++;
                                    this.delnodeids.add(id1);
                                }
                                continue;
                            } else {
                                nodeconfiginfo.put(nodename+ PipsConstants.PERCSEP+name, conf);
                            }
                        }
                        // existnodes is keyed by entry id and stores the entry name; selectPerNode
                        // treats ids found here as already persisted.
                        existnodes.put(conf.getString("id"), name);

                    }
                }

            }
        } catch(Exception e) {

        }
    }

    /**
     * Fresh ObjectId string, used wherever a new id is needed.
     */
    private String getId() {
        return new ObjectId().toStringMongod();
    }
    // 尝试更改配置信息
    private void changeNodeConfig(String nodename, JSONObject node)  throws JSONException {
        // Groups config entries by their percclazz value. Each type name collects copies of the
        // entries that declare it, and a later plain define of that type uses the collection as
        // its config. Entries without percclazz are ignored.
        String perctype = node.optString("percclazz");
        if(perctype.length() == 0) {
            return ;
        }
        JSONArray types = nodetypes.get(perctype);
        if(types ==null) {
            types = new JSONArray();
            nodetypes.put(perctype, types);
        }
        String name = node.getString("name");
        JSONObject typeobj = types.getJSONObjectByKey("name", name);
        // Only the first entry with a given name is kept per type, so the same child declared
        // under two parents is stored once.
        if(typeobj != null) return;
        // A new object is built from node.toElement; access and connect are removed from it, and
        // its percclazz becomes the declaring node's name. For example, x(percclazz:T) declared
        // under A is stored in nodetypes[T] with percclazz A.
        JSONObject node1 = new JSONObject(node.toElement("node"));
        node1.remove("access");
        node1.remove("connect");
        node1.put("percclazz", nodename);
        types.put(node1);
    }

    //　创建配置节点信息
    private JSONArray createNodeConfig(String nodename, String confstr) throws JSONException {
        // Builds the config array for a nodeconfig clause. Example: for node xxx and text
        // "x1(p:v), x2", x1 gets p=v and is registered under xxx<SEP>x1. x2 gets only a name, a
        // fresh id and childcount 0, and is not registered.
        JSONArray configlist = new JSONArray();

        List<String> strlist = PatternUtils.getValueList(confstr, ',');
        // Each entry starts from the fields of the node's own registered entry (none for root), so
        // a parent's settings flow down to its children.
        JSONObject fnode = nodename.equals("root")? null : nodeconfiginfo.get(nodename);
        String name ="";
        for(String config : strlist) {
            JSONObject conf = new JSONObject();
            if(fnode != null) conf.append(fnode);
            // A fresh id is set first; the fields of an entry already registered for the same path
            // are merged in afterwards.
            conf.put("id", getId());
            conf.put("childcount", 0);
            int idx = config.indexOf("(");
            name = "";
            // idx > 0 means a name comes before the parenthesis. An item that starts with "(" or
            // has none is taken whole as the name.
            if(idx > 0) {
                name = config.substring(0, config.indexOf("(")).trim();
                config = PatternUtils.getMatchedString("(\\s*\\()(.*)(\\s*\\)\\s*$)", config);
                conf.put("name", name);
                // Root's children are keyed by bare name and others by parent<SEP>name, matching
                // the keys initData uses.
                String aname = nodename.equals("root") ?name: nodename+ PipsConstants.PERCSEP + name;
                JSONObject node1 = nodeconfiginfo.get(aname);
                if(node1 != null) {
                    conf.append(node1);
                }
                // Properties are whitespace-separated p:v tokens. Each token must contain a colon,
                // because indexOf returns -1 otherwise and substring(0, -1) throws. Values lose
                // surrounding single quotes and are converted to the type PatternUtils detects.
                List<String> vals = Utils.changeStringToList(config, "\\s+");
                for(String val : vals) {
                    idx = val.indexOf(":");
                    String p = val.substring(0, idx).trim();
                    String v = val.substring(idx+1).trim();
                    String type= PatternUtils.getCommonType(v);
                    conf.put(p, ObjectUtils.ConvertString(p, PatternUtils.trim(v, "'"), type));
                }
                if(conf.has("percclazz")) {
                    changeNodeConfig(nodename, conf);
                }
                // Registering here lets later istemplate defines, select and create statements,
                // and defines of children find this entry.
                nodeconfiginfo.put(aname, conf);

            } else {
                conf.put("name", config);
            }
            configlist.put(conf);

        }

        return configlist;
    }

    // 查找配置中含有名称为 subname 的节点
    private JSONObject getPercNodeBySubName(String subname) throws JSONException {
        // Returns the first tree node, in array order, whose config has an entry named subname.
        // Root is never matched, and null means no node has such an entry.
        if(subname.equals("root"))  return null;
        for(int k=0; k<treenodes.length(); k++) {
            JSONObject node = treenodes.getJSONObject(k);
            JSONArray confs = node.optJSONArray("config");
            if(confs != null) {
                for(int i=0; i<confs.length(); i++) {
                    String cname = confs.getJSONObject(i).optString("name");
                    if(subname.equals(cname)) {
                        return node;
                    }
                }
            }

        }
        return null;
    }

    /**
     * Returns the live list, not a copy, so clear() empties what a caller still holds.
     */
    public ArrayList getDeletedNodeList() {
        return this.delnodeids;
    }

    /**
     * Same live list used internally; read it before clear().
     */
    public ArrayList getDeletedISNodeList() {
        return this.delisnodeids;
    }

    //　创建概念信息节点信息
    private void createConceptNode(String name,String nodename,List<String> vallist) throws JSONException {
        // Adds height-1 concept nodes for config entry name, grouped in nodeconcepts under
        // parent<SEP>name. The parent name is looked up once through getPercNodeBySubName and
        // cached in conceptinfo. On that first lookup fnode is narrowed from the tree node to its
        // matching config entry; later calls take the entry from nodeconfiginfo.
        String fnodename = this.conceptinfo.get(name);
        JSONObject fnode = null;
        if(fnodename == null) {
            fnode = getPercNodeBySubName(name);
            if(fnode != null) fnodename = fnode.getString("name");

            conceptinfo.put(name, fnodename);

            JSONArray confs = fnode.optJSONArray("config");
            for(int i=0; i<confs.length(); i++) {
                String cname = confs.getJSONObject(i).getString("name");
                if(name.equals(cname)) {
                    fnode = confs.getJSONObject(i);
                    break;
                }
            }

        } else {
            fnode = this.nodeconfiginfo.get(fnodename +PipsConstants.PERCSEP+name);
        }
        if(fnode == null) return;
        JSONArray concepts = nodeconcepts.get(fnodename +PipsConstants.PERCSEP+name);
        if(concepts == null) {
            concepts = new JSONArray();
            nodeconcepts.put(fnodename +PipsConstants.PERCSEP+name, concepts);

        }
        // Each value becomes a copy of the entry with name val, percclazz nodename and height 1.
        // Values already in the group are skipped. An entry registered under
        // parent<SEP>name<SEP>val lends its id, so the concept keeps that id.
        for(String val : vallist) {
            val = val.trim();

            JSONObject conf = null;
            if(concepts.getJSONObjectByKey("name", val) != null) continue;
            conf = this.nodeconfiginfo.get(fnodename+PipsConstants.PERCSEP+name+PipsConstants.PERCSEP+val);
            JSONObject node = new JSONObject();
            node.append(fnode);
            if(conf != null) {
                node.put("id", conf.get("id"));
            } else {
                node.put("id", this.getId());
            }
            node.put("childcount", 0);
            node.put("name", val);
            node.put("percclazz", nodename);
            node.put("height", 1);
            concepts.put(node);
        }
    }

    /**
     * Turns a concept clause into {id, main, sub} objects, reusing ids from the node's previous
     * concepts. Parentheses become brackets first, so "color(red, blue)" is read as main color
     * with subs red and blue. Example: with old [{main:color, sub:red, id:A}], that clause yields
     * [{A, color, red}, {new id, color, blue}].
     */
    private JSONArray createConcept(String nodename, String conceptstr, JSONArray concepts) throws JSONException {
        JSONArray conceptlist = new JSONArray();
        conceptstr = conceptstr.replace("(", "[").replace(")", "]");
        List<String> strlist = PatternUtils.getValueList(conceptstr, ',');
        HashMap<String, String> maps = new HashMap<String, String>();
        // Old concepts are indexed by main+sub. A later duplicate of a pair already seen is
        // emitted as an id-only object, the form used elsewhere here for entries being dropped.
        for(int i=0; concepts!= null && i < concepts.length(); i++) {
            String main = concepts.getJSONObject(i).getString("main");
            String sub = concepts.getJSONObject(i).getString("sub");
            String id = concepts.getJSONObject(i).getString("id");
            if(maps.containsKey(main+sub)) {
                JSONObject obj = new JSONObject();
                obj.put("id", id);
                conceptlist.put(obj);
            } else {
                maps.put(main + sub, id);
            }

        }
        // Each item must contain "[" (converted from "("), since substring(0, -1) throws
        // otherwise.
        for(String concept : strlist) {
            String name = concept.substring(0, concept.indexOf("[")).trim();
            String vals = PatternUtils.getMatchedString("(\\s*\\[)(.*)(\\s*\\])", concept).trim();
            List<String> vallist = PatternUtils.getValueList(vals, ',');
            for(String val : vallist) {
                val = val.trim();
                JSONObject obj = new JSONObject();
                // A pair seen before keeps its id. A fresh id is stored in maps, so a repeat of
                // the pair later in the clause finds it in conceptlist and is skipped.
                String id = maps.get(name+val);
                if(id == null) {
                    id = this.getId();
                    maps.put(name+val, id);
                }  else {
                    if(conceptlist.getJSONObjectByKey("id", id) != null) continue;
                }
                obj.put("id", id);
                obj.put("main", name);
                obj.put("sub", val);
                conceptlist.put(obj);
            }
        }

        return conceptlist;
    }

    // 定义一个时间节点信息
    private void definePercNode(String perc) throws JSONException{
        // 例如 define percnode xxx nodeconfig(x1(p:v), x2)
        JSONObject node = new JSONObject();
        // Handles three forms: nodeconfig (with an optional concept clause), istemplate (with an
        // optional label clause), and the plain form naming a node with an optional notnull flag.
        // Each form builds node, then merges it into a same-named tree node or appends it.
        String nodename = "";
        String nodeconfs = "";
        String istemplate = "";
        String concept = "";
        int childcount = 0;
        // The nodeconfig form must put nodeconfig(...) before concept(...), because the patterns
        // anchor the concept clause at the end of the statement.
        if(PatternUtils.isContains(perc, "\\s+(nodeconfig)")) {
            nodename = PatternUtils.getMatchedString("(percnode\\s*)(.+)(\\s+nodeconfig)", perc).trim();
            // Only root gets an id here; other nodes get one only through the registered entry
            // merged in below.
            if(nodename.equals("root")) {
                node.put("id",getId()) ;
            }
            if(PatternUtils.isContains(perc, "\\s+(concept)")) {
                nodeconfs = PatternUtils.getMatchedString("(nodeconfig\\s*\\()(.*)(\\s*\\)\\s+concept)", perc).trim();
                concept = PatternUtils.getMatchedString("(concept\\s*\\()(.*)(\\s*\\)\\s*$)", perc).trim();

                JSONArray nodechilds = createNodeConfig(nodename, nodeconfs);
                node.put("config", nodechilds);
                // childcount counts every parsed entry, named or not.
                childcount = nodechilds.length();
                // The same-named tree node's current concepts are passed along so that existing
                // pairs keep their ids.
                JSONObject node1 = this.treenodes.getJSONObjectByKey("name", nodename);
                JSONArray concepts1 = node1 == null ? null : node1.optJSONArray("concept");
                node.put("concept", createConcept(nodename.trim(), concept.trim(), concepts1));
            } else {
                nodeconfs = PatternUtils.getMatchedString("(nodeconfig\\s*\\()(.*)(\\s*\\)\\s*$)", perc).trim();

                JSONArray nodechilds = createNodeConfig(nodename, nodeconfs);
                node.put("config", nodechilds);
                childcount = nodechilds.length();
            }
        } else if(PatternUtils.isContains(perc, "\\s+(istemplate)")) {

            String label="";
            // The label clause is cut off first, because the istemplate pattern expects its
            // parenthesis at the end of the statement.
            if(PatternUtils.isContains(perc, "\\s+(label)")){
                label  = PatternUtils.getMatchedString("(label\\s*\\()(.*)(\\s*\\)\\s*$)", perc).trim();
                perc = PatternUtils.getMatchedString("(^)(.*)(\\s+label)", perc).trim();
            }

            nodename = PatternUtils.getMatchedString("(percnode\\s*)(.+)(\\s+istemplate)", perc).trim();
            istemplate  = PatternUtils.getMatchedString("(istemplate\\s*\\()(.*)(\\s*\\)\\s*$)", perc).trim();
            JSONObject fnode = this.nodeconfiginfo.get(nodename);
            // A template definition for a node with no registered entry is dropped without
            // changing anything.
            if(fnode == null) return;

            node.put("istpl", istemplate.trim());
            if(label.length() > 0) {
                // Labels split on an ASCII comma, a full-width comma or a vertical bar. A :true
                // suffix marks a label with type true; for example, "vip:true" becomes {name: vip,
                // type: true}.
                List<String> labels = Utils.changeStringToList(label, "[,|，]");
                JSONArray labelsobj = new JSONArray();
                for(String labelname : labels) {
                    JSONObject lobj = new JSONObject();
                    if(labelname.endsWith(":true")) {
                        lobj.put("type", true);
                        labelname = labelname.replace(":true", "");
                    }
                    lobj.put("name", labelname);
                    labelsobj.put(lobj);
                }
                node.put("label", labelsobj);

            }
        } else {
            boolean notnull = false;
            if(PatternUtils.isContains(perc, "\\s+(notnull)")) {
                nodename = PatternUtils.getMatchedString("(percnode\\s*)(.+)(\\s*notnull)", perc).trim();
                notnull = true;
            } else {
                nodename = PatternUtils.getMatchedString("(percnode\\s*)(.+)(\\s*$)", perc).trim();
            }
            // A name that some entry declared as its percclazz takes the collected copies as its
            // config. Ids in the tree node's current config that are not among them are appended
            // as id-only objects after childcount is taken, so childcount counts only live
            // entries.
            JSONArray types = this.nodetypes.get(nodename);
            if(types != null) {
                JSONObject node1 = this.treenodes.getJSONObjectByKey("name", nodename);
                JSONArray oldconfs = null;
                if(node1 != null) {
                    oldconfs = node1.getJSONArray("config");
                }

                ArrayList<String> delconfids = new ArrayList<String>();

                for(int l=0; oldconfs != null && l<oldconfs.length(); l++) {
                    JSONObject oldconf = oldconfs.getJSONObject(l);
                    String oldid = oldconf.optString("id");
                    if(types.getJSONObjectByKey("id", oldid) == null) {
                        delconfids.add(oldid);
                    }
                }

                node.put("config", types);
                childcount = types.length();
                for(String oldid: delconfids) {
                    JSONObject delobj = new JSONObject();
                    delobj.put("id", oldid);
                    types.put(delobj);
                }
            }
            // notnull on a name with no collected entries removes the node instead: its registered
            // entry is reduced to its id and nothing is added to the tree. That entry must exist,
            // or this throws.
            if(notnull) {
                if(types == null) {
                    JSONObject fnode = this.nodeconfiginfo.get(nodename);
                    String id1 = fnode.getString("id");
                    fnode.getMap().clear();
                    fnode.put("id", id1);
                    return;
                } else {
                    node.put("notnull", notnull);
                }
            }
        }
        // Fields of the node's registered entry are merged into node, and the entry's childcount
        // is updated, so the parent's config and the tree node agree.
        JSONObject fnode = this.nodeconfiginfo.get(nodename);
        if(fnode != null) {
            node.append(fnode);
            fnode.put("childcount",childcount);

        }
        node.put("childcount",childcount);
        node.put("name",nodename);
        node.put("selftpid",selftpid);
        // An existing tree node is merged into rather than replaced. The id is dropped when no
        // registered entry supplied one, so, for example, root's fresh id from above is discarded
        // when root already exists.
        JSONObject node1 = this.treenodes.getJSONObjectByKey("name", nodename);
        if(node1 != null) {
            if(fnode == null) {
                node.remove("id");
            }

            // A define without a concept clause sets the node's concept to JSON null. Otherwise
            // concepts are reconciled by sub: old ones whose sub is gone become id-only objects
            // and new subs are appended. The concept key is removed from node so the merge below
            // does not bring the new array over the reconciled one.
            JSONArray newconcepts = node.optJSONArray("concept");
            if(newconcepts == null) {
                node1.put("concept", JSONObject.NULL);
            } else {
                node.remove("concept");
                JSONArray oldconcepts = node1.optJSONArray("concept");
                if(oldconcepts == null) {
                    oldconcepts = new JSONArray();
                    node1.put("concept", oldconcepts);
                }

                for(int i=0; i<oldconcepts.length(); i++) {
                    JSONObject con = oldconcepts.getJSONObject(i);
                    String sub = con.optString("sub");
                    JSONObject obj = newconcepts.getJSONObjectByKey("sub", sub);
                    if (obj == null) {
                        String id1 = con.optString("id");
                        con.getMap().clear();
                        con.put("id", id1);
                    }
                }

                for(int i=0; i<newconcepts.length(); i++) {
                    JSONObject con = newconcepts.optJSONObject(i);
                    String labn  = con.optString("sub");
                    JSONObject obj = oldconcepts.getJSONObjectByKey("sub", labn);
                    if(obj == null) {
                        oldconcepts.put(con);
                    }
                }

            }

            // Labels are reconciled the same way, by name, except that old labels with type true
            // are never reduced, and new labels are added with only their name. Any define without
            // labels, including nodeconfig defines, sets label to JSON null.
            JSONArray newlabels = node.optJSONArray("label");
            if(newlabels != null) {
                JSONArray oldlabels = node1.optJSONArray("label");
                node.remove("label");

                if(oldlabels == null) {
                    oldlabels = new JSONArray();
                    node1.put("label", oldlabels);
                }

                for(int i=0; i<oldlabels.length(); i++) {
                    JSONObject lobj = oldlabels.optJSONObject(i);
                    if(lobj.optBoolean("type")) continue;
                    String labn  = lobj.optString("name");
                    // 老的添加信息
                    JSONObject obj = newlabels.getJSONObjectByKey("name", labn);
                    if(obj == null) {
                        // 需要删除信息
                        String id1 = lobj.optString("id");
                        lobj.getMap().clear();
                        lobj.put("id", id1);
                    }
                }

                for(int i=0; i<newlabels.length(); i++) {
                    String labn  = newlabels.optJSONObject(i).optString("name");
                    JSONObject obj = oldlabels.getJSONObjectByKey("name", labn);
                    if(obj == null) {
                        obj = new JSONObject();
                        obj.put("name", labn);
                        oldlabels.put(obj);
                    }
                }
            } else {

                node1.put("label", JSONObject.NULL);
            }
            node1.append(node);
            node = null;
        } else {
            // A node not yet in the tree is appended after the existing nodes.
            this.treenodes.put(node);
        }

    }

    // 添加概念节点
    private void createConceptNodes(String nodename, JSONArray nodes) throws JSONException {
        // Copies each concept node into the tree under nodename<SEP>name, stamped with this
        // period. An existing node of that name is merged with the copy, minus the copy's id;
        // otherwise the copy is appended.
        for(int i=0; i<nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            JSONObject newnode = new JSONObject(node.toElement("node"));
            String name = newnode.getString("name");
            newnode.put("name", nodename+PipsConstants.PERCSEP+name);
            newnode.put("selftpid",selftpid);
            JSONObject node1 = this.treenodes.getJSONObjectByKey("name", nodename+PipsConstants.PERCSEP+name);
            if(node1 != null) {
                newnode.remove("id");
                node1.append(newnode);
                newnode = null;
            } else {
                this.treenodes.put(newnode);
            }
        }

    }

    // select percnode
    private void selectPerNode(String nodename,List<String> selectvals) throws JSONException    {
        // (aaa:true, bbb:false)
        int i,j,k;
        int idx;
        JSONObject node = null;
        JSONArray nodeconfs = null;
        // Selection pairs like "x:false" are keyed nodename<SEP>x so they match two-segment tree
        // names. Each pair must contain a colon, or substring throws.
        HashMap<String,String> selectnodes = new HashMap<String,String>();
        for(String selectval : selectvals) {
            idx = selectval.indexOf(":");
            String name = selectval.substring(0, idx).trim();
            String val =  selectval.substring(idx+1).trim();
            selectnodes.put(nodename + PipsConstants.PERCSEP + name, val);
        }
        // The walk runs from the end, so removing index i never shifts an entry that has not been
        // visited yet.
        for(i=treenodes.length()-1; i>=0; i--) {
            node = treenodes.getJSONObject(i);
            // getName trims deeper names to their first two segments, so a selection on A<SEP>x
            // also matches A<SEP>x<SEP>y nodes.
            String name = getName(node.getString("name"));
            if(name.equals("root")) {
                continue;
            }
            String perctype = "";
            // One-segment nodes only recount their children. Id-only entries (no name) are dropped
            // unless their id is in existnodes, and named entries are counted. nodeconfiginfo must
            // hold an entry for each such name, or the childcount update throws.
            if(name.indexOf(PipsConstants.PERCSEP)== -1) {
                nodeconfs = node.optJSONArray("config");
                int childnum = 0;
                if(nodeconfs != null) {
                    for(j=nodeconfs.length()-1; j>=0; j--) {
                        JSONObject conf = nodeconfs.getJSONObject(j);
                        String cname = conf.optString("name");
                        if(cname.length()==0) {
                            String id = conf.getString("id");
                            if(!existnodes.containsKey(id)) {
                                nodeconfs.getList().remove(j);
                            }
                        } else {
                            childnum++;
                        }
                    }
                }
                node.put("childcount",childnum);
                this.nodeconfiginfo.get(name).put("childcount", childnum);
                continue;
            }
            // A node without its own selection falls back to the selection keyed by its percclazz
            // value.
            perctype = node.optString("percclazz");
            String selectval = selectnodes.get(name);
            boolean notnull =  node.optBoolean("notnull");
            if(selectval == null && perctype.length()>0) {
                selectval = selectnodes.get(perctype);
            }
            // false 的节点
            if(selectval != null && selectval.equalsIgnoreCase("false")) {
                // A false selection removes the node from the tree. Its id is queued for deletion
                // only when it already existed, and a node without percclazz also has its
                // registered entry reduced to its id.
                String id = node.getString("id");
                if(this.existnodes.containsKey(id)) {
                    this.delnodeids.add(id);
                }
                if(perctype.length() == 0) {
                    JSONObject fnode = this.nodeconfiginfo.get(name);
                    String id1 = fnode.getString("id");
                    fnode.getMap().clear();
                    fnode.put("id", id1);
                }
                this.treenodes.getList().remove(i);
                //继续
                continue;
            } else {
                int height = node.optInt("height");
                // Height-1 nodes gather the tree nodes named in the semantic arrays of their
                // islist entries into updnodeids, each node object once. islist entries listed in
                // delisnodeids are skipped.
                if(height==1) {
                    nodeconfs = node.optJSONArray("islist");
                    if(nodeconfs != null) {
                        for(j=0; j<nodeconfs.length(); j++) {
                            String cname = nodeconfs.getJSONObject(j).getString("id");
                            if(this.delisnodeids.contains(cname)) continue;
                            JSONArray semantic = nodeconfs.getJSONObject(j).optJSONArray("semantic");
                            for(k=0; semantic != null && k<semantic.length(); k++){
                                JSONObject snode = treenodes.getJSONObjectByKey("name", semantic.getList().get(k).toString());
                                if(snode != null) {
                                    if(!this.updnodeids.contains(snode)) this.updnodeids.add(snode);
                                }
                            }
                        }

                    }
                } else {
                    // Other nodes turn config entries whose effective selection is false into
                    // id-only objects. The node's own selection, if any, wins over the entry's
                    // percclazz, so a non-false selection on the node keeps every entry.
                    nodeconfs = node.optJSONArray("config");
                    if(nodeconfs != null) {
                        int childnum = nodeconfs.length();
                        for(j=childnum-1; j>=0; j--) {
                            JSONObject conf = nodeconfs.getJSONObject(j);
                            perctype = conf.optString("percclazz");
                            selectval = selectnodes.get(name);
                            if(selectval == null && perctype.length()> 0) {
                                selectval = selectnodes.get(perctype);
                            }
                            if(selectval != null &&selectval.equalsIgnoreCase("false")) {
                                String id = conf.getString("id");
                                conf.getMap().clear();
                                conf.put("id", id);
                                childnum--;
                            }
                        }
                        // With children left, childcount is updated. With none left, a notnull
                        // node is removed just like a false one, while any other node keeps its
                        // old childcount.
                        if(childnum > 0) {
                            node.put("childcount",childnum);
                            this.nodeconfiginfo.get(name).put("childcount", childnum);
                        } else {
                            if(notnull){
                                JSONObject fnode = this.nodeconfiginfo.get(name);
                                String id1 = fnode.getString("id");
                                fnode.getMap().clear();
                                fnode.put("id", id1);
                                String id = node.getString("id");

                                if(this.existnodes.containsKey(id)) {
                                    this.delnodeids.add(id);
                                }
                                this.treenodes.getList().remove(i);
                            }
                        }
                    }
                }
            }

        }
        selectnodes.clear();
        selectnodes = null;
    }
    /***
     * 连接节点
     * @param nodename
     * @param selectvals
     * @throws JSONException
     */
    private void connectPerNode(String nodename,List<String> selectvals) throws JSONException    {
        // Applies connect values from a connect statement. For one-segment nodes, entries named in
        // the statement are updated, but the scan of each config stops at the first entry without
        // a connect value, so later entries are not reached. Two-segment nodes change only when
        // they already have a connect value.
        int i,j;
        int idx;
        JSONObject node = null;
        JSONArray nodeconfs = null;
        HashMap<String,String> selectnodes = new HashMap<String,String>();
        for(String selectval : selectvals) {
            idx = selectval.indexOf(":");
            String name = selectval.substring(0, idx).trim();
            String val =  selectval.substring(idx+1).trim();
            selectnodes.put(nodename+PipsConstants.PERCSEP+name, val);
        }
        // 循环树上节点，查看节点，匹配到的
        for(i=0; i<treenodes.length(); i++) {
            node = treenodes.getJSONObject(i);
            String name = getName(node.getString("name"));
            if(name.equals("root")) {
                continue;
            }
            if(name.indexOf(PipsConstants.PERCSEP)== -1) {
                nodeconfs = node.optJSONArray("config");
                if(nodeconfs != null) {
                    for(j=0; j<nodeconfs.length(); j++) {
                        JSONObject conf = nodeconfs.getJSONObject(j);
                        String connected = conf.optString("connect");
                        if(connected.length()==0) {
                            break;
                        }
                        String cname = conf.getString("name");
                        String selectval = selectnodes.get(name+PipsConstants.PERCSEP+cname);
                        if(selectval != null) {
                            conf.put("connect", selectval);
                        }
                    }

                }
            } else {
                String connected = node.optString("connect");
                if(connected.length()!=0) {
                    String selectval = selectnodes.get(name);
                    if(selectval != null) {
                        // Both links of a node named in the statement are reset; they are set
                        // again only for a true selection. Other nodes keep theirs.
                        node.put("lasttpid", JSONObject.NULL);
                        node.put("lastpnid", JSONObject.NULL);
                        node.put("connect", selectval);
                        if(selectval.equalsIgnoreCase("true")) {
                            // pnid is null when the previous period had no node with the same full
                            // name.
                            String pnid = this.lastnodes.get(node.getString("name"));
                            node.putOpt("lasttpid", this.lasttpid);
                            node.putOpt("lastpnid", pnid);
                        }
                        // The selection is copied to every config entry of the node, whatever its
                        // earlier value.
                        nodeconfs = node.optJSONArray("config");
                        if(nodeconfs != null) {
                            for(j=nodeconfs.length()-1; j>=0; j--) {
                                JSONObject conf = nodeconfs.getJSONObject(j);
                                conf.put("connect", selectval);
                            }
                        }
                    }
                }
            }
        }
        selectnodes.clear();
        selectnodes = null;
    }

    /***
     * 节点是否可访问
     * @param nodename
     * @param selectvals
     * @throws JSONException
     */
    private void accessPerNode(String nodename, List<String> selectvals) throws JSONException {
        // Works like connectPerNode but for the access key, with the same stop at the first config
        // entry lacking access. For a selected two-segment node, islist entry ids are sorted into
        // istruenodes (value true, ignoring case) or isfalsenodes (any other value). Repeated
        // statements can add the same id more than once.
        int i,j;
        int idx;
        JSONObject node = null;
        JSONArray nodeconfs = null;
        HashMap<String,String> selectnodes = new HashMap<String,String>();
        for(String selectval : selectvals) {
            idx = selectval.indexOf(":");
            String name = selectval.substring(0, idx).trim();
            String val =  selectval.substring(idx+1).trim();
            selectnodes.put(nodename+PipsConstants.PERCSEP+name, val);
        }
        for(i=0; i<treenodes.length(); i++) {
            node = treenodes.getJSONObject(i);
            String name = getName(node.getString("name"));
            if(name.equals("root")) {
                continue;
            }
            if(name.indexOf(PipsConstants.PERCSEP)== -1) {
                nodeconfs = node.optJSONArray("config");
                if(nodeconfs != null) {
                    for(j=0; j<nodeconfs.length(); j++) {
                        JSONObject conf = nodeconfs.getJSONObject(j);
                        String access = conf.optString("access");
                        if(access.length()==0) {
                            break;
                        }
                        String cname = conf.getString("name");
                        String selectval = selectnodes.get(name+PipsConstants.PERCSEP+cname);
                        if(selectval != null) {
                            conf.put("access", selectval);
                        }
                    }

                }
            } else {
                // Nodes with no access value are skipped entirely, so an access statement cannot
                // introduce access on them.
                String access = node.optString("access");
                if(access.length()!=0) {
                    String selectval = selectnodes.get(name);
                    if(selectval != null) {
                        node.put("access", selectval);
                    }
                    nodeconfs = node.optJSONArray("config");
                    if(nodeconfs != null) {
                        for(j=nodeconfs.length()-1; j>=0; j--) {
                            JSONObject conf = nodeconfs.getJSONObject(j);
                            if(selectval != null) {
                                conf.put("access", selectval);
                            }
                        }
                    }
                    nodeconfs = node.optJSONArray("islist");
                    if(nodeconfs != null) {
                        for(j=nodeconfs.length()-1; j>=0; j--) {
                            JSONObject conf = nodeconfs.getJSONObject(j);
                            if(selectval != null) {
                                if(selectval.equalsIgnoreCase("true")) {
                                    istruenodes.add(conf.getString("id"));
                                } else {
                                    isfalsenodes.add(conf.getString("id"));
                                }
                                conf.put("access", selectval);

                            }
                        }
                    }
                }
            }
        }
        selectnodes.clear();
        selectnodes = null;
    }

    /***
     *  config
     * @param nodename
     * @param vals
     * @throws JSONException
     */

    private void configPercNode(String nodename, List<String> vals) throws JSONException {
        // Adds or revisits children of node nodename from a create statement such as "create
        // percnode A nodeconfig(b(k:v))". Nothing happens when the tree has no node of that name.
        JSONObject fnode = this.treenodes.getJSONObjectByKey("name", nodename);
        if(fnode == null) return;
        JSONObject fconfig = this.nodeconfiginfo.get(nodename);
        JSONArray nodes = fnode.optJSONArray("config");
        if(nodes == null) {
            nodes = new JSONArray();
            fnode.put("config", nodes);
        }
        // 当前的子节点数目
        int count = fnode.optInt("childcount");
        String name = null;
        for(String val : vals) {
            // The name is the text before the last "(", so each item needs one; substring throws
            // otherwise.
            int idx= val.lastIndexOf("(");
            name = val.substring(0, idx).trim();
            String val1  = PatternUtils.getMatchedString("(\\s*\\()(.*)(\\s*\\))", val.substring(idx)).trim();

            JSONObject config = nodes.getJSONObjectByKey("name", name);
            // A new child copies the node's registered entry and gets a fresh id, height 1, isauto
            // false and one property split at the first colon of the inner text. The value is kept
            // as a string with no type conversion; for example, "b(k:v)" gives k = "v". The inner
            // text must contain a colon.
            if(config == null) {
                // 新的信息
                JSONObject node = new JSONObject();
                node.append(fconfig);
                node.put("id", getId());
                node.put("childcount", 0);
                node.put("name", name);
                idx = val1.indexOf(":");

                node.put(val1.substring(0, idx), val1.substring(idx+1));

                node.put("height", 1);
                node.put("isauto", false);
                nodes.put(node);


                // A matching tree node A<SEP>b is created from the new entry and recorded in
                // updnodeids. The child count of both the tree node and the registered entry goes
                // up by one. The registered entry for nodename must exist here, or the count
                // update throws.
                JSONObject nextnode =new JSONObject();
                nextnode.append(node);
                nextnode.put("name", nodename+PipsConstants.PERCSEP+name);
                nextnode.put("selftpid",selftpid);

                this.updnodeids.add(nextnode);
                this.treenodes.put(nextnode);
                count++;
                fnode.put("childcount", count);
                fconfig.put("childcount",count);

            } else {
                // 老的节点
                config.put("isauto", false);
                // An existing entry is marked isauto false. Its tree node is created if missing,
                // or marked isauto false if present, and either way is recorded in updnodeids. The
                // child count does not change, since the entry was already counted.
                JSONObject nextnode = this.treenodes.getJSONObjectByKey("name", nodename+PipsConstants.PERCSEP+name);
                if(nextnode == null) {
                    nextnode = new JSONObject();
                    nextnode.append(config);
                    nextnode.put("name", nodename+PipsConstants.PERCSEP+name);
                    nextnode.put("selftpid",selftpid);
                    this.treenodes.put(nextnode);
                } else {
                    nextnode.put("isauto", false);
                }
                this.updnodeids.add(nextnode);
            }
        }

    }
    /***
     * 计算节点的名字
     * @param name
     * @return
     */
    private String getName(String name) {

        // Cuts a name to its first two segments: a<SEP>b<SEP>c gives a<SEP>b, while a and a<SEP>b
        // come back unchanged.
        int idx = name.indexOf(PipsConstants.PERCSEP);
        if (idx == -1) return name;
        int idx1 = name.indexOf(PipsConstants.PERCSEP,idx+1);
        if (idx1 == -1) return name;
        return name.substring(0, idx1);
    }
    /***
     * clear 内容，执行语句之后执行
     */
    public void clear() {
        // Empties every map and result list but keeps treenodes, selftpid and lasttpid. The
        // getters hand out these same lists, so callers must read them first. Only the constructor
        // fills nodeconfiginfo, existnodes and lastnodes, and nothing here refills them.
        nodeconfiginfo.clear();
        nodeconcepts.clear();
        nodetypes.clear();
        conceptinfo.clear();
        lastnodes.clear();
        existnodes.clear();
        this.delisnodeids.clear();
        this.delnodeids.clear();
        this.istruenodes.clear();
        this.isfalsenodes.clear();
        this.updnodeids.clear();
    }

    /**
     * Live list of node objects, not ids; see updnodeids.
     */
    public ArrayList getSemanticNodesInfos() {
        return updnodeids;
    }
    public ArrayList getAccessTrueISInfos() {
        return istruenodes;
    }
    public ArrayList getAccessFalseISInfos() {
        return isfalsenodes;
    }

    /**
     * The array every statement edited in place: defined and created nodes are merged into it or
     * appended, and nodes removed by select are gone from it.
     */
    public JSONArray getTreeNodes() {
        return this.treenodes;
    }

    /***
     * 编译语句
     * @param percstr
     * @throws JSONException
     */
    public void compile(String percstr) throws JSONException  {
        // Statements run in text order against shared state. A define that declares percclazz
        // entries must come before the plain define of that type, and nodes must be defined before
        // select, connect, access or create statements can find them.
        List<String> perstrs = SQLUtils.sqlReader(percstr);
        OriLog.getLogger(getClass()).debug("====================>compile : "+percstr);
        for(String perc: perstrs ) {
            if(PatternUtils.isContains(perc, "^(define)\\s+(percnode)\\s+")) {
                //定义节点
                this.definePercNode(perc);
            } else if(PatternUtils.isContains(perc, "^(select)\\s+(percnode)\\s+")) {
                //筛选节点
                String nodename = PatternUtils.getMatchedString("(percnode\\s*)(.+)(\\s*$)", perc).trim();
                // For select, connect and access, the text after percnode is "name (pairs)". For
                // example, "A (x:true, y:false)" gives node A and the pairs x:true and y:false.
                // The name part must contain "(", or substring(0, -1) throws.
                String nodevals = PatternUtils.getMatchedString("(\\s*\\()(.*)(\\s*\\)\\s*$)", nodename).trim();
                nodename = nodename.substring(0, nodename.indexOf("(")).trim();
                List<String> vals = PatternUtils.getValueList(nodevals,',');
                this.selectPerNode(nodename, vals);
            } else if(PatternUtils.isContains(perc, "^(connect)\\s+(percnode)\\s+")) {
                //连接名称
                String nodename = PatternUtils.getMatchedString("(percnode\\s*)(.+)(\\s*$)", perc).trim();
                String nodevals = PatternUtils.getMatchedString("(\\s*\\()(.*)(\\s*\\)\\s*$)", nodename).trim();
                nodename = nodename.substring(0, nodename.indexOf("(")).trim();
                List<String> vals = PatternUtils.getValueList(nodevals,',');
                this.connectPerNode(nodename, vals);

            } else if(PatternUtils.isContains(perc, "^(access)\\s+(percnode)\\s+")) {
                //是否可访问
                String nodename = PatternUtils.getMatchedString("(percnode\\s*)(.+)(\\s*$)", perc).trim();
                String nodevals = PatternUtils.getMatchedString("(\\s*\\()(.*)(\\s*\\)\\s*$)", nodename).trim();
                nodename = nodename.substring(0, nodename.indexOf("(")).trim();
                List<String> vals = PatternUtils.getValueList(nodevals,',');
                this.accessPerNode(nodename, vals);

            } else if(PatternUtils.isContains(perc, "^(create)\\s+(percnode)\\s+")) {
                //自动条件节点

                if(PatternUtils.isContains(perc, "\\s+(nodeconfig)")) {
                    // A create statement without nodeconfig is ignored, as is any statement
                    // matching none of the prefixes.
                    String nodename = PatternUtils.getMatchedString("(percnode\\s*)(.+)(\\s+nodeconfig)", perc).trim();
                    String nodevals = PatternUtils.getMatchedString("(nodeconfig\\s*\\()(.*)(\\s*\\)\\s*$)", perc).trim();
                    List<String> vals = PatternUtils.getValueList(nodevals, ',');
                    this.configPercNode(nodename, vals);
                }

            }
        }

    }

}
