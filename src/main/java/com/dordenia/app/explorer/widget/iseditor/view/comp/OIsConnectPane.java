/*
 * Lists the items linked to the item being edited, one RelationShowData per row of a single-column
 * table drawn by OIsConnectItem. refreshTable merges the stored relation values with the computed
 * relations, groups item ids by time period, loads their views through OISEditorProcessor and adds
 * the rows in sorted order. addIsConnect inserts a user-defined link at the top, and delConnect
 * removes a user-defined or primary-slavery link after a confirm dialog; both set the dirty flag.
 * The mouse handlers track the hovered row and the delete area inside a row, and a double click
 * opens the item in OriExplorer behind a wait cursor that showISViewer or call() resets.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.constant.RelationType;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.Relation;
import com.dordenia.app.explorer.data.entity.RelationVal;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorPanel;
import com.dordenia.app.explorer.widget.iseditor.view.model.RelationShowData;
import com.dordenia.app.explorer.widget.iseditor.view.plaf.OIsConnectItem;
import com.dordenia.framework.desktop.appmanager.OAppManager;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODialogGlassPane;
import com.dordenia.framework.widget.basic.OMenuItem;
import com.dordenia.framework.widget.basic.OPopupMenu;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OTableModel;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * Registers itself as the table's mouse and motion listener and as the menu's action listener, so
 * one instance handles all row interaction.
 */
