/*
 * Button built on JButton that swaps in an OButtonExModel made from a level, a usage and the text.
 * The UI delegate is found under the class ID "OButtonExUI" and is registered as a change listener
 * on that model. Tooltips come from a shared cache and appear 22 pixels below the pointer. The
 * no-argument constructor gives a function-level button for light backgrounds.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.widget.basic.model.OButtonExModel;
import com.dordenia.framework.widget.basic.model.OButtonExModel.ButtonLevel;
import com.dordenia.framework.widget.basic.model.OButtonExModel.ButtonUsage;
import com.dordenia.framework.widget.basic.plaf.OButtonExUI;
import com.dordenia.framework.widget.util.LocalResCache;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolTip;

/**
 * 按钮
 */
public class OButtonEx extends JButton {
	private static final String uiClassID = "OButtonExUI";
	private static final long serialVersionUID = -6497888280847098839L;
	private OButtonExModel cmodel;

	/**
	 * Constructs a <code>OButtonEx<code>.
	 * 
	 */
	public OButtonEx() {
		this(null, null, ButtonLevel.FUNCTION,ButtonUsage.LIGHTBACKGROUND);
	}

	/**
	 * Constructs a <code>OButtonEx</code> with text.
	 * 
	 * @param text
	 *            the text of the button
	 */
	public OButtonEx(String text,ButtonLevel btnLevel,ButtonUsage btnUsage) {
		this(text, null, btnLevel,btnUsage);
	}

	/**
	 * Constructs a <code>OButtonEx</code> with text, an icon, a level and
	 * a usage.
	 * 
	 * @param icon
	 *            the <code>Icon</code> image to display on the button
	 */
	public OButtonEx(String text, Icon icon, ButtonLevel btnLevel,ButtonUsage btnUsage) {
		// The superclass constructor installs the UI first, so getUI() already has a delegate when
		// init() registers it on the model.
		super(text, icon);
		cmodel=new OButtonExModel(btnLevel,btnUsage, text);
		setModel(cmodel);
		init(text, icon);
		init();
	}
	
	private void init() {
		// getUI casts the installed delegate to OButtonExUI, so a different delegate for this
		// class ID makes this throw ClassCastException.
		cmodel.addChangeListener(getUI());
		setBorder(null);
		setOpaque(false);
		// Sets only an initial size of 100 by 48; a layout manager may resize the button.
		setSize(100, 48);
	}
	
	public void setUI(OButtonExUI ui) {
		super.setUI(ui);
	}

	public OButtonExUI getUI() {
		return (OButtonExUI) ui;
	}

	/**
	 * Swing's UIManager uses this ID to pick the delegate class, so the look and feel must map
	 * "OButtonExUI".
	 */
	public String getUIClassID() {
		return uiClassID;
	}

	public JToolTip createToolTip() {
		JToolTip tip = LocalResCache.getInstance().getTip();
		return tip;
	}
	
	public Font getBtnFont() {
		return cmodel.getBtnFont();
	}

	@Override
	public Point getToolTipLocation(MouseEvent e) {
		Point mpt=e.getPoint();
		// For example, a pointer at (10, 5) shows the tip at (10, 27).
		return new Point(mpt.x,mpt.y+22);
	}
	
	public Dimension getDefaultSize() {
		return cmodel.getDefaultSize();
	}
	
}
