/*
 * Converts JSON objects from the platform JSON library into the application's entity, system and
 * template classes. Callers use JsonToEntity, which passes the object to toEntity. toEntity picks
 * one private converter by exact class match and returns null for a null object or an unlisted
 * class. Most converters build a new object, read required keys with get methods and optional ones
 * behind isNull or opt checks, and on failure log the exception and return null instead of a
 * partial object. Nested structures (dictionary trees, main content, template children) are built
 * by helpers that recurse into themselves. The only field is the shared static logger, so calls
 * need no set order.
 */
package com.dordenia.app.explorer.data.converter;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.data.constant.ArchivedType;
import com.dordenia.app.explorer.data.constant.AssignType;
import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.entity.Annotation;
import com.dordenia.app.explorer.data.entity.AssociationWord;
import com.dordenia.app.explorer.data.entity.Concept;
import com.dordenia.app.explorer.data.entity.GlobalAnnotation;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.InfoSource;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Label;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.entity.Nodeconfig;
import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.entity.PipStrucTemplates;
import com.dordenia.app.explorer.data.entity.Property;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.RelationVal;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.TravelRecord;
import com.dordenia.app.explorer.data.entity.UnstruData;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.data.istpl.Annotationtpl;
import com.dordenia.app.explorer.data.istpl.Islisttpl;
import com.dordenia.app.explorer.data.istpl.Istemplate;
import com.dordenia.app.explorer.data.istpl.Mainstructtpl;
import com.dordenia.app.explorer.data.istpl.Propertytpl;
import com.dordenia.app.explorer.data.istpl.Relationtpl;
import com.dordenia.app.explorer.data.istpl.Sharerecordtpl;
import com.dordenia.app.explorer.data.istpl.Travelrecordtpl;
import com.dordenia.app.explorer.data.istpl.Userecordtpl;
import com.dordenia.app.explorer.data.overtp.PercstrucParam;
import com.dordenia.app.explorer.data.overtp.PipsTemplate;
import com.dordenia.app.explorer.data.overtp.PipsTemplateVals;
import com.dordenia.app.explorer.data.overtp.PipsTpl;
import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.app.explorer.data.overtp.UserProfile;
import com.dordenia.app.explorer.data.sys.Authority;
import com.dordenia.app.explorer.data.sys.Config;
import com.dordenia.app.explorer.data.sys.Datadict;
import com.dordenia.app.explorer.data.sys.DatadictItem;
import com.dordenia.app.explorer.data.sys.PipsUser;
import com.dordenia.app.explorer.data.sys.Pipsfield;
import com.dordenia.app.explorer.data.sys.Role;
import com.dordenia.app.explorer.data.sys.TaskData;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import org.apache.log4j.Logger;

/**
 * <code>JDataConverter</code>能够将JSON协议封装的数据定义转换到本地数据定义。
 * <p>
 * 在进行数据协议转换时，应该考虑到各个字段可能不存在或者传递的字段为空。故而在使用JSON对象属性前，应条件
 * 检查是否存在该字段。
 * </p>
 * 
 */
public class JDataConverter {
    
    /**
     * Shared log4j logger obtained through OriLog. The JSONException handlers log here, while the
     * PipsTemplate and Istemplate converters and their helpers log through java.util.logging at
     * SEVERE instead, so failures from one group do not appear in the other's log.
     */
    protected static Logger log = OriLog.getLogger(JDataConverter.class);
    
    /**
     * Keeps no state: every converter works only on its arguments, so one instance can be reused
     * for any number of conversions.
     */
    public JDataConverter(){
        
    }
    
    /**
     * The result is cast to T without a check. Because of erasure this cast never fails here, and
     * a mismatch shows up only at the caller's assignment. The target class must be one that
     * toEntity recognizes, or the result is null. Passing List.class returns a List<IsView> read
     * from the object's islist array, not a general-purpose list.
     */
    public <T> T JsonToEntity(JSONObject json, Class<T> cls) {
        return (T) toEntity(json, cls);
    }

    /**
     * Dispatches with Class.equals, so only the exact listed classes match; a subclass of a listed
     * type falls through to null. A null json returns before any check. Each branch returns at
     * once, so at most one converter runs per call.
     */
    private Object toEntity(JSONObject json, Class cls) {
        if (json == null) {
            return null;
        }
        if (cls.equals(TimePeriod.class)) {
            return toTimePeriod(json);
        } 
        if (cls.equals(Datadict.class)) {
            return toDatadict(json);
        } 
        if (cls.equals(Pipsfield.class)) {
            return toPipsfield(json);
        } 
        if (cls.equals(Config.class)) {
            return toConfig(json);
        } 
        if (cls.equals(Role.class)) {
            return toRole(json);
        } 
        if (cls.equals(Authority.class)) {
            return toAuthority(json);
        }
        if (cls.equals(Percnode.class)) {
            return toPercnode(json);
        }
        if(cls.equals(InfoSnippet.class)) {
            return toInfoSnippet(json);
        }
        if(cls.equals(IsView.class)) {
            return toIsView(json);
        }
        // List.class selects the IsView list converter. That converter expects the list wrapped
        // under an islist key: for example {"islist":[{"id":"a"},{"id":"b"}]} yields a list of two
        // IsView entries.
        if(cls.equals(List.class)) {
            return toIsViews(json);
        }
        if(cls.equals(UnstruData.class)){
            return toUnstruData(json);
        }
        if(cls.equals(PipsUser.class)){
            return toUser(json);
        }
        if(cls.equals(PipsTemplate.class)) {
            return toPipsTemplate(json);
        }
        if(cls.equals(PercstrucParam.class)) {
            return toPercstrucParam(json);
        }
        if (cls.equals(Istemplate.class)) {
            return toIstemplate(json);
        }
        if (cls.equals(TaskData.class)) {
            return toTaskData(json);
        }
        if (cls.equals(GlobalAnnotation.class)) {
            return toGlobalAnnotation(json);
        }
        if (cls.equals(AssociationWord.class)) {
            return toAssociationWord(json);
        }
        if (cls.equals(PipStrucTemplates.class)) {
            return toPipStrucTemplates(json);
        }
        // Unlisted classes end here. The caller gets null, just as for a failed conversion, so the
        // result alone cannot tell the two cases apart.
        return null;
    }
    
