/*
 * Lays out recipient blocks in a one-line field that scrolls sideways and paints them, while
 * OSearchDropdownController, installed as focus listener, edits the blocks. The component listens
 * to its own property changes: each document change refreshes the contact suggestions for the
 * changed block, and each click event from a block opens the add-contact dialog. Picking a
 * suggestion hands id, name and address to the controller as an email entry. getAddresses yields a
 * list only when every block is fixed.
 */
package com.dordenia.app.explorer.widget.basic;

import com.dordenia.app.channel.data.entity.ChannelContact;
import com.dordenia.app.explorer.widget.basic.controller.OSearchDropdownController;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickEvent;
import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OSearchDropdownModel;
import com.dordenia.app.explorer.widget.iseditor.util.ContactDataLoader;
import com.dordenia.framework.widget.basic.ODropdownPopupMenu;
import com.dordenia.sysplat.common.data.ChannelType;
import com.dordenia.sysplat.common.data.ContactItem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

/**
 * 收件人输入框：把输入的地址或联系人名排成一块块，块的编辑由OSearchDropdownController完成。
 * 变化以属性变化事件通知：“document”（新值是块，旧值是变化类型）与“searchDropdownClick”。
 */
public class OSearchDropdown extends JComponent {

	private static final long serialVersionUID = 1L;

	private final OSearchDropdownModel model = new OSearchDropdownModel();

	/** 联系人候选列表，输入框取得焦点时上下键与回车转给它 */
	private final ListMenu listMenu = new ListMenu();

	private final OSearchDropdownController controller;

	/** 通讯录中与输入相符的联系人 */
	private final ContactDataLoader contacts = new ContactDataLoader();

