/*
 * Carries a visibility flag together with x and y coordinates.
 */
package net.calreto.hanpango;

class SetVisibleAdReq{
	public boolean val;
	public int x;
	public int y;
	public SetVisibleAdReq(boolean val, int x, int y) {
		super();
		this.val = val;
		this.x = x;
		this.y = y;
	}

}
