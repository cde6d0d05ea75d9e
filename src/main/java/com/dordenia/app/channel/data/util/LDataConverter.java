/*
 * Converts channel-domain entities (messages, contacts, session statistics, accounts, handle
 * tasks, app info, channel definitions and one more message type) into JSONObject trees. Callers
 * get the shared instance from getInstance and pass any entity to entityToJson, which picks a
 * private per-type translator by runtime type. Each translator copies scalar getters under fixed
 * keys, turns lists into JSONArray and maps into nested JSONObject, and leaves out a collection's
 * key when that collection is null or empty. A JSONException inside a translator is logged and
 * gives null, while an unsupported type throws a RuntimeException. The class holds no state beyond
 * its logger and the lazily created instance.
 */
package com.dordenia.app.channel.data.util;

import com.dordenia.app.channel.data.entity.Attachment;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelAppInfo;
import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.channel.data.entity.ChannelHandleTask;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.entity.ChannelMessageBarathrum;
import com.dordenia.app.channel.data.entity.CommSessionStatis;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONException;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.object.BinaryObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelAction;
import com.dordenia.sysplat.common.data.ChannelContentType;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelProtocol;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class LDataConverter {
    protected static Logger logger = OriLog.getLogger(LDataConverter.class);
    
    /**
     * Created on the first getInstance call and reused afterwards; the converter keeps no per-call
     * state, so one instance serves every conversion.
     */
    private static LDataConverter inst = null;

    /**
     * Lazily builds the instance when the field is still null and returns the same object on every
     * later call; the check and the assignment are not synchronized.
     */
    public static LDataConverter getInstance() {
        if (inst == null) {
            inst = new LDataConverter();
        }
        return inst;
    }

    /**
     * 将实体类转换为json对象
     *
     * @param entity
     * @return
     */
    public JSONObject entityToJson(Object entity) {
        // A null entity yields null rather than an exception, so callers cannot tell it apart from
        // a translator that failed with a JSONException and also returned null.
        if (entity == null) {
            return null;
        }

        // Dispatch goes by instanceof in this fixed order, so if one of these types ever extended
        // another, the first matching branch would win. Each branch hands over the same reference,
        // and the translator casts it back.
        if (entity instanceof ChannelMessage) {
            return transChannelMessage(entity);
        } else if (entity instanceof ChannelContact) {
            return transChannelContact(entity);
        } else if (entity instanceof CommSessionStatis) {
            return transCommSessionStatis(entity);
        } else if (entity instanceof ChannelAccount) {
            return transChannelAccount(entity);
        } else if (entity instanceof ChannelHandleTask) {
            return transChannelHandleTask(entity);
        } else if (entity instanceof ChannelAppInfo) {
            return transChannelAppInfo(entity);
        } else if (entity instanceof ChannelDef) {
            return transChannelDef(entity);
        } else if (entity instanceof ChannelMessageBarathrum) {
            return transChannelMessageBarathrum(entity);
        }

        // Any type not listed above ends here, so adding a new entity type needs both a new branch
        // and a new translator.
        throw new RuntimeException("Object--->JSONObject converte error!");
    }

    /**
     * Translates a ChannelMessage field by field, nesting recipient addresses, extensions, flags
     * and attachments. Only JSONException is caught here; any other runtime exception from a
     * getter propagates to the caller of entityToJson.
     */
    private JSONObject transChannelMessage(Object entity) {
        try {
            ChannelMessage chnlmsg = (ChannelMessage) entity;

            JSONObject jsobj = new JSONObject();
            jsobj.put("id", chnlmsg.getId());
            jsobj.put("messageID", chnlmsg.getMessageID());
            jsobj.put("accountId", chnlmsg.getAccountId());
            jsobj.put("channelName", chnlmsg.getChannelName());
            jsobj.put("sentDate", chnlmsg.getSentDate());
            jsobj.put("receivedDate", chnlmsg.getReceivedDate());
            jsobj.put("size", chnlmsg.getSize());
            jsobj.put("type", chnlmsg.getType());
            jsobj.put("fromAddr", chnlmsg.getFromAddr());
            // The key "toAddr" is written only for a non-empty list, so a null list and an empty
            // list both leave the key out. For example, addresses ["a","b"] become
            // "toAddr":["a","b"], while [] gives no toAddr key at all.
            if (chnlmsg.getToAddr() != null && !chnlmsg.getToAddr().isEmpty()) {
                JSONArray array = new JSONArray();
                //遍历
                for (String toaddr : chnlmsg.getToAddr()) {
                    //add
                    array.getList().add(toaddr);
                }
                //put array
                jsobj.put("toAddr", array);
            }
            // Extensions map to a nested object under "extensions". A List value becomes a
            // JSONArray of its elements and a String is kept as is.
            if (chnlmsg.getExtensions() != null && !chnlmsg.getExtensions().isEmpty()) {
                JSONObject innerObj = new JSONObject();
                for (Map.Entry<String, Object> en : chnlmsg.getExtensions().entrySet()) {
                    Object valueobj = en.getValue();
                    if (valueobj instanceof List) {
                        // Unchecked cast: the loop below treats every element as a String, so the
                        // list is expected to hold only strings.
                        List<String> list = (List<String>) valueobj;
                        JSONArray array = new JSONArray();
                        for (String val : list) {
                            array.getList().add(val);
                        }
                        innerObj.put(en.getKey(), array);
                    } else if (valueobj instanceof String) {
                        innerObj.put(en.getKey(), (String) valueobj);
                    } else {
                        // Any non-null value that is neither a List nor a String is stored as its
                        // toString text, and a null value is passed on as null. For example,
                        // Integer 5 is written as the string "5", not the number 5.
                        innerObj.put(en.getKey(), valueobj == null ? null : valueobj.toString());
                    }
                }

                jsobj.put("extensions", innerObj);
            }
            // Flag values are Integer and are put as numbers, so {"read":1} becomes
            // "flags":{"read":1}. The key is omitted for a null or empty map.
            if (chnlmsg.getFlags() != null && !chnlmsg.getFlags().isEmpty()) {
                JSONObject innerObj = new JSONObject();

                for (Map.Entry<String, Integer> en : chnlmsg.getFlags().entrySet()) {
                    innerObj.put(en.getKey(), en.getValue());
                }
                jsobj.put("flags", innerObj);
            }
            jsobj.put("subject", chnlmsg.getSubject());
            jsobj.put("contentType", chnlmsg.getContentType());
            // The JSON key is "body", but its value comes from getOriginalBody, so any reader of
            // this JSON sees that value under "body".
            jsobj.put("body", chnlmsg.getOriginalBody());
            //attachments
            if (chnlmsg.getAttachments() != null && !chnlmsg.getAttachments().isEmpty()) {
                JSONArray array = new JSONArray();
                //遍历
                for (Attachment attach : chnlmsg.getAttachments()) {
                    //add
                    JSONObject attObj = new JSONObject();
                    attObj.put("id", attach.getId());
                    attObj.put("fileId", attach.getFileId());
                    attObj.put("fileName", attach.getFileName());
                    attObj.put("type", attach.getType());
                    attObj.put("size", attach.getSize());
                    attObj.put("contentId", attach.getContentId());
                    attObj.put("filePath", attach.getFilePath());
                    attObj.put("contentType", attach.getContentType());
                    attObj.put("infoId", attach.getInfoId());
                    attObj.put("isDelSrcFile", attach.isDelSrcFile());
                    attObj.put("isAttchID", attach.getIsAttchID());
                    attObj.put("isAttchComplete", attach.getIsAttchComplete());

                    array.getList().add(attObj);
                }
                //put array
                jsobj.put("attachments", array);
            }
            jsobj.put("clazz", chnlmsg.getClazz());
            jsobj.put("infoId", chnlmsg.getInfoId());
            jsobj.put("hascounted", chnlmsg.getHascounted());
            return jsobj;
        } catch (JSONException ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Translates a ChannelContact. The head image bytes are not embedded directly.
     */
    private JSONObject transChannelContact(Object entity) {
        try {
            ChannelContact contact = (ChannelContact) entity;
            JSONObject jsobj = new JSONObject();
            jsobj.put("id", contact.getId());
            jsobj.put("contactId", contact.getContactId());
            jsobj.put("contactType", contact.getContactType());
            jsobj.put("contactName", contact.getContactName());
            jsobj.put("contactAddr", contact.getContactAddr());
            // Only a non-empty head byte array is passed to BinaryObject.saveBinaryDataToCache,
            // and whatever that call returns is stored under "contactHead". A null or zero-length
            // array leaves the key out.
            if (contact.getContactHead() != null && contact.getContactHead().length > 0) {
                jsobj.put("contactHead", BinaryObject.saveBinaryDataToCache(contact.getContactHead(), ""));
            }
            jsobj.put("hasLinkPipsContact", contact.getHasLinkPipsContact());
            jsobj.put("pipsContactid", contact.getPipsContactid());

            return jsobj;
        } catch (JSONException ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    /**
     * Translates CommSessionStatis. Both maps are copied entry by entry into nested objects and
     * skipped when null or empty.
     */
    private JSONObject transCommSessionStatis(Object entity) {
        try {
            CommSessionStatis statis = (CommSessionStatis) entity;
            JSONObject jsobj = new JSONObject();
            jsobj.put("id", statis.getId());
            jsobj.put("contactId", statis.getContactId());
            jsobj.put("statisChnlAccID", statis.getStatisChnlAccID());
            jsobj.put("statisType", statis.getStatisType());
            // lastMsgIDs holds String values and goes under "lastMsgIDs" as strings. statisInfo
            // below holds Integer values, which stay numeric.
            if (statis.getLastMsgIDs() != null && !statis.getLastMsgIDs().isEmpty()) {
                JSONObject innerObj = new JSONObject();

                for (Map.Entry<String, String> en : statis.getLastMsgIDs().entrySet()) {
                    innerObj.put(en.getKey(), en.getValue());
                }
                jsobj.put("lastMsgIDs", innerObj);
            }
            if (statis.getStatisInfo() != null && !statis.getStatisInfo().isEmpty()) {
                JSONObject innerObj = new JSONObject();

                for (Map.Entry<String, Integer> en : statis.getStatisInfo().entrySet()) {
                    innerObj.put(en.getKey(), en.getValue());
                }
                jsobj.put("statisInfo", innerObj);
            }
            return jsobj;
        } catch (JSONException ex) {
            logger.error(OriLog.logStack(ex));
        }

        return null;
    }

    /**
     * Translates a ChannelAccount. Only channelType and the two maps are null-guarded.
     */
    private JSONObject transChannelAccount(Object entity) {
        try {
            ChannelAccount account = (ChannelAccount) entity;
            JSONObject jsobj = new JSONObject();
            jsobj.put("id", account.getId());
            jsobj.put("username", account.getUsername());
            jsobj.put("accountname", account.getAccountname());
            jsobj.put("password", account.getPassword());
            jsobj.put("chnldefref", account.getChnldefref());
            // The channel type object is flattened to its getType() value under the key "type",
            // and the key is omitted when there is no channel type.
            if (account.getChannelType() != null) {
                jsobj.put("type", account.getChannelType().getType());
            }
            if (account.getPolicy() != null && !account.getPolicy().isEmpty()) {
                JSONObject innerObj = new JSONObject();

                for (Map.Entry<String, String> en : account.getPolicy().entrySet()) {
                    innerObj.put(en.getKey(), en.getValue());
                }
                jsobj.put("policy", innerObj);
            }

            // Requires a non-null status, because getName() is called without a check. A null
            // status throws a NullPointerException, which the JSONException handler does not
            // catch.
            jsobj.put("status", account.getStatus().getName());
            jsobj.put("cid", account.getCid());
            jsobj.put("isdefault", account.getIsdefault());
            jsobj.put("lastReceivedDate", account.getLastReceivedDate());
            jsobj.put("delete", account.isDelete());
            // Account extensions are a String-to-String map, copied into a nested object under
            // "extensions".
            if (account.getExtensions() != null && !account.getExtensions().isEmpty()) {
                JSONObject innerObj = new JSONObject();

                for (Map.Entry<String, String> en : account.getExtensions().entrySet()) {
                    innerObj.put(en.getKey(), en.getValue());
                }
                jsobj.put("extensions", innerObj);
            }

            return jsobj;
        } catch (JSONException ex) {
            logger.error(OriLog.logStack(ex));
        }

        return null;
    }

    /**
     * Translates a ChannelHandleTask. The enum-like fields are written as their toString text, not
     * as objects.
     */
    private JSONObject transChannelHandleTask(Object entity) {
        try {
            ChannelHandleTask task = (ChannelHandleTask) entity;
            JSONObject jsobj = new JSONObject();
            jsobj.put("id", task.getId());
            jsobj.put("taskNo", task.getTaskNo());
            // taskType and type are each checked for null and omitted when absent.
            if (task.getTaskType() != null) {
                jsobj.put("taskType", task.getTaskType().toString());
            }
            jsobj.put("messageID", task.getMessageID());
            jsobj.put("accountID", task.getAccountID());
            if (task.getType() != null) {
                jsobj.put("type", task.getType().toString());
            }

            jsobj.put("handleTime", task.getHandleTime());
            jsobj.put("completeTime", task.getCompleteTime());
            // handleStatus has no null check, so the task must carry a status or the conversion
            // fails with a NullPointerException that the handler here does not catch.
            jsobj.put("handleStatus", task.getHandleStatus().toString());
            jsobj.put("handleResult", task.getHandleResult());
            if (task.getExtensions() != null && !task.getExtensions().isEmpty()) {
                JSONObject innerObj = new JSONObject();

                for (Map.Entry<String, String> en : task.getExtensions().entrySet()) {
                    innerObj.put(en.getKey(), en.getValue());
                }
                jsobj.put("extensions", innerObj);
            }

            return jsobj;
        } catch (JSONException ex) {
            logger.error(OriLog.logStack(ex));
        }

        return null;
    }

    /**
     * Translates ChannelAppInfo. infoStatus is written through toString without a null check, so a
     * null status makes the conversion throw; the optional extensions map is nested only when
     * non-empty.
     */
    private JSONObject transChannelAppInfo(Object entity) {
        try {
            ChannelAppInfo info = (ChannelAppInfo) entity;
            JSONObject jsobj = new JSONObject();
            jsobj.put("id", info.getId());
            jsobj.put("infoName", info.getInfoName());
            jsobj.put("createTime", info.getCreateTime());
            jsobj.put("completeTime", info.getCompleteTime());
            jsobj.put("infoStatus", info.getInfoStatus().toString());
            jsobj.put("description", info.getDescription());
            if (info.getExtensions() != null && !info.getExtensions().isEmpty()) {
                JSONObject innerObj = new JSONObject();

                for (Map.Entry<String, String> en : info.getExtensions().entrySet()) {
                    innerObj.put(en.getKey(), en.getValue());
                }
                jsobj.put("extensions", innerObj);
            }

            return jsobj;
        } catch (JSONException ex) {
            logger.error(OriLog.logStack(ex));
        }

        return null;
    }

    /**
     * Translates a ChannelDef, including its protocol list and its content-type and action lists.
     * Requires non-null getType(), since its getType() is read directly.
     */
    private JSONObject transChannelDef(Object entity) {
        try {
            ChannelDef def = (ChannelDef) entity;
            JSONObject jsobj = new JSONObject();
            jsobj.put("id", def.getId());
            jsobj.put("name", def.getName());
            jsobj.put("vendor", def.getVendor());
            jsobj.put("type", def.getType().getType());
            jsobj.put("status", def.getStatus());
            jsobj.put("domain", def.getDomain());
            jsobj.put("port", def.getPort());
            // Each ChannelProtocol becomes an object with id, name, type, server, port, smtpauth
            // and auth, added to "protocols" in list order.
            if (def.getProtocols() != null && !def.getProtocols().isEmpty()) {
                JSONArray array = new JSONArray();
                //遍历
                for (ChannelProtocol cp : def.getProtocols()) {
                    //add
                    JSONObject attObj = new JSONObject();
                    attObj.put("id", cp.getId());
                    attObj.put("name", cp.getName());
                    attObj.put("type", cp.getType());
                    attObj.put("server", cp.getServer());
                    attObj.put("port", cp.getPort());
                    attObj.put("smtpauth", cp.getSmtpauth());
                    attObj.put("auth", cp.getAuth());

                    array.getList().add(attObj);
                }
                //put array
                jsobj.put("protocols", array);
            }
            //contentType
            if (def.getContentType() != null && !def.getContentType().isEmpty()) {
                // The list elements are cast to ChannelContentType and only their getType() value
                // is kept, so two content types give a two-element array of their type values
                // rather than nested objects.
                JSONArray array = new JSONArray();
                //遍历
                for (int i = 0; i < def.getContentType().size(); i++) {
                    //add
                    array.getList().add(((ChannelContentType) def.getContentType().get(i)).getType());
                }
                //put array
                jsobj.put("contentType", array);
            }

            // Same pattern for actions: each element is cast to ChannelAction and reduced to its
            // getAction() value under "actions".
            if (def.getActions() != null && !def.getActions().isEmpty()) {
                JSONArray array = new JSONArray();
                //遍历
                for (int i = 0; i < def.getActions().size(); i++) {
                    array.getList().add(((ChannelAction) def.getActions().get(i)).getAction());
                }
                //put array
                jsobj.put("actions", array);
            }
            // The policy object is put as returned, with no conversion, unlike the account policy
            // map, which is copied key by key.
            jsobj.put("policy", def.getPolicy());
            if (def.getExtension() != null && !def.getExtension().isEmpty()) {
                JSONObject innerObj = new JSONObject();

                // Keys of this Object-keyed map are turned into strings with toString, so every
                // key must be non-null. Values are put unchanged, so the entry for key 7 becomes
                // "7". Note the getter is getExtension but the JSON key is "extensions".
                for (Map.Entry<Object, Object> en : def.getExtension().entrySet()) {
                    innerObj.put(en.getKey().toString(), en.getValue());
                }
                jsobj.put("extensions", innerObj);
            }

            return jsobj;
        } catch (JSONException ex) {
            logger.error(OriLog.logStack(ex));
        }

        return null;
    }

    /**
     * Translates a ChannelMessageBarathrum into just two keys, id and messageID. No other field of
     * that entity reaches the JSON.
     */
    private JSONObject transChannelMessageBarathrum(Object entity) {
        try {
            ChannelMessageBarathrum chnlmb = (ChannelMessageBarathrum) entity;
            JSONObject jsobj = new JSONObject();
            jsobj.put("id", chnlmb.getId());
            jsobj.put("messageID", chnlmb.getMessageID());

            return jsobj;
        } catch (JSONException ex) {
            // As in every translator, the failure is only logged, and the method falls through to
            // return null.
            logger.error(OriLog.logStack(ex));

        }

        return null;
    }

}
