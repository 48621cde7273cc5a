/*
 * Wraps the Flurry analytics SDK in static calls. A single switch, mAnalEnabled, can silence every
 * call except create and clearLogEventParam. create builds the agent with verbose logging,
 * uncaught-exception capture and a five-second session continuation; the other calls forward to
 * FlurryAgent when enabled. Event parameters are staged in a shared map by logEventParam and
 * attached to the next logEvent, which then empties the map, so staged parameters belong to
 * whichever event is logged next.
 */
package com.lorriza.util;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class AMGFlurryAgent {

	public static boolean mAnalEnabled = true;

	public static void create(Activity aContext, String aId)
	{
		new FlurryAgent.Builder()
				.withLogEnabled(true)
				.withLogLevel(4)
				.withPulseEnabled(false)
				.withCaptureUncaughtExceptions(true)
				.withContinueSessionMillis(5000)
				.build(aContext, aId);
	}
	public static void setVersionName(String aVersion)
	{
		if(!mAnalEnabled)
			return;
		FlurryAgent.setVersionName(aVersion);
	}

	public static void onStartSession(Activity aContext)
	{
		if(!mAnalEnabled)
			return;
		FlurryAgent.onStartSession(aContext);
	}

	public static void onEndSession(Activity aContext)
	{
		if(!mAnalEnabled)
			return;
		FlurryAgent.onEndSession(aContext);
	}
	public static boolean mLogEnabled = true;
	/**
	 * Shared by all callers with no locking, so parameters staged from one thread can end up on
	 * another thread's event.
	 */
	static Map<String, String> mParams = new HashMap<String, String>();

	public static void setUserId(String userId)
	{
		if(!mAnalEnabled)
			return;
		if(userId != null && !userId.equals(""))
			FlurryAgent.setUserId(userId);
	}
	/**
	 * Parameters are sent and cleared only when mLogEnabled is true; when it is false they stay
	 * staged for a later call.
	 */
	public static void logEvent(String aEvent, boolean aTimed)
	{
		if(!mAnalEnabled)
			return;
		if(mLogEnabled)
		{
			FlurryAgent.logEvent(aEvent,mParams,aTimed);
			mParams.clear();
		}
	}
	public static void endlogEvent(String aEvent)
	{
		if(!mAnalEnabled)
			return;
		if(mLogEnabled)
			FlurryAgent.endTimedEvent(aEvent);
	}
	public static void logEventParam(String aKey, String aValue)
	{
		if(!mAnalEnabled)
			return;
		if(mLogEnabled)
		{
			mParams.put(aKey, aValue);
		}
	}
	/**
	 * Empties the staged parameters even when analytics is disabled.
	 */
	public static void clearLogEventParam()
	{
		mParams.clear();
	}
	public static void onPageView()
	{
		if(!mAnalEnabled)
			return;
		FlurryAgent.onPageView();
	}

	public static final String EventLoginSuccess = "LoginSuccess";
	public static final String EventLoginFail = "LoginFail";

	public static final String EventIAPTry = "IAPTry";
	public static final String EventIAPSuccess = "IAPSuccess";
	public static final String EventIAPFail = "IAPFail";
}
