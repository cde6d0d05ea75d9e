/*
 * Shows a FileListPaneModel's files in three swappable views stacked in a CardLayout, with a
 * message label and a waiting indicator laid over the whole panel. The pane listens to its model:
 * data events rebuild and re-sort the rows for all three views at once, while view-type,
 * multi-choice and message events only adjust display state. Model events from other threads are
 * re-posted to the Swing event thread before they are handled. Mouse releases on any view become
 * IsListViewEvent codes sent to the listeners the model keeps, and the sort menu writes key and
 * order into the model before refreshing.
 */
package com.dordenia.framework.widget.basic.fileList;

import com.dordenia.framework.widget.basic.OWaiting;
import com.dordenia.framework.widget.basic.data.FileItem;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.fileList.event.FileListPaneModelEvent;
import com.dordenia.framework.widget.basic.fileList.event.FileListPaneModelListener;
import com.dordenia.framework.widget.basic.fileList.model.FileListPaneModel;
import com.dordenia.framework.widget.basic.fileList.model.FileListPaneSorter;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.listView.TableView;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.IntConsumer;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * 文件列表：详细信息(视图类型0)、列表(11)、大图标(12)三种视图显示FileListPaneModel中的文件；
 * 点击、双击以IsListViewEvent告知监听者
 */
public class OFileListPane extends JPanel implements FileListPaneModelListener {

	private static final long serialVersionUID = 1L;

	public static final int VIEW_DETAIL = 0;
	public static final int VIEW_LIST = 11;
	public static final int VIEW_BIGICON = 12;

	private FileListPaneModel model;
	private TableView tableView;
	private IconView listView;
	private IconView bigIconView;
	private List<IListView> viewList = new ArrayList<IListView>();
	private JPanel cards;
	private CardLayout cardLayout = new CardLayout();
	private JLabel msgLabel;
	private OWaiting waiting;
	private boolean showFunctionIcon = true;
	private JPopupMenu viewTypePopupMenu;
	private JPopupMenu sortPopupMenu;

	/**
	 * Order matters here: cards must exist before createViews fills it, and the listener is
	 * registered last so that no model event arrives before the views exist.
	 */
	public OFileListPane(FileListPaneModel model) {
		this.model = model;
		// With a null layout, doLayout sizes every child to the full panel, so waiting and body
		// overlap; waiting is added first and so sits above body in Swing's z-order.
		setLayout(null);
		setBackground(Color.WHITE);
		waiting = new OWaiting();
		waiting.setVisible(false);
		add(waiting);
		JPanel body = new JPanel(new BorderLayout());
		body.setOpaque(false);
		msgLabel = new JLabel("", SwingConstants.CENTER);
		msgLabel.setVisible(false);
		// The label stays hidden until event 7 supplies a non-empty message.
		body.add(msgLabel, BorderLayout.NORTH);
		cards = new JPanel(cardLayout);
		body.add(cards, BorderLayout.CENTER);
		add(body);
		createViews();
		model.addFileListPaneModelListener(this);
	}

	@Override
	public void doLayout() {
		// Every direct child gets the panel's full bounds; for example, an 800x600 pane sets both
		// waiting and body to 0,0,800,600.
		for (Component c : getComponents()) {
			c.setBounds(0, 0, getWidth(), getHeight());
		}
	}

