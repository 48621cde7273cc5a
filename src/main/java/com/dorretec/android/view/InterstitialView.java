/*
 * Shows one interstitial ad full screen, using settings passed in the launching intent. The ad is
 * either an image file, decoded on a background thread, or HTML markup loaded into a WebView. The
 * ad counts as shown once the image is decoded, or once the page reaches full progress while
 * online. At that point the activity sends impression pings, broadcasts success and chargeable
 * events, starts viewability or OM measurement and reveals the close button. Clicks send SSP and
 * DSP click pings and then open the target with a VIEW intent, finishing the activity when
 * autoFinish is set. For HTML ads, a delayed runnable reports a creative error and closes the
 * activity if the page has not loaded in time.
 */
package com.dorretec.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.dorretec.android.network.UrlManager;
import com.dorretec.android.share.AdInfoKey;
import com.dorretec.android.share.ShareUtil;
import com.mz.common.MZBtnUtils;
import com.mz.common.MZUtils;
import com.mz.common.MzLog;
import com.mz.common.network.Nt;
import com.mz.common.network.data.DataNTSSP;
import com.mz.common.network.data.DataVerification;
import com.mz.common.network.request.OnConnectionListener;
import com.mz.common.network.request.RequestNTCommon;
import com.mz.common.network.request.RequestSimple;
import com.mz.common.om.OMBanner_Webview;
import com.mz.common.om.OMCommon;
import com.mz.common.ui.UILoad;
import com.mz.common.utils.DisplayUtil;
import com.mz.common.utils.Viewability;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Lifecycle and WebView callbacks drive most state changes. Every outcome is reported to the host
 * app as a broadcast rather than a return value.
 */
public class InterstitialView extends Activity implements AdInfoKey {

	private RelativeLayout rootMain;
	private RelativeLayout backgroundLayout;
	private RelativeLayout popupLayout;
	private Viewability viewability;
	private int deviceW;
	private int deviceH;
	/**
	 * For the image type this is a file path opened with FileInputStream. For both HTML types it
	 * is the markup itself, which LoadingURL base64-encodes and passes to loadData.
	 */
	private String viewInfo = "";
	/**
	 * Written by the decoding thread and read on the main thread by showViewHandler, which is only
	 * messaged after a non-null decode.
	 */
	private Bitmap mAdBitmap = null;
	private ImageView imageView;
	private String landingurl;
	private String dspclick;
	private String sspclick;
	private String sspimp;
	private String dspimp;
	private WebView myWebView;
	private ImageView btn_close;
	private int mediaType = 0;
	/**
	 * When true, the ad skips viewability and OM measurement, and its markup is loaded straight
	 * into the WebView.
	 */
	private boolean usedssp = false;
	private String chksspclick;
	private String bgcolor = "#000000";
	/**
	 * Set when a click opens a landing target. onDestroy then leaves the current network request
	 * running, so the click ping is not cancelled by finish().
	 */
	private boolean isLandingGo = false;
	/**
	 * Time in milliseconds allowed between onPageStarted and a completed load. It is replaced by
	 * the "response_time" extra.
	 */
	private int webloading_timeout = 3000; // web page loading timeout
											// 3seconds
	private String product_attr;
	private int closePostion = CLOSEPOS.TOP.RIGHT;
	/**
	 * When true, a click that opens a landing target also closes this activity.
	 */
	private boolean autoFinish = true;

	/**
	 * Holds only the most recent request: each ping replaces it, so onDestroy can cancel at most
	 * the last one.
	 */
	private Nt nt;
	private UILoad uiLoad;
	/**
	 * Static, so it is shared by every instance. It stores the i_request_key of the last SSP click
	 * that succeeded, and requestSSPClick uses it to skip a repeat. onCreate clears it for each
	 * new ad.
	 */
	private static String SAVEREQUESTKEY = "";

	private int imageWidth;
	private int imageHeight;
	private int resizeStyle = VIEWSTYLE.RESIZE;
	/**
	 * No-op listener, so the pings run without showing any progress UI.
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
	 * Becomes true only after the ad is shown. The viewability impression callback checks it
	 * before sending its ping.
	 */
	private boolean isVisible = false;
	private Runnable closeBtnShowRunnable = null;
	private Handler closeBtnShowHandler = new Handler();

	/**
	 * Created on the main thread, so dispatchMessage runs there even though the image thread
	 * triggers it. It sends the image ad's impression pings, shows the bitmap, reports success and
	 * then enables clicks.
	 */
	Handler showViewHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			Message m = new Message();
			if (null != sspimp && !"".equals(sspimp)) {
				m.obj = "Ssp_imp";
				simpleServerapi(sspimp, m);
			}
			if (null != dspimp && !"".equals(dspimp)) {
				m.obj = "Dsp_imp";
				simpleServerapi(dspimp, m);
			}

