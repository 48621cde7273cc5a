/*
 * Connects native code to in-app purchasing, keeping all shared state in static fields. The
 * constructor must run first: it records the Activity and Context, sets the singleton that
 * GetIAPModule returns, and creates the three lists once. StartIAPService then creates and starts
 * an IAPGoogle instance. Item details and restore records are filled through AddItemDetailInfo and
 * the AddRestoreItem methods, then pushed to native code by the OnComplete methods. PurchaseItem
 * goes to IAPDanal or IAPGoogle and RestoreItem to IAPGoogle, with results returned through the
 * native callbacks.
 */
package com.lorriza.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public class IAPModule 
{
	
	public static Activity mActivity = null;
	public static Context mContext = null;	
	
	private IAPGoogle mIAPGoogle = null;
	public static int mPurchaseMode = 0;	// 0 : Danal, otherwise Google
	/**
	 * Code and seed of the most recent PurchaseItem call; OnItemPurchased(int) reports against
	 * them, so they always refer to the last purchase started.
	 */
	private static String mItemCode = "notavailableitem";
	private static int mItemSeed = 0;
	
	public static int ACTIVITY_PURCHASE = 20080401;
	
	/**
	 * Result codes passed to the native callbacks; PurchaseItem and RestoreItem treat anything
	 * other than OK_SUCCESS as a failure.
	 */
	public static int OK_SUCCESS = 0;	
	public static int ERROR_PURCHASE_OUFOFSERVICE = 10;
	public static int ERROR_CANNOT_PURCHASABLE = 11;
	public static int ERROR_IN_PURCHASING = 12;
	public static int ERROR_USER_CANCELED = 13;
	public static int ERROR_ALREADY_HAVE = 14;
	public static int ERROR_CHECK_LATER = 15;
	public static int ERROR_ANDROMEDA_WEB_NO_RESPONSE = 16;
	public static int ERROR_PURCHASED_BUT_UNMATCHED = 17;
	public static int ERROR_PURCHASED_BUT_VERIFYFAILED = 18;	
	public static int ERROR_PURCHASED_BUT_CLOSEFAILED = 19;
	public static int ERROR_PURCHASED_BUT_COMSUMEFAILED = 20;
	public static int ERROR_RESTORE_CANNOT_FIND_ITEM = 21;
	public static int ERROR_RESTORE_WEB_NO_RESPONSE = 22;
	public static int ERROR_RESTORE_MARKET_SERVER = 23;

	public static boolean mbNowProcessing = false;
	public static boolean mbCanPurchasable = false;
	public static boolean mbNowDanalProcessing = false;
	
	public static String mAndromedaIAPURL ;
	public static String mAppCode;
	public static String mUserPID;
	public static String mUserPhoneNumber;
	public static String mUserEmail;
	
	public static ArrayList<String> mRegisteredItemList = null;
	public static ArrayList<ItemDetailInfo> mRegisteredItemDetailInfoList = null;
	/**
	 * Restore records from both the market server and the local DB; RestoreItem removes each entry
	 * once it handles it.
	 */
	public static ArrayList<PurchasedItemInfo> mRestoreItemList = null;
	
	/**
	 * Singleton set by the newest constructor call and used by every static method that reaches
	 * mIAPGoogle.
	 */
	private static IAPModule mIAPModule = null;
	

	/**
	 * Lists are only created while still null, so a second module keeps earlier entries, while
	 * mActivity, mContext and the singleton move to the newest instance.
	 */
	public IAPModule(Activity activity, Context context)
	{
		mActivity = activity;
		mContext = context;
		mIAPModule	= this;
		if( mRegisteredItemList == null) mRegisteredItemList = new ArrayList<String>();
		if( mRegisteredItemDetailInfoList == null) mRegisteredItemDetailInfoList = new ArrayList<ItemDetailInfo>();
		if( mRestoreItemList == null) mRestoreItemList = new ArrayList<PurchasedItemInfo>();
	}
	
	public static void LOGD(String msg)
	{
		Log.d("IAPModule",msg);
	}
	
	public static IAPModule GetIAPModule()
	{
		return mIAPModule;
	}
	
	public static void setPurchaseMode( int mode)
	{
		mPurchaseMode = mode;
	}

	
	/**
	 * Linear scan, so a code already present is silently ignored.
	 */
	public static void AddRegisteredItem(String itemCode)
	{
		for( String findString : mRegisteredItemList)
		{
			if( findString.equals(itemCode) )
				return ;
		}
		mRegisteredItemList.add(itemCode);
	}
	

	
	
	/**
	 * The first matching detail wins; an unknown code gives an empty string, whereas getItemPrice
	 * gives "0".
	 */
	public static String getItemName( String itemCode )	
	{
		for( ItemDetailInfo itemDetail : mRegisteredItemDetailInfoList)
		{
			if( itemDetail.mItemCode.equals(itemCode) )
				return itemDetail.mItemName;			
		}
		return "";
	}
	
	public static String getItemPrice(String itemCode)
	{
		for( ItemDetailInfo itemDetail : mRegisteredItemDetailInfoList)
		{
			if( itemDetail.mItemCode.equals(itemCode) )
				return itemDetail.mItemPrice;
		}
		return "0";
	}
	
	/**
	 * True only for an entry with that code and state 0; entries from AddRestoreItemFromDB are
	 * created with state 0, so they count as owned.
	 */
	public static boolean hasPurchased(String itemCode)
	{		
		for( PurchasedItemInfo item : mRestoreItemList)
		{
			if( item.mItemCode.equals(itemCode) )
			{
				if( item.mItemState == 0)
					return true;
				
			}
		}	
		return false;
	}
	
	/**
	 * Implemented in the native library and called from Java to deliver results;
	 * nativeIsConsummableItem instead queries the native side.
	 */
	private static native void nativeOnIAPReady(int state);
	private static native void nativeOnItemDetailInfo( ItemDetailInfo item);
	private static native void nativeOnItemRestoreInfo( PurchasedItemInfo item);
	private static native void nativeOnItemPurchased(String itemCode, int errorCode,int seed);
	private static native void nativeOnItemRestored(String itemCode, int errorCode, int seed);
	private static native boolean nativeIsConsummableItem(String itemCode);
	private static native void nativeOnSupportSmallBilling(int state);
	
	

	/**
	 * Requires a constructed module, since it dereferences the singleton; the IAPGoogle instance
	 * is reused and only recreated after StopIAPService clears it.
	 */
	public static void StartIAPService(String AppCode, String PID)
	{
		mAppCode = AppCode;
		mUserPID = PID;
		mUserEmail = PhoneInfo.getEmail(mContext);
		mUserPhoneNumber = PhoneInfo.getPhoneNo(mContext);
		mAndromedaIAPURL = AndromedaUtil.mServerURL + "hanpango-iap/";
		if( mIAPModule.mIAPGoogle == null)
			mIAPModule.mIAPGoogle = new IAPGoogle(mActivity, mContext);
		mIAPModule.mIAPGoogle.StartService();
	}
	
	public void StopIAPService()
	{
		if( mIAPGoogle != null)
		{
			mIAPGoogle.StopService();
			mIAPGoogle = null;
		}
		
	}
	
	/**
	 * Returns false when no service exists, so the caller can treat the result as unhandled.
	 */
	public boolean doActivityResult(int requestCode, int resultCode, Intent data)
	{ 
		if( mIAPGoogle != null)
			return mIAPGoogle.doActivityResult(requestCode, resultCode, data);
		return false;
	}
	
	public void AddItemDetailInfo(String itemCode, String itemName, String itemDesc, String itemPrice)
	{
		ItemDetailInfo detail_item = new ItemDetailInfo(itemCode, itemName, itemDesc, itemPrice);
		mRegisteredItemDetailInfoList.add(detail_item);
	}
	
	/**
	 * Matches on both payload and item code. A matching entry, such as one added by
	 * AddRestoreItemFromDB, gets the market purchase time and is marked BOTH but keeps its earlier
	 * state. Otherwise a MARKETSERVER entry is appended. Returns true in both cases.
	 */
	public boolean AddRestoreItemFromIAPServer(String itemCode, String itemName, int itemState, long itemPurchasedTime, String Payload)
	{
		for( PurchasedItemInfo purchasedItem : mRestoreItemList )
		{
			if( purchasedItem.mPayLoad.equals(Payload) && purchasedItem.mItemCode.equals(itemCode))
			{
				purchasedItem.mItemPurchasedTime = itemPurchasedTime;
				purchasedItem.mWhere = PurchasedItemInfo.BOTH;
				return true;
			}
		}
		
		
		PurchasedItemInfo item = new PurchasedItemInfo(itemCode, itemName, itemState, itemPurchasedTime, Payload,PurchasedItemInfo.MARKETSERVER);
		mRestoreItemList.add(item);
		
		return true;
	}
	
	/**
	 * Appends without a duplicate check, using state 0 and time 0, so hasPurchased reports the
	 * code as owned.
	 */
	public void AddRestoreItemFromDB(String itemCode, String Payload)
	{
		PurchasedItemInfo item = new PurchasedItemInfo(itemCode, "Recovered",0, 0, Payload,PurchasedItemInfo.OURSERVER);
		mRestoreItemList.add(item);
	}

	
	/**
	 * Hands each detail to native code one at a time, in list order.
	 */
	public void OnCompleteItemDetailInfo()
	{
		for( ItemDetailInfo itemInfo : mRegisteredItemDetailInfoList )
		{
			nativeOnItemDetailInfo(itemInfo);
		}
	}
	
	public void OnCompleteItemPurchasedInfo()
	{
		for( PurchasedItemInfo itemInfo : mRestoreItemList )
		{
			nativeOnItemRestoreInfo(itemInfo);
		}
	}

	
	public void OnCompleteIAPReady(int errorCode)
	{
		LOGD("OnCompleteIAPReady: result = " + errorCode);
		nativeOnIAPReady(errorCode);
	}
	
	public static void GetItemFromServer()
	{
		if( mIAPModule.mIAPGoogle != null)
			mIAPModule.mIAPGoogle.GetItemFromServer(false);
	}
	
	/**
	 * Mode 0 hands the code to IAPDanal and returns true at once. Otherwise, a missing IAPGoogle
	 * yields ERROR_PURCHASE_OUFOFSERVICE, and any code other than OK_SUCCESS is sent straight to
	 * nativeOnItemPurchased with the stored seed before returning false. On success the native
	 * side is not notified here.
	 */
	public static synchronized boolean PurchaseItem(String code,int seed)
	{		
		mItemCode = code;
		mItemSeed = seed;
		
		if( mPurchaseMode == 0)
		{
			IAPDanal.BuyItem(code);	
		}
		else
		{
			int errorCode = ERROR_PURCHASE_OUFOFSERVICE;
			if( mIAPModule.mIAPGoogle != null)
			{ 
				errorCode = mIAPModule.mIAPGoogle.PurchaseItem(mItemCode);
				if( errorCode == IAPModule.OK_SUCCESS )
					 return true;
			}
			IAPModule.nativeOnItemPurchased(mItemCode, errorCode,mItemSeed);			
			return false;
		}
		return true;
	}
	
	/**
	 * Handles the first unprocessed entry with the given code. With bExceptionNoResponse set, the
	 * stored payload and source go to IAPGoogle.RestoreItem and only a failure is reported;
	 * without it, success (0) is reported at once. When nothing matches,
	 * ERROR_RESTORE_CANNOT_FIND_ITEM is reported. Every path returns false.
	 */
	public static synchronized boolean RestoreItem(String itemCode, boolean bExceptionNoResponse)
	{
		{
			for( PurchasedItemInfo item : mRestoreItemList)
			{
				if( item.mProcessed) continue;
				
				if( item.mItemCode.equals(itemCode) )
				{
					if( mIAPModule.mIAPGoogle != null)
					{
						item.mProcessed = true;
						if( bExceptionNoResponse)
						{
							int errorCode = mIAPModule.mIAPGoogle.RestoreItem(item.mItemCode, item.mPayLoad, item.mWhere);
							if( errorCode != IAPModule.OK_SUCCESS)
							{
								// The removal inside the for-each loop is followed directly by a
								// return, so iteration never resumes over the changed list.
								mRestoreItemList.remove(item);
								IAPModule.GetIAPModule().OnItemRestored(itemCode, errorCode, 0);
								return false;								
							}	
						}
						else
						{
							IAPModule.GetIAPModule().OnItemRestored(itemCode, 0, 0);
						}
						
						
					}
					// Also reached when IAPGoogle is null, which drops the entry without any
					// notification.
					mRestoreItemList.remove(item);
					return false;
				}
			}
		}	
		
		GetIAPModule().OnItemRestored(itemCode, ERROR_RESTORE_CANNOT_FIND_ITEM, 0);
		return false;
	}
	
	/**
	 * Reports with the code and seed saved by the last PurchaseItem call; the overload below takes
	 * an explicit code and sends seed 0.
	 */
	public void OnItemPurchased(int errorCode)
	{
		LOGD("OnItemPurchased: code = " + mItemCode +", result = " + errorCode);
		nativeOnItemPurchased(mItemCode, errorCode,mItemSeed);
	}
	
	public void OnItemPurchased( String itemCode, int errorCode)
	{
		LOGD("OnItemPurchased2: code = " + itemCode +", result = " + errorCode);
		
		nativeOnItemPurchased(itemCode, errorCode,0);
	}
	
	
	/**
	 * pluguserSeed is passed through unchanged; every call in RestoreItem sends 0.
	 */
	public void OnItemRestored(String code, int errorCode, int pluguserSeed)
	{		
		LOGD("OnItemPurchased: code = " + code);
		nativeOnItemRestored(code, errorCode,pluguserSeed);
	}
	
	public boolean IsConsummableItem(String itemCode)
	{
		return nativeIsConsummableItem(itemCode);
	}
	
}
