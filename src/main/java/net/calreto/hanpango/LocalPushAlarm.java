/*
 * Receives a broadcast and turns its extras into a local notification. onReceive calls goAsync,
 * runs processMessage on a new thread and finishes the pending result afterwards, so the broadcast
 * stays open while the image downloads. processMessage picks the text by device language and then
 * "message", reads the optional "vibrate" and "sound" extras, downloads a non-empty "bigPicture",
 * and chooses the image or the text layout. The instance fields bmBigPicture and uriSound carry
 * the picture and sound from processMessage to the builder that runs.
 */
package net.calreto.hanpango;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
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
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

public class LocalPushAlarm extends BroadcastReceiver {
	private String tag = "AMGLocalNoti";
	private Bitmap bmBigPicture;
	private Uri uriSound;
	/**
	 * The vibration setting used when the intent has no "vibrate" extra.
	 */
	private boolean defVibrateOn = true;

	@Override
	public void onReceive(final Context context, final Intent intent) {

		// The picture download is network work, so the message is handled off the main thread.
		final PendingResult result = goAsync();
		// result.finish() runs only after processMessage returns, which keeps the receiver's
		// broadcast open through the download and the notify call.
		new Thread(new Runnable() {
			public void run() {
				processMessage(context, intent);
				result.finish();
			}
		}).start();
	}

	/**
	 * The task constructor stores bmImage as bmBigPicture at once; the downloaded bitmap replaces
	 * it when the task finishes.
	 */
	public void download(String url, Bitmap bmImage) {
		BitmapDownloaderTask task = new BitmapDownloaderTask(bmImage);
		task.execute(url);
		Log.d(tag, "download: run asynctask " + url);
	}

	/**
	 * Runs downloadBitmap on a background thread and stores the result in this receiver's
	 * bmBigPicture.
	 */
	class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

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
			if (isCancelled()) {
				bitmap = null;
			}
			bmBigPicture = bitmap;
		}
	}

	/**
	 * Decodes the image only when Content-Length is positive, using it as the buffer size, and
	 * returns null otherwise or on any exception. Each outcome is logged under tag.
	 */
	private Bitmap downloadBitmap(String url) {
		Bitmap bm = null;
		InputStream is;

		try {
			Log.d(tag, "downloadBitmap: " + url);
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			conn.connect();
			int iLength = conn.getContentLength();
			if (iLength > 0) {
				is = conn.getInputStream();
				bm = BitmapFactory.decodeStream(new BufferedInputStream(is,
						iLength));
				is.close();
				Log.d(tag, "downloadBitmap: length " + iLength);
			} else {
				Log.d(tag, "downloadBitmap: download error " + iLength);
			}
		} catch (Exception e) {
			Log.d(tag, "downloadBitmap: exception " + e.toString());
		}

		return bm;
	}

	/**
	 * Runs on the thread started by onReceive, so the blocking downloadBitmap call does not hold
	 * up the main thread.
	 */
	public void processMessage(Context context, Intent intent) {
		Bundle extras = intent.getExtras();

		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			Log.d(tag, "onMessage. " + key + " : " + value.toString());
		}

		String strLang = context.getResources().getConfiguration().locale
				.getLanguage();
		String msg = extras.getString(strLang);
		if (msg == null) {
			msg = extras.getString("message");
		}

		String strBigPicture = extras.getString("bigPicture");
		boolean vibrateOn = defVibrateOn;
		// The containsKey check keeps the default of true when the key is absent, because
		// getBoolean would return false for a missing key.
		if (extras.containsKey("vibrate")) {
			vibrateOn = extras.getBoolean("vibrate");
		}
		String strSound = extras.getString("sound");
		uriSound = Uri.parse((strSound != null) ? strSound : "");

		// An empty "bigPicture" string is treated like a missing one, so no connection is tried.
		if (strBigPicture != null && strBigPicture.length() > 0) {
			bmBigPicture = this.downloadBitmap(strBigPicture);
			if (bmBigPicture != null && bmBigPicture.getWidth() > 0) {
				generateBigNotification(context, msg, strSound, vibrateOn);
			} else {
				generateNotification(context, msg, strSound, vibrateOn);
			}
		} else {
			generateNotification(context, msg, strSound, vibrateOn);
		}
	}

	/**
	 * Builds the same format as the push service. For example, 9:30 AM on December 25 gives "12",
	 * timemonth, "25", timeday, a space, timeam, a space, then "9", timehour, "30", timeminute.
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

	private static int getNotificationIcon() {
		boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return useWhiteIcon ? R.drawable.ic_notification : R.drawable.icon;
	}

	/**
	 * Shows the image notification from bmBigPicture with the pushimage layout. Vibration comes
	 * from DEFAULT_VIBRATE when vibrateOn is set, not from a direct Vibrator call.
	 */
	private void generateBigNotification(Context context, String msg,
			String strSound, boolean vibrateOn) {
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

		notification.contentView = contentView;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.sound = uriSound;
		// Only the exact value "default" adds the system default sound; any other value is used
		// just as the uriSound.
		if (strSound != null && strSound.equals("default")) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (vibrateOn)
			notification.defaults |= Notification.DEFAULT_VIBRATE;

		// Id 0 makes each new alarm replace the one still showing.
		notificationManager.notify(0, notification);

		/*
		 * 화면 설정
		 */
		final PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);

		// Keeps the screen awake for 10 seconds; the wake lock releases itself.
		if (!pm.isScreenOn()) {
			@SuppressWarnings("deprecation")
			PowerManager.WakeLock wl = pm
					.newWakeLock(
							PowerManager.FULL_WAKE_LOCK
									| PowerManager.ACQUIRE_CAUSES_WAKEUP
									| PowerManager.ON_AFTER_RELEASE,
							"HanpanGoAlarm");
			wl.acquire(10000); // must set timeout
		}
	}

	/**
	 * Shows the text notification with the pushtext layout, filled with the app name, the message
	 * and the time string. It applies the same sound, vibrate and wake-lock rules as
	 * generateBigNotification.
	 */
	private void generateNotification(Context context, String msg,
			String strSound, boolean vibrateOn) {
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
		}
		if (vibrateOn)
			notification.defaults |= Notification.DEFAULT_VIBRATE;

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
							"HanpanGoAlarm");
			// The timed acquire lets the lock expire after 10 seconds without blocking this
			// thread.
			wl.acquire(10000); // must set timeout
		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		}
	};

}
