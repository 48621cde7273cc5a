/*
 * Drives three kinds of ads from the ad SDK: a banner view taken from the activity layout, an
 * interstitial requested on demand, and a native ad shown as the single row of a ListView. Each
 * interstitial request starts a 5-second timer thread, and whichever of the timer or the
 * interstitial callbacks first finds showInterstitial still true decides the outcome under the
 * shared lock. When an ad is missing or not chargeable, the code hands the slot back to HanpanGo
 * methods; for the banner and interstitial this is the FULL_ADMOB or BANNER_ADMOB path. The native
 * ad goes through showNativeAd, then the receive callback, which lays out the ad's child views
 * from the rectangle stored by setNativeAdRect.
 */
package com.lorriza.util;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyAdView;
import com.fsn.cauly.CaulyAdViewListener;
import com.fsn.cauly.CaulyInterstitialAd;
import com.fsn.cauly.CaulyInterstitialAdListener;
import com.fsn.cauly.CaulyNativeAdHelper;
import com.fsn.cauly.CaulyNativeAdInfoBuilder;
import com.fsn.cauly.CaulyNativeAdView;
import com.fsn.cauly.CaulyNativeAdViewListener;
import com.fsn.cauly.Logger;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.calreto.hanpango.HanpanGo;
import net.calreto.hanpango.R;

/**
 * One object serves as the listener for the banner, the interstitial and the native ad, because
 * every request registers `this`; callbacks tell the ad kinds apart only by which method is
 * called.
 */
public class CaulyModule implements CaulyAdViewListener, CaulyInterstitialAdListener, CaulyNativeAdViewListener {

	private CaulyAdView mAdView = null;	
	private boolean mbAdVisible = true;
    /**
     * Set to true when an interstitial request starts and cleared by whichever of the timer, the
     * receive callback or the fail callback runs first, so only that one acts on the result.
     */
    private boolean showInterstitial = false;
    
    /**
     * Written only by the banner callbacks: true after a chargeable banner arrives, false after a
     * non-chargeable one or a failure.
     */
    public boolean bChargeable = false;
    public boolean m_bcloseWhenFail = false;
    
    /**
     * The pending interstitial request, or null once it has been received, failed, cancelled or
     * timed out.
     */
    private CaulyInterstitialAd lastInterstitial = null;
	/**
	 * A fair lock that guards showInterstitial and lastInterstitial between the timeout thread and
	 * the interstitial callbacks.
	 */
	private final Lock _mutex = new ReentrantLock(true);	
    
    private CaulyNativeAdView mNativeAdView = null;
    /**
     * Holds at most one element, because each add is preceded by removing index 0. Its size alone
     * drives the adapter's row count, since rows are drawn by the helper and not from these
     * values.
     */
    private ArrayList<Object> mList = new ArrayList<Object>();
    private ListView listview = null;
	private CaulyListAdapter mAdapter = null;
	/**
	 * The native ad rectangle and style, copied from setNativeAdRect. They are 0 until that call,
	 * so a list laid out earlier gets zero width and height.
	 */
	private int istyle = 0;
	private int ix = 0;
	private int iy = 0;
	private int iwidth = 0;
	private int iheight = 0;
	private boolean mNativeAdVisible = false;
    private boolean mbCloseWhenExit = false;

	/**
	 * Must run after the activity's content view holds R.id.caulyadview; otherwise findViewById
	 * returns null and the next line throws. The banner starts GONE until setAdVisible(true).
	 */
	public void init(Activity activity) {
		Logger.setLogLevel(Logger.LogLevel.Debug);

    	mAdView = (CaulyAdView) activity.findViewById(R.id.caulyadview);
        mAdView.setAdViewListener(this);
        mAdView.setVisibility(View.GONE);

	}
	
    /**
     * Before init, mAdView is null, so only the flag is recorded and the view is left alone.
     */
    public void setAdVisible(boolean bVisible){
		if(mAdView != null)
		{
	    	if(bVisible){
	    		mAdView.setVisibility(View.VISIBLE);
	    	}else{
	    		mAdView.setVisibility(View.GONE);
	    	}
		}
    	mbAdVisible = bVisible; 		
	}

