/*
 * Searches the information snippets of one time period by keyword and returns one page of matching
 * snippets. searchInfoSnippets runs one query per source type: titles, unstructured content,
 * annotations, usage records and relations. Each query goes through InfosnippetAccessor or
 * GlobalInfoAccessor, and the returned rows are gathered into nested arrays of ids. Those ids are
 * deduplicated in query order and cut to the requested page. The snippets for that page are then
 * fetched by id in one more query. getCondition turns the keyword string into the OR or AND group
 * of "contains" rules that the title, annotation, usage-record and relation queries share.
 */
package com.dordenia.pips.business.inner;

import com.dordenia.pips.business.access.InfosnippetAccessor;
import com.dordenia.pips.business.summary.GlobalInfoAccessor;
import com.dordenia.pips.business.system.UserWorkArea;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.object.GroupObject;
import com.dordenia.platform.object.RuleObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 搜索引擎
 */
public class PIPSSearchEngine {
    /**
     * Lazily created single instance, guarded by the synchronized getInstance.
     */
    private static PIPSSearchEngine inst = null;

    public static synchronized PIPSSearchEngine getInstance() {
        if (inst == null) {
            inst = new PIPSSearchEngine();
        }
        return inst;
    }

    public JSONObject searchInfoSnippets(JSONObject conds) throws Exception {
        JSONObject result = new JSONObject();
        result.put("returncode", 1);
        try {
            String keyword = conds.optString("keyword");
            String type = conds.optString("type");
            String annopattern = conds.optString("pattern");
            String usepattern = conds.optString("usepattern");
            int npage = conds.optInt("pageNumber", 1);
            int nperpage = conds.optInt("nPerPage", 100);
            String tpid = conds.optString("tpid");

            // The database name is only checked for null here, so the search goes on only when the
            // time period's database is open.
            String dbname = UserWorkArea.getUserWorkArea().getTimeperiodDBName(tpid);
            if (dbname == null) {
                result.put("returncode", -3);
                result.put("returnmsg", "没有打开时间阶段信息库！");
                return result;
            }

            /**
             * 如果无查询参数，则返回当前阶段的所有信息切片
             */
            if (keyword.length() == 0) {
                JSONObject cond1 = new JSONObject();
                cond1.put("pageNumber", npage);
                cond1.put("nPerPage", nperpage);
                cond1.put("tpid", tpid);
                // With no keyword, the accessor's response replaces result as is, so this path
                // carries no "total" or "size" keys from this method.
                result = InfosnippetAccessor.getInstance().lookISLists(cond1);
                return result;
            }

            /**
             * 否则，根据不同的查询参数，分别进行不同的查询
             */
            ArrayList<String> types = new ArrayList<String>();
            // An empty type means all five sources are searched, in this order; the order decides
            // which snippet falls on which page.
            if (type.length() == 0) {
                types.add("localtitle");
                types.add("UnstructData");
                types.add("annotation");
                types.add("userecord");
                types.add("relation");
            } else {
                types = (ArrayList) Utils.changeStringToList(type);
            }

            JSONArray searchids = new JSONArray();
            // A type value that matches none of the branches below is skipped without error.
            for (int i = 0; i < types.size(); i++) {
                String val = (String) types.get(i);
                if (val.equalsIgnoreCase("localtitle")) {
                    GroupObject condobj = getCondition(val, keyword);
                    condobj.setJoin("and");
                    // The keyword group is ANDed with status = normal, so title hits are limited
                    // to normal snippets.
                    condobj.addRule(new RuleObject("status", "normal"));

                    JSONObject cond1 = new JSONObject();
                    cond1.put("fieldlists", "id");
                    cond1.put("condition", condobj.toSQLCondition());
                    cond1.put("tpid", tpid);

                    JSONObject ret = InfosnippetAccessor.getInstance().lookISLists(cond1);
                    JSONArray rets = ret.optJSONArray("result");
                    if (rets != null) {
                        searchids.put(rets);
                    }
                } else if (val.equalsIgnoreCase("UnstructData")) {
                    JSONObject cond1 = new JSONObject();
                    cond1.put("fieldlists", "id");
                    cond1.put("tpid", tpid);
                    // Single quotes in the keyword are doubled so the literal stays closed; this
                    // source compares the keyword whole rather than splitting it as getCondition
                    // does.
                    cond1.put("condition", "mainstruct.dcontent = '" + keyword.replace("'", "''") + "'"
                            + " and ( status = null or status = '" + "normal" + "')");
                    JSONObject ret = InfosnippetAccessor.getInstance().lookInfosnippets(cond1);
                    JSONArray rets = ret.optJSONArray("result");
                    if (rets != null) {
                        searchids.put(rets);
                    }
                } else if (val.equalsIgnoreCase("annotation")) {
                    GroupObject condobj = new GroupObject();
                    // The field searched in annotations is the one named "val".
                    GroupObject keycond = getCondition("val", keyword);
                    // With a pattern, the condition is name = pattern AND (keyword group); without
                    // one, the keyword group is used alone.
                    if (annopattern.length() > 0) {
                        condobj.setJoin("and");
                        condobj.addRule(new RuleObject("name", annopattern));
                        condobj.addGroup(keycond);
                    } else {
                        condobj = keycond;
                    }

                    JSONObject cond1 = new JSONObject();
                    cond1.put("tpid", tpid);
                    cond1.put("condition", condobj.toSQLCondition());

                    JSONObject ret = GlobalInfoAccessor.getInstance().lookAnnotations(cond1);
                    JSONArray rets = ret.optJSONArray("result");
                    if (rets != null) {
                        searchids.put(rets);
                    }
                } else if (val.equalsIgnoreCase("userecord")) {
                    if (usepattern.length() == 0) {
                        usepattern = "destpersonname,applyevent,applyproc"; //这个字段是查询信息利用记录信息库，目标人员，使用信息的事件,使用信息的流程
                    }
                    List<String> lists = (List<String>) Utils.changeStringToList(usepattern);

                    // Each field in the list gets its own query, and each non-null result is added
                    // as a separate array, so one snippet can be found several times here and is
                    // deduplicated below.
                    for (String name: lists) {
                        GroupObject obj = getCondition(name, keyword);

                        JSONObject cond1 = new JSONObject();
                        cond1.put("condition", obj.toSQLCondition());
                        cond1.put("tpid", tpid);

                        JSONObject ret = GlobalInfoAccessor.getInstance().lookUserecords(cond1);
                        JSONArray rets = ret.optJSONArray("result");
                        if (rets != null) {
                            searchids.put(rets);
                        }
                    }
                } else if (val.equalsIgnoreCase("relation")) {
                    GroupObject obj = getCondition("type", keyword);

                    JSONObject cond1 = new JSONObject();
                    cond1.put("condition", obj.toSQLCondition());
                    cond1.put("tpid", tpid);

                    JSONObject ret = GlobalInfoAccessor.getInstance().lookRelations(cond1);
                    JSONArray rets = ret.optJSONArray("result");
                    if (rets != null) {
                        searchids.put(rets);
                    }
                }
            }

            ArrayList isids = new ArrayList();
            // The window is over all sources in query order, each snippet counted once however
            // many sources find it, and the total is the number of snippets. For example, page 3
            // with 100 per page gives begin 200 and end 300.
            int begin = (npage - 1) * nperpage;
            int end = begin + nperpage;
            HashSet<String> counted = new HashSet<String>();
            for (int i = 0; i < searchids.length(); i++) {
                JSONArray ids = searchids.optJSONArray(i);
                // searchids holds one array per query, each of row objects.
                for (int j = 0; j < ids.length(); j++) {
                    JSONObject obj = ids.getJSONObject(j);
                    String id = obj.optString("id");
                    // Rows that carry an isid are counted under that value, and the others under
                    // their own id, so hits from every source map to snippet ids.
                    if (obj.has("isid")) {
                        id = obj.optString("isid");
                    }
                    // add is true only the first time an id is seen, and the set's size after
                    // adding is that id's 1-based position. With begin 200 and end 300, positions
                    // 201 to 300 are kept.
                    if (counted.add(id) && counted.size() > begin && counted.size() <= end) {
                        isids.add(id);
                    }
                }
            }
            result.put("total", counted.size());
            result.put("size", isids.size());

            JSONArray rets = null;
            // When the page is empty, no fetch is made, and an empty array is returned as the
            // result.
            if (!isids.isEmpty()) {
                String newids = Utils.changeListToString(isids);
                JSONObject cond1 = new JSONObject();
                cond1.put("tpid", tpid);
                cond1.put("condition", "id  in (" + newids + ")");
                JSONObject ret = InfosnippetAccessor.getInstance().lookISLists(cond1);
                rets = ret.optJSONArray("result");
            }

            if (rets == null) {
                rets = new JSONArray();
            }
            result.put("result", rets);

        } catch (Exception ex) {
            // Any failure, including one from the accessors, is reported as returncode -3 with the
            // exception message, and whatever keys were already set stay in result.
            result.put("returncode", -3);
            result.put("returnmsg", ex.getMessage());
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }

        return result;
    }

    /**
     *  keyword的格式为: word word1 +...+
     */
    private GroupObject getCondition(String name, String keyword) {
        GroupObject cond = new GroupObject();
        cond.setJoin("or");
        List<String> keys = Utils.changeStringToList(keyword, "\\s+");
        for (String key: keys) {
            if (key.startsWith("+")
                || key.startsWith("-")) {
                cond.setJoin("and");
                boolean isadd = key.startsWith("+");
                key = key.substring(1);

                if (key.length() > 0) {
                    cond.addRule(new RuleObject(name, key, isadd?"contains":"not", "string"));
                }
            } else {
                cond.addRule(new RuleObject(name, key, "contains", "string"));
            }
        }

        return cond;
    }
}
