/*
 * Draws a facet ball whose core shows the current facet and whose two shell halves show the other
 * two, and turns clicks into ActionEvents while the host decides whether to switch. A shell click
 * holds the chosen facet in pendingOut only while the action is dispatched, so a listener that
 * calls setCutCategory inside actionPerformed gets an OUT switch, and any other call counts as IN.
 * setCutCategory stores direction and end facets in the model, notifies before, changes the facet,
 * and lets TweenManager drive timed repaints that blend colours and turn the shell before
 * notifying after.
 */
package com.dordenia.app.explorer.widget.ball;

import com.dordenia.app.explorer.widget.ball.model.PerceptBallModel;
import com.dordenia.app.explorer.widget.ball.model.PerceptBallModel.ElementState;
import com.dordenia.framework.widget.basic.event.PerceptBallAnimationEvent;
import com.dordenia.framework.widget.basic.event.PerceptBallAnimationListener;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * 感知球：球心显示当前切面（生活内容、信息类别、语义概念之一，取感知类型的常量名），
 * 球壳分成上下两半，各是另外两个切面。
 * 点球壳发出id为0的ActionEvent，命令为所点切面的常量名；球缩成图标时（不在第一级页面）
 * 点球发出id为2的ActionEvent（回到本维度第一级）。
 * 切面改变时播放切换动画，前后通知PerceptBallAnimationListener：从球壳点出的为OUT，
 * 由导航换入的为IN。
 */
public class PerceptBall extends JComponent {

	private static final long serialVersionUID = 1L;

	protected static Logger log = OriLog.getLogger(PerceptBall.class);

	/** 三个切面，按球壳上的次序 */
	private static final String[] CATEGORIES = { "LIFE_CONTENT", "INFORMATION_CATEGORY", "SEMANTIC_CONCEPT" };

	private static final String[] CATEGORY_NAMES = { "生活内容", "信息类别", "语义概念" };

	private static final Color[] CATEGORY_COLORS = { new Color(30, 160, 120), new Color(40, 120, 190),
			new Color(200, 130, 70) };

	/** 切换动画的时长（毫秒） */
	public static int duration = 400;

	private static PerceptBall desktopBall;

	private PerceptBallModel model;

	private TweenManager tweenManager = new TweenManager();

	private List<ActionListener> actionListeners = new ArrayList<ActionListener>();

	private List<PerceptBallAnimationListener> animationListeners = new ArrayList<PerceptBallAnimationListener>();

	/** 从球壳上点出、等待导航换入的切面 */
	private String pendingOut;

	/** 动画中旧的切面 */
	private String fromCategory;