    /**
     * Builds a TimePeriod with its optional profile and template list. uid, name, stime, current
     * and active are required: a missing one raises JSONException, which is logged, and the whole
     * result becomes null. id and tpid go through optString, so their absence never stops the
     * conversion.
     */
    private TimePeriod toTimePeriod(JSONObject tpobj) {
        try {
            TimePeriod tp = new TimePeriod();
            tp.setId(tpobj.optString("id"));
            tp.setTpid(tpobj.optString("tpid"));
            if (!tpobj.isNull("pretpid")) {
                tp.setPretpid(tpobj.getString("pretpid"));
            }
            tp.setUid(tpobj.getString("uid"));
            tp.setName(tpobj.getString("name"));
            // stime is cast, not parsed, so the JSON object must already hold a java.util.Date
            // here. A string in that place would raise ClassCastException, which the JSONException
            // handler does not catch.
            tp.setStime((Date)tpobj.get("stime"));
            if(!tpobj.isNull("etime")) {
                tp.setEtime((Date)tpobj.get("etime"));
            }
            tp.setCurrent(tpobj.getBoolean("current"));
            tp.setActive(tpobj.getBoolean("active"));
            // The profile is attached only when the profile key is present. Inside it, each field
            // is copied only when present, so absent keys leave the UserProfile's own defaults.
            if(!tpobj.isNull("profile")) {
                JSONObject pfobj = tpobj.getJSONObject("profile");
                UserProfile profile = new UserProfile();
                if(!pfobj.isNull("email")) {
                    profile.setEmail(pfobj.getString("email"));
                }
                if(!pfobj.isNull("uhead")) {
                    // uhead must already be a byte array inside the object; it is cast as is, not
                    // decoded from text.
                    profile.setUserhead((byte[])pfobj.get("uhead"));
                }
                if(!pfobj.isNull("birthday")) {
                    profile.setBirthday((Date)pfobj.get("birthday"));
                }
                if(!pfobj.isNull("gender")) {
                    profile.setGender(pfobj.getString("gender"));
                }
                if(!pfobj.isNull("country")) {
                    profile.setCountry(pfobj.getString("country"));
                }
                if(!pfobj.isNull("province")) {
                    profile.setProvince(pfobj.getString("province"));
                }
                if(!pfobj.isNull("city")) {
                    profile.setCity(pfobj.getString("city"));
                }
                if(!pfobj.isNull("role")) {
                    profile.setRole(pfobj.getString("role"));
                }
                tp.setProfile(profile);
            }
            // Each template entry needs id, name and ltime, with ltime already a Date. The handler
            // wraps the whole method, so a bad entry drops the entire TimePeriod, not just that
            // entry. Entries keep their array order.
            if(!tpobj.isNull("pipstpls")) {
                List<PipsTpl> pipstpls = new ArrayList<PipsTpl>();
                JSONArray arrayTpl = tpobj.getJSONArray("pipstpls");
                for(int i = 0; i < arrayTpl.length(); i ++) {
                    PipsTpl tpl = new PipsTpl();
                    JSONObject jsonTpl = arrayTpl.getJSONObject(i);
                    tpl.setId(jsonTpl.getString("id"));
                    tpl.setName(jsonTpl.getString("name"));
                    if(!jsonTpl.isNull("cmd")) {
                        tpl.setCmd(jsonTpl.getString("cmd"));
                    }
                    tpl.setLtime((Date)jsonTpl.get("ltime"));
                    pipstpls.add(tpl);
                }
                tp.setPipsTpls(pipstpls);
            }
            return tp;
        } catch (JSONException ex) {
           log.error(ex);
        }
        return null;
    }
    
    /**
     * name and desc are required. When vals is present, each of its objects becomes a DatadictItem
     * tree through toDatadictItem and is appended to the list returned by getDictItems. Datadict
     * must therefore start with a non-null item list.
     */
    private Datadict toDatadict(JSONObject ddobj) {
        try {
            Datadict datadict = new Datadict();
            datadict.setName(ddobj.getString("name"));
            datadict.setDescription(ddobj.getString("desc"));
            if (!ddobj.isNull("vals")) {
                Object data = ddobj.get("vals");
                // vals must be an array: it is cast directly, and a ClassCastException here is
                // outside the JSONException handler.
                JSONArray array = (JSONArray)data;
                for(int i = 0; i < array.length(); i++) {
                    JSONObject subdata = array.getJSONObject(i);
                    DatadictItem item = new DatadictItem();
                    // If toDatadictItem fails, it logs and returns null, and that null is still
                    // appended to the dictionary's items.
                    datadict.getDictItems().add(toDatadictItem(subdata, item));
                }
            }
            return datadict;
        } catch (JSONException ex) {
            log.error(ex);
        }
        return null;
    }
    
    /**
     * Fills the caller's item in place and recurses into child arrays; the code sets no depth
     * limit. Each child is appended to getChildren before it is filled. If filling fails, the
     * recursive call logs and returns null, but the partly filled child stays in the parent's list
     * and the parent moves on to its next child. Example: {code:A, val:a, child:[{code:B, val:b}]}
     * gives item A with one child B.
     */
    private DatadictItem toDatadictItem(JSONObject subobj, DatadictItem item) {
        try {
            item.setCode(subobj.getString("code"));
            item.setValue(subobj.getString("val"));
            if(!subobj.isNull("child")) {
                JSONArray array = (JSONArray)subobj.get("child");
                for(int i = 0; i < array.length(); i ++) {
                    JSONObject obj = array.getJSONObject(i);
                    DatadictItem subiteItem = new DatadictItem();
                    item.getChildren().add(subiteItem);
                    toDatadictItem(obj, subiteItem);
                }
            }
            return item;
        } catch (JSONException ex) {
            log.error(ex);
        }
        return null;
    }
    
    /**
     * id (stored as pfid), name, rname, sname, type, level, scope and size are required, with
     * level and size read as ints. clazz, pfield (stored as parentfield), pattern, arcode and desc
     * (stored as description) are optional.
     */
    private Pipsfield toPipsfield(JSONObject json) {
        try {
            Pipsfield pipsfield = new Pipsfield();
            pipsfield.setPfid(json.getString("id"));
            pipsfield.setName(json.getString("name"));
            pipsfield.setRname(json.getString("rname"));
            pipsfield.setSname(json.getString("sname"));
            pipsfield.setType(json.getString("type"));
            if(!json.isNull("clazz")) {
                pipsfield.setClazz(json.getString("clazz"));
            }
            pipsfield.setLevel(json.getInt("level"));
            pipsfield.setScope(json.getString("scope"));
            pipsfield.setSize(json.getInt("size"));
            if(!json.isNull("pfield")) {
                pipsfield.setParentfield(json.getString("pfield"));
            }
            if(!json.isNull("pattern")) {
                pipsfield.setPattern(json.getString("pattern"));
            }
            if(!json.isNull("arcode")) {
                pipsfield.setArcode(json.getString("arcode"));
            }
            if(!json.isNull("desc")) {
                pipsfield.setDescription(json.getString("desc"));
            }
            return pipsfield;
        } catch (JSONException ex) {
            log.error(ex);
        }
        return null;
    }
    
    /**
     * id, name, sname and val (stored as value) are required; only desc may be absent.
     */
    private Config toConfig(JSONObject json) {
        try {
            Config config = new Config();
            config.setId(json.getString("id"));
            config.setName(json.getString("name"));
            config.setSname(json.getString("sname"));
            config.setValue(json.getString("val"));
            if(!json.isNull("desc")) {
                config.setDescription(json.getString("desc"));
            }
            return config;
        } catch (JSONException ex) {
            log.error(ex);
        }
        return null;
    }
    
