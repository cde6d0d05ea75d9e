/*
 * Holds an annotated word with its current category and the category it had just before the latest
 * change.
 */
package com.dordenia.app.explorer.widget.anno;

import com.dordenia.app.explorer.data.constant.AnnotationType;

/**
 * 标注词与其类别；类别改变时保留原类别
 */
public class AnnoPair {

	private String word;
	private AnnotationType type;
	private AnnotationType typePrevious;

	public AnnoPair(String word, AnnotationType type) {
		this.word = word;
		this.type = type;
		this.typePrevious = type;
	}

	public String getWord() {
		return word;
	}

	public AnnotationType getType() {
		return type;
	}

	/**
	 * The current type moves into previous first, so after setType(B) then setType(C), previous is
	 * B; before any call, previous equals the initial type.
	 */
	public void setType(AnnotationType type) {
		this.typePrevious = this.type;
		this.type = type;
	}

	public AnnotationType getTypePrevious() {
		return typePrevious;
	}
}
