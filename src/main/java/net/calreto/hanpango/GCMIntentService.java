/*
 * Receives GCM push messages and turns each one into a status-bar notification that opens HanpanGo
 * when tapped. onMessage picks the text from the extra named by the device language code, falls
 * back to "message", and returns without a notification if neither is present. It then downloads
 * the optional "bigPicture" image and uses the image layout when a non-empty bitmap arrives, or
 * the text layout otherwise. The static fields bmBigPicture and uriSound carry the image and sound
 * from onMessage to the two builders, so they must be set before either builder runs. Registration
 * and unregistration only log and pass the new state to HanpanGo.checkPushAlarmDBState.
 */
package net.calreto.hanpango;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;

public class GCMIntentService extends GCMBaseIntentService {
	public static final String PROJECT_ID = "YOUR_GCM_SENDER_ID";
	private static final String tag = "GCMIntentService";
	/**
	 * Shared by every instance and by the downloader task; whichever writes last decides the
	 * picture that generateBigNotification shows.
	 */
	private static Bitmap bmBigPicture;
	/**
	 * Parsed from the "sound" extra, or from an empty string when that extra is absent, and read
	 * by both builders for the builder sound and notification.sound.
	 */
	private static Uri uriSound;

	public GCMIntentService() {
		// Passes PROJECT_ID to the base service as the sender id.
		this(PROJECT_ID);
	}

	public GCMIntentService(String senderId) {
		super(senderId);
	}

	/**
	 * The task constructor stores bmImage in bmBigPicture at once; the downloaded bitmap replaces
	 * it later, when the task finishes.
	 */
	public void download(String url, Bitmap bmImage) {
		BitmapDownloaderTask task = new BitmapDownloaderTask(bmImage);
		task.execute(url);
	}

	/**
	 * Runs downloadBitmap on a background thread and writes the result into the static
	 * bmBigPicture when it finishes.
	 */
	class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		private String url;

		public BitmapDownloaderTask(Bitmap bitmap) {
			bmBigPicture = bitmap;
		}

		// Actual download method, run in the task thread
		protected Bitmap doInBackground(String... params) {
			// params comes from the execute() call: params[0] is the url.
			return downloadBitmap(params[0]);
		}

