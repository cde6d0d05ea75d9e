/*
 * Shares one information item as a mail attachment. The constructor collects ids, loads only the
 * first item and takes its local title as the topic. If there is no id or the item cannot be
 * loaded, it sets returncode -1. share checks the receivers and the default mail account, then
 * asks createAttachment to write the original-format file or a package into a temp directory. It
 * then sends a JSON request through OISEditorProcessor. returnmsg holds the localized outcome of
 * the constructor and of each share call.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.util.OIsFilePackageResolver;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.Utils;
import com.dordenia.platform.util.log.OriLog;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 分享模型：把信息（原格式文件或信息包）作附件，经沟通服务以默认邮箱发给收件人
 */
public class OISEditorShareModel extends OISEditorPanelModel {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private boolean expByOri;
	private String attachPath;

	@SuppressWarnings("unchecked")
	public OISEditorShareModel(OISEditorFactory.OISEditorType editorType, Map<String, Object> initdata, int widthWorkPanel,
			int heightWorkPanel) {
		this.editorType = editorType;
		this.widthWorkPanel = widthWorkPanel;
		this.heightWorkPanel = heightWorkPanel;
		// Unlike the export model, a string id is not split on commas and duplicates are kept, and
		// only the first id is used.
		Object objIsid = initdata.get("isid");
		if (objIsid instanceof List) {
			for (Object id : (List<Object>) objIsid) {
				if (id != null) {
					listIsid.add(id.toString());
				}
			}
		} else if (objIsid != null) {
			listIsid.add(objIsid.toString());
		}
		Object objTpid = initdata.get("tpid");
		if (objTpid instanceof Map) {
			for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) objTpid).entrySet()) {
				mapTpids.put(String.valueOf(entry.getKey()), entry.getValue() == null ? "" : entry.getValue().toString());
			}
		}
		// The original-format attachment is chosen only when "ExpByOri" is Boolean.TRUE.
		expByOri = Boolean.TRUE.equals(initdata.get("ExpByOri"));
		setFrameTitle(adapter.getLocalString("ISEditor_Title_SHARE"));
		if (listIsid.isEmpty()) {
			returncode = -1;
			returnmsg = adapter.getLocalString("ISEditor_ShareModel_Tip_NoInfo");
			// The early return leaves isid, infoSnippet and topic unset.
			return;
		}
		isid = listIsid.get(0);
		infoSnippet = OISEditorProcessor.getInfoSnippet(isid, mapTpids.get(isid), true);
		if (infoSnippet == null) {
			returncode = -1;
			returnmsg = adapter.getLocalString("ISEditor_Tip_OpenISError");
		} else {
			returncode = 1;
			topic = InfoSnippetHelper.getLocalTitleByInfo(infoSnippet);
		}
	}

	/**
	 * 生成附件：原格式文件或信息包，放在临时目录，发送后由沟通服务删除
	 */
	public String createAttachment() {
		// Each call writes into its own subdirectory of the temp dir, named by the current time in
		// milliseconds.
		File dir = new File(Utils.TEMP_DIR + "share" + File.separator + System.currentTimeMillis());
		dir.mkdirs();
		// The second argument is the inverse of expByOri, so the package file name is used unless
		// the original format was requested.
		String name = OISEditorTool.createExportFileName(infoSnippet, !expByOri);
		attachPath = new File(dir, name).getPath();
		if (expByOri) {
			OISEditorTool.exportIsByOriginalFormat(infoSnippet, attachPath);
			// htmlx 正文按原格式导出时写成同名的 .txt
			if (attachPath.endsWith(".htmlx")) {
				// For example, ".../note.htmlx" becomes ".../note.txt".
				attachPath = attachPath.substring(0, attachPath.lastIndexOf('.')) + ".txt";
			}
		} else {
			new OIsFilePackageResolver().packageToFile(infoSnippet, attachPath);
		}
		// Returns null when no file was produced at the final path, and share reports that as a
		// failure.
		return new File(attachPath).exists() ? attachPath : null;
	}

	/**
	 * 发送；没有默认邮箱、没有收件人或发送失败时返回false，returnmsg 为原因
	 */
	public boolean share(String receivers, String subject, String content) {
		// Receivers and the mail account are checked before any attachment is created, so these
		// failures leave no temp file.
		if (receivers == null || receivers.trim().isEmpty()) {
			returnmsg = adapter.getLocalString("ISEditor_ShareModel_Tip_NoReceiver");
			return false;
		}
		if (!OISEditorProcessor.hasDefaultEMailAccount()) {
			returnmsg = adapter.getLocalString("ISEditor_ShareModel_Tip_NoMailAccount");
			return false;
		}
		try {
			String attach = createAttachment();
			if (attach == null) {
				returnmsg = adapter.getLocalString("ISEditor_ShareModel_Tip_SendFailed");
				return false;
			}
			JSONObject request = new JSONObject();
			// Full-width and ASCII commas both become semicolons, so "a，b,c" gives "a;b;c".
			request.put("destpersonname", receivers.trim().replace('，', ';').replace(',', ';'));
			// A null or empty subject falls back to the item's local title.
			request.put("localtitle", subject == null || subject.isEmpty() ? topic : subject);
			request.put("dcontent", content == null ? "" : content);
			request.put("filename", attach == null ? "" : attach);
			request.put("SYNC", false);
			boolean ret = OISEditorProcessor.shareInfoSnippet(request);
			returnmsg = adapter.getLocalString(ret ? "ISEditor_ShareModel_Tip_Sent" : "ISEditor_ShareModel_Tip_SendFailed");
			return ret;
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
			returnmsg = adapter.getLocalString("ISEditor_ShareModel_Tip_SendFailed");
			return false;
		}
	}

	public boolean isExpByOri() {
		return expByOri;
	}

	public String getAttachPath() {
		return attachPath;
	}
}
