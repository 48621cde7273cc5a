/*
 * Holds one boolean value as a small request object.
 */
package net.calreto.hanpango;

class BooleanReq{
	public boolean val ;
	public BooleanReq(boolean val) {
		super();
		this.val = val;
	}

}
