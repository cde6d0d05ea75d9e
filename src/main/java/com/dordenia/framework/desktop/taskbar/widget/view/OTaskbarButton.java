/*
 * A Swing panel for a taskbar button that keeps its state in OTaskbarButtonModel and is painted by
 * the UI registered under "OTaskbarButtonUI". init wires one OTaskbarButtonController as mouse
 * listener, motion listener and model change listener, so model setters that fire events reach the
 * controller. startBlink launches a thread that runs the blink loop until the model's counter
 * reaches BLINK_END. Most property accessors forward to the model.
 */
package com.dordenia.framework.desktop.taskbar.widget.view;

import com.dordenia.framework.base.view.DordeniaBasePanel;
import com.dordenia.framework.desktop.taskbar.widget.controller.OTaskbarButtonController;
import com.dordenia.framework.desktop.taskbar.widget.model.OTaskbarButtonModel;
import com.dordenia.framework.desktop.taskbar.widget.plaf.OTaskbarButtonUI;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JToolTip;

public class OTaskbarButton extends DordeniaBasePanel implements Runnable {

	private static final String uiClassID = "OTaskbarButtonUI";
	private static final long serialVersionUID = -6497888280847098839L;

	private OTaskbarButtonModel model;

	// 字体
	private FontMetrics fontMetrics;

	// 任务栏按钮控制器
	private OTaskbarButtonController controller;

	private int compWidth;

	public OTaskbarButton() {
		init();
	}

	private void init() {
		this.setLayout(null);

		// The model has to exist before the controller is wired, because setModel and
		// addChangeListener below use it.
		setModel(new OTaskbarButtonModel());

		controller = new OTaskbarButtonController();

		controller.setModel(model);
		controller.setDordeniaTaskbarButton(this);

		this.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		this.setOpaque(false);

		this.addMouseListener(controller);
		this.addMouseMotionListener(controller);
		model.addChangeListener(controller);

		// Copied once, so later changes to the model's compWidth are not seen here, and
		// setCompWidth changes only this copy.
		compWidth = model.getCompWidth();
	}

	public void run() {
		try {
			// Each pass shows images 0, 1 and 2 for blinkTime * blinkDuration[i] ms each. For
			// example, blinkTime 50 with durations {2, 2, 4} gives 100, 100 and 200 ms, or 400 ms
			// per pass; the default range of 1 to 30 makes 29 passes, about 11.6 seconds.
			while (model.getBlink() < model.getBLINK_END()) {
				model.setIcon(model.getBlinkImages()[0]);
				model.getBlinkThread().sleep(model.getBlinkTime() * model.getBlinkDuration()[0]);
				model.setIcon(model.getBlinkImages()[1]);
				model.getBlinkThread().sleep(model.getBlinkTime() * model.getBlinkDuration()[1]);
				model.setIcon(model.getBlinkImages()[2]);
				model.getBlinkThread().sleep(model.getBlinkTime() * model.getBlinkDuration()[2]);
				model.setBlink(model.getBlink() + 1);
			}
			// After the last pass it waits 500 ms and leaves image 2 as the final icon.
			model.getBlinkThread().sleep(500);
			model.setIcon(model.getBlinkImages()[2]);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each call creates a new thread and stores it on the model; a blink thread started earlier
	 * keeps running and reads the same counter.
	 */
	public void startBlink() {
		model.setBlink(model.getBLINK_START());
		model.setBlinkThread(new Thread(this));
		model.getBlinkThread().setPriority(Thread.MIN_PRIORITY);
		model.getBlinkThread().start();
	}
	
	public void setUI(OTaskbarButtonUI ui) {
		super.setUI(ui);
	}

	@Override
	public OTaskbarButtonUI getUI() {
		return (OTaskbarButtonUI) ui;
	}

	public String getUIClassID() {
		return uiClassID;
	}

	public JToolTip createToolTip() {
		// The tooltip component comes from the shared LocalResCache.
		return LocalResCache.getInstance().getTip();
	}

	@Override
	public Point getToolTipLocation(MouseEvent e) {
		Point mpt = e.getPoint();
		// Places the tooltip 22 pixels below the cursor.
		return new Point(mpt.x, mpt.y + 22);
	}

	public void setModel(OTaskbarButtonModel model) {
		this.model = model;
	}

	public OTaskbarButtonModel getModel() {
		return model;
	}

	public Color getBackColor() {
		return model.getBackColor();
	}

	public void setBackColor(Color backColor) {
		model.setBackColor(backColor);
	}

	public String getText() {
		return model.getText();
	}

	// 设置按钮上的文字
	public void setText(String text) {
		model.setText(text);
	}

	public Image getIcon() {
		return model.getIcon();
	}

	 //设置按钮上的图片
	public void setIcon(Image icon) {
		model.setIcon(icon);
	}	
	
	public Image[] getIconGroup() {
		return model.getIconGroup();
	}
	
	 //设置按钮上的静止状态的动画组
	public void setIconGroup(Image[] iconGroup) {
		// The first image of the group becomes the icon at once, which fires a change event, so
		// the array needs at least one element.
		model.setIcon(iconGroup[0]);
		model.setIconGroup(iconGroup);
	}
	
	public Image[] getBlinkImages() {
		return model.getBlinkImages();
	}

	 //设置按钮上的闪烁状态的动画组
	public void setBlinkImages(Image[] blinkImages) {
		model.setBlinkImages(blinkImages);
	}

	public int getCompWidth() {
		return compWidth;
	}
	
	public void setCompWidth(int compWidth) {
		this.compWidth = compWidth;
	}

	public OTaskbarButtonController getController() {
		return controller;
	}
}
