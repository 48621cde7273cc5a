package com.lorriza.util;

import android.app.Activity;
import android.content.Context;

import offerwall.OfferWall;

/**
 * The offer wall: shows the offer-wall network's offers for the user's token.
 */
public class AdWall
{
	private static final String OFFERWALL_APP_ID = "YOUR_OFFERWALL_APP_ID";

	private String mUserToken = "";
	private Activity mActivity = null;

	public void SetUserInfo(String token)
	{
		mUserToken = token;
	}

	public void Create(Context context, Activity activity)
	{
		mActivity = activity;
		// Create must run before ShowOffers. Until then mActivity is null and ShowOffers does
		// nothing.
		OfferWall.init(context, OFFERWALL_APP_ID);
	}

	public void SetInfo()
	{
		// Passes the token last given to SetUserInfo, or "" if none was set.
		OfferWall.setUser(mUserToken);
	}

	public void ShowOffers(int nType)
	{
		if (mActivity != null)
			OfferWall.show(mActivity, nType);
	}

	// The wall lives in a dialog of the activity: it needs nothing on start, stop, pause or
	// resume, and is closed with the activity.
	public void onStart() { }

	public void onStop() { }

	public void onPause() { }

	public void onResume() { }

	public void onDestroy()
	{
		OfferWall.close();
	}
}