    /**
     * All four keys are required. auths is kept as the single string it arrives as.
     */
    private Role toRole(JSONObject json) {
        try {
            Role role = new Role();
            role.setRoleid(json.getString("id"));
            role.setName(json.getString("name"));
            role.setCode(json.getString("code"));
            role.setAuths(json.getString("auths"));
            return role;
        } catch (JSONException ex) {
            log.error(ex);
        }
        return null;
    }
    
    /**
     * All four keys are required; any one missing makes the result null after logging.
     */
    private Authority toAuthority(JSONObject json) {
        try {
            Authority auth = new Authority();
            auth.setId(json.getString("id"));
            auth.setName(json.getString("name"));
            auth.setCode(json.getString("code"));
            auth.setContent(json.getString("content"));
            return auth;
        } catch (JSONException ex) {
            log.error(ex);
        }
        return null;
    }
    
    /**
     * Builds a Percnode with its labels, configs and concepts. id, name, childcount and selftpid
     * are required; the scalar fields after them are optional. The order matters: height is read
     * before the config array because each config's name depends on the node's height and name.
     */
    private Percnode toPercnode(JSONObject json) {
        try {
            Percnode node = new Percnode();
            node.setId(json.getString("id"));
            node.setName(json.getString("name"));
            node.setChildcount(json.getInt("childcount"));
            node.setSelftpid(json.getString("selftpid"));
            if (!json.isNull("label")) {
                JSONArray labelArray = json.getJSONArray("label");
                for (int i = 0 ; i < labelArray.length(); i++) {
                    JSONObject labelObj = labelArray.getJSONObject(i);
                    Label label = new Label();
                    // Labels use optString for id and name, and an absent or null type becomes
                    // false, so missing label keys never stop the conversion. A non-object entry
                    // in the label array still does, through getJSONObject.
                    label.setId(labelObj.optString("id"));
                    label.setName(labelObj.optString("name"));
                    if (labelObj.isNull("type")) {
                        label.setType(false);
                    } else {
                        label.setType(labelObj.getBoolean("type"));
                    }
                    node.getLabelList().add(label);
                }
            }
            if(!json.isNull("iscount")) {
                node.setIscount(json.getInt("iscount"));
            }
            if(!json.isNull("height")) {
                node.setHeight(json.getInt("height"));
            }
            if(!json.isNull("property")) {
                node.setProperty(json.getString("property"));
            }
            if(!json.isNull("covertype")) {
                node.setCovertype(json.getString("covertype"));
            }
            if(!json.isNull("lasttpid")) {
                node.setLasttpid(json.getString("lasttpid"));
            }
            if(!json.isNull("lastpnid")) {
                node.setLastpnid(json.getString("lastpnid"));
            }
            if (!json.isNull("percclazz")) {
                node.setPercclazz(json.getString("percclazz"));
            }
            if (!json.isNull("access")) {
                // access, and likewise notnull and connect below, may arrive as a JSON boolean or
                // as text. Text goes through Boolean.parseBoolean, so only "true" in any letter
                // case gives true; "yes" or "1" gives false.
                if (json.get("access") instanceof java.lang.Boolean) {
                    node.setAccess(json.getBoolean("access"));
                } else {
                    node.setAccess(Boolean.parseBoolean(json.getString("access")));
                }
            }
            if (!json.isNull("notnull")) {
                if (json.get("notnull") instanceof java.lang.Boolean) {
                    node.setNotnull(json.getBoolean("notnull"));
                } else {
                    node.setNotnull(Boolean.parseBoolean(json.getString("notnull")));
                }
            }
            if (!json.isNull("connect")) {
                if (json.get("connect") instanceof java.lang.Boolean) {
                    node.setConnect(json.getBoolean("connect"));
                } else {
                    node.setConnect(Boolean.parseBoolean(json.getString("connect")));
                }
            }
            if(!json.isNull("config")) {
                // Each config entry requires id, name, height, childcount, property and covertype.
                // iscount, percclazz and connect are optional. Entries are appended to getConfigs
                // in array order.
                JSONArray array = (JSONArray)json.getJSONArray("config");
                for(int i = 0; i < array.length(); i ++) {
                    JSONObject obj = array.getJSONObject(i);
                    Nodeconfig config = new Nodeconfig();
                    config.setId(obj.getString("id"));
                    // Config names are qualified by the node. With node name N and height 1, an
                    // entry named x becomes "N-x"; with height 0 or below it stays "x". If height
                    // was absent from the JSON, the node's own default height decides.
                    if(node.getHeight()>0) {
                        config.setName(node.getName() + "-" + obj.getString("name"));
                        // Special case for height 2 when the node name starts with 信息类别: the
                        // prefix becomes the entry's own percclazz instead, so percclazz P and
                        // name x give "P-x". Here percclazz is read with getString, so it is
                        // required for such entries even though it is optional further down.
                        if (node.getHeight() == 2 && node.getName().startsWith("信息类别")) {
                            config.setName(obj.getString("percclazz") + "-" + obj.getString("name"));
                        }
                    } else {
                        config.setName(obj.getString("name"));
                    }
                    config.setHeight(obj.getInt("height"));
                    config.setChildcount(obj.getInt("childcount"));
                    config.setProperty(obj.getString("property"));
                    config.setCovertype(obj.getString("covertype"));
                    if (!obj.isNull("iscount")) {
                        config.setIscount(obj.getInt("iscount"));
                    }
                    if (!obj.isNull("percclazz")) {
                        config.setPercclazz(obj.getString("percclazz"));
                    }
                    if (!obj.isNull("connect")) {
                        // Uses the same Boolean-or-text rule as the node's connect flag, applied
                        // per config entry.
                        if (obj.get("connect") instanceof java.lang.Boolean) {
                            config.setConnect(obj.getBoolean("connect"));
                        } else {
                            config.setConnect(Boolean.parseBoolean(obj.getString("connect")));
                        }
                    }
                    node.getConfigs().add(config);
                }
            }
            // Each concept entry requires id, main and sub; a missing one drops the whole node.
            if(!json.isNull("concept")) {
                JSONArray array = json.getJSONArray("concept");
                for(int i = 0; i < array.length(); i ++) {
                    JSONObject obj = array.getJSONObject(i);
                    Concept concept = new Concept();
                    concept.setId(obj.getString("id"));
                    concept.setMain(obj.getString("main"));
                    concept.setSub(obj.getString("sub"));
                    node.getConcepts().add(concept);
                }
            }
            return node;
        } catch (JSONException ex) {
            log.error(ex);
        }
        return null;
    }
    
