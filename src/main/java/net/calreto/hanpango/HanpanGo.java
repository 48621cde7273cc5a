package net.calreto.hanpango;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.lorriza.util.AMGFlurryAgent;

/**
 * Launcher activity: shows the game screen, loads the game's native library and hands the
 * lifecycle on to the platform modules.
 */
public class HanpanGo extends Activity {
	private static final String TAG = "HanpanGo";
	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	static final String PUSH_REGISTERED_KEY = "pushregistered";

	public static Activity mActivity;
	public static Context mContext;

	static {
		System.loadLibrary("hanpango");
	}

	public static native void nativeCloseFullAd(boolean closed);
	public static native void nativeClickFullAd(int network);
	public static native void nativeClickBannerAd(int network);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mContext = this;
		setContentView(R.layout.main);

		AMGFlurryAgent.create(this, FLURRY_API_KEY);
		AMGFlurryAgent.setVersionName(BuildConfig.VERSION_NAME);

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

	private static SharedPreferences getPrefs() {
		return mContext.getSharedPreferences(MyBackupAgent.FILEDATAKEY, Context.MODE_PRIVATE);
	}

	public static void checkPushAlarmDBState(boolean registered) {
		Log.d(TAG, "checkPushAlarmDBState " + registered);
		getPrefs().edit().putBoolean(PUSH_REGISTERED_KEY, registered).apply();
	}
}
