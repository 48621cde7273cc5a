/*
 * Connects Unity Ads rewarded video to the game. create initialises the SDK with one shared
 * listener on API 16 and above. The listener reports finished or aborted views to AdVideoManager
 * and schedules reloads through HanpanGo. Below API 16, hasVideoAd always returns false.
 */
package com.lorriza.util;

import android.app.Activity;
import android.os.Build;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import net.calreto.hanpango.HanpanGo;

public class AdUnity implements IUnityAdsListener
{
	private static AdUnity mAdunity = null;
	
	public static void create(Activity context)
	{
		mAdunity = new AdUnity();
		
		if (Build.VERSION.SDK_INT >= 16) UnityAds.initialize (context, "YOUR_UNITY_GAME_ID", mAdunity);
	}
	
	@Override
	public void onUnityAdsReady(String s) { }

	@Override
	public void onUnityAdsStart(String s) { }

	@Override
	public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
		AdManager.GetAdManager().closeProgressBar();
		
		// The next load is scheduled with delay 1 after each finish, and with 20 after an error.
		HanpanGo.prepareVideoAd(1, 1);
		
		if (finishState == UnityAds.FinishState.COMPLETED) AdVideoManager.CompleteVideoAd();
		else AdVideoManager.AbortVideoAd();
	}

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
		HanpanGo.prepareVideoAd(1, 20);
	}
	
	public static boolean hasVideoAd() {
		if (Build.VERSION.SDK_INT < 16) return false;
		
		return UnityAds.isReady("rewardedVideo");
	}
	
	public static void showVideoAd() {
		UnityAds.show(HanpanGo.mActivity, "rewardedVideo");
	}
	
	public static void prepareVideoAd() {
	}
}
