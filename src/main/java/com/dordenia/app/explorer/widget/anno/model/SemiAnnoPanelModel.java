/*
 * Holds the layout and selection state for an annotation panel that shows wrapped word blocks on
 * top and one row of annotation type blocks below. setWordBlocks and setTypes set the width to
 * what the type row needs on one line. They then lay out the words first, which sets heightTop and
 * resets compHeight, and place the type blocks under heightTop, adding their height. Choosing a
 * word with setCurAnnoOperBlock marks it selected and marks type blocks from that word's chosen
 * and recommended types. The next/last methods cycle through words or types and fire a state
 * change.
 */
package com.dordenia.app.explorer.widget.anno.model;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.widget.anno.widget.AnnoOperBlock;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.framework.widget.basic.model.OBaseModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

public class SemiAnnoPanelModel extends OBaseModel {

    private UIAdapterUtil adapter = UIAdapterUtil.getInstance();

    /**
     * Base gap used for margins and padding; spaceWord is derived from it once in the constructor.
     */
    int space = adapter.getGlobalBaseSize("SPACING");
    //类型块之间的间距
    private int spaceWord;

    /**
     * Stays null until setWordBlocks gets a non-empty list; the word selection methods read it and
     * need it set first.
     */
    private List<AnnoOperBlock> wordBlocks;

    /**
     * setWordBlocks resets this to the first word without marking that word selected.
     */
    private AnnoOperBlock curAnnoOperBlock;


    //所有类型块的变量
    private List<AnnoOperBlock> blocks;
    /**
     * When null, the type row uses AnnotationType.getType(0) through getType(8), nine types in
     * all.
     */
    private List<AnnotationType> types;

    //本控件宽度
    private int compWidth;

    //本控件高度
    private int compHeight;

    private int heightLine = adapter.getGlobalBaseSize("COMP_HEIGHT");
    //设置项顶部白色区域的高度
    private int heightTop;

    //顶部的颜色渐变
    Color topColor = adapter.getGlobalColor("WHITE");
    Color bottomColor = adapter.getGlobalColor("SOFT_BLUE");


    Color sepColor = adapter.getGlobalColor("TEXTBORDER_DISABLED_DEEP_GRAY");

    private Color colorTextNormal = adapter.getGlobalColor("BLACK");
    private Color colorTextHover = adapter.getGlobalColor("WHITE");
    private Color colorTextPress = adapter.getGlobalColor("BLACK");
    private Color colorTextSelect = adapter.getGlobalColor("WHITE");

    private Color colorBgNormal = adapter.getGlobalColor("WHITE");
    private Color colorBgHover = adapter.getGlobalColor("DEEP_BLUE");
    private Color colorBgSelect = adapter.getLocalColor("LIFE_COLOR");

    private Font textFont = adapter.getGlobalFont("DESCRIPTION_FONT");

    //当前是否选择的标注类型
    private boolean selectAnnoType;

    private Image imageDefault = adapter.getGlobalImage("/basic/anno/none_blue.png");


    public SemiAnnoPanelModel(List<AnnotationType> types){
        this.compHeight = 0;
        this.compWidth = 0;
        this.heightTop = 0;
        this.types = types;

        blocks = new ArrayList<AnnoOperBlock>();
        this.selectAnnoType = true;
        // Gap between type blocks; word blocks use half of it, so 2 * space.
        this.spaceWord = space * 4;
    }

    /**
     * Callers run this after calculWordParams (or after setting compHeight to heightTop), because
     * the row starts below heightTop and adds onto compHeight.
     */
    private void calculAnnoTypeParams() {
        //设置类型块的位置和大小
        blocks.clear();
        int offsetx = space;
        int offsety = heightTop + space;
        // Row height is the text height times 1.4, truncated; a text height of 20 gives 28.
        int blockHeight = Float.valueOf(adapter.getStringH(textFont) * 1.4f).intValue();

        compHeight += blockHeight;
        compHeight += space;
        // count is the last index, not the size, so the loop runs 0..count inclusive.
        int count = types == null ? 8 : types.size() - 1;
        int xspace = 0;
        for (int i = 0; i <= count; i++) {
            AnnotationType type = null;
            if (types == null) {
                type = AnnotationType.getType(i);
            } else {
                type = types.get(i);
            }
            // Width is measured on "index name", e.g. "3 name", though the block itself is given
            // only the name.
            String sname = String.format("%d %s", i, type.getCnName());
            AnnoOperBlock block = new AnnoOperBlock(type, type.getCnName());
            xspace = adapter.getStringW(textFont, sname) + 2 * space;
            // Both callers set compWidth to getMinCompWidth() first, which is exactly this row on
            // one line, so this wrap is not taken on those paths.
            if (offsetx + xspace + space > compWidth) {
                offsetx = space;
                offsety += blockHeight + 2;
                compHeight += blockHeight;
                compHeight += space;
            }
            block.setRect(offsetx, offsety, xspace, blockHeight);
            offsetx += xspace;
            // No gap after the last block, matching the width getMinCompWidth adds up.
            if (i != count) {
                offsetx += spaceWord;
            }
            block.setSelected(false);
            blocks.add(block);
        }
        compHeight += space;
    }