	/**
	 * Builds the three views afresh. Clearing cards and viewList first keeps a repeated call from
	 * leaving duplicate cards. The card names are the view-type numbers as strings ("0", "11" and
	 * "12"), which showView looks up.
	 */
	private void createViews() {
		cards.removeAll();
		viewList.clear();
		// Detail cells are filled by columnValue from each row's FileItem, so every BasicViewData
		// given to the views must wrap a FileItem or the cast fails; refresh builds rows that way.
		tableView = new TableView(model.getColumnList(), new TableView.ValueGetter() {
			public Object getValue(BasicViewData data, String column) {
				return columnValue((FileItem) data.getBusinessData(), column);
			}
		});
		listView = new IconView(220, 28);
		bigIconView = new IconView(110, 110);
		// refresh and setMultiChooseOfViews iterate this list; it is not used to map view types to
		// views.
		viewList.add(tableView);
		viewList.add(listView);
		viewList.add(bigIconView);
		cards.add(tableView.getComponent(), String.valueOf(VIEW_DETAIL));
		cards.add(listView.getComponent(), String.valueOf(VIEW_LIST));
		cards.add(bigIconView.getComponent(), String.valueOf(VIEW_BIGICON));
		// Each view gets its own ViewMouse bound to its own table, so hit-testing uses that
		// table's rows and columns.
		tableView.getTable().addMouseListener(new ViewMouse(tableView.getTable()));
		listView.getTable().addMouseListener(new ViewMouse(listView.getTable()));
		bigIconView.getTable().addMouseListener(new ViewMouse(bigIconView.getTable()));
		applyRenderers();
		setMultiChooseOfViews(model.isMultiChoose());
		// Called last so the card the model asks for is shown instead of the first one added.
		showView(model.getCurrentViewType());
	}

	/**
	 * Renderers come from the model's map keyed by view type; a type missing from the map passes
	 * null to its view.
	 */
	private void applyRenderers() {
		tableView.setHeaderRenderer(model.getTableHeaderCellRenderer());
		tableView.setFirstColumnRenderer(model.getCellRendererMap().get(VIEW_DETAIL));
		listView.setCellRenderer(model.getCellRendererMap().get(VIEW_LIST));
		bigIconView.setCellRenderer(model.getCellRendererMap().get(VIEW_BIGICON));
	}

	/**
	 * Text for one detail cell by column key: formatted time, readable size, format or name. Any
	 * unknown key falls back to the file name.
	 */
	private static Object columnValue(FileItem item, String column) {
		if ("updatedtime".equals(column)) {
			Date d = item.getModifyTime();
			// A null modify time shows as an empty cell.
			return d == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
		} else if ("dsize".equals(column)) {
			// Folders show no size.
			if (!item.isIsFile()) {
				return "";
			}
			long size = item.getSize();
			// Integer division truncates at each step; for example, 1536 bytes gives "1 KB", and
			// 5,000,000 bytes gives 5000000/1024 = 4882, then 4882/1024 = 4, so "4 MB".
			return size < 1024 ? size + " B" : size < 1024 * 1024 ? (size / 1024) + " KB" : (size / 1024 / 1024) + " MB";
		} else if ("dformat".equals(column)) {
			// Folders show the fixed text 文件夹 in place of a format.
			return item.isIsFile() ? item.getFormat() : "文件夹";
		}
		return item.getName();
	}

	/**
	 * Any type other than 11 or 12, such as 5, falls back to the detail card, which matches what
	 * currentView picks for the same type.
	 */
	private void showView(int viewType) {
		if (viewType != VIEW_LIST && viewType != VIEW_BIGICON) {
			viewType = VIEW_DETAIL;
		}
		cardLayout.show(cards, String.valueOf(viewType));
	}

	/**
	 * Uses the model's type, not the visible card. Because showView maps unknown types the same
	 * way, the two agree.
	 */
	private IListView currentView() {
		int type = model.getCurrentViewType();
		return type == VIEW_LIST ? listView : type == VIEW_BIGICON ? bigIconView : tableView;
	}

