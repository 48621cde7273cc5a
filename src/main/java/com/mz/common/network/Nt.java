/*
 * Runs one HTTP request off the UI thread as an AsyncTask and reports the outcome through
 * RequestNTCommon.process. onPreExecute records whether the device is online and may show a
 * progress listener. doInBackground opens the connection, writes the body for POST, reads the
 * status, and passes the context, the stream or null, the handler, the error flag and an outcome
 * code to the request. onPostExecute or onCancelled then hides the progress; each failure path
 * calls cancel(true), so onCancelled is the callback that runs on those paths.
 */
package com.mz.common.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.mz.common.MZUtils;
import com.mz.common.MzLog;
import com.mz.common.network.request.RequestNTCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;

import javax.net.ssl.HttpsURLConnection;

public class Nt extends AsyncTask<RequestNTCommon, Integer, RequestNTCommon> {
	/**
	 * Read once when the class loads and shared by all instances.
	 */
	public static String mdeviceVersion = Build.VERSION.RELEASE;
	public static String mdeviceModel = Build.MODEL;
	private Context context = null;
	/**
	 * Starts true, but onPreExecute overwrites it with the online check before doInBackground
	 * reads it.
	 */
	private boolean isRunning = true;
	private Handler handler = null;
	/**
	 * Gates both show and hide; a listener must also be set, or neither does anything.
	 */
	private boolean isProgressBar = false;
	/**
	 * Passed unchanged to every process call; this class never reads it otherwise.
	 */
	private boolean isError = false;
	private OnProgressbarListener progressbarListener;

	public interface OnProgressbarListener {
		void show();

		void hide();
	}

	public Nt() {
		super();
	}

	/**
	 * The progress listener is not taken here; call setProgressbarListener before request for
	 * progress to appear.
	 */
	public Nt(final Context context, final Handler handler,
			final boolean isProgressBar, final boolean isError) {
		super();
		setContext(context);
		setHandler(handler);
		setProgressBar(isProgressBar);
		setError(isError);
	}

