/*
 * Chooses which ad network fills each ad slot and forwards show, hide and lifecycle calls to
 * per-network modules. The constructor builds the Mezzo, Cauly and AdMob modules, the offer wall
 * and the video manager, and later calls null-check each module, so a network that was not built
 * is skipped. Banner, full-screen and native picks each scale one random draw by the sum of a
 * weight table and walk the table as cumulative bands, then route to a module, usually with AdMob
 * as the fallback. The instance is reached through HanpanGo.mAdManager, and AdMobModule calls back
 * into it to clear the full-screen guard and the spinner.
 */
package com.lorriza.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.util.Random;

import net.calreto.hanpango.HanpanGo;

public class AdManager {
	public static final int BANNER_ADAM = 0;
	public static final int BANNER_MEZZO = 1;
	public static final int BANNER_ADMOB = 2;
	public static final int BANNER_CAULY = 3;

	public static final int FULL_MEZZO = 0;
	public static final int FULL_TNK = 1;
	public static final int FULL_ADMOB = 2;
	public static final int FULL_CAULY = 3;

	public static final int NATIVE_CAULY = 0;
	public static final int NATIVE_TNK = 1;

	/**
	 * These are relative weights: each pick scales a random double by the table's sum, so the
	 * entries need not add to 1.
	 */
	public static double[] mAdRatio = new double[] { 0.01f, 0.30f, 0.30f, 0.30f };
	public static double[] mFullAdRatio = new double[] { 0.25f, 0.25f, 0.25f, 0.25f };
	public static double[] mNativeAdRatio = new double[] { 0.5f, 0.5f };

	private MezzoModule mMezzo = null;
	private CaulyModule mCauly = null;
	private AdMobModule mAdMob = null;
	private AdWall mAdWall = null;
	private AdVideoManager mAdVideo = null;

	private boolean mbVisible = false;

	/**
	 * Set by setVisibleFullScreen while a full-screen ad is pending. AdMobModule clears it when
	 * the interstitial closes, or when it fails with bCloseOnFail.
	 */
	public boolean mbExitDialog = false;

	private boolean mbMezzoEnabled = true;
	private boolean mbCaulyEnabled = true;
	private boolean mbAdMobEnabled = true;
	private boolean mbTnkEnabled = true;
	private boolean mbAdWallEnabled = true;
	private int mCurAd = 0;
	private int miCurFullScreen = 0;
	/**
	 * -1 means no native ad is up. miNativeAdLastTime holds the millisecond time of the last pick,
	 * for the 30-second throttle.
	 */
	private int miCurNativeAd = -1;
	private long miNativeAdLastTime = 0;
	
	private ProgressDialog mProgress = null;
	
	private Random m_Rand = new Random(System.currentTimeMillis());
	static boolean mAdAvaiable = false;

	public static void LOGD(String str) {
		Log.d("AdManager", str);
	}

	public AdManager(Activity context) {
		mbMezzoEnabled = true;
		mbCaulyEnabled = true;
		mbAdMobEnabled = true;

		// Mezzo is not built below API 14, so its module stays null.
		if (Build.VERSION.SDK_INT < 14) mbMezzoEnabled = false;

		if (mbMezzoEnabled) {
			mMezzo = new MezzoModule();
			mMezzo.init(context);
			LOGD("Mezzo enabled");
		} else {
			LOGD("Mezzo disabled");
		}

		if (mbCaulyEnabled) {
			mCauly = new CaulyModule();
			mCauly.init(context);
			LOGD("Cauly enabled");
		} else {
			LOGD("Cauly disabled");
		}

		if (mbAdMobEnabled) {
			mAdMob = new AdMobModule();
			mAdMob.init(context);
			LOGD("AdMob enabled");
		} else {
			LOGD("AdMob disabled");
		}
		
		if (mbTnkEnabled) {
			LOGD("Tnk enabled");
		} else {
			LOGD("Tnk disabled");
		}
		
		if (mbAdWallEnabled) {
			mAdWall = new AdWall();
		}
		
		mAdVideo = new AdVideoManager();
		mAdVideo.init(HanpanGo.mActivity);
	}

	public static AdManager GetAdManager() {
		return HanpanGo.mAdManager;
	}
	
	public void SetAdWallInfo() {
	    if (mAdWall != null) {
	    	// The token is the email, phone number and device id joined with no separator, then
	    	// encrypted. It is set on the wall before Create and SetInfo are called.
	    	String orgToken = HanpanGo.getEmail() + HanpanGo.getPhoneNo() + HanpanGo.getUGDID();

			orgToken = AndromedaUtil.getEncryptedStr(orgToken, null);
	    	
	    	mAdWall.SetUserInfo(orgToken);
		    mAdWall.Create(HanpanGo.mContext, HanpanGo.mActivity);
		    mAdWall.SetInfo();
	    }
	}

	public void showProgressBar() {
		// Built once and reused. It is not cancelable, so the back key cannot dismiss it;
		// closeProgressBar cancels it.
		if (mProgress == null) {
			mProgress = new ProgressDialog(HanpanGo.mActivity);
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.setMessage("잠시만 기다리세요.");
		    mProgress.setCancelable(false);
		}
		
		mProgress.show();
	}
	
