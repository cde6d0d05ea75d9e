/*
 * Declares string constants whose values, such as "isid", "tpid", "filepath" and "framestate",
 * suit use as lookup keys, plus a comma separator and one editor icon. Because this is an
 * interface, every field is implicitly public static final, so classes can read the keys directly
 * or by implementing it. The icon is built once, when the interface is first initialised, from the
 * image that UIAdapterUtil's local image lookup returns.
 */
package com.dordenia.app.explorer.widget.iseditor.util;

import com.dordenia.framework.utils.UIAdapterUtil;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 *
 * 信息切片编辑器常量类定义 
	    使用场景：
		file 编辑器继续：新版本无需实现
		you 编辑器继续：新版本无需实现
		diary 编辑器：新的信息编辑器 可采用新定义
 *
 */
public interface OISEditorConstant {

	/**
	 * Holding the spelling "newISCount" in one constant lets whatever writes an entry and whatever
	 * reads it agree exactly; changing the value breaks any lookup made under the old spelling.
	 */
	public static final  String NEW_IS_COUNT = "newISCount";

	/**
	 * A single comma string; values joined with it must not contain commas themselves, or a later
	 * split on it gives extra parts.
	 */
	public static final String SUBCHAR = ",";
	
	/**
	 * 快照内容
	 */
	public static final String INFOSNIPPET = "infosnippet";
	
	/**
	 *  模版内容
	 */
	public static final String PERC_PATH = "percpath";
	
	/**
	 * 文件类型
	 */
	public static final String FILE_TYPE = "filetype";
	
	/**
	 * 信息快照ID
	 */
	public static final String ISID = "isid";
	
	/**
	 * 时间段ID
	 */
	public static final String TPID = "tpid";
	
	/**
	 * 当前本地TITLE
	 */
	public static final String LOCALTITLE = "localtitle";

	
	/**
	 * 文件路径信息
	 */
	public static final String FILE_PATH = "filepath";

	
	/**
	 *编辑器高度
	 */
	public static final String HEIGHT_WORKPANE = "workheight";

	/**
	 * 编辑器宽度
	 */
	public static final String WIDTH_WORKPANE = "workwidth";
	
	/**
	 *编辑器名称
	 */
	public static final String OISEDITOR_TYPE = "oiseditortypr";
	
	/**
	 * 窗口适配状态:ACTIVATED,ICONIFIED,MAXIMIZED
	 */
	public static final String FRAME_STATE = "framestate";
	
	/**
	 * 非结构化内容集合
	 */
	public static final String UNSTRUC_DATA = "unstrucdata";
	
	/**
	 * 结构化内容集合
	 */
	public static final String MAINSTRUCT_DATA = "mainstrucdata";
	
	/**
	 * 信息快照集内容
	 */
	public static final String INFOSNIPPETS = "infosnippets";
	
	/**
	 * 快照导入标志
	 */
	public static final String INFOSNIPPET_IMPORT = "infosnippet_import";

	/**
	 * 特殊功能参数- 是否显示继续继续按钮
	 * 在执行"保存并退出"和"保存并继续"功能之前，需要继续执行外部配置h后续操作，则需要调用参数来标记
	 */
	public static final String PARAM_SHOWCONTINUEBUTTON = "param_showcontinuebutton";
	
	/**
	 * 快照更新标志：新建、插入、关闭当前
	 */
	public static final String INFOSNIPPET_CHANGED = "infosnippetChanged";
	
	/**
	 * 序列导入次序参数
	 */
	public static final String SEQUENCE_IMPORT = "sequenceimport";
	
	/**
	 * 序列导入完成标志
	 */
	public static final String COMPLETE_EXPORT = "completeexport";
	
	
	/**
	 * 源编辑器打开标志
	 */
	public static final String  SWITCH_PATH = "switchpath";
	
	
	/**
	 * 本地化标题资源key--源编辑器
	 */
	public static final String  SOURCE = "source";
	
	/**
	 * 本地化标题资源key--人编辑器
	 */
	public static final String  PERSON_NAME = "personName";

	/**
	 * 启动应用标志位
	 */
	public static final  String OPEN_EXPLORERAPP = "openExplorerApp";
	
	
	/**
	 * 编辑器标题
	 */
	public static final  String LABEL = "label";
	
	/**
	 * 父容器标题
	 */
	public static final  String CONTAINER_TITLE = "containerTitle";
	
	/**
	 * 经知编辑器归属insight的应用编辑器ID
	 */
	public static final String FRAMECLASS_EDITOR = "OISEditor";
	
	/**
	 * 信息快照ID数
	 */
	public static final String ISVIEWS = "IsViews";
	
	/**
	 *  新版信息快照编辑器Icon
	 */
	public static final Icon ICON_OISEDITOR  = new ImageIcon(UIAdapterUtil.getInstance().getLocalImage("/isEditor/content/insp.png"));
	

}
