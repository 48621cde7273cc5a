/*
 * Banner ad view that fetches an ad, shows it either as a decoded image inside two flip containers
 * or inside a WebView, reports impressions, viewability and clicks, and reloads itself on a timer.
 * After setAdViewCode or the XML attributes build the reload runnable and StartService posts it,
 * each run requests a banner; the reply either leads to an SSP request or to the banner's own
 * creative, which is cached under the app's files directory and decoded on worker threads before
 * main-thread handlers size, show and flip it. Shared state ties the stages together: adbean, the
 * static CURRENTSSP flag, currentSSPData, and the viewability and OM objects. SetRotateTimer
 * re-posts the runnable to start the next cycle. Status codes, including success and clicks, reach
 * the host through AdListener.onFailedToReceive.
 */
package com.dorretec.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorretec.android.network.ParamManager;
import com.dorretec.android.network.UrlManager;
import com.dorretec.android.share.AdInfoKey;
import com.dorretec.android.share.InterBannerKey;
import com.dorretec.android.share.ParcelHelper;
import com.dorretec.android.share.ShareUtil;
import com.mz.common.Flip3dAnimation;
import com.mz.common.MZBtnUtils;
import com.mz.common.MZUtils;
import com.mz.common.MzLog;
import com.mz.common.TraceGPS;
import com.mz.common.listener.AdLinkListener;
import com.mz.common.listener.AdListener;
import com.mz.common.network.Nt;
import com.mz.common.network.data.DataBannerAD;
import com.mz.common.network.data.DataNTBanner;
import com.mz.common.network.data.DataNTSSP;
import com.mz.common.network.request.OnConnectionListener;
import com.mz.common.network.request.RequestBanner;
import com.mz.common.network.request.RequestNTCommon;
import com.mz.common.network.request.RequestSSP;
import com.mz.common.network.request.RequestSimple;
import com.mz.common.om.OMBanner_Native;
import com.mz.common.om.OMBanner_Webview;
import com.mz.common.om.OMCommon;
import com.mz.common.ui.UILoad;
import com.mz.common.utils.AdPreferences;
import com.mz.common.utils.BrowserUtl;
import com.mz.common.utils.DisplayUtil;
import com.mz.common.utils.Viewability;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Implements AdInfoKey and InterBannerKey to use their constants, such as the AD_* status codes
 * and TYPE_* media types, without qualification. The Handler fields built with no Looper argument
 * bind to the thread that constructs the view, so their callbacks run on that thread.
 */
public class AdView extends FrameLayout implements AdInfoKey, InterBannerKey {

	private Context mContext = null;
	private UILoad uiLoad;
	/**
	 * setBaseLayoutParm reads this value; any value other than 1 or 2 also centers the banner.
	 */
	private int mLocationType = 0;// 0 ==>중간 1 ==> 왼쪽 2 ==> 오른쪽
	/**
	 * Latest banner reply, replaced on every successful banner response. Most later stages read
	 * only its first DataBannerAD and call adbean without a null check, so they expect at least
	 * one reply to have arrived.
	 */
	private DataNTBanner adbean = null;
	private Nt nt = null;
	private boolean mIsGPSUse = false;
	/**
	 * Schedules mRunnable, the reload cycle. StartService, SetRotateTimer, EndOperator and
	 * onDestroy all add or remove that same runnable here.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Moves EndOperator and endSSPOperator results from worker threads onto this handler's thread
	 * before any view is touched.
	 */
	private Handler SendMsghandler = new Handler();
	/**
	 * Filled by the worker thread in common(). Until that thread finishes it is empty, and cache
	 * paths built from it are relative.
	 */
	private String CANONICAL_PATH = "";
	/**
	 * Set true by StartService and false by onDestroy; SendRequest ends the cycle instead of
	 * requesting when it is false.
	 */
	private boolean reload = false;
	/**
	 * Chosen per cycle in mRunnable: the image-banner endpoint when media_type is TYPE_IMAGE, the
	 * other endpoint otherwise.
	 */
	private String URL_TAG = "";
	/**
	 * A value of 0 also makes imageTypeBgColorHandler paint the image containers transparent and
	 * makes imageLoadCompleteHandler skip setBackGround.
	 */
	public int nBackStrech = 1; // 0==> 배경 디폴트 컬러 1 ==> 배경 사이즈 맞춤
	/**
	 * Display size in pixels, taken by GetDisplayInfo. imageLoadCompleteHandler uses the smaller
	 * of the two sides as the target width.
	 */
	private int m_displayWith = 0;
	private int m_displayHeight = 0;
	private String a_publisher = "";
	private String a_media = "";
	private String a_section = "";
	private String mUserGender = "";
	private String mUserAge = "";
	private String mUserAccount = "";
	private String mUserMail = "";
	/**
	 * "html" when the view comes from XML and "java" after setAdViewCode. Only the SSP request
	 * sends it; the banner request gets the androidType captured by mRunnable.
	 */
	private String codeType; // adview type
	private String storeurl = "";
	/**
	 * Passed as is to both request parameter builders unless setUserAgeLevel replaces it.
	 */
	private String agelevel = "-1";
	private String keyword = "";
	private String external = "";

	/* Media type */
	private int media_type = 0; // 0 -> html, 1-> image
	/**
	 * When false, mRunnable returns before any network work and is not re-posted, so the view
	 * stays idle without being destroyed.
	 */
	private boolean mfinNetWork = true;
	private Runnable mRunnable = null;
	private AdListener mAdListener = null;

	/**
	 * adview media type check
	 * 
	 * @return 0-> html, 1-> image
	 */
	public int getMedia_type() {
		return media_type;
	}

	public int getM_displayWith() {
		return m_displayWith;
	}

	public int getM_displayHeight() {
		return m_displayHeight;
	}

	public boolean ismIsGPSUse() {
		return mIsGPSUse;
	}

	public String getURL_TAG() {
		return URL_TAG;
	}

	public String getCANONICAL_PATH() {
		return CANONICAL_PATH;
	}

	public boolean isMfinNetWork() {
		return mfinNetWork;
	}

	public Runnable getmRunnable() {
		return mRunnable;
	}

	public RelativeLayout getImage1() {
		return image1;
	}

	public RelativeLayout getImage2() {
		return image2;
	}

	public AdListener getmAdListener() {
		return mAdListener;
	}

	/**
	 * Programmatic constructor. It sets the layout options but does not call init, so
	 * setAdViewCode has to follow before StartService, because only init builds mRunnable.
	 */
	public AdView(Context context, int nBackStretch, int nLocationType, int mediatype) {
		super(context);
		this.media_type = mediatype;
		this.nBackStrech = nBackStretch;
		this.mLocationType = nLocationType;
		common(context);
	}

	/**
	 * XML constructor. It reads codes and options from the styled attributes and finishes with
	 * init("html"). With null attrs only common() runs and the runnable is not built.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		common(context);
		parcel = new ParcelHelper("", mContext);
		if (attrs != null) {
			/* AD VIEW 설정 정보 */
			int styleabletypes[] = parcel.getStyleableArray("com_dorretec_android_view_AdView");
			TypedArray a = getContext().obtainStyledAttributes(attrs, styleabletypes, 0, 0);

			/* Main */
			nBackStrech = a.getInt(parcel.getStyleableId("com_dorretec_android_view_AdView", "backgroundStretch"), 1);
			mLocationType = a.getInt(parcel.getStyleableId("com_dorretec_android_view_AdView", "locationType"), 0);

			/* Login */
			a_publisher = a.getString(parcel.getStyleableId("com_dorretec_android_view_AdView", "publisherCode"));
			a_media = a.getString(parcel.getStyleableId("com_dorretec_android_view_AdView", "mediaCode"));
			a_section = a.getString(parcel.getStyleableId("com_dorretec_android_view_AdView", "sectionCode"));

			/* Option */
			media_type = a.getInt(parcel.getStyleableId("com_dorretec_android_view_AdView", "mediaType"), 0);
			storeurl = a.getString(parcel.getStyleableId("com_dorretec_android_view_AdView", "storeurl"));

