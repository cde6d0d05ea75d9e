/*
 * Hosts the navigation area: a gradient background, the PerceptBall and two Circle layers, all
 * absolutely positioned by doLayout and layoutCircles from the model's current path level.
 * navigate() picks an animation ID from the old and new path levels, then on the EDT re-lays and
 * refills both circles and starts a fade-in Animation. Its done() clears ExplorerUIModel.running
 * and the UI model's direct flag before notifying listeners. At most one fade runs at a time; a
 * newer navigation stops the older one.
 */
package com.dordenia.app.explorer.percept.comp;

import com.dordenia.app.explorer.data.entity.Percnode;
import com.dordenia.app.explorer.data.helper.PercNodeHelper;
import com.dordenia.app.explorer.percept.animation.Animation;
import com.dordenia.app.explorer.percept.apputil.ISEditorPathReader;
import com.dordenia.app.explorer.percept.element.DordeniaPercNode;
import com.dordenia.app.explorer.percept.event.AnimationEvent;
import com.dordenia.app.explorer.percept.event.AnimationListener;
import com.dordenia.app.explorer.percept.model.ExplorerModel;
import com.dordenia.app.explorer.percept.model.ExplorerUIModel;
import com.dordenia.app.explorer.percept.model.PerceptType;
import com.dordenia.app.explorer.percept.view.NavigationPanel;
import com.dordenia.app.explorer.widget.ball.PerceptBall;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * 感知结构的导航区：背景、中间的感知球、左半圆（当前节点及同级）和右半圆（子节点）。
 * 第三级页面时导航区收到左侧一栏，右侧留给信息片列表。
 * 每次切换路径先排好两个半圆，再以淡入动画显示，动画结束后清除ExplorerUIModel.running
 * 并通知动画监听者：到达第三级为AFTER_GOALONG，回到上级为AFTER_GOBACK，其余为AFTER_SWITCH。
 */
public class AnimationPane extends NavigationPanel {

	private static final long serialVersionUID = 1L;

	protected static Logger log = OriLog.getLogger(AnimationPane.class);

	/** 切换动画的时长（毫秒） */
	public static int duration = 300;

	/** 第三级页面时导航栏所占的宽度比例 */
	public static final double LEVEL3_RATIO = 0.3;

	/**
	 * Shared with both circles, which read the same model for their nodes and colours.
	 */
	private ExplorerModel model;

	private JComponent backgroundPane;

	private PerceptBall ball;

	private FirstCircle firstCircle;

	private SecondCircle secondCircle;

	private List<AnimationListener> animationListeners = new ArrayList<AnimationListener>();

	/**
	 * The fade started by the last navigate call; kept only so the next navigation can stop it.
	 */
	private Animation current;