	/**
	 * From Honeycomb on, plain execute uses a serial executor, so the thread pool is chosen to let
	 * several requests run at the same time.
	 */
	public void request(final RequestNTCommon... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(Nt.THREAD_POOL_EXECUTOR, params);
		} else {
			execute(params);
		}
	}

	@Override
	protected RequestNTCommon doInBackground(final RequestNTCommon... params) {
		// Only the first request is used; calling with no arguments fails here, before the try
		// block.
		RequestNTCommon request = params[0];
		// Declared outside the try so the finally block can close it on every path.
		OutputStream os = null;
		if (isRunning()) {
			if (!isCancelled()) {
				try {
					if (request != null && request.getUrl() != null) {
						HttpURLConnection connection = null;

						// request setting
						if ("POST".equals(request
										.getMethod())) {
							// A POST takes the HTTPS path; every other request goes through
							// httpSetting, which sends GET.
							connection = (HttpsURLConnection) request.getUrl()
									.openConnection();
							httpsSetting(connection, request);
							// Asking for the output stream opens the connection, so the body is
							// sent before the status is read below.
							os = connection.getOutputStream();
							bodyCheck(request, os);
						} else {
							connection = (HttpURLConnection) request.getUrl()
									.openConnection();
							httpSetting(connection, request);
						}
						// Response
						if (connection != null) {
							connection.connect();
							int statusCode = connection.getResponseCode();
							MzLog.ntlog("URL : " + request.getUrlString());
							MzLog.ntlog("HTTP statusCode : " + statusCode);
							// Redirects are not followed, so the status is checked as received:
							// 200, 204 and 302 count as success and get the stream, while 304 or
							// 404 give SERVER_FAIL with a null stream.
							if (statusCode >= 200 && statusCode <= 302) {
								// Skips delivery once the task is cancelled, so a caller that
								// cancelled gets no result.
								if (!isCancelled()) {
									MzLog.ntlog("HTTP_OK");
									InputStream inputStream = connection
											.getInputStream();
									request.process(getContext(), inputStream,
											getHandler(), isError(),
											RequestNTCommon.CONNECTION.NETWORK_SUCCESS);
									inputStream.close();
								}
							} else {
								if (!isCancelled()) {
									MzLog.ntlog("HTTP_FAIL");
									request.process(getContext(), null,
											getHandler(), isError(),
											RequestNTCommon.CONNECTION.SERVER_FAIL);
								}
							}
							connection.disconnect();
						} else {
							if (!isCancelled()) {
								MzLog.ntlog("HTTP_FAIL");
								request.process(getContext(), null,
										getHandler(), isError(),
										RequestNTCommon.CONNECTION.SERVER_FAIL);
							}
						}
					} else {
						// A missing URL is reported as NETWORK_FAIL, and cancelling first routes
						// the final hide through onCancelled.
						MzLog.d("URL is Null");
						if (!isCancelled()) {
							cancel(true);
							request.process(getContext(), null, getHandler(),
									isError(), RequestNTCommon.CONNECTION.NETWORK_FAIL);
						}
					}
				} catch (SocketTimeoutException e) {
					// SocketTimeoutException is a subclass of IOException, so this catch must stay
					// first for timeouts to be reported as TIMEOUT rather than SERVER_FAIL.
					MzLog.ntlog("SOCKETTIMEOUTEXCEPTION");
					if (!isCancelled()) {
						cancel(true);
						request.process(getContext(), null, getHandler(),
								isError(), RequestNTCommon.CONNECTION.TIMEOUT);
						if (MzLog.ISLOG)
							e.printStackTrace();
					}
				} catch (IOException e) {
					MzLog.ntlog("HTTP_FAIL");
					if (!isCancelled()) {
						cancel(true);
						request.process(getContext(), null, getHandler(),
								isError(), RequestNTCommon.CONNECTION.SERVER_FAIL);
						if (MzLog.ISLOG)
							e.printStackTrace();
					}
				} catch (Exception e) {
					// Catches everything else, including runtime errors; a POST to a non-HTTPS URL
					// fails the HttpsURLConnection cast and ends up here as NETWORK_FAIL.
					MzLog.ntlog("HTTP ETC");
					if (!isCancelled()) {
						cancel(true);
						request.process(getContext(), null, getHandler(),
								isError(), RequestNTCommon.CONNECTION.NETWORK_FAIL);
						if (MzLog.ISLOG)
							e.printStackTrace();
					}
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							if (MzLog.ISLOG)
								e.printStackTrace();
						} catch (Exception e) {
							if (MzLog.ISLOG)
								e.printStackTrace();
						}
					}
				}
			}
		} else {
			// The offline path needs a non-null handler, because the hide is posted to it.
			if (!isCancelled()) {
				cancel(true);
				// The request gets onInternetNotSupport here instead of a process call.
				request.onInternetNotSupport();
				MzLog.ntlog("INTERNET NOT SUPPORT!");
				// Listeners touch views, so the hide runs on the Handler's thread.
				getHandler().post(new Runnable() {
					@Override
					public void run() {
						progressHide();
					}
				});
			}
		}
		// The same request object goes to onPostExecute, which only uses the call to hide
		// progress.
		return request;
	}

	@Override
	protected void onPreExecute() {
		// Online state is sampled on the UI thread once, before any background work starts.
		setRunning(MZUtils.isOnline(getContext()));
		progressShow();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(RequestNTCommon result) {
		progressHide();
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	
	
	@Override
	protected void onCancelled() {
		// Every path that calls cancel(true) ends here instead of onPostExecute, so progress is
		// hidden either way.
		progressHide();
		super.onCancelled();
	}

	private void bodyCheck(RequestNTCommon request, OutputStream os)
			throws IOException {
		// A null or empty body writes nothing; otherwise the body is encoded with the platform
		// default charset, which is UTF-8 on Android.
		if (request.getBody() != null && !request.getBody().equals("")) {
			os.write(request.getBody().getBytes());
			os.flush();
		}
	}

	/**
	 * Used for every request that is not POST; it always sends GET and never sets doOutput, so any
	 * body is ignored.
	 */
	private void httpSetting(HttpURLConnection connection,
			RequestNTCommon request) throws ProtocolException {
		connection.setConnectTimeout(request.getConnectionTimeOut());
		connection.setReadTimeout(request.getReadTimeout());
		connection.setRequestMethod("GET");
		connection.setDoInput(true);
		connection.setInstanceFollowRedirects(false);
		connection.setRequestProperty("Accept-Charset", "UTF-8");
		connection
				.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Cache-Control", "no-cache");
		MzLog.ntlog("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");
		MzLog.ntlog("★ ConnectTimeout : " + request.getConnectionTimeOut());
		MzLog.ntlog("★ ReadTimeout : " + request.getReadTimeout());
		MzLog.ntlog("★ RequestMethod : GET");
		MzLog.ntlog("★ Accept-Charset : UTF-8");
		MzLog.ntlog("★ Content-Type : application/json");
		MzLog.ntlog("★ Cache-Control : no-cache");
		MzLog.ntlog("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");
	}

	/**
	 * doOutput must be set before getOutputStream is called, or that call fails.
	 */
	private void httpsSetting(HttpURLConnection connection,
			RequestNTCommon request) throws ProtocolException {
		connection.setConnectTimeout(request.getConnectionTimeOut());
		connection.setReadTimeout(request.getReadTimeout());
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setInstanceFollowRedirects(false);
		connection.setRequestProperty("Accept-Charset", "UTF-8");
		connection
				.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Cache-Control", "no-cache");
		MzLog.ntlog("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");
		MzLog.ntlog("★ ConnectTimeout : " + request.getConnectionTimeOut());
		MzLog.ntlog("★ ReadTimeout : " + request.getReadTimeout());
		MzLog.ntlog("★ RequestMethod : POST");
		MzLog.ntlog("★ Accept-Charset : UTF-8");
		MzLog.ntlog("★ Content-Type : application/json");
		MzLog.ntlog("★ Cache-Control : no-cache");
		MzLog.ntlog("★★★★★★★★★★★★★★★★★★★★★★★★★★★★");
	};

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public boolean isProgressBar() {
		return isProgressBar;
	}

	public void setProgressBar(boolean isProgressBar) {
		this.isProgressBar = isProgressBar;
	}

	public boolean isError() {
		return isError;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}

	public OnProgressbarListener getProgressbarListener() {
		return progressbarListener;
	}

	public void setProgressbarListener(
			OnProgressbarListener progressbarListener) {
		this.progressbarListener = progressbarListener;
	}

	/**
	 * Runs from onPreExecute on the UI thread, so the listener can touch views directly.
	 */
	private void progressShow() {
		if (isProgressBar() && getProgressbarListener() != null) {
			getProgressbarListener().show();
		}
	}

	private void progressHide() {
		if (isProgressBar() && getProgressbarListener() != null) {
			getProgressbarListener().hide();
		}
	}
}
