package com.lorriza.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The game server's protocol: its address, the AES layer of the values sent and answered, the
 * web requests, and the notice dialog shown with the server's answers.
 */
public class AndromedaUtil
{
	/**
	 * Base address of the game server; payment, Danal and present pages lie under it.
	 */
	public static String mServerURL = "https://portal.games.example/";

	private static final String DEFAULT_KEY = "YOUR_ANDROMEDA_KEY";
	private static final String IV = "YOUR_IV_16_CHARS";
	private static final String DECRYPT_KEY = "YOUR_DES_KEY";

	/**
	 * Shared by every caller. Added data stays for all later posts until webServiceClearPostData,
	 * and the form keeps insertion order.
	 */
	private static final Map<String, String> mPostData = new LinkedHashMap<String, String>();

	public interface DialogCallback
	{
		void onClickOK();
	}

	public static String getDecryptKey()
	{
		return DECRYPT_KEY;
	}

	private static Cipher cipher(int mode, String key) throws Exception
	{
		// The key's UTF-8 bytes are cut or zero-padded to 32, giving AES-256. A 10-byte key gets
		// 22 zero bytes appended.
		byte[] keyData = Arrays.copyOf(((key != null) ? key : DEFAULT_KEY).getBytes("UTF-8"), 32);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The IV is fixed, cut or padded to 16 bytes, so the same text and key always give the
		// same output.
		c.init(mode, new SecretKeySpec(keyData, "AES"), new IvParameterSpec(Arrays.copyOf(IV.getBytes("UTF-8"), 16)));
		return c;
	}

	/**
	 * AES with the given key, or the app's own when key is null; Base64 text.
	 */
	public static String getEncryptedStr(String str, String key)
	{
		try {
			// null is encrypted as "". Even "" encrypts to one 16-byte block, so a "" result means
			// only failure.
			byte[] data = ((str != null) ? str : "").getBytes("UTF-8");
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e("AndromedaUtil", "getEncryptedStr: " + e);
			return "";
		}
	}

	/**
	 * null when the text was not encrypted with this key.
	 */
	public static String getDecryptedStr(String str, String key)
	{
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(str, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			Log.e("AndromedaUtil", "getDecryptedStr: " + e);
			return null;
		}
	}

	public static String URLencode(String str)
	{
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is guaranteed by Java, so this fallback is not reached in practice.
			return str;
		}
	}

	/**
	 * A Korean mobile number in digits, such as 01012345678.
	 */
	public static boolean IsValidPhoneNumber(String phoneNo)
	{
		// "01", then one of 0, 1, 6, 7, 8 or 9, then 7 or 8 digits: 10 or 11 digits in all, with
		// no dashes or +82.
		return phoneNo != null && phoneNo.matches("01[016789][0-9]{7,8}");
	}

	public static void webServiceAddPostData(String key, String value)
	{
		mPostData.put(key, value);
	}

	public static void webServiceClearPostData()
	{
		mPostData.clear();
	}

	/**
	 * Posts the data added so far as a form; the body, or null when the server can't be reached.
	 */
	public static String webServiceRequestPost(String url)
	{
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : mPostData.entrySet()) {
			if (body.length() > 0)
				body.append('&');
			// Both key and value are encoded, so key "id" with value "a b" gives "id=a+b".
			body.append(URLencode(entry.getKey())).append('=').append(URLencode(entry.getValue()));
		}
		return request(url, body.toString());
	}

	/**
	 * GET; the body, or null when the server can't be reached.
	 */
	public static String webServiceRequest(String url)
	{
		return request(url, null);
	}

	/**
	 * Runs on a worker thread, which the caller waits for: the present calls come from the UI
	 * thread, where the platform allows no network.
	 */
	private static String request(final String url, final String postData)
	{
		// An array, because the worker may only write through a final local.
		final String[] result = new String[1];
		Thread worker = new Thread(new Runnable() {
			public void run() {
				result[0] = requestNow(url, postData);
			}
		});
		worker.start();
		try {
			worker.join();
		} catch (InterruptedException e) {
			// An interrupted wait gives null, the same as an unreachable server. The worker keeps
			// running.
			return null;
		}
		return result[0];
	}

	private static String requestNow(String url, String postData)
	{
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// The caller blocks in join, so these bound its wait: 5 s to connect, then 10 s
			// without data on any read.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			if (postData != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				OutputStream os = connection.getOutputStream();
				os.write(postData.getBytes("UTF-8"));
				os.close();
			}
			// Any status but 200 gives null, the same as no connection.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream is = connection.getInputStream();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) != -1; )
				bo.write(buf, 0, n);
			is.close();
			connection.disconnect();
			return bo.toString("UTF-8");
		} catch (Exception e) {
			Log.e("AndromedaUtil", "request " + url + ": " + e);
			return null;
		}
	}

	public static void openNotifyDialogHTML(Context context, String title, String html, String okText,
			final DialogCallback callback)
	{
		// Not cancelable, so back can't dismiss it and the callback runs only through the OK
		// button.
		new AlertDialog.Builder(context).setTitle(title).setMessage(Html.fromHtml(html))
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onClickOK();
					}
				}).setCancelable(false).show();
	}
}
