package testutil;

import android.os.Looper;
import android.view.View;

import com.mz.common.listener.AdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What an ad view told its listener, in order: "result N", "chargeable B", "click", "close"; a
 * result told off the main thread is marked so.
 */
public class AdEvents implements AdListener {
	/**
	 * Synchronized because ad callbacks may arrive on other threads.
	 */
	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public void onFailedToReceive(View v, int errorCode) {
		// Records the thread so that tests can check results are reported on the main looper.
		events.add("result " + errorCode + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
	}

	public void onChargeableBannerType(View v, boolean bcharge) {
		events.add("chargeable " + bcharge);
	}

	public void onAdClick(View v) {
		events.add("click");
	}

	public void onInterClose(View v) {
		events.add("close");
	}
}
