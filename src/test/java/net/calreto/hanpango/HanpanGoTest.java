/*
 * Launches the HanpanGo activity under Robolectric and checks its start-up work: it becomes
 * HanpanGo.mActivity, shows the ad view, starts and later ends a Flurry session through the
 * recording FlurryAgent, and asks for push registration. GCMIntentService stores the registration
 * answer as a flag in the preferences named by MyBackupAgent.FILEDATAKEY. A later launch with the
 * flag set does not register again, and an unregistration intent clears the flag.
 * FlurryAgent.RECORDS is static, so it is cleared before each test.
 */
package net.calreto.hanpango;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.flurry.android.FlurryAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HanpanGoTest {
	@Before
	public void setUp() {
		FlurryAgent.RECORDS.clear();
	}

	private static SharedPreferences prefs() {
		return HanpanGo.mContext.getSharedPreferences(MyBackupAgent.FILEDATAKEY, Context.MODE_PRIVATE);
	}

	@Test
	public void launchShowsGameScreenStartsAnalyticsAndRegistersForPush() {
		ActivityController<HanpanGo> controller = Robolectric.buildActivity(HanpanGo.class).setup();
		HanpanGo activity = controller.get();

		assertSame(activity, HanpanGo.mActivity);
		assertTrue(activity.findViewById(R.id.ad) instanceof com.dorretec.android.view.AdView);
		assertTrue(FlurryAgent.RECORDS.contains("init " + HanpanGo.FLURRY_API_KEY));
		assertTrue(FlurryAgent.RECORDS.contains("version " + BuildConfig.VERSION_NAME));
		assertTrue(FlurryAgent.RECORDS.contains("session start " + HanpanGo.FLURRY_API_KEY));

		// The push service answers the registration request through GCMIntentService.
		Intent registration = shadowOf(activity).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
		assertTrue(registration.getStringExtra("registration_id").startsWith(GCMIntentService.PROJECT_ID));
		Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
		assertTrue(prefs().getBoolean(HanpanGo.PUSH_REGISTERED_KEY, false));

		// Pausing and stopping ends the analytics session; destroy follows, so the second launch
		// gets a new activity.
		controller.pause().stop();
		assertTrue(FlurryAgent.RECORDS.contains("session end " + HanpanGo.FLURRY_API_KEY));
		controller.destroy();

		// Once registered, a later launch does not register again.
		HanpanGo second = Robolectric.buildActivity(HanpanGo.class).setup().get();
		// With the flag already stored as true, the second launch starts no service.
		assertNull(shadowOf(second).getNextStartedService());
	}

	@Test
	public void unregistrationClearsStoredPushState() {
		Robolectric.buildActivity(HanpanGo.class).setup();
		HanpanGo.checkPushAlarmDBState(true);

		Intent unregistered = new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.putExtra("unregistered", BuildConfig.APPLICATION_ID);
		Robolectric.buildIntentService(GCMIntentService.class, unregistered).create().handleIntent();
		// The flag is read with a default of true, so this passes only if false was actually
		// written.
		assertFalse(prefs().getBoolean(HanpanGo.PUSH_REGISTERED_KEY, true));
	}
}
