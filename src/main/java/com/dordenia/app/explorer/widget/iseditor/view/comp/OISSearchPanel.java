/*
 * Searches the info library by keyword when the search button is pressed or Enter is hit in the
 * field, and fills a list with one title per result. It registers itself as an explorer listener
 * in its constructor and reruns the current search on each explorer event while the keyword is
 * non-blank.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.event.ExplorerEvent;
import com.dordenia.app.explorer.event.ExplorerListener;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * 编辑器右侧的搜索页：按关键词检索信息库，列出结果标题；信息库变化时重新检索
 */
public class OISSearchPanel extends JPanel implements ExplorerListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the first page, of this many results, is fetched.
	 */
	public static final int PAGE_SIZE = 50;

	private JTextField tfKeyword = new JTextField();
	private DefaultListModel<String> results = new DefaultListModel<String>();

	public OISSearchPanel() {
		setLayout(new BorderLayout(4, 4));
		setOpaque(false);
		JPanel top = new JPanel(new BorderLayout(4, 0));
		top.setOpaque(false);
		JButton btnSearch = new JButton(UIAdapterUtil.getInstance().getLocalString("ISEditor_Button_Search"));
		top.add(tfKeyword, BorderLayout.CENTER);
		top.add(btnSearch, BorderLayout.EAST);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(new JList<String>(results)), BorderLayout.CENTER);
		btnSearch.addActionListener(e -> search());
		tfKeyword.addActionListener(e -> search());
		OISEditorProcessor.addExplorerListener(this);
	}

	public void search() {
		// The list is cleared first, so a blank keyword leaves it empty instead of showing old
		// results.
		results.clear();
		String keyword = tfKeyword.getText().trim();
		if (keyword.isEmpty()) {
			return;
		}
		// Without a current time period the search passes an empty period id.
		String tpid = DordeniaSystem.getInstance().getTimePeriod() == null ? "" : DordeniaSystem.getInstance().getTimePeriod().getTpid();
		// Only the keyword, the first page and the period are set; the other three filters are
		// empty.
		List<IsView> views = OISEditorProcessor.searchInfoSnippets(keyword, "", "", "", 1, PAGE_SIZE, tpid);
		if (views == null) {
			return;
		}
		for (IsView view : views) {
			Object title = view.get("localtitle");
			// A result without a localtitle falls back to its view id.
			results.addElement(title == null ? view.getId() : title.toString());
		}
	}

	@Override
	public void explorerStateChanged(ExplorerEvent ee) {
		if (!tfKeyword.getText().trim().isEmpty()) {
			search();
		}
	}
}
