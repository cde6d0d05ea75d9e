package com.dordenia.framework.sysmanager;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.MouseInputListener;

/**
 * Draws a confirmation screen over a stretched background image: a 40% black band 220 pixels high,
 * centered vertically, holding two centered text lines and two clickable text boxes. paint
 * recomputes rectYes and rectNo from the current size and fonts, and the mouse handlers test
 * points against those rectangles to swap each box between its normal colors and its hover colors.
 * Releasing the mouse inside a box sends an ActionEvent with command "yes" or "no" to every
 * registered listener. The color fields are shared state: the mouse handlers write them and paint
 * reads them after repaint.
 */
public class ProductVideoConfirmPane extends JPanel implements MouseInputListener {

	private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

	private Color colorWhite;
	private Color colorWhite2;
	private Color colorBlack;
	private Color colorTextYes;
	private Color colorTextNo;
	private Color colorTextYesNormal;
	private Color colorTextNoNormal;
	private Color colorTextHover;
	
	private Font fontAppBold;
	private Font fontSujBold;
	private Font fontBody;
	private Font fontBodyBold;
	
	private Image imageBg;
	private String lineFirst;
	private String lineTwenty;
	private String lineThird;
	private String lineFourth;

	/**
	 * Hit areas for the two choices; they stay empty until the first paint with a positive width,
	 * so clicks before that match neither.
	 */
	private Rectangle rectYes;
	private Rectangle rectNo;

	private int space;

	/**
	 * Receivers of the yes/no events; duplicates are kept and each copy is called.
	 */
	private List<ActionListener> listeners;

	public ProductVideoConfirmPane() {
		space = adapter.getGlobalBaseSize("SPACING");

		imageBg = adapter.getGlobalImage("/basic/logo/productvideo.png");
		lineFirst = adapter.getGlobalString("Desktop_ProductVideo_LineFirst");
		lineTwenty = adapter.getGlobalString("Desktop_ProductVideo_LineTwenty");
		lineThird = adapter.getGlobalString("Desktop_ProductVideo_LineThird");
		lineFourth = adapter.getGlobalString("Desktop_ProductVideo_LineFourth");

		colorWhite = adapter.getGlobalColor("WHITE");
		colorWhite2 = adapter.getGlobalColor("WHITE_PER5");
		colorBlack = adapter.getGlobalColor("BLACK");
		colorTextYesNormal = adapter.getGlobalColor("WHITE_PER5");
		colorTextHover = adapter.getGlobalColor("DEEP_BLUE");
		colorTextNoNormal = adapter.getGlobalColor("WHITE_PER5");
		
		colorTextYes = colorBlack;
		colorTextNo = colorBlack;
		
		fontAppBold = adapter.getGlobalFont("APPLICATIOIN_FONT_BOLD");
		fontSujBold = adapter.getGlobalFont("SUBJECT_FONT_BOLD");
		fontBody = adapter.getGlobalFont("BODY_FONT");
		fontBodyBold = adapter.getGlobalFont("BODY_FONT_BOLD");

		rectYes = new Rectangle(0, 0, 0, 0);
		rectNo = new Rectangle(0, 0, 0, 0);

		listeners = new ArrayList<ActionListener>();

		addMouseListener(this);
		addMouseMotionListener(this);
	}

	@Override
    public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		
		int width = getWidth();
		// A zero-width panel draws nothing and leaves the hit rectangles from the last paint
		// unchanged.
		if(width <= 0){
			return;
		}
		int height = getHeight();
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		int offsetx = 0;
		int offsety = 0;
		int widthInner = 540;
		int heightInner = 220;
		
		g2d.drawImage(imageBg, offsetx, offsety, width, height, this);

