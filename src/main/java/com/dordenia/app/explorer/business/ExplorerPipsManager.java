/*
 * Client-side access layer for perception nodes, info snippets, annotations, structure templates
 * and path usage records. Most methods pack their arguments into a JSONObject, call a named
 * PipsAccessService operation through Service.execute and convert the reply with the shared
 * converters. Any exception is turned into a logged null, false or possibly partial list. Writes
 * to info snippets follow one chain: fill missing record dataids, call the service, maintain the
 * thumbnail in the database and ThumbImageCache, re-read the snippet, stamp update times on
 * related nodes through the shared DbAccess, record sync data and fire an ExplorerEvent. Path
 * usage records skip the service and go straight to DbAccess, which exists only after getInstance
 * has run.
 */
package com.dordenia.app.explorer.business;

import com.dordenia.app.explorer.cache.ThumbImageCache;
import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.converter.JDataConverter;
import com.dordenia.app.explorer.data.converter.LDataConverter;
import com.dordenia.app.explorer.data.entity.AssociationWord;
import com.dordenia.app.explorer.data.entity.GlobalAnnotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Label;
import com.dordenia.app.explorer.data.entity.Nodeconfig;
import com.dordenia.app.explorer.data.entity.PathUsageRecord;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.PipStrucTemplates;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.ThumbImage;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.db.DbAccess;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.rule.ExplorerRuleEngine;
import com.dordenia.app.explorer.util.ExplorerBusUtil;
import com.dordenia.framework.utils.DordeniaUtil;
import com.dordenia.pips.business.manager.PIPSStructManager;
import com.dordenia.pips.business.summary.GlobalInfoAccessor;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;
import com.dordenia.sysplat.common.tool.winshell.WinShellTool;

import java.awt.image.BufferedImage;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import org.apache.log4j.Logger;

/**
 * 在这里处理感知块、信息块、标注的访问，
 * 并激活 ExplorerDataSyncManager 的相应方法记录同步数据。
 */
public class ExplorerPipsManager {

    /**
     * Turns service replies (JSONObject) into entities and is shared by every read path in this
     * class.
     */
    private static JDataConverter jConverter = new JDataConverter();
    /**
     * Turns entities into request JSONObjects for the create and update calls.
     */
    private static LDataConverter lConverter = new LDataConverter();
    protected static Logger log = OriLog.getLogger(ExplorerPipsManager.class);
    private static ExplorerPipsManager inst = null;
    /**
     * Shared by all instances and assigned only inside getInstance, so the timestamp and
     * path-usage methods need getInstance to have been called first.
     */
    private static DbAccess db;

    /**
     * Lazily creates the single instance together with the DbAccess on first call. It is
     * synchronized so that concurrent first callers cannot create two of either.
     */
    public static synchronized ExplorerPipsManager getInstance() {
        if (null == inst) {
            inst = new ExplorerPipsManager();
            db = new DbAccess();
        }

        return inst;
    }

    /**
     * Fetches one perception node by name, optionally with a page of its info-snippet views, and
     * stamps each config with its local update time. tpid is sent only when non-empty, and the
     * paging fields only when hasISList is true. A null or empty reply, or any exception, yields
     * null.
     */
    public Percnode getPercNode(String tpid, String percname, boolean hasISList, int pageNumber, int nPerPage) {
        try {
            JSONObject requestdata = new JSONObject();
            if (null != tpid && !tpid.isEmpty()) {
                requestdata.put("tpid", tpid);
            }
            requestdata.put("name", percname);
            requestdata.put("hasISList", hasISList);
            if (hasISList) {
                requestdata.put("pageNumber", pageNumber);
                requestdata.put("nPerPage", nPerPage);
            }
            JSONObject result = (JSONObject) Service.execute("PipsAccessService.getPercnode", requestdata, true);
            if (null == result || result.length() == 0) {
                return null;
            }

            Percnode percnode = jConverter.JsonToEntity(result, Percnode.class);
            if (hasISList) {
                List<IsView> islists = new ArrayList<>();
                // Each element of islists is converted to a list of views, and all of them are
                // flattened into one list, so two elements holding 2 and 3 views give 5 entries.
                int length = result.optJSONArray("islists").length();
                for (int i = 0; i < length; i++) {
                    JSONObject list = result.optJSONArray("islists").getJSONObject(i);
                    List<IsView> isViews = jConverter.JsonToEntity(list, List.class);
                    islists.addAll(isViews);
                }
                // Missing labels are filled before the list is attached, which may cost one or two
                // extra service calls per unlabeled view.
                repairIsView(islists);
                percnode.setIsList(islists);
            }
            // Update times come from the local database, not from the service reply.
            percnode = getNodeUpdatedTime(percnode);
            return percnode;
        } catch (Exception ex) {
            log.error(ex);
            return null;
        }
    }

