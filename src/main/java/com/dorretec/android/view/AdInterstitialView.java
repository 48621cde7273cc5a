/*
 * Requests a full-screen interstitial ad and starts the InterstitialView activity to show it,
 * reporting each outcome to an AdListener. ShowInterstitialView checks the version and network,
 * fetches the advertising id and media codes, then a background thread builds the request URL and
 * a Handler sends it. The response, kept in adbean, leads either straight to an HTML creative or
 * to a second SSP request whose HTML, markup or downloaded image is shown. Before the activity
 * starts, four app-local broadcast receivers are registered; they carry errors, clicks, close and
 * the chargeable type back to the listener and remove themselves when the ad ends. setAdViewCode
 * must run before showing, because requestShow does nothing while the publisher code is empty.
 */
package com.dorretec.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.dorretec.android.network.ParamManager;
import com.dorretec.android.network.UrlManager;
import com.dorretec.android.share.AdInfoKey;
import com.dorretec.android.share.InterBannerKey;
import com.dorretec.android.share.ShareUtil;
import com.mz.common.MZUtils;
import com.mz.common.MzLog;
import com.mz.common.TraceGPS;
import com.mz.common.listener.AdListener;
import com.mz.common.network.Nt;
import com.mz.common.network.data.DataMutiInterAD;
import com.mz.common.network.data.DataNTMutiInter;
import com.mz.common.network.data.DataNTSSP;
import com.mz.common.network.request.OnConnectionListener;
import com.mz.common.network.request.RequestMutiInter;
import com.mz.common.network.request.RequestNTCommon;
import com.mz.common.network.request.RequestSSP;
import com.mz.common.utils.DisplayUtil;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.Callable;

public class AdInterstitialView extends View implements	AdInfoKey, InterBannerKey {
	/**
	 * 외부 호출 광고 UIID KEY
	 */
	public String uuid_key = "";
	/**
	 * Context given to the constructor; receivers are registered and unregistered on it, and the
	 * activity is started from it.
	 */
	private Context mContext = null;
	private String mUserAge = "";
	private String mUserGender = "";
	private boolean mIsGPSUse = false;
	private AdListener adListener = null;
	private String mUserAccount = "";
	private String mUserMail = "";
	private String a_publisher 	= "";		// 등록 후 부여되는 코드
	private String a_media 		= "";		// 광고 관리 ID.
	private String a_section 	= "";		// 섹션요청값


	private int media_type = 0;
	/**
	 * 전면 배너  광고 정보
	 */
	private DataNTMutiInter adbean 	= null;

	/**
	 * Set from the media-code lookup in startAD; when false, requestShowInterstitial reports
	 * AD_INTERVAL instead of requesting.
	 */
	boolean	adInterval = true;
	
	/**
	 * Holds the latest request object so onDestroy can cancel it; each new request replaces it.
	 */
	private Nt nt;


	/**
	 * 종류별 이미지가 저장되어 있는 디렉토리
	 */
	private final String MEZZO_DIRECTORY 	=	"/mezzo/";
	/**
	 * 광고 Image 저장되어 있는 디렉토리
	 */
	private final String MEZZO_IMAGE 		=	"image";

	/**
	 * 연령대 맞춤광고
	 */
	private String agelevel = "";

	/**
	 * 키워드 맞춤광고
	 */
	private String keyword = "";


	/**
	 * LU(외부)
	 */
	private String external = "";

	/**
	 * 저장경로
	 */
	private String dir;

	/**
	 * Each receiver field is non-null only while that receiver is registered; the unregister
	 * methods set it back to null.
	 */
	private BroadcastReceiver AdErrorReceiver 			= null;
	private BroadcastReceiver AdFinishReceiver 			= null;
	private BroadcastReceiver AdClickReceiver 			= null;
	private BroadcastReceiver AdChargeReceiver 			= null;
	private static boolean isSSP = false;		// ssp사용 여부 확인

	/**
	 * 화면 표출 스타일
	 */
	private int viewStyle 	= 	VIEWSTYLE.RESIZE;

	/**
	 * 전면광고 view 표출 시 자동 종료 유무
	 *   false  = 개발자 자동 종료 처리
	 *   true   = 각 오류, 광고클릭 발생시 자동종료
	 */
	private boolean autoFinish 	=	true;
	
	/**
	 * Close-button position sent to the activity; getClosePostion overwrites it whenever the
	 * response carries a close location.
	 */
	private int closePostion = CLOSEPOS.TOP.RIGHT;
	private String storeurl = "";


