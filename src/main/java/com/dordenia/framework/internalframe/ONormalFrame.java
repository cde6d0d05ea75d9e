/*
 * Builds a fixed-size, dialog-style frame: a workpane on top and, when hasOperButton is true, a
 * coloured button bar below holding OK, Cancel and Close buttons. Each entry of the buttons flags
 * shows one button by position: index 0 is OK, 1 is Cancel and 2 is Close; missing entries hide
 * their button. Resizes go through setBounds to layoutParts, which splits the area inside the
 * insets and title bar between workpane and bar. layoutComponents then right-aligns the visible
 * buttons. The constructor gives the frame its medium dialog size, so the workpane dimensions are
 * known before open.
 */
package com.dordenia.framework.internalframe;

import com.dordenia.framework.widget.basic.OButtonEx;
import com.dordenia.framework.widget.basic.model.OButtonExModel.ButtonLevel;
import com.dordenia.framework.widget.basic.model.OButtonExModel.ButtonUsage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * 对话框式的内部窗口：上方为工作区，下方可有按钮条（确定、取消、关闭）
 */
public class ONormalFrame extends OBaseFrame {

	private static final long serialVersionUID = 1L;

	private JPanel contentPanel;

	private JComponent workpane;

	private JPanel buttonBar;

	private boolean hasOperButton;

	private OButtonEx btnYes;

	private OButtonEx btnNo;

	private OButtonEx btnClose;

	private boolean okClicked;

	public ONormalFrame(String title, String frameClass, boolean hasOperButton, boolean[] buttons) {
		super(title, frameClass);
		this.hasOperButton = hasOperButton;
		setIconifiable(true);
		setMaximizable(false);
		setResizable(false);
		setClosable(true);

		contentPanel = new JPanel(null);
		contentPanel.setBackground(adapter.getGlobalColor("WHITE"));
		setContentPane(contentPanel);

		workpane = new JPanel(null);
		workpane.setOpaque(false);
		contentPanel.add(workpane);

		// A null array becomes three false flags, so all three buttons start hidden; a shorter
		// array hides the buttons past its end.
		boolean[] flags = buttons == null ? new boolean[3] : buttons;
		btnYes = new OButtonEx(adapter.getGlobalString("Global_Button_Ok"), ButtonLevel.FUNCTION, ButtonUsage.LIGHTBACKGROUND) {
			private static final long serialVersionUID = 1L;

			// 先记下按过确定再通知监听者（后加的先通知），关闭窗口的监听者也能读到isOkClicked
			@Override
			protected void fireActionPerformed(ActionEvent e) {
				// The flag is never cleared, so isOkClicked stays true after the first press.
				okClicked = true;
				super.fireActionPerformed(e);
			}
		};
		btnNo = new OButtonEx(adapter.getGlobalString("Global_Button_Cancel"), ButtonLevel.FUNCTION, ButtonUsage.LIGHTBACKGROUND);
		btnClose = new OButtonEx(adapter.getGlobalString("Global_Button_Close"), ButtonLevel.FUNCTION, ButtonUsage.LIGHTBACKGROUND);
		// 关闭按钮关闭窗口；子类加的监听者先于它收到通知
		btnClose.addActionListener(e -> close());
		btnYes.setVisible(flags.length > 0 && flags[0]);
		btnNo.setVisible(flags.length > 1 && flags[1]);
		btnClose.setVisible(flags.length > 2 && flags[2]);
		// Without hasOperButton the buttons are still created but never added, and buttonBar stays
		// null, so the bar takes no height.
		if (hasOperButton) {
			buttonBar = new JPanel(null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void doLayout() {
					layoutComponents();
				}
			};
			buttonBar.setOpaque(true);
			buttonBar.setBackground(adapter.getGlobalColor("SOFT_BLUE5"));
			buttonBar.add(btnYes);
			buttonBar.add(btnNo);
			buttonBar.add(btnClose);
			contentPanel.add(buttonBar);
		}
		// setSize goes through setBounds, so the workpane is already sized when the constructor
		// returns.
		setSize(adapter.getGlobalBaseSize("DIALOG_MEDIUM_WIDTH"), adapter.getGlobalBaseSize("DIALOG_MEDIUM_HEIGHT"));
	}