    /**
     * Returns a dash-joined path for saving notes when no path is chosen, or null when none can be
     * built. If the fixed default node exists, its last segment is appended once more, so a
     * default of A-B-C returns A-B-C-C. Otherwise it walks from the fixed root to the root's first
     * config, then joins that node's first config name to its first label name.
     */
    public String getDefaultPercPath() {
        String dpath = "生活内容-一般信息-一般备忘杂记";
        Percnode node = getPercNode(null, dpath, false, 0, 0);

        if (null == node) {
            //默认路径不存在，则系统自动提取路径
            node = getPercNode(null, "生活内容", false, 0, 0);
            // A root that cannot be read, or one with no children, leaves nothing to fall back to.
            if (null == node || node.getChildcount() == 0) {
                return null;
            }

            List<Nodeconfig> list = node.getConfigs();
            if (null == list || list.isEmpty()) {
                return null;
            }

            String fpath = list.get(0).getName();
            node = getPercNode(null, fpath, false, 0, 0);
            // The second-level node needs both a config and a label, because the result joins the
            // first of each.
            if (null == node || node.getConfigs() == null || node.getConfigs().isEmpty()
                    || node.getLabelList() == null || node.getLabelList().isEmpty()) {
                return null;
            } else {
                return node.getConfigs().get(0).getName() + "-" + node.getLabelList().get(0).getName();
            }
        } else {
            return dpath + "-" + "一般备忘杂记";
        }
    }

    /**
     * Asks the service for a blank snippet under the named node, then lets the rule engine adjust
     * it before returning it; any exception gives null.
     */
    public InfoSnippet initInfoSnippet(String percname) {
        try {
            JSONObject requestdata = new JSONObject();
            requestdata.put("name", percname);
            JSONObject result = (JSONObject) Service.execute("PipsAccessService.initInfoSnippet", requestdata, true);
            InfoSnippet info = jConverter.JsonToEntity(result, InfoSnippet.class);
            ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
            ruleEngine.handleInitInfoSnippet(percname, info);
            ruleEngine = null;

            return info;
        } catch (Exception ex) {
            log.error(ex);
            return null;
        }
    }

    /**
     * Creates a snippet and returns its new id, or null on any exception.
     */
    public String createInfoSnippet(InfoSnippet infosnippet) {
        try {
            // Must run before serialization so that records without ids carry a fresh dataid in
            // the request.
            addDataid2Userecord(infosnippet);
            JSONObject requestdata = lConverter.EntityToJson(infosnippet);
            String isid = (String) Service.execute("PipsAccessService.createInfoSnippet", requestdata, true);
            log.info("PipsAccessService.createInfoSnippet over");

            if (InfoSnippetHelper.isEnableUnstrucData(infosnippet.getIstemplate())) {
                UnstruData unstruData = infosnippet.getUnstruData();
                if (null != unstruData && unstruData.getPath() != null) {
                    String path = unstruData.getPath();
                    // replaceAll takes a regex and a replacement string in which the four
                    // backslashes yield one literal backslash, so C:/docs/a.jpg becomes
                    // C:\docs\a.jpg before the shell thumbnail calls.
                    path = path.replaceAll("/", "\\\\");
                    if (WinShellTool.isEnableThumbnail(path)) {
                        BufferedImage image = WinShellTool.createThumbnail(path);
                        if (null != image) {
                            ThumbImage thumbImage = new ThumbImage();
                            thumbImage.setIsid(isid);
                            thumbImage.setThumbImage(OFileTool.imageToBytes(image));
                            JSONObject ret = ExplorerThumbImageManager.getInstance().createThumbImage(thumbImage);
                            String id = ret.optString("result");
                            // The thumbnail is cached under the snippet id only when the database
                            // returned a non-empty id, which keeps the cache in step with stored
                            // rows.
                            if (!id.isEmpty()) {
                                thumbImage.setId(id);
                                ThumbImageCache.putObjToCache(isid, thumbImage);
                            }
                        }
                    }
                }
            }

            log.info("getInfoSnippet start");
            // Re-reads the stored snippet so that the lexicon, timestamps, sync record and event
            // all use the server-side properties rather than the caller's entity.
            InfoSnippet is = getInfoSnippet(isid, "", false);
            log.info("getInfoSnippet over,ExplorerBusUtil.addAnnoToUserLexicon start");

            ExplorerBusUtil.addAnnoToUserLexicon(is); //将标注加入到本地用户词典，以提高
            //本地词典的丰富程度
            log.info("ExplorerBusUtil.addAnnoToUserLexicon over,updateNodeUpdatedTime start");

            updateNodeUpdatedTime(is);
            //将此次的标注创建信息同步的方法在下面
            //此处同步到本地相应的infocat和inhertitle
            ExplorerDataSyncManager.getInstance().recordUpdateInfoSnippet(infosnippet, is);
            log.info("updateNodeUpdatedTime over,fire ExplorerEvent.INFOSNIPPET_CREATE start");

            //激活 create 事件
            HashMap<String, Object> params = new HashMap<>();
            // timeperiod is published under the key tpid, and listeners receive the re-read
            // snippet as info.
            params.put("tpid", is.getProperty().get("timeperiod"));
            params.put("inhertitle", is.getProperty().get("inhertitle"));
            params.put("infocat", is.getProperty().get("infocat"));
            params.put("semantic", is.getProperty().get("semantic"));
            params.put("isid", isid);
            params.put("info", is);
            // Event type 0, which the surrounding log lines name INFOSNIPPET_CREATE.
            ExplorerListenerManager.getInstance().execute(new ExplorerEvent(0, params));
            log.info("fire ExplorerEvent.INFOSNIPPET_CREATE over");

            return isid;
        } catch (Exception ex) {
            log.error(ex);
            return null;
        }
    }