	public PerceptBall() {
		model = new PerceptBallModel();
		setOpaque(false);
		model.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				repaint();
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				procMouseClicked(e.getX(), e.getY());
			}
		});
	}

	/**
	 * 桌面的感知球（不在任何窗口里），资源管理器据此判断当前的球是否与桌面一致
	 */
	public static synchronized PerceptBall getDesktopBall() {
		// Created lazily once; synchronized so two threads cannot each create one.
		if (desktopBall == null) {
			desktopBall = new PerceptBall();
		}
		return desktopBall;
	}

	public PerceptBallModel getModel() {
		return model;
	}

	public TweenManager getTweenManager() {
		return tweenManager;
	}

	public String getCutCategory() {
		return model.getCutCategory();
	}

	/**
	 * 换到另一个切面：与当前相同时不动；否则定下动画方向后播放切换动画
	 */
	public void setCutCategory(String category) {
		String old = model.getCutCategory();
		// A null or unchanged facet starts no animation and notifies nobody.
		if (category == null || category.equals(old)) {
			return;
		}
		// With LIFE_CONTENT shown, a click on the lower half offers SEMANTIC_CONCEPT; a listener
		// that switches to it during that dispatch gets OUT with out SEMANTIC_CONCEPT and in
		// LIFE_CONTENT.
		if (category.equals(pendingOut)) {
			model.setState(ElementState.OUT);
			model.setOutCategory(category);
			model.setInCategory(old);
		} else {
			model.setState(ElementState.IN);
			model.setInCategory(category);
			model.setOutCategory(old);
		}
		pendingOut = null;
		fromCategory = old;
		log.info("ball switch " + old + " -> " + category + ", " + model.getState());
		// Direction and end facets are stored before listeners run, so brforeBallAnimation can
		// read them while the model still holds the old facet.
		fireBefore();
		model.setCutCategory(category);
		tweenManager.start(new Runnable() {
			public void run() {
				// The old facet is cleared before afterBallAnimation, so listeners and painting
				// see the finished state; getRunning is already false here.
				fromCategory = null;
				repaint();
				fireAfter();
			}
		});
	}

	public ElementState getState() {
		return model.getState();
	}

	public String getOutCategory() {
		return model.getOutCategory();
	}

	public String getInCategory() {
		return model.getInCategory();
	}

	public void addActionListener(ActionListener l) {
		actionListeners.add(l);
	}

	public void removeActionListener(ActionListener l) {
		actionListeners.remove(l);
	}

	public void addPerceptBallAnimationListener(PerceptBallAnimationListener l) {
		animationListeners.add(l);
	}

	public void removePerceptBallAnimationListener(PerceptBallAnimationListener l) {
		animationListeners.remove(l);
	}

	/**
	 * 点在图标上回第一级（id 2）；点在球壳上换切面（id 0）；点在球心或球外不作处理
	 */
	protected void procMouseClicked(int x, int y) {
		// Clicks during an animation are dropped, so a second shell switch cannot start
		// mid-animation.
		if (tweenManager.getRunning()) {
			return;
		}
		double r = radius();
		double dx = x - getWidth() / 2.0;
		double dy = y - getHeight() / 2.0;
		double dist = Math.sqrt(dx * dx + dy * dy);
		if (dist > r) {
			return;
		}
		// As an icon the whole ball is one button: any click inside it fires id 2 with the current
		// facet.
		if (model.getIcon()) {
			fireAction(2, model.getCutCategory());
			return;
		}
		// The core, inside 62% of the radius, does nothing.
		if (dist < coreRadius()) {
			return;
		}
		String[] others = otherCategories(model.getCutCategory());
		// Above the centre offers the first other facet, below it the second, matching the painted
		// halves.
		String target = dy < 0 ? others[0] : others[1];
		pendingOut = target;
		fireAction(0, target);
		// Reset right after dispatch, so only a setCutCategory call made synchronously by a
		// listener sees it.
		pendingOut = null;
	}

	private void fireAction(int id, String command) {
		ActionEvent e = new ActionEvent(this, id, command);
		// A copy is iterated so listeners may add or remove listeners while being notified.
		for (ActionListener l : new ArrayList<ActionListener>(actionListeners)) {
			l.actionPerformed(e);
		}
	}

	private void fireBefore() {
		PerceptBallAnimationEvent e = new PerceptBallAnimationEvent(this);
		for (PerceptBallAnimationListener l : new ArrayList<PerceptBallAnimationListener>(animationListeners)) {
			l.brforeBallAnimation(e);
		}
	}

	private void fireAfter() {
		PerceptBallAnimationEvent e = new PerceptBallAnimationEvent(this);
		for (PerceptBallAnimationListener l : new ArrayList<PerceptBallAnimationListener>(animationListeners)) {
			l.afterBallAnimation(e);
		}
	}

	/** 当前切面之外的两个切面，按次序 */
	private static String[] otherCategories(String cut) {
		String[] others = new String[2];
		int n = 0;
		for (String c : CATEGORIES) {
			// The n < 2 guard caps the result when cut matches no facet; the first two are then
			// returned.
			if (!c.equals(cut) && n < 2) {
				others[n++] = c;
			}
		}
		return others;
	}

	private static int indexOf(String category) {
		for (int i = 0; i < CATEGORIES.length; i++) {
			if (CATEGORIES[i].equals(category)) {
				return i;
			}
		}
		// Unknown facets fall back to index 0 and paint with the first name and colour.
		return 0;
	}

	private double radius() {
		// Half the shorter side less one pixel, e.g. 100 by 80 gives 39.
		return Math.min(getWidth(), getHeight()) / 2.0 - 1;
	}

	private double coreRadius() {
		// As an icon the core fills the ball, leaving no shell.
		return model.getIcon() ? radius() : radius() * 0.62;
	}

	private static Color blend(Color a, Color b, float t) {
		// Linear mix per channel; halfway between (30,160,120) and (40,120,190) gives
		// (35,140,155).
		return new Color((int) (a.getRed() + (b.getRed() - a.getRed()) * t),
				(int) (a.getGreen() + (b.getGreen() - a.getGreen()) * t),
				(int) (a.getBlue() + (b.getBlue() - a.getBlue()) * t));
	}

	@Override
	protected void paintComponent(Graphics g) {
		double r = radius();
		// Nothing is painted when the shorter side is 6 pixels or less.
		if (r <= 2) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		double cx = getWidth() / 2.0;
		double cy = getHeight() / 2.0;
		float p = tweenManager.getProgress();
		String cut = model.getCutCategory();
		Color coreColor = CATEGORY_COLORS[indexOf(cut)];
		// During an animation the core colour fades from the old facet's colour to the new one
		// with progress.
		if (fromCategory != null) {
			coreColor = blend(CATEGORY_COLORS[indexOf(fromCategory)], coreColor, p);
		}
		if (!model.getIcon()) {
			// 球壳：两半各为另一个切面，动画中随进度转过半圈
			String[] others = otherCategories(cut);
			// At progress 0 the shell is turned half a turn, so its halves start swapped, and it
			// comes to rest at 1.
			double turn = fromCategory == null ? 0 : 180 * (1 - p);
			for (int i = 0; i < 2; i++) {
				// Arc angles run counterclockwise from three o'clock, so the half starting at 0 is
				// the upper one that the click test maps to others[0].
				Arc2D arc = new Arc2D.Double(cx - r, cy - r, 2 * r, 2 * r, (i == 0 ? 0 : 180) + turn, 180, Arc2D.PIE);
				g2.setColor(CATEGORY_COLORS[indexOf(others[i])].brighter());
				g2.fill(arc);
			}
			int size = (int) (r * 0.2);
			// Shell labels are 20% of the radius and are dropped below 8 points or while
			// animating.
			if (size >= 8 && fromCategory == null) {
				g2.setFont(new Font(Font.DIALOG, Font.PLAIN, size));
				FontMetrics fm = g2.getFontMetrics();
				g2.setColor(Color.WHITE);
				double ring = (r + coreRadius()) / 2;
				for (int i = 0; i < 2; i++) {
					String name = CATEGORY_NAMES[indexOf(others[i])];
					double ty = i == 0 ? cy - ring : cy + ring;
					g2.drawString(name, (float) (cx - fm.stringWidth(name) / 2.0),
							(float) (ty + (fm.getAscent() - fm.getDescent()) / 2.0));
				}
			}
			g2.setColor(new Color(255, 255, 255, 160));
			g2.draw(new Ellipse2D.Double(cx - r, cy - r, 2 * r, 2 * r));
		}
		double rc = coreRadius();
		g2.setColor(coreColor);
		g2.fill(new Ellipse2D.Double(cx - rc, cy - rc, 2 * rc, 2 * rc));
		g2.setColor(new Color(255, 255, 255, 200));
		g2.draw(new Ellipse2D.Double(cx - rc, cy - rc, 2 * rc, 2 * rc));
		// The core label is 36% of the core radius and shown from 8 points; a core radius of 31
		// gives 11.
		int size = (int) (rc * 0.36);
		if (size >= 8) {
			String name = CATEGORY_NAMES[indexOf(cut)];
			g2.setFont(new Font(Font.DIALOG, Font.BOLD, size));
			FontMetrics fm = g2.getFontMetrics();
			g2.setColor(Color.WHITE);
			g2.drawString(name, (float) (cx - fm.stringWidth(name) / 2.0), (float) (cy + (fm.getAscent() - fm.getDescent()) / 2.0));
		}
		g2.dispose();
	}

	/**
	 * 切换动画的计时：进度从0到1，运行中getRunning()为真，结束后调用给定的收尾
	 */
	public class TweenManager {

		private Timer timer;

		private long startTime;

		/**
		 * Starts at 1 so an idle ball paints the finished state.
		 */
		private float progress = 1f;

		public boolean getRunning() {
			return timer != null;
		}

		public float getProgress() {
			return progress;
		}

		void start(final Runnable done) {
			// A running timer is stopped without running its completion, and the new animation
			// takes over.
			if (timer != null) {
				timer.stop();
			}
			progress = 0f;
			startTime = System.currentTimeMillis();
			timer = new Timer(30, null);
			timer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Progress is elapsed wall time over duration, capped at 1, so late ticks skip
					// ahead rather than slow down; 200 ms into 400 gives 0.5.
					progress = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) duration);
					repaint();
					if (progress >= 1f) {
						// The timer is cleared before the callback, so getRunning is false inside
						// it.
						timer.stop();
						timer = null;
						done.run();
					}
				}
			});
			timer.start();
		}
	}
}
