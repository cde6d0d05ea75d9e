/*
 * Orders PerceptElement items by a field of their DordeniaPercNode, chosen by sortName (name,
 * updated time or element count), and negates the result when sortType is DESC. Both settings are
 * mutable fields read on every compare call, so they should be set before a sort starts; changing
 * them mid-sort leaves the ordering inconsistent.
 */
package com.dordenia.app.explorer.percept.apputil;

import com.dordenia.app.explorer.percept.comp.PerceptElement;
import com.dordenia.app.explorer.percept.element.DordeniaPercNode;

import java.text.Collator;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class ElementComparator implements Comparator<PerceptElement> {
	public enum SortName {
		NAME, UPDATEDTIME, ELEMENTCOUNT
	}

	public enum SortType {
		ASC, DESC
	}

	/**
	 * With no setter called, the comparator sorts by name in ascending order.
	 */
	private SortName sortName = SortName.NAME;
	private SortType sortType = SortType.ASC;

	public int compare(PerceptElement pc1, PerceptElement pc2) {
		DordeniaPercNode node1 = pc1.getNode();
		DordeniaPercNode node2 = pc2.getNode();

		int result = 0;
		if (sortName.equals(SortName.NAME)) {
			result = compareName(node1, node2);
		} else if (sortName.equals(SortName.UPDATEDTIME)) {
			result = compareUpdatedTime(node1, node2);
		} else if (sortName.equals(SortName.ELEMENTCOUNT)) {
			result = compareElementCount(node1, node2);
		}

		// Negating the result, rather than swapping the arguments, also reverses where null nodes
		// land.
		if (sortType.equals(SortType.ASC)) {
			return result;
		} else {
			return -result;
		}
	}

	private int compareUpdatedTime(DordeniaPercNode node1, DordeniaPercNode node2) {
		// Here and in compareElementCount a null first node ranks low even when the second is also
		// null, while a null second node ranks high. compareName does the reverse and puts a null
		// first node last.
		if (node1 == null)
			return -1;
		if (node1 != null && node2 == null)
			return 1;

		Date d1 = node1.getUpdatedtime();
		Date d2 = node2.getUpdatedtime();

		return d1.compareTo(d2);
	}

	private int compareElementCount(DordeniaPercNode node1, DordeniaPercNode node2) {
		if (node1 == null)
			return -1;
		if (node1 != null && node2 == null)
			return 1;

		return node1.getIscount() - node2.getIscount();
	}

	private int compareName(DordeniaPercNode node1, DordeniaPercNode node2) {
		if (node1 == null)
			return 1;
		if (node1 != null && node2 == null)
			return -1;

		String str1 = node1.getName();
		String str2 = node2.getName();

		char[] char1 = str1.toCharArray();
		char[] char2 = str2.toCharArray();

		// Only the common prefix is walked. If either name is empty the loop never runs and 0 is
		// returned.
		int length = char1.length;
		boolean firstNotLonger = true;
		if (char1.length > char2.length) {
			length = char2.length;
			firstNotLonger = false;
		}

		int charOrder = 0;
		for (int i = 0; i < length; i++) {
			String s1 = Character.toString(char1[i]);
			String s2 = Character.toString(char2[i]);

			// Each character is compared as a one-character string with a Chinese-locale Collator,
			// so the order follows that locale's rules rather than code point values.
			Collator ca = Collator.getInstance(Locale.CHINESE);
			charOrder = ca.compare(s1, s2);
			if (charOrder != 0) {
				return charOrder;
			}

			// After a fully equal prefix, the shorter name ranks higher. For "ab" vs "abc", length
			// is 2 and firstNotLonger is true, so at i=1 the method returns 1 and "ab" sorts after
			// "abc" in ASC.
			if (charOrder == 0 && i == length - 1 && char1.length != char2.length) {
				if (firstNotLonger) {
					return 1;
				} else {
					return -1;
				}
			}
		}

		return charOrder;
	}

	public SortName getSortName() {
		return sortName;
	}

	public void setSortName(SortName sortName) {
		this.sortName = sortName;
	}

	public SortType getSortType() {
		return sortType;
	}

	public void setSortType(SortType sortType) {
		this.sortType = sortType;
	}
}
