/*
 * Keeps an in-memory set of message IDs for each account, keyed by account name plus channel type,
 * so callers can test whether a message has already been seen. One shared instance is built by
 * createInstance. Its constructor preloads the IDs of messages received in the last month by
 * querying messages through the service layer and resolving each message's active account.
 * getInstance returns null until createInstance has run, and later createInstance calls with
 * another userId are ignored. Each account's ID set is a plain HashSet held inside a
 * ConcurrentHashMap.
 */
package com.dordenia.app.channel.pipe.service;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.channel.data.util.ChannelMapAdapter;
import com.dordenia.app.channel.pipe.storage.CallServiceUtil;
import com.dordenia.platform.util.log.OriLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class MsgPoolCache {

    private static final Logger logger = OriLog.getLogger(MsgPoolCache.class);
    /**
     * The single shared instance; it stays null until the first createInstance call.
     */
    private static MsgPoolCache inst = null;
    private String userId = null;
    /**
     * The key is account name + "_" + channel type, so account "bob" on type "sms" maps to
     * "bob_sms"; the value holds that account's message IDs.
     */
    private Map<String, Set<String>> cache = null;
    /**
     * Accounts resolved during the preload, keyed by account id, so messages from the same account
     * trigger only one account query.
     */
    private Map<String, ChannelAccount> accountCache = null;

    /**
     * The first call wins, and synchronization keeps two threads from building two instances.
     */
    public static synchronized void createInstance(String userId) {
        if (inst == null) {
            inst = new MsgPoolCache(userId);
        }
    }

    /**
     * 获取系统缓存
     */
    public static synchronized MsgPoolCache getInstance() {
        return inst;
    }

    private MsgPoolCache(String userId) {
        this.userId = userId;
        cache = new ConcurrentHashMap<String, Set<String>>();
        accountCache = new HashMap<String, ChannelAccount>();

        // The preload runs inside the constructor, so createInstance returns only after both
        // service queries have finished.
        loadMsgCache();
    }

    /**
     * Sends sqlcondition to the "queryMessageBySql" service with "MSGQUERYSQL". Any exception is
     * logged and turned into null, which loadMsgCache treats the same as an empty result.
     */
    @SuppressWarnings("unchecked")
    public List<ChannelMessage> queryMessageBySql(String sqlcondition, String userId) {
        try {
            List<ChannelMessage> tm = (List<ChannelMessage>) CallServiceUtil.getInstance().callService("queryMessageBySql", "MSGQUERYSQL",
                    sqlcondition);

            return tm;
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            return null;
        }
    }

    private void loadMsgCache() {
        // Builds a condition that compares receivedDate with the one-month-back timestamp from
        // getQueryDateStr.
        StringBuilder sb = new StringBuilder();
        sb.append(" receivedDate  > ");
        sb.append(" date( ");
        sb.append(getQueryDateStr());
        sb.append(") ");

        List<ChannelMessage> msgs = queryMessageBySql(sb.toString(), userId);

        if (msgs != null && !msgs.isEmpty()) {
            for (ChannelMessage msg : msgs) {
                // 缓存无记录
                ChannelAccount ca = accountCache.get(msg.getAccountId());
                // A message whose account is missing or not active is skipped, so its ID never
                // enters the cache.
                if (ca == null) {
                    ca = queryChannelAccount(msg.getAccountId());
                    if (ca == null) {
                        continue;
                    }

                    accountCache.put(ca.getId(), ca);
                }

                add(ca, msg.getMessageID());
            }
        }
    }

    /**
     * Takes the current time minus one calendar month, formatted as yyyy-MM-dd HH:mm:ss. Calendar
     * clamps the day, so a run on the 31st lands on the last day of a shorter previous month.
     */
    private String getQueryDateStr() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, -1);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return sdf.format(calendar.getTime());
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private ChannelAccount queryChannelAccount(String accid) {
        try {
            // Filters by id and ACTIVE status and returns the first match, or null when nothing
            // matches or the call fails.
            HashMap<String, Object> filter = new HashMap<String, Object>();
            filter.put("id", accid);
            filter.put("status", ChannelAccount.ChnlAccountStatus.ACTIVE.getName());

            List<ChannelAccount> accounts = (List<ChannelAccount>) CallServiceUtil.getInstance().callService("queryChnlAccount", "QUERY",
                    new ChannelMapAdapter(filter));

            if (accounts != null && accounts.size() > 0) {
                return accounts.get(0);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
        }
        return null;
    }

    // 缓存管理函数
    public boolean contains(ChannelAccount account, String msgID) {
        // Returns false when the account has no ID set yet.
        String key = account.getAccountname() + "_" + account.getChannelType().getType();

        if (cache.containsKey(key)) {
            return cache.get(key).contains(msgID);
        }

        return false;
    }

    public void add(ChannelAccount account, String msgID) {
        String key = account.getAccountname() + "_" + account.getChannelType().getType();

        // Creates the set when the first ID arrives for a key.
        if (cache.containsKey(key)) {
            cache.get(key).add(msgID);
        } else {
            Set<String> msgids = new HashSet<String>();
            msgids.add(msgID);
            cache.put(key, msgids);
        }
    }

    public void remove(ChannelAccount account) {
        // Drops every cached ID for the account's key; an account with no entry is left as is.
        String key = account.getAccountname() + "_" + account.getChannelType().getType();

        if (cache.containsKey(key)) {
            cache.remove(key);
        }
    }
}