    /**
     * Returns null when islist is absent, while an empty array gives an empty list, so callers can
     * tell "no list" from "empty list". Each entry goes through toIsView, and an entry that fails
     * there is added as null.
     */
    private List<IsView> toIsViews(JSONObject json) {
        try {
            if(json.isNull("islist")) {
                return null;
            }
            List<IsView> isViews = new ArrayList<IsView>();
            JSONArray array = json.getJSONArray("islist");
            for(int i = 0; i < array.length(); i ++) {
                JSONObject viewobj = array.getJSONObject(i);
                IsView view = toIsView(viewobj);
                isViews.add(view);
            }
            return isViews;
        } catch (JSONException ex) {
            log.error(ex);
        }
        return null;
    }
    
    /**
     * Builds an InfoSnippet with its source, main content, properties, annotations, relations and
     * three record lists. Almost every key is optional. In the array sections, entries are skipped
     * when they are not objects or lack the keys each section checks. A JSONException raised
     * anywhere still discards the whole snippet and returns null.
     */
    private InfoSnippet toInfoSnippet(JSONObject json) {
        try {
            // Besides Java null, this also rejects the library's JSONObject.NULL sentinel, which
            // stands for a JSON null value.
            if (json == null || json.equals(JSONObject.NULL)) {
                return null;
            }
            InfoSnippet is = new InfoSnippet();
            if (!json.isNull("id")) {
                is.setId(json.getString("id"));
            }
            if (!json.isNull("status")) {
                is.setStatus(json.getString("status"));
            }
            if (!json.isNull("label")) {
                is.setLabel(json.getString("label"));
            }
            // A "source" that is not an object (or a map) is ignored rather than rejected.
            JSONObject jsonSource = json.optJSONObject("source");
            if (jsonSource != null) {
                InfoSource source = new InfoSource();
                if(!jsonSource.isNull("srcId")) {
                    source.setSrcId(jsonSource.optString("srcId"));
                }
                // srcType is always set through optInt, even when the key is absent, unlike the
                // other source fields, which are guarded.
                source.setSrcType(jsonSource.optInt("srcType"));
                if (!jsonSource.isNull("abilityType")) {
                    source.setAbilityType(jsonSource.optString("abilityType"));
                }
                if(!jsonSource.isNull("srcChannel")) {
                    source.setSrcChannel(jsonSource.optString("srcChannel"));
                }
                // An object "srcData" is stored as the map from getMap(); any other value is ignored.
                JSONObject jsonSrcData = jsonSource.optJSONObject("srcData");
                if(jsonSrcData != null) {
                    source.setSrcData(jsonSrcData.getMap());
                }
                is.setSource(source);
            }
            // mainstruct is converted only when it holds an object; any other value, such as a
            // string, is dropped without error.
            if (!json.isNull("mainstruct") && json.get("mainstruct") instanceof JSONObject) {
                JSONObject contobj = json.getJSONObject("mainstruct");
                MainStruct content = new MainStruct();
                toMainContent(contobj, content);
                is.setMainstruct(content);
            }
            if (!json.isNull("usetotal")) {
                is.setUsetotal(json.getInt("usetotal"));
            }
            if (!json.isNull("sharetotal")) {
                is.setSharetotal(json.getInt("sharetotal"));
            }
            // Keys come from getMap, but each value is fetched again through proobj.get before it
            // goes into the Property. A property value that is not an object is ignored.
            if (!json.isNull("property") && json.get("property") instanceof JSONObject) {
                JSONObject proobj = json.getJSONObject("property");
                HashMap promap = proobj.getMap();
                String[] keys = (String[])promap.keySet().toArray(new String[0]);
                Property pro = new Property();
                for( int i = 0; i < keys.length; i ++ ) {
                    pro.put(keys[i], proobj.get(keys[i]));
                }
                is.setProperty(pro);
            }
            if (!json.isNull("annotation")) {
                JSONArray array = json.getJSONArray("annotation");
                // Non-object entries are skipped, and so are entries without name or type. name is
                // mapped through AnnotationType.getTypeByHanZi and type through
                // AssignType.getType. val, when present, must be an array and is stored as a plain
                // list.
                for (int i = 0; i < array.length(); i ++) {
                    if (array.get(i) instanceof JSONObject) {
                        JSONObject obj = array.getJSONObject(i);
                        Annotation anno = new Annotation();
                        if(!obj.isNull("id")) {
                            anno.setId(obj.getString("id"));
                        }
                        if(obj.opt("name") == null || obj.opt("type") == null) {
                            continue;
                        }
                        anno.setName(AnnotationType.getTypeByHanZi(obj.getString("name")));
                        anno.setType(AssignType.getType(obj.getString("type")));
                        if (!obj.isNull("val")) {
                            JSONArray vals = obj.getJSONArray("val");
                            anno.setValues(vals.getList());
                        }
                        is.putAnnotation(anno);
                    }
                }
            }
            if (!json.isNull("relationval")) {
                JSONArray array = json.getJSONArray("relationval");
                // Non-object entries and entries missing type or vtype are skipped. type is mapped
                // through RelationType.getType, and vtype must be an int.
                for (int i = 0; i < array.length(); i ++) {
                    if (array.get(i) instanceof JSONObject) {
                        JSONObject obj = array.getJSONObject(i);
                        RelationVal relationval = new RelationVal();
                        if(obj.opt("type") == null || obj.opt("vtype") == null) {
                            continue;
                        }
                        relationval.setId(obj.optString("id"));
                        relationval.setType(RelationType.getType(obj.getString("type")));
                        relationval.setVtype(obj.getInt("vtype"));
                        // val is kept only as a string or, for an object, as that object's map.
                        // Numbers, booleans and arrays leave val unset.
                        if (obj.opt("val") instanceof java.lang.String) {
                            relationval.setVal(obj.opt("val"));
                        } else if (obj.opt("val") instanceof JSONObject) {
                            JSONObject relobj = (JSONObject)obj.opt("val");
                            relationval.setVal(relobj.getMap());
                        }
                        if (!obj.isNull("inhertitle")) {
                            relationval.setInhertitle(obj.getString("inhertitle"));
                        }
                        // isauto and status fall back to optBoolean's default when absent, so a
                        // relation value never fails on them.
                        relationval.setIsauto(obj.optBoolean("isauto"));
                        relationval.setStatus(obj.optBoolean("status"));
                        is.getRelationvals().add(relationval);
                    }
                }
            }
            // Every relation field is read with an opt method, so a missing key never drops the
            // snippet. isids is copied as a list only when it holds an array, and type is mapped
            // through RelationType.getType.
            if (!json.isNull("relation")) {
                JSONArray array = json.getJSONArray("relation");
                for (int i = 0;i<array.length(); i ++) {
                    if (array.get(i) instanceof JSONObject) {
                        JSONObject obj = array.getJSONObject(i);
                        Relation relation = new Relation();
                        relation.setId(obj.optString("id"));
                        relation.setLocaltitle(obj.optString("localtitle"));
                        relation.setTpid(obj.optString("tpid"));
                        if(obj.optJSONArray("isids") != null) {
                            relation.setIsids(obj.optJSONArray("isids").getList());
                        }
                        relation.setGrade(obj.optInt("grade"));
                        relation.setType(RelationType.getType(obj.optString("type")));
                        relation.setSerialno(obj.optInt("serialno"));
                        relation.setVersion(obj.optString("version"));
                        relation.setVals(obj.optString("vals"));
                        relation.setCount(obj.optInt("count"));
                        is.getRelations().add(relation);
                    }
                }
            }
            // Entries with an absent or null id are skipped; every other field is optional.
            // syscall goes through AssignType.getType, labeltime must already be a Date, and
            // useformat must be an int.
            if (!json.isNull("userecord")) {
                JSONArray array = json.getJSONArray("userecord");
                for (int i = 0;i<array.length(); i ++) {
                    if (array.get(i) instanceof JSONObject) {
                        JSONObject obj = array.getJSONObject(i);
                        UseRecord urecord = new UseRecord();
                        if (obj.isNull("id")) {
                            continue;
                        }
                        urecord.setId(obj.optString("id"));
                        if (!obj.isNull("dataid")) {
                            urecord.setDataid(obj.getString("dataid"));
                        }
                        if (!obj.isNull("useapp")) {
                            urecord.setUseapp(obj.getString("useapp"));
                        }
                        if (!obj.isNull("destpersonname")) {
                            urecord.setDestpersonname(obj.getString("destpersonname"));
                        }
                        if (!obj.isNull("syscall")) {
                            urecord.setSyscall(AssignType.getType(obj.getString("syscall")));
                        }
                        if (!obj.isNull("applyevent")) {
                            urecord.setApplyevent(obj.getString("applyevent"));
                        }
                        if (!obj.isNull("applyproc")) {
                            urecord.setApplyproc(obj.getString("applyproc"));
                        }
                        if (!obj.isNull("destorganization")) {
                            urecord.setDestorganization(obj.getString("destorganization"));
                        }
                        if (!obj.isNull("labeltime")) {
                            urecord.setLabeltime((Date)obj.get("labeltime"));
                        }
                        if (!obj.isNull("processmark")) {
                            urecord.setProcessmark(obj.getBoolean("processmark"));
                        }
                        if (!obj.isNull("useid")) {
                            urecord.setUseid(obj.getString("useid"));
                        }
                        if (!obj.isNull("usetype")) {
                            urecord.setUsetype(obj.getString("usetype"));
                        }
                        if (!obj.isNull("useformat")) {
                            urecord.setUseFormat(obj.getInt("useformat"));
                        }
                        is.getUserecords().add(urecord);
                    }
                }
            }
            if (!json.isNull("sharerecord")) {
                JSONArray array = json.getJSONArray("sharerecord");
                for (int i = 0;i<array.length(); i ++) {
                    if (array.get(i) instanceof JSONObject) {
                        JSONObject obj = array.getJSONObject(i);
                        ShareRecord srecord = new ShareRecord();
                        // Skipped when id is absent or null. labeltime uses opt with a cast, so an
                        // absent value gives null, but a value that is not a Date raises
                        // ClassCastException.
                        if (obj.isNull("id")) {
                            continue;
                        }
                        srecord.setId(obj.optString("id"));
                        srecord.setDataid(obj.optString("dataid"));
                        srecord.setLabeltime((Date)obj.opt("labeltime"));
                        srecord.setPersonname(obj.optString("personname"));
                        srecord.setSharechannel(obj.optString("sharechannel"));
                        if (!obj.isNull("shareformat")) {
                            srecord.setShareFormat(obj.getInt("shareformat"));
                        }
                        srecord.setApplyevent(obj.optString("applyevent"));
                        srecord.setApplyproc(obj.optString("applyproc"));
                        srecord.setDestorganization(obj.optString("destorganization"));
                        is.getSharerecords().add(srecord);
                    }
                }
            }
            if (!json.isNull("travelrecord")) {
                JSONArray array = json.getJSONArray("travelrecord");
                for (int i = 0;i<array.length(); i ++) {
                    if (array.get(i) instanceof JSONObject) {
                        JSONObject obj = array.getJSONObject(i);
                        TravelRecord trecord = new TravelRecord();
                        // Skipped only when opt returns null for id. All later fields are optional
                        // and guarded with isNull.
                        if (obj.opt("id") == null) {
                            continue;
                        } else {
                            trecord.setId(obj.optString("id"));
                        }
                        if (!obj.isNull("articlecode")) {
                            trecord.setArticlecode(obj.getString("articlecode"));
                        }
                        if (!obj.isNull("personname")) {
                            trecord.setPersonname(obj.getString("personname"));
                        }
                        if (!obj.isNull("emailbox")) {
                            trecord.setEmailbox(obj.getString("emailbox"));
                        }
                        if (!obj.isNull("archivedchannel")) {
                            trecord.setArchivedchannel(obj.getString("archivedchannel"));
                        }
                        if (!obj.isNull("archivedstatus")) {
                            // archivedstatus is mapped through ArchivedType.getType rather than
                            // stored as text.
                            trecord.setArchivedstatus(ArchivedType.getType(obj.getString("archivedstatus")));
                        }
                        if (!obj.isNull("archivedtime")) {
                            // archivedtime, and deliverytime below, accept either a Date object or
                            // text in the pattern yyyy-MM-dd HH:mm:ss, which OriDate.getDate
                            // parses.
                            trecord.setArchivedtime(obj.get("archivedtime") instanceof Date ? (Date)obj.get("archivedtime") : OriDate.getDate(obj.getString("archivedtime"), "yyyy-MM-dd HH:mm:ss"));
                        }
                        if (!obj.isNull("deliverychannel")) {
                            trecord.setDeliverychannel(obj.getString("deliverychannel"));
                        }
                        if (!obj.isNull("deliverytime")) {
                            trecord.setDeliverytime(obj.get("deliverytime") instanceof Date ? (Date)obj.get("deliverytime") : OriDate.getDate(obj.getString("deliverytime"), "yyyy-MM-dd HH:mm:ss"));
                        }
                        if (!obj.isNull("updatemark")) {
                            trecord.setUpdatemark(obj.getBoolean("updatemark"));
                        }
                        is.getTravelrecords().add(trecord);
                    }
                }
            }
            return is;
        } catch (JSONException ex) {
            log.error(ex);
        }
        return null;
    }
    