	/**
	 * A null layout leaves all placement to doLayout. The left circle starts hidden and is shown
	 * by reFillFirstCircleElements once the path is deeper than level one.
	 */
	public AnimationPane(ExplorerModel model) {
		this.model = model;
		setLayout(null);
		setOpaque(false);
		backgroundPane = new JComponent() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				paintDimensionBackground((Graphics2D) g, getWidth(), getHeight());
			}
		};
		ball = new PerceptBall();
		firstCircle = new FirstCircle(model);
		secondCircle = new SecondCircle(model);
		// 先加的在上层：球在两个半圆之上，背景在最下
		add(ball);
		add(firstCircle);
		add(secondCircle);
		add(backgroundPane);
		firstCircle.setVisible(false);
	}

	/**
	 * Paints a vertical top-to-bottom gradient whose colour pair depends on the UI model's
	 * background name; any name other than the two checked gets the green pair.
	 */
	private void paintDimensionBackground(Graphics2D g2, int w, int h) {
		String bg = model.getUimodel().getBackground();
		Color top;
		Color bottom;
		if (PerceptType.INFORMATION_CATEGORY.getName().equals(bg)) {
			top = new Color(40, 120, 190);
			bottom = new Color(15, 70, 130);
		} else if (PerceptType.SEMANTIC_CONCEPT.getName().equals(bg)) {
			top = new Color(200, 130, 70);
			bottom = new Color(140, 80, 40);
		} else {
			top = new Color(30, 160, 120);
			bottom = new Color(10, 100, 75);
		}
		g2.setPaint(new GradientPaint(0, 0, top, 0, h, bottom));
		g2.fillRect(0, 0, w, h);
	}

	@Override
	public void doLayout() {
		int w = getWidth();
		int h = getHeight();
		// The background and both circles cover the whole pane, so mouse coordinates are the same
		// in each and events can be forwarded between them unchanged.
		backgroundPane.setBounds(0, 0, w, h);
		firstCircle.setBounds(0, 0, w, h);
		secondCircle.setBounds(0, 0, w, h);
		layoutCircles();
	}

	/**
	 * 按当前层级排球与两个半圆
	 */
	private void layoutCircles() {
		int w = getWidth();
		int h = getHeight();
		// Before the first real layout the size is zero; returning early avoids a zero radius.
		if (w <= 0 || h <= 0) {
			return;
		}
		int level = currentLevel();
		double cx;
		double cy = h / 2.0;
		double r;
		// At level three or deeper both arcs share one circle squeezed into the left strip. For
		// example, at 1000×600: navW = 300, r = min(210, 252) = 210, cx = 45, and each arc runs
		// -70..70.
		if (level >= 3) {
			double navW = w * LEVEL3_RATIO;
			r = Math.min(navW * 0.7, h * 0.42);
			cx = navW * 0.15;
			firstCircle.setArc(cx, cy, r, -70, 70);
			secondCircle.setArc(cx, cy, r, -70, 70);
		} else {
			// Shallower levels centre the ball a little left of middle. For example, at 1000×600:
			// r = 216, cx = 420, the left arc spans 110..250 at radius 162 and the right arc spans
			// -75..75 at radius 216.
			r = Math.min(w, h) * 0.36;
			cx = w * 0.42;
			firstCircle.setArc(cx, cy, r * 0.75, 110, 250);
			secondCircle.setArc(cx, cy, r, -75, 75);
		}
		// The ball is sized from the radius and clamped to 40..160: r = 216 gives 129.6, cut to
		// 129.
		int ballSize = (int) Math.max(40, Math.min(r * 0.6, 160));
		ball.setBounds((int) (cx - ballSize / 2.0), (int) (cy - ballSize / 2.0), ballSize, ballSize);
	}

	private int currentLevel() {
		String path = model.getPath();
		// A null path or "root" counts as level one.
		if (path == null || "root".equals(path)) {
			return 1;
		}
		return PercNodeHelper.getPathLevel(path);
	}

	/**
	 * 从旧路径切换到新路径：重排两个半圆，淡入后通知监听者
	 */
	@Override
	public void navigate(HashMap<String, String> message) {
		final String oldPath = message.get("oldValue");
		final String newPath = message.get("newValue");
		final int newLevel = PercNodeHelper.getPathLevel(newPath);
		// An old path of null or "root" counts as level 0, so leaving root never yields
		// AFTER_GOBACK.
		final int oldLevel = oldPath == null || "root".equals(oldPath) ? 0 : PercNodeHelper.getPathLevel(oldPath);
		final int animationID;
		// Any target at level three or deeper is AFTER_GOALONG. Going from level 2 to level 1
		// under the same root is AFTER_GOBACK. Other moves, such as level 1 to 2 or a change of
		// root, are AFTER_SWITCH.
		if (newLevel >= 3) {
			animationID = AnimationEvent.AFTER_GOALONG;
		} else if (newLevel < oldLevel && PercNodeHelper.getRootName(newPath).equals(PercNodeHelper.getRootName(oldPath))) {
			animationID = AnimationEvent.AFTER_GOBACK;
		} else {
			animationID = AnimationEvent.AFTER_SWITCH;
		}
		log.info("navigate from " + oldPath + " to " + newPath + ", animation " + animationID);
		// All UI work happens in this Runnable, which runs on the EDT either directly or through
		// invokeLater.
		Runnable start = new Runnable() {
			public void run() {
				fireBefore(animationID);
				PerceptType type = PerceptType.getPerceptType(PercNodeHelper.getRootName(newPath));
				if (type != null) {
					ball.setCutCategory(type.name());
				}
				// 第一级页面显示整个球，点球壳换维度；更深时球缩成图标，点它回到第一级
				ball.getModel().setIcon(newLevel > 1);
				// These calls read model.getPath(), not newPath, so they rely on the model already
				// holding the new path.
				layoutCircles();
				reFillFirstCircleElements();
				reFillSecondCircleElements();
				backgroundPane.repaint();
				// A stopped animation never reaches done(), so its running reset and after-event
				// are skipped; the new animation's done() provides them.
				if (current != null) {
					// 新的切换取代未完成的动画
					current.stop();
				}
				// Frames every 30 ms fade both circles from transparent to opaque; with the
				// default 300 ms this is about ten frames.
				current = new Animation(duration, 30) {
					@Override
					protected void step(float progress) {
						firstCircle.setAlpha(progress);
						secondCircle.setAlpha(progress);
					}

					@Override
					protected void done() {
						ExplorerUIModel.running = false;
						model.getUimodel().setDirect(false);
						fireAfter(animationID);
					}
				};
				current.start();
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			start.run();
		} else {
			SwingUtilities.invokeLater(start);
		}
	}

	/**
	 * 左半圆：当前节点的同级节点（第一级时不显示）
	 */
	public void reFillFirstCircleElements() {
		String path = model.getPath();
		int level = currentLevel();
		// Entry level-1 of model.getNodes() is treated as the parent whose children fill this
		// circle; the current path is marked selected among them.
		if (path == null || "root".equals(path) || level <= 1) {
			firstCircle.setNodes(null, null);
			firstCircle.setVisible(false);
			return;
		}
		Percnode parent = model.getNodes().get(level - 1);
		firstCircle.setNodes(toNodes(parent), path);
		firstCircle.setVisible(true);
	}

	/**
	 * 右半圆：当前节点的子节点（第三级时不显示，第三级的内容在列表中）
	 */
	public void reFillSecondCircleElements() {
		String path = model.getPath();
		int level = currentLevel();
		// With no path the circle is emptied, but its visibility is left as it was.
		if (path == null || "root".equals(path)) {
			secondCircle.setNodes(null, null);
			return;
		}
		Percnode node = model.getNodes().get(level);
		secondCircle.setNodes(toNodes(node), null);
		// The children are still loaded at level three; the circle is only hidden there.
		secondCircle.setVisible(level < 3);
	}

	private List<DordeniaPercNode> toNodes(Percnode node) {
		// A null node, or one without configs, yields an empty list, so setNodes gets a list it
		// can iterate.
		if (node == null || node.getConfigs() == null) {
			return new ArrayList<DordeniaPercNode>();
		}
		return ISEditorPathReader.getInstance().getDordeniaPercNodes(node);
	}

	public void addAnimationListener(AnimationListener l) {
		animationListeners.add(l);
	}

	public void removeAnimationListener(AnimationListener l) {
		animationListeners.remove(l);
	}

	private void fireBefore(int id) {
		AnimationEvent e = new AnimationEvent(this, id);
		// Listeners are iterated over a copy, so a listener may add or remove listeners while the
		// event is fired.
		for (AnimationListener l : new ArrayList<AnimationListener>(animationListeners)) {
			l.brforeAnimation(e);
		}
	}

	private void fireAfter(int id) {
		AnimationEvent e = new AnimationEvent(this, id);
		for (AnimationListener l : new ArrayList<AnimationListener>(animationListeners)) {
			l.afterAnimation(e);
		}
	}

	public ExplorerModel getModel() {
		return model;
	}

	public PerceptBall getBall() {
		return ball;
	}

	public FirstCircle getFirstCircle() {
		return firstCircle;
	}

	public SecondCircle getSecondCircle() {
		return secondCircle;
	}

	public JComponent getBackgroundPane() {
		return backgroundPane;
	}
}
