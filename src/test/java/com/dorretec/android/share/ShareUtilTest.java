/*
 * Drives ShareUtil's configuration fetch against a local AdServer under Robolectric. The
 * setAdViewCode helper calls setAdViewCode and turns its listener callback into a return value,
 * while the server's recorded requests and the Track preferences show what was sent and stored.
 * The first test depends on a fixed order of calls: the advertising id is fetched first, the first
 * configuration call then fills the interval and group state, and a second call inside that
 * interval pulls the package list that a later banner request carries. The second test only makes
 * the server fail.
 */
package com.dorretec.android.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;

import com.dorretec.android.network.ParamManager;
import com.dorretec.android.network.UrlManager;
import com.mz.common.network.SslConnect;
import com.mz.common.network.request.RequestBanner;
import com.mz.common.network.request.RequestNTCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.AdServer;
import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {
	private AdServer mServer;
	private Context mContext;
	private final Track mTrack = new Track();

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		mServer = AdServer.start();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Runs setAdViewCode for placement p1/m1/s1; returns the Boolean or CONNECTION it answered. */
	private Object setAdViewCode() throws Exception {
		// The listener may answer on another thread, so the helper keeps whichever callback fires
		// first in a list and polls until the list is non-empty; a Boolean means the configuration
		// finished, and a CONNECTION value means it failed.
		final List<Object> answer = new ArrayList<Object>();
		ShareUtil.getInstance().setAdViewCode(mContext, "p1", "m1", "s1", 1, ShareUtil.CODETYPE.CODE_JAVA,
				new ShareUtil.AdViewCodeCompleteListener() {
					@Override
					public void AdViewCodeComplete(boolean isAdUse) {
						answer.add(isAdUse);
					}

					@Override
					public void AdViewCodeError(RequestNTCommon.CONNECTION mConntype) {
						answer.add(mConntype);
					}
				});
		Await.until(() -> !answer.isEmpty(), 10000);
		return answer.get(0);
	}

	@Test
	public void configurationTargetingAndFrequencyCap() throws Exception {
		// The advertising id comes from Play services and is sent first in every query.
		final String[] adId = new String[1];
		ShareUtil.getInstance().getAdvertisingIdForResult(new Handler(), mContext, id -> adId[0] = id);
		// The id arrives through a callback, so the test waits for it before configuring the
		// server; the later d_adid check compares against this value.
		Await.until(() -> adId[0] != null, 5000);

		// The interval key joins the placement path with media type 1 and code type java, the same
		// arguments the helper passes.
		mServer.intervals.put("p1/m1/s1_1_java", "60");
		mServer.pkgFlag = true;
		// The four groups for this placement differ in their two package columns and their last
		// flag; with only com.a installed, the stored list later comes out as g2$g4, joined by $.
		mServer.groups.add(new String[] {"p1", "m1", "s1", "g1", "com.a,com.b", "", "1"});
		mServer.groups.add(new String[] {"p1", "m1", "s1", "g2", "com.a,com.b", "", "0"});
		mServer.groups.add(new String[] {"p1", "m1", "s1", "g3", "", "com.a", "1"});
		mServer.groups.add(new String[] {"p1", "m1", "s1", "g4", "", "", "1"});
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.a";
		shadowOf(mContext.getPackageManager()).installPackage(installed);

		// The first call sends the advertising id to the configuration path. The stored
		// conf_period lies more than 3000 seconds past now. An interval is stored only for the
		// placement the server named, so s2 reads back as 0.
		assertEquals(Boolean.TRUE, setAdViewCode());
		assertEquals("/init_info.mezzo", mServer.requests.get(0).get("path"));
		assertEquals(adId[0], mServer.requests.get(0).get("d_adid"));
		assertTrue(Long.parseLong(mTrack.getPreferences(mContext, "conf_period")) > System.currentTimeMillis() + 3000 * 1000L);
		assertEquals("60", mTrack.getInterval(mContext, "p1", "m1", "s1", 1, "java"));
		assertEquals("0", mTrack.getInterval(mContext, "p1", "m1", "s2", 1, "java"));

		// Inside the interval the placement is refused; the package list, due now, is fetched.
		assertEquals(Boolean.FALSE, setAdViewCode());
		// The second request is the package list fetch, and its answer also replaces the SSL host
		// list with the server's loopback address.
		assertEquals("/pkg_ag_list.mezzo", mServer.requests.get(1).get("path"));
		assertArrayEquals(new String[] {"127.0.0.1"}, SslConnect.MZHOSTNAME);
		assertEquals("g2$g4", mTrack.getPreferences(mContext, "ad_group_nop1m1s1"));

		// A banner request built by hand after the package list was stored is the third request
		// the server sees; it carries flag 1 and a group list starting with g2$g4.
		new com.mz.common.network.Nt(mContext, new Handler(), false, false).request(new RequestBanner(mContext,
				UrlManager.getInstance().urlImgBanner(mContext) + new ParamManager(mContext).getParamBanner(
						"", "", "", "", "p1", "m1", "s1", "0", "", "320", "50", "", "", "", ""), null));
		Await.until(() -> mServer.requests.size() == 3, 5000);
		Map<String, String> sent = mServer.requests.get(2);
		assertEquals("1", sent.get("i_pkg_ag_flag"));
		assertTrue(sent.get("i_pkg_ag_list").startsWith("g2$g4"));
	}

	@Test
	public void configurationFailureReachesTheListener() throws Exception {
		// A 500 from the server reaches AdViewCodeError as SERVER_FAIL rather than
		// AdViewCodeComplete.
		mServer.failStatus = 500;
		assertEquals(RequestNTCommon.CONNECTION.SERVER_FAIL, setAdViewCode());
	}
}