    /**
     * Same chain as createInfoSnippet, except that the thumbnail is updated rather than created
     * and the event type is 1.
     */
    public String updateInfoSnippet(InfoSnippet infoSnippet) {
        try {
            addDataid2Userecord(infoSnippet);
            JSONObject requestdata = lConverter.EntityToJson(infoSnippet);
            String isid = (String) Service.execute("PipsAccessService.updateInfoSnippet", requestdata, true);

            if (InfoSnippetHelper.isEnableUnstrucData(infoSnippet.getIstemplate())) {
                UnstruData unstruData = infoSnippet.getUnstruData();
                if (null != unstruData && unstruData.getPath() != null) {
                    String path = unstruData.getPath();
                    path = path.replaceAll("/", "\\\\");
                    if (WinShellTool.isEnableThumbnail(path)) {
                        BufferedImage image = WinShellTool.createThumbnail(path);
                        if (null != image) {
                            ThumbImage thumbImage = new ThumbImage();
                            thumbImage.setIsid(isid);
                            thumbImage.setThumbImage(OFileTool.imageToBytes(image));
                            // The existing thumbnail id is taken from the cache first, and
                            // otherwise from the first database row matching the snippet id. If
                            // neither source has one, the update is sent without an id.
                            Object cacheObj = ThumbImageCache.getObjFromCache(isid);
                            if (null == cacheObj) {
                                // quoteSqlLiteral quotes the id and doubles any quote inside it
                                // before it goes into the condition text.
                                String condition = "isid =" + quoteSqlLiteral(isid);
                                JSONObject images = ExplorerThumbImageManager.getInstance().queryThumbImage(condition);
                                Object queryResult = images.get("result");
                                if (null != queryResult) {
                                    JSONArray array = (JSONArray) queryResult;
                                    List<ThumbImage> list = array.getList();
                                    if (null != list && !list.isEmpty()) {
                                        thumbImage.setId(list.get(0).getId());
                                    }
                                }
                            } else {
                                ThumbImage cacheImage = (ThumbImage) cacheObj;
                                thumbImage.setId(cacheImage.getId());
                            }

                            JSONObject ret = ExplorerThumbImageManager.getInstance().updateThumbImage(thumbImage);
                            String id = ret.optString("result");
                            if (!id.isEmpty()) {
                                // As in create, the cache is refreshed only when the update
                                // reports a non-empty id.
                                ThumbImageCache.putObjToCache(isid, thumbImage);
                            }
                        }
                    }
                }
            }

            InfoSnippet is = getInfoSnippet(isid, "", false);
            ExplorerBusUtil.addAnnoToUserLexicon(is); //将标注加入到本地用户词典，以提高本地词典的丰富程度
            updateNodeUpdatedTime(is);
            //此处同步到本地相应的infocat和inhertitle
            //此处激活update事件
            ExplorerDataSyncManager.getInstance().recordUpdateInfoSnippet(infoSnippet, is);
            HashMap<String, Object> params = new HashMap<>();
            params.put("tpid", is.getProperty().get("timeperiod"));
            params.put("inhertitle", is.getProperty().get("inhertitle"));
            params.put("infocat", is.getProperty().get("infocat"));
            params.put("semantic", is.getProperty().get("semantic"));
            params.put("isid", isid);
            params.put("info", is);
            ExplorerListenerManager.getInstance().execute(new ExplorerEvent(1, params));

            return isid;
        } catch (Exception ex) {
            log.error(ex);
            return null;
        }
    }

