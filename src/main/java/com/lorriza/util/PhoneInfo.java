/*
 * Static lookups on platform services and the current configuration; each call reads afresh and
 * keeps no state.
 */
package com.lorriza.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * What the game server is told about the user and the device. Missing values are "".
 */
public class PhoneInfo
{
	public static String getPhoneNo(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number can return null, for instance when the device does not know the number.
		String phoneNo = (tm != null) ? tm.getLine1Number() : null;
		return (phoneNo != null) ? phoneNo : "";
	}

	/**
	 * The first Google account on the device.
	 */
	public static String getEmail(Context context)
	{
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		// Only accounts of type com.google are searched; with none, "" is returned.
		return (accounts.length > 0) ? accounts[0].name : "";
	}

	public static String getOSVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public static String getPlatform()
	{
		return Build.MODEL;
	}

	public static String getCountryCode(Context context)
	{
		// The locale's country code, such as "KR", or "" when the locale has none.
		return context.getResources().getConfiguration().locale.getCountry();
	}

	public static String getCurrentMacAddress(Context context)
	{
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (wm != null) ? wm.getConnectionInfo() : null;
		String mac = (info != null) ? info.getMacAddress() : null;
		// Upper-cased so the value always has one form: "0a:1b" becomes "0A:1B".
		return (mac != null) ? mac.toUpperCase() : "";
	}
}