    /**
     * Lays out the word blocks from the top left, wrapping at compWidth; it also restarts
     * compHeight and heightTop at one row (blockHeight + space) and grows both by the same amount
     * per wrap. Example: space 5, blockHeight 28, one row gives heightTop 33 and compHeight 33;
     * the type row then sits at y 38 and compHeight ends at 71.
     */
    private void calculWordParams() {
        //设置词块的位置和大小
        int offsetx = space;
        int offsety = space;
        int imgW = imageDefault.getWidth(null);
        int blockHeight = Float.valueOf(adapter.getStringH(textFont) * 1.4f).intValue();

        compHeight = 0;
        compHeight += blockHeight;
        compHeight += space;
        heightTop = blockHeight;
        heightTop += space;

        for (int i = 0; i < wordBlocks.size(); i++) {
            AnnoOperBlock block = wordBlocks.get(i);
            String sname = String.format(" %s", block.getSname());
            // Each word block holds the default icon width, the " name" text and space padding on
            // each side.
            int xspace = imgW + adapter.getStringW(textFont, sname) + space * 2;
            if (offsetx + xspace + space > compWidth) {
                offsetx = space;
                // Rows step down by blockHeight + 2, while the height totals grow by blockHeight +
                // space.
                offsety += blockHeight + 2;
                compHeight += blockHeight;
                compHeight += space;
                heightTop += blockHeight;
                heightTop += space;
            }
            block.setRect(offsetx, offsety, xspace, blockHeight);
            offsetx += xspace;
            offsetx += spaceWord / 2;
            // Layout clears every word's selection, including the current word.
            block.setSelected(false);
        }
    }

    /**
     * Width of the whole type row on one line, margins included. Example: space 5 and two labels
     * 40 and 60 wide give 5 + 50 + 20 + 70 + 5 = 150.
     */
    private int getMinCompWidth() {
        //所有类型块排成一行所需的宽度
        int offsetx = space;
        int count = types == null ? 8 : types.size() - 1;
        int xspace = 0;
        for (int i = 0; i <= count; i++) {
            AnnotationType type = null;
            if (types == null) {
                type = AnnotationType.getType(i);
            } else {
                type = types.get(i);
            }
            String sname = String.format("%d %s", i, type.getCnName());
            xspace = adapter.getStringW(textFont, sname) + 2 * space;
            offsetx += xspace;
            if (i != count) {
                offsetx += spaceWord;
            }
        }
        offsetx += space;
        return offsetx;
    }

    public List<AnnoOperBlock> getBlocks() {
        return blocks;
    }

    public void setBlocks(List<AnnoOperBlock> blocks) {
        this.blocks = blocks;
    }

    public AnnoOperBlock getCurAnnoOperBlock(){
        return this.curAnnoOperBlock;
    }

    public void setCurAnnoOperBlock(AnnoOperBlock curAnnoOperBlock){
        // Ignores null and blocks that are not in wordBlocks.
        if(curAnnoOperBlock == null  || !this.wordBlocks.contains(curAnnoOperBlock)){
            return;
        }

        this.curAnnoOperBlock = curAnnoOperBlock;
        //只改变当前所在块狀的选择狀态
        for(AnnoOperBlock block : this.wordBlocks){
            if(this.curAnnoOperBlock.equals(block)){
                block.setSelected(true);
            }else {
                block.setSelected(false);
            }
        }

        AnnotationType recommendType = this.curAnnoOperBlock.getType();
        AnnotationType selectType = this.curAnnoOperBlock.getSelectType();
        // A type block is selected when it equals the word's chosen type, and pressed when it
        // equals the recommended type; with no chosen type the recommended one is selected too.
        for(AnnoOperBlock block : this.blocks){
            if(selectType != null && selectType.equals(block.getType())){
                block.setSelected(true);
            }else {
                block.setSelected(false);
            }
            if(recommendType != null && recommendType.equals(block.getType())){
                block.setPressed(true);
                if(selectType == null){
                    block.setSelected(true);
                }
            }else {
                block.setPressed(false);
            }
        }
        this.fireStateChanged();
    }


