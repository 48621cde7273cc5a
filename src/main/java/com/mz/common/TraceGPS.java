/*
 * Tracks the device location through a static LocationManager and one LocationListener, keeping
 * the latest latitude and longitude as strings plus a postal code looked up for each update.
 * GetDeviceLocation registers the listener with both the network and GPS providers. Each update
 * stores the coordinates and starts a background Geocoder lookup that writes mUzipcode.
 * GpsTraceStop unregisters the listener and clears both static references. Results live in public
 * static fields that start as empty strings and are read directly by other code.
 */
package com.mz.common;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.Locale;

public class TraceGPS {

    private static LocationManager mLocationManager;		// 위치관리자
    private static LocationListener mListener;				// 리스너

    /**
     * 단말기 위치정보 수신 중지
     */
    public static void GpsTraceStop() {
        // Does nothing to the manager when none is held; otherwise it removes the listener before
        // dropping the reference.
        if( null != mLocationManager ){
            mLocationManager.removeUpdates(mListener);
            mLocationManager = null;
        }

        if( null != mListener ){
            mListener = null;
        }
    }

    public static String mUzipcode = "";
    public static void GetDeviceLocation(final Context context){

        // The manager is fetched once and reused until GpsTraceStop clears it.
        if(null == mLocationManager)
            mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        try {

            // A listener from an earlier call gives way, so GpsTraceStop removes the only one.
            if (null != mListener)
                mLocationManager.removeUpdates(mListener);
            mListener = new LocationListener(){
                //-------------------------------------
                //	위치정보가 업데이트 되면 자동 호출된다.
                //------------------------------------
                public void onLocationChanged(Location location) {
                    // Both branches store the same values, so an update from either provider
                    // overwrites the previous coordinates.
                    if( location != null && location.getProvider().equals(LocationManager.GPS_PROVIDER) ){
                        m_strlatitude = "" + location.getLatitude();
                        m_strlongitude = "" + location.getLongitude();
                    }else{
                        m_strlatitude = "" + location.getLatitude();
                        m_strlongitude = "" + location.getLongitude();
                    }
                    try {
                        // Lookup errors are dropped; the coordinates stay set even when no postal
                        // code is found.
                        getPostNumber(context, location.getLatitude(), location.getLongitude());
                    } catch (Exception ex) {

                    }
                }

                //----------------------------------------------
                // 사용자가 GPS 수신기 설정을 OFF 했을때 호출된다.
                //-----------------------------------------------
                public void onProviderDisabled(String provider) {
                }

                //---------------------------------------------
                // 사용자가 GPS 수신기 설정을 ON 했을때 호출된다.
                //---------------------------------------------
                public void onProviderEnabled(String provider) {
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {

                }
            };

            // GPS, WIFI 정보 얻어오기
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, mListener);
            // Both providers feed the same listener, at most every 1000 ms and after 1 m of
            // movement, so their updates can arrive in any order. Without location permission, the
            // SecurityException ends up in the catch below.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, mListener);

        } catch (Exception ex){
            if(MzLog.ISLOG) ex.printStackTrace();
        }

    }

    public static String m_strlatitude = "";		// 위도
    public static String m_strlongitude = "";	// 경도
    private static void getPostNumber(final Context context, final double lat, final double lon) {

        // Geocoder.getFromLocation blocks on I/O, so each update's lookup runs on its own new
        // thread.
        new Thread(new Runnable() {
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                try {
                    // Only the first address is used; an empty result makes get(0) throw, and the
                    // catch logs it.
                    Address address = geocoder.getFromLocation(lat, lon, 1).get(0);

                    // Dashes are removed, so "123-45" is stored as "12345"; a null postal code
                    // leaves the previous value in place.
                    if(address.getPostalCode() != null)
                        mUzipcode = address.getPostalCode().replace("-", "");
                } catch (Exception e) {
                    Log.e("ADSDK", "get postnumber fail : " + e.toString());
                }

            }
        }).start();
    }

}
