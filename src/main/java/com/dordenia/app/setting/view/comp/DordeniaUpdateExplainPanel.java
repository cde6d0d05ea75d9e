/*
 * Shows a read-only, two-column table of versions and their install times. It is filled once from
 * VersionManageDb during construction and is not refreshed afterwards.
 */
package com.dordenia.app.setting.view.comp;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.version.data.VersionInfo;
import com.dordenia.framework.version.db.VersionManageDb;
import com.dordenia.sysplat.common.tool.date.OriDate;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * 历史更新说明：本机安装过的版本及安装时间
 */
public class DordeniaUpdateExplainPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private DefaultTableModel tableModel;

	public DordeniaUpdateExplainPanel() {
		super(new BorderLayout());
		setOpaque(false);
		int space = adapter.getGlobalBaseSize("SPACING");
		// The padding is twice the global spacing on every side.
		setBorder(BorderFactory.createEmptyBorder(space * 2, space * 2, space * 2, space * 2));
		tableModel = new DefaultTableModel(new Object[] { adapter.getLocalString("Setting_UpdateExplain_Column_Version"),
				adapter.getLocalString("Setting_UpdateExplain_Column_InstallTime") }, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				// Blocks every cell edit, so the table only displays data.
				return false;
			}
		};
		JTable table = new JTable(tableModel);
		table.setFont(adapter.getGlobalFont("BODY_FONT"));
		// Row height is the font's text height plus one spacing, with a minimum of 20: a 16-pixel
		// text height with spacing 5 gives 21.
		table.setRowHeight(Math.max(adapter.getStringH(table.getFont()) + space, 20));
		add(new JScrollPane(table), BorderLayout.CENTER);
		loadVersions();
	}

	private void loadVersions() {
		List<VersionInfo> list = new VersionManageDb().getVersion("");
		for (VersionInfo info : list) {
			// A null install time shows as an empty cell instead of a formatted date.
			tableModel.addRow(new Object[] { info.getName(),
					info.getInstallTime() == null ? "" : OriDate.formatDate(info.getInstallTime(), "yyyy-MM-dd HH:mm") });
		}
	}
}
