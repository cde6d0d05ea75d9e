/*
 * Model of the recipient field: an ordered block list, a start x for each block, the caret x, a
 * horizontal view offset and font data. Blocks change through addBlock and removeBlock, but starts
 * only change in updatePositions, which callers must run afterwards before any hit testing.
 */
package com.dordenia.app.explorer.widget.basic.model;

import com.dordenia.app.explorer.widget.basic.OSearchDropdown;
import com.dordenia.framework.utils.UIAdapterUtil;
import com.dordenia.sysplat.common.data.ChannelType;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 收件人输入框的数据：各块、各块的起点（横坐标）与光标位置。
 * 块从cellPadding起依次排开，块间留GAP，光标在块前后3像素处。
 */
public class OSearchDropdownModel {

	/** 块间距 */
	public static final int GAP = 6;

	private static final int IMG_WIDTH = 16;

	private final List<OInnerBlock> blocks = new ArrayList<OInnerBlock>();
	/**
	 * Keyed by reference, so two blocks with the same text keep separate starts.
	 */
	private final Map<OInnerBlock, Integer> positions = new IdentityHashMap<OInnerBlock, Integer>();
	private final int cellPadding = 5;
	/**
	 * The initial caret sits 3 pixels before the first block start: 5 - 3 = 2.
	 */
	private int mcpos = cellPadding - 3;
	private int mviewX = 0;
	private FontMetrics fm;
	private Font font = UIAdapterUtil.getInstance().getGlobalFont("SMALL_FONT");
	private boolean enableEdit = true;
	private boolean isISUsedInPips = false;

	public void addBlock(int index, OInnerBlock block) {
		// Assigns no start; the new block reads as starting at 0 until updatePositions runs.
		blocks.add(index, block);
	}

	public OInnerBlock getBlock(int index) {
		return blocks.get(index);
	}

	public void removeBlock(int index) {
		// Also drops the removed block's start; blocks after it keep their old starts until the
		// next updatePositions.
		positions.remove(blocks.remove(index));
	}

	public void removeBlock(OInnerBlock block) {
		int i = indexOf(block);
		if (i >= 0) {
			removeBlock(i);
		}
	}

	public int blockSize() {
		return blocks.size();
	}

	public List<OInnerBlock> getAllBlocks() {
		return blocks;
	}

	/** 按引用找块的下标，没有时-1 */
	public int indexOf(OInnerBlock block) {
		for (int i = 0; i < blocks.size(); i++) {
			if (blocks.get(i) == block) {
				return i;
			}
		}
		return -1;
	}

	public OInnerBlock createObject(String text, int width, ChannelType channelType, OInnerBlock.INNERBLOCKTYPE type) {
		// Only builds the block and does not add it; innerText starts out equal to the text.
		OInnerBlock b = new OInnerBlock();
		b.setText(text);
		b.setInnerText(text);
		b.setBlockWidth(width);
		b.setChannelType(channelType);
		b.setType(type);
		return b;
	}

	public Map<OInnerBlock, Integer> getPositions() {
		return positions;
	}

	/** 按块宽重排各块起点 */
	public void updatePositions() {
		// Example: widths 40 and 30 give starts 5 and 51 (5 + 40 + 6), and a third block would
		// start at 87.
		positions.clear();
		int x = cellPadding;
		for (OInnerBlock b : blocks) {
			positions.put(b, x);
			x += b.getBlockWidth() + GAP;
		}
	}

	public int getMcpos() {
		return mcpos;
	}

	public void setMcpos(int mcpos) {
		this.mcpos = mcpos;
	}

	public int getMviewX() {
		return mviewX;
	}

	public void setMviewX(int mviewX) {
		this.mviewX = mviewX;
	}

	public FontMetrics getFm() {
		return fm;
	}

	public void setFm(FontMetrics fm) {
		this.fm = fm;
	}

	public Font getFont() {
		return font;
	}

	/** 块前渠道图标（及块尾“加入通讯录”图标）的宽度 */
	public int getImgWidth(OSearchDropdown osd) {
		// Always 16 pixels; DataParser uses this for both icon hit zones.
		return IMG_WIDTH;
	}

	public int getCellPadding() {
		return cellPadding;
	}

	public boolean isEnableEdit() {
		return enableEdit;
	}

	public boolean isISUsedInPips() {
		return isISUsedInPips;
	}

	/** 用在信息库里（如分享）时块保留联系人名 */
	public void setISUsedInPips(boolean isISUsedInPips) {
		this.isISUsedInPips = isISUsedInPips;
	}
}
