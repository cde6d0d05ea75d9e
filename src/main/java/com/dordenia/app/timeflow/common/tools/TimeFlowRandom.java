/*
 * Shared helper for random integers.
 */
package com.dordenia.app.timeflow.common.tools;

import java.util.Random;

/**
 * 时间流随机数
 */
public class TimeFlowRandom {

	private static final Random random = new Random();

	/**
	 * 取[min, max)间的随机整数
	 */
	public static int getRandom(int min, int max) {
		// An empty or reversed range gives min. getRandom(3, 6) gives 3, 4 or 5.
		if (max <= min) {
			return min;
		}
		return min + random.nextInt(max - min);
	}
}
