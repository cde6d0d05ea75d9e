/*
 * Holds the state of one taskbar button: text, current icon, still and blink image groups, blink
 * counters and timing, press and hover flags, and colours, sizes and a font read from
 * UIAdapterUtil when it is built. The setters for text, icon, hover, press, colours, corner size
 * and border size call fireStateChanged so listeners can repaint, while the other setters only
 * store the value. OTaskbarButton drives the blink fields: it sets blink to BLINK_START, and its
 * thread then advances blink toward BLINK_END while swapping icons through setIcon.
 */
package com.dordenia.framework.desktop.taskbar.widget.model;

import com.dordenia.framework.base.model.DordeniaBasePanelModel;
import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;

public class OTaskbarButtonModel extends DordeniaBasePanelModel {

	/**
	 * Default background colour; setBackColor replaces it without firing a change event.
	 */
	private Color backColor = new Color(46, 162, 221);

	private int scale = 0;

	// 文字
	private String text = "";

	// 显示的图片
	private Image icon = null;
	/**
	 * Three frames shown in order during one blink pass; OTaskbarButton reads indexes 0 to 2, so a
	 * replacement array needs at least three entries.
	 */
	private Image[] blinkImages = null;
	// 静止和动画的图片组
	private Image[] iconGroup = null;
	
	// 当前的闪烁状态
	private int BLINK_START = 1;
	private int BLINK_END = 30;
	/**
	 * Starting at BLINK_END means no blink runs until startBlink resets the counter to
	 * BLINK_START; with the defaults a blink makes 29 passes, one for each value from 1 to 29.
	 */
	private int blink = BLINK_END;
	//每个图标显示的时长
	private int blinkTime;
	/**
	 * Per-frame multipliers: frame i sleeps blinkTime * blinkDuration[i] ms, so blinkTime 50 with
	 * a multiplier of 4 gives 200 ms. The constructor leaves all three at 0, which makes every
	 * sleep zero until durations are set.
	 */
	private int[] blinkDuration;
	/**
	 * Thread running the current blink loop, stored by startBlink and used by that loop to sleep.
	 */
	private Thread blinkThread;

	// 显示背景时覆盖的矩形
	private Rectangle backDesktopBtnRect;

	// 任务栏输入法按钮的大小
	private Rectangle taskButtonInputMethodRect;
	
	/**
	 * Unlike the two rectangles above, setMouseRect replaces this object instead of copying bounds
	 * into it.
	 */
	private Rectangle MouseRect;

	private boolean press;

	//自定义属性
	private boolean hover;
	private Color backgroundOutColor;
	private Color backgroundInnerColor;
	private Color inBorderColor;
	private int roundCornerSize;
	private int borderSize;
	private int space;
	private Font txtFont;
	private int compWidth;
	private UIAdapterUtil uIAdapterUtil;

	/**
	 * Both image arrays and the duration array get three slots to match the three frames the blink
	 * loop reads; the metrics, colours and font come from the UIAdapterUtil singleton by key.
	 */
	public OTaskbarButtonModel() {
		iconGroup = new Image[3];
		blinkImages = new Image[3];
		blinkDuration = new int [3];
		press = false;
		hover = false;
		blinkTime = 50;
		backDesktopBtnRect = new Rectangle(0, 0, 0, 0);
		taskButtonInputMethodRect = new Rectangle(0, 0, 0, 0);
		MouseRect = new Rectangle(0, 0, 0, 0);

		uIAdapterUtil = UIAdapterUtil.getInstance();
		roundCornerSize = uIAdapterUtil.getGlobalBaseSize("ROUND_CORNER_SIZE");
		borderSize = uIAdapterUtil.getGlobalBaseSize("COMP_BORDER_SIZE");
		backgroundOutColor = uIAdapterUtil.getGlobalColor("BLACK_PER1");
		backgroundInnerColor = uIAdapterUtil.getGlobalColor("WHITE_PER1");
		inBorderColor = uIAdapterUtil.getGlobalColor("WHITE_PER2");
		space = uIAdapterUtil.getGlobalBaseSize("SPACING");
		txtFont = uIAdapterUtil.getGlobalFont("DESCRIPTION_FONT");
		compWidth = uIAdapterUtil.getGlobalBaseSize("TIMEPERIODWIDTH");
	}

	public Color getBackColor() {
		return backColor;
	}

	public void setBackColor(Color backColor) {
		this.backColor = backColor;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		fireStateChanged();
	}

	public Image getIcon() {
		return icon;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
		fireStateChanged();
	}	
	
