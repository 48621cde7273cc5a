/*
 * Hosts the game. onCreate sets the layout and starts the analytics, purchase, ad and push
 * modules, and each lifecycle step is then passed to the ad manager. A static initializer loads
 * the game's native library. The game calls the public static methods, which may run on any
 * thread. Many of them only post to mHandler, whose main-looper handler does the view and module
 * work on the UI thread. The static mActivity, mContext and mAdManager are set in onCreate, so any
 * static call that reads them needs onCreate to have run first.
 */
package net.calreto.hanpango;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gcm.GCMRegistrar;
import com.lorriza.util.AMGFlurryAgent;
import com.lorriza.util.AMGSMSManager;
import com.lorriza.util.AdManager;
import com.lorriza.util.AdMobModule;
import com.lorriza.util.AdUnity;
import com.lorriza.util.AdVideoManager;
import com.lorriza.util.GivePresent;
import com.lorriza.util.IAPDanal;
import com.lorriza.util.IAPModule;
import com.lorriza.util.PhoneInfo;

import java.util.UUID;

/**
 * Launcher activity: shows the game screen, loads the game's native library and hands the
 * lifecycle on to the platform modules. The game calls the static methods; work on views runs
 * on the UI thread through mHandler.
 */
public class HanpanGo extends Activity {
	private static final String TAG = "HanpanGo";
	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	/**
	 * Set to true through checkPushAlarmDBState. Once it is true, onCreate no longer registers for
	 * push.
	 */
	static final String PUSH_REGISTERED_KEY = "pushregistered";
	static final String UGDID_KEY = "ugdid";

	/**
	 * Each public wrapper below sends one of these codes, and handleMessage switches on it.
	 */
	private static final int MSG_PURCHASE_ITEM = 1;
	private static final int MSG_LOAD_WEB_DIALOG = 2;
	private static final int MSG_VISIBLE_AD = 3;
	private static final int MSG_VISIBLE_AD_POS = 4;
	private static final int MSG_VISIBLE_AD_INTERNAL = 5;
	private static final int MSG_FULLSCREEN_AD = 6;
	private static final int MSG_FULLSCREEN_AD_INTERNAL = 7;
	private static final int MSG_CACHE_FULLSCREEN_AD = 8;
	private static final int MSG_NATIVE_AD_VISIBLE = 9;
	private static final int MSG_NATIVE_AD_INTERNAL = 10;
	private static final int MSG_OFFER_WALL = 11;
	private static final int MSG_SEND_SMS = 12;
	private static final int MSG_CANCEL_SMS = 13;
	private static final int MSG_GIVE_PRESENT = 14;
	private static final int MSG_CANCEL_PRESENT = 15;

	/**
	 * These are static so the game's static calls can reach the activity. Each new activity
	 * instance replaces them in onCreate.
	 */
	public static Activity mActivity;
	public static Context mContext;
	public static AdManager mAdManager;

	static {
		// Runs when the class is first loaded, before any native method here can be called. If the
		// library cannot be loaded, the class cannot be initialized.
		System.loadLibrary("hanpango");
	}

	/**
	 * These are implemented in the native library. Of them, this class calls only
	 * nativeCacheFullAd.
	 */
	public static native void nativeCloseFullAd(boolean closed);
	public static native void nativeClickFullAd(int network);
	public static native void nativeClickBannerAd(int network);
	public static native void nativeCacheFullAd(int network, int value);
	public static native void nativeCompleteVideoAd();
	public static native void nativeAbortVideoAd();

