/*
 * Holds one replaceable reference to a HashMap whose keys and values share the type parameter T,
 * read and replaced through a getter and a setter.
 */
package com.dordenia.app.channel.data.util;

import java.util.HashMap;

public class ChannelMapAdapter<T> {
	
	private HashMap<T, T> innerMap;
	
	public ChannelMapAdapter(HashMap<T, T> innerMap){
		this.innerMap = innerMap;
	}

	public HashMap<T, T> getInnerMap() {
		return innerMap;
	}

	public void setInnerMap(HashMap<T, T> innerMap) {
		this.innerMap = innerMap;
	}
}
