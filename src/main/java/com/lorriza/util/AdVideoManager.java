package com.lorriza.util;

import android.app.Activity;

import net.calreto.hanpango.HanpanGo;

/**
 * Rewarded videos: shows a ready video from AdMob or else Unity Ads, and tells the game whether
 * it was watched to the end.
 */
public class AdVideoManager
{
	/**
	 * Static and set only by init, which must run before ShowVideoAd.
	 */
	private static Activity mActivity = null;

	public void init(Activity activity)
	{
		mActivity = activity;
	}

	public static boolean hasVideoAd()
	{
		return AdMobModule.hasVideoAd() || AdUnity.hasVideoAd();
	}

	/**
	 * Runs on the UI thread; with no video ready the game is told at once that none was watched.
	 */
	public static void ShowVideoAd()
	{
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// AdMob is preferred. The progress bar is shown only on the Unity path.
				if (AdMobModule.hasVideoAd()) {
					AdMobModule.showVideoAd();
				} else if (AdUnity.hasVideoAd()) {
					AdManager.GetAdManager().showProgressBar();
					AdUnity.showVideoAd();
				} else {
					AbortVideoAd();
				}
			}
		});
	}

	public static void CompleteVideoAd()
	{
		HanpanGo.nativeCompleteVideoAd();
	}

	public static void AbortVideoAd()
	{
		HanpanGo.nativeAbortVideoAd();
	}
}
