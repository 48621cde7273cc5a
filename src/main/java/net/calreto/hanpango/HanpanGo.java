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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.google.android.gcm.GCMRegistrar;
import com.lorriza.util.AMGFlurryAgent;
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
	static final String PUSH_REGISTERED_KEY = "pushregistered";
	static final String UGDID_KEY = "ugdid";

	private static final int MSG_PURCHASE_ITEM = 1;
	private static final int MSG_LOAD_WEB_DIALOG = 2;

	public static Activity mActivity;
	public static Context mContext;

	static {
		System.loadLibrary("hanpango");
	}

	public static native void nativeCloseFullAd(boolean closed);
	public static native void nativeClickFullAd(int network);
	public static native void nativeClickBannerAd(int network);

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
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mContext = this;
		setContentView(R.layout.main);

		AMGFlurryAgent.create(this, FLURRY_API_KEY);
		AMGFlurryAgent.setVersionName(BuildConfig.VERSION_NAME);
		new IAPModule(this, this);

		if (!getPrefs().getBoolean(PUSH_REGISTERED_KEY, false))
			GCMRegistrar.register(this, GCMIntentService.PROJECT_ID);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AMGFlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AMGFlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		IAPModule.GetIAPModule().StopIAPService();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!IAPModule.GetIAPModule().doActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	private static SharedPreferences getPrefs() {
		return mContext.getSharedPreferences(MyBackupAgent.FILEDATAKEY, Context.MODE_PRIVATE);
	}

	public static void checkPushAlarmDBState(boolean registered) {
		Log.d(TAG, "checkPushAlarmDBState " + registered);
		getPrefs().edit().putBoolean(PUSH_REGISTERED_KEY, registered).apply();
	}

	/**
	 * The game's id for this device, made on first use and kept.
	 */
	public static synchronized String getUGDID() {
		String ugdid = getPrefs().getString(UGDID_KEY, "");
		if (ugdid.length() == 0) {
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
		mHandler.obtainMessage(MSG_PURCHASE_ITEM, new ItemBuyRequest(code, seed)).sendToTarget();
	}

	/**
	 * Shows the page in a dialog, its WebView at (x, y) and w by h pixels (w 0: the whole width).
	 * Closing the dialog asks the server what was bought.
	 */
	public static void LoadWebDialogView(String url, int x, int y, int w, int h) {
		urlPassParam param = new urlPassParam(url, (w > 0) ? w : RelativeLayout.LayoutParams.MATCH_PARENT, h);
		param.params.leftMargin = x;
		param.params.topMargin = y;
		mHandler.obtainMessage(MSG_LOAD_WEB_DIALOG, param).sendToTarget();
	}

	private static void showWebDialog(urlPassParam param) {
		Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
		RelativeLayout root = new RelativeLayout(mActivity);
		WebView webView = new WebView(mActivity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		root.addView(webView, param.params);
		dialog.setContentView(root);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				IAPDanal.GetItemFromServer(false);
			}
		});
		webView.loadUrl(param.url);
		dialog.show();
	}
}