	public void closeProgressBar() {
		if (mProgress != null) mProgress.cancel();
	}

	@SuppressLint("NewApi") 
	public void setVisible(boolean b) {
		mbVisible = b;

		// With weights 0.01, 0.30, 0.30 and 0.30 the sum is about 0.91. A draw of 0.2 lands under
		// 0.31 and picks Mezzo, 0.5 lands under 0.61 and picks AdMob, and 0.8 picks Cauly.
		double fTotalRatio = mAdRatio[0] + mAdRatio[1] + mAdRatio[2] + mAdRatio[3];

		if (b) {
			double fRandom = m_Rand.nextDouble() * fTotalRatio;

			// Slot 0 and slot 2 both pick AdMob, and slot 3 picks Cauly.
			if (fRandom <= mAdRatio[0]) {
				mCurAd = BANNER_ADMOB;
			} else if (fRandom <= (mAdRatio[0] + mAdRatio[1])) {
				mCurAd = BANNER_MEZZO;
				if (Build.VERSION.SDK_INT < 14) mCurAd = BANNER_ADMOB;
			} else if (fRandom <= (mAdRatio[0] + mAdRatio[1] + mAdRatio[2])) {
				mCurAd = BANNER_ADMOB;
			} else {
				mCurAd = BANNER_CAULY;
			}

			setVisibleInternal(mCurAd);
		} else {
			if (mMezzo != null) mMezzo.setAdVisible(false);
			if (mCauly != null) mCauly.setAdVisible(false);
			if (mAdMob != null) mAdMob.setAdVisible(false);			
		}
	}

	/**
	 * Hides all three banners first, so at most one is visible. It then shows Mezzo or Cauly only
	 * if that module reports bChargeable, and AdMob otherwise; any other id shows AdMob.
	 */
	public void setVisibleInternal(int adID) {
		mCurAd = adID;
		
		Log.d("AdID : ", String.valueOf(mCurAd));
		
		if (mMezzo != null) mMezzo.setAdVisible(false);
		if (mCauly != null) mCauly.setAdVisible(false);
		if (mAdMob != null) mAdMob.setAdVisible(false);
		
		if (mCurAd == BANNER_MEZZO) {
			if (mMezzo != null && mMezzo.bChargeable) {
				mMezzo.setAdVisible(true);
			} else if (mAdMob != null) {
				mAdMob.setAdVisible(true);
			}			
		} else if (mCurAd == BANNER_CAULY) {
			if (mCauly != null && mCauly.bChargeable) {
				mCauly.setAdVisible(true);
			} else if (mAdMob != null) {
				mAdMob.setAdVisible(true);
			}						
		} else {
			if (mAdMob != null) mAdMob.setAdVisible(true);		
		}
	}

	/**
	 * FULL_MEZZO falls back to the AdMob interstitial only when Mezzo was not built. FULL_TNK and
	 * FULL_ADMOB both use the AdMob interstitial, and Cauly has no fallback here.
	 */
	public void showFullScreenAd(int nAdID, boolean bCloseOnFail) {
		miCurFullScreen = nAdID;
		
		if (miCurFullScreen == FULL_MEZZO) {
			if (mbMezzoEnabled && mMezzo != null) mMezzo.setVisibleFullScreen();
			else if (mbAdMobEnabled && mAdMob != null) mAdMob.showFullScreenAd(bCloseOnFail);
		} else if (miCurFullScreen == FULL_TNK) {
			if (mbAdMobEnabled && mAdMob != null) mAdMob.showFullScreenAd(bCloseOnFail);
		} else if (miCurFullScreen == FULL_ADMOB) {
			if (mbAdMobEnabled && mAdMob != null) mAdMob.showFullScreenAd(bCloseOnFail);		
		} else if (miCurFullScreen == FULL_CAULY) {
			if (mbCaulyEnabled && mCauly != null) mCauly.showFullScreenAd(bCloseOnFail);			
		}
	}

	public void setVisibleFullScreen(boolean b) {
		// A second request while one is pending is answered at once with nativeCloseFullAd(false),
		// not queued.
		if (mbExitDialog == true) {
			HanpanGo.nativeCloseFullAd(false);
			return;
		}
		
		mbExitDialog = true;

		// The four 0.25 weights sum to 1.0, so a draw of 0.6 passes 0.5 but not 0.75 and picks
		// FULL_ADMOB.
		double fTotalRatio = mFullAdRatio[0] + mFullAdRatio[1] + mFullAdRatio[2] + mFullAdRatio[3];

		double fRandom = m_Rand.nextDouble() * fTotalRatio;

		if (fRandom <= mFullAdRatio[0]) {
			miCurFullScreen = FULL_MEZZO;
			if (Build.VERSION.SDK_INT < 14) miCurFullScreen = FULL_ADMOB;			
		} else if (fRandom <= (mFullAdRatio[0] + mFullAdRatio[1])) {
			miCurFullScreen = FULL_TNK;
		} else if (fRandom <= (mFullAdRatio[0] + mFullAdRatio[1] + mFullAdRatio[2])) {
			miCurFullScreen = FULL_ADMOB;
		} else {
			miCurFullScreen = FULL_CAULY;
		}
		
		showFullScreenAd(miCurFullScreen, false);
	}
	
