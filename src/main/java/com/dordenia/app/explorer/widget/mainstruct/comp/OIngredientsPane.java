/*
 * Builds an editing panel of ingredient rows and converts them to and from a list of MainStruct
 * records. setValue splits incoming records into a main list and an accessor list of
 * IngredientData, and initComponents rebuilds one grid row of label, name field, label, count
 * field and add/delete button per entry, main rows first. Typing in a field flows through the
 * DocumentListener callbacks into textChange, which writes the value back into the matching list
 * entry. The add/delete buttons call dynamicOper, which edits a list, rebuilds the grid and
 * reports the height change. getValue merges both lists back into records.
 */
package com.dordenia.app.explorer.widget.mainstruct.comp;

import com.dordenia.app.explorer.data.entity.MainStruct;
import com.dordenia.app.explorer.widget.mainstruct.comp.model.IngredientData;
import com.dordenia.app.explorer.widget.mainstruct.comp.model.OIngredientPaneModel;
import com.dordenia.app.explorer.widget.mainstruct.util.MainContConstants;
import com.dordenia.app.explorer.widget.mainstruct.util.ReflectUtil;
import com.dordenia.app.explorer.widget.mainstruct.util.TableLayoutManager;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.OTextField;
import com.dordenia.platform.util.log.OriLog;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import net.miginfocom.swing.MigLayout;

public class OIngredientsPane extends JPanel implements DocumentListener,CommonEditor,IAutoEditor,FocusListener {

    /**
     * Main entries; they take grid rows 0 to size-1 and their position equals their row number.
     */
    private List<IngredientData> listMain;
    /**
     * Accessor entries; they take the grid rows after the main rows, so an accessor at position p
     * sits on row listMain.size()+p.
     */
    private List<IngredientData> listAccessor;

    /**
     * Holds the row count (index), row height, vertical space and images; setBounds derives the
     * panel height from its index and spacing.
     */
    private OIngredientPaneModel model;
    private JPanel panelContent;
    private UIAdapterUtil adapter;
    /**
     * The exact list passed to setValue, not a copy; getValue reads it and clears its records in
     * place, so setValue must run before getValue.
     */
    private ArrayList srcData;
    /**
     * Set on the first focus gain of any text field and cleared only by clearDirty; textChange
     * uses it so text set by code before any user focus does not mark the panel dirty.
     */
    private boolean focus = false;
    /**
     * Set by row add/delete and by text changes made after focus; reset by clearDirty.
     */
    private boolean dirty = false;

    public OIngredientsPane(){
        init();
    }