		Composite composite = g2d.getComposite();
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.40F));

		g2d.setColor(colorBlack);
		// Example: a height of 600 puts the band at y = (600 - 220) / 2 = 190, and the first
		// baseline at 190 + 45 = 235.
		offsety = (height - heightInner)/2;
		g2d.fillRect(offsetx, offsety, width, heightInner);

        g2d.setComposite(composite);

		g2d.setColor(colorWhite);
		
		offsetx = offsetx+20;
		offsety = offsety+20;
		
		//第一行
    	g2d.setFont(this.fontAppBold);
        g2d.setColor(colorWhite);
        int lineW = this.adapter.getStringW(this.fontAppBold, lineFirst);
        int lineH = g2d.getFontMetrics().getDescent();
        offsety = (height - heightInner)/2 + 45;
        g2d.drawString(lineFirst, (width - lineW) / 2, offsety);
        
        // Each next baseline moves down by the previous font's descent plus a fixed gap: 35 after
        // the first line, 45 after the others.
        offsety = offsety + lineH;
        offsety = offsety + 35;

        //第二行
        g2d.setFont(this.fontSujBold);
        lineW = this.adapter.getStringW(this.fontSujBold, lineTwenty);
        lineH = g2d.getFontMetrics().getDescent();
        g2d.drawString(lineTwenty, (width - lineW) / 2, offsety);
        offsety = offsety + lineH;
        offsety = offsety + 45;
        
        //第三行
        g2d.setFont(this.fontBody);
        lineW = this.adapter.getStringW(this.fontBody, lineTwenty);
        lineH = g2d.getFontMetrics().getDescent();
        
        lineW = this.adapter.getStringW(this.fontBody, lineThird);
        int fontH = g2d.getFontMetrics().getHeight();
        // The box pads the text by 20 pixels on each side and by 3 above and below. For lineW 100
        // in an 800-wide panel, the text starts at 350 and the box spans x 330 to 470. Vertically
        // it runs from 3 above the ascent down to 3 past the descent and leading.
        this.rectYes.setBounds((width - lineW) / 2 - 20, offsety - 3 - g2d.getFontMetrics().getAscent(),
        		lineW + 40, fontH + 6);
        g2d.setColor(this.colorTextYesNormal);
        g2d.fillRect(this.rectYes.x, this.rectYes.y, this.rectYes.width, this.rectYes.height);
        g2d.setColor(this.colorTextYes);
        g2d.drawString(lineThird, (width - lineW) / 2, offsety);
        
        offsety = offsety + lineH;
        offsety = offsety + 45;

        //第四行
        lineW = this.adapter.getStringW(this.fontBody, lineFourth);
        this.rectNo.setBounds((width - lineW) / 2 - 20, offsety - 3 - g2d.getFontMetrics().getAscent(),
        		lineW + 40, fontH + 6);
        
        g2d.setColor(this.colorTextNoNormal);
        g2d.fillRect(this.rectNo.x, this.rectNo.y, this.rectNo.width, this.rectNo.height);
        g2d.setColor(this.colorTextNo);
        g2d.drawString(lineFourth, (width - lineW) / 2, offsety);
	}


	public void addActionListener(ActionListener listener) {
		this.listeners.add(listener);
	}

	public void removeActionListener(ActionListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * Listeners are called in order of registration on the calling thread.
	 */
	public void fireActionPerformed(ActionEvent e) {
		for (int i = 0; i < this.listeners.size(); i++) {
			this.listeners.get(i).actionPerformed(e);
		}
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Pressing highlights whichever box is under the pointer and resets the other; both checks
		// run, so a press outside both resets both.
		if (this.rectYes.contains(e.getPoint())) {
			this.colorTextYesNormal = this.colorTextHover;
			this.colorTextYes = this.colorWhite;
			this.repaint();
		} else {
			this.colorTextYesNormal = this.colorWhite2;
			this.colorTextYes = this.colorBlack;
			this.repaint();
		}
		if (this.rectNo.contains(e.getPoint())) {
			this.colorTextNoNormal = this.colorTextHover;
			this.colorTextNo = this.colorWhite;
			this.repaint();
		} else {
			this.colorTextNoNormal = this.colorWhite2;
			this.colorTextNo = this.colorBlack;
			this.repaint();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// All boxes return to normal on release; the event fires only if the release point is
		// inside a box, wherever the press began.
		this.colorTextYesNormal = this.colorWhite2;
		this.colorTextNoNormal = this.colorWhite2;
		this.colorTextYes = this.colorBlack;
		this.colorTextNo = this.colorBlack;
		this.repaint();
		if (this.rectYes.contains(e.getPoint())) {
			// rectYes is tested first, so it wins if the boxes ever overlap.
			this.fireActionPerformed(new ActionEvent(this, 0, "yes"));
		} else if (this.rectNo.contains(e.getPoint())) {
			this.fireActionPerformed(new ActionEvent(this, 0, "no"));
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mouseDragged(MouseEvent e) {
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		// Hover mirrors mousePressed but also sets a hand cursor; the branch for one box leaves
		// the other box's colors as they were.
		if (this.rectYes.contains(e.getPoint())) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			this.colorTextYesNormal = this.colorTextHover;
			this.colorTextYes = this.colorWhite;
			this.repaint();
		} else if (this.rectNo.contains(e.getPoint())) {
			this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			this.colorTextNoNormal = this.colorTextHover;
			this.colorTextNo = this.colorWhite;
			this.repaint();
		} else {
			// A null cursor makes the panel use its parent's cursor again.
			this.setCursor(null);
			this.colorTextYesNormal = this.colorWhite2;
			this.colorTextNoNormal = this.colorWhite2;
			this.colorTextYes = this.colorBlack;
			this.colorTextNo = this.colorBlack;
			this.repaint();
		}
	}
}