	/**
	 * Bound to the main looper, so work sent from the game's threads runs one item at a time on
	 * the UI thread.
	 */
	private static final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PURCHASE_ITEM:
				ItemBuyRequest req = (ItemBuyRequest) msg.obj;
				IAPModule.PurchaseItem(req.code, req.seed);
				break;
			case MSG_LOAD_WEB_DIALOG:
				showWebDialog((urlPassParam) msg.obj);
				break;
			case MSG_VISIBLE_AD:
				mAdManager.setVisible(((BooleanReq) msg.obj).val);
				break;
			case MSG_VISIBLE_AD_POS:
				SetVisibleAdReq pos = (SetVisibleAdReq) msg.obj;
				// The cast needs each of these views to sit in a FrameLayout. Each view is pinned
				// top left and offset by (x, y). For example, x 0 and y 100 puts its corner 100 px
				// below the top left.
				for (int id : new int[] { R.id.ad, R.id.admobview, R.id.caulyadview }) {
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mActivity.findViewById(id).getLayoutParams();
					lp.gravity = Gravity.LEFT | Gravity.TOP;
					lp.setMargins(pos.x, pos.y, 0, 0);
					mActivity.findViewById(id).setLayoutParams(lp);
				}
				// Visibility changes only after all three views have been moved.
				mAdManager.setVisible(pos.val);
				break;
			case MSG_VISIBLE_AD_INTERNAL:
				// The ad id travels in arg1, so these messages carry no object.
				mAdManager.setVisibleInternal(msg.arg1);
				break;
			case MSG_FULLSCREEN_AD:
				mAdManager.setVisibleFullScreen(((BooleanReq) msg.obj).val);
				break;
			case MSG_FULLSCREEN_AD_INTERNAL:
				// arg1 holds the ad id and obj holds the close-on-fail flag.
				mAdManager.showFullScreenAd(msg.arg1, ((BooleanReq) msg.obj).val);
				break;
			case MSG_CACHE_FULLSCREEN_AD:
				mAdManager.cacheFullScreenAd(msg.arg1);
				break;
			case MSG_NATIVE_AD_VISIBLE:
				mAdManager.setNativeAdVisible(((BooleanReq) msg.obj).val);
				break;
			case MSG_NATIVE_AD_INTERNAL:
				mAdManager.showNativeAdInternal(msg.arg1);
				break;
			case MSG_OFFER_WALL:
				mAdManager.SetAdWallInfo();
				mAdManager.ShowOfferWall(msg.arg1);
				break;
			case MSG_SEND_SMS:
				String[] sms = (String[]) msg.obj;
				// sms[0] is the message text and sms[1] the ticket, in the order sendSMS packs
				// them.
				AMGSMSManager.SendSMS(mActivity, mContext, sms[0], sms[1]);
				break;
			case MSG_CANCEL_SMS:
				AMGSMSManager.CancelSendingSMS();
				break;
			case MSG_GIVE_PRESENT:
				GivePresent.ShowPresenteeList(mActivity, mContext, (String) msg.obj);
				break;
			case MSG_CANCEL_PRESENT:
				GivePresent.CancelGivePresent();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These are set before the modules below are built, because getPrefs and the static calls
		// read mContext.
		mActivity = this;
		mContext = this;
		setContentView(R.layout.main);

		AMGFlurryAgent.create(this, FLURRY_API_KEY);
		AMGFlurryAgent.setVersionName(BuildConfig.VERSION_NAME);
		new IAPModule(this, this);
		AdUnity.create(this);
		// Must exist before onStart and every other lifecycle method, since each of them calls it
		// without a null check.
		mAdManager = new AdManager(this);