    /**
     * Copies every key of contobj into content, recursing so nested objects become MainStruct
     * values. Arrays whose first element is an object become an ArrayList<MainStruct>, other
     * non-empty arrays become getList's plain list, and empty arrays are left out, so their key is
     * missing. Other values are stored as get returns them. Example: {a:1, b:{c:2}, d:[],
     * e:[{f:3}]} gives a=1, b=MainStruct{c=2}, e=[MainStruct{f=3}] and no d.
     */
    private void toMainContent(JSONObject contobj, MainStruct content) {
        try {
            HashMap contmap = contobj.getMap();
            String[] keys = (String[])contmap.keySet().toArray(new String[0]);
            MainStruct subcont = null;
            Object obj = null;
            ArrayList<MainStruct> contlist = null;
            JSONArray array = null;
            for (int i = 0; i < keys.length; i ++ ) {
                obj = contobj.get(keys[i]);
                if (obj instanceof JSONObject) {
                    subcont = new MainStruct();
                    // A failure inside the nested call is caught there, so this level still stores
                    // a partly filled subcont and goes on with its other keys.
                    toMainContent((JSONObject)obj, subcont);
                    content.put(keys[i], subcont);
                } else if (obj instanceof JSONArray) {
                    array = (JSONArray)obj;
                    if (array.length() > 0) {
                        // Only the first element decides this branch. If a later element is not an
                        // object, getJSONObject throws and the handler logs it. The remaining keys
                        // at this level are then skipped, while keys already copied stay in
                        // content.
                        if (array.get(0) instanceof JSONObject) {
                            //对象数组逐个转换为MainStruct并保持原有顺序
                            contlist = new ArrayList<MainStruct>();
                            for (int j = 0; j < array.length(); j ++ ) {
                                subcont = new MainStruct();
                                toMainContent(array.getJSONObject(j), subcont);
                                contlist.add(subcont);
                            }
                            content.put(keys[i], contlist);
                        } else {
                            content.put(keys[i], array.getList());
                        }
                    }
                } else {
                    content.put(keys[i], obj);
                }
            }
        } catch (JSONException ex) {
            log.error(ex);
        }
    }
    
