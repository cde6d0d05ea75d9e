/*
 * Paints a scrollable list of message items for one drawer folder, keeping the items in an
 * ODrawerItemListModel and repainting whenever the model reports a change. Mouse points are
 * shifted by the model's scroll position into list coordinates and passed to the model for press,
 * hover and clear probing. Releases handle two things: double-click-to-read, and clicks on an
 * item's delete area. A delete removes the item from the model and from MessageCenter, shrinks the
 * component, rewrites the caption count and notifies folder-update listeners. A caption must be
 * set before any delete click, because the delete path rewrites its text.
 */
package com.dordenia.framework.desktop.msgcenter;

import com.dordenia.framework.desktop.msgcenter.event.FolderUpdateEvent;
import com.dordenia.framework.desktop.msgcenter.event.FolderUpdateListener;
import com.dordenia.framework.desktop.msgcenter.event.ReadEvent;
import com.dordenia.framework.desktop.msgcenter.event.ReadListener;
import com.dordenia.framework.desktop.msgcenter.model.OBaseListModel;
import com.dordenia.framework.desktop.msgcenter.model.ODrawerItemListModel;
import com.dordenia.framework.desktop.msgcenter.model.OItem;
import com.dordenia.framework.desktop.msgcenter.ui.ODrawerItemListUI;
import com.dordenia.framework.msgcenter.MessageCenter;
import com.dordenia.framework.msgcenter.core.Message;
import com.dordenia.framework.widget.basic.event.NormalSelectEvent;
import com.dordenia.framework.widget.basic.event.NormalSelectListener;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 抽屉中的条目列表组件
 *
 */
public class ODrawerItemList extends JPanel implements ChangeListener, AdjustmentListener, MouseListener, MouseMotionListener, MouseWheelListener, KeyListener, ActionListener {

    /**
     * UI delegate key returned by getUIClassID, which Swing's UIManager uses to find the delegate
     * class.
     */
    private static final String uiClassID = "ODrawerItemListUI";
    private static final long serialVersionUID = -6497888280857098839L;
    private ODrawerItemListModel model;
    private List<ActionListener> actionlers;
    private List<NormalSelectListener> listeners;
    private List<FolderUpdateListener> updateListeners;
    // 组件容器(方便更改标题集合)
    private ODrawerCaption caption;
    /**
     * Listeners told through fireReadListener when an unread item is double-clicked or deleted.
     */
    private List<ReadListener> readList;
    public ODrawerCaption getCaption() {
        return caption;
    }

    public void setCaption(ODrawerCaption caption) {
        this.caption = caption;
    }

    public ODrawerItemList() {
        super();

        init();
    }

    /**
     * The listener lists are created here, so the fire methods have a list to iterate. The
     * component registers itself on the model and as its own mouse listener, so painting and
     * hit-testing stay in this class. The null layout means item positions come from the model,
     * not from child components.
     */
    private void init() {
        readList = new ArrayList<ReadListener>();
        listeners = new ArrayList<NormalSelectListener>();
        updateListeners = new ArrayList<FolderUpdateListener>();

        setLayout(null);
        setOpaque(false);
        setModel(new ODrawerItemListModel());
        // Every model change calls stateChanged, which only repaints.
        model.addChangeListener(this);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        this.addMouseWheelListener(this);
    }

