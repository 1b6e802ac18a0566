/*
 * A five-band equalizer setting: bands are numbered 1 to 5 and map to array slots 0 to 4.
 * Out-of-range bands are ignored on write and read back as 0. Two styles are equal when all five
 * gains match.
 */
package com.dordaro.frahm.eq;

public class EQStyle {
	/**
	 * The valid band numbers, in the same order as the gain slots.
	 */
	public static final int[] BANDS = {
		1, 2, 3, 4, 5,
	};
	private int[] gains = new int[5];
	
	public EQStyle() {}
	
	/**
	 * Each argument is stored times 60, so gain60 = 2 keeps 120; setGain stores its value
	 * unscaled.
	 */
	public EQStyle(int gain60, int gain200, int gain800, int gain3k, int gain10k) {
		gains[0] = gain60 * 60;
		gains[1] = gain200 * 60;
		gains[2] = gain800 * 60;
		gains[3] = gain3k * 60;
		gains[4] = gain10k * 60;
	}

	public void setGain(int band, int gain) {
		if (band < 1 || band > 5) return;
		
		gains[band - 1] = gain;
	}

	public int getGain(int band) {
		if (band < 1 || band > 5) return 0;
		
		return gains[band - 1];
	}
	
	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		
		if (o != null && o instanceof EQStyle) {
			EQStyle other = (EQStyle) o;
			
			ret = gains[0] == other.gains[0]
				&& gains[1] == other.gains[1]
				&& gains[2] == other.gains[2]
				&& gains[3] == other.gains[3]
				&& gains[4] == other.gains[4];
		}
		
		return ret;
	}
}
