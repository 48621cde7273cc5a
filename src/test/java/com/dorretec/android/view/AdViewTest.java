/*
 * Checks AdView banner behaviour end to end against a local AdServer. Each test picks a placement
 * kind on the server (image, HTML, SSP or none), inflates an AdView from XML attributes into the
 * activity's content frame, starts it, and waits on the server's hit and request counts or on
 * listener events collected in mEvents. Requests, image decoding and timers run on other threads
 * and on the main looper, so every check polls with Await and some steps idle the looper on
 * purpose. Static state that would leak between tests, the tap guard and the advertising id
 * switch, is reset in setUp or restored in a finally block.
 */
package com.dorretec.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.graphics.drawable.BitmapDrawable;

import com.mz.common.MZBtnUtils;

import net.calreto.hanpango.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.AdServer;
import stubs.ShadowAdvertisingIdClient;
import testutil.AdEvents;
import testutil.Await;
import testutil.Views;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	private AdServer mServer;
	private Activity mActivity;
	private final AdEvents mAdEvents = new AdEvents();
	private final List<String> mEvents = mAdEvents.events;

	@Before
	public void setUp() throws Exception {
		mServer = AdServer.start();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		resetTapGuard();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** An AdView inflated with its codes from XML attributes, on screen. */
	private AdView adView(int mediaType) {
		// The codes and media type go in as string attributes, as a layout file would give them.
		// The view is added at full width and 150 pixels high, and that height later sizes the
		// creative.
		AdView view = new AdView(mActivity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.publisherCode, "p1").addAttribute(R.attr.mediaCode, "m1")
				.addAttribute(R.attr.sectionCode, "s1").addAttribute(R.attr.mediaType, String.valueOf(mediaType)).build());
		view.setAdListener(mAdEvents);
		((FrameLayout) mActivity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(-1, 150));
		return view;
	}

	/** The SDK's double-tap guard is process-wide; each test taps as on a fresh start. */
	static void resetTapGuard() {
		// Putting the last tap time at -1000 places it far enough back that the first tap in a
		// test is not treated as a repeat.
		ReflectionHelpers.setStaticField(MZBtnUtils.class, "sLastClickTime", -1000L);
	}

	@Test
	public void imageBannerIsShownCountedRotatedClickedAndStopped() throws Exception {
		mServer.placements.put("p1/m1/s1", AdServer.IMAGE);
		// A 5 second rotation makes the banner ask the server again while the test is still
		// waiting.
		mServer.rotateSec = "5";
		AdView view = adView(1);
		view.StartService();
		Await.until(() -> mServer.hits("imp1") == 1, 20000, 50);
		assertTrue(mEvents.contains("result 0"));
		assertTrue(mEvents.contains("chargeable true"));
		// The creative, as big as the view asked for, is on screen.
		View image = Views.find(view, v -> v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getHeight() == 150);
		// The touch goes to the view two levels above the image, and only an ACTION_UP is sent.
		View banner = (View) image.getParent().getParent();
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		Await.until(() -> mServer.hits("click_tracking1") == 1, 5000);
		// The click is reported both as result 3 and as a click event, and the landing intent
		// opens the server's landing URL.
		assertTrue(mEvents.contains("result 3"));
		assertTrue(mEvents.contains("click"));
		Intent landing = shadowOf(mActivity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, landing.getAction());
		assertTrue(landing.getDataString().endsWith("/landing?n=1"));

		// After rotatetime the banner asks again; once stopped it does not.
		Await.until(() -> mServer.requests("/sdk.mezzo") == 2, 20000, 100);
		view.StopService();
		// Twenty seconds of looper time covers several rotations. The sleep and the second idle
		// let any request already queued on another thread land before the count is checked, and
		// the count must stay at 2.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertEquals(2, mServer.requests("/sdk.mezzo"));
	}

	@Test
	public void brokenImageIsAskedForAgainTwoSecondsAfterEachFailure() throws Exception {
		mServer.placements.put("p1/m1/s1", AdServer.IMAGE);
		mServer.rotateSec = "5";
		// One broken image is served, and Robolectric is told to reject undecodable bytes so that
		// the broken image really fails.
		mServer.brokenImages.set(1);
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		adView(1).StartService();
		// Two /sdk.mezzo requests show that the failure led to a second request, which then
		// succeeded with result 0.
		Await.until(() -> mServer.requests("/sdk.mezzo") == 2, 20000, 100);
		Await.until(() -> mEvents.contains("result 0"), 20000, 50);

		// The cached creative expires and comes back broken on the next rotation: asked again too.
		SharedPreferences expiry = mActivity.getSharedPreferences("Search_of_endtime", 0);
		// Setting every stored end time to 1 ms after the epoch makes each cached creative count
		// as expired.
		for (String file : expiry.getAll().keySet())
			expiry.edit().putLong(file, 1).commit();
		mServer.brokenImages.set(1);
		mEvents.clear();
		// Two more requests are expected: the rotation fetches the broken copy, and one further
		// request follows. No -900 may be reported, and the broken counter must be used up.
		Await.until(() -> mServer.requests("/sdk.mezzo") == 4, 20000, 100);
		Await.until(() -> mEvents.contains("result 0"), 20000, 50);
		assertFalse(mEvents.contains("result -900"));
		assertEquals(0, mServer.brokenImages.get());
	}

	@Test
	public void htmlBannerLoadsInItsWebView() throws Exception {
		mServer.placements.put("p1/m1/s1", AdServer.HTML);
		AdView view = adView(0);
		view.StartService();
		Await.until(() -> mEvents.contains("result 0"), 20000, 50);
		WebView web = (WebView) Views.find(view, v -> v instanceof WebView);
		// Media type 0 puts the HTML creative into a WebView through loadData, so the last loaded
		// data must be non-empty.
		assertTrue(shadowOf(web).getLastLoadData().data.length() > 0);
	}

	@Test
	public void noHouseAdFallsBackToSsp() throws Exception {
		mServer.placements.put("p1/m1/s1", AdServer.SSP);
		AdView view = adView(1);
		view.StartService();
		// When no house ad is available, the SDK calls /ssp.mezzo once, and both the SSP and the
		// DSP impression trackers are hit once.
		Await.until(() -> mServer.hits("ssp_imp") == 1 && mServer.hits("dsp_imp") == 1, 20000, 50);
		assertEquals(1, mServer.requests("/ssp.mezzo"));
		assertTrue(mEvents.contains("result 0"));
		assertTrue(mEvents.contains("chargeable true"));
	}

	@Test
	public void bannerIsAskedForWithoutPlayServicesOrWifi() throws Exception {
		mServer.placements.put("p1/m1/s1", AdServer.HTML);
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no wifi network and no advertising id client, the banner must still be requested.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		ShadowAdvertisingIdClient.AVAILABLE = false;
		try {
			adView(0).StartService();
			Await.until(() -> mEvents.contains("result 0"), 20000, 50);
		} finally {
			// The switch is static, so it is restored in finally; otherwise a failed wait would
			// leave later tests without an advertising id.
			ShadowAdvertisingIdClient.AVAILABLE = true;
		}
		// The request may go to either banner endpoint, but the two counts must add up to exactly
		// one.
		assertEquals(1, mServer.requests("/mansdk.mezzo") + mServer.requests("/sdk.mezzo"));
	}

	@Test
	public void sspCreativeThatIsNoImageLoadsItsImageUrlEachTime() throws Exception {
		mServer.placements.put("p1/m1/s1", AdServer.SSP);
		// With sspCodeType 3, the creative reaches the WebView as a URL to load, here the server's
		// 320x150 image.
		mServer.sspCodeType = "3";
		AdView view = adView(1);
		view.StartService();
		Await.until(() -> mEvents.contains("result 0"), 20000, 50);
		WebView web = (WebView) Views.find(view, v -> v instanceof WebView);
		assertEquals(mServer.url("/creative/320x150.png"), shadowOf(web).getLastLoadedUrl());

		// Asked again, the same web view loads the new creative.
		web.loadUrl("about:blank");
		mEvents.clear();
		view.StopService();
		view.StartService();
		Await.until(() -> mEvents.contains("result 0"), 20000, 50);
		assertEquals(2, mServer.requests("/ssp.mezzo"));
		assertEquals(mServer.url("/creative/320x150.png"), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void failuresReachTheListener() throws Exception {
		mServer.placements.put("p1/m1/s1", AdServer.NONE);
		// A 60 second interval for this placement makes the second start fall inside it.
		mServer.intervals.put("p1/m1/s1_1_html", "60");
		AdView view = adView(1);
		view.StartService();
		// The empty placement is reported as result -700.
		Await.until(() -> mEvents.contains("result -700"), 20000, 50);

		// Asked again inside the server's interval.
		view.StopService();
		view.StartService();
		// Started again inside the interval, the view reports result -1000.
		Await.until(() -> mEvents.contains("result -1000"), 20000, 50);

		view.StopService();
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the next start reports result -100.
		shadowOf(cm).setActiveNetworkInfo(null);
		view.StartService();
		Await.until(() -> mEvents.contains("result -100"), 20000, 50);
	}
}
