/*
 * Checks what AMGFlurryAgent passes on to FlurryAgent, whose static RECORDS list holds one string
 * for each call it receives. setUp starts the HanpanGo activity and empties that list. tearDown
 * turns both static switches back on so that neither test leaks them.
 */
package com.lorriza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.flurry.android.FlurryAgent;

import net.calreto.hanpango.HanpanGo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AMGFlurryAgentTest {
	@Before
	public void setUp() {
		Robolectric.buildActivity(HanpanGo.class).setup();
		FlurryAgent.RECORDS.clear();
	}

	@After
	public void tearDown() {
		AMGFlurryAgent.mAnalEnabled = true;
		AMGFlurryAgent.mLogEnabled = true;
	}

	@Test
	public void eventsWithParametersTimedEventsUserAndPageViewsReachAnalytics() {
		AMGFlurryAgent.setUserId("user7");
		// An empty user id adds no record, so only user7 appears.
		AMGFlurryAgent.setUserId("");
		// The parameter is attached to the next event only; the event after that carries an empty
		// map.
		AMGFlurryAgent.logEventParam("item", "gold100");
		AMGFlurryAgent.logEvent(AMGFlurryAgent.EventIAPTry, true);
		// The system clock moves 1500 ms between the start and the end, and that duration shows up
		// in the end record.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
		AMGFlurryAgent.endlogEvent(AMGFlurryAgent.EventIAPTry);
		AMGFlurryAgent.logEvent(AMGFlurryAgent.EventIAPSuccess, false);
		AMGFlurryAgent.onPageView();

		assertEquals(Arrays.asList("userId user7", "event IAPTry {item=gold100} timed", "end IAPTry 1500ms",
				"event IAPSuccess {}", "pageview"), FlurryAgent.RECORDS);
	}

	@Test
	public void switchesStopWhatReachesAnalytics() {
		// With logging off, parameters and events are dropped, but the user id still goes through.
		AMGFlurryAgent.mLogEnabled = false;
		AMGFlurryAgent.logEventParam("item", "gold100");
		AMGFlurryAgent.logEvent(AMGFlurryAgent.EventLoginFail, false);
		AMGFlurryAgent.setUserId("user7");
		assertEquals(Arrays.asList("userId user7"), FlurryAgent.RECORDS);

		// With analytics off as well, none of these three calls adds a record, leaving only the
		// one from above.
		AMGFlurryAgent.mAnalEnabled = false;
		AMGFlurryAgent.setVersionName("2.0");
		AMGFlurryAgent.onPageView();
		AMGFlurryAgent.onStartSession(HanpanGo.mActivity);
		assertEquals(1, FlurryAgent.RECORDS.size());
	}
}
