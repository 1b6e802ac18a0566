/*
 * Holds three int ids, name, background and thumbnail, in public writable fields.
 */
package com.dordaro.frahm.eq;

public class EQStyleResource {
	public int nameId;
	public int bgId;
	public int thumbId;
	
	public EQStyleResource(int nameId, int bgId, int thumbId) {
		this.nameId = nameId;
		this.bgId = bgId;
		this.thumbId = thumbId;
	}
}
