/*
 * Turns mouse, keyboard and focus events on an OSearchDropdown into edits of its
 * OSearchDropdownModel, a row of blocks laid out by pixel position with a pixel caret (mcpos).
 * Typed characters go into an EDITABLE block at the caret. A comma, full-width comma, space or
 * Enter submits that block, which then becomes a FIXED email block, becomes an ERROR block, or is
 * removed as a duplicate; the checks use validateContactExists, searchName and OISEditorProcessor
 * name lookups. Edits follow a common order: change the block's text and width, call
 * model.updatePositions, then set the caret from the refreshed positions and repaint. Mouse x
 * values are shifted by the model's view offset before hit-testing, and most edits are reported
 * through fireChanged.
 */
package com.dordenia.app.explorer.widget.basic.controller;

import com.dordenia.app.channel.data.entity.ChannelMessage;
import com.dordenia.app.explorer.data.entity.InfoSnippet;
import com.dordenia.app.explorer.widget.basic.ODropdownImgMenuItem;
import com.dordenia.app.explorer.widget.basic.OSearchDropdown;
import com.dordenia.app.explorer.widget.basic.event.SearchDropdownClickEvent;
import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OSearchDropdownModel;
import com.dordenia.app.explorer.widget.iseditor.util.OISEditorProcessor;
import com.dordenia.framework.widget.basic.ODropdownPopupMenu;
import com.dordenia.platform.bus.Service;
import com.dordenia.platform.json.JSONArray;
import com.dordenia.platform.json.JSONObject;
import com.dordenia.platform.util.log.OriLog;
import com.dordenia.sysplat.common.data.ChannelType;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Listens on the dropdown for mouse, motion and key events, and on image menu items as their
 * action listener. Caret positions used throughout are cellPadding - 3 for the start of the row, a
 * block's start - 3 for just before it, and start + width + 3 for just after it.
 */
public class OSearchDropdownController implements MouseListener, KeyListener, MouseMotionListener, ActionListener, FocusListener {

    /**
     * The widget being controlled; it supplies focus, graphics, the list menu and the event-firing
     * methods.
     */
    private OSearchDropdown osd;
    /**
     * Taken from osd once in the constructor; blocks, positions, caret and font metrics are all
     * read from here.
     */
    private OSearchDropdownModel model;


    public OSearchDropdownController(final OSearchDropdown osd) {
        this.osd = osd;
        this.model = osd.getModel();
        this.osd.addMouseListener(this);
        this.osd.addMouseMotionListener(this);
        this.osd.addKeyListener(this);
        // Font metrics must be set here, because every block width and caret step below is
        // measured with model.getFm().
        model.setFm(this.osd.getFontMetrics(model.getFont()));
    }

    @Override
    public void mouseClicked(MouseEvent e) {

    }

