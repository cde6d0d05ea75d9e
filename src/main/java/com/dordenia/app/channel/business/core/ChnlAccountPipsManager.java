/*
 * Mirrors channel accounts into info snippets under a fixed category path held by the explorer
 * service, which is reached through Service.execute calls. When an account has a cid, sync2InfoDB
 * fetches that snippet and rewrites it. Otherwise it searches for a live snippet with the same
 * username and accountname and updates it, or initializes a new one from the category and creates
 * it, and the id returned becomes the account's cid. The account's username, accountname, password
 * and vendor go into the snippet's localtitle, lname, pwd and facilitator fields. Service failures
 * are logged and leave the id null instead of propagating.
 */
package com.dordenia.app.channel.business.core;

import com.dordenia.app.channel.data.entity.ChannelAccount;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;

/**
 * Holds no state; every method works through the explorer service calls.
 */
public class ChnlAccountPipsManager {
    /**
     * A null account is ignored. A null or empty cid triggers the search-or-create path, and cid
     * is set only when that path returns a non-empty id. The update path's return value is
     * discarded, so an existing cid is left as it is.
     */
    public void sync2InfoDB(ChannelAccount account) throws Exception {
        if (account == null)
            return;
        try {
            if (account.getCid() != null && !account.getCid().isEmpty()) {
                updateISInfoSnippet(account);
            } else {
                String isid = addISInfoSnippet(account);
                if (isid != null && !isid.isEmpty())
                    account.setCid(isid);
            }
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }

    private String addISInfoSnippet(ChannelAccount account) {
        String isid = null;

        // Looks for an existing live snippet matched on title and lname first, so a re-added
        // account whose cid was cleared reuses its earlier snippet.
        InfoSnippet info = searchPipsITAcc(account.getUsername(), account.getAccountname());
        if (info == null) {
            try {
                JSONObject Info = new JSONObject();
                // Uses the same category path string that searchPipsITAcc matches against.
                Info.put("percname", "生活内容-财产管理-IT网络账号");
                info = (InfoSnippet) Service.execute("OriExplorerService.initInfoSnippet", Info, true);
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }

            if (info != null) {
                // getMainStruct results are used without null checks, so the initialized snippet
                // must contain all four fields.
                MainStruct localtitle = InfoSnippetHelper.getMainStruct("localtitle", info.getMainstruct());
                localtitle.put("localtitle", account.getUsername());
                MainStruct lname = InfoSnippetHelper.getMainStruct("lname", info.getMainstruct());
                lname.put("lname", account.getAccountname());
                MainStruct pwd = InfoSnippetHelper.getMainStruct("pwd", info.getMainstruct());
                pwd.put("pwd", account.getPassword());
                MainStruct facilitator = InfoSnippetHelper.getMainStruct("facilitator", info.getMainstruct());
                facilitator.put("facilitator", account.getVendor());

                try {
                    JSONObject Info = new JSONObject();
                    Info.put("infosnippet", info);
                    isid = (String) Service.execute("OriExplorerService.createInfoSnippet", Info, true);
                } catch (Exception ex) {
                    OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
                }
            }
        } else {
            // A found snippet already matches on username and accountname, so only password and
            // vendor are refreshed.
            MainStruct pwd = InfoSnippetHelper.getMainStruct("pwd", info.getMainstruct());
            pwd.put("pwd", account.getPassword());
            MainStruct facilitator = InfoSnippetHelper.getMainStruct("facilitator", info.getMainstruct());
            facilitator.put("facilitator", account.getVendor());
            try {
                JSONObject Info = new JSONObject();
                Info.put("infosnippet", info);
                isid = (String) Service.execute("OriExplorerService.updateInfoSnippet", Info, true);
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }

        return isid;
    }

    private InfoSnippet searchPipsITAcc(String userName, String addr) {
        InfoSnippet ret = null;

        try {
            String fieldLists = "property.localtitle ,property.inhertitle ";
            String path = "生活内容-财产管理-IT网络账号";
            // Username and address have single quotes doubled before they are placed inside the
            // quoted condition, and snippets with status deleted are excluded.
            String condition = "property.inhertitle = '" + path + "'  and  property.localtitle = '" + escapeQuotes(userName)
                    + "'  and   mainstruct.lname = '" + escapeQuotes(addr) + "' and status!='deleted' ";

            JSONObject Info = new JSONObject();
            Info.put("fieldlists", "");
            Info.put("condition", condition);
            Info.put("tpid", "");
            JSONArray infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);

            if (infoList == null || infoList.length() == 0)
                return null;

            // When several snippets match, only the first result is used.
            ret = (InfoSnippet) infoList.getList().get(0);
        } catch (Exception ex) {
            OriLog.getLogger(ChnlAccountPipsManager.class.getName()).error(OriLog.logStack(ex));
        } finally {
        }
        return ret;
    }

    private static String escapeQuotes(String value) {
        // Doubles each single quote so the value stays inside its quoted literal, e.g. it's
        // becomes it''s; null passes through.
        return value == null ? null : value.replace("'", "''");
    }

    private String updateISInfoSnippet(ChannelAccount account) {
        String isid = null;
        InfoSnippet info = null;

        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", account.getCid());
            // The snippet is fetched in the current system time period, without attached files.
            Info.put("tpid", DordeniaSystem.getInstance().getTimePeriod().getTpid());
            Info.put("fetchfile", false);
            info = (InfoSnippet) Service.execute("OriExplorerService.getInfoSnippet", Info, true);
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }

        // A snippet marked deleted is left untouched and null is returned; its status must be
        // non-null.
        if (info != null && !info.getStatus().equals("deleted")) {
            MainStruct localtitle = InfoSnippetHelper.getMainStruct("localtitle", info.getMainstruct());
            localtitle.put("localtitle", account.getUsername());
            MainStruct lname = InfoSnippetHelper.getMainStruct("lname", info.getMainstruct());
            lname.put("lname", account.getAccountname());
            MainStruct pwd = InfoSnippetHelper.getMainStruct("pwd", info.getMainstruct());
            pwd.put("pwd", account.getPassword());
            MainStruct facilitator = InfoSnippetHelper.getMainStruct("facilitator", info.getMainstruct());
            facilitator.put("facilitator", account.getVendor());

            try {
                JSONObject Info = new JSONObject();
                Info.put("infosnippet", info);
                isid = (String) Service.execute("OriExplorerService.updateInfoSnippet", Info, true);
            } catch (Exception ex) {
                OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
            }
        }

        return isid;
    }

    public void syncRm2InfoDB(ChannelAccount account) throws Exception {
        // Requests a full delete (isTrueDel) of the linked snippet. An account without a cid is
        // skipped, and failures are logged rather than thrown.
        if (account.getCid() == null || account.getCid().isEmpty())
            return;

        try {
            JSONObject Info = new JSONObject();
            Info.put("isid", account.getCid());
            Info.put("isTrueDel", true);
            boolean ret = (Boolean) Service.execute("OriExplorerService.deleteInfoSnippet", Info, true);
        } catch (Exception ex) {
            OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
        }
    }
}