	public Image[] getIconGroup() {
		return iconGroup;
	}

	public void setIconGroup(Image[] iconGroup) {
		this.iconGroup = iconGroup;
	}

	public boolean isHover() {
		return hover;
	}

	public void setHover(boolean hover) {
		this.hover = hover;
		fireStateChanged();
	}

	public boolean isPress() {
		return press;
	}

	/**
	 * Pressing switches the inner background to BLACK_PER2, and releasing puts back WHITE_PER1,
	 * the constructor default. The change event fires after the colour is updated so listeners see
	 * both values together.
	 */
	public void setPress(boolean press) {
		this.press = press;
		if (press) {
			backgroundInnerColor = uIAdapterUtil.getGlobalColor("BLACK_PER2");
		} else {
			backgroundInnerColor = uIAdapterUtil.getGlobalColor("WHITE_PER1");
		}
		fireStateChanged();
	}

	public Color getBackgroundOutColor() {
		return backgroundOutColor;
	}

	public void setBackgroundOutColor(Color backgroundOutColor) {
		this.backgroundOutColor = backgroundOutColor;
		fireStateChanged();
	}

	public Color getBackgroundInnerColor() {
		return backgroundInnerColor;
	}

	public void setBackgroundInnerColor(Color backgroundInnerColor) {
		this.backgroundInnerColor = backgroundInnerColor;
		fireStateChanged();
	}
	
	public Color getInBorderColor() {
		return inBorderColor;
	}

	public void setInBorderColor(Color inBorderColor) {
		this.inBorderColor = inBorderColor;
		fireStateChanged();
	}

	public Rectangle getBackDesktopBtnRect() {
		return backDesktopBtnRect;
	}

	public void setBackDesktopBtnRect(int x, int y, int width, int height) {
		// Copies the bounds into the existing Rectangle, so a reference already taken from the
		// getter sees the new values.
		this.backDesktopBtnRect.setBounds(x, y, width, height);
	}
	
	public Rectangle getTaskButtonInputMethodRect() {
		return taskButtonInputMethodRect;
	}

	public void setTaskButtonInputMethodRect(int x, int y, int width, int height) {
		this.taskButtonInputMethodRect.setBounds(x, y, width, height);
	}
	
	public Rectangle getMouseRect() {
		return MouseRect;
	}

	public void setMouseRect(Rectangle mouseRect) {
		MouseRect = mouseRect;
	}

	public int getRoundCornerSize() {
		return roundCornerSize;
	}
	
	public void setRoundCornerSize(int roundCornerSize) {
		this.roundCornerSize = roundCornerSize;
		fireStateChanged();
	}

	public int getBorderSize() {
		return borderSize;
	}

	public void setBorderSize(int borderSize) {
		this.borderSize = borderSize;
		fireStateChanged();
	}
	
	public int getSpace() {
		return space;
	}

	/**
	 * Space, font and component width are stored without a change event, unlike most appearance
	 * setters here.
	 */
	public void setSpace(int space) {
		this.space = space;
	}
	
	public Font getTxtFont() {
		return txtFont;
	}

	public void setTxtFont(Font txtFont) {
		this.txtFont = txtFont;
	}

	public int getCompWidth() {
		return compWidth;
	}

	public void setCompWidth(int compWidth) {
		this.compWidth = compWidth;
	}

	public int getBLINK_START() {
		return BLINK_START;
	}

	public void setBLINK_START(int bLINK_START) {
		BLINK_START = bLINK_START;
	}

	public int getBLINK_END() {
		return BLINK_END;
	}

	public void setBLINK_END(int bLINK_END) {
		BLINK_END = bLINK_END;
	}

	public int getBlink() {
		return blink;
	}

	public void setBlink(int blink) {
		// Called both by startBlink and by the blink thread itself after each pass, without
		// locking.
		this.blink = blink;
	}

	public int getBlinkTime() {
		return blinkTime;
	}

	public void setBlinkTime(int blinkTime) {
		this.blinkTime = blinkTime;
	}
	
	public Image[] getBlinkImages() {
		return blinkImages;
	}

	public void setBlinkImages(Image[] blinkImages) {
		this.blinkImages = blinkImages;
	}

	public int[] getBlinkDuration() {
		return blinkDuration;
	}

	public void setBlinkDuration(int[] blinkDuration) {
		this.blinkDuration = blinkDuration;
	}

	public Thread getBlinkThread() {
		return blinkThread;
	}

	public void setBlinkThread(Thread blinkThread) {
		this.blinkThread = blinkThread;
	}
}
