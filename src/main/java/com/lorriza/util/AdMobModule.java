/*
 * Wraps the Google Mobile Ads SDK for three formats: a smart banner placed in the activity's
 * admobview layout, an interstitial, and a rewarded video. init must run first, since it creates
 * the views, attaches the listeners and starts the first loads. Listener callbacks report back
 * through AdManager, clearing its full-screen guard and spinner, and through HanpanGo, reporting
 * cache state, clicks and closes and scheduling video reloads. Rewarded-video state is kept in
 * static fields, so the static show and prepare methods act on the instance made by the last init.
 */
package com.lorriza.util;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import net.calreto.hanpango.HanpanGo;
import net.calreto.hanpango.R;

public class AdMobModule implements RewardedVideoAdListener  {
	private static final String AD_ADMOB_APPID = "YOUR_ADMOB_APP_ID";
	private static final String AD_UNIT_ID_INTERSTITIAL = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	private static final String AD_UNIT_ID_BANNER = "YOUR_ADMOB_BANNER_UNIT_ID";
	private static final String AD_UNIT_ID_REWARD_VIDEO = "YOUR_ADMOB_REWARD_VIDEO_UNIT_ID";
	
	private InterstitialAd interstitialAd = null;
	private AdView adView = null;
	private Activity m_Activity = null;
	private boolean m_bVisible = false;
	
	public static RewardedVideoAd mAdmobRVAd = null;
	/**
	 * Delay passed to HanpanGo.prepareVideoAd after a failed video load. It doubles on each
	 * failure and goes back to 60 on a load or a close.
	 */
	public int mFailedReloadTime = 60;  // 1min
	/**
	 * True only between a rewarded-video load and the next open, start or failed load. hasVideoAd
	 * reads it.
	 */
	static private boolean mbAdmobLoaded = false;
	
