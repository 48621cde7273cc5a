/*
 * Robolectric tests for AdManager's banner, full-screen, native, video and offer-wall paths, run
 * against the AdServer and SDK classes whose static FILL flags decide whether each network
 * answers. mAdRatio and mFullAdRatio weight the choice of network. Tests force a single network by
 * putting all the weight in one slot, and tearDown restores the default weights. Ad events reach
 * the game as NativeGame calls. In those calls 2 marks AdMob and 3 marks Cauly, as the click calls
 * show.
 */
package com.lorriza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorretec.android.view.InterstitialView;
import com.fsn.cauly.CaulyAdView;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;

import net.calreto.hanpango.HanpanGo;
import net.calreto.hanpango.NativeGame;
import net.calreto.hanpango.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.AdServer;
import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
	/**
	 * Placement key the AdServer answers for the Mezzo banner. It uses the same slash-joined form
	 * as NtTest's "p1/m1/s1".
	 */
	private static final String BANNER = "1126/30165/300087";
	private AdServer mServer;
	private ActivityController<HanpanGo> mController;
	private HanpanGo mActivity;

	@Before
	public void setUp() throws Exception {
		// Every test starts with the server serving an image creative and every SDK set to fill.
		mServer = AdServer.start();
		mServer.placements.put(BANNER, AdServer.IMAGE);
		MobileAds.FILL = true;
		UnityAds.FILL = true;
		CaulyAdView.FILL = CaulyAdView.Fill.CHARGEABLE;
		NativeGame.CALLS.clear();
	}

	@After
	public void tearDown() {
		mServer.stop();
		// The ratio arrays are static, so a forced network would carry into the next test without
		// this. The float literals are widened to double.
		AdManager.mAdRatio = new double[] { 0.01f, 0.30f, 0.30f, 0.30f };
		AdManager.mFullAdRatio = new double[] { 0.25f, 0.25f, 0.25f, 0.25f };
	}

	private void launch() throws Exception {
		mController = Robolectric.buildActivity(HanpanGo.class).setup();
		mActivity = mController.get();
	}

	/** The banners on screen: mezzo, admob, cauly. */
	private List<String> banners() {
		List<String> shown = new ArrayList<String>();
		// A banner counts as shown when its container is VISIBLE. AdMob is the exception: its
		// first child is checked, because that view is the one that is toggled.
		if (mActivity.findViewById(R.id.ad).getVisibility() == View.VISIBLE)
			shown.add("mezzo");
		if (((ViewGroup) mActivity.findViewById(R.id.admobview)).getChildAt(0).getVisibility() == View.VISIBLE)
			shown.add("admob");
		if (mActivity.findViewById(R.id.caulyadview).getVisibility() == View.VISIBLE)
			shown.add("cauly");
		return shown;
	}

	private static void awaitCall(String call) throws Exception {
		// Polls every 50 ms for up to 10 s, since the ads answer from other threads.
		Await.until(() -> NativeGame.CALLS.contains(call), 10000, 50);
	}

	@Test
	public void launchStartsTheAdsAndHandsOnTheLifecycle() throws Exception {
		launch();
		assertSame(mActivity, HanpanGo.mActivity);
		// The first Mezzo impression hit shows the banner loaded. Nothing is on screen yet because
		// setVisibleAd has not been called.
		Await.until(() -> mServer.hits("imp1") == 1, 20000, 50);
		assertEquals(new ArrayList<String>(), banners());
		awaitCall("nativeCacheFullAd[2, 300]");

		mController.pause();
		mController.resume();
		// A pause followed by a resume makes a second request to /sdk.mezzo.
		Await.until(() -> mServer.requests("/sdk.mezzo") == 2, 20000, 50);

		HanpanGo.showOfferWall(1);
		ShadowLooper.idleMainLooper();
		// The offer wall's expected token is the email, phone number and UGDID joined together and
		// encrypted with a null key. The dialog message must end with "for " plus that token.
		String token = AndromedaUtil.getEncryptedStr(HanpanGo.getEmail() + HanpanGo.getPhoneNo() + HanpanGo.getUGDID(), null);
		AlertDialog wall = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(wall).getMessage().toString().endsWith("for " + token));
		// Destroying the activity must dismiss the offer-wall dialog.
		mController.pause().stop().destroy();
		assertFalse(wall.isShowing());
	}

	@Test
	public void bannersShowOneNetworkAndHandOverToAdMob() throws Exception {
		// With all the weight on the second slot, the banner that appears is Mezzo's.
		AdManager.mAdRatio = new double[] { 0, 1, 0, 0 };
		launch();
		Await.until(() -> mServer.hits("imp1") == 1, 20000, 50);
		HanpanGo.setVisibleAd(true);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("mezzo"), banners());

		HanpanGo.setVisibleAdInternal(AdManager.BANNER_CAULY);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("cauly"), banners());
		// Both the Cauly view and its child are clicked. Either way, the click reaches the game as
		// network 3.
		mActivity.findViewById(R.id.caulyadview).performClick();
		((ViewGroup) mActivity.findViewById(R.id.caulyadview)).getChildAt(0).performClick();
		assertTrue(NativeGame.CALLS.contains("nativeClickBannerAd[3]"));

		// A Cauly banner that fails while shown hands over to AdMob.
		CaulyAdView.FILL = CaulyAdView.Fill.NONE;
		HanpanGo.setVisibleAdInternal(AdManager.BANNER_CAULY);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("admob"), banners());
		((ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.admobview)).getChildAt(0)).getChildAt(0).performClick();
		assertTrue(NativeGame.CALLS.contains("nativeClickBannerAd[2]"));

		// A Mezzo banner that is not chargeable hands over to AdMob when it comes back.
		HanpanGo.setVisibleAdPos(true, 0, 40);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("mezzo"), banners());
		assertEquals(40, ((FrameLayout.LayoutParams) mActivity.findViewById(R.id.ad).getLayoutParams()).topMargin);
		// A FREE (not chargeable) creative served on the next reload makes the Mezzo banner give
		// way to AdMob.
		mServer.placements.put(BANNER, AdServer.FREE);
		mController.pause().resume();
		Await.until(() -> banners().equals(List.of("admob")), 20000, 50);
	}

	@Test
	public void admobInterstitialIsShownClickedAndClosed() throws Exception {
		AdManager.mFullAdRatio = new double[] { 0, 0, 1, 0 };
		launch();
		// Launching caches an AdMob interstitial. Asking for FULL_ADMOB again produces a second
		// identical cache call.
		awaitCall("nativeCacheFullAd[2, 300]");
		HanpanGo.cacheFullScreenAd(AdManager.FULL_ADMOB);
		ShadowLooper.idleMainLooper();
		assertEquals(2, java.util.Collections.frequency(NativeGame.CALLS, "nativeCacheFullAd[2, 300]"));

		HanpanGo.setVisibleAdFullScreen(true);
		ShadowLooper.idleMainLooper();
		Dialog ad = ShadowDialog.getLatestDialog();
		assertEquals("AdMob interstitial", findText(ad).getText());
		// Asking again while the interstitial is still up is answered with
		// nativeCloseFullAd[false]; the shown dialog stays.
		HanpanGo.setVisibleAdFullScreen(true);
		ShadowLooper.idleMainLooper();
		assertTrue(NativeGame.CALLS.contains("nativeCloseFullAd[false]"));
		findText(ad).performClick();
		assertTrue(NativeGame.CALLS.contains("nativeClickFullAd[2]"));
		// Closing the dialog is what reports nativeCloseFullAd[true].
		ad.dismiss();
		ShadowLooper.idleMainLooper();
		assertTrue(NativeGame.CALLS.contains("nativeCloseFullAd[true]"));
	}

	private static TextView findText(Dialog dialog) {
		return (TextView) testutil.Views.find(dialog.getWindow().getDecorView(), v -> v instanceof TextView);
	}

	@Test
	public void fullScreenFallsBackAsTheNetworksAnswer() throws Exception {
		// No AdMob interstitial loaded: Cauly's is shown instead.
		MobileAds.FILL = false;
		AdManager.mFullAdRatio = new double[] { 0, 0, 1, 0 };
		launch();
		awaitCall("nativeCacheFullAd[-1, 0]");
		HanpanGo.setVisibleAdFullScreen(true);
		ShadowLooper.idleMainLooper();
		Dialog ad = ShadowDialog.getLatestDialog();
		assertEquals("Cauly interstitial", findText(ad).getText());
		findText(ad).performClick();
		assertTrue(NativeGame.CALLS.contains("nativeClickFullAd[3]"));

		// Cauly does not answer within 5 s: AdMob, still empty, closes the flow.
		CaulyAdView.FILL = CaulyAdView.Fill.SILENT;
		AdManager.mFullAdRatio = new double[] { 0, 0, 0, 1 };
		NativeGame.CALLS.clear();
		HanpanGo.setVisibleAdFullScreen(true);
		awaitCall("nativeCloseFullAd[false]");

		// Mezzo's is the SDK interstitial.
		AdManager.mFullAdRatio = new double[] { 1, 0, 0, 0 };
		HanpanGo.setVisibleAdFullScreen(true);
		// The Mezzo interstitial is an activity rather than a dialog. The one-element array lets
		// the lambda hand the started Intent back out.
		final Intent[] started = new Intent[1];
		Await.until(() -> (started[0] = shadowOf(mActivity.getApplication()).getNextStartedActivity()) != null, 20000, 50);
		assertEquals(InterstitialView.class.getName(), started[0].getComponent().getClassName());
	}

	@Test
	public void caulyInterstitialAskedAgainGetsItsOwnFiveSeconds() throws Exception {
		// Both SDKs are empty and Cauly stays silent, so only the 5 s timeout can close the flow.
		CaulyAdView.FILL = CaulyAdView.Fill.SILENT;
		MobileAds.FILL = false;
		launch();
		HanpanGo.setVisibleAdFullScreenInternal(AdManager.FULL_CAULY, true);
		ShadowLooper.idleMainLooper();
		// The second request comes 2.5 s after the first and resets the timer. At 6 s (2.5 + 3.5)
		// the close must not have come yet; it falls due near 7.5 s.
		Thread.sleep(2500);
		HanpanGo.setVisibleAdFullScreenInternal(AdManager.FULL_CAULY, true);
		ShadowLooper.idleMainLooper();
		Thread.sleep(3500);
		assertFalse(NativeGame.CALLS.contains("nativeCloseFullAd[false]"));
		awaitCall("nativeCloseFullAd[false]");
	}

	@Test
	public void nativeAdIsPlacedAtTheScaledRectangleAndKept() throws Exception {
		launch();
		// The arguments are style 2, x 20, y 300, width 600, height 100, in a 640-wide design
		// space whose height is 960. The scale is heightPixels / 960. For example, a 1080 x 1920
		// screen gives scale 2, so left = 540 - 640 + 40 = -60, top = 1920 - 600 = 1320, width
		// 1200 and height 200. y counts up from the bottom.
		HanpanGo.setNativeAdRect(2, 20, 300, 600, 100);
		HanpanGo.setNativeAdVisible(true);
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) mActivity.findViewById(R.id.caulynativelistview);
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		float scale = dm.heightPixels / 960.0f;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) list.getLayoutParams();
		assertEquals((int) (dm.widthPixels / 2.0f - 320 * scale + 20 * scale), lp.leftMargin);
		assertEquals((int) (dm.heightPixels - 300 * scale), lp.topMargin);
		assertEquals((int) (600 * scale), lp.width);
		assertEquals((int) (100 * scale), lp.height);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(Color.BLACK, ((ColorDrawable) list.getBackground()).getColor());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.caulynativeadtitle).getVisibility());

		// Style 1 keeps only the icon and the sponsor mark.
		HanpanGo.setNativeAdRect(1, 20, 300, 600, 100);
		// Advancing 31 s lets the 30 s keep-window lapse, so the next show builds a new row in
		// style 1.
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
		HanpanGo.setNativeAdVisible(true);
		ShadowLooper.idleMainLooper();
		View styled = list.getAdapter().getView(0, null, list);
		assertNotSame(row, styled);
		assertEquals(View.INVISIBLE, styled.findViewById(R.id.caulynativeadtitle).getVisibility());
		assertEquals(View.VISIBLE, styled.findViewById(R.id.caulynativeadicon).getVisibility());

		// Within 30 s the shown ad is kept.
		HanpanGo.setNativeAdVisible(true);
		ShadowLooper.idleMainLooper();
		assertSame(styled, list.getAdapter().getView(0, null, list));
	}

	@Test
	public void videosAreShownWhenReadyAndTheGameTold() throws Exception {
		launch();
		// Three seconds lets the video ad load.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(HanpanGo.hasVideoAd());
		HanpanGo.showVideoAd();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals("AdMob rewarded video", findText(ShadowDialog.getLatestDialog()).getText());
		ShadowDialog.getLatestDialog().dismiss();
		ShadowLooper.idleMainLooper();
		assertTrue(NativeGame.CALLS.contains("nativeCompleteVideoAd[]"));

		// With AdMob failing, Unity's video is shown; closed early it was not watched.
		MobileAds.FILL = false;
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		HanpanGo.showVideoAd();
		ShadowLooper.idleMainLooper();
		assertEquals("Unity Ads video", findText(ShadowDialog.getLatestDialog()).getText());
		ShadowDialog.getLatestDialog().dismiss();
		ShadowLooper.idleMainLooper();
		assertTrue(NativeGame.CALLS.contains("nativeAbortVideoAd[]"));

		// AdMob keeps retrying after 60, 120, 240, 480 and then every 900 s.
		ShadowLooper.idleMainLooper(1799, TimeUnit.SECONDS);
		MobileAds.FILL = true;
		ShadowLooper.idleMainLooper(899, TimeUnit.SECONDS);
		assertFalse(AdMobModule.hasVideoAd());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(AdMobModule.hasVideoAd());
	}
}