    private void init(){
        this.model = new OIngredientPaneModel();
        adapter = UIAdapterUtil.getInstance();

        if(listMain == null){
            listMain = new ArrayList<IngredientData>();
        }
        if(listAccessor == null){
            listAccessor = new ArrayList<IngredientData>();
        }

        // Outer grid: the ingredient icon in a narrow first column and the row grid in the second.
        setLayout(new MigLayout("inset 0", "[grow,15%][grow,85%]", "0[]0"));
        // Five columns per row: name label, name field, count label, count field and add/delete
        // button.
        this.panelContent = new JPanel(new MigLayout("inset 0", "[grow,10%][grow,50%][grow,10%][grow,25%][grow,5%]", "0[]0[]0"));
        panelContent.setOpaque(false);
        // Paints a white rounded rectangle over the whole area, then an inset rectangle in the
        // COMP_COOK_BG colour 4 pixels inside it; the 4-pixel insets on each side are the 8 extra
        // pixels added in setBounds.
        Border border = new Border() {
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                Graphics2D g2d = (Graphics2D) g;
                Object hint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, 140);
                g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
                g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_DEFAULT);
                g2d.setColor(adapter.getGlobalColor("WHITE"));
                g2d.fillRoundRect(x, y, width, height, 6, 6);
                g2d.setColor(adapter.getLocalColor("COMP_COOK_BG"));
                g2d.fillRoundRect(x+4, y+4, width-8, height-8, 6, 6);
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
            }

            public Insets getBorderInsets(Component c) {
                return new Insets(4, 4, 4, 4);
            }

            public boolean isBorderOpaque() {
                return true;
            }
        };
        setBorder(border);

        // The cast requires the model's ingredient image to be a BufferedImage; its height fixes
        // the icon cell height.
        BufferedImage icon = (BufferedImage) model.getImageIngre();
        JLabel label = new JLabel();
        label.setIcon(new ImageIcon(icon));

        add(label, "growx,top,h "+icon.getHeight());
        add(panelContent, "growx,growy");

        // The lists are still empty here, so one blank main row and one blank accessor row are
        // created and the model index becomes 2.
        initComponents();
        validate();
        repaint();
    }

    /**
     * Rebuilds the grid from the two lists, keeping a shared row counter so accessor rows continue
     * numbering after the main rows. An empty list gets one blank IngredientData added, so each
     * list always ends with at least one entry and one visible row. The first row of each group
     * gets an add button, every later row a delete button. Called from init and, after removeAll,
     * from reLayout.
     */
    private void initComponents(){
        int index = 0;
        int offsety = model.getSpace();

        if(listMain.isEmpty()){
            IngredientData innerData = new IngredientData();
            listMain.add(innerData);
            JLabel labelName = createLabel();
            labelName.setText(UIAdapterUtil.getInstance().getLocalString("ISEditor_OIngredientsPane_Label_Main"));
            // The document key "mainname"+row is how textChange later finds this entry; the row
            // number is the grid row, not a separate counter.
            OTextField textfieldName = createTextFiled("mainname"+index,innerData,"");
            JLabel  labelNum = createLabel();
            labelNum.setText(UIAdapterUtil.getInstance().getLocalString("ISEditor_OIngredientsPane_Label_Num"));
            OTextField textfieldNum = createTextFiled("mainnum"+index,innerData ,"");
            // The blank main row is always row 0, so its add button carries index 0.
            JButton add = createCtrlButton(true,0, "main");
            this.panelContent.add(labelName, "cell 0 "+index+",growx,gaptop "+offsety+",h "+this.model.getHeightLine()+"!");
            this.panelContent.add(textfieldName, "cell 1 "+index+",growx,gaptop "+offsety+",h "+this.model.getHeightLine()+"!");
            this.panelContent.add(labelNum, "cell 2 "+index+",growx,gaptop "+offsety+",h "+this.model.getHeightLine()+"!");
            this.panelContent.add(textfieldNum, "cell 3 "+index+",growx,gaptop "+offsety+",h "+this.model.getHeightLine()+"!");
            this.panelContent.add(add, "cell 4 "+index+",growx,gaptop "+offsety+",h "+this.model.getHeightLine()+"!");
            index++;
        }
        else {
            for (int i=0;i<listMain.size();i++) {
                IngredientData innerData = listMain.get(i);
                JLabel labelName = createLabel();
                labelName.setText(UIAdapterUtil.getInstance().getLocalString("ISEditor_OIngredientsPane_Label_Main"));
                OTextField textfieldName = createTextFiled("mainname"+index,innerData,"");
                JLabel  labelNum = createLabel();
                labelNum.setText(UIAdapterUtil.getInstance().getLocalString("ISEditor_OIngredientsPane_Label_Num"));
                OTextField textfieldNum = createTextFiled("mainnum"+index,innerData,"");
                // Setting the text fires document events that make textChange write the same value
                // back into innerData; dirty then follows focus, so this reload does not mark the
                // panel dirty unless a field has already had focus.
                textfieldName.setText(innerData.getName());
                textfieldNum.setText(innerData.getCount());
                // Only the first row of a group gets the add button; with three main entries rows
                // 0, 1 and 2 get add, delete and delete.
                JButton add = createCtrlButton(i == 0, index, "main");
                this.panelContent.add(labelName, "cell 0 "+index+",growx,gaptop "+offsety+",h "+this.model.getHeightLine()+"!");
                this.panelContent.add(textfieldName, "cell 1 "+index+",growx,gaptop "+offsety+",h "+this.model.getHeightLine()+"!");
                this.panelContent.add(labelNum, "cell 2 "+index+",growx,gaptop "+offsety+",h "+this.model.getHeightLine()+"!");
                this.panelContent.add(textfieldNum, "cell 3 "+index+",growx,gaptop "+offsety+",h "+this.model.getHeightLine()+"!");
                this.panelContent.add(add, "cell 4 "+index+",growx,gaptop "+offsety+",h "+this.model.getHeightLine()+"!");

                index++;
            }
        }

        // Here index already equals the number of main rows, so the first accessor row is placed
        // directly beneath them.
        if(listAccessor.isEmpty()){
            IngredientData innerData = new IngredientData();
            listAccessor.add(innerData);
            JLabel labelName = createLabel();
            labelName.setText(UIAdapterUtil.getInstance().getLocalString("ISEditor_OIngredientsPane_Label_Access"));
            // The key carries the global row; with two main rows the first accessor field is
            // "accessorname2", and textChange subtracts listMain.size() to reach position 0.
            OTextField textfieldName = createTextFiled("accessorname"+index,innerData,"");
            JLabel  labelNum = createLabel();
            labelNum.setText(UIAdapterUtil.getInstance().getLocalString("ISEditor_OIngredientsPane_Label_Num"));
            OTextField textfieldNum = createTextFiled("accessornum"+index,innerData ,"");
            JButton add = createCtrlButton(true,index, "accessor");
            this.panelContent.add(labelName, "cell 0 "+index+",growx,gaptop "+offsety+",h "+this.model.getHeightLine()+"!");
            this.panelContent.add(textfieldName, "cell 1 "+index+",growx,gaptop "+offsety+",h "+this.model.getHeightLine()+"!");
            this.panelContent.add(labelNum, "cell 2 "+index+",growx,gaptop "+offsety+",h "+this.model.getHeightLine()+"!");
            this.panelContent.add(textfieldNum, "cell 3 "+index+",growx,gaptop "+offsety+",h "+this.model.getHeightLine()+"!");
            this.panelContent.add(add, "cell 4 "+index+",growx,gaptop "+offsety+",h "+this.model.getHeightLine()+"!");
            index++;
        }
        else {
            for (int i=0;i<listAccessor.size();i++) {
                IngredientData innerData = listAccessor.get(i);
                JLabel labelName = createLabel();
                labelName.setText(UIAdapterUtil.getInstance().getLocalString("ISEditor_OIngredientsPane_Label_Access"));
                OTextField textfieldName = createTextFiled("accessorname"+index,innerData,"");
                JLabel  labelNum = createLabel();
                labelNum.setText(UIAdapterUtil.getInstance().getLocalString("ISEditor_OIngredientsPane_Label_Num"));
                OTextField textfieldNum = createTextFiled("accessornum"+index,innerData,"");
                textfieldName.setText(innerData.getName());
                textfieldNum.setText(innerData.getCount());
                // Index is the global row, so dynamicOper must subtract listMain.size() to find
                // the accessor position.
                JButton add = createCtrlButton(i == 0, index, "accessor");
                this.panelContent.add(labelName, "cell 0 "+index+",growx,gaptop "+offsety+",h "+this.model.getHeightLine()+"!");
                this.panelContent.add(textfieldName, "cell 1 "+index+",growx,gaptop "+offsety+",h "+this.model.getHeightLine()+"!");
                this.panelContent.add(labelNum, "cell 2 "+index+",growx,gaptop "+offsety+",h "+this.model.getHeightLine()+"!");
                this.panelContent.add(textfieldNum, "cell 3 "+index+",growx,gaptop "+offsety+",h "+this.model.getHeightLine()+"!");
                this.panelContent.add(add, "cell 4 "+index+",growx,gaptop "+offsety+",h "+this.model.getHeightLine()+"!");

                index++;
            }
        }

        // Total rows drawn, which setBounds uses to size the panel.
        this.model.setIndex(index);
    }

    /**
     * Ignores the requested height and computes it from the row count: each row takes space plus
     * heightLine, plus one trailing space and 8 pixels of border insets. With space 5, heightLine
     * 24 and 3 rows the height is 29*3+5+8 = 100.
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        int rowH = this.model.getSpace() + this.model.getHeightLine();
        height = (rowH*this.model.getIndex() + this.model.getSpace() + 8);
        super.setBounds(x, y, width, height);
    }

    /**
     * Passes height 0 only because setBounds replaces it with the value derived from the current
     * row count.
     */
    private void updateLayout() {
        Rectangle bounds = getBounds();
        setBounds(bounds.x, bounds.y, bounds.width, 0);
    }

    /**
     * Creates an add or delete button carrying its grid row and group name ("main" or "accessor")
     * as client properties that the action listener reads back.
     */
    public JButton createCtrlButton(boolean isAdd, int index, Object clazz) {
        JButton button = new JButton();
        button.setMargin(new Insets(0, 0, 0, 0));
        if (isAdd) {
            button.setActionCommand("ENTITY_ADD");
        } else {
            button.setActionCommand("ENTITY_DEL");
        }

        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JButton btn = (JButton) e.getSource();
                if ("ENTITY_ADD".equals(btn.getActionCommand())) {
                    dynamicOper(true, (Integer) btn.getClientProperty("ENTITY_INDEX"), btn.getClientProperty("ENTITY_CLAZZ"));
                    // After the lists change, announces a height delta of one row
                    // (heightLine+space) under the key name+"_height" so the surrounding layout
                    // can grow; delete sends the negated delta below.
                    TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(OIngredientsPane.this, OIngredientsPane.this.getName() + "_" + "height", 0, model.getHeightLine()+model.getSpace()));
                } else if ("ENTITY_DEL".equals(btn.getActionCommand())) {
                    dynamicOper(false, (Integer) btn.getClientProperty("ENTITY_INDEX"), btn.getClientProperty("ENTITY_CLAZZ"));
                    TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(OIngredientsPane.this, OIngredientsPane.this.getName() + "_" + "height", 0, -model.getHeightLine()-model.getSpace()));
                }
            }
        });

        if (isAdd) {
            button.setIcon(new ImageIcon(this.model.getIamgeAdd()));
        } else {
            button.setIcon(new ImageIcon(this.model.getIamgeMove()));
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

    /**
     * Creates a text field whose document carries the row key and entry, and registers this panel
     * for its text and focus events; the index string must follow the name/num key format that
     * textChange parses.
     */
    public OTextField createTextFiled(String index, Object clazz,String caption) {
        OTextField textField = new OTextField();
        if(caption != null){
            textField.setCaption(caption);
        }
        Document doc = textField.getDocument();
        doc.addDocumentListener(this);
        doc.putProperty("ENTITY_INDEX", index);
        doc.putProperty("ENTITY_CLAZZ", clazz);
        textField.addFocusListener(this);
        return textField;
    }

    public JLabel createLabel(){
        JLabel label = new JLabel();
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setFont(UIAdapterUtil.getInstance().getGlobalFont("DESCRIPTION_FONT"));
        label.setForeground(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));
        return label;
    }

    /**
     * Adds or removes one entry, then rebuilds the grid and marks the panel dirty. entity must be
     * the String "main" or "accessor".
     */
    public void dynamicOper(boolean isAdd, int index, Object entity) {
        int rows = this.model.getIndex();
        String rowFlag = (String) entity;
        if (isAdd) {
            IngredientData innerData = new IngredientData();
            if(rowFlag.equals("main")){
                // Main adds always append, whatever row the add button was on.
                listMain.add(listMain.size(),innerData);
            }
            else if(rowFlag.equals("accessor")){
                // The accessor add button sits on row listMain.size(), so this position reduces to
                // listAccessor.size() and the entry is appended; with 2 main and 1 accessor
                // entries, 2+1-2 = 1.
                listAccessor.add(index + listAccessor.size() -listMain.size(),innerData);
            }
            rows = rows + 1;
        } else {
            if(rowFlag.equals("main")){
                listMain.remove(index);
            }
            else if(rowFlag.equals("accessor")){
                // Converts the global row to an accessor position, for example row 3 with 2 main
                // entries removes position 1.
                listAccessor.remove(index-listMain.size());
            }
            rows = rows - 1;
        }

        // initComponents recounts the rows during reLayout and overwrites this value, so the two
        // must agree.
        this.model.setIndex(rows);
        reLayout();

        dirty = true;
    }

    /**
     * Discards every row component and rebuilds them from the lists, then resizes the panel to the
     * new row count.
     */
    public void reLayout() {
        this.panelContent.removeAll();
        initComponents();
        updateLayout();
        validate();
        repaint();
    }

    /**
     * Copies a field's full text into the list entry named by its document key: the prefix picks
     * the list and field, the rest is the grid row. Accessor rows subtract listMain.size(), so the
     * keys stay valid only while the grid matches the lists, which reLayout keeps true.
     */
    private void textChange(Document doc){
        String index = (String) doc.getProperty("ENTITY_INDEX");
        Object clazz = doc.getProperty("ENTITY_CLAZZ");
        try {
            String value =  doc.getText(0,doc.getLength());
            if(index.startsWith("mainname")){
                String num = index.replaceAll("mainname","");
                listMain.get(Integer.valueOf(num)).setName(value);
            }
            else if(index.startsWith("mainnum")){
                String num = index.replaceAll("mainnum","");
                listMain.get(Integer.valueOf(num)).setCount(value);
            }
            else if(index.startsWith("accessorname")){
                String num = index.replaceAll("accessorname","");
                listAccessor.get(Integer.valueOf(num)-listMain.size()).setName(value);
            }
            else if(index.startsWith("accessornum")){
                String num = index.replaceAll("accessornum","");
                listAccessor.get(Integer.valueOf(num)-listMain.size()).setCount(value);
            }

        } catch (BadLocationException ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
        // dirty is set to the current focus value, so a text change counts only after some field
        // has gained focus.
        dirty = true & focus;
    }

    public void changedUpdate(DocumentEvent e) {
       textChange(e.getDocument());
    }

    public void insertUpdate(DocumentEvent e) {
       textChange(e.getDocument());
    }

    public void removeUpdate(DocumentEvent e) {
       textChange(e.getDocument());
    }

    /**
     * Expects an ArrayList of MainStruct records. A record with a non-null maindosing adds a main
     * entry and one with a non-null auxdosing adds an accessor entry, so a single record can feed
     * both lists. The new lists then replace the old ones and the grid is rebuilt.
     */
    public void setValue(Object data) {
        ArrayList mainContent = (ArrayList)data;
        // Stored by reference, so getValue later changes the caller's records.
        this.srcData = mainContent;
        List<MainStruct> main = new ArrayList<MainStruct>();
        List<MainStruct> access = new ArrayList<MainStruct>();
        for(int i=0;i<mainContent.size();i++){
            MainStruct content = (MainStruct) mainContent.get(i);
            if(content.get("maindosing") != null){
                MainStruct mainStru = new MainStruct();
                mainStru.put("maindosing",content.get("maindosing"));
                mainStru.put("maindosage",content.get("maindosage"));
                main.add(mainStru);
            }
            if(content.get("auxdosing") != null){
                MainStruct auxStru = new MainStruct();
                auxStru.put("auxdosing",content.get("auxdosing"));
                auxStru.put("auxdosage",content.get("auxdosage"));
                access.add(auxStru);
            }
        }

        List<IngredientData> mainData = new ArrayList<IngredientData>();
        List<IngredientData> accessData = new ArrayList<IngredientData>();
        for(MainStruct contMain: main){
            IngredientData dataMain = new IngredientData();
            dataMain.setName((String)contMain.get("maindosing"));
            dataMain.setCount((String)contMain.get("maindosage"));
            mainData.add(dataMain);
        }
        for(MainStruct contAccess: access){
            IngredientData dataAccess = new IngredientData();
            dataAccess.setName((String)contAccess.get("auxdosing"));
            dataAccess.setCount((String)contAccess.get("auxdosage"));
            accessData.add(dataAccess);
        }

        // If either list came out empty, reLayout adds a blank entry to it.
        listMain = mainData;
        listAccessor = accessData;
        reLayout();

    }

    /**
     * Pairs the i-th main and i-th accessor entries into one record, running to the longer list's
     * length; with 3 main and 1 accessor entry, the first record has all four keys and the other
     * two only the main keys. Blank rows are included too. Then every original record from
     * setValue has all keys other than id set to null, and those with a non-null id are appended
     * after the new records.
     */
    public Object getValue() {
        List<MainStruct> main = new ArrayList<MainStruct>();
        List<MainStruct> access = new ArrayList<MainStruct>();
        for(IngredientData dataMain: listMain){
            MainStruct contMain = new MainStruct();
            contMain.put("maindosing",dataMain.getName());
            contMain.put("maindosage",dataMain.getCount());
            main.add(contMain);
        }
        for(IngredientData dataAccessor: listAccessor){
            MainStruct contAccessor = new MainStruct();
            contAccessor.put("auxdosing",dataAccessor.getName());
            contAccessor.put("auxdosage",dataAccessor.getCount());
            access.add(contAccessor);
        }

        List<MainStruct> mainContents = new ArrayList<MainStruct>();

        List<MainStruct> largeList = null;
        List<MainStruct> smallList = null;

        // When sizes are equal the accessor list is treated as the larger; the pairing result is
        // the same.
        if(main.size() > access.size()){
            largeList = main;
            smallList = access;
        }
        else{
            largeList = access;
            smallList = main;
        }

        for(int i=0;i<largeList.size();i++){
            MainStruct content = new MainStruct();
            content.putAll(largeList.get(i));
            // Merges the smaller list's entry only while one exists at position i.
            if(smallList.size()-1>=i){
                content.putAll(smallList.get(i));
            }
            mainContents.add(content);
        }

        // Changes the records stored by setValue in place, so calling getValue twice returns the
        // original records already cleared.
        for(int i=0;i<this.srcData.size();i++){
            MainStruct data = (MainStruct) this.srcData.get(i);
            Set<Map.Entry<Object,Object>> entrySet = data.entrySet();
            for(Iterator<Map.Entry<Object,Object>> it = entrySet.iterator();it.hasNext();){
                Map.Entry<Object,Object> entry = it.next();
                Object key = entry.getKey();
                if(key.toString().equals("id")){
                    continue;
                }
                else{
                    // Only values are replaced, so the key set and the id stay; a record with a
                    // null id is not returned.
                    data.put(key,null);
                }
            }

            if(data.get("id") != null) {
                mainContents.add(data);
            }
        }

        return mainContents;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Once any field has had focus, later text changes mark the panel dirty.
     */
    public void focusGained(FocusEvent e) {
        this.focus = true;
    }

    /**
     * Focus loss deliberately leaves focus true; only clearDirty resets it.
     */
    public void focusLost(FocusEvent e) {
    }

    /**
     * Registers listener as a PropertyChangeListener unless it is already registered, and only
     * when ReflectUtil.containsMethod accepts eventType for the PropertyChangeListener interface;
     * a listener of any other type fails the cast.
     */
    public void addLayoutTplListener(Object listener,String eventType) {
        if(!Arrays.asList(getPropertyChangeListeners()).contains((PropertyChangeListener)listener)){
            if(ReflectUtil.containsMethod(PropertyChangeListener.class, eventType)){
                addPropertyChangeListener((PropertyChangeListener) listener);
            }
        }
    }

     /**
      * Also resets focus, so text set by code right after this call does not count as an edit.
      */
     public void clearDirty() {
        this.dirty = false;
        this.focus = false;
    }
}