    /**
     * Gives every use and share record that lacks an id a new global dataid, while records that
     * have an id keep theirs. A null snippet or a null list is skipped, and the entity is changed
     * in place.
     */
    private void addDataid2Userecord(InfoSnippet is) {
        if (is == null) {
            return;
        }
        List<UseRecord> userecords = is.getUserecords();
        if (null != userecords) {
            //如果记录的id为空，补充一个全局dataid
            UseRecord record = null;
            for (int i = 0; i < userecords.size(); i++) {
                record = userecords.get(i);
                if (null == record.getId() || record.getId().isEmpty()) {
                    record.setDataid(DordeniaUtil.createGlobalID());
                }
            }
        }
        List<ShareRecord> sharerecords = is.getSharerecords();
        if (null != sharerecords) {
            ShareRecord record = null;
            for (int i = 0; i < sharerecords.size(); i++) {
                record = sharerecords.get(i);
                if (null == record.getId() || record.getId().isEmpty()) {
                    record.setDataid(DordeniaUtil.createGlobalID());
                }
            }
        }
    }

    /**
     * 最后一个参数指示是否进行真正的删除，若是true则在隐式删除后再次执行删除，
     * 多媒体信息块的缩略图都会从数据库和缓存中删除
     *
     * @param isid 待删信息块的ID
     * @param isTrueDel true 表示真正删除
     * @return 删除成功返回true
     */
    public boolean deleteInfoSnippet(String isid, boolean isTrueDel) {
        try {
            JSONObject requestdata = new JSONObject();
            requestdata.put("id", isid);
            // The snippet is read before deletion because its template, properties and id drive
            // the thumbnail cleanup, timestamps and event afterwards. If it cannot be read, no
            // delete is sent and false is returned.
            InfoSnippet is = getInfoSnippet(isid, "", false);
            if (null == is) {
                return false;
            }
            //先进行隐式删除
            String ret = (String) Service.execute("PipsAccessService.deleteInfoSnippet", requestdata, true);
            // A null or empty reply counts as failure and stops before thumbnails, timestamps or
            // the event are touched.
            if (null == ret || ret.isEmpty()) {
                return false;
            }

            if (isTrueDel) {
                //真正删除
                ret = (String) Service.execute("PipsAccessService.deleteInfoSnippet", requestdata, true);
                if (null == ret || ret.isEmpty()) {
                    return false;
                }
            }

            //如果是多媒体文件，则需要删除缩略图，包括数据库中缩略图和缓存中的缩略图
            if (InfoSnippetHelper.isEnableUnstrucData(is.getIstemplate())) {
                // All thumbnail rows for the snippet are deleted from the database, and its cache
                // entry is removed.
                String condition = "isid =" + quoteSqlLiteral(isid);
                ExplorerThumbImageManager.getInstance().deleteThumbImage(condition);
                ThumbImageCache.removeObjFromCache(isid);
            }
            updateNodeUpdatedTime(is);
            //激活 delete 事件
            HashMap<String, Object> params = new HashMap<>();
            params.put("tpid", is.getProperty().get("timeperiod"));
            params.put("inhertitle", is.getProperty().get("inhertitle"));
            params.put("infocat", is.getProperty().get("infocat"));
            params.put("semantic", is.getProperty().get("semantic"));
            params.put("isid", isid);
            // Event type 2, which unlike create and update carries no info entry.
            ExplorerListenerManager.getInstance().execute(new ExplorerEvent(2, params));

            return true;
        } catch (Exception ex) {
            log.error(ex);
            return false;
        }
    }

    /**
     * loadunstru 作为 fetchfile 传给服务，表示是否同时取回文件
     */
    public InfoSnippet getInfoSnippet(String isid, String tpid, boolean loadunstru) {
        try {
            JSONObject requestdata = new JSONObject();
            // tpid is sent as given, even when empty; the write methods pass an empty string here.
            requestdata.put("tpid", tpid);
            requestdata.put("id", isid);
            requestdata.put("fetchfile", loadunstru);
            JSONObject ret = (JSONObject) Service.execute("PipsAccessService.getInfoSnippet", requestdata, true);
            InfoSnippet info = jConverter.JsonToEntity(ret, InfoSnippet.class);
            ExplorerRuleEngine ruleEngine = new ExplorerRuleEngine();
            // The rule engine sees every snippet returned by this method, including those re-read
            // by the write methods.
            ruleEngine.handleGetInfoSnippet(tpid, info);
            ruleEngine = null;
            return info;
        } catch (Exception ex) {
            log.error(ex);
            return null;
        }
    }

    /**
     * 装载文件，将存在服务器端的文件取回到本地
     */
    public boolean loadUnstruData(byte[] dcontent, String filename, String tpid) {
        // Success means the service returned a non-empty string; its content is not inspected.
        try {
            JSONObject requestdata = new JSONObject();
            requestdata.put("dcontent", dcontent);
            requestdata.put("tpid", tpid);
            requestdata.put("filename", filename); //filename: 调用者指定的文件名
            String ret = (String) Service.execute("PipsAccessService.getUnstructData", requestdata, true);
            if (ret == null || ret.length() <= 0) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            log.error(ex);
            return false;
        }
    }