	void init(Activity ac) {
		m_Activity = ac;
		
		MobileAds.initialize(m_Activity.getApplicationContext(), AD_ADMOB_APPID);
		
		interstitialAd = new InterstitialAd(m_Activity);
		interstitialAd.setAdUnitId(AD_UNIT_ID_INTERSTITIAL);
		
		adView = new AdView(m_Activity);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AD_UNIT_ID_BANNER);
		// Requires a LinearLayout with id admobview in the activity's current layout. The banner
		// starts hidden until setAdVisible(true) is called.
		LinearLayout adlayout = (LinearLayout) m_Activity.findViewById(R.id.admobview);
		adlayout.addView(adView);
		adView.setVisibility(View.GONE);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				AdManager.mAdAvaiable = true;
				if (!interstitialAd.isLoaded()) Log.d("adMob", "Interstitial ad was not ready to be shown.");
				// A ready interstitial is reported to HanpanGo as cached for FULL_ADMOB.
				ReqInterstitialAd(false);
			}
			
			public void onAdFailedToLoad(int errorCode) {
				Log.d("adMob", "error : " + String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode)));
				ReqInterstitialAd(false);
			}
			
			public void onAdLeftApplication() {
				Log.d("adMob", "onAdLeftApplication");
				HanpanGo.nativeClickFullAd(AdManager.FULL_ADMOB);
			}
			
			@Override
			public void onAdClosed() {
				// Clearing mbExitDialog lets the next setVisibleFullScreen run. The next
				// interstitial load starts before the game is told the ad closed.
				AdManager.GetAdManager().mbExitDialog = false;
				AdManager.GetAdManager().closeProgressBar();
				
				ReqInterstitialAd(true);
				
				HanpanGo.nativeCloseFullAd(true);
			}
			
			@Override
			public void onAdOpened() {
				AdManager.GetAdManager().closeProgressBar();
			}
		});

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				Log.d("AdMob", "onAdClosed");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.d("AdMob", "onAdFailedToLoad: " + getErrorReason(errorCode));
			}

			@Override
			public void onAdLeftApplication() {
				Log.d("AdMob", "onAdLeftApplication");
				HanpanGo.nativeClickBannerAd(AdManager.BANNER_ADMOB);
			}

			@Override
			public void onAdOpened() {
				Log.d("AdMob", "onAdOpened");
			}

			@Override
			public void onAdLoaded() {                
				AdManager.mAdAvaiable = true;
				Log.d("AdMob", "onAdLoaded");
				
				// isShown is true only when the view and its ancestors are visible, so a hidden
				// banner is not toggled.
				if(adView.isShown()  && m_bVisible) {
					//visibility재설정으로 미디에이션 광고도 레이아웃에 설정
					adView.setVisibility(View.GONE); 
					adView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		AdRequest ar = new AdRequest.Builder().build();
		adView.loadAd(ar);
		ReqInterstitialAd(true);
		
		// This object listens to the one rewarded-video instance, and a first load is scheduled
		// through HanpanGo.
		mAdmobRVAd = MobileAds.getRewardedVideoAdInstance(m_Activity);
		mAdmobRVAd.setRewardedVideoAdListener(this);
		HanpanGo.prepareVideoAd(0, 2);
	}
	
	public void showFullScreenAd(boolean bCloseOnFail) {
		if (interstitialAd != null) {
			// The spinner goes up before the ready check; onAdOpened or the close path takes it
			// down.
			AdManager.GetAdManager().showProgressBar();
			
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			} else {
				if (bCloseOnFail) {
					AdManager.GetAdManager().mbExitDialog = false;
					AdManager.GetAdManager().closeProgressBar();
	        		HanpanGo.nativeCloseFullAd(false);
				} else {
					// If the ad is not ready and the request should not close, it is handed to
					// Cauly through HanpanGo.
					HanpanGo.setVisibleAdFullScreenInternal(AdManager.FULL_CAULY, true);	
				}
        	}
		} else {
			HanpanGo.setVisibleAdFullScreenInternal(AdManager.FULL_CAULY, true);	
		}		
	}
	
	public void setAdVisible(boolean b) {
		if (adView != null) {
			if (b) {
				m_bVisible = true;
				adView.setVisibility(View.VISIBLE);
			} else {
				m_bVisible = false;
				adView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * With bShow true, it reports FULL_ADMOB as cached if an interstitial is ready; otherwise it
	 * reports -1 and starts a load. With bShow false, it reports FULL_ADMOB without checking
	 * readiness.
	 */
	public void ReqInterstitialAd(boolean bShow) {
		if (bShow) {
			AdRequest ar = new AdRequest.Builder().build();
			
			if (interstitialAd.isLoaded()) {
				HanpanGo.setVisibleAdFullScreenCache(AdManager.FULL_ADMOB, 300);				
			} else {
				HanpanGo.setVisibleAdFullScreenCache(-1, 0);
				interstitialAd.loadAd(ar);
			}
		} else {
			HanpanGo.setVisibleAdFullScreenCache(AdManager.FULL_ADMOB, 300);
		}
	}
	//---------------------------- Reward Video-----------------------------------
	public static void showVideoAd() {
		// Does nothing unless a video is loaded.
		if (mAdmobRVAd != null && mAdmobRVAd.isLoaded())
			mAdmobRVAd.show();
	}
	
	public static boolean hasVideoAd() {
		return (mAdmobRVAd != null && mbAdmobLoaded);
	}
	
	public static void prepareVideoAd() {
    	// Uses the static instance set in init, so init must have run.
    	mAdmobRVAd.loadAd(AD_UNIT_ID_REWARD_VIDEO, new AdRequest.Builder().build());
    }
	@Override
    public void onRewarded(RewardItem reward) {
		// The reward is granted here; onRewardedVideoCompleted does nothing.
		AdVideoManager.CompleteVideoAd();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdClosed() {

    	// A close resets the backoff and schedules the next load, passing 0 as the first argument
    	// where AdUnity passes 1.
    	mFailedReloadTime = 60;
    	HanpanGo.prepareVideoAd(0, 2);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    	mbAdmobLoaded = false;
    	//reload, 최대 15min
    	HanpanGo.prepareVideoAd(0, mFailedReloadTime);
    	mFailedReloadTime *= 2;
    	if(mFailedReloadTime>60*15)
    		mFailedReloadTime = 60*15;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    	mbAdmobLoaded = true;
    	mFailedReloadTime = 60;
    }

    @Override
    public void onRewardedVideoAdOpened() {
    	// Once a video is opened or started it is used up, so hasVideoAd turns false.
    	mbAdmobLoaded = false;
    }

    @Override
    public void onRewardedVideoStarted() {
    	mbAdmobLoaded = false;
    }

    @Override
    public void onRewardedVideoCompleted() {
    	
    }

	public void onResume() {
		if (adView != null) {
			// The banner is resumed before the visibility toggle below.
			adView.resume();
			if(m_bVisible) {
				//visibility재설정으로 미디에이젼광고가 보이는 경우 diable하기 위해서, 단순히 setAdVisible을 호출하면 중복 호출되기 때문에..
				adView.setVisibility(View.GONE); 
				adView.setVisibility(View.VISIBLE);
			}
		}
	}

	public void onDestroy() {
		
	}
	
	public void onPause() {
		if(adView!=null)
			adView.pause();
	}
	
	private String getErrorReason(int errorCode) {
		String errorReason = "";
		// Codes not listed give an empty string, so the log shows no reason.
		switch(errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Internal error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "Invalid request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "Network Error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "No fill";
			break;
		}
		return errorReason;
	}
	
	
}