    @Override
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        // A zero width or height is ignored, so the model keeps its last usable size instead of
        // laying items out in an empty area.
        if (w == 0 || h == 0) {
            return;
        }
        relocateComponents(w, h);
    }

    /**
     * Hands the new size to the model; getComHeight and getCompWidth are read back from the model
     * afterwards.
     */
    protected void relocateComponents(int w, int h) {
        // 处理布局信息
        int offsety = 1;
        model.setSize(w, h);
    }

    protected void resetScrollBar() {
        int scrollViewHeight = model.getScrollViewHeight();
        int viewHeight = getHeight() - model.getSpace();
    }

    public boolean isFocusTraversable() {
        return true;
    }

    public void setModel(ODrawerItemListModel model) {
        this.model = model;
    }

    public ODrawerItemListModel getModel() {
        return this.model;
    }

    public void setUI(ODrawerItemListUI ui) {
        super.setUI(ui);
    }

    @Override
    public ODrawerItemListUI getUI() {
        return (ODrawerItemListUI) ui;
    }

    @Override
    public String getUIClassID() {
        return uiClassID;
    }

    public void addItem(String itemId, Image itemIcon, List<String> itemTexts, boolean isRead) {
        model.addItem(itemId, itemIcon, itemTexts, isRead);
    }

    public void addItem(OItem i) {
        model.addItem(i);
    }

    public void clearItems() {
        model.clearItems();
    }

    public List<OItem> getItems() {
        return model.getOItems();
    }

    public void stateChanged(ChangeEvent ce) {
        repaint();
    }

    /**
     * Called when an attached scrollbar moves. The bar's value becomes the model's scroll offset,
     * which the mouse handlers add to every event point.
     */
    public void adjustmentValueChanged(AdjustmentEvent e) {
        model.setScrollPos(e.getValue());
        repaint();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Notifies read listeners in registration order; the event carries this list as its source and
     * names no item.
     */
    public void fireReadListener() {
    	ReadEvent re = new ReadEvent(this);
    	for(ReadListener rl : readList) {
    		rl.ReadChanged(re);
    	};
    }
    
    public void addReadListener(ReadListener rl) {
    	readList.add(rl);
    }
    
    public void removeReadListener(ReadListener rl) {
    	readList.remove(rl);
    }
    
    @Override
    public void mousePressed(MouseEvent e) {
        // Event points are in component coordinates, and adding the scroll offset maps them to
        // list coordinates. For example, a press at y=20 with scroll position 100 probes y=120.
        Point pt = e.getPoint();
        pt.translate(0, model.getScrollPos());
        
        // Right-button presses are ignored, so they leave the model's press state unchanged.
        if (SwingUtilities.isRightMouseButton(e)) {
            return;
        }
        Boolean operflag = false;
        model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.PRESSED,operflag);
        repaint();
        
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Taking focus on release works together with isFocusTraversable returning true.
        requestFocus();
        
        // On a double click, each item whose rectangle holds the point is marked read, both on the
        // item and on the stored message. Read listeners fire only if the item was unread, so
        // repeated double clicks do not notify again. The stored message is looked up by item id
        // and the first result is updated, so the id must exist in MessageCenter.
        if(e.getClickCount() == 2) {
        	Point pt = e.getPoint();
        	pt.translate(0, model.getScrollPos());
        	Map<OItem,Rectangle> map = model.getItemPosList();
        	for(Map.Entry<OItem,Rectangle> en : map.entrySet()) {
        		if(en.getValue().contains(pt)) {
        			if(en.getKey().isIsRead() == false) {
        				fireReadListener();
        			}
        			en.getKey().setIsRead(true);
                    MessageCenter mc = MessageCenter.getInstance();
                    List<Message> list = mc.queryMessage("id = '" + en.getKey().getItemID() + "'");
                    list.get(0).setChecked(true);
                    mc.updateMessage(list.get(0));
	        		repaint();
        		}
        	}
        }

        // Whatever the click count, the release point is tested against each delete-button
        // rectangle, and the first hit wins.
        Point pt = e.getPoint();
        pt.translate(0, model.getScrollPos());
        Map<OItem,Rectangle> map = model.getDeleteList();
        Map.Entry<OItem,Rectangle> tmp = null;
        for(Map.Entry<OItem,Rectangle> en : map.entrySet()) {
        	if(en.getValue().contains(pt)) {
        		tmp = en;
        		break;
        	}
        }
        if(tmp != null) {
        	// The item leaves both the model and its delete map. The component is then resized to
        	// the model's new size, so an enclosing scroll pane sees the smaller list.
        	model.removeItem(tmp.getKey());
        	model.getDeleteList().remove(tmp.getKey());
        	this.setSize(this.getCompWidth(), this.getComHeight());
        	
        	MessageCenter msgcenter = MessageCenter.getInstance();
        	msgcenter.deleteMessage(tmp.getKey().getItemID());
        	// Only deleting an unread item changes the unread total, so only then are read
        	// listeners told.
        	if(tmp.getKey().isIsRead() == false) {
        		fireReadListener();
        	}
        	
        	// The caption text is cut at its first '(' and the number of remaining delete entries
        	// is appended; for example 'Today(3)' becomes 'Today(2)' after one delete.
        	String text = caption.getModel().getText();
        	int i = text.indexOf("(");
        	text = text.substring(0,i);
        	caption.getModel().setText(text+"("+model.getDeleteList().size()+")");
        	// No folder-update event is sent when the last item is removed; the list is then
        	// simply left empty.
        	if(model.getItemCount() != 0) {
				
				fireContactFolderUpdateEvent(tmp.getKey());//删掉后触发更新
        	}
        }
        
    }

    @Override
    public void mouseEntered(MouseEvent me) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // Probing with CLEAR lets the model drop its hover state when the pointer leaves the
        // component.
        Point pt = e.getPoint();
        pt.translate(0, model.getScrollPos());

        model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.CLEAR,false);
        repaint();
    }

    @Override
    public void mouseDragged(MouseEvent me) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // Hover probing lets the model track the item and delete area under the pointer. The
        // cursor becomes a hand only over a delete area.
        Point pt = e.getPoint();
        pt.translate(0, model.getScrollPos());
        model.probeItemByPoint(pt, OBaseListModel.MouseProbeType.HOVER,false);
        if (model.isHoverOnDel()) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        repaint();
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent ke) {
    }

    @Override
    public void keyPressed(KeyEvent ke) {
    }

    /**
     * Synchronized on this component; the listeners added here receive NormalSelectEvents from
     * fireItemSelectionEvent.
     */
    public synchronized void addItemSelectionListener(NormalSelectListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<NormalSelectListener>();
        }
        listeners.add(listener);
    }

    public synchronized void removeItemSelectionListener(NormalSelectListener listener) {
        listeners.remove(listener);
    }

    private void fireItemSelectionEvent(OItem item, boolean notifyOtherListener) {
        NormalSelectEvent e = new NormalSelectEvent(item, notifyOtherListener);
        for (NormalSelectListener listener : listeners) {
            listener.itemSelect(e);
        }
        e = null;
    }
    /**
     * 联系人分组信息改变事件
     *
     * @param listener
     * 监听对象
     */
    public synchronized void addContactFolderUpdateListener(FolderUpdateListener listener) {
        if (updateListeners == null) {
            updateListeners = new ArrayList<FolderUpdateListener>();
        }
        updateListeners.add(listener);
    }

    /**
     * 移除分组信息改变事件监听对象.
     *
     * @param listener
     * 监听对象
     */
    public synchronized void removeContactFolderUpdateListener(FolderUpdateListener listener) {
        updateListeners.remove(listener);
    }

    /**
     * 触发分组信息改变事件
     */
    private void fireContactFolderUpdateEvent(OItem oi) {
        FolderUpdateEvent e = new FolderUpdateEvent(oi);
        for (FolderUpdateListener listener : updateListeners) {
            listener.folderUpdate(e);
        }
        e = null;
    }
    
    // 获取整个界面的高度，用来设置JScrollPanel的高度
    public int getComHeight() {
        return model.getScrollViewHeight();
    }

    /**
     * Width reported by the model, paired with getComHeight when the list resizes itself after a
     * delete.
     */
    public int getCompWidth() {
        return model.getCompWidth();
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void keyReleased(KeyEvent e) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
