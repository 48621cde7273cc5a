package com.lorriza.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

import net.calreto.hanpango.HanpanGo;
import net.calreto.hanpango.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GivePresent 
{
	public Context mContext = null;
	private Activity mActivity = null;
	private ImageView imgListView;
	private ListView listView;
	private ImageView imgView;
	private ImageButton closeBtn;
	private HashMap <Integer, MyFriendItem> presenteeMap;
	private PresenteeListAdapter adapter;
	private ArrayList<MyFriendItem> presenteeList;
	public DisplayMetrics metrics = null;
	public String itemCode = null;
	static long mSuccessTransactionID;
	static GivePresent mPresenteeManager;
		
	/**
	 * Queries every phone-number row in the contacts provider, sorted by display name in the
	 * locale's order. The caller must close the returned cursor.
	 */
	private Cursor getURI(Context context)
	{				
		Uri uri = Phone.CONTENT_URI;

		String[] projection = new String[]
		{
			Phone._ID,
			Phone.DISPLAY_NAME,
			Phone.NUMBER
		};

		return context.getContentResolver().query( uri, projection, null, null, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
	}
	
	/**
	 * Hides the four panel views and drops every per-session reference. Clearing mPresenteeManager
	 * ends the session, so IsSendingPresent() turns false and a later ShowPresenteeList builds a
	 * new manager.
	 */
	static private void DestroyAll()
	{
		if(mPresenteeManager != null)
		{
			if(mPresenteeManager.imgListView != null)
				mPresenteeManager.imgListView.setVisibility(View.INVISIBLE);
			
			if(mPresenteeManager.listView != null)
				mPresenteeManager.listView.setVisibility(View.INVISIBLE);
			if(mPresenteeManager.imgView != null)
				mPresenteeManager.imgView.setVisibility(View.INVISIBLE);
			if(mPresenteeManager.closeBtn != null)
				mPresenteeManager.closeBtn.setVisibility(View.INVISIBLE);
			
			mPresenteeManager.imgListView = null;
			mPresenteeManager.listView = null;
			mPresenteeManager.imgView = null;
			mPresenteeManager.closeBtn = null;		
			mPresenteeManager.presenteeMap = null;		
			mPresenteeManager.presenteeList = null;
			mPresenteeManager.adapter = null;
			mPresenteeManager.metrics = null;
			mPresenteeManager.itemCode = null;
			
			mPresenteeManager = null;
			
		}
		
		// Runs even when no manager exists, so pending POST fields are always cleared.
		AndromedaUtil.webServiceClearPostData();
	}

	static public boolean IsSendingPresent()
	{
		return (mPresenteeManager != null);
	}
	
	/**
	 * Reason 0 is what this file sends for a user cancel, here and from the close button. 1 means
	 * the list could not be built, 2 means the send failed.
	 */
	static public void CancelGivePresent()
	{
		if(mPresenteeManager != null)
		{
			nativeGivePresentFail(0);
		}
		DestroyAll();
	}
	
	/**
	 * Builds the friend list and lays out the gift panel. Requires mActivity to be set first,
	 * because the layout reads metrics through it rather than through the activity argument.
	 */
	public void MakePresenteeList(Activity activity, Context context, String itemCode) 
	{		
		presenteeMap = new HashMap <Integer, MyFriendItem> ();
		
		Cursor c = getURI(context);
		int count = c.getCount();
		
		// A new key is made for each request: "han" + (a random value in 100000000..199999999,
		// plus the current millis) + "pw". The key itself is also sent, under "key".
		String myKey = "han" + ((long)(100000000 + new SecureRandom().nextDouble()*100000000) + System.currentTimeMillis()) + "pw";
		AndromedaUtil.webServiceAddPostData("email", AndromedaUtil.getEncryptedStr(HanpanGo.getEmail(), myKey));
		AndromedaUtil.webServiceAddPostData("phoneno", AndromedaUtil.getEncryptedStr(HanpanGo.getPhoneNo(), myKey));
		AndromedaUtil.webServiceAddPostData("ugdid",AndromedaUtil.getEncryptedStr(HanpanGo.getUGDID(), myKey));
		AndromedaUtil.webServiceAddPostData("version",AndromedaUtil.getEncryptedStr(AppInfo.VERSION_INFO, myKey));
		AndromedaUtil.webServiceAddPostData("key", AndromedaUtil.getEncryptedStr(myKey, null));
		
		int i = 0;
		if (c.moveToFirst()) 
		{
			int _id = c.getColumnIndex(Phone._ID);
			int name = c.getColumnIndex(Phone.DISPLAY_NAME);
			int phoneno = c.getColumnIndex(Phone.NUMBER);
			// Own number is trimmed the same way as the contacts so the contains() test compares
			// like with like. If it trims to "", contains("") is true for every contact, the map
			// stays empty, and the list fails with reason 1.
			String trimmed_my_phoneNo = TrimPhoneNumber(PhoneInfo.getPhoneNo(activity));
			
			do
			{
				c.getInt(_id);
				MyFriendItem presentee_item = new MyFriendItem(c.getString(name), c.getString(phoneno));
				
				String trimmed_phoneNo = TrimPhoneNumber(presentee_item.phoneNumber);
			
				if(trimmed_phoneNo.contains(trimmed_my_phoneNo) == false && AndromedaUtil.IsValidPhoneNumber(trimmed_phoneNo) == true)
				{
					// Keys start at 1 and double as the POST field names, so the "i" values in the
					// reply index back into this map.
					i++;
					presenteeMap.put(i, presentee_item);
					AndromedaUtil.webServiceAddPostData(Integer.toString(i), trimmed_phoneNo);
				}
			}while(c.moveToNext() || i > count);
		}
		c.close();
		
		// No eligible contacts means no request is sent.
		if(presenteeMap.size() == 0)
		{
			GivePresent.nativeGivePresentFail(1);
			DestroyAll();
			return;
		}
		
		String strUrl = String.format(AndromedaUtil.mServerURL + "log/hanpango/presenteelist.php");
		
		String strResult = AndromedaUtil.webServiceRequestPost(strUrl);
		
		if(strResult == null || strResult.length() < 2)
		{
			GivePresent.nativeGivePresentFail(1);
			DestroyAll();
			return;
		}
		// Drops any leading characters before the first '{' or '['. A reply with neither ends up
		// empty, the JSON parse throws, and the list fails below.
		while (strResult != null && strResult.length() > 0 && strResult.charAt(0)!= '{' && strResult.charAt(0)!= '[')
			strResult = strResult.substring(1);
		
		presenteeList = new ArrayList<MyFriendItem>();
		
		boolean bSucceeded = false;
		try
		{
			JSONObject root = new JSONObject(strResult);
			
			if(!root.isNull("friends"))
			{
				JSONArray itemStatusList = root.getJSONArray("friends");
				for(int j=0; j < itemStatusList.length(); j++)
				{
					JSONObject iter = itemStatusList.getJSONObject(j);
					
					int _i = iter.getInt("i");
					int _s = iter.getInt("s");
					
					// Only s values 0, 1 and 2 are mapped. Any other value stays -1 and the entry
					// is dropped.
					int _curState = -1;
				
					if(_s == 0)
					{
						_curState = 0;
					}
					else if(_s == 1)
					{
						_curState = 1;
					}
					else if(_s == 2)
					{
						_curState = 2;
					}
					
					// only states 1 and 2 can receive a present
					if(presenteeMap.get(_i) != null && (_curState == 1 || _curState == 2))
					{
						MyFriendItem presentee_item = presenteeMap.get((_i));
						presentee_item.curState = _curState;
						
						presenteeList.add(presentee_item);
					}
					
					// Set once any entry parses, even if none is eligible. The empty-list check
					// below still catches that case.
					bSucceeded = true;
				}
			}
			
		} catch (JSONException e)
		{
			// Error in creating JSON Object from URL
			Log.d("FriendList", "JSON Parse Exception : " + e.getMessage());
		
		} catch (Exception e)
		{
			// Parsing failed
			Log.d("FriendList", "JSON Exception : " + e.getMessage());			
		}

		// Only presenteeList is used from here on.
		presenteeMap.clear();
		presenteeMap = null;
		
		if(bSucceeded == false || presenteeList.isEmpty())
		{
			GivePresent.nativeGivePresentFail(1);
			DestroyAll();
			return;
		}
		
		adapter = new PresenteeListAdapter(activity, R.layout.giftlistviewcontent, presenteeList);
		FrameLayout.LayoutParams param = null;
		
		if (metrics == null)
			metrics = new DisplayMetrics();
		
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Worked example for a 1400x2000 screen: margins 20 and 200, panel 1360x1600. The image
		// takes the top quarter (400) and the list the remaining 1200, with integer division
		// throughout.
		int BaseMargin = metrics.widthPixels/70;
		int BaseMarginTop = metrics.heightPixels/10;
		
		int nWidth = (metrics.widthPixels) - (BaseMargin*2);
		int nHeight = (metrics.heightPixels) - (BaseMarginTop*2);

		int nImageListHeight = nHeight *1/ 4;
		
		int nListHeight = nHeight *3/ 4;

		// Insets of 29% and 30% of the image height, 116 and 120 in the example. They leave the
		// list 964 px tall inside its 1200 px backdrop.
		int BaseMarginTop2 = nImageListHeight *290 / 1000;
		int BaseMarginBottom2 = nImageListHeight *300 / 1000;
		
		int BaseMargin2 = nWidth / 70;
		
		imgListView = (ImageView) activity.findViewById(R.id.giftlistimg);

		param = new FrameLayout.LayoutParams(imgListView.getLayoutParams());
		param.width =  nWidth;
		
		param.height = nListHeight;

		param.setMargins(BaseMargin, BaseMarginTop+nImageListHeight, BaseMargin, BaseMarginTop);
		param.gravity = Gravity.LEFT | Gravity.TOP;
		imgListView.setLayoutParams(param);
		
		imgListView.setVisibility(View.VISIBLE);
		imgListView.bringToFront();
		imgListView.setFocusable(true);
		imgListView.setClickable(true);

		listView = (ListView) activity.findViewById(R.id.giftlistview);
		
		param = new FrameLayout.LayoutParams(listView.getLayoutParams());
		
		param.width = (nWidth)-(BaseMargin2*2);
		param.height = (nListHeight)-BaseMarginTop2 - BaseMarginBottom2;

		param.setMargins(BaseMargin+BaseMargin2, BaseMarginTop+nImageListHeight+BaseMarginTop2, 0, 0);
		
		param.gravity = Gravity.LEFT | Gravity.TOP;
		listView.setLayoutParams(param);
				
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setVisibility(View.VISIBLE);
		listView.bringToFront();
		listView.invalidate();
		
		imgView = (ImageView) activity.findViewById(R.id.giftcontentimg);
		
		// An item code not listed here leaves the image view's current drawable.
		if(itemCode.equals("giftgold110")==true)
		{
			imgView.setImageResource(R.drawable.gift_info_1);
		}
		else if(itemCode.equals("giftgold280")==true)
		{
			imgView.setImageResource(R.drawable.gift_info_2);
		}
		else if(itemCode.equals("giftgold575")==true)
		{
			imgView.setImageResource(R.drawable.gift_info_3);
		}
		else if(itemCode.equals("giftgold1815")==true)
		{
			imgView.setImageResource(R.drawable.gift_info_4);
		}
		else if(itemCode.equals("giftgold5670")==true)
		{
			imgView.setImageResource(R.drawable.gift_info_5);
		}
		else if(itemCode.equals("giftgold55")==true)
		{
			imgView.setImageResource(R.drawable.gift_info_6);
		}
		

		param = new FrameLayout.LayoutParams(imgView.getLayoutParams());
		param.width = nWidth;
		param.height = nImageListHeight;

		param.setMargins(BaseMargin, BaseMarginTop, BaseMargin, BaseMarginTop+nListHeight);
		param.gravity = Gravity.LEFT | Gravity.TOP;
		imgView.setLayoutParams(param);
		
		imgView.setVisibility(View.VISIBLE);
		imgView.bringToFront();
		imgView.setFocusable(true);
		imgView.setClickable(true);

		closeBtn = (ImageButton) activity.findViewById(R.id.friendinviteclosebtn);
		
		param = new FrameLayout.LayoutParams(closeBtn.getLayoutParams());
		// The button is a tenth of the panel width, 136 in the example. Its left margin,
		// 1360+40-136 = 1264, puts its right edge at the screen edge, and a top margin of 200-136
		// = 64 sits it just above the panel.
		int closeBtnWidthHeight = nWidth/10;
		param.width = closeBtnWidthHeight;
		param.height = closeBtnWidthHeight;
		
		param.setMargins(nWidth+(BaseMargin*2)-closeBtnWidthHeight, BaseMarginTop-closeBtnWidthHeight, BaseMargin, BaseMarginTop+nImageListHeight+nListHeight);
		
		param.gravity = Gravity.LEFT | Gravity.TOP;
		closeBtn.setLayoutParams(param);
		
		closeBtn.setVisibility(View.VISIBLE);
		closeBtn.bringToFront();
		closeBtn.setFocusable(true);
		closeBtn.setClickable(true);
		
		closeBtn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				GivePresent.nativeGivePresentFail(0);
				DestroyAll();
			}
		});
		
		// Stored last, and read by SetPresent. Any early return above leaves it unset, but
		// DestroyAll has already dropped the manager in those cases.
		this.itemCode = itemCode;
		
	}
	
	/**
	 * Requires an active session, because mPresenteeManager is dereferenced without a check. The
	 * recipient goes through the same own-number and validity rules as the list.
	 */
	static public void SetPresent(final String phoneNumber, final String name)
	{
		String trimmed_phoneNo = TrimPhoneNumber(phoneNumber);
		
		String trimmed_my_phoneNo = TrimPhoneNumber(PhoneInfo.getPhoneNo(mPresenteeManager.mActivity));
		
		if(trimmed_phoneNo.contains(trimmed_my_phoneNo) == true || AndromedaUtil.IsValidPhoneNumber(trimmed_phoneNo) == false)
		{
			GivePresent.nativeGivePresentFail(2);
			DestroyAll();
			return;
		}
		
		String myKey = "han" + ((long)(100000000 + new SecureRandom().nextDouble()*100000000) + System.currentTimeMillis()) + "pw";

		String strUrl = String.format(AndromedaUtil.mServerURL + "log/hanpango/addgiftlist.php?email=%s&phoneno=%s&ugdid=%s&present=%s&itemcode=%s&key=%s",
				AndromedaUtil.URLencode(AndromedaUtil.getEncryptedStr(HanpanGo.getEmail(), myKey)),
				AndromedaUtil.URLencode(AndromedaUtil.getEncryptedStr(HanpanGo.getPhoneNo(), myKey)),
				AndromedaUtil.URLencode(AndromedaUtil.getEncryptedStr(HanpanGo.getUGDID(), myKey)),
				AndromedaUtil.URLencode(AndromedaUtil.getEncryptedStr(trimmed_phoneNo, myKey)),
				AndromedaUtil.URLencode(AndromedaUtil.getEncryptedStr(mPresenteeManager.itemCode, myKey)),
				AndromedaUtil.URLencode(AndromedaUtil.getEncryptedStr(myKey, null))
				);

		String strResult = AndromedaUtil.webServiceRequest(strUrl);
		
		if(strResult == null || strResult.length() == 0)
		{
			GivePresent.nativeGivePresentFail(2);
			DestroyAll();
			return;
		}
		while (strResult != null && strResult.length() > 0 && strResult.charAt(0)!= '{' && strResult.charAt(0)!= '[')
			strResult = strResult.substring(1);
		
		try
		{
			JSONObject root = new JSONObject(strResult);
			
			if(!root.isNull("result"))
			{
				int result = root.getInt("result");
				
				// Only result 0 continues. Success is reported only once the user confirms the
				// dialog.
				if(result == 0)
				{
					AndromedaUtil.openNotifyDialogHTML(
						mPresenteeManager.mContext,
						"선물 알림",
						"<html><body>" + name + "(" + phoneNumber + ")에게 선물합니다.<br><br>지금부터 결제를 진행합니다." + "</body></html>", 
						"확인", new AndromedaUtil.DialogCallback() {
							public void onClickOK()
					    	{
								// Must run before DestroyAll, which nulls mPresenteeManager and
								// its itemCode.
								GivePresent.nativeGivePresentSuccess(mPresenteeManager.itemCode, phoneNumber, name);
					    		DestroyAll();
					    	}
					    }
						);
				}
				else
				{
					GivePresent.nativeGivePresentFail(2);
					DestroyAll();
				}
			}
			else
			{
				GivePresent.nativeGivePresentFail(2);
				DestroyAll();
			}
			
		} catch (JSONException e) 
		{
			// Error in creating JSON Object from URL
			Log.d("GivePresent", "JSON Parse Exception : " + e.getMessage());
			GivePresent.nativeGivePresentFail(2);
			DestroyAll();
		
		} catch (Exception e) 
		{
			// Parsing failed
			Log.d("GivePresent", "JSON Exception : " + e.getMessage());			
		}
		
	}
		
	 /**
	  * Reuses an existing manager. Always returns true; a failed list is reported only through
	  * nativeGivePresentFail.
	  */
	 static public boolean ShowPresenteeList(Activity activity, Context context, String itemCode)
	 {
		
		if(mPresenteeManager == null)
		{
			mPresenteeManager = new GivePresent();
		}
		
		mPresenteeManager.mContext = context;
		mPresenteeManager.mActivity = activity;
		mPresenteeManager.MakePresenteeList(activity, context, itemCode);

		return true;
	 }
	 
	 /**
	  * Keeps digits only, then rewrites any leading 82. For example, "+82 10-1234-5678" becomes
	  * 821012345678 and then 01012345678, and "82010..." becomes "010...". A null input throws.
	  */
	 static private String TrimPhoneNumber(String phoneNo)
	 {
		 String newNumber = "";
		
		 for(int i = 0; i < phoneNo.length(); i++)
		 {
			 char ch = phoneNo.charAt(i);

			if(ch >= '0' && ch <= '9')
				newNumber += ch;

		 }
		 
		 if(newNumber.startsWith("820") == true)
			 newNumber = newNumber.substring(2);
		 else if(newNumber.startsWith("82") == true)
			 newNumber = "0" + newNumber.substring(2);
			 
		 return newNumber;
	 }
	

	/** 선물하기 실패 */
	private static native void nativeGivePresentFail(int reason);
	
	/** 선물하기 성공 */
	public static native void nativeGivePresentSuccess(String itemCode, String recipientPhone, String recipientName);
	
}