	/**
	 * 按模型的排序重新显示全部数据
	 */
	private void refresh() {
		// Works on a snapshot of the model list, so the row count and items stay fixed while rows
		// are built and sorted.
		List<FileItem> files = new ArrayList<FileItem>(model.getDataList());
		BasicViewData[] datas = new BasicViewData[files.size()];
		for (int i = 0; i < datas.length; i++) {
			// Each row's id is the file's URI string and its business data is the FileItem, which
			// columnValue and getSelectedFiles cast back.
			datas[i] = new BasicViewData(files.get(i).getURIString(), files.get(i));
		}
		// A fresh sorter per refresh permutes row indexes. For example, datas [fileA, folderB]
		// sorted by name give viewToModel [1, 0], so sorted becomes [folderB, fileA] because
		// folders come first.
		FileListPaneSorter sorter = new FileListPaneSorter();
		sorter.setViewDatas(datas);
		sorter.setColumnList(model.getColumnList());
		sorter.sort(model.getSortKey(), model.getSortType());
		List<BasicViewData> sorted = new ArrayList<BasicViewData>();
		for (FileListPaneSorter.Row row : sorter.getViewToModel()) {
			sorted.add(datas[row.getModelIndex()]);
		}
		// All three views get the same sorted list, so switching views needs no refresh.
		for (IListView view : viewList) {
			view.setDatas(sorted);
		}
	}

