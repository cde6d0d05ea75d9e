/*
 * Shows the snippets of an `IsListPaneModel` in one of three views kept as cards: a table for type
 * 0, and two icon grids for types 11 and 12. The pane listens to its model: add, update and delete
 * rebuild every view's data, while other events switch the card, the selection mode or the message
 * line. Mouse releases on each view's table become `IsListViewEvent`s sent to the listeners stored
 * in the model. `closeListPane` empties the views, and `openListPane` rebuilds them from the
 * model's current columns and renderers.
 */
package com.dordenia.app.explorer.widget.islist;

import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelEvent;
import com.dordenia.app.explorer.widget.islist.event.IsListPaneModelListener;
import com.dordenia.app.explorer.widget.islist.model.IsListPaneModel;
import com.dordenia.framework.widget.basic.event.IsListViewEvent;
import com.dordenia.framework.widget.basic.event.IsListViewListener;
import com.dordenia.framework.widget.basic.fileList.OFileListPane;
import com.dordenia.framework.widget.basic.listView.BasicViewData;
import com.dordenia.framework.widget.basic.listView.IListView;
import com.dordenia.framework.widget.basic.listView.IconView;
import com.dordenia.framework.widget.basic.listView.TableView;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * 信息片段列表：详细信息(视图类型0)、中图标(11)、大图标(12)三种视图显示IsListPaneModel中的片段；
 * 点击、双击以IsListViewEvent告知监听者
 */
public class OIsListPane extends JPanel implements IsListPaneModelListener {

	private static final long serialVersionUID = 1L;

	public static final int VIEW_DETAIL = 0;
	public static final int VIEW_MIDDLE = 11;
	public static final int VIEW_BIGICON = 12;

	/**
	 * One model per pane. The constructor registers this pane as its listener, so every model
	 * change reaches `isListPaneChanged`.
	 */
	private final IsListPaneModel model;
	private TableView tableView;
	private IconView middleView;
	private IconView bigIconView;
	/**
	 * Holds the three views in the order table, middle, big. `refresh` and `setMultiChooseOfViews`
	 * push the same state to all of them.
	 */
	private final List<IListView> viewList = new ArrayList<IListView>();
	private final CardLayout cardLayout = new CardLayout();
	private final JPanel cards = new JPanel(cardLayout);
	private final JLabel msgLabel = new JLabel("", SwingConstants.CENTER);
	private boolean showFunctionIcon = true;
	/**
	 * While false, `refresh` gives every view an empty list whatever the model holds.
	 */
	private boolean open = true;
	private JPopupMenu viewTypePopupMenu;

	public OIsListPane() {
		this(new IsListPaneModel());
	}

	public OIsListPane(IsListPaneModel model) {
		super(new BorderLayout());
		this.model = model;
		setBackground(Color.WHITE);
		msgLabel.setVisible(false);
		add(msgLabel, BorderLayout.NORTH);
		cards.setOpaque(false);
		add(cards, BorderLayout.CENTER);
		// The views are built before the pane subscribes to the model, so no event can reach views
		// that do not yet exist.
		createViews();
		model.addIsListPaneModelListener(this);
	}

	private void createViews() {
		// Clearing first lets `openListPane` call this again and replace the old views rather than
		// stack new ones beside them.
		cards.removeAll();
		viewList.clear();
		tableView = new TableView(model.getColumnList(), new TableView.ValueGetter() {
			public Object getValue(BasicViewData data, String column) {
				Object v = ((IsView) data.getBusinessData()).get(column);
				// A `Date` cell shows as "yyyy-MM-dd HH:mm:ss", a null shows as an empty string,
				// and any other value is passed on unchanged for the table to render.
				return v instanceof Date ? text(v) : v == null ? "" : v;
			}
		});
		middleView = new IconView(220, 40);
		bigIconView = new IconView(110, 110);
		viewList.add(tableView);
		viewList.add(middleView);
		viewList.add(bigIconView);
		cards.add(tableView.getComponent(), String.valueOf(VIEW_DETAIL));
		cards.add(middleView.getComponent(), String.valueOf(VIEW_MIDDLE));
		cards.add(bigIconView.getComponent(), String.valueOf(VIEW_BIGICON));
		tableView.getTable().addMouseListener(new ViewMouse(tableView.getTable()));
		middleView.getTable().addMouseListener(new ViewMouse(middleView.getTable()));
		bigIconView.getTable().addMouseListener(new ViewMouse(bigIconView.getTable()));
		applyRenderers();
		// New views take the model's current selection mode and view type, so a rebuild keeps what
		// the user last chose.
		setMultiChooseOfViews(model.isMultiChoose());
		showView(model.getCurrentViewType());
	}

	private void applyRenderers() {
		// Only renderers present in the model replace the views' defaults. The map is keyed by
		// view type, and the detail renderer applies only to the table's first column.
		if (model.getTableHeaderCellRenderer() != null) {
			tableView.setHeaderRenderer(model.getTableHeaderCellRenderer());
		}
		if (model.getCellRendererMap().get(VIEW_DETAIL) != null) {
			tableView.setFirstColumnRenderer(model.getCellRendererMap().get(VIEW_DETAIL));
		}
		if (model.getCellRendererMap().get(VIEW_MIDDLE) != null) {
			middleView.setCellRenderer(model.getCellRendererMap().get(VIEW_MIDDLE));
		}
		if (model.getCellRendererMap().get(VIEW_BIGICON) != null) {
			bigIconView.setCellRenderer(model.getCellRendererMap().get(VIEW_BIGICON));
		}
	}

