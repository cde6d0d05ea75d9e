/*
 * Manages channel accounts stored through DataAccessor: adding them, reviving a soft-deleted
 * match, updating, flagging, soft-deleting and querying them. Before an account is saved,
 * addChnlAccount and updateChannelAccount resolve its channel definition through ChannelManager
 * via syncChnlDef. They then mirror the account into an info snippet through
 * ChnlAccountPipsManager, which may set the account's cid. Default status is kept per channel type
 * by clearing isdefault on every row of that type before one account is marked default. Deletion
 * only sets the delete flag, and both queryChnlAccount overloads add delete=false to a given
 * filter map, so removed rows stay hidden but can be revived by a later add with the same
 * accountname and chnldefref.
 */
package com.dordenia.app.channel.business.core;

import com.dordenia.app.channel.business.access.DataAccessor;
import com.dordenia.app.channel.business.storage.DatastoreUtil;
import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.channel.data.entity.ChannelAppInfo;
import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelDef;
import com.dordenia.sysplat.common.data.ChannelProtocol;
import com.dordenia.sysplat.common.data.ChannelType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Process-wide singleton whose only instance state is the ChnlAccountPipsManager it hands
 * info-snippet syncing to.
 */
public class ChnlAccountManager {
    private static ChnlAccountManager inst = null;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot build two.
     */
    public static synchronized ChnlAccountManager getInstance() {
        if (inst == null)
            inst = new ChnlAccountManager();
        return inst;
    }

    protected static Logger logger = OriLog.getLogger(DataAccessor.class);
    private ChnlAccountPipsManager accountPipsManager = new ChnlAccountPipsManager();

    /**
     * Treats the account's query token as the domain and looks up a channel definition of the
     * account's type; when one is found, attaches it and copies its name into chnldefref. A null
     * token leaves the account unchanged, and lookup failures are only logged.
     */
    public void preAddChnlAccount(ChannelAccount account) {
        String token = account.genQueryToken();
        if (token == null)
            return;
        String domain = token;
        String type = account.getChannelType().getType();

        try {
            ChannelDef chnldef = ChannelManager.getInstance().getChannelDefineByDomain(domain, type);
            if (chnldef != null) {
                account.setChnldef(chnldef);
                account.setChnldefref(chnldef.getName());
            }
        } catch (Exception e) {
            logger.error(OriLog.logStack(e));
        }
    }

