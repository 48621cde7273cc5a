/*
 * Holds one item's code, display name, description and price string.
 */
package com.lorriza.util;

class ItemDetailInfo 
{
	public String mItemCode;
	public String mItemName;
	public String mItemDesc;
	public String mItemPrice;

	ItemDetailInfo( String itemCode, String itemName, String itemDesc, String itemPrice)
	{
		mItemCode = itemCode;
		
		// A '(' past index 1 cuts the name one character before it: for "Gold (x10)", '(' is at 5,
		// giving "Gold".
		int index = itemName.lastIndexOf('(');
		if( index  > 1)
			mItemName = itemName.substring(0,index-1);
		else
			mItemName = itemName;		

		mItemDesc = itemDesc;
		mItemPrice= itemPrice;
	}
}
