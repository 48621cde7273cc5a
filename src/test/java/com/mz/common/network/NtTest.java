/*
 * Robolectric tests for Nt, which runs one ad request against AdServer and reports the outcome.
 * Each request's URL is a UrlManager endpoint followed by a ParamManager query. Nt calls the
 * listener on the Handler's thread with a CONNECTION state, and after success getResult() holds
 * the parsed data object. AdServer records every query as a map and counts impression hits; its
 * emptyBody, failStatus and delayMs fields drive the failure cases.
 */
package com.mz.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorretec.android.network.ParamManager;
import com.dorretec.android.network.UrlManager;
import com.mz.common.network.data.DataEndAD;
import com.mz.common.network.data.DataNTBanner;
import com.mz.common.network.data.DataNTEnd;
import com.mz.common.network.data.DataNTMutiInter;
import com.mz.common.network.data.DataNTSSP;
import com.mz.common.network.request.OnConnectionListener;
import com.mz.common.network.request.RequestBanner;
import com.mz.common.network.request.RequestEnd;
import com.mz.common.network.request.RequestMutiInter;
import com.mz.common.network.request.RequestNTCommon;
import com.mz.common.network.request.RequestSSP;
import com.mz.common.network.request.RequestSimple;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import stubs.AdServer;
import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class NtTest {
	private AdServer mServer;
	private Context mContext;
	private ParamManager mParams;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		mParams = new ParamManager(mContext);
		mServer = AdServer.start();
		// Answers the p1/m1/s1 placement used by every request below with an image creative.
		mServer.placements.put("p1/m1/s1", AdServer.IMAGE);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Runs the request through Nt; returns the state the listener got on the Handler's thread. */
	private RequestNTCommon.CONNECTION run(RequestNTCommon request) throws Exception {
		// One-element arrays let the anonymous listener pass its results out to this method.
		final RequestNTCommon.CONNECTION[] state = new RequestNTCommon.CONNECTION[1];
		final boolean[] offline = new boolean[1];
		request.setConnectionListener(new OnConnectionListener() {
			@Override
			public void onConnection(Context context, RequestNTCommon.CONNECTION _enmConnection, RequestNTCommon _reqCommon, Message message) {
				// The Handler is made on the test thread, which under Robolectric is the main
				// looper. That is where the callback must arrive.
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				state[0] = _enmConnection;
			}

			@Override
			public void onInternetNotSupport(Context context, RequestNTCommon _reqCommon, Message message) {
				offline[0] = true;
			}
		});
		new Nt(mContext, new Handler(), false, false).request(request);
		// Waits up to 10 s for either callback.
		Await.until(() -> state[0] != null || offline[0], 10000);
		// null stands for onInternetNotSupport: no network was available.
		return offline[0] ? null : state[0];
	}

	@Test
	public void eachEndpointAnswersParsedFromTheQueryItWasSent() throws Exception {
		RequestBanner banner = new RequestBanner(mContext, UrlManager.getInstance().urlImgBanner(mContext)
				+ mParams.getParamBanner("20", "a@b.c", "ml", "M", "p1", "m1", "s1", "0", "", "320", "50", "", "1", "", ""), null);
		assertEquals(RequestNTCommon.CONNECTION.NETWORK_SUCCESS, run(banner));
		DataNTBanner bannerData = (DataNTBanner) banner.getResult();
		assertEquals("0", bannerData.getError_code());
		assertEquals(2, bannerData.getListBannerAD().size());
		assertTrue(bannerData.getListBannerAD().get(0).getImg_path().contains("/creative/320x50.png"));

		// Each recorded request maps "path" to the URL path and each query key to its value, in
		// the order the requests reached the server.
		Map<String, String> sent = mServer.requests.get(0);
		assertEquals("/sdk.mezzo", sent.get("path"));
		assertEquals("p1", sent.get("a_publisher"));
		assertEquals("s1", sent.get("a_section"));
		assertEquals("a@b.c", sent.get("m2_ml_email"));
		assertEquals("0", sent.get("i_rich_flag"));
		assertEquals("0", sent.get("i_pkg_ag_flag"));

		RequestSSP ssp = new RequestSSP(mContext, UrlManager.getInstance().urlSSP(mContext)
				+ mParams.getParamSSP("", "", "", "", "p1", "m1", "s1", "0", "", "300", "250", "", "", "", ""), null);
		assertEquals(RequestNTCommon.CONNECTION.NETWORK_SUCCESS, run(ssp));
		DataNTSSP sspData = (DataNTSSP) ssp.getResult();
		assertEquals("1", sspData.getCode_type());
		assertTrue(sspData.getImg_path().endsWith("/creative/300x250.png"));
		assertEquals(DataNTSSP.SSPCLICK.NO, sspData.getChk_ssp_click());

		RequestMutiInter inter = new RequestMutiInter(mContext, UrlManager.getInstance().urlInterstitial(mContext)
				+ mParams.getParamInterstitial("", "", "", "", "p1", "m1", "s1", "", "320", "480", true,
				"market://details?id=net.calreto.hanpango", "", "go", ""), null);
		assertEquals(RequestNTCommon.CONNECTION.NETWORK_SUCCESS, run(inter));
		DataNTMutiInter interData = (DataNTMutiInter) inter.getResult();
		assertEquals("3", interData.getClose_location());
		assertEquals("480", interData.getListInterAD().get(0).getHeight());
		// The interstitial's true argument goes out as i_inter_multi=Y. The store URL stays
		// percent-encoded in the recorded query.
		sent = mServer.requests.get(2);
		assertEquals("Y", sent.get("i_inter_multi"));
		assertEquals("go", sent.get("keyword"));
		assertEquals("market%3A%2F%2Fdetails%3Fid%3Dnet.calreto.hanpango", sent.get("i_app_storeurl"));

		RequestEnd end = new RequestEnd(mContext, UrlManager.getInstance().urlEnding(mContext)
				+ mParams.getParamEnding("", "", "", "", "p1", "m1", "s1", "0", "", "300", "300", "", "", "", ""), null);
		assertEquals(RequestNTCommon.CONNECTION.NETWORK_SUCCESS, run(end));
		DataEndAD endAD = ((DataNTEnd) end.getResult()).getListEndAD().get(0);
		// The parsed filename must equal the creative's image name.
		assertEquals(endAD.getImg_name(), endAD.getPars_filename());

		// The ending ad's impression URL, hit through a plain request, moves the imp1 counter to
		// 1.
		assertEquals(RequestNTCommon.CONNECTION.NETWORK_SUCCESS,
				run(new RequestSimple(mContext, endAD.getImpression_api(), null)));
		assertEquals(1, mServer.hits("imp1"));
	}

	@Test
	public void failuresReachTheListenerAsTheirOwnStates() throws Exception {
		String url = UrlManager.getInstance().urlImgBanner(mContext)
				+ mParams.getParamBanner("", "", "", "", "p1", "m1", "s1", "0", "", "320", "50", "", "", "", "");

		// An empty body fails parsing and gives PARSER_FAIL. Each server fault is undone right
		// after its check so the next case is isolated.
		mServer.emptyBody = true;
		assertEquals(RequestNTCommon.CONNECTION.PARSER_FAIL, run(new RequestBanner(mContext, url, null)));
		mServer.emptyBody = false;

		mServer.failStatus = 500;
		assertEquals(RequestNTCommon.CONNECTION.SERVER_FAIL, run(new RequestBanner(mContext, url, null)));
		mServer.failStatus = 0;

		// A 4 s delay outlasts Nt's timeout and gives TIMEOUT.
		mServer.delayMs = 4000;
		assertEquals(RequestNTCommon.CONNECTION.TIMEOUT, run(new RequestBanner(mContext, url, null)));
		mServer.delayMs = 0;

		// A string that is not a URL gives NETWORK_FAIL.
		assertEquals(RequestNTCommon.CONNECTION.NETWORK_FAIL, run(new RequestBanner(mContext, "no url", null)));

		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network Nt calls onInternetNotSupport, which run() returns as null.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(null, run(new RequestBanner(mContext, url, null)));
	}
}
