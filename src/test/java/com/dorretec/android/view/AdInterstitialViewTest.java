/*
 * Drives AdInterstitialView through the activity it launches, with a local AdServer serving an
 * HTML creative for p1/m1/s1. The show helper catches the started intent, builds the
 * InterstitialView activity from it, and plays the page start through the ShadowRendererWebView
 * shadow. Each test then either finishes the page, so that the close button and link handling can
 * be checked, or lets the main looper run past the load wait. Listener callbacks arrive as strings
 * in mEvents, which is cleared between rounds so that each round is checked on its own.
 */
package com.dorretec.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.AdServer;
import stubs.ShadowRendererWebView;
import testutil.AdEvents;
import testutil.Await;
import testutil.Views;

@RunWith(RobolectricTestRunner.class)
public class AdInterstitialViewTest {
	private AdServer mServer;
	private Activity mActivity;
	private AdInterstitialView mInter;
	private final AdEvents mAdEvents = new AdEvents();
	private final List<String> mEvents = mAdEvents.events;

	@Before
	public void setUp() throws Exception {
		mServer = AdServer.start();
		mServer.placements.put("p1/m1/s1", AdServer.HTML);
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// The tap guard is shared with AdViewTest and is reset so that a tap left over from an
		// earlier test does not count against this one.
		AdViewTest.resetTapGuard();
		mInter = new AdInterstitialView(mActivity);
		mInter.setAdViewCode("p1", "m1", "s1");
		mInter.setAdListener(mAdEvents);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Shows the interstitial and returns the started InterstitialView with its page loading. */
	private InterstitialView show() throws Exception {
		final Intent[] started = new Intent[1];
		mInter.ShowInterstitialView();
		// The intent is stored in an array from inside the lambda, and the wait is long because
		// the launch follows a network round trip.
		Await.until(() -> (started[0] = shadowOf(mActivity.getApplication()).getNextStartedActivity()) != null, 20000, 50);
		assertEquals(InterstitialView.class.getName(), started[0].getComponent().getClassName());
		// Robolectric does not start the activity by itself, so the screen is built from the
		// captured intent.
		InterstitialView screen = Robolectric.buildActivity(InterstitialView.class, started[0]).setup().get();
		WebView web = (WebView) Views.find(screen.getWindow().getDecorView(), v -> v instanceof WebView);
		// The WebView must already hold loaded HTML data; playing the page start afterwards starts
		// the SDK's load wait.
		assertTrue(shadowOf(web).getLastLoadData().data.length() > 0);
		renderer(screen).playPageStarted("about:blank");
		return screen;
	}

	private static ShadowRendererWebView renderer(InterstitialView screen) {
		return Shadow.extract(Views.find(screen.getWindow().getDecorView(), v -> v instanceof WebView));
	}

	@Test
	public void interstitialIsShownThenClosedOrClicked() throws Exception {
		final InterstitialView screen = show();
		renderer(screen).playPageFinished("about:blank");
		Await.until(() -> mEvents.contains("result 0") && mEvents.contains("chargeable true"), 5000, 20);

		final ImageView[] close = new ImageView[1];
		// The close button is found as the visible ImageView with a click listener, and it is
		// polled for because it need not be shown right after the page finishes.
		Await.until(() -> (close[0] = (ImageView) Views.find(screen.getWindow().getDecorView(),
				v -> v instanceof ImageView && v.getVisibility() == View.VISIBLE && v.hasOnClickListeners())) != null, 5000, 20);
		close[0].performClick();
		Await.until(() -> mEvents.contains("close"), 5000);
		assertTrue(screen.isFinishing());

		mEvents.clear();
		InterstitialView second = show();
		renderer(second).playPageFinished("about:blank");
		WebView web = (WebView) Views.find(second.getWindow().getDecorView(), v -> v instanceof WebView);
		// Calling the client's shouldOverrideUrlLoading directly plays a link followed in the
		// page; the SDK answers with a click event and a view intent for the same URL.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, mServer.url("/landing"));
		Await.until(() -> mEvents.contains("click"), 5000, 20);
		Intent landing = shadowOf(mActivity.getApplication()).getNextStartedActivity();
		assertEquals(mServer.url("/landing"), landing.getDataString());
	}

	@Test
	public void pageThatDoesNotLoadInTimeIsReported() throws Exception {
		InterstitialView screen = show();
		// With no page finish, 3100 ms of main looper time lets the load wait run out, and the
		// listener then gets result -900 while the screen closes.
		ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
		Await.until(() -> mEvents.contains("result -900"), 5000);
		assertTrue(screen.isFinishing());

		// Shown again, the next failure is reported once.
		mEvents.clear();
		show();
		ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
		Await.until(() -> mEvents.contains("result -900"), 5000);
		ShadowLooper.idleMainLooper();
		// After the looper idles once more, only one result event may exist, so a second report of
		// the same failure would break this count.
		assertEquals(1, mEvents.stream().filter(e -> e.startsWith("result")).count());
	}
}