	/**
	 * Cancels any still-pending interstitial before starting a new one, so at most one request is
	 * tracked in lastInterstitial at a time.
	 */
	public void showFullScreenAd(boolean b) {
    			_mutex.lock();
    			if(lastInterstitial != null) {
    				lastInterstitial.cancel();
    				lastInterstitial = null;
    			}
    			_mutex.unlock();
    			
            	AdManager.GetAdManager().showProgressBar();
    	    	final CaulyAdInfo info = new CaulyAdInfoBuilder("YOUR_CAULY_APP_CODE").build();
    	    	lastInterstitial = new CaulyInterstitialAd();
    			lastInterstitial.setAdInfo(info);
    			lastInterstitial.setInterstialAdListener(CaulyModule.this);
    			lastInterstitial.requestInterstitialAd(HanpanGo.mActivity);
    			// Captured so the timer can compare identity and act only on the request it was
    			// started for.
    			final CaulyInterstitialAd request = lastInterstitial;
    			showInterstitial	= true;
    			// When true, a failure closes the full-screen ad flow; when false, it falls back
    			// to setVisibleAdFullScreenInternal(AdManager.FULL_ADMOB, true).
    			m_bcloseWhenFail = b;
    			// give up on the interstitial if it has not arrived within 5 seconds; a later call's
    			// request is left to that call's own timer
    			new Thread(new Runnable(){
    		        public void run(){
    		    		try{
    		    			// An interrupt is swallowed, which only ends the wait early; the check
    		    			// below still runs.
    		    			Thread.sleep(5000);
    		    		}catch (Exception e) { }
    		    		
    					_mutex.lock();
    		    		
    					// This is false once a callback has already cleared showInterstitial or
    					// nulled lastInterstitial, so a handled request is never cancelled or
    					// reported twice.
    					if(showInterstitial && lastInterstitial == request) {
    						if(lastInterstitial != null) {
    							lastInterstitial.cancel();
    							lastInterstitial = null;
    						}
    			    		showInterstitial = false;
    			    		if(m_bcloseWhenFail) {
    			    			AdManager.GetAdManager().mbExitDialog = false;
    			    			AdManager.GetAdManager().closeProgressBar();
    			    			HanpanGo.nativeCloseFullAd(false);
    			    		} else
    			    			HanpanGo.setVisibleAdFullScreenInternal(AdManager.FULL_ADMOB, true);
    						
    					}
    					
    					_mutex.unlock();
    		    		
    		        }
    		    }).start();
	}

	
    @Override
    public void onReceiveInterstitialAd(CaulyInterstitialAd interstitialAd, boolean isChargeableAd){
        // While still waiting, a chargeable ad is shown and a non-chargeable one is cancelled and
        // handled like a failure. If the timer has already fired, the late ad is just cancelled.
        _mutex.lock();
        if(showInterstitial) {
        	showInterstitial = false;  
        	if(!isChargeableAd) {
        		interstitialAd.cancel();
        		if(m_bcloseWhenFail) {
        			AdManager.GetAdManager().mbExitDialog = false;
        			AdManager.GetAdManager().closeProgressBar();
        			HanpanGo.nativeCloseFullAd(false);
        		} else
            		HanpanGo.setVisibleAdFullScreenInternal(AdManager.FULL_ADMOB, true);
        	} else {
        		interstitialAd.show();
        	}
        } else {
        	interstitialAd.cancel();
        }
        
        // Clearing this makes the pending timer's identity check fail, so it does nothing when it
        // wakes.
        lastInterstitial = null;
        _mutex.unlock();
    }

    @Override
    public void onFailedToReceiveInterstitialAd(CaulyInterstitialAd interstitialAd, int errorCode, String errorMsg){
        _mutex.lock();
        // A failure after the timer has fired is ignored, because the timer already took the
        // fallback path.
        if(showInterstitial) {
        	showInterstitial = false;
    		if(m_bcloseWhenFail) {
       			AdManager.GetAdManager().mbExitDialog = false;
       			AdManager.GetAdManager().closeProgressBar();
    			HanpanGo.nativeCloseFullAd(false);
    		} else
        		HanpanGo.setVisibleAdFullScreenInternal(AdManager.FULL_ADMOB, true);
        	
        }
        lastInterstitial = null;
        _mutex.unlock();
    }

    @Override
    public void onClosedInterstitialAd(CaulyInterstitialAd interstitialAd){
		// Closing the shown interstitial clears the exit-dialog flag and progress bar, then
		// reports the close to HanpanGo with true; the failure paths pass false.
		AdManager.GetAdManager().mbExitDialog = false;
		AdManager.GetAdManager().closeProgressBar();
    	HanpanGo.nativeCloseFullAd(true);
    }

