/*
 * Exercises EndingAdView, a 300x250 ad that the test starts by hand with startEndingAdView,
 * against a local AdServer. The image test taps the creative and then the corner badge, checking
 * the click tracker and the two intents they start. The HTML test plays page starts and finishes
 * through ShadowRendererWebView and advances the main looper to find where the load wait ends,
 * then follows a link that no app can open. The other tests make the server fail, send broken
 * images or use an unknown publisher, and check the single result code each case reports.
 */
package com.dorretec.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.AdServer;
import stubs.ShadowRendererWebView;
import testutil.AdEvents;
import testutil.Await;
import testutil.Views;

@RunWith(RobolectricTestRunner.class)
public class EndingAdViewTest {
	private AdServer mServer;
	private Activity mActivity;
	private EndingAdView mEnding;
	private final AdEvents mAdEvents = new AdEvents();
	private final List<String> mEvents = mAdEvents.events;

	@Before
	public void setUp() throws Exception {
		mServer = AdServer.start();
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		AdViewTest.resetTapGuard();
		// The banner is 300x250 and the view is added 250 pixels high, so the image creative is
		// expected at that height.
		mEnding = new EndingAdView(mActivity, 1);
		mEnding.setAdViewCode("p1", "m1", "s1");
		mEnding.setBannerSize(300, 250);
		mEnding.setAdListener(mAdEvents);
		((FrameLayout) mActivity.findViewById(android.R.id.content)).addView(mEnding, new FrameLayout.LayoutParams(-1, 250));
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void endingAdShowsItsCreativeAndOpensTheLandingPage() throws Exception {
		mServer.placements.put("p1/m1/s1", AdServer.IMAGE);
		mEnding.startEndingAdView();
		Await.until(() -> mEvents.contains("result 0") && mServer.hits("imp1") == 1, 20000, 50);
		assertTrue(mEvents.contains("chargeable true"));
		// The ending creative is drawn as a view background, not as an ImageView drawable.
		View creative = Views.find(mEnding, v -> v.getBackground() instanceof BitmapDrawable);
		assertEquals(250, ((BitmapDrawable) creative.getBackground()).getBitmap().getHeight());

		// A tap on the creative, away from the badge in its corner.
		mEnding.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 200, 0));
		mEnding.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 200, 0));
		Await.until(() -> mServer.hits("click_tracking1") == 1, 5000, 20);
		assertTrue(mEvents.contains("click"));
		final Intent[] landing = new Intent[1];
		Await.until(() -> (landing[0] = shadowOf(mActivity.getApplication()).getNextStartedActivity()) != null, 5000);
		assertTrue(landing[0].getDataString().endsWith("/landing?n=1"));

		// The badge opens the opt-out page, over https.
		AdViewTest.resetTapGuard();
		Views.find(mEnding, v -> v instanceof ImageView && v.hasOnClickListeners()).performClick();
		Await.until(() -> (landing[0] = shadowOf(mActivity.getApplication()).getNextStartedActivity()) != null, 5000);
		assertTrue(landing[0].getDataString().startsWith("https://"));
		assertTrue(landing[0].getDataString().contains("opt_bridge"));
	}

	private WebView webView() throws Exception {
		final WebView[] web = new WebView[1];
		// The WebView exists only after the ad response arrives, so the helper polls for it.
		Await.until(() -> (web[0] = (WebView) Views.find(mEnding, v -> v instanceof WebView)) != null, 20000, 50);
		return web[0];
	}

	@Test
	public void htmlEndingAdWaitsFromItsLastPageStartLoadsAgainAndSurvivesLinksNoAppOpens() throws Exception {
		mServer.placements.put("p1/m1/s1", AdServer.HTML);
		mEnding.startEndingAdView();
		ShadowRendererWebView page = Shadow.extract(webView());
		// A redirect starts the page twice: the wait runs from the second start.
		page.playPageStarted("about:blank");
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		page.playPageStarted("about:blank");
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertFalse(mEvents.contains("result -900"));
		// Counting from the second start, 2000 ms produced nothing and 1100 ms more (3100 ms)
		// produces exactly one result -900, so the wait ends between 2000 and 3100 ms after the
		// last page start.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertEquals(Arrays.asList("result -900"), mEvents);

		// Asked again, the new page that loads is reported.
		mEvents.clear();
		mEnding.startEndingAdView();
		WebView web = webView();
		page = Shadow.extract(web);
		page.playPageStarted("about:blank");
		page.playPageFinished("about:blank");
		Await.until(() -> mEvents.contains("result 0"), 5000, 20);

		// A link that no installed app opens is dropped, and the app goes on.
		shadowOf(mActivity.getApplication()).checkActivities(true);
		List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions from any thread are collected instead of ending the run, and the
		// previous handler is put back in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example");
			Await.until(() -> mEvents.contains("click"), 5000);
			// The sleep gives work after the click event time to finish, so a late crash is still
			// caught.
			Thread.sleep(500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertEquals(Collections.emptyList(), crashes);
	}

	@Test
	public void failedOrBrokenCreativeIsReportedAndFetchedAgainOnceExpired() throws Exception {
		mServer.placements.put("p1/m1/s1", AdServer.IMAGE);
		// The first image download fails outright and yields only result -200.
		mServer.downImages.set(1);
		mEnding.startEndingAdView();
		Await.until(() -> !mEvents.isEmpty(), 20000, 50);
		assertEquals(Arrays.asList("result -200"), mEvents);

		mEvents.clear();
		mServer.brokenImages.set(1);
		// The next start gets broken bytes that Robolectric now refuses to decode, and this is
		// reported as -900 alone.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		mEnding.startEndingAdView();
		Await.until(() -> !mEvents.isEmpty(), 20000, 50);
		assertEquals(Arrays.asList("result -900"), mEvents);

		// Once the cached copy has expired, the creative is downloaded again.
		SharedPreferences expiry = mActivity.getSharedPreferences("Search_of_endtime_float", 0);
		for (String file : expiry.getAll().keySet())
			expiry.edit().putLong(file, 1).commit();
		mEvents.clear();
		mEnding.startEndingAdView();
		Await.until(() -> !mEvents.isEmpty(), 20000, 50);
		assertEquals("result 0", mEvents.get(0));
	}

	@Test
	public void unknownApplicationIsReported() throws Exception {
		// The creative exists only under p2 while the view asks for p1, and this is reported as
		// -400.
		mServer.placements.put("p2/m1/s1", AdServer.IMAGE);
		mEnding.startEndingAdView();
		Await.until(() -> mEvents.contains("result -400"), 20000, 50);
	}
}