			imageView.setImageDrawable(new BitmapDrawable(getResources(), mAdBitmap));
			sendErrorEvent(AD_SUCCESS);
			isVisible = true;
			chargeEvent();
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The click work runs inside the Callable given to MZBtnUtils.setDelayClick.
					// It sets isLandingGo before clickLanding, so a finish() here does not cancel
					// the click ping.
					MZBtnUtils.setDelayClick(new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							isLandingGo = true;
							clickEvent();
							clickLanding();
							if (autoFinish) {
								finish();
							}
							return true;
						}
					});
				}
			});
		}
	};
	private OMCommon omBanner;
	private ArrayList<DataVerification> verifications;
	private String viewabilityApi;
	/**
	 * Viewability check time taken from the "viewability_time" extra. Zero or less turns off the
	 * timed viewability check.
	 */
	private long viewabilityTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		viewGap = 0;
		// Load-timing start in epoch milliseconds. omImpression later turns it into the elapsed
		// load time.
		viewGap = new Date().getTime();
		Intent intent = this.getIntent();
		// Drops any pending timeout runnable before a new load starts.
		timeoutHandlerRemove();
		resizeStyle = intent.getIntExtra("isdialog", VIEWSTYLE.RESIZE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		isVisible = false;
		mediaType = intent.getIntExtra("mediatype", 0);
		webloading_timeout = intent.getIntExtra("response_time", 3000);
		viewInfo = intent.getStringExtra("viewinfo");
		imageWidth = intent.getIntExtra("width", 0);
		imageHeight = intent.getIntExtra("height", 0);
		usedssp = intent.getBooleanExtra("used_ssp", false);
		closePostion = intent.getIntExtra("closePostion", CLOSEPOS.TOP.RIGHT);
		autoFinish = intent.getBooleanExtra("autoFinish", true);
		uiLoad = new UILoad();
		// Resets click de-duplication so the first SSP click of this ad is always sent.
		SAVEREQUESTKEY = "";
		if (null != intent.getStringExtra("sspimp")) {
			sspimp = intent.getStringExtra("sspimp");
		}
		if (null != intent.getStringExtra("dspimp")) {
			dspimp = intent.getStringExtra("dspimp");
		}
		if (null != intent.getStringExtra("landingurl")) {
			landingurl = intent.getStringExtra("landingurl");
		}
		if (null != intent.getStringExtra("dspclick")) {
			dspclick = intent.getStringExtra("dspclick");
		}
		if (null != intent.getStringExtra("sspclick")) {
			sspclick = intent.getStringExtra("sspclick");
		}
		if (null != intent.getStringExtra("chksspclick")) {
			chksspclick = intent.getStringExtra("chksspclick");
		}
		if (null != intent.getStringExtra("product_attr")) {
			product_attr = intent.getStringExtra("product_attr");
		}
		if (null != intent.getStringExtra("bgcolor")) {
			bgcolor = intent.getStringExtra("bgcolor");
		}
		// A blank value keeps the default logo position of 1. Integer.valueOf throws on a
		// non-numeric value, and that exception leaves onCreate.
		if (null != intent.getStringExtra("logoposition")) {
			String logoPositon = intent.getStringExtra("logoposition");
			if (logoPositon.trim().length() > 0) {
				logoPostion = Integer.valueOf(logoPositon);
			}
		}

		verifications = new ArrayList<DataVerification>();
		MzLog.e("omsdk : Check alive!");
		// Ends any OM session still held before a new one can be created below.
		if (omBanner != null) {
			MzLog.e("omsdk : omsdk is alive ");
			omBanner.sessionFinish();
			MzLog.e("omsdk : omsdk is finish ");
			omBanner = null;
		} else {
			MzLog.e("omsdk : omsdk is gone ");
		}

		// OM measurement is created only when a verification list is supplied and the ad is not
		// SSP. The list is stored either way, for omImpression and LoadingURL.
		if (intent.getParcelableArrayListExtra("verification") != null) {
			if (!usedssp) {
				MzLog.e("omsdk used");
				omBanner = new OMBanner_Webview(this.getApplicationContext());
			}
			verifications = intent.getParcelableArrayListExtra("verification");
		} else {
			MzLog.e("omsdk not used");
		}

		viewabilityTime = intent.getLongExtra("viewability_time", 0);
		viewabilityApi = intent.getStringExtra("viewability_api");

		if (null != viewability) {
			viewability.destroy();
			viewability = null;
		}

		// Viewability is tracked only for non-SSP ads. Its impression callback sends the
		// viewability ping only after the ad is marked visible.
		if (!usedssp) {
			viewability = new Viewability(getApplicationContext());
			viewability.setViewAbleListener(new Viewability.ViewAbleListener() {

				@Override
				public void visible(int v) {
				}

				@Override
				public void impression() {
					MzLog.d("------------------> IMP CALL");
					if (isVisible) {
						requestViewability("Viewability imp");
					}
				}

				@Override
				public void hide() {
					MzLog.d("visible hide");
				}
			});
		}
		// rootMain stacks two layers: a full-screen backgroundLayout used as a dim layer, and
		// popupLayout, which holds the ad content and is resized below.
		rootMain = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootMain.setLayoutParams(params);

		backgroundLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams bgParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		backgroundLayout.setLayoutParams(bgParam);
		backgroundLayout.setBackgroundColor(Color.TRANSPARENT);
		// The dim colour is semi-transparent black, applied only in RESIZE style. Otherwise the
		// background stays transparent.
		if (resizeStyle == VIEWSTYLE.RESIZE) {
			changeBackgroundColor(backgroundLayout, "#88000000");
		}
		rootMain.addView(backgroundLayout);
		popupLayout = new RelativeLayout(this);
		rootMain.addView(popupLayout);
		// Hidden here and made visible only in timeoutCheck, once an HTML page has fully loaded.
		backgroundLayout.setVisibility(View.GONE);

		// 0: html, 1: image, 2: html; any other type shows nothing
		switch (mediaType) {
		case TYPE_HTML:
			htmlTypeSetting(popupLayout);
			break;
		// The image type gets its close button at once, on rootMain. HTML types get one later, on
		// popupLayout, in timeoutCheck.
		case TYPE_IMAGE:
			imageTypeSetting(popupLayout);
			createCloseBtn(rootMain);
			break;
		case TYPE_SSP_ADM:
			htmlTypeSetting(popupLayout);
			break;
		default:
			break;
		}

		setContentView(rootMain);

		// The screen size read here is what resize and resizeForWidth use to fit the popup.
		Display d = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		d.getSize(size);

		deviceW = size.x;
		deviceH = size.y;

		// Runs after setContentView because it replaces popupLayout's layout params with centered,
		// sized ones.
		if (resizeStyle == VIEWSTYLE.RESIZE) {
			resize();
		}

		super.onCreate(savedInstanceState);
	}

	/**
	 * Sends the viewability ping at most once: clearing viewabilityApi makes every later call take
	 * the skip branch. Any exception is swallowed.
	 */
	private void requestViewability(String str) {
		try {
			MzLog.d("\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605");
			MzLog.d("\u2605 getViewability_imp_api : " + viewabilityApi);
			MzLog.d("\u2605 getViewability_time : " + viewabilityTime);
			if (null != viewabilityApi && !"".equals(viewabilityApi)) {
				Message m = new Message();
				m.obj = str;
				simpleServerapi(viewabilityApi, m);
				Log.d("MZ", "inter banner mzva ok");
				viewabilityApi = "";
			} else {
				Log.d("MZ", "inter banner mzva ok pass");
				MzLog.d("\u2605 \uc694\uccad\ud560 \uc870\uac74\uc774 \uc544\ub2d8 ");
			}
			MzLog.d("\u2605 getViewability_imp_api \uc694\uccad \ud6c4 \uc81c\uac70 : " + viewabilityApi);
			MzLog.d("\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605\u2605");
		} catch (Exception e) {

		}
	}

	/**
	 * A null, empty or blank colour gives a transparent background. Otherwise the trimmed string
	 * is normalised by MZUtils.checkColorFormat and parsed. A parse failure is caught and logged,
	 * and the view keeps its previous background.
	 */
	public void changeBackgroundColor(View view, String color) {
		if (view == null) {
			return;
		}
		try {
			if (color == null || color.length() <= 0 || color.trim().length() <= 0) {
				view.setBackgroundColor(Color.TRANSPARENT);
			} else {
				MzLog.d("bgcolor : " + bgcolor);
				view.setBackgroundColor(Color.parseColor(MZUtils.checkColorFormat(color.trim())));
			}
		} catch (Exception e) {
			MzLog.e("changeBackgroundColor : inter backgroundcolor Exception");
		}
	}

	/**
	 * The loader hands back a Bitmap in msg.obj. The logo is added to root, and tapping it opens
	 * the opt-in/out URL in a new task from a background thread.
	 */
	private void createLogoBtn(final ViewGroup root) {
		if (null != root) {
			btn_logo = new ImageView(getApplicationContext());
			uiLoad.requestLogoImageLoader(UILoad.ImageBaseUrl.INTER, getApplicationContext(), new Handler() {
				@Override
				public void dispatchMessage(Message msg) {
					Bitmap b = (Bitmap) msg.obj;
					BitmapDrawable bd = new BitmapDrawable(b);
					setLogoImageInfo(root, btn_logo, bd);
					btn_logo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MZBtnUtils.setDelayClick(new Callable<Boolean>() {
								@Override
								public Boolean call() throws Exception {
									new Thread(new Runnable() {
										@Override
										public void run() {
											Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.getOptInoutUrl(getApplicationContext())));
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
										}
									}).start();
									return true;
								}
							});
						}
					});
					super.dispatchMessage(msg);
				}
			});
		}
	}

	private ImageView btn_logo;
	private int logoPostion = 1;// opt_logo image's position.

	/**
	 * Keeps the logo hidden until its first layout pass. By then root has a measured size for
	 * logoPos. The listener removes itself, so positioning happens once.
	 */
	public void setLogoImageInfo(final ViewGroup root, final ImageView targetView, Drawable image) {
		if (null != targetView) {
			btn_logo.setVisibility(View.GONE);
			targetView.setImageDrawable(image);
			targetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT >= 16)
						targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					else
						targetView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					
					btn_logo.setLayoutParams(logoPos(root, logoPostion));
					btn_logo.setVisibility(View.VISIBLE);
				}
			});
			root.addView(targetView);
		}
	}

	/**
	 * Positions 1 to 8 map to top-left, top-center, top-right, middle-left, middle-right,
	 * bottom-left, bottom-center and bottom-right. Any other value falls back to top-right. Each
	 * spot is set by margins from the left or right edge plus a top margin. For example, with a
	 * 1080×1920 root and a 60 px logo, memX = 540 − 30 = 510 and botY = 1920 − 60 − 25 = 1835.
	 */
	private LayoutParams logoPos(ViewGroup root, int position) {

		LayoutParams params = null;
		int margin = 25;

		int logo_w = DisplayUtil.DPFromPixel(getApplicationContext(), 20);
		int logo_h = DisplayUtil.DPFromPixel(getApplicationContext(), 20);
		int memX = root.getWidth() / 2 - logo_w / 2;
		int memY = root.getHeight() / 2 - logo_h / 2;
		int botY = root.getHeight() - logo_h - margin;

		switch (position) {
		case 1:
			params = createImageViewLayout(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_TOP, margin, margin, 0, 0, logo_w, logo_h);
			break;
		case 2:
			params = createImageViewLayout(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_TOP, memX, margin, 0, 0, logo_w, logo_h);
			break;
		case 3:
			params = createImageViewLayout(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_TOP, 0, margin, margin, 0, logo_w, logo_h);
			break;
		case 4:
			params = createImageViewLayout(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_TOP, margin, memY, 0, 0, logo_w, logo_h);
			break;
		case 5:
			params = createImageViewLayout(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_TOP, 0, memY, margin, 0, logo_w, logo_h);
			break;
		case 6:
			params = createImageViewLayout(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_BOTTOM, margin, botY, 0, 0, logo_w, logo_h);
			break;
		case 7:
			params = createImageViewLayout(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_BOTTOM, memX, botY, 0, 0, logo_w, logo_h);
			break;
		case 8:
			params = createImageViewLayout(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_BOTTOM, 0, botY, margin, 0, logo_w, logo_h);
			break;
		default:
			params = createImageViewLayout(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_TOP, 0, margin, margin, 0, logo_w, logo_h);
			break;
		}
		return params;
	}

	/**
	 * The parameters named width and height are RelativeLayout rule verbs passed to addRule. The
	 * actual size comes from w and h.
	 */
	private LayoutParams createImageViewLayout(int width, int height, int left, int top, int right, int bottom, int w, int h) {
		LayoutParams params = new LayoutParams(w, h);
		params.addRule(width);
		params.addRule(height);
		params.setMargins(left, top, right, bottom);
		return params;
	}

	/**
	 * Clears isLandingGo when the user comes back, so a later destroy cancels pending requests
	 * again. The WebView is resumed by hand only below API 23.
	 */
	@Override
	protected void onResume() {
		try {
			isLandingGo = false;
			if (Build.VERSION.SDK_INT < 23 && null != myWebView) {
				myWebView.onResume();
			}
			overridePendingTransition(0, 0);
		} catch (Exception e) {
			if (MzLog.ISLOG) {
				e.printStackTrace();
			}
		}

		super.onResume();
	}

	/**
	 * Each time the window gains focus, a non-SSP HTML ad with a positive viewabilityTime restarts
	 * the viewability percentage check. It passes a loading time of 0 because the page has already
	 * loaded.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !usedssp && null != viewability && null != myWebView) {
			if (viewabilityTime > 0) {
				viewability.setViewLoadingTime(0);
				viewability.setImpressionCheckTime(viewabilityTime);
				ShareUtil.getInstance().version(getApplicationContext(), "inter banner mzva");
				viewability.getViewPercentCheck();
			}
		}
	}

	@Override
	protected void onPause() {
		if (Build.VERSION.SDK_INT < 23 && null != myWebView) {
			myWebView.onPause();
		}
		overridePendingTransition(0, 0);
		super.onPause();
	}

	/**
	 * In portrait the width becomes nearSize(160, deviceW) and the height keeps the ad's aspect
	 * ratio. For example, realW 720 with a 320×480 ad gives 720 / 320 × 480 = 1080. Landscape
	 * fixes the height from nearSize(240, deviceH) instead. Without a positive ad size, the popup
	 * fills the whole screen.
	 */
	private void resize() {
		LayoutParams resizeParams = resizeLayoutParms(deviceW, deviceH);
		float realW = 0;
		float realH = 0;

		if (deviceW < deviceH) {
			if (imageWidth > 0 && imageHeight > 0) {
				realW = ShareUtil.getInstance().nearSize(160, deviceW);
				realH = Math.round(realW / imageWidth * imageHeight);
				resizeParams = resizeLayoutParms(Math.round(realW), Math.round(realH));
			}
		} else {
			if (imageWidth > 0 && imageHeight > 0) {
				realH = ShareUtil.getInstance().nearSize(240, deviceH);
				realW = Math.round(realH / imageHeight * imageWidth);
				resizeParams = resizeLayoutParms(Math.round(realW), Math.round(realH));
			}
		}

		realW = ShareUtil.getInstance().nearSize(320, deviceW);
		realH = (int) (imageWidth * 1.5);

		if (imageHeight > deviceH) {
			realH = ShareUtil.getInstance().nearSize(480, deviceH);
			realW = (int) (imageHeight / 1.5);
		}

		MzLog.d("realW : " + realW);
		MzLog.d("realH : " + realH);

		MzLog.d("realW : " + DisplayUtil.convertPixelsToDp(getApplicationContext(), realW));
		MzLog.d("realH : " + DisplayUtil.convertPixelsToDp(getApplicationContext(), realH));

		// Only resizeParams, chosen in the branches above, is applied to the popup.
		popupLayout.setLayoutParams(resizeParams);
	}

	@SuppressWarnings("unused")
	private void resizeForWidth() {
		LayoutParams resizeParams = resizeLayoutParms(deviceW, deviceH);
		float realW = 0;
		float realH = 0;

		if (deviceW < deviceH) {
			if (imageWidth > 0 && imageHeight > 0) {
				realW = deviceW;
				realH = Math.round(realW / imageWidth * imageHeight);
				resizeParams = resizeLayoutParms(Math.round(realW), Math.round(realH));
			}
		} else {
			if (imageWidth > 0 && imageHeight > 0) {
				realH = deviceH;
				realW = Math.round(realH / imageHeight * imageWidth);
				resizeParams = resizeLayoutParms(Math.round(realW), Math.round(realH));
			}
		}

		MzLog.d("realW : " + realW);
		MzLog.d("realH : " + realH);

		MzLog.d("realW : " + DisplayUtil.convertPixelsToDp(getApplicationContext(), realW));
		MzLog.d("realH : " + DisplayUtil.convertPixelsToDp(getApplicationContext(), realH));

		popupLayout.setLayoutParams(resizeParams);
	}

	/**
	 * Every popup size is centered in rootMain.
	 */
	private LayoutParams resizeLayoutParms(int width, int height) {
		LayoutParams param = new LayoutParams(width, height);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		return param;
	}

	/**
	 * Same eight-position layout as logoPos, but with a 30 px margin and the close button's
	 * measured size. For example, with a 1080×1920 root and a 90×90 button, TOP.CENTER gives left
	 * margin 540 − 45 = 495, and bottom positions use a top margin of 1920 − 90 − 30 = 1800.
	 */
	private LayoutParams closePos(RelativeLayout root, int position, int w, int h) {
		LayoutParams params = null;
		int memX = root.getWidth() / 2 - w / 2;
		int memY = root.getHeight() / 2 - h / 2;
		int botY = root.getHeight() - h - 30;
		switch (position) {
		case CLOSEPOS.TOP.LEFT:
			params = createImageViewLayout(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_TOP, 30, 30, 0, 0);
			break;
		case CLOSEPOS.TOP.CENTER:
			params = createImageViewLayout(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_TOP, memX, 30, 0, 0);
			break;
		case CLOSEPOS.TOP.RIGHT:
			params = createImageViewLayout(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_TOP, 0, 30, 30, 0);
			break;
		case CLOSEPOS.MIDDLE.LEFT:
			params = createImageViewLayout(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_TOP, 30, memY, 0, 0);
			break;
		case CLOSEPOS.MIDDLE.RIGHT:
			params = createImageViewLayout(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_TOP, 0, memY, 30, 0);
			break;
		case CLOSEPOS.BOTTOM.LEFT:
			params = createImageViewLayout(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_BOTTOM, 30, botY, 0, 0);
			break;
		case CLOSEPOS.BOTTOM.CENTER:
			params = createImageViewLayout(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_BOTTOM, memX, botY, 0, 0);
			break;
		case CLOSEPOS.BOTTOM.RIGHT:
			params = createImageViewLayout(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_BOTTOM, 0, botY, 30, 0);
			break;
		default:
			params = createImageViewLayout(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_TOP, 0, 30, 30, 0);
			break;
		}
		return params;
	}

	/**
	 * Cancels any pending show runnable first, so repeated calls do not leave a stale one. The
	 * button stays invisible until the image loads and is positioned.
	 */
	private void createCloseBtn(final RelativeLayout root) {
	
		if (null != closeBtnShowRunnable) {
			closeBtnShowHandler.removeCallbacks(closeBtnShowRunnable);
			closeBtnShowRunnable = null;
		}
		
		if (null != root) {
			this.btn_close = new ImageView(this);
			btn_close.setVisibility(View.INVISIBLE);
			uiLoad.requestCloseImageLoader(this, root, new Handler() {
				@Override
				public void dispatchMessage(Message msg) {
					Bitmap b = (Bitmap) msg.obj;
					BitmapDrawable bd = new BitmapDrawable(b);
					setCloseImageInfo(root, btn_close, bd);
					btn_close.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Broadcasts the close event before finishing. onDestroy then adds its
							// own destroy broadcast.
							closeEvent();
							finish();
						}
					});
					super.dispatchMessage(msg);
				}
			});
		}
	}

	/**
	 * Positioning waits for the first layout, because closePos needs the button's measured width
	 * and height. Visibility is then posted 10 ms later on closeBtnShowHandler, and the runnable
	 * clears its own reference once it has run.
	 */
	public void setCloseImageInfo(final RelativeLayout root, final ImageView targetView, Drawable image) {

		if (null != targetView) {
			targetView.setImageDrawable(image);
			targetView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT >= 16) {
						targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						targetView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}

					int img_width = targetView.getMeasuredWidth();
					int img_height = targetView.getMeasuredHeight();
					
					btn_close.setLayoutParams(closePos(root, closePostion, img_width, img_height));
					
					closeBtnShowRunnable = new Runnable() {
						@Override
						public void run() {
							
							btn_close.setVisibility(View.VISIBLE);
							
							if(null != closeBtnShowRunnable) {
								closeBtnShowHandler.removeCallbacks(closeBtnShowRunnable);
								closeBtnShowRunnable = null;
							}
						}
					};
					closeBtnShowHandler.postDelayed(closeBtnShowRunnable, 10); 
				}
			});
			root.addView(targetView);
		}
	}

	/**
	 * The image view fills popupLayout with FIT_XY, so the bitmap stretches to the size chosen by
	 * resize. The file is decoded off the main thread. If decoding fails or returns null, nothing
	 * is shown and no error is broadcast.
	 */
	private void imageTypeSetting(RelativeLayout root) {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageView = new ImageView(getApplicationContext());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setBackgroundColor(Color.TRANSPARENT);
		imageView.setLayoutParams(params);
		root.addView(imageView);
		createLogoBtn(root);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileInputStream fis = new FileInputStream(viewInfo);
					mAdBitmap = BitmapFactory.decodeStream(fis);
					if (mAdBitmap != null) {
						showViewHandler.sendEmptyMessage(0);
					}
					fis.close();
				} catch (Exception e) {
					if (MzLog.ISLOG) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * With no landing URL this does nothing, not even the click pings. Otherwise it sends the
	 * de-duplicated SSP click and any DSP click, then starts the VIEW intent from a background
	 * thread. If that intent fails, isLandingGo is cleared so onDestroy cancels requests as usual.
	 */
	private void clickLanding() {
		if (null != landingurl && !"".equals(landingurl)) {
			isLandingGo = true;
			requestSSPClick();
			if (null != dspclick && !"".equals(dspclick)) {
				Message m = new Message();
				m.obj = "Dsp_click";
				simpleServerapi(dspclick, m);
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(landingurl));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (Exception e) {
						isLandingGo = false;
						if (MzLog.ISLOG) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Empty or null markup closes the activity at once, before any load or timeout starts.
	 */
	private void htmlTypeSetting(RelativeLayout root) {
		// WebView
		LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		myWebView = new WebView(getApplicationContext());
		myWebView.setBackgroundColor(Color.TRANSPARENT);
		myWebView.setLayoutParams(lp);
		root.addView(myWebView);
		if (null != viewInfo && viewInfo.length() > 0) {
			LoadingURL(viewInfo, false);
		} else {
			finish();
		}
	}

	/**
	 * Same as the eight-argument overload, except the view sizes itself with WRAP_CONTENT.
	 */
	private LayoutParams createImageViewLayout(int width, int height, int left, int top, int right, int bottom) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(width);
		params.addRule(height);
		params.setMargins(left, top, right, bottom);
		return params;
	}

	/**
	 * Every value other than 0 destroys viewability tracking. The ADERROR broadcast is sent for
	 * every value, including AD_SUCCESS, carrying the value in "aderror_type".
	 */
	private void sendErrorEvent(int value) {
		if (value != 0) {
			if (null != viewability) {
				viewability.destroy();
				viewability = null;
			}
		}
		Intent intent = new Intent("com.dorretec.android.action.ADERROR");
		intent.putExtra("aderror_type", value);
		sendBroadcast(intent);
	}

	/**
	 * Both closeEvent and destroyEvent use the FINISH action, told apart by "adfinish_value". A
	 * user close therefore yields a close broadcast followed by a destroy broadcast.
	 */
	private void closeEvent() {
		Intent intent = new Intent("com.dorretec.android.action.FINISH");
		intent.putExtra("adfinish_value", BROADCASTEVENT.ADFINISH_CLOSE);
		sendBroadcast(intent);
	}

	private void chargeEvent() {
		Intent intent = new Intent("com.dorretec.android.action.CHARGEABLE");
		sendBroadcast(intent);
	}

	private void destroyEvent() {
		Intent intent = new Intent("com.dorretec.android.action.FINISH");
		intent.putExtra("adfinish_value", BROADCASTEVENT.ADFINISH_DESTROY);
		sendBroadcast(intent);
	}

	private void clickEvent() {
		Intent intent = new Intent("com.dorretec.android.action.ADCLICK");
		sendBroadcast(intent);
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Teardown order: close button and its pending runnable, WebView, the last request unless a
	 * landing is in progress, the OM session, viewability, the timeout, and finally the FINISH
	 * broadcast.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MzLog.d("inter onDestroy");
		buttonRemove(btn_close);
		if (null != myWebView) {
			myWebView.clearCache(true);
			myWebView.destroy();
		}
		if (!isLandingGo) {
			if (null != nt) {
				nt.cancel(true);
			}
		}
		isLandingGo = false;
		if (omBanner != null) {
			MzLog.e("omsdk : omsdk is alive ");
			omBanner.sessionFinish();
			MzLog.e("omsdk : omsdk is finish ");
			omBanner = null;
		} else {
			MzLog.e("omsdk : omsdk is gone ");
		}

		if (null != viewability) {
			viewability.destroy();
			viewability = null;
		}
		isVisible = false;
		timeoutHandlerRemove();
		destroyEvent();
	}

	/**
	 * The button's bitmap is recycled here, so the button must not be drawn again afterwards.
	 */
	private void buttonRemove(ImageView button) {
		if (null != button) {
			recycleBitmap(button);
			button.setBackgroundDrawable((Drawable) null);
		}
		if (null != closeBtnShowRunnable) {
			closeBtnShowHandler.removeCallbacks(closeBtnShowRunnable);
			closeBtnShowRunnable = null;
		}
	}

	/**
	 * Back first steps through the WebView's history. Only when there is no history left does it
	 * report a close and leave.
	 */
	@Override
	public void onBackPressed() {
		if (null != myWebView && myWebView.canGoBack()) {
			myWebView.goBack();
		} else {
			closeEvent();
			super.onBackPressed();
		}
	}

	/**
	 * Recycles the bitmap only when the drawable is a BitmapDrawable. The callback is detached for
	 * any drawable.
	 */
	private static void recycleBitmap(ImageView view) {
		Drawable d = view.getDrawable();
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

	/**
	 * Stays true until timeoutCheck sees a fully loaded page while online. The timeout runnable
	 * reads it to decide whether to fail the ad.
	 */
	private boolean isTimeout = true;

	@SuppressLint("HandlerLeak")
	private Handler timeoutHandler = new Handler();
	private Runnable timeoutRun;

	public void timeoutHandlerRemove() {
		if (null != timeoutRun) {
			timeoutHandler.removeCallbacks(timeoutRun);
			timeoutRun = null;
		}
	}

	/**
	 * Called from onPageFinished. Success needs the device to be online and the WebView progress
	 * to be at least 100. Below 100 nothing changes, and the pending timeout still decides the
	 * outcome. When offline, isTimeout is forced true so the timeout fails the ad.
	 */
	private void timeoutCheck() {
		if (myWebView != null) {
			if (MZUtils.isOnline(this)) { // Just on the case when
											// 'NETWORK IS WORKING'.
				if (myWebView.getProgress() >= 100) { // web loading is over.
					isTimeout = false;
					createCloseBtn(popupLayout);
					backgroundLayout.setVisibility(View.VISIBLE);
					isVisible = true;

					// Measurement starts only after the page is shown, so the load time and
					// impression refer to the visible ad.
					omImpression(myWebView);

					sendErrorEvent(AD_SUCCESS);
					chargeEvent();
				}
			} else {
				isTimeout = true;
			}
		} // WebView is not null case.
	}

	/**
	 * SSP ads skip all measurement. viewGap becomes the elapsed load time: for example, onCreate
	 * at 1000 ms and a load finishing at 2500 ms gives 1500. The OM session starts only if
	 * setVerification accepts the list, and its onStart reports loaded and impression.
	 */
	@SuppressLint("NewApi")
	private void omImpression(View view) {
		if (!usedssp) {

			if (viewabilityTime > 0 && null != viewability) {
				viewGap = new Date().getTime() - viewGap;
				viewability.setImpressionCheckTime(viewabilityTime);
				MzLog.d("viewLoadingTime viewabilityTimeviewabilityTime: " + viewabilityTime);
				viewability.setViewLoadingTime(viewGap);
				viewability.request(view);
			}

			if (null != omBanner) {
				if (omBanner.setVerification(verifications)) {
					omBanner.setSessionListener(new OMCommon.SessionListener() {

						@Override
						public void onStart(int mode) {
							if (omBanner != null) {
								omBanner.loaded(null);
								omBanner.impression();
							}
						}

						@Override
						public void onFinish(int mode) {

						}
					});
					omBanner.createOmObject(view);
					omBanner.sessionStart();
				}
			}

		}
	}

	long viewGap = 0;

	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void LoadingURL(final String strURL, boolean overviewMode) {
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setVerticalScrollbarOverlay(true);
		myWebView.getSettings().setGeolocationEnabled(true);
		myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		myWebView.getSettings().setLoadsImagesAutomatically(true);
		myWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		myWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		myWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				MzLog.d("onPageStarted : ");
				// An ad with product_attr "4" never times out. Otherwise, if isTimeout is still
				// true after webloading_timeout ms, a creative error is broadcast and the activity
				// closes. The runnable then clears its own reference.
				timeoutRun = new Runnable() {
					@Override
					public void run() {
						MzLog.d("timeout check");
						if (null != product_attr) {
							if (!product_attr.equals("4")) {
								if (isTimeout) {
									MzLog.d("timeout check  false");
									sendErrorEvent(AD_CREATIVE_ERROR);
									finish();
								} else {
									MzLog.d("timeout check  true");
								}
							} else {
								MzLog.d("product_attr('FRONT MOVIE' doesn't use 'TIMEOUT'!) : " + product_attr);
							}
						} else {
							if (isTimeout) {
								MzLog.d("timeout check  false");
								sendErrorEvent(AD_CREATIVE_ERROR);
								finish();
							} else {
								MzLog.d("timeout check  true");
							}
						}
						timeoutHandlerRemove();
					}
				};

				// Reset before posting, so a success from an earlier page cannot stop this page's
				// timeout.
				isTimeout = true;
				timeoutHandler.postDelayed(timeoutRun, webloading_timeout);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				timeoutCheck();
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				MzLog.d("errorCode : " + errorCode);
				MzLog.d("description : " + description);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				MZBtnUtils.setDelayClick(new Callable<Boolean>() {
					@Override
					public Boolean call() throws Exception {
						isLandingGo = true;
						requestSSPClick();
						if (!(url.contains("opt_bridge"))) {
							clickEvent();
						}
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									MzLog.d("shouldOverrideUrlLoading : url : " + url);
									if (url.startsWith("intent:") || url.startsWith("kakaolink:") || url.startsWith("market:")) {
										Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									} else {
										startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
									}
									if (autoFinish) {
										finish();
									}
								} catch (Exception e) {
									isLandingGo = false;
									if (MzLog.ISLOG) {
										e.printStackTrace();
									}
								}
							}
						}).start();
						return true;
					}
				});
				return true;
			}
		});
		// HTML ads send their SSP impression when loading begins, not when the page finishes.
		// Image ads send theirs from showViewHandler.
		if (null != sspimp && !"".equals(sspimp)) {
			Message m = new Message();
			m.obj = "Ssp_imp";
			simpleServerapi(sspimp, m);
		}

		myWebView.setWebChromeClient(new MyWebChromeClient());
		// SSP markup is base64-encoded and passed to loadData. If encoding fails, the activity
		// finishes without an error broadcast.
		if (usedssp) {
			try {
				byte[] data = strURL.getBytes("UTF-8");
				String base64 = Base64.encodeToString(data, Base64.DEFAULT);
				myWebView.loadData(base64, "text/html; charset=utf-8", "base64");
			} catch (Exception e) {
				MzLog.d(e.getMessage());
				finish();
			}
		} else {
			// With OM active, the markup is loaded by omBanner.onLoadInWebview only once the
			// request callback fires. A false return from it reports a creative error and closes
			// the activity. Any earlier session is finished before the new request.
			if (null != omBanner) {
				omBanner.setRequestListener(new OMCommon.RequestListener() {
					@Override
					public void reqeust(int code) {
						if (!omBanner.onLoadInWebview(myWebView, strURL, verifications)) {
							sendErrorEvent(AD_CREATIVE_ERROR);
							finish();
						}
					}
				});

				if (null != omBanner) {
					omBanner.sessionFinish();
				}

				omBanner.request();
			} else {

				try {
					byte[] data = strURL.getBytes("UTF-8");
					String base64 = Base64.encodeToString(data, Base64.DEFAULT);
					myWebView.loadData(base64, "text/html; charset=utf-8", "base64");
				} catch (Exception e) {
					sendErrorEvent(AD_CREATIVE_ERROR);
					finish();
				}
			}
		}
	}

	/**
	 * Skipped when chksspclick equals SSPCLICK.YES. A click whose i_request_key matches
	 * SAVEREQUESTKEY is not resent. The key is saved only on success, so a failed ping is retried
	 * on the next click.
	 */
	private void requestSSPClick() {
		if (null != sspclick && !"".equals(sspclick)) {
			if (!DataNTSSP.SSPCLICK.YES.equals(chksspclick)) {
				final Uri uri = Uri.parse(sspclick);
				final String request_key = uri.getQueryParameter("i_request_key");
				MzLog.d("SAVEREQUESTKEY -->" + SAVEREQUESTKEY + " : request");
				MzLog.d("request_key -->" + request_key + " : request");
				MzLog.d("sendapi -->" + sspclick + " : request");
				if (!android.text.TextUtils.equals(SAVEREQUESTKEY, request_key)) {
					nt = new Nt(this, new Handler(), false, false);
					nt.setProgressbarListener(progressbarListener);
					RequestSimple simple = new RequestSimple(this, sspclick, null);
					simple.setConnectionListener(new OnConnectionListener() {
						@Override
						public void onInternetNotSupport(Context context, RequestNTCommon common, Message message) {
							MzLog.d("sendapi -->" + sspclick + " : onInternetNotSupport");
						}

						@Override
						public void onConnection(Context context, RequestNTCommon.CONNECTION connection, RequestNTCommon common, Message message) {
							if (connection == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
								MzLog.d("sendapi -->" + sspclick + " : success");
								SAVEREQUESTKEY = request_key;
							} else {
								MzLog.d("sendapi -->" + sspclick + " : fail");
							}
						}
					});
					nt.request(simple);
				} else {
					MzLog.d("sendapi -->" + sspclick + " : \uc774\ubbf8 \ubcf4\ub0c8\uc74c \uc548\ubcf4\ub0c4");
				}
			}
		}
	}

	/**
	 * m.obj must be a String, because it is cast here and used only as the log label. Each call
	 * replaces nt with a new request object.
	 */
	public void simpleServerapi(String api, Message m) {
		final String act = (String) m.obj;
		MzLog.d("sendapi -->" + act + " : request");
		nt = new Nt(this, new Handler(), false, false);
		nt.setProgressbarListener(progressbarListener);
		RequestSimple simple = new RequestSimple(this, api, m);
		simple.setConnectionListener(new OnConnectionListener() {
			@Override
			public void onInternetNotSupport(Context context, RequestNTCommon common, Message message) {
				MzLog.d("sendapi -->" + act + " : onInternetNotSupport");
			}

			@Override
			public void onConnection(Context context, RequestNTCommon.CONNECTION connection, RequestNTCommon common, Message message) {
				if (connection == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
					MzLog.d("sendapi -->" + act + " : success");
				} else {
					MzLog.d("sendapi -->" + act + " : fail");
				}
			}
		});
		nt.request(simple);
	}

	/**
	 * Shows JavaScript alerts and confirms as native dialogs. Returning true means the page waits
	 * for the dialog result. Console messages are logged as errors.
	 */
	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			new AlertDialog.Builder(InterstitialView.this).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setCancelable(true).create().show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			new AlertDialog.Builder(InterstitialView.this).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			}).create().show();
			return true;
		}

		@SuppressLint("NewApi")
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			MzLog.e(consoleMessage.message() + "\n" + consoleMessage.messageLevel() + "\n" + consoleMessage.sourceId());
			return super.onConsoleMessage(consoleMessage);
		}
	}

}
