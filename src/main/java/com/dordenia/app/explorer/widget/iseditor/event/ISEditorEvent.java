/*
 * Immutable editor event: an int type from the constants below and a payload whose meaning depends
 * on it; OISEditorFactory, for example, expects ids for -1 and a model for 2 and 6.
 */
package com.dordenia.app.explorer.widget.iseditor.event;

/**
 * 编辑器事件。类型：-1 加入缓存，0 资源管理器更新，1 路径切换，2 切换视图模型，3 关闭编辑器，
 * 4 修改标题，5 关闭路径对应的其它视图，6 切换信息，7 已保存
 */
public class ISEditorEvent {

	public static final int ADDTOCACHE = -1;
	public static final int EXPLORER_UPDATE = 0;
	public static final int EXPLORER_SWITCH = 1;
	public static final int SWITCH_MODEL = 2;
	public static final int ISEDITOR_CLOSE = 3;
	public static final int CHANGE_TITLE = 4;
	public static final int CLOSE_PATH = 5;
	public static final int SWITCHIS = 6;
	public static final int SAVED = 7;

	private int type;
	private Object data;

	public ISEditorEvent(int type, Object data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public Object getData() {
		return data;
	}
}
