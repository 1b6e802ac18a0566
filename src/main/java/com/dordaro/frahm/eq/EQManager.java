/*
 * Integer codes 1 to 5 naming the equalizer presets: custom, standard, rock, clear, soft.
 */
package com.dordaro.frahm.eq;

public class EQManager {
	public static final int EQ_CUSTOM = 1;
	public static final int EQ_STANDARD = 2;
	public static final int EQ_ROCK = 3;
	public static final int EQ_CLEAR = 4;
	public static final int EQ_SOFT = 5;
}