	public OSearchDropdown() {
		setFont(model.getFont());
		setFocusable(true);
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(new Color(0xcc, 0xcc, 0xcc)));
		// One text line plus 10 pixels high, 200 wide to start.
		setPreferredSize(new Dimension(200, getFontMetrics(model.getFont()).getHeight() + 10));
		controller = new OSearchDropdownController(this);
		addFocusListener(controller);
		addPropertyChangeListener("document", e -> showContacts((OInnerBlock) e.getNewValue()));
		addPropertyChangeListener("searchDropdownClick", e -> addContact((OInnerBlock) ((SearchDropdownClickEvent) e.getNewValue()).getSource()));
	}

	/** 加一块（如反馈邮件的收件地址），像输入后确认的一样识别 */
	public void addBlock(String text) {
		OInnerBlock b = model.createObject(text, model.getFm().stringWidth(text), ChannelType.EMAIL, OInnerBlock.INNERBLOCKTYPE.EDITABLE);
		// Appended after all blocks as an editable email block; positions are recomputed before
		// the controller sees it.
		model.addBlock(model.blockSize(), b);
		model.updatePositions();
		controller.updateContact(b);
	}

	/** 各块的地址；没有块或有未识别的块时null */
	public List<String> getAddresses() {
		List<String> ret = new ArrayList<String>();
		for (OInnerBlock b : model.getAllBlocks()) {
			// One block that is not fixed makes the whole result null; two fixed blocks and one
			// editable one give null.
			if (b.getType() != OInnerBlock.INNERBLOCKTYPE.FIXED) {
				return null;
			}
			ret.add(b.getInnerText());
		}
		return ret.isEmpty() ? null : ret;
	}

	/** 输入时候选列表列出通讯录中相符的联系人，选中的成为一块 */
	private void showContacts(OInnerBlock block) {
		// Old suggestions are always removed, so a null, non-editable or empty block ends with the
		// popup hidden.
		listMenu.removeAll();
		if (block != null && block.getType() == OInnerBlock.INNERBLOCKTYPE.EDITABLE && !block.getText().isEmpty()) {
			for (ContactItem c : contacts.queryDatas(block.getText())) {
				JMenuItem item = new JMenuItem(c.getName() + " <" + c.getChlanchor() + ">");
				item.addActionListener(e -> {
					controller.procMenuClick(c.getId(), c.getName(), c.getChlanchor(), ChannelType.EMAIL);
					setListMenuInvisible();
				});
				listMenu.add(item);
			}
		}
		if (listMenu.getComponentCount() == 0) {
			listMenu.setVisible(false);
		} else if (listMenu.isVisible()) {
			// An open popup is only resized, so it stays where it is.
			listMenu.pack();
		} else {
			// Opens below the field at the block's x minus the scroll offset; block is non-null
			// here, since a null block leaves the popup empty.
			listMenu.show(this, model.getPositions().get(block) - model.getMviewX(), getHeight());
		}
	}

	/** 块尾“+”：把地址加入通讯录，加入后该地址的块标为联系人，显示其名 */
	private void addContact(OInnerBlock clicked) {
		ChannelContact contact = new ChannelContact();
		contact.setContactAddr(clicked.getInnerText());
		AddContactDialog.showDialog(contact, c -> {
			for (OInnerBlock b : model.getAllBlocks()) {
				// Every block whose address equals the saved contact's address is updated, not
				// only the clicked one.
				if (c.getContactAddr().equals(b.getInnerText())) {
					b.setIsISContact(true);
					b.setText(c.getContactName());
					// Icon width plus name width plus 8 pixels; positions are recomputed
					// afterwards so later blocks shift.
					b.setBlockWidth(model.getImgWidth(this) + model.getFm().stringWidth(c.getContactName()) + 8);
				}
			}
			model.updatePositions();
			repaint();
		}).open();
	}

	public OSearchDropdownModel getModel() {
		return model;
	}

	public ListMenu getListMenu() {
		return listMenu;
	}

	public void setListMenuInvisible() {
		listMenu.setVisible(false);
	}

	/** type：0输入，1删除，3确认或重新编辑 */
	public void fireDocumentChanged(OInnerBlock block, int type) {
		// The type travels as old value and the block as new value; since the two always differ,
		// the event fires even for a null block.
		firePropertyChange("document", Integer.valueOf(type), block);
	}

	public void fireSearchDropdownClick(SearchDropdownClickEvent e) {
		firePropertyChange("searchDropdownClick", null, e);
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setFont(model.getFont());
		// 光标超出可见区时横向滚动
		int pad = model.getCellPadding();
		// Keeps the caret pad pixels inside the view: width 200, pad 5, caret 250 and offset 0
		// give offset 55, so the caret is drawn at 195; a caret left of the view moves the offset
		// to caret minus pad, not below 0.
		if (model.getMcpos() - model.getMviewX() > getWidth() - pad) {
			model.setMviewX(model.getMcpos() - getWidth() + pad);
		} else if (model.getMcpos() < model.getMviewX()) {
			model.setMviewX(Math.max(0, model.getMcpos() - pad));
		}
		// Baseline that centres the text vertically.
		int base = (getHeight() + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2;
		for (OInnerBlock b : model.getAllBlocks()) {
			Integer pos = model.getPositions().get(b);
			// Blocks without a computed position are not drawn.
			if (pos == null) {
				continue;
			}
			int x = pos - model.getMviewX();
			int textX = x;
			// Fixed blocks get a rounded background and text shifted past the icon width plus 4;
			// error blocks are drawn red and indented 6.
			if (b.getType() == OInnerBlock.INNERBLOCKTYPE.FIXED) {
				g.setColor(new Color(0xe6, 0xf0, 0xfa));
				g.fillRoundRect(x, 2, b.getBlockWidth(), getHeight() - 4, 6, 6);
				textX += model.getImgWidth(this) + 4;
			} else if (b.getType() == OInnerBlock.INNERBLOCKTYPE.ERROR) {
				textX += 6;
			}
			g.setColor(b.getType() == OInnerBlock.INNERBLOCKTYPE.ERROR ? Color.RED : Color.BLACK);
			g.drawString(b.getText(), textX, base);
			if (b.getType() == OInnerBlock.INNERBLOCKTYPE.FIXED && !b.isISContact()) {
				// Fixed blocks not yet linked to a contact show a plus centred in an icon-width
				// slot at their right end.
				int px = x + b.getBlockWidth() - model.getImgWidth(this) / 2;
				g.drawString("+", px - g.getFontMetrics().charWidth('+') / 2, base);
			}
		}
		// The caret is drawn only when the field has focus and editing is allowed.
		if (hasFocus() && model.isEnableEdit()) {
			int cx = model.getMcpos() - model.getMviewX();
			g.setColor(Color.BLACK);
			g.drawLine(cx, 3, cx, getHeight() - 4);
		}
	}

	/** 候选列表：上下键移动选中项，回车选定 */
	public static class ListMenu extends ODropdownPopupMenu {

		private static final long serialVersionUID = 1L;

		/** 弹出时不取走输入框的焦点，输入照常进入框中 */
		public ListMenu() {
			setFocusable(false);
		}

		public void keyPressed(KeyEvent e) {
			MenuElement[] items = getSubElements();
			if (items.length == 0) {
				return;
			}
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
			int cur = -1;
			// The current item is the last element of the selection path, or -1 when none of this
			// menu's items is there.
			for (int i = 0; path.length > 1 && i < items.length; i++) {
				if (items[i] == path[path.length - 1]) {
					cur = i;
				}
			}
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				// Enter clicks the current item, which runs its action and hides the popup; with
				// none current it does nothing.
				if (cur >= 0 && items[cur] instanceof javax.swing.AbstractButton) {
					((javax.swing.AbstractButton) items[cur]).doClick();
				}
				return;
			}
			// Up steps back and any other key forward, wrapping: with three items, forward from
			// the last goes to the first and back from the first to the last.
			int next = e.getKeyCode() == KeyEvent.VK_UP ? cur - 1 : cur + 1;
			next = (next + items.length) % items.length;
			MenuSelectionManager.defaultManager().setSelectedPath(new MenuElement[] { this, items[next] });
		}
	}
}
