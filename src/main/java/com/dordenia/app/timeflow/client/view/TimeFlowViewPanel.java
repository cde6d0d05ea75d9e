/*
 * Lays out the time-flow workspace on a layered pane. The time axis and scale sit on top, with the
 * scrollable time area below them on the default layer. A search pane, hidden at first, sits on
 * the palette layer above. setTimeFlowController registers the controller as listener of the axis,
 * scale and area and hands it the search pane. The three on...Changed methods take model change
 * events and push their values into the axis and the area.
 */
package com.dordenia.app.timeflow.client.view;

import com.dordenia.app.timeflow.client.comp.glasspane.AnimationGlassPane;
import com.dordenia.app.timeflow.client.comp.search.SearchPane;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeAreaContentPanel;
import com.dordenia.app.timeflow.client.comp.timeareacontentpanel.TimeFlowISNode;
import com.dordenia.app.timeflow.client.comp.timeaxis.TimeAxis;
import com.dordenia.app.timeflow.client.comp.timescale.TimeScale;
import com.dordenia.app.timeflow.client.controller.TimeFlowController;
import com.dordenia.app.timeflow.client.model.TimeFlowModelChangeEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * 时间流的工作区：上方时间轴和时间刻度，中间时间区域，右侧搜索面板（搜索时显示）
 */
public class TimeFlowViewPanel extends JLayeredPane {

	private static final long serialVersionUID = 1L;

	private final TimeFlowView mMainView;
	private final TimeAxis mTimeAxis = new TimeAxis();
	private final TimeScale mTimeScale = new TimeScale();
	private final TimeAreaContentPanel mTimeAreaINodePanel = new TimeAreaContentPanel();
	private final SearchPane mSearchPane = new SearchPane();
	private final JPanel mainPane = new JPanel(new BorderLayout());
	private AnimationGlassPane animationGlassPane;
	private TimeFlowController controller;
	private boolean sleep;

	public TimeFlowViewPanel(Dimension size, TimeFlowView view) {
		this.mMainView = view;
		setPreferredSize(size);
		setSize(size);
		JPanel top = new JPanel(new BorderLayout());
		top.setBackground(new Color(0xF4, 0xF6, 0xF8));
		top.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0xDD, 0xDD, 0xDD)));
		top.add(mTimeAxis, BorderLayout.CENTER);
		top.add(mTimeScale, BorderLayout.EAST);
		mainPane.add(top, BorderLayout.NORTH);
		mainPane.add(new JScrollPane(mTimeAreaINodePanel), BorderLayout.CENTER);
		add(mainPane, JLayeredPane.DEFAULT_LAYER);
		mSearchPane.setVisible(false);
		add(mSearchPane, JLayeredPane.PALETTE_LAYER);
	}

	/**
	 * JLayeredPane has no layout manager, so bounds are set here. The main pane fills everything.
	 * The search pane takes the right side below a 40-pixel strip, at most 520 wide and at least
	 * 100 high. At 1200 × 800 it gets (680, 40, 520, 760); at 800 wide, its width is 400.
	 */
	@Override
	public void doLayout() {
		int w = getWidth();
		int h = getHeight();
		mainPane.setBounds(0, 0, w, h);
		int sw = Math.min(520, w / 2);
		mSearchPane.setBounds(w - sw, 40, sw, Math.max(100, h - 40));
	}

	public TimeFlowView getMainView() {
		return mMainView;
	}

	public void setAnimationGlassPane(AnimationGlassPane pane) {
		this.animationGlassPane = pane;
	}

	public AnimationGlassPane getAnimationGlassPane() {
		return animationGlassPane;
	}

	/**
	 * 把控制器挂到时间轴、刻度、时间区域和搜索面板上，随后（视图装好之后）显示当前时间窗
	 */
	public void setTimeFlowController(final TimeFlowController ctrl) {
		this.controller = ctrl;
		mTimeAxis.addChangeListener(ctrl);
		mTimeScale.addChangeListener(ctrl);
		mTimeAreaINodePanel.addChangeListener(ctrl);
		mTimeAreaINodePanel.setController(ctrl, new TimeFlowISNode.NodeActionListener() {
			public void openNode(TimeFlowISNode node) {
				ctrl.showTimeFlowIS(node);
			}

			public void changeMarkedState(TimeFlowISNode node) {
				ctrl.changeMarkedState(node);
			}
		});
		mSearchPane.setController(ctrl);
		ctrl.setQueryPane(mSearchPane);
		// Queued on the event thread so that the first change event and the start of auto flow run
		// only after the current work has finished.
		SwingUtilities.invokeLater(() -> {
			mTimeAxis.fireChange();
			mTimeAxis.startAutoFlowing();
		});
	}

	/**
	 * 休眠时停止自动流动
	 */
	public void setSleep(boolean sleep) {
		this.sleep = sleep;
		if (sleep) {
			mTimeAxis.stopAutoFlowing();
		} else {
			mTimeAxis.startAutoFlowing();
		}
	}

	public boolean isSleep() {
		return sleep;
	}

	/**
	 * 数据变化可能来自其他线程，重画放到事件线程中
	 */
	public void refreshData() {
		if (!SwingUtilities.isEventDispatchThread()) {
			// The same call is re-posted and this one returns, so reload only ever runs on the
			// event thread.
			SwingUtilities.invokeLater(this::refreshData);
			return;
		}
		mTimeAreaINodePanel.reload();
	}

	public SearchPane getmSearchPane() {
		return mSearchPane;
	}

	public TimeAreaContentPanel getmTimeAreaINodePanel() {
		return mTimeAreaINodePanel;
	}

	public TimeAxis getmTimeAxis() {
		return mTimeAxis;
	}

	public TimeScale getmTimeScale() {
		return mTimeScale;
	}

	/**
	 * Expects an event from the granularity setter. Any other event carries null here, which is
	 * passed to the axis as it is.
	 */
	public void onTimeScaleChanged(TimeFlowModelChangeEvent e) {
		mTimeAxis.setTimeScale(e.getlTimeGranular());
	}

	/**
	 * The controller's current date is set to the window start before the area receives the new
	 * window. Events of other kinds hold null window values.
	 */
	public void onTimeAxisChanged(TimeFlowModelChangeEvent e) {
		if (controller != null) {
			controller.setCurrentDate(e.getDtTimeWindowStart());
		}
		mTimeAreaINodePanel.setWindow(e.getDtTimeWindowStart(), e.getDtTimeWindowEnd());
	}

	/**
	 * Passes on the selected time, which is null when the event is not a selection change.
	 */
	public void onTimeAreaINodePanelChanged(TimeFlowModelChangeEvent e) {
		mTimeAreaINodePanel.setSelectedDate(e.getTime());
	}
}
