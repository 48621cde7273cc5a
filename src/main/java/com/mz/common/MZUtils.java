/*
 * Static helpers for an Android app: app and device info, network and location checks, color and
 * bitmap helpers, calls into a WebView's JavaScript, and a small on-disk image cache. The cache
 * runs through ImageFileSave. It first deletes files that ImgDelAfterDateCheck finds expired,
 * skips the download when a file of the same name remains, and otherwise downloads through copy
 * and records an expiry in seconds with SetPreference. Both expiry methods share one
 * SharedPreferences file and the same key rule, with dots replaced by underscores. ImageFileSave
 * reports its result to callers only as a Message on the given Handler, where arg1 is 0 for
 * success or an existing file and 1 for failure.
 */
package com.mz.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class MZUtils {
    
    /**
     * 4096 bytes, used by the buffered streams in ImageFileSave and by the read loop in copy.
     */
    public static final int IO_BUFFER_SIZE = 4 * 1024; // image save 용 buffer size
    /**
     * Timeouts in milliseconds for the download in ImageFileSave; they are static and mutable, so
     * a change applies to every later download.
     */
    public static int mConnectTimeOut = 2000;
    public static int mReadTimeOut = 1500;
    
    public static String toHexString(String hex, byte[] bytes){
        StringBuilder sb = new StringBuilder();
        
        for (int i = 0; i<bytes.length; i++){
            // (bytes[i]>>4) keeps the sign of a negative byte, and & 0x0f brings each index back
            // into 0..15. For example, 0xA5 (-91) gives indices 10 and 5, so with
            // "0123456789abcdef" the method appends "a5". hex needs at least 16 characters.
            sb.append(hex.charAt((bytes[i]>>4)&0x0f)).append(hex.charAt(bytes[i]&0x0f));
        }
        return sb.toString();
    }
    
    /**
     * Reads versionName from this app's own PackageInfo and returns null on any exception; it
     * works like getAppVer but also logs the error.
     */
    public static String getVersionName(Context c) {
        MzLog.i("here in getVersionName");
        try {
            PackageInfo pif = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            return pif.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MzLog.e("err NameNotFoundException -> "+e.toString());
            return null;
        } catch (Exception e) {
            MzLog.e("err NameNotFoundException -> "+e.toString());
            return null;
        }
    }

    public static boolean isOnline(Context c){
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online; no active network gives false.
        return ni != null && ni.isConnectedOrConnecting();
    }

    /*
     * getAppVer
     */
    public static String getAppVer(Context context){
        try{
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            
        } catch (Exception e){
            return null;
        }
    }
    
    public static String getUUid(Context context){
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, androidId;
        // Prefixing "" turns a null result into the text "null", so hashCode can always be called.
        tmDevice = "" + tm.getDeviceId();
        androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        
        // The high 64 bits come from the Android ID's hashCode and the low 64 bits from the device
        // id's hashCode shifted left 16 bits, so the same two ids always give the same UUID
        // string.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 16));
        
        return deviceUuid.toString();
    }

    public static void writeToFile(Context context, String str, String fname) {
        try {
            // Mode 0 is Context.MODE_PRIVATE, so the file in the app's private storage is replaced
            // rather than appended to. IOExceptions are logged and other exceptions are dropped.
            OutputStreamWriter ow = new OutputStreamWriter(context.openFileOutput(fname, 0));
            ow.write(str);
            ow.close();
        } catch (IOException e) {
            MzLog.e( "File write failed: " + e.toString());
        } catch (Exception e){
        }
    }

    // 네트워크 상태 체크
    public static boolean networkCheck(Context mContext) {
        boolean network_check = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Unlike isOnline, only an active Wi-Fi or mobile network counts; other types return
        // false, and the connection state is not checked.
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                network_check = true;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                network_check = true;
            }
        }
        return network_check;
    }
    
    /*
    * string.xml에서 제목 값 가져오기.
    */
    public static String getString(Context context, int id) {
        return context.getResources().getString(id);
    }
    
    /*
    * drawable 리소스 ID 가져오기.
    */
    public static int getIdentifierDrawable(Context context, String name){
        // Returns 0 when this app's package has no drawable with that name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
    
    /*
    * GPS 서비스 동의 여부 체크
    */
    public static boolean chkGpsService(Context c) {
        String gps = android.provider.Settings.Secure.getString(c.getContentResolver(), android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        
        // The setting is a comma-separated list of providers, and both "gps" and "network" must
        // appear for true, so GPS alone gives false.
        if (!(gps.matches(".*gps.*") && gps.matches(".*network.*"))) {
            // gps가 켜져있지 않을때
            return false;
        }
        return true;
    }

    // 색상 컬러 체크
    public static String checkColorFormat(String color){
        String tmpColor = color.trim();
        // A '#' is added only when none appears anywhere in the input; for example, " ff0000 "
        // becomes "#ff0000", while "#fff" comes back trimmed and otherwise unchanged.
        if(color.indexOf("#") ==-1){
            tmpColor = "#"+tmpColor;
        }
        
        return tmpColor;
    }

    public static String getUUIDKey() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }
    
    /**
     * Returns true for null, empty or whitespace-only text; for example, "  " gives true and " a "
     * gives false.
     */
    public static boolean checkNullString(String key) {
        boolean bResult = false;
        if(key == null)
            return true;
        
        if(key.length() <= 0)
            bResult = true;
        else{
            String resKey = key.trim();
            if(resKey.length() <= 0)
                bResult = true;
        }
        return bResult;
    }
    
    public static int getColor(ColorDrawable cd) {
        // Draws the drawable into a 1x1 ARGB bitmap and reads back that single pixel as a packed
        // ARGB int; recycle frees the bitmap right away.
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        cd.setBounds(0, 0, c.getWidth(), c.getHeight());
        cd.draw(c);
        int res = b.getPixel(0, 0);
        b.recycle();
        return res;
    }

    public static int getBitmapOfWidth( String fileName ) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the image header, so no pixels load. If the file
            // cannot be decoded, outWidth is -1, and 0 comes back only when an exception is
            // thrown.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);
            return options.outWidth;
        } catch(Exception e) {
            return 0;
        }
    }

    public static int getBitmapOfHeight( String fileName ) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Uses the same header-only decode as getBitmapOfWidth; outHeight is -1 when decoding
            // fails.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);
            return options.outHeight;
        } catch(Exception e) {
            return 0;
        }
    }
    
    public static String colorIntToString(int color) {
        // Masking with 0xFFFFFF drops the alpha, so the result always has six hex digits; for
        // example, 0xFF00FF00 gives "#00FF00".
        return String.format("#%06X", 0xFFFFFF & color);
    }

    // 자바스크립트 문자열 리터럴에 넣을 값 이스케이프
    private static String escapeJsString(String value) {
        if (value == null) return null;
        // Backslashes are escaped first, so the backslashes added later for quotes and line breaks
        // are not doubled; it's becomes it\'s and fits inside the single-quoted literals that
        // javascriptCall builds.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Builds a javascript: URL that calls function with each item as a single-quoted string
     * argument, then loads it through the handler. Example: "f" with items "a", "b", "c" gives
     * javascript:f('a', 'b', 'c'), and with no items it gives javascript:f().
     */
    @JavascriptInterface
    public static void javascriptCall(Handler mHandler, final WebView webView, String function, String... items){
        int size = items.length;

        final StringBuilder sb = new StringBuilder();
        sb.append("javascript:");

        if(size == 0){
            function += "()";
            sb.append(function);
        }else if(size == 1){
            function += "('" + escapeJsString(items[0]) + "')";
            sb.append(function);
        }else{
            // The first item opens the argument list, middle items end with "', '", and the last
            // item closes it, so the arguments are joined by ', '.
            for(int i = 0 ; i < size ; i++){
                if(i == 0){
                    function += "('" + escapeJsString(items[i]) + "', '";
                    sb.append(function);
                }else if(i == size-1){
                    function = escapeJsString(items[i]) + "')";
                    sb.append(function);
                }else{
                    function = escapeJsString(items[i]) + "', '";
                    sb.append(function);
                }
            }
        }

        //UI변경작업
        mHandler.post(new Runnable()
        {
            public void run()
            {
                // The load is posted through mHandler because WebView methods must run on the
                // WebView's own thread, and JavaScript-interface calls arrive on a different
                // thread.
                webView.loadUrl(sb.toString());
            }
        });
    }
    
    /**
     * Performs network I/O on the calling thread and reports the outcome only through a Message
     * sent to mHandler.
     */
    public static void ImageFileSave(Context cx, String strUrl, String mStrFileName, Handler mHandler, String savePath, String  endtime) {
        Message msg = new Message();
        
        String filename = mStrFileName.trim();
        
        // Walks each file in savePath. An expired file is deleted and its slot set to null, so the
        // name check below skips it.
        File[] list = new File(savePath).listFiles();
        if(list != null){
            for(int i=0; i< list.length; i++){
                if(ImgDelAfterDateCheck(cx, list[i].getName())){
                    File mFileDelete = new File(savePath, list[i].getName());
                    if (mFileDelete.isFile()) {
                        mFileDelete.delete();
                    }
                    list[i] = null;
                }
                // An existing file with the same name, compared ignoring case, ends the call with
                // arg1 0 and no download.
                if( (list[i]!=null) && list[i].getName().equalsIgnoreCase(filename) ){
                    msg.arg1 = 0;
                    mHandler.sendMessage(msg);
                    return;
                }
            }
        }
        
        InputStream is = null;
        boolean isError = false;
        try {
            URL mUrl = new URL(strUrl);
            URLConnection mConn = mUrl.openConnection();
            // Replaces the User-Agent with the model, OS release and version tag from
            // getDeviceHeader.
            mConn.setRequestProperty("User-Agent",getDeviceHeader());
            mConn.setConnectTimeout(mConnectTimeOut);
            mConn.setReadTimeout(mReadTimeOut);
            
            is = mConn.getInputStream();
            
            BufferedInputStream in = new BufferedInputStream(is, IO_BUFFER_SIZE);
            // The whole body is held in memory first, so nothing reaches disk unless the download
            // finishes.
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            final BufferedOutputStream out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
            copy(in, out);
            // flush pushes the last partial buffer into dataStream before toByteArray reads it.
            out.flush();
            
            final byte[] data = dataStream.toByteArray();
            File mToMakeFile  = new File(savePath, filename );
            // A file with this exact name that already exists is left untouched, and its expiry is
            // not reset.
            if (!mToMakeFile.isFile()) {
                FileOutputStream fos = null;
                fos = new FileOutputStream(mToMakeFile.getAbsolutePath());
                fos.write(data);
                fos.close();
                
                // endtime must be seconds since the epoch, written as text. SetPreference parses
                // it with Long.parseLong, and a non-number throws, which the catch reports as arg1
                // 1.
                if(endtime!=null && (!"".equals(endtime)) ){
                    SetPreference(cx, filename, endtime);
                } else{
                     // The default expiry is seven days from now, stored in seconds, so the stored
                     // value is the current seconds plus 604,800.
                     Calendar mCalendar = Calendar.getInstance();
                     mCalendar.add(Calendar.DAY_OF_MONTH, 7);
                     // 만료시각은 초 단위로 저장 (ImgDelAfterDateCheck 참조)
                     SetPreference(cx, filename, String.valueOf(mCalendar.getTimeInMillis() / 1000));
                }
            }
            in.close();
            out.close();
        } catch (Exception e) {
            if (MzLog.ISLOG) e.printStackTrace();
            isError = true;
        }finally{
            // Sends the result for the download path: arg1 is 1 if anything threw and 0 otherwise,
            // including when the file already existed.
            msg.arg1 = isError ? 1 : 0;
            mHandler.sendMessage(msg);
        }
        
    }
    
    /**
     * Copies until read returns -1; neither stream is flushed or closed here, so the caller must
     * do both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        final byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }
    
    public static boolean ImgDelAfterDateCheck(Context mContext, String filename) {
        boolean isImgDel = false;
        filename = filename.replaceAll("[.]", "_");    // dot 포함하면  getLong 할때 에러 처리 되기때문에 dot 은 "_"  으로 대체 하여 처리 함
        SharedPreferences prefs = mContext.getSharedPreferences("Search_of_endtime_float", 0);
        // A missing key reads as 0, which means no expiry was recorded and the file is kept.
        Long endtime = prefs.getLong(filename, 0);
        
        if (endtime != 0) {
            // Stored values are in seconds, so they are scaled to milliseconds before the
            // comparison; for example, 1,000 becomes 1,000,000.
            endtime = endtime * 1000;
            long now = System.currentTimeMillis();
            if (endtime < now) {
                isImgDel = true;
            }
        }
        return isImgDel;
    }
    
    public static void SetPreference(Context mContext, String strKey, String endtime) {
        strKey = strKey.replaceAll("[.]", "_");    // dot 포함하면  getLong 할때 에러 처리 되기때문에 dot 은 "_"  으로 대체 하여 처리 함
        // Parsing happens before anything is stored, so a non-numeric endtime throws
        // NumberFormatException and no preference is written.
        Long lendtime = Long.parseLong(endtime);
        MzLog.datalog("SetPreference  ");
        MzLog.datalog("filename : " + strKey);
        MzLog.datalog("endtime : " + endtime);
        SharedPreferences prefs = mContext.getSharedPreferences("Search_of_endtime_float", 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(strKey, lendtime);
        // commit writes synchronously, so the expiry is on disk before ImageFileSave reports
        // success.
        edit.commit();
    }
    
    public static String getModel(){
        // Spaces are removed so the model stays a single token in the header that getDeviceHeader
        // builds.
        return android.os.Build.MODEL.replaceAll(" ", "");
    }
    
    public static String getDeviceHeader() {
        String tempModel = getModel();
        StringBuilder sbModel = new StringBuilder();
        // Example: model "Model X" and release "14" give "ModelX 14 Android ", followed by the
        // fixed version tag and "=2.0".
        sbModel.append(tempModel).append(" ").append(android.os.Build.VERSION.RELEASE).append(" ").append("Android")
        .append(" ").append("MezzoSDKVer").append("=").append("2.0");
        return sbModel.toString();
    }
    
    public static int getScreenWidthInDPs(Context context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowmanager.getDefaultDisplay().getMetrics(displaymetrics);
        // Divides pixels by density to get dp; for example, 1080 px at density 3.0 gives 360.
        return Math.round(displaymetrics.widthPixels / displaymetrics.density);
    }
    
    public static int getScreenHeightInDPs(Context context) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager windowmanager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowmanager.getDefaultDisplay().getMetrics(displaymetrics);
        return Math.round(displaymetrics.heightPixels / displaymetrics.density);
    }
    
    
    @SuppressWarnings("deprecation")
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // From API 21, the running-process list is used; below that, the package of the top
            // task's activity is compared.
            if (android.os.Build.VERSION.SDK_INT > 20) {
                List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
                if (runningProcesses != null && runningProcesses.size() > 0) {
                    for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                        // The app counts as foreground when any foreground-importance process
                        // lists this package. The loop continues after a match, which does not
                        // change the result.
                        if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            for (String activeProcess : processInfo.pkgList) {
                                if (activeProcess.equals(context.getPackageName())) {
                                    isInBackground = false;
                                }
                            }
                        }
                    }
                }
            } else {
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                
                if (taskInfo != null && taskInfo.size() > 0) {
                    if (taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception leaves the default true, so an error is treated as being in the
            // background.
            if (MzLog.ISLOG) e.printStackTrace();
        }
        return isInBackground;
        
    }

    /**
     * True only when the screen is on and isAppIsInBackground returns false; each branch logs its
     * outcome.
     */
    public static boolean isForeground(Context context) {
        boolean isForeground = false;
        
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if ( powerManager.isScreenOn() ) { // 화면 켜진 상태 OK
            MzLog.d("화면 켜짐 상태 : 정상");
            if (!MZUtils.isAppIsInBackground(context)){ // 포그라운드 상태 OK
                isForeground = true;
                MzLog.d("포그라운드 상태 : 정상");
            }else {
                MzLog.d("백그라운드 상태 : 비정상");
            }
        } else { // 화면 꺼진 상태
            MzLog.d("화면 꺼짐 상태 : 비정상");
        }
        
        return isForeground;
    }
    
    // maxSize 이하인 imgSize 의 최대 배수
    public static int nearSize(int imgSize, float maxSize){
        // Example: imgSize 300 with maxSize 1000 steps through 300, 600 and 900, then stops at
        // 1200 and returns 900. It returns 0 when imgSize alone is above maxSize. Precondition:
        // imgSize is greater than 0.
        int start = 1;
        int result = 0;
        while(true){
            int size = imgSize * start;
            if(!(size <= maxSize)) break;
            MzLog.d("maxSize : "+maxSize);
            MzLog.d("start : "+start);
            MzLog.d("result : "+size);
            start++;
            result = size;
        }
        return result;
    }
    
}
