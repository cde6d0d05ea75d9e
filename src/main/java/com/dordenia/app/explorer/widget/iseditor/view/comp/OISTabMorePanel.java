/*
 * Builds a tabbed view for one info snippet with property, usage, trace and version tabs, and
 * keeps the selected tab, the model's tab code and the enclosing frame's title in step. Each tab's
 * index is recorded as it is added, so the change listener can map the selected index back to a
 * code and showItemByCode can map a code to an index. The usage and version tabs are read-only
 * tables filled once at construction, and the other two are panels built from the snippet.
 */
package com.dordenia.app.explorer.widget.iseditor.view.comp;

import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.data.entity.IsView;
import com.dordenia.app.explorer.data.entity.ShareRecord;
import com.dordenia.app.explorer.data.entity.UseRecord;
import com.dordenia.app.explorer.widget.iseditor.model.OISTabMoreModel;
import com.dordenia.app.explorer.widget.iseditor.model.OISTabMoreModel.MoreTabCode;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorTool;
import com.dordenia.app.explorer.widget.iseditor.view.OISEditorPanel;
import com.dordenia.framework.internalframe.util.FrameUtil;
import com.dordenia.framework.internalframe.OBaseFrame;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.platform.util.log.OriLog;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * 信息的“属性、使用、追溯、版本”页签
 */
public class OISTabMorePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private static Logger log = OriLog.getLogger(OISTabMorePanel.class);

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();
	private OISTabMoreModel model;
	private OISEditorPanel parentPanel;
	private JTabbedPane tabbedPane;
	/**
	 * Filled in addition order, so PROP is 0, USAGE 1, TRACE 2 and VERSION 3.
	 */
	private Map<MoreTabCode, Integer> tabIndexes = new EnumMap<MoreTabCode, Integer>(MoreTabCode.class);

	public OISTabMorePanel(MoreTabCode code, InfoSnippet info, OISEditorPanel parentPanel) {
		super(new BorderLayout());
		this.parentPanel = parentPanel;
		this.model = new OISTabMoreModel(code, info);
		setOpaque(false);
		tabbedPane = new JTabbedPane();
		addTab(MoreTabCode.PROP, adapter.getLocalString("Pips_Menu_Prop"), new OPropertyPanel(info));
		addTab(MoreTabCode.USAGE, adapter.getLocalString("Pips_Menu_Usage"), createUsagePane(info));
		addTab(MoreTabCode.TRACE, adapter.getLocalString("Pips_Menu_Trace"), new OTraceRecordPanel(info));
		addTab(MoreTabCode.VERSION, adapter.getLocalString("Pips_Menu_Version"), createVersionPane(info));
		add(tabbedPane, BorderLayout.CENTER);
		// Registered after all tabs are added, so the automatic selection of the first added tab
		// does not reach it; showItemByCode then applies the requested code.
		tabbedPane.addChangeListener(e -> {
			for (Map.Entry<MoreTabCode, Integer> entry : tabIndexes.entrySet()) {
				// The Integer is unboxed for the comparison, so only the entry whose index matches
				// updates the model and the title.
				if (entry.getValue() == tabbedPane.getSelectedIndex()) {
					model.setTabCode(entry.getKey());
					chengeParentFrameTitle(entry.getKey());
				}
			}
		});
		// For a code with no tab, the first tab stays selected but the model still records the
		// code.
		showItemByCode(code);
	}

	private void addTab(MoreTabCode code, String title, JComponent comp) {
		// The current tab count is the index the new tab will get.
		tabIndexes.put(code, tabbedPane.getTabCount());
		tabbedPane.addTab(title, comp);
	}

	/**
	 * 使用记录与分享记录
	 */
	private JComponent createUsagePane(InfoSnippet info) {
		DefaultTableModel tm = readOnlyModel(new Object[] { adapter.getLocalString("ISEditor_More_UseKind"),
				adapter.getLocalString("ISEditor_More_UseApp"), adapter.getLocalString("ISEditor_More_UsePerson"),
				adapter.getLocalString("ISEditor_More_UseTime") });
		// Use records come first, then share records labelled with the local share text; either
		// list may be null and is then skipped.
		List<UseRecord> uses = info.getUserecords();
		if (uses != null) {
			for (UseRecord use : uses) {
				tm.addRow(new Object[] { use.getUsetype(), use.getUseapp(), use.getDestpersonname(), format(use.getLabeltime()) });
			}
		}
		List<ShareRecord> shares = info.getSharerecords();
		if (shares != null) {
			for (ShareRecord share : shares) {
				tm.addRow(new Object[] { adapter.getLocalString("ISEditor_More_Share"), share.getSharechannel(), share.getPersonname(),
						format(share.getLabeltime()) });
			}
		}
		return new JScrollPane(new JTable(tm));
	}

	/**
	 * 同一标题（同一序号）的各个版本
	 */
	private JComponent createVersionPane(InfoSnippet info) {
		DefaultTableModel tm = readOnlyModel(new Object[] { adapter.getLocalString("ISEditor_More_Title"),
				adapter.getLocalString("ISEditor_More_Version"), adapter.getLocalString("ISEditor_More_CreatedTime") });
		// A failure while loading versions is logged, and the table keeps the rows added so far.
		try {
			List<IsView> views = OISEditorProcessor.getSameVersionInfo(info);
			if (views != null) {
				for (IsView view : views) {
					Object time = view.get("createdtime");
					// Date values are formatted; any other createdtime value is shown as it is.
					tm.addRow(new Object[] { view.get("localtitle"), view.get("version"),
							time instanceof Date ? format((Date) time) : time });
				}
			}
		} catch (Exception ex) {
			log.error(OriLog.logStack(ex));
		}
		return new JScrollPane(new JTable(tm));
	}

	/**
	 * No cell can be edited, whatever the row or column.
	 */
	private static DefaultTableModel readOnlyModel(Object[] columns) {
		return new DefaultTableModel(columns, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
	}

	private static String format(Date date) {
		// A null date shows as an empty string.
		return date == null ? "" : OISEditorTool.format(date);
	}

	/**
	 * 切换到指定页签
	 */
	public void showItemByCode(MoreTabCode code) {
		Integer index = tabIndexes.get(code);
		// The index is set only when it differs. In that case the change listener already updates
		// model and title, and the two lines below repeat that.
		if (index != null && tabbedPane.getSelectedIndex() != index) {
			tabbedPane.setSelectedIndex(index);
		}
		model.setTabCode(code);
		chengeParentFrameTitle(code);
	}

	/**
	 * 所在窗口的标题：信息标题 - 页签名
	 */
	public void chengeParentFrameTitle(MoreTabCode code) {
		// When no parent frame is found, for instance while the panel is not yet attached, the
		// title is left unchanged.
		OBaseFrame frame = FrameUtil.getParentFrame(this);
		if (frame == null) {
			return;
		}
		Integer index = tabIndexes.get(code);
		String tab = index == null ? "" : tabbedPane.getTitleAt(index);
		// A model title Report and the version tab give "Report - " plus that tab's label; a code
		// with no tab leaves the part after the dash empty.
		frame.setTitle(model.getTitle() + " - " + tab);
	}

	public OISTabMoreModel getModel() {
		return model;
	}

	public OISEditorPanel getParentPanel() {
		return parentPanel;
	}
}
