/*
 * Picks a random int in [0, max); for example, max 3 yields 0, 1 or 2.
 */
package com.sytetec.utils.math;

public class Random {
	public static int getRandom(int max){
		return (int)Math.floor(Math.random() * max);
	}
}