		// getPrefs already works here because mContext was set above.
		if (!getPrefs().getBoolean(PUSH_REGISTERED_KEY, false))
			GCMRegistrar.register(this, GCMIntentService.PROJECT_ID);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AMGFlurryAgent.onStartSession(this);
		mAdManager.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdManager.onResume();
	}

	@Override
	protected void onPause() {
		// The ad manager pauses before the activity's own pause, the reverse of the order in
		// onResume.
		mAdManager.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		mAdManager.onStop();
		super.onStop();
		// The analytics session ends after the activity stops, pairing with its start in onStart.
		AMGFlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		mAdManager.onDestroy();
		IAPModule.GetIAPModule().StopIAPService();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results the purchase module claims stop here; any others go to the default handling.
		if (!IAPModule.GetIAPModule().doActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	private static SharedPreferences getPrefs() {
		// The push flag and the device id share this one file.
		return mContext.getSharedPreferences(MyBackupAgent.FILEDATAKEY, Context.MODE_PRIVATE);
	}

	public static void checkPushAlarmDBState(boolean registered) {
		Log.d(TAG, "checkPushAlarmDBState " + registered);
		// apply writes in the background and returns at once.
		getPrefs().edit().putBoolean(PUSH_REGISTERED_KEY, registered).apply();
	}

	/**
	 * The game's id for this device, made on first use and kept.
	 */
	public static synchronized String getUGDID() {
		// synchronized stops two concurrent first calls from each making a different id. A stored
		// empty string counts as no id.
		String ugdid = getPrefs().getString(UGDID_KEY, "");
		if (ugdid.length() == 0) {
			// A random UUID in its usual 36-character form with dashes.
			ugdid = UUID.randomUUID().toString();
			getPrefs().edit().putString(UGDID_KEY, ugdid).apply();
		}
		return ugdid;
	}

	public static String getEmail() {
		return PhoneInfo.getEmail(mContext);
	}

	public static String getPhoneNo() {
		return PhoneInfo.getPhoneNo(mContext);
	}

	public static void PurchaseItem(String code, int seed) {
		// The purchase starts on the main thread. ItemBuyRequest carries the code and seed there.
		mHandler.obtainMessage(MSG_PURCHASE_ITEM, new ItemBuyRequest(code, seed)).sendToTarget();
	}

	/**
	 * Shows the page in a dialog, its WebView at (x, y) and w by h pixels (w 0: the whole width).
	 * Closing the dialog asks the server what was bought.
	 */
	public static void LoadWebDialogView(String url, int x, int y, int w, int h) {
		// Any w of 0 or less, not just 0, makes the WebView fill the width; h is used as given.
		urlPassParam param = new urlPassParam(url, (w > 0) ? w : RelativeLayout.LayoutParams.MATCH_PARENT, h);
		param.params.leftMargin = x;
		param.params.topMargin = y;
		mHandler.obtainMessage(MSG_LOAD_WEB_DIALOG, param).sendToTarget();
	}

	public static void setVisibleAd(boolean visible) {
		mHandler.obtainMessage(MSG_VISIBLE_AD, new BooleanReq(visible)).sendToTarget();
	}

	/**
	 * Shows or hides the banner, placed with its top left corner at (x, y) pixels.
	 */
	public static void setVisibleAdPos(boolean visible, int x, int y) {
		mHandler.obtainMessage(MSG_VISIBLE_AD_POS, new SetVisibleAdReq(visible, x, y)).sendToTarget();
	}

	public static void setVisibleAdInternal(int adID) {
		// The ad id goes in arg1, so no object is allocated.
		mHandler.obtainMessage(MSG_VISIBLE_AD_INTERNAL, adID, 0).sendToTarget();
	}

	public static void setVisibleAdFullScreen(boolean visible) {
		mHandler.obtainMessage(MSG_FULLSCREEN_AD, new BooleanReq(visible)).sendToTarget();
	}

	public static void setVisibleAdFullScreenInternal(int adID, boolean closeOnFail) {
		// The ad id travels in arg1 and the flag in a BooleanReq, as the handler reads them.
		mHandler.obtainMessage(MSG_FULLSCREEN_AD_INTERNAL, adID, 0, new BooleanReq(closeOnFail)).sendToTarget();
	}

	/**
	 * Tells the game which full-screen ad is cached (-1: none).
	 */
	public static void setVisibleAdFullScreenCache(int adID, int value) {
		// Called directly rather than through mHandler, so the native call runs on the caller's
		// thread.
		nativeCacheFullAd(adID, value);
	}

	public static void cacheFullScreenAd(int adID) {
		mHandler.obtainMessage(MSG_CACHE_FULLSCREEN_AD, adID, 0).sendToTarget();
	}

	public static void setNativeAdRect(final int style, final float x, final float y, final float width, final float height) {
		// A Runnable is used here instead of a message because five values must reach the main
		// thread. It captures the final parameters.
		mHandler.post(new Runnable() {
			public void run() {
				mAdManager.setNativeAdRect(style, x, y, width, height);
			}
		});
	}

	public static void setNativeAdVisible(boolean visible) {
		mHandler.obtainMessage(MSG_NATIVE_AD_VISIBLE, new BooleanReq(visible)).sendToTarget();
	}

	public static void showNativeAdInternal(int nativeAdID) {
		mHandler.obtainMessage(MSG_NATIVE_AD_INTERNAL, nativeAdID, 0).sendToTarget();
	}

	public static boolean hasVideoAd() {
		// Not posted, so this and showVideoAd run on the caller's thread.
		return AdVideoManager.hasVideoAd();
	}

	public static void showVideoAd() {
		AdVideoManager.ShowVideoAd();
	}

	/**
	 * Loads the next video of the network (0: AdMob, 1: Unity Ads) after the delay.
	 */
	public static void prepareVideoAd(final int network, int delaySeconds) {
		// The delay becomes milliseconds as a long, so 5 gives 5000. Any network value other than
		// 0 goes to AdUnity.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (network == 0)
					AdMobModule.prepareVideoAd();
				else
					AdUnity.prepareVideoAd();
			}
		}, delaySeconds * 1000L);
	}

	public static void showOfferWall(int type) {
		mHandler.obtainMessage(MSG_OFFER_WALL, type, 0).sendToTarget();
	}

	/**
	 * Lets the user pick a contact to invite by SMS; the game hears back with the ticket.
	 */
	public static void sendSMS(String message, String ticket) {
		mHandler.obtainMessage(MSG_SEND_SMS, new String[] { message, ticket }).sendToTarget();
	}

	public static void cancelSendingSMS() {
		// An empty message is enough, since cancelling needs no data.
		mHandler.sendEmptyMessage(MSG_CANCEL_SMS);
	}

	/**
	 * Lets the user pick a friend who plays the game to give the item to.
	 */
	public static void givePresent(String itemCode) {
		mHandler.obtainMessage(MSG_GIVE_PRESENT, itemCode).sendToTarget();
	}

	public static void cancelGivePresent() {
		mHandler.sendEmptyMessage(MSG_CANCEL_PRESENT);
	}

	private static void showWebDialog(urlPassParam param) {
		// The translucent, titleless theme leaves the game visible around the WebView.
		Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
		RelativeLayout root = new RelativeLayout(mActivity);
		WebView webView = new WebView(mActivity);
		webView.getSettings().setJavaScriptEnabled(true);
		// Setting a plain WebViewClient keeps link loads inside this WebView rather than handing
		// them to a browser.
		webView.setWebViewClient(new WebViewClient());
		root.addView(webView, param.params);
		dialog.setContentView(root);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				// Runs on the UI thread at every dismissal, whatever caused it, and always passes
				// false.
				IAPDanal.GetItemFromServer(false);
			}
		});
		// Loading begins before show, so the page may already be fetching when the dialog appears.
		webView.loadUrl(param.url);
		dialog.show();
	}
}