    /**
     * id is required and set through setId. Then every key, id included, is copied into the view
     * as getMap gives it. dformat defaults to "html" and dsize to 0 when those keys are absent:
     * {id:v1} yields id=v1, dformat=html, dsize=0.
     */
    private IsView toIsView(JSONObject json) {
        try {
            IsView view = new IsView();
            view.setId(json.getString("id"));
            HashMap viewmap = json.getMap();
            String[] keys = (String[])viewmap.keySet().toArray(new String[0]);
            boolean type = false;
            boolean size = false;
            for (int i = 0; i < keys.length; i ++) {
                view.put(keys[i], viewmap.get(keys[i]));
                if (keys[i].equals("dformat"))
                    type = true;
                if(keys[i].equals("dsize"))
                    size = true;
            }
            if (!type)
                view.put("dformat", "html");
            if (!size)
                view.put("dsize", Long.valueOf("0"));
            return view;
        } catch (JSONException ex) {
            log.error(ex);
        }
        return null;
    }
    
    /**
     * format, path and size are all required; size is read as a long.
     */
    private UnstruData toUnstruData(JSONObject json) {
        try {
            UnstruData data = new UnstruData();
            data.setFormat(json.getString("format"));
            data.setPath(json.getString("path"));
            data.setSize(json.getLong("size"));
            return data;
        } catch (JSONException ex) {
            log.error(ex);
        }
        return null;
    }
    
    /**
     * Every key except locktime is required. The times are cast, not parsed, so localtime, regtime
     * and locktime must already be Date objects. pwd becomes the password, lname the login name
     * and uname the user name.
     */
    private PipsUser toUser(JSONObject json) {
        try {
            PipsUser user = new PipsUser();
            user.setUid(json.getString("id"));
            user.setLocaltime((Date)json.get("localtime"));
            user.setRegtime((Date)json.get("regtime"));
            user.setPassword(json.getString("pwd"));
            user.setRoleid(json.getString("roleid"));
            user.setLoginname(json.getString("lname"));
            user.setUsername(json.getString("uname"));
            user.setStatus(json.getInt("status"));
            if (!json.isNull("locktime")) {
                user.setLocktime((Date)json.get("locktime"));
            }
            return user;
        } catch (JSONException ex) {
            log.error(ex);
        }
        return null;
    }
    
