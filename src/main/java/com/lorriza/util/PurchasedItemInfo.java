package com.lorriza.util;

/**
 * One purchase to restore: where it stands (our server, the market, or both) and whether a
 * restore already handled it.
 */
class PurchasedItemInfo
{
	/**
	 * mWhere takes one of these three: the purchase is known to our server, to the market, or to
	 * both.
	 */
	public static final int OURSERVER = 0;
	public static final int MARKETSERVER = 1;
	public static final int BOTH = 2;

	public String mItemCode;
	public String mItemName;
	public int mItemState;
	public long mItemPurchasedTime;
	public String mPayLoad;
	public int mWhere;
	public boolean mProcessed = false;

	PurchasedItemInfo(String itemCode, String itemName, int itemState, long itemPurchasedTime, String payLoad, int where)
	{
		mItemCode = itemCode;
		mItemName = itemName;
		mItemState = itemState;
		mItemPurchasedTime = itemPurchasedTime;
		mPayLoad = payLoad;
		mWhere = where;
	}
}
