/*
 * Combo box data model that also carries the values a custom combo box is painted with. The
 * constructor reads corner radius, border size and color, offset, button, text, background and
 * arrow settings and a font by key from the shared UIAdapterUtil instance. The values are copied
 * into fields, so later adapter changes don't reach an existing model, and the setters override
 * them per instance.
 */
package com.dordenia.framework.widget.basic.model;

import com.dordenia.framework.utils.UIAdapterUtil;

import java.awt.Color;
import java.awt.Font;

import javax.swing.DefaultComboBoxModel;

/**
 * 自定义下拉框数据模型。
 */
public class OCustomComboBoxModel extends DefaultComboBoxModel {
    /**
     * Corner radius read from ROUND_CORNER_SIZE.
     */
    private int roundCornerSize;

    /**
     * Combo box kinds declared for callers; no field of this model holds one.
     */
    public static enum COMBOBOXTYPE {
        INPUT, BUTTON, SWITCH
    };

    private Color borderColor;
    /**
     * Held as a float; init casts the integer COMP_BORDER_SIZE.
     */
    private float borderSize;
    private int offset;
    private Color btnColor;
    private Font txtFont;
    private Color txtColor;
    private Color arrowColor;
    private int arrowSize;

    /**
     * init never sets this, so it stays 0 until setHeight is called.
     */
    private int height;
    private Color backGroundColor;
    // 默认非悬浮态
    private boolean isHover;
    //是否需要绘制边框
    private boolean hasBorder;

    /**
     * Public handle to the adapter singleton taken in init.
     */
    public UIAdapterUtil adapter;

    public OCustomComboBoxModel() {
        init();
    }

    private void init() {
        adapter = UIAdapterUtil.getInstance();
        roundCornerSize = adapter.getGlobalBaseSize("ROUND_CORNER_SIZE");
        borderSize = (float) (adapter.getGlobalBaseSize("COMP_BORDER_SIZE"));
        // borderColor and btnColor both start from DEEP_BLUE but are separate fields, so changing
        // one later leaves the other as it was.
        borderColor = adapter.getGlobalColor("DEEP_BLUE");
        offset = adapter.getGlobalBaseSize("COMP_OFFSET_SIZE");
        btnColor = adapter.getGlobalColor("DEEP_BLUE");
        txtFont = adapter.getGlobalFont("DESCRIPTION_FONT");
        backGroundColor = adapter.getGlobalColor("WHITE");
        txtColor = adapter.getGlobalColor("TEXT_DEEP_GRAY");
        // The arrow takes WHITE like the background, and its size comes from the
        // INNER_COMP_BORDER_SIZE key.
        setArrowColor(adapter.getGlobalColor("WHITE"));
        setArrowSize(adapter.getGlobalBaseSize("INNER_COMP_BORDER_SIZE"));
        // Borders are off by default even though a border color and size have been loaded.
        hasBorder=false;
    }

    public boolean isHover() {
        return isHover;
    }

    public void setHover(boolean isHover) {
        this.isHover = isHover;
    }

    public boolean isHasBorder() {
        return hasBorder;
    }

    public void setHasBorder(boolean hasBorder) {
        this.hasBorder = hasBorder;
    }

    public int getRoundCornerSize() {
        return roundCornerSize;
    }

    public void setRoundCornerSize(int roundCornerSize) {
        this.roundCornerSize = roundCornerSize;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public float getBorderSize() {
        return borderSize;
    }

    public void setBorderSize(float borderSize) {
        this.borderSize = borderSize;
    }

    public Color getBtnColor() {
        return btnColor;
    }

    public void setBtnColor(Color btnColor) {
        this.btnColor = btnColor;
    }

    public Font getTxtFont() {
        return txtFont;
    }

    public void setTxtFont(Font txtFont) {
        this.txtFont = txtFont;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public Color getBackGroundColor() {
        return backGroundColor;
    }

    public void setBackGroundColor(Color backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    public Color getTxtColor() {
        return txtColor;
    }

    public void setTxtColor(Color txtColor) {
        this.txtColor = txtColor;
    }

    public Color getArrowColor() {
        return arrowColor;
    }

    public void setArrowColor(Color arrowColor) {
        this.arrowColor = arrowColor;
    }

    public int getArrowSize() {
        return arrowSize;
    }

    public void setArrowSize(int arrowSize) {
        this.arrowSize = arrowSize;
    }
}
