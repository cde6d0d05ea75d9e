/*
 * Lists every time period in a table and lets the user switch the system to an inactive one. The
 * constructor loads the periods from PipsServiceProcessor, sorts them, adds one row each and
 * selects the active period's row. The Yes button stays disabled until mouseClicked finds an
 * inactive row, and that click stores the chosen name in timePeriodName. btnOKClick looks the name
 * up in the same list, checks whether a change is allowed, asks the service to switch, and on
 * success saves the period on the current user and the system and then calls actionClick.
 */
package com.dordenia.framework.desktop.taskbar.widget.view;

import com.dordenia.app.explorer.data.overtp.TimePeriod;
import com.dordenia.framework.desktop.utils.DesktopUtils;
import com.dordenia.framework.internalframe.ONormalFrame;
import com.dordenia.framework.service.manage.data.DordeniaSystem;
import com.dordenia.framework.service.manage.data.DordeniaUser;
import com.dordenia.framework.utils.PipsServiceProcessor;
import com.dordenia.framework.utils.SysManagerServiceProcessor;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTable;
import com.dordenia.framework.widget.basic.OTablePane;
import com.dordenia.framework.widget.basic.frame.OAlertFrame;
import com.dordenia.framework.widget.basic.frame.OConfirmFrame;
import com.dordenia.framework.widget.basic.model.OTableModel;
import com.dordenia.framework.widget.basic.plaf.OTableEffectCellRenderer;
import com.dordenia.framework.widget.basic.plaf.OTableHeaderRenderer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

public class OIsTimeperiodDialog extends ONormalFrame implements MouseListener {

	private static final int DIALOG_WIDTH = 680;
	private static final int DIALOG_HEIGHT = 480;

	private OTablePane tablePane;
	private OTable table;
	private List<TimePeriod> list;
	private String timePeriodName;
	private UIAdapterUtil uIAdapterUtill;

	public OIsTimeperiodDialog() {
		// Default size is 680 by 480, with the operation button labelled "激活".
		this(DIALOG_WIDTH, DIALOG_HEIGHT, true, "激活");
	}