    /**
     * tpid is sent only when non-empty; a null reply or any exception gives null.
     */
    public Istemplate getInfoSnippetFormat(String tpid, String name) {
        try {
            JSONObject requestdata = new JSONObject();
            if (null != tpid && !tpid.isEmpty()) {
                requestdata.put("tpid", tpid);
            }
            requestdata.put("name", name);
            JSONObject result = (JSONObject) Service.execute("PipsAccessService.getInfoSnippetFormat", requestdata, true);
            if (null == result) {
                return null;
            }
            return jConverter.JsonToEntity(result, Istemplate.class);

        } catch (Exception ex) {
            log.error(ex);
            return null;
        }
    }

    /**
     * 查找信息块列表，根据 condition 规则进行分页查询
     */
    public List<IsView> lookISLists(String condition, String tpid, Integer page, Integer nPerpage) {
        // Created before the try so that a failure returns what was converted so far, possibly
        // empty but never null.
        List<IsView> list = new ArrayList<>();
        try {
            JSONObject requestdata = new JSONObject();

            if (null != condition && !condition.isEmpty()) {
                requestdata.put("condition", condition);
            }
            if (null != tpid && !tpid.equals("")) {
                requestdata.put("tpid", tpid);
            }
            requestdata.put("pageNumber", page);
            requestdata.put("nPerPage", nPerpage);
            JSONArray array = (JSONArray) Service.execute("PipsAccessService.lookISLists", requestdata, true);
            for (int i = 0; i < array.length(); i++) {
                list.add(jConverter.JsonToEntity(array.getJSONObject(i), IsView.class));
            }
            repairIsView(list);

            return list;
        } catch (Exception ex) {
            log.error(ex);
            return list;
        }
    }