public class OIsConnectPane extends OIsTablePane implements MouseListener,
		MouseMotionListener, ActionListener, Callable {
	private int headerHeight;

	private int rowWidth;

	private int rowHeight;

	private int space;

	private OIsConnectItem connectItem;

	private OIsConnectTableHeader tableHeader;

	private ODialogGlassPane glassPane;

	OTableModel model;

	private UIAdapterUtil uIAdapterUtil;

	private OPopupMenu popuMenu;

	/**
	 * Row data of the last single click taken in edit mode; delConnect acts on it, and it stays
	 * null until such a click.
	 */
	private RelationShowData selectedISView;

	/**
	 * Model index of that same click, used by delConnect to remove the row and to offset the
	 * delete rectangle.
	 */
	private int selectedRow;

	private List<RelationVal> relationvals;

	private List<Relation> relations;
	/***
	 * 是否处于编辑状态,不处于编辑状态时单击不处理取消关联
	 */
	private boolean edit = true;

	private OISEditorPanel page;

	/**
	 * Set by addIsConnect and delConnect when a link is added or removed; no shown code clears it
	 * after the constructor.
	 */
	private boolean dirty;

	// 存储和IS存在关系的显示文字
	private Map<String, String> mapRelationship;

	/**
	 * Link counts keyed by item id, filled only for content-label links that carry label text.
	 */
	private Map<String, Integer> mapRelationCount;

	/**
	 * Relation type keyed by item id; it is never cleared, so entries from earlier refreshes
	 * remain.
	 */
	private Map<String, RelationType> mapRelationType;

	/**
	 * Works on copies: the given lists are added into this pane's own lists, and refreshTable gets
	 * fresh copies of those, so the caller's lists are not cleared by it.
	 */
	public OIsConnectPane(List<RelationVal> relationvals,
			List<Relation> relations, OISEditorPanel page) {
		super();

		dirty = false;
		this.page = page;
		// The fields have no initializer, so both checks always create empty lists here; null
		// arguments leave them empty.
		if (this.relationvals == null) {
			this.relationvals = new ArrayList<RelationVal>();
		}
		if (relationvals != null) {
			this.relationvals.addAll(relationvals);
		}
		if (this.relations == null) {
			this.relations = new ArrayList<Relation>();
		}
		if (relations != null) {
			this.relations.addAll(relations);
		}
		mapRelationType = new HashMap<String, RelationType>();
		mapRelationCount = new HashMap<String, Integer>();
		uIAdapterUtil = UIAdapterUtil.getInstance();
		space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		this.getScrollPane().setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		model = new OTableModel(new String[] { "" }, 0) {
			@Override
			public boolean isCellEditable(int row, int col) {
				return false;
			}

		};

		table.setModel(model);
		table.setBackground(uIAdapterUtil.getLocalColor("BACKGROUND_CYAN"));
		tableHeader = new OIsConnectTableHeader(table.getColumnModel());

		table.setTableHeader(tableHeader);

		// Row height is the small notepad icon plus four spacings plus 4, e.g. a 16-pixel icon
		// with spacing 5 gives 16 + 20 + 4 = 40.
		rowHeight = uIAdapterUtil.getLocalImage(
				"/explorer/content/snapshot/notepad_small.png").getHeight(null)
				+ 4 * space+4;
		table.setRowHeight(rowHeight);
		// A preferred height of 0 keeps the header from taking any space.
		table.getTableHeader().setPreferredSize(
				new Dimension(table.getTableHeader().getWidth(), 0));
		table.getColumnModel().setColumnMargin(0);
		table.setRowMargin(6);

		connectItem = new OIsConnectItem();

		TableColumn tableColumn = table.getColumnModel().getColumn(0);
		tableColumn.setCellRenderer(connectItem);

		table.addMouseListener(this);
		table.addMouseMotionListener(this);
		refreshTable(new ArrayList<RelationVal>(this.relationvals),
				new ArrayList<Relation>(this.relations));
	}

	/**
	 * Looks up the view for connId in time period tpid; if none is found nothing changes,
	 * otherwise a user-defined, non-auto relation value is appended and its row is put at the top
	 * of the table.
	 */
	public void addIsConnect(String connId, String tpid) {
		List<IsView> list = OISEditorProcessor.getListViewsByIds(connId, tpid);
		IsView iSView = null;
		if (list != null && list.size() > 0) {
			iSView = list.get(0);
		}
		if (iSView == null) {
			return;
		}

		RelationVal relationval = new RelationVal();
		relationval.setType(RelationType.USER_DEFINED);
		// Serial number is kept as an Integer parsed from the view's text, and version and
		// serialno are copied only when present.
		relationval.setVtype(1);
		HashMap relation = new HashMap();
		relation.put("id", connId);
		relation.put("localtitle", (String) iSView.get("localtitle"));
		relation.put("timeperiod", (String) iSView.get("timeperiod"));
		if (iSView.get("version") != null) {
			relation.put("version", (String) iSView.get("version"));
		}
		if (iSView.get("serialno") != null) {
			relation.put("serialno",
					Integer.valueOf(iSView.get("serialno").toString()));
		}
		relationval.setVal(relation);
		relationval.setIsauto(false);
		relationval.setStatus(false);
		relationvals.add(relationval);

		if (mapRelationship == null) {
			mapRelationship = new HashMap<String, String>();
		}
		// An id already in the map keeps its existing text; the row below still shows the
		// user-defined type text.
		if (!mapRelationship.containsKey(connId)) {
			mapRelationship.put(connId, relationval.getType().getType());
		}

		RelationShowData data = getRelationShowData(iSView);
		if (mapRelationship != null && mapRelationship.containsKey(connId)) {
			data.setRelationShip(relationval.getType().getType());
			data.setRelationType(relationval.getType());
		}
		model.insertRow(0, new Object[] { data });
		setDirty(true);
	}

	public void mouseClicked(MouseEvent e) {

	}

	/**
	 * Sends OriExplorer an "open" action for this one item, with a path made of the inherited
	 * title plus "-" and the label when the label is non-empty.
	 */
	public void showISViewer(RelationShowData item) throws Exception {
		HashMap<String, String> mapTpids = new HashMap<String, String>();
		mapTpids.put(item.getIsid(), item.getTpid());
		List<String> listIids = new ArrayList<String>();
		listIids.add(item.getIsid());
		HashMap<String, Object> msg = new HashMap<String, Object>();
		StringBuilder percpath = new StringBuilder();
		percpath.append(item.getInhertitle());
		Object objLabel = item.getLabel();
		if (objLabel != null && !objLabel.toString().isEmpty()) {
			percpath.append("-");
			percpath.append(objLabel.toString());
		}
		msg.put("percpath", percpath.toString());
		msg.put("actiontype", "open");
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("ids", listIids);
		data.put("tpids", mapTpids);
		msg.put("data", data);
		// Starts the explorer application before sending it the action, since the action goes to
		// that application.
		OAppManager.getInstance().execApplication("OriExplorer",
				new Object[] { false });
		OAppManager.getInstance().execAction("OriExplorer", "perceptAction",
				new Object[] { msg }, true);
		// Resets the wait cursor that mouseReleased set before the double-click open.
		if (waitingComp != null) {
			waitingComp.setCursor(null);
		}
	}

	/**
	 * Rebuilds all rows. Relation values come first, so their "relationship" text or type text
	 * wins; computed relations then add ids only where no text is stored yet, and user-defined or
	 * primary-slavery relations are skipped since those come from the values.
	 */
	public void refreshTable(List<RelationVal> relationvals,
			List<Relation> relations) {
		if (mapRelationship == null) {
			mapRelationship = new HashMap<String, String>();
		}
		mapRelationship.clear();
		// The update step decrements then increments i, so i stays 0 and row 0 is removed until
		// the model is empty.
		for (int i = 0; i < model.getRowCount(); i--, i++) {
			model.removeRow(i);
		}

		// Copies into this pane's own lists; the constructor passes copies, because clearing the
		// same list it reads from would leave nothing to add.
		this.relationvals.clear();
		this.relationvals.addAll(relationvals);
		this.relations.clear();
		this.relations.addAll(relations);

		HashMap<String, StringBuilder> relGroup = new HashMap<String, StringBuilder>();
		StringBuilder ids = null;
		// Values without a HashMap payload, a "timeperiod" or an "id" add no row.
		for (int i = relationvals.size() - 1; i >= 0; i--) {
			RelationVal relationVal = relationvals.get(i);
			if (relationVal.getVal() != null
					&& relationVal.getVal() instanceof HashMap) {
				HashMap relation = (HashMap) relationVal.getVal();
				Object objTpid = relation.get("timeperiod");
				if (objTpid != null) {
					Object objIsid = relation.get("id");
					if (objIsid != null) {
						String tpid = objTpid.toString();
						String isid = objIsid.toString();
						// Each item id maps to one type; a later entry for the same id overwrites
						// the earlier one.
						mapRelationType.put(isid, relationVal.getType());
						Object objRelship = relation.get("relationship");
						if (objRelship != null
								&& !objRelship.toString().isEmpty()) {
							mapRelationship.put(isid, objRelship.toString());
						} else {
							mapRelationship.put(isid, relationVal.getType()
									.getType());
						}
						// Ids are grouped by time period as comma-joined text, e.g. two items in
						// period P give "a,b," for P, so each period needs one lookup.
						if (relGroup.containsKey(tpid)) {
							ids = relGroup.get(tpid);
						} else {
							ids = new StringBuilder();
							relGroup.put(tpid, ids);
						}
						// Skips an id whose text already appears in the period's string.
						if (!ids.toString().contains(isid)) {
							ids.append(isid);
							ids.append(",");
						}
					}
				}
			}
		}
		if (relations != null && relations.size() > 0) {
			for (int i = relations.size() - 1; i >= 0; i--) {
				Relation re = relations.get(i);
				if (!re.getType().equals(RelationType.USER_DEFINED)
						&& !re.getType().equals(RelationType.PRIMARY_SLAVERY)) {
					if (relGroup.containsKey(re.getTpid())) {
						ids = relGroup.get(re.getTpid());
					} else {
						ids = new StringBuilder();
						relGroup.put(re.getTpid(), ids);
					}
					mapRelationType.put(re.getId(), re.getType());
					if (mapRelationship == null) {
						mapRelationship = new HashMap<String, String>();
					}
					// For a content-label link with label text, that text and the relation count
					// are shown instead of the type name.
					if (!mapRelationship.containsKey(re.getId())) {
						if (re.getType().equals(
								RelationType.CONTENT_LABEL_LINK)
								&& re.getVals() != null
								&& !re.getVals().isEmpty()) {
							mapRelationship.put(re.getId(), re.getVals());
							mapRelationCount.put(re.getId(), re.getCount());
						} else {
							mapRelationship.put(re.getId(), re.getType()
									.getType());
						}
					}
					// Relation ids are appended without the check used for values, so an id can
					// occur twice in one group string.
					ids.append(re.getId());
					ids.append(",");
				}
			}
		}
		List<RelationShowData> listData = new ArrayList<RelationShowData>();
		if (!relGroup.isEmpty()) {
			String[] tpids = relGroup.keySet().toArray(new String[0]);
			for (int i = 0; i < tpids.length; i++) {
				// One lookup per time period with that period's id string; periods that return
				// nothing add no rows.
				List<IsView> listViews = OISEditorProcessor
						.getListViewsByIds(relGroup.get(tpids[i]).toString(),
								tpids[i]);
				if (listViews != null && listViews.size() > 0) {
					for (int j = 0; j < listViews.size(); j++) {
						IsView isView = listViews.get(j);
						if (isView != null) {
							RelationShowData showData = this
									.getRelationShowData(isView);
							showData.setRelationType(mapRelationType
									.get(showData.getIsid()));
							if (mapRelationship != null
									&& mapRelationship.containsKey(showData
											.getIsid())) {
								showData.setRelationShip(mapRelationship.get(
										showData.getIsid()).toString());
							}
							if (mapRelationCount != null
									&& mapRelationCount.containsKey(showData
											.getIsid())) {
								showData.setCount(mapRelationCount.get(showData
										.getIsid()));
							}
							listData.add(showData);
						}
					}
				}
			}
		}
		// Rows are ordered by RelationShowData's own comparison, not by the order of the input
		// lists.
		Collections.sort(listData);
		for (int i = 0; i < listData.size(); i++) {
			RelationShowData data = listData.get(i);
			model.addRow(new Object[] { data });
		}
	}

	/**
	 * Builds the menu and its single "delete" item on first use and does not reopen a menu that is
	 * already visible.
	 */
	private void showPopupMenu(Point pt, JComponent owner) {
		if (popuMenu == null) {
			popuMenu = new OPopupMenu();
			initMenuItems();
		}

		if (!popuMenu.isVisible()) {
			popuMenu.show(owner, pt.x, pt.y);
		}
	}

	private void initMenuItems() {
		OMenuItem item = new OMenuItem(uIAdapterUtil
				.getLocalString("ISEditor_Connect_Cancel"));
		item.setActionCommand("delete");
		item.addActionListener(this);
		item.setEnabled(true);
		popuMenu.add(item);
	}

	/**
	 * Only "delete" is handled: it opens a confirm dialog locked to the enclosing frame, and the
	 * link is removed only when OK is pressed.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("delete")) {
			ONormalFrame parentFrame = OISEditorTool.getParentFrame(this);
			OConfirmFrame alert = new OConfirmFrame(uIAdapterUtil
					.getLocalString("ISEditor_Connect_Cancel"), parentFrame
					.getFrameClass(), uIAdapterUtil
					.getLocalString("Pips_Warn_Memo_DeleteContentConn"),
					OConfirmFrame.ConfirmType.CONFIRM, new boolean[] { true,
							true, false }) {
				// Runs the dialog's own OK handling first, then deletes the link.
				@Override
				public void btnOkClick() {
					super.btnOkClick();
					delConnect();
				}
			};
			alert.open();
			alert.lockFrame(parentFrame);
		}
	}

	/**
	 * Finds the first relation value whose "id" equals the selected item. User-defined and
	 * primary-slavery links are removed from the list and the table and the pane is marked dirty;
	 * any other type only shows a tip that it cannot be cancelled.
	 */
	public void delConnect() {
		if (selectedISView != null) {
			RelationVal relationval = null;
			for (RelationVal reval : relationvals) {
				// Values holding a plain String carry no id map and are skipped.
				if (reval.getVal() instanceof String) {
					continue;
				}
				if (((HashMap) (reval.getVal())).get("id").toString().equals(
						selectedISView.getIsid())) {
					relationval = reval;
					if (reval.getType().equals(RelationType.USER_DEFINED)
							|| reval.getType().equals(
									RelationType.PRIMARY_SLAVERY)) {
						relationvals.remove(relationval);
						model.removeRow(selectedRow);
						this.setDirty(true);
					} else {
						OISEditorTool
								.showAlertFrame(
										this,
										uIAdapterUtil
												.getLocalString("ISEditor_Connect_Tip_CanNotCancel"));
					}
					break;
				}
			}
		}
	}

	private JComponent waitingComp;

	/**
	 * Marks the pressed row as active in the renderer so it is painted highlighted; a press with
	 * the meta flag, such as a right click, is ignored.
	 */
	public void mousePressed(MouseEvent e) {
		if (e.isMetaDown()) {
			return;
		}
		if (table != null) {
			table.clearSelection();
			int rowIndex = table.rowAtPoint(e.getPoint());
			int colIndex = table.columnAtPoint(e.getPoint());
			if (rowIndex > -1) {
				if (!(table.getValueAt(rowIndex, colIndex) instanceof RelationShowData)) {
					return;
				}
				connectItem.setActiveRow(getActiveRow(e));
				table.setRowSelectionInterval(0, rowIndex);
				repaint();
			}
		}
	}

	/**
	 * A single non-right click in edit mode records the row and, if it hits the row's delete area,
	 * starts the confirmed delete; a left double click opens the item in the explorer in any mode.
	 */
	public void mouseReleased(MouseEvent e) {
		if (e.getClickCount() == 1 && !SwingUtilities.isRightMouseButton(e)) {
			// Outside edit mode a single click does nothing, so links cannot be cancelled.
			if (!isEdit()) {
				return;
			}

			if (table != null) {
				table.clearSelection();
				int rowIndex = table.rowAtPoint(e.getPoint());
				int colIndex = table.columnAtPoint(e.getPoint());
				if (rowIndex > -1) {
					selectedRow = rowIndex;
					selectedISView = (RelationShowData) table.getValueAt(
							rowIndex, colIndex);
					table.setRowSelectionInterval(0, rowIndex);
					// Clicks on items tied by a computed relation other than user-defined or
					// primary-slavery stop here, so their delete area does nothing.
					for (Relation relation : relations) {
						if (relation.getId().equals(selectedISView.getIsid())
								&& !relation.getType().equals(
										RelationType.USER_DEFINED)
								&& !relation.getType().equals(
										RelationType.PRIMARY_SLAVERY)) {
							return;
						}
					}
					Rectangle rectDelRelation = connectItem
							.getRectDelRelation();
					Rectangle rect = new Rectangle(rectDelRelation.x,
							rectDelRelation.y, rectDelRelation.width,
							rectDelRelation.height);
					// The renderer's delete rectangle is for the first row; each row below shifts
					// it by the item height plus 5, e.g. row 2 with height 40 moves it down 90
					// pixels.
					rect.y += selectedRow
							* (connectItem.getHeightItem() + 5);
					if (rect.contains(e.getPoint())) {
						actionPerformed(new ActionEvent(table, 0, "delete"));
					}
				}
			}
		}
		if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)
				&& table != null) {
			int rowIndex = table.rowAtPoint(e.getPoint());
			int colIndex = table.columnAtPoint(e.getPoint());
			if (rowIndex > -1) {
				try {
					// The source component is kept so showISViewer or call() can reset its cursor
					// afterwards.
					waitingComp = (JComponent)e.getSource();
					waitingComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					RelationShowData iSView = (RelationShowData) table
							.getValueAt(rowIndex, colIndex);
					showISViewer(iSView);
				} catch (Exception ex) {
					OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
				}
			}
		}
		repaint();
	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

	public int getActiveRow(MouseEvent e) {
		return table.rowAtPoint(e.getPoint());
	}

	public int getHeaderHeight() {
		return headerHeight;
	}

	public void setHeaderHeight(int headerHeight) {
		this.headerHeight = headerHeight;
	}

	public int getRowWidth() {
		return rowWidth;
	}

	public void setRowWidth(int rowWidth) {
		this.rowWidth = rowWidth;
	}

	public int getRowHeight() {
		return rowHeight;
	}

	public void setRowHeight(int rowHeight) {
		this.rowHeight = rowHeight;
	}

	public void mouseDragged(MouseEvent e) {

	}

	/**
	 * Moves the hover highlight to the row under the pointer unless the renderer reports a
	 * selection, and shows a hand cursor over the delete area of rows whose link may be cancelled.
	 */
	public void mouseMoved(MouseEvent e) {
		if (table != null) {
			int rowIndex = table.rowAtPoint(e.getPoint());
			int colIndex = table.columnAtPoint(e.getPoint());
			if (rowIndex > -1) {
				if (table.getValueAt(rowIndex, colIndex) instanceof RelationShowData
						&& !connectItem.isSelect()) {
					connectItem.setActiveRow(getActiveRow(e));
					repaint();
				}

				RelationShowData valueAt = ((RelationShowData) table
						.getValueAt(rowIndex, colIndex));

				// Rows tied by a computed relation keep whatever cursor was set before, as they
				// have no usable delete area.
				for (Relation relation : relations) {
					if (relation.getId().equals(valueAt.getIsid())
							&& !relation.getType().equals(
									RelationType.USER_DEFINED)
							&& !relation.getType().equals(
									RelationType.PRIMARY_SLAVERY)) {
						return;
					}
				}
				Rectangle rectDelRelation = connectItem.getRectDelRelation();
				Rectangle rect = new Rectangle(rectDelRelation.x,
						rectDelRelation.y, rectDelRelation.width,
						rectDelRelation.height);
				// Same row offset as in mouseReleased, using the hovered row instead of the
				// clicked one.
				rect.y += rowIndex * (connectItem.getHeightItem() + 5);
				if (rect.contains(e.getPoint())) {
					this.setCursor(new Cursor(Cursor.HAND_CURSOR));
				} else {
					this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			}
		}
	}

	public String getConnectIdSet() {
		String ids = "";
		for (int i = model.getRowCount() - 1; i >= 0; i--) {
			ids += ((IsView) model.getValueAt(i, 0)).getId() + ",";

		}
		return ids;
	}

	public List<RelationVal> getRelationVals() {
		return relationvals;
	}

	/**
	 * Returns the item ids of all rows in table order.
	 */
	public List<String> getFilterIds() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < model.getRowCount(); i++) {
			RelationShowData view = (RelationShowData) model.getValueAt(i, 0);
			list.add(view.getIsid());
		}
		return list;
	}

	public OTableModel getModel() {
		return model;
	}

	/**
	 * Reloads the first row whose item id equals refreshIsid, keeping its relation type and shown
	 * relation text; if the item can no longer be loaded the row is removed. Only that row is
	 * touched.
	 */
	public void refreshTable(String refreshIsid) {
		int rowCount = model.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			RelationShowData isView = (RelationShowData) model.getValueAt(i, 0);
			if (isView == null) {
				continue;
			}
			String isid = isView.getIsid();
			if (refreshIsid.equals(isid)) {
				String tpid = isView.getTpid();
				List<IsView> listViewsByIds = OISEditorProcessor
						.getListViewsByIds(isid, tpid);
				if (listViewsByIds != null && !listViewsByIds.isEmpty()
						&& listViewsByIds.get(0) != null) {
					RelationShowData data = this
							.getRelationShowData(listViewsByIds.get(0));
					// The relation type is not part of the view, so it is carried over from the
					// old row.
					data.setRelationType(isView.getRelationType());
					if (mapRelationship != null
							&& mapRelationship.get(refreshIsid) != null) {
						data.setRelationShip(mapRelationship.get(refreshIsid));
					}
					model.setValueAt(data, i, 0);
				} else {
					model.removeRow(i);
				}
				table.repaint();
				return;
			}
		}
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Builds row data from the view's fields; localtitle, dformat, timeperiod, inhertitle, label
	 * and id must be present, while serialno and version are optional.
	 */
	public RelationShowData getRelationShowData(IsView isView) {
		RelationShowData showData = new RelationShowData();
		showData.setLocaltitle(isView.get("localtitle").toString());
		showData.setCreatedTime((Date) isView.get("createdtime"));
		showData.setDformat(isView.get("dformat").toString());
		showData.setTpid(isView.get("timeperiod").toString());
		showData.setInhertitle(isView.get("inhertitle").toString());
		showData.setLabel(isView.get("label").toString());
		// Serial number is parsed from its text form, so a value that is not an integer throws
		// NumberFormatException.
		if (isView.get("serialno") != null) {
			showData.setSerialno(Integer.parseInt(isView.get("serialno")
					.toString()));
		}
		if (isView.get("version") != null) {
			showData.setVersion(isView.get("version").toString());
		}
		String isid = isView.get("id").toString();
		showData.setIsid(isid);
		return showData;
	}

	/**
	 * Resets the wait cursor set for a double-click open and always returns true.
	 */
	@Override
	public Object call() {
		if (waitingComp != null) {
			waitingComp.setCursor(null);
		}
		return true;
	}
}
