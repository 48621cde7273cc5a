package com.lorriza.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

import net.calreto.hanpango.HanpanGo;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPDanal {
	/**
	 * Captured once when the instance is built. The singleton keeps these references afterwards.
	 */
	public Context mContext = HanpanGo.mContext;
	public Activity mActivity = HanpanGo.mActivity;	
	public PayHttpService mPayHttpService = new PayHttpService();	
	public static IAPDanal mIAPDanal;
	
	public class PayHttpService {
	    /**
	     * Returns null on any non-200 status or exception. Response lines are joined without
	     * separators.
	     */
	    public String doRequest(String url, String param) {
	        StringBuilder result = new StringBuilder();
	        HttpURLConnection conn = null;
	        try {
	            URL _url = new URL(url);
	            conn = (HttpURLConnection) _url.openConnection();
	            if(conn != null) {
	                conn.setConnectTimeout(5000);
	                conn.setRequestMethod("POST");
	                conn.setDoInput(true);
	                conn.setDoOutput(true);
	        		
	                OutputStream os = conn.getOutputStream();
	                os.write(param.getBytes("UTF-8"));
	                os.flush();
	                os.close();
	                if (conn.getResponseCode() == 200) {
	                    BufferedReader br = new BufferedReader(
	                        new InputStreamReader(conn.getInputStream()));
	                    for (String line = null; (line = br.readLine()) != null;) {
	                        result.append(line);
	                    }
	                    br.close();
	                    conn.disconnect();
	                } else {
	                	return null;
	                }
	            }
	        } catch (Exception e) {	        	
	        	Log.e("AndromedaPayment", "Exception in processing response." + e);
	            return null;
	        }
	        return result.toString();
	    }
	}
	
	public static String URLencode(final String str) {
	    try {
	        return URLEncoder.encode(str, "UTF-8");
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    }
	    // Not reached in practice, since UTF-8 support is required of every Java platform.
	    return str;
	}
	
	/**
	 * Returns "" on null input, missing keys, a failed signature match or a resultCode other than
	 * "1". Only the "1" branch decrypts the payload.
	 */
	private static String parseDecryptResult(String result) {
		if(result == null)
			return "";

		try {
			JSONObject resultObject = new JSONObject(result);
			String resultCode = resultObject.getString("resultCode");
			String message = resultObject.getString("result");
	
			String agentSign = resultObject.getString("verify");
			String verifySign = resultObject.getString("verifySignature");

			String orgSig = AndromedaUtil.getDecryptedStr(verifySign, null);
			// The decrypted verifySignature must equal verify followed by result.
			if(!orgSig.equals(agentSign + message))
			{
				return "";
			}
	
			if (resultCode.equals("0")) {
				Log.d("IAPD", "resultCode is 0");
			} else if (resultCode.equals("1")) {
				DesEncrypter encrypter = new DesEncrypter(AndromedaUtil.getDecryptKey());
				return encrypter.decrypt(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	static public void GetItemFromServer(final boolean blocalRestore) {
		
		if( mIAPDanal == null ) {
			mIAPDanal = new IAPDanal();
		}

		// Set before the thread starts. Every exit path of the runnable clears it again.
		IAPModule.mbNowDanalProcessing = true;

		final Runnable runServerThread = new Runnable()
		{
			public void run()
			{
				int nRestore;
				
				if( blocalRestore ) nRestore = 1;
				else nRestore = 0;

				String strUrl = String.format(AndromedaUtil.mServerURL + "hanpango-danal/verify.php");

				// The same number is sent as "confirm" and used below as the key for decrypting
				// the reply. For example, a random value of 0.5 gives 150000000 plus the current
				// millis.
				long nConfirmKey = (long)(100000000 + new SecureRandom().nextDouble()*100000000) + System.currentTimeMillis();
				
				String strParam = String.format("kakaoid=%s&restore=%d&confirm=%s&phoneno=%s&email=%s",
					URLencode(AndromedaUtil.getEncryptedStr(HanpanGo.getUGDID(), null)),				
					nRestore,
					URLencode(String.valueOf(nConfirmKey)),
					URLencode(AndromedaUtil.getEncryptedStr(PhoneInfo.getPhoneNo(mIAPDanal.mActivity), null)),					
					URLencode(AndromedaUtil.getEncryptedStr(PhoneInfo.getEmail(mIAPDanal.mContext), null))
					);
				
				String resultStr = mIAPDanal.mPayHttpService.doRequest(strUrl, strParam);
				
				if(resultStr == null) {
					IAPModule.mbNowDanalProcessing = false;
					// In restore mode failures are silent. Only purchases report an error.
					if( !blocalRestore ) {
						IAPModule.GetIAPModule().OnItemPurchased(IAPModule.ERROR_ANDROMEDA_WEB_NO_RESPONSE);
					}
					return;
				}
					
				int index = -1;
				String strTemp = AndromedaUtil.getDecryptedStr(parseDecryptResult(resultStr), String.valueOf(nConfirmKey));
				if( strTemp != null ) index = strTemp.indexOf("ANDROMEDAGAMESCORP");
				
				if(index < 0) {
					IAPModule.mbNowDanalProcessing = false;
					if( !blocalRestore ) {
						IAPModule.GetIAPModule().OnItemPurchased(IAPModule.ERROR_USER_CANCELED);
					}
					return;
				}
				
				String strCode = "";
				String strItemCode = "";
				String strExtra = "";

				int head = index + "ANDROMEDAGAMESCORP".length();										
				int magicKey = strTemp.indexOf("NICODNI", head);
				
				// After the fixed marker the payload repeats itemcode SEP extra SEP. An item code
				// without a following separator is not reported. In purchase mode only the last
				// item code is kept.
				while( magicKey > 0 ) {
					strItemCode = strTemp.substring(head, magicKey);
					
					head = magicKey + "NICODNI".length();
					magicKey = strTemp.indexOf("NICODNI", head );
					if( magicKey < 0 )
						break;
					
					strExtra = strTemp.substring( head, magicKey );

					head = magicKey + "NICODNI".length();
					magicKey = strTemp.indexOf("NICODNI", head );					
					if( blocalRestore ) {
						// 복원
						IAPModule.GetIAPModule().OnItemRestored( strItemCode, IAPModule.OK_SUCCESS, 0 );
					} else {
						strCode = strItemCode;
					}
				}				
				
				if( blocalRestore == false ) {
					// An item code of one character or less counts as a cancel.
					if(strCode.length()>1)
						IAPModule.GetIAPModule().OnItemPurchased(strCode, IAPModule.OK_SUCCESS);
					else
						IAPModule.GetIAPModule().OnItemPurchased(IAPModule.ERROR_USER_CANCELED);
				}
				
				IAPModule.mbNowDanalProcessing = false;

				return;
			}
		};

		(new Thread(runServerThread)).start();
	}

	static public void BuyItem(String strItemCode) {
		if( mIAPDanal == null ) {
			mIAPDanal = new IAPDanal();
		}
		
		String macAddress = PhoneInfo.getCurrentMacAddress(mIAPDanal.mContext);
		// A device reporting this fixed MAC value gets the out-of-service error and no web dialog.
		if(macAddress.equals("AB:CD:EF:12:34:56")==true)
		{
			IAPModule.GetIAPModule().OnItemPurchased(IAPModule.ERROR_PURCHASE_OUFOFSERVICE);
			return;
		}
		
		String strUrl = String.format(AndromedaUtil.mServerURL + "hanpango-danal/index.php?kakaoid=%s&itemcode=%s&phoneno=%s&email=%s",
		URLencode(AndromedaUtil.getEncryptedStr(HanpanGo.getUGDID(), null)),				
		URLencode(AndromedaUtil.getEncryptedStr(strItemCode, null)),
		URLencode(AndromedaUtil.getEncryptedStr(PhoneInfo.getPhoneNo(mIAPDanal.mActivity), null)),					
		URLencode(AndromedaUtil.getEncryptedStr(PhoneInfo.getEmail(mIAPDanal.mContext), null))				
		);
		
		IAPModule.mbNowDanalProcessing = true;
		
		DisplayMetrics metrics = new DisplayMetrics();
		
		mIAPDanal.mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// n is a seventh of the screen height. On a 2100 px screen the call receives 300 and
		// 2100-600 = 1500.
		int n = metrics.heightPixels/7;

		HanpanGo.LoadWebDialogView(strUrl, 0, n, 0, metrics.heightPixels-(n*2));
	}
}