    @Override
    public void onLeaveInterstitialAd(CaulyInterstitialAd interstitialAd){
		// Leaving the app through the interstitial is reported as a click through
		// nativeClickFullAd rather than as a close.
		AdManager.GetAdManager().mbExitDialog = false;
		AdManager.GetAdManager().closeProgressBar();
    	HanpanGo.nativeClickFullAd(3);
    }

	public void onPause(){
		if(mAdView != null)
			mAdView.pause();
	}
	
	public void onResume(){
		if(mAdView != null)
			mAdView.resume();
	}
	
	/**
	 * The native helper singleton is destroyed even when no banner view was ever found.
	 */
	public void onDestroy(){
		if(mAdView != null)
		{
			mAdView.destroy();
		}
		CaulyNativeAdHelper.getInstance().destroy();
	}
    @Override
    public void onReceiveAd(CaulyAdView adView, boolean isChargeableAd){    	
        // bChargeable records whether the current banner is chargeable; a non-chargeable one that
        // is on screen hands the banner slot to setVisibleAdInternal(AdManager.BANNER_ADMOB).
        if(!isChargeableAd) {
        	bChargeable = false;
    		if(adView.isShown())
    			HanpanGo.setVisibleAdInternal(AdManager.BANNER_ADMOB);
        } else {
        	bChargeable = true;
        }
    }

    @Override
    public void onFailedToReceiveAd(CaulyAdView adView, int errorCode, String errorMsg){
        Log.d("Cauly", "failed to receive banner AD.");
        // Like a non-chargeable banner, a failure gives up the slot only while the banner is
        // actually shown.
        bChargeable = false;
		if(mAdView.isShown())
			HanpanGo.setVisibleAdInternal(AdManager.BANNER_ADMOB);
    }

    @Override
    public void onShowLandingScreen(CaulyAdView adView){
    	// Opening the banner's landing screen is reported to HanpanGo as a banner click.
    	HanpanGo.nativeClickBannerAd(3);
        Log.d("Cauly", "banner AD landing screen opened.");
    }

    @Override
    public void onCloseLandingScreen(CaulyAdView adView){
        Log.d("Cauly", "banner AD landing screen closed.");
    }
	
	/**
	 * Showing builds a fresh native view bound to the content layout IDs, attaches a new empty
	 * adapter, applies the stored rectangle and requests an ad. Hiding clears mNativeAdVisible, so
	 * a request already in flight is later ignored by both callbacks without falling back.
	 */
	public void showNativeAd(boolean bShow, boolean bCloseWhenExit){
        mbCloseWhenExit = bCloseWhenExit;
		if(bShow){
			// Dropping the old row first means the new adapter reports 0 rows until
			// onReceiveNativeAd adds one.
			if(!mList.isEmpty())
				mList.remove(0);
			mNativeAdView	= null;
			listview 		= null;
			mAdapter 		= null;
			int viewID = R.layout.caulynativeadviewcontent;
	        final CaulyAdInfo info = new CaulyNativeAdInfoBuilder("YOUR_CAULY_APP_CODE").layoutID(viewID)
	        		.iconImageID(R.id.caulynativeadicon)
	        		.titleID(R.id.caulynativeadtitle)
	        		.subtitleID(R.id.caulynativeadsubtitle)
	        		.textID(R.id.caulynativeaddescription)
	        		.mainImageID(R.id.caulynativeadimage)
	        		.sponsorPosition(R.id.caulynativeadsponsor, CaulyAdInfo.Direction.CENTER).build();
			mNativeAdView = new CaulyNativeAdView(HanpanGo.mActivity);
	    	mNativeAdView.setAdInfo(info);
	    	mNativeAdView.setAdViewListener(this);
	        
			listview = (ListView) HanpanGo.mActivity.findViewById(R.id.caulynativelistview);
			mAdapter = new CaulyListAdapter();
			listview.setAdapter(mAdapter);
			listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			
			ResetNativeRect();
        	mNativeAdView.request();
        	mNativeAdVisible = true;
		}else{
			mNativeAdVisible = false;
		    mNativeAdView	= null;
			if(listview != null)
				listview.setVisibility(View.INVISIBLE);
			listview 		= null;
			mAdapter 		= null;
		}
	}
	
    /**
     * Has a single view type; every row view comes from the native helper by position, so the list
     * shows whatever view was registered at that index.
     */
    class CaulyListAdapter extends BaseAdapter {
		public CaulyListAdapter() {
			
		}

