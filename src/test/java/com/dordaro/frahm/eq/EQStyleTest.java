/*
 * Checks EQStyle gains: a constructor value v reads back as 60·v for bands 1 to 5, setGain on band
 * 0 or 6 leaves the style equal to the original, and equality compares the band values.
 */
package com.dordaro.frahm.eq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class EQStyleTest {

    @Test
    public void gainsPerBandAndEquality() {
        EQStyle style = new EQStyle(2, 0, 0, 0, 1);
        assertEquals(120, style.getGain(1));
        assertEquals(60, style.getGain(5));

        style.setGain(0, 7);
        style.setGain(6, 7);
        assertEquals(new EQStyle(2, 0, 0, 0, 1), style);

        style.setGain(3, 60);
        assertEquals(new EQStyle(2, 0, 1, 0, 1), style);
        assertNotEquals(new EQStyle(2, 0, 0, 0, 1), style);
    }
}
