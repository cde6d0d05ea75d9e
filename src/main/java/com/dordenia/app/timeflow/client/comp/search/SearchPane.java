/*
 * Panel that shows search results: a header row with a count label and a close button, above the
 * result table. A query is set with setSearchCond and run with doQuery, which hands it to the
 * loader. The pane listens to its own loader and puts the loaded cards into the table on each
 * result. The close button only hides the pane.
 */
package com.dordenia.app.timeflow.client.comp.search;

import com.dordenia.app.timeflow.client.comp.interfaces.TAINController;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 时间流的搜索面板：结果数、结果列表和关闭按钮；doQuery按当前条件重新查询
 */
public class SearchPane extends JPanel implements SearchDataLoaderListener {

	private static final long serialVersionUID = 1L;

	private final SearchModel model = new SearchModel();
	private final SearchDataLoader dataLoader = new SearchDataLoader();
	private final OTimeFlowISListPane listViewPane = new OTimeFlowISListPane();
	private final JLabel countlabel = new JLabel(" ");

	public SearchPane() {
		setLayout(new BorderLayout());
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(new Color(0x99, 0xB4, 0xD1)));
		JPanel top = new JPanel(new BorderLayout());
		top.setOpaque(false);
		top.setBorder(BorderFactory.createEmptyBorder(4, 6, 4, 6));
		top.add(new JLabel("搜索结果"), BorderLayout.WEST);
		top.add(countlabel, BorderLayout.CENTER);
		countlabel.setHorizontalAlignment(JLabel.CENTER);
		JButton close = new JButton("关闭");
		close.setFocusable(false);
		// Hides the pane without clearing the condition or the rows.
		close.addActionListener(e -> setVisible(false));
		top.add(close, BorderLayout.EAST);
		add(top, BorderLayout.NORTH);
		add(listViewPane, BorderLayout.CENTER);
		// Registered in the constructor, so every load this pane starts reaches dataChange.
		dataLoader.addDataLoaderListener(this);
	}

	public void setController(TAINController controller) {
		dataLoader.setController(controller);
	}

	public SearchModel getModel() {
		return model;
	}

	public SearchDataLoader getDataLoader() {
		return dataLoader;
	}

	public OTimeFlowISListPane getListViewPane() {
		return listViewPane;
	}

	public JLabel getCountlabel() {
		return countlabel;
	}

	public void setSearchCond(String cond) {
		model.setSearchCond(cond);
	}

	/**
	 * 没有查询条件时不查
	 */
	public void doQuery() {
		String cond = model.getSearchCond();
		// A null or empty condition returns before reaching the loader, so the table keeps its old
		// rows.
		if (cond == null || cond.isEmpty()) {
			return;
		}
		dataLoader.load(cond);
	}

	public void dataChange(SearchDataLoaderEvent e) {
		// A null result from the loader shows as an empty table, because setItems maps null to an
		// empty list.
		listViewPane.setItems(dataLoader.getData());
	}
}
