/*
 * Edits a variable-length list of strings as a stack of text-field rows, each row with an add or
 * delete button, and exposes the list as one comma-joined value. dataList is the single source of
 * truth: every add, delete or setValue changes the list, then reLayout drops all rows and rebuilds
 * them from it. Typing writes each field's text back into the list slot named by its document's
 * ENTITY_INDEX property. The model's row count drives the overridden setBounds, and each add or
 * delete also broadcasts the height change through TableLayoutManager.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.widget.mainstruct.comp.model.OLinePlusPaneModel;
import com.dordenia.app.explorer.widget.mainstruct.util.MainContConstants;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.app.explorer.widget.mainstruct.util.TableLayoutManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.ODatetimeEditor;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import net.miginfocom.swing.MigLayout;

/**
 * 动态的文本编辑控件
 * 
 */
public class OLinePlusPane extends JPanel implements DocumentListener, CommonEditor, IAutoEditor, FocusListener {
	private OLinePlusPaneModel model;

	/**
	 * Backing list of row texts, one entry per row; the list constructor and setValue store the
	 * caller's reference rather than a copy.
	 */
	private List<String> dataList;
	
	/**
	 * Set by focusGained on any row and cleared only by clearDirty; textChange copies it into
	 * dirty, so text set before any row has had focus does not count as a change.
	 */
	private boolean focus = false;
	
	private boolean dirty = false;

	public OLinePlusPane() {
		model = new OLinePlusPaneModel();
		init();
	}

	public OLinePlusPane(List<String> dataList) {
		this.dataList = dataList;
		init();
	}

	private void init() {
		model = new OLinePlusPaneModel();
		// 初始化列表
		if (dataList == null) {
			dataList = new ArrayList<String>();
		}
		// 第一列为文本框，第二列为添加/删除按钮
		setLayout(new MigLayout("inset 0","[grow,95%][grow,5%]","0[]0"));
		setOpaque(false);
		OLinePlusPane.this.initComponents();

	}

	private void initComponents() {
		// 初始化动态行
		int index = 0;
		// An empty list still yields one blank row with an add button, and the blank entry is put
		// into dataList so row and list indices stay aligned; the pane never shows zero rows.
		if (dataList.isEmpty()) {
			dataList.add("");
			OTextField textfield = this.createTextFiled(index, null, "");
			JButton add1 = this.createCtrlButton(true, 0, null);
			this.add(textfield, "cell 0 " + index + ",growx,gaptop 0,h " + model.getHeightLine() + "!");
			this.add(add1, "cell 1 " + index + ",growx,gaptop 0,h " + model.getHeightLine() + "!");

			index++;
		} else {
			for (int i = 0; i < dataList.size(); i++) {
				String innerData = dataList.get(i);
				OTextField textfield = this.createTextFiled(index, null, model.getCaption());
				// setText fires the document listener, so textChange rewrites the same value into
				// slot index and resets dirty to the current focus flag.
				textfield.setText(innerData);
				// Only row 0 gets the add button; every later row gets a delete button carrying
				// its own index i, which dynamicOper uses to remove that list entry.
				JButton add = this.createCtrlButton((index == 0 ? true : false), i, null);
				// Rows after the first get a top gap of model.getSpace(), matching the gap that
				// setBounds counts per extra row.
				int offsety = 0;
				if (i == 0) {
					offsety = 0;
				} else {
					offsety = model.getSpace();
				}
				
				this.add(textfield, "cell 0 " + index + ",growx,gaptop " + offsety + ",h " + model.getHeightLine() + "!");
				this.add(add, "cell 1 " + index + ",growx,gaptop " + offsety + ",h " + model.getHeightLine() + "!");
				
				//增加一行后，输入焦点移动到新增行
				if (i == dataList.size()-1){
					textfield.requestFocus();
				}

				index++;
			}
		}
		// The row count is recounted from the rebuilt rows, so it equals dataList.size() here.
		model.setIndex(index);
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		if (model.getIndex() == 1) {
			height = model.getHeightLine();
		} else {
			height = (model.getSpace() + model.getHeightLine()) * (model.getIndex() - 1) + model.getHeightLine();
		}

		super.setBounds(x, y, width, height);
	}

