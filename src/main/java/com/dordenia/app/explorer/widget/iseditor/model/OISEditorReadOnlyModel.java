/*
 * Read-only variant of the editor model that opens a local file named by the caller. The
 * constructor reads file type, path and frame title from an init map, checks that the file exists,
 * and sets returncode and returnmsg; a file with the extension is counts as an IS file.
 * startLoadFile then resolves the file into an InfoSnippet on a background thread, checks for its
 * perc node in the current time period, and stores it as the single entry of mapInfoData.
 * Listeners get code -1 at the start and code 1 at the end. The layout fields hold the reset and
 * maximized sizes and derived widths.
 */
package com.dordenia.app.explorer.widget.iseditor.model;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.widget.iseditor.OISEditorFactory;
import com.dordenia.app.explorer.widget.iseditor.event.ISEditorModelChangeEvent;
import com.dordenia.app.explorer.widget.iseditor.util.LayoutUtil;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OIsFilePackageResolver;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.tool.io.OFileTool;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * IS查询模型
 * 
 */
public class OISEditorReadOnlyModel extends OISEditorPanelModel {

	/**
	 * A separate handle to the UI adapter singleton, used for screen size and localized strings.
	 */
	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private int widthReset; // 重置大小
	private int heightReset;

	private int widthMax; // 最大化大小
	private int heightMax;

	private int widthLeft;
	private int heightCompEditor;

	private int widthToolbarBtn;

	private int groupListH;

	private Map<String, InfoData> mapInfoData;// 打开IS的所有的快照集合，以isid为key
	private InfoData curInfoData;// 当前的isid对应的信息

	private boolean right;
	private boolean down;

	private boolean needShowGroup;
	private boolean needClose;

	/**
	 * 打开的文档是否为IS文件
	 */
	private boolean isISFile;
	/**
	 * Created by each startLoadFile run, so getFileResolver returns null until the worker thread
	 * has reached that point.
	 */
	private OIsFilePackageResolver fileResolver;


	/**
	 * initdata may be null. Its keys filetype, filepath and containerTitle are each optional and
	 * are converted with toString. The given work panel size also becomes the reset size.
	 */
	public OISEditorReadOnlyModel(OISEditorFactory.OISEditorType editorType, Map<String, Object> initdata, int widthWorkPanel, int heightWorkPanel) {

		super();
		this.editorType = editorType;

		this.widthWorkPanel = widthWorkPanel;
		this.heightWorkPanel = heightWorkPanel;
		this.widthReset = this.widthWorkPanel;
		this.heightReset = this.heightWorkPanel;

		this.widthMax = adapter.screenWidth;
		// The maximized height leaves room for two task-bar heights; for example, a 1080-pixel
		// screen with a 40-pixel task bar gives 1000.
		this.heightMax = adapter.screenHeight - 2 * adapter.taskBarHeight;

		if (initdata != null) {

			Object objFiletype = initdata.get("filetype");

			if (objFiletype != null) {
				fileType = objFiletype.toString();
			}

			Object objFilepath = initdata.get("filepath");

			if (objFilepath != null) {
				this.unstructFilePath = objFilepath.toString();
			}

			Object objFrameTitle = initdata.get("containerTitle");

			if (objFrameTitle != null) {
				this.setFrameTitle(objFrameTitle.toString());
			}
		}

		isISFile = false;

		this.needShowGroup = false;

		right = true;
		down = true;

		// 判断路径是否存在
		if (this.unstructFilePath == null || unstructFilePath.isEmpty()) {

			// A missing path and a path that does not exist both give returncode -1, each with its
			// own message.
			returncode = -1;
			returnmsg = "文件不存在！";

		} else {

			File file = new File(unstructFilePath);

			if (!file.exists()) {

				returncode = -1;
				returnmsg = "没有需要打开的文件！";

			} else {

				// Here 1 only means the file exists; startLoadFile overwrites returncode with the
				// load result.
				returncode = 1;
				returnmsg = "正在打开文件...";

				// The extension check is case-insensitive, so Report.IS sets isISFile just as
				// report.is does.
				String filetype = OFileTool.getExtensionName(this.unstructFilePath).toLowerCase();

				if (filetype.equals("is")) {
					isISFile = true;
				}
			}
		}
	}

