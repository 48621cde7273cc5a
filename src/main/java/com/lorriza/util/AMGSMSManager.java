/*
 * Lets the user pick one contact from a list and sends that contact a text message, then reports
 * the outcome to native code under a ticket string. SendSMS checks availability, fills a single
 * shared instance and calls MakeReceiverList, which shows contacts with eleven-digit "010"
 * numbers. Numbers that match the user's own, or that are already in this month's sent file, are
 * left out. Tapping a row calls internalSendSMS, whose sent-broadcast receiver reports success or
 * failure and then calls DestroyAll. Success also appends the number to the file so it is hidden
 * next time.
 */
package com.lorriza.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.calreto.hanpango.R;

public class AMGSMSManager
{
	private Context mContext = null;
	private Activity mActivity = null;
	
	/**
	 * Cached result of IsSMSAvailable: 0 means not yet checked, 1 means available and 2 means
	 * unavailable. Once it is set, it is never rechecked.
	 */
	static int mnSMSAvailable = 0;

	private MyListAdapter adapter;
	private ArrayList<MyFriendItem> arrayList;
	private ListView listView;
	private String mMsg;
	private String mTicket;
	private String mSentPhoneNo;
	private ArrayList<String> mTodaySendList = null;
	
	/**
	 * Returns a cursor over every contact phone row with id, display name and number, sorted by
	 * display name using the locale's collation. The caller must close it.
	 */
	private Cursor getURI(Context aContext)
	{
		Uri people = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone._ID, 
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER };
		Cursor curCursor = aContext.getContentResolver().query(people,
				projection, null, null,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
						+ " COLLATE LOCALIZED ASC");
		
