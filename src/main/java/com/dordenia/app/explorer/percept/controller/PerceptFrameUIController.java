/*
 * Drives the explorer frame's panes from model changes and from animation callbacks. The
 * constructor caches the frame's model, UI model, table pane, toolbar and navigation pane, so the
 * frame must have built them before this controller is created. A path change hides the table and
 * toolbar and starts the navigation animation, then decides from the new and old path levels which
 * panes come back. afterAnimation later loads data for the path and re-enables toolbar buttons on
 * the event queue. View and label changes update the view-switch icon, the header controls and the
 * menu state, and ball animations swap the background to the ball's category.
 */
package com.dordenia.app.explorer.percept.controller;

import com.dordenia.app.explorer.data.helper.InfoSnippetHelper;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.PerceptFrame;
import com.dordenia.app.explorer.percept.apputil.ExplorerUtil;
import com.dordenia.app.explorer.percept.comp.AnimationPane;
import com.dordenia.app.explorer.percept.comp.TableShowPane;
import com.dordenia.app.explorer.percept.event.AnimationEvent;
import com.dordenia.app.explorer.percept.event.AnimationListener;
import com.dordenia.app.explorer.percept.event.ExplorerModelEvent;
import com.dordenia.app.explorer.percept.event.ExplorerModelListener;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.percept.model.ExplorerUIModel;
import com.dordenia.app.explorer.percept.view.PerceptToolBar;
import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.app.explorer.widget.ball.model.PerceptBallModel;
import com.dordenia.app.explorer.widget.islist.OIsListPane;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.PerceptBallAnimationEvent;
import com.dordenia.framework.widget.basic.event.PerceptBallAnimationListener;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Image;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class PerceptFrameUIController implements ExplorerModelListener, AnimationListener,
		PerceptBallAnimationListener {
	private PerceptFrame frame;
	private ExplorerModel model;
	private ExplorerUIModel uimodel;

	private TableShowPane dataShowPane;
	private OIsListPane curTable;
	private PerceptToolBar toolBar;
	private AnimationPane navigationPane;

	/**
	 * Reset on each path change and set true only when the UI model reports direct navigation; it
	 * is read only within that same handling.
	 */
	private boolean flag;

	protected static Logger log = OriLog
			.getLogger(PerceptFrameUIController.class);

	public PerceptFrameUIController(PerceptFrame frame) {
		this.frame = frame;
		this.model = frame.getModel();
		this.uimodel = model.getUimodel();
		this.dataShowPane = (TableShowPane) frame.getDataShowPane();
		this.toolBar = frame.getPercToolBar();
		this.navigationPane = (AnimationPane) frame.getNavigationPane();
	}

	/**
	 * Dispatches on the changed field's name. The add, update, delete and selected view names are
	 * matched but do nothing here.
	 */
	public void explorerModelChange(ExplorerModelEvent e) {
		log.info("explorerModelChange");
		String fieldName = e.getFieldName();
		if (fieldName.equals("path")) {
			// 动画切换
			log.info("fieldName = path");
			HashMap<String, String> message = new HashMap<String, String>();
			message.put("oldValue", (String) e.getOldValue());
			message.put("newValue", (String) e.getCurValue());

			flag = false;
			if (model.getUimodel().isDirect())
				flag = true;
			boolean ballisSame = false;

			PerceptBall ball = navigationPane.getBall();
			PerceptBall destopBall = PerceptBall.getDesktopBall();

			// When the navigation ball shows the same cut category as the shared desktop ball, a
			// return to level 1 may keep the toolbar, depending on the level it came from.
			if (ball.getCutCategory().equals(destopBall.getCutCategory())) // 当前小球是否为桌面小球
				ballisSame = true;

			// Both panes are hidden before the animation starts so they do not show over it; the
			// branches below bring back only what the new level needs.
			dataShowPane.setVisible(false);
			toolBar.setVisible(false);
			toolBar.repaint();

			log.info("navigationPane.navigate,message = " + message);
			navigationPane.navigate(message);

			// 调整各面板的显示与否
			String path = (String) e.getCurValue();
			int level = PercNodeHelper.getPathLevel(path);
			int oldLevel = PercNodeHelper.getPathLevel((String) e
					.getOldValue());

			log.info("flag = " + flag + ",ballisSame = " + ballisSame
					+ ",path = " + path + ",level = " + level
					+ ",oldLevel = " + oldLevel);

			// Worked cases: direct navigation to level 1 on the desktop ball coming from level 3
			// shows toolbar and table, coming from level 2 shows only the toolbar's left bar, and
			// from any other level shows neither. Non-direct navigation to level 1 hides both.
			if (flag && level == 1) {
				if (ballisSame) {
					if (oldLevel == 3) {
						toolBar.setVisible(true);
						dataShowPane.setVisible(true);
					} else if (oldLevel == 2) {
						toolBar.setVisible(true);
						toolBar.leftBarVisible();
						dataShowPane.setVisible(false);
					} else {
						toolBar.setVisible(false);
						dataShowPane.setVisible(false);
					}
				} else {
					toolBar.setVisible(false);
					dataShowPane.setVisible(false);
				}
			} else if (!flag && level == 1) {
				toolBar.setVisible(false);
				dataShowPane.setVisible(false);
			} else if (level == 2) {
				toolBar.setVisible(true);
				toolBar.leftBarVisible();
				dataShowPane.setVisible(false);
			} else if (level == 3) {
				toolBar.setVisible(true);
				toolBar.leftBarVisible();
			}
		} else if (fieldName.equals("curView")) {
			log.info("fieldName = curView");
			curTable = dataShowPane.getSelectedTable();
			// Semantic dimensions skip the menu and toolbar refresh for the selected views.
			if (!PercNodeHelper.isSementicDimension(model.getPath())) {
				frame.getBusinessController().changeMenuAndToolBar(
						curTable.getSelectedIsViews());
			}
			// The new value is an int view type: 0 picks the list icon, 12 the big icon and 11 the
			// small icon. Any other value leaves the current icon in place.
			int type = (Integer) e.getCurValue();
			java.awt.Image icon = null;
			if (type == 0) // 列表视图
				icon = UIAdapterUtil.getInstance().getGlobalImage(
						"/basic/widget/listicon.png");
			else if (type == 12)
				icon = UIAdapterUtil.getInstance().getGlobalImage(
						"/basic/widget/bigicon.png");
			else if (type == 11)
				icon = UIAdapterUtil.getInstance().getGlobalImage(
						"/basic/widget/smallicon.png");
			if (icon != null) {
				toolBar.getViewSw().setButtonIcon(icon);
				toolBar.getViewSw().repaint();
			}
		} else if (fieldName.equals("label")) {
			log.info("fieldName = label");
			curTable = dataShowPane.getSelectedTable();

			if (PercNodeHelper.isLifeDimension(model.getPath())) { // 生平维度特殊处理，正常标签为默认标签
				if (model.getDefaultLabels().contains(model.getLabel())) {
					// 显示右键菜单,表头按钮
					dataShowPane.getTabbedpane().getTablist().setShowPopupMenu(true);
					dataShowPane.getTabbedpane().getTablist().getModel().setShowSetBtn(true);
				} else {
					// 不显示右键菜单，表头按钮
					dataShowPane.getTabbedpane().getTablist().setShowPopupMenu(false);
					dataShowPane.getTabbedpane().getTablist().getModel().setShowSetBtn(false);
				}
			} else { // 非生平维度不显示右键菜单和表头按钮
				dataShowPane.getTabbedpane().getTablist().setShowPopupMenu(false);
				dataShowPane.getTabbedpane().getTablist().getModel().setShowSetBtn(false);
			}

			// The header controls are set before this check, so they apply even when no table is
			// selected; only the menu refresh and the view sync need a table.
			if (curTable == null) {
				return;
			}
			if (!PercNodeHelper.isSementicDimension(model.getPath())) {
				frame.getBusinessController().changeMenuAndToolBar(
						curTable.getSelectedIsViews());
			}

			int type = curTable.getCurrentViewType();
			// Copies the selected table's view type into the model, so the current view follows
			// the table shown for the new label.
			model.setCurView(type);
		} else if (fieldName.equals("addIsView")) {
		} else if (fieldName.equals("updateIsView")) {
		} else if (fieldName.equals("deleteIsView")) {
		} else if (fieldName.equals("selectedIsViews")) {
		}
	}

	/**
	 * Clears the search text, then sets toolbar buttons for the path. Semantic dimensions disable
	 * everything. Outside the current time period, only export and share stay enabled. The
	 * selection then narrows them as changeMenuAndToolBar does.
	 */
	private void changeButtonEnable(String path) {
		toolBar.getSearchField().setText("");
		if (PercNodeHelper.isSementicDimension(path)) {
			toolBar.setAllButtonEnabled(false);
		} else if (ExplorerUtil.isCurrentTimePeriod()) {
			toolBar.setAllButtonEnabled(true);
			String dformat = InfoSnippetHelper.getEnableUnstrucTypes(model.getIstpl());
			List<String> types = ExplorerUtil.getNewActionTypes(dformat);
			// A node with a non-empty type setting but no matching action types loses its add
			// button; otherwise the toolbar is cleared and rebuilt.
			if (dformat != null && !dformat.equals("") && (types == null || types.isEmpty())) { // 未配置的节点
				toolBar.getContentPanel().remove(toolBar.getAddIsp());
			} else { // 配置的节点
				toolBar.clearToolBar();
				toolBar.resetToolBar();
			}

			toolBar.getAddSerialno().setEnabled(model.isCanSerialno());
			toolBar.getAddVersion().setEnabled(model.isCanVersion());
		} else {
			toolBar.getAddSerialno().setEnabled(false);
			toolBar.getAddVersion().setEnabled(false);
			toolBar.getAddIsp().setEnabled(false);
			toolBar.getCopy().setEnabled(false);
			toolBar.getDelete().setEnabled(false);
			toolBar.getExport().setEnabled(true);
			toolBar.getImpor().setEnabled(false);
			toolBar.getMove().setEnabled(false);
			toolBar.getShare().setEnabled(true);
		}
		frame.getBusinessController().changeMenuAndToolBar(frame.getBusinessController().getSelected());
	}

	public void brforeAnimation(AnimationEvent event) {
	}

	public void afterAnimation(AnimationEvent event) {
		// Only the AFTER_GOALONG animation triggers loading; other animation IDs are ignored.
		if (event.getAnimationID() == AnimationEvent.AFTER_GOALONG) {
			log.info("afterAnimation:second to third level page Animation ");
			model.setPath(model.getPath());
			frame.getWaiting().getModel().setTips(UIAdapterUtil.getInstance().getLocalString("Pips_UIController_OWaitingTip"));
			// The waiting overlay is shown now, and the load is queued with invokeLater so it runs
			// after this callback returns on the event thread. The task hides the overlay again as
			// its last step.
			frame.getWaiting().setVisible(true);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					frame.getWaiting().getModel().setTips(UIAdapterUtil.getInstance().getLocalString("Pips_UIController_OWaitingTip"));
					dataShowPane.loadData(model.getPath());
					
					navigationPane.reFillSecondCircleElements();
					dataShowPane.setVisible(true);
					toolBar.setVisible(true);
					toolBar.allAreaVisible(); // 动画后显示全部区域
					// Runs after the toolbar is made fully visible, since it may remove or rebuild
					// toolbar buttons.
					changeButtonEnable(model.getPath());
					
					frame.getWaiting().setVisible(false);
				}
			});
		}
	}

	@Override
	public void brforeBallAnimation(PerceptBallAnimationEvent pbae) {
		log.info("brforeBallAnimation,Dimension switch Animation");
		PerceptBallModel.ElementState state = this.navigationPane.getBall().getState();
		String path = null;
		// OUT uses the ball's out category and IN its in category; any other state leaves path
		// null and returns without changes.
		if (state.equals(PerceptBallModel.ElementState.OUT)) {
			path = ExplorerUtil.getCategary(this.navigationPane.getBall()
					.getOutCategory());
		} else if (state.equals(PerceptBallModel.ElementState.IN)) {
			path = ExplorerUtil.getCategary(this.navigationPane.getBall()
					.getInCategory());
		}
		if (path == null)
			return;

		uimodel.changeBackground(path);
		// paintImmediately repaints synchronously, so the new background is drawn before the ball
		// animation continues rather than on a later queued repaint.
		navigationPane.getBackgroundPane().paintImmediately(0, 0,
				navigationPane.getBackgroundPane().getWidth(),
				navigationPane.getBackgroundPane().getHeight());
	}

	@Override
	public void afterBallAnimation(PerceptBallAnimationEvent pbae) {
	}

}