	private void updateLayout() {
		// Height 0 is passed only to re-enter setBounds, which replaces it with the height for the
		// current row count.
		Rectangle bounds = this.getBounds();
		this.setBounds(bounds.x, bounds.y, bounds.width, 0);
	}

	public JButton createCtrlButton(boolean isAdd, int index, Object clazz) {
		// 创建添加/删除按钮
		JButton button = new JButton();
		button.setMargin(new Insets(0, 0, 0, 0));
		if (isAdd) {
			button.setActionCommand("ENTITY_ADD");
		} else {
			button.setActionCommand("ENTITY_DEL");
		}
		button.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// 处理按钮事件
				JButton btn = (JButton) e.getSource();
				// The event's old value is 0 and its new value the signed height of one row plus
				// its gap, so listeners can grow or shrink the enclosing layout by that amount.
				if ("ENTITY_ADD".equals(btn.getActionCommand())) {
					OLinePlusPane.this.dynamicOper(true, (Integer) btn.getClientProperty("ENTITY_INDEX"),
							btn.getClientProperty("ENTITY_CLAZZ"));
					
					//触发向增加行的事件，相应变化高度的事件
					TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(OLinePlusPane.this, getName()
							+ "_" + "height", 0, model.getHeightLine()+model.getSpace()));
				} else if ("ENTITY_DEL".equals(btn.getActionCommand())) {
					OLinePlusPane.this.dynamicOper(false, (Integer) btn.getClientProperty("ENTITY_INDEX"),
							btn.getClientProperty("ENTITY_CLAZZ"));
					
					//触发向减小行的事件，相应变化高度的事件
					TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(OLinePlusPane.this, getName()
							+ "_" + "height", 0, -model.getHeightLine()-model.getSpace()));
				}
			}

		});

		if (isAdd) {
			button.setIcon(new ImageIcon(model.getIamgeAdd()));
		} else {
			button.setIcon(new ImageIcon(model.getIamgeMove()));
		}

		button.setBorderPainted(false);
		button.setFocusPainted(false);
		button.setContentAreaFilled(false);
		button.setFocusable(true);
		button.setCursor(MainContConstants.HAND_CURSOR);
		button.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
		button.setForeground(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));

		button.putClientProperty("ENTITY_INDEX", index);
		button.putClientProperty("ENTITY_CLAZZ", clazz);

		return button;
	}

	public OTextField createTextFiled(int index, Object clazz, String caption) {
		OTextField textField = new OTextField();
		if (caption != null) {
			textField.setCaption(caption);
		}
		Document doc = textField.getDocument();
		// The document carries the row index so textChange can find the list slot from the
		// DocumentEvent alone; rebuilding all rows after each add or delete keeps these indices
		// matching the list.
		doc.addDocumentListener(this);
		doc.putProperty("ENTITY_INDEX", index);
		doc.putProperty("ENTITY_CLAZZ", clazz);
		textField.addFocusListener(this);
		return textField;
	}

	public ODatetimeEditor createDateEditor(int index, Object clazz) {
		ODatetimeEditor timeEditor = new ODatetimeEditor();
		return timeEditor;
	}

	public JLabel createLabel() {
		JLabel label = new JLabel();
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
		label.setForeground(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));
		return label;
	}

	/**
	 * Add always appends a blank entry at the end, whatever index is passed; delete removes the
	 * entry at index. rows is provisional, since reLayout recounts rows from the list.
	 */
	public void dynamicOper(boolean isAdd, int index, Object entity) {
		int rows = model.getIndex();
		if (isAdd) {
			dataList.add(dataList.size(), "");
			rows++;
		} else {
			dataList.remove(index);
			rows--;
		}
		// 设置行数
		model.setIndex(rows);

		this.reLayout();
		
		//添加或删除行后，则表示有变更
		dirty = true;
		
	}

	public void reLayout() {
		this.removeAll();
		this.initComponents();
		this.updateLayout();
		this.validate();
		this.repaint();
	}

	private void textChange(Document doc) {
		// Replaces this row's list slot with the field's full text; getText runs before the slot
		// is removed, so a BadLocationException is only logged and leaves the slot unchanged.
		int index = (Integer) doc.getProperty("ENTITY_INDEX");
		// 获取文本，添加监听器主要处理，跟新当前行索引内容
		try {
			String value = doc.getText(0, doc.getLength());

			dataList.remove(index);
			dataList.add(index, value);
		} catch (BadLocationException ex) {
			OriLog.getLogger(this.getClass()).error(OriLog.logStack(ex));
		}
		
		//文本变化框的编辑框，默认有焦点进入，不是数据发生变化的情况
		dirty = focus;//打开表单，行内的输入框中默认会进焦点，也是一种“先进焦点，再发动变化”的情况
	}

	public void changedUpdate(DocumentEvent e) {
		this.textChange(e.getDocument());
	}

	public void insertUpdate(DocumentEvent e) {
		this.textChange(e.getDocument());

	}

	public void removeUpdate(DocumentEvent e) {
		this.textChange(e.getDocument());
	}

	public List<String> getDataList() {
		return dataList;
	}
	
	/**
	 * 以逗号连接各行内容
	 */
	public Object getValue() {
		
		// Joins rows with commas, e.g. ["a","b"] gives "a,b" and an empty list gives ""; a row
		// containing a comma comes back as separate rows through setValue.
		StringBuilder ret=new StringBuilder();
		if(dataList!=null&&!dataList.isEmpty()){
			for(int i=0;i<dataList.size();i++){
				ret.append(dataList.get(i));
				if (i<dataList.size()-1){
					ret.append(",");
				}
			}
		}else{
			return "";
		}
		
		return ret.toString();
	}

	public void setValue(Object data) {

		// A null value keeps the current list and just rebuilds the rows.
		if (data==null){
			this.reLayout();
			return;
		}
		
		// Clearing happens before the type checks, so any other value first empties the current
		// list, including a list a caller passed in; when data is that same list it is kept.
		if (data != dataList) {
			dataList.clear();
		}
		if (data instanceof List){
			dataList=(List)data;
		}else if (data instanceof String && !data.toString().isEmpty()){
			// A non-empty string is split on commas and pieces blank after trimming are dropped,
			// kept pieces stay untrimmed: "a, ,b " gives ["a","b "]. Other types or an empty
			// string leave the list empty, which initComponents turns into one blank row.
			String[] substrs=data.toString().split(",");
			int lenth=substrs.length;
			
			for(int i=0;i<lenth;i++){
				if (!substrs[i].trim().isEmpty())
				{
					dataList.add(substrs[i]);
				}
			}
		}
		
		this.reLayout();
	}

	public boolean isDirty() {
		return dirty;
	}

	public void focusGained(FocusEvent e) {
		focus=true;
	}

	public void focusLost(FocusEvent e) {
	}

	
	/**
	 * 添加表单变更事件
	 */
	public void addLayoutTplListener(Object listener,String eventType){
		// Registers the listener once, only when ReflectUtil.containsMethod accepts eventType for
		// PropertyChangeListener; an argument that is not a PropertyChangeListener fails the cast
		// with a ClassCastException.
		if (!Arrays.asList(this.getPropertyChangeListeners()).contains((PropertyChangeListener)listener)&&
				ReflectUtil.containsMethod(PropertyChangeListener.class,eventType)){
			this.addPropertyChangeListener((PropertyChangeListener) listener);
		}
	}
	
	public void clearDirty() {
		// Resetting focus too means text set before the next focusGained will not mark the pane
		// dirty.
		dirty=false;
		focus=false;
	}
}
