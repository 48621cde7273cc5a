/*
 * Runs Google Play in-app billing together with a separate payment server that issues transaction
 * ids, checks receipts and closes payments. StartService sends encrypted user ids to verify.php,
 * takes the billing public key and a list of owned items from the decrypted reply, sets up
 * IabHelper and queries the store inventory, whose listener reports item details and restores and
 * then marks the module purchasable. PurchaseItem asks beginpayment.php for a payload and launches
 * the store flow with it; the purchase listener sends the receipt to dopayment.php, consumes
 * consumable items and closes the transaction at endpayment.php. The static flags
 * IAPModule.mbNowProcessing and mbCanPurchasable are shared by all of these steps: the first lets
 * one operation run at a time and is cleared before a result is reported, and the second opens
 * purchasing once the inventory query succeeds. Network work runs on new threads, so results
 * arrive later through IAPModule callbacks.
 */
package com.lorriza.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lorriza.util.iap.IabException;
import com.lorriza.util.iap.IabHelper;
import com.lorriza.util.iap.IabResult;
import com.lorriza.util.iap.Inventory;
import com.lorriza.util.iap.Purchase;
import com.lorriza.util.iap.SkuDetails;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import net.calreto.hanpango.HanpanGo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one billing session per instance; the activity is needed to show the purchase screen and
 * the context only to read the country code.
 */
public class IAPGoogle
{	
    /**
     * Sends form-encoded POST bodies to the payment server; StartService creates one instance
     * lazily, and the network steps below use it.
     */
    public class PayHttpService {
        /**
         * Returns the response body with its lines joined and the line breaks dropped when the
         * status is 200, and null on any other status or on any exception, including a connect
         * timeout; callers treat null as no response.
         */
        public String doRequest(String url, String postData){

            StringBuilder resultInfo = new StringBuilder();

            try {
                URL oURL = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) oURL.openConnection();
                if (connection != null)
                {
                    // Only the connect phase has a 5 second limit; the body is written as UTF-8
                    // bytes before the status is read, because reading the response code completes
                    // the request.
                    connection.setConnectTimeout(5000);
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    OutputStream output = connection.getOutputStream();
                    output.write(postData.getBytes("UTF-8"));
                    output.flush();
                    output.close();

                    if (connection.getResponseCode() == 200) 
                    {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                        String strInputLine;
                        // Lines are appended without separators, so a JSON reply split over
                        // several lines still parses, but text that spans lines loses its breaks.
                        while ((strInputLine = reader.readLine()) != null) {
                            resultInfo.append(strInputLine);
                        }

                        reader.close();
                        connection.disconnect();
                    }
                    else 
                    {
                        return null;
                    }
                }
            } catch(Exception ee) {
                Log.e("AndromedaPayment", "Exception in processing response."+ee);

                return null;
            }