	/**
	 * The helper thread only posts a message, so common runs on the thread that created the view
	 * once its Looper handles it.
	 */
	public AdInterstitialView(Context context) {
		super(context);
		mContext = context;
		new Thread(new Runnable() {
			public void run() {
				initHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread constructing the view;
	 * dispatchMessage ignores the message content and calls common for any message.
	 */
	Handler initHandler = new Handler()
	{
		@Override
		public void dispatchMessage(Message msg) {
			common(mContext);
		}

	};

    /**
     * GPS use turns on only when the stored setting is exactly "1"; a null context skips
     * everything, including the isSSP reset.
     */
    private void common(Context context)
    {
		if(context != null) {
			String gpsSetting = ShareUtil.getInstance().getIsGPS(context);
			if(gpsSetting != null) {
				if("1".equals(gpsSetting)) {
					mIsGPSUse = true;
				}
			}

			// GPS 사용 시 위치 조회
			if(mIsGPSUse) {
				TraceGPS.GetDeviceLocation(mContext);
			}
			isSSP = false;
		}
    }

    /**
     * Reports NETWORK_ERROR and stops when offline. The advertising id passed back is not used
     * here, and startAD still runs if the lookup throws.
     */
    private void startService(final Callable<Boolean> fun) {
		if(!MZUtils.isOnline(getContext())) {
			onFailedToReceive(NETWORK_ERROR);
			return;
		}
		try {
			ShareUtil.getInstance().getAdvertisingIdForResult(new Handler(), getContext(), new ShareUtil.OnAdvertisingIdListener() {

				@Override
				public void onAdvertisingId(String advertisingid) {
					startAD(fun);
				}
			});

		} catch (Exception e) {
			startAD(fun);
		}
    }

	/**
	 * Logs the stop and cancels any pending request; receivers are removed separately through
	 * finalize_unregReciver.
	 */
	public void onDestroy()
	{

		ShareUtil.getInstance().version(mContext, "외부 호출 전면배너 정지");

		if(nt != null) {
			nt.cancel(true);
		}
	}


	/**
	 * Looks up the media codes first; a timeout becomes AD_TIMEOUT and any other connection error
	 * AD_SERVER_ERROR. On success the interval flag is stored before fun runs, and an exception in
	 * fun resets it to true.
	 */
	private void startAD(final Callable<Boolean> fun)
	{
		ShareUtil.getInstance().setAdViewCode(mContext, a_publisher, a_media, a_section,0, "java", new ShareUtil.AdViewCodeCompleteListener() {

			@Override
			public void AdViewCodeError(RequestNTCommon.CONNECTION connection) {
				if(connection == RequestNTCommon.CONNECTION.TIMEOUT) {
					onFailedToReceive(AD_TIMEOUT);
				} else {
					onFailedToReceive(AD_SERVER_ERROR);
				}
			}

			@Override
			public void AdViewCodeComplete(boolean interval) {
				try {
					adInterval 		= 	interval;
					fun.call();
				} catch (Exception e) {
					adInterval = true;
					if(MzLog.ISLOG) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Gate between the media-code lookup and the ad request: a false interval ends the flow with
	 * AD_INTERVAL.
	 */
	private void requestShowInterstitial()
	{
		if(!adInterval) {
			onFailedToReceive(AD_INTERVAL);
			return;
		}

	    requestShow();
	}

    /**
 	 * 전면광고를 표출한다.
 	 */
	public 	void ShowInterstitialView()
	{
		ShareUtil.getInstance().version(mContext, "외부 호출 전면배너 시작");
		try {
			if(ShareUtil.getInstance().versionCheck()) 			// 현 버전이 강제 업데이트 버전이 아닌경우만 함수 호출
			{
				startService(new Callable<Boolean>() {

					@Override
					public Boolean call() throws Exception {
						requestShowInterstitial();
						return true;
					}
				});

			} else {
				onFailedToReceive(NOT_SUPPORT_VERSION);
			}
		} catch (Exception e) {
			if(MzLog.ISLOG) {
				e.printStackTrace();
			}
			MzLog.d(e.getLocalizedMessage());
			onFailedToReceive(NOT_SUPPORT_VERSION);
		}
	}


    /**
     * An empty publisher code returns here without any listener callback.
     */
    private void requestShow()
    {			
    	if(MZUtils.isOnline(getContext()))
    	{
			if(!"".equals(a_publisher)) {
				 sendRequestInterstitial();
			}
 	    } else {
 	    	onFailedToReceive(NETWORK_ERROR);
 	    }
    }


    /**
     * 등록된 각 receiver 제거
     */
    public void finalize_unregReciver()
    {
    	// Removes all four receivers; called when the ad finishes, and after a click when
    	// autoFinish is on.
    	if(AdFinishReceiver != null ) {
    		unregisterAdFinishReceiver();
    	}

    	if(AdErrorReceiver != null) {
    		unregisterADErrorReceiver();
    	}

    	if(AdClickReceiver != null) {
    		unregisterAdClickReceiver();
    	}
    	
    	if(AdChargeReceiver != null) {
    		unregisterChargeReceiver();
    	}
    }




	/**
	 * Returns a new random value on every call. It is not stored in uuid_key.
	 */
	public	String		getUUIDKey()
	{
		return	UUID.randomUUID().toString();
    }

    /**
     * Empty callbacks, so requests show no progress indicator.
     */
    private Nt.OnProgressbarListener progressbarListener = new Nt.OnProgressbarListener() {

		@Override
		public void show() {
		}

		@Override
		public void hide() {
		}
	};


    /**
     * The size is computed and the URL built on a background thread; the request itself starts
     * from requestSSPHandler on the Looper of the calling thread. If building the URL throws,
     * requestNonSSPHandler falls back to the first response's own creative.
     */
    private void requestUseSSp() {
    	Handler requestSSPHandler = new Handler() {

    		@Override
    		public void dispatchMessage(Message msg) {
    			nt = new Nt(getContext(), new Handler(), true, false);
    			nt.setProgressbarListener(progressbarListener);
    			RequestSSP ssp = new RequestSSP(getContext(), String.valueOf(msg.obj), null);
    			ssp.setConnectionListener(new OnConnectionListener() {
    				@Override
    				public void onInternetNotSupport(Context context, RequestNTCommon common, Message msg) {
    				}

    				@Override
    				public void onConnection(Context context,
    						final RequestNTCommon.CONNECTION connection, RequestNTCommon common, Message message) {
    					// Only an SSP error_code of "0" shows the SSP ad; any other code, or a
    					// failed connection, falls back to adbean from the first request, where
    					// "5" ends with AD_ID_NO_AD.
    					if(connection == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
							DataNTSSP data = (DataNTSSP)common.getResult();
							if(data.getError_code().equalsIgnoreCase("0")) {
								requestDetailSSP(data);
							} else {
								if(adbean.getError_code().equalsIgnoreCase("5")) {
									onFailedToReceive(AD_ID_NO_AD);
								} else {
									requestNotSSp(adbean);
								}
							}
						} else {
							if(adbean.getError_code().equalsIgnoreCase("5")) {
								onFailedToReceive(AD_ID_NO_AD);
							} else {
								requestNotSSp(adbean);
							}
						}
    				}
    			});
    			nt.request(ssp);
    			super.dispatchMessage(msg);
    		}
    	};

    	Handler requestNonSSPHandler = new Handler() {
    		@Override
    		public void dispatchMessage(Message msg) {
    			requestNotSSp(adbean);
    			super.dispatchMessage(msg);
    		}
    	};

    	new Thread(new Runnable() {

    		@Override
    		public void run() {
				int w,h,ad_width,ad_height;
				try  {
					// 단말 화면의 가로, 세로 길이(dp 단위)
					ad_width	=	0;
					ad_height	=	0;
					float density_width 	= 	DisplayUtil.getScreenWidthInDPs(getContext());
					float density_height 	= 	DisplayUtil.getScreenHeightInDPs(getContext());

					// 요청 광고 크기 param값 설정
					w		=	ShareUtil.getInstance().nearSize(160, density_width);
					h 		= 	(int)(w * 1.5);
					if(h > density_height)
					{
						h		=	ShareUtil.getInstance().nearSize(240, density_height);
						w 		= 	(int)(h / 1.5);
					}

					ad_width 	= 	w; // 광고 이미지 넓이(dp 단위)
					ad_height = h; // 광고 이미지 높이(dp 단위)



					String ad_w = String.valueOf(ad_width);
					String ad_h = String.valueOf(ad_height);
					Message msg = new Message();
					String url = UrlManager.getInstance().urlSSP(getContext());
	    			String param = new ParamManager(getContext()).getParamSSP(mUserAge, mUserMail, mUserAccount, mUserGender, a_publisher, a_media, a_section, String.valueOf(media_type), "java", ad_w, ad_h, storeurl, agelevel, keyword, external);
	    			String query = url+param;
	    			msg.obj = query;
	    			requestSSPHandler.sendMessage(msg);
				} catch (Exception e) {
					MzLog.d("★error"+e.getMessage());
					requestNonSSPHandler.sendEmptyMessage(0);
					if(MzLog.ISLOG) {
						e.printStackTrace();
					}
				}
			}
		}).start();
    }


	/**
	 * code_type must be a number or parseInt throws. HTML and ADM types are shown straight from
	 * the response text; any other type downloads the image first and is shown with mediatype 1.
	 */
	private void requestDetailSSP(DataNTSSP data) {
		int mediatype = Integer.parseInt(data.getCode_type());
		if(mediatype == TYPE_HTML) {
			sSPView(data, data.getHtml(), TYPE_HTML);
		} else if(TYPE_SSP_ADM == mediatype) {
			sSPView(data, data.getAdm(), TYPE_SSP_ADM);
		} else {
			String imgpath = data.getImg_path();
    		// The file name is the last path segment of the image URL, e.g. ".../ad/banner.jpg"
    		// gives "banner.jpg".
    		String[] path = imgpath.split("/");
    		String filename = path[path.length -1];
    		requestImageFileSave(imgpath, filename, new Handler()
    		{
    			@Override
    			public void dispatchMessage(Message msg) {
    				// arg1 of 0 marks a saved file; the shown path joins dir from setAdViewCode
    				// with the file name.
    				if(msg.arg1 == 0) {
    					// AD_SUCCESS is reported through the failure callback; listeners tell
    					// outcomes apart by the code.
    					onFailedToReceive(AD_SUCCESS);
    					sSPView(data, dir+"/"+filename, 1);
    				} else {
    					onFailedToReceive(CREATIVE_FILE_ERROR);
    				}
    			}
    		});
		}
	}

    /**
     * SSP 미사용시 호출
     */
	private void requestNotSSp(DataNTMutiInter data) {
		 // Only the first entry of the list is used; it needs non-empty HTML, and width and height
		 // must parse as integers.
		 if(data.getListInterAD().size() > 0) {
			 DataMutiInterAD buf = data.getListInterAD().get(0);
			 if(buf.getHtml() != null && buf.getHtml().length() > 0) {
				 startinterstitialView(buf.getHtml(), Integer.valueOf(buf.getWidth()), Integer.valueOf(buf.getHeight()), buf.getBg_color());
			 } else {
				 onFailedToReceive(CREATIVE_FILE_ERROR);
			 }
		 } else {
			 onFailedToReceive(AD_ID_NO_AD);
		 }
	}

	/**
	 * 수신되는 배너 type 호출	
	 * ad_type이 4이면 no_fill, 그 외는 fill
	 */
	private void chargeableBannerType(DataNTMutiInter inter) {
		// Sends isFill=false for ad_type "4" and true for any other non-empty value; a null or
		// empty ad_type sends nothing.
		String ad_type  = inter.getAd_type();
		if(ad_type != null && ad_type.length() > 0) {
			if(ad_type.equalsIgnoreCase("4")) {
				onChargeableBannerType(false);
			} else {
				onChargeableBannerType(true);
			}
		}
	}
	
	private void onChargeableBannerType(boolean isFill) {
		if(adListener != null) {
			adListener.onChargeableBannerType(this, isFill);
		}
	}

    /**
     * 전면 배너 호출 이후 Http Response 처리
     *
     */
    private OnConnectionListener interConnectionListener = new OnConnectionListener() {

		@Override
		public void onInternetNotSupport(Context context, RequestNTCommon common, Message msg) {
			onFailedToReceive(NETWORK_ERROR);
		}

		@Override
		public void onConnection(Context context, RequestNTCommon.CONNECTION connection, RequestNTCommon common, Message message) {
			// The response replaces adbean, which later steps (SSP fallback, intent extras, close
			// position, response time) read.
			if(connection == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
    			adbean = (DataNTMutiInter) common.getResult();
    			if(adbean.getError_code() != null && adbean.getError_code().length() > 0) {
    				String code = adbean.getError_code();

    				if ("0".equals(code)) {
    					String use_ssp = adbean.getUse_ssp();
    					String ad_type = adbean.getAd_type();
    					// SSP is used when error code "0" comes with use_ssp "1" and ad_type "4",
    					// or when code "5" comes with use_ssp "1"; other codes map to their own
    					// error. An unlisted code produces no callback.
    					if("1".equals(use_ssp) && "4".equals(ad_type)) {
    						requestUseSSp();
    					} else {
    						requestNotSSp(adbean);
    					}
    				} else if("1".equals(code)){
    					onFailedToReceive(AD_API_TYPE_ERROR);
    				} else if("2".equals(code)){
    					onFailedToReceive(AD_APP_ID_ERROR);
    				} else if("3".equals(code)){
    					onFailedToReceive(AD_WINDOW_ID_ERROR);
    				} else if("4".equals(code)){
    					onFailedToReceive(AD_ID_BAD);
    				} else if("5".equals(code)){
    					if ("1".equals(adbean.getUse_ssp())) {
							requestUseSSp();
						} else {
							onFailedToReceive(AD_ID_NO_AD);
						}
    				}
    			}else {
    				onFailedToReceive(AD_SERVER_ERROR);
    		    }
			} else {
				if(connection == RequestNTCommon.CONNECTION.TIMEOUT) {
					onFailedToReceive(AD_TIMEOUT);
				} else {
					onFailedToReceive(AD_SERVER_ERROR);
				}
			}
		}

    };

    /**
     * 전면배너 광고호출 Http 요청하는 함수
     */
	private void sendRequestInterstitial()
	{
		// The URL is built on a background thread and handed to this Handler through msg.obj, so
		// the request starts on the Looper of the thread that called sendRequestInterstitial.
		Handler requestHandler = new Handler()
    	{

    		@Override
    		public void dispatchMessage(Message msg) {
    			nt = new Nt(getContext(), new Handler(), true, false);
    			nt.setProgressbarListener(progressbarListener);
    			RequestMutiInter iter = new RequestMutiInter(getContext(), String.valueOf(msg.obj), null);
    			iter.setConnectionListener(interConnectionListener);
    			nt.request(iter);
    			super.dispatchMessage(msg);
    		}
    	};

    	// Any exception while building the URL is reported as AD_SERVER_ERROR through this
    	// Handler.
    	Handler failedReceiveHandler = new Handler()
    	{
    		@Override
    		public void dispatchMessage(Message msg) {
    			onFailedToReceive(AD_SERVER_ERROR);
    			super.dispatchMessage(msg);
    		}
    	};

    	new Thread(new Runnable() {

    		@Override
    		public void run() {
    			try {

					MzLog.d("\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605Interstitial");

					// Screen size is converted from pixels to dp; in RESIZE style each side is
					// first snapped with nearSize around 320 and 480 pixels before conversion.
					DisplayMetrics dm = getContext().getApplicationContext().getResources().getDisplayMetrics();
					int widthPixels = dm.widthPixels;
					int heightPixels = dm.heightPixels;

					String ad_width		= String.valueOf(DisplayUtil.convertPixelsToDp(getContext(), widthPixels));
					String ad_height	= String.valueOf(DisplayUtil.convertPixelsToDp(getContext(), heightPixels));

					// 세로 스타일일 때 320x480 기준 크기로 요청
					if(getViewStyle() == VIEWSTYLE.RESIZE) {
						ad_width	=	String.valueOf(DisplayUtil.convertPixelsToDp(getContext(), ShareUtil.getInstance().nearSize(320, widthPixels)));
						ad_height	=	String.valueOf(DisplayUtil.convertPixelsToDp(getContext(), ShareUtil.getInstance().nearSize(480, heightPixels)));
					}

					String url = UrlManager.getInstance().urlInterstitial(mContext);
					String param = new ParamManager(mContext).getParamInterstitial(mUserAge, mUserMail, mUserAccount, mUserGender,
							a_publisher, a_media,a_section, "java", ad_width, ad_height, false, storeurl, agelevel, keyword, external);
					Message msg = new Message();
					msg.obj	= url+param;
					requestHandler.sendMessage(msg);
    			} catch (Exception e) {
    				if(MzLog.ISLOG) {
    					e.printStackTrace();
    				}
    				failedReceiveHandler.sendEmptyMessage(0);
    			}

    		}
    	}).start();
	}

    /**
     * Single outlet for result codes, used for errors and also for AD_SUCCESS and AD_ADCLICK; with
     * no listener the code is only logged.
     */
    private void onFailedToReceive(int error){
		if (null != adListener){
			adListener.onFailedToReceive(this, error);
		}else{
			Log.e("ADSDK", "mADListner is null");
		}
	}


    /**
     * Unregisters any earlier finish receiver first, so a second show does not leave two
     * registered.
     */
    private void registerAdFinishReceiver()
    {
    	unregisterAdFinishReceiver();

    	IntentFilter filter = new IntentFilter("com.dorretec.android.action.FINISH"); // 뷰 종료 이벤트 발생시
    	AdFinishReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing extra counts as a destroy, which only logs; either case then removes
				// all receivers.
				int value = intent.getIntExtra("adfinish_value", BROADCASTEVENT.ADFINISH_DESTROY);
				switch (value) {
				case BROADCASTEVENT.ADFINISH_CLOSE:
					MzLog.d("close event");
					onInterClose();
					break;
				case BROADCASTEVENT.ADFINISH_DESTROY:
					MzLog.d("ONDESTROY event");
					break;
				}
				
				finalize_unregReciver(); // 전면광고 종료후 , 각 register 제거
			}
		};

		// If registering throws, the field is cleared through unregister.
		try {
			registerAppReceiver(AdFinishReceiver, filter);
		} catch (Exception e) {
			 unregisterAdFinishReceiver();
		}
    }

    /**
     * Exceptions are swallowed; if unregisterReceiver throws, the field keeps its value, so a
     * later call tries again.
     */
    private void unregisterAdFinishReceiver()
    {
    	 if(AdFinishReceiver != null) {
    		 try {
    			 MzLog.d("AdFinishReceiver 제거");
    			 mContext.unregisterReceiver(AdFinishReceiver);
    			 AdFinishReceiver = null;
    		} catch (Exception e) {
    		}
    	 }

    }

    private void registerAdClickReceiver()
    {
    	unregisterAdClickReceiver();
    	IntentFilter filter = new IntentFilter("com.dorretec.android.action.ADCLICK"); // 전면 클릭 이벤트 발생시
    	AdClickReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				onAdClick();

				// With autoFinish off, a click leaves all receivers registered so the ad stays
				// usable.
				if(autoFinish) {
					finalize_unregReciver(); // 전면광고 종료후 , 각 register 제거
				}
			}
		};
    	try {
    		registerAppReceiver(AdClickReceiver, filter);
		} catch (Exception e) {
			unregisterAdClickReceiver();
		}
    }

    private void unregisterAdClickReceiver()
    {
    	if(AdClickReceiver != null) {
    		try {
    			MzLog.d("AdClickReceiver 제거");
    			mContext.unregisterReceiver(AdClickReceiver);
    			AdClickReceiver = null;
    		} catch (Exception e) {
    		}
    	}
    }

    /**
     * Registers the error receiver for the action the activity sends on failure.
     */
    private void registerADErrorReceiver()
    {
    	// The receiver of an earlier show gives way, so each error is reported once.
    	unregisterADErrorReceiver();
    	IntentFilter filter = new IntentFilter("com.dorretec.android.action.ADERROR");
	    	AdErrorReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// A missing extra is reported as -800. With autoFinish on, any non-zero code
					// removes the finish and click receivers. With it off, code 3 (a click) keeps
					// them. The error receiver itself stays registered until the next show or
					// finalize_unregReciver.
					int error_type = intent.getIntExtra("aderror_type", AD_ETC_ERROR);

					if(autoFinish) {
							if(error_type != 0) {
								// 오류 발생 시 등록된 receiver 제거
								unregisterAdFinishReceiver();
								unregisterAdClickReceiver();
							}
					} else {
							if(error_type != 0 && error_type != 3) {
								// 오류 발생 시 등록된 receiver 제거
								unregisterAdFinishReceiver();
								unregisterAdClickReceiver();
							}
					}
					
					onFailedToReceive(error_type);
				}
			};

			try {
				registerAppReceiver(AdErrorReceiver, filter);
			} catch (Exception e) {
				unregisterADErrorReceiver();
			}
    }

    private void unregisterADErrorReceiver()
    {
    	 if(AdErrorReceiver != null) {
 			try {
				MzLog.d("AdErrorReceiver 제거");
				mContext.unregisterReceiver(AdErrorReceiver);
				 AdErrorReceiver = null;
			} catch (Exception e) {
			}
 		}
    }

    private void registerChargeReceiver() {
    	unregisterChargeReceiver();
    	IntentFilter filter = new IntentFilter("com.dorretec.android.action.CHARGEABLE");
    	AdChargeReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// isSSP reports fill for any SSP ad; otherwise the type comes from adbean. The
				// receiver fires once and then removes itself.
				if(isSSP) {
					onChargeableBannerType(true);
				} else {
					chargeableBannerType(adbean);
				}
				unregisterChargeReceiver();
			}
    	};

		try {
			registerAppReceiver(AdChargeReceiver, filter);
		} catch (Exception e) {
			unregisterChargeReceiver();
		}
    }

    /**
     * From API 33 the receiver is registered as not exported, so broadcasts from other apps do not
     * reach it.
     */
    private Intent registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    		return mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    	}
    	return mContext.registerReceiver(receiver, filter);
    }

    private void unregisterChargeReceiver() {
	   	 if(AdChargeReceiver != null) {
	 			try {
					MzLog.d("AdChargeReceiver 제거");
					mContext.unregisterReceiver(AdChargeReceiver);
					AdChargeReceiver = null;
				} catch (Exception e) {
				}
	 		}
    }
    
    /**
     * Returns media_type, which is also sent as a string in the SSP request parameters.
     */
    public int getMedia_type()
    {
    	return media_type;
    }

    /**
     * ssp 하지 않는 전면 webView 표출
     * @param viewinfo
     * @param w
     * @param h
     * @param bg_color
     */
	private void startinterstitialView(final String viewinfo, final int w, final int h, final String bg_color) {
		// Receivers are registered before the activity starts so no broadcast from it is missed.
		registerADErrorReceiver();
		registerAdFinishReceiver();
		registerAdClickReceiver();
		registerChargeReceiver();
		// isSSP decides how the chargeable receiver reports, so it must be set before that
		// broadcast arrives.
		isSSP = false;
		new Thread(new Runnable() {
			public void run() {
				Intent intent = new Intent(getContext(), InterstitialView.class);
				intent.putExtra("used_ssp", false);
				intent.putExtra("width", w);
				intent.putExtra("height", h);
				if(adbean.getProduct_attr() != null && adbean.getProduct_attr().trim().length() > 0) {
					 intent.putExtra("product_attr", adbean.getProduct_attr());
				}

				if(bg_color != null && bg_color.trim().length() > 0) {
					 intent.putExtra("bgcolor", bg_color);
				}


				// Reads the same first list entry used by requestNotSSp; verification data is
				// added only when isomsdk is non-zero and the list is non-empty.
				DataMutiInterAD buf = adbean.getListInterAD().get(0);
				if(buf.getIsomsdk() != 0 && buf.getVerificationSize() > 0) {
					intent.putParcelableArrayListExtra("verification", buf.getVerificationList());
				}
				intent.putExtra("viewability_time", buf.getViewability_time());
				intent.putExtra("viewability_api", buf.getViewability_imp_api());
				requestInterstitialView(intent, viewinfo);
			}
		}).start();
	}


	/**
	 * ssp 사용 시 전면 표출
	 * @param data
	 * @param viewinfo
	 * @param mediatype
	 */
    private void sSPView(final DataNTSSP data, final String viewinfo, final int mediatype) {
    	// Same receiver setup as the non-SSP path, but isSSP is set to true.
    	registerADErrorReceiver();
    	registerAdFinishReceiver();
    	registerAdClickReceiver();
    	registerChargeReceiver();
    	isSSP = true;
    	new Thread(new Runnable() {
			public void run() {
				Intent intent = new Intent(getContext(), InterstitialView.class);
				intent.putExtra("used_ssp", true);
				intent.putExtra("sspimp", data.getSsp_imp());
				intent.putExtra("dspimp", data.getDsp_imp());
				intent.putExtra("landingurl", data.getLanding_url());
				intent.putExtra("dspclick", data.getDsp_click());
				intent.putExtra("sspclick", data.getSsp_click());
				intent.putExtra("chksspclick", data.getChk_ssp_click());
				intent.putExtra("mediatype", mediatype);
				intent.putExtra("width", Integer.valueOf(data.getWidth()));
				intent.putExtra("height", Integer.valueOf(data.getHeight()));
				if(data.getAd_pd_attr() != null && data.getAd_pd_attr().trim().length() > 0) {
					 intent.putExtra("product_attr", data.getAd_pd_attr());
				}
				
				if(data.getBg_color() != null && data.getBg_color().trim().length() > 0) {
					 intent.putExtra("bgcolor", data.getBg_color());
				}
				// Forces view style 1 for SSP ads; the value stays set for later requests.
				setViewStyle(1);

				requestInterstitialView(intent, viewinfo);
			}
		}).start();


    }

    /**
     * 전면 webview 표출 이벤트 발생 호출
     * @param intent
     * @param viewinfo
     */
    private void requestInterstitialView(Intent intent, String viewinfo) {
    	// Extras common to both paths are added here; response_time must parse as an integer when
    	// present.
    	intent.putExtra("closePostion", getClosePostion()); // 전면 상대적 위치
    	if(adbean.getResponse_time() != null && adbean.getResponse_time().trim().length() > 0) {
    		intent.putExtra("response_time", Integer.valueOf(adbean.getResponse_time()));
    	}

		intent.putExtra("autoFinish", autoFinish);
		intent.putExtra("viewinfo", viewinfo);
		intent.putExtra("isdialog", getViewStyle());

		// NEW_TASK lets the start work from a non-Activity context; CLEAR_TOP and SINGLE_TOP reuse
		// an existing InterstitialView instead of stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		mContext.startActivity(intent);
    }

    /**
     * Publisher, media, Section 정보 입력
     * @param publisher
     * @param media
     * @param section
     */
    public void setAdViewCode(String publisher, String media, String section){
		// Codes are stored at once; the image directory is built on a background thread, so dir
		// stays null until that thread runs.
		a_publisher = publisher;
		a_media = media;		
		a_section = section;

		new Thread(new Runnable() {		
			@Override
			public void run() {
	    		// 광고 이미지를 저장할 경로를 설정
	    		dir 		= 	mContext.getFilesDir().getAbsolutePath() + "/" +	MEZZO_DIRECTORY	+	a_publisher+"/"+a_media+"/"+a_section+"/"+"inter"+"/"+MEZZO_IMAGE;
	    		
	    		File dir_img 						= 	new File(dir);
	    		if(!dir_img.exists()) dir_img.mkdirs();

			}
		}).start();

	}

	/**
	 * 전면 배너 리스너 등록
	 * @param adListener
	 */
    public void setAdListener(AdListener adListener){
    	// A null listener is ignored, so once set the listener cannot be cleared through this
    	// method.
    	if(adListener != null) {
    		this.adListener	= adListener;
    	}
    }

    /**
     * 전면 배너 리스너 반환
     * @return
     */
    public AdListener getAdListener(){
		return adListener;
	}

    public String getUserAge() {
		return mUserAge;
	}

	public void setUserAge(String mUserAge) {
		this.mUserAge = mUserAge;
	}

	public String getUserGender() {
		return mUserGender;
	}

	public void setUserGender(String mUserGender) {
		this.mUserGender = mUserGender;
	}

	/**
	 * Account 기본값은 "" ,입력시 입력값이 전달된다. 
	 * @param account
	 */
	public void setAccount(String account)
	{
		mUserAccount = account;
	}
	
	/**
	 * e-mail 기본값은 "" ,입력시 입력값이 전달된다. 
	 * @param email
	 */
	public void setEmail(String email)
	{
		mUserMail	= email;
	}

	/**
	 * 실시간 위치측정 사용
	 *
	 * @param flag(사용:true,   미사용 : false)
	 */
	public void setLoaction(final boolean flag) {

		// Stores "1" or "0" under the "Loaction" preference on a background thread.
		new Thread(new Runnable() {
			public void run() {
		    	String gps = "";
		    	if(flag) {
					gps = "1";
				} else {
					gps = "0";
				}
				ShareUtil.getInstance().savePreferences(mContext, "Loaction","Loaction", gps);
			}
		}).start();

	}
	
	/**
	 * 패키지정보 사용
	 * 
	 * @param b(사용:true,   미사용 : false)
	 */
	public void setPakageInfo(final boolean b) {

		// Stores "1" or "0" under the "Pakage" preference on a background thread.
		new Thread(new Runnable() {
			public void run() {
				String pakage = "";
				if(b) {
					pakage = "1";
				} else {
					pakage = "0";
				}
				ShareUtil.getInstance().savePreferences(mContext, "Pakage","Pakage", pakage);
			}
		}).start();
	}
	
	public String getAccount() {
		return mUserAccount;
	}

	public String getMail() {
		return mUserMail;
	}


	/**
	 * SSP : 전면 배너 이미지 저장
	 * @param url
	 * @param fileName
	 * @param imageSaveHandler
	 */
	private void requestImageFileSave(final String url, final String fileName, final Handler imageSaveHandler)
	{
		// If either string fails stringCheck or the list in adbean is empty, no download starts
		// and the handler is not called.
		if(ShareUtil.getInstance().stringCheck(url) && ShareUtil.getInstance().stringCheck(fileName)) {
			if(adbean.getListInterAD().size() > 0) {
				// The directory is rebuilt from the codes here rather than taken from dir, and
				// created if missing.
				final String tmp = mContext.getFilesDir().getAbsolutePath() + "//mezzo/"+a_publisher+"/"+a_media+"/"+a_section+"/inter/image";

				File file = new File(tmp);
				if(!file.exists()) file.mkdirs();

				new Thread(new Runnable()
				{
					@Override
					public void run() {
						// The first entry's end time, or "" when absent, goes to the image save
						// call.
						DataMutiInterAD buff = adbean.getListInterAD().get(0);
						String endTime = "";
						if(buff.getEnd_datetime() != null && 	!"".equals(buff.getEnd_datetime())) {
							endTime = buff.getEnd_datetime();
						}
						MZUtils.ImageFileSave(getContext(), url, fileName, imageSaveHandler,tmp, endTime);
					}
				}).start();

			}
		}
	}


	/**
	 * AdInterstitialView Dialog style
	 */
	public int getViewStyle() {
		return viewStyle;
	}

	public void setViewStyle(int viewStyle) {
		this.viewStyle = viewStyle;
	}
	
	/**
	 * A non-blank close_location must be numeric or parseInt throws; its value replaces the stored
	 * position.
	 */
	public int getClosePostion()
	{
		if(adbean.getClose_location() != null && adbean.getClose_location().trim().length() > 0 ) {
			closePostion = Integer.parseInt(adbean.getClose_location());
		}
		return closePostion;
	}
	
	/**
	 * inter Dilaog close callback
	 */
	private void onInterClose()
	{
		// Called for the close event of the finish broadcast.
		if(getAdListener() != null) {
			getAdListener().onInterClose(this);
		}
	}

	/**
	 * 스토어 url
	 * @return
	 */

	public String getStoreurl() {
		return storeurl;
	}


	/**
	 * 스토어 url
	 * 
	 * @param storeurl
	 */
	public void setStoreurl(String storeurl) {
		this.storeurl = storeurl;
	}

	/**
	 * 
	 * @param agelevel
	 */
	public void setUserAgeLevel(String agelevel) {
		this.agelevel = agelevel;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}


	/**
	 * 광고 클릭시 콜백
	 */
	private void onAdClick() {
		// The click is reported twice: as AD_ADCLICK through onFailedToReceive, then through
		// onAdClick.
		onFailedToReceive(AD_ADCLICK);
		if(getAdListener() != null) {
			getAdListener().onAdClick(this);
		}
	}
	
	public void setExternal(String external) {
		this.external = external;
	}


	/**
	 * Read when receivers react to clicks and errors, and passed to the activity as the autoFinish
	 * extra.
	 */
	public void setAutoFinish(boolean autofinish) {
		this.autoFinish = autofinish;
	}
}
