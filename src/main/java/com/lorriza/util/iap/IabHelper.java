/*
 * Binds the Play Store billing service and wraps its calls in listener callbacks and IabException.
 * startSetup must report success before any other call, since queryInventoryAsync,
 * launchPurchaseFlow and consume use the bound service directly. A purchase runs in two halves:
 * launchPurchaseFlow remembers the request code and listener, and handleActivityResult, fed from
 * the activity's result, answers that listener once. Inventory and purchase results pass through
 * verifyPurchase, so a purchase whose signature fails is left out of the inventory or reported as
 * a verification failure.
 */
package com.lorriza.util.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the Play Store's in-app billing service (version 3): binds it, queries the
 * inventory, runs the purchase flow and consumes purchases. Every purchase the store reports
 * must carry a valid signature of the app's licence key, or it is refused.
 */
public class IabHelper {
	/**
	 * 0 and 3 are the billing service's own codes; the negative IABHELPER codes are made here for
	 * failures the service cannot report, so their sign tells them apart.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;

	private static final String TAG = "IabHelper";
	/**
	 * Sent with every service call; the service answers for this version of its interface.
	 */
	private static final int API_VERSION = 3;
	/**
	 * Only one-time in-app items are handled; subscriptions are never queried.
	 */
	private static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	private boolean mDebugLog = false;
	/**
	 * null until onServiceConnected, and null again after a disconnect or dispose.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * mRequestCode and mPurchaseListener describe the one pending purchase flow; a second launch
	 * before the first result replaces them.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		// The application context keeps the binding independent of any one activity; dispose
		// unbinds through the same context.
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// Billing counts as supported only when this returns 0; a RemoteException
					// becomes -1001.
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// The listener is told whatever the code is, so it has to check the result for
				// success.
				listener.onIabSetupFinished(new IabResult(response, "Setup finished"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// mServiceConn is kept so that dispose can still unbind.
				mService = null;
			}
		};
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Pinning the package makes the bind intent resolve only to the Play Store's service.
		serviceIntent.setPackage("com.android.vending");
		// When bindService returns false no connection callback will come, so the listener is told
		// 3 at once, on the caller's thread.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device"));
		}
	}

	public void dispose() {
		// A second dispose does nothing, since mServiceConn is then null.
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Queries the owned purchases and, if asked, the details of the given items on a worker
	 * thread; the listener is told on the main thread.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		// Made from the main Looper so the listener runs on the main thread, whichever thread
		// called.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful");
				// On failure the listener gets the exception's result and a null inventory.
				Inventory inv = null;
				try {
					inv = queryInventory(querySkuDetails, moreSkus);
				} catch (IabException e) {
					result = e.getResult();
				}
				final IabResult finalResult = result;
				final Inventory finalInv = inv;
				handler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalInv);
					}
				});
			}
		}).start();
	}

	private Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		Inventory inv = new Inventory();
		try {
			String continueToken = null;
			// The service returns owned purchases in pages; the loop follows
			// INAPP_CONTINUATION_TOKEN until it is null or empty, so two pages mean two calls.
			do {
				Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
				int response = owned.getInt("RESPONSE_CODE");
				if (response != BILLING_RESPONSE_RESULT_OK)
					throw new IabException(response, "Error refreshing inventory (querying owned items)");
				ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// A missing data list counts as no purchases; the signature list is read at the
				// same index as the data.
				for (int i = 0; dataList != null && i < dataList.size(); i++) {
					// A purchase that fails verification is logged and left out, so the inventory
					// shows the item as not owned.
					if (verifyPurchase(dataList.get(i), signatureList.get(i)))
						inv.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
					else
						Log.w(TAG, "Purchase signature verification FAILED, item not added: " + dataList.get(i));
				}
				continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (continueToken != null && continueToken.length() > 0);

			if (querySkuDetails && moreSkus != null && !moreSkus.isEmpty()) {
				Bundle query = new Bundle();
				// Copied because the Bundle takes an ArrayList.
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
				Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
				int response = details.getInt("RESPONSE_CODE");
				if (response != BILLING_RESPONSE_RESULT_OK)
					throw new IabException(response, "Error refreshing inventory (querying prices of items)");
				ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
				for (int i = 0; detailsList != null && i < detailsList.size(); i++)
					inv.addSkuDetails(new SkuDetails(detailsList.get(i)));
			}
		} catch (RemoteException e) {
			// A RemoteException maps to -1001, and a JSON parse failure in Purchase or SkuDetails
			// maps to -1002.
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory");
		} catch (JSONException e) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory");
		}
		return inv;
	}

	/**
	 * Asks the store for the purchase screen of the item and starts it for a result, which
	 * handleActivityResult then reads.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			// A refused request reaches the listener with the store's code and no purchase;
			// nothing is remembered for handleActivityResult.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
			// Stored before the screen starts, since its result arrives later through the
			// activity's onActivityResult and handleActivityResult.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Reads the purchase screen's result; false when the result is not the purchase flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with another request code, or one with no pending flow, is left to the caller;
		// otherwise the listener is taken and cleared so it is answered once.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		// Checked before data, since a cancelled screen may return no data.
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A missing RESPONSE_CODE counts as 0.
		int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
		} else {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			Purchase purchase;
			try {
				purchase = new Purchase(purchaseData, dataSignature);
			} catch (Exception e) {
				// Null or malformed purchase data ends here with -1002 and no purchase.
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			if (!verifyPurchase(purchaseData, dataSignature)) {
				// The parsed purchase still goes to the listener, so its sku can be shown with the
				// failure.
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed for sku " + purchase.getSku()), purchase);
			} else {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
			}
		}
		return true;
	}

	/**
	 * Blocks until the service answers; success returns normally and any refusal throws
	 * IabException with the service's code.
	 */
	public void consume(Purchase itemInfo) throws IabException {
		String token = itemInfo.getToken();
		// Without a token nothing is sent to the service.
		if (token == null || token.length() == 0)
			throw new IabException(IABHELPER_MISSING_TOKEN, "Can't consume " + itemInfo.getSku() + ". No token.");
		try {
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
			if (response != BILLING_RESPONSE_RESULT_OK)
				throw new IabException(response, "Error consuming sku " + itemInfo.getSku());
			logDebug("Successfully consumed sku: " + itemInfo.getSku());
		} catch (RemoteException e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + itemInfo.getSku());
		}
	}

	/**
	 * SHA1withRSA check of the purchase data against the licence key; anything that can't be
	 * checked is refused.
	 */
	private boolean verifyPurchase(String signedData, String signature) {
		try {
			// The licence key is decoded on every call; a malformed key fails here and the
			// purchase is refused.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The bytes come from the platform's default charset.
			sig.update(signedData.getBytes());
			// A null or malformed signature throws and so also gives false.
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(TAG, "Purchase signature can't be verified: " + e);
			return false;
		}
	}
}
