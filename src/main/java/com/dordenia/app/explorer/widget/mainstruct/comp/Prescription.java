/*
 * Edits a prescription's ingredient table as two groups of rows, main and auxiliary ingredients.
 * Each row has a name field, a count field and an add or delete button. setValue splits incoming
 * MainStruct rows into two IngredientData lists and calls reLayout, which throws away all row
 * widgets and rebuilds them through initComponents. Text edits flow back into the lists through
 * the document listener, and getValue pairs the lists into MainStruct rows again. Row numbers run
 * on across both groups, the row count kept in the model fixes the height in setBounds, and button
 * clicks report the height change through TableLayoutManager.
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
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * 原处方描述成分表
 *
 */
public class Prescription extends JPanel implements
  DocumentListener, CommonEditor, IAutoEditor, FocusListener {

    // 主药
    private List<IngredientData> listMain;
    // 辅药
    private List<IngredientData> listAccessor;
    /**
     * Supplies the spacing, row height and button icons, and holds the number of rows laid out,
     * which setBounds reads.
     */
    private OIngredientPaneModel model;
    /**
     * Inner grid holding the five cells of each row; reLayout empties it and fills it again.
     */
    private JPanel panelContent;
    private UIAdapterUtil adapter;

    /**
     * Rows last passed to setValue, kept by reference; getValue clears their non-id values and
     * returns the ones that carry an id.
     */
    private ArrayList srcData = new ArrayList();

    public Prescription() {
        init();
    }

    private void init() {
        model = new OIngredientPaneModel();

        adapter = UIAdapterUtil.getInstance();

        // The lists are still null here because the fields have no initializer, and initComponents
        // needs them non-null.
        if (listMain == null) {
            listMain = new ArrayList();
        }
        if (listAccessor == null) {
            listAccessor = new ArrayList();
        }

        // Outer padding is twice the model spacing, and the single growing column lets the content
        // grid take the full width.
        setLayout(new MigLayout(
          "inset " + model.getSpace() * 2, "[grow]", "0[]0"));

        // Five columns per row: group label, name field, count label, count field and the
        // add/delete button, with growth weights of 10, 50, 10, 25 and 5 percent.
        panelContent = new JPanel(new MigLayout(
          "inset 0",
          "[grow,10%][grow,50%][grow,10%][grow,25%][grow,5%]",
          "0[]0[]0"));
        panelContent.setOpaque(false);

        // Swing paints borders after the component's own content and before its children, so the
        // fill drawn here becomes the panel's background under the rows.
        Border border = new Border() {

            @Override
            public void paintBorder(Component c, Graphics g, int x, int y,
              int width, int height) {
                Graphics2D g2d = (Graphics2D) g;

                // Only the antialiasing hint read here is put back at the end.
                Object hint =
                  g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                  RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                  RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
                g2d.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, 140);
                g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                  RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
                g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
                  RenderingHints.VALUE_RENDER_DEFAULT);

                // The white rounded rectangle covers the whole border area and the soft blue one
                // is inset 4 pixels on each side, leaving a 4-pixel white rim.
                g2d.setColor(adapter.getGlobalColor("WHITE"));
                g2d.fillRoundRect(x, y, width, height, 6, 6);

                g2d.setColor(adapter.getGlobalColor("SOFT_BLUE"));
                g2d.fillRoundRect(x + 4, y + 4, width - 8, height - 8, 6, 6);

                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint);
            }

            @Override
            public Insets getBorderInsets(Component c) {
                // The 4-pixel insets match the white rim, and top plus bottom equal the extra 8
                // pixels that setBounds adds to the height.
                return new Insets(4, 4, 4, 4);
            }

            @Override
            public boolean isBorderOpaque() {
                // Reported opaque because paintBorder fills its whole area.
                return true;
            }
        };
        setBorder(border);

        // 加入面板容器
        add(panelContent, "growx,growy");

        // Needs panelContent to exist and both lists to be non-null, so it runs last in init.
        initComponents();

        validate();
        repaint();
    }


    // 初始化主板
    private void initComponents() {

        // Rows are numbered in one sequence: main rows take 0 to m-1 and auxiliary rows continue
        // from m. The number goes into each field's key and each button's client property, and
        // textChange and dynamicOper use it to find the list entry. For example, with 2 main and 1
        // auxiliary ingredient the name keys are mainname0, mainname1 and accessorname2.
        int index = 0;
        int offsety = model.getSpace();
        // 主
        if (listMain.isEmpty()) {
            // An empty group still shows one blank row, and the blank entry is added to the list
            // so typing into it has something to update.
            IngredientData innerData = new IngredientData();
            listMain.add(innerData);

            JLabel labelName = createLabel();
            labelName.setText(UIAdapterUtil.getInstance().
              getLocalString("ISEditor_OIngredientsPane_Label_Main"));
            OTextField textfieldName = createTextFiled("mainname" + index,
              innerData, "");

            JLabel labelNum = createLabel();
            labelNum.setText(UIAdapterUtil.getInstance().
              getLocalString("ISEditor_OIngredientsPane_Label_Num"));
            OTextField textfieldNum = createTextFiled("mainnum" + index,
              innerData, "");

            // The only row of an empty main group gets the add button.
            JButton add = createCtrlButton(true, 0, "main");

            // Each cell goes into column 0 to 4 of row index, with a top gap of one spacing unit
            // and a height fixed to the model's line height by the trailing '!'.
            panelContent.add(labelName, "cell 0 " + index
              + ",growx,gaptop " + offsety
              + ",h " + model.getHeightLine() + "!");
            panelContent.add(textfieldName, "cell 1 " + index
              + ",growx,gaptop " + offsety
              + ",h " + model.getHeightLine() + "!");
            panelContent.add(labelNum, "cell 2 " + index
              + ",growx,gaptop " + offsety
              + ",h " + model.getHeightLine() + "!");
            panelContent.add(textfieldNum, "cell 3 " + index
              + ",growx,gaptop " + offsety
              + ",h " + model.getHeightLine() + "!");
            panelContent.add(add, "cell 4 " + index
              + ",growx,gaptop " + offsety
              + ",h " + model.getHeightLine() + "!");

            index++;
        } else {
            // Each existing entry gets a row. The fields are filled after the listener is
            // attached, so each setText runs textChange, which writes the same value back and sets
            // dirty to the current focus flag.
            for (int i = 0; i < listMain.size(); i++) {
                IngredientData innerData = listMain.get(i);

                JLabel labelName = createLabel();
                labelName.setText(UIAdapterUtil.getInstance().
                  getLocalString("ISEditor_OIngredientsPane_Label_Main"));
                OTextField textfieldName = createTextFiled("mainname" + index,
                  innerData, "");

                JLabel labelNum = createLabel();
                labelNum.setText(UIAdapterUtil.getInstance().
                  getLocalString("ISEditor_OIngredientsPane_Label_Num"));
                OTextField textfieldNum = createTextFiled("mainnum" + index,
                  innerData, "");

                textfieldName.setText(innerData.getName());
                textfieldNum.setText(innerData.getCount());

                // Only the first row of the group carries the add button; each later row gets a
                // delete button bound to its row number.
                JButton add = createCtrlButton(i == 0, index, "main");

                panelContent.add(labelName, "cell 0 " + index
                  + ",growx,gaptop " + offsety
                  + ",h " + model.getHeightLine() + "!");
                panelContent.add(textfieldName, "cell 1 " + index
                  + ",growx,gaptop " + offsety
                  + ",h " + model.getHeightLine() + "!");
                panelContent.add(labelNum, "cell 2 " + index
                  + ",growx,gaptop " + offsety
                  + ",h " + model.getHeightLine() + "!");
                panelContent.add(textfieldNum, "cell 3 " + index
                  + ",growx,gaptop " + offsety
                  + ",h " + model.getHeightLine() + "!");
                panelContent.add(add, "cell 4 " + index
                  + ",growx,gaptop " + offsety
                  + ",h " + model.getHeightLine() + "!");

                index++;
            }
        }
        // 辅
        if (listAccessor.isEmpty()) {
            // Same blank-row rule as for the main group; index here already equals the main row
            // count, so the add button gets the number of the first auxiliary row.
            IngredientData innerData = new IngredientData();
            listAccessor.add(innerData);

            JLabel labelName = createLabel();
            labelName.setText(UIAdapterUtil.getInstance().
              getLocalString("ISEditor_OIngredientsPane_Label_Access"));
            OTextField textfieldName = createTextFiled("accessorname" + index,
              innerData, "");

            JLabel labelNum = createLabel();
            labelNum.setText(UIAdapterUtil.getInstance().
              getLocalString("ISEditor_OIngredientsPane_Label_Num"));
            OTextField textfieldNum = createTextFiled("accessornum" + index,
              innerData, "");

            JButton add = createCtrlButton(true, index, "accessor");

            panelContent.add(labelName, "cell 0 " + index
              + ",growx,gaptop " + offsety
              + ",h " + model.getHeightLine() + "!");
            panelContent.add(textfieldName, "cell 1 " + index
              + ",growx,gaptop " + offsety
              + ",h " + model.getHeightLine() + "!");
            panelContent.add(labelNum, "cell 2 " + index
              + ",growx,gaptop " + offsety
              + ",h " + model.getHeightLine() + "!");
            panelContent.add(textfieldNum, "cell 3 " + index
              + ",growx,gaptop " + offsety
              + ",h " + model.getHeightLine() + "!");
            panelContent.add(add, "cell 4 " + index
              + ",growx,gaptop " + offsety
              + ",h " + model.getHeightLine() + "!");

            index++;
        } else {
            for (int i = 0; i < listAccessor.size(); i++) {
                IngredientData innerData = listAccessor.get(i);

                JLabel labelName = createLabel();
                labelName.setText(UIAdapterUtil.getInstance().
                  getLocalString("ISEditor_OIngredientsPane_Label_Access"));
                OTextField textfieldName = createTextFiled("accessorname" + index,
                  innerData, "");

                JLabel labelNum = createLabel();
                labelNum.setText(UIAdapterUtil.getInstance().
                  getLocalString("ISEditor_OIngredientsPane_Label_Num"));
                OTextField textfieldNum = createTextFiled("accessornum" + index,
                  innerData, "");

                textfieldName.setText(innerData.getName());
                textfieldNum.setText(innerData.getCount());

                // For the first auxiliary row the button number equals listMain.size(), and
                // dynamicOper relies on this to append the new entry.
                JButton add = createCtrlButton(i == 0, index, "accessor");

                // 加入到容器
                panelContent.add(labelName, "cell 0 " + index
                  + ",growx,gaptop " + offsety
                  + ",h " + model.getHeightLine() + "!");
                panelContent.add(textfieldName, "cell 1 " + index
                  + ",growx,gaptop " + offsety
                  + ",h " + model.getHeightLine() + "!");
                panelContent.add(labelNum, "cell 2 " + index
                  + ",growx,gaptop " + offsety
                  + ",h " + model.getHeightLine() + "!");
                panelContent.add(textfieldNum, "cell 3 " + index
                  + ",growx,gaptop " + offsety
                  + ",h " + model.getHeightLine() + "!");
                panelContent.add(add, "cell 4 " + index
                  + ",growx,gaptop " + offsety
                  + ",h " + model.getHeightLine() + "!");

                index++;
            }
        }
        // Total rows of both groups; setBounds reads it to size the panel.
        model.setIndex(index);
    }

    /**
     * 自动调整高度
     *
     * @param x
     * @param y
     * @param width
     * @param height
     */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        // The requested height is ignored and worked out from the row count: each row takes one
        // spacing gap plus the line height, then one more gap and 8 pixels are added. With spacing
        // 5, line height 24 and 3 rows: 29 × 3 + 5 + 8 = 100.
        int rowH = model.getSpace() + model.getHeightLine();

        height = rowH * model.getIndex() + model.getSpace() + 8;
        super.setBounds(x, y, width, height);
    }

    // 重新布局
    private void updateLayout() {
        // Keeps the current position and width; setBounds replaces the 0 height with the height
        // for the current row count.
        Rectangle bounds = getBounds();

        setBounds(bounds.x, bounds.y, bounds.width, 0);
    }


    /**
     * The row number and group name are stored as client properties and read back from the event
     * source on click, so one listener shape serves every row. After dynamicOper changes the rows,
     * a property change named after this component plus '_height' is fired through
     * TableLayoutManager, carrying the height gained or lost: one line plus one spacing.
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
            @Override
            public void actionPerformed(ActionEvent e) {
                JButton btn = (JButton) e.getSource();
                if ("ENTITY_ADD".equals(btn.getActionCommand())) {
                    // The index was stored as an Integer through putClientProperty, and the group
                    // name is passed on unchanged as the entity.
                    dynamicOper(true, (Integer) btn.getClientProperty("ENTITY_INDEX"), btn.getClientProperty("ENTITY_CLAZZ"));
                    TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(Prescription.this, Prescription.this.getName() + "_" + "height", 0, model.getHeightLine() + model.getSpace()));
                } else if ("ENTITY_DEL".equals(btn.getActionCommand())) {
                    dynamicOper(false, (Integer) btn.getClientProperty("ENTITY_INDEX"), btn.getClientProperty("ENTITY_CLAZZ"));
                    TableLayoutManager.firePropertyChangeEvent(new PropertyChangeEvent(Prescription.this, Prescription.this.getName() + "_" + "height", 0, -model.getHeightLine() - model.getSpace()));
                }
            }
        });

        if (isAdd) {
            // The add button shows the model's add image, every other button the remove image.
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

    /**
     * index is the key, such as mainnum0, that textChange parses; clazz is the row's
     * IngredientData; a null caption leaves the caption unset.
     */
    public OTextField createTextFiled(String index, Object clazz, String caption) {
        // 初始化文本标签
        OTextField textField = new OTextField();
        if (caption != null) {
            textField.setCaption(caption);
        }
        Document doc = textField.getDocument();
        // This panel listens to every field's document and focus, so one textChange and one focus
        // flag serve all rows.
        doc.addDocumentListener(this);
        doc.putProperty("ENTITY_INDEX", index);
        doc.putProperty("ENTITY_CLAZZ", clazz);

        textField.addFocusListener(this);

        return textField;
    }

    public JLabel createLabel() {
        // 初始化文本标签
        JLabel label = new JLabel();
        // Right alignment places the label text against the field that follows it in the row.
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setFont(UIAdapterUtil.getInstance()
          .getGlobalFont("DESCRIPTION_FONT"));
        label.setForeground(UIAdapterUtil.getInstance().getGlobalColor("BLACK"));

        return label;
    }

    /**
     * 动态操作
     *
     * @param isAdd
     * @param index
     * @param entity
     */
    public void dynamicOper(boolean isAdd, int index, Object entity) {
        // Adds or removes one entry of the group named by entity, then rebuilds all rows; index is
        // the row number of the clicked button.
        int rows = model.getIndex();
        String rowFlag = (String) entity;
        if (isAdd) {

            IngredientData innerData = new IngredientData();
            if (rowFlag.equals("main")) {
                listMain.add(listMain.size(), innerData);
            } else if (rowFlag.equals("accessor")) {
                // The add button sits on the first auxiliary row, whose number equals
                // listMain.size(), so the position comes out as listAccessor.size() and the entry
                // is appended. Example: 2 main, 1 auxiliary, button number 2: 2 + 1 − 2 = 1, the
                // end of the list.
                listAccessor.add(index + listAccessor.size() - listMain.size(),
                  innerData);
            }
            rows++;
        } else {
            if (rowFlag.equals("main")) {
                // Main row numbers are the same as positions in listMain.
                listMain.remove(index);
            } else if (rowFlag.equals("accessor")) {
                // Auxiliary row numbers are offset by the main row count; with 2 main rows, row 3
                // removes listAccessor entry 1.
                listAccessor.remove(index - listMain.size());
            }
            rows--;
        }
        // initComponents, called from reLayout, counts the rows and sets the index again.
        model.setIndex(rows);
        reLayout();
        // Set after reLayout because the rebuilt fields' setText calls run textChange, which
        // overwrites dirty with the focus flag.
        dirty = true;
    }

    /**
     * 重新更新布局
     */
    public void reLayout() {
        // 重置大小
        panelContent.removeAll();
        // Rebuilds every row widget from the lists, which also puts one blank row into an emptied
        // group, then resizes the panel to the new row count.
        initComponents();
        updateLayout();

        // 重新验证，并重绘
        validate();
        repaint();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        // All three document events go to textChange, so each insert or removal updates the entry
        // straight away.
        textChange(e.getDocument());

    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        textChange(e.getDocument());
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        textChange(e.getDocument());
    }

    /**
     * Finds the entry for an edited field from the key stored on its document: removing the group
     * prefix leaves the row number. For accessornum3 with 2 main rows, the count of listAccessor
     * entry 1 is set.
     */
    private void textChange(Document doc) {
        String index = (String) doc.getProperty("ENTITY_INDEX");
        doc.getProperty("ENTITY_CLAZZ");

        try {
            // The whole current text is read each time, so the entry always holds the field's full
            // value.
            String value = doc.getText(0, doc.getLength());
            if (index.startsWith("mainname")) {
                String num = index.replaceAll("mainname", "");
                listMain.get(Integer.valueOf(num)).setName(value);
            } else if (index.startsWith("mainnum")) {
                String num = index.replaceAll("mainnum", "");
                listMain.get(Integer.valueOf(num)).setCount(value);
            } else if (index.startsWith("accessorname")) {
                String num = index.replaceAll("accessorname", "");
                listAccessor.get(Integer.valueOf(num) - listMain.size()).
                  setName(value);
            } else if (index.startsWith("accessornum")) {
                String num = index.replaceAll("accessornum", "");
                listAccessor.get(Integer.valueOf(num) - listMain.size()).
                  setCount(value);
            }
        } catch (BadLocationException ex) {
            OriLog.getLogger(getClass()).error(OriLog.logStack(ex));
        }
        // Text changes count as edits only once some field has gained focus since the last
        // clearDirty; before that they set dirty to false, even if it was true.
        dirty = this.focus;
    }


    @Override
    public void setValue(Object value) {
        // Expects a list of MainStruct rows. Each row may carry a main pair (maindosing,
        // maindosage), an auxiliary pair (auxdosing, auxdosage) or both, and a pair is taken only
        // when its name key is non-null.
        ArrayList colData = (ArrayList) value;

        // The list itself is kept, so getValue later writes into these same maps.
        srcData = colData;

        List<MainStruct> main = new ArrayList<>();
        List<MainStruct> access = new ArrayList<>();

        for (int i = 0; i < colData.size(); i++) {

            MainStruct col = (MainStruct) colData.get(i);
            if (col.get("maindosing") != null) {
                MainStruct struct = new MainStruct();
                struct.put("maindosing", col.get("maindosing"));
                struct.put("maindosage", col.get("maindosage"));
                main.add(struct);

            }
            if (col.get("auxdosing") != null) {
                MainStruct struct = new MainStruct();
                struct.put("auxdosing", col.get("auxdosing"));
                struct.put("auxdosage", col.get("auxdosage"));
                access.add(struct);
            }
        }

        List<IngredientData> mainData = new ArrayList<>();
        List<IngredientData> accessData = new ArrayList<>();

        for (MainStruct col : main) {
            IngredientData data = new IngredientData();
            data.setName((String) col.get("maindosing"));
            data.setCount((String) col.get("maindosage"));

            mainData.add(data);
        }

        for (MainStruct col : access) {
            IngredientData data = new IngredientData();
            data.setName((String) col.get("auxdosing"));
            data.setCount((String) col.get("auxdosage"));

            accessData.add(data);
        }

        // Empty results are allowed: reLayout shows one blank row for an empty group and adds a
        // blank entry to it.
        listMain = mainData;
        listAccessor = accessData;
        reLayout();
    }

    @Override
    public Object getValue() {
        // Turns the lists back into MainStruct rows by pairing main and auxiliary entries by
        // position.
        List<MainStruct> main = new ArrayList<>();
        List<MainStruct> access = new ArrayList<>();
        for (IngredientData main1 : listMain) {
            MainStruct struct = new MainStruct();
            struct.put("maindosing", main1.getName());
            struct.put("maindosage", main1.getCount());
            main.add(struct);
        }

        for (IngredientData access1 : listAccessor) {
            MainStruct struct = new MainStruct();
            struct.put("auxdosing", access1.getName());
            struct.put("auxdosage", access1.getCount());
            access.add(struct);
        }

        List<MainStruct> mainContents = new ArrayList<>();
        List<MainStruct> largeList = null;
        List<MainStruct> samllList = null;

        // The longer list sets the row count; on a tie the auxiliary list is taken, which gives
        // the same count.
        if (main.size() > access.size()) {
            largeList = main;
            samllList = access;
        } else {
            largeList = access;
            samllList = main;
        }

        // Row i merges entry i of both lists when the shorter one has it. With 3 main and 1
        // auxiliary entry the result is 3 rows, and only the first holds an auxiliary pair.
        for (int i = 0; i < largeList.size(); i++) {
            MainStruct struct = new MainStruct();
            struct.putAll(largeList.get(i));
            if (samllList.size() - 1 >= i) {
                struct.putAll(samllList.get(i));
            }
            mainContents.add(struct);
        }

        // 清除掉多余数据
        for (int i = 0; i < srcData.size(); i++) {
            // Each stored source row keeps its keys, but every value other than id is set to null,
            // and only rows whose id is non-null are appended after the new rows.
            MainStruct col = (MainStruct) srcData.get(i);

            Set<Map.Entry<Object, Object>> entrySet = col.entrySet();
            for (Map.Entry<Object, Object> entry : entrySet) {
                Object key = entry.getKey();
                if (key.toString().equals("id")) {
                    continue;
                }

                col.put(key, null);
            }

            if (col.get("id") != null) {
                mainContents.add(col);
            }
        }

        // Result: rows built from the current lists, without ids, followed by the source rows that
        // have an id, emptied except for it.
        return mainContents;
    }

    /**
     * 判断是否处于脏状态
     *
     * @return true, 是
     * false, 否
     */
    @Override
    public boolean isDirty() {
        // True after an add or delete, or after a text change made once focus was gained.
        return dirty;
    }

    /**
     * Set by the first focusGained of any field and kept until clearDirty, since focusLost does
     * nothing.
     */
    private boolean focus = false;
    private boolean dirty = false;

    @Override
    public void focusGained(FocusEvent e) {
        focus = true;
    }

    @Override
    public void focusLost(FocusEvent e) {
    }

    @Override
    public void addLayoutTplListener(Object listener, String eventType) {
        // Registers the listener only once, and only when ReflectUtil.containsMethod reports
        // eventType for PropertyChangeListener; a listener that is not a PropertyChangeListener
        // makes the cast throw ClassCastException.
        if (!Arrays.asList(getPropertyChangeListeners()).contains(
          (PropertyChangeListener) listener)) {
            if (ReflectUtil.containsMethod(PropertyChangeListener.class, eventType)) {
                addPropertyChangeListener((PropertyChangeListener) listener);
            }
        }
    }

    /**
     * 清除修改状态
     */
    @Override
    public void clearDirty() {
        // Resetting focus as well means text changes set dirty to false again until a field next
        // gains focus.
        dirty = false;
        focus = false;
    }

}
