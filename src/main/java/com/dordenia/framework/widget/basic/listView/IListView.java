/*
 * The contract implemented by IconView and TableView: a component to embed, replacement of the
 * whole data list, the selected entries, and switching between single and multiple selection.
 */
package com.dordenia.framework.widget.basic.listView;

import java.util.List;

import javax.swing.JComponent;

/**
 * 列表的一种视图(详细信息、图标等)：显示数据，给出选中的数据
 */
public interface IListView {

	public JComponent getComponent();

	public void setDatas(List<BasicViewData> datas);

	public List<BasicViewData> getSelectedDatas();

	public void setMultiChoose(boolean multiChoose);
}
