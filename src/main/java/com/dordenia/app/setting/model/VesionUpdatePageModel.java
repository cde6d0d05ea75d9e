/*
 * Supports a version update page: it reads the installed version from a local config file and asks
 * a download server whether an update package is available. The constructor fetches two server
 * addresses through Service.execute and then loads the version. getDownloadData uses those
 * addresses to query DordeniaVesionUtil. It reduces the reply to a boolean, plus a localized
 * message in returnMsg for the caller to show.
 */
package com.dordenia.app.setting.model;

import com.dordenia.framework.common.vesion.DordeniaVesionUtil;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class VesionUpdatePageModel {
    private UIAdapterUtil adapter;

    private String version;//当前系统版本
    private String downloadUrl;//连接服务器路径
    private String downurl;//下载包下载地址


    private String filename;
    private String returnMsg;//提示信息

    public VesionUpdatePageModel() {
        adapter = UIAdapterUtil.getInstance();
        try {
            JSONObject requestdata = new JSONObject();
            // 获取升级服务地址
            downloadUrl = (String) Service.execute("DordeniaSysManageService.getDownLoadUrl", requestdata, true);

            downurl = (String) Service.execute("DordeniaSysManageService.getFileDownLoadUrl", requestdata, true);
        } catch (Exception ex) {
            OriLog.getLogger(VesionUpdatePageModel.class.getName()).error(ex);
        }
        if (downloadUrl != null && downloadUrl.isEmpty()) {
        }
        loadData();
    }

    private void loadData() {
        try {
            // The path is relative to the process working directory. The text after the first '='
            // becomes the version, so "ver=2.1" gives "2.1" and "ver= 2.1" keeps the leading
            // space. With no '=' the version is "unknown", and a read failure leaves it null.
            String sVersion = IOUtils.toString(new FileInputStream(new File("./config/Dordenia.txt")));
            sVersion = sVersion.trim();
            int ind = sVersion.indexOf("=");
            if (ind != -1) {
                sVersion = sVersion.substring(ind + 1);
                version = sVersion;
            } else {
                version = "unknown";
            }
        } catch (IOException ex) {

        }
    }

    public String getVersion() {
        return version;
    }

    /**
     * 检测升级内容
     *
     * @return 结果决定是否提示升级页面，正常应该返回true
     */
    public boolean getDownloadData() {
        boolean ret = true;
        // An empty downurl stops the check before any network call, even though the query below
        // uses downloadUrl.
        if (downurl == null || downurl.length() == 0) {
            setReturnMsg(adapter.getLocalString("Setting_VesionUpdatePageModel_Database_Startup_Error_And_Restart_Dordenia"));
            return false;
        }
        JSONObject downloadPageData = null;
        try {
            downloadPageData = DordeniaVesionUtil.getInstance().getDownloadPageData(downloadUrl, false, "10.1.180.21", 3128, "", "");
        } catch (Exception ex) {
            setReturnMsg(adapter.getLocalString("Setting_VesionUpdatePageModel_Broken_Network_And_Try_To_Connect_First"));
            return false;
        }
        // A thrown exception, a null reply and returncode -1 all produce the same network message.
        if (downloadPageData == null || downloadPageData.optInt("returncode") == -1) {
            setReturnMsg(adapter.getLocalString("Setting_VesionUpdatePageModel_Broken_Network_And_Try_To_Connect_First"));
            return false;
        }
        // returncode 1 counts as success only when a non-empty filename is present, which is then
        // kept in filename; otherwise the maintenance message is set.
        if (downloadPageData.optInt("returncode") == 1) {
            filename = downloadPageData.optString("filename");
            if (filename != null && filename.length() != 0) {
                return true;
            }
            setReturnMsg(adapter.getLocalString("Setting_VesionUpdatePageModel_Load_Failed_Caused_Server_Maintenance_And_Try_Again_Later"));
            return false;
        }
        ret = false;
        // Any other code is shown raw along with the server text, so code 3 with returnmsg "busy"
        // becomes "3 busy".
        setReturnMsg(downloadPageData.optInt("returncode") + " " + downloadPageData.optString("returnmsg"));
        return ret;
    }

    public String getDownurl() {
        return downurl;
    }

    public void setDownurl(String downurl) {
        this.downurl = downurl;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }
}