    /**
     * Double-click handler: any non-EDITABLE block under the pointer is turned back into editable
     * text.
     */
    public void procMouseDoubleClick(MouseEvent e) {
        Point pt = e.getPoint();
        // Mouse x is in view coordinates; adding mviewX converts it to the row coordinates that
        // positions use, e.g. a click at 20 with the view scrolled by 100 is tested at 120.
        pt.translate(model.getMviewX(), 0);
        int x = (int) pt.x;
        OInnerBlock obj = DataParser.guessInnerObj2Response(model, x);
        OInnerBlock clickImgObj = DataParser.guessSuitableCaretPosImg(model, x);
        if (obj != null && obj.getType() != OInnerBlock.INNERBLOCKTYPE.EDITABLE) {
            // A double-click on the block's image area leaves the block as it is and fires
            // nothing.
            if (clickImgObj != null && clickImgObj == obj) {
                return;
            }
            String showText = "";
            // Outside pips mode the stored inner text, such as the address behind a shown name,
            // becomes the editable text; in pips mode the displayed text is kept.
            if (obj.getInnerText() != null && !model.isISUsedInPips()) {
                showText = obj.getInnerText();
                obj.setText(showText);
            } else {
                showText = obj.getText();
            }

            // Width is reset to the bare text width, without the image and padding added on
            // submit, and the channel type is cleared so it is a plain editable block again.
            obj.setBlockWidth(model.getFm().stringWidth(showText));
            obj.setChannelType(null);
            obj.setType(OInnerBlock.INNERBLOCKTYPE.EDITABLE);
            // Positions must be refreshed before the caret is read from them; the caret then lands
            // at the end of the reopened text.
            model.updatePositions();
            model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth());
        }
        // Type 3 is fired even when no block was reopened, in which case obj may be null or
        // already editable.
        fireChanged(obj, 3);
    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Runs only while editing is enabled; focus is requested first so the following key events
        // reach the dropdown and this listener.
        if (model.isEnableEdit()) {
            osd.requestFocus();
            procMousePressed(e);
            osd.repaint();
        }
    }

    /**
     * Hit-tests in order: the plus area, then the image area, then the text; the first match
     * decides and the others are not checked.
     */
    public void procMousePressed(MouseEvent e) {
        Point pt = e.getPoint();
        pt.translate(model.getMviewX(), 0);
        int x = (int) pt.x;
        OInnerBlock clickPlusObj = DataParser.guessSuitableCaretPosPlus(model, x);
        if (clickPlusObj != null) {
            // Listeners receive a clone of the block, not the model's own instance.
            osd.fireSearchDropdownClick(new SearchDropdownClickEvent(clickPlusObj.clone()));
            return;
        }
        OInnerBlock clickImgObj = DataParser.guessSuitableCaretPosImg(model, x);
        if (clickImgObj != null) {
            int blkStart = model.getPositions().get(clickImgObj);
            int blkHeight = osd.getHeight();
            // The channel menu is offered only for a block that has no channel type yet; choosing
            // an item ends in actionPerformed, which sets it.
            if (clickImgObj.getChannelType() == null) {
                ODropdownPopupMenu typePopupMenu = new ODropdownPopupMenu();
                ODropdownImgMenuItem mailItem = new ODropdownImgMenuItem(clickImgObj, ChannelType.EMAIL);
                mailItem.getModel().setTopLine(false);
                mailItem.addActionListener(this);
                ODropdownImgMenuItem qqItem = new ODropdownImgMenuItem(clickImgObj, ChannelType.IM);
                qqItem.addActionListener(this);
                ODropdownImgMenuItem weiboItem = new ODropdownImgMenuItem(clickImgObj, ChannelType.SNS);
                weiboItem.addActionListener(this);
                typePopupMenu.add(mailItem);
                // The menu is anchored at the block's start, 5 pixels above the widget's bottom
                // edge, and shifted back by mviewX into view coordinates.
                Point showPoint = new Point(blkStart, blkHeight - 5);
                showPoint.translate(-model.getMviewX(), 0);
                typePopupMenu.show(e.getComponent(), showPoint.x, showPoint.y);
            }
        } else {
            int cpos = -1;
            cpos = DataParser.guessSuitableCaretPos(model, x);
            // -2 from guessSuitableCaretPos means the click is ignored and the caret stays where
            // it was.
            if (cpos == -2) {
                return;
            }
            // When the click yields no new caret (-1 or the current position), the caret snaps
            // next to the block before x: end + 3 after a non-editable block, end - 3 inside an
            // editable one, or the row start when there is none; e.g. a FIXED block at 40 that is
            // 60 wide puts the caret at 103.
            if (model.getMcpos() == cpos || cpos == -1) {
                int ind = -1;
                ind = DataParser.guessPreviousInnerObjByCaretPos(model, x);
                if (ind == -1) {
                    model.setMcpos(model.getCellPadding() - 3);
                } else {
                    OInnerBlock obj = model.getBlock(ind);
                    if (obj.getType() != OInnerBlock.INNERBLOCKTYPE.EDITABLE) {
                        model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
                    } else {
                        model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() - 3);
                    }
                }
            } else {
                model.setMcpos(cpos);
            }
        }
    }

    /**
     * Expects an ODropdownImgMenuItem as source; the chosen channel is applied unless another
     * block has the same inner text, which requires the clicked block's inner text to be non-null.
     */
    public void actionPerformed(ActionEvent e) {
        ODropdownImgMenuItem imgItem = (ODropdownImgMenuItem) e.getSource();
        OInnerBlock innerObj = imgItem.getInnerObj();
        boolean status = false;
        for (int i = 0; i < model.blockSize(); i++) {
            OInnerBlock block = model.getAllBlocks().get(i);
            if ((innerObj.getInnerText().equals(block.getInnerText())) && (block != innerObj)) {
                status = true;
                break;
            }
        }
        if (!status) {
            innerObj.setChannelType(imgItem.getModel().getChnltype());
            innerObj.setType(OInnerBlock.INNERBLOCKTYPE.FIXED);
            // The block is fixed with its new channel and positions are refreshed; the caret is
            // not moved and no change is fired.
            model.updatePositions();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (model.isEnableEdit()) {
            // Double-clicks are handled on release with click count 2; both presses of the pair
            // have already gone through procMousePressed.
            if (e.getClickCount() == 2) {
                osd.requestFocus();
                procMouseDoubleClick(e);
                osd.repaint();
            }
        }
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Up and Down are only forwarded to a visible list menu and otherwise do nothing; the
        // other editing keys are handled on release.
        if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN) {
            if (osd.getListMenu() != null && osd.getListMenu().isShowing()) {
                osd.getListMenu().keyPressed(e);
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (model.isEnableEdit()) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                // Enter goes to the list menu while it is showing, so it reaches the menu instead
                // of submitting the block.
                if (osd.getListMenu() != null && osd.getListMenu().isShowing()) {
                    osd.getListMenu().keyPressed(e);
                } else {
                    procKeyPressed(e);
                }
            } else {
                procKeyPressed(e);
            }
        }
    }

    /**
     * Enter reaches keyInput here through procKeyTyped, because keyTyped drops Enter's newline as
     * a control character; the delete keys are checked next, then caret movement.
     */
    public void procKeyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            procKeyTyped(e, osd.getGraphics());
        }
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            // Delete goes to procBackwardDelete and Backspace to procForwardDelete: the first
            // removes what lies after the caret, the second what lies before it.
            procBackwardDelete();
        } else if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            procForwardDelete();
        }
        if (e.getKeyCode() == KeyEvent.VK_LEFT) {
            leftMove();
        } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
            rightMove();
        } else if (e.getKeyCode() == KeyEvent.VK_HOME) {
            model.setMcpos(model.getCellPadding() - 3);
        } else if (e.getKeyCode() == KeyEvent.VK_END) {
            // End on an empty row returns before the repaint.
            if (model.blockSize() <= 0) {
                return;
            }
            OInnerBlock obj = model.getBlock(model.blockSize() - 1);
            model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
        }
        osd.repaint();
    }

    /**
     * Delete key. With the caret between blocks, no block is under it and the next whole block is
     * removed; the caret stays and the change is fired with a null block.
     */
    private void procBackwardDelete() {
        OInnerBlock obj = DataParser.guessInnerObj2Response(model, model.getMcpos());
        if (obj == null) {
            int ind = DataParser.guessNextInnerObjByCaretPos(model, model.getMcpos());
            if (ind == -1) {
                return;
            }
            model.removeBlock(ind);
            model.updatePositions();
            fireChanged(obj, 1);
        } else {
            // calcPotentialPos turns the caret's offset into the block into a character index; the
            // code treats -1 as before the first character and k as after k characters, e.g. in
            // "abc" 2 means between 'b' and 'c'.
            int charPos = DataParser.calcPotentialPos(model, obj, model.getMcpos() - model.getPositions().get(obj), 1);
            // An empty editable block is removed as a whole, index previous + 1 being taken as the
            // block under the caret; the caret moves to just after the block before it, or to the
            // row start.
            if (obj.getText().isEmpty()) {
                int ind = DataParser.guessPreviousInnerObjByCaretPos(model, model.getMcpos()) + 1;
                model.removeBlock(ind);
                model.updatePositions();
                fireChanged(obj, 1);
                if (ind > 0) {
                    obj = model.getBlock(ind - 1);
                    model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
                } else {
                    model.setMcpos(model.getCellPadding() - 3);
                }
            } else if (charPos == obj.getText().length()) {
                return;
            } else {
                StringBuilder buf = new StringBuilder(obj.getText());
                if (buf.length() == 0) {
                    return;
                }
                // -1 means the caret is before the first character, so the first character is the
                // one removed.
                if (charPos == -1) {
                    charPos = 0;
                }
                // Text, inner text and width change together; the caret is not moved because the
                // characters after it shift left toward it, e.g. "abc" with charPos 1 becomes
                // "ac".
                buf.deleteCharAt(charPos);
                obj.setBlockWidth(model.getFm().stringWidth(buf.toString()));
                obj.setText(buf.toString());
                obj.setInnerText(buf.toString());
                model.updatePositions();
                fireChanged(obj, 1);
            }
        }
    }

    /**
     * Backspace key. Between blocks the whole previous block is removed and the caret moves to
     * just after the block that now precedes the gap, or to the row start.
     */
    private void procForwardDelete() {
        OInnerBlock obj = DataParser.guessInnerObj2Response(model, model.getMcpos());
        if (obj == null) {
            int ind = DataParser.guessPreviousInnerObjByCaretPos(model, model.getMcpos());
            if (ind == -1) {
                return;
            }
            model.removeBlock(ind);
            model.updatePositions();
            fireChanged(obj, 1);
            if (ind > 0) {
                obj = model.getBlock(ind - 1);
                model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
            } else {
                model.setMcpos(model.getCellPadding() - 3);
            }
        } else {
            int charPos = DataParser.calcPotentialPos(model, obj, model.getMcpos() - model.getPositions().get(obj), 1);
            if (obj.getText().isEmpty()) {
                int ind = DataParser.guessPreviousInnerObjByCaretPos(model, model.getMcpos()) + 1;
                model.removeBlock(ind);
                model.updatePositions();
                fireChanged(obj, 1);
                if (ind > 0) {
                    obj = model.getBlock(ind - 1);
                    model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
                } else {
                    model.setMcpos(model.getCellPadding() - 3);
                }
            } else if (charPos == -1) {
                return;
            } else {
                StringBuilder buf = new StringBuilder(obj.getText());
                // The removed character is kept so the caret can move left by exactly its width,
                // e.g. "abc" with charPos 2 loses 'b' and the caret moves left by the width of
                // 'b'.
                char ch = buf.charAt(charPos - 1);
                if (charPos != 0) {
                    buf.deleteCharAt(charPos - 1);
                } else {
                    buf.deleteCharAt(charPos);
                }
                obj.setBlockWidth(model.getFm().stringWidth(buf.toString()));
                obj.setText(buf.toString());
                obj.setInnerText(buf.toString());
                model.updatePositions();
                // The caret is shifted from its previous pixel place rather than recomputed from
                // the block start.
                model.setMcpos(model.getMcpos() - model.getFm().charWidth(ch));
                fireChanged(obj, 1);
            }
        }
    }

    /**
     * Left arrow. Between blocks the caret jumps to just before the previous block, passing over
     * it whole; with none it goes to the row start.
     */
    private void leftMove() {
        OInnerBlock obj = DataParser.guessInnerObj2Response(model, model.getMcpos());
        if (obj == null) {
            int ind = DataParser.guessPreviousInnerObjByCaretPos(model, model.getMcpos());
            if (ind == -1) {
                model.setMcpos(model.getCellPadding() - 3);
            } else {
                obj = model.getBlock(ind);
                model.setMcpos(model.getPositions().get(obj) - 3);
            }
        } else {
            // Before the first character the caret leaves the block to just after the one before
            // it, or to the row start; otherwise it is placed after charPos - 1 characters, e.g.
            // in "abc" from charPos 2 to the width of "a".
            int charPos = DataParser.calcPotentialPos(model, obj, model.getMcpos() - model.getPositions().get(obj), 1);
            if (charPos == -1) {
                int ind = model.indexOf(obj);
                if (ind == 0) {
                    model.setMcpos(model.getCellPadding() - 3);
                } else {
                    obj = model.getBlock(ind - 1);
                    model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
                }
            } else {
                model.setMcpos(model.getPositions().get(obj) + model.getFm().stringWidth(obj.getText().substring(0, charPos - 1)));
            }
        }
    }

    /**
     * Right arrow. Between blocks, an EDITABLE next block is entered at its start and any other is
     * passed over, putting the caret just after it; with no next block nothing changes.
     */
    private void rightMove() {
        OInnerBlock obj = DataParser.guessInnerObj2Response(model, model.getMcpos());
        if (obj == null) {
            int ind = DataParser.guessNextInnerObjByCaretPos(model, model.getMcpos());
            if (ind == -1) {
                return;
            }
            if (model.blockSize() > 0) {
                obj = model.getBlock(ind);
                if (obj.getType().equals(OInnerBlock.INNERBLOCKTYPE.EDITABLE)) {
                    model.setMcpos(model.getPositions().get(model.getBlock(ind)));
                } else {
                    model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
                }
            }
        } else {
            int charPos = DataParser.calcPotentialPos(model, obj, model.getMcpos() - model.getPositions().get(obj), 1);
            // At the end of the text the caret goes to just before the next block, or just after
            // this one when it is last.
            if (charPos == obj.getText().length()) {
                int ind = model.indexOf(obj);
                if (ind == model.blockSize() - 1) {
                    model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
                } else {
                    obj = model.getBlock(ind + 1);
                    model.setMcpos(model.getPositions().get(obj) - 3);
                }
            } else if (charPos == -1) {
                if (obj.getText().isEmpty()) {
                    model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
                    return;
                }
                model.setMcpos(model.getPositions().get(obj) + model.getFm().stringWidth(obj.getText().substring(0, 1)));
            } else {
                // Otherwise the caret steps one character right, e.g. in "abc" from charPos 1 to
                // the width of "ab".
                model.setMcpos(model.getPositions().get(obj) + model.getFm().stringWidth(obj.getText().substring(0, charPos + 1)));
            }
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        // Only defined, non-control characters are handled here; Enter, Backspace and Delete
        // arrive as control characters and go through keyReleased instead.
        if (model.isEnableEdit()) {
            char c = e.getKeyChar();
            if (Character.isDefined(c)) {
                if (Character.getType(c) == Character.CONTROL) {
                    return;
                }
                procKeyTyped(e, osd.getGraphics());
                osd.repaint();
            }
        }
    }

    /**
     * Looks up the block under the caret, possibly null, and hands it to keyInput, which creates a
     * block when there is none.
     */
    public void procKeyTyped(KeyEvent e, Graphics g) {
        OInnerBlock obj = DataParser.guessInnerObj2Response(model, model.getMcpos());
        keyInput(e, obj);
    }

    /**
     * Returns true when another block already holds this contact. Outside pips mode that is
     * another block (by equals) whose inner text equals inputString or whose shown text equals
     * obj's text; in pips mode it is another block (by identity) with the same text, or whose text
     * resolves through getContactByName to a list containing inputString.
     */
    private boolean isInputRepeat(String inputString,OInnerBlock obj) {
        boolean status = false;
        for (int i = 0; i < model.blockSize(); i++) {
            OInnerBlock block = model.getAllBlocks().get(i);
            if (!model.isISUsedInPips()) {
                if (((inputString.equals(block.getInnerText())) && (!block.equals(obj)))
                        || ((obj.getText().equals(block.getText()))
                        && (!((inputString.equals(block.getInnerText()))))
                        && (!block.equals(obj)))) {
                    status = true;
                    break;
                }
            } else {
                if ((obj.getText().equals(block.getText())) && block != obj) {
                    status = true;
                    break;
                } else if (block != obj) {
                    // In pips mode each other block's text is looked up in turn, one call per
                    // block until a match.
                    List emails = OISEditorProcessor.getContactByName(block.getText());
                    if (emails != null && emails.size() != 0) {
                        if (emails.contains(inputString)) {
                            status = true;
                            break;
                        }
                    }
                }
            }
        }
        return status;
    }

    /**
     * Resolves a finished editable block; this version fires change events, while updateContact
     * repeats the same steps without them.
     */
    private void submitContact(OInnerBlock obj) {
        if (obj == null || (obj != null && obj.getText().isEmpty())) {
            return;
        }
        boolean status = false;
        String buffer = obj.getText();
        String innerText = "";
        // A "Name <address>" entry is reduced to the part between the first '<' and the first '>';
        // other text is used as typed.
        if (buffer != null && buffer.contains("<") && buffer.contains(">")) {
            innerText = buffer.substring(buffer.indexOf('<') + 1, buffer.indexOf('>'));
        } else {
            innerText = buffer;
        }
        // A duplicate is removed instead of being resolved.
        status = isInputRepeat(innerText,obj);
        if (!status) {
            obj.setText(innerText);
            obj.setInnerText(innerText);
            // The address test runs on the original buffer, not on the extracted part; a '<' never
            // matches the pattern, so a "Name <address>" entry takes the name-lookup branch with
            // the extracted address.
            if (isEmailAddress(buffer)) {
                boolean ret = validateContactExists(innerText);
                obj.setIsISContact(ret);
                // A found address is shown by its looked-up name with one image; an address not
                // found gets room for two images. Each width is image + text width + 8.
                if (ret) {
                    String name = searchName(innerText);
                    if (name == null) {
                        name = innerText;
                    }
                    obj.setText(name);
                    obj.setBlockWidth(model.getImgWidth(osd) + model.getFm().stringWidth(name) + 8);
                } else {
                    obj.setBlockWidth(model.getImgWidth(osd) + model.getFm().stringWidth(innerText) + 8 + model.getImgWidth(osd));
                }
                obj.setChannelType(ChannelType.EMAIL);
                obj.setType(OInnerBlock.INNERBLOCKTYPE.FIXED);
            } else {
                // Text that is not an address is treated as a name; lookup results that are not
                // valid addresses are dropped, and if any remain, the last one becomes the inner
                // text while the typed name stays as the shown text.
                List<String> emails = OISEditorProcessor.getContactByName(innerText);
                Iterator<String> it = emails.iterator();
                while (it.hasNext()) {
                    String string = it.next();
                    if (!isEmailAddress(string)) {
                        it.remove();
                    }
                }
                if (emails.size() > 0) {
                    obj.setIsISContact(true);
                    String name = innerText;
                    String email = emails.get(emails.size() - 1);
                    obj.setText(name);
                    obj.setInnerText(email);
                    obj.setChannelType(ChannelType.EMAIL);
                    obj.setType(OInnerBlock.INNERBLOCKTYPE.FIXED);
                    obj.setBlockWidth(model.getImgWidth(osd) + model.getFm().stringWidth(name) + 8);
                } else {
                    // With no match the block becomes ERROR with no channel and no image, its
                    // width being the original buffer's width + 12.
                    obj.setType(OInnerBlock.INNERBLOCKTYPE.ERROR);
                    obj.setBlockWidth(model.getFm().stringWidth(buffer) + 12);
                    obj.setChannelType(null);
                }
            }
            // Positions are refreshed before the caret is placed just after the resolved block.
            model.updatePositions();
            model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
            osd.repaint();
            fireChanged(obj, 3);
        } else {
            deleteInnerBlock(obj);
            fireChanged(obj, 3);
        }
        // The list menu is hidden on both paths, duplicate or not.
        osd.setListMenuInvisible();
    }

    /**
     * Same steps as submitContact without any change event; focusLost calls it for each block that
     * is still EDITABLE.
     */
    public void updateContact(OInnerBlock obj) {
        if (obj == null || (obj != null && obj.getText().isEmpty())) {
            return;
        }
        boolean status = false;
        String buffer = obj.getText();
        String innerText = "";
        if (buffer != null && buffer.contains("<") && buffer.contains(">")) {
            innerText = buffer.substring(buffer.indexOf('<') + 1, buffer.indexOf('>'));
        } else {
            innerText = buffer;
        }
        status = isInputRepeat(innerText,obj);
        if (!status) {
            obj.setText(innerText);
            obj.setInnerText(innerText);
            if (isEmailAddress(buffer)) {
                boolean ret = validateContactExists(innerText);
                obj.setIsISContact(ret);
                if (ret) {
                    String name = searchName(innerText);
                    if (name == null) {
                        name = innerText;
                    }
                    obj.setText(name);
                    obj.setBlockWidth(model.getImgWidth(osd) + model.getFm().stringWidth(name) + 8);
                } else {
                    obj.setBlockWidth(model.getImgWidth(osd) + model.getFm().stringWidth(innerText) + 8 + model.getImgWidth(osd));
                }
                obj.setChannelType(ChannelType.EMAIL);
                obj.setType(OInnerBlock.INNERBLOCKTYPE.FIXED);
            } else {
                List<String> emails = OISEditorProcessor.getContactByName(innerText);
                Iterator<String> it = emails.iterator();
                while (it.hasNext()) {
                    String string = it.next();
                    if (!isEmailAddress(string)) {
                        it.remove();
                    }
                }
                if (emails.size() > 0) {
                    obj.setIsISContact(true);
                    String name = innerText;
                    String email = emails.get(emails.size() - 1);
                    obj.setText(name);
                    obj.setInnerText(email);
                    obj.setChannelType(ChannelType.EMAIL);
                    obj.setType(OInnerBlock.INNERBLOCKTYPE.FIXED);
                    obj.setBlockWidth(model.getImgWidth(osd) + model.getFm().stringWidth(name) + 8);
                } else {
                    obj.setType(OInnerBlock.INNERBLOCKTYPE.ERROR);
                    obj.setBlockWidth(model.getFm().stringWidth(buffer) + 12);
                    obj.setChannelType(null);
                }
            }
            model.updatePositions();
            model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
            osd.repaint();
        } else {
            deleteInnerBlock(obj);
        }
        osd.setListMenuInvisible();
    }

    /**
     * Finds obj's index by placing the caret 3 pixels before it and removing the index after the
     * block found before that caret; the caret is left in that gap.
     */
    public void deleteInnerBlock(OInnerBlock obj) {
        model.setMcpos(model.getPositions().get(obj) - 3);
        int ind = DataParser.guessPreviousInnerObjByCaretPos(model, model.getMcpos());
        model.removeBlock(ind + 1);
        model.updatePositions();
        osd.repaint();
    }

    /**
     * Handles one key for the block under the caret. When there is none, a new empty EDITABLE
     * block with channel EMAIL is inserted after the block before the caret, or at index 0, and
     * the caret is put at its start.
     */
    private void keyInput(KeyEvent e, OInnerBlock obj) {
        char c = e.getKeyChar();
        int keycode = e.getKeyCode();
        if (obj == null) {
            StringBuilder buffer = new StringBuilder(1024);
            obj = model.createObject(buffer.toString(), model.getFm().stringWidth(buffer.toString()), ChannelType.EMAIL, OInnerBlock.INNERBLOCKTYPE.EDITABLE);
            int index = DataParser.guessPreviousInnerObjByCaretPos(model, model.getMcpos());
            if (index == -1) {
                model.addBlock(0, obj);
            } else {
                model.addBlock(index + 1, obj);
            }
            model.updatePositions();
            model.setMcpos(model.getPositions().get(obj));
            osd.repaint();
        }
        // charOffset uses the same rule as the delete methods (-1 before the first character, k
        // after k characters) and also serves as the insert index.
        int charOffset = DataParser.calcPotentialPos(model, obj, model.getMcpos() - model.getPositions().get(obj), 1);
        // A delimiter, meaning an ASCII comma, a full-width comma, a space or Enter, submits a
        // non-empty block.
        if ((!obj.getText().isEmpty()) && (c == ',' || c == '，' || c == ' ' || keycode == KeyEvent.VK_ENTER)) {
            submitContact(obj);
        } else if (obj.getText().isEmpty() && (c == ',' || c == '，' || c == ' ' || keycode == KeyEvent.VK_ENTER)) {
            int rid = model.indexOf(obj);
            model.removeBlock(obj);
            model.updatePositions();
            int newrid = rid - 1;
            if (newrid < 0) {
                model.setMcpos(model.getCellPadding() - 3);
                return;
            }
            obj = model.getBlock(newrid);
            if (obj != null) {
                model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
            }
        } else {
            int strOldWidth = model.getFm().stringWidth(obj.getText());
            StringBuilder buffer = new StringBuilder(obj.getText());
            boolean ret = true;
            String keyword = "" + c;
            // Listed punctuation is rejected here; for a dot this result is replaced by
            // checkDotInput, which sees the buffer with the dot already inserted.
            ret = checkSpecialInput(keyword);
            // addBuffer is the same builder as buffer, so on rejection a fresh builder is made
            // from the block's unchanged text.
            StringBuilder addBuffer = buffer;
            if (charOffset != -1) {
                addBuffer.insert(charOffset, c);
            } else {
                addBuffer.insert(0, c);
            }
            if (c == '.') {
                ret = checkDotInput(addBuffer, c, charOffset);
            }
            if (ret) {
                buffer = addBuffer;
            } else {
                buffer = new StringBuilder(obj.getText());
            }
            obj.setText(buffer.toString());
            obj.setInnerText(buffer.toString());
            int strNewWidth = model.getFm().stringWidth(obj.getText());
            obj.setBlockWidth(strNewWidth);
            model.updatePositions();
            // The caret advances by the width change, e.g. "ab" at 14 pixels becoming "abc" at 21
            // moves it 7 pixels right; a rejected character changes nothing and leaves it in
            // place.
            model.setMcpos(strNewWidth - strOldWidth + model.getMcpos());
            osd.repaint();
            // Type 0 is fired for each character that reaches this branch, accepted or rejected.
            fireChanged(obj, 0);
        }
    }

    /**
     * Returns false when the single typed character is one of the listed control, ASCII or
     * full-width punctuation marks; letters, digits, '@', '.', ',' and '_' pass.
     */
    private boolean checkSpecialInput(final String keyword) {
        boolean ret = true;
        if (keyword.equals("\"") || keyword.equals("\\") || keyword.equals("/")
                || keyword.equals("\b") || keyword.equals("\f") || keyword.equals("\n")
                || keyword.equals("\r") || keyword.equals("\t")) {
            ret = false;
        }
        if (keyword.equals("`") || keyword.equals("!") || keyword.equals("#")
                || keyword.equals("$") || keyword.equals("%") || keyword.equals("^")
                || keyword.equals("&") || keyword.equals("*") || keyword.equals("=")
                || keyword.equals("+") || keyword.equals("-") || keyword.equals("——")
                || keyword.equals("?") || keyword.equals("|") || keyword.equals("(")
                || keyword.equals(")") || keyword.equals("[") || keyword.equals("]")
                || keyword.equals("{") || keyword.equals("}") || keyword.equals("~")
                || keyword.equals(":") || keyword.equals(";") || keyword.equals("'")) {
            ret = false;
        }
        if (keyword.equals("·") || keyword.equals("！") || keyword.equals("#")
                || keyword.equals("￥") || keyword.equals("%") || keyword.equals("……")
                || keyword.equals("&") || keyword.equals("*") || keyword.equals("=")
                || keyword.equals("+") || keyword.equals("-") || keyword.equals("——")
                || keyword.equals("？") || keyword.equals("|") || keyword.equals("、")
                || keyword.equals("。") || keyword.equals("‘") || keyword.equals("’")
                || keyword.equals("（") || keyword.equals("）") || keyword.equals("【")
                || keyword.equals("】") || keyword.equals("{") || keyword.equals("}")
                || keyword.equals("~") || keyword.equals("：") || keyword.equals("；")
                || keyword.equals("“") || keyword.equals("”")) {
            ret = false;
        }
        return ret;
    }

    /**
     * Checks a dot already inserted into addBuffer at charOffset; index is the position of '@'
     * after that insertion, or -1 when there is none.
     */
    private boolean checkDotInput(final StringBuilder addBuffer, final char c, final int charOffset) {
        boolean ret = true;
        int index = addBuffer.indexOf("@");
        if (c == '.') {
            // With no '@', or '@' first, the dot may not be first or sit beside another dot, e.g.
            // typing a dot at 2 in "a.b" gives "a..b" and is rejected.
            if (index < 1) {
                if (charOffset < 1) {//email first char is '.', it is illegal
                    ret = false;
                } else if (charOffset > 0 && addBuffer.charAt(charOffset - 1) == '.') {
                    ret = false;
                } else if (charOffset > 0 && charOffset != addBuffer.length() - 1
                        && addBuffer.charAt(charOffset + 1) == '.') {
                    ret = false;
                }
            } else {
                // A dot at the start, at the '@' position or right after the '@' is rejected, e.g.
                // "ab@" plus a dot at 3 gives "ab@." with index 2 and charOffset 3.
                if (charOffset <= index + 1) {
                    if (charOffset < 1 || charOffset == index || charOffset == index + 1) {//'.' first or next to '@', it is illegal
                        ret = false;
                    } else if (charOffset > 0 && addBuffer.charAt(charOffset - 1) == '.') {
                        ret = false;
                    } else if (charOffset > 0 && addBuffer.charAt(charOffset + 1) == '.') {
                        ret = false;
                    }
                } else {
                    // Further right in the domain, only a dot next to another dot is rejected; a
                    // dot at the very end is allowed.
                    if (charOffset > index + 1 && addBuffer.charAt(charOffset - 1) == '.') {
                        ret = false;
                    }
                    if (charOffset != addBuffer.length() - 1 && charOffset > index + 1
                            && addBuffer.charAt(charOffset + 1) == '.') {
                        ret = false;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Asks OriExplorerService.lookInfosnippets for non-deleted entries of the category given in
     * the condition whose emailbox contains the address, then confirms an exact match. Any
     * exception, including one from a null result, is logged and yields false.
     */
    public static boolean validateContactExists(String contactAddr) {
        boolean ret = false;
        try {
            String fieldLists = "property.inhertitle ,property.emailbox";
            // quotes are doubled so the address cannot break out of the string literal
            String safeAddr = contactAddr == null ? null : contactAddr.replace("'", "''");
            // The address sits in a LIKE pattern with '%' on both sides, so it matches anywhere in
            // the stored emailbox text, including inside longer addresses; hence the exact check
            // below.
            String condition = "property.emailbox like '%" + safeAddr + "%' and "
                    + "mainstruct.infocat like '%信息类别-通讯录%' and "
                    + "status!='deleted'";
            JSONObject Info = new JSONObject();
            Info.put("fieldlists", fieldLists);
            Info.put("condition", condition);
            Info.put("tpid", "");
            JSONArray infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);
            for (int i = 0; i < infoList.length(); i++) {
                InfoSnippet infoSnippet = (InfoSnippet) infoList.getList().get(i);
                String emailbox = "";
                if (infoSnippet.getProperty().get("emailbox") != null) {
                    emailbox = (String) infoSnippet.getProperty().get("emailbox");
                    // emailbox holds comma-separated addresses; each is trimmed and compared with
                    // equals, and the scan goes on after a match.
                    String[] emails = emailbox.split(",");
                    for (int index = 0; index < emails.length; index++) {
                        String email = emails[index].trim();
                        if (email.equals(contactAddr)) {
                            ret = true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            OriLog.getLogger(OSearchDropdownController.class).error(OriLog.logStack(ex));
        }

        return ret;
    }

    /**
     * Returns the localtitle of the matching entry updated most recently, or "" when nothing
     * matches or the lookup throws; a match needs both emailbox and updatedtime and an exact
     * address found by checkISConAddr.
     */
    public static String searchName(String contactAddr) {
        String name = "";
        try {
            //查询通讯录是否有相关邮箱联系人
            String fieldLists = "property.inhertitle ,property.emailbox , property.localtitle, property.updatedtime ";
            // quotes are doubled so the address cannot break out of the string literal
            String safeAddr = contactAddr == null ? null : contactAddr.replace("'", "''");
            String condition = "property.emailbox like '%" + safeAddr + "%' and "
                    + "mainstruct.infocat like '%信息类别-通讯录%' and "
                    + "status!='deleted'";

            JSONObject Info = new JSONObject();
            Info.put("fieldlists", fieldLists);
            Info.put("condition", condition);
            Info.put("tpid", "");

            JSONArray infoList = (JSONArray) Service.execute("OriExplorerService.lookInfosnippets", Info, true);
            if (infoList == null || infoList.length() == 0) {
                return name;
            }

            List<InfoSnippet> pipsList = new ArrayList<InfoSnippet>();
            for (int i = 0; i < infoList.length(); i++) {
                InfoSnippet infoSnippet = (InfoSnippet) infoList.getList().get(i);
                // keep entries with an update time whose mailbox list holds this valid address
                if (infoSnippet.getProperty().get("emailbox") != null
                        && infoSnippet.getProperty().get("updatedtime") != null
                        && checkISConAddr(infoSnippet, contactAddr)) {
                    pipsList.add(infoSnippet);
                }
            }

            if (!pipsList.isEmpty()) {
                InfoSnippet pips = null;
                if (pipsList.size() == 1) {
                    pips = pipsList.get(0);
                } else {
                    // The scan starts from the first entry and only a strictly later updatedtime
                    // replaces it, so ties keep the earlier entry.
                    InfoSnippet newPips = pipsList.get(0);
                    for (InfoSnippet is : pipsList) {
                        Date is_date = (Date) is.getProperty().get("updatedtime");
                        Date newPips_date = (Date) newPips.getProperty().get("updatedtime");
                        if (is_date.after(newPips_date)) {
                            newPips = is;
                        }
                    }
                    pips = newPips;
                }

                // localtitle is returned as stored and may be null; the callers in this class
                // check for null or empty.
                name = (String) pips.getProperty().get("localtitle");
            }
        } catch (Exception ex) {
            OriLog.getLogger(OSearchDropdownController.class).error(OriLog.logStack(ex));
            name = "";
        }
        return name;
    }

    /**
     * Each emailbox entry is trimmed and reduced to its address, which must equal contactAddr and
     * pass isEmailAddress.
     */
    private static boolean checkISConAddr(InfoSnippet infoSnippet, String contactAddr) {
        boolean isContin = false;
        String emailbox = "";
        if (infoSnippet.getProperty().get("emailbox") != null) {
            emailbox = (String) infoSnippet.getProperty().get("emailbox");
            List<String> emailList = Arrays.asList(emailbox.split(","));
            for (String email : emailList) {
                email = email.trim();
                email = ChannelMessage.extractAddress(email);
                if (email.equals(contactAddr) && isEmailAddress(email)) {
                    isContin = true;
                    break;
                }
            }
            return isContin;
        } else {
            return isContin;
        }

    }

    //校验邮箱格式是否规范
    private static boolean isEmailAddress(String text) {
        // With ^ and $ anchors, find succeeds only when the whole trimmed text matches: word
        // characters first, then letters, digits or the listed separators, ending on a letter,
        // digit or '+' before '@'; then domain labels joined by '.' or '-', and a final '.'
        // followed by letters only.
        boolean ret = false;
        text = text.trim();
        if (text != null) {
            String check = "^\\w+([\\.|+|-]|[A-Za-z0-9])*[A-Za-z0-9+]\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]+$";
            Pattern pat = Pattern.compile(check);
            Matcher mat = pat.matcher(text);
            ret = mat.find();
        }
        return ret;
    }

    /**
     * Applies a list-menu choice to the EDITABLE block under the caret, using text as the address
     * and inner text; nothing happens when the caret is not inside an editable block.
     */
    public void procMenuClick(String id, String name, String text, ChannelType type) {
        OInnerBlock obj = DataParser.guessInnerObj2Response(model, model.getMcpos());
        boolean status = false;
        if (obj == null || (obj != null && !obj.getType().equals(OInnerBlock.INNERBLOCKTYPE.EDITABLE))) {
            return;
        }

        for (int i = 0; i < model.blockSize(); i++) {
            OInnerBlock block = model.getAllBlocks().get(i);
            // Outside pips mode text is compared with other blocks' inner text; in pips mode name
            // is compared with their shown text.
            if (!model.isISUsedInPips()) {
                if ((text.equals(block.getInnerText())) && (!block.equals(obj))) {
                    status = true;
                    break;
                }
            } else {
                if ((name.equals(block.getText())) && (!block.equals(obj))) {
                    status = true;
                    break;
                }
            }
        }

        if (!status) {
            obj.setId(id);
            if (type == null) {
                type = ChannelType.EMAIL;
            }
            obj.setChannelType(type);
            obj.setType(OInnerBlock.INNERBLOCKTYPE.FIXED);

            int width = 0;
            // An address not found by validateContactExists gets an extra image width; a found one
            // takes its name from searchName, which replaces the name passed in.
            boolean ret = validateContactExists(text);
            obj.setIsISContact(ret);
            if (!ret) {
                width += model.getImgWidth(osd);
            } else {
                name = searchName(text);
            }
            // When name ends up empty the address is shown instead, e.g. an image 16 wide and an
            // address 80 wide give 16 + 80 + 8 = 104, or 120 with the extra image.
            if (name != null && !"".equals(name)) {
                width += model.getImgWidth(osd) + model.getFm().stringWidth(name) + 8;
                obj.setText(name);
            } else {
                width += model.getImgWidth(osd) + model.getFm().stringWidth(text) + 8;
                obj.setText(text);
            }

            obj.setBlockWidth(width);
            obj.setInnerText(text);
            model.updatePositions();
            model.setMcpos(model.getPositions().get(obj) + obj.getBlockWidth() + 3);
            osd.repaint();
        } else {
            // A duplicate choice removes the block the same way deleteInnerBlock does, with no
            // change event.
            model.setMcpos(model.getPositions().get(obj) - 3);
            int ind = DataParser.guessPreviousInnerObjByCaretPos(model, model.getMcpos());
            model.removeBlock(ind + 1);
            model.updatePositions();
            osd.repaint();
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {

    }

    @Override
    public void mouseMoved(MouseEvent e) {
        Point pt = e.getPoint();
        pt.translate(model.getMviewX(), 0);
        int x = (int) pt.x;
        OInnerBlock obj = DataParser.guessInnerObj2Response(model, x);
        // The tooltip shows a non-editable block's inner text outside pips mode; the hand cursor
        // marks the plus area that procMousePressed reacts to.
        if (obj != null && !obj.getType().equals(OInnerBlock.INNERBLOCKTYPE.EDITABLE)
                && !model.isISUsedInPips()) {
            osd.setToolTipText(obj.getInnerText());
        } else {
            osd.setToolTipText(null);
        }
        OInnerBlock clickPlusObj = DataParser.guessSuitableCaretPosPlus(model, x);
        if (clickPlusObj != null) {
            osd.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            osd.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Type codes used in this class: 0 for a typed character, 1 for a deletion, and 3 for
     * submitting a block, reopening one, or removing a duplicate on submit.
     */
    protected void fireChanged(OInnerBlock obj, int type) {
        osd.fireDocumentChanged(obj, type);
    }

    @Override
    public void focusGained(FocusEvent e) {
        // Gaining focus only repaints; the model is not touched.
        osd.repaint();
    }

    @Override
    public void focusLost(FocusEvent e) {
        osd.repaint();
        // if the listmenu is not displayed, then update the contact
        if (osd.getListMenu() == null || !osd.getListMenu().isShowing()) {
            // update every contact that is still being edited
            for (int i = 0; i < model.blockSize(); i++) {
                OInnerBlock obj = model.getAllBlocks().get(i);
                if (obj.getType().equals(OInnerBlock.INNERBLOCKTYPE.EDITABLE)) {
                    // updateContact resolves the block without firing change events.
                    updateContact(obj);
                }
            }
        }
    }
}