    /**
     * id, name, select, connect, access, ctime and vals are required; desc, ver and cmd use
     * optString. Unlike the converters above, the handler catches every Exception. So a missing or
     * non-array vals, a non-object entry (optJSONObject yields null) or a bad ctime cast all end
     * in a SEVERE log record and a null result.
     */
    private PipsTemplate toPipsTemplate(JSONObject json) {
        try {
            PipsTemplate template = new PipsTemplate();
            template.setId(json.getString("id"));
            template.setName(json.getString("name"));
            template.setDesc(json.optString("desc"));
            template.setVer(json.optString("ver"));
            template.setSelect(json.getString("select"));
            template.setConnect(json.getString("connect"));
            template.setAccess(json.getString("access"));
            template.setCmd(json.optString("cmd"));
            template.setCtime((Date)json.get("ctime"));
             List<PipsTemplateVals> listvals = new ArrayList<PipsTemplateVals>();
            JSONArray array = (JSONArray)json.get("vals");
            // Each vals entry needs id, name, type and val. desc and priority are optional, and
            // priority is kept as a string.
            for(int i = 0; i < array.length(); i ++) {
                JSONObject  jsonval = array.optJSONObject(i);
                PipsTemplateVals val = new PipsTemplateVals();
                val.setId(jsonval.getString("id"));
                val.setName(jsonval.getString("name"));
                val.setType(jsonval.getString("type"));
                val.setVal(jsonval.getString("val"));
                if(!jsonval.isNull("desc")) {
                    val.setDesc(jsonval.getString("desc"));
                }
                if(!jsonval.isNull("priority")) {
                    val.setPriority(jsonval.getString("priority"));
                }
                listvals.add(val);
            }
            template.setVals(listvals);
            return template;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JDataConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
    
    /**
     * Has no exception handler and uses only opt reads, so for a non-null object it returns a
     * filled PercstrucParam, with opt defaults for absent keys.
     */
    private PercstrucParam toPercstrucParam(JSONObject json) {
        PercstrucParam percparam = new PercstrucParam();
        percparam.setId(json.optString("id"));
        percparam.setName(json.optString("name"));
        percparam.setType(json.optInt("type"));
        percparam.setPriority(json.optInt("priority"));
        percparam.setStatus(json.optInt("status"));
        // val is read through optString and stored as a string whatever its JSON type.
        String val = json.optString("val");
        
        percparam.setVal(val);
        return percparam;
    }
    
    /**
     * Each section is converted only when its key holds an array; absent or non-array sections
     * leave that Istemplate field unset. A section that fails to convert comes back as null and is
     * still passed to its setter.
     */
    private Istemplate toIstemplate(JSONObject json) {
        try {
            Istemplate istpl = new Istemplate();
            istpl.setBasename(json.optString("basename"));
            istpl.setName(json.optString("name"));
            istpl.setVer(json.optString("ver"));
            JSONArray annoArray = json.optJSONArray("annotation");
            if (annoArray != null) {
                istpl.setAnnotationtples(toAnnotationtples(annoArray));
            }
            JSONArray mainArray = json.optJSONArray("mainstruct");
            if (mainArray != null) {
                istpl.setMainstructtples(toMainstructtples(mainArray));
            }
            JSONArray propertyArray = json.optJSONArray("property");
            if (propertyArray != null) {
                istpl.setPropertytples(toPropertytples(propertyArray));
            }
            JSONArray relationArray = json.optJSONArray("relation");
            if (relationArray != null) {
                istpl.setRelationtples(toRelationtples(relationArray));
            }
            JSONArray userecordArray = json.optJSONArray("userecord");
            if (userecordArray != null) {
                istpl.setUserecordtples(toUserecordtples(userecordArray));
            }
            JSONArray sharerecordArray = json.optJSONArray("sharerecord");
            if (sharerecordArray != null) {
                istpl.setSharerecordtples(toSharerecordtples(sharerecordArray));
            }
            JSONArray travelrecordArray = json.optJSONArray("travelrecord");
            if (travelrecordArray != null) {
                istpl.setTravelrecordtples(toTravelrecordtples(travelrecordArray));
            }
            JSONArray islistArray = json.optJSONArray("islist");
            if (islistArray != null) {
                istpl.setIslisttples(toIslisttples(islistArray));
            }
            return istpl;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JDataConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
    
    /**
     * Converts in array order. A non-object element makes getJSONObject throw, and the catch logs
     * it. The whole list then becomes null instead of that one element being skipped.
     */
    private List<Annotationtpl> toAnnotationtples(JSONArray array) {
        try {
            List<Annotationtpl> list = new ArrayList<Annotationtpl>();
            for (int i = 0; i < array.length(); i ++) {
                JSONObject json = (JSONObject)array.getJSONObject(i);
                Annotationtpl anno = toAnnotationtpl(json);
                list.add(anno);
            }
            return list;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JDataConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
    
    /**
     * Uses only optString, so absent keys give the opt default rather than an error. name and type
     * stay text here; they are not mapped through AnnotationType or AssignType as snippet
     * annotations are.
     */
    private Annotationtpl toAnnotationtpl(JSONObject json) {
        try {
            Annotationtpl anno = new Annotationtpl();
            anno.setName(json.optString("name"));
            anno.setType(json.optString("type"));
            anno.setVal(json.optString("val"));
            return anno;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JDataConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
    
    /**
     * Elements go through the recursive toMainstructtpl in order. A child that fails there is
     * added as null rather than stopping the list.
     */
    private List<Mainstructtpl> toMainstructtples(JSONArray array) {
        try {
            List<Mainstructtpl> list = new ArrayList<Mainstructtpl>();
            for (int i = 0; i < array.length(); i ++) {
                JSONObject json = (JSONObject)array.getJSONObject(i);
                Mainstructtpl mainstruct = toMainstructtpl(json);
                list.add(mainstruct);
            }
            return list;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JDataConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
    
    /**
     * Reads every scalar field with opt methods, then looks for children only when dtype is list
     * or object. The children array sits under the key named by the value of dname: dtype=list and
     * dname=items read json.items. If that key does not hold an array, children stay unset.
     */
    private Mainstructtpl toMainstructtpl(JSONObject json) {
        try {
            Mainstructtpl mainstruct = new Mainstructtpl();
            mainstruct.setName(json.optString("name"));
            mainstruct.setSname(json.optString("sname"));
            mainstruct.setDname(json.optString("dname"));
            mainstruct.setAnnotype(json.optString("annotype"));
            mainstruct.setDtype(json.optString("dtype"));
            mainstruct.setDformat(json. optString("dformat"));
            mainstruct.setDstyle(json.optString("dstyle"));
            mainstruct.setDinit(json.optString("dinit"));
            mainstruct.setDanno(json.optString("danno"));
            mainstruct.setPattern(json.optString("pattern"));
            mainstruct.setDsize(json.optInt("dsize"));
            mainstruct.setScope(json.optString("scope"));
            mainstruct.setDesc(json.optString("desc"));
            mainstruct.setType(json.optString("type"));
            mainstruct.setLevel(json.optString("level"));
            mainstruct.setDomain(json.optString("domain"));
            mainstruct.setPfield(json.optString("pfield"));
            mainstruct.setClazz(json.optString("clazz"));
            // Any other dtype, including a null one, returns the template at once as a leaf with
            // no children list.
            if (mainstruct.getDtype() == null ||
                    !(mainstruct.getDtype().equals("list") ||
                    mainstruct.getDtype().equals("object")))
                return mainstruct;
            List<Mainstructtpl> children = new ArrayList<Mainstructtpl>();
            // The dname value already stored above also selects the key that holds the child
            // templates.
            String name = json.optString("dname");
            if (json.opt(name) instanceof JSONArray) {
                JSONArray array = (JSONArray)json.getJSONArray(name);
                for (int j = 0; j < array.length(); j ++) {
                    // The code sets no depth limit. A non-object child makes getJSONObject throw;
                    // that is caught below and turns this whole template into null. A grandchild
                    // that fails is caught inside its own call and added as null.
                    children.add(toMainstructtpl((JSONObject)array.getJSONObject(j)));
                }
                mainstruct.setChildren(children);
            }
            return mainstruct;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JDataConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
    
    /**
     * Keeps element order. A non-object element makes the whole list null, following the same
     * pattern as the annotation templates.
     */
    private List<Propertytpl> toPropertytples(JSONArray array) {
        try {
            List<Propertytpl> list = new ArrayList<Propertytpl>();
            for (int i = 0; i < array.length(); i ++) {
                JSONObject json = (JSONObject)array.getJSONObject(i);
                Propertytpl property = toPropertytpl(json);
                list.add(property);
            }
            return list;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JDataConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
    
    /**
     * valid and islist are read with optBoolean and the other eight fields as text, so missing
     * keys never fail.
     */
    private Propertytpl toPropertytpl(JSONObject json) {
        try {
            Propertytpl property = new Propertytpl();
            property.setDomain(json.optString("domain"));
            property.setName(json.optString("name"));
            property.setValid(json.optBoolean("valid"));
            property.setIslist(json.optBoolean("islist"));
            property.setSname(json.optString("sname"));
            property.setDname(json.optString("dname"));
            property.setValmethod(json.optString("valmethod"));
            property.setValrule(json.optString("valrule"));
            property.setValtype(json.optString("valtype"));
            property.setDtype(json.optString("dtype"));
            return property;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JDataConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Builds relation templates in array order. Any element that is not an object makes the result
     * null after logging.
     */
    private List<Relationtpl> toRelationtples(JSONArray array) {
        try {
            List<Relationtpl> list = new ArrayList<Relationtpl>();
            for (int i = 0; i < array.length(); i ++) {
                JSONObject json = (JSONObject)array.getJSONObject(i);
                Relationtpl relation = toRelationtpl(json);
                list.add(relation);
            }
            return list;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JDataConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * type stays as text and is not mapped through RelationType as snippet relations are. grade
     * comes from optInt.
     */
    private Relationtpl toRelationtpl(JSONObject json) {
        try {
            Relationtpl relation = new Relationtpl();
            relation.setType(json.optString("type"));
            relation.setValid(json.optBoolean("valid"));
            relation.setGrade(json.optInt("grade"));
            return relation;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JDataConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Builds use-record templates in array order. A non-object element nulls the whole list after
     * a SEVERE log record.
     */
    private List<Userecordtpl> toUserecordtples(JSONArray array) {
        try {
            List<Userecordtpl> list = new ArrayList<Userecordtpl>();
            for (int i = 0; i < array.length(); i ++) {
                JSONObject json = (JSONObject)array.getJSONObject(i);
                Userecordtpl userecord = toUserecordtpl(json);
                list.add(userecord);
            }
            return list;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JDataConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Reads four text fields with optString, so a missing key yields the opt default, not a
     * failure.
     */
    private Userecordtpl toUserecordtpl(JSONObject json) {
        try {
            Userecordtpl userecord = new Userecordtpl();
            userecord.setName(json.optString("name"));
            userecord.setSname(json.optString("sname"));
            userecord.setDname(json.optString("dname"));
            userecord.setDtype(json.optString("dtype"));
            return userecord;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JDataConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Builds share-record templates in array order. The whole list becomes null if any element is
     * not an object.
     */
    private List<Sharerecordtpl> toSharerecordtples(JSONArray array) {
        try {
            List<Sharerecordtpl> list = new ArrayList<Sharerecordtpl>();
            for (int i = 0; i < array.length(); i ++) {
                JSONObject json = (JSONObject)array.getJSONObject(i);
                Sharerecordtpl sharerecord = toSharerecordtpl(json);
                list.add(sharerecord);
            }
            return list;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JDataConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Reads the same four text fields as the use-record template, all through optString.
     */
    private Sharerecordtpl toSharerecordtpl(JSONObject json) {
        try {
            Sharerecordtpl sharerecord = new Sharerecordtpl();
            sharerecord.setName(json.optString("name"));
            sharerecord.setSname(json.optString("sname"));
            sharerecord.setDname(json.optString("dname"));
            sharerecord.setDtype(json.optString("dtype"));
            return sharerecord;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JDataConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
    
    private Object toObject(JSONObject json, Class cls) {
        return null;
    }

    /**
     * Builds travel-record templates in array order. A non-object element makes the result null
     * after logging.
     */
    private List<Travelrecordtpl> toTravelrecordtples(JSONArray array) {
        try {
            List<Travelrecordtpl> list = new ArrayList<Travelrecordtpl>();
            for (int i = 0; i < array.length(); i ++) {
                JSONObject json = (JSONObject)array.getJSONObject(i);
                Travelrecordtpl travelrecord = toTravelrecordtpl(json);
                list.add(travelrecord);
            }
            return list;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JDataConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Like the use and share templates, but also reads dinit; every field is text from optString.
     */
    private Travelrecordtpl toTravelrecordtpl(JSONObject json) {
        try {
            Travelrecordtpl travelrecord = new Travelrecordtpl();
            travelrecord.setName(json.optString("name"));
            travelrecord.setSname(json.optString("sname"));
            travelrecord.setDname(json.optString("dname"));
            travelrecord.setDtype(json.optString("dtype"));
            travelrecord.setDinit(json.optString("dinit"));
            return travelrecord;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JDataConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Builds islist templates in array order. A non-object element turns the whole list into null.
     */
    private List<Islisttpl> toIslisttples(JSONArray array) {
        try {
            List<Islisttpl> list = new ArrayList<Islisttpl>();
            for (int i = 0; i < array.length(); i ++) {
                JSONObject json = (JSONObject)array.getJSONObject(i);
                Islisttpl islist = toIslisttpl(json);
                list.add(islist);
            }
            return list;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JDataConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Reads only sname, dname and dtype, all as text through optString.
     */
    private Islisttpl toIslisttpl(JSONObject json) {
        try {
            Islisttpl islist = new Islisttpl();
            islist.setSname(json.optString("sname"));
            islist.setDname(json.optString("dname"));
            islist.setDtype(json.optString("dtype"));
            return islist;
        } catch (Exception ex) {
            java.util.logging.Logger.getLogger(JDataConverter.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * No handler and only opt reads, so absent keys take opt defaults instead of failing. progress
     * is read as a double and status as an int.
     */
    private TaskData toTaskData(JSONObject json) {
        TaskData taskData = new TaskData();
        taskData.setId(json.optString("id"));
        taskData.setProgress(json.optDouble("progress"));
        taskData.setResult(json.optString("result"));
        taskData.setStatus(json.optInt("status"));
        return taskData;
    }

    /**
     * Maps name through AnnotationType.getTypeByHanZi and type through AssignType.getType, the
     * same mappings as snippet annotations. Entries with missing keys are not skipped here:
     * optString's default reaches the mappers instead.
     */
    private GlobalAnnotation toGlobalAnnotation(JSONObject json) {
        GlobalAnnotation globalAnno = new GlobalAnnotation();
        globalAnno.setId(json.optString("id"));
        globalAnno.setIsid(json.optString("isid"));
        globalAnno.setVal(json.optString("val"));
        globalAnno.setName(AnnotationType.getTypeByHanZi(json.optString("name")));
        globalAnno.setType(AssignType.getType(json.optString("type")));
        return globalAnno;
    }

    /**
     * val takes priority over localtitle: {localtitle:t} gives val t, and {val:v, localtitle:t}
     * gives v. With neither present, val is left unset. count is read as a double.
     */
    private AssociationWord toAssociationWord(JSONObject json) {
        AssociationWord word = new AssociationWord();
        word.setId(json.optString("id"));
        if (!json.isNull("val")) {
            word.setVal(json.optString("val"));
        } else if (!json.isNull("localtitle")) {
            word.setVal(json.optString("localtitle"));
        }
        word.setCount(json.optDouble("count"));
        return word;
    }

    /**
     * All five fields are read as text with optString, so priority stays a string here, unlike the
     * int priority of PercstrucParam.
     */
    private PipStrucTemplates toPipStrucTemplates(JSONObject json) {
        PipStrucTemplates pipSTp = new PipStrucTemplates();
        pipSTp.setId(json.optString("id"));
        pipSTp.setName(json.optString("name"));
        pipSTp.setDesc(json.optString("desc"));
        pipSTp.setPriority(json.optString("priority"));
        pipSTp.setVal(json.optString("val"));
        return pipSTp;
    }
    
}