			/* Init */
			init("html");
			// Recycled only after every attribute has been read, because the TypedArray can't be
			// used after recycle.
			a.recycle();
		} else {
			MzLog.d("attrs is null");
		}
	}

	/**
	 * Single path for status codes to the host. It is used for success (AD_SUCCESS) and clicks
	 * (AD_ADCLICK) as well as for errors. A code other than 0 first destroys the viewability
	 * tracker, so a pending viewability impression for the current creative is dropped. Without a
	 * listener the code is only logged.
	 */
	private void onFailedToReceive(int nError) {

		MzLog.d("onFailedToReceive : " + nError);

		if (nError != 0) {
			if (viewability != null) {
				viewability.destroy();
				viewability = null;
			}
		}

		if (mAdListener != null) {
			mAdListener.onFailedToReceive(this, nError);
		} else {
			MzLog.d("mAdListner is null");
		}
	}

	@SuppressLint("HandlerLeak")
	private void common(final Context ctx) {
		mContext = ctx;
		uiLoad = new UILoad();

		// Created on the constructing thread, so the location lookup below runs there, and only
		// after the worker has set mIsGPSUse.
		final Handler commonHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				if (mIsGPSUse) {
					TraceGPS.GetDeviceLocation(mContext);
				}
				super.dispatchMessage(msg);
			}
		};

		new Thread(new Runnable() {

			@Override
			public void run() {

				String InfoLocation = ShareUtil.getInstance().getIsGPS(ctx);

				// Only the exact value "1" enables GPS; null or any other value leaves it false.
				if (InfoLocation != null && "1".equals(InfoLocation)) {
					mIsGPSUse = true;
				}

				try {
					CANONICAL_PATH = mContext.getFilesDir().getCanonicalPath();

				} catch (Exception e) {
					if (MzLog.ISLOG) {
						e.printStackTrace();
					}
				}
				commonHandler.sendEmptyMessage(0);
			}
		}).start();

	}

	/**
	 * Records the code type, refreshes the display size and rebuilds the reload runnable with
	 * network use on.
	 */
	private void init(String androidType) {
		codeType = androidType;
		GetDisplayInfo();
		Initalize(true, androidType);
	}

	/**
	 * Reads the default display size in pixels at call time, so the orientation at that moment
	 * decides which value is the width.
	 */
	public void GetDisplayInfo() {

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		m_displayWith = display.getWidth();
		m_displayHeight = display.getHeight();

	}

	/**
	 * Stores the three codes and rebuilds mRunnable through init. The runnable reads the codes
	 * when it runs, so new codes apply from the next cycle.
	 */
	public void setAdViewCode(String publisherCode, String mediaCode, String sectionCode) {
		this.a_publisher = publisherCode;
		this.a_media = mediaCode;
		this.a_section = sectionCode;

		init("java");
	}

	public void setUserAge(String age) {
		this.mUserAge = age;
	}

	public void setUserGender(String gender) {
		this.mUserGender = gender;
	}

	public String getUserAge() {
		return mUserAge;
	}

	public String getUserGender() {
		return mUserGender;
	}

	/**
	 * A null listener is ignored, so this can't be used to clear a listener that was set earlier.
	 */
	public void setAdListener(AdListener aL) {
		if (aL != null) {
			mAdListener = aL;
		}
	}

	/**
	 * Chooses between the two-face flip display and a single image view. It has to be set before
	 * the first image loads, because the containers are created on that first load.
	 */
	public void isAnimateImageBanner(boolean bAnimateBanner) {
		bAnimate = bAnimateBanner;
	}

	/**
	 * Returns a new random UUID on every call; nothing is stored.
	 */
	public String getUUIDKey() {
		return UUID.randomUUID().toString();
	}

	public String getA_publisher() {
		return a_publisher;
	}

	public String getA_media() {
		return a_media;
	}

	public String getA_section() {
		return a_section;
	}

	/**
	 * Resets the two flip containers and isCall, then builds the runnable that one ad cycle runs.
	 * The runnable destroys the cycle if StopService cleared isCall. It reports AD_BACKGROUND_CALL
	 * and stops when the app isn't in the foreground, and reports NETWORK_ERROR when offline.
	 * Otherwise it picks the endpoint by media type, waits for the advertising id, registers the
	 * codes through ShareUtil and only then calls SendRequest.
	 */
	public void Initalize(boolean bfinNetWork, final String androidType) {

		mfinNetWork = bfinNetWork;

		image1 = new RelativeLayout(mContext);
		image2 = new RelativeLayout(mContext);
		isCall = false;
		mRunnable = new Runnable() {
			@Override
			public void run() {

				// Cleared at the start of every cycle, so impression callbacks for the old
				// creative are ignored until the new one is shown.
				isVisible = false;
				if (!isCall) {
					MzLog.d("외부 isCall = false으로 정지");
					onDestroy();
					return;
				}

				if (!mfinNetWork) {
					return;
				}
				if (!MZUtils.isForeground(mContext)) {
					onFailedToReceive(AD_BACKGROUND_CALL);
					MzLog.d("\ube44\uc815\uc0c1!!!!!!!!!!!!!");
					onDestroy();
					return;
				}

				if (MZUtils.isOnline(mContext)) {
					MzLog.log("Initalize");
					// A tracker left from the previous creative is dropped before the new request,
					// so its impression can't be credited to the next ad.
					if (viewability != null) {
						viewability.destroy();
						viewability = null;
					}

					if (media_type == TYPE_IMAGE) {
						URL_TAG = UrlManager.getInstance().urlImgBanner(mContext);
					} else {
						URL_TAG = UrlManager.getInstance().urlReachBanner(mContext);
					}
					// This chain is asynchronous: SendRequest runs only from AdViewCodeComplete,
					// whose flag becomes adInterval. A registration error maps TIMEOUT to
					// AD_TIMEOUT and anything else to AD_SERVER_ERROR, and nothing reschedules the
					// runnable after that.
					ShareUtil.getInstance().getAdvertisingIdForResult(new Handler(), AdView.this.getContext(),
							new ShareUtil.OnAdvertisingIdListener() {
								@Override
								public void onAdvertisingId(String adid) {
									ShareUtil.getInstance().setAdViewCode(mContext, a_publisher, a_media, a_section, media_type, androidType,
											new ShareUtil.AdViewCodeCompleteListener() {
												@Override
												public void AdViewCodeComplete(boolean bInterval) {

													adInterval = bInterval;

													// 광고 받는 부분
													SendRequest(URL_TAG, androidType);
												}

												@Override
												public void AdViewCodeError(RequestNTCommon.CONNECTION _enmConnetion) {

													if (_enmConnetion == RequestNTCommon.CONNECTION.TIMEOUT) {
														onFailedToReceive(AD_TIMEOUT);
													} else {
														onFailedToReceive(AD_SERVER_ERROR);
													}

												}
											});

								}
							});
				} else {
					onFailedToReceive(NETWORK_ERROR);
					if (mHandler != null) // Timer Thread 종료
						mHandler.removeCallbacks(mRunnable);
				}
			}
		};
	}

	/**
	 * Builds the banner URL on a worker thread and sends it from a handler on the calling thread.
	 * On the first request after StartService (isFirst true), a false adInterval reports
	 * AD_INTERVAL and ends the cycle; later rotations skip that check. If reload is false, as
	 * after onDestroy, the runnable is removed and nothing is sent.
	 */
	public void SendRequest(final String url, final String androidType) {

		if (isFirst && !adInterval) {
			onFailedToReceive(AD_INTERVAL);
			return;
		}
		isFirst = false;

		if (!reload) {
			mHandler.removeCallbacks(mRunnable);
			return;
		}

		// Each request creates a new Nt and RequestBanner and stores the Nt in nt, so a later
		// onDestroy cancels only this latest one. The reply goes to bannerConnectionListener.
		final Handler handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				nt = new Nt(AdView.this.getContext(), new Handler(), false, false);
				nt.setProgressbarListener(progressbarListener);
				RequestBanner banner = new RequestBanner(AdView.this.getContext(), String.valueOf(msg.obj), null);
				banner.setConnectionListener(bannerConnectionListener);
				nt.request(banner);

				super.dispatchMessage(msg);
			}
		};
		final Handler finishHandler = new Handler() {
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
					MzLog.d("\u2605\u2605\u2605\u2605\u2605\u2605\u2605Banner");
					Message msg = new Message();
					// getWidth and getHeight give the view's laid-out size when the worker runs.
					// Before the first layout both are 0, and "0" is passed for them.
					msg.obj = url
							+ new ParamManager(mContext).getParamBanner(mUserAge, mUserMail, mUserAccount, mUserGender, a_publisher, a_media,
									a_section, String.valueOf(media_type), androidType, String.valueOf(getWidth()), String.valueOf(getHeight()),
									storeurl, agelevel, keyword, external);

					handler.sendMessage(msg);
				} catch (Exception e) {
					if (MzLog.ISLOG) {
						e.printStackTrace();
					}

					// If building the parameters throws, the failure is reported as
					// AD_SERVER_ERROR on the handler's thread and the cycle ends.
					finishHandler.sendEmptyMessage(0);
				}

			}
		}).start();

	}

	/**
	 * Returns the current background stretches 0 - image 1 - stretch
	 * 
	 * @see #getnBackStrech()
	 * @return Mplus Ad background stretch check
	 */

	public int getnBackStrech() {
		return nBackStrech;
	}

	/**
	 * Set the current background stretches if you want ; 0 - image 1 -
	 * stretches
	 * 
	 * @see #setnBackStrech(int)
	 * @param nBackStrech
	 *            - if set background stretches 0 -> image 1 -> stretchs
	 */
	public void setnBackStrech(int nBackStrech) {
		this.nBackStrech = nBackStrech;
	}

	/**
	 * Saves the location setting
	 * 
	 * @see #setLoaction(boolean)
	 * @param enabled
	 *            - true -> "1", false -> "0"
	 */

	public void setLoaction(final boolean enabled) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String saveInfo;
				saveInfo = (enabled ? "1" : "0");
				ShareUtil.getInstance().savePreferences(mContext, "Loaction", "Loaction", saveInfo);
			}
		}).start();

	}

	/**
	 * Saves the package info setting
	 * 
	 * @see #setPakageInfo(boolean)
	 * @param enabled
	 *            - true -> "1", false -> "0"
	 */
	public void setPakageInfo(final boolean enabled) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String saveInfo;
				saveInfo = (enabled ? "1" : "0");
				ShareUtil.getInstance().savePreferences(mContext, "Pakage", "Pakage", saveInfo);
			}
		}).start();
	}

	public void setAccount(String Account) {
		this.mUserAccount = Account;
	}

	public void setEmail(String Email) {
		this.mUserMail = Email;
	}

	public String getAccount() {
		return mUserAccount;
	}

	public String getMail() {
		return mUserMail;
	}

	/**
	 * Clearing isCall matters because a runnable that is already queued checks it and destroys the
	 * cycle instead of requesting.
	 */
	public void StopService() {

		ShareUtil.getInstance().version(mContext, "외부 호출 띠배너 정지");
		isCall = false;
		onDestroy();

	}

	/**
	 * Ends the current ad cycle without removing child views. It cancels the pending Nt unless a
	 * landing is under way (isLandingGo), removes the reload runnable, stops GPS tracing when
	 * enabled, and ends the OM session and the viewability tracker. It then clears the visible,
	 * landing and reload flags. Because reload becomes false, a SendRequest still in flight stops,
	 * and only StartService sets reload again.
	 */
	private void onDestroy() {

		if (!isLandingGo && nt != null) {
			nt.cancel(true);
		}

		if (mHandler != null) {
			mHandler.removeCallbacks(getmRunnable());

			if (mIsGPSUse) {
				TraceGPS.GpsTraceStop(); // GPS SERVICE STOP
			}
		}

		if (omBanner != null) {
			omBanner.sessionFinish();
			omBanner = null;
		}

		MzLog.log("onDestroy");

		if (viewability != null) {
			viewability.destroy();
			viewability = null;
		}

		isLandingGo = false;
		isVisible = false;
		reload = false;

	}

	/**
	 * Restarts viewability measurement when the host regains focus or resumes. This happens only
	 * for a non-SSP ad that is visible, whose first banner has a positive viewability time and a
	 * non-empty impression URL, and only while a tracker still exists. requestViewability clears
	 * that URL after sending, so once the impression has gone out this returns early.
	 */
	private void visibleCheck() {

		if (CURRENTSSP != "n") {
			return;
		}

		if (!isVisible) {
			return;
		}

		if (adbean == null) {
			return;
		}

		if (adbean.getListBannerAD() == null || adbean.getListBannerAD().size() <= 0) {
			return;
		}

		DataBannerAD data = adbean.getListBannerAD().get(0);

		if (data.getViewability_time() <= 0) {
			return;
		}

		if (data.getViewability_imp_api() == null || "".equals(data.getViewability_imp_api())) {
			return;
		}

		if (viewability != null) {
			// The creative is already loaded at this point, so the loading time is reset to 0
			// before the visible-percentage check starts.
			viewability.setViewLoadingTime(0);
			if (data.getViewability_time() > 0) {
				viewability.setImpressionCheckTime(data.getViewability_time());
			}
			ShareUtil.getInstance().version(mContext, "banner mzva");
			viewability.getViewPercentCheck();
		}

	}

	/**
	 * Public hook that reruns visibleCheck when the hosting screen resumes.
	 */
	public void onResume() {
		visibleCheck();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (hasWindowFocus) {
			visibleCheck();
		}
	}

	@SuppressLint("HandlerLeak")
	public void StartService() {

		isVisible = false;
		ShareUtil.getInstance().version(mContext, "외부요청 띠배너 시작");

		if (!MZUtils.isForeground(mContext)) {
			onFailedToReceive(AD_BACKGROUND_CALL);
			return;
		}

		final Handler adViewHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {

				// The worker passes the result of AdPreferences.exist as a Boolean in msg.obj.
				boolean checkCount = (Boolean) msg.obj;
				isCall = true;

				if (checkCount) {
					if (mHandler != null) {

						mHandler.removeCallbacks(mRunnable);
						mHandler.postDelayed(mRunnable, 100);
					}
				} else {
					ShareUtil.getInstance().getAdvertisingId(mContext);

					if (mHandler != null) {
						mHandler.removeCallbacks(mRunnable);
						mHandler.postDelayed(mRunnable, 100);
					}
				}
				// These flags are set on this thread before the 100 ms delay runs out, so
				// SendRequest sees reload true and applies the interval check once.
				isLandingGo = false;
				reload = true;
				isFirst = true;
				super.dispatchMessage(msg);
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {

				final Message msg = new Message();
				msg.obj = new AdPreferences(mContext).exist("ad_id");
				adViewHandler.sendMessage(msg);

			}
		}).start();

	}

	/**
	 * adInterval starts true, so a first request passes unless ShareUtil reports false. isFirst
	 * marks the first request after StartService, the only one that checks the interval.
	 */
	private boolean adInterval = true;
	private boolean isFirst = false;

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
	}

	/**
	 * Recycles the bitmaps held by the flip views. The second call finds rotationImgBitmap already
	 * null. Recycled bitmaps can't be drawn, so the view should not be shown again after this.
	 */
	public void finalizeAdView() {

		if (mrelayout1 != null)
			mrelayout1.finalizeSDKView();
		if (mrelayout2 != null)
			mrelayout2.finalizeSDKView();
	}

	/**
	 * Ignores null or empty names; otherwise it fetches the image in the background through
	 * getReloadImage.
	 */
	protected void Reload_ImageRequest(String strFileName) {
		if (strFileName != null && strFileName.length() > 0) {
			getReloadImage(strFileName);
		}
	}

	/**
	 * Cache layout: CANONICAL_PATH + MEZZO_DIRECTORY + publisher/media/section + MEZZO_IMAGE, so
	 * each code triple has its own folder.
	 */
	private static final String MEZZO_DIRECTORY = "/mezzo/";
	private static final String MEZZO_IMAGE = "image";

	// 받아온 URL의 이미지를 로컬 파일로 저장하는 부분
	public void ImageFileSave(String sURL, String szFileStore, boolean isSsp) {

		if (!isSsp && adbean != null && getMedia_type() == TYPE_HTML) {
			return;
		}

		if (sURL == null || sURL.length() <= 0) {
			return;
		}

		szFileStore = szFileStore.trim();

		String path = CANONICAL_PATH + MEZZO_DIRECTORY + a_publisher + "/" + a_media + "/" + a_section + "/" + MEZZO_IMAGE;

		// Stops when the name resolves outside the folder; for example, a name "../x.png"
		// canonicalizes to the parent folder and fails the prefix check.
		if (!isInsideDirectory(new File(path), new File(path, szFileStore))) {
			return;
		}

		boolean isExist = false;
		File f = new File(path);
		File[] arrFileLists = f.listFiles();
		if (arrFileLists != null) {
			for (int i = 0; i < arrFileLists.length; i++) {

				// Expired files are deleted while the listing is scanned and dropped from it, so a
				// deleted file is downloaded again.
				if (ImgDelAfterDateCheck(arrFileLists[i].getName()) == true) {
					File file = new File(path, arrFileLists[i].getName());
					file.delete();
					arrFileLists[i] = null;
				}

				if (arrFileLists[i] != null) {
					// Names are compared case-insensitively, so a cached "AD.PNG" counts as
					// "ad.png" and nothing is downloaded.
					if (arrFileLists[i].getName().equalsIgnoreCase(szFileStore)) {
						isExist = true;
						break;
					}
				}
			}
		}

		if (isExist) {
			return;
		}

		try {
			URL url = new URL(sURL);
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("User-Agent", ShareUtil.getInstance().getDeviceHeader());
			// A 4 s connect timeout and a 3 s read timeout bound the worker thread; a timeout
			// throws and lands in the catch below.
			conn.setConnectTimeout(4000);
			conn.setReadTimeout(3000);
			InputStream in = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(in, IO_BUFFER_SIZE);

			// The whole body is buffered in memory and written only after the copy succeeds, so a
			// read that fails partway leaves no partial file in the cache.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			BufferedOutputStream out = new BufferedOutputStream(bos, IO_BUFFER_SIZE);

			copy(bis, out);

			out.flush();

			final byte[] data = bos.toByteArray();

			File dir = new File(path);
			dir.mkdirs();
			File outFile = new File(dir, szFileStore);
			// If the file appeared in the meantime it is kept as it is and no new expiry is
			// recorded.
			if (!outFile.isFile()) {
				outFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(outFile.getAbsolutePath());
				fos.write(data);
				fos.close();
				// The expiry always comes from the first entry of adbean, in both the banner and
				// the SSP path, so adbean must be set here. end_datetime is in seconds. Without it
				// the file expires 7 days from now; for example, now = 1,700,000,000 s gives
				// 1,700,604,800 s.
				if (adbean.getListBannerAD().size() > 0) {
					DataBannerAD subData = adbean.getListBannerAD().get(0);
					if (subData.getEnd_datetime() != null && !"".equals(subData.getEnd_datetime())) {
						SetPreference(szFileStore, subData.getEnd_datetime());
					} else {
						Calendar c = Calendar.getInstance(); // 현재날짜

						c.add(Calendar.DATE, 7); // 7일 더하기

						SetPreference(szFileStore, String.valueOf(c.getTimeInMillis() / 1000));
					}
				}
			}
			bis.close();
			out.close();
		} catch (Exception e) {
			if (MzLog.ISLOG) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 4096-byte chunks for both the buffered streams and copy().
	 */
	private static final int IO_BUFFER_SIZE = 4 * 1024;

	/**
	 * Compares canonical paths with a trailing separator, so ".../image2/a.png" does not pass as
	 * inside ".../image". An IOException while resolving counts as outside.
	 */
	private boolean isInsideDirectory(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Copies in IO_BUFFER_SIZE chunks until read returns -1; flushing and closing are left to the
	 * caller.
	 */
	private void copy(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[IO_BUFFER_SIZE];
		int read;
		while ((read = in.read(b)) != -1) {
			out.write(b, 0, read);
		}
	}

	/**
	 * Passed to the image loaders as the file index (msg.arg2) and returned by
	 * GetPresentImageStatus.
	 */
	private int nFileIdx = 0;

	/** 이미지의 값을 받아서 Rotation 시킴 */

	public void EndOperator() {

		if (adbean != null) {
			String szError = adbean.getError_code();
			if (szError != null && szError.length() > 0) {

				if (adbean.getError_code().equalsIgnoreCase("0")) {
					SendMsghandler.post(updateResults);
				} else {
					if (szError.equalsIgnoreCase("1")) {
						onFailedToReceive(AD_API_TYPE_ERROR);
					} else if (szError.equalsIgnoreCase("2")) {
						onFailedToReceive(AD_APP_ID_ERROR);
					} else if (szError.equalsIgnoreCase("3")) {
						onFailedToReceive(AD_WINDOW_ID_ERROR);
					} else if (szError.equalsIgnoreCase("4")) {
						onFailedToReceive(AD_ID_BAD);
					} else if (szError.equalsIgnoreCase("5")) {
						onFailedToReceive(AD_ID_NO_AD);
					}

					if (mHandler != null)
						mHandler.removeCallbacks(getmRunnable());
				}
			}
		} else {
			onFailedToReceive(AD_ID_NO_AD);
		}

	}

	/**
	 * Only posts to SendMsghandler, so RotationSSPImage runs on that thread after the caller's
	 * current work, not inside it.
	 */
	public void endSSPOperator(final DataNTSSP data, final String img_name) {
		SendMsghandler.post(new Runnable() {
			@Override
			public void run() {

				RotationSSPImage(nFileIdx, data, img_name);
			}
		});
	}

	/**
	 * Tells the listener whether the banner is chargeable: ad type "4" gives false, any other
	 * non-empty type gives true, and a missing type sends nothing.
	 */
	private void chargeableBannerType(DataNTBanner data) {

		if (data == null) {
			return;
		}

		String type = data.getAd_type();
		if (type == null || type.length() <= 0) {
			return;
		}

		if (type.equalsIgnoreCase("4")) {
			chargeable(false);
		} else {
			chargeable(true);
		}

	}

	private void chargeable(boolean state) {
		if (mAdListener != null) {
			mAdListener.onChargeableBannerType(this, state);
		}
	}

	/**
	 * Needs both an image path and an image name. The save and EndOperator run in order on one
	 * worker thread, so the file is on disk before RotationImage tries to load it.
	 */
	private void requestImageFileSave(final DataBannerAD data) {

		if (data == null) {
			return;
		}

		if (!ShareUtil.getInstance().stringCheck(data.getImg_path())) {
			return;
		}

		if (!ShareUtil.getInstance().stringCheck(data.getImg_name())) {
			return;
		}

		Thread MzImageSave = new Thread(new Runnable() {
			@Override
			public void run() {
				ImageFileSave(data.getImg_path(), data.getImg_name().toString(), false);
				EndOperator();
			}
		});
		MzImageSave.start();
	}

	/**
	 * The cache name is the last path segment of the image URL; for example, a path ending in
	 * /img/ad.png is stored as "ad.png". The save and then endSSPOperator run in order on one
	 * worker.
	 */
	private void requestSSPImageFileSave(final DataNTSSP data) {

		if (data == null) {
			return;
		}

		if (!ShareUtil.getInstance().stringCheck(data.getImg_path())) {
			return;
		}

		Thread MzImageSave = new Thread(new Runnable() {
			@Override
			public void run() {
				String[] name = data.getImg_path().split("/");
				String img_name = name[name.length - 1];
				ImageFileSave(data.getImg_path(), img_name, true);
				endSSPOperator(data, img_name);
			}
		});
		MzImageSave.start();
	}

	/**
	 * Runs EndOperator on a worker thread like the image path does; EndOperator itself posts the
	 * display step back.
	 */
	private void requestHTML() {
		Thread MzImageSave = new Thread(new Runnable() {
			@Override
			public void run() {
				// html type notSSP , Success -> success
				EndOperator();
			}
		});
		MzImageSave.start();

	}

	/**
	 * Serves the banner's own creative. HTML goes straight to EndOperator, an image banner with a
	 * path is downloaded first, and a list with no banners reports AD_ID_NO_AD. CURRENTSSP becomes
	 * "n" right after the worker starts, before EndOperator's post can run RotationImage on this
	 * thread.
	 */
	private void requestNotSSp() {

		if (getMedia_type() == TYPE_HTML) {
			requestHTML();
		} else {
			if (adbean.getListBannerAD().size() > 0) {
				DataBannerAD bean = null;

				bean = adbean.getListBannerAD().get(0);

				String imagepath = bean.getImg_path();

				if (imagepath != null && imagepath.length() > 0) {
					requestImageFileSave(bean);
				}

			} else {
				onFailedToReceive(AD_ID_NO_AD);
			}
		}

		CURRENTSSP = "n";
	}

	/**
	 * Static, so it is shared by every AdView in the process. The instance that wrote it last
	 * decides the click routing, background color source and logo visibility for all of them.
	 */
	private static String CURRENTSSP = "n";

	/**
	 * Setting the banner's rotate time to "0" makes SetRotateTimer remove the reload runnable, so
	 * an SSP ad stays on screen without reloading. Image types are downloaded first and reach
	 * RotationSSPImage through endSSPOperator; other types go there directly.
	 */
	private boolean requestDetailSSP(final DataNTSSP data) {

		// The code type must be numeric; a null or non-numeric value makes parseInt throw.
		int ssp_type = Integer.parseInt(data.getCode_type());

		if (adbean != null) {
			adbean.setRotatetime("0");
		}

		switch (ssp_type) {
		case TYPE_IMAGE: // imageType
			if (data.getImg_path() != null && !"".equals(data.getImg_path())) {
				requestSSPImageFileSave(data);
			}
			break;
		default:
			endSSPOperator(data, "");
			break;
		}

		// endSSPOperator only posts, so RotationSSPImage already sees currentSSPData and
		// CURRENTSSP set by these lines.
		currentSSPData = data;
		CURRENTSSP = "y";

		return true;
	}

	/**
	 * SSP fallback rules: an SSP reply with error "0" is shown. Any other SSP reply, or a failed
	 * connection, falls back to the banner's own creative, unless the banner itself reported "5",
	 * which ends with AD_ID_NO_AD. If building the SSP URL throws, the banner creative is used
	 * instead.
	 */
	private void requestUseSSp() {

		final Handler finishHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {

				nt = new Nt(AdView.this.getContext(), new Handler(), true, false);
				nt.setProgressbarListener(progressbarListener);
				RequestSSP ssp = new RequestSSP(AdView.this.getContext(), String.valueOf(msg.obj), null);
				ssp.setConnectionListener(new OnConnectionListener() {
					@Override
					public void onInternetNotSupport(Context context, RequestNTCommon _reqCommon, Message message) {
					}

					@Override
					public void onConnection(Context context, RequestNTCommon.CONNECTION _enmConnection, RequestNTCommon _reqCommon, Message message) {

						if (_enmConnection == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
							DataNTSSP data = (DataNTSSP) _reqCommon.getResult();
							if (data.getError_code().equalsIgnoreCase("0")) {
								requestDetailSSP(data);
							} else {
								if (adbean.getError_code().equalsIgnoreCase("5")) {
									onFailedToReceive(AD_ID_NO_AD);
								} else {
									requestNotSSp();
								}
							}
						} else {
							if (adbean.getError_code().equalsIgnoreCase("5")) {
								onFailedToReceive(AD_ID_NO_AD);
							} else {
								requestNotSSp();
							}
						}
					}
				});
				nt.request(ssp);
				super.dispatchMessage(msg);
			}
		};

		final Handler finishHandler_nonssp = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {

				// html type nonType , Success -> success
				requestNotSSp();
				super.dispatchMessage(msg);
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					MzLog.d("\u2605\u2605\u2605\u2605\u2605\u2605\u2605SSP");
					Message msg = new Message();
					msg.obj = UrlManager.getInstance().urlSSP(getContext())
							+ new ParamManager(AdView.this.getContext()).getParamSSP(mUserAge, mUserMail, mUserAccount, mUserGender, a_publisher,
									a_media, a_section, String.valueOf(media_type), codeType, String.valueOf(getWidth()),
									String.valueOf(getHeight()), storeurl, agelevel, keyword, external);
					// The URL travels in msg.obj to a handler on this view's thread, which creates
					// the Nt and the RequestSSP there.
					finishHandler.sendMessage(msg);
				} catch (Exception e) {
					finishHandler_nonssp.sendEmptyMessage(0);
					if (MzLog.ISLOG) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Static, so the last impression request key is shared across all instances; requestSSPIMP
	 * compares against it.
	 */
	public static String SAVEIMPREQUESTKEY = "";

	/**
	 * Fire-and-log request: msg.obj must be a String label that is used only in log lines, and the
	 * result changes no state. Each call replaces the nt field, so onDestroy can cancel only the
	 * latest request.
	 */
	public void simpleServerapi(final String api, final Message msg) {

		final String act = (String) msg.obj;

		MzLog.d("sendapi -> api type : " + act);
		nt = new Nt(getContext(), new Handler(), false, false);
		nt.setProgressbarListener(progressbarListener);
		RequestSimple simple = new RequestSimple(getContext(), api, msg);
		simple.setConnectionListener(new OnConnectionListener() {
			@Override
			public void onConnection(Context context, RequestNTCommon.CONNECTION _enmConnection, RequestNTCommon _reqCommon, Message message) {

				if (_enmConnection == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
					MzLog.d("sendapi " + act + " : success");
					MzLog.d("sendapi url" + api + " : success");
				} else {
					MzLog.d("sendapi " + act + " : fail");
				}
			}

			@Override
			public void onInternetNotSupport(Context context, RequestNTCommon _reqCommon, Message message) {
				MzLog.d(act + " : onInternetNotSupport");
			}
		});
		nt.request(simple);
	}

	/**
	 * Set by an image load failure and cleared when each rotation starts. While it is true, taps
	 * on the image are consumed without a landing and WebView link taps are ignored.
	 */
	private boolean isErrorState = false;

	/**
	 * Loads a cached banner image on a worker thread and reports through handlers. Success sends
	 * the index message to imageLoadCompleteHandler and then rotationSuccessHandler. A missing or
	 * undecodable file, or an exception, goes to imageLoadFailHandler.
	 */
	private void imageLoadConnectionThread(final String stradfile, final int MediaType, final int FileIdx) {

		try {

			Thread ImageLoadThread = new Thread(new Runnable() {
				@Override
				public void run() {

					boolean isError = true;
					try {

						String imageDir = CANONICAL_PATH + MEZZO_DIRECTORY + a_publisher + "/" + a_media + "/" + a_section + "/" + MEZZO_IMAGE;
						String strFileFullPath = imageDir + "/" + stradfile;
						// The file has to resolve inside the cache folder and exist. Otherwise
						// isError stays true and only the failure handler runs.
						if (isInsideDirectory(new File(imageDir), new File(strFileFullPath)) && new File(strFileFullPath).exists()
								&& !strFileFullPath.equals("")) {
							FileInputStream fis = new FileInputStream(strFileFullPath);
							// rotationImgBitmap is a shared field written here and read by
							// imageLoadCompleteHandler. The message is sent after the assignment,
							// so the handler sees the new bitmap.
							rotationImgBitmap = BitmapFactory.decodeStream(fis);
							if (rotationImgBitmap != null) {
								// 로딩 성공
								Message msg = new Message();
								msg.arg1 = MediaType;
								msg.arg2 = FileIdx;
								imageLoadCompleteHandler.sendMessage(msg);
								isError = false;
							} else {
								// An undecodable file is deleted so that the next cycle downloads
								// it again instead of failing on the same file.
								File file = new File(strFileFullPath);
								file.delete();
							}
							fis.close();
							// The background color is applied only when the file was opened.
							imageTypeBgColorHandler.sendMessage(new Message());
						}
					} catch (Exception e) {
						onFailedToReceive(AD_CREATIVE_ERROR);
						if (MzLog.ISLOG) {
							e.printStackTrace();
						}

					}
					if (isError) {
						imageLoadFailHandler.sendMessage(new Message());
					} else {
						rotationSuccessHandler.sendMessage(new Message());
					}

				}
			});
			ImageLoadThread.start();
		} catch (Exception e) {
			imageLoadFailHandler.sendMessage(new Message());
		}
	}

	/**
	 * SSP variant of the loader. A path outside the cache folder is turned into an IOException and
	 * treated as a failure. The background color handler runs whatever the outcome, and success
	 * goes to rotationSuccessSSLHandler with the SSP data in msg.obj.
	 */
	private void imageLoadSSLConnectionThread(final String img_name, final int MediaType, final int FileIdx, final DataNTSSP data) {

		final String imageDir = CANONICAL_PATH + MEZZO_DIRECTORY + a_publisher + "/" + a_media + "/" + a_section + "/" + MEZZO_IMAGE;
		final String strFileFullPath = imageDir + "/" + img_name;

		try {
			if (!strFileFullPath.equals("")) {
				Thread imageLoadSSLThread = new Thread(new Runnable() {
					@Override
					public void run() {
						boolean isError = true;
						try {
							if (!isInsideDirectory(new File(imageDir), new File(strFileFullPath))) {
								throw new IOException("image path outside of image directory");
							}
							FileInputStream fis = new FileInputStream(strFileFullPath);
							rotationImgBitmap = BitmapFactory.decodeStream(fis);
							if (rotationImgBitmap != null) {
								// 로딩 성공
								Message msg = new Message();
								msg.arg1 = MediaType;
								msg.arg2 = FileIdx;
								imageLoadCompleteHandler.sendMessage(msg);
								isError = false;
							} else {
								File file = new File(strFileFullPath);
								file.delete();
							}
							fis.close();
						} catch (Exception e) {
							if (MzLog.ISLOG) {
								e.printStackTrace();
							}
						}
						imageTypeBgColorHandler.sendMessage(new Message());
						if (isError) {
							imageLoadFailHandler.sendMessage(new Message());
						} else {
							Message msg = new Message();
							msg.obj = data;
							rotationSuccessSSLHandler.sendMessage(msg);
						}
					}
				});
				imageLoadSSLThread.start();
			}
		} catch (Exception e) {
			imageLoadFailHandler.sendMessage(new Message());

		}
	}

	public static String SAVEREQUESTKEY = "";

	/**
	 * Main-thread display step for SSP ads. The image type shows the flip containers and loads the
	 * cached file. Other types use one SDKWebView, created on first use and reused later. Code
	 * type 2 loads adm markup; otherwise HTML markup is loaded when present, else the image path
	 * is loaded as a URL. For web types success is reported as soon as loading starts, not when
	 * the page finishes.
	 */
	private void RotationSSPImage(int nIndex, final DataNTSSP data, String img_name) {

		isErrorState = false;

		// An empty code type returns without any status, so the listener hears nothing for that
		// reply.
		if (data.getCode_type() == null || data.getCode_type().length() <= 0) {
			return;
		}

		int codeType = Integer.parseInt(data.getCode_type());

		switch (codeType) {
		case TYPE_IMAGE: // imageType
			if (mSdkWebView != null) {
				mSdkWebView.setVisibility(View.GONE);
			}
			if (mrelayout1 != null) {
				mrelayout1.setVisibility(View.VISIBLE);
			}
			if (mrelayout2 != null) {
				mrelayout2.setVisibility(View.VISIBLE);
			}

			imageLoadSSLConnectionThread(img_name, getMedia_type(), nIndex, data);
			break;
		default:

			if (mSdkWebView != null) {
				mSdkWebView.setVisibility(View.VISIBLE);
			}

			if (mrelayout1 != null) {
				mrelayout1.setVisibility(View.GONE);
			}
			if (mrelayout2 != null) {
				mrelayout2.setVisibility(View.GONE);
			}

			// The first web-type SSP ad creates the view and adds it full size. Later ads swap the
			// listener, the background and the content of the existing view.
			if (mSdkWebView == null) {
				if (2 == codeType) {
					mSdkWebView = new SDKWebView(mContext, data.getAdm(), false, data.getBg_color(), new OnSSPAdmListener() {
						@Override
						public void onSSpAdmState(SSPAdmState state) {
							if (state == SSPAdmState.VIEW) {
								requestSSPIMP(data, "TYPE_SSP_ADM ssp imp");
							} else if (state == SSPAdmState.CLICK) {
								requestSSPClick(data);
							}
						}
					});
				} else {
					if (data.getHtml() != null && data.getHtml().length() > 0) {
						mSdkWebView = new SDKWebView(mContext, data.getHtml(), false, data.getBg_color(), new OnSSPAdmListener() {
							@Override
							public void onSSpAdmState(SSPAdmState state) {
								if (state == SSPAdmState.VIEW) {
									requestSSPIMP(data, "TYPE_SSP_ADM ELSE ssp imp");
								} else if (state == SSPAdmState.CLICK) {
									requestSSPClick(data);
								}
							}
						});
					} else {
						// Loading a plain URL passes no listener, so no VIEW or CLICK state is
						// reported for this case.
						mSdkWebView = new SDKWebView(mContext, data.getImg_path(), true, data.getBg_color(), null);
					}

				}

				mSdkWebView.setLayoutParams(new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
						android.widget.RelativeLayout.LayoutParams.MATCH_PARENT));
				this.addView(mSdkWebView);
			} else {
				if (2 == codeType) {
					mSdkWebView.setOnSSPAdmListener(new OnSSPAdmListener() {
						@Override
						public void onSSpAdmState(SSPAdmState state) {
							if (state == SSPAdmState.VIEW) {
								requestSSPIMP(data, "TYPE_SSP_ADM 2 ssp imp");
							} else if (state == SSPAdmState.CLICK) {
								requestSSPClick(data);
							}
						}
					});
					mSdkWebView.changeBackgroundColor(data.getBg_color());
					mSdkWebView.changeURL(data.getAdm(), false);
				} else {
					if (data.getHtml() != null && data.getHtml().length() > 0) {
						mSdkWebView.setOnSSPAdmListener(new OnSSPAdmListener() {
							@Override
							public void onSSpAdmState(SSPAdmState state) {
								if (state == SSPAdmState.VIEW) {
									requestSSPIMP(data, "TYPE_SSP_ADM ELSE 2 ssp imp");
								} else if (state == SSPAdmState.CLICK) {
									requestSSPClick(data);
								}
							}
						});
						mSdkWebView.changeBackgroundColor(data.getBg_color());
						mSdkWebView.changeURL(data.getHtml(), false);
					} else {
						mSdkWebView.setOnSSPAdmListener(null);
						mSdkWebView.changeBackgroundColor(data.getBg_color());
						mSdkWebView.changeURL(data.getImg_path(), true);
					}
				}
			}

			if (mrelayout1 != null) {
				mrelayout1.setVisibility(View.GONE);
			}
			if (mrelayout2 != null) {
				mrelayout2.setVisibility(View.GONE);
			}

			// Success is reported before the page has loaded; a later load error still calls
			// onDestroy and reports AD_CREATIVE_ERROR.
			onFailedToReceive(AD_SUCCESS);
			Message msg = new Message();
			isVisible = true;
			msg.obj = data;
			rotationSuccessSSLHandler.sendMessage(msg);

			break;
		}
	}

	/**
	 * Sends the SSP click once. An empty click URL, a data object already marked YES, or a request
	 * key equal to the last successful one all skip the call. The flag and key are recorded only
	 * on NETWORK_SUCCESS, so a failed send can be retried by the next tap; for example, after key
	 * k1 succeeds, a second tap on k1 returns.
	 */
	private void requestSSPClick(final DataNTSSP data) {

		if (data == null) {
			return;
		}

		if (data.getSsp_click() == null || "".equals(data.getSsp_click())) {
			MzLog.d("sendapi -->" + data.getSsp_click() + " : 이미 보냈음 안보냄");
			return;
		}

		if (DataNTSSP.SSPCLICK.YES.equals(data.getChk_ssp_click())) { // 이미 클릭 api를 보낸적 있으면
			return;
		}

		Uri uri = Uri.parse(data.getSsp_click());
		final String request_key = uri.getQueryParameter("i_request_key");
		MzLog.d("SAVEREQUESTKEY -->" + SAVEREQUESTKEY + " : request");
		MzLog.d("request_key -->" + request_key + " : request");
		if (SAVEREQUESTKEY.equals(request_key)) { // 이미 클릭 api를 보낸적 이 있는 클릭 api키면
			return;
		}

		MzLog.d("sendapi -->" + data.getSsp_click() + " : request");

		nt = new Nt(getContext(), new Handler(), false, false);
		nt.setProgressbarListener(progressbarListener);
		RequestSimple simple = new RequestSimple(getContext(), data.getSsp_click(), null);
		simple.setConnectionListener(new OnConnectionListener() {
			@Override
			public void onConnection(Context context, RequestNTCommon.CONNECTION _enmConnection, RequestNTCommon _reqCommon, Message message) {

				if (_enmConnection == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
					MzLog.d("sendapi -->" + data.getSsp_click() + " : success");
					data.setChk_ssp_click(DataNTSSP.SSPCLICK.YES); // 이미 클릭 한번 보냈음 체크
					SAVEREQUESTKEY = request_key;
					MzLog.d("sendapi -->" + "request_key : " + request_key + data.getSsp_click() + " : success");
				} else {
					MzLog.d("sendapi -->" + data.getSsp_click() + " : fail");
				}
			}

			@Override
			public void onInternetNotSupport(Context context, RequestNTCommon _reqCommon, Message message) {
				MzLog.d("sendapi -->" + data.getSsp_click() + " : onInternetNotSupport");
			}
		});
		nt.request(simple);
	}

	/**
	 * Sends the SSP impression once per request key. A URL whose i_request_key equals the stored
	 * one is skipped; for example, two rotations that both serve key k1 send one impression. The
	 * key is stored and ssp_imp cleared after every attempt, so later calls for the same data
	 * object return at the empty check. Exceptions are swallowed.
	 */
	private void requestSSPIMP(final DataNTSSP data, final String act) {

		try {

			if (data.getSsp_imp() == null || "".equals(data.getSsp_imp())) {
				return;
			}

			Uri uri = Uri.parse(data.getSsp_imp());
			final String request_key = uri.getQueryParameter("i_request_key");
			MzLog.d("\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605");
			MzLog.d("★ SAVEIMPREQUESTKEY : " + SAVEIMPREQUESTKEY);
			MzLog.d("★ requestkey : " + request_key);

			if (!SAVEIMPREQUESTKEY.equals(request_key)) {
				MzLog.d("★ requestkey가 다름 ssp imp 발생");
				Message msg = new Message();
				msg.obj = act;
				simpleServerapi(data.getSsp_imp(), msg);
			} else {
				MzLog.d("★ 동일 requestkey ssp imp이므로 미발생");
			}
			SAVEIMPREQUESTKEY = request_key;
			MzLog.d("★ request key save");
			MzLog.d("★ SAVEIMPREQUESTKEY : " + SAVEIMPREQUESTKEY);
			MzLog.d("★ requestkey : " + request_key);
			MzLog.d("\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605");
			data.setSsp_imp("");

		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Sends the viewability impression at most once per banner object: after the send the URL is
	 * cleared, so later calls only log "pass".
	 */
	private void requestViewability(final DataBannerAD data, final String act) {

		try {
			MzLog.d("\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605");
			MzLog.d("★ getViewability_imp_api : " + data.getViewability_imp_api());
			MzLog.d("★ getViewability_time : " + data.getViewability_time());

			if (data.getViewability_imp_api() == null || "".equals(data.getViewability_imp_api())) {
				Log.d("MZ", "banner mzva ok pass");

			} else {
				Message msg = new Message();
				msg.obj = act;
				simpleServerapi(data.getViewability_imp_api(), msg);
				Log.d("MZ", "banner mzva ok");
				data.setViewability_imp_api("");
			}

			MzLog.d("★ getViewability_imp_api 요청 후 제거 : " + data.getViewability_imp_api());
			MzLog.d("\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605");
		} catch (Exception e) {
		}

	}

	/**
	 * Display step for the banner's own creative, run on SendMsghandler's thread. It resets the
	 * error state and viewability, then sets up OM for the first banner. A tracker is made only
	 * when ad_type is present and the viewability time is positive. When ad_type is empty the
	 * HTML/image branch is skipped, and the image loader runs whatever the media type.
	 */
	private void RotationImage(final int nIndex) {

		isErrorState = false;
		MzLog.log("RotationImage");

		if (viewability != null) {
			viewability.destroy();
			viewability = null;
		}

		if (adbean == null) { // 방어 로직
			return;
		}

		if (adbean.getListBannerAD().size() > 0) {

			final DataBannerAD data = adbean.getListBannerAD().get(0);

			// Runs first so that any previous OM session is finished before the new creative is
			// shown.
			createOM(data);

			if (adbean.getAd_type() != null && adbean.getAd_type().length() > 0) {
				if (data.getViewability_time() > 0) {

					// 뷰어블 생성
					viewability = new Viewability(mContext);
					viewability.setImpressionCheckTime(data.getViewability_time());
					viewability.setViewAbleListener(new Viewability.ViewAbleListener() {
						@Override
						public void visible(int _percentage) {
						}

						@Override
						public void impression() {

							if (isVisible) {
								MzLog.d("RotationImage");
								MzLog.d("------------------> IMP CALL");
								requestViewability(data, "Viewability imp");
							}

							if (viewability != null) {
								viewability.destroy();
								viewability = null;
							}

						}

						@Override
						public void hide() {
							MzLog.d("visible hide");
						}
					});
				}

				if (getMedia_type() == TYPE_HTML) { // html

					if (mSdkWebView != null) {
						mSdkWebView.setVisibility(View.VISIBLE);
					}

					if (mrelayout1 != null) {
						mrelayout1.setVisibility(View.GONE);
					}
					if (mrelayout2 != null) {
						mrelayout2.setVisibility(View.GONE);
					}

					// The first HTML ad creates the web view with its content. Later cycles reuse
					// it, and RotationAnimationWebView loads the new content.
					if (mSdkWebView == null) {

						String html = data.getHtml();
						if (html == null || html.length() <= 0) {
							onFailedToReceive(CREATIVE_FILE_ERROR);
							return;
						}

						// html 웹뷰
						mSdkWebView = new SDKWebView(mContext, data.getHtml(), false, data.getBg_color(), null);
						mSdkWebView.setLayoutParams(new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
								android.widget.RelativeLayout.LayoutParams.MATCH_PARENT));
						this.addView(mSdkWebView);
					}

					if (mrelayout1 != null) {
						mrelayout1.setVisibility(View.GONE);
					}
					if (mrelayout2 != null) {
						mrelayout2.setVisibility(View.GONE);
					}

					RotationAnimationWebView();
					onFailedToReceive(AD_SUCCESS);
					isVisible = true;
					// Called directly, not posted, so the chargeable notice and impression logic
					// run before this method returns.
					rotationSuccessHandler.dispatchMessage(new Message());
					return;
				} else { // IMAGE
					if (mSdkWebView != null) {
						mSdkWebView.setVisibility(View.GONE);
					}

					if (mrelayout1 != null) {
						mrelayout1.setVisibility(View.VISIBLE);
					}
					if (mrelayout2 != null) {
						mrelayout2.setVisibility(View.VISIBLE);
					}
				}
			}

			// With OM enabled the image load waits for the OM request callback; without it the
			// load starts at once.
			if (omBanner != null) {
				// om request image
				omBanner.setRequestListener(new OMCommon.RequestListener() {
					@Override
					public void reqeust(int state) {
						imageLoadConnectionThread(data.getImg_name(), getMedia_type(), nIndex);
					}
				});
				omBanner.request();
			} else {
				imageLoadConnectionThread(data.getImg_name(), getMedia_type(), nIndex);
			}

		} else {
			onFailedToReceive(AD_ID_NO_AD);
		}

	}

	/**
	 * Prefers click_api as the target. Otherwise it fires click_tracking_api in the background and
	 * returns landing_url. It returns "" when there is no banner.
	 */
	private String getClickTag(int clickType) {

		String url = "";

		if (adbean != null && adbean.getListBannerAD().size() > 0) {
			DataBannerAD bean = null;
			bean = adbean.getListBannerAD().get(0);

			if (bean.getClick_api() != null && bean.getClick_api().length() > 0) {
				url = bean.getClick_api();
			} else {
				// 트래킹 전송 부분
				SendTrackingToServer(bean.getClick_tracking_api());
				url = bean.getLanding_url();
			}
		}

		return url;
	}

	// 광고 클릭시 트래킹 url 호출 부분
	private void SendTrackingToServer(final String strParam) {
		MzLog.i(strParam);
		if (MZUtils.isOnline(mContext)) {

			Thread ImpsThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						URL url = new URL(strParam);
						URLConnection conn = url.openConnection();
						conn.setRequestProperty("User-Agent", ShareUtil.getInstance().getDeviceHeader());
						conn.setConnectTimeout(4000);
						conn.setReadTimeout(3000);
						InputStream in = conn.getInputStream();
						in.close();
					} catch (Exception e) {
						if (MzLog.ISLOG) {
							e.printStackTrace();
						}
					}
				}
			});
			ImpsThread.start();
		}

	}

	/**
	 * Sends the first banner's impression_api through a new Nt stored in nt; the result is only
	 * logged.
	 */
	private void SendImpsToServer() {

		if (adbean.getListBannerAD().size() > 0) {
			final DataBannerAD data = adbean.getListBannerAD().get(0);
			MzLog.i("sendapi -->" + "************************************ ");
			RequestSimple simple = new RequestSimple(getContext(), data.getImpression_api(), null);
			simple.setConnectionListener(new OnConnectionListener() {
				@Override
				public void onConnection(Context context, RequestNTCommon.CONNECTION _enmConnection, RequestNTCommon _reqCommon, Message message) {
					if (_enmConnection == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
						MzLog.d("sendapi --> " + data.getImpression_api() + " 뷰 리포트 전송 성공");
					} else {
						MzLog.d("sendapi --> " + data.getImpression_api() + " 뷰 리포트 전송 실패");
					}
				}

				@Override
				public void onInternetNotSupport(Context context, RequestNTCommon _reqCommon, Message message) {
				}
			});
			nt = new Nt(getContext(), new Handler(), false, false);
			nt.setProgressbarListener(progressbarListener);
			nt.request(simple);
		}
	}

	/**
	 * isVisible: the current creative is on screen, which gates the impression callbacks.
	 * isLandingGo: a click is opening its landing, so onDestroy leaves nt running. isCall:
	 * StartService is in effect.
	 */
	private boolean isVisible = false;
	private boolean isLandingGo = false;
	private boolean isCall = false;

	/**
	 * Runs after a banner creative is shown and always sends the chargeable notice first. For
	 * media types other than 0 it starts viewability and either opens an OM session, whose start
	 * sends the impression, or sends the impression directly when OM is off or verification setup
	 * fails.
	 */
	private Handler rotationSuccessHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {

			chargeableBannerType(adbean);

			if (getMedia_type() != 0) {

				if (adbean.getListBannerAD().size() > 0) {
					DataBannerAD data = adbean.getListBannerAD().get(0);
					if (data.getViewability_time() > 0) {

						if (viewability != null) {
							viewability.request(AdView.this);
						}
					}

					if (omBanner != null) {
						if (omBanner.setVerification(data.getVerificationList())) {
							omBanner.setSessionListener(new OMCommon.SessionListener() {
								@Override
								public void onStart(int state) {
									if (omBanner != null) {
										omBanner.loaded(null);
										SendImpsToServer();
										omBanner.impression();
									}
								}

								@Override
								public void onFinish(int state) {
								}
							});
							omBanner.createOmObject(AdView.this);
							// The logo buttons sit over the creative, so they are registered with
							// the OM session as friendly obstructions.
							omBanner.addFriendlyObstruction(mrelayout1.btn_image);
							// 애니메이션을 끈 경우 mrelayout2 는 생성되지 않음
							if (mrelayout2 != null) {
								omBanner.addFriendlyObstruction(mrelayout2.btn_image);
							}
							omBanner.sessionStart();
						} else {
							SendImpsToServer();
						}
					} else {
						SendImpsToServer();
					}
				}
			}

		}

	};

	/**
	 * Runs after an SSP ad is shown and always reports it chargeable. Only code type 1 sends the
	 * SSP impression here, plus the DSP impression when one is given; other types report VIEW
	 * through the web view listener.
	 */
	private Handler rotationSuccessSSLHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			DataNTSSP data = (DataNTSSP) msg.obj;

			chargeable(true);
			int imptype = Integer.parseInt(data.getCode_type());

			if (1 == imptype) {
				requestSSPIMP(data, "TYPE_IMAGE ssp imp");
				if (data.getDsp_imp() != null && !"".equals(data.getDsp_imp())) {
					Message dsp_msg = new Message();
					dsp_msg.obj = "Dsp_imp";
					simpleServerapi(data.getDsp_imp(), dsp_msg);
				}
			}

		}

	};

	/**
	 * Finishes any previous OM session, then creates a new one only when the banner's isomsdk is
	 * nonzero: native for image media, WebView-based otherwise.
	 */
	private void createOM(DataBannerAD data) {

		MzLog.e("omsdk : Check alive!");

		if (omBanner != null) {
			MzLog.e("omsdk : omsdk is alive ");
			omBanner.sessionFinish();
			MzLog.e("omsdk : omsdk is finish ");
			omBanner = null;
		} else {
			MzLog.e("omsdk : omsdk is gone ");
		}

		if (data.getIsomsdk() != 0) {
			if (media_type == TYPE_IMAGE) {
				// native
				omBanner = new OMBanner_Native(mContext);
			} else {
				// html
				omBanner = new OMBanner_Webview(mContext);
			}

			MzLog.e("omsdk : omsdk used");
		} else {
			MzLog.e("omsdk : omsdk not used");
		}
	}

	/**
	 * Colors only the containers that are visible. mrelayout2 is looked at only when mrelayout1
	 * exists.
	 */
	private void imageTypeBgColor(final int bgcolor) {
		try {
			if (mrelayout1 != null) {
				if (mrelayout1.getVisibility() == View.VISIBLE) {
					mrelayout1.setBackgroundColor(bgcolor);
				}
				if (mrelayout2 != null) {
					if (mrelayout2.getVisibility() == View.VISIBLE) {
						mrelayout2.setBackgroundColor(bgcolor);
					}
				}
			}
		} catch (Exception e) {
			if (MzLog.ISLOG) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reload delay in ms; SetRotateTimer overwrites it from the banner's rotate time.
	 */
	private int mRotationTime = 10000;
	private DataNTSSP currentSSPData;

	/**
	 * Chooses the container background. Stretch mode 0 always gives transparent. Otherwise the
	 * color comes from the banner for non-SSP ads or from currentSSPData for SSP ads. A missing or
	 * blank color gives transparent, as does an unparsable banner color.
	 */
	Handler imageTypeBgColorHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			MzLog.d("nBackStrech : " + nBackStrech);

			if (nBackStrech == 0) {
				MzLog.d("nBackStrech 0  : TRANSPARENT");
				imageTypeBgColor(Color.TRANSPARENT);
				return;
			}

			if (CURRENTSSP == "n") {
				MzLog.d("mplus background color");
				if (adbean.getListBannerAD().size() > 0) {

					try {
						DataBannerAD data = adbean.getListBannerAD().get(0);
						if (data.getBg_color() != null && !"".equals(data.getBg_color()) && data.getBg_color().trim().length() > 0) {
							String colorCode = MZUtils.checkColorFormat(data.getBg_color());
							imageTypeBgColor(Color.parseColor(colorCode.trim()));
							MzLog.d("mplus background color : " + colorCode);
						} else {
							MzLog.d("mplus background color : TRANSPARENT");
							imageTypeBgColor(Color.TRANSPARENT);
						}
					} catch (Exception e) {
						MzLog.d("mplus background color : TRANSPARENT");
						imageTypeBgColor(Color.TRANSPARENT);
					}
				}
			} else {
				MzLog.d("ssp background color");
				if (currentSSPData != null) {
					if (currentSSPData.getBg_color() != null && !"".equals(currentSSPData.getBg_color())
							&& currentSSPData.getBg_color().trim().length() > 0) {
						String colorCode = MZUtils.checkColorFormat(currentSSPData.getBg_color());
						imageTypeBgColor(Color.parseColor(colorCode.trim()));
						MzLog.d("ssp background color : " + colorCode);
					} else {
						MzLog.d("ssp background color : TRANSPARENT");
						imageTypeBgColor(Color.TRANSPARENT);
					}
				} else {
					MzLog.d("ssp background color : TRANSPARENT");
					imageTypeBgColor(Color.TRANSPARENT);
				}
			}
		}
	};

	Handler imageLoadFailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			isErrorState = true;
			// The first load failure schedules one retry after mreload_time (2 s, sent as "2"
			// through the seconds-based rotate time). A second failure in a row reports -900 and
			// stops the view; an image that loads resets the counter.
			mreload_count++;
			if (mreload_count == 1) {
				// The retry rewrites adbean's rotate time, which lasts only until the next banner
				// reply replaces adbean.
				adbean.setRotatetime(Long.toString(mreload_time / 1000));
				SetRotateTimer();
			} else {
				onFailedToReceive(AD_CREATIVE_ERROR);
				onDestroy();
			}

		}
	};

	/**
	 * Fixed height used for the video and 3D media types and for the stretched fill of media types
	 * 2 and 3.
	 */
	private int mSizeHeight = 100;

	/**
	 * Main-thread step after a successful decode. It resets the retry counter, sizes the creative
	 * against the smaller display side and hides the default image. It then either flips the new
	 * image in on two faces or draws it on a single view and starts the reload timer. Success is
	 * reported before the creative appears.
	 */
	Handler imageLoadCompleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			int MediaType = msg.arg1;
			int FileIdx = msg.arg2;
			mreload_count = 0;
			if (nBackStrech != 0) // 배경 이미지 스트래칭 이미지인 경우에만 처리함.
			{
				setBackGround(rotationImgBitmap);
			}

			int width = rotationImgBitmap.getWidth();
			int height = rotationImgBitmap.getHeight();

			// These two types ignore the bitmap size and use a fixed 640 by mSizeHeight.
			if (MediaType == TYPE_VIDEO || MediaType == TYPE_3D) {
				width = 640;
				height = mSizeHeight;
			}

			// 디스플레이의 가로, 세로 중 작은 값 기준으로 높이를 비율에 맞춤
			int val = m_displayWith;

			if (m_displayHeight < m_displayWith)
				val = m_displayHeight;

			// Scales the height to the target width. For example, on a 1080x1920 display the
			// target is 1080: a 640x100 bitmap becomes 100*1080/640 = 168 high, and a 1440x200 one
			// becomes 200/(1440/1080) = 150. Bitmaps 100 px wide or narrower keep their height.
			if (width < val) {
				// 기준 사이즈보다 작을 경우
				int backImgwidth = 100;
				if (rotationImgBitmap.getWidth() > backImgwidth) {
					height = (int) (height * ((float) val / width));
				}

			} else if (width > val) {
				// 기준 사이즈보다 클 경우
				height = (int) (height / ((float) width / val));
			}

			// Media types 2 and 3 are shown as a fill of the bitmap's top-left pixel, sized
			// display width by mSizeHeight, built by getBackStrech; the other types show the
			// bitmap itself.
			if (MediaType != 2 && MediaType != 3) {
				// 배경 이미지 스트래칭 이미지가 아닌 경우

				BitmapDrawable brawable = new BitmapDrawable(rotationImgBitmap);
				mSdkDrawable = brawable;

			} else {
				mSdkDrawable = getBackStrech(rotationImgBitmap, m_displayWith, mSizeHeight);
			}

			if (bAnimate) {
				if (mrelayout1 == null) {
					if (image1 == null) {
						image1 = getImage1();
					}
					// Created without a drawable: mFlipInRunnable sets the new image on whichever
					// face comes in. image1 and image2 become the inner bases of these views.
					mrelayout1 = new SDKView(mContext, null, image1, null, "", "", val, height, null);
					mrelayout1.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
					AdView.this.addView(mrelayout1);
				}

				if (mrelayout2 == null) {
					if (image2 == null) {
						image2 = getImage2();
					}
					mrelayout2 = new SDKView(mContext, null, image2, null, "", "", val, height, null);
					mrelayout2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
					AdView.this.addView(mrelayout2);
				}
				mrelayout1.setBaseLayoutParm(val, height);
				mrelayout2.setBaseLayoutParm(val, height);

				if (default_iv != null && default_iv.getVisibility() == View.VISIBLE) {
					default_iv.setVisibility(View.GONE);
				}

				onFailedToReceive(AD_SUCCESS);
				isVisible = true;

				// The first flip runs image1 from 0 to 90 degrees; mAnimlistener then posts
				// mFlipInRunnable, which brings in the other face.
				applyRotation(0, 90);
			} else {
				if (mrelayout1 == null) {
					mrelayout1 = new SDKView(mContext, mSdkDrawable, image1, null, "", "", val, height, null);
					mrelayout1.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
					AdView.this.addView(mrelayout1);
				}
				mrelayout1.setBaseLayoutParm(val, height);

				if (default_iv != null && default_iv.getVisibility() == View.VISIBLE) {
					default_iv.setVisibility(View.GONE);
				}

				onFailedToReceive(AD_SUCCESS);
				isVisible = true;
				// The timer starts before the drawable is set; both happen in this one handler
				// call.
				SetRotateTimer();
				mrelayout1.setSDKImageDraw(mSdkDrawable);
			}

		}
	};

	private int mreload_count = 0;
	private long mreload_time = 2 * 1000;

	/**
	 * Builds a drawable of solid color: the top-left pixel (1x1) scaled to the given size, for
	 * example 1080x100 of that one color. It returns null for a null bitmap.
	 */
	public Drawable getBackStrech(Bitmap b1, int tempWidth, int tempHeight) {

		if (b1 == null) {
			return null;
		}

		Bitmap resizeBitmap = Bitmap.createBitmap(b1, 0, 0, 1, 1);
		resizeBitmap = Bitmap.createScaledBitmap(resizeBitmap, tempWidth, tempHeight, true);

		return (Build.VERSION.SDK_INT >= 4) ? new BitmapDrawable(getContext().getResources(), resizeBitmap) : new BitmapDrawable(resizeBitmap);
	}

	/**
	 * Posts the next reload cycle after the banner's rotate time, given in seconds. "0" removes
	 * the runnable and stops reloading, an empty or null value gives 10 s, and "15" gives 15000
	 * ms. The value must be numeric, since parseInt throws otherwise. Any pending run is removed
	 * first, so one is queued at a time.
	 */
	public void SetRotateTimer() {

		if (adbean == null) // 방어 로직
			return;

		String strTime = adbean.getRotatetime();
		if (strTime != null && strTime.length() > 0) // 값이 들어오지 않는
														// 다면 10sec으로
														// 디폴트 해준다.
		{
			if (strTime.equalsIgnoreCase("0")) {
				mHandler.removeCallbacks(getmRunnable());
				return;
			}
			mRotationTime = Integer.parseInt(strTime) * 1000;
		} else {
			mRotationTime = 10 * 1000;
		}

		mHandler.removeCallbacks(getmRunnable());
		mHandler.postDelayed(getmRunnable(), mRotationTime);

	}

	/**
	 * Reads the whole stream line by line and joins the lines without separators, so "a\nb"
	 * becomes "ab". The stream is closed before returning.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		is.close();
		return sb.toString();
	}

	/**
	 * Recycles the bitmap behind an ImageView's BitmapDrawable and detaches the drawable's
	 * callback; the ImageView itself stays in place.
	 */
	private static void recycleBitmap(ImageView iv) {
		if (iv != null) {
			Drawable d = iv.getDrawable();
			if (d != null) {
				if (d instanceof BitmapDrawable) {
					Bitmap b = ((BitmapDrawable) d).getBitmap();
					if (b != null) {
						b.recycle();
					}
				}
				d.setCallback(null);
			}
		}
	}

	/**
	 * Scales the 50 px base height by densityDpi/160; for example, 480 dpi gives 50*3 = 150 px.
	 */
	private int getSDKHeight() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float ratio = (float) dm.densityDpi / mBaseDensity;
		return (int) (mBaseHeight * ratio);
	}

	/**
	 * Read when each SDKView is built; false leaves the logo button out of the layout.
	 */
	private boolean bExitLogo = true;

	public void isAdLogo(boolean bLogo) {
		bExitLogo = bLogo;
	}

	/**
	 * Handles the banner reply. Error "0" goes to SSP only when use_ssp is "1" and ad_type is "4",
	 * and otherwise shows the banner creative. Error "5" tries SSP when use_ssp is "1" whatever
	 * the ad type. Codes "1" to "4" map to listener errors, and other codes produce no callback.
	 * Connection failures map TIMEOUT to AD_TIMEOUT and everything else to AD_SERVER_ERROR.
	 */
	private OnConnectionListener bannerConnectionListener = new OnConnectionListener() {
		@Override
		public void onConnection(Context context, RequestNTCommon.CONNECTION _enmConnection, RequestNTCommon _reqCommon, Message message) {
			if (_enmConnection == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
				adbean = (DataNTBanner) _reqCommon.getResult();
				setAdverInfoBean(adbean);
				if (adbean.getError_code() != null && adbean.getError_code().length() > 0) {
					String error = adbean.getError_code();
					if ("0".equals(error)) {
						// SSP 정보 가져와야할경우 do
						String StrUse_ssp = adbean.getUse_ssp();
						String StrAd_type = adbean.getAd_type();
						if ("1".equals(StrUse_ssp) && "4".equals(StrAd_type)) {
							requestUseSSp();
						} else {
							requestNotSSp();
						}
					} else if ("1".equals(error)) {
						onFailedToReceive(AD_API_TYPE_ERROR);
					} else if ("2".equals(error)) {
						onFailedToReceive(AD_APP_ID_ERROR);
					} else if ("3".equals(error)) {
						onFailedToReceive(AD_WINDOW_ID_ERROR);
					} else if ("4".equals(error)) {
						onFailedToReceive(AD_ID_BAD);
					} else if ("5".equals(error)) {
						if ("1".equals(adbean.getUse_ssp())) {
							requestUseSSp();
						} else {
							onFailedToReceive(AD_ID_NO_AD);
						}
					}
				} else {
					onFailedToReceive(AD_SERVER_ERROR);
				}
			} else {

				if (_enmConnection == RequestNTCommon.CONNECTION.TIMEOUT) {
					onFailedToReceive(AD_TIMEOUT);
				} else {
					onFailedToReceive(AD_SERVER_ERROR);
				}

			}
		}

		@Override
		public void onInternetNotSupport(Context context, RequestNTCommon _reqCommon, Message message) {
			onFailedToReceive(NETWORK_ERROR);
		}
	};

	/**
	 * Posted by EndOperator so that RotationImage runs on SendMsghandler's thread.
	 */
	private Runnable updateResults = new Runnable() {
		@Override
		public void run() {
			RotationImage(nFileIdx);
		}
	};

	/**
	 * Written by the loader threads and consumed by imageLoadCompleteHandler; finalizeSDKView
	 * recycles it.
	 */
	private Bitmap rotationImgBitmap;// 애니메이션용 비트 맵
	/**
	 * Public and true by default; isAnimateImageBanner sets it.
	 */
	public boolean bAnimate = true;

	/**
	 * Both callbacks are empty, so no progress UI is shown for any request.
	 */
	private Nt.OnProgressbarListener progressbarListener = new Nt.OnProgressbarListener() {
		@Override
		public void show() {
		}

		@Override
		public void hide() {
		}
	};

	public DataNTBanner getAdverInfoBean() {
		return adbean;
	}

	public void setAdverInfoBean(DataNTBanner adverInfoBean) {
		this.adbean = adverInfoBean;
	}

	public String creHtml(String strURL) {

		StringBuffer sb = new StringBuffer("<HTML>").append("<HEAD>").append("</HEAD>").append("<body style='margin:0,padding:0',text-align:center,>")
				.append("<img width='100%'height='100%'src=\"" + strURL + "\">").append("</body>").append("</html?");

		return sb.toString();
	}

	/**
	 * When true, ad and logo clicks go to adLinkListener with outLinkTag instead of opening a
	 * browser.
	 */
	private boolean useOutClickAction = false;
	private String outLinkTag = "";

	public boolean isUseOutClickAction() {
		return useOutClickAction;
	}

	public void setUseOutClickAction(boolean uscOutClickAction, String linkTag) {
		this.useOutClickAction = uscOutClickAction;
		this.outLinkTag = linkTag;
	}

	private AdLinkListener adLinkListener;

	public AdLinkListener getAdLinkListener() {
		return adLinkListener;
	}

	public void setAdLinkListener(AdLinkListener mAdLinkListener) {
		this.adLinkListener = mAdLinkListener;
	}

	public String getStoreurl() {
		return storeurl;
	}

	public void setStoreurl(String storeurl) {
		this.storeurl = storeurl;
	}

	public void setUserAgeLevel(String agelevel) {
		this.agelevel = agelevel;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setExternal(String external) {
		this.external = external;
	}

	private ParcelHelper parcel = null;
	private SDKView mrelayout1 = null;
	private SDKView mrelayout2 = null;
	private RelativeLayout image1 = null;
	private RelativeLayout image2 = null;
	private SDKWebView mSdkWebView = null;
	private OMCommon omBanner;
	private Viewability viewability;

	/**
	 * Creates the placeholder once and adds it over the children present at that moment; later
	 * calls only swap the resource. imageLoadCompleteHandler hides it when an image shows, while
	 * the HTML path leaves it as it is.
	 */
	public void SetDefaultImage(int resId) {
		if (default_iv == null) {
			default_iv = new ImageView(mContext);
			this.addView(default_iv);
		}
		default_iv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		default_iv.setScaleType(ImageView.ScaleType.CENTER);
		default_iv.setImageResource(resId);
	}

	/**
	 * Stores the expiry in the "Search_of_endtime" preferences with dots in the name turned into
	 * underscores; for example, "ad.png" is stored as key "ad_png". szDate must be numeric
	 * seconds, since parseLong throws otherwise.
	 */
	private void SetPreference(String szFileName, String szDate) {

		szFileName = szFileName.replaceAll("[.]", "_");
		Long longDate = Long.parseLong(szDate);
		SharedPreferences pref = mContext.getSharedPreferences("Search_of_endtime", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(szFileName, longDate);
		editor.commit();
	}

	/**
	 * Looks up the stored expiry with the same underscore key. No entry (0) means not expired.
	 * Otherwise seconds are turned into ms for the comparison; for example, a stored 1,700,000,000
	 * becomes 1,700,000,000,000 ms and the file expires once the clock passes it.
	 */
	private boolean ImgDelAfterDateCheck(String FileName) {

		Long CurrentTime = System.currentTimeMillis();

		FileName = FileName.replaceAll("[.]", "_");

		SharedPreferences pref = mContext.getSharedPreferences("Search_of_endtime", 0);
		Long ImgDelTime = pref.getLong(FileName, 0);

		if (ImgDelTime == 0)
			return false;

		if (ImgDelTime * 1000L < CurrentTime) {
			return true;
		}
		return false;
	}

	public int GetPresentImageStatus() {
		return nFileIdx;
	}

	/**
	 * The click is reported twice: as AD_ADCLICK through onFailedToReceive and then through the
	 * listener's onAdClick.
	 */
	protected void onAdClick() {
		onFailedToReceive(AD_ADCLICK);

		if (getmAdListener() != null) {
			getmAdListener().onAdClick(this);
		}
	}

	/**
	 * In locker mode image taps aren't consumed and WebView link taps are ignored.
	 */
	public void setPointLockerMode(boolean ptLockerMode) {
		bPtLockerMode = ptLockerMode;
	}

	/**
	 * Returns the first banner's landing URL or "". adbean must already be set, since it is used
	 * without a null check.
	 */
	public String getLandingURL() {

		if (adbean.getListBannerAD().size() > 0) {
			DataBannerAD data = adbean.getListBannerAD().get(0);

			String url = data.getLanding_url();
			if (url != null && url.length() > 0) {
				return url;
			}
		}

		return "";
	}

	private boolean bPtLockerMode = false;

	/**
	 * The first call only starts the timer, because the web view was just built with its content.
	 * Later calls reload the first banner's HTML, or its image path as a URL, and restart the
	 * timer; without a web view they do nothing.
	 */
	private void RotationAnimationWebView() {

		if (!isFirstWebViewShow) {
			if (mSdkWebView != null) {

				if (mSdkWebView.getmWebView() != null) {
					mSdkWebView.getmWebView().setVisibility(View.VISIBLE);
				}

				if (adbean.getListBannerAD().size() > 0) {
					DataBannerAD data = adbean.getListBannerAD().get(0);

					String html = data.getHtml();
					if (html != null && html.length() > 0) {
						mSdkWebView.changeURL(data.getHtml(), false);
					} else {
						mSdkWebView.changeURL(data.getImg_path(), true);
					}
				}

				SetRotateTimer();
			}
		} else {
			isFirstWebViewShow = false;
			SetRotateTimer();
		}
	}

	private boolean isFirstWebViewShow = true;

	// 디폴트 이미지
	private ImageView default_iv = null;

	/**
	 * Sets the view background to the bitmap's top-left pixel. The 1x1 drawable is stretched to
	 * the view's bounds, which gives a solid color.
	 */
	public void setBackGround(Bitmap bitmap) {

		if (bitmap == null) {
			return;
		}

		Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, 1, 1);

		BitmapDrawable mDrawable = (Build.VERSION.SDK_INT >= 4) ? new BitmapDrawable(getContext().getResources(), resizeBitmap) : new BitmapDrawable(
				resizeBitmap);

		if (Build.VERSION.SDK_INT >= 16)
			this.setBackground(mDrawable);
		else
			this.setBackgroundDrawable(mDrawable);

	}

	/**
	 * Base height in px at density 160, scaled by getSDKHeight for the web view's height.
	 */
	private int mBaseHeight = 50;
	private int mBaseDensity = 160;

	/**
	 * One banner face. relRoot (image1 or image2) holds the image, an icon/text row and the logo
	 * button, and is added inside this view. Taps here go to the SSP or banner landing.
	 */
	private class SDKView extends RelativeLayout {

		// 이미지 소스
		private ImageView sdk_image = null; // 소스 이미지 이름 적용
		private ImageView icon_image = null;// 아이콘 이미지 이름 적용

		private LinearLayout layout_linearbase = null; // 베이스

		private RelativeLayout layout_base = null;
		private LinearLayout icon_layout = null;
		private ImageView btn_image = null;

		public SDKView(Context context, Drawable d_image, RelativeLayout relRoot, Drawable d_icon, String strTitle, String strBody, int width,
				int height, String backgroundColor) {

			super(context);

			if (backgroundColor != null && backgroundColor.length() > 0) {
				if (backgroundColor.indexOf("#") == -1) {
					backgroundColor = "#" + backgroundColor;
				}
			} else {
				backgroundColor = "#FFFFFF";
			}

			try {
				Color.parseColor(backgroundColor);
			} catch (Exception e) {
			}

			layout_base = relRoot;

			sdk_image = new ImageView(mContext);
			sdk_image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));

			sdk_image.setImageDrawable(d_image);

			// 베이스
			LinearLayout.LayoutParams linearbase = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layout_linearbase = new LinearLayout(mContext);
			layout_linearbase.setLayoutParams(linearbase);

			// 아이콘

			icon_layout = new LinearLayout(mContext);

			LinearLayout.LayoutParams baseHeight_setting = null;

			// The three places that construct this view all pass a null icon, so this branch gives
			// wrap-content params and the icon layout is hidden at the end.
			if (d_icon != null) {
				BitmapDrawable iconbmp = (BitmapDrawable) d_icon;
				Bitmap bmp = iconbmp.getBitmap();
				int icon_width, icon_height;
				if (bmp != null) {
					icon_width = bmp.getWidth();
					icon_height = bmp.getHeight();

					icon_width = DisplayUtil.DPFromPixel(mContext, 60);
					icon_height = DisplayUtil.DPFromPixel(mContext, 60);

					baseHeight_setting = new LinearLayout.LayoutParams(icon_width, icon_height);
					baseHeight_setting.setMargins(5, 3, 3, 3);
					icon_layout.setLayoutParams(baseHeight_setting);
					icon_image.setMinimumHeight(icon_height);
					icon_image.setMinimumWidth(icon_width);
				}

			} else {
				baseHeight_setting = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				baseHeight_setting.setMargins(5, 3, 3, 3);
			}// 아이콘이없을경우+ Margin

			icon_layout.setLayoutParams(baseHeight_setting);

			icon_image = new ImageView(mContext);
			icon_image.setBackgroundDrawable(d_icon);
			icon_layout.setGravity(Gravity.CENTER_VERTICAL);
			icon_layout.addView(icon_image);

			// 텍스트

			LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			linearParam.setMargins(10, 0, 0, 0);

			LinearLayout layout_linear = new LinearLayout(mContext);
			layout_linear.setLayoutParams(linearParam);
			layout_linear.setOrientation(LinearLayout.VERTICAL);

			LinearLayout.LayoutParams linear1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			linear1.weight = 1;

			layout_linearbase.addView(icon_layout);
			layout_linearbase.addView(layout_linear);
			layout_linearbase.setGravity(Gravity.CENTER_VERTICAL);

			// Order of adding sets the z-order: the image first, then the icon row, then the logo
			// button on top.
			layout_base.addView(sdk_image);

			layout_base.addView(layout_linearbase);

			// 광고 로고 버튼 이미지 설정 부분

			int btn_image_width, btn_image_height;

			// The button is square with the size DisplayUtil.DPFromPixel returns for 20, anchored
			// bottom-right, with right and bottom margins of a quarter of that size.
			btn_image_width = DisplayUtil.DPFromPixel(mContext, 20);
			btn_image_height = DisplayUtil.DPFromPixel(mContext, 20);

			LayoutParams layoutParams = new RelativeLayout.LayoutParams(btn_image_width, btn_image_height);

			layoutParams.setMargins(0, 0, btn_image_width / 4, btn_image_height / 4);

			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			btn_image = new ImageView(mContext);
			btn_image.setLayoutParams(layoutParams);
			btn_image.setId(6666);
			btn_image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// setDelayClick wraps the tap. The opt-in/out URL is either handed to
					// adLinkListener or opened in a browser from a new thread.
					MZBtnUtils.setDelayClick(new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							if (isUseOutClickAction()) {
								if (getAdLinkListener() != null) {
									getAdLinkListener().onClickUrl(outLinkTag, UrlManager.getOptInoutUrl(mContext));
								}
							} else {
								Thread clickThread = new Thread(new Runnable() {
									@Override
									public void run() {
										String url = UrlManager.getOptInoutUrl(mContext);
										BrowserUtl.callBrowser(getContext(), false, url);
									}
								});
								clickThread.start();
							}
							return true;
						}
					});

				}
			});
			if (bExitLogo) {
				layout_base.addView(btn_image);
			}
			this.addView(layout_base);

			// Kept invisible until setIconX has placed it and decided whether it shows.
			btn_image.setVisibility(View.INVISIBLE);

			// The logo bitmap arrives later through UILoad's handler and is set on the button
			// whenever it comes.
			uiLoad.requestLogoImageLoader(UILoad.ImageBaseUrl.BANNER, getContext(), new Handler() {
				public void dispatchMessage(Message msg) {
					Bitmap bmp = (Bitmap) msg.obj;
					btn_image.setImageBitmap(bmp);
					super.dispatchMessage(msg);
				}
			});

			if (d_icon == null) {
				icon_layout.setVisibility(View.GONE);
			}

		}

		/**
		 * Sets the image, then waits for one layout pass before placing the logo, because setIconX
		 * needs the laid-out sizes. The listener removes itself so it runs once per call.
		 */
		public void setSDKImageDraw(Drawable drawable) {
			if (sdk_image != null) {

				sdk_image.setImageDrawable(drawable);

				sdk_image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {

						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							sdk_image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							sdk_image.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}

						setIconX();
					}
				});
			}
		}

		/**
		 * Places the logo at the right edge of the drawn image, not of the view. For example, if
		 * the view is 1080x168 and the image's natural size is 640x100: scale = 1.68, drawn width
		 * = 1075, side gap = 2, and a 60 px button gets x = 1075+2-60-5 = 1012. An x outside the
		 * view falls back to the view's right edge.
		 */
		private void setIconX() {

			if (sdk_image == null) {
				return;
			}

			if (btn_image == null) {
				return;
			}

			sdk_image.measure(0, 0);

			double scaleFactor = (double) sdk_image.getHeight() / sdk_image.getMeasuredHeight();
			int realImageWidht = (int) (sdk_image.getMeasuredWidth() * scaleFactor);

			int side_dead_mass = (sdk_image.getWidth() - realImageWidht) / 2;

			int btnWidth = btn_image.getWidth();

			int buttonX = (realImageWidht + side_dead_mass) - btnWidth - 5;

			if (buttonX <= 0 || buttonX >= sdk_image.getWidth()) {
				buttonX = sdk_image.getWidth() - btnWidth;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				btn_image.setX(buttonX);
			}

			// SSP ads hide the logo; non-SSP ads show it.
			if (CURRENTSSP.endsWith("y")) {
				btn_image.setVisibility(View.GONE);
			} else {
				btn_image.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Gives the image and its base the computed size and aligns the base by mLocationType: 1
		 * left, 2 right, anything else centered.
		 */
		public void setBaseLayoutParm(int width, int height) {

			sdk_image.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

			LayoutParams baseParm = new RelativeLayout.LayoutParams(width, height);

			// SDK 베이스 위치조정
			if (mLocationType == 0) {
				baseParm.addRule(RelativeLayout.CENTER_HORIZONTAL);
			} else if (mLocationType == 1) {
				baseParm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else if (mLocationType == 2) {
				baseParm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			} else {
				baseParm.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}

			layout_base.setLayoutParams(baseParm);

		}

		/**
		 * Recycles the shared decoded bitmap, the reload bitmap and the bitmaps behind this face's
		 * image, icon and logo. Bitmaps that are recycled can't be drawn again.
		 */
		public void finalizeSDKView() {

			if (rotationImgBitmap != null) {
				rotationImgBitmap.recycle();
				rotationImgBitmap = null;
			}

			if (sdk_image != null) {
				recycleBitmap(sdk_image);
			}

			if (bitmap != null) {
				bitmap.recycle();
			}

			if (icon_image != null) {
				recycleBitmap(icon_image);
			}

			if (btn_image != null) {
				recycleBitmap(btn_image);
			}

		}

		@Override
		public boolean performClick() {
			return super.performClick();
		}

		/**
		 * In locker mode taps aren't consumed. On ACTION_UP the tap is consumed; it is ignored in
		 * the error state or offline, and otherwise goes to the SSP landing or to the banner click
		 * depending on CURRENTSSP.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {

			if (bPtLockerMode) {
				return false;
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				performClick();
				if (isErrorState) {
					return true;
				}
				if (MZUtils.isOnline(mContext)) {
					MZBtnUtils.setDelayClick(new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							playSoundEffect(SoundEffectConstants.CLICK);
							String clickType = CURRENTSSP;

							if (clickType != null && clickType.endsWith("y")) {
								sspLanding();
							} else {
								requestTouch();
							}
							return true;
						}
					});
				}
				break;
			}
			return true;
		}

		/**
		 * Sets isLandingGo so that onDestroy won't cancel the pending request, and reports the
		 * click before leaving. The landing URL is resolved on a new thread; if opening it throws,
		 * isLandingGo is cleared.
		 */
		private void requestTouch() {

			isLandingGo = true;
			onAdClick();
			if (isUseOutClickAction()) {
				if (getAdLinkListener() != null) {
					getAdLinkListener().onClickUrl(outLinkTag, getClickTag(1));
				}
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String url = getClickTag(1);
							BrowserUtl.callBrowser(getContext(), false, url);
						} catch (Exception e) {
							isLandingGo = false;
							if (MzLog.ISLOG) {
								e.printStackTrace();
							}
						}
					}
				}, "TouchThread").start();
			}
		}

		/**
		 * Does nothing without SSP data or a landing URL. The order is: the SSP click report (sent
		 * once), the DSP click when given, the host click notice, then the landing through the
		 * listener or a browser thread.
		 */
		private void sspLanding() {

			if (currentSSPData == null) {
				return;
			}

			if (currentSSPData.getLanding_url() == null || "".equals(currentSSPData.getLanding_url())) {
				return;
			}

			isLandingGo = true;

			// ssp click imp 처리
			requestSSPClick(currentSSPData);

			if (currentSSPData.getDsp_click() != null && !"".equals(currentSSPData.getDsp_click())) {
				Message dsp_msg = new Message();
				dsp_msg.obj = "Dsp_click";
				simpleServerapi(currentSSPData.getDsp_click(), dsp_msg);
			}

			// landing 처리
			onAdClick();
			if (isUseOutClickAction()) {
				if (getAdLinkListener() != null && currentSSPData != null) {
					getAdLinkListener().onClickUrl(outLinkTag, currentSSPData.getLanding_url());
				}
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							BrowserUtl.callBrowser(getContext(), false, currentSSPData.getLanding_url());
						} catch (Exception e) {
							isLandingGo = false;
							if (MzLog.ISLOG) {
								e.printStackTrace();
							}
						}
					}
				}, "TouchThread").start();
			}
		}
	}

	/**
	 * Flip state. bAnimStart marks the flip-out half, isFirstImage says which face runs the next
	 * flip-out, and isFirstShow makes the first display skip the animation.
	 */
	private boolean bAnimStart = true;
	private boolean isFirstImage = true;
	private boolean isFirstShow = true;
	private Drawable mSdkDrawable = null;
	/**
	 * After the flip-out half, posts mFlipInRunnable. After the flip-in half, swaps the active
	 * face and starts the reload timer.
	 */
	private Animation.AnimationListener mAnimlistener = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {

			if (bAnimStart) {
				image1.post(mFlipInRunnable);
			} else {
				if (isFirstImage) {
					isFirstImage = false;
				} else {
					isFirstImage = true;
				}

				SetRotateTimer();

			}

		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	};

	/**
	 * Flips the active face from start to end degrees around its center. On the first show it
	 * lasts 1 ms, so the ad appears at once; afterwards it lasts 500 ms. fillAfter keeps the end
	 * pose.
	 */
	private void applyRotation(float start, float end) {

		float centerX = image1.getWidth() / 2.0f;
		float centerY = image1.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Flip3dAnimation rotation = new Flip3dAnimation(start, end, centerX, centerY);
		if (!isFirstShow) {
			rotation.setDuration(500);
		} else {
			rotation.setDuration(1);
		}
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(mAnimlistener);

		if (isFirstImage) {
			image1.startAnimation(rotation);

		} else {
			image2.startAnimation(rotation);
		}

		bAnimStart = true;
	}

	/**
	 * Brings in the other face: it sets the new drawable on it, hides the old face and rotates the
	 * new one from -90 to 0 degrees. On the first show no flip-in runs; it toggles the face and
	 * starts the timer right away.
	 */
	private Runnable mFlipInRunnable = new Runnable() {
		public void run() {
			final float centerX = image1.getWidth() / 2.0f;
			final float centerY = image1.getHeight() / 2.0f;

			// 애니매이션 부분
			Flip3dAnimation rotation;

			if (isFirstImage) {

				if (mrelayout2 != null) {
					mrelayout2.setSDKImageDraw(mSdkDrawable);
					mrelayout2.bringToFront();
				}

				image1.setVisibility(View.GONE);
				image2.setVisibility(View.VISIBLE);
				image2.bringToFront();

				rotation = new Flip3dAnimation(-90, 0, centerX, centerY);
			} else {

				if (mrelayout1 != null) {
					mrelayout1.setSDKImageDraw(mSdkDrawable);
					mrelayout1.bringToFront();
				}

				image2.setVisibility(View.GONE);
				image1.setVisibility(View.VISIBLE);
				image1.bringToFront();

				rotation = new Flip3dAnimation(-90, 0, centerX, centerY);
			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			rotation.setAnimationListener(mAnimlistener);

			bAnimStart = false;
			if (isFirstImage) {

				if (!isFirstShow) {
					image2.startAnimation(rotation);
				} else {
					isFirstShow = false;

					if (isFirstImage) {
						isFirstImage = false;
					} else {
						isFirstImage = true;
					}

					SetRotateTimer();
				}

			} else {
				image1.startAnimation(rotation);

			}
		}
	};

	/**
	 * Lets an SSP web view report that its creative was shown (VIEW) or tapped (CLICK).
	 */
	public interface OnSSPAdmListener {
		public void onSSpAdmState(SSPAdmState state);
	}

	public enum SSPAdmState {
		VIEW, CLICK
	}

	/**
	 * Rotates a view about its vertical axis from -90 to 0 degrees over 500 ms, linearly, around
	 * its center.
	 */
	class CameraAnim extends Animation {

		float cx;
		float cy;
		private Camera mCamera;

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);

			mCamera = new Camera();

			cx = width / 2;
			cy = height / 2;

			setDuration(500);

			setInterpolator(new LinearInterpolator());
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {

			final float cx = this.cx;
			final float cy = this.cy;
			final Camera camera = this.mCamera;

			final Matrix matrix = t.getMatrix();

			camera.save();

			// The angle is interpolatedTime*90 - 90: -90 at the start, -45 halfway, 0 at the end.
			camera.rotateY((interpolatedTime * 90 + -90));

			camera.getMatrix(matrix);

			camera.restore();

			// Shifting to the origin before the rotation and back after it makes the rotation
			// pivot on the view's center.
			matrix.preTranslate(-cx, -cy); // x,y축 중심점을 0,0으로 이동

			matrix.postTranslate(cx, cy); // 0,0에서 cx, cy, 즉 이미지 중앙점으로 이동

		}

	}

	/**
	 * WebView host for HTML, markup or URL creatives, sized to getSDKHeight. It routes link taps
	 * to the landing, reports SSP VIEW/CLICK, and on page finish starts viewability and OM for
	 * non-SSP ads.
	 */
	private class SDKWebView extends RelativeLayout {

		RelativeLayout root;
		long viewGap = 0;
		private WebView mWebView = null;
		private Context mContext = null;

		private OnSSPAdmListener onSSPAdmListener;

		public WebView getmWebView() {
			return mWebView;
		}

		public void setmWebView(WebView mWebView) {
			this.mWebView = mWebView;
		}

		public SDKWebView(Context context, final String strURL, final boolean bType, String backgroundColor, OnSSPAdmListener adm) {
			super(context);

			mContext = context;
			setOnSSPAdmListener(adm);
			// The WebView is built with the application context, not the activity context passed
			// in.
			mWebView = new WebView(mContext.getApplicationContext());

			root = new RelativeLayout(mContext);
			int height = getSDKHeight();

			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
			root.setLayoutParams(params2);

			if (mWebView != null) {

				try {
					if (backgroundColor != null && backgroundColor.length() > 0 && backgroundColor.trim().length() > 0) {
						mWebView.setBackgroundColor(Color.parseColor(MZUtils.checkColorFormat(backgroundColor.trim())));
						root.setBackgroundColor(Color.parseColor(MZUtils.checkColorFormat(backgroundColor.trim())));
					} else {
						mWebView.setBackgroundColor(Color.TRANSPARENT);
						root.setBackgroundColor(Color.TRANSPARENT);
					}
				} catch (Exception e) {
					if (MzLog.ISLOG) {
						e.printStackTrace();
					}
				}

				mWebView.clearCache(true);
				mWebView.setLayoutParams(params2);
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.setHorizontalScrollBarEnabled(false);
				mWebView.setVerticalScrollBarEnabled(false);
				mWebView.getSettings().setLoadsImagesAutomatically(true);
				mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
				mWebView.getSettings().setUseWideViewPort(true);
				mWebView.getSettings().setLoadWithOverviewMode(true);

				// SHW-M250 에서는 SINGLE_COLUMN 을 적용하지 않음
				if (!ShareUtil.getInstance().getModel().contains("SHW-M250")) {
					mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				}

				setFocusable(false);
				mWebView.requestFocus(View.FOCUS_DOWN);

				// ACTION_DOWN records whether link taps should be ignored (locker or error state).
				// Returning false lets the WebView handle the touch itself.
				mWebView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							bGotolinkType = isOtherType();
							break;
						case MotionEvent.ACTION_UP:
							break;
						default:
							return false;
						}

						if (!v.hasFocus()) {
							v.requestFocus();
						}
						return false;
					}
				});

				// For SSP ads VIEW is reported at construction, before the content has loaded.
				if (CURRENTSSP.equals("y")) {
					if (getOnSSPAdmListener() != null) {
						getOnSSPAdmListener().onSSpAdmState(SSPAdmState.VIEW);
					}

					try {
						// bType true loads a URL. Otherwise the string is markup, sent as base64
						// so that characters such as '#' and '%' survive loadData.
						if (bType) {
							mWebView.loadUrl(strURL);
						} else {
							String encodedHtml = Base64.encodeToString(strURL.getBytes("UTF-8"), Base64.DEFAULT);
							mWebView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
						}
					} catch (Exception e) {
						onDestroy();
						onFailedToReceive(AD_CREATIVE_ERROR);
					}
				} else {

					// For non-SSP ads with OM, loading waits for the OM request callback and goes
					// through omBanner.onLoadInWebview; a false result stops the cycle with
					// AD_CREATIVE_ERROR.
					if (omBanner != null) {
						omBanner.setRequestListener(new OMCommon.RequestListener() {
							@Override
							public void reqeust(int state) {
								if (bType) {
									mWebView.loadUrl(strURL);
								} else {
									if (adbean.getListBannerAD().size() > 0) {
										DataBannerAD data = adbean.getListBannerAD().get(0);
										if (!omBanner.onLoadInWebview(mWebView, strURL, data.getVerificationList())) {
											onDestroy();
											onFailedToReceive(AD_CREATIVE_ERROR);
										}
									} else {
										try {
											String encodedHtml = Base64.encodeToString(strURL.getBytes("UTF-8"), Base64.DEFAULT);
											mWebView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
										} catch (Exception e) {
											onDestroy();
											onFailedToReceive(AD_CREATIVE_ERROR);
										}
									}
								}
							}
						});
						omBanner.request();
					} else {
						try {
							String encodedHtml = Base64.encodeToString(strURL.getBytes("UTF-8"), Base64.DEFAULT);
							mWebView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
						} catch (Exception e) {
							onDestroy();
							onFailedToReceive(AD_CREATIVE_ERROR);
						}
					}
				}

				mWebView.setWebChromeClient(new WebChromeClient() {
					public void onProgressChanged(WebView view, int progress) {
						super.onProgressChanged(view, progress);
					}
				});

				mWebView.setWebViewClient(new WebViewClient() {

					public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {

						MzLog.e("onPageStarted");
						// Start time of the page load in ms; onPageFinished turns it into a
						// duration.
						viewGap = new Date().getTime();
						super.onPageStarted(view, url, favicon);
					}

					// Every navigation is intercepted and returns true, so the WebView never loads
					// the link itself. Taps pass through the click delay, are dropped when
					// bGotolinkType is set, and otherwise open the link through the listener or a
					// browser thread.
					public boolean shouldOverrideUrlLoading(WebView view, final String url) {

						MzLog.d("shouldOverrideUrlLoadingurl  :   " + url);

						MZBtnUtils.setDelayClick(new Callable<Boolean>() {
							@Override
							public Boolean call() throws Exception {

								if (!bGotolinkType) {
									// Links containing "opt_bridge" are opened but not counted as
									// ad clicks.
									if (!url.contains("opt_bridge")) {
										isLandingGo = true;
										if (CURRENTSSP.equals("y")) {
											if (getOnSSPAdmListener() != null) {
												getOnSSPAdmListener().onSSpAdmState(SSPAdmState.CLICK);
											}
										}
										onAdClick();
									}

									if (isUseOutClickAction()) {
										if (url != null && !"".equals(url)) {
											if (getAdLinkListener() != null) {
												getAdLinkListener().onClickUrl(outLinkTag, url);
											}

										}
									} else {
										new Thread(new Runnable() {
											@Override
											public void run() {

												try {
													BrowserUtl.callBrowser(getContext(), false, url);
												} catch (Exception e) {
													if (MzLog.ISLOG) {
														e.printStackTrace();
													}
													onDestroy();
													onFailedToReceive(AD_CREATIVE_ERROR);
												}
											}
										}).start();
									}
								}
								return true;
							}
						});
						return true;
					}

					public void onPageFinished(WebView view, String url) {
						MzLog.e("onPageFinished");

						// Only for non-SSP ads with a banner. For example, a start at 1,000 ms and
						// a finish at 1,350 ms gives viewGap 350, which goes to the viewability
						// tracker as its loading time.
						if (!CURRENTSSP.equals("y") && adbean != null && adbean.getListBannerAD().size() > 0) {
							final DataBannerAD data = adbean.getListBannerAD().get(0);
							viewGap = new Date().getTime() - viewGap;

							if (data.getViewability_time() > 0) {

								if (data.getViewability_imp_api() != null && !"".equals(data.getViewability_imp_api())) {

									// A tracker is created here when RotationImage didn't create
									// one, for example when the viewability time is positive but
									// ad_type is missing.
									if (viewability == null) {
										// 뷰어블 생성
										viewability = new Viewability(mContext);
										viewability.setViewAbleListener(new Viewability.ViewAbleListener() {
											@Override
											public void visible(int _percentage) {
											}

											@Override
											public void impression() {
												if (isVisible) {
													MzLog.d("RotationImage");
													MzLog.d("------------------> IMP CALL");
													requestViewability(data, "Viewability imp");
												}

												if (viewability != null) {
													viewability.destroy();
													viewability = null;
												}
											}

											@Override
											public void hide() {
												MzLog.d("visible hide");
											}
										});
										MzLog.e("viewabilityCurrentType viewability not found");
									}

									MzLog.d("viewabilityCurrentType viewGap : " + viewGap);
									viewability.setViewLoadingTime(viewGap);
									viewability.setImpressionCheckTime(data.getViewability_time());
									viewability.request(AdView.this);
								}
							}

							if (omBanner != null) {
								if (omBanner.setVerification(data.getVerificationList())) {
									omBanner.setSessionListener(new OMCommon.SessionListener() {
										@Override
										public void onStart(int state) {
											if (omBanner != null) {
												omBanner.loaded(null);
												omBanner.impression();
											}
										}

										@Override
										public void onFinish(int state) {
										}
									});
									// Here the OM session is tied to the WebView, and the
									// impression is sent when the session starts.
									omBanner.createOmObject(view);
									omBanner.sessionStart();
								}
							}
						}
						super.onPageFinished(view, url);
					}

					public void onLoadResource(WebView view, String url) {
						super.onLoadResource(view, url);
					}

					// Any load error stops the cycle and reports AD_CREATIVE_ERROR.
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						super.onReceivedError(view, errorCode, description, failingUrl);
						MzLog.i("Error loading in webview -- " + errorCode + " -- " + description);
						onDestroy();
						onFailedToReceive(AD_CREATIVE_ERROR);

					}
				});
				root.addView(mWebView);
				addView(root);
			}
		}

		/**
		 * Normalizes and applies the color to both the WebView and its root; a blank color gives
		 * transparent, and parse errors are logged only.
		 */
		public void changeBackgroundColor(String backgroundColor) {
			try {
				if (backgroundColor != null && backgroundColor.length() > 0 && backgroundColor.trim().length() > 0) {
					mWebView.setBackgroundColor(Color.parseColor(MZUtils.checkColorFormat(backgroundColor.trim())));
					root.setBackgroundColor(Color.parseColor(MZUtils.checkColorFormat(backgroundColor.trim())));
				} else {
					mWebView.setBackgroundColor(Color.TRANSPARENT);
					root.setBackgroundColor(Color.TRANSPARENT);
				}
			} catch (Exception e) {
				MzLog.e("changeBackgroundColor : backgroundcolor Exception");
			}
		}

		@SuppressLint("NewApi")
		public void setBackImage(Drawable bitmap) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mWebView.setBackground(bitmap);
			} else {
				mWebView.setBackgroundDrawable(bitmap);
			}
		}

		/**
		 * Reloads the content in place. It first sets the background (the SSP color on the image
		 * containers, or the banner color on the web view), then clears old state, reports VIEW
		 * for SSP, and loads a URL or markup. Markup for non-SSP ads with OM goes through
		 * onLoadInWebview. An empty string leaves the current page as it is.
		 */
		public void changeURL(final String strURL, final boolean isUrl) {

			// ssp background color
			if (CURRENTSSP.equals("y")) {
				MzLog.d("ssp");

				if (currentSSPData != null) {
					if (currentSSPData.getBg_color() != null && !"".equals(currentSSPData.getBg_color())
							&& currentSSPData.getBg_color().trim().length() > 0) {
						String colorCode = MZUtils.checkColorFormat(currentSSPData.getBg_color());
						imageTypeBgColor(Color.parseColor(colorCode.trim()));
						MzLog.d("ssp background color : " + colorCode);
					} else {
						MzLog.d("ssp background color : TRANSPARENT");
						imageTypeBgColor(Color.TRANSPARENT);
					}
				} else {
					MzLog.d("ssp background color : TRANSPARENT");
					imageTypeBgColor(Color.TRANSPARENT);
				}
			}
			// not ssp background color
			else {
				MzLog.d("no ssp");
				String backgroundColor = null;
				if (adbean.getListBannerAD().size() > 0) {
					final DataBannerAD data = adbean.getListBannerAD().get(0);
					backgroundColor = data.getBg_color();
					try {
						if (backgroundColor != null && backgroundColor.length() > 0 && backgroundColor.trim().length() > 0) {
							mWebView.setBackgroundColor(Color.parseColor(MZUtils.checkColorFormat(backgroundColor.trim())));
							root.setBackgroundColor(Color.parseColor(MZUtils.checkColorFormat(backgroundColor.trim())));
						} else {
							mWebView.setBackgroundColor(Color.TRANSPARENT);
							root.setBackgroundColor(Color.TRANSPARENT);
						}
					} catch (Exception e) {
						MzLog.e("changeURL : backgroundcolor Exception");
					}
				}
			}

			if (strURL != null && strURL.length() > 0 && mWebView != null) {

				// History and cache are cleared before each load so the previous creative does not
				// carry over.
				destroyItem();

				if (CURRENTSSP.equals("y")) {
					// imp 처리
					if (getOnSSPAdmListener() != null) {
						getOnSSPAdmListener().onSSpAdmState(SSPAdmState.VIEW);
					}
					MzLog.e("changeURL: SSPAdmState.VIEW");
				}

				if (isUrl) {
					try {
						mWebView.loadUrl(strURL);// 전달받은 url로 open한다.
					} catch (Exception e) {
						onDestroy();
						onFailedToReceive(AD_CREATIVE_ERROR);
					}
				} else {
					if (omBanner != null) { // 값이 있는경우만..
						omBanner.setRequestListener(new OMCommon.RequestListener() {
							@Override
							public void reqeust(int state) {

								if (adbean.getListBannerAD().size() > 0) {

									DataBannerAD data = adbean.getListBannerAD().get(0);
									if (!omBanner.onLoadInWebview(mWebView, strURL, data.getVerificationList())) {
										onDestroy();
										onFailedToReceive(AD_CREATIVE_ERROR);
									}
								} else {
									try {
										String encodedHtml = Base64.encodeToString(strURL.getBytes("UTF-8"), Base64.DEFAULT);
										mWebView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
									} catch (Exception e) {
										onDestroy();
										onFailedToReceive(AD_CREATIVE_ERROR);
									}
								}
							}
						});
						omBanner.request();
					} else {
						try {
							String encodedHtml = Base64.encodeToString(strURL.getBytes("UTF-8"), Base64.DEFAULT);
							mWebView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
						} catch (Exception e) {
							onDestroy();
							onFailedToReceive(AD_CREATIVE_ERROR);
						}
					}
				}
			}
		}

		/**
		 * Starts true, so navigations before the first touch are neither counted nor opened. Each
		 * ACTION_DOWN sets it again from isOtherType.
		 */
		public boolean bGotolinkType = true;

		public boolean isOtherType() {
			return bPtLockerMode || isErrorState;
		}

		// WebView 내부 메모리 정리 부분
		public void destroyItem() {

			try {
				mWebView.clearHistory();
				mWebView.clearCache(true);
				mWebView.freeMemory();
				System.gc();
			} catch (Exception e) {
				if (MzLog.ISLOG) {
					e.printStackTrace();
				}
			}
		}

		public OnSSPAdmListener getOnSSPAdmListener() {
			return onSSPAdmListener;
		}

		public void setOnSSPAdmListener(OnSSPAdmListener onSSPAdmListener) {
			this.onSSPAdmListener = onSSPAdmListener;
		}
	}

	/**
	 * Holds the bitmap decoded by getReloadImage; finalizeSDKView recycles it.
	 */
	Bitmap bitmap = null;

	/**
	 * Fetches the image on a new thread and decodes it at 1/8 scale in each dimension, so a 640x96
	 * image becomes about 80x12. Any previous bitmap is recycled first. A failure stops the cycle
	 * and reports AD_CREATIVE_ERROR from that thread.
	 */
	public void getReloadImage(final String url) {
		if (url.length() > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						InputStream is = (InputStream) new URL(url).getContent();
						if (bitmap != null) {
							bitmap.recycle();
							bitmap = null;
						}
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 8;
						bitmap = BitmapFactory.decodeStream(is, null, options);
						is.close();

					} catch (Exception e) {
						onDestroy();
						onFailedToReceive(AD_CREATIVE_ERROR);
					}
				}
			}).start();
		}

	}
}