	private void showView(int viewType) {
		// Any type other than 11 or 12 falls back to the table. For example, 10 shows the detail
		// card, matching the mapping in `currentView`.
		if (viewType != VIEW_MIDDLE && viewType != VIEW_BIGICON) {
			viewType = VIEW_DETAIL;
		}
		cardLayout.show(cards, String.valueOf(viewType));
	}

	private IListView currentView() {
		int type = model.getCurrentViewType();
		return type == VIEW_MIDDLE ? middleView : type == VIEW_BIGICON ? bigIconView : tableView;
	}

	/**
	 * 重新显示全部片段；排序方式301时按更新时间由新到旧
	 */
	private void refresh() {
		// Sorting works on a copy so the model's own list keeps its insertion order.
		List<IsView> views = new ArrayList<IsView>(open ? model.getDataList() : new ArrayList<IsView>());
		if (model.getSortType() == IsListPaneModel.SORT_UPDATED_DESC) {
			Collections.sort(views, new Comparator<IsView>() {
				public int compare(IsView a, IsView b) {
					// The comparison runs on the formatted strings, which sort in time order
					// because the fields run from year down to second. Taking b before a puts the
					// newest first, and a missing time becomes "" and sorts last.
					return text(b.get("updatedtime")).compareTo(text(a.get("updatedtime")));
				}
			});
		}
		List<BasicViewData> datas = new ArrayList<BasicViewData>();
		for (IsView v : views) {
			// Every view receives the same wrapped list, keyed by snippet id.
			datas.add(new BasicViewData(v.getId(), v));
		}
		for (IListView view : viewList) {
			view.setDatas(datas);
		}
	}

	private static String text(Object o) {
		return o == null ? "" : o instanceof Date ? OriDate.formatDate((Date) o, "yyyy-MM-dd HH:mm:ss") : o.toString();
	}

	@Override
	public void isListPaneChanged(final IsListPaneModelEvent event) {
		// Model events may come from any thread. Off the event thread, the call re-posts itself
		// there and returns, so the Swing work below always runs on the event thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					isListPaneChanged(event);
				}
			});
			return;
		}
		// IDs 0, 1 and 2 (add, update, delete) all rebuild the whole list rather than patch it.
		// Other IDs not listed here are ignored.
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
			// The message line is shown only for a non-empty text. Null or "" hides it.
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

	public IsListPaneModel getModel() {
		return model;
	}

	public void addIsList(List<IsView> list) {
		model.addIsList(list);
	}

	public void addIsView(IsView isView) {
		model.addIsView(isView);
	}

	public void updateIsView(IsView isView) {
		model.updateIsView(isView);
	}

	public void deleteIsView(String id) {
		model.deleteIsView(id);
	}

	public void addIsListPaneModelListener(IsListPaneModelListener l) {
		model.addIsListPaneModelListener(l);
	}

	public void addIsListViewListener(IsListViewListener l) {
		model.addIsListViewListener(l);
	}

	/**
	 * 清空列表（换路径或改列、渲染器之前）
	 */
	public void closeListPane() {
		open = false;
		// This swaps in a new empty list without firing a model event, so the view is cleared by
		// the direct `refresh` call that follows.
		model.setDataList(new ArrayList<IsView>());
		refresh();
	}

	/**
	 * 按模型中的列、渲染器与视图类型重新建立视图并显示
	 */
	public void openListPane() {
		open = true;
		// The views are rebuilt before `refresh`, so the new views are the ones that receive the
		// data.
		createViews();
		refresh();
		revalidate();
		repaint();
	}

	public int getCurrentViewType() {
		return model.getCurrentViewType();
	}

	public void changeView(int viewType) {
		model.setCurrentViewType(viewType);
	}

	/**
	 * 当前视图中选中的片段
	 */
	public List<IsView> getSelectedIsViews() {
		List<IsView> views = new ArrayList<IsView>();
		// Only the card currently chosen by the model's view type is asked for its selection.
		for (BasicViewData d : currentView().getSelectedDatas()) {
			views.add((IsView) d.getBusinessData());
		}
		return views;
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

	/**
	 * 切换视图类型的菜单
	 */
	public JPopupMenu getViewTypePopupMenu() {
		if (viewTypePopupMenu == null) {
			// The menu is built once and then reused. Choosing an entry goes through `changeView`,
			// so the model fires event 3 and `showView` switches the card.
			viewTypePopupMenu = OFileListPane.viewTypeMenu(this::changeView);
		}
		return viewTypePopupMenu;
	}

	private void fireListView(int eventID) {
		IsListViewEvent e = new IsListViewEvent(this, eventID);
		for (IsListViewListener l : model.getListViewListenerList()) {
			l.isListViewClicked(e);
		}
	}

	/**
	 * 视图上的点击：格子上左键0、右键1、双击3，空白处2（并清除选择）
	 */
	private class ViewMouse extends MouseAdapter {
		private final JTable table;

		ViewMouse(JTable table) {
			this.table = table;
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			int row = table.rowAtPoint(e.getPoint());
			int col = table.columnAtPoint(e.getPoint());
			// A release outside any cell, or on a cell whose value is null, clears the selection
			// and counts as a blank click. The right button is tested before the click count, so a
			// right double-click is reported as a right click.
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
