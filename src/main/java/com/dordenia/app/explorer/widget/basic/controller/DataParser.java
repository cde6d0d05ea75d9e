/*
 * Hit-testing for the recipient field: turns a horizontal model coordinate into the block under
 * it, an icon hit, a caret x or a neighbouring block index. Every method reads block starts from
 * the model's position map, which only updatePositions fills, so the map must be refreshed after
 * blocks or widths change. Caret math measures text prefixes with the model's FontMetrics, so
 * setFm must have been called before guessSuitableCaretPos or calcPotentialPos run.
 */
package com.dordenia.app.explorer.widget.basic.controller;

import com.dordenia.app.explorer.widget.basic.model.OInnerBlock;
import com.dordenia.app.explorer.widget.basic.model.OSearchDropdownModel;

/**
 * 收件人输入框的定位计算：横坐标x（模型坐标）落在哪一块、哪个字符间隙，以及它前后的块。
 * 块占[起点, 起点+宽]；已确认块的前端是渠道图标，非通讯录联系人的块尾还有“加入通讯录”图标。
 */
class DataParser {

	private DataParser() {
	}

	private static int start(OSearchDropdownModel model, OInnerBlock b) {
		Integer pos = model.getPositions().get(b);
		// A block missing from the map, for example one added after the last updatePositions, is
		// treated as starting at 0.
		return pos == null ? 0 : pos;
	}

	/** x所在的块，不在任何块上时null */
	static OInnerBlock guessInnerObj2Response(OSearchDropdownModel model, int x) {
		for (OInnerBlock b : model.getAllBlocks()) {
			int s = start(model, b);
			// Both ends are inclusive: a block at 5 with width 40 takes x 5..45, while the 6-pixel
			// gap after it (46..50) matches nothing and yields null.
			if (x >= s && x <= s + b.getBlockWidth()) {
				return b;
			}
		}
		return null;
	}

	/** x落在已确认块的渠道图标上时返回该块 */
	static OInnerBlock guessSuitableCaretPosImg(OSearchDropdownModel model, int x) {
		OInnerBlock b = guessInnerObj2Response(model, x);
		// With the 16-pixel icon, a fixed block starting at 5 reacts to x 5..20.
		if (b != null && b.getType() == OInnerBlock.INNERBLOCKTYPE.FIXED && x < start(model, b) + model.getImgWidth(null)) {
			return b;
		}
		return null;
	}

	/** x落在非通讯录联系人块尾的“加入通讯录”图标上时返回该块 */
	static OInnerBlock guessSuitableCaretPosPlus(OSearchDropdownModel model, int x) {
		OInnerBlock b = guessInnerObj2Response(model, x);
		if (b != null && b.getType() == OInnerBlock.INNERBLOCKTYPE.FIXED && !b.isISContact()
				&& x >= start(model, b) + b.getBlockWidth() - model.getImgWidth(null)) {
			return b;
		}
		return null;
	}

	/**
	 * 点在x处时光标的位置：编辑块中取最近的字符间隙；在已确认或错误块上得-2（光标不动）；
	 * 不在块上得-1（光标靠到前一块之后）。
	 */
	static int guessSuitableCaretPos(OSearchDropdownModel model, int x) {
		OInnerBlock b = guessInnerObj2Response(model, x);
		if (b == null) {
			return -1;
		}
		if (b.getType() != OInnerBlock.INNERBLOCKTYPE.EDITABLE) {
			return -2;
		}
		int s = start(model, b);
		int n = calcPotentialPos(model, b, x - s, 1);
		// An n of 0 or -1 puts the caret at the block start s; otherwise the caret goes after the
		// first n characters.
		return s + (n <= 0 ? 0 : model.getFm().stringWidth(b.getText().substring(0, n)));
	}

	/** 整个在x之前的最后一块的下标，没有时-1 */
	static int guessPreviousInnerObjByCaretPos(OSearchDropdownModel model, int x) {
		int ind = -1;
		for (int i = 0; i < model.blockSize(); i++) {
			OInnerBlock b = model.getBlock(i);
			// Keeps the last index that matches, so with blocks in position order this is the
			// nearest block fully to the left.
			if (start(model, b) + b.getBlockWidth() < x) {
				ind = i;
			}
		}
		return ind;
	}

	/** 起点在x之后的第一块的下标，没有时-1 */
	static int guessNextInnerObjByCaretPos(OSearchDropdownModel model, int x) {
		for (int i = 0; i < model.blockSize(); i++) {
			if (start(model, model.getBlock(i)) > x) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 块内偏移offset处光标前的字符数（取最近的字符间隙）：在第一个字符前得-1，在末尾得文字长度。
	 * 调用处的step都是1（按单个字符计）。
	 */
	static int calcPotentialPos(OSearchDropdownModel model, OInnerBlock obj, int offset, int step) {
		String text = obj.getText();
		int n = 0;
		int prev = 0;
		for (int i = 1; i <= text.length(); i += step) {
			int w = model.getFm().stringWidth(text.substring(0, i));
			if (offset < w) {
				// Picks the nearer gap, with ties going right: for widths a=7 and ab=14, offset 9
				// gives 1, offset 12 gives 2, and offset 3 gives 0, which is reported as -1.
				n = offset - prev >= w - offset ? i : i - 1;
				return n == 0 ? -1 : n;
			}
			prev = w;
			n = i;
		}
		// Past the end this is the text length; empty text never enters the loop and yields -1.
		return n == 0 ? -1 : n;
	}
}
