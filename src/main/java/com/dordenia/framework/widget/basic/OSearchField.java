/*
 * A search text field painted by OSearchFieldUI, with a model holding its caption, tip font and
 * enabled state. Pressing Enter and clicking the square icon area at the right edge both go
 * through fireSearch. fireSearch notifies SearchFieldMouseListener instances with the current
 * action command unless the model is disabled or the field is not editable. The pointer turns into
 * a hand over that icon area and back to a text cursor elsewhere.
 */
package com.dordenia.framework.widget.basic;

import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseEvent;
import com.dordenia.framework.widget.basic.event.SearchFieldMouseListener;
import com.dordenia.framework.widget.basic.model.OSearchFieldModel;
import com.dordenia.framework.widget.basic.plaf.OSearchFieldUI;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

/**
 * 搜索框：空白时显示提示文字，右侧为搜索图标；点图标或回车时通知SearchFieldMouseListener
 */
public class OSearchField extends JTextField {

	private static final long serialVersionUID = 1L;

	private OSearchFieldModel model;
	private List<SearchFieldMouseListener> listeners = new ArrayList<SearchFieldMouseListener>();
	private boolean isSearchAndSet = true;
	private boolean isSmall;
	/**
	 * Sent in each SearchFieldMouseEvent; setActionCommand keeps it in step with the field's own
	 * command.
	 */
	private String command = "search";

	public OSearchField() {
		super();
		getModel().setTipFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
		setFont(UIAdapterUtil.getInstance().getGlobalFont("BODY_FONT"));
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fireSearch();
			}
		});
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (getIconRect().contains(e.getPoint())) {
					fireSearch();
				}
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				setCursor(getIconRect().contains(e.getPoint()) ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
						: Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	@Override
	public void updateUI() {
		// Installs OSearchFieldUI in place of the look-and-feel delegate, including when the
		// superclass constructor sets up the UI.
		setUI(OSearchFieldUI.createUI(this));
	}

	public OSearchFieldModel getModel() {
		// The field has no initializer, so a model created by a call during the superclass
		// constructor is kept rather than reset.
		if (model == null) {
			model = new OSearchFieldModel();
		}
		return model;
	}

	/**
	 * 右侧搜索图标所在的区域(宽同高)
	 */
	public Rectangle getIconRect() {
		int h = getHeight();
		// A square as tall as the field at its right edge: width 200 and height 28 give x from 172
		// to 200.
		return new Rectangle(getWidth() - h, 0, h, h);
	}

	public void setCaption(String caption) {
		getModel().setCaption(caption);
		repaint();
	}

	public boolean isIsSearchAndSet() {
		return isSearchAndSet;
	}

	/**
	 * 为true时搜索后把框中文字留作条件显示
	 */
	public void setIsSearchAndSet(boolean isSearchAndSet) {
		this.isSearchAndSet = isSearchAndSet;
	}

	public boolean isIsSmall() {
		return isSmall;
	}

	/**
	 * 小号：用小的搜索图标
	 */
	public void setIsSmall(boolean isSmall) {
		this.isSmall = isSmall;
		repaint();
	}

	@Override
	public void setActionCommand(String command) {
		super.setActionCommand(command);
		this.command = command;
	}

	public void addOTextFieldListener(SearchFieldMouseListener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeOTextFieldListener(SearchFieldMouseListener l) {
		listeners.remove(l);
	}

	/**
	 * 可用时通知各监听者
	 */
	public void fireSearch() {
		if (!getModel().isEnable() || !isEditable()) {
			return;
		}
		SearchFieldMouseEvent e = new SearchFieldMouseEvent(this, command);
		// Iterates a copy so listeners can unregister while being notified.
		for (SearchFieldMouseListener l : new ArrayList<SearchFieldMouseListener>(listeners)) {
			l.mouseClickSearch(e);
		}
	}

}