	/**
	 * 启动打开外部文件
	 */
	public void startLoadFile() {

		// Fires -1 first, then exactly one code 1 on every path: no snippet, no perc node,
		// exception, or success. All of these fire on this worker thread, so callers should read
		// returncode when code 1 arrives.
		Thread t = new Thread() {

			@Override
			public void run() {

				fireISEditorModelChanged(new ISEditorModelChangeEvent(-1, OISEditorReadOnlyModel.this));

				try {

					fileResolver = new OIsFilePackageResolver();
					infoSnippet = fileResolver.resolveToInfoSnippet(unstructFilePath);

					if (infoSnippet == null) {

						returncode = -1;
						returnmsg = adapter.getLocalString("ISEditor_Tip_OpenISError");

						// 触发剩余初始化结束事件
						fireISEditorModelChanged(new ISEditorModelChangeEvent(1, OISEditorReadOnlyModel.this));

						return;
					}

					// 根据Snippet的percpath查找PercNode对象
					Percnode node = OISEditorProcessor.getPercNode(DordeniaSystem.getInstance().getTimePeriod().getTpid(), infoSnippet.getPercpath(), false, 0, 0);

					// A null node means the snippet's percpath has no node under the tpid of the
					// system's current time period.
					if (node == null) {

						returncode = -1;

						String percpath = infoSnippet.getPercpath();

						// The message shows the part of percpath between its first and last
						// hyphen; for example, a-b-c-d gives b-c.
						returnmsg = String.format(adapter.getLocalString("ISEditor_Tip_OpenISErrorPerc"), percpath.substring(percpath.indexOf("-") + 1, percpath.lastIndexOf("-")));

						// 触发剩余初始化结束事件
						fireISEditorModelChanged(new ISEditorModelChangeEvent(1, OISEditorReadOnlyModel.this));

						return;
					}

					mapInfoData = new HashMap<String, InfoData>();

					InfoData infoData = new InfoData();
					isid = infoSnippet.getId();
					infoData.setIsid(isid);
					infoData.setInfo(infoSnippet);

					// A switchPath set before the call takes priority; otherwise it is built from
					// the percpath, a hyphen and the label.
					if (switchPath != null && !switchPath.isEmpty()) {

						infoData.setSwitchPath(switchPath);
						
					} else {
						
						infoData.setSwitchPath(infoSnippet.getPercpath() + "-" + infoSnippet.getLabel());
					}

					infoData.setStateUnstrucData(InfoData.UnstrucDataState.LOADED);

					curInfoData = infoData;
					mapInfoData.put(isid, infoData);

					// On success returnmsg keeps the value the constructor set.
					returncode = 1;

				} catch (Exception e) {

					log.error(OriLog.logStack(e));
					returncode = -1;
					returnmsg = adapter.getLocalString("ISEditor_Tip_OpenISError");
				}

				// 触发剩余初始化结束事件
				fireISEditorModelChanged(new ISEditorModelChangeEvent(1, OISEditorReadOnlyModel.this));
			}
		};

		t.setName("OISEditorReadOnlyPanel");
		t.start();
	}

	/**
	 * 设置窗口状态
	 * 
	 * @param frameState
	 */
	@Override
	public void setFrameState(FrameState frameState) {

		// Unlike the base setter, this also recomputes widthLeft from the current widthWorkPanel.
		// heightCompEditor is left unchanged, so calculParams is needed when the height changes
		// too.
		this.frameState = frameState;

		setWidthLeft(this.widthWorkPanel - LayoutUtil.getConnectWidth());
	}

	/**
	 * 计算参数
	 */
	public void calculParams() {

		// Example: a 1200-by-800 work panel with a 100-high function panel gives heightCompEditor
		// 700, and widthLeft is 1200 minus LayoutUtil's connect width.
		widthLeft = widthWorkPanel - LayoutUtil.getConnectWidth();

		heightCompEditor = heightWorkPanel - heightFuncPanel;
	}

	/**
	 * Reflects the constructor's extension check unless setISFile has changed it since.
	 */
	public boolean isIsISFile() {

		return isISFile;
	}

	public OIsFilePackageResolver getFileResolver() {

		return fileResolver;
	}

	public void setISFile(boolean isISFile) {

		this.isISFile = isISFile;
	}

	public Map<String, InfoData> getMapInfoData() {

		return mapInfoData;
	}

	public void setMapInfoData(Map<String, InfoData> mapInfoData) {

		this.mapInfoData = mapInfoData;
	}

	public InfoData getCurInfoData() {

		return curInfoData;
	}

	public void setCurInfoData(InfoData curInfoData) {

		this.curInfoData = curInfoData;
	}

	public boolean isNeedClose() {

		return needClose;
	}

	public void setNeedClose(boolean needClose) {

		this.needClose = needClose;
	}

	public boolean isNeedShowGroup() {

		return needShowGroup;
	}

	public void setNeedShowGroup(boolean needShowGroup) {

		this.needShowGroup = needShowGroup;
	}

	public boolean isDown() {

		return down;
	}

	public void setDown(boolean down) {

		this.down = down;
	}

	public boolean isRight() {

		return right;
	}

	public void setRight(boolean right) {

		this.right = right;
	}

	public int getHeightCompEditor() {

		return heightCompEditor;
	}

	public void setHeightCompEditor(int heightCompEditor) {

		this.heightCompEditor = heightCompEditor;
	}

	public int getHeightMax() {

		return heightMax;
	}

	public void setHeightMax(int heightMax) {

		this.heightMax = heightMax;
	}

	public int getHeightReset() {

		return heightReset;
	}

	public void setHeightReset(int heightReset) {

		this.heightReset = heightReset;
	}

	public int getWidthLeft() {

		return widthLeft;
	}

	public void setWidthLeft(int widthLeft) {

		this.widthLeft = widthLeft;
	}

	public int getWidthMax() {

		return widthMax;
	}

	public void setWidthMax(int widthMax) {

		this.widthMax = widthMax;
	}

	public int getWidthReset() {

		return widthReset;
	}

	public void setWidthReset(int widthReset) {

		this.widthReset = widthReset;
	}

	public int getWidthToolbarBtn() {

		return widthToolbarBtn;
	}

	public void setWidthToolbarBtn(int widthToolbarBtn) {

		this.widthToolbarBtn = widthToolbarBtn;
	}

	public int getGroupListH() {

		return groupListH;
	}

	public void setGroupListH(int groupListH) {

		this.groupListH = groupListH;
	}
}