	public void fileListPaneChanged(final FileListPaneModelEvent event) {
		// Calls from other threads are re-queued on the event thread with the same event, so the
		// switch below always runs there.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fileListPaneChanged(event);
				}
			});
			return;
		}
		// Ids 0 to 2 rebuild rows, 3 swaps the card, 6 sets multi-choice on every view and 7 shows
		// the message; 4, 5 and any other id are ignored.
		switch (event.getEventID()) {
		case 0:
		case 1:
		case 2:
			refresh();
			break;
		case 3:
			showView(model.getCurrentViewType());
			break;
		case 6:
			setMultiChooseOfViews(model.isMultiChoose());
			break;
		case 7:
			String msg = model.getShowMsg();
			msgLabel.setText(msg);
			// A null or empty message hides the label.
			msgLabel.setVisible(msg != null && !msg.isEmpty());
			break;
		default:
			break;
		}
	}

	private void setMultiChooseOfViews(boolean multi) {
		for (IListView view : viewList) {
			view.setMultiChoose(multi);
		}
	}

	public FileListPaneModel getModel() {
		return model;
	}

	/**
	 * Passes a copy, so later changes to the caller's list do not reach the model; a null list
	 * throws NullPointerException at the copy.
	 */
	public void addFileList(List<FileItem> list) {
		model.addFileList(new ArrayList<FileItem>(list));
	}

	public void addFileListPaneModelListener(FileListPaneModelListener l) {
		model.addFileListPaneModelListener(l);
	}

	public void addIsListViewListener(IsListViewListener l) {
		model.addIsListViewListener(l);
	}

	/**
	 * 清空列表(换文件夹或开始搜索前)
	 */
	public void closeListPane() {
		// Stops thumbnail loading before emptying the model, then calls refresh directly so all
		// three views are emptied within this call.
		model.stopLoadThumbnail();
		model.setDataList(new ArrayList<FileItem>());
		refresh();
	}

	/**
	 * 按模型中的渲染器与视图类型重新显示
	 */
	public void openListPane() {
		// Re-reads renderers and the view type from the model before refreshing, so renderers
		// swapped into the model after construction take effect here.
		applyRenderers();
		showView(model.getCurrentViewType());
		refresh();
	}

	public int getCurrentViewType() {
		return model.getCurrentViewType();
	}

	/**
	 * Only records the type in the model. The card is switched by showView, which runs on event 3,
	 * in openListPane and in createViews.
	 */
	public void changeView(int viewType) {
		model.setCurrentViewType(viewType);
	}

	/**
	 * Reads the selection from the view matching the model's current type, so selections made in
	 * hidden views are not returned. The result is a new list, empty when nothing is selected.
	 */
	public List<FileItem> getSelectedFiles() {
		List<FileItem> files = new ArrayList<FileItem>();
		for (BasicViewData d : currentView().getSelectedDatas()) {
			files.add((FileItem) d.getBusinessData());
		}
		return files;
	}

	public OWaiting getWaiting() {
		return waiting;
	}

	public void setMultiChoose(boolean multiChoose) {
		model.setMultiChoose(multiChoose);
	}

	public boolean isShowFunctionIcon() {
		return showFunctionIcon;
	}

	public void setShowFunctionIcon(boolean showFunctionIcon) {
		this.showFunctionIcon = showFunctionIcon;
	}

	public List<IListView> getViewList() {
		return viewList;
	}

	public JPopupMenu getViewTypePopupMenu() {
		// Built on first call and then reused, so every caller shares one menu instance.
		if (viewTypePopupMenu == null) {
			viewTypePopupMenu = viewTypeMenu(this::changeView);
		}
		return viewTypePopupMenu;
	}

	/**
	 * 切换视图类型（详细信息、列表、大图标）的菜单，选中一项时以其类型调用change；信息片列表也用它
	 */
	public static JPopupMenu viewTypeMenu(IntConsumer change) {
		JPopupMenu menu = new JPopupMenu();
		String[] names = { "详细信息", "列表", "大图标" };
		int[] types = { VIEW_DETAIL, VIEW_LIST, VIEW_BIGICON };
		for (int i = 0; i < names.length; i++) {
			// The loop index changes each pass and cannot be captured, so the type is copied to a
			// final local. For example, the "列表" item calls change.accept(11).
			final int type = types[i];
			menu.add(new JMenuItem(names[i])).addActionListener(e -> change.accept(type));
		}
		return menu;
	}

	public JPopupMenu getSortPopupMenu() {
		// Built once from the column list present at the first call; columns added to the model
		// later get no items. Each column yields an ascending and a descending item keyed by its
		// display name sname.
		if (sortPopupMenu == null) {
			sortPopupMenu = new JPopupMenu();
			for (Map<String, String> col : model.getColumnList()) {
				addSortItem(col.get("sname") + " ↑", col.get("sname"), FileListPaneSorter.SORT_ASC);
				addSortItem(col.get("sname") + " ↓", col.get("sname"), FileListPaneSorter.SORT_DESC);
			}
		}
		return sortPopupMenu;
	}

	/**
	 * Must run after sortPopupMenu is created, since it adds to that field. Choosing the item
	 * stores the key and order in the model, then refreshes so all views re-sort.
	 */
	private void addSortItem(String text, final String key, final int type) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				model.setSortKey(key);
				model.setSortType(type);
				refresh();
			}
		});
		sortPopupMenu.add(item);
	}

	private void fireListView(int eventID) {
		IsListViewEvent e = new IsListViewEvent(this, eventID);
		// Iterates a copy of the listener list, so listeners added or removed during a callback do
		// not affect the current round.
		for (IsListViewListener l : new ArrayList<IsListViewListener>(model.getListViewListenerList())) {
			l.isListViewClicked(e);
		}
	}

	/**
	 * 视图上的点击：格子上左键0、右键1、双击3，空白处2(并清除选择)
	 */
	private class ViewMouse extends MouseAdapter {
		private JTable table;

		ViewMouse(JTable table) {
			this.table = table;
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			int row = table.rowAtPoint(e.getPoint());
			int col = table.columnAtPoint(e.getPoint());
			// rowAtPoint and columnAtPoint return -1 off the grid. That case, or a cell holding
			// null, counts as blank: the selection is cleared before listeners hear code 2.
			if (row < 0 || col < 0 || table.getValueAt(row, col) == null) {
				table.clearSelection();
				fireListView(IsListViewEvent.LEFT_CLICK_BLANK);
			} else if (SwingUtilities.isRightMouseButton(e)) {
				fireListView(IsListViewEvent.RIGHT_CLICK_CELL);
			} else if (e.getClickCount() == 2) {
				fireListView(IsListViewEvent.LEFT_DBLCLICK_CELL);
			} else {
				fireListView(IsListViewEvent.LEFT_CLICK_CELL);
			}
		}
	}
}