	private int titleHeight() {
		if (getUI() instanceof BasicInternalFrameUI) {
			JComponent north = ((BasicInternalFrameUI) getUI()).getNorthPane();
			if (north != null) {
				return north.getPreferredSize().height;
			}
		}
		return 0;
	}

	private int buttonBarHeight() {
		if (buttonBar == null) {
			return 0;
		}
		// Bar height is one button height plus four spacings; a 30-pixel button with SPACING 5
		// gives 50.
		return adapter.getButtonH("FUNCTION") + 4 * adapter.getGlobalBaseSize("SPACING");
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		layoutParts();
	}

	/**
	 * 按窗口大小排工作区与按钮条，工作区的大小在打开前就可取得
	 */
	private void layoutParts() {
		// Returns early when setBounds arrives before the constructor has created contentPanel.
		if (contentPanel == null) {
			return;
		}
		Insets in = getInsets();
		int w = Math.max(0, getWidth() - in.left - in.right);
		int h = Math.max(0, getHeight() - in.top - in.bottom - titleHeight());
		int barH = buttonBarHeight();
		// The workpane gets the height left above the bar, starting at y 0; a 400-high area with a
		// 50-high bar leaves it 350.
		workpane.setBounds(0, 0, w, h - barH);
		if (buttonBar != null) {
			buttonBar.setBounds(0, h - barH, w, barH);
			// The buttons are re-placed directly, because the bar's own doLayout only runs on a
			// Swing layout pass.
			layoutComponents();
		}
	}

	/**
	 * 在按钮条上从右向左排“关闭”“取消”“确定”（只排可见的），子类可在其后排另外的按钮
	 */
	protected void layoutComponents() {
		if (buttonBar == null) {
			return;
		}
		int space = adapter.getGlobalBaseSize("SPACING");
		int barH = buttonBar.getHeight();
		// The cursor starts two spacings in from the right edge and moves left. Each visible
		// button is placed at its text width, centred vertically, and followed by a gap of two
		// spacings.
		int right = buttonBar.getWidth() - 2 * space;
		// Placing Close, Cancel, then OK from the right leaves OK leftmost; with width 500,
		// SPACING 5 and Close 80 wide, Close sits at x 410 and the next button ends at x 400.
		OButtonEx[] btns = { btnClose, btnNo, btnYes };
		for (OButtonEx btn : btns) {
			if (btn.isVisible()) {
				// A null text is measured as an empty string.
				int bw = adapter.getButtonW("FUNCTION", btn.getBtnFont(), btn.getText() == null ? "" : btn.getText());
				int bh = adapter.getButtonH("FUNCTION");
				right -= bw;
				btn.setBounds(right, (barH - bh) / 2, bw, bh);
				right -= 2 * space;
			}
		}
	}

	/**
	 * 替换工作区
	 */
	public void setWorkPane(JComponent pane) {
		// The new pane takes over the old pane's size before layoutParts places it.
		Dimension size = workpane.getSize();
		contentPanel.remove(workpane);
		workpane = pane;
		contentPanel.add(workpane);
		workpane.setSize(size);
		layoutParts();
		contentPanel.revalidate();
		contentPanel.repaint();
	}

	public JComponent getWorkpane() {
		return workpane;
	}

	public OButtonEx getBtnYes() {
		return btnYes;
	}

	public OButtonEx getBtnNo() {
		return btnNo;
	}

	public OButtonEx getBtnClose() {
		return btnClose;
	}

	/**
	 * 按钮条，可加入另外的按钮
	 */
	public JPanel getFuncpane() {
		return buttonBar;
	}

	public boolean isHasOperButton() {
		return hasOperButton;
	}

	/**
	 * 是否按过确定
	 */
	public boolean isOkClicked() {
		return okClicked;
	}

	public void setCloseButtonEnabled(boolean enabled) {
		setCloseEnabled(enabled);
	}

	public void setBackgroundColor(Color color) {
		contentPanel.setBackground(color);
	}
}
