package com.dordenia.app.explorer.widget.mainstruct.comp;

/**
 * 带选项列表的编辑器（值为 {input, option[, optioncode]}）
 */
public interface IOptionalEditor {
}