    /**
     * Fills the label of each view that has none, first from the snippet's own label and otherwise
     * from the first label of the parent node named by inhertitle. Views that already have a label
     * make no service calls, while each unlabeled one makes one or two. Exceptions are not caught
     * here and reach the calling method's handler.
     */
    public void repairIsView(List<IsView> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            IsView isview = list.get(i);
            if (isview.get("label") == null) {
                String isid = (String) isview.get("id");
                String tpid = (String) isview.get("timeperiod");
                InfoSnippet infoSnippet = getInfoSnippet(isid, tpid, false);
                if (null != infoSnippet.getLabel() && !infoSnippet.getLabel().isEmpty()) {
                    isview.put("label", infoSnippet.getLabel());   //取信息块自身的标签
                } else {
                    //提取父节点的标签
                    String inhertitle = (String) isview.get("inhertitle");
                    // The paging arguments 1 and 1 are not sent, because hasISList is false.
                    Percnode percNode = getPercNode(tpid, inhertitle, false, 1, 1);
                    List<Label> labelList = percNode.getLabelList();
                    if (labelList != null && !labelList.isEmpty()) {
                        isview.put("label", labelList.get(0).getName());   //取父节点的第一个标签
                    }
                }
            }
        }
    }

    /**
     * 查找信息块列表，根据 condition 进行查询，
     * fieldLists表示要查询的字段，若留空，则取得全部字段。
     */
    public List<InfoSnippet> lookInfosnippets(String fieldLists, String condition, String tpid) {
        // On failure the list holds whatever was converted before the exception.
        List<InfoSnippet> list = new ArrayList<>();
        ExplorerRuleEngine ruleEngine;
        try {
            JSONObject requestdata = new JSONObject();
            requestdata.put("fieldlists", fieldLists);
            if (null != condition && !condition.isEmpty()) {
                requestdata.put("condition", condition);
            }
            requestdata.put("tpid", tpid);
            JSONArray array = (JSONArray) Service.execute("PipsAccessService.lookInfosnippets", requestdata, true);
            ruleEngine = new ExplorerRuleEngine();
            for (int i = 0; i < array.length(); i++) {
                InfoSnippet info = jConverter.JsonToEntity(array.getJSONObject(i), InfoSnippet.class);
                //只有取全部字段时才交给规则引擎处理
                if (fieldLists == null || fieldLists.isEmpty()) {
                    ruleEngine.handleGetInfoSnippet(tpid, info);
                }
                list.add(info);
            }
            ruleEngine = null;
            return list;
        } catch (Exception ex) {
            log.error(ex);
            return list;
        }
    }

    /**
     * Returns the raw service array without conversion, or null on any exception.
     */
    public JSONArray lookUserecords(String fieldLists, String condition, String tpid) {
        try {
            JSONObject requestdata = new JSONObject();
            requestdata.put("fieldlists", fieldLists);
            if (null != condition && !condition.isEmpty()) {
                requestdata.put("condition", condition);
            }
            requestdata.put("tpid", tpid);
            JSONArray array = (JSONArray) Service.execute("PipsAccessService.lookUserecords", requestdata, true);
            return array;
        } catch (Exception ex) {
            log.error(ex);
            return null;
        }
    }

    /**
     * A non-empty reply counts as restored.
     */
    public boolean restoreInfoSnippet(String isid) {
        try {
            JSONObject requestdata = new JSONObject();
            requestdata.put("id", isid);
            String ret = (String) Service.execute("PipsAccessService.restoreInfoSnippet", requestdata, true);
            if (null == ret || ret.isEmpty()) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            log.error(ex);
            return false;
        }
    }

    /**
     * 通过 关键字val 条件condition 批号tpid，获 标注列表
     */
    public List<GlobalAnnotation> lookGlobalAnnotations(String val, String condition, String tpid, int pageNum, int nPerPage) {
        // Queries through GlobalInfoAccessor instead of Service, so success is read from
        // returncode. Anything but 1 gives null, while an exception gives the list as filled so
        // far.
        List<GlobalAnnotation> list = new ArrayList<>();

        try {
            JSONObject cond = new JSONObject();
            cond.put("val", val);
            cond.put("condition", condition);
            cond.put("tpid", tpid);
            cond.put("pageNumber", pageNum);
            cond.put("nPerPage", nPerPage);
            JSONObject RetPackage = new JSONObject();
            RetPackage = GlobalInfoAccessor.getInstance().lookAnnotations(cond);

            if (RetPackage.optInt("returncode") != 1) {
                return null;
            } else {
                JSONArray array = RetPackage.optJSONArray("result");
                for (int i = 0; i < array.length(); i++) {
                    list.add((GlobalAnnotation) jConverter.JsonToEntity(array.getJSONObject(i), GlobalAnnotation.class));
                }
            }

            return list;
        } catch (Exception ex) {
            log.error(ex);
            return list;
        }
    }

    /**
     * 从Pips数据库获取全部的标注，转换为词典条目列表返回
     */
    public JSONArray getAllPipsAnnos() {
        // Requests every annotation with a non-empty value, using an empty val and tpid and zero
        // paging values. Each annotation is mapped to a dictionary entry: keyWord comes from val,
        // fieldCategory from the AnnotationType found by the annotation's name, and the synonym
        // and industry fields are left empty.
        JSONArray retArray = new JSONArray();

        try {
            JSONObject cond = new JSONObject();
            cond.put("val", "");
            cond.put("condition", "val != ''");
            cond.put("tpid", "");
            cond.put("pageNumber", 0);
            cond.put("nPerPage", 0);
            JSONObject RetPackage = new JSONObject();
            RetPackage = GlobalInfoAccessor.getInstance().lookAnnotations(cond);

            // A returncode other than 1 gives null, whereas an exception gives the entries built
            // so far.
            if (RetPackage.optInt("returncode") != 1) {
                return null;
            } else {
                JSONArray array = RetPackage.optJSONArray("result");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject annoObject = new JSONObject();
                    annoObject.put("keyWord", array.getJSONObject(i).getString("val"));
                    annoObject.put("synonym", "");
                    //getAllAnnos返回的数据默认使用次序为1
                    annoObject.put("useSequence", 1);
                    annoObject.put("fieldCategory", AnnotationType.getTypeByHanZi(array.getJSONObject(i).getString("name")).getName());
                    annoObject.put("industryCategory", "");
                    retArray.put(annoObject);
                }
            }

            return retArray;
        } catch (Exception ex) {
            log.error(ex);
            return retArray;
        }
    }

    /**
     * 通过 关键字val 标注名name 批号tpid，获取 关联词列表
     */
    public List<AssociationWord> fetchAssociateWords(String val, String name, String tpid, int pageNum, int nPerPage) {
        // Calls the fetchAnnotations operation and converts each row to an AssociationWord; on
        // failure the list built so far is returned.
        List<AssociationWord> list = new ArrayList<>();
        try {
            JSONObject requestdata = new JSONObject();
            requestdata.put("val", val);
            requestdata.put("name", name);  //标注名
            requestdata.put("tpid", tpid);
            requestdata.put("pageNumber", pageNum);
            requestdata.put("nPerPage", nPerPage);
            JSONArray array = (JSONArray) Service.execute("PipsAccessService.fetchAnnotations", requestdata, true);
            for (int i = 0; i < array.length(); i++) {
                AssociationWord word = jConverter.JsonToEntity(array.getJSONObject(i), AssociationWord.class);
                list.add(word);
            }
            return list;
        } catch (Exception ex) {
            log.error(ex);
            return list;
        }
    }

    /**
     * annopattern is sent under the key pattern. Unlike lookISLists, an exception here gives null
     * rather than the partial list.
     */
    public List<IsView> searchInfoSnippets(String keyword, String type, String annopattern, String usepattern, int npage, int nperpage, String tpid) {
        List<IsView> list = new ArrayList<>();

        try {
            JSONObject requestdata = new JSONObject();
            requestdata.put("keyword", keyword);
            requestdata.put("type", type);
            requestdata.put("pattern", annopattern);
            requestdata.put("usepattern", usepattern);
            requestdata.put("pageNumber", npage);
            requestdata.put("nPerPage", nperpage);
            requestdata.put("tpid", tpid);
            JSONArray array = (JSONArray) Service.execute("PipsAccessService.searchInfoSnippets", requestdata, true);
            for (int i = 0; i < array.length(); i++) {
                list.add(jConverter.JsonToEntity(array.getJSONObject(i), IsView.class));
            }
            repairIsView(list);
            return list;
        } catch (Exception ex) {
            log.error(ex);
            return null;
        }
    }

    /**
     * Stamps one shared time on the nodes around the snippet, then starts a background thread that
     * re-reads the snippet and stamps its semantic nodes. synchronized serializes the five
     * synchronous writes across callers, but the thread runs outside that lock. The snippet must
     * be non-null with a property map, or the first lines throw to the caller.
     */
    private synchronized  void updateNodeUpdatedTime(InfoSnippet is) {
        final Date current = new Date();
        final String inhertitle = (String) is.getProperty().get("inhertitle");
        final String infocat = (String) is.getProperty().get("infocat");
        //此处同步更新当前感知块, infocat/inhertitle的 事务时间
        db.updateNodeUpdatedTime(inhertitle, current);
        db.updateNodeUpdatedTime(PercNodeHelper.getParentName(inhertitle), current);
        db.updateNodeUpdatedTime(PercNodeHelper.getRootName(inhertitle), current);
        db.updateNodeUpdatedTime(PercNodeHelper.getParentName(infocat), current);
        db.updateNodeUpdatedTime(PercNodeHelper.getRootName(infocat), current);

        // The thread waits two seconds and then reads the snippet again; if that read fails,
        // nothing more is written. The semantic nodes get the time captured at the start, not the
        // time of the later write.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    java.util.logging.Logger.getLogger(ExplorerPipsManager.class.getName()).log(Level.SEVERE, null, ex);
                }
                //延迟后重新读取信息块，再更新语义相关节点的时间
                InfoSnippet info = getInfoSnippet(is.getId(), "", false);
                if (null == info) {
                    return;
                }
                Object obj = info.getProperty().get("semantic");
                if (obj != null) {
                    JSONArray semanticobj = (JSONArray) obj;
                    if (null != semanticobj && semanticobj.length() > 0) {
                        ArrayList list = (ArrayList) semanticobj.getList();
                        //更新语义概念节点及各语义节点的时间
                        db.updateNodeUpdatedTime("语义概念", current);
                        for (int i = 0; i < list.size(); i++) {
                            String semantic = (String) list.get(i);
                            // Each semantic name updates both its own node and its parent node.
                            db.updateNodeUpdatedTime(semantic, current);
                            db.updateNodeUpdatedTime(PercNodeHelper.getParentName(semantic), current);
                        }
                    }
                }
            }
        };
        thread.setName("SemanticPercnodeUpdatetimeThread");
        thread.start();
    }

    /**
     * Builds a comma-separated list of quoted config names, reads their update times from the
     * local database in one call and sets each config's time. For configs a and b the list is
     * 'a','b'. Requires a non-null config list.
     */
    private Percnode getNodeUpdatedTime(Percnode node) {
        List<Nodeconfig> configs = node.getConfigs();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < configs.size(); i++) {
            Nodeconfig config = configs.get(i);
            builder.append(quoteSqlLiteral(config.getName()));
            if (i != configs.size() - 1) {
                builder.append(",");
            }
        }
        HashMap<String, Date> map = db.getNodeUpdatedTime(builder.toString());
        SimpleDateFormat temp = new SimpleDateFormat("yyyy-MM-dd");
        for (Nodeconfig config : configs) {
            Date date = map.get(config.getName());
            // Configs the database does not know get a fixed fallback date parsed with the
            // yyyy-MM-dd pattern, so every config ends with a time unless that parse fails.
            if (null == date) {
                try {
                    date = temp.parse("1980-11-11");
                } catch (ParseException ex) {
                    java.util.logging.Logger.getLogger(ExplorerPipsManager.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            config.setUpdatedTime(date);
        }
        return node;
    }

    /**
     * Wraps a value in single quotes and doubles each embedded quote, so it's becomes 'it''s'. A
     * null value becomes the text null inside quotes.
     */
    private static String quoteSqlLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Passes the caller's request straight to the service and returns its string result, or null
     * on any exception.
     */
    public String saveUserLabel(JSONObject requestdata) {
        try {
            String id = (String) Service.execute("PipsAccessService.saveUserLabel", requestdata, true);
            return id;
        } catch (Exception ex) {
            log.error(ex);
            return null;
        }
    }

    /**
     * Same pattern as saveUserLabel, but with the deleteUserLabel operation.
     */
    public String deleteUserLabel(JSONObject requestdata) {
        try {
            String id = (String) Service.execute("PipsAccessService.deleteUserLabel", requestdata, true);
            return id;
        } catch (Exception ex) {
            log.error(ex);
            return null;
        }
    }

    /**
     * 根据 批次编号 查 类型
     *
     * @param tpid - 批次号
     */
    public List<PipStrucTemplates> lookPIPSStrucTemplates(String tpid) {
        // Null is returned when the reply has no result rows, while an exception is logged and the
        // list built so far is returned.
        List<PipStrucTemplates> list = new ArrayList<>();

        JSONObject perctemplates = null;

        try {
            JSONObject cond = new JSONObject();
            cond.put("tpid", tpid);
            perctemplates = PIPSStructManager.getInstance().lookPIPSStrucTemplates(cond);

            JSONArray result = (JSONArray) perctemplates.get("result");
            if (null != result && result.length() != 0) {
                for (int i = 0; i < result.length(); i++) {
                    JSONObject get = (JSONObject) result.get(i);
                    PipStrucTemplates JsonToEntity = jConverter.JsonToEntity(get, PipStrucTemplates.class);
                    list.add(JsonToEntity);
                }
            } else {
                return null;
            }
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(ExplorerPipsManager.class.getName()).log(Level.SEVERE, null, ex);
        }

        return list;
    }

    //感知量统计相关接口
    public JSONObject createPathUsageRecord(PathUsageRecord record) {
        // Validates a path usage record and saves it with DbAccess's add-or-update, answering in a
        // returncode, returnmsg and result envelope. returncode starts at 1, and the first failing
        // check sets it to -3 with a message and returns at once. A usage count that is null or
        // exactly zero is rejected; any other value passes. Only JSONException is caught, so a
        // null record throws to the caller.
        OriLog.getLogger(this.getClass()).debug("createPathUsageRecord==========>");
        JSONObject result = new JSONObject();
        try {
            result.put("returncode", 1);
            if (null == record.getPath() || record.getPath().isEmpty()) {
                result.put("returncode", -3);
                result.put("returnmsg", "感知路径不能为空！");
                return result;
            }

            if (null == record.getFirstUseTime()) {
                result.put("returncode", -3);
                result.put("returnmsg", "路径的第一次使用时间不能为空！");
                return result;
            }

            if (null == record.getLastUseTime()) {
                result.put("returncode", -3);
                result.put("returnmsg", "路径的最近一次使用时间不能为空！");
                return result;
            }

            if (null == record.getPathType() || record.getPathType().isEmpty()) {
                result.put("returncode", -3);
                result.put("returnmsg", "路径的类型不能为空！");
                return result;
            }

            if (null == record.getUsageCount() || record.getUsageCount() == 0) {
                result.put("returncode", -3);
                result.put("returnmsg", "路径的累计使用次数要大于0！");
                return result;
            }

            // A null or empty id from the database is reported as a failed save; otherwise the id
            // goes into result.
            String id = db.addOrUpdatePathUsageRecord(record);
            if (null == id || id.isEmpty()) {
                result.put("returncode", -3);
                result.put("returnmsg", "保存感知路径使用记录失败！");
                return result;
            }
            result.put("result", id);
        } catch (JSONException ex) {
            java.util.logging.Logger.getLogger(ExplorerPipsManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        return result;
    }

    public JSONObject updatePathUsageRecord(PathUsageRecord record) {
        // Delegates to createPathUsageRecord because its database call already adds or updates.
        OriLog.getLogger(this.getClass()).debug("updatePathUsageRecord==========>");
        return createPathUsageRecord(record);
    }

    public JSONObject deletePathUsageRecord(String condition) {
        // returncode is 1 whenever the envelope is built, and the database outcome appears only in
        // result as a boolean. condition is passed to the database unchanged.
        JSONObject result = new JSONObject();
        try {
            result.put("returncode", 1);
            boolean flag = db.deletePathUsageRecord(condition);
            result.put("result", flag);
        } catch (JSONException ex) {
            java.util.logging.Logger.getLogger(ExplorerPipsManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        return result;
    }

    public JSONObject queryPathUsageRecord(String condition) {
        // As with delete, returncode 1 does not mean rows were found; result carries the record
        // list from the database.
        JSONObject result = new JSONObject();
        try {
            result.put("returncode", 1);
            List<PathUsageRecord> records = db.queryPathUsageRecord(condition);
            result.put("result", records);
        } catch (JSONException ex) {
            java.util.logging.Logger.getLogger(ExplorerPipsManager.class.getName()).log(Level.SEVERE, null, ex);
        }
        return result;
    }
}