    public void selectWordByIndex(int index){

        // Out-of-range indexes are ignored.
        if(index < 0 || index > this.wordBlocks.size() - 1){
            return;
        }

        AnnoOperBlock block = this.wordBlocks.get(index);

        if(block != null){
            this.setCurAnnoOperBlock(block);
        }
    }

    /**
     * 选择下一个标注
     */
    public void selectNextAnnoType() {
        // Takes the first selected type; with none selected index stays 0, so the second block
        // (index 1) gets selected.
        int index = 0;
        for(int i = 0 ; i < blocks.size(); i++){
            AnnoOperBlock block = blocks.get(i);
            if(block.getSelected()){
                index = i;
                break;
            }
        }
        index = index + 1;
        // Wraps from the last type back to the first.
        if(index >= blocks.size()){
            index = 0;
        }
        
        this.selectAnnoType(this.blocks.get(index));
    }

    /**
     * Clears every type block, then selects the given one even if it is not in blocks.
     */
    public void selectAnnoType(AnnoOperBlock selectblock){

        for(int i = 0 ; i < blocks.size(); i++){
            AnnoOperBlock block = blocks.get(i);
            block.setSelected(false);
        }
        selectblock.setSelected(true);
        fireStateChanged();
    }

    /**
     * 选择上一个标注
     */
    public void selectLastAnnoType() {
        int index = 0;
        for(int i = 0 ; i < blocks.size(); i++){
            AnnoOperBlock block = blocks.get(i);
            if(block.getSelected()){
                index = i;
                break;
            }
        }
        index = index - 1;
        // With none selected, or the first selected, this wraps to the last type.
        if(index < 0){
            index = blocks.size() - 1;
        }
        //只改变选择狀态
        for(int i = 0 ; i < blocks.size(); i++){
            AnnoOperBlock block = blocks.get(i);
            block.setSelected(false);
        }
        blocks.get(index).setSelected(true);
        fireStateChanged();
    }

    /**
     * 选择下一个词
     */
    public void selectNextWord() {
        // If the current word is not in the list, indexOf gives -1 and this moves to the first
        // word.
        int index = this.getWordBlocks().indexOf(this.getCurAnnoOperBlock());
        index = index + 1;
        if(index >= wordBlocks.size()){
            index = 0;
        }
        //只改变选择狀态
        for(int i = 0 ; i < wordBlocks.size(); i++){
            AnnoOperBlock block = wordBlocks.get(i);
            block.setSelected(false);
        }
        wordBlocks.get(index).setSelected(true);
        // setCurAnnoOperBlock redoes the word selection and marks the type row, then fires once
        // itself, so listeners see two state changes here.
        this.setCurAnnoOperBlock(this.wordBlocks.get(index));
        this.fireStateChanged();
    }

    /**
     * 选择上一个词
     */
    public void selectLastWord() {
        // A current word missing from the list gives -2 here, which wraps to the last word.
        int index = this.getWordBlocks().indexOf(this.getCurAnnoOperBlock());
        index = index - 1;
        if(index < 0){
            index = wordBlocks.size() - 1;
        }
        //只改变选择狀态
        for(int i = 0 ; i < wordBlocks.size(); i++){
            AnnoOperBlock block = wordBlocks.get(i);
            block.setSelected(false);
        }
        wordBlocks.get(index).setSelected(true);
        this.setCurAnnoOperBlock(this.wordBlocks.get(index));
        this.fireStateChanged();
    }

    /**
     * Index of the word after the current one, or -1 when the current word is last; unlike
     * selectNextWord it does not wrap.
     */
    public int getNextWordIndex(){
        int index = this.getWordBlocks().indexOf(this.getCurAnnoOperBlock());
        index = index + 1;
        if(index == wordBlocks.size()){
            index = -1;
        }
        return index;
    }

