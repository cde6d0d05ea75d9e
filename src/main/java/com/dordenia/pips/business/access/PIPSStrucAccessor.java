/*
 * Reads and maintains percnode records stored in the database of a time period, which UserWorkArea
 * resolves from a tpid; all callers share one lazily created instance. getPercnode returns one
 * node and can page its islist, following lasttpid/lastpnid links to add pages from earlier
 * periods. lookPercnodes runs the id/name query that the other methods reuse.
 * updatePercNodeISLists and cachePercNodes both hold UserWorkArea's percnodelock. The first merges
 * one islist entry into its owning node and related semantic nodes. The second prunes and recounts
 * all nodes, saves only changed fields and refreshes the "percnode" buffer.
 */
package com.dordenia.pips.business.access;

import com.dordenia.data.service.SQLService;
import com.dordenia.pips.business.system.UserWorkArea;
import com.dordenia.pips.util.PipsConstants;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.object.GroupObject;
import com.dordenia.platform.object.RuleObject;
import com.dordenia.platform.util.JSONUtils;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 感知结构访问类
 * percnode: "config":[{"id":'',"name":""}] ,"islist":[],"concept":[{"main":"","sub":""}]
 */
public class PIPSStrucAccessor {
    /**
     * The single shared instance, created on the first getInstance call and never replaced
     * afterwards.
     */
    private static PIPSStrucAccessor inst = null;

    /**
     * Synchronized so that concurrent first calls cannot each create an instance; later calls just
     * return the stored one.
     */
    public static synchronized PIPSStrucAccessor getInstance() {
        if (inst == null)
            inst = new PIPSStrucAccessor();

        return inst;
    }

    /**
     * 获取感知结构节点信息，可附带本节点及前序时间阶段节点的islist
     */
    public JSONObject getPercnode(JSONObject perc) throws Exception {
        // The response keeps returncode 1 on success, with the node under "result". It becomes -3
        // with a returnmsg when the period database is not open, the node is not found, or any
        // exception is thrown.
        JSONObject result = new JSONObject();

        result.put("returncode", 1);

        try {
            String id = perc.optString("id");
            String name = perc.optString("name");
            String tpid = perc.optString("tpid");
            // pageNumber counts from 1, and nPerPage of 0 (the default) means no paging. Both are
            // passed on to getPercNodeISList and to the recursive call for earlier periods.
            int npage = perc.optInt("pageNumber", 1); // 从1开始
            int nperpage = perc.optInt("nPerPage", 0);
            boolean hasISList = perc.optBoolean("hasISList");
            // When neither id nor name is given, the lookup falls back to the node named "root".
            if (name.length() == 0 && id.length() == 0) {
                name = "root";
            }

            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            String curtpid = UserWorkArea.getUserWorkArea().getSelectTimeperiodTPId();
            // Both the requested period's database name and the selected period are required;
            // without them no lookup is attempted.
            if (dbname == null || curtpid == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "没有打开时间阶段信息库！");
                return result;
            }
            JSONObject percnode = null;
            // An empty tpid is treated as the currently selected period, so the lookup and the
            // islists entry carry a real tpid.
            if (tpid.length() == 0 || tpid.equals(curtpid)) {
                tpid = curtpid;
            }
            // A given id takes priority, so name is used for the lookup only when id is empty;
            // otherwise it appears only in messages and in the recursive request.
            if (id.length() > 0) {
                percnode = UserWorkArea.getUserWorkArea().getPercNode("id", id, tpid);
            } else {
                percnode = UserWorkArea.getUserWorkArea().getPercNode("name", name, tpid);
            }

            if (percnode == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "获取感知结构顶点信息失败！(" + name + ")");
                return result;
            }
            // The returned node is built from the node's "percnode" element form. Its islist is
            // then taken out, so the response carries it only inside islists, and only when
            // hasISList is set.
            JSONObject percnode1 = new JSONObject(percnode.toElement("percnode"));
            result.put("result", percnode1);

