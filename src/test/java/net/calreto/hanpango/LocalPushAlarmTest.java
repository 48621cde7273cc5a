/*
 * Checks that a broadcast to the LocalPushAlarm receiver posts the text notification with its
 * message, vibrating by default and not when the vibrate extra is false. The notification arrives
 * asynchronously, so Await runs the main looper, for up to 5 seconds, until it shows.
 */
package net.calreto.hanpango;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Await;

@RunWith(RobolectricTestRunner.class)
public class LocalPushAlarmTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void alarmNotifiesAndVibratesUnlessVibrateIsFalse() throws Exception {
		Intent alarm = new Intent(mContext, LocalPushAlarm.class).putExtra("message", "wake up");
		mContext.sendBroadcast(alarm);
		Await.until(() -> GCMIntentServiceTest.shown(mContext) != null, 5000);
		Notification n = GCMIntentServiceTest.shown(mContext);
		assertEquals(R.layout.pushtext, n.contentView.getLayoutId());
		assertEquals("wake up", GCMIntentServiceTest.text(mContext, n, R.id.push_message));
		assertTrue((n.defaults & Notification.DEFAULT_VIBRATE) != 0);

		mContext.sendBroadcast(new Intent(alarm).putExtra("vibrate", false).putExtra("message", "quiet"));
		// Waits for the text to change, because the first notification is still showing and a null
		// check would pass at once.
		Await.until(() -> "quiet".equals(GCMIntentServiceTest.text(mContext, GCMIntentServiceTest.shown(mContext), R.id.push_message)), 5000);
		n = GCMIntentServiceTest.shown(mContext);
		assertEquals("quiet", GCMIntentServiceTest.text(mContext, n, R.id.push_message));
		assertEquals(0, n.defaults & Notification.DEFAULT_VIBRATE);
	}
}