	public OIsTimeperiodDialog(int width, int height, Boolean hasOperButton, String btnOKTitle) {
		super("时间阶段", "OIsTimeperiodDialog", hasOperButton, new boolean[] { true, false, true });

		this.setSize(width, height);
		this.setMaximizable(false);
		this.setIconifiable(false);
		this.getBtnYes().setText(btnOKTitle);

		uIAdapterUtill = UIAdapterUtil.getInstance();

		// 初始化表格信息
		tablePane = new OTablePane();
		table = tablePane.getTable();
		table.addMouseListener(this);
		// The model starts with three columns and no rows; rows are added below in the list's
		// sorted order, so row i matches list index i, which the selection loop relies on.
		table.setModel(new OTableModel(new String[] { "时间阶段名称", "开始时间", "结束时间" }, 0));
		table.getColumnModel().setColumnMargin(0);
		table.getTableHeader().setReorderingAllowed(false);

		OTableHeaderRenderer headerRenderer = new OTableHeaderRenderer();
		OTableEffectCellRenderer cellRenderer = new OTableEffectCellRenderer();
		cellRenderer.setSelectedColor(uIAdapterUtill.getGlobalColor("DEEP_BLUE"));

		// A single header renderer and a single cell renderer are shared by every column.
		for (int i = 0; i < table.getTableHeader().getColumnModel().getColumnCount(); i++) {
			table.getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
			table.getTableHeader().getColumnModel().getColumn(i).setCellRenderer(cellRenderer);
		}

		this.setWorkPane(tablePane);

		OTableModel model = (OTableModel) table.getModel();
		// The two spaces between date and time belong to the pattern; a null start or end time is
		// shown as an empty cell.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

		list = PipsServiceProcessor.getAllTimeperiods();
		// Uses TimePeriod's natural ordering, and it must run before the rows are built so the
		// rows and list indexes line up.
		Collections.sort(list);

		for (int i = 0; i < list.size(); i++) {
			TimePeriod timePeriod = list.get(i);

			String startTime = timePeriod.getStime() != null ? dateFormat.format(timePeriod.getStime()) : "";
			String endTime = timePeriod.getEtime() != null ? dateFormat.format(timePeriod.getEtime()) : "";
			model.addRow(new Object[] { timePeriod.getName(), startTime, endTime });
		}

		// Each match replaces the selection, so if several periods report active, the last one in
		// sorted order stays selected.
		for (int i = 0; i < list.size(); i++) {
			TimePeriod timePeriod = list.get(i);
			if (timePeriod.isActive()) {
				table.setRowSelectionInterval(i, i);
			}
		}
		
		// Starts disabled even though the active row is selected, so the already active period
		// cannot be switched to again.
		this.getBtnYes().setEnabled(false);

		this.getBtnYes().addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				btnOKClick();
			}
		});
		
	}

	/**
	 * 点击表格，选中未激活的时间阶段时启用“是”按钮。
	 */
	public void mouseClicked(MouseEvent e) {
		int rowIndex = table.rowAtPoint(e.getPoint());
		int colIndex = table.columnAtPoint(e.getPoint());

		// Clicks below the last row give -1 and are ignored, leaving the button state and
		// timePeriodName as they were.
		if (rowIndex < 0) {
			return;
		}

		timePeriodName = table.getValueAt(rowIndex, 0).toString();

		// The lookup goes by the name in column 0 without breaking out of the loop, so if names
		// repeat, the last matching period decides the button state.
		for (TimePeriod timePeriod : list) {
			if (timePeriodName.equals(timePeriod.getName())) {
				if (!timePeriod.isActive()) {
					this.getBtnYes().setEnabled(true);
				} else {
					this.getBtnYes().setEnabled(false);
				}
			}
		}
	}

	/**
	 * 点击“是”按钮，更改活动时间阶段。
	 */
	public void btnOKClick() {
		TimePeriod tp = null;
		// Takes the first period whose name equals the recorded one.
		for (TimePeriod timePeriod : list) {
			if (timePeriod.getName().equals(timePeriodName)) {
				tp = timePeriod;
				break;
			}
		}

		// When the check fails, an information alert is locked to this dialog and nothing is
		// switched.
		if (!DesktopUtils.checkCanChangeTimePeriod()) {
			OAlertFrame alertFrame = new OAlertFrame(uIAdapterUtill.getGlobalString("Global_Title_Alert"), "OIsTimeperiodDialog",
					"启用“" + tp.getName() + "”时间阶段前，请先结束系统正在运行的任务！", OConfirmFrame.ConfirmType.INFORMATION);
			alertFrame.open();
			alertFrame.lockFrame(this);
			return;
		}

		Boolean switched = false;
		switched = PipsServiceProcessor.timeperiodSwitch(tp.getName());
		// After a failed switch, neither the user nor the system period is changed.
		if (!switched) {
			return;
		}
		DordeniaUser cydowuser = DordeniaSystem.getInstance().getUser();
		// The user's active period is saved only when the switch succeeds, as are the system period
		// refresh and actionClick.
		cydowuser.setActivetp(tp.getTpid());

		// Persists the user's new active period through SysManagerServiceProcessor.
		SysManagerServiceProcessor.getInstance().updateUserInfo(cydowuser);

		if (switched) {
			// Reads the active period back from the service instead of reusing tp, so the system
			// holds whatever the service reports after the switch.
			DordeniaSystem.getInstance().setTimePeriod(PipsServiceProcessor.getActiveTimeperiod());

			actionClick(timePeriodName);
		}
	}

	/**
	 * 时间阶段切换成功后调用
	 */
	public void actionClick(String name) {

	}

	/**
	 * Only clicks are handled; the remaining listener methods do nothing.
	 */
	public void mousePressed(MouseEvent e) {

	}

	public void mouseReleased(MouseEvent e) {

	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

}