		return curCursor;
	}
	/**
	 * Hides the list and drops the shared instance, after which IsSendingSMS returns false and
	 * SendSMSSuccess does nothing.
	 */
	private static void DestroyAll()
	{
		if(mSMSManager != null)
		{
			if(mSMSManager.listView != null)
				mSMSManager.listView.setVisibility(View.INVISIBLE);
			mSMSManager.listView = null;
			mSMSManager.arrayList = null;
			mSMSManager.adapter = null;
			mSMSManager.mMsg = "";
			mSMSManager.mTicket = "";
			mSMSManager.mSentPhoneNo = "";
			mSMSManager.mTodaySendList = null;
			
			mSMSManager = null;
		}
	}
	/**
	 * Fills mTodaySendList from todaysentlist.txt. The first line is a "yyyy/MM" stamp. If the
	 * file is missing or empty, or its stamp is not the current month, the list stays empty and
	 * every contact becomes eligible again.
	 */
	private void MakeSentUserList()
	{
		if(mTodaySendList == null)
		{
			mTodaySendList = new ArrayList<String>();
		}
		mTodaySendList .clear();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
		Date resultdate = new Date();
		String formatedDate = sdf.format(resultdate);
		
		try
		{
			FileInputStream in = mContext.openFileInput("todaysentlist.txt");
			BufferedReader fin = new BufferedReader(new InputStreamReader(in));

			String date = fin.readLine();
			
			if(date == null)
			{
				fin.close();
				return;
			}
			
			if(!formatedDate.equals(date))
			{
				fin.close();
				return;
			}
			
			String number;
			while((number = fin.readLine()) != null)
			{
				mTodaySendList.add(number);
			}
			fin.close();
			return;
		}
		catch(Exception e)
		{
			
		}
	}
	/**
	 * Appends the normalized sent number and rewrites the whole file with the current month stamp.
	 * It relies on MakeSentUserList having already created mTodaySendList.
	 */
	private void SaveSentUserList()
	{
		mTodaySendList.add(TrimPhoneNumber(mSentPhoneNo));
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
			Date resultdate = new Date();
			String formatedDate = sdf.format(resultdate);
			
			FileOutputStream out = mContext.openFileOutput("todaysentlist.txt", Context.MODE_PRIVATE);
			BufferedWriter fos = new BufferedWriter(new OutputStreamWriter(out));
			
			fos.write(formatedDate);
			fos.newLine();
			
			for(String number : mTodaySendList)
			{
				fos.write(number);
				fos.newLine();
			}
			
			fos.close();
		} catch (Exception e) {
			Log.e("FileError", e.getMessage());
		}
	}
	/**
	 * Uses an exact string comparison, so callers must pass numbers normalized by TrimPhoneNumber.
	 */
	private boolean IsSentTodayUser(String aNumber)
	{
		for(String number : mTodaySendList)
		{
			if(number.equals(aNumber))
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * If no contact passes the filter, it reports a non-cancel failure, tears the instance down
	 * and shows nothing.
	 */
	public void MakeReceiverList(Activity aActivity, Context aContext)
	{
		arrayList = new ArrayList<MyFriendItem>();
		
		Cursor cursor = getURI(aContext);
		
		MakeSentUserList();

		int cnt = cursor.getCount();
		if (cursor.moveToFirst())
		{
			int idIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
			int nameIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int cellIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			int i = 0;
			String myNumber = PhoneInfo.getPhoneNo(aActivity);
			myNumber = TrimPhoneNumber(myNumber);
			
			do {
				int _id = cursor.getInt(idIdx);
				String _cellNum = cursor.getString(cellIdx);
				String _displayName = cursor.getString(nameIdx);

				MyFriendItem item = new MyFriendItem(_displayName, _cellNum);
				
				// Normalized before filtering. For example, "+82 10-1234-5678" becomes
				// "01012345678", which is 11 digits starting with "010" and so is kept unless it
				// contains the user's own number or was sent this month.
				_cellNum = TrimPhoneNumber(item.phoneNumber);
				
				// 자신의 번호와 오늘 보낸 번호는 제외하고 010 번호만 추가
				if((!_cellNum.contains(myNumber))&&_cellNum.startsWith("010")&&_cellNum.length() == 11&&!IsSentTodayUser(_cellNum))
				{
					arrayList.add(item);
				}

				i++;
			} while (cursor.moveToNext() || i > cnt);
		}
		cursor.close();
		
		if (arrayList.size() == 0)
		{
			nativeSMSSendFail(mTicket, false);
			DestroyAll();
			return;
		}
		adapter = new MyListAdapter(aActivity, R.layout.smslistviewcontent, arrayList);

		listView = (ListView) aActivity.findViewById(R.id.smslistView);
		listView.setAdapter(adapter);
		// Mode 1 is single-choice selection.
		listView.setChoiceMode(1);
		listView.setVisibility(View.VISIBLE);
		listView.bringToFront();
		listView.invalidate();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The tapped row's string becomes the destination number, and the list is hidden
				// before sending.
				String item = adapter.getItem(position);
				listView.setVisibility(View.INVISIBLE);
				
			    internalSendSMS(item,mMsg, mTicket);
			}
		});
	}

	/**
	 * Any activity resolving an "sms:" SENDTO intent counts as available. The loop keeps the last
	 * package name, so an empty result list leaves the name empty and the answer false.
	 */
	public static boolean IsSMSAvailable(Context aContext)
	{
		if(mnSMSAvailable == 1)
			return true;
		else if(mnSMSAvailable == 2)
			return false;
		
		String pckgName = "";
		
		PackageManager pm = aContext.getPackageManager();  
		Uri uri = Uri.parse("sms:");
		Intent intent = new Intent(Intent.ACTION_SENDTO,uri);
		List<ResolveInfo> myLaunchList = pm.queryIntentActivities(intent, 0);
		
		for(int i = 0, size = myLaunchList.size(); i < size;i++)
		{
			pckgName = myLaunchList.get(i).activityInfo.applicationInfo.packageName;
			Log.d("packageName", "packageName = " + pckgName);
		}
		
		if(pckgName != null && !pckgName.equals(""))
		{
			mnSMSAvailable = 1;
			return true;
		}
		
		mnSMSAvailable = 2;
		return false;
	}
	static AMGSMSManager mSMSManager;
	/**
	 * Returns true whenever availability passes, even if MakeReceiverList found nobody and already
	 * reported failure. Reusing the shared instance overwrites the ticket of any pending send.
	 */
	public static boolean SendSMS(Activity aActivity, Context aContext,String  aMsg,String aTicket)
	{
		if(mnSMSAvailable == 0)
			IsSMSAvailable(aContext);
		if(mnSMSAvailable != 1)
		{
			nativeSMSSendFail(aTicket, false);
			return false;
		}
		if(mSMSManager == null)
			mSMSManager = new AMGSMSManager();
		mSMSManager.mContext = aContext;
		mSMSManager.mActivity = aActivity;
		mSMSManager.mMsg = aMsg;
		mSMSManager.mTicket = aTicket;
		mSMSManager.mSentPhoneNo = "";
		mSMSManager.MakeReceiverList(aActivity, aContext);
		
		return true;
	}
	
	public static boolean IsSendingSMS()
	{
		return mSMSManager != null;
	}
	
	/**
	 * Reports the pending ticket as cancelled by passing true, then tears down.
	 */
	public static void CancelSendingSMS()
	{
		if(mSMSManager != null)
			nativeSMSSendFail(mSMSManager.mTicket, true);
		DestroyAll();
	}
	
	/**
	 * Needs the shared instance to still exist, which is why the sent receiver calls this before
	 * DestroyAll.
	 */
	public static void SendSMSSuccess()
	{
		if(mSMSManager != null)
		{
			mSMSManager.SaveSentUserList();
			nativeSMSSendSuccess(mSMSManager.mTicket);
		}
	}
	
	/**
	 * With no pending instance, it reports failure under the fixed ticket string shown.
	 */
	public static void SendSMSFail()
	{
		if(mSMSManager != null)
			nativeSMSSendFail(mSMSManager.mTicket, false);
		else
			nativeSMSSendFail("0&0&0", false);
	}
	/**
	 * Keeps only digits, then replaces a leading "82" with "0", or simply drops it when a "0"
	 * follows. For example, "8201012345678" becomes "01012345678", and "821012345678" also becomes
	 * "01012345678".
	 */
	private String TrimPhoneNumber(String src)
	{
		String num = "";
		
		for(int i = 0 ; i < src.length();i++)
		{
			char one = src.charAt(i);
			if(one >= '0' && one <= '9')
				num += one;
		}
		
		if(num.startsWith("82"))
		{
			num = (num.startsWith("820") ? "" : "0") + num.substring(2);
		}
		
		return num;
	}
	/**
	 * Both receivers are registered before sendTextMessage so that neither broadcast can arrive
	 * unobserved. mSentPhoneNo is stored first because the success path saves it.
	 */
	private boolean internalSendSMS(String phoneNumber, String aMsg, String aTicket)
	{
		SmsManager smsManager = SmsManager.getDefault();
		if(smsManager == null)
		{
			nativeSMSSendFail(aTicket, false);
			DestroyAll();
			return false;
		}
		
		mSentPhoneNo = phoneNumber;
		final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
		final Intent sentIntent = new Intent(SENT_SMS_ACTION);
		// Request code 0 with the same action yields a matching PendingIntent on each send.
		PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0,
				sentIntent, 0);

		final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
		Intent deliveryIntent = new Intent(DELIVERED_SMS_ACTION);
		PendingIntent deliverPI = PendingIntent.getBroadcast(mContext, 0,
				deliveryIntent, 0);

		BroadcastReceiver br = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent in) {
				// one-shot receiver; stale ones would report earlier sends again
				mContext.unregisterReceiver(this);
				// A result other than RESULT_OK, such as a radio or no-service error, is reported
				// as failure.
				int result = getResultCode();

				result = getResultCode();
				if (result != Activity.RESULT_OK)
				{
					AMGSMSManager.SendSMSFail();
				}
				else
				{
					AMGSMSManager.SendSMSSuccess();
				}
				DestroyAll();
			}
		};
		mContext.registerReceiver(br, new IntentFilter(SENT_SMS_ACTION));

		br = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context c, Intent in) {
				// Only unregisters and logs; delivery is not reported to native code.
				mContext.unregisterReceiver(this);
				Log.e("Deliverd", "haha");
			}
		};
		mContext.registerReceiver(br, new IntentFilter(DELIVERED_SMS_ACTION));

		// A null service-centre address uses the device default.
		smsManager.sendTextMessage(phoneNumber, null, aMsg,
				sentPI, deliverPI);
		
		return true;
	}
	
    /**
     * Implemented in native code; the ticket identifies the request to that side.
     */
    private native static void nativeSMSSendSuccess(String aTicket);
    private native static void nativeSMSSendFail(String aTicket, boolean aIsCancel);
}
