/*
 * Splits text on whitespace and on ASCII or CJK punctuation. It counts each piece of at least two
 * characters that is not all digits, and returns up to ten of the most frequent pieces, each
 * paired with category NONE.
 */
package com.dordenia.app.explorer.widget.anno.util;

import com.dordenia.app.explorer.data.constant.AnnotationType;
import com.dordenia.app.explorer.widget.anno.AnnoPair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从正文中取关键词：按空白与标点切分，取出现次数最多的词（至少两个字），类别未知
 */
public class KeyPhraseCalc {

	public static final int MAX_PHRASES = 10;

	public List<AnnoPair> fetchKeyPhrase(String text) {
		List<AnnoPair> ret = new ArrayList<AnnoPair>();
		if (text == null) {
			return ret;
		}
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (String word : text.split("[\\s\\p{Punct}，。、；：？！“”‘’（）《》【】…—·]+")) {
			// Leading delimiters produce an empty first piece, which this length check drops like
			// any one-character piece; empty text therefore yields an empty list.
			if (word.length() < 2 || word.matches("\\d+")) {
				continue;
			}
			Integer c = counts.get(word);
			counts.put(word, c == null ? 1 : c + 1);
		}
		List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
		// The map keeps first-seen order and List.sort is stable, so words with equal counts stay
		// in order of first appearance.
		entries.sort((a, b) -> b.getValue() - a.getValue());
		for (int i = 0; i < entries.size() && i < MAX_PHRASES; i++) {
			ret.add(new AnnoPair(entries.get(i).getKey(), AnnotationType.NONE));
		}
		return ret;
	}
}