		// Once the image is downloaded, stores it as the big picture
		protected void onPostExecute(Bitmap bitmap) {
			// A cancelled task stores null, which also clears any picture set earlier.
			if (isCancelled()) {
				bitmap = null;
			}
			bmBigPicture = bitmap;
		}
	}

	/**
	 * Connects, reads the declared Content-Length and decodes only when it is positive, using that
	 * length as the buffer size. It returns null when the length is unknown or zero, when decoding
	 * fails, or when any exception is thrown, because the catch block swallows it.
	 */
	private Bitmap downloadBitmap(String url) {
		Bitmap bm = null;
		InputStream is;

		try {
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			conn.connect();
			int iLength = conn.getContentLength();
			// For example, a response without a Content-Length header reports -1, so the body is
			// never read and null is returned.
			if (iLength > 0) {
				is = conn.getInputStream();
				bm = BitmapFactory.decodeStream(new BufferedInputStream(is,
						iLength));
				is.close();
			}
		} catch (Exception e) {
		}

		return bm;
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();

		// Logs every extra key and value to help trace incoming payloads.
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			Log.d(tag, "onMessage. " + key + " : " + value.toString());
		}

		// For example, a device set to Korean gives "ko", so an extra named "ko" wins over
		// "message".
		String strLang = context.getResources().getConfiguration().locale
				.getLanguage();
		String msg = extras.getString(strLang);
		if (msg == null) {
			msg = extras.getString("message");
		}
		if (msg == null) {
			return;
		}

		String strBigPicture = extras.getString("bigPicture");
		String strSound = extras.getString("sound");
		// A missing sound extra becomes Uri.parse(""), so uriSound is never null when the builders
		// read it.
		uriSound = Uri.parse((strSound != null) ? strSound : "");

		// The picture is fetched inside onMessage before the notification is built; only a bitmap
		// with a width above zero selects the image layout, and a failed download falls back to
		// the text layout.
		if (strBigPicture != null) {
			bmBigPicture = this.downloadBitmap(strBigPicture);
			if (bmBigPicture != null && bmBigPicture.getWidth() > 0) {
				generateBigNotification(context, msg, strSound);
			} else {
				generateNotification(context, msg, strSound);
			}
		} else {
			generateNotification(context, msg, strSound);
		}
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d(tag, "onError. errorId : " + errorId);
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d(tag, "onRegistered. regId : " + regId);
		// Reports true on registration; onUnregistered reports false.
		HanpanGo.checkPushAlarmDBState(true);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.d(tag, "onUnregistered. regId : " + regId);
		HanpanGo.checkPushAlarmDBState(false);
	}

	/**
	 * Builds the local time from resource strings. Month is MONTH + 1 because Calendar months
	 * start at 0, HOUR is on a 12-hour clock (0 to 11), and minutes are not zero-padded. For
	 * example, 3:05 PM on March 7 gives "3", timemonth, "7", timeday, a space, timepm, a space,
	 * then "3", timehour, "5", timeminute.
	 */
	public static String getTimeString(Context context) {
		String timeString;

		Calendar cal = Calendar.getInstance();
		timeString = String.valueOf(cal.get(Calendar.MONTH) + 1)
				+ context.getString(R.string.timemonth)
				+ String.valueOf(cal.get(Calendar.DATE))
				+ context.getString(R.string.timeday) + " ";

		int ampm = cal.get(Calendar.AM_PM);
		if (ampm == Calendar.AM) {
			timeString += context.getString(R.string.timeam) + " ";
		} else {
			timeString += context.getString(R.string.timepm) + " ";
		}
		timeString += String.valueOf(cal.get(Calendar.HOUR))
				+ context.getString(R.string.timehour)
				+ String.valueOf(cal.get(Calendar.MINUTE))
				+ context.getString(R.string.timeminute);

		return timeString;
	}

	/**
	 * Lollipop and later get ic_notification; older releases get the full app icon.
	 */
	private static int getNotificationIcon() {
		boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.ic_notification : R.drawable.icon;
	}

	/**
	 * Shows the image notification using the pushimage layout, which carries the app icon and the
	 * bitmap in bmBigPicture. onMessage must have set bmBigPicture and uriSound first.
	 */
	private static void generateBigNotification(Context context, String msg,
			String strSound) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		long when = System.currentTimeMillis();
		Intent notificationIntent = new Intent(context, HanpanGo.class);
		String tickerText = context.getString(R.string.app_name);
		String contentText = getTimeString(context);

		/*
		 * Intent와 PendingIntent를 사용하여 이 알림을 클릭하였을 때 실행될 명령을 전달할 수 있다. 이 PI
		 * 플래그를 사용하여 액티비티를 복구하여 액티비티를 보여줘야한다.
		 */
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 and flags 0 make every notification share the same PendingIntent for
		// HanpanGo.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.pushimage);
		contentView.setImageViewResource(R.id.pushimg_icon, R.drawable.icon);
		contentView.setImageViewBitmap(R.id.pushimg_image, bmBigPicture);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context).setContentTitle(tickerText)
				.setContentText(msg).setSound(uriSound)
				.setSmallIcon(getNotificationIcon());

		builder.setContentIntent(contentIntent);
		Notification notification = builder.build();

		// Assigned after build(), so this custom layout replaces the content view that the builder
		// made.
		notification.contentView = contentView;
		// Auto-cancel removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.sound = uriSound;
		// The value "default" also turns on the system default sound and vibrates the device
		// directly for 500 ms.
		if (strSound != null && strSound.equals("default")) {
			notification.defaults |= Notification.DEFAULT_SOUND;
			Vibrator vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(500); // vibrate 500ms
			}
		}

		// A fixed id of 0 means each new push replaces the one still showing.
		notificationManager.notify(0, notification);

		/*
		 * 화면 설정
		 */
		final PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);

		// When the screen is off, a full wake lock turns it on. The calling thread then sleeps 10
		// seconds while holding the lock before releasing it, so this method blocks for that long.
		if (!pm.isScreenOn()) {
			@SuppressWarnings("deprecation")
			PowerManager.WakeLock wl = pm
					.newWakeLock(
							PowerManager.FULL_WAKE_LOCK
									| PowerManager.ACQUIRE_CAUSES_WAKEUP
									| PowerManager.ON_AFTER_RELEASE,
							"TwimAlarm");
			wl.acquire();

			SystemClock.sleep(10000); // must set timeout
			wl.release();
		}
	}

	/**
	 * Shows the text notification using the pushtext layout, filled with the app name, the
	 * message, the time from getTimeString and the app icon. The sound, vibration, id and
	 * wake-lock steps match generateBigNotification.
	 */
	private static void generateNotification(Context context, String msg,
			String strSound) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(context, HanpanGo.class);
		String tickerText = context.getString(R.string.app_name);
		String contentText = getTimeString(context);

		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.pushtext);
		contentView.setTextViewText(R.id.push_title, tickerText);
		contentView.setTextViewText(R.id.push_message, msg);
		contentView.setTextViewText(R.id.push_time, contentText);
		contentView.setImageViewResource(R.id.push_icon, R.drawable.icon);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context).setContentTitle(tickerText)
				.setContentText(msg).setSound(uriSound)
				.setSmallIcon(getNotificationIcon());

		builder.setContentIntent(contentIntent);
		Notification notification = builder.build();

		notification.contentView = contentView;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.sound = uriSound;
		if (strSound != null && strSound.equals("default")) {
			notification.defaults |= Notification.DEFAULT_SOUND;
			Vibrator vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(500); // vibrate 500ms
			}
		}

		notificationManager.notify(0, notification);

		/*
		 * 화면 설정
		 */
		final PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);

		if (!pm.isScreenOn()) {
			@SuppressWarnings("deprecation")
			PowerManager.WakeLock wl = pm
					.newWakeLock(
							PowerManager.FULL_WAKE_LOCK
									| PowerManager.ACQUIRE_CAUSES_WAKEUP
									| PowerManager.ON_AFTER_RELEASE,
							"TwimAlarm");
			wl.acquire();

			SystemClock.sleep(10000); // must set timeout
			wl.release();
		}
	}

	/**
	 * Shows a long Toast prefixed with the app name. It expects msg.obj to be a Hashtable that
	 * holds a "message" String and a "context" Context.
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			Map<String, Object> hs = (Hashtable<String, Object>) msg.obj;
			String message = (String) hs.get("message");
			Context context = (Context) hs.get("context");
			Toast.makeText(context, context.getString(R.string.app_name) + ": "
					+ message, Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Packs the message and context into a Hashtable and sends it to the handler. The Runnable
	 * runs at once on the calling thread, and only the Toast itself goes through the handler.
	 */
	private static void showToastMessage(final Context context,
			final String message) {
		Runnable r = new Runnable() {
			public void run() {
				Map<String, Object> hs = new Hashtable<String, Object>();
				Message msg = new Message();
				msg.what = 0;
				hs.put("message", message);
				hs.put("context", context);
				msg.obj = hs;
				handler.sendMessage(msg);
			}
		};
		r.run();
	}
}