	public void ShowOfferWall(int nType) {
		if (mbAdWallEnabled && mAdWall != null) mAdWall.ShowOffers(nType);
	}
	
	public boolean hasAd() {
		return mAdAvaiable;
	}

	public void cacheFullScreenAd(int nAdID) {
		if (nAdID == AdManager.FULL_ADMOB) {
			if (mAdMob != null) mAdMob.ReqInterstitialAd(true);
		}
	}
	public void onPause() {
		if (mMezzo != null) mMezzo.onPause();
		if (mAdMob != null) mAdMob.onPause();
		if (mAdWall != null) mAdWall.onPause();
	}

	@SuppressLint("NewApi") 
	public void onResume() {
		if (mMezzo != null) { 
			mMezzo.onResume();
			// After a resume, the Mezzo banner stays shown only when banners are on and Mezzo is
			// the current pick.
			if (!mbVisible || mCurAd != BANNER_MEZZO) mMezzo.setAdVisible(false);
		}
		
		if (mAdMob != null) mAdMob.onResume();
		if (mAdWall != null) mAdWall.onResume();
	}

	public void onDestroy() {
		if (mMezzo != null) mMezzo.onDestroy();
		if (mCauly != null) mCauly.onDestroy();
		if (mAdMob != null) mAdMob.onDestroy();
		if (mAdWall != null) mAdWall.onDestroy();
	}
	
	public void onStart() {
		if (mAdWall != null) mAdWall.onStart();
	}
	
	public void onStop() {
		if (mAdWall != null) mAdWall.onStop();
	}

	public void onChargeableBannerType(View view, boolean chargeable) {
		if (mMezzo != null) mMezzo.onChargeableBannerType(view, chargeable);
	}

	public void onFailedToReceive(View view, int errCode) {
		if (mMezzo != null) mMezzo.onFailedToReceive(view, errCode);
	}

	@SuppressLint("NewApi") 
	public void setNativeAdRect(int no, float x, float y, float width, float height) {
        DisplayMetrics dm = new DisplayMetrics();    
        
        HanpanGo.mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // Maps from a 640x960 design space: it scales by screen height, flips y to count from the
        // bottom, and centres the 640-wide area. On a 1440x1920 screen the scale is 2.0, y 100
        // becomes 1720, and x 10 becomes 720 - 640 + 20 = 100.
        float fScale = dm.heightPixels / 960.0f;
        
        y = dm.heightPixels - (y * fScale);
        height *= fScale;

        x = (dm.widthPixels / 2.0f) - (640.0f / 2.0f * fScale) + (x * fScale);
        width *= fScale;
        
		if (mCauly != null) mCauly.setNativeAdRect(no, x, y, width, height);
	}
	
	@SuppressLint("NewApi") 
	public void setNativeAdVisible(boolean b) {
		// A show request is ignored while a native ad has been up under 30000 ms, and a hide
		// request is ignored when none is up. Otherwise the current ad is hidden and the slot
		// reset before any new pick.
		if (b && miCurNativeAd >= 0) {
			if (System.currentTimeMillis() - miNativeAdLastTime < 30000) return;
		} else if (!b && miCurNativeAd < 0) {
			return;
		}

		if (mCauly != null) mCauly.showNativeAd(false, true);
		
		miCurNativeAd = -1;
		
		if (b) {
			double fTotalRatio = mNativeAdRatio[0] + mNativeAdRatio[1];

			double fRandom = m_Rand.nextDouble() * fTotalRatio;

			// A draw of 0.3 picks NATIVE_CAULY and 0.7 picks NATIVE_TNK. Both branches below call
			// the Cauly module.
			if (fRandom <= mNativeAdRatio[0]) {
				miCurNativeAd = NATIVE_CAULY;
			} else if (fRandom <= (mNativeAdRatio[0] + mNativeAdRatio[1])) {
				miCurNativeAd = NATIVE_TNK;
			}
			
			miNativeAdLastTime = System.currentTimeMillis();
			
			if (miCurNativeAd == NATIVE_CAULY) {
				if (mCauly != null) mCauly.showNativeAd(true, false);
			} else if (miCurNativeAd == NATIVE_TNK) {
				if (mCauly != null) mCauly.showNativeAd(true, false);
			}
		}
	}
	
	public void showNativeAdInternal(final int nativeAdID) {
		// Acts only while a native ad is selected. It records the id, then hides and re-shows the
		// Cauly native ad with the second argument true.
		if (miCurNativeAd < 0) return;
		
		miCurNativeAd = nativeAdID;
		
		if (mCauly != null) mCauly.showNativeAd(false, true);
		if (mCauly != null) mCauly.showNativeAd(true, true);
	}
}