            // If openConnection gave null, the builder is still empty and an empty string is
            // returned instead of null.
            return resultInfo.toString();            
        }
    }
	
	private Activity mMainActivity = null;
	private Context mContext = null;
	
	// In-App Billing Variable	
	public PayHttpService mPayHttpService = null;
	/**
	 * Created during the first successful startup with the key from verify.php; it stays null
	 * before that and again after StopService.
	 */
	private IabHelper mGoogleBillingHelper = null;
	
	/**
	 * Last inventory from the store query; RestoreItem reads purchases from it, so it must be
	 * filled before restoring items of the market-only or both kinds.
	 */
	private Inventory mInventory = null;
	/**
	 * Item code of the purchase just launched; it is reset to empty when the store reports a
	 * failure.
	 */
	private String mStrItemCode = "";
	
	public IAPGoogle(Activity activity, Context context)
	{
		mMainActivity = activity;
		mContext = context;
	}

	/**
	 * Final step of startup: a failed query closes the service with an out-of-service result. On
	 * success it publishes store titles, descriptions and prices for registered items and hands
	 * store purchases to IAPModule, and only after that marks the module purchasable and reports
	 * ready.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
		{
			Log.d("IAPGoogle", "Query inventory finished.");

			if (result.isFailure()) {				
				IAPModule.mbNowProcessing = false;
				IAPModule.mbCanPurchasable = false;
				IAPModule.GetIAPModule().OnCompleteIAPReady(IAPModule.ERROR_PURCHASE_OUFOFSERVICE);
				Log.d("IAPGoogle", "Failed to query inventory: " + result);
				return;
			}
			
			mInventory = inventory;
			
			// Copy Google Product List			
			if(IAPModule.mRegisteredItemList != null)
			{
				// Only registered codes that the store returned details for are copied;
				// OnCompleteItemDetailInfo is still called if none matched, but not when the
				// registered list is null.
				for(String itemCode : IAPModule.mRegisteredItemList)
				{
					if(mInventory.hasDetails(itemCode))
					{
						SkuDetails skuDetails = mInventory.getSkuDetails(itemCode);
						if(skuDetails != null)
						{
							IAPModule.GetIAPModule().AddItemDetailInfo(itemCode, skuDetails.getTitle(), 
														skuDetails.getDescription(), skuDetails.getPrice());
						}
					}
				}	
				IAPModule.GetIAPModule().OnCompleteItemDetailInfo();
			}

			// Copy Google Purchased List			
			List<Purchase> purchases = mInventory.getAllPurchases();
			for(Purchase aPurchase : purchases)
			{
				// If Restoring Item is not existed in My Server, it will be restored in Query Step (Consume)
				if(IAPModule.GetIAPModule().AddRestoreItemFromIAPServer(aPurchase.getSku(), aPurchase.getPackageName(), 
					aPurchase.getPurchaseState(), aPurchase.getPurchaseTime(), aPurchase.getDeveloperPayload()) == false)
				{
					// Restore
					try {
						// This is the synchronous form of consume, and it runs on the callback's
						// thread; a failure is only logged and is not retried here.
						mGoogleBillingHelper.consume(aPurchase);
					}
					catch (IabException e) {
						e.printStackTrace();						
					}
				}				
			}
			
			// The busy flag is cleared before the ready callbacks run, so IAPModule can start a
			// purchase from inside them.
			IAPModule.mbNowProcessing = false;
			IAPModule.mbCanPurchasable = true;
			IAPModule.GetIAPModule().OnCompleteItemPurchasedInfo();
			IAPModule.GetIAPModule().OnCompleteIAPReady(IAPModule.OK_SUCCESS);
			
			Log.d("IAPGoogle", "Initial inventory query finished;");
		}
	};

	/**
	 * Runs after the store purchase screen returns through doActivityResult. A failure maps the
	 * store response to an IAPModule error; a success is verified and then closed on the payment
	 * server on a new thread, because those requests block.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
			if (result.isFailure()) 
			{
				mStrItemCode = "";
				IAPModule.mbNowProcessing = false;
				
				// -1005: user canceled, 7: item already owned
				if(result.getResponse() == -1005){
					IAPModule.GetIAPModule().OnItemPurchased(IAPModule.ERROR_USER_CANCELED);
				}
				else if(result.getResponse() == 7){
					IAPModule.GetIAPModule().OnItemPurchased(IAPModule.ERROR_ALREADY_HAVE);
				}
				else{
					IAPModule.GetIAPModule().OnItemPurchased(IAPModule.ERROR_IN_PURCHASING);
				}
				Log.d("IAPGoogle", "Error purchasing: " + result);				
				return;
			}

			// Purchased Successfully
			new Thread(new Runnable(){
				@Override
				public void run(){
					
					// Zero means failure from parseResultCode and one means the server accepted;
					// the same variable holds the dopayment answer and then the endpayment answer.
					int resultCode = 0;
					String app_code = AndromedaUtil.getEncryptedStr(IAPModule.mAppCode, null);
					// The developer payload is the transaction id that beginpayment.php issued in
					// PurchaseItem, so it ties the store receipt to the server's record.
					String tran_id = purchase.getDeveloperPayload();					
					String signIAP = purchase.getOriginalJson(); 
					String signature = purchase.getSignature();
					// A per-request value: a random whole number from 100000000 to 199999999 plus
					// the current time in milliseconds, e.g. a random draw of 0.25 gives 125000000
					// before the time is added. The server must echo it back encrypted, and
					// parseResultCode checks that echo.
					String confirmValue = String.valueOf((long) (Math.random() * 1E08 + 1E08) + System.currentTimeMillis());
					
					// The raw receipt JSON and its store signature go as extra01 and extra02 so
					// the server can check the purchase.
					String param = String.format("app_code=%s&tranId=%s&extra01=%s&extra02=%s&confirm=%s",
							URLencode(app_code), URLencode(tran_id), URLencode(signIAP), URLencode(signature), URLencode(confirmValue));						
					String urlStr = IAPModule.mAndromedaIAPURL + "dopayment.php";
					String result = mPayHttpService.doRequest(urlStr, param);
					resultCode = parseResultCode(result, confirmValue);
					
					// Only a verified dopayment answer leads on to endpayment; a rejected or
					// missing reply ends with the verify-failed result, and nothing is consumed.
					if(resultCode != 0)
					{ 
						String param2 = String.format("tranId=%s&confirm=%s", URLencode(purchase.getDeveloperPayload()), URLencode(confirmValue));
						String urlStr2 = IAPModule.mAndromedaIAPURL + "endpayment.php";
						
						// Non-consumable items are closed on the server without being consumed, so
						// the store keeps them owned.
						if(IAPModule.GetIAPModule().IsConsummableItem(purchase.getSku()) == false)
						{
							String result2 = mPayHttpService.doRequest(urlStr2, param2);
							resultCode = parseResultCode(result2, confirmValue);
							
							if(resultCode != 0)
							{
								IAPModule.mbNowProcessing = false;
								IAPModule.GetIAPModule().OnItemPurchased(IAPModule.OK_SUCCESS);
							}
							else
							{
								IAPModule.mbNowProcessing = false;
								IAPModule.GetIAPModule().OnItemPurchased(IAPModule.ERROR_PURCHASED_BUT_CLOSEFAILED);
							}
						}
						else
						{
							// Consumable items are consumed at the store before endpayment is
							// called; if consume throws, endpayment is skipped and a close-failed
							// result is reported.
							try {
								// Consume Success to Google Server							
								mGoogleBillingHelper.consume(purchase);
								String result2 = mPayHttpService.doRequest(urlStr2, param2);							
								resultCode = parseResultCode(result2, confirmValue);
								
								if(resultCode != 0)
								{
									IAPModule.mbNowProcessing = false;
									IAPModule.GetIAPModule().OnItemPurchased(IAPModule.OK_SUCCESS);
								}
								else
								{
									IAPModule.mbNowProcessing = false;
									IAPModule.GetIAPModule().OnItemPurchased(IAPModule.ERROR_PURCHASED_BUT_CLOSEFAILED);
								}
							}
							catch (IabException e) {
								e.printStackTrace();								
								IAPModule.mbNowProcessing = false;			 					
								IAPModule.GetIAPModule().OnItemPurchased(IAPModule.ERROR_PURCHASED_BUT_CLOSEFAILED);
							}
						}
					}				
					else
					{
						IAPModule.mbNowProcessing = false;
						IAPModule.GetIAPModule().OnItemPurchased(IAPModule.ERROR_PURCHASED_BUT_VERIFYFAILED);
					}
				}
			}).start();
		}
	};
	
	/**
	 * Callback for an asynchronous consume. On success it closes the transaction at endpayment.php
	 * on a new thread; if the close is not confirmed it reports close-failed and consumes again
	 * synchronously, and a second failure is only logged.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(final Purchase _purchase, IabResult result) 
		{
			if(result.isSuccess()){
				
				// Success to Server
				final String confirmStr = String.valueOf((long) (Math.random() * 1E08 + 1E08) + System.currentTimeMillis());
				final String param3 = String.format("tranId=%s&confirm=%s", URLencode(_purchase.getDeveloperPayload()), URLencode(confirmStr));
				final String urlStr3 = IAPModule.mAndromedaIAPURL + "endpayment.php";
				
				new Thread(new Runnable(){
					@Override
					public void run(){
						String result3 = mPayHttpService.doRequest(urlStr3, param3);
						int resultCode3 = parseResultCode(result3, confirmStr);
						
						if(resultCode3 != 0)
						{
							IAPModule.mbNowProcessing = false;
							IAPModule.GetIAPModule().OnItemPurchased(IAPModule.OK_SUCCESS);
						}
						else
						{
							IAPModule.mbNowProcessing = false;
							IAPModule.GetIAPModule().OnItemPurchased(IAPModule.ERROR_PURCHASED_BUT_CLOSEFAILED);
						
							// Consume the item again at Google Server
							try {								
								mGoogleBillingHelper.consume(_purchase);								
							}
							catch (IabException e) {
								e.printStackTrace();
							}
						}
					} 
				}).start();
			}
			else {
				IAPModule.mbNowProcessing = false;
				IAPModule.GetIAPModule().OnItemPurchased(IAPModule.ERROR_PURCHASED_BUT_COMSUMEFAILED);
				Log.d("IAPGoogle", "Error while consuming: " + result);
			}
		}
	};
	
	/**
	 * Form-encodes a value as UTF-8 for the request bodies; if the encoding were unsupported, the
	 * input would be returned unchanged.
	 */
	public String URLencode(String orgStr)
	{
		String result = orgStr;
		
		try {
			result = URLEncoder.encode(orgStr, "UTF-8");
		}
		catch(UnsupportedEncodingException e){
			e.printStackTrace();			
		}
		
		return result;
	}
	

	// Get License Key
	public void GetItemFromServer(final boolean bstartup)
	{		
		// The startup call skips these guards because StartService has already set the busy flag;
		// a later refresh needs purchasing to be open and no other operation running, and then
		// takes the busy flag itself.
		if(bstartup == false && IAPModule.mbCanPurchasable == false)
		{
			return;
		}
		
		if(bstartup == false && IAPModule.mbNowProcessing == true){ return; }
		
		if(bstartup == false)
		{
			IAPModule.mbNowProcessing = true;
		}
		
		new Thread(new Runnable()
		{
			@Override
			public void run() 
			{							
				// Each identifier is encrypted with getEncryptedStr and a null key argument before
				// it is sent.
				String app_code = AndromedaUtil.getEncryptedStr(IAPModule.mAppCode, null);
				String id1 = AndromedaUtil.getEncryptedStr(IAPModule.mUserPID, null);
				String id2 = AndromedaUtil.getEncryptedStr(IAPModule.mUserEmail, null);
				String id3 = AndromedaUtil.getEncryptedStr(IAPModule.mUserPhoneNumber, null);
				String ugd = HanpanGo.getUGDID();					
				String confirmValue = String.valueOf((long) (Math.random() * 1E08 + 1E08) + System.currentTimeMillis());
				
				String param = String.format("app_code=%s&&id1=%s&id2=%s&id3=%s&ugdid=%s&confirm=%s",
						URLencode(app_code), URLencode(id1), URLencode(id2), URLencode(id3), URLencode(ugd), URLencode(confirmValue));						
				String urlStr = IAPModule.mAndromedaIAPURL + "verify.php";
				String result = mPayHttpService.doRequest(urlStr, param);
				
				// A missing reply ends a refresh silently, but during startup it closes the
				// service with the no-response error.
				if(result == null)
				{
					IAPModule.mbNowProcessing = false;
					
					// No Response Server
					if(bstartup == true)
					{
						IAPModule.mbCanPurchasable = false;
						IAPModule.GetIAPModule().OnCompleteIAPReady(IAPModule.ERROR_ANDROMEDA_WEB_NO_RESPONSE);
					}
					
					return;
				}

				// The reply is decoded in two layers: parseDecryptResult checks the signature and
				// DES-decrypts, then getDecryptedStr is applied with this request's confirm value.
				String resultInfo = parseDecryptResult(result);
				resultInfo = AndromedaUtil.getDecryptedStr(resultInfo, confirmValue);
				// The decrypted text must contain the key marker; everything before the marker is
				// the billing public key and everything after it is the owned-item list. A null
				// result or one without the marker is treated like no response.
				int curPos = (resultInfo != null)? resultInfo.indexOf("ANDROMEDAGAMESCORP") : -1;
				if(curPos < 0)
				{
					IAPModule.mbNowProcessing = false;
					if(bstartup == true)
					{
						IAPModule.mbCanPurchasable = false;
                        IAPModule.GetIAPModule().OnCompleteIAPReady(IAPModule.ERROR_ANDROMEDA_WEB_NO_RESPONSE);
					}
					
					return;
				}
				
				String keyString = resultInfo.substring(0, curPos);
				// A key shorter than 10 characters is rejected before it can reach IabHelper.
				if(keyString == null || keyString.length() < 10)
				{
					IAPModule.mbNowProcessing = false;
					if(bstartup == true)
					{
						IAPModule.mbCanPurchasable = false;
                        IAPModule.GetIAPModule().OnCompleteIAPReady(IAPModule.ERROR_ANDROMEDA_WEB_NO_RESPONSE);
					}
					
					return;
				}
				
				// After the marker comes a list of product code and order id pairs, each value
				// ended by the NICODNI separator, e.g. p1NICODNIo1NICODNIp2NICODNIo2NICODNI yields
				// (p1,o1) and (p2,o2). When an order id has no closing separator, the break stops
				// the loop and that half pair is dropped.
				curPos += "ANDROMEDAGAMESCORP".length();
				int nextPos = resultInfo.indexOf("NICODNI", curPos);
				while(nextPos > 0){
					String productCode = resultInfo.substring(curPos, nextPos);
					curPos = nextPos + "NICODNI".length();
					nextPos = resultInfo.indexOf("NICODNI", curPos);
					if(nextPos < 0){	break;	}
					String orderID = resultInfo.substring(curPos, nextPos);
					curPos = nextPos + "NICODNI".length();
					nextPos = resultInfo.indexOf("NICODNI", curPos);
					
					IAPModule.GetIAPModule().AddRestoreItemFromDB(productCode, orderID);
				}
				
				// A refresh ends here once the owned list is updated; only startup goes on to
				// create the billing helper.
				if(bstartup == false)
				{
					IAPModule.mbNowProcessing = false;
					IAPModule.GetIAPModule().OnCompleteItemPurchasedInfo();
					return;
				}

				// An existing helper means setup has already run, so startup does not build a
				// second one.
				if(mGoogleBillingHelper != null)
				{
					return;
				}

				// IabHelper is built on this worker thread with the key from the server; when
				// setup completes, the inventory query runs, and its listener finishes startup.
				mGoogleBillingHelper = new IabHelper(mMainActivity, keyString);
				mGoogleBillingHelper.enableDebugLogging(false);
				mGoogleBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) 
					{
						if (!result.isSuccess()) {
							// Oh noes, there was a problem.
							Log.d("IAPGoogle", "Problem setting up In-app Billing: " + result);
							IAPModule.mbCanPurchasable = false;
							IAPModule.mbNowProcessing = false;
							IAPModule.GetIAPModule().OnCompleteIAPReady(IAPModule.ERROR_PURCHASE_OUFOFSERVICE);
						}
						else
						{
							// Start Setting
							mGoogleBillingHelper.queryInventoryAsync(true, IAPModule.mRegisteredItemList, mGotInventoryListener);
						}						
					}
				});
			} 
		}).start();	
	}
	
	// Service Setting
	public void StartService()
	{
		// A busy module or one that is already purchasable returns at once, so startup only
		// repeats after it has failed. The busy flag set here is cleared by whichever startup step
		// ends the sequence.
		if(IAPModule.mbNowProcessing == true){ return; }
		if(IAPModule.mbCanPurchasable == true){ return; }
        
		IAPModule.mbNowProcessing = true;
		// The HTTP helper is created before the first request and kept afterwards.
		if(mPayHttpService == null) 
		{
			mPayHttpService = new PayHttpService();
		}
		
		GetItemFromServer(true);		
	}
	
	/**
	 * Disposes the billing helper and clears the field so the next startup builds a new one; the
	 * purchasable flag is left unchanged.
	 */
	public void StopService()
	{
		if(mGoogleBillingHelper != null){
			mGoogleBillingHelper.dispose();
		}
		mGoogleBillingHelper = null;
	}
	
    /**
     * Returns at once. A module that is not purchasable triggers a startup attempt and reports out
     * of service, and a busy module reports in-purchasing; otherwise OK_SUCCESS only means the
     * purchase has started. The outcome arrives later through OnItemPurchased, either from the
     * worker thread on a server failure or from mPurchaseFinishedListener. The method is
     * synchronized on this object, so its check and set of the busy flag cannot interleave with
     * RestoreItem.
     */
    synchronized public int PurchaseItem(final String itemCode)
    {
    	if(IAPModule.mbCanPurchasable == false)
    	{
    		StartService();    		
    		return IAPModule.ERROR_PURCHASE_OUFOFSERVICE;
    	}

    	if(IAPModule.mbNowProcessing == true)
    	{
    		return IAPModule.ERROR_IN_PURCHASING;
    	}
    	    	    	
    	IAPModule.mbNowProcessing = true;    	

    	new Thread(new Runnable(){
			@Override
			public void run(){
				
				String app_code = AndromedaUtil.getEncryptedStr(IAPModule.mAppCode, null);
				String product_code = AndromedaUtil.getEncryptedStr(itemCode, null);
				String id1 = AndromedaUtil.getEncryptedStr(IAPModule.mUserPID, null);
				String id2 = AndromedaUtil.getEncryptedStr(IAPModule.mUserEmail, null);
				String id3 = AndromedaUtil.getEncryptedStr(IAPModule.mUserPhoneNumber, null);
				String os_version = PhoneInfo.getOSVersion();
				String platform = PhoneInfo.getPlatform();
				String cc = PhoneInfo.getCountryCode(mContext);					
				String ugdid = HanpanGo.getUGDID();					
				String prd_name = IAPModule.getItemName(itemCode);
				String prd_price = IAPModule.getItemPrice(itemCode);							

				// The request carries the encrypted app, product and user ids, device details, and
				// the item's name and price; os is always sent as A.
				String param = String.format("app_code=%s&&prd_code=%s&id1=%s&id2=%s&id3=%s&os=%s&osVersion=%s&platform=%s&country=%s&ugdid=%s&prd_name=%s&prd_price=%s",
						URLencode(app_code), URLencode(product_code), URLencode(id1), URLencode(id2), URLencode(id3), URLencode("A"), URLencode(os_version), URLencode(platform), URLencode(cc), URLencode(ugdid), URLencode(prd_name), URLencode(prd_price));						
				String urlStr = IAPModule.mAndromedaIAPURL + "beginpayment.php";
				String result = mPayHttpService.doRequest(urlStr, param);
				if(result == null)
				{
					IAPModule.mbNowProcessing = false;
					IAPModule.GetIAPModule().OnItemPurchased(IAPModule.ERROR_ANDROMEDA_WEB_NO_RESPONSE);
					return;
				}
				
				// The payload is the transaction id the server issued; an empty one means the
				// signature check or the result code failed, and the purchase is not launched.
				String payLoad = parseResult(result);
				if(payLoad == null || payLoad.length() < 1)
				{
					IAPModule.mbNowProcessing = false;
					IAPModule.GetIAPModule().OnItemPurchased(IAPModule.ERROR_ANDROMEDA_WEB_NO_RESPONSE);
					return;
				}

				// It will invoke the Listener onIabPurchaseFinished
				Log.d("IAPGoogle", "Launching purchase flow.");
				mStrItemCode = itemCode;			
				// Launched from this worker thread; the store result comes back through
				// doActivityResult with request code IAPModule.ACTIVITY_PURCHASE and then reaches
				// mPurchaseFinishedListener.
				mGoogleBillingHelper.launchPurchaseFlow(mMainActivity, itemCode, IAPModule.ACTIVITY_PURCHASE, mPurchaseFinishedListener, payLoad);				
			}
    	}).start();

    	return IAPModule.OK_SUCCESS;
    }
    
    /**
     * Restores an owned item from where it is recorded. OURSERVER or BOTH only closes the
     * transaction on the server with the given payload, and for a consumable in the BOTH case also
     * consumes it at the store; MARKETSERVER runs the full receipt check and close from the store
     * inventory. The guards and the meaning of the return value match PurchaseItem, and results
     * arrive through OnItemRestored.
     */
    synchronized public int RestoreItem(final String itemCode, final String payLoad, final int where)
    {
    	if(IAPModule.mbCanPurchasable == false)
    	{
    		return IAPModule.ERROR_PURCHASE_OUFOFSERVICE;
    	}

    	if(IAPModule.mbNowProcessing == true)
    	{
    		return IAPModule.ERROR_IN_PURCHASING;
    	}
    	
    	IAPModule.mbNowProcessing = true;

    	new Thread(new Runnable(){
			@Override
			public void run(){
				
				if(where == PurchasedItemInfo.OURSERVER || where == PurchasedItemInfo.BOTH)
				{
					String confirmValue = String.valueOf((long) (Math.random() * 1E08 + 1E08) + System.currentTimeMillis());
					String	endparam = String.format("tranId=%s&confirm=%s", URLencode(payLoad), URLencode(confirmValue));
					String	endurlStr = IAPModule.mAndromedaIAPURL + "endpayment.php";
					String endresult = mPayHttpService.doRequest(endurlStr, endparam);
					int endResultCode = parseResultCode(endresult, confirmValue);
					
					if(endResultCode != 0)
					{
						// The purchase is looked up in the inventory from the startup query; if
						// none is found, the item is still reported as restored.
						if(where == PurchasedItemInfo.BOTH && IAPModule.GetIAPModule().IsConsummableItem(itemCode))
						{
							Purchase purchase = mInventory.getPurchase(itemCode);
							if(purchase != null)
							{
								try {
									// Consume Success to Google Server
									mGoogleBillingHelper.consume(purchase);
								}
								catch (IabException e) {
									e.printStackTrace();
									IAPModule.mbNowProcessing = false;
									IAPModule.GetIAPModule().OnItemRestored(itemCode, IAPModule.ERROR_RESTORE_MARKET_SERVER, 0);
									return;
								}
							}							
						}
						
						IAPModule.mbNowProcessing = false;
						IAPModule.GetIAPModule().OnItemRestored(itemCode, IAPModule.OK_SUCCESS, 0);
					}
					else
					{
						IAPModule.mbNowProcessing = false;
						IAPModule.GetIAPModule().OnItemRestored(itemCode, IAPModule.ERROR_RESTORE_WEB_NO_RESPONSE, 0);								
					}
				}		
				else if(where == PurchasedItemInfo.MARKETSERVER)
				{
					// Stays false only when the inventory holds no purchase for the item; that
					// case is logged as impossible, and no OnItemRestored call is made.
					boolean isExceptionCase = false;
					Purchase purchase = mInventory.getPurchase(itemCode);
					if(purchase != null)
					{
						int resultCode = 0;
						String app_code = AndromedaUtil.getEncryptedStr(IAPModule.mAppCode, null);
						String tran_id = purchase.getDeveloperPayload();					
						String signIAP = purchase.getOriginalJson();
						String signature = purchase.getSignature();
						String confirmValue = String.valueOf((long) (Math.random() * 1E08 + 1E08) + System.currentTimeMillis());
						
						String param = String.format("app_code=%s&tranId=%s&extra01=%s&extra02=%s&confirm=%s",
								URLencode(app_code), URLencode(tran_id), URLencode(signIAP), URLencode(signature), URLencode(confirmValue));						
						String urlStr = IAPModule.mAndromedaIAPURL + "dopayment.php";
						String result = mPayHttpService.doRequest(urlStr, param);
						if(result == null)
						{
							IAPModule.mbNowProcessing = false;
							IAPModule.GetIAPModule().OnItemRestored(itemCode, IAPModule.ERROR_RESTORE_WEB_NO_RESPONSE, 0);
							return;
						}
						
						resultCode = parseResultCode(result, confirmValue);
						if(resultCode != 0)
						{						
							String param2 = String.format("tranId=%s&confirm=%s", URLencode(purchase.getDeveloperPayload()), URLencode(confirmValue));
							String urlStr2 = IAPModule.mAndromedaIAPURL + "endpayment.php";
							
							if(IAPModule.GetIAPModule().IsConsummableItem(purchase.getSku()) == false)
							{
								String result2 = mPayHttpService.doRequest(urlStr2, param2);
								resultCode = parseResultCode(result2, confirmValue);
								
								if(resultCode != 0)
								{									
									IAPModule.mbNowProcessing = false;
									IAPModule.GetIAPModule().OnItemRestored(itemCode, IAPModule.OK_SUCCESS, 0);
								}
								else
								{
									IAPModule.mbNowProcessing = false;
									IAPModule.GetIAPModule().OnItemRestored(itemCode, IAPModule.ERROR_RESTORE_WEB_NO_RESPONSE, 0);								
								}
							}
							else
							{
								try {
									// Consume Success to Google Server
									mGoogleBillingHelper.consume(purchase);
									String result2 = mPayHttpService.doRequest(urlStr2, param2);							
									resultCode = parseResultCode(result2, confirmValue);
									
									if(resultCode != 0)
									{
										IAPModule.mbNowProcessing = false;
										IAPModule.GetIAPModule().OnItemRestored(itemCode, IAPModule.OK_SUCCESS, 0);
									}
									else
									{
										IAPModule.mbNowProcessing = false;
										IAPModule.GetIAPModule().OnItemRestored(itemCode, IAPModule.ERROR_RESTORE_WEB_NO_RESPONSE, 0);								
									}
								}
								catch (IabException e) {
									e.printStackTrace();								
									IAPModule.mbNowProcessing = false;			 					
									IAPModule.GetIAPModule().OnItemRestored(itemCode, IAPModule.ERROR_RESTORE_MARKET_SERVER, 0);
								}
							}
						}				
						else
						{		
							// When the server rejects the receipt, a consumable is still consumed
							// at the store, and the restore is reported as a server failure.
							if(IAPModule.GetIAPModule().IsConsummableItem(itemCode)){
								try { mGoogleBillingHelper.consume(purchase);} catch (IabException e) {	e.printStackTrace(); }
							}							
							
							IAPModule.mbNowProcessing = false;
							IAPModule.GetIAPModule().OnItemRestored(itemCode, IAPModule.ERROR_RESTORE_WEB_NO_RESPONSE, 0);
						}	
						
						isExceptionCase = true;
					}
					
					if(isExceptionCase == false)
					{
						Log.d("IAPGoogle", "RestoreItem Impossible Case " + itemCode);						
					}
				}
			}
    	}).start();

    	return IAPModule.OK_SUCCESS;
    }
    
	// Activity Calling
	public boolean doActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Must be forwarded from the activity's onActivityResult so the helper can finish the
		// purchase flow; it returns whether the helper handled the request code, and it relies on
		// startup having created the helper.
		return mGoogleBillingHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns 1 only when three checks pass: the result field decrypted with the confirm value
	 * equals that value, the decrypted verifySignature equals verify, and resultCode is "1". A
	 * null reply, a JSON error or any mismatch gives 0.
	 */
	private int parseResultCode(String source, String confirmValue) {
		
		if(source == null) return 0;

		try {
			JSONObject oJsonObject = new JSONObject(source);     	
			String resultCode = oJsonObject.getString("resultCode");
			String queryRes = oJsonObject.getString("result");
			queryRes = AndromedaUtil.getDecryptedStr(queryRes, confirmValue);
			if(queryRes == null || !queryRes.equals(confirmValue)) return 0;
			
			String verify = oJsonObject.getString("verify");
			String verifySignature = oJsonObject.getString("verifySignature");
			String currSignature = AndromedaUtil.getDecryptedStr(verifySignature, null);
			if(!currSignature.equals(verify)) return 0;
			
			if(resultCode.equals("1")) return 1;
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}

		return 0;
	}
	
	/**
	 * Returns the result field as the transaction id when the decrypted verifySignature equals
	 * verify followed by result and resultCode is "1"; every other case, including null input,
	 * gives an empty string. Unlike parseResultCode, it does not check a confirm value.
	 */
	private String parseResult(String source) {

		if(source == null) return "";
		
		try {
			JSONObject oJsonObject = new JSONObject(source);     	
			String resultCode = oJsonObject.getString("resultCode");
			String queryRes = oJsonObject.getString("result");
			
			String verify = oJsonObject.getString("verify");
			String verifySignature = oJsonObject.getString("verifySignature");
			String currSignature = AndromedaUtil.getDecryptedStr(verifySignature, null);
			if(!currSignature.equals(verify+queryRes)) return "";
						
			if(resultCode.equals("0")) { Log.d("AndromedaPayment", "getTranId Fail"); return ""; }
			else if(resultCode.equals("1")) return queryRes;
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}
	
	/**
	 * Makes the same signature and result code checks as parseResult, but the accepted result is
	 * DES-decrypted with the key from getDecryptKey before it is returned; the caller then
	 * decrypts it once more with its confirm value.
	 */
	private String parseDecryptResult(String source) {

		if(source == null) return "";
		
		try {
			JSONObject oJsonObject = new JSONObject(source);     	
			String resultCode = oJsonObject.getString("resultCode");
			String queryRes = oJsonObject.getString("result");
			
			String verify = oJsonObject.getString("verify");
			String verifySignature = oJsonObject.getString("verifySignature");
			String currSignature = AndromedaUtil.getDecryptedStr(verifySignature, null);
			if(!currSignature.equals(verify+queryRes)) return "";
						
			if(resultCode.equals("0")) { Log.d("AndromedaPayment", "resultCode is 0"); return ""; }
			else if(resultCode.equals("1")) {
				DesEncrypter desEncryptor = new DesEncrypter(AndromedaUtil.getDecryptKey());
				return desEncryptor.decrypt(queryRes);
			}
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}	
}
