/*
 * Drives a banner AdView taken from the layout and an AdInterstitialView, registering itself as
 * the AdListener for both. init must run first; onPause and onDestroy stop the banner service and
 * onResume restarts it. Interstitial callbacks close the progress bar and clear AdManager's
 * mbExitDialog. On failures or non-paid banners, control passes to HanpanGo with
 * AdManager.BANNER_ADMOB or FULL_ADMOB.
 */
package com.lorriza.util;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.fsn.cauly.R;
import com.dorretec.android.view.AdInterstitialView;
import com.dorretec.android.view.AdView;
import com.mz.common.listener.AdListener;

import net.calreto.hanpango.HanpanGo;

public class MezzoModule implements AdListener
{
	
	/**
	 * Failure codes compared against onFailedToReceive's errorCode; only network and server errors
	 * can give the interstitial fallback a true flag.
	 */
	final int NETWORK_ERROR = -100;
	final int MAN_SERVER_ERROR = -200;
	final int MAN_API_TYPE_ERROR = -300;
	final int MAN_APP_ID_ERROR = -400;
	final int MAN_WINDOW_ID_ERROR = -500;
	final int MAN_ID_BAD = -600;
	final int MAN_ID_NO_AD = -700;
	
	private AdView m_adlayout = null;
	private AdInterstitialView m_interView = null;
	/**
	 * Set by onChargeableBannerType, and only for reports about the banner.
	 */
	public boolean bChargeable = false;
	
	/**
	 * Time the interstitial was requested, used to tell whether a failure came more than 3000 ms
	 * later.
	 */
	private long nStartTime = 0;
	
	public void init(Activity activity)
	{   
		// Looks up R.id.ad in HanpanGo.mActivity's layout, so that layout must already be set, or
		// the lookup yields null and the next call throws.
		m_adlayout = (AdView) HanpanGo.mActivity.findViewById(R.id.ad);
	    m_adlayout.setLoaction(false);
	    m_adlayout.isAnimateImageBanner(true);
	    m_adlayout.setAdListener(this);	  
	    m_adlayout.StartService();
	    
	    m_interView = new AdInterstitialView(HanpanGo.mContext);
		m_interView.setAdViewCode("1126", "30165", "300087");	 
		m_interView.setLoaction(false);	 
	    m_interView.setAdListener(this); // Listener 등록
	    m_interView.setViewStyle(0);
	    
	    // The banner starts hidden until setAdVisible(true).
	    setAdVisible(false);
	}
	
	public void onDestroy()
	{ 
		if(m_adlayout != null)
			m_adlayout.StopService() ;
	}
	
	public void onPause()
	{
		if(m_adlayout != null)
			m_adlayout.StopService() ;
	}
	
	public void onResume()
	{
		if(m_adlayout != null)
			m_adlayout.StartService() ;
	} 
	
	public void setAdVisible(boolean visible)
	{
		if(m_adlayout != null)
		{
			if (visible )
				m_adlayout.setVisibility(View.VISIBLE);
			else
				m_adlayout.setVisibility(View.GONE);
		}
	}
	 
	/**
	 * Without an interstitial view, native code is told at once that the full ad closed, with
	 * false.
	 */
	public void setVisibleFullScreen( )
	{		
		if( this.m_interView != null) 
		{
			AdManager.GetAdManager().showProgressBar();
			this.m_interView.ShowInterstitialView();
			nStartTime = System.currentTimeMillis();
		}
		else
		{
			HanpanGo.nativeCloseFullAd( false);
		}
	}
	
	@Override
	public void onChargeableBannerType(View view, boolean flag) {
		if(m_adlayout == view){ //배너를 설정
			if(flag) //유료광고
			{
				bChargeable	= true;
				Log.v("ADSDK", "-------> chargeable advertise !!!");
			}
			else 
			{
				bChargeable	= false;
				
				// For a non-paid banner that is showing, the code passes BANNER_ADMOB to
				// HanpanGo.setVisibleAdInternal.
				if( this.m_adlayout.isShown() )
				{
					HanpanGo.setVisibleAdInternal(AdManager.BANNER_ADMOB);
				}
				
				Log.v("ADSDK", "-------> Non chargeable advertise !!");
				
			}
		}
		else
		{
			if( flag)//유료광고
			{
				Log.v("ADFSDK", "-------> chargeable advertise !!!");
			}
			else
			{
				Log.v("ADFSDK", "-------> Non chargeable advertise !!");
			}
			
			//전면광고
			AdManager.GetAdManager().closeProgressBar();	
			AdManager.GetAdManager().mbExitDialog = false;
		}
		
	}

	@Override
	public void onFailedToReceive(View view, int errorCode) {
		if( m_adlayout == view || m_interView == view)
		{	
			if(m_adlayout == view)
				Log.e("ADSDK", "-------> errorCode=" + errorCode);
			else
				Log.e("ADFSDK", "-------> errorCode=" + errorCode);
				
			if( m_interView == view)
			{
				// Code 0 from the interstitial triggers no fallback; only the progress bar and
				// mbExitDialog are reset.
				if( errorCode == 0)
				{
					AdManager.GetAdManager().closeProgressBar();	
					AdManager.GetAdManager().mbExitDialog = false;
				}
				else
				{
					// Example: a NETWORK_ERROR 4000 ms after setVisibleFullScreen passes true,
					// while the same error after 1000 ms, or any other nonzero code, passes false.
					if( (errorCode == this.NETWORK_ERROR || errorCode == this.MAN_SERVER_ERROR) && ((System.currentTimeMillis() - nStartTime)  > 3000))
					{
						HanpanGo.setVisibleAdFullScreenInternal(AdManager.FULL_ADMOB, true);
					}else
					{
						HanpanGo.setVisibleAdFullScreenInternal(AdManager.FULL_ADMOB, false);
					}
				}
			}
			else
			{
				// The banner falls back only on a nonzero error while it is actually on screen.
				if( errorCode !=0 && this.m_adlayout.isShown())
					HanpanGo.setVisibleAdInternal(AdManager.BANNER_ADMOB);
			}
		}
	}

	@Override
	public void onInterClose(View view) {
		AdManager.GetAdManager().closeProgressBar();
		AdManager.GetAdManager().mbExitDialog = false;
		// Passes true here, against false in setVisibleFullScreen when no interstitial exists.
		HanpanGo.nativeCloseFullAd( true);
	}

	@Override
	public void onAdClick(View view) {
		AdManager.GetAdManager().mbExitDialog = false;
		AdManager.GetAdManager().closeProgressBar();
		HanpanGo.nativeClickFullAd(0);
		
	}
	
}
