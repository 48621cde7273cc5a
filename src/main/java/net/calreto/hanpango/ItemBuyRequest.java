/*
 * Pairs a code string with an integer seed for an item purchase.
 */
package net.calreto.hanpango;

class ItemBuyRequest{
	public String code;            //devcode
	public int seed;
	public ItemBuyRequest(String _code,int _seed)
	{
		code = _code;
		seed = _seed;
	}
}