            JSONArray percnodeislist = percnode1.optJSONArray("islist");
            percnode1.remove("islist");
            // islists is ordered from the requested period backwards. The first entry is this
            // node's page, followed by the entries of the node in the previous period, which in
            // turn include that node's predecessors.
            if (hasISList) { // 添加所有的islists
                JSONArray islists = new JSONArray();
                percnode1.put("islists", islists);

                JSONObject islist = getPercNodeISList(tpid, percnodeislist, npage, nperpage);
                islists.put(islist);

                String lasttpid1 = percnode1.optString("lasttpid");
                String lastpnid1 = percnode1.optString("lastpnid");
                // Both link fields must be non-empty for the chain to be followed; the recursion
                // ends at the first node that lacks either one.
                if (lasttpid1.length() > 0 && lastpnid1.length() > 0) { 
                    // The recursive request looks up the earlier node by lastpnid in period
                    // lasttpid and keeps the same paging. Example: a node in period B linked to a
                    // node in period A yields islists [page of B, page of A].
                    JSONObject precond = new JSONObject();
                    precond.put("name", name);
                    precond.put("id", lastpnid1);
                    precond.put("tpid", lasttpid1);
                    precond.put("pageNumber", npage);
                    precond.put("nPerPage", nperpage);
                    precond.put("hasISList", hasISList);
                    // 查找前一node islist
                    JSONObject prenode = getPercnode(precond).optJSONObject(
                            "result");
                    // If the recursive call failed, its response has no "result" and nothing from
                    // earlier periods is appended; that call's error code is not passed on.
                    JSONArray preislists = (prenode == null) ? null : prenode.optJSONArray("islists");
                    for (int i = 0; preislists != null && i < preislists.length(); i++) {
                        islists.put(preislists.getJSONObject(i));
                    }

                    // After its entries have been appended here, the islists array is removed from
                    // the earlier node object, which is then dropped.
                    if (prenode != null)
                        prenode.remove("islists"); // 清除【空间】
                    prenode = null;
                }
            }
        } catch (Exception ex) {
            // Any failure, including one inside the recursive calls, is logged with its stack and
            // reported as -3 with the exception message.
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
        return result;
    }

    /**
     * Builds one page entry for a period: tpid, the period's name, total (all entries), size
     * (entries returned) and the islist page. A null source list yields an empty page with both
     * counts 0.
     */
    private JSONObject getPercNodeISList(String tpid, JSONArray islists, int npage,
            int nperpage) {
        JSONObject node = new JSONObject();
        try {
            node.put("tpid", tpid);
            node.put("name", UserWorkArea.getUserWorkArea().getTimeperiodName(tpid));
            node.put("total", 0);
            node.put("size", 0);

            if (islists == null) {
                node.put("islist", new JSONArray());

                return node;
            }

            node.put("total", islists.length());
            node.put("size", islists.length());

            // With paging, entries are copied from index (npage - 1) * nperpage, each rebuilt from
            // its "is" element form, stopping after nperpage entries or at the end. Example: 25
            // entries, npage 3 and nperpage 10 give start 20, size 5 and total 25; a page past the
            // end gives size 0.
            if (nperpage != 0) {
                int size = 0;
                JSONArray islist = new JSONArray();
                for (int i = (npage - 1) * nperpage; i < islists.length(); i++) {
                    islist.put(new JSONObject(islists.optJSONObject(i).toElement(
                            "is")));
                    if (++size == nperpage)
                        break;
                }
                node.put("size", size);
                node.put("islist", islist);
                return node;
            }
            // Without paging, the source array is put in as it is and size equals total.
            node.put("islist", islists);
        } catch (JSONException ex) {
        }
        // A JSONException stops the filling, and the node is returned as far as it was built.
        return node;
    }

    /**
     * 按id、name条件查询percnodes
     */
    public JSONObject lookPercnodes(JSONObject perc) throws Exception {
        // Queries the percnode table of the period's database; tpid only chooses the database and
        // is not a filter. Returns returncode 1 with total, size and the rows, or -3 when the
        // database is not open or an exception occurs.
        JSONObject result = new JSONObject();

        result.put("returncode", 1);

        try {
            String name = perc.optString("name");
            String tpid = perc.optString("tpid");
            String id = perc.optString("id"); 
            
            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            if (dbname == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "没有打开时间阶段信息库！");
                return result;
            }

            String sql = "select * from " + dbname + "." + "percnode";
            // Each given id or name becomes one rule. With neither, the condition is empty and
            // every row is selected, which is how cachePercNodes loads all nodes.
            GroupObject cond = new GroupObject();
            if (id.length()>0) {
                cond.addRule(new RuleObject("id",id));
            }   
            if (name.length()>0) {
                cond.addRule(new RuleObject("name",name)); 
            }   
            String conds = cond.toSQLCondition();
            if (conds.length() > 0) {
                sql += " where " + conds;
            }

            // A failed execute is returned unchanged to the caller. On success the rows sit one
            // level deeper, in the first element of the "result" array, which carries its own
            // returncode.
            JSONObject ret = sqlservice.execute(sql);
            if (ret.optInt("returncode") != 1)
                return ret;
            ret = ret.getJSONArray("result").getJSONObject(0);
            JSONArray percnodes = new JSONArray();
            // If that inner returncode is not 1, the response still reports success, but with an
            // empty list and counts of 0.
            if (ret.optInt("returncode") == 1)
                percnodes = ret.optJSONArray("result"); 

            result.put("total", percnodes.length());
            result.put("size", percnodes.length());
            result.put("result", percnodes);
        } catch (Exception ex) {
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
        return result;
    }

    /**
     * 更新percnode中的islist
     * 
     * @return 是否有更新
     */
    public boolean updatePercNodeISLists(String tpid, JSONObject islist, boolean isSemantic)
            throws Exception {
        // Holds percnodelock for the whole update so it cannot interleave with cachePercNodes
        // rebuilding the nodes. Returns true only when a batch of changed nodes was saved. A null
        // islist, a missing owning node, a closed database, no changes or a failed save all give
        // false.
        synchronized (UserWorkArea.getUserWorkArea().percnodelock) {
            if (islist == null)
                return false;

             // The entry is rebuilt from its "is" element form. Without isSemantic its semantic
             // list is dropped, so that list is neither compared nor saved for the owning node.
             JSONObject newislist = new
             JSONObject(islist.toElement("is"));

            if (isSemantic == false)
                newislist.remove("semantic"); 

            // The owning node is the first percnode in this period whose name equals the entry's
            // inhertitle.
            String inhertitle = newislist.getString("inhertitle");
            JSONObject cond = new JSONObject();
            cond.put("name", inhertitle);
            cond.put("tpid", tpid); 
            JSONArray nodes = lookPercnodes(cond).optJSONArray("result");
            JSONObject node = null;
            if (nodes != null && nodes.length() > 0)
                node = nodes.optJSONObject(0);
            if (node == null)
                return false;

            String id = newislist.getString("id");
            String status = newislist.optString("status");
            // A status of "deleted" ignores the semantic list. semantics is then empty, and the
            // entry is turned into removal records instead of being merged.
            boolean isDelete = status.equals("deleted");
            JSONArray semantic = isDelete ? null : newislist.optJSONArray("semantic");
            List<String> semantics = (semantic == null) ? new ArrayList<String>() : semantic.getList();
            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            if (dbname == null) {
                return false;
            }
            // Collects one partial record per changed node, so that all of them are written with a
            // single save at the end.
            JSONArray updnodes = new JSONArray();

            // Compares the semantic names stored on the owning node's entry with the same id
            // against the new list. Example: with old [A, B] and new [B, C], A gets a removal
            // record, while B and C are compared with their existing entries.
            if (isSemantic) { // 有语义内容，说明语义发生变化了
                // 检测有无和自己相关的node,将它们的islist置空。
                JSONArray oldsemantic = node.optJSONArray("islist");
                JSONObject oldislist = null;
                if (oldsemantic != null) {
                    oldislist = oldsemantic.getJSONObjectByKey("id", id);
                    if (oldislist != null)
                        oldsemantic = oldislist.optJSONArray("semantic");
                    else 
                        oldsemantic = new JSONArray();
                }
                // Covers both an owning node without islist and an entry without semantic; in
                // either case the old list is simply empty.
                if (oldsemantic == null){
                    oldsemantic = new JSONArray(); 
                }
                List<String> oldsemantics = oldsemantic.getList();
                for (int i = 0; i < oldsemantics.size(); i++) { // 删除语义结构项id
                    Object obj = oldsemantics.get(i);
                    // Only string names are looked up; other items in the list are skipped.
                    if (obj instanceof String == false)
                        continue;

                    // A name dropped from the new list gets a removal record on the node of that
                    // name, if such a node exists.
                    if (semantics.contains(obj.toString()) == false) {
                        JSONObject cond1 = new JSONObject();
                        cond1.put("name", obj.toString());
                        cond1.put("tpid", tpid); 
                        JSONArray nodes1 = getInstance().lookPercnodes(cond1).optJSONArray("result");
                        JSONObject node1 = null;
                        if (nodes1 != null && nodes1.length() > 0)
                            node1 = nodes1.optJSONObject(0);
                        if (node1 != null) {
                            JSONObject newnode = processPercNode(node1,
                                    newislist, id, true,false); 
                            if (newnode.length() > 0)
                                updnodes.put(newnode);
                        }
                    }
                }

                // Here isDelete is always false, because a deleted entry leaves semantics empty
                // and this loop has nothing to visit. Since isMain is false, a named node gets a
                // record only when it already holds an entry with this id that differs from the
                // new one.
                for (int i = 0; i < semantics.size(); i++) { // 添加语义结构项id
                    Object obj = semantics.get(i);
                    if (obj instanceof String == false)
                        continue;

                    JSONObject cond1 = new JSONObject();
                    cond1.put("name", obj.toString());
                    cond1.put("tpid", tpid); 
                    JSONArray nodes1 = getInstance().lookPercnodes(cond1).optJSONArray("result");
                    JSONObject node1 = null;
                    if (nodes1 != null && nodes1.length() > 0)
                        node1 = nodes1.optJSONObject(0);
                    if (node1 != null) {
                        JSONObject newnode = processPercNode(node1, newislist,
                                id, isDelete,false); 
                        if (newnode.length() > 0)
                            updnodes.put(newnode);
                    }
                }
                // With no semantic left, an id-only islist entry for the owning node is saved at
                // once, outside the batch. The old entry is then dropped from the in-memory list,
                // so processPercNode writes the entry again in full for the owning node.
                if (semantics.isEmpty()) {
                    // 将原来的结构语义中该条自定义is清空。
                    JSONObject delnode = new JSONObject();
                    // The record has the same shape processPercNode builds for deletes: the node
                    // id plus an islist holding one object with only the entry id.
                    delnode.put("id", node.optString("id"));
                    JSONArray islists = new JSONArray();
                    delnode.put("islist", islists);

                    JSONObject islist1 = new JSONObject();
                    islist1.put("id", id);
                    islists.put(islist1);

                    sqlservice.save(dbname + "." + "percnode", delnode);

                    JSONArray islistold = node.optJSONArray("islist");
                    if (islistold != null) {
                        JSONObject isold = islistold.getJSONObjectByKey("id", id);
                        if (isold != null) {
                            islistold.getList().remove(isold);
                        }
                    }
                }
            }

            // The owning node is processed last and with isMain true, so the new entry is added to
            // it even when it held none before.
            JSONObject newnode = processPercNode(node, newislist, id, isDelete, true); 
            if (newnode.length() > 0)
                updnodes.put(newnode);
            if (updnodes.length() > 0) {
                JSONObject ret = sqlservice.save(dbname + "."
                        + "percnode", updnodes);
                if (ret.optInt("returncode") != 1) {
                    OriLog.getLogger(getClass()).error(ret);
                    return false;
                }
                // The batch is cleared after a successful save. On failure the save result is
                // logged and the method returns false without retrying.
                updnodes.getList().clear();
                return true;
            } 
        } 

        return false;
    }

    /**
     * Returns a partial record for one node, or an empty object when nothing needs saving, which
     * callers detect by length(). For a delete the record holds the node id and an islist
     * containing only the entry id.
     */
    private JSONObject processPercNode(JSONObject node, JSONObject isview,
            String id, boolean isDelete,boolean isMain) throws Exception {
        String nodeid = node.optString("id");
        JSONObject newnode = new JSONObject();

        JSONArray islist = new JSONArray();

        if (isDelete) { 
            newnode.put("id", nodeid);
            { 
                JSONObject is = new JSONObject();
                is.put("id", isview.optString("id"));
                islist.put(is);
            }
            newnode.put("islist", islist);
            return newnode;
        }
        // The existing entry is found by entry id. When there is none, only the main node receives
        // the whole entry.
        JSONArray nodeislist = node.optJSONArray("islist");
        JSONObject oldview = (nodeislist == null) ? null
                : nodeislist.getJSONObjectByKey("id", id);

        if (oldview == null)
        {
            if (isMain){
                islist.put(isview);
                newnode.put("islist", islist);    
                newnode.put("id", nodeid);
            }             
        } else { // 检查是否有变化
            // When an existing entry is found, any non-empty difference from compareJSONObject
            // sends the whole new entry; an identical entry produces no record.
            JSONObject diff = JSONUtils.compareJSONObject(isview, oldview, "id");
            if (diff.length() > 0) { 
                islist.put(isview);
                newnode.put("islist", islist); 
                newnode.put("id", nodeid);
            } 
        }
        return newnode;
    }

    /**
     * 查找config中含有名称为subname的节点
     */
    private JSONObject getPercNodeBySubName(JSONArray treenodes, String subname) throws JSONException {

        // "root", in any letter case, never has a parent and yields null. Otherwise returns the
        // first node whose config holds an entry whose name matches subname ignoring case; nodes
        // without config are skipped.
        if (subname.equalsIgnoreCase("root"))
            return null;

        for (int k = 0; k < treenodes.length(); k++) {
            JSONObject node = treenodes.getJSONObject(k); 
            JSONArray confs = node.optJSONArray("config");
            if (confs == null)
                continue;
            for (int i = 0; i < confs.length(); i++) {
                String cname = confs.getJSONObject(i).optString("name");
                if (subname.equalsIgnoreCase(cname))
                    return node;
            } 
        }
        return null;
    }

    /**
     * 对percnodes处理
     */
    public void cachePercNodes(String tpid) {
        // Holds percnodelock for the full pass over the rows loaded once below. The first pass
        // marks invalid nodes and entries by reducing them to their id alone and records
        // childcount_new. The second pass collects id-only objects and changed fields into
        // percnodes1, which is saved as one batch.
        synchronized (UserWorkArea.getUserWorkArea().percnodelock) {
            long btime = System.currentTimeMillis();

            SQLService sqlservice = UserWorkArea.getUserWorkArea().getDao();
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            if (dbname == null) {
                return;
            }
            try {
                JSONObject cond = new JSONObject();
                cond.put("tpid", tpid);  
                JSONArray percnodes = lookPercnodes(cond).optJSONArray("result");
                if (percnodes == null)
                    return;
                ArrayList<String> nodenames = new ArrayList<String>();
                for (int i = 0; i < percnodes.length(); i++) {
                    JSONObject node = percnodes.getJSONObject(i);
                    String name = node.optString("name"); 
                    JSONArray nodelist = node.optJSONArray("config");
                    // For root, the child count is the length of its config list, and that list is
                    // not checked for duplicates.
                    if (name.equalsIgnoreCase("root")) { // root使用孩子的数量
                        node.put("childcount_new", nodelist.length());
                        continue;
                    }

                    if (name.length() == 0) {
                        continue;
                    }

                    // The parent is found from the node's own name. With two path segments the
                    // first is dropped; with more, the first two are dropped. The rest is joined
                    // back using PipsConstants.PERCSEP and must appear as a config entry name in
                    // some node. Example: a three-segment name keeps only its last segment.
                    List<String> name1 = Utils.splitPath(name,
                            PipsConstants.PERCSEP);
                    if (name1.size() == 2)
                        name1.remove(0);
                    else if (name1.size() > 2) {
                        name1.remove(1);
                        name1.remove(0);
                    }
                    String confname1 = Utils.changeListToString(name1, "", PipsConstants.PERCSEP);

                    JSONObject fnode = getPercNodeBySubName(percnodes, confname1);
                    // A node that no config entry lists is reduced to its id, and the second pass
                    // writes it as id-only.
                    if (fnode == null) {
                        String id = node.optString("id");
                        node.getMap().clear();
                        node.put("id", id);
                        continue;                        
                    }

                    // 处理重复节点
                    if (nodenames.contains(name)) {
                        // Of several nodes with the same name, only the first one that reaches
                        // this check is kept; later ones are reduced to their id.
                        String id = node.optString("id");
                        node.getMap().clear();
                        node.put("id", id);
                        continue;
                    } else {
                        nodenames.add(name);
                    }

                    // 如果islist为空且isauto==false,清除该节点的信息
                    JSONArray islist = node.optJSONArray("islist");
                    // isauto defaults to true, so only nodes that explicitly set it to false and
                    // have no islist entries are cleared. The matching config entry on the parent
                    // is cleared with them.
                    if (node.optBoolean("isauto", true) == false
                            && (islist == null || islist.length() == 0)) {
                        String id = node.optString("id");
                        node.getMap().clear();
                        node.put("id", id);

                        // 更新父节点的存储 
                        JSONArray fconfs = fnode.optJSONArray("config");
                        if (fconfs != null) {
                            JSONObject fconf = fconfs.getJSONObjectByKey("id",
                                    id);
                            if (fconf != null) {
                                fconf.getMap().clear();
                                fconf.put("id", id);
                            }
                        } 
                        continue;
                    }else if (islist != null) {
                        // A node with an islist counts its islist entries as children and skips
                        // the config and concept checks.
                        node.put("childcount_new", islist.length());
                        continue;
                    } 

                    // 按名称处理
                    if (nodelist != null) {
                        // Walks config from the end, so among entries with the same id the last
                        // one stays and the earlier ones are removed from the list. Entries
                        // pointing at no existing node are reduced to their id.
                        ArrayList<String> names = new ArrayList<String>();
                        ArrayList<String> ids = new ArrayList<String>();
                        for (int j = nodelist.length() - 1; j >= 0; j--) {
                            JSONObject conf = nodelist.getJSONObject(j);
                            String confname = conf.optString("name");
                            String id = conf.optString("id");
                            if (ids.contains(id)) {
                                nodelist.getList().remove(j);
                                continue;
                            }

                            JSONObject node1 = percnodes.getJSONObjectByKey(
                                    "id", id);
                            if (node1 == null) {
                                conf.getMap().clear();
                                conf.put("id", id);
                                continue;
                            }
                            // An entry whose name was already seen reduces both itself and the
                            // node it points to to their ids. Only unique names are therefore
                            // counted in childcount_new.
                            if (names.contains(confname)) {
                                // 清除节点conf
                                conf.getMap().clear();
                                conf.put("id", id);

                                // 清除node1
                                node1.getMap().clear();
                                node1.put("id", id);
                            } else {
                                ids.add(id);
                                names.add(confname);
                            }
                        }
                        node.put("childcount_new", names.size());
                    }

                    // concept重复名称
                    JSONArray conceptconfs = node.optJSONArray("concept");
                    if (conceptconfs != null) {
                        ArrayList<String> names = new ArrayList<String>();
                        // Concepts are keyed by main and sub concatenated, and entries with an
                        // empty main are not checked. Because the walk runs backwards, the
                        // duplicate nearer the start of the list is the one reduced to its id.
                        for (int j = conceptconfs.length() - 1; j >= 0; j--) {
                            JSONObject conf = conceptconfs.getJSONObject(j);
                            String main = conf.optString("main");
                            if (main.length() == 0)
                                continue;
                            String sub = conf.optString("sub");
                            if (names.contains((main + sub))) {
                                // 清除节点conf
                                String id = conf.optString("id");
                                conf.getMap().clear();
                                conf.put("id", id);
                            } else {
                                names.add(main + sub);
                            }
                        }
                    }
                }

                // 按字段childcount_new计算childcount,清除临时字段
                JSONArray percnodes1 = new JSONArray();
                // Runs backwards, so when a node is handled, every later node that was removed or
                // changed is already in percnodes1. id-only nodes are moved there and dropped from
                // percnodes.
                for (int i = percnodes.length() - 1; i >= 0; i--) {
                    JSONObject node = percnodes.getJSONObject(i);
                    if (node.length() == 1) { // 只有一个属性即可删除
                        percnodes1.put(node);
                        percnodes.getList().remove(i);
                        continue;
                    }
                    // A node without childcount_new counts as 0, so a node that had children
                    // recorded but has none now is updated to 0.
                    int childcount = node.optInt("childcount");
                    int childcount_new = node.optInt("childcount_new");
                    // node1 collects only the fields that differ from storage and is added to
                    // percnodes1 only when isUpdate is set.
                    JSONObject node1 = new JSONObject();
                    boolean isUpdate = false;
                    node1.put("id", node.getString("id"));
                    if (childcount != childcount_new) {
                        node1.put("childcount", childcount_new);
                        node.put("childcount", childcount_new);
                        isUpdate = true;
                    }

                    JSONArray nodelist = node.optJSONArray("config");
                    if (nodelist != null) {
                        JSONArray nodelist1 = new JSONArray();
                        for (int j = nodelist.length() - 1; j >= 0; j--) {
                            JSONObject conf = nodelist.getJSONObject(j);
                            // An id-only config entry is taken out of the list and sent in the
                            // record's config as an id-only object.
                            if (conf.length() == 1) { // 只有一个属性即可删除
                                nodelist1.put(conf);
                                nodelist.getList().remove(j);
                                isUpdate = true;
                                continue;
                            }

                            // 处理孩子数量
                            JSONObject nextnode = percnodes1.getJSONObjectByKey(
                                    "id", conf.getString("id"));
                            // A child already in percnodes1 was handled earlier in this backward
                            // pass. If it is id-only, the config entry is dropped and this node's
                            // childcount decreases by one; otherwise only the child's childcount
                            // is sent.
                            if (nextnode != null) { // 存在更新
                                if (nextnode.length() == 1) {
                                    // 清除该conf
                                    nodelist.getList().remove(j);
                                    {// 重计算当前的childcount
                                        childcount_new -= 1;
                                        node1.put("childcount", childcount_new);
                                        node.put("childcount", childcount_new);
                                    }
                                    nodelist1.put(nextnode);
                                } else { // 只更新孩子的数量
                                    JSONObject conf1 = new JSONObject();
                                    conf1.put("id", nextnode.getString("id"));
                                    conf1.put("childcount", nextnode.optInt("childcount"));
                                    nodelist1.put(conf1);
                                }
                                isUpdate = true;
                            } else // 处理为0的孩子
                            {
                                // A child not yet in percnodes1 gets its childcount from that
                                // node's childcount_new, or 0 when no such node exists. It is sent
                                // only when that value differs from the stored one.
                                nextnode = percnodes.getJSONObjectByKey(
                                        "id", conf.getString("id"));
                                int childcount1 = conf.optInt("childcount");
                                int childcount_new1 = 0;
                                if (nextnode != null) {
                                    childcount_new1 = nextnode.optInt("childcount_new");
                                }
                                if (childcount_new1 != childcount1) {
                                    // 更新childcount
                                    conf.put("childcount", childcount_new1);
                                    JSONObject conf1 = new JSONObject();
                                    conf1.put("id", conf.getString("id"));
                                    conf1.put("childcount", childcount_new1);
                                    nodelist1.put(conf1);
                                    isUpdate = true;
                                }
                            }
                        }
                        // Any collected config changes force the record to be saved, even when the
                        // node's own childcount is unchanged.
                        if (nodelist1.length() > 0) {
                            node1.put("config", nodelist1);
                            isUpdate = true;
                        }
                    }

                    // 处理掉concept
                    JSONArray conceptconfs = node.optJSONArray("concept");
                    if (conceptconfs != null) {
                        JSONArray conceptconf1 = new JSONArray();
                        for (int j = conceptconfs.length() - 1; j >= 0; j--) {
                            JSONObject conf = conceptconfs.getJSONObject(j);
                            // id-only concept entries are removed from the list and sent as they
                            // are in the record's concept list.
                            if (conf.length() == 1) { // 只有一个属性即可删除
                                conceptconf1.put(conf);
                                conceptconfs.getList().remove(j);
                                isUpdate = true;
                            }
                        }
                        if (conceptconf1.length() > 0) {
                            node1.put("concept", conceptconf1);
                            isUpdate = true;
                        }
                    }

                    if (isUpdate) {
                        percnodes1.put(node1);
                    }
                }

                // iscount is recomputed from root over the remaining nodes, and its changes are
                // merged into percnodes1.
                JSONObject root = percnodes.getJSONObjectByKey("name", "root");
                computerISCount(root, percnodes, percnodes1);

                // After a save, the rows are reloaded from the database. Without changes, the
                // temporary childcount_new fields are stripped from the loaded rows instead.
                if (percnodes1.length() > 0) {

                    OriLog.getLogger(getClass()).debug(
                            "===================>cachePercNodes:\n"
                                    + percnodes1.toString(4));
                    JSONObject ret = sqlservice.save(dbname + "."
                            + "percnode", percnodes1);
                    if (ret.optInt("returncode") != 1) {
                        OriLog.getLogger(getClass()).error(ret);
                    }
                    percnodes = lookPercnodes(cond).optJSONArray("result");
                } else {
                    for (int i = 0; i < percnodes.length(); i++) {
                        percnodes.getJSONObject(i).remove("childcount_new");
                    }
                }
                // The buffer is set from whichever list the step above produced, the reloaded one
                // or the stripped one.
                UserWorkArea.getUserWorkArea().setBuffers(
                        "percnode", percnodes);

                long ptime = System.currentTimeMillis() - btime;
                OriLog.getLogger(getClass()).error("==========>cachePercNodes process time = " + ptime + " ms!");
            } catch (Exception ex) {
                // Any exception ends the pass after logging, and setBuffers is then not reached.
                OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
            }
        }
    }

    /**
     * 递归计算iscount,变化写入percnodes1
     */
    private int computerISCount(JSONObject node, JSONArray percnodes, JSONArray percnodes1) {
        // Returns a node's iscount. A node without config counts its childcount; an inner node
        // sums the results of those config children found in percnodes; a null node gives 0.
        // Example: root with X (childcount 3) and Y, whose only child Z has childcount 2, gives Y
        // 2 and root 5.
        if (node == null)
            return 0;

        int iscount = node.optInt("iscount");
        int iscount1 = 0;
        JSONArray configlist = node.optJSONArray("config");
        if (configlist == null) { // 按孩子处理
            int childcount = node.optInt("childcount");
            String id = node.optString("id");
            // A differing leaf count is set on the node in memory and merged into its record in
            // percnodes1, creating that record when absent.
            if (iscount != childcount) {
                try {
                    node.put("iscount", childcount);
                    JSONObject node1 = percnodes1.getJSONObjectByKey("id", id);
                    if (node1 == null) {
                        node1 = new JSONObject();
                        node1.put("id", id);
                        node1.put("iscount", childcount);
                        percnodes1.put(node1);
                    } else {
                        node1.put("iscount", childcount);
                    }
                } catch (JSONException ex) {
                }
            }
            return childcount;
        }

        String id = node.optString("id");
        for (int i = 0; i < configlist.length(); i++) {
            JSONObject conf = configlist.optJSONObject(i);
            String id1 = conf.optString("id");
            JSONObject nextnode = percnodes.getJSONObjectByKey("id", id1);
            // Config entries whose node no longer exists in percnodes, including nodes removed in
            // the earlier pass, add nothing to the sum.
            if (nextnode == null) {
                continue;
            }
            int iscount2 = computerISCount(nextnode, percnodes, percnodes1);
            int iscount2_old = conf.optInt("iscount");
            // The child's count is also stored on the parent's config entry. A change is therefore
            // written as a config item with id and iscount inside the parent's record.
            if (iscount2 != iscount2_old) {
                // 更新conf的iscount
                try {
                    JSONObject node1 = percnodes1.getJSONObjectByKey("id", id);
                    if (node1 == null) {
                        node1 = new JSONObject();
                        node1.put("id", id);
                        percnodes1.put(node1);
                    }
                    JSONArray configlist1 = node1.optJSONArray("config");
                    if (configlist1 == null) {
                        configlist1 = new JSONArray();
                        node1.put("config", configlist1);
                    }
                    JSONObject node2 = configlist1.getJSONObjectByKey("id", id1);
                    if (node2 == null) {
                        node2 = new JSONObject();
                        node2.put("id", id1);
                        node2.put("iscount", iscount2);
                        configlist1.put(node2);
                    } else {
                        node2.put("iscount", iscount2);
                    }

                    conf.put("iscount", iscount2);
                } catch (JSONException ex) {
                }
            }
            iscount1 += iscount2;
        }

        // The node's own iscount is written only when the new sum differs. JSONExceptions in these
        // updates are ignored.
        if (iscount != iscount1) {

            try {
                JSONObject node1 = percnodes1.getJSONObjectByKey("id", id);
                if (node1 == null) {
                    node1 = new JSONObject();
                    node1.put("id", id);
                    node1.put("iscount", iscount1);
                    percnodes1.put(node1);
                }
                else{
                    node1.put("iscount", iscount1);
                }
            } catch (JSONException ex) {
            }
        }
        return iscount1;
    }
}
