/*
 * Drives GCMIntentService end to end under Robolectric: a push broadcast reaches the app's
 * receiver, which starts the service, and the test then runs that service intent itself and
 * inspects the notification posted under id 0. A local HTTP server on a free port serves a 1x1 PNG
 * so a bigPicture message can be downloaded, while other paths fail and produce the text fallback.
 * The static shown and text helpers are also used by LocalPushAlarmTest to read the notification
 * and the text inside its custom content view.
 */
package net.calreto.hanpango;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	/** A 1x1 PNG picture. */
	static final byte[] PICTURE = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

	private HttpServer mServer;
	private Context mContext;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, which pictureUrl reads back, so runs don't
		// depend on a fixed port being free.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Only this path is served; any other path, such as /none.png, gets the server's 404,
		// which the picture test uses as its failed download.
		mServer.createContext("/picture.png", exchange -> {
			exchange.sendResponseHeaders(200, PICTURE.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(PICTURE);
			}
		});
		mServer.start();
	}

	@After
	public void tearDown() {
		// Stops at once, without waiting for open exchanges, after each test.
		mServer.stop(0);
	}

	String pictureUrl(String path) {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
	}

	/** Delivers the message as the push service does: a broadcast that the manifest's receiver hands on. */
	private void push(Intent extras) {
		mContext.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory(mContext.getPackageName()).putExtras(extras));
		// Runs the queued broadcast delivery so the receiver has started the service before it is
		// looked up.
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records started services, so the intent is handled here, on the test
		// thread.
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
	}

	static Notification shown(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads notification id 0; the later push in each test is also checked here, so each
		// message replaces the previous one under that id.
		return shadowOf(nm).getNotification(0);
	}

	static String text(Context context, Notification n, int id) {
		// Inflates the RemoteViews into a throwaway parent so one TextView's text can be read.
		return ((TextView) n.contentView.apply(context, new FrameLayout(context)).findViewById(id))
				.getText().toString();
	}

	@Test
	public void textMessageInDeviceLanguageBeforeGenericMessage() {
		push(new Intent().putExtra("message", "generic").putExtra("sound", "default"));
		Notification n = shown(mContext);
		assertEquals(R.layout.pushtext, n.contentView.getLayoutId());
		assertEquals("generic", text(mContext, n, R.id.push_message));
		assertEquals("HanpanGo", text(mContext, n, R.id.push_title));
		// The time is written in Korean: month, day, 오전 or 오후, then hour and minute.
		assertTrue(text(mContext, n, R.id.push_time).matches("\\d+월 \\d+일 오[전후] \\d+시 \\d+분"));
		assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);

		// An extra named after the device's language code takes priority over the generic message.
		String lang = mContext.getResources().getConfiguration().locale.getLanguage();
		push(new Intent().putExtra("message", "generic").putExtra(lang, "localized"));
		assertEquals("localized", text(mContext, shown(mContext), R.id.push_message));
	}

	@Test
	public void pictureMessageShowsPictureAndFallsBackToTextWhenDownloadFails() {
		push(new Intent().putExtra("message", "look").putExtra("bigPicture", pictureUrl("/picture.png")));
		assertEquals(R.layout.pushimage, shown(mContext).contentView.getLayoutId());

		// This URL gets a 404, so the app falls back to the text layout showing the message.
		push(new Intent().putExtra("message", "missing").putExtra("bigPicture", pictureUrl("/none.png")));
		Notification n = shown(mContext);
		assertEquals(R.layout.pushtext, n.contentView.getLayoutId());
		assertEquals("missing", text(mContext, n, R.id.push_message));
	}

	@Test
	public void noMessageShowsNothing() {
		// A bigPicture without a message posts no notification at all.
		push(new Intent().putExtra("bigPicture", pictureUrl("/picture.png")));
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
	}
}