	    public int getCount() {
	        return mList.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return mList.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	    
	    @Override
	    public int getViewTypeCount() {
	        return 1;
	    }
	    
	    @Override
	    public int getItemViewType(int position) {
	    	return 0;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {    	
	    	return CaulyNativeAdHelper.getInstance().getView(listview, position, convertView);
	    }
    }
    
    /**
     * Style 2 paints the list and its cache hint black; any other style makes them transparent
     * (0). The list is then sized to the stored width and height, and its top-left corner is
     * placed at (ix, iy) through margins.
     */
    private void ResetNativeRect()
    {
		if(listview != null){

			if(istyle == 2)	
			{
				listview.setBackgroundColor(Color.BLACK);
				listview.setCacheColorHint(Color.BLACK);
			}
			else
			{
				listview.setBackgroundColor(0);
				listview.setCacheColorHint(0);
			}
		    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(listview.getLayoutParams());
			lp.width = iwidth;
			lp.height = iheight;		
			lp.setMargins(ix, iy, 0, 0);
			lp.gravity = (Gravity.LEFT | Gravity.TOP);

			listview.setLayoutParams(lp);
			// Raised above sibling views so the ad draws on top of them.
			listview.bringToFront();
			listview.invalidate();
		}    	
    }
    
    /**
     * The float arguments are truncated toward zero, e.g. x = 12.7 becomes 12. If no list is
     * attached yet, the values wait for the next showNativeAd.
     */
    public void setNativeAdRect(int style, final float x, final float y,final float w,final float h)
    {
    	
    	istyle = style;
    	iwidth = (int)w;
    	iheight = (int)h;
    	ix = (int)x;
    	iy = (int)y;

		ResetNativeRect();
    }

    @Override
    public void onFailedToReceiveNativeAd(CaulyNativeAdView nativeAdView, int errorCode, String errorMsg){
        Log.d("Cauly", "failed to receive native ad");
        // While the native ad is meant to be visible and not being closed on exit, a failure asks
        // the app side to show the other native ad through showNativeAdInternal(1).
        if(mNativeAdVisible && !mbCloseWhenExit)
        	HanpanGo.showNativeAdInternal(1);
    }

    @Override
    public void onReceiveNativeAd(CaulyNativeAdView nativeAdView, boolean isChargeableAd){
    
        // A non-chargeable ad, or any ad arriving after hiding, is not displayed. The fallback is
        // requested only while the ad should still be visible and not closing on exit.
        if(!isChargeableAd || !mNativeAdVisible  ) {
        	if(mNativeAdVisible && !mbCloseWhenExit)
        		HanpanGo.showNativeAdInternal(1);
        } else {
        
			if(!mList.isEmpty())
				mList.remove(0);  
			
			// The placeholder row plus registering the view at position 0 gives the adapter one
			// row whose view is this native ad.
			mList.add(0, null);
			CaulyNativeAdHelper.getInstance().add(HanpanGo.mContext, listview, 0, nativeAdView);				
			
			listview.setVisibility(View.VISIBLE);
			ResetNativeRect();
     
			ImageView icon = (ImageView)nativeAdView.findViewById(R.id.caulynativeadicon);
			ImageView mainImage = (ImageView)nativeAdView.findViewById(R.id.caulynativeadimage);
			ImageView sponsor = (ImageView)nativeAdView.findViewById(R.id.caulynativeadsponsor);
			TextView title = (TextView)nativeAdView.findViewById(R.id.caulynativeadtitle);
			TextView subtitle = (TextView)nativeAdView.findViewById(R.id.caulynativeadsubtitle);
			TextView desc = (TextView)nativeAdView.findViewById(R.id.caulynativeaddescription);
			
		    RelativeLayout.LayoutParams lp;  	
			// Style 1 makes the icon, main image and texts iheight squares but shows only the icon
			// and sponsor. With iwidth 600 and iheight 100, the sponsor is 300 by 20 at (300, 80),
			// so it sits in the bottom-right.
			if(istyle == 1) {
					
		        lp = new RelativeLayout.LayoutParams(icon.getLayoutParams());
		    	lp.width = iheight;
		    	lp.height = iheight;		
		    	lp.setMargins(0, 0, 0, 0);
		    	icon.setLayoutParams(lp);	
		    	
		        lp = new RelativeLayout.LayoutParams(mainImage.getLayoutParams());
		    	lp.width = iheight ;
		    	lp.height = iheight ;		
		    	lp.setMargins(0, 0, 0 , 0);
		    	mainImage.setLayoutParams(lp);			   	
		    	
		        lp = new RelativeLayout.LayoutParams(sponsor.getLayoutParams());
		    	lp.width = iwidth/2;
		    	lp.height = iheight/5;
		    	lp.setMargins(iwidth/2, iheight*4/5, 0, 0);
		    	sponsor.setLayoutParams(lp);		    	
		    	
		        lp = new RelativeLayout.LayoutParams(title.getLayoutParams());
		    	lp.width = iheight;
		    	lp.height = iheight;
		    	lp.setMargins(0, 0, 0, 0);
		    	title.setLayoutParams(lp);	
	    	   	
		        lp = new RelativeLayout.LayoutParams(subtitle.getLayoutParams());
		    	lp.width = iheight;
		    	lp.height = iheight;		
		    	lp.setMargins(0, 0, 0, 0);
		    	subtitle.setLayoutParams(lp);		
	    	   	
		        lp = new RelativeLayout.LayoutParams(desc.getLayoutParams());
		    	lp.width = iheight;
		    	lp.height = iheight;		
		    	lp.setMargins(0, 0, 0, 0);
		    	desc.setLayoutParams(lp);		
		    	
				icon.setVisibility(View.VISIBLE);	
				sponsor.setVisibility(View.VISIBLE);	
				
				mainImage.setVisibility(View.INVISIBLE);
				title.setVisibility(View.INVISIBLE);
				subtitle.setVisibility(View.INVISIBLE);
				desc.setVisibility(View.INVISIBLE);		
    	   	
			} else if (istyle == 0 ||
					istyle == 2) {
				
		        lp = new RelativeLayout.LayoutParams(icon.getLayoutParams());
		    	lp.width = iheight;
		    	lp.height = iheight;		
		    	lp.setMargins(0, 0, 0, 0);
		    	icon.setLayoutParams(lp);	
		    	
		        lp = new RelativeLayout.LayoutParams(mainImage.getLayoutParams());
		    	lp.width = (iheight/2)*3;
		    	lp.height = iheight;		
		    	lp.setMargins(iwidth - lp.width, 0, 0 , 0);
		    	mainImage.setLayoutParams(lp);	
		    	
		        lp = new RelativeLayout.LayoutParams(sponsor.getLayoutParams());
		    	lp.width = iheight/2;
		    	lp.height = iheight/5;
		    	lp.setMargins(iwidth*3/5, iheight/20, 0, 0);
		    	sponsor.setLayoutParams(lp);	
	    	    	
		        lp = new RelativeLayout.LayoutParams(title.getLayoutParams());
		    	// Reads the icon and main image params just set above, so those two must be laid
		    	// out first. With 600 by 100, the title is 600-100-150-15 = 335 wide at x 115 and
		    	// ends at 450, where the main image begins.
		    	lp.width = iwidth-icon.getLayoutParams().width-mainImage.getLayoutParams().width - 15;
		    	lp.height = (iheight/2);
		    	lp.setMargins(icon.getLayoutParams().width + 15,iheight/30, 0, 0);
		    	title.setLayoutParams(lp);		    	
	    	   	
		        lp = new RelativeLayout.LayoutParams(subtitle.getLayoutParams());
		    	lp.width = iwidth-icon.getLayoutParams().width-mainImage.getLayoutParams().width - 10;
		    	lp.height = iheight/2;		
		    	// The subtitle and description use offsets of 10 and 5 with widths grown by the
		    	// same amount, so all three text views end at x 450. Their y values are
		    	// iheight*2/7 = 28 and iheight/2 = 50.
		    	lp.setMargins(icon.getLayoutParams().width + 10, iheight * 2 /7, 0, 0);
		    	subtitle.setLayoutParams(lp);		
		    	   	
		        lp = new RelativeLayout.LayoutParams(desc.getLayoutParams());
		    	lp.width = iwidth-icon.getLayoutParams().width-mainImage.getLayoutParams().width - 5;
		    	lp.height = iheight/2;		
		    	lp.setMargins(icon.getLayoutParams().width + 5, iheight / 2, 0, 0);
		    	desc.setLayoutParams(lp);		
		    	
				icon.setVisibility(View.VISIBLE);	
				mainImage.setVisibility(View.VISIBLE);		
				sponsor.setVisibility(View.VISIBLE);	
				title.setVisibility(View.VISIBLE);
				subtitle.setVisibility(View.VISIBLE);
				desc.setVisibility(View.VISIBLE);			
			}
	    	
			// Any other style value skips both branches, leaving the children as the layout
			// defines them. This call makes the list re-read the count of 1 and fetch the row
			// view.
			mAdapter.notifyDataSetChanged();
        }
    }  
}