    public List<AnnotationType> getTypes() {
        return types;
    }

    public void setTypes(List<AnnotationType> types) {
        // Null or empty lists are ignored and keep the old types.
        if(types == null || types.isEmpty()){
            return;
        }
        this.types = types;

        // Width is reset to the single-line type row, so any value from setCompWidth is replaced.
        compWidth = getMinCompWidth();
        if(wordBlocks != null){
            calculWordParams();
        }else {
            // Without words the type row starts right under heightTop, and compHeight starts from
            // that value.
            compHeight = heightTop;
        }
        this.calculAnnoTypeParams();
    }
    
    public List<AnnoOperBlock> getWordBlocks() {
        return wordBlocks;
    }    

    /**
     * Null or empty lists are ignored; a new list triggers a full relayout of words then types.
     */
    public void setWordBlocks(List<AnnoOperBlock> wordBlocks) {
        if(wordBlocks == null || wordBlocks.isEmpty())
            return;
        this.wordBlocks = wordBlocks;
        curAnnoOperBlock = this.wordBlocks.get(0);
        compWidth = getMinCompWidth();
        calculWordParams();
        calculAnnoTypeParams();
    }

    public Color getBottomColor() {
        return bottomColor;
    }

    public void setBottomColor(Color bottomColor) {
        this.bottomColor = bottomColor;
    }

    public Color getColorTextPress() {
        return colorTextPress;
    }

    public void setColorTextPress(Color colorTextPress) {
        this.colorTextPress = colorTextPress;
    }

    public int getCompHeight() {
        return compHeight;
    }

    /**
     * Setting this does not redo layout; the next setTypes or setWordBlocks recomputes it.
     */
    public void setCompHeight(int compHeight) {
        this.compHeight = compHeight;
    }

    public int getCompWidth() {
        return compWidth;
    }

    public void setCompWidth(int compWidth) {
        this.compWidth = compWidth;
    }

    public int getHeightLine() {
        return heightLine;
    }

    public void setHeightLine(int heightLine) {
        this.heightLine = heightLine;
    }

    public int getHeightTop() {
        return heightTop;
    }

    public void setHeightTop(int heightTop) {
        this.heightTop = heightTop;
    }

    public Color getSepColor() {
        return sepColor;
    }

    public void setSepColor(Color sepColor) {
        this.sepColor = sepColor;
    }

    public int getSpace() {
        return space;
    }

    /**
     * spaceWord keeps the value taken from the old space, and the block layout is not redone here.
     */
    public void setSpace(int space) {
        this.space = space;
    }

    public Font getTextFont() {
        return textFont;
    }

    public void setTextFont(Font textFont) {
        // Block sizes depend on this font, but they are measured again only by setTypes or
        // setWordBlocks.
        this.textFont = textFont;
    }

    public Color getTopColor() {
        return topColor;
    }

    public void setTopColor(Color topColor) {
        this.topColor = topColor;
    }

    public Color getColorBgHover() {
        return colorBgHover;
    }

    public void setColorBgHover(Color colorBgHover) {
        this.colorBgHover = colorBgHover;
    }

    public Color getColorBgNormal() {
        return colorBgNormal;
    }

    public void setColorBgNormal(Color colorBgNormal) {
        this.colorBgNormal = colorBgNormal;
    }

    public Color getColorBgSelect() {
        return colorBgSelect;
    }

    public void setColorBgSelect(Color colorBgSelect) {
        this.colorBgSelect = colorBgSelect;
    }

    public Color getColorTextHover() {
        return colorTextHover;
    }

    public void setColorTextHover(Color colorTextHover) {
        this.colorTextHover = colorTextHover;
    }

    public Color getColorTextNormal() {
        return colorTextNormal;
    }

    public void setColorTextNormal(Color colorTextNormal) {
        this.colorTextNormal = colorTextNormal;
    }

    public Color getColorTextSelect() {
        return colorTextSelect;
    }

    public void setColorTextSelect(Color colorTextSelect) {
        this.colorTextSelect = colorTextSelect;
    }

    public boolean isSelectAnnoType() {
        return selectAnnoType;
    }

    public void setSelectAnnoType(boolean selectAnnoType) {
        this.selectAnnoType = selectAnnoType;
    }

    public Image getImageDefault() {
        return imageDefault;
    }
}