    /**
     * add an account
     */
    public String addChnlAccount(ChannelAccount account) throws Exception {
        // Returns the saved account id, or null when no definition could be resolved, an account
        // with the same accountname and chnldefref already exists, or saving the new account
        // failed.
        String ret = null;
        // Must run first: it fills chnldefref, which both the guard below and the duplicate
        // lookups filter on.
        syncChnlDef(account);
        if (account.getChnldefref() == null || account.getChnldefref().trim().isEmpty())
            return ret;
        // A soft-deleted account with the same accountname and chnldefref is revived and updated
        // in place instead of inserting a new row, so its id is reused.
        ChannelAccount delAcc = accountHasDelete(account);
        if (delAcc != null) {
            delAcc.setDelete(false);
            // After recoverPolicy, the mail received type is taken from the incoming account and
            // the signature and auto-receipt content are rebuilt for the revived row.
            delAcc.recoverPolicy();
            delAcc.setPolicyByKey("Mail_Received_Type", account.getPolicyByKey("Mail_Received_Type"));
            // Signature is a dashed separator line, a newline, then the account name.
            StringBuilder signatureSb = new StringBuilder(1024);
            signatureSb.append("--------------------------------------------------------------------");
            signatureSb.append("\n");
            signatureSb.append(delAcc.getAccountname());
            delAcc.setPolicyByKey("New-Mail-Signature", signatureSb.toString());
            delAcc.setPolicyByKey("Receive-Auto-Receipt-Content", UIAdapterUtil.getInstance().getLocalString("Channel_Receive_Auto_Receipt_Content"));
            String pollHisMonth = account.getAccPollHisMonth();
            delAcc.setAccPollHisMonth(pollHisMonth);
            Calendar cal = Calendar.getInstance();
            // pollHisMonth sets where polling starts: "3" gives now minus three months, and "0"
            // uses a fixed timestamp parsed with the storage pattern. A null or non-numeric value
            // makes parseInt throw, and in this branch that propagates to the caller.
            if (!"0".equals(pollHisMonth)) {
                cal.add(Calendar.MONTH, -1 * Integer.parseInt(pollHisMonth));
                delAcc.setLastReceivedDate(cal.getTime());
            } else if ("0".equals(pollHisMonth)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
                Date date = format.parse("1946-2-14 00:00:00.0");
                delAcc.setLastReceivedDate(date);
            } else {
                cal.add(Calendar.MONTH, -1);
                delAcc.setLastReceivedDate(cal.getTime());
            }
            // Only one account per type should be default, so the flag is cleared for the whole
            // type before it is set on the revived row.
            if (account.getIsdefault()) {
                clearIsDefault(account.getChannelType().getType());
                delAcc.setIsdefault(Boolean.TRUE);
            }
            // Precondition: the stored password is non-null, since equals is called on it.
            if (!delAcc.getPassword().equals(account.getPassword())) {
                delAcc.setPassword(account.getPassword());
            }
            delAcc.setStatus(ChannelAccount.ChnlAccountStatus.ACTIVE);
            delAcc.setUsername(account.getUsername());

            // The snippet is synced before saving so any cid it assigns is persisted in the same
            // write.
            sync2InfoDB(delAcc);
            DataAccessor.getInstance().saveUpdateEntity(delAcc);
            ret = delAcc.getId();
            return ret;
        } else {
            // Any row with the same accountname and chnldefref, deleted or not, blocks the insert;
            // a deleted one would already have been revived above.
            if (accountExisting(account)) {
                return ret;
            }
            try {
                try {
                    // Runs before the save so a newly created snippet id lands in the account's
                    // cid and is stored with it.
                    sync2InfoDB(account);

                    if (account.getIsdefault())
                        clearIsDefault(account.getChannelType().getType());
                    String pollHisMonth = account.getAccPollHisMonth();
                    Calendar cal = Calendar.getInstance();
                    if (!"0".equals(pollHisMonth)) {
                        // Same poll-start rule as the revival branch, but here a bad pollHisMonth
                        // is caught below and the method returns null.
                        cal.add(Calendar.MONTH, -1 * Integer.parseInt(pollHisMonth));
                        account.setLastReceivedDate(cal.getTime());
                    } else if ("0".equals(pollHisMonth)) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
                        Date date = format.parse("1946-2-14 00:00:00.0");
                        account.setLastReceivedDate(date);
                    } else {
                        cal.add(Calendar.MONTH, -1);
                        account.setLastReceivedDate(cal.getTime());
                    }
                    // saveUpdateEntity returns the stored id; it is copied back onto the account
                    // only when the account had none.
                    String id = DataAccessor.getInstance().saveUpdateEntity(account);
                    if (account.getId() == null)
                        account.setId(id);

                    ret = id;
                } catch (Exception ex) {
                    // Failures in the new-account path are logged, not thrown, so callers see a
                    // null result.
                    logger.error(OriLog.logStack(ex));
                }
            } finally {
            }
        }
        return ret;
    }

    /**
     * 同步 channelDef
     */
    private void syncChnlDef(ChannelAccount account) throws Exception {
        // Only EMAIL accounts look up a stored definition, using the domain of the definition they
        // carry, so getChnldef must be non-null for them. With no stored match, the carried
        // definition is named type_domain (type mail and domain example.com give mail_example.com)
        // and saved, and chnldefref is set only if saving returned an id. With a match, the stored
        // definition absorbs the carried protocol settings, is re-saved only when something
        // changed, and replaces the account's copy.
        if (account.getChannelType().equals(ChannelType.EMAIL)) {
            ChannelDef chnldef = ChannelManager.getInstance().getChannelDefineByDomain(account.getChnldef().getDomain(),
                    account.getChannelType().getType());
            if (chnldef == null) {
                String name = String.format("%s_%s", account.getChannelType().getType(),
                        account.getChnldef().getDomain());
                account.getChnldef().setName(name);
                String chnlid = ChannelManager.getInstance().setChannelDefine(account.getChnldef());
                if (chnlid != null)
                    account.setChnldefref(name);
            } else {
                boolean isSync = syncChnlDefEntity(chnldef, account.getChnldef());
                if (isSync)
                    ChannelManager.getInstance().setChannelDefine(chnldef);
                account.setChnldef(chnldef);
                account.setChnldefref(chnldef.getName());
            }
        }
        // IM and SNS accounts get fixed definition names whatever definition they carry.
        if (account.getChannelType().equals(ChannelType.IM)) {
            account.setChnldefref("im_qq");
        } else if (account.getChannelType().equals(ChannelType.SNS)) {
            account.setChnldefref("sns_weibo");
        }
    }

    /**
     * Copies missing or changed protocol settings from ori into des; returns true if des changed.
     */
    private boolean syncChnlDefEntity(ChannelDef des, ChannelDef ori) {
        boolean ret = false;
        if (des == null || ori == null)
            return ret;
        if (ori.getProtocols() == null || ori.getProtocols().isEmpty())
            return ret;
        // When des has no protocols it is given ori's and already counts as changed.
        if (des.getProtocols() == null || des.getProtocols().isEmpty()) {
            des.setProtocols(ori.getProtocols());
            ret = true;
        }
        // Protocols are matched by name; unmatched ones are appended. Matched ones take ori's
        // server, port and auth only where ori's value is non-null and differs, so a null field in
        // ori never erases a setting in des.
        for (ChannelProtocol oriP : ori.getProtocols()) {
            ChannelProtocol desP = matchProtocol(oriP.getName(), des.getProtocols());
            if (desP == null) {
                des.getProtocols().add(oriP);
                ret = true;
                continue;
            }
            if (oriP.getServer() != null && !oriP.getServer().equals(desP.getServer())) {
                desP.setServer(oriP.getServer());
                ret = true;
            }
            if (oriP.getPort() != null && !oriP.getPort().equals(desP.getPort())) {
                desP.setPort(oriP.getPort());
                ret = true;
            }
            if (oriP.getAuth() != null && !oriP.getAuth().equals(desP.getAuth())) {
                desP.setAuth(oriP.getAuth());
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Linear search returning the first protocol whose name equals proName exactly. Returns null
     * for a blank name, a null or empty list, or no match; list entries must have non-null names.
     */
    private ChannelProtocol matchProtocol(String proName, List<ChannelProtocol> list) {
        ChannelProtocol ret = null;
        if (proName == null || proName.trim().isEmpty())
            return ret;
        if (list == null || list.isEmpty())
            return ret;

        for (ChannelProtocol p : list) {
            if (p.getName().equals(proName)) {
                ret = p;
                break;
            }
        }
        return ret;
    }

    /**
     * 清空默认邮箱同类邮箱的状态
     */
    private void clearIsDefault(String channelType) throws Exception {
        // Clears isdefault on every row of the account table whose type matches, soft-deleted rows
        // included, by running a statement directly instead of going through the entity layer.
        String sSql = String.format("update %s set isdefault=false where type='%s'",
                DataAccessor.getInstance().getTableName(ChannelAccount.class), channelType);
        DatastoreUtil.getDatastore().getDao().execute(sSql);
    }

    /**
     * Finds soft-deleted accounts with the same accountname and chnldefref; if several match, only
     * the first is returned, with its stored definition attached by name when found.
     */
    private ChannelAccount accountHasDelete(ChannelAccount account) throws Exception {
        ChannelAccount ret = null;
        HashMap<String, Object> filters = new HashMap<String, Object>();
        filters.put("accountname", account.getAccountname());
        filters.put("chnldefref", account.getChnldefref());
        filters.put("delete", Boolean.TRUE);
        List<ChannelAccount> list = DataAccessor.getInstance().queryEntitys(ChannelAccount.class, filters);
        if (list.size() > 0) {
            ret = list.get(0);
            ChannelDef chnldef = ChannelManager.getInstance().getChannelDefineByName(ret.getChnldefref());
            if (chnldef != null)
                ret.setChnldef(chnldef);
        }
        return ret;
    }

    /**
     * @return true : account exist
     * false: not exist
     */
    private Boolean accountExisting(ChannelAccount account) throws Exception {
        // Filters only on accountname and chnldefref, with no delete filter, so soft-deleted rows
        // count too.
        Boolean ret = false;
        HashMap<String, Object> filters = new HashMap<String, Object>();
        filters.put("accountname", account.getAccountname());
        filters.put("chnldefref", account.getChnldefref());
        List<ChannelAccount> list = DataAccessor.getInstance().queryEntitys(ChannelAccount.class, filters);
        if (list.size() > 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * Delegates to ChnlAccountPipsManager, which may set the account's cid and logs its own
     * service failures instead of throwing them.
     */
    private void sync2InfoDB(ChannelAccount account) throws Exception {
        accountPipsManager.sync2InfoDB(account);
    }

    /**
     * amend an account
     */
    public Boolean amendChnlAccount(ChannelAccount account) {
        // Writes only status and isdefault for this account id; other fields are not saved. When
        // the account is default, the flag is first cleared on all accounts of its type. Returns
        // false if any step throws, and the clearing may already have run by then.
        Boolean ret = true;

        try {
            if (account.getIsdefault()) {
                String sSql = String.format("update %s set isdefault=false where type='%s'",
                        DataAccessor.getInstance().getTableName(ChannelAccount.class),
                        account.getChannelType().getType());
                DatastoreUtil.getDatastore().getDao().execute(sSql);
            }

            String sSql = String.format("update %s set status='%s', isdefault=%s where id='%s'",
                    DataAccessor.getInstance().getTableName(ChannelAccount.class), account.getStatus().getName(),
                    account.getIsdefault().toString(), account.getId());
            DatastoreUtil.getDatastore().getDao().execute(sSql);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            ret = false;
        } finally {
        }
        return ret;
    }
    
    /**
     * Full save path: resolve the definition, refresh or create the info snippet, then persist all
     * fields. Unlike addChnlAccount, it does no duplicate check and does not touch the default
     * flag or the receive date.
     */
    public void updateChannelAccount(ChannelAccount account) throws Exception {
    	syncChnlDef(account);
        sync2InfoDB(account);
    	DataAccessor.getInstance().saveUpdateEntity(account);
    }

    /**
     * Uses the same pattern as the poll-start parsing in addChnlAccount; a null date becomes an
     * empty string.
     */
    private String dateToString(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        String ret = "";
        if (d != null)
            ret = f.format(d);
        return ret;
    }

    /**
     * Persists only lastReceivedDate, written as a formatted string, for the account id; any
     * failure is logged and yields false.
     */
    public Boolean amendChnlAccReceDate(ChannelAccount account) {
        Boolean ret = true;

        try {
            String sSql = String.format("update %s set lastReceivedDate='%s' where id='%s'",
                    DataAccessor.getInstance().getTableName(ChannelAccount.class),
                    dateToString(account.getLastReceivedDate()), account.getId());
            DatastoreUtil.getDatastore().getDao().execute(sSql);
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            ret = false;
        } finally {
        }
        return ret;
    }

    /**
     * delete an account
     */
    public Boolean delChnlAccount(ChannelAccount account) {
        // Soft delete: sets the delete flag, saves, then removes the account's messages. The
        // remaining non-deleted accounts of all types are reloaded. If the deleted one was
        // default, the first of them becomes default through amendChnlAccount, which clears the
        // flag for its type first. When none remain, completed ChannelAppInit info records are
        // removed.
        Boolean ret = true;

        try {
            account.setDelete(true);
            // Clearing cid makes a later revival go through the snippet search-or-create path
            // instead of updating by the old id.
            account.setCid("");
            DataAccessor.getInstance().saveUpdateEntity(account);

            // 删除信息盒子消息
            deleteMsgByAccountID(account.getId());

            List<ChannelAccount> accounts = queryChnlAccount(new HashMap<String, Object>());

            if (account.getIsdefault() && accounts != null && !accounts.isEmpty()) {
                ChannelAccount accdb = accounts.get(0);
                accdb.setIsdefault(true);
                amendChnlAccount(accdb);
            }

            if (accounts != null && accounts.isEmpty()) {
                HashMap<String, Object> filters = new HashMap<String, Object>();
                filters.put("infoName", "ChannelAppInit");
                filters.put("infoStatus", ChannelAppInfo.InfoStatus.COMPLETEED.toString());
                DataAccessor.getInstance().deleteEntitys(ChannelAppInfo.class, filters);
            }
        } catch (Exception ex) {
            logger.error(OriLog.logStack(ex));
            ret = false;
        } finally {
        }
        return ret;
    }

    /**
     * 获取账号下消息，并删除
     */
    public void deleteMsgByAccountID(String accountID) throws Exception {
        // Deletes every ChannelMessage whose accountId matches; a null or empty id does nothing.
        if (accountID == null || accountID.isEmpty())
            return;
        HashMap<String, Object> filters = new HashMap<String, Object>();
        filters.put("accountId", accountID);
        DataAccessor.getInstance().deleteEntitys(ChannelMessage.class, filters);
    }

    /**
     * Delegates removal of the account's linked info snippet to ChnlAccountPipsManager.
     */
    private void syncRm2InfoDB(ChannelAccount account) throws Exception {
        accountPipsManager.syncRm2InfoDB(account);
    }

    /**
     * query channel account
     */
    public List<ChannelAccount> queryChnlAccount(HashMap<String, Object> query) throws Exception {
        // Puts delete=false into the caller's own map, changing it, then attaches each account's
        // definition looked up by chnldefref. Accounts whose definition is not found are still
        // returned without one. A null query gets no delete filter added.
        List<ChannelAccount> ret = new ArrayList<ChannelAccount>();
        if (query != null)
            query.put("delete", Boolean.FALSE);
        List<ChannelAccount> accounts = DataAccessor.getInstance().queryEntitys(ChannelAccount.class, query);
        if (!accounts.isEmpty()) {
            for (ChannelAccount acc : accounts) {
                ChannelDef chnldef = ChannelManager.getInstance().getChannelDefineByName(acc.getChnldefref());
                if (chnldef != null)
                    acc.setChnldef(chnldef);
                ret.add(acc);
            }
        }
        return ret;
    }

    /**
     * Same as the single-map overload, with info passed through to queryEntitys.
     */
    public List<ChannelAccount> queryChnlAccount(HashMap<String, Object> query, HashMap<String, Object> info) throws Exception {
        List<ChannelAccount> ret = new ArrayList<ChannelAccount>();
        if (query != null)
            query.put("delete", Boolean.FALSE);
        List<ChannelAccount> accounts = DataAccessor.getInstance().queryEntitys(ChannelAccount.class, query, info);
        if (!accounts.isEmpty()) {
            for (ChannelAccount acc : accounts) {
                ChannelDef chnldef = ChannelManager.getInstance().getChannelDefineByName(acc.getChnldefref());
                if (chnldef != null)
                    acc.setChnldef(chnldef);
                ret.add(acc);
            }
        }
        return ret;

    }
}
